/*
 * Chat input bar that switches between a text mode (edit box plus a more or send button) and a
 * voice mode (press-to-speak button), passing user actions to the listener inherited from
 * EaseChatPrimaryMenuBase. Every constructor runs init, which inflates
 * ease_widget_chat_primary_menu2 and finds the child views that all other methods use. A
 * TextWatcher shows send while the box holds text and more while it is empty. setModeVoice and
 * setModeKeyboard swap the two modes; init calls neither, so the starting layout comes from the
 * XML.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.hyphenate.easeui.R;

/**
 * input menu
 *
 */
public class EaseChatInputOnlyTextMenu2 extends EaseChatPrimaryMenuBase implements View.OnClickListener {
    private EditText editText;
    private RelativeLayout edittext_layout;
    private EaseVoiceRecorderView voiceRecorderView;
    private View buttonSetModeKeyboard;
    private View buttonSend;
    private View buttonPressToSpeak;
    private View buttonSetModeVoice;
    private Button buttonMore;

    private Context context;

    public EaseChatInputOnlyTextMenu2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EaseChatInputOnlyTextMenu2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatInputOnlyTextMenu2(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Views must be looked up from the inflated layout before listeners are attached to them, so
     * this order cannot change.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu2, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        buttonSend = findViewById(R.id.btn_send);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        buttonMore = (Button) findViewById(R.id.btn_more);

        edittext_layout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);

        // A single click handler serves these five views; onClick tells them apart by view id.
        buttonSetModeVoice.setOnClickListener(this);
        buttonSend.setOnClickListener(this);
        buttonMore.setOnClickListener(this);
        editText.setOnClickListener(this);
        buttonSetModeKeyboard.setOnClickListener(this);

        editText.requestFocus();

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.drawable.ease_input_bar_bg_active);
                } else {
                    edittext_layout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);
                }

            }
        });
        // Fires on every edit, including the setText("") after a send, so clearing the box brings
        // the more button back.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    buttonMore.setVisibility(GONE);
                    buttonSend.setVisibility(VISIBLE);
                } else {
                    buttonMore.setVisibility(VISIBLE);
                    buttonSend.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touches go straight to the listener, which decides whether to consume them; with no
        // listener the touch is not consumed.
        buttonPressToSpeak.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (listener != null) {
                    return listener.onPressToSpeakBtnTouch(v, event);
                }
                return false;
            }
        });
    }

    public void setPressToSpeakRecorderView(EaseVoiceRecorderView voiceRecorderView) {
        this.voiceRecorderView = voiceRecorderView;
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        editText.append(emojiContent);
    }

    @Override
    public void onPhraseSelected(CharSequence phrase) {
        // Replaces the whole text with the phrase and puts the cursor at its end.
        editText.setText(phrase);
        editText.setSelection(phrase.length());
    }

    @Override
    public void onEmojiconDeleteEvent() {
        if (!TextUtils.isEmpty(editText.getText())) {
            // Sends one DEL key press, so the EditText removes one character before the cursor as
            // a keyboard backspace would; nothing is sent on empty text.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            editText.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onExtendMenuContainerHide() {
    }

    @Override
    public void onClick(View v) {
        // The text is copied before the box is cleared, so the listener gets what was typed; with
        // no listener the click does nothing and the text stays.
        if (v.getId() == R.id.btn_send) {
            if (listener != null) {
                String s = editText.getText().toString();
                editText.setText("");
                listener.onSendBtnClicked(s);
            }
        } else if (v.getId() == R.id.btn_set_mode_voice) {
            // Both toggle directions switch the mode first and then call the same
            // onToggleVoiceBtnClicked callback.
            setModeVoice();
            if (listener != null) {
                listener.onToggleVoiceBtnClicked();
            }
        }else if (v.getId() == R.id.btn_set_mode_keyboard) {
            setModeKeyboard();
            if (listener != null) {
                listener.onToggleVoiceBtnClicked();
            }
        } else if (v.getId() == R.id.btn_more) {
            // Brings back the text box and hides press-to-speak but leaves the voice and keyboard
            // toggle buttons unchanged.
            edittext_layout.setVisibility(View.VISIBLE);
            buttonPressToSpeak.setVisibility(View.GONE);
            if (listener != null) {
                listener.onToggleExtendClicked();
            }
        } else if (v.getId() == R.id.et_sendmessage) {
            // Clicking forces the active background even when focus did not change.
            editText.setCursorVisible(true);
            edittext_layout.setBackgroundResource(R.drawable.ease_input_bar_bg_active);
            if (listener != null) {
                listener.onEditTextClicked();
            }
        } else if (v.getId() == R.id.rl_face) {
            if (listener != null) {
                listener.onToggleEmojiconClicked();
            }
        }
    }

    /**
     * Hides the soft keyboard first, then shows press-to-speak and the keyboard toggle in place of
     * the text box and send button.
     */
    protected void setModeVoice() {
        hideKeyboard();
        edittext_layout.setVisibility(View.GONE);
        buttonSend.setVisibility(GONE);
        buttonMore.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        buttonSetModeVoice.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
    }

    protected void setModeKeyboard() {
        edittext_layout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        buttonSetModeKeyboard.setVisibility(GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.GONE);
        // Changing visibility does not fire the watcher, so the more/send pair is worked out again
        // here from the current text.
        if(TextUtils.isEmpty(editText.getText())) {
            buttonMore.setVisibility(View.VISIBLE);
            buttonSend.setVisibility(GONE);
        } else {
            buttonMore.setVisibility(GONE);
            buttonSend.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onTextInsert(CharSequence text) {
    }

    @Override
    public EditText getEditText() {
        return null;
    }
}
