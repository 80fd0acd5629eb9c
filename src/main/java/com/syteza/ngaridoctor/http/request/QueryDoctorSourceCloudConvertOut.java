package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CloudSourceResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="cloudAppointSourceService.queryCloudWithoutTabWithProfessionCode ">

/**
 * Method: queryCloudWithoutTabWithProfessionCode
 * Description: 查询某个医生某天的云门诊号源
 *
 * @param logindoctor 登陆医生
 * @param inAddrArea  如果是转诊则传入要转诊的医院所在的地区address3
 * @param inOrganId   如果是转诊则传入要转诊的医院organId
 * @param inDoctorId  如果为转诊则传入要转诊到的doctorId
 * @param outWorkDate 上班日期
 * @param professionCode 分科编号
 */

@JsonPropertyOrder({"inAddrArea","inOrganId","inDoctorId", "outWorkDate", "workType", "logindoctor", "professionCode"})
public class QueryDoctorSourceCloudConvertOut implements BaseRequest {
    /**
     * inAddrArea : 330327
     * inOrganId : 26
     * inDoctorId : 811146
     * outWorkDate : 2017-06-26
     */

    public String inAddrArea;
    public int inOrganId;
    public String inDoctorId;
    // outWorkDate is a String with no time part in the sample, unlike workDate in
    // QueryDoctorSource.
    public String outWorkDate;
    // workType and professionCode are missing from the sample above; an unset workType goes out as
    // 0 and an unset professionCode as null.
    public int workType;
    public String logindoctor;
    public String professionCode;

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return CloudSourceResponse.class;
    }

    @Override
    public String getMethod() {
        return "queryCloudWithoutTabWithProfessionCode";
    }

    @Override
    public String getServiceId() {
        return "mc.cloudAppointSourceService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
