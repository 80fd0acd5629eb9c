/*
 * Shows a grid of images for multi-selection. Without a "path" extra it scans every folder; with
 * one it lists only that folder. Either way a background thread fills folderImages and posts
 * "updateAdapter", and the main-thread handler then builds the grid adapter. Checking an image
 * adds its path to selectedPaths, up to maxCount minus the paths the caller already holds.
 * refreshSelectionView then updates the title and enables confirm only when something is selected.
 * Confirm posts a PhotoEvent carrying the merged list, and a PhotoPreviewEvent replaces the
 * current selection.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.ImageUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.ActivityStack;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImgMultiSelectActivity extends SysFragmentActivity {

	private List<FileTraversal> folders;
	private GridView gridView;
	private FileTraversal folder;
	private PhotoLoader folderScanner;
	private Button confirmButton;
	private TextView rightText;
	private View.OnClickListener confirmClickListener;
	private int maxCount;
	private TextView titleView;
	protected ArrayList<String> selectedPaths = new ArrayList<String>();
	List<String> folderImages;
	/**
	 * Resolves the path from folderImages when it has entries, otherwise from the single folder's
	 * list. Position is the adapter position in that list.
	 */
	PhotoSelectAdapter.OnCheckChangeListener itemCheckListener = new PhotoSelectAdapter.OnCheckChangeListener() {

		@Override
		public void onCheckChanged(View v, int position, CheckBox checkBox) {
			String path;
			if (null != folderImages && folderImages.size() > 0) {
				path = folderImages.get(position);
			} else {
				path = folder.filePaths.get(position);
			}

			if (checkBox.isChecked()) {
				// 判断是否超出可选择总数

				if (initialPaths == null) {
					// The limit counts paths passed in by the caller. With maxCount 9 and 3
					// initial paths, 6 may be picked here; checking a seventh unticks the box and
					// shows "最多选择6张".
					if (checkMaxSelection(checkBox, 0)) {
						return;
					}
				} else {
					if (checkMaxSelection(checkBox, initialPaths.size())) {
						return;
					}
				}
				selectedPaths.add(path);

			} else {
				// Removes the path by value, so its position in the list does not matter.
				selectedPaths.remove(path);
			}
			refreshSelectionView();
		}
	};
	private int currentIndex;
	private ArrayList<String> initialPaths;
	private PhotoSelectAdapter gridAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_grid);
		// Needed to receive the "updateAdapter" string and PhotoPreviewEvent. Registered before
		// the loading thread starts, so its event cannot arrive first. Unregistered in onDestroy.
		EventBus.getDefault().register(this);
		gridView = (GridView) findViewById(R.id.gridView1);
		folderScanner = new PhotoLoader(this);
		Bundle extras = getIntent().getExtras();
		final String className = extras.getString("inputClassName");
		initialPaths = (ArrayList<String>) extras.getSerializable("size");
		maxCount = extras.getInt("maxCount");
		currentIndex = extras.getInt("currIndex");
		folder = extras.getParcelable("path");
		if (folder == null) {
			loadFolderList();
		} else {
			folders = new ArrayList<FileTraversal>();
			folders.add(folder);
			loadFolderImages(folders);
		}
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 0 is the idle scroll state: image loading resumes once scrolling stops and
				// pauses while the grid moves.
				if (scrollState == 0)
					ImageUtils.createBitmapUtils(ImgMultiSelectActivity.this).resume();
				else
					ImageUtils.createBitmapUtils(ImgMultiSelectActivity.this).pause();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		confirmButton = (Button) findViewById(R.id.button);
		rightText = (TextView) findViewById(R.id.righttext);
		titleView = (TextView) findViewById(R.id.title);
		confirmClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Appends to the caller's list in place. With no initial list, selectedPaths
				// itself is sent.
				if (initialPaths != null) {
					initialPaths.addAll(selectedPaths);
				} else {
					initialPaths = selectedPaths;
				}
				EventBus.getDefault().post(new PhotoEvent(className, initialPaths, currentIndex));
				ActivityStack.finishBetween(ImgFolderListActivity.class, ImgFolderListActivity.class);
				finish();
			}
		};
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes only this screen and posts nothing, so the caller gets no PhotoEvent.
				finish();
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the folder-list screens and this one without posting an event.
				ActivityStack.finishActivities(ImgFolderListActivity.class);
				finish();
			}
		});
	}

	private void loadFolderList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				folders = folderScanner.groupByFolder();
				// Collects the image paths from every scanned folder into one list for the grid.
				folderImages = folderScanner.listImagePaths(folders);
				EventBus.getDefault().post("updateAdapter");
			}
		}).start();

	}

	private void loadFolderImages(final List<FileTraversal> folder) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				folderImages = folderScanner.listImagePaths(folder);
				EventBus.getDefault().post("updateAdapter");
			}
		}).start();

	}

	@Override
	public Object getInstanceParam(Object arg) {
		return null;
	}

	@Override
	public void handle(View v, Object arg) {

	}

	@Override
	public void resloveIntent(Intent intent) {

	}

	/**
	 * 检查最大可选的数
	 * 
	 * @param checkBox 当前勾选的复选框
	 * @param count 已选的数量
	 * @return 是否已达到上限
	 */
	private boolean checkMaxSelection(CheckBox checkBox, int count) {
		// Returns true and unticks the box once the selection already fills the remaining room,
		// maxCount minus count.
		if (selectedPaths.size() >= (maxCount - count)) {
			checkBox.setChecked(false);
			ToastHelper.showInContext(ImgMultiSelectActivity.this, "最多选择" + (maxCount - count) + "张", 1000);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(PhotoPreviewEvent event) {
		// Adopts the event's list as the selection and pushes it into the grid. The adapter must
		// already exist, so this event is expected only after "updateAdapter" has been handled.
		selectedPaths = event.mNewestList;
		gridAdapter.selectPaths(selectedPaths);
		gridAdapter.notifyDataSetChanged();
		refreshSelectionView();
	}

	public void onEventMainThread(String event) {
		if ("updateAdapter".equals(event)) {
			// Builds a new adapter on each update with the current folderImages and the same check
			// listener.
			gridAdapter = new PhotoSelectAdapter(ImgMultiSelectActivity.this, folderImages, itemCheckListener, maxCount);
			gridView.setAdapter(gridAdapter);
		}
	}

	public void refreshSelectionView() {
		if (selectedPaths.size() == 0) {
			titleView.setText("所有图片");
		} else {
			titleView.setText("已选择( " + selectedPaths.size() + " )张图片");
		}
		confirmButton.setTextColor(selectedPaths.size() > 0 ? getResources().getColor(R.color.textColorBlue) : getResources().getColor(R.color.textColorHint));
		// With an empty selection the listener is removed, so pressing confirm does nothing.
		confirmButton.setOnClickListener(selectedPaths.size() > 0 ? confirmClickListener : null);

	}

	/**
	 * Carries the newest selection back to this screen, which replaces its own list with it.
	 */
	public static class PhotoPreviewEvent implements Serializable {

		public ArrayList<String> mNewestList;

		public PhotoPreviewEvent(ArrayList<String> mNewestList) {
			this.mNewestList = mNewestList;
		}
	}

}
