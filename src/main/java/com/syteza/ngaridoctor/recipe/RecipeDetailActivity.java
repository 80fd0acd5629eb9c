/*
 * Shows one prescription loaded by id and offers the actions its server status allows. The start
 * methods put the id, and optionally the history flag, into the intent; onCreate reads them, binds
 * views, then loadRecipe sends a detail request whose success callback parses the body into
 * detailModel, caches it in preferences, copies recipe and recipeDetails into fields and calls
 * bindRecipe. bindRecipe uses recipe.status to choose button texts, visible sections and the
 * editable or read-only fragment, and onClick routes taps, several of which check that same status
 * or the sign button's current text. Actions that change the prescription on the server either
 * reload it through loadRecipe or post RecipeSavedEvent and finish the screen. Collecting edits
 * reads widgets of the editable fragment directly, so it does nothing unless that fragment has
 * been created.
 */
package com.syteza.ngaridoctor.recipe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RecipeContinueSignRequest;
import com.syteza.ngaridoctor.action.DeleteRecipeRequest;
import com.syteza.ngaridoctor.action.RecipeDetailRequest;
import com.syteza.ngaridoctor.action.SendNewRecipeToHisTask;
import com.syteza.ngaridoctor.action.UndoRecipeTask;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.http.request.GetRecipeCheckRequest;
import com.syteza.ngaridoctor.http.request.RecipeService_CancelService;
import com.syteza.ngaridoctor.http.request.RecipeService_DoSecondSignRecipe;
import com.syteza.ngaridoctor.http.request.RecipeService_ReCreatedRecipe;
import com.syteza.ngaridoctor.http.response.Recipe_Cancel_Response;
import com.syteza.ngaridoctor.http.response_legency.RecipeBean;
import com.syteza.ngaridoctor.recipe.data.CheckAdapter;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.android.sys.prefs.PreferenceHelper;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.cdr.Recipe;
import eh.entity.cdr.Recipedetail;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ARouter registers this activity under the path "/recipe/detail", so it can also be opened by
 * route; an id passed that way is only read if it arrives as the "id" int extra.
 */
@Route(path = "/recipe/detail")
public class RecipeDetailActivity extends SysFragmentActivity {
    /**
     * The button's text also acts as state: onClick compares it with "智能预审" to decide between
     * posting AiReviewEvent and running handleSignAction, and bindRecipe resets the text on every
     * bind.
     */
    public Button signButton;
    /**
     * 展示界面
     */
    private LinearLayout backLayout;
    private TextView titleText;
    private LinearLayout rightLayout;
    private ImageView topRightIcon;
    private TextView rightLabel;
    private TextView centerLabel;
    /**
     * A new popup is built on each showMorePopup call; it is kept in a field so the undo item's
     * click handler can dismiss it.
     */
    private SpinnerPopup morePopup;
    private TextView statusText;
    private TextView dateText;
    //处方总价
    private TextView moneyText;
    private LinearLayout reasonLayout;//取消原因布局
    private TextView reasonText;//取消原因内容
    private LinearLayout bodyLayout;
    //签名部分布局，体现开方人，审核人布局,可以整个gone
    private RelativeLayout signLayout;
    private TextView doctorSignText;
    private TextView checkDateText;//审核日期
    private TextView checkFailMemoText;//审核失败备注
    private TextView checkMedicineText;//审核人姓名
    private LinearLayout notPassCheckLayout;//审核未通过布局，整体为gone
    private SysListView notPassReasonList;//未通过审核原因列表
    private LinearLayout medicineSignLayout;//审核人签名布局，整体为gone
    private TextView medicineSignText;

    /**
     * Visible only when detailModel.secondSignFlag is set; it holds button_confirm and
     * button_recreate, which bindRecipe registers for clicks in that case only.
     */
    private LinearLayout bottomLayout;
    private RelativeLayout dateLayout;
    private Button cancelButton;
    private Button saveButton;    //编辑界面需要
    /**
     * Shows recipe.supplementaryMemo for statuses 7, -1 and 15 when the memo is non-empty; tipText
     * is shown or hidden together with it.
     */
    private TextView supplementText;
    private TextView tipText;
    private TextView saleText;

    private Doctor doctor;

    /**
     * Fragment代码
     */
    private RecipedetailCanNotEditFragment readOnlyFragment;
    /**
     * Created lazily by switchFragment(1), which only status 0 uses; collectRecipeInput and
     * hasRequiredInput read its widgets directly and treat null as nothing to collect.
     */
    private RecipedetailCanEditFragment editFragment;

    /**
     * Stays 0 when the intent has no "id" extra; loadRecipe then returns before any request, so
     * the screen is never bound.
     */
    private int recipeId = 0;
    /**
     * Set true after a successful response passes the code check; onClick ignores the right-layout
     * and sign-button taps until then because their handlers dereference detailModel. Nothing sets
     * it back to false.
     */
    private boolean loaded = false;
    /**
     * Filled by bindDoctorSign from the logged-in session, not from the loaded prescription.
     */
    private String doctorName = null;

    /**
     * Replaced on every successful load; recipe and recipeDetails are taken from it, so recipe and
     * detailModel.recipe are the same object and edits through one show in the other.
     */
    private RecipeDetailModel detailModel;
    public Recipe recipe;
    public List<Recipedetail> recipeDetails;
    /**
     * Read from the "isFromHistoryRecipe" extra, false when absent; initViews uses it to show or
     * hide the continue button.
     */
    private boolean fromHistoryRecipe;

    /**
     * Launches without the history flag, so the target reads fromHistoryRecipe as false and hides
     * the continue button.
     */
    public static void start(Context context, int recipeId) {
        Intent intent = new Intent(context, RecipeDetailActivity.class);
        intent.putExtra("id", recipeId);
        context.startActivity(intent);
    }

    public static void start(Context context, int recipeId, boolean fromHistoryRecipe) {
        Intent intent = new Intent(context, RecipeDetailActivity.class);
        intent.putExtra("id", recipeId);
        intent.putExtra("isFromHistoryRecipe", fromHistoryRecipe);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ngr_recipe_activity_recipedetail);
        // The session check runs after setContentView; returning here leaves the layout on screen
        // with no views bound and nothing loaded.
        if (!AppSession.getInstance().isActivityAllowed(this)) return;


        // Must run before initViews, which reads fromHistoryRecipe to decide whether the continue
        // button is shown.
        this.readArguments();//获取参数

        this.initViews(); //初始化控件

        titleText = (TextView) this.findViewById(R.id.title);//标题

        // Registers the ids that reach onClick; button_confirm and button_recreate are added later
        // by bindRecipe only when a second signature applies.
        this.setClickableItems(new int[]{R.id.llback, R.id.btnsign, R.id.llrigtht, R.id.btn_cancel, R.id.textview_phone,R.id.btnsave});
        //加载处方信息
        this.loadRecipe();
    }

    //控件初始化
    private void initViews() {
        // Binds the widget fields used by the bind and click methods; titleText is bound
        // separately in onCreate after this call.
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        centerLabel = (TextView) this.findViewById(R.id.lblcenter);
        centerLabel.setText(R.string.ngr_recipe_medicationdetail_chufangdantitle);
        topRightIcon = (ImageView) this.findViewById(R.id.iv_top_right);
        statusText = (TextView) this.findViewById(R.id.lbl_status);

        rightLayout = (LinearLayout) this.findViewById(R.id.llrigtht);
        signButton = (Button) this.findViewById(R.id.btnsign);
        rightLabel = (TextView) this.findViewById(R.id.lblright);
        //取消原因
        reasonLayout = (LinearLayout) this.findViewById(R.id.ll_reason);
        //审核未通过布局
        notPassCheckLayout = (LinearLayout) this.findViewById(R.id.ll_not_pass_check);
        //审核未通过原因列表
        notPassReasonList = (SysListView) this.findViewById(R.id.lv_not_pass_reason);

        reasonText = (TextView) this.findViewById(R.id.tv_reason);
        moneyText = (TextView) this.findViewById(R.id.lblmoney);
        dateText = (TextView) this.findViewById(R.id.tv_date);

        //审核失败备注
        checkFailMemoText = (TextView) this.findViewById(R.id.tv_check_fail_memo);
        //审核日期
        checkDateText = (TextView) this.findViewById(R.id.tv_check_date);
        //审核人
        checkMedicineText = (TextView) this.findViewById(R.id.tv_check_medicine);

        doctorSignText = (TextView) this.findViewById(R.id.tv_doctorsign);
        medicineSignText = (TextView) this.findViewById(R.id.tv_medicinesign);

        bodyLayout = (LinearLayout) this.findViewById(R.id.llbody);

        signLayout = (RelativeLayout) this.findViewById(R.id.rl_sign);
        medicineSignLayout = (LinearLayout) this.findViewById(R.id.ll_medicinesign);

        dateLayout = (RelativeLayout) this.findViewById(R.id.rl_date);
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        bottomLayout = (LinearLayout) findViewById(R.id.linearLayout_bottom);
        supplementText = (TextView) findViewById(R.id.textview_supple);
        tipText = (TextView) findViewById(R.id.textview_tip);
        saleText = (TextView) findViewById(R.id.textview_sale);
        saveButton = (Button) this.findViewById(R.id.btnsave);

        // Kept local because only its listener matters; when opened from history a tap calls
        // openAddRecipe(false), the same path status 6 takes through handleSignAction.
        Button continueButton = (Button) findView(R.id.button_continue);
        if (fromHistoryRecipe) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    openAddRecipe(false);
                }
            });
        } else {
            continueButton.setVisibility(View.GONE);
        }


    }


    //获取外面传过来的参数
    private void readArguments() {
        Intent intent = this.getIntent();
        // Defaults to 0, which loadRecipe treats as no prescription to load.
        this.recipeId = intent.getIntExtra("id", 0);
        fromHistoryRecipe = intent.getBooleanExtra("isFromHistoryRecipe", false);
    }

    //加载处方单
    public void loadRecipe() {
        try {
            // Returns before the loading dialog is shown, so an id of 0 leaves no dialog to
            // dismiss.
            if (recipeId == 0) return;

            // Any exception thrown while reading the logged-in doctor or building the request is
            // caught below and only printed, so no request is sent and the screen stays unbound.
            doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
            // Shown on every load, including reloads after sign, cancel or resubmit; each of the
            // two field callbacks dismisses it as its first step.
            LoadingDialog.show(this, this.getString(R.string.ngr_recipe_zhuanzhen_loadwaitplease), false, false);
            RecipeDetailRequest treatmentRequest = new RecipeDetailRequest(this, recipeId);
            //获取处方详情成功回调
            treatmentRequest.setSuccessListener(successCallback);
            //获取处方详情失败回调
            treatmentRequest.setFailureListener(failCallback);
            // Sends asynchronously; the result arrives in successCallback or failCallback, which
            // are shared by every reload.
            treatmentRequest.send();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取数据失败回调
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMsg) {
            LoadingDialog.dismiss();
        }
    };
    //获取数据成功回调
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LoadingDialog.dismiss();
            ObjectMapper mapper = Config.jsonMapper;
            try {
                LogUtils.e(responseInfo.result + "2312324324");
                // Success is detected by searching the raw text for "code":200 before parsing,
                // e.g. {"code":200,"body":{...}} passes while {"code":500,...} shows the failure
                // toast and leaves detailModel unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    LogUtils.e(responseInfo.result + "2312324324");
                    // The body section is made visible before parsing, so it is shown even if a
                    // later step throws.
                    bodyLayout.setVisibility(View.VISIBLE);//开启可视

                    // loaded is set here, before the model is parsed, so the onClick guard depends
                    // only on the code check having passed.
                    loaded = true;
                    JSONObject responseObject = new JSONObject(responseInfo.result);
                    // Only the "body" object is mapped, through the shared Jackson mapper in
                    // Config, into RecipeDetailModel.
                    JSONObject object = responseObject.getJSONObject("body");
                    detailModel = mapper.readValue(object.toString(),
                            RecipeDetailModel.class);
                    // Stores the parsed model as JSON in preferences under this class's name and
                    // RECIPE_DETAIL_KEY, overwriting the stored copy on every successful load.
                    PreferenceHelper.putJson(RecipeDetailActivity.class.getName(), AppConstants.RECIPE_DETAIL_KEY, detailModel);
                    recipe = detailModel.recipe;
                    recipeDetails = detailModel.recipedetails;

                    // Called after recipe and recipeDetails are assigned, because several status
                    // branches read recipe as well as detailModel.recipe.
                    bindRecipe();

                } else {
                    ToastHelper.show("获取处方单失败", Toast.LENGTH_SHORT);
                }

            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    //展示处方信息
    private void bindRecipe() {
        // Guards against a bind before any successful parse; otherwise the shared sections are set
        // first and the status switch then adjusts buttons and picks the fragment.
        if (detailModel == null) return;

        //显示签名日期和总价
        dateText.setText(DateUtils.formatDate(detailModel.recipe.getSignDate()));
        // The total is formatted through SystemUtils.formatDouble and prefixed with "¥".
        moneyText.setText("¥" + SystemUtils.formatDouble(detailModel.recipe.getTotalMoney()));
        // Equal prices show one value; otherwise a range is built, e.g. price1 10 and price2 12
        // give "¥" + formatted 10 + "- ¥" + formatted 12.
        if (detailModel.recipe.price1 == detailModel.recipe.price2) {
            saleText.setText("¥" + SystemUtils.formatDouble(detailModel.recipe.price1));
        } else {
            saleText.setText("¥" + SystemUtils.formatDouble(detailModel.recipe.price1) + "- ¥" + SystemUtils.formatDouble(detailModel.recipe.price2));
        }

        //根据处方单状态分别设置
        dateLayout.setVisibility(View.VISIBLE);
        statusText.setText(detailModel.tips);

        // Runs on every bind, so the two bottom buttons are registered again each time the flag is
        // set and the whole bottom bar is hidden when it is not.
        if (detailModel.secondSignFlag) {
            bottomLayout.setVisibility(View.VISIBLE);
            this.setClickableItems(new int[]{R.id.button_confirm, R.id.button_recreate});
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(detailModel.cancelReason)) {
            reasonLayout.setVisibility(View.GONE);
        } else {
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(detailModel.cancelReason);
        }

        // The cancel button depends only on cancelFlag from the server, not on recipe.status.
        if (detailModel.cancelFlag) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // status is read as a boxed value here; a null status throws inside the success callback's
        // try and is only printed. Only case 0 uses the editable fragment (1); every other case
        // uses the read-only one (2).
        switch (detailModel.recipe.status) {
            //转向可编辑界面
            case 0:
                // The "智能预审" label makes the first sign tap post AiReviewEvent and relabel the
                // button; the save button and a delete icon on the right, which onRightButtonClick
                // turns into deleteRecipe, are shown only in this status.
                signButton.setVisibility(View.VISIBLE);
                signButton.setText("智能预审");
                saveButton.setVisibility(View.VISIBLE);

                rightLabel.setVisibility(View.GONE);
                topRightIcon.setVisibility(View.VISIBLE);
                topRightIcon.setBackgroundResource(R.drawable.ngr_recipe_shanchuwhite);
                rightLayout.setOnClickListener(mNoDoubleClickListener);

                dateLayout.setVisibility(View.GONE);
                switchFragment(1);
                break;

            // Check details and the supplementary memo are shown only when the memo is non-empty;
            // linearLayout_button is hidden in both branches.
            case 7:
                switchFragment(2);
                if (!StringUtils.isEmpty(recipe.supplementaryMemo)) {
                    notPassCheckLayout.setVisibility(View.VISIBLE);//审核未通过布局显示出来
                    tipText.setVisibility(View.VISIBLE);
                    supplementText.setVisibility(View.VISIBLE);
                    notPassReasonList.setAdapter(new CheckAdapter(getActivity(), detailModel));
                    bindCheckInfo();
                    supplementText.setText(recipe.supplementaryMemo);
                } else {
                    tipText.setVisibility(View.GONE);
                    supplementText.setVisibility(View.GONE);
                }
                this.findViewById(R.id.linearLayout_button).setVisibility(View.GONE);
                break;

            // The right layout is left as it was, so a tap on it reaches onRightButtonClick, which
            // shows the more popup for status 1.
            case 1:
                switchFragment(2);
                signButton.setVisibility(View.GONE);
                rightLabel.setVisibility(View.GONE);
                bindDoctorSign();
                break;
            // The sign button's label leads handleSignAction to openAddRecipe(false) for this
            // status; rightLayout is hidden here, so its listener change has no visible effect
            // until it is shown again.
            case 6:
                switchFragment(2);
                rightLayout.setVisibility(View.GONE);
                signButton.setVisibility(View.VISIBLE);
                signButton.setText(R.string.ngr_recipe_addrecipe_continue);
                topRightIcon.setVisibility(View.GONE);
                rightLayout.setOnClickListener(mNoDoubleClickListener);
                bindDoctorSign();
                break;
            // Check information and the failure list are shown whatever the memo holds;
            // handleSignAction then sends -1 to confirmSign and 15 to openAddRecipe(true). The
            // memo test reads detailModel.recipe and the text reads recipe, which are the same
            // object.
            case -1:
            case 15:
                rightLayout.setVisibility(View.GONE);
                rightLayout.setEnabled(false);
                signButton.setVisibility(View.VISIBLE);
                signButton.setText(R.string.ngr_recipe_addrecipe_againadd);
                notPassCheckLayout.setVisibility(View.VISIBLE);//审核未通过布局显示出来
                notPassReasonList.setAdapter(new CheckAdapter(getActivity(), detailModel));
                bindCheckInfo();
                switchFragment(2);
                if (!StringUtils.isEmpty(detailModel.recipe.supplementaryMemo)) {
                    this.findViewById(R.id.linearLayout_button).setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    supplementText.setVisibility(View.VISIBLE);
                    supplementText.setText(recipe.supplementaryMemo);
                } else {
                    tipText.setVisibility(View.GONE);
                    supplementText.setVisibility(View.GONE);
                }
                break;
            // The sign button is relabelled for retry, and handleSignAction maps status 11 to
            // reSubmitRecipe.
            case 11:
                switchFragment(2);
                rightLayout.setVisibility(View.GONE);
                signButton.setVisibility(View.VISIBLE);
                signButton.setText(R.string.ngr_recipe_addrecipe_retryrecipe);
                signButton.setOnClickListener(mNoDoubleClickListener);
                break;
            // Statuses 12 to 14 get no actions: both the right layout and the sign button are
            // hidden and only the read-only fragment is shown.
            case 12:
            case 13:
            case 14:
                rightLayout.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
                switchFragment(2);
                break;
            // Like 12 to 14, but also shows the signature section through bindDoctorSign.
            case 16:
                rightLayout.setVisibility(View.GONE);
                signButton.setVisibility(View.GONE);
                bindDoctorSign();
                switchFragment(2);
                break;
            // Any status not listed, including 2 to 5 and 8 to 10, hides and disables the actions
            // and shows the read-only fragment with signatures.
            default:
                rightLayout.setVisibility(View.GONE);
                rightLayout.setEnabled(false);
                signButton.setVisibility(View.GONE);
                bindDoctorSign();
                switchFragment(2);
                break;
        }
    }

    //展示审核信息
    private void bindCheckInfo() {
        // The checker name is set whenever a model exists; an empty checkDateYs returns early, so
        // the date and memo views keep their earlier contents.
        if (detailModel == null) return;
        checkMedicineText.setText(detailModel.recipe.getCheckerText());
        if (StringUtils.isEmpty(detailModel.recipe.checkDateYs)) return;

        checkDateText.setText(detailModel.recipe.checkDateYs);
        if (StringUtils.isEmpty(detailModel.recipe.getCheckFailMemo())) {
            checkFailMemoText.setVisibility(View.GONE);
        } else {
            checkFailMemoText.setVisibility(View.VISIBLE);
            // The memo is shown after the ngr_recipe_addrecipe_beizhu string prefix; an empty memo
            // hides the view.
            checkFailMemoText.setText(this.getActivity().getResources().getText(R.string.ngr_recipe_addrecipe_beizhu) + detailModel.recipe.getCheckFailMemo());
        }

    }

    /**
     * 展示审核药师和开处方人信息
     */
    private void bindDoctorSign() {
        if (detailModel == null) return;
        // The prescriber shown is the doctor logged in to the app, read again from the session on
        // each call, not a name taken from the prescription.
        doctorName = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName();
        signLayout.setVisibility(View.VISIBLE);
        doctorSignText.setText(doctorName);
        //有审核人时显示审核人签名
        if (!StringUtils.isEmpty(detailModel.recipe.getCheckerText()) && !detailModel.recipe.status.equals(Integer.valueOf(15))) {
            medicineSignLayout.setVisibility(View.VISIBLE);
            medicineSignText.setText(detailModel.recipe.getCheckerText());
        } else {
            medicineSignLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void handle(View v, Object arg) {

    }

    @Override
    public void onClick(View v) {
        // Routes every id registered through setClickableItems; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.llback) {
            this.finish();
        } else if (id == R.id.llrigtht) {
            // Only the right-layout and sign-button taps wait for loaded; the other handlers rely
            // on their views being shown only after a bind.
            if (!loaded) {
                return;
            }
            //根据不同状态有不同处理
            onRightButtonClick();
        } else if (id == R.id.btnsign) {
            if (!loaded) {
                return;
            }
            //通过按钮文字确定具体进行签名还是继续开处方操作
            if ("智能预审".equals(signButton.getText().toString())) {
                EventBus.getDefault().post(new AiReviewEvent());
                signButton.setText("签名确认");
            } else {
                handleSignAction();
            }
        } else if (id == R.id.btn_cancel) {
            showCancelDialog();
        } else if (id == R.id.textview_phone) {
            // Dials the checker phone number from the loaded prescription through
            // SystemUtils.callPhone.
            SystemUtils.callPhone(this, recipe.checkerTel);
        } else if (id == R.id.button_recreate) {
            showRecreateDialog();
        } else if (id == R.id.button_confirm) {

            showSecondSignDialog();
        } else if (id == R.id.btnsave) {
            saveRecipe();
        }
    }

    //二次签名弹出框
    private void showSecondSignDialog() {
        // The dialog uses a custom view whose own confirm button is handled below, so tapping it
        // does not close the dialog unless the request reports success.
        final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_view_recipe_confirm, null);
        final EditText contentEdit = (EditText) view.findViewById(R.id.edittext_content);
        final ConfirmDialog confirmDialog = builder
                .setView(view)
                .create();
        view.findViewById(R.id.button_confirm).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Empty content shows a toast and keeps the dialog open without sending anything.
                if (StringUtils.isEmpty(contentEdit.getText().toString())) {
                    ToastHelper.showShort("请填写内容");
                    return;
                }
                RecipeService_DoSecondSignRecipe request = new RecipeService_DoSecondSignRecipe();
                // The request gets a reference to the loaded recipe, so setting supplementaryMemo
                // on the next line still reaches the request before it is sent.
                request.mRecipe = detailModel.recipe;
                detailModel.recipe.supplementaryMemo = contentEdit.getText().toString();
                JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
                    @Override
                    public void onResult(String s) {
                        // The dialog closes and the prescription reloads only when the raw result
                        // string contains the character "0"; otherwise it stays open, and the
                        // failure callback does nothing either.
                        if (s.contains("0")) {
                            confirmDialog.dismiss();
                            loadRecipe();
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                    }
                });
            }
        });
        confirmDialog.show();
    }

    //取消
    private void showCancelDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.ngr_recipe_addrecipe_cancel_message);
        builder.setPositiveButton("撤销", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecipeService_CancelService request = new RecipeService_CancelService();
                // The id comes from the loaded model rather than the recipeId field read from the
                // intent.
                request.recipeId = detailModel.recipe.getRecipeId();
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable response) {
                        Recipe_Cancel_Response result = (Recipe_Cancel_Response) response;
                        // On success the screen reloads and RecipeSavedEvent is posted so
                        // subscribers can refresh; otherwise the server's msg is shown.
                        if (result.result) {
                            loadRecipe();
                            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                        } else {
                            ToastHelper.showShort(result.msg);
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Only error code 609 shows the server message; any other failure is
                        // silent.
                        if (errorCode == 609) {
                            ToastHelper.showShort(msg);
                        }
                    }
                });
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //签名或继续开处方
    private void handleSignAction() {
        // Maps the status to the sign action: -1 and 0 sign, 11 resubmits, 15 and 6 reopen the add
        // screen with different flags, and any other status does nothing.
        int status = detailModel.recipe.getStatus();
        switch (status) {
            case -1:
            case 0:
                this.confirmSign();
                break;
            case 11:
                this.reSubmitRecipe();
                break;
            case 15:
                // The flag is stored in the field as well as passed, because showRecreateDialog
                // later reads the field and so uses the last value set here, or false if none was
                // set.
                reopenFlag = true;
                openAddRecipe(reopenFlag);

                break;

            case 6:
                reopenFlag = false;
                openAddRecipe(reopenFlag);
                break;
            default:
                break;
        }
    }

    //重新发送
    private void reSubmitRecipe() {
        // Resends the prescription by recipeId; any failure shows the same maintenance message
        // whatever its code, and success reloads the screen.
        LoadingDialog.show(this);
        SendNewRecipeToHisTask sendNewRecipeToHisTask = new SendNewRecipeToHisTask(this, recipeId);
        sendNewRecipeToHisTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String errorMsg) {
                LoadingDialog.dismiss();
                ToastHelper.show("抱歉，医院系统维护中，请稍后再试！", Toast.LENGTH_SHORT);
            }
        });
        sendNewRecipeToHisTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                ToastHelper.show("已重新提交医院系统", Toast.LENGTH_SHORT);
                loadRecipe();


            }
        });
        sendNewRecipeToHisTask.sendRequest();

    }

    /**
     * 暂存处方
     */
    private void saveRecipe() {
        // collectRecipeInput shows its own toast for a missing field but returns nothing, so
        // hasRequiredInput repeats the check to decide whether to stop and dismiss the dialog.
        LoadingDialog.show(this);

        collectRecipeInput();
        if (!hasRequiredInput()) {
            LoadingDialog.dismiss();
            return;
        }
        recipe.setRecipeId(recipe.getRecipeId());
        // Sends the recipe and its detail lines through the Retrofit-style RecipeRequestApi;
        // RxSchedulers.io sets the threading, a response closes the screen without reloading, and
        // an error shows a toast.
        ApiClient.getInstance()
                .create(RecipeRequestApi.class)
                .saveRecipeData(recipe, recipeDetails)
                .compose(RxSchedulers.io())
                .subscribe(new RxObserver<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody o) {
                        LoadingDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        ToastHelper.show("暂存失败", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 签名确认
     */
    private void confirmSign() {
        // Signing needs at least one detail line; a null or empty list shows a toast and no
        // dialog.
        if (recipeDetails == null || recipeDetails.size() <= 0) {
            ToastHelper.show("请选择处方药", Toast.LENGTH_SHORT);
            return;
        }
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage("是否需要签名确认?");
        // The labels are placed so that "否" sits on the positive button and only dismisses, while
        // "是" on the negative button calls signRecipe.
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                signRecipe();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void signRecipe() {
        LoadingDialog.show(this);
        // Same input gathering as saveRecipe; with no editable fragment hasRequiredInput returns
        // true and the recipe is sent as loaded.
        collectRecipeInput();
        if (!hasRequiredInput()) {
            LoadingDialog.dismiss();
            return;
        }

        ApiClient.getInstance().create(RecipeRequestApi.class)
                .signRecipeExt(recipe, recipeDetails).compose(RxSchedulers.io())
                .subscribe(new RxObserver<RecipeBean.BodyBean>() {
                    @Override
                    public void onNext(RecipeBean.BodyBean body) {
                        LoadingDialog.dismiss();
                        // A positive signResult shows success, posts RecipeSavedEvent and reloads;
                        // a negative one is handled below only when errorFlag is set, otherwise
                        // nothing further is shown.
                        if (body.signResult) {
                            ToastHelper.show("签名确认成功", Toast.LENGTH_SHORT);
                            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                            loadRecipe();
                        } else {
                            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(RecipeDetailActivity.this);
                            if (body.errorFlag) {
                                // The server's errorMsg is followed by a question asking whether
                                // to continue; "放弃" only dismisses and "继续" retries through
                                // RecipeContinueSignRequest.
                                ConfirmDialog confirmDialog = builder.setMessage(body.errorMsg
                                        + "\n是否继续开处方").setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton("继续", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The continue request uses the recipeId returned in the
                                        // sign response, written into the shared recipe object.
                                        recipe.setRecipeId(body.recipeId);


                                        RecipeContinueSignRequest request = new RecipeContinueSignRequest(RecipeDetailActivity.this
                                                , recipe, recipeDetails);
                                        request.setSuccessListener(new ResponseHandler.SuccessListener() {
                                            @Override
                                            public void processSuccess(ResponseInfo<String> responseInfo) {
                                                // A response without "code":200 is ignored silently;
                                                // otherwise it is parsed into RecipeBean and its
                                                // signResult decides success or a retry toast.
                                                if (responseInfo.result.contains("\"code\":200")) {

                                                    RecipeBean recipeBean = (RecipeBean) JsonUtils.fromJson(responseInfo.result, RecipeBean.class);
                                                    if (recipeBean.body.signResult) {
                                                        ToastHelper.show("签名确认成功", Toast.LENGTH_SHORT);
                                                        EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                                                        loadRecipe();
                                                    } else {
                                                        ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                                                    }
                                                }
                                            }
                                        });
                                        request.setFailureListener(new ResponseHandler.FailureListener() {
                                            @Override
                                            public void processFail(int errorCode, String errorMsg) {
                                                ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);

                                            }
                                        });

                                        request.send();
                                    }
                                }).create();
                                confirmDialog.show();
                                // Set after show so the continue dialog cannot be dismissed by
                                // tapping outside it.
                                confirmDialog.setCanceledOnTouchOutside(false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LoadingDialog.dismiss();
                        ToastHelper.show("签名确认失败，请重试", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * 收集开处方模块的信息到recipe,便于发送到服务
     */
    private void collectRecipeInput() {

        // Returns silently when nothing is loaded or no editable fragment was created, leaving the
        // recipe unchanged.
        if (recipe == null || editFragment == null) return;


        // Both required texts are trimmed, so whitespace-only counts as empty; a missing one shows
        // a toast and leaves the recipe untouched.
        if (editFragment.mainDescribeEdit.getText().toString().trim().equals("")) {
            ToastHelper.show("请填写主诉", Toast.LENGTH_SHORT);
            return;
        }

        if (editFragment.historyEdit.getText().toString().trim().equals("")) {
            ToastHelper.show("请填写现病史", Toast.LENGTH_SHORT);
            return;
        }

        // A new RecipeExtend replaces any earlier one, so all three texts are taken from the
        // current inputs each time.
        Recipe.RecipeExtend recipeExtend = new Recipe.RecipeExtend();
        recipeExtend.setMainDieaseDescribe(editFragment.mainDescribeEdit.getText().toString());//主诉
        recipeExtend.setHistoryOfPresentIllness(editFragment.historyEdit.getText().toString());//现病史
        recipeExtend.setHandleMethod(editFragment.handleMethodEdit.getText().toString());//处理方法
        recipe.setRecipeExtend(recipeExtend);
        //====================================医保标记===================================

        recipe.medicalPayFlag = editFragment.addRecipeFlag;
        recipe.setMemo(editFragment.remarkEdit.getText().toString());
        // Buffers are cleared before rebuilding so repeated collections do not append twice; names
        // and ids are joined with "；", e.g. diseases A/X and B/Y give "A；B" and "X；Y", and an
        // empty list gives two empty strings.
        editFragment.diseaseNameBuffer.setLength(0);
        editFragment.icd10Buffer.setLength(0);
        for (int i = 0; i < editFragment.diseases.size(); i++) {
            editFragment.diseaseNameBuffer.append(editFragment.diseases.get(i).getDiseasName());
            editFragment.icd10Buffer.append(editFragment.diseases.get(i).getIcd10());
            if (i != editFragment.diseases.size() - 1) {
                editFragment.diseaseNameBuffer.append("；");
                editFragment.icd10Buffer.append("；");
            }
        }
        recipe.setOrganDiseaseName(editFragment.diseaseNameBuffer.toString());
        recipe.setOrganDiseaseId(editFragment.icd10Buffer.toString());

        if (recipe.getRecipeType() == 3) {
            // Integer.parseInt throws NumberFormatException on non-numeric copy text; nothing here
            // catches it, so it propagates to the caller.
            recipe.setCopyNum(Integer.parseInt(editFragment.copyNumView.getText().toString()));
            recipe.tcmUsePathways = editFragment.useTypeEdit.getText().toString();
            recipe.tcmUsingRate = editFragment.useNumEdit.getText().toString();
            recipe.recipeMemo = editFragment.memoEdit.getText().toString();
        } else if (recipe.getRecipeType() == 4) {
            recipe.recipeMemo = editFragment.memoEdit.getText().toString();
        }


    }


    private boolean hasRequiredInput() {
        // Returns true when there is no editable fragment, e.g. a status -1 signature sends the
        // recipe unchanged; otherwise both required fields must be non-blank.
        return editFragment == null
                || (!editFragment.mainDescribeEdit.getText().toString().trim().equals("")
                && !editFragment.historyEdit.getText().toString().trim().equals(""));
    }

    /**
     * 右上角按钮：删除处方或弹出更多菜单
     */
    private void onRightButtonClick() {

        // Status -1 or 0 asks to delete, status 1 opens the more popup, and any other status
        // ignores the tap.
        switch (detailModel.recipe.status) {
            case -1:
            case 0:
                this.deleteRecipe();
                break;

            case 1:
                showMorePopup();
                break;
            default:
                break;
        }
    }

    /**
     * Written by handleSignAction for statuses 15 and 6 and read by showRecreateDialog; false
     * until one of those runs.
     */
    private Boolean reopenFlag = false;

    /**
     * 开处方
     */
    private void openAddRecipe(final Boolean reopenFlag) {
        // Fetches detail lines for this recipeId; a non-null response replaces
        // detailModel.recipedetails, null empties the existing list, and AddRecipeActivity is
        // started with the model. A failure only dismisses the dialog.
        LoadingDialog.show(this);
        GetRecipeCheckRequest request = new GetRecipeCheckRequest();
        request.recipeId = recipeId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                if (response != null) {
                    detailModel.recipedetails = (List<Recipedetail>) response;
                } else {
                    detailModel.recipedetails.clear();
                }
                AddRecipeActivity.startForFollowUp(RecipeDetailActivity.this, detailModel, reopenFlag,false);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();

            }
        });

    }

    /**
     * After confirmation it asks the server to recreate this recipeId, replaces or empties the
     * detail lines as openAddRecipe does, and opens AddRecipeActivity with the reopenFlag field.
     */
    private void showRecreateDialog() {
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setMessage("您可开具一张新的处方，该处方将被撤销")
                .setPositiveButton(R.string.ngr_recipe_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingDialog.show(RecipeDetailActivity.this);
                        RecipeService_ReCreatedRecipe request = new RecipeService_ReCreatedRecipe();
                        request.recipeId = recipeId;
                        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                            @Override
                            public void onSuccess(Serializable response) {
                                LoadingDialog.dismiss();
                                if (response != null) {
                                    detailModel.recipedetails = (List<Recipedetail>) response;
                                } else {
                                    detailModel.recipedetails.clear();
                                }
                                AddRecipeActivity.startForRecipe(RecipeDetailActivity.this, detailModel, reopenFlag);
                            }
                        }, new JsonHttpUtil.FailCallback() {
                            @Override
                            public void onFail(int errorCode, String msg) {
                                LoadingDialog.dismiss();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.ngr_recipe_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void showMorePopup() {
        try {
            // The popup view is inflated and wrapped anew on each call, then toggled against
            // topRightIcon.
            View popupView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ngr_recipe_item_recipemore, null);
            morePopup = new SpinnerPopup(this, popupView);

            this.morePopup.toggle(topRightIcon);
            LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.llchexiaorecipe);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed right after the undo confirmation is requested; the
                    // undo request itself runs only from onConfirm.
                    ConfirmDialog.confirm(RecipeDetailActivity.this, "撤销后处方单将失效，确定撤销吗？", new DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            LoadingDialog.show(RecipeDetailActivity.this);
                            UndoRecipeTask task = new UndoRecipeTask(RecipeDetailActivity.this, recipeId);
                            task.setSuccessListener(new ResponseHandler.SuccessListener() {

                                @Override
                                public void processSuccess(ResponseInfo<String> responseInfo) {
                                    try {
                                        LoadingDialog.dismiss();
                                        JSONObject object = new JSONObject(responseInfo.result);
                                        //撤销成功
                                        if (object.getInt("code") == 200) {
                                            EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                                            finish();
                                        } else {
                                            ConfirmDialog.showInfo(RecipeDetailActivity.this, object.getString("msg"), new DialogClickListener() {
                                                @Override
                                                public void onConfirm() {
                                                    //刷新界面
                                                    loadRecipe();
                                                }
                                            });
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            task.setFailureListener(new ResponseHandler.FailureListener() {

                                @Override
                                public void processFail(int errorCode, String errorMsg) {
                                    LoadingDialog.dismiss();
                                }
                            });
                            task.sendRequest();
                        }
                    });

                    RecipeDetailActivity.this.morePopup.dismiss();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除处方
     */
    private void deleteRecipe() {
        // Deletion needs confirmation; code 200 posts RecipeSavedEvent and finishes, any other
        // code shows a toast, and a request failure only dismisses the dialog.
        ConfirmDialog.confirm(this, "确定删除处方单吗？", new DialogClickListener() {
            @Override
            public void onConfirm() {
                LoadingDialog.show(RecipeDetailActivity.this);
                DeleteRecipeRequest recipeRequest = new DeleteRecipeRequest(RecipeDetailActivity.this, recipeId);
                recipeRequest.setFailureListener(new ResponseHandler.FailureListener() {
                    @Override
                    public void processFail(int errorCode, String errorMsg) {
                        LoadingDialog.dismiss();
                    }
                });
                recipeRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
                    @Override
                    public void processSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            LoadingDialog.dismiss();
                            JSONObject responseJson = new JSONObject(responseInfo.result);
                            if (responseJson.getInt("code") == 200) {
                                EventBus.getDefault().post(new AddRecipeActivity.RecipeSavedEvent());
                                finish();
                            } else {
                                ToastHelper.show("删除处方失败", Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                recipeRequest.send();

            }
        });

    }

    /**
     * 切换fragment，展示不同布局
     */
    private void switchFragment(int id) {
        // commit throws IllegalStateException if it runs after the activity saved its state; the
        // catch only prints it and the fragment is not switched.
        try {
            FragmentTransaction fragmentManager = this.getSupportFragmentManager().beginTransaction();
            // A fresh empty bundle is built on every call, so putAll below adds nothing and a
            // reused fragment keeps its existing arguments.
            Bundle bundleMain = new Bundle();
            switch (id) {
                case 1:
                    if (editFragment == null) {
                        editFragment = new RecipedetailCanEditFragment();
                        editFragment.setArguments(bundleMain);
                    } else {
                        editFragment.getArguments().putAll(bundleMain);
                    }
                    // replace swaps whatever fragment is in id_content; the fragment instances are
                    // kept in fields, so binding again reuses the same objects.
                    fragmentManager.replace(R.id.id_content, editFragment);
                    break;
                case 2:
                    if (readOnlyFragment == null) {
                        readOnlyFragment = new RecipedetailCanNotEditFragment();
                        readOnlyFragment.setArguments(bundleMain);
                    } else {
                        readOnlyFragment.getArguments().putAll(bundleMain);
                    }
                    fragmentManager.replace(R.id.id_content, readOnlyFragment);
                    break;
                default:
                    break;
            }
            fragmentManager.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 智能预审
     */
    public static class AiReviewEvent {
    }
}
