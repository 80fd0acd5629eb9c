/*
 * Base list adapter that renders SpinnerPopup.Item entries as an optional icon beside a line of
 * text, with one inflated row layout per recycled view. SpinnerPopup fills it through setItems and
 * gets rows through the usual BaseAdapter calls.
 */
package com.android.sys.component.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.syslib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义数据适配器
 */
public abstract class SpinnerItemAdapter<T> extends BaseAdapter {

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 选中的位置
     */
    private int selectedPosition = 0;

    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * 存放所有的 item 数据
     */
    private List<SpinnerPopup.Item> items = new ArrayList<SpinnerPopup.Item>();

    /**
     * 构造方法
     */
    public SpinnerItemAdapter(Context context) {
        init(context);
    }

    /**
     * 存放所有的 item 数据
     */
    public void setItems(List<SpinnerPopup.Item> items, int selectedPosition) {
        this.items = items;
        // Clamps the selection into range: -3 becomes 0, and 5 with 3 items becomes 2; an empty
        // list gives -1.
        if (selectedPosition < 0) {
            selectedPosition = 0;
        }
        this.selectedPosition = selectedPosition >= items.size() ? (items.size() - 1) : selectedPosition;
    }

    /**
     * 「初始化」操作
     */
    private void init(Context context) {
        this.context = context;
        inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * 返回 item 总数
     */
    public int getCount() {
        return items.size();
    }

    /**
     * 返回某一位置的 item 数据
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * 返回某一位置的 item ID
     */
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when setItems
        // replaces the list.
        return position;
    }

    /**
     * 返回某一位置的 item 视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Recycled rows reuse the holder stored in their tag, which avoids repeated findViewById
        // calls.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.view_spiner_item_layout, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iconView);
            holder.text = (TextView) convertView.findViewById(R.id.textView);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // 获取数据
        SpinnerPopup.Item item = (SpinnerPopup.Item) getItem(position);

        // 设置图标
        if (item.icon == null) {
            // GONE rather than INVISIBLE lets the text take the icon's space. The else branch must
            // set VISIBLE again because a recycled row may have been hidden.
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundDrawable(item.icon);
        }

        // 设置文本内容
        holder.text.setText(item.text);

        return convertView;
    }

    /**
     * 数据保留类
     */
    public static class ViewHolder {

        /**
         * 文本控件
         */
        public TextView text;

        /**
         * icon 控件
         */
        public ImageView icon;
    }

    /**
     * 接口
     */
    public interface OnItemSelectListener {

        /**
         * 点击 item 事件
         */
        void onItemSelected(int position);
    }
}
