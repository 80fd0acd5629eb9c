/*
 * Shows a list of Labels entries, each row with the label name and a checkbox reflecting its
 * isIscheck flag. getView reuses rows through a CheckViewHolder tag and rewrites both the text and
 * the check state on every bind.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.Labels;

import java.util.List;

public class LabelCheckAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Labels> labels;

    public LabelCheckAdapter( Context context, List<Labels> labels) {
        this.context = context;
        this.labels = labels;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new CheckViewHolder();
            view = inflater.inflate(R.layout.ngr_patient_item_lv_label, null);
            holder.labelName = (TextView)view.findViewById(R.id.tv_lv_label_item);
            holder.checkBox=(CheckBox)view.findViewById(R.id.cb_staus);
            view.setTag(holder);
        }else{
            holder = (CheckViewHolder)convertView.getTag();
            view =convertView;
        }
        // Both branches set the box explicitly because a recycled row's CheckBox still holds the
        // previous label's state. Nothing here writes a toggled box back to the Labels object, so
        // the flag has to change in the data and the list be refreshed for the box to stay.
        if(labels.get(position).isIscheck()){
            holder.checkBox.setChecked(true);

        }else{
            holder.checkBox.setChecked(false);
        }

        holder.labelName.setText(labels.get(position).getLabelsName());

        return view;
    }
    public class CheckViewHolder {
        public TextView labelName;
        public CheckBox checkBox;

    }

}
