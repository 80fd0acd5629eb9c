/*
 * Shows a doctor's employments as a selectable list, one row per model, with the organ and
 * department names. Each model's check and able flags, set outside this adapter, control the tick
 * mark and the row background. The adapter only reads these flags and never changes them.
 */
package com.syteza.ngaridoctor.recipe.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.recipe.R;
import com.syteza.ngaridoctor.recipe.RecipeEmploymentActivity;

import java.util.List;

public class RecipeEmploymentAdapter extends BaseAdapterCompat {

    private List<RecipeEmploymentActivity.RecipeEmploymentModel> employments = null;
    private Activity activity;

    public RecipeEmploymentAdapter(List<RecipeEmploymentActivity.RecipeEmploymentModel> list, Activity activity) {
        this.employments = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return employments == null ? 0 : employments.size();
    }

    @Override
    public Object getItem(int position) {
        return employments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated only when there is nothing to recycle; its holder is kept as the
        // view's tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(activity, R.layout.ngr_recipe_item_med_employment, null);
            holder.organ = (TextView) convertView.findViewById(R.id.lblorgan);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.imggouxuan);
            holder.employmentLayout = (LinearLayout) convertView.findViewById(R.id.llemployment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecipeEmploymentActivity.RecipeEmploymentModel employment = employments.get(position);

        // The organ name and the department name are joined with one space.
        holder.organ.setText(employment.emp.getOrganIdText() + " " + employment.emp.getDepartmentText());
        // Both branches set the visibility, so a recycled row never keeps a stale tick.
        if(employment.check){
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        // Rows whose able flag is false take the window background colour, and all others are
        // white.
        if (!employment.able) {
            holder.employmentLayout.setBackgroundColor(activity.getResources().getColor(R.color.ngr_windowBackground));
        } else {
            holder.employmentLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * Clicks on rows are not handled here.
     */
    @Override
    public void onClick(View v) {

    }


    public static class ViewHolder{
        public TextView organ;//lblorgan
        public ImageView checkImage;//imggouxuan
        public LinearLayout employmentLayout;//llemployment
    }

}
