/*
 * Calls getHealthRecordByMpiId on eh.houseKeeperService for a patient's mpiId, sending the number
 * under the property name type.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetHealthRecordByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Description :健康档案单项获取
 */
@JsonPropertyOrder({"mpiId", "type"})
public class GetHealthRecordByMpiId implements BaseRequest {
    public String mpiId;
    // GetHealthRecordByMpiIdRequest sends the same default under the name moduleId; the two
    // classes differ only in that property name.
    public int type=3; //type = 3


    @Override
    public Type getResponseClass() {
        return GetHealthRecordByMpiIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "getHealthRecordByMpiId";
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
