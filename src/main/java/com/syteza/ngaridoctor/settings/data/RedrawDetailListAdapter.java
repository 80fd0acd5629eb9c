/*
 * Binds withdrawal detail rows from DoctorAccountDetail items. Each row shows the amount, the
 * creation date, and the pay mode and pay status texts taken straight from the entity's fields.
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

public class RedrawDetailListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    private SimpleDateFormat dateFormat;

    public RedrawDetailListAdapter(List<T> src, int layoutId) {
        super(src, layoutId);
        // One formatter per adapter renders every row's creation date in yyyy/MM/dd form.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int index, T data) {
        TextView nachName = (TextView) holder.getView(R.id.itemtext);
        TextView datetime = (TextView) holder.getView(R.id.time);
        TextView money = (TextView) holder.getView(R.id.amount);
        TextView state = (TextView) holder.getView(R.id.status);
        DoctorAccountDetail detail = (DoctorAccountDetail) data;
        // No "+" is added and zero gets no special case; the amount appears exactly as the
        // two-decimal formatter returns it.
        money.setText(NumberFormatUtils.formatTwoDecimals(detail.getMoney()));
        datetime.setText(dateFormat.format(detail.getCreateDate()));
        nachName.setText(detail.payModeText);
        state.setText(detail.payStatusText);
        return null;
    }

}
