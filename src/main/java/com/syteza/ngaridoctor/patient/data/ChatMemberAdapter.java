/*
 * Binds a mixed list of chat members into a list whose section-title rows stay pinned while
 * scrolling. getItemViewType sorts each ChatMemberBean into one of three row kinds. The
 * PinnedListAdapter base then calls getClickableIds with that kind and a recycled row view, and
 * that method fills the row's cached child views for the kind. isItemViewTypePinned marks only the
 * title kind as pinned. The members field holds the same list reference that the constructor
 * passes to the base, so both read entries by the same positions.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.text.SpannableTextHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.model.ChatMemberBean;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberAdapter extends PinnedListAdapter<ChatMemberBean> {

    /**
     * Indexed by adapter position in both getItemViewType and getClickableIds.
     */
    private List<ChatMemberBean>members;
    /**
     * Used to read the age unit string and to load patient avatars.
     */
    private Context              context;

    public ChatMemberAdapter(Context context, List<ChatMemberBean> data, int[] layouts) {
        super(data, layouts);
        this.context=context;
        this.members=data;
    }

    // 0: section title, 1: patient, 2: doctor
    @Override
    public int getItemViewType(int position) {
        // A null or empty list reports the title kind instead of indexing into the list.
        if (members == null || members.size() == 0) {
            return 0;
        }
        // A non-empty sessionId makes the row a title even if the bean also carries a patient or
        // doctor. Otherwise, a patient or secondPatient makes it a patient row, and everything
        // else falls to the doctor kind.
        if (!StringUtils.isEmpty(members.get(position).sessionId)) {
            return 0;
        } else if (members.get(position).patient != null || members.get(position).secondPatient != null) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * This is where each row is bound. Child views are looked up with ViewFinder.findCachedView on
     * the recycled row and filled from the bean at position. It returns null, so it reports no
     * clickable ids.
     */
    @Override
    public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int viewType) {

        ChatMemberBean groupMember = members.get(position);
        if (viewType == 0) {
            // The title row shows the sessionId text itself.
            String key =   groupMember.sessionId;
            TextView viewById = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
            viewById.setText(key);
        } else if (viewType == 1) {
            ImageView ivPatientPhoto = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_patient_photo);
            TextView tvPatientName = (TextView)ViewFinder. findCachedView(convertView, R.id.tv_patient_name);
            TextView tvSex = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_sex);
            TextView tvAge = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_age);
            TagFlowLayout flLabels = (TagFlowLayout) ViewFinder.findCachedView(convertView, R.id.fl_labels);
            // patient takes priority over secondPatient. Kind 1 is chosen only when one of them is
            // set, so when patient is null this branch reads secondPatient.
            if (groupMember.patient != null) {
                Patient patient = groupMember.patient;
                // The name passes through SpannableTextHelper.truncateToWidth with 16 as its limit
                // argument.
                tvPatientName.setText(SpannableTextHelper.truncateToWidth( patient.getPatientName(),16));

                // Sex and age are each set to GONE or VISIBLE explicitly, because a recycled row
                // may still carry the previous member's visibility.
                if (StringUtils.isEmpty(patient.patientSexText)) {
                    tvSex.setVisibility(View.GONE);
                } else {
                    tvSex.setVisibility(View.VISIBLE);
                    tvSex.setText(patient.patientSexText);
                }
                String birthday =  PatientAvatarLoader.formatBirthday(patient);
                if (StringUtils.isEmpty(birthday)) {
                    tvAge.setVisibility(View.GONE);
                } else {
                    tvAge.setVisibility(View.VISIBLE);
                    // The age label is the formatted birthday followed by the
                    // ngr_patient_age_type_sui string.
                    tvAge.setText(birthday + context.getString(R.string.ngr_patient_age_type_sui));
                }
                PatientAvatarLoader.loadPatientAvatar(context, patient, ivPatientPhoto);
                // Null labels clear the tag layout, so a recycled row does not keep the previous
                // member's tags.
                if (patient.getLabelNames()!=null) {
                    PublicTagView.showBlueLineTags(flLabels, patient.getLabelNames());
                } else {
                    flLabels.removeAllViews();
                }
            } else {
                // Same binding as the patient branch, applied to secondPatient.
                Patient patient = groupMember.secondPatient;
                tvPatientName.setText(SpannableTextHelper.truncateToWidth( patient.getPatientName(),16));

                if (StringUtils.isEmpty(patient.patientSexText)) {
                    tvSex.setVisibility(View.GONE);
                } else {
                    tvSex.setVisibility(View.VISIBLE);
                    tvSex.setText(patient.patientSexText);
                }
                String birthday =  PatientAvatarLoader.formatBirthday(patient);
                if (StringUtils.isEmpty(birthday)) {
                    tvAge.setVisibility(View.GONE);
                } else {
                    tvAge.setVisibility(View.VISIBLE);
                    tvAge.setText(birthday + context.getString(R.string.ngr_patient_age_type_sui));
                }
                PatientAvatarLoader.loadPatientAvatar(context, patient, ivPatientPhoto);
                if (patient.getLabelNames()!=null) {
                    PublicTagView.showBlueLineTags(flLabels, patient.getLabelNames());
                } else {
                    flLabels.removeAllViews();
                }
            }
        } else {
            ImageView ivDoctorPhoto = (ImageView) ViewFinder.findCachedView(convertView, R.id.iv_doctor_photo);
            TextView tvDoctorName = (TextView) ViewFinder. findCachedView(convertView, R.id.tv_doctor_name);
            TextView tvDoctorDepartment = (TextView) ViewFinder. findCachedView(convertView, R.id.tv_doctor_department);
            TextView tvDoctorHospital = (TextView) ViewFinder. findCachedView(convertView, R.id.tv_doctor_hospital);
            TextView tvDoctorPositional = (TextView) ViewFinder. findCachedView(convertView, R.id.tv_doctor_positional);

            // Doctor rows use doctor when set and otherwise read secondDoctor.
            if (groupMember.doctor != null) {
                Doctor doctor = groupMember.doctor;
                tvDoctorName.setText(doctor.name);
                tvDoctorDepartment.setText(doctor.organProfessionText);
                // Only the department line is hidden when empty. Hospital and title texts are set
                // without any visibility change.
                if (StringUtils.isEmpty(doctor.organProfessionText)) {
                    tvDoctorDepartment.setVisibility(View.GONE);
                } else {
                    tvDoctorDepartment.setVisibility(View.VISIBLE);
                }
                tvDoctorHospital.setText(doctor.organText);
                tvDoctorPositional.setText(doctor.proTitleText);
                DoctorUtils.displayAvatar(doctor, ivDoctorPhoto);
            }else {
                Doctor doctor = groupMember.secondDoctor;
                tvDoctorName.setText(doctor.name);
                tvDoctorDepartment.setText(doctor.organProfessionText);
                if (StringUtils.isEmpty(doctor.organProfessionText)) {
                    tvDoctorDepartment.setVisibility(View.GONE);
                } else {
                    tvDoctorDepartment.setVisibility(View.VISIBLE);
                }
                tvDoctorHospital.setText(doctor.organText);
                tvDoctorPositional.setText(doctor.proTitleText);
                DoctorUtils.displayAvatar(doctor, ivDoctorPhoto);
            }
        }
        return null;
    }

    /**
     * Only title rows pin, matching the kind getItemViewType returns for a non-empty sessionId.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType==0;
    }
}
