/*
 * Extends EditText with four features: a clear icon held as the right compound drawable, an
 * optional character limit enforced by an InputFilter, an optional count drawn in the bottom-right
 * corner, and a linked view that is enabled only while there is text. Text changes, focus changes
 * and the setters all lead to refreshState, which recomputes the icon and the linked view's
 * enabled state. onTouchEvent clears the text when a tap ends over the icon, and onDraw paints the
 * count.
 */
package com.android.sys.component.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.syslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框：有内容且获得焦点时右侧显示清除图标（setDelIconShow）；可限制最大长度（setMaxLength），
 * 并在右下角显示“已输入/上限”（setMaxLengthShow）；setEnableSwitchView 的控件只在有内容时可用。
 */
public class SysEditText extends EditText {

    private Drawable deleteIcon;
    private boolean delIconShow = true;
    private boolean maxLengthShow = false;
    private boolean maxLengthEnabled = true;
    /**
     * -1 means no limit; applyLengthFilter adds a filter only for values of 0 or more.
     */
    private int maxLength = -1;
    private TextView enableSwitchView;
    private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SysEditText(Context context) {
        super(context);
        init();
    }

    public SysEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SysEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.sys_edit_delete);
        if (deleteIcon != null) {
            // Bounds are set here because setCompoundDrawables uses a drawable's existing bounds
            // rather than its intrinsic size.
            deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        }
        countPaint.setColor(ContextCompat.getColor(getContext(), R.color.textColorHint));
        // The count is drawn at 80% of the text size and right-aligned, so the x passed in onDraw
        // marks its right edge.
        countPaint.setTextSize(getTextSize() * 0.8f);
        countPaint.setTextAlign(Paint.Align.RIGHT);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshState();
            }
        });
        // Installs the wrapping focus listener with no caller listener, so focus changes refresh
        // the icon even if the caller never sets a listener.
        setOnFocusChangeListener(null);
    }

    @Override
    public void setOnFocusChangeListener(final View.OnFocusChangeListener l) {
        // Wraps the caller's listener so refreshState runs before it on every focus change. A
        // later call replaces the earlier wrapper but still refreshes.
        super.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                refreshState();
                if (l != null) {
                    l.onFocusChange(v, hasFocus);
                }
            }
        });
    }

    public void setDelIconShow(boolean show) {
        this.delIconShow = show;
        refreshState();
    }

    /** 限制最多 maxLength 个字符（小于 0 为不限）。 */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        applyLengthFilter();
        refreshState();
    }

    public void setMaxLenthEnable(boolean enabled) {
        this.maxLengthEnabled = enabled;
        applyLengthFilter();
    }

    public void setMaxLengthShow(boolean show) {
        this.maxLengthShow = show;
        invalidate();
    }

    public void setEnableSwitchView(TextView view) {
        this.enableSwitchView = view;
        refreshState();
    }

    private void applyLengthFilter() {
        List<InputFilter> filters = new ArrayList<InputFilter>();
        // Existing LengthFilters are dropped and other filters are kept, so repeated calls replace
        // the limit instead of stacking several.
        for (InputFilter f : getFilters()) {
            if (!(f instanceof InputFilter.LengthFilter)) {
                filters.add(f);
            }
        }
        // The filter is added only while enabled and when maxLength is 0 or more; a limit of 0
        // therefore allows no input.
        if (maxLengthEnabled && maxLength >= 0) {
            filters.add(new InputFilter.LengthFilter(maxLength));
        }
        setFilters(filters.toArray(new InputFilter[0]));
    }

    /** 按当前内容和焦点更新清除图标、字数和联动控件。 */
    public void refreshState() {
        boolean hasText = length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The icon needs all four conditions: showing allowed, text present, focus and enabled.
        // For example, an unfocused field with text shows no icon.
        Drawable right = delIconShow && hasText && isFocused() && isEnabled() ? deleteIcon : null;
        // The reference comparison skips resetting the drawables on keystrokes that leave the icon
        // unchanged.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
        if (enableSwitchView != null) {
            enableSwitchView.setEnabled(hasText);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // Only the clear icon is handled here. The hit zone is the icon's width measured in from
        // the inner right edge: width 500, right padding 20 and icon 40 accept x >= 440.
        if (right != null && right == deleteIcon && event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            if (x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                // Clearing fires the TextWatcher, which hides the icon and disables the linked
                // view.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The count is drawn only for a positive limit, so a limit of 0 or no limit draws nothing
        // even when showing is on.
        if (maxLengthShow && maxLength > 0) {
            String count = length() + "/" + maxLength;
            // Adding the scroll offsets keeps the count fixed in the visible corner while the text
            // scrolls. Subtracting the paint's descent lifts the baseline so descenders stay above
            // the bottom padding.
            float x = getScrollX() + getWidth() - getPaddingRight();
            float y = getScrollY() + getHeight() - getPaddingBottom() - countPaint.descent();
            canvas.drawText(count, x, y, countPaint);
        }
    }

    /** 当前的字符上限，小于 0 为不限。 */
    public int getMaxLength() {
        return maxLength;
    }

    /** Same as refreshState. */
    public void updateDelIcon() {
        refreshState();
    }

    /** Same as refreshState. */
    public void refresh() {
        refreshState();
    }

}
