/*
 * Draws a grey tip row with the avatar hidden, taking its text from one of three sources. A tips
 * string read from the message URI is shown with a name in front unless it already contains the
 * doctor's name. Without a tips string, a giftIcon attribute turns the row into a yellow gift
 * notice with an icon; otherwise the raw JSON parameter is shown on the plain background. A tips
 * string that contains a certain keyword also posts GroupNameChangedEvent on EventBus.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.event.GroupNameChangedEvent;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.ypy.eventbus.EventBus;

/**
 * 带图片的 灰色Tips
 */

public class EaseChatTips extends EaseChatRow {


    private TextView tvMessage;
    private ImageView iv_userhead;
    private ImageView ivPhoto;
    private LinearLayout linearLayout;

    /**
     * Tips text from the message URI; it is null when the text is missing or could not be read,
     * and it chooses the branch in onSetUpView.
     */
    private String mDetail;

    public EaseChatTips(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                R.layout.ease_row_tips, this);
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
        iv_userhead.setVisibility(View.GONE);
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        // Any exception from reading the tips string is ignored. mDetail is then null,
        // so the gift or plain branch runs.
        Uri uri = MessageTxtImageUtils.getUri(message);
        try {
            mDetail = MessageTxtImageUtils.getTipsString(uri);
        } catch (Exception e) {
            mDetail = null;
        }
        if (mDetail == null) {
            String giftIcon = message.getStringAttribute("giftIcon", "");
            if (!StringUtils.isEmpty(giftIcon)) {
                String name = message.getStringAttribute("name", "");
                SpannableString ss = new SpannableString(name + " 送给您  " + message.getStringAttribute("giftName", ""));
                // For example, the name "Li" makes the prefix 2 + 6 characters long; the span
                // starts at 7, the last space, and colours through the gift name.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6C1C")), name.length() + 5, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvMessage.setText(ss);
                ivPhoto.setVisibility(View.VISIBLE);
                // The icon URL is Config.apiUrl plus the giftIcon path plus the raw size suffix;
                // the application context means the load is not tied to this view's screen.
                Glide.with(AppBootstrap.getInstance().getContext())
                        .load(Config.apiUrl + giftIcon + SysImageSizeConfig.RawImage.toString())
                        .centerCrop()
                        .into(ivPhoto);
                // Both branches set the icon visibility and the background, so a reused row never
                // keeps the other style.
                linearLayout.setBackground(getResources().getDrawable(R.drawable.ease_tips_bg_yellow));
            } else {
                ivPhoto.setVisibility(View.GONE);
                linearLayout.setBackground(getResources().getDrawable(R.drawable.ease_tips_bg));
                tvMessage.setText(MessageTxtImageUtils.getJsonParam(uri));
            }
        } else {
            String doctorName = message.getStringAttribute("doctorName", "");
            // An empty doctorName is contained in every string, so the text then gets no visible
            // prefix.
            if (mDetail.contains(doctorName)) {
                if (mDetail.contains("“")) {
                    // When the text has a quote mark, EaseCommonUtils.isSameDoctor decides whether
                    // it is shown as is or with doctorName in front.
                    if (EaseCommonUtils.isSameDoctor(mDetail, doctorName)) {
                        tvMessage.setText(mDetail);
                    } else {
                        tvMessage.setText(doctorName.concat(mDetail));
                    }
                } else {
                    tvMessage.setText(mDetail);
                }

            } else {
                // Text without the name gets the sender's doctorName in front for received
                // messages, or a fixed word for sent ones.
                String name = message.direct() == EMMessage.Direct.RECEIVE ? message.getStringAttribute("doctorName", "") : "你";
                tvMessage.setText(name.concat(mDetail));
            }
            // Any tips text with this keyword posts GroupNameChangedEvent whenever onSetUpView
            // runs for the row.
            if (mDetail.contains("修改")) {
                EventBus.getDefault().post(new GroupNameChangedEvent());
            }
        }
    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onUpdateView() {

    }
}
