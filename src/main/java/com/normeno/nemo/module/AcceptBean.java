/*
 * Command message sent to a destination topic, carrying an endpoint and common data.
 */
package com.normeno.nemo.module;

public class AcceptBean extends BaseCmdBean{


    public String destTopic;
    public EndPoint endPoint;
    public CommonDataBean data;

}
