/*
 * Drives a pinned-header list for choosing patients for follow-up, where each row is an
 * AdapterParam. A param without a patient is a section header (view type 0) whose title comes from
 * its status; a param with a patient is a patient row (type 1). Patient rows show the avatar,
 * name, type, sign state, age, sex and tags. Tapping a row toggles its selection, moves the
 * patient between the host activity's selectedPatients and unselectedPatients maps keyed by mpiId,
 * and calls updateFooter. The Context passed in must be a SelectPatientsForFollowUpActivity,
 * because the click handler casts to it. Patients with an unfinished follow-up are greyed out and
 * cannot be selected.
 */
package com.syteza.ngaridoctor.patient.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.SelectPatientsForFollowUpActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelectPatientsForFollowUpAdapter extends PinnedListAdapter<SelectPatientsForFollowUpAdapter.AdapterParam> {

    private Context context;
    /**
     * The same list given to the superclass. The view-type and binding methods index it directly
     * by position.
     */
    private List<AdapterParam> params = null;

    public SelectPatientsForFollowUpAdapter(List<AdapterParam> params, int[] viewTypes, Context context) {
        super(params, viewTypes);
        this.params = params;
        this.context = context;

    }

    /**
     * A null or empty list reports type 1. Otherwise the type depends only on whether the param at
     * this position carries a patient.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (params == null || params.size() == 0) {
            viewType = 1;
        } else {
            AdapterParam param = params.get(position);
            if (param.patient == null) {
                viewType = 0;
            } else {
                viewType = 1;
            }
        }

        return viewType;
    }

    /**
     * Does the per-row binding for both view types and returns null. Row clicks are wired by
     * setting a listener directly on llItem instead of through returned ids.
     */
    @Override
    public ArrayList<Integer> getClickableIds(final int position, final View convertView, ViewGroup parent, final int viewType) {
        final AdapterParam item = params.get(position);
        switch (viewType) {
            case 0:
                TextView tvTitle = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
                // Header rows must have a non-null status because equals is called on it. Only
                // "scancode" and "other" set a title; any other status leaves the title text as it
                // was.
                if (item.status.equals("scancode")) {
                    tvTitle.setText(context.getResources().getString(R.string.ngr_patient_followup_jinqisaomaguanzhu));
                } else if (item.status.equals("other")) {
                    tvTitle.setText(context.getResources().getString(R.string.ngr_patient_followup_qitahuanzhe));
                }
                break;
            case 1:
                LinearLayout llItem = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.llitem);
                LinearLayout llSexBackground = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.llsexbackground);
                ImageView imgPatient = (ImageView) ViewFinder.findCachedView(convertView, R.id.imgPatient);
                TextView lblPatientName = (TextView) ViewFinder.findCachedView(convertView, R.id.lblpatientname);
                TextView lblPatientType = (TextView) ViewFinder.findCachedView(convertView, R.id.lblpatientType);
                TextView lblRemainTime = (TextView) ViewFinder.findCachedView(convertView, R.id.lblremaintime);
                ImageView imgSex = (ImageView) ViewFinder.findCachedView(convertView, R.id.imgsex);
                TextView lblAge = (TextView) ViewFinder.findCachedView(convertView, R.id.lblage);
                TagFlowLayout llTag = (TagFlowLayout) ViewFinder.findCachedView(convertView, R.id.lltag);
                TextView lblSign = (TextView) ViewFinder.findCachedView(convertView, R.id.lblsign);
                final ImageView selectIcon = (ImageView) ViewFinder.findCachedView(convertView, R.id.select_flag);
                // Tags are cleared first because the row view is recycled and TagFlowLayout keeps
                // previously added children.
                llTag.removeAllViews();
                Patient patientInfo = item.patient;
                TextView tv_self = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_self);
                if (patientInfo.isOwn) {
                    tv_self.setVisibility(View.VISIBLE);
                } else {
                    tv_self.setVisibility(View.GONE);
                }
                String MpiID = patientInfo.getMpiId();
                String patientName = patientInfo.getPatientName();
                final String patientType = patientInfo.getPatientType();
                String remaingDays = patientInfo.getRemainDates();
                String sex = patientInfo.getPatientSex();
                boolean signFlag = patientInfo.getSignFlag();
                String patientTypeText = patientInfo.getPatientTypeText();
                // For signed patients the sign label is shown and the remaining-time text is set
                // and coloured but kept INVISIBLE, so it holds its space without showing. Unsigned
                // rows collapse both views with GONE.
                if (signFlag) {
                    lblSign.setVisibility(View.VISIBLE);
                    lblRemainTime.setText(patientInfo.getRemainDates());
                    lblRemainTime.setVisibility(View.INVISIBLE);

                    if (!StringUtils.isEmpty(remaingDays)){
                        // The text turns red when it contains the R.string.ngr_patient_tian
                        // string, and uses the primary text colour otherwise.
                        if (remaingDays.contains(context.getString(R.string.ngr_patient_tian))) {
                            lblRemainTime.setTextColor(context.getResources().getColor(R.color.red));
                        }else {
                            lblRemainTime.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
                        }
                    }
                } else {
                    lblSign.setVisibility(View.GONE);
                    lblRemainTime.setVisibility(View.GONE);
                }
                // The birthday is parsed as yyyy-MM-dd, and DateUtils.calculateAge turns it into
                // the age label. A null or unparseable birthday throws, the exception is caught,
                // and birth stays empty, which hides the age label below.
                String birth = "";
                try {
                    Date birthDay = new SimpleDateFormat("yyyy-MM-dd").parse(patientInfo.getBirthday());// 出生日期
                    birth = DateUtils.calculateAge(birthDay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtils.isEmpty(birth)) {
                    lblAge.setVisibility(View.GONE);
                } else {
                    lblAge.setVisibility(View.VISIBLE);
                    lblAge.setText(birth);
                }
                String imageUrl = patientInfo.getPhoto();
                lblPatientName.setText(patientName);
                lblPatientType.setText(patientTypeText);
                // An empty sex hides the icon and uses the gray chip. "1" uses the boy icon, and
                // any other non-empty value uses the girl icon.
                if (StringUtils.isEmpty(sex)) {
                    imgSex.setVisibility(View.GONE);
                    llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrogray);
                } else {
                    imgSex.setVisibility(View.VISIBLE);
                    if ("1".equals(sex)) {
                        imgSex.setBackgroundResource(R.drawable.ngr_patient_genderboy);
                        llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrosex);
                    } else {
                        imgSex.setBackgroundResource(R.drawable.ngr_patient_gendergirl);
                        llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrofemale);
                    }
                }
                // When both age and sex are missing, the whole chip is hidden and the tag row's
                // left margin is set to zero so the tags start flush.
                if (StringUtils.isEmpty(birth) && StringUtils.isEmpty(sex)) {
                    llSexBackground.setVisibility(View.GONE);
                    llTag.setMarginLeftDistance(0);
                } else {
                    llSexBackground.setVisibility(View.VISIBLE);
                }
                List<String> labels = patientInfo.getLabelNames();
                List<RelationLabel> relations = patientInfo.getLabels();
                // labelNames are preferred and drawn as blue-line tags. Only when they are empty
                // do the RelationLabel labels get shown, and with neither the tag row stays empty.
                if (labels == null || labels.size() == 0) {
                    if (relations == null || relations.size() == 0) {
                        llTag.removeAllViews();
                    } else {
                        PublicTagView.showLabels(llTag, relations);
                    }
                } else {
                    PublicTagView.showBlueLineTags(llTag, labels);
                }

                // Records the row position on llItem under tag_position.
                llItem.setTag(R.id.tag_position, position);
                PatientAvatarLoader.loadPatientAvatar(context, patientInfo, imgPatient);
                // Overrides the chip background chosen above. A selectable patient gets the male
                // chip for "1" and the female chip for anything else, including an empty sex. A
                // patient with an unfinished follow-up gets the gray chip, the secondary name
                // colour and the qd icon instead of a selection mark.
                if (!item.patient.haveUnfinishedFollow) {
                    lblPatientName.setTextColor(0xff222222);
                    if ("1".equals(sex)) {
                        llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrosex);
                    } else {
                        llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrofemale);
                    }
                    // The icon is restored from item.selected on each bind, so the selection
                    // survives scrolling.
                    selectIcon.setImageResource((item.selected ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2));
                } else {
                    lblPatientName.setTextColor(context.getResources().getColor(R.color.ngr_textColorSecondary));
                    llSexBackground.setBackgroundResource(R.drawable.ngr_patient_tagbackgrogray);
                    selectIcon.setImageResource(R.drawable.ngr_patient_qd);
                }

                // The listener captures this row's item and selectIcon, so it mutates the
                // AdapterParam itself and the change persists across rebinding.
                llItem.setOnClickListener(new ClickListener() {
                    @Override
                    public void onClickInternal(View v) {
                        if (!item.patient.haveUnfinishedFollow) {
                            if (!item.selected) {
                                //如果是未勾选就加入到已经勾选的队列中，从未勾选队列中剔除，才给其他队列执行添加，剔除操作
                                if (((SelectPatientsForFollowUpActivity) context).selectedPatients.size() == 200) {
                                    ToastHelper.showResource(R.string.ngr_patient_followup_xuanzeshangxian, Config.shortTimeout);
                                    return;
                                }
                                selectIcon.setImageResource((item.selected ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2));
                                ((SelectPatientsForFollowUpActivity) context).updateFooter();
                                item.selected = !item.selected;
                                ((SelectPatientsForFollowUpActivity) context).selectedPatients.put(item.patient.getMpiId(), item.patient);
                                ((SelectPatientsForFollowUpActivity) context).unselectedPatients.remove(item.patient.getMpiId());
                            } else {
                                // Deselecting moves the patient from the selected map back to the
                                // unselected map, mirroring the add branch.
                                item.selected = !item.selected;
                                ((SelectPatientsForFollowUpActivity) context).selectedPatients.remove(item.patient.getMpiId());
                                ((SelectPatientsForFollowUpActivity) context).unselectedPatients.put(item.patient.getMpiId(), item.patient);
                            }

                        } else {
                            // Rows with an unfinished follow-up only show a toast; their selection
                            // state is never changed.
                            ToastHelper.showResource(R.string.ngr_patient_followup_yijingtianjiasuifang, Config.shortTimeout);
                        }
                        // After any branch, the icon is redrawn from the final state and the
                        // footer is refreshed, so both reflect the toggle just made.
                        selectIcon.setImageResource(item.patient.haveUnfinishedFollow ? R.drawable.ngr_patient_qd : (item.selected ? R.drawable.ngr_patient_xuanzhong : R.drawable.ngr_patient_weixuan2));
                        ((SelectPatientsForFollowUpActivity) context).updateFooter();
                    }
                });
                break;

        }

        return null;
    }

    /**
     * Only position 0 is reported as pinned, whatever its view type.
     */
    @Override
    public boolean isItemViewTypePinned(int position) {
        return position == 0;
    }

    /**
     * One list entry: either a header carrying only a status, or a patient row. It is Serializable
     * so it can be stored or passed as a whole. The selected field is written by the row click
     * listener and read back on every bind.
     */
    public static class AdapterParam implements Serializable {
        private static final long serialVersionUID = 3671408728949639321L;

        public Patient patient;
        public String status;
        public boolean selected;
        public boolean canClick;

        public AdapterParam(Patient patient, String status, boolean selected, boolean canClick) {
            this.patient = patient;
            this.status = status;
            this.selected = selected;
            this.canClick = canClick;
        }
    }
}
