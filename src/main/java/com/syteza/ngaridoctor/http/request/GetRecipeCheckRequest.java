/*
 * Describes a validateDrugs call on eh.recipeService that sends a recipe id and expects a list of
 * Recipedetail entries through the nested response class.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import eh.entity.cdr.Recipedetail;

import java.io.Serializable;
import java.util.ArrayList;

@JsonPropertyOrder("recipeId")
public class GetRecipeCheckRequest implements BaseRequest {
    public int recipeId;
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetRecipeCheckResponse.class;
    }

    @Override
    public String getMethod() {
        return "validateDrugs";
    }

    @Override
    public String getServiceId() {
        return "eh.recipeService";
    }

    @Override
    public String getUrl() {
        return null;
    }

    /**
     * A concrete subclass keeps Recipedetail as the generic superclass argument, which a bare
     * ArrayList class literal cannot carry because of type erasure.
     */
    public static class GetRecipeCheckResponse extends ArrayList<Recipedetail> implements Serializable{

    }
}
