/*
 * Loading indicator that shows a frame animation in an image view. The animation starts when the
 * view is attached to a window and stops when it is detached. After normal layout, the image is
 * moved so its top sits at 20% of this view's height.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.sys.utils.ViewUtils2;
import com.android.syslib.R;

/**
 * Description :加载动画
 */

public class WaveLoadingView extends FrameLayout {

	AnimationDrawable waveAnimation;
	ImageView waveImage;

	public WaveLoadingView(Context context) {
		super(context);
		setupViews();
	}

	private void loadWaveAnimation() {
		// Requires R.drawable.wave_animlist to be an animation-list. It must run before the image
		// is created, because setupViews uses the result as the image's background.
		waveAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.wave_animlist);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (waveAnimation != null) {
			waveImage.clearAnimation();
			waveAnimation.start();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int left = waveImage.getLeft();
		// Example: a height of 500 puts the image top at 100, while left stays where centred
		// gravity placed it.
		int top = (int) (getHeight() * 0.2f);
		waveImage.layout(left, top, left + waveImage.getWidth(), top + waveImage.getHeight());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (waveAnimation != null) {
			waveAnimation.stop();
			waveImage.clearAnimation();
		}
	}

	private void setupViews() {
		loadWaveAnimation();
		waveImage = new ImageView(getContext());
		ViewUtils2.setBackgroundCompat(waveImage, waveAnimation);
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		addView(waveImage, layoutParams);
	}
}
