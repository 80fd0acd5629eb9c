/*
 * Shows the settings for a follow-up chat: its name, a member count with up to five avatar
 * previews, and a message-state toggle whose rows can be hidden. A caller opens it through start
 * with the chat name, session id, current open state, edit flag and follow method, and reads the
 * state back from the activity result. On creation the views are bound from the fields read out of
 * the intent, then the member list is fetched once by session id. The toggle sends a change
 * request and flips openState only when the server reports success. Each state refresh rewrites
 * the activity result, so the caller receives the last openState that was set.
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.model.ChatMemberBean;
import com.syteza.ngaridoctor.patient.http.response.ChatMemberResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.util.ArrayList;

/**
 * 随访聊天设置页面
 */

public class FollowUpChatSettingsActivity extends SysFragmentActivity {
    /**
     * Rebuilt by showMembers on each response and read by renderPreview; it holds only member
     * entries, with no title rows.
     */
    private ArrayList<ChatMemberBean> members = new ArrayList<>();
    private RelativeLayout lookAllLayout;
    private TextView chatNameView;
    private TextView memberCountView;
    private LinearLayout memberPreviewLayout;

    private ToggleButton messageStateToggle;
    private RelativeLayout messageStateLayout;
    /**
     * Filled from the launch intent; openState is the message state as last confirmed by the
     * server, and it drives both the toggle and the activity result.
     */
    private String chatName;
    private String sessionId;
    private boolean openState;

    private FlowLayout previewFlowLayout;
    private LayoutInflater inflater;

    /**
     * Read only in updateVisibility; when the extras are absent these default to 1 and true.
     */
    private int followMethod;
    private boolean chatEditable;

    private LinearLayout freeInterruptionLayout;

    /**
     * The context must be an Activity because it is cast to call startActivityForResult, and any
     * other Context throws ClassCastException. The extra keys written here must match the ones
     * read in resloveIntent.
     */
    public static void start(Context context, String chatName, String sessionId, boolean isOpen, boolean chatEditable, int followMethod, int requestCode) {
        Intent intent = new Intent(context, FollowUpChatSettingsActivity.class);
        intent.putExtra("chatName", chatName);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("isOpen", isOpen);
        intent.putExtra("chatEditable", chatEditable);
        intent.putExtra("followMethod", followMethod);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session check fails, setup stops here: no layout is set and no request is sent.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_followup_chat_settings);
        inflater = LayoutInflater.from(this);
        initViews();
        // Runs after initViews, so the member count and preview views are already bound when the
        // response arrives.
        loadData();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        chatName = intent.getStringExtra("chatName");
        sessionId = intent.getStringExtra("sessionId");
        // Missing extras fall back to open, editable and follow method 1.
        openState = intent.getBooleanExtra("isOpen", true);
        chatEditable = intent.getBooleanExtra("chatEditable", true);
        followMethod = intent.getIntExtra("followMethod", 1);
    }

    private void initViews() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_patient_chat_settings));
        lookAllLayout = (RelativeLayout) findViewById(R.id.rl_look_all);
        chatNameView = (TextView) findViewById(R.id.tv_chat_name);
        memberCountView = (TextView) findViewById(R.id.tv_member_count);
        memberPreviewLayout = (LinearLayout) findViewById(R.id.ll_member_pre);
        messageStateToggle = (ToggleButton) findViewById(R.id.tb_message_state);
        messageStateLayout = (RelativeLayout) findViewById(R.id.rl_message_state);
        previewFlowLayout = (FlowLayout) findViewById(R.id.flowlayout_preview);
        freeInterruptionLayout = (LinearLayout) findViewById(R.id.ll_about_free_interruption);

        // Uses fields set in resloveIntent, so the intent must be resolved before initViews runs.
        chatNameView.setText(chatName);
        // Besides setting the initial toggle, this sets an initial RESULT_OK, so backing out
        // without toggling still returns isOpen.
        refreshState();
        updateVisibility();
        // Clicks on these two ids reach onClick below.
        setClickableItems(new int[]{R.id.rl_look_all, R.id.tb_message_state});
    }

    private void loadData() {
        loadMembers();
    }

    private void loadMembers() {
        LoadingDialog.show(this);
        // Requests members by session id and the doctor id held in AppSession.
        // bindUntilEvent(DESTROY) ends the stream when the activity is destroyed, so callbacks do
        // not reach released views.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).getFollowGroupMembers(sessionId, AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((ChatMemberResponse) value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the dialog is closed, and the count and preview keep whatever
                        // was shown before, which is nothing on the first load.
                        LoadingDialog.dismiss();
                    }

                    public void handleResponse(ChatMemberResponse response) {
                        showMembers(response);
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    private void toggleMessageState() {
        // Sends the state held before the change. The ToggleButton has already flipped itself on
        // click, so the UI shows the new state while openState still holds the old one.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).changeChatStatus(sessionId, openState).compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object value) {
                handleToggle((Boolean) value);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request puts the toggle back to match the unchanged openState.
                refreshState();
            }

            public void handleToggle(Boolean success) {
                // Example: with openState true, a server result of true sets openState to false
                // and unchecks the toggle. A result of false keeps openState true and resets the
                // toggle to checked.
                if (success) {
                    openState = !openState;
                }
                refreshState();
            }
        });
    }

    private void showMembers(ChatMemberResponse response) {
        // Cleared first so a repeat response replaces the list rather than appending to it.
        members.clear();
        ArrayList<Doctor> docs = response.doctor;
        ArrayList<Doctor> nurses = response.nurse;
        ArrayList<Patient> families = response.member;
        ArrayList<Patient> patients = response.patient;
        // Members are appended in the order patients, family, doctors, nurses, and each bean sets
        // exactly one of its four member fields; renderPreview tests those fields in the same
        // order.
        if (CollectionUtils.isNotEmpty(patients)) {
            for (Patient patient : patients) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.patient = patient;
                members.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(families)) {
            for (Patient member : families) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.secondPatient = member;
                members.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(docs)) {
            for (Doctor doctor : docs) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.doctor = doctor;
                members.add(bean);
            }
        }
        if (CollectionUtils.isNotEmpty(nurses)) {
            for (Doctor doctor : nurses) {
                ChatMemberBean bean = new ChatMemberBean();
                bean.secondDoctor = doctor;
                members.add(bean);
            }
        }
        // The count covers all four groups. Example: 2 patients, 1 family member and 3 doctors
        // give 6, followed by the person-unit string.
        memberCountView.setText(members.size() + getResources().getString(R.string.ngr_patient_person));
        renderPreview();
    }

    private void refreshState() {
        if (openState) {
            messageStateToggle.setChecked(true);
        } else {
            messageStateToggle.setChecked(false);
        }
        //把当前状态返回给调用方
        Intent data = new Intent();
        // This key matches the one start writes, so the caller reads the state under the same
        // name.
        data.putExtra("isOpen", openState);
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Opens the full member list for the same session.
        if (id == R.id.rl_look_all) {
            FollowUpGroupMemberActivity.start(getActivity(), sessionId);
        } else if (id == R.id.tb_message_state) {
            toggleMessageState();
        }
    }

    /**
     * 渲染头像预览
     */
    private void renderPreview() {
        ImageView avatarView;
        TextView nameView;
        // Cleared so each render replaces the old tiles.
        previewFlowLayout.removeAllViews();
        // Shows at most five tiles: with 8 members only indices 0 to 4 appear, and with 3 members
        // all three do. The two branches differ only in that bound.
        if (members.size() > 5) {
            for (int i = 0; i < 5; i++) {
                ChatMemberBean bean = members.get(i);
                View view = inflater.inflate(R.layout.ngr_patient_item_followup_chat_member, null);
                avatarView = (ImageView) view.findViewById(R.id.iv_photo);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                // A bean with none of the four fields set still gets a tile, but neither its name
                // nor its avatar is set.
                if (bean.patient != null) {
                    Patient p = bean.patient;
                    nameView.setText(p.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, p, avatarView);
                } else if (bean.secondPatient != null) {
                    Patient p = bean.secondPatient;
                    nameView.setText(p.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, p, avatarView);
                } else if (bean.doctor != null) {
                    Doctor doctor = bean.doctor;
                    nameView.setText(doctor.name);
                    DoctorUtils.displayAvatar(doctor, avatarView);
                } else if (bean.secondDoctor != null) {
                    Doctor doctor = bean.secondDoctor;
                    nameView.setText(doctor.name);
                    DoctorUtils.displayAvatar(doctor, avatarView);
                }
                previewFlowLayout.addView(view);
            }
        } else {
            for (int i = 0; i < members.size(); i++) {
                ChatMemberBean bean = members.get(i);
                View view = inflater.inflate(R.layout.ngr_patient_item_followup_chat_member, null);
                avatarView = (ImageView) view.findViewById(R.id.iv_photo);
                nameView = (TextView) view.findViewById(R.id.tv_name);
                if (bean.patient != null) {
                    Patient p = bean.patient;
                    nameView.setText(p.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, p, avatarView);
                } else if (bean.secondPatient != null) {
                    Patient p = bean.secondPatient;
                    nameView.setText(p.getPatientName());
                    PatientAvatarLoader.loadPatientAvatar(this, p, avatarView);
                } else if (bean.doctor != null) {
                    Doctor doctor = bean.doctor;
                    nameView.setText(doctor.name);
                    DoctorUtils.displayAvatar(doctor, avatarView);
                } else if (bean.secondDoctor != null) {
                    Doctor doctor = bean.secondDoctor;
                    nameView.setText(doctor.name);
                    DoctorUtils.displayAvatar(doctor, avatarView);
                }
                previewFlowLayout.addView(view);
            }
        }
    }

    /**
     * followMethod 为 1 时始终显示消息免打扰设置，否则由 chatEditable 决定
     */
    private void updateVisibility() {
        // Both rows share one visibility. Example: followMethod 2 with chatEditable false hides
        // both, while followMethod 1 shows both whatever chatEditable is.
        if (followMethod == 1) {
            messageStateLayout.setVisibility(View.VISIBLE);
            freeInterruptionLayout.setVisibility(View.VISIBLE);
        } else {
            if (chatEditable) {
                messageStateLayout.setVisibility(View.VISIBLE);
                freeInterruptionLayout.setVisibility(View.VISIBLE);
            } else {
                messageStateLayout.setVisibility(View.GONE);
                freeInterruptionLayout.setVisibility(View.GONE);
            }
        }

    }
}
