/*
 * Glide bitmap transformation that redraws the source at its own size with rounded corners. A
 * bitmap shader fills a rounded rectangle with the image. The radius is given in dp and converted
 * to pixels once, in the constructor.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.syteza.ngaridoctor.AppBootstrap;

/**    
 *         圆角操作
 */

public class RoundedCornerTransformation extends BitmapTransformation {
	/**
	 * Per instance, so each constructor call sets the radius for this instance only, and getId
	 * reads the same value.
	 */
	private float cornerRadius;

	public RoundedCornerTransformation(Context context, int dpRadius) {
		super(context);
		// Example: 8dp at density 3 gives a 24px radius.
		cornerRadius = dpRadius * AppBootstrap.getResources2().getDisplayMetrics().density;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		return roundCorners(pool, toTransform);
	}

	private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
		if(source == null) {
			return null;
		}
		Bitmap res = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (res == null) {
			res = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(res);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
		// Pixels outside the rounded rectangle are not painted. The same radius on both axes gives
		// circular corners.
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
		return res;
	}

	@Override
	public String getId() {
		// The id uses the radius rounded to whole pixels, so 24.4 and 23.6 both give 24.
		return getClass().getName() + Math.round(cornerRadius);
	}

}
