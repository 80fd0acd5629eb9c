/*
 * Binds one row of a bless-card list. It masks the patient's name and shows the message text. It
 * also shows a relative or literal date followed by the card's sub-type text, and the patient's
 * circular avatar. The same id list, filled once in the constructor, is returned for every row.
 */
package com.syteza.ngaridoctor.patient.charts.adapter;

import android.widget.ImageView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.http.model.BlessCard;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DoctorHompageAdapter extends BaseRecyclerViewAdapter {
    final ArrayList<Integer> childViewIds = new ArrayList<>();

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, Object item) {
        return bindBlessCard(vh, position, (BlessCard) item);
    }

    /**
     * Registers the single row layout and the avatar and row ids returned from each bind.
     */
    public DoctorHompageAdapter(List list) {
        super(list);
        mLayouts = new ArrayList<>(1);
        mLayouts.add(R.layout.ngr_patient_item_doctorpage);
        childViewIds.add(R.id.iv_photo);
        childViewIds.add(R.id.list_item);
    }


    /**
     * Expects a non-empty patient name, since substring(0, 1) needs at least one character.
     */
    public ArrayList<Integer> bindBlessCard(VH vh, int position, final BlessCard blessCard) {
        // keep the first character of the patient's name and mask the rest
        StringBuilder nameLeft = new StringBuilder(blessCard.patient.getPatientName().substring(0, 1));
        // Appends length minus 2 asterisks, so the last character is dropped. A three-character
        // name becomes its first character plus one asterisk, a two-character name only its first
        // character, and for one character hide is -1 and the loop does not run.
        int hide = blessCard.patient.getPatientName().length() - 2;
        for (int i = 0; i < hide; i++) {
            nameLeft.append("*");
        }
        vh.setText(R.id.tv_name, nameLeft.toString());
        vh.setText(R.id.tv_content, blessCard.mind.filtText);
        // show "today" / "yesterday" instead of the date where it applies
        Date date = DateUtils.parseDateAuto(blessCard.mind.showDate);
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
            // Moving the parsed date forward one day and comparing it with today detects
            // yesterday; Calendar carries the year, so the last day of a year still matches the
            // first day of the next.
            dateCalendar.add(Calendar.DAY_OF_YEAR, 1);
            year = dateCalendar.get(Calendar.YEAR);
            day = dateCalendar.get(Calendar.DAY_OF_YEAR);
            // Any other day, including a future one, falls back to the first ten characters of the
            // trimmed showDate, so that string needs at least ten characters.
            if (todayYear == year && todayDay == day)
                dateStr = "昨天";
            else
                dateStr = blessCard.mind.showDate.trim().substring(0, 10);

        }
        // The date label and the sub-type text share one view, separated by a space.
        vh.setText(R.id.tv_date, dateStr + " " + blessCard.mind.subBusTypeText);
        ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
        PatientAvatarLoader.loadPatientAvatarCircle(iv_photo.getContext(), blessCard.patient, iv_photo);
        return childViewIds;
    }
}
