/*
 * Pages through the logged-in doctor's patient list from the server, ten rows at a time, and lets
 * the doctor pick one patient for a prescription. onCreate builds the views and asks for offset 0.
 * Pull-to-refresh clears the list and starts again at 0, while load-more raises pageIndex and asks
 * for pageIndex * 10. Each page returned is appended to the patients list that the adapter draws
 * through fillPatientView. Tapping a row hands the patient to PatientVerifier, which posts it on
 * the EventBus only after the server reports the record as complete.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.recipe.common.PatientVerifier;
import com.syteza.ngaridoctor.recipe.request.PatientService_FindHistoryPatientsFromRecipeByDoctor;
import com.syteza.ngaridoctor.recipe.response.PatientService_FindAllPatientsByMpiIdResponse;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SelectPatientForEprescring extends SysFragmentActivity {

    private RefreshHandler refreshHandler;
    private RecyclerView recyclerView;
    /**
     * Counts the load-more pages requested so far; the next offset is pageIndex * 10, and a failed
     * load rolls it back.
     */
    private int pageIndex;
    /**
     * Shared with the adapter as its data, so every change here is followed by
     * notifyDataSetChanged; refresh clears it and each successful load appends to it.
     */
    private ArrayList<Patient> patients = new ArrayList<>();
    private BaseRecyclerViewAdapter<Patient> adapter;

    /**
     * Opens the screen with no extras, because everything it shows is fetched on creation.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,SelectPatientForEprescring.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_recipe_activity_selectpatientforeprescring);
        mHintView.getActionBar().setTitle("选择患者");
        initView();
        loadPatients(0);
    }

    private void initView(){
        PtrFrameLayout ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.material_style_ptr_frame);


        refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.RecylerView);
        // Auto-refresh stays off, so the only first request is the explicit loadPatients(0) in
        // onCreate.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        recyclerView = refreshHandler.getRecyclerView();
        // Clicks on the search bar and the follow entry are routed to onClick below.
        setClickableItems(new int[]{R.id.linearLayout_search, R.id.ll_follow});
        setupRefresh(refreshHandler);

        // Rows use the visit item layout and are filled by fillPatientView.
        adapter = new BaseRecyclerViewAdapter<Patient>(patients,R.layout.ngr_recipe_item_visit) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Patient item) {
                return this.bindPatient(holder,position,item);
            }

            public ArrayList<Integer> bindPatient(VH holder, int position, final Patient patient) {
                fillPatientView(holder, patient);
                return null;
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Patient>() {
            @Override
            public void onItemClick(View v, int position, Patient item) {
                this.selectPatient(v,position,item);
            }

            public void selectPatient(View v,int position,final Patient patient) {
                // The value 8 is sent as the business type; the patient only moves on, through the
                // EventBus, when the server reports the record complete.
                PatientVerifier.getInstance().checkPatientCompletion(SelectPatientForEprescring.this,8,patient);
            }
        });
    }

    /**
     * Fills one row with name, type, remaining time, age, sex icon, labels and avatar. Signed rows
     * show the sign badge and remaining-time text, and unsigned rows hide both. Each case is set
     * explicitly because RecyclerView reuses holders across rows.
     */
    private void fillPatientView(BaseRecyclerViewAdapter.VH holder,final Patient patient){
        holder.setText(R.id.lblpatientname,patient.getPatientName());
        holder.setText(R.id.lblpatientType,patient.getPatientTypeText());
        String remainDate = patient.getRemainDates();
        if(patient.getSignFlag()){
            TextView tvSign = (TextView) holder.getView(R.id.lblsign);
            holder.setVisibility(R.id.lblremaintime,View.VISIBLE);
            tvSign.setVisibility(View.VISIBLE);
            holder.setText(R.id.lblremaintime,remainDate);
            if(remainDate!=null){
                // Remaining-time text that contains 天 is shown in red, and any other text in the
                // primary text color; a null text leaves the previous color as it was.
                if(remainDate.contains("天")){
                    holder.setTextColor(ContextCompat.getColor(mContext,R.color.red),new int[]{R.id.lblremaintime});
                }else{
                    holder.setTextColor(ContextCompat.getColor(mContext,R.color.ngr_textColorPrimary),new int[]{R.id.lblremaintime});
                }
            }
        }else {
            holder.setVisibility(R.id.lblremaintime,View.GONE);
            holder.setVisibility(R.id.lblsign,View.GONE);
        }
        // Birthday is expected as yyyy-MM-dd; a missing or unparsable one is logged and clears the
        // age text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            holder.setText(R.id.lblage, DateUtils.calculateAge(sdf.parse(patient.getBirthday())));
        } catch (Exception e) {
            e.printStackTrace();
            holder.setText(R.id.lblage, "");
        }
        ImageView imgsex = (ImageView) holder.getView((R.id.imgsex));
        LinearLayout llsexbackground = (LinearLayout) holder.getView((R.id.llsexbackground));

        // Only the string "1" selects the boy icon and background; any other value, null included,
        // selects the girl ones.
        if ("1".equals(patient.getPatientSex())) {
            imgsex.setBackgroundResource(R.drawable.ngr_recipe_genderboy);
            llsexbackground.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrosex);
        } else {
            imgsex.setBackgroundResource(R.drawable.ngr_recipe_gendergirl);
            llsexbackground.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrofemale);
        }
        ImageView imgPatient = (ImageView) holder.getView(R.id.imgPatient);
        PublicTagView.showLabels((TagFlowLayout) holder.getView(R.id.lltag),patient.getLabels());
        PatientAvatarLoader.loadPatientAvatar(mContext, patient, imgPatient);
    }

    private void setupRefresh(final RefreshHandler refreshHandler) {
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request keeps the new first page from being appended after
                // stale rows.
                patients.clear();
                adapter.notifyDataSetChanged();
                loadPatients(0);
                // Load-more is turned back on here because a short page during earlier paging may
                // have switched it off.
                pageIndex = 0;
                refreshHandler.setLoadMoreEnabled(true);
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: after the first page, one load-more makes pageIndex 1 and requests
                // start 10, and the next one requests 20.
                pageIndex++;
                loadPatients(pageIndex * 10);
            }
        });
    }


    /**
     * start is the row offset, which the callers always pass as 0 or a multiple of 10.
     */
    private void loadPatients(final int start) {
        PatientService_FindHistoryPatientsFromRecipeByDoctor request = new PatientService_FindHistoryPatientsFromRecipeByDoctor();
        // AppSession.doctorId must hold a decimal integer, otherwise parseInt throws
        // NumberFormatException before any request is sent.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.start = start;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                PatientService_FindAllPatientsByMpiIdResponse resp = (PatientService_FindAllPatientsByMpiIdResponse) response;
                // The empty view appears only when the server returns nothing and no rows are
                // shown yet. An empty page after earlier pages falls to the next branch and only
                // switches off load-more.
                if (resp.size() == 0 && adapter.getItemCount() == 0) {
                    mHintView.showEmptyView((View.OnClickListener) null);
                    return;
                }else if(resp.size()<10){
                    refreshHandler.setLoadMoreEnabled(false);
                }

                patients.addAll(resp);
                adapter.notifyDataSetChanged();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                // A failed load-more undoes its pageIndex++ so the retry asks for the same offset.
                // For example, start 20 with pageIndex 2 goes back to 1, and the retry raises it
                // to 2 and requests 20 again. The equality test skips the rollback when a refresh
                // has already reset the counter.
                if (start > 0 && pageIndex == start / 10) {
                    pageIndex--;
                }
                refreshHandler.resetHeader();
                refreshHandler.refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ll_follow) {
            ARouter mArouterNavigator = ARouter.getInstance();
            mArouterNavigator.build("/transfer/guanzhu").withBoolean("isRecipe",true).navigation(this);
        } else {
            SearchForEprescribingActivity.start(this,0);
        }
    }
}
