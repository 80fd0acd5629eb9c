/*
 * Shows the doctor's three consultation service settings on one screen, with each row showing its
 * price or a not-opened hint, and opens the matching edit screen when a row is tapped.
 * loadConsultSet fetches the doctor's ConsultSet from the server and fills the rows; it runs in
 * onCreate and again in every onResume. The loaded consultSet is shared state: onClick passes it
 * on to the edit routes and cannot open them until it has arrived. Finding any service opened
 * calls dismissGuide, which clears the guide flag and, when entered from the guide flow, closes
 * the guide screen.
 */
package com.syteza.ngaridoctor.inquire;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.ConsultSetService_getSimpleSetByDoctorIdRequest;

import eh.entity.bus.ConsultSet;

import java.io.Serializable;

/**
 * @desc 问诊服务设置简化版，在一个Activity中显示图文、电话和教授问诊的设置
 **/

public class SimpleSetActivity extends SysFragmentActivity {

    private TextView onlinePriceView, appointPriceView, professionPriceView;
    private ConsultSet consultSet;
    private RelativeLayout teletextLayout, phoneLayout, professionLayout;

    /**
     * Set from the "isGuideIn" extra. Only startWithGuide puts it, so after start it is false and
     * dismissGuide leaves guide screens open.
     */
    private boolean isGuideIn;

    public static void start(Context context) {
        Intent intent = new Intent(context, SimpleSetActivity.class);
        context.startActivity(intent);
    }

    /**
     * Entry point for the guide flow; the flag lets dismissGuide close the guide screen once a
     * service is found opened.
     */
    public static void startWithGuide(Context context, boolean isGuideIn) {
        Intent intent = new Intent(context, SimpleSetActivity.class);
        intent.putExtra("isGuideIn", isGuideIn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_simple_set);

        mHintView.getActionBar().setTitle("问诊服务设置");

        initViews();

        loadConsultSet();
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        this.isGuideIn = intent.getBooleanExtra("isGuideIn", false);// 是 引导流程中跳转进入 => true ; 否则 => false
    }

    private void initViews() {
        teletextLayout = (RelativeLayout) findViewById(R.id.rl_teletext);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);
        professionLayout = (RelativeLayout) findViewById(R.id.rl_profession);

        onlinePriceView = (TextView) findViewById(R.id.gp_consultation_price);
        appointPriceView = (TextView) findViewById(R.id.tel_consultation_price);
        professionPriceView = (TextView) findViewById(R.id.tv_profersion_price);

        // Taps on these three rows reach onClick, which tells them apart by these same ids.
        setClickableItems(new int[]{R.id.rl_teletext, R.id.rl_phone, R.id.rl_profession});
    }


    /***
     * 从ConsultSetService获取问诊服务设置  实际引用为 ConsultSetService.getSimpleSetByDoctorId
     */
    private void loadConsultSet() {
        // The request carries only the doctor id, parsed from the session string. A non-numeric id
        // throws NumberFormatException before any request is sent or any dialog is shown.
        ConsultSetService_getSimpleSetByDoctorIdRequest consultSetService_getSimpleSetByDoctorIdRequest = new ConsultSetService_getSimpleSetByDoctorIdRequest();
        final int doctorId = Integer.parseInt(AppSession.doctorId);
        consultSetService_getSimpleSetByDoctorIdRequest.doctorId = doctorId;
        // Both callbacks dismiss this dialog, so it stays up until the reply or the failure
        // arrives.
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(consultSetService_getSimpleSetByDoctorIdRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                consultSet = (ConsultSet) response;

                // The professor row appears only when the server sets this flag. Status 1 shows
                // the price in orange and counts as an opened service. Any other status shows the
                // not-opened hint in the hint color.
                if (consultSet.professorConsultShowFlag == true) {//根据标志显示教授问诊的状态
                    professionLayout.setVisibility(View.VISIBLE);
                    if (consultSet.professorConsultStatus == 1) {
                        professionPriceView.setText(SystemUtils.formatDouble(consultSet.professorConsultPrice) + " 元");
                        professionPriceView.setTextColor(getResources().getColor(R.color.textColorOrange));
                        dismissGuide();
                    } else {
                        professionPriceView.setText(R.string.ngr_inquire_personality_setting_not_opened);
                        professionPriceView.setTextColor(getResources().getColor(R.color.textColorHint));
                    }
                    professionLayout.setVisibility(View.VISIBLE);
                } else {
                    professionLayout.setVisibility(View.GONE);
                }

                teletextLayout.setVisibility(View.VISIBLE);
                // Three cases: status 1 shows the price and calls dismissGuide, and status 0 shows
                // the not-opened hint. A null or any other status leaves the text as it was, for
                // example a price from an earlier load or the layout's default.
                if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 1) {
                    dismissGuide();
                    // Like the professor price above, this price keeps decimals through formatDouble.
                    String appointPriceStr = SystemUtils.formatDouble(consultSet.getAppointConsultPrice());
                    appointPriceView.setText(appointPriceStr + " 元");
                    appointPriceView.setTextColor(getResources().getColor(R.color.textColorOrange));
                }
                if (consultSet.getAppointStatus() != null && consultSet.getAppointStatus() == 0) {
                    appointPriceView.setText(R.string.ngr_inquire_personality_setting_not_opened);
                    appointPriceView.setTextColor(getResources().getColor(R.color.textColorHint));
                }


                phoneLayout.setVisibility(View.VISIBLE);
                if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 1) {
                    dismissGuide();
                    String telPriceStr = SystemUtils.formatDouble(consultSet.getOnLineConsultPrice());
                    onlinePriceView.setText(telPriceStr + " 元");
                    onlinePriceView.setTextColor(getResources().getColor(R.color.textColorOrange));
                }
                if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 0) {
                    onlinePriceView.setText(R.string.ngr_inquire_personality_setting_not_opened);
                    onlinePriceView.setTextColor(getResources().getColor(R.color.textColorHint));
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String error) {
                // Only the dialog closes on failure; the rows keep what they showed and consultSet
                // keeps any earlier value.
                LoadingDialog.dismiss();
            }
        });
    }

    // 关闭引导流程界面
    private void dismissGuide() {
        // The preference default is true, so a missing key counts as the guide still pending. The
        // write happens only while the flag reads true, so later calls change nothing.
        if (PreferenceHelper.getBooleanValue(AppConstants.guidePrefsName, AppConstants.guideFlagKey, true)) {
            PreferenceHelper.putValue(AppConstants.guidePrefsName, AppConstants.guideFlagKey, false);
        }
        // Guide screens in the activity stack are finished only when this screen was entered from
        // the guide flow.
        if (isGuideIn && ActivityStack.hasActivity(InquireGuideActivity.class)) {
            ActivityStack.finishInstances(InquireGuideActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        // Teletext and profession taps do nothing while consultSet is still null, while a phone
        // tap shows a "getting information" toast instead. Each route receives the loaded
        // ConsultSet under the key "consultSet".
        int vid = v.getId();
        if (vid == R.id.rl_teletext) {
            if (consultSet != null)
                ARouter.getInstance().build("/settings/editgraphic").withSerializable("consultSet", consultSet).navigation(this);
        } else if (vid == R.id.rl_phone) {
            if (consultSet == null) {
                ToastHelper.showResource(R.string.ngr_inquire_person_geting_information, Config.shortTimeout);
                return;
            } else {
                ARouter.getInstance().build("/settings/editappoint").withSerializable("consultSet", consultSet).navigation(this);
            }
        } else if (vid == R.id.rl_profession) {
            if (consultSet != null)
            ARouter.getInstance().build("/settings/editprofession").withSerializable("consultSet", consultSet).navigation(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadConsultSet();//返回时刷新问诊价格
    }
}
