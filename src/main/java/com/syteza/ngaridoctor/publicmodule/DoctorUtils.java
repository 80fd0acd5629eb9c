/*
 * Helpers built around a Doctor: a certification gate for the logged-in doctor, a launcher for the
 * doctor-info screen, and avatar display into an ImageView. checkCertification reads the doctor
 * from AppSession and shows a ConfirmDialog when the status is 0 or 2. It returns true only for
 * other statuses. Avatar display branches on the view's runtime type: CircleImageView and
 * RectangleImageView go to displayShapedAvatar, which loads the image without a callback, while
 * any other ImageView gets the loaded bitmap reshaped in a BitmapLoadCallBack. In both paths, team
 * doctors get group placeholders, other doctors get placeholders chosen by gender, and the remote
 * address is always Config.apiUrl + photo + SysImageSizeConfig.DoctorAvatar.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.rectangleImageView.RectangleImageView;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShapeUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.moduleservice.StartDoctorInfoService;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import eh.entity.base.Doctor;

public class DoctorUtils {
    /**
     * Callers should continue only on true. A missing Doctor returns false with no dialog. Status
     * 0 or 2 returns false after showing a dialog. Any other status returns true. The dialog is
     * only shown here, so the method returns before the user presses any button.
     */
    public static boolean checkCertification(final Activity activity){
        // Only the final Doctor is checked for null; the session, login user, body and properties
        // in this chain must all be present.
        Doctor doctor = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor();
        if(doctor == null)
            return false;
        int status = doctor.getStatus();
        // 0: not yet certified, 2: certification in progress
        if(status == 0){
            // The status 0 dialog has two buttons: the positive one routes to "/user/certificate"
            // and the negative one only closes the dialog.
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
            builder.setMessage(activity.getString(R.string.renzhengtishi));

            builder.setPositiveButton(R.string.goto_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The activity is passed as the navigation context. The dialog is dismissed
                    // after navigation has been requested.
                    ARouter.getInstance().build("/user/certificate").navigation(activity);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton( R.string.goto_view, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

            // The result is false whichever button is later pressed; the route change happens
            // independently of this return value.
            return false;
        }else if(status == 2) {
            // Status 2 gets a single-button dialog that only dismisses, with no route to follow.
            ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(activity);
            builder.setMessage(activity.getString(R.string.renzhengzhongtishi));

            builder.setNegativeButton( R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();

            return false;
        }
        return true;
    }

    /**
     * Same as the three-argument form with roundAvatar set to false.
     */
    public static void startDoctorInfo(Activity activity, int req) {
        startDoctorInfo(activity, req, false);
    }

    public static void startDoctorInfo(Activity activity, int req, boolean roundAvatar) {
        // The implementation is looked up by interface through ARouter. When none is registered
        // the lookup yields null and the call does nothing, with no error raised.
        StartDoctorInfoService service = ARouter.getInstance().navigation(StartDoctorInfoService.class);
        if (service != null) {
            service.startActivity(activity, req, roundAvatar);
        }
    }


    /**
     * Both shaped view types take the same method, which checks the type again to pick round or
     * plain placeholders. Every other ImageView uses the non-round callback path.
     */
    public static void displayAvatar(Doctor doctor,ImageView imageView){
        if(imageView instanceof CircleImageView){
            displayShapedAvatar(doctor,imageView);
        }else if(imageView instanceof RectangleImageView) {
            displayShapedAvatar(doctor,imageView);
        }else {
            displayAvatar(doctor, imageView,false);
        }
    }

    /**
     * The doctor must be non-null, because getTeams and getPhoto are read without a check.
     * roundAvatar picks the "_round" placeholder drawables and circle reshaping; otherwise the
     * plain drawables and rounded-corner reshaping are used.
     */
    public static void displayAvatar(Doctor doctor,ImageView imageView,final boolean roundAvatar){
        // Team doctors always use the group drawables, whatever the gender.
        if(doctor.getTeams()){
            if(doctor.getPhoto() != null){
                // A BitmapUtils is created per call from the application context, so the default
                // images configured below apply only to this load.
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                if (roundAvatar) {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.group_default_round);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.group_default_round);
                    // For example, a photo value "p1" loads Config.apiUrl + "p1" +
                    // SysImageSizeConfig.DoctorAvatar.
                    bitmapUtils.display(imageView, Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // Because this callback handles completion, the bitmap is put on the
                            // view only after toCircleBitmap has reshaped it.
                            setBitmap(container, ShapeUtils.toCircleBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            // The failure drawable is reshaped the same way, so the fallback image
                            // matches a loaded one.
                            setBitmap(container, ShapeUtils.toCircleBitmap(drawable));
                        }
                    });
                }else {
                    bitmapUtils.configDefaultLoadingImage(R.drawable.group_default);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.group_default);
                    bitmapUtils.display(imageView, Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // In the non-round path, both the loaded bitmap and the failure
                            // drawable go through toRoundedBitmap.
                            setBitmap(container, ShapeUtils.toRoundedBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            setBitmap(container, ShapeUtils.toRoundedBitmap(drawable));
                        }
                    });
                }
            }else {
                // With no photo there is no network load; the group resource is set directly and
                // synchronously.
                if (roundAvatar) {
                    imageView.setImageResource(R.drawable.group_default_round);
                }else {
                    imageView.setImageResource(R.drawable.group_default);
                }
            }
        }else{
            if(doctor.getPhoto() != null){
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                if (roundAvatar) {
                        // "1" selects the male drawable; any other value, including null, fails
                        // equals and selects the female one.
                        bitmapUtils.configDefaultLoadingImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round));
                        bitmapUtils.configDefaultLoadFailedImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round));
                        bitmapUtils.display(imageView, Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                                setBitmap(container, ShapeUtils.toCircleBitmap(bitmap));
                            }

                            @Override
                            public void onLoadFailed(View container, String uri, Drawable drawable) {
                                setBitmap(container, ShapeUtils.toCircleBitmap(drawable));
                            }
                        });
                }else {
                    bitmapUtils.configDefaultLoadingImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female));
                    bitmapUtils.configDefaultLoadFailedImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female));
                    bitmapUtils.display(imageView, Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            setBitmap(container, ShapeUtils.toRoundedBitmap(bitmap));
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            setBitmap(container, ShapeUtils.toRoundedBitmap(drawable));
                        }
                    });
                }
            }else{
                // Without a photo, a null gender is checked explicitly and falls back to the male
                // drawable, whereas the photo branches above pick female for null.
                if (roundAvatar) {
                    if (doctor.getGender() != null) {
                        imageView.setImageResource(("1".equals(doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round));
                    }else {
                        imageView.setImageResource(R.drawable.doctor_male_round);
                    }
                }else {
                    if(doctor.getGender() != null)
                        imageView.setImageResource(("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female));
                    else
                        imageView.setImageResource(R.drawable.doctor_male);
                }
            }
        }
    }

    /**
     * Unlike the callback path, the bitmap is displayed as loaded, with no ShapeUtils step. A view
     * of neither checked type gets nothing set, because both inner branches are type-guarded.
     */
    private static void displayShapedAvatar(Doctor doctor,ImageView imageView) {
        if(doctor.getTeams()){
            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
            if (imageView instanceof CircleImageView){
                if(doctor.getPhoto() != null){
                    bitmapUtils.configDefaultLoadingImage(R.drawable.group_default_round);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.group_default_round);
                    // CircleImageView takes the round group drawable and RectangleImageView takes
                    // the plain one.
                    bitmapUtils.display(imageView, Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
                }else {
                    imageView.setImageResource(R.drawable.group_default_round);
                }
            }else if(imageView instanceof RectangleImageView) {
                if(doctor.getPhoto() != null){
                    bitmapUtils.configDefaultLoadingImage(R.drawable.group_default);
                    bitmapUtils.configDefaultLoadFailedImage(R.drawable.group_default);
                    bitmapUtils.display(imageView, Config.apiUrl + doctor.getPhoto() + SysImageSizeConfig.DoctorAvatar);
                }else {
                    imageView.setImageResource(R.drawable.group_default);
                }
            }
        }else{
            BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
            if (imageView instanceof CircleImageView){
                if(doctor.getPhoto() != null){
                    String photo = doctor.getPhoto();
                    // The default images are configured only when a gender is present. With a null
                    // gender, no loading or failure image is set on this instance before display.
                    if(doctor.getGender() != null){
                        bitmapUtils.configDefaultLoadingImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round));
                        bitmapUtils.configDefaultLoadFailedImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round));
                    }
                    bitmapUtils.display(imageView, Config.apiUrl + photo + SysImageSizeConfig.DoctorAvatar);
                }else{
                    if(doctor.getGender() != null)
                        imageView.setImageResource(("1".equals(doctor.getGender()) ? R.drawable.doctor_male_round : R.drawable.doctor_female_round));
                    else
                        imageView.setImageResource(R.drawable.doctor_male_round);
                }
            }else if(imageView instanceof RectangleImageView) {
                if(doctor.getPhoto() != null){
                    String photo = doctor.getPhoto();
                    if(doctor.getGender() != null){
                        bitmapUtils.configDefaultLoadingImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female));
                        bitmapUtils.configDefaultLoadFailedImage(("1".equals(doctor.getGender()) ? R.drawable.doctor_male : R.drawable.doctor_female));
                    }
                    bitmapUtils.display(imageView, Config.apiUrl + photo + SysImageSizeConfig.DoctorAvatar);
                }else{
                    // With no photo, the rectangle view receives a Bitmap decoded from resources
                    // through setImageBitmap, while the circle branch above uses setImageResource.
                    // A null gender again selects the male drawable.
                    if(doctor.getGender() != null)
                        imageView.setImageBitmap(("1".equals(doctor.getGender()) ? BitmapFactory.decodeResource(AppBootstrap.getInstance().getContext().getResources(), R.drawable.doctor_male) : BitmapFactory.decodeResource(AppBootstrap.getInstance().getContext().getResources(), R.drawable.doctor_female)));
                    else
                        imageView.setImageBitmap(BitmapFactory.decodeResource(AppBootstrap.getInstance().getContext().getResources(), R.drawable.doctor_male));
                }
            }
        }
    }
}
