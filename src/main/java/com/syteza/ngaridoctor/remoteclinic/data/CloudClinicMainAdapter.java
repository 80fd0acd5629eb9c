/*
 * Binds a pinned clinic list in which each row is either a section header or one patient entry.
 * getItemViewType treats a row with both `queue` and `record` null as type 0, which is the only
 * pinned type, and treats every other row as type 1. bindView then either picks the header text
 * from `title` or fills the entry row. For an entry row it chooses the data source from `title`:
 * "targets" and "sharing" rows, or any other title, where the queue is used if present and the
 * record otherwise. setActionStyle recolours the row after each action label is set. For entry
 * rows bindView returns the ids of the action button and the row container, and for headers it
 * returns an empty list.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import com.syteza.ngaridoctor.remoteclinic.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.ShapeUtils;
import com.syteza.ngaridoctor.http.response.FindToDoTodayResponse;

import eh.entity.bus.CloudClinicQueue;
import eh.entity.dic.ClinicStatus;
import eh.entity.dic.OnlineStatus;
import eh.entity.dic.QueueStatus;
import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a pinned list in which rows with neither a queue nor a record act as section headers
 * and every other row shows one clinic entry. `clinicItems` keeps the same list passed to the
 * superclass so view types and binding can read `ItemData` directly.
 */
public class CloudClinicMainAdapter extends PinnedListAdapter<CloudClinicMainAdapter.ItemData> {
    private List<ItemData> clinicItems = null;

    private Context context;

    /**
     * `context` is kept only to resolve strings and colours during binding, so it must stay valid
     * for as long as the adapter binds rows.
     */
    public CloudClinicMainAdapter(List<ItemData> items, int[] template, Context context) {
        super(items, template);
        this.clinicItems = items;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list always yields type 1, so no header is reported and get(position) is
        // never reached on an empty list.
        if (this.clinicItems == null || this.clinicItems.size() == 0) {
            return 1;
        }
        // A row becomes a header only when both sources are null, for example new
        // ItemData("targets", null, null, 0); the index of a header is never shown.
        if (this.clinicItems.get(position).queue == null && this.clinicItems.get(position).record == null) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean isPinnedViewType(int viewType) {
        // Only header rows (type 0) are pinned.
        return viewType == 0;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int viewType) {
        // Stays empty for header and unknown view types, so only entry rows report clickable ids.
        ArrayList<Integer> buttonsList = new ArrayList<>();
        ItemData record = this.clinicItems.get(position);
        switch (viewType) {
            case 0:
                TextView name = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
                // The title is compared with equals on `record.title`, so every row needs a
                // non-null title; any title other than these three sets no header text.
                if (record.title.equals("targets")) {
                    name.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_todayreceived));
                } else if (record.title.equals("requests")) {
                    name.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_todayapplyed));
                } else if (record.title.equals("sharing")) {
                    name.setText("共享业务（以下的共享单子可以接收转为自己的业务）");
                }
                break;
            case 1:
                TextView tv_index = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_index);
                TextView patient_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_info);
                TextView doctor_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_doctor_info);
                TextView label = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_label2);
                ImageView tv_buss_icon = (ImageView) ViewFinder.findCachedView(convertView, R.id.tv_buss_icon);
                Button actionButton = (Button) ViewFinder.findCachedView(convertView, R.id.btn_action);
                ImageView tv_offline_icon = (ImageView) ViewFinder.findCachedView(convertView, R.id.tv_offline_icon);
                TextView patient_sex = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_sex);
                // "targets" rows read only `queue`, so it must be non-null here; the doctor line
                // shows the queue's receiving doctor (getReDoc).
                if (record.title.equals("targets")) {
                    label.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_accept_doctor));
                    patient_info.setText(record.queue.getPatientName());
                    doctor_info.setText(record.queue.getReDoc().getName() + "  " + record.queue.getReDoc().organProfessionText);
                    patient_sex.setText(DateUtils.calculateAge(DateUtils.parseDateWithPattern(record.queue.getPatient().getBirthday(), "yyyy-MM-dd")) + "  " + ("1".equals(record.queue.getPatient().getPatientSex()) ? "男" : "女"));
                    // Pads the index to two digits, for example 7 becomes "07", while 12 stays
                    // "12".
                    if (record.index < 10)
                        tv_index.setText("0" + String.valueOf(record.index));
                    else
                        tv_index.setText(String.valueOf(record.index));
                    // The blue circle is set here, but setActionStyle below sets the circle again
                    // and turns it grey when called with false.
                    tv_index.setBackground(ShapeUtils.createCircleDrawable(0xFF7CB7FF));

                    // Online and offline rows that are still in the queue get the same call label
                    // and active style. If none of the three conditions match, the button text and
                    // colours stay as they were on the recycled view.
                    if (record.queue.online == OnlineStatus.Online.value() && record.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                        actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_call));
                        setActionStyle(convertView, true);
                        tv_offline_icon.setVisibility(View.GONE);
                    } else if (record.queue.online == OnlineStatus.Offline.value() && record.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                        actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_call));
                        setActionStyle(convertView, true);
                        tv_offline_icon.setVisibility(View.GONE);
                    } else if (record.queue.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                        actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_complete));
                        // This is the only place setActionStyle is called with false, so a visit
                        // already in progress in "targets" is the only case that greys the row.
                        setActionStyle(convertView, false);
                        tv_offline_icon.setVisibility(View.GONE);
                    }
                    // The business icon is shown only when the clinic type equals the appointment
                    // flag.
                    if (record.queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                        tv_buss_icon.setVisibility(View.VISIBLE);
                    } else {
                        tv_buss_icon.setVisibility(View.GONE);
                    }

                } else if (record.title.equals("sharing")) {
                    // "sharing" rows read only `record`, so it must be non-null; their button is
                    // always "接收" with the active style and no offline icon.
                    label.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_apply_person));
                    if (record.index < 10)
                        tv_index.setText("0" + String.valueOf(record.index));
                    else
                        tv_index.setText(String.valueOf(record.index));
                    tv_index.setBackground(ShapeUtils.createCircleDrawable(0xFF7CB7FF));
                    patient_info.setText(record.record.patient.getPatientName());
                    patient_sex.setText(DateUtils.calculateAge(DateUtils.parseDateWithPattern(record.record.patient.getBirthday(), "yyyy-MM-dd")) + "  " + ("1".equals(record.record.patient.getPatientSex()) ? "男" : "女"));
                    // If there is no requesting patient, the doctor line shows the requesting
                    // doctor. Otherwise it shows the patient's name followed by a fixed "applied
                    // by patient" string.
                    if (record.record.reqPatient == null) {
                        doctor_info.setText(record.record.reqDoc.getName() + "  " + record.record.reqDoc.organProfessionText);
                    } else {
                        doctor_info.setText(record.record.reqPatient.getPatientName() + "  " + context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_apply_by_patient));
                    }
                    actionButton.setText("接收");
                    setActionStyle(convertView, true);
                    tv_offline_icon.setVisibility(View.GONE);
                } else {
                    // Every other title, such as "requests", shows the target doctor. The fields
                    // come from `queue` when it is set and from `record` otherwise.
                    label.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_target_doctor));
                    if (record.index < 10)
                        tv_index.setText("0" + String.valueOf(record.index));
                    else
                        tv_index.setText(String.valueOf(record.index));
                    tv_index.setBackground(ShapeUtils.createCircleDrawable(0xFF7CB7FF));
                    if (record.queue != null) {
                        patient_info.setText(record.queue.getPatient().getPatientName());
                        patient_sex.setText(DateUtils.calculateAge(DateUtils.parseDateWithPattern(record.queue.getPatient().getBirthday(), "yyyy-MM-dd")) + "  " + ("1".equals(record.queue.getPatient().getPatientSex()) ? "男" : "女"));
                        // This branch uses the queue's target doctor (`tarDoc`), whereas the
                        // "targets" branch uses the receiving doctor.
                        doctor_info.setText(record.queue.tarDoc.getName() + "  " + record.queue.tarDoc.organProfessionText);
                        if (record.queue.online == OnlineStatus.Online.value() && record.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_waiting));
                            setActionStyle(convertView, true);
                            tv_offline_icon.setVisibility(View.GONE);
                        } else if (record.queue.online == OnlineStatus.Offline.value() && record.queue.getQueueStatus() == QueueStatus.UnderQueue.value()) {
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_waiting));
                            setActionStyle(convertView, true);
                            tv_offline_icon.setVisibility(View.VISIBLE);
                        } else if (record.queue.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            setActionStyle(convertView, true);
                            tv_offline_icon.setVisibility(View.GONE);
                        }
                        if (record.queue.getClinicType() == TelClinicFlag.Appoint.value()) {
                            tv_buss_icon.setVisibility(View.VISIBLE);
                        } else {
                            tv_buss_icon.setVisibility(View.GONE);
                        }
                    } else {
                        // Without a queue, the patient comes from the outer record and the doctor
                        // line comes from the nested record's opposite doctor and department.
                        patient_info.setText(record.record.patient.getPatientName());
                        patient_sex.setText(DateUtils.calculateAge(DateUtils.parseDateWithPattern(record.record.patient.getBirthday(), "yyyy-MM-dd")) + "  " + ("1".equals(record.record.patient.getPatientSex()) ? "男" : "女"));
                        doctor_info.setText(record.record.record.getOppdoctorText() + "  " + record.record.record.getOppdepartName());
                        // All four online/status combinations give the same "visiting" label and
                        // active style, and only the offline icon differs, being visible whenever
                        // `online` is false. Any other clinic status leaves the button untouched.
                        if (record.record.record.online == true && record.record.record.getClinicStatus() == ClinicStatus.WAITING.value()) {
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            setActionStyle(convertView, true);
                            tv_offline_icon.setVisibility(View.GONE);
                        } else if (record.record.record.online == false && record.record.record.getClinicStatus() == ClinicStatus.WAITING.value()) {
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            setActionStyle(convertView, true);
                            tv_offline_icon.setVisibility(View.VISIBLE);
                        } else if (record.record.record.online == true && record.record.record.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            setActionStyle(convertView, true);
                            tv_offline_icon.setVisibility(View.GONE);
                        } else if (record.record.record.online == false && record.record.record.getClinicStatus() == ClinicStatus.VISITIN.value()) {
                            setActionStyle(convertView, true);
                            actionButton.setText(context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_action_visiting));
                            tv_offline_icon.setVisibility(View.VISIBLE);
                        }
                        // For records the appointment check uses getTelClinicFlag instead of the
                        // queue's getClinicType.
                        if (record.record.record.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
                            tv_buss_icon.setVisibility(View.VISIBLE);
                        } else {
                            tv_buss_icon.setVisibility(View.GONE);
                        }
                    }
                }
                // These ids are returned only for entry rows.
                buttonsList.add(R.id.btn_action);
                buttonsList.add(R.id.rl_main);
                break;
            default:
                break;
        }
        return buttonsList;
    }

    /**
     * A row value for the adapter, and the caller builds the list. Whether a row is a header
     * depends only on `queue` and `record` both being null. `title` selects the binding branch and
     * `index` is the number shown in the circle.
     */
    public static class ItemData implements Serializable {
        public String title;
        public CloudClinicQueue queue;
        public FindToDoTodayResponse.Param1 record;
        public int index;

        public ItemData(String title, CloudClinicQueue queue, FindToDoTodayResponse.Param1 record, int index) {
            this.title = title;
            this.queue = queue;
            this.record = record;
            this.index = index;
        }
    }

    /**
     * Sets colours only and no text. With false it paints the labels, index circle, texts and
     * button outline in strokeColor. With true it restores the primary and secondary text colours,
     * the blue circle and a primary-coloured outline, so every call fully overwrites any colours
     * left from earlier bindings.
     */
    private void setActionStyle(View convertView, boolean recordArrived) {
        TextView label1 = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_label1);
        TextView label2 = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_label2);
        TextView tv_index = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_index);
        TextView patient_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_info);
        TextView tv_patient_sex = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_sex);
        TextView doctor_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_doctor_info);
        Button actionButton = (Button) ViewFinder.findCachedView(convertView, R.id.btn_action);
        if (recordArrived == false) {
            label1.setTextColor(context.getResources().getColor(R.color.strokeColor));
            label2.setTextColor(context.getResources().getColor(R.color.strokeColor));
            tv_index.setBackground(ShapeUtils.createCircleDrawable(0xFFDDDDDD));
            patient_info.setTextColor(context.getResources().getColor(R.color.strokeColor));
            doctor_info.setTextColor(context.getResources().getColor(R.color.strokeColor));
            actionButton.setTextColor(context.getResources().getColor(R.color.strokeColor));
            // Gives the button a white fill with an outline in the same grey as its text.
            actionButton.setBackground(ShapeUtils.createStrokedDrawable(0xFFFFFFFF, context.getResources().getColor(R.color.strokeColor), 2, 50));
            tv_patient_sex.setTextColor(context.getResources().getColor(R.color.strokeColor));
        } else {
            label1.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
            label2.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
            tv_index.setBackground(ShapeUtils.createCircleDrawable(0xFF7CB7FF));
            patient_info.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
            doctor_info.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
            tv_patient_sex.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
            actionButton.setTextColor(context.getResources().getColor(R.color.ngr_colorPrimary));
            // This is the active counterpart of the grey outline above, using the primary colour
            // for both the text and the outline.
            actionButton.setBackground(ShapeUtils.createStrokedDrawable(0xFFFFFFFF, context.getResources().getColor(R.color.ngr_colorPrimary), 2, 50));
        }
    }
}
