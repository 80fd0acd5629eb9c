/*
 * Feeds a pinned-header list of received consultation requests. Entries with no request are
 * section titles (view type 0, pinned); the rest are request rows (view type 1). Titles read their
 * status string to choose a localized label. Rows fill patient identity, age, sex, flags, a
 * description trimmed to three lines, request time, exeStatusText and applicant details from the
 * request's patient, meetClinic and meetClinicResult parts. The list passed in must be the same
 * one the base adapter holds, since positions index into both.
 */
package com.syteza.ngaridoctor.consultation.data;

import com.syteza.ngaridoctor.consult.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicResultResponse;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.bus.MeetClinic;
import eh.entity.bus.MeetClinicResult;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConsultationReceiveAdapter extends PinnedListAdapter<ConsultationReceiveAdapter.ConsultationReceiveAdapterParam> {
    /**
     * Serializable wrapper pairing one request with a status. A null request marks the entry as a
     * section title, and status then selects the title text.
     */
    public static class ConsultationReceiveAdapterParam implements Serializable{
        private static final long serialVersionUID = 3671408728949639321L;
        public FindMeetClinicResultResponse.Param1 request;
        public String status;

        public ConsultationReceiveAdapterParam(FindMeetClinicResultResponse.Param1 request, String status) {
            this.request = request;
            this.status = status;
        }
    }

    /**
     * The same list given to the base class, kept here so row type and binding can read entries by
     * position.
     */
    private List<ConsultationReceiveAdapterParam> params = null;
    private Context context;

    public ConsultationReceiveAdapter(List<ConsultationReceiveAdapterParam> params, int[] layoutid, Context context) {
        super(params, layoutid);
        this.params = params;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // With no entries every position reports type 1. The base adapter is not expected to ask
        // for a position in that case.
        if (params == null || params.size() == 0) {
            return 1;
        }
        // entries without a request are section titles
        if (params.get(position).request == null) return 0;

        return 1;
    }

    @Override
    public ArrayList<Integer> bindView(int position, View convertView, ViewGroup parent, int itemViewType) {
        ConsultationReceiveAdapterParam aparam = params.get(position);

        switch (itemViewType) {
            case 0:
                TextView tv_title = ViewFinder.findCachedView(convertView, R.id.tv_title);
                // Only "unfinished" and "completed" set a title. Any other status leaves the
                // recycled view's previous text in place. A null status throws, because equals is
                // called on it.
                if (aparam.status.equals("unfinished")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_consult_consultation_weiwancheng));
                } else if (aparam.status.equals("completed")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_consult_consultation_yijieshu));
                }
                break;
            case 1:
                // Request rows expect non-null patient, meetClinic and meetClinicResult; most
                // lines below call methods on them directly.
                FindMeetClinicResultResponse.Param1 request = aparam.request;
                Patient patient = request.patient;
                MeetClinic meetClinic = request.meetClinic;
                MeetClinicResult meetClinicResult = request.meetClinicResult;
                ImageView imgpatient = ViewFinder.findCachedView(convertView, R.id.imgPatient);
                TextView doctoctitle = ViewFinder.findCachedView(convertView, R.id.lbldoctoctitle);
                TextView patientname = ViewFinder.findCachedView(convertView, R.id.lblpatientname);
                TextView patientid = ViewFinder.findCachedView(convertView, R.id.lblpatientType);
                TextView tuan = ViewFinder.findCachedView(convertView, R.id.lbltuan);
                TextView ji = ViewFinder.findCachedView(convertView, R.id.lblji);
                TextView age = ViewFinder.findCachedView(convertView, R.id.lblage);
                TextView sign = ViewFinder.findCachedView(convertView, R.id.lblsign);
                TextView hospitalname = ViewFinder.findCachedView(convertView, R.id.lblhospitalname);
                TextView describe = ViewFinder.findCachedView(convertView, R.id.lbldescribe);
                TextView time = ViewFinder.findCachedView(convertView, R.id.lbltime);
                TextView type = ViewFinder.findCachedView(convertView, R.id.lbltype);
                ImageView sex = ViewFinder.findCachedView(convertView, R.id.imgsex);
                LinearLayout sex_back = ViewFinder.findCachedView(convertView, R.id.llsexbackground);
                TagFlowLayout tag = ViewFinder.findCachedView(convertView, R.id.lltag);
                TextView lblapply = ViewFinder.findCachedView(convertView, R.id.lblshenqing);
                // 加载用户头像
                try {
                    // Exceptions from the avatar step are caught and printed so the rest of the
                    // row still binds.
                    patient.getPatientSex();
                    PatientAvatarLoader.loadPatientAvatar(context, patient, imgpatient);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                patientname.setText(patient.getPatientName());
                patientid.setText(patient.getPatientType());
                // Types 1 and 2 hide ji; every other type shows it.
                if (meetClinic.getMeetClinicType() == 1) {
                    ji.setVisibility(View.GONE);
                } else if (meetClinic.getMeetClinicType() == 2) {
                    ji.setVisibility(View.GONE);
                } else {
                    ji.setVisibility(View.VISIBLE);
                }

                // This is the text patientid keeps, replacing the value set a few lines above.
                patientid.setText(patient.getPatientTypeText());

                // 计算年龄
                String birthdayText = patient.getBirthday();
                // Birthday must be "yyyy-MM-dd"; when it is null or does not parse, the trace is
                // printed and age is cleared.
                try {
                    // For example, "1980-05-12" parses, and the Date goes to
                    // DateUtils.calculateAge, whose text is shown. "12/05/1980" fails and leaves
                    // the field empty.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date birthday = sdf.parse(birthdayText);
                    String ageStr = DateUtils.calculateAge(birthday);
                    age.setText(ageStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    age.setText("");
                }

                // Only the exact string "1" selects the ngr_consult_genderboy set. Any other
                // value, including an empty string, falls to the ngr_consult_gendergirl set.
                if (patient.getPatientSex().equals("1")) {
                    sex_back.setBackgroundResource(R.drawable.ngr_consult_tagbackgrosex);
                    sex.setImageResource(R.drawable.ngr_consult_genderboy);
                } else {
                    sex_back.setBackgroundResource(R.drawable.ngr_consult_tagbackgrofemale);
                    sex.setImageResource(R.drawable.ngr_consult_gendergirl);
                }

                // The tuan label is visible only when getTargetTeams is true, and sign only when
                // getSignFlag is true. Both are set on every bind so recycled rows never keep a
                // stale visibility.
                if (meetClinicResult.getTargetTeams()) {
                    tuan.setVisibility(View.VISIBLE);
                } else {
                    tuan.setVisibility(View.GONE);
                }

                if (patient.getSignFlag()) {
                    sign.setVisibility(View.VISIBLE);
                } else {
                    sign.setVisibility(View.GONE);
                }

                String describetxt = context.getString(R.string.ngr_consult_consultation_miaoshu);
                describetxt = describetxt + meetClinic.getPatientCondition();
                // The localized prefix and the patient condition are joined before
                // StringUtils.normalize runs, so normalize applies to the whole line.
                describetxt = StringUtils.normalize(describetxt);
                describe.setText(describetxt);

                // limit the description to three lines
                if (describe.getLineCount() > 3) {
                    // getLineEnd(2) is the offset just past the third line. The text is cut one
                    // character before that offset and given "...". If the third line ends at 90,
                    // chars 0 to 88 remain. TextView reports 0 lines before its layout is built,
                    // so an unmeasured view is not trimmed.
                    int index = describe.getLayout().getLineEnd(2);
                    String truncated = describe.getText().subSequence(0, index - 1) + "...";
                    describe.setText(truncated);
                }

                // A missing request time shows an empty string rather than a formatted date.
                time.setText(meetClinic.getRequestTime()==null?"": DateUtils.formatDate(meetClinic.getRequestTime(), "yyyy-MM-dd HH:mm"));

                String refunded=context.getResources().getString(R.string.ngr_consult_refunded);
                String refund_failure=context.getResources().getString(R.string.ngr_consult_refund_failure);

                // The refunded string is tested before the failure string. If exeStatusText
                // contains both, the row shows the refunded string.
                if (meetClinicResult.exeStatusText.contains(refunded)) {
                    type.setText(refunded);
                }else  if (meetClinicResult.exeStatusText.contains(refund_failure)) {
                    type.setText(refund_failure);
                } else {
                    type.setText(meetClinicResult.exeStatusText);
                }

                // Applicant doctor, department and organ are joined with single spaces in that
                // order.
                lblapply.setText(meetClinic.requestDoctorText + " " + meetClinic.requestDepartText + " " + meetClinic.requestOrganText);
                //标签
                PublicTagView.showBlueLineTags(tag, patient.getLabelNames());

                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {

        // Only title entries are pinned at the top while scrolling.
        return viewType == 0;
    }
}
