/*
 * ARouter provider contract whose single method receives a Department and reports through its
 * boolean result whether the selection was consumed.
 */
package com.syteza.ngaridoctor.moduleservice;

import com.alibaba.android.arouter.facade.template.IProvider;

import eh.entity.base.Department;

/**
 * 科室点击后台接口
 */
public interface SelectDepartmentConsumerService extends IProvider {

    boolean selectConsumed(Department department);
}
