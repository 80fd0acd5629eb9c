/*
 * Drives a grid of medical document thumbnails built from DocTransferBean items. A plusFlag item
 * renders as an add-photo tile with no delete control. Every other item shows either a local
 * picture path or a server document, with a type label and a delete button. Delete clicks go to an
 * optional OnDeleteListener with the row's position. Views are recycled through an
 * EmrDocViewHolder stored in the view's tag.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.content.Context;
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
import com.lidroid.xutils.BitmapUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class EmrDocGridAdapter extends ListAdapter2<DocTransferBean> {

    /**
     * Receives the adapter position of the tile whose delete button was pressed. Removing the item
     * from the list is left to the implementer.
     */
    public interface OnDeleteListener {
        void onItemDelete(int pos);
    }

    private OnDeleteListener deleteListener;

    public void setDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    class EmrDocViewHolder {
        ImageView thumbnail;
        TextView description;
        RelativeLayout layout;
        View delPic;
    }

    /**
     * Edge length in pixels for decoded thumbnails, fixed at construction from the screen width.
     */
    private int thumbSize;

    public EmrDocGridAdapter(List<DocTransferBean> list, Context context) {
        super(context, list);

        int space = AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_60);
        // Four columns share the width left after the space_60 offset. With a 1080px screen and a
        // 120px offset, each thumbnail is capped at (1080 - 120) / 4 = 240px.
        thumbSize = (DisplayUtils.getScreenWidth() - space) / 4;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        EmrDocViewHolder holder = null;

        // A recycled view reuses its holder from the tag, so findViewById runs only once per
        // inflated view.
        if (view == null) {
            holder = new EmrDocViewHolder();
            view = inflater.inflate(R.layout.ngr_consult_view_emr_doc_grid_item, null);

            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            holder.layout = (RelativeLayout) view.findViewById(R.id.layout_description);
            holder.description = (TextView) view.findViewById(R.id.description);
            holder.delPic = view.findViewById(R.id.del_pic);
            view.setTag(holder);
        } else {
            holder = (EmrDocViewHolder) view.getTag();
        }

        // The click listener is replaced on every bind so a recycled view reports its current
        // position. The listener field is read at click time, so setDeleteListener may be called
        // after binding.
        holder.delPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onItemDelete(position);
            }
        });

        DocTransferBean item = getItem(position);

        // The add tile clears the description and hides the label area, because a recycled view
        // may still carry a document's text.
        if (item.plusFlag) {
            holder.layout.setVisibility(View.INVISIBLE);
            holder.thumbnail.setImageResource(R.drawable.ngr_consult_addphoto);
            holder.delPic.setVisibility(View.GONE);
            holder.description.setText("");
        } else {
            holder.delPic.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.VISIBLE);

            // A null picPath means the document is on the server, and its URL is built from
            // apiUrl, docContent and the image size suffix. Otherwise the local picPath is loaded.
            // Both paths auto-rotate and cap decoding at thumbSize by thumbSize.
            if(item.picPath==null){
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultBitmapMaxSize(thumbSize, thumbSize);
                bitmapUtils.display(holder.thumbnail, Config.apiUrl + item.otherDoc.getDocContent() + SysImageSizeConfig.Image);
            }else{
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultBitmapMaxSize(thumbSize, thumbSize);
                bitmapUtils.display(holder.thumbnail, item.picPath);
            }

            // The label is looked up in Otherdoc.mDocTypeDic using the document's type as an
            // Integer key.
            holder.description.setText(Otherdoc.mDocTypeDic.get(Integer.valueOf(item.otherDoc.getDocType())));
        }


        return view;
    }
}
