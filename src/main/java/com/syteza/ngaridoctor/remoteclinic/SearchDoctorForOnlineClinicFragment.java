/*
 * Lets a logged-in doctor search online-clinic doctors by name, and shows past search terms until
 * a search runs. onActivityCreated builds both lists, puts a text field into the action bar and
 * loads the history. Submitting the field or tapping a history row calls startSearch, which wires
 * refresh and load-more listeners that all lead into loadDoctors. loadDoctors pages through
 * results ten at a time using the shared pageIndex counter and passes each response to
 * showDoctors, which creates the result adapter once and afterwards replaces or appends its data.
 * History rows can be deleted one at a time or cleared together, and each successful change
 * reloads the history, as does emptying the text field.
 */
package com.syteza.ngaridoctor.remoteclinic;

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
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.FindOnlineDoctorsWithOrganRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.FindOnlineDoctorsWithOrganResponse;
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

public class SearchDoctorForOnlineClinicFragment extends SysFragment {

    private Context context;
    /**
     * Null until the first showDoctors call builds it; showDoctors uses that null check to choose
     * between creating the adapter and updating its data.
     */
    BaseRecyclerViewAdapter<FindOnlineDoctorsWithOrganResponse.Param> doctorAdapter;
    /**
     * Built on the first successful history load; addHistoryHeader dereferences it, so it depends
     * on showHistory having run first.
     */
    BaseRecyclerViewAdapter<String> historyAdapter;
    private RecyclerView historyRecyclerView;
    private RecyclerView resultRecyclerView;
    private EditText searchEdit;
    /**
     * Offset of the next result page. It is advanced by the page size when a request is posted,
     * rolled back on failure, and reset to 0 by a new search or a pull-to-refresh.
     */
    private int pageIndex;
    private View historyHeaderView;
    private int bussType;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Holds a copy of the first page shown and backs the result adapter created from it.
     */
    private ArrayList<FindOnlineDoctorsWithOrganResponse.Param> doctorList;
    private RefreshHandler refreshHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt is called directly on getArguments(), so the fragment must be created with an
        // arguments Bundle; a missing key yields 1.
        bussType=getArguments().getInt("mBussType",1);
        context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_remoteclinic_fragment_search_hos_online_clinic;
    }

    /**
     * Views are looked up later, in onActivityCreated, through mRootView and the action bar.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    /**
     * Replaces the action bar's title and actions with a search input layout. searchEdit is looked
     * up only after that layout has been attached.
     */
    private void setupActionBar() {
        mRootHintView.getActionBar().clearActions();
        mRootHintView.getActionBar().setTitle("");
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(root);
        searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setHint(getResources().getString(R.string.ngr_remoteclinic_remote_clinic_search_doc_name_hint));
        // Registers the cancel button so that onClick receives it and finishes the screen.
        setClickableItems(R.id.btncancel);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null action searches only when a KeyEvent comes with it; without one this
                // returns false and the action is left to default handling. An empty or blank
                // query only shows a toast.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event == null && actionId == EditorInfo.IME_NULL) {
                        return false;
                    }
                    // The trimmed text is both checked and searched, so leading or trailing spaces
                    // never reach the request.
                    if (!StringUtils.isEmpty(searchEdit.getText()
                            .toString()
                            .trim())) {
                        startSearch(searchEdit.getText()
                                .toString()
                                .trim());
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
                // Fires on every edit, but history reloads only once the field becomes empty,
                // bringing the history list back after a search is erased.
                if (StringUtils.isEmpty(searchEdit.getText()
                        .toString())) {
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
        // Runs before setupActionBar and loadSearchHistory because their callbacks use
        // historyRecyclerView and refreshHandler, which this call assigns.
        setupRecyclerViews();
        setupActionBar();
        loadSearchHistory();

    }

    private void setupRecyclerViews() {
        // The history list is a plain RecyclerView from the layout, while the result list below is
        // the one owned by refreshHandler inside the pull-to-refresh frame.
        historyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);

        refreshFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, load more and pull-to-refresh all stay off until startSearch enables them,
        // so nothing loads before a query exists.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        resultRecyclerView = refreshHandler.getRecyclerView();
        resultRecyclerView.setBackgroundColor(getContext().getResources()
                .getColor(R.color.ngr_windowBackground));
        resultRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Each call replaces both listeners, whose closures capture doctorName, so a later refresh or
     * load-more repeats the most recent query.
     */
    private void startSearch(final String doctorName) {
        refreshHandler.setRefreshEnabled(true);
        pageIndex = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at offset 0 and so replaces the list, whereas load-more
                // continues from the current pageIndex.
                pageIndex = 0;
                loadDoctors(doctorName);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDoctors(doctorName);
            }
        });
        loadDoctors(doctorName);
    }

    private void loadDoctors(final String doctorName) {
        // Hides history for every page load, including load-more.
        historyRecyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        final FindOnlineDoctorsWithOrganRequest request = new FindOnlineDoctorsWithOrganRequest();
        request.index = pageIndex;
        request.pageCount = 10;
        request.doctorName = doctorName;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable t) {
                FindOnlineDoctorsWithOrganResponse response = (FindOnlineDoctorsWithOrganResponse) t;
                // The append flag compares the already advanced pageIndex with the page size. When
                // the callback runs after the increment below, the first page sees 10 > 10 as
                // false and replaces the data, while the second, sent with index 10, sees 20 > 10
                // and appends.
                showDoctors(response, pageIndex > request.pageCount);
                // An empty page switches load-more off, ending paging; a non-empty one keeps it
                // available.
                if (CollectionUtils.isNotEmpty(response)) {
                    refreshHandler.setLoadMoreEnabled(true);
                }else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                mRootHintView.hideLoading();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errorCode, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Undoes the advance made after posting, so the next attempt asks for the same
                // offset: a failed request for index 10 returns pageIndex from 20 to 10.
                pageIndex -= request.pageCount;
                mRootHintView.hideLoading();
                mRootHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital,
                        getString(R.string.ngr_remoteclinic_remote_hint_nodoctor),null);
            }
        });
        // The counter moves forward as soon as the request is posted, not when it succeeds.
        pageIndex += request.pageCount;
    }

    /**
     * A null response is treated as an empty list. After the adapter exists, data is either
     * appended or replaced, and the hint frame shows an empty state when the adapter ends up with
     * no items.
     */
    private void showDoctors(List<FindOnlineDoctorsWithOrganResponse.Param> paramList, boolean isAppendToList) {
        if (paramList == null) {
            paramList = new ArrayList<>();
        }
        if (doctorAdapter != null) {
            if (isAppendToList) {
                doctorAdapter.addDataList(paramList);
            } else {
                doctorAdapter.setDataList(paramList);
            }
            doctorAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())){
                refreshHandler.getHintViewFrame().hideAll();
            }else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_nodoctor,
                        getString(R.string.ngr_remoteclinic_remote_hint_nodoctor),null);
            }
            return;
        }

        // Ids that every bind call returns; the click handler below tells clicks apart by these
        // same two ids.
        final ArrayList<Integer> viewIDs = new ArrayList<>();
        viewIDs.add(R.id.iv_photo);
        viewIDs.add(R.id.list_item);
        doctorList = new ArrayList<>();
        doctorList.addAll(paramList);
        if (CollectionUtils.isNotEmpty(doctorList)){
            refreshHandler.getHintViewFrame().hideAll();
        }else {
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_remoteclinic_nodoctor,
                    getString(R.string.ngr_remoteclinic_remote_hint_nodoctor),null);
        }
        doctorAdapter = new BaseRecyclerViewAdapter<FindOnlineDoctorsWithOrganResponse.Param>(doctorList, R.layout.ngr_remoteclinic_item_select_doctor) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, FindOnlineDoctorsWithOrganResponse.Param item) {
                return bindDoctor(holder, position, item);
            }

            public ArrayList<Integer> bindDoctor(final VH holder, int position, final FindOnlineDoctorsWithOrganResponse.Param item) {
                final Doctor doctor = item.doctor;
                TextView tv_attending_disease = holder.getView(R.id.tv_attending_disease);
                TextView tv_department_hospital = holder.getView(R.id.tv_department_hospital);
                TextView view_bager = holder.getView(R.id.view_bager);
                TextView tv_name = holder.getView(R.id.tv_name);
                ImageView iv_photo = holder.getView(R.id.iv_photo);
                // Only the professional title gets an empty-string fallback; domain and the organ
                // texts are concatenated as they are.
                String proTitleText = StringUtils.isEmpty(doctor.proTitleText)?"":doctor.proTitleText;
                tv_name.setText(doctor.name+"  "+proTitleText);
                // The badge view is hidden on every row of this list.
                view_bager.setVisibility(View.GONE);

                tv_attending_disease.setText("擅长:"+doctor.domain);
                tv_department_hospital.setText(doctor.organProfessionText + "  " + doctor.organText);

                DoctorUtils.displayAvatar(doctor, iv_photo);
                return viewIDs;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindOnlineDoctorsWithOrganResponse.Param>() {

            @Override
            public void onItemClick(View v, int position, FindOnlineDoctorsWithOrganResponse.Param item) {
                handleItemClick(v, position, item);
            }

            public void handleItemClick(View v, int position, final FindOnlineDoctorsWithOrganResponse.Param item) {
                int id = v.getId();
                if (id == R.id.iv_photo) {
                    // avatar clicks are ignored
                } else if (id == R.id.list_item) {
                    // A row click opens the doctor's info screen with that item's Doctor.
                    OnlineDoctorInfoActivity.start(getActivity(),item.doctor);
                }

            }
        });
        resultRecyclerView.setItemAnimator(new DefaultItemAnimator());
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resultRecyclerView.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    private void loadSearchHistory() {
        // Clears any loading or empty hint on the root before the history request, so an earlier
        // empty-result state does not cover the history.
        mRootHintView.hideAll();
        final QuerySearchContentRequest request = new QuerySearchContentRequest();
        // The id comes from the login user's properties here, while delete and clear read it from
        // AppSession.doctor.
        request.doctorId = AppSession.getInstance()
                .getLoginUser()
                .getBody().getProperties().getDoctor()
                .doctorId;
        // Business type 3 is also the value sent by deleteHistoryItem and clearHistory, so all
        // three act on the same set of saved terms.
        request.bussType = 3;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable t) {
                QuerySearchContentResponse response = (QuerySearchContentResponse) t;
                // showHistory must come before addHistoryHeader because the header is added to the
                // adapter that showHistory creates on first use.
                showHistory(response);
                addHistoryHeader();
                // The history list is shown only when the server returned at least one term; a
                // failed request hides it as well.
                if (CollectionUtils.isNotEmpty(response)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errorCode, String msg) {
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void addHistoryHeader() {
        // The header is inflated and added only once, so repeated reloads do not stack headers;
        // the clear listener is set again on that same view each time.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.ngr_remoteclinic_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        final View clearView = historyHeaderView.findViewById(R.id.tv_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();

            }
        });
    }

    private void deleteHistoryItem(String keyContent) {
        // The call is bound until the fragment's DESTROY event, so replies arriving after that are
        // not delivered to this observer.
        ApiClient.getInstance()
                .create(AppointSourceApi.class)
                .deleteSearchContent(AppSession.doctor.getDoctorId(), keyContent, 3)
                .compose(RxSchedulers.<String>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {

                    @Override
                    public void onNext(String t) {
                        String result = t;
                        // Only the exact reply text "true" counts as success and triggers a
                        // history reload; any other reply, including an empty one, shows the
                        // failure toast.
                        if (!TextUtils.isEmpty(result) && "true".equals(result)) {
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
        // Same request and reply handling as deleteHistoryItem, but it removes every saved term
        // for the doctor under type 3 instead of a single one.
        ApiClient.getInstance()
                .create(AppointSourceApi.class)
                .clearSearchContent(AppSession.doctor.getDoctorId(), 3)
                .compose(RxSchedulers.<String>applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {

                    @Override
                    public void onNext(String t) {
                        String result = t;
                        if (!TextUtils.isEmpty(result) && "true".equals(result)) {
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

    /**
     * Follows the same create-once pattern as showDoctors. Later calls only swap the data, so the
     * layout manager, divider and click listener are set up a single time.
     */
    private void showHistory(List<String> historyList) {
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        if (historyAdapter != null) {
            historyAdapter.setDataList(historyList);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        final ArrayList<Integer> viewIDs = new ArrayList<>();
        // Row and delete-icon ids returned from each bind; handleItemClick branches on them.
        viewIDs.add(R.id.list_item);
        viewIDs.add(R.id.iv_del);
        historyAdapter = new BaseRecyclerViewAdapter<String>(historyList, R.layout.ngr_remoteclinic_item_search_history) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String item) {
                return bindItem(holder, position, item);
            }

            public ArrayList<Integer> bindItem(final VH holder, int position, final String item) {
                TextView textView = holder.getView(R.id.tv_hospital);
                textView.setText(item);
                return viewIDs;
            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {

            @Override
            public void onItemClick(View v, int position, String item) {
                handleItemClick(v, position, item);
            }

            public void handleItemClick(View v, int position, final String item) {
                int id = v.getId();
                if (id == R.id.iv_del) {
                    deleteHistoryItem(item);

                } else if (id == R.id.list_item) {
                    // The field is filled before searching, and since the text is then non-empty,
                    // the watcher does not reload history. The cursor moves to the end of the
                    // inserted term.
                    searchEdit.setText(item);
                    if (!StringUtils.isEmpty(item)) {
                        searchEdit.setSelection(item.length());
                    }
                    startSearch(item);
                }
            }
        });
        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The divider is added only on this creation path, so reloads do not add duplicate
        // dividers.
        historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        historyRecyclerView.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button registered in setupActionBar is handled, and it closes the
        // screen.
        int id = v.getId();
        if (id == R.id.btncancel) {
            finish();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
}
