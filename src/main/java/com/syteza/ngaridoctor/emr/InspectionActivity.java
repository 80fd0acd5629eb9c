/*
 * Shows one lab test report. The id from the launching intent is sent with the doctor's mobile
 * number and a numeric client type of 1. The reply fills a header list of label and value rows and
 * a second list of test detail rows. Labels and values are built together in the success callback,
 * and rows whose department, doctor or date text is empty are skipped, so both lists grow in step.
 * The header adapter reaches contentList through fillAdapter, and the detail adapter goes to
 * examList, which gets a footer view in bindViews first.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.emr.data.HeadOfEmrAdapter;
import com.syteza.ngaridoctor.emr.data.ReportDetailAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this path so ARouter can open the screen by path, as well as through start.
 */
@Route(path = "/emr/inspection")
public class InspectionActivity extends SysFragmentActivity {

    /**
     * examList shows the detail rows from ReportDetailAdapter, while contentList shows the label
     * and value header.
     */
    private SysListView examList;
    private SysListView contentList;
    private HeadOfEmrAdapter reportAdapter;
    private TextView countView;
    private TextView errorCountView;
    private TextView titleView;
    private LinearLayout backLayout;
    /**
     * Filled in pairs inside the success callback, so labels[i] always names values[i].
     */
    private ArrayList<String> values = new ArrayList<String>();
    private ArrayList<String> labels = new ArrayList<String>();
    private int docId;

    public static void start(int docId, Activity pActivity) {
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(pActivity, InspectionActivity.class);
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_inspection);
        // The id is -1 when the launching intent has no "docId" extra, and it is sent to the
        // server unchanged.
        docId = getIntent().getIntExtra("docId", -1);
        bindViews();
        init();
    }

    private void init() {
        setClickableItems(backLayout);
        titleView.setText(getResources().getString(R.string.ngr_patient_emr_jianyanbaogaodanxiangxin));
        requestReport();
    }

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            String res = responseInfo.result;
            // Only replies containing the exact text "code":200 are parsed; any other reply leaves
            // the screen empty.
            if (res.indexOf("\"code\":200") != -1) {
                LogUtils.e("111" + responseInfo.result);
                try {
                    GetReportDetailByIdResponse response = mapper.readValue(responseInfo.result, GetReportDetailByIdResponse.class);
                    GetReportDetailByIdResponse.BodyBean bodyBean = response.getBody();
                    if (bodyBean != null) {
                        // Five rows are always added and four only when their text is non-empty,
                        // giving five to nine rows. For example, a reply with an empty requireDate
                        // and an empty report department yields seven rows.
                        labels.add(getString(R.string.ngr_patient_emr_xiangmumingcheng));
                        values.add(bodyBean.getTestItemName());
                        labels.add(getString(R.string.ngr_patient_emr_jiuzhenyiyuan));
                        values.add(bodyBean.getRequireOrganText());
                        if (!StringUtils.isEmpty(bodyBean.requireDepartName)) {
                            // These three labels are written inline rather than read from string
                            // resources.
                            labels.add("开单科室");
                            values.add(bodyBean.requireDepartName);
                        }
                        if (!StringUtils.isEmpty(bodyBean.requireDoctorName)) {
                            labels.add("开单医生");
                            values.add(bodyBean.requireDoctorName);
                        }
                        if (!StringUtils.isEmpty(bodyBean.requireDate)) {
                            labels.add("开单时间");
                            values.add(bodyBean.requireDate);
                        }
                        if (!StringUtils.isEmpty(bodyBean.getRePortDepartName())) {
                            labels.add(getString(R.string.ngr_patient_emr_jianchakeshi));
                            values.add(bodyBean.getRePortDepartName());
                        }
                        labels.add(getString(R.string.ngr_patient_emr_jianchayisheng));
                        values.add(bodyBean.getRePortDoctorName());
                        labels.add(getString(R.string.ngr_patient_emr_zongjieshijian));
                        values.add(bodyBean.getRePortDate());
                        labels.add(getString(R.string.ngr_patient_emr_zhenduanjielun));
                        values.add(bodyBean.getExamItemSummary());

                        LogUtils.e(labels.size() + "111");
                        reportAdapter = new HeadOfEmrAdapter(InspectionActivity.this, labels, values);
                        // fillAdapter attaches the header adapter that was just built to
                        // contentList.
                        fillAdapter();
                        countView.setText(getResources().getString(R.string.ngr_patient_emr_zongshu) + bodyBean.getTotal());
                        List<GetReportDetailByIdResponse.BodyBean.DetailListBean> detailLists = bodyBean.getDetailList();
                        // With no detail rows, the rl_line view is hidden, but the adapter below
                        // is still created with the null or empty list.
                        if (detailLists == null || detailLists.size() == 0) {
                            findViewById(R.id.rl_line).setVisibility(View.GONE);
                        }
                        ReportDetailAdapter reportDetailAdapter = new ReportDetailAdapter(InspectionActivity.this, detailLists);
                        examList.setAdapter(reportDetailAdapter);
                    } else {
                        ToastHelper.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int statusCode, String info) {
        }
    };

    private void requestReport() {
        String mobile = AppSession.doctor.mobile;
        // This screen sends numeric client type 1 and the fixed string ANDROID with the doctor's
        // mobile number.
        int clientType = 1;
        LabReportDetailRequest request = new LabReportDetailRequest(InspectionActivity.this, docId, clientType, mobile, "ANDROID");
        request.setSuccessListener(successCallback);
        request.setFailureListener(failCallback);
        request.send();
    }

    private void bindViews() {
        examList = (SysListView) this.findViewById(R.id.lv_examine);
        titleView = (TextView) this.findViewById(R.id.lblcenter);
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        bindFooterViews();
    }

    /**
     * contentList and the two count views are looked up in the activity layout; only the inflated
     * footer is attached to examList.
     */
    private void bindFooterViews() {
        contentList = (SysListView) this.findViewById(R.id.lv_content);
        countView = (TextView) this.findViewById(R.id.tv_examinecount);
        errorCountView = (TextView) this.findViewById(R.id.tv_errcount);
        // Inflated with no parent and added before examList receives its adapter in the success
        // callback.
        View footView = View.inflate(InspectionActivity.this, R.layout.ngr_patient_view_footer, null);
        examList.addFooterView(footView);
    }

    private void fillAdapter() {
        contentList.setAdapter(reportAdapter);
    }

    /**
     * Any click routed here, such as the back area, closes the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }
}
