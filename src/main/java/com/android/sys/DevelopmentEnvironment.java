package com.android.sys;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.syteza.ngaridoctor.AppBootstrap;

/**
 * The server environments the app can run against; EnvironmentSwitcher picks one by the NGR_ENVIR
 * setting. No host is written here: each environment reads its host from a setting, first the
 * system property {@code ngr.host.<Name>} (e.g. {@code ngr.host.Test}), then {@code ngr.host},
 * then the manifest meta-data {@code NGR_HOST_<Name>} and {@code NGR_HOST}. The host URL always
 * ends with "/", because Config appends paths such as "logon/login" to it.
 */
public enum DevelopmentEnvironment {
    Release(""),
    PreRelease("pre_"),
    Test("test_"),
    Develop("dev_"),
    DevTest("devtest_"),
    Operate("operate_"),
    PreView("preview_"),
    FEATURE1("feature1_"),
    FEATURE2("feature2_"),
    FEATURE3("feature3_"),
    FEATURE4("feature4_"),
    FEATURE5("feature5_"),
    Zlys("zlys_"),
    Zxyy("zxyy_"),
    Nnzhys("nnzhys_");

    public static final String HOST_PROPERTY = "ngr.host";
    public static final String HOST_META_DATA = "NGR_HOST";

    private final String chatIdPrefix;

    DevelopmentEnvironment(String chatIdPrefix) {
        this.chatIdPrefix = chatIdPrefix;
    }

    /**
     * Prefix of the chat account names in this environment, so that accounts of different
     * environments never meet on one chat server.
     */
    public String getChatIdPrefix() {
        return chatIdPrefix;
    }

    /**
     * The base URL of this environment's server, ending with "/"; an empty string when no setting
     * names one.
     */
    public String getHostUrl() {
        String host = System.getProperty(HOST_PROPERTY + "." + name());
        if (isEmpty(host)) {
            host = System.getProperty(HOST_PROPERTY);
        }
        if (isEmpty(host)) {
            host = readMetaData(HOST_META_DATA + "_" + name());
        }
        if (isEmpty(host)) {
            host = readMetaData(HOST_META_DATA);
        }
        if (isEmpty(host)) {
            return "";
        }
        host = host.trim();
        return host.endsWith("/") ? host : host + "/";
    }

    private static String readMetaData(String key) {
        AppBootstrap bootstrap = AppBootstrap.getInstance();
        if (bootstrap == null || bootstrap.getContext() == null) {
            return null;
        }
        Context context = bootstrap.getContext();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
