/*
 * Binds a list of Otherdoc entries to list rows that each show a thumbnail image and a description
 * line. getView reuses rows through a holder kept as the view's tag. It builds an image loader for
 * each bound row, with one placeholder shown both while loading and on failure, and loads from
 * Config.apiUrl followed by the entry's doc content and SysImageSizeConfig.Image. The description
 * is whatever Otherdoc.mDocTypeDic returns for the entry's doc type as an int.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.appoint.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class OtherdocAdapter extends BaseAdapter {
	private Context context;
	private List<Otherdoc> otherdocs;
	private LayoutInflater inflater;

	public OtherdocAdapter(Context context, List<Otherdoc> otherdocs) {
		this.context = context;
		this.otherdocs = otherdocs;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView, which index the list directly, are
		// not reached for it.
		return otherdocs == null ? 0 : otherdocs.size();
	}

	@Override
	public Object getItem(int position) {
		return otherdocs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OtherdocViewHolder viewHolder;
		if (convertView != null) {
			// A recycled row already carries its holder, set below on first inflation, so
			// findViewById runs only once per row view.
			viewHolder = (OtherdocViewHolder) convertView.getTag();
		} else {
			viewHolder = new OtherdocViewHolder();
			convertView = inflater.inflate(
					R.layout.ngr_appoint_item_transferelctric, null);
			viewHolder.thumbnail = (ImageView) convertView
					.findViewById(R.id.thumbnail);
			viewHolder.descriptionView = (TextView) convertView
					.findViewById(R.id.description);
			convertView.setTag(viewHolder);
		}
		Otherdoc otherdoc = otherdocs.get(position);
		String name = otherdoc.getDocName();
		BitmapUtils bitmapUtils = ImageUtils
				.createBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_appoint_zhezhao);
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.ngr_appoint_zhezhao);
		// Decoded bitmaps are capped at the screen size scaled down by 3, which bounds memory for
		// each thumbnail.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(context).scaleDown(3));
		bitmapUtils.display(
				viewHolder.thumbnail,
				Config.apiUrl + otherdoc.getDocContent()
						+ SysImageSizeConfig.Image);
		// The doc type is turned into an int to use as the key for mDocTypeDic.
		viewHolder.descriptionView.setText(Otherdoc.mDocTypeDic
				.get(Integer.valueOf(otherdoc.getDocType()).intValue()));
		return convertView;
	}

	public class OtherdocViewHolder {
		ImageView thumbnail;
		TextView descriptionView;
	}
}
