// Stand-in for the Easemob IM SDK (com.hyphenate.chat): the options the IM client is initialised with.
package com.hyphenate.chat;

public class EMOptions {
    private String miPushAppId;
    private String miPushAppKey;
    private boolean acceptInvitationAlways = true;

    public void setMipushConfig(String appId, String appKey) {
        this.miPushAppId = appId;
        this.miPushAppKey = appKey;
    }

    public String getMiPushAppId() {
        return miPushAppId;
    }

    public String getMiPushAppKey() {
        return miPushAppKey;
    }

    public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
        this.acceptInvitationAlways = acceptInvitationAlways;
    }

    public boolean getAcceptInvitationAlways() {
        return acceptInvitationAlways;
    }
}
