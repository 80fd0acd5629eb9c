/*
 * Lets a doctor send a course to chosen patients. launch packs the course and a type into the
 * intent, and onCreate reads them back and titles the screen by type. loadPatients then fills the
 * shares list that the multiple-choice ListView's adapter shows. Tapping 发送 runs share, which
 * turns the checked rows into patient ids and posts the course as an article share. On success it
 * posts a ShareBean on the default EventBus and closes. The type goes to the server unchanged, and
 * any value other than 0 gets the follow-up title.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.OtherInfoMap;
import com.syteza.ngaridoctor.http.request.ArticleShareToPatientRequest;
import com.syteza.ngaridoctor.lightlive.adapter.ShareListAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.bean.ShareBean;
import com.syteza.ngaridoctor.lightlive.https.ConsultService_findUnfinishedConsultForShareLiveCourseRequest;
import com.syteza.ngaridoctor.lightlive.https.response.ConsultService_findUnfinishedConsultForShareLiveCourseResponse;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分享课程给患者: type 0 lists the patients of unfinished consultations, type 1 the follow-up
 * patients. The patients picked get the course as the article share does; on success a ShareBean
 * event tells the preview.
 */
public class ShareListActivity extends SysFragmentActivity {
    /**
     * Read from the intent's "course" extra in onCreate; share uses its id, name, photo,
     * introduction and liveType.
     */
    private CourseBean course;
    /**
     * Defaults to 0 when the extra is missing.
     */
    private int type;
    private ListView listView;
    /**
     * Handed to the adapter as this same list, so loadPatients refills it in place and only needs
     * to notify. Row positions here match ListView positions, which share relies on.
     */
    private ArrayList<ShareBean> shares = new ArrayList<>();

    /**
     * The course travels as a Serializable extra, so CourseBean and everything it holds must stay
     * serializable.
     */
    public static void launch(Activity activity, CourseBean course, int type) {
        Intent intent = new Intent(activity, ShareListActivity.class);
        intent.putExtra("course", course);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = (CourseBean) getIntent().getSerializableExtra("course");
        type = getIntent().getIntExtra("type", 0);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_share_patients);
        mHintView.getActionBar().setTitle(type == 0 ? "咨询患者" : "随访患者");
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2("发送") {
            @Override
            public void onItemClick(View v) {
                share();
            }
        });
        listView = (ListView) findViewById(R.id.lv_share);
        // Multiple choice makes the ListView keep the checked positions that share reads;
        // ShareBean holds no selection state of its own.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ShareListAdapter(this, shares));
        loadPatients();
    }

    private void loadPatients() {
        LoadingDialog.show(this);
        ConsultService_findUnfinishedConsultForShareLiveCourseRequest request = new ConsultService_findUnfinishedConsultForShareLiveCourseRequest();
        // AppSession.doctorId is stored as text; Integer.parseInt throws NumberFormatException if
        // it is not a whole number.
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        request.type = type;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                // Old rows are cleared before adding, so a null result leaves an empty list rather
                // than the previous patients.
                shares.clear();
                if (result != null) {
                    shares.addAll((ConsultService_findUnfinishedConsultForShareLiveCourseResponse) result);
                }
                ((ShareListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                // On failure the server's message is shown and the list keeps what it had.
                Toast.makeText(ShareListActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void share() {
        ArrayList<String> ids = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Positions never touched read false from the SparseBooleanArray. With three patients and
        // rows 0 and 2 checked, ids becomes the mpiIds of shares 0 and 2.
        for (int i = 0; i < shares.size(); i++) {
            if (checked.get(i)) {
                ids.add(shares.get(i).mpiId);
            }
        }
        // If nothing is checked, only a toast is shown and no request is sent.
        if (ids.isEmpty()) {
            ToastHelper.showResource(R.string.ngr_article_followup_huanzheweikong, Config.shortTimeout);
            return;
        }
        ArticleShareToPatientRequest request = new ArticleShareToPatientRequest();
        request.doctorId = Integer.parseInt(AppSession.doctorId);
        // liveType 1 gives 直播; every other value, including 2, gives 线下.
        request.msg = String.format("%s医生邀请您参加%s课程【%s】，赶紧去看看吧！", AppSession.doctor.name, course.liveType == 1 ? "直播" : "线下", course.courseName);
        request.checkList = ids;
        request.unCheckList = null;
        OtherInfoMap info = new OtherInfoMap();
        // The course id is sent as text, e.g. 42 becomes "42".
        info.infoId = "" + course.courseId;
        info.title = course.courseName;
        info.imgUrl = course.coursePhoto;
        info.desc = course.courseIntroduce;
        request.info = info;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                // The posted ShareBean is empty; it only signals that sharing succeeded.
                EventBus.getDefault().post(new ShareBean());
                finish();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                LoadingDialog.dismiss();
                // On failure the screen stays open with the checks kept, so the doctor can tap 发送
                // again.
                ToastHelper.showResource(R.string.ngr_article_errcode_cancel, Config.shortTimeout);
            }
        });
    }
}
