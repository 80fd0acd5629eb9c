/*
 * Lets a user set a new password after their identity has been checked with a verification code,
 * then signs them in with it. start packs the user name and code into the launching intent, and
 * resloveIntent reads them back under the same keys. A next_step click validates the typed
 * password and sends a ChangePasswordRequest carrying the encrypted password. On a success reply
 * the encrypted password is saved through LoginManager and login runs with the plain text,
 * encrypting it itself. A successful login opens HomeActivity; a failed one finishes this screen
 * and opens UserLoginActivity with an error toast.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ChangePasswordRequest;
import com.syteza.ngaridoctor.home.HomeActivity;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends SysFragmentActivity {

    /**
     * The extra keys "username" and "verifycode" must stay identical to those read in
     * resloveIntent, or both fields end up null.
     */
    public static void start(Context context, String userName, String verifyCode) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        intent.putExtra("username", userName);
        intent.putExtra("verifycode", verifyCode);
        context.startActivity(intent);
    }

    private EditText pwdInput;
    private ImageView pwdVisibleToggle;

    private String userName;
    private String verifyCode;
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_resetpwd);

        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));
        setClickableItems(new int[]{R.id.next_step});

        pwdVisibleToggle = (ImageView) findViewById(R.id.img_pwd_visible);
        pwdInput = (EditText) findViewById(R.id.pwd);

        // The toggle starts on the not_visible icon, and the click handler below always changes
        // icon and input type together so they stay in step.
        pwdVisibleToggle.setImageResource(R.drawable.not_visible);
        pwdVisibleToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only two exact input types are recognised. TYPE_CLASS_TEXT plus
                // TYPE_TEXT_VARIATION_PASSWORD (1 + 128 = 129) switches to visible, and
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144) switches back; any other type leaves
                // both the field and the icon unchanged.
                if (pwdInput.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT) {
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleToggle.setImageResource(R.drawable.visible);
                } else if (pwdInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
                    pwdVisibleToggle.setImageResource(R.drawable.not_visible);
                }
                // Changing the input type can move the caret, so it is put back after the last
                // character of the current text.
                pwdInput.setSelection(pwdInput.getText().toString().length());

            }
        });
    }

    /**
     * Reads back the two extras written by start; a missing extra leaves its field null, and that
     * null is passed on to ChangePasswordRequest.
     */
    @Override
    public void resloveIntent(Intent intent) {
        userName = intent.getStringExtra("username");
        verifyCode = intent.getStringExtra("verifycode");
    }

    @Override
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.next_step) {
            // The password is checked in plain text before encryption; if the check fails, no
            // request is sent and only the size-format toast is shown.
            if (StringUtils.isValidPassword(pwdInput.getText().toString())) {
                // The request carries only the output of StringUtils.encryptPassword, together
                // with the verification code taken from the intent.
                ChangePasswordRequest request = new ChangePasswordRequest(this, userName, StringUtils.encryptPassword(pwdInput.getText().toString()), verifyCode, "");
                request.setFailureListener(failCallback);
                request.setSuccessListener(successCallback);
                request.sendRequest();
            } else {
                ToastHelper.showResourceInContext(this, R.string.pwd_format_error_size, Config.TOAST_STYLE_ERROR);
            }
        }
    }

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String message) {

        }
    };

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                // Success is decided by searching the raw reply for the exact substring
                // "code":200. For example, {"code":200,...} matches, while a reply without that
                // exact character sequence shows pwd_reset_fail. Exceptions thrown here, such as
                // one from a null result, are caught and only printed.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Credentials are stored under userName, the account that was reset.
                    LoginManager.getInstance().saveCredentials(userName, StringUtils.encryptPassword(pwdInput.getText().toString()));
                    // login takes the plain text and encrypts it itself, so passing the already
                    // encrypted value here would encrypt it twice.
                    login(userName, pwdInput.getText().toString());
                } else {
                    ToastHelper.showResourceInContext(ResetPasswordActivity.this, R.string.pwd_reset_fail, Config.TOAST_STYLE_ERROR);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Signs in with the new password. pwd must be plain text, because it is encrypted here before
     * LoginManager.login is called.
     */
    public void login(String name, String pwd) {
        loginName = name;
        LoginManager.getInstance().login(name, StringUtils.encryptPassword(pwd), new LoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                HomeActivity.start(ResetPasswordActivity.this);
                // Finishing removes the reset screen, so pressing back after home opens does not
                // return to it.
                ResetPasswordActivity.this.finish();
            }

            @Override
            public void onError(int code, String msg) {
                // On any login failure the reset screen is closed and the regular login screen is
                // opened with no preset name and no auto-login, then a toast is picked by code.
                // Codes outside -1 to -5 show no toast.
                finish();
                UserLoginActivity.start(ResetPasswordActivity.this, null, false);
                switch (code) {
                    case -1:
                        // 手机号不存在
                        ToastHelper.showResource(R.string.phonenumber_not_exist, Config.TOAST_STYLE_ERROR);
                        break;
                    case -2:
                        // 密码格式错误
                        ToastHelper.showResource(R.string.pwd_format_error, Config.TOAST_STYLE_ERROR);
                        pwdInput.setText("");
                        pwdInput.requestFocus();
                        break;
                    case -3:
                        // 手机号被注销
                        ToastHelper.showResource(R.string.log_off, Config.TOAST_STYLE_WARNING);
                        break;
                    case -4:
                        // 网络错误
                        ToastHelper.show("网络异常，请查看网络设置", Config.TOAST_STYLE_ERROR);
                        pwdInput.requestFocus();
                        break;
                    case -5:
                        // 普通错误
                        ToastHelper.show(getString(R.string.general_error), Config.TOAST_STYLE_ERROR);
                        break;
                }
            }
        });
    }

    private int countdown = 60;
    private Button getCodeButton;
    /**
     * Each message with what == 0 shows the remaining seconds, decrements countdown and reposts
     * itself after 1000 ms. Starting from 60, the label therefore reads (60s) down to (1s), and
     * resetGetCodeButton restores the button once countdown reaches 0.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countdown != 0) {
                    getCodeButton.setText("(" + countdown + "s)");
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    resetGetCodeButton();
                }
            }
        }
    };

    private void resetGetCodeButton() {
        getCodeButton.setText(R.string.get_validate_key);
        getCodeButton.setEnabled(true);
        // Drops any tick still queued, so a reset in the middle of a countdown stops further label
        // updates.
        countdownHandler.removeMessages(0);
    }
}
