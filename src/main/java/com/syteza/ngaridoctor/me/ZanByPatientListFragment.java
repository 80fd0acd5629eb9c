/*
 * Lists feedback entries for a doctor, fetched page by page with DoctorFeedbackRequest using the
 * type "patient" and an offset, inside a pull-to-refresh RecyclerView. Load-more appends the next
 * page at offset feedBodies.size(), while pull-to-refresh clears the list and reloads from 0; both
 * success and failure end in updateLoadState. requestGeneration lets replies from before a refresh
 * be dropped. Tapping an entry routes by its serviceType, and a type-3 entry first checks through
 * openConsult whether the consult can be accepted before a screen is chosen.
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
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.action.DoctorFeedbackRequest;
import com.syteza.ngaridoctor.http.request.CanAcceptConsult;
import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.syteza.ngaridoctor.me.data.ZanByPatientAdapter;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.message.ConversationListManager;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*****
 * 功能实现描述：点赞患者列表
 */

public class ZanByPatientListFragment extends SysFragment {

    private View rootView;
    private LinearLayoutManager layoutManager;
    private ZanByPatientAdapter<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody> adapter;
    private Doctor doctor;
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Passed to the adapter at creation; appends and clears made during loading are followed by
     * adapter.notifyDataSetChanged().
     */
    private List<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody> feedBodies;
    /**
     * Set while a load-more or refresh request is in flight so repeated scroll events start no
     * second request; updateLoadState clears it on both success and failure.
     */
    private boolean loadingMore;
    /**
     * Bumped by each pull-to-refresh. loadFeeds captures the current value, and its callbacks run
     * only if it is unchanged. Example: a load-more is sent at generation 0, the user refreshes
     * (now 1), and the old reply is dropped instead of being appended to the cleared list.
     */
    private int requestGeneration;

    @Override
    protected void init(Object args) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initRecyclerView reads rootView, so the layout must be inflated first, and feedBodies
        // must exist before the adapter is built on it.
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        feedBodies = new ArrayList<>();
        initRecyclerView(feedBodies);
        // Falls back to the logged-in user's doctor when no doctor was set on this fragment.
        if (doctor == null)
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        feedBodies.clear();
        loadFeeds(0, true);

        return rootView;
    }

    /**
     * start is the offset of the first entry to fetch: the count already held for load-more, or 0
     * for a fresh list. showloading switches the hint frame to its loading state after sending.
     */
    protected void loadFeeds(int start, boolean showloading) {
        DoctorFeedbackRequest request = new DoctorFeedbackRequest(mActivity, doctor.getDoctorId(), "patient", start);
        final int generation = requestGeneration;
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Older-generation replies are ignored entirely, so they neither append rows nor
                // touch loadingMore.
                if (generation == requestGeneration)
                    successCallback.processSuccess(responseInfo);
            }
        });
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                if (generation == requestGeneration)
                    failCallback.processFail(errorCode, msg);
            }
        });
        request.sendRequest();
        if (showloading)
            refreshHandler.getHintViewFrame().showLoading();
    }

    private void initRecyclerView(List<FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody> listTest) {
        refreshFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        setRootView(refreshHandler.getPtrFrame());
        RefreshHandler.RefreshListener refreshListener = new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                // Order matters here. The generation is bumped before clearing so pending replies
                // are discarded, and loadingMore is set so load-more cannot start a second request
                // while this one runs.
                requestGeneration++;
                loadingMore = true;
                feedBodies.clear();
                adapter.notifyDataSetChanged();
                // Re-enables load-more, which an empty page turns off.
                refreshHandler.setLoadMoreEnabled(true);
                loadFeeds(0, false);
            }
        };
        refreshHandler.setRefreshListener(refreshListener);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore)
                    return;
                loadingMore = true;
                // The offset is the current count: with 20 entries held, the next request starts
                // at 20.
                loadFeeds(feedBodies.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new ZanByPatientAdapter<>(listTest, R.layout.item_dianzan_member);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object o) {
                handleClick(view, position, ((FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody) o));
            }

            // serviceType must be a numeric string: 2 opens the consult detail route with
            // serviceId as meetclinicId, 3 goes through openConsult, and any other value does
            // nothing. An empty serviceType is ignored; a non-numeric serviceType or serviceId
            // makes parseInt or valueOf throw NumberFormatException.
            public void handleClick(View view, int position, FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody o) {
                String serviceType = o.serviceType;
                String serviceId = o.serviceId;
                if (StringUtils.isEmpty(serviceType))
                    return;
                Intent intent = new Intent();
                switch (Integer.parseInt(serviceType)) {
                    case 2:
                        ARouter.getInstance().build("/consult/detail")
                                .withInt("meetclinicId", Integer.parseInt(o.serviceId))
                                .withBoolean("passFromEaseUI", false).navigation(getActivity());
                        break;

                    case 3:
                        int consultId = Integer.valueOf(serviceId);
                        openConsult(consultId);
                        break;
                }
            }
        });

    }


    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // A failed request adds nothing but still resets the hint frame and loadingMore, so
            // loading can be tried again.
            updateLoadState();
        }
    };
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                FindFeedInfoAndPhotoByDoctorIdResponse response;
                // Success is detected by searching the raw text for "code":200 before parsing; any
                // other reply leaves the list unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // This sets the date format on the object held in Config.jsonMapper, so the
                    // format stays in effect for later users of that mapper.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    response = objectMapper.readValue(responseInfo.result, FindFeedInfoAndPhotoByDoctorIdResponse.class);
                    if (response.getBody() != null && response.getBody().size() > 0)
                        feedBodies.addAll(response.getBody());
                    // An empty page marks the end of the list and turns load-more off; a null body
                    // changes nothing.
                    if (response.getBody() != null && response.getBody().size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // Runs before notifyDataSetChanged, so the hint frame switches to content or empty
                // based on the updated list size.
                updateLoadState();
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                // Each parse failure still calls updateLoadState, so loadingMore is cleared and
                // the hint frame leaves its loading state.
                e.printStackTrace();
                updateLoadState();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateLoadState();
            } catch (IOException e) {
                e.printStackTrace();
                updateLoadState();
            }
        }

    };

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

    /***
     * 描述：二次处理和刷新相关
     */
    private void updateLoadState() {
        // Shows the empty hint when no entries are held, otherwise the content; clearing
        // loadingMore last reopens load-more.
        if (feedBodies.size() == 0)
            refreshHandler.getHintViewFrame().showEmpty(null);
        else
            refreshHandler.getHintViewFrame().showContent();
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        this.loadingMore = false;
    }

    /**
     * This is a two-step lookup. CanAcceptConsult, carrying the current doctor id and the consult
     * id, is posted first, and only on success is the consult detail fetched to pick a screen. A
     * loading dialog covers the second request and is dismissed on both of its outcomes.
     */
    private void openConsult(final int consultId) {
        CanAcceptConsult canAccess = new CanAcceptConsult();
        canAccess.doctorID = AppSession.doctorId;
        canAccess.inquireId = consultId;
        JsonHttpUtil.postRequest(canAccess, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable body) {
                final ConsultInfo cRes = (ConsultInfo) body;

                LoadingDialog.show(getActivity());
                final ConsultDetailRequest request = new ConsultDetailRequest(getActivity(), consultId);
                request.setFailureListener(new ResponseHandler.FailureListener() {
                    @Override
                    public void processFail(int i, String s) {
                        LoadingDialog.dismiss();
                    }
                });
                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseDataInfo) {
                        LoadingDialog.dismiss();
                        if (responseDataInfo.result
                                .indexOf("\"code\":200") != -1) {
                            // exeDoctor is parsed from body.exeDoctor. If full mapping throws, a
                            // Doctor carrying only doctorId is built instead (optInt gives 0 when
                            // the key is absent), and if that also fails it stays null.
                            Doctor exeDoctor = null;
                            try {
                                JSONObject jsonObject_body = new JSONObject(responseDataInfo.result).getJSONObject("body");
                                exeDoctor = JsonUtils.fromJson(jsonObject_body.get("exeDoctor").toString(), Doctor.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    JSONObject jsonObject_body = new JSONObject(responseDataInfo.result).getJSONObject("body");
                                    if (jsonObject_body.get("exeDoctor") != null) {
                                        exeDoctor = new Doctor();
                                        exeDoctor.doctorId = ((JSONObject) jsonObject_body.get("exeDoctor")).optInt("doctorId");
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // Route choice: requestMode 1 opens the inquiry detail with
                            // requestMode 1. An acceptable team consult in group mode 1 opens the
                            // chat only for its executing doctor, and only when the conversation
                            // has a last message. Other acceptable team consults open the detail,
                            // and everything else opens the chat if the conversation has a last
                            // message, else the detail.
                            if (cRes.consult.getRequestMode() == 1) {
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", Integer.valueOf(consultId))
                                        .withSerializable("isInquireTo", Boolean.valueOf(false))
                                        .withSerializable("requestMode", Integer.valueOf(1))
                                        .navigation(getActivity());
                            } else if (cRes.consult.getTeams() && 1 == cRes.consult.getGroupMode() && cRes.canAcceptConsult) {
                                // Ids are compared as strings: an exeDoctor.doctorId of 1024
                                // becomes "1024" and must equal AppSession.doctorId.
                                if (exeDoctor != null && AppSession.doctorId.equals("" + exeDoctor.doctorId)) {
                                    if (ConversationListManager.getInstance(AppBootstrap.getInstance().getContext())
                                            .getConversation(cRes.consult.getSessionID()).getLastMessage() == null) {
                                        ARouter.getInstance().build("/inquire/detail")
                                                .withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(getActivity());
                                    } else {

                                        ARouter.getInstance().build("/inquire/inquirechat")
                                                .withSerializable("userId", cRes.consult.getSessionID())
                                                .withSerializable("inquireId", Integer.valueOf(consultId)).navigation(getActivity());
                                    }
                                } else {
                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(getActivity());
                                }
                            } else if (cRes.consult.getTeams() && cRes.canAcceptConsult) {
                                ARouter.getInstance().build("/inquire/detail")
                                        .withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(getActivity());
                            } else {
                                // When the conversation's last message is null the detail page
                                // opens; otherwise the chat opens with the session id as userId.
                                if (ConversationListManager.getInstance(AppBootstrap.getInstance().getContext())
                                        .getConversation(cRes.consult.getSessionID()).getLastMessage() == null) {
                                    ARouter.getInstance().build("/inquire/detail")
                                            .withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(getActivity());
                                } else {
                                    ARouter.getInstance().build("/inquire/inquirechat")
                                            .withSerializable("userId", cRes.consult.getSessionID())
                                            .withSerializable("inquireId", Integer.valueOf(consultId)).navigation(getActivity());
                                }
                            }
                        }
                    }
                });
                request.loadConsultDetail();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // Code 608 still opens the detail page. 609 opens it only when msg contains 取消;
                // otherwise, as with any other code, msg is shown as a short toast.
                if (code == 608) {
                    ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(getActivity());
                } else if (code == 609) {
                    if (msg.contains("取消")) {
                        ARouter.getInstance().build("/inquire/detail").withSerializable("ConsultId", Integer.valueOf(consultId)).navigation(getActivity());
                    } else {

                        ToastHelper.showShort(msg);
                    }
                } else {
                    ToastHelper.showShort(msg);
                }
            }
        });

    }

}
