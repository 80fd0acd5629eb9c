/*
 * ARouter provider contract with two startPatientInfo overloads: one takes a Context and a patient
 * ID, the other an Activity, a patient ID and an isSwitch flag.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 开始跳转患者信息界面
 */
public interface StartPatientInfoService extends IProvider {

    void startPatientInfo(Context context, String PatientID);
    void startPatientInfo(final Activity activity, final String patientId, final boolean isSwitch);
}
