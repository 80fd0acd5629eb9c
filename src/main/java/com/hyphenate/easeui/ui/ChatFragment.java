package com.hyphenate.easeui.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.android.sys.component.hintview.RefreshHandler;
import com.hyphenate.easeui.controller.LoadMessageManager;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.ypy.eventbus.EventBus;

import eh.entity.cdr.Detail;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

/**
 * One chat: the messages of the conversation with the "userId" argument, a state bar the screen can
 * show above them, and the input menu. The hosting screen fills in message attributes and handles
 * clicks through ChatFragmentHelper.
 */
public class ChatFragment extends Fragment {
    protected String toChatUsername;
    protected EMConversation conversation;
    private ChatFragmentHelper chatFragmentHelper;
    private PhrasebookListener phrasebookListener;
    private EaseChatInputMenu inputMenu;
    private View followupChatStateView;
    private ListView listView;
    private LoadMessageManager messageList;
    private OnTextviewGotoAddrecipeClickListener onTextviewGotoAddrecipeClickListener;
    private VideoCallListener videoCallListener;
    private View enlargeView;
    private View talkVideoStateView;
    private int paymentType;

    /**
     * Set by the hosting screen when sending a message to its server failed: a resend then goes to the server
     * only, not through IM again.
     */
    public static boolean onlyneedToServer;

    /** The "write a prescription" bar above the input menu; hidden until the hosting screen shows it. */
    public TextView mTextviewgotoaddrecipe;

    public interface OnTextviewGotoAddrecipeClickListener {
        void onTextviewGotoAddrecipeClick(TextView textview);
    }

    /**
     * The video-call side of a chat screen: starting a call, going back to a running one, and whether the
     * call link is up.
     */
    public interface VideoCallListener {
        void goToVideoCall();

        void enlargeVideo();

        int login();

        boolean isOnline();

        boolean isOffHook();

        /** Shows the given view when the chat's video room is open, hides it otherwise. */
        void checkMeetClinicRoomStatus(View view);
    }

    /** Posted on the event bus after the fragment sent a message. */
    public static class MessageEvent {
        public final EMMessage message;

        public MessageEvent(EMMessage message) {
            this.message = message;
        }
    }

    /** Posted on the event bus when the chat's messages were brought up to date. */
    public static class synchronization {
    }

    /**
     * Items of the extend menu; each has the id passed to onExtendMenuItemClick.
     */
    public enum ExtendItem {
        TakePic(1, "拍照"), Picture(2, "图片"), Phrasebook(3, "常用语"), Appoint(4, "预约"), Recipe(5, "处方"),
        Video(6, "视频"), FOLLOWUP(7, "随访单"), DoctorCard(8, "推荐医生"), ARTICLE(9, "文章"), ASSESS(10, "评估"),
        Transfer(11, "转诊"), Inspect(12, "检查"), Consult(13, "会诊"), VideoChat(14, "视频通话"),
        QUESTIONNAIRE(15, "问卷");

        public final int id;
        public final String title;

        ExtendItem(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public interface ChatFragmentHelper {
        /** Sets the extension attributes of a message before it is sent. */
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** Returns true when the click is handled. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        /** Returns true when the click is handled. */
        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();

        /** The items of the extend menu, in order. */
        ArrayList<ExtendItem> getExtendItems();
    }

    public interface PhrasebookListener {
        void goToPhrasebook();
    }

    public void setChatFragmentListener(ChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    public void setPhrasebookListener(PhrasebookListener phrasebookListener) {
        this.phrasebookListener = phrasebookListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** A doctor recommended from this chat ("推荐医生", posted as its JSON) goes out as a doctor card. */
    public void onEventMainThread(String json) {
        if (json.startsWith("{") && json.contains("\"doctorId\"")) {
            sendTextMessage(new Uri.Builder().scheme(MessageTxtImageUtils.SCHEME).authority(MessageTxtImageUtils.HOST_share)
                    .appendQueryParameter("json", json).build().toString());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        toChatUsername = args == null ? null : args.getString("userId");
        conversation = toChatUsername == null ? null : EaseUI.getConversation(toChatUsername);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout stateView = new FrameLayout(getActivity());
        TextView tvChatClosed = new TextView(getActivity());
        tvChatClosed.setId(R.id.tv_chat_closed);
        tvChatClosed.setGravity(Gravity.CENTER);
        stateView.addView(tvChatClosed, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        stateView.setVisibility(View.GONE);
        followupChatStateView = stateView;
        root.addView(stateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        enlargeView = barView(R.string.ease_back_to_video);
        enlargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoCallListener != null) {
                    videoCallListener.enlargeVideo();
                }
            }
        });
        root.addView(enlargeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        talkVideoStateView = barView(R.string.ease_talk_video_state);
        root.addView(talkVideoStateView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The messages: LoadMessageManager shows the conversation and merges the server's history.
        PtrFrameLayout messageFrame = (PtrFrameLayout) inflater.inflate(R.layout.ease_chat_message_list, root, false);
        RefreshHandler refreshHandler = new RefreshHandler(messageFrame, RefreshHandler.ContentType.ListView);
        messageList = new LoadMessageManager();
        EaseCustomChatRowProvider rowProvider = chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider();
        Detail detail = args == null ? null : (Detail) args.getSerializable("msg_detail");
        String bussType = args == null ? null : args.getString("bussType");
        if (bussType == null) {
            messageList.init(refreshHandler, toChatUsername, 1, rowProvider, detail, args == null ? null : args.getString("patientName"));
        } else {
            messageList.init(refreshHandler, toChatUsername, 1, rowProvider, detail, bussType, args.getInt("courseId"), args.getString("patientName"));
        }
        messageList.setHelper(chatFragmentHelper);
        messageList.setRefresh();
        listView = messageList.getListView();
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public void onResendClick(EMMessage message) {
                if (!onlyneedToServer) {
                    EMClient.getInstance().chatManager().sendMessage(message);
                }
                EventBus.getDefault().post(new MessageEvent(message));
                refresh();
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }
        });
        root.addView(messageFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        mTextviewgotoaddrecipe = barView(R.string.ease_goto_add_recipe);
        mTextviewgotoaddrecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTextviewGotoAddrecipeClickListener != null) {
                    onTextviewGotoAddrecipeClickListener.onTextviewGotoAddrecipeClick(mTextviewgotoaddrecipe);
                }
            }
        });
        root.addView(mTextviewgotoaddrecipe, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setUpInputMenu();
        refresh();
        return root;
    }

    private void setUpInputMenu() {
        ArrayList<ExtendItem> items = new ArrayList<>();
        if (chatFragmentHelper != null && chatFragmentHelper.getExtendItems() != null) {
            items.addAll(chatFragmentHelper.getExtendItems());
        }
        // A host that listens for video calls gets the video-call item.
        if (videoCallListener != null && !items.contains(ExtendItem.VideoChat)) {
            items.add(ExtendItem.VideoChat);
        }
        for (final ExtendItem item : items) {
            inputMenu.registerExtendMenuItem(item.title, item.id, new EaseChatInputMenu.ExtendMenuItemClickListener() {
                @Override
                public void onClick(int itemId, View view) {
                    if (item == ExtendItem.Phrasebook && phrasebookListener != null) {
                        phrasebookListener.goToPhrasebook();
                    } else if (item == ExtendItem.VideoChat && videoCallListener != null) {
                        videoCallListener.goToVideoCall();
                    } else if (chatFragmentHelper != null) {
                        chatFragmentHelper.onExtendMenuItemClick(itemId, view);
                    }
                }
            });
        }
        inputMenu.getPrimaryMenu().setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return false;
            }

            @Override
            public void onToggleVoiceBtnClicked() {
            }

            @Override
            public void onToggleExtendClicked() {
                inputMenu.toggleExtendMenu();
            }

            @Override
            public void onToggleEmojiconClicked() {
            }

            @Override
            public void onEditTextClicked() {
                inputMenu.hideExtendMenuContainer();
            }
        });
    }

    public EaseChatInputMenu getInputMenu() {
        return inputMenu;
    }

    /** A bar above the messages that the hosting screen fills (it holds R.id.tv_chat_closed). */
    public View getFollowupChatStateView() {
        return followupChatStateView;
    }

    /** Brings back the normal input menu: the state bar is hidden and the input menu shown. */
    public void forceLoadNormal() {
        if (followupChatStateView != null) {
            followupChatStateView.setVisibility(View.GONE);
        }
        if (inputMenu != null) {
            inputMenu.setVisibility(View.VISIBLE);
        }
    }

    /** Sends a text message to this chat; empty text is not sent. */
    public void sendTextMessage(String content) {
        if (content == null || content.trim().isEmpty() || toChatUsername == null) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        EventBus.getDefault().post(new MessageEvent(message));
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoCallListener != null && enlargeView != null) {
            videoCallListener.checkMeetClinicRoomStatus(enlargeView);
        }
    }

    private TextView barView(int textRes) {
        TextView view = new TextView(getActivity());
        view.setText(textRes);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setBackgroundResource(R.color.ease_chat_bar_bg);
        view.setVisibility(View.GONE);
        return view;
    }

    /** Reloads the messages of the chat and scrolls to the newest. */
    public void refreshMessageList() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    public void setOnTextviewGotoAddrecipeClickListener(OnTextviewGotoAddrecipeClickListener listener) {
        this.onTextviewGotoAddrecipeClickListener = listener;
    }

    public void setVideoCallListener(VideoCallListener videoCallListener) {
        this.videoCallListener = videoCallListener;
    }

    /** The bar that leads back to the chat's running video call. */
    public View getEnlargeView() {
        return enlargeView;
    }

    /** The bar that shows a voice call of this chat is running. */
    public View getTalkVideoStateView() {
        return talkVideoStateView;
    }

    /** 0 free clinic, 1 paid clinic. */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void onBackPressed() {
        if (inputMenu != null) {
            inputMenu.hideExtendMenuContainer();
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void refresh() {
        if (messageList != null) {
            messageList.refreshSelectLast();
        }
    }

    /** Sets a string extension attribute of a message. */
    public static void setAttribute(EMMessage message, String key, String value) {
        message.setAttribute(key, value);
    }
}
