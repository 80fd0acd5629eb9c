/*
 * Lists gifts received from patients. Each row shows an icon loaded through Glide, the patient
 * name, a text, the date with a business type, an amount and an unread marker. Rows reuse a
 * MindGiftViewHolder that looks up its child views once, when the row is inflated.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysImageSizeConfig;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.settings.R;

import eh.entity.bus.MindGift;

import java.util.List;

public class MindGiftAdapter extends BaseAdapterCompat {
    private List<MindGift> gifts = null;
    private Context context;

    public MindGiftAdapter(List<MindGift> gifts, Context context) {
        this.gifts = gifts;
        this.context = context;
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MindGiftViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.ngr_settings_item_mindgift, null);
            holder = new MindGiftViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (MindGiftViewHolder) view.getTag();
        }
        MindGift mindGift = gifts.get(position);
        // The icon URL is Config.apiUrl, then the gift icon path, then the size suffix; the same
        // pennant drawable shows while loading and on error.
        Glide.with(context).load(Config.apiUrl+mindGift.giftIcon+SysImageSizeConfig.Image).error(R.drawable.ngr_settings_pennants_icon)
                .placeholder(R.drawable.ngr_settings_pennants_icon).into(holder.icon);
        holder.nameView.setText(mindGift.patientName);
        holder.descriptionView.setText(mindGift.filtText);
        // Only the part before the first space is shown, so a value holding a date and a time
        // keeps just the date; a value with no space is kept whole.
        String[] time = mindGift.showDate.split(" ");
        holder.typeView.setText(time[0]+" "+mindGift.subBusTypeText);
        holder.addView.setText("+"+mindGift.doctorAccount+"纳米");
        // The marker shows only when readFlag is 0 and any other value hides it; setting it both
        // ways resets recycled rows.
        holder.readIndicator.setVisibility(mindGift.readFlag == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; the constructor does every findViewById for
     * the row.
     */
    public static class MindGiftViewHolder {
        public View root;
        public ImageView icon;
        public TextView nameView;
        public TextView descriptionView;
        public TextView typeView;
        public LinearLayout layout;
        public TextView addView;
        public ImageView readIndicator;

        public MindGiftViewHolder(View view) {
            this.root = view;
            this.icon = (ImageView) view.findViewById(R.id.iv_MindGift);
            this.nameView = (TextView) view.findViewById(R.id.tv_Name);
            this.descriptionView = (TextView) view.findViewById(R.id.tv_Description);
            this.typeView = (TextView) view.findViewById(R.id.tv_Type);
            this.layout = (LinearLayout) view.findViewById(R.id.linearLayout);
            this.addView = (TextView) view.findViewById(R.id.tv_Add);
            this.readIndicator = (ImageView) view.findViewById(R.id.iv_Read);
        }
    }
}
