/*
 * Shows the members of a doctor group chat in one of two modes: a draft group being assembled from
 * GroupChatState.selectedDoctors when no groupId extra is given, or an existing group whose
 * members are fetched from the server. handleIntent picks the mode, and in group mode the path is
 * loadMembers, then initViews, then checkIsCreator, which sets isCreator and finally attaches the
 * grid adapter. The bottom button either creates the draft group or opens a popup whose confirm
 * button dismisses or leaves the group, depending on isCreator. EventBus events reload the members
 * or replace the title while the activity is registered.
 */
package com.syteza.ngaridoctor.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.CreateGroupChatRequest;
import com.syteza.ngaridoctor.http.request.DeleteGroupChatRequest;
import com.syteza.ngaridoctor.http.request.ExitGroupChatRequest;
import com.syteza.ngaridoctor.http.request.GetGroupChatMemebersRequest;
import com.syteza.ngaridoctor.http.request.IsGroupCreatorRequest;
import com.syteza.ngaridoctor.http.response.CreateGroupChatResponse;
import com.syteza.ngaridoctor.http.response.GroupMembersListResponse;
import com.syteza.ngaridoctor.me.DoctorIntroduce2Activity;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class GroupChatMembersActivity extends SysFragmentActivity {
    private TextView titleView;
    private GridView gridView;
    private TextView dismissView;
    private TextView createView;
    /**
     * Rebuilt on every member load or creator check, so code reading it must tolerate it being
     * replaced; in group mode it stays unset until checkIsCreator answers.
     */
    private GroupMemberAdapter adapter;
    private String groupId;
    private String groupName;
    private QuitDeleteGroupPopup popupDialog;
    /**
     * Cleared and refilled in place rather than reassigned, so the same list object held by the
     * adapter and passed to the add/remove screens stays current.
     */
    private ArrayList<Doctor> members = new ArrayList<>();
    /**
     * Defaults to false and is set only in checkIsCreator's callbacks, so until the server answers
     * the dismiss button behaves as "quit".
     */
    private boolean isCreator;
    /**
     * Set only when a relaunch carried FLAG_ACTIVITY_REORDER_TO_FRONT, and handed to
     * ActivityStack.bringToFront when the screen closes.
     */
    private boolean newIntentFlag;

    /**
     * Opens the screen for an existing group; the name extra lets initViews show the title before
     * any server call.
     */
    public static  void launchWithName(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, GroupChatMembersActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT reuses a running instance, which then gets onNewIntent instead of onCreate;
     * no groupName extra is sent, so readExtras sets groupName to null and the current title is
     * kept.
     */
    public static void launchWithoutAnimation(Activity context, String groupId) {
        Intent intent = new Intent(context, GroupChatMembersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this activity, no layout is set, so none of the view fields
        // below are ever assigned.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.activity_groupchatmembers);
        mHintView.getActionBar().setTitle("医生群成员");
        // In draft mode this runs initViews synchronously, which assigns gridView before onResume
        // calls refreshView.
        handleIntent(getIntent());
        EventBus.getDefault().register(GroupChatMembersActivity.this);
        // These are the three ids that onClick switches on.
        setClickableItems(new int[]{R.id.tv_dismiss_group, R.id.tv_create_group, R.id.ll_groupchat_title});

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-runs on every resume so that selection changes made in other screens show up in draft
        // mode.
        refreshView();
        ActivityStack.finishUntil(SelectdoctorForGroupChat.class, GroupChatMembersActivity.class);
        if (!StringUtils.isEmpty(GroupChatState.newGroupName)) {
            EventBus.getDefault().post(GroupChatState.newGroupName);//有可能之前保存了事件，但是没来得及发的
        }
    }

    /**
     * Does nothing for an existing group. In draft mode it puts the current doctor at index 0 if
     * absent, so the count includes them: three picked doctors give the title "医生群成员(4)".
     */
    private void refreshView() {
        if (StringUtils.isEmpty(groupId)) {
            if (!GroupChatState.selectedDoctors.contains((AppSession.doctor))) {
                GroupChatState.selectedDoctors.add(0, AppSession.doctor);
            }
            mHintView.getActionBar().setTitle("医生群成员(" + GroupChatState.selectedDoctors.size() + ")");
            adapter = new GroupMemberAdapter(this, GroupChatState.selectedDoctors, false);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.getActivity().overridePendingTransition(0, 0);//去除当前activity打开下一个activity的动画
        // Only relaunches that reorder an existing instance set the flag; once set it is never
        // cleared.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            newIntentFlag = true;
        }
        // Extras are read again, so a relaunch without a groupId switches the screen to draft
        // mode.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        readExtras(intent);
        if (!StringUtils.isEmpty(groupId)) {
            loadMembers(groupId);
        } else {
            initViews();
        }
    }

    private void readExtras(Intent intent) {
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dismiss_group:
                // Both branches build the same popup type and differ only in its texts; the
                // confirm click is handled by clickListener, which checks isCreator again.
                if (isCreator) {
                    popupDialog = new QuitDeleteGroupPopup(this, getString(R.string.dismiss_delete_title),
                            getString(R.string.dismiss_delete), clickListener);
                } else {
                    popupDialog = new QuitDeleteGroupPopup(this, getString(R.string.quit_delete_title),
                            getString(R.string.quit_delete), clickListener);
                }
                popupDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                popupDialog.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.tv_create_group:
                createGroup();
                break;
            case R.id.ll_groupchat_title:
                // In draft mode groupId is null here; the rename screen gets whatever the title
                // currently shows.
                ModifyGroupChatNameActivity.start(this, groupId, titleView.getText().toString());
                break;
        }
    }

    /**
     * The current doctor goes in doctorId and is left out of memberIds, although refreshView keeps
     * them in selectedDoctors.
     */
    private void createGroup() {
        final CreateGroupChatRequest request;
        request = new CreateGroupChatRequest();
        request.doctorId = AppSession.doctor.doctorId;
        final ArrayList<Integer> memberIds = new ArrayList<>();
        for (Doctor doctor : GroupChatState.selectedDoctors) {
            if (!AppSession.doctor.equals(doctor)) {
                memberIds.add(doctor.doctorId);
            }
        }
        request.memeberIds = memberIds;
        String name = "";
        if (titleView.getText() != null) {
            name = (titleView.getText().toString());
        }

        // "未命名" counts as no name, and the group is then named after every selected doctor joined
        // with "、", the current doctor included: names P, Q, R give "P、Q、R".
        if (StringUtils.isEmpty(name) || "未命名".equals(name)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < GroupChatState.selectedDoctors.size(); i++) {
                sb.append(GroupChatState.selectedDoctors.get(i).getName());
                if (i != GroupChatState.selectedDoctors.size() - 1)
                    sb.append("、");
            }
            name = sb.toString();
        }
        request.groupName = name;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                CreateGroupChatResponse response = (CreateGroupChatResponse)result;
                ChatActivityForGroupChat.start(GroupChatMembersActivity.this, response.groupId, 0);
                // The selection is cleared only after success; on failure it is kept, so pressing
                // create again resends the same members.
                ActivityStack.finishUntil(GroupChatListActivity.class, ChatActivityForGroupChat.class);
                GroupChatState.clearSelection();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();

            }
        }, 100000);


    }

    /**
     * Used only when checkIsCreator reported this doctor as the creator. On success the screens
     * above GroupChatListActivity are closed; on failure only the loading dialog goes away.
     */
    private void dismissGroup() {
        DeleteGroupChatRequest request = new DeleteGroupChatRequest();
        request.groupId = groupId;
        request.doctorId = AppSession.doctor.doctorId;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                ToastHelper.showShort("解散群成功");
                ActivityStack.finishBefore(GroupChatListActivity.class);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Chosen for non-creators, including when the creator check failed or has not answered yet;
     * needPush is always sent as true.
     */
    private void quitGroup() {
        ExitGroupChatRequest request = new ExitGroupChatRequest();
        request.groupId = groupId;
        request.doctorId = AppSession.doctor.doctorId;
        request.needPush = true;
        LoadingDialog.show(this);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                ToastHelper.showShort("退出群成功");
                ActivityStack.finishBefore(GroupChatListActivity.class);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
            }
        });
    }

    private void loadMembers(String groupId) {
        GetGroupChatMemebersRequest request = new GetGroupChatMemebersRequest();
        request.groupId = groupId;
        LoadingDialog.show(this);
        // The date pattern is set on the shared static mapper before the response is parsed, and
        // it stays in effect for every later request that uses that mapper.
        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                LoadingDialog.dismiss();
                GroupMembersListResponse doctorListResponse = (GroupMembersListResponse) result;
                if (CollectionUtils.isNotEmpty(doctorListResponse)) {
                    // An empty result leaves the previous title count in place, while the member
                    // list below is still emptied.
                    mHintView.getActionBar().setTitle("医生群成员(" + doctorListResponse.size() + ")");
                }
                members.clear();
                members.addAll(doctorListResponse);
                initViews();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                // initViews runs on failure too, so the creator check still runs with the members
                // from the last successful load, or with an empty list.
                initViews();
            }
        });
    }

    /**
     * Runs after every member load, so it looks up the views and sets the item listener again each
     * time; in group mode the adapter is only attached later by checkIsCreator.
     */
    private void initViews() {

        dismissView = (TextView) findViewById(R.id.tv_dismiss_group);
        titleView = (TextView) findViewById(R.id.tv_groupchat_title);
        createView = (TextView) findViewById(R.id.tv_create_group);
        gridView = (GridView) findViewById(R.id.gridView);

        // A null or empty groupName leaves the title as it was, for example after a rename or a
        // relaunch without the name extra.
        if (!StringUtils.isEmpty(groupName)) {
            titleView.setText(groupName);
            titleView.setTextColor(getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary));

        }
        if (StringUtils.isEmpty(groupId)) {
            createView.setVisibility(View.VISIBLE);
            dismissView.setVisibility(View.GONE);
        } else {
            createView.setVisibility(View.GONE);
            dismissView.setVisibility(View.VISIBLE);
        }
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Doctor doctor = (Doctor) gridView.getAdapter().getItem(position);
                // The adapter adds tiles flagged "add" or "sub" to the real doctors; these open
                // the pick or remove screens with the current members list, and any other tile
                // opens that doctor's profile.
                if ("add".equals(doctor.isAdd)) {
                    SelectdoctorForGroupChat.launchForGroup(GroupChatMembersActivity.this, groupId, members);
                } else if ("sub".equals(doctor.isAdd)) {
                    DoctorListForGroupChatActivity.launchForRemove(GroupChatMembersActivity.this, 4, false, groupId, members);
                } else {
                    DoctorIntroduce2Activity.start(GroupChatMembersActivity.this, (Doctor) adapter.getDoctors().get(position));
                }

            }
        });

        if (StringUtils.isEmpty(groupId)) {
            adapter = new GroupMemberAdapter(this, GroupChatState.selectedDoctors, false);
            gridView.setAdapter(adapter);
        } else {
            checkIsCreator();
        }

    }

    /**
     * A draft group has no server list to reload; its selection is re-read by refreshView on
     * resume.
     */
    public void onEventMainThread(final SelectedGroupchatDocChangeEvent event) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        loadMembers(groupId);

    }

    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            switch (v.getId()) {
                // The popup is closed before the request starts, and its only other clicks do
                // nothing.
                case R.id.quit_delete:
                    popupDialog.dismiss();
                    if (isCreator) {
                        dismissGroup();
                    } else {
                        quitGroup();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only the exact string "true" makes the doctor the creator; an empty reply, any other text or
     * a failed request all give a non-creator adapter and the "quit" button text.
     */
    private void checkIsCreator() {
        IsGroupCreatorRequest request = new IsGroupCreatorRequest();
        request.groupId = groupId;
        request.doctorId = AppSession.doctor.doctorId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String result) {
                if (StringUtils.isEmpty(result)) {
                    adapter = new GroupMemberAdapter(GroupChatMembersActivity.this, members, false);
                    isCreator = false;
                    updateDismissButton();
                } else if ("true".equals(result)) {
                    isCreator = true;
                    // This is the only place where true is passed as the adapter's third argument.
                    adapter = new GroupMemberAdapter(GroupChatMembersActivity.this, members, true);
                    updateDismissButton();
                } else {
                    isCreator = false;
                    adapter = new GroupMemberAdapter(GroupChatMembersActivity.this, members, false);
                    updateDismissButton();

                }
                gridView.setAdapter(adapter);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                adapter = new GroupMemberAdapter(GroupChatMembersActivity.this, members, false);
                isCreator = false;
                gridView.setAdapter(adapter);
                updateDismissButton();
            }
        });
    }

    private void updateDismissButton() {
        if (isCreator) {
            dismissView.setText("解散并删除医生群");
        } else {
            dismissView.setText("退出并删除医生群");
        }
    }

    /**
     * Receives every String posted on the default bus, including the saved name that onResume
     * reposts. titleView may still be null in group mode before the first load finishes, so it is
     * looked up here.
     */
    public void onEventMainThread(String groupName) {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.tv_groupchat_title);
        }
        if (!StringUtils.isEmpty(groupName)) {
            titleView.setText(groupName);
            titleView.setTextColor(Color.parseColor("#323232"));
        }
    }

    /**
     * Unlike the String handler, this one does not look up titleView first.
     */
    public void onEventMainThread(ModifyGroupNameEvent event) {
        if (event != null) {
            titleView.setText(event.groupName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag recorded in onNewIntent goes to ActivityStack, and the bus registration made in
        // onCreate is released.
        ActivityStack.bringToFront(this, newIntentFlag);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // finish passes the same flag as onDestroy, so both closing paths report it.
        ActivityStack.bringToFront(this, newIntentFlag);
    }

}
