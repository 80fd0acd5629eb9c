/*
 * Returns true only when the activity's current configuration reports landscape; portrait or
 * undefined gives false.
 */
package com.syteza.ngaridoctor.consultation.orientation;

import android.app.Activity;
import android.content.res.Configuration;

public class OrientationUtils {

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


}
