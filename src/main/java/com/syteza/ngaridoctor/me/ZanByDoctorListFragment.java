/*
 * Shows a paged, pull-to-refresh list of feedback entries for the logged-in doctor, and opens the
 * related consultation or inquiry when an entry is tapped. onCreateView builds the RecyclerView
 * under a RefreshHandler and loads the first page at offset 0; load-more asks for the next page
 * using the current list size as the offset. Each request carries a serial number, and only the
 * newest request's result is handled. Parsed bodies are appended to zanList, which the adapter
 * shows directly. updateListState then switches between the empty and content views, stops the
 * refresh indicator and clears the load-more guard.
 */
package com.syteza.ngaridoctor.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.DoctorFeedbackRequest;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody;
import com.syteza.ngaridoctor.me.data.ZanByDoctorAdapter;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 点赞我的列表fragment
 */
public class ZanByDoctorListFragment extends SysFragment {
    RefreshHandler refreshHandler;
    private View fragmentView;
    private PtrClassicFrameLayout refreshFrame;
    private LinearLayoutManager layoutManager;
    private ZanByDoctorAdapter adapter;
    private Doctor doctor;

    /**
     * The adapter holds this same list, so changing it and calling notifyDataSetChanged is how the
     * screen updates.
     */
    private List<FindFeedInfoAndPhotoByDoctorIdBody> zanList;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_list, container, false);
        zanList = new ArrayList<>();
        initRecyclerView(zanList);
        // The doctor is looked up from the session only if it is not already set.
        if (doctor == null) {
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        }
        zanList.clear();
        // The first load shows the loading view; refresh and load-more pass false and rely on the
        // pull indicators.
        loadPage(0, true);
        return fragmentView;
    }

    /**
     * 接口请求失败回调
     */
    private ResponseHandler.FailureListener processFailListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int actionId, String msg) {
            // A failed request still ends the refresh, and it shows the empty view when nothing
            // has been loaded.
            updateListState();//显示空布局
        }
    };
    /**
     * 接口请求成功后回调
     */
    private ResponseHandler.SuccessListener processSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> resInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // Success is decided by finding "code":200 in the raw text; any other result skips
                // parsing but still updates the list state and the adapter.
                if (resInfo.result.indexOf("\"code\":200") != -1) {
                    // The date pattern is set on the shared Config.jsonMapper before parsing, so
                    // date fields in the body are read as year-month-day hour:minute:second.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindFeedInfoAndPhotoByDoctorIdResponse response = objectMapper.readValue(resInfo.result, FindFeedInfoAndPhotoByDoctorIdResponse.class);
                    if (response.getBody() != null && response.getBody().size() > 0) {
                        zanList.addAll(response.getBody());
                    }
                    // An empty page means there is no more data, so load-more stays off until a
                    // pull-to-refresh turns it back on.
                    if (response.getBody() != null && response.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                updateListState();

                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                // A parse failure leaves the list as it was but still runs updateListState, so the
                // indicators stop and the loading guard is cleared.
                e.printStackTrace();
                updateListState();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateListState();
            } catch (IOException e) {
                e.printStackTrace();
                updateListState();
            }
        }
    };

    @Override
    protected void init(Object msg) {

    }

    protected void loadPage(int start, boolean isShowDialog) {
        // start is an offset into the results: 0 for the first page and for refresh, and
        // zanList.size() for load-more, so with 10 items loaded the next request starts at 10.
        DoctorFeedbackRequest request = new DoctorFeedbackRequest(mActivity, doctor.getDoctorId(), "doctor", start);
        // Each call increments requestSerial, and both callbacks compare their captured value with
        // the current one. A reply to an older request, such as a load-more overtaken by a
        // refresh, is therefore dropped.
        final int serial = ++requestSerial;
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> resInfo) {
                if (serial == requestSerial) {
                    processSuccessCallback.processSuccess(resInfo);
                }
            }
        });
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int actionId, String msg) {
                if (serial == requestSerial) {
                    processFailListener.processFail(actionId, msg);
                }
            }
        });
        request.sendRequest();
        if (isShowDialog) {
            // The loading view is shown after the request has been sent, and only when the caller
            // asks for it.
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    /**
     * 初始化RecyclerView
     *
     * @param data 列表数据
     */
    private void initRecyclerView(List<FindFeedInfoAndPhotoByDoctorIdBody> data) {
        // 刷新部分
        refreshFrame = (PtrClassicFrameLayout) fragmentView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        setRootView(refreshHandler.getPtrFrame());
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh empties the list and re-enables load-more before asking for offset 0
                // again, so old and new pages never mix.
                zanList.clear();
                adapter.notifyDataSetChanged();
                refreshHandler.setLoadMoreEnabled(true);
                loadPage(0, false);
            }
        });
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While a load-more is pending, further triggers are ignored; updateListState
                // clears the flag when a handled response arrives.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The next page starts where the loaded items end.
                loadPage(zanList.size(), false);
            }
        });
        // 绑定RecyclerView
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        // 创建Adapter
        adapter = new ZanByDoctorAdapter(data, R.layout.item_dianzan_member);
        // 设置adapter
        recyclerView.setAdapter(adapter);
        // 设置LinearLayoutManager,这也是默认的布局管理器
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 设置item动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 固定RecyclerView
        recyclerView.setHasFixedSize(true);
        // 添加细分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(),
                1, getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));
        //item点击事件点击跳转
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody>() {
            @Override
            public void onItemClick(View view, int position, FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody itemData) {
                handleItemClick(view, position, itemData);
            }

            /**
             * item点击跳转处理
             */
            public void handleItemClick(View view, int position, FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody itemData) {
                FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody body = itemData;
                String type = body.serviceType;
                // An entry with no serviceType ignores the tap. Type 2 opens the consultation
                // detail through the router, with serviceId as meetclinicId. Type 3 opens the
                // inquiry detail activity by class name, with serviceId as ConsultId. Any other
                // type does nothing.
                if (StringUtils.isEmpty(type)) {
                    return;
                }
                Intent intent = new Intent();
                switch (Integer.parseInt(type)) {
                    case 2:
                        ARouter.getInstance().build("/consult/detail")
                                .withInt("meetclinicId",Integer.parseInt(body.serviceId))
                                .withBoolean("passFromEaseUI",false)
                                .navigation(getActivity());
                        break;
                    case 3:
                        intent.setClassName(mActivity, "com.syteza.ngaridoctor.inquire.InquireDetailActivity");
                        intent.putExtra("ConsultId", Integer.parseInt(body.serviceId));
                        mActivity.startActivity(intent);
                        break;
                    default:
                        break;

                }


            }

        });


    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Set when a load-more starts and cleared in updateListState.
     */
    private boolean loadingMore;//防止重复加载更多

    /**
     * The serial of the most recent request; the callbacks in loadPage compare against it to drop
     * stale replies.
     */
    private int requestSerial;

    private void updateListState() {
        if (this.mActivity != null) {
            // Only runs while attached to an activity, because the empty hint text is read through
            // mActivity.
            if (zanList.size() == 0) {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.zan_default, mActivity.getStringBase(R.string.beizan_empty), null);
            } else {
                refreshHandler.getHintViewFrame().showContent();
            }
        }
        // Stopping the refresh indicator and resetting the header run even when detached, and the
        // load-more guard is cleared last so a new load-more can start.
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loadingMore = false;

    }


}
