/*
 * Maps request codes to callbacks for activities started with startActivityForResult.
 * startForResult assigns a fresh code and stores the callback. The owning activity must pass its
 * onActivityResult arguments to handleActivityResult, which runs the matching callback once and
 * then drops it.
 */
package com.android.sys.component.hintview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.android.sys.component.SysFragmentActivity;

/**
 *startActivityForResult Helper
 */

public class ActivityResultHelper {

	private SparseArray<ActivityResultCallback> pendingCallbacks = new SparseArray<>();
	/**
	 * Incremented before each use, so the first request code handed out is 16.
	 */
	private int requestCode = 15;
	private SysFragmentActivity activity;

	public ActivityResultHelper(SysFragmentActivity activity) {
		this.activity = activity;
	}

	public void startForResult(Intent intent, ActivityResultCallback callback) {
		requestCode++;
		pendingCallbacks.put(requestCode, callback);
		activity.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityResultCallback callback = pendingCallbacks.get(requestCode);
		if(callback != null) {
			if(resultCode != Activity.RESULT_CANCELED && data != null && data.getExtras() != null) {
				callback.onResult(true, data.getExtras());
			} else {
				callback.onResult(false, null);
			}
			pendingCallbacks.remove(requestCode);
			return true;
		}

		// Codes this helper never issued return false, so the activity can handle them itself.
		return false;
	}

	public interface ActivityResultCallback {
		void onResult(boolean isOk, Bundle extras);
	}
}
