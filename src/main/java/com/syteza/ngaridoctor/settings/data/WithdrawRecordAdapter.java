/*
 * Shows a doctor's withdrawal records, one row per DoctorAccountDetail, with status text, amount,
 * payment mode and creation date. getView inflates the row and caches its four text views in a tag
 * holder only when there is no recycled view. It then fills them from the record at that position.
 * Date formatting has its own try block, so a bad date only prints a stack trace, and an error
 * anywhere else is logged without stopping the row from being returned.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syteza.ngaridoctor.settings.R;

import eh.entity.base.DoctorAccountDetail;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class WithdrawRecordAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null for getCount, but getItem and getView index into it directly.
     */
    private List<DoctorAccountDetail> details;

    public WithdrawRecordAdapter(Context context, List<DoctorAccountDetail> details) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.details = details;
    }

    @Override
    public int getCount() {
        return details == null ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            RecordViewHolder holder;
            if (convertView != null) {
                holder = (RecordViewHolder) convertView.getTag();
            } else {
                holder = new RecordViewHolder();
                convertView = inflater.inflate(R.layout.ngr_settings_item_tixianrecord, null);
                holder.statusText = (TextView) convertView.findViewById(R.id.lblpayStatusText);
                holder.moneyText = (TextView) convertView.findViewById(R.id.lblmoney);
                holder.dateText = (TextView) convertView.findViewById(R.id.lblcreateDate);
                holder.payModeText = (TextView) convertView.findViewById(R.id.lblpayModeText);

                convertView.setTag(holder);
            }
            String statusText = "";
            String money = "";
            String payModeText = "";

            DoctorAccountDetail emp = details.get(position);
            statusText = emp.getPayStatusText();

            DecimalFormat df = new DecimalFormat("######0.00");
            // Narrows the amount to float and prints it with two decimals in the default locale,
            // so 12.5 becomes "12.50". A null amount throws and is caught by the outer handler.
            money = String.format("%.2f", emp.getMoney().floatValue());
            payModeText = emp.getPayModeText();

            holder.moneyText.setText(money);
            holder.payModeText.setText(payModeText);
            holder.statusText.setText(statusText);
            // The date is bound last, so if this fails the date text keeps whatever value the view
            // already held.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  // 设置时间格式
                // SimpleDateFormat.format accepts a Date or a Number; any other value throws
                // IllegalArgumentException.
                String createtime = sdf.format(emp.getCreateDate()); // 将指定时间转换成字符串
                holder.dateText.setText(createtime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            Log.e("TAG", "" + e);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Field holder stored in each row's tag so the four text views are looked up only at
     * inflation.
     */
    public class RecordViewHolder {

        public TextView statusText;
        public TextView moneyText;
        public TextView dateText;
        public TextView payModeText;
    }
}
