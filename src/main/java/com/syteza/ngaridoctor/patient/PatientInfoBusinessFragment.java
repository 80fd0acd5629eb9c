/*
 * Fills a grid with five patient actions, each label listed in step with an icon in businessIds,
 * and hands item clicks to the hosting PatientInfoActivity's onItemClickListener. init reads the
 * layout id from its param. onCreateView inflates through the superclass, binds the grid and then
 * populates it.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.gridview.SysGridView;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.data.FunctionGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoBusinessFragment extends SysFragment {


    private SysGridView gridView;
    /**
     * Icons listed in the same order as the five labels added in populateGrid.
     */
    private int[] businessIds = new int[]{R.drawable.ngr_patient_select_follow_plan, R.drawable.ngr_patient_select_follow_form,
        R.drawable.ngr_patient_duanxin34, R.drawable.ngr_patient_dianhua34, R.drawable.ngr_patient_yuyue34};

    @Override
    protected void init(Object param) {
        layoutId = ((PatientInfoBusinessParam) param).getLayoutId();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_patient_fragment_patientinfo_more_business;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(mRootView);
        populateGrid();
        return mRootView;
    }


    private void populateGrid() {
        List<String> gridItems = new ArrayList<String>();
        gridItems.add("随访计划");
        gridItems.add("填写表单");
        gridItems.add("短信");
        gridItems.add("电话");
        gridItems.add("预约");
        // The labels and icons go to the adapter together, so their orders must stay aligned.
        gridView.setAdapter(new FunctionGridAdapter(mActivity, gridItems,
                businessIds));
        gridView.setDividerEnabled(false);
        // Casts the host to PatientInfoActivity, so any other host activity throws
        // ClassCastException here.
        gridView.setOnItemClickListener(((PatientInfoActivity) mActivity).onItemClickListener);
    }

    private void bindViews(View v) {
        gridView = (SysGridView)v.findViewById(R.id.gv_pibottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppSession.getInstance().isActivityAllowed(mActivity)) return;
    }

    /**
     * Param type that init casts to in order to read the layout id.
     */
    public static class PatientInfoBusinessParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
    }
}
