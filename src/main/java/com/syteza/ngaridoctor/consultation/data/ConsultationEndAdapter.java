/*
 * Binds consultation progress rows in a RecyclerView. Each item is cast to
 * FindProgressListResponse.Param1 and fills a doctor name, a status line and an avatar. The status
 * line picks its text and color from the item's status fields, checked in a fixed order. The
 * avatar is fetched from the API host and rounded in the load callback. The row layout must
 * provide views with the ids photo, name and status.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.ShapeUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.response_legency.FindProgressListResponse;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.util.ArrayList;
import java.util.List;

public class ConsultationEndAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Taken once when the adapter is created; used to compare each row's status text against
     * localized strings.
     */
    private Resources resources = AppBootstrap.getResources2();

    public ConsultationEndAdapter(List<T> list, int layoutid) {
        super(list, layoutid);
    }


    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int position, T item) {
        ImageView photo = (ImageView) vh.findView(R.id.photo);
        TextView name = (TextView) vh.findView(R.id.name);
        TextView status = (TextView) vh.findView(R.id.status);

        // T is unconstrained, so every item in the list must really be a Param1 or this cast
        // throws ClassCastException at bind time.
        FindProgressListResponse.Param1 doctor = (FindProgressListResponse.Param1) item;

        name.setText(doctor.targetDoctorName);

        // Order matters: a text match on ngr_consult_consultation_weijinxing wins even when
        // exeStatus is 1. Only exeStatus 1 shows meetClinicReportText instead of exeStatusText.
        // Anything matching neither string gets the last branch's fixed color.
        if (doctor.exeStatusText.equals(resources.getString(R.string.ngr_consult_consultation_weijinxing))) {
            status.setTextColor(0xFFBAB7B4);
            status.setText(doctor.exeStatusText);
        } else if (doctor.exeStatus == 1) {
            status.setTextColor(resources.getColor(R.color.textColorBlue));
            status.setText(doctor.meetClinicReportText);
        } else if (doctor.exeStatusText.equals(resources.getString(R.string.ngr_consult_consultation_yijujue))) {
            status.setTextColor(0xFFE85353);
            status.setText(doctor.exeStatusText);
        } else {
            status.setTextColor(0xFF000000);
            status.setText(doctor.exeStatusText);
        }

        //加载圆角头像
        BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance().getContext());
        // The loading and load-failed placeholders are the same drawable, so a failed fetch looks
        // like one that never finished.
        bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_consult_doctor_male);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_consult_doctor_male);
        // The URL is Config.apiUrl, then the stored photo path, then the avatar size suffix,
        // joined with no separator. A fresh BitmapUtils is built on every bind.
        bitmapUtils.display(photo, Config.apiUrl + doctor.photo + SysImageSizeConfig.DoctorAvatar, new BitmapLoadCallBack() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // The loaded bitmap is rounded before being set, so the placeholder shown during
                // loading stays square.
                setBitmap(container, ShapeUtils.toRoundedBitmap(bitmap));
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // The failure drawable is rounded too, so a failed row matches a loaded one in
                // shape.
                setBitmap(container, ShapeUtils.toRoundedBitmap(drawable));
            }
        });
        return null;
    }
}
