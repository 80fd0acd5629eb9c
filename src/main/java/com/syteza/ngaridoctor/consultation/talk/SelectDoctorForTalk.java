/*
 * Lets a doctor pick colleagues either for a new group chat or to add to an existing group,
 * depending on whether a group id came with the launching intent. The picks live in the static
 * lists SelectedTalkDoctors.forNewTalk and SelectedTalkDoctors.forGroup. This screen reads and
 * writes those lists, and re-marks its rows from them in onResume and on each
 * SelectedTalkDocChangeEvent. onCreate builds the doctor adapter from an empty list and adds the
 * search header to it, then loads one page of doctors from the server and appends it. Tapping a
 * row toggles that doctor in the current mode's list and updates the horizontal gallery of picks
 * and the confirm label. Confirm either opens the member screen for a new talk or sends the picks
 * to the server for an existing group.
 */
package com.syteza.ngaridoctor.consultation.talk;

import com.syteza.ngaridoctor.consult.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.http.request.FindDocByRequestDocId;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择医生用于聊天,创建医聊组用
 */
public class SelectDoctorForTalk extends SysFragmentActivity {

    private RefreshHandler refreshHandler;

    private RecyclerView selectedListView;
    private RecyclerView doctorListView;
    private DoctorListResponse doctorListResponse;
    /**
     * Business type sent with the doctor request and passed on as KEY_DATA_INTEGER to the search,
     * follow-list and hospital screens.
     */
    private int bussType = 31;
    private PtrClassicFrameLayout refreshFrame;
    private View listTitleView;
    BaseRecyclerViewAdapter<Doctor> selectedAdapter;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    /**
     * Empty or null selects new-talk mode, backed by forNewTalk; any other value selects
     * add-to-group mode, backed by forGroup.
     */
    private String groupId;
    /**
     * Doctors already in the group. Matching rows are locked and count toward the 100-member limit
     * in the click handler. readIntentExtras keeps this non-null.
     */
    private ArrayList<Doctor> groupMembers;
    /**
     * Set when a later intent carried FLAG_ACTIVITY_REORDER_TO_FRONT, and handed to
     * ActivityStack.bringToFront when this screen finishes or is destroyed.
     */
    private boolean singleTop;
    /**
     * Paging offset for loadDoctors: it goes up by 10 for each request and back down by 10 when a
     * request fails.
     */
    private int requestStart;
    /**
     * Only the batch from the latest bindDoctors call is kept here, so the re-marking loops in
     * onResume and the change-event handler walk only that batch.
     */
    private ArrayList<Doctor> doctorData;
    private TextView confirmButton;

    /**
     * Opens the picker in new-talk mode. No group extras are set, so readIntentExtras leaves
     * groupId null. REORDER_TO_FRONT reuses an instance that is already running, which then gets
     * the intent in onNewIntent.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectDoctorForTalk.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        SelectedTalkDoctors.forNewTalk.contains(AppSession.doctor);
        context.startActivity(intent);
    }

    /**
     * Opens the picker in add-to-group mode, with the group id and the current member list as
     * extras and with no transition animation.
     */
    public static void launchForGroup(Activity activity, String groupId, ArrayList<Doctor> mMemberList) {
        Intent intent = new Intent(activity, SelectDoctorForTalk.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupMembersList", mMemberList);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the lists are built, because bindDoctors below uses groupId and
        // groupMembers to mark rows.
        readIntentExtras(getIntent());
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_selectdoctor_groupchat);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, pull-to-refresh and load-more are all off. loadDoctors is called only from
        // onCreate, so only the first page is fetched.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        doctorListView = refreshHandler.getRecyclerView();
        doctorListView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, ContextCompat.getColor(this, R.color.horizontalDivider)));
        EventBus.getDefault().register(this);

        initSelectedGallery();
        // Binding an empty list creates doctorAdapter. This must run before setupDoctorList, which
        // adds its header to that adapter and would fail on a null adapter.
        bindDoctors(new ArrayList<Doctor>());

        setupDoctorList();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consultation_select_docter));
        // The loaded doctors are appended to the adapter created above.
        loadDoctors();
        // Counted only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_Groupchat_start");
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getActivity().overridePendingTransition(0, 0);
        // A reorder-to-front intent means an existing instance was brought forward. The flag is
        // remembered for ActivityStack.bringToFront on close.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0)
            singleTop = true;

        // Replaces groupId and groupMembers, so a new intent can switch the mode. Rows already
        // shown are re-marked in the onResume that follows.
        readIntentExtras(intent);
    }

    private void initSelectedGallery() {
        selectedListView = (RecyclerView) findViewById(R.id.id_recyclerview);
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedListView.setLayoutManager(layout);
        confirmButton = (TextView) findViewById(R.id.confirm);
        confirmButton.setVisibility(View.VISIBLE);
        // Clicks on confirm are handled in onClick.
        setClickableItems(new int[]{R.id.confirm});
    }

    /**
     * A missing member list becomes an empty list, so later contains and size calls never see
     * null.
     */
    private void readIntentExtras(Intent intent) {
        groupId = intent.getStringExtra("groupId");
        groupMembers = (ArrayList) intent.getSerializableExtra("groupMembersList");
        groupMembers = groupMembers == null ? new ArrayList<Doctor>() : groupMembers;
    }

    /**
     * Shows the current mode's picks as avatars in the horizontal gallery.
     */
    private void showSelectedDoctors() {
        final ArrayList<Doctor> selectedData;
        if (StringUtils.isEmpty(groupId)) {
            selectedData = SelectedTalkDoctors.forNewTalk;
        } else {
            selectedData = SelectedTalkDoctors.forGroup;
        }
        // A new adapter is built on first use or whenever the list is empty. Otherwise the
        // existing adapter is handed the list and refreshed.
        if (selectedAdapter == null || selectedData.size() <= 0) {
            selectedAdapter = new BaseRecyclerViewAdapter<Doctor>(selectedData, R.layout.ngr_consult_activity_index_gallery_item) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int pos, Doctor item) {
                    return bindDoctorView(holder, pos, item);
                }

                public ArrayList<Integer> bindDoctorView(VH holder, int pos, Doctor item) {
                    ImageView imageView = (ImageView) holder.getView(R.id.id_index_gallery_item_image);
                    DoctorUtils.displayAvatar(item, imageView);
                    return null;
                }

            };
            LinearLayoutManager layout = new LinearLayoutManager(this);
            layout.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedListView.setLayoutManager(layout);
            selectedListView.setItemAnimator(new DefaultItemAnimator());
            selectedListView.setAdapter(selectedAdapter);
        } else {
            selectedAdapter.setDataList(selectedData);
            selectedAdapter.notifyDataSetChanged();
            // The scroll is posted so it runs after the refreshed items are laid out, which leaves
            // the newest pick in view.
            selectedListView.post(new Runnable() {
                @Override
                public void run() {
                    if (selectedListView.getAdapter() != null && selectedListView.getAdapter().getItemCount() > 0) {
                        selectedListView.scrollToPosition(selectedListView.getAdapter().getItemCount() - 1);
                    }
                }
            });
        }

    }


    /**
     * Asks the server for one page of doctors for the signed-in doctor, starting at requestStart.
     */
    private void loadDoctors() {
        FindDocByRequestDocId request = new FindDocByRequestDocId();
        request.doctorId = AppSession.doctorId;
        request.start = requestStart;
        request.bussType = bussType;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                doctorListResponse = (DoctorListResponse) response;
                // A null or empty response while requestStart is at most 10, which is the first
                // page, hides the list title in the header and leaves the gallery unbuilt. Any
                // other response is appended, and the gallery is shown.
                if ((doctorListResponse == null || !CollectionUtils.isNotEmpty(doctorListResponse)) && requestStart <= 10) {
                    listTitleView.setVisibility(View.GONE);
                } else {
                    bindDoctors(doctorListResponse);
                    showSelectedDoctors();
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                // Undoes the advance made below, so requestStart points back at the page that
                // failed.
                requestStart = requestStart - 10;
            }
        });
        // Example: the first call sends start 0 and leaves requestStart at 10. If that call fails,
        // requestStart goes back to 0.
        requestStart = requestStart + 10;
    }

    /**
     * Builds the list header with the search, search-by-hospital and follow-list entries, whose
     * clicks go to onClick. It keeps the title view so loadDoctors can hide it when there are no
     * doctors.
     */
    private void setupDoctorList() {
        final View headView = LayoutInflater.from(this).inflate(R.layout.ngr_consult_view_header_select_docter, doctorListView, false);
        final View layout_search = headView.findViewById(R.id.layout_search);
        final View layout_search_by_hospital = headView.findViewById(R.id.layout_search_by_hospital);
        final View layout_followlist = headView.findViewById(R.id.layout_followlist);
        setClickableItems(new View[]{layout_search, layout_search_by_hospital, layout_followlist});
        listTitleView = headView.findViewById(R.id.layout_list_title);
        doctorAdapter.addHeader(headView);
        doctorAdapter.notifyDataSetChanged();

    }

    /**
     * Marks each incoming doctor for the current mode. It then adds the batch to the existing
     * adapter, or on the first call builds the adapter together with its row binder and click
     * handling.
     */
    private void bindDoctors(List<Doctor> items) {
        if (items == null)
            items = new ArrayList<>();
        if (doctorAdapter != null) {
            doctorData = new ArrayList<>();
            doctorData.addAll(items);
            // New-talk mode: a row is checked exactly when its doctor is in forNewTalk. Group
            // mode: existing members are locked with unDischeckable, and isChecked then ends up
            // true only if the doctor is in forGroup, because the second test overwrites the
            // first.
            for (Doctor doctor : doctorData) {
                if (StringUtils.isEmpty(groupId)) {
                    if (SelectedTalkDoctors.forNewTalk.contains(doctor))
                        doctor.isChecked = true;
                    else
                        doctor.isChecked = false;
                } else {
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (SelectedTalkDoctors.forGroup.contains(doctor))
                        doctor.isChecked = true;
                    else
                        doctor.isChecked = false;
                }
            }
            doctorAdapter.addDataList(doctorData);
            doctorAdapter.notifyDataSetChanged();
        } else {
            // Ids of the avatar and of the whole row. bindSelectedView returns them, and the item
            // listener below tells the two apart by view id.
            final ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.id.iv_photo);
            ids.add(R.id.list_item);
            doctorData = new ArrayList<>();
            doctorData.addAll(items);
            // Same marking rules as the branch above.
            for (Doctor doctor : doctorData) {
                if (StringUtils.isEmpty(groupId)) {
                    if (SelectedTalkDoctors.forNewTalk.contains(doctor))
                        doctor.isChecked = true;
                    else
                        doctor.isChecked = false;
                } else {
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (SelectedTalkDoctors.forGroup.contains(doctor))
                        doctor.isChecked = true;
                    else
                        doctor.isChecked = false;
                }
            }
            doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorData, R.layout.ngr_consult_item_select_doctor_groupchat) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int pos, Doctor item) {
                    return bindSelectedView(holder, pos, item);
                }

                public ArrayList<Integer> bindSelectedView(VH holder, int pos, Doctor item) {
                    TextView tv_attending_disease = (TextView) holder.getView(R.id.tv_attending_disease);
                    TextView tv_department_hospital = (TextView) holder.getView(R.id.tv_department_hospital);
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);

                    CheckBox cb = (CheckBox) holder.getView(R.id.chbox);

                    // The signed-in doctor's own row is always locked.
                    if (item.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
                        item.unDischeckable = true;
                    }
                    // Locked rows get the grey selected drawable, and their checked state is left
                    // untouched. Other rows show isChecked with the normal drawable. Both branches
                    // set the state explicitly because a recycled holder still carries the
                    // previous row's state.
                    if (item.unDischeckable) {
                        cb.setButtonDrawable(R.drawable.ngr_consult_checkbox_selected_grey);
                    } else {
                        cb.setButtonDrawable(R.drawable.checkbox);
                        if (item.isIschecked()) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                    }
                    // A missing title prints as an empty string instead of the text null that
                    // string concatenation would give.
                    String proTitle = StringUtils.isEmpty(item.proTitleText) ? "" : item.proTitleText;
                    tv_name.setText(item.name + "  " + proTitle);
                    tv_attending_disease.setText("擅长:" + item.domain);
                    tv_attending_disease.setVisibility(View.VISIBLE);

                    String department = item.organProfessionText;
                    tv_department_hospital.setText(department + "  " + item.organText);

                    DoctorUtils.displayAvatar(item, iv_photo);
                    return ids;
                }
            };
            doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {

                @Override
                public void onItemClick(View view, int pos, Doctor item) {
                    handleItemClick(view, pos, item);
                }

                public void handleItemClick(View view, int pos, final Doctor item) {
                    int id = view.getId();
                    // The avatar opens the doctor's profile, and the row toggles the selection.
                    if (id == R.id.iv_photo) {
                        DoctorUtils.startDoctorInfo(SelectDoctorForTalk.this, item.doctorId.intValue());
                    } else if (id == R.id.list_item) {


                        // Locked rows, the signed-in doctor and team doctors can't be toggled;
                        // team doctors also get a toast.
                        if (item.unDischeckable) {
                            return;
                        }

                        if (AppSession.doctor.doctorId.intValue() == item.doctorId.intValue()) {
                            return;
                        }
                        if (item.getTeams()) {
                            ToastHelper.showShort(getString(R.string.ngr_consult_message_doctor_teams_cannot_add));
                            return;
                        }
                        // The limit is checked only when adding, and both tests run in either
                        // mode. The size of forGroup plus groupMembers must stay under 100, and
                        // the size of forNewTalk must stay under 99. Example: a group of 95
                        // members with 5 picks gives 100, so another pick shows the full-group
                        // dialog and nothing changes.
                        int currentMemberCount = SelectedTalkDoctors.forGroup.size() + groupMembers.size();
                        if (!item.isChecked) {
                            if (currentMemberCount >= 100 || SelectedTalkDoctors.forNewTalk.size() >= 99) {
                                ConfirmDialog.show(SelectDoctorForTalk.this, getString(R.string.ngr_consult_message_member_count_full), new DialogClickListener() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                });
                                return;
                            }
                        }
                        // The flag and the current mode's list are flipped together, so the row
                        // mark and the stored selection stay in step.
                        item.isChecked = !item.isChecked;
                        if (StringUtils.isEmpty(groupId)) {
                            if (SelectedTalkDoctors.forNewTalk.contains(item)) {
                                SelectedTalkDoctors.forNewTalk.remove(item);
                            } else {
                                SelectedTalkDoctors.forNewTalk.add(item);
                            }
                        } else {

                            if (SelectedTalkDoctors.forGroup.contains(item)) {
                                SelectedTalkDoctors.forGroup.remove(item);
                            } else {
                                SelectedTalkDoctors.forGroup.add(item);
                            }
                        }

                        // Only the tapped row's checkbox is redrawn; the doctor list adapter is
                        // not refreshed.
                        CheckBox cb = (CheckBox) view.findViewById(R.id.chbox);
                        cb.setButtonDrawable(R.drawable.checkbox);

                        if (item.isIschecked()) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                        // Refreshes the gallery and, once it is laid out, scrolls it to the last
                        // item.
                        selectedListView.getAdapter().notifyDataSetChanged();
                        selectedListView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedListView.getAdapter() != null && selectedListView.getAdapter().getItemCount() > 0) {
                                    selectedListView.scrollToPosition(selectedListView.getAdapter().getItemCount() - 1);
                                }
                            }
                        });
                        // The confirm label shows the pick count. For example, three picks give
                        // 确定(3) on blue, and no picks give plain 确定 on the hint colour.
                        if (StringUtils.isEmpty(groupId)) {
                            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.forNewTalk)) {
                                confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.forNewTalk.size())).concat(")"));
                                confirmButton.setBackgroundResource(R.color.textColorBlue);
                            } else {
                                confirmButton.setText("确定");
                                confirmButton.setBackgroundResource(R.color.textColorHint);

                            }
                        } else {
                            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.forGroup)) {
                                confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.forGroup.size())).concat(")"));
                                confirmButton.setBackgroundResource(R.color.textColorBlue);
                            } else {
                                confirmButton.setText("确定");
                                confirmButton.setBackgroundResource(R.color.textColorHint);

                            }
                        }
                    }

                }

            });
            doctorListView.setItemAnimator(new DefaultItemAnimator());
            doctorListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            doctorListView.setAdapter(doctorAdapter);
        }

    }

    /**
     * A department posted on the bus opens the doctor list for that department. It passes on the
     * business type (4 when the extra is absent) and this screen's group id and members.
     */
    public void onEventMainThread(Department department) {
        DoctorListForTalkActivity.startForDepart(getActivity(), department, getIntent().getIntExtra("KEY_DATA_INTEGER", 4), true, true, groupId, groupMembers);
    }

    /**
     * A hospital posted on the bus routes to its department list; routePath names the consumer
     * that receives the department pick.
     */
    public void onEventMainThread(Organ organ) {
        ARouter.getInstance()
                .build("/select/departlist")
                .withBoolean("needDepartment", Boolean.valueOf(true))
                .withBoolean("needShowHospitalDetail", Boolean.valueOf(true))
                .withInt("organId", Integer.valueOf(organ.getOrganId()))
                .withSerializable("routePath", (Serializable) "/consult/SelectDepartForTalkConsumer")
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(getIntent().getIntExtra("KEY_DATA_INTEGER", 4)))
                .navigation(getActivity());
    }

    /**
     * Re-marks the current batch from the mode's list and redraws both lists. unDischeckable is
     * left as it is.
     */
    public void onEventMainThread(SelectedTalkDocChangeEvent event) {


        if (StringUtils.isEmpty(groupId)) {
            for (Doctor doctor : doctorData) {
                if (SelectedTalkDoctors.forNewTalk.contains(doctor))
                    doctor.isChecked = true;
                else
                    doctor.isChecked = false;
            }
        } else {
            for (Doctor doctor : doctorData) {
                if (SelectedTalkDoctors.forGroup.contains(doctor))
                    doctor.isChecked = true;
                else
                    doctor.isChecked = false;
            }
        }
        if (selectedListView.getAdapter() != null)
            selectedListView.getAdapter().notifyDataSetChanged();
        // The doctor list's adapter was set by bindDoctors during onCreate.
        doctorListView.getAdapter().notifyDataSetChanged();


    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // All three header entries receive bussType; search and the follow list also get groupId
        // and groupMembers.
        if (id == R.id.layout_search) {
            // 搜索
            ARouter.getInstance().build("/select/searchdoctor").withBoolean("isTalk", true).withString("groupId", groupId).withSerializable("groupMembersList", groupMembers).withInt("KEY_DATA_INTEGER", bussType).navigation(getActivity());

        } else if (id == R.id.layout_followlist) {
            // 我的关注
            DoctorListForTalkActivity.startForRelation(this, bussType, true, groupId, groupMembers);
        } else if (id == R.id.layout_search_by_hospital) {
            ARouter.getInstance()
                    .build("/select/hospitallist")
                    .withInt("KEY_DATA_INTEGER", Integer.valueOf(bussType))
                    .withBoolean("event_without_finish", Boolean.valueOf(true))
                    .navigation(getActivity());
        } else if (id == R.id.confirm) {
            //确定
            if (!StringUtils.isEmpty(groupId)) {
                // In group mode, picks are sent to the server; in new-talk mode, picks open the
                // member screen. With no picks, confirm does nothing.
                if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.forGroup)) {
                    addMembersToGroup();
                }
            } else {
                if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.forNewTalk)) {
                    // groupId is empty in this branch.
                    TalkMembersActivity.launchFromActivity(this, groupId);

                }

            }

        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static selection lists may have changed while another screen was on top. So the
        // gallery is redrawn, and rows are re-marked with the same rules as bindDoctors before the
        // list is redrawn.
        if (selectedListView != null && selectedListView.getAdapter() != null)
            selectedListView.getAdapter().notifyDataSetChanged();
        if (doctorListView != null && doctorListView.getAdapter() != null) {
            for (Doctor doctor : doctorData) {
                if (StringUtils.isEmpty(groupId)) {
                    if (SelectedTalkDoctors.forNewTalk.contains(doctor))
                        doctor.isChecked = true;
                    else
                        doctor.isChecked = false;
                } else {
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (SelectedTalkDoctors.forGroup.contains(doctor))
                        doctor.isChecked = true;
                    else
                        doctor.isChecked = false;
                }
            }
            doctorListView.getAdapter().notifyDataSetChanged();
        }
        // Same confirm-label rule as in the row click handler.
        if (StringUtils.isEmpty(groupId)) {
            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.forNewTalk)) {
                confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.forNewTalk.size())).concat(")"));
                confirmButton.setBackgroundResource(R.color.textColorBlue);
            } else {
                confirmButton.setText("确定");
                confirmButton.setBackgroundResource(R.color.textColorHint);

            }
        } else {
            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.forGroup)) {
                confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.forGroup.size())).concat(")"));
                confirmButton.setBackgroundResource(R.color.textColorBlue);
            } else {
                confirmButton.setText("确定");
                confirmButton.setBackgroundResource(R.color.textColorHint);

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bus subscription taken in onCreate is dropped here.
        ActivityStack.bringToFront(this, singleTop);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // bringToFront runs both here and in onDestroy, so it is called when the screen finishes
        // and again when it is destroyed.
        ActivityStack.bringToFront(this, singleTop);
    }

    /**
     * Sends the ids of all forGroup picks to the server as new members of groupId, added by the
     * signed-in doctor.
     */
    private void addMembersToGroup() {

        ArrayList<Integer> members = new ArrayList<>();
        for (Doctor doc : SelectedTalkDoctors.forGroup) {
            members.add(doc.doctorId);
        }

        LoadingDialog.show(this);
        // The call runs on the io scheduler and delivers on the main thread. It is bound to the
        // DESTROY event, so a response that arrives after the screen is destroyed is not
        // delivered.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .addMembersToGroup(groupId, members, AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.<String>ioMain(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort("添加成功");
                        // forGroup is cleared before the change event is posted, so every
                        // subscriber re-marks its rows against an empty selection.
                        SelectedTalkDoctors.forGroup.clear();
                        //更新选择器
                        EventBus.getDefault().post(new SelectedTalkDocChangeEvent());
                        //更新群成员
                        EventBus.getDefault().post(new ChangeTalkMembersEvent());
                        ActivityStack.finishBetween(SelectDoctorForTalk.class, DoctorListForTalkActivity.class);
                        // reset runs after both events are posted and after finishBetween is
                        // called.
                        SelectedTalkDoctors.reset();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the picks stay in forGroup, so confirm can be pressed again.
                        ToastHelper.showShort(e.getMessage());
                        LoadingDialog.dismiss();
                    }
                });
    }
}
