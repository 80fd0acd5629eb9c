/*
 * Shows a checklist of patient types loaded from the server and hands the checked entries back to
 * the caller that started it for a result. The caller passes a list of keys under "SELECTTEXT";
 * onCreate keeps it, binds the views, then loadPatientTypes makes one GET request. On success the
 * response fills items, every item whose key is in the passed list is put into selectedItems, and
 * an adapter draws a check mark on each row found in selectedItems. Row clicks add or remove items
 * in selectedItems, and the back button or back key ends through returnSelection, which sends
 * selectedItems back as "patienttype".
 */
package com.syteza.ngaridoctor.patient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.GetPatientTypeRequest;
import com.syteza.ngaridoctor.http.response_legency.GetPatientTypeResponse;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 患者类型
 */
public class PatientTypeActivity extends SysFragmentActivity {
    private TextView titleText;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<DicItem> items;
    /**
     * Keys chosen earlier by the caller, compared with DicItem.getKey() rather than with the
     * displayed text.
     */
    private ArrayList<String> selectedTexts;
    /*
     * 选择器
     */
    private ArrayList<DicItem> selectedItems = new ArrayList<>();

    /**
     * Starts the screen with request code 0, so the caller must handle the result in
     * onActivityResult and read the "patienttype" extra.
     */
    public static void start(Activity activity, ArrayList<String> selectedtext) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("SELECTTEXT", selectedtext);
        intent.setClass(activity, PatientTypeActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_patient_type);
        // This is null when the caller passed no list. The load callback checks for null before
        // using it.
        selectedTexts = getIntent().getStringArrayListExtra("SELECTTEXT");
        initViews();
        loadPatientTypes();
    }

    private void loadPatientTypes() {
        titleText.setText(getString(R.string.ngr_patient_jumingleiixing));
        // Registering llback routes its taps to onClick, where they end the screen through
        // returnSelection.
        setClickableItems(new int[]{R.id.llback});
        // The handler is used only for the loading hint and its RecyclerView; pull-to-refresh and
        // load-more are switched off because one request brings the whole list.
        final RefreshHandler refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.getHintViewFrame().showLoading();
        // The RecyclerView comes from the handler, so it can only be looked up after the handler
        // exists, not in initViews.
        recyclerView = refreshHandler.getRecyclerView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        GetPatientTypeRequest request = new GetPatientTypeRequest();
        request.getUrl();
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                refreshHandler.getHintViewFrame().hideLoading();
                GetPatientTypeResponse getPatientTypeResponse = (GetPatientTypeResponse) serializable;
                items = getPatientTypeResponse.items;
                // Without a passed list nothing is preselected and every row starts unchecked.
                if (selectedTexts != null) {
                    for (DicItem dicItem : items) {
                        // Matching is by key, so a caller passing display texts would preselect
                        // nothing; the contains check keeps an item from entering the selection
                        // twice.
                        if (selectedTexts.contains(dicItem.getKey()) && !selectedItems.contains(dicItem)) {
                            selectedItems.add(dicItem);
                        }
                    }
                }
                // The check mark is recomputed from selectedItems on every bind, so a recycled row
                // never shows the state of the item it held before.
                BaseRecyclerViewAdapter baseRecyclerViewAdapter = new BaseRecyclerViewAdapter(items, R.layout.ngr_patient_item_patienttype) {
                    @Override
                    public ArrayList<Integer> bindDataToView(VH holder, int position, Object item) {
                        TextView patientType = (TextView) holder.getView(R.id.tv_patient_type);
                        ImageView ivCheck = (ImageView) holder.getView(R.id.iv_check);
                        patientType.setText(items.get(position).text);
                        /*
                        * 填充已选内容
                         */
                        if (selectedItems.contains(items.get(position))) {
                            ivCheck.setVisibility(View.VISIBLE);
                        } else {
                            ivCheck.setVisibility(View.INVISIBLE);
                        }
                        return null;
                    }
                };
                recyclerView.setAdapter(baseRecyclerViewAdapter);
                baseRecyclerViewAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Object data) {
                        // The toggle reads the check mark of the tapped row; that matches
                        // selectedItems because binding sets the mark from the same list.
                        ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                        /*
                        * 选择处理
                        */
                        if (ivCheck.getVisibility() == View.VISIBLE) {
                            ivCheck.setVisibility(View.INVISIBLE);
                            selectedItems.remove(items.get(position));
                        } else {
                            ivCheck.setVisibility(View.VISIBLE);
                            if (!selectedItems.contains(items.get(position))) {
                                selectedItems.add(items.get(position));
                            }
                        }
                    }
                });
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure items stays null, so leaving the screen returns no result and the
                // caller keeps its earlier selection.
                refreshHandler.getHintViewFrame().hideLoading();
            }
        });

    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.lblcenter);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
    }

    @Override
    public void onClick(View v) {
        // The parent handler runs first, then only the back button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.llback) {
            returnSelection();
        }
    }

    /**
     * Both the back button and the system back key finish with RESULT_OK once the list has loaded.
     * The caller then gets a "patienttype" list, which may be empty; before that it gets no result
     * and keeps its selection.
     */
    private void returnSelection() {
        if (items == null) {
            finish();
            return;
        }
        Intent data = new Intent();
        // The whole selection travels as one Serializable extra; an empty list means the user
        // cleared every check.
        data.putExtra("patienttype", selectedItems);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The parent back handling is not called; returnSelection sets the result and finishes on
        // its own.
        returnSelection();
    }

}
