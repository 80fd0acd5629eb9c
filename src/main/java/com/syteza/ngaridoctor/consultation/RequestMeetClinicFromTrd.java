/*
 * Registered as a routed module service, it takes a patient, asks MeetClinicApi to fetch or update
 * that patient for the logged-in doctor, then opens the consultation request screen with the
 * patient returned. Errors are not thrown to the caller; the caller's subscriber gets a message
 * string instead.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ytjojo.http.ApiClient;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.moduleservice.RequestMeetClinicFromTrdService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

@Route(path = "/consult/request_meetclinic_from_trd_service")
public class RequestMeetClinicFromTrd implements RequestMeetClinicFromTrdService {
    /**
     * Needs no setup; all work happens per call in startActivity.
     */
    @Override
    public void init(Context context) {

    }
    @Override
    public void startActivity(final Activity activity, Patient patient, final Subscriber<String> subscriber) {
        MeetClinicApi api = ApiClient.getInstance().create(MeetClinicApi.class);
         // Reads the doctor id from AppSession.doctor, so a logged-in doctor must be held before
         // this is called.
         api.fetchOrUpdatePatient(patient, AppSession.doctor.doctorId,1)
                 .compose(RxSchedulers.<Patient>applySchedulers())
                 .subscribe(new RxObserver<Patient>(){

                     @Override
                     public void onNext(Patient patient) {
                            ConsultationRequestActivity.start(activity,-1,patient,1,true);
                     }

                     @Override
                     public void onError(Throwable e) {
                         // Falls back to toString when the throwable has no message, so the
                         // subscriber always gets a non-null string; on success the subscriber
                         // receives nothing.
                         Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(subscriber);
                     }
                 });
    }
}
