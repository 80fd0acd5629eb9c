/*
 * Describes a call to getMindGiftInfo on eh.mindGiftService, keyed by busid, whose reply is
 * decoded into the MindGift entity.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.bus.MindGift;

import java.lang.reflect.Type;

public class MindGift_getMindGiftInfoRequest implements  BaseRequest {

    /**
     * Written as "busid" exactly as declared, since the class has no property-name annotation.
     */
    public int busid;

    @Override
    public Type getResponseClass() {
        return MindGift.class;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public String getMethod() {
        return "getMindGiftInfo";
    }

    @Override
    public String getServiceId() {
        return "eh.mindGiftService";
    }
}
