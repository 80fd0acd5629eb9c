/*
 * Manages one doctor group: it shows the member doctor's name, member count, specialty,
 * introduction, honours and avatar, and lets each of them be edited. Row clicks open pickers or
 * editors in other screens and remember which row was clicked. Results come back as EventBus
 * events, which this activity receives between onCreate and onDestroy. The InfoTextEvent handler
 * writes the returned text into memberDoctor according to the remembered row, and onResume redraws
 * every field from memberDoctor. A PhotoEvent starts an avatar upload, and its success callback
 * stores the new file id and shows the chosen local image.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.photo.PhotoActivity;
import com.android.sys.component.photo.PhotoEvent;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.UploadDoctorAvatarAction;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.moduleservice.BussSettingService;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.EditInfoActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupManageActivity extends SysFragmentActivity {
    private Groups group;
    private DoctorGroup doctorGroup;
    /**
     * Changed in place by the event handlers and the upload callback, then read back by showInfo.
     * It is the source for every displayed field except the member count.
     */
    private Doctor memberDoctor;
    private ImageView photo;
    private TextView name;
    private TextView personCount;
    private TextView goodAt;
    private TextView introduce;
    private TextView fruit;
    /**
     * Copied from doctorGroup when the screen is created, and afterwards only raised locally, by
     * one for each member-management event.
     */
    private int memberNum;
    /**
     * Id of the last clicked row, which the InfoTextEvent handler uses to decide which field a
     * returning text belongs to. It is 0 until a row click records a value.
     */
    private int lastClickedId;
    /**
     * Local path of the image being uploaded, kept so the success callback can show it once the
     * server returns a file id.
     */
    private String photoPath;

    public static void start(Context context, Groups group) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // group is read right after this call, so resloveIntent must already have filled it from
        // the intent by the time the super call returns.
        super.onCreate(savedInstanceState, R.layout.activity_group_manage, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        doctorGroup = group.getDoctorGroup();
        memberDoctor = group.getMemberDoctor();
        memberNum = doctorGroup.getMemberNum();
        photo = (ImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        name = (TextView) findViewById(R.id.name);
        personCount = (TextView) findViewById(R.id.person_count);
        goodAt = (TextView) findViewById(R.id.good_at);
        introduce = (TextView) findViewById(R.id.introduce);
        fruit = (TextView) findViewById(R.id.fruit);
        setClickableItems(new int[]{R.id.preference_photo, R.id.preference_manage, R.id.preference_goodat,
                R.id.preference_introduce, R.id.preference_fruit, R.id.preference_settings});
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers below
        // only receive events in between.
        EventBus.getDefault().register(this);
    }

    /**
     * 显示团队资料
     */
    private void showInfo() {
        name.setText(memberDoctor.getName());
        personCount.setText(String.valueOf(memberNum) + getResources().getText(R.string.person));
        goodAt.setText(memberDoctor.getDomain());
        introduce.setText(memberDoctor.getIntroduce());
        fruit.setText(memberDoctor.getHonour());
        DoctorUtils.displayAvatar(memberDoctor, photo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // showInfo runs on every resume because the event handlers only change memberDoctor;
        // redrawing here makes text edited in another screen appear when this screen returns.
        showInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void handle(View v, Object handler) {
        // Only the top bar's left button is handled, and it closes the screen.
        if (v != null && v.getId() == com.hyphenate.easeui.R.id.left) {
            super.finish();
        }
    }

    @Override
    public Object getInstanceParam(Object fragment) {
        TopbarFragment.TopbarParam param = null;
        // Only the TopbarFragment gets a parameter; any other fragment receives null.
        if (fragment.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            param.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.group_detail_tuanduiguanli).toString());
        }
        return param;
    }

    @Override
    public void resloveIntent(Intent intent) {
        group = (Groups) intent.getSerializableExtra("group");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preference_photo:
                // In the choice dialog, item 0 starts PhotoActivity with mode 1 and item 1 starts
                // it with mode 2, while other indices do nothing. This class's name is passed so
                // that the returning PhotoEvent gets past the class-name check in its handler.
                String[] choices = getResources().getStringArray(com.hyphenate.easeui.R.array.source);
                ConfirmDialog.AlertDialogBuilder mdialogBuilder = new ConfirmDialog.AlertDialogBuilder(this);
                mdialogBuilder.setTitle(R.string.photo_select_title);
                mdialogBuilder.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                PhotoActivity.start(GroupManageActivity.this, 1, GroupManageActivity.class.getName());
                                break;
                            case 1:
                                PhotoActivity.start(GroupManageActivity.this, 2, GroupManageActivity.class.getName());
                                break;
                        }
                    }
                });
                mdialogBuilder.show();
                break;
            case R.id.preference_manage:
                GroupMemberManageActivity.start(this, group);
                break;
            case R.id.preference_goodat:
                // Each editor receives the current text, a title and a hint, plus this class's
                // name, which is one of the two class names the InfoTextEvent handler accepts.
                EditInfoActivity.start(this, GroupManageActivity.class.getName(), false, false, true,
                        goodAt.getText().toString(), getText(com.hyphenate.easeui.R.string.dc_detail_shanchang).toString(),
                        getText(R.string.edit_dc_info_domain_hint).toString(), -1, 200, memberDoctor, null);
                break;
            case R.id.preference_introduce:
                EditInfoActivity.start(this, GroupManageActivity.class.getName(), false, false, true,
                        introduce.getText().toString(), getText(com.hyphenate.easeui.R.string.dc_detail_tuanduijieshao).toString(),
                        getText(R.string.edit_dc_info_group_introduce_hint).toString(), -1, 200, memberDoctor, null);
                break;
            case R.id.preference_fruit:
                EditInfoActivity.start(this, GroupManageActivity.class.getName(), false, false, true,
                        fruit.getText().toString(), getText(com.hyphenate.easeui.R.string.group_detail_tuanduirongyu).toString(),
                        getText(R.string.edit_dc_info_group_fruit_hint).toString(), -1, 200, memberDoctor, null);
                break;
            case R.id.preference_settings:
                BussSettingService bussSettingService = ARouter.getInstance().navigation(BussSettingService.class);
                // When the service is found, the method returns here and lastClickedId keeps its
                // earlier value. When the service is missing, nothing opens and the settings id is
                // recorded.
                if (bussSettingService != null) {
                    bussSettingService.startActivity(getActivity(), memberDoctor, -1);
                    return;
                }
                break;
            default:
                break;
        }
        // Recorded for every case that reaches here, including unknown ids through the default
        // branch.
        lastClickedId = v.getId();
    }

    public void onEventMainThread(InfoTextEvent event) {
        String msg = event.getMsg();
        // Events from this screen's editors and from member management are both accepted. The
        // field to change is then chosen by the last clicked row, not by the event itself.
        if (!event.getClassName().equals(GroupManageActivity.class.getName())
                && !event.getClassName().equals(GroupMemberManageActivity.class.getName())) {
            return;
        }
        switch (lastClickedId) {
            case R.id.preference_fruit:
                memberDoctor.setHonour(msg);
                break;
            case R.id.preference_goodat:
                memberDoctor.setDomain(msg);
                break;
            case R.id.preference_introduce:
                memberDoctor.setIntroduce(msg);
                break;
            case R.id.preference_manage:
                // Each member-management event adds exactly one to the count, so three such events
                // give the starting memberNum plus 3.
                memberNum++;
                personCount.setText(String.valueOf(memberNum) + getResources().getText(R.string.person));
                break;
            // Any other remembered row, such as photo or settings, ignores the text and posts no
            // change event.
            default:
                return;
        }
        // Other listeners learn of the change through the doctor id carried in
        // GroupInfoChangedEvent.
        EventBus.getDefault().post(new GroupInfoChangedEvent(memberDoctor.getDoctorId()));
    }

    public void onEventMainThread(PhotoEvent event) {
        if (!event.getClassName().equals(GroupManageActivity.class.getName())) {
            return;
        }
        String path = event.getMsg();
        // An empty path is ignored. Otherwise the upload starts and the path is kept for the
        // success callback to display.
        if (!StringUtils.isEmpty(path)) {
            UploadDoctorAvatarAction uploadDoctorAvatarAction = new UploadDoctorAvatarAction(this,
                    path, memberDoctor.getDoctorId(), 31, "photo");
            uploadDoctorAvatarAction.setSuccessListener(successCallback);
            uploadDoctorAvatarAction.setFailureListener(failCallback);
            uploadDoctorAvatarAction.upload();
            photoPath = path;
        }
    }

    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int code, String errorMessage) {
            // Any upload failure shows only a generic error toast, and memberDoctor and the shown
            // avatar stay as they were.
            ToastHelper.showResource(R.string.general_error, Config.shortTimeout);
        }
    };
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            try {
                // The raw text is checked for the substring "success":true before it is parsed. On
                // a JSON error the trace is printed and the avatar is left unchanged.
                if (responseInfo.result.indexOf("\"success\":true") != -1) {
                    JSONObject json = new JSONObject(responseInfo.result);
                    JSONObject record = json.getJSONObject("record");
                    String fileId = record.getString("fileId");
                    if (!StringUtils.isEmpty(fileId)) {
                        // The new file id is saved and announced together with the doctor id. The
                        // local image at photoPath is then shown at once, instead of being loaded
                        // back from the server.
                        memberDoctor.setPhoto(fileId);
                        EventBus.getDefault().post(new GroupInfoChangedEvent(memberDoctor.getDoctorId(), fileId));
                        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(GroupManageActivity.this);
                        // The loading and failure placeholders depend on whether the gender equals
                        // the string "1". Decoded bitmaps are capped at a third of the screen
                        // size.
                        bitmapUtils.configDefaultLoadingImage("1".equals(memberDoctor
                                .getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                        bitmapUtils.configDefaultLoadFailedImage("1".equals(memberDoctor
                                .getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female);
                        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(GroupManageActivity.this).scaleDown(3));
                        bitmapUtils.display(photo, photoPath);
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };
}
