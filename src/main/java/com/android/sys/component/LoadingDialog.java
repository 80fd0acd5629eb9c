/*
 * Keeps at most one loading dialog in the static dialog and messageView fields. Every show
 * dismisses the previous dialog first, and setMessage, isShowing and dismiss act on whatever those
 * fields hold. All show overloads, as well as showWithMessage and showDialog, end in show(Context,
 * CharSequence, boolean, boolean). The shorter overloads default to cancelable and not cancelled
 * by outside touches.
 */
package com.android.sys.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.android.syslib.R;
import com.ypy.eventbus.EventBus;

/**
 * 全局唯一的加载框：同一时间只显示一个，新的 show 会先关掉旧的。用户取消时发出 LoadingCancelEvent。
 */
public class LoadingDialog {

    /** 用户按返回键取消了加载框。 */
    public static class LoadingCancelEvent {
    }

    private static Dialog dialog;
    private static TextView messageView;

    private LoadingDialog() {
    }

    public static void show(Context context) {
        show(context, context.getString(R.string.loading), true, false);
    }

    public static void show(Context context, int messageRes) {
        show(context, context.getString(messageRes), true, false);
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, true, false);
    }

    public static void show(Context context, int messageRes, boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, context.getString(messageRes), cancelable, cancelOnTouchOutside);
    }

    /**
     * 显示加载框。Activity 已结束时不显示。
     */
    public static void show(Context context, CharSequence message, boolean cancelable, boolean cancelOnTouchOutside) {
        // A null context or a finishing activity leaves any current dialog untouched, because
        // dismiss is only reached after these checks.
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dismiss();
        Dialog d = new Dialog(context, R.style.LoadingDialogStyle);
        View root = View.inflate(context, R.layout.sys_loading_dialog, null);
        // messageView must be set before setMessage below, which does nothing while it is null.
        messageView = (TextView) root.findViewById(R.id.loading_message);
        d.setContentView(root);
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelOnTouchOutside);
        d.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface di) {
                // Runs only when the user cancels, by the back key or by an outside touch if
                // enabled; dismiss does not trigger it.
                EventBus.getDefault().post(new LoadingCancelEvent());
            }
        });
        setMessage(message);
        // Stored before show so that a dialog shown successfully is the one dismiss will close. If
        // show throws, both fields are cleared again.
        dialog = d;
        try {
            d.show();
        } catch (RuntimeException e) {
            // the window of a finished activity is gone
            dialog = null;
            messageView = null;
        }
    }

    public static void showWithMessage(Context context, CharSequence message, boolean cancelable, boolean cancelOnTouchOutside) {
        show(context, message, cancelable, cancelOnTouchOutside);
    }

    public static void showDialog(Context context) {
        show(context);
    }

    public static void setMessage(CharSequence message) {
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty message hides the text view rather than leaving a blank line.
            messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void dismiss() {
        Dialog d = dialog;
        // Fields are cleared before dismissing, so even when dismiss throws, no stale dialog or
        // view remains.
        dialog = null;
        messageView = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException e) {
                // its activity is already gone
            }
        }
    }

    public static void dismissDialog() {
        dismiss();
    }
}
