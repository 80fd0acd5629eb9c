/*
 * Draws a card for a doctor: a two-part name line, a two-part department line, a round avatar
 * loaded from the server, and a QR icon that opens the team QR screen. init takes the layout id
 * and the doctor from a GroupCardParam. onCreateView binds the views, draws them and registers
 * with EventBus, and onDestroy unregisters. The host can later swap the doctor with setDoctor,
 * which redraws, or set the group with setGroup, which the QR icon reads only when tapped. A
 * GroupInfoChangedEvent for the same doctor id reloads just the avatar.
 */
package com.syteza.ngaridoctor.me;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.publicmodule.qrcode.QRCodeSingleTeamActivity;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

public class GroupCardFragment extends SysFragment {
    private View rootView;
    private ImageView photo;
    private TextView name;
    private TextView department;
    private Doctor doctor;
    /**
     * Used only by the QR click. It stays null until setGroup is called, and while it is null the
     * icon does nothing.
     */
    private GetLoginUserInfoResponse.Groups group;
    private ImageView qrcodeIcon;

    @Override
    protected void init(Object fragmentParam) {
        // The fragment parameter must be a GroupCardParam. Its layout id becomes layoutId, which
        // getLayoutResource hands back to the base class.
        GroupCardParam param = (GroupCardParam) fragmentParam;
        layoutId = param.getLayoutId();
        doctor = param.getDoctor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the root view from the layout that getLayoutResource returns; the
        // lookups below search inside it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        photo = (ImageView) rootView.findViewById(R.id.photo);
        name = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.name);
        department = (TextView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.dep);
        qrcodeIcon = (ImageView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.qrcode_icon);
        qrcodeIcon.setOnClickListener(new ClickListener(){
            @Override
            public void onClickInternal(View v) {
                // Opens the team QR screen only once a group is set and its member doctor has a
                // non-null id.
                if(group != null && group.getMemberDoctor().getDoctorId() != null){
                    QRCodeSingleTeamActivity.start5(getActivity(), group);
                }
            }
        });
        updateDoctorInfo();
        // Paired with the unregister call in onDestroy; between the two, onEventMainThread
        // receives avatar updates.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    /**
     * Writes into the bound views, so onCreateView must have run first. With no doctor it returns
     * early and the layout's defaults stay.
     */
    private void updateDoctorInfo() {
        if (doctor == null)
            return;
        String doctorName = doctor.getName();
        String proTitle = doctor.getProTitleText();
        String organProfession = doctor.organProfessionText;
        String organText = doctor.getOrganText();
        String photoUrl = doctor.getPhoto();
        // The name and title are joined by two spaces, hence the +2 offsets. A 3-character name
        // and a 4-character title give 9 characters, with spans over 0–3 and 5–9 that leave the
        // gap unstyled. Both parts use 17dp converted to pixels.
        SpannableString doc_title = new SpannableString(doctorName + "  " + proTitle);
        doc_title.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(17)), 0, doctorName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        doc_title.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(17)), doctorName.length() + 2, doctorName.length() + 2 + proTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setText(doc_title);

        // Same pattern at 15dp, for the profession text followed by the organization text.
        SpannableString department_title = new SpannableString(organProfession + "  " + organText);
        department_title.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), 0, organProfession.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        department_title.setSpan(new AbsoluteSizeSpan(DisplayUtils.dpToPxInt(15)), organProfession.length() + 2, organProfession.length() + 2 + organText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        department.setText(department_title);
        if (photoUrl != null) {
            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(this.mActivity);
            bitmapUtils.configDefaultLoadingImage(R.drawable.group_default_round).configDefaultLoadFailedImage(R.drawable.group_default_round);
            // Caps the decoded bitmap at the screen size scaled down by 3; the loading and failure
            // placeholders are both group_default_round.
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this.mActivity).scaleDown(3));
            // The URL is the API base, the stored photo path and the avatar size suffix joined
            // directly.
            String imageid = Config.apiUrl + photoUrl + SysImageSizeConfig.DoctorAvatar;
            bitmapUtils.display(photo, imageid, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View imageView, String url, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // Both the success and the failure callback crop to a circle, so the avatar
                    // stays round whether the photo or the fallback drawable is shown.
                    setBitmap(imageView, ShapeUtils.toCircleBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(View imageView, String url, Drawable drawable) {
                    setBitmap(imageView, ShapeUtils.toCircleBitmap(drawable));
                }
            });
        } else {
            // Without a photo path the default round image is set directly and nothing is loaded
            // over the network.
            photo.setImageResource(R.drawable.group_default_round);
        }
    }

    // Reloads the avatar when this group's photo has changed
    public void onEventMainThread(GroupInfoChangedEvent event) {
        int groupDoctorId = event.groupDoctorId;
        String photo_p = event.photo;
        // Only an event for this card's doctor id with a non-empty photo path triggers a reload.
        // The doctor object is not changed, so the name and department lines stay as they are.
        if (groupDoctorId == doctor.getDoctorId() && !StringUtils.isEmpty(photo_p)) {
            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(this.mActivity);
            bitmapUtils.configDefaultLoadingImage(R.drawable.group_default_round).configDefaultLoadFailedImage(R.drawable.group_default_round);
            bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this.mActivity).scaleDown(3));
            // Built the same way as the URL in updateDoctorInfo, but from the event's photo path.
            String imageid = Config.apiUrl + photo_p + SysImageSizeConfig.DoctorAvatar;
            bitmapUtils.display(photo, imageid, new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View imageView, String url, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    setBitmap(imageView, ShapeUtils.toCircleBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(View imageView, String url, Drawable drawable) {
                    setBitmap(imageView, ShapeUtils.toCircleBitmap(drawable));
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Replaces the doctor and redraws at once, so the views must already be bound.
     */
    public void setDoctor(Doctor doctor) {
        this.doctor = doctor;
        updateDoctorInfo();
    }

    /**
     * Only stores the group. Nothing is redrawn, because the group is read only when the QR icon
     * is tapped.
     */
    public void setGroup(GetLoginUserInfoResponse.Groups group) {
        this.group = group;
    }

    /**
     * Fragment parameter that carries the doctor on top of the layout id from SysFragmentParam;
     * init reads both.
     */
    public static class GroupCardParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
        private Doctor doctor;

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return this.doctor;
        }

    }
}
