/*
 * Binds account detail rows in a RecyclerView. Each item is cast to DoctorAccountDetail, and its
 * summary, creation date and signed amount fill three text views.
 */
package com.syteza.ngaridoctor.settings.data;

import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.settings.R;

import eh.entity.base.DoctorAccountDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DetailRevenueListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    private SimpleDateFormat dateFormat;

    public DetailRevenueListAdapter(List<T> src, int layoutId) {
        super(src, layoutId);
        // One formatter per adapter renders every row's creation date in yyyy/MM/dd form.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int index, T data) {
        TextView nachName = (TextView) holder.getView(R.id.itemtext);
        TextView datetime = (TextView) holder.getView(R.id.time);
        TextView money = (TextView) holder.getView(R.id.amount);
        DoctorAccountDetail detail = (DoctorAccountDetail) data;
        // The amount text depends on the sign. A positive amount gets "+" before the two-decimal
        // formatting, a negative one is shown as the formatter returns it, and exactly zero keeps
        // the literal "0.00".
        String total = "0.00";
        if (detail.getMoney() > 0)
            total = "+" + NumberFormatUtils.formatTwoDecimals(detail.getMoney());
        else if (detail.getMoney() < 0)
            total = NumberFormatUtils.formatTwoDecimals(detail.getMoney());
        money.setText(total);
        datetime.setText(dateFormat.format(detail.getCreateDate()));
        nachName.setText(detail.getSummary());
        return null;
    }

}
