/*
 * First step of registration: the user enters a phone number, requests an SMS code through
 * SendVCodeTask, and the code returned in the response body is stored in validateCode. Next step
 * compares the typed code with that stored value locally and, on a match, opens
 * AppendRegisterInfoActivity with the phone number. The activity is its own TextWatcher for the
 * phone field, enabling the get-code view and the clear icon only while the field has text and no
 * countdown is running. A countdown on timerHandler message 0 keeps the get-code view disabled
 * after a successful send, and the canResendCode flag must be cleared by a send request before
 * next step is accepted.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SendVCodeTask;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorAndOrganNameByMobileResponse;
import com.syteza.ngaridoctor.http.response_legency.SmsValidateResponse;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

/**
 * 注册第一步,验证手机+验证码
 */
public class RegisterActivity extends SysFragmentActivity implements TextWatcher {

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_register);
        mHintView.getActionBar().setTitle(getStringBase(com.hyphenate.easeui.R.string.register));
        // The clickable ids are routed to onClick below; the agreement hint is wired through
        // mNoDoubleClickListener instead.
        setClickableItems(new int[]{R.id.del_username, R.id.next_step, R.id.get_validate_code});
        clearPhoneIcon = (ImageView) findViewById(R.id.del_username);
        getValidateCodeView = (TextView) findViewById(R.id.get_validate_code);
        phoneInput = (EditText) findViewById(R.id.username);
        phoneInput.addTextChangedListener(this);
        validateCodeInput = (EditText) findViewById(R.id.validate_code);
        TextView hint1 = (TextView) findViewById(R.id.hint1);
        hint1.setOnClickListener(mNoDoubleClickListener);
        String hintstr1 = getText(R.string.register_hint1).toString();
        String hintstr2 = getText(R.string.register_hint2).toString();
        // The two hint strings are joined and then coloured by offset: for parts of lengths 10 and
        // 6, grey covers 0 to 10 and blue covers 10 to 16.
        hint1.setText(hintstr1 + hintstr2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(hint1.getText());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(0xff969696), 0, hintstr1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getColorBase(com.hyphenate.easeui.R.color.textColorBlue)), hintstr1.length(), hintstr1.length() + hintstr2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        hint1.setText(spannableStringBuilder);
        // Sets the initial state the same way afterTextChanged would, so the view is right before
        // the first edit.
        if (!StringUtils.isEmpty(phoneInput.getText().toString())) {
            clearPhoneIcon.setVisibility(View.VISIBLE);
            getValidateCodeView.setEnabled(true);
            getValidateCodeView.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
        } else {
            getValidateCodeView.setEnabled(false);
            getValidateCodeView.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        switch (view.getId()) {
            case R.id.del_username:
                phoneInput.setText("");
                break;
            case R.id.get_validate_code:
                //check phone

                if (!StringUtils.isValidPhone(phoneInput.getText().toString())) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.phonenumber_format_error, Config.shortTimeout);
                    return;
                }
                SendVCodeTask task = new SendVCodeTask(this, phoneInput.getText().toString());
                task.setFailureListener(sendCodeFailCallback);
                task.setSuccessListener(sendCodeCallback);
                task.execute();
                // Cleared as soon as the request starts, before any response, so next step is no
                // longer blocked by the flag.
                canResendCode = false;
                break;
            case R.id.next_step:
                // Checks run in a fixed order: empty phone, phone format, empty code, code
                // mismatch, then the resend flag; the first one that fails shows its toast and
                // stops.
                if (StringUtils.isEmpty(phoneInput.getText().toString())) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.need_register_phone, Config.shortTimeout);
                    return;
                }
                if (!StringUtils.isValidPhone(phoneInput.getText().toString())) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.phonenumber_format_error, Config.shortTimeout);
                    return;
                }

                if (StringUtils.isEmpty(validateCodeInput.getText().toString())) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.validate_code_empty, Config.shortTimeout);
                    return;
                }
                // The comparison is local against the code from the last successful send;
                // validateCode is still null if no send has succeeded yet.
                if (validateCode == null || !validateCode.equals(validateCodeInput.getText().toString())) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.validate_code_error, Config.shortTimeout);
                    return;
                }
                // True before any code request and again after advancing, so next step needs a
                // fresh code request each time.
                if (canResendCode) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.validate_code_retry, Config.shortTimeout);
                    return;
                }

                // After opening the next step the code field is cleared and the flag set;
                // validateCode keeps its old value, so the flag is what forces a new request when
                // the user comes back.
                AppendRegisterInfoActivity.start(this, phoneInput.getText().toString());
                validateCodeInput.setText("");
                canResendCode = true;
                resetCodeButton();
                break;
            case R.id.hint1:
                WebViewActivity.start(this, "http://agreement.example/service-agreement-doctor.html", getString(R.string.xieyititle));
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            getValidateCodeView.setEnabled(false);
            getValidateCodeView.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
            clearPhoneIcon.setVisibility(View.GONE);
        } else {
            // The view is re-enabled only when the countdown is idle, meaning the count is 60 and
            // no tick is queued; mid-countdown at 42, editing the phone leaves it disabled.
            if (countdownSeconds == 60 && !timerHandler.hasMessages(0)) {
                getValidateCodeView.setEnabled(true);
                getValidateCodeView.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
            }
            clearPhoneIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remaining ticks; the value 60 doubles as the idle marker checked by afterTextChanged and set
     * by resetCodeButton.
     */
    private int countdownSeconds = 60;
    private EditText phoneInput;
    private EditText validateCodeInput;
    private TextView getValidateCodeView;
    private ImageView clearPhoneIcon;
    /**
     * Code taken from the server response body and used by next step to check the user's input.
     */
    private String validateCode;
    /**
     * While true, next step is refused with a retry toast; onClick clears it when a code is
     * requested.
     */
    private boolean canResendCode = true;

    private ResponseHandler.FailureListener sendCodeFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.send_fail, Config.shortTimeout);
            resetCodeButton();
        }
    };
    private ResponseHandler.SuccessListener sendCodeCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // A "body" response is a sent code: a non-empty body starts the countdown and is
                // stored, and an empty body returns with nothing changed.
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    GetDoctorAndOrganNameByMobileResponse res = mapper.readValue(responseInfo.result, GetDoctorAndOrganNameByMobileResponse.class);
                    String body = res.getBody();
                    if (!StringUtils.isEmpty(body)) {
                        // Unlike the code button's tap, the countdown here starts only once the
                        // server has returned a code.
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                        countdownSeconds = 60;
                        getValidateCodeView.setEnabled(false);
                        getValidateCodeView.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                        validateCode = body;
                        com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.send_success, Config.shortTimeout);
                    }
                    return;
                } else if (responseInfo.result.indexOf("\"msg\":") != -1) {
                    BaseResponseMsg res = mapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    res.getCode();
                    String msg = res.getMsg();
                    com.android.sys.component.j.ToastHelper.showInContext(RegisterActivity.this, msg, Config.shortTimeout);
                    // The server text is compared with the localized resource string, so it must
                    // match that exact wording.
                    if (msg.equals(getString(R.string.already_registered))) {
                        UserLoginActivity.start(RegisterActivity.this, phoneInput.getText().toString(), false);
                        return;
                    }
                }
                com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.send_fail, Config.shortTimeout);
                resetCodeButton();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    private ResponseHandler.FailureListener verifyFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
        }
    };
    /**
     * On a "body" response stores the body as validateCode without starting the countdown; other
     * responses get the send-fail toast and a button reset.
     */
    private ResponseHandler.SuccessListener verifyCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.send_success, Config.shortTimeout);
                    SmsValidateResponse res = mapper.readValue(responseInfo.result, SmsValidateResponse.class);
                    res.getCode();
                    validateCode = res.getBody();
                    return;
                } else if (responseInfo.result.indexOf("\"msg\":") != -1) {
                    BaseResponseMsg res = mapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    res.getCode();
                    res.getMsg();
                }
                com.android.sys.component.j.ToastHelper.showResourceInContext(RegisterActivity.this, R.string.send_fail, Config.shortTimeout);
                resetCodeButton();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Resets the count to 60 and drops queued ticks so afterTextChanged sees the countdown as
     * idle; the view is re-enabled only if a phone number is present.
     */
    private void resetCodeButton() {
        countdownSeconds = 60;
        getValidateCodeView.setText(R.string.get_validate_key);
        if (!StringUtils.isEmpty(phoneInput.getText().toString())) {
            getValidateCodeView.setEnabled(true);
            getValidateCodeView.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
        }
        timerHandler.removeMessages(0);
    }

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (countdownSeconds != 0) {
                        // Labels run from "60s" down to "1s"; the tick after "1s" finds 0 and
                        // calls resetCodeButton.
                        getValidateCodeView.setText(countdownSeconds + "s");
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

    @Override
    protected void onDestroy() {
        // Clears every queued message on this handler, so no tick touches the views after
        // destruction.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
