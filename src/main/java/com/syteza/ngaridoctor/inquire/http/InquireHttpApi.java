/*
 * Declares Retrofit calls for the inquiry screens, each returned as an RxJava Observable. Four of
 * them post to the relative '*.jsonRequest' path and mark their arguments with ArrayItem. They
 * name the remote service and method either through NgariJsonPost or, in joinFollowChat, through
 * X-Service-Id and X-Service-Method headers. downloadFile instead fetches whatever address it is
 * given.
 */
package com.syteza.ngaridoctor.inquire.http;

import com.syteza.ngaridoctor.http.response.JoinFollowChatResponse;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.ArrayItem;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * No request is sent until an Observable is subscribed. Streaming leaves downloadFile's body
 * unbuffered, so its reader must consume and close the ResponseBody. Url makes path replace the
 * base address.
 */
public interface InquireHttpApi {

    /**
     * 修改患者信息
     *
     * @param patient
     */
    @NgariJsonPost(method = "getOrUpdatePatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    public Observable<Patient> fetchOrUpdatePatient(
            @ArrayItem Patient patient,
            @ArrayItem int doctorId,
            @ArrayItem int flag);

    /***
     * 设置消息为已读
     * @param sourceId
     * @param bussType
     * @param patientId
     */
    @NgariJsonPost(method = "updatePatientMsgHasRead", serviceId = "consult.consultMessageService")
    @POST("*.jsonRequest")
    public Observable<Patient> markPatientMsgRead(
            @ArrayItem int sourceId,
            @ArrayItem String bussType,
            @ArrayItem int patientId);


    /**
     * 下载文件
     *
     * @param path 下载文件真实地址
     */
    @Streaming
    @GET
    public Observable<ResponseBody> downloadFile(@Url String path);

    /**
     * 加入会话
     * @param sessionId
     * @param mpiId
     * @param toOpen
     * @param doctorId
     */
    @Headers({"X-Service-Id:eh.followChatService", "X-Service-Method:joinChat"})
    @POST("*.jsonRequest")
    public Observable<JoinFollowChatResponse> joinFollowChat(
            @ArrayItem String sessionId,
            @ArrayItem String mpiId,
            @ArrayItem boolean toOpen,
            @ArrayItem String doctorId);

    /**
     * 上报医生查看了咨询会话
     * @param doctorId
     * @param mpiId
     * @param requestMode
     */
    @NgariJsonPost(method = "reportConsult", serviceId = "consult.consultService")
    @POST("*.jsonRequest")
    public Observable<Object> reportConsult(
            @ArrayItem int doctorId,
            @ArrayItem String mpiId,
            @ArrayItem int requestMode);
}
