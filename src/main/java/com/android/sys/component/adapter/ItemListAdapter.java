/*
 * Adapts a List of items to an AdapterView, inflating one layout per view type from viewTypes and
 * leaving data binding to subclasses. getView inflates a row when no recycled view is given, then
 * calls the chain getClickableIds, bindView, bindItemView, bindDataToView to fill it and collect
 * clickable child ids. It attaches an ItemClickWrapper to each of those children, and to the whole
 * row when a listener is set; the wrapper forwards the click with its position and item.
 */
package com.android.sys.component.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	/**
	 * Held by reference: setItems swaps it and notifies, but in-place changes need
	 * notifyDataSetChanged called separately.
	 */
	protected List<T> items;
	/**
	 * Layout resource ids indexed by view type; the array length is the view type count.
	 */
	int[] viewTypes;

	public interface ItemClickListener<T> {
		void onItemClick(View view, int position, T item);
	}

	/** An ItemClickListener that receives the click as onItemViewClick. */
	public interface OnItemViewClickListener<T> extends ItemClickListener<T> {
		void onItemViewClick(View view, int position, T item);

		@Override
		default void onItemClick(View view, int position, T item) {
			onItemViewClick(view, position, item);
		}
	}

	/**
	 * Each wrapper reads this at click time, but the whole row only gets a wrapper if it is set
	 * when getView runs.
	 */
	private ItemClickListener<T> clickListener;

	public ItemListAdapter(List<T> items, int viewType) {
		this.items = items;
		viewTypes = new int[1];
		viewTypes[0] = viewType;
	}

	/**
	 * The array is kept as given; view type i inflates viewTypes[i].
	 */
	public ItemListAdapter(List<T> items, int... viewTypes) {
		this.items = items;
		this.viewTypes = viewTypes;
	}

	@Override
	public T getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return i;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int pos, View view, ViewGroup container) {
		int type = getItemViewType(pos);       //得到当前item类型
		int layout = viewTypes[type];          //根据类型得到要加载的layout的id
		// A layout id of 0 or less skips inflation, and the recycled or null view goes to the bind
		// methods as it is.
		if (view == null && layout > 0) {
			view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
		}
		ArrayList<Integer> clickIds = getClickableIds(pos, view, container, type);   //得到要设置点击事件的view的id列表
		if (CollectionUtils.isNotEmpty(clickIds)) {
			for (Integer id : clickIds) {
				// A fresh wrapper on every bind means a recycled row reports its current position
				// and item, not those of its previous use.
				ViewFinder.findCachedView(view, id).setOnClickListener(new ItemClickWrapper(pos, items.get(pos)));
			}
		}
		if (clickListener != null) {
			view.setOnClickListener(new ItemClickWrapper(pos, items.get(pos)));
		}
		return view;
	}

	/**
	 * 在getView中调用**/
	public ArrayList<Integer> getClickableIds(int pos, View view, ViewGroup container, int type) {
		return bindView(pos, view, container, type);
	}

	/**
	 * Fills the row and returns the ids of its views that take clicks. Subclasses override this
	 * or one of its synonyms getClickableIds, bindItemView and bindDataToView.
	 */
	public ArrayList<Integer> bindView(int pos, View view, ViewGroup container, int type) {
		return bindItemView(pos, view, container, type);
	}

	public ArrayList<Integer> bindItemView(int pos, View view, ViewGroup container, int type) {
		return bindDataToView(pos, view, container, type);
	}

	/**
	 * The default null is treated like an empty list by getView, so no child gets a listener.
	 */
	public ArrayList<Integer> bindDataToView(int pos, View view, ViewGroup container, int type) {
		return null;
	}


	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// With one layout every row is type 0; with more, the inherited version also gives 0, so
		// subclasses with several layouts override this to return an index into viewTypes.
		if (viewTypes.length == 1) {
			return 0;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return viewTypes.length;
	}

	public void setOnItemClickListener(ItemClickListener<T> clickListener) {
		this.clickListener = clickListener;
	}

	private class ItemClickWrapper extends ClickListener {
		T item;
		int position;

		public ItemClickWrapper(int pos, T item){
			this.item = item;
			this.position = pos;
		}

		@Override
		public void onClickInternal(View v) {
			// The listener may have been cleared since the row was bound.
			if (clickListener != null) {
				clickListener.onItemClick(v, position, item);
			}
		}
	}

}
