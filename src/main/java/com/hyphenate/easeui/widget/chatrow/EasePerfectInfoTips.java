/*
 * Shows a tip line built from the message's text body, using one tips layout for both sent and
 * received messages. The avatar view is hidden on setup, and updates and clicks do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

/**
 * 完善信息的提示
 */

public class EasePerfectInfoTips extends EaseChatRow {
    private TextView tvMessage;

    private LinearLayout linearLayout;
    private ImageView iv_userhead;
    private ImageView ivPhoto;

    public EasePerfectInfoTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The same layout is used regardless of message direction, unlike the card rows that pick
        // a send or receive layout.
        inflater.inflate(R.layout.ease_row_tips, this);
    }

    @Override
    protected void onFindViewById() {
        tvMessage = (TextView) findViewById(R.id.msg);
        iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
    }

    @Override
    protected void onSetUpView() {
        iv_userhead.setVisibility(GONE);
         // The message body must be a text body, and its text is shown as is.
         EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
         tvMessage.setText(txtBody.getMessage());
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }
}
