/*
 * Adapter listing live-stream barrage messages, each row showing a sender avatar loaded with Glide
 * and the message text. The backing CopyOnWriteArrayList is held by reference. That list type lets
 * it be changed while it is read, with each read seeing whatever array is current at the time.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.SysImageSizeConfig;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response.Live_findCourseBarrageByCourseIdResponse;
import com.syteza.ngaridoctor.lightlive.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 直播弹幕Adapter
 */
public class DanmuAdapter extends BaseAdapterCompat{
    private CopyOnWriteArrayList<Live_findCourseBarrageByCourseIdResponse.DanmuBean> danmus = null;
    private Context context;

    /**
     * Stores the caller's list itself, so messages added to it later appear once the list view
     * redraws.
     */
    public DanmuAdapter(Context context,CopyOnWriteArrayList<Live_findCourseBarrageByCourseIdResponse.DanmuBean> danmus){
        this.danmus = danmus;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return (danmus == null) ? 0 : danmus.size();
    }

    @Override
    public Object getItem(int position) {
        return danmus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DanmuViewHolder holder = null;
        // New row views get a holder with their child views cached in the tag. Recycled views
        // reuse that holder.
        if(null == convertView) {
            convertView = View.inflate(context, R.layout.ngr_lightlive_item_danmu, null);
            holder = new DanmuViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (DanmuViewHolder) convertView.getTag();
        }

        final Live_findCourseBarrageByCourseIdResponse.DanmuBean bean = danmus.get(position);
        try {
            // Uses the application context, so the request is not tied to one activity. The URL is
            // the server base, the bean's photo path and the image-size suffix joined with no
            // separator.
            Glide.with(context.getApplicationContext())
                    .load(Config.apiUrl + bean.photo + SysImageSizeConfig.Image)
                    .into(holder.avatarView);
            // The text is set inside the same try, so a throw from the image call also skips the
            // text update and the row keeps its previous content.
            holder.contentView.setText(bean.msgContent);
        }catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to an adapter instance.
     */
    public static class DanmuViewHolder {
        public View rootView;
        public ImageView avatarView;
        public TextView contentView;

        public DanmuViewHolder(View rootView) {
            this.rootView = rootView;
            this.avatarView = (ImageView)this.rootView.findViewById(R.id.imageView);

            this.contentView = (TextView)this.rootView.findViewById(R.id.content);
        }

    }
}
