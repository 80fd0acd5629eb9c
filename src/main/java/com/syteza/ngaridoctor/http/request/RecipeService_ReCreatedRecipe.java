/*
 * Carries a recipeId for the reCreatedRecipe call on eh.recipeService.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="recipeService.reCreatedRecipe ">

/**
 * Method: reCreatedRecipe
 * Description: 重开处方
 *
 * @param recipeId 处方单号
 */
@JsonPropertyOrder("recipeId")
public class RecipeService_ReCreatedRecipe implements BaseRequest {


    public int recipeId;

    /**
     * Reuses the reply class nested in GetRecipeCheckRequest instead of declaring its own, so any
     * change to that nested class also changes how this call's reply is typed.
     */
    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetRecipeCheckRequest.GetRecipeCheckResponse.class;
    }

    @Override
    public String getMethod() {
        return "reCreatedRecipe";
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
//</editor-fold>
