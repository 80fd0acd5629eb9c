/*
 * Saves or updates a patient for the logged-in doctor as a routed service and, on success, opens
 * the appointment bridge screen for the returned patient. The request runs on the io scheduler,
 * with results delivered on the main thread through RxSchedulers.ioToMain. Failures reach the
 * caller's Subscriber as one message string; success does not notify it.
 */
package com.syteza.ngaridoctor;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.moduleservice.RequestAppointService;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.http.PatientService;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

@Route(path = "/appoint/requestappointservice")
public class RequestAppointFromTrd implements RequestAppointService
{
    @Override
    public void init(Context context)
    {

    }


    @Override
    public void startActivity(final Activity activity, Patient patient, final Subscriber<String> callback)
    {
        // Requires AppSession.doctor to be set, because its id is read before the request is made.
        ApiClient.getInstance().create(PatientService.class).saveOrUpdatePatientInfo(patient, AppSession.doctor.getDoctorId(), 1)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new RxObserver()
                {
                    @Override
                    public void onNext(Object result)
                    {
                        // Casts the result to Patient, so the bridge receives the server's
                        // returned patient rather than the argument.
                        startAppointBridge((Patient) result);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        io.reactivex.Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(callback);
                    }

                    public void startAppointBridge(Patient patient)
                    {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                                .build("/appoint/createappointbridge")
                                .withSerializable("patient", patient)
                                .withInt("KEY_DATA_INTEGER", Integer.valueOf(4))
                                .navigation(activity);
                    }
                });
    }
}
