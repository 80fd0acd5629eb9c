/*
 * Lets another module start an examination request for a given patient through an ARouter service.
 * startActivity first sends the patient with the signed-in doctor's id to getOrUpdatePatient on an
 * io thread, handling the reply on the main thread. On success the returned patient opens the
 * hospital-selection screen; on failure the error text is emitted to the caller's subscriber. The
 * subscriber receives a value only on failure.
 */
package com.syteza.ngaridoctor.examine;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.examine.api.CheckApi;
import com.syteza.ngaridoctor.examine.moduleservice.RequestExamineFromTrdService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

@Route(path = "/examine/request_examine_from_trd_service")
public class RequestExamineFromTrd implements RequestExamineFromTrdService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(Activity activity, Patient patient, Subscriber<String> result) {
        ApiClient.getDefault().create(CheckApi.class).getOrUpdatePatient(patient, AppSession.doctor.doctorId, 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {

                        // Sends the error message, or the exception's string form when it has
                        // none, to the caller as a single item.
                        Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(result);
                    }

                    @Override
                    public void onNext(Object o) {

                        // The reply is taken as the patient to use, replacing the one passed in
                        // when the selection screen is opened.
                        onPatientLoaded((Patient) o);
                    }

                    public void onPatientLoaded(Patient patient) {
                        SelectHospistalExaminationActivity.start(activity, patient, null);
                    }
                });
    }
}
