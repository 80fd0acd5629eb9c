/*
 * Builds a dialog-style date/time picker from a Builder's settings and reports the chosen moment
 * to a callback. The constructor copies every Builder value into fields and then calls initView.
 * initView inflates either the default top-bar layout or a layout handed to CustomListener. It
 * then wraps the R.id.timepicker container in an SZXWheelTime and pushes the year range, date
 * range, starting time, period, labels and styling into it, in that order. The submit button
 * parses wheelTime.getTime() into a Date for OnTimeSelectListener. Either button then dismisses
 * the picker.
 */
package com.syteza.ngaridoctor.customtimepicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.WheelTime;
import com.bigkoo.pickerview.lib.WheelView;
import com.syteza.ngaridoctor.resources.R;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择
 *
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {
    /**
     * View tags that onClick compares against to tell the submit button from the cancel button.
     */
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    /**
     * Created in initView and used by returnData, so it is null until the constructor finishes.
     */
    SZXWheelTime wheelTime;
    private TextView titleView;
    private Button submitButton, cancelButton;
    private int layoutResId;

    private int wheelTextSize = 17;

    private float lineSpacing = 1.6f;

    // 确定和取消按钮
    private String submitText;
    private String cancelText;
    /**
     * 顶部标题
     */
    private String titleText;
    /**
     * Colour fields hold 0 when unset, and initView treats 0 as "use the base class default
     * colour".
     */
    private int submitColor;
    private int cancelColor;
    private int titleColor;
    private int wheelBackgroundColor;
    private int topBarBackgroundColor;
    private int submitCancelTextSize;
    private int titleTextSize;
    private int dividerTextSize;
    private int dividerColor;
    private boolean cancelable;
    private boolean[] visibleTypes;
    /**
     * Passed to the base class initViews before any layout is inflated.
     */
    private int offset;
    private boolean cyclic;
    // 初始时间
    private Calendar selectedDate;
    // 时间起始范围
    private Calendar startDate;
    private Calendar endDate;
    // 时间选择回调
    private OnTimeSelectListener listener;
    private CustomListener customListener;
    private boolean centerLabel;
    private boolean outsideCancelable;
    private WheelView.DividerType dividerType;
    private int gravity;
    //Y年月日时分秒的多语言设置
    private String yearLabel;
    private String monthLabel;
    private String dayLabel;
    private String hourLabel;
    private String minuteLabel;
    private String secondLabel;

    private int startYear;
    private int endYear;
    private int textColorOut;
    private int textColorCenter;
    // 上午/下午/晚上: 0, 1, 2
    private int period;

    /**
     * All setup happens here: the Builder's values are copied and views are built immediately, so
     * a Builder changed after build() has no effect on this picker.
     */
    public TimePickerView(Builder builder) {
        super(builder.context);
        this.listener = builder.listener;
        this.wheelTextSize = builder.wheelTextSize;
        this.visibleTypes = builder.visibleTypes;
        this.submitText = builder.submitText;
        this.cancelText = builder.cancelText;
        this.titleText = builder.titleText;
        this.submitColor = builder.submitColor;
        this.cancelColor = builder.cancelColor;
        this.titleColor = builder.titleColor;
        this.wheelBackgroundColor = builder.wheelBackgroundColor;
        this.topBarBackgroundColor = builder.topBarBackgroundColor;
        this.submitCancelTextSize = builder.submitCancelTextSize;
        this.titleTextSize = builder.titleTextSize;
        this.dividerTextSize = builder.dividerTextSize;
        this.startYear = builder.startYear;
        this.endYear = builder.endYear;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.selectedDate = builder.date;
        this.cyclic = builder.cyclic;
        this.centerLabel = builder.centerLabel;
        this.outsideCancelable = builder.outsideCancelable;
        this.yearLabel = builder.yearLabel;
        this.monthLabel = builder.monthLabel;
        this.dayLabel = builder.dayLabel;
        this.hourLabel = builder.hourLabel;
        this.minuteLabel = builder.minuteLabel;
        this.secondLabel = builder.secondLabel;
        this.textColorOut = builder.textColorOut;
        this.textColorCenter = builder.textColorCenter;
        this.dividerColor = builder.dividerColor;
        this.customListener = builder.customListener;
        this.layoutResId = builder.layoutResId;
        this.lineSpacing = builder.lineSpacing;
        this.cancelable = builder.cancelable;
        this.dividerType = builder.dividerType;
        this.offset = builder.offset;
        this.decorView = builder.decorView;
        this.gravity = builder.gravity;
        this.period = builder.period;
        initView(builder.context);
    }

    @SuppressWarnings("ConstantConditions")
    private void initView(Context context) {
        // The base class setup, animation and events run first; the inflate below adds its views
        // into contentContainer.
        setDialogOutSideCancelable(outsideCancelable);
        initViews(offset);
        initAnim();
        initEvents();

        //自定义布局
        if (customListener == null) {
            //通过layout inflate，加载布局
            LayoutInflater.from(context).inflate(R.layout.ngr_appoint_pickerview_time, contentContainer);

            // These ids must exist in the default layout; the casts and the calls that follow
            // assume they do.
            titleView = (TextView) findViewById(R.id.tvTitle);
            submitButton = (Button) findViewById(R.id.btnSubmit);
            cancelButton = (Button) findViewById(R.id.btnCancel);

            //确定和取消按钮
            submitButton.setTag(TAG_SUBMIT);
            cancelButton.setTag(TAG_CANCEL);

            submitButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            //文字
            submitButton.setText(TextUtils.isEmpty(submitText) ? context.getResources().getString(R.string.pickerview_submit) : submitText);

            cancelButton.setText(TextUtils.isEmpty(cancelText) ? context.getResources().getString(R.string.pickerview_cancel) : cancelText);

            titleView.setText(TextUtils.isEmpty(titleText) ? "" : titleText);
            //颜色
            submitButton.setTextColor(submitColor == 0 ? pickerview_timebtn_nor : submitColor);

            cancelButton.setTextColor(cancelColor == 0 ? pickerview_timebtn_nor : cancelColor);

            titleView.setTextColor(titleColor == 0 ? pickerview_topbar_title : titleColor);

            //大小
            submitButton.setTextSize(submitCancelTextSize);

            cancelButton.setTextSize(submitCancelTextSize);

            titleView.setTextSize(titleTextSize);

            //背景
            ((RelativeLayout) findViewById(R.id.rv_topbar)).setBackgroundColor(topBarBackgroundColor == 0 ? pickerview_bg_topbar : topBarBackgroundColor);


        } else {

            // A custom layout is inflated into the same container and given to the listener to
            // wire up. In this branch no title, button or top-bar styling is applied.
            customListener.customLayout(LayoutInflater.from(context).inflate(layoutResId, contentContainer));
        }

        // 时间转轮
        final LinearLayout timepickerView = (LinearLayout) findViewById(R.id.timepicker);
        //背景
        timepickerView.setBackgroundColor(wheelBackgroundColor == 0 ? bgColor_default : wheelBackgroundColor);

        wheelTime = new SZXWheelTime(timepickerView, visibleTypes, wheelTextSize, dividerTextSize);
        // The year range is applied only when both years are non-zero and in order; the Builder's
        // default of 0 skips it.
        if (startYear != 0 && endYear != 0 && startYear <= endYear)
//设置最大和最小值
            setYearRange();

        // If both dates are set but the start is after the end, nothing is applied, and
        // selectedDate stays as given. With only one bound set, setRangeDate still runs.
        if (startDate != null && endDate != null) {

            if (startDate.getTimeInMillis() <= endDate.getTimeInMillis())
                setRangeDate();

        } else if (startDate != null && endDate == null)
            setRangeDate();

        else if (startDate == null && endDate != null)
            setRangeDate();

        //设置默认时间
        setDefaultTime();
        // setPeriod runs after setTime, so the period chosen in the Builder is what shows,
        // whatever the starting hour.
        wheelTime.setPeriod(period);

        wheelTime.setLabels(yearLabel, monthLabel, dayLabel,
                hourLabel, minuteLabel, secondLabel);
        // The outside-cancel flag is passed both here and through setDialogOutSideCancelable at
        // the start of initView.
        setOutSideCancelable(outsideCancelable);
        wheelTime.setCyclic(cyclic);
        wheelTime.setDividerColor(dividerColor);

        //设置分割线的类型
        wheelTime.setDividerType(dividerType);
        //设置条目间距倍数
        wheelTime.setLineSpacingMultiplier(lineSpacing);
        //设置选中项的颜色
        wheelTime.setTextColorCenter(textColorCenter);

        //设置没有被选中项的颜色
        wheelTime.setTextColorOut(textColorOut);

        wheelTime.setCenterLabel(Boolean.valueOf(centerLabel));

        //设置文字的显示对齐方式

        wheelTime.setGravity(gravity);
    }

    /**
     * Only called once initView has checked that 0 < startYear ≤ endYear.
     */
    private void setYearRange() {
        wheelTime.setStartYear(startYear);
        wheelTime.setEndYear(endYear);
    }

    //年月日时分秒 的显示限制
    private void setRangeDate() {
        // The range goes to the wheels first; then the starting selection is pulled into it.
        // Example: with a range of Jan 1–Jan 31 and a date of Feb 5, the selection becomes Jan 1.
        // With one bound only, that bound always replaces the selection. The assignment shares the
        // bound's Calendar object rather than copying it.
        wheelTime.setRangeDate(startDate, endDate);

        if (startDate != null && endDate != null) {//startDate与endDate都不为空，在这之间选择

            if (selectedDate == null || selectedDate.getTimeInMillis() < startDate.getTimeInMillis() || selectedDate.getTimeInMillis() > endDate.getTimeInMillis())
                selectedDate = startDate;

        } else if (startDate != null)//只有 startDate不为空，只能选择 startDate

            selectedDate = startDate;
        else if (endDate != null)//只有 endDate不为空，只能选择 endDate

            selectedDate = endDate;

    }

    /**
     * Reads each field from selectedDate, or from the current clock when no date was given or
     * kept. The month stays zero-based as Calendar.MONTH returns it, and the hour is the 24-hour
     * HOUR_OF_DAY.
     */
    private void setDefaultTime() {
        int year, month, day, hour, minute, second;
        Calendar calendar = Calendar.getInstance();

        if (selectedDate == null) {

            calendar.setTimeInMillis(System.currentTimeMillis());
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);

        } else {

            year = selectedDate.get(Calendar.YEAR);
            month = selectedDate.get(Calendar.MONTH);
            day = selectedDate.get(Calendar.DAY_OF_MONTH);
            hour = selectedDate.get(Calendar.HOUR_OF_DAY);
            minute = selectedDate.get(Calendar.MINUTE);
            second = selectedDate.get(Calendar.SECOND);

        }

        wheelTime.setTime(year, month, day, hour, minute, second);
    }

    @Override
    public void onClick(View v) {
        // Both buttons carry String tags from initView. Submit reports the time and then
        // dismisses; cancel only dismisses.
        String tag = (String) v.getTag();

        if (tag.equals(TAG_SUBMIT))
            /*
			 *监听确定按钮，执行确定操作
			 */
            returnData();
        dismiss();

    }

    /**
     * Public, so the time can also be reported without dismissing. With no listener it does
     * nothing. If the wheel text does not parse with WheelTime.dateFormat, the stack trace is
     * printed and the listener is not called.
     */
    public void returnData() {

        if (listener != null) {

            try {
                Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
                //监听回调
                listener.onTimeSelect(date, clickView, wheelTime.getType());
            } catch (ParseException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Dialog mode follows the Builder's cancelable flag, which defaults to false.
     */
    @Override
    public boolean isDialog() {
        return this.cancelable;
    }


    /**
     * 确定选择时间后回调
     */
    public interface OnTimeSelectListener {
        /**
         * @param date:选中的日期
         * @param type:选项SZX类型
         */
        void onTimeSelect(Date date, View v, SZXWheelTime.SZX type);
    }

    /**
     * Only period, gravity, visible types and the starting date have setters here. Every other
     * option keeps its field default, for example 17 for the button text size and 18 for the title
     * text size.
     */
    public static class Builder {
        private OnTimeSelectListener listener;
        private CustomListener customListener;
        private Context context;
        public ViewGroup decorView;
        private int layoutResId = R.layout.ngr_appoint_pickerview_time;
        private String submitText;
        private String cancelText;
        private String titleText;
        private int submitColor;
        private int cancelColor;
        private int titleColor;
        private int wheelBackgroundColor;
        private int topBarBackgroundColor;
        private int submitCancelTextSize = 17;
        private int titleTextSize = 18;
        private int dividerTextSize = 18;
        private boolean cancelable;
        private int textColorOut;
        private int textColorCenter;
        private int dividerColor;
        /**
         * Six flags by default, all true; the array is passed straight to SZXWheelTime.
         */
        private boolean[] visibleTypes = {true, true, true, true, true, true};
        private int startYear;
        private int endYear;
        private Calendar startDate;
        private Calendar endDate;
        private Calendar date;
        private boolean cyclic = false;
        private boolean centerLabel = true;
        private boolean outsideCancelable = true;
        private WheelView.DividerType dividerType;
        private int wheelTextSize = 17;
        private float lineSpacing = 1.6f;
        private int gravity;
        private int offset;
        private int period;

        //Y年月日时分秒的多语言设置
        private String yearLabel;
        private String monthLabel;
        private String dayLabel;
        private String hourLabel;
        private String minuteLabel;
        private String secondLabel;

        /**
         * The context is used both for the base class and for inflating layouts and reading
         * resources.
         */
        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * The period (0 上午, 1 下午, 2 晚上) the period wheel opens at.
         */
        public Builder setPeriod(int period) {
            this.period = period;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * The array is stored by reference, not copied.
         */
        public Builder setType(boolean[] type) {
            this.visibleTypes = type;
            return this;
        }

        /**
         * The starting selection; setRangeDate can replace it when a range bound is set.
         */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * Each call makes a new picker with fully inflated views from the current values.
         */
        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

}
