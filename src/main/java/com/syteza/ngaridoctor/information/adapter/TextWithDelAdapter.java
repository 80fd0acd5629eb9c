/*
 * Binds each string item into a row's text view and reports the row and its delete icon as the
 * clickable views, returning the same id list for every row.
 */
package com.syteza.ngaridoctor.information.adapter;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.syteza.ngaridoctor.resources.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带删除功能的TextView列表Adapter
 */

public class TextWithDelAdapter extends BaseRecyclerViewAdapter {

    ArrayList<Integer> viewIds;

    @Override
    public ArrayList bindDataToView(VH vh, int pos, Object item) {
        // The cast assumes every item in the data list is a String.
        return bindText(vh, pos, (String) item);
    }


    /**
     * 构造对象
     *
     * @param data 数据
     */
    public TextWithDelAdapter(List data) {
        super(data);
        setItemLayouts(R.layout.ngr_article_item_text_with_delete);
        viewIds = new ArrayList<>();
        viewIds.add(R.id.list_item);
        viewIds.add(R.id.iv_del);
    }

    public ArrayList<Integer> bindText(VH helper, final int pos, final String item) {
        helper.setText(R.id.tv_text, item);
        return viewIds;
    }
}
