/*
 * ARouter provider contract that opens a screen from an Activity for a doctor given by int id,
 * with an isShare flag.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 开始跳转其他医生的信息或者分享
 */
public interface StartDoctorInfoService extends IProvider {
    void startActivity(Activity activity, int doctorId, boolean isShare);

}
