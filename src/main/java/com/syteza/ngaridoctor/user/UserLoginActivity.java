/*
 * Presents the phone-number and password sign-in screen and routes the user onward after a
 * successful login. onCreate prefills the phone field, first from the name passed through start
 * and resloveIntent, otherwise from the mobile stored by LoginManager. It also adjusts register
 * visibility and the logo for each AppKey variant. A login click runs attemptLogin, which
 * validates the fields in order and passes the encrypted password to login. login shows a loading
 * dialog around LoginManager.login; on success it navigates with ARouter to the intent's data Uri
 * or to /main/home, and finishes only when navigation arrives.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.UserInfoResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.util.LogUtils;

/**
 * Registers this screen with ARouter under /logon/login, so it can be opened by path as well as
 * through start.
 */
@Route(path = "/logon/login")
public class UserLoginActivity extends SysFragmentActivity {

    /**
     * loginName may be null, which is what ResetPasswordActivity passes; the keys must match those
     * read in resloveIntent.
     */
    public static void start(Context context, String loginName, boolean autoLogin) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.putExtra("loginName", loginName);
        intent.putExtra("needAutoLogin", autoLogin);
        context.startActivity(intent);
    }

    private EditText usernameInput;
    private EditText pwdInput;

    private ImageView logoImage;

    private String presetLoginName = ""; //预填手机号码（若有）
    private boolean needAutoLogin = false; //是否自动登录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);

        logoImage = (ImageView) findViewById(R.id.logo);
        usernameInput = (EditText) findViewById(R.id.username);
        pwdInput = (EditText) findViewById(R.id.pwd);


        // A name passed in explicitly takes priority over the stored mobile; if both are empty,
        // the field keeps whatever the layout provides.
        if (!StringUtils.isEmpty(presetLoginName)) {
            usernameInput.setText(presetLoginName);
        } else if (!StringUtils.isEmpty(LoginManager.getInstance().getMobile())) {
            usernameInput.setText(LoginManager.getInstance().getMobile());
        }

        // These are the three ids that onClick dispatches on.
        setClickableItems(new int[]{R.id.login, R.id.forget_pwd, R.id.register});

        // Only the NNZHYS variant hides registration.
        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_NNZHYS){
            findViewById(R.id.register).setVisibility(View.GONE);
        }

        // Three variants get their own logo; any other AppKey keeps the image set in the layout.
        if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_SHCHILD) {
            logoImage.setImageResource(R.drawable.icon_login_shetty);
        } else if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR) {
            logoImage.setImageResource(R.drawable.ngr_logon_logo);
        } else if (AppKey.getKey() == AppKey.APP_SELROZO_DOCTOR_WUHAN) {
            logoImage.setImageResource(R.drawable.icon_logowuhan);
        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after onCreate has set the content view, so the status bar styling is
        // applied to the inflated layout.
        StatusBarUtils.initStatusBar(this);
        StatusBarUtils.applyStatusBarStyle(this);
    }


    @Override
    public void resloveIntent(Intent intent) {
        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // default of presetLoginName.
        presetLoginName = intent.getStringExtra("loginName");
        needAutoLogin = intent.getBooleanExtra("needAutoLogin", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_pwd:
                ForgetPwdActivity.start(this);
                break;

            case R.id.login:
                attemptLogin();
                break;
            case R.id.register:
                EventStatistics.onEvent(this,"NRD_Regist_click");
                RegisterActivity.start(UserLoginActivity.this);
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets its own toast and
     * focus: empty phone, phone format, empty password, then password format. For example, a valid
     * phone with an empty password shows pwd_error and focuses the password field without
     * contacting the server.
     */
    public void attemptLogin() {

        String username = usernameInput.getText().toString();
        String password = pwdInput.getText().toString();

        if (StringUtils.isEmpty(username)) {
            ToastHelper.showResourceInContext(this, R.string.phonenumber_error, Config.TOAST_STYLE_ERROR);
            usernameInput.requestFocus();
        } else if (!StringUtils.isPhoneNumber(username)) {
            ToastHelper.showResourceInContext(this, R.string.phonenumber_format_error, Config.TOAST_STYLE_ERROR);
            usernameInput.requestFocus();
        } else if (StringUtils.isEmpty(password)) {
            ToastHelper.showResourceInContext(this, R.string.pwd_error, Config.TOAST_STYLE_ERROR);
            pwdInput.requestFocus();
        } else if (!StringUtils.isValidPassword(password)) {
            ToastHelper.showResourceInContext(this, R.string.pwd_format_error_size, Config.TOAST_STYLE_ERROR);
            pwdInput.requestFocus();
        } else {
            // Encryption happens here, so login must always be given an already encrypted
            // password, unlike ResetPasswordActivity.login.
            password = StringUtils.encryptPassword(password);
            login(username, password);
        }
    }

    public void login(String name, String pwd) {
        // Each callback path dismisses this dialog first.
        LoadingDialog.show(this);
        LoginManager.getInstance().login(name, pwd, new LoginManager.LoginResultCallback() {
            @Override
            public void onSuccess(UserInfoResponse response) {
                LoadingDialog.dismiss();
                LogUtils.e("zhuxiancheng"+ Process.myTid());
                // A data Uri on the launching intent is used as the ARouter destination after
                // signing in; without one, the user goes to /main/home.
                if(getIntent().getData()!=null){

                    ARouter.getInstance().build(getIntent().getData()).navigation(getActivity(), new NavCallback() {
                            @Override
                            public void onArrival(Postcard postcard) {
                                // The login screen finishes only when navigation arrives, so it
                                // stays open if the route is never reached.
                                finish();
                            }
                    });
                }else {
                    ARouter.getInstance().build("/main/home").navigation(getActivity(), new NavCallback() {
                        @Override
                        public void onArrival(Postcard postcard) {
                            finish();
                        }
                    });
                }
            }


            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismiss();
                // Codes outside -1 to -5 only dismiss the dialog, with no toast.
                switch (code) {

                    // For an unknown number the typed phone is kept, but the password is cleared
                    // and focus returns to the phone field.
                    case -1:
                        // 手机号不存在
                        ToastHelper.showResourceInContext(UserLoginActivity.this, R.string.phonenumber_not_exist, Config.TOAST_STYLE_ERROR);
                        usernameInput.requestFocus();
                        pwdInput.setText("");
                        break;
                    case -2:
                        // 密码格式错误
                        ToastHelper.showResourceInContext(UserLoginActivity.this, R.string.pwd_format_error, Config.TOAST_STYLE_ERROR);
                        pwdInput.setText("");
                        pwdInput.requestFocus();
                        break;
                    case -3:
                        // 手机号被注销
                        ToastHelper.showResource(R.string.log_off, Config.TOAST_STYLE_WARNING);
                        break;
                    case -4:
                        // 网络错误
                        ToastHelper.showInContext(UserLoginActivity.this, "网络异常，请查看网络设置", Config.TOAST_STYLE_ERROR);
                        pwdInput.requestFocus();
                        break;
                    case -5:
                        // 普通错误
                        if (AppSession.getInstance() != null) {
                            AppSession.getInstance().clear();
                        }
                        ToastHelper.showInContext(UserLoginActivity.this, getString(R.string.general_error), Config.TOAST_STYLE_ERROR);
                        break;
                }
            }
        });
    }

    @Override
    public Object getInstanceParam(Object object) {
        return null;
    }

    @Override
    public void handle(View view, Object object) {

    }

}
