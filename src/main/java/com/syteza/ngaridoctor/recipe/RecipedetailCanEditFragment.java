/*
 * Edits a recipe read from preferences and keeps its diagnoses, drugs and review result in step
 * with the host RecipeDetailActivity. onCreateView registers with EventBus and finds the views.
 * loadRecipe then reads a RecipeDetailModel, and bindRecipe fills in the patient, the diagnosis
 * chips, and either a drug list (types 1 and 2) or a two-column herb grid with a header and
 * footer. Patient, Diseas, DrugList, DrugSubmitEvent and DruglistEvent objects posted on the bus
 * reach the onEventMainThread handlers, which update the fragment's lists and views; drug changes
 * from these handlers and from the delete dialog are copied into the activity's recipeDetails by
 * syncDrugsToRecipe. An AiReviewEvent makes requestGuidance join the diagnoses, send them with
 * those details to the analyze service, show the returned issues and change the sign button's
 * label.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog.AlertDialogBuilder;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.recipe.data.MedicineAddAdapter;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.DaoZhenResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Diseas;
import eh.entity.base.DrugList;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Needs RecipeDetailActivity as its host: onCreateView casts getActivity() to it, and the fragment
 * reads its recipe and writes its signButton and recipeDetails.
 */
public class RecipedetailCanEditFragment extends SysFragment implements View.OnClickListener {
    private ImageView changeTypeIcon;
    private TextView medicineTypeView;
    private ImageView arrowIcon;
    private TextView titleView;
    private RecyclerView guidanceRecyclerView;
    private View lineView;
    private TextView resultView;
    /**
     * The working drug list behind both layouts. bindRecipe replaces it, the event handlers and
     * the delete dialog change it, and syncDrugsToRecipe mirrors it into the activity. In the grid
     * layout the herb adapter is built with this same list.
     */
    private ArrayList<DrugList> drugList = new ArrayList<>();
    private FlowLayout diseaseFlowLayout;
    /**
     * These three are filled from recipeExtend in bindRecipe, only when the model has one.
     */
    public EditText handleMethodEdit;
    public EditText mainDescribeEdit;
    public EditText historyEdit;
    private LinearLayout patientInfoLayout;
    private TextView patientNameView;
    private TextView sexView;
    private TextView ageView;
    private LinearLayout patientSexLayout;
    private LinearLayout diagnosisLayout;
    private TextView diagnosisView;
    private LinearLayout tagLayout;
    private TextView signMarkView;
    private LinearLayout addMedicineLayout;
    private SysListView medicationListView;
    public EditText remarkEdit;
    private AppCompatCheckBox addRecipeCheckBox;
    private RecipeDetailActivity recipeDetailActivity;
    private TextView organView;
    /**
     * Diagnoses in the same order as the chips in diseaseFlowLayout; the chip delete handler
     * removes the entry and the chip at one shared index. The diagnosis row refuses a new pick
     * once five are listed.
     */
    public ArrayList<Diseas> diseases;
    /**
     * Reused buffers: requestGuidance clears them and joins names and ICD-10 codes into them on
     * each call.
     */
    public StringBuffer diseaseNameBuffer;
    public StringBuffer icd10Buffer;
    /**
     * 1 while the check box is checked, 0 otherwise. The check listener sets it, and
     * updateAddRecipeCheckBox also sets it directly.
     */
    public int addRecipeFlag = 0;
    /**
     * These footer fields are assigned only in bindRecipe's grid branch and stay null for recipe
     * types 1 and 2.
     */
    public TextView copyNumView;
    public EditText useTypeEdit;
    public EditText useNumEdit;
    public EditText memoEdit;
    private LinearLayout numLayout;
    private LinearLayout useTypeLayout;
    private LinearLayout useNumLayout;
    private LinearLayout memoLayout;
    /**
     * Stays 1 until bindRecipe reads the loaded recipe's type. Types 1 and 2 use the list view and
     * any other type uses the herb grid; type 4 also hides three footer rows, and the check box
     * rules skip type 3.
     */
    private int recipeType = 1;
    /**
     * Set only in the grid branch; the DrugSubmitEvent handler writes the recomputed amount into
     * it.
     */
    private TextView priceView;
    private RecipeDetailModel recipeDetailModel;
    /**
     * Null for types 1 and 2, which is why the DrugSubmitEvent handler checks it before use.
     */
    private BaseRecyclerViewAdapter medicineAdapter;
    private RecyclerView medicineRecyclerView;
    private TextView medicineNumView;
    /**
     * Starts as the loaded model's patient and is replaced when a Patient event arrives.
     */
    private Patient patient;
    private LinearLayout medicationTypeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_recipe_fragment_recipedetailedit, null);
        // The cast throws ClassCastException under any other host activity.
        recipeDetailActivity = (RecipeDetailActivity) getActivity();
        // Created before loadRecipe runs, because bindRecipe adds the loaded diagnoses to this
        // list at once.
        diseases = new ArrayList<>();
        diseaseNameBuffer = new StringBuffer();
        icd10Buffer = new StringBuffer();
        // Paired with unregister in onDestroyView. The onEventMainThread methods are delivered on the
        // main thread.
        EventBus.getDefault().register(this);
        // initViews must come before loadRecipe: bindRecipe writes into the views that initViews
        // finds.
        initViews(view);
        loadRecipe();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Replaces the grid's contents with the submitted drugs, shows their count in the header, and
     * recomputes the amount as the sum of price1 × useDose. For example, drugs at 10.0 × 3 and 5.0
     * × 2 give 40.0. medicineNumView and priceView are assigned only in the grid branch of
     * bindRecipe.
     */
    public void onEventMainThread(SearchChineseMedicineActivity.DrugSubmitEvent event){
        if (medicineAdapter != null){
            medicineAdapter.clearDateList();
            medicineAdapter.addDataList(event.drugs);
            medicineAdapter.notifyDataSetChanged();
        }
        medicineNumView.setText("共 " + event.drugs.size() + " 味");

        double price = 0;
        for (DrugList drug : event.drugs){
            price = price + drug.getPrice1()*drug.getUseDose();
        }
        String priceString = String.valueOf(price);
        // A price text longer than three characters is rounded to two decimals. For example,
        // 2 × 0.5 + 3 × 1.25 = 4.75 stays "4.75", while 312.5 becomes "312.50".
        if (priceString.length() > 3){
            priceString = NumberFormatUtils.formatTwoDecimals(price);
        }
        // The span from 0 to 3 covers exactly the three characters of "金额：", so only that label
        // takes the secondary color and the amount keeps the default.
        SpannableString spannableString = new SpannableString("金额：" + priceString + "元");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
        spannableString.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(spannableString);
        // Copies drugList, not event.drugs, into the activity's recipeDetails.
        syncDrugsToRecipe();

    }

    /**
     * Finds every view and sets the click, check, item and long-press listeners. bindRecipe relies
     * on these fields, so this must run first.
     */
    private void initViews(View view) {
        medicationTypeLayout = view.findViewById(R.id.llMedicationtype);
        patientInfoLayout = view.findViewById(R.id.llPatientInfo);
        patientInfoLayout.setOnClickListener(this);
        tagLayout = view.findViewById(R.id.lltag);
        patientSexLayout = view.findViewById(R.id.llPatientSex);
        ageView = view.findViewById(R.id.tv_age);
        sexView = view.findViewById(R.id.tv_sex);
        patientNameView = (TextView) view.findViewById(R.id.tv_patientName);
        signMarkView = view.findViewById(R.id.tv_msign);
        organView = view.findViewById(R.id.lblorgan);
        diagnosisView = view.findViewById(R.id.lblzhenduan);
        diagnosisLayout = view.findViewById(R.id.llzhenduan);
        diagnosisLayout.setOnClickListener(this);
        addMedicineLayout = view.findViewById(R.id.lladdmedicine);
        addMedicineLayout.setOnClickListener(this);
        medicationListView = (SysListView) view.findViewById(R.id.lvmedication);
        medicineTypeView = view.findViewById(R.id.lblmedicinetype);
        remarkEdit = view.findViewById(R.id.edittext_remark);
        diseaseFlowLayout = (FlowLayout) view.findViewById(R.id.flowlayout);
        arrowIcon = view.findViewById(R.id.imageview_arrow);
        handleMethodEdit = view.findViewById(R.id.et_action);
        mainDescribeEdit = view.findViewById(R.id.et_main);
        historyEdit = view.findViewById(R.id.et_history);
        view.findViewById(R.id.linearLayout_eprescribing).setOnClickListener(this);
        view.findViewById(R.id.textview_attention).setOnClickListener(this);
        medicineRecyclerView = (RecyclerView) view.findViewById(R.id.mRecylerView);
        addRecipeCheckBox = view.findViewById(R.id.checkBox_addrecipe);
        // Keeps addRecipeFlag in step with the box. The listener also fires when bindRecipe checks
        // the box in code, provided the state actually changes.
        addRecipeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    addRecipeFlag = 1;
                } else {
                    addRecipeFlag = 0;
                }
            }
        });

        medicationListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                // Taps on an empty list are ignored, so get(position) is never reached with no
                // drugs.
                if (drugList == null || drugList.size() <= 0) {
                    return;
                }
                // Opens the drug editor for the tapped entry with request type 3. A DrugList event
                // carrying the same drug id later replaces this entry in
                // onEventMainThread(DrugList).
                AddMedicineActivity.start(getActivity(), drugList.get(position), recipeType, recipeDetailModel.recipe.getClinicOrgan(), 3);
            }
        });
        // A long press asks for confirmation before deleting. Returning true consumes the press,
        // so no item click follows it.
        medicationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (drugList == null || drugList.size() <= 0) {
                    return true;
                }
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(getActivity());
                alertDialog.setMessage("确定删除该药品吗?");
                alertDialog.setPositiveButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_recipe_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Removes the drug at the pressed index and rebuilds the adapter from
                            // the shortened list, then mirrors the change into the activity.
                            drugList.remove(position);
                            medicationListView.setAdapter(new MedicineAddAdapter(getActivity(), drugList));
                            syncDrugsToRecipe();
                            // With no drugs left, the change-type icon shows and the sign button
                            // is disabled and grayed; otherwise the button is enabled with the
                            // blue background.
                            if (drugList.size() <= 0) {
                                changeTypeIcon.setVisibility(View.VISIBLE);
                                recipeDetailActivity.signButton.setEnabled(false);
                                recipeDetailActivity.signButton.setBackgroundResource(R.drawable.ngr_recipe_corner_bg_gray);
                                recipeDetailActivity.signButton.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                changeTypeIcon.setVisibility(View.GONE);
                                recipeDetailActivity.signButton.setEnabled(true);
                                recipeDetailActivity.signButton.setBackgroundResource(R.drawable.ngr_recipe_corner_bg_blue);
                                recipeDetailActivity.signButton.setTextColor(getResources().getColor(R.color.white));
                            }
                            // The add row is hidden while five or more drugs are listed and shown
                            // again below five.
                            if (drugList.size() >= 5) {
                                addMedicineLayout.setVisibility(View.GONE);
                            } else {
                                addMedicineLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                alertDialog.setNegativeButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_recipe_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return true;
            }
        });
        // These views are found after the listeners above are set, which is fine because the
        // listeners read them only when they fire.
        changeTypeIcon = view.findViewById(R.id.imgiconschangetype);
        guidanceRecyclerView = view.findViewById(R.id.recylerview_daozhen);
        titleView = view.findViewById(R.id.textview_title);
        lineView = view.findViewById(R.id.view_line);
        resultView = (TextView) view.findViewById(R.id.textview_result);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reads the model stored as JSON in preferences under the activity's class name and
     * KEY_RECIPE_DETAIL. bindRecipe dereferences it with no null check, so a model must already be
     * stored there.
     */
    private void loadRecipe() {
        recipeDetailModel = (RecipeDetailModel) PreferenceHelper.getJson(RecipeDetailActivity.class.getName(), AppConstants.KEY_RECIPE_DETAIL, RecipeDetailModel.class);
        bindRecipe();
    }

    /**
     * Copies the loaded model onto the screen in order: the text fields, the patient, the
     * diagnoses, the check box, and then the drugs in one of the two layouts chosen by recipeType.
     */
    private void bindRecipe() {
        patient = recipeDetailModel.patient;
        recipeType = recipeDetailModel.recipe.getRecipeType();
        if (recipeDetailModel.recipeExtend != null) {
            mainDescribeEdit.setText(recipeDetailModel.recipeExtend.getMainDieaseDescribe());
            historyEdit.setText(recipeDetailModel.recipeExtend.getHistoryOfPresentIllness());
            handleMethodEdit.setText(recipeDetailModel.recipeExtend.getHandleMethod());
        }
        bindPatient();
        organView.setText(recipeDetailModel.recipe.getClinicOrganText() + " " + recipeDetailModel.recipe.getDepartText());
        // Splits only when both the names and the ids contain the full-width semicolon. For
        // example, "A；B；C" with "X1；X2" gives three diseases, and C gets a null code. If only one
        // of them contains it, each whole string becomes a single disease.
        if (recipeDetailModel.recipe.getOrganDiseaseName().contains("；") && recipeDetailModel.recipe.getOrganDiseaseId().contains("；")) {
            String[] orgArray = recipeDetailModel.recipe.getOrganDiseaseName().split("；");
            String[] icdArray = recipeDetailModel.recipe.getOrganDiseaseId().split("；");
            for (int i = 0; i < orgArray.length; i++) {
                Diseas diseas = new Diseas();
                diseas.setDiseasName(orgArray[i]);
                diseas.setIcd10(i < icdArray.length ? icdArray[i] : null);
                diseases.add(diseas);
            }
        } else {
            Diseas diseas = new Diseas();
            diseas.setDiseasName(recipeDetailModel.recipe.getOrganDiseaseName());
            diseas.setIcd10(recipeDetailModel.recipe.getOrganDiseaseId());
            diseases.add(diseas);
        }
        // Adds one chip per loaded disease; the flow layout is still empty at this point.
        refreshDiagnoses();
        medicineTypeView.setText(recipeDetailModel.recipe.getRecipeTypeText());
        remarkEdit.setText(recipeDetailModel.recipe.getMemo());
        // For types other than 3, the box shows and is pre-checked only when medicalFlag is set
        // and the patient type equals "33". bindPatient has already applied this rule through
        // updateAddRecipeCheckBox, which also skips type 4.
        if (recipeType != 3) {
            if (recipeDetailModel.medicalFlag && patient != null && "33".equals(patient.getPatientType())) {
                addRecipeCheckBox.setVisibility(View.VISIBLE);
                addRecipeCheckBox.setChecked(true);
            } else {
                addRecipeCheckBox.setVisibility(View.GONE);
            }
        }
        // Each loaded Recipedetail becomes a DrugList. The drug name fills both the sale name and
        // the drug name, and useDays is stored as the text of openingDays.
        drugList = new ArrayList<>();
        for (int i = 0; i < recipeDetailModel.recipedetails.size(); i++) {
            Recipedetail recipedetail = recipeDetailModel.recipedetails.get(i);
            DrugList drug = new DrugList();
            drug.setDrugId(recipedetail.getDrugId());
            drug.setSaleName(recipedetail.getDrugName());
            drug.setDrugName(recipedetail.getDrugName());
            drug.setUseTotalDose(recipedetail.getUseTotalDose());
            drug.setUsingRate(recipedetail.getUsingRate());
            drug.setUseDose(recipedetail.getUseDose());
            drug.setUseDoseUnit(recipedetail.getUseDoseUnit());
            drug.setUsePathwaysText(recipedetail.getUsePathwaysText());
            drug.setOpeningDays(String.valueOf(recipedetail.getUseDays()));
            drug.setUnit(recipedetail.getDrugUnit());
            drug.setMemo(recipedetail.getMemo());
            drug.setUsingRateText(recipedetail.getUsingRateText());
            drug.setUsePathways(recipedetail.getUsePathways());
            drug.setDrugSpec(recipedetail.getDrugSpec());
            drug.pack = recipedetail.pack;
            drug.drugUnit = recipedetail.getDrugUnit();
            drug.defaultUseDose = recipedetail.defaultUseDose;
            drugList.add(drug);
        }
        // Types 1 and 2 show the plain list, with the same icon and add-row rules as the delete
        // dialog, but the sign button is left as it is.
        if (recipeType == 1 || recipeType == 2) {
            medicationListView.setAdapter(new MedicineAddAdapter(getActivity(), drugList));
            if (drugList.size() <= 0) {
                changeTypeIcon.setVisibility(View.VISIBLE);
            } else {
                changeTypeIcon.setVisibility(View.GONE);
            }
            if (drugList.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);
            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Other recipe types are shown as a Chinese medicine grid with header and footer
            addMedicineLayout.setVisibility(View.GONE);
            changeTypeIcon.setVisibility(View.GONE);
            // Any other type shows the drugs in a two-column grid with a count header and a usage
            // and amount footer.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
            medicineRecyclerView.setLayoutManager(manager);
            medicineAdapter = new BaseRecyclerViewAdapter<DrugList>(drugList, R.layout.ngr_recipe_item_chinese_medicine_recipe) {
                @Override
                public ArrayList<Integer> bindDataToView(VH vh, int position, DrugList data) {
                    return bindMedicineView(vh, position, data);
                }

                public ArrayList<Integer> bindMedicineView(VH vh, int position, DrugList data) {
                    TextView medicineView = (TextView) vh.getView(R.id.textview_medicinename);
                    TextView numView = (TextView) vh.getView(R.id.textview_use);
                    TextView memoView = (TextView) vh.getView(R.id.textview_usetype);
                    medicineView.setText(data.getSaleName());
                    // The dose is truncated to an int before the unit is appended. For example,
                    // 12.5 with unit "g" shows "12g".
                    numView.setText((int) data.getUseDose() + data.getUnit());
                    // The memo appears in brackets and only when not empty. Otherwise the memo
                    // text is cleared.
                    if (!StringUtils.isEmpty(data.getMemo())) {
                        memoView.setText("(" + data.getMemo() + ")");
                    } else {
                        memoView.setText("");
                    }
                    return null;
                }
            };
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_header, null);
            medicineNumView = (TextView) headerView.findViewById(R.id.textview_medicinenum);
            medicineNumView.setText("共 " + drugList.size() + " 味");
            View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_chinese_medicine_footer, null);
            priceView = (TextView) footerView.findViewById(R.id.textview_price);
            copyNumView = (TextView) footerView.findViewById(R.id.edittext_copy_num);
            useTypeEdit = (EditText) footerView.findViewById(R.id.edittext_use_type);
            useNumEdit = (EditText) footerView.findViewById(R.id.edittext_use_num);
            memoEdit = (EditText) footerView.findViewById(R.id.edittext_memo);
            numLayout = (LinearLayout) footerView.findViewById(R.id.linearlayout_num);
            useTypeLayout = (LinearLayout) footerView.findViewById(R.id.linearLayout_usetype);
            useNumLayout = (LinearLayout) footerView.findViewById(R.id.linearLayout_perday);
            memoLayout = (LinearLayout) footerView.findViewById(R.id.linearLayout_memo);

            // Type 4 hides the usage, frequency and memo rows. Other grid types prefill the
            // frequency, copy count and usage from the recipe's traditional-medicine fields.
            if (recipeType != 4) {
                useNumEdit.setText(recipeDetailModel.recipe.tcmUsingRate);
                copyNumView.setText(String.valueOf(recipeDetailModel.recipe.getCopyNum()));
                useTypeEdit.setText(recipeDetailModel.recipe.tcmUsePathways);
            } else {
                useTypeLayout.setVisibility(View.GONE);
                useNumLayout.setVisibility(View.GONE);
                memoLayout.setVisibility(View.GONE);
            }
            memoEdit.setText(recipeDetailModel.recipe.recipeMemo);
            // Opens a bottom picker keyed "NUM_OF_CHINESE_MEDICINE" and seeded with the current
            // copy count; the value picked is written straight back into copyNumView.
            numLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomDialogFragment dialogFragment = BottomDialogFragment.newInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_OF_TYPE", "NUM_OF_CHINESE_MEDICINE");
                    bundle.putString("DEFAULT_STRING", copyNumView.getText().toString());
                    dialogFragment.setArguments(bundle);
                    dialogFragment.show(getActivity().getFragmentManager(), "");
                    dialogFragment.setOnValueSelectedListener(new BottomDialogFragment.OnValueSelectedListener() {
                        @Override
                        public void onSelected(@NonNull String key, @NonNull String values) {
                            copyNumView.setText(values);
                        }
                    });
                }
            });

            // The first amount uses each loaded detail's salePrice × useDose, while the
            // DrugSubmitEvent handler later uses price1 of the submitted drugs.
            double price = 0;
            for (Recipedetail recipeDetail : recipeDetailModel.recipedetails){
                price = price + recipeDetail.getSalePrice()*recipeDetail.getUseDose();
            }
            String priceString = String.valueOf(price);
            if (priceString.length() > 3){
                priceString = NumberFormatUtils.formatTwoDecimals(price);
            }
            SpannableString spannableString = new SpannableString("金额：" + priceString + "元");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.ngr_textColorSecondary));
            spannableString.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(spannableString);

            // The header and footer are attached before setAdapter, so the grid's first layout
            // already includes them.
            medicineAdapter.addHeader(headerView);
            medicineAdapter.addFooter(footerView);
            medicineRecyclerView.setAdapter(medicineAdapter);
            // A tap on any grid item opens the herb search with the whole current list, the clinic
            // organ and request type 4, not just the tapped herb.
            medicineAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Object t) {
                    SearchChineseMedicineActivity.start(getActivity(), recipeDetailModel.recipe.getClinicOrgan(), drugList, recipeType, 4);
                }
            });
        }
    }

    /**
     * Appends one chip per disease to diseaseFlowLayout without clearing it first, so a caller
     * rebuilding the chips must empty the layout beforehand, as the Diseas handler does. It then
     * sets the arrow by the five-diagnosis limit.
     */
    private void refreshDiagnoses() {
        for (int i = 0; i < diseases.size(); i++) {
            final View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_textview, null);
            TextView disTextView = convertView.findViewById(R.id.textview_dis);
            // The chip's current position is looked up on each tap. The disease at that position and
            // the chip at that position are removed together, so the list and the flow layout must
            // stay in the same order.
            convertView.findViewById(R.id.imageview_arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = diseaseFlowLayout.indexOfChild(convertView);
                    // Ignores a tap whose chip is no longer in the layout, or whose index is past
                    // the end of the list.
                    if (pos < 0 || pos >= diseases.size()) {
                        return;
                    }
                    diseases.remove(pos);
                    diseaseFlowLayout.removeViewAt(pos);
                    // When the last diagnosis is removed, the placeholder text replaces the empty
                    // flow layout.
                    if (diseases.size() == 0) {
                        diseaseFlowLayout.setVisibility(View.GONE);
                        diagnosisView.setVisibility(View.VISIBLE);
                    } else {
                        diseaseFlowLayout.setVisibility(View.VISIBLE);
                        diagnosisView.setVisibility(View.GONE);
                    }

                    // Below five diagnoses the arrow shows. At five or more it becomes INVISIBLE,
                    // which keeps its space in the row.
                    if (diseases.size() < 5) {
                        arrowIcon.setVisibility(View.VISIBLE);
                    } else {
                        arrowIcon.setVisibility(View.INVISIBLE);
                    }
                }
            });
            disTextView.setText(diseases.get(i).getDiseasName());
            diseaseFlowLayout.addView(convertView);
        }
        if (diseases.size() < 5) {
            arrowIcon.setVisibility(View.VISIBLE);
        } else {
            arrowIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Sets addRecipeFlag itself rather than relying on the check listener, so the flag is correct
     * even when setChecked does not change the box's state. Types 3 and 4 leave the box and the
     * flag untouched.
     */
    private void updateAddRecipeCheckBox() {
        if (recipeType != 3 && recipeType != 4) {
            if (recipeDetailModel.medicalFlag && patient != null && "33".equals(patient.getPatientType())) {
                addRecipeCheckBox.setVisibility(View.VISIBLE);
                addRecipeCheckBox.setChecked(true);
                addRecipeFlag = 1;
            } else {
                addRecipeCheckBox.setVisibility(View.GONE);
                addRecipeFlag = 0;
            }
        }
    }

    /**
     * Does nothing when patient is null, leaving the patient row as the layout defines it.
     */
    private void bindPatient() {
        if (patient != null) {
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameView.setText(patient.getPatientName());
            // A birthday that does not parse as yyyy-MM-dd only prints the exception and leaves
            // the age text unchanged; the sex and the check box are still updated.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            if (patient.getSignFlag()) {
                signMarkView.setVisibility(View.VISIBLE);
            } else {
                signMarkView.setVisibility(View.INVISIBLE);
            }
            try {
                Date beginDate = sdf.parse(patient.getBirthday());
                String age = DateUtils.calculateAge(beginDate);
                ageView.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any value other than "1", including null, shows "女".
            if ("1".equals(patient.getPatientSex())) {
                sexView.setText("男");
            } else {
                sexView.setText("女");
            }
            // Runs on every bind, so a patient delivered by an event also re-evaluates the check
            // box.
            updateAddRecipeCheckBox();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llzhenduan) {
            // Caps the diagnoses at five; beyond that the picker is not opened.
            if (diseases.size() >= 5) {
                ToastHelper.showShort("最多可输入 5 个诊断");
                return;
            }
            // The picker gets the current diagnoses. A chosen diagnosis is added here when a
            // Diseas event arrives.
            RecipeTentativeDiagnosisActivity.start(getActivity(), recipeDetailModel.recipe.getClinicOrgan(), diseases);
        } else if (id == R.id.lladdmedicine) {
            openMedicationName();
        } else if (id == R.id.llPatientInfo) {
            PatientAvatarLoader.startPatientInfo(getActivity(),patient.getMpiId(),false);
        } else if (id == R.id.linearLayout_eprescribing) {
            // Opens the "/emr/main" route through ARouter with the current patient passed as a
            // serializable extra.
            ARouter.getInstance().build("/emr/main").withSerializable("patient",patient)
            .navigation(getActivity());
        } else if (id == R.id.textview_attention) {
            // Shows the notice dialog; both its button and its close icon only dismiss it.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_view_recipe_dialog, null);
            Button button = (Button) view.findViewById(R.id.button);
            final AlertDialog alertDialog = dialog.setView(view).create();
            button.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    alertDialog.dismiss();
                }
            });
            view.findViewById(R.id.img_close).setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
            // The window exists only after show(), so the transparent background is set
            // afterwards.
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Re-binds the new patient and resets the label to "智能预审", since the shown review result no
     * longer matches the edited recipe.
     */
    public void onEventMainThread(Patient patient) {
        this.patient = patient;
        bindPatient();
        recipeDetailActivity.signButton.setText("智能预审");
    }

    /**
     * Does nothing while an AddRecipeActivity is on the activity stack. Duplicate diseases are not
     * checked and are added again.
     */
    public void onEventMainThread(Diseas diseas) {
        if (ActivityStack.hasActivity(AddRecipeActivity.class)) {
            return;
        }
        diseaseFlowLayout.setVisibility(View.VISIBLE);
        diagnosisView.setVisibility(View.GONE);
        diseases.add(diseas);
        LogUtils.e("+++---" + diseas.getDiseasId());
        // All chips are cleared and rebuilt, because refreshDiagnoses only appends.
        diseaseFlowLayout.removeAllViews();
        refreshDiagnoses();
        recipeDetailActivity.signButton.setText("智能预审");
    }

    /**
     * Takes the clinic organ from the activity's recipe, not from the loaded model, and passes
     * request type 3.
     */
    private void openMedicationName() {
        MedicationNameActivity.start(getActivity(), recipeType, recipeDetailActivity.recipe.getClinicOrgan(), 3);
    }

    /**
     * Matches the incoming drug by id. A match replaces that entry and returns early, skipping the
     * icon, button and add-row updates; otherwise the drug is appended. Both paths close the add,
     * name and list drug activities and reset the label.
     */
    public void onEventMainThread(DrugList Event) {
        if (ActivityStack.hasActivity(AddRecipeActivity.class)) {
            return;
        }
        if (this.drugList == null) {
            this.drugList = new ArrayList<>();
        }
        if (null != Event) {
            for (int i = 0; i < this.drugList.size(); i++) {
                if (this.drugList.get(i).getDrugId() == Event.getDrugId()) {
                    this.drugList.set(i, Event);
                    syncDrugsToRecipe();
                    medicationListView.setAdapter(new MedicineAddAdapter(getActivity(), this.drugList));
                    ActivityStack.finishInstances(AddMedicineActivity.class);
                    ActivityStack.finishInstances(MedicationNameActivity.class);
                    ActivityStack.finishInstances(MedicationListActivity.class);
                    recipeDetailActivity.signButton.setText("智能预审");
                    return;
                }
            }
            changeTypeIcon.setVisibility(View.GONE);
            this.drugList.add(Event);
            medicationListView.setAdapter(new MedicineAddAdapter(getActivity(), this.drugList));
            if (drugList.size() <= 0) {
                changeTypeIcon.setVisibility(View.VISIBLE);
                recipeDetailActivity.signButton.setEnabled(false);
                recipeDetailActivity.signButton.setBackgroundResource(R.drawable.ngr_recipe_corner_bg_gray);
                recipeDetailActivity.signButton.setTextColor(getResources().getColor(R.color.white));
            } else {
                changeTypeIcon.setVisibility(View.GONE);
                recipeDetailActivity.signButton.setEnabled(true);
                recipeDetailActivity.signButton.setBackgroundResource(R.drawable.ngr_recipe_corner_bg_blue);
                recipeDetailActivity.signButton.setTextColor(getResources().getColor(R.color.white));
            }
            if (drugList.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);
            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);
            }
            ActivityStack.finishInstances(AddMedicineActivity.class);
            ActivityStack.finishInstances(MedicationNameActivity.class);
            ActivityStack.finishInstances(MedicationListActivity.class);
            syncDrugsToRecipe();
            recipeDetailActivity.signButton.setText("智能预审");
        }
    }

    /**
     * Rebuilds the activity's recipeDetails from scratch, one Recipedetail per drug in list order,
     * so every change to drugList has to be followed by a call here.
     */
    private void syncDrugsToRecipe() {
        recipeDetailActivity.recipeDetails = new ArrayList<>();
        for (int i = 0; i < drugList.size(); i++) {
            DrugList drug = drugList.get(i);
            Recipedetail recipedetail = new Recipedetail();
            recipedetail.setDrugId(drug.getDrugId());
            recipedetail.setUseDose(drug.getUseDose());
            recipedetail.setUsingRate(drug.getUsingRate());
            recipedetail.setUsePathways(drug.getUsePathways());
            recipedetail.setUseTotalDose(drug.getUseTotalDose());
            // Only western types (1 and 2) carry days, as in AddRecipeActivity; their openingDays
            // must hold a decimal integer string, or parseInt throws NumberFormatException and the
            // rest of the list is not copied. bindRecipe fills it with String.valueOf of the loaded
            // day count, "null" for a herb that has none.
            recipedetail.setUseDays(recipeType == 1 || recipeType == 2 ? Integer.parseInt(drug.getOpeningDays()) : null);
            recipedetail.setMemo(drug.getMemo());
            recipeDetailActivity.recipeDetails.add(recipedetail);
        }
    }

    /**
     * The activity's review request is answered by calling the guidance service for the recipe as
     * edited.
     */
    public void onEventMainThread(RecipeDetailActivity.AiReviewEvent event) {
        requestGuidance();
    }

    /**
     * Runs when a drug is picked from the drug list, and does nothing while an AddRecipeActivity
     * is on the stack. If the drug id is already listed, a dialog asks before editing that entry;
     * otherwise the editor opens for the new drug with the event's type.
     */
    public void onEventMainThread(MedicationListFragment.DruglistEvent event) {
        if (ActivityStack.hasActivity(AddRecipeActivity.class)) {
            return;
        }
        if (drugList == null) {
            drugList = new ArrayList<>();
        }
        // The activity is kept locally and then cleared on the event, so the event object no
        // longer references it after this handler.
        Activity activity = event.activity;
        event.activity = null;
        for (int i = 0; i < drugList.size(); i++) {
            if (drugList.get(i).getDrugId() == event.mDrugList.getDrugId()) {
                final DrugList drug = drugList.get(i);
                // The dialog is built on the event's activity, not on this fragment's host.
                AlertDialogBuilder alertDialog = new AlertDialogBuilder(activity);
                alertDialog.setMessage(getString(R.string.ngr_recipe_yijingtianjia));
                alertDialog.setPositiveButton(getString(R.string.ngr_recipe_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddMedicineActivity.start(getActivity(), drug, recipeType, recipeDetailModel.recipe.getClinicOrgan(), event.type);
                        dialog.dismiss();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.ngr_recipe_nop), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }
        }
        AddMedicineActivity.start(getActivity(), event.mDrugList, recipeType, recipeDetailModel.recipe.getClinicOrgan(), event.type);
    }

    private void requestGuidance() {
        RecipeRequestApi requestApi = ApiClient.getInstance().create(RecipeRequestApi.class);
        // The request sends the diagnoses and drugs as edited on this screen, the ones signing
        // sends: the diagnoses joined as the activity joins them, and the list that
        // syncDrugsToRecipe keeps on the activity.
        diseaseNameBuffer.setLength(0);
        icd10Buffer.setLength(0);
        // Joins with the full-width semicolon and no leading separator. For example, A (X1) and B
        // (X2) give "A；B" and "X1；X2". A null code is appended as the text "null".
        for (int i = 0; i < diseases.size(); i++) {
            diseaseNameBuffer.append(i == 0 ? "" : "；").append(diseases.get(i).getDiseasName());
            icd10Buffer.append(i == 0 ? "" : "；").append(diseases.get(i).getIcd10());
        }
        // The joined strings overwrite the recipe model's diagnosis fields before it is sent.
        recipeDetailModel.recipe.setOrganDiseaseName(diseaseNameBuffer.toString());
        recipeDetailModel.recipe.setOrganDiseaseId(icd10Buffer.toString());
        // The request runs on the IO scheduler, and its result and any error are delivered on the
        // main thread.
        requestApi.analyzeRecipe(recipeDetailModel.recipe, recipeDetailActivity.recipeDetails).compose(RxSchedulers.<DaoZhenResponse>ioToMain()).subscribe(new RxObserver<DaoZhenResponse>() {
            @Override
            public void onError(Throwable e) {
                ToastHelper.showShort("智能预审失败，请重试");
                // The activity switched the label at the tap; a failed review sets it back.
                recipeDetailActivity.signButton.setText("智能预审");
            }

            @Override
            public void onNext(DaoZhenResponse data) {
                final DaoZhenResponse daoZhenResponse = data;
                showResponse(daoZhenResponse);
            }

            public void showResponse(final DaoZhenResponse daoZhenResponse) {
                titleView.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                // When the response has no medicines list, its msg is shown in resultView instead
                // of the result rows.
                if (null == daoZhenResponse.medicines) {
                    resultView.setVisibility(View.VISIBLE);
                    resultView.setText(daoZhenResponse.msg);
                } else {
                    resultView.setVisibility(View.GONE);
                }
                guidanceRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                guidanceRecyclerView.setAdapter(new BaseRecyclerViewAdapter<DaoZhenResponse.MedicinesBean>(daoZhenResponse.medicines, R.layout.ngr_recipe_item_yushen) {
                    @Override
                    public ArrayList<Integer> bindDataToView(VH vh, int position, DaoZhenResponse.MedicinesBean data) {
                        return bindMedicineItem(vh, position, data);
                    }

                    public ArrayList<Integer> bindMedicineItem(VH vh, int position, DaoZhenResponse.MedicinesBean medicinesBean) {
                        vh.setText(R.id.textview_medicine, medicinesBean.name);
                        LinearLayout linearLayout = (LinearLayout) vh.getView(R.id.ll_parent);
                        // A recycled holder may still hold issue rows from an earlier item, so
                        // every child tagged "issue" is removed before this medicine's rows are
                        // added. The loop runs backwards so removals do not shift the indices
                        // still to be visited.
                        for (int i = linearLayout.getChildCount() - 1; i >= 0; i--) {
                            if ("issue".equals(linearLayout.getChildAt(i).getTag())) {
                                linearLayout.removeViewAt(i);
                            }
                        }
                        for (DaoZhenResponse.MedicinesBean.IssuesBean bean : medicinesBean.issues) {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_ll_add, null);
                            view.setTag("issue");
                            TextView textView1 = view.findViewById(R.id.textview_first);
                            TextView textView2 = view.findViewById(R.id.textview_second);
                            // The level is shown in square brackets before the detail. For
                            // example, lvl "1" shows "[1]".
                            textView1.setText("[".concat(bean.lvl).concat("]"));
                            textView2.setText(bean.detail);
                            linearLayout.addView(view);
                        }
                        return null;
                    }
                });
                // The label reads "签名确认" only once a response is shown. onError sets it back to
                // "智能预审".
                recipeDetailActivity.signButton.setText("签名确认");
            }

        });
    }




    /**
     * Left empty; all setup runs in onCreateView.
     */
    @Override
    protected void init(Object savedInstanceState) {

    }
}
