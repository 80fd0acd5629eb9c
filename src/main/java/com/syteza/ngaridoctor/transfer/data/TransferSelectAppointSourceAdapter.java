/*
 * Binds appointment-source entries into a recycler list of two row kinds. A heading row shows a
 * profession code and name; a slot row shows date, weekday, work period, price, source level and
 * remaining count. getMultiDataViewType picks the kind through getSourceViewType, and
 * bindDataToView casts each entry before handing it to bindSourceToView. Slot rows are styled as
 * full when the count is zero. Cloud-clinic slots show an indicator icon and skip the today check.
 */
package com.syteza.ngaridoctor.transfer.data;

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
import com.syteza.ngaridoctor.resources.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述：转诊选择号源
 */

public class TransferSelectAppointSourceAdapter extends BaseRecyclerViewAdapter {
    /**
     * Formats the current date as yyyy-MM-dd so it can be compared with the date prefix of a
     * slot's work date.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    @Override
    public ArrayList bindDataToView(VH holder, int position, Object object) {
        // Every data entry must be an AppointSourceDate, or this cast throws.
        AppointSourceDate item = (AppointSourceDate) object;
        return bindSourceToView(holder, position, item);
    }

    @Override
    public int getMultiDataViewType(int position, Object o) {
        // Delegates so that the row kind is decided from the entry's doctor ID.
        return getSourceViewType(position, (AppointSourceDate) o);
    }

    public TransferSelectAppointSourceAdapter(List datas, ArrayList headerViews) {
        super(datas, headerViews);
    }



    /**
     * 设置所有的号源数据
     */
    public ArrayList<Integer> bindSourceToView(VH holder, int position, AppointSourceDate item) {
        AppointSourceDate dateForADay = item;
        // The case values 0 and 1 are the ones getSourceViewType returns; any other type binds
        // nothing.
        switch (getItemViewType(position)) {
            case 0:
                ((TextView) holder.getView(R.id.tv_name)).setText(dateForADay.getProfessionCode() + "  " + dateForADay.getProfessionName());
                break;
            case 1:

                TextView tvToDay = (TextView) holder.getView(R.id.tv_today);
                TextView tvdate = (TextView) holder.getView(R.id.tv_date);
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                TextView tvNum = (TextView) holder.getView(R.id.tv_number);
                ImageView imgIndicator = (ImageView) holder.getView(R.id.iv_indicator);
                TextView tvLevel = (TextView) holder.getView(R.id.tv_sourcelevel);
                tvLevel.setText(dateForADay.getSourceLevelText());

                // The parsed work date feeds the month-day text and the weekday name below.
                Date workDate = DateUtils.parseDateAuto(dateForADay.getWorkDate());
                // Cloud-clinic slots never show the today badge.
                if (dateForADay.getCloudClinic() == 1) {  //为云门诊，不用判断当前天，当前时间
                    tvToDay.setVisibility(View.GONE);
                } else {
                    Date date = new Date();
                    String toDay = dateFormat.format(date);

                    // The first ten characters are the yyyy-MM-dd part, so workDate must be at
                    // least ten characters long. The badge shows only when that part equals
                    // today's formatted date.
                    String wordTime = dateForADay.getWorkDate().substring(0, 10);
                    boolean isToday = wordTime.equals(toDay);
                    tvToDay.setVisibility(isToday ? View.VISIBLE : View.GONE);
                }

                // The date is shown as month and day in the MM月dd日 pattern, and the weekday name
                // and work period share one line.
                String weekString = DateUtils.formatDateWithPattern(workDate, "MM月dd日");
                String weeks = DateUtils.getWeekdayName(workDate);//周几
                String xiawuOrShangwu = dateForADay.getWorkTypeText();
                tvdate.setText(weekString);
                holder.setText(R.id.tv_week, weeks + "  " + xiawuOrShangwu);
                // The price is formatted by NumberFormatUtils.formatSmart and suffixed with the
                // yuan sign.
                String priceShow = NumberFormatUtils.formatSmart(dateForADay.getPrice());
                tvPrice.setText(priceShow + "元");
                // A count of zero shows 满, the grey indicator icon, stroke-colored texts for date,
                // week, price and level, and a grey circle.
                if (dateForADay.getSourceNum() == 0) {
                    tvNum.setText("满");
                    imgIndicator.setImageResource(R.drawable.ngr_appoint_icon_remot_consult_1);
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.strokeColor), new int[]{R.id.tv_date, R.id.tv_week, R.id.tv_price, R.id.tv_sourcelevel});
                    ViewUtils2.setBackgroundCompat(tvNum, ActivityCompat.getDrawable(tvNum.getContext(),
                            R.drawable.ngr_appoint_circle_gray_back));
                } else {
                    // Available slots reset every color the full state may have left on a recycled
                    // row, with the price in orange. They also show a blue circle holding the
                    // count.
                    imgIndicator.setImageResource(R.drawable.ngr_appoint_icon_remot_consult);
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_date, R.id.tv_sourcelevel});
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary), new int[]{R.id.tv_week});
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColorOrange), new int[]{R.id.tv_price});
                    ViewUtils2.setBackgroundCompat(tvNum, ActivityCompat.getDrawable(tvNum.getContext(),
                            R.drawable.ngr_appoint_circle_blue_back));
                    tvNum.setText(dateForADay.getSourceNum() + "");
                }
                // Indicator visibility follows only the cloud-clinic flag, set after the count
                // branch chose its icon.
                if (dateForADay.getCloudClinic() == 1) {
                    imgIndicator.setVisibility(View.VISIBLE);
                } else {
                    imgIndicator.setVisibility(View.GONE);
                }
                break;


        }
        return null;
    }

    /**
     * A positive doctor ID makes a slot row (1); a doctor ID of 0 or less makes a heading row (0).
     */
    public int getSourceViewType(int position, AppointSourceDate dateForADay) {
        return dateForADay.getDoctorID() > 0 ? 1 : 0;
    }
}
