/*
 * Fetches the patient-type dictionary by direct URL as a GetHealthCardTypeDictResponse; the method
 * and service id are null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;

import java.lang.reflect.Type;

/**
 * 健康卡类型
 */

public class GetHealthCardTypeDict implements BaseRequest {
    public static final String ReplaceRegex = "{0}";
    /**
     * Public and mutable, so a caller may change the path; it starts out equal to GET_URL.
     */
    public String url = "eh.mpi.dictionary.PatientType.dic?limit=0";
    public static final String GET_URL = "eh.mpi.dictionary.PatientType.dic?limit=0";

    @Override
    public String getUrl() {
        // Config.serverUrl is read at each call, so the prefix follows the current server setting.
        return Config.serverUrl + url;
    }

    @Override
    public Type getResponseClass() {
        return GetHealthCardTypeDictResponse.class;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }
}
