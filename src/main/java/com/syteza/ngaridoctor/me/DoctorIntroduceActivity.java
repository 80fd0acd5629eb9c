/*
 * Shows one doctor's profile, chosen by the "doctorId" extra, and lets the logged-in doctor follow
 * or unfollow that doctor from a top-bar button. loadData sends three separate requests, and each
 * has its own success listener: statisticsCallback fills the follow and praise counts,
 * followStatusCallback sets followed and builds the button, and doctorInfoCallback stores the
 * Doctor and calls bindDoctorInfo. A tap on the button reaches handle, which sends an add request,
 * or a delete request after a confirm dialog. The add and delete callbacks flip followed, rebuild
 * the button, post InformRefreshEvent and call loadData again. The three initial listeners write
 * to different views and fields, so the order in which their replies arrive does not matter.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.AddRelationDoctorRequest;
import com.syteza.ngaridoctor.action.DeleteRelationDoctorRequest;
import com.syteza.ngaridoctor.action.GetDoctorByIdAction;
import com.syteza.ngaridoctor.action.GetDoctorInfoAndRelationAction;
import com.syteza.ngaridoctor.action.GetRelationDoctorFlagRequest;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorInfoAndRelationFlagResponse;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.IOException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * function:医生个人信息
 */
@Route(path = "/user/doctorintroduce")
public class DoctorIntroduceActivity extends SysFragmentActivity {
    /**
     * These views are found once in onCreate and afterwards written only by the response listeners
     * and bindDoctorInfo.
     */
    private ImageView photoView;
    private TextView nameView;
    private TextView departmentView;
    private TextView educationView;
    private ImageView followIcon;
    private ImageView praiseIcon;
    private TextView followCountView;
    private TextView praiseCountView;
    private TextView domainView;
    private TextView introduceView;
    private TextView signView;
    private TextView honourView;

    /**
     * onCreate reads this from the "doctorId" extra with a default of 0, and resloveIntent reads
     * the same key with a default of -1.
     */
    private int doctorId;
    /**
     * Set only by doctorInfoCallback, and only from a response with a non-null body;
     * bindDoctorInfo reads it.
     */
    private Doctor doctor;
    /**
     * False until followStatusCallback, focusCallback or cancelFocusCallback sets it. handle uses
     * it to choose between a direct add request and a confirmed delete, and buildFollowButton uses
     * it to pick the button's text, color and icon.
     */
    private boolean followed;


    /**
     * The extra key "doctorId" must match the key that onCreate and resloveIntent read.
     */
    public static void start(Context context, int docId) {
        Intent starter = new Intent(context, DoctorIntroduceActivity.class);
        starter.putExtra("doctorId", docId);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives the base class this layout and the top-bar container id; getInstanceParam then
        // supplies the top bar's layout and back icon.
        super.onCreate(savedInstanceState, R.layout.activity_doctor_introduce, com.hyphenate.easeui.R.id.topbar_fragment, -1);

        // A missing extra gives 0, and loadData still sends that id in all three requests.
        doctorId = getIntent().getIntExtra("doctorId", 0);
        photoView = (ImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        departmentView = (TextView) findViewById(R.id.dep);
        educationView = (TextView) findViewById(R.id.education);
        followCountView = (TextView) findViewById(R.id.guanzhushu);
        praiseCountView = (TextView) findViewById(R.id.beizanshu);
        followIcon = (ImageView) findViewById(R.id.xinguanzhu);
        praiseIcon = (ImageView) findViewById(R.id.xinbeizan);

        domainView = (TextView) findViewById(R.id.goodat);
        introduceView = (TextView) findViewById(R.id.introduce);
        signView = (TextView) findViewById(R.id.sign);
        honourView = (TextView) findViewById(R.id.fruit);
        // Every view must be found before this call, because any of the three response listeners
        // may write to them.
        loadData();
    }

    /**
     * Sends the three requests without waiting on any of them. It runs again after each successful
     * follow or unfollow, so the counts and follow state are reloaded from the server and
     * followStatusCallback rebuilds the button once more.
     */
    public void loadData() {

        //加载关注量和被赞量
        GetDoctorInfoAndRelationAction getDoctorInfoAndRelationAction = new GetDoctorInfoAndRelationAction(DoctorIntroduceActivity.this, doctorId);
        getDoctorInfoAndRelationAction.setSuccessListener(statisticsCallback);
        getDoctorInfoAndRelationAction.execute();

        //加载关注状态
        GetRelationDoctorFlagRequest getRelationDoctorFlagRequest = new GetRelationDoctorFlagRequest(DoctorIntroduceActivity.this, AppSession.getInstance()
                .getLoginUser().getBody().getProperties().getDoctor().getDoctorId(), doctorId);
        getRelationDoctorFlagRequest.setSuccessListener(followStatusCallback);
        getRelationDoctorFlagRequest.sendRequest();

        //加载医生信息
        GetDoctorByIdAction getDoctorByIdAction = new GetDoctorByIdAction(this, doctorId);
        getDoctorByIdAction.setSuccessListener(doctorInfoCallback);
        getDoctorByIdAction.execute();
    }


    @Override
    public void handle(View v, Object param) {
        // A null view does nothing.
        if (v != null) {
            switch (v.getId()) {
                case com.hyphenate.easeui.R.id.topbar_rightView:
                    // Following needs no confirmation, while unfollowing goes through the dialog
                    // below.
                    if (!this.followed)  //未关注
                    {
                        AddRelationDoctorRequest addRelationDoctorRequest = new AddRelationDoctorRequest(
                                DoctorIntroduceActivity.this, AppSession.getInstance()
                                .getLoginUser().getBody().getProperties().getDoctor().getDoctorId(), doctorId);
                        addRelationDoctorRequest.setSuccessListener(focusCallback);
                        addRelationDoctorRequest.sendRequest();

                    } else   //已关注
                    {
                        ConfirmDialog.AlertDialogBuilder dialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                        dialogBuilder.setMessage(R.string.cancel_focus1);
                        // Because the dialog is not cancelable, only OK or Cancel closes it. OK
                        // sends the delete and dismisses at once, without waiting for the reply.
                        dialogBuilder.setCancelable(false).setPositiveButton(com.hyphenate.easeui.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DeleteRelationDoctorRequest deleteRelationDoctorRequest = new DeleteRelationDoctorRequest(
                                        DoctorIntroduceActivity.this, AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor()
                                        .getDoctorId(), doctorId);
                                deleteRelationDoctorRequest.setSuccessListener(cancelFocusCallback);
                                deleteRelationDoctorRequest.sendRequest();
                                dialog.dismiss();
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                case com.hyphenate.easeui.R.id.left:
                    // The back arrow in the top bar closes the page.
                    super.finish();
                    break;
                default:
                    break;
            }

        }


    }

    @Override
    public void resloveIntent(Intent intent) {
        doctorId = intent.getIntExtra("doctorId", -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.hyphenate.easeui.R.id.topbar_rightView:
                break;
            default:
                break;
        }
    }

    /**
     * Matches the exact class of each fragment the base class creates and returns its setup
     * object; any other class gets null. The top bar gets a layout and a white back icon but no
     * title, because bindDoctorInfo sets the title later.
     */
    @Override
    public Object getInstanceParam(Object activityInstance) {
        SysFragment.SysFragmentParam param = null;
        if (activityInstance.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            ((TopbarFragment.TopbarParam) param).setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            ((TopbarFragment.TopbarParam) param).setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
        }
        if (activityInstance.getClass() == DcIntroductionFragment.class) {
            param = new DcIntroductionFragment.DcIntroductionParam();
            ((DcIntroductionFragment.DcIntroductionParam) param).setLayoutId(R.layout.fragment_doctor_introduction);
        }
        return param;
    }

    /**
     * 装载服务器返回的医生信息
     */
    private ResponseHandler.SuccessListener doctorInfoCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> doctorInfo) {
            // Config.jsonMapper is a static shared mapper, so the date format set below stays on
            // it for every later read through that mapper.
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Success is a plain substring test on the raw JSON, so only the exact text
                // "code":200 with no space after the colon counts. Any other reply is ignored here
                // without a toast.
                if (doctorInfo.result.indexOf("\"code\":200") != -1) {
                    // Date fields in the body, such as the start-of-work date used in
                    // bindDoctorInfo, are parsed with this pattern.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    GetByDoctorIdResponse getByDoctorIdResponse = mapper.readValue(doctorInfo.result, GetByDoctorIdResponse.class);
                    // A null body skips binding, so bindDoctorInfo never sees a null doctor and
                    // the page stays unfilled.
                    if (getByDoctorIdResponse.getBody() != null) {
                        doctor = getByDoctorIdResponse.getBody();
                        bindDoctorInfo();
                    }
                }
            } catch (JsonParseException e) {
                // Parse errors only print a stack trace, and the page keeps whatever it showed
                // before.
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    };

    private ResponseHandler.SuccessListener statisticsCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.e(responseInfo.result + "result444466666");
            ObjectMapper mapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    GetDoctorInfoAndRelationFlagResponse getDoctorInfoAndRelationFlagResponse = mapper.readValue(responseInfo.result,
                            GetDoctorInfoAndRelationFlagResponse.class);
                    // relationNumber fills the follow count and patientFeedback fills the praise
                    // count.
                    int followCount = getDoctorInfoAndRelationFlagResponse.body.relationNumber;
                    int praiseCount = getDoctorInfoAndRelationFlagResponse.body.patientFeedback;
                    // Caps what is displayed: a follow count of 999 shows "999" and 1000 shows
                    // "999+". The praise count is capped the same way at 9999, so 10000 shows
                    // "9999+".
                    followCountView.setText(followCount > 999 ? "999+" : String.valueOf(followCount));
                    praiseCountView.setText(praiseCount > 9999 ? "9999+" : String.valueOf(praiseCount));
                } else {
                    // Unlike doctorInfoCallback, a non-200 reply here shows a general error toast.
                    ToastHelper.showInContext(DoctorIntroduceActivity.this, getString(R.string.general_error), Config.shortTimeout);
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

    private ResponseHandler.SuccessListener followStatusCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> isFocusInfo) {
            try {
                if (isFocusInfo.result.indexOf("\"code\":200") != -1) {
                    JSONObject json = new JSONObject(isFocusInfo.result);
                    // The body must be a boolean, or the text true or false. Any other value
                    // throws JSONException, which is only printed, and followed and the button
                    // stay unchanged. On success the top bar's second right slot gets a newly
                    // built button.
                    followed = json.getBoolean("body");
                    ((TopbarFragment) mFragmentTopBar).setRightView2(buildFollowButton());

                } else {
                    ToastHelper.showInContext(DoctorIntroduceActivity.this, getString(R.string.general_error), Config.shortTimeout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 关注成功
     */
    private ResponseHandler.SuccessListener focusCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            // Sets the state from this reply alone, so the button changes before loadData's fresh
            // status arrives. InformRefreshEvent goes to any subscriber on the default EventBus.
            if (result.result.indexOf("\"code\":200") != -1) {
                followed = true;
                ((TopbarFragment) mFragmentTopBar).setRightView2(buildFollowButton());
                EventBus.getDefault().post(new InformRefreshEvent());
                //重新获取关注数量和状态
                loadData();
            } else {
                ToastHelper.showInContext(DoctorIntroduceActivity.this, getString(R.string.general_error), Config.shortTimeout);
            }
        }
    };


    /**
     * 取消关注成功
     */
    private ResponseHandler.SuccessListener cancelFocusCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> result) {
            // Works like focusCallback but clears followed; a non-200 reply shows the same toast.
            if (result.result.indexOf("\"code\":200") != -1) {
                followed = false;
                ((TopbarFragment) mFragmentTopBar).setRightView2(buildFollowButton());
                EventBus.getDefault().post(new InformRefreshEvent());
                //重新获取关注数量和状态
                loadData();
            } else {
                ToastHelper.showInContext(DoctorIntroduceActivity.this, getString(R.string.general_error), Config.shortTimeout);
            }

        }
    };


    /**
     * Needs doctor to be set. It is called only from doctorInfoCallback after a non-null body.
     * getName must be non-null, because its length drives the span offsets. A null
     * getProTitleText, organProfessionText or getOrganText is shown as empty text.
     */
    private void bindDoctorInfo() {
        String detpName = doctor.getName();
        String jobTitle = doctor.getProTitleText() == null ? "" : doctor.getProTitleText();
        String detpDepaName = doctor.organProfessionText == null ? "" : doctor.organProfessionText;

        String detpClass = doctor.getOrganText() == null ? "" : doctor.getOrganText();
        // Two spaces separate the name and the title, so the title span starts at the name's
        // length plus 2. For example, name "AB" and title "XYZ" give "AB  XYZ", with 17dp on [0,2)
        // and 15dp on [4,7). An empty title gives an empty span at the end.
        Spannable title = new SpannableString(detpName + "  " + jobTitle);
        title.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(17)), 0, detpName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), detpName.length() + 2, detpName.length() + 2 + jobTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second line uses the same layout: department text, two spaces, then organ text, both
        // at 15dp.
        Spannable depart = new SpannableString(detpDepaName + "  " + detpClass);
        depart.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), 0, detpDepaName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        depart.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), detpDepaName.length() + 2, detpDepaName.length() + 2 + detpClass.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameView.setText(title);
        departmentView.setText(depart);
        DoctorUtils.displayAvatar(doctor, photoView, true);
        try {
            // Builds "<education label> <text>  <experience label> <n><year>". Without an
            // education text the line starts with the two spaces, and with neither part the view
            // gets empty text.
            StringBuilder infoBuilder = new StringBuilder();
            if (!StringUtils.isEmpty(doctor.getEducationText())) {
                infoBuilder.append(getText(com.hyphenate.easeui.R.string.dc_detail_xueli)).append(" ").append(doctor.getEducationText());
            }
            if (doctor.getStarWorkDt() != null) {
                infoBuilder.append("  ");
                infoBuilder.append(getText(com.hyphenate.easeui.R.string.dc_detail_congyejingyan)).append(" ");
                // The experience number is DateUtils.calculateAge of the start-of-work date,
                // followed by the year string.
                infoBuilder.append(DateUtils.calculateAge(doctor.getStarWorkDt())).append(getText(com.hyphenate.easeui.R.string.year));
            }
            educationView.setText(infoBuilder.toString());
        } catch (Exception e) {
            LogUtils.w("Date transfer error!");
        }

        // Each optional section is hidden when its text is empty and shown otherwise, so binding
        // again after a reload can both hide and reveal sections.
        if (StringUtils.isEmpty(doctor.getDomain())) {
            domainView.setVisibility(View.GONE);
        } else {
            domainView.setVisibility(View.VISIBLE);
            domainView.setText(doctor.getDomain());
        }

        if (StringUtils.isEmpty(doctor.getIntroduce())) {
            introduceView.setVisibility(View.GONE);
        } else {
            introduceView.setVisibility(View.VISIBLE);
            introduceView.setText((StringUtils.isEmpty(doctor.getJobTitleText()) ? "" : doctor.getJobTitleText() + "。 ") + (StringUtils.isEmpty(doctor.getIntroduce()) ? "" : doctor.getIntroduce()));
        }

        if (StringUtils.isEmpty(doctor.getSpecificSign())) {
            signView.setVisibility(View.GONE);
        } else {
            signView.setVisibility(View.VISIBLE);
            signView.setText(doctor.getSpecificSign());
        }

        if (StringUtils.isEmpty(doctor.getHonour())) {
            honourView.setVisibility(View.GONE);
        } else {
            honourView.setVisibility(View.VISIBLE);
            honourView.setText(doctor.getHonour());
        }

        ((TopbarFragment) mFragmentTopBar).setTitle(doctor.getName() + getResources().getText(R.string.doctor2));
    }


    /**
     * Builds a new view on every call, and callers pass it to setRightView2. When followed, it
     * shows the cancel text in orange (0xFFF8AA02) with one icon; otherwise it shows the follow
     * text in the secondary text color with another icon.
     */
    private View buildFollowButton() {
        TextView followButton = new TextView(this);
        followButton.setGravity(Gravity.CENTER_HORIZONTAL);
        Drawable drawable;
        if (this.followed) {

            followButton.setText(getString(com.syteza.ngaridoctor.zlys.R.string.cancel));
            followButton.setTextColor(0xFFF8AA02);
            drawable = getResources().getDrawable(com.syteza.ngaridoctor.zlys.R.drawable.gerensguanzhu);

        } else {

            followButton.setText(getString(com.syteza.ngaridoctor.zlys.R.string.guanzhu));
            followButton.setTextColor(getColorBase(com.syteza.ngaridoctor.zlys.R.color.ngr_textColorSecondary));
            drawable = getResources().getDrawable(com.syteza.ngaridoctor.zlys.R.drawable.weiguanzhu);

        }
        // The dimension is already read in pixels, so COMPLEX_UNIT_PX stops it from being scaled a
        // second time.
        followButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(com.hyphenate.easeui.R.dimen.textsize_24));
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set to the
        // intrinsic size first; the icon is placed above the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        followButton.setCompoundDrawables(null, drawable, null,
                null);
        return followButton;
    }
}
