/*
 * Shared RecyclerView adapter that places header views, data rows and footer views in one list.
 * getItemViewType gives headers and footers view types from 100000 upward through extraViewType,
 * and gives data rows their getMultiDataViewType index. onCreateViewHolder uses that number either
 * to reuse the stored view or to inflate the matching entry of mLayouts. onBindViewHolder hands
 * each data row to bindDataToView and wires the returned ids to the click listeners. VH caches
 * view lookups and offers chainable setters for row content.
 */
package com.android.sys.component.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.utils.ImageUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * RecyclerView 适配器基类。
 * <p>
 * 列表由若干头部视图（addHeader，排在最前）和数据行组成。数据行的布局取自 mLayouts：
 * getMultiDataViewType(数据下标, 数据) 返回该行用 mLayouts 中的第几个布局（默认 0）。子类在
 * bindDataToView(vh, 数据下标, 数据) 里填充一行，并返回要响应点击的控件 id 列表：这些控件的点击和长按
 * 交给 OnItemClickListener / OnItemLongClickListener（参数为数据下标和数据）；返回 null 时整行响应。
 * 所有回调里的 position 都是数据下标，不含头部；适配器位置 = 数据下标 + getHeaderCount()。
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.VH> {

    /** 头部和尾部视图的 view type 从这里往上数，避开数据行的布局序号。 */
    private static final int HEADER_TYPE_BASE = 100000;
    /** 尾部视图与头部共用 HEADER_TYPE_BASE 起的 view type，此值保留。 */
    private static final int FOOTER_TYPE_BASE = 200000;
    /** 头部和尾部视图按首次出现的顺序各占一个 view type，之后不再变动。 */
    private final ArrayList<View> extraViews = new ArrayList<View>();

    /**
     * The caller's list is kept by reference, not copied, so addDataList, removeItem and
     * clearDateList change that list itself.
     */
    protected List<T> mData;
    /**
     * Layout resource ids for data rows, indexed by getMultiDataViewType.
     */
    protected ArrayList<Integer> mLayouts = new ArrayList<Integer>();
    protected RecyclerView recyclerView;
    private final ArrayList<View> headers = new ArrayList<View>();
    private final ArrayList<View> footers = new ArrayList<View>();
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public BaseRecyclerViewAdapter(List<T> data) {
        setDataList(data);
    }

    public BaseRecyclerViewAdapter(List<T> data, int... layoutIds) {
        setDataList(data);
        setItemLayouts(layoutIds);
    }

    public BaseRecyclerViewAdapter(List<T> data, List<Integer> layoutIds) {
        setDataList(data);
        if (layoutIds != null) {
            mLayouts.addAll(layoutIds);
        }
    }

    /** Sets the data rows' layouts, in the order getMultiDataViewType indexes them. */
    protected void setItemLayouts(int... layoutIds) {
        mLayouts.clear();
        if (layoutIds != null) {
            for (int id : layoutIds) {
                mLayouts.add(id);
            }
        }
    }

    // ------------------------------------------------------------------ data

    public List<T> getData() {
        return mData;
    }

    public void setDataList(List<T> data) {
        // A null list is replaced by a new empty ArrayList, so mData is never null afterwards.
        mData = data != null ? data : new ArrayList<T>();
    }

    public void addDataList(List<T> data) {
        if (data != null) {
            mData.addAll(data);
        }
    }

    public T getDataItem(int position) {
        // Out-of-range positions, including -1, return null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public int getListDataCount() {
        return mData.size();
    }

    /** 清空数据（不刷新）。 */
    public void clearDateList() {
        mData.clear();
    }

    /** 删除第 position 条数据并刷新。 */
    public void removeItem(int position) {
        if (position >= 0 && position < mData.size()) {
            mData.remove(position);
            // This refreshes every row, while removeItemWithAnimAndNotifyChanged uses item-level
            // notifications so the removal animates.
            notifyDataSetChanged();
        }
    }

    /** 第 position 条已不是 item（列表已变动）时为 true。 */
    public boolean isPositionChanged(int position, T item) {
        // Compares by identity, not equals, so an equal but different object at position also
        // counts as changed.
        return position < 0 || position >= mData.size() || mData.get(position) != item;
    }

    /** 删除第 position 条数据，带删除动画，并刷新其后各行的位置。 */
    public void removeItemWithAnimAndNotifyChanged(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        // Example: with 2 headers, removing data row 3 removes adapter position 5 and then rebinds
        // positions 5 to the end. The rebind is needed because each row's click listeners hold the
        // data index they were bound with.
        int adapterPosition = position + getHeaderCount();
        notifyItemRemoved(adapterPosition);
        notifyItemRangeChanged(adapterPosition, getItemCount() - adapterPosition);
    }

    // --------------------------------------------------------------- headers

    public void addHeader(View header) {
        // Null and already-present headers are ignored; a new header goes after the existing ones.
        if (header != null && !headers.contains(header)) {
            headers.add(header);
            notifyDataSetChanged();
        }
    }

    public void removeHeader(View header) {
        if (headers.remove(header)) {
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /** 第 number 个头部（从 1 数起），没有时为 null。 */
    public View getHeaderView(int number) {
        return number >= 1 && number <= headers.size() ? headers.get(number - 1) : null;
    }

    public boolean isHeaderPosition(int adapterPosition) {
        return adapterPosition >= 0 && adapterPosition < headers.size();
    }

    /** 在列表最后加一个尾部视图。 */
    public void addFooter(View footer) {
        if (footer != null && !footers.contains(footer)) {
            footers.add(footer);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(View footer) {
        if (footers.remove(footer)) {
            notifyDataSetChanged();
        }
    }

    public int getFooterCount() {
        return footers.size();
    }

    public boolean isFooterPosition(int adapterPosition) {
        // Example: 1 header, 5 rows and 2 footers give 8 positions, of which 6 and 7 are footers.
        return adapterPosition >= headers.size() + mData.size() && adapterPosition < getItemCount();
    }

    // ------------------------------------------------------------- listeners

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.onItemLongClickListener = listener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    // ------------------------------------------------------------ adapter API

    @Override
    public int getItemCount() {
        // For example, 2 headers, 10 rows and 1 footer give 13.
        return headers.size() + mData.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return extraViewType(headers.get(position));
        }
        if (isFooterPosition(position)) {
            // With 1 header and 5 rows, adapter position 6 maps to footers.get(0).
            return extraViewType(footers.get(position - headers.size() - mData.size()));
        }
        // Data rows return getMultiDataViewType unchanged, so it must stay below 100000 to avoid
        // being read as a header or footer type.
        int dataPosition = position - headers.size();
        return getMultiDataViewType(dataPosition, mData.get(dataPosition));
    }

    private int extraViewType(View view) {
        // A view keeps the type it got when first seen, even after it is removed, so one type
        // never names two views. The first two extra views asked for get 100000 and 100001.
        int index = extraViews.indexOf(view);
        if (index < 0) {
            extraViews.add(view);
            index = extraViews.size() - 1;
        }
        return HEADER_TYPE_BASE + index;
    }

    /** 数据行用 mLayouts 中第几个布局。 */
    public int getMultiDataViewType(int position, T data) {
        return 0;
    }

    /** 数据行的布局种数，即 mLayouts 的个数。 */
    public int getDataViewTypeCount() {
        return mLayouts.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // A type counts as extra only if extraViews has an entry for it; any other number is a
        // data layout index.
        boolean isExtra = viewType >= HEADER_TYPE_BASE && viewType - HEADER_TYPE_BASE < extraViews.size();
        if (isExtra) {
            View header = extraViews.get(viewType - HEADER_TYPE_BASE);
            // A view can have only one parent, so the stored view is detached from any earlier
            // parent before being wrapped again.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            // Views without layout params get full width and wrapped height.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new VH(header);
        }
        // A layout index outside mLayouts falls back to the first layout.
        int index = viewType >= 0 && viewType < mLayouts.size() ? viewType : 0;
        // Inflated against the parent but not attached, so the layout root's params are honoured
        // and RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mLayouts.get(index), parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            // Headers and footers are shown as given and are never bound.
            return;
        }
        // dataPosition and item are fixed at bind time. A click reports them even if the list has
        // changed since, unless the row has been rebound.
        final int dataPosition = position - headers.size();
        final T item = mData.get(dataPosition);
        List<Integer> clickIds = bindDataToView(holder, dataPosition, item);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, dataPosition, item);
                }
            }
        };
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long click returns false, leaving the event unconsumed
                // for other handlers.
                if (onItemLongClickListener == null) {
                    return false;
                }
                onItemLongClickListener.onLongClick(v, dataPosition, item);
                return true;
            }
        };
        if (clickIds == null) {
            holder.itemView.setOnClickListener(click);
            holder.itemView.setOnLongClickListener(longClick);
        } else {
            for (Integer id : clickIds) {
                // Null entries in the returned list, and ids not found in the row, are skipped, so
                // the remaining ids still get the listeners.
                if (id == null) {
                    continue;
                }
                View v = id == holder.itemView.getId() ? holder.itemView : holder.getView(id);
                if (v != null) {
                    v.setOnClickListener(click);
                    v.setOnLongClickListener(longClick);
                }
            }
        }
    }

    /**
     * 填充第 position 条数据的一行，返回响应点击的控件 id（null 表示整行）。
     */
    public abstract List<Integer> bindDataToView(VH vh, int position, T data);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so subclasses can reach the RecyclerView while attached; it is cleared to null on
        // detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** recyclerView 中数据下标 position（不含头部）处当前显示的行，没有时为 null。 */
    public static VH position2VH(RecyclerView recyclerView, int position) {
        // position is a data index, as the callbacks give it; the headers come first
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter instanceof BaseRecyclerViewAdapter) {
            // The header count is added only for adapters of this class; other adapters get the
            // position as given.
            position += ((BaseRecyclerViewAdapter<?>) adapter).getHeaderCount();
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        // Null when that position is not laid out or its holder is not a VH.
        return holder instanceof VH ? (VH) holder : null;
    }

    // ------------------------------------------------------------ callbacks

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T data);
    }

    public interface OnItemLongClickListener<T> {
        void onLongClick(View view, int position, T data);
    }

    // ---------------------------------------------------------------- holder

    /** 一行的控件，按 id 缓存查找结果。 */
    public static class VH extends RecyclerView.ViewHolder {

        public final View rootView;
        /** 同 rootView。 */
        public final View convertView;
        public final Context context;
        private final SparseArray<View> views = new SparseArray<View>();

        public VH(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.convertView = itemView;
            this.context = itemView.getContext();
        }

        public Context getContext() {
            return itemView.getContext();
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // Found views are cached per id. A miss is not cached, so later calls search again.
            // Because the cast is unchecked, a wrong V fails only where the result is assigned.
            View v = views.get(id);
            if (v == null) {
                v = itemView.findViewById(id);
                if (v != null) {
                    views.put(id, v);
                }
            }
            return (V) v;
        }

        public <V extends View> V findView(int id) {
            return getView(id);
        }

        public <V extends View> V findViewById(int id) {
            return getView(id);
        }

        public <V extends View> V getViewById(int id) {
            return getView(id);
        }

        /**
         * Each setter expects the id to name a view of the right type in this row. A missing id
         * gives a NullPointerException and a wrong type a ClassCastException.
         */
        public VH setText(int id, CharSequence text) {
            TextView tv = getView(id);
            tv.setText(text);
            return this;
        }

        public VH setText(int id, int textRes) {
            TextView tv = getView(id);
            tv.setText(textRes);
            return this;
        }

        public VH setVisibility(int id, int visibility) {
            getView(id).setVisibility(visibility);
            return this;
        }

        public VH setImageResource(int id, int drawableRes) {
            ImageView iv = getView(id);
            iv.setImageResource(drawableRes);
            return this;
        }

        public VH setBackground(int id, int drawableRes) {
            getView(id).setBackgroundResource(drawableRes);
            return this;
        }

        public VH setBackground(int id, android.graphics.drawable.Drawable drawable) {
            getView(id).setBackground(drawable);
            return this;
        }

        /** 给若干 TextView 设同一个文字颜色。 */
        public VH setTextColor(int color, int... ids) {
            for (int id : ids) {
                TextView tv = getView(id);
                tv.setTextColor(color);
            }
            return this;
        }

        /** 依次拼接各段文字，每段用自己的颜色（Pair 的 second 是颜色值）。 */
        @SafeVarargs
        public final VH setColoredText(int id, Pair<String, Integer>... parts) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            for (Pair<String, Integer> part : parts) {
                // Null parts and parts with null text are skipped, and a null color leaves that
                // part uncolored.
                if (part == null || part.first == null) {
                    continue;
                }
                int start = sb.length();
                sb.append(part.first);
                if (part.second != null) {
                    // Example: ("Age: ", gray) then ("30", black) yield "Age: 30" with gray on 0-5
                    // and black on 5-7. The exclusive bounds stop text inserted at either edge
                    // from taking the color.
                    sb.setSpan(new ForegroundColorSpan(part.second), start, sb.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            TextView tv = getView(id);
            tv.setText(sb);
            return this;
        }

        @SafeVarargs
        public final VH setSpanText(int id, Pair<String, Integer>... parts) {
            return setColoredText(id, parts);
        }

        /** 同 setLabelText。 */
        public VH setColoredText(int id, String label, String value, int labelColor, int valueColor) {
            return setLabelText(id, label, value, labelColor, valueColor);
        }

        /** “标签：值”两段各自着色。 */
        public VH setLabelText(int id, String label, String value, int labelColor, int valueColor) {
            // A null value becomes an empty string so the label still shows, while a null label
            // drops its part.
            return setColoredText(id, new Pair<String, Integer>(label, labelColor),
                    new Pair<String, Integer>(value == null ? "" : value, valueColor));
        }

        /** 四周图标（资源 id，0 为无）。 */
        public VH setCompoundDrawables(int id, int left, int top, int right, int bottom) {
            TextView tv = getView(id);
            tv.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
            return this;
        }

        /** 加载网络或本地图片，placeholder 为加载中和失败时的图。 */
        public VH setImage(int id, String url, int placeholder) {
            ImageView iv = getView(id);
            // Placeholder 0 keeps the default loading and failure images of the BitmapUtils that
            // ImageUtils returns.
            BitmapUtils utils = ImageUtils.createBitmapUtils(iv.getContext());
            if (placeholder != 0) {
                utils.configDefaultLoadingImage(placeholder);
                utils.configDefaultLoadFailedImage(placeholder);
            }
            utils.display(iv, url);
            return this;
        }

        public VH loadImage(int id, String url, int placeholder) {
            return setImage(id, url, placeholder);
        }

        public VH setOnClickListener(int id, View.OnClickListener listener) {
            getView(id).setOnClickListener(listener);
            return this;
        }
    }
}
