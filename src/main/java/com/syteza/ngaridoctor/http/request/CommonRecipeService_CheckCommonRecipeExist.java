/*
 * Sends an int doctorId and a string recipeType, written in that order, to checkCommonRecipeExist
 * on eh.commonRecipeService.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder(value =
        {"doctorId", "recipeType"})
public class CommonRecipeService_CheckCommonRecipeExist implements BaseRequest {

    public int doctorId;
    // recipeType is a single string here, whereas CommonRecipeService_getcommonRecipe sends it as
    // a list of integers.
    public String recipeType;

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "checkCommonRecipeExist";
    }

    @Override
    public String getServiceId() {
        return "eh.commonRecipeService";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
