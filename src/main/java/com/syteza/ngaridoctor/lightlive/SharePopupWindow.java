/*
 * A bottom sheet of share buttons that dims the activity behind it. The constructor inflates a
 * layout, wires the given listener to whichever share buttons that layout has, and sets
 * full-width, content-height, focusable display. showAtLocation adds a mask view to the activity's
 * content frame, and dismiss removes it. The protected constructor lets a subclass pass a layout
 * with more buttons.
 */
package com.syteza.ngaridoctor.lightlive;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.android.sys.component.listener.ClickListener;

/**
 * 分享弹出页面: WeChat friends and moments. The share buttons share one listener, which tells them
 * apart by view id and closes the popup itself; cancel closes it.
 */
public class SharePopupWindow extends PopupWindow {

    private View maskView;
    private FrameLayout contentFrame;

    public SharePopupWindow(Activity activity, ClickListener shareListener) {
        this(activity, shareListener, R.layout.ngr_lightlive_view_share_popwindow);
    }

    protected SharePopupWindow(Activity activity, ClickListener shareListener, int layoutId) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The mask goes into the activity's own content FrameLayout rather than the popup's
        // window, so it covers the screen content beneath the sheet.
        contentFrame = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);

        maskView = new View(activity);
        // Grey overlay at about half opacity behind the sheet.
        maskView.setBackgroundColor(0x804a4b4b);

        View shareView = inflater.inflate(layoutId, null);
        // A layout may lack some of these ids; missing buttons are skipped, so one constructor
        // serves layouts with fewer buttons.
        for (int id : new int[]{R.id.weixin, R.id.pengyouquan, R.id.zixun, R.id.suifang}) {
            View button = shareView.findViewById(id);
            if (button != null) {
                button.setOnClickListener(shareListener);
            }
        }
        shareView.findViewById(R.id.cancel).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        setContentView(shareView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupAnimationFromBottom);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(null);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The mask is attached only after the popup itself is shown.
        contentFrame.addView(maskView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Skips removal when the mask is not attached, e.g. when dismiss runs without a prior
        // show.
        if (maskView != null && maskView.getParent() != null) {
            contentFrame.removeView(maskView);
        }
    }
}
