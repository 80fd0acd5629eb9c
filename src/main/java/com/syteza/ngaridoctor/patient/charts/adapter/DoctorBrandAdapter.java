/*
 * Binds doctor brand themes into a RecyclerView list with one layout. Each row loads the theme
 * picture with Glide from the API base URL followed by the picture id. The picture is
 * center-cropped and then given 4-unit rounded corners. A dark-gray rounded placeholder is shown
 * while the picture loads and also when it fails.
 */
package com.syteza.ngaridoctor.patient.charts.adapter;

import android.widget.ImageView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RoundedCornerTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.response.DoctorTheme;

import java.util.ArrayList;
import java.util.List;

public class DoctorBrandAdapter extends BaseRecyclerViewAdapter {

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object data) {
        return bindBrandView(holder, position, (DoctorTheme) data);
    }

    public DoctorBrandAdapter(List list) {
        super(list);
        mLayouts = new ArrayList(1);
        mLayouts.add(R.layout.ngr_patient_item_doctor_brand);
    }

    public ArrayList<Integer> bindBrandView(VH holder, int position, DoctorTheme data) {
        // Using the application context ties the request to the application, not to the hosting
        // screen's lifecycle. CenterCrop runs before the corner rounding, so the corners are cut
        // on the cropped bitmap that fills the view.
        Glide.with(holder.rootView.getContext().getApplicationContext()).load(Config.apiUrl + data.picId)
                .placeholder(R.drawable.ngr_patient_corner_darkgray)
                .error(R.drawable.ngr_patient_corner_darkgray).dontAnimate()
                .transform(new BitmapTransformation[]{new CenterCrop(holder.rootView.getContext()),
                        new RoundedCornerTransformation(holder.rootView.getContext(), 4)})
                .into((ImageView) holder.getView(R.id.iv_pic));
        // Returns null, as the other adapters here do.
        return null;
    }
}
