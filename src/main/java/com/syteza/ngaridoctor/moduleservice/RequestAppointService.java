/*
 * ARouter provider contract with one method that opens a screen for a Patient and receives a
 * Reactive Streams Subscriber<String> as its callback.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

public interface RequestAppointService extends IProvider {

    void startActivity(Activity mActivity, Patient mPatient, Subscriber<String> callback);
}
