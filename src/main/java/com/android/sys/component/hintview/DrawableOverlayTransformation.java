/*
 * Glide bitmap transformation that copies the source bitmap at full size and draws a drawable over
 * its centre. The drawable is enlarged by a fixed pixel amount converted from dp and keeps its
 * aspect ratio.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.syteza.ngaridoctor.AppBootstrap;

/**
 * 在图片中心叠加一个Drawable
 */


public class DrawableOverlayTransformation extends BitmapTransformation {
	/**
	 * Per instance, so each constructor call sets the width for this instance only, and getId reads
	 * the same value.
	 */
	private float overlayWidth;
	Drawable overlayDrawable;

	@SuppressWarnings("deprecation")
	public DrawableOverlayTransformation(Context context,@DrawableRes int resId, int dpWidth) {
		this(context, context.getResources().getDrawable(resId), dpWidth);
	}

	public DrawableOverlayTransformation(Context context,Drawable overlayDrawable, int dpWidth) {
		super(context);
		// Example: 10dp at density 2 gives 20px.
		overlayWidth = dpWidth * AppBootstrap.getResources2().getDisplayMetrics().density;
		this.overlayDrawable = overlayDrawable;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

		return drawOverlay(pool, toTransform, overlayDrawable);
	}

	private Bitmap drawOverlay(BitmapPool pool, Bitmap source, Drawable overlayDrawable) {
		if (source == null) return null;
		Bitmap res = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (res == null) {
			res = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(res);

		int w = overlayDrawable.getIntrinsicWidth();
		int h = overlayDrawable.getIntrinsicHeight();
		// The converted width is added to the intrinsic width, and the height is scaled by the
		// same ratio. Example: a 40x20 drawable with overlayWidth 20 gives nw 60 and nh 30.
		float nw = overlayWidth + w;
		int nh = (int) (h * (nw / w));
		overlayDrawable.setBounds(0, 0, (int) nw, (int) nh);

		canvas.drawBitmap(source, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
		canvas.save();
		// Centres the drawable: a 60x30 overlay on a 200x100 source is offset by (70, 35). save
		// and restore limit this shift to the overlay draw.
		canvas.translate((source.getWidth() - nw) / 2, (source.getHeight() - nh) / 2);
		overlayDrawable.draw(canvas);
		canvas.restore();

		return res;
	}

	@Override
	public String getId()
	{
		// Only the rounded overlay width enters the id, for example 20.4px becomes 20.
		return getClass().getName() + Math.round(overlayWidth);
	}

}
