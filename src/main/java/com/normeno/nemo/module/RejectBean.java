/*
 * Reject command with action and endpoint, whose data gives the ssid and a reason.
 */
package com.normeno.nemo.module;

public class RejectBean extends BaseCmdBean {

    public String action;
    public RejectData data;
    public EndPoint endPoint;

    public static class RejectData{
        public String ssid;
        public String reason;
    }

}
