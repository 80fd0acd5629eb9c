/*
 * Binds the rows of an appointment-time list. Each row's label is picked by row position from a
 * string array resource loaded once in the constructor. Its time text comes from the row's data
 * string.
 */
package com.syteza.ngaridoctor.settings.data;

import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.settings.R;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointListAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private String[] appointTimeNames;

    public AppointListAdapter(List<T> src, int layoutId) {
        super(src, layoutId);
        // Row i reads element i of this array, so the list must not hold more rows than the array
        // has entries.
        appointTimeNames = AppBootstrap.getResources2().getStringArray(R.array.ngr_settings_appoint_time);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int index, T data) {
        TextView nachName = (TextView) holder.getView(R.id.name);
        TextView timeperiod = (TextView) holder.getView(R.id.timeperiod);
        // Each item is cast to String, so the list must hold only strings.
        String string = (String) data;
        LogUtils.e("period" + string);
        nachName.setText(appointTimeNames[index]);
        // The exact text "null~null" clears the time cell; any other string is shown unchanged.
        if (!string.equals("null~null")) {
            timeperiod.setText(string);
        } else
            timeperiod.setText("");
        return null;
    }

}
