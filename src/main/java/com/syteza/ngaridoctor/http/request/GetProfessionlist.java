/*
 * Builds a URL request under Config.baseUrl for a profession list that expects a
 * GetProfessionListResponse; the URL is completed only by setProfessionCode.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetProfessionListResponse;

import java.io.Serializable;

public class GetProfessionlist implements BaseRequest {
    /**
     * Placeholder in url that setPubver replaces.
     */
    public static final String REPLACE_PUB = "{pubver}";

    /**
     * Holds the literal {pubver} until setProfessionCode runs, so getUrl returns it unfilled
     * before then.
     */
    private String url =Config.baseUrl + "api.php/App/getProfessionlist?pubver={pubver}";
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getServiceId() {
        return url;
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetProfessionListResponse.class;
    }

    /**
     * Appends the code, then swaps {pubver} for GetArticleListRequest.getType() in decimal; type 2
     * and code "A1" give "getProfessionlist?pubver=2&professionCode=A1". A later call only appends
     * another pair.
     */
    public void setProfessionCode(String professionCode){
        this.url += "&professionCode=" + professionCode;
        setPubver();
    }

    private void setPubver(){
        this.url = this.url.replace(REPLACE_PUB, Integer.toString(GetArticleListRequest.getType()));
    }

    @Override
    public String getMethod() {
        return null;
    }
}
