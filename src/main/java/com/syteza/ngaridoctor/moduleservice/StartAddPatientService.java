/*
 * ARouter provider contract with one method that takes a Context and a patient ID string.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 开始添加患者
 */
public interface StartAddPatientService extends IProvider {

    void addPatientInfo(Context payActivity, String PatientID);
}
