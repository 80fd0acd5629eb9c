/*
 * Lets the logged-in doctor confirm an inpatient transfer: it fills in the confirming doctor and
 * department from the session, sets the admission and operation times, four yes/no options, the
 * condition text and a prepayment, then sends the result to the server. Setup starts in
 * onCreateView. It reads the transfer from the host activity's model and finds the views. Only
 * then does loadTransferInfo fill in the session values and start two requests, one of which moves
 * minDate to the organ's earliest allowed admission day. Clicks go through onClick to the pickers,
 * the toggles and the template actions. Those write shared fields: the four flags, minDate,
 * referralDays, inHospitalDate, and the doctor, department and organ ids. submitTransfer reads
 * those fields back into a Transfer and an AppointInhosp. EventBus delivers templates, and
 * ModuleDispatcher delivers the doctor picked on another screen.
 */
package com.syteza.ngaridoctor.hospitalappointment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.NetErrorHelper;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.ConfirmInHospitalTransferAction;
import com.syteza.ngaridoctor.action.SaveDoctorTempRequest;
import com.syteza.ngaridoctor.action.StartTransferAddExcTask;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.hospitalappointment.ConfirmHosAppointActivity;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointActivity;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointDetailActivity;
import com.syteza.ngaridoctor.http.request.GetApplyReferralDateNumRequest;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.SelectDepartmentForConfirmActivity;
import com.syteza.ngaridoctor.transfer.TransferDetailModel;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Department;
import eh.entity.base.Doctor;
import eh.entity.base.Doctortemp;
import eh.entity.base.Employment;
import eh.entity.bus.AppointInhosp;
import eh.entity.bus.Transfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses one onClick method for every view id listed in initViews, and tells the views apart by id
 * rather than by separate listeners.
 */
public class ConfirmHosAppointFragment extends SysFragment implements View.OnClickListener {
    private TextView nearText;
    private TextView operationText;
    private TextView inHospitalCheckText;
    private TextView zhuyuanCheckText;
    private TextView addTemplateText;
    private TextView chooseTemplateText;
    private TextView textNumber;
    private LinearLayout departmentLayout;
    private LinearLayout doctorLayout;
    private EditText conditionEdit;
    private EditText moneyEdit;
    private LinearLayout operationTimeLayout;

    private TextView inHospitalDateText;
    private TextView appointDateText;
    private TextView doctorText;
    private TextView departmentText;

    private LinearLayout popupLayout;
    private LinearLayout transferTypeLayout;
    private AlertDialog popupDialog;
    private ConfirmDialog.AlertDialogBuilder workplaceDialog;
    /**
     * Holds the last value picked in the date picker, formatted as "yyyy-MM-dd HH:mm". The picker
     * sets it before checking the value, so a rejected pick still overwrites it.
     */
    private String inHospitalDate;
    /**
     * Earliest allowed admission time, in the same format as the date fields. It starts as the
     * moment the view is created. Once the referral-day response arrives, it becomes midnight of
     * the day that many days ahead.
     */
    private String minDate;
    private SimpleDateFormat dateTimeFormat;

    private ConfirmHosAppointActivity activity;
    private TransferDetailModel transferModel;

    InputMethodManager inputMethodManager = null;
    /**
     * Uses the same pattern as dateTimeFormat, so every string either one produces can be parsed
     * back by parseToMillis and parseToCalendar.
     */
    private SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Context appContext;

    /**
     * Each of these four flags mirrors one toggle tab. updateTabState flips it, and submitTransfer
     * turns it into a 0/1 field on the AppointInhosp.
     */
    private boolean nearbyFlag = false;
    private boolean inHospitalCheckFlag = false;
    private boolean zhuyuanCheckFlag = false;
    private boolean operationFlag = false;
    private Transfer transfer;

    /**
     * Stays 0 until the organ's referral-day response is parsed. Only a positive value turns on
     * the minDate check in the admission picker.
     */
    private int referralDays = 0;
    private boolean workplaceMissing = false; // when true, actions prompt to set the workplace first
    /**
     * departId and organId start from the login employment and change to the picked doctor's
     * values. clinicDepart keeps the employment department whatever doctor is picked.
     */
    private Integer transferId, confirmDoctorId, doctorId, organId, clinicDepart, departId, prepayment;
    private Integer nearbyReceive = 0;
    private int specialExamFlag, admissionExamFlag;
    private String clinicTime, diagnosisName, returnMessage;
    private Integer isOperation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The register here pairs with the unregister in onDetach. Without it, onEventMainThread
        // would never receive templates chosen on the template list screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent. Layout parameters declared on the layout's root
        // element are therefore not applied.
        mRootView = inflater.inflate(R.layout.ngr_appoint_fragment_confirmhosappoint, null);
        appContext = getActivity().getApplicationContext();
        activity = (ConfirmHosAppointActivity) getActivity();
        // Needs a host of type ConfirmHosAppointActivity whose transferDetailModel and transfer
        // are already set; otherwise the cast or the field reads fail here.
        transferModel = activity.transferDetailModel;
        transfer = transferModel.transfer;
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Both times start at the current minute. minDate is replaced later, asynchronously, if
        // the referral-day request succeeds.
        inHospitalDate = dateTimeFormat.format(new Date());
        minDate = dateTimeFormat.format(new Date());
        // Must run after transfer is assigned, because initViews ends by calling loadTransferInfo,
        // which reads it.
        initViews(mRootView);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The subscription is bound to the DETACH event, so doctors delivered after the fragment
        // detaches are not applied.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                applyDoctorSelection(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
    }

    /**
     * Rejects team doctors with a toast and keeps the previous values. Otherwise it stores the
     * doctor's ids and shows the name and department. confirmDoctorId is the one that reaches the
     * server, because submitTransfer resets doctorId to the logged-in doctor. departId and organId
     * go into the confirm fields and also scope the next doctor-list query.
     */
    private void applyDoctorSelection(Doctor doctor) {
        if (doctor.getTeams()) {
            ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_zhuzhidoctorcannottuandui), Toast.LENGTH_SHORT);
            return;
        }
        doctorId = doctor.getDoctorId();
        confirmDoctorId = doctor.getDoctorId();
        departId = doctor.getDepartment();
        organId = doctor.getOrgan();
        doctorText.setText(doctor.getName());
        departmentText.setText(doctor.getDepartmentText());
        ((SysFragmentActivity) getActivity()).clearThisTopActivity();
    }

    /**
     * Appends the template text after whatever is already typed instead of replacing it, then
     * moves the cursor to the end.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp doctortemp = event.getTemplate();
        String content = conditionEdit.getText().toString();
        conditionEdit.setText(content + doctortemp.getTempText());
        conditionEdit.setSelection(conditionEdit.length());
    }

    private void initViews(View view) {
        nearText = (TextView) view.findViewById(R.id.tv_near);
        operationText = (TextView) view.findViewById(R.id.tv_operation);
        inHospitalCheckText = (TextView) view.findViewById(R.id.tv_inhospitalcheck);
        zhuyuanCheckText = (TextView) view.findViewById(R.id.tv_zhuyuancheck);
        addTemplateText = (TextView) view.findViewById(R.id.lbladdtemplate);
        chooseTemplateText = (TextView) view.findViewById(R.id.lblchoosetemplate);
        textNumber = (TextView) view.findViewById(R.id.lbltextnumber);
        departmentLayout = (LinearLayout) view.findViewById(R.id.lldepartment);
        doctorLayout = (LinearLayout) view.findViewById(R.id.lldoctor);
        conditionEdit = (EditText) view.findViewById(R.id.edtpatientcondition);
        // While a finger is down on the condition box, this asks the parent not to take over the
        // touch, so the box can scroll its own text. It hands control back on ACTION_UP. Returning
        // false lets the EditText handle the touch as usual.
        conditionEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edtpatientcondition) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        conditionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the characters left out of 500. At 460 characters the count is 40 and
                // becomes visible. At 495 it is 5 and turns red. If appended templates push the
                // text past 500, the count goes negative and stays red.
                int num = 500 - conditionEdit.getText().toString().length();
                textNumber.setText("" + num);
                if (num <= 50) {
                    textNumber.setVisibility(View.VISIBLE);
                } else {
                    textNumber.setVisibility(View.INVISIBLE);
                }
                if (num <= 10) {
                    textNumber.setTextColor(getActivity().getResources().getColor(R.color.red));
                } else {
                    textNumber.setTextColor(getActivity().getResources().getColor(R.color.ngr_textColorSecondary));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        moneyEdit = (EditText) view.findViewById(R.id.edtmoney);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops one leading zero whenever the text has two or more characters; a lone "0"
                // stays. setText runs this watcher again, so "007" becomes "07" and then "7".
                String str = moneyEdit.getText().toString();
                if (str.length() >= 2) {
                    if (str.substring(0, 1).equals("0")) {
                        moneyEdit.setText(str.substring(1, str.length()));
                        moneyEdit.setSelection(moneyEdit.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        operationTimeLayout = (LinearLayout) view.findViewById(R.id.lloperationtime);
        departmentText = (TextView) view.findViewById(R.id.lbldepartment);
        doctorText = (TextView) view.findViewById(R.id.lbldoctor);
        appointDateText = (TextView) view.findViewById(R.id.lblappointdate);
        inHospitalDateText = (TextView) view.findViewById(R.id.lbltimeinhospitaldatepick);
        transferTypeLayout = (LinearLayout) view.findViewById(R.id.ll_TransferType);
        transferTypeLayout.setFocusable(true);
        // These are the view ids that onClick checks for.
        setClickableItems(new int[]{R.id.tv_near, R.id.tv_operation,
                R.id.tv_inhospitalcheck, R.id.tv_zhuyuancheck, R.id.ll_TransferType,
                R.id.lbltimeinhospitaldatepick, R.id.lblappointdate,
                R.id.btn_save, R.id.lldepartment, R.id.lldoctor,
                R.id.lbladdtemplate, R.id.lblchoosetemplate,
                R.id.lloperationtime});
        // Runs after the views are found, because it writes doctorText and departmentText.
        loadTransferInfo();
    }

    @Override
    protected void init(Object data) {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Takes the confirming doctor, department and organ from the login session's employment and
     * doctor records. It then starts the referral-day request for that organ and the
     * StartTransferAddExcTask for this transfer. The two requests are independent, and each sends
     * its result only through its own callback.
     */
    private void loadTransferInfo() {
        transfer.getTargetDoctorText();
        Employment employment = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment();
        transferId = transfer.getTransferId();
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        confirmDoctorId = doctorId;
        diagnosisName = transfer.getDiagianName();
        departId = employment.getDepartment();
        String departname = employment.getDepartmentText();
        organId = employment.getOrganId();
        // clinicDepart is set only here, so the clinic department always stays the logged-in
        // doctor's own department.
        clinicDepart = departId;
        doctorText.setText(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName());
        departmentText.setText(departname);

        GetApplyReferralDateNumRequest getApplyReferralDateNumRequest = new GetApplyReferralDateNumRequest();
        getApplyReferralDateNumRequest.organid = organId;
        JsonHttpUtil.getWithCallbacks(getApplyReferralDateNumRequest, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String str) {
                // A body that is not an integer throws NumberFormatException at this point, before
                // minDate changes, so minDate stays at the creation time.
                referralDays = Integer.parseInt(str);
                Date date = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, referralDays); // 日期往后推 referralDays 天
                date = calendar.getTime();
                minDate = dateTimeFormat.format(date);
                // Cuts the time back to the start of the day. If it is 15:40 now and referralDays
                // is 3, minDate becomes 00:00 three days from today.
                minDate = minDate.substring(0, 10) + " " + "00:00";
            }
        }, new JsonHttpUtil.FailCallback() {
            // A failure is ignored. referralDays stays 0, so the admission picker only rejects
            // times in the past.
            @Override
            public void onFail(int errorCode, String message) {
            }
        });


        // Passes the session's doctor id as an int, so AppSession.doctorId must be a numeric
        // string or parseInt throws before the task is built.
        StartTransferAddExcTask startTransferAddExcTask = new StartTransferAddExcTask(getActivity(), transferId, Integer.parseInt(AppSession.doctorId));
        startTransferAddExcTask.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int error, String msg) {
            }
        });
        startTransferAddExcTask.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Only a code of 200 posts TransferdetaiParam to EventBus subscribers. Any
                    // other code does nothing, and a malformed body is only logged.
                    if (jsonObject.getInt("code") == 200) {
                        EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        startTransferAddExcTask.execute();
    }

    /**
     * Opens the "/select/doctorlistfordepart" route for the given department, passing the integer
     * 1 and a flag that hides the date list. Doctors delivered through the ModuleDispatcher
     * subscription go through applyDoctorSelection. The context argument is not used, because
     * navigation uses getActivity().
     */
    public void openDoctorList(Context context, Department department) {
        ARouter.getInstance()
                .build("/select/doctorlistfordepart")
                .withSerializable("KEY_DATA_SERIALIZABLE", department)
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                .withBoolean("mHideDateList", Boolean.valueOf(true))
                .navigation(getActivity());

    }

    /**
     * Builds a new dialog on each call and stores it in popupDialog, so the button handlers
     * dismiss the dialog currently showing.
     */
    private void showTransferTypePopup() {
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_item_popupwindows, null);
        popupDialog = (new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.Herily_Theme_Dialog_Alert)).build();
        popupDialog.setView(popupView);
        // Window features must be requested before the dialog's content is set up, so this call
        // comes before show().
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.show();
        popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_popup);
        Button btnClinicTransfer = (Button) popupView.findViewById(R.id.btnclinictransfer);
        Button btnInTransfer = (Button) popupView.findViewById(R.id.btnintransfer);
        Button btnRemoteTransfer = (Button) popupView.findViewById(R.id.btnremotetransfer);
        btnClinicTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                popupLayout.clearAnimation();

            }
        });
        btnInTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                popupLayout.clearAnimation();
            }
        });
        btnRemoteTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                popupLayout.clearAnimation();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Opening the transfer-type popup, the template actions and the four toggles are not
        // blocked by workplaceMissing. The date pickers, saving and the department and doctor
        // pickers are.
        if (vId == R.id.ll_TransferType) {

            showTransferTypePopup();
        } else if (vId == R.id.lbltimeinhospitaldatepick) {
            if (workplaceMissing) {
                showWorkplaceRequiredDialog();
                return;
            }
            if (StringUtils.isBlank(inHospitalDateText.getText().toString())) {
                inHospitalDate = minDate;
            }
            // Type 1 opens the admission picker. getPickerCalendar starts it at the current
            // admission text, or at now when that text is empty.
            showDatePicker(1);
        } else if (vId == R.id.lblappointdate || vId == R.id.lloperationtime) {
            if (workplaceMissing) {
                showWorkplaceRequiredDialog();
                return;
            }
            validateAppointDate();
        } else if (vId == R.id.btn_save) {
            if (workplaceMissing) {
                showWorkplaceRequiredDialog();
                return;
            }
            submitTransfer();
        } else if (vId == R.id.lldepartment) {
            if (workplaceMissing) {
                showWorkplaceRequiredDialog();
                return;
            }
            openDepartmentPicker();
        } else if (vId == R.id.lldoctor) {
            if (workplaceMissing) {
                showWorkplaceRequiredDialog();
                return;
            }

            // Builds a department from the current departId and organId. These start from the
            // login employment and follow the last picked doctor.
            Department department = new Department();
            department.setDeptId(departId);
            department.setOrganId(organId);
            department.setName("选择医生");
            openDoctorList(appContext, department);
        } else if (vId == R.id.lbladdtemplate) {
            saveTemplate();
        } else if (vId == R.id.lblchoosetemplate) {
            openTemplateList();
        } else if (vId == R.id.tv_near) {
            updateTabState(1, nearbyFlag);
        } else if (vId == R.id.tv_inhospitalcheck) {
            updateTabState(2, inHospitalCheckFlag);
        } else if (vId == R.id.tv_operation) {
            updateTabState(3, operationFlag);
        } else if (vId == R.id.tv_zhuyuancheck) {
            updateTabState(4, zhuyuanCheckFlag);
        }

    }

    /**
     * Saves the condition text as a template for the logged-in doctor. It passes the same "1"
     * argument that openTemplateList passes to the list screen. Blank text is refused before any
     * request is made.
     */
    private void saveTemplate() {
        if (StringUtils.isBlank(conditionEdit.getText().toString())) {
            ToastHelper.show("请输入模板内容", Toast.LENGTH_SHORT);
            return;
        }
        SaveDoctorTempRequest saveRequest = new SaveDoctorTempRequest(getActivity(), Integer.parseInt(AppSession.doctorId), "1", conditionEdit.getText().toString());
        saveRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int error, String msg) {
                ToastHelper.show(getActivity().getString(R.string.ngr_appoint_consultation_baocunshibai), Toast.LENGTH_SHORT);
            }
        });
        saveRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // On any code other than 200, the server's msg is shown. If msg is missing,
                    // getString throws and the exception is only logged, so no toast appears.
                    if (jsonObject.getInt("code") == 200) {
                        ToastHelper.show(getActivity().getString(R.string.ngr_appoint_consultation_baocunchenggong), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.show(jsonObject.getString("msg"), Toast.LENGTH_SHORT);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        saveRequest.sendRequest();
    }

    private void openTemplateList() {
        DoctorTemplateListActivity.launch(getActivity(), "1");
    }

    /**
     * Scopes the department choice to the login doctor's organ, not to organId, which a doctor
     * selection may have changed.
     */
    private void openDepartmentPicker() {
        SelectDepartmentForConfirmActivity.start(getActivity(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());


    }

    /**
     * An operation time can only be picked once an admission time exists, because the operation
     * picker compares against it. When the admission time is missing, the dialog's button opens
     * the admission picker instead.
     */
    private void validateAppointDate() {
        if (StringUtils.isBlank(inHospitalDateText.getText().toString())) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setTitle(
                    getActivity().getString(R.string.ngr_appoint_zhuanzhen_tips));
            builder.setMessage(getActivity().getString(
                    R.string.ngr_appoint_zhuanzhen_pleasechooseruyuandate));
            builder.setLeftButton(
                    getActivity().getString(R.string.ngr_appoint_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showDatePicker(1);
                        }
                    });
            builder.show();
            return;
        }
        if (StringUtils.isBlank(appointDateText.getText().toString())) {
            inHospitalDate = minDate;
        }
        showDatePicker(2);
    }

    /**
     * Checks the form in a fixed order and stops at the first gap: admission time, then operation
     * time when the operation toggle is on, then prepayment. Each gap reopens the matching picker
     * or focuses the field. Only a complete form reaches the request. Both the success and failure
     * paths close the loading dialog and post the list and detail refresh events.
     */
    private void submitTransfer() {
        // This local Transfer hides the field of the same name. The transfer from transferModel is
        // only read, through transferId and diagnosisName, and is never changed.
        Transfer transfer = new Transfer();
        AppointInhosp appointInhosp = new AppointInhosp();
        clinicTime = inHospitalDateText.getText().toString();
        if (StringUtils.isBlank(clinicTime)) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setTitle(getActivity().getString(R.string.ngr_appoint_zhuanzhen_tips));
            builder.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleasechooseruyuandate));
            builder.setLeftButton(getActivity().getString(R.string.ngr_appoint_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showDatePicker(1);
                        }
                    });
            builder.show();
            return;
        } else if (operationFlag) {
            isOperation = 1;
            String operationDate = appointDateText.getText().toString();
            // Adds seconds to the picker's minute-precision text, so "yyyy-MM-dd HH:mm" becomes
            // "yyyy-MM-dd HH:mm:ss"; for example 09:30 becomes 09:30:00. This runs before the
            // blank check, but a blank date returns right after.
            appointInhosp.setOperationDate(operationDate + ":00");
            if (StringUtils.isBlank(operationDate)) {
                ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_shoushudate), Toast.LENGTH_SHORT);
                showDatePicker(2);
                return;
            }
        } else
            isOperation = 0;
        returnMessage = conditionEdit.getText().toString();
        transfer.setTransferStatus(1);
        transfer.setTransferId(transferId);

        transfer.setDiagianName(diagnosisName);
        // The agree doctor is always the logged-in doctor. The confirm doctor is whoever was last
        // picked, or the logged-in doctor if none was.
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        transfer.setAgreeDoctor(doctorId);
        transfer.setConfirmDoctor(confirmDoctorId);
        transfer.setConfirmOrgan(organId);
        transfer.setConfirmDepart(departId);
        // Adds the same ":00" seconds suffix to the admission time, matching the operation date's
        // format.
        transfer.setConfirmClinicTime(clinicTime + ":00");
        transfer.setReturnMess(returnMessage);
        transfer.setTransferResultType(2);
        String money = moneyEdit.getText().toString();
        if (StringUtils.isBlank(money)) {
            ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_jianyiyujiaojin), Toast.LENGTH_SHORT);
            moneyEdit.requestFocus();
            // Toggles the soft keyboard so the newly focused money field can be typed into. If the
            // keyboard is already showing, toggling hides it.
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        // The money field only has its leading zeros removed, so any text that is not an int makes
        // parseInt throw here. That includes values above Integer.MAX_VALUE, such as 12000000000.
        prepayment = Integer.parseInt(money);

        appointInhosp.setClinicDepart(clinicDepart);
        appointInhosp.setPrepayment(prepayment);
        // Each boolean toggle becomes the 0/1 value the server fields take; for example, a
        // selected nearby tab sends nearbyReceive 1.
        if (nearbyFlag == true)
            nearbyReceive = 1;
        else
            nearbyReceive = 0;
        appointInhosp.setNearbyReceive(nearbyReceive);
        if (inHospitalCheckFlag == true)
            admissionExamFlag = 1;
        else
            admissionExamFlag = 0;
        if (zhuyuanCheckFlag == true)
            specialExamFlag = 1;
        else
            specialExamFlag = 0;
        appointInhosp.setSpecialExam(specialExamFlag);
        appointInhosp.setAdmissionExam(admissionExamFlag);
        appointInhosp.setIsOperation(isOperation);

        LoadingDialog.show(getActivity(), getActivity().getString(R.string.ngr_appoint_zhuanzhen_tijiaozhongwait), false,
                false);
        ConfirmInHospitalTransferAction action = new ConfirmInHospitalTransferAction(getActivity(), transfer, appointInhosp);
        action.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int error, String msg) {

                LoadingDialog.dismiss();

                // A failed request still posts both refresh events, so subscribers reload whatever
                // the server now holds.
                EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
            }
        });
        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {

                LoadingDialog.dismiss();


                EventBus.getDefault().post(new HosAppointActivity.HosAppointActivityParam());
                EventBus.getDefault().post(new HosAppointDetailActivity.TransferdetaiParam());
                // Success is detected by finding "code":200 in the raw body, with optional spaces
                // around the colon, without parsing it. Any other body is parsed, and any other
                // code shows a dialog: the server's msg from 600 up, the app's own text below.
                if (NetErrorHelper.isCode200(responseInfo.result)) {
                    ActivityStack.finishBetween(HosAppointDetailActivity.class, ConfirmHosAppointActivity.class);
                    ActivityStack.finishInstances(ConfirmHosAppointActivity.class);
                    ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_confirmzhuanzhen), Toast.LENGTH_SHORT);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // Reached only when the raw-body match failed. The parsed code is checked
                        // again before the dialog is shown.
                        if (jsonObject.getInt("code") != 200) {
                            ConfirmDialog.show(getActivity(), NetErrorHelper.errorMessage(getActivity(), jsonObject.getInt("code"), jsonObject.optString("msg")), new DialogClickListener() {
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
        action.sendRequest();
    }

    /**
     * type 1 picks the admission time, any other value the operation time.
     */
    private void showDatePicker(final int type) {

        // Both picker types share this code. The picker shows year, month, day, hour and minute
        // with no seconds, which matches the "yyyy-MM-dd HH:mm" pattern used for parsing. A
        // rejected pick shows a dialog whose button reopens the same picker type, so the user goes
        // round until a valid time is picked or the dialog is left.
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(),
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        inHospitalDate = inputDateFormat.format(date);
                        if (type == 1) {
                            // Admission times earlier than the current moment, or earlier than
                            // minDate when the organ's referral-day count came back positive, are
                            // rejected. The message shows minDate only in that positive case;
                            // otherwise a generic invalid-date text is used.
                            if (date.getTime() - System.currentTimeMillis() < 0
                                    || (referralDays > 0 && date.getTime() < parseToMillis(minDate))) {
                                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(
                                        getActivity());
                                if (referralDays <= 0) {
                                    builder.setMessage(
                                            getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleasechooseyouxiaodate));
                                } else {
                                    builder.setMessage("入院时间应在" + minDate + "之后");
                                }

                                builder.setLeftButton(
                                        getActivity().getString(R.string.ngr_appoint_sure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                showDatePicker(1);
                                            }
                                        });
                                builder.show();
                                return;
                            }
                            // Only an accepted admission time reaches the text view, which is the
                            // value that submitTransfer and the operation check read.
                            inHospitalDateText.setText(inHospitalDate);
                        } else {
                            // The operation time must be strictly later than the admission time.
                            // With admission at 10:00, an operation at 10:00 gives a difference of
                            // 0 and is rejected. If the admission text failed to parse,
                            // parseToMillis returns 0, and any time after the epoch passes.
                            if (date.getTime() - parseToMillis(inHospitalDateText.getText().toString()) <= 0) {
                                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(
                                        getActivity());
                                builder.setMessage(getActivity().getString(
                                        R.string.ngr_appoint_zhuanzhen_shoushudateminruyuandate));
                                builder.setLeftButton(getActivity().getString(R.string.ngr_appoint_sure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                showDatePicker(2);
                                            }
                                        });
                                builder.show();
                                return;
                            }
                            appointDateText.setText(inHospitalDate);
                        }

                    }
                })

                .setType(new boolean[]{true, true, true, true, true, false})
                .setDate(getPickerCalendar(type))
                .build();
        pvTime.show();
    }

    /**
     * Starts the picker at the time already shown for that type: admission text for type 1,
     * operation text otherwise. An empty field starts it at the current moment.
     */
    private Calendar getPickerCalendar(int type) {
        if (type == 1) {
            if (StringUtils.isBlank(inHospitalDateText.getText().toString())) {
                return Calendar.getInstance();
            } else {
                return parseToCalendar(inHospitalDateText.getText().toString());
            }
        }
        if (StringUtils.isBlank(appointDateText.getText().toString())) {
            return Calendar.getInstance();
        }
        return parseToCalendar(appointDateText.getText().toString());
    }

    /**
     * On a parse failure the exception is logged and the calendar stays at the current time. The
     * picker then opens at now instead of failing.
     */
    private Calendar parseToCalendar(String strDate) {
        Calendar calendar = Calendar.getInstance();

        try {
            Date date = inputDateFormat.parse(strDate);
            calendar.setTime(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * On a parse failure it returns 0, the epoch, so the caller's comparison treats the unparsable
     * time as far in the past.
     */
    private long parseToMillis(String strDate) {
        try {
            Date date = inputDateFormat.parse(strDate);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register in onAttach(Context). Receiving events after detach would touch
        // views this fragment no longer owns.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives the tab's current state, stores its negation, and then styles the tab for the new
     * state. For example, nearbyFlag false becomes true and the tab turns blue; a second click
     * turns it back to gray. Type 3 also shows or hides the operation-time row. Types outside 1 to
     * 4 change nothing.
     */
    public void updateTabState(int type, boolean currentState) {
        switch (type) {
            case 1:
                nearbyFlag = !currentState;
                if (currentState) {
                    nearText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    nearText.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    nearText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    nearText.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
            case 2: // 入院检查
                inHospitalCheckFlag = !currentState;
                if (currentState) {
                    inHospitalCheckText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    inHospitalCheckText.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    inHospitalCheckText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    inHospitalCheckText.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
            case 3: // 手术
                operationFlag = !currentState;
                // Hiding the row does not clear appointDateText, but an operation date is only
                // sent while operationFlag is true.
                if (operationFlag) {
                    operationTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    operationTimeLayout.setVisibility(View.GONE);
                }
                if (currentState) {
                    operationText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    operationText.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    operationText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    operationText.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
            case 4:
                zhuyuanCheckFlag = !currentState;
                if (currentState) {
                    zhuyuanCheckText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    zhuyuanCheckText.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    zhuyuanCheckText.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    zhuyuanCheckText.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
        }
    }

    /**
     * Builds the dialog on the first call and keeps the builder, so later calls only call show()
     * on it. The right button goes to the "/settings/myworkplace" route.
     */
    private void showWorkplaceRequiredDialog() {
        if (workplaceDialog != null) {
            workplaceDialog.show();
        } else {
            workplaceDialog = new ConfirmDialog.AlertDialogBuilder(getActivity());
            workplaceDialog.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_youmustsetworkplacefirst));
            workplaceDialog.setLeftButton(getActivity().getString(R.string.ngr_appoint_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            workplaceDialog.setRightButton(getActivity().getString(R.string.ngr_appoint_zhuanzhen_gotoset),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
                        }
                    }).build().show();
        }
    }
}
