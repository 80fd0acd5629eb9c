package com.selrozo.fm.doctor.api;

import com.selrozo.fm.doctor.api.entity.FMArea;
import com.selrozo.fm.doctor.api.entity.FMOrg;

/**
 * Settings and session state of the family-doctor module. The service address is the host of the
 * environment FMSdk was started with (a setting, see FMEnvironment); the web pages come from the
 * system property "fm.web", else from the same host.
 */
public class AppConfig {
    public static class Server {
        public final String host;
        public final String web;

        public Server(String host, String web) {
            this.host = host;
            this.web = web;
        }
    }

    public static Server server = defaultServer();
    /** Host name sent in the Referer header of the module's pages. */
    public static String host = "fm";
    public static String token = "";
    public static String sdkVersion = "1.0.0";
    public static String plat = "android";
    public static FMArea currentArea;
    public static FMOrg currentOrg;

    private static Server defaultServer() {
        FMEnvironment environment = FMSdk.getEnvironment() == null ? FMEnvironment.Release : FMSdk.getEnvironment();
        String host = environment.getHost();
        return new Server(host, System.getProperty("fm.web", host));
    }
}
