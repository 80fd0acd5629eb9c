/*
 * Lists the doctor's unfinished consultations in pages of 10, with pull-to-refresh and load-more.
 * A refresh, whether pulled or triggered by an InquireListNeedRefresh event, starts a new list at
 * offset 0. Load-more advances pageOffset by 10, and loadConsults appends the next page to the
 * same list. Each page is parsed into ConsultModel objects and shown through one
 * InquireItemAdapter. The fields consults, adapter, pageOffset and hasMore are shared by these
 * callbacks.
 */
package com.syteza.ngaridoctor.inquire;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.UnfinishedConsultListTask;
import com.syteza.ngaridoctor.event.InquireListNeedRefresh;
import com.syteza.ngaridoctor.inquire.adapter.InquireItemAdapter;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.bus.ConsultModel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的问诊列表-<待处理页面>
 */
public class UnFinishInquireFragment extends SysFragment {
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout frameLayout;
    private ListView listView;

    private InquireItemAdapter adapter;
    private ArrayList<ConsultModel> consults;

    private int pageIndex = 0;
    private int pageOffset = 0;      //分页偏移
    private int lastCount = 0;
    /**
     * Set to true at the start of every load, and to false on failure, a non-200 reply or a parse
     * error. Load-more reads it to decide whether to move on to the next offset.
     */
    private boolean hasMore = true;   //是否还有更多数据


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_inquire_fragment_inquire, container, false);

        initViews(view);
        return view;
    }

    @Override
    protected void init(Object obj) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means events are delivered only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View rootView) {
        frameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);

        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {

                // A new list object also causes replies to earlier requests to be dropped, since
                // their captured list no longer matches.
                consults = new ArrayList<>();
                adapter = null;
                refreshHandler.setLoadMoreEnabled(true);
                pageOffset = 0;
                loadConsults();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // The offset advances only after a good page. After a failure, a non-200 or an
                    // unparsable reply, the next load-more re-requests the same offset.
                    pageOffset = pageOffset + 10;
                }
                loadConsults();
            }
        });

        listView = refreshHandler.getListView();
    }

    private void loadConsults() {
        hasMore = true;

        String doctor = AppSession.doctorId;
        // With a blank doctor id nothing is requested, hasMore stays true and the loading hint is
        // not shown.
        if (StringUtils.isBlank(doctor)) {
            return;
        }

        // Offset and list are captured per request, so the reply is judged against the state it
        // was sent with, not against later changes.
        final int requestOffset = pageOffset;
        final ArrayList<ConsultModel> requestList = consults;
        UnfinishedConsultListTask task = new UnfinishedConsultListTask(getActivity(), Integer.parseInt(doctor), pageOffset);
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String msg) {
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hasMore = false;
            }
        });

        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                if (requestList != consults) {
                    return;
                }
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Offset 0 is a first page, so the list starts empty and this page replaces the
                // earlier rows.
                if (consults == null || requestOffset == 0) {
                    consults = new ArrayList<>();
                }

                // 仅在返回码为200时解析列表
                if (response.result.indexOf("\"code\":200") != -1) {
                    try {
                        JSONObject object = new JSONObject(response.result);
                        JSONArray array = object.getJSONArray("body");
                        // The empty view appears only when the first page is empty; an empty later
                        // page keeps the rows shown. A page under 10 ends load-more: pages of 10
                        // and 4 give 14 rows with load-more disabled.
                        if (array.length() == 0 && requestOffset == 0) {
                            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
                        } else refreshHandler.getHintViewFrame().showContent();
                        if (array.length() < 10)
                            refreshHandler.setLoadMoreEnabled(false);
                        for (int i = 0; i < array.length(); i++) {
                            ConsultModel consult = JsonUtils.fromJson(array.getJSONObject(i).toString(), ConsultModel.class);
                            // Entries that parse to null are skipped.
                            if (consult != null)
                                consults.add(consult);
                        }

                        refreshAdapter();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        hasMore = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hasMore = false;
                    }
                } else {
                    hasMore = false;
                }
            }
        });

        task.sendRequest();
        refreshHandler.getHintViewFrame().showLoading();
    }


    /**
     * EventBus calls this on the main thread; it does the same reset as pull-to-refresh.
     */
    public void onEventMainThread(InquireListNeedRefresh inquireListNeedRefresh) {
        consults = new ArrayList<>();
        adapter = null;
        refreshHandler.setLoadMoreEnabled(true);
        pageOffset = 0;
        loadConsults();
    }

    /**
     * A new adapter is built after a reset has set adapter to null. Otherwise the existing adapter
     * is only told that its data changed.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new InquireItemAdapter(consults, getActivity(), 1);
            listView.setAdapter(adapter);
        }
    }
}
