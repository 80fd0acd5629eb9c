/*
 * Binds DrugList rows in one of two forms chosen by mode. Mode 3 shows only the sale name. Any
 * other mode shows a full card: the name plus spec and unit, a price or price range, the hospital
 * price, a photo loaded through Glide, and a category view that opens MedicineDetailActivity with
 * detailType. In both forms, a non-null highlightedFieldForIos turns the name into a highlighted
 * span.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.HighlightUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.recipe.MedicineDetailActivity;
import com.syteza.ngaridoctor.recipe.R;

import eh.entity.base.DrugList;

import java.util.ArrayList;
import java.util.List;

public class MedicationListAdapter extends BaseRecyclerViewAdapter {
    private final Activity activity;
    private final int mode;
    private final int detailType;

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object o) {
        return fillItemView(holder, position, (DrugList) o);
    }

    public MedicationListAdapter(List<DrugList> list, int layoutId, Activity activity, int mode, int detailType) {
        super(list, layoutId);
        this.activity = activity;
        this.mode = mode;
        this.detailType = detailType;
    }

    public ArrayList<Integer> fillItemView(VH holder, final int position, final DrugList item) {
        if (mode != 3) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(item.getSaleName());
            // Spec and unit are appended only when both are non-empty. For example, sale name S
            // with spec P and unit U gives "S P/U", while a missing unit leaves just "S".
            if (!StringUtils.isEmpty(item.getDrugSpec()) && !StringUtils.isEmpty(item.getUnit())) {
                nameBuilder.append(" ");
                nameBuilder.append(item.getDrugSpec());
                nameBuilder.append("/");
                nameBuilder.append(item.getUnit());
            }
            // The highlight colour and highlightedFieldForIos go to HighlightUtils, which builds
            // the span over the whole built name, spec and unit included.
            if (item.highlightedFieldForIos != null) {
                SpannableString highlightString = HighlightUtils.highlightMatches(ContextCompat.getColor(activity, R.color.highlight)
                        , nameBuilder.toString(), item.highlightedFieldForIos);
                ((TextView) (holder.getView(R.id.tv_name))).setText(highlightString);
            } else {
                holder.setText(R.id.tv_name, nameBuilder.toString());
            }
            String priceText;
            // Different first and second prices show a range, "¥a - ¥b", with each side passed
            // through formatTwoDecimals. Equal prices show only the second one, and a first price
            // of 0 forces "¥0.00".
            if (item.getPrice1() != item.getPrice2()) {
                priceText = "¥" + NumberFormatUtils.formatTwoDecimals(item.getPrice1()) + " - " + "¥" + NumberFormatUtils.formatTwoDecimals(item.getPrice2());
            } else {
                priceText = "¥" + NumberFormatUtils.formatTwoDecimals(item.getPrice2());
                if (item.getPrice1() == 0) priceText = "¥0.00";
            }
            String hosText = "¥" + NumberFormatUtils.formatTwoDecimals(item.hospitalPrice);
            holder.setText(R.id.textview_hospitalPrice, hosText);
            // The click opens the detail screen for this row's DrugList, passing true and the
            // detailType given to the constructor.
            holder.getView(R.id.tv_category).setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View view) {
                    MedicineDetailActivity.startWithType(activity, item, true, detailType);
                }
            });
            holder.setText(R.id.tv_price, priceText);
            ImageView photoView = (ImageView) holder.getView(R.id.iv_photo);
            // The image URL is Config.apiUrl, the drug's picture path and SysImageSizeConfig.Image
            // joined as strings. Glide shows one drawable while loading and another if the load
            // fails.
            Glide.with(photoView.getContext()).load(Config.apiUrl + item.getDrugPic() + SysImageSizeConfig.Image).placeholder(R.drawable.ngr_recipe_icon_medication_default).error(R.drawable.ngr_recipe_yao_default).into(photoView);
        } else {
            if (item.highlightedFieldForIos != null) {
                SpannableString highlightString = HighlightUtils.highlightMatches(ContextCompat.getColor(activity, R.color.highlight)
                        , item.getSaleName(), item.highlightedFieldForIos);
                ((TextView) (holder.getView(R.id.textview_name))).setText(highlightString);
            } else {
                holder.setText(R.id.textview_name, item.getSaleName());
            }
        }
        return null;
    }
}
