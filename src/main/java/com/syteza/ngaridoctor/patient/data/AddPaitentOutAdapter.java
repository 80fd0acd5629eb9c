/*
 * Binds one card per followed patient, showing name, sex, age, source date and a QR badge. The
 * card has a follow button, a tap target that opens the patient's record, and a collapsible nested
 * list of business records and document images. buildPatientItems flattens the patient's document
 * ids and business list into AddPatientItem rows for AddPaitentInnerAdapter. resolveViewType
 * returns 0 for patients with neither, and bindPatientViews returns early for them without
 * touching the nested list. The expanded state lives on the data item's isOpen field, so it
 * survives rebinding of recycled views.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.model.AddPatientItem;
import com.syteza.ngaridoctor.http.model.BussItem;
import com.syteza.ngaridoctor.http.model.FindConcernPatientItem;
import com.syteza.ngaridoctor.patient.AddPatientActivity;
import com.syteza.ngaridoctor.patient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddPaitentOutAdapter extends BaseRecyclerViewAdapter<FindConcernPatientItem> {
    ArrayList<Integer> itemImageIds = new ArrayList<>();

    @Override
    public int getMultiDataViewType(int position, FindConcernPatientItem data) {
        return resolveViewType(position, data);
    }

    @Override
    public ArrayList<Integer> bindDataToView(VH holder, final int position, final FindConcernPatientItem item) {
        return bindPatientViews(holder, position, item);
    }

    /**
     * Used for resources and the layout manager, and cast to AddPatientActivity when the follow
     * button is tapped. That cast requires the adapter to be created from that activity.
     */
    private Context context;

    public AddPaitentOutAdapter(Context context, List<FindConcernPatientItem> data, ArrayList<Integer> layoutIds) {
        super(data, layoutIds);
        this.context = context;
    }


    public ArrayList<Integer> bindPatientViews(final VH holder, int position, final FindConcernPatientItem item) {
        // A null relationDate hides the source line. Otherwise the formatted date is shown after a
        // fixed prefix.
        if (item.patientInfo.relationDate != null) {
            holder.setVisibility(R.id.tv_followDate, View.VISIBLE);
            String followStr = DateUtils.formatDate(item.patientInfo.relationDate);
            holder.setText(R.id.tv_followDate, "来源：" + followStr);
        } else {
            holder.setVisibility(R.id.tv_followDate, View.GONE);

        }
        holder.setText(R.id.tv_name, item.patientInfo.getPatientName());
        // Only the code "1" shows 男; any other value, null included, shows 女.
        holder.setText(R.id.tv_sex, "1".equals(item.patientInfo.getPatientSex()) ? "男" : "女");
        Date mBirthday = DateUtils.parseDateAuto(item.patientInfo.getBirthday());
        Calendar birthdayCalendar = Calendar.getInstance();
        birthdayCalendar.setTime(mBirthday);
        Calendar today = Calendar.getInstance();
        // True when the birth year is earlier than this year, or the year is the same and the
        // day-of-year is earlier. For example, day 40 against today's day 100 in the same year
        // gives true. A birthday falling today or later leaves the age text empty.
        boolean bornBeforeToday = birthdayCalendar.get(Calendar.YEAR) < today.get(Calendar.YEAR) || birthdayCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && birthdayCalendar.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR);
        String ageStr = "";
        if (bornBeforeToday) {
            ageStr = DateUtils.calculateAge(mBirthday);
            holder.setText(R.id.tv_age, ageStr + "岁");
        } else {
            holder.setText(R.id.tv_age, ageStr);
        }
        // Only values 1 and 2 set the QR badge. Any other value leaves whatever visibility the
        // recycled view last had.
        if (item.patientInfo.getObtainType() == 2) {
            holder.setVisibility(R.id.tv_QrFollow, View.VISIBLE);
        } else if (item.patientInfo.getObtainType() == 1) {
            holder.setVisibility(R.id.tv_QrFollow, View.GONE);
        }

        // The order must match the indices from AddPaitentInnerAdapter.resolveViewType, 0 through
        // 3.
        final ArrayList<Integer> innerLayoutIds = new ArrayList<>();
        innerLayoutIds.add(R.layout.ngr_patient_item_follow_imgs);
        innerLayoutIds.add(R.layout.ngr_patient_item_follow_buss);
        innerLayoutIds.add(R.layout.ngr_patient_item_follow_buss_appoint);
        innerLayoutIds.add(R.layout.ngr_patient_item_follow_buss_clinicappoint);
        // The follow button listener is attached on every bind.
        holder.getView(R.id.ll_guanzhu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v_guanzhu) {
                ((TextView) v_guanzhu.findViewById(R.id.tv_guanzhu)).setText("已关注");
                // v_guanzhu is the ll_guanzhu view itself, and View.findViewById matches the view
                // it is called on. So this line hides the tapped button.
                v_guanzhu.findViewById(R.id.ll_guanzhu).setVisibility(View.GONE);
                // The label dialog opens only for patients that are not already related.
                if (!item.patientInfo.getRelationFlag()) {
                    ((AddPatientActivity) context).showChooseLabelsDialog(item.patientInfo);
                }
            }
        });
        holder.getView(R.id.list_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the record screen through ARouter, passing patientInfo as a Serializable
                // extra under the key "patient".
                ARouter.getInstance().build("/emr/main").withSerializable("patient", item.patientInfo).navigation(context);
            }
        });
        // The rows are built before the emptiness check, so patients with no records still pay for
        // an empty list.
        final ArrayList<AddPatientItem> mPatientItems = buildPatientItems(item);
        // No business records and no documents: nothing else is set up. This matches the 0
        // returned by resolveViewType for this case.
        if (item.busList.size() == 0 && item.otherDocIds.size() == 0)
            return null;
        final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The tag keyed by R.id.rv marks a view that already has a divider. Without it, each
        // rebind of a recycled view would stack another divider.
        if (recyclerView.getTag(R.id.rv) == null) {
            recyclerView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL));
            recyclerView.setTag(R.id.rv, Boolean.TRUE);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A new inner adapter is set on every bind; the decoration is added once per view.
        recyclerView.setAdapter(new AddPaitentInnerAdapter(mPatientItems, innerLayoutIds));
        // Visibility, label and arrow all come from item.isOpen, so a recycled view shows the
        // state of the patient now bound to it.
        recyclerView.setVisibility(item.isOpen ? View.VISIBLE : View.GONE);
        ((TextView) holder.getView(R.id.tv_follow)).setText(item.isOpen ? "收起" : "查看业务往来");
        ((TextView) holder.getView(R.id.tv_follow)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, item.isOpen ? R.drawable.ic_collapse_small_holo_light : R.drawable.ic_expand_small_holo_light, 0);
        // The toggle flips isOpen on the data item and updates the views directly without
        // notifying the adapter.
        holder.getView(R.id.ll_lookbuss).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                item.isOpen = !item.isOpen;
                recyclerView.setVisibility(item.isOpen ? View.VISIBLE : View.GONE);
                if (item.isOpen) {
                    ((TextView) holder.getView(R.id.tv_follow)).setText("收起");
                    ((TextView) holder.getView(R.id.tv_follow)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_collapse_small_holo_light, 0);
                } else {
                    ((TextView) holder.getView(R.id.tv_follow)).setText("查看业务往来");
                    ((TextView) holder.getView(R.id.tv_follow)).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_small_holo_light, 0);
                }
            }
        });

        // Both paths return null, so no view ids are handed back to the base adapter.
        return null;
    }

    /**
     * Builds at most one image row, placed first, then one row per business record in list order.
     * busType 10 and 11 become AppointNoHospital; 10 appends the department to the doctor and 11
     * does not. Type 12 becomes AppointOther, and every other type becomes Buss. For example,
     * document ids [5, 7] and types [12, 3] yield Images with two URLs, then AppointOther, then
     * Buss.
     */
    public ArrayList<AddPatientItem> buildPatientItems(FindConcernPatientItem item) {
        ArrayList<AddPatientItem> list = new ArrayList<AddPatientItem>();
        if (CollectionUtils.isNotEmpty(item.otherDocIds)) {
            AddPatientItem imagesItem = new AddPatientItem();
            imagesItem.mPatient = item.patientInfo;
            imagesItem.mType = AddPatientItem.ItemType.Images;
            imagesItem.isShow = false;
            imagesItem.urls = new ArrayList<String>();
            for (Integer docId : item.otherDocIds) {
                // Each URL is Config.apiUrl, then the document id, then the string of
                // SysImageSizeConfig.RawImage.
                String url = Config.apiUrl + docId + SysImageSizeConfig.RawImage.toString();
                imagesItem.urls.add(url);
            }
            list.add(imagesItem);
        }
        if (CollectionUtils.isNotEmpty(item.busList)) {
            for (BussItem bussItem : item.busList) {
                if (bussItem.busType != 11 && bussItem.busType != 10) {
                    if (bussItem.busType == 12) {
                        AddPatientItem appointItem = new AddPatientItem();
                        appointItem.mPatient = item.patientInfo;
                        appointItem.isShow = false;
                        appointItem.mType = AddPatientItem.ItemType.AppointOther;
                        appointItem.title = bussItem.busName;
                        appointItem.treatmentDate = bussItem.workDate;
                        appointItem.requestDate = bussItem.requestDate;
                        appointItem.hospital = bussItem.organName;
                        // Doctor and department are joined by two spaces into one value.
                        appointItem.doctorName = bussItem.docName + "  " + bussItem.departName;
                        list.add(appointItem);
                    } else {
                        AddPatientItem busItem = new AddPatientItem();
                        busItem.mPatient = item.patientInfo;
                        busItem.isShow = false;
                        busItem.mType = AddPatientItem.ItemType.Buss;
                        busItem.title = bussItem.busName;
                        busItem.content = bussItem.patientCondition;
                        busItem.requestDate = bussItem.requestDate;
                        list.add(busItem);
                    }
                } else {
                    AddPatientItem aItem = new AddPatientItem();
                    aItem.mPatient = item.patientInfo;
                    aItem.mType = AddPatientItem.ItemType.AppointNoHospital;
                    aItem.title = bussItem.busName;
                    aItem.isShow = false;
                    if (bussItem.busType == 10) {
                        aItem.doctorName = bussItem.docName + "  " + bussItem.departName;
                    } else {
                        aItem.doctorName = bussItem.docName;
                    }
                    aItem.treatmentDate = bussItem.workDate;
                    aItem.requestDate = bussItem.requestDate;
                    list.add(aItem);
                }
            }
        }
        return list;
    }

    /**
     * Index 0 for patients with no business records and no documents, otherwise 1.
     */
    public int resolveViewType(int position, FindConcernPatientItem item) {
        if (item.busList.size() == 0 && item.otherDocIds.size() == 0) {
            return 0;
        }
        return 1;
    }

}
