/*
 * Button callback base: onClick forwards to onConfirm, which does nothing unless it is overridden.
 */
package com.android.sys.component.dialog;

/**
 * ConfirmDialog 的按钮回调。对话框按下按钮时调用 onClick()，默认转给 onConfirm()；子类重写其一即可。
 */
public abstract class DialogClickListener {

    public void onClick() {
        onConfirm();
    }

    public void onConfirm() {
    }
}
