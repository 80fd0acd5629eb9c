/*
 * Shows a full-screen, dimmed popup holding a single centered white label, "删除文章", whose click
 * goes straight to the caller's listener. The constructor builds the whole view tree, and showAt
 * places the window. The popup does not dismiss itself when the label is clicked, so closing it is
 * left to that listener.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.article.R;

public class DeleteArticlePopupWindow extends PopupWindow {

    public DeleteArticlePopupWindow(Context context, final View.OnClickListener listener) {
        super(context);

        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        // This background fills the full-screen window, so it dims everything behind the centered
        // label.
        setBackgroundDrawable(new ColorDrawable(0x40000000));

        FrameLayout frame = new FrameLayout(context);
        setContentView(frame);
        TextView textView = new TextView(context);
        textView.setText("删除文章");
        textView.setBackgroundColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppBootstrap.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.textsize_30));
        textView.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
        // Top and bottom padding are zero, so the fixed height from the layout params alone sets
        // the label's vertical size.
        textView.setPadding(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_30), 0, AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_100), 0);
        // The label's width wraps its text and its height is fixed. CENTER on the layout params
        // centers the label in the full-screen frame, while CENTER_VERTICAL on the text centers
        // the text within that fixed height.
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_80));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.gravity = Gravity.CENTER;
        textView.setOnClickListener(listener);
        frame.addView(textView, layout);
    }

    public void showAt(View target) {
        // With NO_GRAVITY and zero offsets, the full-screen window starts at the top-left of the
        // target's window, and target only supplies that window.
        showAtLocation(target, Gravity.NO_GRAVITY, 0, 0);
    }
}
