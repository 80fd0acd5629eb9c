/*
 * Collects a doctor's real name, ID card number, hospital, department, a value picked on
 * EditProtitleActivity and an optional invite code, then sends them with RegisterDoctorAccountTask
 * to finish registering an account. The hospital, department and picked value are chosen on other
 * screens, and each comes back as an EventBus event. The onEventMainThread handlers store these in
 * the shared fields organ, organId, professionId and extraInfo, which the register click then
 * checks and sends. Choosing a hospital clears the department, so the department has to be picked
 * after the hospital. The reply is sorted by searching the raw JSON text for code 200, 609 or 600.
 * These lead to a success dialog, an already-registered dialog or a failure toast.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RegisterDoctorAccountTask;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseMsg;
import com.syteza.ngaridoctor.loginsdk.LoginService;
import com.syteza.ngaridoctor.me.EditProtitleActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.IdCardFormatter;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Organ;
import eh.entity.base.Profession;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充注册信息页面
 */
public class AppendRegisterInfoActivity extends SysFragmentActivity {

    /**
     * Passed in by start() under the "loginName" extra. It is sent with the registration and
     * prefills the login screen after success.
     */
    private String loginName;
    private TextView hospitalView;
    private TextView titleView;
    private TextView professionView;
    private EditText nameInput;
    private EditText idcardNoInput;
    private EditText inviteCodeInput;
    /**
     * Copied from the latest Organ event and sent to the task. 0 is shown with a fixed label in
     * hospitalView.
     */
    private int organId;
    /**
     * 0 means no department is chosen. That blocks registration, and each new Organ event sets it
     * back to 0.
     */
    private int professionId;
    /**
     * Set from a matching InfoTextEvent and sent as-is with the registration. It stays empty if no
     * such event arrives.
     */
    private String extraInfo = "";
    /**
     * Null until the first Organ event. The department picker and the register check both refuse
     * to go on without it.
     */
    Organ organ;
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(final int errorNo, final String msg) {

        }

    };
    /**
     * Tests the raw reply for "code":200, then "code":609, then "code":600, in that order. A reply
     * that matches none of them gets the generic failure toast.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            // This is a plain substring match, so the code only counts when written exactly as
            // "code":200, with no space after the colon.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {

                EventStatistics.onEvent(AppendRegisterInfoActivity.this, "NRD_Regist_success");
                // If the reply is not valid JSON, jsonObject stays null and the agreement update
                // is skipped. The success dialog below is still shown.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonObject != null) {
                    // Sends loginId and urt from the reply's body object together with this
                    // device's id. If either key is missing, getJSONObject or getString throws
                    // JSONException, which is caught below.
                    ApiClient.getInstance().create(LoginService.class).updateAgreeStatus(jsonObject.getJSONObject("body").getString("loginId"), jsonObject.getJSONObject("body").getString("urt"), SystemUtils.getDeviceId(AppendRegisterInfoActivity.this))
                            .compose(RxSchedulers.mainThread())
                            .subscribe(new RxObserver() {
                                @Override
                                public void onNext(Object o) {
                                    handleLogin((String) o);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // This only shows a toast. The success dialog does not depend
                                    // on the outcome of this call.
                                    Toast.makeText(getApplicationContext(), "同意协议提交失败，请稍后重试", Toast.LENGTH_LONG).show();
                                }

                                public void handleLogin(String msg) {


                                }
                            });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shown as soon as the agreement update has been started, without waiting for its
                // result.
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(AppendRegisterInfoActivity.this);
                builder.setMessage(getString(R.string.register_success));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the login screen with the registered loginName, then closes this
                        // screen.
                        UserLoginActivity.start(AppendRegisterInfoActivity.this, loginName, false);
                        finish();
                    }
                }).create().show();


            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                // Stays null if Jackson cannot parse the reply, and the last else branch then
                // shows the generic failure.
                BaseResponseMsg baseResponseMsg = null;
                try {
                    baseResponseMsg = objectMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A message starting with "1" is treated as an existing account's login name: it
                // is put into the dialog text and handed to the login screen. Any other parsed
                // message is shown as a toast.
                if (baseResponseMsg != null && baseResponseMsg.getMsg().startsWith("1")) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(AppendRegisterInfoActivity.this);
                    builder.setMessage(getString(R.string.idNo_already_register, baseResponseMsg.getMsg()));
                    final BaseResponseMsg baseResponseMsg2 = baseResponseMsg;
                    builder.setNegativeButton(R.string.goto_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the server's message as the login name, not loginName.
                            UserLoginActivity.start(AppendRegisterInfoActivity.this, baseResponseMsg2.getMsg(), false);
                            AppendRegisterInfoActivity.this.finish();
                        }
                    });
                    builder.setPositiveButton(R.string.callto, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dials Config.servicePhone and then closes this screen.
                            SystemUtils.callPhone(AppendRegisterInfoActivity.this, Config.servicePhone);
                            AppendRegisterInfoActivity.this.finish();
                        }
                    }).create().show();
                } else if (baseResponseMsg != null) {
                    ToastHelper.show(baseResponseMsg.getMsg(), Config.shortTimeout);
                } else {
                    ToastHelper.showResource(R.string.register_failed, Config.shortTimeout);
                }
            } else if (responseInfo.result.indexOf("\"code\":600") != -1) {
                // Handled like code 609, except that a message not starting with "1" only gets the
                // generic failure toast.
                BaseResponseMsg baseResponseMsg = null;
                try {
                    baseResponseMsg = objectMapper.readValue(responseInfo.result, BaseResponseMsg.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (baseResponseMsg != null && baseResponseMsg.getMsg().startsWith("1")) {
                    ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(AppendRegisterInfoActivity.this);
                    builder.setMessage(getString(R.string.idNo_already_register, baseResponseMsg.getMsg()));
                    final BaseResponseMsg baseResponseMsg2 = baseResponseMsg;
                    builder.setNegativeButton(R.string.goto_login, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserLoginActivity.start(AppendRegisterInfoActivity.this, baseResponseMsg2.getMsg(), false);
                            AppendRegisterInfoActivity.this.finish();
                        }
                    });
                    builder.setPositiveButton(R.string.callto, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SystemUtils.callPhone(AppendRegisterInfoActivity.this, Config.servicePhone);
                            AppendRegisterInfoActivity.this.finish();
                        }
                    }).create().show();
                } else {
                    ToastHelper.showResource(R.string.register_failed, Config.shortTimeout);
                }
            } else {
                ToastHelper.showResource(R.string.register_failed, Config.shortTimeout);
            }
        }

    };

    /**
     * The "loginName" key must match the one read back in resloveIntent.
     */
    public static void start(Context context, String loginName) {
        Intent intent = new Intent(context, AppendRegisterInfoActivity.class);
        intent.putExtra("loginName", loginName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_append_register_info, R.id.topbar_fragment, -1);
        nameInput = (EditText) findViewById(R.id.name);
        idcardNoInput = (EditText) findViewById(R.id.idcardNo);
        hospitalView = (TextView) findViewById(R.id.hospital);
        professionView = (TextView) findViewById(R.id.zhuanke);
        titleView = (TextView) findViewById(R.id.zhichen);
        inviteCodeInput = (EditText) findViewById(R.id.yaoqingma);

        Button btnRegister = (Button) findViewById(R.id.register);
        Drawable drawable = ShapeUtils.createSelectorDrawable(getColorBase(R.color.textColorBlue), getColorBase(R.color.textColorBlue), 10.0F);
        btnRegister.setBackgroundDrawable(drawable);
        // These are the ids that onClick handles.
        setClickableItems(new int[]{R.id.rl_hospital, R.id.rl_zhuanke, R.id.rl_zhichen, R.id.register});
        // Needed for the onEventMainThread handlers to receive events. It is paired with the
        // unregister in onDestroy, so a destroyed screen gets no more events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void resloveIntent(Intent intent) {
        loginName = intent.getStringExtra("loginName");
    }

    /**
     * Builds top bar settings only for TopbarFragment and returns null for any other fragment.
     */
    @Override
    public Object getInstanceParam(Object fragment) {
        TopbarFragment.TopbarParam param = null;
        if (fragment.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setText(getResources().getText(R.string.wanshan).toString());
        }
        return param;
    }

    @Override
    public void handle(View v, Object event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_hospital:
                LoginHospistalActivity.start(AppendRegisterInfoActivity.this, false);
                break;
            case R.id.rl_zhuanke:
                // The department picker is limited to the chosen hospital's id, so a hospital must
                // be chosen first.
                if (organ == null) {
                    ToastHelper.showShort("请先选择医院");
                    return;
                }
                LoginSelectDepartmentActivity.start(AppendRegisterInfoActivity.this, organ.getOrganId());
                break;
            case R.id.rl_zhichen:
                // Passes this class's name so that the InfoTextEvent it sends back passes the name
                // check in onEventMainThread.
                EditProtitleActivity.start(this, getClass().getName(), loginName);
                break;
            // The checks run in order and stop at the first one that fails. When the failing value
            // is a text field, that field gets focus.
            case R.id.register:
                if (StringUtils.isEmpty(nameInput.getText().toString())) {
                    ToastHelper.showResource(R.string.lack_of_info, Config.shortTimeout);
                    nameInput.requestFocus();
                    return;
                }
                // Matches only characters in the CJK range U+4E00 to U+9FA5. An empty string would
                // also match, but the check above has already rejected it.
                Pattern p = Pattern.compile("[\u4e00-\u9fa5]*");
                Matcher m = p.matcher(nameInput.getText().toString());
                if (!m.matches()) {
                    ToastHelper.showResource(R.string.name_error, Config.shortTimeout);
                    nameInput.requestFocus();
                    return;
                }
                // a non-empty result is the validation error for the ID card number
                if (!StringUtils.isEmpty(IdCardFormatter.format(idcardNoInput.getText().toString()))) {
                    ToastHelper.showResource(R.string.idcard_error, Config.shortTimeout);
                    idcardNoInput.requestFocus();
                    return;
                }
                // organ and professionId are set only through events, so a hospital and then a
                // department must have been picked.
                if (organ == null) {
                    ToastHelper.showResource(R.string.lack_of_info, Config.shortTimeout);
                    return;
                }
                if (professionId == 0) {
                    ToastHelper.showResource(R.string.lack_of_info, Config.shortTimeout);
                    return;
                }
                long inviteCode;
                // A blank invite code is sent as 0.
                if (!StringUtils.isEmpty(inviteCodeInput.getText().toString())) {
                    inviteCode = Long.valueOf(inviteCodeInput.getText().toString());
                } else {
                    inviteCode = 0;
                }
                String hospitalName = "";
                // A hospital with id 0 or below is sent by its name. Any other hospital is sent by
                // id with an empty name.
                if (organ.getOrganId() <= 0) {
                    hospitalName = organ.getName();
                }

                // professionId is sent as text, so 123 is sent as "123".
                RegisterDoctorAccountTask task = new RegisterDoctorAccountTask(this, loginName, nameInput
                        .getText().toString(), idcardNoInput.getText().toString(),
                        organId, professionId + "", extraInfo, inviteCode, hospitalName);
                task.setSuccessListener(successCallback);
                task.setFailureListener(failCallback);
                task.execute();

                break;
        }

    }

    /**
     * Receives the value picked on EditProtitleActivity and ignores events tagged with any other
     * class name. msg becomes extraInfo, and msg1 is shown in titleView.
     */
    public void onEventMainThread(InfoTextEvent event) {
        String msg = event.getMsg();
        String msg1 = event.getMsg1();
        if (!event.getClassName().equals(AppendRegisterInfoActivity.class.getName())) {
            return;
        }
        extraInfo = msg;
        titleView.setText(msg1);

    }

    /**
     * Id 0 is shown with a fixed label and any other id by the hospital's name. The department is
     * then cleared so it must be picked again under the new hospital.
     */
    public void onEventMainThread(Organ mOrgan) {
        this.organ = mOrgan;
        organId = mOrgan.getOrganId();
        if (organId == 0) {
            hospitalView.setText("其他");
        } else {
            hospitalView.setText(mOrgan.getName());
        }
        professionView.setText("");
        professionId = 0;

    }


    /**
     * Names longer than 17 characters are cut to their first 16 plus "...". For example, a
     * 20-character name is shown as 19 characters.
     */
    public void onEventMainThread(Profession profession) {
        professionId = profession.id;
        String str = profession.name;
        if (str.length() > 17) {
            str = str.substring(0, 16) + "...";
        }
        professionView.setText(str);
    }

}
