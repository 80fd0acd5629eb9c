/*
 * Lets the user search doctors by name for a clinic consultation and pick one, showing the
 * server-stored search history while the input is empty. onActivityCreated builds the lists, then
 * the action-bar input, then loads history. A search action or a tap on a history entry calls
 * searchDoctors, which binds refresh and load-more listeners to that name and fetches page one
 * through loadDoctors. doctorStart is the shared paging offset: loadDoctors advances it by one
 * page per request, and the fail callback rolls it back. Picking a doctor tags it with bussType
 * and hands it to the latest DoctorListener.
 */
package com.syteza.ngaridoctor.consultation;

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
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.request.SearchDoctorsForClinicRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchDoctorForCCFragment extends SysFragment {
    private Context context;

    private RecyclerView doctorRecyclerView;

    private RecyclerView historyRecyclerView;

    private EditText searchEdit;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;

    private ArrayList<Doctor> doctorList;
    /**
     * Offset sent as request.start. It is reset to 0 for a new search or a pull-to-refresh, raised
     * by request.limit each time a page is requested, and lowered again when a request fails.
     */
    private int doctorStart;
    /**
     * Null until the first result set arrives; showDoctors uses that null to decide whether to
     * build the adapter or update it.
     */
    BaseRecyclerViewAdapter<Doctor> doctorAdapter;
    private View historyHeaderView;

    /**
     * Built on the first history response; setupHistoryHeader dereferences it, so it must only run
     * after showSearchHistory.
     */
    BaseRecyclerViewAdapter<String> historyAdapter;

    /**
     * Business type taken from the arguments and copied onto the chosen doctor; the value 2
     * additionally requires the doctor to be open.
     */
    private int bussType;
    boolean hideAppointBadge;//是否隐藏accept today标示


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the key is missing. getArguments() must be non-null, and
        // SearchForCCActivity always sets a bundle.
        bussType = getArguments().getInt("mBussType", 1);
        // Kept for the layout managers and for the Activity casts in the click handlers.
        context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_consult_fragment_search_hos_remote_clinic;
    }


    private void initSearchBar() {
        // The action bar is emptied and given a blank title so that the inflated input layout with
        // its cancel button fills it; getTitle also returns an empty string.
        this.mRootHintView.getActionBar().reset();
        this.mRootHintView.getActionBar().setTitle("");
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_layout_actionbar_input_remote_clinic, this.mRootHintView.getActionBar(), false);
        this.mRootHintView.getActionBar().addView(v);
        searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
        searchEdit.setHint(getResources().getString(R.string.ngr_consult_remote_clinic_search_doc_name_hint));
        // Routes cancel taps to onClick.
        this.setClickableItems(new int[]{R.id.btncancel});

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard search action starts a search even without a KeyEvent; IME_NULL
                // starts one only when it carries a KeyEvent. Other actions return false.
                if (i == EditorInfo.IME_ACTION_SEARCH || (i == EditorInfo.IME_NULL && keyEvent != null)) {
                    // The trimmed text is both checked and searched, so whitespace-only input
                    // shows the toast instead of searching; true is returned in both cases to
                    // consume the action.
                    if (!StringUtils.isEmpty(searchEdit.getText().toString().trim()))
                        searchDoctors(searchEdit.getText().toString().trim());
                    else
                        ToastHelper.showShort(getString(R.string.ngr_consult_remote_clinic_search_cannot_be_null_hint));
                    return true;
                } else
                    return false;
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the change to empty matters: whenever the text becomes empty, including
                // through setText(""), the history is fetched again. Non-empty edits do nothing,
                // so doctor results stay until a new search.
                if (StringUtils.isEmpty(searchEdit.getText().toString()))
                    loadSearchHistory();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With the session not enabled nothing is set up, and the views and refresh handler stay
        // null.
        if (!AppSession.getInstance().isEnabled())
            return;
        // Order matters: the search bar listeners and the history callbacks use the recycler views
        // and refresh handler created here, so this call must come first.
        initRecyclerView();
        initSearchBar();
        loadSearchHistory();
    }

    private void initRecyclerView() {
        // Two lists share the screen: the plain history list and the doctor list that the refresh
        // handler owns.
        historyRecyclerView = (RecyclerView) this.mRootView.findViewById(R.id.recyclerview);
        refreshLayout = (PtrClassicFrameLayout) this.mRootView.findViewById(R.id.rotate_header_list_view_frame);

        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh and load-more start disabled; searchDoctors turns them on once there is
        // a name to search.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);

        doctorRecyclerView = refreshHandler.getRecyclerView();
        doctorRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        doctorRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    private void searchDoctors(final String doctorName) {
        // Each call replaces both listeners, so they always repeat the latest name and earlier
        // names are dropped.
        refreshHandler.setRefreshEnabled(true);
        doctorStart = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page, while load-more below keeps the current
                // offset.
                doctorStart = 0;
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

    /**
     * 按医生姓名分页搜索医生
     */
    private void loadDoctors(String doctorName) {
        // History is hidden as soon as any doctor page is requested.
        historyRecyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        // Final so the callbacks can read request.limit, the page size that moves doctorStart.
        final SearchDoctorsForClinicRequest request = new SearchDoctorsForClinicRequest();
        request.doctorName = doctorName;
        request.start = doctorStart;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback<DoctorListResponse>() {
                    @Override
                    public void onSuccess(DoctorListResponse result) {
                        // 请求发出后 start 已加一页，超过一页即为加载更多
                        showDoctors(result, doctorStart > request.limit);
                        // A non-empty page keeps load-more on; an empty page turns it off, which
                        // ends paging for this name.
                        if (CollectionUtils.isNotEmpty(result))
                            refreshHandler.setLoadMoreEnabled(true);
                        else
                            refreshHandler.setLoadMoreEnabled(false);
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        mRootHintView.hideLoading();
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int result, String message) {
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        // Undoes the advance made below so the next load-more asks for the same
                        // page again. For example, with a limit of 10, a request sent at start 10
                        // leaves the offset at 20, and a failure brings it back to 10.
                        doctorStart -= request.limit;
                        mRootHintView.hideLoading();
                        mRootHintView.showEmpty(R.drawable.ngr_consult_icon_empty_hospital, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
                    }
                });
        // Worked example with a limit of 10: the first search sends 0 and leaves 10, so 10 > 10 is
        // false; the first load-more sends 10 and leaves 20, so 20 > 10 is true.
        doctorStart += request.limit;
    }

    /**
     * Null is treated as an empty page. Once the adapter exists, a true flag appends the page with
     * addDataList and false swaps in the new list with setDataList. Either way, the hint frame
     * shows the list or the no-doctor view based on all data the adapter holds, not just this
     * page.
     */
    private void showDoctors(List<Doctor> doctors, boolean isReplace) {
        if (doctors == null)
            doctors = new ArrayList<>();
        if (doctorAdapter != null) {
            if (isReplace)
                doctorAdapter.addDataList(doctors);
            else
                doctorAdapter.setDataList(doctors);
            doctorAdapter.notifyDataSetChanged();
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData()))
                refreshHandler.getHintViewFrame().setUp();
            else
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
            return;
        }
        // Every bind returns these same two ids, and they are the two ids the click handler
        // distinguishes: the photo opens the profile and the row selects the doctor.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.iv_photo);
        ids.add(R.id.list_item);

        // First result set: the adapter is given its own list filled from this page.
        doctorList = new ArrayList<>();
        doctorList.addAll(doctors);
        if (CollectionUtils.isNotEmpty(doctorList))
            refreshHandler.getHintViewFrame().setUp();
        else
            refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);

        doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_consult_item_select_doctor) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor doc) {
                return bindDoctorView(holder, position, doc);
            }

            public ArrayList<Integer> bindDoctorView(VH holder, int position, Doctor doc) {

                TextView disease = holder.getView(R.id.tv_attending_disease);
                TextView position_hos = holder.getView(R.id.tv_department_hospital);
                TextView hosPital = holder.getView(R.id.view_bager);
                TextView name = holder.getView(R.id.tv_name);

                ImageView ivPhoto = holder.getView(R.id.iv_photo);

                // A missing title becomes empty so the name line never shows the text null for it;
                // domain, profession and organ are concatenated without such a guard.
                String proTitle = StringUtils.isEmpty(doc.proTitleText) ? "" : doc.proTitleText;
                name.setText(doc.name + "  " + proTitle);


                if (doc.haveAppoint == 1 && !hideAppointBadge) {
                    hosPital.setVisibility(View.VISIBLE);
                } else {
                    hosPital.setVisibility(View.GONE);
                }
                disease.setText("擅长:" + doc.domain);
                position_hos.setText(doc.professionText + "  " + doc.organText);
                DoctorUtils.displayAvatar(doc, ivPhoto);
                hosPital.setVisibility(View.GONE);
                return ids;
            }
        };
        doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
            @Override
            public void onItemClick(View view, int position, Doctor doc) {
                handleDoctorClick(view, position, doc);
            }

            public void handleDoctorClick(View view, int position, Doctor doc) {
                int viewID = view.getId();
                if (viewID == R.id.iv_photo) {
                    DoctorUtils.startDoctorInfo((Activity) context, doc.doctorId);
                } else if (viewID == R.id.list_item) {
                    // For business type 2, a doctor whose isOpen is false is refused with a dialog
                    // and nothing is dispatched.
                    if(bussType == 2){
                        if(!doc.isOpen){
                            ConfirmDialog.showMessage((Activity) context, getString(R.string.ngr_consult_hint_dialog_doctor_notopen), null);
                            return;
                        }
                    }
                    // The selected Doctor is tagged with this screen's bussType and marked as a
                    // clinic pick before it goes to the most recently registered DoctorListener.
                    doc.bussType = bussType;
                    doc.isClinic = true;
                    ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doc
                    );
                }
            }
        });

        // Layout setup happens only on this first build; later results take the early-return path
        // above.
        doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
        doctorRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        doctorRecyclerView.setAdapter(doctorAdapter);
        this.doctorAdapter.notifyDataSetChanged();

    }

    /**
     * 加载搜索历史
     */
    private void loadSearchHistory() {
        mRootHintView.setUp();
        final QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        // History uses a fixed bussType of 3 in the query, delete and clear requests, independent
        // of the fragment's bussType field, so all three work on the same history set.
        request.bussType = 3;

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback<QuerySearchContentResponse>() {
            @Override
            public void onSuccess(QuerySearchContentResponse result) {
                // showSearchHistory must run before setupHistoryHeader, which reads the
                // historyAdapter created there.
                showSearchHistory(result);
                setupHistoryHeader();
                // Visibility follows the fetched list: with no entries the whole list, header
                // included, stays hidden.
                if (CollectionUtils.isNotEmpty(result)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int result, String message) {
                // A failed fetch only hides the history, without any message.
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private void setupHistoryHeader() {
        // The header is added once, guarded by the header count, but the clear listener is
        // attached to that same view on every call.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }

        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    private void deleteSearchHistory(String content) {
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.searchContent = content;
        request.bussType = 3;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                // Counts as success only when the body is exactly true; any other body, including
                // an empty one, counts as failure and the list is left as it is.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_consult_delete_sucess));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int result, String message) {
                ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
            }
        });
    }

    /**
     * Removes every history entry for the logged-in doctor; on success the reload gets an empty
     * list and hides the history view.
     */
    private void clearSearchHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.bussType = 3;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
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
            public void onFail(int result, String message) {
                ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
            }
        });
    }

    private void showSearchHistory(List<String> his) {
        if (his == null)
            his = new ArrayList<>();
        // Later responses only swap the data; the layout manager and divider below are set once,
        // so dividers do not stack up over repeated loads.
        if (historyAdapter != null) {
            historyAdapter.setDataList(his);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        // These ids match the two branches of handleHistoryClick: the row reruns the search and
        // the delete icon removes the entry from the server.
        final ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.id.list_item);
        ids.add(R.id.iv_del);

        historyAdapter = new BaseRecyclerViewAdapter<String>(his, R.layout.ngr_consult_item_search_history) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, String doc) {
                return bindHistoryView(holder, position, doc);
            }

            public ArrayList<Integer> bindHistoryView(VH holder, int position, String doc) {

                TextView hospital = holder.getView(R.id.tv_hospital);
                hospital.setText(doc);
                return ids;

            }
        };
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String doc) {
                handleHistoryClick(view, position, doc);
            }

            public void handleHistoryClick(View view, int position, String data) {
                int viewID = view.getId();
                if (viewID == R.id.iv_del) {
                    deleteSearchHistory(data);
                } else if (viewID == R.id.list_item) {
                    // The input is kept in step with the search being run. The cursor moves to the
                    // end, which is skipped for an empty entry.
                    searchEdit.setText(data);
                    if (!StringUtils.isEmpty(data))
                        searchEdit.setSelection(data.length());
                    searchDoctors(data);
                }
            }
        });

        historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        historyRecyclerView.setAdapter(historyAdapter);

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the cancel button is registered through setClickableItems, so other ids are
        // ignored.
        if (viewId == R.id.btncancel) {
            finish();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
}
