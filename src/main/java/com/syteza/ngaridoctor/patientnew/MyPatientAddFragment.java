/*
 * Runs a doctor's add-patient screen. The screen has a form for ID card, name and phone, and a
 * patient type that is either self-pay or a health-card type picked from a dictionary. Above the
 * form is a collapsible horizontal list of suggested patients. A valid ID card gives the gender
 * and birthday and starts a search for existing records, and a match can fill and lock the form.
 * Saving checks every field, builds a Patient with its health cards and posts it, then opens the
 * tag screen; tag choices come back as LableTag events and are saved with a relation or focus
 * request. The fields patient, relationFlag and clearAfterSave carry state between these
 * asynchronous steps, and EventBus registration runs from onAttach to onDetach.
 */
package com.syteza.ngaridoctor.patientnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.action.AddRelationPatientRequest;
import com.syteza.ngaridoctor.action.FocusOnPatientRequest;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.FindConcernPatientBean;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.http.model.YibaotypeModel;
import com.syteza.ngaridoctor.http.request.AddRelationPatientNew;
import com.syteza.ngaridoctor.http.request.GetHealthCardTypeDict;
import com.syteza.ngaridoctor.http.response.AddRelationPatientResponse;
import com.syteza.ngaridoctor.http.response.GetHealthCardTypeDictResponse;
import com.syteza.ngaridoctor.http.response.ResponseWraper;
import com.syteza.ngaridoctor.http.response_legency.DoctorFoundPatient;
import com.syteza.ngaridoctor.patient.AddFollowUpActivity;
import com.syteza.ngaridoctor.patient.AllFollowUpPlanActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.RandomModelActivity;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.widget.CreateModelDialog;
import com.syteza.ngaridoctor.patient.widget.DatePickerView;
import com.syteza.ngaridoctor.patient.widget.SelectPatientDialog;
import com.syteza.ngaridoctor.patientnew.adapter.MyPatientAddPatientFirstAdapter;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.IdCardFormatter;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.LableTag;
import eh.entity.mpi.HealthCard;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationDoctor;
import eh.entity.mpi.RelationPatient;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every Rx request here is composed with bindUntilEvent(FragmentEvent.DESTROY), so its
 * subscription is dropped when the fragment is destroyed and callbacks stop touching views that no
 * longer exist.
 */
public class MyPatientAddFragment extends SysFragment {
    /**
     * Wheel widget inside the card-type dialog; it is rebuilt each time showAddressPicker opens
     * the dialog.
     */
    private DatePickerView addressPicker;
    /**
     * Whether the suggestion list is shown; initViews starts it as true and the arrow click flips
     * it.
     */
    private boolean listExpanded;
    /**
     * Index preselected in the card-type wheel. It is kept between dialog openings, so a later
     * opening starts from the last computed position unless a key or text match replaces it.
     */
    private int selectedAddressIndex;
    /**
     * Display texts of healthCardTypes in the same order, so a wheel position maps straight back
     * to a model index.
     */
    List<String> addressTexts;
    /**
     * Card types offered in the picker. The dictionary entries for self-pay and for generic
     * insurance are filtered out. It stays null until loadHealthCardTypes succeeds, and until then
     * the picker does not open.
     */
    private List<YibaotypeModel> healthCardTypes;
    private TextView addressView;
    //是否需要填写卡号
    private List<String> cardNoRequiredTypes;
    /**
     * Health-card number input. It is checked only when the chosen type is in cardNoRequiredTypes,
     * and it is read into a HealthCard only for a type other than "1".
     */
    private SysEditText yibaoNumberEdit;
    /**
     * Container for the whole suggestion block; showConcernList hides it when there are no
     * suggestions.
     */
    private LinearLayout maybeKnowLayout;
    private RecyclerView recyclerView;
    /**
     * Created lazily in showConcernList and reset to null in initViews, so each new view gets its
     * own adapter.
     */
    private MyPatientAddPatientFirstAdapter adapter;
    private RelativeLayout arrowLayout;
    private LinearLayout recycleViewLayout;
    private ImageView arrowImage;
    private TextView findMoreView;
    private LinearLayout yibaoCardLayout;
    /**
     * 底部添加随访布局
     */
    private LinearLayout followUpLayout;
    /**
     * cardEdit身份证  nameEdit姓名   phoneEdit电话
     */
    private SysEditText cardEdit, nameEdit, phoneEdit;
    /**
     * 保存按钮
     */
    private Button saveButton;
    public HintViewFramelayout hintView;
    /**
     * foot view
     */
    View footView;
    /**
     * 获取得到的推荐（可能是）信息
     */
    private ArrayList<FindConcernPatientItem> concernItems;

    //医保
    private LinearLayout yibaoLayout;
    /**
     * Row holding the health-card number; it is shown for found patients that have a card and for
     * picked types that require a number.
     */
    private LinearLayout yibaoNumLayout;

    private RadioGroup patientTypeGroup;
    private RadioButton selfRadio;
    private RadioButton hospitalRadio;
    /**
     * Patient being edited. It is null for a fresh entry, set from a search match or a save
     * response, and cleared on every ID card edit so a new number is never saved against an
     * earlier record.
     */
    private Patient patient;
    /**
     * Only ever reset to null in the shown code, on each ID card edit.
     */
    private Patient cardMatchedPatient = null;
    //添加患者关系接口返回的flag
    private int relationFlag;
    //创建模板
    private CreateModelDialog modelDialog;
    //查询结果列表
    ArrayList<DoctorFoundPatient> foundPatients;
    // 查找的key
    String searchKey;
    // 查找返回
    RxObserver<?> searchObserver;
    // 选择弹窗
    SelectPatientDialog foundPatientDialog;

    /**
     * Key of the chosen patient type. "1" goes with the self-pay radio, and savePatient replaces
     * it with the dictionary key whose text matches the shown type text.
     */
    private String patientType = "1";

    /**
     * Card id taken from a found patient's existing health card; it is empty for new entries and
     * reset by each fill.
     */
    private String healthCardId = "";

    // 1: 已根据查到的患者填充过患者类型
    private int patientTypeFlag = 0;
    /**
     * Gender text and birthday parsed from the last valid ID card; savePatient maps the gender to
     * "1" or "2" and sends the birthday unchanged.
     */
    private String gender = "";
    private String birthday = "";
    /**
     * Text currently chosen on the card-type wheel. It is also compared with the dictionary texts
     * to preselect the wheel, and the self-pay click clears it.
     */
    private String addressText = "";
    /**
     * Recomputed on each save: true when the shown type text equals one of the texts flagged
     * inputCardNo "true".
     */
    private boolean yibaoCardRequired = false;

    /**
     * Tags gathered from LableTag events for the current patient; each path of saveTags clears it
     * once its request ends.
     */
    private ArrayList<String> selectedTags = new ArrayList<>();

    /**
     * Set to 1 at the end of initViews; the clear-form event only acts once the views exist.
     */
    private int pageState = 0;
    /**
     * Accepts one or more ASCII letters, CJK characters from U+4E00 to U+9FA5, or spaces. For
     * example, "Li Lei" passes here, but savePatient then rejects it for containing a space.
     */
    Pattern namePattern = Pattern
            .compile("^[a-zA-Z\\u4E00-\\u9FA5\\u0020]+$");
    /**
     * Gate for resetFormIfNeeded. It is set after a successful save or a clear event, and unset
     * when a LableTag event carries a patient.
     */
    private boolean clearAfterSave = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // After the views are bound, the suggestion list and the card-type dictionary load in
        // parallel; neither waits for the other.
        View view = inflater.inflate(
                R.layout.ngr_patient_activity_addpatient_new,
                container, false);
        initViews(view);
        loadConcernPatients();
        loadHealthCardTypes();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration here, paired with unregister in onDetach, is what lets the
        // onEventMainThread methods receive events while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void init(Object paramters) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records a page-view event every time the screen returns to the foreground.
        EventStatistics.onEvent(getActivity(), "NRD_Patient_AddPatientPV");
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

    //标签选择完成后选择
    public void onEventMainThread(LableTag tag) {

        // Only events with activityTag 1 add tags. The tags are appended to selectedTags, so any
        // tags left from an unfinished earlier request are sent again together with the new ones.
        if (tag.activityTag == 1) {
            selectedTags.addAll(tag.lableList);
            saveTags(selectedTags);
        }

        if (tag.patient != null) {
            onPatientSaved(tag.patient);
            clearAfterSave = false;
        }
    }

    /**
     * A "clearaddpatientinfo" message forces the form reset; it is ignored until initViews has set
     * pageState to 1.
     */
    public void onEventMainThread(String msg) {
        if (msg.equals("clearaddpatientinfo")) {
            if (pageState == 1) {
                clearAfterSave = true;
                resetFormIfNeeded();
            }
        }
    }

    /**
     * Fetches the suggested-patient list for the logged-in doctor with the fixed arguments 1, 0
     * and 5, and shows the loading hint while the request runs.
     */
    private void loadConcernPatients() {
        // A fresh list is created on each call. The adapter keeps a reference to this list, so
        // handleBean fills it in place and later notifyDataSetChanged calls see the new items.
        concernItems = new ArrayList<>();
        concernItems.clear();
        hintView.setVisibility(View.VISIBLE);
        hintView.showLoading();
        ApiClient
                .getInstance()
                .create(PatientExtraHttpApi.class)
                .findPossibleKnownPatient(AppSession.doctor.doctorId.intValue(), 1, 0, 5)
                .compose(RxSchedulers.<FindConcernPatientBean>bindLifecycle(
                        bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new Observer<FindConcernPatientBean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {

                    }

                    @Override
                    public void onNext(FindConcernPatientBean value) {
                        handleBean(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the hint view is simply hidden; the suggestion block keeps
                        // its layout default because showConcernList is not called.
                        hintView.hideLoading();
                        hintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Joins the two result groups into one list, concern patients first and then business
     * patients. For example, 2 concern and 3 business items give 5 cards in that order.
     */
    private void handleBean(FindConcernPatientBean bean) {
        hintView.hideLoading();
        hintView.setVisibility(View.GONE);
        ArrayList<FindConcernPatientItem> concernList = bean.concernList;
        ArrayList<FindConcernPatientItem> businessList = bean.businessList;
        ArrayList<FindConcernPatientItem> list = new ArrayList<>();
        int sum1 = concernList.size();
        int sum2 = businessList.size();
        if (concernList.size() > 0) {
            list.addAll(concernList);
        }
        if (businessList.size() > 0) {
            list.addAll(businessList);
        }
        concernItems.addAll(list);
        showConcernList(concernItems);
    }

    /**
     * 展示界面
     * @param list
     */
    private void showConcernList(ArrayList<FindConcernPatientItem> list) {
        // An empty or null list hides the whole suggestion block and leaves the adapter untouched.
        if (!CollectionUtils.isNotEmpty(list)) {
            maybeKnowLayout.setVisibility(View.GONE);
            return;
        } else {
            maybeKnowLayout.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            // The adapter is created once per view. Later loads only call notifyDataSetChanged.
            adapter = new MyPatientAddPatientFirstAdapter(getActivity(), list, R.layout.ngr_patient_item_addpatient_first);
            // The footer holds the "find more" link, so the adapter gets it only once, when the
            // adapter is created.
            adapter.addFooter(footView);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindConcernPatientItem>() {
                @Override
                public void onItemClick(View v, int position, FindConcernPatientItem t) {
                    handleItemClick(v, position, t);
                }

                private void handleItemClick(View v, int position, FindConcernPatientItem t) {

                }
            });
        }
    }

    /**
     * Binds the views, wires the click, focus and text listeners, and sets the initial state:
     * self-pay checked, suggestion list expanded, character counters hidden.
     */
    private void initViews(View view) {
        listExpanded = true;
        footView = View.inflate(getActivity(), R.layout.ngr_patient_item_addpatient_footview, null);
        findMoreView = (TextView) footView.findViewById(R.id.tv_findmore);
        // 更多
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_myfollowup_modle);
        adapter = null;
        maybeKnowLayout = (LinearLayout) view.findViewById(R.id.ll_maybe_know);
        hintView = (HintViewFramelayout) view.findViewById(R.id.idhintview);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        patientTypeGroup = (RadioGroup) view.findViewById(R.id.rg_group);
        yibaoCardLayout = (LinearLayout) view.findViewById(R.id.ll_yibaoka);
        yibaoLayout = (LinearLayout) view.findViewById(R.id.ll_yibao);
        recycleViewLayout = (LinearLayout) view.findViewById(R.id.ll_recycleview);
        yibaoNumLayout = (LinearLayout) view.findViewById(R.id.ll_yibaonum);
        arrowLayout = (RelativeLayout) view.findViewById(R.id.rl_arrow);
        followUpLayout = (LinearLayout) view.findViewById(R.id.mAddFollowUpView);
        cardEdit = (SysEditText) view.findViewById(R.id.et_card);
        nameEdit = (SysEditText) view.findViewById(R.id.et_name);
        phoneEdit = (SysEditText) view.findViewById(R.id.et_phone);
        selfRadio = (RadioButton) view.findViewById(R.id.rb_self);
        hospitalRadio = (RadioButton) view.findViewById(R.id.rb_hospital);
        phoneEdit = (SysEditText) view.findViewById(R.id.et_phone);
        yibaoNumberEdit = (SysEditText) view.findViewById(R.id.tv_yibao_number);
        addressView = (TextView) view.findViewById(R.id.tv_address);
        arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The suggestions scroll sideways as a single row of cards.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Choosing self-pay sets type "1" and clears any chosen card type, so savePatient neither
        // looks up a dictionary key nor builds a health card.
        selfRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selfRadio.setChecked(true);
                patientType = "1";
                addressView.setText("");
                addressText = "";
                yibaoLayout.setVisibility(View.GONE);
                yibaoNumLayout.setVisibility(View.GONE);
            }
        });
        // Choosing the insurance radio opens the card-type picker straight away, unless a found
        // patient's type was already filled in (patientTypeFlag 1); in that case the user must tap
        // the type text to change it.
        hospitalRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hospitalRadio.setChecked(true);
                yibaoLayout.setVisibility(View.VISIBLE);
                if (patientTypeFlag == 0) {
                    showAddressPicker(healthCardTypes);
                }
            }
        });
        findMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientMaybeKnowActivity.start(mActivity);
            }
        });
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddressPicker(healthCardTypes);
            }
        });
        // Toggles the suggestion list and swaps the arrow icon to match the new state.
        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listExpanded) {
                    recycleViewLayout.setVisibility(View.GONE);
                    arrowImage.setBackgroundResource(R.drawable.ngr_patient_down_new);
                } else {
                    recycleViewLayout.setVisibility(View.VISIBLE);
                    arrowImage.setBackgroundResource(R.drawable.ngr_patient_up_new);
                }
                listExpanded = !listExpanded;
            }
        });
        selfRadio.setChecked(true);

        // Watches the ID card field and acts only when the text is 15 or 18 characters long;
        // shorter or longer text just clears the linked patient.
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String card = cardEdit.getText().toString();
                // Any edit unlinks the previously matched record, so a changed number is saved as
                // a new or re-searched patient.
                cardMatchedPatient = null;
                patient = null;
                if (card.length() == 18 || card.length() == 15) {
                    //x改X
                    if (card.length() == 18 && card.contains("x")) {
                        card = card.replace("x", "X");
                        cardEdit.setText(card);
                        return;
                    }
                    // 校验身份证
                    String checkResult = IdCardFormatter.checkIdCard(card);
                    // A failed check raises the toast only for 18-character input. A 15-character
                    // number goes to the parse branch whatever the check returned, and parseInfo
                    // returning null stops it there.
                    if (!checkResult.equals("") && card.length() == 18) {
                        if (!checkResult.equals("") && card.length() == 15) {
                            return;
                        }
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
                    } else {
                        // 设置性别信息，填充生日
                        IdCardFormatter.IdCardInfo idCardInfo = IdCardFormatter.parseInfo(card);
                        if (idCardInfo == null) {
                            return;
                        }
                        // Gender and birthday are kept in fields because savePatient reads them
                        // later, not from the form.
                        gender = idCardInfo.getGender();
                        birthday = idCardInfo.getBirthday();
                        // 查询患者信息
                        searchPatientByIdCard(card);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On focus the delete icon shows only for a new entry or the doctor's own patient. On
        // losing focus the name is checked against namePattern and a toast warns, without blocking
        // input.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isSelfPatient(patient)) {
                        nameEdit.setDelIconShow(true);
                    }
                }
                if (!hasFocus) {
                    nameEdit.setDelIconShow(false);
                    String name = nameEdit.getText().toString();
                    boolean rightName = namePattern.matcher(name).matches();
                    if (!rightName) {
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
                    }
                }
                nameEdit.refreshState();
            }
        });
        // On losing focus the phone is only checked for a length of exactly 11 characters; a wrong
        // length gives a toast and does not block input.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (isSelfPatient(patient)) {
                        phoneEdit.setDelIconShow(true);
                    }
                }
                if (!hasFocus) {
                    phoneEdit.setDelIconShow(false);
                    int pLength = phoneEdit.getText().toString().length();
                    if (pLength != 11) {
                        ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
                    }
                }
                phoneEdit.refreshState();

            }
        });
        pageState = 1;
        //身份证
        cardEdit.setMaxLengthShow(false);
        //姓名
        nameEdit.setMaxLengthShow(false);
        //联系方式
        phoneEdit.setMaxLengthShow(false);


        // Save runs the full validation in savePatient, which either shows the first error or
        // submits.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePatient();
            }
        });
        // relationFlag comes from the asynchronous loadRelationFlag. Values 1 and 2 open the
        // follow-up template dialog, and 0 (also the default before any response) opens the
        // follow-up plan list for the patient stored as this view's tag. Other values do nothing.
        followUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relationFlag == 2) {
                    showModelDialog(v);
                }
                if (relationFlag == 1) {
                    showModelDialog(v);
                }
                if (relationFlag == 0) {
                    Patient patient = (Patient) followUpLayout.getTag();
                    if (patient == null) return;
                    AllFollowUpPlanActivity.start(getActivity(), patient);
                }
            }
        });
    }


    /**
     * 弹窗随访
     */
    private void showModelDialog(View v) {
        // The patient comes from the clicked view's tag, which onPatientSaved set; it is null if
        // nothing has been saved yet.
        Patient tag = (Patient) v.getTag();
        modelDialog = new CreateModelDialog(getActivity(), R.style.create_model_dialog, new CreateModelDialog.OnDialogClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Each of the three dialog buttons closes the dialog. Two of them first open a
                // follow-up screen for the tagged patient: one picks a template and the other
                // creates one.
                if (id == R.id.tv_select) {
                    //随机点击的事件
                    RandomModelActivity.startWithPatient(getActivity(), tag);
                    modelDialog.dismiss();
                } else if (id == R.id.tv_create) {
                    modelDialog.dismiss();
                    AddFollowUpActivity.start(getActivity(), tag);
                } else if (id == R.id.tv_cancel) {
                    modelDialog.dismiss();
                }
            }
        });
        modelDialog.show();
        // The window attributes are changed after show(), because the dialog window is set up by
        // then. The dialog spans the full display width, sits at the bottom and has a transparent
        // background.
        Window win = modelDialog.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        lp.width = d.getWidth();
        lp.height = modelDialog.getWindow().getAttributes().height;
        win.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        win.setAttributes(lp);
        win.setBackgroundDrawableResource(R.color.transparent);
    }

    // 查找患者信息
    private void searchPatientByIdCard(String idCard) {
        if (idCard.equals("")) {
            return;
        }
        searchKey = idCard;
        //查询的时候销毁正在执行的请求
        if (searchObserver != null && !searchObserver.disposable.isDisposed()) {
            searchObserver.disposable.dispose();
        }
        ApiClient
                .getInstance()
                .create(PatientHttpApi.class)
                .findPatientByIdcardAndDoctorId(idCard, AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.<ResponseWraper<ArrayList<DoctorFoundPatient>>>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<ResponseWraper<ArrayList<DoctorFoundPatient>>>() {
                    @Override
                    public void onNext(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> response) {
                        handleResponse(response);
                    }

                    // Exactly one result that belongs to this doctor fills the form directly. One
                    // result belonging to someone else, or several results, lets the user choose
                    // in a dialog. No result unlocks the fields for manual entry.
                    public void handleResponse(@NonNull ResponseWraper<ArrayList<DoctorFoundPatient>> response) {
                        foundPatients = response.body;
                        searchObserver = null;
                        foundPatientDialog = null;
                        if (CollectionUtils.isNotEmpty(foundPatients)) {
                            if (foundPatients.size() == 1) {
                                if (isSelfPatient(foundPatients.get(0).patient)) {
                                    fillPatientInfo(foundPatients.get(0));
                                } else {
                                    showFoundPatientDialog();
                                }
                            } else {
                                showFoundPatientDialog();
                            }
                        } else {
                            phoneEdit.setEnabled(true);
                            nameEdit.setEnabled(true);
                            nameEdit.setDelIconShow(true);
                            nameEdit.setMaxLenthEnable(true);
                            cardEdit.setEnabled(true);
                            cardEdit.setDelIconShow(true);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the search state is dropped and the form stays as it is.
                        searchObserver = null;
                        foundPatients = null;
                        foundPatientDialog = null;

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        super.onSubscribe(d);
                        searchObserver = this;
                    }
                });
    }

    /**
     * 显示患者选择对话框
     */
    private void showFoundPatientDialog() {
        // A new dialog is built for each result set. Cancelling unlocks the fields and unlinks the
        // patient; confirming fills the form from the chosen record.
        foundPatientDialog = new SelectPatientDialog(getActivity());
        foundPatientDialog.setOnPatientSelectListener(new SelectPatientDialog.OnPatientSelectListener() {
            @Override
            public void onCancel() {
                phoneEdit.setEnabled(true);
                nameEdit.setEnabled(true);
                nameEdit.setMaxLenthEnable(true);
                cardEdit.setEnabled(true);
                cardEdit.setDelIconShow(true);
                patient = null;
            }

            @Override
            public void onSure(DoctorFoundPatient foundPatient) {
                fillPatientInfo(foundPatient);
            }
        });
        foundPatientDialog.showPatientList(foundPatients);
    }

    // 填充患者信息
    private void fillPatientInfo(DoctorFoundPatient foundPatient) {
        hideKeyboard(cardEdit);
        patient = foundPatient.patient;
        if (!isSelfPatient(patient)) {
            phoneEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            nameEdit.setMaxLenthEnable(false);
            nameEdit.setDelIconShow(false);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));

        } else {
            phoneEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setMaxLenthEnable(true);
            nameEdit.setDelIconShow(true);
            phoneEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
            nameEdit.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
        }

        // healthCardId is reset before the check so a card from an earlier match cannot leak into
        // this patient.
        healthCardId = "";
        if (patient.getHealthCard() != null && !StringUtils.isEmpty(patient.getHealthCard().getCardId())) {
            yibaoNumLayout.setVisibility(View.VISIBLE);
            healthCardId = patient.getHealthCard().getCardId();
            yibaoNumberEdit.setText(healthCardId);
        } else {
            yibaoNumLayout.setVisibility(View.GONE);
        }
        patientType = patient.getPatientType();

        if (patient.getMobile() != null) {
            phoneEdit.setText(patient.getMobile());
        }
        if (patient.getPatientName() != null) {
            nameEdit.setText(patient.getPatientName());
        }
        // Marks the type as pre-filled so the insurance radio click does not reopen the picker.
        // The self-pay text selects self-pay and clears the type; any other text is shown as the
        // chosen card type.
        if (patient.getPatientTypeText() != null) {
            patientTypeFlag = 1;
            if (patient.getPatientTypeText().equals("自费")) {
                selfRadio.setChecked(true);
                addressView.setText("");
                addressText = "";
                yibaoLayout.setVisibility(View.GONE);
                yibaoNumLayout.setVisibility(View.GONE);

            } else {
                hospitalRadio.setChecked(true);
                addressView.setText(patient.getPatientTypeText());
            }
        }
        cardEdit.setEnabled(false);
        cardEdit.setDelIconShow(false);
    }

    // 是否是自己的患者
    private boolean isSelfPatient(Patient patient) {
        if (patient == null || (patient.getLoginId() != null && patient.getLoginId().equals(AppSession.doctor.loginId))) {
            return true;
        }
        return false;
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Validates in a fixed order: ID card, name pattern, no spaces, an 11-character phone, then
     * the card number when the type requires one. The first failure shows a toast, focuses that
     * field and returns. If everything passes, it fills the Patient and submits it.
     */
    private void savePatient() {
        String card = cardEdit.getText().toString();
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String checkResult = IdCardFormatter.checkIdCard(card);
        String iptype = addressView.getText().toString();
        Matcher rightName = namePattern.matcher(name);
        if (!checkResult.equals("") || "".equals(card)) {
            ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightidcard), Toast.LENGTH_SHORT);
            cardEdit.requestFocus();
            // toggleSoftInput flips the keyboard state so the newly focused field can be typed
            // into; this repeats for each failed field.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        if (!rightName.matches() || "".equals(name)) {
            ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightname), Toast.LENGTH_SHORT);
            nameEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }

        if (name.contains(" ")) {
            ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_namewithoutspace), Toast.LENGTH_SHORT);
            return;
        }
        if (phone.length() != 11 || "".equals(phone)) {
            ToastHelper.show(getString(R.string.ngr_patient_zhuanzhen_pleaseinputrightphone), Toast.LENGTH_SHORT);
            phoneEdit.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        /***
         * 获取是否输入医保卡号
         *
         */
        yibaoCardRequired = false;
        // Matches on display text, not key. The shown type text must equal one of the texts whose
        // inputCardNo is "true".
        if (CollectionUtils.isNotEmpty(cardNoRequiredTypes)) {
            for (int i = 0; i < cardNoRequiredTypes.size(); i++) {
                if (cardNoRequiredTypes.get(i).equals(iptype)) {

                    yibaoCardRequired = true;
                }
            }
        }
        if (yibaoCardRequired) {
            String yibaokaNumStr = yibaoNumberEdit.getText().toString();
            if (StringUtils.isEmpty(yibaokaNumStr)) {
                ToastHelper.show(getString(R.string.ngr_patient_please_write), Toast.LENGTH_SHORT);
                yibaoNumberEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return;
            }
            // The card number must be 1 to 20 ASCII letters or digits. For example, "AB12" passes,
            // while "AB-12" or 21 characters fail.
            Pattern p = Pattern.compile("^[A-Za-z0-9]+$");
            Matcher m = p.matcher(yibaokaNumStr);
            if (!m.matches() || StringUtils.isEmpty(yibaokaNumStr) || yibaokaNumStr.length() > 20) {
                ToastHelper.show(getString(R.string.ngr_patient_resetcard), Toast.LENGTH_SHORT);
                yibaoNumberEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return;
            }
        }

        // A new Patient is created only when no found record is linked, so saving a matched record
        // updates its existing object, including its mpiId.
        if (patient == null) {
            patient = new Patient();
        }
        if (!StringUtils.isEmpty(card)) {
            patient.setIdcard(card);
        }
        if (!StringUtils.isEmpty(healthCardId)) {
            patient.setCardId(healthCardId);
        }
        // Maps the shown type text back to its dictionary key; if several entries share the text,
        // the last one wins. An empty text, as after choosing self-pay, keeps the current
        // patientType.
        if (healthCardTypes != null && !StringUtils.isEmpty(addressView.getText().toString())) {
            for (int i = 0; i < healthCardTypes.size(); i++) {
                if (healthCardTypes.get(i).getText().equals(addressView.getText().toString())) {
                    patientType = healthCardTypes.get(i).getKey();
                }
            }

        }
        patient.setMobile(phone);
        patient.setPatientName(name);
        patient.setPatientType(patientType);
        patient.setPatientTypeText(addressView.getText().toString());
        String birthday = this.birthday;
        // Only an exact match with the male string gives "1"; any other value, including the empty
        // string when no card was parsed, gives "2".
        if (gender.equals(getString(R.string.ngr_patient_sex_male))) {
            patient.setPatientSex("1");
        } else {
            patient.setPatientSex("2");
        }
        patient.setBirthday(birthday);
        patient.setPatientType(patientType);
        HealthCard healthCard = null;
        List<HealthCard> list = new ArrayList<>();
        String cardEdit = yibaoNumberEdit.getText().toString();
        // A health card is attached only for a type other than "1" and a non-empty number. The
        // type key is parsed as an integer for the card organ, so a non-numeric key would throw
        // NumberFormatException. Any other case sends an empty list.
        if (!"1".equals(patientType)) {
            if (!StringUtils.isEmpty(cardEdit)) {
                healthCard = new HealthCard();
                //医保卡类型
                healthCard.setCardType("2");
                if (patient.getMpiId() != null) {
                    healthCard.setMpiId(patient.getMpiId());
                }
                healthCard.setCardId(cardEdit);
                healthCard.setCardOrgan(Integer.parseInt(patientType));
                list.add(healthCard);
            }
        }
        patient.setHealthCards(list);
        // The loading dialog is dismissed in both callbacks of submitPatient.
        LoadingDialog.show(getActivity());
        submitPatient(patient);
    }

    private void submitPatient(Patient patient) {
        // Sends the patient with the doctor id and the fixed argument 88. On success the server's
        // copy replaces the local patient.
        ApiClient
                .getInstance()
                .create(PatientHttpApi.class)
                .saveOrUpdatePatientInfo(patient, AppSession.doctor.getDoctorId().intValue(), 88)
                .compose(RxSchedulers.<Patient>bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<Patient>() {
                    @Override
                    public void onNext(@NonNull Patient response) {
                        handleSavedPatient(response);
                    }

                    public void handleSavedPatient(@NonNull Patient response) {
                        LoadingDialog.dismiss();
                        EventStatistics.onEvent(getActivity(), "NRD_Patient_save");
                        MyPatientAddFragment.this.patient = response;
                        // Arms the form reset, which resetFormIfNeeded later applies after the
                        // tags are saved.
                        clearAfterSave = true;
                        onPatientSaved(MyPatientAddFragment.this.patient);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            ExceptionHandle.ResponeThrowable exception = (ExceptionHandle.ResponeThrowable) e;
                            // Only error code 609 shows the server message; every other error
                            // closes the loading dialog silently.
                            switch (exception.code) {
                                case 609:
                                    ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Stores the saved patient on the follow-up view so its click handler can read it, then opens
     * the tag screen.
     */
    public void onPatientSaved(Patient patient) {
        this.patient = patient;
        followUpLayout.setTag(patient);
        PatientMyTagActivity.launch(getActivity(), false, 1);
    }

    /**
     * 保存标签
     *
     * @param tags
     */
    private void saveTags(ArrayList<String> tags) {
        FocusOnPatientRequest focusOnPatientRequest;
        if (tags != null && tags.size() > 10) {
            ToastHelper.show(getResources().getString(R.string.ngr_patient_add_tagbigten), Toast.LENGTH_SHORT);
            selectedTags.clear();
            return;
        }
        if (patient == null) {
            selectedTags.clear();
            return;
        }
        //加载是否有关系
        loadRelationFlag(patient);
        if (tags.size() == 0) {
            RelationPatient rp = new RelationPatient();
            rp.doctorId = Integer.parseInt(AppSession.doctorId);
            rp.mpiId = patient.getMpiId();
            AddRelationPatientRequest addRelationPatientRequest = new AddRelationPatientRequest(getActivity(), rp);
            // 接口请求失败监听
            addRelationPatientRequest.setFailureListener(new ResponseHandler.FailureListener() {
                @Override
                public void processFail(int errorCode, String msg) {
                    selectedTags.clear();
                }
            });
            // 接口成功监听
            addRelationPatientRequest.setSuccessListener(new ResponseHandler.SuccessListener() {
                @Override
                public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                    // The activity check stops the toast and form updates after the screen has
                    // gone.
                    if (getActivity() == null || getActivity().isDestroyed())
                        return;
                    ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    selectedTags.clear();
                    resetFormIfNeeded();
                }
            });

            //请求接口
            addRelationPatientRequest.addRelationPatient();
            return;
        }
        LoadingDialog.show(getActivity());
        RelationDoctor relationDoctor = new RelationDoctor();
        relationDoctor.setDoctorId(Integer.parseInt(AppSession.doctorId));
        relationDoctor.setMpiId(patient.getMpiId());
        focusOnPatientRequest = new FocusOnPatientRequest(getActivity(), relationDoctor, tags);
        //失败回调
        focusOnPatientRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                ToastHelper.show(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                LoadingDialog.dismiss();
                selectedTags.clear();
            }
        });
        //成功回调
        focusOnPatientRequest.setSuccessListener(new ResponseHandler.SuccessListener() {

            @Override
            public void processSuccess(ResponseInfo<String> stringResponseInfo) {
                if (getActivity() == null || getActivity().isDestroyed())
                    return;
                LoadingDialog.dismiss();
                EventStatistics.onEvent(getActivity(), "NRD_Label_care");
                // Success is detected by the substring "\"code\":200" in the raw response text.
                // Without it there is no toast and no reset, but the tags are still cleared.
                if (stringResponseInfo.result.indexOf("\"code\":200") != -1) {
                    ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                    resetFormIfNeeded();
                }
                selectedTags.clear();

            }
        });
        focusOnPatientRequest.focusOnPatient();
    }

    /**
     * Does nothing unless clearAfterSave is set. Otherwise it returns the form to self-pay with
     * empty fields and re-enables the fields that fillPatientInfo may have locked. Clearing the ID
     * card also runs its watcher, which unlinks the patient.
     */
    private void resetFormIfNeeded() {
        if (clearAfterSave) {
            selfRadio.setChecked(true);
            patientType = "1";
            addressView.setText("");
            addressText = "";
            yibaoLayout.setVisibility(View.GONE);
            yibaoNumLayout.setVisibility(View.GONE);
            phoneEdit.setText("");
            nameEdit.setText("");
            cardEdit.setText("");
            phoneEdit.setEnabled(true);
            nameEdit.setEnabled(true);
            nameEdit.setDelIconShow(true);
            nameEdit.setMaxLenthEnable(true);
            cardEdit.setEnabled(true);
            cardEdit.setDelIconShow(true);

        }
    }

    /**
     * 获取医生与患者的关系标记
     */
    private void loadRelationFlag(Patient patient) {
        AddRelationPatientNew addRelationPatientNew = new AddRelationPatientNew();
        RelationPatient relationPatient = new RelationPatient();

        relationPatient.doctorId = Integer.parseInt(AppSession.doctorId);
        relationPatient.mpiId = patient.getMpiId();
        addRelationPatientNew.rp = relationPatient;
        JsonHttpUtil.postRequest(addRelationPatientNew, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable baseResponse) {
                AddRelationPatientResponse response = (AddRelationPatientResponse) baseResponse;
                relationFlag = response.flag;
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });

    }

    /**
     * Builds and shows the bottom wheel dialog for picking a card type. It returns at once while
     * the dictionary has not loaded, and it hides the card-number row until a type that needs a
     * number is confirmed.
     */
    private void showAddressPicker(List<YibaotypeModel> healthCardTypes) {

        if (healthCardTypes == null)
            return;
        yibaoNumLayout.setVisibility(View.GONE);
        addressTexts = new ArrayList<>();
        addressTexts.clear();
        for (int i = 0; i < healthCardTypes.size(); i++) {
            addressTexts.add(healthCardTypes.get(i).getText());
            // The entry with key "3301" is the default position; if several match, the last one is
            // used. A stored addressText that matches an entry's text then overrides it.
            if (healthCardTypes.get(i) != null && healthCardTypes.get(i).getKey().equals("3301")) {
                selectedAddressIndex = i;
            }
        }
        if (!StringUtils.isEmpty(addressText)) {
            for (int j = 0; j < healthCardTypes.size(); j++) {
                if (healthCardTypes.get(j).getText().equals(addressText)) {
                    selectedAddressIndex = j;
                }
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_patient_dialog_select_address, null);

        dialog.setView(view);
        addressPicker = (DatePickerView) view.findViewById(R.id.pv_select_address);
        addressPicker.setTextSizes(60, 30, true);
        addressPicker.setData(addressTexts);
        addressPicker.setSelected(selectedAddressIndex);
        addressPicker.setIsLoop(false);
        // Presets addressText to the preselected entry, so confirming without scrolling picks that
        // entry.
        addressText = healthCardTypes.get(selectedAddressIndex).getText();
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参值
        lp.height = dialog.getWindow().getAttributes().height;
        lp.width = dialog.getWindow().getAttributes().width;

        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling with no type shown puts the fixed default type text in place, so the
                // field is never left empty after the dialog.
                if (StringUtils.isEmpty(addressView.getText().toString())) {
                    addressView.setText("杭州医保");
                } else {
                    addressView.setText(addressView.getText().toString());
                }
                dialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming shows the card-number row only when the picked text is in
                // cardNoRequiredTypes, then displays the pick.
                if (CollectionUtils.isNotEmpty(cardNoRequiredTypes)) {
                    for (int i = 0; i < cardNoRequiredTypes.size(); i++) {
                        if (cardNoRequiredTypes.get(i).equals(addressText)) {

                            yibaoNumLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                addressView.setText(addressText);
                dialog.dismiss();
            }
        });
        addressPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {

                // Each scroll updates addressText straight away, even if the dialog is later
                // cancelled, so the next opening preselects the last scrolled entry.
                addressText = text;
            }
        });
        // This runs after every dismissal, including the confirm and cancel paths, and after
        // dismissals without a button. It applies the same empty-text default.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (StringUtils.isEmpty(addressView.getText().toString())) {
                    addressView.setText("杭州医保");
                } else {
                    addressView.setText(addressView.getText().toString());
                }
            }
        });

    }

    /**
     * 获取医保卡类型
     */
    private void loadHealthCardTypes() {
        JsonHttpUtil.getCached(new GetHealthCardTypeDict(), new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable baseResponse) {
                GetHealthCardTypeDictResponse response = (GetHealthCardTypeDictResponse) baseResponse;

                // Both lists are rebuilt from scratch, so a repeated response replaces rather than
                // appends.
                healthCardTypes = new ArrayList<YibaotypeModel>();
                cardNoRequiredTypes = new ArrayList<String>();
                int cardTypesSize = response.items.size();
                for (int i = 0; i < cardTypesSize; i++) {
                    YibaotypeModel model = response.items.get(i);
                    if (model != null && !model.getText().equals(getString(R.string.ngr_patient_emr_zifei)) && !model.getText().equals(getString(R.string.ngr_patient_zhuanzhen_yibao))) {

                        healthCardTypes.add(model);
                    }
                    if (model != null && model.getProperties() != null) {
                        if (model.getProperties().getInputCardNo().equals("true")) {
                            cardNoRequiredTypes.add(model.getText());
                        }
                    }

                }
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int code, String msg) {
                // On failure both lists keep their earlier values, null on first load, which keeps
                // the picker closed and the card number optional.
                ToastHelper.show(getString(R.string.ngr_patient_getdata_false), Toast.LENGTH_SHORT);
            }

        }, null);

    }

}
