/*
 * Sends a CommonRecipe and its list of CommonRecipeDrug entries to addCommonRecipe on
 * eh.commonRecipeService; both types come from the response package.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.CommonRecipe;
import com.syteza.ngaridoctor.http.response.CommonRecipeDrug;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The drug list key is mCommonRecipeDrugList, the field name as written, and it follows
 * commonRecipe in the output.
 */
@JsonPropertyOrder({"commonRecipe", "mCommonRecipeDrugList"})
public class CommonRecipeService_addCommonRecipeRequest implements BaseRequest  {
    public CommonRecipe commonRecipe;
    public List<CommonRecipeDrug> mCommonRecipeDrugList;


    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getMethod() {
        return "addCommonRecipe";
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
