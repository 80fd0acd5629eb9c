/*
 * Feeds a grid of document thumbnails in which each DocTransferBean is either an add-photo cell or
 * a picture cell with a delete button and a type label. The thumbnail edge length is computed once
 * in the constructor and caps the size of every decoded bitmap. Delete clicks report the cell
 * position to the DeleteListener set through setDeleteListener, and do nothing while none is set.
 * Picture cells load picPath when it is set; otherwise they load a URL built from Config.apiUrl,
 * the document content and the SysImageSizeConfig.Image suffix.
 */
package com.syteza.ngaridoctor.transfer.data;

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
import com.syteza.ngaridoctor.resources.R;
import com.lidroid.xutils.BitmapUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class DocTransferGridAdapter extends ListAdapter2<DocTransferBean> {
	private int thumbnailSize = 0 ;
	private DeleteListener deleteListener ;
	public DocTransferGridAdapter(List<DocTransferBean> list, Activity activity) {
		super(activity, list);
		// The edge is a quarter of the screen width minus the space_60 dimension, for example
		// (1080 - 120) / 4 = 240 px.
		this.thumbnailSize = (DisplayUtils.getScreenWidth() - AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_60)) / 4;
	}

	public void setDeleteListener(DeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		GridViewHolder holder;

		if (convertView == null) {
			holder = new GridViewHolder();
			view = inflater.inflate(R.layout.ngr_appoint_view_emr_doc_grid_item, null);
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			holder.layout = (RelativeLayout) view.findViewById(R.id.layout_description);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.delButton = view.findViewById(R.id.del_pic);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GridViewHolder) view.getTag();
		}

		// The click handler is replaced on every bind so that a recycled cell reports its current
		// position, not the one it was created for.
		holder.delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(deleteListener!=null){
					deleteListener.onDelete(position);
				}
			}
		});
		DocTransferBean item = getItem(position);
		// The plus cell hides the label and delete button, shows the add-photo icon and clears the
		// text left by any recycled picture cell.
		if (item.plusFlag) {
			holder.layout.setVisibility(View.INVISIBLE);
			holder.thumbnail.setImageResource(R.drawable.ngr_appoint_addphoto);
			holder.delButton.setVisibility(View.GONE);
			holder.description.setText("");
		} else {
			// Both views are made visible again because a recycled view may last have been the
			// plus cell.
			holder.delButton.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.VISIBLE);
			// A null picPath means the document is loaded from the server by its content path
			// rather than from a local file.
			if (item.picPath == null) {
				BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
				bitmapUtils.configDefaultAutoRotation(true);
				bitmapUtils.configDefaultBitmapMaxSize(thumbnailSize, thumbnailSize);
				bitmapUtils.display(holder.thumbnail, Config.apiUrl + item.otherDoc.getDocContent()+ SysImageSizeConfig.Image);
			} else {
				BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
				bitmapUtils.configDefaultAutoRotation(true);
				bitmapUtils.configDefaultBitmapMaxSize(thumbnailSize, thumbnailSize);
				bitmapUtils.display(holder.thumbnail, item.picPath);
			}
			// The label text is looked up in Otherdoc.mDocTypeDic, keyed by the document type
			// converted to an Integer.
			holder.description.setText(Otherdoc.mDocTypeDic.get(Integer.valueOf(item.otherDoc.getDocType())));
		}
		return view;
	}

	/**
	 * Caches the four child views of a grid cell; it is stored as the cell's tag.
	 */
	class GridViewHolder {
		RelativeLayout layout;
		ImageView thumbnail;
		TextView description;
		View delButton;
	}

	/**
	 * Receives the position of the cell whose delete button was clicked.
	 */
	public interface DeleteListener{
		void onDelete(int position);
	}
}
