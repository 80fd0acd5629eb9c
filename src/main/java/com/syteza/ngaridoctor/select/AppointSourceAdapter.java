/*
 * Binds appointment sources to one of two row layouts chosen per item. A source with no start time
 * becomes a header row showing its organ name. Any other source becomes a time row showing a
 * start-end range and its order number. resolveViewType supplies the type, and fillViews switches
 * on the item view type to pick which views to fill. Layout index 0 serves headers and index 1
 * serves time rows, which matches the order ClinicAppointSource passes in.
 */
package com.syteza.ngaridoctor.select;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;

import eh.entity.bus.AppointSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊时间选择（合并）
 */

public class AppointSourceAdapter extends BaseRecyclerViewAdapter<AppointSource> {

    public AppointSourceAdapter(List<AppointSource> data, ArrayList<Integer> layouts) {
        super(data, layouts);
    }

    @Override
    public ArrayList bindDataToView(VH vh, int pos, AppointSource data) {
        return fillViews(vh, pos, data);
    }

    @Override
    public int getMultiDataViewType(int position, AppointSource data) {
        return resolveViewType(position, data);
    }

    /**
     * Returns null because binding only writes into the holder's views and hands no view IDs back.
     */
    public ArrayList<Integer> fillViews(VH vh, int pos, AppointSource data) {
        switch (getItemViewType(pos)) {
            case 0:
                TextView tvOrgan = (TextView) vh.getView(R.id.tv_name);
                tvOrgan.setText(data.getOrganIdText());
                break;
            case 1:
                TextView tvDate = (TextView) vh.getView(R.id.tv_date);
                TextView tvNum = (TextView) vh.getView(R.id.tv_num);
                int organId = data.getOrganId();
                //填充数据
                StringBuilder sb = new StringBuilder();
                // Each time is split on spaces and keeps the first five characters of the second
                // part, so start "X 08:30:00" and end "X 09:00:00" render as 08:30-09:00. A value
                // that does not split into exactly two parts adds nothing, and a second part
                // shorter than five characters throws.
                String[] startTimes = data.getStartTime().split(" ");
                if (startTimes != null && startTimes.length == 2) {
                    sb.append(startTimes[1].substring(0, 5));
                    sb.append("-");
                }
                String[] endTimes = data.getEndTime().split(" ");
                if (endTimes != null && endTimes.length == 2) {
                    sb.append(endTimes[1].substring(0, 5));
                }
                tvDate.setText(sb.toString());
                tvNum.setText(data.getOrderNum() + "");
                // A zero or negative count hides the number. A positive count shows it, except for organ 1000352.
                if (data.getOrderNum() <= 0 || organId == 1000352) {
                    tvNum.setVisibility(View.GONE);
                } else {
                    tvNum.setVisibility(View.VISIBLE);
                }
                break;
        }
        return null;
    }

    public int resolveViewType(int position, AppointSource data) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one makes the item a
        // header of type 0.
        if (TextUtils.isEmpty(data.getStartTime())) {
            return 0;
        } else {
            return 1;
        }
    }
}
