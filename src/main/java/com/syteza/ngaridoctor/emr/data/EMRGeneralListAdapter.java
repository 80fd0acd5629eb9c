/*
 * Binds one medical-record entry to a RecyclerView row: the thumbnail, title, document type,
 * hospital and department, doctor, and an optional month-day and year stamp. bindDataToView casts
 * each item to EMRFragment.Content whatever T is. It reads everything from the item's docIndex
 * plus its showDate and createDate fields. The thumbnail is a per-type icon, a PDF icon, or the
 * record image itself, loaded and rounded through xUtils BitmapUtils with the type icon as
 * placeholder.
 */
package com.syteza.ngaridoctor.emr.data;

import android.content.Context;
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
import com.syteza.ngaridoctor.emr.EMRFragment;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EMRGeneralListAdapter<T> extends BaseRecyclerViewAdapter<T> {

    public EMRGeneralListAdapter(List<T> list, int resource) {
        super(list, resource);
    }

    @Override
    public ArrayList<Integer> bindDataToView(BaseRecyclerViewAdapter.VH vh, int i, T t) {
        ImageView image = (ImageView) vh.getView(R.id.image);
        TextView name = (TextView) vh.getView(R.id.name);
        TextView date = (TextView) vh.getView(R.id.date);
        TextView year = (TextView) vh.getView(R.id.year);
        TextView tvType = (TextView) vh.getView(R.id.doctype);
        TextView hospital = (TextView) vh.getView(R.id.doctorhospital);
        TextView doctorName = (TextView) vh.getView(R.id.doctorname);


        int resId = 0;
        Context context = vh.itemView.getContext();
        // Every item is cast to EMRFragment.Content, so the list must hold only that type or the
        // cast throws.
        EMRFragment.Content bean = (EMRFragment.Content) t;
        //病历类型
        String typeid = bean.docIndex.getDocType();
        //病历url
        String url = bean.docIndex.url;
        int urlType = bean.docIndex.urlType;
        //病历类型
        int docClass = bean.docIndex.getDocClass();

        try {
            // The document type is a numeric string. Values 0 to 9 each pick an icon, and any
            // other number falls back to the icon for 0. A null or non-numeric type throws
            // NumberFormatException, which is caught and printed, leaving resId at 0.
            switch (Integer.parseInt(typeid)) {
                case 0:
                    resId = R.drawable.ngr_patient_menzhenbingli;
                    break;
                case 1:
                    resId = R.drawable.ngr_patient_jianyanbaogao;
                    break;
                case 2:
                    resId = R.drawable.ngr_patient_jianchabaogao;
                    break;
                case 3:
                    resId = R.drawable.ngr_patient_chufang1;
                    break;
                case 4:
                    resId = R.drawable.ngr_patient_zhiliaojilu;
                    break;
                case 5:
                    resId = R.drawable.ngr_patient_zhuyuanbingli;
                    break;
                case 6:
                    resId = R.drawable.ngr_patient_yizhu;
                    break;
                case 7:
                    resId = R.drawable.ngr_patient_yixueyingxiang;
                    break;
                case 8:
                    resId = R.drawable.ngr_patient_bingrenbuwei;
                    break;
                case 9:
                    resId = R.drawable.ngr_patient_qita;
                    break;
                default:
                    resId = R.drawable.ngr_patient_menzhenbingli;
                    break;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // With no url, the type icon is used whatever the urlType is.
        if (url != null) {
            //判断图片
            if (urlType == 1) {
                BitmapUtils mBitmapUtils = ImageUtils.createBitmapUtils(context);
                mBitmapUtils.configDefaultLoadingImage(resId);
                mBitmapUtils.configDefaultLoadFailedImage(resId);
                // The SysImageSizeConfig.Image suffix is appended to the url. The type icon serves
                // as both the loading and the failure image. Both the loaded bitmap and the
                // failure drawable are rounded before display.
                mBitmapUtils.display(image, url + SysImageSizeConfig.Image,
                        new BitmapLoadCallBack<View>() {
                            @Override
                            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                                        BitmapLoadFrom from) {
                                setBitmap(container, ShapeUtils.toRoundedBitmap(bitmap));
                            }

                            @Override
                            public void onLoadFailed(View container, String u, Drawable drawable) {
                                setBitmap(container, ShapeUtils.toRoundedBitmap(drawable));
                            }
                        }
                );
            } else if (urlType == 3) {
                // urlType 3 rows show a fixed PDF icon instead of the type icon.
                image.setImageResource(R.drawable.ngr_patient_pdf);
            } else {
                image.setImageResource(resId);
            }
        } else {
            image.setImageResource(resId);
        }
        //名称
        if (StringUtils.isEmpty(bean.docIndex.getDocTitle())) {
            // Empty titles are set to an empty string rather than skipped, because a recycled row
            // would otherwise keep the previous item's text.
            name.setText("");
        } else {
            name.setText(bean.docIndex.getDocTitle());
        }

        //年份月份
        if (bean.showDate) {
            // When showDate is set, createDate is parsed and shown as a two-digit month-day in
            // date and a four-digit year in year.
            date.setVisibility(View.VISIBLE);
            year.setVisibility(View.VISIBLE);
            Date civilNow = DateUtils.parseDate(bean.createDate);
            SimpleDateFormat civilFmt = new SimpleDateFormat("MM-dd");
            SimpleDateFormat civilYear = new SimpleDateFormat("yyyy");
            date.setText(civilFmt.format(civilNow));
            year.setText(civilYear.format(civilNow));
        } else {
            // The fields turn INVISIBLE rather than GONE, so they keep their space and rows with
            // and without a date stay aligned.
            date.setVisibility(View.INVISIBLE);
            year.setVisibility(View.INVISIBLE);
        }

        if (StringUtils.isEmpty(bean.docIndex.getDoctypeName())) {
            tvType.setText("");
        } else {
            tvType.setText(bean.docIndex.getDoctypeName());
        }

        //医院
        if (StringUtils.isEmpty(bean.docIndex.getCreateOrganText()) && StringUtils.isEmpty(bean.docIndex.organNameByUser)
                && StringUtils.isEmpty(bean.docIndex.getDepartName())) {
            // The hospital line is blank only when the creating organ, the user organ name and the
            // department are all empty.
            hospital.setText("");
        } else {
            // Otherwise the line is the creating organ text, or the user organ name when that text
            // is empty, followed by two spaces and the department.
            hospital.setText((StringUtils.isEmpty(bean.docIndex.getCreateOrganText()) ? bean.docIndex.organNameByUser : bean.docIndex.getCreateOrganText()) + "  " + bean.docIndex.getDepartName());
        }

        //医生
        if (StringUtils.isEmpty(bean.docIndex.getDoctorName())) {
            // Cleared rather than skipped for the same recycled-row reason as the title.
            doctorName.setText("");
        } else {
            doctorName.setText(bean.docIndex.getDoctorName());
        }
        return null;
    }
}
