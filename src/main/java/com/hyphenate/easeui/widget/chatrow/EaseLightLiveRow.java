/*
 * Shows a chat message as a light-live course card, choosing the receive or send layout by message
 * direction. The title and introduction come from a JSON string in the message's "custom"
 * extension field, which is parsed into a course object and kept in a field. A click on the bubble
 * uses that object's course id to open the course detail route. A click therefore does something
 * only after onSetUpView has run and parsing gave a result.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.http.model.CourseBean;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;

/**
 * 轻直播聊天页面
 */

public class EaseLightLiveRow extends EaseChatRow {
    private TextView mTvTitle;
    private TextView mTvContent;
    private View view;
    private TextView mTvLabel;
    private ImageView mIvPhoto;

    EMTextMessageBody mEMTextMessageBody;

    /**
     * Filled by onSetUpView and read by onBubbleClick; null when the custom field could not be
     * parsed into a course.
     */
    private CourseBean courseBean;

    public EaseLightLiveRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_image_and_txt_receive : R.layout.ease_row_image_and_txt_send, this);
    }

    @Override
    protected void onFindViewById() {
        mIvPhoto = (ImageView) findViewById(R.id.ivPhoto);
        mTvContent = (TextView) findViewById(R.id.tvContent);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvLabel = (TextView) findViewById(R.id.tvLabel);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();

        //自定义字段
        String custom = (String) message.ext().get("custom");
        // When this yields null, the card shows an empty title and empty content, and bubble
        // clicks are ignored.
        courseBean = JsonParse.getInstance().getObjectFromJson(custom,CourseBean.class);

        mTvTitle.setText(courseBean != null ? courseBean.courseName : "");
        mTvContent.setText(courseBean != null ? courseBean.courseIntroduce : "");
        // The label and photo are fixed and do not depend on the parsed course.
        mTvLabel.setText("名医直播");

        mIvPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.ngr_easeui_share_empty));
    }

    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {
        if (courseBean == null) {
            return;
        }
        // Opens the course detail screen through ARouter with the parsed course id, type 0 and
        // needNext set to true.
        ARouter.getInstance().build("/lightlive/coursedetail")
                .withInt("courseId",courseBean.courseId)
                .withInt("type",0)
                .withBoolean("needNext",true)
                .navigation(context);
    }
}
