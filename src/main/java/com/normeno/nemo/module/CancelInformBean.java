/*
 * Notice carrying an endpoint and a payload that names the session ssid and an action.
 */
package com.normeno.nemo.module;

public class CancelInformBean extends BaseCmdBean {
    public EndPoint endPoint;
    public Payload payload;

    public static class Payload{
        public String ssid;
        public String action;
    }

}
