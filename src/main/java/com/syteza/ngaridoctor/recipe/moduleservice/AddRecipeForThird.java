/*
 * Router-visible provider contract for opening the recipe screen for a patient, with a callback
 * that receives a text result.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * 开处方入口
 */
public interface AddRecipeForThird extends IProvider {

    void startActivity(Activity mActivity, Patient p, boolean needDrugList, boolean showChoose
            , Subscriber<String> callBack);


}
