package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatPrimaryMenuBase;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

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
    private final MessageAdapter messageAdapter = new MessageAdapter();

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

        listView = new ListView(getActivity());
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleClick(messageAdapter.getItem(position));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(messageAdapter.getItem(position));
                }
                return true;
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setUpInputMenu();
        refresh();
        return root;
    }

    private void setUpInputMenu() {
        if (chatFragmentHelper != null && chatFragmentHelper.getExtendItems() != null) {
            for (final ExtendItem item : chatFragmentHelper.getExtendItems()) {
                inputMenu.registerExtendMenuItem(item.title, item.id, new EaseChatInputMenu.ExtendMenuItemClickListener() {
                    @Override
                    public void onClick(int itemId, View view) {
                        if (item == ExtendItem.Phrasebook && phrasebookListener != null) {
                            phrasebookListener.goToPhrasebook();
                        } else if (chatFragmentHelper != null) {
                            chatFragmentHelper.onExtendMenuItemClick(itemId, view);
                        }
                    }
                });
            }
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
        refresh();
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
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messageAdapter.messages = conversation.getAllMessages();
        }
        messageAdapter.notifyDataSetChanged();
        if (listView != null && messageAdapter.getCount() > 0) {
            listView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    private class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            EMMessage message = getItem(position);
            String text = message.getType() == EMMessage.Type.TXT
                    ? ((EMTextMessageBody) message.getBody()).getMessage()
                    : EaseUI.getInstance().getNotifier().getMessageContent(message);
            view.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            view.setText(text);
            return view;
        }
    }
}
