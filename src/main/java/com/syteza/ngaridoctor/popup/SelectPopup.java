/*
 * Drop-down list of strings shown just below an anchor view, filling the screen width and, as
 * touch area, the height below the title and status bars. show stores the items and selected
 * index, wires the select listener, builds a fresh adapter and positions the window; the adapter
 * highlights the row at selectedIndex. Tapping a row reports its position and text to the listener
 * and dismisses; tapping the empty background or the footer just dismisses. The constructor casts
 * its Context to Activity, so it must be given an Activity.
 */
package com.syteza.ngaridoctor.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.DisplayUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.ArrayList;

public class SelectPopup extends PopupWindow {

    /**
     * Row highlighted by the adapter; any value that matches no position highlights nothing.
     */
    public int selectedIndex = 0;


    private LayoutInflater inflater;
    private OnSelectListener selectListener;
    private Context context;

    private ItemListAdapter<String> adapter;

    /**
     * Unused by the class itself; only the Context constructor sets the popup up.
     */
    private SelectPopup() {
    }

    public SelectPopup(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        setFocusable(true);

        setTouchable(true); // 设置触摸
        setOutsideTouchable(true); // 设置外部点击可消失
        // 宽度铺满屏幕，高度为屏幕高度减去标题栏和状态栏高度
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // For example a 1920 px screen, 144 px top bar and 72 px status bar give a 1704 px popup.
        setHeight(DisplayUtils.getScreenHeight() - (int)context.getResources().getDimension(R.dimen.top_bar_height)
                - DisplayUtils.getStatusBarHeight((Activity)context));

        // 设置允许在外点击消失
        setBackgroundDrawable(new ColorDrawable(0x11000000));// 设置了背景之后，点击空白处会自动消失
        View popwindowView = inflater.inflate(R.layout.layout_popupwindow_main_list, null, false); // 配置弹窗内容布局
        setContentView(popwindowView);
        initViews();
    }

    /**
     * A tap anywhere on the content view outside the list dismisses the popup.
     */
    private void initViews() {
        View popwindowView = getContentView();
        popwindowView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {

                dismiss();
            }
        });

        popwindowView.findViewById(R.id.footer_view).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {

                dismiss();
            }
        });
        // setOnSelectListener and initAdapter depend on this field being set here.
        listView = (ListView) popwindowView.findViewById(R.id.select_list);
    }

    public void setOnSelectListener(OnSelectListener listener) {

        this.selectListener = listener;
        // Replaces any previous item listener; items is read at click time, so it reports the list
        // most recently passed to show.
        listView.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                view.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                if (selectListener != null)
                    selectListener.onItemSelected(position, items.get(position));
                dismiss();
            }
        });

    }

    public interface OnSelectListener {

        void onItemSelected(int position, String item);
    }

    private ListView listView;

    private ArrayList<String> items = new ArrayList<>();


    private void initAdapter() {

        // A new adapter is built on every show; getClickableIds is used here to bind each row and
        // returns no clickable ids.
        adapter = new ItemListAdapter<String>(items, R.layout.item_popup_main_list) {

            @Override
            public ArrayList<Integer> getClickableIds(final int position, final View convertView, ViewGroup parent, final int itemType) {
                TextView mName = (TextView) ViewFinder.findCachedView(convertView, R.id.name);

                mName.setText(getItem(position));


                if (selectedIndex == position) {
                    convertView.setBackgroundColor(context.getResources().getColor
                            (R.color.popwindowBackground));
                    mName.setTextColor(context.getResources().getColor(R.color.textColorBlue));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    mName.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
                }

                return null;
            }
        };

        listView.setAdapter(adapter);
    }

    private void setupAndShow(View anchor, OnSelectListener listener) {
        setOnSelectListener(listener);
        initAdapter();
        showBelowView(anchor);
    }

    /**
     * items becomes the caller's list itself rather than a copy, so later changes to strs show up
     * in clicks; a null strs fails in showBelowView at items.size().
     */
    public void show(View anchor, ArrayList<String> strs, OnSelectListener listener, int index) {
        if (items == null)
            items = new ArrayList<>();
        items = strs;
        selectedIndex = index;
        setupAndShow(anchor, listener);
    }


    private void showBelowView(View anchor) {
        // More than seven items cap the list at the space_800 height so it scrolls; eight items
        // get the fixed height, seven wrap their content.
        if (items.size() > 7) {
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_800)));
        } else {
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The popup's top edge is placed on the anchor's last pixel row: an anchor at y 200 that
        // is 100 px tall gives a bottom of 299; x is 0 so it starts at the screen's left edge.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0]
                + anchor.getWidth(), location[1] + anchor.getHeight() - 1);

        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorRect.bottom);
    }
}
