/*
 * Lets the receiving doctor accept a transfer as an in-hospital admission and send the
 * confirmation to the server. On view creation it reads the transfer from the host activity and
 * fills the confirming doctor, department and organ from the logged-in user's employment. It then
 * asks the server how many days ahead an admission must be booked, which sets minInhospitalDate,
 * and starts a StartTransferAddExcTask for the transfer. The doctor picks an admission date,
 * optionally a surgery date, toggles four options, writes the condition text and enters a
 * prepayment. submitTransfer checks these in order and sends a Transfer plus an AppointInhosp. A
 * picked doctor arrives through a ModuleDispatcher subscription and a condition template through
 * EventBus, and both write into the fields that submitTransfer later reads.
 */
package com.syteza.ngaridoctor.transfer;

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
import android.widget.ImageView;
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
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.GetApplyReferralDateNumRequest;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorTemplateListActivity;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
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
 * 功能描述 确认转诊转入院（接收转诊） 主界面
 */
public class ConfirmInhospitalTransferFragment extends SysFragment implements View.OnClickListener {
    private ConfirmTransferActivity transferActivity;
    private TransferDetailModel transferDetailModel;   //转诊详情对象
    private Transfer transfer;                    //转诊单对象
    /**
     * May be null; only the clinic-transfer button of the type dialog calls it, passing 1, and the
     * null check there skips the call.
     */
    private ResultCallback transferTypeCallback;     //转诊类型按钮事件回调对象

    private LinearLayout transferTypeLayout; //转诊类型列表
    /**
     * 入院科室
     **/
    private TextView departmentView;
    /**
     * 具体入院医生名称
     */
    private TextView doctorNameView;
    /**
     * 科室布局
     */
    private LinearLayout departmentLayout;
    //医生布局
    private LinearLayout doctorLayout;
    private TextView inhospitalDateView;//入院时间
    private TextView nearView;//就近接诊
    private ImageView departmentMoreIcon;
    private ImageView doctorMoreIcon;
    /**
     * 入院检查
     **/
    private TextView inhospitalCheckView;
    /**
     * 住院特殊检查
     **/
    private TextView zhuyuanCheckView;
    /**
     * 手术安排
     **/
    private TextView operationView;
    /**
     * 手术时间
     **/
    private TextView appointDateView;
    private TextView addTemplateView; //保存模板布局
    private TextView chooseTemplateView; //选择模板
    private EditText conditionEdit;                  //病情、治疗情况编辑框
    private EditText moneyEdit;                      //预存金额编辑框
    private TextView wordCountView;                  //病情、治疗情况字数提示
    /**
     * Written by every picker selection, including one that is then rejected. Before a picker
     * opens on an empty field it is reset to minInhospitalDate, but the picker's starting date
     * comes from getPickerInitialCalendar, not from this field.
     */
    private String selectedDate;                     //保存选择的时间字符串
    /**
     * Set to 0 or 1 from admissionCheckSelected only inside submitTransfer, just before it is
     * copied into AppointInhosp.
     */
    private int admissionExam;                          // 是否需要入院检查
    /**
     * Set to 0 or 1 from specialExamSelected only inside submitTransfer.
     */
    private int specialExam;                    //  是否需要床位等住院特殊检查（床位等）
    private LinearLayout operationTimeLayout;      //手术时间布局
    /**
     * 1 when operationSelected at submit, otherwise 0. It stays null until the first submit
     * attempt gets past the admission date check.
     */
    private Integer isOperation;                   //是否安排手术
    InputMethodManager inputMethodManager = null;
    //选中状态
    private boolean nearbyReceiveSelected = false;     //就近接收
    private boolean admissionCheckSelected = false;    //入院检查
    private boolean specialExamSelected = false;       //住院特殊检查
    private boolean operationSelected = false;           //手术安排

    private LinearLayout popupLayout;
    private AlertDialog popupDialog;
    //弹出转诊类型框
    private Context appContext;
    //全局上下文
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    //时间格式转换器
    private SimpleDateFormat dateFormat;
    /**
     * 转诊单ID
     **/
    private Integer transferId;
    /**
     * 医生ID
     **/
    private Integer doctorId;
    /**
     * 确认科室ID
     **/
    private Integer departmentId;
    /**
     * 确认医生所在机构id
     **/
    private Integer organId;
    /**
     * 诊断名称
     **/
    private String diagnosisName;
    /**
     * 确认医生ID
     **/
    private Integer confirmDoctorId;
    /**
     * 病情、治疗情况
     **/
    private String returnMessage;
    /**
     * 入院科室ID
     **/
    private Integer clinicDepartId;
    /**
     * 预存金额
     **/
    private Integer prepayment;
    /**
     * 就近接收
     **/
    private Integer nearbyReceive = 0;
    /**
     * Starts as the current minute. Once the advance-days reply arrives it becomes midnight of the
     * day advanceDays ahead. If the request fails it keeps the creation time.
     */
    private String minInhospitalDate; //最小入院日期
    /**
     * 需预约天数
     **/
    private int advanceDays = 0;
    /**
     * While true, the date pickers, the save button and the department and doctor rows show the
     * workplace dialog instead of acting. Template buttons and option toggles are not gated.
     */
    private boolean workplaceMissing = false; //需要补全工作地信息
    /**
     * Built on the first showWorkplaceDialog call and reused after that.
     */
    private ConfirmDialog.AlertDialogBuilder workplaceDialog;

    /**
     * Copied from the admission date field at each submit; an empty value stops the submit.
     */
    private String inhospitalTime;
    //入院时间

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Lets onEventMainThread receive template events. It is paired with the unregister in
        // onDetach, so a second attach without a detach would register twice.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout_* attributes are not applied.
        mRootView = inflater.inflate(R.layout.ngr_appoint_fragment_confirminhospitaltransfer, null);
        appContext = getActivity().getApplicationContext();     //获取全局ApplicationContext
        // The host must be a ConfirmTransferActivity, or this cast throws; the transfer detail and
        // the type-switch callback both come from it.
        transferActivity = (ConfirmTransferActivity) getActivity();
        //外部传入转诊详情模型
        transferDetailModel = transferActivity.transferDetail;
        // transferDetail must already be set on the activity before this view is created, or this
        // line throws a NullPointerException.
        transfer = transferDetailModel.transfer;
        //初始化数据对象
        transferTypeCallback = transferActivity.getSwitchListener();        //初始化切换事件回调对象
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        selectedDate = dateFormat.format(new Date());
        // Provisional value. It is replaced when the advance-days request in loadTransferInfo
        // succeeds.
        minInhospitalDate = dateFormat.format(new Date());
        // Must run after transfer is assigned, because bindViews reads requestMode and then calls
        // loadTransferInfo.
        bindViews(mRootView);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The subscription lasts until the DETACH event.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                applyDoctor(doctor);
            }
        }, bindUntilEvent(FragmentEvent.DETACH));
    }

    /**
     * Rejects a team doctor with a toast. Otherwise it takes the doctor's ID as confirmDoctorId
     * and replaces the department and organ, so a later doctor list opens on this doctor's
     * department. clinicDepartId is not changed here. doctorId is overwritten again at submit, so
     * only confirmDoctorId carries this choice into the request.
     */
    private void applyDoctor(Doctor doctor) {
        if (doctor.getTeams()) {
            ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_zhuzhidoctorcannottuandui), Toast.LENGTH_SHORT);
        } else {
            doctorId = doctor.getDoctorId();
            confirmDoctorId = doctor.getDoctorId();
            departmentId = doctor.getDepartment();
            organId = doctor.getOrgan();
            doctorNameView.setText(doctor.getName());
            departmentView.setText(doctor.getDepartmentText());
            ((SysFragmentActivity) getActivity()).clearThisTopActivity();
        }
    }

    /**
     * Appends the chosen template to the existing condition text instead of replacing it, then
     * puts the cursor at the end. Nothing here checks the result against the 500-character count
     * shown below.
     */
    public void onEventMainThread(DoctorTemplateListActivity.TemplateEvent event) {
        Doctortemp template = event.getTemplate();
        String oldText = conditionEdit.getText().toString();
        conditionEdit.setText(oldText + template.getTempText());
        conditionEdit.setSelection(conditionEdit.length());
    }
    /**
     * 初始化界面元素
     *
     * @param rootView
     */
    private void bindViews(View rootView) {
        nearView = (TextView) rootView.findViewById(R.id.tv_near);
        operationView = (TextView) rootView.findViewById(R.id.tv_operation);//手术安排
        inhospitalCheckView = (TextView) rootView.findViewById(R.id.tv_inhospitalcheck);//入院检查
        zhuyuanCheckView = (TextView) rootView.findViewById(R.id.tv_zhuyuancheck);//是否需要住院检查
        addTemplateView = (TextView) rootView.findViewById(R.id.lbladdtemplate);
        chooseTemplateView = (TextView) rootView.findViewById(R.id.lblchoosetemplate);
        wordCountView = (TextView) rootView.findViewById(R.id.lbltextnumber);
        departmentLayout = (LinearLayout) rootView.findViewById(R.id.lldepartment);
        doctorLayout = (LinearLayout) rootView.findViewById(R.id.lldoctor);

        conditionEdit = (EditText) rootView.findViewById(R.id.edtpatientcondition);

        // While a finger is on the condition box, the parent is asked not to intercept touches, so
        // a scrolling container does not take drags meant for the text. The request is released on
        // ACTION_UP. Returning false still lets the EditText handle the event itself.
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With 460 characters typed, wordLeft is 40, so the counter shows in the secondary
                // color. At 495 it is 5 and turns red. Above 50 it is INVISIBLE, which keeps its
                // layout space.
                int wordLeft = 500 - conditionEdit.getText().toString().length();
                wordCountView.setText(wordLeft + "");

                if (wordLeft <= 50) {
                    wordCountView.setVisibility(View.VISIBLE);
                } else {
                    wordCountView.setVisibility(View.INVISIBLE);
                }

                if (wordLeft <= 10) {
                    wordCountView.setTextColor(getActivity().getResources().getColor(R.color.red));
                } else {
                    wordCountView.setTextColor(getActivity().getResources().getColor(R.color.ngr_textColorSecondary));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        moneyEdit = (EditText) rootView.findViewById(R.id.edtmoney);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips one leading zero when there are at least two characters. Because setText
                // fires this watcher again, "005" becomes "05" and then "5". A single "0" is kept,
                // since its length is 1.
                String oldMoney = moneyEdit.getText().toString();
                if (oldMoney.length() >= 2) {
                    if (oldMoney.substring(0, 1).equals("0")) {
                        moneyEdit.setText(oldMoney.substring(1, oldMoney.length()));
                        moneyEdit.setSelection(moneyEdit.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        operationTimeLayout = (LinearLayout) rootView.findViewById(R.id.lloperationtime);
        departmentView = (TextView) rootView.findViewById(R.id.lbldepartment);
        doctorNameView = (TextView) rootView.findViewById(R.id.lbldoctor);
        appointDateView = (TextView) rootView.findViewById(R.id.lblappointdate);
        inhospitalDateView = (TextView) rootView.findViewById(R.id.lbltimeinhospitaldatepick);

        transferTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_TransferType);
        transferTypeLayout.setFocusable(true);

        departmentMoreIcon = (ImageView) findViewById(R.id.iv_department_more);
        doctorMoreIcon = (ImageView) findViewById(R.id.iv_doctor_more);
        // In requestMode 0 the department and doctor rows are locked. Hiding the arrows matches
        // the early returns in onClick for those two rows.
        if (transfer.requestMode == 0) {
            departmentMoreIcon.setVisibility(View.INVISIBLE);
            doctorMoreIcon.setVisibility(View.INVISIBLE);
        }
        // The IDs listed here are the ones the branches of onClick handle.
        setClickableItems(new int[]{R.id.tv_near, R.id.tv_operation, R.id.tv_inhospitalcheck, R.id.tv_zhuyuancheck, R.id.ll_TransferType,//转诊方式选择
                R.id.lbltimeinhospitaldatepick, R.id.lblappointdate, R.id.btn_save, R.id.lldepartment, R.id.lldoctor, R.id.lbladdtemplate,
                R.id.lblchoosetemplate, R.id.lloperationtime});             //绑定自定义方法响应点击事件

        // Runs last because it writes into doctorNameView and departmentView, which are found
        // above.
        loadTransferInfo();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //初始化确认医生、科室信息，获取最小入院日期并提交转诊单状态
    private void loadTransferInfo() {
        transfer.getTargetDoctorText();
        // By default the confirming doctor, department and organ are the logged-in doctor's own;
        // applyDoctor can replace them later.
        Employment employment = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment();

        transferId = transfer.getTransferId();
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        confirmDoctorId = doctorId;
        diagnosisName = transfer.getDiagianName();
        departmentId = employment.getDepartment();
        String departmentName = employment.getDepartmentText();
        organId = employment.getOrganId();
        // Set once from the logged-in doctor's department and sent as the AppointInhosp clinic
        // department, whatever doctor is picked later.
        clinicDepartId = departmentId;

        doctorNameView.setText(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getName());

        departmentView.setText(departmentName);
        // Asks how many days in advance the confirming organ requires for admission; the reply
        // sets advanceDays and minInhospitalDate.
        GetApplyReferralDateNumRequest request = new GetApplyReferralDateNumRequest();
        request.organid = organId;
        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {

                // The reply must be a plain integer string, or parseInt throws inside this
                // callback. With "3" and a current time of day D 14:25, the calendar moves to day
                // D+3 14:25, and the substring keeps "yyyy-MM-dd" to give day D+3 at "00:00".
                // Adding to DAY_OF_MONTH rolls over month and year ends.
                advanceDays = Integer.parseInt(s);
                Date currentDate = new Date();
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(currentDate);
                calendar.add(Calendar.DAY_OF_MONTH, advanceDays);
                Date aNewDate = calendar.getTime();
                minInhospitalDate = dateFormat.format(aNewDate);
                minInhospitalDate = minInhospitalDate.substring(0, 10) + " 00:00";
            }
        }, new JsonHttpUtil.FailCallback() {
            // A failure is ignored, so advanceDays stays 0 and minInhospitalDate keeps the
            // creation time.
            @Override
            public void onFail(int errorCode, String message) {

            }
        });

        // AppSession.doctorId is held as a String and must parse as an int here.
        StartTransferAddExcTask transfertaskAddExc = new StartTransferAddExcTask(getActivity(), transferId, Integer.parseInt(AppSession.doctorId));
        transfertaskAddExc.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String failMsg) {

            }
        });

        transfertaskAddExc.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    org.json.JSONObject jobj = new org.json.JSONObject(responseInfo.result);

                    // Only a response whose code is 200 posts a TransferdetaiParam event; other
                    // codes and failures are silent.
                    if (jobj.getInt("code") == 200) {
                        TransferDetailActivity.TransferdetaiParam param = new TransferDetailActivity.TransferdetaiParam();
                        EventBus.getDefault().post(param);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        transfertaskAddExc.execute();
    }

    /**
     * 选择医生页面
     */
    public void openDoctorList(Context app, Department department) {
        ARouter.getInstance().build("/select/doctorlistfordepart")
                .withSerializable("KEY_DATA_SERIALIZABLE", department)
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                .withBoolean("mHideDateList", Boolean.valueOf(true))
                .navigation(ConfirmInhospitalTransferFragment.this.getActivity());
    }

    //转诊方式选择框
    private void showTransferTypeDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_appoint_item_popupwindows, null);
        // A new dialog is built on each call; popupDialog keeps only the latest one, which the
        // button handlers dismiss.
        popupDialog = new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.Herily_Theme_Dialog_Alert).build();
        popupDialog.setView(view);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.show();

        popupLayout = (LinearLayout) view.findViewById(R.id.ll_popup);
        Button btnclinictransfer = (Button) view.findViewById(R.id.btnclinictransfer);
        Button btnintransfer = (Button) view.findViewById(R.id.btnintransfer);
        Button btnremotetransfer = (Button) view.findViewById(R.id.btnremotetransfer);

        // Only this button reports a type change to the host, with the value 1; the other two
        // buttons just close the dialog.
        btnclinictransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transferTypeCallback != null) {
                    transferTypeCallback.onResult(1);
                }
                popupDialog.dismiss();
                popupLayout.clearAnimation();
            }
        });
        btnintransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                popupLayout.clearAnimation();
            }
        });
        btnremotetransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
                popupLayout.clearAnimation();

            }
        });

    }

    /**
     * 绑定点击事件监听器
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch handles one ID registered in bindViews. For the department and doctor rows,
        // the requestMode check comes before the workplace check, so locked rows never show the
        // workplace dialog.
        if (id == R.id.ll_TransferType) {//选择转诊类型
            showTransferTypeDialog();

        } else if (id == R.id.lbltimeinhospitaldatepick) {//选择入院时间
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            // On a first pick, selectedDate starts at the minimum admission date instead of the
            // creation time.
            if (StringUtils.isEmpty(inhospitalDateView.getText().toString())) {
                selectedDate = minInhospitalDate;
            }
            showDatePicker(1);

        } else if (id == R.id.lblappointdate || id == R.id.lloperationtime) {
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            checkAppointDate();
        } else if (id == R.id.btn_save) {//确认转诊
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            submitTransfer();

        } else if (id == R.id.lldepartment) {//选择科室
            if (transfer.requestMode == 0) {
                return;
            }
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            selectDepartment();
        } else if (id == R.id.lldoctor) {//选择医生
            //假如只申请了科室，则只能选科室
            if (transfer.requestMode == 0) {
                return;
            }
            if (workplaceMissing) {
                showWorkplaceDialog();
                return;
            }
            // The list opens on the current departmentId and organId, which are the logged-in
            // doctor's own at first or the last picked doctor's after applyDoctor.
            Department department = new Department();
            department.setDeptId(departmentId);
            department.setOrganId(organId);
            department.setName("选择医生");
            openDoctorList(appContext, department);
        } else if (id == R.id.lbladdtemplate) {           //添加病情回复模板
            addTemplate();
        } else if (id == R.id.lblchoosetemplate) {         //选择病情回复模板
            chooseTemplate();
        } else if (v.getId() == R.id.tv_near) {//就近接收
            // Each option passes its current flag, and updateOptionState stores the inverse, so
            // each tap toggles the option.
            updateOptionState(1, nearbyReceiveSelected);
        } else if (v.getId() == R.id.tv_inhospitalcheck) {//是否需要入院检查
            updateOptionState(2, admissionCheckSelected);
        } else if (v.getId() == R.id.tv_operation) {//手术安排
            updateOptionState(3, operationSelected);
        } else if (v.getId() == R.id.tv_zhuyuancheck) {//是否需要住院特殊检查（床位等）
            updateOptionState(4, specialExamSelected);
        }
    }

    /**
     * 添加病情回复模板
     */
    private void addTemplate() {
        // An empty box gets a toast; otherwise the text is saved as a template of type "1", the
        // same type that chooseTemplate lists.
        String patientCondition = conditionEdit.getText().toString();
        if (StringUtils.isEmpty(patientCondition)) {
            ToastHelper.show("请输入模板内容", Toast.LENGTH_SHORT);
        } else {
            SaveDoctorTempRequest saveDoctorTempRequest = new SaveDoctorTempRequest(getActivity(), Integer.parseInt(AppSession.doctorId), "1", patientCondition);
            saveDoctorTempRequest.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String failMsg) {
                    ToastHelper.show(getActivity().getString(R.string.ngr_appoint_consultation_baocunshibai), Toast.LENGTH_SHORT);
                }
            });

            saveDoctorTempRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        org.json.JSONObject jobj = new org.json.JSONObject(responseInfo.result);
                        // Code 200 shows the saved toast; any other code shows the server's msg.
                        // Unparseable JSON only prints a stack trace.
                        if (jobj.getInt("code") == 200) {
                            ToastHelper.show(getActivity().getString(R.string.ngr_appoint_consultation_baocunchenggong), Toast.LENGTH_SHORT);
                        } else {
                            ToastHelper.show(jobj.getString("msg"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            saveDoctorTempRequest.sendRequest();
        }
    }
    /**
     * 选择病情回复模板
     */
    private void chooseTemplate() {
        DoctorTemplateListActivity.launch(getActivity(), "1");
    }

    /**
     * 选择科室
     */
    private void selectDepartment() {
        SelectDepartmentForConfirmActivity.start(getActivity(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());
    }

    //验证预约手术时间
    private void checkAppointDate() {
        if (StringUtils.isEmpty(inhospitalDateView.getText().toString())) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setTitle(getActivity().getString(R.string.ngr_appoint_zhuanzhen_tips));
            builder.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleasechooseruyuandate));
            builder.setPositiveButton(getActivity().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDatePicker(1);
                }
            });
            builder.show();

        } else {
            if (StringUtils.isEmpty(appointDateView.getText().toString())) {
                selectedDate = minInhospitalDate;
            }
            showDatePicker(2);
        }
    }

    //提交转诊
    private void submitTransfer() {
        AppointInhosp appointInhosp = new AppointInhosp();
        inhospitalTime = inhospitalDateView.getText().toString();
        if (StringUtils.isEmpty(inhospitalTime)) {
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
            builder.setTitle(getActivity().getString(R.string.ngr_appoint_zhuanzhen_tips));
            builder.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleasechooseruyuandate));
            builder.setPositiveButton(getActivity().getString(R.string.ngr_appoint_sure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showDatePicker(1);
                }
            });
            builder.show();
            return;
        }

        if (operationSelected) {
            isOperation = 1;
            String appointDate = appointDateView.getText().toString();
            // Set before the empty check. On an empty date the method returns, so a bare ":00"
            // value is never sent.
            appointInhosp.setOperationDate(appointDate + ":00");
            if (StringUtils.isEmpty(appointDate)) {
                ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_shoushudate), Toast.LENGTH_SHORT);
                showDatePicker(2);
                return;
            }
        } else {
            isOperation = 0;
        }

        returnMessage = conditionEdit.getText().toString();                 //获取病情、治疗情况
        Transfer transferReq = new Transfer();
        transferReq.setTransferStatus(1);
        transferReq.setTransferId(transferId);
        transferReq.setDiagianName(diagnosisName);
        // Re-read from the session so the agreeing doctor is always the logged-in doctor, while
        // confirmDoctorId may be the doctor picked through applyDoctor.
        doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        transferReq.setAgreeDoctor(doctorId);
        transferReq.setConfirmDoctor(confirmDoctorId);
        transferReq.setConfirmOrgan(organId);
        transferReq.setConfirmDepart(departmentId);
        // Field text has minute precision, so "…14:30" is sent as "…14:30:00".
        transferReq.setConfirmClinicTime(inhospitalTime + ":00");

        transferReq.setReturnMess(returnMessage);
        transferReq.setTransferResultType(2);
        String prepaymentMoney = moneyEdit.getText().toString();

        // An empty prepayment stops the submit, focuses the field and toggles the soft keyboard so
        // the amount can be typed.
        if (StringUtils.isEmpty(prepaymentMoney)) {
            String remoSuggestHintString = getActivity().getString(R.string.ngr_appoint_zhuanzhen_jianyiyujiaojin);
            ToastHelper.show(remoSuggestHintString, Toast.LENGTH_SHORT);
            moneyEdit.requestFocus();
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            return;
        }
        // Any non-digit text, or a number above Integer.MAX_VALUE, throws NumberFormatException
        // here; the watcher on this field only strips leading zeros.
        prepayment = Integer.parseInt(prepaymentMoney);
        appointInhosp.setClinicDepart(clinicDepartId);//科室
        appointInhosp.setPrepayment(prepayment);//金额
        if (nearbyReceiveSelected) {
            nearbyReceive = 1;
        } else {
            nearbyReceive = 0;
        }
        appointInhosp.setNearbyReceive(nearbyReceive);

        if (admissionCheckSelected) {
            admissionExam = 1;
        } else {
            admissionExam = 0;
        }

        if (specialExamSelected) {
            specialExam = 1;
        } else {
            specialExam = 0;
        }

        appointInhosp.setSpecialExam(specialExam);
        appointInhosp.setAdmissionExam(admissionExam);
        appointInhosp.setIsOperation(isOperation);
        // Shown with both cancel flags false and dismissed in both listeners below, so it stays up
        // until the request answers.
        LoadingDialog.show(getActivity(), getActivity().getString(R.string.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
        ConfirmInHospitalTransferAction confirmInHospitalTransferAction = new ConfirmInHospitalTransferAction(getActivity(), transferReq, appointInhosp);
        // A failure also posts the same two refresh events as a success, but leaves this screen
        // open and shows no message.
        confirmInHospitalTransferAction.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String failMsg) {
                LoadingDialog.dismiss();
                TransferActivity.TransferActivityParam param = new TransferActivity.TransferActivityParam();
                EventBus.getDefault().post(param);
                TransferDetailActivity.TransferdetaiParam param1 = new TransferDetailActivity.TransferdetaiParam();
                EventBus.getDefault().post(param1);
            }
        });

        confirmInHospitalTransferAction.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                TransferActivity.TransferActivityParam param = new TransferActivity.TransferActivityParam();
                EventBus.getDefault().post(param);
                TransferDetailActivity.TransferdetaiParam param1 = new TransferDetailActivity.TransferdetaiParam();
                EventBus.getDefault().post(param1);
                // A pattern test: "code":200, with optional spaces around the colon, counts as
                // success. Anything else falls through to a JSON parse, where any other code
                // shows a message: the server's msg from 600 up, the app's own text below.
                if (NetErrorHelper.isCode200(responseInfo.result)) {

                    // Only runs for a code-200 response, and only this branch unwinds the screen
                    // stack and shows the confirmed toast.
                    ActivityStack.finishBetween(TransferDetailActivity.class, ConfirmTransferActivity.class);
                    ActivityStack.finishInstances(ConfirmTransferActivity.class);
                    ToastHelper.show(getActivity().getString(R.string.ngr_appoint_zhuanzhen_confirmzhuanzhen), Toast.LENGTH_SHORT);
                } else {
                    try {
                        org.json.JSONObject jsonObj = new org.json.JSONObject(responseInfo.result);
                        if (jsonObj.getInt("code") != 200) {

                            // The alert's confirm handler is empty, so pressing it only closes the
                            // alert and the form stays as it was.
                            ConfirmDialog.showAlert(getActivity(), NetErrorHelper.errorMessage(getActivity(), jsonObj.getInt("code"), jsonObj.optString("msg")), new DialogClickListener() {
                                @Override
                                public void onConfirm() {
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        confirmInHospitalTransferAction.sendRequest();
    }

    /**
     * 弹出时间选择框
     */
    private void showDatePicker(final int type) {


        TimePickerView.Builder pickerBuilder = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                selectedDate = dateFormatter.format(date);
                if (type == 1) {

                    // The admission date is checked against the later of the current time and
                    // minInhospitalDate. advanceDays decides which message is shown.
                    long checkDate = date.getTime() - Math.max(System.currentTimeMillis(), parseTimeMillis(minInhospitalDate)); //入院时间不能早于当前时间
                    // With advanceDays 3 and minInhospitalDate day D+3 00:00, a pick of day D+2
                    // 18:00 is negative and names that minimum in the message. A pick of exactly
                    // day D+3 00:00 gives 0 and is accepted.
                    if (checkDate < 0) {
                        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                        if (advanceDays <= 0) {
                            String tabZhuanZhen = getActivity().getString(R.string.ngr_appoint_zhuanzhen_pleasechooseyouxiaodate);
                            builder.setMessage(tabZhuanZhen);
                        } else {
                            builder.setMessage("入院时间应在" + minInhospitalDate + "之后");
                        }
                        builder.setPositiveButton(getActivity().getString(R.string.ngr_appoint_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showDatePicker(1);
                            }
                        });
                        builder.show();
                    } else {
                        ConfirmInhospitalTransferFragment.this.inhospitalDateView.setText(selectedDate);
                    }
                } else {
                    long checkDate = date.getTime() - parseTimeMillis(inhospitalDateView.getText().toString());
                    // The surgery time must be strictly later than admission, so with admission at
                    // 09:00, a surgery time of 09:00 the same day is rejected. An empty or
                    // unparseable admission field parses to 0, so any date would pass;
                    // checkAppointDate prevents that path.
                    if (checkDate <= 0) {
                        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(getActivity());
                        String tabZhuanZhen = getActivity().getString(R.string.ngr_appoint_zhuanzhen_shoushudateminruyuandate);
                        builder.setMessage(tabZhuanZhen);

                        builder.setPositiveButton(getActivity().getString(R.string.ngr_appoint_sure), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showDatePicker(2);
                            }
                        });
                        builder.show();

                    } else {
                        ConfirmInhospitalTransferFragment.this.appointDateView.setText(selectedDate);
                    }
                }

            }
        });
        // The flags pick year, month, day, hour and minute, with no seconds, matching the
        // minute-precision format.
        TimePickerView timePickerView = pickerBuilder.setType(new boolean[]{true, true, true, true, true, false}).setDate(getPickerInitialCalendar(type)).build();
        timePickerView.show();

    }

    /**
     * An empty field opens the picker at the current time; otherwise at the time already in that
     * field.
     */
    private Calendar getPickerInitialCalendar(int type) {
        if (type == 1) {
            if (StringUtils.isEmpty(this.inhospitalDateView.getText().toString())) {
                return Calendar.getInstance();
            } else {
                return parseCalendar(this.inhospitalDateView.getText().toString());
            }
        } else {
            if (StringUtils.isEmpty(this.appointDateView.getText().toString())) {
                return Calendar.getInstance();
            } else {
                return parseCalendar(this.appointDateView.getText().toString());
            }
        }
    }

    /**
     * On a parse failure the stack trace is printed and the current time is returned.
     */
    private Calendar parseCalendar(String strDate) {
        Calendar tempCalender = Calendar.getInstance();
        try {
            Date timelyDate = dateFormatter.parse(strDate);
            tempCalender.setTime(timelyDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tempCalender;
    }

    /**
     * Returns 0 on a parse failure. In the admission check the current time then wins the
     * Math.max; in the surgery check any date passes.
     */
    private long parseTimeMillis(String strDate) {
        try {
            Date timelyDate = dateFormatter.parse(strDate);

            return timelyDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the register in onAttach(Context).
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void init(Object param) {

    }

    //点击特殊检查按钮，改变按钮背景和文字颜色
    public void updateOptionState(int index, boolean selected) {

        switch (index) {
            case 1:
                nearbyReceiveSelected = !selected;
                if (selected) {
                    nearView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    nearView.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    nearView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    nearView.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
            case 2:
                admissionCheckSelected = !selected;
                if (selected) {
                    inhospitalCheckView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    inhospitalCheckView.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    inhospitalCheckView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    inhospitalCheckView.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
            case 3:
                //手术安排
                operationSelected = !selected;
                if (operationSelected) {
                    operationTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    operationTimeLayout.setVisibility(View.GONE);
                }

                if (selected) {
                    operationView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    operationView.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    operationView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    operationView.setTextColor(getResources().getColor(R.color.textColorBlue));
                }

                break;
            case 4:
                //住院特殊检查
                specialExamSelected = !selected;
                if (selected) {
                    zhuyuanCheckView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_gray_rectangle_bg);
                    zhuyuanCheckView.setTextColor(getResources().getColor(R.color.textColorTab));
                } else {
                    zhuyuanCheckView.setBackgroundResource(R.drawable.ngr_appoint_corner_bg_blue_rectangle_bg);
                    zhuyuanCheckView.setTextColor(getResources().getColor(R.color.textColorBlue));
                }
                break;
        }
    }

    /**
     * The first call builds and shows the dialog; later calls show the same builder again. The
     * positive button only dismisses. The negative button dismisses and routes to the workplace
     * settings page.
     */
    private void showWorkplaceDialog() {

        if (workplaceDialog != null) {
            workplaceDialog.show();
        } else {
            //创建补全工作地提示框
            workplaceDialog = new ConfirmDialog.AlertDialogBuilder(getActivity());
            workplaceDialog.setMessage(getActivity().getString(R.string.ngr_appoint_zhuanzhen_youmustsetworkplacefirst));
            workplaceDialog.setPositiveButton(getActivity().getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            workplaceDialog.setNegativeButton(getActivity().getString(R.string.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
                }
            }).build().show();
        }
    }
}
