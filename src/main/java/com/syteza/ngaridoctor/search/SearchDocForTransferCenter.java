/*
 * Lets the signed-in doctor search for other doctors by keyword and pick one. While the box is
 * empty it shows past search terms fetched from the server. onCreate builds the two lists and the
 * search bar, then loads the history. A search hides the history list and pages doctor results
 * through the refresh frame, appending each page to the shared doctors list and using its size as
 * the next offset. Tapping a history row runs that term again, its delete icon removes it, and
 * tapping a result row hands the doctor to a DoctorListener obtained from ModuleDispatcher.
 */
package com.syteza.ngaridoctor.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchDocForTransferCenter extends SysFragmentActivity {
    /**
     * Built on the first successful history load and reused afterwards; addHistoryHeader assumes
     * it is already set.
     */
    BaseRecyclerViewAdapter<String> historyAdapter;
    /**
     * Created when the first result page arrives; later pages only change the doctors list and
     * notify this adapter.
     */
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private RecyclerView doctorList;
    private RecyclerView historyList;
    private EditText searchEdit;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    private View historyHeaderView;
    boolean receiveMode;
    /**
     * Results accumulated across pages of the current search; cleared by a new search or a
     * pull-to-refresh, and its size is the offset for the next page.
     */
    private ArrayList<Doctor> doctors = new ArrayList<Doctor>();
    /**
     * Read from the launch intent, 0 when absent; the value 1 makes team entries unselectable in
     * the result list.
     */
    private int searchFromFlag;

    /**
     * Opens the screen with the caller's flag stored under the key that resloveIntent reads back.
     */
    public static void start(Context context, int searchFromFlag) {
        Intent intent = new Intent(context, SearchDocForTransferCenter.class);
        intent.putExtra("searchFromFlag", searchFromFlag);
        context.startActivity(intent);
    }
    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        searchFromFlag = intent.getIntExtra("searchFromFlag", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this screen, the method returns before any layout, list or
        // listener is set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        // The order matters: initRecyclerViews sets historyList before loadSearchHistory's
        // callbacks use it, and initSearchBar sets searchEdit before any search or history click
        // touches it.
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_search_doc);
        initRecyclerViews();
        initSearchBar();
        loadSearchHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard comes back each time the user returns to the
        // screen.
        showKeyboard();
    }

    private void initSearchBar() {
        mHintView.getActionBar().clearActions();
        mHintView.getActionBar().setTitle("");
        // Inflated without attaching, then added by hand so the input layout replaces the cleared
        // title and actions of the action bar.
        final View inputView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_layout_search_input, mHintView.getActionBar(), false);
        mHintView.getActionBar().addView(inputView);
        // Looked up on the activity, so this only works after the input view has been added to the
        // action bar above.
        searchEdit = findViewById(R.id.edtsearchcontent);
        // Routes taps on the cancel button to onClick, which closes the screen.
        setClickableItems(R.id.btncancel);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers a hardware Enter and IME_ACTION_SEARCH is the IME search action.
                // Only the key-down event is handled, so one press never searches twice; a null
                // event, as the soft keyboard sends, is handled too. The event is consumed even
                // when the box is empty.
                if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // The text is trimmed, so a box holding only spaces counts as empty and shows
                    // the toast instead of searching.
                    if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        searchDoctors(searchEdit.getText().toString().trim());
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_appoint_input_cannot_be_null));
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
                // The untrimmed text is checked, so spaces alone keep the history hidden; each
                // edit that leaves the box empty sends a fresh history request.
                if (StringUtils.isEmpty(searchEdit.getText().toString())) {
                    loadSearchHistory();
                    inputView.findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                } else {
                    inputView.findViewById(R.id.iv_search).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    private void initRecyclerViews() {
        historyList = findViewById(R.id.recyclerview);

        refreshFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        // Refresh, load-more and auto-refresh all start off, so nothing is fetched into the doctor
        // list until searchDoctors turns them on.
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        // The doctor results live in the RecyclerView owned by the refresh handler, not in one
        // looked up from the layout.
        doctorList = refreshHandler.getRecyclerView();
        doctorList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }



    /**
     * 搜索相关医生
     */
    private void searchDoctors(final String keyword) {
        // Clears results of any earlier keyword before the first page; showDoctors clears again
        // when that page arrives.
        doctors.clear();
        refreshHandler.setRefreshEnabled(true);
        // Both listeners are replaced on every search and capture this keyword, so pulling or
        // scrolling always repeats the latest search.
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                doctors.clear();
                if (doctorAdapter != null) {
                    doctorAdapter.notifyDataSetChanged();
                }
                requestDoctors(keyword, 0, false);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset is the count already shown; for example, after two pages of 10
                // doctors the next request asks from start 20.
                requestDoctors(keyword, doctors.size(), true);
            }
        });
        requestDoctors(keyword, 0, false);
    }

    private void requestDoctors(String name, int start, final boolean isLoadMore) {
        // Every request, including load-more, hides the history list and shows the loading view
        // until a callback hides it.
        historyList.setVisibility(View.GONE);
        mHintView.showLoading();
        // Queries with the session doctor's id and organ plus the keyword and offset; the
        // lifecycle binding drops the response once the activity is destroyed.
        ApiClient.getInstance().create(CloudAppointApi.class)
                .findDoctorsTransferWithHistory(AppSession.doctor.doctorId, AppSession.doctor.organ, name, start)
                .compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(ArrayList<Doctor> doctors) {
                        onDoctorsLoaded(doctors);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The refresh header is reset and refresh is called so the pull or load
                        // indicator stops, then the no-doctor hint is shown and the keyboard
                        // closed.
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        mHintView.hideLoading();
                        refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_appoint_nodoctor, "没有搜索到相关医生", null);
                        hideKeyboard();
                    }

                    public void onDoctorsLoaded(ArrayList<Doctor> doctors) {
                        showDoctors(doctors, isLoadMore);
                        // An empty page turns load-more off so scrolling stops asking past the
                        // last result; a non-empty page keeps it on.
                        if (CollectionUtils.isNotEmpty(doctors)) {
                            SearchDocForTransferCenter.this.refreshHandler.setLoadMoreEnabled(true);
                        } else {
                            SearchDocForTransferCenter.this.refreshHandler.setLoadMoreEnabled(false);
                        }
                        // Indicator reset and loading hidden only after the new rows are in the
                        // adapter.
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        mHintView.hideLoading();
                        hideKeyboard();
                    }
                });

    }

    /**
     * 展示查询的医生列表
     */
    private void showDoctors(List<Doctor> loadDoctors, boolean isLoadMore) {
        // A null page is treated as an empty one, so the no-result hint still appears.
        if (loadDoctors == null) {
            loadDoctors = new ArrayList<>();
        }
        if (doctorAdapter != null) {
            //区分是上拉加载还是下拉刷新更新数据
            if (isLoadMore) {
                doctors.addAll(loadDoctors);
            } else {
                doctors.clear();
                doctors.addAll(loadDoctors);
            }
            doctorAdapter.notifyDataSetChanged();
            // The hint follows the adapter's data after the update: hidden when any row is
            // present, shown otherwise.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().hideHint();
            } else {
                refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_appoint_nodoctor, "没有搜索到相关医生", null);
            }
            return;
        }
        //需要响应点击的子view id
        ArrayList<Integer> viewIds = new ArrayList<Integer>();
        // These ids are returned from every bind call and mark which child views report clicks;
        // handleItemClick tells them apart by view id.
        viewIds.add(R.id.iv_photo);
        viewIds.add(R.id.list_item);
        // The first page goes into doctors before the adapter is built on that list.
        doctors.addAll(loadDoctors);
        if (CollectionUtils.isNotEmpty(doctors)) {
            refreshHandler.getHintViewFrame().hideHint();
        } else {
            refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_appoint_nodoctor, "没有搜索到相关医生", null);
        }

        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctors, R.layout.ngr_appoint_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, final int position, Doctor doctor) {
                return bindDoctorToView(holder, position, doctor);
            }

            /**
             * 绑定医生到view
             */
            public ArrayList<Integer> bindDoctorToView(BaseRecyclerViewAdapter.VH holder, final int position, final Doctor doctor) {
                TextView tvAttendingDisease = (TextView) holder.getView(R.id.tv_attending_disease);
                TextView tvDepartmentHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView viewBager = (TextView) holder.getView(R.id.view_bager);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                ImageView ivPhoto = (ImageView) holder.getView(R.id.iv_photo);
                // A null or empty title becomes an empty string, so the name is followed only by
                // the two spaces.
                String proTitle = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
                tvName.setText(doctor.name + "  " + proTitle);
                if (doctor.haveAppoint == 1 && !receiveMode) {
                    viewBager.setVisibility(View.VISIBLE);
                } else {
                    viewBager.setVisibility(View.GONE);
                }
                tvAttendingDisease.setText("擅长:" + doctor.domain);
                tvDepartmentHospital.setText(doctor.departmentText + "  " + doctor.organText);
                DoctorUtils.displayAvatar(doctor, ivPhoto);

                viewBager.setVisibility(View.GONE);

                return viewIds;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor entry) {
                handleItemClick(view, position, entry);
            }

            public void handleItemClick(View view, int position, final Doctor entry) {
                int id = view.getId();
                // The avatar opens the doctor's profile; mContext is cast to Activity for that
                // call.
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo((Activity) mContext, entry.doctorId);

                } else if (id == R.id.list_item) {
                    // With searchFromFlag equal to 1 a team entry is refused with a toast; any
                    // other pick is passed on and this screen stays open.
                    if (searchFromFlag == 1 && entry.teams) {
                        ToastHelper.showShort(getString(R.string.ngr_appoint_receive_doctor_can_not_be_team));
                    } else {
                        ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(entry);
                    }

                }

            }
        });
        // Layout manager, animator and adapter are attached only here, on the first page; later
        // pages reuse them.
        doctorList.setItemAnimator(new DefaultItemAnimator());
        doctorList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        doctorList.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();

    }

    /**
     * 加载搜索历史列表
     */
    private void loadSearchHistory() {
        // Switches the hint view back to content, so history shows even while a search had left
        // the loading view up.
        mHintView.showContent();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        // The same business type is sent by the load, delete and clear requests, so all three act
        // on one history.
        request.bussType = 11;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // The response is itself the list of terms, passed straight to showHistory.
                QuerySearchContentResponse response = (QuerySearchContentResponse) serializable;
                showHistory(response);
                // Must follow showHistory, since addHistoryHeader reads historyAdapter, which
                // showHistory creates on the first load.
                addHistoryHeader();
                // With no terms the list, header included, stays hidden.
                if (CollectionUtils.isNotEmpty(response)) {
                    historyList.setVisibility(View.VISIBLE);
                } else {
                    historyList.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failed load only hides the list; no toast is shown.
                historyList.setVisibility(View.GONE);
            }
        });
    }

    private void addHistoryHeader() {
        // The header is inflated and added once; the clear listener below is set again on each
        // load, replacing the previous one.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_item_search_history_header_view, historyList, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
            }
        });
    }

    private void deleteHistoryItem(String searchContent) {
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.searchContent = searchContent;
        request.bussType = 11;

        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                // Only the exact string "true" counts as success; null, empty or any other reply
                // shows the failure toast.
                if (TextUtils.isEmpty(result) || !"true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_appoint_delete_fail));
                    return;
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_appoint_delete_success));
                    // Reloads from the server so the removed term disappears from the list.
                    loadSearchHistory();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastHelper.showShort(getString(R.string.ngr_appoint_delete_fail));
            }
        });
    }

    private void clearHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.bussType = 11;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (TextUtils.isEmpty(result) || !"true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_appoint_clear_fail));
                    return;
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_appoint_clear_success));
                    // Reloads so the list and its header hide once the server returns no terms.
                    loadSearchHistory();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastHelper.showShort(getString(R.string.ngr_appoint_clear_fail));
            }
        });
    }


    private void showHistory(List<String> histories) {
        if (histories == null) {
            histories = new ArrayList<>();
        }
        // Later loads swap in the new list on the existing adapter instead of rebuilding it.
        if (historyAdapter != null) {
            historyAdapter.setDataList(histories);
            historyAdapter.notifyDataSetChanged();
            return;
        }

        ArrayList<Integer> viewIds = new ArrayList<Integer>();
        // Row and delete icon both report clicks; handleHistoryClick tells them apart by view id.
        viewIds.add(R.id.list_item);
        viewIds.add(R.id.iv_del);

        historyAdapter = new BaseRecyclerViewAdapter<String>(histories, R.layout.ngr_appoint_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH holder, final int position, String name) {
                return bindHistoryToView(holder, position, name);
            }

            /**
             * 绑定搜索历史到view
             */
            public ArrayList<Integer> bindHistoryToView(BaseRecyclerViewAdapter.VH holder, final int position, String name) {
                TextView tvHospital = (TextView) holder.getView(R.id.tv_hospital);
                tvHospital.setText(name);
                return viewIds;
            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String entry) {
                handleHistoryClick(view, position, entry);
            }

            public void handleHistoryClick(View view, int position, final String entry) {
                int id = view.getId();
                if (id == R.id.iv_del) {
                    deleteHistoryItem(entry);
                } else if (id == R.id.list_item) {
                    // setText fires onTextChanged, which hides the search icon for a non-empty
                    // term.
                    searchEdit.setText(entry);
                    if (!StringUtils.isEmpty(entry)) {
                        // Puts the cursor after the inserted term so further typing appends to it.
                        searchEdit.setSelection(entry.length());
                    }
                    // Runs the search directly; the editor action listener is not involved.
                    searchDoctors(entry);
                }

            }
        });
        historyList.setItemAnimator(new DefaultItemAnimator());
        historyList.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        // Added only on the first build, so repeated history loads do not stack dividers.
        historyList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        historyList.setAdapter(historyAdapter);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btncancel) {
            finish();
        }
    }

    private void showKeyboard() {
        // Focus is taken at once, while the soft keyboard is requested 300 ms later on the main
        // thread.
        searchEdit.requestFocus();
        //延时弹出软键盘
        Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEdit, 0);
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search box's window token; called after each result page or error so the
        // keyboard does not cover the list.
        mInputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

}
