/*
 * A single horizontal row that measures every visible child at its natural width, with weights
 * cleared. If the row reaches or exceeds the width available inside the padding, the first visible
 * child is re-measured to exactly the space the others leave, so it shrinks or grows to absorb the
 * difference. onMeasure records the row width and whether that happened in totalWidth and
 * expanded, and onLayout reads both. onLayout positions children using the gravity cached by
 * setGravity. With left/start gravity and spare room, children whose own layout gravity is right
 * are stacked from the right edge and the rest from the left.
 */
package com.android.sys.component.hintview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class LinearExpandView extends LinearLayout {
	public LinearExpandView(Context context) {
		this(context, null);
	}

	public LinearExpandView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinearExpandView(Context context, @Nullable AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initOrientation();
	}

	private void initOrientation() {
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Gravity cached by setGravity, with start and top filled in when no horizontal or vertical
	 * part was given; it is 0 until setGravity first runs.
	 */
	private int gravity;

	/**
	 * A resolved copy is cached only when the value differs from the cached one, but the raw value
	 * is always passed on to LinearLayout. For example, CENTER_VERTICAL has no horizontal bits, so
	 * START is added and START|CENTER_VERTICAL is cached.
	 */
	@Override
	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
			int resolved = gravity;
			if ((Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK & resolved) == 0) {
				resolved |= Gravity.START;
			}

			if ((resolved & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				resolved |= Gravity.TOP;
			}

			this.gravity = resolved;
		}

		super.setGravity(gravity);
	}
	
	/**
	 * Falls back to START|TOP while nothing positive is cached, so onLayout always has both a
	 * horizontal and a vertical part to mask.
	 */
	public int getGravityVal(){
		return gravity >0 ?gravity:Gravity.START | Gravity.TOP;
	}

	/**
	 * Width of all visible children plus their horizontal margins, without padding. onMeasure sets
	 * it and onLayout reads it to offset centered and right-aligned rows.
	 */
	int totalWidth;
	/**
	 * True when the children filled or overflowed the space and the first child was re-measured;
	 * onLayout then places every child in one left-to-right run.
	 */
	boolean expanded;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

		final int childCount = getChildCount();

		int maxHeight = 0;
		// Reset on every pass, since measuring can run more than once before a layout and the
		// field would otherwise keep adding up.
		totalWidth = 0;
		View expandView = null;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			LinearLayout.LayoutParams lp = (LayoutParams) child
					.getLayoutParams();
			// The first visible child is the one later re-measured to take up the difference.
			if (expandView == null) {
				expandView = child;
			}
			totalWidth += lp.leftMargin + lp.rightMargin;
			// Rewrites each child's layout params in place: weight is dropped and zero or
			// match-parent widths become wrap-content, so every child reports its natural width
			// and none stretches across the row.
			lp.weight = 0;
			if (lp.width == 0 || lp.width == LayoutParams.MATCH_PARENT) {
				lp.width = LayoutParams.WRAP_CONTENT;
			}
			// measureChild subtracts this view's padding but not the child's margins, which is why
			// the margins are added to totalWidth separately.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Width left for children inside the horizontal padding.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec)
				- (getPaddingRight() + getPaddingLeft());
		if (totalWidth > maxWidth) {
			LinearLayout.LayoutParams lp = (LayoutParams) expandView
					.getLayoutParams();
			// excludeMarginWidth is the width of every other child with its margins;
			// exceptExpendWidth adds the padding back because measureChild takes it off again.
			// Example: spec 500 and padding 10+10 give maxWidth 480. Children of 300 and 250 with
			// margins 5+5 give totalWidth 560. The others then take 260 and the spec is 240, so a
			// wrap-content first child is offered at most 220 and the row ends at 480.
			int excludeMarginWidth = totalWidth - lp.leftMargin
					- lp.rightMargin
					- expandView.getMeasuredWidth();
			int exceptExpendWidth = (maxWidth - excludeMarginWidth)
					- lp.leftMargin - lp.rightMargin + getPaddingRight()
					+ getPaddingLeft();
			measureChild(expandView,
					MeasureSpec.makeMeasureSpec(exceptExpendWidth,
							MeasureSpec.EXACTLY), heightMeasureSpec);
			// From here on the row counts as exactly filling the space, whatever width the first
			// child actually took.
			totalWidth = maxWidth;
			expanded = true;
		} else if (totalWidth < maxWidth || expandView == null) {
			expanded = false;
		} else {
			// An exact fit is also treated as expanded. The first child is re-measured to the
			// space left for it.
			expanded = true;
			LinearLayout.LayoutParams lp = (LayoutParams) expandView
					.getLayoutParams();
			int excludeMarginWidth = totalWidth - lp.leftMargin
					- lp.rightMargin
					- expandView.getMeasuredWidth();
			int exceptExpendWidth =(maxWidth - excludeMarginWidth) - lp.leftMargin - lp.rightMargin
					+ getPaddingRight() + getPaddingLeft();
			measureChild(expandView,
					MeasureSpec.makeMeasureSpec(exceptExpendWidth,
							MeasureSpec.EXACTLY), heightMeasureSpec);
			totalWidth = maxWidth;
			expanded = true;
		}
		// Height is the tallest visible child plus vertical padding, resolved against the height
		// spec.
		int height = resolveSizeAndState(
				maxHeight + getPaddingBottom() + getPaddingTop(),
				heightMeasureSpec, 0);
		// getDefaultSize returns totalWidth only for an UNSPECIFIED spec; under AT_MOST or EXACTLY
		// the view takes the full spec size and onLayout's gravity uses the spare width.
		setMeasuredDimension(
				getDefaultSize(totalWidth, widthMeasureSpec),height);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int paddingTop = getPaddingTop();
		int childTop;
		int childLeft;

		// Despite its name, this holds the bottom edge of the content area, measured from this
		// view's top, and is used for bottom-aligned children.
		final int paddingBottom = b - t - getPaddingBottom();
		childTop = paddingTop;

		final int myHeight = b - t;
		final int childSpace = myHeight - paddingTop - getPaddingBottom();
		final int vCount = getChildCount();

		final int horizontalGravity = getGravityVal() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
		final int minorGravity = getGravityVal() & Gravity.VERTICAL_GRAVITY_MASK;

		final int layoutDirection = getLayoutDirection();
		final int absoluteGravity = Gravity.getAbsoluteGravity(
				horizontalGravity,layoutDirection);
		// Stays true only for left/start gravity, which selects the split placement below when the
		// row was not expanded, that is when measuring found spare width.
		boolean busyFromRight=true;
		switch (absoluteGravity) {
		case Gravity.CENTER_HORIZONTAL:
			// Example: width 500, padding 10 on each side and totalWidth 300 give a first left of
			// 10 + (480 - 300) / 2 = 100; right gravity would give 500 - 10 - 300 = 190.
			childLeft = getPaddingLeft()
					+ (r - l - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
			busyFromRight=false;
			break;

		case Gravity.RIGHT:
			childLeft = r - l - getPaddingRight() - totalWidth;
			busyFromRight=false;
			break;

		default:
			childLeft = getPaddingLeft();
			break;
		}
		
		
		// Centered, right-aligned and expanded rows are laid out as one contiguous run from
		// childLeft, in child order.
		if(expanded||!busyFromRight){
			for (int i = 0; i < vCount; i++) {
				View child = getChildAt(i);
				if (child == null) {
					childLeft += 0;
				} else if (child.getVisibility() != GONE) {
					final int childWidth = child.getMeasuredWidth();
					final int childHeight = child.getMeasuredHeight();

					final LinearLayout.LayoutParams lp = (LayoutParams) child
							.getLayoutParams();

					int childGravity = lp.gravity;
					// LinearLayout.LayoutParams holds -1 when no gravity was set, so such children
					// follow the container's vertical gravity.
					if (childGravity < 0) {
						childGravity = minorGravity;
					}

					switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.TOP:
						childTop = paddingTop + lp.topMargin;
						break;

					// Centers in the padded height, then shifts by the difference between the top
					// and bottom margins.
					case Gravity.CENTER_VERTICAL:
						childTop = paddingTop
								+ (childSpace - childHeight) / 2 + lp.topMargin
								- lp.bottomMargin;
						break;
					case Gravity.BOTTOM:
						childTop = paddingBottom - childHeight - lp.bottomMargin;
						break;
					// Without a vertical gravity the child sits at the top padding and its top
					// margin is not applied.
					default:
						childTop = paddingTop;
						break;
					}
					childLeft += lp.leftMargin;
					layoutChild(child, childLeft, childTop, childWidth,
							childHeight);
					childLeft += childWidth + lp.rightMargin;
				}
			}
		}else{
			// Children without right gravity are placed from the left edge
			for (int i = 0; i < vCount; i++) {
				View child = getChildAt(i);
				if (child == null) {
					childLeft += 0;
				} else if (child.getVisibility() != GONE) {
					final int childWidth = child.getMeasuredWidth();
					final int childHeight = child.getMeasuredHeight();

					final LinearLayout.LayoutParams lp = (LayoutParams) child
							.getLayoutParams();

					int childGravity = lp.gravity;
					if (childGravity < 0) {
						childGravity = minorGravity;
					}

					// END gravity also counts as right here, because masking off the relative flag
					// leaves the same low bits as RIGHT.
					if ((childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT) {
						switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
						case Gravity.TOP:
							childTop = paddingTop + lp.topMargin;
							break;

						case Gravity.CENTER_VERTICAL:
							childTop = paddingTop
									+ (childSpace - childHeight) / 2 + lp.topMargin
									- lp.bottomMargin;
							break;
						case Gravity.BOTTOM:
							childTop = paddingBottom - childHeight - lp.bottomMargin;
							break;
						default:
							childTop = paddingTop;
							break;
						}
						childLeft += lp.leftMargin;
						layoutChild(child, childLeft, childTop, childWidth,
								childHeight);
						childLeft += childWidth + lp.rightMargin;
					}
				}
			}
			// Right-aligned children are placed from the right edge
			int childRight = r - l-getPaddingRight();
			// Walks the children backwards so the last right-aligned child lands against the right
			// padding and earlier ones stack to its left.
			for (int i = vCount-1; i>=0; i--) {
				View child = getChildAt(i);
				if (child == null) {
					childRight += 0;
				} else if (child.getVisibility() != GONE) {
					final int childWidth = child.getMeasuredWidth();
					final int childHeight = child.getMeasuredHeight();

					final LinearLayout.LayoutParams lp = (LayoutParams) child
							.getLayoutParams();

					int childGravity = lp.gravity;
					if (childGravity < 0) {
						childGravity = minorGravity;
					}

					if ((childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
						switch (childGravity & Gravity.VERTICAL_GRAVITY_MASK) {
						case Gravity.TOP:
							childTop = paddingTop + lp.topMargin;
							break;

						case Gravity.CENTER_VERTICAL:
							childTop = paddingTop
									+ (childSpace - childHeight) / 2 + lp.topMargin
									- lp.bottomMargin;
							break;

						case Gravity.BOTTOM:
							childTop = paddingBottom - childHeight - lp.bottomMargin;
							break;

						default:
							childTop = paddingTop;
							break;
						}
						// childLeft is reused as this child's left edge, worked back from
						// childRight through its right margin; childRight then moves past the
						// child's left margin.
						childLeft=childRight-(childWidth+lp.rightMargin);
						layoutChild(child, childLeft, childTop, childWidth, childHeight);
						childRight=childLeft-lp.leftMargin;
					}
				}
			}
		}

	}

	/**
	 * Turns a measured width and height into the right and bottom edges that View.layout expects.
	 */
	private void layoutChild(View child, int left, int top, int width,
			int height) {
		child.layout(left, top, left + width, top + height);
	}
}
