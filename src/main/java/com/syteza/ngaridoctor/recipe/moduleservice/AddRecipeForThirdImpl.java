/*
 * Registered router provider that sends the given patient to the server's getOrUpdatePatient call,
 * using the logged-in doctor's id and an isValidate value of 1. The request runs on the io
 * scheduler and results arrive on the main thread. A returned patient opens AddRecipeActivity with
 * an empty organ id. On failure, callBack gets one error text. On success, callBack is never
 * called.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;

import org.reactivestreams.Subscriber;

@Route(path = "/recipe/addrecipeforthird")
public class AddRecipeForThirdImpl implements AddRecipeForThird{


    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(final Activity mActivity, Patient p, final boolean needDrugList, final boolean showChoose, final Subscriber<String> callBack) {
        //更新患者信息，然后跳转开处方
        ApiClient.getInstance().create(RecipeRequestApi.class)
                .getOrUpdatePatient(p, AppSession.doctor.doctorId, 1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Patient>() {
                    @Override
                    public void onError(Throwable e) {
                        // The message is used when present, otherwise the exception's toString.
                        // Flowable.just sends that one string to callBack and then completes.
                        Flowable.just(e.getMessage() != null ? e.getMessage() : e.toString()).subscribe(callBack);
                    }

                    @Override
                    public void onNext(Patient patient) {
                        startRecipe(patient);
                    }

                    public void startRecipe(Patient p) {
                        // The patient from the server is passed on instead of the one supplied by
                        // the caller, and organId is always empty.
                        AddRecipeActivity.startForPatient(mActivity, p, needDrugList, showChoose, "");
                    }
                });

    }
}
