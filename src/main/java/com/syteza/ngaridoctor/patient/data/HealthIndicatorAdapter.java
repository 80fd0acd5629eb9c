package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.http.response.PatientIndicatorResponse;
import com.syteza.ngaridoctor.patient.R;

import eh.entity.mpi.PatientIndicator;

import java.util.List;

/**
 * List of a patient's indicator readings. Unread readings get a red tag, and crisis readings are
 * drawn in red.
 */
public class HealthIndicatorAdapter extends BaseAdapterCompat {

    private Activity                        activity;
    private List<PatientIndicatorResponse>  items;
    private LayoutInflater                  inflater;
    public void setItems(List<PatientIndicatorResponse> items) {
        this.items = items;
    }

    public HealthIndicatorAdapter(Activity activity, List<PatientIndicatorResponse> items) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tvName;
        public TextView tvNum;
        public TextView tvTimeDay;
        public TextView tvTimeMinute;
        public ImageView imgRedTag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Failures while binding are swallowed, leaving the row partly bound; a failed inflation
        // returns null.
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ngr_patient_item_health_indicator, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.imgRedTag = (ImageView) convertView.findViewById(R.id.img_redtag);
                holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
                holder.tvTimeDay = (TextView) convertView.findViewById(R.id.tv_time_day);
                holder.tvTimeMinute = (TextView) convertView.findViewById(R.id.tv_time_minute);
                convertView.setTag(holder);
            }
            PatientIndicatorResponse response = items.get(position);
            // The red tag shows only when isRead is exactly "0"; null or any other value hides it.
            if (response.isRead != null) {
                if (response.isRead.equals("0")) {
                    holder.imgRedTag.setVisibility(View.VISIBLE);
                } else {
                    holder.imgRedTag.setVisibility(View.GONE);
                }
            } else {
                holder.imgRedTag.setVisibility(View.GONE);
            }
            PatientIndicator indicator = response.indicator;
            holder.tvName.setText(indicator.indicatorTypeText);
            if (indicator.unit!=null) {
                // Value and unit are joined with no separator, e.g. 120 and mmHg give 120mmHg.
                holder.tvNum.setText(indicator.indicatorValue + indicator.unit);
            } else {
                holder.tvNum.setText(indicator.indicatorValue);
            }
            // Assumes a "yyyy-MM-dd HH:mm…" layout: chars 0–10 are the day, and chars 10–16 are
            // the separator plus HH:mm. A takeTime shorter than 16 chars throws and is caught
            // above.
            String time = indicator.takeTime.trim();
            String minute = time.substring(10, 16);
            String day = time.substring(0, 10);
            holder.tvTimeMinute.setText(minute);
            holder.tvTimeDay.setText(day);
            // Only flags 0 and 1 set colours; any other value keeps the colours left by a recycled
            // row.
            if (indicator.crisisFlag == 0) {
                holder.tvNum.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
                holder.tvTimeMinute.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
                holder.tvTimeDay.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
            } else if (indicator.crisisFlag == 1) {
                holder.tvNum.setTextColor(activity.getResources().getColor(R.color.red));
                holder.tvTimeMinute.setTextColor(activity.getResources().getColor(R.color.red));
                holder.tvTimeDay.setTextColor(activity.getResources().getColor(R.color.red));
            }

        } catch (Exception e) {

        }
        return convertView;
    }

}
