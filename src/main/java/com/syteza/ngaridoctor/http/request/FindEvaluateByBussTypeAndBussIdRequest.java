/*
 * Asks mc.evaluateService's findEvaluateByBussTypeAndBussId for evaluations matching a bussType
 * and a meetClinic value, with the reply parsed as FindEvaluateByBussTypeAndBussIdResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.FindEvaluateByBussTypeAndBussIdResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"bussType","meetClinic"})
public class FindEvaluateByBussTypeAndBussIdRequest implements BaseRequest {

    /**
     * 业务类型
     *   BussTypeConstant.CONSULTATION:1,//咨询（图文）
     *    BussTypeConstant.PHONECONSULTATION:2,//电话咨询
     *    BussTypeConstant.REMOTECONSULTATION:3,//远程会诊
     *    BussTypeConstant.FREEONLINECONSULTATION:4,//自由会诊
     *    BussTypeConstant.COMPELEXCONSULTATION:5,//组合会诊
     */
    public int bussType;
    // Both fields are ints with no default, so an unset request sends 0, a value outside the 1 to
    // 5 range listed above for bussType.
    public int meetClinic;

    @Override
    public Type getResponseClass() {
        return FindEvaluateByBussTypeAndBussIdResponse.class;
    }

    @Override
    public String getMethod() {
        return "findEvaluateByBussTypeAndBussId";
    }

    @Override
    public String getServiceId() {
        return "mc.evaluateService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
