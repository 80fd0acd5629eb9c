/*
 * Chat row that inflates the ease_row_wishcard layout for every message, sent or received. Its
 * setup step pulls the JSON parameter out of the message URI. No views are looked up, updated or
 * wired to bubble clicks.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

public class EaseChatWishCard extends EaseChatRow {

    private TextView mTextView;

    public EaseChatWishCard(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // Unlike rows that switch layouts on message direction, this one always uses the same
        // layout.
        inflater.inflate(
                R.layout.ease_row_wishcard,
                this);
    }

    @Override
    protected void onFindViewById() {

    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onSetUpView() {
        String jsonParam = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(this.message));
    }

    @Override
    protected void onBubbleClick() {

    }

}
