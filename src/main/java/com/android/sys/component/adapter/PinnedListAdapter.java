package com.android.sys.component.adapter;

import com.android.sys.component.list.PinnedSectionListView;

import java.util.List;

/**
 * Joins the list adapter to the pinned-section adapter interface, whose methods subclasses still
 * implement.
 */
public abstract class PinnedListAdapter<T> extends ItemListAdapter<T> implements PinnedSectionListView.PinnedSectionListAdapter {
	public PinnedListAdapter(List<T> items, int... viewTypes) {
		super(items, viewTypes);
	}
}
