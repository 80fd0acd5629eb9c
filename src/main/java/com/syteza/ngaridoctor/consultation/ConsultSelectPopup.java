/*
 * Shows a full-width list popup of strings just below an anchor view and reports the row the user
 * taps. show() stores the list, the highlighted index and the listener, then installs the click
 * handler, builds a fresh adapter over that list and positions the window, in that order. The row
 * whose position equals selectedIndex is drawn highlighted. Tapping a row calls the listener with
 * its index and text and then closes the popup, while taps on the content area or the footer close
 * it without a callback.
 */
package com.syteza.ngaridoctor.consultation;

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

import java.util.ArrayList;

/**
 * 选择popup.
 *
 */
public class ConsultSelectPopup extends PopupWindow {
    private ListView listView;
    private LayoutInflater inflater;
    private OnSelectListener selectListener;
    private ArrayList<String> items = new ArrayList<String>();
    private ItemListAdapter<String> adapter;
    private Context context;
    /**
     * Row the adapter draws highlighted; a value outside 0..size-1, such as -1, highlights no row.
     */
    public int selectedIndex = 0;

    private ConsultSelectPopup() {
    }

    public ConsultSelectPopup(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗口的高

        setHeight(this.context.getResources().getDimensionPixelOffset(R.dimen.space_540));

        // PopupWindow needs a background drawable on older platform versions before outside
        // touches can dismiss it; this one is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(inflater.inflate(R.layout.layout_popupwindow_main_list, null, false));
        setupViews();

    }

    private void setupViews() {
        View contentView = getContentView();
        // Taps that land on the root rather than on a list row close the popup with no selection.
        contentView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.footer_view).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }

        });
        listView = (ListView) contentView.findViewById(R.id.select_list);
    }

    public interface OnSelectListener {
        void onItemSelected(int index, String item);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
        // A new item listener is installed on every call, so only the latest selectListener gets
        // reported.
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClickInternal(AdapterView<?> parent, View view, int position, long id) {
                // Colors the tapped row at once as feedback before the popup is dismissed.
                view.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                if (ConsultSelectPopup.this.selectListener != null) {
                    // The text comes from the list passed to the latest show(), indexed by the
                    // clicked position, and the callback runs before dismiss().
                    ConsultSelectPopup.this.selectListener.onItemSelected(position, items.get(position));
                }
                dismiss();
            }
        });
    }

    private void setupAdapter() {
        // A new adapter is built on every show, so the rows reflect the current items and
        // selectedIndex.
        adapter = new ItemListAdapter<String>(items, R.layout.ngr_consult_item_popup_main_list) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View view, ViewGroup parent, int resId) {
                TextView name = (TextView) ViewFinder.findCachedView(view, R.id.name);
                name.setText(getItem(position));
                // Both branches set every color, so a recycled row never keeps another row's look;
                // with selectedIndex 2, only the third row gets blue text on the popup background.
                if (ConsultSelectPopup.this.selectedIndex == position) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                    name.setTextColor(ConsultSelectPopup.this.context.getResources().getColor(R.color.textColorBlue));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                    name.setTextColor(ConsultSelectPopup.this.context.getResources().getColor(R.color.ngr_textColorSecondary));
                }
                return null;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 显示弹出窗口
     *
     * @param parent
     */
    private void showPopup(View parent, OnSelectListener selectListener) {
        setOnSelectListener(selectListener);
        setupAdapter();
        showAtAnchor(parent);
    }

    public void show(View anchorView, ArrayList<String> items, OnSelectListener selectListener, int selectedIndex) {
        if (null == ConsultSelectPopup.this.items) {
            this.items = new ArrayList<String>();
        }
        // The caller's list object is kept as is and shared with the adapter, not copied.
        this.items = items;
        this.selectedIndex = selectedIndex;
        showPopup(anchorView, selectListener);
    }

    /**
     * 在指定控件下方弹出
     *
     * @param v
     */
    private void showAtAnchor(View v) {
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);

        Rect rect = new Rect();
        // rect.bottom is the anchor's last pixel row, so an anchor at y 200 with height 48 gives
        // 247.
        rect.set(pos[0], pos[1], pos[0] + v.getWidth(), pos[1]
                + v.getHeight() - 1);

        // Places the popup at the left screen edge with its top on that row, so its first row
        // covers the anchor's bottom pixel row.
        showAtLocation(v, Gravity.NO_GRAVITY, 0, rect.bottom);
    }


}
