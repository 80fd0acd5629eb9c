/*
 * Shows a month calendar in a dialog, marks the days returned by a work-date request, and hands
 * the picked date back to its host. onCreateDialog inflates the views, decorates today and starts
 * a load for the current date. Each month swipe starts another load, and each successful response
 * rebuilds the three marking decorators from the returned day list. Date taps switch those
 * decorators between plain and selected marking and update the title. The cancel and confirm
 * buttons call DateSelectCallback on the host, and confirm places the chosen date in a shared
 * Bundle.
 */
package com.syteza.ngaridoctor.consultation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.WorkDateListRequest;
import com.syteza.ngaridoctor.decorator.MarkedDaysDecorator;
import com.syteza.ngaridoctor.decorator.OtherMarkedDecorator;
import com.syteza.ngaridoctor.decorator.SelectedMarkedDecorator;
import com.syteza.ngaridoctor.decorator.TodayDecorator;
import com.syteza.ngaridoctor.http.response_legency.CalendarResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;
import com.materialcalendarview.CalendarDay;
import com.materialcalendarview.MaterialCalendarView;
import com.materialcalendarview.OnDateSelectedListener;
import com.materialcalendarview.OnMonthChangedListener;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @desc 项目中用到的日历弹窗
 */
public class ConsultationCalendarFragment extends DialogFragment implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {

    private TextView cancelView;
    private TextView confirmView;
    private View rootView;
    private TextView dateTitleView;
    private MaterialCalendarView calendarView;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Set to today in setupCalendar, so confirming without any tap returns today's date.
     */
    private Date selectedDate;
    /**
     * Date of the previous tap; tapping the same day again skips all decorator work.
     */
    private Date lastSelectedDate;
    private Date loadDate;

    /**
     * Days parsed from the latest successful response; null until the first one arrives.
     */
    private ArrayList<CalendarDay> highlightedDays;
    private MarkedDaysDecorator eventDecorator;
    private SelectedMarkedDecorator selectedDayDecorator;
    private OtherMarkedDecorator dotDecorator;
    private TodayDecorator todayDecorator;

    /**
     * True at start and after a marked day is picked. A later unmarked pick restores the plain
     * marking only while it is true and then lowers it, so repeated unmarked picks change no
     * decorators.
     */
    private boolean highlightEnabled = true;

    /**
     * Day strings in the response must match this pattern, or parsing stops at that entry.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Static, so every instance writes into and passes out the same Bundle object.
     */
    private static Bundle resultBundle = new Bundle();

    private DateSelectCallback selectCallback;

    public ConsultationCalendarFragment() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host that shows this dialog, a fragment through its child manager or else the
        // activity, implements DateSelectCallback and gets the buttons' result.
        selectCallback = (DateSelectCallback) (getParentFragment() != null ? getParentFragment() : getActivity());
        dialogBuilder = new AlertDialog.Builder(getActivity());
        initViews();
        setupCalendar();
        dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The content view is set only once the dialog shows, and it replaces the
                // AlertDialog's own layout. The width is then set to 80% of the screen, so a 1080
                // px screen gives 864 px.
                Window wnd = ConsultationCalendarFragment.this.dialog.getWindow();
                wnd.setContentView(rootView);
                WindowManager.LayoutParams params = wnd.getAttributes();
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                wnd.setAttributes(params);
            }
        });
        return dialog;
    }

    private void setupCalendar() {
        selectedDate = CalendarDay.today().getDate();
        todayDecorator = new TodayDecorator(getActivity());
        calendarView.addDecorator(todayDecorator);
        calendarView.invalidateDecorators();
        // The first load uses today's date; later loads take their date from onMonthChanged.
        loadDate = CalendarDay.today().getDate();
        loadConsultations(loadDate);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // The built-in top bar is hidden; dateTitleView shows the year and month instead and is
        // updated on each tap and month change.
        calendarView.setTopbarVisible(false);
        calendarView.setSelectionColor(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorBlue));
        calendarView.setOnDateChangedListener(this);
        calendarView.setOnMonthChangedListener(this);
    }

    /**
     * Each call sends a new request, and the handlers rebuild the marking from whichever response
     * they receive.
     */
    private void loadConsultations(Date loadDate) {
        WorkDateListRequest request = new WorkDateListRequest(getActivity(), loadDate);
        request.setSuccessListener(successCallback);
        request.setFailureListener(failCallback);
        request.sendRequest();
    }

    private void initViews() {
        rootView = View.inflate(getActivity(), R.layout.ngr_consult_fragment_consultation_calendar, null);
        dateTitleView = (TextView) rootView.findViewById(R.id.tv_calendartime);
        // The title shows the month value plus one, so a getMonth of 2 appears as 3 between the
        // year and month strings.
        dateTitleView.setText(CalendarDay.today().getYear() + getString(R.string.ngr_consult_year)
                + (CalendarDay.today().getMonth() + 1) + getString(R.string.ngr_consult_month));
        calendarView = (MaterialCalendarView) rootView.findViewById(R.id.calendarView);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);
        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        dateTitleView.setText(date.getYear() + getString(R.string.ngr_consult_year)
                + (date.getMonth() + 1) + getString(R.string.ngr_consult_month));
        selectedDate = date.getDate();
        if (!selectedDate.equals(lastSelectedDate)) {
            // These decorators exist only after a successful load; before that, a tap changes only
            // the title and the today marking.
            if (eventDecorator != null && selectedDayDecorator != null && dotDecorator != null) {
                // Trace: tapping a marked day removes the plain marking and points the selected
                // and dot decorators at that day. Tapping an unmarked day next clears their
                // selection, adds the plain marking back and lowers highlightEnabled, so a second
                // unmarked tap leaves them alone.
                if (highlightedDays != null && highlightedDays.contains(date)) {
                    calendarView.removeDecorator(eventDecorator);
                    selectedDayDecorator.setSelectedDay(date);
                    dotDecorator.setSelectedDay(date);
                    highlightEnabled = true;

                } else if (highlightEnabled) {
                    selectedDayDecorator.setSelectedDay(null);
                    dotDecorator.setSelectedDay(null);
                    calendarView.addDecorator(eventDecorator);
                    highlightEnabled = false;
                }
            }

            // Today's own marking is cleared while today is the picked day and restored once
            // another day is picked.
            if (date.equals(CalendarDay.today()) || date.equals(CalendarDay.today())) {
                todayDecorator.setToday(null);
            } else {
                todayDecorator.setToday(CalendarDay.today());
            }
            calendarView.invalidateDecorators();
        }
        // Recorded even when nothing changed, for the next tap's comparison.
        lastSelectedDate = date.getDate();

    }

    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.e(responseInfo.result + "result");
            ObjectMapper mapper = Config.jsonMapper;
            // Only responses whose raw text contains a 200 code are parsed; any other response is
            // logged above and otherwise ignored.
            if (responseInfo.result.contains("\"code\":200")) {
                highlightedDays = new ArrayList<>();
                CalendarResponse response = null;
                try {
                    response = mapper.readValue(responseInfo.result, CalendarResponse.class);
                    List<String> body = response.getBody();
                    // A ParseException on any entry skips the rest of this block, so the old
                    // decorators stay in place while highlightedDays already holds the partial
                    // list.
                    for (int i = 0; i < body.size(); i++) {
                        CalendarDay day = CalendarDay.from(dateFormat.parse(body.get(i)));
                        highlightedDays.add(day);
                    }

                    // Old decorators are removed before the new ones are added, so days from an
                    // earlier load do not stay marked.
                    if (eventDecorator != null) {
                        calendarView.removeDecorator(eventDecorator);
                    }
                    if (selectedDayDecorator != null) {
                        calendarView.removeDecorator(selectedDayDecorator);
                    }
                    if (dotDecorator != null) {
                        calendarView.removeDecorator(dotDecorator);
                    }
                    eventDecorator = new MarkedDaysDecorator(AppBootstrap.getInstance().getContext(), highlightedDays);
                    // Both are built with no selected day, so after a reload no day shows the
                    // selected marking.
                    selectedDayDecorator = new SelectedMarkedDecorator(highlightedDays, null);
                    dotDecorator = new OtherMarkedDecorator(AppBootstrap.getInstance().getContext(), highlightedDays, null);
                    calendarView.addDecorators(eventDecorator, selectedDayDecorator, dotDecorator);
                    calendarView.invalidateDecorators();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    };
    /**
     * Failures are only logged, and the calendar keeps its current marking.
     */
    private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorNo, String msg) {
            LogUtils.e(msg + "msg");

        }
    };

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        dateTitleView.setText(date.getYear() + getString(R.string.ngr_consult_year)
                + (date.getMonth() + 1) + getString(R.string.ngr_consult_month));
        // Each month change starts a new load for the date the widget reports.
        loadDate = date.getDate();
        loadConsultations(loadDate);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // The host's callback decides what each button does. This class never dismisses the
            // dialog itself.
            if (selectCallback != null) {
                selectCallback.onCancel(dialog);
            }

        } else if (id == R.id.tv_confirm) {
            if (selectCallback != null) {
                // The date goes under the key "RecordDate", where the host reads it.
                resultBundle.putSerializable("RecordDate", selectedDate);
                selectCallback.onConfirm(dialog, resultBundle);
            }

        }
    }

    /**
     * Implemented by the hosting fragment or activity. Both methods receive this dialog, so the
     * host can dismiss it.
     */
    public interface DateSelectCallback {
        void onConfirm(AlertDialog calendarDialog, Bundle bundle);

        void onCancel(AlertDialog calendarDialog);
    }
}
