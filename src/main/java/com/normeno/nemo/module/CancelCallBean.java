/*
 * Cancel command naming an action and endpoint, with data that holds the ssid to cancel.
 */
package com.normeno.nemo.module;

public class CancelCallBean extends BaseCmdBean {

    public String action;


    public EndPoint endPoint;

    public CancelCallData data;


    public static class CancelCallData{

        public String ssid;
    }

}
