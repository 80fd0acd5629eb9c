/*
 * Shows diagnoses in an Android list, one text row per Diseas with its disease name. Rows are
 * recycled through a ViewHolder kept in each row's tag. setDiagnoses only swaps the list reference
 * and makes no notify call, so the caller asks the view to redraw.
 */
package com.syteza.ngaridoctor.examine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.examine.R;

import eh.entity.base.Diseas;

import java.util.ArrayList;

public class DiagnosisAdapter extends BaseAdapterCompat {

    private ArrayList<Diseas> diagnoses = null;
    private Context context;

    public DiagnosisAdapter(ArrayList<Diseas> diagnoses, Context context) {
        this.diagnoses = diagnoses;
        this.context = context;
    }

    public void setDiagnoses(ArrayList<Diseas> diagnoses) {
        this.diagnoses = diagnoses;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view draws no rows instead of throwing.
        return diagnoses == null ? 0 : diagnoses.size();
    }

    @Override
    public Object getItem(int position) {
        return diagnoses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its TextView looked up once. A recycled row reuses the holder
        // stored in its tag, so findViewById is not repeated on every bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ngr_examine_item_recipe_diagnosis_text, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tvTentetive);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getItem and this line index the list directly, so position must lie inside the current
        // list, and the list must not be null.
        viewHolder.textView.setText(diagnoses.get(position).getDiseasName());
        return convertView;
    }

    public class ViewHolder {
        public TextView textView;
    }
}
