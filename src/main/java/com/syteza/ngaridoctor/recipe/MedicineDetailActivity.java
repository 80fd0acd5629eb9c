/*
 * Shows the package-insert details of one drug passed in the launching Intent and lets the user
 * send that drug back to a prescription list. onCreate reads the extras and calls loadDetail,
 * which sets up the refresh frame, builds fourteen section labels and posts a lookup by drug id.
 * On success, showDetail pairs each usable value with its label and hands one flat list to a
 * two-view-type adapter. The label list, the show flag and mType are shared between these steps
 * and onClick, which posts an EventBus event chosen by mType and closes the screen.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.syteza.ngaridoctor.http.request.DispensatoryService_GetByDrugId;
import com.ypy.eventbus.EventBus;

import eh.entity.base.DrugList;
import eh.entity.base.MedicineDetail;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("ALL")
public class MedicineDetailActivity extends SysFragmentActivity {

    /**
     * Drug passed in by start or startWithType; its id drives the detail lookup, and it is posted
     * back in the click event.
     */
    private DrugList drug;
    private PtrClassicFrameLayout frameLayout;
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    private ArrayList<String> labelList;
    private boolean showAddRecipe;
    private TextView addRecipeView;
    private String[] labels;
    /**
     * Defaults to -1 when the screen is opened through start; only 3 selects the drug-list event
     * in onClick, and any other value selects the medication event.
     */
    private int mType;

    /**
     * Leaves mType unset, so onClick later takes the non-3 branch.
     */
    public static void start(Context context, DrugList drugList, boolean show) {
        Intent intent = new Intent();
        intent.putExtra("drug", drugList);
        intent.putExtra("isShow", show);
        intent.setClass(context, MedicineDetailActivity.class);
        context.startActivity(intent);
    }

    public static void startWithType(Context context, DrugList drugList, boolean show, int type) {
        Intent intent = new Intent();
        intent.putExtra("drug", drugList);
        intent.putExtra("isShow", show);
        intent.putExtra("mType", type);
        intent.setClass(context, MedicineDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_medicine_detail);
        frameLayout = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        addRecipeView = (TextView) findView(R.id.textview_addrecipe);
        drug = (DrugList) getIntent().getSerializableExtra("drug");
        showAddRecipe = getIntent().getBooleanExtra("isShow", false);
        mType = getIntent().getIntExtra("mType", -1);
        loadDetail();
    }

    private void loadDetail() {
        if (showAddRecipe) {
            addRecipeView.setVisibility(View.VISIBLE);
        } else {
            addRecipeView.setVisibility(View.GONE);
        }
        // The RecyclerView is filled once, so auto refresh, pull to refresh and load more are all
        // turned off, and only the loading hint shows until the request answers.
        refreshHandler = new RefreshHandler(frameLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.getHintViewFrame().showLoading();
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        recyclerView = refreshHandler.getRecyclerView();
        labelList = new ArrayList<>();
        // These fourteen labels must stay in the same order as the fourteen values built in
        // showDetail, because the two lists are matched by index there.
        labels = new String[]{getString(R.string.ngr_recipe_addrecipe_medicine_name), getString(R.string.ngr_recipe_addrecipe_medicine_Specs),
                getString(R.string.ngr_recipe_addrecipe_medicine_composition), getString(R.string.ngr_recipe_addrecipe_medicine_indication),
                getString(R.string.ngr_recipe_addrecipe_medicine_dosage), getString(R.string.ngr_recipe_addrecipe_medicine_reactions),
                getString(R.string.ngr_recipe_addrecipe_medicine_contraindications), getString(R.string.ngr_recipe_addrecipe_medicine_attention),
                getString(R.string.ngr_recipe_addrecipe_medicine_specialPopulations), getString(R.string.ngr_recipe_addrecipe_medicine_interaction),
                getString(R.string.ngr_recipe_addrecipe_medicine_pharmacological), getString(R.string.ngr_recipe_addrecipe_medicine_storage),
                getString(R.string.ngr_recipe_addrecipe_medicine_validityDate), getString(R.string.ngr_recipe_addrecipe_medicine_approvalNumber),};
        labelList.addAll(Arrays.asList(labels));
        labels = null;
        // Routes clicks on the add-to-prescription view to onClick; this is the only view
        // registered in this class.
        setClickableItems(new int[]{R.id.textview_addrecipe});
        mHintView.getActionBar().setTitle(getStringBase(R.string.ngr_recipe_addrecipe_medicine_detail));
        DispensatoryService_GetByDrugId service = new DispensatoryService_GetByDrugId();
        service.drugId = drug.getDrugId();
        JsonHttpUtil.postRequest(service, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable o) {
                refreshHandler.getHintViewFrame().hideLoading();
                // A successful call with no body counts as a drug without package-insert data and
                // shows the no-detail hint; a failed call only hides the loading hint.
                if (o == null) {
                    refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_recipe_nodetail, getString(R.string.ngr_recipe_addrecipe_medicine_nodetail), null);
                } else {
                    MedicineDetail medicineDetail = (MedicineDetail) o;
                    showDetail(medicineDetail);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String message) {
                refreshHandler.getHintViewFrame().hideLoading();
            }
        });
    }

    @SuppressWarnings("RedundantCast")
    private void showDetail(MedicineDetail medicineDetail) {
        ArrayList detailList = new ArrayList();
        ArrayList<Integer> nullable = new ArrayList();
        // Holds fourteen values in label order. The first value joins the three names with line
        // breaks, so if any of those names is null the joined text contains "null" and the whole
        // block is skipped.
        String[] fields = new String[]{getString(R.string.ngr_recipe_addrecipe_medicine_drugName) + medicineDetail.getDrugName()
                + "\n" + getString(R.string.ngr_recipe_addrecipe_medicine_EnglishName) + medicineDetail.getEnglishName() + "\n" +
                getString(R.string.ngr_recipe_addrecipe_medicine_SaleName) + medicineDetail.getSaleName(), medicineDetail.getSpecs(), medicineDetail.getComposition(), medicineDetail.getIndication(), medicineDetail.getDosage(),
                medicineDetail.getReactions(), medicineDetail.getContraindications(), medicineDetail.getAttention(), medicineDetail.getSpecialPopulations(), medicineDetail.getInteraction(),
                medicineDetail.getPharmacological(), medicineDetail.getStorage(), medicineDetail.getValidityDate(), medicineDetail.getApprovalNumber()};
        List<String> asList = Arrays.asList(fields);
        int size = asList.size();
        for (int i = 0; i < size; i++) {
            // Collects usable values into detailList and the indices of skipped ones into
            // nullable, both in ascending index order.
            addNonNullItem(asList.get(i), i, detailList, nullable);
        }
        final ArrayList types = new ArrayList();
        types.add(R.layout.ngr_recipe_layout_medicine_detail_text);
        types.add(R.layout.ngr_recipe_layout_medicine_detail_gray_text);
        ArrayList data = new ArrayList();
        int count = nullable.size();
        // indices are ascending, so each earlier removal shifts the next one by one
        for (int i = 0; i < count; i++) {
            // Example: nullable [1, 4] removes index 1 first, then index 4 - 1 = 3, which is the
            // label that started at index 4.
            int position = nullable.get(i);
            if (i != 0) {
                position = position - i;
            }
            labelList.remove(position);
        }
        // Name and manufacturer come first at data positions 0 and 1, so they take the even and
        // odd view types just like a label and its value.
        data.add(medicineDetail.getName());
        data.add(medicineDetail.getManufacturers());
        size = detailList.size();

        // After the removals, labelList and detailList have the same length, so each label lands
        // at an even position with its value right after it.
        for (int i = 0; i < size; i++) {
            data.add("\t" + (String) labelList.get(i));
            data.add("\t" + (String) detailList.get(i));
        }
        // Runs after data is built, so clearing labelList and detailList does not change what the
        // adapter receives.
        resetData(detailList, fields);

        recyclerView.setAdapter(new BaseRecyclerViewAdapter<String>(data, types) {
            @Override
            public ArrayList bindDataToView(VH vh, int i, String s) {
                return bindView(vh, i, s);
            }

            @Override
            public int getMultiDataViewType(int i, String s) {
                return viewTypeFor(i, s);
            }

            // Even positions fill the attribute view of the plain text layout, and odd positions
            // fill the detail view of the gray layout.
            public ArrayList<Integer> bindView(VH vh, final int position, String s) {
                int viewPosition = viewTypeFor(position, s);
                if (viewPosition == 0) {
                    TextView textView_attribute = (TextView) vh.getView(R.id.textview_attribute);
                    textView_attribute.setText(s);
                } else {
                    TextView textView_detail = (TextView) vh.getView(R.id.textview_detail);
                    textView_detail.setText(s);
                }
                return null;
            }

            // The view type alternates by position and matches the order of the two layouts in
            // types: 0 for labels, 1 for values.
            public int viewTypeFor(int position, String s) {
                if (position % 2 == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }

            @Override
            public int getDataViewTypeCount() {
                return 2;
            }
        });
    }

    private void resetData(ArrayList detailList, String[] fields) {
        labelList.clear();
        labels = null;
        detailList.clear();
    }

    /**
     * Drops both null references and any string that contains the text null anywhere, such as the
     * joined name block when one of its names is missing.
     */
    @SuppressWarnings("unchecked")
    private void addNonNullItem(String field, int index, ArrayList detailList, ArrayList<Integer> nullable) {
        // a skipped value also drops its label, so labels and values stay paired
        if (field != null && !field.contains("null")) {
            detailList.add(field);
        } else {
            nullable.add(index);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // mType 3 posts a DruglistEvent, and any other value, including the default -1, posts a
        // MedicationEvent. Both events carry the drug, and the screen closes right after.
        if (mType == 3) {
            EventBus.getDefault().post(new MedicationListFragment.DruglistEvent(drug, getActivity(), 3));
        } else {
            EventBus.getDefault().post(new MedicationListFragment.MedicationEvent(drug, getActivity(), 4));
        }
        finish();
    }
}
