/*
 * Shows an introduction screen that the user can close or use to open one of two web pages in
 * WebViewActivity. Each link is built in onClick from Config.chatUrl plus a page name, with query
 * parameters from LoginManager and AppSession: mobile as un, the percent-encoded password as psd
 * when one exists, the access token, the doctor id, and a prmtCode picked by the current
 * EnvironmentSwitcher environment. If the base URL, mobile or doctor id is missing, no buffer is
 * built and nothing opens. onPostCreate then makes the status bar translucent on Lollipop and
 * later.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;

public class TodayManagementIntroduceActivity extends SysFragmentActivity {

    /**
     * Launches with no extras, and the screen reads no intent data.
     */
    public static void start(Context context){
        Intent intent=new Intent(context,TodayManagementIntroduceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_today_management_introduce);
        // A clickable view consumes its own taps. If ll_content sits inside root_ll, a tap on the
        // content therefore never reaches root_ll and does not close the screen.
        View view=findViewById(R.id.ll_content);
        // 给控件设置点击效果
        view.setClickable(true);
        // These are the only ids onClick dispatches on. root_ll shares the closing behaviour of
        // ivClose.
        setClickableItems(new int[]{R.id.ivClose,R.id.tv_know_prognostics,R.id.tv_know_register,R.id.root_ll});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The buffer stays null unless a branch builds a full URL, and the null checks before
        // WebViewActivity.start rely on that to skip navigation.
        StringBuffer stringBuffer=null;
        int id=v.getId();
        if(id==R.id.ivClose||id==R.id.root_ll){
            finish();
        }else if(id==R.id.tv_know_register){
            if(Config.chatUrl!=null) {
                // A null password drops the psd parameter entirely instead of sending an empty
                // one.
                String passWord=null;
                if(LoginManager.getInstance().getPassword()!=null){
                    passWord = LoginManager.getInstance().getPassword();
                }
                String mobile = LoginManager.getInstance().getMobile();
                String doctorId = com.syteza.ngaridoctor.AppSession.doctorId;
                // Both the mobile number and the doctor id must be non-empty per
                // StringUtils.isEmpty, otherwise no URL is built.
                if(!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(doctorId)){
                    stringBuffer=new StringBuffer(Config.chatUrl);
                    stringBuffer.append("patientreport.html?");
                    stringBuffer.append("un=");
                    stringBuffer.append(mobile);
                    if (passWord != null) {
                        stringBuffer.append("&psd=");
                        // Only the password is percent-encoded; mobile, access token and doctor id
                        // are appended as they are.
                        stringBuffer.append(Uri.encode(passWord));
                    }
                    stringBuffer.append("&accessToken=");
                    stringBuffer.append(LoginManager.getInstance().getAccessToken());
                    stringBuffer.append("&doctorId=");
                    stringBuffer.append(doctorId);
                    // Each listed environment adds its own prmtCode for this page, and any
                    // environment not listed here sends no prmtCode at all.
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("0001");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("00015");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {//预发布环境
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("0001");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("0001");
                    }
                }
            }

            if (stringBuffer != null) {
                // Opens the report page titled with the register string resource.
                WebViewActivity.start(getActivity(), stringBuffer.toString(), getString(R.string.ngr_patient_no_management_plan_register));
            }
        }else if (id==R.id.tv_know_prognostics){
            // Mirrors the register branch, but targets prediagnose.html and uses its own set of
            // prmtCode values.
            if(Config.chatUrl!=null) {
                String passWord=null;
                if(LoginManager.getInstance().getPassword()!=null){
                    passWord = LoginManager.getInstance().getPassword();
                }
                String mobile = LoginManager.getInstance().getMobile();
                String doctorId = com.syteza.ngaridoctor.AppSession.doctorId;
                if(!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(doctorId)){
                    stringBuffer=new StringBuffer(Config.chatUrl);
                    stringBuffer.append("prediagnose.html?");
                    stringBuffer.append("un=");
                    stringBuffer.append(mobile);
                    if (passWord != null) {
                        stringBuffer.append("&psd=");
                        stringBuffer.append(Uri.encode(passWord));
                    }
                    stringBuffer.append("&accessToken=");
                    stringBuffer.append(LoginManager.getInstance().getAccessToken());
                    stringBuffer.append("&doctorId=");
                    stringBuffer.append(doctorId);
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("00016");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {//预发布环境
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        stringBuffer.append("&prmtCode=");
                        stringBuffer.append("0002");
                    }
                }
            }

            if (stringBuffer != null) {
                WebViewActivity.start(getActivity(), stringBuffer.toString(), getString(R.string.ngr_patient_no_management_plan_prognostics));
            }

        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Translucent status bar handling is applied only on API 21 and above; older devices keep
        // the default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setTranslucent(this);
            // The first child of android.R.id.content is the root of the inflated layout. Clearing
            // fitsSystemWindows on it stops it being padded for the now-translucent status bar.
            ViewGroup decorView = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) decorView.getChildAt(0);
            rootView.setFitsSystemWindows(false);
        }
    }
}
