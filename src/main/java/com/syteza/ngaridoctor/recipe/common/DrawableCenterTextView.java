/*
 * A text view that centers its left compound drawable and its text together as one block, by
 * shifting the canvas before the normal draw.
 */
package com.syteza.ngaridoctor.recipe.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class DrawableCenterTextView extends AppCompatTextView {
    public DrawableCenterTextView(Context context) {
        super(context);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DrawableCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] drawables = this.getCompoundDrawables();
        Drawable drawableLeft = drawables[0];
        if (drawableLeft != null) {
            float textWidth = this.getPaint().measureText(this.getText().toString());
            int drawablePadding = this.getCompoundDrawablePadding();
            int drawableWidth = drawableLeft.getIntrinsicWidth();
            float bodyWidth = textWidth + (float) drawableWidth + (float) drawablePadding;
            // Shifts by half the leftover width. For example, width 300, text 100, icon 24 and
            // padding 8 give a 132-wide block and a shift of 84. Only the left drawable is
            // checked; without one, drawing is unchanged.
            canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }
}
