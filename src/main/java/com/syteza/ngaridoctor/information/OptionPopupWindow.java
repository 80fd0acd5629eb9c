/*
 * Shows a full-width, fixed-height list of string options just below an anchor view, with the
 * selected row drawn in blue with a check icon. Callers go through showWithItems, which stores the
 * labels and selection, installs the chosen-listener on the list, builds a fresh adapter over the
 * stored items and then positions the window under the anchor. Picking a row reports its index and
 * label, then dismisses; tapping the content background or the footer view also dismisses.
 * selectedIndex is shared between the adapter's row binding and setSelectedIndex, which refreshes
 * the rows once an adapter exists.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.article.R;

import java.util.ArrayList;

public class OptionPopupWindow extends PopupWindow {
    /**
     * Rows are compared with this index by position, so a value outside the list's range
     * highlights no row.
     */
    public int selectedIndex = 0;
    private LayoutInflater inflater;
    private ListView listView;
    private OnItemChosenListener itemChosenListener;
    private ItemListAdapter<String> adapter;
    /**
     * showWithItems replaces this reference with the caller's list, and the click handler reads
     * from it at click time.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private Context context;

    public OptionPopupWindow(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_540));
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // The layout is inflated without a parent, so the popup's own width and height decide its
        // size.
        View content = inflater.inflate(
                R.layout.layout_popupwindow_main_list, null, false);
        setContentView(content);
        // initViews reads getContentView(), so it must run after setContentView.
        initViews();
    }

    private void initViews() {
        View content = getContentView();
        // Clicks on the content area that no child handles close the popup.
        content.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        content.findViewById(R.id.footer_view).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        listView = (ListView) content.findViewById(R.id.select_list);
    }

    public void setItemChosenListener(OnItemChosenListener itemChosenListener) {
        this.itemChosenListener = itemChosenListener;
        // Each call installs a new item listener. Because the listener field is read at click
        // time, a null listener still dismisses the popup but reports nothing.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View v, int position, long id) {
                if (OptionPopupWindow.this.itemChosenListener != null)
                    OptionPopupWindow.this.itemChosenListener.onItemChosen(position, items.get(position));
                dismiss();
            }
        });
    }

    private void setupAdapter() {
        // A new adapter is built on each show so that it binds to the items reference that
        // showWithItems stored. This override binds each row's text and colour from selectedIndex
        // and returns null.
        adapter = new ItemListAdapter<String>(items, R.layout.ngr_article_item_text_check) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int layoutId) {
                TextView label = (TextView) ViewFinder.findCachedView(convertView, R.id.name);
                label.setText(getItem(position));
                // For example, with selectedIndex 2, row 2 gets blue text and the check drawable
                // at its end, while the other rows get no drawable and the secondary colour. Both
                // branches set both properties because convertView may be a recycled row.
                if (selectedIndex == position) {
                    label.setTextColor(label.getResources().getColor(R.color.textColorBlue));
                    label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ngr_article_check, 0);
                } else {
                    label.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    label.setTextColor(label.getResources().getColor(R.color.ngr_textColorSecondary));
                }
                return null;
            }
        };
        listView.setAdapter(adapter);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Before the first show there is no adapter yet, so only the field changes, and the next
        // setupAdapter picks it up.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * The order is listener, then a fresh adapter, then showing the window, so the list is fully
     * wired before it appears.
     */
    private void showWithListener(View target, OnItemChosenListener listener) {
        setItemChosenListener(listener);
        setupAdapter();
        showAnchored(target);
    }

    public void showWithItems(View target, ArrayList<String> labels, OnItemChosenListener listener, int selectedIndex) {
        if (items == null)
            items = new ArrayList<>();
        items = labels;
        // This must be set before showWithListener so the new adapter marks the right row.
        this.selectedIndex = selectedIndex;
        showWithListener(target, listener);
    }

    /**
     * 显示在控件锚点
     */
    public void showAnchored(View anchor) {
        int[] coordinates = new int[2];
        anchor.getLocationOnScreen(coordinates);
        Rect dropRect = new Rect();
        // For example, an anchor at screen y 200 with height 96 gives a bottom of 200 + 96 − 1 =
        // 295. Only that bottom value is used, and x stays 0 because the window is full width.
        dropRect.set(coordinates[0], coordinates[1], coordinates[0]
                + anchor.getWidth(), coordinates[1] + anchor.getHeight() - 1);
        // The y offset is a screen coordinate because the gravity is NO_GRAVITY.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, dropRect.bottom);
    }

    public interface OnItemChosenListener {
        public void onItemChosen(int index, String item);
    }
}
