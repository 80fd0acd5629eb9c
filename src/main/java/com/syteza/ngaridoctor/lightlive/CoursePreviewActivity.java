/*
 * Shows one course's details, fetched by course id, and offers editing it, entering its live chat,
 * opening its invitation card and sharing it. start passes the course id and a preview type; type
 * 0 shows the button row and, when the server sends a share link, a share action, while type 1
 * hides the buttons and shows a hint instead. loadCourseInfo stores the server answer in
 * courseInfo, which the click handlers and shareListener read later, so they expect a completed
 * load. The screen is registered on the EventBus: a RefreshEvent marks the course as changed and
 * reloads it, and leaving a type 0 screen after such a change posts a RefreshEvent of its own. A
 * ShareBean event shows a share-success toast.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ShareHelper;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.bean.ShareBean;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_confirmCourseCanEditRequest;
import com.syteza.ngaridoctor.lightlive.https.Live_getAppLiveCourseInfoRequest;
import com.syteza.ngaridoctor.lightlive.https.Live_getAppLiveCourseInfoResponse;
import com.syteza.ngaridoctor.lightlive.https.response.DoctorLiveCourseService_confirmCourseCanEditResponse;

import java.io.Serializable;
import java.text.DecimalFormat;

@Route(path = "/lightlive/coursedetail")
public class CoursePreviewActivity extends SysFragmentActivity implements View.OnClickListener {

    private ImageView coverImage;
    private TextView titleView;
    private TextView dateView;
    private TextView priceView;
    private ImageView myCardImage;
    private TextView countView;
    private TextView speakerNameView;
    private TextView addressView;
    private TextView speakerIntroView;
    private TextView introView;
    private Button editButton;
    private Button enterButton;
    private int courseId;
    private Live_getAppLiveCourseInfoResponse courseInfo;
    /**
     * 0 and 1 are the values the code branches on; a missing "type" extra gives 0.
     */
    private int previewType;
    private LinearLayout buttonLayout;
    private TextView hintView;
    /**
     * Set only when liveType is 1 or 2; any other value keeps the previous setting, false at
     * first.
     */
    private boolean isLive;
    private ShareHelper shareHelper;
    private PopupWindow sharePopup;
    /**
     * Becomes true once a RefreshEvent arrives, so leaving the screen then tells listeners to
     * refresh too.
     */
    private boolean courseChanged = false;

    public static void start(Context context, int courseId, int previewType) {
        Intent intent = new Intent(context, CoursePreviewActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("type", previewType);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        courseId = intent.getIntExtra("courseId", 0);
        previewType = intent.getIntExtra("type", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_course_preview);
        initViews();
        // The request is sent before registering on the EventBus; its answer arrives
        // asynchronously through the callbacks.
        loadCourseInfo();
        com.ypy.eventbus.EventBus.getDefault().register(this);
        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unregistering first keeps this screen, itself a RefreshEvent subscriber, from
                // receiving its own post and reloading while it finishes.
                if (previewType == 0 && courseChanged) {
                    com.ypy.eventbus.EventBus.getDefault().unregister(CoursePreviewActivity.this);
                    com.ypy.eventbus.EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                }
                CoursePreviewActivity.this.finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar navigation button: type 0 screens that saw a change unregister,
        // then post a RefreshEvent for other subscribers.
        if (previewType == 0 && courseChanged) {
            com.ypy.eventbus.EventBus.getDefault().unregister(this);
            com.ypy.eventbus.EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread handler; the same event also drives the refresh posted on exit.
     */
    public void onEventMainThread(MyLiveRoomActivity.RefreshEvent event) {
        courseChanged = true;
        loadCourseInfo();
    }

    public void onEventMainThread(ShareBean bean) {
        ToastHelper.show("分享成功", Toast.LENGTH_SHORT);
    }

    /**
     * Every successful answer rewrites all course fields on screen, so it can be called again on
     * each refresh.
     */
    private void loadCourseInfo() {
        LoadingDialog.show(this);
        Live_getAppLiveCourseInfoRequest request = new Live_getAppLiveCourseInfoRequest();
        request.courseId = courseId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                courseInfo = ((Live_getAppLiveCourseInfoResponse) result);

                final CourseBean course = courseInfo.course;

                // Status 9 pops a non-cancelable alert whose only button finishes the screen; the
                // rest of the fields are still filled in behind it.
                if (course.courseStatus == 9) {
                    ConfirmDialog.AlertDialogBuilder build = new ConfirmDialog.AlertDialogBuilder(CoursePreviewActivity.this);
                    build.setMessage("该课程您已删除，请查看其它课程。").setCancelable(false);
                    build.setPositiveButton(AppBootstrap.getInstance().getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            CoursePreviewActivity.this.finish();
                        }
                    }).create().show();
                }
                Spannable span;
                if (course.liveType == 1) {
                    isLive = true;
                } else if (course.liveType == 2) {
                    isLive = false;
                }
                // For courses that are not live, the address row appears and the enter button is
                // hidden.
                if (!isLive) {
                    SpannableString spannableString = new SpannableString("地点: " + course.address);
                    // The color span starts at index 4, just after the four-character label "地点:
                    // ", so only the address itself is recolored.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ngr_textColorSecondary)), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    addressView.setText(spannableString);
                    enterButton.setVisibility(View.GONE);
                    addressView.setVisibility(View.VISIBLE);
                }
                Glide.with(getApplicationContext())
                        .load(Config.apiUrl + course.coursePhoto + SysImageSizeConfig.RawImage.toString())
                        .placeholder(R.drawable.ngr_lightlive_live_03)
                        .centerCrop()
                        .into(coverImage);
                // A course that is not live loses its edit button once anyone has signed up or its
                // status is 2 or higher.
                if (!isLive && (course.signUpNum > 0 || course.courseStatus >= 2)) {
                    editButton.setVisibility(View.GONE);
                }
                titleView.setText(course.courseName);

                mHintView.getActionBar().setTitle(course.courseName);
                dateView.setText(DateUtils.formatYearMonthDayDash(course.startTime));
                // A price of exactly 0 shows the free label; otherwise "#.#" keeps at most one
                // decimal, so 12.0 shows "12元" and 9.5 shows "9.5元".
                if (course.coursePrice == 0) {
                    priceView.setText("免费");
                } else {
                    DecimalFormat df = new DecimalFormat("#.#");
                    priceView.setText(df.format(course.coursePrice) + "元");

                }

                span = new SpannableString("报名人数：" + course.signUpNum);
                // The span starts at index 5, the length of "报名人数：", so only the count is colored.
                span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gradientYellowStart)), 5, span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                countView.setText(span);
                speakerNameView.setText("主讲人：" + course.speakerName);
                speakerIntroView.setText(course.speakerIntroduce);

                String intro = course.courseIntroduce;
                // Each literal "<br>" in the introduction becomes a line break before display.
                if (intro.contains("<br>")) {
                    intro = intro.replaceAll("<br>", "\n");
                }
                introView.setText(intro);
                // Sharing is set up only for type 0 screens whose answer carries a non-empty share
                // url.
                if (previewType == 0 && !TextUtils.isEmpty(courseInfo.shareUrl)) {
                    shareHelper = new ShareHelper(CoursePreviewActivity.this);
                    shareHelper.postResult = (true);
                    shareHelper.shareFriend = (true);
                    shareHelper.shareMoments = (true);
                    shareHelper.init();
                    // The action count check stops each reload from adding another share icon to
                    // the action bar.
                    if (mHintView.getActionBar().getActionCount() == 0) {
                        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_lightlive_ic_share_white) {
                            @Override
                            public void onItemClick(View v) {
                                // liveType 1 uses the extended popup and liveType 2 the plain one,
                                // both wired to shareListener.
                                if (courseInfo.course.liveType == 1)
                                {

                                    sharePopup = new SharePopupWindowExt(CoursePreviewActivity.this, shareListener);
                                } else if (courseInfo.course.liveType == 2)
                                {

                                    sharePopup = new SharePopupWindow(CoursePreviewActivity.this, shareListener);
                                }
                                sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                sharePopup.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        });
                    }
                }
            }
        }, new JsonHttpUtil.FailCallback() {

            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
            }
        });

    }

    /**
     * Dismisses the popup, then routes by the tapped view: the first two ids share a web page
     * through ShareHelper with the last flag false and then true, and the last two open
     * ShareListActivity with list type 0 or 1.
     */
    private ClickListener shareListener = new ClickListener() {

        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            String link = courseInfo.shareUrl;
            // The invitation text is built from the logged-in doctor's name, a live or offline
            // wording chosen by isLive, and the course name.
            String descStr = String.format("%s医生邀请您参加%s课程【%s】，赶紧去看看吧！", AppSession.doctor.name, isLive ? "直播" : "线下", courseInfo.course.courseName);
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), isLive ? R.drawable.ngr_lightlive_share_empty : R.drawable.ngr_lightlive_line);
            int id = v.getId();
            if (id == R.id.weixin) {
                shareHelper.shareWebPage(link, descStr, thumb, "示例平台特约讲师", false);

            } else if (id == R.id.pengyouquan) {
                shareHelper.shareWebPage(link, descStr, thumb, "示例平台特约讲师", true);
            } else if (id == R.id.zixun) {
                ShareListActivity.launch(CoursePreviewActivity.this, courseInfo.course, 0);
            } else if (id == R.id.suifang) {
                ShareListActivity.launch(CoursePreviewActivity.this, courseInfo.course, 1);

            }
        }

    };

    private void initViews() {
        hintView = (TextView) findViewById(R.id.tvHint);
        coverImage = (ImageView) findViewById(R.id.imageView);
        titleView = (TextView) findViewById(R.id.tvTitle);
        dateView = (TextView) findViewById(R.id.tvDate);
        priceView = (TextView) findViewById(R.id.tvPrice);
        myCardImage = (ImageView) findViewById(R.id.ivMycard);
        countView = (TextView) findViewById(R.id.tvCount);
        speakerNameView = (TextView) findViewById(R.id.tvName);
        speakerIntroView = (TextView) findViewById(R.id.tvDocIntroduce);
        introView = (TextView) findViewById(R.id.tvIntroduce);
        editButton = (Button) findViewById(R.id.btnEdit);
        enterButton = (Button) findViewById(R.id.btnEnter);
        buttonLayout = (LinearLayout) findViewById(R.id.llButton);
        addressView = (TextView) findViewById(R.id.tvDidian);
        // Relies on previewType already being read from the intent when this runs.
        if (previewType == 1) {
            buttonLayout.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
        setClickableItems(editButton, enterButton, myCardImage);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnEdit) {
            // Status 2 or 3 blocks editing with a toast before any request is made.
            if (courseInfo.course.courseStatus == 2 || courseInfo.course.courseStatus == 3) {
                ToastHelper.show("当前课程已开始或结束直播，无法修改相关信息", Toast.LENGTH_SHORT);
                return;
            }
            // Courses with liveType 2 first ask the server whether they may be edited; other types
            // open the editor straight away.
            if (courseInfo.course.liveType == 2) {
                DoctorLiveCourseService_confirmCourseCanEditRequest request = new DoctorLiveCourseService_confirmCourseCanEditRequest();
                request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
                request.courseId = courseId;
                JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
                    @Override
                    public void onSuccess(Serializable result) {
                        DoctorLiveCourseService_confirmCourseCanEditResponse response = (DoctorLiveCourseService_confirmCourseCanEditResponse) result;
                        if (response.editFlag) {
                            NewOrEditCourseActivity.startWithResponse(CoursePreviewActivity.this, courseId, courseInfo, !isLive);
                        } else {
                            // When the server denies editing, the edit button is hidden for the
                            // rest of this screen's life, until a reload.
                            editButton.setVisibility(View.GONE);
                        }
                    }

                }, new JsonHttpUtil.FailCallback() {
                    @Override
                    public void onFail(int errorCode, String msg) {
                        // Only error code 609 shows the server's message; any other failure is
                        // ignored silently.
                        if (errorCode == 609) {
                            ToastHelper.show(msg, Toast.LENGTH_SHORT);
                        }
                    }
                });

            } else {
                NewOrEditCourseActivity.startWithResponse(this, courseId, courseInfo, !isLive);
            }

        } else if (id == R.id.btnEnter) {
            // The course id goes in under a fixed key, while name, photo and gender use keys built
            // from it, for example course 42 gives "42name".
            PreferenceHelper.putValue(AppConstants.LIGHT_LIVE_PREFS, "courseId", Integer.valueOf(courseId));
            PreferenceHelper.putValue(AppConstants.LIGHT_LIVE_PREFS, courseId + "name", courseInfo.course.speakerName);
            PreferenceHelper.putValue(AppConstants.LIGHT_LIVE_PREFS, courseId + "photo", courseInfo.course.speakerPhoto);
            PreferenceHelper.putValue(AppConstants.LIGHT_LIVE_PREFS, courseId + "gender", AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().gender);
            String courseName = "";
            // Names longer than 8 characters keep their first 8 plus "...".
            if (courseInfo.course.courseName.length() > 8) {
                courseName = courseInfo.course.courseName.substring(0, 8) + "...";
            } else {
                courseName = courseInfo.course.courseName;
            }
            ChatActivityForLightLive.launch(this, courseInfo.course.sessionId, courseId, courseName, courseInfo.course.speakerName, courseInfo.course.speakerPhoto + "");
        } else if (id == R.id.ivMycard) {
            // Both preview types open the same invitation page, passing 0 for type 0 and 3 for
            // type 1 as the third argument.
            if (previewType == 0) {
                InvitationWebActivity.start3(this, courseInfo.invitationCardUrl, courseId, 0, courseInfo.course.courseName, !isLive);
            } else if (previewType == 1) {
                InvitationWebActivity.start3(this, courseInfo.invitationCardUrl, courseId, 3, courseInfo.course.courseName, !isLive);

            }
        }
    }


}
