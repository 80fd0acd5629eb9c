/*
 * Lets the user set how one drug is taken (frequency, route, dose per use, number of days, total
 * quantity and remark tags), then writes those choices back into the same DrugList and posts it on
 * EventBus. start packs the drug and flags into an Intent. onCreate reads them and binds the
 * views, and onStart fills the views from the drug. Each dose edit or picker choice recomputes the
 * suggested total, and confirm validates the fields, parses them back into the drug and closes the
 * screen. Several views hold formatted text ("text code" for frequency and route, "N 天" for days,
 * "N unit" for total) that later code splits on spaces, so those formats must stay in step. The
 * static RecipeDrugHolder.count, raised in onStart and lowered in onStop, decides when
 * selectedUseDose is reloaded.
 */
package com.syteza.ngaridoctor.recipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.recipe.common.RecipeDrugHolder;
import com.syteza.ngaridoctor.recipe.dialog.BottomDialogFragment;
import com.syteza.ngaridoctor.recipe.keyboard.KeyboardController;
import com.syteza.ngaridoctor.recipe.request.RecipeRequestApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.DrugList;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

/**
 * Description :开药界面
 */
public class AddMedicineActivity extends SysFragmentActivity {
    /**
     * Drug being edited; confirm mutates this same object and posts it, so receivers get the
     * instance that came through the Intent.
     */
    private DrugList drug;
    private TextView          drugNameView;
    private EditText eachDoseEdit;
    private TextView frequencyView;
    private TextView          routeView;
    private TextView          eachDoseView;
    private TextView          openingDayView;
    private TextView          totalNumberView;
    private LinearLayout frequencyLayout;
    private LinearLayout routeLayout;
    private LinearLayout      eachDoseLayout;
    private LinearLayout      openingDayLayout;
    private LinearLayout      totalNumberLayout;
    private int               openingDays    = 3;
    private int               defaultType    = 1;
    private int               type;//OPERATION_TYPE_ADD = 3;OPERATION_TYPE_UPDATE = 4;OPERATION_TYPE_NONE = -1;
    /**
     * Fallback divisor for calculateTotal when drug.defaultUseDose is 0; fillData reloads it from
     * drug.getUseDose only while RecipeDrugHolder.count is exactly 1.
     */
    private double            selectedUseDose;
    private String unit;
    private Double            useDose;
    private String useDoseUnit;
    private String drugText;
    private FlowLayout flowLayout;
    private EditText remarkEdit;
    private KeyboardController keyboardController;
    /**
     * Read from the Intent with default 0; not used by the code shown in this class.
     */
    private int               employId;
    private int               medicationType;
    /**
     * Set by the first fillData call so that later onStart calls, for example after returning from
     * a picker screen or the detail page, do not overwrite edits or inflate the remark tags again.
     */
    private boolean           dataFilled;

    /**
     * 跳转
     *
     * @param context
     * @param drug
     * @param medicationType
     * @param employId
     * @param operation_type
     */
    public static void start(Context context, DrugList drug, int medicationType, int employId, int operation_type) {
        // The extra keys here must match those read in readIntent; a missing "type" reads back as
        // -1, and confirm then posts nothing.
        Intent intent = new Intent(context, AddMedicineActivity.class);
        intent.putExtra("drug", drug);
        intent.putExtra("medicationType", medicationType);
        intent.putExtra("employId", employId);
        intent.putExtra("type", operation_type);//用于记录操作类型是修改还是添加
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_addmedicine);
        // Attaches the shared SoftKeyboardScroller singleton; onDestroy detaches it, so attach and
        // detach stay paired over the activity's life.
        SoftKeyboardScroller.getInstance().attach(this);
        // readIntent runs before initViews, and both run before onStart, so drug and every view
        // field exist by the time fillData uses them.
        readIntent();
        initViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // The drug must have been put as a Serializable; a null here would make fillData throw on
        // its first drug access.
        drug = (DrugList) intent.getSerializableExtra("drug");
        medicationType = intent.getIntExtra("medicationType", 1);
        employId = intent.getIntExtra("employId", 0);
        type = intent.getIntExtra("type", -1);
    }

    /**
     * Runs from onStart. The selectedUseDose lookup repeats on every return to the foreground,
     * while the displayed fields are filled from the drug only once.
     */
    private void fillData() {
        if (RecipeDrugHolder.count == 1) {
            selectedUseDose = drug.getUseDose();
        }
        if (dataFilled) {
            return;
        }
        dataFilled = true;
        // An empty or null spec becomes "", so drugText reads e.g. "name /box" instead of
        // containing "null".
        String _medicineSpec = !StringUtils.isEmpty(drug.getDrugSpec()) ? drug.getDrugSpec() : "";
        drugText = drug.getDrugName() + " " + _medicineSpec + "/" + drug.getUnit();
        useDose = drug.getUseDose();
        useDoseUnit = (drug.getUseDoseUnit());
        unit = (drug.getUnit());

        drugNameView.setText(drugText);
        eachDoseView.setText(useDoseUnit);
        // Without a saved value the day view keeps its layout text, which calculateTotal still
        // parses by its first space-separated token.
        if (!TextUtils.isEmpty(drug.getOpeningDays())) {
            openingDays = Integer.parseInt(drug.getOpeningDays());
            openingDayView.setText(drug.getOpeningDays() + " 天");
        }
        // Joins the text and code with one space; confirm later splits on that space, and
        // frequencyFactor matches this exact joined form.
        frequencyView.setText((drug.getUsingRateText() == null ? "" : drug.getUsingRateText()) + " " + (drug.getUsingRate() == null ? "" : drug.getUsingRate()));
        routeView.setText((drug.getUsePathwaysText() == null ? "" : drug.getUsePathwaysText()) + " " + (drug.getUsePathways() == null ? "" : drug.getUsePathways()));

        final List<String> remarks = Arrays.asList("饭前(ac)", "饭后(pc)", "上午(am)", "下午(pm)", "每晨(om)", "每晚(on)", "睡前(hs)", "立即(st)", "需要时(sos)", "必要时(prn)");
        int remarkCount = remarks.size();
        for (int i = 0; i < remarkCount; i++) {
            // Each tag view is added to the FlowLayout in list order, so the click position maps
            // straight back into remarks.
            View remarkView = LayoutInflater.from(this).inflate(R.layout.ngr_recipe_item_4remark, null);
            TextView remark = (TextView) remarkView.findViewById(R.id.lbltag);
            remark.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
            remark.setText(remarks.get(i));
            flowLayout.addView(remarkView);
        }
        flowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Tags are appended with a trailing space, so tapping the same tag twice adds it
                // twice; the cursor then moves to the end.
                String remark = remarks.get(position) + " ";
                remarkEdit.setText(remarkEdit.getText()
                        .toString() + remark);
                remarkEdit.setSelection(remarkEdit.length());
            }
        });
        // Fills a computed total first; a nonzero saved total on the drug then replaces it below.
        calculateTotal();
        if (drug.getUseTotalDose() != 0.0 && !StringUtils.isEmpty(drug.getUnit())) {
            // Casting a double above Integer.MAX_VALUE to int gives Integer.MAX_VALUE, so e.g.
            // 1e12 ends here and shows blank; 2.7 is shown truncated as 2.
            if (((int) drug.getUseTotalDose()) >= Integer.MAX_VALUE) {
                totalNumberView.setText("");
            } else {
                totalNumberView.setText((int) drug.getUseTotalDose() + " " + drug.getUnit());
            }
        }
    }

    /**
     * Suggested total = doses per day × days × dose per use ÷ (dose per unit × pack), rounded up.
     * Example: tid (3) × 3 days × dose 2 ÷ (defaultUseDose 1 × pack "10") = 1.8, shown as 2 units.
     */
    private void calculateTotal() {
        try {
            double doseNumber =0;
            if(!StringUtils.isEmpty(eachDoseEdit.getText().toString())){
                // An empty dose counts as 0, which drives the total to 0 and clears the total
                // view.
                doseNumber = Double.parseDouble(eachDoseEdit.getText().toString());
            }
            double useFrequency = frequencyFactor(frequencyView.getText()
                    .toString());
            // Parses the number before the first space in e.g. "3 天"; text that is not numeric
            // throws and is caught below, leaving the total view unchanged.
            double useDays = Double.parseDouble(openingDayView.getText()
                    .toString()
                    .split(" ")[0]);
            // defaultUseDose wins when nonzero; otherwise selectedUseDose is used. A zero divisor
            // gives Infinity or NaN rather than an exception in double arithmetic.
            double total = useFrequency * useDays * doseNumber / (drug.defaultUseDose != 0.0 ? drug.defaultUseDose * Double.parseDouble(drug.pack) : selectedUseDose * Double.parseDouble(drug.pack));
            // Math.ceil of Infinity cast to int is Integer.MAX_VALUE and NaN cast to int is 0;
            // both of these end in a blank total below.
            int totalInt = (int) Math.ceil(total);
            if (totalInt != 0) {
                if (totalInt == Integer.MAX_VALUE) {
                    totalNumberView.setText("");
                } else {
                    totalNumberView.setText(totalInt + " " + drug.getUnit());
                }
            } else {
                totalNumberView.setText("");
            }
        } catch (Exception e) {
            // Any parse failure, for example a non-numeric pack, only prints the stack trace; the
            // total view keeps whatever it showed before.
            e.printStackTrace();
        }
    }


    /**
     * Maps the joined "text code" frequency string to doses per day. Weekly and longer rates
     * become fractions (qw = 1/7) and hourly rates become multiples (q2h = 12). Any string not
     * listed returns 0, which makes the computed total 0.
     */
    private double frequencyFactor(String factoryStr) {
        double result = 0;
        switch (factoryStr) {
            case "每日一次 qd":
            case "每晚一次 qn":
            case "每日晚上 qdn":
            case "睡前一次 hs":
                result = 1;
                break;
            case "每日两次 bid":
                result = 2;
                break;
            case "每日三次 tid":
                result = 3;
                break;
            case "隔日一次 qod":
            case "2天一次 q2d":
                result = 0.5;
                break;
            case "每日四次 qid":
                result = 4;
                break;
            case "每周一次 qw":
                result = 1.0 / 7;
                break;
            case "每周两次 biw":
                result = 2.0 / 7;
                break;
            case "每周三次 tiw":
                result = 3.0 / 7;
                break;
            case "隔周一次 qow":
            case "每两周一次 2w":
                result = 1.0 / 14;
                break;
            case "每三周一次 3w":
                result = 1.0 / 21;
                break;
            case "每四周一次 4w":
                result = 1.0 / 28;
                break;
            case "半小时一次 q1/2h":
                result = 24 * 2;
                break;
            case "每小时一次 qh":
                result = 24;
                break;
            case "二小时一次 q2h":
                result = 12;
                break;
            case "三小时一次 q3h":
                result = 8;
                break;
            case "四小时一次 q4h":
                result = 6;
                break;
            case "六小时一次 q6h":
                result = 4;
                break;
            case "八小时一次 q8h":
                result = 3;
                break;
            case "十二小时一次 q12h":
                result = 2;
                break;
            case "3天一次 q3d":
                // Last case has no break, but nothing follows it, so there is no fall-through.
                result = 1.0 / 3;
        }
        return result;
    }

    private void initViews() {
        frequencyLayout = (LinearLayout) findViewById(R.id.llFrequency4Drug);
        routeLayout = (LinearLayout) findViewById(R.id.llMedicationRoute);
        eachDoseLayout = (LinearLayout) findViewById(R.id.llEachDose);
        openingDayLayout = (LinearLayout) findViewById(R.id.llOpeningDay);
        totalNumberLayout = (LinearLayout) findViewById(R.id.llTotalNumber4Drugs);
        drugNameView = (TextView) findViewById(R.id.tvDrugName);
        frequencyView = (TextView) findViewById(R.id.tvFrequency4Drug);
        routeView = (TextView) findViewById(R.id.tvMedicationRoute);
        eachDoseView = (TextView) findViewById(R.id.tvEachDose);
        openingDayView = (TextView) findViewById(R.id.tvOpeningDay);
        totalNumberView = (TextView) findViewById(R.id.tvTotalNumber4Drugs);
        eachDoseEdit = (EditText) findViewById(R.id.etEachDose);
        flowLayout = findView(R.id.flowlayout);
        remarkEdit = findView(R.id.edRemark);

        // Created before the listeners below because both touch handlers and the click handlers
        // call into it.
        keyboardController = new KeyboardController(this);

        //设置可点击item
        setClickableItems(R.id.etEachDose, R.id.btnConfirm, R.id.llback
                , R.id.llFrequency4Drug, R.id.llMedicationRoute, R.id.llEachDose
                , R.id.llOpeningDay, R.id.llTotalNumber4Drugs
                , R.id.llDrugName, R.id.etEachDose,R.id.llDrugdes);

        // Returning false lets the remark field keep its normal touch handling and system
        // keyboard; only the custom dose keyboard is hidden on release.
        remarkEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    keyboardController.hideKeyboard();
                }
                return false;
            }
        });
        eachDoseEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Strips one leading zero when at least three characters are present: "012"
                // becomes "12", "005" becomes "05", and "0.5" is kept.
                String drugCount = s.toString();
                if (!StringUtils.isEmpty(drugCount) && drugCount.length() > 2) {
                    if (drugCount.charAt(0) == '0' && (drugCount.charAt(1) == '0')) {
                        // setText calls this watcher again before returning, so the shortened text
                        // is checked and the total recomputed in that nested call as well as after
                        // this one.
                        eachDoseEdit.setText(drugCount.substring(1, drugCount.length()));
                        eachDoseEdit.setSelection(eachDoseEdit.getText().toString().length());
                    } else if ((drugCount.charAt(0) == '0') && (drugCount.charAt(1) != '0') && (drugCount.charAt(1) != '.')) {
                        eachDoseEdit.setText(drugCount.substring(1, drugCount.length()));
                        eachDoseEdit.setSelection(eachDoseEdit.getText().toString().length());
                    }
                }
                calculateTotal();
            }
        });
        eachDoseEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the dose field, so its normal touch
                // handling does not run; the system keyboard is hidden on down or move and the
                // custom keyboard is attached on release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        //隐藏系统软键盘
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                                .INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(eachDoseEdit.getWindowToken(), 0);
                        break;
                    case MotionEvent.ACTION_UP:
                        //自定义计算器软键盘
                        keyboardController.attachEditText(eachDoseEdit);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) //监听返回键
        {
            // finish is requested before super handles the key, so back always closes this screen
            // even if the default handling would do otherwise.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llback) {
            dismissKeyboard();
            finish();
        } else if (id == R.id.llFrequency4Drug) {//用药频次
            dismissKeyboard();
            // The picker receives the current view text as its preset, in the same "text code"
            // form that onSelected writes back.
            showPicker("FREQUENCY_OF_MEDICATION", frequencyView.getText()
                    .toString());
        } else if (id == R.id.llMedicationRoute) {//用药途径
            dismissKeyboard();
            showPicker("MEDICATION_ROUTE", routeView.getText()
                    .toString());
        } else if (id == R.id.llEachDose || id == R.id.etEachDose) {//每次剂量
            eachDoseEdit.setCursorVisible(true);
            eachDoseEdit.requestFocus();
            remarkEdit.clearFocus();
            showKeyboard();
        } else if (id == R.id.llOpeningDay) {
            dismissKeyboard();
            LogUtils.e(openingDayView.getText()
                    .toString() + "tvOpeningDay" + "");
            // Only the number before the space is passed as the preset, so "3 天" reaches the
            // picker as "3".
            showPicker("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE", openingDayView.getText()
                    .toString()
                    .split(" ")[0]);
        } else if (id == R.id.llTotalNumber4Drugs) {//总数量
            dismissKeyboard();
            showPicker("TOTAL_NUMBER_OF_DRUGS", totalNumberView.getText()
                    .toString()
                    .split(" ")[0]);
        } else if (id == R.id.btnConfirm) {//点击确定
            dismissKeyboard();
            confirm();
        } else if (id == R.id.llDrugName) {
            dismissKeyboard();
            MedicineDetailActivity.start(this, drug, false);
        }else if (id == R.id.llDrugdes) {
            // Fetches the drug's specification page address on an IO thread and handles the answer
            // on the main thread; an empty answer shows a toast and a non-empty one opens it in
            // WebViewActivity.
            ApiClient.getInstance().create(RecipeRequestApi.class).getDrugSpecification(drug.getDrugId())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<String>() {
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(String value) {
                    openDescription(value);
                }

                public void openDescription(String imageUrl) {
                    if (StringUtils.isEmpty(imageUrl.toString())) {
                        ToastHelper.showShort("获取药品信息失败");
                        return;
                    }
                    WebViewActivity.start(AddMedicineActivity.this, imageUrl, null);
                }
            });
        }
    }

    /**
     * The null check guards calls made before initViews has created the controller. Both the
     * system keyboard (through the remark field's window) and the custom keyboard are hidden.
     */
    private void dismissKeyboard() {
        if (keyboardController != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(remarkEdit.getWindowToken(), 0);
            keyboardController.hideKeyboard();
        }
    }

    private void showKeyboard() {
        keyboardController.attachEditText(eachDoseEdit);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast. Only after all pass
     * are the parsed values written into drug and the result posted, so a failed check leaves drug
     * unchanged.
     */
    private void confirm() {
        if (StringUtils.isEmpty(eachDoseEdit.getText()
                .toString())) {
            ToastHelper.showInContext(this, "请输入药品剂量", Toast.LENGTH_SHORT);
            return;
        }
        if (StringUtils.isEmpty(totalNumberView.getText()
                .toString())) {
            ToastHelper.showShort(getString(R.string.ngr_recipe_addrecipe_tip));
            return;
        }
        LogUtils.e(frequencyView.getText()
                .toString() + "tvFrequency4Drug" + "+++++++++++");
        if (StringUtils.isEmpty(frequencyView.getText()
                .toString())) {
            ToastHelper.showShort("请选择用药频次");
            return;
        }
        if (StringUtils.isEmpty(routeView.getText()
                .toString())) {
            ToastHelper.showShort("请选择用药途径");
            return;
        }
        if (StringUtils.isEmpty(eachDoseEdit.getText()
                .toString())) {
            ToastHelper.showShort("请填写每次剂量");
            return;
        }
        if (TextUtils.isEmpty(openingDayView.getText()
                .toString())) {
            ToastHelper.showShort("请选择开药天数");
            return;
        }
        String[] frequencyArray = frequencyView.getText()
                .toString()
                .split(" ");
        // Frequency text must be "text code". Index 0 goes to usingRateText and index 1 to
        // usingRate, mirroring how fillData joined them. Fewer than two tokens means no code is present.
        if (frequencyArray.length < 2) {
            ToastHelper.showShort("请选择用药频次");
            return;
        }
        drug.setUsingRate(frequencyArray[1]);
        drug.setUsingRateText(frequencyArray[0]);
        String[] routeArray = routeView.getText()
                .toString()
                .split(" ");
        // Same "text code" rule as the frequency split: index 0 goes to usePathwaysText and index
        // 1 to usePathways.
        if (routeArray.length < 2) {
            ToastHelper.showShort("请选择用药途径");
            return;
        }
        drug.setUsePathways(routeArray[1]);
        drug.setUsePathwaysText(routeArray[0]);
        String doseStr = eachDoseEdit.getText()
                .toString();
        // A trailing dot is completed before parsing, e.g. "2." is read as "2.0".
        double doseDouble = Double.parseDouble(doseStr.endsWith(".") ? doseStr + "0" : doseStr);
        // Accepted doses are nonzero and below 1,000,000; e.g. 1000000 and 0 are both rejected
        // with a toast.
        if (doseDouble >= 1000000) {
            ToastHelper.showInContext(this, "每次剂量过大", Toast.LENGTH_SHORT);
            return;
        } else if (doseDouble == 0) {
            ToastHelper.showInContext(this, "每次剂量不能为0", Toast.LENGTH_SHORT);
            return;
        }
        drug.setUseDose(doseDouble);
        String[] openingDaysArray = openingDayView.getText()
                .toString()
                .split(" ");
        drug.setOpeningDays(openingDaysArray[0]);
        String[] totalArray = totalNumberView.getText()
                .toString()
                .split(" ");
        // Takes the number before the unit, e.g. "2 盒" gives 2.0; the empty-total check above
        // guarantees there is text here.
        drug.setUseTotalDose(Double.parseDouble(totalArray[0]));
        // An empty remark leaves any memo already on the drug in place rather than clearing it.
        if(!StringUtils.isEmpty(remarkEdit.getText().toString())){
            drug.setMemo(remarkEdit.getText().toString());
        }
        // Add posts the bare DrugList and update wraps it in MedicineUpdateEvent, so subscribers
        // can tell the two cases apart by event type. Any other type posts nothing but still
        // finishes.
        if (type == 3) {//添加
            EventBus.getDefault().post(drug);
        } else if (type == 4) {//修改
            EventBus.getDefault().post(new MedicineUpdateEvent(drug));
        }
        finish();
    }

    private void showPicker(String key, String defaultString) {
        BottomDialogFragment fragment = BottomDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_OF_TYPE", key);
        bundle.putString("DEFAULT_STRING", defaultString);
        // The unit is passed only for the total-count picker, and only when the drug's unit is not
        // empty.
        if (key.equals("TOTAL_NUMBER_OF_DRUGS") && !StringUtils.isEmpty(unit)) {
            bundle.putString("UNIT", unit);
        }
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), "");
        // Recalculation follows only frequency and day changes; a chosen total is shown as is, and
        // route does not affect the total.
        fragment.setOnValueSelectedListener(new BottomDialogFragment.OnValueSelectedListener() {
            @Override
            public void onSelected(@NonNull String key, @NonNull String name) {
                if ("TOTAL_NUMBER_OF_DRUGS".equals(key)) {
                    totalNumberView.setText(name + " " + unit);
                } else if ("FREQUENCY_OF_MEDICATION".equals(key)) {
                    frequencyView.setText(name);
                    calculateTotal();
                } else if ("THE_NUMBER_OF_DAYS_TO_OPEN_MEDICINE".equals(key)) {
                    // The " 天" suffix is what calculateTotal, onClick and confirm strip by
                    // splitting on the space.
                    openingDayView.setText(name + " 天");

                    calculateTotal();
                } else if ("MEDICATION_ROUTE".equals(key)) {
                    routeView.setText(name);
                }
            }
        });
    }


    /**
     * Posted by confirm for updates; holds the same DrugList instance that was edited here.
     */
    public static class MedicineUpdateEvent {
        public DrugList drug;

        public MedicineUpdateEvent(DrugList drug) {
            this.drug = drug;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Incremented here and decremented in onStop; fillData reads this count.
        RecipeDrugHolder.count++;
        fillData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the increment in onStart, so the shared count rises and falls with this
        // screen's visibility.
        RecipeDrugHolder.count--;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoftKeyboardScroller.getInstance().detach();
    }


}
