/*
 * Declares Retrofit calls for patient records, each posted as a JSON request to "*.jsonRequest".
 * @NgariJsonPost names the remote service and method, and each argument is marked @ArrayItem.
 * Every call returns an RxJava Observable, which sends the request only when subscribed.
 */
package com.syteza.ngaridoctor.transfer.http;

import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

/**
 * 患者相关接口
 */

public interface PatientService {
    /**
     * Sends a Patient together with an organ id and emits the Patient the server returns.
     */
    @NgariJsonPost(method = "perfectPatientInformation", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<eh.entity.mpi.Patient> perfectPatientInfo(@ArrayItem eh.entity.mpi.Patient patient, @ArrayItem int organId);

    /**
     * Looks up patients by ID-card number for a given doctor. Unlike the other calls here, the
     * list arrives inside a ResponseWraper.
     */
    @NgariJsonPost(method = "findPatientByIdcardAndDoctorId", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<ResponseWraper<ArrayList<DoctorFoundPatient>>> findPatientByIdcard(@ArrayItem String cardId, @ArrayItem int doctorId);

    /**
     * Takes a Patient, a patient doctor id and an organ id, and emits a Patient.
     */
    @NgariJsonPost(method = "getOrUpdatePatient", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int patientDoctorId, @ArrayItem int organId);

    /**
     * The int type argument is passed through as given; this interface places no limits on its
     * values.
     */
    @NgariJsonPost(method = "saveOrUpdatePatientInfo4Doctor", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> saveOrUpdatePatientInfo(@ArrayItem Patient patient, @ArrayItem int doctorId, @ArrayItem int type);
}
