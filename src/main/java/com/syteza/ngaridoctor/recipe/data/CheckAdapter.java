/*
 * Backs a list in which each row is one audit-rejection entry taken from a recipe detail model's
 * reasonAndDetails. getView inflates or reuses a row, then puts two fresh nested adapters on the
 * row's two inner lists: ReasonAdapter for the entry's reasons and NotPassMedicineAdapter for its
 * medicines. The rows therefore share only the list and activity captured in the constructor.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysListView;
import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.http.model.RecipeDetailModel;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.cdr.ReasonAndDetail;

import java.util.List;

/**
 * 说明：审核不通过原因及药品适配器
 */
public class CheckAdapter extends BaseAdapterCompat {
    private List<ReasonAndDetail> reasonAndDetails = null;
    private Activity activity;
    private RecipeDetailModel recipeDetailModel;

    public CheckAdapter(Activity activity, RecipeDetailModel recipeDetailModel) {
        this.recipeDetailModel = recipeDetailModel;
        // The list reference is read once here, so later reassigning
        // recipeDetailModel.reasonAndDetails is not seen, while changes made inside that same list
        // are.
        reasonAndDetails = recipeDetailModel.reasonAndDetails;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than failing.
        return reasonAndDetails == null ? 0 : reasonAndDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return reasonAndDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckViewHolder holder = null;
        if (convertView == null) {
            holder = new CheckViewHolder();
            convertView = View.inflate(activity, R.layout.ngr_recipe_item_not_pass_check, null);
            holder.reasonList = (SysListView) convertView.findViewById(R.id.lv_reason);
            holder.medicationList = (SysListView) convertView.findViewById(R.id.lv_medication);
            convertView.setTag(holder);
        } else {
            holder = (CheckViewHolder) convertView.getTag();
        }
        // Any exception while binding is only printed, and the row is returned with whatever
        // adapters it held before, which may be those of an earlier recycled position.
        try {
            ReasonAndDetail reasonAndDetail = reasonAndDetails.get(position);
            // New nested adapters are built on every bind, so a recycled row never keeps the
            // previous entry's reasons or medicines.
            holder.reasonList.setAdapter(new ReasonAdapter(activity, reasonAndDetail));
            holder.medicationList.setAdapter(new NotPassMedicineAdapter(activity, reasonAndDetail));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {

    }

    public static class CheckViewHolder {
        public SysListView reasonList;
        public SysListView medicationList;
    }
}
