/*
 * Shows one physical-examination report. start() launches the screen with a document id, and
 * onCreate reads that id back and binds the views. init then fills the header titles before
 * sending a LabReportDetailRequest. The success listener parses the JSON reply and pairs its
 * fields with those titles in a HeadOfEmrAdapter inside the header's own list. It also writes the
 * review and suggestions into the header text views and lists the lab entries in the main list
 * through MedicalExamineAdapter. The shared titles and values lists must stay aligned by index.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.emr.data.HeadOfEmrAdapter;
import com.syteza.ngaridoctor.emr.data.MedicalExamineAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailResponse;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/emr/medicalexamination")
public class MedicalExaminationActivity extends SysFragmentActivity{

    /**
     * Runs when the request succeeds. It parses only when the raw reply text contains a code of
     * 200, so any other reply is ignored without being parsed.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> objectResponseInfo) {
            LogUtils.e("111" + objectResponseInfo.result);
            if(objectResponseInfo.result.contains("\"code\":200")) {
                ObjectMapper mapper = Config.jsonMapper;
                GetReportDetailResponse getReportDetailResponse;
                try {
                    // Parsing uses the shared Config.jsonMapper. A malformed reply throws
                    // IOException, which is caught below and only printed, so the screen stays
                    // empty.
                    getReportDetailResponse = mapper.readValue(objectResponseInfo.result, GetReportDetailResponse.class);
                    GetReportDetailResponse.BodyBean bodyBean = getReportDetailResponse.getBody();
                    if(bodyBean != null) {
                        // The five values are added in the same order as the five titles from
                        // fillTitles, so index i of values shows beside index i of titles. Adding
                        // or removing a value here needs a matching change in fillTitles.
                        values.add(bodyBean.getExamNo());
                        values.add(bodyBean.organIdText);
                        values.add(bodyBean.getExamDate());
                        // The report carries no summary doctor, so that line stays empty.
                        values.add("");
                        values.add(bodyBean.getSummaryDate());
                        // The adapter is built only after values is filled, because it receives
                        // the titles and values lists when it is constructed.
                        infoAdapter = new HeadOfEmrAdapter(MedicalExaminationActivity.this, titles, values);
                        headerListView.setAdapter(infoAdapter);
                        conclusionView.setText(bodyBean.getReview());
                        conclusionTipView.setText(bodyBean.getSuggestions());
                        List<GetReportDetailByIdResponse.BodyBean> reports = bodyBean.getLabList();
                        MedicalExamineAdapter adapter = new MedicalExamineAdapter(MedicalExaminationActivity.this, reports);
                        // The header is added before setAdapter because on older Android releases
                        // ListView rejects addHeaderView once an adapter is set.
                        examineListView.addHeaderView(headerView);
                        examineListView.setAdapter(adapter);
                    }
                    else{
                        // A null body shows a toast instead of building the lists.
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
        public void processFail(int i, String s) {

        }
    };

    private LinearLayout backLayout;
    /**
     * Report id passed in by start(); it is -1 when the intent carries no extra.
     */
    private int docId;
    private TextView titleLabel;
    private ListView examineListView;

    private View headerView;
    private ListView headerListView;
    private HeadOfEmrAdapter infoAdapter;
    private TextView conclusionView;
    private TextView conclusionTipView;
    /**
     * Row labels for the header list, filled once in init before the request goes out.
     */
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Row values that match titles by index, filled by the success listener.
     */
    private ArrayList<String> values = new ArrayList<>();
    /**
     * Launches this screen for a document id under the "docId" extra key, which is the same key
     * onCreate reads.
     */
    public static void start(int docId, Activity activity){
        Intent intent = new Intent();
        intent.putExtra("docId",docId);
        intent.setClass(activity,MedicalExaminationActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_medical_examination);
        docId = getIntent().getIntExtra("docId",-1);
        // findViews must run before init, because both init and the response listener use the
        // views it binds.
        findViews();
        init();
    }

    private void init(){
        LogUtils.e(docId+"111");
        fillTitles();
        requestReport();
        // backLayout is the only view handed to setClickableItems, so clicks that reach onClick
        // come from the back area.
        setClickableItems(new View[]{backLayout});
        titleLabel.setText(getString(R.string.ngr_patient_emr_tijianbaogaodanxiangqin));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click that reaches here closes the screen.
        finish();
    }

    private void requestReport(){
        String mpi = AppSession.doctor.mobile;
        // The request carries the document id, the logged-in doctor's mobile number as the mpi
        // value, and the platform string. The listeners set below receive the reply.
        LabReportDetailRequest request = new LabReportDetailRequest(MedicalExaminationActivity.this,docId,3,mpi,"ANDROID");
        request.setSuccessListener(successCallback);
        request.setFailureListener(failCallback);
        request.send();
    }

    private void findViews(){
        backLayout = (LinearLayout) findViewById(R.id.llback);
        titleLabel = (TextView) findViewById(R.id.lblcenter);
        examineListView = (ListView) findViewById(R.id.lv_examine);

        // The header layout holds its own ListView plus the conclusion texts. It is inflated
        // without a parent and attached to the main list only once data arrives.
        headerView = View.inflate(this, R.layout.ngr_patient_view_header_medical_examine,null);
        View footerView = View.inflate(this, R.layout.ngr_patient_view_footer,null);
        headerListView = (ListView) headerView.findViewById(R.id.lv_content);
        conclusionView = (TextView)headerView.findViewById(R.id.tv_conclusion);
        conclusionTipView = (TextView)headerView.findViewById(R.id.tv_conclusion_tip);
        // The footer is attached here, before any adapter is set, so it sits below every lab
        // entry.
        examineListView.addFooterView(footerView);
    }

    private void fillTitles(){
        titles.add(getString(R.string.ngr_patient_emr_tijianbianhao));
        titles.add(getString(R.string.ngr_patient_emr_tijianjigou));
        titles.add(getString(R.string.ngr_patient_emr_tijianshijian));
        titles.add(getString(R.string.ngr_patient_emr_zongjianyisheng));
        titles.add(getString(R.string.ngr_patient_emr_zongjianshijian));
    }
}
