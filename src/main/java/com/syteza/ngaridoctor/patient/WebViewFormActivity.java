/*
 * Shows a filled-in form page in a web view and lets the doctor delete that form. Callers launch
 * it through one of the two start methods, and resloveIntent copies the extras into fields that
 * onCreate uses for the header title and the page to load. Script on the page can call postMessage
 * to look up a patient and open the /emr/main route. The top-right button asks for confirmation,
 * calls deleteFormAnswer with assessHisId, and on success posts a FindMyFormListResponse carrying
 * the two list positions before finishing.
 */
package com.syteza.ngaridoctor.patient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.GetPatientByMpiIdAction;
import com.syteza.ngaridoctor.http.response.FindMyFormListResponse;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Patient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFormActivity extends SysFragmentActivity {
    private SysWebViewFragment webViewFragment;
    private String title;
    private String url;
    private String assessHisId;
    private boolean showCloseBtn;
    private TextView titleView;
    /**
     * inPosition and outPosition are only carried from the intent into the deletion event, and
     * both read as 0 when the four-argument start was used.
     */
    private int inPosition;
    private int outPosition;

    /**
     * Leaves the position extras unset, so resloveIntent falls back to 0 for both.
     */
    public static void start(Context context, String url, String title, String assessHisId) {
        Intent intent = new Intent(context, WebViewFormActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("assessHisId", assessHisId);
        context.startActivity(intent);
    }

    /**
     * The argument order is outPosition then inPosition, while the extras are keyed "inposition"
     * and "outposition"; swapping them at a call site would post swapped positions after a
     * deletion.
     */
    public static void start(Context context, String url, String title, String assessHisId, int outPosition, int inPosition) {
        Intent intent = new Intent(context, WebViewFormActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("assessHisId", assessHisId);
        intent.putExtra("inposition", inPosition);
        intent.putExtra("outposition", outPosition);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, com.android.syslib.R.layout.activity_historyform_webview, -1, -1);
        titleView = (TextView) findViewById(com.android.syslib.R.id.title);
        titleView.setText(title);
        // The fragment is declared in the layout, so it is looked up by id rather than added here.
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(com.android.syslib.R.id.webview_fragment);
        // Page script reaches WebViewJsBridge as the global object Android, as in
        // Android.postMessage(...). An added JavaScript interface only applies to pages loaded
        // afterwards, which is why this precedes loadUrl.
        webViewFragment.getWebView().addJavascriptInterface(new WebViewJsBridge(), "Android");
        webViewFragment.setCallback(new SysWebViewFragment.PageCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onTitleReceived(String title) {
                // A title passed in the intent takes precedence, and the page's own title replaces
                // the header only when StringUtils.isNotEmpty is false for the stored title.
                if (!StringUtils.isNotEmpty(WebViewFormActivity.this.title)) {
                    titleView.setText(title);
                }
            }
        });
        webViewFragment.loadUrl(url);
        // Routes clicks on the back arrow and the top-right item to onClick.
        setClickableItems(new int[]{com.android.syslib.R.id.left, com.android.syslib.R.id.ll_top_right});
        // Downloads are not saved by the web view; the link is handed to whatever app can view the
        // URI.
        webViewFragment.getWebView().setDownloadListener(new WebViewDownloadListener());
    }


    private class WebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // If no app can handle the URI, the exception is only printed, so the tap has no
            // visible effect.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Methods here are called from page script, and WebView invokes JavascriptInterface methods on
     * a background thread, not on the UI thread.
     */
    public class WebViewJsBridge {

        @JavascriptInterface
        public void postMessage(String data) {
            // The string from the page is handed unchanged to the lookup action, and the reply is
            // parsed as JSON with an int code.
            GetPatientByMpiIdAction action = new GetPatientByMpiIdAction(WebViewFormActivity.this, data);
            action.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> response) {
                    try {
                        JSONObject obj = new JSONObject(response.result);
                        int code = obj.getInt("code");
                        // For code 200, the body object becomes a Patient passed as a serializable
                        // extra to /emr/main. For code 609, the server's msg is toasted. Any other
                        // code shows nothing, and a reply missing these keys only prints the
                        // JSONException.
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
            // Lookup failures are ignored, so the page stays as it was.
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
        // Missing string extras come back null, showCloseBtn defaults to true and both positions
        // default to 0.
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        assessHisId = intent.getStringExtra("assessHisId");
        showCloseBtn = intent.getBooleanExtra("showCloseBtn", true);
        inPosition = intent.getIntExtra("inposition", 0);
        outPosition = intent.getIntExtra("outposition", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back is handed entirely to the fragment, and super.onBackPressed is never called here,
        // so whether the screen closes depends on handleBack.
        webViewFragment.handleBack();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.android.syslib.R.id.left) {
            webViewFragment.handleBack();
        } else if (id == com.android.syslib.R.id.ll_top_right) {
            showDeleteConfirm();
        }
    }

    /**
     * Asks whether to delete this form, and only the positive button goes on to deleteForm.
     */
    private void showDeleteConfirm() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage("确定删除该表单吗？");
        builder.setNegativeButton(com.android.syslib.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(com.android.syslib.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                deleteForm();
            }
        });
        final ConfirmDialog dialog = builder.create();

        // The buttons are coloured once the dialog is shown, because that is when getButton can
        // return them.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(WebViewFormActivity.this, com.android.syslib.R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(WebViewFormActivity.this, com.android.syslib.R.color.textColorBlue));
            }
        });
        dialog.show();
    }

    private void deleteForm() {
        // The loading dialog is closed in both onError and handleResult, so every outcome that
        // reaches the observer removes it.
        LoadingDialog.show(WebViewFormActivity.this);
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so a late
        // reply does not post the event or call finish on a dead screen.
        ApiClient.getInstance().create(PatientExtraHttpApi.class).deleteFormAnswer(AppSession.doctorId, assessHisId)
                .compose(RxSchedulers.<Boolean>applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        handleResult(aBoolean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.dismiss();
                        ToastHelper.show("删除失败,请稍后再试", Toast.LENGTH_SHORT);
                    }

                    // Only Boolean.TRUE counts as deleted, and null or false shows the same toast
                    // as a network error. On success, the event carries inPosition and outPosition
                    // with isdelete set, for example 0 and 0 after the short start, so EventBus
                    // subscribers to FindMyFormListResponse learn which entry went away. The
                    // screen then finishes.
                    public void handleResult(Boolean result) {
                        LoadingDialog.dismiss();
                        if (result != null && result) {
                            FindMyFormListResponse response = new FindMyFormListResponse();
                            response.inposition = inPosition;
                            response.outposition = outPosition;
                            response.isdelete = true;
                            EventBus.getDefault().post(response);
                            finish();
                        } else {
                            ToastHelper.show("删除失败,请稍后再试", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    @Override
    public Object getInstanceParam(Object event) {
        return null;
    }

    @Override
    public void handle(View v, Object event) {

    }
}
