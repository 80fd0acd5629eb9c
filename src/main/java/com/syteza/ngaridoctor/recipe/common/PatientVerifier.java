/*
 * Runs one of two server checks on a patient before an action goes on, each behind a loading
 * dialog that both callbacks close first. checkAndStartRecipe sends the doctor, patient, request
 * mode and consult to an ID-card check. When the reply's result is true, it opens the add-recipe
 * screen through the service ARouter provides; otherwise it toasts the reply's msg.
 * checkPatientCompletion asks whether the patient record is complete for a business type and, if
 * it is, posts the patient on the default EventBus. A network failure only closes the dialog.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.CommonConsultService_CheckPatientIdCard;
import com.syteza.ngaridoctor.http.request.RequireFileldService_PatientIsComPletelyByMpiId;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.io.IOException;

/**
 *通过mpiId 校验患者信息是否完整
 */

public class PatientVerifier {
    private static volatile PatientVerifier instance;

    public static PatientVerifier getInstance(){
        if(instance == null){
            synchronized (PatientVerifier.class){
                if(instance == null){
                    instance = new PatientVerifier();
                }
            }
        }
        return instance;
    }

    private PatientVerifier(){

    }

    public void checkAndStartRecipe(final Activity activity, final GetConsultDetailByIdResponse consultDetail, int requestMode, final boolean flag, final String tag){
        LoadingDialog.show(activity);
        CommonConsultService_CheckPatientIdCard request = new CommonConsultService_CheckPatientIdCard();
        CommonConsultService_CheckPatientIdCard.RequestBean bean = new CommonConsultService_CheckPatientIdCard.RequestBean();
        bean.doctorId = Integer.parseInt(AppSession.doctorId);
        // consultDetail must carry both a patient and a consult, since their ids make up the
        // request.
        bean.mpiId = consultDetail.patient.getMpiId();
        bean.requestMode = requestMode;
        bean.consultId = consultDetail.consult.getConsultId();
        request.bean = bean;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                LoadingDialog.dismiss();
                try {
                    // The reply is read as JSON text, and a true result field lets the recipe
                    // start.
                    boolean result = JsonParse.getInstance().jsonMapper().readTree(response).get("result").asBoolean();
                    if(result){
                        RecipeDetailModel recipeDetail = new RecipeDetailModel();
                        recipeDetail.patient = consultDetail.patient;
                        // If no AddRecipeService is registered with ARouter, the lookup gives null
                        // and nothing opens.
                        AddRecipeService addRecipeService = ARouter.getInstance().navigation(AddRecipeService.class);
                        if(addRecipeService != null){
                            // Passes the consult's patient, false, and the caller's flag and tag
                            // unchanged.
                            addRecipeService.startActivity(activity,consultDetail.patient,false,flag,tag);
                        }
                    }else{
                        JsonNode msg = JsonParse.getInstance().jsonMapper().readTree(response).get("msg");
                        // A reply with no msg, or with an empty one, shows nothing.
                        if(msg == null){
                            return ;
                        }
                        String msgString = msg.asText();
                        if(!StringUtils.isEmpty(msgString)){
                            ToastHelper.showShort(msgString);
                        }
                    }
                } catch (IOException e) {
                    // Unreadable JSON is only logged, and the dialog is already closed by then.
                    e.printStackTrace();
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    public void  checkPatientCompletion(final Activity activity, final int bussType, final Patient patient){
        LoadingDialog.show(activity);
        RequireFileldService_PatientIsComPletelyByMpiId request = new RequireFileldService_PatientIsComPletelyByMpiId();
        request.bussType = bussType;
        // Only the patient's mpiId is sent; the whole object is what gets posted later.
        request.mpiId = patient.getMpiId();
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                LoadingDialog.dismiss();
                try {
                    boolean result = JsonParse.getInstance().jsonMapper().readTree(response).get("completely").asBoolean();
                    if(result){
                        // The Patient object itself is posted, so any subscriber registered for
                        // Patient events receives the chosen record.
                        EventBus.getDefault().post(patient);
                    }else{
                        // An incomplete record shows an alert that the patient's ID card
                        // information is missing, and nothing is posted.
                        ConfirmDialog.showAlert(activity,"该患者还未填写身份证信息，您可联系患者添加身份证信息后再发起业务申请。",null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }
}
