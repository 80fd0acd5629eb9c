/*
 * Static helper with no instances: it shows a single-button alert by passing the activity, message
 * and listener to ConfirmDialog.showAlert and returning that result.
 */
package com.android.sys.component.dialog;

import android.app.Activity;

/**
 * 单按钮提示框，同 ConfirmDialog.showAlert。
 */
public class DialogUtils {

    private DialogUtils() {
    }

    public static ConfirmDialog showDialog(Activity activity, String message, DialogClickListener listener) {
        return ConfirmDialog.showAlert(activity, message, listener);
    }
}
