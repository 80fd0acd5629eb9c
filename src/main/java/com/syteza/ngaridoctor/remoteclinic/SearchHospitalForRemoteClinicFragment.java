/*
 * Lets a doctor search hospitals for a remote clinic and pick one. The search bar is built into
 * the action bar. An empty box shows the doctor's saved search history, and submitting text, or
 * tapping a history entry, queries organs and lists them instead. The business type from the
 * arguments is mapped to the query type and history source that every request sends. Tapping a
 * result row posts the chosen Organ on the event bus and closes the screen, and tapping its photo
 * opens that hospital's home page.
 */
package com.syteza.ngaridoctor.remoteclinic;

import com.alibaba.android.arouter.launcher.ARouter;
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
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The history list and the result list share one screen area. searchHospitals hides the history
 * list, and loadSearchHistory shows it again only when the server returns entries.
 */
public class SearchHospitalForRemoteClinicFragment extends SysFragment {

    private Context context;
    private RecyclerView resultRecyclerView;
    private RecyclerView historyRecyclerView;
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private EditText searchEditText;
    /**
     * Last successful search response. It is itself the list of organs, so showOrgans takes it
     * directly.
     */
    QueryOrganByDetailTypeResponse organResponse;
    BaseRecyclerViewAdapter<Organ> organAdapter;
    BaseRecyclerViewAdapter<String> historyAdapter;
    private View historyHeaderView;
    /**
     * Business type from the "mBussType" argument, 1 when absent. It decides the codes sent with
     * the search, history, delete and clear requests.
     */
    private int bussType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in a view callback, so bussType is set before onActivityCreated
        // triggers the first history request.
        bussType = getArguments().getInt("mBussType", 1);
        context = getActivity();
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


    }


    @Override
    public int getLayoutResource() {
        return R.layout.ngr_remoteclinic_fragment_search_hos_remote_clinic;
    }

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * Replaces the action bar's actions and title with an inflated search input and wires its
     * submit, cancel and text-change handling.
     */
    private void initSearchBar() {
        mRootHintView.getActionBar().removeAllActions();
        mRootHintView.getActionBar().setTitle("");

        // Inflated without attaching (false) and then added by hand, so the view goes into the
        // action bar exactly once.
        View searchView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(searchView);
        searchEditText = (EditText) findViewById(R.id.edtsearchcontent);
        searchEditText.setHint(getResources().getString(R.string.ngr_remoteclinic_remote_clinic_search_hint));
        // Registers the cancel button so its taps reach onClick below, which closes the screen.
        setClickableItems(new int[]{R.id.btncancel});
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search action is handled with or without a KeyEvent; IME_NULL only when one
                // comes with it, otherwise it falls through and returns false, so no search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null)) {
                    // Input is trimmed before both the check and the search, so a string of spaces
                    // counts as empty and shows a toast instead of sending a request.
                    if (!StringUtils.isEmpty(searchEditText.getText().toString().trim())) {
                        searchHospitals(searchEditText.getText().toString().trim());
                    } else {
                        ToastHelper.showShort(getString(R.string.ngr_remoteclinic_remote_clinic_search_cannot_be_null_hint));
                    }
                    // Returning true consumes the action even when only the toast was shown, so
                    // the keyboard's default handling does not also run.
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whenever the box becomes empty, for example after the user deletes the text,
                // history is reloaded. loadSearchHistory also calls showContent, which clears any
                // loading or empty state left by a search.
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                    loadSearchHistory();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }


    /**
     * Shows the organs in the result list and switches the hint view between content and the
     * empty-hospital state. A null list is treated as empty.
     */
    private void showOrgans(List<Organ> datalist) {
        if (datalist == null) {
            datalist = new ArrayList<>();
        }
        if (CollectionUtils.isNotEmpty(datalist)) {
            mRootHintView.showContent();
        } else {
            mRootHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_remote_hint_nohospital), null);
        }
        // The adapter is created only on the first call. Later calls just swap its data, so the
        // listeners and layout manager are set up once.
        if (organAdapter != null) {
            organAdapter.setDataList(datalist);
            organAdapter.notifyDataSetChanged();
        } else {

            // Views in an item that react to clicks
            final ArrayList<Integer> ids = new ArrayList<>();
            // This same list is returned for every bound item. It tells the adapter which child
            // views get the click listener, and handleOrganClick tells them apart by view id.
            ids.add(R.id.iv_photo);
            ids.add(R.id.list_item);
            organAdapter = new BaseRecyclerViewAdapter<Organ>(datalist, R.layout.ngr_remoteclinic_item_select_hospital) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, Organ data) {
                    return bindOrganView(holder, position, data);
                }

                public ArrayList<Integer> bindOrganView(VH holder, int position, Organ data) {
                    TextView tvLocation = (TextView) holder.getView(R.id.tv_locatione);
                    TextView tvJb = (TextView) holder.getView(R.id.tv_level);
                    TextView tvName = (TextView) holder.getView(R.id.tv_name);
                    ImageView iv_bg = (ImageView) holder.getView(R.id.iv_photo);
                    // The image URL is built by joining the API base URL, the organ's photo path
                    // and the organ image-size suffix. The same placeholder drawable covers
                    // loading and failure.
                    Glide.with(context).load(Config.apiUrl + data.getPhoto() + SysImageSizeConfig.OrganImage)
                            .placeholder(R.drawable.ngr_remoteclinic_photo_hospital)
                            .error(R.drawable.ngr_remoteclinic_photo_hospital)
                            .into(iv_bg);
                    tvName.setText(data.shortName);
                    tvLocation.setText(data.address);
                    tvJb.setText(data.getGradeText());
                    return ids;
                }
            };
            organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View view, int position, Organ data) {
                    handleOrganClick(view, position, data);
                }

                public void handleOrganClick(View view, int position, Organ data) {
                    int id = view.getId();
                    if (id == R.id.iv_photo) {
                        // Opens the hospital home page for this organ, passing its id as an int
                        // extra.
                        ARouter.getInstance().build("/select/hospitalhome")
                                .withInt("organId", Integer.valueOf(data.organId))
                                .navigation(getActivity());
                    } else if (id == R.id.list_item) {
                        // The chosen Organ is posted on the event bus, which is how the selection
                        // is handed back, and then the screen closes.
                        com.ypy.eventbus.EventBus.getDefault().post(data);
                        finish();
                    }
                }
            });
            resultRecyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            resultRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            resultRecyclerView.setAdapter(organAdapter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initViews must run first, because the search bar's callbacks and
        // loadSearchHistory use historyRecyclerView and the result list that it looks up.
        initViews();
        initSearchBar();
        loadSearchHistory();
    }

    private void initViews() {
        historyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        refreshLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        // The pull-to-refresh wrapper has auto refresh, load-more and pull refresh all turned off.
        // It is used here only to get the result RecyclerView it hosts.
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        resultRecyclerView = refreshHandler.getRecyclerView();
        resultRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        resultRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Runs an organ query for the given text and shows the results in place of the history list.
     */
    private void searchHospitals(final String searchText) {
        historyRecyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        // Map the business type to the organ query type
        int doctorFunctionType = 0;
        if (bussType == 4) {
            doctorFunctionType = 2;
        } else if (bussType == 2) {
            doctorFunctionType = 1;
        }else if (bussType == 3) {
            doctorFunctionType = 3;
        }
        ApiClient.getInstance().create(AppointSourceApi.class).queryOrganByDetailType(searchText,"",doctorFunctionType)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object t) {
                handleOrganResponse((QueryOrganByDetailTypeResponse) t);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows the same empty-hospital state as a search with no
                // results.
                mRootHintView.hideLoading();
                mRootHintView.showEmpty(R.drawable.ngr_remoteclinic_icon_empty_hospital, getString(R.string.ngr_remoteclinic_remote_hint_nohospital), null);
            }

            public void handleOrganResponse(QueryOrganByDetailTypeResponse t) {
                organResponse = t;
                showOrgans(organResponse);
                // Loading is hidden only after showOrgans has already chosen between the content
                // and empty states.
                mRootHintView.hideLoading();
            }
        });
    }


    /**
     * Fetches the logged-in doctor's saved searches and shows or hides the history list by whether
     * any came back.
     */
    private void loadSearchHistory() {
        // showContent runs first to clear any empty or loading state left by an earlier search
        // before the history appears.
        mRootHintView.showContent();

        QuerySearchContentRequest request = new QuerySearchContentRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        // History source: 4 becomes 2 and 2 becomes 6. For any other bussType, request.bussType is
        // left unset, unlike the delete and clear requests, which send 0.
        if (bussType == 4) {
            request.bussType = 2;
        } else if (bussType == 2) {
            request.bussType = 6;
        }

        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QuerySearchContentResponse response = (QuerySearchContentResponse) result;
                // showSearchHistory must run before setupHistoryHeader, because the header step
                // uses historyAdapter, which the first showSearchHistory call creates.
                showSearchHistory(response);
                setupHistoryHeader();
                if (CollectionUtils.isNotEmpty(response)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String errorMsg) {
                historyRecyclerView.setVisibility(View.GONE);
            }
        });

    }

    private void setupHistoryHeader() {
        // The header is added only while the adapter has none, so repeated reloads keep a single
        // header. Its clear listener is set again on that same view each time.
        if (historyAdapter.getHeaderCount() == 0) {
            historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_remoteclinic_item_search_history_header_view, historyRecyclerView, false);
            historyAdapter.addHeader(historyHeaderView);
        }
        historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearchHistory();
            }
        });
    }

    /**
     * Deletes a single history entry on the server, then reloads history if the server reports
     * success.
     */
    private void deleteSearchHistory(final String content) {

        // Source code for the delete: 4 becomes 2, 2 becomes 6 and anything else becomes 0.
        // clearSearchHistory uses the same mapping.
        int bussSrc = 0;
        if (bussType == 4) {
            bussSrc = 2;
        }else if (bussType == 2)
        {
            bussSrc = 6;
        }

        ApiClient.getInstance().create(AppointSourceApi.class).deleteSearchContent(AppSession.doctor.getDoctorId(), content,bussSrc)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object t) {
                handleClearResult((String) t);
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
            }

            public void handleClearResult(String result) {
                // Success is signalled only by the exact string "true". Any other text, including
                // null, shows the failure toast and leaves the list as it is.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_success));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
                }
            }
        });
    }

    /**
     * Asks the server to remove every saved search for this doctor and source, and reloads history
     * on success.
     */
    private void clearSearchHistory() {
        int bussSrc = 0;
        if (bussType == 4) {
            bussSrc = 2;
        }else if (bussType == 2)
        {
            bussSrc = 6;
        }
        ApiClient.getInstance().create(AppointSourceApi.class).clearSearchContent(AppSession.doctor.getDoctorId(),bussSrc)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY))).subscribe(new RxObserver() {
            @Override
            public void onNext(Object t) {
                handleClearResult((String) t);
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
            }

            public void handleClearResult(String result) {
                // Uses the same "true" check as deleteSearchHistory, so the list is reloaded only
                // after a confirmed clear.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_success));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_remoteclinic_clear_fail));
                }
            }
        });
    }

    /**
     * Puts the history strings into the history list. The adapter, listeners and divider are
     * created only on the first call, and later calls replace the data.
     */
    private void showSearchHistory(List<String> datalist) {

        if (datalist == null) {
            datalist = new ArrayList<>();
        }
        if (historyAdapter != null) {
            historyAdapter.setDataList(datalist);
            historyAdapter.notifyDataSetChanged();
        } else {

            // Views in an item that react to clicks
            final ArrayList<Integer> ids = new ArrayList<>();
            // Both the whole row and its delete icon are clickable, and handleHistoryClick
            // separates them by view id.
            ids.add(R.id.list_item);
            ids.add(R.id.iv_del);
            historyAdapter = new BaseRecyclerViewAdapter<String>(datalist, R.layout.ngr_remoteclinic_item_search_history) {
                @Override
                public ArrayList bindDataToView(VH holder, int position, String data) {
                    return bindHistoryToView(holder, position, data);
                }

                public ArrayList<Integer> bindHistoryToView(VH holder, int position, String data) {
                    TextView tvLocation = (TextView) holder.getView(R.id.tv_hospital);
                    tvLocation.setText(data);
                    return ids;
                }
            };
            historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
                @Override
                public void onItemClick(View view, int position, String data) {
                    handleHistoryClick(view, position, data);
                }

                public void handleHistoryClick(View view, int position, String data) {
                    int id = view.getId();
                    if (id == R.id.iv_del) {
                        // The delete icon removes only this entry. The list is refreshed only
                        // after the server confirms.
                        deleteSearchHistory(data);
                    } else if (id == R.id.list_item) {
                        // Setting the text also fires the TextWatcher. Because this entry is not
                        // empty, history is not reloaded before the search hides it.
                        searchEditText.setText(data);
                        if (!StringUtils.isEmpty(data)) {
                            // Moves the cursor to the end of the filled-in text, for example to
                            // position 5 for a five-character entry.
                            searchEditText.setSelection(data.length());
                        }
                        searchHospitals(data);
                    }
                }
            });
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager staggeredGridLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            historyRecyclerView.setLayoutManager(staggeredGridLayoutManager);
            historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            historyRecyclerView.setAdapter(historyAdapter);
        }
    }


    @Override
    public void onClick(View v) {
        // The cancel button registered in initSearchBar closes the screen without posting a
        // selection.
        if(v.getId() == R.id.btncancel)
        {
            finish();
        }
    }

}
