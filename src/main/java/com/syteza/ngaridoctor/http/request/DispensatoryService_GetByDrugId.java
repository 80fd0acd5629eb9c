/*
 * Looks up a drug's details by drugId and reads the reply straight into the MedicineDetail entity;
 * with only one field, it declares no property order.
 */
package com.syteza.ngaridoctor.http.request;

import eh.entity.base.MedicineDetail;

import java.lang.reflect.Type;

public class DispensatoryService_GetByDrugId implements BaseRequest {

    /**
     * 药品id
     */
    public int drugId;

    @Override
    public String getServiceId() {
        return "eh.dispensatoryService";
    }

    @Override
    public String getMethod() {
        return "getByDrugId";
    }

    @Override
    public Type getResponseClass() {
        return MedicineDetail.class;
    }

    @Override
    public String getUrl() {
        return null;
    }
}
