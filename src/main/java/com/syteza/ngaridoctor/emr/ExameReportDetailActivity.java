/*
 * Shows one examination report. The id from the launching intent is sent with the doctor's mobile
 * number and a numeric client type of 2. The reply fills a list of label and value rows, plus a
 * footer holding the first result message. onCreate binds the views before init, and init fills
 * nine labels before sending the request, so the success callback can pair them with nine values.
 * The same reply may turn on a cloud image button. Its settings are kept in fields that the button
 * handler reads later, either to open an installed viewer app or to offer a download page.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.LabReportDetailRequest;
import com.syteza.ngaridoctor.emr.data.HeadOfEmrAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this path so ARouter can open the screen by path, as well as through start.
 */
@Route(path = "/emr/examereportdetail")
public class ExameReportDetailActivity extends SysFragmentActivity {
    private HeadOfEmrAdapter reportAdapter;
    private ListView examList;
    private TextView titleView;
    private LinearLayout backLayout;
    /**
     * Lives in the list footer; it is made visible and given a listener only when the reply turns
     * cloud images on.
     */
    private Button findButton;
    private int docId;

    /**
     * Sent with every report request as the string client type, next to the numeric one chosen in
     * requestReport.
     */
    private String clientType = "ANDROID";
    /**
     * Cloud image settings copied from the reply; they stay null when the reply has no
     * cloudImageConfig.
     */
    private String boundId;
    private String imageUrl;
    private String skipUrl;
    private String mobile;
    /**
     * Parallel lists for HeadOfEmrAdapter, where values[i] belongs to labels[i]; nine entries each
     * after one reply.
     */
    private ArrayList<String> values = new ArrayList<String>();
    private ArrayList<String> labels = new ArrayList<String>();
    private boolean cloudImageOpen = false;
    /**
     * Footer text view that shows the first detail result message, or the nothing string.
     */
    TextView contentView;

    public static void start(int docId, Activity pActivity) {
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(pActivity, ExameReportDetailActivity.class);
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_report_detail);
        docId = getIntent().getIntExtra("docId", -1);
        bindViews();
        init();
    }

    /**
     * Labels are filled before the request goes out, so they are ready when the callback builds
     * the adapter.
     */
    private void init() {
        setClickableItems(backLayout);
        titleView.setText(getResources().getString(R.string.ngr_patient_emr_jianchabaogaodanxiangxin));
        fillLabels();
        requestReport();
    }

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            String res = responseInfo.result;
            // Only replies containing the exact text "code":200 are parsed; any other reply is
            // ignored without a message.
            if (res.contains("\"code\":200")) {
                LogUtils.e("111" + responseInfo.result);
                try {
                    // The whole reply is mapped onto GetReportDetailByIdResponse here, rather than
                    // body being unwrapped by hand as in the prescription screen.
                    GetReportDetailByIdResponse response = mapper.readValue(responseInfo.result, GetReportDetailByIdResponse.class);
                    GetReportDetailByIdResponse.BodyBean bodyBean = response.getBody();
                    if (bodyBean != null) {
                        // Nine values in the order of fillLabels; some come from getters and some
                        // straight from public fields.
                        values.add(bodyBean.getTestItemName());
                        values.add(bodyBean.getRequireOrganText());
                        values.add(bodyBean.requireDepartName);
                        values.add(bodyBean.requireDoctorName);
                        values.add(bodyBean.requireDate);
                        values.add(bodyBean.getTypeName());
                        values.add(bodyBean.getRePortDoctorName());
                        values.add(bodyBean.exeDate);
                        values.add(bodyBean.getExamItemSummary());
                        LogUtils.e(labels.size() + "111");
                        // The adapter is built here but attached to the list only at the end,
                        // after the footer text and button have been set.
                        reportAdapter = new HeadOfEmrAdapter(ExameReportDetailActivity.this, labels, values);
                        List<GetReportDetailByIdResponse.BodyBean.DetailListBean> list = bodyBean.getDetailList();
                        // The null check runs first, so isEmpty is never called on null. A null
                        // list, an empty list or a blank first message all show the nothing
                        // string; only entry 0 is ever displayed.
                        if (bodyBean.getDetailList() == null || list.isEmpty() || StringUtils.isEmpty(list.get(0).getResultMessage())) {
                            contentView.setText(R.string.ngr_patient_nothing);
                        } else {
                            contentView.setText(list.get(0).getResultMessage());
                        }
                        cloudImageOpen = bodyBean.cloudImageOpen;
                        // Without a config object the three fields keep their earlier values,
                        // which are null on the first load.
                        if (bodyBean.cloudImageConfig != null) {
                            LogUtils.i("image+++++");
                            imageUrl = bodyBean.cloudImageConfig.url;
                            boundId = bodyBean.cloudImageConfig.boundId;
                            skipUrl = bodyBean.cloudImageConfig.skipUrl;
                        }
                        // When the flag is false the button keeps its layout visibility and has no
                        // listener.
                        if (cloudImageOpen) {
                            findButton.setVisibility(View.VISIBLE);
                            bindFindButton();
                        }

                        examList.setAdapter(reportAdapter);
                    } else {
                        ToastHelper.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * boundId is used as a package name. If that package is installed, the viewer is launched;
     * otherwise the download dialog is offered.
     */
    private void bindFindButton() {
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAppInstalled(mContext, boundId)) {
                    openImages(mContext, imageUrl);
                } else {
                    showDownloadDialog();
                }
            }
        });
    }

    /**
     * Cancel only closes the dialog; the positive button passes skipUrl to WebViewActivity.start
     * and then dismisses.
     */
    private void showDownloadDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(mContext);
        builder.setTitle(mContext.getString(R.string.ngr_patient_tishi));
        builder.setMessage(mContext.getString(R.string.ngr_patient_downloadapp));
        builder.setNegativeButton(getResources().getString(com.android.syslib.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(mContext.getResources().getString(R.string.ngr_patient_emr_godownload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                WebViewActivity.start(ExameReportDetailActivity.this, skipUrl, "");
                dialog.dismiss();
            }
        }).create().show();
    }

    public void openImages(Context context, String photoUrl) {
        try {
            // Hands the cloud image url to the installed image viewer app
            Intent intent = new Intent("android.intent.action.ACCURAD_IMAGES");
            // The URL travels under the application.parameters key. Any exception from
            // startActivity, such as ActivityNotFoundException when no app handles the action, is
            // caught and printed.
            intent.putExtra("application.parameters", imageUrl);
            intent.putExtra("backWithFinish", true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failed request shows the network timeout toast, whatever the status code.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int statusCode, String info) {
            ToastHelper.showShort(getString(R.string.ngr_patient_network_timeout));
        }
    };

    private void requestReport() {
        // AppSession.doctor must be non-null here, or this line throws NullPointerException before
        // the request is built.
        mobile = AppSession.doctor.mobile;
        // This screen sends numeric client type 2; the inspection screen sends 1 through the same
        // request class.
        int clientType = 2;
        LabReportDetailRequest request = new LabReportDetailRequest(ExameReportDetailActivity.this, docId, clientType, mobile, this.clientType);
        request.setSuccessListener(successCallback);
        request.setFailureListener(failCallback);
        request.send();
    }

    /**
     * Nine labels; their order must match the nine values added in the success callback.
     */
    private void fillLabels() {
        labels.add(getString(R.string.ngr_patient_emr_xiangmumingcheng));
        labels.add(getString(R.string.ngr_patient_emr_jiuzhenyiyuan));
        labels.add(getString(R.string.ngr_patient_emr_kaidankeshi));
        labels.add(getString(R.string.ngr_patient_emr_kaidanyisheng));
        labels.add(getString(R.string.ngr_patient_emr_kaidanshijian));
        labels.add(getString(R.string.ngr_patient_emr_jianchakeshi));
        labels.add(getString(R.string.ngr_patient_emr_jianchayisheng));
        labels.add(getString(R.string.ngr_patient_emr_jianchashijian));
        labels.add(getString(R.string.ngr_patient_emr_zhenduanjielun));

    }

    private void bindViews() {
        examList = (ListView) this.findViewById(R.id.lv_examine);
        titleView = (TextView) this.findViewById(R.id.lblcenter);
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        // Inflated against the list without being attached, so the list's layout params apply. It
        // is added before the callback sets the adapter, as older ListView versions require.
        View footView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_footer_report_detail, examList, false);
        examList.addFooterView(footView);
        contentView = (TextView) footView.findViewById(R.id.tv_content);
        findButton = (Button) footView.findViewById(R.id.btn_find);
    }

    /**
     * Only views routed here, such as the back area, close the screen; the find button has its own
     * listener and never reaches this method.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }

    /**
     * Collects the package names of every installed package and checks the list for an exact match
     * with packagename.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> info = pm.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                String pn = info.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packagename);
    }
}
