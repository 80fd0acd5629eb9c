/*
 * Shows a full-width, transparent-backed popup list of strings just below an anchor view and
 * reports the one the user taps. Each show call replaces the items, the highlighted index and the
 * listener, then builds a fresh adapter, so earlier data is dropped. Tapping a row stores its
 * index, calls the listener and dismisses; tapping the root view, the footer or outside the window
 * dismisses without a callback.
 */
package com.syteza.ngaridoctor.patient.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.sys.component.adapter.ItemListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;

public class SingleSelectPopup extends PopupWindow {
    private ListView listView;

    private Context context;
    private LayoutInflater inflater;
    private OnItemSelectListener itemSelectListener;
    private ArrayList<String> items = new ArrayList<>();
    private ItemListAdapter<String> adapter;
    /**
     * Index of the highlighted row, readable by callers after a pick; an index outside the list
     * highlights no row.
     */
    public int selectedIndex = 0;

    private SingleSelectPopup() {

    }

    public SingleSelectPopup(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Focusable and outside-touchable with a non-null background drawable, so a touch outside
        // or the back key dismisses the popup.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height comes from the space_540 dimension resolved through the application-wide context
        // rather than the one passed in.
        int height = AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_540);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setContentView(
                inflater.inflate(R.layout.layout_popupwindow_main_list, null, false)
        );
        initViews();

    }

    private void initViews() {
        View view = getContentView();

        view.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.footer_view).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.select_list);


    }

    public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }


    private void initAdapter() {

        adapter = new ItemListAdapter<String>(items, R.layout.ngr_patient_item_pop_singleselect_text) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View itemView, ViewGroup parent, int viewType) {


                TextView tvTitle =
                        ViewFinder.findCachedView(itemView, R.id.tv_title);
                tvTitle.setText(getItem(position));
                // The selected row gets blue text and a check icon on its right; every other row
                // has its icon cleared and the primary text colour restored, which matters because
                // recycled row views keep their last styling.
                if (selectedIndex == position) {
                    tvTitle.setTextColor(itemView.getResources().getColor(R.color.textColorBlue));

                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ngr_patient_check, 0);
                } else {
                    tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tvTitle.setTextColor(itemView.getResources().getColor(R.color.ngr_textColorPrimary));
                }


                return null;
            }
        };

        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<String>() {
            @Override
            public void onItemClick(View itemView, int position, String item) {
                // The index is stored and the list refreshed before the listener runs, so
                // selectedIndex already holds the new pick when the callback reads it; a null
                // listener is skipped.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position, items.get(position));
                }
                dismiss();
            }
        });
    }


    public void show(View screenView, ArrayList<String> data, OnItemSelectListener itemSelectListener, int selectedIndex) {
        this.items = data;
        this.selectedIndex = selectedIndex;

        setItemSelectListener(itemSelectListener);

        initAdapter();

        showAtBottomOf(screenView);
    }

    /**
     * 在底部显示 弹框 的方法
     */
    public void showAtBottomOf(View screenView) {
        int[] location = new int[2];
        screenView.getLocationOnScreen(location);
        // The Rect bottom is the anchor's last pixel row on screen: an anchor at y 200 with height
        // 100 gives 299, and the popup's top-left is placed at x 0, y 299 in screen coordinates.
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + screenView.getWidth(), location[1]
                        + screenView.getHeight() - 1);
        this.showAtLocation(screenView, Gravity.NO_GRAVITY, 0, anchorRect.bottom);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int selectedIndex, String selectedItem);
    }


}
