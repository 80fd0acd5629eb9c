package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryDoctorSourceResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="appointSource.queryDoctorSource ">

/**
 * 查询指定医生号源信息。
 *
 * @param doctorId 医生id
 * @param oragnID 医院id
 * @param workDate 上班日期
 * @param workType 1上午 2下午 默认为上午
 * @param sourceType 号源类型 默认传2
 * @param professionCode 分科代码，医院所属分科得到，Jfenk,一般默认传”#20”
 */
@JsonPropertyOrder({"doctorId", "sourceType", "workDate", "workType", "oragnID", "professionCode", "price"})
public class QueryDoctorSource implements BaseRequest {


    /**
     * doctorId : 810229
     * sourceType : 2
     * workDate : 2017-06-19 00:00:00
     * workType : 2
     * oragnID : 201
     * professionCode : 63
     */

    public String doctorId;
    // final and set only in the constructor, so every request sends sourceType 2 and callers
    // cannot change it.
    public final int sourceType;
    // workDate is a plain String, so its format is whatever the caller builds; the sample includes
    // a time part.
    public String workDate;
    public int workType;
    public int oragnID;
    public String professionCode;
    // price has no entry in the Javadoc; if unset it is sent as 0.0.
    public double price;

    public QueryDoctorSource() {
        sourceType = 2;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return QueryDoctorSourceResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryDoctorSource";
    }

    @Override
    public String getServiceId() {
        return "eh.appointSource";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
