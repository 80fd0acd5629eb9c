/*
 * Declares Retrofit calls for the transfer workflow: revoking an in-hospital doctor, checking
 * doctors and transfer centres, adding turn-backs and marking clinic status. Each call is posted
 * as JSON to "*.jsonRequest", with @NgariJsonPost naming the remote service and method. The calls
 * span several service ids, including doctor and transfer-review services. The RxJava Observables
 * run only when subscribed and emit the server's Boolean, Integer or list result.
 */
package com.syteza.ngaridoctor.transfer.http;

import eh.entity.base.Doctor;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.TransferModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 转诊相关接口
 */

public interface TransferService {
    /**
     * Emits true or false from the server for the revoke request built from a TransferModel.
     */
    @NgariJsonPost(method = "revokeDoctorInhosp", serviceId = "ts.transferService")
    @POST("*.jsonRequest")
    Observable<Boolean> revokeInhospDoctor(@ArrayItem TransferModel model);

    /**
     * Sent to the doctor service rather than a transfer service, and emits a Boolean for the given
     * doctor id.
     */
    @NgariJsonPost(method = "ifDoctorEffect", serviceId = "basic.doctorService")
    @POST("*.jsonRequest")
    Observable<Boolean> isDoctorEffective(@ArrayItem int doctorId);

    /**
     * start and limit select one page of the transfer-centre doctors for the organ and type.
     */
    @NgariJsonPost(method = "findTransferCenters", serviceId = "basic.doctorService")
    @POST("*.jsonRequest")
    Observable<ArrayList<Doctor>> findTransferCenters(@ArrayItem int organId, @ArrayItem int type, @ArrayItem int start, @ArrayItem int limit);

    /**
     * Asks the transfer-review service, by patient doctor id, whether a transfer may be received.
     */
    @NgariJsonPost(method = "canReceiveTransfer", serviceId = "ts.transferReviewService")
    @POST("*.jsonRequest")
    Observable<Boolean> canReceiveTransfer(@ArrayItem int patientDoctor);


    //----T_Turnback-----
    @NgariJsonPost(method = "turnBackAdd", serviceId = "ts.transferTurnBackService")
    @POST("*.jsonRequest")
    Observable<Integer> addTurnBack(@ArrayItem Transfer turnback, @ArrayItem List<Otherdoc> otherdocs);

    /**
     * Sends the turn-back with its other documents and appointment records in one request and
     * emits an Integer result.
     */
    @NgariJsonPost(method = "turnBackClinic", serviceId = "ts.transferTurnBackService")
    @POST("*.jsonRequest")
    Observable<Integer> turnBackToClinic(@ArrayItem Transfer turnback, @ArrayItem List<Otherdoc> otherdocList, @ArrayItem List<AppointRecord> appointRecordList);

    /**
     * Only a transfer id is sent; the Boolean reports the server's answer.
     */
    @NgariJsonPost(method = "updateTransferStatusToHaveClinic", serviceId = "ts.transfer")
    @POST("*.jsonRequest")
    Observable<Boolean> markTransferHaveClinic(@ArrayItem int transferId);
}
