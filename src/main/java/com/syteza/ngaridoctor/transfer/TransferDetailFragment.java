/*
 * Shows the details of one transfer record, using the transfer id and a display type read from the
 * host activity's intent. onCreateView binds the views and requests the record.
 * transferDetailListener maps the response "body" into a TransferDetailModel and caches the
 * transfer, patient, documents and appointment records in fields. If the transfer has a
 * requestMpi, it makes a second request that refreshListener renders. Otherwise it fills the
 * texts, stacks status fragments into id_content and puts an apply or accept fragment into
 * id_applycontent. The host must be an AppointOrderDetail, and every child fragment receives the
 * same model under the key "transferDetailModel".
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.gridview.SysGridView;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GenericTransferAction;
import com.syteza.ngaridoctor.action.IsRelationPatientRequest;
import com.syteza.ngaridoctor.action.PatTransferByIdAction;
import com.syteza.ngaridoctor.action.StartTransferAddExcTask;
import com.syteza.ngaridoctor.appointment.AppointOrderDetail;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.OtherdocAdapter;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.bus.AppointRecord;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.dic.TransferResult;
import eh.entity.dic.TransferStatus;
import eh.entity.dic.TransferType;
import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转诊信息
 */
public class TransferDetailFragment extends Fragment {

    /**
     * Copied from the loaded transfer and compared against TransferStatus values in
     * showStatusFragment; stays 0 until the first response.
     */
    private int transferStatus = 0; //转诊状态
    private TextView diagnosisText, patientConditionText,summaryTipsText,diseaseText;
    private TextView moreText;
    /**
     * Filled from the response; the cancel button reads the first record's id and falls back to 0
     * while this is null.
     */
    private List<AppointRecord> appointRecords;
    /**
     * Created on first use and reused on later loads; a reload only refreshes the model in their
     * existing arguments bundle.
     */
    private RequestInfoApplyTransferFragment applyTransferFragment;
    private RequestInfoAcceptTransferFragment acceptTransferFragment;

    /**
     * Each execution-state fragment is created lazily and kept; cancel, refuse and fail instances
     * are shared by showContentFragment and showResultFragment.
     */
    private ZhixingCancelFragment cancelFragment;//已取消
    private ZhixingRemoteFragment remoteFragment;
    private ZhixingZhuyuanFragment zhuyuanFragment;
    private ZhixingRefusceFragment refuseFragment;//被拒
    private ZhixingNormalClinicHaveSignFragment normalClinicHaveSignFragment;
    private ZhixingNormalClinicPlusSignFragment normalClinicPlusSignFragment;
    private ZhixingSpecialPlusSignFragment specialPlusSignFragment;
    private ZhixingFailFragment failFragment;

    private SysGridView gridView;

    /**
     * The latest parsed response, handed to every child fragment; showFollowTemplate dereferences
     * it, so it is null-sensitive until a load succeeds.
     */
    private TransferDetailModel detailModel;

    private Transfer transfer = null;
    /**
     * Set only when the transfer's isAdd is non-null, so a null keeps the earlier value (false at
     * first); it selects branches in showStatusFragment.
     */
    private boolean isAdd = false;
    private Patient patient = null;
    private TextView sexText;
    private TextView ageText;
    private TextView patientNameText;
    private TextView signText;
    /**
     * Starts empty so the condition text shows "" when the transfer carries no condition.
     */
    private String patientCondition = "";
    /**
     * First taken from the patient in fillPatientInfo, then overwritten by the relation check
     * response.
     */
    private boolean relationFlag = false;
    /**
     * Starts as an empty list so fillOtherDocs can check its size; each response replaces it with
     * the model's document list.
     */
    private ArrayList<Otherdoc> otherDocs = new ArrayList<>();
    /**
     * Comes from the intent extra "transferid" (default 0) or setTransferId; requests are skipped
     * while it is 0 or negative.
     */
    private int transferId;
    private LinearLayout patientInfoLayout;

    /**
     * Intent extra "type", default 1: 1 shows the apply fragment, 2 the accept fragment, and 2
     * together with status 0 also starts StartTransferAddExcTask.
     */
    private int type;
    private Button cancelButton;

    /**
     * The host activity, cast in onCreateView; its isOffLineAppoint and isFromPatientInfo flags
     * decide what a tap on the patient row does.
     */
    private AppointOrderDetail orderDetail;
    private TransferDetailFollowTemplateFragment followTemplateFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against the container.
        View view = inflater.inflate(R.layout.ngr_appoint_fragment_transferdetail, null);
        // A host that is not an AppointOrderDetail makes this cast throw a ClassCastException.
        orderDetail = (AppointOrderDetail) getActivity();
        bindViews(view);
        // The request starts only after bindViews, because the response handlers write into the
        // bound views.
        loadTransfer();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are read here, before onCreateView starts the request that uses transferId
        // and type.
        Intent intent = getActivity().getIntent();
        type = intent.getIntExtra("type", 1);
        transferId = intent.getIntExtra("transferid", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 填充患者信息
     */
    private void fillPatientInfo() {
        try {
            if (patient != null) {

                patientNameText.setText(patient.getPatientName());
                // Only the string "1" gives the male label; any other value, null included, gives
                // the female label.
                if ("1".equals(patient.getPatientSex())) {
                    sexText.setText(getString(R.string.ngr_appoint_male));
                } else {
                    sexText.setText(getString(R.string.ngr_appoint_female));
                }

                if (patient.getBirthday() != null) {
                    try {
                        // The birthday must be in yyyy-MM-dd form; a parse failure is printed and
                        // leaves the age text unchanged.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        String age = DateUtils.calculateAge(simpleDateFormat.parse(patient.getBirthday()));

                        ageText.setText(age);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                relationFlag = patient.getRelationFlag();

                // The sign label is visible only while the patient's sign flag is set and is
                // hidden otherwise.
                if (patient.getSignFlag()) {
                    signText.setVisibility(View.VISIBLE);
                } else {
                    signText.setVisibility(View.GONE);
                }

            }


        } catch (Exception e) {
            // Any failure while filling is printed and leaves whatever fields were already set.
            e.printStackTrace();
        }
    }


    /**
     * Does nothing before bindViews has run, because scrollView is still null then.
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }


    ScrollView scrollView;

    /**
     * 绑定界面视图
     *
     * @param view
     */
    private void bindViews(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.scrollView_transfer);

        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        // The cancel button shares clickListener with the patient row and the "more" text; onStart
        // hides it again each time.
        cancelButton.setOnClickListener(clickListener);

        gridView = (SysGridView) view.findViewById(R.id.tl_gridView);
        gridView.setDividerEnabled(false);
        // The grid only gets an adapter after a response with documents, so transfer is already
        // set when an item can be tapped.
        gridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View v, int pos, long id) {
                // Opens the image viewer at the tapped position with the full document list and
                // the transfer's condition text.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/emr/viewbigpic")
                        .withInt("initIndex", pos)
                        .withString("patientCondition", transfer.getPatientCondition())
                        .withSerializable("docList", otherDocs)
                        .navigation(getActivity());
            }
        });

        moreText = (TextView) view.findViewById(R.id.tl_more);
        moreText.setOnClickListener(clickListener);

        signText = (TextView) view.findViewById(R.id.lblsign);

        patientNameText = (TextView) view.findViewById(R.id.tv_pi_name);
        ageText = (TextView) view.findViewById(R.id.lblage);
        sexText = (TextView) view.findViewById(R.id.imgsex);

        patientInfoLayout = (LinearLayout) view.findViewById(R.id.llpatientInfo);
        patientInfoLayout.setOnClickListener(clickListener);

        diagnosisText = (TextView) view.findViewById(R.id.tl_des_diacrisis);
        patientConditionText = (TextView) view.findViewById(R.id.tl_des);
        summaryTipsText=(TextView)view.findViewById(R.id.lblzhaiyaotips);
        diseaseText=(TextView)view.findViewById(R.id.tv_disease);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onCreateView, so the cancel button begins hidden; nothing in
        // this class makes it visible again.
        cancelButton.setVisibility(View.GONE);
    }


    /**
     * 加载预约信息
     */
    private void loadTransfer() {
        requestTransferDetail();
    }

    /**
     * Lets the host load a different transfer; responses write into views bound in onCreateView,
     * so call it after the view exists.
     */
    public void setTransferId(int transferId) {
        this.transferId = transferId;
        requestTransferDetail();
    }

    private void requestTransferDetail() {
        // A missing id (default 0) sends no request and leaves the page empty.
        if (transferId <= 0) {
            return;
        }
        // Asks the server for the transfer together with its appointment data; success goes to
        // transferDetailListener, while failures reach failListener and are ignored.
        GenericTransferAction transferAction = new GenericTransferAction(getActivity(), transferId, "getTransferAndAppointByIdNew");
        transferAction.setSuccessListener(transferDetailListener);
        transferAction.setFailureListener(failListener);
        transferAction.sendRequest();
    }

    /**
     * 选择显示对应的界面
     */
    protected void showStatusFragment() {

        // Statuses for planned hospitalisation or admission registration add nothing here; they
        // get only the follow template from the last line.
        if (
                transferStatus == TransferStatus.AppointmentInHospital.value() || transferStatus == TransferStatus.AdmissionRegistration.value()
        )
        {
            //预约住院或入院登记：只显示随访模板
        }
        else if (
                transferStatus == TransferStatus.AuditCompleted.value()
                        || transferStatus == TransferStatus.AdmittedHospital.value()
                        || transferStatus == TransferStatus.HospitalConfirmation.value()
                        || transferStatus == TransferStatus.TransferCompleted.value())
        {
            //已接受

            if (!isAdd && transfer.getTransferResultType()!=null && transfer.getTransferResultType() == 1) {
                // isAdd false with result type 1 shows only fragment 2, and the return also skips
                // the follow template at the end.
                showContentFragment(2);
                return;
            }
            // Because && binds tighter than ||, a remote outpatient result type shows fragment 6
            // even when isAdd is true; otherwise this needs isAdd false and an accepted result.
            if (!isAdd &&  transfer.getTransferResult()==TransferResult.Accept.value() || (transfer.getTransferResultType() !=null && transfer.getTransferResultType() == TransferType.RemoteOutpatientTransfer.value()))
            {
                showContentFragment(6);
            }
            // The ifs are independent and use add, so more than one fragment can stack in
            // id_content in a single pass.
            if (isAdd && transfer.getTransferResult()==TransferResult.Accept.value() && transfer.getTransferResultType() != null && transfer.getTransferResultType() == TransferType.OutpatientTransfer.value()) {
                showContentFragment(1);
            }

            if (isAdd && transfer.getTransferResult()==TransferResult.Accept.value() && transfer.getTransferResultType() != null && transfer.getTransferResultType() == TransferType.InpatientReferral.value()) {
                showContentFragment(5);
            }
            // For a refused result the follow template is added first, so it sits above the refuse
            // fragment; the final call below then sees it added and does nothing.
            if (transfer.getTransferResult()==TransferResult.Refuse.value()) {
                //被拒
                showFollowTemplate();
                showContentFragment(3);
            }


        }
        else if (transferStatus == TransferStatus.HospitalTreatmentFailure.value())
        {
            //住院治疗失败
            showContentFragment(7);
        }
        else if (transferStatus == TransferStatus.Canceled.value())
        {
            //取消
            showFollowTemplate();
            showContentFragment(4);
        }
        // Reached by every status except the early return above; showFollowTemplate skips a
        // template that is missing or already added.
        showFollowTemplate();
    }

    private void openMedicalRecord() {
        // Without a loaded patient, only a short toast is shown.
        if (patient == null) {
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_fail), Toast.LENGTH_SHORT);
            return;
        }
        // Opens the medical-record screen with the whole patient object.
        com.alibaba.android.arouter.launcher.ARouter.getInstance()
                .build("/emr/main")
                .withSerializable("patient", patient)
                .navigation(getActivity());
    }

    /**
     * 打开患者信息
     */

    private void openPatientInfo() {
        // Offline appointments get an information dialog whose button does nothing. When the page
        // was reached from patient info, a tap does nothing. In every other case nothing opens
        // until patient is loaded.
        if (orderDetail.isOffLineAppoint) {
            // Offline appointments only get an information dialog, and its button has no action.
            ConfirmDialog.show(getActivity(), "暂不支持查看其他渠道预约的患者信息", new DialogClickListener() {
                @Override
                public void onClick() {

                }
            });


        } else {
            // Opens the patient page by mpiId, except when the activity was opened from patient
            // info or the patient is still missing.
            if(!orderDetail.isFromPatientInfo && patient != null){
                PatientAvatarLoader.startPatientInfo(getActivity(), patient.getMpiId(), false);
            }

        }

    }

    /**
     * 显示申请或者接收信息展示和申请表单的界面
     */
    private void showApplyOrAcceptFragment(int type) {

        // Type 1 shows the apply form and type 2 the accept form; any other type commits an empty
        // transaction. replace keeps one fragment in id_applycontent.
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().
                    beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("transferDetailModel", detailModel);
            switch (type) {
                case 1:
                    if (applyTransferFragment == null) {
                        applyTransferFragment = new RequestInfoApplyTransferFragment();
                        applyTransferFragment.setArguments(bundle);
                    } else {
                        // An existing instance keeps its arguments bundle; the new model is copied
                        // into it instead of setting a new bundle.
                        applyTransferFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_applycontent, applyTransferFragment);
                    break;
                case 2:
                    if (acceptTransferFragment == null) {
                        acceptTransferFragment = new RequestInfoAcceptTransferFragment();
                        acceptTransferFragment.setArguments(bundle);
                    } else {
                        acceptTransferFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_applycontent, acceptTransferFragment);
                    break;
                default:
                    break;
            }
            // commitNow runs the transaction synchronously; any exception, such as a detached
            // activity, is printed and the screen stays as it was.
            transaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 显示转诊执行情况的界面
     */
    private void showContentFragment(int type) {
        // Codes map 1 plus-sign clinic, 2 have-sign clinic, 3 refused, 4 cancelled, 5 inpatient, 6
        // remote, 7 failed; unlike showResultFragment this uses add, so fragments accumulate in
        // id_content.
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().
                    beginTransaction();
            Bundle bundle = new Bundle();

            bundle.putSerializable("transferDetailModel", detailModel);
            switch (type) {
                case 1:
                    if (normalClinicPlusSignFragment == null) {
                        normalClinicPlusSignFragment = new ZhixingNormalClinicPlusSignFragment();
                        normalClinicPlusSignFragment.setArguments(bundle);
                    } else {
                        normalClinicPlusSignFragment.getArguments().putAll(bundle);
                    }
                    // Adding an instance that is already added makes the fragment manager throw an
                    // IllegalStateException, which ends up in the catch below.
                    transaction.add(R.id.id_content, normalClinicPlusSignFragment);
                    break;
                case 2:
                    if (normalClinicHaveSignFragment == null) {
                        normalClinicHaveSignFragment = new ZhixingNormalClinicHaveSignFragment();
                        normalClinicHaveSignFragment.setArguments(bundle);
                    } else {
                        normalClinicHaveSignFragment.getArguments().putAll(bundle);
                    }
                    transaction.add(R.id.id_content, normalClinicHaveSignFragment);
                    break;
                case 3:
                    if (refuseFragment == null) {
                        refuseFragment = new ZhixingRefusceFragment();
                        refuseFragment.setArguments(bundle);
                    } else {
                        refuseFragment.getArguments().putAll(bundle);
                    }
                    transaction.add(R.id.id_content, refuseFragment);
                    break;
                case 4:
                    if (cancelFragment == null) {
                        cancelFragment = new ZhixingCancelFragment();
                        cancelFragment.setArguments(bundle);
                    } else {
                        cancelFragment.getArguments().putAll(bundle);
                    }
                    transaction.add(R.id.id_content, cancelFragment);
                    break;
                case 5:
                    if (zhuyuanFragment == null) {
                        zhuyuanFragment = new ZhixingZhuyuanFragment();
                        zhuyuanFragment.setArguments(bundle);
                    } else {
                        zhuyuanFragment.getArguments().putAll(bundle);
                    }
                    transaction.add(R.id.id_content, zhuyuanFragment);
                    break;
                case 6:
                    if (remoteFragment == null) {
                        remoteFragment = new ZhixingRemoteFragment();
                        remoteFragment.setArguments(bundle);
                    } else {
                        remoteFragment.getArguments().putAll(bundle);
                    }
                    transaction.add(R.id.id_content, remoteFragment);
                    break;
                case 7:
                    if (failFragment == null) {
                        failFragment = new ZhixingFailFragment();
                        failFragment.setArguments(bundle);
                    } else {
                        failFragment.getArguments().putAll(bundle);
                    }
                    transaction.add(R.id.id_content, failFragment);
                    break;
                default:
                    break;
            }
            transaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 填充其他文档图片
     */
    private void fillOtherDocs() {
        // An empty list leaves the grid's current adapter in place, so the grid is not cleared.
        if (otherDocs.size() > 0) {
            gridView.setAdapter(new OtherdocAdapter(getActivity(), otherDocs));
        }
    }

    private void showTransferResult() {
        // Used for the requestMpi path: statuses 2 and 8 show the refuse screen when the result is
        // 2 and the special plus-sign screen otherwise, 7 shows the fail screen, 9 the cancel
        // screen, and any other status shows nothing.
        int status = transfer.getTransferStatus();
        switch (status) {
            case 2:
            case 8:
                if (transfer.getTransferResult() == 2) {
                    //被拒
                    showResultFragment(3);
                } else {
                    showResultFragment(1);
                }
                break;
            case 7:
                showResultFragment(7);
                break;
            case 9:
                //已取消
                showResultFragment(4);
                break;
            default:
                break;
        }
    }

    /**
     * Handles codes 1, 3, 4 and 7; replace leaves only the chosen fragment in id_content, while
     * other codes commit nothing.
     */
    private void showResultFragment(int type) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().
                    beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putSerializable("transferDetailModel", detailModel);
            switch (type) {
                case 1:
                    if (specialPlusSignFragment == null) {
                        specialPlusSignFragment = new ZhixingSpecialPlusSignFragment();
                        specialPlusSignFragment.setArguments(bundle);
                    } else {
                        specialPlusSignFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_content, specialPlusSignFragment);
                    break;
                case 3:
                    if (refuseFragment == null) {
                        refuseFragment = new ZhixingRefusceFragment();
                        refuseFragment.setArguments(bundle);
                    } else {
                        refuseFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_content, refuseFragment);
                    break;
                case 4:
                    if (cancelFragment == null) {
                        cancelFragment = new ZhixingCancelFragment();
                        cancelFragment.setArguments(bundle);
                    } else {
                        cancelFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_content, cancelFragment);
                    break;
                case 7:
                    if (failFragment == null) {
                        failFragment = new ZhixingFailFragment();
                        failFragment.setArguments(bundle);
                    } else {
                        failFragment.getArguments().putAll(bundle);
                    }
                    transaction.replace(R.id.id_content, failFragment);
                    break;
                default:
                    break;
            }
            transaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 加载预约信息监听
     */
    private ResponseHandler.SuccessListener transferDetailListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Success is decided by finding the text "code":200 in the raw response; anything else
            // is dropped without a message.
            int index = responseInfo.result.indexOf("\"code\":200");
            if (index != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    jsonObject = jsonObject.getJSONObject("body");
                    // Only the "body" object is mapped into the model; a parse or mapping error
                    // falls into the catch blocks and nothing is drawn.
                    detailModel = Config.jsonMapper.readValue(jsonObject.toString(), TransferDetailModel.class);
                    appointRecords = detailModel.appointRecords;
                    transfer = detailModel.transfer;
                    otherDocs = (ArrayList) detailModel.cdrOtherdocs;
                    patient = detailModel.patient;

                    // A non-empty requestMpi switches to a second request by the same id, rendered
                    // by refreshListener; the return skips status fragments, the apply/accept
                    // fragment and the relation check.
                    if (!StringUtils.isEmpty(transfer.getRequestMpi())) {
                        PatTransferByIdAction patTransferAction = new PatTransferByIdAction(getActivity(), transferId);
                        patTransferAction.setFailureListener(new ResponseHandler.FailureListener() {
                            @Override
                            public void processFail(int i, String s) {
                                // On failure of that second request the loading dialog is only
                                // dismissed.
                                LoadingDialog.dismiss();
                            }
                        });
                        patTransferAction.setSuccessListener(refreshListener);
                        patTransferAction.sendRequest();
                        return;
                    }
                    transferStatus = transfer.getTransferStatus();




                    // Status 0 opened with type 2 starts StartTransferAddExcTask for the logged-in
                    // doctor; its success and failure are ignored.
                    if (transferStatus == 0 && type==2) {
                        // parseInt throws on a non-numeric doctor id, and the catch below then
                        // skips the rest of this rendering.
                        StartTransferAddExcTask transferAction = new StartTransferAddExcTask(getActivity(), transferId, Integer.parseInt(AppSession.doctorId));
                        transferAction.setFailureListener(new ResponseHandler.FailureListener() {
                            @Override
                            public void processFail(int i, String s) {

                            }
                        });
                        transferAction.setSuccessListener(new ResponseHandler.SuccessListener() {
                            @Override
                            public void processSuccess(ResponseInfo<String> responseInfo) {

                            }
                        });
                        transferAction.execute();
                    }


                    // A null condition keeps the previous value, initially "".
                    if (transfer.getPatientCondition() != null) {
                        patientCondition = transfer.getPatientCondition();
                    }
                    patientConditionText.setText(patientCondition);
                    // The condition text is collapsed only when a diagnosis name is present.
                    if (transfer.getDiagianName() != null) {
                        diagnosisText.setText(transfer.getDiagianName());
                        collapseCondition();
                    }

                    if (transfer.getIsAdd() != null) {
                        isAdd = transfer.getIsAdd();
                    }


                    if (patient != null) fillPatientInfo();

                    // Status fragments go into id_content before the apply or accept fragment
                    // fills id_applycontent.
                    showStatusFragment();

                    //加载和预约无关的视图
                    showApplyOrAcceptFragment(type);
                    fillOtherDocs();
                    // The relation check needs the patient's mpiId; without one, rendering ends
                    // here.
                    if (patient == null || patient.getMpiId() == null) return;
                    // Asks whether the logged-in doctor is related to this patient;
                    // relationFlagListener stores the answer.
                    IsRelationPatientRequest relationAction = new IsRelationPatientRequest(getActivity(), patient.getMpiId(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId());
                    relationAction.setSuccessListener(relationFlagListener);
                    relationAction.checkIsRelationPatient();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 查询患者关系标志的回调
     */
    private ResponseHandler.SuccessListener relationFlagListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // The same "code":200 text check as above; the boolean "body" replaces the flag that
            // fillPatientInfo set.
            int index = responseInfo.result.indexOf("\"code\":200");
            if (index != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    boolean flag = jsonObject.getBoolean("body");
                    relationFlag = flag;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 加载失败监听
     */
    private ResponseHandler.FailureListener failListener = new ResponseHandler.FailureListener() {
        // Load failures are ignored, so the page stays empty with no message.
        @Override
        public void processFail(int i, String s) {
        }
    };


    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            // Dispatches by view id: the patient row opens patient info, "more" opens the medical
            // record, and cancel opens the cancel-reason screen.
            int id = v.getId();
            if (id == R.id.llpatientInfo) {
                openPatientInfo();
            } else if (id == R.id.tl_more) {
                openMedicalRecord();
            } else if (id == R.id.btn_cancel) {
                int appointId = 0;
                if (appointRecords != null) {
                    // Uses the first appointment record's id; 0 is sent when no records were
                    // loaded.
                    appointId = appointRecords.get(0).getAppointRecordId();
                }
                // The cancel-reason screen is started with FLAG_ACTIVITY_NEW_TASK and the
                // appointment id under "KEY_DATA_INTEGER".
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/cancelreason").withInt("KEY_DATA_INTEGER", appointId)
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation(getActivity());
            }
        }
    };

    private ResponseHandler.SuccessListener refreshListener = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // The loading dialog closes before parsing, so it also closes when the response turns
            // out to be bad.
            LoadingDialog.dismiss();
            try {
                // Unlike the first listener, there is no "code":200 check; a body that does not
                // parse is caught and printed.
                JSONObject jsonObject = new JSONObject(responseInfo.result);
                jsonObject = jsonObject.getJSONObject("body");
                detailModel = Config.jsonMapper.readValue(jsonObject.toString(), TransferDetailModel.class);
                transfer = detailModel.transfer;
                otherDocs = (ArrayList) detailModel.cdrOtherdocs;
                appointRecords = detailModel.appointRecords;
                patient = detailModel.patient;
                // Here status 0 starts StartTransferAddExcTask whatever the type is, and its
                // results are ignored.
                if (transfer.getTransferStatus() == 0) {
                    StartTransferAddExcTask transferAction = new StartTransferAddExcTask(getActivity(), transferId,Integer.parseInt(AppSession.doctorId));
                    transferAction.setFailureListener(new ResponseHandler.FailureListener() {
                        @Override
                        public void processFail(int i, String s) {

                        }
                    });
                    transferAction.setSuccessListener(new ResponseHandler.SuccessListener() {
                        @Override
                        public void processSuccess(ResponseInfo<String> responseInfo) {

                        }
                    });
                    transferAction.execute();
                }
                // This path swaps the summary tips and disease labels for their "_new" strings.
                summaryTipsText.setText(getString(R.string.ngr_appoint_appoint_signing_explain_new));
                diseaseText.setText(getString(R.string.ngr_appoint_specialdetail_suohuanjibing_new));

                // The diagnosis and condition are set even when null, and the condition is
                // collapsed whether or not a diagnosis exists.
                diagnosisText.setText(transfer.getDiagianName());
                patientCondition = transfer.getPatientCondition();
                patientConditionText.setText(patientCondition);
                fillOtherDocs();

                if (patient != null) fillPatientInfo();

                collapseCondition();
                // Result screens here replace the content of id_content instead of stacking status
                // fragments.
                showTransferResult();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * 设置可展开的文字
     *
     */
    private void collapseCondition() {


        // Example: if the fourth line (index 3) ends at offset 120, the text keeps characters 0 to
        // 116, appends the "full text" label, and makes offset 117 onward clickable. With no
        // layout yet, the line count is 0 and nothing changes.
        if (patientConditionText.getLineCount() >= 4) {
            int endIndex = patientConditionText.getLayout().getLineEnd(3);
            String str = patientConditionText.getText().toString();
            String shortTxt = str.substring(0, endIndex - 3) + getString(R.string.ngr_appoint_transferdetail_quanwen);
            SpannableString spannableString = new SpannableString(shortTxt);
            spannableString.setSpan(new TransferDetailFragment.ExpandTextSpan(getActivity(), patientConditionText.getText().toString()), endIndex - 3, shortTxt.length(), 0);
            patientConditionText.setText(spannableString);
            // A ClickableSpan only receives taps once LinkMovementMethod is set on the TextView.
            patientConditionText.setMovementMethod(new LinkMovementMethod());
        }
    }

    /**
     * Holds the uncollapsed text; a tap puts it back and draws the label in blue on a white
     * background.
     */
    private static class ExpandTextSpan extends ClickableSpan {
        private final Context context;
        private final String text;

        public ExpandTextSpan(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            TextView textView = (TextView) widget;
            // A line limit of 100 lets the restored text show in full; setting the plain text also
            // drops the span.
            textView.setMaxLines(100);
            textView.setText(text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文本的颜色
            ds.setColor(ContextCompat.getColor(context, R.color.textColorBlue));
            ds.bgColor = ContextCompat.getColor(context, R.color.white);
        }
    }

    public void showFollowTemplate() {
        // Needs a loaded detailModel; a transfer without a follow module adds nothing.
        if (detailModel.transfer.followModuleId == null) {
            return;
        }
        // The template id and title are set only when the fragment is first created, so later
        // loads keep the first template.
        if (followTemplateFragment == null) {
            followTemplateFragment = new TransferDetailFollowTemplateFragment();
            followTemplateFragment.setTemplateId(detailModel.transfer.followModuleId);
            followTemplateFragment.setTemplateTitle(detailModel.transfer.followModuleTitle);
        }
        // The isAdded check stops the several calls in showStatusFragment from adding the template
        // twice.
        if (!followTemplateFragment.isAdded()) {
            getActivity().getSupportFragmentManager().beginTransaction().add(R.id.id_content, followTemplateFragment).commitNow();

        }
    }


}
