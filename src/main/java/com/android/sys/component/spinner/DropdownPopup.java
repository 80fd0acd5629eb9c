/*
 * Wraps a caller-supplied view in a popup window sized from the screen width; toggleAt shows it
 * below an anchor view at the given offsets, or hides it if it is already showing.
 */
package com.android.sys.component.spinner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;

/**
 * 下拉弹出视图
 */
public class DropdownPopup extends PopupWindow {

    /**
     * 构造方法
     */
    public DropdownPopup(Activity parent, View popupView) {
        int pheight = parent.getWindowManager().getDefaultDisplay().getHeight();
        int pwidth = parent.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(popupView);

        // Width is half the display width less the space_100 dimension; for example, a 1080-pixel
        // display with a 200-pixel dimension gives 540 - 200 = 340.
        setWidth(pwidth / 2 - AppBootstrap.getInstance()
                .getContext()
                .getResources()
                .getDimensionPixelOffset(R.dimen.space_100));
        setHeight(LayoutParams.WRAP_CONTENT);
        // The window itself takes no focus, while the content view is made focusable.
        setFocusable(false);
        popupView.setFocusable(true);
        update();
    }

    /**
     * 点击事件
     */
    public void toggleAt(View v, int x, int y) {
        if (!super.isShowing()) {
            this.showAsDropDown(v, x, y);
        } else {
            dismiss();
        }
    }
}
