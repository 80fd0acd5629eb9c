/*
 * Lets the user search hospitals by keyword and pick one, showing the user's saved search history
 * while the query field is empty. After the activity is created, the two lists are set up, the
 * input field is put into the action bar and the history is fetched. A search hides the history
 * and fills the organ list from the server reply. Tapping a row posts the chosen Organ on the
 * default EventBus and closes the fragment; tapping its photo opens a hospital page instead.
 * Deleting or clearing history reloads the history on success, and all requests map bussType
 * through the same 4 and 2 cases.
 */
package com.syteza.ngaridoctor.inquire.search;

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
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QueryOrganByDetailTypeRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.inquire.R;

import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索医院
 */
public class SearchHospitalForInquireFragment extends SysFragment {

    private Context context;
    private PtrClassicFrameLayout refreshFrameLayout;
    private RefreshHandler refreshHandler;
    private RecyclerView organRecyclerView;
    private RecyclerView historyRecyclerView;
    /**
     * Read in onCreate from the "mBussType" argument, default 1; only values 4 and 2 change the
     * type codes sent to the server, and for any other value those request fields keep their own
     * defaults.
     */
    private int bussType;// 业务类型

    private View historyHeaderView;
    private EditText searchEditText;

    /**
     * Holds the last successful search reply; it is passed straight to showOrgans as the organ
     * list.
     */
    QueryOrganByDetailTypeResponse organResponse;
    BaseRecyclerViewAdapter<Organ> organAdapter;
    BaseRecyclerViewAdapter<String> historyAdapter;

    @Override
    public void initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to be created with an
        // arguments bundle even when the key is absent.
        bussType = getArguments().getInt("mBussType", 1);
        this.context = getActivity();
    }

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_inquire_fragment_search_hos_remote_clinic;
    }

    private void initSearchBar() {
        mRootHintView.getActionBar().reset();
        mRootHintView.getActionBar().setTitle("");
        // The input layout is inflated with attachToRoot false and then added by hand, which lets
        // the action bar be reset and emptied first so it holds only the search input.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_inquire_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
        mRootHintView.getActionBar().addView(v);
        searchEditText = (EditText) findViewById(R.id.edtsearchcontent);
        searchEditText.setHint(getResources().getString(R.string.ngr_inquire_remote_clinic_search_hint));
        // Registers the cancel button so its taps reach onClick, which finishes the fragment.
        setClickableItems(new int[]{R.id.btncancel});
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search action is consumed with or without a key event, a null action only
                // when one comes with it; otherwise false is returned and the editor's default
                // handling runs. A blank or whitespace-only query shows a toast instead of
                // searching.
                if (i == EditorInfo.IME_NULL || i == EditorInfo.IME_ACTION_SEARCH) {
                    if (keyEvent != null || i == EditorInfo.IME_ACTION_SEARCH) {
                        if (!StringUtils.isEmpty(searchEditText.getText().toString().trim())) {
                            searchHospital(searchEditText.getText().toString().trim());
                        } else {
                            ToastHelper.showShort(getString(R.string.ngr_inquire_remote_clinic_search_cannot_be_null_hint));
                        }
                        return true;
                    }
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
                // Checks the field itself rather than s. Emptying the query brings the history
                // list back by refetching it; filling the field from a history row gives non-empty
                // text and so triggers no reload.
                if (StringUtils.isEmpty(searchEditText.getText().toString())) {
                    loadSearchHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 显示搜索到的医院
     */
    private void showOrgans(List<Organ> organs) {
        // A null list becomes an empty one, so a missing reply shows the empty view and clears the
        // adapter instead of failing.
        if (organs == null) organs = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(organs)) {
            mRootHintView.hideEmptyView();
        } else {
            mRootHintView.showEmptyView(R.drawable.ngr_inquire_icon_empty_hospital, getString(R.string.ngr_inquire_remote_hint_nohospital), null);
        }
        // The adapter is built on the first call only; later calls swap its data, so item click
        // handling and layout setup happen once.
        if (organAdapter != null) {
            organAdapter.setDataList(organs);
            organAdapter.notifyDataSetChanged();
        } else {
            // The same ids list is returned for every row. These are the child views whose taps
            // reach onItemClick, which tells them apart by view id.
            final ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.id.iv_photo);
            ids.add(R.id.list_item);
            organAdapter = new BaseRecyclerViewAdapter<Organ>(organs, R.layout.ngr_inquire_item_select_hospital) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, Organ data) {
                    TextView tvAddress = (TextView) holder.findView(R.id.tv_locatione);
                    TextView tvLevel = (TextView) holder.findView(R.id.tv_level);
                    TextView tvName = (TextView) holder.findView(R.id.tv_name);
                    ImageView imageView = (ImageView) holder.findView(R.id.iv_photo);
                    // Image URL is Config.apiUrl + photo path + the SysImageSizeConfig.OrganImage
                    // suffix; the same drawable is used while loading and on error.
                    Glide.with(context).load(Config.apiUrl + data.getPhoto() + SysImageSizeConfig.OrganImage).
                            placeholder(R.drawable.ngr_inquire_photo_hospital).
                            error(R.drawable.ngr_inquire_photo_hospital).into(imageView);
                    tvName.setText(data.shortName);
                    tvAddress.setText(data.address);
                    tvLevel.setText(data.getGradeText());
                    return ids;
                }
            };

            organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {
                @Override
                public void onItemClick(View view, int position, Organ data) {
                    int id = view.getId();
                    if (id == R.id.iv_photo) {
                        // A photo tap only navigates to the hospital home route with this organId;
                        // it does not select the hospital or close the search.
                        ARouter.getInstance().build("/select/hospitalhome").withInt("organId", data.organId).navigation(getContext());
                    } else if (id == R.id.list_item) {
                        // A row tap is the selection: the Organ goes to EventBus subscribers and
                        // the fragment finishes right after posting.
                        com.ypy.eventbus.EventBus.getDefault().post(data);
                        finish();
                    }
                }
            });
            organRecyclerView.setItemAnimator(new DefaultItemAnimator());
            organRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            organRecyclerView.setAdapter(organAdapter);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRecyclerViews must run first, because loadSearchHistory and its callbacks use
        // historyRecyclerView.
        initRecyclerViews();
        initSearchBar();
        loadSearchHistory();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerViews() {
        //初始化历史记录RecyclerView
        historyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
        //初始化organ RecyclerView
        refreshFrameLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrameLayout, RefreshHandler.ContentType.RecylerView);
        // Auto refresh, pull to refresh and load more are all off, so the organ list changes only
        // through searchHospital.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        organRecyclerView = refreshHandler.getRecyclerView();
        organRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
        organRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * 根据关键字搜索医院
     */
    private void searchHospital(final String searchStr) {
        // History is hidden before the request, so during and after a search only the loading view
        // or organ results are visible.
        historyRecyclerView.setVisibility(View.GONE);
        mRootHintView.showLoading();
        QueryOrganByDetailTypeRequest request = new QueryOrganByDetailTypeRequest();
        request.searchContent = searchStr;
        // For example bussType 4 sends type 2 and bussType 2 sends type 1; with the default 1 the
        // field is left unset.
        if (bussType == 4) {
            request.type = 2;
        } else if (bussType == 2) {
            request.type = 1;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QueryOrganByDetailTypeResponse response = (QueryOrganByDetailTypeResponse) result;
                organResponse = response;
                // showOrgans decides between the empty view and the results before the loading
                // view is removed.
                showOrgans(organResponse);
                mRootHintView.hideLoading();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int type, String desc) {
                mRootHintView.hideLoading();
                // A failed request shows the same "no hospital" empty view as an empty result.
                mRootHintView.showEmptyView(R.drawable.ngr_inquire_icon_empty_hospital,
                        getString(R.string.ngr_inquire_remote_hint_nohospital),
                        null);
            }
        });
    }

    /**
     * 获取搜索历史记录
     */
    private void loadSearchHistory() {
        // Clears any "no hospital" view left from a previous search so it does not cover the
        // history.
        mRootHintView.hideEmptyView();
        QuerySearchContentRequest request = new QuerySearchContentRequest();
        // Each history request identifies the user by the doctorId of the logged-in session user.
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        // The history codes differ from the search codes: bussType 4 sends 2 and bussType 2 sends
        // 6.
        if (bussType == 4) {
            request.bussType = 2;
        } else if (bussType == 2) {
            request.bussType = 6;
        }
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                QuerySearchContentResponse response = (QuerySearchContentResponse) result;
                // showHistory must run before addHistoryHeader, since the header is added to
                // historyAdapter, which showHistory creates on the first load.
                showHistory(response);
                addHistoryHeader();
                // The list, with its clear-all header, is shown only when at least one entry came
                // back.
                if (CollectionUtils.isNotEmpty(response)) {
                    historyRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    historyRecyclerView.setVisibility(View.GONE);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int type, String desc) {
                historyRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 添加header(清空搜索历史记录)
     */
    private void addHistoryHeader() {
        // The header is inflated and added only once. Later calls reuse the stored
        // historyHeaderView and only set its clear listener again.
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
     * 删除搜索历史记录
     */
    private void deleteSearchHistory(String searchContent) {
        DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.searchContent = searchContent;
        if (bussType == 4) {
            request.bussType = 2;
        } else if (bussType == 2) {
            request.bussType = 6;
        }
        // A deletion counts as done only when the string result is exactly "true"; then the
        // history is refetched so the removed entry disappears.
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
            public void onFail(int type, String desc) {
                ToastHelper.showShort(getString(R.string.ngr_inquire_delete_fail));
            }
        });
    }

    /**
     * 清空搜索历史记录
     */
    private void clearSearchHistory() {
        ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        if (bussType == 4) {
            request.bussType = 2;
        } else if (bussType == 2) {
            request.bussType = 6;
        }
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                // Same rule as deletion: only a "true" result counts as cleared. The reload then
                // gets an empty list and hides the history.
                if (!TextUtils.isEmpty(result) && "true".equals(result)) {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_clear_success));
                    loadSearchHistory();
                } else {
                    ToastHelper.showShort(getString(R.string.ngr_inquire_clear_fail));
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int type, String desc) {
                ToastHelper.showShort(getString(R.string.ngr_inquire_clear_fail));
            }
        });
    }

    /**
     * 显示搜索历史记录
     */
    private void showHistory(List<String> historyList) {
        // A null list is treated as empty. As with organs, the adapter and its click handling are
        // created once and later calls only replace the data.
        if (historyList == null) historyList = new ArrayList<String>();
        if (historyAdapter != null) {
            historyAdapter.setDataList(historyList);
            historyAdapter.notifyDataSetChanged();
        } else {
            final ArrayList<Integer> ids = new ArrayList<>();
            ids.add(R.id.list_item);
            ids.add(R.id.iv_del);
            historyAdapter = new BaseRecyclerViewAdapter<String>(historyList, R.layout.ngr_inquire_item_search_history) {
                @Override
                public ArrayList<Integer> bindDataToView(VH holder, int position, String data) {
                    TextView tvHosName = (TextView) holder.findView(R.id.tv_hospital);
                    tvHosName.setText(data);
                    return ids;
                }
            };
            historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
                @Override
                public void onItemClick(View view, int position, String data) {
                    int id = view.getId();
                    if (id == R.id.iv_del) {
                        deleteSearchHistory(data);//删除搜索历史记录
                    } else if (id == R.id.list_item) {
                        // Fills the field with the chosen entry and moves the cursor to its end
                        // before searching, so the shown query matches the one being searched.
                        searchEditText.setText(data);
                        if (!StringUtils.isEmpty(data)) {
                            searchEditText.setSelection(data.length());
                        }
                        // Searches directly instead of going through the editor action, so a blank
                        // stored entry is searched as is rather than stopped by the empty-query
                        // toast.
                        searchHospital(data);//根据关键字搜索医院
                    }
                }
            });
            historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
            historyRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            historyRecyclerView.setAdapter(historyAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is registered in setClickableItems, so any other view id is
        // ignored.
        if (v.getId() == R.id.btncancel) {
            finish();
        }
    }

    @Override
    public String getTitle() {
        // Empty, matching the action bar title cleared in initSearchBar, where the search input
        // takes the title's place.
        return "";
    }
}
