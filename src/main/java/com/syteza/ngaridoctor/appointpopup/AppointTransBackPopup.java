/*
 * Popup with three tappable options (doctor, re-choose doctor, cancel) built on the layout that
 * BasePopup inflates into contentView. It sizes the window to full width and wrapped height, and
 * sends every option to the one listener supplied through BasePopup.
 */
package com.syteza.ngaridoctor.appointpopup;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syteza.ngaridoctor.popup.BasePopup;
import com.syteza.ngaridoctor.resources.R;

public class AppointTransBackPopup extends BasePopup {

    public AppointTransBackPopup(Activity activity) {
        super(activity, R.layout.ngr_appoint_popwin_trans_back);
    }

    @Override
    protected void initView() {
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tapping outside closes the window, and a close from any cause is passed on to this
        // popup's dismiss().
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    @Override
    protected void onListenerSet() {
        // All three options share one listener, so its handler has to tell them apart by view id.
        contentView.findViewById(R.id.tv_doc).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_rechoose_doc).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

    /**
     * The string resource is the format pattern and doctorName its argument; the result becomes
     * the text of the tv_doc option.
     */
    public void setDoctorName(String doctorName) {
        ((TextView) contentView.findViewById(R.id.tv_doc)).setText(String.format(activity.getResources().getString(R.string.ngr_appoint_trans_trans_back_choose_doc), doctorName));
    }
}
