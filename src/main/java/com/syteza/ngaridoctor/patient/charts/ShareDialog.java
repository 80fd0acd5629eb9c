/*
 * A bottom-aligned, full-width dialog whose content and window setup are built on the first show()
 * from values stored before it. Later shows reuse the views from that first build.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syteza.ngaridoctor.patient.R;

/**
 * 分享弹窗：从屏幕底部弹出，内容由 setContentLayout 给出。
 * The views whose ids were given to setClickViewIds report their taps to the listener set with
 * setOnClickListener; closing is left to that listener (or to back and outside taps).
 * setContentLayout and setClickViewIds must come before the first show().
 */
public class ShareDialog extends Dialog {
    private int contentLayout;
    private int[] clickViewIds;
    private View.OnClickListener onClickListener;
    /**
     * Set at the start of the first build so later show() calls skip it; layout or id changes made
     * after that first show are not applied.
     */
    private boolean built;

    public ShareDialog(Context context) {
        super(context, R.style.create_model_dialog);
    }

    public void setContentLayout(int layoutId) {
        this.contentLayout = layoutId;
    }

    public void setClickViewIds(int[] ids) {
        this.clickViewIds = ids;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public void show() {
        if (!built) {
            build();
        }
        super.show();
    }

    private void build() {
        built = true;
        // Must run before setContentView, because Android rejects window features once content is
        // set; this is one reason building waits for show().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = LayoutInflater.from(getContext()).inflate(contentLayout, null);
        setContentView(content);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (clickViewIds == null) {
            return;
        }
        for (int id : clickViewIds) {
            // Ids not found in the inflated layout are skipped without error.
            View view = content.findViewById(id);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at tap time, so setting or replacing it after
                        // show() still takes effect; with none set, a tap does nothing.
                        if (onClickListener != null) {
                            onClickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }
}
