/*
 * Binds one feed record to a recycler row in the same shape as ZanByDoctorAdapter, with a name
 * line, a formatted title and the month-day time. The title uses the two-argument dianzan format
 * instead, and avatar loading is handed over entirely to PatientAvatarLoader, together with the
 * requester's name and photo path.
 */
package com.syteza.ngaridoctor.me.data;

import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.response_legency.FindFeedInfoAndPhotoByDoctorIdResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.hyphenate.easeui.R;

import java.util.ArrayList;
import java.util.List;

public class ZanByPatientAdapter<T> extends BaseRecyclerViewAdapter<T> {
    private Resources resources = AppBootstrap.getInstance().getContext().getResources();
    public ZanByPatientAdapter(List<T> mValues, int resourceId) {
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
        // Every item is cast to the feed body type, so the list must hold only those records.
        FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody zancontent = (FindFeedInfoAndPhotoByDoctorIdResponse.FindFeedInfoAndPhotoByDoctorIdBody) item;

        // The name line is the requester name, then the "de" string resource, then the service
        // type text.
        name.setText(zancontent.requestName + resources.getText(com.syteza.ngaridoctor.zlys.R.string.de) + zancontent.serviceTypeText);
        // The dianzan format takes only the requester name and the service type, in that order;
        // unlike dianzan1, it does not take the feed name.
        title.setText(String.format(resources.getString(com.syteza.ngaridoctor.zlys.R.string.dianzan), zancontent.requestName, zancontent.serviceTypeText));
        time.setText(DateUtils.formatMonthDayTime(zancontent.time));
        // The loader gets the application context rather than the row's context, along with the
        // requester name, the photo path and the target view.
        PatientAvatarLoader.loadPatientAvatar(photo.getContext().getApplicationContext(), zancontent.requestName, zancontent.photo, photo);
        return null;
    }
}
