/*
 * Paged request for the mass-sent messages of one doctor. It is sent to eh.massRoot's
 * findMassListWithPage and parsed as FndAllMassInfoResponse, and Jackson writes the fields in the
 * annotated order.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FndAllMassInfoResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"doctorId","type","start","limit"})
public class FindAllMassInfoWithPage implements BaseRequest{

    /**
     * doctorId : 1
     * type :0
     * start : 1
     * limit : 10
     */
    public String doctorId;
    // Defaults to 1, so a caller that sets nothing asks for type 1 and not the type 0 shown in the
    // example above.
    public int type=1; //信息类型 0-系统消息 1-推荐信息 2-我的信息
    public int start;
    public int limit=10;

    @Override
    public Type getResponseClass() {
        return FndAllMassInfoResponse.class;
    }

    @Override
    public String getMethod() {
        return "findMassListWithPage";
    }

    @Override
    public String getServiceId() {
        return "eh.massRoot";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
