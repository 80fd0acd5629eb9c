/*
 * Builds the doctor's "me" screen as a fragment. It reads the logged-in doctor from the session
 * when created and registers click targets once the activity exists. On every resume it refreshes
 * the profile counts, rating, group list and number of opened services from two network requests.
 * The work-group click relies on the group fields filled by the refresh callback (groups,
 * groupCount, selectedGroup), so it reflects the last successful refresh. A preference entry keyed
 * "MeActivity"/"settingtag" holds a flag and a version string that decide whether the settings row
 * shows a red dot, and opening settings clears it. Most navigation first requires the doctor to
 * pass a certification check.
 */
package com.syteza.ngaridoctor.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.ratingbar.SimpleRatingBar;
import com.android.sys.http.ResponseHandler;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetDoctorByIdAction;
import com.syteza.ngaridoctor.action.LoginUserInfoFetch;
import com.syteza.ngaridoctor.event.ResultStatus;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.me.DoctorDetailActivity;
import com.syteza.ngaridoctor.me.GroupDetailActivity;
import com.syteza.ngaridoctor.me.GroupListActivity;
import com.syteza.ngaridoctor.me.GuanzhuActivity;
import com.syteza.ngaridoctor.me.MyRelationDoctorActivity;
import com.syteza.ngaridoctor.me.SettingsActivity;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.qrcode.AllQrCodeActivity;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.update.UpdateChecker;
import com.syteza.ngaridoctor.zlys.R;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的 页面
 */
public class MeActivity extends SysFragment {
    private TextView fansText, attentionText, groupNumberText;
    private CircleImageView photoImage;
    private TextView nameText, professionText, organText;
    private TextView markText;
    private TextView dredgeText;
    private SimpleRatingBar ratingBar;
    private boolean showGuide;
    /**
     * Session doctor, replaced by the fetched detail when the profile row is opened and its
     * response parses.
     */
    private Doctor doctor;
    /**
     * Work groups from the latest login-info refresh; it starts empty, so the list and detail
     * screens get a list even before any refresh.
     */
    private List<Groups> groups = new ArrayList<>();
    /**
     * Set only when a refresh reports exactly one group; used by the single-group path of the
     * work-group click.
     */
    private Groups selectedGroup;
    /**
     * Group count from the last refresh, 0 until then; a value of 1 routes the group click to the
     * single-group path and any other value to the list.
     */
    private int groupCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_me, container, false);
        mRootView = v;
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read at creation, before any view exists; the chained getters assume a logged-in session
        // with a doctor attached.
        doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound before the click registration below and before onResume's callbacks
        // write to them.
        this.initViews();
        // Each id listed here is routed to onClick; an id handled in the switch but missing here
        // never triggers it.
        setClickableItems(R.id.layout_guanzhu, R.id.layout_fensi, R.id.my_revenue, R.id.settings, R.id.ll_patientestimate, R.id.ll_regard,
                R.id.feedback, R.id.issue_setting, R.id.ll_group, R.id.rl_me, R.id.iv_scan_me);
    }

    private void initViews() {
        fansText = (TextView) findViewById(R.id.tv_fans);
        dredgeText = (TextView) findViewById(R.id.tv_dredge);
        attentionText = (TextView) findViewById(R.id.tv_attention);
        groupNumberText = (TextView) findViewById(R.id.tv_group_number);
        photoImage = (CircleImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        nameText = (TextView) findViewById(R.id.name);
        professionText = (TextView) findViewById(R.id.profession);
        organText = (TextView) findViewById(R.id.organ);
        markText = (TextView) findViewById(R.id.tv_mark);
        ratingBar = (SimpleRatingBar) findViewById(R.id.rb_mark);
        // User type 5 hides the service-opening row: its icon, label, status text and arrow become
        // INVISIBLE, so they keep their layout space.
        if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType() == 5) {
            findViewById(R.id.image_deng).setVisibility(View.INVISIBLE);
            findViewById(R.id.textview_fuwu).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_dredge).setVisibility(View.INVISIBLE);
            findViewById(R.id.imageview_arrow).setVisibility(View.INVISIBLE);
        }
        // In the stored entry, flag true forces the red dot and message holds a version string.
        ResultStatus bean = PreferenceHelper.getJson("MeActivity", "settingtag", ResultStatus.class);
        // On first run, or when the stored entry has an empty message, a new entry is seeded with
        // flag true and the installed version, so the dot shows until settings is opened.
        if (bean == null || StringUtils.isEmpty(bean.message)) {
            bean = new ResultStatus();
            bean.flag = true;
            bean.message = SystemUtils.getAppVersionName();
            PreferenceHelper.putJson("MeActivity", "settingtag", bean);
        }
        // The dot shows when the flag is set, or when compareVersions returns -1 for the latest
        // known version (the installed version if none is known) against the stored one; with flag
        // false only that comparison decides.
        if (bean.flag || UpdateChecker.compareVersions(StringUtils.isEmpty(UpdateChecker.latestVersion) ? SystemUtils.getAppVersionName() : UpdateChecker.latestVersion, bean.message) == -1) {
            //显示新版本小红点
            findViewById(R.id.img_redtag).setVisibility(View.VISIBLE);
        } else {
            //不显示
            findViewById(R.id.img_redtag).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showGuide = PreferenceHelper.getBooleanValue(AppConstants.PREFS_NAME, AppConstants.KEY_SHOW_ME_GUIDE, true);
        /*** 刷新基本信息 **/
        LoginUserInfoFetch loginUserInfoFetch =
                new LoginUserInfoFetch(getActivity(), Integer.parseInt(AppSession.doctorId));
        // The success callback fills the header (rating, counts, groups, name); the failure
        // callback does nothing, so the previous values stay. AppSession.doctorId must be a
        // numeric string or parseInt throws.
        loginUserInfoFetch.setSuccessListener(successCallback);
        loginUserInfoFetch.setFailureListener(failCallback);
        loginUserInfoFetch.execute();
        /*** 刷新开通服务信息 **/
        ApiClient.instance().create(MainHttpService.class).getNumInfoOfConsultSet(AppSession.doctorId)
                .compose(RxSchedulers.ioToMain())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        // The response arrives untyped; it is cast to String and parsed as JSON.
                        parseNumInfo((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only dismiss the dialog; the service text keeps its previous
                        // value.
                        LoadingDialog.dismiss();
                    }

                    public void parseNumInfo(String response) {
                        LoadingDialog.dismiss();
                        JSONObject serverObject = null;
                        try {
                            serverObject = new JSONObject(response);
                            int openNum = serverObject.getInt("openNum");
                            // Example: openNum 3 shows 已开通3/5, while 0 or a negative count shows
                            // the prompt to open services. A missing openNum key throws
                            // JSONException, which is caught below and leaves the text unchanged.
                            if (openNum > 0) {
                                dredgeText.setText("已开通" + (serverObject.getInt("openNum") + "/5"));
                            } else {
                                dredgeText.setText("开通服务获取更多权益机会");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The settings and profile rows are reachable without certification; every other target
        // returns early when DoctorUtils.checkCertification returns false.
        if (v.getId() != R.id.settings && v.getId() != R.id.rl_me) {
            if (!DoctorUtils.checkCertification(getActivity()))
                return;
        }
        switch (v.getId()) {
            case R.id.layout_guanzhu://关注人
                // This local shadows the field and reads the session doctor again, so a doctor
                // fetched by openDoctorDetail is not used here.
                Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
                MyRelationDoctorActivity.start(getActivity(), doctor.getDoctorId());
                break;
            case R.id.layout_fensi://粉丝数目
                GuanzhuActivity.start(getActivity());
                break;
            case R.id.my_revenue://我的收益
                ARouter.getInstance().build("/settings/revenue").navigation();
                break;
            case R.id.settings://设置
                //重置红点标志
                ResultStatus bean = new ResultStatus();
                // Clearing the flag and storing the current latest (or installed) version hides
                // the dot now and on later initViews runs, until compareVersions yields -1 against
                // this stored version.
                bean.flag = false;
                bean.message = StringUtils.isEmpty(UpdateChecker.latestVersion) ? SystemUtils.getAppVersionName() : UpdateChecker.latestVersion;
                PreferenceHelper.putJson("MeActivity", "settingtag", bean);
                findViewById(R.id.img_redtag).setVisibility(View.GONE);
                SettingsActivity.startSettings(getActivity());
                break;
            case R.id.rl_me://基本资料
                openDoctorDetail();
                break;
            case R.id.ll_patientestimate://患者点评
                ARouter.getInstance().build("/settings/patientestimate").navigation();
                break;
            case R.id.ll_regard://致谢患者
                ARouter.getInstance().build("/settings/mymindgiftlist").navigation();
                break;
            case R.id.feedback://意见反馈
                ARouter.getInstance().build("/patient/feedback").navigation();
                break;
            case R.id.issue_setting://发布设置
                // Type 5 users, whose service row is hidden in initViews, get no action; the
                // routed service may be absent, so null is checked before use.
                if (AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getUserType() != 5) {
                    BussSettingService service = ARouter.getInstance().navigation(BussSettingService.class);
                    if (service != null) {
                        service.startActivity(getActivity(), AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor(), -1);
                    }
                }
                break;
            case R.id.ll_group://工作组
                // With exactly one group, openDoctorGroup chooses the target from the group
                // owner's doctor id; zero or several groups open the list with the current groups.
                if (groupCount == 1) {
                    openDoctorGroup(selectedGroup.getDoctorGroup().getDoctorId());
                } else {
                    GroupListActivity.start(getActivity(), groups);
                }
                break;
            case R.id.iv_scan_me://  二维码
                AllQrCodeActivity.start(getActivity());
                break;
            default:
                break;
        }

    }

    /**************************************************请求和结果处理*****************************************************************/

    private void openDoctorDetail() {
        // The dialog is dismissed in both the success and failure listeners.
        LoadingDialog.show(getActivity());
        GetDoctorByIdAction getDoctorAction = new GetDoctorByIdAction(getActivity(), Integer.parseInt(AppSession.doctorId));
        getDoctorAction.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                LoadingDialog.dismiss();
                GetByDoctorIdResponse response;
                try {
                    ObjectMapper mapper = Config.jsonMapper;
                    // On a parse failure the stack trace is printed and the field's previous
                    // doctor is still passed on, so the detail screen opens with session or
                    // earlier data.
                    response = mapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                    doctor = response.getBody();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DoctorDetailActivity.start(getActivity(), doctor, groups);
            }
        });
        getDoctorAction.setFailureListener(new ResponseHandler.FailureListener() {
            @Override
            public void processFail(int errorNo, String msg) {
                LoadingDialog.dismiss();
            }
        });
        getDoctorAction.execute();
    }

    /*** 打开医生工作组  若是专家        跳转到名院工作台 */
    private void openDoctorGroup(final int doctorId) {
        LoadingDialog.show(getActivity());
        // The subscription is bound to the fragment lifecycle until DESTROY.
        ApiClient.instance().create(MainHttpService.class).getByDoctorIdInUnLogin(doctorId)
                .compose(RxSchedulers.bindLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleDoctor((Doctor) o);
                    }

                    public void handleDoctor(@NonNull Doctor doctor) {
                        LoadingDialog.dismiss();
                        // Expert owners open the famous-doctor workspace route with the same
                        // doctorId; other owners open the group detail for selectedGroup, the
                        // single group from the last refresh.
                        if (doctor.getExpert()) {
                            //专家  跳转到名院工作台
                            ARouter.getInstance().build("/user/famousDoctorGroup").withInt("doctorId", doctorId).navigation();
                        } else {
                            GroupDetailActivity.start(getActivity(), selectedGroup);
                        }
                    }


                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }


    /**
     * Parses the login-info JSON and fills the header; a null body returns before any view
     * changes, and an IOException from parsing is only logged.
     */
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            GetLoginUserInfoResponse response;
            LogUtils.e(responseInfo.result + "result111");
            try {
                response = mapper.readValue(responseInfo.result, GetLoginUserInfoResponse.class);
                if (response.getBody() == null) {
                    return;
                }
                String mark = response.getBody().rating;
                markText.setText(mark + "分");
                // Fans sum related doctors and patients, and any count above 999 shows 999+; e.g.
                // 600 + 500 = 1100 shows 999+, while 999 itself shows 999.
                fansText.setText((response.getBody().relationDocNum + response.getBody().relationPatientNum) > 999 ? "999+" : String.valueOf(response.getBody().relationDocNum + response.getBody().relationPatientNum));
                attentionText.setText((response.getBody().focusNumber > 999 ? "999+" : String.valueOf(response.getBody().focusNumber)));
                ratingBar.setStar(response.getBody().evaluationStar);
                // Name, organ and avatar come from the session doctor rather than this response,
                // and the department comes from the session employment.
                Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
                groups = response.getBody().getGroups();
                // groups and groupCount are replaced together, so the click handler sees a
                // matching pair.
                groupCount = response.getBody().getGroups().size();
                groupNumberText.setText(groupCount + "");

                // selectedGroup is assigned only for exactly one group; otherwise it keeps
                // whatever it held before.
                if (groupCount == 1) {
                    selectedGroup = response.getBody().getGroups().get(0);
                }
                String name = doctor.getName();
                // Example: a six-character name keeps its first four characters followed by ...,
                // and names of four or fewer show unchanged. The department is cut at 6 characters
                // and the organ at 10 in the same way.
                if (name.length() > 4) {
                    name = name.substring(0, 4) + "...";
                }
                String profession = AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getDepartmentText();
                if (profession.length() > 6) {
                    profession = profession.substring(0, 6) + "...";
                }
                String organ = doctor.getOrganText();
                if (organ.length() > 10) {
                    organ = organ.substring(0, 10) + "...";
                }
                nameText.setText(name);
                professionText.setText(profession);
                organText.setText(organ);
                DoctorUtils.displayAvatar(doctor, photoImage);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Failures leave every header view with its earlier value.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String msg) {

        }
    };

}
