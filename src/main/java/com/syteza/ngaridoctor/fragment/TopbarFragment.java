/*
 * Builds a top navigation bar. init copies a TopbarParam into fields, and onCreateView applies
 * them to the inflated layout: the title, the left and right icons and the left and right texts
 * appear only when they are set, and each color of -1 falls back to the theme color. Views
 * supplied by the caller are added to the RelativeLayout root and aligned to each edge. Every
 * clickable part routes its clicks to the shared mNoDoubleClickListener, and all touches pass
 * through onTouch, which on release clicks whatever is visible in a fixed-width hot zone at either
 * edge of the bar. The setters ending in 2 change the bar after onCreateView has run and use the
 * views it looked up.
 */
package com.syteza.ngaridoctor.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;

/**
 * 顶部导航栏布局
 */
@Deprecated
public class TopbarFragment extends SysFragment implements View.OnTouchListener
{

    /**
     * -1 means unset for each of these. For the colors it selects the theme color in onCreateView,
     * so opaque white (0xFFFFFFFF, which equals -1 as an int) cannot be requested this way. Icon
     * ids take effect only when greater than 0.
     */
    private int leftId = -1, rightId = -1, bgColor = -1;
    private int leftTextColor = -1, rightTextColor = -1;
    private ImageView leftIcon, rightIcon;
    private TextView titleView;
    private TextView leftTextView, rightTextView;
    private RelativeLayout topbarLayout;
    private View rightView;
    private View leftView;


    private String text = null;
    private String leftText = null;
    private String rightText = null;

    private int textColor = -1;

    /**
     * Used only as the enabled state of the left and right text views. onTouch skips a disabled
     * text view, but these flags do not touch the icons or the custom views.
     */
    private boolean leftViewEnabled;
    private boolean rightViewEnabled;


    /**
     * Title size in pixels; a value of 0 or less keeps the size from the layout.
     */
    private int titleTextSize;

    @Override
    public int getLayoutResource()
    {
        return R.layout.fragment_bar_top_1;
    }

    @Override
    protected void init(Object param)
    {
        // Throws ClassCastException unless the fragment's param is a TopbarParam. Values are only
        // copied here, and the views are built later in onCreateView.
        TopbarParam initParam = (TopbarParam) param;
        layoutId = initParam.getLayoutId();
        leftId = initParam.getLeftId();
        text = initParam.getText();
        rightId = initParam.getRightId();
        bgColor = initParam.getBackgroundColor();
        leftTextColor = initParam.getLeftTextColor();
        rightTextColor = initParam.getRightTextColor();
        textColor = initParam.getTextColor();
        leftText = initParam.getLeftText();
        rightText = initParam.getRightText();
        leftView = initParam.getLeftView();
        rightView = initParam.getRightView();
        leftViewEnabled = initParam.getLeftViewEnabled();
        rightViewEnabled = initParam.getRightViewEnabled();
        titleTextSize = initParam.titleTextSize;
    }

    /**
     * Root view returned by onCreateView. setViewVisible and onTouch both read it, so onCreateView
     * must run before either is used.
     */
    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        view = super.onCreateView(inflater, container, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        leftIcon = (ImageView) view.findViewById(R.id.left);
        rightIcon = (ImageView) view.findViewById(R.id.right);
        leftTextView = (TextView) view.findViewById(R.id.lefttext);
        rightTextView = (TextView) view.findViewById(R.id.righttext);
        // The root is cast to RelativeLayout so that custom views can be added with RelativeLayout
        // rules; a root of any other type throws ClassCastException here.
        topbarLayout = (RelativeLayout) view;
        // The root listens for touches so that a tap anywhere in the edge hot zones reaches
        // onTouch, not only a tap on the small icons.
        view.setOnTouchListener(this);
        // An empty or null title hides the title view; setTitle can show it again later.
        if (!StringUtils.isEmpty(text))
        {
            titleView.setText(text);
            titleView.setOnClickListener(mNoDoubleClickListener);

        }
        else
        {
            titleView.setVisibility(View.GONE);
        }
        if (titleTextSize > 0)
        {
            // COMPLEX_UNIT_PX keeps the value as raw pixels, so a titleTextSize of 36 gives 36 px
            // on any screen density.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
        if (textColor != -1)
        {
            titleView.setTextColor(textColor);

        }
        else
        {
            titleView.setTextColor(mActivity.getColorBase(R.color.ngr_titlebarMainTextColor));
        }
        if (leftTextColor != -1)
        {
            leftTextView.setTextColor(leftTextColor);
        }
        else
        {
            leftTextView.setTextColor(mActivity.getColorBase(R.color.ngr_titlebarMainTextColor));
        }
        if (rightTextColor != -1)
        {
            rightTextView.setTextColor(rightTextColor);
        }
        else
        {
            rightTextView.setTextColor(mActivity.getColorBase(R.color.ngr_titlebarMainTextColor));
        }
        // Resource ids are positive, so 0 or the default -1 hides the icon.
        if (leftId > 0)
        {
            leftIcon.setImageResource(leftId);
            leftIcon.setOnClickListener(mNoDoubleClickListener);
            // The icon also gets this fragment as its touch listener. Because onTouch returns
            // true, the icon's own click handling never runs, and its clicks come only from
            // performClick in onTouch.
            leftIcon.setOnTouchListener(this);
        }
        else
        {
            leftIcon.setVisibility(View.GONE);
        }
        if (rightId > 0)
        {
            rightIcon.setImageResource(rightId);
            rightIcon.setOnClickListener(mNoDoubleClickListener);
            rightIcon.setOnTouchListener(this);
        }
        else
        {
            rightIcon.setVisibility(View.GONE);
        }
        // A text view gets its enabled state only when it is shown; a hidden text view keeps the
        // enabled state from the layout.
        if (!StringUtils.isEmpty(leftText))
        {
            leftTextView.setText(leftText);
            leftTextView.setOnClickListener(mNoDoubleClickListener);
            leftTextView.setOnTouchListener(this);
            leftTextView.setEnabled(leftViewEnabled);
        }
        else
        {
            leftTextView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(rightText))
        {

            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(mNoDoubleClickListener);
            rightTextView.setOnTouchListener(this);
            rightTextView.setEnabled(rightViewEnabled);
        }
        else
        {
            rightTextView.setVisibility(View.GONE);
        }
        if (bgColor != -1)
        {
            view.setBackgroundColor(bgColor);
        }
        else
        {
            view.setBackgroundColor(mActivity.getColorBase(R.color.ngr_titlebarColor));
        }
        if (rightView != null)
        {
            // Any view that already holds this id is removed first, so the bar keeps a single
            // right view with that id.
            if(view.findViewById(R.id.topbar_rightView)!=null){
                topbarLayout.removeView(view.findViewById(R.id.topbar_rightView));
            }
            RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // Sets the custom view space_30 in from the right edge, matching the left side below.
            rightViewParams.rightMargin=getResources().getDimensionPixelOffset(R.dimen.space_30);
            // The fixed id lets later lookups by topbar_rightView find this view and replace it.
            rightView.setId(R.id.topbar_rightView);
            topbarLayout.addView(rightView,rightViewParams);
            rightView.setOnClickListener(mNoDoubleClickListener);
            rightView.setOnTouchListener(this);

        }

        if (leftView != null)
        {
            if(view.findViewById(R.id.topbar_leftView)!=null){
                topbarLayout.removeView(view.findViewById(R.id.topbar_leftView));
            }
            RelativeLayout.LayoutParams leftViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            leftViewParams.leftMargin=getResources().getDimensionPixelOffset(R.dimen.space_30);
            leftView.setId(R.id.topbar_leftView);
            topbarLayout.addView(leftView,leftViewParams);
            leftView.setOnClickListener(mNoDoubleClickListener);
            leftView.setOnTouchListener(this);

        }

        // onTouch reuses this rect on every release instead of allocating a new one for each
        // event.
        tempRect = new Rect();
        return view;
    }

    /**
     * Does nothing before onCreateView, while titleView is still null, and the text is not kept
     * for later.
     */
    public void setTitle(String text)
    {
        if (titleView != null)
        {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no null check, unlike setTitle, so calling it before onCreateView throws
     * NullPointerException. It makes the left text visible even if it was hidden at creation, and
     * it reuses the enabled flag from the param.
     */
    public void setLeftText2(String txt)
    {
        leftText = txt;
        leftTextView.setText(leftText);
        leftTextView.setOnClickListener(mNoDoubleClickListener);
        leftTextView.setOnTouchListener(this);
        leftTextView.setEnabled(leftViewEnabled);
        leftTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Right-hand counterpart of setLeftText2, and it likewise needs onCreateView to have run.
     */
    public void setRightText2(String text)
    {
        rightText = text;
        rightTextView.setText(rightText);
        rightTextView.setOnClickListener(mNoDoubleClickListener);
        rightTextView.setOnTouchListener(this);
        rightTextView.setEnabled(rightViewEnabled);
        rightTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the current right view: the old one is removed from the bar, then the new one is
     * added with the same layout rules and id as in onCreateView. Passing null throws
     * NullPointerException at setId.
     */
    public void setRightView2(View view)
    {
        if (rightView != null) {
            topbarLayout.removeView(rightView);
            rightView = null;
        }
        RelativeLayout.LayoutParams rightViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightViewParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        rightViewParams.rightMargin=getResources().getDimensionPixelOffset(R.dimen.space_30);
        rightView = view;
        rightView.setId(R.id.topbar_rightView);
        topbarLayout.addView(rightView,rightViewParams);
        rightView.setOnClickListener(mNoDoubleClickListener);
        rightView.setOnTouchListener(this);
    }


    /**
     * Returns the custom right view, or null when none was given or set.
     */
    public View getRightView2()
    {
        return rightView;
    }


    /**
     * Carries the bar's settings from whoever creates the fragment into init. Every field defaults
     * to its unset value, and both text views default to enabled.
     */
    public static class TopbarParam extends SysFragmentParam
    {
        private int leftId = -1, rightId = -1;
        private String text = null;
        private int bgColor = -1;
        private int leftTextColor = -1, rightTextColor = -1;

        private static final long serialVersionUID = 6250571949541651013L;
        private String leftText = null;
        private String rightText = null;
        private View leftview = null;
        private View rightview = null;
        private int textColor = -1;

        private boolean leftTextEnabled = true;
        private boolean rightTextEnabled = true;


        public int getLeftId()
        {
            return leftId;
        }

        public void setLeftId(int leftId)
        {
            this.leftId = leftId;
        }

        public int getRightId()
        {
            return rightId;
        }

        public void setRightId(int rightId)
        {
            this.rightId = rightId;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }

        public void setTextColor(int color)
        {
            textColor = color;
        }

        public int getTextColor()
        {
            return textColor;
        }

        public int getBackgroundColor()
        {
            return bgColor;
        }

        public void setBackgroundColor(int bgid)
        {
            this.bgColor = bgid;
        }

        public String getLeftText()
        {
            return leftText;
        }

        /**
         * Returns leftTextEnabled, which onCreateView applies to the left text view.
         */
        public boolean getLeftViewEnabled()
        {
            return leftTextEnabled;
        }

        public void setLeftText(String leftText)
        {
            this.leftText = leftText;
        }

        public void setLeftTextEnabled(boolean enabled)
        {
            this.leftTextEnabled = enabled;
        }

        public String getRightText()
        {
            return rightText;
        }

        public boolean getRightViewEnabled()
        {
            return rightTextEnabled;
        }

        public void setRightText(String rightText)
        {
            this.rightText = rightText;
        }

        public void setRightTextEnabled(boolean enabled)
        {
            this.rightTextEnabled = enabled;
        }

        public View getLeftView()
        {
            return leftview;
        }

        public void setLeftView(View view)
        {
            leftview = view;
        }

        public View getRightView()
        {
            return rightview;
        }

        public void setRightView(View view)
        {
            rightview = view;
        }

        public void setLeftTextColor(int color)
        {
            this.leftTextColor = color;

        }

        public int getLeftTextColor()
        {
            return leftTextColor;

        }

        public void setRightTextColor(int color)
        {
            this.rightTextColor = color;

        }

        public int getRightTextColor()
        {
            return rightTextColor;

        }

        public int getTitleTextSize()
        {
            return titleTextSize;
        }

        public void setTitleTextSize(int titleTextSize)
        {
            this.titleTextSize = titleTextSize;
        }

        /**
         * Pixel size for the title; only values above 0 take effect.
         */
        private int titleTextSize;
    }


    /**
     * Looks the id up under the bar's root, and an id that is not found there throws
     * NullPointerException. A hidden view is set to GONE, so it gives up its space.
     */
    public void setViewVisible(int id, boolean visible)
    {
        view.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TextView getLeftTextView()
    {
        return leftTextView;
    }

    public TextView getRightTextView()
    {
        return rightTextView;
    }

    private Rect tempRect;

    /**
     * Runs for the root and for every clickable part of the bar. Only ACTION_UP acts, and the
     * method returns true for every event, so the touched view never handles the event itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_UP:
                // Raw coordinates are screen-based, which matches the global visible rect used for
                // the hot zones.
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                this.view.getGlobalVisibleRect(tempRect);
                // 右侧点击热区
                tempRect.left = tempRect.right - getResources().getDimensionPixelOffset(R.dimen.space_130);
                // The right zone spans the bar's full height and the last space_130 pixels of its
                // width. For example, a bar at screen x 0–1080 with space_130 at 130 px gives a
                // zone of x 950–1080.
                if (tempRect.contains(rawX, rawY))
                {
                    // Every visible match in the zone is clicked, so a right icon, right text and
                    // custom right view that are shown together each fire.
                    if (rightIcon.isEnabled() && rightIcon.getVisibility() == View.VISIBLE)
                    {
                        rightIcon.performClick();
                    }
                    if (rightTextView.isEnabled() && rightTextView.getVisibility() == View.VISIBLE)
                    {
                        rightTextView.performClick();
                    }
                    if (rightView != null && rightView.getVisibility() == View.VISIBLE)
                    {
                        rightView.performClick();
                    }
                }

                // 左侧点击热区
                tempRect.left = 0;
                // The left zone starts at screen x 0, not at the bar's own left edge, and keeps
                // the same top and bottom; with space_130 at 130 px it covers x 0–130. On a bar
                // narrower than two zones, one release can fall in both zones.
                tempRect.right = tempRect.left + getResources().getDimensionPixelOffset(R.dimen.space_130);
                if (tempRect.contains(rawX, rawY))
                {
                    if (leftIcon.isEnabled() && leftIcon.getVisibility() == View.VISIBLE)
                    {
                        leftIcon.performClick();
                    }
                    if (leftTextView.isEnabled() && leftTextView.getVisibility() == View.VISIBLE)
                    {
                        leftTextView.performClick();
                    }
                    if (leftView != null && leftView.getVisibility() == View.VISIBLE)
                    {
                        leftView.performClick();
                    }
                }
                break;
        }
        return true;
    }
}
