/*
 * Lets a doctor build a list of follow-up plans for one patient or for a selected group of
 * patients and send them to the server in one request. onCreate works out which of the two start
 * modes was used and builds the list with a header row. It then seeds one default plan, snapshots
 * the plans and the target as JSON for the leave check, and asks whether a single selected patient
 * has a signed-doctor relation, which decides whether the remind-object dialog offers two or three
 * choices. The remind date and remind object dialogs write into every existing plan and are copied
 * into plans added later, while EventBus events replace a plan's attached extras or the patient
 * selection. Saving validates the input, normalizes each plan in prepareFollowPlans and posts
 * through ApiClient with RxJava; on success it broadcasts refresh events and closes.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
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
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ExistingRelationDoctorAction;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.PatientListRefresh;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBoolean;
import com.syteza.ngaridoctor.http.response_legency.FollowQueryServiceFindByPlanCreatorNearlyResponse;
import com.syteza.ngaridoctor.patient.data.AddFollowUpAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.AddFollowupRequest;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.FollowModulePlan;
import eh.entity.mpi.FollowPlan;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The adapter is built over this same followPlans list, so any change to the list or to a plan
 * only shows after notifyDataSetChanged is called.
 */
public class AddFollowUpActivity extends SysFragmentActivity {
    private LinearLayoutManager layoutManager;
    private AddFollowUpAdapter adapter;
    /**
     * Index into followPlans of the plan that receives the next list of extra entities in
     * onEventMainThread; this class only reads it, so it stays 0 unless it is set from outside,
     * and nothing here checks its range.
     */
    public int selectedPlanIndex;
    private ArrayList<FollowPlan> followPlans;
    private TextView saveButton;
    private RecyclerView recyclerView;
    private Patient patient;
    View headerView;
    private LinearLayout remindLayout;

    private TextView remindObjectView;
    private TextView remindDateView;
    private RelativeLayout remindObjectLayout;
    private RelativeLayout remindDateLayout;
    /**
     * Checked state for the three-option remind dialog, in the order patient, self, signed doctor,
     * which matches the order of the remind flags written to each plan; only the patient is ticked
     * at first.
     */
    private final boolean[] objectChecksWithSign = {true, false, false};
    /**
     * Checked state for the two-option remind dialog, in the order patient, self; it is kept apart
     * from the three-option array, so ticks made in one dialog do not carry over to the other.
     */
    private final boolean[] objectChecks = {true, false};
    private String objectSelection = null;
    /**
     * Scratch text built on Confirm as one "option," entry per ticked box; it is reset to "" only
     * after a confirm that has at least one box ticked.
     */
    private String selectionBuffer = "";
    /**
     * Text last confirmed in the remind-object dialog; while it is empty, Cancel does not close
     * quietly but shows an alert that reopens the dialog.
     */
    private String remindObjectText;
    TextView selectCountView;
    private String labelName;
    /**
     * Null when the screen was opened for a single patient; in group mode it is replaced by each
     * SelectPatientsEvent that arrives.
     */
    SelectPatientsEvent selectPatientsEvent;
    //    是否签约
    private boolean signContractEnabled;
    /**
     * Null until a choice is made in the remind-date dialog; addFollowPlan then uses it in place
     * of the default aheadNum, so new plans match the shown date text.
     */
    private Integer chosenAheadNum;

    /**
     * Single-patient mode: the Patient is passed as a Serializable under the "patient" key that
     * readIntentExtras reads, and no selection event is set.
     */
    public
    static void start(Context context, Patient patient) {
        Intent starter = new Intent(context, AddFollowUpActivity.class);
        starter.putExtra("patient", patient);
        context.startActivity(starter);
    }

    /**
     * Group mode: the selection event is passed under "SelectPatientsEvent", which also makes
     * initRecyclerView add the selected-count header.
     */
    public
    static void start(Context context, SelectPatientsEvent event) {
        Intent intent = new Intent(context, AddFollowUpActivity.class);
        intent.putExtra("SelectPatientsEvent", event);
        context.startActivity(intent);
    }

    /**
     * The order of the steps matters: the extras must be read before the list is built because the
     * header depends on them; followPlans must exist before the adapter takes it; and initData
     * needs the adapter to be ready.
     */
    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_add_followup, R.id.topbar_fragment, -1);
        readIntentExtras();
        followPlans = new ArrayList<>();
        initViews();
        initRecyclerView();
        initTopbar();
        initData();
        EventBus.getDefault()
            .register(this);
    }

    /**
     * Wires the two remind rows to their dialogs. A choice made there is written straight into the
     * plan objects, not only into the shown text.
     */
    private
    void initViews() {

        remindLayout = (LinearLayout) findViewById(R.id.ll_remind);
        remindObjectView = (TextView) findViewById(R.id.remind_object);
        remindObjectLayout = (RelativeLayout) findViewById(R.id.rl_remind_object);
        remindDateLayout = (RelativeLayout) findViewById(R.id.rl_remind_date);
        remindDateView = (TextView) findViewById(R.id.remind_date);
        remindDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                // One entry per reminder choice; the tapped position is used both for the shown
                // text and as the numeric aheadNum.
                final String[] preDates = getActivity().getResources()
                        .getStringArray(R.array.followup_predate);
                builder.setItems(preDates, new DialogInterface.OnClickListener() {
                    @Override
                    public
                    void onClick(DialogInterface dialog, int which) {
                        // The index of the chosen item is stored directly as aheadNum, so the
                        // order of the followup_predate array must match the numbers it stands
                        // for. The plans that exist now are updated, and later plans take the
                        // same value when added.
                        remindDateView.setText(preDates[which]);
                        chosenAheadNum = which;
                        for (FollowPlan followPlan : followPlans) {
                            followPlan.setAheadNum(which);
                            followPlan.setAheadUnit(2);
                        }
                    }
                });
                builder.show();
            }
        });

        // The remind-object dialog is rebuilt on each tap, so a change to signContractEnabled made
        // after a relation query takes effect the next time it opens.
        remindObjectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public
            void onClick(View v) {
                showRemindObjectDialog();
            }
        });

    }


    /**
     * 显示提醒对象选择对话框
     */
    private
    void showRemindObjectDialog() {
        // Both branches follow the same flow and differ only in the option count and in which
        // check array and remind flags they touch; the third option exists only when a
        // signed-doctor relation was reported.
        if (signContractEnabled) {
            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setTitle(getActivity().getString(R.string.ngr_patient_followup_select_object));
            // The order must match objectChecksWithSign and the flag writes below: index 0 sets
            // remindPatient, 1 sets remindSelf and 2 sets remindSign.
            final String[] options = new String[]{"患者", "我", "签约医生"};
            // The dialog shows the array as its initial state, and the listener writes each toggle
            // back at once, so ticks are kept in the array even when the dialog is closed with
            // Cancel.
            builder.setMultiChoiceItems(options, objectChecksWithSign, new
                    DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public
                        void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            objectChecksWithSign[which] = isChecked;
                        }
                    });
            builder.setPositiveButton(getActivity().getString(R.string.ngr_patient_confirm), new DialogInterface.OnClickListener() {
                @Override
                public
                void onClick(DialogInterface dialog, int which) {
                    // Example: with options 0 and 2 ticked, the buffer becomes "option0,option2,",
                    // and cutting off the last character below leaves the comma-separated text
                    // that is shown.
                    for (int i = 0; i < objectChecksWithSign.length; ++i) {
                        selectionBuffer += objectChecksWithSign[i] ? options[i] + "," : "";
                    }
                    // With nothing ticked, the shown text is cleared and the return comes before
                    // any plan is touched, so the plans keep their earlier flags; confirming the
                    // alert opens this dialog again.
                    if (StringUtils.isEmpty(selectionBuffer)) {
                        remindObjectView.setText("");
                        ConfirmDialog.showAlert(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_select_remind_object), new DialogClickListener() {
                            @Override
                            public
                            void onConfirm() {
                                showRemindObjectDialog();
                            }
                        });
                        return;
                    }
                    remindObjectText = selectionBuffer.substring(0, selectionBuffer.length() - 1);
                    for (int i = 0; i < followPlans.size(); i++) {

                        // The booleans become 1 or 0 flags on every plan that exists now. Plans
                        // added later copy them from the last plan.
                        followPlans.get(i).setRemindPatient(objectChecksWithSign[0] ? 1 : 0);
                        followPlans.get(i).setRemindSelf(objectChecksWithSign[1] ? 1 : 0);
                        followPlans.get(i).setRemindSign(objectChecksWithSign[2] ? 1 : 0);

                    }
                    remindObjectView.setText(remindObjectText);
                    selectionBuffer = "";
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public
                void onClick(DialogInterface dialog, int which) {
                    // Cancel closes the dialog; only when no choice was ever confirmed does it
                    // also show an alert that leads back into this dialog.
                    if (StringUtils.isEmpty(remindObjectText)) {
                        ConfirmDialog.showAlert(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_select_remind_object), new DialogClickListener() {
                            @Override
                            public
                            void onConfirm() {
                                showRemindObjectDialog();
                            }
                        });
                    }
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            // Two-option mode never touches remindSign; queryPatientFlags has already set it to 0
            // on the plans when no single-patient relation was queried.
            final ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
            builder.setTitle(getActivity().getString(R.string.ngr_patient_followup_select_object));
            final String[] options = new String[]{"患者", "我"};
            builder.setMultiChoiceItems(options, objectChecks, new
                    DialogInterface.OnMultiChoiceClickListener() {
                        StringBuffer sb = new StringBuffer(100);

                        @Override
                        public
                        void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            objectChecks[which] = isChecked;
                        }
                    });
            // Unlike the three-option branch, the flags are written before the shown text is
            // worked out, but the result is the same.
            builder.setPositiveButton(getActivity().getString(R.string.ngr_patient_confirm), new DialogInterface.OnClickListener() {
                @Override
                public
                void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < objectChecks.length; ++i) {
                        selectionBuffer += objectChecks[i] ? options[i] + "," : "";
                    }
                    if (StringUtils.isEmpty(selectionBuffer)) {
                        remindObjectView.setText("");
                        ConfirmDialog.showAlert(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_select_remind_object), new DialogClickListener() {
                            @Override
                            public
                            void onConfirm() {
                                showRemindObjectDialog();
                            }
                        });
                        return;
                    }
                    for (int i = 0; i < followPlans.size(); i++) {
                        followPlans.get(i).setRemindPatient(objectChecks[0] ? 1 : 0);
                        followPlans.get(i).setRemindSelf(objectChecks[1] ? 1 : 0);
                    }
                    remindObjectText = selectionBuffer.substring(0, selectionBuffer.length() - 1);
                    remindObjectView.setText(remindObjectText);
                    selectionBuffer = "";
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public
                void onClick(DialogInterface dialog, int which) {
                    if (StringUtils.isEmpty(remindObjectText)) {
                        ConfirmDialog.showAlert(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_select_remind_object), new DialogClickListener() {
                            @Override
                            public
                            void onConfirm() {
                                showRemindObjectDialog();
                            }
                        });
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Called by EventBus on the main thread. It replaces the attached extras of the plan at
     * selectedPlanIndex with the received list, and creates the list first when it is null.
     * Clearing before addAll means a second event replaces the first and is not added to it.
     * prepareFollowPlans later turns these entities into formInfo and articleInfo.
     */
    public
    void onEventMainThread(ArrayList<FollowPlan.ExtraEntity> mAddedList) {
        if (followPlans.get(selectedPlanIndex).extraEntity == null) {
            followPlans.get(selectedPlanIndex).extraEntity = new ArrayList<>();
        }
        followPlans.get(selectedPlanIndex).extraEntity.clear();
        followPlans.get(selectedPlanIndex).extraEntity.addAll(mAddedList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Matches the register call in onCreate, so no EventBus events reach this activity once it is
     * destroyed.
     */
    @Override
    public
    void onDestroy() {
        super.onDestroy();
        EventBus.getDefault()
            .unregister(this);
    }

    /**
     * Both extras may be null; at most one is set by the start methods, and the keys must match
     * the ones used there.
     */
    private
    void readIntentExtras() {
        final Intent intent = getIntent();
        patient = (Patient) intent.getSerializableExtra("patient");
        selectPatientsEvent = (SelectPatientsEvent) intent.getSerializableExtra("SelectPatientsEvent");

    }

    /**
     * JSON snapshots taken in initData after the default plan is added; on back, handle compares
     * fresh JSON against them to decide whether to ask before leaving.
     */
    private String initialPlansJson;
    private String initialTargetJson;

    /**
     * Adds the first plan, snapshots the plans and the current target (the selection event if
     * present, otherwise the patient) as JSON, and then starts the signed-doctor check, whose
     * network reply may arrive later.
     */
    public
    void initData() {
        followPlans.add(createDefaultFollowPlan());
        adapter.notifyDataSetChanged();
        initialPlansJson = JsonParse.getInstance().getJsonFromObject(followPlans);
        initialTargetJson = JsonParse.getInstance()
            .getJsonFromObject(selectPatientsEvent != null ? selectPatientsEvent : patient);
        queryPatientFlags();
    }

    /**
     * The right-hand topbar text becomes the save button; it is disabled while a save request is
     * running.
     */
    private
    void initTopbar() {
        saveButton = ((TopbarFragment) mFragmentTopBar).getRightTextView();
        ((TopbarFragment) mFragmentTopBar).setRightText2(getString(R.string.save));
        ((TopbarFragment) mFragmentTopBar).setTitle(getString(R.string.ngr_patient_followup_xinjianjihua));
    }

    /**
     * A header is added in both modes, so plan i always sits at adapter position i + 1; group mode
     * shows the selected-count header, and single-patient mode gets an empty View that keeps the
     * positions the same.
     */
    private
    void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        adapter = new AddFollowUpAdapter(this, followPlans, R.layout.ngr_patient_item_followup_new, 1);
        if (selectPatientsEvent != null) {
            headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.ngr_patient_header_selected_patients, recyclerView, false);
            // Puts the header into the activity's click handling; onClick only reacts to a view
            // whose id is header_select.
            setClickableItems(new View[]{headerView});
            selectCountView = (TextView) headerView.findViewById(R.id.tv_selectCount);
            // Example: a count of 12 gives a 3-character prefix followed by "12", so the span from
            // 3 to 3 + 2 = 5 colors exactly the digits.
            if (selectPatientsEvent.getSelectCount() > 0) {
                String text = "已选择" + selectPatientsEvent.getSelectCount() + "位患者";
                Spannable span = new SpannableString(text);
                span.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3, String.valueOf(selectPatientsEvent.getSelectCount())
                    .length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                selectCountView.setText(span);
            }
            adapter.addHeader(headerView);
        } else {
            View emptyView = new View(this);
            adapter.addHeader(emptyView);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Opens the patient selection screen with the current event; the new selection returns through
     * onEventMainThread(SelectPatientsEvent).
     */
    @Override
    public
    void onClick(View v) {
        if (v.getId() == R.id.header_select) {
            SelectPatientsForFollowUpActivity.start(AddFollowUpActivity.this.getActivity(), selectPatientsEvent);
        }
    }

    /**
     * Topbar click dispatcher: the left id is back with an unsaved-changes check, and righttext is
     * save with validation. Other ids do nothing.
     */
    @Override
    public
    void handle(View v, Object data) {
        if (v == null) {
            return;
        }
        TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
        param.setRightTextEnabled(false);
        int id = v.getId();
        if (id == R.id.left) {
            recyclerView.clearFocus();
            String curPlansJson = JsonParse.getInstance().getJsonFromObject(followPlans);
            String curTargetJson = JsonParse.getInstance()
                .getJsonFromObject(selectPatientsEvent != null ? selectPatientsEvent : patient);
            // Any difference in the serialized plans or target, even one that was later undone in
            // a way that changes the JSON, leads to the exit confirmation and not to a silent
            // finish.
            if (curPlansJson.equals(initialPlansJson) && curTargetJson.equals(initialTargetJson)) {
                finish();
            } else {
                ConfirmDialog.showConfirm(this, getString(R.string.ngr_patient_followup_tuichuttishi), new DialogClickListener() {
                    @Override
                    public
                    void onConfirm() {
                        finish();
                    }
                });
            }
        } else if (id == R.id.righttext) {
            recyclerView.clearFocus();
            // The checks run in a fixed order: there is a valid patient selection (group mode
            // only), every plan has an end date, and every plan has remind content. The first
            // failure shows a message and returns, so nothing is sent.
            if (patient == null && selectPatientsEvent != null) {
                if (!selectPatientsEvent.isValidCount()) {
                    ToastHelper.showResource(R.string.ngr_patient_followup_huanzheweikong,Config.shortTimeout);
                    return;
                }
            }
            for (FollowPlan plan : followPlans) {
                if (plan.getEndDate() == null) {
                    ToastHelper.show("请完善随访时间", Config.shortTimeout);
                    return;
                }
            }
            int count = followPlans.size();
            Calendar beginCal = Calendar.getInstance();
            for (int i = 0; i < count; i++) {
                FollowPlan oldPlan = followPlans.get(i);

                // The first plan without remind content shows an alert; i is copied to a final
                // local so the listener can scroll that plan's row into view.
                if (StringUtils.isEmpty(followPlans.get(i)
                    .getRemindContent())) {
                    final int finalI1 = i;
                    ConfirmDialog.showAlert(this, getString(R.string.ngr_patient_followup_tixingkong), new DialogClickListener() {
                        @Override
                        public
                        void onConfirm() {
                            // 列表第0项是头部，计划从第1项开始
                            recyclerView.scrollToPosition(finalI1 + 1);
                        }
                    });
                    return;
                }
            }
            // Disabled before the request to block a second submit; the failure paths turn it back
            // on, and on success the activity finishes instead.
            saveButton.setEnabled(false);
            submitFollowup();

        }

    }

    /**
     * Builds one request for every plan. The target is the single patient's mpiId, or in group
     * mode the unselected ids when allFlag is set (the exclusions) and the selected ids otherwise.
     * prepareFollowPlans changes the same plan objects the list shows.
     */
    private
    void submitFollowup() {
        LoadingDialog.show(getActivity());
        AddFollowupRequest request = new AddFollowupRequest();
        request.doctorId = AppSession.doctor.getDoctorId();
        request.allFlag = this.selectPatientsEvent != null && this.selectPatientsEvent.isAllFlag();
        int countType = 0;
        String labelName = "";
        // Only a selection event of type 3 sends its label name and type 3; every other case sends
        // type 0 and an empty label.
        if (selectPatientsEvent != null && selectPatientsEvent.getType() == 3) {
            labelName = selectPatientsEvent.getLabelName();
            countType = 3;
        }
        request.labelName = labelName;
        request.type = countType;
        request.selectedList = new ArrayList<>();
        if (patient != null) {
            request.selectedList.add(patient.getMpiId());
        } else {
            request.selectedList.addAll(request.allFlag ? this.selectPatientsEvent.getUnSelectMpiIds() : this.selectPatientsEvent.getSelectMpiIds());
        }
        request.followPlanList = prepareFollowPlans(followPlans);
        // The lifecycle transformer for DESTROY is passed into RxSchedulers.applySchedulers so
        // that the subscription is tied to this activity.
        ApiClient.getInstance()
            .create(PatientExtraHttpApi.class)
            .addFollowPlan(request)
            .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
            .subscribe(new RxObserver() {
                @Override
                public
                void onNext(@NonNull Object o) {
                    // The emitted value is cast to Boolean; any other type would throw
                    // ClassCastException here.
                    handleResult((Boolean) o);
                }

                public
                void handleResult(@NonNull Boolean aBoolean) {
                    LoadingDialog.dismiss();
                    // True closes the screen after the success toast, three refresh events and a
                    // statistics event; false keeps the screen open with save turned back on.
                    if (aBoolean) {
                        ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_baocunchenggong), Config.shortTimeout);
                        EventBus.getDefault()
                            .post(new InformRefreshEvent());
                        EventBus.getDefault()
                            .post(new TagPatientActivity.RefreshData());
                        EventBus.getDefault()
                            .post(new PatientListRefresh());
                        EventStatistics.onEvent(AddFollowUpActivity.this, "NRD_FollowUP_Success");
                        AddFollowUpActivity.this.finish();
                    } else {
                        saveButton.setEnabled(true);
                        ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                    }
                }

                @Override
                public
                void onError(@NonNull Throwable e) {
                    LoadingDialog.dismiss();
                    saveButton.setEnabled(true);
                    // Only a ResponeThrowable whose code is 609 gets the dedicated save-failure
                    // message; every other error shows the general error.
                    if (e instanceof ExceptionHandle.ResponeThrowable) {
                        ExceptionHandle.ResponeThrowable throwable = (ExceptionHandle.ResponeThrowable) e;
                        if (throwable.code == 609) {
                            ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_savefailure), Config.shortTimeout);
                        } else {
                            ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                        }
                    } else {
                        ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                    }
                }
            });
    }

    /**
     * Supplies the topbar layout and back icon when asked for by TopbarFragment's class; any other
     * key gets null.
     */
    @Override
    public
    Object getInstanceParam(Object key) {
        TopbarFragment.TopbarParam param = null;
        if (key.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
        }
        return param;
    }

    /**
     * The start date is chained from the last plan's end date, so plans follow one after another,
     * and the first plan starts at the current day's midnight. The end date starts as null, so the
     * save check makes the user set it.
     */
    private
    FollowPlan createDefaultFollowPlan() {
        FollowPlan plan = new FollowPlan();
        if (followPlans.size() > 0) {
            plan.setStartDate(followPlans.get(followPlans.size() - 1)
                .getEndDate());
        } else {
            // 当天零点（东八区）
            final Date SystemtTime = new Date();
            // This is midnight of the current day in UTC+8. Example: now = 100000000 ms gives
            // (100000000 + 28800000) % 86400000 = 42400000, so the result is 128800000 −
            // 42400000 − 28800000 = 57600000.
            final long shifted = SystemtTime.getTime() + 8 * 3600000;
            final long millis = shifted - shifted % 86400000 - 8 * 3600000;
            plan.setStartDate(new Date(millis));
        }
        // Integer.valueOf throws NumberFormatException if AppSession.doctorId is not numeric.
        plan.setPlanCreator(Integer.valueOf(AppSession.doctorId));
        plan.setEndDate(null);
        plan.setRemindSign(0);
        plan.setAheadNum(1);
        plan.setAheadUnit(2);
        plan.setPlanType(1);
        plan.fromType = "1";
        plan.sendNow = 0;
        plan.articleId = null;
        plan.formId = null;
        plan.planEditable = true;
        return plan;
    }

    /**
     * Copies the three remind flags from the last plan and applies chosenAheadNum, so a new plan
     * matches the choices already made in the two remind dialogs.
     */
    public
    void addFollowPlan() {
        FollowPlan plan = createDefaultFollowPlan();
        if (followPlans.size() > 0) {
            FollowPlan last = followPlans.get(followPlans.size() - 1);
            plan.setRemindPatient(last.getRemindPatient());
            plan.setRemindSelf(last.getRemindSelf());
            plan.setRemindSign(last.getRemindSign());
        }
        if (chosenAheadNum != null) {
            plan.setAheadNum(chosenAheadNum);
        }
        followPlans.add(plan);
        adapter.notifyDataSetChanged();
    }


    /**
     * Changes each plan in place and returns the same list. It packs the extras into JSON,
     * rewrites the interval in days when the stored value disagrees with the dates, makes sure at
     * least one remind flag is set, and sets intervalDay. Example: intervalNum 2 with unit 2 gives
     * 14; if the dates are 14 days apart it stays 2/2 with intervalDay 14, but if they are 10 days
     * apart it becomes 10/1 with intervalDay 10.
     */
    public
    ArrayList<FollowPlan> prepareFollowPlans(final ArrayList<FollowPlan> followPlans) {
        int intervalNum;
        int intervalUnit;
        for (FollowPlan plan : followPlans) {
            intervalNum = plan.getIntervalNum();
            intervalUnit = plan.getIntervalUnit();
            List<FollowPlan.FormAndArticleEntity> formEntities = new ArrayList<>();
            List<FollowPlan.FormAndArticleEntity> articleEntities = new ArrayList<>();
            // Extras split by mType into forms and articles, and any other type is dropped; each
            // index equals the current size of its list, so it points at the entity just added. No
            // extras gives empty strings, not "[]".
            if (plan.extraEntity != null && plan.extraEntity.size() > 0) {
                int formIndex = 0;
                int contractIndex = 0;
                for (int i = 0; i < plan.extraEntity.size(); i++) {
                    if (plan.extraEntity.get(i).mType == FollowModulePlan.ExtraType.Form) {
                        formEntities.add(new FollowPlan.FormAndArticleEntity());
                        formEntities.get(formIndex).id = plan.extraEntity.get(i).id;
                        formEntities.get(formIndex).title = plan.extraEntity.get(i).title;
                        formIndex++;
                    } else if (plan.extraEntity.get(i).mType == FollowModulePlan.ExtraType.Article) {
                        articleEntities.add(new FollowPlan.FormAndArticleEntity());
                        articleEntities.get(contractIndex).id = plan.extraEntity.get(i).id;
                        articleEntities.get(contractIndex).title = plan.extraEntity.get(i).title;
                        contractIndex++;
                    }
                }
                plan.formInfo = new GsonBuilder().create()
                    .toJson(formEntities);
                plan.articleInfo = new GsonBuilder().create()
                    .toJson(articleEntities);
            } else {
                plan.formInfo = "";
                plan.articleInfo = "";
            }
            // Turns the stored interval into days for the comparison, multiplying by 7, 30 or 365
            // for units 2, 3 and 4. An unknown unit becomes 0, so any non-zero span of days then
            // forces the rewrite.
            switch (intervalUnit) {
                case 1:
                    //应该不做任何处理才对
                    break;
                case 2:
                    intervalNum = intervalNum * 7;
                    break;
                case 3:
                    intervalNum = intervalNum * 30;
                    break;
                case 4:
                    intervalNum = intervalNum * 365;
                    break;
                default:
                    intervalNum = 0;
                    break;
            }
            int days;
            // If daysBetween throws ParseException, days falls back to 0, so a plan with a
            // non-zero interval gets rewritten to 0 days.
            try {
                days = DateUtils.daysBetween(plan.getStartDate(), plan.getEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
                days = 0;
            }
            if (intervalNum != days) {
                plan.setIntervalNum(days);
                plan.setIntervalUnit(1);
            }

            // A plan with all three remind flags at 0 is sent as remind-patient only, so every
            // plan that is sent has at least one target.
            if (plan.getRemindPatient() == 0 && plan.getRemindSelf() == 0 && plan.getRemindSign() == 0) {
                plan.setRemindPatient(1);
                plan.setRemindSelf(0);
                plan.setRemindSign(0);
            }

            // Reads the interval after the possible rewrite, so a rewritten plan gets intervalDay
            // equal to the day span; units outside 1 to 4 leave intervalDay unchanged.
            int i = plan.getIntervalNum();
            switch (plan.getIntervalUnit()) {
                case 1: {
                    plan.setIntervalDay(i);
                }
                break;
                case 2: {
                    plan.setIntervalDay(i * 7);
                }
                break;
                case 3: {
                    plan.setIntervalDay(i * 30);
                }
                break;
                case 4: {
                    plan.setIntervalDay(i * 365);
                }
                break;
                default:
                    break;
            }

        }
        return followPlans;
    }

    /**
     * The caller must make sure the list is not empty: with no plans, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public
    void removeLastFollowPlan() {
        followPlans.remove(followPlans.size() - 1);
        adapter.notifyDataSetChanged();
        ToastHelper.showResource(R.string.ngr_patient_followup_yishanchu, Config.shortTimeout);
    }

    /**
     * Listener for the callback-style request path; it turns save back on and shows the general
     * error whatever the code or message.
     */
    private ResponseHandler.FailureListener saveFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            saveButton.setEnabled(true);
            ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
        }
    };
    /**
     * Checks the raw response text for the substring "code":200 instead of parsing it. A 609
     * substring gets the save-failure message. Success posts two of the three refresh events the
     * Rx path posts and finishes.
     */
    private ResponseHandler.SuccessListener saveSuccessCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            saveButton.setEnabled(true);
            if (responseInfo.result.indexOf("\"code\":200") == -1) {
                if (responseInfo.result.indexOf("\"code\":609") != -1) {
                    ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_savefailure), Config.shortTimeout);
                } else {
                    ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_general_error), Config.shortTimeout);
                }
                return;
            }
            ToastHelper.showInContext(AddFollowUpActivity.this, getString(R.string.ngr_patient_followup_baocunchenggong), Config.shortTimeout);
            EventBus.getDefault()
                .post(new InformRefreshEvent());
            EventBus.getDefault()
                .post(new TagPatientActivity.RefreshData());
            EventStatistics.onEvent(AddFollowUpActivity.this, "NRD_FollowUP_Success");
            AddFollowUpActivity.this.finish();

        }
    };
    /**
     * Failure listener for the signed-doctor query; it only shows a toast, so signContractEnabled
     * keeps its current value.
     */
    private ResponseHandler.FailureListener queryFailCallback = new ResponseHandler.FailureListener() {

        @Override
        public void processFail(int errorCode, String msg) {
            ToastHelper.showResource(R.string.ngr_patient_general_error, Config.shortTimeout);
        }
    };
    /**
     * On a code 200 text match, parses with Jackson and appends the returned plans to followPlans,
     * then shows or hides the topbar right view from the body flag. setDateFormat changes the
     * shared Config.jsonMapper, so that format stays in effect for its other users.
     */
    private ResponseHandler.SuccessListener queryPlansCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            FollowQueryServiceFindByPlanCreatorNearlyResponse followPlancreatorNearlyResponse;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    followPlancreatorNearlyResponse = mapper.readValue(responseInfo.result, FollowQueryServiceFindByPlanCreatorNearlyResponse.class);

                    if (followPlancreatorNearlyResponse.getBody() != null && followPlancreatorNearlyResponse.getBody().followPlanList != null && followPlancreatorNearlyResponse.getBody().followPlanList.size() > 0) {
                        followPlans.addAll(followPlancreatorNearlyResponse.getBody().followPlanList);
                    }
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right,!followPlancreatorNearlyResponse.getBody()
                            .flag);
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
     * On a code 200 text match, the Boolean body becomes signContractEnabled, which decides the
     * option count the next time the remind-object dialog opens; other replies leave it unchanged.
     */
    private ResponseHandler.SuccessListener queryFlagCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            BaseResponseBoolean followPlancreatorNearlyResponse;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    followPlancreatorNearlyResponse = mapper.readValue(responseInfo.result, BaseResponseBoolean.class);
                  signContractEnabled =followPlancreatorNearlyResponse.getBody();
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

    private
    void queryPatientFlags() {
        // The relation query runs only for exactly one selected patient. Otherwise
        // signContractEnabled and the signed-doctor flag on every plan are cleared.
        if (selectPatientsEvent != null && selectPatientsEvent.getmSelectedPatients()
                .size() == 1) {
            // Integer.parseInt throws NumberFormatException if the doctor id is not numeric; the
            // replies go to queryFlagCallback and queryFailCallback.
            ExistingRelationDoctorAction e = new ExistingRelationDoctorAction(this, Integer.parseInt(AppSession.doctorId), selectPatientsEvent.getmSelectedPatients()
                .get(0)
                .getMpiId());
            e.setSuccessListener(queryFlagCallback);
            e.setFailureListener(queryFailCallback);
            e.fetchExistingRelationDoctor();
        } else {
            signContractEnabled = false;
            for (FollowPlan plan : followPlans) {
                plan.setRemindSign(0);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored in single-patient mode. Otherwise it takes the new selection and runs the
     * signed-doctor check again. In all-mode the count is the total minus the exclusions: a total
     * of 50 with 5 unselected shows 45. The header text is only updated when something is selected
     * or all-mode is on, so an empty selection leaves the old text.
     */
    public void onEventMainThread(SelectPatientsEvent event) {
        if (patient != null) {
            return;
        }
        this.selectPatientsEvent = event;
        queryPatientFlags();
        int count = 0;
        if (this.selectPatientsEvent.isAllFlag()) {
            count = this.selectPatientsEvent.getTotalnum() - this.selectPatientsEvent.getUnSelectedPatients()
                .size();
        } else {
            count = this.selectPatientsEvent.getmSelectedPatients()
                .size();
        }

        // Type 3 and above keep the label name in labelName; submitFollowup reads the label from
        // the event itself, not from this field.
        if (this.selectPatientsEvent.getType() >= 3) {
            labelName = this.selectPatientsEvent.getLabelName();
        } else {
            labelName = "";
        }
        if (this.selectPatientsEvent.getmSelectedPatients()
            .size() > 0 || this.selectPatientsEvent.isAllFlag()) {
            Log.i("count", count + "");
            String text = "已选择" + count + "位患者";
            Spannable span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(getActivity().getColorBase(R.color.ngr_colorPrimary)), 3, String.valueOf(count)
                .length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            selectCountView.setText(span);
            selectCountView.setVisibility(View.VISIBLE);
        }

    }
}
