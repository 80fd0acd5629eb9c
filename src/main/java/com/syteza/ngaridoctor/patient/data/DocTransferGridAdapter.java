/*
 * Feeds a grid of document thumbnails. An item with plusFlag set shows an add-photo tile, and
 * every other item shows its image with a delete button. A tap on that button reports the row
 * position through the OnDeleteListener given to setOnDeleteListener. An image is loaded from its
 * local picPath, or, when picPath is null, from a server URL built from Config.apiUrl, the
 * document content and SysImageSizeConfig.Image.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.list.ListAdapter2;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DocTransferGridAdapter extends ListAdapter2<DocTransferBean> {

    /**
     * Cell width in pixels: screen width minus the space_60 dimension, divided by 4. For example,
     * a 1080 px screen with space_60 at 180 px gives (1080 - 180) / 4 = 225.
     */
    private int                thumbnailSize;

    public DocTransferGridAdapter(List<DocTransferBean> clientInfos, Activity context) {
        super(context, clientInfos);
        this.thumbnailSize = (DisplayUtils.getScreenWidth() - AppBootstrap.getInstance().getContext()
            .getResources().getDimensionPixelOffset(R.dimen.space_60)) / 4;
    }

    /**
     * Optional. While it is null, delete taps do nothing.
     */
    private OnDeleteListener deleteListener;

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public interface OnDeleteListener {
        public void onDelete(int position);
    }



    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ngr_patient_view_emr_doc_grid_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.layoutDescription = (RelativeLayout) convertView
                    .findViewById(R.id.layout_description);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.delPic = convertView.findViewById(R.id.del_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A fresh listener is set on every bind so that the captured position belongs to the
        // current row, not to the row the recycled view first showed.
        holder.delPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteListener != null)
                    deleteListener.onDelete(position);
            }
        });
        DocTransferBean item = getItem(position);
        // The description panel is hidden for every item.
        holder.layoutDescription.setVisibility(View.INVISIBLE);
        if (item.plusFlag) {
            holder.thumbnail.setImageResource(R.drawable.ngr_appoint_addphoto);
            // The add tile hides the delete button. The other branch turns it back on, since views
            // are recycled between both kinds.
            holder.delPic.setVisibility(View.GONE);
            holder.description.setText("");
        } else {
            holder.delPic.setVisibility(View.VISIBLE);
            // A null picPath means the document is read from the server using its docContent path.
            if (item.picPath == null) {
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                bitmapUtils.configDefaultAutoRotation(true);
                // Decoded bitmaps are capped at thumbnailSize in both dimensions, with
                // auto-rotation enabled.
                bitmapUtils.configDefaultBitmapMaxSize(thumbnailSize, thumbnailSize);
                bitmapUtils.display(holder.thumbnail, Config.apiUrl + item.otherDoc.getDocContent()
                        + SysImageSizeConfig.Image);
            } else {
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultBitmapMaxSize(thumbnailSize, thumbnailSize);
                bitmapUtils.display(holder.thumbnail, item.picPath);
            }
        }
        return convertView;
    }

    /**
     * Caches child views so that findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView        thumbnail;
        RelativeLayout   layoutDescription;
        TextView         description;
        View             delPic;
    }
}
