/*
 * Shows one prescription: the screen reads an integer docId from its launching intent, asks the
 * server for that prescription and fills two lists from the reply. onCreate binds the views, fills
 * six header labels and then sends the request, so the labels exist before the success callback
 * pairs them with six values in the same order. The parsed RecipeDetailModel is kept in
 * recipeDetail and shared with onClick. There, the lblright view fetches a fresh medicine list and
 * hands the model to a service found through ARouter. Any other click closes the screen.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RecipeDetailRequest;
import com.syteza.ngaridoctor.emr.data.HeadOfEmrAdapter;
import com.syteza.ngaridoctor.emr.data.RecipeDetailAdapter;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.GetRecipeCheckRequest;
import com.syteza.ngaridoctor.moduleservice.AddRecipeService;
import com.syteza.ngaridoctor.patient.R;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered under this path so ARouter can open the screen by path, as well as through start.
 */
@Route(path = "/emr/ethicals")
public class EthicalsActivity extends SysFragmentActivity {

    private ListView contentList;
    private ListView medicineList;
    private HeadOfEmrAdapter recipeAdapter;
    private TextView titleView;
    private LinearLayout backLayout;
    private TextView medicineNameView;
    private TextView doctorNameView;
    private ImageView medicineTypeImage;
    /**
     * Set only by the success callback, so it stays null until a reply has been parsed; onClick
     * relies on that null as its guard.
     */
    private RecipeDetailModel recipeDetail;
    /**
     * Parallel lists given to HeadOfEmrAdapter: labels[i] names values[i], so both must keep the
     * same order and length, six entries each after one reply.
     */
    private ArrayList<String> labels = new ArrayList<String>();
    private ArrayList<String> values = new ArrayList<String>();
    /**
     * Record id from the launch intent; it is -1 when the extra is missing and is sent to the
     * server unchanged.
     */
    private int docId;

    /**
     * Puts the id under the "docId" key that onCreate reads back, then starts the screen from the
     * given activity.
     */
    public static void start(int docId, Activity pActivity) {
        Intent intent = new Intent();
        intent.putExtra("docId", docId);
        intent.setClass(pActivity, EthicalsActivity.class);
        pActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_ethicals);
        docId = getIntent().getIntExtra("docId", -1);
        bindViews();
        // Labels must be filled before init sends the request, because the success callback builds
        // the header adapter from labels and values together.
        fillLabels();
        init();
    }

    /**
     * Works on the raw reply string: it first looks for "code":200 as a substring, then unwraps
     * the "body" object and maps it onto RecipeDetailModel with the shared Jackson mapper.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.e(responseInfo.result + "111");
            ObjectMapper mapper = Config.jsonMapper;
            String res = responseInfo.result;
            // A reply without that exact text, for example with a space after the colon or any
            // other code, is dropped and nothing is shown.
            if (res.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject temp = new JSONObject(responseInfo.result);
                    // getJSONObject throws JSONException when body is missing or is not an object;
                    // the catch below only prints it, so the lists stay empty.
                    JSONObject json = temp.getJSONObject("body");
                    recipeDetail = (RecipeDetailModel) mapper.readValue(json.toString(), RecipeDetailModel.class);
                    if (recipeDetail != null) {
                        Recipe recipe = recipeDetail.recipe;
                        // These six values follow the order of fillLabels index for index, so
                        // adding a value here needs a matching label there.
                        values.add(recipe.getDoctorText());
                        values.add(recipe.getDepartText());
                        values.add(recipe.getClinicOrganText());
                        values.add(recipe.getCreateDate());
                        values.add(recipe.getOrganDiseaseName());
                        values.add(recipe.getMemo());
                        recipeAdapter = new HeadOfEmrAdapter(EthicalsActivity.this, labels, values);
                        contentList.setAdapter(recipeAdapter);
                        List<Recipedetail> recipedetails = recipeDetail.recipedetails;
                        RecipeDetailAdapter adapter = new RecipeDetailAdapter(EthicalsActivity.this, recipedetails);
                        medicineList.setAdapter(adapter);
                        // An empty checker text hides the view with INVISIBLE rather than GONE, so
                        // the row keeps its space in the layout.
                        if (StringUtils.isEmpty(recipeDetail.recipe.getCheckerText())) {
                            medicineNameView.setVisibility(View.INVISIBLE);
                        } else {
                            medicineNameView.setVisibility(View.VISIBLE);
                            medicineNameView.setText(recipeDetail.recipe.getCheckerText());
                        }
                        doctorNameView.setText(recipeDetail.recipe.getDoctorText());
                        // The type icon is chosen by comparing the recipe type text with three
                        // localized strings; if none match, the image view keeps whatever the
                        // layout gave it.
                        if (getResources().getString(R.string.ngr_patient_emr_zhongyao).equals(recipe.getRecipeTypeText())) {
                            medicineTypeImage.setImageDrawable(ContextCompat.getDrawable(EthicalsActivity.this, R.drawable.ngr_patient_zhongyao));
                        } else if (getResources().getString(R.string.ngr_patient_emr_xiyao).equals(recipe.getRecipeTypeText())) {
                            medicineTypeImage.setImageDrawable(ContextCompat.getDrawable(EthicalsActivity.this, R.drawable.ngr_patient_xiyao));
                        } else if (getResources().getString(R.string.ngr_patient_emr_zhongchengyao).equals(recipe.getRecipeTypeText())) {
                            medicineTypeImage.setImageDrawable(ContextCompat.getDrawable(EthicalsActivity.this, R.drawable.ngr_patient_xichengyao));
                        }
                    } else {
                        // Shown when the body maps to null, so the user gets a message instead of
                        // empty lists.
                        ToastHelper.show(getResources().getString(R.string.ngr_patient_emr_shujuweikong), Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int statusCode, String info) {
        }
    };

    private void init() {
        titleView.setText(getString(R.string.ngr_patient_emr_chufangdan));
        requestRecipe();
        // Clicks that reach onClick from any view other than lblright finish the activity.
        setClickableItems(backLayout);
    }

    private void requestRecipe() {
        LogUtils.e(docId + "111");
        // Sends docId exactly as read, including -1 when the intent carried no extra.
        RecipeDetailRequest request = new RecipeDetailRequest(EthicalsActivity.this, docId);
        request.setSuccessListener(successCallback);
        request.setFailureListener(failCallback);
        request.send();
    }

    private void bindViews() {
        contentList = (ListView) this.findViewById(R.id.lv_content);
        medicineList = (ListView) this.findViewById(R.id.lv_medice);
        titleView = (TextView) this.findViewById(R.id.lblcenter);
        medicineNameView = (TextView) this.findViewById(R.id.tv_medicinename);
        doctorNameView = (TextView) this.findViewById(R.id.tv_doctorname);
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        medicineTypeImage = (ImageView) this.findViewById(R.id.iv_medicinetype);
    }

    private void fillLabels() {
        labels.add(getString(R.string.ngr_patient_emr_kaifangyisheng));
        labels.add(getString(R.string.ngr_patient_emr_kaifangkeshi));
        labels.add(getString(R.string.ngr_patient_emr_jiuzhenyiyuan));
        labels.add(getString(R.string.ngr_patient_emr_kaifangshijian));
        labels.add(getString(R.string.ngr_patient_emr_zhenduan));
        labels.add(getString(R.string.ngr_patient_emr_zhenduanbeizhu));
    }

    /**
     * Handles lblright by re-fetching the medicine list before handing the model on; any other
     * view closes the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.lblright) {
            // The request below needs the recipe id from the parsed reply, so taps before any data
            // has arrived do nothing.
            if (recipeDetail == null) {
                return;
            }

            // Both callbacks dismiss this dialog, so either outcome of the post closes it.
            LoadingDialog.show(EthicalsActivity.this);
            GetRecipeCheckRequest request = new GetRecipeCheckRequest();
            request.recipeId = recipeDetail.recipe.getRecipeId();
            JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

                @Override
                public void onSuccess(Serializable result) {
                    LoadingDialog.dismiss();
                    // A non-null result replaces the medicine list, while a null result empties
                    // the existing list in place, so the model passed on never keeps the list from
                    // the first load.
                    if (result != null)
                        recipeDetail.recipedetails = (List<Recipedetail>) result;
                    else
                        recipeDetail.recipedetails.clear();

                    // The service implementation is looked up through ARouter; if none is found,
                    // the tap ends quietly once the dialog has closed.
                    AddRecipeService service = ARouter.getInstance().navigation(AddRecipeService.class);
                    if (service != null)
                        service.startActivity(getActivity(), recipeDetail, false);
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int statusCode, String errorMessage) {
                    LoadingDialog.dismiss();
                }
            });
        } else {
            // Every other clicked view, including the back area, closes the screen.
            finish();
        }
    }
}
