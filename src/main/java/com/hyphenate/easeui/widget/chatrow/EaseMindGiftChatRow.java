/*
 * Shows a gift sent to a doctor as an image-and-text card, choosing the receive or send layout by
 * message direction. The gift data is a JSON parameter taken from a URI that MessageTxtImageUtils
 * derives from the message, and it is parsed into a MindGift. The gift name decides between a
 * named card and a generic one. The gift icon is loaded from the API host with Glide, and clicks
 * do nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.MindGift;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

/**
 * 医生 送心意
 */
public class EaseMindGiftChatRow extends EaseChatRow {
    private ImageView ivPhoto;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvLabel;
    private View view;
    private MindGift mindGift;

    EMTextMessageBody mEMTextMessageBody;

    public EaseMindGiftChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvDescription = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        //自定义字段
        Uri imageUrl = MessageTxtImageUtils.getUri(message);
        String jsonParam = MessageTxtImageUtils.getJsonParam(imageUrl);
        // If parsing fails, the body text is logged and setup stops early. The title, text and
        // image then keep what the layout shows, and the label and divider stay visible.
        mindGift = JsonParse.getInstance().getObjectFromJson(jsonParam, MindGift.class);

        if(mindGift == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        //内容
        if(!StringUtils.isEmpty(mindGift.giftName)){
            tvTitle.setText(mindGift.giftName);
            // The description joins the sender name from the "name" extension field with the gift
            // name; for example, a gift named Flowers gives the sender name followed by
            // "给您送心意[Flowers]".
            tvDescription.setText(message.ext().get("name") + "给您送心意[" + mindGift.giftName + "]");
        }else {
            // Without a gift name, the card falls back to fixed generic texts.
            tvTitle.setText("心意");
            tvDescription.setText("您给医生送心意");
        }

        // The icon URL is the API base URL, then the gift's icon path, then the raw-size suffix.
        // The placeholder shows until the image loads, and the result is cropped to 160 by 160.
        Glide.with(AppBootstrap.getInstance().getContext())
                .load(Config.apiUrl  + mindGift.giftIcon + SysImageSizeConfig.RawImage.toString())
                .placeholder(R.drawable.ngr_ease_ui_pennants_icon)
                .centerCrop()
                .override(160,160)
                .into(ivPhoto);

        // Whenever a gift was parsed, the label and the divider are hidden.
        tvLabel.setVisibility(View.GONE);
        view.setVisibility(GONE);
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }

}
