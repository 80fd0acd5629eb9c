/*
 * Builds a getArticle URL from a template by filling its {0} and {1} placeholders through setParam
 * and setDoctoID, with pubver taken from GetArticleListRequest.getType. getUrl returns the
 * template as it stands at that moment, so any unfilled placeholder is sent as literal braces.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;

import java.lang.reflect.Type;

/**
 * 获取文章详情
 */
public class GetArticleDetailRequest implements BaseRequest {
    public final String REPLACE_REG = "{0}";
    public final  String REPLACE_REG_1 = "{1}";

    /**
     * Computed once when the class loads, so a later change of EnvironmentSwitcher.environment
     * does not alter it.
     */
    public static String PUBVER = String.valueOf(GetArticleListRequest.getType());
    public String url = Config.baseUrl+"api.php/App/getArticle?aid={0}&doctorID={1}&from=app&pubver="+PUBVER;

    public void setParam(String articles_id){
        // String.replace swaps every {0}, after which none remain, so a second call leaves the URL
        // unchanged. For articles_id "42" the query becomes aid=42.
        url = url.replace(REPLACE_REG,articles_id);
    }

    public void setDoctoID(String doctorId){
        url = url.replace(REPLACE_REG_1, doctorId);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public Type getResponseClass() {
        return GetArticleDetailResponse.class;
    }

    @Override
    public String getMethod() {
        return null;
    }

    @Override
    public String getServiceId() {
        return null;
    }
}
