/*
 * Lists the extra items of a follow-up plan (images, articles and forms) passed in the launching
 * intent and opens each one by its type. Articles go to an article-detail route, images do
 * nothing, and forms open a web page. When a changed-form body was passed, checkAnswerHistory
 * first asks the server for an existing answer page for that schedule and form and opens it if
 * flagged; otherwise openAssessPage builds a query URL from the session doctor and posts it to get
 * the page address to open. formChanged is read from the intent in onCreate, before any click can
 * use it.
 */
package com.syteza.ngaridoctor.patient;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.response.QueryHistoryAnswerResponse;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowupFormChangedBody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FindMoreActivity extends SysFragmentActivity {
    RecyclerView recyclerView;
    BaseRecyclerViewAdapter<FollowModulePlan.ExtraEntity> adapter;
    /**
     * Rebuilt from Config.pushUrl on every openAssessPage call.
     */
    private StringBuffer urlBuilder = null;
    public int pageOffset = 0;
    /**
     * Last page address returned by the assessment request.
     */
    private String url = "";
    /**
     * Stays empty in this class and is sent as the phone parameter.
     */
    private String phone = "";
    private int doctorId;
    private int hospitalId;
    private String docName;
    private String mpiId;
    private String patientName;
    private int depId;
    private int pageIndex = 0;

    private String answerUrl;
    private boolean answerFlag = false;
    private FollowupFormChangedBody formChanged;

    /**
     * Fixed values written into the assessment URL's appId, appType, shareType, conType and
     * fillType parameters.
     */
    public static int appId = 2;
    public static int appType = 2;
    public static int shareType = 0;
    public static int conType = 1;
    public static int fillType = 2;


    /**
     * formChanged may be null, which makes form clicks skip the answer-history check.
     */
    public static void start(Context context, ArrayList<FollowModulePlan.ExtraEntity> extraList, FollowupFormChangedBody formChanged) {
        Intent intent = new Intent(context, FindMoreActivity.class);
        intent.putExtra("extraList", extraList);
        intent.putExtra("followupFormChanged", formChanged);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_followup_find_more, R.id.topbar_fragment, -1);

        initViews();
        initAdapter((List<FollowModulePlan.ExtraEntity>) getIntent().getSerializableExtra("extraList"));
        formChanged = (FollowupFormChangedBody) getIntent().getSerializableExtra("followupFormChanged");
    }


    /**
     * Called only when formChanged is non-null, which supplies the schedule id for the lookup.
     */
    private void checkAnswerHistory(final String assessId) {
        int scheduleId = formChanged.scheduleId;

        // Bound to DESTROY, so no result is delivered after the activity is gone. A null body
        // does nothing, and an error falls back to requesting a new assessment page.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).queryHistoryAnswer(scheduleId, assessId).compose(RxSchedulers.<QueryHistoryAnswerResponse>withLifecycle(this.<QueryHistoryAnswerResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object value) {
                        handleAnswerHistory((QueryHistoryAnswerResponse) value);
                    }

                    private void handleAnswerHistory(QueryHistoryAnswerResponse o) {
                        if (o != null) {
                            answerFlag = o.flag;
                            answerUrl = o.answerUrl;
                            // An existing answer page is opened only when the server both flags it
                            // and gives a non-empty URL; otherwise a fresh assessment page is
                            // requested for the same form.
                            if (answerFlag && !StringUtils.isEmpty(answerUrl)) {
                                WebViewActivity.start(FindMoreActivity.this, answerUrl, "");
                            } else {
                                openAssessPage(assessId);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        openAssessPage(assessId);
                    }
                });
    }

    private void initAdapter(List<FollowModulePlan.ExtraEntity> list) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseRecyclerViewAdapter<FollowModulePlan.ExtraEntity>(list, R.layout.ngr_patient_item_followup_findmore) {

            @Override
            public ArrayList bindDataToView(VH vh, int position, FollowModulePlan.ExtraEntity object) {
                return bindEntityToView(vh, position, object);
            }

            public ArrayList<Integer> bindEntityToView(VH vh, int position, FollowModulePlan.ExtraEntity object) {

                vh.setText(R.id.tvTitle, object.title);

                // Image rows hide the indicator arrow, matching the empty click handling for
                // images; Article and Form rows show it.
                switch (object.mType) {
                    case Image:
                        vh.setVisibility(R.id.iv_indicator, View.GONE);
                        vh.setImageResource(R.id.ivLogo, R.drawable.ngr_patient_ic_extra_image);
                        break;
                    case Article:
                        vh.setVisibility(R.id.iv_indicator, View.VISIBLE);
                        vh.setImageResource(R.id.ivLogo, R.drawable.ngr_patient_articele);
                        break;
                    case Form:
                        vh.setVisibility(R.id.iv_indicator, View.VISIBLE);
                        vh.setImageResource(R.id.ivLogo, R.drawable.ngr_patient_form);
                        break;
                }
                // Returns null; the row is filled through the vh setters above.
                return null;
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FollowModulePlan.ExtraEntity>() {

            @Override
            public void onItemClick(View v, int position, FollowModulePlan.ExtraEntity data) {
                handleItemClick(v, position, data);
            }

            public void handleItemClick(View v, int position, FollowModulePlan.ExtraEntity data) {
                switch (data.mType) {
                    case Image:
                        break;
                    case Article:
                        // The article id string is parsed to an Integer for the route extra, so a
                        // non-numeric id throws NumberFormatException here.
                        ARouter.getInstance().build("/article/articleDetaile").withSerializable("articleId", Integer.valueOf(data.id)).withSerializable("bottomType", BottomType.None).navigation(FindMoreActivity.this.getActivity());
                        break;
                    case Form:
                        // With a changed-form body, a previous answer is checked first; without
                        // one, the assessment page is requested directly.
                        if (formChanged != null) {
                            checkAnswerHistory(data.id);
                        } else {
                            openAssessPage(data.id);
                        }
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Builds the assessment query URL from the session doctor and the form id, then posts it with
     * the form id; the success response is the final page URL, which is opened in a web view.
     */
    private void openAssessPage(String id) {
        // doctorId and docName are read before restore(), while hospitalId and the department are
        // read after it.
        doctorId = AppSession.doctor.doctorId;
        docName = AppSession.doctor.getName();
        AppSession.getInstance().restore();
        hospitalId = AppSession.doctor.getOrgan();
        // No patient is attached from this screen, so userId and name are sent empty.
        mpiId = "";
        patientName = "";
        // A missing department is sent as depId=0.
        if (AppSession.doctor.department == null) {
            depId = 0;
        } else {
            depId = AppSession.doctor.department;
        }
        urlBuilder = new StringBuffer(Config.pushUrl);
        urlBuilder.append("?appId=").append(appId);
        urlBuilder.append("&appType=").append(appType);
        urlBuilder.append("&hospitalId=").append(hospitalId);

        urlBuilder.append("&depId=").append(depId);
        urlBuilder.append("&assessId=").append(id);
        urlBuilder.append("&shareType=").append(shareType);
        urlBuilder.append("&conType=").append(conType);
        urlBuilder.append("&userId=").append(mpiId);
        urlBuilder.append("&name=").append(patientName);
        urlBuilder.append("&phone=").append(phone);

        urlBuilder.append("&docId=").append(doctorId);
        // Only the doctor name is passed through Uri.encode.
        urlBuilder.append("&docName=").append(Uri.encode(docName));

        urlBuilder.append("&fillType=").append(fillType);

        // getDefaultAssessForPatient
        com.syteza.ngaridoctor.http.request.GetDefaultAssessForPatient request = new GetDefaultAssessForPatient();
        GetDefaultAssessForPatient.Entry entry = new GetDefaultAssessForPatient.Entry();
        request.map = entry;
        entry.url = urlBuilder.toString();
        entry.assessId = id;
        entry.doctorId = AppSession.doctorId;
        entry.mpiId = mpiId;
        JsonHttpUtil.postRequest(request,
                new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        // The response is cast to String and used as the address to open.
                        handleUrl((String) response);
                    }

                    public void handleUrl(String response) {
                        // 跳转的URL
                        url = response;
                        WebViewActivity.start(FindMoreActivity.this, FindMoreActivity.this.url, "");
                    }
                },
                new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        // On failure, the server message is shown as a toast together with the
                        // code.
                        ToastHelper.show(msg, code);
                    }
                });

    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerview);
    }

    @Override
    public void handle(View id, Object o) {
        if (id != null) {
            if (id.getId() == R.id.left) {
                super.finish();
            }
        }
    }

    @Override
    public Object getInstanceParam(Object o) {
        TopbarFragment.TopbarParam param = null;
        if (o.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_patient_followup_findmore));
        }
        return param;
    }
}
