/*
 * ARouter IProvider contract with one method, startActivity, which takes the calling Activity, the
 * Patient concerned and a Subscriber of String values.
 */
package com.syteza.ngaridoctor.inquire.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

public interface StartInquireFromDoctorService extends IProvider {

    /**
     * 启动询问系统
     *
     * @param targetObj 发起的窗口
     * @param patient   当前信息的主人
     */
    void startActivity(Activity targetObj, Patient patient, Subscriber<String> sendmsg);
}
