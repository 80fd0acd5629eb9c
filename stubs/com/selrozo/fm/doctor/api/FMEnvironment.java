/*
 * Stand-in for FMEnvironment of the FM doctor SDK (com.selrozo.fm.doctor.api), whose server is
 * not reached here: the environments the app names. Each one's host comes from a setting (system
 * property "fm.host.<Name>", else "fm.host"), never from the code.
 */
package com.selrozo.fm.doctor.api;

public enum FMEnvironment {
    Release, DevTest;

    public String getHost() {
        String host = System.getProperty("fm.host." + name());
        return host != null ? host : System.getProperty("fm.host", "");
    }
}
