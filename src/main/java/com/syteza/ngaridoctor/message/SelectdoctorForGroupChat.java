/*
 * Lets a doctor pick colleagues for a group chat in one of two modes. When groupId is empty it
 * builds a new selection in GroupChatState.selectedDoctors. When groupId is set it collects extra
 * members for that group in GroupChatState.addedDoctors, and existing members show checked in grey
 * and locked. onCreate builds the doctor list adapter, attaches its header and then requests a
 * page of doctors; each reply goes through setDoctorList, which derives every row's isChecked from
 * the shared list of the current mode, and then showSelectedDoctors, which fills the horizontal
 * avatar strip. Row clicks toggle a doctor in that shared list, refresh the strip and relabel the
 * confirm button, while onResume and SelectedGroupchatDocChangeEvent re-derive the flags; confirm
 * either posts the added members to the server or opens the members screen.
 */
package com.syteza.ngaridoctor.message;

import com.alibaba.android.arouter.launcher.ARouter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.http.request.AddGroupMembersRequest;
import com.syteza.ngaridoctor.http.request.FindDocByRequestDocId;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择讨论组医生
 */
public class SelectdoctorForGroupChat extends SysFragmentActivity {

    private PtrClassicFrameLayout refreshFrame;
    /**
     * Used only to supply the doctor RecyclerView; pull-to-refresh, load-more and auto-refresh are
     * all switched off in onCreate.
     */
    private RefreshHandler refreshHandler;
    private RecyclerView selectedRecyclerView;
    private RecyclerView doctorRecyclerView;
    /**
     * Adapter for the horizontal avatar strip; it stays null until showSelectedDoctors first runs,
     * which happens only after a successful load.
     */
    BaseRecyclerViewAdapter<Doctor> selectedDoctorAdapter;
    /**
     * Created by the first setDoctorList call in onCreate; initDoctorList relies on it being
     * non-null when it adds the header.
     */
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private DoctorListResponse doctorListResponse;
    /**
     * Start offset of the next page request; loadDoctors advances it by 10 per request and the
     * fail callback takes the 10 back.
     */
    private int pageStart;
    private int businessType = 2;
    private View listTitleView;
    private TextView confirmView;
    /**
     * StringUtils.isEmpty(groupId) decides the mode everywhere: empty means new-chat mode backed
     * by GroupChatState.selectedDoctors, non-empty means add-to-group mode backed by
     * GroupChatState.addedDoctors.
     */
    private String groupId;
    /**
     * Current members of the group; never null after readIntent, and counted toward the 100-member
     * cap on row clicks.
     */
    private ArrayList<Doctor> groupMembers;
    /**
     * Rows from the latest setDoctorList call only; onResume and the change event re-derive flags
     * on these rows.
     */
    private ArrayList<Doctor> doctors;
    /**
     * Set by onNewIntent when the relaunch carried FLAG_ACTIVITY_REORDER_TO_FRONT, then handed to
     * ActivityStack.bringToFront when this screen finishes or is destroyed.
     */
    private boolean clearTop;

    /**
     * Opens new-chat mode: no groupId extra is set, so readIntent leaves groupId null and
     * groupMembers empty. FLAG_ACTIVITY_REORDER_TO_FRONT brings a running instance forward, in
     * which case onNewIntent runs instead of onCreate.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectdoctorForGroupChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
        GroupChatState.selectedDoctors.contains(AppSession.doctor);
    }

    /**
     * Opens add-to-group mode; the extras use the keys readIntent reads, and
     * overridePendingTransition(0, 0) turns off the open animation.
     */
    public static void launchForGroup(Activity activity, String groupId, ArrayList<Doctor> groupMembers) {
        Intent intent = new Intent(activity, SelectdoctorForGroupChat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupMembersList", groupMembers);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent must run before setDoctorList and loadDoctors, because row marking and
        // showSelectedDoctors depend on groupId and groupMembers.
        readIntent(getIntent());
        setContentViewWithHintActionBar(R.layout.activity_selectdoctor_groupchat);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setPullToRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefreshEnabled(false);
        doctorRecyclerView = refreshHandler.getRecyclerView();
        doctorRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                android.support.v4.content.ContextCompat.getColor(this, com.hyphenate.easeui.R.color.horizontalDivider)));

        // Registered here and unregistered in onDestroy; the onEventMainThread handlers below
        // receive Department, Organ and SelectedGroupchatDocChangeEvent posts.
        EventBus.getDefault().register(this);
        initViews();
        // Order matters: this first call with an empty list creates doctorAdapter, initDoctorList
        // then adds its header to it and sets listTitleView, and only then does loadDoctors start
        // a request whose callbacks use both.
        setDoctorList(new ArrayList<Doctor>());
        initDoctorList();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.appoint_select_docter));
        loadDoctors();
        // Only a fresh start records the event; a recreation with saved state does not.
        if (null == savedInstanceState) {
            EventStatistics.recordEvent(this, "NRD_Groupchat_start");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Suppresses the transition animation when a running instance is brought forward.
        getActivity().overridePendingTransition(0, 0);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            clearTop = true;
        }
        // Mode and members come from the new intent, but rows already listed keep their earlier
        // flags until onResume, which follows, re-derives them.
        readIntent(intent);
    }

    private void initViews() {
        selectedRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(layoutManager);
        confirmView = (TextView) findViewById(R.id.confirm);
        confirmView.setVisibility(View.VISIBLE);
        setClickableItems(new int[]{R.id.confirm});
    }

    private void readIntent(Intent intent) {
        groupId = intent.getStringExtra("groupId");
        groupMembers = (ArrayList<Doctor>) intent.getSerializableExtra("groupMembersList");
        // A missing extra becomes an empty list, so later contains and size calls need no null
        // check.
        groupMembers = groupMembers == null ? new ArrayList<Doctor>() : groupMembers;
    }

    private void showSelectedDoctors() {
        ArrayList<Doctor> selectedPatients = GroupChatState.selectedDoctors;
        // In add-to-group mode the strip shows only newly added doctors, not the existing members.
        if (!StringUtils.isEmpty(groupId)) {
            selectedPatients = GroupChatState.addedDoctors;
        }
        // With an adapter and a non-empty list it just refreshes and scrolls; otherwise (first
        // call, or an empty list) it builds a new adapter, so an empty selection replaces the
        // strip's adapter each time.
        if (null != selectedDoctorAdapter && selectedPatients.size() > 0) {
            selectedDoctorAdapter.setDataList(selectedPatients);
            selectedDoctorAdapter.notifyDataSetChanged();
            // Posting defers the scroll until the strip has laid out the new items, so the last
            // avatar comes into view.
            selectedRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (selectedRecyclerView.getAdapter() != null && selectedRecyclerView.getAdapter().getItemCount() > 0) {
                        selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                    }
                }
            });
        } else {
            selectedDoctorAdapter = new BaseRecyclerViewAdapter<Doctor>(selectedPatients, R.layout.activity_index_gallery_item) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doctor) {
                    return bindDoctorToView(holder, position, doctor);
                }

                public ArrayList<Integer> bindDoctorToView(VH holder, int position, Doctor doctor) {
                    ImageView iv = (ImageView) holder.getView(R.id.id_index_gallery_item_image);
                    DoctorUtils.displayAvatar(doctor, iv);
                    // Returns no child view ids, unlike the main list's bind, which returns the
                    // ids its click listener switches on.
                    return null;
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedRecyclerView.setLayoutManager(layoutManager);
            selectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            selectedRecyclerView.setAdapter(selectedDoctorAdapter);
        }
    }

    private void loadDoctors() {
        FindDocByRequestDocId req = new FindDocByRequestDocId();
        // Builds the page request from the signed-in doctor's id, the current offset and
        // businessType.
        req.doctorId = AppSession.doctorId;
        req.start = pageStart;
        req.bussType = businessType;
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable res) {
                doctorListResponse = (DoctorListResponse) res;
                // A non-empty reply is appended through setDoctorList and then shown in the strip;
                // an empty reply hides the list title header. Once pageStart is past 10, even an
                // empty or null reply goes through setDoctorList, which treats null as empty.
                if ((doctorListResponse != null && CollectionUtils.isNotEmpty(doctorListResponse)) || pageStart > 10) {
                    setDoctorList(doctorListResponse);
                    showSelectedDoctors();
                } else {
                    listTitleView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int requestCode, String errorMsg) {
                // Undoes the 10 added after the request was posted, so the next call asks for the
                // same offset again.
                pageStart -= 10;
            }
        });
        // The offset advances as soon as the request is posted, not when it succeeds: a first call
        // sends start 0 and leaves pageStart at 10.
        this.pageStart += 10;
    }

    private void initDoctorList() {
        // Inflated with the list as parent but not attached, so the adapter can place it as a
        // header.
        View header = LayoutInflater.from(this).inflate(R.layout.view_header_select_docter, doctorRecyclerView, false);
        // Search, search-by-hospital and follow-list entries in the header are routed to onClick.
        setClickableItems(new View[]{header.findViewById(R.id.layout_search), header.findViewById(R.id.layout_search_by_hospital), header.findViewById(R.id.layout_followlist)});
        // Hidden by loadDoctors when a reply is empty.
        listTitleView = header.findViewById(R.id.layout_list_title);
        doctorAdapter.addHeader(header);
        doctorAdapter.notifyDataSetChanged();
    }

    private void setDoctorList(List<Doctor> doctors) {
        // A null list is treated as empty, which the pageStart branch in loadDoctors relies on.
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        // Later calls only mark the new rows and hand them to the existing adapter; the first call
        // also builds the adapter, its row binding and its click handling.
        if (doctorAdapter != null) {
            // this.doctors is replaced with the rows of this call only, so later flag passes cover
            // only these rows.
            this.doctors = new ArrayList<>();
            this.doctors.addAll(doctors);
            for (Doctor doctor : this.doctors) {
                if (!StringUtils.isEmpty(groupId)) {
                    // Matching uses Doctor.equals. isChecked is then reset from
                    // addedDoctors, so for an existing member the lasting effect is
                    // unDischeckable.
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (GroupChatState.addedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                } else {
                    if (GroupChatState.selectedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                }
            }
            doctorAdapter.addDataList(this.doctors);
            doctorAdapter.notifyDataSetChanged();
        } else {
            // These ids, returned from every bind, are the two views the click handler below
            // switches on: the photo opens the profile and the row toggles selection.
            final ArrayList<Integer> viewIds = new ArrayList<>();
            viewIds.add(com.syteza.ngaridoctor.zlys.R.id.iv_photo);
            viewIds.add(com.hyphenate.easeui.R.id.list_item);
            this.doctors = new ArrayList<>();
            this.doctors.addAll(doctors);
            for (Doctor doctor : this.doctors) {
                if (!StringUtils.isEmpty(groupId)) {
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (GroupChatState.addedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                } else {
                    if (GroupChatState.selectedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                }
            }
            doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(this.doctors, R.layout.item_select_doctor_groupchat) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doctor) {
                    return bindDoctorToView(holder, position, doctor);
                }

                public ArrayList<Integer> bindDoctorToView(VH holder, int position, Doctor doctor) {
                    TextView diseaseView = (TextView) holder.getView(R.id.tv_attending_disease);
                    TextView hospitalView = (TextView) holder.getView(R.id.tv_department_hospital);
                    TextView name = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv = (ImageView) holder.getView(R.id.iv_photo);

                    final CheckBox cb = (CheckBox) holder.getView(R.id.chbox);

                    // The signed-in doctor is locked on bind, so its row is greyed and clicks on
                    // it are ignored.
                    if (doctor.getDoctorId().equals(AppSession.doctor.getDoctorId())) {
                        doctor.unDischeckable = true;
                    }
                    if (doctor.unDischeckable) {
                        // Locked rows get the grey checked drawable, and their checkbox state is
                        // not touched.
                        cb.setButtonDrawable(com.syteza.ngaridoctor.zlys.R.drawable.checkbox_selected_grey);
                    } else {
                        cb.setButtonDrawable(com.hyphenate.easeui.R.drawable.checkbox);
                        if (doctor.isIschecked()) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                    }
                    // An empty title leaves just the name followed by two spaces.
                    String doctorTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                    name.setText(doctor.name + "  " + doctorTitle);
                    diseaseView.setText("擅长:" + doctor.domain);
                    diseaseView.setVisibility(View.VISIBLE);
                    hospitalView.setText(doctor.organProfessionText + "  " + doctor.organText);
                    DoctorUtils.displayAvatar(doctor, iv);
                    return viewIds;
                }
            };
            doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
                @Override
                public void onItemClick(View view, int position, Doctor doctor) {
                    handleItemClick(view, position, doctor);
                }

                public void handleItemClick(View view, int position, Doctor doctor) {
                    switch (view.getId()) {
                        case com.syteza.ngaridoctor.zlys.R.id.iv_photo:
                            DoctorUtils.startDoctorInfo(SelectdoctorForGroupChat.this, doctor.doctorId);
                            break;
                        case com.hyphenate.easeui.R.id.list_item:
                            // Locked rows, meaning existing members and the signed-in doctor once
                            // bound, ignore clicks.
                            if (doctor.unDischeckable) {
                                return;
                            } else {
                                // Also compares ids by int value, so the signed-in doctor is
                                // ignored even if unDischeckable was never set on this object.
                                if (AppSession.doctor.doctorId.intValue() == doctor.doctorId.intValue()) {
                                    return;
                                }
                                // Doctors for whom getTeams returns true cannot be added; a toast
                                // says so and nothing changes.
                                if (doctor.getTeams()) {
                                    ToastHelper.showShort(getString(R.string.message_doctor_teams_cannot_add));
                                    return;
                                }
                                // The cap counts newly added doctors plus existing members, e.g. a
                                // 95-member group with 5 added gives 100, so checking a sixth is
                                // refused with a dialog. Unchecking is never blocked, because the
                                // test needs !isChecked. The separate selectedDoctors size check
                                // applies the same limit of 100 in new-chat mode.
                                int count = GroupChatState.addedDoctors.size() + groupMembers.size();
                                if (!doctor.isChecked && (count >= 100 || GroupChatState.selectedDoctors.size() >= 100)) {
                                    ConfirmDialog.show(SelectdoctorForGroupChat.this, getString(R.string.message_member_count_full), new DialogClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    });
                                    return;
                                } else {
                                    // The flag flips first, then the shared list of the current
                                    // mode gains or loses the doctor; contains and remove both
                                    // match by Doctor.equals.
                                    doctor.isChecked = !doctor.isChecked;
                                    if (!StringUtils.isEmpty(groupId)) {
                                        if (GroupChatState.addedDoctors.contains(doctor)) {
                                            GroupChatState.addedDoctors.remove(doctor);
                                        } else {
                                            GroupChatState.addedDoctors.add(doctor);
                                        }
                                    } else {
                                        if (GroupChatState.selectedDoctors.contains(doctor)) {
                                            GroupChatState.selectedDoctors.remove(doctor);
                                        } else {
                                            GroupChatState.selectedDoctors.add(doctor);
                                        }
                                    }
                                    // The clicked row's checkbox is updated in place instead of
                                    // rebinding the list.
                                    CheckBox cb = (CheckBox) view.findViewById(R.id.chbox);
                                    cb.setButtonDrawable(com.hyphenate.easeui.R.drawable.checkbox);
                                    if (doctor.isIschecked()) {
                                        cb.setChecked(true);
                                    } else {
                                        cb.setChecked(false);
                                    }
                                    selectedRecyclerView.getAdapter().notifyDataSetChanged();
                                    //设置滑动到底部
                                    selectedRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (selectedRecyclerView.getAdapter() != null && selectedRecyclerView.getAdapter().getItemCount() > 0) {
                                                selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                                            }
                                        }
                                    });
                                    // Confirm shows the size of the current mode's list, e.g.
                                    // 确定(3) on blue with three picked, or plain 确定 on the hint
                                    // colour when none are; onResume repeats this.
                                    if (!StringUtils.isEmpty(groupId)) {
                                        if (CollectionUtils.isNotEmpty(GroupChatState.addedDoctors)) {
                                            confirmView.setText("确定(".concat(String.valueOf(GroupChatState.addedDoctors.size())).concat(")"));
                                            confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorBlue);
                                        } else {
                                            confirmView.setText("确定");
                                            confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorHint);
                                        }
                                    } else {
                                        if (CollectionUtils.isNotEmpty(GroupChatState.selectedDoctors)) {
                                            confirmView.setText("确定(".concat(String.valueOf(GroupChatState.selectedDoctors.size())).concat(")"));
                                            confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorBlue);
                                        } else {
                                            confirmView.setText("确定");
                                            confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorHint);
                                        }
                                    }
                                    break;
                                }

                            }
                    }
                }
            });
            doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
            doctorRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            doctorRecyclerView.setAdapter(doctorAdapter);
        }
    }

    public void onEventMainThread(Department depart) {
        // Opens the doctor list for the chosen department, passing groupId and members on;
        // KEY_DATA_INTEGER falls back to 4 when the launching intent lacks it.
        DoctorListForGroupChatActivity.launchForDepart(getActivity(), depart, getIntent().getIntExtra("KEY_DATA_INTEGER", 4), true, true, groupId, groupMembers);
    }

    public void onEventMainThread(Organ organ) {
        // Opens the department list of the chosen hospital through the router.
        ARouter.getInstance().build("/select/departlist")
                .withSerializable("needDepartment", Boolean.valueOf(true))
                .withSerializable("needShowHospitalDetail", Boolean.valueOf(true))
                .withSerializable("organId", Integer.valueOf(organ.getOrganId()))
                .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(getIntent().getIntExtra("KEY_DATA_INTEGER", 4)))
                .navigation(getActivity());
    }

    /**
     * Re-derives only isChecked for the rows of the latest page; unDischeckable flags are left as
     * they are.
     */
    public void onEventMainThread(SelectedGroupchatDocChangeEvent msg) {
        if (!StringUtils.isEmpty(groupId)) {
            for (Doctor doctor : doctors) {
                if (GroupChatState.addedDoctors.contains(doctor)) {
                    doctor.isChecked = true;
                } else {
                    doctor.isChecked = false;
                }
            }
        } else {
            for (Doctor doctor : doctors) {
                if (GroupChatState.selectedDoctors.contains(doctor)) {
                    doctor.isChecked = true;
                } else {
                    doctor.isChecked = false;
                }
            }
        }
        // The strip adapter is unset until a load succeeds with rows; the list adapter is set in onCreate.
        if (selectedRecyclerView.getAdapter() != null) {
            selectedRecyclerView.getAdapter().notifyDataSetChanged();
        }
        doctorRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search:
                // The search screen receives groupId, the current members and businessType.
                ARouter.getInstance().build("/select/searchdoctor")
                        .withBoolean("KEY_DATA_BOOLEN", true)
                        .withString("groupId", groupId)
                        .withSerializable("groupMembersList", groupMembers)
                        .withInt("KEY_DATA_INTEGER", businessType)
                        .navigation(getActivity());
                break;
            case R.id.layout_search_by_hospital:
                // Unlike the search route, the hospital route gets no groupId or members.
                ARouter.getInstance().build("/select/hospitallist")
                        .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(businessType))
                        .withSerializable("KEY_DATA_BOOLEN", Boolean.valueOf(true))
                        .navigation(getActivity());
                break;
            case R.id.layout_followlist:
                DoctorListForGroupChatActivity.launchForRelation(this, businessType, true, groupId, groupMembers);
                break;
            case R.id.confirm:
                // Confirm does nothing when the current mode's list is empty; in add-to-group mode
                // it sends the request, otherwise it opens the members screen with the empty
                // groupId.
                if (!StringUtils.isEmpty(groupId)) {
                    if (CollectionUtils.isNotEmpty(GroupChatState.addedDoctors)) {
                        addMembers();
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(GroupChatState.selectedDoctors)) {
                        GroupChatMembersActivity.launchWithoutAnimation(this, groupId);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The strip may have no adapter yet, since it is created only after a successful load.
        if (selectedRecyclerView != null && selectedRecyclerView.getAdapter() != null) {
            selectedRecyclerView.getAdapter().notifyDataSetChanged();
        }
        if (doctorRecyclerView != null && doctorRecyclerView.getAdapter() != null) {
            // Repeats the setDoctorList marking, so changes to the static GroupChatState lists
            // made while this screen was paused show on return.
            for (Doctor doctor : doctors) {
                if (!StringUtils.isEmpty(groupId)) {
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (GroupChatState.addedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                } else {
                    if (GroupChatState.selectedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                }
            }
            doctorRecyclerView.getAdapter().notifyDataSetChanged();
        }
        if (!StringUtils.isEmpty(groupId)) {
            if (CollectionUtils.isNotEmpty(GroupChatState.addedDoctors)) {
                confirmView.setText("确定(".concat(String.valueOf(GroupChatState.addedDoctors.size())).concat(")"));
                confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorBlue);
            } else {
                confirmView.setText("确定");
                confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorHint);
            }
        } else {
            if (CollectionUtils.isNotEmpty(GroupChatState.selectedDoctors)) {
                confirmView.setText("确定(".concat(String.valueOf(GroupChatState.selectedDoctors.size())).concat(")"));
                confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorBlue);
            } else {
                confirmView.setText("确定");
                confirmView.setBackgroundResource(com.hyphenate.easeui.R.color.textColorHint);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called from both finish and onDestroy, so it also runs when the system destroys the
        // screen without finish.
        ActivityStack.bringToFront(SelectdoctorForGroupChat.this, clearTop);
        // Pairs with the register in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStack.bringToFront(SelectdoctorForGroupChat.this, clearTop);
    }

    private void addMembers() {
        AddGroupMembersRequest req = new AddGroupMembersRequest();
        req.groupId = groupId;
        // Only doctors added on this screen are sent, by id, together with the signed-in doctor's
        // id.
        ArrayList<Integer> doctorIds = new ArrayList<Integer>();
        for (Doctor doctor : GroupChatState.addedDoctors) {
            doctorIds.add(doctor.doctorId);
        }
        req.doctorIds = doctorIds;
        req.doctorId = AppSession.doctor.doctorId;
        // The dialog is dismissed in both callbacks.
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable res) {
                LoadingDialog.dismiss();
                ToastHelper.showShort("添加成功");
                // Clearing before posting the events makes this screen's own change handler
                // uncheck every listed row before it finishes.
                GroupChatState.addedDoctors.clear();
                EventBus.getDefault().post(new SelectedGroupchatDocChangeEvent());
                EventBus.getDefault().post(new ChangeGroupMembersEvent());
                finish();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int requestCode, String errorMsg) {
                // On failure addedDoctors is kept and the screen stays open, so confirm can be
                // pressed again.
                LoadingDialog.dismiss();
            }
        }, 100000);
    }
}
