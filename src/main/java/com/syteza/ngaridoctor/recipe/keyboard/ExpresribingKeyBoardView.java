/*
 * A KeyboardView that adds only the two constructors used when it is inflated from a layout XML
 * file, keeping every behaviour of the base view.
 */
package com.syteza.ngaridoctor.recipe.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * 开处方时输入剂量用的数字键盘，由 KeyboardController 加载 R.xml.keyboard 并显示、隐藏。
 */
public class ExpresribingKeyBoardView extends KeyboardView {

    public ExpresribingKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpresribingKeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
