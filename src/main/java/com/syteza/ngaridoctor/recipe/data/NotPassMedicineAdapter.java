/*
 * Lists the drugs of a recipe that failed review, taken from a ReasonAndDetail. Each row shows the
 * drug name, total dose and usage in the same format as the drug add list, and the memo only when
 * it is present. Nullable parts go through orEmpty, and any error while binding a row is printed
 * without stopping the list.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.utils.SystemUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.cdr.ReasonAndDetail;
import eh.entity.cdr.Recipedetail;

import java.util.List;

/**
 * 审核未通过药品列表数据适配器
 */

public class NotPassMedicineAdapter extends BaseAdapterCompat {

    private List<Recipedetail> details = null;
    private Activity activity;
    private ReasonAndDetail reasonAndDetail;

    public NotPassMedicineAdapter(Activity activity, ReasonAndDetail reasonAndDetail) {
        this.reasonAndDetail = reasonAndDetail;
        // The list of drugs that did not pass is read once, when the adapter is built; getCount
        // and getView index into that same list.
        this.details = reasonAndDetail.getCheckNotPassDetails();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A ReasonAndDetail with no list gives zero rows.
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.ngr_recipe_item_not_pass_check_medicine, null);
            holder.drugName = (TextView) convertView.findViewById(R.id.tv_medicine_brand);
            holder.totalDose = (TextView) convertView.findViewById(R.id.tv_medicine_heshu);
            holder.usage = (TextView) convertView.findViewById(R.id.tv_signtype);
            holder.memo = (TextView) convertView.findViewById(R.id.tv_tiptypes);
            holder.image = (ImageView) convertView.findViewById(R.id.img1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If anything here throws, the trace is printed and the row keeps whatever the recycled
        // view last showed.
        try {
            Recipedetail recipedetail = details.get(position);
            holder.drugName.setText(recipedetail.getDrugName());
            // Units go through orEmpty, but formatDouble's result is joined as is.
            holder.totalDose.setText("x" + SystemUtils.formatDouble(recipedetail.getUseTotalDose()) + orEmpty(recipedetail.getDrugUnit()));
            // For example, dose 1, unit "g", rate "tid", pathway "oral" and 3 days give the prefix
            // followed by 1g/tid/oral3 and the day suffix.
            holder.usage.setText("每次" + SystemUtils.formatDouble(recipedetail.getUseDose()) + orEmpty(recipedetail.getUseDoseUnit()) + "/" +
                    orEmpty(recipedetail.getUsingRate()) + "/" + orEmpty(recipedetail.getUsePathwaysText()) + orEmpty(recipedetail.getUseDays()) + "天");
            if (!StringUtils.isEmpty(recipedetail.getMemo())) {
                holder.memo.setVisibility(View.VISIBLE);
                holder.memo.setText(recipedetail.getMemo());
            } else {
                holder.memo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Rows react to no clicks here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Turns null into an empty string and any other value into its text, so numeric fields such as
     * use days can be joined into the labels.
     */
    private static String orEmpty(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static class ViewHolder {
        public TextView drugName;//tv_medicine_brand
        public TextView totalDose;//tv_medicine_heshu
        public TextView usage;//tv_signtype
        public TextView memo;//tv_tiptypes
        public ImageView image;

    }
}
