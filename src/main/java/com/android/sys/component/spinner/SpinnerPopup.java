/*
 * Popup list of selectable items that closes itself on a tap and reports the tapped position to an
 * OnItemSelectListener. Only the Context constructor inflates the list layout and wires a
 * StringSpinnerAdapter, which setItems then fills. The two Activity constructors instead show a
 * caller-supplied view, sized either at half the screen width or to explicit dimensions. toggle
 * and toggleWithOffset show the popup below an anchor view, or dismiss it if it is already
 * showing.
 */
package com.android.sys.component.spinner;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;

import java.util.List;

/**
 * 下拉选择项
 */
public class SpinnerPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    /**
     * 单个下拉选项
     */
    public static class Item {
        public String text;
        public Drawable icon;
    }

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 下拉列表
     */
    private ListView listView;

    /**
     * 数据适配器
     */
    private StringSpinnerAdapter adapter;

    /**
     * 点击 Item 事件监听器
     */
    private SpinnerItemAdapter.OnItemSelectListener itemListener;

    /**
     * 构造方法
     */
    public SpinnerPopup(Context context) {
        super(context);
        this.context = context;
        setupViews();
    }

    /**
     * 构造方法
     * 
     * @param parent 宽度参照的 Activity
     */
    public SpinnerPopup(Activity parent, View popupView) {
        int pheight = parent.getWindowManager().getDefaultDisplay().getHeight();
        int pwidth = parent.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(popupView);

        // Same sizing as DropdownPopup: half the display width minus the space_100 dimension.
        setWidth(pwidth / 2 - AppBootstrap.getInstance()
                .getContext()
                .getResources()
                .getDimensionPixelOffset(R.dimen.space_100));
        setHeight(LayoutParams.WRAP_CONTENT);
        // Unlike DropdownPopup, this window takes focus and accepts touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 自定义大小
     */
    public SpinnerPopup(Activity parent, View popupView, int width, int height) {
        int pheight = parent.getWindowManager().getDefaultDisplay().getHeight();
        int pwidth = parent.getWindowManager().getDefaultDisplay().getWidth();
        setContentView(popupView);

        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // 设置透明背景
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();
    }

    /**
     * 点击事件
     */
    public void toggle(View v) {
        if (!super.isShowing()) {
            // The x offset is twice the anchor's layout width value, and the y offset is a fixed
            // 18 pixels.
            this.showAsDropDown(v, v.getLayoutParams().width * 2, 18);
        } else {
            dismiss();
        }
    }

    /**
     * 点击事件带offset
     */
    public void toggleWithOffset(View v, int offsetid) {

        if (!super.isShowing()) {
            // Shifts left by the space_180 dimension. offsetid is a dimension resource id, not a
            // pixel count, and is resolved here to give the y offset.
            this.showAsDropDown(v,
                -v.getResources().getDimensionPixelOffset(R.dimen.space_180),
                v.getResources().getDimensionPixelOffset(offsetid));
        } else {
            dismiss();
        }
    }

    /**
     * 设置监听事件
     */
    public void setOnItemSelectListener(SpinnerItemAdapter.OnItemSelectListener listener) {
        this.itemListener = listener;
    }

    /**
     * 初始化「创建列表」对象
     */
    private void setupViews() {

        View view = LayoutInflater.from(context).inflate(R.layout.view_spiner_window_layout, null);
        setContentView(view);

        // Wrap-content sizing lets the inflated list layout decide the popup size.
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new StringSpinnerAdapter(context);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 设置选择项数据
     */
    public void setItems(List<Item> items, int selectedPosition) {

        // Calls with null items or a selection of -1 leave the current data untouched; other
        // negative selections reach the adapter, which clamps them to 0.
        if (items != null && selectedPosition != -1) {
            adapter.setItems(items, selectedPosition);
        }
    }

    /**
     * 点击 item 事件
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismissing before notifying means the listener sees the popup already closed; the
        // listener gets only the position and must look up the item itself.
        dismiss();

        if (itemListener != null) {
            itemListener.onItemSelected(position); // 触发监听器
        }
    }
}
