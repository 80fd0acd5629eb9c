/*
 * Chat row for a consultation reply: a text line with coloured spans and an optional grid of image
 * thumbnails. handleData fills mRepContent and mImgUrls from the message's extension map.
 * onSetUpView then shows the grid only when there are URLs and styles the text. MyGvAdapter
 * renders each URL as a square thumbnail that opens a full-screen photo pager at its position.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.DocTag;
import com.hyphenate.easeui.ui.PurePhotoPageActivity;

import java.util.ArrayList;
import java.util.Map;

public class EaseConsultReplyChatRow extends EaseChatRow {
    private ImageView mIvHead;
    private TextView mTvTimestamp;
    private TextView mTvRepContent;
    private GridView mGvImg;
    /**
     * Full image URLs, each a server ID prefixed with apiUrl, shared by the grid adapter and the
     * photo pager.
     */
    private ArrayList<String> mImgUrls;
    /**
     * Reply text set by handleData and wrapped in a SpannableString right after it in onSetUpView.
     */
    private String mRepContent;

    public EaseConsultReplyChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_consult_reply :
                        R.layout.ease_row_consult_reply_send,
                this);
    }

    @Override
    protected void onFindViewById() {
        mIvHead = (ImageView) findViewById(R.id.iv_userhead);
        mTvTimestamp = (TextView) findViewById(R.id.timestamp);
        mTvRepContent = (TextView) findViewById(R.id.tv_content);
        mGvImg = (GridView) findViewById(R.id.gv_img);
    }

    @Override
    protected void onSetUpView() {
        handleData();
        if (CollectionUtils.isNotEmpty(mImgUrls)) {
            mGvImg.setVisibility(View.VISIBLE);
            // A new adapter is created on each setup, and it reads mImgUrls directly, so the grid
            // reflects the list handleData just built.
            mGvImg.setAdapter(new MyGvAdapter());
        } else {
            mGvImg.setVisibility(View.GONE);
        }
        SpannableString styledText = new SpannableString(mRepContent);
        //前 4个字符  颜色323232  后边逗号之间颜色
        String color1 = "#323232";
        String color2 = "#818181";
        // Characters 0 to 3 are dark, character 4 keeps the default colour, and character 5 onward
        // is grey. In "会诊意见：..." the label and colon are split this way. For shorter text the
        // span bounds are clamped to its length.
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor(color1)), 0, Math.min(4, mRepContent.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(Color.parseColor(color2)), Math.min(5, mRepContent.length()), mRepContent.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mTvRepContent.setText(styledText);
    }

    /**
     * Two extension keys are handled in order. For reportImgs, the body text has every [图片] marker
     * removed and the key's comma-separated IDs are collected. For custom, a JSON object is parsed
     * into CustomBeanForMeetingOpinion and its text gets the 会诊意见： prefix. When both keys exist,
     * the custom branch replaces the first one's text and URLs, unless an empty reportImgs value
     * has already returned.
     */
    private void handleData() {
        Map<String, Object> stringObjectMap = message.ext();
        //系统消息携带图片地址和报告文字描述
        if (stringObjectMap != null &&
                message.ext().containsKey("reportImgs")) {
            //去掉消息前缀"[图片]"
            mRepContent = ((EMTextMessageBody) message.getBody()).getMessage().replace("[图片]", "");
            mImgUrls = new ArrayList<>();
            if (TextUtils.isEmpty(message.ext().get("reportImgs").toString())) {
                return;
            }
            // Example: reportImgs "12,34" yields apiUrl + "12" and apiUrl + "34". No trimming is
            // done, so a space after a comma stays in the URL.
            for (String imgurl : message.ext().get("reportImgs").toString().split(",")) {
                mImgUrls.add(Config.apiUrl + imgurl);
            }
        }
        //所有会议消息打包过来的接口
        if (message.ext() != null && message.ext().containsKey("custom")) {
            mImgUrls = new ArrayList<>();
            CustomBeanForMeetingOpinion customBeanForMeetingOpinion =
                    JsonParse.getInstance().getObjectFromJson(message.ext().get("custom").toString(),
                            CustomBeanForMeetingOpinion.class);
            mRepContent = "会诊意见：" + customBeanForMeetingOpinion.text;
            // An empty images field leaves mImgUrls empty, so onSetUpView hides the grid.
            if (TextUtils.isEmpty(customBeanForMeetingOpinion.images)) {
                return;
            }
            for (String imgurl : customBeanForMeetingOpinion.images.split(",")) {
                mImgUrls.add(Config.apiUrl + imgurl);
            }
        }
    }

    /**
     * Maps each URL, in order, to an image DocTag of type 0.
     */
    private ArrayList<DocTag> convertData() {
        ArrayList<DocTag> docTags = new ArrayList<>();
        for (String imgurl : mImgUrls) {
            docTags.add(new DocTag(0, imgurl));
        }
        return docTags;
    }

    @Override
    protected void onUpdateView() {

    }

    class MyGvAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImgUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // New cells are square ImageViews of space_135 pixels stretched with FIT_XY. The
            // holder is stored as the view's own tag, so a recycled view hands it back.
            if (convertView == null) {
                vh = new ViewHolder();
                vh.iv = new ImageView(context);
                vh.iv.setLayoutParams(
                        new AbsListView.LayoutParams(
                                context.getResources().getDimensionPixelSize(R.dimen.space_135),
                                context.getResources().getDimensionPixelSize(R.dimen.space_135)));
                vh.iv.setScaleType(ImageView.ScaleType.FIT_XY);
                vh.iv.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Glide replaces whatever a recycled cell showed with this position's image, showing
            // loading_wave_1 until it arrives.
            Glide.with(context)
                    .load(mImgUrls.get(position))
                    .placeholder(R.drawable.loading_wave_1)
                    .into(vh.iv);
            // The listener is set again on each bind, so a recycled cell opens the pager at its
            // current position rather than the one it was created for.
            vh.iv.setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    PurePhotoPageActivity.startActivity(context, mImgUrls, position, true);
                }
            });
            return vh.iv;
        }

        class ViewHolder {
            ImageView iv;
        }
    }

    @Override
    protected void onBubbleClick() {

    }

    /**
     * Target of the custom JSON, filled by field name. images holds comma-separated IDs in the
     * same form as reportImgs.
     */
    public static class CustomBeanForMeetingOpinion {
        public String text;
        public String images;
        public String msgType;
    }
}
