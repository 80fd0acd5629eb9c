/*
 * Shows each disease of a list as one text row with its disease name, reusing recycled rows
 * through a tag-stored holder.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;

import com.syteza.ngaridoctor.recipe.R;

import eh.entity.base.Diseas;

import java.util.ArrayList;

/**
 * 说明：诊断疾病适配器
 */
public class DiagnosisAdapter extends BaseAdapterCompat {
    private ArrayList<Diseas> diseases = null;
    private Context context;

    /**
     * The list may be null, and getCount then reports zero rows.
     */
    public DiagnosisAdapter(ArrayList<Diseas> diseases, Context context) {
        this.diseases = diseases;
        this.context = context;
    }

    /**
     * Only swaps the list reference and triggers no refresh itself, so the visible rows change
     * only on the next redraw of the list view.
     */
    public void setDiseases(ArrayList<Diseas> diseases) {
        this.diseases = diseases;
    }

    @Override
    public int getCount() {
        return diseases == null ? 0 : diseases.size();
    }

    @Override
    public Object getItem(int position) {
        return diseases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiagnosisViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ngr_recipe_item_recipe_diagnosis_text, null);
            holder = new DiagnosisViewHolder();
            holder.diseaseText = (TextView) convertView.findViewById(R.id.tvTentetive);
            convertView.setTag(holder);
        } else {
            holder = (DiagnosisViewHolder) convertView.getTag();
        }
        // The position comes from the list view and is below getCount, so for a non-null list the
        // get succeeds.
        holder.diseaseText.setText(diseases.get(position).getDiseasName());
        return convertView;
    }

    public static class DiagnosisViewHolder {
        public TextView diseaseText;
    }
}
