package com.syteza.ngaridoctor.http.request_legency;

import java.io.Serializable;

/**
 * Login of a doctor by mobile and password. rid is the role, clientId the device's client id;
 * forAccessToken asks the server for an access token.
 */
public class UserLoginRequest implements Serializable {

    private static final long serialVersionUID = 605559506647989344L;

    private String mobile;
    private String pwd;
    private String rid;
    private String clientId;
    private boolean forAccessToken;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public boolean isForAccessToken() {
        return forAccessToken;
    }

    public void setForAccessToken(boolean forAccessToken) {
        this.forAccessToken = forAccessToken;
    }
}
