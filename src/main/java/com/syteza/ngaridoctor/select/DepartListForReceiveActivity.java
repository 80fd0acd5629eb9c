/*
 * Department picker for the receiving side. It loads the valid departments of the inherited organ
 * under the chosen parent profession, and selecting one opens the doctor list for that department.
 * A response is dropped when its profession is no longer the selected one, so switching quickly
 * cannot show another profession's departments.
 */
package com.syteza.ngaridoctor.select;

import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.d.JsonHttpUtil;
import com.syteza.ngaridoctor.http.request.FindValidDepartmentOrganRequest;
import com.syteza.ngaridoctor.http.response.DepartmentListResponse;

import eh.entity.base.Department;

import java.io.Serializable;
import java.util.ArrayList;

@Route(path = "/select/departforreceive")
public class DepartListForReceiveActivity extends SelectDepartmentActivity {

    @Override
    public void loadDepartments(final int parentId) {
        FindValidDepartmentOrganRequest request = new FindValidDepartmentOrganRequest();
        request.organId = organId;
        request.id = parentId;
        // bussType 0 is sent on every request from this screen.
        request.bussType = 0;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                // Compares against the profession selected now, not the one selected when the
                // request was sent, so a late reply for an earlier tap is ignored.
                if (parentId != professions.get(selectedPosition).id) {
                    return;
                }
                showDepartments((DepartmentListResponse) response);
            }
        }, new JsonHttpUtil.FailCallback() {
            // Failures of the profession still selected clear the department list and show the
            // returned message.
            @Override
            public void onFail(int code, String message) {
                if (parentId != professions.get(selectedPosition).id) {
                    return;
                }
                showDepartments(new ArrayList<Department>());
                Toast.makeText(DepartListForReceiveActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void selectDepartment(Department department) {
        //跳转科室医生列表界面
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/doctorlistfordepart").withSerializable("KEY_DATA_SERIALIZABLE", department).
                withInt("KEY_DATA_INTEGER", getIntent().getIntExtra("KEY_DATA_INTEGER", 4)).withBoolean("isReceive", true).navigation(getActivity());
    }
}
