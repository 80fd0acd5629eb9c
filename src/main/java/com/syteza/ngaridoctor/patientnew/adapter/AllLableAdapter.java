/*
 * Binds one label group per RecyclerView row. The generic item is cast to LabelGroup.LableInfo, so
 * the list passed in must hold those objects or binding fails with a cast error. Each bind fills
 * the member count, the label name and the name's first character, then rebuilds a strip of small
 * circular avatars from the group's photo list. A photo entry of 0 gets the default patient
 * drawable directly. Any other entry is loaded through an xUtils BitmapUtils, which shows that
 * same drawable while loading and on failure.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.circleImageView.CircleImageView;
import com.android.sys.utils.ImageUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.R;
import com.lidroid.xutils.BitmapUtils;

import eh.entity.mpi.LabelGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 全部标签适配器BaseRecyclerViewAdapter
 */
public class AllLableAdapter<T> extends BaseRecyclerViewAdapter<T> {
    /**
     * Used only to inflate one avatar layout per photo entry during binding.
     */
    private Context context;

    public AllLableAdapter(Context context, List<T> items, int layoutId) {
        super(items, layoutId);
        this.context = context;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, final int position, T item) {
        LabelGroup.LableInfo data = (LabelGroup.LableInfo) item;
        TextView tv_tagname = (TextView) holder.getView(R.id.tv_tagname);
        TextView tv_tagfirst = (TextView) holder.getView(R.id.tv_tagfirst);
        TextView tv_num = (TextView) holder.getView(R.id.tv_num);
        tv_num.setText("共" + data.num + "人");
        tv_tagname.setText(data.labelName);
        // substring(0, 1) needs a non-empty labelName; an empty name throws here before the
        // avatars are built.
        tv_tagfirst.setText(data.labelName.substring(0, 1));


        LinearLayout li = (LinearLayout) holder.getView(R.id.ll_head);
        // Recycled holders still hold the avatars of the row they showed before, so clearing first
        // keeps avatars from piling up across binds.
        li.removeAllViews();
        for (int i = 0; i < data.photo.size(); i++) {
            View layout = LayoutInflater.from(context).inflate(R.layout.ngr_patient_item_taghomeimg, null);
            CircleImageView photo = (CircleImageView) layout.findViewById(R.id.photo);
            // A value of 0 skips the network load and sets the default drawable as the background.
            if (data.photo.get(i) == 0) {
                photo.setBackgroundResource(R.drawable.ngr_patient_patient_small);
            } else {


                BitmapUtils bitmapUtils = ImageUtils.createBitmapUtils(AppBootstrap.getInstance()
                        .getContext());


                bitmapUtils.configDefaultLoadingImage(R.drawable.ngr_patient_patient_small);

                bitmapUtils.configDefaultLoadFailedImage(R.drawable.ngr_patient_patient_small);


                // The URL is Config.apiUrl, then the photo value, then the doctor-avatar size
                // suffix, joined with no separators.
                bitmapUtils.display(photo, Config.apiUrl + data.photo.get(i) + SysImageSizeConfig.DoctorAvatar);

            }
            li.addView(layout);
        }
        // Returns null rather than a list of view ids.
        return null;
    }
}
