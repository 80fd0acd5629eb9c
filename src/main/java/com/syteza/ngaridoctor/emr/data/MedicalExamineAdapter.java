/*
 * Lists the bodies of a report-detail response, one row per body. Each row shows the item name, a
 * total prefixed by a string resource, the summary and the reporting doctor. The row's detail
 * lines are shown in a nested SysListView through a new ReportDetailAdapter. The divider under
 * each row is hidden on the last row, and the bodies list must not be null.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysListView;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class MedicalExamineAdapter extends BaseAdapter {
    private Context context;
    private List<GetReportDetailByIdResponse.BodyBean> bodies;
    private SysListView listView;
    public MedicalExamineAdapter(Context context,List<GetReportDetailByIdResponse.BodyBean> bodies) {
        this.context = context;
        this.bodies = bodies;
    }

    @Override
    public int getCount() {
        LogUtils.e(bodies.size()+"position");
        return bodies.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    /**
     * Typed access shared by getItem and getView; an index past the end of the list throws from
     * List.get.
     */
    public GetReportDetailByIdResponse.BodyBean getBean(int position) {
        return bodies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,ViewGroup parent) {
        ExamineHolder holder = null;
        if (convertView == null) {
            holder = new ExamineHolder();
            convertView = View.inflate(context, R.layout.ngr_patient_item_medical_examine, null);
            holder.summaryView = ((TextView) convertView.findViewById(R.id.tv_summary));
            holder.doctorView = ((TextView) convertView.findViewById(R.id.tv_summarydoctor));
            holder.itemNameView = (TextView) convertView.findViewById(R.id.tv_item);
            holder.totalView = ((TextView) convertView.findViewById(R.id.tv_totalcount));
            holder.lineView = (RelativeLayout) convertView.findViewById(R.id.iv_line);


            convertView.setTag(holder);
        } else {
            holder = (ExamineHolder) convertView.getTag();
        }


        GetReportDetailByIdResponse.BodyBean bean = getBean(position);
        holder.itemNameView.setText(bean.getTestItemName());
        // The resource text is joined directly to the total, so any separator has to be part of
        // the resource.
        holder.totalView.setText(context.getResources().getString(R.string.ngr_patient_emr_zongshu) + bean.getTotal());

        bean.getException();

        holder.summaryView.setText(bean.getExamItemSummary());

        holder.doctorView.setText(bean.getRePortDoctorName());
        // The nested list is looked up on each bind, and a new ReportDetailAdapter is set each
        // time. A recycled row therefore always shows the details of the body it is currently
        // bound to.
        listView = (SysListView) convertView.findViewById(R.id.lv_examine);
        ReportDetailAdapter reportDetailAdapter=new ReportDetailAdapter(context,bean.getDetailList());
        listView.setAdapter(reportDetailAdapter);

        LogUtils.e(position+"(int)holder.mIvLine.getTag()");
        LogUtils.e(position+"(int)holder.mIvLine.getTag()");
        // Visibility is set in both branches because a recycled view may have been the last row.
        // INVISIBLE keeps the divider's space in the layout.
        if(position==bodies.size()-1){
            holder.lineView.setVisibility(View.INVISIBLE);
        }else{
            holder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ExamineHolder {
        private TextView summaryView, doctorView, itemNameView, totalView;
        private RelativeLayout lineView;


    }
}
