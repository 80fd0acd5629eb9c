/*
 * Base list adapter that holds a typed item list, the context and a LayoutInflater for subclasses.
 * It supplies the count, item lookup and position-based ids.
 */
package com.android.sys.component.list;

import android.content.Context;
import android.view.LayoutInflater;

import com.android.sys.component.BaseAdapterCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter2<T> extends BaseAdapterCompat {
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public ListAdapter2(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.setItems(items);
    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return this.items != null ? this.items.get(position) : null;
    }

    private void setItems(List<T> items) {
        // A null list becomes an empty ArrayList, so after construction getCount returns 0 instead
        // of failing. The null checks above still cover a subclass that sets items to null.
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it moves in the list.
        return position;
    }
}
