/*
 * Fragment for the new-follow-up tab: it lists the follow-up modules returned for the current
 * doctor and offers buttons to create a plan or open RandomModelActivity. initViews finds the
 * views, wires the RecyclerView to an adapter over modelList, and starts loadFormList. The load
 * callback refills that same list and updates the empty placeholder, the module entry row and the
 * total count. Loading happens once per view creation; resuming only records a page-view
 * statistic.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindFormListAndModuleListRequest;
import com.syteza.ngaridoctor.http.response.FindFormListAndModuleListResponse;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patientnew.adapter.MyPatientModleNewAdapter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description : 我的患者新建随访
 */
public class MyPatientCreateFollowupFragment extends SysFragment {
    private RecyclerView recyclerView;
    private TextView createButton,  totalNumView;
    private RelativeLayout followupModelLayout;
    private LinearLayout emptyLayout;
    /**
     * Shared with modelAdapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList modelList;
    private MyPatientModleNewAdapter modelAdapter;
    private HintViewFramelayout hintView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(
            R.layout.ngr_patient_activity_create_followup_new,
            container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void init(Object data) {

    }


    @Override
    public void onResume() {
        super.onResume();
        // The host activity hides and shows tabs instead of replacing them, so this fires with the
        // activity's own resume, not on each tab switch.
        EventStatistics.onEvent(getActivity(), "NRD_Patient_AddPlanPV");
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadFormList() {
        hintView.showLoading();
        FindFormListAndModuleListRequest request = new FindFormListAndModuleListRequest();
        // The request carries the logged-in doctor's id from AppSession, with fixed values 5 for
        // modleNum and 2 for formNum.
        request.doctId = Integer.valueOf(AppSession.doctorId);
        request.modleNum = 5;
        request.formNum = 2;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable jsonObject) {
                hintView.hideLoading();
                FindFormListAndModuleListResponse response = (FindFormListAndModuleListResponse) jsonObject;
                // Clearing before addAll replaces the old rows instead of appending to them on a
                // repeated load.
                modelList.clear();
                modelList.addAll(response.myModuleList);
                // The empty placeholder shows only when no module came back, while the module
                // entry row needs at least two: one module leaves it GONE and two make it VISIBLE.
                if (modelList.size() > 0) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (modelList.size() > 1) {
                    followupModelLayout.setVisibility(View.VISIBLE);
                } else {
                    followupModelLayout.setVisibility(View.GONE);
                }

                modelAdapter.notifyDataSetChanged();
                // A total of 0 leaves the count text as it was, so an earlier value or the layout
                // default stays.
                if (response.moduleTotalNum > 0) {
                    totalNumView.setText("(" + response.moduleTotalNum + ")");
                }


            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int resultCode, String msg) {
                // Failure only hides the spinner; the list, placeholder and count keep their
                // previous state, and msg is not shown.
                hintView.hideLoading();

            }
        });
    }

    private void initViews(View view) {
        // Created before the adapter, which is built over this same instance.
        modelList = new ArrayList();
        recyclerView = (RecyclerView) view
            .findViewById(R.id.lv_myfollowup_modle);
        createButton = (TextView) view
            .findViewById(R.id.tv_create);

        followupModelLayout = (RelativeLayout) view
            .findViewById(R.id.rl_my_followupmodle);
        emptyLayout = (LinearLayout) view
            .findViewById(R.id.ll_modle_empty);
        totalNumView = (TextView) view.findViewById(R.id.tv_moduleTotalNum);
        hintView = (HintViewFramelayout) view.findViewById(R.id.idhintview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        modelAdapter = new MyPatientModleNewAdapter(getActivity(), modelList,
            R.layout.ngr_patient_item_mypatient_followup_modle_new);
        recyclerView.setAdapter(modelAdapter);
        // Runs after all views and the adapter are set up, because the callback writes to
        // hintView, emptyLayout, followupModelLayout, totalNumView and modelAdapter.
        loadFormList();
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.onEvent(getActivity(), "NRD_FollowUp_ClickNewPlan1");
                // Starts a new plan with a SelectPatientsEvent whose arguments are all null, 0 or
                // false.
                AddFollowUpActivity.start(getActivity(), new SelectPatientsEvent(null, null, 0, null, false, 0));
            }
        });

        followupModelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RandomModelActivity with the same kind of empty SelectPatientsEvent as the
                // create button.
                RandomModelActivity.startWithEvent(getActivity(),
                    new SelectPatientsEvent(null, null, 0, null, false, 0));
            }
        });
    }
}
