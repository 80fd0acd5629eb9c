/*
 * Binds a list of appointment source dates, in which rows whose doctor id is positive are dated
 * entries and all other rows are group headers showing organ and profession. bindDataToView and
 * getMultiDataViewType cast each item to AppointSourceDate and delegate to bindAppointRow and
 * resolveViewType. A dated row shows date, weekday with work type, price, source level and
 * remaining count, is greyed when no sources remain, and marks today's non-cloud dates.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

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
import com.syteza.ngaridoctor.remoteclinic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectAppointSourceAdapter extends BaseRecyclerViewAdapter {
    /**
     * The pattern produces the same ten characters as the start of `workDate`, which the "today"
     * check compares against.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object data) {
        // Every item must be an AppointSourceDate, or the cast throws.
        return bindAppointRow(holder, position, (AppointSourceDate) data);
    }

    @Override
    public int getMultiDataViewType(int position, Object data) {
        return resolveViewType(position, (AppointSourceDate) data);

    }

    public SelectAppointSourceAdapter(List data, ArrayList mLayout) {
        super(data, mLayout);
    }

    /**
     * Branches on getItemViewType(position) rather than on the item itself and returns null in
     * every case.
     */
    public ArrayList<Integer> bindAppointRow(VH holder, int position, AppointSourceDate item) {
        switch (getItemViewType(position)) {
            case 0:
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                tvName.setText(item.getOragnIDText() + "  " + item.getProfessionName());
                break;
            case 1:
                TextView tvToday = (TextView) holder.getView(R.id.tv_today);
                TextView tvDate = (TextView) holder.getView(R.id.tv_date);
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                TextView tvNumber = (TextView) holder.getView(R.id.tv_number);
                ImageView ivIndicator = (ImageView) holder.getView(R.id.iv_indicator);
                TextView tvSourceLevel = (TextView) holder.getView(R.id.tv_sourcelevel);

                tvSourceLevel.setText(item.getSourceLevelText());

                // The work date is parsed once and reused for the "MM月dd日" label and the weekday
                // name.
                Date date = DateUtils.parseDateAuto(item.getWorkDate());
                String strDate = DateUtils.formatWithPattern(date, "MM月dd日");
                String week = DateUtils.getWeekdayName(date);
                String workType = item.getWorkTypeText();

                tvDate.setText(strDate);
                holder.setText(R.id.tv_week, week + "  " + workType);
                tvPrice.setText(NumberFormatUtils.formatSmart(item.getPrice()) + "元");

                // The "today" marker is shown only for non-cloud-clinic dates whose first ten
                // characters of `workDate` equal today's yyyy-MM-dd. This requires `workDate` to
                // have at least ten characters.
                if (item.getCloudClinic() == 1 || !item.getWorkDate().substring(0, 10).equals(dateFormat.format(new Date()))) {
                    tvToday.setVisibility(View.GONE);
                } else {
                    tvToday.setVisibility(View.VISIBLE);
                }

                // A count of zero shows "满", a grey indicator image and a grey circle, and greys
                // date, week, price and source level.
                if (item.getSourceNum() == 0) {
                    tvNumber.setText("满");
                    ivIndicator.setImageResource(R.drawable.ngr_remoteclinic_icon_remot_consult_1);

                    //号源已满：置灰
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.strokeColor),
                            new int[]{R.id.tv_date,
                            R.id.tv_week,
                            R.id.tv_price,
                            R.id.tv_sourcelevel});

                    ViewUtils2.setBackgroundCompat(tvNumber,
                            ActivityCompat.getDrawable(tvNumber.getContext(), R.drawable.ngr_remoteclinic_circle_gray_back));
                } else {
                    ivIndicator.setImageResource(R.drawable.ngr_remoteclinic_icon_remot_consult);

                    //有号源：正常颜色
                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary),
                            new int[]{R.id.tv_date,
                            R.id.tv_sourcelevel});

                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.ngr_textColorPrimary),
                            new int[]{R.id.tv_week});

                    holder.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.textColorOrange),
                            new int[]{R.id.tv_price});

                    ViewUtils2.setBackgroundCompat(tvNumber,
                            ActivityCompat.getDrawable(tvNumber.getContext(), R.drawable.ngr_remoteclinic_circle_blue_back));

                    // Any non-zero count is shown as is, including a negative value.
                    tvNumber.setText("" + item.getSourceNum());
                }

                // The indicator image chosen above is visible only for cloud-clinic dates.
                if (item.getCloudClinic() == 1) {
                    ivIndicator.setVisibility(View.VISIBLE);
                } else {
                    ivIndicator.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        return null;
    }

    public int resolveViewType(int index, AppointSourceDate data) {
        // A positive doctor id gives a dated entry (1), and zero or a negative id gives a header
        // (0).
        return data.getDoctorID() > 0 ? 1 : 0;
    }
}
