/*
 * Sends organId, doctorId, a list of recipe types and a start and limit window to
 * findCommonRecipeListExt on eh.commonRecipeService, with the reply typed as
 * AddcommonRecipeResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.AddcommonRecipeResponse;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.lang.reflect.Type;
import java.util.List;

@JsonPropertyOrder(value = {"organId", "doctorId", "recipeType","start","limit"})
public class CommonRecipeService_getcommonRecipe implements BaseRequest
{

    public int organId;
    public int doctorId;
    public List<Integer> recipeType;//	Integer	【1:西药,2:成药,3:中药,4:草药】。不传查全部。
    // start is a record offset and limit is a page size, so start 0 with the default limit 10 asks
    // for the first ten records and start 10 asks for the next ten.
    public int start;//	Integer	分页使用，起始记录数
    public int limit=10;//	Integer	分页使用，页面大小。默认10；

    @Override
    public Type getResponseClass()
    {
        return AddcommonRecipeResponse.class;
    }

    @Override
    public String getMethod()
    {
        return "findCommonRecipeListExt";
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
