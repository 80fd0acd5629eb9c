/*
 * Binds medal records into a single-layout RecyclerView list, each row with an image, a name and a
 * date. The base adapter calls bindDataToView for each row, which casts the item and delegates to
 * bindMedalView. The date is shown as a today or yesterday label when it falls on one of those
 * calendar days, and otherwise as a trimmed date string.
 */
package com.syteza.ngaridoctor.patient.charts.adapter;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.response.RankingMedal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllMedalsAdapter extends BaseRecyclerViewAdapter {

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object data) {
        return bindMedalView(holder, position, (RankingMedal) data);
    }

    /**
     * Sets up a single layout, so every row uses the same item view.
     */
    public AllMedalsAdapter(List list) {
        super(list);
        mLayouts = new ArrayList(1);
        mLayouts.add(R.layout.ngr_patient_item_allmedals);
    }

    public ArrayList<Integer> bindMedalView(VH holder, int position, RankingMedal data) {
        // The exact codes "0001" and "0002" pick their own big images, and any other code falls
        // through to the third image.
        if (data.medalCode.equals("0001")) {
            holder.setImageResource(R.id.iv_photo, R.drawable.ngr_patient_metdals_big_0);
        } else if (data.medalCode.equals("0002")) {
            holder.setImageResource(R.id.iv_photo, R.drawable.ngr_patient_metdals_big_1);
        } else {
            holder.setImageResource(R.id.iv_photo, R.drawable.ngr_patient_metdals_big_2);
        }

        holder.setText(R.id.tv_name, data.rankingmedal.medalName);
        Date medalTime = DateUtils.parseDateAuto(data.rankingmedal.createTime);
        Calendar medalCalendar = Calendar.getInstance();
        medalCalendar.setTime(medalTime);
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int medalYear = medalCalendar.get(Calendar.YEAR);
        int medalDayOfYear = medalCalendar.get(Calendar.DAY_OF_YEAR);
        String result;
        // Today means the same calendar year and the same day of the year in the device's default
        // time zone. The time of day plays no part in this test.
        if (currentYear == medalYear && currentDayOfYear == medalDayOfYear) {
            result = "今天";
        } else {
            // A medal from yesterday lands on today when moved one day forward
            medalCalendar.add(Calendar.DAY_OF_YEAR, 1);
            int medalYearTomorrow = medalCalendar.get(Calendar.YEAR);
            int medalDayOfYearTomorrow = medalCalendar.get(Calendar.DAY_OF_YEAR);
            // Because the check uses the shifted calendar, a medal from the last day of one year,
            // viewed on the first day of the next, rolls over to year+1 and day 1 and still reads
            // as yesterday.
            if (currentYear == medalYearTomorrow && currentDayOfYear == medalDayOfYearTomorrow) {
                result = "昨天";
            } else {
                // Older medals show the first ten characters of the trimmed createTime string,
                // which is assumed to start with a date of that length.
                result = data.rankingmedal.createTime.trim().substring(0, 10);
            }
        }
        holder.setText(R.id.tv_date, result);
        // The return value is always null.
        return null;
    }
}
