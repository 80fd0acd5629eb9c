/*
 * ListView adapter that draws one row per patient: name, patient type, sign mark with remaining
 * time, age, gender badge, tags and avatar. Rows are recycled through a holder stored as the
 * view's tag, so each bind sets every shown field back to a known state. The whole bind sits in a
 * catch-all, so a failure part way leaves the row partly filled and still returns it. The patient
 * list is held by reference, and getCount and getView read it directly.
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

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 助手患者 adapter
 *
 */

public class AssistantPatientAdapter extends BaseAdapterCompat {
    private Activity activity;
    private List<Patient> patients;
    /**
     * Created once from the activity and reused for every inflated row.
     */
    private LayoutInflater inflater;

      /**
       * Keeps the caller's list itself, not a copy, so later edits to that list change what the
       * rows show.
       */
      public AssistantPatientAdapter(Activity activity, List<Patient> patients) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.patients = patients;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view draws no rows instead of failing.
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int position) {
        return patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            AssistantPatientViewHolder view ;

            // On first use of a row view, inflate it and cache every child lookup in a holder.
            // Reused rows take the holder from the tag instead of searching the layout again.
            if (convertView == null) {
                view = new AssistantPatientViewHolder();
                // Inflated with no parent, so the list view applies its own layout params to the
                // row.
                convertView = inflater.inflate(R.layout.ngr_lightlive_item_assiant_patient, null);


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
                view = (AssistantPatientViewHolder) convertView.getTag();
            }

            Patient patient = patients.get(position);
            String mpiId = patient.getMpiId();
            String patientName = patient.getPatientName();
            String doctorId = patient.getPatientType();
            String remaindays = patient.getRemainDates();
            String sex = patient.getPatientSex();
            boolean signflag = patient.getSignFlag();
            String patientTypeText = patient.getPatientTypeText();


            // Signed patients show the sign mark and remaining time. Others hide both, so a
            // recycled row does not keep a previous patient's values.
            if (signflag) {
                view.signText.setVisibility(View.VISIBLE);
                view.remainTimeText.setText(patient.getRemainDates());
                view.remainTimeText.setVisibility(View.VISIBLE);
                // Remaining text containing "天" (day), e.g. "5天", turns red; other text uses the
                // primary text color. When the text is empty the color is left as the recycled row
                // had it.
                if (!StringUtils.isEmpty(remaindays)) {
                    if (remaindays.contains("天")) {
                        view.remainTimeText.setTextColor( activity.getResources().getColor(R.color.red));
                    } else {
                        view.remainTimeText.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
                    }
                }
            } else {
                view.signText.setVisibility(View.GONE);
                view.remainTimeText.setVisibility(View.GONE);
            }
            // The birthday must be "yyyy-MM-dd", e.g. "1980-03-15". A null or unparsable value
            // throws, and the age text is cleared for that row only.
            try {
                //计算年龄
                Date birthdate = new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday());
                String age = DateUtils.calculateAge(birthdate);
                view.ageText.setText(age);
            } catch (Exception e) {
                view.ageText.setText("");
                e.printStackTrace();
            }
            String photo=patient.getPhoto();

            view.nameText.setText(patientName);
            view.typeText.setText(patientTypeText);

            // Only the string "1" gives the boy icon and background. Any other value, including
            // null, gets the girl icon and background.
            if ("1".equals(sex)) {
                view.sexIcon.setBackgroundResource(R.drawable.genderboy);
                view.sexBackground.setBackgroundResource(R.drawable.tagbackgrosex);
            } else {
                view.sexIcon.setBackgroundResource(R.drawable.gendergirl);
                view.sexBackground.setBackgroundResource(R.drawable.tagbackgrofemale);
            }

            List<String> strings = patient.getLabelNames();
            List<RelationLabel> labels=patient.getLabels();
            // Plain label names take priority. The labels list is used only when the names are
            // null or empty, and with neither, the tag area is cleared so tags from a recycled row
            // do not linger.
            if (null != strings && strings.size() != 0) {
                PublicTagView.showBlueLineTags(view.labelLayout, strings);
            } else {
                if ((null != labels&& labels.size() != 0)) {
                    PublicTagView.showLabels(view.labelLayout, labels);
                } else {
                    view.labelLayout.removeAllViews();
                }
            }
            // The avatar load runs last, so an earlier exception in this block skips it and the
            // recycled row keeps its old image.
            PatientAvatarLoader.loadPatientAvatar(activity,patient,view.photoView);
        } catch (Exception e) {
        }

        return convertView;
    }

    /**
     * Child views of one row, looked up once per inflated row and reused for every later bind of
     * that view.
     */
    public class AssistantPatientViewHolder {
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
}
