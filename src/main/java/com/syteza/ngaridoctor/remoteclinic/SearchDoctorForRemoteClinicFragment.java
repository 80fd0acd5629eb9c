/*
 * Runs a doctor search page: a search box placed in the action bar, a server-side list of past
 * search terms, and a paged list of matching doctors inside a pull-to-refresh frame. History loads
 * when the page opens and again whenever the box is emptied. Pressing search or tapping a history
 * row calls startSearch, which resets paging and fetches pages of 20 through loadDoctors, sharing
 * the pageIndex offset between requests. Tapping a result opens the doctor's profile or passes the
 * doctor to the latest DoctorListener; history terms can be deleted singly or all at once.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc 搜索医生页面
 */
public class SearchDoctorForRemoteClinicFragment extends SysFragment {
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private RecyclerView resultRecyclerView;
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    BaseRecyclerViewAdapter<String> historyAdapter;
    /**
     * Offset of the next doctor page, in items; reset to 0 by startSearch and advanced by 20 for
     * each request.
     */
    private int pageIndex;
    /**
     * Backing list handed to the doctor adapter when it is first built; later pages go through the
     * adapter's own add and set calls.
     */
    private ArrayList<Doctor> doctorList;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    /**
     * Read from the "mBussType" argument; a value of 2 makes item clicks refuse doctors whose
     * isOpen flag is false.
     */
    private int bussType;
    /**
     * Host activity captured in onCreate; click handlers cast it to Activity to open dialogs and
     * the profile page.
     */
    private Context context;
    /**
     * When true, bindDoctorView never shows the appointment badge; it is false unless set
     * elsewhere.
     */
    boolean hideAppointBadge;// 隐藏预约标记

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public String getTitle() {
        // Empty because setupActionBar replaces the title with the search input.
        return "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as both search activities do; without the key the type
        // defaults to 1.
        bussType = getArguments().getInt("mBussType", 1);
        context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_remoteclinic_fragment_search_hos_remote_clinic;
    }



    /**
     * 组装ActionBar部分
     */
    private void setupActionBar() {
        // Clears the action bar before inflating the search input into it, so the title area holds
        // only the input and cancel button.
        mRootHintView.getActionBar().reset();
        mRootHintView.getActionBar().setTitle("");
        View actionBarFrame = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(actionBarFrame);
        searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setHint(getResources().getString(R.string.ngr_remoteclinic_remote_clinic_search_doc_name_hint));
        // Registers the cancel button so its clicks reach onClick below, which closes the page.
        setClickableItems(new int[]{R.id.btncancel});
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the enter key (IME_NULL with a KeyEvent) and the keyboard search action
                // start a search; a blank or whitespace-only term shows a toast instead, and
                // either way the action is consumed.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A null action that arrives without a KeyEvent returns false and falls
                    // through unhandled.
                    if (event == null && actionId == EditorInfo.IME_NULL) {
                        return false;
                    }
                    if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        startSearch(searchEdit.getText().toString().trim());
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_remoteclinic_remote_clinic_search_cannot_be_null_hint));
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once the box is emptied, the result view is dropped in favour of a fresh history
                // list.
                if (StringUtils.isEmpty(searchEdit.getText().toString())) {
                    loadSearchHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lists must exist first: loadSearchHistory and its callbacks use recyclerView, and
        // the search listeners wired in setupActionBar use refreshHandler.
        setupRecyclerViews();
        setupActionBar();
        loadSearchHistory();
    }

    private void setupRecyclerViews() {
        // recyclerView holds the search history; the doctor results live in a separate list owned
        // by the refresh frame.
        recyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        refreshFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Refresh and load-more stay off until startSearch enables them, so the empty result frame
        // cannot be pulled before any search.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        resultRecyclerView = refreshHandler.getRecyclerView();
        resultRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        DividerDecoration divider = new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        resultRecyclerView.addItemDecoration(divider);
    }

    /**
     * 开始搜索
     */
    private void startSearch(final String keyword) {
        // The listeners are replaced on every search, so pull-to-refresh and load-more always
        // repeat the most recent keyword.
        refreshHandler.setRefreshEnabled(true);
        // Starts from offset 0 so the first response replaces any earlier result list instead of
        // appending to it.
        pageIndex = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 0;
                loadDoctors(keyword);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadDoctors(keyword);
            }

        });
        loadDoctors(keyword);
    }

    private void loadDoctors(String keyword) {
        // Hides the history list so only the loading view and results are visible while a page
        // loads.
        recyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        // pageIndex is sent as the start offset with a page size of 20; the lifecycle binding ends
        // delivery when the fragment is destroyed.
        ApiClient.getInstance().create(AppointSourceApi.class)
                .queryDoctors(keyword, 0, 0, null, pageIndex, 20)
                .compose(RxSchedulers.<DoctorListResponse>bindLifecycle(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<DoctorListResponse>() {
                    @Override
                    public void onNext(DoctorListResponse response) {
                        handleResponse(response);
                    }

                    public void handleResponse(DoctorListResponse response) {
                        // The flag reads pageIndex after the increment below has run: a first page
                        // gives 20 > 20, false, so the list is replaced; a second gives 40 > 20,
                        // true, so rows are appended.
                        showDoctors(response, pageIndex > 20);
                        // A page with at least one doctor keeps load-more available; an empty page
                        // turns it off.
                        if (CollectionUtils.isNotEmpty(response)) {
                            refreshHandler.setLoadMoreEnabled(true);
                        } else {
                            refreshHandler.setLoadMoreEnabled(false);
                        }
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        mRootHintView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // Undoes the increment made when the request was sent, so the next
                        // load-more asks for the same offset again.
                        pageIndex -= 20;
                        mRootHintView.hideLoading();
                        mRootHintView.showHint(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
                    }
                });
        // 每次请求默认20条数据，让下次从20条开始
        pageIndex = pageIndex + 20;

    }

    private void showDoctors(List<Doctor> doctors, boolean loadMore) {
        // A null page is treated as empty so the adapter and the empty hint still update.
        if (doctors == null) {
            doctors = new ArrayList<>();
        }

        // Once the adapter exists, pages only replace or extend its data; the empty hint is judged
        // on the whole accumulated list, not on this page alone.
        if (doctorAdapter != null) {
            if (loadMore)
                doctorAdapter.addDataList(doctors);
            else
                doctorAdapter.setDataList(doctors);
            doctorAdapter.notifyDataSetChanged();
            if (!CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
            } else {
                refreshHandler.getHintViewFrame().hideHint();
            }
            return;
        }
        // The ids returned for each row; handleClick below tells the photo click apart from the
        // rest of the row by these ids.
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.iv_photo);
        viewIds.add(R.id.list_item);

        doctorList = new ArrayList<>();
        doctorList.addAll(doctors);
        if (!CollectionUtils.isNotEmpty(doctorList)) {
            refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_remoteclinic_nodoctor, getString(R.string.ngr_remoteclinic_remote_hint_nodoctor), null);
        } else {
            refreshHandler.getHintViewFrame().hideHint();
        }
        // Built on the first page only; the layout manager, animator and adapter are attached to
        // resultRecyclerView once at the end of this method.
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_remoteclinic_item_select_doctor) {
            public ArrayList<Integer> bindDoctorView(final VH vh, int position, final Doctor doctor) {

                TextView skill = (TextView) vh.getView(R.id.tv_attending_disease);
                TextView unitText = (TextView) vh.getView(R.id.tv_department_hospital);
                TextView viewBage = (TextView) vh.getView(R.id.view_bager);
                TextView name = (TextView) vh.getView(R.id.tv_name);
                ImageView headImg = (ImageView) vh.getView(R.id.iv_photo);
                // A missing professional title becomes an empty string so the name line never
                // shows "null".
                String title = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                name.setText(doctor.name + "  " + title);
                if (doctor.haveAppoint == 1&&!hideAppointBadge){
                    viewBage.setVisibility(View.VISIBLE);
                }else{
                    viewBage.setVisibility(View.GONE);
                }
                skill.setText("擅长:" + doctor.domain);
                unitText.setText(doctor.organProfessionText + "  " + doctor.organText);

                DoctorUtils.displayAvatar(doctor, headImg);
                viewBage.setVisibility(View.GONE);
                return viewIds;
            }

            @Override
            public ArrayList bindDataToView(VH vh, int position, Doctor doctor) {
                return bindDoctorView(vh, position, doctor);
            }

        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            public void handleClick(View v, int position, Doctor doctor) {
                int viewId = v.getId();
                if (viewId == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo((Activity) context, doctor.doctorId);
                } else if (viewId == R.id.list_item) {
                    // For business type 2, a doctor whose isOpen flag is false gets a notice
                    // dialog and is not dispatched.
                    if (bussType == 2) {
                        if (!doctor.isOpen) {
                            ConfirmDialog.show((Activity) context, getString(R.string.ngr_remoteclinic_hint_dialog_doctor_notopen), null);
                            return;
                        }
                    }
                    // Stamps the current business type and the clinic flag on the doctor object
                    // before handing it to the most recently registered listener.
                    doctor.bussType = bussType;
                    doctor.isClinic = true;
                    ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
                }
            }

            @Override
            public void onItemClick(View v, int position, Doctor doctor) {
                handleClick(v, position, doctor);
            }
        });
        resultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resultRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }


    /**
     * 获取历史搜索列表
     */
    private void loadSearchHistory() {
        // Clears any loading or empty hint left from a doctor search before history loads.
        mRootHintView.resetView();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        // Uses the same business type value, 3, as deleteHistoryItem and clearHistory, so all
        // three operate on the same stored history.
        request.bussType = 3;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable data) {
                QuerySearchContentResponse querySearchContentResponse = (QuerySearchContentResponse) data;
                // showHistory must run first: on the first success it creates historyAdapter,
                // which addHistoryHeader then reads.
                showHistory(querySearchContentResponse);
                addHistoryHeader();// 添加头布局
                // With no history the whole list, header included, is hidden, so the clear button
                // never shows alone.
                if (!CollectionUtils.isNotEmpty(querySearchContentResponse)) {

                    recyclerView.setVisibility(View.GONE);
                } else {

                    recyclerView.setVisibility(View.VISIBLE);

                }
            }

        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String msg) {
                recyclerView.setVisibility(View.GONE);
            }

        });

    }

    private View historyHeaderView;

    /**
     * 添加历史搜索头
     */
    private void addHistoryHeader() {
        // The header is inflated and added only once; later reloads reuse the same view and just
        // rebind its clear button.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_item_search_history_header_view, recyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }

    /**
     * 删除单独一个历史记录
     */
    private void deleteHistoryItem(String history) {
        ApiClient.getInstance().create(AppointSourceApi.class)
                .deleteSearchContent(AppSession.doctor.getDoctorId(), history, 3)
                .compose(RxSchedulers.<String>bindLifecycle(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        handleClearResult(s);
                    }

                    public void handleClearResult(String s) {
                        // The server replies with the string "true" on success; then the history
                        // is reloaded so the deleted term disappears. Any other reply counts as
                        // failure.
                        if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                            ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_success));
                            loadSearchHistory();
                        } else {
                            ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
                    }
                });
    }

    private void clearHistory() {
        ApiClient.getInstance().create(AppointSourceApi.class)
                .clearSearchContent(AppSession.doctor.getDoctorId(), 3)
                .compose(RxSchedulers.<String>bindLifecycle(this.<FragmentEvent>bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        handleClearResult(s);
                    }

                    public void handleClearResult(String s) {
                        // Same reply rule as deleteHistoryItem: only "true" counts as success and
                        // triggers a reload, which leaves an empty, hidden list.
                        if (!TextUtils.isEmpty(s) && "true".equals(s)) {
                            ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_success));
                            loadSearchHistory();
                        } else {
                            ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
                    }
                });
    }

    private void showHistory(List<String> querySearchContentResponse) {
        if (querySearchContentResponse == null) {
            querySearchContentResponse = new ArrayList<>();
        }
        // Later loads only swap the data; returning here keeps the dividers and layout manager
        // below from being added to recyclerView again on each reload.
        if (historyAdapter != null) {
            historyAdapter.setDataList(querySearchContentResponse);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        final List<String> historyList = querySearchContentResponse;
        final ArrayList<Integer> viewIds = new ArrayList<>();
        viewIds.add(R.id.list_item);
        viewIds.add(R.id.iv_del);
        // Each history row returns list_item and iv_del, the two ids handleHistoryClick tells
        // apart.
        historyAdapter = new BaseRecyclerViewAdapter<String>(historyList, R.layout.ngr_remoteclinic_item_search_history) {
            public ArrayList<Integer> bindHistoryView(VH vh, int position, String history) {
                TextView historyTV = (TextView) vh.getView(R.id.tv_hospital);
                historyTV.setText(history);
                return viewIds;
            }

            @Override
            public ArrayList bindDataToView(VH vh, int position, String s) {
                return bindHistoryView(vh, position, s);
            }

        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String s) {
                handleHistoryClick(v, position, s);
            }

            public void handleHistoryClick(View v, int position, String history) {
                int viewId = v.getId();
                if (viewId == R.id.iv_del) {
                    deleteHistoryItem(history);
                } else if (viewId == R.id.list_item) {
                    // Filling the box fires the text watcher; since the term is not empty, history
                    // is not reloaded. The cursor is then moved past the last character.
                    searchEdit.setText(history);
                    if (!StringUtils.isEmpty(history)) {
                        searchEdit.setSelection(history.length());
                    }
                    startSearch(history);
                }
            }

        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        DividerDecoration divider = new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btncancel) {
            finish();
        }
    }
}
