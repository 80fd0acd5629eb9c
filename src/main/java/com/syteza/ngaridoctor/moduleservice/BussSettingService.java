/*
 * ARouter provider contract for opening business-setting screens; every method takes a Context and
 * a requestCode, and the first startActivity overload also takes a Doctor value in a parameter
 * named doctorId.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.base.Doctor;

public interface BussSettingService extends IProvider {

    //图文问诊设置
    void startActivity(Context context, Doctor doctorId, int requestCode);
    void jumpToText(Context context, int requestCode);
    //电话问诊设置
    void startActivity(Context context, int requestCode);
    void jumpToPhone(Context context, int requestCode);
    //专业技术
    void jumpToProfession(Context context, int requestCode);
    //是否开启处方
    void jumpToRecipe(Context context, int requestCode);

}
