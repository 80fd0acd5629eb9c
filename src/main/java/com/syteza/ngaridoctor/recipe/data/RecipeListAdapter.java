/*
 * Backs a ListView of prescriptions, one row per RecipeAndPatient, using convertView reuse with a
 * RecipeViewHolder so view lookups happen only when a row is first inflated. getView writes the
 * patient details, the recipe details and the type icon. It also gives the row at selectedPosition
 * an extra top margin when its recipe status is 1. A tap on a row's item layout carries its
 * position as a view tag to onClick, which opens RecipeDetailActivity for that recipe id, and the
 * history button opens HistoryRecipeActivity for the patient's mpiId. currentItem, currentPatient
 * and currentRecipe are scratch state rewritten on each getView call.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.RecipeAndPatient;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.recipe.HistoryRecipeActivity;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.RecipeDetailActivity;

import eh.entity.cdr.Recipe;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表
 */
public class RecipeListAdapter extends BaseAdapterCompat {
    /* 上下文对象 */
    private Context context;
    /* 数据集合 */
    private ArrayList<RecipeAndPatient> items = null;
    /* 选中项*/
    private int selectedPosition;
    /* 当前项 */
    private RecipeAndPatient currentItem;
    /* 患者 */
    private Patient currentPatient;
    /* 处方 */
    private Recipe currentRecipe;

    /**
     * items may be null, in which case getCount reports 0. selectedPosition marks the row that may
     * get the extra top margin.
     */
    public RecipeListAdapter(ArrayList<RecipeAndPatient> data, Context context, int selectedPosition) {
        this.items = data;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecipeViewHolder holder;
        // A null convertView means a new row: it is inflated, its views are looked up once, and
        // they are stored on the row as its tag. A reused row gets its holder back from that tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.ngr_recipe_item_eprescribing, null);
            holder = new RecipeViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.layout_item);
            // The inflated layout params are saved so that a reused row which once got the
            // selected-row margin can be put back to its original layout.
            holder.defaultItemParams = holder.itemLayout.getLayoutParams();
            holder.nameText = (TextView) convertView.findViewById(R.id.lblpatientname);
            holder.patientTypeText = (TextView) convertView.findViewById(R.id.lblpatientType);
            holder.ageText = (TextView) convertView.findViewById(R.id.lblage);
            holder.signText = (TextView) convertView.findViewById(R.id.lblsign);
            holder.labelLayout = (TagFlowLayout) convertView.findViewById(R.id.lltag);
            holder.timeText = (TextView) convertView.findViewById(R.id.lbltime);
            holder.recipeTypeText = (TextView) convertView.findViewById(R.id.lbltype);
            holder.sexImage = (ImageView) convertView.findViewById(R.id.imgsex);
            holder.sexBackground = (LinearLayout) convertView.findViewById(R.id.llsexbackground);
            holder.describeText = (TextView) convertView.findViewById(R.id.lbldescribe);
            holder.patientImage = (ImageView) convertView.findViewById(R.id.imgPatient);
            holder.recipeTypeImage = (ImageView) convertView.findViewById(R.id.ivRecipeType);
            holder.historyButton = (TextView) convertView.findViewById(R.id.textview_histoy);
            convertView.setTag(holder);
        } else {
            holder = (RecipeViewHolder) convertView.getTag();
        }

        // These fields are overwritten by every getView call, so they describe only the row being
        // bound right now.
        currentItem = items.get(position);
        currentPatient = currentItem.getPatient();
        currentRecipe = currentItem.getRecipe();

        if (currentPatient != null) {
            holder.nameText.setText(currentPatient.getPatientName());
            holder.patientTypeText.setText(currentPatient.getPatientTypeText());
            List<String> labels = currentPatient.getLabelNames();
            PublicTagView.showBlueLineTags(holder.labelLayout, labels);
            if (currentPatient.getSignFlag()) {
                holder.signText.setVisibility(View.VISIBLE);
            } else {
                holder.signText.setVisibility(View.GONE);
            }
            // Sex "1" gives the boy icon and background; any other value gives the girl ones.
            if ("1".equals(currentPatient.getPatientSex())) {
                holder.sexImage.setBackgroundResource(R.drawable.ngr_recipe_genderboy);
                holder.sexBackground.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrosex);
            } else {
                holder.sexImage.setBackgroundResource(R.drawable.ngr_recipe_gendergirl);
                holder.sexBackground.setBackgroundResource(R.drawable.ngr_recipe_tagbackgrofemale);
            }
            try {
                // A birthday parse failure clears the age. The recipe time is set separately.
                String age = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(currentPatient.getBirthday()));
                holder.ageText.setText(age);
            } catch (Exception e) {
                holder.ageText.setText("");
                e.printStackTrace();
            }

            PatientAvatarLoader.loadPatientAvatar(context, currentPatient, holder.patientImage);
        }

        //查看历史处方
        holder.historyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View view) {
                Patient patient = items.get(position).getPatient();
                if (patient != null) {
                    HistoryRecipeActivity.start(context, patient.getMpiId());
                }
            }
        });
        if (currentRecipe != null) {

            holder.recipeTypeText.setText(currentRecipe.showTip);
            // The position is stored on the item layout under tag_position for onClick to read.
            // The click listener from BaseAdapterCompat is wired only when the row has a recipe.
            holder.itemLayout.setTag(R.id.tag_position, position);
            holder.itemLayout.setOnClickListener(clickListener);
            holder.describeText.setText(currentRecipe.getRecipeDrugName());
            try {
                String time = DateUtils.formatWithPattern(currentRecipe.getRecipeShowTime(), "yyyy-MM-dd HH:mm");
                holder.timeText.setText(time);
            } catch (Exception e) {
                holder.timeText.setText("");
                e.printStackTrace();
            }

            // Only the selected row whose recipe status is 1 gets fresh WRAP_CONTENT params with a
            // space_20 top margin. Other rows get the saved defaults back, and the identity check
            // skips setting them when they are already in place.
            if (selectedPosition == position && currentRecipe.getStatus() == 1) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int layout_top = AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_20);
                layoutParams.setMargins(0, layout_top, 0, 0);
                holder.itemLayout.setLayoutParams(layoutParams);
            } else if (holder.itemLayout.getLayoutParams() != holder.defaultItemParams) {
                holder.itemLayout.setLayoutParams(holder.defaultItemParams);
            }

            // Recipe types 1 to 4 each pick an icon; any other value sets no icon on this bind.
            switch (currentRecipe.getRecipeType()) {
                case 1:
                    holder.recipeTypeImage.setImageResource(R.drawable.ngr_recipe_xiyao);
                    break;
                case 2:
                    holder.recipeTypeImage.setImageResource(R.drawable.ngr_recipe_chengyao);
                    break;
                case 3:
                    holder.recipeTypeImage.setImageResource(R.drawable.ngr_recipe_zhongyao1);
                    break;
                case 4:
                    holder.recipeTypeImage.setImageResource(R.drawable.ngr_recipe_gaofang);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only clicks on layout_item are handled. The Integer tag set in getView is turned back
        // into an int through its string form.
        if (v.getId() == R.id.layout_item) {
            openRecipeDetail(Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position))));
        }
    }

    /**
     * 开启处方详情
     *
     * @param position 选中项位置
     */
    private void openRecipeDetail(int position) {
        // Reached only from onClick, with a position tagged in getView on a row that had a recipe
        // when it was bound.
        RecipeDetailActivity.start(context, items.get(position).getRecipe().getRecipeId());
    }

    /**
     * Caches one row's views; one instance is created per inflated row and kept on it as the view
     * tag. defaultItemParams holds the params the row had when it was inflated.
     */
    public static class RecipeViewHolder {
        public LinearLayout itemLayout; //外部边框
        private ViewGroup.LayoutParams defaultItemParams;
        private TextView nameText; //患者名字
        private TextView patientTypeText; //患者类型
        private TextView ageText; //患者age
        private TextView signText; //签约标记
        public TagFlowLayout labelLayout; //标签
        private TextView timeText; //看诊时间
        private TextView recipeTypeText; //处方类型

        public ImageView sexImage; //患者性别头像
        public LinearLayout sexBackground; //性别背景
        private TextView describeText; //开具药品
        public ImageView patientImage; //患者头像
        public ImageView recipeTypeImage; //处方类型图标
        public TextView historyButton; //历史处方
    }
}
