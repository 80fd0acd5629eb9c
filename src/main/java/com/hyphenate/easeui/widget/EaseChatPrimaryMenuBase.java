/*
 * Holds the listener, the host activity and the input method service for a chat input bar. Each
 * constructor calls init, so all three ways of building the view end in the same state. Subclasses
 * build the widgets, report clicks to listener and implement the abstract text-editing hooks that
 * callers such as EaseChatInputMenu invoke.
 */
package com.hyphenate.easeui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/**
 * The input bar of a chat: text field and buttons. Reports its buttons to the listener.
 */
public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {
    /**
     * Null until setChatPrimaryMenuListener is called; EaseChatPrimaryMenu checks it before every
     * callback.
     */
    protected EaseChatPrimaryMenuListener listener;
    protected Activity activity;
    protected InputMethodManager inputManager;

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onToggleVoiceBtnClicked();

        void onToggleExtendClicked();

        void onToggleEmojiconClicked();

        void onEditTextClicked();
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Only set for an Activity context; with any other context it stays null and hideKeyboard
        // does nothing.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    public void hideKeyboard() {
        // Hides the keyboard for whichever view currently has focus in the activity, not only this
        // bar's field; with no focused view nothing happens.
        if (activity != null && activity.getCurrentFocus() != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public abstract void onEmojiconInputEvent(CharSequence emojiContent);

    public abstract void onPhraseSelected(CharSequence phrase);

    public abstract void onEmojiconDeleteEvent();

    public abstract void onExtendMenuContainerHide();

    public abstract void onTextInsert(CharSequence text);

    public abstract EditText getEditText();
}
