/*
 * Same shape as FindByAddrAreaLikeInUnLogin, with the same area default and response type, but it
 * calls findByAddrAreaLikeInWithOtherUnLogin on eh.unLoginSevice.
 */
package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.QueryRelaOrganNewResponse;

import java.lang.reflect.Type;

/**
 * 功能描述：根据地区查询开通在线业务的医院
 * <p/>
 * 获取用户所在地址，用户的城市的Id拿去截取为区域，然后通过这个方法查询 开通该业务的机构
 */

public class FindByAddrAreaLikeInWithOtherUnLoginRequest implements BaseRequest {

    /**
     * With one field there is no order to fix, so no JsonPropertyOrder is needed.
     */
    public String area = "33";

    @Override
    public Type getResponseClass() {
        return QueryRelaOrganNewResponse.class;
    }

    @Override
    public String getMethod() {
        return "findByAddrAreaLikeInWithOtherUnLogin";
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
