/*
 * Shows title and content strings as list rows, one row per title, using an inflated layout and a
 * view holder. The two lists are matched by index, so contents needs at least as many entries as
 * titles. getItem returns null, so row text is available only from the lists passed in.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

import java.util.List;

public class HeadOfEmrAdapter extends BaseAdapter {
    private Context context;
    private List<String> titles, contents;

    public HeadOfEmrAdapter(Context context, List<String> titles, List<String> contents){
        this.context = context;
        this.titles = titles;
        this.contents = contents;
    }

    @Override
    public int getCount() {
        // The count comes from titles alone, so titles must not be null.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HeadHolder holder = null;
        if (convertView == null) {
            holder = new HeadHolder();
            // Inflated with no parent; the holder keeps both text views so recycled rows skip
            // findViewById.
            convertView = View.inflate(context, R.layout.ngr_patient_item_headofemrdatails, null);

            holder.titleView = ((TextView) convertView.findViewById(R.id.tv_item));
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);

            convertView.setTag(holder);
        } else {
            holder = (HeadHolder) convertView.getTag();
        }
        holder.titleView.setText(titles.get(position));
        holder.contentView.setText(contents.get(position));
        return convertView;
    }

    static class HeadHolder {
        private TextView titleView, contentView;
    }
}
