/*
 * Chat row that renders a Detail record as a compact card: avatar, a title of name, age and sex,
 * the description and a business-type label. onSetUpView parses the Detail from the JSON parameter
 * in the message URI, reusing mDetail while its id matches busId. It then picks the label and
 * colours from the busType extension. For busType 2, 3 and 7, initBackColor tints the bubble with
 * the primary colour and turns the text white, but only on received rows.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.HintDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.cdr.Detail;

public class EaseDetailChatRow extends EaseChatRow {

    private ImageView ivPhoto;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvLabel;
    private LinearLayout bubble;
    EMTextMessageBody mEMTextMessageBody;

    public EaseDetailChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_image_and_txt_receive :
                        R.layout.ease_row_image_and_txt_send,
                this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        bubble = (LinearLayout) findViewById(R.id.bubble);
    }

    @Override
    protected void onUpdateView() {

    }

    /**
     * Cached parse result, kept across onSetUpView calls while its id matches the message's busId.
     */
    private Detail mDetail;

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        String id = message.getStringAttribute("busId","");
        // Parsing is skipped when the cached id already equals busId, which is empty when the
        // attribute is absent.
        if (mDetail == null || !(mDetail.getId() + "").equals(id)) {
            Uri uri = MessageTxtImageUtils.getUri(this.message);
            mDetail = JsonParse.getInstance().getObjectFromJson(
                    MessageTxtImageUtils.getJsonParam(uri), Detail.class);
        }
        // On a parse failure the raw text is logged and the views are cleared.
        if (mDetail == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            tvTitle.setText("");
            tvContent.setText("");
            ivPhoto.setImageDrawable(null);
            return;
        }
        // The context must be a SysFragmentActivity, which supplies the rounded-corner Glide
        // transformation.
        SysFragmentActivity activity = (SysFragmentActivity) context;
        com.android.sys.component.hintview.RoundedCornerTransformation transformation = activity.getGlideRoundTransforms();

        // The placeholder uses the first character of the name. An empty or missing name gets no
        // placeholder.
        String patientName = mDetail.getName();
        HintDrawable hintDrawable = TextUtils.isEmpty(patientName) ? null
                : HintDrawable.rounded(patientName.substring(0, 1));
        Glide.with(AppBootstrap.getInstance().getContext())
                .load(Config.apiUrl + mDetail.mpiPhoto + SysImageSizeConfig.DoctorAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(transformation)
                .placeholder(hintDrawable)
                .into(ivPhoto);
        // Example: name A, age 30 and sex code 1 give "A 30岁 男". Any sex code other than 1 gives
        // 女.
        tvTitle.setText(new StringBuilder().append(mDetail.getName()).append(" ")
                .append(mDetail.getAge()).append("岁 ").append(mDetail.getSex().equals("1") ? "男" : "女").toString());
        tvContent.setText(mDetail.getDesc());
        // busType 2, 3 and 7 get the labels 问诊, 在线复诊 and 专家解读 plus the tinted style. Other values
        // leave the label text as the layout set it and use black, secondary and light grey text.
        if (message.ext().get("busType").equals("2")) {
            tvLabel.setText("问诊");
            initBackColor();
        } else if (message.ext().get("busType").equals("3")) {
            tvLabel.setText("在线复诊");
            initBackColor();
        } else if (message.ext().get("busType").equals("7")) {
            tvLabel.setText("专家解读");
            initBackColor();
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.black));
            tvContent.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
            tvLabel.setTextColor(Color.parseColor("#BFBFBF"));
        }
    }

    private void initBackColor() {
        // Sent rows keep the layout's bubble and text colours.
        if (message.direct() == EMMessage.Direct.RECEIVE) {
            // From Lollipop on, the existing background is tinted through its tint list. Older
            // versions wrap ease_detail_back_recieve with DrawableCompat, tint it and set it as
            // the new background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bubble.setBackgroundTintList(getResources().getColorStateList(R.color.ngr_colorPrimary));
            } else {
                Drawable myDrawable = ContextCompat.getDrawable(this.context, R.drawable.ease_detail_back_recieve);
                Drawable drawable = DrawableCompat.wrap(myDrawable);
                int color = ContextCompat.getColor(context, R.color.ngr_colorPrimary);
                DrawableCompat.setTint(drawable, color);
                bubble.setBackground(drawable);
            }
            tvTitle.setTextColor(getResources().getColor(R.color.white));
            tvContent.setTextColor(getResources().getColor(R.color.white));
            tvLabel.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    protected void onBubbleClick() {

    }

}
