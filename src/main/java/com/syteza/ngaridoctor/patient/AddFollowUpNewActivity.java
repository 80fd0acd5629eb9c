/*
 * Builds a new follow-up schedule from a template's module plans for one patient or a selected
 * group, and submits it to the server. onCreate fixes the order: readIntent loads the template and
 * target, initViews binds the reminder rows, setupRecyclerView turns each module plan into a dated
 * FollowPlan and adds the list header, and initData snapshots the starting state as JSON and asks
 * whether a signing doctor applies. The FollowPlan list is shared by the adapter, the reminder
 * dialog (which rewrites every plan's remind flags), the date recalculation and the save path.
 * EventBus delivers selection changes and patient deletions, which re-run the signing-doctor
 * query.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ExistingRelationDoctorAction;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBoolean;
import com.syteza.ngaridoctor.patient.data.AddFollowUpNewAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.AddFollowupRequest;
import com.syteza.ngaridoctor.patient.widget.FollowupPatientsView;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.ModelMap;
import eh.entity.mpi.Patient;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 新建随访
 */

public class AddFollowUpNewActivity extends SysFragmentActivity {
    /**
     * Items 0 and 1 of the adapter are header then plans, so plan index i sits at adapter position
     * i + 1.
     */
    private RecyclerView recyclerView;
    private AddFollowUpNewAdapter<FollowPlan> adapter;
    /**
     * One FollowPlan per module plan, same order; methods index both lists with the same i, so
     * their sizes must match.
     */
    private ArrayList<FollowPlan> followPlans;
    /**
     * Starts empty and is replaced by the template's list in readIntent; several methods read
     * element 0, so an empty list throws IndexOutOfBoundsException there.
     */
    private ArrayList<FollowModulePlan> modulePlans = new ArrayList<>();
    private ModelMap modelMap;
    private LinearLayoutManager layoutManager;
    private TextView remindDateText;
    private TextView remindObjectText;
    /**
     * Scratch buffer for updateRemindText; it is cleared after a non-blank result so the next call
     * does not append to old names.
     */
    private String remindNames = "";
    private TextView saveView;
    private RelativeLayout remindObjectLayout;
    private RelativeLayout remindDateLayout;
    View headerView;
    TextView selectCountView;
    private String remindText;
    private ImageView modelImage;
    /**
     * Chooses three reminder options (with signing doctor) instead of two; set true for
     * multi-patient selections or from the server's reply for a single patient.
     */
    private boolean showSignDoctor;
    /**
     * Checked states in label order (patient, me, signing doctor); the dialog is given this array
     * as its checked state and the cancel handler reads it back.
     */
    private final boolean[] threeOptionFlags = new boolean[]{true, false, false};
    private final boolean[] twoOptionFlags = new boolean[]{true, false};
    private final String[] twoOptionLabels = new String[]{"患者", "我"};
    private final String[] threeOptionLabels = new String[]{"患者", "我", "签约医生"};
    /**
     * 以单个患者启动
     *
     * @param mContext
     * @param modelMap
     * @param patient
     */
    public static void start(Context mContext, ModelMap modelMap, Patient patient) {
        // Keys "modelMap" and "patient" are the ones readIntent reads back.
        Intent intent = new Intent(mContext, AddFollowUpNewActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("patient", patient);
        mContext.startActivity(intent);
    }

    /**
     * 以所选患者启动
     *
     * @param mContext
     * @param modelMap
     * @param selectPatientsEvent
     */
    public static void start(Context mContext, ModelMap modelMap, SelectPatientsEvent selectPatientsEvent) {
        // A launch with a selection instead of a single patient; setupRecyclerView adds the
        // selected-count header only in this case.
        Intent intent = new Intent(mContext, AddFollowUpNewActivity.class);
        intent.putExtra("modelMap", modelMap);
        intent.putExtra("SelectPatientsEvent", selectPatientsEvent);
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntent must come before setupRecyclerView, which builds plans from modulePlans, and
        // initViews before it because it writes remindDateText; initData last because it may
        // refresh the adapter.
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_add_followup, R.id.topbar_fragment, -1);
        readIntent();
        initViews();
        setupRecyclerView();
        initData();
        // Registered after the views exist, since the onEventMainThread handlers touch
        // selectCountView and the adapter; unregistered in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    SelectPatientsEvent selectPatientsEvent;
    private Patient patient;
    String labelName;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_select) {
            // Opens the selection screen with the current selection; the new choice comes back as
            // a SelectPatientsEvent through EventBus.
            SelectPatientsForFollowUpActivity.start(getActivity(), selectPatientsEvent);
        }
    }

    private void initViews() {
        remindObjectText = (TextView) findViewById(R.id.remind_object);
        remindObjectLayout = (RelativeLayout) findViewById(R.id.rl_remind_object);
        remindDateLayout = (RelativeLayout) findViewById(R.id.rl_remind_date);
        remindDateText = (TextView) findViewById(R.id.remind_date);
        modelImage = (ImageView) findViewById(R.id.iv_modle);
        modelImage.setVisibility(View.INVISIBLE);
        remindDateText.setText("");
    }

    /**
     * Joins the checked labels with commas, shows them (or "无" when none is checked) and copies
     * each flag as 1 or 0 onto every plan; with three flags it also sets remindSign. Example:
     * three flags {true, false, true} build "患者,签约医生,", the trailing comma is cut, and each plan
     * gets remindPatient 1, remindSelf 0, remindSign 1.
     */
    private void updateRemindText(String[] values, boolean[] flags) {
        for (int i = 0; i < flags.length; i++) {
            remindNames = flags[i] ? remindNames + values[i] + "," : remindNames + "";
        }
        // Blank means no flag was checked, so every plan's reminders are zeroed.
        if (StringUtils.isBlank(remindNames)) {
            remindObjectText.setText("无");
            for (int i = 0; i < followPlans.size(); i++) {
                if (flags.length == 3) {
                    followPlans.get(i).setRemindPatient(0);
                    followPlans.get(i).setRemindSelf(0);
                    followPlans.get(i).setRemindSign(0);
                } else {
                    followPlans.get(i).setRemindPatient(0);
                    followPlans.get(i).setRemindSelf(0);
                }


            }
        } else {
            // Drops the trailing comma appended after the last name.
            remindText = remindNames.substring(0, remindNames.length() - 1);
            for (int i = 0; i < followPlans.size(); i++) {
                if (flags.length == 3) {
                    followPlans.get(i).setRemindPatient(flags[0] ? 1 : 0);
                    followPlans.get(i).setRemindSelf(flags[1] ? 1 : 0);
                    followPlans.get(i).setRemindSign(flags[2] ? 1 : 0);
                } else {
                    followPlans.get(i).setRemindPatient(flags[0] ? 1 : 0);
                    followPlans.get(i).setRemindSelf(flags[1] ? 1 : 0);
                }
            }
            remindObjectText.setText(remindText);
            remindNames = "";
        }

    }

    /**
     * The dialog is not cancelable, so the negative button is the only way out, and that is where
     * the checked flags get applied to the plans.
     */
    private void showRemindDialog() {
        if (showSignDoctor) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(AddFollowUpNewActivity.this);
            builder.setTitle(getActivity().getString(R.string.ngr_patient_followup_select_object));
            // Same labels in the same order as threeOptionLabels, so index i lines up with
            // threeOptionFlags[i].
            final String[] options = new String[]{"患者", "我", "签约医生"};
            builder.setMultiChoiceItems(options, threeOptionFlags, null);
            builder.setNegativeButton(getActivity().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateRemindText(options, threeOptionFlags);
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        } else {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(AddFollowUpNewActivity.this);
            builder.setTitle(getActivity().getString(R.string.ngr_patient_followup_select_object));
            builder.setMultiChoiceItems(twoOptionLabels, twoOptionFlags, null);
            builder.setNegativeButton(getActivity().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateRemindText(twoOptionLabels, twoOptionFlags);
                            dialog.dismiss();
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }
    }

    private void setupRecyclerView() {
        // Assigns the field as well, since buildFollowPlans itself also writes followPlans.
        followPlans = buildFollowPlans(modulePlans);
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        adapter = new AddFollowUpNewAdapter<FollowPlan>(this, followPlans, modulePlans, R.layout.ngr_patient_item_followup_new_modle);
        // With a selection the header shows "已选择N位患者"; without one an empty View still takes the
        // header slot so plan positions stay shifted by one.
        if (selectPatientsEvent != null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_header_selected_patients, recyclerView, false);
            setClickableItems(new View[]{headerView});
            selectCountView = (TextView) headerView.findViewById(R.id.tv_selectCount);
            int count = selectPatientsEvent.getSelectCount();
            if (count > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("已选择").append(count).append("位患者");
                Spannable span = new SpannableString(sb.toString());
                // "已选择" is three characters, so the colour span starts at index 3 and covers just
                // the digits, e.g. count 12 colours indexes 3 to 5.
                span.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)),
                        3, 3 + String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectCountView.setText(span);
            }

            adapter.addHeader(headerView);
        } else {
            View headerViewNull = new View(this);
            adapter.addHeader(headerViewNull);

        }
        // The reminder-date row is taken from the first module plan only; this throws when the
        // template has no plans.
        FollowModulePlan followModulePlan = modulePlans.get(0);
        // 提前几天
        int aheadNum = followModulePlan.getAheadNum();
        int aheadUnit = followModulePlan.getAheadUnit();
        String[] stringArray = getActivity().getResources().getStringArray(R.array.followup_predate);
        // Zero days ahead shows the first entry of the followup_predate array; otherwise e.g.
        // aheadNum 3 shows "提前3天".
        if (aheadNum==0) {
            remindDateText.setText(stringArray[0]);
        } else {
            remindDateText.setText("提前" + aheadNum + "天");
        }
        // Kept so save can be disabled during submission and re-enabled on failure.
        saveView = ( (TopbarFragment) mFragmentTopBar).getRightTextView();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without a modelMap extra modulePlans stays empty and modelMap null, which the later
        // get(0) and refreshRemindFlags calls depend on.
        if (intent.getSerializableExtra("modelMap") != null) {
            modelMap = (ModelMap) intent.getSerializableExtra("modelMap");
            modulePlans = (ArrayList<FollowModulePlan>) modelMap.getFollowModulePlanList();
        }
        // Either value may be null; which one is set decides single-patient versus selection
        // behaviour everywhere below.
        patient = (Patient) intent.getSerializableExtra("patient");
        selectPatientsEvent = (SelectPatientsEvent) intent.getSerializableExtra("SelectPatientsEvent");

    }

    /**
     * JSON snapshots from initData; the back button compares against them to decide whether to ask
     * before leaving.
     */
    private String initialPlansJson;
    private String initialPatientJson;

    public void initData() {
        initialPlansJson = JsonParse.getInstance().getJsonFromObject(modulePlans);
        // Snapshots the selection if present, otherwise the single patient, matching the
        // comparison in handle.
        initialPatientJson = JsonParse.getInstance().getJsonFromObject(selectPatientsEvent != null ? selectPatientsEvent : patient);
        queryPatientPlans();
        remindObjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemindDialog();
            }
        });
    }

    /**
     * Copies template fields into new plans, with reminders defaulting to patient only, and chains
     * the dates: the first plan starts now, each later plan starts at the previous end. The length
     * in days comes from intervalDay scaled by intervalDayUnit: 1 ×1, 2 ×7, 3 ×30, 4 ×365, any
     * other unit gives 0. Example: intervalDay 2 with unit 2 gives 14 days, so plan 0 covers today
     * to today + 14 and plan 1 starts on that end date.
     */
    private ArrayList<FollowPlan> buildFollowPlans(ArrayList<FollowModulePlan> modulePlans) {
        followPlans = new ArrayList<>();
        Date startDate = new Date(System.currentTimeMillis());
        for (int i = 0; i < modulePlans.size(); i++) {
            FollowPlan followPlan = new FollowPlan();
            FollowModulePlan followModulePlan = modulePlans.get(i);
            followPlan.setPlanCreator(AppSession.doctor.doctorId);
            followPlan.setIntervalNum(followModulePlan.getIntervalNum());
            followPlan.setIntervalUnit(followModulePlan.getIntervalUnit());
            followPlan.setIntervalDay(followModulePlan.getIntervalDay());
            followPlan.setRemindSign(followModulePlan.getRemindSign() ? 1 : 0);
            followPlan.setAheadNum(followModulePlan.getAheadNum());
            // The ahead unit is always set to 2 here, whatever the module plan carries.
            followPlan.setAheadUnit(2);
            followPlan.setPlanType(followModulePlan.getPlanType());
            followPlan.setRemindContent(followModulePlan.getContent());
            followPlan.setRemindPatient(1);
            followPlan.setRemindSelf(0);
            followPlan.setRemindSign(0);
            followPlan.extraMap = followModulePlan.extraMap;
            followPlan.needImage = followModulePlan.needImage;
            followPlan.sendNow = followModulePlan.sendNow;
            followPlan.mid = followModulePlan.getMid();
            followPlan.sendNow = followModulePlan.sendNow;
            followPlan.fromType = "1";
            followPlan.formId = followModulePlan.formId;
            followPlan.articleId = followModulePlan.articleId;
            followPlan.articleInfo = followModulePlan.articleInfo;
            followPlan.formInfo = followModulePlan.formInfo;
            followPlan.planEditable = true;
            followPlan.moduleId = followModulePlan.getMid();
            if (i == 0) {
                followPlan.setStartDate(startDate);
                int days = modulePlans.get(i).getIntervalDayUnit() == 1 ? followModulePlan.getIntervalDay() : modulePlans.get(i).getIntervalDayUnit() == 2 ? followModulePlan.getIntervalDay() * 7 : modulePlans.get(i).getIntervalDayUnit() == 3 ? followModulePlan.getIntervalDay() * 30 : modulePlans.get(i).getIntervalDayUnit() == 4 ? followModulePlan.getIntervalDay() * 365 : 0;
                followPlan.setEndDate(DateUtils.addDays(startDate, days));
            } else if (i > 0) {
                int days = modulePlans.get(i).getIntervalDayUnit() == 1 ? followModulePlan.getIntervalDay() : modulePlans.get(i).getIntervalDayUnit() == 2 ? followModulePlan.getIntervalDay() * 7 : modulePlans.get(i).getIntervalDayUnit() == 3 ? followModulePlan.getIntervalDay() * 30 : modulePlans.get(i).getIntervalDayUnit() == 4 ? followModulePlan.getIntervalDay() * 365 : 0;
                // The previous end date is formatted and parsed back with the year-month-day
                // pattern before the days are added.
                String dateStrs = DateUtils.formatChineseMonthDay(followPlans.get(i - 1).getEndDate());
                followPlan.setStartDate(followPlans.get(i - 1).getEndDate());
                Date endDate = DateUtils.addDays(DateUtils.parseDateWithPattern(dateStrs, "yyyy年MM月dd日"), days);
                followPlan.setEndDate(endDate);
            }
            followPlans.add(followPlan);
        }
        return followPlans;
    }

    /**
     * Recomputes the whole date chain from a new start, like buildFollowPlans but scaling each
     * plan's own intervalDay by the matching module plan's intervalDayUnit. Example: start day D,
     * plan 0 with 14 days ends D+14, plan 1 starts at D+14 and adds its own length.
     */
    public void updateEndDates(Date startDate) {
        String dateStrs = DateUtils.formatChineseMonthDay(startDate);
        for (int i = 0; i < followPlans.size(); i++) {
            FollowPlan followPlan = followPlans.get(i);
            FollowModulePlan followModulePlan = modulePlans.get(i);
            if (i == 0) {
                followPlan.setStartDate(startDate);
                int day = modulePlans.get(i).getIntervalDayUnit() == 1 ? followPlan.getIntervalDay() : modulePlans.get(i).getIntervalDayUnit() == 2 ? followPlan.getIntervalDay() * 7 : modulePlans.get(i).getIntervalDayUnit() == 3 ? followPlan.getIntervalDay() * 30 : modulePlans.get(i).getIntervalDayUnit() == 4 ? followPlan.getIntervalDay() * 365 : 0;
                followPlan.setEndDate(DateUtils.addDays(startDate, day));
            } else if (i > 0) {
                int days = modulePlans.get(i).getIntervalDayUnit() == 1 ? followPlan.getIntervalDay() : modulePlans.get(i).getIntervalDayUnit() == 2 ? followPlan.getIntervalDay() * 7 : modulePlans.get(i).getIntervalDayUnit() == 3 ? followPlan.getIntervalDay() * 30 : modulePlans.get(i).getIntervalDayUnit() == 4 ? followPlan.getIntervalDay() * 365 : 0;
                String dateStr = DateUtils.formatChineseMonthDay(followPlans.get(i - 1).getEndDate());
                followPlan.setStartDate(followPlans.get(i - 1).getEndDate());
                Date endDate = DateUtils.addDays(DateUtils.parseDateWithPattern(dateStr, "yyyy年MM月dd日"), days);
                followPlan.setEndDate(endDate);
            }
        }
    }

    @Override
    public Object getInstanceParam(Object tag) {
        // Only the top bar gets parameters: back icon, title and a save text on the right; every
        // other tag gets null.
        if (tag.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getString(R.string.ngr_patient_mypatient_create_model));
            param.setRightText(getResources().getString(R.string.ngr_patient_consultation_baocun));
            return param;
        }
        return null;
    }

    @Override
    public void handle(View v, Object source) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.left) {//返回键
                // Clearing focus first lets any focused editor in the list hand its text back
                // before the plans are serialized.
                recyclerView.clearFocus();
                String modulePlansJson = JsonParse.getInstance().getJsonFromObject(modulePlans);
                String selectPatientsJson = JsonParse.getInstance().getJsonFromObject(selectPatientsEvent != null ? selectPatientsEvent : patient);
                // Leaves at once only when both the plans and the patient target serialize exactly
                // as at start; any difference asks for confirmation.
                if (modulePlansJson.equals(initialPlansJson) && selectPatientsJson.equals(initialPatientJson)) {
                    finish();
                } else {
                    ConfirmDialog.showConfirm(this, getString(R.string.ngr_patient_followup_tuichuttishi), new DialogClickListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });

                }


            } else if (id == R.id.righttext) {//保存
                // Checks run in order and stop at the first failure: empty reminder content, empty
                // patient selection, then an end date already past.
                recyclerView.clearFocus();
                int size = followPlans.size();
                for (int i = 0; i < size; i++) {
                    FollowPlan followPlan = followPlans.get(i);
                    if (StringUtils.isBlank(followPlans.get(i).getRemindContent())) {
                        final int position = i;
                        ConfirmDialog.showWarning(AddFollowUpNewActivity.this, getString(R.string.ngr_patient_followup_tixingkong), new DialogClickListener() {
                            @Override
                            public void onConfirm() {
                                // Plus one skips the header item to reach plan i.
                                recyclerView.scrollToPosition(position + 1);
                            }
                        });
                        return;
                    }
                }

                //患者项不能为空
                if (!(patient != null) && selectPatientsEvent != null) {
                    // Only checked when there is a selection and no single patient; an invalid
                    // selection count blocks saving.
                    if (!selectPatientsEvent.isValidCount()) {
                        ToastHelper.showResource(R.string.ngr_patient_followup_huanzheweikong, Config.shortTimeout);
                        return;
                    }

                }
                //截止日期不能小于当天
                Date date = followPlans.get(followPlans.size() - 1).getEndDate();
                // Uses the last plan's end date, which ends the whole chain; a positive
                // daysBetween(end, today) blocks saving, while a ParseException is only logged and
                // saving goes on.
                Date nowDate = DateUtils.getDateOffsetDays(0);
                try {
                    int numday = DateUtils.daysBetween(date, nowDate);
                    Log.i("numday", numday + "");
                    if (numday > 0) {
                        ToastHelper.showResource(R.string.ngr_patient_followup_jiezhiriqixiaoyudangtian, Config.shortTimeout);
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //避免重复点击
                saveView.setEnabled(false);
                submitFollowUp();
            }
        }
    }

    /**
     * Sends the plans and patient target in one request, with a loading dialog shown until the
     * reply. Expects start to have supplied either a patient or a selection, since
     * selectPatientsEvent is dereferenced when patient is null.
     */
    private void submitFollowUp() {

        LoadingDialog.show(this.getActivity());
        AddFollowupRequest req = new AddFollowupRequest();
        req.doctorId = AppSession.doctor.getDoctorId();

        // With allFlag the selected list is read as exclusions: getUnSelectMpiIds is sent instead
        // of the chosen ids.
        req.allFlag = selectPatientsEvent != null && selectPatientsEvent.isAllFlag();
        req.labelName = "";
        req.type = 0;
        // Type 3 targets a label, so the label name goes with it; otherwise type 0 and an empty
        // label.
        if (selectPatientsEvent != null && selectPatientsEvent.getType() == 3) {
            req.labelName = selectPatientsEvent.getLabelName();
            req.type = 3;
        }

        req.selectedList = new ArrayList();
        if (patient != null) {
            req.selectedList.add(patient.getMpiId());
        } else {
            req.selectedList.addAll(req.allFlag ? selectPatientsEvent.getUnSelectMpiIds() : selectPatientsEvent.getSelectMpiIds());
        }
        // Rewrites each plan's intervalDay in place from intervalNum and intervalUnit before
        // sending.
        req.followPlanList = convertIntervalDays(followPlans);


        PatientExtraHttpApi apiService = ApiClient.getInstance().create(PatientExtraHttpApi.class);
        Observable<Boolean> observable = apiService.addFollowPlan(req);
        RxObserver observer = new RxObserver() {

            @Override
            public void onNext(@NonNull Object baseResponseWraper) {
                // The response is cast to Boolean; true means saved.
                handleResult((Boolean) baseResponseWraper);


            }

            public void handleResult(@NonNull Boolean baseResponseWraper) {
                LoadingDialog.dismiss();

                if (baseResponseWraper) {
                    ToastHelper.showInContext(AddFollowUpNewActivity.this.getActivity(), getString(R.string.ngr_patient_followup_baocunchenggong), Config.shortTimeout);
                    EventBus.getDefault().post(new InformRefreshEvent());
                    EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                    // Closes the surrounding screens in the activity stack around the template and
                    // follow-up list screens before finishing this one.
                    ActivityStack.finishFrom(RandomModelActivity.class);
                    ActivityStack.finishBefore(MyPatientFollowupActivity.class);
                    EventBus.getDefault().post(new PatientListRefresh());
                    EventStatistics.recordEvent(AddFollowUpNewActivity.this.getActivity(), "NRD_FollowUP_Success");
                    finish();
                } else {
                    // A false reply re-enables save so the user can retry.
                    saveView.setEnabled(true);
                    ToastHelper.showInContext(AddFollowUpNewActivity.this.getActivity(), getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LoadingDialog.dismiss();
                saveView.setEnabled(true);
                if (e instanceof ExceptionHandle.ResponeThrowable) {

                    // Server code 609 gets its own save-failure message; any other error shows the
                    // generic one.
                    if (((ExceptionHandle.ResponeThrowable) e).code == 609) {
                        ToastHelper.showInContext(AddFollowUpNewActivity.this.getActivity(), getString(R.string.ngr_patient_followup_savefailure), Config.shortTimeout);
                    } else {
                        ToastHelper.showInContext(AddFollowUpNewActivity.this.getActivity(), getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                    }
                } else {
                    ToastHelper.showInContext(AddFollowUpNewActivity.this.getActivity(), getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                }
            }

        };
        // Bound to DESTROY so a reply arriving after the activity is gone is not delivered to
        // these callbacks.
        observable.compose(RxSchedulers.applyLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY))).subscribe(observer);
    }


    /**
     * Converts each plan's interval to days: unit 1 keeps intervalNum, 2 ×7, 3 ×30, 4 ×365; other
     * units leave intervalDay as it was. Example: intervalNum 3 with unit 2 gives 21. The same
     * list is modified and returned.
     */
    public ArrayList<FollowPlan> convertIntervalDays(ArrayList<FollowPlan> followPlans) {
        for (FollowPlan followPlan : followPlans) {
            int intervalNum = followPlan.getIntervalNum();
            switch (followPlan.getIntervalUnit()) {
                case 1:
                    followPlan.setIntervalDay(intervalNum);
                    break;
                case 2:
                    followPlan.setIntervalDay(intervalNum * 7);
                    break;
                case 3:
                    followPlan.setIntervalDay(intervalNum * 30);
                    break;
                case 4:
                    followPlan.setIntervalDay(intervalNum * 365);
                    break;
            }
        }
        return followPlans;
    }

    private void queryPatientPlans() {
        //查询单个患者是否有签约医生
        if (selectPatientsEvent != null && selectPatientsEvent.getmSelectedPatients().size() == 1) {
            // With exactly one patient, in a selection or alone, the server decides whether a
            // signing-doctor reminder option is offered; the answer arrives in
            // patientListCallback.
            ExistingRelationDoctorAction action = new ExistingRelationDoctorAction(this, Integer.parseInt(AppSession.doctorId), selectPatientsEvent.getmSelectedPatients().get(0).getMpiId());
            action.setSuccessListener(patientListCallback);
            action.setFailureListener(signPatientCallback);
            action.fetchExistingRelationDoctor();
        } else if (patient != null) {
            //一个患者
            ExistingRelationDoctorAction action = new ExistingRelationDoctorAction(this, Integer.parseInt(AppSession.doctorId), patient.getMpiId());
            // Same request for a single patient passed directly at launch.
            action.setSuccessListener(patientListCallback);
            action.setFailureListener(signPatientCallback);
            action.fetchExistingRelationDoctor();
        } else {
            // Several patients always get the three-option reminder set, applied right away
            // without a server call.
            this.showSignDoctor = true;
            refreshRemindFlags();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives a changed selection from the selection screen, re-runs the signing-doctor query and
     * updates the header count. selectCountView exists only if the activity started with a
     * selection.
     */
    public void onEventMainThread(SelectPatientsEvent device) {
        selectPatientsEvent = device;
        queryPatientPlans();
        // With allFlag the count is total minus excluded, e.g. 50 total with 5 unselected shows
        // 45; otherwise it is the size of the chosen list.
        int count = selectPatientsEvent.isAllFlag() ? selectPatientsEvent.getTotalnum() - selectPatientsEvent.getUnSelectedPatients().size() : selectPatientsEvent.getmSelectedPatients().size();
        // Label-based selections (type 3 and above) keep their label name; others clear it.
        if (selectPatientsEvent.getType() >= 3) {
            labelName = selectPatientsEvent.getLabelName();
        } else {
            labelName = "";
        }
        if (selectPatientsEvent.getSelectCount() > 0) {
            Log.i("count", count + "");
            StringBuilder sb = new StringBuilder();
            sb.append("已选择").append(count).append("位患者");
            Spannable span = new SpannableString(sb.toString());
            span.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)),
                    3, 3 + String.valueOf(count).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectCountView.setText(span);
            selectCountView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Failure handler that re-enables save and shows the generic error toast.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String content) {
            saveView.setEnabled(true);
            ToastHelper.showInContext(AddFollowUpNewActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
        }
    };
    /**
     * Checks the raw reply text for the substrings "code":200 or "code":609 instead of parsing it,
     * then shows the matching toast; success also posts refresh events and closes the related
     * activities.
     */
    private ResponseHandler.SuccessListener saveCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            saveView.setEnabled(true);
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                ToastHelper.showInContext(AddFollowUpNewActivity.this, getString(R.string.ngr_patient_followup_baocunchenggong), Config.shortTimeout);
                EventBus.getDefault().post(new InformRefreshEvent());
                EventBus.getDefault().post(new TagPatientActivity.RefreshData());
                ActivityStack.finishFrom(RandomModelActivity.class);
                ActivityStack.finishBefore(MyPatientFollowupActivity.class);
                EventStatistics.recordEvent(AddFollowUpNewActivity.this, "NRD_FollowUP_Success");
            } else if (responseInfo.result.indexOf("\"code\":609") != -1) {
                ToastHelper.showInContext(AddFollowUpNewActivity.this, getString(R.string.ngr_patient_followup_savefailure), Config.shortTimeout);
            } else {
                ToastHelper.showInContext(AddFollowUpNewActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
            }
        }
    };

    /**
     * Parses the body as a boolean into showSignDoctor only when the reply text contains
     * "code":200; otherwise the previous mode stays. The adapter is refreshed in both cases, and
     * parse errors are only logged.
     */
    private ResponseHandler.SuccessListener patientListCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    BaseResponseBoolean baseResponseWraper = objectMapper.readValue(responseInfo.result, BaseResponseBoolean.class);
                    showSignDoctor = baseResponseWraper.getBody();
                    refreshRemindFlags();

                }
                adapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    };
    /**
     * On failure only a toast is shown; showSignDoctor and the remind flags stay as they were.
     */
    private ResponseHandler.FailureListener signPatientCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String content) {
            ToastHelper.showResource(R.string.ngr_patient_general_error,Config.shortTimeout);
        }
    };

    /**
     * A patient removed from the selection may change how many remain, so the signing-doctor query
     * runs again.
     */
    public void onEventMainThread(FollowupPatientsView.PatientDeleteRefresh device) {
        queryPatientPlans();
    }

    /**
     * Resets the flag array for the current mode to the first template plan's reminder defaults,
     * then pushes them onto every plan and the label through updateRemindText. Needs modelMap and
     * at least one module plan.
     */
    private void refreshRemindFlags() {
        if (showSignDoctor) {

            threeOptionFlags[0] = modelMap.getFollowModulePlanList().get(0).remindPatient;
            threeOptionFlags[1] = modelMap.getFollowModulePlanList().get(0).remindSelf;
            threeOptionFlags[2] = modelMap.getFollowModulePlanList().get(0).getRemindSign();
            updateRemindText(threeOptionLabels, threeOptionFlags);

        } else {
            twoOptionFlags[0] = modelMap.getFollowModulePlanList().get(0).remindPatient;
            twoOptionFlags[1] = modelMap.getFollowModulePlanList().get(0).remindSelf;
            updateRemindText(twoOptionLabels, twoOptionFlags);
        }
    }
}
