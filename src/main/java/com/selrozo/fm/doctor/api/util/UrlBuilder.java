/*
 * Builds the SDK's server endpoint URLs and a web page URL whose query carries the token, SDK
 * version and platform. The URL constants are computed once from AppConfig.server when the class
 * loads, so later changes to server do not reach them.
 */
package com.selrozo.fm.doctor.api.util;

import com.selrozo.fm.doctor.api.AppConfig;
import com.selrozo.fm.doctor.api.entity.FMArea;
import com.selrozo.fm.doctor.api.entity.FMOrg;

public class UrlBuilder {
    public static final String HOST_URL = AppConfig.server.host;
    public static final String ENTRANCE_URL = HOST_URL + "/fm/doctor/entrance";
    public static final String AUTH_URL = HOST_URL + "/fm/user/auth";
    public static final String WEB_PAGE_URL = AppConfig.server.web + "/fmdoctorweb/#/";

    public static String buildWebUrl() {
        // Passes no area or org, which also clears AppConfig.currentArea and currentOrg; with
        // token abc the result looks like ...?token=abc&sdkVersion=...&plat=...&point=1.
        return WEB_PAGE_URL + "?" + buildQuery(null, null) + "&point=1";
    }

    // Also stores the given area and org as the current selection.
    private static String buildQuery(FMArea area, FMOrg org) {
        AppConfig.currentArea = area;
        AppConfig.currentOrg = org;
        StringBuilder builder = new StringBuilder();
        // Values are appended as they are, without URL encoding.
        builder.append("token").append("=").append(AppConfig.token);
        builder.append("&").append("sdkVersion").append("=").append(AppConfig.sdkVersion);
        builder.append("&").append("plat").append("=").append(AppConfig.plat);
        // Each optional area or org field is added only when non-null, so a null area adds
        // nothing.
        if (area != null) {
            if (area.areaName != null)
                builder.append("&").append("areaName").append("=").append(area.areaName);
            if (area.id != null)
                builder.append("&").append("areaID").append("=").append(area.id);
        }
        if (org != null) {
            if (org.orgName != null)
                builder.append("&").append("orgName").append("=").append(org.orgName);
            if (org.id != null)
                builder.append("&").append("orgID").append("=").append(org.id);
        }
        return builder.toString();
    }
}
