/*
 * Shows the logged-in doctor's beizan count on a single screen. The doctor is taken from the
 * session in onCreate. Each onResume sends GetNumByDoctorAction with that doctor's id, and
 * numCallback parses the JSON reply and writes feedbakDocNum into the text view. The back arrow in
 * the top bar finishes the activity.
 */
package com.syteza.ngaridoctor.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetNumByDoctorAction;
import com.syteza.ngaridoctor.http.response_legency.GetNumByDoctorResponse;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;

/**
 * 贝赞次数Activity
 */
@Route(path = "/main/beizan")
public class BeizanActivity extends SysFragmentActivity {

    private ImageView backImage;
    private TextView beizanNumText;
    private Doctor doctor;

    protected void onCreate(Bundle savedInstanceState) {
        // The base activity receives the layout, the top bar fragment container and -1, and
        // inflates the screen before initViews looks up the views.
        super.onCreate(savedInstanceState, R.layout.activity_beizan, com.hyphenate.easeui.R.id.topbar_fragment,
                -1);
        // Read once with no null checks, so the session must already hold a logged-in user that
        // has a doctor.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the count each time the user returns to
        // this screen.
        loadFeedbackNum();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(com.hyphenate.easeui.R.id.left);
        backImage.setOnClickListener(mNoDoubleClickListener);
        beizanNumText = (TextView) findViewById(R.id.beizanshu);
    }

    protected void loadFeedbackNum() {
        final GetNumByDoctorAction action = new GetNumByDoctorAction(this, doctor.getDoctorId());
        action.setSuccessListener(numCallback);
        action.execute();
    }
    private ResponseHandler.SuccessListener numCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {

            ObjectMapper jsonMapper = Config.jsonMapper;
            try {
                // Only replies containing the literal "code":200 are parsed. Any other reply, or a
                // parse error caught below, leaves the previous text in place.
                if (response.result.indexOf("\"code\":200") != -1) {
                    GetNumByDoctorResponse getNumByDoctorResponse = jsonMapper.readValue(response.result, GetNumByDoctorResponse.class);
                    GetNumByDoctorResponse.GetNumByDoctorBody body = getNumByDoctorResponse.getBody();
                    int feedbakNum = body.feedbakDocNum;
                    beizanNumText.setText(String.valueOf(feedbakNum));
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The top bar's back arrow closes the screen.
            case com.hyphenate.easeui.R.id.left:
                finish();
                break;
        }
    }


    @Override
    public Object getInstanceParam(Object o) {
        // Returning null gives the top bar fragment no custom parameters.
        return null;
    }

    @Override
    public void resloveIntent(Intent intent) {

    }


}
