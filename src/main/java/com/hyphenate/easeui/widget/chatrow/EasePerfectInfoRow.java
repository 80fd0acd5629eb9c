/*
 * Shows a fixed card asking the patient to complete identity information, choosing the receive or
 * send layout by message direction. The title, text, label and icon are constants, so every
 * message of this kind looks the same whatever its content, and clicks do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

/**
 * 完善信息卡片
 */

public class EasePerfectInfoRow extends EaseChatRow {
    private ImageView iv_Photo;
    private TextView tv_Content;
    private TextView tv_Title;
    private TextView tv_Label;
    private View view;
    EMTextMessageBody mEMTextMessageBody;

    public EasePerfectInfoRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        iv_Photo = (ImageView) findViewById(R.id.ivPhoto);
        tv_Content = (TextView) findViewById(R.id.tvContent);
        tv_Title = (TextView) findViewById(R.id.tvTitle);
        tv_Label = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onSetUpView() {
        // The cast throws ClassCastException if the message body is not a text body.
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        //标题
        tv_Title.setText("完善信息");
        // The text says that issuing a prescription requires the patient to complete identity
        // information.
        tv_Content.setText("开具处方需要患者完善身份信息。");
        tv_Label.setText("完善信息");

        //图片
        iv_Photo.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_ease_ui_xin_baogaodan));
    }

    @Override
    protected void onUpdateView() {

    }

    /**
     * A bubble click has no effect on this card.
     */
    @Override
    protected void onBubbleClick() {

    }
}
