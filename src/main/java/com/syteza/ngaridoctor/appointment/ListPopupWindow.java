/*
 * Shows a full-width popup list of strings just below an anchor view and reports the tapped row.
 * show() stores the items, the highlighted index and the listener, rebuilds the adapter, and
 * places the popup through showAt. The adapter highlights the row at selectedIndex; a tap recolors
 * that row, notifies the listener with its index and text, and dismisses. Taps on the content root
 * or the footer view also dismiss, so every way out closes the popup.
 */
package com.syteza.ngaridoctor.appointment;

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
import com.syteza.ngaridoctor.resources.R;

import java.util.ArrayList;

public class ListPopupWindow extends PopupWindow {


    private LayoutInflater inflater;
    private ListView listView;
    private ItemListAdapter<String> adapter;
    private OnItemSelectListener listener;
    /**
     * Read by the adapter each time a row is bound. It is set by show() before the adapter is
     * built.
     */
    public int selectedIndex =0;
    private ArrayList<String> items = new ArrayList<>();
    private Context context;

    private ListPopupWindow() {

    }

    public ListPopupWindow(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
        this.context = context;
        setFocusable(true);
        setTouchable(true);
        // Outside touches can dismiss the popup; the transparent background drawable set below is
        // what PopupWindow uses to detect them.
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height comes from the space_540 dimension, read through the application context's
        // resources.
        setHeight(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_540));
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(inflater.inflate(R.layout.layout_popupwindow_main_list, null, false));
        bindViews();
    }

    private void bindViews() {

        View contentView = getContentView();
        // Taps on the root outside the list dismiss the popup; the footer view below does the
        // same.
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

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelected(int index, String item);
    }

    private void setupAdapter() {
        // A new adapter is built on every show() so that it wraps the list passed in that call.
        adapter = new ItemListAdapter<String>(items, R.layout.item_popup_main_list) {

            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int type) {
                // Rows are bound here: the name text is set and the background is chosen for this
                // position.
                TextView textView = (TextView) ViewFinder.findCachedView(convertView, R.id.name);
                textView.setText(getItem(position));
                // Both branches set a color because list rows are recycled, so a row reused from
                // the selected position must be reset to white.
                if(selectedIndex ==position){
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                }else{
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                return null;
            }

        };
        listView.setAdapter(adapter);

        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String item) {
                // Highlights the tapped row at once, before the listener runs and the popup
                // closes.
                v.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                if (listener != null) {
                    // Looks up the text in the list stored by show(), so position indexes that
                    // same list.
                    listener.onItemSelected(position, items.get(position));
                }
                dismiss();

            }
        });
    }

    /**
     * Order matters: items and selectedIndex must be set before setupAdapter reads them. show()
     * also replaces any listener set earlier.
     */
    public void show(View anchor, ArrayList<String> items, OnItemSelectListener listener, int selectedIndex) {
        this.items = items;
        this.selectedIndex =selectedIndex;
        setOnItemSelectListener(listener);
        setupAdapter();
        this.showAt(anchor);

    }

    /**
     * Places the popup's top edge on the anchor's last pixel row. For example, an anchor at screen
     * y 300 with height 96 gives bottom 300+96-1 = 395, so the popup opens at y 395 with x 0.
     */
    public void showAt(View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchorView.getWidth(),
                        location[1] + anchorView.getHeight()-1);
        showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, anchorRect.bottom);

    }

}
