/*
 * Builds backgrounds and clipped images in code. The create methods return GradientDrawable shapes
 * filled with one color, with an optional corner radius, stroke or oval shape; one of them joins
 * two such shapes into a state list. The bitmap methods draw a source image into a new ARGB_8888
 * bitmap, clipped to a rounded rectangle or a circle over a white fill. The Drawable overloads
 * only unwrap a BitmapDrawable and pass it on.
 */
package com.android.sys.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 形状工具类
 */
public class ShapeUtils {
    public static Drawable createSelectorDrawable(int bgColor, int bgShade, float cornerRadius) {
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(bgColor);
        defaultDrawable.setCornerRadius(cornerRadius);

        GradientDrawable checkedDrawable = new GradientDrawable();
        checkedDrawable.setColor(bgShade);
        checkedDrawable.setCornerRadius(cornerRadius);

        StateListDrawable sldrawable = new StateListDrawable();
        // The shaded drawable is used only when the view is both checked and focused. A state list
        // takes the first matching entry, so the empty catch-all set must come last.
        sldrawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_focused}, checkedDrawable);
        sldrawable.addState(new int[] {}, defaultDrawable);
        return sldrawable;
    }

    public static GradientDrawable createRoundedDrawable(int bgColor, float cornerRadius) {
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(bgColor);
        defaultDrawable.setCornerRadius(cornerRadius);

        return defaultDrawable;
    }

    public static GradientDrawable createStrokedDrawable(int bgColor, int strokeColor, int strokeWidth,
            float cornerRadius) {
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(bgColor);
        defaultDrawable.setCornerRadius(cornerRadius);
        defaultDrawable.setStroke(strokeWidth, strokeColor);

        return defaultDrawable;
    }

    public static Drawable createCircleDrawable(int bgColor) {
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setColor(bgColor);
        defaultDrawable.setShape(GradientDrawable.OVAL);
        // Gives the drawable a 1x1 intrinsic size; the oval stretches to whatever bounds the view
        // gives it.
        defaultDrawable.setSize(1, 1);
        return defaultDrawable;
    }

    public static Bitmap toRoundedBitmap(Drawable drawable) {
        // Throws ClassCastException when the drawable is not a BitmapDrawable.
        return toRoundedBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    public static Bitmap toCircleBitmap(Drawable drawable) {
        return toCircleBitmap(((BitmapDrawable) drawable).getBitmap());
    }

    /**
     * 圆角位图，默认大小200x200
     */
    public static Bitmap toRoundedBitmap(Bitmap originBitmap) {
        // The source is first scaled to 200x200 through ImageUtils.scaleBitmap. The output size
        // follows that result, and the fixed 12-pixel corner radius applies to it.
        Bitmap bitmap = ImageUtils.scaleBitmap(originBitmap, 200, 200, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Canvas canvas;
        Paint paint;
        int bg = 0xffffffff;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(bg);
        // SRC mode makes each draw replace the destination pixels instead of blending with them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);

        Path path = new Path();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(bg);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = height;

        float radius = 12;
        path.addRoundRect(rect, radius, radius, Path.Direction.CCW);

        path.close();
        // The rounded rectangle is painted white, and the clip then limits the white fill and the
        // image to the same shape. The corners of the new bitmap stay transparent.
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.clipPath(path);
        canvas.drawColor(0xffffffff);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    public static Bitmap toCircleBitmap(Bitmap originBitmap) {
        // Unlike toRoundedBitmap, the source keeps its own size here.
        Bitmap bitmap = originBitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Canvas canvas;
        Paint paint;
        int bg = 0xffffffff;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(bg);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(output);

        Path path = new Path();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(bg);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = width;
        rect.top = 0;
        rect.bottom = height;

        // Half the width is both the center and the radius, so the circle fits a square image.
        // With a 100x60 bitmap the radius is 50, and the lower part of the circle lies beyond the
        // 60-pixel height.
        float radius = (width / 2);
        path.addCircle(radius, radius, radius, Path.Direction.CW);

        path.close();
        canvas.drawPath(path, paint);
        canvas.clipPath(path);
        canvas.drawColor(0xffffffff);
        // Drawn with SRC inside the circular clip, the image's own pixels replace the white fill,
        // transparent pixels included.
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

}
