/*
 * Draws a vertical picker wheel of strings, with the selected item at the centre drawn largest and
 * most opaque and its neighbours shrinking and fading with distance. onTouchEvent adds finger
 * movement to scrollOffset. Each time the offset passes half an item spacing, the list is rotated
 * (loop mode) or selectedIndex is stepped (non-loop mode). On release a Timer fires every 10 ms
 * and posts to scrollHandler, which walks scrollOffset back to zero and then reports the centred
 * item to the listener. dataList, selectedIndex and scrollOffset are shared by touch handling,
 * drawing and the handler, and onDraw draws nothing until onMeasure has run.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {
    private Context context;
    private Paint centerPaint;
    private Paint otherPaint;
    private List<String> dataList;
    private OnSelectListener listener;
    private Timer timer;
    private ScrollTask scrollTask;

    private int viewWidth, viewHeight;
    private int selectedIndex;

    private float lastTouchY;
    /**
     * Vertical pixel displacement of every drawn item from its rest position; positive moves items
     * down, and dragging keeps it within about half an item spacing of zero.
     */
    private float scrollOffset = 0;

    private boolean measured = false;
    private boolean isLoop = true;
    /**
     * Defaults only; onMeasure replaces both sizes unless setTextSizes was called with customSize
     * true.
     */
    private float maxTextSize = 80;
    private float minTextSize = 40;
    /**
     * An item at scale 1 is drawn with alpha 255 and an item at scale 0 with alpha 120, linearly
     * in between.
     */
    private float maxAlpha = 255;
    private float minAlpha = 120;
    private boolean customSize = false;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        if (listener != null)
            listener.onSelect(dataList.get(selectedIndex));
    }

    public void setData(List<String> data) {
        this.dataList = data;
        //设置默认选中项
        selectedIndex = data.size() / 4;
        // Drawing needs at least one item, because onDraw reads dataList at this index.
        invalidate();
    }

    public void setSelected(int index) {
        selectedIndex = index;

        // In loop mode, rotate the list so the selected item sits in the middle
        if (isLoop) {
            // Worked example: 7 items with index 5 gives half 3 and position -2, so two
            // moveFirstToEnd calls run and index 5 ends at 3, the middle. The list passed to
            // setData is rotated in place.
            int helfSize = dataList.size() / 2 ;
            int position = helfSize - selectedIndex;
            if(position < 0) {
                for (int j = 0; j < -position; j ++) {
                    moveFirstToEnd();
                    selectedIndex --;
                }
            } else if(position > 0) {
                for (int j = 0; j < position; j ++) {
                    moveLastToFront();
                    selectedIndex ++ ;
                }
            }
        }

        invalidate();
    }

    /**
     * Selects the first item equal to the string; if none matches, the selection is left as it
     * was.
     */
    public void setSelected(String selected) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).equals(selected)) {
                setSelected(i);
                break;
              }
            }
    }

    /**
     * Does not redraw or remeasure; the sizes take effect on the next draw, and customSize true
     * stops onMeasure from overwriting them.
     */
    public void setTextSizes(int maxSize, int minSize, boolean customSize) {
        this.maxTextSize = maxSize;
        this.minTextSize = minSize;
        this.customSize = customSize;
    }

    /**
     * Does nothing outside loop mode, so non-loop callers must move selectedIndex themselves, as
     * onTouchEvent does.
     */
    private void moveFirstToEnd() {
        if (isLoop) {
            String first = dataList.get(0);
            dataList.remove(0);
            dataList.add(first);
        }
    }

    private void moveLastToFront() {
        if (isLoop) {
            String last = dataList.get(dataList.size() - 1);
            dataList.remove(dataList.size() - 1);
            dataList.add(0, last);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();

        if (!customSize) {
            //对尺寸进行默认设置
            maxTextSize = viewHeight / 7.0f;
            minTextSize = maxTextSize / 2.2f;
        }
        measured = true;

        invalidate();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // initPaints already creates a timer, so the first attach skips this branch; only a
        // re-attach after onDetachedFromWindow builds a new timer and restarts the settle
        // animation.
        if (timer == null) {
            timer = new Timer();
            startScrollAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops messages already queued by the timer, so the handler cannot invalidate or notify
        // after detach.
        scrollHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    private void initPaints() {
        timer = new Timer();
        dataList = new ArrayList<String>();

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.ngr_colorPrimary));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(context, R.color.ngr_textColorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width, height and text sizes are only valid after onMeasure.
        if (!measured)
            return;

        //Draw middle first
        drawSelected(canvas);

    }

    private void drawSelected(Canvas canvas) {
        // Scale falls from 1 at the centre to 0 at a quarter of the view height away.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = minTextSize + (maxTextSize - minTextSize) * scale;

        centerPaint.setTextSize(size);
        centerPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * (scale)));

        float x = viewWidth / 2.0f;
        float y = (float) (viewHeight / 2.0 + scrollOffset);

        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // Centres the text vertically on y; e.g. top -30 and bottom 8 give a baseline 11 px below
        // y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(dataList.get(selectedIndex), x, baseline, centerPaint);

        // Every item above and below is drawn, not just the visible ones; items past the scale
        // range get the minimum size and alpha.
        int count = 1;
        while (selectedIndex - count >= 0) {
            drawItem(canvas, count, -1);
            count++;
        }

        count = 1;
        while (selectedIndex + count < dataList.size()) {
            drawItem(canvas, count, 1);
            count++;
        }
    }

    private void drawItem(Canvas canvas, int step, int direction) {
        // Items are spaced 2.8 × minTextSize apart. Multiplying scrollOffset by direction makes
        // the final y equal to centre ± spacing·step + scrollOffset, so all items shift together.
        float itemOffset = minTextSize * 2.8f * step + scrollOffset * direction;
        float scale = computeScale(viewHeight / 4.0f, itemOffset);
        float size = minTextSize + (maxTextSize - minTextSize) * scale;

        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * scale));

        float x = viewWidth / 2.0f;
        float y = (float) (viewHeight / 2.0 + direction * itemOffset);

        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        canvas.drawText(dataList.get(selectedIndex + direction * step), x, baseline, otherPaint);
    }


    private float computeScale(float max, float value) {
        // Returns 1 − (value/max)², clamped at 0; e.g. max 100 and value 50 give 0.75, and any
        // |value| ≥ 100 gives 0.
        float f = (float) (1.0f - Math.pow((float) (value / max), 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += (event.getY() - lastTouchY);

                // Crossing half a spacing shifts one item and removes a full spacing, so the text
                // does not jump. Example: minTextSize 40 gives spacing 112 and threshold 56, so an
                // offset of 60 becomes −52.
                if (scrollOffset > (2.8f * minTextSize) / 2) {
                    //向下滚动
                    if (!isLoop) {
                        // At the first item in non-loop mode, the offset keeps growing without a
                        // shift, and release lets the animation pull it back.
                        if (selectedIndex == 0) {
                            lastTouchY = event.getY();
                            invalidate();
                            return true;
                        }
                    }

                    if (!isLoop) {
                        selectedIndex--;
                    }

                    moveLastToFront();
                    scrollOffset -= (2.8f * minTextSize);
                } else if (scrollOffset < -(2.8f * minTextSize) / 2) {
                    //向上滚动
                    if (selectedIndex == dataList.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }

                    if(!isLoop) {
                    	selectedIndex ++;
                    }
                    
                	moveFirstToEnd();
                    scrollOffset += (2.8f * minTextSize);
                }

                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                startScrollAnimation();
                break;
        }

        // Consuming every event, including ACTION_DOWN, is what makes later MOVE and UP events
        // arrive here.
        return true;
    }

    private void handleDown(MotionEvent event) {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    private void startScrollAnimation() {
        // Already at rest: no task is started, so the listener is not notified.
        if (Math.abs(scrollOffset) < 0.0001) {
            scrollOffset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }

        scrollTask = new ScrollTask(scrollHandler);
        // The timer thread only posts messages; scrollOffset is changed on the thread whose Looper
        // scrollHandler was created with.
        timer.schedule(scrollTask, 0, 10);

    }

    public interface OnSelectListener {
        void onSelect(String text);
    }

    /**
     * Timer task that forwards each tick to the handler as an empty message.
     */
    class ScrollTask extends TimerTask {

        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }

    }

    /**
     * 滚动
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves the offset 10 px toward zero; e.g. 35 goes to 25, 15, 5 and then
            // snaps to 0. Notification only happens while a task exists, so leftover queued
            // messages do not notify again.
            if (Math.abs(scrollOffset) < 10) {
                scrollOffset = 0;

                if (scrollTask != null) {
                	scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                scrollOffset -= (scrollOffset / Math.abs(scrollOffset)) * 10;
            }

            invalidate();
        }
    };

    private boolean canScroll = true;

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With scrolling disabled, no touch event reaches the view and false is returned.
        return canScroll && super.dispatchTouchEvent(ev);
    }
    public void setIsLoop(boolean isLoop) {
        // Only changes how later drags and setSelected calls rotate the list; the current order is
        // left unchanged.
        this.isLoop = isLoop;
    }
}
