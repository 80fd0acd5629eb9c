/*
 * Collects a phone number and an SMS validation code, then hands both to ResetPasswordActivity.
 * Tapping the code button checks the number format, sends a ValidateCodeRequest with role
 * "doctor", and starts a once-a-second countdown driven by what-0 messages on countdownHandler.
 * While the countdown runs, the button stays disabled and shows the seconds left. The failure
 * listener, the msg and fallback success branches, and the end of the countdown all call
 * resetValidateButton to unlock the button. The text watcher keeps the clear icon and button state
 * in step with the username field, but leaves the button locked while a tick is queued.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ValidateCodeRequest;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.http.response_legency.SmsValidateResponse;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

/**
 * ARouter registers this activity under /main/forgetpwd, so it can be opened by route as well as
 * through start.
 */
@Route(path = "/main/forgetpwd")
public class ForgetPwdActivity extends SysFragmentActivity implements TextWatcher{

    private ImageView clearUsernameIcon;
    private EditText usernameInput, validateCodeInput;
    private TextView validateCodeButton;

    /**
     * Seconds left in the resend countdown. A tick shows the value and then decrements it, so a
     * fresh countdown shows 60s down to 1s, and the next tick at 0 restores the label, about 61
     * seconds after the tap.
     */
    private int countdownSeconds = 60;

    /**
     * Receives an error code and message but shows neither; the user gets the generic failure
     * string and the countdown ends at once so the button can be tapped again.
     */
    private ResponseHandler.FailureListener sendFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int error, String msg) {
            ToastHelper.showResourceInContext(ForgetPwdActivity.this, R.string.validate_code_send_fail1, Config.shortTimeout);
            resetValidateButton();
        }
    };
    /**
     * Sorts the reply by searching the raw text for a key before parsing: a "body" key counts as
     * sent, a "msg" key carries a server message, and anything else counts as failure.
     */
    private ResponseHandler.SuccessListener sendSuccessCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> t) {
            ObjectMapper om = Config.jsonMapper;
            try {
                // When the code was sent, the countdown is left running, so the button stays
                // locked until it reaches zero. The success toast is shown before parsing.
                if(t.result.indexOf("\"body\":") != -1){
                    ToastHelper.showResourceInContext(ForgetPwdActivity.this, R.string.validate_code_send_success, Config.shortTimeout);
                    SmsValidateResponse obj = om.readValue(t.result, SmsValidateResponse.class);
                    int code = obj.getCode();
                }
                else if(t.result.indexOf("\"msg\":") != -1){
                    BaseResponseMsg obj = om.readValue(t.result, BaseResponseMsg.class);
                    int code = obj.getCode();
                    String msg = obj.getMsg();
                    ToastHelper.showInContext(ForgetPwdActivity.this, msg, Config.shortTimeout);
                    resetValidateButton();
                }
                else{
                    ToastHelper.showResourceInContext(ForgetPwdActivity.this, R.string.validate_code_send_fail1, Config.shortTimeout);
                    resetValidateButton();
                }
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
     * Uses the no-argument Handler constructor, so it binds to the thread that builds the activity
     * and updates the button there. Only messages with what 0 do anything.
     */
    private Handler countdownHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                // At zero no further tick is scheduled; resetValidateButton also sets the count
                // back to 60.
                if(countdownSeconds == 0){
                    //重置状态至初始状态
                    resetValidateButton();
                }
                else{
                    validateCodeButton.setText(countdownSeconds + "s");
                    countdownSeconds --;
                    // Each tick queues exactly one next what-0 message, and afterTextChanged
                    // checks for that message to tell whether a countdown is running.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }

    };

    /**
     * Starts this screen with no extras; resloveIntent reads nothing.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_forgetpwd);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));

        // These are the ids that onClick switches on.
        setClickableItems(new int[]{R.id.del_username, R.id.next_step, R.id.get_validate_code});
        clearUsernameIcon = (ImageView)findViewById(R.id.del_username);
        validateCodeButton = (TextView)findViewById(R.id.get_validate_code);
        usernameInput = (EditText)findViewById(R.id.username);
        usernameInput.addTextChangedListener(this);
        validateCodeInput = (EditText)findViewById(R.id.validate_code);

        // Applies the same rule as afterTextChanged to any text the field already holds: the
        // button is enabled in blue only when the field is not empty.
        if(!StringUtils.isEmpty(usernameInput.getText().toString())){
            clearUsernameIcon.setVisibility(View.VISIBLE);
            validateCodeButton.setEnabled(true);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
        }
        else{
            validateCodeButton.setEnabled(false);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void onClick(View v) {
        // Returns early on a null view, before its id is read.
        if (v == null) return;

        switch (v.getId()) {
            case R.id.del_username:
                usernameInput.setText("");
                break;
            case R.id.get_validate_code:
                // The format is checked before the countdown starts, so a rejected number leaves
                // the button usable.
                if(!StringUtils.isPhoneNumber(usernameInput.getText().toString())){
                    ToastHelper.showResourceInContext(this, R.string.phonenumber_format_error, Config.shortTimeout);
                    return;
                }
                // The first tick is queued before the request goes out, so the button is locked
                // while the request is in flight; the callbacks can cancel this through
                // resetValidateButton.
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
                countdownSeconds = 60;
                validateCodeButton.setEnabled(false);
                validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
                ValidateCodeRequest validateRequest = new ValidateCodeRequest(this, usernameInput.getText().toString(), "doctor");
                validateRequest.setFailureListener(sendFailCallback);
                validateRequest.setSuccessListener(sendSuccessCallback);
                validateRequest.sendRequest();
                break;
            case R.id.next_step:
                // Only the phone format and a non-empty code are checked here; the code itself is
                // passed on to ResetPasswordActivity with the number.
                if(!StringUtils.isPhoneNumber(usernameInput.getText().toString())){
                    ToastHelper.showResourceInContext(this, R.string.phonenumber_format_error, Config.shortTimeout);
                    return;
                }
                if(StringUtils.isEmpty(validateCodeInput.getText().toString())){
                    ToastHelper.showResourceInContext(this, R.string.validate_code_empty, Config.shortTimeout);
                    return;
                }
                ResetPasswordActivity.start(this, usernameInput.getText().toString(), validateCodeInput.getText().toString());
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
        // This watcher is registered only on usernameInput, so this runs after each edit of that
        // field.
        if (StringUtils.isEmpty(usernameInput.getText().toString())) {
            validateCodeButton.setEnabled(false);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.strokeColor));
            clearUsernameIcon.setVisibility(View.GONE);
        } else {
            // A queued what-0 message means a countdown is running, so typing must not re-enable
            // the button early; the clear icon still follows the text.
            if (!countdownHandler.hasMessages(0)) {
                validateCodeButton.setEnabled(true);
                validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
            }
            clearUsernameIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends any countdown: restores the count and label, re-enables the button only if the field
     * has text, and removes the queued tick. With an empty field the button stays disabled.
     */
    private void resetValidateButton(){
        countdownSeconds = 60;
        validateCodeButton.setText(R.string.get_validate_key);
        if(!StringUtils.isEmpty(usernameInput.getText().toString())){
            validateCodeButton.setEnabled(true);
            validateCodeButton.setTextColor(getColorBase(com.hyphenate.easeui.R.color.textColorBlue));
        }
        // Removing the tick makes hasMessages(0) false again, which lets afterTextChanged
        // re-enable the button.
        countdownHandler.removeMessages(0);
    }

    @Override
    protected void onDestroy() {
        // Drops every pending tick so the handler does not touch views of a destroyed activity.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
