/*
 * Sends a single mpiId to updateHealthRecordForPublic on eh.houseKeeperService. No property order
 * is set and no response type is named.
 */
package com.syteza.ngaridoctor.http.request;

import java.lang.reflect.Type;

public class UpdateHealthRecordForPublic implements BaseRequest {
    public String mpiId;

    @Override
    public String getMethod() {
        return "updateHealthRecordForPublic";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.houseKeeperService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
