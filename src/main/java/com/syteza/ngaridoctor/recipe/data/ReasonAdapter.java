/*
 * Lists the reason strings of one rejection entry, one text row each. It is built per entry by the
 * rejection adapter, which creates a fresh instance each time that entry's row is bound.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;

import com.syteza.ngaridoctor.recipe.R;

import eh.entity.cdr.ReasonAndDetail;

import java.util.List;

public class ReasonAdapter extends BaseAdapterCompat {
    private List<String> reasons = null;
    private Activity activity;
    private ReasonAndDetail reasonAndDetail;

    public ReasonAdapter(Activity activity, ReasonAndDetail reasonAndDetail) {
        this.reasonAndDetail = reasonAndDetail;
        // The reason list is taken once from the entry, and a null list shows as zero rows through
        // getCount.
        reasons = reasonAndDetail.getReason();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return reasons == null ? 0 : reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReasonViewHolder holder = null;
        if (convertView == null) {
            holder = new ReasonViewHolder();
            convertView = View.inflate(activity, R.layout.ngr_recipe_item_not_pass_check_reason, null);
            holder.reasonText = (TextView) convertView.findViewById(R.id.tv_reason);
            convertView.setTag(holder);
        } else {
            holder = (ReasonViewHolder) convertView.getTag();
        }
        // A failure while setting the text is printed and leaves the row showing its previous,
        // possibly recycled, text.
        try {
            holder.reasonText.setText(reasons.get(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    public static class ReasonViewHolder {
        public TextView reasonText;
    }
}
