/*
 * Shows server images given by relative paths, one thumbnail per row, and reuses a PicViewHolder
 * stored in each row's tag.
 */
package com.syteza.ngaridoctor.settings.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.settings.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.List;

public class PicAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<String> paths;

	public class PicViewHolder {
		ImageView thumbnail;
	}

	public PicAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null path list counts as empty.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PicViewHolder thumbnailViewHolder = null;
		View rowView = null;
		if (convertView == null) {
			thumbnailViewHolder = new PicViewHolder();
			rowView = inflater.inflate(R.layout.ngr_settings_item_complainpic, null);
			thumbnailViewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
			rowView.setTag(thumbnailViewHolder);
		} else {
			thumbnailViewHolder = (PicViewHolder) convertView.getTag();
			rowView = convertView;
		}
		String path = paths.get(position);
		// A BitmapUtils is built and configured on every bind; the same mask drawable shows while
		// loading and when loading fails.
		BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_settings_zhezhao);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_settings_zhezhao);
		// Images are limited to a third of the screen size in each dimension, for example 360 by
		// 640 on a 1080 by 1920 screen.
		bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
		// The path is placed between Config.apiUrl and the SysImageSizeConfig.Image suffix.
		bitmapUtils.display(thumbnailViewHolder.thumbnail, Config.apiUrl + path + SysImageSizeConfig.Image);
		return rowView;
	}
}
