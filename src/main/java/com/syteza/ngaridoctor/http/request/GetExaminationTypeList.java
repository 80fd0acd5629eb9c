/*
 * Fetches the check-class dictionary as a DicItemListResponse by direct URL; the method and
 * service id are null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.DicItemListResponse;

import java.lang.reflect.Type;

/**
 * 获取检查类型列表
 */

public class GetExaminationTypeList implements BaseRequest {

    @Override
    public String getUrl() {
        // Rebuilt on every call from Config.serverUrl with a fixed query: empty parentKey and
        // query, sliceType 3, start 0 and limit 100. Nothing here changes these values.
        return Config.serverUrl + "eh.base.dictionary.CheckClass.dic?parentKey=&sliceType=3&query=&start=0&limit=100";
    }

    @Override
    public Type getResponseClass() {
        return DicItemListResponse.class;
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
