package com.syteza.ngaridoctor.consultation.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * 申请会诊的入口
 */

public interface RequestMeetClinicFromTrdService extends IProvider {


        /**
         * 第三方入口跳转
         * @param context
         * @param patient
         * @param clinicListener
         */
        void startActivity(Activity context, Patient patient, Subscriber<String> clinicListener);

}
