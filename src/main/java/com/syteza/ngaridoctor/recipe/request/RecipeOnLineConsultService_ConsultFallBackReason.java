/*
 * Request descriptor naming the consult fall-back-reason method and its response type. It declares
 * no fields, so the request carries no properties of its own.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.recipe.response.RecipeOnLineConsultServiceResponse;

import java.lang.reflect.Type;

public class RecipeOnLineConsultService_ConsultFallBackReason implements BaseRequest {
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public Type getResponseClass() {
        return RecipeOnLineConsultServiceResponse.class;
    }

    @Override
    public String getMethod() {
        return "consultFallBackReason";
    }

    @Override
    public String getServiceId() {
        return "eh.recipeOnLineConsultService";
    }

}
