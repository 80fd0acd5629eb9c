/*
 * Describes a getUnEmptyEmployment call on eh.employment that sends a doctor id and expects an
 * EmploymentAddressList; getUrl returns null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.EmploymentAddressList;

import java.io.Serializable;

public class GetUnEmptyEmployment implements BaseRequest {
    /**
     * A string here, although several other requests in this package carry the doctor id as an
     * int.
     */
    public String doctorId;
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return EmploymentAddressList.class;
    }

    @Override
    public String getMethod() {
        return "getUnEmptyEmployment";
    }

    @Override
    public String getServiceId() {
        return "eh.employment";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
