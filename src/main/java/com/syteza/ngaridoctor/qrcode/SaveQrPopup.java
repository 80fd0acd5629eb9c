/*
 * Inflates the save layout, wires its two buttons and sizes the window to the full screen width
 * and its content's height. It is focusable and closes on a touch outside it. Nothing here
 * dismisses it after a save, so the caller's listener decides whether to close it.
 */
package com.syteza.ngaridoctor.qrcode;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.zlys.R;

/**
 * Bottom popup offering to save the QR code image. Its save button (R.id.save_qrcode) goes to the
 * caller's listener; cancel closes it.
 */
public class SaveQrPopup extends PopupWindow {

    public SaveQrPopup(Activity activity, ClickListener saveListener) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_save_qrcode, null);
        contentView.findViewById(R.id.save_qrcode).setOnClickListener(saveListener);
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable, here fully transparent, is what lets the window react to touches
        // outside it, which setOutsideTouchable relies on.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
