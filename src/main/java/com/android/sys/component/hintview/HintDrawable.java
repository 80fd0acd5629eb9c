/*
 * Draws a text label centred on a filled shape (plain rectangle, rounded rectangle or circle) with
 * an optional outline. Callers get a builder through builder(). They move between its TextStep and
 * StyleStep views with toStyle() and toText(), which both return the same ShapeBuilder, set style
 * values, and finish with buildRounded or buildCircle. Those methods choose the shape, store the
 * text and fill colour, and hand the builder to the private constructor, which copies every value
 * into final fields and prepares the paints. On each frame draw() paints the fill, then the
 * border, then the text.
 */
package com.android.sys.component.hintview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.annotation.ColorInt;

import com.android.sys.utils.DisplayUtils;

public class HintDrawable extends ShapeDrawable {

    private final int width;
    private final int height;

    private final RectShape shape;
    private final int fillColor;
    @ColorInt
    private final int strokeColor;
    private final int strokeWidth;
    private final float cornerRadius;
    private final String text;
    private final Paint strokePaint;
    private final Paint textPaint;
    private final int textSize;

    /**
     * Reads every setting from the builder once. The fill is drawn through ShapeDrawable's own
     * paint, while the border and text use the two paints created here.
     */
    private HintDrawable(ShapeBuilder builder) {
        super(builder.shape);

        // shape properties
        shape = builder.shape;
        width = builder.width;
        height = builder.height;

        // text and color
        cornerRadius = builder.radius;
        text = builder.upperCase ? builder.text.toUpperCase() : builder.text;
        fillColor = builder.fillColor;
        // Integer.MAX_VALUE marks an unset stroke colour; in that case the border takes a darker
        // shade of the fill colour.
        strokeColor = builder.strokeColor == Integer.MAX_VALUE ? darkenColor(fillColor) : builder.strokeColor;
        textSize = builder.textSize;

        // text paint settings
        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.strokeWidth);

        strokeWidth = builder.strokeWidth;

        // border paint settings
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        getPaint().setColor(fillColor);
    }


    /**
     * Scales red, green and blue by 0.9 and truncates, so a channel of 200 becomes 180 and 255
     * becomes 229. The input alpha is dropped because Color.rgb always returns an opaque colour.
     */
    private int darkenColor(int color) {
        return Color.rgb(
                (int) (Color.red(color) * 0.9f),
                (int) (Color.green(color) * 0.9f),
                (int) (Color.blue(color) * 0.9f));
    }


    @Override
    public void draw(Canvas canvas) {
        // The superclass paints the filled shape first, so the border and text land on top of it.
        super.draw(canvas);

        Rect r = getBounds();

        if (strokeWidth > 0) {
            drawBorder(canvas);
        }

        // draw text
        int count = canvas.save();
        canvas.translate(r.left, r.top);

        // A width or height of -1 (the builder default) means the bounds size is used. The font
        // size defaults to half the smaller side: in 120x80 bounds with textSize -1 it is 40.
        int width = this.width < 0 ? r.width() : this.width;
        int height = this.height < 0 ? r.height() : this.height;
        int fontSize = textSize < 0 ? (Math.min(width, height) / 2) : textSize;

        textPaint.setTextSize(fontSize);

        // Horizontal centring comes from Align.CENTER at x = width / 2. Ascent is negative, so
        // subtracting the average of descent and ascent moves the baseline until the glyphs sit
        // centred on height / 2.
        canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);

        canvas.restoreToCount(count);
    }

    private void drawBorder(Canvas canvas) {

        RectF rect = new RectF(getBounds());
        // Strokes straddle their path, so insetting by half the stroke keeps the whole outline
        // inside the bounds; integer division means a width of 3 insets by 1.
        rect.inset(strokeWidth / 2, strokeWidth / 2);

        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, strokePaint);
        } else if (shape instanceof ArcShape) {
            // The radius is half the shorter side of the inset rectangle, so a 100x60 rectangle
            // gives 30 and the ring stays round inside a non-square box.
            float size = rect.width() / 2 > rect.height() / 2 ? rect.height() : rect.width();
            size /= 2;
            canvas.drawCircle(rect.centerX(), rect.centerY(), size, strokePaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        } else {
            // It is a rectangle
            canvas.drawRect(rect, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the text paint takes the alpha value; the fill and border keep the alpha of their
        // own colours.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // As with alpha, only the text is filtered.
        textPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reports TRANSLUCENT whatever colours are used, so the drawable is always treated as
        // possibly see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The builder leaves width and height at -1, which by Drawable convention means no
        // intrinsic size, so the host sizes the drawable through its bounds.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public static TextStep builder() {
        return new ShapeBuilder();
    }

    public static HintDrawable rounded(String text) {
        // The three presets share text size and stroke width and differ only in colours and shape;
        // rounded and circle pass -1 as the fill colour.
        return builder().toStyle().setTextSize(DisplayUtils.spToPx(26f)).setTextColor(Color.parseColor("#476df7")).setStrokeColor(Color.parseColor("#476df7")).setStrokeWidth(DisplayUtils.dpToPx(1f))
                .toText().buildRounded(text, -1, DisplayUtils.dpToPx(8f));
    }

    public static HintDrawable circle(String text) {
        return builder().toStyle().setTextSize(DisplayUtils.spToPx(26f)).setTextColor(Color.parseColor("#476df7")).setStrokeColor(Color.parseColor("#476df7")).setStrokeWidth(DisplayUtils.dpToPx(1f))
                .toText().buildCircle(text, -1);
    }

    public static HintDrawable badge(String text) {
        return builder().toStyle().setTextSize(DisplayUtils.spToPx(26f)).setTextColor(Color.parseColor("#FFFFFF")).setStrokeColor(Color.parseColor("#7c97f6")).setStrokeWidth(DisplayUtils.dpToPx(1f))
                .toText().buildRounded(text, Color.parseColor("#476df7"), DisplayUtils.dpToPx(8f));
    }

    /*
     * BUILDER HELPER
     */

    public static class ShapeBuilder implements ShapeStep, StyleStep, TextStep {

        /**
         * These are the defaults used when a step is skipped. Width, height, typeface, bold and
         * upperCase have no setter here, so every drawable gets these values.
         */
        private String text = "";
        private int fillColor = 0xff888888;
        @ColorInt
        public int textColor = 0xffffffff;
        private int strokeWidth = 0;
        private int width = -1;
        private int height = -1;
        private RectShape shape = new RectShape();
        private Typeface typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        private int textSize = -1;
        private boolean bold = false;
        private boolean upperCase = false;
        /**
         * Integer.MAX_VALUE is the unset marker that the HintDrawable constructor replaces with a
         * darkened fill colour, so that exact colour cannot be requested as a stroke.
         */
        @ColorInt
        public int strokeColor = Integer.MAX_VALUE;

        public float radius;

        private ShapeBuilder() {
        }

        @Override
        public StyleStep setTextColor(@ColorInt int color) {
            textColor = color;
            return this;
        }

        @Override
        public StyleStep setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        @Override
        public StyleStep setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        @Override
        public StyleStep setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public ShapeStep setCornerRadius(int cornerRadius) {
            radius = cornerRadius;
            // RoundRectShape takes an x and a y radius for each of the four outer corners, hence
            // eight equal values; null inset and inner radii give a solid shape.
            float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
            shape = new RoundRectShape(radii, null, null);

            return this;
        }

        public ShapeStep setCircle() {
            // A full 360-degree sweep closes the arc into a disc, and drawBorder recognises
            // ArcShape and strokes a circle for it.
            shape = new ArcShape(0, 360);
            return this;
        }

        @Override
        public HintDrawable buildRounded(String text, int fillColor, int cornerRadius) {
            // The shape is set just before build so the constructor sees it. A reused builder
            // keeps the last shape, text and fill colour.
            setCornerRadius(cornerRadius);
            return build(text, fillColor);
        }

        @Override
        public StyleStep toStyle() {
            // toStyle and toText return this same object, so switching steps keeps everything
            // already set.
            return this;
        }

        @Override
        public TextStep toText() {
            return this;
        }

        @Override
        public HintDrawable buildCircle(String text, int fillColor) {
            setCircle();
            return build(text, fillColor);
        }

        public HintDrawable build(String text, int fillColor) {
            // Text and fill colour are set only here, after the calling build method has already
            // chosen the shape.
            this.fillColor = fillColor;
            this.text = text;

            return new HintDrawable(this);
        }
    }

    /**
     * TextStep is the entry view: from it a caller can only build or switch to styling.
     */
    public interface TextStep {
        HintDrawable buildCircle(String label, int color);

        HintDrawable buildRounded(String label, int color, int radius);

        StyleStep toStyle();
    }

    /**
     * StyleStep holds the colour, stroke and size setters, and toText returns to the view that can
     * build.
     */
    public interface StyleStep {
        StyleStep setTextColor(int color);

        StyleStep setStrokeWidth(int strokeWidth);

        TextStep toText();


        StyleStep setTextSize(int textSize);

        StyleStep setStrokeColor(int color);
    }

    public interface ShapeStep {


    }

}
