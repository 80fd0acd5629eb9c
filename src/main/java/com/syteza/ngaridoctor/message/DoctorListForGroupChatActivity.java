/*
 * Lets the signed-in doctor pick doctors for a group chat from one of four lists: a department's
 * doctors, followed doctors, search results, or a group's current members for removal. The launch
 * helpers put the mode, group id and member list into the Intent, and onCreate reads them before
 * initByListType loads the list. Picks live in GroupChatState's shared lists rather than in this
 * activity. With a groupId they are addedDoctors or removedDoctors, and without one they are
 * selectedDoctors, so picks made in one instance still show in the next and in onResume. Each item
 * click toggles a doctor in the list for the current mode, redraws the horizontal strip of picks,
 * and updates the count on the confirm or delete button. Confirm then posts an add request or
 * opens the members screen, and delete posts a remove request after a dialog.
 */
package com.syteza.ngaridoctor.message;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SearchDoctorEvent;
import com.syteza.ngaridoctor.http.request.AddGroupMembersRequest;
import com.syteza.ngaridoctor.http.request.FindRelationDoctorListStartBus;
import com.syteza.ngaridoctor.http.request.QueryDoctorList;
import com.syteza.ngaridoctor.http.request.RemoveGroupMembersRequest;
import com.syteza.ngaridoctor.http.request.SearchDoctorRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QueryDoctorListResponse;
import com.syteza.ngaridoctor.http.response.SearchDoctorResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Registered under this route path, so it can also be opened by path instead of through the launch
 * helpers below.
 */
@Route(path = "/message/doctorlist")
public class DoctorListForGroupChatActivity extends SysFragmentActivity {
    /**
     * Read from the Intent only in department mode; the other modes leave it null.
     */
    Department department;
    /**
     * Holds the default until initByListType overwrites it from the Intent; InformRefreshEvent
     * checks it to decide whether to reload.
     */
    ListType listType = ListType.DepartDoctors;
    private RecyclerView recyclerView;
    /**
     * 标记是否显示了组别
     */
    boolean markApplied;
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    //进行搜索的请求
    private SearchDoctorRequest searchRequest;
    //搜索医生时使用
    private int start;
    /**
     * Sent with each search page; it switches from 0 to 1 at most once, when a search response
     * first reports mark == 1.
     */
    private int mask;
    /**
     * Created on the first showDoctors call, and every later call reuses it, either replacing or
     * appending its data.
     */
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    /**
     * Adapter for the horizontal strip of picked doctors. It is built from the GroupChatState list
     * that matches the current mode.
     */
    BaseRecyclerViewAdapter<Doctor> selectedAdapter;
    private RecyclerView selectedRecyclerView;
    private TextView confirmButton;
    private TextView deleteButton;
    //true 增加群成员模式，false 减少群成员模式
    private boolean isConfirmMode;
    /**
     * Sent with the department and followed-doctor requests; the search request carries its own
     * fields.
     */
    private int bussType;
    /**
     * Rebuilt on every showDoctors call as a new list holding the same Doctor objects, so changing
     * isChecked here changes the objects in GroupChatState too.
     */
    private ArrayList<Doctor> doctorList;
    /**
     * An empty groupId means doctors are being picked for a new chat and go to selectedDoctors. A
     * set groupId edits that group's members through addedDoctors or removedDoctors.
     */
    private String groupId;
    /**
     * Never null after onCreate. In add mode these doctors are greyed out and cannot be picked,
     * and picked doctors are counted against them for the member limit.
     */
    private ArrayList<Doctor> groupMembers;

    /**
     * Puts no KEY_DATA_BOOLEN extra, so onCreate falls back to true and the list opens in add mode
     * whatever isAdd is.
     */
    public static void launchForDepart(Context context, Department department, int bussType, boolean
            hideAction, boolean isAdd, String groupId, ArrayList<Doctor> groupMembers) {
        Intent intent = new Intent(context, DoctorListForGroupChatActivity.class);
        intent.putExtra("KEY_DATA_SERIALIZABLE", department);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        intent.putExtra("ListType", ListType.DepartDoctors.name());
        intent.putExtra("hideAction", hideAction);
        intent.putExtra("groupMembersList", groupMembers);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * Opens the list of doctors the signed-in doctor follows. isAdd chooses between the confirm
     * button and the delete button.
     */
    public static void launchForRelation(Context context, int bussType, boolean isAdd,
                                         String groupId, ArrayList<Doctor> doctors) {
        Intent intent = new Intent(context, DoctorListForGroupChatActivity.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        intent.putExtra("KEY_DATA_BOOLEN", isAdd);
        intent.putExtra("ListType", ListType.RelationDoctors.name());
        intent.putExtra("groupMembersList", doctors);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * Opens a list of the given doctors with no network load. Callers pass isAdd false so the
     * delete button is shown.
     */
    public static void launchForRemove(Context context, int bussType, boolean isAdd,
                                       String groupId, ArrayList<Doctor> doctors) {
        Intent intent = new Intent(context, DoctorListForGroupChatActivity.class);
        intent.putExtra("KEY_DATA_INTEGER", bussType);
        intent.putExtra("KEY_DATA_BOOLEN", isAdd);
        intent.putExtra("ListType", ListType.RemoveMembers.name());
        intent.putExtra("groupMembersList", doctors);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
    }

    /**
     * The Intent carries a constant's name() and initByListType turns it back with valueOf, so
     * renaming a constant breaks any caller that still passes the old name.
     */
    public enum ListType {
        SearchDoctors,
        RelationDoctors,
        DepartDoctors,
        RemoveMembers
    }

    /**
     * Order matters. The refresh view and the Intent extras must be ready before initViews and
     * initByListType, because both read isConfirmMode, groupId and groupMembers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_doctorlist_groupchat);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Starts with pull-to-refresh and auto-refresh off; only department mode turns refresh
        // back on.
        refreshHandler.setAutoRefresh(false);
        recyclerView = refreshHandler.getRecyclerView();
        refreshHandler.setRefreshEnabled(false);

        recyclerView.addItemDecoration(new DividerDecoration(this, OrientationHelper.VERTICAL));
        // Falls back to 4 when the caller put no value.
        bussType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        // Defaults to add mode when the extra is absent, as it is for launchForDepart.
        isConfirmMode = getIntent().getBooleanExtra("KEY_DATA_BOOLEN", true);
        groupId = getIntent().getStringExtra("groupId");
        groupMembers = (ArrayList<Doctor>) getIntent().getSerializableExtra("groupMembersList");
        // A missing member list becomes empty, so the contains checks in showDoctors and the
        // member-limit sum can run without null checks.
        groupMembers = groupMembers == null ? new ArrayList<Doctor>() : groupMembers;
        // Registers for SearchDoctorEvent and InformRefreshEvent; onDestroy unregisters to match.
        EventBus.getDefault().register(this);
        initViews();
        initByListType();
    }

    /**
     * Sets up the picked-doctor strip and shows only one of the two action buttons: confirm in add
     * mode, delete in remove mode.
     */
    private void initViews() {
        selectedRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(manager);
        confirmButton = (TextView) findViewById(R.id.confirm);
        deleteButton = (TextView) findViewById(R.id.delete);
        if (isConfirmMode) {
            confirmButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        setClickableItems(R.id.confirm, R.id.delete);
    }

    /**
     * 搜索模式
     */
    private void initSearchMode() {
        // Nothing is loaded here: the first search runs when a SearchDoctorEvent supplies the
        // request, and each later page comes from load-more.
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                searchDoctors();
            }
        });
        mHintView.getActionBar().setTitle(getResources().getString(R.string.appoint_select_docter));
    }

    /**
     * 加载加入群的关系医生
     */
    private void initRelationMode() {
        mHintView.getActionBar().setTitle("我关注的医生");

        // Load-more and pull-to-refresh both call loadRelationDoctors, which reads the shared
        // start offset. Refresh first sets start to 0, so the new first page replaces the list.
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadRelationDoctors();
            }
        });

        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                loadRelationDoctors();
            }
        });
        // The first page is requested right away, with start still 0.
        loadRelationDoctors();
        refreshHandler.setLoadMoreEnabled(true);
    }

    /**
     * Shows the members passed in by the caller directly, with no network call and no paging.
     */
    private void initRemoveMode() {
        mHintView.getActionBar().setTitle("删除成员");
        refreshHandler.setLoadMoreEnabled(false);
        showDoctors(groupMembers, false);
    }

    /**
     * 根据列表类型初始化界面
     */
    private void initByListType() {
        // valueOf throws if the extra is missing or is not a constant name; all three launch
        // helpers put one.
        listType = ListType.valueOf(getIntent().getStringExtra("ListType"));
        switch (listType) {
            case RelationDoctors:
                initRelationMode();
                break;
            case SearchDoctors:
                initSearchMode();
                break;
            case RemoveMembers:
                initRemoveMode();
                break;
            case DepartDoctors:
                initDepartMode();
                break;
        }
    }

    /**
     * Takes the search request from the event and starts paging from the current start and mask
     * values.
     */
    public void onEventMainThread(SearchDoctorEvent event) {
        searchRequest = event.mRequest;
        // Clears the sticky copy of the event so it is not delivered again to a later
        // registration.
        EventBus.getDefault().removeStickyEvent(SearchDoctorEvent.class);
        searchDoctors();
    }

    /**
     * Only the followed-doctor list reloads on this event. It restarts from offset 0 so the first
     * page replaces the list.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        if (ListType.RelationDoctors == listType) {
            start = 0;
            loadRelationDoctors();
        }
    }

    /**
     * 显示科室下的所有医生，可以刷新
     */
    private void initDepartMode() {
        // Department mode depends on this extra; launchForDepart is the only helper here that sets
        // it.
        department = (Department) getIntent().getSerializableExtra("KEY_DATA_SERIALIZABLE");
        refreshHandler.setLoadMoreEnabled(false);
        mHintView.getActionBar().setTitle(department.getName());
        // The only mode that turns pull-to-refresh on. Refresh reloads the whole department, since
        // this list has no paging.
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                queryDepartDoctors();
            }
        });
        queryDepartDoctors();
    }

    /**
     * 获取科室下的所有医生
     */
    private void queryDepartDoctors() {
        // Requests the whole department in one call. The response object is itself passed to
        // showDoctors as the doctor list, and isRefresh is false, so each load replaces the rows.
        QueryDoctorList request = new QueryDoctorList();
        request.bussType = bussType;
        request.departId = department.getDeptId();
        request.organId = department.getOrganId();
        request.flag = 1;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                QueryDoctorListResponse data = (QueryDoctorListResponse) response;
                showDoctors(data, false);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {
                // A failed load only resets the pull header, and the rows already shown stay on
                // screen.
                refreshHandler.resetHeader();
            }
        });
    }

    /**
     * 搜索医生
     */
    private void searchDoctors() {
        // Copies the shared paging counters into the request before each post, so a page depends
        // on how many earlier calls ran and whether they succeeded.
        searchRequest.start = start;
        searchRequest.mask = mask;
        JsonHttpUtil.postRequest(searchRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                SearchDoctorResponse data = (SearchDoctorResponse) response;
                // start was raised by 10 right after posting, so a callback running after that
                // sees 10 for the first page and replaces the rows. For the second page it sees 20
                // and appends them.
                showDoctors(data.docList, start > 10);
                // Only the first response that reports mark == 1 while mask is 0 switches paging.
                // After that, mask is 1 and the next page starts from data.teamCount instead of
                // from the running count.
                if (markApplied == false && data.mark == 1 && mask == 0) {
                    markApplied = true;
                    mask = 1;
                    start = data.teamCount;
                }
                // An empty page turns load-more off, and a non-empty one keeps it on.
                if (CollectionUtils.isNotEmpty(data.docList)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {
                // Undoes the step added when the call was posted. For example, a failed call sent
                // with start 10 leaves start at 20, which goes back to 10 so load-more asks for
                // the same page again.
                searchRequest.start -= 10;
                start -= 10;
                refreshHandler.resetHeader();
            }
        });
        // Runs right after the post is made, not in a callback, so the page size is fixed at 10
        // here.
        start += 10;
    }

    /**
     * The GroupChatState lists may have changed in another screen while this one was hidden, so
     * the strip and the button label are refreshed from them each time the activity comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // When no strip adapter exists yet, showSelectedDoctors(null) builds one from the shared
        // list for the current mode without adding anything to it.
        if (selectedRecyclerView != null && selectedRecyclerView.getAdapter() != null) {
            selectedRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            showSelectedDoctors(null);
        }

        // The button label counts the GroupChatState list for the current mode: addedDoctors or
        // removedDoctors when a groupId is set, selectedDoctors otherwise.
        if (!StringUtils.isEmpty(groupId)) {
            if (isConfirmMode) {
                //显示确定数量
                if (CollectionUtils.isNotEmpty(GroupChatState.addedDoctors)) {
                    confirmButton.setText("确定(".concat(String.valueOf(GroupChatState.addedDoctors.size())).concat(")"));
                    confirmButton.setBackgroundResource(R.color.textColorBlue);
                } else {
                    confirmButton.setText("确定");
                    confirmButton.setBackgroundResource(R.color.textColorHint);
                }
            } else {
                if (CollectionUtils.isNotEmpty(GroupChatState.removedDoctors)) {
                    deleteButton.setText("删除(".concat(String.valueOf(GroupChatState.removedDoctors.size())).concat(")"));
                    deleteButton.setBackgroundResource(R.color.textColorBlue);
                } else {
                    deleteButton.setText("删除");
                    deleteButton.setBackgroundResource(R.color.textColorHint);
                }
            }
        } else {
            if (CollectionUtils.isNotEmpty(GroupChatState.selectedDoctors)) {
                confirmButton.setText("确定(".concat(String.valueOf(GroupChatState.selectedDoctors.size())).concat(")"));
                confirmButton.setBackgroundResource(R.color.textColorBlue);
            } else {
                confirmButton.setText("确定");
                confirmButton.setBackgroundResource(R.color.textColorHint);
            }
        }
    }

    /**
     * Remove-mode picks are cleared on close. addedDoctors and selectedDoctors are left as they
     * are, so add-mode picks still exist after this screen closes.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (!StringUtils.isEmpty(groupId)) {
            if (!isConfirmMode) {
                GroupChatState.removedDoctors.clear();
            }
        }
    }

    /**
     * Unlike searchDoctors, this sends the current offset and then raises start by 10 before
     * posting. Example: the first call sends 0 and leaves start at 10.
     */
    private void loadRelationDoctors() {
        FindRelationDoctorListStartBus request = new FindRelationDoctorListStartBus();
        request.doctorId = AppSession.doctorId;
        request.start = this.start;
        request.bussType = this.bussType;
        start += 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                DoctorListResponse doctorsResponse = (DoctorListResponse) response;
                // With start already raised, the first page (start 10) replaces the rows and later
                // pages (20, 30, …) are appended.
                showDoctors(doctorsResponse, start > 10);
                refreshHandler.resetHeader();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {
                // Lowers the offset back, so the next load-more or event asks for the same page
                // again.
                start = start - 10;
                refreshHandler.resetHeader();
            }
        });
    }

    /**
     * Sets each doctor's check state from the GroupChatState list for the current mode, then shows
     * the rows. The first call builds both adapters. Later calls replace the rows when isRefresh
     * is false and append them when it is true. A null list is shown as empty.
     */
    private void showDoctors(ArrayList<Doctor> docList, boolean isRefresh) {
        if (docList == null) {
            docList = new ArrayList<>();
        }
        // The adapter already exists, so only the data and the empty-list hint change; the strip
        // adapter is left alone.
        if (doctorAdapter != null) {
            doctorList = new ArrayList<>();
            doctorList.addAll(docList);
            for (Doctor doc : doctorList) {
                if (!StringUtils.isEmpty(groupId)) {
                    if (isConfirmMode) {
                        // A current member gets unDischeckable, which greys its checkbox and
                        // blocks clicks. The next test then sets isChecked from addedDoctors
                        // alone. contains uses Doctor.equals.
                        if (groupMembers.contains(doc)) {
                            // 如果医生已存在群中，变更为灰色不可选中
                            doc.unDischeckable = true;
                            doc.isChecked = true;
                        }
                        if (GroupChatState.addedDoctors.contains(doc)) {
                            doc.isChecked = true;
                        } else {
                            doc.isChecked = false;
                        }
                    } else {
                        // In remove mode, only the doctors already in removedDoctors start
                        // checked.
                        if (GroupChatState.removedDoctors.contains(doc)) {
                            doc.isChecked = true;
                        } else {
                            doc.isChecked = false;
                        }
                    }
                } else {
                    if (GroupChatState.selectedDoctors.contains(doc)) {
                        doc.isChecked = true;
                    } else {
                        doc.isChecked = false;
                    }
                }
            }
            // Appending keeps earlier pages; setDataList drops them. The empty hint below is based
            // on what the adapter holds after that.
            if (isRefresh) {
                doctorAdapter.addDataList(doctorList);
            } else {
                doctorAdapter.setDataList(doctorList);
            }
            doctorAdapter.notifyDataSetChanged();
            // Checks the adapter's full data, not just this page, so an empty later page does not
            // show the no-doctor hint over rows already loaded.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().hideHint();
            } else {
                refreshHandler.getHintViewFrame().showHint(R.drawable.nodoctor, getString(R.string.apppint_hint_nodoctor), null);
            }
            return;
        }
        // The avatar and the row are the two views bound for clicks. bindDoctorView returns this
        // list, and handleItemClick switches on these view ids.
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.iv_photo);
        viewIds.add(R.id.list_item);

        doctorList = new ArrayList<>();
        doctorList.addAll(docList);

        // The same check-state rules as the branch above, applied before the first adapter is
        // built.
        for (Doctor doc : doctorList) {
            if (!StringUtils.isEmpty(groupId)) {
                if (isConfirmMode) {
                    if (groupMembers.contains(doc)) {
                        // 如果医生已存在群中，变更为灰色不可选中
                        doc.unDischeckable = true;
                        doc.isChecked = true;
                    }
                    if (GroupChatState.addedDoctors.contains(doc)) {
                        doc.isChecked = true;
                    } else {
                        doc.isChecked = false;
                    }
                } else {
                    if (GroupChatState.removedDoctors.contains(doc)) {
                        doc.isChecked = true;
                    } else {
                        doc.isChecked = false;
                    }
                }
            } else {
                if (GroupChatState.selectedDoctors.contains(doc)) {
                    doc.isChecked = true;
                } else {
                    doc.isChecked = false;
                }
            }

        }
        // Adds any checked doctors from this first page to the shared list for the current mode,
        // then builds the strip. In remove mode it adds nothing, because every shown doctor is a
        // group member.
        showSelectedDoctors(doctorList);
        if (CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintViewFrame().hideHint();
        } else {
            refreshHandler.getHintViewFrame().showHint(R.drawable.nodoctor, getString(R.string.apppint_hint_nodoctor), null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.item_select_doctor_groupchat) {

            @Override
            public ArrayList bindDataToView(VH vh, int pos, Doctor doc) {
                return bindDoctorView(vh, pos, doc);
            }

            public ArrayList<Integer> bindDoctorView(VH vh, int pos, Doctor doc) {
                TextView tv_disease = (TextView) vh.getViewById(R.id.tv_attending_disease);
                TextView tv_department_hospital = (TextView) vh.getViewById(R.id.tv_department_hospital);
                TextView tv_name_title = (TextView) vh.getViewById(R.id.tv_name);
                ImageView picturehead = (ImageView) vh.getViewById(R.id.iv_photo);
                CheckBox cb = (CheckBox) vh.getViewById(R.id.chbox);
                // Greyed rows keep the grey drawable and their checked state is not set. Other
                // rows show isIschecked(), because recycled views would otherwise keep the state
                // of the previous doctor.
                if (doc.unDischeckable == true) {
                    // 如果医生已存在群中，变更为灰色不可选中
                    cb.setButtonDrawable(R.drawable.checkbox_selected_grey);
                } else {
                    cb.setButtonDrawable(R.drawable.checkbox);

                    if (doc.isIschecked()) {
                        cb.setChecked(true);
                    } else {
                        cb.setChecked(false);
                    }
                }

                // A missing title becomes an empty string, so the row shows the name followed by
                // two spaces.
                String titleText = StringUtils.isEmpty(doc.proTitleText) ? "" : doc.proTitleText;
                tv_name_title.setText(doc.name + "  " + titleText);
                tv_disease.setText("擅长:" + doc.domain);
                tv_department_hospital.setText(doc.organProfessionText + "  " + doc.organText);
                DoctorUtils.displayAvatar(doc, picturehead);
                return viewIds;
            }
        };

        // Clicks are handled in place: shared state, the checkbox, the strip and the button label
        // are all changed here, without rebuilding the list.
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int postion, Doctor entity) {

                handleItemClick(view, postion, entity);
            }

            public void handleItemClick(View view, int postion, Doctor doc) {
                switch (view.getId()) {
                    // A tap on the avatar opens the doctor's profile and does not change the
                    // selection.
                    case R.id.iv_photo:
                        DoctorUtils.startDoctorInfo(DoctorListForGroupChatActivity.this, doc.doctorId.intValue());
                        break;
                    case R.id.list_item:
                        // 如果是已经选择过的那么直接返回，不能重新选
                        if (doc.unDischeckable == true) {
                            return;
                        }

                        // The signed-in doctor cannot pick themself; the ids are compared as int
                        // values.
                        if (AppSession.doctor.doctorId.intValue() == doc.doctorId.intValue()) {
                            return;
                        }
                        // A doctor for whom getTeams() is true cannot be picked. A toast explains
                        // this, and nothing is changed.
                        if (doc.getTeams()) {
                            ToastHelper.showShort(getString(R.string.message_doctor_teams_cannot_add));
                            return;
                        }
                        // Counts the group after the pending additions, for the limit check below.
                        int size = GroupChatState.addedDoctors.size() + groupMembers.size();
                        // Only checking a doctor in add mode is blocked, so unchecking is always
                        // allowed. Example: 95 members plus 5 added gives 100, so a sixth pick
                        // shows the full dialog. selectedDoctors is held to 100 on its own in the
                        // same way.
                        if (isConfirmMode && doc.isChecked == false &&
                                (size >= 100 || GroupChatState.selectedDoctors.size() >= 100)) {
                            ConfirmDialog.show(DoctorListForGroupChatActivity.this, getString(R.string.message_member_count_full), new DialogClickListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                            return;
                        }
                        // The flag is flipped first. The shared list is then toggled by its own
                        // contains check, so the flag and the list stay matched as long as each
                        // doctor's flag agreed with the list before the click.
                        doc.isChecked = !doc.isChecked;
                        if (!StringUtils.isEmpty(groupId)) {
                            if (isConfirmMode) {
                                if (GroupChatState.addedDoctors.contains(doc)) {
                                    GroupChatState.addedDoctors.remove(doc);
                                } else {
                                    GroupChatState.addedDoctors.add(doc);
                                }
                            } else {
                                if (GroupChatState.removedDoctors.contains(doc)) {
                                    GroupChatState.removedDoctors.remove(doc);
                                } else {
                                    GroupChatState.removedDoctors.add(doc);
                                }
                            }
                        } else {
                            if (GroupChatState.selectedDoctors.contains(doc)) {
                                GroupChatState.selectedDoctors.remove(doc);
                            } else {
                                GroupChatState.selectedDoctors.add(doc);
                            }
                        }

                        // Updates the clicked row's checkbox directly, since the list adapter is
                        // not notified of this change.
                        CheckBox cb = (CheckBox) view.findViewById(R.id.chbox);
                        cb.setButtonDrawable(R.drawable.checkbox);

                        if (doc.isIschecked()) {
                            cb.setChecked(true);
                        } else {
                            cb.setChecked(false);
                        }
                        // post runs the scroll after the strip has laid out its new data, so the
                        // item count includes a doctor that was just added and the last pick
                        // scrolls into view.
                        selectedRecyclerView.getAdapter().notifyDataSetChanged();
                        selectedRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (selectedRecyclerView.getAdapter() != null) {
                                    if (selectedRecyclerView.getAdapter().getItemCount() > 0) {
                                        selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                                    }
                                }
                            }
                        });

                        // Same label rule as onResume: the count shows while the current list is
                        // non-empty, with blue for ready and the hint colour for nothing picked.
                        if (!StringUtils.isEmpty(groupId)) {
                            if (isConfirmMode) {
                                //显示确定数量
                                if (CollectionUtils.isNotEmpty(GroupChatState.addedDoctors)) {
                                    confirmButton.setText("确定(".concat(String.valueOf(GroupChatState.addedDoctors.size())).concat(")"));
                                    confirmButton.setBackgroundResource(R.color.textColorBlue);
                                } else {
                                    confirmButton.setText("确定");
                                    confirmButton.setBackgroundResource(R.color.textColorHint);
                                }
                            } else {
                                if (CollectionUtils.isNotEmpty(GroupChatState.removedDoctors)) {
                                    deleteButton.setText("删除(".concat(String.valueOf(GroupChatState.removedDoctors.size())).concat(")"));
                                    deleteButton.setBackgroundResource(R.color.textColorBlue);
                                } else {
                                    deleteButton.setText("删除");
                                    deleteButton.setBackgroundResource(R.color.textColorHint);
                                }
                            }
                        } else {
                            if (CollectionUtils.isNotEmpty(GroupChatState.selectedDoctors)) {
                                confirmButton.setText("确定(".concat(String.valueOf(GroupChatState.selectedDoctors.size())).concat(")"));
                                confirmButton.setBackgroundResource(R.color.textColorBlue);
                            } else {
                                confirmButton.setText("确定");
                                confirmButton.setBackgroundResource(R.color.textColorHint);
                            }
                        }
                        break;
                }
            }
        });

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    /**
     * Adds each checked doctor in docList that is not yet picked and is not a group member to the
     * shared list for the current mode. It then shows that list in the strip, reusing the adapter
     * while the list is non-empty and building a new one otherwise. A null docList is treated as
     * empty.
     */
    private void showSelectedDoctors(ArrayList<Doctor> docList) {
        if (docList == null) {
            docList = new ArrayList<>();
        }
        ArrayList<Doctor> doctors;
        if (!StringUtils.isEmpty(groupId)) {
            if (isConfirmMode) {
                for (Doctor doc : docList) {
                    if (doc.isChecked) {//增加群成员模式，从非选中到选中
                        if (!GroupChatState.addedDoctors.contains(doc) && !groupMembers.contains(doc)) {
                            GroupChatState.addedDoctors.add(doc);
                        }
                    }
                }
                doctors = GroupChatState.addedDoctors;
            } else {
                //减少群成员模式，从非选中到选中
                for (Doctor doc : docList) {
                    // The loop skips group members, so when it is called from initRemoveMode it
                    // adds nothing, and removedDoctors grows only through item clicks.
                    if (doc.isChecked) {
                        if (!GroupChatState.removedDoctors.contains(doc) && !groupMembers.contains(doc)) {
                            GroupChatState.removedDoctors.add(doc);
                        }
                    }
                }
                doctors = GroupChatState.removedDoctors;
            }
        } else {
            for (Doctor doc : docList) {
                if (doc.isChecked) {
                    if (!GroupChatState.selectedDoctors.contains(doc) && !groupMembers.contains(doc)) {
                        GroupChatState.selectedDoctors.add(doc);
                    }
                }
            }
            doctors = GroupChatState.selectedDoctors;
        }

        // An existing adapter is only refilled when there is something to show. An empty list
        // falls through and builds a fresh adapter on that list.
        if (selectedAdapter != null && (doctors.size() > 0)) {
            selectedAdapter.setDataList(doctors);
            selectedAdapter.notifyDataSetChanged();
            selectedRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (selectedRecyclerView.getAdapter() != null) {
                        if (selectedRecyclerView.getAdapter().getItemCount() > 0) {
                            selectedRecyclerView.smoothScrollToPosition(selectedRecyclerView.getAdapter().getItemCount() - 1);
                        }
                    }
                }
            });
            return;
        }

        // Strip items show only the avatar. bindDoctorView returns null, so no strip views are
        // bound for clicks.
        selectedAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.activity_index_gallery_item) {
            @Override
            public ArrayList bindDataToView(VH vh, int pos, Doctor doctor) {
                return bindDoctorView(vh, pos, doctor);
            }

            public ArrayList<Integer> bindDoctorView(VH vh, int pos, Doctor doctor) {
                ImageView headImg = (ImageView) vh.getViewById(R.id.id_index_gallery_item_image);
                DoctorUtils.displayAvatar(doctor, headImg);
                return null;
            }
        };
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(manager);
        selectedRecyclerView.setItemAnimator(new DefaultItemAnimator());
        selectedRecyclerView.setAdapter(selectedAdapter);
    }

    /**
     * The confirm button acts only when the list for the current mode has picks. The delete button
     * asks first and then calls removeMembers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // With a group, confirm sends only when something is picked. Without one, it calls
            // ActivityStack.finishBefore and opens GroupChatMembersActivity, and the picks remain
            // in selectedDoctors.
            case R.id.confirm:
                if (!StringUtils.isEmpty(groupId)) {
                    if (CollectionUtils.isNotEmpty(GroupChatState.addedDoctors)) {
                        addMembers();
                    }
                } else {
                    if (CollectionUtils.isNotEmpty(GroupChatState.selectedDoctors)) {
                        ActivityStack.finishBefore(SelectdoctorForGroupChat.class);
                        GroupChatMembersActivity.launchWithoutAnimation(this, groupId);
                    }
                }
                break;
            case R.id.delete:
                if (CollectionUtils.isNotEmpty(GroupChatState.removedDoctors)) {
                    String content;
                    // Names one or two picked doctors in full. With three or more, it names the
                    // first two and gives the total, for example "A、B等4位群成员 ?" for four picks.
                    if (GroupChatState.removedDoctors.size() == 1) {
                        content = "确定删除群成员" + GroupChatState.removedDoctors.get(0).getName() + "?";
                    } else if (GroupChatState.removedDoctors.size() == 2) {
                        content = "确定删除群成员" + GroupChatState.removedDoctors.get(0).getName()
                                + "、" + GroupChatState.removedDoctors.get(1).getName() + "\u3000?";
                    } else {
                        content = "确定删除群成员" + GroupChatState.removedDoctors.get(0).getName()
                                + "、" + GroupChatState.removedDoctors.get(1).getName()
                                + "等" + GroupChatState.removedDoctors.size()
                                + "位群成员 ?";
                    }
                    final ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                    alertDialogBuilder.setMessage(content);
                    alertDialogBuilder.setNegativeButton(Html.fromHtml("<font color='#26ABFE'>取消</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    // Only the positive button posts the removal; the negative one just closes the
                    // dialog and keeps the picks.
                    alertDialogBuilder.setPositiveButton(Html.fromHtml("<font color='#7C7C7C'>删除</font>"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            removeMembers();
                            dialog.dismiss();
                        }
                    }).create().show();
                }
                break;
        }
    }

    /**
     * Sends every doctor id in removedDoctors for this group, together with the signed-in doctor's
     * id. A loading dialog stays up until either callback runs.
     */
    private void removeMembers() {
        RemoveGroupMembersRequest request = new RemoveGroupMembersRequest();
        request.groupId = groupId;
        ArrayList<Integer> doctorIds = new ArrayList<>();
        for (Doctor doctor : GroupChatState.removedDoctors) {
            doctorIds.add(doctor.doctorId);
        }
        request.doctorIds = doctorIds;
        request.doctorId = AppSession.doctor.doctorId;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                ToastHelper.showShort("删除成功");
                // On success the picks are cleared before the events are posted and the activity
                // finishes, so onDestroy has nothing left to clear.
                GroupChatState.removedDoctors.clear();
                EventBus.getDefault().post(new SelectedGroupchatDocChangeEvent());
                EventBus.getDefault().post(new ChangeGroupMembersEvent());
                finish();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {
                // On failure removedDoctors is kept, so the user can press delete again to retry.
                LoadingDialog.dismiss();
            }
        }, 100000);
    }

    /**
     * Same request shape as removeMembers, but it sends the ids in addedDoctors.
     */
    private void addMembers() {
        AddGroupMembersRequest request = new AddGroupMembersRequest();
        request.groupId = groupId;
        ArrayList<Integer> doctorIds = new ArrayList<>();
        for (Doctor doctor : GroupChatState.addedDoctors) {
            doctorIds.add(doctor.doctorId);
        }
        request.doctorIds = doctorIds;
        request.doctorId = AppSession.doctor.doctorId;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                ToastHelper.showShort("添加成功");
                // Clears the added picks, tells listeners that the selection and the member list
                // changed, and closes the screens between the selector and this one before
                // GroupChatState.reset runs.
                GroupChatState.addedDoctors.clear();
                EventBus.getDefault().post(new SelectedGroupchatDocChangeEvent());
                EventBus.getDefault().post(new ChangeGroupMembersEvent());
                ActivityStack.finishBetween(SelectdoctorForGroupChat.class, DoctorListForGroupChatActivity.class);
                GroupChatState.reset();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String error) {
                // On failure addedDoctors is kept, so the user can confirm again.
                LoadingDialog.dismiss();
            }
        }, 100000);
    }
}
