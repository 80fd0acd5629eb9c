/*
 * Stands in for xUtils 2's com.lidroid.xutils.http.RequestParams: the headers, query parameters
 * and body of one HttpUtils request. The body is either an entity (setBodyEntity, e.g. httpcore's
 * StringEntity) or body parameters (sent as a form, or as multipart when one of them is a file).
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {

    /** One header; replace means it takes the place of earlier headers of the same name. */
    public static final class HeaderItem {
        public final boolean overwrite;
        public final String name;
        public final String value;

        HeaderItem(String name, String value, boolean overwrite) {
            this.name = name;
            this.value = value;
            this.overwrite = overwrite;
        }
    }

    private String charset = "UTF-8";
    private final List<HeaderItem> headers = new ArrayList<HeaderItem>();
    private final List<String[]> queryStringParams = new ArrayList<String[]>();
    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;

    public RequestParams() {
    }

    public RequestParams(String charset) {
        if (charset != null && charset.length() > 0) {
            this.charset = charset;
        }
    }

    public String getCharset() {
        return charset;
    }

    public void addHeader(String name, String value) {
        headers.add(new HeaderItem(name, value, false));
    }

    public void setHeader(String name, String value) {
        headers.add(new HeaderItem(name, value, true));
    }

    public List<HeaderItem> getHeaders() {
        return headers;
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new String[]{name, value});
    }

    public List<String[]> getQueryStringParams() {
        return queryStringParams;
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
        bodyParams.clear();
        fileParams.clear();
    }

    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }
}
