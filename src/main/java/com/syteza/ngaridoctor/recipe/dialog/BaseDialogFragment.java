/*
 * Builds a bottom-anchored dialog from a subclass-provided layout. onCreateDialog inflates the
 * layout, finds a RecyclerView and a title TextView by fixed ids, hands control to initViews, then
 * builds the AlertDialog and moves its window to the bottom. Subclasses decide the layout, view
 * setup and outside-touch cancelling.
 */
package com.syteza.ngaridoctor.recipe.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syteza.ngaridoctor.recipe.R;

/**
 * 说明：弹框基类
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected View          contentView;
    protected TextView titleView;
    protected RecyclerView recyclerView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.BottomDialog);
        // getLayoutId must return a layout holding recylerview_bottom and textview_type, or the
        // two fields below stay null.
        contentView = View.inflate(getActivity(), getLayoutId(), null);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recylerview_bottom);
        titleView = (TextView) contentView.findViewById(R.id.textview_type);
        // Called only after contentView, recyclerView and titleView are set, so subclasses can use
        // them inside initViews; it runs before the view is attached to the builder.
        initViews();
        builder.setView(contentView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Gravity is changed on the created dialog's window attributes and written back, which
        // anchors the dialog to the screen bottom.
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        return dialog;
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();
}
