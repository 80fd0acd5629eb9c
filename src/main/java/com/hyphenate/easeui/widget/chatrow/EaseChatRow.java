/*
 * Renders one message in a chat list. It builds the layout in the constructor and then rebinds the
 * same row to another message each time setUpView is called. On each bind it decides whether to
 * show a time stamp by comparing with the adapter's previous item. It takes nick and avatar from
 * the user profile provider, or from the message's own attributes, shows the send state for
 * outgoing messages, and wires bubble, status and avatar clicks to the list's listener. Subclasses
 * supply the layout, their own views, the filling of the bubble and the bubble's default click.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.syteza.ngaridoctor.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of a chat: the time stamp, the sender's avatar and nick, the bubble and the send state. A
 * subclass inflates its layout, finds its views and fills them from the message.
 */
public abstract class EaseChatRow extends LinearLayout {
    protected static final String TAG = "chatrow";

    /** A time stamp is shown when this much time passed since the message above. */
    private static final long TIME_STAMP_INTERVAL = 5 * 60 * 1000;

    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    /**
     * Replaced on every setUpView, so listeners created in setClickListener read whichever message
     * the row shows at click time.
     */
    protected EMMessage message;
    /**
     * Index of this row in the adapter, used to look up the item just above it for the time-stamp
     * decision.
     */
    protected int position;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;

    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    /**
     * Null when the row was built with a non-Activity context, so subclasses must check it before
     * use.
     */
    protected Activity activity;

    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        // The inflater must be assigned before initView, because onInflatView runs inside it and
        // needs it to inflate the layout.
        inflater = LayoutInflater.from(context);
        // initView calls the abstract hooks from the constructor, before a subclass's own
        // constructor body and field initialisers have run, so those hooks must not depend on
        // subclass fields.
        initView();
    }

    /**
     * Inflation comes first so that the base views can be found. Any id missing from a subclass's
     * layout leaves its field null, which is why later code checks each one for null.
     */
    private void initView() {
        setOrientation(VERTICAL);
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        percentageView = (TextView) findViewById(R.id.percentage);
        // Runs after the base views are found, so a subclass may read or replace them here.
        onFindViewById();
    }

    /**
     * Binds the row to a message (rows are reused by the list).
     */
    public void setUpView(EMMessage message, int position, EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        // Base views are filled first, then the subclass's content, then listeners, so onSetUpView
        // sees the stamp, nick and avatar already set.
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpBaseView();
        onSetUpView();
        setClickListener();
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            // The previous item counts only when position is above 0, the adapter exists, the
            // index is within its count and the item is an EMMessage. Otherwise previous is null
            // and the stamp is shown, as for the first row at position 0.
            EMMessage previous = position > 0 && adapter != null && position - 1 < adapter.getCount()
                    && adapter.getItem(position - 1) instanceof EMMessage ? (EMMessage) adapter.getItem(position - 1) : null;
            // The gap is in milliseconds against 300000 and must be strictly greater. Example:
            // previous at 10:00:00 and this at 10:04:00 gives 240000, so the stamp is hidden. This
            // at 10:06:00 gives 360000, so it is shown. Exactly five minutes also hides it.
            if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_STAMP_INTERVAL) {
                // A new formatter is built on each bind. The result looks like 2020-01-31 09:05 in
                // 24-hour time.
                timeStampView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(message.getMsgTime())));
                timeStampView.setVisibility(View.VISIBLE);
            } else {
                timeStampView.setVisibility(View.GONE);
            }
        }
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        if (provider != null && message.getFrom() != null) {
            // The message is given to the provider before the user is looked up below.
            provider.put(message);
        }
        EaseUser user = provider == null || message.getFrom() == null ? null : provider.getUser(message.getFrom());
        // Without a provider user, the nick and avatar come from the message's "name" and "avatar"
        // string attributes, and each defaults to an empty string.
        String nick = user != null ? user.getNick() : message.getStringAttribute("name", "");
        String avatar = user != null ? user.getAvatar() : message.getStringAttribute("avatar", "");
        if (usernickView != null) {
            usernickView.setText(nick);
        }
        if (userAvatarView != null) {
            // The row may be reused, so a pending Glide load from the previous message is
            // cancelled and the default avatar is set before any new load. Otherwise an old avatar
            // could arrive late on this row.
            Glide.clear(userAvatarView);
            userAvatarView.setImageResource(R.drawable.ease_default_avatar);
            if (!TextUtils.isEmpty(avatar)) {
                // The application context keeps the load from being bound to an activity's
                // lifecycle. A value that starts with "http" (including https) is loaded as it is.
                // Any other value is appended to Config.apiUrl, for example "/a.png" becomes
                // Config.apiUrl + "/a.png".
                Glide.with(context.getApplicationContext())
                        .load(avatar.startsWith("http") ? avatar : Config.apiUrl + avatar)
                        .placeholder(R.drawable.ease_default_avatar)
                        .error(R.drawable.ease_default_avatar)
                        .into(userAvatarView);
            }
        }
        // Only outgoing messages get a send-state display. For received messages the progress and
        // status views keep whatever visibility they already had.
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
        }
    }

    /**
     * Shows the send state of a sent message: progress while it is on its way, the failure mark when it failed.
     */
    protected void setMessageSendCallback() {
        // The guard repeats the caller's check because subclasses may call this protected method
        // directly, for example from onUpdateView.
        if (message.direct() != EMMessage.Direct.SEND) {
            return;
        }
        // SUCCESS hides both views, FAIL shows only the status mark, and any other status counts
        // as still sending and shows only the progress bar.
        switch (message.status()) {
            case SUCCESS:
                setVisible(progressBar, View.INVISIBLE);
                setVisible(statusView, View.INVISIBLE);
                break;
            case FAIL:
                setVisible(progressBar, View.INVISIBLE);
                setVisible(statusView, View.VISIBLE);
                break;
            default:
                setVisible(progressBar, View.VISIBLE);
                setVisible(statusView, View.INVISIBLE);
                break;
        }
    }

    private static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private void setClickListener() {
        // Without a bubble view in the layout, the whole row takes the bubble's click and
        // long-click listeners.
        View bubble = bubbleLayout != null ? bubbleLayout : this;
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that returns true has handled the click. Otherwise the subclass's
                // default onBubbleClick runs.
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                    return;
                }
                onBubbleClick();
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        if (statusView != null) {
            // The status mark is the resend control. Its click passes the current message to
            // onResendClick.
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Avatar clicks and long clicks pass only the sender's id, not the whole
                        // message.
                        itemClickListener.onUserAvatarClick(message.getFrom());
                    }
                }
            });
            userAvatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarLongClick(message.getFrom());
                    }
                    return true;
                }
            });
        }
    }

    /** Inflates the row's layout into this view. */
    protected abstract void onInflatView();

    /** Finds the row's own views. */
    protected abstract void onFindViewById();

    /** Called when the message's state changed. */
    protected abstract void onUpdateView();

    /** Fills the row's views from the message. */
    protected abstract void onSetUpView();

    /** The bubble was clicked and the list's listener did not handle it. */
    protected abstract void onBubbleClick();
}
