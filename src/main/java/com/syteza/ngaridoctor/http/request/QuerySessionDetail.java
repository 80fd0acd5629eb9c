package com.syteza.ngaridoctor.http.request;

import com.syteza.ngaridoctor.http.response.SessionDetailList;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="sessionDetail.querySessionDetail ">

/**
 * Method: querySessionDetail
 * Description: 拉取聊天详情
 * @param sessionId 会话id
 * @param memberType 会话拥有者成员类型：1-病人聊天,2-商家聊天,3-运营商聊天
 *                   这个值实际上取的我们自己的doctorid,病人的mpiid
 * @param memberId 会话拥有者id
 * @param page 拉取页
 */

@JsonPropertyOrder({"sessionId", "memberType", "memberId", "page"})
public class QuerySessionDetail implements BaseRequest {


    /**
     * sessionId : 1011851
     * memberType : 1
     * memberId : 810229
     * page : 1
     */

    public int sessionId;
    // All four fields are ints, so any left unset go out as 0.
    public int memberType;
    public int memberId;
    // The sample starts paging at 1; a page never set is sent as 0.
    public int page;


    @Override
    public Class<? extends Serializable> getResponseClass() {
        return SessionDetailList.class;
    }

    @Override
    public String getMethod() {
        return "querySessionDetail";
    }

    @Override
    public String getServiceId() {
        return "eh.sessionDetail";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
