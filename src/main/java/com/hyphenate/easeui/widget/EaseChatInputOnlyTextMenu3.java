/*
 * Chat input bar that switches between a text mode (edit box plus a more or send button) and a
 * voice mode (press-to-speak button), passing user actions to the listener inherited from
 * EaseChatPrimaryMenuBase. Every constructor runs init, which inflates
 * ease_widget_chat_primary_menu3, finds the child views, attaches listeners and finally enters
 * voice mode. A TextWatcher keeps send visible while the box holds text and more visible while it
 * is empty. setModeVoice and setModeKeyboard swap the two modes on user clicks.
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
public class EaseChatInputOnlyTextMenu3 extends EaseChatPrimaryMenuBase implements View.OnClickListener {
    private EditText editText;
    private RelativeLayout edittext_layout;
    private EaseVoiceRecorderView voiceRecorderView;
    private View buttonSetModeKeyboard;
    private View buttonSend;
    private View buttonPressToSpeak;
    private View buttonSetModeVoice;
    private Button buttonMore;

    private Context context;

    public EaseChatInputOnlyTextMenu3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EaseChatInputOnlyTextMenu3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatInputOnlyTextMenu3(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Views are looked up before any listener is attached, and setModeVoice comes last because it
     * touches most of these fields.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context=context;
        LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_primary_menu3, this);
        editText = (EditText) findViewById(R.id.et_sendmessage);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        buttonSend = findViewById(R.id.btn_send);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        buttonMore = (Button) findViewById(R.id.btn_more);

        edittext_layout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);

        // One click handler serves these five views and dispatches on view id in onClick.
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
        // Also fires for the setText("") after a send, which swaps send back to more.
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

        // Touches go straight to the listener, which decides whether to consume them; without a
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

        // Runs after every view is found and wired, so the bar opens in voice mode with the text
        // box hidden, even though focus was requested above.
        setModeVoice();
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
        // Overwrites any typed text with the phrase and moves the cursor to its end.
        editText.setText(phrase);
        editText.setSelection(phrase.length());
    }

    @Override
    public void onEmojiconDeleteEvent() {
        if (!TextUtils.isEmpty(editText.getText())) {
            // Sends one DEL key press so one character before the cursor is deleted, as with a
            // keyboard backspace; nothing happens on empty text.
            KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
            editText.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onExtendMenuContainerHide() {
    }

    @Override
    public void onClick(View v) {
        // The text is read before the box is cleared, so the listener gets the typed string;
        // without a listener neither clearing nor sending happens.
        if (v.getId() == R.id.btn_send) {
            if (listener != null) {
                String s = editText.getText().toString();
                editText.setText("");
                listener.onSendBtnClicked(s);
            }
        } else if (v.getId() == R.id.btn_set_mode_voice) {
            // Both toggle directions change the mode first and then call the same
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
            // Shows the text box and hides press-to-speak; the voice and keyboard toggle buttons
            // keep their current visibility.
            edittext_layout.setVisibility(View.VISIBLE);
            buttonPressToSpeak.setVisibility(View.GONE);
            if (listener != null) {
                listener.onToggleExtendClicked();
            }
        } else if (v.getId() == R.id.et_sendmessage) {
            // The active background is set directly on click, whether or not focus changed.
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
     * Hides the soft keyboard, then shows press-to-speak and the keyboard toggle in place of the
     * text box and send button.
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
        // Visibility changes do not trigger the watcher, so more or send is chosen again here from
        // the text now in the box.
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
