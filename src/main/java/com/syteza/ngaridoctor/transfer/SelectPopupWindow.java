/*
 * Shows a full-width popup list of strings just below an anchor view and reports the tapped row to
 * a listener. The constructor inflates the layout and sets up dismissal. show stores the items,
 * selected index and listener, builds a fresh adapter over them, then positions the window. A tap
 * highlights the row, passes its index and text to the listener, and dismisses the popup.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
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
import com.syteza.ngaridoctor.appoint.R;

import java.util.ArrayList;

public class SelectPopupWindow extends PopupWindow {

    private LayoutInflater inflater;
    private Context context;
    private ListView listView;
    private ItemListAdapter<String> adapter;
    private ArrayList<String> items = new ArrayList<String>();
    private OnItemSelectedListener itemSelectedListener;

    /**
     * Row drawn in the highlight color. show sets it, and a tap does not change it, so callers
     * pass the returned index back on the next show to keep the mark.
     */
    public int selectedIndex = 0;

    public interface OnItemSelectedListener {
        void onItemSelected(int index, String value);
    }

    /**
     * Blocks construction without a Context, which the public constructor's setup depends on.
     */
    private SelectPopupWindow() {

    }

    public SelectPopupWindow(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Focusable plus outside-touchable lets a tap outside the window or the back key close it
        // instead of passing through.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is fixed from a dimension resource read through the application context, not the
        // one passed in, so long lists scroll inside the ListView.
        setHeight(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_540));
        // PopupWindow needs a non-null background to react to outside touches on older platform
        // versions; a fully transparent one leaves the layout's own look.
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        View parent = inflater.inflate(R.layout.layout_popupwindow_main_list, null, false);
        setContentView(parent);
        initListeners();
    }


    private void initListeners() {
        View parent = getContentView();
        // Taps on the content root and on the footer both close the popup without calling the
        // listener.
        parent.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        parent.findViewById(R.id.footer_view).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        // The list is looked up once here; initAdapter attaches a new adapter to it on each show.
        listView = (ListView) parent.findViewById(R.id.select_list);

    }

    public void setOnItemSelectedListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    private void initAdapter() {
        // Rebuilt on every show so the adapter wraps the list passed in that call. showAtBottom on
        // its own reuses whatever adapter the last show installed, or none.
        adapter = new ItemListAdapter<String>(items, R.layout.item_popup_main_list) {

            @Override
            public ArrayList<Integer> getClickableIds(final int position, View convertView, ViewGroup parent, int itemType) {
                ((TextView) ViewFinder.findCachedView(convertView, R.id.name)).setText(getItem(position));
                // Each bound row sets its background in both branches, because a recycled view
                // would otherwise keep the highlight of the row it showed before.
                if (selectedIndex == position) {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                // No extra clickable child ids are returned; row clicks arrive through the item
                // click listener below.
                return null;
            }
        };
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String data) {
                // Colors the tapped row before the window closes; selectedIndex stays as it was.
                view.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                if (itemSelectedListener != null) {
                    // Reads the value by position from items, the same list the adapter wraps.
                    itemSelectedListener.onItemSelected(position, items.get(position));
                }
                dismiss();
            }
        });
    }

    /**
     * Order matters: items and selectedIndex must be set before initAdapter builds rows from them.
     * Example: items [A, B, C] with selectedIndex 1 shows B highlighted, and tapping C calls the
     * listener with (2, C).
     */
    public void show(View anchorView, ArrayList<String> items, OnItemSelectedListener itemSelectedListener, int selectedIndex) {
        this.items = items;
        this.selectedIndex = selectedIndex;
        setOnItemSelectedListener(itemSelectedListener);
        initAdapter();
        showAtBottom(anchorView);
    }

    /**
     * 显示在 anchorView控件底部
     *
     * @param anchorView
     */
    public void showAtBottom(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect = new Rect();
        // The bottom edge is the last pixel row of the anchor: for an anchor at y = 200 with
        // height 48, bottom = 200 + 48 - 1 = 247.
        anchorRect.set(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight() - 1);

        // Gravity 0 places the window by absolute screen coordinates. It starts at the left screen
        // edge with its top on that row, whatever the anchor's x.
        showAtLocation(anchorView, 0, 0, anchorRect.bottom);
    }


}
