/*
 * Lists every member of a follow-up group in a pinned-section list, split into patients, family,
 * doctors and nurses, with each non-empty group preceded by a title row. The list is fetched by
 * session id whenever the activity resumes and on pull-to-refresh, and each response rebuilds the
 * members list that the adapter displays. Tapping a patient or family row opens patient info by
 * mpi id, tapping a doctor or nurse row opens the doctor home page route, and title rows ignore
 * taps. The action bar title shows a member count that leaves out the title rows.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.data.ChatMemberAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.model.ChatMemberBean;
import com.syteza.ngaridoctor.patient.http.response.ChatMemberResponse;
import com.syteza.ngaridoctor.patient.http.response.RankingInfo;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 随访组成员页面
 */

public class FollowUpGroupMemberActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener, RefreshHandler.RefreshListener {
    /**
     * Rebuilt in place by showMembers and indexed directly by the item click position. Title rows
     * are beans whose sessionId holds the group label.
     */
    private ArrayList<ChatMemberBean> members = new ArrayList<>();
    private ChatMemberAdapter adapter;
    private PinnedSectionListView memberList;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    /**
     * Replaced in resloveIntent by the launch extra, which is null if that extra is absent.
     */
    private String sessionId = "";

    public static void start(Context context, String sessionId) {
        Intent intent = new Intent(context, FollowUpGroupMemberActivity.class);
        intent.putExtra("sessionId", sessionId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the session check fails, setup stops before the layout and the refresh handler are
        // created.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_followup_group_member);
        initViews();
        initData();
    }

    private void initViews() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.PinnedSectionListView);
        // Auto-refresh and load-more are off, so loading is driven by onResume and
        // pull-to-refresh, and onLoadMore stays empty.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(this);
        refreshHandler.setLoadMoreListener(this);
        memberList = refreshHandler.getPinnedSectionListView();

        // Passed to the adapter in this order: section title, patient row, doctor row.
        int[] layouts = {R.layout.ngr_patient_item_pinner_title,
                R.layout.ngr_patient_item_chat_member_patient,
                R.layout.ngr_patient_item_chat_member_doctor};
        adapter = new ChatMemberAdapter(this, members, layouts);
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into members, so list rows and members entries
                // must stay aligned.
                ChatMemberBean member = members.get(position);
                // A non-empty sessionId marks a section title row, which has no member to open.
                if (StringUtils.isNotEmpty(member.sessionId)) {
                    return;
                }
                // Patients and family both open patient info by mpi id. Doctors and nurses both
                // open the doctor home page with a RankingInfo that carries the doctor.
                if (member.patient != null) {
                    Patient p = member.patient;
                    PatientAvatarLoader.startPatientInfo(getActivity(), p.getMpiId(), false);
                } else if (member.secondPatient != null) {
                    Patient p = member.secondPatient;
                    PatientAvatarLoader.startPatientInfo(getActivity(), p.getMpiId(), false);
                } else if (member.doctor != null) {
                    Doctor doc = member.doctor;
                    RankingInfo info = new RankingInfo();
                    info.doctor = doc;
                    ARouter.getInstance().build("/patient/doctorhomepage").withObject("mRankingInfo", info).navigation(getActivity());
                } else if (member.secondDoctor != null) {
                    Doctor doc = member.secondDoctor;
                    RankingInfo info = new RankingInfo();
                    info.doctor = doc;
                    ARouter.getInstance().build("/patient/doctorhomepage").withObject("mRankingInfo", info).navigation(getActivity());
                }
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        sessionId = intent.getStringExtra("sessionId");
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        loadMembers();
    }

    private void loadMembers() {
        LoadingDialog.show(this);
        // Same member request as the settings screen; the stream is bound to the activity's
        // DESTROY event.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).getFollowGroupMembers(sessionId, AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((ChatMemberResponse) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        // Also called on the failure path, so the refresh handler gets the same
                        // call whether or not the load succeeded.
                        refreshHandler.refresh();
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(ChatMemberResponse response) {
                        showMembers(response);
                        LoadingDialog.dismiss();
                        refreshHandler.refresh();
                    }
                });
    }

    private void showMembers(ChatMemberResponse response) {
        members.clear();
        ArrayList<Doctor> docs = response.doctor;
        ArrayList<Doctor> nurses = response.nurse;
        ArrayList<Patient> families = response.member;
        ArrayList<Patient> patients = response.patient;
        // Counts only real members; title rows are added to members but not counted. Example: 2
        // patients and 1 doctor give five list entries and a count of 3.
        int memberCount = 0;
        if (CollectionUtils.isNotEmpty(patients)) {
            int size = patients.size();
            memberCount += size;
            ChatMemberBean bean = new ChatMemberBean();
            // Empty groups get no title row, so each title is followed by at least one member.
            bean.sessionId = "患者";
            members.add(bean);
            for (Patient patient : patients) {
                bean = new ChatMemberBean();
                bean.patient = patient;
                members.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(families)) {
            int size = families.size();
            memberCount += size;
            ChatMemberBean bean = new ChatMemberBean();
            bean.sessionId = "家属";
            members.add(bean);
            for (Patient patient : families) {
                bean = new ChatMemberBean();
                bean.secondPatient = patient;
                members.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(docs)) {
            int size = docs.size();
            memberCount += size;
            ChatMemberBean bean = new ChatMemberBean();
            bean.sessionId = "医生";
            members.add(bean);
            for (Doctor doc : docs) {
                bean = new ChatMemberBean();
                bean.doctor = doc;
                members.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(nurses)) {
            int size = nurses.size();
            memberCount += size;
            ChatMemberBean bean = new ChatMemberBean();
            bean.sessionId = "护士";
            members.add(bean);
            for (Doctor doc : nurses) {
                bean = new ChatMemberBean();
                bean.secondDoctor = doc;
                members.add(bean);
            }
        }
        // The count is formatted into the brackets string resource and appended to the group
        // member title.
        String s = String.format(getResources().getString(R.string.ngr_patient_followup_brackets_number), String.valueOf(memberCount));
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_patient_followup_group_member) + s);
        // Must come after the rebuild so the list redraws with the new entries.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, because initData is
        // empty and auto-refresh is off.
        onRefresh();
    }

    private void initData() {

    }
}
