/*
 * Uses the same method, service and response type as GetHealthRecordByMpiId, but the number
 * travels as moduleId after mpiId.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetHealthRecordByMpiIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * Description :健康档案单项获取
 */
@JsonPropertyOrder({"mpiId", "moduleId"})
public class GetHealthRecordByMpiIdRequest implements BaseRequest {
    public String mpiId;
    // Defaults to 3, so a caller that sets only mpiId still sends moduleId 3.
    public int moduleId=3;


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
