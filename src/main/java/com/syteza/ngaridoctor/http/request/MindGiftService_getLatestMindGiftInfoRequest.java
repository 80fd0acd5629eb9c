/*
 * Describes a call to getLatestMindGiftInfo on gift.mindGiftService for one doctor, whose reply is
 * decoded straight into the MindGift entity.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.MindGift;

import java.lang.reflect.Type;

public class MindGiftService_getLatestMindGiftInfoRequest implements BaseRequest {

    public int doctorId;

    @Override
    public Type getResponseClass() {
        // Names the entity class MindGift directly rather than a separate response class.
        return  MindGift.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getLatestMindGiftInfo";
    }

    @Override
    public String getServiceId() {
        return "gift.mindGiftService";
    }
}
