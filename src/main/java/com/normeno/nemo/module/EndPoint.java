/*
 * Identifies one party of a message through String fields for user, token, role, app, video state
 * and doctor; every constructor presets client to "3", so it is non-null unless reassigned.
 */
package com.normeno.nemo.module;

public class EndPoint {

    public String userId;
    public String version;
    public String isInVideo;
    public String client;
    public  String tokenId;
    public  String roleId;
    public  String appType;
    public  String appVersion;
    public  String doctorId;

    public EndPoint(String userId, String tokenId, String doctorId) {
        this.userId = userId;
        this.tokenId = tokenId;
        this.doctorId = doctorId;
        this.client = "3";

    }

    /**
     * Leaves doctorId null.
     */
    public EndPoint(String userId, String tokenId) {
        this.userId = userId;
        this.tokenId = tokenId;

        this.client = "3";

    }

    /**
     * No-argument form for filling fields afterwards.
     */
    public EndPoint(){
        this.client = "3";
    }

}
