/*
 * Binds appointment sources into two kinds of recycler rows. Items with an empty start time become
 * organ header rows showing the organ name. Items with a start time become time slot rows showing
 * an "HH:mm-HH:mm" range and an order number. getMultiDataViewType picks the row kind from the
 * item. bindDataToView then fills the row according to the type that getItemViewType reports for
 * that position.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.remoteclinic.R;

import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.List;

public class AppointSourceAdapter extends BaseRecyclerViewAdapter<AppointSource> {
    public AppointSourceAdapter(List<AppointSource> list, ArrayList<Integer> clickableIds) {
        super(list, clickableIds);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH viewHolder, int position, AppointSource item) {
        return bindSourceView(viewHolder, position, item);
    }

    @Override
    public int getMultiDataViewType(int position, AppointSource item) {
        return getSourceViewType(position, item);
    }

    /**
     * Fills the row's views in place and returns null for every type.
     */
    public ArrayList<Integer> bindSourceView(VH viewHolder, int position, AppointSource item) {
        switch (getItemViewType(position)) {
            case 0://organ header
                ((TextView) viewHolder.findView(R.id.tv_name)).setText(item.getOrganIdText());
                break;
            case 1://time slot
                TextView tv_date = (TextView) viewHolder.findView(R.id.tv_date);
                TextView tv_num = (TextView) viewHolder.findView(R.id.tv_num);
                StringBuilder sb = new StringBuilder();
                String startTime = item.getStartTime();
                // The start time is expected as two space-separated parts, such as "<date>
                // 08:30:00". The first five characters of the time part, "08:30", are appended
                // with a trailing dash. A time part shorter than five characters makes substring
                // throw.
                String[] startTimes = startTime.split(" ");
                if (startTimes != null && startTimes.length == 2) {
                    sb.append(startTimes[1].substring(0, 5));
                    sb.append("-");
                }
                String endTime = item.getEndTime();
                // With an end time of "<date> 09:00:00" the label becomes "08:30-09:00". If the
                // start time is not two parts, only the end time shows and there is no dash. If
                // the end time is not two parts, the label ends with the dash.
                String[] endTimes = endTime.split(" ");
                if (endTimes != null && endTimes.length == 2) {
                    sb.append(endTimes[1].substring(0, 5));
                }
                tv_date.setText(sb.toString());
                tv_num.setText(item.getOrderNum() + "");
                // The number text is always set, but it is hidden when the order number is zero or
                // less, or when the organ id equals 1000352.
                if (item.getOrderNum() <= 0 || item.getOrganId()== 1000352) {
                    tv_num.setVisibility(View.GONE);
                } else {
                    tv_num.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * A null or empty start time makes the item a header (type 0). Any other value makes it a time
     * slot (type 1).
     */
    public int getSourceViewType(int position, AppointSource item) {
        if (!TextUtils.isEmpty(item.getStartTime()))
            return 1;
        return 0;
    }
}
