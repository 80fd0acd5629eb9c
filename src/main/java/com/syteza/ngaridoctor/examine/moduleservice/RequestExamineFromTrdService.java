package com.syteza.ngaridoctor.examine.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.c;

import eh.entity.mpi.Patient;

import org.a.b;

/**
 * Cross-module entry point that opens the examine request for a patient.
 */
public interface RequestExamineFromTrdService extends c {
    void startActivity(Activity activity, Patient patient, b<String> iCallback);
}
