/*
 * Shows a plain list of folder names when a "folderList" extra was read in resloveIntent. The
 * chise handler opens ImgFolderListActivity without extras.
 */
package com.android.sys.component.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.syslib.R;

import java.util.ArrayList;

public class MultiSelectMainDirActivity extends SysFragmentActivity {

	private ListView folderListView;
	private ArrayList<String> folderList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_multiselect);
		folderListView = (ListView) findViewById(R.id.listView1);
		// folderList is filled only by resloveIntent; when it is null, no adapter is set and the
		// list keeps the visibility its layout gives it.
		if (folderList != null) {
			folderListView.setVisibility(View.VISIBLE);
			ArrayAdapter<String> folderAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folderList);
			folderListView.setAdapter(folderAdapter);
		}
	}

	@Override
	public Object getInstanceParam(Object arg) {
		return null;
	}

	@Override
	public void handle(View v, Object arg) {
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void resloveIntent(Intent intent) {
		folderList = (ArrayList<String>) intent.getSerializableExtra("folderList");
	}

	/**
	 * Takes a single View argument, the signature a layout onClick attribute calls.
	 */
	public void chise(View v) {
		Intent intent = new Intent();
		intent.setClass(MultiSelectMainDirActivity.this, ImgFolderListActivity.class);
		startActivity(intent);
	}
}
