/*
 * Carries queueId and flag, written in that order, for the changeQueueByIdWithFlag call on
 * mc.cloudClinicQueryService; no reply class is declared.
 */
package com.syteza.ngaridoctor.http.request;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;

//<editor-fold desc="cloudClinicQueryService.changeQueueByIdWithFlag ">
@JsonPropertyOrder({"queueId", "flag"})
public class QuitLineupRequest implements BaseRequest {

    // Has no default, so it is sent as 0 unless set.
    public int queueId;
    /**
     * 退号71 ,转诊业务退号菜单不传
     */
    public int flag;


    @Override
    public String getMethod() {
        return "changeQueueByIdWithFlag";
    }

    @Override
    public Class<? extends Serializable> getResponseClass() {
        return null;
    }

    @Override
    public String getServiceId() {
        return "mc.cloudClinicQueryService";
    }

    @Override
    public String getUrl() {
        return null;
    }


}
//</editor-fold>
