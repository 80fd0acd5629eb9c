/*
 * Declares client calls for appointments, transfers and cloud clinics. Every method posts to the
 * same relative path "*.jsonRequest", and the serviceId and method pair in @NgariJsonPost picks
 * the target, spread over several services. Results arrive as RxJava Observables: Boolean for the
 * five yes or no checks, String for addSummary and receiveVirtualCloud, an ArrayList for the
 * doctor search and a ResponseWraper for getVirtualByOrganId. receiveVirtualCloud sends one
 * VirtualAccept object rather than separate values, and nothing in the interface keeps state
 * between calls.
 */
package com.syteza.ngaridoctor.http;

import com.syteza.ngaridoctor.http.request.VirtualAccept;
import com.syteza.ngaridoctor.http.response.ResponseWraper;

import eh.entity.base.Doctor;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * Watch argument types and order when calling. haveAppointsForMeWithStartTime takes the start time
 * as a String before organId, while haveAppointsToOtherWithStartTime takes organId first and the
 * time as a Date, so the two are not interchangeable. findDoctorsTransferWithHistory puts page
 * number and size before mpiId and flag, the reverse of the InhospTransferApi queries.
 */
public interface CloudAppointApi {
    /**
     * 获得线上同步执业点信息
     */
    @NgariJsonPost(serviceId = "eh.doctorTabService", method = "getVirtualByOrganId")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<Doctor>> getVirtualByOrganId(@ArrayItem int organId);

    /**
     * 获取转诊医生列表
     */
    @NgariJsonPost(serviceId = "ts.transferService", method = "findDoctorsTransferWithHistory")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findDoctorsTransferWithHistory(@ArrayItem int pageNum, @ArrayItem int pageSize, @ArrayItem String mpiId, @ArrayItem int flag);

    /**
     * 添加预约说明
     */
    @NgariJsonPost(serviceId = "eh.appointRecord", method = "addSummary")
    @POST("*.jsonRequest")
    Observable<String> addSummary(@ArrayItem String mpiId, @ArrayItem int appointId, @ArrayItem String summary);

    /**
     * 根据时间获取当前看是否有我的预约
     */
    @NgariJsonPost(serviceId = "eh.cloudRecordService", method = "haveAppointsForMeWithStartTime")
    @POST("*.jsonRequest")
    Observable<Boolean> haveAppointsForMeWithStartTime(@ArrayItem String startTime, @ArrayItem int organId);

    /**
     * 执业点受理预约
     */
    @NgariJsonPost(serviceId = "eh.cloudRecordService", method = "receiveVirtualCloud")
    @POST("*.jsonRequest")
    Observable<String> receiveVirtualCloud(@ArrayItem VirtualAccept virtualAccept);

    /**
     * 看是否有向他人发起的预约
     */
    @NgariJsonPost(serviceId = "mc.cloudAppointRecordService", method = "haveAppointsToOtherWithStartTime")
    @POST("*.jsonRequest")
    Observable<Boolean> haveAppointsToOtherWithStartTime(@ArrayItem int organId, @ArrayItem Date startTime);

    /**
     * 是否可以取消转诊
     */
    @NgariJsonPost(serviceId = "ts.transferService", method = "canCancelTransfer")
    @POST("*.jsonRequest")
    Observable<Boolean> canCancelTransfer(@ArrayItem int transferId);

    /**
     * 是否能取消预约
     */
    @NgariJsonPost(serviceId = "eh.appointRecordService", method = "canCancelAppoint")
    @POST("*.jsonRequest")
    Observable<Boolean> canCancelAppoint(@ArrayItem int appointId);

    /**
     * 检查下是否可以转诊
     */
    @NgariJsonPost(serviceId = "basic.doctorTabService", method = "getTransferTypeByDoctorId")
    @POST("*.jsonRequest")
    Observable<Boolean> getTransferTypeByDoctorId(@ArrayItem int doctorId);

}
