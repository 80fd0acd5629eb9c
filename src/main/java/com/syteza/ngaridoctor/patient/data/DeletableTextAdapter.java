package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.ngaridoctor.patient.R;

import java.util.List;

/**
 * 搜索历史列表适配器：每行一条文字和一个删除按钮。
 * A tap on the row reaches the list's OnItemClickListener with the row (id list_item); a tap on
 * the delete button reaches it with the button (id iv_del), so the screen tells the two apart by
 * the view's id. Positions passed on count the list's header views, as ListView's own do.
 */
public class DeletableTextAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> texts;

    public DeletableTextAdapter(Context context, List<String> texts) {
        this.texts = texts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return texts == null ? 0 : texts.size();
    }

    @Override
    public Object getItem(int position) {
        return texts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.ngr_patient_item_search_history, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_history_text);
        textView.setText(texts.get(position));
        view.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parent instanceof ListView) {
                    ListView listView = (ListView) parent;
                    listView.performItemClick(v, position + listView.getHeaderViewsCount(), getItemId(position));
                }
            }
        });
        return view;
    }
}
