/*
 * Full-width drop-down of string choices shown just below an anchor view, with the current choice
 * highlighted. show stores the items, selected index and listener, builds a new adapter over them,
 * then places the window. Tapping a row reports its index and text to the listener and dismisses;
 * taps on the backdrop or footer only dismiss.
 */
package com.syteza.ngaridoctor.hospitalappointment.popup;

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

public class PopupSelectWindow extends PopupWindow {

    private ListView listView;

    private ItemListAdapter<String> adapter;
	/**
	 * Index of the row drawn with popwindowBackground; set on every show and read while binding
	 * rows.
	 */
	public int selectedIndex = 0;
	private ArrayList<String> items = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context context;

    /**
     * Hidden so the window cannot be built without a Context.
     */
    private PopupSelectWindow() {
    }

    public PopupSelectWindow(Context context) {
            super(context);
            inflater= LayoutInflater.from(context);
            this.context = context;
            // Focusable and outside-touchable, so a tap outside the window closes it.
            setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed height from space_540, resolved through the application context rather than the
        // passed one.
        setHeight(AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_540));
        // Fully transparent colour (alpha 0), so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0x0000000));
        View menuView = inflater.inflate(R.layout.layout_popupwindow_main_list, null, false);
        setContentView(menuView);
        initViews();

    }

    private void initViews() {
        View rootView = getContentView();
        // The root fills the window around the list, so a tap on that backdrop closes it.
        rootView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.footer_view).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                dismiss();
            }
        });
        listView = (ListView) rootView.findViewById(R.id.select_list);
    }

    private OnSelectListener listener;

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }


    private void setupAdapter() {
        // Rebuilt on every show so it wraps the current items; getClickableIds binds each row here
        // and returns null.
        adapter = new ItemListAdapter<String>(items, R.layout.item_popup_main_list) {
            @Override
            public ArrayList<Integer> getClickableIds(final int position, View convertView, ViewGroup parent, int viewType) {
                TextView titleView = (TextView) ViewFinder.findCachedView(convertView, R.id.name);
                titleView.setText(getItem(position));
                // Both branches set a colour because a recycled row may still carry the previous
                // highlight.
                if (selectedIndex == position) {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
                return null;
            }
        };//adapter
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ItemListAdapter.ItemClickListener<String>() {
           @Override
           public void onItemClick(View convertView, int position, String data) {
                // Highlights the tapped row, passes its position and text to the listener if one
                // is set, then closes.
                convertView.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
                if (listener != null) {
                    listener.onSelect(position, items.get(position));
                }
                dismiss();
         }
        });
    }

    /**
     * Items, index and listener are set before setupAdapter, which reads them while building the
     * adapter.
     */
    public void show(View view , ArrayList<String> item , OnSelectListener onSelectListener,int index){
        this.items =item;
        selectedIndex = index;
        setListener(onSelectListener);
        setupAdapter();
        showBelow(view);
    }

    /**
     * Places the top edge at the anchor's top plus height minus 1; e.g. top 200 and height 48 give
     * y 247, the anchor's last pixel row. With NO_GRAVITY the offsets count from the screen's
     * top-left, and x is 0 because the window spans the width.
     */
    public void showBelow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight()-1);
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, anchorRect.bottom);
    }

    public interface OnSelectListener {
        public void onSelect(int index, String type);
    }

}
