/*
 * Binds visit-time rows from DatePatient items. Each row shows a colored left icon chosen by
 * position, the patient name and a shortened visit time. bindDataToView casts the item and hands
 * it to bindVisitTimeView. Any exception during binding is caught and printed, so a bad row is
 * left partly bound instead of throwing.
 */
package com.syteza.ngaridoctor.home.data;

import android.content.Context;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.base.DatePatient;

import java.util.ArrayList;
import java.util.List;

/**
 * 就诊时间适配器
 */

public class MyPatientJiuzhenHomePatientAdapter extends BaseRecyclerViewAdapter {
    private Context context;//上下文对象

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, Object obj) {
        return bindVisitTimeView(holder, position, (DatePatient) obj);
    }

    /**
     * @param context 上下文
     * @param dates   数据集
     * @param layout  布局id
     */
    public MyPatientJiuzhenHomePatientAdapter(Context context, List<DatePatient> dates, int layout) {
        super(dates, layout);
        this.context = context;
    }

    public ArrayList<Integer> bindVisitTimeView(VH holder, int position, DatePatient model) {
        try {
            TextView tv_content = (TextView) holder.findViewById(R.id.tv_lefticon);
            // Colors repeat every three rows, starting with yellow. Position 0 gives slot 1
            // (yellow), position 1 gives slot 2 (blue), position 2 gives slot 0 (pop), and then
            // the cycle repeats. For non-negative positions the default branch is never reached.
            int colorSlot = (position + 1) % 3;
            switch (colorSlot) {
                case 0:
                    tv_content.setBackgroundResource(R.drawable.icon_pop);
                    break;
                case 1:
                    tv_content.setBackgroundResource(R.drawable.icon_yellow);
                    break;
                case 2:
                    tv_content.setBackgroundResource(R.drawable.icon_blue);
                    break;
                default:
                    break;

            }
            // The name goes into the middle text and the visit time into tv_jieduan.
            TextView tv_content1 = (TextView) holder.findViewById(R.id.tv_content);
           TextView jiuzhejinduan = (TextView) holder.findViewById(R.id.tv_jieduan);
            tv_content1.setText(model.name);
            // Keeps the first 16 characters of date. A shorter date is shown whole and a null date
            // shows an empty time.
            String date = model.date == null ? "" : (model.date.length() > 16 ? model.date.substring(0,16) : model.date);
            jiuzhejinduan.setText("就诊时间: "+date);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
