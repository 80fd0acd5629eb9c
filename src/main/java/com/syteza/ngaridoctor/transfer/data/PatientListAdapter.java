/*
 * Renders ClinicPatientForTransferModel rows as patient cards. Each card shows the name, the type
 * text, an age from the birthday, a gender icon and background, label tags and an avatar. Signed
 * patients also get a sign marker and remaining-days text. getView uses the holder pattern,
 * keeping the holder as the view's tag. The whole bind sits in a try block that logs any exception
 * and still returns the view, so a bad record leaves a partly bound row instead of ending the
 * list's drawing. onClick is overridden with an empty body.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.BaseAdapterCompat;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.ClinicPatientForTransferActivity;

import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientListAdapter extends BaseAdapterCompat {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 患者列表数据
     */
    private List<ClinicPatientForTransferActivity.ClinicPatientForTransferModel> patients;
    /**
     * 填充器
     */
    private LayoutInflater inflater;



    /**
     * The inflater is created once here and reused by every getView call.
     */
    public PatientListAdapter(Context context, List<ClinicPatientForTransferActivity.ClinicPatientForTransferModel> list) {
        super();
        this.context = context;
        inflater=LayoutInflater.from(context);
        this.patients = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        return patients == null ? 0 : patients.size();
    }

    @Override
    public Object getItem(int i) {
        return patients.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        View patientContentView = v;
        try {
            PatientViewHolder holder;
            // First use of a row inflates the layout, looks up its child views once and stores
            // them in a new holder attached as the tag.
            if (patientContentView == null) {
                holder = new PatientViewHolder();
                patientContentView = inflater.inflate(R.layout.ngr_appoint_item_allpatient, null);
                holder.layout = (LinearLayout) patientContentView.findViewById(R.id.llitem);
                holder.sexBackground = (LinearLayout) patientContentView.findViewById(R.id.llsexbackground);
                holder.avatar = (ImageView) patientContentView.findViewById(R.id.imgPatient);
                holder.nameText = (TextView) patientContentView.findViewById(R.id.lblpatientname);
                holder.typeText = (TextView) patientContentView.findViewById(R.id.lblpatientType);
                holder.remainText = (TextView) patientContentView.findViewById(R.id.lblremaintime);
                holder.sexIcon = (ImageView) patientContentView.findViewById(R.id.imgsex);
                holder.ageText = (TextView) patientContentView.findViewById(R.id.lblage);
                holder.tagLayout = (TagFlowLayout) patientContentView.findViewById(R.id.lltag);
                holder.signText = (TextView) patientContentView.findViewById(R.id.lblsign);
                patientContentView.setTag(holder);
            } else {
                // A recycled row brings its holder, so no findViewById calls are repeated.
                holder = (PatientViewHolder) patientContentView.getTag();
            }
            // Only the patient inside the model is used for display.
            ClinicPatientForTransferActivity.ClinicPatientForTransferModel patientModel = patients.get(i);
            Patient patient = patientModel.patient;
           patient.getMpiId();
             String patientName = patient.getPatientName();
             patient.getPatientType(); //类型（本人。。。）
            String remainDays = patient.getRemainDates(); //剩余天数
            String patientSex = patient.getPatientSex();
            boolean signFlag = patient.getSignFlag(); //是否签约
             String patientTypeText = patient.getPatientTypeText();

            // For a signed patient the sign marker and remaining time are shown. The time turns
            // red when it contains the ngr_appoint_tian string and uses the primary text color
            // otherwise. A null remainDays leaves whatever color the recycled view last had.
            if (signFlag == true) {
                holder.signText.setVisibility(View.VISIBLE);
                holder.remainText.setText(patient.getRemainDates());
                holder.remainText.setVisibility(View.VISIBLE);
                if (remainDays != null) {
                    if (remainDays.contains(context.getString(R.string.ngr_appoint_tian))) {
                        holder.remainText.setTextColor(context.getResources().getColor(R.color.red));
                    } else {
                        holder.remainText.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
                    }
                }
            } else {
                // Unsigned patients hide both sign-related views so that recycled rows do not keep
                // them.
                holder.signText.setVisibility(View.GONE);
                holder.remainText.setVisibility(View.GONE);
            }

            // The birthday must parse as yyyy-MM-dd. If it does not, the age text is cleared.
            try {
                // A formatter is created on each bind, and DateUtils.calculateAge turns the parsed
                // date into the age string. A value such as 1980-05-12 parses; a null or
                // differently shaped value goes to the catch below.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormat.parse(patient.getBirthday());
                String age = DateUtils.calculateAge(date);
                holder.ageText.setText(age);
            } catch (Exception e) {
                holder.ageText.setText("");
                e.printStackTrace();
            }

            patient.getPhoto(); //患者头像
            holder.nameText.setText(patientName);
            holder.typeText.setText(patientTypeText);
            // Only the exact string "1" selects the boy icon and background; any other value, null
            // included, gets the girl drawables.
            if ("1".equals(patientSex)) {
                holder.sexIcon.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
                holder.sexBackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
            } else {
                holder.sexIcon.setBackgroundResource(R.drawable.ngr_appoint_gendergirl);
                holder.sexBackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
            }

            List<String> labelNames = patient.getLabelNames();
            // The label names are drawn as blue outlined tags in the flow layout.
            PublicTagView.showBlueLineTags(holder.tagLayout, labelNames);
            // The avatar is loaded into the ImageView by PatientAvatarLoader for this patient.
            PatientAvatarLoader.loadPatientAvatar(context, patient, holder.avatar);

        } catch (Exception e) {
            // Any failure in the bind is logged under the literal tag "TAG" with the exception's
            // text, and the view is still returned.
            String TAG = e.toString();
            Log.e("TAG", "" + TAG);
        }
        return patientContentView;
    }

    /**
     * Row clicks are not handled by this adapter.
     */
    @Override
    public void onClick(View v) {

    }

     /**
      * Caches every child view of a patient row; it is stored as the row view's tag.
      */
     public class PatientViewHolder {
        public LinearLayout layout;
        private LinearLayout sexBackground;
        public ImageView avatar;
        public TextView nameText;
        public TextView typeText;
        public TextView remainText;
        public ImageView sexIcon;
        public TextView ageText;
        public TagFlowLayout tagLayout;
        public TextView signText;
    }


}
