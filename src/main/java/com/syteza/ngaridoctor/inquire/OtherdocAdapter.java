/*
 * Adapts a list of Otherdoc records to an Android list view. Each row shows a remotely loaded
 * thumbnail and a text label looked up from the document's type. Rows are recycled through a
 * ViewHolder kept in the view's tag, so child views are looked up only when a row is first
 * inflated, and a null list counts as zero rows.
 */
package com.syteza.ngaridoctor.inquire;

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
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import eh.entity.cdr.Otherdoc;

import java.util.List;

public class OtherdocAdapter extends BaseAdapter {

    private List<Otherdoc> otherdocs;
    private Context context;
    private LayoutInflater inflater;

    public OtherdocAdapter(Context context, List<Otherdoc> otherdocs){
        this.context = context;
        this.otherdocs = otherdocs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return otherdocs == null?0:otherdocs.size();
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
        ViewHolder viewHolder;
        View view;
        // Only a new row is inflated and given a ViewHolder; a recycled row gets its holder back
        // from the tag, so binding below is the same for both.
        if (convertView == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.ngr_inquire_item_transferelctric, null);
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            viewHolder.description = (TextView) view.findViewById(R.id.description);
            view.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final Otherdoc otherdoc = otherdocs.get(position);
        String title = otherdoc.getDocName();
        // A BitmapUtils is created and configured on every getView call, and the same placeholder
        // drawable is shown while loading and after a failed load.
        BitmapUtils imgUtils = ImageUtils.createBitmapUtils(context);
        imgUtils.configDefaultLoadingImage(R.drawable.ngr_inquire_zhezhao);
        imgUtils.configDefaultLoadFailedImage(R.drawable.ngr_inquire_zhezhao);
        // Caps decoded bitmaps at a third of the screen's width and height, for example 360x640 on
        // a 1080x1920 screen, which keeps thumbnails small in memory.
        imgUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(context).scaleDown(3));
        // The image URL is built as serverUrl, then the document's content path, then the fixed
        // SysImageSizeConfig.Image suffix, in that order.
        imgUtils.display(viewHolder.thumbnail, com.syteza.ngaridoctor.Config.serverUrl + otherdoc.getDocContent()+ SysImageSizeConfig.Image);
        // The document type is converted to an int and used as the key into the static mDocTypeDic
        // map to get the label text.
        viewHolder.description.setText(Otherdoc.mDocTypeDic.get(Integer.valueOf(otherdoc.getDocType()).intValue()));
        return view;
    }

    public class ViewHolder {
        ImageView thumbnail;
        TextView description;

    }

}
