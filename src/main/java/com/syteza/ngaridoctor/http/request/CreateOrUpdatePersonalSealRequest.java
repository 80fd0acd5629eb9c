/*
 * Creates or updates a doctor's personal seal by sending the doctor id and the signature content,
 * and reads the reply into CreateOrUpdatePersonalSealResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CreateOrUpdatePersonalSealResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * 创建或更新个人印章
 */
@JsonPropertyOrder({"docId", "signImage"})
public class CreateOrUpdatePersonalSealRequest implements BaseRequest {

    /**
     * 创建或更新个人印章时，需要医生id
     */
    public int docId;
    /**
     * 签名内容
     */
    public String signImage;

    // The client does not choose between creating and updating; one e-sign method covers both.
    @Override
    public String getServiceId() {
        return "eh.eSignService";
    }

    @Override
    public String getMethod() {
        return "createOrUpdatePersonalSeal";
    }

    @Override
    public Type getResponseClass() {
        return CreateOrUpdatePersonalSealResponse.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
