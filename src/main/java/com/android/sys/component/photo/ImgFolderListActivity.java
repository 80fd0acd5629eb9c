/*
 * Lists the image folders found by PhotoLoader, each with a thumbnail path, name and file count.
 * On creation it first opens ImgMultiSelectActivity with no folder, which makes that screen show
 * images from every folder. Tapping a folder opens the same screen limited to that folder. Both
 * launches forward the caller's class name, maximum count, selected list and index, which are read
 * in resloveIntent. Folders are scanned on a background thread; rows are added on the main thread
 * through the static handler, and the adapter is then refreshed.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.syslib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFolderListActivity extends SysFragmentActivity implements AdapterView.OnItemClickListener {

	private List<HashMap<String, String>> folderItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, and it refers to the static adapter, so a refresh always reaches the adapter of the
	 * most recently created instance.
	 */
	private static Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			folderAdapter.notifyDataSetChanged();
		}
	};
	private static PhotoFolderAdapter folderAdapter;
	private ListView listView;
	private PhotoLoader folderScanner;
	private List<FileTraversal> folders;
	private String sourceClassName;
	private int maxCount;
	private ArrayList<String> selectedList;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_folder_list);
		// Runs before the list is set up, so the all-images grid opens on top and this folder list
		// appears only when the user goes back.
		launchMultiSelect();
		listView = (ListView) findViewById(R.id.listView1);
		folderScanner = new PhotoLoader(this);
		folderAdapter = new PhotoFolderAdapter(this, folderItems);
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(this);
		TextView rightText = (TextView) findViewById(R.id.righttext);
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadFolders();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears every pending post and message on the shared handler, including a row-adding
		// runnable that has not run yet.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void resloveIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		// These keys must match the ones written below and the ones read by
		// ImgMultiSelectActivity.
		sourceClassName = bundle.getString("inputClassName");
		maxCount = bundle.getInt("maxCount");
		selectedList = (ArrayList<String>) bundle.getSerializable("size");
		currentIndex = bundle.getInt("currIndex");
	}

	private void launchMultiSelect() {
		Intent intent = new Intent(ImgFolderListActivity.this, ImgMultiSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("inputClassName", sourceClassName);
		bundle.putInt("maxCount", maxCount);
		bundle.putSerializable("size", selectedList);
		bundle.putInt("currIndex", currentIndex);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ImgFolderListActivity.this, ImgMultiSelectActivity.class);
		Bundle bundle = new Bundle();
		// Rows are built in the same order as folders, so a list position indexes the matching
		// FileTraversal.
		bundle.putParcelable("path", folders.get(position));
		bundle.putString("inputClassName", sourceClassName);
		bundle.putInt("maxCount", maxCount);
		bundle.putSerializable("size", selectedList);
		bundle.putInt("currIndex", currentIndex);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void loadFolders() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; folderItems is filled on the main thread through
				// uiHandler, which then refreshes. If groupByFolder returns null, nothing is added
				// and no refresh is sent.
				folders = folderScanner.groupByFolder();
				if (folders != null) {
					final List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> map;
					for (int i = 0; i < folders.size(); i++) {
						map = new HashMap<String, String>();
						// Shown as a count in parentheses, for example 12 files gives "( 12 )".
						map.put("folder_file_count", "( " + folders.get(i).filePaths.size() + " )");
						// The folder's first file serves as its thumbnail path, so each folder
						// needs at least one file path.
						map.put("folder_path", folders.get(i).filePaths.get(0) == null ? null : folders.get(i).filePaths.get(0));
						map.put("folder_name", folders.get(i).folderName);
						items.add(map);
					}
					// Adding to folderItems inside the posted runnable keeps changes to the
					// adapter's backing list on the main thread. The empty message then triggers
					// notifyDataSetChanged.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							folderItems.addAll(items);
							uiHandler.sendEmptyMessage(0);
						}
					});
				}

			}
		}).start();

	}

}
