/*
 * Patient list adapter with an edit mode. In normal mode each row shows the avatar; in edit mode
 * the avatar is hidden and a checkbox reflects the patient's checked flag. Each row also gets
 * name, patient type, sign mark with remaining time, age, gender badge and tags. Rows are recycled
 * through a holder in the view's tag, so every bind resets each field it uses. Apart from the age
 * parsing, an exception while binding a row is not caught here and goes to the caller.
 */
package com.syteza.ngaridoctor.lightlive.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.lightlive.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.lidroid.xutils.util.LogUtils;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientListAdapter extends BaseAdapterCompat {
    private Activity activity;
    private List<Patient> patients;
    private LayoutInflater inflater;
    /**
     * When true, rows swap the avatar for a checkbox showing each patient's checked state.
     */
    private boolean editMode;
    private boolean defaultFlag = true;

    /**
     * Keeps the caller's list itself, not a copy, and builds the inflater once from the activity.
     */
    public PatientListAdapter(Activity activity, List<Patient> patients) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.patients = patients;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it does not follow a patient when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PatientViewHolder view = null;

        // New row views get a holder with every child view cached. Recycled views take it from the
        // tag.
        if (convertView == null) {
            view = new PatientViewHolder();
            convertView = inflater.inflate(R.layout.ngr_lightlive_item_allpatient, null);


            view.checkBox = (CheckBox) convertView.findViewById(R.id.chbox);
            view.itemLayout = (LinearLayout) convertView.findViewById(R.id.llitem);
            view.sexBackground = (LinearLayout) convertView.findViewById(R.id.llsexbackground);

            view.photoView = (ImageView) convertView.findViewById(R.id.imgPatient);
            view.nameText = (TextView) convertView.findViewById(R.id.lblpatientname);
            view.typeText = (TextView) convertView.findViewById(R.id.lblpatientType);
            view.remainTimeText = (TextView) convertView.findViewById(R.id.lblremaintime);
            view.sexIcon = (ImageView) convertView.findViewById(R.id.imgsex);
            view.ageText = (TextView) convertView.findViewById(R.id.lblage);
            view.labelLayout = (TagFlowLayout) convertView.findViewById(R.id.lltag);
            view.signText = (TextView) convertView.findViewById(R.id.lblsign);
            convertView.setTag(view);
        } else {
            view = (PatientViewHolder) convertView.getTag();
        }
        if (patients.size() == 0) {
            LogUtils.e("AAAA" + patients.size());
        }
        Patient patient = patients.get(position);
        String mpiId = patient.getMpiId();
        String patientName = patient.getPatientName();
        String doctorId = patient.getPatientType();
        String remaindays = patient.getRemainDates();
        String sex = patient.getPatientSex();
        boolean signflag = patient.getSignFlag();
        String patientTypeText = patient.getPatientTypeText();


        // Checkbox and avatar visibility are set in both branches, so a recycled row always
        // matches the current mode.
        if (editMode) {
            view.checkBox.setVisibility(View.VISIBLE);
            view.photoView.setVisibility(View.GONE);
            // The checkbox state is set both ways, because a reused row may carry the previous
            // patient's tick.
            if (patient.isIschecked()) {
                view.checkBox.setChecked(true);

            } else {
                view.checkBox.setChecked(false);
            }

        } else {
            view.checkBox.setVisibility(View.GONE);
            view.photoView.setVisibility(View.VISIBLE);
        }
        // Signed patients show the sign mark and remaining time. Others hide both, so values do
        // not leak between recycled rows.
        if (signflag) {
            view.signText.setVisibility(View.VISIBLE);
            view.remainTimeText.setText(patient.getRemainDates());
            view.remainTimeText.setVisibility(View.VISIBLE);
            // Text containing "天" (day), e.g. "3天", is red and other text uses the primary color.
            // Empty text leaves whatever color the recycled row had.
            if (!StringUtils.isEmpty(remaindays)) {
                if (remaindays.contains("天")) {
                    view.remainTimeText.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    view.remainTimeText.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
                }
            }
        } else {
            view.signText.setVisibility(View.GONE);
            view.remainTimeText.setVisibility(View.GONE);
        }
        // Birthday must be "yyyy-MM-dd". A null or unparsable value throws inside this try, so
        // that one row shows an empty age.
        view.ageText.setText("");
        try {
            //计算年龄
            Date birthdate = new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday());
            String age = DateUtils.calculateAge(birthdate);
            view.ageText.setText(age);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String photo = patient.getPhoto();

        view.nameText.setText(patientName);
        view.typeText.setText(patientTypeText);

        // Only "1" gives the boy icon and background. Any other value, null included, gets the
        // girl icon and background.
        if ("1".equals(sex)) {
            view.sexIcon.setBackgroundResource(R.drawable.genderboy);
            view.sexBackground.setBackgroundResource(R.drawable.tagbackgrosex);
        } else {
            view.sexIcon.setBackgroundResource(R.drawable.gendergirl);
            view.sexBackground.setBackgroundResource(R.drawable.tagbackgrofemale);
        }

        List<String> strings = patient.getLabelNames();
        List<RelationLabel> labels = patient.getLabels();
        // Label names win over the labels list. With neither present, the tag area is emptied so a
        // recycled row's tags do not stay visible.
        if (null != strings && strings.size() != 0) {
            PublicTagView.showBlueLineTags(view.labelLayout, strings);
        } else {
            if ((null != labels && labels.size() != 0)) {
                PublicTagView.showLabels(view.labelLayout, labels);
            } else {
                view.labelLayout.removeAllViews();
            }
        }
        // The avatar is loaded in both modes, even while the photo view is hidden in edit mode.
        PatientAvatarLoader.loadPatientAvatar(activity, patient, view.photoView);

        return convertView;
    }

    /**
     * Cached child views of one row, filled once when the row is inflated.
     */
    public class PatientViewHolder {
        public LinearLayout itemLayout;
        public LinearLayout sexBackground;
        public ImageView photoView;
        public TextView nameText;
        public TextView typeText;
        public TextView remainTimeText;
        public TextView signText;
        public ImageView sexIcon;
        public TextView ageText;
        public TagFlowLayout labelLayout;
        public CheckBox checkBox;
    }

    @Override
    public void onClick(View v) {
    }
}
