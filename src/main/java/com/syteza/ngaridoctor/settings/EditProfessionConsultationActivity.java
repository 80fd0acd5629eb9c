/*
 * Edits the professor consultation switch and price held in a ConsultSet passed in through the
 * Intent. onCreate shows the stored price and description, and disables the price field when
 * canModifyProfessorConsultPrice is false. onClick flips professorConsultStatus, and
 * refreshStatusView redraws the switch and price row. The back key or the top bar's left button
 * writes the parsed price into consultSet and submits it with SaveConsultSetTask, and either
 * result callback finishes the screen.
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
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.SaveConsultSetTask;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.ConsultSet;

@Route(path="/settings/editprofession")
public class EditProfessionConsultationActivity extends SysFragmentActivity {

    private EditText priceEdit;
    private ToggleButton adviceToggle;
    private LinearLayout priceLayout;
    private TextView introduceHint;
    /**
     * Set by resloveIntent from the "consultSet" extra. onCreate reads it straight after
     * super.onCreate, so it must be present by then. All edits on this screen go into this object.
     */
    private ConsultSet consultSet;

    /**
     * 启动
     *
     * @param context
     */
    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditProfessionConsultationActivity.class);
        // The key must match the one resloveIntent reads.
        intent.putExtra("consultSet",consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_profesion_consultation, R.id.topbar_fragment, -1);
        priceEdit = (EditText)findViewById(R.id.price);
        adviceToggle = (ToggleButton)findViewById(R.id.adviceonline);
        priceLayout = (LinearLayout)findViewById(R.id.layout_price);
        // The price is written before the watcher is added, so the shown value is not touched by
        // the leading-zero rule.
        priceEdit.setText(SystemUtils.formatDouble(consultSet.professorConsultPrice));
        introduceHint = (TextView) findViewById(R.id.introduce_hint);
        introduceHint.setText(consultSet.professorConsultDesc);
        refreshStatusView();
        setClickableItems(new int[]{R.id.adviceonline});
        priceEdit.setEnabled(consultSet.canModifyProfessorConsultPrice);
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
                // Removes one leading zero per change. setText re-enters the watcher, so "009"
                // ends as "9", and "0.8" becomes ".8". A single "0" stays.
                if(temp.length() > 1 && temp.charAt(0) == '0'){
                    priceEdit.setText(temp.substring(1,temp.length()));
                    // Keeps the cursor at the end after the text is replaced.
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adviceonline) {//切换专家咨询开关
            // This switch has no permission check: 1 turns to 0 and any other value to 1. The
            // change is kept in memory until savePrice submits it.
            consultSet.professorConsultStatus = consultSet.professorConsultStatus == 1 ? 0 : 1;
            refreshStatusView();
        }
    }

    @Override
    public void onBackPressed() {
        // The save is sent, and the screen stays open until a callback calls finish.
        savePrice();
    }

    private void savePrice(){
        // An empty field, or one that holds no number, is stored as price 0.
        consultSet.professorConsultPrice = SystemUtils.parsePrice(priceEdit.getText().toString());
        submit();
    }


    @Override
    public void handle(View titleView, Object obj) {
        // Only the left title button saves; other title views and null are ignored.
        if (titleView != null && titleView.getId() == R.id.left){
            savePrice();

        }
    }

    private void refreshStatusView(){
        // Compares the int status directly. Only 1 shows the price row with the on background.
        if(consultSet.professorConsultStatus == 1){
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
            // The raw body is searched for the literal "code":200. If it is absent, the failure
            // toast shows, and finish runs in both cases.
            if(responseInfo.result.indexOf("\"code\":200")== -1){
                ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            }
            finish();
        }
    };

    private ResponseHandler.FailureListener submitFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // A request failure shows the same failure text and also closes the screen.
            ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            finish();
        }
    };

    private void submit(){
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
        // Exact class match: the param gives the bar layout, the back icon for the left button and
        // the title.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_settings_personal_setting_profession_consult));
            return param;
        }
        return null;
    }
}
