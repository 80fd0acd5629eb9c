/*
 * Shows the doctor's patient-management home screen: totals for all, signed and untagged patients,
 * a list of tags with per-tag patient counts, a banner carousel, a count of patients to manage
 * today, a ranking entry and a "more" popup menu. onCreate binds the views in initViews, which
 * then calls loadPatientNumbers and refreshData to start independent network loads. Each load's
 * callback writes into shared fields (labels, untaggedCount, labelAdapter) or directly into views,
 * so results can arrive in any order. The same reload runs again in onRestart and when either of
 * two EventBus events arrives. Small hint dots are driven by preference flags that default to true
 * and are cleared when the matching item is clicked.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.DevelopmentEnvironment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysListView;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.RelationLabelRequest;
import com.syteza.ngaridoctor.doctortag.DoctorTagStore;
import com.syteza.ngaridoctor.home.PatientHomeActivity;
import com.syteza.ngaridoctor.http.request.FindBannerByDoctorIdFollowup;
import com.syteza.ngaridoctor.http.request.GetPatientNumberRequest;
import com.syteza.ngaridoctor.http.response.GetPatientNumberResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.charts.DoctorsChartsActivity;
import com.syteza.ngaridoctor.patient.data.LabelCountAdapter;
import com.syteza.ngaridoctor.patient.event.SelectPatientsEvent;
import com.syteza.ngaridoctor.patient.guide.PatientManagementGuideActivity;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.QueryTodayManagementResponse;
import com.syteza.ngaridoctor.patient.http.response.Rankbasics;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.utils.EnvironmentSwitcher;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.Labels;
import eh.entity.msg.Banner;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ARouter can open this screen by the path "/patient/mypatient".
 */
@Route(path = "/patient/mypatient")
public class MyPatientActivity extends SysFragmentActivity {
    private LinearLayout backLayout;
    private RelativeLayout doctorChartsLayout;
    private LabelCountAdapter labelAdapter;
    /**
     * Tag rows shown below the list header. successCallback writes this list, and refreshLabelList
     * and onItemClick read it. List position n maps to labels.get(n - 1), because position 0 is
     * the header row.
     */
    private List<Labels> labels;
    private LinearLayout allPatientLayout;
    private TextView allPatientNumText;
    private TextView signPatientNumText;
    private TextView centerText;
    private TextView labelText;
    private HintViewFramelayout hintView;
    private TextView labelNumText;
    private SysListView labelListView;
    private TextView labelItemText;
    private ImageView labelImage;
    private RelativeLayout topLayout;
    /**
     * Created in initViews. loadTodayManagement depends on it, so initViews must run before
     * refreshData.
     */
    private SimpleDateFormat dateFormat;
    private String currentTime;
    /**
     * Count for the "未添加标签" key from the patient-number response. It keeps its last value when a
     * response lacks that key, and refreshLabelList shows it in the header row.
     */
    private int untaggedCount = 0;
    private Timer timer;

    private ImageButton rankingButton;
    private LinearLayout todayManagementLayout;
    private TextView todayManagementNumText;
    private SpinnerPopup morePopup;
    private BGABanner banner;
    private View moreHintDot;
    private View todayWeekHintDot;
    private TextView tv_today_week;
    private View moreAboutHintDot;


    /**
     * On label-request failure this hides the loading view, shows a toast and reveals the label
     * heading. It leaves labels and the adapter untouched, so any earlier list stays on screen.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String errorMessage) {
            hintView.hideLoading();
            ToastHelper.show("获取标签失败", Toast.LENGTH_SHORT);
            labelText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Handles the tag-count response. The raw body array is cached through DoctorTagStore, then
     * each element is parsed as a [name, count] pair. For example, body [["A",3],["B",0]] yields
     * two Labels: A with count 3 and B with count 0.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            hintView.hideLoading();
            // Looks for the exact text "code":200 in the raw response before any parsing. Without
            // it, only the loading view is hidden and the list is left as it was.
            if (responseInfo.result.indexOf("\"code\":200") != -1) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONArray body = json.getJSONArray("body");
                    new DoctorTagStore(getApplicationContext()).setDoctorTag(body.toString());
                    // A fresh list replaces the previous one on each success. If a JSONException
                    // occurs midway, the list keeps the pairs parsed before the failure.
                    labels = new ArrayList<Labels>();
                    for (int i = 0; i < body.length(); i++) {
                        Labels label = new Labels();
                        JSONArray array = body.getJSONArray(i);
                        label.setLabelsName(array.getString(0));
                        label.setLabelsCount(array.getInt(1));
                        labels.add(label);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // labels can only still be null here if parsing threw before the new list was
                // created and no earlier load had filled it. An empty list avoids passing null to
                // the adapter.
                if (labels == null) {
                    labels = new ArrayList<Labels>();
                }
                // The adapter is created lazily by whichever of this callback and refreshLabelList
                // runs first. Later calls only swap in the data and notify.
                if (labelAdapter != null) {
                    labelAdapter.setLabels(labels);
                    labelAdapter.notifyDataSetChanged();
                } else {
                    labelAdapter = new LabelCountAdapter(getApplicationContext(), labels);
                    labelListView.setAdapter(labelAdapter);
                }
                labelText.setVisibility(View.VISIBLE);
            }

        }
    };

    /**
     * EventBus registration happens before the access check, so it is paired with the unregister
     * in onDestroy even when the check fails. initViews must run before hintView.showLoading,
     * because hintView is bound there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_mypatient);
        EventBus.getDefault().register(this);
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        initViews();
        hintView.showLoading();
        showGuide();
    }

    /**
     * Requests the patient counts for the session doctor. doctorId is parsed with Integer.valueOf,
     * which throws NumberFormatException for non-numeric text. The response is a map from label
     * name to count, and each entry goes through setPatientCount. Both success and failure then
     * call refreshLabelList, so the header row always shows the current untaggedCount (0 on a
     * first failed load).
     */
    private void loadPatientNumbers() {
        GetPatientNumberRequest getPatientNumberRequest = new GetPatientNumberRequest();
        getPatientNumberRequest.doctorId = Integer.valueOf(AppSession.doctorId);
        JsonHttpUtil.postRequest(getPatientNumberRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // This and the label callbacks both hide the loading view, so whichever request
                // finishes first removes it.
                hintView.hideLoading();
                GetPatientNumberResponse response = (GetPatientNumberResponse) serializable;
                for (Map.Entry<String, Integer> m : response.entrySet()) {

                    String strKey = m.getKey();
                    int value = m.getValue();
                    setPatientCount(strKey, value);
                }
                refreshLabelList();
                Log.i("map", "....." + response);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                hintView.hideLoading();
                Log.i("map", "failture");
                refreshLabelList();
            }
        });

    }

    //设置不同标签患者数量
    private void setPatientCount(String key, int value) {
        // Keys are matched against fixed label strings, and unmatched keys are ignored. Each value
        // is written as plain decimal text, e.g. 12 becomes "12".
        if ("全部患者".equals(key)) {
            allPatientNumText.setText(value + "");
        }
        if ("签约患者".equals(key)) {
            signPatientNumText.setText(value + "");
        }
        if ("未添加标签".equals(key)) {
            untaggedCount = value;
            Log.i("未添加标：", untaggedCount + "");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register in onCreate, so events stop reaching a
        // destroyed screen.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timer != null)
            timer.cancel();
    }

    /**
     * Binds the views, builds the list header and the popup, registers the clickable ids, and then
     * starts every load. The loads come last because their callbacks write into the views bound
     * above.
     */
    private void initViews() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentTime = dateFormat.format(new java.util.Date());

        topLayout = (RelativeLayout) findViewById(R.id.rltop);
        doctorChartsLayout = (RelativeLayout) findViewById(R.id.rl_doctor_charts);
        labelText = (TextView) findViewById(R.id.lbllable);
        centerText = (TextView) findViewById(R.id.lblcenter);
        centerText.setText(getResources().getString(R.string.ngr_patient_patient_management_title));
        backLayout = (LinearLayout) findViewById(R.id.llback);
        labelListView = (SysListView) findViewById(R.id.lv_labelpatient);
        allPatientLayout = (LinearLayout) findViewById(R.id.ly_AllPatient);
        hintView = (HintViewFramelayout) findViewById(R.id.idhintview);
        allPatientNumText = (TextView) findViewById(R.id.tv_all_patient_num);
        signPatientNumText = (TextView) findViewById(R.id.tv_sign_num);

        // The header is inflated against labelListView with attachToRoot false, so it gets list
        // layout params. Adding it before any adapter is set keeps it valid on platform versions
        // that reject addHeaderView after setAdapter. It becomes list position 0.
        View transformHeaderView = LayoutInflater.from(this).inflate(
                R.layout.ngr_patient_item_lv_label_click, labelListView, false);
        labelNumText = (TextView) transformHeaderView.findViewById(R.id.tv_label_num);
        labelListView.addHeaderView(transformHeaderView);
        labelListView.setOnItemClickListener(mNoDoubleItemClickListener);
        labelImage = (ImageView) transformHeaderView.findViewById(R.id.image);
        labelItemText = (TextView) transformHeaderView.findViewById(R.id.tv_lv_label_item);


        rankingButton = (ImageButton) findViewById(R.id.ib_ranking);

        todayManagementLayout = (LinearLayout) findViewById(R.id.ll_today_management);
        tv_today_week = (TextView) findViewById(R.id.tv_today_week);
        // The layout's own weekday text is replaced only when a non-empty short weekday name is
        // returned.
        String dayNameOfWeek = DateUtils.getShortWeekdayName(new Date());
        if (!StringUtils.isEmpty(dayNameOfWeek)) {
            tv_today_week.setText(dayNameOfWeek);
        }
        todayManagementNumText = (TextView) findViewById(R.id.tv_today_management_num);


        banner = findView(R.id.banner_layout);
        moreHintDot = findViewById(R.id.view_more_hint_dot);
        // Initial dot state comes from the preference flags. onResume re-evaluates both dots each
        // time the screen returns.
        if (hasUnreadMore()) {
            moreHintDot.setVisibility(View.VISIBLE);
        }
        todayWeekHintDot = findViewById(R.id.view_today_week_hint_dot);
        if (hasUnreadTodayManagement()) {
            todayWeekHintDot.setVisibility(View.VISIBLE);
        }

        initMorePopup();

        // Clicks on these ids are dispatched in onClick. The popup's items are wired separately in
        // initMorePopup.
        setClickableItems(new int[]{R.id.llback, R.id.ly_AllPatient,
                R.id.rl_search, R.id.ly_signPatient, R.id.rl_more, R.id.ib_ranking, R.id.ll_today_management});
        loadPatientNumbers();
        refreshData();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * Reloads counts and lists when coming back from another screen, since screens opened from
     * here can change tags, plans and counts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadPatientNumbers();
        refreshData();
    }

    /**
     * Starts four independent requests with no ordering between them. Patient totals are loaded
     * separately by loadPatientNumbers, which every caller invokes alongside this method.
     */
    private void refreshData() {
        loadLabels();
        loadBannerData();
        loadRanking();
        loadTodayManagement();
    }

    private void loadLabels() {
        RelationLabelRequest relationLabelRequest = new RelationLabelRequest(this, AppSession.doctorId);
        relationLabelRequest.setFailureListener(failCallback);
        relationLabelRequest.setSuccessListener(successCallback);
        relationLabelRequest.fetchRelationLabels();
    }

    /**
     * 显示标签列表
     */
    private void refreshLabelList() {
        if (labelAdapter != null) {
            labelAdapter.setLabels(labels);
            labelAdapter.notifyDataSetChanged();
        } else {
            labelAdapter = new LabelCountAdapter(getApplicationContext(), labels);
            labelListView.setAdapter(labelAdapter);
        }
        labelNumText.setText(untaggedCount + "");
        labelItemText.setText("未添加标签");
        labelImage.setImageResource(R.drawable.ngr_patient_bqlable);


    }


    /**
     * Delivered on the main thread by this EventBus's onEventMainThread convention. Posting a
     * NeedreFresh triggers the same reload as onRestart.
     */
    public void onEventMainThread(NeedreFresh needreFresh) {
        loadPatientNumbers();
        refreshData();
    }

    /**
     * A TagPatientActivity.RefreshData event triggers the same full reload.
     */
    public void onEventMainThread(TagPatientActivity.RefreshData r) {
        loadPatientNumbers();
        refreshData();
    }

    /**
     * One dispatcher handles both the screen's own items and the popup menu items by view id. Each
     * popup action ends by dismissing the popup.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.llback) {//返回
            goBack();
        } else if (v.getId() == R.id.ly_AllPatient) { //全部患者

            openAllPatients();
        } else if (v.getId() == R.id.ly_signPatient) { //签约患者

            openSign();
        } else if (v.getId() == R.id.rl_search) { //搜索

            openSearch();
        } else if (v.getId() == R.id.rl_more) {//管理更多
            // Opens the popup anchored at the clicked view when it is not showing, and otherwise
            // dismisses it.
            if (morePopup != null && !morePopup.isShowing()) {
                morePopup.toggle(v);
            } else {
                morePopup.dismiss();
            }

        } else if (v.getId() == R.id.ib_ranking) {//医生排行榜
            Intent doctoractivitylit = new Intent(getActivity(), DoctorsChartsActivity.class);
            startActivity(doctoractivitylit);
        } else if (v.getId() == R.id.ll_today_management) {//今日待管理
            // Opening today's list clears its hint flag, so onResume hides the dot once the user
            // returns.
            TodayManagementPatientActivity.start(getActivity(), false);
            if (hasUnreadTodayManagement()) {
                PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_TODAY_MANAGEMENT_HINT, false);
            }
        } else if (v.getId() == R.id.ll_more_dhsf) {//电话随访

            FollowupPhoneActivity.start(getActivity(), 1);
            dismissMorePopup();

        } else if (v.getId() == R.id.ll_more_tjhz) { //添加患者

            AddPatientActivity.start(mContext);
            dismissMorePopup();
        } else if (v.getId() == R.id.ll_more_xjjh) {//新建计划

            AddFollowUpActivity.start(this, new SelectPatientsEvent(null, null, 0, null, false, 0));
            dismissMorePopup();
        } else if (v.getId() == R.id.ll_more_hj) {//文章

            // Passes the logged-in doctor's profession code and BottomType.Share as the
            // "professionCode" and "bottomeType" extras to the article-selection route.
            String proCode = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession;
            ARouter.getInstance().build("/article/selectarticle").withSerializable("professionCode", proCode).withSerializable("bottomeType", BottomType.Share).navigation(getActivity());
            dismissMorePopup();
        } else if (v.getId() == R.id.ll_more_wdgl) {//我的随访

            MyPatientFollowupActivity.start(mContext);
            dismissMorePopup();
        } else if (v.getId() == R.id.ll_more_gyqlc) {//关于全流程管理

            // Builds the "about" page URL only when Config.chatUrl is set and both mobile and
            // doctorId are non-empty. The result has the form chatUrl +
            // "patientflow.html?un=<mobile>[&psd=<encoded>]&accessToken=<token>&doctorId=<id>",
            // followed by the environment codes. Otherwise sb stays null, no page opens, and the
            // hint flag is still cleared.
            StringBuffer sb = null;
            if (Config.chatUrl != null) {
                String psd;
                if (LoginManager.getInstance().getPassword() != null) {
                    psd = LoginManager.getInstance().getPassword();
                } else {
                    psd = null;
                }
                String mobile = LoginManager.getInstance().getMobile();
                String doctorId = AppSession.doctorId;

                if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(doctorId)) {
                    sb = new StringBuffer(Config.chatUrl);
                    sb.append("patientflow.html?");
                    sb.append("un=");
                    sb.append(mobile);
                    if (psd != null) {
                        sb.append("&psd=");
                        sb.append(Uri.encode(psd));
                    }
                    sb.append("&accessToken=");
                    sb.append(LoginManager.getInstance().getAccessToken());
                    sb.append("&doctorId=");
                    sb.append(doctorId);

                    // Test appends a different clinicalCode from the other branches. Release,
                    // PreRelease, Nnzhys and Zlys append the same pair. Any other environment
                    // appends neither parameter.
                    if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Release)) {
                        sb.append("&reportCode=");
                        sb.append("0001");
                        sb.append("&clinicalCode=");
                        sb.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Test)) {
                        sb.append("&reportCode=");
                        sb.append("0001");
                        sb.append("&clinicalCode=");
                        sb.append("00016");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.PreRelease)) {
                        sb.append("&reportCode=");
                        sb.append("0001");
                        sb.append("&clinicalCode=");
                        sb.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Nnzhys)) {
                        sb.append("&reportCode=");
                        sb.append("0001");
                        sb.append("&clinicalCode=");
                        sb.append("0002");
                    } else if (EnvironmentSwitcher.environment.equals(DevelopmentEnvironment.Zlys)) {
                        sb.append("&reportCode=");
                        sb.append("0001");
                        sb.append("&clinicalCode=");
                        sb.append("0002");
                    }
                }
            }
            if (sb != null) {
                WebViewActivity.start(getActivity(), sb.toString(), getString(R.string.ngr_patient_about_whole_process_management));
            }

            // The flag is cleared whether or not the page opened, so both "more" dots disappear on
            // the next onResume.
            if (hasUnreadMore()) {
                PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_PROCESS_MANAGEMENT_HINT, false);
            }
            dismissMorePopup();
        } else if (v.getId() == R.id.ll_folowup_model) {//管理随访模板
            RandomModelActivity.startWithEvent(getActivity(), new SelectPatientsEvent(null, null, 0, null, false, 0));
            dismissMorePopup();
        }
    }

    private void openSearch() {
        SearchPatientActivity.start(this);
    }

    private void openUngrouped() {
        UngroupedPatientActivity.start(this);
    }

    private void openSign() {
        SignPatientActivity.launch(this);
    }

    private void openAllPatients() {
        AllPatientActivity.start(this);
    }

    private void goBack() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen through goBack, and the event is still passed to the
        // superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Position 0 is the untagged header and opens the ungrouped list. Position n opens the tag
     * labels[n - 1]. For example, with two labels, position 2 opens labels.get(1) and position 3
     * returns without action; a null labels also returns for any non-header position.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        LogUtils.i("position++++" + position + "+++size:" + (labels == null ? 0 : labels.size()));
        if (position != 0 && (labels == null || labels.size() <= position - 1)) {
            return;
        }
        if (position == 0) {
            openUngrouped();
            return;
        }
        Intent taglablepatientIntent = new Intent(getApplicationContext(), TagPatientActivity.class);
        taglablepatientIntent.putExtra("tagname", labels.get(position - 1).getLabelsName());
        startActivity(taglablepatientIntent);
    }


    /**
     * Shows the guide only while the flag holds its default of true. The flag is then set to
     * false, so the guide appears on the first visit alone.
     */
    private void showGuide() {
        if (PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_PATIENT_MANAGEMENT_GUIDE, true)) {
            PatientManagementGuideActivity.start(getActivity());
            PreferenceHelper.putValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_PATIENT_MANAGEMENT_GUIDE, false);
        }
    }


    /**
     * Inflates the popup content without a parent and sizes it to wrap its content; update applies
     * the new size. The hint dot inside the popup is kept in a field so onResume can toggle it.
     * That field is null until this runs, hence the null checks in onResume.
     */
    private void initMorePopup() {
        View morePopupView = LayoutInflater.from(this).inflate(R.layout.ngr_patient_view_pop_management_more, null, false);
        morePopup = new SpinnerPopup(this, morePopupView);
        morePopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        morePopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        morePopup.update();

        morePopupView.findViewById(R.id.ll_more_tjhz).setOnClickListener(mNoDoubleClickListener);
        morePopupView.findViewById(R.id.ll_folowup_model).setOnClickListener(mNoDoubleClickListener);
        morePopupView.findViewById(R.id.ll_more_dhsf).setOnClickListener(mNoDoubleClickListener);
        morePopupView.findViewById(R.id.ll_more_hj).setOnClickListener(mNoDoubleClickListener);
        morePopupView.findViewById(R.id.ll_more_xjjh).setOnClickListener(mNoDoubleClickListener);
        morePopupView.findViewById(R.id.ll_more_wdgl).setOnClickListener(mNoDoubleClickListener);
        morePopupView.findViewById(R.id.ll_more_gyqlc).setOnClickListener(mNoDoubleClickListener);
        moreAboutHintDot = morePopupView.findViewById(R.id.view_more_about_hint_dot);
        if (hasUnreadMore()) {
            moreAboutHintDot.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Banner auto-play resumes here and is stopped in onStop. The dots are recomputed because
     * clicks may have cleared their flags. The "more" dots use INVISIBLE, keeping their space,
     * while the today dot uses GONE.
     */
    @Override
    public void onResume() {
        super.onResume();
        banner.startAutoPlay();

        if (hasUnreadMore()) {
            moreHintDot.setVisibility(View.VISIBLE);
            if (moreAboutHintDot != null) {
                moreAboutHintDot.setVisibility(View.VISIBLE);
            }
        } else {
            moreHintDot.setVisibility(View.INVISIBLE);
            if (moreAboutHintDot != null) {
                moreAboutHintDot.setVisibility(View.INVISIBLE);
            }

        }

        if (hasUnreadTodayManagement()) {
            todayWeekHintDot.setVisibility(View.VISIBLE);
        } else {
            todayWeekHintDot.setVisibility(View.GONE);
        }


    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();

    }

    /**
     * Returns the bundle parameter unchanged.
     */
    @Override
    public Object getInstanceParam(Object bundleParam) {
        return bundleParam;
    }

    @Override
    public void handle(View action, Object param) {

    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    /**
     * Loads the banners for the session doctor. A null result returns and leaves the banner as it
     * was, and failures are ignored. A non-null result is cast to List<Banner> without a check.
     */
    private void loadBannerData() {

        FindBannerByDoctorIdFollowup followup = new FindBannerByDoctorIdFollowup();
        followup.doctorId = AppSession.doctorId;
        JsonHttpUtil.postRequest(followup, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                if (result == null) {
                    return;
                }
                showBanners((List<Banner>) result);

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * A null or empty list hides the carousel. Otherwise it installs an image adapter and a click
     * delegate, sets auto-play, and hands over the data.
     */
    private void showBanners(List<Banner> t) {

        if (!CollectionUtils.isNotEmpty(t)) {
            banner.setVisibility(View.GONE);
        } else {
            banner.setVisibility(View.VISIBLE);

            banner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
                @Override
                public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                    // Each image URL is Config.apiUrl followed by the banner's photo path. The
                    // same drawable serves as both placeholder and error image.
                    Glide.with(getActivity())
                            .load(Config.apiUrl + model.getPhoto())
                            .placeholder(R.drawable.ngr_patient_back_main_banner_empty)
                            .error(R.drawable.ngr_patient_back_main_banner_empty)
                            .centerCrop()
                            .dontAnimate()
                            .into(itemView);
                }
            });
            banner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
                @Override
                public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                    // An empty link ignores the click. When isTrustedLink returns false, the link
                    // opens unchanged. Otherwise login parameters are appended: "&un=..." if the
                    // link already has "?", or "?un=..." if it does not. For example, "page?a=1"
                    // becomes "page?a=1&un=<mobile>&accessToken=<token>&doctorId=<id>", with
                    // "&psd=" inserted after un only when a password exists.
                    String linkUrl = model.getLink();
                    if (!StringUtils.isEmpty(linkUrl)) {
                        if (!PatientHomeActivity.isTrustedLink(linkUrl)) {
                            WebViewActivity.start(getActivity(), linkUrl, model.getBannerName());
                            return;
                        }
                        String psd = null;
                        if (LoginManager.getInstance().getPassword() != null) {
                            psd = LoginManager.getInstance().getPassword();
                        }
                        String mobile = LoginManager.getInstance().getMobile();
                        String doctorId = AppSession.doctorId;


                        StringBuffer sb = new StringBuffer(linkUrl);
                        if (linkUrl.contains("?")) {
                            sb.append("&un=");
                            sb.append(mobile);
                            if (psd != null) {
                                sb.append("&psd=");
                                sb.append(Uri.encode(psd));
                            }
                            sb.append("&accessToken=");
                            sb.append(LoginManager.getInstance().getAccessToken());
                            sb.append("&doctorId=");
                            sb.append(doctorId);
                        } else {
                            sb.append("?");
                            sb.append("un=");
                            sb.append(mobile);
                            if (psd != null) {
                                sb.append("&psd=");
                                sb.append(Uri.encode(psd));
                            }
                            sb.append("&accessToken=");
                            sb.append(LoginManager.getInstance().getAccessToken());
                            sb.append("&doctorId=");
                            sb.append(doctorId);
                        }
                        WebViewActivity.start(getActivity(), sb.toString(), model.getBannerName());
                    }
                }
            });
            // A single banner does not auto-play; two or more do.
            if (t.size() == 1) {
                banner.setAutoPlayAble(false);
            } else {
                banner.setAutoPlayAble(true);
            }
            banner.setData(t, null);
        }


    }


    /**
     * Stays true until the "about whole-process management" item is clicked. It drives both "more"
     * hint dots.
     */
    public boolean hasUnreadMore() {
        return PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_PROCESS_MANAGEMENT_HINT, true);

    }

    /**
     * Stays true until today's-management entry is clicked.
     */
    public boolean hasUnreadTodayManagement() {
        return PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_TODAY_MANAGEMENT_HINT, true);
    }

    /**
     * Queries the rankings for the session doctor's organ. Binding to ActivityEvent.DESTROY stops
     * delivery after the screen is destroyed. Errors are ignored, so the charts entry keeps its
     * current visibility.
     */
    private void loadRanking() {

        RankingQueryVO vo = new RankingQueryVO();
        vo.organId = AppSession.doctor.getOrgan();
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .queryRankbasics(vo)
                .compose(RxSchedulers.<ResultWrapper<ArrayList<Rankbasics>>>applySchedulers(this.<ResultWrapper<ArrayList<Rankbasics>>>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new Observer<ResultWrapper<ArrayList<Rankbasics>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(ResultWrapper<ArrayList<Rankbasics>> result) {
                        updateDoctorCharts(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Hides the charts entry when the returned list is null or empty, and shows it otherwise.
     * result itself must be non-null.
     */
    private void updateDoctorCharts(ResultWrapper<ArrayList<Rankbasics>> result) {
        if (!CollectionUtils.isNotEmpty(result.result)) {
            doctorChartsLayout.setVisibility(View.GONE);
        } else {
            doctorChartsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes currentTime to the present moment in "yyyy-MM-dd HH:mm:ss" form and sends it with
     * the doctor's id. The remaining fixed numeric arguments are passed as they stand. The
     * subscription is bound to ActivityEvent.DESTROY, and errors leave the shown count unchanged.
     */
    private void loadTodayManagement() {

        currentTime = dateFormat.format(new java.util.Date());
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .findFollowPatientByDate(AppSession.doctor.doctorId.intValue(), currentTime, 1, 2, 0, 10)
                .compose(RxSchedulers.<QueryTodayManagementResponse>applySchedulers(this.<QueryTodayManagementResponse>bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new Observer<QueryTodayManagementResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(QueryTodayManagementResponse response) {

                        updateTodayCount(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * The shown number is the sum of the three counts. For example, manualCount 2, preCount 1 and
     * visitCount 3 display "6".
     */
    private void updateTodayCount(QueryTodayManagementResponse response) {

        int manualCount = response.manualCount;
        int preCount = response.preCount;
        int visitCount = response.visitCount;
        todayManagementNumText.setText(String.valueOf(manualCount + preCount + visitCount));


    }

    /**
     * Dismisses only when the popup exists and is showing, so it is harmless to call after actions
     * that already closed it.
     */
    private void dismissMorePopup() {

        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }


    /**
     * Empty marker event. Posting an instance on the EventBus makes this screen reload its counts
     * and lists.
     */
    public static class NeedreFresh implements Serializable {

    }


}
