/*
 * Binds a patient screen built from AddPatientItem rows, mapping each item kind to a view type.
 * Detail rows show the patient's name, sex, age, source date and QR-follow tag. Images rows fill
 * four thumbnail slots through Glide. Business and appointment rows fill title and date text, plus
 * label/value spans in two colours. Detail and Images rows return fixed id lists built in the
 * constructor; every other kind returns null.
 */
package com.syteza.ngaridoctor.patient.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddPaitentAdapter extends BaseRecyclerViewAdapter<AddPatientItem> {

    /**
     * Both lists are filled once in the constructor and returned as they are from bindDataToView.
     * The four image ids are indexed by slot 0 to 3.
     */
    ArrayList<Integer> imageViewIds = new ArrayList<>();
    ArrayList<Integer> itemViewIds = new ArrayList<>();

    public AddPaitentAdapter(List data, ArrayList viewIds) {
        super(data, viewIds);
        imageViewIds.add(R.id.img_0);
        imageViewIds.add(R.id.img_1);
        imageViewIds.add(R.id.img_2);
        imageViewIds.add(R.id.img_3);
        itemViewIds.add(R.id.ll_guanzhu);
        itemViewIds.add(R.id.list_item);
    }

    /**
     * Follow and any kind not listed fall through to view type 0, the same as Detail.
     */
    @Override
    public int getMultiDataViewType(int position, AddPatientItem addPatientItem) {
        switch (addPatientItem.mType) {
            case Detail:
                return 0;
            case Images:
                return 1;
            case Buss:
                return 2;
            case AppointOther:
                return 3;
            case AppointNoHospital:
                return 4;
            case BottomCornorView:
                return 5;
        }
        return 0;
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH vh, int i, AddPatientItem addPatientItem) {
        int blackColor = vh.rootView.getResources().getColor(R.color.ngr_textColorPrimary);
        int greyColor = vh.rootView.getResources().getColor(R.color.ngr_textColorSecondary);
        if (addPatientItem.mType != AddPatientItem.ItemType.BottomCornorView && addPatientItem.mType != AddPatientItem.ItemType.Follow) {
            int next = i + 1;
            if (next < getListDataCount()) {
                AddPatientItem nextItem = (AddPatientItem) getDataItem(next);
                vh.getView(R.id.view_line);
            }
        }
        switch (addPatientItem.mType) {
            case Images:
                // At most four URLs are shown and any beyond the fourth are ignored. Each filled
                // slot keeps its URL as the view tag.
                if (CollectionUtils.isNotEmpty(addPatientItem.urls)) {
                    int size = addPatientItem.urls.size();
                    for (int j = 0; j < 4; j++) {
                        ImageView img = (ImageView) vh.getView(imageViewIds.get(j));
                        if (j < size) {
                            img.setTag(addPatientItem.urls.get(j));
                            // Loads a 160×160 centre-cropped image with the activity's round
                            // transforms. The cast requires the image view's context to be a
                            // SysFragmentActivity.
                            Glide.with(AppBootstrap.getInstance().getContext()).load(addPatientItem.urls.get(j))
                                    .transform(((SysFragmentActivity) img.getContext()).getGlideRoundTransforms())
                                    .centerCrop()
                                    .override(160, 160)
                                    .into(img);
                        } else {
                            // Clearing the tag and the drawable stops a recycled view from showing
                            // the previous row's pictures.
                            img.setTag(null);
                            img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }
                } else {
                    for (int j = 0; j < 4; j++) {
                        ImageView img = (ImageView) vh.getView(imageViewIds.get(j));
                        img.setTag(null);
                        img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                return imageViewIds;
            case Detail:
                // The source line appears only when relationDate is set. Otherwise it is hidden,
                // so a recycled row does not keep an old date.
                if (addPatientItem.mPatient.relationDate != null) {
                    vh.setVisibility(R.id.tv_followDate, View.VISIBLE);
                    String mrelationDate = DateUtils.formatDate(addPatientItem.mPatient.relationDate);
                    vh.setText(R.id.tv_followDate, "来源：" + mrelationDate);
                }else {
                    vh.setVisibility(R.id.tv_followDate, View.GONE);
                }
                vh.setText(R.id.tv_name, addPatientItem.mPatient.getPatientName());
                // Only the string "1" selects the first label. Any other value, null included,
                // selects the second.
                String sexStr = "1".equals(addPatientItem.mPatient.getPatientSex()) ? "男" : "女";
                vh.setText(R.id.tv_sex, sexStr);
                Date birthDay = DateUtils.parseDateAuto(addPatientItem.mPatient.getBirthday());
                Calendar cstart = Calendar.getInstance();
                cstart.setTime(birthDay);
                Calendar today = Calendar.getInstance();
                int y1 = cstart.get(Calendar.YEAR);
                int y2 = today.get(Calendar.YEAR);
                int d1 = cstart.get(Calendar.DAY_OF_YEAR);
                int d2 = today.get(Calendar.DAY_OF_YEAR);
                // Age is shown only when the birthday is strictly earlier than today, compared by
                // year and then by day of year. A birthday of today or a future date gives y1 ==
                // y2 and d1 >= d2, or y1 > y2, so the age is left blank.
                boolean hasAge = y1 < y2 || (y1 == y2 && d1 < d2);
                if (hasAge) {
                    String extra = DateUtils.calculateAge(birthDay);
                    vh.setText(R.id.tv_age, extra + "岁");
                } else {
                    vh.setText(R.id.tv_age, "");
                }
                // obtainType 2 shows the QR tag and 1 hides it. Other values leave whatever
                // visibility the recycled view already had.
                if (addPatientItem.mPatient.getObtainType() == 2) {
                    vh.setVisibility(R.id.tv_QrFollow, View.VISIBLE);
                } else if (addPatientItem.mPatient.getObtainType() == 1) {
                    vh.setVisibility(R.id.tv_QrFollow, View.GONE);
                }
                return itemViewIds;
            case Buss:
                vh.setText(R.id.tv_title, addPatientItem.title);
                vh.setText(R.id.tv_content, addPatientItem.content);
                vh.setText(R.id.tv_date, addPatientItem.requestDate);
                break;
            case AppointOther:
                vh.setText(R.id.tv_date, addPatientItem.requestDate);
                vh.setText(R.id.tv_title, addPatientItem.title);
                // Each span pairs a label in the primary colour with a value in the secondary
                // colour. Only this branch turns a null treatment date into an empty string.
                Pair<String, Integer> visitDate = new Pair<>("就诊日期 : ", blackColor);
                Pair<String, Integer> visitdateStr = new Pair<>(addPatientItem.treatmentDate == null ? "" : addPatientItem.treatmentDate, greyColor);
                vh.setSpanText(R.id.tv_visitDate, new Pair[]{visitDate, visitdateStr});
                Pair<String, Integer> hospital = new Pair<>("就诊医院 : ", blackColor);
                Pair<String, Integer> hospitalStr = new Pair<>(addPatientItem.hospital, greyColor);
                vh.setSpanText(R.id.tv_hospital, new Pair[]{hospital, hospitalStr});
                Pair<String, Integer> doctorName = new Pair<>("就诊医生 : ", blackColor);
                Pair<String, Integer> doctorNameStr = new Pair<>(addPatientItem.doctorName, greyColor);
                vh.setSpanText(R.id.tv_doctorName, new Pair[]{doctorName, doctorNameStr});
                break;
            case AppointNoHospital:
                vh.setText(R.id.tv_date, addPatientItem.requestDate);
                vh.setText(R.id.tv_title, addPatientItem.title);
                Pair<String, Integer> visitDate1 = new Pair<>("就诊日期 : ", blackColor);
                Pair<String, Integer> visitdateStr1 = new Pair<>(addPatientItem.treatmentDate, greyColor);
                vh.setSpanText(R.id.tv_visitDate, new Pair[]{visitDate1, visitdateStr1});
                Pair<String, Integer> doctorName1 = new Pair<>("就诊医生 : ", blackColor);
                Pair<String, Integer> doctorNameStr1 = new Pair<>(addPatientItem.doctorName, greyColor);
                vh.setSpanText(R.id.tv_doctorName, new Pair[]{doctorName1, doctorNameStr1});
                break;
            case BottomCornorView:
                break;
        }
        // Business, appointment and bottom rows expose no click ids, so null is returned for them.
        return null;
    }
}
