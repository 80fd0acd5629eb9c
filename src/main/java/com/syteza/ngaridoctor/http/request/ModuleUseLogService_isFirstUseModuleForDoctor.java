/*
 * Describes a call to isFirstUseModuleForDoctor on eh.moduleUseLogService with a doctor id and a
 * module id; no response class is named, so the caller gets no typed result.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class ModuleUseLogService_isFirstUseModuleForDoctor implements  BaseRequest {

    public int doctorId;
    public int moduleId;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "isFirstUseModuleForDoctor";
    }

    @Override
    public String getServiceId() {
        return "eh.moduleUseLogService";
    }
}
