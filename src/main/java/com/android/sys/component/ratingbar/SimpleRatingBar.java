/*
 * Draws five stars in a row, each first in the empty color and then, clipped to part of its width,
 * in the fill color. A score of 3.5 therefore shows three full stars and half of the fourth.
 * setStar clamps the score and requests a redraw, and onMeasure sizes the view from a fixed star
 * size and spacing. During onDraw, buildStar refills one shared Path for each star position.
 */
package com.android.sys.component.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 只读的星级：画 5 颗星，按 setStar 的分数填色（可到半颗）。
 */
public class SimpleRatingBar extends View {

    private static final int STAR_COUNT = 5;

    private float star = 0f;
    private final int starSize;
    private final int starSpacing;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Star size is 14dp converted to pixels and truncated to int, and the gap is a quarter of
        // that. At density 2.0 this gives 28px stars with 7px gaps.
        starSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        starSpacing = starSize / 4;
        fillPaint.setColor(0xFFFFB300);
        emptyPaint.setColor(0xFFE0E0E0);
    }

    public void setStar(float star) {
        // Clamps to 0..STAR_COUNT, so 7 becomes 5 and -1 becomes 0.
        this.star = Math.max(0f, Math.min(STAR_COUNT, star));
        invalidate();
    }

    public void setStar(int star) {
        setStar((float) star);
    }

    public float getStar() {
        return star;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is five stars plus four gaps plus horizontal padding, e.g. 5*28 + 4*7 = 168px
        // before padding. resolveSize then honors an exact or at-most size given by the parent.
        int w = STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing + getPaddingLeft() + getPaddingRight();
        int h = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpacing);
            buildStar(left, top);
            // The empty star is drawn under every position, so any unfilled part shows in the
            // empty color.
            canvas.drawPath(starPath, emptyPaint);
            // The share of star i to fill, clamped to 0..1. With star 3.5, stars 0 to 2 get 1,
            // star 3 gets 0.5, and star 4 gets 0 and is skipped.
            float fill = Math.max(0f, Math.min(1f, star - i));
            if (fill > 0f) {
                int save = canvas.save();
                // Clipping to the left part of the star's square keeps the filled shape identical
                // to the empty one beneath it. restoreToCount drops the clip before the next star.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restoreToCount(save);
            }
        }
    }

    private void buildStar(float left, float top) {
        starPath.reset();
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f;
        float outer = starSize / 2f;
        // The inner radius is 0.4 of the outer one. The ten points alternate between outer and
        // inner, starting at angle pi/2 and stepping 36 degrees.
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float r = k % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            // y subtracts the sine because screen y grows downward, so angle pi/2 lands at the top
            // of the star's square.
            float y = (float) (cy - r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
