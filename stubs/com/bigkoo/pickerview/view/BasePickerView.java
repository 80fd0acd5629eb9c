// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: the base of the pickers. The picker's
// content sits at the bottom of a dimmed layer added to the activity's decor view (or in a dialog
// when isDialog() is true); tapping the dimmed part dismisses it when allowed.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BasePickerView {
    public interface OnDismissListener {
        void onDismiss(Object o);
    }

    private final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    protected final Context context;
    /** The picker's own views go in here. */
    protected ViewGroup contentContainer;
    /** Where the picker is shown; the activity's decor view unless set before initViews. */
    public ViewGroup decorView;
    private ViewGroup rootView;
    private Dialog dialog;

    protected int pickerview_timebtn_nor = 0xFF057DFF;
    protected int pickerview_timebtn_pre = 0xFFC2DAF5;
    protected int pickerview_bg_topbar = 0xFFF5F5F5;
    protected int pickerview_topbar_title = 0xFF000000;
    protected int bgColor_default = 0xFFFFFFFF;

    /** The view the picker was shown for (see show(View)); reported back with the choice. */
    protected View clickView;
    private OnDismissListener onDismissListener;
    private boolean showing;
    private boolean outSideCancelable = true;
    private boolean dialogOutSideCancelable = true;

    public BasePickerView(Context context) {
        this.context = context;
    }

    /**
     * Builds the layer: a dimmed full-screen frame holding contentContainer at its bottom.
     */
    protected void initViews(int backgroundId) {
        if (isDialog()) {
            rootView = new FrameLayout(context);
            contentContainer = new FrameLayout(context);
            rootView.addView(contentContainer, params);
            dialog = new Dialog(context);
            dialog.setCancelable(dialogOutSideCancelable);
            dialog.setContentView(rootView);
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface d) {
                    showing = false;
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(BasePickerView.this);
                    }
                }
            });
        } else {
            if (decorView == null) {
                decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            }
            rootView = new FrameLayout(context);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (backgroundId != 0) {
                rootView.setBackgroundColor(backgroundId);
            } else {
                rootView.setBackgroundColor(Color.argb(0x60, 0, 0, 0));
            }
            contentContainer = new FrameLayout(context);
            contentContainer.setClickable(true);
            rootView.addView(contentContainer, params);
        }
        setKeyBackCancelable(true);
    }

    /** No animation in this stand-in: the picker appears and goes at once. */
    protected void initAnim() {
    }

    protected void initEvents() {
    }

    /** Whether the picker is shown in a dialog rather than over the activity's content. */
    public boolean isDialog() {
        return false;
    }

    public void setDialogOutSideCancelable(boolean cancelable) {
        this.dialogOutSideCancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
    }

    /** Whether a tap on the dimmed part dismisses the picker. */
    protected BasePickerView setOutSideCancelable(boolean isCancelable) {
        this.outSideCancelable = isCancelable;
        if (rootView != null) {
            if (isCancelable) {
                rootView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            dismiss();
                        }
                        return false;
                    }
                });
            } else {
                rootView.setOnTouchListener(null);
            }
        }
        return this;
    }

    public void setKeyBackCancelable(boolean isCancelable) {
        if (rootView == null) {
            return;
        }
        rootView.setFocusable(isCancelable);
        rootView.setFocusableInTouchMode(isCancelable);
        if (isCancelable) {
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isShowing()) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        } else {
            rootView.setOnKeyListener(null);
        }
    }

    public View findViewById(int id) {
        return contentContainer.findViewById(id);
    }

    public BasePickerView setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public void show(View v) {
        this.clickView = v;
        show();
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        showing = true;
        if (dialog != null) {
            dialog.show();
        } else {
            decorView.addView(rootView);
            rootView.requestFocus();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            return;
        }
        showing = false;
        decorView.removeView(rootView);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
