/*
 * Sends the int commonId to deleteCommonRecipe on eh.commonRecipeService; the key is commonId, not
 * the commonRecipeId used by the details request.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

@JsonPropertyOrder({"commonId"})
public class CommonRecipeService_deleteCommonRecipe  implements BaseRequest {

    public int commonId;

    @Override
    public Type getResponseClass()
    {
        return null;
    }

    @Override
    public String getMethod()
    {
        return "deleteCommonRecipe";
    }

    @Override
    public String getServiceId()
    {
        return "eh.commonRecipeService";
    }

    @Override
    public String getUrl()
    {
        return null;
    }
}
