/*
 * Opens patient screens through services that ARouter provides, and loads patient avatars with
 * Glide. Each avatar loader builds a HintDrawable from the first character of the patient's name,
 * uses it as the placeholder, and loads Config.apiUrl + photo + SysImageSizeConfig.PatientAvatar
 * through a shared transformation. The rounded and circle transformations live in static fields,
 * created lazily on first use with the context passed at that moment. formatBirthday parses a
 * "yyyy-MM-dd" birthday and returns whatever DateUtils.calculateAge produces.
 */
package com.syteza.ngaridoctor.publicmodule;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.hintview.CircleBorderTransformation;
import com.android.sys.component.hintview.HintDrawable;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.moduleservice.StartAddPatientService;
import com.syteza.ngaridoctor.moduleservice.StartPatientInfoService;

import eh.entity.mpi.Patient;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class PatientAvatarLoader {
    public static void startPatientInfo(Activity activity, String mpiId, boolean isResponse) {
        // When no implementation is registered the lookup returns null and nothing happens; the
        // same holds for the two launchers below.
        StartPatientInfoService service = ARouter.getInstance().navigation(StartPatientInfoService.class);
        if (service != null) {
            service.startPatientInfo(activity, mpiId, isResponse);
        }

    }

    public static void startPatientInfo(Context context, String mpiId) {
        StartPatientInfoService service = ARouter.getInstance().navigation(StartPatientInfoService.class);
        if (service != null) {
            service.startPatientInfo(context, mpiId);
        }
    }

    public static void startAddPatient(Context context, String mpiId) {
        StartAddPatientService service = ARouter.getInstance().navigation(StartAddPatientService.class);
        if (service != null) {
            service.addPatientInfo(context, mpiId);
        }
    }

    /**
     * Does nothing when the patient is null or the name is empty, so the view keeps whatever it
     * showed before. A name "Anna" gives the hint "A". Only this variant also uses the hint
     * drawable as the error image.
     */
    public static void loadPatientAvatar(Context context, Patient patient, ImageView avatarView) {
        if (patient != null && !StringUtils.isEmpty(patient.getPatientName())) {
            HintDrawable drawable = HintDrawable.rounded(patient.getPatientName().substring(0, 1));
            Glide.with(context)
                    .load(Config.apiUrl + patient
                            .getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(getRoundTransform(context))
                    .error(drawable)
                    .placeholder(drawable)
                    .into(avatarView);
        }
    }

    public static void loadPatientAvatarCircle(Context context, Patient patient, ImageView avatarView) {
        if (patient != null && !StringUtils.isEmpty(patient.getPatientName())) {
            // Uses a circle hint and the shared circle transformation. No error drawable is set,
            // so a failed load shows Glide's default failure behaviour.
            HintDrawable drawable = HintDrawable.circle(patient.getPatientName().substring(0, 1));
            Glide.with(context)
                    .load(Config.apiUrl + patient
                            .getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(getCircleTransform(context))
                    .placeholder(drawable)
                    .into(avatarView);
        }
    }

    public static void loadPatientAvatarPlaceholder(Context context, Patient patient, ImageView
            avatarView) {
        if (patient != null && !StringUtils.isEmpty(patient.getPatientName())) {

            // The badge-style hint is paired with the rounded transformation, not a badge-specific
            // one.
            HintDrawable drawable = HintDrawable.badge(patient.getPatientName().substring(0, 1));
            Glide.with(context)
                    .load(Config.apiUrl + patient
                            .getPhoto() + SysImageSizeConfig.PatientAvatar)
                    .transform(getRoundTransform(context))
                    .placeholder(drawable)
                    .into(avatarView);
        }
    }

    public static void loadPatientAvatar(Context context, String nameStr, String photo, ImageView
            avatarView) {
        // Takes the name and photo path directly, so the caller is responsible for supplying the
        // photo fragment; only an empty name skips the load.
        if (!StringUtils.isEmpty(nameStr)) {
            HintDrawable drawable = HintDrawable.rounded(nameStr.substring(0, 1));
            Glide.with(context)
                    .load(Config.apiUrl + photo + SysImageSizeConfig.PatientAvatar)
                    .transform(getRoundTransform(context))
                    .placeholder(drawable)
                    .into(avatarView);
        }
    }

    /**
     * Shared by every call in the process; after the first creation, the contexts passed on later
     * calls are ignored.
     */
    private static RoundedCornerTransformation roundTransform;

    private static CircleBorderTransformation circleTransform;

    public static RoundedCornerTransformation getRoundTransform(Context context) {
        if (roundTransform == null) {
            // The fixed argument 7 is used once and applies to every rounded avatar loaded here.
            roundTransform = new RoundedCornerTransformation(context, 7);
        }
        return roundTransform;
    }

    public static CircleBorderTransformation getCircleTransform(Context context) {
        if (circleTransform == null) {
            circleTransform = new CircleBorderTransformation(context);
        }
        return circleTransform;
    }

    /**
     * The patient must be non-null. The method returns "" when the birthday is empty or cannot be
     * parsed; a parse failure is printed and swallowed.
     */
    public static String formatBirthday(Patient patient) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String birthday = "";
        if (!StringUtils.isEmpty(patient.getBirthday())) {
            try {
                // SimpleDateFormat is lenient by default, so an out-of-range value such as
                // "1990-13-01" rolls over to 1991-01-01 instead of failing.
                birthday = DateUtils.calculateAge(df.parse(patient.getBirthday()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return birthday;
    }

}
