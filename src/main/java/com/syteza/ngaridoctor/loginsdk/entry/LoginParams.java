package com.syteza.ngaridoctor.loginsdk.entry;

/**
 * Plain holder of login input fields. enabled starts out true.
 */
public class LoginParams {
    public boolean enabled = true;
    public String username;
    public String password;
    public String token;
    public String extra;
    /** Third-party login: the partner app's key and secret, its tenant id, and this client's id. */
    public String appKey;
    public String appSecret;
    public String tid;
    public String clientId;
}
