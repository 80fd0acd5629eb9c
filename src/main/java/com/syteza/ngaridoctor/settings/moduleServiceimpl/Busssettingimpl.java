/*
 * Implements the BussSettingService routed at /settings/busssettingservice and opens settings
 * screens for a doctor. Personality settings open directly from a Doctor, or, given only an id,
 * after an asynchronous GetDoctorByIdAction returns and its reply is parsed. Each jump method
 * stores a business code in busType and then fetches a ConsultSet by id. When the reply arrives,
 * the shared mGetByIdSuccessListener reads busType to choose the edit screen. Because busType is a
 * single field, a second jump started before the first reply arrives changes which screen that
 * first reply opens.
 */
package com.syteza.ngaridoctor.settings.moduleServiceimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultSetByIdTask;
import com.syteza.ngaridoctor.action.GetDoctorByIdAction;
import com.syteza.ngaridoctor.http.response_legency.ConsultSetGetByIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.settings.R;
import com.syteza.ngaridoctor.settings.EditAppointDetailActivity;
import com.syteza.ngaridoctor.settings.EditGraphicConsultationActivity;
import com.syteza.ngaridoctor.settings.EditProfessionConsultationActivity;
import com.syteza.ngaridoctor.settings.EditRecipeConsultationActivity;
import com.syteza.ngaridoctor.settings.PersonalitySettingActivity;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.Doctor;
import eh.entity.bus.ConsultSet;

import java.io.IOException;
import java.text.SimpleDateFormat;

@Route(path = "/settings/busssettingservice")

public class Busssettingimpl implements BussSettingService {

    /**
     * Holds the code of the latest jump call and is -1 until one is made; the listener opens no
     * screen for any value outside 0 to 3.
     */
    private int busType = -1;

    /**
     * The four constants are the codes the listener compares busType against; the jump methods
     * assign the same numbers as literals.
     */
    private static final int BUS_TEXT = 0;

    private static final int BUS_PHONE = 1;

    private static final int BUS_PROFESSION = 2;

    private static final int BUS_RECIPE = 3;

    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(Context context, Doctor doctor, int flags) {
        Intent intent = new Intent(context, PersonalitySettingActivity.class);
        intent.putExtra("doctor", doctor);
        // A flags value of -1 keeps the intent's default flags; any other value replaces them
        // through setFlags.
        if (flags != -1) {
            intent.setFlags(flags);
        }
        context.startActivity(intent);
    }

    @Override
    public void startActivity(final Context context, int doctorId) {
        // A non-Activity context hands a null activity to the action, and the action's activity
        // check is then skipped below.
        boolean isActivity = (context instanceof Activity);
        final Activity activity = isActivity ? (Activity) context : null;
        GetDoctorByIdAction getDoctorByIdAction = new GetDoctorByIdAction(activity, doctorId);
        getDoctorByIdAction.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
                ToastHelper.showResource(R.string.ngr_settings_accept_get_doctor_info_fail, Config.shortTimeout);
            }
        });
        getDoctorByIdAction.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper mapper = Config.jsonMapper;
                try {
                    // The reply is accepted only if its text contains the exact substring
                    // "code":200, so a reply written as "code": 200 with a space gets the failure
                    // toast.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        // Config.jsonMapper is shared, so this full date-time format stays in
                        // force for later users of the mapper until someone else sets another
                        // format, as the jump listener does with HH:mm.
                        mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                        GetByDoctorIdResponse res = mapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                        // A 200 reply with no body opens nothing and shows no toast; parse
                        // exceptions below are only printed.
                        if (res.getBody() != null) {
                            Doctor doctor = res.getBody();
                            // FLAG_ACTIVITY_NEW_TASK is what Android requires for a start from a
                            // non-Activity context, the case handled by the null-activity branch
                            // above.
                            PersonalitySettingActivity.start(context, doctor, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                    } else {
                        ToastHelper.showResource(R.string.ngr_settings_accept_get_doctor_info_fail, Config.shortTimeout);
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

        // The activity check is skipped only when the context is not an Activity; an Activity
        // context keeps the action's default behaviour.
        if (!isActivity) {
            getDoctorByIdAction.setSkipActivityCheck(true);
        }

        getDoctorByIdAction.execute();
    }

    @Override
    public void jumpToText(Context context, int id) {
        // busType must be set before the request so the listener sees it; for example, 0 here
        // makes a 200 reply open EditGraphicConsultationActivity.
        busType = 0;
        // The task is bound to ActivityStack's current top activity rather than to the context
        // argument.
        ConsultSetByIdTask consultSetByIdTask = new ConsultSetByIdTask(ActivityStack.getTopActivity(), id);
        consultSetByIdTask.setSuccessListener(mGetByIdSuccessListener);
        consultSetByIdTask.sendRequest();
    }

    @Override
    public void jumpToProfession(Context context, int id) {
        // Code 2 makes the listener open EditProfessionConsultationActivity.
        busType = 2;
        ConsultSetByIdTask consultSetByIdTask = new ConsultSetByIdTask(ActivityStack.getTopActivity(), id);
        consultSetByIdTask.setSuccessListener(mGetByIdSuccessListener);
        consultSetByIdTask.sendRequest();
    }

    @Override
    public void jumpToPhone(Context context, int id) {
        // Code 1 makes the listener open EditAppointDetailActivity.
        busType = 1;
        ConsultSetByIdTask consultSetByIdTask = new ConsultSetByIdTask(ActivityStack.getTopActivity(), id);
        consultSetByIdTask.setSuccessListener(mGetByIdSuccessListener);
        consultSetByIdTask.sendRequest();
    }

    @Override
    public void jumpToRecipe(Context context, int id) {
        // Code 3 makes the listener open EditRecipeConsultationActivity.
        busType = 3;
        ConsultSetByIdTask consultSetByIdTask = new ConsultSetByIdTask(ActivityStack.getTopActivity(), id);
        consultSetByIdTask.setSuccessListener(mGetByIdSuccessListener);
        consultSetByIdTask.sendRequest();
    }

    /**
     * Shared by all four jump methods; it parses a ConsultSet reply and uses busType, read at
     * reply time, to choose the screen.
     */
    private ResponseHandler.SuccessListener mGetByIdSuccessListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Unlike the doctor lookup, a reply without "code":200 is dropped here with no
                // toast.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {

                    // times in the consult set are sent as HH:mm
                    mapper.setDateFormat(new SimpleDateFormat("HH:mm"));
                    // This overwrites the date format on the shared Config.jsonMapper before
                    // parsing.
                    ConsultSetGetByIdResponse resp = mapper
                            .readValue(responseInfo.result, ConsultSetGetByIdResponse.class);
                    ConsultSet consultSet = resp.getBody();

                    // The checks are independent ifs, but the codes are distinct, so at most one
                    // screen opens, started from whichever activity is on top when the reply
                    // arrives.
                    if (busType == BUS_TEXT) {
                        EditGraphicConsultationActivity.start(ActivityStack.getTopActivity(), consultSet);
                    }
                    if (busType == BUS_PHONE) {
                        EditAppointDetailActivity.start(ActivityStack.getTopActivity(), consultSet);
                    }
                    if (busType == BUS_PROFESSION) {
                        EditProfessionConsultationActivity.start(ActivityStack.getTopActivity(), consultSet);
                    }
                    if (busType == BUS_RECIPE) {
                        EditRecipeConsultationActivity.start(ActivityStack.getTopActivity(), consultSet);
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
    };


}
