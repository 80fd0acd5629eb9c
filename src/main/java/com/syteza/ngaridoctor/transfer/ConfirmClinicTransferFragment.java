/*
 * Drives the screen where the signed-in doctor (AppSession.doctor) confirms an outpatient transfer
 * by choosing a practice location, department, price, source level, visit time and message, then
 * submitting them as a new Transfer with status 1. State comes from several places: the hosting
 * ConfirmTransferActivity supplies the transfer detail model, the day limit and the type-switch
 * callback, and EventBus events from picker screens supply the address, department, price JSON,
 * template text and organ ID. ModuleDispatcher doctor events swap the target doctor.
 * loadEmployment fills the location that most click handlers need before they go on, and
 * loadTargetDoctorInfo decides whether a patient-situation trigger must be picked before submit.
 * Both submit callbacks post refresh events for other screens.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.VisitTimeDialogs;
import com.syteza.ngaridoctor.action.ConfirmTransferTask;
import com.syteza.ngaridoctor.action.SaveDoctorTempRequest;
import com.syteza.ngaridoctor.action.StartTransferAddExcTask;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.customtimepicker.SZXWheelTime;
import com.syteza.ngaridoctor.customtimepicker.TimePickerView;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.select.TransferSelectDepartmentActivity;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.Doctortemp;
import eh.entity.bus.AppointDepart;
import eh.entity.bus.Transfer;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the CalendarFragment.CalendarCallback; onConfirm runs a date picked there through
 * the same range check that the wheel pickers use.
 */
public class ConfirmClinicTransferFragment extends SysFragment implements CalendarFragment.CalendarCallback {
    protected TextView tvTextNumber;
    protected TextView tvTime;
    /**
     * Null until loadTargetDoctorInfo succeeds, and set back to null whenever the target doctor
     * changes. While it is null, prepareTriggerRules does nothing and submitTransfer skips the
     * trigger requirement.
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;
    /**
     * Rebuilt on every tap of the patient-type row. It stays null when triggerList is empty, which
     * means no dialog opens.
     */
    ArrayList<String> triggerRules;
    TextView tvSelectedType;
    /**
     * Taken from triggerList by dialog position and cleared by setTargetDoctor; applyTriggerId
     * reads it on submit.
     */
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;
    Dialog triggerDialog;
    /**
     * Set only by the Integer 1001 event. Once it is true, a successful employment load no longer
     * calls ActivityStack.finishBefore.
     */
    boolean isClinicSelected;
    /**
     * A picked doctor that is not yet confirmed. loadEmployment promotes it to confirmDoctor only
     * when its employment has at least one address, then clears it.
     */
    Doctor selectedDoctor;
    private LinearLayout llPrice;
    private LinearLayout llDepartment;
    private TextView tvAddTemplate;//存为模板
    private TextView tvChooseTemplate;//选择模板
    private LinearLayout llTransferType;
    private TextView tvDoctorName;
    private LinearLayout llSelectClinic;
    private TextView tvPlace;
    private TextView tvClinicPrice;
    private TextView tvSourceLevel;
    private TextView tvAppointDepartName;
    private EditText etPatientCondition;
    private LinearLayout llTime;
    private Button btnSave;
    private LinearLayout popupLayout;
    /**
     * In date mode this holds "yyyy-MM-dd HH:mm" text. In period mode it holds the day plus a
     * period label and is used only as display text for tvTime.
     */
    private String selectedDate;
    private AlertDialog popupDialog;

    private Transfer transfer;

    private String confirmClinicAddr;
    private Integer confirmOrganId;
    /**
     * Organ of the current location. It is passed to the department picker and compared with the
     * host activity's organId to decide whether to refresh the day limit.
     */
    private int organId;
    private Integer confirmDepartId;
    /**
     * In period mode this is the fixed end time of the chosen period, with seconds. In date mode
     * submitTransfer overwrites it with selectedDate plus ":00".
     */
    private String confirmClinicTime;
    /**
     * Starts as the signed-in doctor and becomes a picked doctor only after that doctor's location
     * loads. It supplies the confirm doctor ID on submit.
     */
    private Doctor confirmDoctor;
    /**
     * Stays as the signed-in doctor and is sent as the agreeing doctor on submit.
     */
    private Doctor currentDoctor;
    private String returnMess;
    private Double clinicPrice;
    private Integer sourceLevel;
    private String appointDepartCode;
    private String currentTimeText;

    private Context appContext;

    private TextView tvPatientName;
    private LinearLayout llPatientInfo;

    private ImageView ivClinicTypeArrow;
    private TextView tvReturnMessageTip;
    private TextView tvPatientAttention;
    private SimpleDateFormat dateFormat;
    /**
     * The current location's employment ID, passed to TransferClinicPriceActivity.
     */
    private int employmentId;

    /**
     * Milliseconds from now to the picked time; a positive value means the future. Each picker
     * updates it just before checkTimeRange reads it.
     */
    private long timeDifference;

    private Integer transferId;

    private TransferDetailModel transferDetailModel;

    private String defaultText = "";

    /**
     * Set to true in refreshTransferInfo when the transfer carries a requestMpi. No code here sets
     * it back to false. It switches time picking to the period picker and keeps the period end
     * time on submit.
     */
    private boolean isRequestMpi;
    private String requestMpi = null;

    /**
     * Sent on every submit; nothing in this class changes it from 1.
     */
    private Integer transferResultType = 1;

    /**
     * Obtained from the host activity; it receives 2 when the btnintransfer button in the type
     * popup is tapped.
     */
    private ResultCallback transferTypeCallback;//医生转诊类型回调

    private ConfirmDialog.AlertDialogBuilder tipDialog;

    private ConfirmTransferActivity transferActivity;

    private Doctor fallbackDoctor = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both doctor fields begin as the session doctor. Only confirmDoctor can change later,
        // through loadEmployment.
        currentDoctor = AppSession.doctor;
        confirmDoctor = currentDoctor;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Registers the onEventMainThread handlers below. onDetach unregisters them, so events are
        // received only while the fragment is attached.
        EventBus.getDefault().register(this);

        // Both doctor listeners route to setTargetDoctor. bindUntilEvent(DETACH) ends these
        // subscriptions when the fragment detaches, matching the EventBus unregister.
        ModuleDispatcher.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {
                setTargetDoctor(event.mDoctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));

        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                setTargetDoctor(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
    }

    @Override
    protected void init(Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_appoint_fragment_confirmclinictransfer, null);

        // The host must be a ConfirmTransferActivity, otherwise this cast throws. The switch
        // listener, detail model and transfer are read from it before initViews, because later
        // steps read transfer and the detail model.
        transferActivity = (ConfirmTransferActivity) getActivity();

        transferTypeCallback = transferActivity.getSwitchListener();
        transferDetailModel = transferActivity.transferDetail;
        transfer = transferDetailModel.transfer;

        appContext = getActivity().getApplicationContext();
        // This shared format is used by parseCalendar. selectedDate is seeded with the creation
        // time, but submit still requires tvTime to be set through a picker first.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        selectedDate = dateFormat.format(new Date());
        currentTimeText = dateFormat.format(new Date());

        initViews(view);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so the screen opens without the message field popping it up.
        imm.hideSoftInputFromWindow(etPatientCondition.getWindowToken(), 0); //强制隐藏键盘

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, because both calls use getView(). The first trigger lookup
        // uses the session doctor's ID.
        loadTargetDoctorInfo(AppSession.doctorId);
        applyRequestMode();
    }

    /**
     * Appends the chosen template text to whatever is already typed rather than replacing it, then
     * moves the cursor to the end.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp temp = event.getTemplate();
        String content = etPatientCondition.getText().toString();
        etPatientCondition.setText(content + temp.getTempText());
        etPatientCondition.setSelection(etPatientCondition.length());
    }


    private void loadTargetDoctorInfo(final String doctrerId) {
        GetTargetDoctorInfo getTargetDoctorInfo = new GetTargetDoctorInfo();
        getTargetDoctorInfo.doctrerId = doctrerId;
        // The trigger type depends on transferType and requestMpi. Type 3 gives
        // "remoteOutpatientTransfer" and any other type gives "outpatientTransfer". Type 1 with a
        // non-empty requestMpi is then overridden to "specialPatientAppoint". Type 3 with a
        // requestMpi stays remote.
        getTargetDoctorInfo.triggerType = transfer.getTransferType() != 3 ? "outpatientTransfer" : "remoteOutpatientTransfer";
        if (transfer.getTransferType() == 1 && !StringUtils.isEmpty(transfer.getRequestMpi())) {
            getTargetDoctorInfo.triggerType = "specialPatientAppoint";
        }
        JsonHttpUtil.postRequest(getTargetDoctorInfo, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) data;
                // The patient-type row and its divider show only when both disPlay and isOpen are
                // true. The same pair makes submitTransfer require a selected trigger.
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    getView().findViewById(R.id.layout_select_patientType).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.line_patient).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.layout_select_patientType).setVisibility(View.GONE);
                    getView().findViewById(R.id.line_patient).setVisibility(View.GONE);
                }

            }
        }, new JsonHttpUtil.FailCallback() {
            // On failure nothing changes: targetDoctorInfo keeps its previous value, which is null
            // after a doctor switch, and the row's visibility stays as it was.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Returns without any dialog until target doctor info has loaded.
     */
    private void prepareTriggerRules() {
        if (targetDoctorInfo == null)
            return;

        triggerRules = null;
        if (CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
            triggerRules = new ArrayList<>();
            int count = targetDoctorInfo.triggerList.size();
            GetTargetDoctorInfoResponse.TriggerListEntity triggerListEntity;
            // Labels are added in triggerList order, so a dialog position maps straight back to
            // the same index in triggerList.
            for (int i = 0; i < count; i++) {
                triggerListEntity = targetDoctorInfo.triggerList.get(i);
                triggerRules.add(triggerListEntity.getRuleString());

            }
        }

        if (triggerRules != null) {
            showTriggerDialog(triggerRules);
        }
    }

    private void showTriggerDialog(ArrayList<String> triggerRules) {
        TransferListDialog transferListDialog = new TransferListDialog();
        // triggerDialog is assigned from the return value here. The click handler runs only after
        // that, so it can dismiss the same dialog.
        triggerDialog = transferListDialog.showListDialog(targetDoctorInfo.tipText, getActivity(), triggerRules, new BaseRecyclerViewAdapter
                .OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String str) {
                triggerDialog.dismiss();
                // Uses position as an index into triggerList, which relies on the labels having
                // been built in list order.
                selectedTrigger = targetDoctorInfo.triggerList.get(position);
                tvSelectedType.setText(selectedTrigger.getRuleString());
            }
        });
        triggerDialog.show();
    }


    public void onEventMainThread(AppointDepart appointDepart) {
        if (appointDepart != null) {
            tvAppointDepartName.setText(appointDepart.getAppointDepartName());
            // Keeps the department code as text, converted by string concatenation, for
            // setAppointDepartId on submit.
            appointDepartCode = appointDepart.getAppointDepartCode() + "";
        }
    }

    /**
     * Receives every String posted on the bus, expected as JSON with "sourcelevel" and "price".
     * For example {"sourcelevel":2,"price":15} shows the level-2 label and "¥" followed by
     * formatSmart of 15. A level outside 1 to 3 leaves the old label. A missing "price" throws
     * after sourceLevel has already changed, and the exception is printed.
     */
    public void onEventMainThread(String str) {

        JSONObject json = null;
        try {
            if (str != null) {
                json = new JSONObject(str);
            }
            sourceLevel = json.getInt("sourcelevel");
            clinicPrice = json.getDouble("price");
            if (sourceLevel == 1) {
                tvSourceLevel.setText(getActivity().getString(R.string.ngr_appoint_normal_clinic));
            } else if (sourceLevel == 2) {
                tvSourceLevel.setText(getActivity().getString(R.string.ngr_appoint_clinic_profession));
            } else if (sourceLevel == 3) {
                tvSourceLevel.setText(getActivity().getString(R.string.ngr_appoint_clinic_private));
            }
            tvClinicPrice.setText("¥" + NumberFormatUtils.formatSmart(clinicPrice));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Only the value 1001 is acted on: it marks the clinic as selected and reloads employment. Any
     * other Integer is ignored.
     */
    public void onEventMainThread(Integer organID) {
        if (organID == 1001) {
            isClinicSelected = true;
            loadEmployment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //初始化控件。
    private void initViews(View view) {
        tvPatientAttention = (TextView) view.findViewById(R.id.tv_patient_attention);
        ivClinicTypeArrow = (ImageView) view.findViewById(R.id.imgclinictypejiantou);
        tvReturnMessageTip = (TextView) view.findViewById(R.id.lblreturnmessagetip);
        tvAddTemplate = (TextView) view.findViewById(R.id.lbladdtemplate);
        // Clickable rows are wired to mNoDoubleClickListener; onClick below switches on these same
        // view IDs.
        tvAddTemplate.setOnClickListener(mNoDoubleClickListener);
        tvChooseTemplate = (TextView) view.findViewById(R.id.lblchoosetemplate);
        tvChooseTemplate.setOnClickListener(mNoDoubleClickListener);

        llDepartment = (LinearLayout) view.findViewById(R.id.lldepartment);
        llDepartment.setOnClickListener(mNoDoubleClickListener);
        llPrice = (LinearLayout) view.findViewById(R.id.llprice);
        llPrice.setOnClickListener(mNoDoubleClickListener);

        llTime = (LinearLayout) view.findViewById(R.id.lltime);
        llTime.setOnClickListener(mNoDoubleClickListener);

        tvDoctorName = (TextView) view.findViewById(R.id.tv_doctorName);
        llSelectClinic = (LinearLayout) view.findViewById(R.id.ll_selectclinic);
        llSelectClinic.setOnClickListener(mNoDoubleClickListener);
        tvClinicPrice = (TextView) view.findViewById(R.id.lblclinicprice);
        tvPlace = (TextView) view.findViewById(R.id.lblplace);
        tvSourceLevel = (TextView) view.findViewById(R.id.lblsourceLevelText);
        tvAppointDepartName = (TextView) view.findViewById(R.id.lblappointDepartName);
        etPatientCondition = (EditText) view.findViewById(R.id.edtpatientcondition);

        tvTime = (TextView) view.findViewById(R.id.tv_time);

        btnSave = (Button) view.findViewById(R.id.btn_save);
        btnSave.setOnClickListener(mNoDoubleClickListener);

        tvTextNumber = (TextView) view.findViewById(R.id.lbltextnumber);

        etPatientCondition.clearFocus();

        tvSelectedType = (TextView) view.findViewById(R.id.tv_selected_type);
        llPatientInfo = (LinearLayout) view.findViewById(R.id.ll_patient_info);
        llPatientInfo.setOnClickListener(mNoDoubleClickListener);
        tvPatientName = (TextView) view.findViewById(R.id.tv_patient_name);

        etPatientCondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from 500 characters. The counter is visible only at 50 or fewer
                // remaining and turns red at 10 or fewer. For example, 460 typed leaves 40,
                // visible in the secondary color; 495 typed leaves 5, shown in red.
                int curNum = 500 - etPatientCondition.getText().toString().length();
                tvTextNumber.setText(curNum + "");

                if (curNum <= 50) {
                    tvTextNumber.setVisibility(View.VISIBLE);
                } else {
                    tvTextNumber.setVisibility(View.INVISIBLE);
                }

                if (curNum <= 10) {
                    tvTextNumber.setTextColor(getActivity().getResources().getColor(R.color.red));
                } else {
                    tvTextNumber.setTextColor(getActivity().getResources().getColor(R.color.ngr_textColorSecondary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        llTransferType = (LinearLayout) view.findViewById(R.id.ll_TransferType);
        llTransferType.setOnClickListener(mNoDoubleClickListener);

        // Shows the initial doctor and fires the first location request. Until that request fills
        // tvPlace, most rows only show the employment tip.
        tvDoctorName.setText(confirmDoctor.getName());

        view.findViewById(R.id.ll_confirm_doctor).setOnClickListener(mNoDoubleClickListener);

        loadEmployment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the ClickListener base; each tap rebuilds the trigger list and opens the dialog.
        getView().findViewById(R.id.layout_select_patientType).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                prepareTriggerRules();
            }
        });
    }

    private void loadEmployment() {
        GetUnEmptyEmployment getUnEmptyEmployment = new GetUnEmptyEmployment();
        // Asks for the pending picked doctor's employment if there is one, otherwise for
        // confirmDoctor's.
        getUnEmptyEmployment.doctorId = String.valueOf(selectedDoctor==null?confirmDoctor.getDoctorId():selectedDoctor.getDoctorId());
        JsonHttpUtil.postRequest(getUnEmptyEmployment, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                // A null response, like an empty address list below, shows the employment tip and
                // leaves both doctor fields unchanged.
                if (data == null) {
                    handleEmploymentResult(true);
                    return;
                }
                EmploymentAddressList response = (EmploymentAddressList) data;

                if (CollectionUtils.isNotEmpty(response.getAddressList())) {
                    // The picked doctor becomes the confirmed doctor only once it has an address.
                    if (selectedDoctor != null) {
                        confirmDoctor = selectedDoctor;
                        selectedDoctor = null;
                    }

                    // Passing false updates the doctor name and may finish earlier activities; see
                    // handleEmploymentResult.
                    handleEmploymentResult(false);

                    tvAppointDepartName.setText(response.getDepartText());

                    // organId and confirmOrganId both take the employment's organ. The address
                    // event later sets them from the chosen entry in the same way.
                    organId = response.getOrganId();
                    employmentId = response.getEmploymentId();
                    confirmOrganId = response.getOrganId();
                    confirmDepartId = response.getDepartId();

                    if (CollectionUtils.isNotEmpty(response.getAddressList())) {
                        // The first address is the default location. Choosing another one on the
                        // address screen arrives as an AddressListEntity event. Its department
                        // name overwrites the employment-wide text set just above.
                        EmploymentAddressList.AddressListEntity address = response.getAddressList().get(0);
                        tvPlace.setText(response.getOrganText() + address.getClinicRoomAddr());
                        tvSourceLevel.setText(address.getSourceLevelText());
                        tvClinicPrice.setText("¥" + NumberFormatUtils.formatSmart(address.getPrice()));
                        tvAppointDepartName.setText(address.getAppointDepartName());

                        clinicPrice = address.getPrice();
                        sourceLevel = address.getSourceLevel();
                        appointDepartCode = address.getAppointDepartCode();
                    }
                } else {
                    handleEmploymentResult(true);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            // On failure the fields stay as they were; tvPlace stays empty on first load, so the
            // guarded rows keep showing the tip.
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the StartTransferAddExcTask request is sent each time the
        // fragment comes back to the foreground, not only once.
        refreshTransferInfo();
    }

    private void refreshTransferInfo() {
        transferId = transfer.getTransferId();
        requestMpi = transfer.getRequestMpi();
        tvPatientName.setText(transferDetailModel.patient.getPatientName());

        // Request-MPI mode locks the transfer type row, hides its arrow, changes the tip and hint,
        // and shows the attention text. Nothing here reverses these changes.
        if (!StringUtils.isEmpty(requestMpi)) {
            isRequestMpi = true;
            llTransferType.setEnabled(false);
            llTransferType.setClickable(false);
            tvReturnMessageTip.setText(R.string.ngr_appoint_zhuanzhen_givepatientmessage);
            ivClinicTypeArrow.setVisibility(View.INVISIBLE);
            etPatientCondition.setHint("如有需要请给患者留言");
            tvPatientAttention.setVisibility(View.VISIBLE);
        } else {
            tvPatientAttention.setVisibility(View.GONE);
        }

        // AppSession.doctorId is parsed as an int here; a non-numeric value would throw
        // NumberFormatException.
        StartTransferAddExcTask task = new StartTransferAddExcTask(getActivity(), transferId, Integer.parseInt(AppSession.doctorId));
        task.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
            }
        });

        task.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject json = new JSONObject(response.result);
                    // Only a body with code 200 posts the detail refresh event. Other codes and
                    // parse errors are ignored apart from a printed stack trace.
                    if (json.getInt("code") == 200)

                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());

                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute();
    }

    //显示转诊类型弹框
    private void showTransferTypePopup() {

        // A new dialog is built on every tap. The clinic and remote buttons only dismiss it; the
        // btnintransfer button also passes 2 to the switch callback when one is present.
        View parent = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_item_popupwindows, null);


        popupDialog = new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.Herily_Theme_Dialog_Alert).create();

        popupDialog.setView(parent);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.show();

        popupLayout = (LinearLayout) parent.findViewById(R.id.ll_popup);


        Button btnClinicTranfer = (Button) parent.findViewById(R.id.btnclinictransfer);
        Button btnIntransfer = (Button) parent.findViewById(R.id.btnintransfer);
        Button btnRemoteTransfer = (Button) parent.findViewById(R.id.btnremotetransfer);

        btnClinicTranfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();//取消
            }
        });

        btnIntransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (transferTypeCallback != null) {
                    transferTypeCallback.onResult(2);
                }
                popupDialog.dismiss();
            }
        });

        btnRemoteTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {

        int viewID = v.getId();

        // Five branches need a loaded location, meaning non-empty tvPlace, and otherwise show the
        // employment tip: clinic address, department, save, time and price. The type, template,
        // patient and doctor branches have no such guard.
        if (viewID == R.id.ll_TransferType)//切换转诊类型
        {
            showTransferTypePopup();
        } else if (viewID == R.id.ll_selectclinic)//选择会诊院区
        {
            if (StringUtils.isEmpty(tvPlace.getText().toString())) {
                showEmploymentTip(isSelfDoctor());
                return;
            }
            // Opens the address picker for the confirmed doctor. The chosen entry comes back as an
            // AddressListEntity event.
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/clinicaddress")
                    .withInt("KEY_DATA_INTEGER", confirmDoctor.doctorId.intValue())
                    .withBoolean("KEY_DATA_BOOLEN", true).navigation(getActivity());
        } else if (viewID == R.id.lldepartment)//选择科室列表
        {
            if (StringUtils.isEmpty(tvPlace.getText().toString())) {
                showEmploymentTip(isSelfDoctor());
                return;
            }
            openDepartmentSelect();
        } else if (viewID == R.id.btn_save)//完成选择
        {
            if (StringUtils.isEmpty(tvPlace.getText().toString())) {
                showEmploymentTip(isSelfDoctor());
                return;
            }
            submitTransfer();
        } else if (viewID == R.id.lltime)//设置会诊时间
        {
            if (StringUtils.isEmpty(tvPlace.getText().toString())) {
                showEmploymentTip(isSelfDoctor());
                return;
            }
            chooseClinicTime();
        } else if (viewID == R.id.llprice)//选择收费
        {
            if (StringUtils.isEmpty(tvPlace.getText().toString())) {
                showEmploymentTip(isSelfDoctor());
                return;
            }
            openPriceActivity();
        } else if (viewID == R.id.lbladdtemplate)//存为模板
        {
            saveTemplate();
        } else if (viewID == R.id.lblchoosetemplate)//选择模板
        {
            chooseTemplate();
        } else if (viewID == R.id.ll_patient_info)//患者详情点击
        {
            PatientConfirmActivity.start(getActivity(), transferDetailModel.patient, true, false);
        } else if (viewID == R.id.ll_confirm_doctor)//选择医生
        {
            // The doctor picker is limited to the target doctor's organ from the detail model.
            TransferSelectDepartmentActivity.start(getActivity(),
                    transferDetailModel.targetDoctor.getOrgan().intValue(),
                    1,
                    TransferSelectDepartmentActivity.SearchFrom.TRANSFER_CENTER,
                    false,
                    "选择医生");
        }
    }

    private void chooseClinicTime() {
        // Request-MPI transfers pick a day plus a period; all others pick a full date and time.
        if (isRequestMpi) {
            showTimePeriodPicker();
        } else {
            showDatePicker();
        }
    }

    private void openDepartmentSelect() {
        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/settings/selectdepartments").withInt("organId", organId).navigation(getActivity());
    }

    private void saveTemplate()//存为模板
    {
        // Empty text shows a toast and sends nothing. Template type "1" matches the type that
        // chooseTemplate opens.
        if (StringUtils.isEmpty(etPatientCondition.getText().toString())) {
            ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleaseinputtemptecontent), Toast.LENGTH_SHORT);
            return;
        }
        SaveDoctorTempRequest save = new SaveDoctorTempRequest(getActivity(), Integer.parseInt(AppSession.doctorId), "1", etPatientCondition.getText().toString());
        save.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int code, String msg) {
                ToastHelper.show(getActivity().getString(R.string.ngr_appoint_consultation_baocunshibai), Toast.LENGTH_SHORT);
            }
        });
        save.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> response) {
                ToastHelper.show(getActivity().getString(R.string.ngr_appoint_consultation_baocunchenggong), Toast.LENGTH_SHORT);
            }
        });
        save.sendRequest();
    }

    private void chooseTemplate()//切换模板
    {
        DoctorTemplateListActivity.launch(getActivity(), "1");
    }

    private void openPriceActivity() {
        Intent intent = new Intent(getActivity(), TransferClinicPriceActivity.class);
        // Passes the current employment and source level; both come from the last loaded or chosen
        // location.
        intent.putExtra("employmentId", employmentId);
        intent.putExtra("sourceLevel", sourceLevel);
        startActivity(intent);
    }

    private void submitTransfer()//完成选择
    {
        // Checks run in this order: location, time, patient message when requestMpi is set, then
        // trigger when the trigger row is shown. Each failed check shows a prompt and returns
        // before any request is sent.
        if (StringUtils.isEmpty(tvPlace.getText().toString())) {
            AlertDialog ngrDialog = new AlertDialog.Builder(getContext())
                    .setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_youmustsetworkplacefirst))
                    .setNegativeButton(getActivity().getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getActivity().getString(R.string.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
                            dialog.dismiss();
                        }
                    })
                    .create();
            ngrDialog.show();
            return;
        }
        // tvTime is written only when checkTimeRange passes, so an empty value here means no
        // accepted time yet.
        if (StringUtils.isEmpty(tvTime.getText().toString())) {

            ConfirmDialog.showMessage(getActivity(), getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleasesetclinictime),
                    new DialogClickListener() {
                        @Override
                        public void onClick() {
                            chooseClinicTime();
                        }
                    });
            return;

        }

        // A message is required only for request-MPI transfers. Tapping the prompt focuses the
        // field and toggles the keyboard.
        if (!StringUtils.isEmpty(requestMpi) && TextUtils.isEmpty(etPatientCondition.getText().toString())) {
            ConfirmDialog.showMessage(getActivity(), "请给患者留言吧", new DialogClickListener() {
                @Override
                public void onClick() {
                    etPatientCondition.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            return;
        }

        // A trigger is required only when the info has loaded with both flags on and nothing has
        // been picked. A default trigger does not satisfy this check.
        if (targetDoctorInfo != null && targetDoctorInfo.isOpen && targetDoctorInfo.disPlay && selectedTrigger == null) {
            ToastHelper.showShort("请选择符合患者的情况");
            return;
        }

        // This local Transfer shadows the field; this.transfer still supplies the patient's MPI
        // ID.
        Transfer transfer = new Transfer();
        returnMess = etPatientCondition.getText().toString();
        transfer.setTransferId(transferId);
        transfer.setMpiId(this.transfer.getMpiId());
        transfer.setAgreeDoctor(currentDoctor.doctorId);
        transfer.setTransferResultType(transferResultType);
        transfer.ifCreateFollowPlan = true;
        // triggerId may be left unset; see applyTriggerId.
        applyTriggerId(transfer, targetDoctorInfo, selectedTrigger);

        // Date mode always rebuilds the time, turning "yyyy-MM-dd HH:mm" into "yyyy-MM-dd
        // HH:mm:00". Period mode keeps the period end time when one has been set.
        if (!isRequestMpi || StringUtils.isEmpty(confirmClinicTime)) {
            confirmClinicTime = selectedDate + ":00";
        }
        confirmClinicAddr = tvPlace.getText().toString();
        transfer.setConfirmOrgan(confirmOrganId);
        transfer.setTransferStatus(1);

        transfer.setConfirmDepart(confirmDepartId);
        transfer.setConfirmDoctor(confirmDoctor.doctorId);
        transfer.setConfirmClinicTime(confirmClinicTime);
        transfer.setConfirmClinicAddr(confirmClinicAddr);
        transfer.setReturnMess(returnMess);
        transfer.setClinicPrice(clinicPrice);
        transfer.setSourceLevel(sourceLevel);
        transfer.setAppointDepartId(appointDepartCode);

        // Both transfer callbacks dismiss this loading dialog.
        LoadingDialog.show(getActivity(), getActivity().getString(R.string.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);

        ConfirmTransferTask task = new ConfirmTransferTask(getActivity(), transfer);
        task.setSuccessListener(transferSuccessCallback);
        task.setFailureListener(transferFailCallback);
        task.sendRequest();

    }

    /**
     * 选中门诊点后更新显示
     */
    public void onEventMainThread(EmploymentAddressList.AddressListEntity address) {
        EmploymentAddressList response = address.employmentAddressList;
        tvPlace.setText(response.getOrganText() + address.getClinicRoomAddr());
        organId = address.employmentAddressList.getOrganId();
        // When the chosen organ equals the host activity's organId, the host's fetchLimit is
        // called, which is where the day limit used by checkTimeRange lives on the host.
        if (transferActivity.organId == organId) {
            transferActivity.fetchLimit();
        }
        tvSourceLevel.setText(address.getSourceLevelText());
        tvClinicPrice.setText("¥" + NumberFormatUtils.formatSmart(address.getPrice()));
        tvAppointDepartName.setText(address.getAppointDepartName());

        // Department, organ, price, level, code and employment all switch to the chosen entry, so
        // a later submit or price screen uses it.
        confirmDepartId = response.getDepartId();
        confirmOrganId = response.getOrganId();

        clinicPrice = address.getPrice();
        sourceLevel = address.getSourceLevel();
        appointDepartCode = address.getAppointDepartCode();
        employmentId = address.employmentAddressList.getEmploymentId();
    }

    /**
     * Offers year, month, day, hour and minute wheels but no seconds, starting from
     * getDefaultCalendar.
     */
    private void showDatePicker() {
        Calendar defaultCalendar = getDefaultCalendar();
        new com.bigkoo.pickerview.TimePickerView.Builder(getActivity(), new com.bigkoo.pickerview.TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(final Date date, View v) {//选中事件回调
                // If the range check rejects the pick, selectedDate is rolled back; tvTime was
                // never changed, because checkTimeRange writes it only on success.
                final String previousDate = selectedDate;
                setSelectedDate(date);
                if (!checkTimeRange(timeDifference)) {
                    selectedDate = previousDate;
                    return;
                }
                // After an accepted pick, the visit-time confirmation is shown; choosing to
                // reselect reopens this picker.
                VisitTimeDialogs.showVisitTimeConfirm(date, new VisitTimeDialogs.VisitTimeCallback() {
                    @Override
                    public void onReselect() {
                        showDatePicker();
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setDate(defaultCalendar)
                .build()
                .show();
    }

    private Calendar getDefaultCalendar() {
        Calendar calendar;
        // The starting point is chosen in this order: confirmClinicTime, then the tvTime text,
        // then now. Text that does not start with "yyyy-MM-dd HH:mm", such as period-mode display
        // text, fails to parse and yields now.
        if (!StringUtils.isEmpty(confirmClinicTime)) {
            calendar = parseCalendar(confirmClinicTime);
        } else {
            if (StringUtils.isEmpty(tvTime.getText().toString())) {
                calendar = Calendar.getInstance();
            } else {
                calendar = parseCalendar(tvTime.getText().toString());
            }
        }
        return calendar;
    }

    private Calendar parseCalendar(String dateTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // DateFormat.parse(String) reads from the start and ignores trailing text, so a value
            // with ":ss" parses to the minute. On ParseException the calendar stays at now.
            Date date = dateFormat.parse(dateTime);
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    private void setSelectedDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        selectedDate = sdf.format(date);
        // A negative or zero difference means the picked minute is already past or is now.
        timeDifference = date.getTime() - System.currentTimeMillis();
    }

    private boolean checkTimeRange(long dif) {
        // Rejects a difference of zero or less, then rejects more than limit days. For example, a
        // limit of 40 gives 40 * 24 * 3600 * 1000L = 3,456,000,000 ms, so a time 41 days ahead
        // fails. The long factor comes last, and 40 * 86400 still fits in an int.
        if (dif <= 0) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_jiuzhentimemaxnowtime));
            builder.setNegativeButton(getActivity().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }
        if (dif > transferActivity.limit * 24 * 3600 * 1000L)//多少天
        {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setMessage(String.format(getActivity().getResources().getString(R.string.ngr_appoint_zhuanzhen_jiuzhentimeminnowtimefourtyday), transferActivity.limit));
            builder.setNegativeButton(getActivity().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }
        // Only an accepted time reaches tvTime. In period mode that is the day plus the period
        // label.
        tvTime.setText(selectedDate);
        return true;
    }

    private void showEmploymentTip(boolean isSelfDoctor) {
        // When the doctor is the signed-in one, the tip offers a link to their own workplace
        // settings. For another doctor it only asks to change the receiving doctor. Both tips are
        // built on ActivityStack's top activity.
        if (isSelfDoctor) {
            tipDialog = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
            tipDialog.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_youmustsetworkplacefirst));
            tipDialog.setNegativeButton(getActivity().getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            tipDialog.setPositiveButton(getActivity().getString(R.string.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
                }
            }).create().show();
        } else {
            tipDialog = new ConfirmDialog.AlertDialogBuilder(ActivityStack.getTopActivity());
            tipDialog.setMessage("该医生的执业点没有填写，不可以接收转诊信息，请更换接诊医生");
            tipDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    private long parseTimeMillis(String time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = dateFormat.parse(time);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure returns 0, which makes the difference hugely negative, so checkTimeRange
        // rejects it as a past time.
        return 0;
    }

    @Override
    public void onCancel(AlertDialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onConfirm(AlertDialog dialog, Bundle data) {
        // Expects a Date under "RecordDate", then runs the same range check; on success tvTime
        // shows the date.
        Date date = (Date) data.getSerializable("RecordDate");
        dialog.dismiss();
        setSelectedDate(date);
        checkTimeRange(timeDifference);
    }

    public static void applyTriggerId(Transfer transfer, GetTargetDoctorInfoResponse targetDoctorInfo,
                                      GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {
        // Does nothing when the info is null or not open. When open, a picked trigger with a
        // non-zero ID wins. Otherwise the default ID is used if haveDefaultTrigger is set.
        // Otherwise a picked trigger's ID of 0 is written. With nothing picked and no default,
        // triggerId is left untouched.
        if (targetDoctorInfo == null)
            return;

        if (targetDoctorInfo.isOpen) {
            if (selectedTrigger == null || selectedTrigger.getTriggerId() == 0) {
                if (targetDoctorInfo.haveDefaultTrigger) {
                    transfer.triggerId = targetDoctorInfo.defaultTriggerId;
                } else if (selectedTrigger != null) {
                    transfer.triggerId = selectedTrigger.getTriggerId();
                }
            } else {
                transfer.triggerId = selectedTrigger.getTriggerId();
            }
        }
    }

    /**
     * The last chosen period, passed to setPeriod so the picker reopens on it: 0 is morning, 1 is
     * the fallback period and 2 is night.
     */
    private int timePeriod = 0;
    private String timePeriodLabel = "";

    private void showTimePeriodPicker() {
        Calendar defaultCalendar = getDefaultCalendar();
        // Offers year, month and day wheels plus a period choice; there are no hour or minute
        // wheels.
        TimePickerView.Builder builder = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v, final SZXWheelTime.SZX szx) {
                final String previousClinicTime = confirmClinicTime;
                selectedDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
                timeDifference = date.getTime() - System.currentTimeMillis();
                // Each period maps to a fixed end time: NIGHT gives 23:59:59, MORNING gives
                // 12:00:00, and anything else gives 18:00:00. selectedDate becomes the day plus
                // the period label.
                if (szx == SZXWheelTime.SZX.NIGHT) {
                    timePeriod = 2;
                    confirmClinicTime = selectedDate + " 23:59:59";
                    selectedDate = selectedDate + " 晚上";
                    timePeriodLabel = "晚上";
                } else if (szx == SZXWheelTime.SZX.MORNING) {
                    timePeriod = 0;
                    confirmClinicTime = selectedDate + " 12:00:00";
                    selectedDate = selectedDate + " 上午";
                    timePeriodLabel = "上午";
                } else {
                    timePeriod = 1;
                    confirmClinicTime = selectedDate + " 18:00:00";
                    selectedDate = selectedDate + " 下午";
                    timePeriodLabel = "下午";
                }
                // Replaces the start-of-day difference with one measured to the period end. For
                // example, today's morning chosen at 10:00 is 2 hours ahead and passes; chosen at
                // 13:00 it is negative and is rejected.
                timeDifference = parseTimeMillis(confirmClinicTime) - System.currentTimeMillis();
                if (!checkTimeRange(timeDifference)) {
                    // A rejected pick restores confirmClinicTime. selectedDate and timePeriod keep
                    // the new values, but tvTime keeps its earlier text.
                    confirmClinicTime = previousClinicTime;
                    return;
                }
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The weekend check gets the period end time; choosing to reselect reopens
                    // this picker.
                    VisitTimeDialogs.showWeekendDialog(df.parse(confirmClinicTime),
                            new VisitTimeDialogs.VisitTimeCallback() {
                                @Override
                                public void onReselect() {
                                    showTimePeriodPicker();
                                }

                                @Override
                                public void onConfirm() {

                                }
                            });
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setType(new boolean[]{true, true, true, false, false, false});
        builder.setDate(defaultCalendar).setPeriod(timePeriod).build().show();
    }

    private void setTargetDoctor(Doctor doctor) {
        // Stores the pick as pending and reloads employment for it. confirmDoctor changes only if
        // that request finds addresses.
        this.selectedDoctor = doctor;
        loadEmployment();
        tvSelectedType.setText("");
        // Clearing these before the new request means submit skips the trigger check until the new
        // doctor's info arrives.
        targetDoctorInfo = null;
        selectedTrigger = null;
        loadTargetDoctorInfo(String.valueOf(doctor.doctorId));
    }

    private ResponseHandler.SuccessListener transferSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            // Both refresh events are posted before the body is inspected, so listeners refresh on
            // error bodies too; the failure callback does the same.
            EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
            EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());

            LoadingDialog.dismiss();
            // Success is detected by "code":200 in the raw body, with optional spaces around the
            // colon. Any other body is parsed, and any other code shows a message: the server's msg
            // from 600 up, the app's own text below.
            if (NetErrorHelper.isCode200(response.result)) {

                // On success this closes the activities between the detail screen and this confirm
                // screen, and then every ConfirmTransferActivity instance.
                ActivityStack.finishBetween(TransferDetailActivity.class, ConfirmTransferActivity.class);
                ActivityStack.finishInstances(ConfirmTransferActivity.class);

                ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_confirmzhuanzhen), Toast.LENGTH_SHORT);
            } else {
                try {
                    JSONObject json = new JSONObject(response.result);
                    int code = json.getInt("code");
                    if (code != 200) {
                        ConfirmDialog.showMessage(getActivity(), NetErrorHelper.errorMessage(getActivity(), code, json.optString("msg")), new DialogClickListener() {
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
    };

    private ResponseHandler.FailureListener transferFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {
            // Refreshes the other screens and clears the loading dialog without showing any
            // message.
            EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
            EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
            LoadingDialog.dismiss();
        }
    };


    public void handleEmploymentResult(Boolean isSucceed) {
        // true is passed when no usable location came back and shows the tip. false follows a
        // loaded location: it updates the doctor name and, unless the 1001 event set
        // isClinicSelected, calls ActivityStack.finishBefore with this activity's class.
        if (isSucceed) {
            showEmploymentTip(isSelfDoctor());
        } else {
            tvDoctorName.setText(confirmDoctor.getName());
            if (!isClinicSelected) {
                ActivityStack.finishBefore(getActivity().getClass());
            }
        }
    }

    private boolean isSelfDoctor() {

        // Compares the pending picked doctor if there is one, otherwise the confirmed doctor, with
        // the session doctor's ID using equals.
        return selectedDoctor != null ?
                selectedDoctor.doctorId.equals(AppSession.doctor.getDoctorId()) :
                confirmDoctor.doctorId.equals(AppSession.doctor.getDoctorId());
    }

    private void applyRequestMode() {
        // requestMode 1 shows the patient row and the doctor arrow. Any other mode hides them and
        // removes the doctor row's click listener, so the receiving doctor cannot be changed.
        if (transferDetailModel.transfer.requestMode == 1) {
            llPatientInfo.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.iv_doctor_right_click).setVisibility(View.VISIBLE);
        } else {
            llPatientInfo.setVisibility(View.GONE);
            getView().findViewById(R.id.iv_doctor_right_click).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.ll_confirm_doctor).setOnClickListener(null);
        }
    }
}
