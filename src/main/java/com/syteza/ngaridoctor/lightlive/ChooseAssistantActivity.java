/*
 * Lists the assistants already set for a course and lets the doctor open a search screen to add
 * more. The course id arrives through the intent, is read in resloveIntent, and is sent with the
 * doctor id in each assistant request. reloadPatients resets the shared patients list and calls
 * loadAssistants, whose success callback fills patients and patientIds, adds the list header and
 * refreshes the adapter. Pull-to-refresh and an AssistantRefreshEvent posted on the EventBus both
 * go through reloadPatients. The patientIds gathered from the last answer are handed to the search
 * screen.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.AssistantPatientAdapter;
import com.syteza.ngaridoctor.lightlive.https.CourseMemberService_findCourseAssistantListByIdRequest;
import com.syteza.ngaridoctor.lightlive.https.response.PatientList;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseAssistantActivity extends SysFragmentActivity implements View.OnClickListener {

    /**
     * Empty marker event; posting one on the default EventBus makes a live instance reload its
     * assistants.
     */
    public static class AssistantRefreshEvent {
    }

    /**
     * Only ever compared with 0 in the success callback, to tell a first page from a later one.
     */
    private int patientOffset = 0;
    private boolean hasMore = true;
    private int pageSize = 5;
    public List<Patient> patients;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    private ListView listView;
    private AssistantPatientAdapter adapter;
    private LinearLayout searchLayout;
    /**
     * Mpi ids of the assistants from the last successful load, or null after an empty first page.
     */
    private ArrayList<String> patientIds;
    /**
     * Stays 0 if the intent carries no "courseId" extra.
     */
    private int courseId;

    /**
     * The course id goes in as the "courseId" extra that resloveIntent reads back.
     */
    public static void start(Context context, int courseId) {
        Intent intent = new Intent(context, ChooseAssistantActivity.class);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_chooseassistant);
        mHintView.getActionBar().setTitle("选择课程助理");
        initViews();
        // Registration lasts until onDestroy, so refresh events reach this screen only while it
        // exists.
        com.ypy.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Each call resets the configuration to defaults before returning the resources, so values
     * such as the user's font scale do not change this screen's text.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because of its EventBus method name, so it can touch the list views
     * directly.
     */
    public void onEventMainThread(ChooseAssistantActivity.AssistantRefreshEvent event) {
        reloadPatients();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        courseId = intent.getIntExtra("courseId", 0);
    }

    private void initViews() {
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        ptrFrame.setEnabled(false);

        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
        // Auto refresh is off; the first load is started explicitly by the reloadPatients call at
        // the end of initViews.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                reloadPatients();
            }

        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Steps by 10 (pageSize 5 × 2), though the request does not send it, and a
                // successful load turns load-more off.
                // After a failure sets hasMore false, the offset stops moving, and nothing shown
                // sets it back to true.
                if (hasMore) {
                    patientOffset += pageSize * 2;
                }
                loadAssistants();
            }
        });

        listView = refreshHandler.getListView();
        searchLayout = (LinearLayout) findViewById(R.id.llsearch);
        setClickableItems(searchLayout);

        reloadPatients();
    }

    /**
     * Clears in place so the adapter keeps the same list object that refreshAdapter handed it.
     * Load-more is re-enabled because a successful load turned it off.
     */
    private void reloadPatients() {
        if (patients != null)
            patients.clear();
        else
            patients = new ArrayList<Patient>();

        refreshHandler.setLoadMoreEnabled(true);
        patientOffset = 0;
        loadAssistants();
    }

    private void loadAssistants() {
        LoadingDialog.show(this);
        CourseMemberService_findCourseAssistantListByIdRequest request = new CourseMemberService_findCourseAssistantListByIdRequest();
        // Integer.parseInt throws NumberFormatException if the session's doctor id is not a plain
        // integer.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.courseId = courseId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                LoadingDialog.dismiss();
                PatientList list = (PatientList) data;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // An empty first page shows the hint and returns, clearing patientIds and leaving
                // the list header as it was.
                if (patientOffset == 0 && list.size() == 0) {
                    patientIds = null;
                    refreshAdapter();
                    refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_lightlive_assiant_patient, "      您未设置课程助理，课程助理可以免费\n               进入直播间协助您进行直播", null);
                    return;
                }
                // The header is only added when there is at least one assistant to show under it.
                addSelectedHeader();
                refreshHandler.getHintViewFrame().hideHint();
                patientIds = new ArrayList<>();
                for (Patient ids : list) {
                    patientIds.add(ids.getMpiId());
                }
                // The request carries no offset, so each answer is the whole assistant set (the
                // search screen sends patientIds back as that set): there is no further page.
                refreshHandler.setLoadMoreEnabled(false);
                if (patients != null) {
                    patients.addAll(list);
                } else {
                    // Reached only if patients is still null; reloadPatients always creates the
                    // list first, so normally the answer is appended.
                    patients = list;
                }
                refreshAdapter();
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                // On failure the list keeps what it showed before; only the dialog and the refresh
                // header are reset.
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hasMore = false;

            }
        });
    }

    /**
     * The header count check keeps repeated loads from stacking a second "selected" header.
     */
    private void addSelectedHeader() {
        if (listView.getHeaderViewsCount() == 0) {
            TextView view = new TextView(getActivity());
            view.setText("已选课程助理");
            view.setPadding(DisplayUtils.dpToPx(15.0F), 0, DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(10.0F));
            view.setTextSize(15);
            listView.addHeaderView(view);
        }
    }

    /**
     * The first call binds a new adapter to patients; later calls only notify it, which works
     * because patients stays the same object.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AssistantPatientAdapter(this, patients);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llsearch) {
            // With no known assistants the search opens without a list; otherwise it receives the
            // current mpi ids.
            if (patientIds == null || patientIds.size() == 0)
                SearchPatientActivity.launch(this, courseId);
            else
                SearchPatientActivity.launchWithPatients(this, courseId, patientIds);
        }
    }
}
