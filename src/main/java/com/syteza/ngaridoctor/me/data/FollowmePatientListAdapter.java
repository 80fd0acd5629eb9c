/*
 * Shows a patient's profile as a mixed list of AddPatientItem rows: details, up to four photos,
 * business records, two appointment kinds, a follow button and a bottom corner piece.
 * getMultiDataViewType maps each item's mType to a view type number, and bindDataToView fills the
 * row through bindPatientItem. bindPatientItem first shows or hides a divider by looking at the
 * next item, then fills the views by type. Photo and follow rows return the id lists built in the
 * constructor, and every other type returns null.
 */
package com.syteza.ngaridoctor.me.data;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.zlys.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FollowmePatientListAdapter extends BaseRecyclerViewAdapter {

    /**
     * Takes a list of layout ids rather than a single one, since rows come in several view types;
     * the id lists below are filled here.
     */
    public FollowmePatientListAdapter(List mDataItems, ArrayList mLayoutId) {
        super(mDataItems, mLayoutId);
        // Field initializers for imageIds and followIds run right after super(...) returns and
        // before this body, so these adds find the lists created even though the fields are
        // declared further down.
        imageIds.add(R.id.img_0);
        imageIds.add(R.id.img_1);
        imageIds.add(R.id.img_2);
        imageIds.add(R.id.img_3);
        followIds.add(R.id.tv_follow);
    }

    @Override
    public ArrayList bindDataToView(VH holder, int position, Object item) {
        return bindPatientItem(holder, position, (AddPatientItem) item);
    }

    @Override
    public int getMultiDataViewType(int position, Object item) {
        return getPatientViewType(position, (AddPatientItem) item);
    }

    /**
     * The four photo slot ids in slot order; url i of an item goes to slot i.
     */
    ArrayList<Integer> imageIds = new ArrayList<>();
    ArrayList<Integer> followIds = new ArrayList<>();

    public ArrayList<Integer> bindPatientItem(VH vh, int position, AddPatientItem t) {
        // Primary color for field labels and secondary color for their values in the appointment
        // rows.
        int color = vh.convertView.getResources().getColor(com.hyphenate.easeui.R.color.ngr_textColorPrimary);
        int secondaryColor = vh.convertView.getResources().getColor(R.color.ngr_textColorSecondary);
        //下一项为底部圆角时隐藏分割线
        if (t.mType != AddPatientItem.ItemType.BottomCornorView && t.mType != AddPatientItem.ItemType.Follow) {
            if (position + 1 < getListDataCount()) {
                AddPatientItem pos1Item = (AddPatientItem) getDataItem(position + 1);
                View view_line = vh.getView(R.id.view_line);
                if (view_line != null) {
                    if (pos1Item.mType == AddPatientItem.ItemType.BottomCornorView) {
                        view_line.setVisibility(View.GONE);
                    } else {
                        view_line.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        switch (t.mType) {
            case Images: {//图片部分
                if (CollectionUtils.isNotEmpty(t.urls)) {
                    final int urlSize = t.urls.size();
                    // Always walks all four slots: for example three urls load slots 0 to 2 and
                    // clear slot 3, and urls past the fourth are not shown.
                    for (int i = 0; i < 4; i++) {
                        final ImageView imageView = vh.getView(imageIds.get(i));
                        if (i < urlSize) {
                            // The view tag holds the slot's url, and null for an empty slot.
                            imageView.setTag(t.urls.get(i));
                            // The view's context must be a SysFragmentActivity, because the
                            // rounding transforms are taken from it; each image is resized to 160
                            // by 160 and center-cropped.
                            Glide.with(AppBootstrap.getInstance().getContext())
                                    .load(t.urls.get(i))
                                    .transform(((SysFragmentActivity) (imageView.getContext())).getGlideRoundTransforms())
                                    .centerCrop()
                                    .override(160, 160)
                                    .into(imageView);
                        } else {
                            imageView.setTag(null);
                            // A transparent drawable replaces any image left over from a recycled
                            // row.
                            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    }
                } else {
                    //无图片，全部重置
                    for (int i = 0; i < 4; i++) {
                        final ImageView imageView = vh.getView(imageIds.get(i));
                        imageView.setTag(null);
                        imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                return imageIds;
            }
            case Detail: {
                // With no relation date the date view is hidden rather than left blank.
                if (t.mPatient.relationDate != null) {
                    vh.setVisibility(R.id.tv_followDate, View.VISIBLE);
                    vh.setText(R.id.tv_followDate, DateUtils.formatDate(t.mPatient.relationDate));
                } else {
                    vh.setVisibility(R.id.tv_followDate, View.GONE);
                }
                vh.setText(R.id.tv_name, t.mPatient.getPatientName());
                String patientSex = t.mPatient.getPatientSex();
                //性别
                TextView tvSex=vh.getView(R.id.tv_sex);
                if (StringUtils.isEmpty(patientSex)) {
                    tvSex.setVisibility(View.GONE);
                } else {
                    tvSex.setVisibility(View.VISIBLE);
                    // Sex code "1" gives the male label; any other non-empty value gives the
                    // female label.
                    String sexDesc = "1".equals(patientSex) ? "男" : "女";
                    vh.setText(R.id.tv_sex, sexDesc);
                }
                //年龄
                String birthday = t.mPatient.getBirthday();
                if (StringUtils.isEmpty(birthday)) {
                    vh.setText(R.id.tv_age, "");
                } else {
                    Date birthdayDate = DateUtils.parseDateAuto(birthday);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(birthdayDate);
                    Calendar now = Calendar.getInstance();
                    int yearBirthday = cal.get(Calendar.YEAR);
                    int yearNow = now.get(Calendar.YEAR);
                    int dayBirthday = cal.get(Calendar.DAY_OF_YEAR);
                    int dayNow = now.get(Calendar.DAY_OF_YEAR);
                    // Age shows only when the birth date lies before today, by an earlier year or
                    // by an earlier day in the same year; a birthday today or a future date leaves
                    // the age empty. Example: born on day 40 of this year with today day 100 gives
                    // true, and the text is DateUtils.calculateAge with the year suffix.
                    boolean isBirthday = yearBirthday < yearNow || (yearBirthday == yearNow && dayBirthday < dayNow);
                    if (isBirthday) {
                        vh.setText(R.id.tv_age, DateUtils.calculateAge(birthdayDate) + "岁");
                    } else {
                        vh.setText(R.id.tv_age, "");
                    }
                }
                //通过二维码关注时显示标识
                if (t.mPatient.getObtainType() == 2) {
                    // Obtain type 2 shows the QR marker and 1 hides it; any other value leaves the
                    // view as the recycled row had it.
                    vh.setVisibility(R.id.tv_QrFollow, View.VISIBLE);
                } else if (t.mPatient.getObtainType() == 1) {
                    vh.setVisibility(R.id.tv_QrFollow, View.GONE);
                }
                break;
            }
            case BottomCornorView:
                break;
            case AppointNoHospital:
                vh.setText(R.id.tv_date, t.requestDate);
                vh.setText(com.hyphenate.easeui.R.id.tv_title, t.title);
                // Each field is one colored string: the label in the primary color, then the value
                // in the secondary color.
                vh.setColoredText(R.id.tv_visitDate, new Pair[]{new Pair("就诊日期 : ", color), new Pair(t.treatmentDate, secondaryColor)});
                vh.setColoredText(R.id.tv_doctorName, new Pair[]{new Pair("就诊医生 : ", color), new Pair(t.doctorName, secondaryColor)});
                break;
            case AppointOther:
                vh.setText(R.id.tv_date, t.requestDate);
                vh.setText(com.hyphenate.easeui.R.id.tv_title, t.title);
                // Here a null treatment date becomes an empty string, while the other rows pass
                // their values as they are.
                vh.setColoredText(R.id.tv_visitDate, new Pair[]{new Pair("就诊日期 : ", color), new Pair(t.treatmentDate == null ? "" : t.treatmentDate, secondaryColor)});
                vh.setColoredText(R.id.tv_hospital, new Pair[]{new Pair("就诊医院 : ", color), new Pair(t.hospital, secondaryColor)});
                vh.setColoredText(R.id.tv_doctorName, new Pair[]{new Pair("就诊医生 : ", color), new Pair(t.doctorName, secondaryColor)});
                break;
            case Buss:
                vh.setText(com.hyphenate.easeui.R.id.tv_title, t.title);
                vh.setText(R.id.tv_content, t.content);
                vh.setText(R.id.tv_date, t.requestDate);
                break;
            case Follow: {
                // The button text is the followed label when relationFlag is true, and the follow
                // label otherwise.
                if (t.mPatient.getRelationFlag()) {
                    TextView tvFollow = vh.getView(R.id.tv_follow);
                    vh.setText(R.id.tv_follow, "已关注");
                } else {
                    vh.setText(R.id.tv_follow, "关注");
                    TextView tvFollow = vh.getView(R.id.tv_follow);
                }
                return followIds;
            }
            default:
                break;
        }
        return null;
    }

    /**
     * The numbers 0 to 6 are one per mType; any unlisted type falls back to 0, the same as Detail.
     */
    public int getPatientViewType(int position, AddPatientItem t) {
        switch (t.mType) {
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
            case Follow:
                return 5;
            case BottomCornorView:
                return 6;
            default:
                break;
        }
        return 0;
    }
}
