/*
 * Runs the screen where a doctor composes a prescription: choose a patient, a practice location
 * (the Employment), up to five diagnoses and a drug list, then store it as a draft or sign it.
 * Screens opened from here report back through EventBus posts. The onEventMainThread overloads
 * handle these posts by updating shared fields such as patient, diseases, drugs, chineseDrugs,
 * employment and recipeType, and most of them then recompute the submit buttons through canSubmit
 * and setSubmitEnabled. validateRecipe must run before saveRecipe or signRecipe, because it builds
 * the recipe and recipeDetails fields that both send. Types 1 and 2 keep their drugs in a list
 * view backed by drugs; types 3 and 4 show chineseDrugs in a two-column grid with a header and a
 * shared footer.
 */
package com.syteza.ngaridoctor.recipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultDetailRequest;
import com.syteza.ngaridoctor.action.FindEffectiveEmploymentWithDrugRequest;
import com.syteza.ngaridoctor.action.OpenRecipeRequest;
import com.syteza.ngaridoctor.action.RecipeContinueSignRequest;
import com.syteza.ngaridoctor.action.SendRecipeRequest;
import com.syteza.ngaridoctor.action.UpdateRecipeAndDetailTask;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.CanAcceptConsult;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_CheckCommonRecipeExist;
import com.syteza.ngaridoctor.http.request.CommonRecipeService_GetCommonRecipeDetails;
import com.syteza.ngaridoctor.http.request.ModuleUseLogService_isFirstUseModuleForDoctor;
import com.syteza.ngaridoctor.http.response.CommonRecipe;
import com.syteza.ngaridoctor.http.response.CommonRecipeDrug;
import com.syteza.ngaridoctor.http.response.ConsultInfo;
import com.syteza.ngaridoctor.http.response.GetCommonRecipeDetailsResponse;
import com.syteza.ngaridoctor.http.response_legency.RecipeBean;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.recipe.common.AuthorityChecker;
import com.syteza.ngaridoctor.recipe.data.MedicineAddAdapter;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.recipe.response.DaoZhenResponse;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Diseas;
import eh.entity.base.Doctor;
import eh.entity.base.DrugList;
import eh.entity.base.Employment;
import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;
import eh.entity.mpi.Patient;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as an ARouter route so other modules can open it by path. It implements TextWatcher
 * only for the remark field, whose afterTextChanged warns once the text reaches 50 characters.
 */
@Route(path = "/recipe/addrecipe")
public class AddRecipeActivity extends SysFragmentActivity implements TextWatcher {
    private TextView titleText;
    private TextView saveText;
    /**
     * Null until a patient is chosen, passed in, or taken from an edited recipe; canSubmit and
     * validateRecipe both refuse to go on without it.
     */
    private Patient patient;
    private ImageView patientAvatar;
    private ImageView sexImage;
    private LinearLayout choosePatientLayout, patientInfoLayout, patientSexLayout, addMedicineLayout, copyNumLayout, perDayLayout, useTypeLayout;
    private TextView ageText, signText, patientNameText, patientTypeText, organText, diagnosisHint, signButton, medicineTypeText;
    private Diseas selectedDiseas;
    /**
     * Rebuilt from scratch on every validateRecipe call; saveRecipe, signRecipe and the sign
     * dialogs send whatever the latest validation built.
     */
    private Recipe recipe;
    /**
     * One entry per drug of the last validated list, built together with recipe and sent alongside
     * it.
     */
    private List<Recipedetail> recipeDetails;
    /**
     * Once true, the choose-patient click is ignored, so a patient passed in or read from an
     * edited recipe cannot be swapped.
     */
    public boolean patientFixed;
    private RecipeDetailModel recipeDetailModel;
    private ImageView changeTypeIcon;
    private ImageView medicationTypeArrow;
    private TagFlowLayout tagLayout;
    /**
     * Zero means the server holds no record yet; a sign response stores its id here,
     * validateRecipe then copies it into the recipe, and saveRecipe switches from the create call
     * to the update task.
     */
    private int recipeId = 0;
    /**
     * Set by the pickers; while true, back asks for confirmation through a dialog instead of
     * finishing at once.
     */
    private boolean edited = false;
    private boolean isTryAgain = false;
    /**
     * Id of the recipe this screen was opened from; attached to the new recipe only when
     * isTryAgain is true.
     */
    private Integer oldRecipeId = null;
    private EditText remarkEdit;
    private boolean isFromChat;
    private TextView tipText;
    /**
     * Taken from the medicalFlag field of the server's opening check; updateSignVisibility shows
     * the medical-pay checkbox only when this is true.
     */
    private boolean medicalFlag;
    private AppCompatCheckBox medicalPayCheckBox;
    /**
     * Mirrors the checkbox as 1 or 0 and is copied into recipe.medicalPayFlag during validation.
     */
    private int medicalPayFlag = 0;
    private LinearLayout diagnosisLayout;
    private ImageView diagnosisArrow;
    /**
     * Comes with the chosen employment. It decides whether types 3 and 4 appear in the type picker
     * and whether the herbal drug search can open.
     */
    private boolean chineseMedicineAble;
    private RecyclerView chineseMedicineRecyclerView;
    private BaseRecyclerViewAdapter<DrugList> chineseMedicineAdapter;
    private TextView medicineNumText, priceText, copyNumText;
    private EditText useTypeEdit, useNumEdit, memoEdit;
    private EditText mainComplaintEdit, historyEdit, handleMethodEdit;
    /**
     * Replaced by reference when a DrugSubmitEvent arrives, so it is the same list object the
     * event carried.
     */
    private ArrayList<DrugList> chineseDrugs = new ArrayList<>();
    /**
     * Only its size is read: a non-empty list makes a second common-recipe import ask for
     * replacement first.
     */
    private ArrayList<CommonRecipe> importedCommonRecipes = new ArrayList<>();
    /**
     * Becomes 1 after the first drug or common recipe is added; from then on the add row skips the
     * choice dialog and opens single-drug search directly.
     */
    private int medicineAdded = 0;
    private ArrayList<Diseas> diseases;
    private FlowLayout diseaseFlowLayout;
    /**
     * Inflated once in initView and attached as the footer of every herbal adapter built later, so
     * the usage, dose, copy count and memo fields keep the same views across rebuilds.
     */
    private View chineseMedicineFooter;
    private SysListView medicationListView;
    private Employment employment;
    private AlertDialog recipeTypeDialog;
    /**
     * Prescription type 1 to 4, first read from preferences in initData and later overridden by an
     * edited recipe or by the type picker.
     */
    private int recipeType = 1;
    /**
     * Defaults to true when the extra is absent, so only startForFollowUp can turn it off; when
     * false, the add-medicine choice dialog is skipped.
     */
    private boolean isXufang;
    private ArrayList<DrugList> drugs = new ArrayList<>();
    private RecyclerView daoZhenRecyclerView;
    private TextView daoZhenTitle;
    private View daoZhenLine;
    private TextView daoZhenResult;
    /**
     * Text passed by the chat entry point; initData uses it to prefill the history field.
     */
    private String content;
    /**
     * Reused builders, reset at the start of each validation and joined with full-width
     * separators.
     */
    StringBuilder diseaseNames = new StringBuilder();
    StringBuilder diseaseIcd10s = new StringBuilder();

    /**
     * Launches only after both checks pass: the authority checker must not warn, and
     * checkMedicalFlagAndStart must get a positive server answer. The activity therefore starts
     * asynchronously or not at all.
     */
    public static void start(Activity activity, boolean isTryAgain) {
        if (AuthorityChecker.getInstance().checkAuthorityAndWarn(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AddRecipeActivity.class);
        intent.putExtra("isTryAgain", isTryAgain);
        checkMedicalFlagAndStart(activity, intent);

    }

    /**
     * Same gate as start, but the patient travels in the intent; onCreate applies and locks it,
     * and content prefills the history field.
     */
    public static void startForPatient(Activity activity, Patient patient, boolean isTryAgain, boolean isFromChat, String content) {
        if (AuthorityChecker.getInstance().checkAuthorityAndWarn(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AddRecipeActivity.class);
        intent.putExtra("patient", patient);
        intent.putExtra("isTryAgain", isTryAgain);
        intent.putExtra("isFromChat", isFromChat);
        intent.putExtra("content", content);
        checkMedicalFlagAndStart(activity, intent);

    }

    /**
     * Reopens an existing prescription; initData copies its patient, organ, department, diagnoses
     * and drugs out of the detail model.
     */
    public static void startForRecipe(Activity activity, RecipeDetailModel detailModel, boolean isTryAgain) {
        if (AuthorityChecker.getInstance().checkAuthorityAndWarn(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AddRecipeActivity.class);
        intent.putExtra("recipedetailmodel", detailModel);
        intent.putExtra("isTryAgain", isTryAgain);
        checkMedicalFlagAndStart(activity, intent);

    }

    /**
     * Like startForRecipe, with isXufang passed explicitly; passing false makes the add row skip
     * the common-recipe choice dialog.
     */
    public static void startForFollowUp(Activity activity, RecipeDetailModel detailModel, boolean isTryAgain, boolean isXufang) {
        if (AuthorityChecker.getInstance().checkAuthorityAndWarn(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AddRecipeActivity.class);
        intent.putExtra("recipedetailmodel", detailModel);
        intent.putExtra("isTryAgain", isTryAgain);
        intent.putExtra("isXufang", isXufang);
        checkMedicalFlagAndStart(activity, intent);

    }

    /**
     * Asks the server whether this doctor is using module 4 for the first time. Only a response
     * body of exactly "true" shows the attention dialog, and failures are ignored.
     */
    private void checkFirstUse() {

        ModuleUseLogService_isFirstUseModuleForDoctor request = new ModuleUseLogService_isFirstUseModuleForDoctor();
        // AppSession.doctorId is held as a string; Integer.parseInt throws NumberFormatException
        // if it is not a decimal integer.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.moduleId = 4;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String res) {
                if ("true".equals(res)) {
                    showAttentionDialog();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String errMsg) {
            }
        });

    }

    /**
     * Builds the notice dialog from a custom layout whose button and close icon both just dismiss
     * it; the textview_attention click opens it again on demand.
     */
    private void showAttentionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_view_recipe_dialog, null);
        Button btn = (Button) view.findViewById(R.id.button);
        final AlertDialog dialog = builder.setView(view).create();
        btn.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Clears the window's default dialog background so only the inflated layout's own
        // background is visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * initView must run before initData, because initData writes into the views it binds. The
     * patient extra is handled last so its label and submit state win over whatever initData set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_recipe_activity_addrecipe);
        checkFirstUse();
        Intent intent = getIntent();
        recipeDetailModel = (RecipeDetailModel) intent.getSerializableExtra("recipedetailmodel");
        // Cast from a serializable extra: every start method puts isTryAgain, and an intent
        // without it would unbox null and throw.
        isTryAgain = (Boolean) intent.getSerializableExtra("isTryAgain");
        isFromChat = intent.getBooleanExtra("isFromChat", false);
        medicalFlag = intent.getBooleanExtra("mMedicalFlag", false);
        isXufang = intent.getBooleanExtra("isXufang", true);
        content = intent.getStringExtra("content");
        initView();
        com.ypy.eventbus.EventBus.getDefault().register(this);
        initData();
        // Logged only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            EventStatistics.onEvent(this, "NRD_EP_start"); // 开始处方
        }
        Patient patient = (Patient) getIntent().getSerializableExtra("patient");
        // Calls the Patient event handler directly instead of posting, then locks the choice; the
        // handler also resets the sign button to the pre-review label.
        if (patient != null) {
            onEventMainThread(patient);
            lockPatient();
        }
    }

    /**
     * Shown every time showPatientInfo runs with a patient. Both buttons only dismiss, so the
     * dialog is informational. The title span sets a 15 dip size over the whole title because the
     * second AbsoluteSizeSpan argument is true.
     */
    private void showOnlineConsultWarning() {
        SpannableString mTitle = new SpannableString("请确认患者是否为确诊患者");
        mTitle.setSpan(new AbsoluteSizeSpan(15, true), 0, mTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        new ConfirmDialog.AlertDialogBuilder(this)
                .setTitle(mTitle)
                .setMessage(Html.fromHtml("<font color=\"#ff0000\">在线复诊仅支持已确诊且病情稳定的患者，医生需遵循互联网诊疗办法自行承担在线诊疗责任</font>"))
                .setLeftButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setRightButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 新增处方时需校验医院是否支持处方功能
     */
    private static void checkMedicalFlagAndStart(final Activity activity, final Intent intent) {
        OpenRecipeRequest request = new OpenRecipeRequest(activity, Integer.parseInt(AppSession.doctorId));
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result.contains("\"code\":200")) {
                    try {
                        JSONObject bodyObject = new JSONObject(responseInfo.result);
                        JSONObject body = bodyObject.getJSONObject("body");
                        boolean result = body.getBoolean("result");
                        // getBoolean throws JSONException when the field is missing or not
                        // boolean; the catch prints it and nothing is started.
                        boolean mMedicalFlag = body.getBoolean("medicalFlag");
                        if (result) {
                            intent.putExtra("mMedicalFlag", mMedicalFlag);
                            activity.startActivity(intent);
                        } else {
                            ConfirmDialog.showWithListener(activity, "抱歉，您所在医院暂不支持开处方业务。", new DialogClickListener() {
                                @Override
                                public void onClick() {

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
            }
        });
        request.send();
    }

    /**
     * Decides whether both submit controls are enabled. A patient, at least one diagnosis, a
     * non-empty history and a non-empty main complaint are needed for every type. Types 1 and 2
     * also need drugs; type 3 needs herbal drugs plus usage, dose and copy count; type 4 needs
     * herbal drugs.
     */
    private boolean canSubmit() {
        if (patient == null)
            return false;

        // Flow-layout visibility stands in for "at least one diagnosis": it is shown when a
        // diagnosis is added and hidden when the last one is removed or the employment changes.
        if (diseaseFlowLayout.getVisibility() != View.VISIBLE)
            return false;

        if (diseaseFlowLayout.getVisibility() != View.VISIBLE)
            return false;

        if (recipeType == 1 || recipeType == 2) {
            if (drugs == null || drugs.size() <= 0)
                return false;
        } else if (recipeType == 3) {
            if (chineseDrugs == null || chineseDrugs.size() == 0) {
                return false;
            }
            // These footer fields are bound only inside the DrugSubmitEvent handler, so until
            // herbal drugs have been submitted they are null and type 3 cannot submit.
            if (useTypeEdit == null) {
                return false;
            }
            if (useNumEdit == null) {
                return false;
            }
            if (copyNumText == null) {
                return false;
            }
            if (StringUtils.isEmpty(useTypeEdit.getText().toString())) {
                LogUtils.e("TextUtilmEditTextUseType");

                return false;
            }
            if (StringUtils.isEmpty(useNumEdit.getText().toString())) {
                LogUtils.e("TextUtilmEditTextUseNum");
                return false;

            }
            if (StringUtils.isEmpty(copyNumText.getText().toString())) {
                LogUtils.e("TextUtilmEditTextCopyNum");
                return false;
            }


        } else if (recipeType == 4) {
            if (chineseDrugs == null || chineseDrugs.size() == 0) {
                return false;
            }
        }
        // Remark and handling method are not part of this check; only history and main complaint
        // are required text.
        if (StringUtils.isEmpty(historyEdit.getText().toString()))
            return false;
        if (StringUtils.isEmpty(mainComplaintEdit.getText().toString()))
            return false;

        return true;
    }

    /**
     * Keeps the header save text and the bottom sign button in the same state, greying both or
     * turning both blue.
     */
    private void setSubmitEnabled(boolean enable) {
        if (!enable) {
            signButton.setEnabled(false);
            saveText.setEnabled(false);
            saveText.setTextColor(android.support.v4.content.ContextCompat.getColor(AddRecipeActivity.this, R.color.ngr_textColorSecondary));
            signButton.setTextColor(android.support.v4.content.ContextCompat.getColor(AddRecipeActivity.this, R.color.ngr_textColorSecondary));
        } else {
            signButton.setEnabled(true);
            saveText.setEnabled(true);
            saveText.setTextColor(android.support.v4.content.ContextCompat.getColor(AddRecipeActivity.this, R.color.textColorBlue));
            signButton.setTextColor(android.support.v4.content.ContextCompat.getColor(AddRecipeActivity.this, R.color.textColorBlue));

        }

    }

    /**
     * Binds every view and listener the rest of the activity uses; onCreate calls it before
     * initData and before any event can arrive.
     */
    private void initView() {
        titleText = (TextView) findViewById(R.id.lblcenter);
        titleText.setText(R.string.ngr_recipe_addreceipe_kaichufang);
        saveText = (TextView) findViewById(R.id.textview_save);
        TextView rightTv = (TextView) findViewById(R.id.lblright);
        rightTv.setVisibility(View.VISIBLE);
        // Label of the header's right action; clicks on its container llrigtht open
        // CommonSideActivity from onClick.
        rightTv.setText("常用方");
        saveText.setTextColor(getResources().getColor(R.color.white));
        patientAvatar = (ImageView) findViewById(R.id.iv_iPatient);
        sexImage = (ImageView) findViewById(R.id.imgsex);
        choosePatientLayout = (LinearLayout) findViewById(R.id.llchoose);
        patientInfoLayout = (LinearLayout) findViewById(R.id.llPatientInfo);
        tagLayout = (TagFlowLayout) findViewById(R.id.lltag);
        patientSexLayout = (LinearLayout) findViewById(R.id.llPatientSex);
        ageText = (TextView) findViewById(R.id.lblage);
        signText = (TextView) findViewById(R.id.lblsign);
        patientNameText = (TextView) findViewById(R.id.tv_patientName);
        patientTypeText = (TextView) findViewById(R.id.tv_patientType);
        organText = (TextView) findViewById(R.id.lblorgan);
        diagnosisHint = (TextView) findViewById(R.id.lblzhenduan);
        addMedicineLayout = (LinearLayout) findViewById(R.id.lladdmedicine);
        signButton = (TextView) findViewById(R.id.btn_save);
        medicationListView = (SysListView) findViewById(R.id.lvmedication);
        diseaseFlowLayout = (FlowLayout) findViewById(R.id.flowlayout);
        // Five is only the initial capacity; the five-diagnosis limit is enforced in
        // openDiagnosisPicker.
        diseases = new ArrayList<>(5);// 最多只能填写5个诊断
        remarkEdit = (EditText) findViewById(R.id.edittext_remark);
        // The activity itself watches the remark field; its afterTextChanged shows the length
        // warning.
        remarkEdit.addTextChangedListener(this);
        diagnosisArrow = (ImageView) findViewById(R.id.imageview_arrow);
        chineseMedicineRecyclerView = (RecyclerView) findViewById(R.id.recylerview_medicine);
        tipText = (TextView) findViewById(R.id.textview_tip);
        mainComplaintEdit = (EditText) findViewById(R.id.et_main);
        historyEdit = (EditText) findViewById(R.id.et_history);
        // History and main complaint are required by canSubmit, so each edit recomputes the submit
        // state.
        historyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitEnabled(canSubmit());
            }
        });
        mainComplaintEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitEnabled(canSubmit());
            }
        });
        handleMethodEdit = (EditText) findViewById(R.id.et_action);
        medicalPayCheckBox = (AppCompatCheckBox) findViewById(R.id.checkBox_addrecipe);
        // Only the checkbox and updateSignVisibility write medicalPayFlag, which validateRecipe
        // copies into the recipe.
        medicalPayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    medicalPayFlag = 1;
                } else {
                    medicalPayFlag = 0;
                }
            }
        });
        // Tapping a drug reopens its editor with that entry. The edited drug returns as a DrugList
        // event, which replaces the entry with the same drugId instead of adding a new one.
        medicationListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> adapterView, View view, int i, long l) {
                if (drugs != null && drugs.size() > 0) {
                    AddMedicineActivity.start(AddRecipeActivity.this, drugs.get(i), recipeType, employment.getOrganId(), 3);
                }
            }
        });
        // A long press asks before removing. The position is captured as final because the removal
        // runs later, inside the dialog's OK handler.
        medicationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                if (drugs != null && drugs.size() > 0) {
                    ConfirmDialog.AlertDialogBuilder mAlertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(
                            AddRecipeActivity.this);
                    mAlertDialogBuilder.setMessage("确定删除该药品吗?");
                    mAlertDialogBuilder.setLeftButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_recipe_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The adapter is rebuilt rather than notified, so the list always
                                // reflects the current drugs contents.
                                drugs.remove(position);
                                medicationListView.setAdapter(new MedicineAddAdapter(AddRecipeActivity.this, drugs));
                                setSubmitEnabled(canSubmit());
                                // With no drugs left, the type-change icons come back and the
                                // imported-recipe record is cleared, so the next import needs no
                                // replacement prompt; onClick allows the type picker only while
                                // drugs is empty.
                                if (drugs.size() <= 0) {
                                    importedCommonRecipes.clear();
                                    changeTypeIcon.setVisibility(View.VISIBLE);
                                    medicationTypeArrow.setVisibility(View.VISIBLE);
                                } else {
                                    changeTypeIcon.setVisibility(View.GONE);
                                    medicationTypeArrow.setVisibility(View.INVISIBLE);
                                }
                                // Five or more drugs hide the add row; for example, removing one
                                // of five brings it back.
                                if (drugs.size() >= 5) {
                                    addMedicineLayout.setVisibility(View.GONE);

                                } else {
                                    addMedicineLayout.setVisibility(View.VISIBLE);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mAlertDialogBuilder.setRightButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ngr_recipe_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ConfirmDialog dialog = mAlertDialogBuilder.create();
                    dialog.show();
                    return true;
                }
                // Returns true in both branches, consuming the long press so no item click follows
                // it.
                return true;
            }
        });
        medicineTypeText = (TextView) findViewById(R.id.lblmedicinetype);
        changeTypeIcon = (ImageView) findViewById(R.id.imgiconschangetype);
        medicationTypeArrow = (ImageView) findViewById(R.id.imgclinicplacejianjiao);
        diagnosisLayout = (LinearLayout) findViewById(R.id.llzhenduan);
        // Ids whose clicks are handled by the onClick switch below.
        setClickableItems(new int[]{R.id.llback, R.id.ll_choosePatient, R.id.llzhiyedian, R.id.lladdmedicine, R.id.btn_save, R.id.llrigtht, R.id.llMedicationtype, R.id.edittext_remark, R.id.llzhenduan, R.id.linearLayout_eprescribing, R.id.textview_save, R.id.textview_attention});
        // Starts disabled because no patient, diagnosis or drug has been chosen yet.
        setSubmitEnabled(false);
        // Inflated with no parent and kept for later; it only becomes visible once the
        // DrugSubmitEvent handler attaches it to the herbal adapter.
        chineseMedicineFooter = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_view_chinese_medicine_footer, null);
        daoZhenRecyclerView = (RecyclerView) findView(R.id.recylerview_daozhen);
        daoZhenTitle = (TextView) findView(R.id.textview_title);
        daoZhenLine = findView(R.id.view_line);
        daoZhenResult = (TextView) findView(R.id.textview_result);
    }

    /**
     * Sets the type label text and its color from resources; used by initData and the type picker.
     */
    private void setRecipeTypeLabel(int typeRes, int colorRes) {
        medicineTypeText.setText(typeRes);
        medicineTypeText.setTextColor(android.support.v4.content.ContextCompat.getColor(this, colorRes));
    }

    /**
     * Restores the last chosen type from preferences, defaulting to 1; a stored value outside 1 to
     * 4 leaves the field's initial 1. It then prefills from an edited recipe when one was passed
     * and finally loads the doctor's practice locations.
     */
    private void initData() {
        switch (PreferenceHelper.getIntValue(AppConstants.PREF_NAME, AppConstants.RECIPE_TYPE_KEY, 1)) {
            case 1:
                recipeType = 1;
                setRecipeTypeLabel(R.string.ngr_recipe_westmedicine, R.color.ngr_colorPrimary);
                break;
            case 2:
                recipeType = 2;
                setRecipeTypeLabel(R.string.ngr_recipe_chinesemedicine, R.color.color_chinese_medicine);
                break;
            case 3:
                recipeType = 3;
                setRecipeTypeLabel(R.string.ngr_recipe_traditional_chinese_medicine, R.color.color_traditional_chinese_medicine);
                break;
            case 4:
                recipeType = 4;
                setRecipeTypeLabel(R.string.ngr_recipe_gaoyao, R.color.color_gaoyao);
                break;
            default:
                break;

        }
        // Prefill only; a later edit of the history field still goes through its watcher.
        if (!StringUtils.isEmpty(content)) {
            historyEdit.setText(content);
        }
        // The sign button's text doubles as state: validateRecipe runs the pre-review only while
        // it reads "智能预审", and otherwise offers signing. Types 3 and 4 start on the signing label.
        if (recipeType == 3|| recipeType == 4) {
            signButton.setText("签名");
        }

        // A patient from the edited recipe is locked in the same way as one passed by
        // startForPatient.
        if (recipeDetailModel != null && recipeDetailModel.patient != null) {
            lockPatient();
            patient = recipeDetailModel.patient;
            showPatientInfo();
            updateSignVisibility();
        }

        // Rebuilds a minimal employment from the recipe's department and organ. The employment
        // request below replaces it if the server returns an entry with able true.
        if (recipeDetailModel != null && recipeDetailModel.recipe != null) {
            oldRecipeId = recipeDetailModel.recipe.getRecipeId();
            if (employment == null) {
                employment = new Employment();
            }
            employment.setDepartment(recipeDetailModel.recipe.getDepart());
            employment.setOrganId(recipeDetailModel.recipe.getClinicOrgan());
            selectedDiseas = new Diseas();
            selectedDiseas.setIcd10(recipeDetailModel.recipe.getOrganDiseaseId());
            selectedDiseas.setDiseasName(recipeDetailModel.recipe.getOrganDiseaseName());
            organText.setText(recipeDetailModel.recipe.getClinicOrganText() + " " + recipeDetailModel.recipe.getDepartText());
            // Diagnoses are split on ASCII ';' only when both strings contain it and neither
            // contains the full-width '；'. Otherwise they are split on '；' when both contain that.
            // Anything else becomes a single diagnosis. For example, names "A;B" with ids "X1;X2"
            // give two diagnoses, A/X1 and B/X2.
            if (recipeDetailModel.recipe.getOrganDiseaseName().contains(";") && recipeDetailModel.recipe.getOrganDiseaseId().contains(";") && (!recipeDetailModel.recipe.getOrganDiseaseName().contains("；")) && (!recipeDetailModel.recipe.getOrganDiseaseId().contains("；"))) {
                String[] names = recipeDetailModel.recipe.getOrganDiseaseName().split(";");
                String[] icd10s = recipeDetailModel.recipe.getOrganDiseaseId().split(";");
                for (int i = 0; i < names.length; i++) {
                    Diseas diseas = new Diseas();
                    diseas.setDiseasName(names[i]);
                    // A shorter id list is padded with empty ids; names "A；B；C" with ids "X1；X2"
                    // give C an empty ICD10.
                    diseas.setIcd10(i < icd10s.length ? icd10s[i] : "");
                    diseases.add(diseas);
                }
            } else if (recipeDetailModel.recipe.getOrganDiseaseName().contains("；") && recipeDetailModel.recipe.getOrganDiseaseId().contains("；")) {
                String[] names = recipeDetailModel.recipe.getOrganDiseaseName().split("；");
                String[] icd10s = recipeDetailModel.recipe.getOrganDiseaseId().split("；");
                for (int i = 0; i < names.length; i++) {
                    Diseas diseas = new Diseas();
                    diseas.setDiseasName(names[i]);
                    diseas.setIcd10(i < icd10s.length ? icd10s[i] : "");
                    diseases.add(diseas);
                }
            } else {
                Diseas diseas = new Diseas();
                diseas.setDiseasName(recipeDetailModel.recipe.getOrganDiseaseName());
                diseas.setIcd10(recipeDetailModel.recipe.getOrganDiseaseId());
                diseases.add(diseas);
            }
            // At least one diagnosis was added above, so the chip row replaces the hint and
            // canSubmit sees a diagnosis.
            diseaseFlowLayout.setVisibility(View.VISIBLE);
            diagnosisHint.setVisibility(View.GONE);
            // No chips exist yet at this point, so showDiseases can append without clearing first.
            showDiseases();
            medicineTypeText.setText(recipeDetailModel.recipe.getRecipeTypeText());
            // The recipe's own type overrides the preference value read at the top of initData,
            // and its type text replaces the label.
            recipeType = recipeDetailModel.recipe.getRecipeType();
            // Copies each stored detail into a DrugList. Types 3 and 4 go to chineseDrugs, with
            // the drug name copied into the sale name and the sale price into price1; all other
            // types go to drugs.
            for (int i = 0; i < recipeDetailModel.recipedetails.size(); i++) {
                Recipedetail recipedetail = recipeDetailModel.recipedetails.get(i);
                DrugList rd = new DrugList();
                rd.setDrugId(recipedetail.getDrugId());
                rd.setSaleName(recipedetail.getSaleName());
                rd.setDrugName(recipedetail.getDrugName());
                rd.setUseTotalDose(recipedetail.getUseTotalDose());
                rd.setUsingRate(recipedetail.getUsingRate());
                rd.setUseDose(recipedetail.getUseDose());
                rd.setUseDoseUnit(recipedetail.getUseDoseUnit());
                rd.setUsePathwaysText(recipedetail.getUsePathwaysText());
                rd.setOpeningDays(String.valueOf(recipedetail.getUseDays()));
                rd.setUnit(recipedetail.getDrugUnit());
                rd.setMemo(recipedetail.getMemo());
                rd.setUsingRateText(recipedetail.getUsingRateText());
                rd.setUsePathways(recipedetail.getUsePathways());
                rd.setDrugSpec(recipedetail.getDrugSpec());
                // This second setOpeningDays overwrites the value derived from useDays just above,
                // so the detail's openingDays string is what ends up stored.
                rd.setOpeningDays(recipedetail.getOpeningDays());
                if (recipeType == 3 || recipeType == 4) {
                    // The herbal grid shows getSaleName, so the drug name is copied there for
                    // display.
                    rd.setSaleName(recipedetail.getDrugName());
                    rd.setPrice1(recipedetail.getSalePrice());
                    chineseDrugs.add(rd);
                } else {
                    drugs.add(rd);
                }
            }
            medicationTypeArrow.setVisibility(View.INVISIBLE);
            if (drugs.size() <= 0) {
                changeTypeIcon.setVisibility(View.VISIBLE);
            } else {
                changeTypeIcon.setVisibility(View.GONE);
            }
            // Same five-drug limit as the long-press delete; an edited recipe with five or more
            // drugs opens with the add row hidden.
            if (drugs.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);

            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);

            }

            medicationListView.setAdapter(new MedicineAddAdapter(AddRecipeActivity.this, drugs));
            // Herbal drugs are routed through the DrugSubmitEvent handler with the current type
            // and logo 4, which that handler accepts; the handler ignores only logo 3.
            if (chineseDrugs.size() > 0) {
                onEventMainThread(new SearchChineseMedicineActivity.DrugSubmitEvent(chineseDrugs, recipeType, 4));
            }
            setSubmitEnabled(canSubmit());
        }
        // The loading dialog is dismissed in both the success and the failure callback.
        LoadingDialog.show(this);
        FindEffectiveEmploymentWithDrugRequest request = new FindEffectiveEmploymentWithDrugRequest(this,
                Integer.parseInt(AppSession.doctorId));
        request.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }
        });
        request.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                ObjectMapper objectMapper = Config.jsonMapper;
                try {
                    LoadingDialog.dismiss();
                    // Success is detected by a raw substring search before the JSON is parsed.
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        LogUtils.e(responseInfo.result + "1111112324324324");
                        try {
                            JSONObject rootObj = new JSONObject(responseInfo.result);

                            JSONArray bodyArray = rootObj.getJSONArray("body");
                            // The first entry with able true becomes the employment and sets
                            // chineseMedicineAble; later entries are not read.
                            for (int i = 0; i < bodyArray.length(); i++) {
                                RecipeEmploymentActivity.RecipeEmploymentModel rModel = objectMapper.readValue(bodyArray.get(i).toString(),
                                        RecipeEmploymentActivity.RecipeEmploymentModel.class);
                                if (rModel != null && rModel.able) {
                                    organText.setText(rModel.emp.getOrganIdText() + " " + rModel.emp.getDepartmentText());
                                    employment = rModel.emp;
                                    chineseMedicineAble = rModel.chineseMedicineAble;
                                    break;
                                }
                            }
                            // The unsent-prescription tip comes from the first entry whether or
                            // not that entry was able; if the key is missing, getString throws,
                            // the catch prints it and the tip keeps its previous state.
                            if (bodyArray.length() > 0) {
                                String unSendTitle = new JSONObject(bodyArray.get(0).toString()).getString("unSendTitle");
                                if (!StringUtils.isEmpty(unSendTitle)) {
                                    tipText.setVisibility(View.VISIBLE);
                                    tipText.setText(unSendTitle);
                                } else {
                                    tipText.setVisibility(View.GONE);
                                }
                            } else {
                                tipText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-200 reply shows a toast and leaves employment as it was, which may
                        // still be null.
                        ToastHelper.show(getString(R.string.ngr_recipe_getemployementfail), Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        request.execute();
    }

    /**
     * Besides setting the flag, this hides the patient-info indicator icon; openPatientSelect
     * reads the flag.
     */
    private void lockPatient() {
        patientFixed = true;
        findViewById(R.id.imageView_patient_info).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Once any picker has been opened, back shows the save prompt dialog instead of finishing
     * straight away.
     */
    private void handleBack() {
        if (edited) {
            ConfirmDialog.show(this, getResources().getString(R.string.ngr_recipe_consultation_baocuntishi));
        } else {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event is still passed to super after handleBack runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Routes the clicks registered in initView.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llback) {
            handleBack();
        } else if (id == R.id.ll_choosePatient) {
            edited = true;
            openPatientSelect();
        } else if (id == R.id.llzhenduan) {
            openDiagnosisPicker();
        } else if (id == R.id.llrigtht) {
            // The common-recipe side list is filtered by organ, so it needs an employment first.
            if (employment == null) return;
            CommonSideActivity.launch(this, String.valueOf(recipeType), employment.getOrganId(), chineseMedicineAble);
        } else if (id == R.id.lladdmedicine) {
            showAddMedicineOptions();
        } else if (id == R.id.textview_save) {
            // Saving validates without pre-review. Types 1 and 2 validate drugs; types 3 and 4
            // validate chineseDrugs. Nothing is sent if validation fails.
            if (recipeType == 1 || recipeType == 2) {
                if (!validateRecipe(false, drugs)) {
                    return;
                }
                saveRecipe();
            } else {
                if (chineseDrugs != null) {
                    if (!validateRecipe(false, chineseDrugs)) {
                        return;
                    }
                    saveRecipe();
                }
            }
        } else if (id == R.id.btn_save) {
            // Signing goes through validateRecipe with analysis on; it either runs the pre-review
            // or asks whether to sign, and its return value is not needed here.
            if (recipeType == 1 || recipeType == 2) {
                validateRecipe(true, drugs);
            } else {
                if (chineseDrugs != null) {
                    validateRecipe(true, chineseDrugs);
                }
            }
        } else if (id == R.id.llzhiyedian) {
            // The practice location can only be changed while the western drug list is empty.
            if (drugs == null || drugs.size() <= 0) {
                openEmploymentPicker();
            }
        } else if (id == R.id.llMedicationtype) {
            // The type picker also opens only while drugs is empty; importing or submitting herbal
            // drugs removes this row's click listener.
            if (drugs == null || drugs.size() <= 0) {
                showRecipeTypePicker();
            }
        } else if (id == R.id.linearLayout_eprescribing) {
            // Opens the medical record screen for the chosen patient through ARouter.
            if (patient != null)
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/main").withSerializable("patient", patient).navigation(this);
            else
                ToastHelper.showShort("请选择患者");
        } else if (id == R.id.textview_attention) {
            showAttentionDialog();
        }

    }

    /**
     * The chosen location comes back as a RecipeEmploymentModel event, which also clears the
     * diagnoses.
     */
    private void openEmploymentPicker() {
        edited = true;
        RecipeEmploymentActivity.start(this, employment);
    }


    /**
     * The diagnosis picker is scoped to the employment's organ, so an employment is required. Five
     * diagnoses is the cap, and the current list is passed along. A picked diagnosis comes back as
     * a Diseas event.
     */
    private void openDiagnosisPicker() {
        if (employment == null) {
            ToastHelper.show("请选择您的职业点", Toast.LENGTH_SHORT);
            return;
        }
        if (diseases.size() >= 5) {
            ToastHelper.showShort("最多可输入 5 个诊断");
            return;
        }
        edited = true;
        RecipeTentativeDiagnosisActivity.start(this, employment.getOrganId(), diseases);

    }

    /**
     * Copies main complaint, present history and handling method into a new RecipeExtend; it must
     * run after recipe is created.
     */
    private void fillRecipeExtend() {
        Recipe.RecipeExtend recipeExtend = new Recipe.RecipeExtend();
        recipeExtend.setHistoryOfPresentIllness(historyEdit.getText().toString());
        recipeExtend.setMainDieaseDescribe(mainComplaintEdit.getText().toString());
        recipeExtend.setHandleMethod(handleMethodEdit.getText().toString());
        recipe.setRecipeExtend(recipeExtend);
    }

    /**
     * Checks the inputs in order and stops at the first failure with a toast. It then builds
     * recipe and recipeDetails from the current fields. With isAnaylze it either asks to sign or
     * starts the pre-review. It returns false on any failed check and while the sign prompt is
     * open, and true otherwise.
     */
    private boolean validateRecipe(boolean isAnaylze, List<DrugList> data) {
        if (patient == null) {
            ToastHelper.show("请选择患者", Toast.LENGTH_SHORT);
            return false; // 患者为空，则返回false
        } else if (organText.getText().toString().trim().equals("")) {
            ToastHelper.show("请选择执业点", Toast.LENGTH_SHORT);
            return false; // 执业点为空，则返回false
        }else if (mainComplaintEdit.getText().toString().trim().equals("")) {
            ToastHelper.show("请填写主诉", Toast.LENGTH_SHORT);
            return false; // 主诉为空，则返回false
        } else if (historyEdit.getText().toString().trim().equals("")) {
            ToastHelper.show("请填写现病史", Toast.LENGTH_SHORT);
            return false; // 现病史为空，则返回false
        } else if (recipeType != 3) {
            if (diseaseFlowLayout.getVisibility() != View.VISIBLE) {
                ToastHelper.show("请选择诊断类型", Toast.LENGTH_SHORT);
                return false; // 诊断类型为空，则返回false
            } else if (data == null || data.size() <= 0) {
                ToastHelper.show("请选择处方药", Toast.LENGTH_SHORT);
                return false; // 处方中无药品，则返回false
            }
        } else {
            if (StringUtils.isEmpty(useTypeEdit.getText().toString())) {
                ToastHelper.showShort("请输入用法");
                return false;
            } else if (StringUtils.isEmpty(useNumEdit.getText().toString())) {
                ToastHelper.showShort("请输入用量");

                return false;
            } else if (StringUtils.isEmpty(copyNumText.getText().toString())) {
                ToastHelper.showShort("请输入剂数");

                return false;
            } else {
                // The copy count must be 1 to 30: "0" and "31" are rejected, "7" passes.
                int num = Integer.parseInt(copyNumText.getText().toString());
                if (num > 30 || num < 1) {
                    ToastHelper.showShort("剂数为1-30");

                    return false;
                }
            }


        }

        // Diagnoses are joined with full-width '；'. For example, A/X1 and B/X2 give names "A；B"
        // and ids "X1；X2", which initData splits back apart.
        diseaseNames.setLength(0);
        diseaseIcd10s.setLength(0);
        for (int i = 0; i < diseases.size(); i++) {
            diseaseNames.append(diseases.get(i).getDiseasName());
            diseaseIcd10s.append(diseases.get(i).getIcd10());
            if (i != diseases.size() - 1) {
                diseaseNames.append("；");
                diseaseIcd10s.append("；");
            }
        }

        // A fresh Recipe per validation keeps values from an earlier attempt from carrying over;
        // only recipeId and oldRecipeId are reattached.
        recipe = new Recipe();
        fillRecipeExtend();
        recipe.setOrganDiseaseId(diseaseIcd10s.toString());
        recipe.setOrganDiseaseName(diseaseNames.toString());
        recipe.setMemo(remarkEdit.getText().toString());
        recipe.medicalPayFlag = medicalPayFlag;
        recipe.setFromflag(1); //表明开药渠道
        // Once the server has issued an id, it is reused so the save or sign targets the same
        // record.
        if (recipeId != 0) {
            recipe.setRecipeId(recipeId);
        }
        if (isTryAgain) {
            recipe.oldRecipeId = oldRecipeId;
        }
        // Types 1 and 2 always use one copy. Type 3 takes the copy count from the footer, already
        // checked to be 1 to 30. Type 4 always uses one copy.
        if (recipeType == 1 || recipeType == 2) {
            recipe.setMpiid(patient.getMpiId());
            recipe.setClinicOrgan(employment.getOrganId());
            recipe.setRecipeType(recipeType);
            recipe.setDepart(employment.getDepartment());
            recipe.setDoctor(Integer.parseInt(AppSession.doctorId));
            recipe.setCopyNum(1);

        } else {
            recipe.setDepart(employment.getDepartment());
            recipe.setDoctor(Integer.parseInt(AppSession.doctorId));
            recipe.setMpiid(patient.getMpiId());
            recipe.setRecipeType(recipeType);
            recipe.setClinicOrgan(employment.getOrganId());
            recipe.setCopyNum(recipeType == 3 ? Integer.parseInt(copyNumText.getText().toString()) : 1);
            if (recipeType == 3) {
                recipe.tcmUsePathways = useTypeEdit.getText().toString();
                recipe.tcmUsingRate = useNumEdit.getText().toString();
                recipe.recipeMemo = memoEdit.getText().toString();

            }
            if (recipeType == 4) {
                recipe.recipeMemo = memoEdit.getText().toString();
                recipe.setCopyNum(1);


            }


        }
        // Types 1 and 2 send full per-drug usage. Types 3 and 4 send only id, dose and memo,
        // because their usage travels on the recipe itself.
        recipeDetails = new ArrayList<Recipedetail>();
        for (int i = 0; i < data.size(); i++) {
            DrugList rd = data.get(i);
            Recipedetail recipedetail = new Recipedetail();
            if (recipeType == 1 || recipeType == 2) {
                // Opening days are kept as a string on DrugList and parsed here; for example, "7"
                // becomes 7.
                recipedetail.setUseDays(Integer.parseInt(rd.getOpeningDays()));
                recipedetail.setUsePathways(rd.getUsePathways());
                recipedetail.setDrugId(rd.getDrugId());
                recipedetail.setUseDose(rd.getUseDose());
                recipedetail.setDrugName(rd.getDrugName());
                recipedetail.setUsingRate(rd.getUsingRate());
                recipedetail.setUseTotalDose(rd.getUseTotalDose());
                recipedetail.setMemo(rd.getMemo());
                recipedetail.setDrugSpec(rd.getDrugSpec());
                recipedetail.setDrugUnit(rd.drugUnit);
                recipedetail.setOpeningDays(rd.getOpeningDays());
                recipedetail.pack = rd.pack;
                recipedetail.setUseDoseUnit(rd.getUseDoseUnit());
            } else {
                recipedetail.setDrugId(rd.getDrugId());
                recipedetail.setUseDose(rd.getUseDose());
                recipedetail.setMemo(rd.getMemo());
            }
            recipeDetails.add(recipedetail);

        }
        if (isAnaylze) {
            // Any label other than "智能预审" means the pre-review is done or not used, so the doctor
            // is asked to confirm signing. Only "是" calls signRecipe.
            if (!"智能预审".equals(signButton.getText().toString())) {
                ConfirmDialog.AlertDialogBuilder mAlertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                mAlertDialogBuilder.setMessage("是否需要签名确认?");
                mAlertDialogBuilder.setLeftButton("否",

                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });
                mAlertDialogBuilder.setRightButton("是",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                signRecipe();
                                dialog.dismiss();
                            }

                        });
                ConfirmDialog dialog = mAlertDialogBuilder.create();
                dialog.show();
                // Returns false so a caller never treats the open prompt as a finished validation.
                return false;
            }else {
                // Sends the built recipe for pre-review; on a result the label changes to the
                // signing one, so the next press asks to sign. Errors are ignored, leaving the
                // label unchanged.
                ApiClient.getInstance().create(RecipeRequestApi.class).analyzeRecipe(recipe, recipeDetails)
                        .compose(RxSchedulers.<DaoZhenResponse>ioMain()).subscribe(new RxObserver<DaoZhenResponse>() {
                    @Override
                    public void onNext(DaoZhenResponse daoZhenResponse) {
                        showDaoZhenResult(daoZhenResponse);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    // Shows the result block. With no medicines list the server message is shown
                    // as text; otherwise that text is hidden and each medicine is listed with its
                    // issues.
                    public void showDaoZhenResult(DaoZhenResponse daoZhenResponse) {
                        daoZhenTitle.setVisibility(View.VISIBLE);
                        daoZhenLine.setVisibility(View.VISIBLE);
                        if (daoZhenResponse.medicines == null) {
                            daoZhenResult.setVisibility(View.VISIBLE);
                            daoZhenResult.setText(daoZhenResponse.msg);
                        } else {
                            daoZhenResult.setVisibility(View.GONE);
                        }
                        daoZhenRecyclerView.setLayoutManager(new LinearLayoutManager(AddRecipeActivity.this, LinearLayoutManager.VERTICAL, false));
                        daoZhenRecyclerView.setAdapter(new BaseRecyclerViewAdapter<DaoZhenResponse.MedicinesBean>(daoZhenResponse.medicines, R.layout.ngr_recipe_item_yushen) {
                            @Override
                            public ArrayList<Integer> bindDataToView(VH holder, int position, DaoZhenResponse.MedicinesBean item) {
                                return fillItem(holder, position, item);
                            }

                            public ArrayList<Integer> fillItem(VH holder, int position, DaoZhenResponse.MedicinesBean item) {
                                holder.setText(R.id.textview_medicine, item.name);
                                LinearLayout ll = (LinearLayout) holder.getView(R.id.ll_parent);
                                // Rows are recycled, so issue views added for an earlier item are
                                // removed first; iterating backwards keeps the remaining indices
                                // valid.
                                for (int i = ll.getChildCount() - 1; i >= 0; i--) {
                                    if ("issue".equals(ll.getChildAt(i).getTag())) {
                                        ll.removeViewAt(i);
                                    }
                                }
                                // One line per issue, showing the level in brackets followed by
                                // the detail; for example, level "A" shows as "[A]".
                                for (DaoZhenResponse.MedicinesBean.IssuesBean issuesBean : item.issues) {
                                    View view = LayoutInflater.from(AddRecipeActivity.this.mContext).inflate(R.layout.ngr_recipe_ll_add, null);
                                    view.setTag("issue");
                                    ((TextView) view.findViewById(R.id.textview_first)).setText("[".concat(issuesBean.lvl).concat("]"));
                                    ((TextView) view.findViewById(R.id.textview_second)).setText(issuesBean.detail);
                                    ll.addView(view);
                                }
                                return null;
                            }
                        });

                        signButton.setText("签名");

                    }
                });
            }
        }
        return true;
    }

    /**
     * New recipes, with recipeId 0, go through the create API, and any emitted response counts as
     * success. Existing ones go through UpdateRecipeAndDetailTask, which finishes only on a
     * "code":200 reply. Both show a loading dialog and dismiss it on every outcome.
     */
    private void saveRecipe() {
        LoadingDialog.show(this);
        if (recipeId == 0) {
            ApiClient.getInstance().create(RecipeRequestApi.class).saveRecipeData(recipe, recipeDetails)
                    .compose(RxSchedulers.<ResponseBody>ioMain()).subscribe(new RxObserver<ResponseBody>() {
                @Override
                public void onNext(ResponseBody response) {
                    handleSaveSuccess(response);
                }

                @Override
                public void onError(Throwable e) {
                    ToastHelper.show("暂存失败", Toast.LENGTH_SHORT);
                    LoadingDialog.dismiss();
                }

                public void handleSaveSuccess(ResponseBody body) {
                    LoadingDialog.dismiss();
                    // Detail screens still open behind this one are closed before finishing.
                    ActivityStack.finishInstances(RecipeDetailActivity.class);
                    finish();
                }
            });
        } else {
            UpdateRecipeAndDetailTask request = new UpdateRecipeAndDetailTask(this, recipe, recipeDetails);
            request.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {
                    LoadingDialog.dismiss();
                }
            });
            request.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    LoadingDialog.dismiss();
                    if (responseInfo.result.indexOf("\"code\":200") != -1) {
                        AddRecipeActivity.this.finish();
                    } else
                        ToastHelper.show("暂存失败", Toast.LENGTH_SHORT);
                }
            });
            request.sendRequest();
        }
    }


    /**
     * 处方签名
     */
    private void signRecipe() {
        LoadingDialog.show(this);
        ApiClient.getInstance().create(RecipeRequestApi.class).signRecipeExt(recipe, recipeDetails)
                .compose(RxSchedulers.<RecipeBean.BodyBean>ioMain()).subscribe(new RxObserver<RecipeBean.BodyBean>() {

            @Override
            public void onNext(RecipeBean.BodyBean body) {
                handleSignBody(body);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.dismiss();
                ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);

            }

            public void handleSignBody(final RecipeBean.BodyBean body) {
                LoadingDialog.dismiss();
                if (body.signResult) {
                    onSignSuccess(body);
                } else {
                    ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(AddRecipeActivity.this);
                    if (body.errorFlag) {
                        ConfirmDialog confirmDialog = alertDialogBuilder.setMessage((body.errorMsg) + "\n是否继续开处方").setLeftButton("放弃", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setRightButton("继续", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Attaches the id the server gave the record so the follow-up call
                                // works on that record.
                                recipe.setRecipeId(body.recipeId);
                                RecipeContinueSignRequest request = new RecipeContinueSignRequest(AddRecipeActivity.this, recipe, recipeDetails);
                                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                                    @Override
                                    public void processSuccess(ResponseInfo<String> responseInfo) {
                                        // The follow-up response is parsed with JsonUtils only
                                        // after the substring check finds code 200; a false
                                        // signResult there shows the same failure toast.
                                        if (responseInfo.result.contains("\"code\":200")) {
                                            RecipeBean recipeBean = (RecipeBean) JsonUtils.fromJson(responseInfo.result, RecipeBean.class);
                                            if (recipeBean.body.signResult) {
                                                onSignSuccess(recipeBean.body);
                                            } else {
                                                ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                            }
                                        }

                                    }
                                });
                                request.setFailureListener(new ResponseHandler.FailureListener() {
                                    @Override
                                    public void processFail(int errorCode, String msg) {
                                        ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                    }
                                });
                                request.send();
                            }
                        }).create();
                        confirmDialog.show();
                        // Tapping outside the dialog does not dismiss it.
                        confirmDialog.setCanceledOnTouchOutside(false);
                    } else if (body.scanDrugStock) {
                        // In this dialog the left button is yes, which sends the recipe with
                        // SendRecipeRequest.
                        alertDialogBuilder.setMessage(body.msg).setLeftButton(getStringBase(R.string.ngr_recipe_shi), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                recipe.setRecipeId(body.recipeId);
                                SendRecipeRequest request = new SendRecipeRequest(AddRecipeActivity.this, recipe, recipeDetails);
                                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                                    @Override
                                    public void processSuccess(ResponseInfo<String> responseInfo) {
                                        if (responseInfo.result.contains("\"code\":200")) {
                                            RecipeBean recipeBean = (RecipeBean) JsonUtils.fromJson(responseInfo.result, RecipeBean.class);
                                            if (recipeBean.body.signResult) {
                                                onSignSuccess(recipeBean.body);
                                            } else {
                                                ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                            }
                                        }

                                    }
                                });
                                request.setFailureListener(new ResponseHandler.FailureListener() {
                                    @Override
                                    public void processFail(int errorCode, String msg) {
                                        ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                    }
                                });
                                request.send();
                            }
                        }).setRightButton(getStringBase(R.string.ngr_recipe_fou), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    } else {
                        // The id is kept so the next validateRecipe reuses it, and a later save
                        // then takes the update path.
                        recipeId = body.recipeId;
                        ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                    }
                }
            }
        });

    }

    /**
     * Closes the recipe detail screens and records the new id. With a consultation id above 0 it
     * opens that consultation, or just finishes when the screen was opened from chat. Otherwise it
     * opens the new recipe's detail and finishes. Finally it closes the history screens and posts
     * RecipeSavedEvent.
     */
    private void onSignSuccess(RecipeBean.BodyBean body) {
        ActivityStack.finishInstances(RecipeDetailActivity.class);
        recipeId = body.recipeId;
        EventStatistics.onEvent(AddRecipeActivity.this, "NRD_EP_success");//签名成功
        ToastHelper.show("签名确认成功", Toast.LENGTH_SHORT);
        if (body.consultId > 0) {
            if (!isFromChat) {
                // openConsult is asynchronous and finishes this screen itself after routing.
                openConsult(body.consultId);
            } else {
                finish();
            }
        } else {
            RecipeDetailActivity.start(this, recipeId);
            finish();
        }
        ActivityStack.finishInstances(HistoryRecipeActivity.class);//关闭历史暂存
        com.ypy.eventbus.EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());


    }

    /**
     * Asks the server whether the doctor has a common recipe of the current type. A response
     * containing "true", with nothing added yet and isXufang set, offers a choice between a single
     * drug and an import; every other response opens single-drug search directly. edited is set
     * immediately, before the reply arrives.
     */
    private void showAddMedicineOptions() {
        CommonRecipeService_CheckCommonRecipeExist request = new CommonRecipeService_CheckCommonRecipeExist();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.recipeType = String.valueOf(recipeType);
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String res) {
                if (res.contains("true")) {
                    // After the first drug or import, medicineAdded is 1 and the choice dialog is
                    // skipped.
                    if (medicineAdded == 0 && isXufang) {
                        View pop = LayoutInflater.from(AddRecipeActivity.this).inflate(
                                R.layout.ngr_recipe_view_pop, null);
                        final ConfirmDialog dialog = new ConfirmDialog.AlertDialogBuilder(AddRecipeActivity.this, R.style.Herily_Theme_Dialog_Alert).create();
                        dialog.setView(pop);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.show();

                        ListView listView = (ListView) pop.findViewById(R.id.listView_pop);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (employment == null) {
                                    ToastHelper.show("请选择您的职业点", Toast.LENGTH_SHORT);
                                    return;
                                }
                                // Position 0 is "添加单个药品" and position 1 is "导入常用方", matching the
                                // order items are added to the adapter below.
                                switch (position) {
                                    case 0:
                                        openSingleDrugSearch();
                                        break;
                                    case 1:
                                        // Importing a herbal common recipe needs the herbal
                                        // permission. Single-drug search enforces the same rule in
                                        // openSingleDrugSearch.
                                        if (recipeType == 3 && !chineseMedicineAble) { //没有开具中药权限
                                            ToastHelper.showShort("你没有中药处方权限");
                                            return;
                                        }

                                        ImportCommonActivity.start(AddRecipeActivity.this, recipeType, employment.getOrganId());
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        ArrayAdapter adapter = new ArrayAdapter<String>(AddRecipeActivity.this, R.layout.ngr_recipe_item_medicine);
                        adapter.add("添加单个药品");
                        adapter.add("导入常用方");
                        listView.setAdapter(adapter);
                    } else {
                        openSingleDrugSearch();
                    }
                } else {
                    openSingleDrugSearch();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String errMsg) {
            }
        });
        edited = true;
    }

    /**
     * Types 1 and 2 open the western drug name search. Types 3 and 4 open the herbal search with
     * no preselected drugs, and only when chineseMedicineAble is true; otherwise nothing opens.
     */
    private void openSingleDrugSearch() {
        if (recipeType == 1 || recipeType == 2) {
            MedicationNameActivity.start(this, recipeType, employment.getOrganId(), 3);
        } else {
            if (chineseMedicineAble) {
                SearchChineseMedicineActivity.start(AddRecipeActivity.this, employment.getOrganId(), null, recipeType, 4);
            }

        }
    }

    /**
     * A locked patient cannot be changed; otherwise the selection screen's result comes back as a
     * Patient event.
     */
    private void openPatientSelect() {
        if (patientFixed) {
            return;
        }
        SelectPatientForEprescring.start(this);
    }

    /**
     * Applies a chosen patient: shows it, recomputes the submit state and the medical-pay
     * checkbox, and resets the label so a new patient requires a fresh pre-review. onCreate also
     * calls it directly for a patient passed in the intent.
     */
    public void onEventMainThread(Patient patient) {
        ActivityStack.finishBefore(AddRecipeActivity.class);
        this.patient = patient;
        showPatientInfo();
        setSubmitEnabled(canSubmit());
        updateSignVisibility();
        signButton.setText("智能预审");


    }

    /**
     * Types 3 and 4 leave the checkbox alone; the type picker hides it itself. Otherwise the
     * checkbox is shown, checked and flagged 1 only when medicalFlag is set and the patient type
     * is "33"; in every other case it is hidden and the flag is 0.
     */
    private void updateSignVisibility() {
        if (recipeType == 3 || recipeType == 4) {
            return;
        }
        if (medicalFlag && patient != null) {
            if ("33".equals(patient.getPatientType())) {
                medicalPayCheckBox.setVisibility(View.VISIBLE);
                // setChecked fires the listener only when the state changes, so the flag is also
                // set explicitly for a box that was already checked.
                medicalPayCheckBox.setChecked(true);
                medicalPayFlag = 1;
            } else {
                medicalPayCheckBox.setVisibility(View.GONE);
                medicalPayFlag = 0;
            }
        } else {
            medicalPayCheckBox.setVisibility(View.GONE);
            medicalPayFlag = 0;

        }

    }

    /**
     * Appends one chip per entry of diseases, so chip i matches diseases entry i. Callers that
     * redraw must remove existing chips first, and finally the add arrow is shown only while fewer
     * than five diagnoses exist.
     */
    private void showDiseases() {
        for (int i = 0; i < diseases.size(); i++) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_recipe_textview, null);
            TextView textView = (TextView) view.findViewById(R.id.textview_dis);

            view.findViewById(R.id.imageview_arrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 以当前位置删除，避免前面的诊断删除后下标错位
                    int index = diseaseFlowLayout.indexOfChild(view);
                    // Guards against a chip that is no longer in the layout or an index beyond the
                    // list.
                    if (index < 0 || index >= diseases.size()) {
                        return;
                    }
                    diseases.remove(index);
                    diseaseFlowLayout.removeViewAt(index);
                    // Removing the last diagnosis restores the hint and hides the row, which
                    // canSubmit reads as no diagnosis.
                    if (diseases.size() == 0) {
                        diseaseFlowLayout.setVisibility(View.GONE);//设置隐藏
                        diagnosisHint.setVisibility(View.VISIBLE);
                    } else {
                        diseaseFlowLayout.setVisibility(View.VISIBLE);
                        diagnosisHint.setVisibility(View.GONE);
                    }
                    setSubmitEnabled(canSubmit());
                    if (diseases.size() < 5) {
                        diagnosisArrow.setVisibility(View.VISIBLE);
                    } else {
                        diagnosisArrow.setVisibility(View.INVISIBLE);

                    }

                }
            });
            textView.setText(diseases.get(i).getDiseasName());
            diseaseFlowLayout.addView(view);//添加到父View
        }
        if (diseases.size() < 5) {
            diagnosisArrow.setVisibility(View.VISIBLE);
        } else {
            diagnosisArrow.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Appends a picked diagnosis, then redraws every chip from the list; the five-item cap is
     * enforced earlier in openDiagnosisPicker. The label is reset so the changed recipe needs a
     * new pre-review.
     */
    public void onEventMainThread(Diseas diseas) {
        diseaseFlowLayout.setVisibility(View.VISIBLE);
        diagnosisHint.setVisibility(View.GONE);
        diseases.add(diseas);
        LogUtils.e("+++---" + diseas.getDiseasId());
        signButton.setText("智能预审");
        diseaseFlowLayout.removeAllViews();
        showDiseases();
        setSubmitEnabled(canSubmit());

    }

    /**
     * A second import asks before replacing; answering yes reloads without adding to
     * importedCommonRecipes, so its size stays 1. The label reset and medicineAdded run right
     * away, whatever the answer.
     */
    public void onEventMainThread(final ImportCommonActivity.RecipeSelectedEvent event) {
        if (importedCommonRecipes.size() >= 1) {
            new ConfirmDialog.AlertDialogBuilder(AddRecipeActivity.this).setMessage("您已导入常用方，是否需要替换？").setLeftButton(getString(R.string.ngr_recipe_shi), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    importCommonRecipe(event);
                }
            }).setRightButton(getString(R.string.ngr_recipe_fou), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        } else {
            importedCommonRecipes.add(event.recipe);
            importCommonRecipe(event);
        }
        signButton.setText("智能预审");
        medicineAdded = 1;

    }

    /**
     * 导入常用方，获取常用方详情
     *
     * @param event
     */
    public void importCommonRecipe(ImportCommonActivity.RecipeSelectedEvent event) {
        LoadingDialog.show(this);
        CommonRecipeService_GetCommonRecipeDetails request = new CommonRecipeService_GetCommonRecipeDetails();
        request.commonRecipeId = event.recipe.commonRecipeId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable entity) {
                drugs.clear();
                chineseDrugs.clear();
                LoadingDialog.dismiss();
                GetCommonRecipeDetailsResponse cd = (GetCommonRecipeDetailsResponse) entity;
                List<CommonRecipeDrug> drugList = cd.drugList;
                for (int i = 0; i < drugList.size(); i++) {
                    CommonRecipeDrug drug = drugList.get(i);
                    DrugList dl = new DrugList();
                    dl.setUsePathwaysText(drug.usePathwaysText);
                    dl.setDrugId(drug.drugId);
                    dl.setUsingRateText(drug.usingRateText);
                    dl.defaultUseDose = drug.defaultUseDose;
                    dl.setDrugName(drug.drugName);
                    dl.setUseTotalDose(drug.useTotalDose);
                    dl.setUseDose(drug.useDose);
                    dl.setUseDoseUnit(drug.useDoseUnit);
                    dl.setUnit(drug.drugUnit);
                    dl.setUsingRate(drug.usingRate);
                    dl.setUsePathways(drug.usePathways);
                    dl.setOpeningDays(String.valueOf(drug.useDays));
                    dl.setMemo(drug.memo);
                    dl.setDrugSpec(drug.drugSpec);
                    // Herbal entries take the drug name as the sale name, which is what the grid
                    // shows, and the sale price as price1 for the total.
                    if (AuthorityChecker.getInstance().isActiveStatus(cd.commonRecipe.recipeType)) {
                        dl.setDrugName(drug.drugName);
                        drugs.add(dl);
                    } else {
                        dl.setSaleName(drug.drugName);
                        dl.setPrice1(drug.salePrice);
                        chineseDrugs.add(dl);
                    }
                }
                if (AuthorityChecker.getInstance().isActiveStatus(cd.commonRecipe.recipeType)) {
                    medicationListView.setAdapter(new MedicineAddAdapter(AddRecipeActivity.this, drugs, true));
                    if (drugs.size() >= 5) {
                        addMedicineLayout.setVisibility(View.GONE);

                    } else {
                        addMedicineLayout.setVisibility(View.VISIBLE);

                    }
                } else {
                    // Herbal imports reuse the submit handler with mediaType 3 and logo 4, so the
                    // footer shows the copy count, per-day and usage rows.
                    onEventMainThread(new SearchChineseMedicineActivity.DrugSubmitEvent(chineseDrugs, 3, 4));
                }
                setSubmitEnabled(canSubmit());
                findViewById(R.id.llMedicationtype).setOnClickListener(null);
                changeTypeIcon.setVisibility(View.GONE);
                medicationTypeArrow.setVisibility(View.INVISIBLE);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String errMsg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the herbal grid for a submitted list. Logo 3 is ignored. The grid has two columns,
     * with a header showing the count and the shared footer holding usage fields and the total
     * price. The type row loses its listener and the add row is hidden, so later changes go
     * through tapping an item.
     */
    public void onEventMainThread(final SearchChineseMedicineActivity.DrugSubmitEvent event) {
        if (event.logo == 3) {
            return;
        }
        findViewById(R.id.llMedicationtype).setOnClickListener(null);
        addMedicineLayout.setVisibility(View.GONE);
        changeTypeIcon.setVisibility(View.GONE);
        medicationTypeArrow.setVisibility(View.INVISIBLE);

        //利用GridLayoutManager 将Recyclerview布局拆分为两列显示
        GridLayoutManager gl = new GridLayoutManager(this, 2);
        chineseMedicineRecyclerView.setLayoutManager(gl);

        // Shares the event's list object rather than copying it.
        chineseDrugs = event.drugs;


        chineseMedicineAdapter = new BaseRecyclerViewAdapter<DrugList>(event.drugs, R.layout.ngr_recipe_item_chinese_medicine_recipe) {

            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, DrugList item) {
                return fillItem(holder, position, item);
            }

            public ArrayList<Integer> fillItem(VH holder, int position, DrugList item) {
                TextView textview_medicinename = (TextView) holder.getView(R.id.textview_medicinename);
                TextView textview_use = (TextView) holder.getView(R.id.textview_use);
                TextView textview_usetype = (TextView) holder.getView(R.id.textview_usetype);

                // Names of four or more characters are cut to the first two, "..." and the last
                // one: "ABCDE" shows as "AB...E", while a three-character name is shown whole.
                if (item.getSaleName().length() >= 4) {
                    textview_medicinename.setText(item.getSaleName().substring(0, 2) + "..." + item.getSaleName().substring(item.getSaleName().length() - 1, item.getSaleName().length()));
                } else {
                    textview_medicinename.setText(item.getSaleName());
                }
                // The int cast drops any fraction of the dose; 12.5 with unit "g" shows as "12g".
                textview_use.setText((int) item.getUseDose() + item.getUnit());
                if (!StringUtils.isEmpty(item.getMemo()))
                    textview_usetype.setText("(" + item.getMemo() + ")");
                else
                    textview_usetype.setText("");
                return null;
            }

        };

        chineseMedicineAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DrugList>() {

            @Override
            public void onItemClick(View itemView, int position, DrugList item) {
                handleItemClick(itemView, position, item);

            }

            public void handleItemClick(View itemView, int position, DrugList item) {


                // Tapping any item reopens the herbal search with the current list, whose result
                // comes back as a new DrugSubmitEvent.
                SearchChineseMedicineActivity.start(AddRecipeActivity.this, employment.getOrganId(), event.drugs, recipeType, 4);

            }

        });
        chineseMedicineAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<DrugList>() {

            @Override
            public void onLongClick(View longClickItemView, int position, DrugList item) {

            }

        });
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_view_header, null);
        medicineNumText = (TextView) view.findViewById(R.id.textview_medicinenum);
        medicineNumText.setText("共 " + event.drugs.size() + " 味");
        priceText = (TextView) chineseMedicineFooter.findViewById(R.id.textview_price);
        copyNumText = (TextView) chineseMedicineFooter.findViewById(R.id.edittext_copy_num);
        useTypeEdit = (EditText) chineseMedicineFooter.findViewById(R.id.edittext_use_type);
        useNumEdit = (EditText) chineseMedicineFooter.findViewById(R.id.edittext_use_num);
        memoEdit = (EditText) chineseMedicineFooter.findViewById(R.id.edittext_memo);
        copyNumLayout = (LinearLayout) chineseMedicineFooter.findViewById(R.id.linearlayout_num);
        perDayLayout = (LinearLayout) chineseMedicineFooter.findViewById(R.id.linearLayout_perday);
        useTypeLayout = (LinearLayout) chineseMedicineFooter.findViewById(R.id.linearLayout_usetype);
        // Only mediaType 3 uses the copy count picker and the usage and dose rows; other types
        // hide those three rows.
        if (event.mediaType == 3) {
            copyNumLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is keyed by type and gets the current count as its default; the
                    // chosen value is written straight into copyNumText.
                    final BottomDialogFragment fragment = BottomDialogFragment.newInstance();
                    final Bundle bundle = new Bundle();
                    bundle.putString("KEY_OF_TYPE", "NUM_OF_CHINESE_MEDICINE");
                    bundle.putString("DEFAULT_STRING", copyNumText.getText().toString());
                    fragment.setArguments(bundle);
                    fragment.show(getFragmentManager(), "");
                    fragment.setOnValueSelectedListener(new BottomDialogFragment.OnValueSelectedListener() {
                        @Override
                        public void onSelected(@NonNull String key, @NonNull String value) {
                            copyNumText.setText(value);
                        }
                    });
                }
            });
            // canSubmit requires usage and dose for type 3, so both edits recompute the submit
            // state.
            useNumEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setSubmitEnabled(canSubmit());

                }
            });
            useTypeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    setSubmitEnabled(canSubmit());

                }
            });
        } else {
            copyNumLayout.setVisibility(View.GONE);
            perDayLayout.setVisibility(View.GONE);
            useTypeLayout.setVisibility(View.GONE);

        }
        // The total is the sum of price1 times dose. For example, 0.5 × 10 plus 1.2 × 5 gives 11,
        // which is formatted by NumberFormatUtils before display.
        double sum = 0;
        for (DrugList d : event.drugs) {
            sum += d.getPrice1() * d.getUseDose();
        }
        SpannableString ss = new SpannableString("金额：" + NumberFormatUtils.formatTwoDecimals(sum) + "元");
        // Greys only the first three characters, the "金额：" prefix, leaving the amount in the
        // default color.
        ss.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(this, R.color.ngr_textColorSecondary)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(ss);
        chineseMedicineAdapter.addHeader(view);
        chineseMedicineAdapter.addFooter(chineseMedicineFooter);

        chineseMedicineRecyclerView.setAdapter(chineseMedicineAdapter);
        setSubmitEnabled(canSubmit());

    }

    /**
     * A new practice location clears every diagnosis, because diagnoses are picked per organ;
     * drugs are not touched, since the location can only be changed while drugs is empty. Herbal
     * permission follows the new location.
     */
    public void onEventMainThread(
            RecipeEmploymentActivity.RecipeEmploymentModel model) {
        diagnosisHint.setVisibility(View.VISIBLE);
        diseaseFlowLayout.setVisibility(View.GONE);
        diseaseFlowLayout.removeAllViews();
        diseases.clear();
        selectedDiseas = null;
        employment = model.emp;
        organText.setText(model.emp.getOrganIdText() + " " + model.emp.getDepartmentText());
        chineseMedicineAble = model.chineseMedicineAble;
        setSubmitEnabled(canSubmit());
        updateSignVisibility();
        signButton.setText("智能预审");

    }


    /**
     * A null event only recomputes the submit state. A drug whose id is already listed replaces
     * that entry and returns early; a new drug is appended and locks the type icons. In both cases
     * the three drug-picking screens are closed.
     */
    public void onEventMainThread(DrugList event) {
        if (drugs == null) {
            drugs = new ArrayList<DrugList>();
        }
        if (event != null) {
            for (int i = 0; i < drugs.size(); i++) {
                if (drugs.get(i).getDrugId() == event.getDrugId()) {
                    drugs.set(i, event);
                    medicationListView.setAdapter(new MedicineAddAdapter(AddRecipeActivity.this, drugs));
                    ActivityStack.finishInstances(AddMedicineActivity.class);
                    ActivityStack.finishInstances(MedicationNameActivity.class);
                    ActivityStack.finishInstances(MedicationListActivity.class);
                    return;
                }
            }

            changeTypeIcon.setVisibility(View.GONE);
            medicationTypeArrow.setVisibility(View.INVISIBLE);
            drugs.add(event);
            medicationListView.setAdapter(new MedicineAddAdapter(AddRecipeActivity.this, drugs));
            // Same five-drug limit on the add row as elsewhere.
            if (drugs.size() >= 5) {
                addMedicineLayout.setVisibility(View.GONE);
            } else {
                addMedicineLayout.setVisibility(View.VISIBLE);
            }
            ActivityStack.finishInstances(AddMedicineActivity.class);
            ActivityStack.finishInstances(MedicationNameActivity.class);
            ActivityStack.finishInstances(MedicationListActivity.class);
            medicineAdded = 1;
        }
        setSubmitEnabled(canSubmit());
        signButton.setText("智能预审");
    }

    /**
     * Posted after a successful signing and carries no data.
     */
    public static class RecipeSavedEvent {
    }

    /**
     * If the picked drug is already in the list, the doctor is asked whether to edit the existing
     * entry instead; otherwise its editor opens for the new drug. Either editor reports back
     * through the DrugList handler.
     */
    public void onEventMainThread(final MedicationListFragment.DruglistEvent event) {
        if (drugs == null) {
            drugs = new ArrayList<DrugList>();
        }
        ActivityStack.finishBefore(AddRecipeActivity.class);
        Activity activity = event.activity;
        event.activity = null;
        for (int i = 0; i < drugs.size(); i++) {
            if (drugs.get(i).getDrugId() == event.mDrugList.getDrugId()) {
                final DrugList drug = drugs.get(i);
                ConfirmDialog.AlertDialogBuilder mAlertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(
                        this);
                mAlertDialogBuilder
                        .setMessage(getString(R.string.ngr_recipe_yijingtianjia));
                mAlertDialogBuilder.setLeftButton(getString(R.string.ngr_recipe_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                AddMedicineActivity.start(AddRecipeActivity.this,
                                        drug, recipeType, employment.getOrganId(), event.type);
                                dialog.dismiss();
                            }
                        });
                mAlertDialogBuilder.setRightButton(getString(R.string.ngr_recipe_nop),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                ConfirmDialog dialog = mAlertDialogBuilder.create();
                dialog.show();
                return;
            }
        }
        AddMedicineActivity.start(AddRecipeActivity.this, event.mDrugList, recipeType,
                employment.getOrganId(), event.type);

    }

    /**
     * Does nothing without a patient. Otherwise it shows the consultation warning, swaps the
     * choose prompt for the patient card and fills it in.
     */
    private void showPatientInfo() {

        if (patient != null) {
            showOnlineConsultWarning();

            patient.getPhoto();
            choosePatientLayout.setVisibility(View.GONE);
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameText.setText(patient.getPatientName());
            patientTypeText.setText(patient.getPatientTypeText());
            // The birthday must be "yyyy-MM-dd"; if parsing fails, the exception is printed and
            // the age text keeps its previous value.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String   age = DateUtils.calculateAge(fmt.parse(patient.getBirthday()));
                ageText.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (patient.getSignFlag()) {
                signText.setVisibility(View.VISIBLE);
            } else {
                signText.setVisibility(View.GONE);
            }

            PublicTagView.showBlueLineTags(tagLayout, patient.getLabelNames());

            PatientAvatarLoader.loadPatientAvatar(mContext, patient, patientAvatar);

            // Only sex "1" sets the boy icon; any other value changes the background alone and
            // leaves the icon as it was.
            if ("1".equals(patient.getPatientSex())) {
                sexImage.setBackgroundResource(R.drawable.ngr_recipe_genderboy);
                patientSexLayout.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrosex);
            } else {
                patientSexLayout.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrofemale);
            }
            // The medical record entry appears only once a patient is shown, matching the null
            // check in onClick.
            findViewById(R.id.linearLayout_eprescribing).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Lists types 1 and 2, then types 3 and 4 only when herbal prescribing is allowed, then
     * cancel. Without that permission the list is type 1, type 2, cancel: cancel lands on position
     * 2, whose permission check fails, so the type stays unchanged.
     */
    private void showRecipeTypePicker() {
        View pop = LayoutInflater.from(this).inflate(
                R.layout.ngr_recipe_view_medicinepop, null);
        recipeTypeDialog = new ConfirmDialog.AlertDialogBuilder(this,
                R.style.Herily_Theme_Dialog_Alert).create();
        recipeTypeDialog.setView(pop);
        recipeTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recipeTypeDialog.show();
        ListView listView = (ListView) pop.findViewById(R.id.listView_pop);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                switch (position) {
                    case 0:
                        recipeType = 1;
                        setRecipeTypeLabel(R.string.ngr_recipe_westmedicine, R.color.ngr_colorPrimary);
                        signButton.setText("智能预审");
                        break;
                    case 1:
                        recipeType = 2;
                        setRecipeTypeLabel(R.string.ngr_recipe_chinesemedicine, R.color.color_chinese_medicine);
                        signButton.setText("智能预审");
                        break;
                    case 2:
                        if (chineseMedicineAble) {//有开具中药权限
                            recipeType = 3;
                            setRecipeTypeLabel(R.string.ngr_recipe_traditional_chinese_medicine, R.color.color_traditional_chinese_medicine);
                            medicalPayCheckBox.setVisibility(View.GONE);
                            signButton.setText("签名");
                        }

                        break;
                    case 3:

                        recipeType = 4;
                        setRecipeTypeLabel(R.string.ngr_recipe_gaoyao, R.color.color_gaoyao);
                        medicalPayCheckBox.setVisibility(View.GONE);
                        signButton.setText("签名");
                        break;
                }
                // Runs for every choice, cancel included, so the stored default becomes whatever
                // type is current; initData reads it the next time the screen opens.
                PreferenceHelper.putValue(AppConstants.PREF_NAME, AppConstants.RECIPE_TYPE_KEY, recipeType);
                // Types 3 and 4 return early there, so the checkbox stays hidden as set just
                // above.
                updateSignVisibility();
                recipeTypeDialog.dismiss();
            }
        });
        ArrayAdapter adapter = new ArrayAdapter<String>(this, R.layout.ngr_recipe_item_medicine);
        adapter.add(getString(R.string.ngr_recipe_westmedicine));
        adapter.add(getString(R.string.ngr_recipe_chinesemedicine));
        if (chineseMedicineAble) {

            adapter.add(getString(R.string.ngr_recipe_traditional_chinese_medicine));
            adapter.add(getString(R.string.ngr_recipe_gaoyao));

        }
        adapter.add(getString(R.string.ngr_recipe_cancel));
        listView.setAdapter(adapter);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Warns on every change once the remark reaches 50 characters; the text itself is not trimmed
     * here.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (s.length() >= 50) {
            ToastHelper.showShort(getResources().getString(R.string.ngr_recipe_addrecipe_remark_limit));
        }

    }

    /**
     * 跳转到相应的会诊界面
     *
     * @param consultId
     */
    private void openConsult(final int consultId) {


        CanAcceptConsult canAcceptConsult = new CanAcceptConsult();
        canAcceptConsult.doctorID = AppSession.doctorId;
        canAcceptConsult.inquireId = consultId;
        JsonHttpUtil.postRequest(canAcceptConsult, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable entity) {
                final ConsultInfo consultInfo = (ConsultInfo) entity;
                ConsultDetailRequest request = new ConsultDetailRequest(AddRecipeActivity.this, consultId);
                request.setFailureListener(new ResponseHandler.FailureListener() {
                    @Override
                    public void processFail(int errorCode, String msg) {
                        ToastHelper.showShort(msg);
                    }
                });
                request.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> response) {
                        if (response.result.contains("\"code\":200")) {
                            Doctor doctor = null;
                            try {
                                // If the executing doctor cannot be parsed whole, a Doctor
                                // carrying only the doctorId, read with optInt, is built instead;
                                // a missing id reads as 0.
                                doctor = (Doctor) JsonUtils.fromJson(new JSONObject(response.result).getJSONObject("body").get("exeDoctor").toString(), Doctor.class);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                try {
                                    JSONObject body = new JSONObject(response.result).getJSONObject("body");
                                    if (body.get("exeDoctor") != null) {
                                        doctor = new Doctor();
                                        doctor.doctorId = ((JSONObject) (body.get("exeDoctor"))).optInt("doctorId");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Routes in order: request mode 1 opens the detail with extra flags. A
                            // team with group mode 1 that can be accepted opens the group chat
                            // when this doctor is the executing doctor and the mode is 4,
                            // otherwise the detail. Any other acceptable team opens the detail,
                            // and mode 4 opens the chat.
                            if (consultInfo.consult.getRequestMode() == 1) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).withBoolean("isInquireTo", Boolean.valueOf(false)).withInt("requestMode", Integer.valueOf(1)).navigation(AddRecipeActivity.this);
                            } else if (consultInfo.consult.getTeams() && 1 == consultInfo.consult.getGroupMode() && consultInfo.canAcceptConsult) {
                                if (null != doctor && AppSession.doctorId.equals("" + doctor.doctorId)) {
                                    if (consultInfo.consult.getRequestMode() == 4) {
                                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(consultInfo.consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                                        if (conversation != null) {
                                            ChatActivityForEprescribing.start(AddRecipeActivity.this, consultInfo.consult.getSessionID(), consultId);
                                        }
                                    }
                                } else {
                                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(AddRecipeActivity.this);
                                }
                            } else if (consultInfo.consult.getTeams() && consultInfo.canAcceptConsult) {
                                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(AddRecipeActivity.this);
                            } else if (consultInfo.consult.getRequestMode() == 4) {
                                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(consultInfo.consult.getSessionID(), EMConversation.EMConversationType.GroupChat, true);
                                if (conversation != null) {
                                    ChatActivityForEprescribing.start(AddRecipeActivity.this, consultInfo.consult.getSessionID(), consultId);
                                }
                            }
                            // Finishes after any code 200 reply, even when no route matched.
                            finish();
                        }
                    }
                });
                request.loadConsultDetail();


            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String errMsg) {
                // Code 608 opens the detail, code 609 opens it only when the message contains
                // "取消", and anything else shows the server message as a toast.
                if (code == 608) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(AddRecipeActivity.this);
                } else if (code == 609) {
                    if (errMsg.contains("取消")) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/inquire/detail").withInt("ConsultId", Integer.valueOf(consultId)).navigation(AddRecipeActivity.this);
                    } else {
                        ToastHelper.showShort(errMsg);
                    }

                } else {
                    ToastHelper.showShort(errMsg);
                }
            }
        });


    }

}
