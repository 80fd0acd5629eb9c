/*
 * Shows an unfinished form page for one patient in a web view and lets the doctor start a
 * two-party phone call with that patient. start passes the Patient as a serializable extra, and
 * resloveIntent reads it back along with the url and title that onCreate uses. Page script can
 * call postMessage to open the /emr/main route for a patient. The top-right button opens a call
 * prompt, and confirming runs callDoctor. callDoctor shows a waiting dialog and sends the doctor's
 * and patient's numbers through SdkCallbackRequest; the dialog closes on success, on failure or
 * after three seconds.
 */
package com.syteza.ngaridoctor.patient;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.GetPatientByMpiIdAction;
import com.syteza.ngaridoctor.action.SdkCallbackRequest;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFormNotFinishActivity extends SysFragmentActivity {
    private SysWebViewFragment webViewFragment;
    private String title;
    private String url;
    private String assessHisId;
    private boolean showCloseBtn;
    private TextView titleView;
    /**
     * phoneDialog is shared by callDoctor, the request listeners and handler. Each checks it for
     * null because it is only created on the first call.
     */
    private ConfirmDialog phoneDialog;
    private Patient patient;

    public static void start(Context context, String url, String title, Patient patient) {
        Intent intent = new Intent(context, WebViewFormNotFinishActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("patient", patient);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, com.android.syslib.R.layout.activity_historyform_notfinishwebview, -1, -1);
        titleView = (TextView) findViewById(com.android.syslib.R.id.title);
        titleView.setText(title);
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(com.android.syslib.R.id.webview_fragment);
        // Page script reaches NotFinishJsBridge as the global object Android. It is registered
        // before loadUrl because an added JavaScript interface only applies to pages loaded
        // afterwards.
        webViewFragment.getWebView().addJavascriptInterface(new NotFinishJsBridge(), "Android");
        webViewFragment.setCallback(new SysWebViewFragment.PageCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onTitleReceived(String title) {
                // A title passed in the intent takes precedence, and the page title replaces the
                // header only when StringUtils.isNotEmpty is false for the stored title.
                if (!StringUtils.isNotEmpty(WebViewFormNotFinishActivity.this.title)) {
                    titleView.setText(title);
                }
            }
        });
        webViewFragment.loadUrl(url);
        setClickableItems(new int[]{com.android.syslib.R.id.left, com.android.syslib.R.id.ll_top_right});
        // Downloads are handed to whatever app can view the URI instead of being saved by the web
        // view.
        webViewFragment.getWebView().setDownloadListener(new NotFinishDownloadListener());
    }


    private class NotFinishDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can handle the URI, the exception is only printed and nothing visible
            // happens.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from page script on a WebView background thread rather than the UI thread.
     */
    public class NotFinishJsBridge {

        @JavascriptInterface
        public void postMessage(String data) {
            GetPatientByMpiIdAction action = new GetPatientByMpiIdAction(WebViewFormNotFinishActivity.this, data);
            action.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> response) {
                    try {
                        JSONObject obj = new JSONObject(response.result);
                        int code = obj.getInt("code");
                        // For code 200, the body becomes a Patient sent to /emr/main. For code
                        // 609, the server's msg is toasted. Other codes show nothing.
                        if (code == 200) {
                            Patient patient = (Patient) JsonUtils.fromJson(obj.getJSONObject("body").toString(), Patient.class);
                            ARouter.getInstance().build("/emr/main").withSerializable("patient", patient).navigation(getActivity());
                        }
                        if (code == 609) {
                            ToastHelper.showShort(obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Lookup failures are ignored, so the page stays unchanged.
            action.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int statusCode, String strMsg) {
                }
            });
            action.execute();

        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // start never puts an assessHisId extra, so this reads null when the screen is opened
        // through start.
        assessHisId = intent.getStringExtra("assessHisId");
        // getSerializableExtra gives null when no patient extra was supplied, and callDoctor reads
        // patient.getMobile, so this screen depends on being opened through start.
        patient = (Patient) intent.getSerializableExtra("patient");
        showCloseBtn = intent.getBooleanExtra("showCloseBtn", true);
    }

    @Override
    public void onBackPressed() {
        // Back is handed entirely to the fragment, and super.onBackPressed is not called.
        webViewFragment.handleBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.android.syslib.R.id.left) {
            webViewFragment.handleBack();
        } else if (id == com.android.syslib.R.id.ll_top_right) {
            showCallDialog();
        }
    }

    /**
     * callDoctor runs before the prompt is dismissed, so the waiting dialog it shows is already up
     * as this prompt closes.
     */
    private void showCallDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        View contentView = View.inflate(this, R.layout.ngr_patient_dialog_inquire_phone, null);
        builder.setView(contentView);
        builder.setNegativeButton(getString(R.string.ngr_patient_inquire_quxiao), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(DialogInterface dialog, int id) {
                callDoctor();
                dialog.dismiss();
            }
        });
        ConfirmDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 呼叫医生
     */
    private void callDoctor() {
        // 检查当前账号和患者手机号是否一致
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile().equals(patient.getMobile())) {
            // A call to oneself stops here with a toast: no waiting dialog is shown and no request
            // is sent.
            ToastHelper.show(getString(R.string.zhuanzhen_canotcallsamepeople), Toast.LENGTH_SHORT);
            return;
        }

        // A new waiting dialog is built only when none is showing, so repeated confirmations keep
        // the visible one but still send another request below.
        if (phoneDialog == null || !phoneDialog.isShowing()) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            View contentView = View.inflate(this, R.layout.ngr_patient_dialog_phone, null);
            builder.setView(contentView);
            phoneDialog = builder.create();
            phoneDialog.show();
            // The window is resized after show() from the display size. For example, a 1080x1920
            // display gives height (int)(1920*0.4)=768 and width (int)(1080*0.8)=864.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = phoneDialog.getWindow().getAttributes();
            lp.height = (int) (display.getHeight() * 0.4);
            lp.width = (int) (display.getWidth() * 0.8);
            phoneDialog.getWindow().setAttributes(lp);
            // A cancelled java.util.Timer cannot schedule again, so the old timer is cancelled and
            // a new DismissTask with its own Timer replaces it. Cancelling also drops any pending
            // dismissal. The field initialiser ensures an old task exists on the first call.
            dismissTask.timer.cancel();
            dismissTask = new DismissTask();
            dismissTask.setWhat(0);
            // After 3000 ms the task sends what=0 to handler, which closes the dialog if it is
            // still showing.
            dismissTask.timer.schedule(dismissTask, 3000);
        }

        // The doctor's number goes first and the patient's second; both come from the same getters
        // used in the equality check above.
        List<String> phoneList = new ArrayList<>();
        phoneList.add(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
        phoneList.add(patient.getMobile());
        SdkCallbackRequest action = new SdkCallbackRequest(this, phoneList);
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int statusCode, String strMsg) {
                // A failed request closes the waiting dialog without any message.
                if (phoneDialog != null) {
                    phoneDialog.dismiss();
                }
            }
        });

        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Success is decided by finding the exact text "code":200 in the raw reply rather
                // than by parsing, so the match depends on the server writing it with no space
                // after the colon.
                int index = result.indexOf("\"code\":200");
                if (index != -1) {
                    if (phoneDialog != null) {
                        phoneDialog.dismiss();
                    }
                    ToastHelper.show(getString(R.string.zhuanzhen_calledpleaseaccept), Toast.LENGTH_SHORT);
                } else {
                    // Otherwise the body field is toasted as the error message, and the waiting
                    // dialog is left open for the timer to close.
                    try {
                        JSONObject object = new JSONObject(result);
                        String msg = object.getString("body");
                        ToastHelper.show(msg, Toast.LENGTH_SHORT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        action.sendRequest();
    }

    /**
     * Created with the thread that builds the activity, so handleMessage runs there and can touch
     * the dialog, while DismissTask.run executes on its Timer's own thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (phoneDialog != null && phoneDialog.isShowing()) {
                    phoneDialog.dismiss();
                }
            }
        }
    };

    private DismissTask dismissTask = new DismissTask();

    /**
     * Each instance owns a separate Timer. setWhat chooses the message code sent to handler, and
     * only 0 is acted on.
     */
    private class DismissTask extends TimerTask {
        private Timer timer = new Timer();
        private int what = 0;

        public void setWhat(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            Message message = new Message();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the current timer keeps a pending dismissal from reaching handler after the
        // activity is gone.
        dismissTask.timer.cancel();
        super.onDestroy();
    }

    @Override
    public Object getInstanceParam(Object event) {
        return null;
    }

    @Override
    public void handle(View v, Object event) {

    }
}
