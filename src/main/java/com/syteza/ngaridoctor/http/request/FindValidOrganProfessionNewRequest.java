/*
 * Profession list request on "eh.departmentService" whose method name comes from a per-instance
 * field rather than a constant, with VilidProfessionListResponse as the reply type; boxed Integer
 * fields let professionType and doctorId drop out of the JSON when null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * （已经登录，掉接口）
 */
@JsonPropertyOrder({"organId", "professionType", "doctorId", "flag"})
public class FindValidOrganProfessionNewRequest implements BaseRequest {

    // JsonIgnore keeps it out of the payload; getMethod returns it, so it must be set before the
    // request is used or the method name is null.
    @JsonIgnore
    public String method;
    public Integer organId;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer professionType;
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public Integer doctorId;
    // Boxed but preset to 0, so it is non-null unless a caller clears it.
    public Integer flag = 0; // 0已身份认证医院 1 未身份认证（ 不加默认为0）

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Type getResponseClass() {
        return VilidProfessionListResponse.class;
    }

    @Override
    public String getServiceId() {
        return "eh.departmentService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
