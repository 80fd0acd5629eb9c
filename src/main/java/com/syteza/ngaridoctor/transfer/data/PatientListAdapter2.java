/*
 * Binds a list of Patient records to reusable list rows and turns a row tap into a patient
 * selection. getView caches row views in a PatientViewHolder stored as the row's tag, then fills
 * name, type, age, sex, signing state and labels from the Patient at that position. It also stores
 * the position on the row layout so that onClick can look the same Patient up again. A tap either
 * posts that Patient on the default EventBus or opens PatientConfirmActivity, depending on the
 * flag chosen at construction.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.PatientConfirmActivity;
import com.ypy.eventbus.EventBus;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 患者列表适配器
 */

public class PatientListAdapter2 extends BaseAdapterCompat {
    /**
     * When true, a row tap posts the Patient to EventBus instead of starting
     * PatientConfirmActivity; only the three-argument constructor sets it.
     */
    private boolean useEventBus;
    private android.content.Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and read on every getView and onClick, so changes to this list show up in
     * the rows.
     */
    private List<Patient> patients;
    private int listMode = 0;

    /**
     * Leaves useEventBus false, so taps open PatientConfirmActivity.
     */
    public PatientListAdapter2(android.content.Context context, List<Patient> patients) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.patients = patients;
    }

    public PatientListAdapter2(android.content.Context context, List<Patient> patients, boolean useEventBus) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.patients = patients;
        this.useEventBus = useEventBus;
    }

    /**
     * Only swaps the reference; the caller still has to call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return this.patients == null ? 0 : this.patients.size();
    }

    @Override
    public Object getItem(int position) {
        return this.patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row's child views so that a recycled row skips the findViewById lookups.
     */
    public class PatientViewHolder {
        public LinearLayout itemLayout;
        public ImageView patientImage;
        public TextView nameView;
        public TextView typeView;
        public TextView remainTimeView;
        public TextView signView;
        public ImageView sexImage;
        public TextView ageView;
        public TagFlowLayout tagLayout;
        private LinearLayout sexBackground;
        public TextView selfView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            PatientViewHolder vh;
            // A recycled row already carries its holder as its tag, set when the row was first
            // inflated below.
            if (convertView != null)
                vh = (PatientViewHolder) convertView.getTag();
            else {
                vh = new PatientViewHolder();
                convertView = inflater.inflate(R.layout.ngr_appoint_item_allpatient, null);
                vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.llitem);
                vh.sexBackground = (LinearLayout) convertView.findViewById(R.id.llsexbackground);
                vh.patientImage = (ImageView) convertView.findViewById(R.id.imgPatient);
                vh.nameView = (TextView) convertView.findViewById(R.id.lblpatientname);
                vh.typeView = (TextView) convertView.findViewById(R.id.lblpatientType);
                vh.remainTimeView = (TextView) convertView.findViewById(R.id.lblremaintime);
                vh.sexImage = (ImageView) convertView.findViewById(R.id.imgsex);
                vh.ageView = (TextView) convertView.findViewById(R.id.lblage);
                vh.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.lltag);
                vh.signView = (TextView) convertView.findViewById(R.id.lblsign);
                vh.selfView = (TextView) convertView.findViewById(R.id.tv_self);

                convertView.setTag(vh);
            }

            // Every field below is rewritten on each call, because a recycled row still shows the
            // previous patient's values.
            Patient patient = patients.get(position);
            final String patientID = patient.getMpiId();
            final String patientName = patient.getPatientName();
            final String patientType = patient.getPatientType();
            final String remainTime = patient.getRemainDates();
            final String sex = patient.getPatientSex();
            final String birthday = patient.getBirthday();
            final String photo = patient.getPhoto();
            final List<RelationLabel> labels = patient.getLabels();
            boolean isSign = patient.getSignFlag();
            boolean isSelf = patient.isOwn;
            if (isSelf)
                vh.selfView.setVisibility(View.VISIBLE);
            else
                vh.selfView.setVisibility(View.GONE);
            String patientTypeText = patient.getPatientTypeText();

            // The signing mark and remaining-time text appear only for signed patients. The
            // remaining-time text turns red when it contains the ngr_appoint_tian string resource,
            // and uses the primary text colour otherwise.
            if (isSign) {
                vh.signView.setVisibility(View.VISIBLE);
                vh.remainTimeView.setText(patient.getRemainDates());
                vh.remainTimeView.setVisibility(View.VISIBLE);
                if (remainTime != null) {
                    if (remainTime.contains(context.getString(R.string.ngr_appoint_tian)))
                        vh.remainTimeView.setTextColor(context.getResources().getColor(R.color.red));
                    else
                        vh.remainTimeView.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
                }
            } else {
                vh.signView.setVisibility(View.GONE);
                vh.remainTimeView.setVisibility(View.GONE);
            }
            // A new formatter on each call parses the birthday as yyyy-MM-dd, for example
            // 1980-05-12.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
            String ageText = "";
            // A null or malformed birthday throws, is caught, and leaves ageText empty, which
            // hides the age view.
            try {
                ageText = DateUtils.formatAge(sf.parse(birthday));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // INVISIBLE keeps the age slot's space inside the sex badge, while GONE elsewhere
            // removes the view.
            if (StringUtils.isEmpty(ageText))
                vh.ageView.setVisibility(View.INVISIBLE);
            else {
                vh.ageView.setVisibility(View.VISIBLE);
                vh.ageView.setText(ageText);
            }
            // Name and type text both go through SystemUtils.limitLength with a limit of 4.
            vh.nameView.setText(SystemUtils.limitLength(patientName, 4));
            vh.typeView.setText(SystemUtils.limitLength(patientTypeText, 4));
            // An empty sex hides the icon and uses the grey badge. Sex "1" selects the boy icon
            // and badge, and any other non-empty value selects the girl icon and badge.
            if (StringUtils.isEmpty(sex)) {
                vh.sexImage.setVisibility(View.GONE);
                vh.sexBackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrogray_age);

            } else {
                vh.sexImage.setVisibility(View.VISIBLE);
                if ("1".equals(sex)) {
                    vh.sexImage.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
                    vh.sexBackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);

                } else {
                    vh.sexImage.setBackgroundResource(R.drawable.ngr_appoint_gendergirl);
                    vh.sexBackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
                }
            }
            // With neither age nor sex there is nothing to badge, so the badge is removed and the
            // tags move flush left with a zero margin.
            if (StringUtils.isEmpty(ageText) && StringUtils.isEmpty(sex)) {
                vh.sexBackground.setVisibility(View.GONE);
                vh.tagLayout.setMarginLeftDistance(0);
            } else
                vh.sexBackground.setVisibility(View.VISIBLE);
            //标签
            if (CollectionUtils.isNotEmpty(labels) || CollectionUtils.isNotEmpty(patient.getLabelNames())) {
                // Relation labels and plain label names can both appear in the same tag layout;
                // the layout is cleared only when both are empty.
                if (CollectionUtils.isNotEmpty(labels))
                    PublicTagView.showLabels(vh.tagLayout, labels);
                if (CollectionUtils.isNotEmpty(patient.getLabelNames()))
                    PublicTagView.showBlueLineTags(vh.tagLayout, patient.getLabelNames());

            } else
                vh.tagLayout.removeAllViews();

            // Stores the row position on the clickable layout, where onClick reads it back.
            vh.itemLayout.setTag(R.id.tag_position, position);
            vh.itemLayout.setOnClickListener(clickListener);

            PatientAvatarLoader.loadPatientAvatar(context, patient, vh.patientImage);
        } catch (Exception e) {
            // Any failure while binding is logged and the row is returned as far as it was filled.
            Log.e("TAG", "" + e);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored in getView. Parsing its string form turns the tag back into an
        // int.
        int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
        // Only taps on the row layout, R.id.llitem, are handled.
        if (v.getId() == R.id.llitem) {
            if (useEventBus)
                EventBus.getDefault().post(this.patients.get(position));
            else
                this.openPatientConfirm(position);

            // The statistics event is recorded only when listMode is 4, after the selection has
            // been posted or opened.
            if (listMode == 4) {
                EventStatistics.recordEvent(context, "NRD_Patient_selectPara", "\u5386\u53f2\u60a3\u8005");
            }
        }
    }

    /**
     * Passes the Patient at this position to PatientConfirmActivity as the "patient" extra.
     */
    public void openPatientConfirm(int position) {
        Patient patient = this.patients.get(position);

        Intent i = new Intent(context, PatientConfirmActivity.class);
        i.putExtra("patient", patient);
        // The new-task flag lets startActivity work when the stored context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }
}
