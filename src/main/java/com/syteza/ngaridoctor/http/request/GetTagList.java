/*
 * Builds a URL request under Config.baseUrl for a tag list, reusing GetProfessionListResponse as
 * the reply type; getMethod and getServiceId return null.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.GetProfessionListResponse;

import java.io.Serializable;

public class GetTagList implements BaseRequest {
    public static final String REPLACE_PUB = "{pubver}";

    /**
     * Keeps the literal {pubver} until setProfessionCode is called, so getUrl returns it unfilled
     * before then.
     */
    private String url =Config.baseUrl + "api.php/App/getTagslist?pubver={pubver}";
    @Override
    public String getUrl() {
        return url;
    }


    @Override
    public Class<? extends Serializable> getResponseClass() {
        return GetProfessionListResponse.class;
    }

    /**
     * Appends the code and then fills {pubver} from GetArticleListRequest.getType(); type 3 and
     * code "B" give "getTagslist?pubver=3&professionCode=B". Later calls only append, since the
     * placeholder is gone.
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

    @Override
    public String getServiceId() {
        return null;
    }
}
