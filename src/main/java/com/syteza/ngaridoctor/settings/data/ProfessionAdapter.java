/*
 * Shows professions as a single-choice list. Tapping a row's text goes to onClick, which uses the
 * position stored in the tag to call selectProfession. selectProfession sets isclick to true on
 * the tapped item only, redraws the list and reports the item to the optional callback. The
 * selected row is drawn white and every other row grey.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.settings.R;
import com.syteza.ngaridoctor.settings.callback.ResultCallback;

import eh.entity.base.Profession;

import java.util.List;

public class ProfessionAdapter extends BaseAdapterCompat {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null for getCount, but getView and selectProfession index into it directly.
     */
    private List<Profession> professions;
    /**
     * Optional. A null value only skips the report.
     */
    private ResultCallback<Profession> listener;

    public ProfessionAdapter(Context context, List<Profession> professions, ResultCallback<Profession> listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.professions = professions;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return professions == null ? 0 : professions.size();
    }

    @Override
    public Object getItem(int position) {
        return professions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Any binding error is logged and the row is returned as far as it got bound.
        try {
            ProfessionViewHolder holder;
            if (convertView != null) {
                holder = (ProfessionViewHolder) convertView.getTag();
            } else {
                holder = new ProfessionViewHolder();
                convertView = inflater.inflate(R.layout.ngr_settings_item_profession, null);
                holder.professionText = (TextView) convertView.findViewById(R.id.lblprofession);
                convertView.setTag(holder);
            }

            String professionName = "";

            Profession employmentRelation = professions.get(position);
            employmentRelation.getProfessionCode();
            professionName = employmentRelation.name;
            // The isclick flag kept on each Profession is the only selection state, so the adapter
            // itself holds no selected index.
            if (employmentRelation.isIsclick()) {
                holder.professionText.setBackgroundResource(R.color.white);
            } else {
                // Opaque ARGB light grey for unselected rows.
                holder.professionText.setBackgroundColor(0xffebebeb);
            }

            holder.professionText.setText(professionName);
            holder.professionText.setOnClickListener(clickListener);
            // Rewritten on each bind so that a recycled row reports its current position to
            // onClick.
            holder.professionText.setTag(R.id.tag_position, position);

        } catch (Exception e) {
            Log.e("TAG", "" + e);
        }
        return convertView;
    }

    //职称列表的按钮事件
    @Override
    public void onClick(View v) {
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        int id = v.getId();
        if (id == R.id.lblprofession) {
            selectProfession(position);
        }
    }

    private void selectProfession(int position) {
        //勾选
        for (int i = 0; i < professions.size(); i++) {
            Profession employmentRelation = professions.get(i);
            if (i == position) {
                employmentRelation.setIsclick(true);
            } else {
                employmentRelation.setIsclick(false);
            }
        }
        // Redraws the list before the callback runs, so the new highlight is already applied.
        notifyDataSetChanged();
        if (listener != null) {
            listener.accept(professions.get(position));
        }
    }

    public class ProfessionViewHolder {
        public TextView professionText;
    }
}
