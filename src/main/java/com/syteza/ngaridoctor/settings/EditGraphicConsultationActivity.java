/*
 * Lets the doctor switch online consultation on or off and edit its price in a ConsultSet passed
 * in through the launching Intent. resloveIntent fills consultSet, onCreate shows its description,
 * price and switch, and onClick flips the status in memory while refreshStatusView keeps the
 * switch and price row in step. Leaving by the back key or the top bar's left button parses the
 * price into consultSet and sends the whole object with SaveConsultSetTask. Both result callbacks
 * call finish, so the screen closes only once the request has answered.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetTask;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.ConsultSet;

/**
 * 图文咨询
 */
@Route(path="/settings/editgraphic")
public class EditGraphicConsultationActivity extends SysFragmentActivity {

    /**
     * Initial text is the stored price as formatDouble writes it, e.g. 12.5 shows as "12.5" and
     * 12.0 as "12"; a null price leaves the field empty.
     */
    private EditText priceEdit;
    private ToggleButton adviceToggle;
    private LinearLayout priceLayout;
    private TextView introduceHint;
    /**
     * Filled by resloveIntent from the "consultSet" extra. onCreate uses it right after
     * super.onCreate, so it must be set by then. Every edit on this screen goes into this object.
     */
    private ConsultSet consultSet;

    /**
     * 启动
     *
     * @param context
     */
    public static void start(Context context, ConsultSet consultSet) {
        // The extra key here must match the one read in resloveIntent.
        Intent intent = new Intent(context, EditGraphicConsultationActivity.class);
        intent.putExtra("consultSet", consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_graphic_consultation, R.id.topbar_fragment, -1);
        priceEdit = (EditText) findViewById(R.id.price);
        adviceToggle = (ToggleButton) findViewById(R.id.adviceonline);
        priceLayout = (LinearLayout) findViewById(R.id.layout_price);
        introduceHint = (TextView) findViewById(R.id.introduce_hint);
        LinearLayout ll_tip = (LinearLayout) findViewById(R.id.textview_tip);
        introduceHint.setText(consultSet.onLineConsultDesc);
        // The price is set before the watcher is attached, so the stored value is shown as
        // formatted and is not passed through the leading-zero rule.
        if(consultSet.getOnLineConsultPrice() != null)
            priceEdit.setText(SystemUtils.formatDouble(consultSet.getOnLineConsultPrice()));
        refreshStatusView();
        setClickableItems(new int[]{R.id.adviceonline});
        // A price that may not be changed disables the field and shows the tip row instead.
        priceEdit.setEnabled(consultSet.canModifyOnLineConsultPrice);
        if (consultSet.canModifyOnLineConsultPrice){
            ll_tip.setVisibility(View.GONE);
        }else{
            ll_tip.setVisibility(View.VISIBLE);
        }
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                if (StringUtils.isEmpty(temp))
                    return;
                // Drops one leading zero whenever the text is longer than one character, e.g. "05"
                // becomes "5". setText runs this watcher again, so "007" goes to "07" and then to
                // "7", and "0.5" becomes ".5". A lone "0" is kept.
                if(temp.length() > 1 && temp.charAt(0) == '0'){
                    priceEdit.setText(temp.substring(1,temp.length()));
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adviceonline) {//切换图文咨询开关
            // Only switching on from status 0 is blocked when canModifyOnLineConsultStatus is
            // false. Switching off from 1 always goes through. A blocked tap shows the dialog and
            // leaves the status unchanged.
            if (consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 0&&!consultSet.canModifyOnLineConsultStatus){
                ConfirmDialog.show(this,"您没有相关权限，",null);
                return;
            }
            // 1 becomes 0 and any other value becomes 1. The change stays in memory until
            // savePrice submits it.
            consultSet.setOnLineStatus(consultSet.getOnLineStatus() == 1 ? 0 : 1);
            refreshStatusView();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not close the screen here; the save is sent, and a result callback
        // calls finish.
        savePrice();
    }

    private void savePrice(){
        // An empty field, or one that holds no number such as a lone decimal point, is saved as 0.
        consultSet.setOnLineConsultPrice(SystemUtils.parsePrice(priceEdit.getText().toString()));
        submit();
    }


    @Override
    public void handle(View titleView, Object obj) {
        // Only the top bar's left button saves. A null view or any other title view is ignored.
        if (titleView != null && titleView.getId() == R.id.left){
            savePrice();

        }
    }

    private void refreshStatusView(){
        if(consultSet.getOnLineStatus() != null && consultSet.getOnLineStatus() == 1){
            priceLayout.setVisibility(View.VISIBLE);
            adviceToggle.setChecked(true);
            adviceToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        }else{
            priceLayout.setVisibility(View.GONE);
            adviceToggle.setChecked(false);
            adviceToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }
    }

    private ResponseHandler.SuccessListener submitSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is judged by finding the exact text "code":200 in the raw body. A body
            // without that text, even one with a space after the colon, shows the failure toast.
            // The screen finishes either way.
            if(responseInfo.result.indexOf("\"code\":200")== -1){
                ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            }
            finish();
        }
    };

    private ResponseHandler.FailureListener submitFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            finish();
        }
    };

    private void submit(){
        // Sends the whole consultSet, not only the fields edited here.
        SaveConsultSetTask task = new SaveConsultSetTask(this,consultSet);
        task.setSuccessListener(submitSuccessCallback);
        task.setFailureListener(submitFailCallback);
        task.sendRequest();
    }

    @Override
    public void resloveIntent(Intent intent) {
        consultSet = (ConsultSet) intent.getSerializableExtra("consultSet");
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // Only an exact TopbarFragment gets the param; a subclass gets null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(this.getText(R.string.ngr_settings_gp_accept_gp_consultation_title).toString());
            return param;
        }
        return null;
    }
}
