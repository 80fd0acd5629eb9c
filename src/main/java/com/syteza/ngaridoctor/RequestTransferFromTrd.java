/*
 * Saves or updates a patient for the logged-in doctor as a routed service, then opens the transfer
 * bridge screen with the returned patient and the integer 1 under KEY_DATA_INTEGER. The request is
 * subscribed on the io scheduler and observed on the Android main thread. Errors go to the
 * caller's Subscriber as a single string followed by completion; success does not notify it.
 */
package com.syteza.ngaridoctor;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.moduleservice.RequestTransferService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.transfer.http.PatientService;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;

@Route(path = "/appoint/requesttransferservice")
public class RequestTransferFromTrd implements RequestTransferService
{
    @Override
    public void init(Context context)
    {

    }


    @Override
    public void startActivity(final Activity activity, Patient patient, final Subscriber<String> callback)
    {
        List<Patient> patients = new ArrayList<>();
        patients.add(patient);
        // Reads AppSession.doctor.doctorId directly, so a logged-in doctor must exist before this
        // is called.
        ApiClient.getInstance().create(PatientService.class).saveOrUpdatePatientInfo(patient, AppSession.doctor.doctorId, 1).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new RxObserver()
                {
                    @Override
                    public void onNext(Object result)
                    {
                        // The server's returned object, cast to Patient, is what gets passed on,
                        // not the patient argument.
                        startTransferBridge((Patient) result);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Only the error message text (or the throwable's description when it has none) reaches the callback.
                        io.reactivex.Flowable.just(e.getMessage() != null ? e.getMessage() : String.valueOf(e)).subscribe(callback);
                    }


                    public void startTransferBridge(Patient patient)
                    {
                        // navigation(activity) starts the route from the activity captured in
                        // startActivity.
                        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                .build("/transfer/createtransferbridge")
                                .withSerializable("patient", patient)
                                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                                .navigation(activity);
                    }
                });
    }
}
