/*
 * Edits the recipe consultation switch and price of a ConsultSet passed in through the Intent, and
 * reports the server's answer by its JSON code. onCreate fills the price with the cursor at its
 * end, shows a tip row in place of an editable field when canModifyRecipeConsultPrice is false,
 * and makes the switch and a surrounding row clickable. onClick either flips recipeConsultStatus
 * under a permission check, or focuses the price field and forces the keyboard up. The back key or
 * the left title button stores the parsed price and submits consultSet, and each callback ends
 * with finish.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import org.json.JSONException;
import org.json.JSONObject;

public class EditRecipeConsultationActivity extends SysFragmentActivity {

    private EditText priceEdit;
    private ToggleButton adviceToggle;
    private LinearLayout priceLayout;
    private TextView introduceHint;
    /**
     * resloveIntent sets this from the "consultSet" extra, and onCreate reads it right after
     * super.onCreate. All toggles and the price are written into it before submit.
     */
    private ConsultSet consultSet;

    /**
     * 启动
     *
     * @param context
     */
    public static void start(Context context, ConsultSet consultSet) {
        Intent intent = new Intent(context, EditRecipeConsultationActivity.class);
        intent.putExtra("consultSet",consultSet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_recipe_consultation, R.id.topbar_fragment, -1);
        priceEdit = (EditText)findViewById(R.id.price);
        adviceToggle = (ToggleButton)findViewById(R.id.adviceonline);
        priceLayout = (LinearLayout)findViewById(R.id.layout_price);
        priceEdit.setText(SystemUtils.formatDouble(consultSet.recipeConsultPrice));
        // Puts the cursor after the last character of the formatted price, e.g. after "12" for
        // 12.0.
        priceEdit.setSelection(SystemUtils.formatDouble(consultSet.recipeConsultPrice).length());
        LinearLayout ll_tip = (LinearLayout) findViewById(R.id.textview_tip);
        refreshStatusView();
        introduceHint = (TextView) findViewById(R.id.introduce_hint);
        introduceHint.setText(consultSet.recipeConsultDesc);
        // The relativelayout entry makes a tap on the row around the field open the keyboard (see
        // onClick).
        setClickableItems(new int[]{R.id.adviceonline,R.id.relativelayout});
        priceEdit.setEnabled(consultSet.canModifyRecipeConsultPrice);
        if (consultSet.canModifyRecipeConsultPrice){
            ll_tip.setVisibility(View.GONE);
        }else{
            ll_tip.setVisibility(View.VISIBLE);
        }
        // The watcher is added after the initial text, so the stored price is shown unchanged.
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
                // One leading zero is cut per change, and setText re-runs the watcher: "007"
                // becomes "07" and then "7", and "0.5" becomes ".5". A lone "0" stays.
                if(temp.length() > 1 && temp.charAt(0) == '0'){
                    priceEdit.setText(temp.substring(1,temp.length()));
                    priceEdit.setSelection(priceEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.adviceonline) {//切换处方咨询开关
            // Only switching on from 0 needs canModifyRecipeConsultStatus. Without it a dialog
            // shows and nothing changes. Switching off is not checked.
            if (consultSet.recipeConsultStatus == 0&&!consultSet.canModifyRecipeConsultStatus){
                ConfirmDialog.show(this, "您没有相关权限", null);
                return;
            }

            // 1 becomes 0 and anything else becomes 1, in memory until the save.
            consultSet.recipeConsultStatus = consultSet.recipeConsultStatus == 1 ? 0 : 1;
            refreshStatusView();
        }else if(v.getId() == R.id.relativelayout){
            // Focus moves to the price field first, so the forced soft keyboard types into it.
            priceEdit.requestFocus();
            InputMethodManager inputManager =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key sends the save; the screen closes when a result callback calls finish.
        savePrice();
    }

    private void savePrice(){
        // An empty price, or one that is not a number such as a lone decimal point, is saved as 0.
        consultSet.recipeConsultPrice = SystemUtils.parsePrice(priceEdit.getText().toString());
        submit();
    }


    @Override
    public void handle(View titleView, Object obj) {
        // Only the left title button saves.
        if (titleView != null && titleView.getId() == R.id.left){
            savePrice();
        }
    }

    private void refreshStatusView(){
        if(consultSet.recipeConsultStatus == 1){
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
            try {
                // The body is parsed as JSON. If parsing fails or a field is missing, the failure
                // text is shown and the screen finishes.
                JSONObject response = new JSONObject(responseInfo.result);
                int code = response.getInt("code");
                // Code 200 finishes with no message. 609 shows the server's own msg text as a
                // short toast. Any other code, e.g. 500, shows the generic failure text. finish
                // runs after the switch in every case.
                switch (code){
                    case 200:
                        break;

                    case 609:

                        ToastHelper.showShort(response.getString("msg"));

                        break;
                    default:
                        ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
                        break;
                }
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
                finish();
            }
        }
    };

    private ResponseHandler.FailureListener submitFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            // A transport failure shows the generic failure text and closes the screen, just like
            // a bad code.
            ToastHelper.show(getText(R.string.ngr_settings_commit_fail), Config.appContext);
            finish();
        }
    };

    private void submit(){
        // The whole consultSet is sent, with this screen's two callbacks attached.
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
        // Only an exact TopbarFragment gets a param; any other object gets null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_settings_personal_setting_recipe_consult));
            return param;
        }
        return null;
    }
}
