/*
 * Fills each row of the audit list from one AuditList entry, which pairs a patient with a
 * transfer. The binding happens in getClickableIds: it looks up the row's cached child views, sets
 * text, visibility and images from the entry's patient and transfer, and returns an empty id list.
 * Position 0 is reported as pinned, and every position reports view type 1, so every row goes
 * through the same binding branch. The mode given to the constructor decides whether the doctor,
 * department and hospital labels show the target side or the request side of the transfer. The
 * list is the same instance the owner passed in, so items the owner adds appear after it notifies
 * a data-set change.
 */
package com.syteza.ngaridoctor.audit.adapter;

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
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.audit.http.response.AuditList;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 审核列表的适配类
 */
public class AuditListAdapter extends PinnedListAdapter<AuditList> {

    /**
     * Same list reference handed to the superclass; getClickableIds reads entries from it by
     * position, so the owner's later appends are visible without passing a new list.
     */
    private List<AuditList> auditList = null;
    private Activity activity;
    private int mode = 1;  //1转诊 2请求会诊

    /**
     * A mode of 1 selects the transfer-to label and the target-side fields; any other value
     * selects the consultation label and the request-side fields.
     */
    public AuditListAdapter(List<AuditList> listItems, int[] viewResourceId, Activity activity, int mode) {
        super(listItems, viewResourceId);
        this.auditList = listItems;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public boolean isItemViewTypePinned(int position) {
        // Only the first row counts as a pinned section header.
        return position == 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Every position returns 1, so the viewType == 1 branch in getClickableIds handles every
        // row.
        return 1;
    }

    @Override
    public ArrayList<Integer> getClickableIds(final int position, View convertView, ViewGroup group, int viewType) {
        // No id is ever added, so callers always get an empty list back; the method's real work is
        // binding the row.
        ArrayList<Integer> res = new ArrayList<Integer>();
        // Neither the patient nor the transfer is null-checked, so an entry missing either one
        // throws while binding.
        final AuditList item = auditList.get(position);
        Patient patient = item.patient;
        Transfer transfer = item.transfer;

        if (viewType == 1) {
            TextView lblpatientapply = ViewFinder.findCachedView(convertView, R.id.lblpatientapply);
            LinearLayout llpatientapply = ViewFinder.findCachedView(convertView, R.id.llpatientapply);
            LinearLayout lldoctorinfoapply = ViewFinder.findCachedView(convertView, R.id.lldoctorinfoapply);
            LinearLayout lljiuzhentime = ViewFinder.findCachedView(convertView, R.id.lljiuzhentime);//就诊时间父控件
            TextView lbljiuzhentime = ViewFinder.findCachedView(convertView, R.id.lbljiuzhentime);//就诊时间

            TextView lblDoctorInfo = ViewFinder.findCachedView(convertView, R.id.lbldoctoctitle);//转至/医患信息
            TextView lblPatientname = ViewFinder.findCachedView(convertView, R.id.lblpatientname);//患者名字
            TextView lblpatientType = ViewFinder.findCachedView(convertView, R.id.lblpatientType);//患者-病种
            TextView lbltuan = ViewFinder.findCachedView(convertView, R.id.lbltuan);//团队
            TextView lblji = ViewFinder.findCachedView(convertView, R.id.lblji);//急
            TextView lblhuan = ViewFinder.findCachedView(convertView, R.id.lblhuan);
            TextView lblage = ViewFinder.findCachedView(convertView, R.id.lblage);//年龄
            TextView lblsign = ViewFinder.findCachedView(convertView, R.id.lblsign); //签约标识
            TextView tv_Patientrname = ViewFinder.findCachedView(convertView, R.id.tv_Patientrname);//医生姓名
            TextView lbldepartmenttype = ViewFinder.findCachedView(convertView, R.id.lbldepartmenttype);//科室
            TextView lblhospitalname = ViewFinder.findCachedView(convertView, R.id.lblhospitalname);//医院
            TextView lblDescribe = ViewFinder.findCachedView(convertView, R.id.lbldescribe); //转诊/申请病情描述
            TextView lbltime = ViewFinder.findCachedView(convertView, R.id.lbltime);//转诊申请时间
            TextView lbltype = ViewFinder.findCachedView(convertView, R.id.lbltype); //审核状态
            ImageView imgsex = ViewFinder.findCachedView(convertView, R.id.imgsex); //性别图标
            LinearLayout llsexbackground = ViewFinder.findCachedView(convertView, R.id.llsexbackground);//性别背景
            ImageView imgpatient = ViewFinder.findCachedView(convertView, R.id.imgPatient);//患者头像
            ImageView imgRemote = ViewFinder.findCachedView(convertView, R.id.imgremote);//远程图标
            TagFlowLayout tagview = ViewFinder.findCachedView(convertView, R.id.lltag);//自定义标签

            lblPatientname.setText(patient.getPatientName());
            lblpatientType.setText(patient.getPatientType());

            // A null or zero emergency value hides the urgent label, and any other value shows it.
            if (transfer.getEmergency() != null && transfer.getEmergency() != 0) {
                lblji.setVisibility(View.VISIBLE);
            } else {
                lblji.setVisibility(View.GONE);
            }
            // This replaces the value set a few lines up, so the label ends up showing the patient
            // type text.
            lblpatientType.setText(patient.getPatientTypeText());
            // The birthday must be yyyy-MM-dd. If it is null or fails to parse, the exception is
            // swallowed and the age label is cleared.
            try {
                lblage.setText(DateUtils.calculateAge(new SimpleDateFormat("yyyy-MM-dd").parse(patient.getBirthday())));
            } catch (Exception e) {
                e.printStackTrace();
                lblage.setText("");
            }

            // The team label shows only when the transfer is flagged as a team transfer; the mode
            // branch below then sets the doctor, department and hospital labels for every row.
            if (transfer.getTeams()) {
                lbltuan.setVisibility(View.VISIBLE);
                tv_Patientrname.setText(transfer.getTargetDoctorText() == null ? "" : transfer.getTargetDoctorText());
                lbldepartmenttype.setText(transfer.getTargetDepartText());
                lblhospitalname.setText(transfer.getTargetOrganText());
            } else {
                lbltuan.setVisibility(View.GONE);
            }
            // Mode 1 shows the target-side doctor, department and hospital; any other mode shows
            // the request-side values.
            if (mode == 1) {
                lblDoctorInfo.setText(R.string.ngr_appoint_zhuanzhen_zhuanwang);
                tv_Patientrname.setText(transfer.getTargetDoctorText() == null ? "" : transfer.getTargetDoctorText());
                lbldepartmenttype.setText(transfer.getTargetDepartText());
                lblhospitalname.setText(transfer.getTargetOrganText());
            } else {
                lblDoctorInfo.setText(activity.getString(R.string.ngr_appoint_consultation_shenqing));
                tv_Patientrname.setText(transfer.getRequestDoctorText() == null ? "" : transfer.getRequestDoctorText());
                lbldepartmenttype.setText(transfer.getRequestDepartText());
                lblhospitalname.setText(transfer.getRequestOrganText());
            }

            // With no requesting MPI id, the doctor-info block shows and the patient-apply block
            // and 患 label are hidden. Otherwise the reverse happens, and the patient's name goes
            // into the patient-apply label.
            if (StringUtils.isEmpty(transfer.getRequestMpi())) {
                lblhuan.setVisibility(View.GONE);
                llpatientapply.setVisibility(View.GONE);
                lldoctorinfoapply.setVisibility(View.VISIBLE);
            } else {
                lblhuan.setVisibility(View.VISIBLE);
                llpatientapply.setVisibility(View.VISIBLE);
                lldoctorinfoapply.setVisibility(View.GONE);
                lblpatientapply.setText(patient.getPatientName());
            }

            // The sign label appears only for patients whose sign flag is set.
            if (patient.getSignFlag()) {
                lblsign.setVisibility(View.VISIBLE);
            } else {
                lblsign.setVisibility(View.GONE);
            }

            // Only the sex value "1" picks the boy icon and background; any other value, null
            // included, picks the girl assets.
            if ("1".equals(patient.getPatientSex())) {
                imgsex.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
                llsexbackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
            } else {
                imgsex.setBackgroundResource(R.drawable.ngr_appoint_gendergirl);
                llsexbackground.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
            }

            try {
                // The avatar is skipped when no activity was given, and a loader exception is
                // printed and ignored so the remaining labels are still set.
                if (activity != null) {
                    PatientAvatarLoader.loadPatientAvatar(activity, patient, imgpatient);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lblDescribe.setText(transfer.getDiagianName());
            // The string form only decides whether anything is shown. The text itself is formatted
            // from getRequestTime with the pattern yyyy-MM-dd HH:mm.
            lbltime.setText(transfer.getRequestTimeString() == null ? "" : DateUtils.formatDate(transfer.getRequestTime(), "yyyy-MM-dd HH:mm"));

            //判断是否有就诊时间.
            if (!StringUtils.isEmpty(transfer.getConfirmClinicTime())) {
                lljiuzhentime.setVisibility(View.VISIBLE);
                lbljiuzhentime.setText(DateUtils.formatMonthDayTime(transfer.getConfirmClinicTime()));
            } else {
                lljiuzhentime.setVisibility(View.GONE);
            }

            // Only transfer type 3 shows the remote icon; a null type or any other value hides it.
            if (transfer.getTransferType() != null && transfer.getTransferType() == 3) {
                imgRemote.setVisibility(View.VISIBLE);
            } else {
                imgRemote.setVisibility(View.GONE);
            }
            // An empty or null status text is shown as an empty string.
            lbltype.setText(StringUtils.isEmpty(transfer.examStatusText) ? "" : transfer.examStatusText);

            List<String> list = patient.getLabelNames();
            // Row views are reused, so old tags are cleared before this entry's label names are
            // added; otherwise tags from a previous entry would remain.
            tagview.removeAllViews();
            PublicTagView.showBlueLineTags(tagview, list);

        }
        return res;
    }
}
