/*
 * Multi-line SysEditText with text anchored top-start and the clear icon turned off. The two
 * shorter constructors chain to the three-argument one, using the platform edit text style as the
 * default.
 */
package com.android.sys.component.edittext;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 多行输入框：SysEditText 的多行形式，文字从左上角开始，不显示清除图标。
 */
public class SysEditTextCustom extends SysEditText {

    public SysEditTextCustom(Context context) {
        this(context, null);
    }

    public SysEditTextCustom(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SysEditTextCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(false);
        setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
        setDelIconShow(false);
    }
}
