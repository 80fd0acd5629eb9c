/*
 * Peer-quit notice whose payload field has the type OtherPeerBean.Payload, carrying ssid and
 * action.
 */
package com.normeno.nemo.module;

public class PeerQuitBean extends BaseCmdBean {

   public OtherPeerBean.Payload payload;

    public static class Payload{

        public String action;
        public String ssid;

    }

}
