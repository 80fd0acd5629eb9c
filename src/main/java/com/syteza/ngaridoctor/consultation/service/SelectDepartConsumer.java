/*
 * Registered under a router path, this consumer rejects a department whose deptId is already in
 * the static list mDepartMents by showing a toast and returning true, and returns false otherwise.
 * The list is never written here, and a null or empty list matches nothing.
 */
package com.syteza.ngaridoctor.consultation.service;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.moduleservice.SelectDepartmentConsumerService;

import eh.entity.base.Department;

import java.util.ArrayList;

@Route(path = "/consult/SelectDepartConsumer")
public class SelectDepartConsumer implements SelectDepartmentConsumerService {
    public static ArrayList<Department> mDepartMents;

    @Override
    public boolean selectConsumed(Department depart) {
        if (CollectionUtils.isNotEmpty(mDepartMents)) {
            for (Department department : mDepartMents) {
                // Matching uses equals on the ids, so a list holding deptId 5 returns true for a
                // pick with deptId 5 at the first hit.
                if (department.getDeptId().equals(depart.getDeptId())) {
                    ToastHelper.showShort("请不要重复选择科室");
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void init(Context context) {
    }
}
