/*
 * Draws the rows of the appointment source list in two kinds: organ and profession header rows,
 * and bookable date rows. resolveViewType tells them apart by doctor ID, and bindSourceView fills
 * each row according to that type. The activity passes the header layout first and the source
 * layout second for these two types.
 */
package com.syteza.ngaridoctor.select;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.http.model.AppointSourceDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectAppointSourceAdapter extends BaseRecyclerViewAdapter<AppointSourceDate> {
    /**
     * Formats today's date for comparison with the first ten characters of a work date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public SelectAppointSourceAdapter(List<AppointSourceDate> list, ArrayList<Integer> multiLayoutIds) {
        super(list, multiLayoutIds);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, AppointSourceDate data) {
        return bindSourceView(holder, position, data);
    }

    /**
     * Type 0 shows the organ text and profession name. Type 1 fills in the date, weekday with work
     * type, price, source level, remaining count and cloud clinic marker.
     */
    public ArrayList<Integer> bindSourceView(VH holder, int postion, AppointSourceDate data) {
        switch (getItemViewType(postion)) {
            case 0:
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(data.getOragnIDText() + "  " + data.getProfessionName());
                break;
            case 1:

                TextView tvToday = (TextView) holder.getView(R.id.tv_today);
                TextView tvdate = (TextView) holder.getView(R.id.tv_date);
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                TextView tvNumber = (TextView) holder.getView(R.id.tv_number);
                ImageView ivIndicator = (ImageView) holder.getView(R.id.iv_indicator);
                TextView tvSource = (TextView) holder.getView(R.id.tv_sourcelevel);

                tvSource.setText(data.getSourceLevelText());

                // The work date is parsed once and feeds both the month-and-day label and the
                // weekday name.
                Date date = DateUtils.parseDateAuto(data.getWorkDate());
                String dateStr = DateUtils.formatWithPattern(date, "MM月dd日");
                String weekStr = DateUtils.getWeekdayName(date);
                String workTypeText = data.getWorkTypeText();
                tvdate.setText(dateStr);
                holder.setText(R.id.tv_week, weekStr + "  " + workTypeText);
                tvPrice.setText(NumberFormatUtils.formatSmart(data.getPrice()) + "元");
                // The today badge shows only for non-cloud rows whose work date begins with
                // today's yyyy-MM-dd. The substring needs at least ten characters in workDate.
                if (data.getCloudClinic() == 1 || !data.getWorkDate().substring(0, 10).equals(dateFormat.format(new Date()))) {
                    tvToday.setVisibility(View.GONE);
                } else {
                    tvToday.setVisibility(View.VISIBLE);
                }
                // Row views are recycled, so both branches set the icon, number background and
                // text colors of the same four fields. Otherwise a row would keep the previous
                // row's look. A count of zero shows the full marker in a gray circle with gray
                // text.
                if (data.getSourceNum() == 0) {
                    tvNumber.setText("满");
                    ivIndicator.setImageResource(R.drawable.ngr_select_icon_remot_consult_1);
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.strokeColor), new int[]{R.id.tv_date, R.id.tv_week, R.id.tv_price, R.id.tv_sourcelevel});
                    ViewUtils2.setBackgroundCompat(tvNumber, ActivityCompat.getDrawable(tvNumber.getContext(), R.drawable.ngr_select_circle_gray_back));
                } else {
                    ivIndicator.setImageResource(R.drawable.ngr_select_icon_remot_consult);
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_date, R.id.tv_sourcelevel});
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_week});
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColorOrange), new int[]{R.id.tv_price});

                    ViewUtils2.setBackgroundCompat(tvNumber, ActivityCompat.getDrawable(tvNumber.getContext(), R.drawable.ngr_select_circle_blue_back));
                    tvNumber.setText(data.getSourceNum() + "");
                }
                // The indicator appears only on cloud clinic rows.
                if (data.getCloudClinic() == 1) {
                    ivIndicator.setVisibility(View.VISIBLE);
                } else {
                    ivIndicator.setVisibility(View.GONE);
                }
                break;

        }
        // Always returns null.
        return null;
    }

    @Override
    public int getMultiDataViewType(int position, AppointSourceDate date) {
        return resolveViewType(position, date);
    }

    public int resolveViewType(int position, AppointSourceDate date) {
        // A positive doctor ID marks a bookable source row, type 1. Header rows built by the
        // activity carry no doctor ID and get type 0.
        if (date.getDoctorID() > 0) {
            return 1;
        }
        return 0;
    }


}
