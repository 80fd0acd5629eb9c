/*
 * Shows a doctor's consultation requests as a paged, pull-to-refresh list with three tabs: tab 0
 * mixes unfinished and completed requests under pinned section titles, and tabs 1 and 2 each list
 * one query. Refresh, tab switch, the refresh event and load-more all reset or advance the
 * counters and then call loadPage, which picks one of three query methods. Each request reports
 * through a listener from currentSuccess, so a reply is applied only if requestGeneration has not
 * changed since it was sent. successCallback appends rows to the shared items list and advances
 * the counters that later pages use as offsets.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicResultQuery;
import com.syteza.ngaridoctor.consultation.data.ConsultationReceiveAdapter;
import com.syteza.ngaridoctor.consultation.data.ConsultationReceiveAdapter.ConsultationReceiveAdapterParam;
import com.syteza.ngaridoctor.consultation.payment.ConsultationPayDetailActivity;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicResultResponse;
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

public class ConsultationReceiveFragment extends SysFragment {
    /**
     * Selected tab: 0 is the mixed list, and 1 and 2 are single queries. It changes only in
     * setTab, which also resets the list.
     */
    private int tabIndex = 0;
    /**
     * Last parsed page body. On tab 0, loadPage reads its completed and unfinished sizes to choose
     * the next query, so it must be set whenever loadedCount is above 0.
     */
    private FindMeetClinicResultResponse.FindMeetClinicResultBody body;
    private PinnedSectionListView listView;
    private View                                                                               rootView;
    /**
     * Rows backing the adapter. A row whose request is null is a section title. The list is
     * cleared in place so the adapter keeps the same reference.
     */
    private ArrayList<ConsultationReceiveAdapterParam>                                         items;
    private PtrClassicFrameLayout                                                              refreshFrame;
    private PinnedListAdapter<ConsultationReceiveAdapterParam>                                 adapter;
    private RefreshHandler                                                                     refreshHandler;
    private Doctor doctor;

    /**
     * Data rows received so far, title rows excluded. It is the next load-more offset and
     * loadPage's test for the first page.
     */
    private int             loadedCount     = 0;
    /**
     * Completed rows received so far. On tab 0 it is the offset for paging the completed part once
     * completed rows have arrived.
     */
    private int             completedCount  = 0;
    /**
     * Set by the load-more listener and cleared in finishLoading, so another load-more while one
     * is pending is ignored.
     */
    private boolean         loadingMore;
    /**
     * Incremented on every reset (pull-to-refresh, tab change, refresh event). Replies sent under
     * an older value are dropped by currentSuccess.
     */
    private int             requestGeneration = 0;
    /**
     * Runs the first page load on the main thread. onCreateView posts message 1 with a one-second
     * delay.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadPage(0, true);
            }
        }
    };

    /**
     * A failed request only ends the loading state; rows already shown stay in place.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            finishLoading();
        }
    };

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        // Parses one page and appends it. A reply counts only if its raw text contains "code":200;
        // otherwise nothing is added, but finishLoading and notifyDataSetChanged still run.
        @Override
        public void processSuccess(ResponseInfo<String> info) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (info.result.indexOf("\"code\":200") != -1) {
                    // Sets the yyyy-MM-dd HH:mm:ss format on the shared Config.jsonMapper before
                    // parsing the body's dates.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindMeetClinicResultResponse res = objectMapper.readValue(info.result, FindMeetClinicResultResponse.class);
                    body = res.getBody();
                    int unfinishedSiz = body.unfinished.size();
                    // On tab 0, the "unfinished" title row is added only while the list is still
                    // empty, so later pages append under the existing title.
                    if (tabIndex == 0 && unfinishedSiz > 0) {
                        if (items.size() == 0) {
                            items.add(new ConsultationReceiveAdapterParam(null, "unfinished"));
                        }
                    }
                    for (int i = 0; i < unfinishedSiz; i++) {
                        items.add(new ConsultationReceiveAdapterParam(body.unfinished.get(i), "unfinished"));
                        loadedCount++;
                    }

                    int completedSiz = body.completed.size();
                    // A "completed" title goes in when completed rows arrive and the list is empty
                    // or its last row is unfinished. Example: a first page with 3 unfinished and 2
                    // completed gives [unfinished title, u1, u2, u3, completed title, c1, c2],
                    // with loadedCount 5 and completedCount 2. A later page of only completed rows
                    // finds a completed last row and adds no second title.
                    if (tabIndex == 0) {
                        if (completedSiz > 0 && items.size() == 0) {
                            items.add(new ConsultationReceiveAdapterParam(null, "completed"));
                        } else if (completedSiz > 0 && items.get(items.size() - 1).status.equals("unfinished")) {
                            items.add(new ConsultationReceiveAdapterParam(null, "completed"));
                        }
                    }
                    for (int i = 0; i < completedSiz; i++) {
                        items.add(new ConsultationReceiveAdapterParam(body.completed.get(i), "completed"));
                        loadedCount++;
                        completedCount++;
                    }

                    // A page with no rows in either list turns load-more off until the next reset
                    // turns it back on.
                    if (body.completed.size() == 0 && body.unfinished.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // Also runs after a non-200 reply, so the hint view and loadingMore are reset in
                // every case.
                finishLoading();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                finishLoading();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                finishLoading();
            } catch (IOException e) {
                e.printStackTrace();
                finishLoading();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so InformRefreshEvent posts reach
        // onEventMainThread only while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ngr_consult_fragment_consultation_receive_list, container, false);
        // With the session disabled, the bare view is returned with no items, adapter or first
        // load.
        if (!AppSession.getInstance().isEnabled()) {
            return rootView;
        }

        items = new ArrayList<ConsultationReceiveAdapterParam>();
        setupListView(items);
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        // The first page is requested one second later through reloadHandler rather than at once.
        reloadHandler.sendEmptyMessageDelayed(1, 1000);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus 通知刷新事件响应接口
     *
     * @param event
     */
    public void onEventMainThread(InformRefreshEvent event) {
        // Same reset as pull-to-refresh, but it keeps body and shows the loading hint.
        // Incrementing requestGeneration first discards any reply still in flight.
        requestGeneration++;
        items.clear();
        adapter.notifyDataSetChanged();
        loadedCount = 0;
        completedCount = 0;
        refreshHandler.setLoadMoreEnabled(true);
        loadPage(0, true);
    }

    /**
     * Tab 0 query (type 0), 10 rows from offset. loadPage passes requestType 0 for the first page
     * and while only unfinished rows come back, and 1 with completedCount once completed rows have
     * arrived.
     */
    protected void loadUnfinished(int requestType, int offset, boolean showHint) {
        MeetClinicResultQuery action = new MeetClinicResultQuery(mActivity, doctor.getDoctorId(), Integer.valueOf(0),
                requestType, offset, 10);
        action.setSuccessListener(currentSuccess());
        action.setFailureListener(failCallback);
        action.sendRequest();
        if (showHint) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Tab 1 query: type 1 with requestType 0, 10 rows from offset.
     */
    protected void loadCompleted(int offset, boolean showHint) {
        MeetClinicResultQuery action = new MeetClinicResultQuery(mActivity, doctor.getDoctorId(), Integer.valueOf(1), 0, offset, 10);
        action.setSuccessListener(currentSuccess());
        action.setFailureListener(failCallback);
        action.sendRequest();
        if (showHint) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Tab 2 query: type 2 with requestType 1, 10 rows from offset.
     */
    protected void loadOther(int offset, boolean showHint) {
        MeetClinicResultQuery action = new MeetClinicResultQuery(mActivity, doctor.getDoctorId(), Integer.valueOf(2), 1, offset, 10);
        action.setSuccessListener(currentSuccess());
        action.setFailureListener(failCallback);
        action.sendRequest();
        if (showHint) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * Captures requestGeneration at send time. The returned listener forwards to successCallback
     * only if no reset has happened since, so a slow reply from an earlier tab or refresh cannot
     * append to the new list.
     */
    private ResponseHandler.SuccessListener currentSuccess() {
        final int generation = requestGeneration;
        return new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> info) {
                if (generation == requestGeneration) {
                    successCallback.processSuccess(info);
                }
            }
        };
    }

    private void setupListView(ArrayList<ConsultationReceiveAdapterParam> items) {
        refreshFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame,
                RefreshHandler.ContentType.PinnedSectionListView);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh clears body, rows and counters, reopens load-more, and reloads
                // the first page without the hint view.
                body = null;
                requestGeneration++;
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

        listView = (PinnedSectionListView) refreshHandler.getPinnedSectionListView();
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title rows carry no request and do nothing when clicked.
                if (items.get(position).request == null) {
                    return;
                }
                Integer iscahrge = items.get(position).request.meetClinic.getIscharge();
                // Charged consultations (iscahrge equal to 1) open the payment detail screen; all
                // others open the plain detail screen.
                if (iscahrge != null && iscahrge.equals(1)) {
                    ConsultationPayDetailActivity.start(getActivity(), items.get(position).request.meetClinic.getMeetClinicId(), items.get(position).request.meetClinicResult, false);
                } else {
                    ConsultationDetailActivity.start(getActivity(), items.get(position).request.meetClinic.getMeetClinicId(), items.get(position).request.meetClinicResult, false);
                }
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // Passes loadedCount, the data rows already shown, as the offset. On tab 0,
                // loadPage may use completedCount instead.
                loadPage(loadedCount, false);
            }
        });

        setupAdapter((List<ConsultationReceiveAdapterParam>) items);
    }

    private void setupAdapter(List<ConsultationReceiveAdapterParam> items) {
        // Passes the title-row layout and the consultation-row layout to
        // ConsultationReceiveAdapter.
        int[] layouts = new int[]{R.layout.ngr_consult_item_pinner_title,
                R.layout.ngr_consult_item_consultation_receive_list_item};
        adapter = new ConsultationReceiveAdapter(items, layouts, getContext());
        listView.setAdapter(adapter);
    }

    public void setTab(int tab) {
        // Runs even when the tab is unchanged, which clears any pending loading hint and the
        // loadingMore flag.
        finishLoading();
        if (tabIndex == tab) {
            return;
        }
        tabIndex = tab;
        requestGeneration++;
        body = null;
        items.clear();
        loadedCount = 0;
        completedCount = 0;
        adapter.notifyDataSetChanged();
        refreshHandler.setLoadMoreEnabled(true);
        loadPage(0, true);
    }

    private void loadPage(int offset, boolean showHint) {
        // Tab 0 examples: the first call (loadedCount 0) sends the unfinished query at offset 0.
        // After a page holding 2 completed rows, it sends requestType 1 at completedCount. After a
        // page of only unfinished rows, it sends requestType 0 at offset. After an empty page,
        // nothing is sent.
        switch (tabIndex) {
            case 0:
                if (loadedCount == 0) {
                    loadUnfinished(0, offset, showHint);
                } else if (body.completed.size() > 0) {
                    loadUnfinished(1, completedCount, showHint);
                } else if (body.unfinished.size() > 0) {
                    loadUnfinished(0, offset, showHint);
                }
                break;
            case 1:
                loadCompleted(offset, showHint);
                break;
            case 2:
                loadOther(offset, showHint);
                break;

            default:
                break;
        }
    }

    @Override
    protected void init(Object extra) {

    }

    public void showLoadingMask() {
        // Lays a translucent black foreground over the hint frame; hideLoadingMask removes it.
        refreshHandler.getHintViewFrame().setForeground(new ColorDrawable(0x40000000));
    }

    public void hideLoadingMask() {
        refreshHandler.getHintViewFrame().setForeground(null);
    }

    private void finishLoading() {
        // An empty list shows the empty view with no click handler; otherwise the content is
        // shown. loadingMore is cleared last.
        if (items.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loadingMore = false;
    }
}
