/*
 * Shows consult messages as list rows, each with a formatted creation time and the message text.
 * getView inflates a row only when no recycled view is passed in and stores a ViewHolder in its
 * tag. It then always binds through that tag, so new and recycled rows take the same path into
 * bindMessage, while getItem and getMessage both return the list element at the position.
 */
package com.syteza.ngaridoctor.inquire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.inquire.R;
import com.syteza.ngaridoctor.inquire.http.response.ConsultMessage;

import java.util.ArrayList;
import java.util.List;

public class ConsultMessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this default with the caller's list reference, so the adapter shows
     * that list itself, and changes to it appear after notifyDataSetChanged.
     */
    private List<ConsultMessage> messages = new ArrayList<>();

    public ConsultMessageAdapter(Context context, ArrayList<ConsultMessage> messages) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ConsultMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.ngr_inquire_liuyan, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        this.bindMessage(this.getMessage(position), (ViewHolder) view.getTag());
        return view;
    }

    private void bindMessage(ConsultMessage message, ViewHolder holder) {
        // The creation time is formatted by DateUtils with null as the second argument, and the
        // message text is shown as stored.
        holder.dateView.setText(DateUtils.formatDateTime(message.createTime, null));
        holder.contentView.setText(message.msgContent);
    }

    protected class ViewHolder {

        private TextView dateView;
        private TextView contentView;

        /**
         * Both text views are looked up once per inflated row, so later binds only set text.
         */
        public ViewHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.tvContent);
            dateView = (TextView) view.findViewById(R.id.tvDate);
        }
    }
}
