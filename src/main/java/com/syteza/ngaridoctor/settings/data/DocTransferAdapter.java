/*
 * Shows document photos in a grid, where each cell is either an add-photo placeholder or a
 * thumbnail with a delete button. The thumbnail comes from a local picPath when there is one,
 * otherwise from the server path of the attached document. Delete taps are passed by row index to
 * the OnDeleteListener set by the caller.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.list.ListAdapter2;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.DocTransferBean;
import com.syteza.ngaridoctor.settings.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class DocTransferAdapter extends ListAdapter2<DocTransferBean> {
	private int itemSize;

	public DocTransferAdapter(List<DocTransferBean> list, Context context) {
		super(context, list);
		// The cell size is a quarter of the screen width less the space_60 dimension, in whole
		// pixels. A 1080 px screen with 180 px of space gives 225 px cells, which are used as the
		// image decode limit.
		itemSize = (DisplayUtils.getScreenWidth() - AppBootstrap.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.space_60)) / 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder holder=null;
		View view = convertView;
		if (view == null) {
			holder = new GridViewHolder();
			view = inflater.inflate(R.layout.ngr_settings_view_emr_doc_grid_item, null);
			holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
			holder.descriptionLayout = (RelativeLayout) view.findViewById(R.id.layout_description);
			holder.deleteButton = view.findViewById(R.id.del_pic);

			view.setTag(holder);
		} else {
			holder = (GridViewHolder) view.getTag();
		}

		// A new listener is bound on each call so it captures this row's current position; when no
		// delete listener is set, taps do nothing.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteListener!=null) {
					deleteListener.onDelete(position);
				}
			}
		});


		DocTransferBean docTransferBean = getItem(position);
		// The "plus" entry is the add-photo placeholder
		if (docTransferBean.plusFlag) {
			// Visibility is set in both branches because a recycled cell may have shown the other
			// kind of entry.
			holder.descriptionLayout.setVisibility(View.INVISIBLE);
			holder.thumbnail.setImageResource(R.drawable.ngr_consult_addphoto);
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.descriptionLayout.setVisibility(View.VISIBLE);
			// With no local path, the image is fetched from Config.apiUrl plus the document's
			// content path and the SysImageSizeConfig.Image suffix.
			if (docTransferBean.picPath == null) {
				BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
				bitmapUtils.configDefaultAutoRotation(true);
				bitmapUtils.configDefaultBitmapMaxSize(itemSize, itemSize);
				bitmapUtils.display(holder.thumbnail, Config.apiUrl + docTransferBean.otherDoc.getDocContent() + SysImageSizeConfig.Image);
			} else {
				BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
				bitmapUtils.configDefaultAutoRotation(true);
				bitmapUtils.configDefaultBitmapMaxSize(itemSize, itemSize);
				bitmapUtils.display(holder.thumbnail, docTransferBean.picPath);
			}
		}
		return view;
	}

	class GridViewHolder {
		View deleteButton;
		ImageView thumbnail;
		RelativeLayout descriptionLayout;
	}

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	private OnDeleteListener deleteListener;
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		deleteListener=onDeleteListener;
	}
}
