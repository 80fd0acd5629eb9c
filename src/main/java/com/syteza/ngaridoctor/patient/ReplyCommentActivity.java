/*
 * Lets the doctor type a feedback text and submit it as an Advice of type "doctor" whose user id
 * is the logged-in doctor's mobile number. The four-argument super.onCreate builds the layout and
 * top bar, whose settings come from getInstanceParam, and initTopbar then starts the submit text
 * disabled and hands it to the edit field. Top bar taps reach handle: the left icon closes, with a
 * confirmation when text was typed, and the right text checks the text and sends it with
 * SaveAdviceAction. The result comes back to successCallback or failCallback, and only a success
 * closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveAdviceAction;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.Advice;

public class ReplyCommentActivity extends SysFragmentActivity{
    private TextView titleView;
    private SysEditText contentEdit;

    /**
     * Needs no extras; the form always starts empty.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ReplyCommentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        final int layout = R.layout.ngr_patient_act_comment;
        final int topBarId = R.id.topbar_fragment;
        final int menuId = -1;
        // This overload sets the content layout and top bar itself, so there is no setContentView
        // call and the views are looked up only after it.
        super.onCreate(savedInstanceState, layout, topBarId, menuId);
        initViews();
        initTopbar();
    }

    private void initViews() {
        contentEdit = (SysEditText) findViewById(R.id.comment_content);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    private void initTopbar() {
        ((TopbarFragment) mFragmentTopBar).getRightTextView().setEnabled(false);
        // The same right text view is given to the editor through setEnableSwitchView, so its
        // enabled state is left to the editor from here on.
        contentEdit.setEnableSwitchView(((TopbarFragment) mFragmentTopBar).getRightTextView());
        titleView.setVisibility(View.GONE);
        contentEdit.setHint(getString(R.string.ngr_patient_model_hint));
    }

    /**
     * Left empty because the top bar delivers its taps to handle instead.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void handle(View view, Object object) {
        // A null view is ignored, so handle can be called without a view.
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.left) {
            // A typed text triggers a confirmation before closing; the dialog can't be cancelled
            // from outside, so only the yes and no buttons end it.
            if (!StringUtils.isEmpty(
                    contentEdit.getText().toString())) {
                ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                alertDialogBuilder.setMessage(R.string.edit_page_cancel_confirm1);
                alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.shi,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                    }
                                });
                alertDialogBuilder.setNegativeButton(R.string.fou,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                finish();
            }
        } else if (id == R.id.righttext) {
            String comment = contentEdit.getText().toString();
            // An empty text is stopped here with a toast and no request is sent.
            if (StringUtils.isEmpty(comment)) {
                ToastHelper.showResourceInContext(this, R.string.text_is_null, Config.shortTimeout);
                return;
            }
            Advice comments = new Advice();
            comments.setUserId(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getMobile());
            comments.setAdviceContent(comment);
            // The advice type is fixed to "doctor" for everything sent from this screen.
            comments.setAdviceType("doctor");
            SaveAdviceAction action = new SaveAdviceAction(ReplyCommentActivity.this, comments);
            action.setSuccessListener(successCallback);
            action.setFailureListener(failCallback);
            // The outcome is handled asynchronously by the two listeners set above.
            action.saveAdvice();
        }
    }


    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> resultInfo) {
            // Success is decided by finding the exact text "code":200 in the raw response body, so
            // the body must have no space after the colon to count as success.
            if (resultInfo.result.indexOf("\"code\":200") != -1) {
                ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.ngr_patient_comment_upload_success, Config.shortTimeout);
                // The screen finishes only on success; on failure the typed text stays in the form
                // for another try.
                ReplyCommentActivity.this.finish();
            } else {
                ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.ngr_patient_comment_upload_fail, Config.shortTimeout);
            }
        }
    };

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {
            // A failed request shows the same toast as a rejected one, and the form stays open.
            ToastHelper.showResourceInContext(ReplyCommentActivity.this, R.string.ngr_patient_comment_upload_fail, Config.shortTimeout);
        }
    };

    @Override
    public Object getInstanceParam(Object instanceClass) {
        TopbarFragment.TopbarParam param = null;
        // Exact class match: only TopbarFragment gets the title, back icon and submit label.
        if (instanceClass.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getText(R.string.ngr_patient_model_cuowufankui).toString());
            param.setRightText(getText(R.string.ngr_patient_commit).toString());
        }
        return param;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

}
