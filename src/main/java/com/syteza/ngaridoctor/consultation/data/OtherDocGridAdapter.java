/*
 * Shows a read-only grid of Otherdoc thumbnails. It uses the same item layout as the editable grid
 * but hides the delete button when each view is inflated. An item flagged isAddPicFlag becomes an
 * add-photo tile without a label. Format "12" shows the fixed ngr_consult_pdf drawable. Other
 * formats load a server image capped at a quarter of the screen width, minus the space_60 offset.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.list.ListAdapter2;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.lidroid.xutils.BitmapUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class OtherDocGridAdapter extends ListAdapter2<Otherdoc> {

    class OtherDocViewHolder {
        ImageView thumbnail;
        TextView description;
        RelativeLayout layout;
    }

    private GridView gridView;
    private int thumbSize;

    public OtherDocGridAdapter(List<Otherdoc> list, GridView view) {
        super(view.getContext(), list);
        this.gridView = view;

        int space = AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_60);
        // Same sizing as the editable grid: for example, a 1080px screen with a 120px offset gives
        // (1080 - 120) / 4 = 240px.
        thumbSize = (DisplayUtils.getScreenWidth() - space) / 4;


    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        OtherDocViewHolder holder = null;

        if (view == null) {
            holder = new OtherDocViewHolder();
            view = inflater.inflate(R.layout.ngr_consult_view_emr_doc_grid_item, null);
            // Hidden once at inflation. Recycled views keep it hidden because no branch below
            // shows it again.
            view.findViewById(R.id.del_pic).setVisibility(View.GONE);
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            holder.layout = (RelativeLayout) view.findViewById(R.id.layout_description);
            holder.description = (TextView) view.findViewById(R.id.description);
            view.setTag(holder);
        } else {
            holder = (OtherDocViewHolder) view.getTag();
        }


        Otherdoc item = getItem(position);

        //显示添加按钮


        if (item.isAddPicFlag) {
            // Both the label area and the text are hidden for the add tile, and both are made
            // visible again in the other branch so recycled views recover.
            holder.layout.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.thumbnail.setImageResource(R.drawable.ngr_consult_addphoto);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            // Format "12" skips the network load and uses the ngr_consult_pdf drawable. Every
            // other format is fetched from apiUrl plus docContent plus the image size suffix.
            if (item.getDocFormat().equals("12")) {
                holder.thumbnail.setImageResource(R.drawable.ngr_consult_pdf);
            } else {
                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
                bitmapUtils.configDefaultBitmapMaxSize(thumbSize, thumbSize);
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.display(holder.thumbnail, Config.apiUrl + item.getDocContent() + SysImageSizeConfig.Image);
            }
            // The caption comes from Otherdoc.mDocTypeDic, keyed by the document type converted to
            // an Integer.
            holder.description.setText(Otherdoc.mDocTypeDic.get(Integer.valueOf(item.getDocType())));
        }


        return view;
    }
}
