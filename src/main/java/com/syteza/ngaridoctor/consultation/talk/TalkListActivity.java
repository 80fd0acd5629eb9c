package com.syteza.ngaridoctor.consultation.talk;

import com.syteza.ngaridoctor.consult.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.event.RefreshChatGroupEvent;
import com.syteza.ngaridoctor.http.model.GroupChatBean;
import com.syteza.ngaridoctor.http.model.GroupInfos;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.rx.SimpleObserver;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.message.ConversationListManager;
import com.hyphenate.easeui.model.Conversation;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoCallManager;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/consult/talk")
public class TalkListActivity extends SysFragmentActivity {

    RecyclerView recyclerView;

    RefreshHandler refreshHandler;

    BaseRecyclerViewAdapter<Conversation> adapter;
    private ArrayList<GroupInfos> groupInfos;
    private QuitDeletePopWindow deleteDialog;
    RoundedCornerTransformation emptyHint;
    List<Conversation> conversations;
    private ConversationListManager conversationManager;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, TalkListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshHandler = new RefreshHandler(this, RefreshHandler.ContentType.RecylerView);
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));

        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(false);
        setContentViewWithHintActionBar(refreshHandler.getPtrFrame());
        EventBus.getDefault().register(this);
        mHintView.getActionBar().setTitle(getString(R.string.ngr_consult_medical_record_talk));
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(getString(R.string.ngr_consult_begin_groupchat)) {
            @Override
            public void onItemClick(View v) {
                SelectDoctorForTalk.launch(TalkListActivity.this);
            }
        });
        videoHintView = LayoutInflater.from(this).inflate(R.layout.ngr_consult_view_talk_in_video_hint, mHintView, false);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoHintView.getLayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = mHintView.getActionBarHeight();
        videoHintView.setLayoutParams(layoutParams);
        videoHintView.setOnClickListener(mNoDoubleClickListener);
        mHintView.addView(videoHintView);
        videoHintView.setVisibility(View.GONE);
        setClickableItems(new int[]{R.id.rl_resume_video});


        recyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.ngr_windowBackground));
        conversationManager = ConversationListManager.getInstance(AppBootstrap.getInstance().getContext());
        filterConversations(null, groupInfos);
    }


    private void loadGroupChats() {
        LoadingDialog.show(this);
        ApiClient.getInstance().create(MeetClinicApi.class).fetchDiscussionData(AppSession.doctor.doctorId.intValue())
                .compose(RxSchedulers.withLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new SimpleObserver<ArrayList<GroupChatBean>>() {
                    @Override
                    public void onResult(ArrayList<GroupChatBean> listWrapper) {
                        LoadingDialog.dismiss();
                        if (!CollectionUtils.isNotEmpty(listWrapper)) {
                            showConversations(null, null);
                            return;
                        }
                        ArrayList<String> groupIds = new ArrayList<>();
                        ArrayList<GroupInfos> groupInfosList = new ArrayList<>();
                        for (GroupChatBean groupChatBean : listWrapper) {
                            groupIds.add(groupChatBean.groupId);
                            GroupInfos groupInfos = new GroupInfos();
                            groupInfos.title = groupChatBean.title;
                            groupInfos.groupId = groupChatBean.groupId;

                            groupInfosList.add(groupInfos);
                        }
                        TalkListActivity.this.groupInfos =groupInfosList;
                        if (CollectionUtils.isNotEmpty(groupIds)) {
                            conversationManager.loadListImediately(groupIds);
                        } else {
                            showConversations(null, null);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                        Toast.makeText(TalkListActivity.this, "群聊列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        conversationManager.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        conversationManager.setOnGetGroupConversationList(new ConversationListManager.OnGetConversationList() {
            @Override
            public void onGetConversationList(List<Conversation> conversations) {
                filterConversations(conversations, groupInfos);
            }
        });
        loadGroupChats();
        updateListMargin();
        SelectedTalkDoctors.reset();
    }

    @Override
    protected void onStop() {
        super.onStop();
        conversationManager.clearOnGetGroupConversationList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(RefreshChatGroupEvent event) {
        loadGroupChats();

    }


    private void filterConversations(List<Conversation> conversationList, ArrayList<GroupInfos> groupList) {
        if (CollectionUtils.isNotEmpty(conversationList)) {
            List<Conversation> result = new ArrayList<>();
            for (Conversation conversation : conversationList) {
                EMConversation emConversation = conversation.emConversation;
                if (emConversation != null && emConversation.getLastMessage() != null) {

                    result.add(conversation);
                }
            }
            showConversations(result, groupList );
        } else {
            showConversations(conversationList, groupList);
        }
    }

    private void showConversations(List<Conversation> conversations, ArrayList<GroupInfos> groupInfos) {
        if (CollectionUtils.isNotEmpty(conversations)) {
            mHintView.getActionBar().setTitle(getString(R.string.ngr_consult_medical_record_talk) + "(" + conversations.size() + ")");
        } else {
            mHintView.getActionBar().setTitle(getString(R.string.ngr_consult_medical_record_talk));
        }
        emptyHint = new RoundedCornerTransformation(this, 9);
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        if (this.conversations == null) {

            this.conversations = new ArrayList<>();
        }

        this.conversations.clear();
        this.conversations.addAll(conversations );

        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (!CollectionUtils.isNotEmpty(this.conversations)) {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_consult_no_message_groupchat, "点击右上角“创建群”，进入群聊吧", null);
                return;
            } else {
                refreshHandler.getHintViewFrame().hideHint();
            }

        } else {
            if (!CollectionUtils.isNotEmpty(this.conversations)) {
                refreshHandler.getHintViewFrame().showEmpty(R.drawable.ngr_consult_no_message_groupchat, "点击右上角“创建群”，进入群聊吧", null);
                return;
            } else {
                refreshHandler.getHintViewFrame().hideHint();
            }
        }
        if (CollectionUtils.isNotEmpty(groupInfos) && CollectionUtils.isNotEmpty(this.conversations)) {
            for (Conversation con : this.conversations) {
                for (GroupInfos category : groupInfos) {
                    if (category.groupId.equals(con.groupId)) {
                        con.title = category.title;
                    }
                }
            }
        }
        adapter = new BaseRecyclerViewAdapter<Conversation>(this.conversations, R.layout.ngr_consult_item_main_message) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Conversation conversation) {
                TextView tvTitle = (TextView) holder.getView(R.id.tv_title);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                TextView tvContent = (TextView) holder.getView(R.id.tv_content);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
                TextView badgeView = (TextView) holder.getView(R.id.tv_badgerview);
                View view_hint_dot = holder.getView(R.id.view_hint_dot);
                Calendar _calendar = Calendar.getInstance();
                _calendar.setTimeInMillis(conversation.msgTime);
                String dateStr = DateUtils.formatWithPattern(_calendar.getTime(), "yyyy-MM-dd HH:mm");
                tvDate.setText((DateUtils.formatRelativeTime(dateStr, null)));
                if (0 == conversation.msgTime) {
                    tvDate.setText("");
                }
                tvTitle.setText(conversation.title);
                imageView.setImageResource(conversation.defaultDrawable);
                switch (conversation.type) {
                    case INQUIRE:
                    case CONSULTATION:
                        tvContent.setText(EaseSmileUtils.getSmiledText(TalkListActivity.this, conversation.content), TextView.BufferType.SPANNABLE);
                        view_hint_dot.setVisibility(View.GONE);
                        if (conversation.unReadmsgCount > 0 && conversation.unReadmsgCount < 100) {
                            badgeView.setText(conversation.unReadmsgCount + "");
                            badgeView.setVisibility(View.VISIBLE);
                        } else if (conversation.unReadmsgCount > 99) {
                            badgeView.setText("99+");
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                        break;
                    case INFORMATION:
                        badgeView.setVisibility(View.GONE);
                        if (conversation.unReadmsgCount > 0) {

                            view_hint_dot.setVisibility(View.VISIBLE);
                        } else {
                            view_hint_dot.setVisibility(View.GONE);
                        }
                        if (conversation.contentSpan != null) {
                            tvContent.setText(conversation.contentSpan);
                        } else {
                            tvContent.setText(conversation.content);
                        }
                        break;
                    case GROUPCHAT:
                        if (conversation.contentSpan != null) {
                            tvContent.setText(conversation.contentSpan);
                        } else {
                            if (conversation.content != null) {
                                // Shared article message: keep the sender prefix and show the article title
                                if (conversation.content.contains("json") && conversation.content.contains("article")) {
                                    String before = conversation.content.substring(0, conversation.content.indexOf(":") + 1);
                                    String json = conversation.content.substring(conversation.content.indexOf(":") + 1, conversation.content.length());
                                    json.toString();
                                    json = MessageTxtImageUtils.getJsonParam(Uri.parse(json));
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        json = jsonObject.getString("title");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    tvContent.setText(before + "[患教文章]" + json);
                                } else {
                                    tvContent.setText(conversation.content);
                                }


                            } else {
                                tvContent.setText("");
                            }
                        }
                        view_hint_dot.setVisibility(View.GONE);
                        if (conversation.unReadmsgCount > 0 && conversation.unReadmsgCount < 100) {
                            badgeView.setText(conversation.unReadmsgCount + "");
                            badgeView.setVisibility(View.VISIBLE);
                        } else if (conversation.unReadmsgCount > 99) {
                            badgeView.setText("99+");
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        if (conversation.contentSpan != null) {
                            tvContent.setText(conversation.contentSpan);
                        } else {
                            tvContent.setText(conversation.content);
                        }
                        view_hint_dot.setVisibility(View.GONE);
                        if (conversation.unReadmsgCount > 0 && conversation.unReadmsgCount < 100) {
                            badgeView.setText(conversation.unReadmsgCount + "");
                            badgeView.setVisibility(View.VISIBLE);
                        } else if (conversation.unReadmsgCount > 99) {
                            badgeView.setText("99+");
                            badgeView.setVisibility(View.VISIBLE);
                        } else {
                            badgeView.setVisibility(View.GONE);
                        }
                        break;

                }
                return null;

            }

        };

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Conversation>() {

            @Override
            public void onItemClick(View v, int position, Conversation conversation) {

                openConversation(v, position, conversation);
            }

            public void openConversation(View v, int position, Conversation conversation) {
                ChatActivityForTalk.start(TalkListActivity.this, conversation.groupId, 0);

            }
        });
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<Conversation>() {
            @Override
            public void onLongClick(View v, int position, Conversation conversation) {
               showDeleteDialog( v,  position,  conversation);
            }

            public void showDeleteDialog(View v, int position, final Conversation conversation) {
                deleteDialog = new QuitDeletePopWindow(TalkListActivity.this, getString(R.string.ngr_consult_delete_and_clear_title), getString(R.string.ngr_consult_delete), new ClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        deleteDialog.dismiss();
                        ConversationListManager.deleteConversation(conversation.emConversation.conversationId());
                        loadGroupChats();
                    }
                });
                deleteDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                deleteDialog.showAtLocation((View) recyclerView.getParent(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setDataList(conversations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_resume_video) {
            NemoVideoActivity.bringToFront();
        }
    }

    private void updateListMargin() {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        if (VideoCallManager.getInstance().callClient.isConnected()
                && VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_TALK
                && NemoVideoActivity.taskId != -1) {

            videoHintView.setVisibility(View.VISIBLE);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutParams.setMargins(0, videoHintView.getHeight(), 0, 0);
                    recyclerView.setLayoutParams(layoutParams);
                }
            });
        } else {
            videoHintView.setVisibility(View.GONE);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    layoutParams.setMargins(0, 0, 0, 0);
                    recyclerView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    public void onEventMainThread(InformRefreshEvent event) {
        updateListMargin();

    }

    private View videoHintView;
}
