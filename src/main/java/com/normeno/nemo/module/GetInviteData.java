/*
 * Command that sends just the sender's endpoint alongside the inherited topic.
 */
package com.normeno.nemo.module;

public class GetInviteData extends BaseCmdBean{
    public EndPoint endPoint;
}
