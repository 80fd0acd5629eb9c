/*
 * Fills one history row from a RecipeAndPatient. When a patient is present it sets the name, type,
 * tags, sign mark, sex icons, age and avatar. When a recipe is present it sets the recipe tip,
 * drug names, display time and type icon. The history button is hidden on every row, and a failed
 * age or time conversion blanks only that field instead of stopping the bind.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.response.RecipeAndPatient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryRecipeAdapter extends BaseRecyclerViewAdapter {
    private Context context;//上下文对象
    public HistoryRecipeAdapter(List<RecipeAndPatient> historyList, int layoutId, Context context) {
        super(historyList, layoutId);
        this.context = context;
    }

    /**
     * Base-adapter hook: casts the row object to RecipeAndPatient and delegates to fillItemView.
     */
    @Override
    public ArrayList bindDataToView(VH holder, int position, Object o) {
        return fillItemView(holder,position, (RecipeAndPatient) o);
    }

    /**
     * 填充数据
     * @param holder 标示
     * @param position 选中项位置
     * @param tag 数据
     * @return ArrayList
     */
    public ArrayList<Integer> fillItemView(VH holder, int position, RecipeAndPatient tag) {
        // With a null patient, none of the patient views are set on this bind.
        if (tag.patient != null) {
            holder.setText(R.id.lblpatientname, tag.patient.getPatientName());
            holder.setText(R.id.lblpatientType, tag.patient.getPatientTypeText());

            PublicTagView.showBlueLineTags((TagFlowLayout) holder.getView(R.id.lltag), tag.patient.getLabelNames());
            holder.setVisibility(R.id.lblsign, tag.patient.getSignFlag() ? View.VISIBLE : View.GONE);

            // Sex "1" picks the boy icon and background; any other value, null included, picks the
            // girl ones.
            String sex = tag.patient.getPatientSex();
            holder.setBackground(R.id.imgsex, "1".equals(sex) ?
                    ContextCompat.getDrawable(context, R.drawable.ngr_recipe_genderboy) :
                    ContextCompat.getDrawable(context, R.drawable.ngr_recipe_gendergirl));
            holder.setBackground(R.id.llsexbackground, "1".equals(sex) ?
                    ContextCompat.getDrawable(context, R.drawable.ngr_recipe_tagbackgrosex) :
                    ContextCompat.getDrawable(context, R.drawable.ngr_recipe_tagbackgrofemale));
            try {
                // The birthday must be "yyyy-MM-dd". A parse failure leaves the age blank.
                String age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(tag.patient.getBirthday()));
                holder.setText(R.id.lblage, age);
            }catch (Exception e){
                holder.setText(R.id.lblage, "");
                e.printStackTrace();
            }
            PatientAvatarLoader.loadPatientAvatar(context, tag.patient, (ImageView) holder.getView(R.id.imgPatient));
        }
        // INVISIBLE hides the history button while still keeping its space in the row layout.
        holder.setVisibility(R.id.textview_histoy, View.INVISIBLE);

        if (tag.recipe != null) {
            holder.setText(R.id.lbltype, tag.recipe.showTip);
            holder.setText(R.id.lbldescribe, tag.recipe.getRecipeDrugName());
            try {
                // Errors from DateUtils.formatWithPattern are caught, so a bad show time blanks
                // only the time text.
                String time = DateUtils.formatWithPattern(tag.recipe.getRecipeShowTime(), "yyyy-MM-dd HH:mm");
                holder.setText(R.id.lbltime, time);
            }catch (Exception e){
                holder.setText(R.id.lbltime, "");
                e.printStackTrace();
            }

            // Recipe types 1 to 4 each map to one icon; any other value sets no icon on this bind.
            switch (tag.recipe.getRecipeType()) {
                case 1:
                    holder.setImageResource(R.id.ivRecipeType, R.drawable.ngr_recipe_xiyao);
                    break;
                case 2:
                    holder.setImageResource(R.id.ivRecipeType, R.drawable.ngr_recipe_chengyao);
                    break;
                case 3:
                    holder.setImageResource(R.id.ivRecipeType, R.drawable.ngr_recipe_zhongyao1);
                    break;
                case 4:
                    holder.setImageResource(R.id.ivRecipeType, R.drawable.ngr_recipe_gaofang);
                    break;
            }
        }

        // Always returns null; the ArrayList result is never filled here.
        return null;
    }
}
