/*
 * A provider contract whose implementations receive the calling activity, a patient, and a
 * Reactive Streams Subscriber of String for the outcome.
 */
package com.syteza.ngaridoctor.examine.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

public interface RequestExamineFromTrdService extends IProvider {
    void startActivity(Activity activity, Patient patient, Subscriber<String> iCallback);
}
