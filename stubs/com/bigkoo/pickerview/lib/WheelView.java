// Stand-in for Android-PickerView 3.2 (com.bigkoo.pickerview), not served: a wheel of items, drawn flat: the
// current item in the middle between two divider lines, its neighbours above and below; dragging
// moves the wheel, and on release it settles on the nearest item.
package com.bigkoo.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;

public class WheelView extends View {

    public enum DividerType {
        FILL, WRAP
    }

    private static final int VISIBLE_ITEMS = 7;

    private final Paint paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private String label;
    private boolean centerLabel = true;
    private boolean cyclic = true;
    private int gravity = Gravity.CENTER;
    private DividerType dividerType = DividerType.FILL;
    private float lineSpacingMultiplier = 1.6f;
    private int textColorOut = 0xFFA8A8A8;
    private int textColorCenter = 0xFF2A2A2A;
    private int dividerColor = 0xFFD5D5D5;

    private int currentItem;
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(17);
        paintIndicator.setStrokeWidth(1f);
        applyColors();
    }

    private void applyColors() {
        paintOuter.setColor(textColorOut);
        paintCenter.setColor(textColorCenter);
        paintIndicator.setColor(dividerColor);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        if (currentItem >= getItemsCount()) {
            currentItem = Math.max(0, getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    public final void setCurrentItem(int currentItem) {
        this.currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        dragOffset = 0;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public final void setTextSize(float size) {
        if (size > 0) {
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
            paintOuter.setTextSize(px);
            paintCenter.setTextSize(px);
            requestLayout();
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void isCenterLabel(Boolean isCenterLabel) {
        this.centerLabel = isCenterLabel == null || isCenterLabel;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextColorOut(int textColorOut) {
        if (textColorOut != 0) {
            this.textColorOut = textColorOut;
            applyColors();
        }
    }

    public void setTextColorCenter(int textColorCenter) {
        if (textColorCenter != 0) {
            this.textColorCenter = textColorCenter;
            applyColors();
        }
    }

    public void setDividerColor(int dividerColor) {
        if (dividerColor != 0) {
            this.dividerColor = dividerColor;
            applyColors();
        }
    }

    public void setDividerType(DividerType dividerType) {
        if (dividerType != null) {
            this.dividerType = dividerType;
        }
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        if (lineSpacingMultiplier >= 1.0f && lineSpacingMultiplier <= 2.0f) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
        }
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        return (fm.descent - fm.ascent) * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(itemHeight() * VISIBLE_ITEMS);
        float widest = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            widest = Math.max(widest, paintCenter.measureText(textOf(i)));
        }
        int width = (int) Math.ceil(widest + paintCenter.getTextSize() * 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private String textOf(int index) {
        if (adapter == null || index < 0 || index >= getItemsCount()) {
            return "";
        }
        Object item = adapter.getItem(index);
        return item == null ? "" : String.valueOf(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        int shift = Math.round(-dragOffset / h);
        float rest = dragOffset + shift * h;
        int half = VISIBLE_ITEMS / 2 + 1;
        Paint.FontMetrics fm = paintCenter.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + shift + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * h + rest;
            boolean center = i == 0;
            String text = textOf(index);
            // The label is added only after the middle item and only while centerLabel is set, so
            // with it unset no label is drawn. The library instead adds the label after every item
            // in that case.
            if (center && centerLabel && label != null) {
                text = text + label;
            }
            Paint paint = center ? paintCenter : paintOuter;
            float textWidth = paint.measureText(text);
            float x;
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x = getPaddingLeft();
            } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - textWidth;
            } else {
                x = (getWidth() - textWidth) / 2f;
            }
            canvas.drawText(text, x, y + baselineShift, paint);
        }
        float top = centerY - h / 2f;
        float bottom = centerY + h / 2f;
        float left = 0;
        float right = getWidth();
        if (dividerType == DividerType.WRAP) {
            float w = paintCenter.measureText(textOf(currentItem)) + paintCenter.getTextSize();
            left = (getWidth() - w) / 2f;
            right = left + w;
        }
        canvas.drawLine(left, top, right, top, paintIndicator);
        canvas.drawLine(left, bottom, right, bottom, paintIndicator);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            // Release speed is ignored, and the wheel stops on the item nearest the drag. The
            // library keeps scrolling with the fling's speed before it settles.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(event.getAction() == MotionEvent.ACTION_UP ? event.getY() : lastY);
                return true;
            default:
                return true;
        }
    }

    private void settle(float y) {
        float h = itemHeight();
        int steps = Math.round(-dragOffset / h);
        if (steps == 0 && Math.abs(dragOffset) < h / 4f) {
            // A tap: move to the item tapped, above or below the middle.
            steps = Math.round((y - getHeight() / 2f) / h);
        }
        dragOffset = 0;
        int count = getItemsCount();
        int target = currentItem + steps;
        if (cyclic) {
            target = ((target % count) + count) % count;
        } else {
            target = Math.max(0, Math.min(target, count - 1));
        }
        boolean changed = target != currentItem;
        currentItem = target;
        invalidate();
        if (changed && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(currentItem);
        }
    }
}
