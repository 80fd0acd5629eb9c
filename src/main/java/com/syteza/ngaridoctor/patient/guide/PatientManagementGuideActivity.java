/*
 * Shows a guide screen with two active views. The star button opens a web page about whole-process
 * management and then closes the guide; the close button only closes it. The page URL is built
 * from Config.chatUrl and the logged-in user's mobile, password and access token from
 * LoginManager, plus AppSession.doctorId. Report and clinical code parameters are added according
 * to the current EnvironmentSwitcher environment.
 */
package com.syteza.ngaridoctor.patient.guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;

public class PatientManagementGuideActivity extends SysFragmentActivity {
    /**
     * Launches the guide from any Context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PatientManagementGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_layout_management_guide);
        // Registers both view ids so the base activity routes their clicks to onClick.
        setClickableItems(new int[]{R.id.ib_star, R.id.ivClose});
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        int currentapiVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ib_star) {
            // Stays null when chatUrl is null or when the mobile or doctor id is empty. In that
            // case no page opens, but the guide still finishes.
            StringBuffer mBuffer = null;
            if (null != Config.chatUrl) {
                String password = null;
                //避免password为NULL
                if (LoginManager.getInstance().getPassword() != null) {
                    password = LoginManager.getInstance().getPassword();
                }
                String mobile = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;
                // Mobile and doctor id are both required. The password is optional: without it,
                // only the psd parameter is left out.
                if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(doctorId)) {
                    mBuffer = new StringBuffer(Config.chatUrl);
                    mBuffer.append("patientflow.html?");
                    mBuffer.append("un=");
                    mBuffer.append(mobile);
                    if (password != null) {
                        mBuffer.append("&psd=");
                        // Only the password goes through Uri.encode; the mobile, token and doctor
                        // id are appended unencoded.
                        mBuffer.append(Uri.encode(password));
                    }
                    mBuffer.append("&accessToken=");
                    mBuffer.append(LoginManager.getInstance().getAccessToken());
                    mBuffer.append("&doctorId=");
                    mBuffer.append(doctorId);
                    // Test has its own code pair, while Release, PreRelease and Nnzhys append the
                    // same pair. Any other environment adds neither parameter, leaving a URL of
                    // the form chatUrl + "patientflow.html?un=…&psd=…&accessToken=…&doctorId=…".
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        mBuffer.append("&reportCode=");
                        mBuffer.append("0001");
                        mBuffer.append("&clinicalCode=");
                        mBuffer.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        mBuffer.append("&reportCode=");
                        mBuffer.append("00015");
                        mBuffer.append("&clinicalCode=");
                        mBuffer.append("00016");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        mBuffer.append("&reportCode=");
                        mBuffer.append("0001");
                        mBuffer.append("&clinicalCode=");
                        mBuffer.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        mBuffer.append("&reportCode=");
                        mBuffer.append("0001");
                        mBuffer.append("&clinicalCode=");
                        mBuffer.append("0002");
                    }
                }
            }
            if (mBuffer != null) {
                WebViewActivity.start(getActivity(), mBuffer.toString(), getString(R.string.ngr_patient_about_whole_process_management));
            }
            // Finishes whether or not the web page was started.
            finish();
        } else if (id == R.id.ivClose) {
            finish();
        }
    }
}
