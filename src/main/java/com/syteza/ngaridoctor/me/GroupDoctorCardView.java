/*
 * Shows one team member's card: the doctor's name and title on one line, the department on the
 * next, a round avatar, and a QR icon that opens the team QR screen. setDoctor stores the doctor
 * and fills every view through refreshInfo. setGroup only stores the group that the QR click
 * reads, so the two setters can be called in either order. A GroupInfoChangedEvent with a matching
 * doctor id reloads just the avatar and leaves the texts alone. setDoctor must run before such an
 * event arrives, because the handler reads the stored doctor.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.publicmodule.qrcode.QRCodeSingleTeamActivity;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import eh.entity.base.Doctor;

public class GroupDoctorCardView extends RelativeLayout {

    /**
     * Kept for the image loader and for starting the QR activity from the click handler.
     */
    private Context context;
    private ImageView photoView;
    private TextView nameView;
    private TextView departmentView;
    private Doctor doctor;
    private ImageView qrcodeIcon;
    /**
     * Stays null until setGroup is called, and while it is null a tap on the QR icon does nothing.
     */
    private GetLoginUserInfoResponse.Groups group;

    public GroupDoctorCardView(Context context) {
        super(context, null);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_group_card, this);
        photoView = (ImageView) findViewById(com.hyphenate.easeui.R.id.photo);
        nameView = (TextView) findViewById(R.id.name);
        departmentView = (TextView) findViewById(R.id.dep);
        qrcodeIcon = (ImageView) findViewById(R.id.qrcode_icon);
        qrcodeIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Tapping the QR icon before setGroup, or for a group whose member doctor has no
                // id, is ignored rather than opening an empty QR screen.
                if (group == null){
                    return;
                }
                if (group.getMemberDoctor().getDoctorId() == null){
                    return;
                }
                QRCodeSingleTeamActivity.start5(GroupDoctorCardView.this.context,group);
            }
        });
    }


    /**
     * Builds both text lines as spannables and then starts the avatar load; a null doctor leaves
     * the inflated layout untouched.
     */
    private void refreshInfo() {
        if (doctor == null) {
            return;
        }

        String nameText = doctor.getName();
        String nameAppendText = doctor.getProTitleText();
        String departmentTitle = doctor.organProfessionText;
        String departmentContent = doctor.getOrganText();
        String photo = doctor.getPhoto();
        int nameTextSize = 17;
        int departmentTextSize = 15;
        // The two-space gap is why the second span starts at nameText.length() + 2: for name "Li"
        // and title "Prof" the text is "Li  Prof", and the spans cover [0,2) and [4,8).
        String allName = nameText + "  " + nameAppendText;
        SpannableString name = new SpannableString(allName);
        // Both parts get the same 17dp size converted to pixels, so the title is not drawn smaller
        // than the name; the title text must be non-null because its length sets the span end.
        name.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(nameTextSize)), 0, nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(nameTextSize)), nameText.length() + 2, nameText.length() + 2 + nameAppendText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameView.setText(name);
        String allDepartmentText = departmentTitle + "  " + departmentContent;
        SpannableString department = new SpannableString(allDepartmentText);
        // Same layout as the name line, with a 15dp size: title span [0, title length), content
        // span starting two characters after the title.
        department.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(departmentTextSize)), 0, departmentTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        department.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(departmentTextSize)), departmentTitle.length() + 2, departmentTitle.length() + 2 + departmentContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        departmentView.setText(department);

        // Without a photo path the default round group image is shown and no network load is
        // started.
        if (photo != null) {
            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(com.hyphenate.easeui.R.drawable.group_default_round);
            bitmapUtils.configDefaultLoadFailedImage(com.hyphenate.easeui.R.drawable.group_default_round);
            // Caps decoded bitmaps at a third of the screen size, which is enough for a small
            // avatar.
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
            // The request URL is the API base, then the relative photo path, then the avatar size
            // suffix.
            bitmapUtils.display(photoView, Config.apiUrl + photo + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    // Loaded bitmaps are cropped to a circle before they are set, so the avatar
                    // always appears round.
                    setBitmap(container, ShapeUtils.toCircleBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    // The drawable given on failure is cropped round as well, so the failed state
                    // matches a loaded avatar.
                    setBitmap(container, ShapeUtils.toCircleBitmap(drawable));
                }
            });
        } else {
            photoView.setImageResource(com.hyphenate.easeui.R.drawable.group_default_round);
        }
    }

    /**
     * Handles a photo change for a team. Events for other doctor ids return early, and the stored
     * doctor must already be set because its id is read here.
     */
    public void onEventMainThread(GroupInfoChangedEvent event) {
        int groupDoctorId = event.groupDoctorId;
        String photo = event.photo;
        if (groupDoctorId != doctor.getDoctorId()){
            return;
        }
        // An empty photo path keeps the current avatar instead of falling back to the default
        // image.
        if (!StringUtils.isEmpty(photo)) {
            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(com.hyphenate.easeui.R.drawable.group_default_round);
            bitmapUtils.configDefaultLoadFailedImage(com.hyphenate.easeui.R.drawable.group_default_round);
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
            bitmapUtils.display(photoView, Config.apiUrl + photo + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    setBitmap(container, ShapeUtils.toCircleBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    setBitmap(container, ShapeUtils.toCircleBitmap(drawable));
                }
            });
        }
    }

    /**
     * Replacing the doctor redraws the whole card at once.
     */
    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
        refreshInfo();
    }

    /**
     * Only stores the group; nothing is redrawn, since the group is used solely by the QR click.
     */
    public void setGroup(GetLoginUserInfoResponse.Groups group) {
        this.group = group;
    }
}
