/*
 * Lets a doctor write a summary for one clinic id and submit it once, after confirmation. The
 * commit action stays disabled while the text is empty. Every resume re-checks through
 * JsonHttpUtil whether the doctor has a signature, then opens the keyboard 300 ms later. If no
 * signature was found, committing offers the "/settings/mysign" screen instead of submitting.
 * Otherwise, confirmed text is sent through CloudAppointApi.addSummary; on success the activity
 * posts RefreshAppointListEvent and finishes, and on failure it toasts the error message.
 */
package com.syteza.ngaridoctor.appointment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.CloudAppointApi;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class ReplySummaryActivity extends SysFragmentActivity {

    /**
     * Set from the "clinicId" extra that start() writes from its registerID argument.
     */
    String clinicId;
    EditText commentEdit;
    /**
     * Updated on every text change; this is the value sent when the summary is submitted.
     */
    String commentText;
    /**
     * Stays false until a sign-status response arrives, so a commit before then shows the
     * add-signature prompt.
     */
    private boolean isDoctorSigned = false;

    public static void start(Context context, String registerID) {
        Intent intent = new Intent(context, ReplySummaryActivity.class);
        intent.putExtra("clinicId", registerID);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_reply_summary);
        clinicId = getIntent().getStringExtra("clinicId");
        initViews();

    }

    /**
     * Checking on every resume means returning from the signature screen refreshes isDoctorSigned.
     */
    protected void onResume() {
        super.onResume();
        requestDoctorSignStatus();
    }

    private void initViews() {
        commentEdit = (EditText) findViewById(R.id.comment_content);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Action 0 is enabled only while the text is non-empty; each change also copies
                // the text into commentText.
                if (StringUtils.isEmpty(s.toString())) {
                    ReplySummaryActivity.this.mHintView.getActionBar().setActionEnabled(0, false);
                } else ReplySummaryActivity.this.mHintView.getActionBar().setActionEnabled(0, true);
                commentText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The field takes focus here, but the keyboard is opened later by showKeyboardDelayed.
        commentEdit.requestFocus();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_appoint_reply_summary));
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_appoint_commit)) {
            @Override
            public void onItemClick(View view) {
                // Without a signature the dialog says no personal signature exists. "Add
                // signature" routes to "/settings/mysign" with fromConsulation true, and "Cancel"
                // just closes the dialog.
                if (!isDoctorSigned) {
                    new ConfirmDialog.AlertDialogBuilder(ReplySummaryActivity.this)
                            .setMessage("您还没有个人签名")
                            .setPositiveButton("添加签名", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ARouter.getInstance().build("/settings/mysign").withBoolean("fromConsulation", true).navigation(ReplySummaryActivity.this);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else
                    new ConfirmDialog.AlertDialogBuilder(ReplySummaryActivity.this)
                            .setMessage("小结提交后,不可修改\n确认提交吗?")
                            .setNegativeButton("修改", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The loading dialog stays up until onComplete or onError dismisses
                            // it.
                            LoadingDialog.show(ReplySummaryActivity.this);
                            // AppSession.doctorId is parsed with Integer.parseInt, which throws
                            // NumberFormatException for non-numeric text. The call is bound to the
                            // DESTROY event through RxSchedulers.
                            ApiClient.getInstance().create(CloudAppointApi.class)
                                    .addSummary(clinicId, Integer.parseInt(AppSession.doctorId), commentText)
                                    .compose(RxSchedulers.<String>applySchedulers(ReplySummaryActivity.this.<String>bindUntilEvent(ActivityEvent.DESTROY)))
                                    .subscribe(new RxObserver<String>() {

                                        @Override
                                        public void onNext(String s) {
                                        }

                                        @Override
                                        public void onComplete() {
                                            LoadingDialog.dismiss();
                                            // Posted before finish() so list screens listening for
                                            // RefreshAppointListEvent reload.
                                            EventBus.getDefault().post(new RefreshAppointListEvent());
                                            finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            LoadingDialog.dismiss();
                                            // A toast appears only when the error carries a
                                            // non-empty message.
                                            String msg = e.getMessage();
                                            if (!StringUtils.isEmpty(msg))
                                                ToastHelper.showShort(msg);
                                        }
                                    });
                        }
                    }).create().show();
            }
        });
        mHintView.getActionBar().setActionEnabled(0, false);
    }

    private void requestDoctorSignStatus() {
        IsDoctorSignRequest req = new IsDoctorSignRequest();
        // The doctor id is read from the logged-in user's properties in AppSession.
        req.docId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        LoadingDialog.show(ReplySummaryActivity.this);
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable o) {
                IsDoctorSignResponse resp = (IsDoctorSignResponse) o;
                // Only success updates the flag; on failure it keeps its previous value.
                isDoctorSigned = resp.flag;
                LoadingDialog.dismiss();
                showKeyboardDelayed();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                // The keyboard is shown on failure as well, so the user can type whether or not
                // the check succeeds.
                showKeyboardDelayed();
            }
        });
    }

    private void showKeyboardDelayed() {
        // Waits 300 ms, then asks the input method manager on the main thread to show the keyboard
        // for commentEdit.
        Observable.timer(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(commentEdit, 0);
                    }
                });
    }
}
