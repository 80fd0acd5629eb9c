/*
 * Sends commonRecipeId to getCommonRecipeDetails on eh.commonRecipeService, and getResponseClass
 * names GetCommonRecipeDetailsResponse as the type for the reply.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.GetCommonRecipeDetailsResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;

/**
 * There is only one key, commonRecipeId, which is 0 if it is never set.
 */
@JsonPropertyOrder(value = {"commonRecipeId"})
public class CommonRecipeService_GetCommonRecipeDetails implements BaseRequest
{
    //是	int	常用方id
    public int commonRecipeId;

    @Override
    public Type getResponseClass()
    {
        return GetCommonRecipeDetailsResponse.class;
    }

    @Override
    public String getMethod()
    {
        return "getCommonRecipeDetails";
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
