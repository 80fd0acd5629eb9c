/*
 * Builds an update prompt entirely in code: a vertical layout with a version line, an HTML content
 * block and a right-aligned row of two buttons. Both buttons stay hidden until their setter is
 * called. The dialog and its views are created once in the constructor and reused across show and
 * dismiss. Callers fill the dialog through the setters and then call show. onDownloadStart
 * relabels and disables the positive button.
 */
package com.android.sys.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新版本提示框：版本号、更新内容（每条一行，可含 HTML）、“以后再说”和“立即更新”两个按钮；
 * 开始下载后（onDownloadStart）更新按钮变为“正在下载…”且不可再点。
 */
public class UpdateDialog {

    private final Activity activity;
    private final Dialog dialog;
    private final TextView versionView;
    private final TextView contentView;
    private final Button negativeButton;
    private final Button positiveButton;

    public UpdateDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        // pad is 16dp in pixels, for example 32px at density 2.0. It is used on all four sides and
        // halved for the spacing above and below the content.
        int pad = dp(16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        versionView = new TextView(activity);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(versionView);
        contentView = new TextView(activity);
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentView);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(activity);
        // Both buttons start GONE, so a dialog that gets only one setter call shows just that
        // button.
        negativeButton.setVisibility(View.GONE);
        positiveButton = new Button(activity);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    private int dp(int v) {
        // Converts dp to pixels with the activity's display metrics and truncates toward zero. For
        // example, 16dp at density 1.5 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }

    public void setVersion(String version) {
        // A null version shows just the prefix.
        versionView.setText("发现新版本 " + (version == null ? "" : version));
    }

    /** 更新内容，每个元素一行。 */
    public void setContents(String[] contents) {
        StringBuilder sb = new StringBuilder();
        if (contents != null) {
            for (int i = 0; i < contents.length; i++) {
                // Items are joined with <br/> before HTML parsing, so each element becomes its own
                // line: {"a","b"} becomes "a<br/>b". A null or empty array gives empty text. Items
                // are not escaped, so any HTML inside them is rendered.
                if (i > 0) {
                    sb.append("<br/>");
                }
                sb.append(contents[i]);
            }
        }
        contentView.setText(Html.fromHtml(sb.toString()));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        // Clicking only calls the listener and does not close the dialog, so the listener must
        // call dismiss itself if it should close.
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(listener);
    }

    /** 下载已开始：更新按钮不可再点。 */
    public void onDownloadStart() {
        positiveButton.setText("正在下载…");
        // Nothing in this class enables the button again after this call.
        positiveButton.setEnabled(false);
    }

    public void show() {
        // Showing is skipped while the activity is finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
