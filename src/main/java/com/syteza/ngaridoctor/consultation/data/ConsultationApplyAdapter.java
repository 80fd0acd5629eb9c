/*
 * Adapts a list of consultation requests into a pinned-header list. Param entries with a null
 * request are headers labelled by their status string; entries with a request are full request
 * rows. getItemViewType maps these to view types 0 and 1, and isItemViewTypePinned pins only type
 * 0. getClickableIds then fills either a header title or a request row from the same params list
 * passed to the constructor.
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
import com.syteza.ngaridoctor.http.response_legency.FindMeetClinicRequestResponse;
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

public class ConsultationApplyAdapter extends PinnedListAdapter<ConsultationApplyAdapter.ConsultationApplyAdapterParam> {
    /**
     * The same list reference handed to the base class, kept so view-type and binding lookups
     * index the identical data.
     */
    private List<ConsultationApplyAdapterParam> params = null;
    private Context                             context;

    @Override
    public int getItemViewType(int position) {
        // An empty or null list reports type 1 so the lookup below never indexes an empty list.
        if (params == null || params.size() == 0) {
            return 1;
        }
        if (params.get(position).request == null) {
            return 0;
        } else {
            return 1;
        }
    }

    public ConsultationApplyAdapter(List<ConsultationApplyAdapterParam> list, int[] viewTypes, Context context) {
        super(list, viewTypes);
        params = list;
        this.context = context;
    }

    /**
     * One list entry: a header carries only a status ("unfinished" or "completed") with a null
     * request; a content row carries the request.
     */
    public static class ConsultationApplyAdapterParam implements Serializable {
        private static final long                  serialVersionUID = 3671408728949639321L;
        public String                              status;
        public FindMeetClinicRequestResponse.Param1 request;

        public ConsultationApplyAdapterParam(FindMeetClinicRequestResponse.Param1 request, String status) {
            this.request = request;
            this.status = status;
        }
    }

    @Override
    public ArrayList<Integer> getClickableIds(int section, View layout, ViewGroup parent, int clickable_layout_id) {
        ConsultationApplyAdapterParam item = params.get(section);
        switch (clickable_layout_id) {
            case 0:
                TextView tv_title = (TextView) ViewFinder.findCachedView(layout, R.id.tv_title);
                // Any status other than the two known strings leaves the title text unchanged.
                if (item.status.equals("unfinished")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_consult_consultation_weiwancheng));
                } else if (item.status.equals("completed")) {
                    tv_title.setText(context.getResources().getString(R.string.ngr_consult_consultation_yijieshu));
                }
                break;
            case 1:
                Patient patient = item.request.patient;
                MeetClinic meetClinic = item.request.meetClinic;
                ArrayList<MeetClinicResult> meetClinicResults = item.request.meetClinicResults;
                ImageView imgPatient = (ImageView) ViewFinder.findCachedView(layout, R.id.imgPatient);
                TextView lbldoctoctitle = (TextView) ViewFinder.findCachedView(layout, R.id.lbldoctoctitle);
                TextView lblpatientname = (TextView) ViewFinder.findCachedView(layout, R.id.lblpatientname);
                TextView lblpatientType = (TextView) ViewFinder.findCachedView(layout, R.id.lblpatientType);
                TextView lbltuan = (TextView) ViewFinder.findCachedView(layout, R.id.lbltuan);
                TextView lblji = (TextView) ViewFinder.findCachedView(layout, R.id.lblji);
                TextView lblAge = (TextView) ViewFinder.findCachedView(layout, R.id.lblage);
                TextView lblsign = (TextView) ViewFinder.findCachedView(layout, R.id.lblsign);
                TextView lblhospitalname = (TextView) ViewFinder.findCachedView(layout, R.id.lblhospitalname);
                TextView lbldescribe = (TextView) ViewFinder.findCachedView(layout, R.id.lbldescribe);
                TextView lbltime = (TextView) ViewFinder.findCachedView(layout, R.id.lbltime);
                TextView lbltype = (TextView) ViewFinder.findCachedView(layout, R.id.lbltype);
                ImageView imgsex = (ImageView) ViewFinder.findCachedView(layout, R.id.imgsex);
                LinearLayout ll_sex_background = (LinearLayout) ViewFinder.findCachedView(layout, R.id.llsexbackground);
                TagFlowLayout ll_tag = (TagFlowLayout) ViewFinder.findCachedView(layout, R.id.lltag);
                TextView lblyaoqingyisheng = (TextView) ViewFinder.findCachedView(layout, R.id.lblyaoqingyisheng);
                // Avatar loading is wrapped so that an exception there does not stop the rest of
                // the row from binding.
                try {
                    patient.getPatientSex();
                    PatientAvatarLoader.loadPatientAvatar(context, patient, imgPatient);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lblpatientname.setText(patient.getPatientName());
                lblpatientType.setText(patient.getPatientType());
                // Both types 1 and 2 hide lblji; every other type shows it.
                if (meetClinic.getMeetClinicType() == 1) {
                    lblji.setVisibility(View.GONE);
                } else if (meetClinic.getMeetClinicType() == 2) {
                    lblji.setVisibility(View.GONE);
                } else {
                    lblji.setVisibility(View.VISIBLE);
                }
                // This overwrites the patient type text set just above with the display text.
                lblpatientType.setText(patient.getPatientTypeText());
                try {
                    // The birthday must be in yyyy-MM-dd form. If parsing fails, the age text is
                    // cleared.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date d = sdf.parse(patient.getBirthday());
                    lblAge.setText(DateUtils.calculateAge(d));
                } catch (Exception e) {
                    lblAge.setText("");
                    e.printStackTrace();
                }

                // Only the string "1" selects the boy icon and background; any other value,
                // including null, gets the girl styling.
                if ("1".equals(patient.getPatientSex())) {
                    ll_sex_background.setBackgroundResource(R.drawable.ngr_consult_tagbackgrosex);
                    imgsex.setImageResource(R.drawable.ngr_consult_genderboy);
                } else {
                    ll_sex_background.setBackgroundResource(R.drawable.ngr_consult_tagbackgrofemale);
                    imgsex.setImageResource(R.drawable.ngr_consult_gendergirl);

                }
                // 签约标志
                if (patient.getSignFlag()) {
                    lblsign.setVisibility(View.VISIBLE);
                } else {
                    lblsign.setVisibility(View.GONE);
                }
                lbldescribe
                        .setText(StringUtils.format(context.getString(R.string.ngr_consult_consultation_miaoshu) +
                                meetClinic.getPatientCondition()));
                // getLineCount is 0 before the TextView has a layout, so truncation only happens
                // once it has been laid out. It then cuts at the end of the third line minus one
                // character and appends "...", e.g. a third line ending at index 90 keeps
                // characters 0 to 88.
                if (lbldescribe.getLineCount() > 3) {
                    int lineEndIndex = lbldescribe.getLayout().getLineEnd(2);
                    CharSequence text = lbldescribe.getText();
                    text = text.subSequence(0, lineEndIndex - 1) + "...";
                    lbldescribe.setText(text);
                }
                lbltime.setText(meetClinic.getRequestTime() == null ? "" : DateUtils.formatDateTime(meetClinic.getRequestTime(),
                        "yyyy-MM-dd HH:mm"));
                String refuned = context.getResources().getString(R.string.ngr_consult_refunded);
                String refun_fail = context.getResources().getString(R.string.ngr_consult_refund_failure);
                // The refunded string is checked before the refund-failure string, so status text
                // containing both shows only the refunded label.
                if (meetClinic.meetClinicStatusText.contains(refuned)) {
                    lbltype.setText(refuned);
                } else if (meetClinic.meetClinicStatusText.contains(refun_fail)) {
                    lbltype.setText(refun_fail);
                } else {
                    lbltype.setText(meetClinic.meetClinicStatusText);
                }

                int meetClinicSize = meetClinicResults.size();
                String doctorString = "";
                // Each result adds exeDoctorText, or targetDoctorText when that is empty, followed
                // by "、". For two doctors A and B this builds "A、B、"; the next step drops the
                // trailing separator to give "A、B". An empty result list gives "".
                for (int i = 0; i < meetClinicSize; i++) {
                    if (!StringUtils.isEmpty(meetClinicResults.get(i).exeDoctorText)) {
                        doctorString += meetClinicResults.get(i).exeDoctorText;
                    } else {
                        doctorString += meetClinicResults.get(i).targetDoctorText;
                    }
                    doctorString += "、";
                }
                lblyaoqingyisheng.setText(doctorString.length() > 0 ? doctorString.substring(0, doctorString.length() - 1) : doctorString);
                PublicTagView.showBlueLineTags(ll_tag, patient.getLabelNames());
                break;

        }
        // Returns null; no clickable view ids are reported back to the base adapter.
        return null;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        boolean isSelectable = false;
        // Only header rows, view type 0, stay pinned while scrolling.
        if (viewType == 0) {
            isSelectable = true;
        }
        return isSelectable;
    }

}
