/*
 * Shows Labels entries as rows holding the label name, its count and a fixed icon. setLabels swaps
 * the backing list without notifying, so notifyDataSetChanged has to follow for the list view to
 * redraw.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.Labels;

import java.util.List;

/**
 * 带数量的标签列表适配器
 */
public class LabelCountAdapter extends BaseAdapter  {
    private LayoutInflater inflater;
    private Context context;
    private List<Labels> labels;


    /**
     * Replaces only the reference; passing null makes getCount return 0.
     */
    public void setLabels(List<Labels> labels){
        this.labels = labels;
    }

    public LabelCountAdapter(Context context, List<Labels> labels) {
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
        LabelViewHolder holder = null;
        View view;
        if (convertView == null) {
            holder = new LabelViewHolder();
            view = inflater.inflate(R.layout.ngr_patient_item_lv_label_click, null);
            holder.labelName = (TextView)view.findViewById(R.id.tv_lv_label_item);
            holder.labelCount = (TextView)view.findViewById(R.id.tv_label_num);
            holder.icon = (ImageView)view.findViewById(R.id.image);
            view.setTag(holder);
        }else{
            holder = (LabelViewHolder)convertView.getTag();
            view =convertView;
        }
        Labels model = labels.get(position);
        String labelName = model.getLabelsName();
        holder.labelName.setText(labelName);
        int count = model.getLabelsCount();
        // Concatenating with an empty string turns the count into text; passing the int straight
        // to setText would be read as a string resource id.
        holder.labelCount.setText(count+"");
        // Every row gets the same drawable, whatever the label.
        holder.icon.setImageResource(R.drawable.ngr_patient_sign);
        return view;
    }


    public class LabelViewHolder{
        public TextView labelName;
        public TextView labelCount;
        public ImageView icon;
    }


}
