/*
 * Shows the logged-in doctor's account values payMobile, alipayId and cardNo, each masked, and
 * lets the doctor edit them once a password check has passed. reload posts a getAccountByDoctorId
 * request, and successCallback parses the reply into account and the three fields. A row click
 * goes through showPasswordDialog, until the password has been accepted once, and then into
 * setPendingAction, which opens an editor and records the action code. When an InfoTextEvent
 * tagged with this class's name arrives, onEventMainThread reloads so the rows show the new
 * values. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.syteza.ngaridoctor.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.DoctorAccountGetByDoctorIdResponse;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import org.apache.http.entity.StringEntity;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.ypy.eventbus.EventBus;

import eh.entity.base.DoctorAccount;

import java.io.IOException;
import java.text.SimpleDateFormat;

public class PayWaysActivity extends SysFragmentActivity {

    private TextView phoneText;
    private TextView alipayText;
    private TextView cardText;
    private String payMobile;
    private String alipayId;
    private String cardNo;
    /**
     * Holds the account last loaded, or a fresh one built when the server returns no body. It is
     * handed to the editor in setPendingAction, so it carries doctorId and cardName even before
     * anything is bound.
     */
    private DoctorAccount account;
    /**
     * Set once the stored password has matched and never cleared, so every later row click in this
     * activity skips the dialog.
     */
    private boolean passwordVerified;
    /**
     * Action code of the last row opened: 1 for alipayId, 2 for payMobile, 3 for the card list.
     * onEventMainThread reloads only while it holds one of these.
     */
    private int pendingAction;
    /**
     * Read from the session in onCreate and sent as the only argument of every reload request.
     */
    private int doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_pay_way, R.id.topbar_fragment, -1);

        // Must be set before reload(0) below, because the request body embeds it.
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();

        phoneText = (TextView) this.findViewById(R.id.shoujihao);
        alipayText = (TextView) this.findViewById(R.id.zhifubao);
        cardText = (TextView) this.findViewById(R.id.yinhangka);


        setClickableItems(new int[]{R.id.layout_shoujihao, R.id.layout_yinhangka,
                R.id.layout_zhifubao});
        // Loads on creation only; onResume does not reload, so refreshes after editing come from
        // onEventMainThread.
        reload(0);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus drops its reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the message in a confirm dialog. It serves both HTTP failures from reload and JSON
     * errors while parsing a reply.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            ConfirmDialog.show(PayWaysActivity.this, msg, null);
        }
    };

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Config.jsonMapper is a shared instance whose date format other screens also change,
            // so the format is set here just before each read.
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // A plain substring test on the raw text: any reply lacking the exact text
                // "code":200 is dropped without touching the rows or showing an error.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    DoctorAccountGetByDoctorIdResponse result = objectMapper
                            .readValue(responseInfo.result, DoctorAccountGetByDoctorIdResponse.class);
                    account = result.getBody();

                    if (account != null) {
                        payMobile = account.getPayMobile();
                        alipayId = account.getAlipayId();
                        cardNo=account.getCardNo();
                        if (!StringUtils.isEmpty(payMobile)) {
                            // Keeps the first three and last four characters, e.g. "13812345678"
                            // becomes "138****5678". An empty value leaves the row's existing
                            // text.
                            phoneText.setText(payMobile.substring(0, 3) + "****" + payMobile.substring(payMobile.length() - 4, payMobile.length()));
                        }
                        if (!StringUtils.isEmpty(alipayId)) {
                            alipayText.setText(alipayId.substring(0, 3) + "****" + alipayId.substring(alipayId.length() - 4, alipayId.length()));
                        }
                        if (!StringUtils.isEmpty(cardNo)) {
                            cardText.setText(cardNo.substring(0, 3) + "****" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                        }else{
                            // With no card bound, the doctor's name from the session is put on the
                            // account as the card name, so it travels with account into the
                            // editor.
                            account.setCardName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName());
                        }
                    } else {
                        // No account is on the server yet, so a new one is built for this doctor.
                        // The editors then still receive a non-null account with doctorId and
                        // cardName filled in.
                        account = new DoctorAccount();
                        account.setDoctorId(doctorId);
                        account.setCardName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName());
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
                failCallback.processFail(0, e.getMessage());
            } catch (JsonMappingException e) {
                e.printStackTrace();
                failCallback.processFail(0, e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                failCallback.processFail(0, e.getMessage());
            }
        }
    };

    @Override
    public void resloveIntent(Intent intent) {
    }

    @Override
    public void handle(View v, Object result) {
        // Only the top bar's left button is handled; it closes the screen.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        // Exact class match, so only TopbarFragment gets a parameter and any other fragment gets
        // null.
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam p = new TopbarFragment.TopbarParam();
            p.setLayoutId(R.layout.fragment_bar_top_1);
            p.setLeftId(R.drawable.ngr_entrysource_back_white);
            p.setText(getResources().getText(R.string.ngr_settings_revenue_zhanghubangding).toString());
            return p;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each row maps to an action code. Before the password is accepted, the dialog is shown
        // with that code and the action runs only from the dialog's OK handler.
        if (id == R.id.layout_shoujihao) {
            if (!passwordVerified) {
                showPasswordDialog(2);
            } else {
                setPendingAction(2);
            }

        } else if (id == R.id.layout_yinhangka) {
            if (!passwordVerified) {
                showPasswordDialog(3);
            } else {
                setPendingAction(3);
            }
        } else if (id == R.id.layout_zhifubao) {
            if (!passwordVerified) {
                showPasswordDialog(1);
            } else {
                setPendingAction(1);
            }
        }
    }

    public void showPasswordDialog(final int action) {
        // 获取Dialog布局
       final  View configpwdlayout = LayoutInflater.from(this).inflate(R.layout.ngr_settings_view_dialog_configpwd,
                null);


        // 创建自定义样式dialog
        ConfirmDialog.AlertDialogBuilder mAlertDialog = new ConfirmDialog.AlertDialogBuilder(this);
        mAlertDialog.setView(configpwdlayout);
        // Not cancelable, so the dialog closes only through OK or cancel.
        mAlertDialog.setCancelable(false).setPositiveButton(R.string.ok,

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = LoginManager.getInstance().getPassword();
                        TextView editText = (TextView) configpwdlayout.findViewById(R.id.content);

                        String passwordInput = editText.getText().toString();
                        boolean valid = false;
                        // do-while(false) serves as a block that break can leave early. valid
                        // stays false when either password is empty or the encoded input differs.
                        do {
                            if (StringUtils.isEmpty(password) || StringUtils.isEmpty(passwordInput)) {
                                break;
                            }
                            // 保存的密码是编码过的，这里也需要编码才能比较。
                            passwordInput = StringUtils.encode(passwordInput);
                            if (!password.equals(passwordInput)) {
                                break;
                            }

                            valid = true;
                        } while (false);

                        // On success the flag is set before the action runs, so the next click
                        // skips the dialog. On failure only the error is shown, and the user must
                        // click the row again.
                        if (valid) {
                            passwordVerified = true;
                            setPendingAction(action);
                        } else {
                            ConfirmDialog.show(PayWaysActivity.this, getString(R.string.ngr_settings_revenue_mimacuowu), null);
                        }
                        // Dismissed in both outcomes; the error dialog above is a separate window.
                        dialog.dismiss();
                    }
                });

        mAlertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();


    }

    private void setPendingAction(int action) {
        // Every value, including unknown codes, is stored as is; 1 and 2 open their editor, 3 the
        // bank cards.
        switch (action) {
            case 1:
                // Passes this class's name, the value onEventMainThread compares with
                // event.getClassName(), together with the current value and account.
                EditInfoActivity.start(this, PayWaysActivity.class.getName(), false, true, false, alipayId,
                        getString(R.string.revenue_bangdingzhifubao), "", -1, 50, null, account);
                pendingAction = action;
                break;
            case 2:
                EditInfoActivity.start(this, PayWaysActivity.class.getName(), false, true, false, payMobile,
                        getString(R.string.revenue_bangdingshoujihao), "", -1, 11, null, account);
                pendingAction = action;
                break;
            case 3:
                // The card code opens a card-list screen instead of the text editor.
                SelectCreditCardActivity.launch(this, false);
                pendingAction = action;
                break;
            default:
                pendingAction = action;
        }

    }

    // Handle events of InfoTextEvent
    public void onEventMainThread(InfoTextEvent event) {
        String msg = event.getMsg();
        // Events meant for other screens are skipped before pendingAction is looked at.
        if (!event.getClassName().equals(PayWaysActivity.class.getName())) {
            return;
        }
        // pendingAction is never reset, so once set, every later matching event triggers another
        // reload.
        switch (pendingAction) {
            case 1:
                reload(0);
                break;
            case 2:
                reload(0);
                break;
            case 3:
                reload(0);
                break;
            default:
                return;
        }
    }

    /**
     * Loads the doctor's account (doctorAccount.getAccountByDoctorId) into the rows.
     */
    protected void reload(int flag) {
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json");
        // The token is read from AppSession at call time, so each reload sends the current one.
        params.addHeader("X-Access-Token", AppSession.accessToken);
        // The body names the service and method and wraps doctorId as a quoted string in a
        // one-element array, e.g. doctorId 42 gives "body":["42"].
        params.setBodyEntity(new StringEntity("{\"serviceId\":\"eh.doctorAccount\",\"method\":\"getAccountByDoctorId\",\"body\":[\""
                + doctorId + "\"]}", "UTF-8"));
        // Both outcomes go through the shared callbacks, so network errors and parse errors reach
        // the user the same way.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                successCallback.processSuccess(responseInfo);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                failCallback.processFail(0, msg);
            }
        });
    }
}
