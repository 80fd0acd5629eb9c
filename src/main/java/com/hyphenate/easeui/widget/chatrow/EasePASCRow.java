/*
 * Shows a report sheet as an image-and-text card, choosing the receive or send layout by message
 * direction. The JSON in the message's "custom" extension field is parsed into report content
 * details, which fill the title and the test item name. The label and divider are hidden, the icon
 * is fixed, and clicks do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

import eh.entity.bus.MessageBean;

/**
 * 报告单卡片
 */

public class EasePASCRow extends EaseChatRow {
    private ImageView ivPhoto;
    private TextView tvContent;
    private TextView tvTitle;
    private TextView tvLabel;
    private View view;
    EMTextMessageBody mEMTextMessageBody;

    public EasePASCRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        //自定义字段
        String custom = (String) message.ext().get("custom");
        // A null result sets both texts to empty strings.
        MessageBean.ContentDetails contentDetails = JsonParse.getInstance().getObjectFromJson(custom, MessageBean.ContentDetails.class);

        if (contentDetails != null) {
            // An empty mpiName yields "我的报告单". Otherwise the sender name from the "name" extension
            // field is placed before "的报告单", so the name shown is not mpiName itself.
            tvTitle.setText((TextUtils.isEmpty(contentDetails.mpiName)? "我" : message.ext().get("name")) + "的报告单");
            tvContent.setText(contentDetails.testItemName);
        } else {
            tvTitle.setText("");
            tvContent.setText("");
        }

        // The label, divider and icon are set the same way whatever the report holds.
        tvLabel.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        ivPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_xin_baogaodan));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }
}
