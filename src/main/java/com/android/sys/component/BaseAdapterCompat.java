/*
 * Base list adapter whose rows route clicks, through either clickListener or onClickListener, to
 * the single onClick method that subclasses override; selectable is only stored for callers to
 * read.
 */
package com.android.sys.component;

import android.view.View;
import android.widget.BaseAdapter;

import com.android.sys.component.listener.ClickListener;

/**
 * 列表适配器基类：子类把行内控件的点击设为 clickListener（防重复），点击到达 onClick。
 */
public abstract class BaseAdapterCompat extends BaseAdapter implements View.OnClickListener {

    private boolean selectable = true;

    /** 防重复点击，转给 onClick。 */
    protected ClickListener clickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            BaseAdapterCompat.this.onClick(v);
        }
    };

    /** 直接转给 onClick，不做防重复。 */
    protected View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseAdapterCompat.this.onClick(v);
        }
    };

    /**
     * Empty by default, so rows wired to either listener do nothing until a subclass overrides
     * this.
     */
    @Override
    public void onClick(View v) {
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
