/*
 * Composes a text message for a group of patients and sends it with MassMsgSender. onCreate reads
 * the recipient count and tag selection from the extras. initViews works out the number shown and
 * adds the send action to the action bar. The send action calls sendMessage, which checks the
 * text, shows a loading dialog and sends the request. The callbacks close that dialog; a response
 * containing "code":200 refreshes the patient list through EventBus and closes the screen.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MassMsgSender;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class SendGroupMessageActivity extends SysFragmentActivity implements TextWatcher {
    private SysEditText contentEdit;   //发送的短信内容
    private TextView countView;        //发送的人数
    private String messageText = "";
    /**
     * The total passed in, which initViews turns into the number of recipients actually shown.
     */
    private int totalNum = 0;

    ActionbarFrameLayout.ActionItem2 actionBarItem;

    private int groupType = 0;
    private String tagName = "";
    private List<String> checkedTags;
    private List<String> uncheckedTags;
    /**
     * True when every patient is selected, in which case uncheckedTags lists the ones excluded.
     */
    private boolean showAllLabels; //是否是全部病人

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_sendgroupmessage);
        // Any exception while reading the extras is only printed, and the fields keep their
        // defaults.
        try {
            Bundle bundle = getIntent().getExtras();
            totalNum = bundle.getInt("totalnum", 0);
            showAllLabels = bundle.getBoolean("isshowlableall", false);
            groupType = bundle.getInt("type", 0);
            tagName = bundle.getString("tagname", "");
            checkedTags = bundle.getStringArrayList("checked");
            uncheckedTags = bundle.getStringArrayList("unchecked");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Created before initViews, which adds it to the action bar.
        actionBarItem = new ActionbarFrameLayout.ActionItem2(getResources().getString(R.string.ngr_patient_send)) {

            @Override
            public void onItemClick(View v) {
                sendMessage();
            }
        };

        initViews();
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.patientnumber);
        // Example: with all selected, a total of 30 and 4 unchecked gives 26. Without all
        // selected, the count is the size of checkedTags, for example 5.
        if (showAllLabels) {//勾选全部，则需要减去未选打标签人的个数
            totalNum = totalNum - uncheckedTags.size();
        } else { //未勾选全部时，则显示已选病人的个数
            totalNum = checkedTags.size();
        }
        // Concatenating with "" passes a String, so setText does not treat the number as a
        // resource id.
        countView.setText("" + totalNum);
        contentEdit = (SysEditText) findViewById(R.id.edtcontent);
        contentEdit.addTextChangedListener(this);

        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_patient_sendgroupmessage));
        mHintView.getActionBar().addAction(actionBarItem);
    }

    private void sendMessage() {
        messageText = contentEdit.getText().toString();
        // Empty text sends nothing. The user gets a toast, focus moves back to the input and the
        // soft keyboard is toggled.
        if (!StringUtils.isEmpty(messageText)) {
            LoadingDialog.show(this, R.string.send_loading);
            // AppSession.doctorId is a string parsed to int here, and all selection parameters
            // travel to the sender unchanged.
            MassMsgSender msgSender = new MassMsgSender(this, Integer.parseInt(AppSession.doctorId), messageText, showAllLabels, groupType, tagName, checkedTags, uncheckedTags);
            msgSender.setFailureListener(failCallback);
            msgSender.setSuccessListener(successCallback);
            msgSender.sendRequest();
        } else {
            ToastHelper.show(getString(R.string.ngr_patient_patient_pleaseinputmessagecontent), Toast.LENGTH_SHORT);
            contentEdit.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void finishPage() {
        finish();
    }

    /**
     * Failure only closes the loading dialog; the page stays open with the text kept and no
     * message shown.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int statusCode, String message) {
            LoadingDialog.dismiss();
        }
    };
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper jsonMapper = Config.jsonMapper;
            LoadingDialog.dismiss();
            // Success is decided by a plain substring search on the raw response. Only the exact
            // text "code":200 with no space counts, and anything else shows the failure toast.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new PatientListRefresh());

                ToastHelper.show(getResources().getString(R.string.ngr_patient_sendmessagesuccess),
                        Toast.LENGTH_SHORT);

                finishPage();
            } else {
                ToastHelper.show(getResources().getString(R.string.ngr_patient_sendmessagefail),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public Object getInstanceParam(Object type) {
        return null;
    }

    @Override
    public void handle(View view, Object data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page through finishPage before the base class handles the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
