/*
 * Wraps one Recipe entity for the doSecondSignRecipe call on eh.recipeService, with no reply type
 * declared. Jackson names the property after the public field, mRecipe, which is also the only
 * name in @JsonPropertyOrder.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.cdr.Recipe;

import java.lang.reflect.Type;

/**
 * Method: doSecondSignRecipe
 * Description: 处方二次签名机处理
 */
@JsonPropertyOrder("mRecipe")
public class RecipeService_DoSecondSignRecipe implements BaseRequest {


    /**
     * recipe : {"recipeType":1,"chemistSignature":"<signature>","chemistSignDate":1509016215000,"giveModeKey":"","doctor":1234,"checkOrgan":"","addressId":22610,"mode":3}
     */

    public  Recipe mRecipe;


    @Override
    public String getMethod() {
        return "doSecondSignRecipe";
    }

    @Override
    public Type getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "eh.recipeService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
