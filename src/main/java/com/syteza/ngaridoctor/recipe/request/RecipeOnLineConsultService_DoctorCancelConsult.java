/*
 * Request descriptor for a doctor cancelling a consult. The annotation writes cause before
 * inquireId and flag, which is not the order the fields are declared in. getResponseClass returns
 * null.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * consult.recipeOnLineConsultService # doctorCancelConsult  医生取消问诊请求接口
 */
@JsonPropertyOrder({"cause", "inquireId", "flag"})
public class RecipeOnLineConsultService_DoctorCancelConsult implements BaseRequest {


    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "doctorCancelConsult";
    }

    @Override
    public String getServiceId() {
        return "consult.recipeOnLineConsultService";
    }


    public int inquireId;// 问诊单id
    public String cause;//原因
    // Has no comment of its own, and it stays 0 unless set.
    public int flag;
}
