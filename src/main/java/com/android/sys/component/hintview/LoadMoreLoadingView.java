/*
 * Shows a loading image, sized from a dimension resource and centered in the frame, spinning
 * endlessly about its own center. Every constructor builds the animation and then the image. The
 * spin starts on the image's first pre-draw and again on each attach, and stops on detach or
 * through stopLoading. When centerImage is set, layout moves the image's top to 40% of the frame's
 * height.
 */
package com.android.sys.component.hintview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.syslib.R;

public class LoadMoreLoadingView extends FrameLayout {
	RotateAnimation rotateAnimation;
	ImageView loadingImage;

	/**
	 * Read only in onLayout, so a change shows after the next layout pass.
	 */
	public boolean centerImage;
	public LoadMoreLoadingView(Context context) {
		super(context);
		initView();
	}
	public LoadMoreLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LoadMoreLoadingView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LoadMoreLoadingView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	private void initAnimation() {
		// Turns from 0 to 359 degrees about the image's center every 800 ms and repeats without
		// end; the linear interpolator keeps the speed even across each lap.
		rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(800);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new LinearInterpolator());

	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the spin that onDetachedFromWindow cancelled, so a reattached view rotates again.
		startLoading();
	}
	/**
	 * Clears whatever animation the image holds before attaching the shared rotation, so repeated
	 * calls restart it from the beginning.
	 */
	public void startLoading() {
		loadingImage.clearAnimation();
		loadingImage.setAnimation(rotateAnimation);
		rotateAnimation.startNow();
	}

	public void stopLoading() {
		if(rotateAnimation!=null){
			rotateAnimation.cancel();
			loadingImage.clearAnimation();
		}
	}
	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(centerImage){
        	int layoutLeft=loadingImage.getLeft();
        	// Example: a 200 pixel tall frame puts the image's top at 80, keeping the left edge
        	// and size the frame layout gave it.
        	int layoutTop=(int) (getHeight()*0.4f);
        	loadingImage.layout(layoutLeft,layoutTop,layoutLeft+loadingImage.getWidth(),layoutTop+loadingImage.getHeight());
        }
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(rotateAnimation!=null){
			rotateAnimation.cancel();
			loadingImage.clearAnimation();
		}
	}
	private void initView() {
		// The animation has to exist before the pre-draw listener or startLoading can use it.
		initAnimation();

		loadingImage = new ImageView(getContext());

		loadingImage.setImageResource(R.drawable.loadmore_img);
		int size = getResources().getDimensionPixelOffset(R.dimen.space_70);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				size,size);
		lp.gravity = Gravity.CENTER;
		// One-shot listener: it starts the spin just before the image first draws, removes itself,
		// and returns true so that draw goes ahead.
		loadingImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				loadingImage.clearAnimation();
				loadingImage.setAnimation(rotateAnimation);
				rotateAnimation.startNow();
				loadingImage.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		addView(loadingImage, lp);
	}
}
