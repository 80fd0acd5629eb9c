/*
 * Describes a call to getTaskCount on eh.pendingTaskService for one doctor given as a String id;
 * no response class is named.
 */
package com.syteza.ngaridoctor.http.request;

import java.io.Serializable;

public class MainGetTaskCount implements  BaseRequest {

    public String doctorId;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getTaskCount";
    }

    @Override
    public String getServiceId() {
        return "eh.pendingTaskService";
    }
}
