/*
 * Collects a patient transfer application addressed to a target doctor and submits it to the
 * server. Intent extras seed the doctor, patient, appointment source event and the isTransBack,
 * clinicType and transferType modes. Event-bus handlers and module-dispatcher callbacks then feed
 * later choices back into fields and views: patient, diagnosis, receiving doctor, clinic address,
 * follow-up template, time option and attached documents. Submitting happens in two steps.
 * submitTransfer validates the form and builds the Transfer and AppointRecord list into fields,
 * and submitTransferRequest then sends them, either at once or after attached pictures are
 * uploaded. The server call it uses is one of four, chosen by isTransBack and clinicType.
 */
package com.syteza.ngaridoctor.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.ConsultSetDetailTask;
import com.syteza.ngaridoctor.action.CreateTransferAction;
import com.syteza.ngaridoctor.action.RequestTransferClinicTask;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.AddAddressEvent;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.DeletClinicAddressEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.request.FindEmploymentListByOther;
import com.syteza.ngaridoctor.http.request.GetTargetDoctorInfo;
import com.syteza.ngaridoctor.http.request.GetUnEmptyEmployment;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response.BodyBean;
import com.syteza.ngaridoctor.http.response.EmploymentAddressList;
import com.syteza.ngaridoctor.http.response.FindEmploymentListResponse;
import com.syteza.ngaridoctor.http.response.GetTargetDoctorInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.transfer.dictionary.PatientRequireDictLoader;
import com.syteza.ngaridoctor.transfer.http.TransferService;
import com.syteza.ngaridoctor.transfer.listener.ResultCallback;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.base.ProTitle;
import eh.entity.bus.AppointRecord;
import eh.entity.bus.AppointSource;
import eh.entity.bus.Transfer;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.FollowModule;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ARouter path registered here is how other screens reach this activity. Callers must put the
 * intent extras read in onCreate; for any clinicType other than 1, an AppointSourceEvent extra is
 * required because many paths dereference it.
 */
@Route(path = "/transfer/transferapplication")
public class TransferApplicationActivity extends SysFragmentActivity implements View.OnTouchListener, ResultCallback {
    private TextView titleView;
    private ImageView topRightIcon;
    private LinearLayout backLayout;
    private LinearLayout docInfoLayout;
    private TextView docNameView;
    private TextView docLevelView;
    private TextView docTypeView;
    private TextView docHospitalView;
    private ImageView docImage;
    /**
     * True when this application continues an earlier transfer. It switches submission to the
     * turn-back service calls, locks the patient card and allows a follow-up template to be
     * attached.
     */
    private boolean isTransBack;
    private LinearLayout patientInfoLayout;
    /**
     * Only checked in the choose-patient click branch; while false, that tap does nothing.
     */
    private boolean canChoosePatient = true;
    private TextView patientNameView;
    private TextView patientTypeView;
    private LinearLayout visitLayout;
    /**
     * Id of the transfer being continued, read from the TransferPatient extra. It stays 0
     * otherwise and is copied into the Transfer and into every AppointRecord built here.
     */
    private int fromTransferId = 0;
    private ImageView sexImage;
    private TextView ageView;
    private LinearLayout chooseLayout;
    private LinearLayout choosePatientLayout;
    /**
     * Filled from the time-option dictionary each time the options dialog is built; dialog
     * positions index into this list.
     */
    private List<ProTitle> proTitles = null;
    /**
     * Created on the main thread, so handleMessage runs there. It receives the dictionary text
     * that the background thread in loadTimeOptions fetches, and an empty result opens no dialog.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            if (!StringUtils.isEmpty(data)) {
                showTimeOptions(data);
            }
        }
    };
    /**
     * Shared success handler for the two non-turn-back requests. It reads the raw JSON itself
     * rather than relying on the task's own result handling.
     */
    private ResponseHandler.SuccessListener responseCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                LoadingDialog.dismiss();
                JSONObject tmpObj = new JSONObject(responseInfo.result);
                // A code of 200 means the transfer was created; the body is then expected to hold
                // the new transfer id as a number.
                int code = tmpObj.getInt("code");
                if (code == 200) {
                    // Drops the sticky bridge-close event and tells the date-choosing screens to
                    // clear, so earlier steps of the flow do not linger after success.
                    EventBus.getDefault().removeStickyEvent(CreateTransferBridgeActivity.CloseBridgeEvent.class);
                    EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                    ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                    try {
                        // The body is parsed again through the Jackson mapper to get the id as
                        // text and then as an int. Any parse or number failure skips opening the
                        // detail screen, but the finally block still closes this screen.
                        int tfId = Integer.valueOf(Config.jsonMapper.readValue(responseInfo.result, BaseResponseBody.class).getBody());
                        TransferDetailActivity.start(getActivity(), tfId, false, "",
                                null, 1, false,
                                transferType);
                        // Closes every activity in the stack except the newly opened detail
                        // screen, so Back does not return to the submitted form.
                        ActivityStack.finishAllExcept(TransferDetailActivity.class);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    } catch (JsonParseException ex) {
                        ex.printStackTrace();
                    } catch (JsonMappingException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs whether or not the id could be read, so a code-200 response always
                        // ends this screen and records the success event.
                        finish();
                        EventStatistics.onEvent(TransferApplicationActivity.this, "NRD_Referral_success");
                    }
                } else {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Codes of 600 and above carry a message meant for the user, shown in a
                    // dialog; other non-200 codes get a generic toast.
                    if (json.getInt("code") >= 600) {
                        ConfirmDialog.showMessage(TransferApplicationActivity.this, json.getString("msg"), new DialogClickListener() {
                            @Override
                            public void onClick() {
                            }
                        });
                    } else {
                        ToastHelper.show("发起转诊失败，请稍后再试", Toast.LENGTH_SHORT);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    };
    private ImageView patientImage;
    /**
     * Workplace addresses of the logged-in doctor, cached after loading or adding. The first
     * address of this list is what deletion events are compared against.
     */
    EmploymentAddressList employmentAddress;
    private TextView transferTimeView;
    private LinearLayout modifyLayout;
    private LinearLayout clinicTypeLayout;
    private LinearLayout departmentLayout;
    private TextView departmentView;
    private TextView hospitalView;
    private TextView clinicTypeView;
    private TextView clinicPriceView;
    private LinearLayout receptionDoctorLayout;
    private LinearLayout inClinicPlaceLayout;
    private ImageView clinicPlaceArrow;
    private TextView acceptDoctorNameView;
    private TextView acceptDoctorProfView;
    private TextView placeView;
    private TextView placeDetailView;
    private SysEditText conditionEdit;
    private Button saveButton;
    private ImageButton expandButton;
    /**
     * Holds 5 but nothing in this class reads it.
     */
    private final int maxSize = 5;
    private LinearLayout sexLayout;
    private LinearLayout noticeLayout;
    private TextView expandableText;
    private LinearLayout hospitalLayout;
    private View acceptDocLine;
    private View appLine;
    private View spaceAboveChoosePatient;
    private ImageView deleteTemplateIcon;
    private TextView templateView;
    private Doctor doctor = null;
    private String time = "";
    private LinearLayout transferTimeLayout;
    private Patient patient = null;
    /**
     * Not read anywhere in this class.
     */
    private boolean pendingFlag = false;
    /**
     * Set from the consult-settings response. Until that response arrives it stays 0, and the
     * in-hospital transfer branch of onClick then refuses the choice.
     */
    private int transferStatus;
    /**
     * Sent unchanged as the insurance flag of every Transfer built here.
     */
    private int insuFlag = 0;
    private boolean accompanyFlag = false;
    /**
     * 1 is the plain clinic transfer; any other value adds the appointment-source rows, the
     * trigger lookup and AppointRecord building. Intent default is 1, and the String event handler
     * may overwrite it.
     */
    private int clinicType = 1;
    /**
     * 1 for the clinic path and 2 for in-hospital (set in onClick). updateDisplayByDoctor forces 3
     * for cloud sources. The value picks the title and appointPath and is passed to the detail
     * screen.
     */
    private int transferType = 1;
    /**
     * Always 0 here; copied into Transfer.setEmergency.
     */
    private int emergency = 0;
    private String patientCondition;
    /**
     * Starts as "1" and is replaced with the chosen patient's type when a Patient arrives on the
     * event bus.
     */
    private String patientType = "1";
    /**
     * Never assigned in this class, so the Transfer carries whatever value it has at submit.
     */
    private String leaveMessage;
    /**
     * Present when isTransBack flows start from an existing transfer. Its patient and condition
     * text override the plain extras in onCreate.
     */
    private TransferPatient transferPatient;
    private List<Otherdoc> otherDocs;
    private TextView primaryDiagnosisView;
    private LinearLayout firstDiagnosisLayout;
    /**
     * Lazily built cache of trigger rule texts. Its order matches targetDoctorInfo.triggerList, so
     * a dialog position maps straight back to a trigger.
     */
    ArrayList<String> ruleStrings;

    private TagFlowLayout tagLayout;
    private TextView signView;
    /**
     * Working list of attached documents, replaced by fragment callbacks and by the Otherdoc list
     * event. Its size, less one placeholder entry, decides whether pictures must be uploaded
     * before submitting.
     */
    private List<DocTransferBean> docTransferBeans = new ArrayList<>();
    /**
     * Response of the trigger lookup. It stays null if the lookup failed or was never made, and
     * then no trigger is required or applied.
     */
    GetTargetDoctorInfoResponse targetDoctorInfo;
    private LinearLayout placeClinicLayout;
    /**
     * Carries the admission doctor and number source, and for cloud cases the receiving doctor
     * (inDoctor) and its source (inDoctorSource). Address and price handlers write into that
     * receiving source in place.
     */
    private AppointSourceEvent appointSourceEvent;
    private AddDocListFragment addDocFragment;

    /**
     * Number of real attachments: size of docTransferBeans minus one when an entry has plusFlag
     * set. 0 means the request can be sent without uploading pictures.
     */
    private int moduleListIndex = 0;
    /**
     * Set by the condition editor's text watcher when the text fills the editor's inner height;
     * onTouch reads it to decide who gets scroll gestures.
     */
    private boolean textOverflow;
    /**
     * Follow-up template picked through the template screen. Only a transfer-back submission
     * copies its id and title, and its presence turns on the confirm dialog before saving.
     */
    private FollowModule followModule;
    /**
     * Logged-in doctor's id, used to tell whether the cloud receiving doctor is the user in
     * updateDisplayByDoctor.
     */
    private int currentDoctorId = 0;
    /**
     * Other doctor chosen as receiver after their workplaces were checked. Cleared when the user
     * picks themselves, so refreshReceptionView knows whose address to apply.
     */
    private Doctor selectedDoctor;
    /**
     * Address list of selectedDoctor whose first entry was picked. Both fields must be set before
     * refreshReceptionView applies it.
     */
    private EmploymentAddressList selectedEmployment;

    TextView selectedTypeView;
    /**
     * Trigger the user picked from the dialog. It is required at submit when the lookup says the
     * choice is open and displayed.
     */
    GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login session must already hold a doctor, because the id is read without a null
        // check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_appoint_activity_transferapplication);
        Doctor loginDoctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        currentDoctorId = loginDoctor.getDoctorId();
        Intent intent = getIntent();

        // All extras are read before initViews, which branches on clinicType, transferType and
        // appointSourceEvent to choose the title and visible rows.
        isTransBack = intent.getBooleanExtra("isTransBack", false);

        time = intent.getStringExtra("time");
        clinicType = intent.getIntExtra("clinictype", 1);

        appointSourceEvent = (AppointSourceEvent) intent.getSerializableExtra("KEY_DATA_SERIALIZABLE");
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        patient = (Patient) intent.getSerializableExtra("patient");
        transferPatient = (TransferPatient) intent.getSerializableExtra("transferandpatient");
        otherDocs = (List<Otherdoc>) intent.getSerializableExtra("docList");
        transferType = intent.getIntExtra("transferType", 1);
        // The list fragment is declared in the layout, so it exists right after setContentView;
        // registering the activity lets attachment changes come back through onResult.
        addDocFragment = (AddDocListFragment) getSupportFragmentManager().findFragmentById(R.id.doc_fragment);
        addDocFragment.setListener(this);

        // Views must be bound before the show methods run, since they write straight into those
        // views.
        initViews();
        showPatientInfo();
        showDoctorInfo();
        fillOtherDocs();
        // A TransferPatient replaces the patient taken from the plain extra and redraws the card.
        // Its condition text and transfer id prefill the form for the follow-on application.
        if (transferPatient != null) {
            patient = transferPatient.patient;
            showPatientInfo();
            Transfer transfer = transferPatient.transfer;
            conditionEdit.setText(transfer.getPatientCondition());
            fromTransferId = transfer.getTransferId();

        }
        // Registration enables every onEventMainThread handler below; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Only the appointment-source path looks up trigger options, because it needs
        // appointSourceEvent.admissionDoctor.
        if (clinicType != 1) {
            loadTriggerInfo();
        }
        // Both dispatcher subscriptions end automatically at DESTROY. A doctor pick opens date
        // selection, and a doctor event changes the receiving doctor.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                openChooseDate(doctor);
            }
        }, this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY));
        ModuleDispatcher.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {
                handleDoctorEvent(event);
            }
        }, this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY));
    }

    /**
     * Overridden without calling super, so nothing about this screen's views or fragments is
     * written to the outgoing bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Asks the server for the trigger setup of the admission doctor. Cloud sources use the remote
     * trigger type, and others use the local one.
     */
    private void loadTriggerInfo() {
        GetTargetDoctorInfo req = new GetTargetDoctorInfo();
        req.doctrerId = appointSourceEvent.admissionDoctor.getDoctorId() + "";
        req.triggerType = appointSourceEvent.isCloud ? "remoteOutpatientTransfer" : "outpatientTransfer";
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                targetDoctorInfo = (GetTargetDoctorInfoResponse) result;
                // The patient-situation selector appears only when the response says the list is
                // both displayed and open; otherwise the row keeps its layout visibility.
                if (targetDoctorInfo.disPlay && targetDoctorInfo.isOpen) {
                    findViewById(R.id.layout_select_patientType).setVisibility(View.VISIBLE);

                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String msg) {

            }
        });
    }

    /**
     * Does nothing until the trigger lookup has returned. An empty trigger list leaves ruleStrings
     * null, so no dialog opens.
     */
    private void showTriggerList() {
        if (targetDoctorInfo == null) {
            return;
        }
        if (ruleStrings == null && CollectionUtils.isNotEmpty(targetDoctorInfo.triggerList)) {
            ruleStrings = new ArrayList<>();

            int count = targetDoctorInfo.triggerList.size();
            for (int i = 0; i < count; i++) {
                GetTargetDoctorInfoResponse.TriggerListEntity p = targetDoctorInfo.triggerList.get(i);
                ruleStrings.add(p.getRuleString());
            }
        }
        if (ruleStrings != null) {
            showTriggerDialog(ruleStrings);
        }
    }

    Dialog triggerDialog;

    private void showTriggerDialog(ArrayList<String> dictArray) {
        // The dialog is kept in a field so the item callback can dismiss it before storing the
        // pick.
        triggerDialog = new TransferListDialog().showListDialog(targetDoctorInfo.tipText, getActivity(), dictArray, new BaseRecyclerViewAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, Object item) {
                onItemSelected(view, position, (String) item);
            }

            public void onItemSelected(View view, int position, String dictEntry) {
                triggerDialog.dismiss();
                // Position maps directly into triggerList because ruleStrings was filled in the
                // same order from it.
                selectedTrigger = targetDoctorInfo.triggerList.get(position);
                selectedTypeView.setText(selectedTrigger.getRuleString());
            }

        });
        triggerDialog.show();
    }

    private boolean isSelfDoctor(Doctor doctor) {
        // Compares the doctor id as text with the session's doctor id string, so both must format
        // the same number the same way.
        return doctor.doctorId.toString().equals(AppSession.doctorId);
    }

    /**
     * Opens the receiving-department picker for the user's own organ. The profession code is
     * parsed with Integer.valueOf, which throws if the stored value is not a whole number.
     */
    private void openDepartmentSelect() {
        Postcard postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/departforreceive");
        postcard.withInt("organId", AppSession.doctor.getOrgan())
                .withInt("professionCode", Integer.valueOf(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().organProfession))
                .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                .navigation(getActivity());
    }

    /**
     * Reacts only when the deleted address equals the first address of the cached list, which is
     * the one shown. The place text and the source's address are cleared, and the cache is dropped
     * so the next refresh reloads it.
     */
    public void onEventMainThread(DeletClinicAddressEvent event) {
        if (employmentAddress != null && event.entity.equals(employmentAddress.getAddressList().get(0))) {
            appointSourceEvent.inDoctorSource.setClinicAddr("");
            placeView.setText("");
            adjustTextHeight(placeView);
            employmentAddress = null;
        }
    }

    /**
     * A newly added address list replaces the cache and its first entry is applied at once. The
     * add screen above this one is then closed.
     */
    public void onEventMainThread(AddAddressEvent event) {
        employmentAddress = event.mAddressList;
        applyEmploymentAddress(employmentAddress);
        clearThisTopActivity();
    }

    /**
     * Checks that another doctor has at least one usable workplace before making them the
     * receiving doctor. Without one, the user only sees a toast and the previous receiver stays.
     */
    private void checkDoctorEmployment(final Doctor doctor) {
        FindEmploymentListByOther req = new FindEmploymentListByOther();
        req.oganId = AppSession.doctor.organ;
        req.doctorId = doctor.doctorId;
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // Flattens the response into addresses that have a clinic room and belong to a
                // valid organ and department; see filterEmploymentAddresses.
                ArrayList<EmploymentAddressList.AddressListEntity> employmentAddressEntries = filterEmploymentAddresses(result);
                if (!CollectionUtils.isNotEmpty(employmentAddressEntries)) {
                    showNoWorkplaceHint(doctor);
                } else {
                    selectedDoctor = doctor;
                    appointSourceEvent.inDoctor = doctor;
                    // The first usable entry's parent list is kept, so refreshReceptionView can
                    // later apply that list's first address.
                    selectedEmployment = employmentAddressEntries.get(0).employmentAddressList;
                    clearThisTopActivity();
                    refreshReceptionView();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String msg) {

            }
        });
    }

    /**
     * Empty address lists are ignored. Otherwise the first address's price goes into the receiving
     * source, the entry is linked back to its list and it is passed through the same handler as a
     * bus-delivered address. Place text, organ and department then update in one way.
     */
    private void applyEmploymentAddress(EmploymentAddressList employmentAddressList) {
        if (CollectionUtils.isNotEmpty(employmentAddressList.getAddressList())) {
            appointSourceEvent.inDoctorSource.setPrice(employmentAddressList.getAddressList().get(0).getPrice());
            EmploymentAddressList.AddressListEntity first = employmentAddressList.getAddressList().get(0);
            first.employmentAddressList = employmentAddressList;
            onEventMainThread(first);
        }
    }

    private void showNoWorkplaceHint(Doctor doctor) {
        ToastHelper.show(doctor.name + getResources().getString(R.string.ngr_appoint_appoint_otherdoctor_noworkplace_hint));
    }

    /**
     * Only cloud sources show a receiving doctor and clinic place, so non-cloud calls return
     * before touching those rows.
     */
    private void refreshReceptionView() {
        if (appointSourceEvent == null) {
            return;
        }
        if (!appointSourceEvent.isCloud) {
            return;
        }

        acceptDoctorNameView.setText(appointSourceEvent.inDoctor.getName());
        acceptDoctorProfView.setText(appointSourceEvent.inDoctor.getProTitleText());
        // When the source allows any appointment source, both the doctor row and the place row
        // become tappable and an address is resolved. Otherwise the rows are fixed and show the
        // source's own organ and address.
        if (this.appointSourceEvent.isAllAppointSource) {
            findViewById(R.id.img_receptiondocto).setVisibility(View.VISIBLE);
            clinicPlaceArrow.setVisibility(View.VISIBLE);

            receptionDoctorLayout.setOnClickListener(mNoDoubleClickListener);

            inClinicPlaceLayout.setOnClickListener(mNoDoubleClickListener);

            // For the user themselves the address comes from the cache, or from the server when
            // nothing is cached. For another doctor it is applied only once checkDoctorEmployment
            // has chosen both doctor and employment.
            if (isSelfDoctor(appointSourceEvent.inDoctor)) {
                if (employmentAddress == null) {
                    loadUnEmptyEmployment(false);
                } else {
                    applyEmploymentAddress(this.employmentAddress);
                }
            } else {
                if (selectedDoctor != null && selectedEmployment != null) {
                    applyEmploymentAddress(selectedEmployment);
                }
            }
        } else {
            findViewById(R.id.img_receptiondocto).setVisibility(View.GONE);
            clinicPlaceArrow.setVisibility(View.GONE);
            receptionDoctorLayout.setOnClickListener(null);
            inClinicPlaceLayout.setOnClickListener(null);
            // Organ text and clinic address are joined with two spaces for display.
            placeView.setText(appointSourceEvent.inDoctorSource.getOrganIdText() + "  " + appointSourceEvent.inDoctorSource.getClinicAddr());
            adjustTextHeight(placeView);
        }
    }

    /**
     * Wraps documents passed in the intent as list entries with no local picture and no
     * placeholder flag, then hands them to the fragment.
     */
    private void fillOtherDocs() {
        if (otherDocs != null) {
            List<DocTransferBean> beans = new ArrayList<DocTransferBean>();
            for (int i = 0, j = otherDocs.size(); i < j; i++) {
                DocTransferBean bean = new DocTransferBean();
                bean.otherDoc = otherDocs.get(i);
                bean.picPath = null;
                bean.plusFlag = false;
                beans.add(bean);
            }
            addDocFragment.addItems(beans);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super so no bus event reaches the activity while it is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 接收选择的患者信息
    public void onEventMainThread(Patient patient) {
        // The patient type is taken from the chosen patient so later uses read the current one.
        this.patient = patient;
        patientType = patient.getPatientType();
        showPatientInfo();
    }

    /**
     * Ignored without an appointment source event. Choosing yourself applies at once and forgets
     * any other doctor's selection; choosing another doctor first checks their workplaces.
     */
    public void handleDoctorEvent(DoctorEvent event) {
        if (appointSourceEvent == null) {
            return;
        }
        if (isSelfDoctor(event.mDoctor)) {
            selectedDoctor = null;
            selectedEmployment = null;
            appointSourceEvent.inDoctor = event.mDoctor;
            refreshReceptionView();
            clearThisTopActivity();
        } else {
            checkDoctorEmployment(event.mDoctor);
        }
    }

    /**
     * The date screen gets this class name as the clear-top target, so it can return here when
     * done.
     */
    public void openChooseDate(Doctor doctor) {
        this.doctor = doctor;
        Intent intent = new Intent(getActivity(), TransferChooseDateActivity.class);
        intent.putExtra("doctor", this.doctor);
        intent.putExtra("clearTopClassName", TransferApplicationActivity.class.getName());
        startActivity(intent);
    }

    /**
     * An empty or null list is ignored. Otherwise the list replaces otherDocs, is rebuilt as
     * entries without pictures and the stored transfer is sent at once, so submitTransfer must
     * already have built transfer.
     */
    public void onEventMainThread(List<Otherdoc> docList) {
        if (!CollectionUtils.isNotEmpty(docList)) {
            return;
        }

        this.otherDocs = docList;
        docTransferBeans = new ArrayList<DocTransferBean>();

        for (int i = 0; i < docList.size(); i++) {
            DocTransferBean bean = new DocTransferBean();
            bean.otherDoc = docList.get(i);
            bean.picPath = null;
            bean.plusFlag = false;
            docTransferBeans.add(bean);
        }
        submitTransferRequest();

    }

    public void onEventMainThread(LoadingDialog.LoadingCancelEvent event) {
        // Cancelling the loading dialog also stops picture uploads still running.
        PublicTagView.cancelUploads();
    }

    /**
     * Handles the JSON text posted by the time-option dialog: clinictype, time, finishactivity and
     * a serialized doctor. Any missing key or bad value goes to a catch, so no later field from
     * that message is applied.
     */
    public void onEventMainThread(String textEvent) {
        try {
            JSONObject data = new JSONObject(textEvent);
            clinicType = data.getInt("clinictype");
            time = data.getString("time");
            Boolean finishActivity = data.getBoolean("finishactivity");
            doctor = (Doctor) JsonUtils.fromJson(data.getString("doctor"), Doctor.class);
            showDoctorInfo();
            transferTimeView.setText(DateUtils.formatMonthDayDash(time));
            updateVisibilityByType();
            // The boxed Boolean from getBoolean is never null here, so the check reduces to the
            // flag itself; the time dialog posts false, so this screen stays on top.
            if (finishActivity == null || finishActivity) {
                clearThisTopActivity();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews() {
        // The diagnosis row starts with a default text and a fixed class code in its tag. A
        // diagnosis passed in the intent replaces both, and the tag is what submitTransfer sends
        // as the class code.
        selectedTypeView = (TextView) findViewById(R.id.tv_selected_type);
        primaryDiagnosisView = (TextView) findViewById(R.id.tv_primaryssuggest);
        primaryDiagnosisView.setText(getResources().getString(R.string.ngr_appoint_unclear_check));
        primaryDiagnosisView.setTag("Z03.900");
        if (!StringUtils.isEmpty(getIntent().getStringExtra("zhenduan"))) {
            primaryDiagnosisView.setText(getIntent().getStringExtra("zhenduan"));
            primaryDiagnosisView.setTag(getIntent().getStringExtra("classCode"));
        }

        firstDiagnosisLayout = (LinearLayout) findViewById(R.id.ll_firstdiagnosis);

        tagLayout = (TagFlowLayout) findViewById(R.id.lltag);

        signView = (TextView) findViewById(R.id.lblsign);
        transferTimeLayout = (LinearLayout) findViewById(R.id.ll_TransferTime);
        transferTimeLayout.setOnClickListener(mNoDoubleClickListener);

        placeClinicLayout = (LinearLayout) findViewById(R.id.llplace_clinic);
        clinicPlaceArrow = (ImageView) findViewById(R.id.imgclinicplacejianjiao);

        acceptDoctorNameView = (TextView) findViewById(R.id.lblacceptdoctorname);
        acceptDoctorProfView = (TextView) findViewById(R.id.lblacceptdoctorprof);
        placeView = (TextView) findViewById(R.id.lblplace);
        placeDetailView = (TextView) findViewById(R.id.lblplacedetail);
        receptionDoctorLayout = (LinearLayout) findViewById(R.id.llreceptiondoctor);
        inClinicPlaceLayout = (LinearLayout) findViewById(R.id.llinclinicplace);

        visitLayout = (LinearLayout) findViewById(R.id.ll_visit);
        departmentView = (TextView) findViewById(R.id.lbldepartment);
        hospitalView = (TextView) findViewById(R.id.lblhospital);
        clinicTypeView = (TextView) findViewById(R.id.lblclinictype);
        clinicPriceView = (TextView) findViewById(R.id.lblclinicprice);
        clinicTypeLayout = (LinearLayout) findViewById(R.id.llclinictype);
        departmentLayout = (LinearLayout) findViewById(R.id.lldepartment);
        modifyLayout = (LinearLayout) findViewById(R.id.llmodify);

        conditionEdit = (SysEditText) findViewById(R.id.edtpatientcondition);

        // Caps the condition text at 500 characters and shows the counter.
        conditionEdit.setMaxLength(500);
        conditionEdit.setMaxLengthShow(true);

        conditionEdit.setOnTouchListener(this);

        // The watcher is added only after the first layout, because getLayout() and
        // getMeasuredHeight() are not usable before then. The layout listener removes itself so
        // the watcher is added exactly once.
        conditionEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                conditionEdit.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                conditionEdit.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Overflow means the text's layout height reaches the editor's height
                        // without padding. Example: measured 300 px with 20 px padding top and
                        // bottom leaves 260 px, so a 270 px text layout sets textOverflow.
                        if (conditionEdit.getLayout().getHeight() >= conditionEdit.getMeasuredHeight() - conditionEdit.getPaddingBottom() - conditionEdit.getPaddingTop()) {
                            textOverflow = true;
                        } else textOverflow = false;
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

            }
        });
        transferTimeView = (TextView) findViewById(R.id.tv_TransferTime);

        docImage = (ImageView) this.findViewById(R.id.iv_Doc);
        docNameView = (TextView) this.findViewById(R.id.ta_Docname);
        docLevelView = (TextView) this.findViewById(R.id.ta_DocLevel);
        docTypeView = (TextView) this.findViewById(R.id.ta_Doctype);
        docHospitalView = (TextView) this.findViewById(R.id.ta_DocHos);

        titleView = (TextView) this.findViewById(R.id.lblcenter);
        topRightIcon = (ImageView) this.findViewById(R.id.iv_top_right);
        sexImage = (ImageView) findViewById(R.id.imgsex);
        sexLayout = (LinearLayout) findViewById(R.id.llPatientSex);
        ageView = (TextView) findViewById(R.id.lblage);
        templateView = (TextView) findViewById(R.id.tv_templete);
        deleteTemplateIcon = (ImageView) findViewById(R.id.iv_del);
        // Title depends on mode: clinicType 0 splits on cloud or not, and clinicType 1 splits on
        // in-hospital (transferType 2) or not. Other values keep the layout's title.
        if (clinicType == 0) {
            if (appointSourceEvent.isCloud) {
                titleView.setText(getString(R.string.ngr_appoint_func_shuangxiangzhuanzhen_remote_title));
            } else {
                titleView.setText(getString(R.string.ngr_appoint_func_shuangxiangzhuanzhen_havesign_title));
            }
        } else if (clinicType == 1) {
            if (transferType == 2) {
                titleView.setText(getString(R.string.ngr_appoint_func_shuangxiangzhuanzhen_hospitalization_title));
            } else {
                titleView.setText(getString(R.string.ngr_appoint_func_shuangxiangzhuanzhen_addsign_title));
            }
        }

        topRightIcon.setVisibility(View.GONE);
        backLayout = (LinearLayout) this.findViewById(R.id.llback);
        docInfoLayout = (LinearLayout) this.findViewById(R.id.llDocInfo);
        choosePatientLayout = (LinearLayout) this.findViewById(R.id.ll_choosePatient);
        saveButton = (Button) this.findViewById(R.id.btn_save);
        chooseLayout = (LinearLayout) this.findViewById(R.id.llchoose);
        patientInfoLayout = (LinearLayout) this.findViewById(R.id.llPatientInfo);
        patientNameView = (TextView) this.findViewById(R.id.tv_patientName);
        patientTypeView = (TextView) this.findViewById(R.id.tv_patientType);
        patientImage = (ImageView) this.findViewById(R.id.iv_iPatient);
        expandableText = (TextView) this.findViewById(R.id.expandable_text);
        expandButton = (ImageButton) this.findViewById(R.id.expand_collapse);
        noticeLayout = (LinearLayout) this.findViewById(R.id.tv_Notice);
        acceptDocLine = (View) this.findViewById(R.id.acceptdoc_line);
        appLine = (View) this.findViewById(R.id.TransferApplication_line);
        spaceAboveChoosePatient = findViewById(R.id.space_above_chosepatient);
        hospitalLayout = (LinearLayout) this.findViewById(R.id.ll_hospital);


        // Row ids handed to setClickableItems; the matching branches are in onClick.
        int[] clickableIds = {R.id.llback, R.id.ll_choosePatient, R.id.ll_firstdiagnosis,
                R.id.btn_save, R.id.iv_Doc, R.id.llmodify, R.id.tv_Notice,
                R.id.layout_select_patientType, R.id.ll_visit, R.id.iv_del};

        setClickableItems(clickableIds);

        // The visit-template row appears only when continuing a transfer on the clinic path.
        if (isTransBack && clinicType == 1) {
            visitLayout.setVisibility(View.VISIBLE);
        }
        // Clears any template and shows the placeholder hint before the status request and time
        // setup run.
        resetTemplateView();


        initStatusAndTime();
    }


    /**
     * Parses the dictionary items into ProTitle entries, marks the one whose text equals the
     * current time and offers their texts as a list dialog. Picking one posts a JSON message to
     * the event bus, handled by the String handler.
     */
    private void showTimeOptions(String result) {
        try {
            proTitles = new ArrayList<ProTitle>();
            JSONObject json = new JSONObject(result);
            JSONArray items = json.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject json1 = items.getJSONObject(i);
                ProTitle p = (ProTitle) JsonUtils.fromJson(json1.toString(), ProTitle.class);
                if (time != null) {
                    if (p.getText().equals(time)) {
                        p.ischeck = true;
                    }
                }
                if (p != null) {
                    proTitles.add(p);
                }
            }
            if (proTitles.size() > 0) {
                ArrayList<String> dictArray = new ArrayList<String>();
                for (int j = 0; j < proTitles.size(); j++) {
                    dictArray.add(proTitles.get(j).getText());
                }
                String[] dic1;
                dic1 = dictArray.toArray(new String[dictArray.size()]);
                ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
                builder.setItems(dic1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("time", proTitles.get(position).getText());
                            data.put("doctor", JsonUtils.toJson(doctor));
                            // clinictype is fixed at 1 and finishactivity at false, so the String
                            // handler keeps this screen open and switches it to the clinic layout.
                            data.put("clinictype", 1);
                            data.put("finishactivity", false);
                            EventBus.getDefault().post(data.toString());
                            dialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                builder.setPositiveButton(R.string.ngr_appoint_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).create();
                // The dictionary arrives asynchronously, so the dialog is skipped if the screen is
                // already going away.
                if (!isDestroyed() && !isFinishing()) {
                    builder.show();
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Loads the dictionary off the main thread and posts the text to messageHandler, which builds
     * the dialog on the main thread.
     */
    private void loadTimeOptions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatientRequireDictLoader asyncOperation = new PatientRequireDictLoader();
                String result = asyncOperation.fetchDictionary();
                Message message = Message.obtain();
                message.obj = result;
                messageHandler.sendMessage(message);
            }
        }).start();
    }


    private void showPatientInfo() {
        // Nothing changes when no patient is set, so the choose row stays visible.
        if (patient != null) {
            // A patient without an ID card number gets one fetched by MPI id. The value is written
            // into the patient later, so a submission made before the reply builds its appointment
            // record with the old value.
            if (StringUtils.isEmpty(patient.getIdcard())) {
                PatientService_GetPatientByMpiId req = new PatientService_GetPatientByMpiId();
                req.mpiid = patient.getMpiId();
                JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        try {
                            Patient p = (Patient) result;
                            patient.setIdcard(p.getIdcard());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int status, String msg) {
                    }
                });
            }
            chooseLayout.setVisibility(View.GONE);
            patientInfoLayout.setVisibility(View.VISIBLE);
            patientNameView.setText(patient.getPatientName());
            patientTypeView.setText(patient.getPatientTypeText());
            // Birthday must be yyyy-MM-dd. A parse failure is caught and the age text stays as it
            // was.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String age = DateUtils.calculateAge(formatter.parse(patient.getBirthday()));
                ageView.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (patient.getSignFlag()) {
                signView.setVisibility(View.VISIBLE);
            } else {
                signView.setVisibility(View.GONE);
            }
            tagLayout.removeAllViews();
            PublicTagView.showBlueLineTags(tagLayout, patient.getLabelNames());

            PatientAvatarLoader.loadPatientAvatar(this, patient, patientImage);
            // Sex "1" gets the boy icon and tag background. Any other value changes only the
            // background, and the icon stays as the layout set it.
            if ("1".equals(patient.getPatientSex())) {
                sexImage.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
                sexLayout.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
            } else {
                sexLayout.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
            }

            // A continued transfer keeps its patient, so the card is not clickable and its arrow
            // is hidden.
            if (isTransBack) {
                patientInfoLayout.setOnClickListener(null);
                findViewById(R.id.iv_llPatientInfo_next).setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns at once without a target doctor, which skips every step below including the
     * visibility update and time text.
     */
    private void initStatusAndTime() {
        if (doctor == null) {
            return;
        }

        ConsultSetDetailTask task = new ConsultSetDetailTask(this, doctor.getDoctorId());
        task.setFailureListener(new ResponseHandler.FailureListener() {

            @Override
            public void processFail(int errorNum, String message) {
            }
        });
        task.setSuccessListener(new ResponseHandler.SuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                // Success is judged by searching the raw text for a code-200 fragment before
                // parsing; only then is body.transferStatus stored.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    try {
                        LogUtils.e(responseInfo.result);
                        JSONObject returnObj = new JSONObject(responseInfo.result);
                        JSONObject body = returnObj.getJSONObject("body");
                        transferStatus = body.getInt("transferStatus");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
        task.sendRequest();
        updateVisibilityByType();


        // The plain clinic path loads the notice text with bus type 2; the non-cloud appointment
        // path in updateDisplayByDoctor uses type 3.
        if (clinicType == 1 && transferType == 1) {
            loadAdvertisement(2);
        }


        updateDisplayByDoctor();
        // An empty time gets a fixed default text so the time check in submitTransfer passes.
        if (StringUtils.isEmpty(time)) {
            time = "3天内";
        }
        try {
            // The time row shows the admission source's start and end. Without an appointment
            // source event the resulting exception is caught and the row keeps its text.
            transferTimeView.setText(DateUtils.formatDateRange(appointSourceEvent.admissionNumSource.getStartTime(), appointSourceEvent.admissionNumSource.getEndTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showDoctorInfo() {
        if (doctor == null) {
            return;
        }
        docNameView.setText(doctor.getName());
        docLevelView.setText(doctor.getProTitleText());
        docTypeView.setText(doctor.getDepartmentText());
        docHospitalView.setText(doctor.getOrganText());
        DoctorUtils.displayAvatar(doctor, docImage);
    }

    /**
     * clinicType 1 hides every appointment row and its separators. Other types show only the
     * department and clinic-type rows, leaving the rest as they were.
     */
    private void updateVisibilityByType() {
        if (clinicType == 1) {
            departmentLayout.setVisibility(View.GONE);
            clinicTypeLayout.setVisibility(View.GONE);
            receptionDoctorLayout.setVisibility(View.GONE);
            inClinicPlaceLayout.setVisibility(View.GONE);
            transferTimeLayout.setVisibility(View.GONE);
            acceptDocLine.setVisibility(View.GONE);
            appLine.setVisibility(View.GONE);
            spaceAboveChoosePatient.setVisibility(View.GONE);
            hospitalLayout.setVisibility(View.GONE);
        } else {
            departmentLayout.setVisibility(View.VISIBLE);
            clinicTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out the rows for the appointment source. Cloud sources show the receiving doctor,
     * place, level and price and force transferType to 3. Non-cloud sources show the admission
     * source's department, hospital, level and price unless clinicType is 1.
     */
    private void updateDisplayByDoctor() {

        if (appointSourceEvent != null) {
            if (appointSourceEvent.isCloud) {
                noticeLayout.setVisibility(View.GONE);
                hospitalLayout.setVisibility(View.GONE);
                this.transferType = 3;
                clinicPlaceArrow.setVisibility(View.GONE);

                receptionDoctorLayout.setVisibility(View.VISIBLE);
                inClinicPlaceLayout.setVisibility(View.VISIBLE);

                clinicTypeLayout.setVisibility(View.VISIBLE);
                departmentLayout.setVisibility(View.GONE);

                acceptDoctorNameView.setText(appointSourceEvent.inDoctor.getName());
                acceptDoctorProfView.setText(appointSourceEvent.inDoctor.getProTitleText());
                showSourceLevel(appointSourceEvent.admissionNumSource);
                clinicPriceView.setText("¥" + NumberFormatUtils.formatSmart(appointSourceEvent.admissionNumSource.getPrice()));

                //如果是自己的医生
                if (appointSourceEvent.inDoctor.getDoctorId().intValue() == currentDoctorId
                        && appointSourceEvent.inDoctorSource.getAppointSourceId() == 0) {
                    placeClinicLayout.setEnabled(true);
                    placeView.setEnabled(true);
                    inClinicPlaceLayout.setEnabled(true);
                    clinicPlaceArrow.setVisibility(View.VISIBLE);
                    placeClinicLayout.setOnClickListener(mNoDoubleClickListener);
                    placeView.setOnClickListener(mNoDoubleClickListener);
                    inClinicPlaceLayout.setOnClickListener(mNoDoubleClickListener);

                } else {
                    placeClinicLayout.setEnabled(false);
                    placeView.setEnabled(false);
                    inClinicPlaceLayout.setEnabled(false);
                    clinicPlaceArrow.setVisibility(View.GONE);

                    placeView.setText(appointSourceEvent.inDoctorSource.getOrganIdText() + appointSourceEvent.inDoctorSource.getClinicAddr());
                    adjustTextHeight(placeView);
                }
            } else {
                receptionDoctorLayout.setVisibility(View.GONE);
                inClinicPlaceLayout.setVisibility(View.GONE);

                if (clinicType == 1) {
                    departmentLayout.setVisibility(View.GONE);
                    clinicTypeLayout.setVisibility(View.GONE);
                } else {
                    departmentLayout.setVisibility(View.VISIBLE);
                    clinicTypeLayout.setVisibility(View.VISIBLE);
                    departmentView.setText(appointSourceEvent.admissionNumSource.getAppointDepartName());
                    hospitalView.setText(appointSourceEvent.admissionNumSource.getOrganIdText());
                    showSourceLevel(appointSourceEvent.admissionNumSource);
                    clinicPriceView.setText("¥" + NumberFormatUtils.formatSmart(appointSourceEvent.admissionNumSource.getPrice()));

                    loadAdvertisement(3);
                }
            }
        }
        // Runs even without an appointment source event, but then returns at its first check.
        refreshReceptionView();
    }

    /**
     * Reads the notice text for an organ and bus type from the local database on a worker thread.
     * The organ comes from the target doctor when there is no appointment source, otherwise from
     * the admission source. Only the first row's non-empty advertisement is shown.
     */
    private void loadAdvertisement(final int clinicType) {
        new Thread(new Runnable() {
            List<BodyBean> dictItems = null;

            @Override
            public void run() {
                // A new DbUtils is created per call and closed in finally, so the connection is
                // released even when the query throws.
                DbUtils db = DbUtils.create(Config.daoConfig);
                db.configAllowTransaction(true);
                try {
                    if (appointSourceEvent == null) {
                        if (doctor != null) {
                            dictItems = db.findAll(Selector.from(BodyBean.class)
                                    .where("organId", "=", doctor.getOrgan()).and("busType",
                                            "=", clinicType));
                        }
                    } else {
                        if (appointSourceEvent.admissionNumSource != null) {
                            dictItems = db.findAll(Selector.from(BodyBean.class)
                                    .where("organId", "=",
                                            appointSourceEvent.admissionNumSource.getOrganId()).and("busType",
                                            "=", clinicType));
                        }
                    }
                    if (dictItems != null && dictItems.size() > 0
                            && dictItems.get(0) != null
                            && !StringUtils.isEmpty(dictItems.get(0).getAdvertisement())) {
                        // Views can only be touched on the main thread, so the result is handed
                        // over with runOnUiThread; dictItems is not reassigned after this point.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                noticeLayout.setVisibility(View.VISIBLE);
                                expandableText.setText(dictItems.get(0).getAdvertisement());

                            }
                        });
                    }
                } catch (DbException e1) {
                    e1.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }).start();
    }


    /**
     * Applies one workplace address to the receiving source: place text (organ, a space, room
     * address), price, address, organ id and text, and department code (as text) and name. The
     * entry must already be linked to its parent list, because the organ fields come from there.
     */
    public void onEventMainThread(EmploymentAddressList.AddressListEntity addressListEntity) {
        EmploymentAddressList employmentList = addressListEntity.employmentAddressList;
        placeView.setText(employmentList.getOrganText() + " " + addressListEntity.getClinicRoomAddr());
        adjustTextHeight(placeView);
        appointSourceEvent.inDoctorSource.setPrice(addressListEntity.getPrice());
        appointSourceEvent.inDoctorSource.setClinicAddr(addressListEntity.getClinicRoomAddr());
        appointSourceEvent.inDoctorSource.setOrganId(employmentList.getOrganId());
        appointSourceEvent.inDoctorSource.setOrganIdText(employmentList.getOrganText());
        appointSourceEvent.inDoctorSource.setAppointDepartCode(addressListEntity.getAppointDepartCode() + "");
        appointSourceEvent.inDoctorSource.setAppointDepartName(addressListEntity.getAppointDepartName());


    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        // The receiving-doctor row opens the department picker; a doctor chosen there comes back
        // through the module dispatcher.
        if (resId == R.id.llreceptiondoctor) {
            openDepartmentSelect();
            return;
        } else if (resId == R.id.llback) {
            showExitConfirm();
            return;
        } else if (resId == R.id.ll_choosePatient) {// 选择患者
            if (!canChoosePatient) {
                return;
            }
            openSelectPatient();
            return;

        } else if (resId == R.id.ll_firstdiagnosis) {// 初步诊断
            // Request code 11 is sent, but onActivityResult does not check it.
            FirstStepDiagnosisActivity.startForResult(this, 11, getResources().getString(R.string.ngr_appoint_unclear_check));
            return;
        } else if (resId == R.id.tv_Notice) {
            showHospitalTip();
            return;
        } else if (resId == R.id.btn_save) {// 确定转诊申请
            // A confirmation naming the target doctor appears only when a follow-up template is
            // attached; otherwise submission starts directly.
            if (followModule == null || doctor == null) {
                submitTransfer();
            } else {
                new ConfirmDialog.AlertDialogBuilder(this).setMessage(String.format(getResources().getString(R.string.ngr_appoint_trans_apply_confirm_msg), doctor.getName()))
                        .setPositiveButton(getResources().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitTransfer();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
            return;
        } else if (resId == R.id.iv_Doc) {
            return;
        } else if (resId == R.id.llmodify || resId == R.id.btnclinictransfer) {// 诊间转诊
            transferType = 1;
            updateLayoutByType(clinicType);
            return;
        } else if (resId == R.id.btnintransfer) {// 院内转诊
            // On clinicType 0, in-hospital transfer needs the target doctor's transferStatus to be
            // 1; otherwise a dialog explains the refusal and nothing changes.
            if (clinicType == 0) {

                if (transferStatus == 1) {
                    transferType = 2;
                    updateLayoutByType(1);
                } else {
                    ConfirmDialog.showMessage(this, getString(R.string.ngr_appoint_zhuanzhen_doctornotaccepttransfer), new DialogClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    return;
                }

            } else {

                this.transferType = 2;
                updateLayoutByType(1);
                return;
            }

        } else if (resId == R.id.btnremotetransfer) {
            return;
        } else if (resId == R.id.llplace_clinic || resId == R.id.lblplace || resId == R.id.llinclinicplace) {// 会诊地点
            // The user as receiving doctor opens their own address list, or first the workplace
            // dialog if no place is set. For another doctor, that doctor's id is passed to the
            // address picker.
            if (appointSourceEvent.inDoctor.getDoctorId().toString().equals(AppSession.doctorId)) {
                if (placeView.getText().toString().equals("")) {
                    showSetWorkplaceDialog();
                    return;
                }

                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/clinicaddress").navigation(getActivity());
            } else {
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/clinicaddress")
                        .withInt("KEY_DATA_INTEGER", appointSourceEvent.inDoctor.doctorId)
                        .navigation(getActivity());
            }
            return;
        }

        if (resId == R.id.ll_TransferTime) {// 转诊时间
            // The time options exist only for the clinic path.
            if (clinicType != 1) {
                return;
            }
            loadTimeOptions();
            return;
        }


        if (resId == R.id.layout_select_patientType) {
            showTriggerList();
            return;
        }
        if (resId == R.id.ll_visit) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/patient/followtemplate").withBoolean("isForAnotherModule", true).navigation(this);
            return;
        }
        if (resId == R.id.iv_del) {
            // Confirming removes the attached template: the delete icon hides and
            // resetTemplateView clears followModule.
            new ConfirmDialog.AlertDialogBuilder(this)
                    .setMessage(getResources().getString(R.string.ngr_appoint_del_template))
                    .setPositiveButton(getResources().getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteTemplateIcon.setVisibility(View.GONE);
                            resetTemplateView();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    /**
     * Explains that a cloud transfer needs a workplace and offers a shortcut to the workplace
     * settings.
     */
    private void showSetWorkplaceDialog() {
        ConfirmDialog.AlertDialogBuilder reminderDialog = new ConfirmDialog.AlertDialogBuilder(this);
        reminderDialog.setTitle(getResources().getString(R.string.ngr_appoint_patientdescribe_dialogtitle));
        reminderDialog.setMessage(getString(R.string.ngr_appoint_zhuanzhen_notsetworkplacecannotapplyremote));
        reminderDialog.setNegativeButton(getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        reminderDialog.setPositiveButton(getString(R.string.ngr_appoint_zhuanzhen_gotoset), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/settings/myworkplace").navigation(getActivity());
            }
        }).create().show();
    }

    /**
     * Back and the back row both ask before leaving. The negative button quits and the positive
     * one keeps editing.
     */
    private void showExitConfirm() {
        ConfirmDialog.AlertDialogBuilder reminderDialog = new ConfirmDialog.AlertDialogBuilder(this);

        reminderDialog.setMessage(getString(R.string.ngr_appoint_followup_shouldback));
        reminderDialog.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
                dialog.dismiss();
            }
        });
        reminderDialog.setPositiveButton(getString(R.string.ngr_appoint_keep_write), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final ConfirmDialog confirmDialog = reminderDialog.create();
        // Button colours are set in the show listener because the dialog's buttons exist only once
        // it is shown.
        confirmDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(TransferApplicationActivity.this, R.color.ngr_textColorPrimary));
                confirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(android.support.v4.content.ContextCompat.getColor(TransferApplicationActivity.this, R.color.textColorBlue));
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key code is read from the event rather than the keyCode argument; back is consumed
        // so the confirm dialog replaces the default finish.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openSelectPatient() {
        // The chosen patient comes back as a Patient event on the bus.
        Intent intent = new Intent(this, com.syteza.ngaridoctor.transfer.SelectPatientActivity.class);
        startActivity(intent);
    }

    /**
     * Validates in a fixed order and stops at the first problem: target doctor (silently),
     * diagnosis, time, workplace for cloud sources, patient, condition. It then builds transfer
     * and appointRecords into fields and either sends them or uploads attachments first.
     */
    private void submitTransfer() {
        if (doctor == null) {
            return;
        }
        String primaryDiagnosis = primaryDiagnosisView.getText().toString().trim();
        // The tag set in initViews or onActivityResult holds the class code matching the visible
        // diagnosis text.
        String classCode = primaryDiagnosisView.getTag().toString();

        if (StringUtils.isEmpty(primaryDiagnosis)) {
            ToastHelper.show(getString(R.string.ngr_appoint_tranfser_qingxianchubuzhenduan), Toast.LENGTH_SHORT);
            return;
        }

        this.patientCondition = conditionEdit.getText().toString();
        if (StringUtils.isEmpty(time)) {
            ToastHelper.show(getString(R.string.ngr_appoint_pleasechooseapplytime), Toast.LENGTH_SHORT);
            return;
        }
        // A cloud appointment transfer cannot go out without a clinic place.
        if (clinicType != 1 && appointSourceEvent.isCloud && placeView.getText().toString().equals("")) {
            showSetWorkplaceDialog();
            return;
        }
        // With no patient chosen, the dialog's confirm button goes straight to patient selection.
        if (patient == null) {
            new ConfirmDialog.AlertDialogBuilder(this).setMessage(getString(R.string.ngr_appoint_zhuanzhen_pleasechoosepatient)).setNegativeButton(getString(R.string.ngr_appoint_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openSelectPatient();
                    dialog.dismiss();
                }
            }).setPositiveButton(getString(R.string.ngr_appoint_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
            return;
        }
        if (StringUtils.isEmpty(patientCondition)) {
            conditionEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Focuses the condition field and toggles the soft keyboard so the user can type the
            // missing text.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_bingqingzhaiyao), Toast.LENGTH_SHORT);
            return;
        }
        // A new Transfer is built on every attempt, so values from an earlier failed attempt are
        // not carried over.
        transfer = new Transfer();
        transfer.setMpiId(patient.getMpiId());
        transfer.setEmergency(emergency);
        // The place text is sent as the confirmed clinic address only when it is not empty.
        if (!StringUtils.isEmpty(placeView.getText().toString())) {
            transfer.setConfirmClinicAddr(placeView.getText().toString());
        }

        transfer.setRequestDoctor(AppSession.doctor.doctorId);
        transfer.setRequestOrgan(AppSession.doctor.getOrgan());
        transfer.setRequestDepart(AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartment());
        transfer.setTargetOrgan(doctor.getOrgan());// 目标医院
        transfer.setTargetDepart(doctor.getDepartment());// 科室Id
        transfer.setTargetDoctor(doctor.getDoctorId());// 医生id
        transfer.setDiagianName(primaryDiagnosis);
        transfer.setDiagianCode(classCode);

        transfer.setPatientCondition(patientCondition);// 患者病情描述
        transfer.setLeaveMess(leaveMessage);// 转诊留言
        transfer.setPatientRequire(time);// 患者要求
        transfer.setAccompanyFlag(accompanyFlag);
        transfer.setInsuFlag(insuFlag);
        transfer.setAnswerTel(patient.getMobile());


        // 记录预约信息
        appointRecords = new ArrayList<>();
        transfer.setTransferType(transferType);
        transfer.appointClient = 1;
        // Example: transferType 2 gives appointPath 8 and 1 gives 7. Any clinicType other than 1
        // overrides it with 4 below.
        if (transferType == 2) {
            transfer.appointPath = 8;
        } else {
            transfer.appointPath = 7;
        }
        if (clinicType != 1) {
            transfer.appointPath = 4;
            transfer.ifCreateFollowPlan = true;
            // When the server says the patient-situation choice is open and displayed, a choice is
            // required before anything is sent.
            if (this.targetDoctorInfo != null && this.targetDoctorInfo.isOpen && this.targetDoctorInfo.disPlay && selectedTrigger == null) {
                ToastHelper.showShort("请选择符合患者的情况");
                return;
            }
            transfer.setTransferResultType(transferType);
            if (targetDoctorInfo != null) {
                applyTriggerToTransfer(transfer, targetDoctorInfo, selectedTrigger);
            }

            // Cloud sources need two linked records (admission side and receiving side); other
            // sources need one.
            if (appointSourceEvent.isCloud) {
                buildCloudAppointRecords();
            } else {
                buildAppointRecord();
            }

        }

        Log.e("mModuleListIndex", moduleListIndex + "");
        // Recounted here so the decision below uses the current attachment list.
        updateRemainingCount();
        // Only a continued transfer links back to its source transfer and carries the follow-up
        // template.
        if (isTransBack) {
            transfer.fromTransferId = fromTransferId;
            if (followModule != null) {
                transfer.followModuleId = followModule.getMid();
                transfer.followModuleTitle = followModule.getTitle();
            }

        }
        // With no real attachments the request is sent now. Otherwise the pictures are uploaded
        // for the target doctor first, and sending waits for the Otherdoc list event.
        if (moduleListIndex == 0) {
            submitTransferRequest();
        } else {
            PublicTagView.uploadPictures(docTransferBeans, this, doctor.getDoctorId().intValue());

        }
    }

    /**
     * Supplies the layout for the embedded document list fragment, with no doctor. Callers of any
     * other class get null.
     */
    @Override
    public Object getInstanceParam(Object in) {
        Class clazz = in.getClass();
        Object instanceParam = null;
        if (clazz == AddDocListFragment.class) {
            instanceParam = new AddDocListFragment.TransferDocListParam();
            ((AddDocListFragment.TransferDocListParam) instanceParam)
                    .setLayoutId(R.layout.ngr_appoint_fragment_transfer_doc_list);
            ((AddDocListFragment.TransferDocListParam) instanceParam).setDoctor(null);

        }
        return instanceParam;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is read as a diagnosis pick; both text and class code are replaced, even
        // when the extras are missing.
        if (resultCode == RESULT_OK) {
            String zhenduan = data.getStringExtra("zhenduan");
            String classCode = data.getStringExtra("classCode");

            primaryDiagnosisView.setText(zhenduan);
            primaryDiagnosisView.setTag(classCode);
        }
    }

    /**
     * Built by submitTransfer and read by submitTransferRequest, which may run later from the
     * Otherdoc list event; both must be set before any send.
     */
    private Transfer transfer;
    private List<AppointRecord> appointRecords;

    /**
     * Builds the single record for a non-cloud appointment from the admission source and admission
     * doctor. The transfer id is first set to 0 and then to fromTransferId, which is itself 0
     * outside turn-back flows.
     */
    private void buildAppointRecord() {
        AppointRecord appointRecord = new AppointRecord();
        appointRecord.appointPath = 4;
        appointRecord.appointClient = 1;
        appointRecord.ifCreateFollowPlan = true;
        appointRecord.setMpiid(patient.getMpiId());
        appointRecord.setPatientName(patient.getPatientName());
        appointRecord.setCertId(patient.getIdcard());
        appointRecord.setTransferId(0);
        appointRecord.setLinkTel(patient.getMobile());

        appointRecord.setTransferId(fromTransferId);
        appointRecord.setAppointSourceId(appointSourceEvent.admissionNumSource.getAppointSourceId());
        appointRecord.setOrganAppointId(appointSourceEvent.admissionNumSource.getOrganId() + "");
        appointRecord.setOrganId(appointSourceEvent.admissionNumSource.getOrganId());
        appointRecord.setAppointDepartId(appointSourceEvent.admissionNumSource.getAppointDepartCode() + "");
        appointRecord.setAppointDepartName(appointSourceEvent.admissionNumSource.getAppointDepartName());
        appointRecord.setDoctorId(appointSourceEvent.admissionDoctor.getDoctorId());
        appointRecord.setWorkDate(appointSourceEvent.admissionNumSource.getWorkDate());
        appointRecord.setWorkType(appointSourceEvent.admissionNumSource.getWorkType());
        appointRecord.setSourceType(appointSourceEvent.admissionNumSource.getSourceType());
        appointRecord.setStartTime(appointSourceEvent.admissionNumSource.getStartTime());
        appointRecord.setEndTime(appointSourceEvent.admissionNumSource.getEndTime());
        appointRecord.setOrderNum(appointSourceEvent.admissionNumSource.getOrderNum());
        appointRecord.setAppointRoad(5);
        appointRecord.setSourceLevel(appointSourceEvent.admissionNumSource.getSourceLevel());
        appointRecord.setClinicPrice(appointSourceEvent.admissionNumSource.getPrice());
        appointRecord.setConfirmClinicAddr(placeView.getText().toString());
        appointRecord.setAppointStatus(0);
        // Appointment time is stamped with the device's current time in that format.
        appointRecord.setAppointDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        appointRecord.setAppointUser("" + AppSession.doctorId);
        appointRecord.setAppointName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().name);
        appointRecord.setAppointOragn("" + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());
        appointRecords.add(appointRecord);
    }

    /**
     * Builds a pair of cross-linked records. The first is for the receiving doctor's source, with
     * clinic object 1, and names the admission doctor as the opposite side. The second is for the
     * admission source, with clinic object 2, and names the receiving doctor as the opposite side.
     */
    private void buildCloudAppointRecords() {
        transfer.setTransferType(transferType);
        transfer.setTransferResultType(transferType);
        AppointRecord appointRecord = new AppointRecord();
        appointRecord.appointPath = 11;
        appointRecord.appointClient = 1;
        appointRecord.ifCreateFollowPlan = true;
        appointRecord.setMpiid(patient.getMpiId());
        appointRecord.setPatientName(patient.getPatientName());
        appointRecord.setCertId(patient.getIdcard());
        appointRecord.setTransferId(0);
        // This record takes the patient's link phone, while the admission record below takes the
        // mobile number.
        appointRecord.setLinkTel(patient.getLinkTel());

        appointRecord.setTransferId(fromTransferId);
        appointRecord.setAppointSourceId(appointSourceEvent.inDoctorSource.getAppointSourceId());
        appointRecord.setOrganAppointId(appointSourceEvent.inDoctorSource.getOrganId() + "");
        appointRecord.setOrganId(appointSourceEvent.inDoctorSource.getOrganId());
        appointRecord.setAppointDepartId(appointSourceEvent.inDoctorSource.getAppointDepartCode() + "");
        appointRecord.setAppointDepartName(appointSourceEvent.inDoctorSource.getAppointDepartName());
        appointRecord.setDoctorId(appointSourceEvent.inDoctor.getDoctorId());
        appointRecord.setWorkDate(appointSourceEvent.inDoctorSource.getWorkDate());
        appointRecord.setWorkType(appointSourceEvent.inDoctorSource.getWorkType());
        appointRecord.setSourceType(appointSourceEvent.inDoctorSource.getSourceType());
        appointRecord.setStartTime(appointSourceEvent.inDoctorSource.getStartTime());
        appointRecord.setEndTime(appointSourceEvent.inDoctorSource.getEndTime());
        appointRecord.setOrderNum(appointSourceEvent.inDoctorSource.getOrderNum());
        appointRecord.setClinicPrice(appointSourceEvent.inDoctorSource.getPrice());
        appointRecord.setTelClinicFlag(1);
        // The cloud clinic value of the source is sent as text for the telephone clinic id.
        appointRecord.setTelClinicId(appointSourceEvent.inDoctorSource.getCloudClinic() + "");
        appointRecord.setSourceLevel(appointSourceEvent.inDoctorSource.getSourceLevel());
        appointRecord.setConfirmClinicAddr(placeView.getText().toString());
        appointRecord.setAppointRoad(5);
        appointRecord.setAppointStatus(0);
        appointRecord.setAppointDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        appointRecord.setAppointUser("" + AppSession.doctorId);
        appointRecord.setAppointName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().name);
        appointRecord.setAppointOragn("" + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());
        appointRecord.setClinicObject(1);
        appointRecord.setOppType(1);

        appointRecord.setOppOrgan(appointSourceEvent.admissionDoctor.getOrgan());
        appointRecord.setOppdepart(appointSourceEvent.admissionNumSource.getAppointDepartCode() + "");
        appointRecord.setOppdepartName(appointSourceEvent.admissionNumSource.getAppointDepartName());
        appointRecord.setOppdoctor(appointSourceEvent.admissionDoctor.getDoctorId());
        appointRecord.setClinicStatus(0);


        final AppointRecord admissionRecord = new AppointRecord();
        admissionRecord.appointPath = 11;
        admissionRecord.appointClient = 1;
        admissionRecord.ifCreateFollowPlan = true;
        admissionRecord.setMpiid(patient.getMpiId());
        admissionRecord.setPatientName(patient.getPatientName());
        admissionRecord.setCertId(patient.getIdcard());
        admissionRecord.setTransferId(0);
        admissionRecord.setLinkTel(patient.getMobile());

        admissionRecord.setTransferId(fromTransferId);
        admissionRecord.setAppointSourceId(appointSourceEvent.admissionNumSource.getAppointSourceId());
        admissionRecord.setOrganAppointId(appointSourceEvent.admissionNumSource.getOrganId() + "");
        admissionRecord.setOrganId(appointSourceEvent.admissionNumSource.getOrganId());
        admissionRecord.setAppointDepartId(appointSourceEvent.admissionNumSource.getAppointDepartCode() + "");
        admissionRecord.setAppointDepartName(appointSourceEvent.admissionNumSource.getAppointDepartName());
        admissionRecord.setDoctorId(appointSourceEvent.admissionDoctor.getDoctorId());
        admissionRecord.setWorkDate(appointSourceEvent.admissionNumSource.getWorkDate());
        admissionRecord.setWorkType(appointSourceEvent.admissionNumSource.getWorkType());
        admissionRecord.setSourceType(appointSourceEvent.admissionNumSource.getSourceType());
        admissionRecord.setStartTime(appointSourceEvent.admissionNumSource.getStartTime());
        admissionRecord.setEndTime(appointSourceEvent.admissionNumSource.getEndTime());
        admissionRecord.setOrderNum(appointSourceEvent.admissionNumSource.getOrderNum());
        admissionRecord.setClinicPrice(appointSourceEvent.admissionNumSource.getPrice());
        admissionRecord.setTelClinicFlag(1);
        admissionRecord.setTelClinicId(appointSourceEvent.admissionNumSource.getCloudClinic() + "");
        admissionRecord.setSourceLevel(appointSourceEvent.admissionNumSource.getSourceLevel());
        admissionRecord.setAppointRoad(5);
        admissionRecord.setAppointStatus(0);
        admissionRecord.setAppointDate(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
        admissionRecord.setAppointUser("" + AppSession.doctorId);
        admissionRecord.setAppointName(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().name);
        admissionRecord.setAppointOragn("" + AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getOrgan());
        admissionRecord.setConfirmClinicAddr(appointSourceEvent.inDoctorSource.getClinicAddr());
        admissionRecord.setClinicObject(2);
        admissionRecord.setOppType(1);

        admissionRecord.setOppOrgan(appointSourceEvent.inDoctor.getOrgan());
        admissionRecord.setOppdepart(appointSourceEvent.inDoctorSource.getAppointDepartCode() + "");
        admissionRecord.setOppdepartName(appointSourceEvent.inDoctorSource.getAppointDepartName());
        admissionRecord.setOppdoctor(appointSourceEvent.inDoctor.getDoctorId());
        admissionRecord.setClinicStatus(0);

        // Overwrites the address set a few lines above; the place text is the value this record
        // carries.
        admissionRecord.setConfirmClinicAddr(placeView.getText().toString());

        // Admission record goes first, then the receiving record; the list order is what the
        // request sends.
        appointRecords.add(admissionRecord);
        appointRecords.add(appointRecord);
    }


    /**
     * Hides the receiving-doctor and place rows in every case. Department and clinic-type rows
     * show only for a clinicType other than 1.
     */
    private void updateLayoutByType(int clinicType) {
        receptionDoctorLayout.setVisibility(View.GONE);
        inClinicPlaceLayout.setVisibility(View.GONE);
        if (clinicType == 1) {
            departmentLayout.setVisibility(View.GONE);
            clinicTypeLayout.setVisibility(View.GONE);
        } else {
            departmentLayout.setVisibility(View.VISIBLE);
            clinicTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void handle(View v, Object in) {

    }

    @Override
    public void onResult(Object data) {
        if (data != null) {
            docTransferBeans = (List<DocTransferBean>) data;

        }
        updateRemainingCount();
    }

    /**
     * Counts real attachments. Example: three entries, one of them with plusFlag set, gives 2; the
     * loop stops at the first flagged entry, so at most one is subtracted.
     */
    private void updateRemainingCount() {
        if (docTransferBeans != null) {
            moduleListIndex = docTransferBeans.size();
            for (int i = 0; i < docTransferBeans.size(); i++)
                if (docTransferBeans.get(i).plusFlag) {
                    moduleListIndex--;
                    break;
                }
        } else {
            moduleListIndex = 0;
        }
    }

    /**
     * Sends the prepared transfer on one of four routes. Turn-back with clinicType 1 sends only
     * the transfer and documents, and turn-back on other types adds the appointment records. New
     * applications use the create action for clinicType 1 or the clinic-request task otherwise.
     * The loading dialog shown here is dismissed by every success and error handler.
     */
    private void submitTransferRequest() {
        LoadingDialog.show(this, getString(R.string.ngr_appoint_zhuanzhen_tijiaozhongwait), false, false);
        if (isTransBack) {
            if (clinicType == 1) {
                // The Rx call is bound to DESTROY, so a reply arriving after the screen is gone is
                // dropped.
                ApiClient.getInstance().create(TransferService.class).addTurnBack(transfer, otherDocs).compose(RxSchedulers.withLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The service emits the new transfer id as an Integer.
                        Integer ret = (Integer) o;
                        handleResult(ret);
                    }

                    public void handleResult(@NonNull Integer ret) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().removeStickyEvent(CreateTransferBridgeActivity.CloseBridgeEvent.class);
                        EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                        TransferDetailActivity.start(getActivity(), ret.intValue(), false, "",
                                null, 1, false,
                                transferType);
                        ActivityStack.finishAllExcept(TransferDetailActivity.class);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        LoadingDialog.dismiss();
                        // On error the server's message is shown, and both the detail and list
                        // screens are told to refresh.
                        ToastHelper.show(throwable.getMessage(), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());

                    }
                });
            } else {
                ApiClient.getInstance().create(TransferService.class).turnBackToClinic(transfer, otherDocs, appointRecords).compose(RxSchedulers.withLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        Integer ret = (Integer) o;
                        handleResult(ret);
                    }

                    public void handleResult(@NonNull Integer ret) {
                        LoadingDialog.dismiss();
                        EventBus.getDefault().removeStickyEvent(CreateTransferBridgeActivity.CloseBridgeEvent.class);
                        EventBus.getDefault().post(new TransferChooseDateFragment.ClearTopEvent());
                        ToastHelper.show(getString(R.string.ngr_appoint_zhuanzhen_applysuccess), Toast.LENGTH_SHORT);
                        TransferDetailActivity.start(getActivity(), ret.intValue(), false, "",
                                null, 1, false,
                                transferType);
                        ActivityStack.finishAllExcept(TransferDetailActivity.class);
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());

                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        LoadingDialog.dismiss();
                        ToastHelper.show(throwable.getMessage(), Toast.LENGTH_SHORT);
                        EventBus.getDefault().post(new TransferDetailActivity.TransferdetaiParam());
                        EventBus.getDefault().post(new TransferActivity.TransferActivityParam());

                    }
                });
            }
        } else {
            if (clinicType == 1) {
                // The legacy action reports through responseCallback; on failure it only closes
                // the loading dialog.
                CreateTransferAction action = new CreateTransferAction(this, transfer, otherDocs);
                action.setFailureListener(new ResponseHandler.FailureListener() {
                    @Override
                    public void processFail(int i, String s) {
                        LoadingDialog.dismiss();
                    }
                });
                action.setSuccessListener(responseCallback);
                action.sendRequest();
            } else {
                RequestTransferClinicTask task = new RequestTransferClinicTask(this, transfer, otherDocs, appointRecords);
                task.setFailureListener(new ResponseHandler.FailureListener() {
                    @Override
                    public void processFail(int i, String s) {
                        LoadingDialog.dismiss();
                    }
                });
                task.setSuccessListener(responseCallback);
                task.execute();
            }
        }
    }

    public void onEventMainThread(Integer integer) {
        // Only the value 1001 reloads the user's workplace addresses; other integers are ignored.
        if (integer.intValue() == 1001) {
            loadUnEmptyEmployment(false);
        }
    }

    /**
     * Waits for the next layout so line count is known, then resizes the place row. More than two
     * lines lets the row wrap its content, otherwise it gets a fixed height from the dimen
     * resource. The row resized is always placeClinicLayout, whichever text view is passed.
     */
    private void adjustTextHeight(final TextView textView) {
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (textView.getLineCount() > 2) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) placeClinicLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    placeClinicLayout.setLayoutParams(params);
                } else {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) placeClinicLayout.getLayoutParams();
                    params.height = getResources().getDimensionPixelOffset(R.dimen.space_86);
                    placeClinicLayout.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Fetches the receiving doctor's workplaces. A non-empty list is cached and its first address
     * applied; anything else clears the place and the source address. Each call in this class
     * passes false, so the workplace dialog is not shown from here.
     */
    private void loadUnEmptyEmployment(final boolean showNoWp) {
        GetUnEmptyEmployment req = new GetUnEmptyEmployment();
        req.doctorId = appointSourceEvent.inDoctor.getDoctorId() + "";
        JsonHttpUtil.postRequest(req, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                EmploymentAddressList employment = (EmploymentAddressList) result;
                if (result != null && CollectionUtils.isNotEmpty(employment.getAddressList())) {
                    employmentAddress = employment;
                    applyEmploymentAddress(employmentAddress);
                } else {
                    placeView.setText("");
                    adjustTextHeight(placeView);
                    appointSourceEvent.inDoctorSource.setClinicAddr("");
                    employmentAddress = null;
                    if (showNoWp) {
                        showSetWorkplaceDialog();
                    }
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int status, String msg) {

            }
        });


    }

    private void showSourceLevel(AppointSource source) {
        clinicTypeView.setText(source.getSourceLevelText());
    }

    /**
     * While the condition text overflows, the parent is asked not to intercept touches so the
     * editor can scroll its own text. Lifting the finger releases that hold, and returning false
     * keeps the editor's normal touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (textOverflow) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        } else v.getParent().requestDisallowInterceptTouchEvent(false);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                v.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    /**
     * The full notice page opens only when the notice is visible and its last laid-out line is
     * ellipsized, meaning the text is cut short on screen.
     */
    private void showHospitalTip() {
        Layout layout = expandableText.getLayout();

        if (noticeLayout.getVisibility() == View.VISIBLE && layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/appoint/hospitaltip").withString("text", expandableText.getText().toString()).navigation(getActivity());
                }
            }
        }
    }

    /**
     * Sets the trigger only when the server marks it open. No selection, or a selection with id 0,
     * falls back to the default trigger if one exists; otherwise the selected id is used. Example:
     * open, nothing picked, default 7 gives triggerId 7; with no default, triggerId is left unset.
     */
    public static void applyTriggerToTransfer(Transfer transfer, GetTargetDoctorInfoResponse targetDoctorInfo, GetTargetDoctorInfoResponse.TriggerListEntity selectedTrigger) {
        if (targetDoctorInfo.isOpen) {
            if ((selectedTrigger == null || selectedTrigger.getTriggerId() == 0) && targetDoctorInfo.haveDefaultTrigger) {
                transfer.triggerId = targetDoctorInfo.defaultTriggerId;
            } else if (selectedTrigger != null) {
                transfer.triggerId = selectedTrigger.getTriggerId();
            }
        }
    }

    /**
     * Flattens a workplace response into usable address entries. Example: two workplaces, the
     * first with organ id 0 and the second with three addresses of which one has no room address,
     * give two entries, each linked back to the second workplace.
     */
    public static ArrayList<EmploymentAddressList.AddressListEntity> filterEmploymentAddresses(Serializable result) {
        FindEmploymentListResponse otherEmployments = (FindEmploymentListResponse) result;

        ArrayList<EmploymentAddressList.AddressListEntity> employmentAddressEntries = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(otherEmployments)) {
            for (EmploymentAddressList employmentList : otherEmployments) {
                // A workplace with no addresses or a non-positive department or organ id is
                // skipped entirely.
                if (!CollectionUtils.isNotEmpty(employmentList.getAddressList()) || employmentList.getDepartId() <= 0 || employmentList.getOrganId() <= 0) {
                } else {
                    // 去掉没有诊室地址的条目，全部为空则跳过该执业点
                    // Entries without a clinic room address are removed from the response's own
                    // list in place, so later readers of the same object see the shortened list.
                    ListIterator<EmploymentAddressList.AddressListEntity> addrldt = employmentList.getAddressList().listIterator();
                    while (addrldt.hasNext()) {
                        EmploymentAddressList.AddressListEntity entity = addrldt.next();
                        if (TextUtils.isEmpty(entity.getClinicRoomAddr())) {
                            addrldt.remove();
                        }
                    }
                    // A workplace whose addresses were all removed contributes nothing.
                    if (employmentList.getAddressList().isEmpty()) {

                    } else {
                        for (EmploymentAddressList.AddressListEntity entity : employmentList.getAddressList()) {
                            employmentAddressEntries.add(entity);
                            // Each entry keeps a link to its workplace, because the address
                            // handler reads the organ fields from that link.
                            entity.employmentAddressList = employmentList;
                        }
                    }
                }
            }
        }
        return employmentAddressEntries;
    }

    /**
     * Clears the chosen template and shows the placeholder hint with its last 12 characters
     * greyed. Example: a 30-character hint greys characters 18 to 29, so the text must be at least
     * 12 characters long.
     */
    private void resetTemplateView() {
        followModule = null;
        String originText = getResources().getString(R.string.ngr_appoint_trans_template_info);
        SpannableString ss = new SpannableString(originText);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), originText.length() - 12, originText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        templateView.setText(ss);
    }

    /**
     * A template chosen on the template screen is attached and its title shown. Activities opened
     * above this one are then closed to return here.
     */
    public void onEventMainThread(FollowModule module) {
        this.deleteTemplateIcon.setVisibility(View.VISIBLE);
        this.followModule = module;
        this.templateView.setText(this.followModule.getTitle());
        ActivityStack.finishBefore(TransferApplicationActivity.class);
    }
}
