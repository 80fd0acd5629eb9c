/*
 * Renders the medicines of a recipe detail model as rows showing drug name, total quantity, a
 * usage line and an optional memo. Each row's text is assembled from the medicine's fields, with
 * null parts replaced by empty strings and doses formatted through SystemUtils.formatDouble. The
 * list is read once in the constructor, and the editable and compact flags are only stored from
 * the constructor.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.cdr.Recipedetail;

import java.util.List;

/**
 * 说明：药品适配器
 */
public class RecipeDetailAdapter extends BaseAdapterCompat {
    private List<Recipedetail> recipeDetails = null;
    private Activity activity;
    private RecipeDetailModel recipeDetailModel;
    private boolean editable = true;
    private boolean compact = false;//紧凑地显示

    public RecipeDetailAdapter(Activity activity, RecipeDetailModel recipeDetailModel, boolean editable, boolean compact) {
        this.recipeDetailModel = recipeDetailModel;
        // Captures the model's list reference at construction, so a later replacement of
        // recipeDetailModel.recipedetails is not shown by this adapter.
        recipeDetails = recipeDetailModel.recipedetails;
        this.activity = activity;
        this.editable = editable;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        return recipeDetails == null ? 0 : recipeDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return recipeDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder = null;
        if (convertView == null) {
            holder = new DetailViewHolder();
            convertView = View.inflate(activity, R.layout.ngr_recipe_item_recipedetailmedicinelist, null);
            holder.drugNameText = (TextView) convertView.findViewById(R.id.lblmedicinebrand);
            holder.quantityText = (TextView) convertView.findViewById(R.id.lblmedicineheshu);
            holder.usageText = (TextView) convertView.findViewById(R.id.signtype);
            holder.memoText = (TextView) convertView.findViewById(R.id.lbltiptypes);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img1);


            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }

        // Any exception thrown while filling the row is printed, and the row is returned partly
        // filled or with recycled content.
        try {

            Recipedetail recipedetail = recipeDetails.get(position);
            holder.drugNameText.setText(recipedetail.getDrugName());
            // Builds "x" + formatted total dose + drug unit, each null part becoming empty; for
            // example a formatted dose "2" and unit "盒" give "x2盒", and both null give just "x".
            holder.quantityText.setText("x" + (SystemUtils.formatDouble(recipedetail.getUseTotalDose()) == null ? "" : SystemUtils.formatDouble(recipedetail.getUseTotalDose()))
                    + (recipedetail.getDrugUnit() == null ? "" : recipedetail.getDrugUnit()));
            // Joins dose and dose unit, rate, pathway text and days with fixed separators; for
            // example dose "1", unit "片", rate "tid", pathway "口服" and days 3 give
            // "每次1片/tid/口服3天", since no separator stands between pathway and days.
            holder.usageText.setText("每次" + (SystemUtils.formatDouble(recipedetail.getUseDose()) == null ? "" : SystemUtils.formatDouble(recipedetail.getUseDose()))
                    + (recipedetail.getUseDoseUnit() == null ? "" : recipedetail.getUseDoseUnit())
                    + "/" + (recipedetail.getUsingRate() == null ? "" : recipedetail.getUsingRate()) + "/" + (recipedetail.getUsePathwaysText() == null ? "" : recipedetail.getUsePathwaysText())
                    + (recipedetail.getUseDays() == null ? "" : recipedetail.getUseDays()) + "天");

            // An empty memo hides the line completely, and the else branch sets VISIBLE again
            // because a recycled row may have been hidden for an earlier medicine.
            if (StringUtils.isEmpty(recipedetail.getMemo())) {
                holder.memoText.setVisibility(View.GONE);
            } else {
                holder.memoText.setVisibility(View.VISIBLE);
                holder.memoText.setText(recipedetail.getMemo() == null ? "" : recipedetail.getMemo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    public static class DetailViewHolder {
        public ImageView imageView;
        public TextView drugNameText;
        public TextView quantityText;
        public TextView usageText;
        public TextView memoText;
    }
}
