/*
 * Binds a list of prescription detail records to rows inflated from an item layout, one row per
 * record in list order. getView either takes a recycled row's holder from its tag or inflates a
 * new row and caches its four text views in a holder. It then fills the drug name, the total
 * quantity, a dosage line and the memo.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

import eh.entity.cdr.Recipedetail;

import java.util.List;

/**
 * Description : 处方单列表
 */
public class RecipeDetailAdapter extends BaseAdapter {

    static  class  RecipeViewHolder {
        private TextView medicineView;
        private TextView countView;
        private TextView perTimeView;
        private TextView eatTimeView;
    }

    /**
     * Held by reference: getCount and getRecipe read it directly, so its size and order must match
     * what the list shows.
     */
    private List<Recipedetail> recipes;
    private Context context;

    @Override
    public Object getItem(int i) {
        return getRecipe(i);
    }


    public RecipeDetailAdapter(Context context, List<Recipedetail> recipes) {
        this.context = context;
        this.recipes = recipes;
    }

    @Override
    public int getCount() {
        return recipes.size();
    }
    public Recipedetail getRecipe(int position) { return recipes.get(position); }

    @Override
    public long getItemId(  int i) {
        // The item id is just the position.
        return i;
    }

    @Override
    public View getView( int i, View convertView, ViewGroup viewGroup) {
        RecipeViewHolder holder =null ;
        View view =null;
        if (convertView ==null){
            holder =new  RecipeViewHolder();
            view =View.inflate(context, R.layout.ngr_patient_item_ethicalmedicine,null);
            holder.medicineView =view.findViewById(R.id.tv_medicine);
            holder.countView =view.findViewById(R.id.tv_count);
            holder.perTimeView =view.findViewById(R.id.tv_pertime);
            holder.eatTimeView =view.findViewById(R.id.tv_eattime);
            // Caching the holder as the tag means findViewById runs once per inflated row, not on
            // every bind.
            view.setTag(holder);
        }else {
            holder =(RecipeViewHolder)convertView.getTag();
            view =convertView;
        }

        Recipedetail recipedetail =getRecipe(i);
        holder. medicineView.setText(recipedetail.getDrugName());
        // The cast truncates toward zero, so a total dose of 2.5 with unit "mg" shows as "x2mg".
        int count =(int)recipedetail.getUseTotalDose();
        holder.countView.setText("x"+count+recipedetail.getDrugUnit());

        // Joins dose and unit, rate, pathway text and days with slashes, so dose 1, unit "片", rate
        // "tid", pathway "口服" and days 7 give "sig:每次1片/tid/口服/7天". A null field prints as the
        // text null.
        holder.perTimeView.setText("sig:每次"+recipedetail.getUseDose()  //每次剂量
                +recipedetail.getUseDoseUnit() +"/"  //剂量单位
                +recipedetail.getUsingRate()+"/"
                +recipedetail.getUsePathwaysText()+ "/"  //用法
                +recipedetail.getUseDays()+"天" );
        holder.eatTimeView.setText(recipedetail.getMemo());
        return view;
    }


}
