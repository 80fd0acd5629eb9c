/*
 * Notice about another peer: the payload gives ssid, room number and password and an action, plus
 * that peer's user, token, app, role, client, version and video state.
 */
package com.normeno.nemo.module;

public class OtherPeerBean extends BaseCmdBean {


    public Payload payload;

    public static class Payload {
        public String ssid;
        public String roomNumber;
        public String roompwd;
        public String action;
        public OtherPeerData data;
    }

    /**
     * Holds the same fields as EndPoint except doctorId, with no constructor presetting client.
     */
    public static class OtherPeerData {

        public String userId;
        public String tokenId;
        public String appType;
        public String appVersion;
        public String roleId;
        public String isInVideo;
        public String client;
        public String version;
    }
}
