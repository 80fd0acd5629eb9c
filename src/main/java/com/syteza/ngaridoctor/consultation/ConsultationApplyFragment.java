/*
 * Lists the logged-in doctor's requests in a pinned-section list with pull-to-refresh and
 * load-more, filtered by tabType. loadPage picks one of four fetch methods by tab, and each sends
 * a page query whose callbacks are wrapped by successFor and failureFor so that only replies from
 * the current generation reach successCallback or failCallback. successCallback turns a reply into
 * rows (in tab 0 with header rows for the unfinished and completed groups), advances the paging
 * counters and keeps the body, which loadPage reads to choose the next tab-0 query. Pull refresh,
 * a tab switch and InformRefreshEvent each bump generation, clear rows and counters and reload
 * from zero; updateEmptyState ends each handled reply by choosing hint or content and releasing
 * the load-more guard.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.sys.prefs.PreferenceHelper;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicRequestQuery;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.ConsultationApplyAdapter;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicRequestResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsultationApplyFragment extends SysFragment {
    private View rootView;
    private PinnedSectionListView listView;
    private com.android.sys.component.adapter.PinnedListAdapter<ConsultationApplyAdapter.ConsultationApplyAdapterParam> adapter;
    /**
     * 0 is the mixed list with group headers; 1, 2 and 3 each map to their own fetch method in
     * loadPage. Changed only through switchTab.
     */
    private int tabType = 0;

    /**
     * Set by onLoadMore and cleared at the end of updateEmptyState, so a second load-more while
     * one is in flight is ignored.
     */
    private boolean loadingMore;
    /**
     * Bumped by every reset; each request captures the value at send time, and its reply is
     * dropped once the two differ.
     */
    private int generation;
    private Doctor doctor;
    /**
     * Shared by reference with the adapter; header rows carry a null request and a status string,
     * data rows carry the request.
     */
    private ArrayList<ConsultationApplyAdapter.ConsultationApplyAdapterParam> items;
    private RefreshHandler refreshHandler;

    /**
     * Data rows received since the last reset, header rows excluded; zero marks the next tab-0
     * load as a first page, and it is the start offset that load-more passes.
     */
    private int loadedCount = 0;
    /**
     * Completed rows received since the last reset; the start offset of the tab-0 completed query.
     */
    private int completedCount = 0;
    /**
     * Body of the last parsed reply; non-null whenever loadedCount is above zero, since
     * loadedCount only rises right after this is assigned.
     */
    private FindMeetClinicRequestResponse.FindMeetClinicRequestBody responseBody;
    private PtrClassicFrameLayout ptrFrame;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered for onEventMainThread from attach until onDetach unregisters.
        com.ypy.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 返回布局
        rootView = inflater.inflate(R.layout.ngr_consult_fragment_consultation_apply_list, container, false);

        // With the session disabled only the bare layout is returned; items, refreshHandler and
        // adapter remain null.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }

        items = new ArrayList<>();
        // Must run before loadPage, which needs refreshHandler and the adapter.
        setupRefresh(items);

        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();

        // 加载数据
        loadPage(0, true);

        return rootView;
    }

    @Override
    protected void init(Object param) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Same reset as a pull refresh, but with the loading hint shown and responseBody left as is;
     * since loadedCount is zeroed, loadPage takes the first-page branch and does not read it.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        // 刷新数据
        generation++;
        items.clear();
        adapter.notifyDataSetChanged();
        loadedCount = 0;
        completedCount = 0;
        refreshHandler.setLoadMoreEnabled(true);
        loadPage(0, true);
    }

    private void setupAdapter(List<ConsultationApplyAdapter.ConsultationApplyAdapterParam> records) {
        // Layouts are passed in order, pinned title first and request row second; records is
        // handed over by reference.
        int[] itemsTypes = new int[]{R.layout.ngr_consult_item_pinner_title, R.layout.ngr_consult_item_consultation_apply_list_item};
        adapter = new ConsultationApplyAdapter(records, itemsTypes, getContext());
        listView.setAdapter(adapter);
    }

    /**
     * Tab-0 query: 0 and the given status (0 for the first page or unfinished paging, 1 for
     * completed paging) come before start.
     */
    protected void fetchMixedPage(int status, int start, boolean showLoading) {
        // The int received as start is whatever loadPage passes: 0, items.size() or
        // completedCount. The last argument, 10, is the same in every fetch method.
        MeetClinicRequestQuery query = new MeetClinicRequestQuery(mActivity, this.doctor.getDoctorId(), 0, status, start, 10);
        // These listeners capture generation now, so a reset before the reply arrives makes them
        // drop it.
        query.setSuccessListener(successFor(generation));
        query.setFailureListener(failureFor(generation));
        query.sendRequest();
        // Only the first-page loads from onCreateView, switchTab and InformRefreshEvent pass true;
        // pull refresh and load-more keep the current view.
        if (showLoading) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Same shape as fetchMixedPage with fixed numbers; the three per-tab methods differ only in
     * the two numbers before start.
     */
    protected void fetchPendingPage(int start, boolean showLoading) {
        MeetClinicRequestQuery query = new MeetClinicRequestQuery(mActivity, this.doctor.getDoctorId(), 1, 0, start, 10);
        query.setSuccessListener(successFor(generation));
        query.setFailureListener(failureFor(generation));
        query.sendRequest();
        if (showLoading) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    protected void fetchOngoingPage(int start, boolean showLoading) {
        MeetClinicRequestQuery query = new MeetClinicRequestQuery(mActivity, this.doctor.getDoctorId(), 2, 0, start, 10);
        query.setSuccessListener(successFor(generation));
        query.setFailureListener(failureFor(generation));
        query.sendRequest();
        if (showLoading) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    protected void fetchFinishedPage(int start, boolean showLoading) {
        MeetClinicRequestQuery query = new MeetClinicRequestQuery(mActivity, this.doctor.getDoctorId(), 3, 1, start, 10);
        query.setSuccessListener(successFor(generation));
        query.setFailureListener(failureFor(generation));
        query.sendRequest();
        if (showLoading) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Example: a load-more sent at generation 2 is still pending when the user pulls to refresh
     * (generation 3); its reply sees 2 != 3 and is discarded, so old rows never land in the
     * cleared list.
     */
    private SuccessListener successFor(final int gen) {
        return new SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                if (gen == generation) {
                    successCallback.processSuccess(responseInfo);
                }
            }
        };
    }

    /**
     * Same filter for failures, so a stale failure cannot reset the hint or the load-more guard of
     * the newer load.
     */
    private FailureListener failureFor(final int gen) {
        return new FailureListener() {
            @Override
            public void processFail(int errorId, String errorMsg) {
                if (gen == generation) {
                    failCallback.processFail(errorId, errorMsg);
                }
            }
        };
    }

    /**
     * A current failure only recomputes the hint and frees loadingMore; the counters stay, so the
     * next load-more asks for the same offset again.
     */
    private FailureListener failCallback = new FailureListener() {
        @Override
        public void processFail(int errorId, String errorMsg) {
            updateEmptyState();
        }
    };

    /**
     * Parses only when the raw reply contains "code":200; any other reply leaves rows and counters
     * as they were but still updates the hint.
     */
    private SuccessListener successCallback = new SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // 使用jackson解析
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindMeetClinicRequestResponse jresponse = mapper.readValue(responseInfo.result, FindMeetClinicRequestResponse.class);
                    FindMeetClinicRequestResponse.FindMeetClinicRequestBody responseBody = jresponse.getBody();
                    // Kept for loadPage's next tab-0 decision.
                    ConsultationApplyFragment.this.responseBody = responseBody;
                    // 未处理
                    int unfinishedSize = responseBody.unfinished.size();
                    // Example, tab 0 first page with 2 unfinished and 3 completed:
                    // header(unfinished), u1, u2, header(completed), c1, c2, c3 makes 7 rows, with
                    // loadedCount 5 and completedCount 3. The unfinished header is added only
                    // while the list is empty, that is, on a first page.
                    if (tabType == 0 && unfinishedSize > 0 && items.size() == 0) {
                        items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(null, "unfinished"));
                    }
                    for (int i = 0; i < unfinishedSize; i++) {
                        items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(responseBody.unfinished.get(i), "unfinished"));
                        loadedCount++;
                    }
                    // 已处理
                    int size = responseBody.completed.size();

                    // In tab 0 a completed header is added when completed rows start a list that
                    // is empty or that ends in an unfinished row, so it appears once at the
                    // boundary; later completed pages, whose list ends in a completed row, add
                    // none.
                    if (tabType == 0) {// 所有
                        if (size > 0 && items.size() == 0) {// 没有未处理的
                            items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(null, "completed"));
                        } else if (size > 0 && items.get(items.size() - 1).status.equals("unfinished")) {// 有未处理的
                            items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(null, "completed"));
                        }
                    }

                    for (int i = 0; i < size; i++) {
                        items.add(new ConsultationApplyAdapter.ConsultationApplyAdapterParam(responseBody.completed.get(i), "completed"));
                        loadedCount++;
                        completedCount++;
                    }

                    // A page empty in both groups turns load-more off until the next reset turns
                    // it back on.
                    if (responseBody.completed.size() == 0 && responseBody.unfinished.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // Once any row has loaded, a per-doctor preference flag is set to true; this
                // fragment never sets it back to false, and while it is true updateEmptyState
                // skips the tab-0 apply hint.
                if (loadedCount > 0) {
                    PreferenceHelper.putValue(AppConstants.PREF_FILE, AppConstants.KEY_HAS_CONSULT_APPLY_PREFIX + AppSession.doctorId, true);
                }
                updateEmptyState();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                updateEmptyState();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateEmptyState();
            } catch (IOException e) {
                e.printStackTrace();
                updateEmptyState();
            }
        }
    };

    /**
     * Pull-to-refresh and load-more are on and auto refresh is off; the refresh, row-tap and
     * load-more listeners are wired before the adapter is installed on records.
     */
    private void setupRefresh(ArrayList<ConsultationApplyAdapter.ConsultationApplyAdapterParam> records) {
        ptrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);

        // 2、刷新管理器
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.PinnedSectionListView);
        // Pull refresh bumps generation, clears rows, body and counters, turns load-more back on,
        // then loads the first page without the loading hint.
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新数据
                generation++;
                responseBody = null;
                items.clear();
                adapter.notifyDataSetChanged();
                loadedCount = 0;
                completedCount = 0;
                refreshHandler.setLoadMoreEnabled(true);
                loadPage(0, false);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);

        // 列表控件
        listView = refreshHandler.getPinnedSectionListView();
        // Header rows (null request) ignore taps; data rows open the payment detail when
        // getIscharge() is exactly 1 and the plain detail otherwise, including when it is null.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int i, long l) {
                if (items.get(i).request == null) {
                    return;
                }
                // 缴费
                Integer iscarge = items.get(i).request.meetClinic.getIscharge();
                if (iscarge != null && iscarge.equals(1)) {// 需要缴费
                    ConsultationPayDetailActivity.start(getActivity(), items.get(i).request.meetClinic.getMeetClinicId(), null, false);
                } else {
                    ConsultationDetailActivity.start(getActivity(), items.get(i).request.meetClinic.getMeetClinicId(), null, false);
                }


            }
        });
        // loadingMore stays true until updateEmptyState runs, which the current-generation
        // callbacks and switchTab do.
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // loadedCount excludes header rows, so in tab 0 with the 7 rows above the offset
                // passed for the unfinished query is 5, the number of requests loaded.
                loadPage(loadedCount, false);
            }
        });

        // 3、适配器
        List<ConsultationApplyAdapter.ConsultationApplyAdapterParam> transformed = records;
        setupAdapter(transformed);
    }

    /**
     * 切换列表类型并重新加载
     */
    public void switchTab(int tabType) {
        // Runs even when the tab is unchanged, refreshing the hint and clearing loadingMore before
        // the early return.
        updateEmptyState();
        if (this.tabType == tabType) {
            return;
        }
        // A different tab resets everything the way a pull refresh does, but with the loading hint
        // shown.
        this.tabType = tabType;
        // 刷新数据
        generation++;
        responseBody = null;
        items.clear();
        loadedCount = 0;
        completedCount = 0;
        adapter.notifyDataSetChanged();
        refreshHandler.setLoadMoreEnabled(true);
        loadPage(0, true);
    }

    /**
     * Tab 0: loadedCount 0 means a first page, status 0 from pageNumber. After that the last body
     * decides: completed rows present gives status 1 from completedCount; otherwise unfinished
     * rows present gives status 0 from pageNumber; both empty sends nothing. Example: a last page
     * of 2 unfinished and 3 completed gives status 1, start 3; a first page of 5 unfinished only,
     * then load-more, gives status 0, start 5. Tabs 1 to 3 pass pageNumber straight through.
     */
    private void loadPage(int pageNumber, boolean showLoading) {
        switch (tabType) {
            case 0:// 所有
                if (loadedCount == 0) {// 第一页数据
                    fetchMixedPage(0, pageNumber, showLoading);
                } else {// 页数大于一页
                    if (responseBody.completed.size() > 0) {
                        fetchMixedPage(1, completedCount, showLoading);
                    } else if (responseBody.unfinished.size() > 0) {
                        fetchMixedPage(0, pageNumber, showLoading);
                    }
                }
                break;
            case 1:
                fetchPendingPage(pageNumber, showLoading);
                break;
            case 2:
                fetchOngoingPage(pageNumber, showLoading);
                break;
            case 3:
                fetchFinishedPage(pageNumber, showLoading);
                break;
            default:
                break;
        }
    }

    public void showMask() {
        // ARGB colour with alpha 0x40, about a quarter opacity, over black; hideMask clears it.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));
    }

    public void hideMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    /**
     * 更新提示
     */
    private void updateEmptyState() {
        // 申请多学科会诊状态
        if (!PreferenceHelper.getBooleanValue(AppConstants.PREF_FILE, AppConstants.KEY_HAS_CONSULT_APPLY_PREFIX + AppSession.doctorId, false) && tabType == 0) {
            // Reached only in tab 0 while the doctor's flag is unset, that is, no row has loaded
            // for them yet. getString needs the fragment attached, and when it is not, this return
            // also skips the refresh reset and leaves loadingMore as it was.
            if (!isAdded()) {
                return;
            }
            // This hint replaces the plain empty view, and its action starts a new request from
            // ConsultationRequestActivity.
            refreshHandler.getHintViewFrame().showEmptyHint(0, null, getString(R.string.ngr_consult_consultation_shenqinghuizhen), new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    // 开单
                    ConsultationRequestActivity.start(mActivity, -1, null);
                }
            });
        } else if (items.size() == 0) {
            // Otherwise an empty list gets a hint without text or action, whatever the tab.
            refreshHandler.getHintViewFrame().showEmptyHint(0, null, null, null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        // Releases the load-more guard set in onLoadMore.
        loadingMore = false;
    }

}
