/*
 * Lists changed follow-up forms, one row per FollowupFormChangedBody, showing form title, patient
 * name and creation date with an optional checkbox. The checkable flag controls both whether the
 * checkbox shows and whether tapping the patient-info view opens the patient record. getView
 * stores the row position as a tag on that view, and onClick reads it back to pick the item for
 * openPatientRecord. setItems and setCheckable only replace fields, and rows pick up the new
 * values on their next bind.
 */
package com.syteza.ngaridoctor.patient.data;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.mpi.FollowupFormChangedBody;

import java.util.List;

public class FollowupFormAdapter extends BaseAdapterCompat {

    private Activity                        activity;
    private List<FollowupFormChangedBody>   items;
    private LayoutInflater                  inflater;
    private boolean                         enabled = true;

    /**
     * When true, rows show checkboxes and openPatientRecord returns without navigating.
     */
    private boolean checkable;

    public boolean isCheckable() {
        return checkable;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public FollowupFormAdapter(Activity activity, List<FollowupFormChangedBody> items,boolean checkable) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        this.checkable=checkable;
    }

    public void setItems(List<FollowupFormChangedBody> items) {
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }


    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tvPatientName;
        public TextView tvPatientInfo;
        public TextView tvFormName;
        public TextView tvCreateDate;
        public CheckBox checkBox;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Any exception while binding is caught and dropped, and whatever view has been built so
        // far is returned.
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ngr_patient_item_changed_followup, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.chbox);
                holder.tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
                holder.tvPatientInfo = (TextView) convertView.findViewById(R.id.tv_patient_info);
                holder.tvFormName = (TextView) convertView.findViewById(R.id.tv_form_name);
                holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_create_date);
                convertView.setTag(holder);
            }

            FollowupFormChangedBody body = items.get(position);
            String mpiid = body.mpiId;
            String patientName = body.patientName;
            String date = "";
            // A null createTime leaves the date text empty. Otherwise the date is formatted with
            // the yyyy-MM-dd pattern.
            if (body.createTime != null) {
                date = DateUtils.formatWithPattern(body.createTime,"yyyy-MM-dd");
            }
            String createDate = date;
            String formName = body.formTitle;
            // The checked state is written on every bind from the item's isIschecked, so a
            // recycled row does not keep the previous item's tick.
            if (checkable) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (items.get(position).isIschecked()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }

            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // The position tag set here is what onClick reads back to find the item.
            holder.tvPatientInfo.setOnClickListener(clickListener);
            holder.tvPatientInfo.setTag(R.id.tag_position, position);
            holder.tvFormName.setText(formName);
            holder.tvPatientName.setText(patientName);
            holder.tvCreateDate.setText(createDate);
        } catch (Exception e) {

        }

        return convertView;
    }


    @Override
    public void onClick(View v) {
        // The tag holds an Integer and is parsed back from its string form. A view without this
        // tag yields "null", which parseInt rejects with NumberFormatException.
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        if (v.getId() == R.id.tv_patient_info) {
            openPatientRecord(position);
        }

    }

    public void openPatientRecord(int position) {
        // In checkable mode, taps on patient info do nothing.
        if (checkable) {
            return ;
        }
        // Opens the patient screen for the item's mpiId, passing false as the final argument.
        PatientAvatarLoader.startPatientInfo(activity, items.get(position).mpiId, false);
    }

}
