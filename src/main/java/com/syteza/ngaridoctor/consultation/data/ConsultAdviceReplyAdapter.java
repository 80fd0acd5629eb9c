/*
 * Supplies one fixed-size square ImageView per photo entry and loads the picture into it with
 * Glide. Entries flagged as add show the add-photo icon, all-digit paths are fetched from the API
 * base URL with the path appended, and any other path is loaded unchanged. When tapped, each image
 * reports its position and add flag to the PhotoClickListener.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.sys.component.listener.ClickListener;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ConsultAdviceReplyAdapter extends BaseAdapter {

    private ArrayList<PhotoReplyEvent> photos;
    private Context context;
    private PhotoClickListener listener;

    public ConsultAdviceReplyAdapter(ArrayList<PhotoReplyEvent> photos, Context context, PhotoClickListener listener) {
        this.photos = photos;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PhotoViewHolder vh;
        final PhotoReplyEvent photo = photos.get(position);

        // A new view gets a new holder, and a recycled view gets its holder back from the keyed
        // tag set when it was created.
        if (convertView == null) {
            vh = new PhotoViewHolder();
            vh.imageView = new ImageView(context);
            vh.imageView.setLayoutParams(new AbsListView.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.space_135), context.getResources().getDimensionPixelSize(R.dimen.space_135)));
            vh.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            vh.imageView.setTag(R.id.gv_consult_reply, vh); // keyed: Glide keeps the plain tag of the views it loads into
        } else {
            vh = (PhotoViewHolder) convertView.getTag(R.id.gv_consult_reply);
        }
        if (photo.isAddFlag) {
            Glide.with(context).load(R.drawable.ngr_consult_addphoto).into(vh.imageView);
        }else if(isNumeric(photo.photoPath)){
            Glide.with(context).load(Config.apiUrl+photo.photoPath).placeholder(R.drawable.loading_wave_1).into(vh.imageView);
        } else {
            Glide.with(context).load(photo.photoPath).into(vh.imageView);
        }

        // The click listener is replaced on each bind, so a recycled view reports its current
        // position and flag.
        vh.imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                if (listener != null) {
                    listener.onPhotoClick(v, position, photo.isAddFlag);
                }
            }
        });
        return vh.imageView;
    }

    class PhotoViewHolder {
        ImageView imageView;
    }

    public interface PhotoClickListener {
        void onPhotoClick(View view, int position, boolean isAddFlag);
    }


    private boolean isNumeric(String str) {
        // An empty path also matches, since * allows zero digits, and a null path makes matcher
        // throw.
        Pattern pattern = Pattern.compile("[0-9]*");
        if (pattern.matcher(str).matches()) {
            return true;
        } else {
            return false;
        }
    }


    public static class PhotoReplyEvent implements Serializable {

        public String photoPath;
        public boolean isAddFlag;

        public PhotoReplyEvent(String photoPath, boolean isAddFlag) {
            this.photoPath = photoPath;
            this.isAddFlag = isAddFlag;
        }
    }
}
