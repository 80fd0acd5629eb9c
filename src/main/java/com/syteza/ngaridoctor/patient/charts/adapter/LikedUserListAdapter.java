/*
 * Binds one row of a list of doctors who gave a like: the doctor's avatar, name and title, the
 * evaluation date and a like count. The date shows one label for the same day, another for the day
 * before, and otherwise the first ten characters of the date string. Whether the count is visible
 * is fixed once for the whole adapter.
 */
package com.syteza.ngaridoctor.patient.charts.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.response.Feedback;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LikedUserListAdapter extends BaseRecyclerViewAdapter {
    final ArrayList<Integer> childViewIds = new ArrayList<>();
    /**
     * Set once in the constructor and applied to every row; the count text is still written each
     * time, even when hidden.
     */
    final boolean showLikeCount;

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, Object item) {
        return bindFeedback(vh, position, (Feedback) item);
    }

    /**
     * Registers the single row layout and the avatar and row ids returned from each bind.
     */
    public LikedUserListAdapter(List<Feedback> list, boolean showLikeCount) {
        super(list);
        mLayouts = new ArrayList<>(1);
        this.showLikeCount = showLikeCount;
        mLayouts.add(R.layout.ngr_patient_item_likeduserlist);
        childViewIds.add(R.id.iv_photo);
        childViewIds.add(R.id.list_item);

    }


    public ArrayList<Integer> bindFeedback(VH vh, int position, final Feedback feedback) {
        ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
        DoctorUtils.displayAvatar(feedback.doctor, iv_photo, true);
        vh.setText(R.id.tv_name, feedback.doctor.name + " " + feedback.doctor.professionText);
        // An empty evaDate clears the date text instead of being parsed, which also removes a date
        // left over from a recycled row.
        if (StringUtils.isEmpty(feedback.evaDate))
            vh.setText(R.id.tv_value, "");
        else {
            // show "today" / "yesterday" instead of the date where it applies
            Date date = DateUtils.parseDateAuto(feedback.evaDate);
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);
            Calendar today = Calendar.getInstance();
            int todayYear = today.get(Calendar.YEAR);
            int todayDay = today.get(Calendar.DAY_OF_YEAR);
            int year = dateCalendar.get(Calendar.YEAR);
            int day = dateCalendar.get(Calendar.DAY_OF_YEAR);
            String dateStr;
            if (todayYear == year && todayDay == day) {
                dateStr = "今天";
            } else {
                // Adding one day and matching today identifies yesterday, and Calendar handles a
                // change of year; any other date, including a future one, uses the first ten
                // characters of the trimmed evaDate, which must be at least that long.
                dateCalendar.add(Calendar.DAY_OF_YEAR, 1);
                year = dateCalendar.get(Calendar.YEAR);
                day = dateCalendar.get(Calendar.DAY_OF_YEAR);
                if (todayYear == year && todayDay == day)
                    dateStr = "昨天";
                else
                    dateStr = feedback.evaDate.trim().substring(0, 10);
            }
            vh.setText(R.id.tv_value, dateStr);
        }

        // The count is followed by a fixed suffix, so 3 becomes "3次赞"; visibility is set in both
        // branches so a recycled row never keeps the state of another item.
        vh.setText(R.id.tv_like_count, feedback.thumbsUpNUM + "次赞");
        if (showLikeCount) {
            vh.setVisibility(R.id.tv_like_count, View.VISIBLE);
        } else
            vh.setVisibility(R.id.tv_like_count, View.GONE);
        return childViewIds;
    }
}
