/*
 * Shows the members of a discussion group in a grid and offers create, dismiss or quit, in one of
 * two modes chosen by the groupId extra. Without a groupId it previews the doctors in the shared
 * static SelectedTalkDoctors.selectedDoctors list, with the current user kept at its head, and
 * lets the user create the group. With a groupId it loads members through MeetClinicApi, then asks
 * whether the user owns the group before building the adapter and labelling the bottom button.
 * Control runs from onCreate or onNewIntent through handleIntent, loadMembers, setupViews and
 * queryOwnership, and EventBus events reload members or retitle the group.
 */
package com.syteza.ngaridoctor.consultation.talk;

import com.syteza.ngaridoctor.consult.R;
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

import com.valvirex.sdk.otf.NemoSDK;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.hyphenate.easeui.message.ConversationListManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.videochat.VideoCallManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import io.reactivex.annotations.NonNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 群成员
 *
 */
public class TalkMembersActivity extends SysFragmentActivity {

    private GridView memberGrid;
    /**
     * Last member list from the server. MemberAdapter copies it, so each reload builds a new
     * adapter from it; it is also handed to the add and remove screens.
     */
    private ArrayList<Doctor> doctors = new ArrayList<Doctor>();
    private MemberAdapter memberAdapter;

    private TextView dismissGroupView;

    private TextView groupTitleView;

    private TextView createGroupView;

    private QuitDeletePopWindow quitPopup;

    private String groupId;
    private String groupName;


    /**
     * Set only by queryOwnership, and false until that answer arrives, so until then the popup
     * offers quit rather than dismiss.
     */
    private boolean isOwner;

    /**
     * True once the activity was brought forward by a FLAG_ACTIVITY_REORDER_TO_FRONT intent. It is
     * passed to ActivityStack.bringToFront when the activity finishes or is destroyed.
     */
    private boolean reentered;

    /**
     * Opens the screen for an existing group. An empty groupId would select local preview mode
     * instead.
     */
    public static void launchWithGroupInfo(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, TalkMembersActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        context.startActivity(intent);
    }

    /**
     * Puts the current user at index 0 of the shared selection, so the preview and the default
     * group name include them; the back paths remove that entry again. With
     * FLAG_ACTIVITY_REORDER_TO_FRONT, an existing instance receives onNewIntent instead of a new
     * instance being created.
     */
    public static void launchFromActivity(Activity from, String groupId) {
        //加入当前用户到list
        if (!SelectedTalkDoctors.selectedDoctors.contains(AppSession.doctor)) {
            SelectedTalkDoctors.selectedDoctors.add(0, AppSession.doctor);
        }
        Intent intent = new Intent(from, TalkMembersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("groupId", groupId);
        from.startActivity(intent);
        // Zero resource ids turn the transition animation off.
        from.overridePendingTransition(0, 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session refuses this activity, nothing below runs, including the EventBus
        // registration.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_groupchatmembers);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_consult_group_members_title));
        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从已选列表中移除当前用户
                SelectedTalkDoctors.selectedDoctors.remove(AppSession.doctor);
                TalkMembersActivity.this.finish();
            }
        });
        // In local mode this builds the views synchronously, which prepareLocalMembers in onResume
        // relies on for memberGrid. In group mode the views are filled only after the network
        // reply.
        this.handleIntent(this.getIntent());
        EventBus.getDefault().register(this);
        this.setClickableItems(R.id.tv_dismiss_group, R.id.tv_create_group, R.id.ll_groupchat_title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only launchFromActivity sets this flag, so it marks a return through that path.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
            reentered = true;
        }
        this.getActivity().overridePendingTransition(0, 0);
        // Reads the extras afresh, so an intent without groupName, as launchFromActivity sends,
        // clears the previous name.
        this.handleIntent(intent);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the local preview on every resume so that doctors picked on other screens
        // appear. It does nothing for an existing group.
        prepareLocalMembers();
        ActivityStack.finishUntil(SelectDoctorForTalk.class, TalkMembersActivity.class);
        // The posted String reaches this activity's own onEventMainThread(String), which shows it
        // as the title. Any other String subscriber on the default bus receives it too.
        if (!StringUtils.isEmpty(SelectedTalkDoctors.groupName)) {
            EventBus.getDefault().post(SelectedTalkDoctors.groupName);
        }
    }

    private void handleIntent(Intent intent) {
        this.readIntentExtras(intent);
        // An empty groupId means the group does not exist yet, so views are set up at once from
        // local data. Otherwise the member request runs first and sets up views when it ends,
        // whether it succeeds or fails.
        if (!StringUtils.isEmpty(groupId)) {
            loadMembers(groupId);
        } else {
            setupViews();
        }
    }

    private void readIntentExtras(Intent intent) {
        // 群组id
        groupId = intent.getStringExtra("groupId");
        // 群组名称
        groupName = intent.getStringExtra("groupName");
    }


    @Override
    public void onClick(View v) {
        // Receives the ids registered through setClickableItems in onCreate.
        int viewId = v.getId();
        // 解散群组
        if (viewId == R.id.tv_dismiss_group) {
            // The same view dismisses the group for its owner and quits it for a member.
            // quitDeleteListener reads isOwner again when confirm is pressed.
            if (isOwner) {
                quitPopup = new QuitDeletePopWindow(this, getString(R.string.ngr_consult_dismiss_delete_title), getString(R.string.ngr_consult_dismiss_delete), quitDeleteListener);
            } else {
                quitPopup = new QuitDeletePopWindow(this, getString(R.string.ngr_consult_quit_delete_title), getString(R.string.ngr_consult_quit_delete), quitDeleteListener);
            }
            quitPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Anchored to the root layout at bottom centre, matching the popup's bottom slide-in
            // animation.
            quitPopup.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        } else if (viewId == R.id.tv_create_group) {
            createGroup();
        } else if (v.getId() == R.id.ll_groupchat_title) {
            // Passes the title text as currently shown, so the editor starts from what the user
            // sees.
            ModifyTalkNameActivity.start(this, groupId, groupTitleView.getText().toString());
        }
    }

    /**
     * 根据选择的医生列表创建群
     */
    private void createGroup() {
        ArrayList<Integer> list = new ArrayList<>();
        // The member ids exclude the current user, matched with Doctor.equals, who is sent
        // separately as the creator through doctorId.
        for (Doctor d : SelectedTalkDoctors.selectedDoctors) {
            if (!AppSession.doctor.equals(d)) {
                list.add(d.doctorId);
            }
        }
        String groupTitle = "";
        if (groupTitleView.getText() != null) {
            groupTitle = groupTitleView.getText().toString();
        }
        // A blank title or the literal 未命名 falls back to every selected name, the current user's
        // included, joined by 、. For example, selected names A, B and C give A、B、C, with no
        // separator after the last.
        if (StringUtils.isEmpty(groupTitle) || "未命名".equals(groupTitle)) {
            //默认群名称为所有人的名字
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < SelectedTalkDoctors.selectedDoctors.size(); i++) {
                sb.append(SelectedTalkDoctors.selectedDoctors.get(i).getName());
                if (i != SelectedTalkDoctors.selectedDoctors.size() - 1) {
                    sb.append("、");
                }
            }
            groupTitle = sb.toString();
        }
        LoadingDialog.show(this);
        // bindUntilEvent(DESTROY) ends the subscription when this activity is destroyed, so no
        // result is delivered after that.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .createDiscussionGroup(AppSession.doctor.doctorId, list, groupTitle)
                .compose(RxSchedulers.<GroupChatBean>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<GroupChatBean>() {
                    @Override
                    public void onNext(@NonNull GroupChatBean groupChatBean) {
                        handleGroupCreated(groupChatBean);
                    }

                    public void handleGroupCreated(@NonNull GroupChatBean groupChatBean) {
                        LoadingDialog.dismiss();
                        // Opens the new group's chat, calls ActivityStack.finishUntil between
                        // TalkListActivity and the chat, then empties the shared selection so the
                        // next group starts fresh.
                        ChatActivityForTalk.start(TalkMembersActivity.this, groupChatBean.groupId, 0);
                        ActivityStack.finishUntil(TalkListActivity.class, ChatActivityForTalk.class);
                        SelectedTalkDoctors.clear();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // Only the error message is shown; the screen and the selection stay as
                        // they were.
                        ToastHelper.showShort(e.getMessage());
                    }
                });

    }

    /**
     * 解散群
     */
    private void dismissGroup() {
        LoadingDialog.show(this);
        ApiClient.getInstance().create(MeetClinicApi.class)
                .deleteChatGroup(groupId, AppSession.doctor.doctorId)
                .compose(RxSchedulers.<String>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        handleDismissed(s);
                    }

                    public void handleDismissed(@NonNull String s) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort("解散群成功");
                        // A connected video call is hung up only when its business type is
                        // TYPE_TALK; other calls continue.
                        if (VideoCallManager.getInstance().callClient.isConnected()
                                && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
                            NemoSDK.getInstance().hangup();
                        }
                        // Drops the local conversation for this group, then calls
                        // ActivityStack.finishBefore with TalkListActivity.
                        ConversationListManager.deleteConversation(groupId);
                        ActivityStack.finishBefore(TalkListActivity.class);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failure only closes the dialog; no message is shown.
                        LoadingDialog.dismiss();

                    }
                });
    }

    /**
     * 退出群组
     */
    private void quitGroup() {
        LoadingDialog.show(this);
        // Same flow as dismissGroup but through exitGroupChat. Success cleans up the call, the
        // conversation and the stack in the same way.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .exitGroupChat(groupId, AppSession.doctor.doctorId, false)
                .compose(RxSchedulers.<String>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onNext(@NonNull String s) {
                        handleQuit(s);
                    }

                    public void handleQuit(@NonNull String s) {
                        LoadingDialog.dismiss();
                        ToastHelper.showShort("退出群成功");
                        if (VideoCallManager.getInstance().callClient.isConnected()
                                && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK) {
                            NemoSDK.getInstance().hangup();
                        }
                        ConversationListManager.deleteConversation(groupId);
                        ActivityStack.finishBefore(TalkListActivity.class);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }


    private void loadMembers(String groupId) {
        LoadingDialog.show(this);
        // Sets the pattern on the shared Config.jsonMapper before the request, so dates in the
        // doctor list parse in that form. The setting stays for every later use of that mapper.
        Config.jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        ApiClient.getInstance().create(MeetClinicApi.class)
                .findGroupDoctors(groupId)
                .compose(RxSchedulers.<ArrayList<Doctor>>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<ArrayList<Doctor>>() {
                    @Override
                    public void onNext(@NonNull ArrayList<Doctor> doctors) {
                        handleDoctorsLoaded(doctors);
                    }

                    public void handleDoctorsLoaded(@NonNull ArrayList<Doctor> doctors) {
                        LoadingDialog.dismiss();
                        // The count is appended only for a non-empty list; for example, four
                        // members give the title followed by (4).
                        if (CollectionUtils.isNotEmpty(doctors)) {
                            mHintView.getActionBar().setTitle(TalkMembersActivity.this.getResources().getString(R.string.ngr_consult_group_members_title) + "(" + doctors.size() + ")");
                        }
                        // Refills the same list object that the item-click handler passes to the
                        // add and remove screens.
                        TalkMembersActivity.this.doctors.clear();
                        TalkMembersActivity.this.doctors.addAll(doctors);
                        TalkMembersActivity.this.setupViews();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        // On failure, views are still set up from whatever doctors already held,
                        // so the buttons and the ownership query still run.
                        TalkMembersActivity.this.setupViews();
                    }
                });
    }

    /**
     * Runs after every member load, so it finds the views and replaces the item listener each
     * time. It must run before prepareLocalMembers or updateDismissButton, which use memberGrid
     * and dismissGroupView.
     */
    private void setupViews() {
        dismissGroupView = (TextView) findViewById(R.id.tv_dismiss_group);
        groupTitleView = (TextView) findViewById(R.id.tv_groupchat_title);
        createGroupView = (TextView) findViewById(R.id.tv_create_group);
        memberGrid = (GridView) findViewById(R.id.gridView);
        if (!StringUtils.isEmpty(groupName)) {
            groupTitleView.setText(groupName);
            groupTitleView.setTextColor(this.getResources().getColor(R.color.ngr_textColorPrimary));
        }

        // Create shows only before the group exists. Afterwards the dismiss or quit button takes
        // its place.
        if (StringUtils.isEmpty(groupId)) {
            createGroupView.setVisibility(View.VISIBLE);
            dismissGroupView.setVisibility(View.GONE);
        } else {
            createGroupView.setVisibility(View.GONE);
            dismissGroupView.setVisibility(View.VISIBLE);
        }
        memberGrid.setVerticalScrollBarEnabled(false);
        memberGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                Doctor d = (Doctor) memberGrid.getAdapter().getItem(position);
                // Sentinel cells are told apart by isAdd. Tapping add takes the current user out
                // of the shared selection before the picker opens, and in local mode
                // prepareLocalMembers puts them back on resume.
                if ("add".equals(d.isAdd)) {
                    SelectedTalkDoctors.selectedDoctors.remove(AppSession.doctor);
                    SelectDoctorForTalk.launchForGroup(TalkMembersActivity.this, groupId, doctors);
                } else if ("sub".equals(d.isAdd)) {
                    // The remove cell exists only in the editable adapter, which queryOwnership
                    // builds for owners alone.
                    DoctorListForTalkActivity.startForRemove(TalkMembersActivity.this, 4, false, groupId, doctors);
                } else {
                    // Real members open the doctor profile route. The lookup by position yields d,
                    // because both read the adapter's own list.
                    ARouter.getInstance().build("/user/doctorintroduce2")
                            .withSerializable("doctor", memberAdapter.getMembers().get(position))
                            .navigation();
                }
            }
        });
        // Local mode builds the adapter right away from the shared selection. Group mode waits for
        // queryOwnership, which decides whether the remove cell appears.
        if (StringUtils.isEmpty(groupId)) {
            mHintView.getActionBar().setTitle(getString(R.string.ngr_consult_group_members_title) + "(" + SelectedTalkDoctors.selectedDoctors.size() + ")");
            memberAdapter = new MemberAdapter(this, SelectedTalkDoctors.selectedDoctors, false);
            memberGrid.setAdapter(memberAdapter);
        } else {
            queryOwnership();
        }
    }

    /**
     * Repeats the local branch of setupViews and also restores the current user at index 0, which
     * the back paths and the add cell remove. It needs memberGrid set by an earlier setupViews.
     */
    private void prepareLocalMembers() {
        if (StringUtils.isEmpty(groupId)) {
            //初始化本地数据
            if (!SelectedTalkDoctors.selectedDoctors.contains(AppSession.doctor)) {
                SelectedTalkDoctors.selectedDoctors.add(0, AppSession.doctor);
            }
            mHintView.getActionBar().setTitle(getString(R.string.ngr_consult_group_members_title) + "(" + SelectedTalkDoctors.selectedDoctors.size() + ")");
            memberAdapter = new MemberAdapter(this, SelectedTalkDoctors.selectedDoctors, false);
            memberGrid.setAdapter(memberAdapter);
        }

    }

    public void onEventMainThread(SelectedTalkDocChangeEvent event) {
        // Only an existing group reloads from the server; local mode refreshes in onResume
        // instead.
        if (!StringUtils.isEmpty(groupId)) {
            loadMembers(groupId);
        }
    }

    /**
     * 判断是否群主
     */
    private void queryOwnership() {
        // A null answer or an error both fall back to a non-owner, whose adapter has only the add
        // cell. An owner gets an editable adapter that ends with both the add and the remove
        // cells.
        ApiClient.getInstance().create(MeetClinicApi.class)
                .isGroupOwner(groupId, AppSession.doctor.doctorId)
                .compose(RxSchedulers.<Boolean>bindLifecycle(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        handleOwnership(aBoolean);
                    }

                    public void handleOwnership(@NonNull Boolean aBoolean) {
                        if (aBoolean != null) {
                            if (aBoolean) {
                                isOwner = true;
                                memberAdapter = new MemberAdapter(TalkMembersActivity.this, doctors, true);
                                updateDismissButton();
                            } else {
                                isOwner = false;
                                memberAdapter = new MemberAdapter(TalkMembersActivity.this, doctors, false);
                                updateDismissButton();
                            }
                        } else {
                            memberAdapter = new MemberAdapter(TalkMembersActivity.this, doctors, false);
                            isOwner = false;
                            updateDismissButton();
                        }
                        memberGrid.setAdapter(memberAdapter);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        memberAdapter = new MemberAdapter(TalkMembersActivity.this, doctors, false);
                        isOwner = false;
                        memberGrid.setAdapter(memberAdapter);
                        updateDismissButton();
                    }
                });
    }

    /**
     * 更新解散按钮
     */
    private void updateDismissButton() {
        // Needs dismissGroupView, found by setupViews.
        if (isOwner) {
            dismissGroupView.setText(getString(R.string.ngr_consult_dismiss_and_delete_group));
        } else {
            dismissGroupView.setText(getString(R.string.ngr_consult_quit_and_delete_group));
        }
    }

    /**
     * 修改群名称事件
     */
    public void onEventMainThread(String groupTitle) {
        // Receives every String posted on the default bus, including the name onResume posts.
        // Empty strings are ignored.
        if (!StringUtils.isEmpty(groupTitle)) {
            groupTitleView.setText(groupTitle);
            groupTitleView.setTextColor(Color.parseColor("#323232"));
        }
    }

    /**
     * 修改群昵称成功事件
     */
    public void onEventMainThread(ModifyTalkNameEvent event) {
        if (event != null) {
            // Unlike the String handler, this keeps the current text colour and also accepts an
            // empty name.
            groupTitleView.setText(event.groupName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes whether the activity came back through a reorder; finish passes the same flag.
        ActivityStack.bringToFront(this, reentered);
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        ActivityStack.bringToFront(this, reentered);
    }

    @Override
    public void onBackPressed() {
        //从已选列表中移除当前用户
        SelectedTalkDoctors.selectedDoctors.remove(AppSession.doctor);
        // Removing the current user first leaves the shared selection holding only the chosen
        // doctors.
        super.onBackPressed();
    }

    private ClickListener quitDeleteListener = new ClickListener() {
        @Override
        public void onClickInternal(View view) {
            // The popup is closed before the request starts, and isOwner picks between dismissing
            // the group and quitting it.
            if (view.getId() == R.id.quit_delete) {
                quitPopup.dismiss();
                //群主解散群，其他成员退出群
                if (isOwner) {
                    dismissGroup();
                } else {
                    quitGroup();
                }
            }

        }
    };
}
