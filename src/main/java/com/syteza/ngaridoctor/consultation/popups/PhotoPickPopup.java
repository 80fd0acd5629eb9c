/*
 * Full-width, content-height popup offering camera, gallery and cancel, each wired to the listener
 * held by BasePopup; touches outside close it.
 */
package com.syteza.ngaridoctor.consultation.popups;

import com.syteza.ngaridoctor.consult.R;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syteza.ngaridoctor.popup.BasePopup;

public class PhotoPickPopup extends BasePopup {
    public PhotoPickPopup(Activity context, int layoutResId) {
        super(context, layoutResId);
    }

    @Override
    protected void initView() {
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // Any dismissal of the window, including one from an outside tap, is passed on to this
        // popup's dismiss().
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    @Override
    protected void onListenerSet() {
        // All three entries get the same listener, and only the clicked view passed to it, with
        // its id, tells them apart.
        contentView.findViewById(R.id.tv_camera).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_gallery).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

}
