/*
 * Shows a pull-to-refresh list of assessment forms of one type for the doctor's organ and
 * department ids, loaded ten at a time. Tapping a form turns it into a fill link for one patient.
 * The static start methods pack the patient and mode extras, onCreate reads them, builds the list
 * and loads the first page, and an InformRefreshEvent on EventBus reloads from offset zero.
 * Tapping a row posts the fill link to the server and opens FollowupFormDetail with the returned
 * URL, carrying either a send event for the patient or a phone follow-up event.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetAssessListByType;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.patient.data.FollowupFormAdapter2;
import com.syteza.ngaridoctor.patient.widget.FollowupPhoneEvent;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.FollowupFormBody;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 随访表单列表
 */


public class WriteFormActivity extends SysFragmentActivity {

    /**
     * Wraps the pull-to-refresh layout and its list view. It is created in initViews, so refresh
     * can only run after that.
     */
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    private FollowupFormAdapter2 adapter;
    private ArrayList<FollowupFormBody> followupForms;
    /**
     * When true, a tapped form is sent to the patient. When false, a phone follow-up starts only
     * if a mobile number is known.
     */
    boolean canSendToPatient;
    private boolean isPhoneFollow;
    /**
     * Offset of the next page: 0 for the first, raised by 10 on each load more, and reset to 0 by
     * resetList and by InformRefreshEvent.
     */
    public int start = 0;
    /**
     * These static values become fixed query parameters of the fill URL.
     */
    public static int appId = 2;
    private int assessType = 0;
    public static int appType = 2;
    public static int shareType = 0;
    /**
     * Static, and overwritten in readIntentExtras with 3 or 1. The value from the most recently
     * created instance is therefore the one any instance puts into its URL.
     */
    public static int conType = 1;//是否能发给患者
    public static int fillType = 2;
    private int doctorId;
    private String doctorName;
    private int organId;
    private int departmentId;
    private String patientName;
    private String mpiId;
    private String formUrl = "";
    /**
     * True means the next successful load replaces the list, and false means it appends. Only load
     * more sets it to false.
     */
    private boolean refreshing = true;
    private String assessId;
    private String fillUrl = "";
    private String mobile;
    /**
     * 是否还有更多结果可以加载
     */
    private boolean hasMore = true;
    /**
     * 0 when no group id was passed. Only non-zero values are added to the fill URL.
     */
    private int teamId;

    {
        // Created before initViews hands it to the adapter. The activity and adapter share this
        // one list, so clear or addAll followed by notifyDataSetChanged updates the rows.
        followupForms = new ArrayList<>();
    }


    /**
     * 调用
     *
     * @param context
     * @param mpiId           自己病人的mpiId
     * @param name            病人姓名
     * @param assessType      随访表单类型
     * @param canSendToPatient 是否可以发送给病人
     */
    public static void start(Context context, String mpiId, String name, int assessType, boolean canSendToPatient, String mobile, boolean isPhoneFollow, int teamId) {
        // The extra keys must match those read in readIntentExtras. teamId travels under the key
        // groupId.
        Intent intent = new Intent(context, WriteFormActivity.class);
        intent.putExtra("canSendToPatient", canSendToPatient);
        intent.putExtra("isPhoneFollow", isPhoneFollow);
        intent.putExtra("mobile", mobile);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("assessType", assessType);
        intent.putExtra("mPatientName", name);
        intent.putExtra("groupId", teamId);
        context.startActivity(intent);
    }

    /**
     * 不带团队id的启动
     *
     * @param context
     * @param mpiId
     * @param name
     * @param assessType
     * @param canSendToPatient
     * @param mobile
     * @param isPhoneFollow
     */
    public static void start(Context context, String mpiId, String name, int assessType, boolean canSendToPatient, String mobile, boolean isPhoneFollow) {
        // Omits groupId, so readIntentExtras falls back to teamId 0 and the fill URL carries no
        // teamId.
        Intent intent = new Intent(context, WriteFormActivity.class);
        intent.putExtra("canSendToPatient", canSendToPatient);
        intent.putExtra("isPhoneFollow", isPhoneFollow);
        intent.putExtra("mobile", mobile);
        intent.putExtra("mpiId", mpiId);
        intent.putExtra("assessType", assessType);
        intent.putExtra("mPatientName", name);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read first so assessType and isPhoneFollow, which getInstanceParam uses for
        // the top bar, already hold their intent values during super.onCreate.
        readIntentExtras();
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_followup_formlist,
                R.id.topbar_fragment, -1);
        // initViews must precede refresh, which uses refreshHandler.
        initViews();
        refresh(true);
        EventBus.getDefault().register(this);


    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        patientName = intent.getStringExtra("mPatientName");
        canSendToPatient = getIntent().getBooleanExtra("canSendToPatient", false);
        isPhoneFollow = getIntent().getBooleanExtra("isPhoneFollow", false);
        mobile = getIntent().getStringExtra("mobile");
        mpiId = intent.getStringExtra("mpiId");
        teamId = intent.getIntExtra("groupId", 0);
        // Send-capable screens use conType 3 in the fill URL; the others use 1.
        conType = canSendToPatient ? 3 : 1;
        // Defaults to 3, which gets the follow-up form title and the type code 91.
        assessType = getIntent().getIntExtra("assessType", 3);
        doctorId = AppSession.doctor.doctorId;
        doctorName = AppSession.doctor.getName();
        AppSession.getInstance();
        organId = AppSession.doctor.getOrgan();
        // department may be null, so it is checked before being unboxed into the int field,
        // falling back to 0.
        if (AppSession.doctor.department == null) {
            departmentId = 0;
        } else {
            departmentId = AppSession.doctor.department;
        }

    }

    /**
     * The first load and InformRefreshEvent pass true to show the loading view. Pull-to-refresh
     * and load more pass false.
     */
    public void refresh(boolean bShowHintView) {
        if (bShowHintView) {
            refreshHandler.getHintViewFrame().showLoadingView();
        }
        loadAssessList();

    }

    private void initViews() {

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        // Load more starts disabled and is enabled only once a loaded page suggests more rows
        // exist.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the list, returns to offset 0 and re-enables load more
                // before reloading.
                resetList();
                refreshHandler.setLoadMoreEnabled(true);
                refresh(false);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {

                // refreshing is cleared so the page is appended. For example, after a first page
                // of 10 rows, start becomes 10 and rows from offset 10 are requested.
                if (hasMore) {
                    refreshing = false;
                    LogUtils.i("mStart++++11111" + start);
                    start += 10;
                    refresh(false);
                }
            }
        });
        ListView listView = refreshHandler.getListView();
        adapter = new FollowupFormAdapter2(this, followupForms);
        listView.setAdapter(adapter);
        listView.setScrollbarFadingEnabled(true);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                assessId = followupForms.get(position).getAssessId();
                String assessName = followupForms.get(position).getAssessName();
                // A missing mobile is normalized to empty so the URL doesn't contain the text
                // null. This also changes the field that the click result checks below.
                if(StringUtils.isEmpty(mobile)) {
                    mobile = "";
                }
                //拼接跳转url
                fillUrl = Config.pushUrl
                        + "?appId=" + appId
                        + "&appType=" + appType
                        + "&hospitalId=" + organId
                        + "&depId=" + departmentId
                        + "&assessId=" + assessId
                        + "&shareType=" + shareType
                        + "&conType=" + conType
                        + "&userId=" + mpiId
                        + "&name=" + patientName
                        + "&phone=" + mobile
                        + "&docId=" + doctorId
                        + "&docName=" + Uri.encode(doctorName)
                        + "&fillType=" + fillType;
                // teamId is added only for a group. A value of 0 leaves the URL unchanged.
                if (teamId == 0) {//没有团队
                    fillUrl = fillUrl;
                } else {//有团队
                    fillUrl = fillUrl + "&teamId=" + teamId;
                }
                // The request carries the built URL with the assess, doctor and patient ids. The
                // server's reply, cast to String, is the URL the detail screen loads.
                final GetDefaultAssessForPatient patient = new GetDefaultAssessForPatient();
                GetDefaultAssessForPatient.Entry entry = new GetDefaultAssessForPatient.Entry();
                patient.map = entry;
                entry.url = fillUrl;
                entry.assessId = assessId;
                entry.doctorId = AppSession.doctorId;
                entry.mpiId = mpiId;

                JsonHttpUtil.postRequest(patient, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable object) {
                        formUrl = (String) object;
                        if (canSendToPatient) {
                            // assessType picks the type code sent with the event: 3 gives 91, 2
                            // gives 97, and any other value gives 92.
                            String typeCode;
                            if(assessType == 3){
                                typeCode = "91";
                            }else if(assessType == 2){
                                typeCode = "97";
                            }else{
                                typeCode = "92";
                            }
                            FollowupFormDetail.startWithSendEventGroup(getActivity(), formUrl,teamId, new SendFollowupEvent(formUrl, assessId, assessName,typeCode));
                        } else if(!StringUtils.isEmpty(mobile)){
                            FollowupFormDetail.startWithPhoneEvent(getActivity(), formUrl,teamId, new FollowupPhoneEvent(assessId,mpiId,patientName,mobile));
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // On failure the server's message and code are shown as a toast.
                        ToastHelper.show(msg, code);
                    }
                });
            }
        });
    }

    @Override
    public void handle(View v, Object param) {
        // Only the top bar's left button closes the screen.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }
    }

    @Override
    public Object getInstanceParam(Object src) {
        Object param = null;
        // Only the top bar fragment gets a parameter. For any other source, null is returned.
        if (src.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            // Types 0 and 3 get the follow-up form title, with the right text cleared for phone
            // follow-ups. Every other type gets a fixed literal title and no right text.
            if (assessType == 0 || assessType == 3) {
                topbarParam.setText(getString(R.string.ngr_patient_followup_biaodan));
                if (isPhoneFollow) {
                    topbarParam.setRightText("");
                }

            } else {
                topbarParam.setText("健康评估表单");
                topbarParam.setRightText("");
            }
            param = topbarParam;
        }
        return param;
    }


    /**
     * EventBus delivers this on the main thread because of the onEventMainThread method name. It
     * reloads from offset 0, and since refreshing is true, the current rows are replaced when the
     * result arrives.
     */
    public void onEventMainThread(InformRefreshEvent event) {
        refreshing = true;
        start = 0;
        refresh(true);
    }


    /**
     * 清空集合，从第一页开始刷新
     */
    private void resetList() {
        refreshing = true;
        start = 0;
        followupForms.clear();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // For type 2 the title is replaced on each resume, after the top bar was built with its
        // getInstanceParam title.
        if (assessType == 2) {
            ((TopbarFragment) mFragmentTopBar).setTitle("调查问卷");
        }

    }

    private void loadAssessList() {
        // hasMore is set back to true before each request. Only an empty first page or a failure
        // sets it to false.
        hasMore = true;
        GetAssessListByType getAssessListByType = new GetAssessListByType();
        getAssessListByType.assessType = String.valueOf(assessType);
        AppSession.getInstance();
        getAssessListByType.organId = AppSession.doctor.getOrgan();
        // Here the department is read straight from the doctor, without the null check used in
        // readIntentExtras.
        getAssessListByType.departmentId = AppSession.doctor.department;
        getAssessListByType.start = this.start;
        JsonHttpUtil.postRequest(getAssessListByType, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable object) {
                ArrayList<FollowupFormBody> list = (ArrayList<FollowupFormBody>) object;
                // Success ends the refresh animation and shows the content frame before the rows
                // are merged.
                refreshHandler.refresh();
                refreshHandler.resetHeader();
                refreshHandler.getHintViewFrame().showContentView();
                if (list != null && list.size() > 0) {
                    // A refresh replaces the shared list, while load more appends to it.
                    if (refreshing && followupForms != null) {
                        followupForms.clear();
                        followupForms.addAll(list);
                    } else {
                        followupForms.addAll(list);
                    }
                    refreshHandler.setLoadMoreEnabled(true);

                    // A short page, e.g. 7 rows against the page size of 10, means the end was
                    // reached, so load more is turned off.
                    if (list.size() < 10) {

                        refreshHandler.setLoadMoreEnabled(false);
                    } else {
                        refreshHandler.setLoadMoreEnabled(true);
                        hasMore = true;
                    }
                } else {
                    // 获 取更多没有更新列表
                    refreshHandler.setLoadMoreEnabled(false);
                    // An empty first page shows the empty view and stops paging. An empty later
                    // page only disables load more and keeps the rows already shown.
                    if (start == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                        hasMore = false;
                        refreshHandler.getHintViewFrame().showEmptyView((View.OnClickListener) null);
                    }
                }
                // The adapter holds the same list, so this redraws the merged rows.
                adapter.notifyDataSetChanged();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // A failed load stops paging and returns to the content view, keeping any rows
                // already shown.
                refreshHandler.setLoadMoreEnabled(false);
                hasMore = false;
                refreshHandler.getHintViewFrame().showContentView();
                refreshHandler.refresh();
                refreshHandler.resetHeader();
            }
        });
    }

    public static class UrlBean implements Serializable {
        public String url;
    }
}
