/*
 * Lets the signed-in doctor set a new password by requesting an SMS code for the mobile number
 * held in the session and then submitting the new password together with that code. The topbar's
 * right-hand confirm text starts disabled and is re-enabled by two text watchers only while both
 * the password and the code fields hold text, and its clicks arrive in handle(). Tapping the code
 * button disables it and starts a 60-tick countdown on timerHandler, which restores the button
 * when the count reaches zero or when sending fails. After a successful change the fields are
 * cleared and, two seconds later, TIMEOUT_MSG opens the login screen and finishes every activity
 * on the stack.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ChangePasswordRequest;
import com.syteza.ngaridoctor.action.ValidateCodeRequest;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.SmsValidateResponse;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

/*
*修改密码
*
* */
public class ModifyPwdActivity extends SysFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ModifyPwdActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_modifypwd, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        // Only the code button is registered here; the topbar's back and confirm views are
        // dispatched by id in handle() instead.
        setClickableItems(new int[]{R.id.get_validate_code});
        validateCodeButton = (Button) findViewById(R.id.get_validate_code);

        newPwdInput = (SysEditText) findViewById(R.id.newpwd);
        validateCodeInput = (SysEditText) findViewById(R.id.validate_code);
        pwdVisibleToggle = (ToggleButton) findViewById(R.id.pwd_visible);

        // Starts in the hidden state, which matches the password input type that the listener's
        // unchecked branch applies.
        pwdVisibleToggle.setBackgroundResource(R.drawable.not_visible);
        pwdVisibleToggle.setChecked(false);
        pwdVisibleToggle.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示为普通文本密码
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    // 显示为隐藏文本密码
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                pwdVisibleToggle.setChecked(isChecked);
                pwdVisibleToggle.setBackgroundResource(isChecked ? R.drawable.visible : R.drawable.not_visible);
            }
        });
        newPwdInput.setDelIconShow(true);
        newPwdInput.setMaxLengthShow(false);
        // The mobile number is read once from the logged-in user's session and reused by both the
        // code request and the password change request.
        mobile = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile();

        // This is the confirm text that getInstanceParam created disabled; both watchers below
        // toggle it.
        View textView=((TopbarFragment) mFragmentTopBar).getRightTextView();
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers run the same two-field check, so an edit in either field updates
                // the button; for example a password of "abc" with an empty code leaves it
                // disabled.
                if (StringUtils.isEmpty(newPwdInput.getText().toString()) || StringUtils.isEmpty(validateCodeInput.getText().toString()))
                    textView.setEnabled(false);
                else
                    textView.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        validateCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtils.isEmpty(newPwdInput.getText().toString()) || StringUtils.isEmpty(validateCodeInput.getText().toString()))
                    textView.setEnabled(false);
                else
                    textView.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public Object getInstanceParam(Object fragment) {
        // Fragments other than the topbar get null, and the class is compared exactly, so a
        // subclass of TopbarFragment also gets null.
        TopbarFragment.TopbarParam param = null;
        if (fragment.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            param.setText(getText(R.string.modify_pwd).toString());
            param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            param.setRightText(getText(com.hyphenate.easeui.R.string.ok).toString());
            // Disabled at creation so the confirm text can't be tapped until the watchers see both
            // fields filled.
            param.setRightTextEnabled(false);
        }
        return param;
    }

    @Override
    public void handle(View view, Object object) {
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case com.hyphenate.easeui.R.id.left:
                super.finish();
                break;
            case com.hyphenate.easeui.R.id.righttext:
                // The code is checked for emptiness first and the password format second, each
                // with its own dialog, and a request is sent only when both pass.
                if (!StringUtils.isEmpty(validateCodeInput.getText().toString())) {
                    if (!StringUtils.isValidPassword(newPwdInput.getText().toString())) {
                        ConfirmDialog.showMessage(this, getString(R.string.pwd_format_error_size2), null);
                        return;
                    }

                    // The password is passed through StringUtils.encode before sending, while the
                    // code goes as typed and the login id comes from the static session doctor.
                    ChangePasswordRequest req = new ChangePasswordRequest(this, mobile,
                            StringUtils.encode(newPwdInput.getText().toString()),
                            validateCodeInput.getText().toString(),
                            AppSession.doctor.loginId);
                    req.setFailureListener(resetFailCallback);
                    req.setSuccessListener(resetCallback);
                    req.sendRequest();
                } else
                    ConfirmDialog.showMessage(this, getString(R.string.validate_code_error1), null);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (view.getId() == R.id.get_validate_code) {
            // The first tick is queued one second out; resetting the count after queuing still
            // works because the tick is handled later on the same thread.
            timerHandler.sendEmptyMessageDelayed(0, 1000);
            countdownSeconds = 60;
            validateCodeButton.setEnabled(false);
            ValidateCodeRequest req = new ValidateCodeRequest(this, mobile, "doctor");
            req.setFailureListener(sendCodeFailCallback);
            req.setSuccessListener(sendCodeCallback);
            req.sendRequest();
        }
    }

    private String mobile;
    private SysEditText newPwdInput;
    private SysEditText validateCodeInput;
    private Button validateCodeButton;
    private ToggleButton pwdVisibleToggle;
    /**
     * Remaining ticks of the resend countdown; each tick decrements it, and onClick sets it back
     * to 60 before a new countdown.
     */
    private int countdownSeconds = 60;
    /**
     * A transport failure shows a toast and restores the code button at once so the user can ask
     * again.
     */
    private ResponseHandler.FailureListener sendCodeFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            com.android.sys.component.j.ToastHelper.showResourceInContext(ModifyPwdActivity.this, R.string.validate_code_send_fail, Config.shortTimeout);
            resetValidateButton();
        }
    };
    private ResponseHandler.SuccessListener sendCodeCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // The raw response text is searched for a "body" key before parsing; only that
                // case counts as sent and leaves the countdown running, while a "msg" response or
                // any other shape falls through to the failure toast and button reset.
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(ModifyPwdActivity.this, R.string.validate_code_send_success, Config.shortTimeout);
                    SmsValidateResponse res = mapper.readValue(responseInfo.result, SmsValidateResponse.class);
                    res.getCode();
                    return;
                } else if (responseInfo.result.indexOf("\"msg\":") != -1) {
                    BaseResponseMsg res = mapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    res.getCode();
                    res.getMsg();
                }
                com.android.sys.component.j.ToastHelper.showResourceInContext(ModifyPwdActivity.this, R.string.validate_code_send_fail, Config.shortTimeout);
                resetValidateButton();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private ResponseHandler.FailureListener resetFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // A failed change shows a toast only; the fields and the code button are left as they
            // are.
            com.android.sys.component.j.ToastHelper.showResourceInContext(ModifyPwdActivity.this, R.string.pwd_reset_fail, Config.shortTimeout);
        }
    };
    private ResponseHandler.SuccessListener resetCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                // Success is decided by finding the exact text "code":200 in the raw response,
                // without parsing it.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    newPwdInput.setText("");
                    validateCodeInput.setText("");
                    com.android.sys.component.j.ToastHelper.showResourceInContext(ModifyPwdActivity.this, R.string.reset_pwd_success, Config.shortTimeout);
                    // The two-second delay lets the success toast show before TIMEOUT_MSG sends
                    // the user to sign in again.
                    timerHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, 2000);
                } else {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(ModifyPwdActivity.this, R.string.pwd_reset_fail, Config.shortTimeout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Restores the button and drops any queued tick but leaves countdownSeconds as it is; onClick
     * sets it back to 60 on the next request.
     */
    private void resetValidateButton() {
        validateCodeButton.setText(R.string.get_validate_key_again);
        validateCodeButton.setEnabled(true);
        timerHandler.removeMessages(COUNTDOWN_MSG);
    }

    @Override
    protected void onDestroy() {
        // Queued countdown ticks are removed so none run after the activity is gone.
        timerHandler.removeMessages(COUNTDOWN_MSG);
        super.onDestroy();
    }

    /**
     * onClick and the tick handler post the literal 0, which equals this constant.
     */
    private static final int COUNTDOWN_MSG = 0;
    private static final int TIMEOUT_MSG = 1;
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_MSG:
                    // Trace: the count starts at 60, so ticks show 60 down to 1 with the hint
                    // text, and the 61st tick, about 61 seconds after the tap, finds 0 and
                    // restores the button.
                    if (countdownSeconds != 0) {
                        validateCodeButton.setText(countdownSeconds + getText(R.string.resendhint).toString());
                        countdownSeconds--;
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    } else
                        resetValidateButton();
                    break;
                case TIMEOUT_MSG:
                    // Opens the login screen with no preset user and then finishes every activity
                    // on the stack, so the user must sign in with the new password.
                    UserLoginActivity.start(ModifyPwdActivity.this, null, false);
                    ActivityStack.finishAll();
                    break;
                default:
                    break;

            }
        }
    };
}
