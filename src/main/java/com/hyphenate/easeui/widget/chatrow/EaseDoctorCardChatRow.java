/*
 * Chat row that shows a doctor's business card. onSetUpView parses a Doctor from the JSON
 * parameter in the message URI on every call, with no cache. It then fills the name and the
 * profession and organisation text, loads the avatar and sets the fixed 医生名片 label. A failed parse
 * is only logged, so the views keep whatever they showed before.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.SysImageSizeConfig;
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

import eh.entity.base.Doctor;

public class EaseDoctorCardChatRow extends EaseChatRow {

    private ImageView ivPhoto;
    private TextView tvName;
    private TextView tvDepartmentHospital;
    private TextView tvLabel;

    private LinearLayout bubble;
    EMTextMessageBody mEMTextMessageBody;

    public EaseDoctorCardChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_doctorcard :
                        R.layout.ease_row_doctorcard_send,
                this);
    }

    @Override
    protected void onFindViewById() {
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        tvName = (TextView) findViewById(R.id.tvTitle);
        // The card reuses the shared title and content view IDs for the name and the department
        // and hospital line.
        tvDepartmentHospital = (TextView) findViewById(R.id.tvContent);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
    }

    @Override
    protected void onUpdateView() {

    }

    private Doctor mDoctor;

    @Override
    protected void onSetUpView() {
        mEMTextMessageBody = (EMTextMessageBody) message.getBody();
        String id = message.getStringAttribute("busId", "");
        Uri uri = MessageTxtImageUtils.getUri(this.message);
        mDoctor = JsonParse.getInstance().getObjectFromJson(
                MessageTxtImageUtils.getJsonParam(uri), Doctor.class);
        if (mDoctor == null) {
            LogUtils.e(mEMTextMessageBody.getMessage());
            return;
        }
        tvName.setText(mDoctor.name);
        // Profession and organisation are joined by two spaces. StringBuilder.append writes a null
        // field as the text null.
        tvDepartmentHospital.setText(
                new StringBuilder().append(mDoctor.organProfessionText).append("  ")
                        .append(mDoctor.organText).toString()
        );
        // The context must be a SysFragmentActivity, which supplies the rounded-corner
        // transformation.
        SysFragmentActivity activity = (SysFragmentActivity) context;
        com.android.sys.component.hintview.RoundedCornerTransformation transformation = activity.getGlideRoundTransforms();
        // Placeholder and error use the same choice: a team gets group_default, otherwise gender
        // code 1 gets doctor_male and any other code gets doctor_female.
        Glide.with(AppBootstrap.getInstance().getContext())
                .load(Config.apiUrl + mDoctor.getPhoto() + SysImageSizeConfig.DoctorAvatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(transformation)
                .error(mDoctor.getTeams() ? R.drawable.group_default : mDoctor.getGender().equals("1") ? R.drawable.doctor_male : R.drawable.doctor_female)
                .placeholder(mDoctor.getTeams() ? R.drawable.group_default : mDoctor.getGender().equals("1") ? R.drawable.doctor_male : R.drawable.doctor_female)
                .into(ivPhoto);
        tvLabel.setText("医生名片");
    }

    @Override
    protected void onBubbleClick() {

    }

}
