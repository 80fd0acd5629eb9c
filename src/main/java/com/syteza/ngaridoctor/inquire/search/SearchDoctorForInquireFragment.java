/*
 * Lets the user search for doctors by name in an inquiry flow, and shows the doctor's saved search
 * keywords until a search runs. The fragment reads a business type from its arguments, puts a
 * search box in the action bar and loads the history list from the server. Typing a name or
 * tapping a keyword calls search, which sets up paged loading through loadDoctors and showDoctors.
 * The request and its callbacks share pageStart: it moves forward by 20 on each send and back by
 * 20 on failure. Tapping a doctor row passes the doctor to the latest registered DoctorListener,
 * and emptying the search box reloads the history.
 */
package com.syteza.ngaridoctor.inquire.search;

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
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.request.SearchDoctorsForClinicRequest;
import com.syteza.ngaridoctor.http.response.DoctorListResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.callback.DoctorListener;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchDoctorForInquireFragment extends SysFragment {

    private RecyclerView doctorRecyclerView;

    private EditText searchEditText;

    /**
     * Drives pull-to-refresh and load-more on the doctor list; both start disabled and only search
     * switches them on.
     */
    private RefreshHandler refreshHandler;

    private Context context;

    private PtrClassicFrameLayout ptrFrameLayout;

    /**
     * Offset of the next doctor page to request; loadDoctors sends it and then adds 20, so inside
     * the callbacks it already points past the page just sent.
     */
    private int pageStart;

    /**
     * Backing list handed to the doctor adapter when the adapter is first built in showDoctors.
     */
    private ArrayList<Doctor> doctorList;

    BaseRecyclerViewAdapter<Doctor> doctorAdapter;

    private RecyclerView historyRecyclerView;

    /**
     * When true, the appointment badge stays hidden even for doctors whose haveAppoint is 1.
     */
    boolean hideAppointBadge;

    /**
     * 业务类型
     */
    private int bussType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as SearchForInquireActivity does; a Bundle without the key
        // yields 1, and a value of 2 makes row clicks check whether the doctor is open.
        bussType = getArguments().getInt("mBussType", 1);
        // Kept for the adapters' layout managers and for the Activity casts in the doctor click
        // handler.
        context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_inquire_fragment_search_hos_remote_clinic;
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup mRootView, Bundle savedInstanceState) {

    }

    /**
     * Replaces the action bar contents with a search input and a cancel button, then wires the
     * input to search on the keyboard search action and to show history again once it is emptied.
     */
    private void initSearchBar() {
        mRootHintView.getActionBar().reset();
        mRootHintView.getActionBar().setTitle("");
        final View searchbar = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(searchbar);

        searchEditText = (EditText) findViewById(R.id.edtsearchcontent);
        searchEditText.setHint(getResources().getString(R.string.ngr_inquire_remote_clinic_search_doc_name_hint));
        // Registers btncancel so that its clicks arrive in onClick below.
        setClickableItems(new int[]{R.id.btncancel});
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Acts on a search action, with or without a key event, or a null action that
                // comes with one. Returning false otherwise leaves the action to the default
                // editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && keyEvent != null)) {
                    // Whitespace-only input counts as empty and shows a toast instead of
                    // searching; the trimmed text is what gets searched.
                    if (!StringUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        search(searchEditText.getText().toString().trim());
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_inquire_remote_clinic_search_cannot_be_null_hint));
                    }
                    // The action is consumed even when the input was empty, so the toast is the
                    // only result.
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so deleting the last character sends a fresh history
                // request, while any change that leaves text in the box does nothing.
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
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
        // Order matters: loadSearchHistory writes to historyRecyclerView, which initRecyclerView
        // assigns, so the lists are set up first.
        initRecyclerView();
        initSearchBar();
        loadSearchHistory();
    }

    private void initRecyclerView() {
        // Two lists share the screen: the layout's own recyclerview shows history, and the one
        // inside the pull-to-refresh frame shows doctors.
        historyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        ptrFrameLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.RecylerView);
        // All refresh gestures stay off until search turns them on, so the doctor list can't be
        // pulled before a keyword exists.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        doctorRecyclerView = refreshHandler.getRecyclerView();
        doctorRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        DividerDecoration itemDecoration = new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        doctorRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Starts a new search from offset 0. Each call replaces both listeners, which capture
     * doctorName, so pull-to-refresh restarts the latest keyword from the first page and load-more
     * continues it from pageStart.
     */
    private void search(final String doctorName) {
        refreshHandler.setRefreshEnabled(true);
        pageStart = 0;
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                pageStart = 0;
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
     * Requests one page of doctors at pageStart, hiding history and showing the loading view while
     * it runs; the offset is advanced after posting, so both callbacks see the next page's offset.
     */
    private void loadDoctors(String doctorName) {
        historyRecyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        final SearchDoctorsForClinicRequest request = new SearchDoctorsForClinicRequest();
        request.doctorName = doctorName;
        request.start = pageStart;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                DoctorListResponse response = (DoctorListResponse) result;
                // pageStart was already advanced when the request was sent. First page: sent with 0,
                // reads 20 here, so it replaces. Next page: sent with 20, reads 40, so it appends.
                showDoctors(response, pageStart > 20);
                // An empty page turns load-more off, and that is how paging ends; any non-empty
                // page keeps it on.
                if (CollectionUtils.isNotEmpty(response)) {
                    refreshHandler.setLoadMoreEnabled(true);
                } else {
                    refreshHandler.setLoadMoreEnabled(false);
                }
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                mRootHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Undoes the advance made at send time, so a retry asks for the same page: a
                // failed second page, for example, moves pageStart from 40 back to 20.
                pageStart -= 20;
                mRootHintView.hideLoading();
                // Failure shows the no-doctor message on the root hint view, not on the doctor
                // list's own hint frame that showDoctors uses.
                mRootHintView.showEmpty(R.drawable.ngr_inquire_icon_empty_hospital,
                        getString(R.string.ngr_inquire_remote_hint_nodoctor), null);
            }
        });
        // The request object already holds the old offset, so the page sent is unaffected, while
        // the callbacks read this new value.
        pageStart += 20;
    }

    /**
     * Shows a page of doctors and treats null as empty. The first call builds the adapter, the
     * click handling and the layout; later calls either append to the adapter's data or replace
     * it. In both cases the list's hint frame shows either the content or the no-doctor view,
     * depending on whether any doctors are held.
     */
    private void showDoctors(List<Doctor> list, boolean isAppend) {
        list = list != null ? list : new ArrayList<Doctor>();
        if (doctorAdapter == null) {
            // Child view ids returned from each bind; the click handler below branches on these
            // same two ids.
            final ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.id.iv_photo);
            ids.add(R.id.list_item);
            doctorList = new ArrayList<>();
            doctorList.addAll(list);
            if (CollectionUtils.isNotEmpty(doctorList)) {
                refreshHandler.getHintViewFrame().setUp();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_inquire_nodoctor,
                        getString(R.string.ngr_inquire_remote_hint_nodoctor),
                        null);
            }
            doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(doctorList, R.layout.ngr_inquire_item_select_doctor) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, Doctor item) {
                    return bindDoctor(holder, position, item);
                }

                public ArrayList<Integer> bindDoctor(VH holder, int position, Doctor doctor) {
                    TextView tvAttendingDisease = (TextView) holder.getView(R.id.tv_attending_disease);
                    TextView tvDepartmentHospital = (TextView) holder.getView(R.id.tv_department_hospital);
                    // 预约视图
                    TextView viewBadger = (TextView) holder.getView(R.id.view_bager);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    ImageView photoView = ((ImageView) holder.getView(R.id.iv_photo));
                    String ppTitle = "";
                    // A null or empty professional title becomes an empty string, so only the name
                    // followed by two spaces is shown.
                    if (!StringUtils.isEmpty(doctor.proTitleText)) {
                        ppTitle = doctor.proTitleText;
                    }
                    tvName.setText(doctor.name + "  " + ppTitle);

                    // The badge shows only when haveAppoint is exactly 1 and hideAppointBadge is
                    // false; any other value hides it.
                    if (doctor.haveAppoint == 1 && !hideAppointBadge) {
                        viewBadger.setVisibility(View.VISIBLE);
                    } else {
                        viewBadger.setVisibility(View.GONE);
                    }
                    // The domain is concatenated as is, so a null domain shows the text null after
                    // the prefix, and the same holds for the department and organ texts below.
                    tvAttendingDisease.setText("擅长:" + doctor.domain);
                    tvDepartmentHospital.setText(doctor.organProfessionText + "  " + doctor.organText);
                    //显示头像
                    DoctorUtils.displayAvatar(doctor, photoView);
                    return ids;
                }
            };
            doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
                @Override
                public void onItemClick(View view, int position, Doctor item) {
                    handleItemClick(view, position, item);
                }

                public void handleItemClick(View view, int position, Doctor doctor) {
                    int id = view.getId();
                    // The photo opens the doctor's profile; doctorId is unboxed here, so it must
                    // not be null.
                    if (id == R.id.iv_photo) {
                        DoctorUtils.startDoctorInfo((Activity) context, doctor.doctorId.intValue());
                    } else if (id == R.id.list_item) {
                        // With business type 2, a doctor who is not open only gets a notice
                        // dialog; otherwise the doctor is tagged with the business type and the
                        // clinic flag and passed to the most recently registered DoctorListener.
                        if (bussType == 2 && !doctor.isOpen) {
                            ConfirmDialog.show((Activity) context, getString(R.string.ngr_inquire_hint_dialog_doctor_notopen), null);
                        } else {
                            doctor.bussType = bussType;
                            doctor.isClinic = true;
                            ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
                        }
                    }
                }
            });
            doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
            doctorRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            doctorRecyclerView.setAdapter(doctorAdapter);
            doctorAdapter.notifyDataSetChanged();
        } else {
            if (isAppend) {
                doctorAdapter.addDataList(list);
            } else {
                doctorAdapter.setDataList(list);
            }
            doctorAdapter.notifyDataSetChanged();
            // Checks the adapter's whole data set, so an empty appended page keeps the earlier
            // doctors visible instead of showing the empty view.
            if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
                refreshHandler.getHintViewFrame().setUp();
            } else {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_inquire_nodoctor,
                        getString(R.string.ngr_inquire_remote_hint_nodoctor),
                        null);
            }
        }
    }

    /**
     * Fetches the logged-in doctor's saved keywords, always with business type 3 rather than the
     * fragment's bussType, and shows the history list only when some come back; on failure the
     * list is simply hidden.
     */
    private void loadSearchHistory() {
        mRootHintView.setUp();
        final QuerySearchContentRequest request = new QuerySearchContentRequest();
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        request.doctorId = doctor.doctorId;
        request.bussType = 3;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QuerySearchContentResponse response = (QuerySearchContentResponse) result;
                // The adapter must exist before showHistoryHeader, which reads its header count.
                showSearchHistory(response);
                showHistoryHeader();
                if (CollectionUtils.isNotEmpty(response)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    private View historyHeaderView;

    private void showHistoryHeader() {
        // The header is added only once, while the clear listener is attached again to the same
        // header view on every load.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearchHistory();
            }
        });
    }

    /**
     * Deletes one saved keyword. The server answers with a plain string, and only the exact text
     * true counts as success, which reloads the history; any other answer or a failed request
     * shows a toast.
     */
    private void deleteSearchHistory(String searchKey) {
        final DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        request.doctorId = doctor.doctorId;
        request.searchContent = searchKey;
        request.bussType = 3;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_delete_sucess));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_delete_fail));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showShort(getString(R.string.ngr_inquire_delete_fail));
            }
        });
    }

    /**
     * Removes all saved keywords of the logged-in doctor under business type 3, with the same
     * true-string success rule and history reload as deleteSearchHistory.
     */
    private void clearSearchHistory() {
        final ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        request.doctorId = doctor.doctorId;
        request.bussType = 3;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_clear_success));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_clear_fail));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                ToastHelper.showShort(getString(R.string.ngr_inquire_clear_fail));
            }
        });
    }


    BaseRecyclerViewAdapter<String> historyAdapter;

    /**
     * Shows the saved keywords and treats null as empty; the first call builds the adapter, and
     * later calls replace its data.
     */
    private void showSearchHistory(List<String> history) {
        history = history != null ? history : new ArrayList<String>();
        if (historyAdapter == null) {
            // The row and its delete icon are the clickable children, and handleHistoryClick tells
            // them apart by id.
            final ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.id.list_item);
            ids.add(R.id.iv_del);
            historyAdapter = new BaseRecyclerViewAdapter<String>(history, R.layout.ngr_inquire_item_search_history) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, String item) {
                    return bindHistory(holder, position, item);
                }

                public ArrayList<Integer> bindHistory(VH holder, int position, String keyword) {
                    TextView tvHospital = (TextView) holder.getView(R.id.tv_hospital);
                    tvHospital.setText(keyword);
                    return ids;
                }
            };
            historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
                @Override
                public void onItemClick(View view, int position, String item) {
                    handleHistoryClick(view, position, item);
                }

                public void handleHistoryClick(View view, int position, String keyWord) {
                    int id = view.getId();
                    if (id == R.id.iv_del) {
                        deleteSearchHistory(keyWord);
                    } else if (id == R.id.list_item) {
                        // Setting a non-empty keyword does not trigger the history reload in
                        // onTextChanged, and the caret moves to the end so further typing extends
                        // the keyword.
                        searchEditText.setText(keyWord);
                        if (!StringUtils.isEmpty(keyWord)) {
                            searchEditText.setSelection(keyWord.length());
                        }
                        // search is called directly, so a history tap skips the empty-input toast
                        // of the editor action.
                        search(keyWord);
                    }
                }
            });
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            DividerDecoration itemDecoration = new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL);
            historyRecyclerView.addItemDecoration(itemDecoration);
            historyRecyclerView.setAdapter(historyAdapter);
        } else {
            historyAdapter.setDataList(history);
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Only btncancel is handled; clicks on any other view are ignored.
        if (v.getId() == R.id.btncancel) {
            finish();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
}
