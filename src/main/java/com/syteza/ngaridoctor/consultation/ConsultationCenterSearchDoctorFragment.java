/*
 * Lets a logged-in doctor search doctors by name for a consultation center and pick one, showing
 * the doctor's saved search history while the query is empty. Setup runs in onActivityCreated: the
 * lists are bound first, then the action-bar search field, then history is fetched. A search
 * stores the name in refresh and load-more listeners and pages results through loadDoctors, which
 * shares the start offset with those listeners. Both lists build their adapter on first data and
 * afterwards only swap or append data. Choosing a doctor posts it on the EventBus and closes the
 * fragment, while deleting or clearing history reloads it.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import com.android.sys.component.dialog.DialogUtils;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.request.SearchDoctorsConsultationCenterRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会诊中心按医生搜索
 */
public class ConsultationCenterSearchDoctorFragment extends SysFragment {

    private EditText searchEdit;
    private RecyclerView doctorList;
    private PtrClassicFrameLayout refreshFrame;
    private RefreshHandler refreshHandler;
    /**
     * Offset of the next page to request. loadDoctors advances it by the request limit when it
     * sends a request and rolls it back on failure. A new search or a pull-to-refresh resets it to
     * 0.
     */
    private int start;
    /**
     * List of saved search texts, looked up in the root layout. It is hidden while doctor results
     * load and shown again only when a history query returns entries.
     */
    private RecyclerView historyList;
    BaseRecyclerViewAdapter<String> historyAdapter;
    private View historyHeaderView;
    private Context context;
    /**
     * Business type from the fragment arguments, 1 when the key is absent. It is stamped onto the
     * chosen doctor, and when it is 2 only open doctors can be selected.
     */
    private int bussType;
    /**
     * Copy of the first page of results that the doctor adapter is built on.
     */
    private ArrayList<Doctor> doctorData;

    /**
     * Invoked when the fragment is created.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle; only a missing key falls back to 1.
        bussType = getArguments().getInt("mBussType", 1);
        // Kept so item clicks can cast it to Activity for the not-open dialog and the doctor info
        // screen.
        context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_search_doctor_consultation_center;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Left empty: views are looked up in onActivityCreated, after the login check.
     */
    @Override
    public void initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    }

    private void initSearchBar() {
        // The action bar is emptied and given the custom search input layout, so edtsearchcontent
        // and btncancel must exist in that layout. The cancel button is routed to onClick.
        mRootHintView.getActionBar().clear();
        mRootHintView.getActionBar().setTitle("");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(view);

        searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setHint(getResources().getString(R.string.ngr_consult_remote_clinic_search_doc_name_hint));
        setClickableItems(new int[]{R.id.btncancel});
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action runs a search with or without a key event; IME_NULL only with
                // one. A blank or whitespace-only query shows a toast instead of a request. Either
                // way the action is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (actionId == EditorInfo.IME_NULL && event != null)) {
                    if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        searchDoctors(searchEdit.getText().toString().trim());
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_consult_remote_clinic_search_cannot_be_null_hint));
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
                // The history is reloaded each time the field becomes empty, and the list becomes
                // visible only if that query returns entries. Text set from a history item is
                // non-empty, so it does not trigger this.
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
        // Without a logged-in user nothing is set up, because the history requests read the doctor
        // id from the login session.
        if (!AppSession.getInstance().isLoggedIn()) {
            return;
        }
        // Order matters: initDoctorList assigns historyList and refreshHandler, which the search
        // bar listeners and loadSearchHistory then use.
        initDoctorList();
        initSearchBar();
        loadSearchHistory();
    }

    private void initDoctorList() {
        historyList = (RecyclerView) mRootView.findViewById(R.id.recyclerview);

        refreshFrame = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh and load-more stay off until searchDoctors enables them for the first
        // query.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        // Doctor results use the RecyclerView owned by the refresh handler, which is separate from
        // the history list.
        doctorList = refreshHandler.getRecyclerView();
        doctorList.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        doctorList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    private void searchDoctors(final String doctorName) {
        // Each search replaces both listeners, so refresh and load-more repeat the current name.
        // Refresh restarts from offset 0, while load-more continues from the advanced offset.
        refreshHandler.setRefreshEnabled(true);
        start = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.OnRefreshListener() {
            @Override
            public void onRefresh() {
                start = 0;
                loadDoctors(doctorName);
            }
        });
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDoctors(doctorName);
            }
        });
        loadDoctors(doctorName);
    }

    private void loadDoctors(final String doctorName) {
        // History is hidden and the loading hint shown before posting. The request carries the
        // current offset.
        historyList.setVisibility(View.GONE);
        mRootHintView.showLoading();
        final SearchDoctorsConsultationCenterRequest request = new SearchDoctorsConsultationCenterRequest();
        request.doctorName = doctorName;
        request.start = start;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                DoctorListResponse response = (DoctorListResponse) result;
                // isLoadMore reads start as it is when the callback runs. If that is after the
                // increment below, then with a limit of 10 the first request (start 0) sees 10 >
                // 10 false and replaces the list. The next request (start 10) sees 20 > 10 true
                // and appends.
                showDoctors(response, start > request.limit);
                // An empty page turns load-more off, so scrolling stops asking for more pages. Any
                // non-empty page keeps it on.
                if (CollectionUtils.isNotEmpty(response)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                // resetHeader and refresh run on both outcomes, which ends the pull or load-more
                // indicator.
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                mRootHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Undoes the increment made when the request was sent, so the next load-more asks
                // for the same page again. Example with limit 10: start 10 becomes 20 on sending,
                // and failure returns it to 10.
                start = start - request.limit;
                mRootHintView.hideLoading();
                mRootHintView.showEmptyHint(R.drawable.ngr_consult_icon_empty_hospital, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
            }
        });
        // The offset advances right after posting, before the outcome is known; onFail subtracts
        // the same amount.
        start = start + request.limit;

    }

    BaseRecyclerViewAdapter<Doctor> doctorAdapter;

    /**
     * null is treated as an empty page. Once the adapter exists, a page is either appended or
     * replaces the data. The empty hint depends on the adapter's total data rather than the latest
     * page, so an empty extra page keeps earlier results visible.
     */
    private void showDoctors(List<Doctor> doctorList, boolean isLoadMore) {
        if (doctorList == null) {
            doctorList = new ArrayList<Doctor>();
        }
        if (doctorAdapter != null) {
            if (isLoadMore) {
                doctorAdapter.addDataList(doctorList);
            } else {
                doctorAdapter.setDataList(doctorList);
            }
            doctorAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().showContent();
            } else {
                refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
            }
            return;
        }
        // These ids are returned from bindDataToView, and onItemClick uses them to tell a photo
        // tap from a row tap.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);
        doctorData = new ArrayList<>();
        doctorData.addAll(doctorList);
        if (CollectionUtils.isNotEmpty(doctorData)) {
            refreshHandler.getHintViewFrame().showContent();
        } else {
            refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
        }
        // The adapter is built only once; later calls take the early return above.
        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(this.doctorData, R.layout.ngr_consult_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor data) {
                TextView attendingView = (TextView) holder.getView(R.id.tv_attending_disease);
                TextView departmentHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                TextView haveAppoint = (TextView) holder.getView(R.id.view_bager);
                TextView name = (TextView) holder.getView(R.id.tv_name);
                ImageView iv_photo = (ImageView) holder.getView(R.id.iv_photo);
                // A title StringUtils reports as empty is shown as nothing after the name.
                String proTitle = StringUtils.isEmpty(data.proTitleText) ? "" : data.proTitleText;
                name.setText(data.name + "  " + proTitle);
                if (data.haveAppoint == 1 && !appointBadgeHidden) {
                    haveAppoint.setVisibility(View.VISIBLE);
                } else {
                    haveAppoint.setVisibility(View.GONE);
                }
                attendingView.setText("擅长:" + data.domain);
                departmentHospital.setText(data.organProfessionText + "  " + data.organText);
                DoctorUtils.displayAvatar(data, iv_photo);
                haveAppoint.setVisibility(View.GONE);
                return ids;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor doctor) {
                int id = view.getId();
                // Tapping the photo opens that doctor's info screen, and tapping the row selects
                // the doctor.
                if (id == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo((Activity) (context), doctor.doctorId);
                } else if (id == R.id.list_item) {
                    // business type 2 only accepts doctors that are open
                    if (bussType == 2 && !doctor.isOpen) {
                        DialogUtils.showDialog((Activity) context, getString(R.string.ngr_consult_hint_dialog_doctor_notopen), null);
                        return;
                    }
                    // The selection is handed back by posting the stamped Doctor on EventBus,
                    // which delivers it to subscribers of that event type. The fragment then
                    // finishes.
                    doctor.bussType = bussType;
                    doctor.isClinic = true;
                    EventBus.getDefault().post(doctor);
                    ConsultationCenterSearchDoctorFragment.this.finish();
                }
            }
        });
        this.doctorList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL,
                false);
        this.doctorList.setLayoutManager(linearLayoutManager);
        this.doctorList.setAdapter(doctorAdapter);
        doctorAdapter.notifyDataSetChanged();
    }

    boolean appointBadgeHidden;
    /**
     * Queries saved search texts for the logged-in doctor and rebuilds the history list.
     * showSearchHistory must run before addHistoryHeader, because its first call creates
     * historyAdapter, which addHistoryHeader reads. A failed query only hides the list.
     */
    private void loadSearchHistory() {
        // Switches the root hint view back to content, replacing an empty hint that a failed
        // doctor search may have left.
        mRootHintView.showContent();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.bussType = 5;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QuerySearchContentResponse response = (QuerySearchContentResponse) result;
                showSearchHistory(response);
                addHistoryHeader();
                if (CollectionUtils.isNotEmpty(response)) {
                    historyList.setVisibility(View.VISIBLE);
                } else {
                    historyList.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                historyList.setVisibility(View.GONE);
            }
        });
    }

    private void addHistoryHeader() {
        // The header is added only once, guarded by the header count. The clear listener is
        // reattached to the same header view on every load.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_item_search_history_header_view, historyList, false);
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
     * Success requires the response body to be exactly the string true; anything else, including
     * an empty body, counts as failure. On success the history is reloaded so the removed entry
     * disappears.
     */
    private void deleteHistoryItem(String content) {
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.searchContent = content;
        request.bussType = 3;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_consult_delete_sucess));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
            }
        });
    }

    /**
     * Uses the same result rule as deleteHistoryItem: only a body of true reloads the history, and
     * the reload hides the list if no entries come back.
     */
    private void clearHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.bussType = 3;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_consult_clear_success));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
            }
        });
    }

    /**
     * A null list becomes an empty one. After the first call only the data is replaced. The
     * adapter, layout manager and divider are set up once, so the divider is not added again on
     * each reload.
     */
    private void showSearchHistory(List<String> historyData) {
        if (historyData == null) {
            historyData = new ArrayList<String>();
        }
        if (historyAdapter != null) {
            historyAdapter.setDataList(historyData);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        // onItemClick uses these ids to tell row taps from delete-icon taps.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.list_item);
        ids.add(R.id.iv_del);
        historyAdapter = new BaseRecyclerViewAdapter<String>(historyData, R.layout.ngr_consult_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String data) {
                TextView tv_hospital = (TextView) holder.getView(R.id.tv_hospital);
                tv_hospital.setText(data);

                return ids;
            }
        };

        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String content) {
                int i = view.getId();
                if (i == R.id.iv_del) {
                    deleteHistoryItem(content);
                } else if (i == R.id.list_item) {
                    // Fills the field with the chosen text, puts the cursor at its end when the
                    // text is non-empty, and searches it directly without the blank-query check of
                    // the keyboard action.
                    searchEdit.setText(content);
                    if (!StringUtils.isEmpty(content)) {
                        searchEdit.setSelection(content.length());
                    }
                    searchDoctors(content);
                }
            }
        });
        historyList.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, OrientationHelper.VERTICAL,
                false);
        historyList.setLayoutManager(linearLayoutManager);
        historyList.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        historyList.setAdapter(historyAdapter);
    }


    @Override
    public void onClick(View v) {
        // Only the cancel button registered in initSearchBar is handled, and it closes the
        // fragment.
        int i = v.getId();
        if (i == R.id.btncancel) {
            this.finish();
        }
    }
}
