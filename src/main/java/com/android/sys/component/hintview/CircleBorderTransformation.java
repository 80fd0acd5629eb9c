/*
 * Glide bitmap transformation that crops the centred square of an image into a circle and, when
 * given a border width and colour, strokes a ring along its edge. The output size comes from the
 * source bitmap, not from outWidth or outHeight.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 带边框的圆形图片
 */


public class CircleBorderTransformation extends BitmapTransformation {
	private float borderWidth;
	private Paint borderPaint;
	private int borderColor;

	/**
	 * Leaves borderPaint null and borderWidth 0, so only the circle is drawn.
	 */
	public CircleBorderTransformation(Context context) {
		super(context);
	}

	public CircleBorderTransformation(Context context, float borderWidth, int borderColor) {
		super(context);
		this.borderWidth = borderWidth * Resources.getSystem().getDisplayMetrics().density;
		borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setDither(true);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(this.borderWidth);
		this.borderColor = borderColor;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

		return drawCircleWithBorder(pool, toTransform);
	}

	private Bitmap drawCircleWithBorder(BitmapPool pool, Bitmap source) {
		if (source == null) return null;
		// Side of the square output. Example: a 100x80 source with a 2dp border at density 2 (4px)
		// gives r = 78, left = 11 and top = 1, so the centred 78x78 region is drawn.
		int r = (int) (Math.min(source.getWidth(), source.getHeight()) - borderWidth / 2);
		int left = (source.getWidth() - r) / 2;
		int top = (source.getHeight() - r) / 2;

		Bitmap res = pool.get(r, r, Bitmap.Config.ARGB_8888);
		if (res == null) {
			res = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(res);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-left, -top);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		float cr = r / 2.0f;
		canvas.drawCircle(cr, cr, cr, paint);
		if (borderPaint != null) {
			// A stroke is centred on its path, so shrinking the radius by half the width keeps the
			// ring inside the bitmap: cr 39 with width 4 spans 35 to 39.
			float cwr = cr - borderWidth / 2;
			canvas.drawCircle(cr,cr, cwr, borderPaint);
		}
		return res;
	}

	@Override
	public String getId()
	{
		// Width and colour both feed the id, so each border style gets its own id.
		return getClass().getName() + borderWidth + borderColor;
	}

}
