/*
 * Retrofit interface for the recipe calls. Each method POSTs to "*.jsonRequest" and carries a
 * NgariJsonPost service id and method name, the same pair DiseaseSearchTask writes by hand. Every
 * argument is tagged @ArrayItem, so each call's parameter order is part of its contract. Each
 * method returns an Observable, so nothing is sent until it is subscribed.
 */
package com.syteza.ngaridoctor.recipe.request;

import com.syteza.ngaridoctor.http.response_legency.RecipeBean;
import com.syteza.ngaridoctor.recipe.response.DaoZhenResponse;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.ArrayItem;
import retrofit2.http.NgariJsonPost;
import retrofit2.http.POST;

public interface RecipeRequestApi {

    /**
     * The result is taken as a plain String rather than a typed model.
     */
    @NgariJsonPost(serviceId = "eh.prescriptionService", method = "getDrugSpecification")
    @POST("*.jsonRequest")
    Observable<String> getDrugSpecification(@ArrayItem int drugId);

    /**
     * 提交处方信息
     */
    @NgariJsonPost(serviceId = "eh.recipeService", method = "saveRecipeData")
    @POST("*.jsonRequest")
    Observable<ResponseBody> saveRecipeData(@ArrayItem Recipe recipe, @ArrayItem List<Recipedetail> recipedetail);

    /**
     * AddRecipeForThirdImpl calls this with the session doctor's id and isValidate set to 1.
     */
    @NgariJsonPost(serviceId = "eh.patientService", method = "getOrUpdatePatient")
    @POST("*.jsonRequest")
    Observable<Patient> getOrUpdatePatient(@ArrayItem Patient patient, @ArrayItem int doctorId,
                                  @ArrayItem int isValidate);

    /**
     * start and limit page the list; the patient name sits between the doctor id and those two.
     */
    @NgariJsonPost(serviceId = "eh.recipeListService", method = "findRecipeListByDoctorAndPatient")
    @POST("*.jsonRequest")
    Observable<ArrayList<RecipeAndPatient>> findRecipeListByDoctorAndPatient(@ArrayItem int doctorId,
                                                                    @ArrayItem String patientName,
                                                                    @ArrayItem int start, @ArrayItem int limit);

    /**
     * Takes the same recipe and detail list as saveRecipeData, but answers with a DaoZhenResponse.
     */
    @NgariJsonPost(serviceId = "eh.prescriptionService", method = "analysis")
    @POST("*.jsonRequest")
    Observable<DaoZhenResponse> analyzeRecipe(@ArrayItem Recipe recipe, @ArrayItem List<Recipedetail> recipedetails);

    /**
     * The answer is the body part of a RecipeBean, not the whole bean.
     */
    @NgariJsonPost(serviceId = "eh.recipeSignService", method = "doSignRecipeExt")
    @POST("*.jsonRequest")
    Observable<RecipeBean.BodyBean> signRecipeExt(@ArrayItem Recipe recipe, @ArrayItem List<Recipedetail> recipedetail);


}
