/*
 * Shows the detail lines of one report body: name, result and reference range. Results flagged "H"
 * or "L" are drawn in red and get an up or down arrow. A line with no reference range shows its
 * result in the range view at a fixed text size, and the count view is hidden but keeps its space.
 * A null list gives no rows.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.GetReportDetailByIdResponse;
import com.syteza.ngaridoctor.patient.R;

import java.util.List;

public class ReportDetailAdapter extends BaseAdapter {
    private Context context;
    private List<GetReportDetailByIdResponse.BodyBean.DetailListBean> details;

    public ReportDetailAdapter(Context context, List<GetReportDetailByIdResponse.BodyBean.DetailListBean> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return (details == null) ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return getDetail(position);
    }

    public GetReportDetailByIdResponse.BodyBean.DetailListBean getDetail(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder = null;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(context, R.layout.ngr_patient_item_emrexaminereport, null);
            holder.itemNameView = (TextView) convertView.findViewById(R.id.tv_examine_item);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.rangeView = (TextView) convertView.findViewById(R.id.tv_range);
            // The layout's own size for the range view is saved once per inflated row, so it can
            // be restored when a recycled row goes back to showing a range.
            holder.rangeTextSize = holder.rangeView.getTextSize();

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        GetReportDetailByIdResponse.BodyBean.DetailListBean detail=getDetail(position);
        // Both branches set all three colours, so a recycled red row returns to the theme colours.
        // Only exact "H" or "L" counts; any other value, including null, takes the normal colours.
        if ("H".equals(detail.getResultMessage()) || "L".equals(detail.getResultMessage())) {
            holder.itemNameView.setTextColor(Color.RED);
            holder.countView.setTextColor(Color.RED);
            holder.rangeView.setTextColor(Color.RED);
        }else{
            holder.itemNameView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ngr_textColorPrimary));
            holder.countView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ngr_textColorSecondary));
            holder.rangeView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.ngr_textColorSecondary));
        }
        holder.itemNameView.setText(detail.getTestItemName());
        if (!StringUtils.isEmpty(detail.getReferenceRange())){
            holder.countView.setVisibility(View.VISIBLE);
            holder.rangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.rangeTextSize);
            // The resource prefix, range and unit are joined with no separator, e.g. prefix +
            // "3.5-5.5" + "mmol/L".
            holder.rangeView.setText(context.getString(R.string.ngr_patient_emr_range)+detail.getReferenceRange()+detail.getResultUnit());
            if ("H".equals(detail.getResultMessage()) ) {
                // Example: result "6.1" flagged "H" shows "6.1↑"; flagged "L" it shows "6.1↓".
                holder.countView.setText(detail.getTestResult()+"\u2191");
            }else if("L".equals(detail.getResultMessage())){
                holder.countView.setText(detail.getTestResult()+"\u2193");
            }else{
                holder.countView.setText(detail.getTestResult());
            }
        }else{
            // The size is read in pixels from the application resources and applied as
            // COMPLEX_UNIT_PX, so it is not scaled a second time.
            holder.rangeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppBootstrap.getInstance().getContext().getResources().getDimensionPixelSize(R.dimen.textsize_30));
            // INVISIBLE rather than GONE keeps the row layout in place; the other branch makes the
            // count view visible again.
            holder.countView.setVisibility(View.INVISIBLE);
            if ("H".equals(detail.getResultMessage()) ) {
                holder.rangeView.setText(detail.getTestResult()+"\u2191");
            }else if("L".equals(detail.getResultMessage())){
                holder.rangeView.setText(detail.getTestResult()+"\u2193");
            }else{
                holder.rangeView.setText(detail.getTestResult());
            }
        }
        return convertView;
    }

    static class ItemHolder {
        private TextView itemNameView, countView, rangeView;
        private float rangeTextSize;
    }
}
