/*
 * Quit command naming an action and the ssid of the session left.
 */
package com.normeno.nemo.module;

public class QuitBean extends BaseCmdBean {

    public String action;
    public String ssid;

}
