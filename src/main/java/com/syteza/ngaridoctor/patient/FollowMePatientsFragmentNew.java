/*
 * Shows the doctor's followed patients as a list with pull-to-refresh and paging, filling the
 * hooks of SysListFragment. For each page the base class takes a request from createRequest, turns
 * the reply into items with parseResponse, and shows them through the adapter built in
 * createAdapter. The screen's empty view and an optional header row both open
 * NewPatientAddActivity.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.FindConcernPatientsForDoctor;
import com.syteza.ngaridoctor.patient.data.AddPaitentOutAdapter;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: (关注的患者)
 */
public class FollowMePatientsFragmentNew extends SysListFragment<FindConcernPatientItem> {

    /**
     * Add-patient row inside emptyView, found by id after inflation.
     */
    private LinearLayout addPatientView;
    /**
     * Inflated in onActivityCreated and passed to the hint view in setupHintView as its custom
     * empty view.
     */
    private View emptyView;

    @Override
    protected BaseRequest createRequest(int start) {
        // The start offset comes from the base class's paging, and the doctor id is read from the
        // shared AppSession value.
        FindConcernPatientsForDoctor request = new FindConcernPatientsForDoctor();
        request.start = start;
        request.doctorId = AppSession.doctorId;
        return request;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshHandler.getView().setBackgroundColor(getResources().getColor(R.color.ngr_windowBackground));
        // With a null parent, the layout attributes on the empty view's root are not applied.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_layout_emptyview, null);
        addPatientView = (LinearLayout) emptyView.findViewById(R.id.ll_addpatient);
        addPatientView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), NewPatientAddActivity.class));
            }
        });

        // The empty view and its click listener are set up before the first page load starts.
        loadPage();

    }

    @Override
    public boolean showDivider() {
        return false;
    }

    @Override
    public List<FindConcernPatientItem> parseResponse(Object response) {
        // A null reply becomes an empty list, so the base class always gets a list back.
        ArrayList<FindConcernPatientItem> array = (ArrayList<FindConcernPatientItem>) response;
        return array == null ? new ArrayList<FindConcernPatientItem>() : array;
    }

    @Override
    public BaseRecyclerViewAdapter<FindConcernPatientItem> createAdapter(List<FindConcernPatientItem> items) {
        ArrayList<Integer> layoutids = new ArrayList<>();
        layoutids.add(R.layout.ngr_patient_item_follow_patientdetail_new);
        layoutids.add(R.layout.ngr_patient_recycleview);
        AddPaitentOutAdapter adapter = new AddPaitentOutAdapter(getActivity(), items, layoutids);
        // getClass returns the runtime class, so an instance of a subclass fails the check below.
        Class curClass = getClass();
        LogUtils.i("curClass+++++" + curClass);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_item_follow_header_view, null, false);
        // the header is only added for this exact class, not for subclasses
        if (curClass == FollowMePatientsFragmentNew.class) {
            adapter.addHeader(headerView);
            adapter.getHeaderView(1);

        }
        // The listener is attached even when the header is not added to the adapter.
        headerView.findViewById(R.id.ll_addpatient).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), NewPatientAddActivity.class));
            }
        });


        return adapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintView) {
        // Uses the view inflated in onActivityCreated.
        hintView.setCustomEmptyView(emptyView);
    }
}
