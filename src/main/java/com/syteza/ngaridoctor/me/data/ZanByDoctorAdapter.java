/*
 * Binds one FindFeedInfoAndPhotoByDoctorId feed record into a recycler row: a name line, a
 * formatted sentence built from the feed name, requester and service type, and the month-day time.
 * When the record has a photo path, an xUtils BitmapUtils loader fetches it from the API host with
 * the doctor-avatar size suffix. That loader shows the doctor_male drawable while loading and on
 * failure, and rounds whatever it shows. Without a photo path, the same default drawable is
 * rounded and set directly.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShapeUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class ZanByDoctorAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * The application's Resources are cached at construction and used for the string and drawable
     * lookups in every bind.
     */
    private Resources resources = AppBootstrap.getInstance().getContext().getResources();
    public ZanByDoctorAdapter(List<T> mValues, int resourceId) {
        super(mValues, resourceId);
    }

    /**
     * 将动态数据绑定到View上显示
     */
    @Override
    public ArrayList<Integer> bindDataToView(VH holder, int position, T item) {
        ImageView photo = (ImageView) holder.getView(R.id.photo);
        TextView name = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.name);
        TextView title = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.title);
        TextView time = (TextView) holder.getView(com.syteza.ngaridoctor.zlys.R.id.time);
        FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody zancontent = (FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody) item;

        // The name line concatenates the requester name, the "de" string resource and the service
        // type text, in that order.
        name.setText(zancontent.requestName + resources.getText(com.syteza.ngaridoctor.zlys.R.string.de) + zancontent.serviceTypeText);
        // The dianzan1 format receives three arguments in the order feed name, requester name,
        // service type, so its placeholders must follow that order.
        title.setText(String.format(resources .getString(com.syteza.ngaridoctor.zlys.R.string.dianzan1),
                zancontent.feedName,
                zancontent.requestName,
                zancontent.serviceTypeText ));
        time.setText(DateUtils.formatMonthDayTime(zancontent.time));
        // A non-empty photo path selects the network load; an empty or missing path falls through
        // to the bundled default.
        if (StringUtils.isNotEmpty(zancontent.photo)){
            // A new BitmapUtils is created and configured on each bind that has a photo path.
            final BitmapUtils utils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
            utils.configDefaultLoadingImage(com.syteza.ngaridoctor.zlys.R.drawable.doctor_male);
            utils.configDefaultLoadFailedImage(com.syteza.ngaridoctor.zlys.R.drawable.doctor_male);
            // Decoded bitmaps are capped at the screen size scaled down by 3.
            utils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(AppBootstrap.getInstance().getContext()).scaleDown(3));
            // The URL joins, with no separator, the API base, the photo path and the doctor-avatar
            // size suffix.
            utils.display(photo,
                    Config.apiUrl + zancontent.photo + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
                @Override
                public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    // Loaded bitmaps are rounded before they are set, so remote avatars match the
                    // rounded default.
                    setBitmap(view, ShapeUtils.toRoundedBitmap(bitmap));
                }

                @Override
                public void onLoadFailed(View view, String s, Drawable drawable) {
                    // On failure, the drawable handed over by the loader is rounded and set in
                    // place of the avatar.
                    setBitmap(view, ShapeUtils.toRoundedBitmap(drawable));
                }
            });
        }else
            photo.setImageBitmap(ShapeUtils
                    .toRoundedBitmap(resources.getDrawable(com.syteza.ngaridoctor.zlys.R.drawable.doctor_male)));
        return null;
    }
}
