/*
 * Shows a saved prescription read-only. On every onStart it reads a RecipeDetailModel stored as
 * JSON in preferences under RecipeDetailActivity's class name and the RECIPE_DETAIL key, then
 * fills the views from it. Recipe types 1 and 2 list drugs in a list view with an audit section
 * below; any other type shows a two-column grid of items with usage fields, three of which type 4
 * hides. The recipe status chooses the flags given to the drug adapter. The patient row shows
 * name, sign mark, age and sex, and opens the patient's page when tapped.
 */
package com.syteza.ngaridoctor.recipe;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.http.model.AuditMedicineIssuesBean;
import com.syteza.ngaridoctor.http.model.Medicines;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.data.RecipeDetailAdapter;

import eh.entity.base.DrugList;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecipedetailCanNotEditFragment extends SysFragment {
    private TextView ageView;
    private TextView sexView;
    private TextView signView;
    private TextView remarkView;
    private TextView organView;
    private TextView titleView;
    private TextView resultView;
    private TextView diagnosisView;
    private TextView saveButton;
    private TextView patientNameView;
    private TextView medicineTypeView;
    private TextView useNumView;
    private TextView useTypeView;
    private TextView useMemoView;
    private TextView copyNumView;
    private View canEditLayout;
    private View useNumLayout;
    private View useTypeLayout;
    private View copyNumLayout;

    private SysListView medicationList;
    private RecyclerView chineseMedicineList;
    private LinearLayout patientInfoLayout;
    private RecyclerView daozhenList;

    /**
     * Reloaded from preferences on every onStart.
     */
    private RecipeDetailModel recipeDetail;

    private Patient patient;
    private BaseRecyclerViewAdapter<Recipedetail> chineseMedicineAdapter;
    /**
     * Overwritten from the recipe in showRecipe; types 1 and 2 take the drug-list layout and any
     * other value takes the grid.
     */
    private int recipeType = 1;
    private List<Recipedetail> recipeDetails = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ngr_recipe_fragment_recipedetailnoedit, null);
        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        patientInfoLayout = (LinearLayout) root.findViewById(R.id.llPatientInfo);
        ageView = (TextView) root.findViewById(R.id.tv_age);
        sexView = (TextView) root.findViewById(R.id.tv_sex);
        patientNameView = (TextView) root.findViewById(R.id.tv_patientName);
        organView = (TextView) root.findViewById(R.id.lblorgan);
        diagnosisView = (TextView) root.findViewById(R.id.lblzhenduan);
        saveButton = (TextView) root.findViewById(R.id.btn_save);
        medicationList = (SysListView) root.findViewById(R.id.lvmedication);
        medicineTypeView = (TextView) root.findViewById(R.id.lblmedicinetype);
        patientInfoLayout.setOnClickListener(mNoDoubleClickListener);
        signView = (TextView) root.findViewById(R.id.tv_msign);
        remarkView = (TextView) root.findViewById(R.id.textview_recipe_remark);
        chineseMedicineList = (RecyclerView) root.findViewById(R.id.mRecylerView);
        canEditLayout = root.findViewById(R.id.layout_canedit);
        useNumView = (TextView) root.findViewById(R.id.textview_use_num);
        useTypeView = (TextView) root.findViewById(R.id.textview_use_type);
        useMemoView = (TextView) root.findViewById(R.id.textview_use_memo);
        copyNumView = (TextView) root.findViewById(R.id.textview_copy_num);
        useNumLayout = root.findViewById(R.id.linearLayout_use_num);
        useTypeLayout = root.findViewById(R.id.linearLayout_usetype);
        copyNumLayout = root.findViewById(R.id.linearLayout_copy_num);
        daozhenList = (RecyclerView) root.findViewById(R.id.recylerview_daozhen);
        titleView = (TextView) root.findViewById(R.id.textview_title);
        resultView = (TextView) root.findViewById(R.id.textview_result);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading here instead of in onCreateView means returning to the fragment re-reads the
        // stored model and rebuilds every adapter.
        loadRecipeDetail();
    }

    private void loadRecipeDetail() {
        // Expects the model to have been stored earlier; its fields are read right away with no
        // null check.
        recipeDetail = (RecipeDetailModel) PreferenceHelper.getJson(RecipeDetailActivity.class.getName(), AppConstants.RECIPE_DETAIL, RecipeDetailModel.class);
        patient = recipeDetail.patient;
        showRecipe();
    }

    private void showRecipe() {
        recipeDetails = recipeDetail.recipedetails;
        recipeType = recipeDetail.recipe.getRecipeType();
        organView.setText(recipeDetail.recipe.getClinicOrganText() + " " + recipeDetail.recipe.getDepartText());
        diagnosisView.setText(recipeDetail.recipe.getOrganDiseaseName());
        medicineTypeView.setText(recipeDetail.recipe.getRecipeTypeText());
        remarkView.setText(recipeDetail.recipe.getMemo());
        // Statuses 4 to 7 pass true and then true only when checker text is present (status 5 with
        // a checker gives true, true); 12 to 15 pass false, false; every other status passes true,
        // false.
        switch (recipeDetail.recipe.getStatus()) {
            case 4:
            case 5:
            case 6:
            case 7:
                if (recipeType==1||recipeType==2) {
                    if (StringUtils.isEmpty(recipeDetail.recipe.getCheckerText())) {
                        medicationList.setAdapter(new RecipeDetailAdapter(getActivity(), recipeDetail, true, false));
                    } else {
                        medicationList.setAdapter(new RecipeDetailAdapter(getActivity(), recipeDetail, true, true));
                    }
                    showAuditMedicines();
                } else {
                    showChineseMedicines();
                }
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                if (recipeType==1||recipeType==2) {
                    medicationList.setAdapter(new RecipeDetailAdapter(getActivity(), recipeDetail, false, false));
                    showAuditMedicines();
                } else {
                    showChineseMedicines();
                }
                break;
            default:
                if (recipeType==1||recipeType==2) {
                    medicationList.setAdapter(new RecipeDetailAdapter(getActivity(), recipeDetail, true, false));
                    showAuditMedicines();
                } else {
                    showChineseMedicines();
                }
                break;
        }
        // Set for every recipe type; the row position indexes recipedetails to get the drug id for
        // the detail screen.
        medicationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DrugList drugList = new DrugList();
                drugList.setDrugId(recipeDetail.recipedetails.get(position).getDrugId());
                MedicineDetailActivity.start(getActivity(), drugList, false);
            }
        });
        // Patient details are filled after the medicine views, whatever the recipe type.
        showPatientInfo();

    }

    private void showAuditMedicines() {
        // The title is shown even when there are no audit entries to list.
        titleView.setVisibility(View.VISIBLE);
        if (recipeDetail.medicines == null || recipeDetail.medicines.isEmpty()) {
            return;
        }
        // Only the first medicine's issue list is checked: if it is null, that medicine's remark
        // is shown as plain text instead of the per-medicine list.
        if (recipeDetail.medicines.get(0).auditMedicineIssues == null) {
            resultView.setVisibility(View.VISIBLE);
            resultView.setText(recipeDetail.medicines.get(0).remark);
            return;
        }
        resultView.setVisibility(View.GONE);
        // Vertical list with one row per medicine.
        daozhenList.setLayoutManager(new LinearLayoutManager(getActivity(),OrientationHelper.VERTICAL,false));
        daozhenList.setAdapter(new BaseRecyclerViewAdapter<Medicines>(recipeDetail.medicines, R.layout.ngr_recipe_item_yushen) {
            @Override
            public ArrayList<Integer> bindDataToView(VH viewHolder, int position, Medicines data) {
                viewHolder.setText(R.id.textview_medicine, data.name);
                LinearLayout linearLayout = (LinearLayout) viewHolder.getView(R.id.ll_parent);
                // Rows are recycled, so issue views added by an earlier bind are removed first,
                // walking backward so removals do not shift indexes not yet visited.
                for (int i = linearLayout.getChildCount() - 1; i >= 0; i--) {
                    if (linearLayout.getChildAt(i).getTag() == AuditMedicineIssuesBean.class) {
                        linearLayout.removeViewAt(i);
                    }
                }
                if (data.auditMedicineIssues != null) {
                    for (AuditMedicineIssuesBean auditMedicineIssuesBean : data.auditMedicineIssues) {
                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_ll_add, null);
                        TextView first = (TextView) view.findViewById(R.id.textview_first);
                        // The level is shown in square brackets ahead of the detail text, for
                        // example "[" + lvl + "]".
                        first.setText("[".concat(auditMedicineIssuesBean.lvl).concat("]"));
                        TextView second = (TextView) view.findViewById(R.id.textview_second);
                        second.setText(auditMedicineIssuesBean.detail);
                        // The tag marks views added here, so the next bind removes only these and
                        // keeps the row's own children.
                        view.setTag(AuditMedicineIssuesBean.class);
                        linearLayout.addView(view);
                    }
                }
                return null;
            }
        });
    }

    private void showChineseMedicines() {
        canEditLayout.setVisibility(View.VISIBLE);
        // Type 4 hides the use number, use type and copy number rows; the memo still shows.
        if (recipeType == 4) {
            useNumLayout.setVisibility(View.GONE);
            useTypeLayout.setVisibility(View.GONE);
            copyNumLayout.setVisibility(View.GONE);
        }
        // Two items per grid row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        chineseMedicineList.setLayoutManager(layoutManager);
        chineseMedicineAdapter = new BaseRecyclerViewAdapter<Recipedetail>(recipeDetail.recipedetails, R.layout.ngr_recipe_item_chinese_medicine_recipe) {
            @Override
            public ArrayList<Integer> bindDataToView(VH viewHolder, int position, Recipedetail data) {
                TextView name = (TextView) viewHolder.getView(R.id.textview_medicinename);
                TextView use = (TextView) viewHolder.getView(R.id.textview_use);
                // names of four or more characters show the first two and the last one
                if (data.getDrugName().length() >= 4) {
                    // For example, a six-character name ABCDEF shows as AB...F.
                    name.setText(data.getDrugName().substring(0, 2) + "..." + data.getDrugName().substring(data.getDrugName().length() - 1, data.getDrugName().length()));
                } else {
                    name.setText(data.getDrugName());
                }
                TextView useType = (TextView) viewHolder.getView(R.id.textview_usetype);
                // The dose is cast to int before the unit is appended, so 2.5 with unit g shows as
                // 2g.
                use.setText((int) data.getUseDose() + data.getDrugUnit());
                if (!StringUtils.isEmpty(data.getMemo())) {
                    useType.setText("(" + data.getMemo() + ")");
                } else {
                    // Cleared explicitly because a recycled view may still hold a previous item's
                    // memo.
                    useType.setText("");
                }
                return null;
            }
        };
        useNumView.setText(recipeDetail.recipe.tcmUsingRate);
        useMemoView.setText(recipeDetail.recipe.recipeMemo);
        useTypeView.setText(recipeDetail.recipe.tcmUsePathways);
        // Copy count followed by the suffix "剂".
        copyNumView.setText(recipeDetail.recipe.getCopyNum() + "剂");
        chineseMedicineList.setAdapter(chineseMedicineAdapter);

    }

    private void showPatientInfo() {
        if (patient != null) {
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameView.setText(patient.getPatientName());
            // Birthdays are parsed as yyyy-MM-dd; a parse failure is logged and the age view keeps
            // its previous text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (patient.getSignFlag()) {
                signView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the mark's space so the row layout does not shift.
                signView.setVisibility(View.INVISIBLE);
            }
            try {
                String age = DateUtils.calculateAge(simpleDateFormat.parse(patient.getBirthday()));
                ageView.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only "1" shows the man string; any other value, null included, shows the woman
            // string.
            if ("1".equals(patient.getPatientSex())) {
                sexView.setText(R.string.ngr_recipe_addrecipe_man);
            } else {
                sexView.setText(R.string.ngr_recipe_addrecipe_woman);
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llPatientInfo) {
            // Opens the patient page with the mpiId of the patient loaded in loadRecipeDetail.
            PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
        }
    }

    @Override
    protected void init(Object bean) {
    }

}
