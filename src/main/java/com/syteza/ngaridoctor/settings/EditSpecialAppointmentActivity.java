/*
 * Edits a ConsultSet's patient transfer switch and price, shown under the special appointment
 * title. onCreate colours part of the hint text, shows the stored price as a whole number and
 * draws the switch. onClick flips the transfer status, and refreshStatusView shows or hides the
 * price row. The back key or the left title button parses the price into consultSet and submits it
 * with SaveConsultSetTask, and either callback finishes the screen. Neither the switch nor the
 * price field is gated by a permission flag here.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

public class EditSpecialAppointmentActivity extends SysFragmentActivity {

    private EditText priceEdit;
    private LinearLayout priceLayout;
    private ToggleButton specialToggle;
    /**
     * Set from the "consultSet" extra by resloveIntent, and read right after super.onCreate, so it
     * must be filled by then.
     */
    private ConsultSet consultSet;
    /**
     * 启动
     * @param context
     */
    public static void start(Context context, ConsultSet consultSet){
        Intent intent = new Intent(context, EditSpecialAppointmentActivity.class);
        intent.putExtra("consultSet",consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_special_appointment, R.id.topbar_fragment, -1);
        TextView tv = (TextView)findViewById(R.id.introduce_hint);
        // Copies the layout's current hint text so that a colour span can be laid over it.
        SpannableStringBuilder builder = new SpannableStringBuilder(tv.getText());
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xffff772b);
        // Colours the characters at index 6 up to 8. The hint text must be at least 9 characters
        // long, or setSpan throws. With EXCLUSIVE_INCLUSIVE, text typed at the span's end takes
        // the colour and text at its start does not.
        builder.setSpan(redSpan, 6, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv.setText(builder);
        priceEdit = (EditText)findViewById(R.id.price);
        specialToggle = (ToggleButton)findViewById(R.id.special_appointment);
        priceLayout = (LinearLayout)findViewById(R.id.layout_price);
        if(consultSet.getPatientTransferPrice() != null)
            priceEdit.setText(String.valueOf(consultSet.getPatientTransferPrice().intValue()));
        refreshStatusView();
        setClickableItems(new int[]{R.id.special_appointment});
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
                // Cuts one leading zero per change; setText re-runs the watcher, so "008" ends as
                // "8", and "0.5" becomes ".5". A lone "0" is kept.
                if(temp.length() > 1 && temp.charAt(0) == '0'){
                    priceEdit.setText(temp.substring(1,temp.length()));
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.special_appointment) {
            // 1 becomes 0 and any other value becomes 1, held in memory until the save.
            consultSet.setPatientTransferStatus(consultSet.getPatientTransferStatus() == 1 ? 0 : 1);
            refreshStatusView();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key sends the save; the screen closes when a result callback calls finish.
        savePrice();
    }

    private void savePrice(){
        // An empty field, or one that holds no number such as a lone decimal point, is submitted
        // as price 0.
        consultSet.setPatientTransferPrice(SystemUtils.parsePrice(priceEdit.getText().toString()));
        submit();
    }


    @Override
    public void handle(View titleView, Object obj) {
        // Only the left title button saves; a null view or any other view does nothing.
        if (titleView != null && titleView.getId() == R.id.left){
            savePrice();

        }
    }

    private void refreshStatusView(){
        // A null status counts as off: the price row is hidden and the off background is used.
        if(consultSet.getPatientTransferStatus() != null && consultSet.getPatientTransferStatus() == 1){
            priceLayout.setVisibility(View.VISIBLE);
            specialToggle.setChecked(true);
            specialToggle.setBackgroundResource(R.drawable.ngr_settings_kai);
        }else{
            priceLayout.setVisibility(View.GONE);
            specialToggle.setChecked(false);
            specialToggle.setBackgroundResource(R.drawable.ngr_settings_guan);
        }
    }

    private ResponseHandler.SuccessListener submitSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // The raw body must contain the exact text "code":200, or the failure toast shows. The
            // screen finishes either way.
            if(responseInfo.result.indexOf("\"code\":200")== -1){
                ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            }
            finish();
        }
    };

    private ResponseHandler.FailureListener submitFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // A request failure shows the failure text and closes the screen.
            ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            finish();
        }
    };

    private void submit(){
        // Submits the whole consultSet, not just the transfer fields.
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
        // Exact class match, so any other caller gets null.
        if(obj.getClass() == TopbarFragment.class){
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(this.getText(R.string.ngr_settings_gp_accept_special_appointment).toString());
            return param;
        }
        return null;
    }
}
