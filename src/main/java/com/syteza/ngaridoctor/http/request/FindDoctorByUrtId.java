/*
 * Looks up one doctor by urtId through eh.queryFromUserRolesService's findDoctorByUrtId and parses
 * the reply straight into a Doctor entity.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.base.Doctor;

import java.lang.reflect.Type;

/**
 * 根据医生id查询当前医生的信息
 */
@JsonPropertyOrder("urtId")
public class FindDoctorByUrtId implements BaseRequest{
    /**
     * An int with no default, so an unset request sends 0.
     */
    public int urtId;

    @Override
    public Type getResponseClass() {
        return Doctor.class;
    }

    @Override
    public String getMethod() {
        return "findDoctorByUrtId";
    }

    @Override
    public String getServiceId() {
        return "eh.queryFromUserRolesService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
