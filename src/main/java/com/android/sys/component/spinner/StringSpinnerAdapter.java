/*
 * Concrete adapter that fixes the type parameter to String; all row handling comes from
 * SpinnerItemAdapter.
 */
package com.android.sys.component.spinner;

import android.content.Context;

/**
 * 字符串型下拉适配器
 */
public class StringSpinnerAdapter extends SpinnerItemAdapter<String> {

    /**
     * 构造方法
     */
    public StringSpinnerAdapter(Context context) {
        super(context);
    }
}
