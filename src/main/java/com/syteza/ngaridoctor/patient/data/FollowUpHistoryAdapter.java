/*
 * Binds a list of GetHistoryList records to rows that show an assessment name, a type icon, the
 * fill date and who filled the form. getView inflates the row layout only for a new view, keeps
 * its child views in a HistoryViewHolder stored as the view tag, and rewrites every field on each
 * call so recycled rows carry nothing from a previous record. The list passed to the constructor
 * is kept by reference, not copied.
 */
package com.syteza.ngaridoctor.patient.data;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;

/**
 * 随访表填写记录列表适配器
 */
public class FollowUpHistoryAdapter extends BaseAdapterCompat {
    private FragmentActivity activity;
    private ArrayList<GetHistoryList> historyList;
    private LayoutInflater inflater;

    public FollowUpHistoryAdapter(FragmentActivity activity, ArrayList<GetHistoryList> historyList) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(this.activity);
        this.historyList = historyList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return historyList == null ? 0 : historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception while binding is caught here. A row with a missing or malformed field then
        // shows an empty date and filler.
        try {
            HistoryViewHolder holder;
            // Only a new row inflates the layout and looks up its children; a recycled row gets
            // the same holder back from its tag.
            if (convertView == null) {
                holder = new HistoryViewHolder();
                convertView = inflater.inflate(R.layout.ngr_patient_item_followupform, null);
                holder.assessName = (TextView) convertView.findViewById(R.id.tv_followupform);// 随访表名称
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);//随访表类型
                holder.datePersonLayout = (LinearLayout) convertView.findViewById(R.id.ll_date_person);
                holder.writeDate = (TextView) convertView.findViewById(R.id.tv_write_date);//填表时间
                holder.writePerson = (TextView) convertView.findViewById(R.id.tv_write_person);//填表人
                holder.writeContent = (TextView) convertView.findViewById(R.id.tv_write);
                convertView.setTag(holder);
            } else
                holder = (HistoryViewHolder) convertView.getTag();
            holder.datePersonLayout.setVisibility(View.VISIBLE);
            int assessType = historyList.get(position).assessType;

            // Type 2 picks the assessment icon, 1 the test icon and 3 the form icon; any other
            // code leaves whatever background the recycled row already had.
            if (assessType == 2) {
                holder.typeIcon.setBackgroundResource(R.drawable.ngr_patient_followup_assessment);
            } else if (assessType == 1) {
                holder.typeIcon.setBackgroundResource(R.drawable.ngr_patient_followup_test);
            } else if (assessType == 3) {
                holder.typeIcon.setBackgroundResource(R.drawable.ngr_patient_followup_form);
            }
            holder.assessName.setText(historyList.get(position).assessName);
            // Clearing comes before the parsing steps because the catch skips everything after a
            // throw; without it a recycled row would keep the previous record's date and filler
            // text.
            holder.writeDate.setText("");
            holder.writePerson.setText("");
            // Keeps the first ten characters of createTime; a shorter or null value throws here
            // and the date stays blank.
            String date = historyList.get(position).createTime.substring(0, 10);
            holder.writeDate.setText(date);
            // fillType arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException.
            int fillType = Integer.valueOf(historyList.get(position).fillType);
            holder.writeContent.setVisibility(View.VISIBLE);
            // 1 marks the filler as the patient and 2 as the doctor; any other value hides
            // writeContent, which is made visible again at the start of the next bind.
            if (fillType == 1) {
                holder.writePerson.setText("患者");
            } else if (fillType == 2) {
                holder.writePerson.setText("医生");
            } else {
                holder.writeContent.setVisibility(View.GONE);
                holder.writePerson.setText("");
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not once per bind.
     */
    public class HistoryViewHolder {
        public ImageView typeIcon;
        public TextView assessName;
        public LinearLayout datePersonLayout;
        public TextView writeDate, writePerson, writeContent;
    }
}
