/*
 * ARouter provider contract with one startActivity method taking an Activity, a Patient named
 * mContext and a Reactive Streams Subscriber<String> named dataIndex.
 */
package com.syteza.ngaridoctor.moduleservice;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.mpi.Patient;

import org.reactivestreams.Subscriber;

/**
 * 转诊申请后台接口
 */
public interface RequestTransferService extends IProvider {

    void startActivity(Activity mActivity, Patient mContext,Subscriber<String> dataIndex);

}
