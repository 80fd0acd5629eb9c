/*
 * Builds a title bar from an inflated layout: onFinishInflate looks up the title, edit field,
 * navigation image and action container by id, and every other method works on those children, so
 * none may be called before inflation finishes. Actions are ActionItem2 objects that
 * createActionView turns into a text or image child of the container, tagged with the item and
 * wired to its onItemClick. The style field drives colors both in applyStyle and when each action
 * view is created, so text actions are recolored only when applyStyle runs again.
 */
package com.android.sys.component.hintview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.text.SpannableTextHelper;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ViewUtils2;
import com.android.syslib.R;

public class ActionbarFrameLayout extends FrameLayout {
  /**
   * Divider thickness in pixels, computed once when the class loads from one density-independent
   * pixel.
   */
  private static final int dividerHeight = DisplayUtils.dpToPx(1.0F);
  private ImageView navigationView;
  private TextView titleView;
  private LinearLayout actionMenuContainer;
  /**
   * Bar height in pixels from R.dimen.top_bar_height; each image action is laid out this tall and
   * 0.8 times as wide.
   */
  private int actionBarHeight;
  private EditText editText;

  /**
   * Stores the style and reapplies it at once; because applyStyle reads actionMenuContainer and
   * titleView, this needs the layout to be inflated first.
   */
  public void setActionBarStyle(ActionBarStyle style) {
    this.style = style;
    applyStyle();
  }

  public enum ActionBarStyle {
    Dark, Light
  }

  /**
   * Dark by default, so the applyStyle call in onFinishInflate gives the dark look unless the
   * style is changed.
   */
  private ActionBarStyle style = ActionBarStyle.Dark;

  /**
   * Dark sets the bar background, the title color, the color of every TextView action and the
   * white back arrow; Light falls to the default branch and leaves what is already drawn as it is.
   */
  public void applyStyle() {
    int childCount = actionMenuContainer.getChildCount();
    switch (style) {
      case Dark:
        setBackgroundColor(getResources().getColor(R.color.ngr_titlebarColor));
        titleView.setTextColor(getResources().getColor(R.color.ngr_titlebarMainTextColor));
        if (childCount > 0) {
          for (int i = 0; i < childCount; i++) {
            View childAt = actionMenuContainer.getChildAt(i);
            // Only text actions take a color; ImageView actions keep their drawable unchanged.
            if (childAt instanceof TextView) {
              ((TextView) childAt).setTextColor(getResources().getColor(R.color.ngr_titlebarMainTextColor));
            }
          }
        }

        setNaviaationDrawable(R.drawable.ngr_entrysource_back_white);
        break;

      default:
        break;
    }
  }

  /**
   * Goes through applyNavigationDrawable with LEFT gravity, so bitmap images sit against the left
   * edge of the navigation view instead of being stretched.
   */
  public void setNaviaationDrawable(@DrawableRes int resId) {
    applyNavigationDrawable(navigationView, resId, Gravity.LEFT);
  }

  public ActionbarFrameLayout(Context context) {
    super(context);
    initResources(context);
  }

  private ColorDrawable dividerDrawable;

  /**
   * Shared by all four constructors; child views are not looked up here because they exist only
   * after inflation.
   */
  private void initResources(Context context) {
    actionBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
    dividerDrawable = new ColorDrawable(getResources().getColor(R.color.ngr_textColorSecondary));
  }

  public ActionbarFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initResources(context);
  }

  public ActionbarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initResources(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ActionbarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initResources(context);
  }

  /**
   * Resets the title to one visible line at the textsize_36 size, undoing any earlier setTitleSize
   * or two-line setup.
   */
  public void setTitle(CharSequence s) {
    titleView.setText(s);
    titleView.setLines(1);
    titleView.setVisibility(VISIBLE);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_36));
  }

  public void setTitleSize(int pxSize){
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,pxSize);
  }
  /**
   * The first line is drawn at textsize_36 and the second, after a newline, at textsize_24 through
   * SpannableTextHelper.applySizeSpans. Both arguments are turned into strings, so neither may be
   * null; setOrganTitle swaps nulls for empty strings before calling this.
   */
  public void setTwoLineTitle(CharSequence title, CharSequence title2) {
    titleView.setLines(2);
    SpannableTextHelper.applySizeSpans(titleView, title.toString(), "\n" + title2.toString(), getResources().getDimensionPixelSize(R.dimen.textsize_36), getResources().getDimensionPixelSize(R.dimen.textsize_24));
    titleView.setVisibility(VISIBLE);
  }

  public CharSequence getTitle() {
    return titleView.getText();
  }

  public View getTitleView() {
    return titleView;
  }

  /**
   * Not a plain getter: each call shows the edit field and hides the title, switching the bar into
   * edit mode.
   */
  public EditText getEditText() {
    editText.setVisibility(VISIBLE);
    titleView.setVisibility(GONE);
    return editText;
  }

  /**
   * Appends at the end, since the current child count is the next free index.
   */
  public void addAction(ActionItem2 action) {
    insertAction(action, actionMenuContainer.getChildCount());
  }

  /**
   * Out-of-range indexes are ignored, and only children tagged with an ActionItem2 are hidden; a
   * hidden action keeps its slot, so the indexes of later actions do not shift.
   */
  public void hideAction(int index) {
    final int childCount = actionMenuContainer.getChildCount();
    if (index >= 0 && index < childCount) {
      View actionView = actionMenuContainer.getChildAt(index);
      if (actionView.getTag() != null && actionView.getTag() instanceof ActionItem2) {
        actionView.setVisibility(GONE);
      }
    }
  }

  public void showAction(int index) {
    final int childCount = actionMenuContainer.getChildCount();
    if (index >= 0 && index < childCount) {
      View actionView = actionMenuContainer.getChildAt(index);
      if (actionView.getTag() != null && actionView.getTag() instanceof ActionItem2) {
        actionView.setVisibility(VISIBLE);
      }
    }
  }

  /**
   * An out-of-range index gives a null child and is ignored; image actions are skipped because
   * only TextView children take a text color.
   */
  public void setActionTextColor(int index, @ColorInt int color) {
    View actionView = actionMenuContainer.getChildAt(index);
    if (actionView != null && actionView.getTag() != null && actionView instanceof TextView) {
      ((TextView) actionView).setTextColor(color);
    }
  }

  /**
   * The index follows LinearLayout.addView, so a value past the child count throws; actions at and
   * after it move up one position.
   */
  public void insertAction(ActionItem2 action, int index) {
    actionMenuContainer.addView(createActionView(action), index);
  }

  /**
   * Removes then inserts at the same position; removeActionAt throws for an index with no child,
   * so the index must name an existing action.
   */
  public void replaceAction(ActionItem2 action, int index) {
    removeActionAt(index);
    insertAction(action, index);
  }

  /**
   * A non-empty title makes a text action, with the icon, if any, drawn to its left; otherwise an
   * image action with the icon centered. The item is stored as the tag that hideAction and
   * showAction check, and clicks go through ClickListener to onItemClick.
   */
  private View createActionView(final ActionItem2 action) {
    View childView = null;
    if (!TextUtils.isEmpty(action.getTitle2())) {
      TextView textView = new TextView(getContext());
      childView = textView;
      textView.setText(action.getTitle2());
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_32));
      textView.setCompoundDrawablePadding(DisplayUtils.dpToPx(2.0F));
      // Resource ids are positive, so 0 from the title-only constructors means no icon. Bounds are
      // set because setCompoundDrawables draws with the drawable's current bounds rather than its
      // intrinsic size.
      if (action.getIconRes() > 0) {
        Drawable drawable = getResources().getDrawable(action.getIconRes());
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
      }

      textView.setGravity(Gravity.CENTER);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
      int padding = DisplayUtils.dpToPx(10.0F);
      // Half the padding on the left and the full amount on the right: 5 dp and 10 dp.
      textView.setPadding(padding / 2, 0, padding, 0);
      // The disabled entry comes first because ColorStateList takes the first matching spec and
      // the empty spec matches every state. Dark uses the white resource for enabled text whatever
      // the item's textColor; Light uses the item's textColor when it differs from DEFAULT_COLOR.
      if (style == ActionBarStyle.Dark) {
        int[][] states = {{-android.R.attr.state_enabled}, new int[]{}};
        int[] colors = new int[]{Color.parseColor("#DFDFDF"), getResources().getColor(R.color.white)};
        textView.setTextColor(new ColorStateList(states, colors));
      } else {
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_enabled}};
        int[] colors = new int[]{Color.parseColor("#DFDFDF"), action.textColor != ActionItem2.DEFAULT_COLOR ? action.textColor : Color.parseColor("#222222")};
        textView.setTextColor(new ColorStateList(states, colors));
      }

      childView.setLayoutParams(lp);
    } else {
      ImageView imageView = new ImageView(getContext());
      childView = imageView;
      applyNavigationDrawable(imageView, action.getIconRes(), Gravity.CENTER);
      imageView.setScaleType(ImageView.ScaleType.CENTER);
      // The int cast truncates the width: for a 120-px bar the button is 96 by 120 px.
      childView.setLayoutParams(new LinearLayout.LayoutParams((int) (actionBarHeight * 0.8f), actionBarHeight));
    }
    childView.setOnClickListener(new ClickListener() {

      @Override
      public void onClickInternal(View v) {
        action.onItemClick(v);
      }
    });
    childView.setTag(action);
    return childView;
  }

  /**
   * Loads the resource and, for a bitmap or a state list holding bitmaps, turns off tiling and
   * sets gravity and dithering so the image is drawn at its own size at that position; other
   * drawable types go on unchanged. The state list is mutated before its children are edited so
   * the edits apply to this drawable's own state. The result is passed to
   * ViewUtils2.setBackgroundCompat for the image view.
   */
  private void applyNavigationDrawable(ImageView imageView, int drawableRes, int gravity) {
    Drawable drawable = getContext().getResources().getDrawable(drawableRes);
    if (drawable instanceof StateListDrawable) {
      StateListDrawable stateListDrawable = (StateListDrawable) drawable;
      stateListDrawable.mutate();
      stateListDrawable.setDither(true);
      Drawable.ConstantState constantState = stateListDrawable.getConstantState();
      if (constantState instanceof DrawableContainer.DrawableContainerState) {
        DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) constantState;
        Drawable[] children = containerState.getChildren();
        for (Drawable c : children) {
          if (c instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) c;
            bitmapDrawable.setTileModeXY(null, null);
            bitmapDrawable.setGravity(gravity);
            bitmapDrawable.mutate();
            bitmapDrawable.setDither(true);
          }

        }
      }
    } else if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      bitmapDrawable.setTileModeXY(null, null);
      bitmapDrawable.setGravity(gravity);
      bitmapDrawable.setDither(true);
      bitmapDrawable.mutate();
    }
    ViewUtils2.setBackgroundCompat(imageView, drawable);
  }

  /**
   * Removes every action child; clear, removeActions, removeAllActions and reset all do exactly
   * this.
   */
  public void clearActions() {
    actionMenuContainer.removeAllViews();
  }

  public void clear() {
    clearActions();
  }

  public void removeActions() {
    clearActions();
  }

  public void removeAllActions() {
    clearActions();
  }

  /** Back to a bar without actions. */
  public void reset() {
    clearActions();
  }

  public void hide() {
    setVisibility(GONE);
  }

  /** A two-line title: the organ's name above the department's. */
  public void setOrganTitle(String organText, String departmentText) {
    setTwoLineTitle(organText == null ? "" : organText, departmentText == null ? "" : departmentText);
  }

  /** 0 is ActionBarStyle.Dark, 1 is Light. */
  public void setStyle(int style) {
    // Clamps out-of-range numbers to the nearest style: -3 gives Dark and 5 gives Light.
    ActionBarStyle[] styles = ActionBarStyle.values();
    setActionBarStyle(styles[Math.max(0, Math.min(style, styles.length - 1))]);
  }

  public void removeActionAt(int index) {
    actionMenuContainer.removeViewAt(index);
  }

  /**
   * The index must name an existing action, since getChildAt returns null otherwise.
   */
  public void setActionEnabled(int index,boolean enabled){
    actionMenuContainer.getChildAt(index).setEnabled(enabled);
  }

  @Override
  protected void onFinishInflate() {
    // Finds the children by id, so the layout must contain all four. The default navigation click
    // finishes the hosting Activity when the context is one; setOnNavigationClick replaces that.
    // applyStyle runs last because it needs the title and container just found.
    super.onFinishInflate();
    titleView = (TextView) findViewById(R.id.actionbar_title);
    actionMenuContainer = (LinearLayout) findViewById(R.id.actionbar_actionMenu_container);
    editText = (EditText) findViewById(R.id.actionbar_edit);
    navigationView = (ImageView) findViewById(R.id.actionbar_navigation);
    navigationView.setOnClickListener(new ClickListener() {

      @Override
      public void onClickInternal(View v) {
        Context context = getContext();
        if (context instanceof Activity) {
          ((Activity) context).finish();
        }
      }
    });
    applyStyle();
  }

  private boolean showDivider = false;

  @Override
  protected void dispatchDraw(Canvas canvas) {
    // The divider is drawn after the children so it lies over them, covering the bottom
    // dividerHeight pixels.
    super.dispatchDraw(canvas);
    if (showDivider) {
      dividerDrawable.setBounds(0, getHeight() - dividerHeight, getWidth(), getHeight());
      dividerDrawable.draw(canvas);
    }
  }

  public void hideNavigation() {
    navigationView.setVisibility(GONE);
  }

  public void setOnNavigationClick(OnClickListener listener) {
    navigationView.setOnClickListener(listener);
  }

  public ImageView getNavigationView() {
    return navigationView;
  }

  public int getActionCount() {
    return actionMenuContainer.getChildCount();
  }

  SearchBarView searchView;

  /**
   * Created on the first call, which also hides the navigation and title and adds the search bar
   * as a child; later calls return the same view without touching visibility again.
   */
  public SearchBarView getSearchView() {
    if (searchView == null) {
      searchView = new SearchBarView(getContext());
      hideNavigation();
      titleView.setVisibility(GONE);
      addView(searchView);
    }
    return searchView;
  }

  /**
   * One action for the bar: an icon resource, a title, or both, plus a text color; subclasses
   * supply onItemClick. A non-empty title is what makes createActionView build a text action.
   */
  public static abstract class ActionItem2 {
    private final int iconRes;
    /**
     * The Light style treats textColor equal to this value as unset.
     */
    public static final int DEFAULT_COLOR = Color.parseColor("#222222");
    @ColorInt
    public int textColor = DEFAULT_COLOR;

    public ActionItem2(int drawableResId) {
      this.iconRes = drawableResId;
    }

    public ActionItem2(int drawableResId, CharSequence title) {
      this.iconRes = drawableResId;
      this.title = title;
    }

    /**
     * iconRes 0 means no icon, as createActionView only loads one for values above 0.
     */
    public ActionItem2(CharSequence title) {
      this.title = title;
      this.iconRes = 0;
    }

    public ActionItem2(CharSequence title, @ColorInt int color) {
      this.title = title;
      this.iconRes = 0;
      this.textColor = color;
    }

    public int getIconRes() {
      return this.iconRes;
    }

    public CharSequence getTitle2() {
      return this.title;
    }

    public abstract void onItemClick(View view);

    /**
     * Read only when the action view is created, so changing it afterwards does not update an
     * action already added.
     */
    public CharSequence title;
  }

}
