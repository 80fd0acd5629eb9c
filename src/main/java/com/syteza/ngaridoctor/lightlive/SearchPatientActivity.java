/*
 * Walks through one pick: resloveIntent reads the course id and the ids of the current assistants,
 * onCreate builds the list and search box and calls loadPatients, which fills allPatients once.
 * filter copies the matches into shownPatients, the list the adapter holds, so both lists are
 * changed in place and never replaced. A tap goes through choose, which blocks existing assistants
 * and asks for confirmation, to setAssistant, which posts the set.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.Live_courseMemberServiceRequest;
import com.syteza.ngaridoctor.http.request.Live_setPatientToCourseAssistantRequest;
import com.syteza.ngaridoctor.http.response.Live_courseMemberServiceResponse;
import com.syteza.ngaridoctor.lightlive.adapter.PatientListAdapter;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a patient of the doctor as assistant of a course. The doctor's patients are listed
 * (live.courseMemberService.findCourseAssistantList) and can be narrowed by name or mobile; a
 * confirmed pick sends the whole assistant set, the ones already set plus the new one
 * (setPatientToCourseAssistant), then ChooseAssistantActivity reloads on AssistantRefreshEvent.
 */
public class SearchPatientActivity extends SysFragmentActivity {
    /**
     * Only the first page is requested, so at most 100 patients are listed and the filter searches
     * those alone.
     */
    private static final int PAGE_SIZE = 100;

    private int courseId;
    /**
     * mpiIds of the patients already set as assistants; used to reject duplicates and as the base
     * of the set sent.
     */
    private ArrayList<String> assistantIds;
    /**
     * Every patient from the last successful load; the filter reads this and never changes it.
     */
    private final List<Patient> allPatients = new ArrayList<>();
    /**
     * The subset now on screen; the adapter holds this same object, so it is cleared and refilled,
     * never reassigned.
     */
    private final List<Patient> shownPatients = new ArrayList<>();
    private PatientListAdapter adapter;
    private EditText searchEdit;

    public static void launch(Activity activity, int courseId) {
        // No current assistants are passed, so the set sent on a pick holds only the new patient.
        launchWithPatients(activity, courseId, new ArrayList<String>());
    }

    public static void launchWithPatients(Activity activity, int courseId, ArrayList<String> patientIds) {
        Intent intent = new Intent(activity, SearchPatientActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putStringArrayListExtra("patientIds", patientIds);
        activity.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        courseId = intent.getIntExtra("courseId", 0);
        // Null when the extra is missing; it is replaced by an empty list so contains and the copy
        // in setAssistant work.
        assistantIds = intent.getStringArrayListExtra("patientIds");
        if (assistantIds == null) {
            assistantIds = new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_search_patient);
        mHintView.getActionBar().setTitle("添加课程助理");
        searchEdit = (EditText) findViewById(R.id.editText);
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new PatientListAdapter(this, shownPatients);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shownPatients, the filtered list the adapter shows, not
                // allPatients.
                choose(shownPatients.get(position));
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on each edit, so the list narrows as the user types without a new request.
                filter();
            }
        });
        loadPatients();
    }

    private void loadPatients() {
        LoadingDialog.show(this);
        Live_courseMemberServiceRequest request = new Live_courseMemberServiceRequest();
        // AppSession.doctorId must hold a decimal integer text, or parseInt throws
        // NumberFormatException before any request is sent.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.courseId = courseId;
        // Index 0 with limit PAGE_SIZE asks only for the first page.
        request.index = 0;
        request.limit = PAGE_SIZE;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                LoadingDialog.dismiss();
                // Cleared before adding, so a reload replaces the list instead of appending to it.
                allPatients.clear();
                Live_courseMemberServiceResponse response = (Live_courseMemberServiceResponse) data;
                if (response != null && response.courseAssistantList != null) {
                    for (Live_courseMemberServiceResponse.Param param : response.courseAssistantList) {
                        // Entries without a patient are skipped, so they never reach the list or
                        // the search.
                        if (param.patient != null) {
                            allPatients.add(param.patient);
                        }
                    }
                }
                // Applies whatever text is already in the box, including text typed while the load
                // was running.
                filter();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the lists keep their previous contents, which are empty on the first
                // load.
                LoadingDialog.dismiss();
                ToastHelper.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows the patients whose name or mobile contains the typed text; all of them when it is empty.
     */
    private void filter() {
        String key = searchEdit.getText().toString().trim();
        shownPatients.clear();
        for (Patient patient : allPatients) {
            // An empty key keeps every patient; otherwise a case-sensitive substring match on name
            // or mobile is needed: key "138" keeps mobile "13812345678" and drops a patient whose
            // fields lack it or are null.
            if (key.length() == 0
                    || (patient.getPatientName() != null && patient.getPatientName().contains(key))
                    || (patient.getMobile() != null && patient.getMobile().contains(key))) {
                shownPatients.add(patient);
            }
        }
        // The adapter reads shownPatients directly, so this refresh is what makes the new subset
        // appear.
        adapter.notifyDataSetChanged();
    }

    private void choose(final Patient patient) {
        // Compares mpiId strings with equals, so a patient already in the set is stopped before
        // any dialog or request.
        if (assistantIds.contains(patient.getMpiId())) {
            ToastHelper.show("该患者已是课程助理", Toast.LENGTH_SHORT);
            return;
        }
        ConfirmDialog.show(this, "确定设置" + patient.getPatientName() + "为课程助理？", new DialogClickListener() {
            @Override
            public void onConfirm() {
                // The request is sent only after confirmation; cancelling leaves everything
                // unchanged.
                setAssistant(patient);
            }
        });
    }

    private void setAssistant(Patient patient) {
        LoadingDialog.show(this);
        Live_setPatientToCourseAssistantRequest request = new Live_setPatientToCourseAssistantRequest();
        // Copies assistantIds so this field is not changed; a failed request leaves the base set
        // as it was. Example: current [A, B] and a pick of C sends [A, B, C].
        request.patients = new ArrayList<>(assistantIds);
        request.patients.add(patient.getMpiId());
        request.courseId = courseId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                LoadingDialog.dismiss();
                // The refresh event is posted before finish so ChooseAssistantActivity reloads the
                // new assistant set as this page closes.
                EventBus.getDefault().post(new ChooseAssistantActivity.AssistantRefreshEvent());
                finish();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure the page stays open and the same patient can be picked again.
                LoadingDialog.dismiss();
                ToastHelper.show(msg, Toast.LENGTH_SHORT);
            }
        });
    }
}
