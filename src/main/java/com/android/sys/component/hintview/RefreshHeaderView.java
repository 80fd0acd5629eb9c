/*
 * Header view for a pull-to-refresh PtrFrameLayout that centres an animated loading image and
 * reacts to the layout's UI callbacks. The animation starts when a refresh begins and stops on
 * reset. Every position change passes the header's current Y offset to an optional listener.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.syslib.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 下拉刷新的头部视图
 */

public class RefreshHeaderView extends FrameLayout implements PtrUIHandler {

	/**
	 * Background of the first image. The cast requires R.drawable.refresh_loading to be an
	 * animation-list, or construction throws ClassCastException.
	 */
	AnimationDrawable loadingAnimation;
	private ImageView progressImage;
	private OnOffsetChangeListener scrollListener;

	public RefreshHeaderView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		int padding = getResources().getDimensionPixelOffset(R.dimen.space_10);
		setPadding(padding, padding, padding, padding);
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundResource(R.drawable.refresh_loading);
		loadingAnimation = (AnimationDrawable) imageView.getBackground();
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		addView(imageView, layoutParams);
		progressImage = new ImageView(getContext());
		LayoutParams layoutParams1 = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams1.gravity = Gravity.CENTER;
		addView(progressImage, layoutParams1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {

	}

	@Override
	public void onUIReset(PtrFrameLayout ptrFrameLayout) {
		// Halts the frame cycling started in onUIRefreshBegin once the layout resets.
		loadingAnimation.stop();
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		loadingAnimation.start();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {

	}

	@Override
	public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean b, byte i, PtrIndicator indicator) {
		// Current vertical offset in pixels, read from the indicator. The other parameters are
		// ignored.
		int offset = indicator.getCurrentPosY();
		if (scrollListener != null) {
			// With no listener set, position changes are dropped.
			scrollListener.onOffsetChanged(offset);
		}
	}

	/**
	 * Passing null removes the listener.
	 */
	public void setOnScrollChangeLisetner(OnOffsetChangeListener listener) {
		this.scrollListener = listener;
	}

	public interface OnOffsetChangeListener {
		void onOffsetChanged(float offset);
	}
}
