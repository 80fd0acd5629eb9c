/*
 * Hosts a pull-to-refresh list of follow-up history rows whose adapter shares the historyList
 * instance created in onCreate. Pulling down resets the page offset, clears the list and
 * re-enables load more. Scrolling to the end advances the offset unless a load is already running
 * or hasMore is false. Both paths, and the first display, go through loadData with a refresh flag.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.patient.data.FollowUpHistoryAdapter;
import com.lidroid.xutils.util.LogUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

public class DataVisualizationActivity extends SysFragmentActivity{

	private PtrClassicFrameLayout refreshFrame;
	private ListView listView;
	private FollowUpHistoryAdapter adapter;
	private ArrayList<GetHistoryList> historyList;
	public static int PAGE_SIZE = 10;
	public static int activeCount = 0;
	private boolean hasMore = true;
	private String filter = "";
	/**
	 * Row offset for paging, not a page number: it goes 0, 10, 20 on successive load-more calls
	 * and back to 0 on refresh.
	 */
	public int pageIndex = 0;
	private boolean loadingMore;
	RefreshHandler refreshHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ngr_patient_activity_data_formlist);
		// Must exist before initList, because the adapter wraps this same list, so clearing or
		// adding to it changes what the list shows.
		historyList = new ArrayList<GetHistoryList>();
		initList();
		loadData(true);
	}
	
	private void initList() {
		refreshFrame = (PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
		refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
		refreshHandler.setAutoRefresh(false);
		refreshHandler.setLoadMoreEnabled(true);
		refreshHandler.setRefreshEnabled(true);
		refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
			
			@Override
			public void onRefresh() {
				pageIndex = 0;
				historyList.clear();
				refreshHandler.setLoadMoreEnabled(true);
				loadData(false);
			}
		});
		refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Drops the event while a load is in progress or once no further data is expected.
				if (loadingMore || !hasMore)
					return;
				LogUtils.i("sIndex++++" + pageIndex);
				loadingMore = true;
				pageIndex += 10;
				loadData(false);
			}
		});
		listView = refreshHandler.getListView();
		adapter = new FollowUpHistoryAdapter(this, historyList);
		listView.setAdapter(adapter);
		listView.setScrollbarFadingEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void loadData(boolean refresh) {
		 
	}
}
