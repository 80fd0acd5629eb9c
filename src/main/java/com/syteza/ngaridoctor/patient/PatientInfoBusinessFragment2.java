/*
 * Fills a grid with four patient actions, each label listed in step with an icon in businessIds,
 * and hands item clicks to the hosting PatientInfoActivity's onItemClickListener. init reads the
 * layout id from its param. onCreateView binds and populates the grid, then registers the root
 * view as clickable.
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

public class PatientInfoBusinessFragment2 extends SysFragment {


    private SysGridView gridView;
    /**
     * Icons listed in the same order as the four labels added in populateGrid.
     */
    private int[] businessIds = new int[]{
        R.drawable.ngr_patient_zhuanzhen34,
        R.drawable.ngr_patient_huizhen34,
        R.drawable.ngr_patient_jiancha34,
        R.drawable.ngr_patient_chufang34
    };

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
        // Registers the root view with setClickableItems, unlike the five-item variant.
        setClickableItems(new View[]{mRootView});
        return mRootView;
    }


    private void populateGrid() {
        List<String> gridItems = new ArrayList<String>();
        gridItems.add("转诊");
        gridItems.add("会诊");
        gridItems.add("检查");
        gridItems.add("处方");
        gridView.setAdapter(new FunctionGridAdapter(mActivity, gridItems,
                businessIds));
        gridView.setDividerEnabled(false);
        // Casts the host to PatientInfoActivity, so any other host activity throws
        // ClassCastException here.
        gridView.setOnItemClickListener(((PatientInfoActivity) mActivity).onItemClickListener);
    }

    private void bindViews(View v) {
        gridView = (SysGridView) v.findViewById(R.id.gv_pibottom);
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
