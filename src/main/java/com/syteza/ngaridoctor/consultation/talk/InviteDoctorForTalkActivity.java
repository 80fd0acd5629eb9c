/*
 * Loads the doctors of one group chat, lets the user tick some of them, and on confirm asks the
 * server whether a meeting can go ahead before starting a video call. The group id comes from an
 * intent extra and is used by every request. The ticked doctors are kept in selectedDoctors, which
 * backs the horizontal avatar strip and drives the confirm label and the hint. The doctor list and
 * that strip hold the same Doctor objects, so a checked flag set on a bean is what the list
 * rebinds from. The flow is checkMeetingValid, then startVideoCall, then building the targets from
 * the picks, posting the result and closing.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.consultation.http.response.MeetingIsValid;
import com.syteza.ngaridoctor.http.request.GetGroupChatMemebersRequest;
import com.syteza.ngaridoctor.http.response.VideoCallMeetingValvirexResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.rx.SimpleObserver;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Picks up to four other doctors of a group chat and starts a video meeting with them. The outcome
 * is posted on the default EventBus as a VideoCallMeetingValvirexResponse.
 */
public class InviteDoctorForTalkActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView refreshRecyclerView;
    private RecyclerView selectedRecyclerView;
    private BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private BaseRecyclerViewAdapter<Doctor> selectedAdapter;
    /**
     * Backing list of doctorAdapter; loadGroupMembers refills it in place, so the adapter keeps
     * the same reference.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    /**
     * Doctors in the order they were ticked; backs selectedAdapter and supplies the meeting
     * targets in createVideoMeeting.
     */
    private ArrayList<Doctor> selectedDoctors = new ArrayList<>();

    private TextView confirmButton;

    private TextView hintView;

    /**
     * Null when the activity was opened without the "mGroupId" extra, in which case that null is
     * passed to every request.
     */
    private String groupId;

    /**
     * Puts the group id under "mGroupId", the key that onCreate reads back.
     */
    public static void start(Context context, String mGroupId) {
        Intent intent = new Intent(context, InviteDoctorForTalkActivity.class);
        intent.putExtra("mGroupId", mGroupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this screen, onCreate stops right after super, so no views,
        // adapters or requests are set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_invite_doc_for_talk);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        hintView = (TextView) findViewById(R.id.tv_hint);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, load-more and pull-to-refresh are all off, so the list shows only what the
        // single loadGroupMembers call fetches.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshRecyclerView = refreshHandler.getRecyclerView();
        refreshRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                android.support.v4.content.ContextCompat.getColor(this, R.color.horizontalDivider)));

        selectedRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        LinearLayoutManager managers = new LinearLayoutManager(this);
        managers.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(managers);


        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setVisibility(View.VISIBLE);
        // Routes taps on the confirm view to onClick below.
        setClickableItems(new int[]{R.id.confirm});
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_talk_videotalk));
        // Read before the lists are built and the member request is sent, since both the request
        // and the later meeting calls use it.
        groupId = getIntent().getStringExtra("mGroupId");
        initDoctorList();
        initSelectedList();
        // Nothing is picked yet, so this makes the hint visible.
        updateHintVisibility();

        loadGroupMembers();
    }

    /**
     * Fetches the group's doctors once and fills the main list; the subscription is tied to the
     * DESTROY event through bindUntilEvent.
     */
    private void loadGroupMembers() {
        GetGroupChatMemebersRequest request = new GetGroupChatMemebersRequest();
        request.groupId = groupId;
        // Sets the date format on the shared Config.jsonMapper, so it holds for every later user
        // of that mapper, not only this request.
        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        ApiClient.getInstance().create(MeetClinicApi.class).findGroupDoctors(groupId)
                .compose(RxSchedulers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastHelper.showShort(e.getMessage());
                    }

                    @Override
                    public void onNext(@NonNull ArrayList<Doctor> doctors) {
                        // A null or empty result leaves the current list as it is instead of
                        // clearing it.
                        if (CollectionUtils.isNotEmpty(doctors)) {
                            // The qualified name is needed because the parameter shadows the
                            // field; copying into the existing list keeps the adapter pointing at
                            // the data it shows.
                            InviteDoctorForTalkActivity.this.doctors.clear();
                            InviteDoctorForTalkActivity.this.doctors.addAll(doctors);
                            doctorAdapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    /**
     * Builds the adapter for the full member list and the click logic that moves doctors into and
     * out of selectedDoctors.
     */
    private void initDoctorList() {
        // Returned from every row bind; the click handler below acts only when the clicked view is
        // R.id.list_item.
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.iv_photo);
        viewIds.add(R.id.list_item);
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_consult_item_select_doctor_groupchat) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doc) {
                return bindDoctor(holder, position, doc);
            }

            public ArrayList<Integer> bindDoctor(VH holder, int position, Doctor bean) {
                TextView tvAttendingDisease = (TextView) holder.getView(R.id.tv_attending_disease); //主要擅长
                TextView departmentAndHospital = (TextView) holder.getView(R.id.tv_department_hospital); //科室医院
                TextView doctorRealName = (TextView) holder.getView(R.id.tv_name); //姓名等
                ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
                CheckBox chbox = (CheckBox) holder.getView(R.id.chbox);
                // The logged-in doctor's own row is marked unDischeckable while binding, so it
                // draws the grey box and is skipped in handleItemClick.
                if (bean.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
                    bean.unDischeckable = true;
                }
                // Rows are recycled, so the drawable is set in both branches and the checked state
                // is set both ways rather than left from a previous doctor.
                if (bean.unDischeckable) {
                    chbox.setButtonDrawable(R.drawable.ngr_consult_checkbox_selected_grey);
                } else {
                    chbox.setButtonDrawable(R.drawable.checkbox);
                    if (bean.isIschecked()) {
                        chbox.setChecked(true);
                    } else {
                        chbox.setChecked(false);
                    }
                }
                // A null or empty title leaves the name followed by two spaces.
                String title = StringUtils.isEmpty(bean.proTitleText) ? "" : bean.proTitleText;
                doctorRealName.setText(bean.name + "  " + title);

                // String concatenation turns a null domain into the text null.
                tvAttendingDisease.setText("擅长:" + bean.domain);
                tvAttendingDisease.setVisibility(View.VISIBLE);


                departmentAndHospital.setText(bean.organProfessionText + "  " + bean.organText);
                DoctorUtils.displayAvatar(bean, ivPhoto);

                return viewIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {

            @Override
            public void onItemClick(View v, int position, Doctor doc) {
                handleItemClick(v, position, doc);
            }

            public void handleItemClick(View v, int position, Doctor bean) {
                if (v.getId() == R.id.list_item) {
                    // Greyed rows, including the current doctor's own, can never be toggled.
                    if (bean.unDischeckable) {
                        return;
                    }
                    // the current doctor is always a member, so four more make five
                    if (!bean.isChecked && selectedDoctors.size() >= 4) {
                        ToastHelper.showShort("最多支持5位");
                        return;
                    }
                    // Reaching here while ticking means at most three are picked, so the list
                    // never grows past four; with four picked, ticking a fifth returns above,
                    // while unticking one of the four gets here and removes it.
                    bean.isChecked = !bean.isChecked;
                    // Updates the tapped row's box directly instead of rebinding that row through
                    // doctorAdapter.
                    CheckBox chBox = (CheckBox) v.findViewById(R.id.chbox);
                    chBox.setButtonDrawable(R.drawable.checkbox);
                    if (bean.isIschecked()) {
                        chBox.setChecked(true);
                        selectedDoctors.add(bean);
                    } else {
                        chBox.setChecked(false);
                        // remove(Object) drops the first element equal to bean, which is the same
                        // object added on the earlier tick.
                        selectedDoctors.remove(bean);
                    }


                    selectedRecyclerView.getAdapter().notifyDataSetChanged();
                    // The scroll is posted so it runs after the strip has taken the new item
                    // count, and it moves to the end, where a new tick is appended.
                    selectedRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedRecyclerView.getAdapter() != null && selectedRecyclerView.getAdapter().getItemCount() > 0) {
                                selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                            }

                        }
                    });
                    if (CollectionUtils.isNotEmpty(selectedDoctors)) {
                        // For example, three picks give the label 确定(3) on a blue background; zero
                        // picks restore the plain label and the hint colour.
                        confirmButton.setText("确定(".concat(String.valueOf(selectedDoctors.size())).concat(")"));
                        confirmButton.setBackgroundResource(R.color.textColorBlue);
                    } else {
                        confirmButton.setText("确定");
                        confirmButton.setBackgroundResource(R.color.textColorHint);
                    }
                }
                // Sits outside the list_item branch, so it runs after every row click.
                updateHintVisibility();
            }
        });
        refreshRecyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        refreshRecyclerView.setAdapter(doctorAdapter);
    }

    /**
     * The strip shares selectedDoctors with the tick logic, so notifying its adapter is all it
     * takes to show a change.
     */
    private void initSelectedList() {
        selectedAdapter = new BaseRecyclerViewAdapter<Doctor>(selectedDoctors, R.layout.ngr_consult_activity_index_gallery_item) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doc) {
                return bindDoctor(holder, position, doc);
            }

            public ArrayList<Integer> bindDoctor(VH holder, int position, Doctor bean) {
                ImageView ivPhoto = (ImageView) holder.getView(R.id.id_index_gallery_item_image);
                DoctorUtils.displayAvatar(bean, ivPhoto);
                return null;
            }
        };

        LinearLayoutManager managers = new LinearLayoutManager(this);
        managers.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(managers);
        selectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        selectedRecyclerView.setAdapter(selectedAdapter);
    }

    @Override
    public void onClick(View view) {
        // A confirm tap first checks the meeting; a successful check leads to createVideoMeeting
        // either at once or after the limit dialog.
        super.onClick(view);
        if (view.getId() == R.id.confirm) {
            LoadingDialog.show(this);
            ApiClient.getInstance().create(MeetClinicApi.class).checkMeetingValid(groupId)
                    .compose(RxSchedulers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                    .subscribe(new SimpleObserver<MeetingIsValid>() {
                        @Override
                        public void onSuccess(MeetingIsValid body) {
                            LoadingDialog.dismiss();
                            // A null body shows the time-limit notice, and the meeting is still
                            // created once it is acknowledged.
                            if (body == null) {
                                showMaxLimitDialog();
                            } else {
                                createVideoMeeting();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed check only closes the loading dialog; no meeting is started
                            // from this path.
                            LoadingDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * createVideoMeeting is reached from here only through the positive button; closing the dialog
     * any other way starts nothing.
     */
    private void showMaxLimitDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.ngr_consult_meeting_time_max_limit_hint));
        builder.setPositiveButton(getString(R.string.ngr_consult_roger), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                createVideoMeeting();
            }
        });
        builder.create().show();
    }

    /**
     * Builds the targets only after the server answers, from selectedDoctors as it stands at that
     * moment.
     */
    private void createVideoMeeting() {
        LoadingDialog.show(this);
        ApiClient.getInstance().create(MeetClinicApi.class).startVideoCall(groupId).compose(RxSchedulers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<VideoCallMeetingValvirexResponse>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastHelper.showShort(e.getMessage());
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(@NonNull VideoCallMeetingValvirexResponse response) {
                        LoadingDialog.dismiss();
                        // One Param per picked doctor in tick order; the response's targets are
                        // replaced, not merged with what the server sent.
                        ArrayList<VideoCallMeetingValvirexResponse.Param> params = new ArrayList<>();
                        for (Doctor doctor : selectedDoctors) {
                            VideoCallMeetingValvirexResponse.Param param = new VideoCallMeetingValvirexResponse.Param();


                            param.doctorId = doctor.getDoctorId();
                            param.tokenId = doctor.getUrt();
                            param.mobile = doctor.getMobile();
                            params.add(param);
                        }
                        response.targets = params;
                        // The received response object, with its new targets, goes to subscribers
                        // of that type, and finish then closes the picker.
                        EventBus.getDefault().post(response);
                        finish();
                    }
                });
    }

    /**
     * The hint is shown only while no doctor is picked.
     */
    private void updateHintVisibility() {
        if (CollectionUtils.isNotEmpty(selectedDoctors)) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

}
