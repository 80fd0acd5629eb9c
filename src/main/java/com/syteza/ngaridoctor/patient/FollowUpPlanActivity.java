/*
 * Shows one follow-up plan's schedules in a pull-to-refresh list and lets the doctor delete the
 * plan from the top bar's right text. The intent extras pick the request type and the delete
 * button rules, and they are read before the list is set up and the first page is loaded. Pages of
 * 10 are fetched with one of two requests, appended to scheduleList and shown by an adapter that
 * holds that same list. The loading flag stops a new load-more while one is running. Deleting goes
 * through DeletePlanAction; on success it posts InformRefreshEvent, and this activity also listens
 * for that event and reloads from the start.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DeletePlanAction;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.FollowFindByMpidResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBoolean;
import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByMpiIdResponse;
import com.syteza.ngaridoctor.patient.data.FollowUpPlanAdapter;
import com.syteza.ngaridoctor.patient.http.request.FollowQueryService_findSchedulesFromReportSuccess;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.FollowSchedule;
import eh.entity.mpi.FollowupFormChangedBody;
import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowUpPlanActivity extends SysFragmentActivity
{
    List items = new ArrayList();
    private PtrClassicFrameLayout refreshFrame;
    private LinearLayoutManager layoutManager;
    /**
     * Built in setupRecyclerView around scheduleList, so appending to that list and notifying is
     * how new rows appear.
     */
    private FollowUpPlanAdapter adapter;
    /**
     * Set by the load-more listener and cleared by finishLoading or by the empty-result branches,
     * so only one load-more request runs at a time.
     */
    private boolean loading;

    private boolean planEditable;
    private String teamPlanId;
    private ArrayList<FollowSchedule> scheduleList;
    private int followMethod;
    private View emptyView;
    private FollowupFormChangedBody formChangedBody;
    /**
     * Stays -1 when the launch did not pass it, and then only the followMethod == 2 rule in
     * showSchedules can show the delete button.
     */
    private int status;
    private int remindPatient;
    private int remindSelf;
    private int remindSign;
    private Patient patient;
    private String planId;
    RefreshHandler refreshHandler;
    private TextView rightTextView;
    /**
     * 标识 团队计划
     */
    private boolean teamPlanFlag;
    /**
     * 是否是从随访推送点过来的
     */
    private boolean fromChatReportSuccess;
    /**
     * 是否是从修改过来的
     */
    private boolean fromChanged;

    /**
     * Each start method passes only some extras; readIntentExtras fills the rest with defaults
     * (planEditable true, followMethod and status -1, flags false).
     */
    public static void startWithFollowMethod(Context context, Patient patient, String planId, boolean planEditable, String teamPlanId, int followMethod, int status)
    {
        Intent i = new Intent(context, FollowUpPlanActivity.class);
        i.putExtra("patient", patient);
        i.putExtra("planId", planId);
        i.putExtra("planEditable", planEditable);
        i.putExtra("teamPlanId", teamPlanId);
        i.putExtra("followmethod", followMethod);
        i.putExtra("status", status);
        context.startActivity(i);
    }

    public static void startWithPlan(Context context, Patient patient, String planId, boolean planEditable, String teamPlanId, int status)
    {
        Intent i = new Intent(context, FollowUpPlanActivity.class);
        i.putExtra("patient", patient);
        i.putExtra("planId", planId);
        i.putExtra("planEditable", planEditable);
        i.putExtra("teamPlanId", teamPlanId);
        i.putExtra("status", status);
        context.startActivity(i);
    }

    /**
     * Passes no patient, status or teamPlanId, so loadSchedules takes the report-success branch
     * and status stays -1.
     */
    public static void startFromChatReport(Context context, String planId, boolean teamFlag, boolean fromChatReportSuccess)
    {
        Intent i = new Intent(context, FollowUpPlanActivity.class);
        i.putExtra("planId", planId);
        i.putExtra("teamPlanFlag", teamFlag);
        i.putExtra("isFromChatReportSuccess", fromChatReportSuccess);
        context.startActivity(i);
    }

    public static void startWithFormChanged(Context context, FollowupFormChangedBody formChangedBody, String planId)
    {
        Intent i = new Intent(context, FollowUpPlanActivity.class);
        i.putExtra("followupFormChanged", formChangedBody);
        i.putExtra("planId", planId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_followup_formlist, R.id.topbar_fragment, -1);
        // Must run before setupRecyclerView, because the adapter is built from planEditable,
        // teamPlanId, followMethod and formChangedBody.
        readIntentExtras();
        scheduleList = new ArrayList<FollowSchedule>();
        ArrayList<Patient> patientList = new ArrayList<>();
        patientList.add(patient);
        emptyView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_layout_empty_followuplist, null, false);
        if (formChangedBody != null) {
            // A form-changed launch swaps in a different empty layout; finishLoading shows it when
            // no schedules arrive.
            emptyView = LayoutInflater.from(this).inflate(R.layout.layout_emptyview_nofollowup, null, false);
        }
        rightTextView = (TextView) findViewById(R.id.righttext);
        // Must come before loadSchedules, which uses refreshHandler and adapter.
        setupRecyclerView();
        // The first page starts at index 0 and shows the waiting spinner.
        loadSchedules(0, true);

        // Registration is needed for onEventMainThread, and onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        formChangedBody = (FollowupFormChangedBody) intent.getSerializableExtra("followupFormChanged");
        planId = intent.getStringExtra("planId");
        patient = (Patient) (intent.getSerializableExtra("patient"));
        planEditable = intent.getBooleanExtra("planEditable", true);
        teamPlanId = intent.getStringExtra("teamPlanId");
        followMethod = intent.getIntExtra("followmethod", -1);
        status = intent.getIntExtra("status", -1);
        teamPlanFlag = intent.getBooleanExtra("teamPlanFlag", false);
        fromChatReportSuccess = intent.getBooleanExtra("isFromChatReportSuccess", false);
        fromChanged = intent.getBooleanExtra("isFromChanged", false);
    }

    /**
     * 请求获取计划，所需参数
     */
    public void loadSchedules(int index, boolean enableWaitingProgress) {
        // The delete button stays hidden until showSchedules decides from the response.
        rightTextView.setVisibility(View.INVISIBLE);
        // The report-success request pages by page and limit and sends the team flag. The other
        // request pages by index and num. Both get the caller's index and a size of 10.
        if (fromChatReportSuccess) {
            FollowQueryService_findSchedulesFromReportSuccess requester = new FollowQueryService_findSchedulesFromReportSuccess();
            requester.planId = planId;
            requester.teamflag = teamPlanFlag;
            // AppSession.doctorId is parsed as an integer here, so a non-numeric value throws
            // NumberFormatException.
            requester.doctorId = Integer.valueOf(AppSession.doctorId);
            requester.page = index;
            requester.limit = 10;
            JsonHttpUtil.postRequest(requester, new JsonHttpUtil.SuccessCallback()
            {
                @Override
                public void onSuccess(Serializable response) {
                    FollowQueryServiceFindByMpiIdResponse result = (FollowQueryServiceFindByMpiIdResponse) response;
                    if (result != null && result.followScheduleList != null) {
                        // This branch takes planEditable and followMethod from the response
                        // (followMethod from the first schedule when any exist) because a report
                        // launch does not pass them.
                        planEditable = result.planEditable;
                        if (result.followScheduleList.size() != 0) {
                            followMethod = result.followScheduleList.get(0).followMethod;
                        }
                        // After this, planId points to the team plan. The delete handler prefers
                        // teamPlanId in the same way.
                        if (teamPlanFlag && teamPlanId != null) {
                            planId = teamPlanId;
                        }
                        showSchedules(result);
                    } else {
                        // On a null result or null list this shows the empty layout and clears the
                        // loading state itself, without finishLoading.
                        refreshHandler.getHintViewFrame().showEmptyLayout(R.layout.layout_emptyview_nofollowup, null);
                        rightTextView.setVisibility(View.INVISIBLE);
                        refreshHandler.refresh();
                        loading = false;
                    }
                }
            }, new JsonHttpUtil.FailCallback()
            {
                @Override
                public void onFail(int statusCode, String reason) {
                    // Failure still ends the refresh and load-more indicators and resets the
                    // loading flag through finishLoading.
                    finishLoading();
                    LogUtils.e("fail");
                }
            });
        } else {
            FollowFindByMpidResponse requester = new FollowFindByMpidResponse();
            requester.planId = planId;
            requester.doctorid = Integer.valueOf(AppSession.doctorId);
            requester.index = index;
            requester.num = 10;
            JsonHttpUtil.postRequest(requester, new JsonHttpUtil.SuccessCallback()
            {
                @Override
                public void onSuccess(Serializable response) {
                    // The plain branch passes the response straight on; showSchedules handles a
                    // null response.
                    showSchedules((FollowQueryServiceFindByMpiIdResponse) response);
                }
            }, new JsonHttpUtil.FailCallback()
            {
                @Override
                public void onFail(int statusCode, String reason) {
                    finishLoading();
                }
            });
        }
        // The spinner is shown after the request is posted. Pull-to-refresh and load-more pass
        // false.
        if (enableWaitingProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    private void showSchedules(FollowQueryServiceFindByMpiIdResponse response) {
        if (response != null && response.followScheduleList != null) {
            Log.i("size++++", "+++++++++++" + response);
            Log.i("size", "" + response.followScheduleList.size());
            // A page shorter than the size of 10 is taken as the last one, so load-more is turned
            // off. For example, 7 rows disable it, while exactly 10 leave it on and the next load
            // asks from index 10. The refresh listener turns it back on.
            if (response.followScheduleList.size() < 10) {
                refreshHandler.setLoadMoreEnabled(false);
            }
            // Rows are appended, not replaced, so a full reload must clear scheduleList first, as
            // onRefresh and onEventMainThread do.
            scheduleList.addAll(response.followScheduleList);
            remindPatient = response.remindPatient;
            remindSelf = response.remindSelf;
            remindSign = response.remindSign;
            // The delete button shows only for an editable plan with status 0. With followMethod
            // 2, the next block overrides this and uses planEditable alone. Example: planEditable
            // true and status -1 is hidden here, but becomes visible when followMethod is 2.
            if (planEditable && status == 0) {
                rightTextView.setVisibility(View.VISIBLE);
            } else {
                rightTextView.setVisibility(View.INVISIBLE);
            }
            if (followMethod == 2) {
                if (planEditable) {
                    rightTextView.setVisibility(View.VISIBLE);
                } else {
                    rightTextView.setVisibility(View.INVISIBLE);
                }
            }
            // The remind flags come from the latest page, so each page overwrites the values of
            // the one before.
            adapter.setRemindFlags(remindPatient, remindSelf, remindSign);
            finishLoading();
            adapter.notifyDataSetChanged();
        } else {
            // A null response shows the default empty view, not emptyView, and resets the loading
            // state by hand.
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
            refreshHandler.refresh();
            loading = false;
        }
    }

    private void setupRecyclerView()
    {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Auto-refresh is off because onCreate starts the first load itself.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Clearing and notifying before the request makes the list empty right away, so
                // old rows are not shown next to the new page 0.
                scheduleList.clear();
                adapter.notifyDataSetChanged();
                // This undoes the load-more disable that showSchedules applied on a short last
                // page.
                refreshHandler.setLoadMoreEnabled(true);
                loadSchedules(0, false);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                if (loading) {
                    return;
                }
                loading = true;
                // The count of rows already held is the next offset. For example, after two full
                // pages it asks from index 20.
                loadSchedules(scheduleList.size(), false);
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();

        // The adapter receives scheduleList by reference, so it sees appends and clears. The
        // booleans and ints are passed as values read now, so later changes to planEditable or
        // followMethod in loadSchedules do not reach it through this call.
        adapter = new FollowUpPlanAdapter(this, scheduleList, R.layout.ngr_patient_item_followup_list, planEditable, teamPlanId, followMethod, formChangedBody);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void handle(View v, Object data)
    {
        // A click on the left button closes the screen. A click on the right text, which is the
        // delete label, starts plan deletion.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.left) {
                super.finish();
            } else if (id == R.id.righttext) {
                // 点击删除计划
                if (scheduleList == null) {
                    return;
                }
                // At least one schedule is needed, because without a teamPlanId the plan id is
                // read from the first row.
                if (scheduleList.size() == 0) {
                    return;
                }
                // This local planId hides the field and is captured by the dialog listener below.
                String planId = teamPlanId != null ? teamPlanId : scheduleList.get(0).getPlanId();
                ConfirmDialog.showConfirm(this, getString(R.string.ngr_patient_followup_shanchujihuatixing),
                        new DialogClickListener()
                {
                    @Override
                    public void onConfirm()
                    {
                        // The shared successCallback and failCallback fields handle the delete
                        // result.
                        DeletePlanAction action = new DeletePlanAction(FollowUpPlanActivity.this, planId);
                        action.setSuccessListener(successCallback);
                        action.setFailureListener(failCallback);
                        action.deletePlan();
                    }
                });
            }
        }
    }


    @Override
    public Object getInstanceParam(Object obj)
    {
        TopbarFragment.TopbarParam param = null;
        // Only an exact TopbarFragment class match gets a bar layout; any other object, including
        // a subclass, gets null.
        if (obj.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_patient_followup_chakanjihua));
            param.setRightText(getString(R.string.ngr_patient_followup_delete));
        }
        return param;
    }

    /**
     * EventBus calls this on the main thread. It runs for events posted elsewhere and also for the
     * event that successCallback here posts after a delete.
     */
    public void onEventMainThread(InformRefreshEvent event)
    {
        scheduleList.clear();
        adapter.notifyDataSetChanged();
        loadSchedules(0, true);
    }

    /**
     * 加载结束
     */
    private void finishLoading()
    {
        // An empty list shows the screen's custom empty view and hides the delete button, since
        // there is nothing to delete.
        if (scheduleList.size() == 0) {
            refreshHandler.getHintViewFrame().setCustomEmptyView(emptyView);
            rightTextView.setVisibility(View.INVISIBLE);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        // Refresh and resetHeader run in both cases to end the pull-to-refresh and load-more
        // indicators.
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loading = false;
    }

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener()
    {
        @Override
        public void processFail(int statusCode, String errorMsg)
        {
            ToastHelper.showInContext(FollowUpPlanActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
        }
    };

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener()
    {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo)
        {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // The raw text is checked for a 200 code before parsing. Any other code shows the
                // delete-failed toast without parsing.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    BaseResponseBoolean response = mapper.readValue(responseInfo.result, BaseResponseBoolean.class);
                    // The body is the server's boolean result: true means deleted, false shows the
                    // failure toast.
                    if (response.getBody()) {
                        ToastHelper.showResource(R.string.ngr_patient_followup_yishanchu, Config.shortTimeout);
                        EventBus.getDefault().post(new InformRefreshEvent()); // 更新计划
                        // ActivityStack closes this screen, and any screens above it in the stack,
                        // after the refresh event is posted.
                        ActivityStack.finishFrom(FollowUpPlanActivity.class);
                    } else {
                        ToastHelper.showInContext(FollowUpPlanActivity.this, getString(R.string.delete_fail), Config.shortTimeout);
                    }
                } else {
                    ToastHelper.showInContext(FollowUpPlanActivity.this, getString(R.string.delete_fail), Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

}
