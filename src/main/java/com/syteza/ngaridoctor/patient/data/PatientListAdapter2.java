/*
 * Renders patients as list rows with avatar, name, type text, sex icon, age and labels. Signed
 * patients also get a signing badge and remaining-days text. Rows are inflated once, their child
 * views are cached in a ViewHolder kept as the row tag, and the views are refilled from the
 * Patient at each position. setPatients swaps the backing list, and getCount treats a null list as
 * empty. Binding runs inside one try block, so an exception from any step is logged and the row is
 * returned as filled up to that point.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientListAdapter2 extends BaseAdapter {

    public class ViewHolder {
        public LinearLayout llItem;
        public ImageView imgPatient;
        public TextView lblPatientName;
        public TextView lblPatientType;
        public TextView lblRemainTime;
        public TextView lblSign;
        public ImageView imgSex;
        public TextView lblAge;
        public TagFlowLayout tagLayout;
        /**
         * Background behind the sex icon, switched together with the icon.
         */
        private LinearLayout llSexBackground;
    }

    public void setPatients(List<Patient> patients) {
        this.patients = patients;
    }

    private Context            context;
    private List<Patient>      patients;
    private LayoutInflater     inflater;

    public PatientListAdapter2(Context context, List<Patient> patients) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.patients = patients;
    }

    @Override
    public int getCount() {
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        try {
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ngr_patient_item_allpatient, null);
                holder.llItem = (LinearLayout) convertView.findViewById(R.id.llitem);
                holder.llSexBackground = (LinearLayout) convertView.findViewById(R.id.llsexbackground);

                holder.imgPatient = (ImageView) convertView.findViewById(R.id.imgPatient);
                holder.lblPatientName = (TextView) convertView.findViewById(R.id.lblpatientname);
                holder.lblPatientType = (TextView) convertView.findViewById(R.id.lblpatientType);
                holder.lblRemainTime = (TextView) convertView.findViewById(R.id.lblremaintime);
                holder.imgSex = (ImageView) convertView.findViewById(R.id.imgsex);
                holder.lblAge = (TextView) convertView.findViewById(R.id.lblage);
                holder.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.lltag);
                holder.lblSign = (TextView) convertView.findViewById(R.id.lblsign);

                convertView.setTag(holder);
            }
            Patient patient = patients.get(position);
            // The results of getMpiId, getPatientType and getRemainDates here are discarded.
            // Remaining days are read again below, only for signed rows.
            patient.getMpiId();
            String name = patient.getPatientName();
            patient.getPatientType();
            patient.getRemainDates();
            String sex = patient.getPatientSex();
            boolean isSign = patient.getSignFlag();
            String patientTypeText = patient.getPatientTypeText();

            // The signing badge and the remaining-days text are shown only for signed patients;
            // other rows get an empty remaining-days text.
            if (isSign) {
                holder.lblSign.setVisibility(View.VISIBLE);
                holder.lblRemainTime.setText(patient.getRemainDates());
            } else {
                holder.lblSign.setVisibility(View.GONE);
                holder.lblRemainTime.setText("");
            }
            // DateFormat.parse reads a leading yyyy-MM-dd and ignores trailing text. A null or
            // unparsable birthday is printed and clears the age label.
            try {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date birthday = sdf.parse(patient.getBirthday());
                // The age text comes from DateUtils.calculateAge on the parsed birth date.
                String age = DateUtils.calculateAge(birthday);
                holder.lblAge.setText(age);
            } catch (Exception e) {
                e.printStackTrace();
                holder.lblAge.setText("");
            }
            patient.getPhoto();

            holder.lblPatientName.setText(name);
            holder.lblPatientType.setText(patientTypeText);
            // Only the exact string "1" selects the male icon and background. Any other value,
            // including null, selects the female ones.
            if ("1".equals(sex)) {
                holder.imgSex.setBackgroundResource(R.drawable.ngr_patient_genderboy);
                holder.llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrosex);
            } else {
                holder.imgSex.setBackgroundResource(R.drawable.ngr_patient_gendergirl);
                holder.llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrofemale);
            }

            // Labels go to PublicTagView.showLabels as returned, with no null check here.
            List<RelationLabel> labels = patient.getLabels();

            PublicTagView.showLabels(holder.tagLayout, labels);

            // Stores the position under R.id.tag_position on the row layout so that click handling
            // can find the patient.
            holder.llItem.setTag(R.id.tag_position, position);


            // The avatar is loaded last, after all the text fields are set.
            PatientAvatarLoader.loadPatientAvatar(context, patient, holder.imgPatient);

        } catch (Exception e) {
            // Binding errors are logged under the tag "TAG" as the exception's string form.
            Log.e("TAG", "" + e);
        }


        return convertView;
    }

}
