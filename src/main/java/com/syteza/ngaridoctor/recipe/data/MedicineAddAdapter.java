/*
 * Shows a prescription's drugs as a list, one row per DrugList. The usage text in each row is
 * built from several nullable fields. An optional flag hides each row's image.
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

import eh.entity.base.DrugList;

import java.util.List;

public class MedicineAddAdapter extends BaseAdapterCompat {

    private List<DrugList> drugs = null;
    private Activity activity;
    /**
     * Set only by the three-argument constructor; the two-argument one leaves it false.
     */
    private boolean hideImage;

    public MedicineAddAdapter(Activity activity, List<DrugList> data) {
        this.drugs = data;
        this.activity = activity;
    }

    public MedicineAddAdapter(Activity activity, List<DrugList> data, boolean hideImage) {
        this.drugs = data;
        this.activity = activity;
        this.hideImage = hideImage;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return drugs == null ? 0 : drugs.size();
    }

    @Override
    public Object getItem(int position) {
        return drugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflation and view lookups happen only when there is no view to recycle; reused
            // views get their holder back from the tag.
            convertView = View.inflate(activity, R.layout.ngr_recipe_item_medaddlist, null);
            holder = new ViewHolder();
            holder.drugName = (TextView) convertView.findViewById(R.id.lblmedicinebrand);
            holder.totalDose = (TextView) convertView.findViewById(R.id.lblmedicineheshu);
            holder.usage = (TextView) convertView.findViewById(R.id.signtype);
            holder.memo = (TextView) convertView.findViewById(R.id.lbltiptypes);
            holder.image = (ImageView) convertView.findViewById(R.id.img1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DrugList drug = drugs.get(position);
        holder.drugName.setText(drug.getDrugName());
        // A null formatted dose or a null unit becomes an empty string, so a dose formatted as "2"
        // with a null unit shows "x2".
        holder.totalDose.setText("x" + (SystemUtils.formatDouble(drug.getUseTotalDose()) == null ? "" : SystemUtils.formatDouble(drug.getUseTotalDose())) + (drug.getUnit() == null ? "" : drug.getUnit()));

        // The text is built as a fixed prefix, dose, dose unit, "/", rate, "/", pathway and days,
        // then a day suffix. Null parts become empty while separators stay, so all-null fields
        // still show the prefix, "//" and the suffix.
        holder.usage.setText("每次" + (SystemUtils.formatDouble(drug.getUseDose()) == null ? "" : SystemUtils.formatDouble(drug.getUseDose())) + (drug.getUseDoseUnit() == null ? "" : drug.getUseDoseUnit()) + "/" +
                (drug.getUsingRate() == null ? "" : drug.getUsingRate()) + "/" + (drug.getUsePathwaysText() == null ? "" : drug.getUsePathwaysText()) + (drug.getOpeningDays() == null ? "" : drug.getOpeningDays()) + "天");
        // The memo line is shown only when the memo is not empty; otherwise it is GONE so it takes
        // no space.
        if ((!StringUtils.isEmpty(drug.getMemo()))) {
            holder.memo.setVisibility(View.VISIBLE);
            holder.memo.setText(drug.getMemo());
        } else {
            holder.memo.setVisibility(View.GONE);
        }
        // The image is only ever hidden, never made visible, so with hideImage false it keeps the
        // visibility set in the layout.
        if (hideImage) {
            holder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView drugName;//lblmedicinebrand
        public TextView totalDose;//lblmedicineheshu
        public TextView usage;//signtype
        public TextView memo;//lbltiptypes
        public ImageView image;

    }
}
