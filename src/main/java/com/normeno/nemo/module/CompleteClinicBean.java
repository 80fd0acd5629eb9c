/*
 * Command that completes a clinic, sending action, endpoint and the telClinicId in its data.
 */
package com.normeno.nemo.module;

public class CompleteClinicBean extends BaseCmdBean{

    public String action;
    public Param data;
    public EndPoint endPoint;

    public static class Param{
        public String telClinicId;

    }

}
