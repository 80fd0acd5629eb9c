/*
 * Describes a BaseRequest with no fields for method updateTodayManageSysMsgRead of
 * eh.followUpdateService. Both getResponseClass and getUrl return null, so no response type is
 * declared.
 */
package com.syteza.ngaridoctor.patient.http.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.lang.reflect.Type;

/**
 * des: 管理 消息
 */

public class FollowUpdateService_UpdateTodayManageSysMsgRead implements BaseRequest {

    @Override
    public String getMethod() {
        return "updateTodayManageSysMsgRead";
    }

    @Override
    public String getServiceId() {
        return "eh.followUpdateService";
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
