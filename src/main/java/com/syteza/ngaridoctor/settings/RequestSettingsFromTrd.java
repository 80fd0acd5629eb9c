/*
 * Lets other modules turn the doctor's online consult status on or off through an ARouter route.
 * It reads the doctor's current ConsultSet, sets its online status from the checked flag, and
 * saves the whole object back. The save starts only inside the read's onNext, so every other field
 * is sent back as it was read. A failure in either call reaches the caller's Subscriber as one
 * message string. Success is only logged, so the Subscriber is not called in that case.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.settings.http.ConsultSetApi;
import com.syteza.ngaridoctor.settings.moduleServiceimpl.RequestSettingsService;
import com.lidroid.xutils.util.LogUtils;
import com.ytjojo.http.ApiClient;

import eh.entity.bus.ConsultSet;

import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

@Route(path = "/settings/requestsettingsservice")
public class RequestSettingsFromTrd implements RequestSettingsService {
    @Override
    public void init(Context context) {

    }

    @Override
    public void changeGpConsultSetting(final boolean checked, final Subscriber<String> callback) {
        ApiClient.getInstance().create(ConsultSetApi.class).getConsultSetById(AppSession.doctor.getDoctorId().intValue())
                .compose(RxSchedulers.applySchedulers()).subscribe(new RxObserver() {
            @Override
            public void onNext(Object model) {
                updateConsultSet((ConsultSet) model);
            }

            @Override
            public void onError(Throwable e) {
                // Flowable.just delivers a single value and then completes, so the caller sees
                // onNext with the text and then onComplete. A null message falls back to the
                // exception's toString.
                Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(callback);
            }

            public void updateConsultSet(final ConsultSet consultSet) {
                // true is stored as 1 and false as 0.
                consultSet.setOnLineStatus(checked ? 1 : 0);
                ApiClient.getInstance().create(ConsultSetApi.class).addOrUpdateConsultSet(consultSet)
                        .compose(RxSchedulers.applySchedulers()).subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object model) {
                        onSaveSuccess((String) model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(callback);
                    }

                    public void onSaveSuccess(String result) {
                        // Nothing is emitted to callback here, so the caller cannot tell success
                        // from a pending call.
                        LogUtils.d("Set gpconsultation success");
                    }
                });
            }
        });
    }
}
