/*
 * Shows a list of doctors for building or editing a group talk, and lets the user tick doctors
 * into one of three shared selection lists kept in SelectedTalkDoctors. The launch intent picks
 * the list type: a department's doctors, a paged relation list, a paged search fed by a sticky
 * SearchDoctorEvent, or the current group members for removal. Each loaded page goes through
 * showDoctors, which syncs every doctor's check state with the selection list in use; the
 * horizontal strip built by showSelectedDoctors shows that same list. Which list is used depends
 * on whether groupId is set and on addMode. The confirm and delete buttons then either send the
 * add or remove call for the group, or move on to TalkMembersActivity.
 */
package com.syteza.ngaridoctor.consultation.talk;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.http.request.FindRelationDoctorListStartBus;
import com.syteza.ngaridoctor.http.request.QueryDoctorList;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Routed screen reached by the path below, or started through the three static launchers that fill
 * the intent extras read in onCreate.
 */
@Route(path = "/consult/talkdoctorlist")
public class DoctorListForTalkActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshFrame;
    private RecyclerView refreshRecyclerView;

    /**
     * Set only in department mode, from the serializable extra; loadDepartDoctors reads its dept
     * and organ ids.
     */
    Department             department;
    /**
     * Adapter for the main vertical list, created on the first showDoctors call and reused for
     * later pages.
     */
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    /**
     * Adapter for the horizontal strip of picked doctors; showSelectedDoctors rebuilds it whenever
     * it is null or the selection is empty.
     */
    BaseRecyclerViewAdapter<Doctor> selectedAdapter;
    private RecyclerView selectedRecyclerView;
    private TextView confirmButton;
    private TextView deleteButton;
    /**
     * True shows the confirm button and fills membersToAdd when a group exists; false shows the
     * delete button and fills membersToDelete.
     */
    private boolean addMode;

    /**
     * A non-empty group id means an existing group is being edited. An empty or null id means a
     * new selection that goes into SelectedTalkDoctors.selectedDoctors.
     */
    private String               groupId;
    /**
     * Doctors already in the group, never null after onCreate. In add mode they are locked in the
     * list and count toward the 100-member limit.
     */
    private ArrayList<Doctor>    groupMembers;

    private int bussType;
    private SearchDoctorRequest searchRequest;
    RefreshHandler refreshHandler;
    /**
     * Search flag sent with every search request. It starts at 0 and switches once to 1 when a
     * response carries mark 1.
     */
    private int             mask;
    /**
     * Paging offset shared by the relation and search loaders. It advances 10 per request and
     * steps back 10 when a request fails.
     */
    private int             start;
    /**
     * Copy of the most recent page handed to the adapter, not the adapter's whole accumulated
     * data.
     */
    private ArrayList<Doctor> doctorList;

    /**
     * One-shot guard, so the switch to mask 1 and the jump of start to teamCount happen at most
     * once per screen.
     */
    boolean  teamMarkReceived;

    /**
     * Each value picks one setup method in setupByListType; its name travels in the "ListType"
     * extra.
     */
    public enum ListType {
        SearchDoctors, RelationDoctors, DepartDoctors, RemoveMembers
    }

    /**
     * Default used only until setupByListType overwrites it from the intent.
     */
    ListType listType = ListType.DepartDoctors;

    /**
     * Opens the department list. No "KEY_DATA_BOOLEN" extra is put here, so onCreate leaves
     * addMode at its default of true. The addMode parameter is not written to the intent;
     * hideAction is stored under its own key, which onCreate does not read.
     */
    public static void startForDepart(Context mContext, Department department, int bussType,
                                      boolean hideAction, boolean addMode, String groupId,
                                      ArrayList<Doctor> groupMembers) {
        Intent mIntent = new Intent(mContext, DoctorListForTalkActivity.class);
        mIntent.putExtra("KEY_DATA_SERIALIZABLE", department);
        mIntent.putExtra("KEY_DATA_INTEGER", bussType);
        mIntent.putExtra("ListType", ListType.DepartDoctors.toString());
        mIntent.putExtra("hideAction", hideAction);
        mIntent.putExtra("groupMembersList", groupMembers);
        mIntent.putExtra("groupId", groupId);
        mContext.startActivity(mIntent);
    }

    /**
     * Opens the followed-doctors list. addMode goes under "KEY_DATA_BOOLEN", which decides between
     * the confirm and delete buttons.
     */
    public static void startForRelation(Context mContext, int bussType, boolean addMode, String groupId,
                                        ArrayList<Doctor> groupMembers) {
        Intent mIntent = new Intent(mContext, DoctorListForTalkActivity.class);
        mIntent.putExtra("KEY_DATA_INTEGER",bussType);
        mIntent.putExtra("KEY_DATA_BOOLEN",addMode);
        mIntent.putExtra("ListType",ListType.RelationDoctors.toString());
        mIntent.putExtra("groupMembersList", groupMembers);
        mIntent.putExtra("groupId", groupId);
        mContext.startActivity(mIntent);
    }

    /**
     * Opens the removal list over the given members. hideAction is stored under "KEY_DATA_BOOLEN",
     * the key onCreate reads as addMode, so passing false shows the delete button and routes ticks
     * into membersToDelete.
     */
    public static void startForRemove(Context mContext, int businessType, boolean hideAction, String groupId,
                                      ArrayList<Doctor> doctors) {

        Intent mIntent = new Intent(mContext, DoctorListForTalkActivity.class);
        mIntent.putExtra("KEY_DATA_INTEGER",businessType);
        mIntent.putExtra("KEY_DATA_BOOLEN",hideAction);
        mIntent.putExtra("ListType", ListType.RemoveMembers.toString());
        mIntent.putExtra("groupMembersList", doctors);
        mIntent.putExtra("groupId", groupId);
        mContext.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_doctorlist_groupchat);
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshRecyclerView = refreshHandler.getRecyclerView();
        refreshHandler.setRefreshEnabled(false);
        refreshRecyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));

        // A missing extra gives business type 4 and add mode true.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        addMode = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", true);
        groupId = getIntent().getStringExtra("groupId");
        // The members extra may be absent, as with a null list from a launcher. The next step
        // replaces null with an empty list, so later contains() and size() calls need no null
        // checks.
        groupMembers = (ArrayList<Doctor>) getIntent().getSerializableExtra("groupMembersList");
        groupMembers = groupMembers != null ? groupMembers : new ArrayList<Doctor>();
        // Registering as sticky delivers a pending SearchDoctorEvent right away. That event
        // supplies the request that search mode needs before loadSearchDoctors can run.
        EventBus.getDefault().registerSticky(this);
        // initViews must come before setupByListType, because the setup methods can call
        // showDoctors, which uses selectedRecyclerView and the two buttons.
        initViews();
        setupByListType();
    }

    /**
     * Binds the selected-doctor strip as a horizontal list and shows only the button that matches
     * addMode. Both button ids are routed to onClick.
     */
    private void initViews() {
        selectedRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(linearLayoutManager);
        confirmButton = (TextView) findViewById(R.id.confirm);
        deleteButton = (TextView) findViewById(R.id.delete);
        if (addMode) {
            confirmButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        setClickableItems(new int[]{R.id.confirm, R.id.delete});
    }

    private void setupByListType() {
        // Enum.valueOf throws if the "ListType" extra is missing or is not one of the four names,
        // so each launcher must set it.
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType) {
            case SearchDoctors:
                setupSearchMode();
                break;
            case RelationDoctors:
                setupRelationMode();
                break;
            case DepartDoctors:
                setupDepartMode();
                break;
            case RemoveMembers:
                setupRemoveMode();
                break;
        }
    }

    /**
     * Search mode loads nothing here. The first page comes from
     * onEventMainThread(SearchDoctorEvent), and later pages come from load-more, both through
     * loadSearchDoctors.
     */
    private void setupSearchMode() {
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadSearchDoctors();
            }
        });
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_consult_consultation_select_docter));
    }

    /**
     * Loads the first relation page at once. Pull-to-refresh and InformRefreshEvent restart from
     * offset 0, and load-more continues from the current offset.
     */
    private void setupRelationMode() {
        mHintView.getActionBar().setTitle("我关注的医生");
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRelationDoctors();
            }
        });
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                loadRelationDoctors();
            }
        });
        loadRelationDoctors();
        refreshHandler.setLoadMoreEnabled(true);
    }

    /**
     * Keeps the search request for later pages, then removes the sticky event so a later
     * registration does not run the same search again.
     */
    public void onEventMainThread(SearchDoctorEvent doctorEvent) {
        searchRequest = doctorEvent.mRequest;
        EventBus.getDefault().removeStickyEvent(SearchDoctorEvent.class);
        loadSearchDoctors();
    }

    /**
     * Only the relation list reloads on this event; other list types ignore it.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        if (ListType.RelationDoctors == listType) {
            start = 0;
            loadRelationDoctors();
        }

    }

    /**
     * The department list is loaded in one request, so load-more stays off and only
     * pull-to-refresh reloads it.
     */
    private void setupDepartMode() {
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshHandler.setLoadMoreEnabled(false);
        mHintView.getActionBar().setTitle(department.getName());
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                loadDepartDoctors();
            }
        });
        loadDepartDoctors();
    }

    /**
     * Shows the passed-in group members without any request, replacing the list (isAddMore false).
     */
    private void setupRemoveMode() {
        mHintView.getActionBar().setTitle("删除成员");
        refreshHandler.setLoadMoreEnabled(false);
        showDoctors(groupMembers, false);
    }

    /**
     * Requests the department's doctors and always replaces the shown list. finishLoading runs on
     * both success and failure, so the refresh indicator stops either way.
     */
    private void loadDepartDoctors() {
        QueryDoctorList request = new QueryDoctorList();
        request.bussType = bussType;
        request.departId = department.getDeptId();
        request.organId = department.getOrganId();

        // The request already holds the earlier bussType; this assignment changes only the field
        // used by later requests.
        bussType = 1;
        request.flag = 1;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable result) {
                QueryDoctorListResponse response = (QueryDoctorListResponse) result;
                // The response object itself is passed as the doctor list to showDoctors.
                showDoctors(response, false);
                refreshHandler.finishLoading();
            }

        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int retCode, String hint) {
                refreshHandler.finishLoading();
            }
        });
    }

    /**
     * Sends the stored search request with the current start and mask, then advances start by 10.
     * A failure rolls start back by 10 so the same page is asked for again. Load-more is turned
     * off once a page comes back empty.
     */
    private void loadSearchDoctors() {
        searchRequest.start = start;
        searchRequest.mask = mask;
        JsonHttpUtil.postRequest(searchRequest, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable result) {
                SearchDoctorResponse response = (SearchDoctorResponse) result;
                // Pages after the first are appended. start is above 10 only when at least two
                // requests have already advanced it; otherwise the list is replaced.
                showDoctors(response.docList, start > 10);
                // The first response with mark 1 while mask is still 0 switches to mask 1 and
                // moves start to the response's teamCount, so the following requests page from
                // that point.
                if (!teamMarkReceived && response.mark == 1 && mask == 0) {
                    teamMarkReceived = true;
                    mask = 1;
                    start = response.teamCount;
                }
                if (CollectionUtils.isNotEmpty(response.docList)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.finishLoading();
            }

        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int retCode, String hint) {
                start -= 10;
                refreshHandler.finishLoading();

            }
        });
        start += 10;
    }

    /**
     * Brings the strip and the button labels back in line with the shared selection lists, which
     * other screens may have changed while this one was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (selectedRecyclerView != null && selectedRecyclerView.getAdapter() != null) {
            selectedRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            // Before any list has loaded, this builds the strip adapter over the current selection
            // list.
            showSelectedDoctors(null);
        }
        if (!StringUtils.isEmpty(groupId)) {
            if (addMode) {
                if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.membersToAdd)) {
                    // The count is appended in parentheses, e.g. three pending additions give
                    // "确定(3)", and the blue background marks the button as active. An empty list
                    // restores the plain label and hint colour.
                    confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.membersToAdd.size())).concat(")"));
                    confirmButton.setBackgroundResource(R.color.textColorBlue);
                } else {
                    confirmButton.setText("确定");
                    confirmButton.setBackgroundResource(R.color.textColorHint);
                }
            } else {
                if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.membersToDelete)) {
                    deleteButton.setText("删除(".concat(String.valueOf(SelectedTalkDoctors.membersToDelete.size())).concat(")"));
                    deleteButton.setBackgroundResource(R.color.textColorBlue);
                } else {
                    deleteButton.setText("删除");
                    deleteButton.setBackgroundResource(R.color.textColorHint);
                }
            }
        } else {
            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.selectedDoctors)) {
                confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.selectedDoctors.size())).concat(")"));
                confirmButton.setBackgroundResource(R.color.textColorBlue);
            } else {
                confirmButton.setText("确定");
                confirmButton.setBackgroundResource(R.color.textColorHint);
            }
        }
    }

    /**
     * Unregisters from EventBus before teardown. In delete mode on a group, unsent removals are
     * dropped so the next screen starts with an empty membersToDelete.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (!StringUtils.isEmpty(groupId) && !addMode) {
            SelectedTalkDoctors.membersToDelete.clear();
        }
    }

    /**
     * Requests the current doctor's followed doctors from offset start, then advances start by 10
     * before sending. The first call sends 0 and leaves start at 10, so the callback replaces the
     * list (10 > 10 is false). The next call sends 10 and leaves 20, so its page is appended. A
     * failure undoes the step.
     */
    private void loadRelationDoctors() {
        FindRelationDoctorListStartBus request = new FindRelationDoctorListStartBus();
        request.doctorId = AppSession.doctorId;
        request.start = start;
        request.bussType = bussType;
        start += 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                DoctorListResponse response = (DoctorListResponse) result;
                showDoctors(response, start > 10);
                refreshHandler.finishLoading();
            }

        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int retCode, String hint) {
                start -= 10;
                refreshHandler.finishLoading();
            }
        });
    }

    /**
     * Puts a page of doctors on the list. Each doctor's check state is synced from the selection
     * list chosen by groupId and addMode. In add mode, existing group members are also marked
     * unDischeckable so taps on them are ignored. With an adapter already present the page
     * replaces or extends its data. Otherwise the first call builds both adapters, the click
     * handling and the layout. A null page is treated as empty.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void showDoctors(ArrayList<Doctor> doctors, boolean isAddMore) {
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        if (doctorAdapter != null) {
            doctorList = new ArrayList<>();
            doctorList.addAll(doctors);
            for (Doctor doctor : doctorList) {
                // The same selection list is chosen here as in showSelectedDoctors and the click
                // handler, so all three stay in step: membersToAdd, membersToDelete or
                // selectedDoctors.
                if (!StringUtils.isEmpty(groupId)) {
                    if (addMode) {
                        if (groupMembers.contains(doctor)) {
                            doctor.unDischeckable = true;
                            doctor.isChecked = true;
                        }
                        if (SelectedTalkDoctors.membersToAdd.contains(doctor)) {
                            doctor.isChecked = true;
                        } else {
                            doctor.isChecked = false;
                        }
                    } else {
                        if (SelectedTalkDoctors.membersToDelete.contains(doctor)) {
                            doctor.isChecked = true;
                        } else {
                            doctor.isChecked = false;
                        }
                    }
                } else {
                    if (SelectedTalkDoctors.selectedDoctors.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                }
            }
            if (isAddMore) {
                doctorAdapter.addDataList(doctorList);
            } else {
                doctorAdapter.setDataList(doctorList);
            }
            doctorAdapter.notifyDataSetChanged();
            // The empty hint is chosen from the adapter's whole data, so appending an empty page
            // to a filled list keeps the list visible.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintView().hide();
            } else {
                refreshHandler.getHintView().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
            }
            return;
        }
        // Ids returned from bindDoctorView for each row, the photo and the row view, which
        // handleItemClick tells apart.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);
        doctorList = new ArrayList<>();
        doctorList.addAll(doctors);

        for (Doctor doctor : doctorList) {
            if (!StringUtils.isEmpty(groupId)) {
                if (addMode) {
                    if (groupMembers.contains(doctor)) {
                        doctor.unDischeckable = true;
                        doctor.isChecked = true;
                    }
                    if (SelectedTalkDoctors.membersToAdd.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                } else {
                    if (SelectedTalkDoctors.membersToDelete.contains(doctor)) {
                        doctor.isChecked = true;
                    } else {
                        doctor.isChecked = false;
                    }
                }
            } else {
                if (SelectedTalkDoctors.selectedDoctors.contains(doctor)) {
                    doctor.isChecked = true;
                } else {
                    doctor.isChecked = false;
                }
            }
        }
        // Builds the selection strip before the main adapter exists. Any checked doctor not yet in
        // the selection list and not a group member is added to it.
        showSelectedDoctors(doctorList);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintView().hide();
        } else {
            refreshHandler.getHintView().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_apppint_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_consult_item_select_doctor_groupchat) {

            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, Doctor item) {

                return bindDoctorView(vh, position, item);
            }

            // Fills one row. Locked group members get the grey selected drawable without a checked
            // state; other rows show the checkbox ticked from isIschecked(). A missing
            // professional title becomes an empty string.
            public ArrayList<Integer> bindDoctorView(BaseRecyclerViewAdapter.VH vh, int position, Doctor doctor) {
                TextView tvDoctorTitle = vh.getView(R.id.tv_attending_disease);
                TextView tvDoctorAddress = vh.getView(R.id.tv_department_hospital);
                TextView tvDoctorName = vh.getView(R.id.tv_name);
                ImageView ivDoctorPhoto = vh.getView(R.id.iv_photo);
                CheckBox chbox = vh.getView(R.id.chbox);
                if (doctor.unDischeckable) {
                    chbox.setButtonDrawable(R.drawable.ngr_consult_checkbox_selected_grey);
                } else {
                    chbox.setButtonDrawable(R.drawable.checkbox);
                    if (doctor.isIschecked()) {
                        chbox.setChecked(true);
                    } else {
                        chbox.setChecked(false);
                    }
                }
                String title = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tvDoctorName.setText(doctor.name + "  " + title);
                tvDoctorTitle.setText("擅长:" + doctor.domain);
                tvDoctorAddress.setText(doctor.organProfessionText + "  " + doctor.organText);
                DoctorUtils.displayAvatar(doctor, ivDoctorPhoto);
                return ids;
            }
        };

        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor item) {
                handleItemClick(view, position, item);
            }

            // The photo opens the doctor's profile. A row tap toggles the doctor in the selection
            // list unless the doctor is locked, is the signed-in doctor, or is a team. In add
            // mode, ticking a new doctor is refused once the group plus pending additions reach
            // 100, or selectedDoctors holds 99; e.g. 95 members and 5 pending give 100, so the
            // dialog shows instead.
            public void handleItemClick(final View view, int position, final Doctor doctor) {
                int id = view.getId();
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo(DoctorListForTalkActivity.this, doctor.doctorId.intValue());
                } else if (id == R.id.list_item) {
                    if (doctor.unDischeckable) {
                        return;
                    }
                    if (AppSession.doctor.doctorId.intValue() == doctor.doctorId.intValue()) {
                        return;
                    }
                    if (doctor.getTeams()) {
                        ToastHelper.showShort(getString(R.string.ngr_consult_message_doctor_teams_cannot_add));
                        return;
                    }
                    int curMemberCount = SelectedTalkDoctors.membersToAdd.size() + groupMembers.size();
                    if (addMode && !doctor.isChecked &&
                            (curMemberCount >= 100 ||
                                    SelectedTalkDoctors.selectedDoctors.size() >= 99)) {
                        //超出群人数限制
                        ConfirmDialog.showConfirm(DoctorListForTalkActivity.this, getString(R.string.ngr_consult_message_member_count_full), new DialogClickListener() {
                            @Override
                            public void onClick() {

                            }
                        });
                        return;
                    }

                    // The flag is flipped first, then list membership is toggled to match, so a
                    // doctor ends up in the selection list exactly when isChecked is true.
                    doctor.isChecked = !doctor.isChecked;
                    if (!StringUtils.isEmpty(groupId)) {
                        if (addMode) {
                            if (SelectedTalkDoctors.membersToAdd.contains(doctor)) {
                                SelectedTalkDoctors.membersToAdd.remove(doctor);
                            } else {
                                SelectedTalkDoctors.membersToAdd.add(doctor);
                            }
                        } else {
                            if (SelectedTalkDoctors.membersToDelete.contains(doctor)) {
                                SelectedTalkDoctors.membersToDelete.remove(doctor);
                            } else {
                                SelectedTalkDoctors.membersToDelete.add(doctor);
                            }
                        }
                    } else {
                        if (SelectedTalkDoctors.selectedDoctors.contains(doctor)) {
                            SelectedTalkDoctors.selectedDoctors.remove(doctor);
                        } else {
                            SelectedTalkDoctors.selectedDoctors.add(doctor);
                        }
                    }

                    // Updates the tapped row's checkbox directly rather than rebinding the whole
                    // list.
                    CheckBox cBox = (CheckBox) view.findViewById(R.id.chbox);
                    cBox.setButtonDrawable(R.drawable.checkbox);
                    if (doctor.isIschecked()) {
                        cBox.setChecked(true);
                    } else {
                        cBox.setChecked(false);
                    }

                    // Posting the scroll lets the strip take in the new item count before it
                    // scrolls to the last, most recently added avatar.
                    selectedRecyclerView.getAdapter().notifyDataSetChanged();
                    selectedRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (selectedRecyclerView.getAdapter() != null && selectedRecyclerView.getAdapter().getItemCount() > 0) {
                                selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                            }
                        }
                    });

                    // Same label and colour rules as in onResume, applied at once after each
                    // toggle.
                    if (!StringUtils.isEmpty(groupId)) {
                        if (addMode) {
                            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.membersToAdd)) {
                                confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.membersToAdd.size())).concat(")"));
                                confirmButton.setBackgroundResource(R.color.textColorBlue);
                            } else {
                                confirmButton.setText("确定");
                                confirmButton.setBackgroundResource(R.color.textColorHint);
                            }
                        } else {
                            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.membersToDelete)) {
                                deleteButton.setText("删除(".concat(String.valueOf(SelectedTalkDoctors.membersToDelete.size())).concat(")"));
                                deleteButton.setBackgroundResource(R.color.textColorBlue);
                            } else {
                                deleteButton.setText("删除");
                                deleteButton.setBackgroundResource(R.color.textColorHint);
                            }
                        }
                    } else {
                        if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.selectedDoctors)) {
                            confirmButton.setText("确定(".concat(String.valueOf(SelectedTalkDoctors.selectedDoctors.size())).concat(")"));
                            confirmButton.setBackgroundResource(R.color.textColorBlue);
                        } else {
                            confirmButton.setText("确定");
                            confirmButton.setBackgroundResource(R.color.textColorHint);
                        }
                    }
                }
            }
        });

        refreshRecyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        refreshRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Merges checked doctors from the given page into the selection list for the current mode,
     * skipping ones already there and group members. That list is then shown in the horizontal
     * strip. A null page adds nothing. With an adapter and a non-empty selection it is refreshed
     * and scrolled to the end; otherwise a new adapter is set on the shared list.
     */
    private void showSelectedDoctors(ArrayList<Doctor> doctors) {
        if (doctors == null) {
            doctors = new ArrayList<>();
        }
        ArrayList<Doctor> selectedList;
        if (!StringUtils.isEmpty(groupId)) {
            if (addMode) {
                for (Doctor doctor : doctors) {
                    if (doctor.isChecked && !SelectedTalkDoctors.membersToAdd.contains(doctor) && !groupMembers.contains(doctor)) {
                        SelectedTalkDoctors.membersToAdd.add(doctor);
                    }
                }
                selectedList = SelectedTalkDoctors.membersToAdd;
            } else {
                for (Doctor doctor : doctors) {
                    if (doctor.isChecked && !SelectedTalkDoctors.membersToDelete.contains(doctor) && !groupMembers.contains(doctor)) {
                        SelectedTalkDoctors.membersToDelete.add(doctor);
                    }
                }
                selectedList = SelectedTalkDoctors.membersToDelete;
            }
        } else {
            for (Doctor doctor : doctors) {
                if (doctor.isChecked && !SelectedTalkDoctors.selectedDoctors.contains(doctor) && !groupMembers.contains(doctor)) {
                    SelectedTalkDoctors.selectedDoctors.add(doctor);
                }
            }
            selectedList = SelectedTalkDoctors.selectedDoctors;
        }


        if (selectedAdapter != null && selectedList.size() > 0) {
            selectedAdapter.setDataList(selectedList);
            selectedAdapter.notifyDataSetChanged();
            selectedRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (selectedRecyclerView.getAdapter() != null && selectedRecyclerView.getAdapter().getItemCount() > 0) {
                        selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                    }
                }
            });
        } else {
            // Each strip item shows only the doctor's avatar.
            selectedAdapter = new BaseRecyclerViewAdapter<Doctor>(selectedList, R.layout.ngr_consult_activity_index_gallery_item) {
                @Override
                public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, Doctor item) {
                    return bindGalleryItem(vh, position, item);
                }

                public ArrayList<Integer> bindGalleryItem(BaseRecyclerViewAdapter.VH vh, final int position,
                                                          final Doctor doctor) {
                    ImageView ivDoctorPhoto = vh.getView(R.id.id_index_gallery_item_image);
                    DoctorUtils.displayAvatar(doctor, ivDoctorPhoto);
                    return null;
                }
            };


            final LinearLayoutManager mgr = new LinearLayoutManager(this);
            mgr.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedRecyclerView.setLayoutManager(mgr);
            selectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
            selectedRecyclerView.setAdapter(selectedAdapter);
        }

    }

    /**
     * Confirm with a group sends the pending additions. Confirm without a group calls
     * ActivityStack.finishBefore with SelectDoctorForTalk and opens TalkMembersActivity. Both are
     * skipped when the matching list is empty. Delete asks for confirmation first.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm) {
            if (!StringUtils.isEmpty(groupId)) {
                if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.membersToAdd)) {
                    addMembers();
                }
            } else if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.selectedDoctors)) {
                ActivityStack.finishBefore(SelectDoctorForTalk.class);
                TalkMembersActivity.launchFromActivity(this, groupId);
            }
        } else if (id == R.id.delete) {
            if (CollectionUtils.isNotEmpty(SelectedTalkDoctors.membersToDelete)) {
                String hint;
                // The prompt names one member, two members, or the first two plus the total; e.g.
                // five selected give both names followed by "等5位群成员 ?".
                if (SelectedTalkDoctors.membersToDelete.size() == 1) {
                    hint = "确定删除群成员" + SelectedTalkDoctors.membersToDelete.get(0).getName() + "?";
                } else if (SelectedTalkDoctors.membersToDelete.size() == 2) {
                    hint = "确定删除群成员" + SelectedTalkDoctors.membersToDelete.get(0).getName() + "、" + SelectedTalkDoctors.membersToDelete.get(1)
                            .getName() + "　?";
                } else {
                    hint = "确定删除群成员" + SelectedTalkDoctors.membersToDelete.get(0).getName() + "、" + SelectedTalkDoctors.membersToDelete.get(1).getName() + "等" + SelectedTalkDoctors.membersToDelete.size() + "位群成员 ?";
                }
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setMessage(hint);
                builder.setNegativeButton(Html.fromHtml("<font color='#26ABFE'>取消</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(Html.fromHtml("<font color='#7C7C7C'>删除</font>"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMembers();
                        dialog.dismiss();
                    }
                }).create().show();
            }
        }
    }

    /**
     * Sends the ids of all members marked for removal, along with the signed-in doctor's id, and
     * holds a loading dialog. The subscription ends when the activity is destroyed. On success it
     * clears the removal list, posts both change events and closes. On error it only hides the
     * dialog, so the selection stays for another try.
     */
    private void deleteMembers() {
        ArrayList<Integer> doctorIds = new ArrayList<>();
        for (Doctor doctor : SelectedTalkDoctors.membersToDelete) {
            doctorIds.add(doctor.doctorId);
        }
        LoadingDialog.show(this);
        ApiClient.getInstance().create(MeetClinicApi.class)
                .removeGroupMembers(groupId, doctorIds, AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        onDeleteSuccess(s);
                    }

                    public void onDeleteSuccess(@NonNull String s) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort("删除成功");
                        SelectedTalkDoctors.membersToDelete.clear();
                        EventBus.getDefault().post(new SelectedTalkDocChangeEvent());
                        EventBus.getDefault().post(new ChangeTalkMembersEvent());
                        finish();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the ids of all pending additions to the group in the same way. On success it clears
     * membersToAdd, posts both change events and calls ActivityStack.finishBetween with
     * SelectDoctorForTalk and this class. On error it shows the error message and keeps the
     * selection.
     */
    private void addMembers() {
        final ArrayList<Integer> doctorIds = new ArrayList<>();
        for (Doctor doctor : SelectedTalkDoctors.membersToAdd) {
            doctorIds.add(doctor.doctorId);
        }
        LoadingDialog.show(this);
        ApiClient.getInstance().create(MeetClinicApi.class)
                .addMembersToGroup(groupId, doctorIds, AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        onAddSuccess(s);
                    }

                    public void onAddSuccess(@NonNull String s) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort("添加成功");
                        SelectedTalkDoctors.membersToAdd.clear();
                        EventBus.getDefault().post(new SelectedTalkDocChangeEvent());
                        EventBus.getDefault().post(new ChangeTalkMembersEvent());
                        ActivityStack.finishBetween(SelectDoctorForTalk.class, DoctorListForTalkActivity.class);

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ToastHelper.showShort(e.getMessage());
                        LoadingDialog.dismiss();
                    }
                });

    }
}
