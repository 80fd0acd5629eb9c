/*
 * Carries a recipeId for the cancelRecipe call on eh.recipeService and declares
 * Recipe_Cancel_Response as the reply Type. With a single field, property order has no effect, so
 * no @JsonPropertyOrder is given.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.Recipe_Cancel_Response;

import java.lang.reflect.Type;

//<editor-fold desc="recipeService.cancelRecipe ">
//处方单取消打印接口
public class RecipeService_CancelService implements BaseRequest {


    /**
     * recipeId : 184
     */

    public int recipeId;

    @Override
    public Type getResponseClass() {
        return Recipe_Cancel_Response.class;
    }

    @Override
    public String getMethod() {
        return "cancelRecipe";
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
