package com.syteza.ngaridoctor.http.model;

import android.support.annotation.DrawableRes;

/**
 * 图标名称 数据
 */
public class MenuItemHolder {

    /**
     * Lint checks this only; any int value still compiles and runs.
     */
    @DrawableRes//注解   保证  不能 随意传参
    public int drawable;

    public String title;
    public int index;
}
