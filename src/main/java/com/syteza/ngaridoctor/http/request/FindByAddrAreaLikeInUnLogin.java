/*
 * Unannotated request carrying only an area code prefix to eh.unLoginSevice's
 * findByAddrAreaLikeInUnLogin; the reply is parsed as QueryRelaOrganNewResponse.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;

import java.lang.reflect.Type;

public class FindByAddrAreaLikeInUnLogin implements BaseRequest{

    /**
     * Defaults to "33", so a request sent without setting it still carries an area.
     */
    public String  area="33"; //地区部分编码
    @Override
    public Type getResponseClass() {
        return QueryRelaOrganNewResponse.class;
    }

    @Override
    public String getMethod() {
        return "findByAddrAreaLikeInUnLogin";
    }

    @Override
    public String getServiceId() {
        return "eh.unLoginSevice";
    }

    @Override
    public String getUrl() {
        return null;
    }
}
