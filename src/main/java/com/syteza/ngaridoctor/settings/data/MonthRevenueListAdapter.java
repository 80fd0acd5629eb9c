/*
 * Binds monthly revenue rows. Each item is an Object array: element 0 is a date string and element
 * 1 is an amount. They are shown as a localized year-month label and a two-decimal figure.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.settings.R;

import java.util.ArrayList;
import java.util.List;

public class MonthRevenueListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public MonthRevenueListAdapter(List<T> src, int layoutId) {
        super(src, layoutId);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int index, T data) {
        TextView month = (TextView) holder.getView(R.id.itemtext);
        TextView money = (TextView) holder.getView(R.id.amount);
        Object[] objects = (Object[]) data;
        String date = String.valueOf(objects[0]);

        // date is split at "/"; the first part is shown after a "20" prefix as the year
        String[] text = date.split("/");
        Context context = month.getContext();
        // The second element is turned into a string and parsed as a double, so a null or
        // non-numeric value throws NumberFormatException.
        money.setText(NumberFormatUtils.formatTwoDecimals(Double.parseDouble(String.valueOf(objects[1]))));
        // Example: "16/05" gives "20" + "16" + the year text + "05" + the month text. A date with
        // no "/" leaves text with one element, and text[1] throws.
        month.setText(String.valueOf("20" + text[0] + context.getText(R.string.year) + text[1] + context.getText(R.string.month)));
        return null;
    }
}
