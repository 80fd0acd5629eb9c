/*
 * Binds Patient rows in a recycler list showing name, type, signing status, age, labels and
 * avatar, and in check mode swaps the avatar for a checkbox that mirrors each patient's checked
 * flag. bindDataToView casts each item to Patient and passes it to bindPatient, which returns the
 * list of view ids to treat as clickable for that row.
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

public class PatientlistFornewTagAdapter extends BaseRecyclerViewAdapter {
    private final List<Patient> patients;
    /**
     * When true, rows show the checkbox in place of the avatar; as an unset boolean field it
     * starts false.
     */
    private boolean checkMode;
    private Activity activity;
    @Override
    public ArrayList bindDataToView(VH holder, int position, Object data) {
        // Every item in the list must be a Patient, or the cast throws.
        return bindPatient(holder,position,(Patient) data);
    }
    public PatientlistFornewTagAdapter(final Activity activity,List<Patient> patients, int layoutId) {
        super(patients, layoutId);
        this.activity=activity;
        this.patients=patients;
    }

    public ArrayList<Integer> bindPatient(final VH holder, int position, final Patient patient) {
        // The returned list holds only the patient item's id, marking that view as clickable for
        // this row.
        ArrayList<Integer> preClickList = new ArrayList<>();
        preClickList.add(R.id.list_item_patient);

        CheckBox checkBox=holder.getView(R.id.chbox);
        LinearLayout ll=holder.getView(R.id.llitem);
        final ImageView imageView=holder.getView(R.id.imgPatient);
        TextView  name=holder.getView(R.id.lblpatientname);
        TextView  patientType= holder.getView(R.id.lblpatientType);
        TextView  time= holder.getView(R.id.lblremaintime);
        TextView  age= holder.getView(R.id.lblage);
        TextView  sign= holder.getView(R.id.lblsign);
        TextView sex = holder.getView(R.id.lblsexage);
        TagFlowLayout tags = holder.getView(R.id.lltag);
        String mpi=patient.getMpiId();
        String patientName=patient.getPatientName();
        String times=patient.getRemainDates();
        boolean signFlag=patient.getSignFlag();
        String type=patient.getPatientTypeText();

        // Both views are switched on every bind because rows are recycled; the checked state is
        // written only in check mode.
        if(checkMode)
        {
            checkBox.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            if(patient.isIschecked()){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }else{
            checkBox.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }


        if(signFlag){
            sign.setVisibility(View.VISIBLE);
            time.setText( patient.getRemainDates());
            time.setVisibility(View.VISIBLE);
            // Texts containing 天 turn red and other non-empty texts use the primary color; an
            // empty text keeps the recycled view's color.
            if(!StringUtils.isEmpty(times)) {
                if (times.contains("天")) {
                    time.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    time.setTextColor(activity.getResources().getColor(R.color.ngr_textColorPrimary));
                }
            }
        }else{
            sign.setVisibility(View.GONE);
            time.setVisibility(View.GONE);
        }
        // The birthday must be yyyy-MM-dd. Parse errors are swallowed, and the age view is then
        // cleared.
        try {
            age.setText(DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday())));
        }catch(Exception e){
            age.setText("");
            e.printStackTrace();
        }

        // Parsed again for the sex line; on failure ageString stays empty, so the line reads the
        // sex text, a space and 岁.
        String ageString = "";
        try {
            ageString = DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday()));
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
        // layout is cleared so no old tags remain on a recycled row.
        if (labelNames == null || labelNames.size() == 0) {
            if (rLabels == null || rLabels.size() == 0) {
                tags.removeAllViews();
            } else {
                PublicTagView.showLabels(tags, rLabels);
            }
        } else {
            PublicTagView.showBlueLineTags(tags, labelNames);
        }
        // The avatar is loaded even in check mode, when the image view is hidden.
        PatientAvatarLoader.loadPatientAvatar(activity,patient,imageView);
        return preClickList;
    }
}
