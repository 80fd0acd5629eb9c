/*
 * Reject command with destination topic and endpoint; its data is a plain String.
 */
package com.normeno.nemo.module;

public class ConferenceRejectBean extends BaseCmdBean {

    public String destTopic;

    public EndPoint endPoint;
    public String data;
}
