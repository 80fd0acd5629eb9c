/*
 * Declares transfer review service calls as Retrofit POST endpoints. The annotations name the
 * remote service and method, the parameters are sent as array items, and each call returns an
 * RxJava Observable.
 */
package com.syteza.ngaridoctor.audit.http;

import com.syteza.ngaridoctor.audit.http.response.AuditList;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface TransferReviewApi {

    /**
     * 根据医生编号获取转诊审核列表
     * @param doctorId 医生编号
     * @param start	下标
     * @param limit	返回数
     */
    @NgariJsonPost(serviceId = "ts.transferReviewService", method = "queryMCOTransfersByDoctorId")
    @POST("*.jsonRequest")
    Observable<ArrayList<AuditList>> queryMCOTransfersByDoctorId(@ArrayItem int doctorId, @ArrayItem int start, @ArrayItem int limit, @ArrayItem int order);


    /**
     * 接诊转诊
     */
    @NgariJsonPost(serviceId = "ts.transferReviewService", method = "receiveTransfer")
    @POST("*.jsonRequest")
    Observable<Boolean> receiveTransfer(@ArrayItem int transferId,@ArrayItem int heartBeatSum);
}
