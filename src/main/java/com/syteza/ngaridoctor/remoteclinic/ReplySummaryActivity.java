/*
 * Lets a doctor write and submit a summary reply for the remote clinic whose id arrives in the
 * launching intent. Each time the screen resumes, it asks the server whether the doctor has a
 * personal signature and stores the answer in a flag that the action-bar commit button reads.
 * Without a signature, commit offers a route to the signature settings page. With one, it asks for
 * confirmation and then posts the typed text. A successful submit posts a refresh event for
 * appointment lists and closes the screen.
 */
package com.syteza.ngaridoctor.remoteclinic;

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
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.RefreshAppointListEvent;
import com.syteza.ngaridoctor.http.request.IsDoctorSignRequest;
import com.syteza.ngaridoctor.http.response.IsDoctorSignResponse;
import com.syteza.ngaridoctor.remoteclinic.http.AppointSourceApi;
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

    EditText commentEdit;
    /**
     * Read from the "clinicId" intent extra in onCreate, so it is null when the activity is
     * started without that extra.
     */
    String clinicId;
    /**
     * Mirrors the text box on every change and is the exact text sent on submit; it stays null
     * until the first edit, which is also when commit can first become enabled.
     */
    String commentText;
    /**
     * Starts false and is only set by a successful sign-status reply, so a failed check keeps the
     * previous value and commit falls back to the signature prompt.
     */
    private boolean doctorSigned = false;

    /**
     * The extra key here must match the one read in onCreate, or clinicId arrives as null.
     */
    public static void launch(Context context, String clinicId) {
        Intent intent = new Intent(context, ReplySummaryActivity.class);
        intent.putExtra("clinicId", clinicId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_remoteclinic_activity_reply_summary);
        clinicId = getIntent().getStringExtra("clinicId");
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking on every resume rather than once in onCreate means returning from the signature
        // page picks up a newly added signature.
        loadSignStatus();
    }

    private void initView() {
        commentEdit = (EditText) findViewById(R.id.comment_content);
        commentEdit.setFocusableInTouchMode(true);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Action index 0 is the commit button, the only action added to this action bar in
                // initView. Deleting the last character, for example, leaves an empty string and
                // disables commit again.
                if (StringUtils.isEmpty(s.toString())) {
                    mHintView.getActionBar().setActionEnabled(0, false);
                } else {
                    mHintView.getActionBar().setActionEnabled(0, true);
                }
                commentText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus is taken here so that the delayed showSoftInput call in showKeyboard targets a
        // focused view.
        commentEdit.requestFocus();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_remoteclinic_reply_summary));
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_remoteclinic_commit)) {
            @Override
            public void onItemClick(View v) {
                // The branch depends on the most recent server answer; before that answer arrives
                // the flag is false, so an early tap shows the signature prompt.
                if (!doctorSigned) {
                    new ConfirmDialog.AlertDialogBuilder(ReplySummaryActivity.this)
                            .setMessage("您还没有个人签名")
                            .setPositiveButton("添加签名", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //跳转到个人签名页面
                                    ARouter.getInstance().build("/settings/mysign")
                                            .withBoolean("fromConsulation", true)
                                            .navigation(ReplySummaryActivity.this);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else {
                    new ConfirmDialog.AlertDialogBuilder(ReplySummaryActivity.this)
                            .setMessage("小结提交后,不可修改\n确认提交吗?")
                            .setNegativeButton("修改", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    LoadingDialog.show(ReplySummaryActivity.this);
                                    // Sends clinic id, the session doctor id parsed to an int, and
                                    // the current text. Binding to the DESTROY event stops results
                                    // from reaching this observer after the activity is destroyed.
                                    ApiClient.getInstance()
                                            .create(AppointSourceApi.class)
                                            .submitSummary(clinicId, Integer.parseInt(AppSession.doctorId), commentText)
                                            .compose(RxSchedulers.applySchedulers(ReplySummaryActivity.this.bindUntilEvent(ActivityEvent.DESTROY)))
                                            .subscribe(new RxObserver<String>() {
                                                @Override
                                                public void onError(Throwable e) {
                                                    // On failure the loading dialog is closed and the
                                                    // screen stays open with the text intact, so the
                                                    // doctor can tap commit again; an empty error
                                                    // message shows no toast.
                                                    LoadingDialog.dismiss();
                                                    String msg = e.getMessage();
                                                    if (!StringUtils.isEmpty(msg)) {
                                                        ToastHelper.show(msg);
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {
                                                    // Completion is treated as success: lists listening
                                                    // for RefreshAppointListEvent reload, then this
                                                    // screen closes. The String from onNext is not used.
                                                    LoadingDialog.dismiss();
                                                    EventBus.getDefault().post(new RefreshAppointListEvent());
                                                    finish();
                                                }

                                                @Override
                                                public void onNext(String result) {
                                                }
                                            });
                                }
                            }).create().show();
                }
            }
        });
        // The text box starts empty and the watcher fires only on changes, so commit has to be
        // disabled explicitly at start.
        mHintView.getActionBar().setActionEnabled(0, false);

    }

    private void loadSignStatus() {
        final IsDoctorSignRequest request = new IsDoctorSignRequest();
        // The doctor id comes from the logged-in user held by AppSession. It is a separate source
        // from the AppSession.doctorId string used when submitting.
        request.docId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                IsDoctorSignResponse response = (IsDoctorSignResponse) serializable;
                doctorSigned = response.flag;
                LoadingDialog.dismiss();
                // The keyboard is shown after both success and failure, so the doctor can type
                // even when the signature check fails.
                showKeyboard();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                LoadingDialog.dismiss();
                showKeyboard();
            }
        });
    }

    private void showKeyboard() {
        // Waits 300 ms, then calls showSoftInput on the main thread for the text box.
        Observable.timer(300L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(commentEdit, 0);
                    }
                });
    }
}
