/*
 * Shows a full-width popup of fixed height that lists two groups of tag strings as tappable text
 * views in two flow layouts, keeping one highlighted tag per group by its index. The constructor
 * inflates the layout, stores the lists and starting indices, and then calls populateTags, which
 * builds the views and wires the clicks. Each group's click listener restyles the previous child
 * as normal and the tapped one as selected, and updates that group's index field. The finish
 * button passes both current indices to the registered listener and dismisses the popup.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.resources.R;
import com.lidroid.xutils.view.FlowLayout;

import java.util.ArrayList;

public class ArticleTagPopupWindow extends PopupWindow {

    /**
     * Index of the highlighted child in diseaseFlow; a value outside 0..childCount-1, such as -1,
     * means none is highlighted, and the click listener then skips restyling a previous child.
     */
    private int diseaseSelected;
    private int otherSelected;

    private LayoutInflater inflater;

    FlowLayout diseaseFlow;
    FlowLayout otherFlow;

    ArrayList<String> diseaseTags;
    ArrayList<String> otherTags;

    /**
     * One instance is shared by every disease tag view; it reads the position from the Integer
     * view tag set in populateTags.
     */
    ClickListener diseaseClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            // The range check is needed because the starting index comes unchecked from the
            // constructor; with -1 nothing is reset and only the tapped view is styled.
            if (diseaseSelected >= 0 && diseaseSelected < diseaseFlow.getChildCount()) {
                TextView child = (TextView) diseaseFlow.getChildAt(diseaseSelected);
                child.setBackgroundResource(R.drawable.ngr_article_article_tag_nomal);
                child.setTextColor(child.getResources().getColor(R.color.ngr_textColorSecondary));
            }
            // Tapping the tag that is already selected resets it and then selects it again, so it
            // stays selected and a group can't be cleared by tapping.
            diseaseSelected = (int) v.getTag();
            TextView select = (TextView) v;
            select.setBackgroundResource(R.drawable.ngr_article_article_tag_selected);
            select.setTextColor(select.getResources().getColor(R.color.textColorBlue));
        }
    };

    /**
     * Works the same way as diseaseClickListener, but on otherFlow and otherSelected.
     */
    ClickListener otherClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            if (otherSelected >= 0 && otherSelected < otherFlow.getChildCount()) {
                TextView child = (TextView) otherFlow.getChildAt(otherSelected);
                child.setBackgroundResource(R.drawable.ngr_article_article_tag_nomal);
                child.setTextColor(child.getResources().getColor(R.color.ngr_textColorSecondary));
            }
            otherSelected = (int) v.getTag();
            TextView select = (TextView) v;
            select.setBackgroundResource(R.drawable.ngr_article_article_tag_selected);
            select.setTextColor(select.getResources().getColor(R.color.textColorBlue));
        }
    };

    private Context context;

    OnTagSelectListener selectListener;

    public interface OnTagSelectListener {

        /**
         * Receives the indices as they stand, which are the caller's starting values if nothing
         * was tapped, even when those are out of range.
         */
        void onConfirm(int diseaseTagPos, int otherTagPos);
    }


    /**
     * The selected positions are stored as given and only compared against list indices when the
     * views are built.
     */
    public ArticleTagPopupWindow(Context context, ArrayList<String> disease, ArrayList<String> other, int diseaseSelectedPos, int otherSelectedPos) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Focus and outside touch let the popup take key input and react to taps outside its
        // bounds.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height comes from a dimension resource read through the application context, not the
        // context passed in.
        setHeight(AppBootstrap.getInstance().getContext().getResources()
                .getDimensionPixelOffset(R.dimen.space_700));
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The content view has to be in place before populateTags, which looks up its children.
        setContentView(inflater.inflate(R.layout.ngr_article_view_selectatricletype_pop, null, false));
        diseaseTags = disease;
        otherTags = other;
        diseaseSelected = diseaseSelectedPos;
        otherSelected = otherSelectedPos;
        populateTags();
    }

    /**
     * Only the bottom of the anchor rectangle is used: bottom = top + height - 1, so an anchor at
     * y=200 with height 100 gives 299, and the popup's top-left is placed at (0, 299), covering
     * the anchor's last pixel row.
     */
    public void showBelow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        anchorRect.set(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight() - 1);
        super.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorRect.bottom);
    }

    private void populateTags() {
        View contentView = getContentView();
        this.diseaseFlow = (FlowLayout) contentView.findViewById(R.id.flowlayout_disease);
        // A tap on the root content view dismisses the popup; the tag views and the finish button
        // have their own listeners.
        contentView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        final ScrollView scrollView = (ScrollView) contentView.findViewById(R.id.scroll_view);
        // Runs once after the first layout: if the scroll content is shorter than the ScrollView,
        // the weight is dropped and the height set to the content height, so 300px of content in a
        // 600px ScrollView shrinks it to 300px. The listener removes itself at the end so later
        // layouts don't repeat this.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //将高度测量为wrap_content 的ScrollView改为合适的高度
                int scrollViewHeight = scrollView.getChildAt(0).getMeasuredHeight();
                if (scrollViewHeight < scrollView.getMeasuredHeight()) {
                    // The cast needs the ScrollView's parent to be a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView
                            .getLayoutParams();
                    layoutParams.weight = 0;
                    layoutParams.height = scrollViewHeight;
                    scrollView.setLayoutParams(layoutParams);
                }
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.otherFlow = (FlowLayout) contentView.findViewById(R.id.flowlayout_orthertag);
        View actionFinish = contentView.findViewById(R.id.action_finish);
        actionFinish.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // With no listener set, finish only dismisses.
                if (selectListener != null) {
                    selectListener.onConfirm(diseaseSelected, otherSelected);
                }
                dismiss();
            }
        });
        // One TextView per disease tag; the dimension is converted from pixels to sp and applied
        // in sp units, so the rendered size matches the dimension resource.
        for (int i = 0, len = diseaseTags.size(); i < len; i++) {
            TextView textView = new TextView(contentView.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.pxToSp(AppBootstrap.getInstance().getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.textsize_28)));
            textView.setText(diseaseTags.get(i));
            if (diseaseSelected == i) {
                textView.setBackgroundResource(R.drawable.ngr_article_article_tag_selected);
                textView.setTextColor(contentView.getResources().getColor(R.color.textColorBlue));
            } else {
                textView.setBackgroundResource(R.drawable.ngr_article_article_tag_nomal);
                textView.setTextColor(contentView.getResources().getColor(R.color.ngr_textColorSecondary));
            }
            // The view tag holds the list index, which the click listener reads back as the new
            // selection.
            textView.setTag(i);
            textView.setOnClickListener(diseaseClickListener);
            diseaseFlow.addView(textView);
        }
        // Builds the other group in the same way, wired to otherClickListener and otherFlow.
        for (int i = 0, len = otherTags.size(); i < len; i++) {
            TextView textView = new TextView(contentView.getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DisplayUtils.pxToSp(AppBootstrap.getInstance().getContext().getResources()
                    .getDimensionPixelOffset(R.dimen.textsize_28)));
            textView.setText(otherTags.get(i));
            if (otherSelected == i) {
                textView.setBackgroundResource(R.drawable.ngr_article_article_tag_selected);
                textView.setTextColor(contentView.getResources().getColor(R.color.textColorBlue));
            } else {
                textView.setBackgroundResource(R.drawable.ngr_article_article_tag_nomal);
                textView.setTextColor(contentView.getResources().getColor(R.color.ngr_textColorSecondary));
            }
            textView.setTag(i);
            textView.setOnClickListener(otherClickListener);
            otherFlow.addView(textView);
        }
    }

    /**
     * Must be set before the finish button is tapped for the selection to be reported.
     */
    public void setSelectListener(OnTagSelectListener listener) {
        selectListener = listener;
    }
}
