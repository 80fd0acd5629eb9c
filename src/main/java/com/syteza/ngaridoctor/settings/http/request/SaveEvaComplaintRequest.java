/*
 * Wraps a ComplaintRecord as a BaseRequest for method saveEvaComplaint of
 * ev.evaComplaintRecordService, the same pair SaveEvaComplaintSender writes into its headers; the
 * response type and URL are returned as null.
 */
package com.syteza.ngaridoctor.settings.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import eh.entity.base.ComplaintRecord;

import java.lang.reflect.Type;

public class SaveEvaComplaintRequest implements BaseRequest {
    public ComplaintRecord complaintRecord;

    @Override
    public String getServiceId() {
        return "ev.evaComplaintRecordService";
    }

    @Override
    public String getMethod() {
        return "saveEvaComplaint";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
