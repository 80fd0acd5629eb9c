/*
 * Shows one patient's electronic medical records as eleven swipeable tabs and lets the doctor
 * upload new record photos. onCreate fills the patient header, builds an EMRFragment per tab and
 * asks the server whether the patient is already followed. The upload path runs through several
 * EventBus events in turn: the top-bar upload button opens a source dialog, which leads to
 * PhotoMultiSelectActivity (PhotoEvent), then EMRPhotoMarkActivity (PhotoMarkEvent), then picture
 * upload and a List<Otherdoc> event. That list becomes an index upload, after which the tab for
 * the chosen type is shown and reloaded. currentPage, doctype and the two document lists are
 * shared between these steps.
 */
package com.syteza.ngaridoctor.emr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.component.photo.PhotoMultiSelectActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.IsRelationPatientRequest;
import com.syteza.ngaridoctor.event.PatientFocusEvent;
import com.syteza.ngaridoctor.event.PhotoMarkEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.http.request.PatientService_GetPatientByMpiId;
import com.syteza.ngaridoctor.http.response_legency.BaseResponseBody;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.request.EmrIndexUploadRequest;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.cdr.EMRAddBean;
import eh.entity.cdr.Otherdoc;
import eh.entity.mpi.DepartmentPatient;
import eh.entity.mpi.Patient;
import eh.entity.mpi.RelationPatient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子病历
 */
@Route(path = "/emr/main")
public class ElectronicMedicalRecordActivity extends SysFragmentActivity {
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ArrayList<Fragment> fragments;
    /**
     * Keys are pager positions and values are type codes one lower, so position 3 yields "2";
     * position 0, the all-records tab, has no key and get(0) returns null.
     */
    private HashMap<Integer, String> pageTypeCodes;//页码对应的病历类型码
    /**
     * Defaults to true when the intent lacks the extra; only followCallback reads it.
     */
    private boolean goToPatientInfo;//是否需要跳转到病人详情

    private TextView patientNameView;
    private TextView patientTypeView;
    private ImageView photoView;
    private String mpiId;

    /**
     * Set from the "patient" extra in resloveIntent and read as soon as onCreate runs, so it must
     * be present in the intent.
     */
    private Patient patient;

    private RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    /**
     * Written by relationCallback and followCallback; parse failures in relationCallback leave it
     * unchanged.
     */
    private boolean hasRelation; //是否是关注患者
    /**
     * Updated only in onPageSelected; it picks the type code in loadFragmentData and is handed to
     * the photo picker and mark screen.
     */
    private int currentPage; //当前显示页
    /**
     * Taken from the latest PhotoMarkEvent; after a successful index upload, page doctype + 1 is
     * shown, matching the pageTypeCodes offset.
     */
    private int doctype; //选择的item
    /**
     * Cleared and rebuilt on each PhotoMarkEvent before being passed to
     * PublicTagView.uploadPictures.
     */
    private List<DocTransferBean> docTransferList = new ArrayList<>();
    /**
     * Cleared and rebuilt on each List<Otherdoc> event, then sent by uploadEmr.
     */
    ArrayList<EMRAddBean> emrAddList = new ArrayList<>();

    /**
     * Fetches the full Patient by mpiId before opening the screen, because the activity needs a
     * Patient object in the "patient" extra. A failed request does nothing, so no screen opens.
     */
    public static void launch(final Activity activity, DepartmentPatient patient) {
        PatientService_GetPatientByMpiId requestPara = new PatientService_GetPatientByMpiId();
        requestPara.mpiid = patient.mpiId;

        JsonHttpUtil.postRequest(requestPara, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // A response that is not a Patient throws ClassCastException here; it is only
                // printed, and no screen starts.
                try {
                    Patient p = (Patient) serializable;
                    Intent intent = new Intent(activity, ElectronicMedicalRecordActivity.class);
                    intent.putExtra("patient", p);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statusCode, String errorMessage) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // patient is read right after this call, so it must already be filled from the intent by
        // then.
        super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_emr_stickylayout, R.id.topbar_fragment, -1);
        LogUtils.w("ElectronicMedicalRecordActivity");
        this.mpiId = patient.getMpiId();
        // Order matters: mpiId must be set before initViewPager triggers the first document load.
        // pageTypeCodes must exist before that load as well.
        bindPatientInfo();
        initPageTypes();
        initViewPager();
        queryRelation();
        // Registered last, after the pager exists, because the event handlers index into fragments
        // and viewPager.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here keeps EventBus from holding and calling into a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every element is an EMRFragment, as built in initViewPager, so the cast holds. Each
        // pending reload is cancelled before state is saved.
        if (fragments != null) {
            int count = fragments.size();
            for (int i = 0; i < count; i++) {
                ((EMRFragment) fragments.get(i)).cancelReload();
            }
        }
    }

    /**
     * Styles the tab strip; initViewPager calls it before binding the pager.
     */
    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setBackgroundColor(0xffffffff);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_20));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_30)));
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));

        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));//设置导航和内容间隔
        tabStrip.setDividerColor(0x00000000); //设置差别线条颜色
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));//设置下划线宽度
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        // Overrides the transparent colour set just above; the last setter call wins.
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.horizontalDivider));//设置导航和内容间隔线颜色
        tabStrip.setShouldExpand(true);
        // Overrides the earlier setShowIndicator(true), so the indicator ends up hidden.
        tabStrip.setShowIndicator(false);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    public void bindPatientInfo() {
        photoView = (ImageView) findViewById(R.id.photo);
        patientNameView = (TextView) findViewById(R.id.patient_name);
        patientTypeView = (TextView) findViewById(R.id.zifei);
        patientNameView.setText(patient.getPatientName());
        // An empty type text falls back to "自费".
        patientTypeView.setText(StringUtils.isEmpty(patient.getPatientTypeText()) ? "自费" : patient.getPatientTypeText());
        TextView tvAge = (TextView) findViewById(R.id.tv_age);
        TextView tvSex = (TextView) findViewById(R.id.tv_sex);
        // The sex and age views are hidden rather than left blank when their text is empty.
        if (StringUtils.isEmpty(patient.patientSexText)) {
            tvSex.setVisibility(View.GONE);
        } else {
            tvSex.setVisibility(View.VISIBLE);
            tvSex.setText(patient.patientSexText);
        }
        // The age label is the formatted birthday plus a unit suffix from resources.
        String age = PatientAvatarLoader.formatBirthday(patient);

        if (StringUtils.isEmpty(age)) {
            tvAge.setVisibility(View.GONE);
        } else {
            tvAge.setVisibility(View.VISIBLE);
            tvAge.setText(age + getString(R.string.ngr_patient_age_type_sui));
        }
        PatientAvatarLoader.loadPatientAvatar(this, patient, photoView);
    }

    /**
     * Keys start at 1 because pager position 0 is the all-records tab; see the field comment for
     * the offset.
     */
    public void initPageTypes() {
        pageTypeCodes = new HashMap<>();
        pageTypeCodes.put(1, "0");//门诊病历
        pageTypeCodes.put(2, "1");//检验报告
        pageTypeCodes.put(3, "2");//检查报告
        pageTypeCodes.put(4, "3");//处方
        pageTypeCodes.put(5, "4");//手术及治疗记录
        pageTypeCodes.put(6, "5");//住院病历
        pageTypeCodes.put(7, "6");//医嘱
        pageTypeCodes.put(8, "7");//医学影像
        pageTypeCodes.put(9, "8");//病人部位
        pageTypeCodes.put(10, "9");//其他

    }

    /**
     * Order must match the pager positions and the pageTypeCodes keys: index 0 is the all tab and
     * indexes 1 to 10 follow type codes "0" to "9".
     */
    public ArrayList<String> getTabTitles() {
        ArrayList<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_quanbu));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_menzhenbingli));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_jianyanbaogao));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_jianchabaogao));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_chufang));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_zhiliaojilu));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_zhuyuanbingli));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_yizhu));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_yixueyingxiang));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_bingrenbuwei));
        tabTitles.add(getString(R.string.ngr_patient_emr_tv_qita));
        return tabTitles;
    }

    /**
     * Builds one EMRFragment per tab title, which gives 11 pages. It connects the pager and tab
     * strip, then loads the first page directly.
     */
    public void initViewPager() {
        initTabStrip();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();

        ArrayList<String> tabTitles = getTabTitles();
        int count = tabTitles.size();
        for (int i = 0; i < count; i++) {
            // FragmentPagerAdapter tags its fragments as "android:switcher:<pagerId>:<position>".
            // After the activity is recreated, the restored fragment is reused instead of creating
            // a new one that the adapter would never attach.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            EMRFragment articlesListFragment = restored instanceof EMRFragment ? (EMRFragment) restored : new EMRFragment();
            articlesListFragment.setTabIndex(i);
            fragments.add(articlesListFragment);
        }
        EMRFragmentPagerAdapter pagerAdapter = new EMRFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The change listener is added only after this call, so nothing loads page 0; the explicit
        // refreshDocs at the end does that with pageTypeCodes.get(0), which is null.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // currentPage is updated before loading, because loadFragmentData reads it to
                // choose the type code.
                currentPage = position;
                loadFragmentData((EMRFragment) fragments.get(position));
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTitles(tabTitles, 0);

        ((EMRFragment) fragments.get(0)).refreshDocs(this.mpiId, pageTypeCodes.get(0));
    }

    /**
     * Serves the prebuilt fragment list by position instead of creating fragments in getItem, so
     * the list and the pager stay in step.
     */
    public class EMRFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public EMRFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        patient = (Patient) intent.getSerializableExtra("patient");
        // Absent extra means true: following the patient then opens the patient-info screen.
        goToPatientInfo = intent.getBooleanExtra("isGoToPatientInfo", true);
    }

    @Override
    public Object getInstanceParam(Object instance) {
        Object param = null;
        // Only the top bar gets parameters, with this screen's upload button as its right view;
        // any other instance gets null.
        if (instance.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam p = new TopbarFragment.TopbarParam();
            p.setLayoutId(R.layout.fragment_bar_top_1);
            p.setLeftId(R.drawable.ngr_entrysource_back_white);
            p.setRightView(createUploadButton());
            p.setText(getResources().getText(R.string.ngr_patient_emr_title).toString());
            param = p;
        }
        return param;
    }

    @Override
    public void handle(View v, Object ext) {
        if (v != null) {
            int id = v.getId();
            // The left id closes the screen. The right view id opens the photo source dialog.
            if (id == R.id.left) {
                super.finish();

            } else if (id == R.id.topbar_rightView) {//上传
                showPhotoSourceDialog();
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v != null) {
            v.getId();
        }
    }

    //选择来源：相机拍照或者图库中选择
    private void showPhotoSourceDialog() {
        // Item labels come from R.array.source, and the position of the chosen item decides the
        // picker mode.
        String[] sources = getResources().getStringArray(R.array.source);
        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this);
        builder.setTitle(R.string.ngr_patient_photo_select_title);
        builder.setItems(sources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Passing this class's name lets onEventMainThread(PhotoEvent) pick out
                        // the result meant for this screen; the same values for choice 1 differ
                        // only in mode 2.
                        PhotoMultiSelectActivity.startWithSizeList(ElectronicMedicalRecordActivity.this, 1, ElectronicMedicalRecordActivity.class.getName(), 100, null, currentPage);
                        break;
                    case 1:
                        PhotoMultiSelectActivity.startWithSizeList(ElectronicMedicalRecordActivity.this, 2, ElectronicMedicalRecordActivity.class.getName(), 100, null, currentPage);
                        break;
                    default:
                        break;
                }

            }
        });
        builder.setNegativeButton(R.string.ngr_patient_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 选择相册之后返回
     */
    public void onEventMainThread(PhotoEvent event) {
        // PhotoEvents from pickers started by other screens are ignored.
        if (!event.getClassName().equals(ElectronicMedicalRecordActivity.class.getName())) {
            return;
        }
        ArrayList<String> list = event.getMultiList();
        // An empty or null selection opens nothing.
        if (list != null && list.size() > 0) {
            EMRPhotoMarkActivity.start(this, list, 100, currentPage);
        }
    }

    /**
     * 电子病历图片标记事件
     */
    public void onEventMainThread(PhotoMarkEvent event) {
        // Each path becomes one DocTransferBean whose Otherdoc uses the event's doctype as both
        // its name and its type.
        ArrayList<String> uptoken = event.getPathList();
        int size = uptoken.size();
        doctype = event.getDoctype();

        docTransferList.clear();

        for (int i = 0; i < size; i++) {

            String path = uptoken.get(i);
            File file = new File(path);

            DocTransferBean docTransferBean = new DocTransferBean();
            docTransferBean.plusFlag = false;
            docTransferBean.picPath = path;
            Otherdoc otherdoc = new Otherdoc();
            otherdoc.setDocFormat("13");
            otherdoc.setDocName(String.valueOf(event.getDoctype()));
            otherdoc.setDocType(String.valueOf(event.getDoctype()));
            docTransferBean.otherDoc = otherdoc;

            // Each new bean goes just before the last element, so the first path stays last. With
            // paths A, B and C the list grows as [A], [B,A], [B,C,A]. Once it holds 100 beans,
            // further paths are dropped.
            if (docTransferList.size() > 0 && docTransferList.size() < 100) {
                docTransferList.add(docTransferList.size() - 1, docTransferBean);
            } else if (docTransferList.size() == 0) {
                docTransferList.add(docTransferBean);
            }

        }
        // Nothing is uploaded when the event had no paths.
        if (docTransferList.size() > 0) {
            // AppSession.doctorId is parsed with Integer.valueOf, so a non-numeric id throws
            // NumberFormatException.
            PublicTagView.uploadPictures(docTransferList, this, Integer.valueOf(AppSession.doctorId));
        }

    }

    /**
     * 上传电子病历索引
     */
    public void onEventMainThread(List<Otherdoc> lists) {
        // A null or empty list returns without a request or a loading dialog.
        if (!CollectionUtils.isNotEmpty(lists)) {
            return;
        }
        emrAddList.clear();
        for (int i = 0; i < lists.size(); i++) {

            Otherdoc otherdoc = lists.get(i);

            EMRAddBean emrAddBean = new EMRAddBean();
            emrAddBean.mpiid = this.mpiId;
            emrAddBean.docType = otherdoc.getDocType();
            emrAddBean.docName = otherdoc.getDocName();
            // Named formats are turned into codes; anything else passes through unchanged.
            emrAddBean.docFormat = toDocFormatCode(otherdoc.getDocFormat());
            emrAddBean.docContent = otherdoc.getDocContent();

            emrAddList.add(emrAddBean);
        }
        uploadEmr();
    }

    /**
     * 刷新当前页的电子病历
     */
    public void onEventMainThread(String event) {
        // Any other String event is ignored. The reload uses currentPage, so the page on screen is
        // the one refreshed.
        if ("REFRESH_EMR".equals(event)) {
            viewPager.setCurrentItem(currentPage);
            loadFragmentData((EMRFragment) fragments.get(currentPage));
        }
    }

    /**
     * Matching is exact and case-sensitive. "PDF" becomes "12", while "pdf" or null comes back
     * unchanged.
     */
    private String toDocFormatCode(String docFormat) {
        if ("CDA".equals(docFormat)) {
            return "01";
        }

        if ("BSXML".equals(docFormat)) {
            return "02";
        }

        if ("HTMLX".equals(docFormat)) {
            return "11";
        }

        if ("PDF".equals(docFormat)) {
            return "12";
        }

        if ("JPGf".equals(docFormat)) {
            return "13";
        }
        return docFormat;
    }

    private ResponseHandler.SuccessListener uploadCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            LoadingDialog.dismiss();

            // Success is decided by finding the text "code":200 in the raw response, not by
            // parsing it.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    int body = 0;
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // A missing or non-integer "body" throws and lands in the catch, which shows
                    // the failure toast even though the code was 200.
                    body = jsonObject.getInt("body");
                    ToastHelper.showInContext(ElectronicMedicalRecordActivity.this, getString(R.string.ngr_patient_emr_upload_success), Toast.LENGTH_LONG);

                    // Page doctype + 1 holds type code doctype; for example doctype 2 shows page
                    // 3, whose code is "2".
                    viewPager.setCurrentItem(doctype + 1);
                    loadFragmentData((EMRFragment) fragments.get(doctype + 1));

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.showInContext(ElectronicMedicalRecordActivity.this, getString(R.string.ngr_patient_emr_upload_fail), Toast.LENGTH_LONG);
                }

            } else {
                ToastHelper.showInContext(ElectronicMedicalRecordActivity.this, getString(R.string.ngr_patient_emr_upload_fail), Toast.LENGTH_LONG);
            }
        }
    };

    //上传电子病历索引
    private void uploadEmr() {
        // The dialog stays up until the success or failure listener dismisses it.
        LoadingDialog.show(ElectronicMedicalRecordActivity.this, this.getString(R.string.ngr_patient_zhuanzhen_tijiaozhongwait), true, false);
        EmrIndexUploadRequest indexUploadRequest = new EmrIndexUploadRequest(this, emrAddList);
        // A failed request only closes the dialog; no message is shown.
        indexUploadRequest.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorCode, String msg) {
                LoadingDialog.dismiss();

            }
        });
        indexUploadRequest.setSuccessListener(uploadCallback);
        indexUploadRequest.uploadDocumentIndex();
    }

    private ResponseHandler.SuccessListener relationCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            BaseResponseBody body = null;
            try {
                body = mapper.readValue(responseInfo.result, BaseResponseBody.class);
                // Only a body exactly equal to "true" counts as followed; any other body clears
                // the flag.
                if (body.getBody().equals("true")) {
                    hasRelation = true;
                } else {
                    hasRelation = false;
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    //关注患者结果
    private ResponseHandler.SuccessListener followCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            // Applies a follow result. A response with "code":200 marks the patient as followed
            // and resets the relation flag, labels and note on the local Patient.
            EventStatistics.onEvent(ElectronicMedicalRecordActivity.this, "NRD_Patient_care");
            ObjectMapper mapper = Config.jsonMapper;
            LoadingDialog.dismiss();

            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                hasRelation = true;
                ToastHelper.show(getString(R.string.ngr_patient_add_follow), Toast.LENGTH_SHORT);
                patient.setRelationFlag(false);
                patient.setLabelNames(new ArrayList<>());
                patient.setNote("");
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The new relation id comes from the integer "body". If that parse fails, the
                    // error is only printed and the event is still posted.
                    patient.setRelationPatientId(jsonObject.getInt("body"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new PatientFocusEvent(patient));
                // The screen moves to patient info and finishes only when goToPatientInfo is true.
                if (goToPatientInfo) {
                    ARouter.getInstance().build("/patient/patientinfonew")
                            .withSerializable("patient", patient)
                            .navigation(getActivity());
                    finish();
                }
            } else {
                hasRelation = false;
            }
        }
    };

    public void queryRelation() {
        RelationPatient rp = new RelationPatient();
        rp.mpiId = patient.getMpiId();
        // The doctor id comes from the logged-in user's session; the request takes it alongside
        // the patient's mpiId.
        rp.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        IsRelationPatientRequest isRequest = new IsRelationPatientRequest(this, patient.getMpiId(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId());
        isRequest.setSuccessListener(relationCallback);
        // relationCallback sets hasRelation from the response; no failure listener is attached.
        isRequest.checkIsRelationPatient();
    }

    //顶部上传按钮
    private View createUploadButton() {

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setText(getString(R.string.ngr_patient_upload));
        textView.setTextColor(getColorBase(R.color.white));

        Drawable tempDrawable = getResources().getDrawable(R.drawable.ngr_patient_upload);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_24));

        // setCompoundDrawables draws a drawable using its current bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set to the intrinsic size
        // here.
        tempDrawable.setBounds(0, 0, tempDrawable.getIntrinsicWidth(), tempDrawable.getIntrinsicHeight());         //必须设置图片大小，否则不显示
        textView.setCompoundDrawables(null, tempDrawable, null, null);

        return textView;
    }

    /**
     * The type code follows currentPage, not the fragment passed in, so callers must set
     * currentPage to that fragment's position first.
     */
    public void loadFragmentData(EMRFragment f) {
        f.refreshDocs(mpiId, pageTypeCodes.get(currentPage));
    }
}
