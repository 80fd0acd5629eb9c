/*
 * Shows one ProTitle per recycler row: its text goes into the item text view, and the row's image
 * is removed from the layout.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.ProTitle;

import java.util.ArrayList;
import java.util.List;

public class ProtitleListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    public ProtitleListAdapter(List<T> mValues, int resourceId) {
        super(mValues, resourceId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        TextView text = (TextView) holder.getView(R.id.itemtext);
        ImageView image = (ImageView) holder.getView(R.id.image);
        // Each item must be a ProTitle, because the cast fails for any other type.
        ProTitle section = (ProTitle) item;
        text.setText(section.text);
        // GONE drops the image and its space, leaving a text-only row.
        image.setVisibility(View.GONE);
        return null;

    }
}
