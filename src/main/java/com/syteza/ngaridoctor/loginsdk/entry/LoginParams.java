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
}
