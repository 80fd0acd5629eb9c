/*
 * Sets a new password for the account whose username and SMS code arrive as intent extras; the
 * code is not checked here but is sent with the reset request for the server to check. An icon
 * toggles the password field between hidden and visible text. On a reply containing code 200 the
 * encoded password is saved through LoginManager, activities before ModifyMobileActivity are
 * finished and ModifyMobileVerityActivity is opened. A countdown handler and resetCodeButton drive
 * the label of getValidateCodeButton in the same way as the other screens.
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
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ChangePasswordRequest;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.http.ResponseInfo;

/*
* 通过手机号重设密码，验证码随重设请求由服务端校验
* */
public class ResetPassword4MobileActivity extends SysFragmentActivity {

    /**
     * The extra keys "username" and "verifycode" must match the ones read in resloveIntent.
     */
    public static void start(Context context, String username, String verifyCode) {
        Intent intent = new Intent(context, ResetPassword4MobileActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("verifycode", verifyCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_resetpwd4mobile);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));
        setClickableItems(new int[]{R.id.next_step});
        pwdVisibleIcon = (ImageView) findViewById(R.id.img_pwd_visible);
        pwdInput = (EditText) findViewById(R.id.pwd);
        pwdVisibleIcon.setImageResource(R.drawable.not_visible);
        pwdVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact input-type values are compared, so a field in any third type matches
                // neither branch and the icon stays as it is.
                if (pwdInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    pwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdVisibleIcon.setImageResource(R.drawable.visible);
                } else if (pwdInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdVisibleIcon.setImageResource(R.drawable.not_visible);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                pwdInput.setSelection(pwdInput.getText().toString().length());
            }
        });
    }

    @Override
    public void resloveIntent(Intent intent) {
        username = intent.getStringExtra("username");
        verifyCode = intent.getStringExtra("verifycode");
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.next_step) {
            // The format is checked before anything is sent, and a bad password shows a toast
            // only.
            if (!StringUtils.isValidPassword(pwdInput.getText().toString())) {
                com.android.sys.component.j.ToastHelper.showResourceInContext(this, R.string.pwd_format_error_size,
                        Config.shortTimeout);
                return;
            }
            // The username serves as the mobile, the password is encoded, the code goes as
            // received, and an empty string takes the place of the login id.
            ChangePasswordRequest req = new ChangePasswordRequest(this, username,
                    StringUtils.encode(pwdInput.getText().toString()),
                    verifyCode, "");
            req.setFailureListener(resetFailCallback);
            req.setSuccessListener(resetCallback);
            req.sendRequest();
        }
    }


    private EditText pwdInput;
    private ImageView pwdVisibleIcon;
    private String username;
    private String verifyCode;
    private Button getValidateCodeButton;


    private ResponseHandler.FailureListener resetFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
        }
    };
    private ResponseHandler.SuccessListener resetCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                // Success is detected by the exact text "code":200 in the raw response, without
                // parsing it.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Credentials are saved with the mobile held by LoginManager rather than the
                    // username extra, paired with the same encoded password that was sent.
                    LoginManager.getInstance().saveCredentials(LoginManager.getInstance().getMobile(), StringUtils.encode(pwdInput.getText().toString()));
                    ActivityStack.finishBefore(ModifyMobileActivity.class);
                    ModifyMobileVerityActivity.start(ResetPassword4MobileActivity.this);
                } else {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(ResetPassword4MobileActivity.this, R.string.pwd_reset_fail, Config.shortTimeout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int countdownSeconds = 60;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countdownSeconds != 0) {
                        // Labels read "(60s)" down to "(1s)"; the next tick finds 0 and resets the
                        // button.
                        getValidateCodeButton.setText("(" + countdownSeconds + "s)");
                        countdownSeconds--;
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        resetCodeButton();
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Restores the default label, re-enables the button and drops queued ticks; countdownSeconds
     * is not reset here.
     */
    private void resetCodeButton() {
        getValidateCodeButton.setText(R.string.get_validate_key);
        getValidateCodeButton.setEnabled(true);
        timerHandler.removeMessages(0);
    }
}
