/*
 * Shows one patient evaluation fetched by feedback id: name, overall and per-dimension stars,
 * text, date, type and tags, plus an appeal button. start passes the id and a showAllEstimate flag
 * as Intent extras; onCreate reads them, binds the views, and initViews sends the request. On
 * success it posts ReadFlagEvent so the list screen marks its clicked row read, then fills the
 * views. It also subscribes to SubmitComplainSuccesss and closes itself when that arrives.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.http.request.EvaluationService_getEvaluationByFeedbackIdRequest;
import com.syteza.ngaridoctor.http.response_legency.GetEvaluationDetailByIdResponse;
import com.lidroid.xutils.view.FlowLayout;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

@Route(path = "/settings/patientestimatedetail")
public class PatientEstimateDetailActivity extends SysFragmentActivity {
    private TextView contentText;
    private TextView timeText;
    private TextView typeText;
    private GetEvaluationDetailByIdResponse detail;
    private FlowLayout tagLayout;
    private TextView titleText;
    private boolean showAllEstimate;
    private TextView nameText;
    private SimpleRatingBar ratingBar;
    private int feedbackId;
    private TextView appealButton;

    /**
     * id becomes the feedbackId extra; showAllEstimate decides whether the header link to the full
     * evaluation list is shown.
     */
    public static void start(Context context, int id, boolean showAllEstimate) {
        Intent intent = new Intent();
        intent.putExtra("feedbackId", id);
        intent.putExtra("showAllEstimate", showAllEstimate);
        intent.setClass(context, PatientEstimateDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_settings_activity_patient_estimate_detail);
        // 注册eventbus
        EventBus.getDefault().register(this);
        Intent i = getIntent();
        // A missing extra gives -1, which loadDetail still sends as bussId.
        feedbackId = i.getIntExtra("feedbackId", -1);
        showAllEstimate = i.getBooleanExtra("showAllEstimate", false);
        this.bindViews();

        this.initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * loadDetail is called before tagLayout is assigned on the last line, and its success callback
     * adds tags to tagLayout.
     */
    private void initViews() {
        loadDetail();
        this.titleText.setText(this.getString(R.string.ngr_settings_patient_estimate_detail));
        this.setClickableItems(new int[]{R.id.llback});
        tagLayout = (FlowLayout) findViewById(R.id.flowlayout);

    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private void loadDetail() {
        // The dialog stays up until either callback dismisses it.
        LoadingDialog.show(this);
        EvaluationService_getEvaluationByFeedbackIdRequest body = new EvaluationService_getEvaluationByFeedbackIdRequest();
        body.bussId = feedbackId;
        JsonHttpUtil.postRequest(body, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable object) {
                LoadingDialog.dismiss();
                detail = (GetEvaluationDetailByIdResponse) object;
                nameText.setText(detail.evaluation.disPlayName);
                // Posted before the views are filled; PatientEstimateActivity marks its clicked
                // row read when it receives this.
                EventBus.getDefault().post(new ReadFlagEvent());
                List<GetEvaluationDetailByIdResponse.EvaluationScore> firstDimensions = detail.evaluationScore;
                // Each score's dimensionId picks one row: 1 fills ll_2/star2, 2 fills ll_1/star1,
                // 3 fills ll_3/star3, 4 fills ll_4/star4. Other ids are ignored, and rows with no
                // score keep their layout visibility.
                for (int i = 0; i < firstDimensions.size(); i++) {
                    GetEvaluationDetailByIdResponse.FirstDimension dimension = firstDimensions.get(i).firstDimension;
                    SimpleRatingBar star1 = (SimpleRatingBar) findViewById(R.id.star1);
                    SimpleRatingBar star2 = (SimpleRatingBar) findViewById(R.id.star2);
                    SimpleRatingBar star3 = (SimpleRatingBar) findViewById(R.id.star3);
                    SimpleRatingBar star4 = (SimpleRatingBar) findViewById(R.id.star4);
                    LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll_1);
                    LinearLayout ll2 = (LinearLayout) findViewById(R.id.ll_2);
                    LinearLayout ll3 = (LinearLayout) findViewById(R.id.ll_3);
                    LinearLayout ll4 = (LinearLayout) findViewById(R.id.ll_4);
                    if (dimension.dimensionId == 1) {
                        ll2.setVisibility(View.VISIBLE);
                        star2.setStar(dimension.dimensionStar);
                    }
                    if (dimension.dimensionId == 2) {
                        ll1.setVisibility(View.VISIBLE);
                        star1.setStar(dimension.dimensionStar);
                    }
                    if (dimension.dimensionId == 3) {
                        ll3.setVisibility(View.VISIBLE);
                        star3.setStar(dimension.dimensionStar);
                    }
                    if (dimension.dimensionId == 4) {
                        ll4.setVisibility(View.VISIBLE);
                        star4.setStar(dimension.dimensionStar);
                    }
                }
                // The bottom bar holding the appeal button is shown only while complainStatus is
                // 0.
                if (detail.evaluation.complainStatus == 0) {
                    findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                }
                ratingBar.setStar(detail.evaluation.evaluationStar);
                contentText.setText(detail.evaluation.filtText);
                // evaDate is read as "yyyy-MM-dd HH:mm:ss" and rewritten as date only, dropping
                // the time.
                String time = DateUtils.convertDateFormat(detail.evaluation.evaDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                timeText.setText(time);
                // Any type text containing "图文咨询" is shown as "问诊"; other types are shown
                // unchanged.
                if (detail.evaluation.evaluationTypeText.contains("图文咨询")) {
                    typeText.setText("问诊");
                } else {
                    typeText.setText(detail.evaluation.evaluationTypeText);
                }

                // With no tags the method returns before tagLayout is made visible, so the tag
                // area keeps its layout visibility.
                if (detail.evaluationTab == null || detail.evaluationTab.size() == 0) {
                    return;
                }
                for (int i = 0; i < detail.evaluationTab.size(); i++) {
                    View vLayout = LayoutInflater.from(PatientEstimateDetailActivity.this).inflate(R.layout.ngr_settings_item_4estiemate, null);
                    TextView tvTag = (TextView) vLayout.findViewById(R.id.lbltag);
                    tvTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, PatientEstimateDetailActivity.this.getResources().getDimensionPixelSize(R.dimen.textsize_30));
                    tvTag.setText(detail.evaluationTab.get(i).tabTotemText);
                    tagLayout.addView(vLayout);
                }
                tagLayout.setVisibility(View.VISIBLE);
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorDescrioption) {
                // The dialog closes and a message is shown. The fields keep their layout defaults
                // and detail stays null.
                LoadingDialog.dismiss();
                ToastHelper.show("页面加载异常请退出重新打开页面", Toast.LENGTH_SHORT);

            }

        });

    }

    /**
     * 初始化视图并添加点击监听
     */
    private void bindViews() {
        // The label text is always set, but it is shown, and its llrigtht container made
        // clickable, only when showAllEstimate is true.
        TextView lblright = (TextView) findViewById(R.id.lblright);
        lblright.setText("全部评价");
        if (showAllEstimate) {
            lblright.setVisibility(View.VISIBLE);
            findViewById(R.id.llrigtht).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ARouter.getInstance().build("/settings/patientestimate").navigation();
                }
            });
        }
        titleText = (TextView) findViewById(R.id.lblcenter);
        appealButton = (TextView) findViewById(R.id.tv_appeal);
        appealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An appeal needs the loaded response; the whole response object is handed to
                // ComplainActivity.
                if (detail == null) {
                    ToastHelper.show("页面加载异常请退出重新打开页面", Toast.LENGTH_SHORT);
                    return;
                }
                ComplainActivity.start(PatientEstimateDetailActivity.this, detail);
            }
        });
        contentText = (TextView) findViewById(R.id.tv_content);
        timeText = (TextView) findViewById(R.id.tv_time);
        typeText = (TextView) findViewById(R.id.tv_type);
        nameText = (TextView) findViewById(R.id.tv_name);
        ratingBar = (SimpleRatingBar) findViewById(R.id.rb_mark);
    }

    /**
     * Only llback is registered as clickable in this activity, so a routed click closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    /**
     * Empty marker; only its type selects the subscriber in PatientEstimateActivity.
     */
    static class ReadFlagEvent implements Serializable {

    }

    /**
     * Closes the detail after a complaint is submitted; the list screen receives the same event
     * and updates the row's status.
     */
    public void onEventMainThread(PatientEstimateDetailActivity.SubmitComplainSuccesss successs) {
        this.finish();
    }

    /**
     * Empty marker event; both activities subscribe to it by type.
     */
    static class SubmitComplainSuccesss implements Serializable {

    }
}
