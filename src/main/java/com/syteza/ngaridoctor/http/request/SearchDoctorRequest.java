/*
 * Request body for the doctor search call searchDoctorWithTeam on eh.doctorService, answered with
 * a SearchDoctorResponse. Callers fill the public filter fields, and Jackson writes them in the
 * order the annotation fixes. The overridden methods only return constants that name the call.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

/**
 * Jackson writes the fields in this order, not in declaration order. A new field left out of this
 * list is written after these ten.
 */
@JsonPropertyOrder(value = {"professionCode", "area", "domain", "name", "onLine", "hasSignalSource", "start", "bussType", "proTitle", "mask"})
public class SearchDoctorRequest implements BaseRequest{
    public String professionCode = "";//职称编码，传空字符串查询所有
    public String area = "";//地区编码，按6位行政区域码传输。传空字符串查询所有
    // domain, name and onLine have no initializer, so they stay null until set, unlike the
    // empty-string defaults above.
    public String domain;//擅长领域，
    public String name;//医生名称，
    public String onLine;//是否在线，0-离线 1-在线  空-全部
    public String hasSignalSource = "";//有号o  无号n  空-全部
    public int start;
    public int bussType;//业务类型：1小结首诊    2转诊      3会诊   4复诊
    public String proTitle;//首诊 申请转诊 兼容老版本 按不传该字段区分
    public int mask;//不为0表示进行了业务方式check  mpi为空  不checksigon
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return SearchDoctorResponse.class;
    }

    @Override
    public String getMethod() {
        return "searchDoctorWithTeam";
    }

    @Override
    public String getServiceId() {
        return "eh.doctorService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
