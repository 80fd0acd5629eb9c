/*
 * Declares two RxJava calls. The first sends an ExampleFragmentActivity.ABean and yields a String.
 * The second sends a Patient with a doctor id and a source type and yields a Patient.
 */
package com.syteza.ngaridoctor.example;

import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface ExampleApi {

    @NgariJsonPost(method = "receiveVirtualCloud", serviceId = "mc.cloudClinicStatusChangeService")
    @POST("*.jsonRequest")
    Observable<String> receiveVirtualCloud(@ArrayItem ExampleFragmentActivity.ABean bean);

    @NgariJsonPost(method = "saveOrUpdatePatientInfo4Doctor", serviceId = "eh.patientService")
    @POST("*.jsonRequest")
    Observable<Patient> saveOrUpdatePatientInfo4Doctor(@ArrayItem Patient patient,@ArrayItem int doctorId, @ArrayItem int sourceType);


}
