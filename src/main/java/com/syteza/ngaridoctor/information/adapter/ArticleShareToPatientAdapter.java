/*
 * Serves a pinned list of AdapterParam rows: a row whose patient is null is a section header (type
 * 0), titled from its status, and a row with a patient is a patient entry (type 1).
 * getClickableIds fills an entry's name, type text, sign state, age from birthday, sex badge,
 * labels, avatar and selection mark. It also installs a click handler that flips
 * patient.isSelectedByUser, moves the patient between the hosting activity's selectedPatients and
 * unselectedPatients maps keyed by MPI id, and asks the activity to refresh. The context must
 * therefore be an ArticleShareToPatientActivity, because the handler casts it. It returns null, so
 * no clickable ids are given to the base adapter.
 */
package com.syteza.ngaridoctor.information.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.information.ArticleShareToPatientActivity;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArticleShareToPatientAdapter extends PinnedListAdapter<ArticleShareToPatientAdapter.AdapterParam> {

    /**
     * The same list is passed to the base adapter, so positions here line up with the rows it
     * shows.
     */
    private List<AdapterParam> patientParams = null;
    private Context context;

    public ArticleShareToPatientAdapter(ArrayList<AdapterParam> datas, int[] viewTypes, Context context) {
        super(datas, viewTypes);
        patientParams = datas;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list falls through to type 1; otherwise a null patient marks a header
        // row.
        if (this.patientParams != null && this.patientParams.size() != 0) {
            if (this.patientParams.get(position).patient == null) {
                return 0;
            }
            return 1;
        }
        return 1;
    }

    @Override
    public ArrayList<Integer> getClickableIds(int pos, View convertView, ViewGroup parent, int viewType) {
        // Read before the switch; it is null for header rows and only used in case 1.
        final Patient patient = patientParams.get(pos).patient;
        switch (viewType) {
            case 0:
                TextView tvTitle = ViewFinder.findCachedView(convertView, R.id.tv_title);
                // A header's status must be non-null; only "scancode" and "other" set a title, and
                // any other value leaves whatever text the recycled view already had.
                if (patientParams.get(pos).status.equals("scancode")) {
                    tvTitle.setText(context.getResources().getString(R.string.ngr_article_followup_jinqisaomaguanzhu));
                } else if (patientParams.get(pos).status.equals("other")) {
                    tvTitle.setText(context.getResources().getString(R.string.ngr_article_followup_qitahuanzhe));
                }
                break;
            case 1:
                LinearLayout llitem = ViewFinder.findCachedView(convertView, R.id.llitem);
                LinearLayout llsexbackground = ViewFinder.findCachedView(convertView, R.id.llsexbackground);
                ImageView imgPatient = ViewFinder.findCachedView(convertView, R.id.imgPatient);
                TextView lblpatientname = ViewFinder.findCachedView(convertView, R.id.lblpatientname);
                TextView lblpatientType = ViewFinder.findCachedView(convertView, R.id.lblpatientType);
                TextView lblremaintime = ViewFinder.findCachedView(convertView, R.id.lblremaintime);
                ImageView imgsex = ViewFinder.findCachedView(convertView, R.id.imgsex);
                TextView lblage = ViewFinder.findCachedView(convertView, R.id.lblage);
                TagFlowLayout lltag = ViewFinder.findCachedView(convertView, R.id.lltag);
                TextView lblsign = ViewFinder.findCachedView(convertView, R.id.lblsign);
                ImageView select = ViewFinder.findCachedView(convertView, R.id.select_flag);
                TextView tvself = ViewFinder.findCachedView(convertView, R.id.tv_self);
                if (patient.isOwn) {
                    tvself.setVisibility(View.VISIBLE);
                } else {
                    tvself.setVisibility(View.GONE);
                }
                String mpiId = patient.getMpiId();
                String name = patient.getPatientName();
                String patientType = patient.getPatientType();
                String remainDate = patient.getRemainDates();
                String sex = patient.getPatientSex();
                boolean signFlag = patient.getSignFlag();
                String text = patient.getPatientTypeText();
                // For signed patients the remaining-time text is set and coloured red when it
                // contains the ngr_article_tian string, and primary otherwise, but the view stays
                // INVISIBLE, holding its space without showing.
                if (signFlag) {
                    lblsign.setVisibility(View.VISIBLE);
                    lblremaintime.setText(patient.getRemainDates());

                    //if 剩余时间包含"天"
                    //设置红色
                    lblremaintime.setVisibility(View.INVISIBLE);
                    if (!StringUtils.isEmpty(remainDate)) {
                        if (remainDate.contains(context.getString(R.string.ngr_article_tian))) {
                            lblremaintime.setTextColor(context.getResources().getColor(R.color.red));
                        } else {
                            lblremaintime.setTextColor(context.getResources().getColor(R.color.ngr_textColorPrimary));
                        }
                    }
                } else {
                    lblsign.setVisibility(View.GONE);
                    lblremaintime.setVisibility(View.GONE);
                }
                // age stays "" when the birthday is null or isn't in yyyy-MM-dd form such as
                // "1980-05-12", because the parse failure is caught and only logged.
                String age = "";
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date birthdayDate = sdf.parse(patient.getBirthday());
                    age = DateUtils.calculateAge(birthdayDate);
                    lblage.setText(age);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // An empty age hides the label with INVISIBLE, so the badge keeps its width.
                if (StringUtils.isEmpty(age)) {
                    lblage.setVisibility(View.INVISIBLE);
                } else {
                    lblage.setVisibility(View.VISIBLE);
                    lblage.setText(age);
                }
                String photo = patient.getPhoto();
                lblpatientname.setText(name);
                lblpatientType.setText(text);
                if (StringUtils.isEmpty(sex)) {
                    imgsex.setVisibility(View.GONE);
                    llsexbackground.setBackgroundResource(R.drawable.ngr_article_tagbackgrogray_age);
                } else {
                    imgsex.setVisibility(View.VISIBLE);
                    // Sex "1" selects the boy icon and background; any other non-empty value
                    // selects the girl ones.
                    if ("1".equals(sex)) {
                        imgsex.setBackgroundResource(R.drawable.ngr_article_genderboy);
                        llsexbackground.setBackgroundResource(R.drawable.ngr_article_tagbackgrosex);
                    } else {
                        imgsex.setBackgroundResource(R.drawable.ngr_article_gendergirl);
                        llsexbackground.setBackgroundResource(R.drawable.ngr_article_tagbackgrofemale);
                    }
                }
                // With neither age nor sex the whole badge is removed and the tag layout's left
                // margin is set to 0, so the tags start at the edge.
                if (StringUtils.isEmpty(age) && StringUtils.isEmpty(sex)) {
                    llsexbackground.setVisibility(View.GONE);
                    lltag.setMarginLeftDistance(0);
                } else {
                    llsexbackground.setVisibility(View.VISIBLE);
                }

                List<String> labels = patient.getLabelNames();
                List<RelationLabel> list = patient.getLabels();
                // labelNames take priority over the RelationLabel list; when both are empty,
                // removeAllViews clears tags left from a recycled row.
                if (labels == null || labels.size() == 0) {
                    if (list == null || list.size() == 0) {
                        lltag.removeAllViews();
                    } else {
                        PublicTagView.showLabels(lltag, list);
                    }
                } else {
                    PublicTagView.showBlueLineTags(lltag, labels);
                }

                // The row's position is stored under the ngr_article_tag_position key so other
                // code can read which entry the view shows.
                llitem.setTag(R.id.ngr_article_tag_position, pos);
                PatientAvatarLoader.loadPatientAvatar(context, patient, imgPatient);
                lblpatientname.setTextColor(lblpatientname.getResources().getColor(R.color.ngr_textColorPrimary));

                // The mark follows the patient's isSelectedByUser flag, which the click handler
                // below flips.
                select.setImageResource(patient.isSelectedByUser ? R.drawable.ngr_article_xuanzhong : R.drawable.ngr_article_weixuan2);
                final ImageView selectflag = select;
                // A new listener is attached on every bind and captures this row's patient, so a
                // recycled view always toggles the patient it currently shows.
                llitem.setOnClickListener(new ClickListener() {

                    @Override
                    public void onClickInternal(View v) {
                        // The flag is flipped first so the branch below puts the patient in
                        // exactly one of the two activity maps, removing it from the other.
                        patient.isSelectedByUser = !patient.isSelectedByUser;
                        if (patient.isSelectedByUser) {
                            ((ArticleShareToPatientActivity) context).selectedPatients.put(patient.getMpiId(), patient);
                            ((ArticleShareToPatientActivity) context).unselectedPatients.remove(patient.getMpiId());
                            Log.i("mSelectedPatients2", ((ArticleShareToPatientActivity) context).selectedPatients.size() + "");
                        } else {
                            ((ArticleShareToPatientActivity) context).selectedPatients.remove(patient.getMpiId());
                            ((ArticleShareToPatientActivity) context).unselectedPatients.put(patient.getMpiId(), patient);
                        }
                        // The mark is updated on the captured image view directly instead of
                        // rebinding the row.
                        selectflag.setImageResource(patient.isSelectedByUser ? R.drawable.ngr_article_xuanzhong : R.drawable.ngr_article_weixuan2);
                        ((ArticleShareToPatientActivity) context).refreshSelectedPatients();
                    }
                });
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only position 0 reports itself as enabled; the entries respond through the listener on
        // llitem, not through the list's item clicks.
        if (position == 0) {
            return true;
        }
        return false;
    }

    /**
     * Holds one row's data: a patient, null for header rows, and the status used as a header
     * title, along with two flags.
     */
    static public class AdapterParam implements Serializable {

        private static final long serialVersionUID = 3671408728949639321L;
        public Patient patient;
        public String status;
        public boolean selected;
        public boolean canClick;

        public AdapterParam(Patient patient, String status, boolean selected, boolean canClick) {
            super();
            this.patient = patient;
            this.status = status;
            this.selected = selected;
            this.canClick = canClick;
        }
    }
}
