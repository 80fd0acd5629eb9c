/*
 * Lays out "+", a weighted text field and a Send button in one horizontal row and forwards their
 * clicks to the listener held by the base class; nothing is reported while no listener is set. The
 * remaining overrides edit the field's text: append, replace, delete before the cursor or insert
 * at it.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A text-only input bar built in code: "+" for the extend menu, the text field and Send.
 */
public class EaseChatPrimaryMenu extends EaseChatPrimaryMenuBase {
    private final EditText editText;

    public EaseChatPrimaryMenu(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button more = new Button(context);
        more.setText("+");
        editText = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        row.addView(more, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 lets the field take all the space the two buttons leave.
        row.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(send, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onToggleExtendClicked();
                }
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, Send does nothing and the typed text stays in the field.
                if (listener != null) {
                    String s = editText.getText().toString();
                    // The field is cleared before the callback, so the listener gets the text as
                    // typed, including an empty string, and any text it sets back survives.
                    editText.setText("");
                    listener.onSendBtnClicked(s);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditTextClicked();
                }
            }
        });
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        // Appends at the end of the text regardless of the cursor, unlike onTextInsert.
        editText.append(emojiContent);
    }

    @Override
    public void onPhraseSelected(CharSequence phrase) {
        // Replaces everything already typed and moves the cursor after the phrase, e.g. phrase
        // "ok" leaves the selection at 2.
        editText.setText(phrase);
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onEmojiconDeleteEvent() {
        Editable text = editText.getText();
        int end = editText.getSelectionEnd();
        // Removes the one char before the selection end; with the cursor at 0, or no selection
        // (-1), nothing is deleted.
        if (end > 0) {
            text.delete(end - 1, end);
        }
    }

    /**
     * Nothing in this bar changes when the extend row closes.
     */
    @Override
    public void onExtendMenuContainerHide() {
    }

    @Override
    public void onTextInsert(CharSequence text) {
        // Inserts at the selection start, so with a range selected the new text goes before it
        // instead of replacing it.
        editText.getText().insert(editText.getSelectionStart(), text);
    }

    @Override
    public EditText getEditText() {
        return editText;
    }
}
