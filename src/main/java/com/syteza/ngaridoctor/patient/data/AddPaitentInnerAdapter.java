/*
 * Binds the nested rows of one patient's business history. Each AddPatientItem is drawn by one of
 * four layouts, chosen by its mType. resolveViewType maps that type to an index into the layout
 * list, which AddPaitentOutAdapter builds in the order images, buss, appoint, clinic-appoint.
 * fillItemViews then fills that layout's views. Image rows fill four fixed ImageViews and return
 * their ids; text rows return null.
 */
package com.syteza.ngaridoctor.patient.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.CollectionUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;
import java.util.List;

public class AddPaitentInnerAdapter extends BaseRecyclerViewAdapter<AddPatientItem> {

    public AddPaitentInnerAdapter(List<AddPatientItem> data, ArrayList<Integer> layoutIds) {
        super(data, layoutIds);
        // Slot order matters: URL i of an image row is drawn into the i-th id added here.
        imageResIds.add(R.id.img_0);
        imageResIds.add(R.id.img_1);
        imageResIds.add(R.id.img_2);
        imageResIds.add(R.id.img_3);
    }

    /**
     * Delegates to resolveViewType so the layout choice and the binding below switch on the same
     * mType.
     */
    @Override
    public int getMultiDataViewType(int position, AddPatientItem data) {
        return resolveViewType(position, data);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, final int position, final AddPatientItem item) {
        return fillItemViews(holder, position, item);
    }

    ArrayList<Integer> imageResIds = new ArrayList<>();

    public ArrayList<Integer> fillItemViews(VH holder, int position, AddPatientItem item) {
        // Labels are drawn in the primary text color and values in the secondary, so each line
        // reads as a coloured label followed by its value.
        int defaultColor = holder.itemView.getResources().getColor(R.color.ngr_textColorPrimary);
        int defaultColorAux = holder.itemView.getResources().getColor(R.color.ngr_textColorSecondary);
        switch (item.mType) {
            case AppointNoHospital:
                holder.setText(R.id.tv_date, item.requestDate);
                holder.setText(R.id.tv_title, item.title);
                // setColoredText receives the label pair and then the value pair, each carrying
                // its own color, and writes them into one TextView.
                android.support.v4.util.Pair visitDate = new android.support.v4.util.Pair<>("就诊日期 : ", defaultColor);
                android.support.v4.util.Pair visitDate2 = new android.support.v4.util.Pair<>(item.treatmentDate, defaultColorAux);
                holder.setColoredText(R.id.tv_visitDate, visitDate, visitDate2);
                android.support.v4.util.Pair doctorName = new android.support.v4.util.Pair<>("就诊医生 : ", defaultColor);
                android.support.v4.util.Pair doctorName2 = new android.support.v4.util.Pair<>(item.doctorName, defaultColorAux);
                holder.setColoredText(R.id.tv_doctorName, doctorName, doctorName2);
                break;
            case Buss:
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.tv_content, item.content);
                holder.setText(R.id.tv_date, item.requestDate);
                break;
            // Unlike AppointNoHospital, this row also shows a hospital line, and a null treatment
            // date becomes an empty value.
            case AppointOther:
                holder.setText(R.id.tv_date, item.requestDate);
                holder.setText(R.id.tv_title, item.title);
                android.support.v4.util.Pair visitDate3 = new android.support.v4.util.Pair<>("就诊日期 : ", defaultColor);
                android.support.v4.util.Pair visitDate4 = new android.support.v4.util.Pair<>(item.treatmentDate == null ? "" : item.treatmentDate, defaultColorAux);
                holder.setColoredText(R.id.tv_visitDate, visitDate3, visitDate4);
                android.support.v4.util.Pair hospital = new android.support.v4.util.Pair<>("就诊医院 : ", defaultColor);
                android.support.v4.util.Pair hospital2 = new android.support.v4.util.Pair<>(item.hospital, defaultColorAux);
                holder.setColoredText(R.id.tv_hospital, hospital, hospital2);
                android.support.v4.util.Pair doctorName3 = new android.support.v4.util.Pair<>("就诊医生 : ", defaultColor);
                android.support.v4.util.Pair doctorName4 = new android.support.v4.util.Pair<>(item.doctorName, defaultColorAux);
                holder.setColoredText(R.id.tv_doctorName, doctorName3, doctorName4);
                break;
            case Images:
                if (CollectionUtils.isNotEmpty(item.urls)) {
                    int size = item.urls.size();
                    // Always walks exactly four slots whatever the URL count. With 2 URLs, slots 0
                    // and 1 load images and slots 2 and 3 are cleared. With 6 URLs, only the first
                    // four are shown.
                    for (int i = 0; i < 4; i++) {
                        ImageView img = (ImageView) holder.getView(imageResIds.get(i));
                        if (i < size) {
                            // The tag keeps the URL on the view, so code holding the ImageView can
                            // tell which image it shows.
                            img.setTag(item.urls.get(i));
                            // Loads with the context returned by
                            // AppBootstrap.getInstance().getContext(), but takes the rounding
                            // transform from the view's own context. The cast means this only
                            // works while the hosting activity is a SysFragmentActivity. Images
                            // are center-cropped at 160x160.
                            Glide.with(AppBootstrap.getInstance().getContext())
                                    .load(item.urls.get(i))
                                    .transform(((SysFragmentActivity) img.getContext()).getGlideRoundTransforms())
                                    .centerCrop()
                                    .override(160, 160)
                                    .into(img);

                        } else {
                            // A recycled row may still hold an earlier picture, so unused slots
                            // get a transparent drawable and lose their tag.
                            img.setTag(null);
                            img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }

                } else {
                    // A null or empty URL list clears all four slots the same way.
                    for (int i = 0; i < 4; i++) {
                        ImageView img = (ImageView) holder.getView(imageResIds.get(i));
                        img.setTag(null);
                        img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                // Only image rows return ids to the base adapter.
                return imageResIds;
            default:
                break;
        }
        // Text rows and unknown types return null.
        return null;
    }


    /**
     * The indices match the inner layout list: Images 0, Buss 1, AppointOther 2, AppointNoHospital
     * 3.
     */
    public int resolveViewType(int position, AddPatientItem item) {
        switch (item.mType) {
            case AppointNoHospital:
                return 3;
            case Images:
                return 0;
            case Buss:
                return 1;
            case AppointOther:
                return 2;
            default:
                break;
        }
        // Any other type falls back to index 1, the plain business layout.
        return 1;
    }

}
