/*
 * Merges two sources into one list of Conversation items, newest message first: the doctor's
 * sessions fetched from the server, and every IM conversation that has a last message.
 * loadListImediately publishes at once from the cached sessions and the IM client. It then
 * requests the sessions and publishes again when they arrive, so a successful load reaches
 * listeners twice. Results go to the registered listeners on the main thread through one Handler.
 * The sessions field is the only state kept between loads; the listener fields are set and cleared
 * by the screens.
 */
package com.hyphenate.easeui.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.sys.component.d.JsonHttpUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.MessageExtKey;
import com.hyphenate.easeui.model.Conversation;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.request.QuerySessionList;
import com.syteza.ngaridoctor.http.response.QuerySessionListResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import eh.entity.msg.Session;
import eh.entity.msg.SessionAndMember;

/**
 * Builds the message centre list: the doctor's server sessions (eh.session.querySessionList) and
 * the IM conversations, newest first. One instance per process.
 */
public class ConversationListManager {
    /**
     * Created lazily inside the synchronized getInstance and never reset, so all callers share one
     * list cache and one set of listeners.
     */
    private static ConversationListManager instance;

    /**
     * Bound to the main looper, so every listener callback runs on the UI thread whichever thread
     * called publish.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetConversationList onGetConversationList;
    private OnTalkMessageGet onTalkMessageGet;
    private OnGetGroupChatIdsListener onGetGroupChatIdsListener;
    private OnGetConversationList onGetGroupConversationList;
    /**
     * The last session list from the server, replaced as a whole on each successful response and
     * read by publish. It starts empty, so a publish before the first response shows only IM
     * conversations.
     */
    private List<SessionAndMember> sessions = new ArrayList<>();

    public interface OnGetConversationList {
        void onGetConversationList(List<Conversation> list);
    }

    /** Ids of the medical-record discussion groups among the IM conversations. */
    public interface OnTalkMessageGet {
        void onTalkMessageGet(ArrayList<String> ids);
    }

    /** Ids of the other group chats among the IM conversations. */
    public interface OnGetGroupChatIdsListener {
        void onGetGroupChatIds(ArrayList<String> ids);
    }

    /** The context is not kept: the list comes from the server and the IM client. */
    public static synchronized ConversationListManager getInstance(Context context) {
        // The check and the creation both run under the class lock, so concurrent first calls
        // build a single instance.
        if (instance == null) {
            instance = new ConversationListManager();
        }
        return instance;
    }

    public static void deleteConversation(String id) {
        EMClient.getInstance().chatManager().deleteConversation(id, true);
    }

    public EMConversation getConversation(String id) {
        // Goes through EaseUI.getConversation, which creates a single-chat conversation when none
        // exists yet.
        return EaseUI.getConversation(id);
    }

    public void setOnGetConversationList(OnGetConversationList listener) {
        this.onGetConversationList = listener;
    }

    public void clearOnGetConversationList() {
        // The posted runnable reads the listener field when it runs, so clearing it here also
        // drops a delivery already posted but not yet run.
        this.onGetConversationList = null;
    }

    /** The listener of the discussion-group list (TalkListActivity), apart from the message centre's. */
    public void setOnGetGroupConversationList(OnGetConversationList listener) {
        this.onGetGroupConversationList = listener;
    }

    public void clearOnGetGroupConversationList() {
        this.onGetGroupConversationList = null;
    }

    public void setOnTalkMessageGet(OnTalkMessageGet listener) {
        this.onTalkMessageGet = listener;
    }

    public void setOnGetGroupChatIdsListener(OnGetGroupChatIdsListener listener) {
        this.onGetGroupChatIdsListener = listener;
    }

    public void onResume() {
        loadListImediately();
    }

    public void refresh() {
        loadListImediately();
    }

    public void onSaveInstanceState(Bundle outState) {
        // The list is rebuilt from the server and the IM client; there is nothing to keep.
    }

    /**
     * Shows the list at once from what is known, then asks the server for the sessions and shows it
     * again with them.
     */
    public void loadListImediately() {
        // Publishing before the request gives the screen a list at once from the cached sessions
        // and the IM data.
        publish();
        // With no logged-in doctor id there is nothing to ask the server for, and the list just
        // published stays.
        if (AppSession.doctor == null || AppSession.doctor.doctorId == null) {
            return;
        }
        QuerySessionList request = new QuerySessionList();
        request.doctorId = String.valueOf(AppSession.doctor.doctorId);
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback<QuerySessionListResponse>() {
            @Override
            public void onSuccess(QuerySessionListResponse data) {
                // A null response counts as no sessions; otherwise the response collection is
                // copied into a new ArrayList, which then replaces the cache.
                sessions = data == null ? new ArrayList<SessionAndMember>() : new ArrayList<SessionAndMember>(data);
                publish();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    /**
     * Hands the IM conversations of the given groups, newest first, to the group-list listener.
     * Groups without a message yet are left out.
     */
    public void loadListImediately(List<String> groupIds) {
        // Each id is looked up without creating a conversation; a null result or a conversation
        // with no last message is skipped.
        final List<Conversation> list = new ArrayList<>();
        for (String groupId : groupIds) {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(groupId);
            EMMessage last = emConversation == null ? null : emConversation.getLastMessage();
            if (last != null) {
                list.add(fromImConversation(emConversation, last));
            }
        }
        // Long.compare(b, a) orders by time descending: times 200 and 100 put 200 first. Unlike
        // subtracting the two longs and casting to int, it cannot overflow.
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.msgTime, a.msgTime);
            }
        });
        // The list is complete before it is posted. The listener is read when the runnable runs
        // and skipped if null by then.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onGetGroupConversationList != null) {
                    onGetGroupConversationList.onGetConversationList(list);
                }
            }
        });
    }

    /** The discussion-group ("talk") conversations that hold at least one message. */
    public List<EMConversation> getTalkConversationFiltEmpty() {
        // Unlike publish, this does not check the conversation type: any conversation whose last
        // message carries the talk business type is included.
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation emConversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = emConversation.getLastMessage();
            if (last != null && MessageExtKey.BUSTYPE_Talk.equals(last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, ""))) {
                list.add(emConversation);
            }
        }
        return list;
    }

    private void publish() {
        final List<Conversation> list = new ArrayList<>();
        // fromSession returns null for an entry without a Session, and that entry is dropped.
        for (SessionAndMember sessionAndMember : sessions) {
            Conversation conversation = fromSession(sessionAndMember);
            if (conversation != null) {
                list.add(conversation);
            }
        }
        final ArrayList<String> talkIds = new ArrayList<>();
        final ArrayList<String> groupIds = new ArrayList<>();
        // Every IM conversation with a last message goes into the main list; empty conversations
        // are skipped entirely.
        for (EMConversation emConversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            EMMessage last = emConversation.getLastMessage();
            if (last == null) {
                continue;
            }
            // Only group chats feed the two id lists. The last message's business type splits them
            // into talk ids and other group ids, while single chats appear only in the main list.
            if (emConversation.getType() == EMConversation.EMConversationType.GroupChat) {
                if (MessageExtKey.BUSTYPE_Talk.equals(last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, ""))) {
                    talkIds.add(emConversation.conversationId());
                } else {
                    groupIds.add(emConversation.conversationId());
                }
            }
            list.add(fromImConversation(emConversation, last));
        }
        // Server sessions and IM conversations share one ordering by msgTime. A session whose time
        // was missing or unparsable has 0 and sinks to the end.
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return Long.compare(b.msgTime, a.msgTime);
            }
        });
        // The three listeners are called in one main-thread pass, each skipped when null.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (onGetConversationList != null) {
                    onGetConversationList.onGetConversationList(list);
                }
                if (onTalkMessageGet != null) {
                    onTalkMessageGet.onTalkMessageGet(talkIds);
                }
                if (onGetGroupChatIdsListener != null) {
                    onGetGroupChatIdsListener.onGetGroupChatIds(groupIds);
                }
            }
        });
    }

    private Conversation fromSession(SessionAndMember sessionAndMember) {
        Session session = sessionAndMember.getSession();
        if (session == null) {
            return null;
        }
        Conversation conversation = new Conversation();
        conversation.sessionAndMember = sessionAndMember;
        // When the type lookup gives null, the conversation falls back to SYS.
        conversation.type = Conversation.ConversationType.valueOf(session.getSessionType());
        if (conversation.type == null) {
            conversation.type = Conversation.ConversationType.SYS;
        }
        // The title prefers the member's session name; with no member, or no name, it falls back
        // to the session type text.
        conversation.title = sessionAndMember.getSessionMember() != null && sessionAndMember.getSessionMember().getSessionName() != null
                ? sessionAndMember.getSessionMember().getSessionName() : session.getSessionTypeText();
        // The last message is JSON (Session.setLastTalkMess reads it); its first article's title is shown.
        conversation.content = session.sessionMessage != null && session.sessionMessage.getArticles() != null
                && !session.sessionMessage.getArticles().isEmpty()
                ? session.sessionMessage.getArticles().get(0).getTitle() : session.getLastTalkMess();
        conversation.msgTime = parseTime(session.getLastTalkTime());
        // The unread count comes from the member record, or 0 when there is none.
        conversation.unReadmsgCount = sessionAndMember.getSessionMember() == null ? 0 : sessionAndMember.getSessionMember().getUnRead();
        conversation.defaultDrawable = com.hyphenate.easeui.R.drawable.ease_default_avatar;
        return conversation;
    }

    /**
     * The business type of the last message decides the type. A known business type wins over the
     * group flag, and a single chat with no known business type becomes INQUIRE.
     */
    private Conversation fromImConversation(EMConversation emConversation, EMMessage last) {
        Conversation conversation = new Conversation();
        conversation.emConversation = emConversation;
        String busType = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_BUSTYPE, "");
        conversation.isGroupchat = emConversation.getType() == EMConversation.EMConversationType.GroupChat;
        if (MessageExtKey.BUSTYPE_Consultation.equals(busType)) {
            conversation.type = Conversation.ConversationType.CONSULTATION;
        } else if (MessageExtKey.BUSTYPE_INQUIRE.equals(busType)) {
            conversation.type = Conversation.ConversationType.INQUIRE;
        } else if (MessageExtKey.BUSTYPE_EPRESCRIB.equals(busType)) {
            conversation.type = Conversation.ConversationType.ERPESCRIB;
        } else if (MessageExtKey.BUSTYPE_EXPERT.equals(busType)) {
            conversation.type = Conversation.ConversationType.EXPERT;
        } else if (MessageExtKey.BUSTYPE_FollowUp.equals(busType)) {
            conversation.type = Conversation.ConversationType.CHATFOLLOWUP;
        } else if (MessageExtKey.BUSTYPE_Talk.equals(busType)) {
            conversation.type = Conversation.ConversationType.TALK;
            conversation.isTalk = true;
        } else if (conversation.isGroupchat) {
            conversation.type = Conversation.ConversationType.GROUPCHAT;
            // groupId is set only in this branch, so talk groups and group chats with a business
            // type keep it unset.
            conversation.groupId = emConversation.conversationId();
        } else {
            conversation.type = Conversation.ConversationType.INQUIRE;
        }
        // The title uses the group name attribute first, then the name attribute, then the
        // conversation id. For example, a message with neither attribute titles the row with its
        // conversation id.
        String name = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_GROUPNAME, "");
        if (name.isEmpty()) {
            name = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_NAME, emConversation.conversationId());
        }
        conversation.title = name;
        conversation.avatarUrl = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_AVATAR, "");
        conversation.gender = last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_GENDER, "");
        // Text messages show their body text; other types get the short bracketed label from
        // EaseNotifier.getMessageContent, or an empty string for other types.
        conversation.content = last.getType() == EMMessage.Type.TXT
                ? ((EMTextMessageBody) last.getBody()).getMessage()
                : EaseUI.getInstance().getNotifier().getMessageContent(last);
        conversation.msgTime = last.getMsgTime();
        conversation.unReadmsgCount = emConversation.getUnreadMsgCount();
        // expert is 1 only when the sender-expert attribute is exactly "1"; any other value, or
        // none, gives 0.
        conversation.expert = "1".equals(last.getStringAttribute(MessageExtKey.KEY_MSG_ATTR_SENDER_EXPERT, "")) ? 1 : 0;
        conversation.defaultDrawable = com.hyphenate.easeui.R.drawable.ease_default_avatar;
        return conversation;
    }

    /**
     * Expects the yyyy-MM-dd HH:mm:ss pattern, read in the device's default time zone. Null, empty
     * or unparsable text gives 0, which sorts the session after every dated item.
     */
    private static long parseTime(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
