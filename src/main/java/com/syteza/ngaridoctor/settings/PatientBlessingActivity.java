/*
 * Shows one patient's blessing card, which closes on a tap outside or on the close icon. start()
 * packs a WishCard into the "wishcard" extra. initViews reads it back, fills in the name, the
 * reformatted send date and the description, loads the gift icon as the card's background, shows
 * the patient's avatar, and then reports the card as read to the server.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.WishCard;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.settings.http.request.MindGiftService_setBlessCardToRead;

import eh.entity.mpi.Patient;

import java.io.Serializable;

/**
 * 患者祝福语弹窗
 */
@Route(path = "/settings/patientbless")
public class PatientBlessingActivity extends SysFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_settings_activity_patient_blessing);
        initViews();
    }

    /**
     * The extra key written here must match the one initViews reads.
     */
    public static void start(Context context, WishCard loadingStatusModel) {
        Intent intent = new Intent(context, PatientBlessingActivity.class);
        intent.putExtra("wishcard", loadingStatusModel);
        context.startActivity(intent);
    }

    /**
     * A mindGiftId of 0 is treated as "no card id" and no request is sent. Both callbacks ignore
     * the outcome, so a failed mark is neither retried nor shown.
     */
    private void markBlessingRead(final WishCard wishCard) {
        if (wishCard.mindGiftId == 0) {
            return;
        }
        MindGiftService_setBlessCardToRead request = new MindGiftService_setBlessCardToRead();
        request.mindGiftId = wishCard.mindGiftId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                //do nothing
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                //do nothing
            }
        });
    }

    private void initViews() {
        setFinishOnTouchOutside(true);
        // Assumes the extra is present. A null card fails at the first field read below.
        final WishCard loadingStatusModel = (WishCard) getIntent().getSerializableExtra("wishcard");
        setClickableItems(new int[]{R.id.iv_Close});
        TextView textViewName = (TextView) findViewById(R.id.textView_name);
        TextView textViewTime = (TextView) findViewById(R.id.textView_time);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView textViewDesc = (TextView) findViewById(R.id.textView_desc);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        textViewName.setText(loadingStatusModel.patientName);
        // The send date is parsed and then reformatted through DateUtils for display.
        textViewTime.setText(DateUtils.formatDate(DateUtils.parseDate(loadingStatusModel.sendDate)));
        textViewDesc.setText(loadingStatusModel.giftDesc);
        // The icon URL is Config.apiUrl joined with giftIcon. The image is loaded as a bitmap into
        // a custom target so it becomes the FrameLayout's background instead of filling an
        // ImageView.
        Glide.with(this).load(Config.apiUrl + loadingStatusModel.giftIcon).asBitmap().placeholder(R.drawable.ngr_settings_postcard2).priority(Priority.HIGH).error(R.drawable.ngr_settings_postcard2).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setBackgroundBitmap(resource, glideAnimation);
            }

            public void setBackgroundBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                Resources res = getResources();
                BitmapDrawable bitmapDrawable = new BitmapDrawable(res, bitmap);
                frameLayout.setBackground(bitmapDrawable);
            }
        });
        // A temporary Patient carrying only the name and photo, just enough for the avatar loader.
        Patient patient = new Patient();
        patient.setPatientName(loadingStatusModel.patientName);
        patient.setPhoto(loadingStatusModel.patientPhoto);
        PatientAvatarLoader.loadPatientAvatarCircle(this, patient, imageView);
        // Runs after the views are filled, on every creation of this screen.
        markBlessingRead(loadingStatusModel);
    }

    /**
     * Only the close icon is registered as clickable, so any click here finishes the screen.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        finish();
    }
}
