/*
 * Registered as an ARouter service that opens a doctor's page by id: it requests the doctor with
 * GetDoctorByIdAction and chooses a screen once the response arrives. Team doctors open the
 * famous-doctor-group route when they are experts, or GroupDetailExActivity otherwise; all other
 * doctors open DoctorIntroduceActivity. A loading dialog is shown right after the request starts
 * and is dismissed on failure or once a doctor is parsed. The calling activity is finished
 * afterwards only when finishAfter is set and the activity is not already finishing.
 */
package com.syteza.ngaridoctor.me.moduleServiceimpl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetDoctorByIdAction;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.me.DoctorIntroduceActivity;
import com.syteza.ngaridoctor.me.GroupDetailExActivity;
import com.syteza.ngaridoctor.moduleservice.StartDoctorInfoService;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.text.SimpleDateFormat;

@Route(path = "/user/doctorinfoservice")
public class StartDoctorInfoImpl implements StartDoctorInfoService {
    @Override
    public void startActivity(Activity activity, final int doctorId, final boolean finishAfter) {
        GetDoctorByIdAction action = new GetDoctorByIdAction(activity, doctorId);
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String errorMsg) {
                // On failure the dialog is dismissed, and the caller is still closed when
                // finishAfter asks for it.
                LoadingDialog.dismiss();
                if(finishAfter&&!activity.isFinishing()){
                    activity.finish();
                }
            }
        });
        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    // The body is parsed only when the raw text contains "code":200 exactly as
                    // written, with no space after the colon.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        // This sets the date format on the shared Config.jsonMapper, which affects
                        // every other user of that mapper.
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        GetByDoctorIdResponse response = mapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                        // When the body is null, no screen is opened.
                        if (response.getBody() != null) {
                            final Doctor doctor = response.getBody();
                            // getTeams selects a group page, and getExpert then chooses between
                            // the ARouter route and GroupDetailExActivity.
                            if (doctor.getTeams()) {
                                LoadingDialog.dismiss();
                                if (doctor.getExpert()) {
                                    // The route receives the doctor id as an int extra named
                                    // doctorId.
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/user/famousDoctorGroup").withInt("doctorId", doctor.getDoctorId().intValue()).navigation(activity);
                                } else {
                                    GroupDetailExActivity.start(activity, doctor.getDoctorId());
                                }
                                // The caller is finished only after the navigation call, so the
                                // new screen is started from a live activity.
                                if(finishAfter&&!activity.isFinishing()){
                                    activity.finish();
                                }
                            } else {
                                LoadingDialog.dismiss();
                                DoctorIntroduceActivity.start(activity, doctor.getDoctorId());
                                if(finishAfter&&!activity.isFinishing()){
                                    activity.finish();
                                }
                            }
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
        // The request is started before the dialog is shown; the callbacks dismiss the dialog
        // through the static LoadingDialog.
        action.execute();
        LoadingDialog.show(activity, R.string.doctor_loadinginfo);
    }
    @Override
    public void init(Context context) {
    }
}
