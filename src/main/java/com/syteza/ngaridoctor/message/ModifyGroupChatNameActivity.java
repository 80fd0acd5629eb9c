/*
 * Lets the user edit a group chat's name and save it. The start method passes the group id and
 * current name as extras, which initViews reads to prefill the field and set the save button's
 * colour. Tapping the topbar's save text in handle checks the name, calls updateGroupName and then
 * closes the screen without waiting for any result. With no group id, the name goes only to
 * GroupChatState and a plain String EventBus post. Otherwise a ModifyGroupChatNameRequest is sent,
 * and a successful reply posts a ModifyGroupNameEvent.
 */
package com.syteza.ngaridoctor.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.ModifyGroupChatNameRequest;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.Serializable;

/**
 * 修改群名称界面
 */

public class ModifyGroupChatNameActivity extends SysFragmentActivity {
    private TextView rightText;
    private EditText editName;
    /**
     * 群组原名称
     */
    private String originalName;
    /**
     * 群组Id
     */
    private String groupId;

    /**
     * 启动方法
     *
     * @param context
     * @param groupId
     * @param groupName
     */
    public static void start(Context context, String groupId, String groupName) {
        // The extra keys "groupId" and "groupName" must match the keys read back in initViews.
        Intent intent = new Intent(context, ModifyGroupChatNameActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returning early skips the layout and initViews when the session does not allow this
        // screen.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            super.onCreate(savedInstanceState);
            return; // 检测是否符合继续运行该Activity的条件
        }
        // The topbar container id passed here is filled using the parameters built in
        // getInstanceParam.
        super.onCreate(savedInstanceState, R.layout.activity_modify_groupchat_name, com.hyphenate.easeui.R.id.topbar_fragment, -1);
        initViews();
    }

    @Override
    public void handle(View clicker, Object messageObj) {
        if (clicker != null) {
            int id = clicker.getId();
            if (id == com.hyphenate.easeui.R.id.left) {
                finish();
            } else if (id == com.hyphenate.easeui.R.id.righttext) {
                // An empty name makes save do nothing, with no message; the grey save colour is
                // the only cue.
                if (StringUtils.isEmpty(editName.getText().toString())) {
                    return;
                }
                // The length is counted in UTF-16 chars, so a 13-character name shows the toast
                // and the screen stays open.
                if (editName.getText().toString().length() > 12) {
                    ToastHelper.showShort("群名称不能超过12个字");
                    return;
                }
                updateGroupName();
                // The screen closes right after the request is sent, so the failure toast can
                // appear after it is gone.
                finish();
            }
        }
    }

    @Override
    public Object getInstanceParam(Object object) {
        Object param = null;
        // Only the TopbarFragment gets a parameter object; any other fragment receives null.
        if (object.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam topbar = new TopbarFragment.TopbarParam();
            topbar.setLayoutId(com.hyphenate.easeui.R.layout.fragment_bar_top_1);
            TopbarFragment.TopbarParam p = topbar;
            p.setLeftId(com.hyphenate.easeui.R.drawable.ngr_entrysource_back_white);
            p.setText("医生群名称");
            p.setRightText("保存");
            param = p;
        }
        return param;
    }

    /**
     * 修改群名称
     */
    private void updateGroupName() {
        // An empty group id is the group-creation flow: the name is only stored and broadcast, and
        // no server request is made.
        if (StringUtils.isEmpty(groupId)) {//创建群聊
            GroupChatState.newGroupName = editName.getText().toString();
            // Listeners get the bare String as the event, not a ModifyGroupNameEvent.
            EventBus.getDefault().post(editName.getText().toString());
            return;
        }
        ModifyGroupChatNameRequest request = new ModifyGroupChatNameRequest();
        request.groupId = groupId;
        request.groupName = editName.getText().toString();

        Doctor doctorInfo = AppSession.doctor;
        try {
            // Any exception while reading the login user's id is swallowed, and the request is
            // still sent with urtId unset.
            request.urtId = AppSession.getInstance().getLoginUser().getBody().getId();
        } catch (Exception e) {
        }
        request.name = AppSession.doctor.getName();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                // The event carries the name taken from the field when the request was built, not
                // its current text.
                EventBus.getDefault().post(new ModifyGroupNameEvent(request.groupName));
            }

        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {
                ToastHelper.showShort("群名称修改失败");
            }
        });
    }

    /**
     * 初始化控件，并设置监听
     */
    private void initViews() {
        editName = (EditText) findViewById(R.id.ed_groupchat_name);
        rightText = (TextView) findViewById(com.hyphenate.easeui.R.id.righttext);
        originalName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        // The "未命名" placeholder counts as no name, so the field stays empty and save starts grey.
        if (StringUtils.isEmpty(originalName) || "未命名".equals(originalName)) {
            rightText.setTextColor(Color.parseColor("#cccccc"));
        } else {
            editName.setText(originalName);
            editName.setSelection(originalName.length());
        }
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Grey means empty and white means non-empty; this only changes the colour, and
                // handle checks for emptiness again.
                if (StringUtils.isEmpty(editName.getText().toString())) {
                    rightText.setTextColor(Color.parseColor("#cccccc"));
                } else {
                    rightText.setTextColor(Color.parseColor("#ffffff"));

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //清除名称
        setClickableItems(new int[]{R.id.iv_del});
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_del) {
            // Clearing the text fires onTextChanged, which turns the save text grey again.
            editName.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
