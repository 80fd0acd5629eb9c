/*
 * Binds education options to recycler rows, showing each item's text and a marker image only on
 * the row whose text equals the string given to setSelectedText.
 */
package com.syteza.ngaridoctor.me.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.http.response_legency.GetEducationResponse;
import com.syteza.ngaridoctor.zlys.R;

import java.util.ArrayList;
import java.util.List;

public class EducationListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    public EducationListAdapter(List<T> dataItems, int layoutId) {
        super(dataItems, layoutId);
    }

    /**
     * The chosen option's text; it must be set before any row binds, because bindDataToView calls
     * equals on it.
     */
    private String selectedText;

    public void setSelectedText(String text) {
        selectedText = text;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        TextView itemtext = holder.getView(R.id.itemtext);
        ImageView image = holder.getView(R.id.image);
        // Every item must be a GetEducationResponse.Education whatever T is declared as, or this
        // cast throws ClassCastException.
        GetEducationResponse.Education t = (GetEducationResponse.Education) item;
        itemtext.setText(t.text);
        if (selectedText.equals(t.text)) { // Check if current item is the selected one
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        return null;
    }
}
