/*
 * Base for bottom-anchored popups: the constructor inflates the subclass layout into a PopupWindow
 * with a transparent background and slide-from-bottom animation, then calls initView. show lays a
 * translucent mask over the activity's content frame and opens the window at the bottom; dismiss
 * removes the mask and closes it. setListener stores the click listener and then lets the subclass
 * wire it through onListenerSet.
 */
package com.syteza.ngaridoctor.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.android.sys.component.listener.ClickListener;
import com.android.syslib.R;

/**
 * 自定义弹出框的基类
 */
public abstract class BasePopup {
    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;
    public ClickListener listener;
    public View maskView;
    public FrameLayout contentFrame;

    /**
     * initView runs inside this constructor, before any field assignments in a subclass
     * constructor have happened.
     */
    public BasePopup(Activity activity, int layoutRes) {
        this.activity = activity;
        this.contentView = activity.getLayoutInflater().inflate(layoutRes, null);
        this.popupWindow = new PopupWindow(activity);
        this.popupWindow.setContentView(contentView);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.popupWindow.setAnimationStyle(R.style.popupAnimationFromBottom);
        initView();
    }

    protected abstract void initView();

    protected abstract void onListenerSet();

    /**
     * The mask is reused across calls and removed before re-adding, since adding a view that
     * already has a parent throws; 0x44000000 is black at alpha 0x44.
     */
    public void show() {
        View root = activity.getWindow().getDecorView();
        contentFrame = (FrameLayout) root.findViewById(android.R.id.content);
        if (maskView == null) {
            maskView = new View(activity);
        }
        maskView.setBackgroundColor(0x44000000);
        contentFrame.removeView(maskView);
        contentFrame.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWindow.showAtLocation(contentFrame, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Requires an earlier show, because contentFrame is only assigned there.
     */
    public void dismiss() {
        contentFrame.removeView(maskView);
        popupWindow.dismiss();
    }

    /**
     * The listener is stored before onListenerSet so the subclass can read it.
     */
    public void setListener(ClickListener listener) {
        this.listener = listener;
        onListenerSet();
    }
}
