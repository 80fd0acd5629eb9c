/*
 * Lets other modules reach the consult-based recipe start and the patient completeness check
 * through the router. The two goToRecipe overloads differ only in the recipe id: the shorter one
 * passes an empty string.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.http.response.GetConsultDetailByIdResponse;
import com.syteza.ngaridoctor.moduleservice.BaseRecipeService;
import com.syteza.ngaridoctor.recipe.common.PatientVerifier;

import eh.entity.mpi.Patient;

/**
 * A router entry that delegates everything to the PatientVerifier singleton. init does nothing.
 */
@Route(path = "/recipe/BaseRecipeServiceImpl")
public class BaseRecipeServiceImpl implements BaseRecipeService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void goToRecipe(Activity mActivity, GetConsultDetailByIdResponse consultDetail, int recipeType,boolean limitDrug) {
        // The overload without a recipe id sends "" in its place, so PatientVerifier receives a
        // recipe id of some kind in both cases.
        PatientVerifier.getInstance().checkAndStartRecipe(mActivity,consultDetail,recipeType,limitDrug,"");
    }

    @Override
    public void goToRecipe(Activity mActivity, GetConsultDetailByIdResponse consultDetail, int recipeType,boolean limitDrug,String recipeId) {
        PatientVerifier.getInstance().checkAndStartRecipe(mActivity,consultDetail,recipeType,limitDrug,recipeId);
    }

    @Override
    public void checkPatientID(Activity mActivity, int patientId, Patient p) {
        // The patient id and the Patient object go through unchanged, in that order.
        PatientVerifier.getInstance().checkPatientCompletion(mActivity,patientId,p);
    }
}
