/*
 * Shows a full-screen translucent dialog whose only child is a frame filled with mostly opaque
 * white (alpha 0xE6 of 0xFF), and subclasses fill that frame once, on the first show. show resets
 * any fade in progress, opens the dialog and then calls onShowStart. dismissWithFade animates the
 * frame's alpha to 0 over FADE_DURATION and dismisses when the animation ends. The fading flag is
 * shared by show, dismiss and dismissWithFade, so a second fade request while one runs starts
 * nothing new.
 */
package com.android.sys.component.blur;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.sys.component.listener.ClickListener;

/**
 * 盖住整个屏幕的弹出层（半透明白色遮罩）：子类在 onCreateContent 里往容器放内容，show 后调用
 * onShowStart 播放出场动画；dismissWithFade 淡出后关闭。
 */
public abstract class BlurPopup implements View.OnClickListener {

    private static final long FADE_DURATION = 250;

    protected final Context mContext;
    private final Dialog dialog;
    private final FrameLayout container;
    /**
     * Set only while a fade-out runs; show and dismiss clear it so the next dismissWithFade can
     * start again.
     */
    private boolean fading = false;

    /** 防重复点击，交给 onClick。 */
    protected ClickListener clickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            BlurPopup.this.onClick(v);
        }
    };

    public BlurPopup(Context context) {
        this.mContext = context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.argb(0xE6, 0xFF, 0xFF, 0xFF));
        dialog.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = dialog.getWindow();
        if (window != null) {
            // With a transparent window background and MATCH_PARENT layout, the frame's white
            // layer is the only backdrop and covers the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /** 往 container 里放内容；第一次 show 时调用一次。 */
    public abstract void onCreateContent(FrameLayout container);

    /** 弹出层显示时调用，用于出场动画。 */
    public void onShowStart() {
    }

    @Override
    public void onClick(View v) {
    }

    private boolean contentCreated = false;

    public void show() {
        // contentCreated lets onCreateContent run at most once; later shows reuse the same views.
        if (!contentCreated) {
            contentCreated = true;
            onCreateContent(container);
        }
        fading = false;
        // Cancelling a running fade also skips its withEndAction, so a fade begun before this show
        // cannot dismiss the newly shown dialog; alpha then returns to fully opaque.
        container.animate().cancel();
        container.setAlpha(1f);
        dialog.show();
        onShowStart();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        fading = false;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 淡出后关闭。已在淡出中时什么也不做并返回 true，否则开始淡出并返回 false。
     */
    public boolean dismissWithFade() {
        if (fading) {
            return true;
        }
        fading = true;
        container.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }).start();
        return false;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) container.findViewById(id);
    }

    public FrameLayout getContainer() {
        return container;
    }
}
