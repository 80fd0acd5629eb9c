/*
 * Popup with a fixed height that fills the screen width and lists strings. It highlights one
 * index, reports a tap to a listener and then closes. show fills in the items, the selected index
 * and the listener before setupList builds a new adapter, so it is the call that prepares the
 * list. Taps on the content background or the footer also dismiss it.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Color;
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

import java.util.ArrayList;

public class SelectPopupWindow extends PopupWindow {

	/**
	 * Row painted with the highlight colour. show sets it, and setupList's binder reads it for
	 * each row.
	 */
	public int selectedIndex=0;
	private ListView listView;
	private PopupItemListener listener;
	private ArrayList<String> items=new ArrayList<String>();
	private ItemListAdapter<String> adapter;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Hidden no-argument constructor, so the popup is only made through the Context constructor.
	 */
	private SelectPopupWindow(){}

	public SelectPopupWindow(Context context){
		super(context);
		inflater = LayoutInflater.from(context);
		this.context=context;
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// The height comes from a dimension resource read through the application-wide context,
		// not the context passed in.
		setHeight(AppBootstrap.getInstance().getContext().getResources()
				.getDimensionPixelOffset(R.dimen.space_540));
		// A background is set together with outside touch so that touches outside the popup can
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(inflater.inflate(
				R.layout.layout_popupwindow_main_list, null, false));
		initViews();
	}
	
	private void initViews() {
		View mTalkPop = getContentView();
		// 点击事件
		mTalkPop.setOnClickListener(new ClickListener() {
			
			@Override
			public void onClickInternal(View v) {
				SelectPopupWindow.this.dismiss();
			}
		});
		mTalkPop.findViewById(R.id.footer_view).setOnClickListener(
				new ClickListener() {
					@Override
					public void onClickInternal(View v) {
						SelectPopupWindow.this.dismiss();
					}
				});

		listView = (ListView)mTalkPop.findViewById(R.id.select_list);
	}

    public void setSelectListener(PopupItemListener l){
        listener = l;
    }
    
    /**
     * A new adapter is built on each show, so the list always reflects the latest items and
     * selected index.
     */
    private void setupList(){
        adapter = new ItemListAdapter<String>(items, R.layout.item_popup_main_list) {
            @Override
            public ArrayList<Integer> getClickableIds(final int position,
                                                      View convertView, ViewGroup parent, int groupId) {
            	TextView name = ((TextView) ViewFinder.findCachedView(convertView, R.id.name));
            	name.setText(getItem(position));
                // Non-selected rows are reset to white because recycled row views could still
                // carry the highlight.
                if (selectedIndex==position) {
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
				// The tapped row is highlighted at once. The listener, if any, gets the position
				// and string, and then the popup closes.
				v.setBackgroundColor(context.getResources().getColor(R.color.popwindowBackground));
				if(listener!=null){
					listener.onItemSelected(position, items.get(position));
				}
				SelectPopupWindow.this.dismiss();
			}
		});
    }
    
	public void show(View anchor , ArrayList<String> poplist, PopupItemListener selectListener, int index){
		items=poplist;
		selectedIndex=index;
		setSelectListener(selectListener);
		setupList();
		showAtAnchor(anchor) ;
	}
	
	/**
	 * The anchor's screen rectangle is computed and the popup is placed at x 0 with its top at the
	 * anchor's bottom edge. For example, an anchor at y 200 with height 48 gives bottom 247.
	 */
	public void showAtAnchor(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect anchor = new Rect();
		anchor.set(location[0], location[1], location[0] + v.getWidth(), location[1]
				+ v.getHeight()-1);//这里需要注意大小超过1的情况
		this.showAtLocation(v, 0, 0, anchor.bottom);
	}
	
	public interface PopupItemListener {
		void onItemSelected(int position, String item);
	}
	
}
