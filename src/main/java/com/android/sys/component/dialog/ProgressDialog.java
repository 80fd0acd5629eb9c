/*
 * Holds at most one loading Dialog per instance. show dismisses any current dialog before it
 * builds a new one from the loading layout. dismiss tears the dialog down and clears the
 * reference, so isShowing then reports false.
 */
package com.android.sys.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.syslib.R;

/**
 * 一个界面自己的等待框（与全局的 LoadingDialog 相互独立）。
 */
public class ProgressDialog {

    private final Activity activity;
    private Dialog dialog;

    public ProgressDialog(Activity activity) {
        this.activity = activity;
    }

    /** 显示等待框；title 不用，message 为提示文字。 */
    public void show(Context context, String title, String message, boolean cancelable) {
        // A null context falls back to the activity passed to the constructor. A finishing
        // Activity gets no dialog at all.
        Context ctx = context != null ? context : activity;
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            return;
        }
        dismiss();
        dialog = new Dialog(ctx, R.style.LoadingDialogStyle);
        View root = View.inflate(ctx, R.layout.sys_loading_dialog, null);
        TextView text = (TextView) root.findViewById(R.id.loading_message);
        // A null or empty message hides the text view, and the rest of the layout still shows.
        if (TextUtils.isEmpty(message)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone
            }
        }
        // The field is cleared even when dismiss threw, so the next show always starts from a
        // fresh dialog.
        dialog = null;
    }
}
