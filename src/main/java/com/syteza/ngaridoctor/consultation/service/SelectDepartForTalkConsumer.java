/*
 * Registered under a router path, this consumer posts each picked department unchanged on the
 * default EventBus and reports it as consumed by always returning true; init does nothing.
 */
package com.syteza.ngaridoctor.consultation.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.moduleservice.SelectDepartmentConsumerService;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;

@Route(path = "/consult/SelectDepartForTalkConsumer")
public class SelectDepartForTalkConsumer implements SelectDepartmentConsumerService {
    @Override
    public boolean selectConsumed(Department depart) {
        EventBus.getDefault().post(depart);
        return true;
    }

    @Override
    public void init(Context context) {
    }
}
