/*
 * Registered router provider whose three startActivity overloads each pass their arguments
 * unchanged to the matching static starter on AddRecipeActivity: by drug limit only, for a patient
 * with an organ id, or from an existing recipe detail.
 */
package com.syteza.ngaridoctor.recipe.moduleservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.recipe.AddRecipeActivity;

import eh.entity.mpi.Patient;

@Route(path = "/recipe/addrecipeservice")
public class AddRecipeServiceImpl implements AddRecipeService {




    @Override
    public void init(Context context) {

    }

    @Override
    public void startActivity(Activity mActivity,  boolean limitDrug) {
        AddRecipeActivity.start(mActivity, limitDrug);
    }

    @Override
    public void startActivity(Activity mActivity, Patient p, boolean needDrugList, boolean showChoose, String organId) {
        // Unlike AddRecipeForThirdImpl, the patient is used as given, without a server update
        // first.
        AddRecipeActivity.startForPatient(mActivity,p,needDrugList,showChoose,organId);
    }

    @Override
    public void startActivity(Activity mActivity, RecipeDetailModel recipeDetailModel, boolean needDrugList) {
        AddRecipeActivity.startForRecipe(mActivity, recipeDetailModel, needDrugList);
    }
}
