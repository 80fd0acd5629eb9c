/*
 * Shows a month calendar in a dialog, marks the days returned by the work-date request, and hands
 * the chosen date to the host through CalendarCallback. Creating the dialog resolves the callback,
 * inflates the view and then loads records for today's month. Each month change reloads, and each
 * successful response rebuilds the three marking decorators over a new day list. Date selection
 * swaps those decorators using selectedDate, previousDate and showHighlight, and confirm sends
 * selectedDate under the key RecordDate.
 */
package com.syteza.ngaridoctor.transfer;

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
import com.syteza.ngaridoctor.resources.R;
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
 * 转诊日历型dialog
 */
public class CalendarFragment extends DialogFragment implements View.OnClickListener, OnDateSelectedListener, OnMonthChangedListener {
    private View dialogView;//dialog布局

    private TextView confirmButton;//确认按钮
    private TextView cancelButton;//取消按钮
    private TextView timeText;
    private MaterialCalendarView calendarView;

    private Date selectedDate;//当前选中日期
    private Date previousDate;//上一个选中日期
    private Date currentDate;//当前显示日期

    private ArrayList<CalendarDay> highlightedDays;//有工作记录的日期
    /**
     * Starts true. Selecting a day that is not marked restores highlightDecorator only while this
     * is true, then clears it; selecting a marked day sets it again.
     */
    private boolean showHighlight = true;//是否显示工作记录日期的装饰
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private CalendarFragment.CalendarCallback callback;
    /**
     * The three marked decorators are built together on each successful load and share one day
     * list; disabledDecorator is created once in setupListeners.
     */
    private MarkedDaysDecorator highlightDecorator;
    private SelectedMarkedDecorator selectedDecorator;
    private OtherMarkedDecorator todayDecorator;
    private TodayDecorator disabledDecorator;

    /**
     * Static, so every instance shares one Bundle, and each confirm overwrites RecordDate in it
     * before passing it on.
     */
    private static Bundle arguments = new Bundle();//确认时回传的参数
    /**
     * Each returned date string must match this pattern; the first string that does not ends
     * parsing for that response.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Order matters: initViews must run before setupListeners, which uses calendarView and the
     * buttons. The cast throws ClassCastException here if the host does not implement
     * CalendarCallback.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host that shows this dialog, a fragment through its child manager or else the
        // activity, implements CalendarCallback and gets the buttons' result.
        callback = (CalendarFragment.CalendarCallback) (getParentFragment() != null ? getParentFragment() : getActivity());
        dialogBuilder = new AlertDialog.Builder(getActivity());
        initViews();
        setupListeners();//对dialog事件进行监听

        dialog = dialogBuilder.create();
        // Once the dialog is shown, the inflated view replaces the window content and the width is
        // set to 80% of the screen, e.g. 0.8 * 1080 = 864 pixels.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Window window = CalendarFragment.this.dialog.getWindow();
                window.setContentView(dialogView);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = (int) (0.8 * getResources().getDisplayMetrics().widthPixels);
                window.setAttributes(lp);

            }
        });
        return dialog;
    }

    private void setupListeners() {
        // Confirming without tapping a date returns today.
        selectedDate = CalendarDay.today().getDate();
        disabledDecorator = new TodayDecorator(getActivity());
        calendarView.addDecorator(disabledDecorator);
        calendarView.getSelectedDate();

        currentDate = CalendarDay.today().getDate();
        // Marks for today's month appear only once successCallback runs.
        loadRecords(currentDate);

        //**************************设置点击事件****************************************\\
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        calendarView.setTopbarVisible(false);
        calendarView.setSelectionColor(ContextCompat.getColor(AppBootstrap.getInstance().getContext(), R.color.textColorBlue));
        calendarView.setOnDateChangedListener(this);//设置日期选择监听事件
        calendarView.setOnMonthChangedListener(this);//设置月份改变监听事件
        //******************************************************************************\\

    }

    /**
     * 获取当前月份的工作日期
     *
     * @param selectedDate
     */
    private void loadRecords(Date selectedDate) {
        // Sends the given date with WorkDateListRequest, and the result goes to successCallback or
        // failureCallback. A failure is only logged, so the current marks stay.
        WorkDateListRequest request = new WorkDateListRequest(getActivity(), selectedDate);
        request.setSuccessListener(this.successCallback);
        request.setFailureListener(this.failureCallback);
        request.sendRequest();
    }

    private ResponseHandler.FailureListener failureCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorCode, String msg) {
            LogUtils.e(msg + "msg");
        }
    };

    //工作日期请求返回结果
    private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            LogUtils.e(responseInfo.result + "result");
            ObjectMapper objectMapper = Config.jsonMapper;
            // Only a response whose raw text contains exactly "code":200, with no space, is
            // parsed; any other leaves highlightedDays and the decorators as they were.
            if (responseInfo.result.contains("\"code\":200")) {
                highlightedDays = new ArrayList<>();
                try {
                    CalendarResponse response = objectMapper.readValue(responseInfo.result, CalendarResponse.class);
                    List<String> data = response.getBody();
                    for (int i = 0; i < data.size(); i++) {
                        Date date = dateFormat.parse(data.get(i));
                        CalendarDay calendarDay = CalendarDay.from(date);
                        highlightedDays.add(calendarDay);
                    }
                    // The previous three are removed before the new ones are added, so month
                    // changes do not stack them; on the first response none exist yet.
                    if (highlightDecorator != null) {
                        calendarView.removeDecorator(highlightDecorator);
                        calendarView.removeDecorator(selectedDecorator);
                        calendarView.removeDecorator(todayDecorator);
                    }
                    highlightDecorator = new MarkedDaysDecorator(AppBootstrap.getInstance().getContext(), highlightedDays);
                    selectedDecorator = new SelectedMarkedDecorator(highlightedDays, null);
                    todayDecorator = new OtherMarkedDecorator(AppBootstrap.getInstance().getContext(), highlightedDays, null);
                    calendarView.addDecorators(highlightDecorator, selectedDecorator, todayDecorator);
                    calendarView.getSelectedDate();

                } catch (IOException e) {
                    // If reading fails, highlightedDays stays empty; if a date fails to parse, it
                    // holds only the days before it. In both cases the decorators are not rebuilt
                    // and keep their old list.
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    private void initViews() {
        dialogView = View.inflate(getActivity(), R.layout.ngr_appoint_fragment_calendar, null);
        timeText = (TextView) dialogView.findViewById(R.id.tv_calendartime);
        timeText.setText(CalendarDay.today().getYear() + getString(R.string.year) + (CalendarDay.today().getMonth() + 1) + getString(R.string.month));
        calendarView = (MaterialCalendarView) dialogView.findViewById(R.id.calendarView);
        cancelButton = (TextView) dialogView.findViewById(R.id.tv_cancel);
        confirmButton = (TextView) dialogView.findViewById(R.id.tv_confirm);
    }

    //对选中日期进行处理
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // The month is shown as getMonth() + 1, so a month value of 0 displays as 1.
        timeText.setText(date.getYear() + getString(R.string.year) + (date.getMonth() + 1) + getString(R.string.month));
        //***********************选中时的背景色处理***********************************************\\
        selectedDate = date.getDate();
        if (!selectedDate.equals(previousDate)) {//如果上一个日期与当选日期重复，则不重新刷新日历
            // Decorator swaps wait until the first successful load has created all three
            // decorators.
            if (highlightDecorator != null && selectedDecorator != null && todayDecorator != null) {
                if (highlightedDays != null && highlightedDays.contains(date)) {//选中日期包括工作记录时
                    // On a marked day, the plain highlight is taken off and the other two
                    // decorators are pointed at this day.
                    calendarView.removeDecorator(highlightDecorator);
                    selectedDecorator.setSelectedDay(date);
                    todayDecorator.setSelectedDay(date);
                    showHighlight = true;
                } else if (showHighlight) {
                    // On any other day, the two decorators lose their selected day and the
                    // highlight is added back, once, until a marked day is chosen again.
                    selectedDecorator.setSelectedDay(null);
                    todayDecorator.setSelectedDay(null);
                    calendarView.addDecorator(highlightDecorator);
                    showHighlight = false;
                }
            }
            //***********************原背景色（disabledDecorator）的设置*****************************************\\
            if (date.equals(CalendarDay.today()) || date.equals(CalendarDay.today())) {
                // Selecting today clears the TodayDecorator's day; any other date sets it to
                // today.
                disabledDecorator.setToday(null);
            } else {
                disabledDecorator.setToday(CalendarDay.today());
            }
            calendarView.getSelectedDate();
        }
        // Set even when the date is unchanged, so tapping the same date again skips all the work
        // above.
        previousDate = date.getDate();
    }


    //左右翻动月份的处理
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
        timeText.setText(date.getYear() + getString(R.string.year) + (date.getMonth() + 1) + getString(R.string.month));
        // currentDate follows the shown month, and this date is what loadRecords sends.
        currentDate = date.getDate();
        loadRecords(currentDate);
    }

    @Override
    public void onClick(View v) {
        // Neither button dismisses the dialog here; the dialog is handed to the callback, and
        // nothing happens when callback is null.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            if (callback != null) {
                callback.onCancel(dialog);
            }

        } else if (id == R.id.tv_confirm) {
            if (callback != null) {
                arguments.putSerializable("RecordDate", selectedDate);
                callback.onConfirm(dialog, arguments);
            }
        }
    }

    //对外回调接口
    public interface CalendarCallback {
        void onConfirm(AlertDialog dialog, Bundle bundle);//传递选中的日期过去

        void onCancel(AlertDialog dialog);
    }
}
