/*
 * Shows the in-hospital half of the department patient list, using data that its host
 * DepartmentPatientListActivity has already fetched; it does no network work itself.
 * Pull-to-refresh and load more are switched off, so the list changes only through reload. reload
 * runs once the host exists and again on each DepartmentOutPatientFragment.RefreshEvent received
 * while the fragment is attached. It takes the host's inPatients, binds a new adapter and toggles
 * the empty placeholder.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.emr.ElectronicMedicalRecordActivity;
import com.syteza.ngaridoctor.patient.data.DepartmentPatientAdapter;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.DepartmentPatient;

import java.util.ArrayList;
import java.util.List;

public class DepartmentInPatientFragment extends SysFragment {

    /**
     * Set in onActivityCreated; reload reads inPatients through it, so reload cannot run before
     * that point.
     */
    private DepartmentPatientListActivity parentActivity;
    private ListView listView;
    private DepartmentPatientAdapter adapter = null;
    /**
     * After each reload this refers to the host's list object itself, not a copy.
     */
    List<DepartmentPatient> patients = new ArrayList<>();
    RefreshHandler refreshHandler;
    @Override
    public View getLayout() {
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.ListView);
        setRootContentView(refreshHandler.getPtrFrame(), refreshHandler.getHintViewFrame());
        refreshHandler.setAutoRefresh(false);
        // Both gestures are off and their listeners are empty, since fresh data arrives only from
        // the host.
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
            }
        });
        listView = refreshHandler.getListView();
        return refreshHandler.getPtrFrame();
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered on attach and unregistered in onDetach, so refresh events reach this fragment
        // only while it is attached.
        EventBus.getDefault().register(this);
    }

    public void reload() {
        refreshHandler.getHintViewFrame().reset();
        refreshHandler.resetHeader();
        refreshHandler.refresh();
        // the server may leave the list out
        patients = parentActivity.inPatients == null ? new ArrayList<DepartmentPatient>() : parentActivity.inPatients;
        bindList();
    }

    private void bindList() {
        // An empty or missing list shows the no-patient placeholder image and text instead of
        // rows.
        if (patients.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_patient_nowomen, "暂无患者数据", null);
        } else {
            refreshHandler.getHintViewFrame().hide();
        }
        // A new adapter is built on every reload; this list passes 1 as the third argument, where
        // the discharged-patient fragment passes 2.
        adapter = new DepartmentPatientAdapter(getActivity(), patients, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DepartmentPatient patient = patients.get(position);
                // Taps on rows whose relationFlag is false are ignored; only related patients open
                // the electronic medical record.
                if (!patient.relationFlag) return;
                ElectronicMedicalRecordActivity.launch(mActivity, patient);
            }
        });
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentActivity = (DepartmentPatientListActivity) getActivity();
        reload();
    }

    @Override
    public void onClick(View v) {
    }

    public void onEventMainThread(DepartmentOutPatientFragment.RefreshEvent event) {
        reload();
    }
}
