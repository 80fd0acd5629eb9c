/*
 * Backs a chat ListView with one conversation's messages, looked up once from the Hyphenate chat
 * manager. refresh, refreshSelectLast and refreshSeekTo reload the whole list from the
 * conversation on the main thread and mark it read, while setMessageList shows a caller's list
 * instead. For each position kindOf picks one of thirteen kinds; that kind plus the send or
 * receive direction is the ListView view type. createChatRow builds the matching EaseChatRow
 * subclass, or the nested TextRow. Rows are handed this adapter, and TextRow uses it to redraw the
 * list.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.ChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatReportSuccess;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowTextImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatTips;
import com.hyphenate.easeui.widget.chatrow.EaseChatWishCard;
import com.hyphenate.easeui.widget.chatrow.EaseConsultDetailChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseConsultReplyChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.easeui.widget.chatrow.EaseDetailChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseDoctorCardChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseLightLiveRow;
import com.hyphenate.easeui.widget.chatrow.EaseMindGiftChatRow;
import com.hyphenate.easeui.widget.chatrow.EasePASCRow;
import com.hyphenate.easeui.widget.chatrow.EasePerfectInfoTips;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation in a ListView, each shown by the chat row of its kind (cards, tips, images,
 * text).
 */
public class EaseMessageAdapter extends BaseAdapter {
    /**
     * Kinds must stay 0 to KIND_COUNT-1 with no gaps, because getItemViewType maps them onto 0 to
     * 2*KIND_COUNT-1. Adding a kind means a new constant, a larger KIND_COUNT, a kindOf branch and
     * a createChatRow case.
     */
    private static final int KIND_TEXT = 0;
    private static final int KIND_IMAGE = 1;
    private static final int KIND_TIPS = 2;
    private static final int KIND_PERFECT_INFO_TIPS = 3;
    private static final int KIND_PASC = 4;
    private static final int KIND_LIGHT_LIVE = 5;
    private static final int KIND_CONSULT_REPLY = 6;
    private static final int KIND_CONSULT_DETAIL = 7;
    private static final int KIND_DETAIL = 8;
    private static final int KIND_DOCTOR_CARD = 9;
    private static final int KIND_REPORT_SUCCESS = 10;
    private static final int KIND_MIND_GIFT = 11;
    private static final int KIND_WISH_CARD = 12;
    /**
     * Thirteen kinds (0 to 12), doubled for direction, give the 26 view types.
     */
    private static final int KIND_COUNT = 13;

    private final Context context;
    private final String toChatUsername;
    private final int chatType;
    private final ListView listView;
    private final EMConversation conversation;
    /**
     * Bound to the main looper so runOnMain can post reloads made from other threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Replaced as a whole by reload and setMessageList rather than edited in place; it starts
     * empty, so getCount is 0 before the first refresh.
     */
    private List<EMMessage> messages = new ArrayList<>();
    private boolean showAvatar = true;
    private boolean showUserNick = true;
    private Drawable myBubbleBg;
    private Drawable otherBuddleBg;
    private String patientName;
    private EaseCustomChatRowProvider customChatRowProvider;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public ChatFragment.ChatFragmentHelper chatFragmentHelper;

    public EaseMessageAdapter(Context context, String toChatUsername, int chatType, ListView listView) {
        this.context = context;
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        this.listView = listView;
        // Looked up once, with the chatType converted to the SDK's conversation type; every reload
        // reads all messages from this object.
        this.conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    /** The messages now shown, oldest first. */
    public EMMessage[] getMesages() {
        // Returns a fresh array, so callers cannot change the adapter's list through it.
        return messages.toArray(new EMMessage[0]);
    }

    /** Shows the given messages instead of the conversation's (a window of the history). */
    public void setMessageList(List<EMMessage> messageList) {
        // Copies the list, so later changes to messageList do not show until the next call. Unlike
        // the refresh methods it notifies on the calling thread instead of moving to the main
        // thread.
        messages = new ArrayList<>(messageList);
        notifyDataSetChanged();
    }

    /** Reloads the conversation's messages. */
    public void refresh() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                reload();
            }
        });
    }

    /** Reloads and scrolls to the newest message. */
    public void refreshSelectLast() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                reload();
                if (!messages.isEmpty()) {
                    // Selects the last index of the reloaded list, so the view jumps to the newest
                    // message; an empty list has no row to select.
                    listView.setSelection(messages.size() - 1);
                }
            }
        });
    }

    /** Reloads and scrolls to the message at position. */
    public void refreshSeekTo(final int position) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                reload();
                // position goes straight to setSelection and indexes the reloaded list, not the
                // list shown before.
                listView.setSelection(position);
            }
        });
    }

    private void reload() {
        // A null conversation shows an empty list.
        messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        if (conversation != null) {
            // Every reload marks the whole conversation read, so any refresh counts all of its
            // messages as read.
            conversation.markAllMessagesAsRead();
        }
        notifyDataSetChanged();
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, before the refresh method returns; from any
        // other thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public EMMessage getItem(int position) {
        // Out-of-range positions give null rather than throwing.
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Each kind has a received and a sent variant, because a row's layout depends on direction
        // (TextRow inflates a received or a sent layout), so a recycled view must match both.
        return KIND_COUNT * 2;
    }

    @Override
    public int getItemViewType(int position) {
        EMMessage message = getItem(position);
        // Example: a sent doctor card is 9*2+1 = 19 and a received one is 18; the wish card, the
        // highest kind, gives 24 or 25, within the 26 types.
        return kindOf(message) * 2 + (message.direct() == EMMessage.Direct.SEND ? 1 : 0);
    }

    /**
     * Order matters, because the first matching test wins. The first three tests accept any
     * message type; after them every non-TXT message becomes KIND_TEXT, which also keeps the
     * EMTextMessageBody cast at the end to text messages.
     */
    private static int kindOf(EMMessage message) {
        if (MessageTxtImageUtils.isPerfectInfoTips(message)) {
            return KIND_PERFECT_INFO_TIPS;
        } else if (MessageTxtImageUtils.isPASC(message)) {
            return KIND_PASC;
        } else if (MessageTxtImageUtils.isLightLiveRow(message)) {
            return KIND_LIGHT_LIVE;
        } else if (message.getType() != EMMessage.Type.TXT) {
            return KIND_TEXT;
        } else if (MessageTxtImageUtils.isConsultAdviceReply(message)) {
            return KIND_CONSULT_REPLY;
        } else if (MessageTxtImageUtils.isTips(message)) {
            // A text message that passes both the consult-reply and tips tests is a consult reply,
            // since that test comes first.
            return KIND_TIPS;
        } else if (MessageTxtImageUtils.isConsultatonDetailMessage(message)) {
            return KIND_CONSULT_DETAIL;
        } else if (MessageTxtImageUtils.isDetailMessage(message)) {
            return KIND_DETAIL;
        } else if (MessageTxtImageUtils.isDocorCard(message)) {
            return KIND_DOCTOR_CARD;
        } else if (MessageTxtImageUtils.isReportSuccess(message) || MessageTxtImageUtils.isPerfectpatientdata(message)) {
            return KIND_REPORT_SUCCESS;
        } else if (MessageTxtImageUtils.isMindGift(message)) {
            return KIND_MIND_GIFT;
        } else if (MessageTxtImageUtils.isWishCards(message)) {
            return KIND_WISH_CARD;
        } else if (MessageTxtImageUtils.isImage((EMTextMessageBody) message.getBody())) {
            return KIND_IMAGE;
        }
        return KIND_TEXT;
    }

    private EaseChatRow createChatRow(EMMessage message, int position) {
        // Calls kindOf again rather than reading the view type, so the row class stays in step
        // with getItemViewType for the same message.
        switch (kindOf(message)) {
            case KIND_IMAGE:
                return new EaseChatRowTextImage(context, message, position, this);
            case KIND_TIPS:
                return new EaseChatTips(context, message, position, this);
            case KIND_PERFECT_INFO_TIPS:
                return new EasePerfectInfoTips(context, message, position, this);
            case KIND_PASC:
                return new EasePASCRow(context, message, position, this);
            case KIND_LIGHT_LIVE:
                return new EaseLightLiveRow(context, message, position, this);
            case KIND_CONSULT_REPLY:
                return new EaseConsultReplyChatRow(context, message, position, this);
            case KIND_CONSULT_DETAIL:
                return new EaseConsultDetailChatRow(context, message, position, this);
            case KIND_DETAIL:
                return new EaseDetailChatRow(context, message, position, this);
            case KIND_DOCTOR_CARD:
                return new EaseDoctorCardChatRow(context, message, position, this);
            case KIND_REPORT_SUCCESS:
                return new EaseChatReportSuccess(context, message, position, this);
            case KIND_MIND_GIFT:
                return new EaseMindGiftChatRow(context, message, position, this);
            case KIND_WISH_CARD:
                return new EaseChatWishCard(context, message, position, this);
            // KIND_TEXT has no case of its own and falls through to TextRow, as do non-text
            // messages.
            default:
                return new TextRow(context, message, position, this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getItem(position);
        // ListView only passes a convertView made for the same view type, so a recycled row
        // already has the right class and direction; setUpView then binds the new message and
        // position to it.
        EaseChatRow row = convertView instanceof EaseChatRow ? (EaseChatRow) convertView : createChatRow(message, position);
        row.setUpView(message, position, itemClickListener);
        return row;
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public boolean isShowAvatar() {
        return showAvatar;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public void setMyBubbleBg(Drawable myBubbleBg) {
        this.myBubbleBg = myBubbleBg;
    }

    public Drawable getMyBubbleBg() {
        return myBubbleBg;
    }

    public void setOtherBuddleBg(Drawable otherBuddleBg) {
        this.otherBuddleBg = otherBuddleBg;
    }

    public Drawable getOtherBuddleBg() {
        return otherBuddleBg;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider customChatRowProvider) {
        this.customChatRowProvider = customChatRowProvider;
    }

    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * A plain message: the text (with smileys) of a text message, a short label for other kinds,
     * and a text:// message of a kind with no row of its own as readable text.
     */
    private static class TextRow extends EaseChatRow {
        private TextView contentView;

        TextRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
            super(context, message, position, adapter);
        }

        @Override
        protected void onInflatView() {
            // Picks the received or the sent layout by direction, matching the direction half of
            // the view type; both layouts must contain tv_chatcontent.
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_message
                    : R.layout.ease_row_sent_message, this);
        }

        @Override
        protected void onFindViewById() {
            contentView = (TextView) findViewById(R.id.tv_chatcontent);
        }

        @Override
        protected void onUpdateView() {
            // Redraws the whole list rather than this row alone.
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onSetUpView() {
            // The uri test comes first, so a message with a uri never shows its raw text; the last
            // branch covers non-text messages with the notifier's short description.
            Uri uri = MessageTxtImageUtils.getUri(message);
            if (uri != null) {
                contentView.setText(readable(uri));
            } else if (message.getType() == EMMessage.Type.TXT) {
                contentView.setText(EaseSmileUtils.getSmiledText(context, ((EMTextMessageBody) message.getBody()).getMessage()));
            } else {
                contentView.setText(EaseUI.getInstance().getNotifier().getMessageContent(message));
            }
        }

        @Override
        protected void onBubbleClick() {
        }

        /**
         * A text:// message of a kind with no row of its own: its kind's label and the title (a report's
         * item name, a drug's name) in its json, as TalkListActivity shows an article.
         */
        private static String readable(Uri uri) {
            String label;
            String name = "title";
            // The HOST_ values must be compile-time String constants for this switch. Each case
            // sets the label and, for reports and drugs, the json field to read; the other hosts
            // keep "title".
            switch (uri.getHost()) {
                case MessageTxtImageUtils.HOST_examination:
                    label = "[报告单]";
                    name = "testItemName";
                    break;
                case MessageTxtImageUtils.HOST_followupmeun:
                    label = "[随访单]";
                    break;
                case MessageTxtImageUtils.HOST_ASSESS:
                    label = "[评估]";
                    break;
                case MessageTxtImageUtils.HOST_Questionaire:
                    label = "[问卷]";
                    break;
                case MessageTxtImageUtils.HOST_Article:
                    label = "[患教文章]";
                    break;
                case MessageTxtImageUtils.HOST_recipe:
                    label = "[处方]";
                    break;
                case MessageTxtImageUtils.HOST_medicine:
                    label = "[药品]";
                    name = "drugName";
                    break;
                default:
                    // An unknown host shows the whole uri text.
                    return uri.toString();
            }
            try {
                // Example: a medicine uri whose json is {"drugName":"维生素C"} shows [药品]维生素C; a
                // missing field adds "" and leaves only the label.
                return label + new JSONObject(MessageTxtImageUtils.getJsonParam(uri)).optString(name);
            } catch (JSONException e) {
                // Json that does not parse still shows the label alone.
                return label;
            }
        }
    }
}
