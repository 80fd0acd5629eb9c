/*
 * Shows a report-success or patient-data notice as a system row with the avatar and nickname
 * hidden. The JSON payload is taken from a percent-encoded parameter of the message URI, then
 * decoded and parsed with Jackson. A report-success message uses the two entries of its msg array
 * as title and tip, and picks the icon from the title text. A patient-data message puts
 * doctorTitle and doctorMsg on two lines and greys the part after the full-width exclamation mark.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.utils.JsonParse;
import com.fasterxml.jackson.databind.JsonNode;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.MessageTxtImageUtils;

import java.io.IOException;

/**
 * Chat row for report success messages
 */

public class EaseChatReportSuccess extends EaseChatRow {

    /**
     * Title line; in the patient-data case it holds the whole styled two-line text.
     */
    private TextView mTextViewName;
    private TextView mTvContent;
    private ImageView mChatrowiIcon;

    public EaseChatReportSuccess(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(R.layout.ease_chat_report_success, this);

    }

    @Override
    protected void onFindViewById() {
        mTextViewName = (TextView) findViewById(R.id.tv_name);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mChatrowiIcon = (ImageView) findViewById(R.id.ease_chatrow_icon);
    }

    /**
     * Nothing to refresh here; all content is set once in onSetUpView.
     */
    @Override
    protected void onUpdateView() {

    }

    @Override
    protected void onBubbleClick() {

    }

    @Override
    protected void onSetUpView() {
        userAvatarView.setVisibility(GONE);
        usernickView.setVisibility(GONE);
        String str = MessageTxtImageUtils.getJsonParam(MessageTxtImageUtils.getUri(message));
        // The parameter arrives percent-encoded and must be decoded before Jackson can parse it.
        str = Uri.decode(str);

        if (MessageTxtImageUtils.isReportSuccess(message)) {
            try {
                JsonNode node = JsonParse.getInstance().jsonMapper().readTree(str);
                // msg is read as an array: element 0 is the title and element 1 is the tip text.
                String title = node.get("msg").get(0).asText();
                // A title that contains this literal keyword gets the first drawable; every other
                // title gets the second.
                if (title.contains("报到")) {
                    mChatrowiIcon.setBackgroundResource(R.drawable.ease_chat_bdcg);
                } else {
                    mChatrowiIcon.setBackgroundResource(R.drawable.ease_chat_yz);
                }
                mTextViewName.setText(title);
                String msgTips = node.get("msg").get(1).asText();
                mTvContent.setText(msgTips);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (MessageTxtImageUtils.isPerfectpatientdata(message)) {
            try {

                findViewById(R.id.textView_click).setVisibility(View.INVISIBLE);
                JsonNode node = JsonParse.getInstance().jsonMapper().readTree(str);
                // Without doctorTitle the row is left as inflated.
                if (node.get("doctorTitle") == null) return;
                // path() rather than get() is used here, so a missing doctorMsg yields an empty
                // string and the text becomes the title plus a newline.
                String text = node.get("doctorTitle").asText().concat("\n").concat(node.path("doctorMsg").asText());
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // For example, in "Hi！Text" the mark is at index 2, so the span covers index 3 to
                // the end; with no mark, indexOf gives -1, the start becomes 0, and the whole text
                // is greyed.
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.ngr_textColorSecondary)), text.indexOf("！") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTextViewName.setText(style);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
