/*
 * Lets a user enter a phone number, request an SMS validation code, and then go on to
 * ResetPassword4MobileActivity with the number and the typed code. Requesting a code starts a
 * countdown run by countdownHandler. The handler posts message 0 once a second, shows the
 * remaining seconds on the code button and keeps the button disabled. resetCountdown ends the
 * countdown early when the request fails or the server returns a message. afterTextChanged keeps
 * the clear icon and the code button in step with whether the phone field is empty, but does not
 * re-enable the button while a countdown tick is pending. A dialog offers to dial
 * Config.servicePhone.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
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
 * Path under which ARouter can open this screen.
 */
@Route(path = "/main/forgetpwd4mobile")
public class ForgetPwd4MobileActivity extends SysFragmentActivity implements
        TextWatcher {
    /**
     * Starts the screen with no extras, which matches resloveIntent reading nothing.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgetPwd4MobileActivity.class));
    }

    private EditText phoneInput;
    private EditText validateCodeInput;
    private ImageView clearButton;
    private TextView getCodeButton;
    private TextView callText;

    /**
     * Seconds still to show on the code button. It is set to 60 before each countdown and again by
     * resetCountdown.
     */
    private int countdown = 60;
    /**
     * Any failed request shows the send-failure toast and gives the code button back through
     * resetCountdown.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(final int errorNo, final String msg) {
            ToastHelper.showResourceInContext(ForgetPwd4MobileActivity.this, R.string.validate_code_send_fail1, Config.shortTimeout);
            resetCountdown();
        }

    };
    /**
     * A reply with a "body": key counts as sent. A reply with a "msg": key shows the server's
     * message and stops the countdown. Any other reply shows the generic failure and stops the
     * countdown.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"body\":") != -1) {

                    // The success toast is shown before parsing, so it still appears if the parse
                    // below throws.
                    ToastHelper.showResourceInContext(ForgetPwd4MobileActivity.this, R.string.validate_code_send_success, Config.shortTimeout);
                    SmsValidateResponse res = objectMapper.readValue(responseInfo.result, SmsValidateResponse.class);
                    res.getCode();
                } else if (responseInfo.result.indexOf("\"msg\":") != -1) {
                    // If this parse throws, the catch below only prints the trace, resetCountdown
                    // is not reached, and the countdown keeps running.
                    BaseResponseMsg baseResponseMsg = objectMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                    baseResponseMsg.getCode();
                    String msg = baseResponseMsg.getMsg();
                    ToastHelper.showInContext(ForgetPwd4MobileActivity.this, msg, Config.shortTimeout);
                    resetCountdown();
                } else {
                    ToastHelper.showResourceInContext(ForgetPwd4MobileActivity.this, R.string.validate_code_send_fail1, Config.shortTimeout);
                    resetCountdown();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_forgetpwd4mobile);
        mHintView.getActionBar().setTitle(getResources().getString(R.string.forget_pwd_title));
        setClickableItems(new int[]{R.id.del_username, R.id.next_step, R.id.get_validate_code, R.id.tv_call});
        clearButton = (ImageView) findViewById(R.id.del_username);
        getCodeButton = (TextView) findViewById(R.id.get_validate_code);
        phoneInput = (EditText) findViewById(R.id.username);
        phoneInput.addTextChangedListener(this);
        validateCodeInput = (EditText) findViewById(R.id.validate_code);
        callText = (TextView) findViewById(R.id.tv_call);
        // Builds the label from the call text followed by the service number in blue, using an
        // HTML font tag.
        callText.setText(Html.fromHtml(getString(R.string.call_woker) + "<font color='#476df7'>" + "  400-555-0100" + "</font>"));
        // Sets the starting button state in the same way as afterTextChanged, because the watcher
        // only runs on later edits.
        if (!StringUtils.isEmpty(phoneInput.getText().toString())) {
            clearButton.setVisibility(View.VISIBLE);
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
        } else {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getColorBase(R.color.strokeColor));
        }


    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so handleMessage does not change views after the screen is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isEmpty(phoneInput.getText().toString())) {
            getCodeButton.setEnabled(false);
            getCodeButton.setTextColor(getColorBase(R.color.strokeColor));
            clearButton.setVisibility(View.GONE);
        } else {
            // A pending message 0 means a countdown is running, so the button stays disabled until
            // resetCountdown.
            if (!countdownHandler.hasMessages(0)) {
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
            }
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            switch (v.getId()) {
                case R.id.next_step:
                    // Only the number's format and a non-empty code are checked here. Both values
                    // are then handed to the next screen.
                    if (!StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
                        ToastHelper.showResourceInContext(ForgetPwd4MobileActivity.this, R.string.phonenumber_format_error, Config.shortTimeout);
                        return;
                    }
                    if (StringUtils.isEmpty(validateCodeInput.getText().toString())) {
                        ToastHelper.showResourceInContext(ForgetPwd4MobileActivity.this, R.string.validate_code_empty, Config.shortTimeout);
                        return;
                    }
                    ResetPassword4MobileActivity.start(ForgetPwd4MobileActivity.this, phoneInput.getText().toString(), validateCodeInput.getText().toString());
                    break;
                case R.id.tv_call:
                    showCallDialog();
                    break;
                case R.id.get_validate_code:
                    if (!StringUtils.isPhoneNumber(phoneInput.getText().toString())) {
                        ToastHelper.showResourceInContext(ForgetPwd4MobileActivity.this, R.string.phonenumber_format_error, Config.shortTimeout);
                        return;
                    }
                    // The first tick runs one second later. countdown is set to 60 before it runs
                    // because both happen on this thread.
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                    countdown = 60;
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(getColorBase(R.color.strokeColor));
                    // Requests a code for the typed number with "doctor" as the third argument.
                    // The reply goes to successCallback or failCallback.
                    ValidateCodeRequest request = new ValidateCodeRequest(this, phoneInput.getText().toString(), "doctor");
                    request.setFailureListener(failCallback);
                    request.setSuccessListener(successCallback);
                    request.sendRequest();
                    break;
                case R.id.del_username:
                    phoneInput.setText("");
                    break;
            }
        }
    }

    /**
     * Stops the countdown and restores the button text. It re-enables the button only if the phone
     * field is not empty, and removeMessages(0) cancels the next tick.
     */
    private void resetCountdown() {
        countdown = 60;
        getCodeButton.setText(R.string.get_validate_key);
        if (!StringUtils.isEmpty(phoneInput.getText().toString())) {
            getCodeButton.setEnabled(true);
            getCodeButton.setTextColor(getColorBase(R.color.textColorBlue));
        }

        countdownHandler.removeMessages(0);
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates it, here the
     * activity's main thread, so handleMessage can update views.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Starting from 60, the ticks show "60s" down to "1s" over about 60 seconds. The
                // next tick finds 0 and calls resetCountdown.
                if (countdown != 0) {
                    getCodeButton.setText(countdown + "s");
                    countdown--;
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    resetCountdown();
                }

            }
        }
    };

    /**
     * The positive button carries the cancel text and the negative button carries the call text.
     * The call button dials Config.servicePhone.
     */
    private void showCallDialog() {
        String cancel = getString(R.string.cancel);
        String call = getString(R.string.call);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);

        builder.setMessage("400 555 0100");
        builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(call, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SystemUtils.callPhone(ForgetPwd4MobileActivity.this, Config.servicePhone);
                dialog.dismiss();
            }
        });
        final ConfirmDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface d) {

                // The button colours are set in the show listener rather than before show():
                // cancel gets the primary text colour and call gets blue.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(ForgetPwd4MobileActivity.this, R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(ForgetPwd4MobileActivity.this, R.color.textColorBlue));
            }
        });
        dialog.show();
    }


}
