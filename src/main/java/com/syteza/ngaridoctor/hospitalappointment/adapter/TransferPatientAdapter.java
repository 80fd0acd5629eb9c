/*
 * Binds a pinned-header list of transfer or consultation patients. Each TransferPatient row
 * becomes either a header (view type 0) showing its tag text or a patient card (view type 1) built
 * from its patient and transfer. getItemViewType chooses the type, and getClickableIds fills the
 * matching row view while returning an empty id list. The type field set in the constructor
 * decides whether a card shows the target doctor, department and hospital (1) or the requesting
 * ones (any other value).
 */
package com.syteza.ngaridoctor.hospitalappointment.adapter;

import android.app.Activity;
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
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;
import com.syteza.ngaridoctor.resources.R;

import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 转诊邀请or会诊邀请, 患者列表
 *
 */
public class TransferPatientAdapter extends PinnedListAdapter<TransferPatient> {
    /**
     * This holds the list passed to the constructor and is used to look up rows by position in
     * getItemViewType and getClickableIds.
     */
    private List<TransferPatient> patients = null;
    private Activity activity;
    /**
     * A value of 1 shows the target side of the transfer, and any other value shows the requesting
     * side.
     */
    private int type = 1;

    public TransferPatientAdapter(List<TransferPatient> data, int[] viewTypesIds, Activity activity, int type) {

        super(data, viewTypesIds);
        patients = data;
        this.activity = activity;
        this.type = type;

    }

    /**
     * Only the first position is pinned, whatever its view type.
     */
    @Override
    public boolean isPinnedViewType(int position) {
        if (position == 0)
            return true;

        return false;
    }

    /**
     * A row is a header when its tag text equals the unfinished-title string or when it has no
     * patient. Sending null-patient rows to case 0 keeps card binding from dereferencing a missing
     * patient.
     */
    @Override
    public int getItemViewType(int position) {
        //未完成标题
        if (patients.get(position).getTagtext().equals(activity.getString(R.string.ngr_appoint_consultation_weiwancheng))) {
            return 0;
        } else if (patients.get(position).patient == null) {
            return 0;
        }
        return 1;
    }


    @Override
    public ArrayList<Integer> getClickableIds(int position, View view, ViewGroup parent, int viewType) {

        // No ids are ever added, so the returned list is always empty.
        ArrayList<Integer> clickableIds = new ArrayList<Integer>();

        TransferPatient data = patients.get(position);
        Patient patient = data.patient;
        Transfer transfer = data.transfer;

        switch (viewType) {
            case 0:
                TextView lbltitle = (TextView) ViewFinder.findCachedView(view, R.id.tv_title);
                lbltitle.setText(data.getTagtext());
                break;
            case 1:
                TextView lblpatientapply = (TextView) ViewFinder.findCachedView(view, R.id.lblpatientapply);
                LinearLayout llpatientapply = (LinearLayout) ViewFinder.findCachedView(view, R.id.llpatientapply);
                LinearLayout lldoctorinfoapply = (LinearLayout) ViewFinder.findCachedView(view, R.id.lldoctorinfoapply);
                LinearLayout lljiuzhentime = (LinearLayout) ViewFinder.findCachedView(view, R.id.lljiuzhentime);
                TextView lbljiuzhentime = (TextView) ViewFinder.findCachedView(view, R.id.lbljiuzhentime);
                TextView lbldoctoctitle = (TextView) ViewFinder.findCachedView(view, R.id.lbldoctoctitle);
                TextView lblpatientName = (TextView) ViewFinder.findCachedView(view, R.id.lblpatientname);
                TextView lblpatientType = (TextView) ViewFinder.findCachedView(view, R.id.lblpatientType);
                TextView lbltuan = (TextView) ViewFinder.findCachedView(view, R.id.lbltuan);
                TextView lblji = (TextView) ViewFinder.findCachedView(view, R.id.lblji);
                TextView lblhuan = (TextView) ViewFinder.findCachedView(view, R.id.lblhuan);
                TextView lblage = (TextView) ViewFinder.findCachedView(view, R.id.lblage);
                TextView lblsign = (TextView) ViewFinder.findCachedView(view, R.id.lblsign);
                TextView tv_Patientrname = (TextView) ViewFinder.findCachedView(view, R.id.tv_Patientrname);
                TextView lbldepartmenttype = (TextView) ViewFinder.findCachedView(view, R.id.lbldepartmenttype);
                TextView lblhospitalname = (TextView) ViewFinder.findCachedView(view, R.id.lblhospitalname);
                TextView lbldescribe = (TextView) ViewFinder.findCachedView(view, R.id.lbldescribe);
                TextView lbltime = (TextView) ViewFinder.findCachedView(view, R.id.lbltime);
                TextView lbltype = (TextView) ViewFinder.findCachedView(view, R.id.lbltype);
                ImageView imgsex = (ImageView) ViewFinder.findCachedView(view, R.id.imgsex);
                LinearLayout llsexbackground = (LinearLayout) ViewFinder.findCachedView(view, R.id.llsexbackground);
                ImageView imgPateint = (ImageView) ViewFinder.findCachedView(view, R.id.imgPatient);
                ImageView imgremote = (ImageView) ViewFinder.findCachedView(view, R.id.imgremote);
                TagFlowLayout lltag = (TagFlowLayout) ViewFinder.findCachedView(view, R.id.lltag);
                // The patient type set here is overwritten a few lines below by
                // getPatientTypeText, so that text is what shows.
                lblpatientName.setText(patient.getPatientName());
                lblpatientType.setText(patient.getPatientType());
                //紧急
                if (transfer.getEmergency() == null || transfer.getEmergency() == 0) {
                    lblji.setVisibility(View.GONE);
                } else {
                    lblji.setVisibility(View.VISIBLE);
                }

                lblpatientType.setText(patient.getPatientTypeText());

                // The birthday must be in yyyy-MM-dd form. A null or malformed value is caught,
                // and the age label is then cleared.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date bdate = sdf.parse(patient.getBirthday());
                    // calculateAge turns the parsed birthday into the age text shown on the card.
                    String age = DateUtils.calculateAge(bdate);
                    lblage.setText(age);
                } catch (Exception e) {
                    lblage.setText("");
                    e.printStackTrace();
                }
                //多学科会诊的时候，显示出受邀科室，受邀医生，
                if (data.teams) {
                    lbltuan.setVisibility(View.VISIBLE);
                    tv_Patientrname.setText(transfer.getTargetDoctorText() == null ? "" : transfer.getTargetDoctorText());
                    lbldepartmenttype.setText(transfer.getTargetDepartText());
                    lblhospitalname.setText(transfer.getTargetOrganText());
                } else {
                    lbltuan.setVisibility(View.GONE);
                }
                // With type 1 the card is labelled as transferred to the target side. Otherwise it
                // shows the requesting doctor, department and hospital under the request label.
                if (type == 1) {
                    lbldoctoctitle.setText(R.string.ngr_appoint_zhuanzhen_zhuanwang);
                    tv_Patientrname.setText(transfer.getTargetDoctorText() == null ? "" : transfer.getTargetDoctorText());
                    lbldepartmenttype.setText(transfer.getTargetDepartText());
                    lblhospitalname.setText(transfer.getTargetOrganText());
                } else {
                    lbldoctoctitle.setText(activity.getString(R.string.ngr_appoint_consultation_shenqing));
                    tv_Patientrname.setText(transfer.getRequestDoctorText() == null ? "" : transfer.getRequestDoctorText());
                    lbldepartmenttype.setText(transfer.getRequestDepartText());
                    lblhospitalname.setText(transfer.getRequestOrganText());
                }
                //有申请患者时显示患者标签和申请人，否则显示医生信息
                if (StringUtils.isEmpty(transfer.getRequestMpi())) {
                    lblhuan.setVisibility(View.GONE);
                    llpatientapply.setVisibility(View.GONE);
                    lldoctorinfoapply.setVisibility(View.VISIBLE);
                } else {
                    lblhuan.setVisibility(View.VISIBLE);
                    llpatientapply.setVisibility(View.VISIBLE);
                    lblpatientapply.setText(patient.getPatientName());
                    lldoctorinfoapply.setVisibility(View.GONE);
                }
                if (patient.getSignFlag()) {
                    lblsign.setVisibility(View.VISIBLE);
                } else {
                    lblsign.setVisibility(View.GONE);
                }
                // Only the string "1" selects the boy icon and background. Any other value, null
                // included, selects the girl ones.
                if ("1".equals(patient.getPatientSex())) {
                    imgsex.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
                    llsexbackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
                } else {
                    imgsex.setBackgroundResource(R.drawable.ngr_appoint_gendergirl);
                    llsexbackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
                }
                // The avatar is skipped when there is no activity, and any error while loading it
                // is printed and ignored, leaving the image as it was.
                try {
                    if (activity != null) {
                        PatientAvatarLoader.loadPatientAvatar(activity, patient, imgPateint);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //诊断
                lbldescribe.setText(transfer.getDiagianName());
                //开单时间
                lbltime.setText(transfer.getRequestTimeString() == null ? "" : DateUtils.formatDateTime(transfer.getRequestTime(), "yyyy-MM-dd HH:mm"));
                //就诊时间
                if (!StringUtils.isEmpty(transfer.getConfirmClinicTime())) {
                    lljiuzhentime.setVisibility(View.VISIBLE);
                    lbljiuzhentime.setText(DateUtils.formatMonthDayTime(transfer.getConfirmClinicTime()));
                } else {
                    lljiuzhentime.setVisibility(View.GONE);
                }
                //远程标志
                if (transfer.getTransferType() != null && transfer.getTransferType() == 3) {
                    imgremote.setVisibility(View.VISIBLE);
                } else {
                    imgremote.setVisibility(View.GONE);
                }
                //会诊结果
                int status = transfer.getTransferStatus();
                // Status 2 shows the result text only when it is non-empty, otherwise lbltype
                // is cleared. Status 9 shows the cancel string, and every other
                // status shows the status text.
                switch (status) {
                    case 2:
                        String result = transfer.getTransferResultText();
                        if (result != null && !result.equals("")) {
                            lbltype.setText(result);
                        } else {
                            lbltype.setText("");
                        }
                        break;
                    case 9:
                        lbltype.setText(activity.getString(R.string.ngr_appoint_cancel));
                        break;
                    default:
                        lbltype.setText(transfer.getTransferStatusText());
                        break;
                }
                // Labels are read from the patient record and drawn as blue outlined tags.
                List<String> labels = patient.getLabelNames();
                // Old tags are removed first because the row view may be reused, and new tags
                // would otherwise pile up after the previous patient's.
                lltag.removeAllViews();
                PublicTagView.showBlueLineTags(lltag, labels);
                break;
            default:
                break;
        }

        // The caller receives an empty list for headers, cards and unknown view types alike.
        return clickableIds;

    }


}
