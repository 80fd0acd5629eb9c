/*
 * Hosts a content view and swaps hint overlays over it: an empty view, an error view and a
 * WaveLoadingView mask, all created once in init and added or removed as children rather than
 * hidden. Each show method first removes the other hints, then adds its own through addChildView,
 * which pushes it below the action bar by actionBarHeight unless the bar is hidden or set to
 * overlay. The optional ActionbarFrameLayout is inflated on first use, and showActionBar and
 * hideActionBar rewrite the top margins of the content, empty and mask views to match. A load-more
 * footer can be added at the bottom on demand.
 */
package com.android.sys.component.hintview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import com.android.sys.component.listener.ClickListener;
import com.android.syslib.R;

public class HintViewFramelayout extends FrameLayout {

	/**
	 * Taken from the first child after inflation or set by setContentView; setMainContentView only
	 * stores it without adding it as a child.
	 */
	View contentView;

	View emptyView;

	View errorView;

	/**
	 * Made clickable, so while attached it takes taps that would otherwise reach views below it.
	 */
	WaveLoadingView maskView;

	int actionBarHeight;
	int loadMoreHeight;
	LoadMoreLoadingView loadMoreView;
	ActionbarFrameLayout actionBar;
	/**
	 * Uptime in milliseconds when showLoading last ran; hideLoading compares against it both to
	 * delay removal and to skip stale delayed removals.
	 */
	private long lastShowTime;
	public HintViewFramelayout(Context context) {
		super(context);
		init();
	}

	public void setMainContentView(View view) {
		this.contentView = view;
	}

	public View getContentView() {
		return contentView;
	}

	public HintViewFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HintViewFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HintViewFramelayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first XML child becomes the content view; with no children, contentView stays null
		// until set.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	private void init() {
		createViews();
		actionBarHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
	}

	private void createViews() {

		LayoutInflater inflater = LayoutInflater.from(getContext());

		maskView = new WaveLoadingView(getContext());

		FrameLayout.LayoutParams createLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		createLayoutParams.gravity = Gravity.CENTER;
		maskView.setLayoutParams(createLayoutParams);
		maskView.setClickable(true);
		// Inflated with this as parent only to get FrameLayout parameters, not attached; they are
		// added only when a show method runs.
		emptyView = inflater.inflate(R.layout.layout_emptyview, this, false);
		errorView = inflater.inflate(R.layout.layout_errorview, this, false);

	}

	/**
	 * Full-width parameters of the given height and gravity, used for the load-more footer.
	 */
	protected FrameLayout.LayoutParams createLayoutParams(int height, int gravity) {
		FrameLayout.LayoutParams createLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		createLayoutParams.gravity = gravity;
		return createLayoutParams;
	}

	/**
	 * Detaches the view from whichever ViewGroup holds it, which may be another container; null or
	 * unattached views are ignored, so the show and hide methods can call it freely.
	 */
	public void removeFromParent(View contentView) {
		if (contentView == null) {
			return;
		}
		ViewParent parent = contentView.getParent();
		if (parent != null) {
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(contentView);
			}
		}
	}

	@Override
	protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void addChildView(View view) {
		// Detaching first keeps addView from throwing when the view already has a parent. The
		// existing parameters, which must be FrameLayout ones, are reused with the top margin
		// overwritten, so a view added again follows the current bar state. The view goes on top
		// of earlier children.
		removeFromParent(view);
		LayoutParams p;
		if (view.getLayoutParams() == null)
			p = generateDefaultLayoutParams();
		else
			p = (LayoutParams) view.getLayoutParams();
		if (isActionBarShown() && !actionBarOverlay) {
			p.topMargin = actionBarHeight;
		} else {
			p.topMargin = 0;
		}
		addView(view, p);
	}

	/**
	 * The listener is wrapped, so a null one leaves the empty view clickable but doing nothing;
	 * the error and mask views are removed first so only this hint shows.
	 */
	public void showEmpty(final View.OnClickListener listener) {
		removeFromParent(errorView);
		removeFromParent(maskView);
		addChildView(emptyView);
		emptyView.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/**
	 * The ids are looked up after showEmpty has attached the empty view, so the image and text
	 * changed are the ones in that view's layout. imgResId 0 or below keeps the current image and
	 * a null hint keeps the current text.
	 */
	public void showEmptyHint(int imgResId, String hint, final View.OnClickListener listener) {
		showEmpty(listener);

		if (imgResId > 0)
			((ImageView) findViewById(R.id.iv_empty_img)).setImageResource(imgResId);
		TextView hintView = (TextView) findViewById(R.id.tv_empty_hint);
		if (hint != null)
			hintView.setText(hint);
	}

	/**
	 * The empty view itself gets a do-nothing click handler; only the mTv_Action text, when the
	 * layout has one and a listener is given, runs the listener. Without a listener the action
	 * text is hidden.
	 */
	public void showEmptyWithAction(int imgResId, String hint, String actionText, final View.OnClickListener listener) {
		showEmpty((OnClickListener) null);

		if (imgResId > 0)
			((ImageView) findViewById(R.id.iv_empty_img)).setImageResource(imgResId);

		if (hint != null)
			((TextView) findViewById(R.id.tv_empty_hint)).setText(hint);

		TextView actionTextView = ((TextView) findViewById(R.id.mTv_Action));

		if (listener != null && actionTextView != null) {
			actionTextView.setVisibility(VISIBLE);
			actionTextView.setText(actionText);
			actionTextView.setOnClickListener(new ClickListener() {
				@Override
				public void onClickInternal(View v) {
					listener.onClick(v);
				}
			});
		} else if (actionTextView != null) {
			actionTextView.setVisibility(GONE);
		}
	}

	/**
	 * Replaces the stored empty view and shows it at once with no click action; later showEmpty
	 * calls use the new view.
	 */
	public void setCustomEmptyView(View view) {
		if (emptyView != null) {
			removeFromParent(emptyView);
		}
		emptyView = view;
		showEmpty((OnClickListener) null);
	}

	public void setContentView(View view) {
		contentView = view;
		// Added through addChildView, so its top margin follows the action bar.
		addChildView(contentView);
	}

	public void showCustomEmpty(int resId, final View.OnClickListener listener) {
		if (emptyView != null) {
			removeFromParent(emptyView);
		}
		emptyView = LayoutInflater.from(getContext()).inflate(resId, HintViewFramelayout.this, false);
		showEmpty(listener);
	}

	/**
	 * The time is recorded after the mask is added; hideLoading needs it to decide whether to
	 * wait.
	 */
	public void showLoading() {
		removeFromParent(errorView);
		removeFromParent(emptyView);
		addChildView(maskView);
		lastShowTime = SystemClock.uptimeMillis();
	}

	/**
	 * Example: called 300 ms after showLoading, l is 300, so removal is posted 500 ms later; at
	 * 1500 ms the mask goes at once. The delayed task checks that lastShowTime is unchanged, so a
	 * mask shown again in the meantime stays.
	 */
	public void hideLoading() {
		// a mask shown for less than a second is removed after a short delay
		long l = SystemClock.uptimeMillis() - lastShowTime;
		if(l>=1000){
			removeFromParent(maskView);
		}else{
			final long shownAt = lastShowTime;
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (lastShowTime == shownAt) {
						removeFromParent(maskView);
					}
				}
			},500);
		}
	}

	public void showError(final View.OnClickListener listener) {
		removeFromParent(emptyView);
		removeFromParent(maskView);
		addChildView(errorView);
		errorView.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/**
	 * Removes only the three hints; the load-more footer and the action bar stay.
	 */
	public void hideAll() {
		removeFromParent(emptyView);
		removeFromParent(errorView);
		removeFromParent(maskView);
	}

	/**
	 * Created once and added at the bottom only while it has no parent, then shifted down by its
	 * own height so it starts out of view below the bottom edge. bringChildToFront raises it above
	 * the children present at that moment.
	 */
	public void showLoadMore() {
		if (loadMoreView == null) {
			loadMoreView = new LoadMoreLoadingView(getContext());
		}
		if (loadMoreView.getParent() == null) {
			loadMoreHeight = getResources().getDimensionPixelOffset(R.dimen.loadmoreHeight);
			addView(loadMoreView, createLayoutParams(loadMoreHeight, Gravity.BOTTOM));

			com.nineoldandroids.view.ViewHelper.setTranslationY(loadMoreView, loadMoreHeight);
		}
		bringChildToFront(loadMoreView);
	}

	/**
	 * Returns the first child that is not the load-more footer, but only when there are at least
	 * two children; with a single child it returns null even if that child is the content.
	 */
	public View getShowView() {
		int childCount = getChildCount();
		if (childCount > 1) {
			for (int i = 0; i < childCount; i++) {
				View childAt = getChildAt(i);
				if (childAt != loadMoreView) {
					return childAt;
				}
			}
		}
		return null;
	}

	public int getActionBarHeight() {
		return this.actionBarHeight;
	}

	/**
	 * Only stores the height; margins already set keep the old value until the next showActionBar,
	 * hideActionBar or addChildView, and a bar created later uses it as its height.
	 */
	public void setActionBarHeight(int height) {
		this.actionBarHeight = height;
	}

	protected FrameLayout.LayoutParams createHeightParams(int height) {
		return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
	}

	protected FrameLayout.LayoutParams createMarginParams(int topMargin, int bottomMargin, int gravity) {
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.topMargin = topMargin;
		params.bottomMargin = bottomMargin;
		params.gravity = gravity;
		return params;
	}

	/**
	 * Keeps the content's current top margin, adds a bottom margin from the dimension resource and
	 * switches gravity to bottom. Needs contentView to be set with FrameLayout parameters.
	 */
	public void setContentViewBottomMargin(int bottomRes) {
		LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
		int topMargin = layoutParams.topMargin;
		int bottomMargin = getResources().getDimensionPixelOffset(bottomRes);
		contentView.setLayoutParams(createMarginParams(topMargin, bottomMargin, Gravity.BOTTOM));
	}

	/**
	 * Shows the bar as a side effect, creating it on the first call.
	 */
	public ActionbarFrameLayout getActionBar() {
		showActionBar();
		return actionBar;
	}

	/**
	 * True only when the bar exists, is VISIBLE and has a parent; a bar set INVISIBLE counts as
	 * not shown.
	 */
	public boolean isActionBarShown() {
		return actionBar != null && actionBar.getVisibility() == VISIBLE && actionBar.getParent() != null;
	}

	public void setContentView(int layout) {
		setContentView(LayoutInflater.from(getContext()).inflate(layout, this, false));
	}

	/**
	 * Hides the bar only if it is this layout's child, then lays the content, empty and mask views
	 * out from the top by forcing overlay true for applyTopMargins. actionBarOverlay itself is
	 * restored, so a later showActionBar still uses the saved mode.
	 */
	public void hideActionBar() {
		if (actionBar != null && actionBar.getParent() == this) {
			if (actionBar.getVisibility() == VISIBLE) {
				actionBar.setVisibility(GONE);
			}
		}
		boolean b = actionBarOverlay;
		actionBarOverlay = true;
		applyTopMargins(actionBarOverlay);
		actionBarOverlay = b;
	}

	/**
	 * Margins are applied before bringChildToFront moves the bar from index 0 to the end, so it
	 * draws over the content.
	 */
	public void showActionBar() {
		ensureActionBar();
		if (actionBar.getVisibility() == GONE) {
			actionBar.setVisibility(VISIBLE);
		}
		applyTopMargins(actionBarOverlay);
		bringChildToFront(actionBar);
	}

	/**
	 * The error view is not in this list; it gets its margin only when addChildView adds it.
	 */
	private void applyTopMargins(boolean overlay) {
		applyTopMargin(contentView, overlay);
		applyTopMargin(emptyView, overlay);
		applyTopMargin(maskView, overlay);
	}

	/**
	 * When true the bar draws over the content and hints with no top margin; when false they start
	 * actionBarHeight pixels lower.
	 */
	boolean actionBarOverlay;

	public void showActionBarOverlay() {
		actionBarOverlay = true;
		showActionBar();
	}

	/**
	 * Detached views are skipped. A new full-size parameters object replaces the old one, so
	 * gravity and bottom margin set earlier are replaced as well.
	 */
	public void applyTopMargin(View view, boolean overlay) {
		if (view != null && view.getParent() != null) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			if (overlay) {
				layoutParams.topMargin = 0;
			} else {
				layoutParams.topMargin = actionBarHeight;
			}
			view.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Inflates the bar once at index 0 with actionBarHeight as its height; if it was later
	 * detached it is added back the same way.
	 */
	private void ensureActionBar() {
		if (actionBar == null) {
			actionBar = (ActionbarFrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_actionbarview, this, false);
			LayoutParams createHeightParams = createHeightParams(actionBarHeight);
			addView(actionBar, 0, createHeightParams);
		}
		if (actionBar != null && actionBar.getParent() == null) {
			addView(actionBar, 0, createHeightParams(actionBarHeight));
		}
	}

	/**
	 * Runs on the next animation frame so the anchor has been laid out and getBottom is
	 * meaningful. Example: anchor bottom 200 px with a 96-px bar shown without overlay gives a top
	 * margin of 296 px, otherwise 200 px. The empty view must already have FrameLayout parameters.
	 */
	public void adjustEmptyViewTop(final View anchor) {
		emptyView.postOnAnimation(new Runnable() {
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void run() {
				int emptyHeight = anchor.getBottom();
				LayoutParams layoutParams = (LayoutParams) emptyView.getLayoutParams();
				if (isActionBarShown() && !actionBarOverlay) {
					layoutParams.topMargin = actionBarHeight + emptyHeight;
				} else {
					layoutParams.topMargin = emptyHeight;
				}
				emptyView.setLayoutParams(layoutParams);

			}
		});
	}

	/** Shows the content alone: every hint (empty, error, loading) is removed. */
	public void showContent() {
		hideAll();
	}

	/**
	 * showContentView, hide, hideHint, reset, resetView and setUp all just call hideAll.
	 */
	public void showContentView() {
		hideAll();
	}

	public void hide() {
		hideAll();
	}

	public void hideHint() {
		hideAll();
	}

	/** Back to the content alone, as after setup. */
	public void reset() {
		hideAll();
	}

	public void resetView() {
		hideAll();
	}

	public void setUp() {
		hideAll();
	}

	/**
	 * showLoadingView and show are aliases of showLoading.
	 */
	public void showLoadingView() {
		showLoading();
	}

	/** Shows the loading mask. */
	public void show() {
		showLoading();
	}

	/**
	 * Routes to showEmptyWithAction, so only the action text responds to taps.
	 */
	public void showHint(int imgResId, CharSequence hint, String actionText, final View.OnClickListener listener) {
		showEmpty(imgResId, hint, actionText, listener);
	}

	public void showEmpty() {
		showEmpty((View.OnClickListener) null);
	}

	/** The empty hint with this picture (0 keeps the default) and text; a tap calls listener. */
	public void showEmpty(int imgResId, CharSequence hint, final View.OnClickListener listener) {
		// A CharSequence hint is turned into a String, dropping any styling spans, before reaching
		// showEmptyHint.
		showEmptyHint(imgResId, hint == null ? null : hint.toString(), listener);
	}

	public void showEmpty(int imgResId, CharSequence hint) {
		showEmpty(imgResId, hint, null);
	}

	/** The empty hint with an action text; only the action text responds to taps. */
	public void showEmpty(int imgResId, CharSequence hint, String actionText, final View.OnClickListener listener) {
		showEmptyWithAction(imgResId, hint == null ? null : hint.toString(), actionText, listener);
	}

	public void showEmptyHint(int imgResId, String hint, String actionText, final View.OnClickListener listener) {
		showEmptyWithAction(imgResId, hint, actionText, listener);
	}

	public void showHint(int imgResId, CharSequence hint, final View.OnClickListener listener) {
		showEmpty(imgResId, hint, listener);
	}

	public void showEmptyView(int imgResId, CharSequence hint, final View.OnClickListener listener) {
		showEmpty(imgResId, hint, listener);
	}

	public void showEmptyView(final View.OnClickListener listener) {
		showEmpty(listener);
	}

	/** The given layout as the empty hint. */
	public void showEmptyLayout(int layoutRes, final View.OnClickListener listener) {
		showCustomEmpty(layoutRes, listener);
	}

	public void showCustomView(int layoutRes, final View.OnClickListener listener) {
		showCustomEmpty(layoutRes, listener);
	}

	/**
	 * hideEmpty, hideEmptyView and dismissEmpty each detach only the empty view, leaving the error
	 * and loading hints as they are.
	 */
	public void hideEmpty() {
		removeFromParent(emptyView);
	}

	public void hideEmptyView() {
		removeFromParent(emptyView);
	}

	public void dismissEmpty() {
		removeFromParent(emptyView);
	}

	/** Lays the views out again for the action bar's current state. */
	public void refreshActionBar() {
		// A shown bar gets its margins reapplied and is moved to the front; otherwise
		// hideActionBar resets the margins, which works even when no bar exists.
		if (isActionBarShown()) {
			applyTopMargins(actionBarOverlay);
			bringChildToFront(actionBar);
		} else {
			hideActionBar();
		}
	}

	/** Taps on the empty and error hints call listener (null: taps do nothing). */
	public void setOnHintClickListener(final View.OnClickListener listener) {
		// Replaces the ClickListener wrappers set by showEmpty and showError; the next show call
		// installs its own wrapper again.
		emptyView.setOnClickListener(listener);
		errorView.setOnClickListener(listener);
	}

	/** Removes every hint and returns this view, so a hint can be set up next. */
	public HintViewFramelayout refresh() {
		// Returns this so calls can be chained.
		hideAll();
		return this;
	}

}
