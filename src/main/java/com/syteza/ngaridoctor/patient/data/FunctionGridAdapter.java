/*
 * Fills a grid of action cells, each pairing the label at a position with the drawable at the same
 * index in icons. getView inflates the cell layout only for a new view, keeps its image and text
 * views in a GridViewHolder tag, and sets both on every call.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作项网格适配器
 */
public class FunctionGridAdapter extends BaseAdapter implements View.OnClickListener{
    private Activity activity;
    private List<String> labels = new ArrayList<>();
    /**
     * Default icon set; the only constructor replaces both this array and the labels list with its
     * arguments, so these defaults are never bound.
     */
    private int[] icons = {R.drawable.ngr_patient_select_follow_plan, R.drawable.ngr_patient_select_follow_form, R.drawable.ngr_patient_duanxin34, R.drawable.ngr_patient_dianhua34, R.drawable.ngr_patient_yuyue34, R.drawable.ngr_patient_zhuanzhen34, R.drawable.ngr_patient_huizhen34, R.drawable.ngr_patient_jiancha34, R.drawable.ngr_patient_chufang34};

    public FunctionGridAdapter(Activity activity, List<String> labels,int[] icons) {
        this.activity = activity;
        this.labels = labels;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The cell count comes from labels alone, and there is no null check, so labels must be
        // non-null.
        return labels.size();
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
        GridViewHolder holder = null;
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = View.inflate(activity, R.layout.ngr_patient_item_gv, null);
            holder.iconImage = (ImageView)convertView.findViewById(R.id.gv_item_image);
            holder.labelText= (TextView) convertView.findViewById(R.id.gv_item_text);
            holder.itemLayout= (LinearLayout) convertView.findViewById(R.id.llitem);
            convertView.setTag(holder);
        }else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // icons must have at least as many entries as labels; a shorter array throws
        // ArrayIndexOutOfBoundsException once a later position is bound.
        holder.iconImage.setImageResource(icons[position]);
        holder.labelText.setText(labels.get(position));
        return convertView;
    }

    private class GridViewHolder{
        private ImageView iconImage;
        private TextView labelText;
        private LinearLayout itemLayout;
    }

    @Override
    public void onClick(View v) {
    }
}
