/*
 * Lets the user write a phrase of up to 200 characters and save it to the server, either as a new
 * phrase or as an edit of one passed in the launching Intent under "PhraseDetail". onCreate reads
 * that extra into text and phraseDetail. init binds the views and keeps the save button disabled
 * until the content is non-empty and differs from text. onClick builds a ComLanRequest whose
 * method name and ids depend on whether phraseDetail was present. The two listeners dismiss the
 * loading dialog and report the outcome, and a save closes the screen only when the response body
 * parses to "true".
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ComLanRequest;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.PhraseDetail;
import com.syteza.ngaridoctor.http.response.CommonResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

public class EditPhraseActivity extends SysFragmentActivity {
    private LinearLayout llback;
    private SysEditText edtcontent;
    private Button btnsave;

    private TextView lblcenter;

    /**
     * Original phrase text, empty for a new phrase; edits are compared against it so unchanged
     * content cannot be saved.
     */
    private String text = "";

    PhraseDetail phraseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ease_activity_edit_phrase);
        // Returning here skips init, so no views are bound and no listeners are attached for a
        // disallowed activity.
        if(!AppSession.getInstance().isActivityAllowed(this)){
            return;
        }
        phraseDetail = (PhraseDetail) getIntent().getSerializableExtra("PhraseDetail");
        if (phraseDetail != null) {
            text = phraseDetail.words;
        }

        init();
    }

    private void init() {
        edtcontent = (SysEditText) findViewById(R.id.edtcontent);
        btnsave = (Button) findViewById(R.id.at_save);
        llback = (LinearLayout) findViewById(R.id.llback);
        lblcenter = (TextView) findViewById(R.id.lblcenter);
        // Disabled up front so a prefilled phrase cannot be saved until the user actually changes
        // it.
        disableSaveBtn();
        // The title follows text, not phraseDetail, so a PhraseDetail with empty words shows the
        // add title but still saves through updateCommonLan.
        if (!StringUtils.isEmpty(text)) {
            edtcontent.setText(text);
            lblcenter.setText(getResources().getString(R.string.edit_phrase));
        } else {
            lblcenter.setText(getResources().getString(R.string.add_phrase));
        }

        edtcontent.setMaxLength(200);
        edtcontent.setMaxLengthShow(true);
        edtcontent.setSelection(edtcontent.length());//将光标移至文字末尾
        edtcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, with text "hello", typing "hello!" enables save, deleting back to
                // "hello" disables it again, and clearing the field disables it.
                if ((s != null && StringUtils.isEmpty(s.toString())) || s == null || text.equals(s.toString())) {
                    disableSaveBtn();
                } else {
                    enableSaveBtn();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        setClickableItems(new int[]{R.id.at_save, R.id.llback});
    }

    private void enableSaveBtn() {
        btnsave.setEnabled(true);
        btnsave.setTextColor(0xFF39C8B3);
    }

    private void disableSaveBtn() {
        btnsave.setEnabled(false);
        btnsave.setTextColor(0xFFDFDFDF);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.at_save) {
            String content = edtcontent.getText().toString();
            if(StringUtils.isEmpty(content)){
                return;
            }

            // Defaults describe a new phrase: commonId 0, addCommonLan, and bussType from the
            // "bussType" extra (0 if absent); an existing phrase overrides all three.
            int commonId = 0;
            int bussType = 0;
            String method = "addCommonLan";

            int hospitalId = Integer.valueOf(AppSession.doctorId);
            if (phraseDetail != null) {
                bussType = phraseDetail.bussType;
                commonId = phraseDetail.commonId;
                method = "updateCommonLan";
            } else {
                bussType = getIntent().getIntExtra("bussType", 0);
            }
            ComLanRequest request = new ComLanRequest(EditPhraseActivity
                    .this, commonId, hospitalId, bussType, content, method);
            request.setFailureListener(mFailListener);
            request.setSuccessListener(mSuccessListener);
            request.send();
            // Shown after send; each listener dismisses it first, whichever way the request ends.
            LoadingDialog.show(this);
        } else if (id == R.id.llback) {
            goback();
        }

    }

    private FailureListener mFailListener = new FailureListener() {

        @Override
        public void processFail(int error, String msg) {
            LoadingDialog.dismiss();
            ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
        }
    };

    private SuccessListener mSuccessListener = new SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            // This is a plain substring test on the raw text, so it matches only when the JSON is
            // written exactly as "code":200 with no space after the colon.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                if (responseInfo.result.indexOf("\"body\":") != -1) {
                    try {
                        ObjectMapper objectMapper = Config.jsonMapper;
                        CommonResponse res = objectMapper.readValue(responseInfo.result, CommonResponse.class);
                        // The body is compared as the string "true", so any other value, including
                        // null, is reported as a failed save.
                        if ("true".equals(res.body)) {
                            ToastHelper.show(getString(R.string.save_sucess), Toast.LENGTH_SHORT);
                            goback();
                        } else {
                            ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                        }
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    private void goback() {
        // The caller receives RESULT_OK both after a successful save and when the user just
        // presses back.
        setResult(Activity.RESULT_OK);
        finish();
    }

}
