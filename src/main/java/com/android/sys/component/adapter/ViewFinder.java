/*
 * Finds child views by id and caches them in a SparseArray kept as the parent's tag, so repeat
 * lookups on a recycled row skip findViewById.
 */
package com.android.sys.component.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

	public static <T extends View> T findCachedView(View parentView,int ViewId){
		// The parent's tag must be unused or already this cache, or the cast fails.
		SparseArray<View> cached = (SparseArray<View>) parentView.getTag();   //得到存储控件的容器
		if(cached == null){
			cached= new SparseArray<>();
			parentView.setTag(cached);
		}
		View view = cached.get(ViewId);    //在容器中查找view
		if(view == null){
			view = parentView.findViewById(ViewId);
			// A missing id caches null, so the search repeats on each call.
			cached.put(ViewId,view);
		}
		return (T) view;
	}

	/** Same as findCachedView. */
	public static <T extends View> T find(View parentView, int viewId) {
		return findCachedView(parentView, viewId);
	}

}
