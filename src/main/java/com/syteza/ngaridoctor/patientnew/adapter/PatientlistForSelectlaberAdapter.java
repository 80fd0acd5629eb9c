/*
 * Binds Patient rows in a recycler list with a checkbox that mirrors each patient's checked flag,
 * plus name, type, signing status, age, labels and avatar. bindDataToView casts each item to
 * Patient and hands it to bindPatient, which reads every shown value from that patient and returns
 * null.
 */
package com.syteza.ngaridoctor.patientnew.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientlistForSelectlaberAdapter extends
        BaseRecyclerViewAdapter {
    private Activity activity;
    private final List<Patient> patients;
    private boolean selectable;


    /**
     * Every item in the list must be a Patient, or the cast throws.
     */
    @Override
    public ArrayList bindDataToView(BaseRecyclerViewAdapter.VH vh, int position, Object data) {
        return bindPatient(vh, position, (Patient) data);
    }
    public PatientlistForSelectlaberAdapter(Activity activity, List<Patient> patientList, int id, boolean
            selectable) {
        super(patientList, id);
        this.activity = activity;
        this.patients = patientList;
        this.selectable = selectable;
    }
    public ArrayList<Integer> bindPatient(final VH holder, int position, final Patient patient) {
        CheckBox checkBox = holder.getView(R.id.chbox);
        LinearLayout ll = holder.getView(R.id.llitem);
        final ImageView imageView = holder.getView(R.id.imgPatient);
        TextView name = holder.getView(R.id.lblpatientname);
        TextView patientType = holder.getView(R.id.lblpatientType);
        TextView time = holder.getView(R.id.lblremaintime);
        TextView age = holder.getView(R.id.lblage);
        TextView sign = holder.getView(R.id.lblsign);
        TextView sex = holder.getView(R.id.lblsexage);
        TagFlowLayout tags = holder.getView(R.id.lltag);
        String mpi = patient.getMpiId();
        String patientName = patient.getPatientName();
        String times = patient.getRemainDates();
        boolean signFlag = patient.getSignFlag();
        String type = patient.getPatientTypeText();
        // The checkbox is set in both branches because row views are recycled and may carry an old
        // state.
        if (patient.isIschecked()) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // Remaining dates show only for signed patients; text containing 天 is drawn red, other
        // non-empty text uses the primary color, and empty text keeps the recycled view's previous
        // color.
        if (signFlag) {
            sign.setVisibility(View.VISIBLE);
            time.setText(patient.getRemainDates());
            time.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(times)) {
                if (times.contains("天")) {
                    time.setTextColor(activity.getResources().getColor
                            (R.color.red));
                } else {
                    time.setTextColor(activity.getResources().getColor
                            (R.color.ngr_textColorPrimary));
                }
            }
        } else {
            sign.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }
        // The birthday must be in yyyy-MM-dd form. If parsing fails, the exception is swallowed
        // and the age view is cleared.
        try {
            age.setText(DateUtils.calculateAge(new SimpleDateFormat
                    ("yyyy-MM-dd").parse(patient.getBirthday())));
        } catch (Exception e) {
            age.setText("");
            e.printStackTrace();
        }
        // The birthday is parsed a second time for the sex line; on failure ageString stays empty,
        // so the line shows the sex text, a space and then 岁.
        String ageString = "";
        try {
            ageString = DateUtils.calculateAge(new SimpleDateFormat
                    ("yyyy-MM-dd").parse(patient.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String photo = patient.getPhoto();
        name.setText(patientName);
        patientType.setText(type);
        sex.setText(patient.patientSexText + " " + ageString + "岁");
        List<String> labelNames = patient.getLabelNames();
        List<RelationLabel> rLabels = patient.getLabels();
        // Label names take priority over relation labels; when both are null or empty the tag
        // layout is cleared so a recycled row keeps no old tags.
        if (labelNames == null || labelNames.size() == 0) {
            if (rLabels == null || rLabels.size() == 0) {
                tags.removeAllViews();
            } else {
                PublicTagView.showLabels(tags, rLabels);
            }
        } else {
            PublicTagView.showBlueLineTags(tags, labelNames);
        }
        // The loader receives the activity, the patient and the image view to fill; the method
        // then returns null.
        PatientAvatarLoader.loadPatientAvatar(activity,patient,imageView);
        return null;
    }
}
