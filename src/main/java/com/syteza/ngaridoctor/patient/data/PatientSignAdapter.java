/*
 * Binds the activity's list of sign-up requests, each a patient paired with a sign record, to
 * rows, and sends each row's taps back to the activity or to accept and refuse requests. Rows are
 * recycled through a ViewHolder kept in the view's tag. For that reason getView sets every text,
 * visibility and listener again on each call. Accept and refuse share one success listener that
 * asks the activity to refresh.
 */
package com.syteza.ngaridoctor.patient.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.StringUtils;
import com.lidroid.xutils.http.ResponseInfo;
import com.syteza.ngaridoctor.patient.sign.AcceptSignRequest;
import com.syteza.ngaridoctor.patient.sign.RefuseSignRequest;
import com.syteza.ngaridoctor.patient.PatientSignMessageActivity;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;

import eh.entity.base.SignRecord;
import eh.entity.mpi.Patient;

import java.util.List;

/**
 * 签约申请列表适配器：每行一条签约申请，显示患者头像、姓名、性别年龄、申请时间和签约状态。
 * A tap on the row opens the patient's info screen; a tap on the label button opens the
 * activity's label dialog for that patient; a pending request (status 0) shows accept and refuse,
 * each reloading the list when the server takes it.
 */
public class PatientSignAdapter extends BaseAdapter {
    private PatientSignMessageActivity activity;
    /**
     * The constructor stores the caller's list itself, and getCount and getView read it at call
     * time. Changes the activity makes to that list show once notifyDataSetChanged is called.
     */
    private List<PatientSignMessageActivity.PatientSignModel> signList;
    private LayoutInflater inflater;

    public PatientSignAdapter(PatientSignMessageActivity activity, List<PatientSignMessageActivity.PatientSignModel> signList) {
        this.activity = activity;
        this.signList = signList;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return signList == null ? 0 : signList.size();
    }

    @Override
    public Object getItem(int position) {
        return signList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row looks up its views once and keeps them in the tag; a recycled row reuses them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ngr_patient_item_sign_message, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_sign_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_sign_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.tv_sign_info);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_sign_date);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_sign_status);
            holder.labelView = (ImageView) convertView.findViewById(R.id.iv_sign_label);
            holder.acceptView = (TextView) convertView.findViewById(R.id.tv_sign_accept);
            holder.refuseView = (TextView) convertView.findViewById(R.id.tv_sign_refuse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatientSignMessageActivity.PatientSignModel model = signList.get(position);
        final Patient patient = model.patient;
        SignRecord record = model.signRecord;
        if (patient != null) {
            holder.nameView.setText(patient.getPatientName());
            String sex = StringUtils.isEmpty(patient.patientSexText) ? "" : patient.patientSexText;
            // Example: sex text 男 and age 45 give 男 45 followed by the age unit string. An empty
            // sex text leaves a leading space.
            holder.infoView.setText(sex + " " + patient.getAge() + activity.getString(R.string.ngr_patient_age_type_sui));
            PatientAvatarLoader.loadPatientAvatar(activity, patient, holder.avatarView);
        } else {
            // A row without a patient blanks its texts so a recycled row does not keep the
            // previous patient's name.
            holder.nameView.setText("");
            holder.infoView.setText("");
        }
        holder.dateView.setText(record == null || record.requestDate == null ? "" : record.requestDate);
        holder.statusView.setText(record == null || record.recordStatusText == null ? "" : record.recordStatusText);
        // Is 0 only when there is no record, and then the buttons below are hidden, so it cannot
        // be sent from a visible button.
        final int recordId = record == null ? 0 : record.signRecordId;
        // Only a record with status 0 gets accept and refuse. GONE also removes the buttons' space
        // on every other row.
        int actions = record != null && record.recordStatus == 0 ? View.VISIBLE : View.GONE;
        holder.acceptView.setVisibility(actions);
        holder.refuseView.setVisibility(actions);
        holder.acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordId was captured at bind time, so the request concerns the row as it was
                // last bound.
                AcceptSignRequest request = new AcceptSignRequest(activity, recordId);
                request.setSuccessListener(refreshOnSuccess);
                request.sendAcceptRequest();
            }
        });
        holder.refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefuseSignRequest request = new RefuseSignRequest(activity, recordId);
                request.setSuccessListener(refreshOnSuccess);
                request.sendRefuseRequest();
            }
        });
        // Copied to a final local because the anonymous listener cannot capture the non-final
        // holder variable.
        final ImageView labelView = holder.labelView;
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patient != null) {
                    activity.showLabelDialog(patient, labelView, true);
                }
            }
        });
        // The whole row opens the patient's info screen by mpiId; rows without a patient ignore
        // the tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (patient != null) {
                    PatientAvatarLoader.startPatientInfo(activity, patient.getMpiId());
                }
            }
        });
        return convertView;
    }

    /**
     * One instance serves every accept and refuse request. It reads activity only when called, and
     * by then the constructor has set it.
     */
    private final ResponseHandler.SuccessListener refreshOnSuccess = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> response) {
            activity.refresh();
        }
    };

    /**
     * Stored in the row view's tag; one is created per inflated row.
     */
    private static class ViewHolder {
        TextView acceptView;
        TextView refuseView;
        ImageView avatarView;
        TextView nameView;
        TextView infoView;
        TextView dateView;
        TextView statusView;
        ImageView labelView;
    }
}
