/*
 * Plots a patient's indicator readings as a line chart over the last 7, 30 or 90 days, with one
 * evenly spaced column per date, three horizontal grid lines, Y labels at zero, half and maximum,
 * and four date labels. setData builds the date list, the top value and the pixel scales perX and
 * perY from the size stored by onMeasure, then invalidates. onDraw draws the grid and labels, then
 * the line and a selection marker. Dragging records pressX, and each redraw snaps the marker to
 * the nearest column and posts a SelectedDateEvent on the default EventBus with that column's
 * date.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.PatientIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class IndicatorsView extends View {

    protected Paint loadingPaint;
    /**
     * 坐标轴
     */
    protected Paint axisPaint;
    /**
     * 坐标文字
     */
    protected Paint xyPaint;
    /**
     * 曲线
     */
    protected Paint brokenPaint;
    /**
     * longpress tip
     */
    protected Paint longPressPaint;
    protected Paint defAllIncomePaint;
    protected Paint longPressTxtPaint;

    protected int viewWidth;
    protected int viewHeight;

    protected long maxSize = 100;
    protected long gridStep = 5;


    /**
     * 顶部偏移值
     */
    protected float basePaddingTop = 0F;
    /**
     * 底部偏移值
     */
    protected float basePaddingBottom = 0F;
    /**
     * 左侧偏移值
     */
    protected float basePaddingLeft = 50f;
    /**
     * 右侧偏移值
     */
    protected float basePaddingRight = 50f;
    /**
     * 坐标字体大小
     */
    protected float xyTextSize = 26f;
    protected float unitTextSize = 16f;
    /**
     * 坐标标签偏移值
     */
    protected float labelOffset = 20f;
    /**
     * 坐标轴线条大小
     */
    protected float axisStrokeWidth = 1f;
    /**
     * 曲线线条大小
     */
    protected float brokenStrokeWidth = 4f;
    /**
     * 触屏提示线条大小
     */
    protected float longPressStrokeWidth = 3f;

    /**
     * Readings to plot. It stays null until setData gets a non-empty list. Each takeTime must
     * start with a yyyy-MM-dd date at least ten characters long, because its first ten characters
     * are matched against dateList.
     */
    List<PatientIndicator> fundModeList;
    /**
     * 相邻日期之间的横向间距
     */
    protected float perX;
    /**
     * 单个坐标代表的高度
     */
    protected float perY;
    /**
     * 当前是否点击控件
     */
    protected boolean pressed = false;
    /**
     * 当前点击位置坐标
     */
    protected float pressX;
    /**
     * 当前点击位置坐标
     */
    protected float pressY;
    /**
     * 当前点击时间.
     */
    protected long pressTime;
    /**
     * Top of the Y axis: the largest reading rounded up to a whole number and never below 1, which
     * also keeps the perY division away from zero.
     */
    private int maxValue;
    /**
     * Half of maxValue, shown as a float on the middle grid line; for example, maxValue 7 shows
     * 3.5.
     */
    private float axisMidValue;
    private int mode = 0;

    protected float defAllIncomeTextSize = 20f;
    /**
     * 长按显示的文本大小.
     */
    protected float longPressTextSize = 20f;

    public IndicatorsView(Context context) {
        this(context, null);
    }

    public IndicatorsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * With wrap_content (AT_MOST) on a side, that side falls back to 650 px wide or 400 px high.
     * An exact or unspecified size is used as given.
     */
    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(650, 400);
        }
        else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(650, heightSize);
        }
        else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 400);
        }
        else {
            setMeasuredDimension(widthSize, heightSize);
        }
        // viewWidth and viewHeight hold the measured size. All drawing and the spacing in
        // setData read these fields instead of getWidth and getHeight.
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData has accepted a non-empty list.
        if (this.fundModeList == null) {
            return;
        }

        drawGrid(canvas);
        drawLabels(canvas);

        // A single reading with no takeTime has no column to sit on, so only the grid and labels
        // appear.
        if (this.fundModeList.size() == 1 && this.fundModeList.get(0).takeTime == null) {
            return;
        }
        drawBrokenLine(canvas);
        drawSelection(canvas);

    }

    /**
     * Returning true for every action keeps the view receiving MOVE and UP after DOWN. Only
     * ACTION_MOVE changes the selection, so a tap without movement leaves the marker where it was.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pressTime = event.getDownTime();
                break;
            case MotionEvent.ACTION_MOVE:
                pressX = event.getX();
                pressY = event.getY();
                showPressed();
                break;
            case MotionEvent.ACTION_UP:
                // Release schedules a redraw one second later.
                delayHidePressed();
                break;
        }
        return true;
    }


    private void initView() {
        initAxisPaint();
        initXyPaint();
        initBrokenPaint();
        initLongPressPaint();
        initDefPaints();
    }

    private void initAxisPaint() {
        axisPaint = new Paint();

        axisPaint.setColor(getResources().getColor(R.color.textColorHint));
        axisPaint.setStrokeWidth(axisStrokeWidth);
        axisPaint.setStyle(Paint.Style.STROKE);

        // Switches the whole view to a software layer, not just the axis paint.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void initXyPaint() {
        xyPaint = new Paint();

        xyPaint.setColor(getResources().getColor(R.color.ngr_textColorSecondary));
        xyPaint.setTextSize(xyTextSize);
        xyPaint.setAntiAlias(true);
    }

    private void initBrokenPaint() {
        brokenPaint = new Paint();

        brokenPaint.setColor(getResources().getColor(R.color.ngr_patient_ff702a));
        brokenPaint.setStyle(Paint.Style.STROKE);
        brokenPaint.setAntiAlias(true);
        brokenPaint.setDither(true);
        brokenPaint.setStrokeWidth(brokenStrokeWidth);
        // Rounds each joint of the polyline with a 25 px radius instead of drawing sharp corners.
        CornerPathEffect effects = new CornerPathEffect(25);

        brokenPaint.setPathEffect(effects);
    }


    private void initLongPressPaint() {
        longPressPaint = new Paint();

        longPressPaint.setColor(getResources().getColor(R.color.ngr_patient_7a7ceb));
        longPressPaint.setStyle(Paint.Style.FILL);
        longPressPaint.setAntiAlias(true);

        longPressPaint.setStrokeWidth(longPressStrokeWidth / 2);
        longPressPaint.setTextSize(this.longPressTextSize);

    }

    private void initDefPaints() {
        defAllIncomePaint = new Paint();

        defAllIncomePaint.setColor(getResources().getColor(R.color.textColorHint));
        defAllIncomePaint.setTextSize(longPressTextSize);
        defAllIncomePaint.setAntiAlias(true);

        longPressTxtPaint = new Paint();

        longPressTxtPaint.setColor(getResources().getColor(R.color.textColorHint));
        longPressTxtPaint.setTextSize(longPressTextSize);
        longPressTxtPaint.setAntiAlias(true);


    }

    /**
     * Half the plot height, recomputed on every drawGrid. The middle grid line sits at
     * basePaddingTop plus this value.
     */
    private float halfAxisHeight;

    private void drawGrid(Canvas canvas) {
        halfAxisHeight = (viewHeight - basePaddingBottom - basePaddingTop) / 2;
        canvas.drawLine(basePaddingLeft + 0F, basePaddingTop, viewWidth - basePaddingRight, basePaddingTop, axisPaint);
        canvas.drawLine(basePaddingLeft + 0F, basePaddingTop + halfAxisHeight, viewWidth - basePaddingRight, basePaddingTop + halfAxisHeight, axisPaint);
        canvas.drawLine(basePaddingLeft + 0F, viewHeight - basePaddingBottom, viewWidth - basePaddingRight, viewHeight - basePaddingBottom, axisPaint);

    }

    /**
     * Dates of the current range as yyyy-MM-dd, oldest first and ending with today. Index j is
     * chart column j, and the drawing loops index it from 0 to timeRange - 1.
     */
    public List<String> dateList = new ArrayList<>();

    /**
     * Draw the path.
     */
    private void drawBrokenLine(Canvas canvas) {
        // Same single-reading guard as onDraw, but using isEmpty, so an empty takeTime is skipped
        // too.
        if (this.fundModeList.size() <= 1 && StringUtils.isEmpty(this.fundModeList.get(0).takeTime)) {
            return;
        }

        PatientIndicator f = this.fundModeList.get(0);
        Path path = new Path();
        // Y grows downward, so a value is drawn perY pixels per unit above the bottom line. With
        // viewHeight 400, no padding and maxValue 8, perY is 50 and a value of 3.2 lands at y 240.
        float startY = viewHeight - basePaddingBottom - (parseValue(f) * this.perY);
        for (int i = 0; i < this.fundModeList.size(); i++) {
            f = this.fundModeList.get(i);
            float x = 0;
            // Finds the column whose date equals the reading's day, then sets x = basePaddingLeft
            // + 10 + perX * j. With width 650, paddings of 50 and seven days, the columns run from
            // 60 to 590 in steps of about 88.3. A reading outside the range keeps x at 0.
            for (int j = 0; j < timeRange; j++) {
                if (f.takeTime.substring(0, 10).equals(dateList.get(j))) {
                    x = basePaddingLeft + 10 + (this.perX * j);
                    LogUtils.w("drawBrokenPaint" + x + " j=" + j);
                    break;
                }
            }

            if (i == 0) {
                // A lone reading is drawn as a point. On the first draw after setData, its
                // position is also stored in pressX and pressY, which drawSelection uses to place
                // the marker.
                if (this.fundModeList.size() <= 1) {
                    if (!StringUtils.isEmpty(this.fundModeList.get(0).takeTime)) {
                        if (initialDraw) {
                            this.pressX = x;
                            this.pressY = startY;
                        }
                        canvas.drawPoint(x, startY, this.brokenPaint);
                    }
                    return;
                }
                // The first reading starts the path even when its x is 0.
                path.moveTo(x, startY);

            }
            else {

                float pointY = viewHeight - basePaddingBottom - (parseValue(f) * this.perY);
                // Readings that matched no column have x 0 and are left out of the line, not
                // pulled to the left edge.
                if (0 != x) {
                    path.lineTo(x, pointY);
                }

            }

        }
        canvas.drawPath(path, this.brokenPaint);
    }

    private void drawLabels(Canvas canvas) {
        drawYLabels(canvas);
        drawXLabels(canvas);
    }

    /**
     * True from each setData until the next drawSelection. While it is true, the marker is placed
     * from the data, not from the touch position.
     */
    private boolean initialDraw = true;

    private void drawSelection(Canvas canvas) {
        if (this.fundModeList.size() <= 1 && StringUtils.isEmpty(this.fundModeList.get(0).takeTime)) {
            return;
        }

        float pressX = 0;
        // On the first draw after setData, a lone reading gets the marker at its own column.
        // Otherwise the marker goes on the last column, today, whose x of viewWidth - 10 -
        // basePaddingRight equals the last column position produced by setData's perX.
        if (initialDraw) {

            initialDraw = false;
            if (this.fundModeList.size() <= 1) {
                canvas.drawLine(this.pressX, basePaddingTop, this.pressX, viewHeight - basePaddingBottom, this.longPressPaint);
                // The first date is posted, then the reading's own date is posted as well when it
                // is in range, so listeners end up with the reading's date.
                EventBus.getDefault().post(new SelectedDateEvent(dateList.get(0)));
                String s = this.fundModeList.get(0).takeTime;
                for (int j = 0; j < dateList.size(); j++) {
                    if (s.substring(0, 10).equals(dateList.get(j))) {
                        EventBus.getDefault().post(new SelectedDateEvent(dateList.get(j)));
                        break;
                    }
                }
                drawPressCircle(canvas, this.pressX, this.fundModeList.get(0).takeTime.substring(0, 10));

                return;

            }


            canvas.drawLine(viewWidth - 10 - this.basePaddingRight, basePaddingTop, viewWidth - 10 - this.basePaddingRight, viewHeight - basePaddingBottom, this.longPressPaint);
            EventBus.getDefault().post(new SelectedDateEvent(dateList.get(dateList.size() - 1)));
            // The circle appears only if some reading falls on today, because drawPressCircle
            // draws nothing for a date without a reading.
            drawPressCircle(canvas, viewWidth - 10 - this.basePaddingRight, dateList.get(dateList.size() - 1));

            return;
        }

        // Snaps the touch x to the nearest column. With columns about 88.3 px apart starting at x
        // 60, pressX 200 is 51.7 from column 1 and 36.7 from column 2, so position 2 wins. The
        // strict comparison keeps the lower index on a tie.
        int position = 0;
        float mindif = (float) Integer.MAX_VALUE;
        pressX = this.pressX;
        PatientIndicator f = this.fundModeList.get(0);
        float intentPressX = 0;
        for (int i = 0; i < timeRange; i++) {
            float x = basePaddingLeft + 10 + (this.perX * i);
            float dif = Math.abs(pressX - x);
            if (dif < mindif) {
                mindif = dif;
                position = i;
                intentPressX = basePaddingLeft + 10 + (this.perX * i);
                LogUtils.w("drawPress" + intentPressX + " i=" + i);


            }
        }

        canvas.drawLine(intentPressX, basePaddingTop, intentPressX, viewHeight - basePaddingBottom, this.longPressPaint);
        // An event is posted on every redraw, not only when the selected column changes.
        EventBus.getDefault().post(new SelectedDateEvent(dateList.get(position)));
        drawPressCircle(canvas, intentPressX, dateList.get(position));


    }


    /**
     * 绘制X坐标轴等相关数据
     */

    private void drawXLabels(Canvas canvas) {

        String strJanuary = "";
        String strFebruary = "";
        String strMarch = "";
        String strApril = "";

        //按时间范围取四个刻度日期
        if (timeRange == 7) {
            // substring(5, 10) turns yyyy-MM-dd into MM-dd. Any timeRange other than 7, 30 or 90
            // leaves all four labels empty.
            strJanuary = dateList.get(0).substring(5, 10);
            strFebruary = dateList.get(2).substring(5, 10);
            strMarch = dateList.get(4).substring(5, 10);
            strApril = dateList.get(6).substring(5, 10);

        }
        else if (timeRange == 30) {

            strJanuary = dateList.get(0).substring(5, 10);
            strFebruary = dateList.get(10).substring(5, 10);
            strMarch = dateList.get(20).substring(5, 10);
            strApril = dateList.get(29).substring(5, 10);

        }
        else if (timeRange == 90) {
            strJanuary = dateList.get(0).substring(5, 10);
            strFebruary = dateList.get(30).substring(5, 10);
            strMarch = dateList.get(60).substring(5, 10);
            strApril = dateList.get(89).substring(5, 10);

        }
        // Labels start at the left padding and at one third and two thirds of the plot width. The
        // last one is right-aligned to the right padding by its measured width. All four share a
        // baseline labelOffset + 25 px below the bottom line.
        float January = basePaddingLeft;
        float February = basePaddingLeft + ((this.viewWidth - basePaddingLeft - basePaddingRight) / 3);
        float March = basePaddingLeft + ((this.viewWidth - basePaddingLeft - basePaddingRight) * 2 / 3);
        float April = this.viewWidth - basePaddingRight - this.xyPaint.measureText(strApril);
        float marginX = this.viewHeight - this.basePaddingBottom + this.labelOffset + 25;

        canvas.drawText(strJanuary, January, marginX, this.xyPaint);
        canvas.drawText(strFebruary, February, marginX, this.xyPaint);
        canvas.drawText(strMarch, March, marginX, this.xyPaint);

        canvas.drawText(strApril, April, marginX, this.xyPaint);
    }

    private void drawYLabels(Canvas canvas) {

        String txt = "0";
        float marginLeft = this.xyPaint.measureText(txt);
        float marginY = this.unitTextSize;

        // Every Y label takes the unit of the first reading only.
        if (!StringUtils.isEmpty(this.fundModeList.get(0).unit)) {
            canvas.drawText("0" + this.fundModeList.get(0).unit, basePaddingLeft - 110, viewHeight - basePaddingBottom, this.xyPaint);
            canvas.drawText(maxValue + this.fundModeList.get(0).unit, basePaddingLeft - 110, basePaddingTop, this.xyPaint);
            float midHeight = (viewHeight - basePaddingBottom - basePaddingTop) / 2;
            canvas.drawText(axisMidValue + this.fundModeList.get(0).unit, basePaddingLeft - 110, viewHeight - basePaddingBottom - midHeight, this.xyPaint);

        }
        else {
            canvas.drawText("0", basePaddingLeft - 110, viewHeight - basePaddingBottom, this.xyPaint);
            canvas.drawText(maxValue + "", basePaddingLeft - 110, basePaddingTop, this.xyPaint);
            float midHeight = (viewHeight - basePaddingBottom - basePaddingTop) / 2;
            canvas.drawText(axisMidValue + "", basePaddingLeft - 110, viewHeight - basePaddingBottom - midHeight, this.xyPaint);
        }
    }

    private void showPressed() {
        this.pressed = true;
        invalidate();
    }

    /**
     * Clears the pressed flag and redraws one second after release, running on the UI thread
     * through postDelayed.
     */
    private void delayHidePressed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                IndicatorsView.this.pressed = false;
                IndicatorsView.this.invalidate();
            }
        }, 1000L);
    }

    /**
     * 7:七天 30:三十天 90:九十天（季度）
     */
    private int timeRange = 7;

    /**
     * perX and perY come from the size stored by the latest onMeasure. The range and dateList are
     * replaced even when the list is null or empty, but in that case the previous readings and
     * scales stay as they were.
     */
    public void setData(List<PatientIndicator> fundModeList, int timeRange) {
        this.timeRange = timeRange;
        this.dateList = buildDateList(timeRange);

        if (fundModeList == null || fundModeList.size() == 0) {
            return;
        }
        this.initialDraw = true;
        this.fundModeList = fundModeList;
        // maxValue is the largest value rounded up, and at least 1, so the top line is always at or above every
        // point. Values 3.2 and 7.1 give maxValue 8 and axisMidValue 4.0.
        this.maxValue = (int) Math.ceil(1.0f);
        // Float.parseFloat throws NumberFormatException on an empty or non-numeric indicatorValue
        // here, whereas parseValue plots an empty value as 0.
        this.maxValue = Math.max(this.maxValue, (int) Math.ceil(Float.parseFloat(fundModeList.get(0).indicatorValue)));
        for (PatientIndicator patientIndicator : fundModeList) {
            if (Float.parseFloat(patientIndicator.indicatorValue) > maxValue) {
                this.maxValue = (int) Math.ceil(Float.parseFloat(patientIndicator.indicatorValue));
            }
        }
        axisMidValue = (float) 0.5 * maxValue;

        // Reserves 10 px at each end inside the paddings and spreads the columns over the rest, so
        // each gap is width / (timeRange - 1): for seven days at width 650, that is 530 / 6 ≈
        // 88.3. Other timeRange values keep the previous perX.
        if (timeRange == 7) {
            this.perX = (viewWidth - basePaddingLeft - basePaddingRight - 10 - 10) / (7 - 1);
        }
        else if (timeRange == 30) {

            this.perX = (viewWidth - basePaddingLeft - basePaddingRight - 10 - 10) / (30 - 1);
        }
        else if (timeRange == 90) {

            this.perX = (viewWidth - basePaddingLeft - basePaddingRight - 10 - 10) / (90 - 1);

        }
        // Pixels per unit of value, chosen so that maxValue reaches the top line exactly.
        this.perY = (this.viewHeight - basePaddingTop - basePaddingBottom) / this.maxValue;

        invalidate();
    }

    public List<PatientIndicator> getFundModeList() {
        return fundModeList;
    }


    public float getBasePaddingTop() {
        return basePaddingTop;
    }

    public IndicatorsView setBasePaddingTop(float basePaddingTop) {
        this.basePaddingTop = basePaddingTop;
        return this;
    }

    public float getBasePaddingBottom() {
        return basePaddingBottom;
    }

    public IndicatorsView setBasePaddingBottom(float basePaddingBottom) {
        this.basePaddingBottom = basePaddingBottom;
        return this;
    }

    public float getBasePaddingLeft() {
        return basePaddingLeft;
    }

    public IndicatorsView setBasePaddingLeft(float basePaddingLeft) {
        this.basePaddingLeft = basePaddingLeft;
        return this;
    }

    public float getBasePaddingRight() {
        return basePaddingRight;
    }

    public IndicatorsView setBasePaddingRight(float basePaddingRight) {
        this.basePaddingRight = basePaddingRight;
        return this;
    }


    public float getPerX() {
        return perX;
    }

    public float getPerY() {
        return perY;
    }

    public Paint getLoadingPaint() {
        return loadingPaint;
    }

    public Paint getXYPaint() {
        return xyPaint;
    }

    public Paint getBrokenPaint() {
        return brokenPaint;
    }

    public float getBrokenStrokeWidth() {
        return brokenStrokeWidth;
    }

    public Paint getLongPressPaint() {
        return longPressPaint;
    }

    public long getPressTime() {
        return pressTime;
    }

    public float getPressX() {
        return pressX;
    }

    public float getPressY() {
        return pressY;
    }

    public Paint getDefAllIncomePaint() {
        return defAllIncomePaint;
    }

    public float getDefAllIncomeTextSize() {
        return defAllIncomeTextSize;
    }

    public Paint getLongPressTxtPaint() {
        return longPressTxtPaint;
    }

    public float getLongPressTextSize() {
        return longPressTextSize;
    }


    /**
     * 返回 i - 1 天前的日期（yyyy-MM-dd）
     */
    public String formatDate(int i) {

        // Calendar is lenient by default, so a day of year below 1 rolls back into the previous
        // year instead of failing.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - i + 1);
        Date date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = format.format(date);
        System.out.println(currentDate);
        return currentDate;
    }

    /**
     * 根据日期范围封装生成对应的date list 7,30,90(最小一天)
     */
    public List<String> buildDateList(int timeRange) {
        List<String> dateList = new ArrayList<>();
        // Counts down from timeRange, so the list is oldest first and ends with today. For
        // example, timeRange 7 gives today minus six days through today.
        for (int i = timeRange; i >= 1; i--) {
            dateList.add(formatDate(i));
        }
        return dateList;

    }


    public float parseValue(PatientIndicator f) {
        // An empty value plots on the bottom line as 0.
        if (f != null && StringUtils.isEmpty(f.indicatorValue)) {
            return 0;

        }
        return Float.parseFloat(f.indicatorValue);
    }

    /**
     * 绘制选中日期圆点
     */
    public void drawPressCircle(Canvas canvas, float pressX, String date) {
        float pressY = 0;

        boolean isExist = false;
        // Uses the first reading whose day equals date. With no match, nothing is drawn.
        for (int j = 0; j < this.fundModeList.size(); j++) {
            PatientIndicator f = this.fundModeList.get(j);

            if (f.takeTime.substring(0, 10).equals(date)) {
                pressY = viewHeight - basePaddingBottom - (parseValue(f) * this.perY);
                isExist = true;

                break;
            }
        }
        if (!isExist) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.ngr_patient_c7));
        Paint dotPaint = new Paint();
        canvas.drawColor(Color.TRANSPARENT);
        dotPaint.setColor(getResources().getColor(R.color.ngr_patient_backblue));
        // Draws a 30 px disc with a 17 px disc on top, both centred on the reading's point.
        canvas.drawCircle(pressX, pressY, 30, paint);
        canvas.drawCircle(pressX, pressY, 17, dotPaint);
    }

    /**
     * Posted on the default EventBus with the selected column's yyyy-MM-dd date.
     */
    public static class SelectedDateEvent {
        public String date;

        public SelectedDateEvent(String date) {
            this.date = date;
        }
    }
}
