/*
 * Lets the user edit three integer prices on one record, fetched by the id passed in the intent,
 * and save them back. onStart fetches the record, and its success listener fills the three fields,
 * sets the header from the organ and department texts and keeps the parsed record in employment.
 * Saving validates the fields, writes the prices into that record and sends it with an update
 * action. On success it posts an event for MyWorkPlaceActivity and closes the screen. organText is
 * set only by a successful load, so a save before one has succeeded does nothing. Leaving by the
 * back key asks for confirmation first.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.EmploymentUpdateAction;
import com.syteza.ngaridoctor.action.GetEmploymentByIdRequest;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Employment;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinicPriceActivity extends SysFragmentActivity {

    private Button saveButton;
    private EditText clinicPriceEdit;
    private EditText profClinicPriceEdit;
    private EditText specClinicPriceEdit;
    /**
     * Starts as an empty record, and a successful load replaces it with the parsed response body.
     * The update is then built on the loaded record, with only the three prices changed here.
     */
    private Employment employment = new Employment();
    /**
     * Read from the intent extra. It is 0 when the extra is absent, and that 0 goes to the fetch
     * as is.
     */
    private int employmentId;
    /**
     * Filled only by a successful load. saveClinicPrice returns without any message while this is
     * empty.
     */
    String organText;
    String departmentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentViewWithHintActionBar(R.layout.ngr_settings_activity_clinicprice);
        employmentId = getIntent().getIntExtra("employmentId", 0);
        this.initViews();
        // Tapping the action bar's navigation view shows a confirm dialog with no close listener
        // attached. Closing on confirm is wired only for the back key in onKeyDown.
        mHintView.getActionBar().getNavigationView()
                .setOnClickListener(new ClickListener() {
                    @Override
                    public void onClickInternal(View view) {
                        ConfirmDialog.show(ClinicPriceActivity.this, getString(R.string.ngr_settings_fanhuicannotsaveyouroperation));
                    }
                });
    }

    private void closeActivity() {
        finish();
    }

    private void initViews() {
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(mNoDoubleClickListener);
        clinicPriceEdit = (EditText) findViewById(R.id.edtclinicPrice);
        profClinicPriceEdit = (EditText) findViewById(R.id.edtprofClinicPrice);
        specClinicPriceEdit = (EditText) findViewById(R.id.edtspecClinicPrice);

        // Each of the three watchers strips one leading zero once the text has two or more
        // characters, then moves the cursor to the end. Because setText fires the watcher again,
        // repeated zeros are removed one at a time: "007" becomes "07", then "7". A lone "0" is
        // kept, which is why saveClinicPrice also checks for "0".
        clinicPriceEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String tempString = clinicPriceEdit.getText().toString();
                if (tempString.length() >= 2) {
                    if (tempString.substring(0, 1).equals("0")) {
                        tempString = tempString.substring(1, tempString.length());
                        clinicPriceEdit.setText(tempString);
                        clinicPriceEdit.setSelection(clinicPriceEdit.length());
                    }
                }
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Same leading-zero rule as the first watcher, applied to the second price field.
        profClinicPriceEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String tempString = profClinicPriceEdit.getText().toString();
                if (tempString.length() >= 2) {
                    if (tempString.substring(0, 1).equals("0")) {
                        tempString = tempString.substring(1, tempString.length());
                        profClinicPriceEdit.setText(tempString);
                        profClinicPriceEdit.setSelection(profClinicPriceEdit.length());
                    }
                }
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Same leading-zero rule, applied to the third price field.
        specClinicPriceEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String tempString = specClinicPriceEdit.getText().toString();
                if (tempString.length() >= 2) {
                    if (tempString.substring(0, 1).equals("0")) {
                        tempString = tempString.substring(1, tempString.length());
                        specClinicPriceEdit.setText(tempString);
                        specClinicPriceEdit.setSelection(specClinicPriceEdit.length());
                    }
                }
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Reloads on every start, so coming back to this screen overwrites any unsaved edits with the
     * server values.
     */
    protected void onStart() {
        super.onStart();
        loadData();
    }

    private void loadData() {
        GetEmploymentByIdRequest action = new GetEmploymentByIdRequest(this, employmentId);
        action.setFailureListener(this.loadErrorListener);
        action.setSuccessListener(loadSuccessListener);
        action.execute();

    }

    /**
     * Load failures are ignored. The fields stay as they were and organText stays unset, so Save
     * then returns silently.
     */
    private ResponseHandler.FailureListener loadErrorListener = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String message) {
        }
    };

    private ResponseHandler.SuccessListener loadSuccessListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            String response = responseInfo.result;
            // The status is found by a plain substring search on the raw text, not by parsing. If
            // the substring is absent, the response is dropped without a message.
            if (response.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject jo = new JSONObject(response).getJSONObject("body");
                    if (!jo.isNull("organIdText")) {
                        organText = jo.getString("organIdText");
                    }
                    if (!jo.isNull("departmentText")) {
                        departmentText = jo.getString("departmentText");
                    }

                    mHintView.getActionBar().setOrganTitle(organText,departmentText); //带机构名称的标题
                    if (!jo.isNull("clinicPrice")) {
                        // A stored price of exactly "0.0" shows as an empty field, so the user
                        // must enter a value before the save checks pass. Other values are cut to
                        // an int, e.g. 35.8 shows as "35".
                        if(jo.getString("clinicPrice").equals("0.0")){
                            clinicPriceEdit.setText("");
                        }else{
                            clinicPriceEdit.setText("" + (int) jo.getDouble("clinicPrice"));
                        }
                    }
                    if (!jo.isNull("profClinicPrice")) {
                        if(jo.getString("profClinicPrice").equals("0.0")){
                            profClinicPriceEdit.setText("");
                        }else{
                            profClinicPriceEdit.setText("" + (int) jo.getDouble("profClinicPrice"));
                        }
                    }
                    if (!jo.isNull("specClinicPrice")) {
                        if(jo.getString("specClinicPrice").equals("0.0")){
                            specClinicPriceEdit.setText("");
                        }else{
                            specClinicPriceEdit.setText("" + (int) jo.getDouble("specClinicPrice"));
                        }
                    }

                    // The body is parsed into employment only after the fields are filled. If a
                    // JSONException is thrown earlier, employment keeps its previous value.
                    String objectString = jo.toString();
                    employment = JsonUtils.fromJson(objectString, Employment.class);
                    // Only the first field gets its cursor moved to the end after loading.
                    clinicPriceEdit.setSelection(clinicPriceEdit.length());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            saveClinicPrice();
        }
    }

    /**
     * On failure the loading dialog is closed and the screen stays open with the user's input
     * intact.
     */
    private ResponseHandler.FailureListener saveErrorListener = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String message) {
            LoadingDialog.dismiss();
        }
    };

    private ResponseHandler.SuccessListener saveSuccessListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            String response = responseInfo.result;
            // Only a reply containing the 200 code posts the refresh event and closes the screen.
            // Any other reply just closes the dialog and leaves the screen open.
            if (response.indexOf("\"code\":200") != -1) {
                EventBus.getDefault().post(new MyWorkPlaceActivity.MyWorkPlaceParam());
                closeActivity();
            }
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure, which focuses that field and
     * shows a toast. The order is: organ text loaded, then each field non-empty (first, second,
     * third), then each field not exactly "0". For example, with the first field "80", the second
     * empty and the third "0", only the second field's empty message appears.
     */
    private void saveClinicPrice() {
        String organText = this.organText;
        String clinicPriceText = clinicPriceEdit.getText().toString();
        String profClinicPriceText = profClinicPriceEdit.getText().toString();
        String specClinicPriceText = specClinicPriceEdit.getText().toString();
        if (StringUtils.isEmpty(organText)) {
            return;
        } else if (StringUtils.isEmpty(clinicPriceText)) {
            clinicPriceEdit.requestFocus();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_clinic_price_not_empty), Toast.LENGTH_SHORT);
            return;
        } else if (StringUtils.isEmpty(profClinicPriceText)) {
            profClinicPriceEdit.requestFocus();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_profClinicPrice_price_not_empty), Toast.LENGTH_SHORT);
            return;
        } else if (StringUtils.isEmpty(specClinicPriceText)) {
            specClinicPriceEdit.requestFocus();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_specClinicPrice_price_not_empty), Toast.LENGTH_SHORT);
            return;
        } else if(clinicPriceText.equals("0")){
            clinicPriceEdit.requestFocus();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_clinic_price_not_zero), Toast.LENGTH_SHORT);
            return;
        }else if(profClinicPriceText.equals("0")){
            profClinicPriceEdit.requestFocus();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_profClinicPrice_price_not_zero), Toast.LENGTH_SHORT);
            return;
        }else if(specClinicPriceText.equals("0")){
            specClinicPriceEdit.requestFocus();
            ToastHelper.show(getResources().getString(R.string.ngr_settings_specClinicPrice_price_not_empty), Toast.LENGTH_SHORT);
            return;
        }else {
            // Guards the case where the parsed load result left employment null.
            if (this.employment == null) {
                this.employment = new Employment();
            }
            // Only the three prices are changed; the rest of the record is sent as loaded. The
            // loading dialog shown next is closed by whichever save listener runs.
            this.employment.setClinicPrice(Double.parseDouble(clinicPriceText));
            this.employment.setProfClinicPrice(Double.parseDouble(profClinicPriceText));
            this.employment.setSpecClinicPrice(Double.parseDouble(specClinicPriceText));
            LoadingDialog.show(this);
            EmploymentUpdateAction action = new EmploymentUpdateAction(this, employment);
            action.setFailureListener(this.saveErrorListener);
            action.setSuccessListener(this.saveSuccessListener);
            action.updateEmployment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key shows the confirm dialog and is consumed here; confirming closes the
        // screen. Other keys are passed on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ConfirmDialog.show(ClinicPriceActivity.this, getString(R.string.ngr_settings_edit_page_cancel_confirm1), new DialogClickListener() {
                @Override
                public void onClick() {
                    closeActivity();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These overrides do nothing. The screen takes its input from the intent in onCreate.
     */
    @Override
    public void resloveIntent(Intent data) {
    }

    @Override
    public Object getInstanceParam(Object ps) {
        return null;
    }

    @Override
    public void handle(View param, Object obj) {

    }
}
