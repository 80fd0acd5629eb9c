/*
 * Shows whether the signed-in doctor has a signature on file and lets them add or redraw it. On a
 * fresh start it first asks for the account password, except under the APP_MOBOLE_DOCTOR app key,
 * and then calls checkSignStatus, whose flag drives showSignState. The add/reset button opens
 * MySignDrawActivity with request code 0, and its result updates the shown state. The
 * forgot-password route uses request code 1 and brings the password dialog back when it returns.
 */
package com.syteza.ngaridoctor.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;

@Route(path="/settings/mysign")
public class MySignActivity extends SysFragmentActivity {

    private LinearLayout yourSignLayout;
    private TextView tipsText;
    private ImageView signView;
    private Button signButton;
    /**
     * The last signature flag received from the server; it is written into the saved instance
     * state.
     */
    private boolean hasSign;
    /**
     * Set from the "fromConsulation" intent extra; when true, the screen closes right after
     * opening the drawing screen.
     */
    private boolean fromConsultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_mine_sign, R.id.topbar_fragment, -1);
        initViews();
        readFromConsultationExtra();
        setClickableItems(R.id.btn_add_reset_sign);
        // A recreated activity skips the password prompt and goes straight to the server check.
        if (savedInstanceState != null) {
            checkSignStatus();
        } else {
            // Under this app key there is no password prompt; the return ends onCreate right after
            // the status request.
            if (AppKey.getKey() == AppKey.APP_MOBOLE_DOCTOR) {
                checkSignStatus();
                return;
            } else{
                showPasswordDialog();
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("hasSign", hasSign);
    }

    private void initViews() {
        signButton = (Button) findViewById(R.id.btn_add_reset_sign);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        yourSignLayout = (LinearLayout) findViewById(R.id.ll_your_sign);
        signView = (ImageView) findViewById(R.id.iv_sign_view);
    }

    @Override
    public Object getInstanceParam(Object obj) { //对于上面的TopbarFragment所传递的参数对象
        Object param = null;
        if (obj.getClass() == TopbarFragment.class) { //以类为依据进行判断
            TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();

            topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
            topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            topbarParam.setText("我的签名");
            param = topbarParam;
        }
        return param;
    }

    @Override
    public void handle(View view, Object data) { //对于上面的TopbarFragment的一级点击事件的传递事件
        if (view != null && view.getId() == R.id.left) {
            finish();
        }
    }

    private void readFromConsultationExtra() {
        fromConsultation = getIntent().getBooleanExtra("fromConsulation", false);
    }

    /**
     * Holds the password dialog built by showPasswordDialog; the click callbacks use their own
     * dialog parameter instead.
     */
    Dialog dialog;

    public void showPasswordDialog() {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_settings_view_dialog_configpwd, null);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setView(dialogView);
        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // If LoginManager holds no password, MPassword stays null.
                String MPassword = null;
                if (LoginManager.getInstance().getPassword() != null) {
                    MPassword = LoginManager.getInstance().getPassword();
                }
                String password = ((TextView) dialogView.findViewById(R.id.content)).getText().toString();
                if (!StringUtils.isEmpty(MPassword) && !StringUtils.isEmpty(password)) {
                    // The stored value is compared with StringUtils.encrypt of the typed text;
                    // only a match goes on to the server status check.
                    if (MPassword.equals(StringUtils.encrypt(password))) {
                        checkSignStatus();
                    } else {
                        showPasswordErrorDialog();
                    }
                } else {
                    // An empty entry also leads to the error dialog rather than the status check.
                    showPasswordErrorDialog();
                }
                dialog.dismiss();
            }
        });

        dialog = builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the whole screen, since the signature is not shown without the
                // password.
                MySignActivity.this.finish();
                dialog.dismiss();
            }
        }).create();

        dialog.show();

    }

    private void showPasswordErrorDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
        builder.setMessage(getString(R.string.ngr_settings_me_password_error_hint));
        builder.setCancelable(false).setPositiveButton(R.string.ngr_settings_forget_pwd_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Request code 1 makes onActivityResult show the password prompt again when the
                // forgot-password screen returns, whatever its result.
                ARouter.getInstance()
                        .build("/main/forgetpwd")
                        .navigation(MySignActivity.this, 1);

                // The error dialog is dismissed once the forgot-password screen has been launched.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As with the password dialog, cancelling here closes the screen.
                MySignActivity.this.finish();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 显示签名状态
     *
     * @param hasSign
     */
    private void showSignState(boolean hasSign) {
        if (hasSign) {
            tipsText.setVisibility(View.VISIBLE);
            yourSignLayout.setVisibility(View.VISIBLE);
            signButton.setText("重写签名");
            signButton.setVisibility(View.VISIBLE);


            BitmapUtils bitmapUtils = new BitmapUtils(this);
            // The doctor's signImage value is appended to Config.apiUrl to form the address of the
            // image that is loaded into signView.
            int signImage = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getSignImage();
            bitmapUtils.display(signView, Config.apiUrl + signImage);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the signature area's space in the layout.
            yourSignLayout.setVisibility(View.INVISIBLE);
            signButton.setText(" + 添加个人签名");
            signButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_add_reset_sign) {
            // Request code 0 routes the drawing result to the first branch of onActivityResult.
            startActivityForResult(new Intent(this, MySignDrawActivity.class), 0);
            // From a consultation, this screen closes right after launching the drawing screen, so
            // the drawing result is not shown here.
            if (fromConsultation) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful draw result changes the view. It uses the isOk extra, false if absent,
        // as the new signature state, and leaves hasSign unchanged.
        if (resultCode == RESULT_OK && requestCode == 0) {
            boolean isOK = data.getBooleanExtra("isOk", false);
            showSignState(isOK);
        }
        // This is checked apart from resultCode, so the password prompt comes back even if the
        // forgot-password screen was cancelled.
        if(requestCode == 1){
            showPasswordDialog();
        }
    }

    private void checkSignStatus() {
        IsDoctorSignRequest isDoctorSignRequest = new IsDoctorSignRequest();
        isDoctorSignRequest.docId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        // Both callbacks dismiss the loading dialog, whether the request succeeds or fails.
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(isDoctorSignRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                LoadingDialog.dismiss();
                IsDoctorSignResponse response = (IsDoctorSignResponse) serializable;
                // The server's flag is stored before display, so it is what onSaveInstanceState
                // writes.
                hasSign = response.flag;
                showSignState(hasSign);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errCode, String errMsg) {
                LoadingDialog.dismiss();
                ToastHelper.show("获取签名失败", Toast.LENGTH_SHORT);
            }
        });


    }
}
