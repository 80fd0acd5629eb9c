/*
 * Binds PatientZhuanzhenModel entries to rows that act as a header (allView), a section label (tag
 * name) or a patient card. getView sets visibility in three checks in a fixed order (isfirstitem,
 * then tagname, then patient), and each later check overrides what the earlier ones set for the
 * tag container and the card. The patient card shows name, type, age worked out from a yyyy-MM-dd
 * birthday, a sex badge, sign status with remaining-days text, labels and avatar. All binding sits
 * inside one try block, so an exception is logged and the row is returned bound only up to that
 * point.
 */
package com.syteza.ngaridoctor.transfer.data;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.hintview.TagFlowLayout;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.base.RelationLabel;
import eh.entity.mpi.Patient;
import eh.entity.mpi.PatientZhuanzhenModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PatientZhuanzhenAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private List<PatientZhuanzhenModel> patients;

	/**
	 * The list is kept by reference, not copied; getCount and getView read it on each call.
	 */
	public PatientZhuanzhenAdapter(Context context,
			List<PatientZhuanzhenModel> patients) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.patients = patients;
	}

	@Override
	public int getCount() {
		return patients == null ? 0 : patients.size();
	}

	@Override
	public Object getItem(int position) {
		return patients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PatientViewHolder viewHolder;
		// Any exception thrown while binding is caught at the end and logged under "TAG" instead
		// of crashing the list.
		try {
			if (convertView != null) {
				viewHolder = (PatientViewHolder) convertView.getTag();
			} else {
				viewHolder = new PatientViewHolder();
				convertView = inflater.inflate(
						R.layout.ngr_appoint_item_patientzhuanzhen, null);
				viewHolder.allView = (TextView) convertView
						.findViewById(R.id.lblall);
				viewHolder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.llitemzhuanzhen);
				viewHolder.sexBackground = (LinearLayout) convertView
						.findViewById(R.id.llsexbackground);
				viewHolder.photoView = (ImageView) convertView
						.findViewById(R.id.imgPatient);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.lblpatientname);
				viewHolder.typeView = (TextView) convertView
						.findViewById(R.id.lblpatientType);
				viewHolder.remainView = (TextView) convertView
						.findViewById(R.id.lblremaintime);
				viewHolder.sexIcon = (ImageView) convertView
						.findViewById(R.id.imgsex);
				viewHolder.ageView = (TextView) convertView
						.findViewById(R.id.lblage);
				viewHolder.tagLayout = (TagFlowLayout) convertView
						.findViewById(R.id.lltag);
				viewHolder.signView = (TextView) convertView
						.findViewById(R.id.lblsign);
				viewHolder.selfView = (TextView) convertView
						.findViewById(R.id.tv_self);
				viewHolder.tagContainer = (LinearLayout) convertView
						.findViewById(R.id.llpatienttag);
				viewHolder.labelView = (TextView) convertView
						.findViewById(R.id.tv_lv_label_item);
				convertView.setTag(viewHolder);
			}
			PatientZhuanzhenModel patientZhuanzhen = patients.get(position);
			Patient patient = patientZhuanzhen.patient;
			String tagname = patientZhuanzhen.tagname;
			boolean isfirstitem = patientZhuanzhen.isfirstitem;
			// The "self" marker appears only for a non-null patient whose isOwn is true; every
			// other row hides it explicitly, so recycled rows never keep it.
			if (null != patientZhuanzhen.patient
					&& patientZhuanzhen.patient.isOwn)
				viewHolder.selfView.setVisibility(View.VISIBLE);
			else
				viewHolder.selfView.setVisibility(View.GONE);

			// A header row shows only allView and hides both the tag container and the patient
			// card.
			if (isfirstitem) {
				viewHolder.allView.setVisibility(View.VISIBLE);
				viewHolder.tagContainer.setVisibility(View.GONE);
				viewHolder.itemLayout.setVisibility(View.GONE);
			} else {
				viewHolder.allView.setVisibility(View.GONE);
				viewHolder.tagContainer.setVisibility(View.VISIBLE);
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
			}
			// A non-null tag name turns the row into a section label: the label container is shown
			// with the text and the card is hidden, while allView keeps what the check above set.
			if (null != tagname) {
				viewHolder.tagContainer.setVisibility(View.VISIBLE);
				viewHolder.labelView.setText(tagname);
				viewHolder.itemLayout.setVisibility(View.GONE);
			}
			// A patient wins over both earlier checks: for a model with isfirstitem true, tagname
			// "A" and a patient, allView ends visible, the tag container gone and the card
			// visible.
			if (null != patient) {
				viewHolder.tagContainer.setVisibility(View.GONE);
				viewHolder.itemLayout.setVisibility(View.VISIBLE);
				String pname = "";
				String remaintime = "";
				String sex = "";
				boolean sign = false;
				String patientTypeStr = "";
				patient.getMpiId();
				pname = patient.getPatientName();
				patient.getPatientType();
				remaintime = patient.getRemainDates();
				sex = patient.getPatientSex();
				sign = patient.getSignFlag();
				patientTypeStr = patient.getPatientTypeText();

				String agestr = "";
				// Remaining-days text appears only for signed patients; it turns red when it
				// contains the ngr_appoint_tian string and otherwise uses the primary text color.
				if (sign) {
					viewHolder.signView.setVisibility(View.VISIBLE);
					viewHolder.remainView.setText(patient.getRemainDates());
					viewHolder.remainView.setVisibility(View.VISIBLE);
					if (remaintime != null) {
						if (remaintime.contains(context
								.getString(R.string.ngr_appoint_tian)))
							viewHolder.remainView.setTextColor(context
									.getResources().getColor(R.color.red));
						else
							viewHolder.remainView.setTextColor(context
									.getResources().getColor(
											R.color.ngr_textColorPrimary));
					}
				} else {
					viewHolder.signView.setVisibility(View.GONE);
					viewHolder.remainView.setVisibility(View.GONE);
				}
				// A null or malformed birthday throws inside this block. For example, "1980-05-12"
				// parses, but "12/05/1980" throws. The exception is printed and agestr stays
				// empty.
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Date birthdayDate = format.parse(patient.getBirthday());
					agestr = DateUtils
							.calculateAge(birthdayDate);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// An empty age uses INVISIBLE rather than GONE, so the age view still takes up its
				// space in the badge.
				if (StringUtils.isEmpty(agestr)) {
					viewHolder.ageView.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.ageView.setVisibility(View.VISIBLE);
					viewHolder.ageView.setText(agestr);
				}
				patient.getPhoto();

				// Name and type text both go through SystemUtils.ellipsize with a limit of 4.
				viewHolder.nameView.setText(SystemUtils.ellipsize(pname, 4));
				viewHolder.typeView.setText(SystemUtils.ellipsize(
						patientTypeStr, 4));
				// An empty sex hides the icon and uses the gray badge background. The value "1"
				// gets the boy icon and badge. Any other non-empty value gets the girl icon and
				// badge.
				if (StringUtils.isEmpty(sex)) {
					viewHolder.sexIcon.setVisibility(View.GONE);
					viewHolder.sexBackground
							.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrogray_age);
				} else {
					viewHolder.sexIcon.setVisibility(View.VISIBLE);
					if ("1".equals(sex)) {
						viewHolder.sexIcon
								.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
						viewHolder.sexBackground
								.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
					} else {
						viewHolder.sexIcon
								.setBackgroundResource(R.drawable.ngr_appoint_gendergirl);
						viewHolder.sexBackground
								.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
					}
				}
				// When both age and sex are empty the whole badge is hidden and the tag layout's
				// left margin is set to 0, so the tags start at the edge.
				if (StringUtils.isEmpty(agestr) && StringUtils.isEmpty(sex)) {
					viewHolder.sexBackground.setVisibility(View.GONE);
					viewHolder.tagLayout.setMarginLeftDistance(0);
				} else {
					viewHolder.sexBackground.setVisibility(View.VISIBLE);
				}
				List<RelationLabel> lab = patient.getLabels();
				// Labels are handed to PublicTagView.showLabels for the flow layout, and the
				// avatar is loaded by PatientAvatarLoader into the photo view.
				PublicTagView.showLabels(viewHolder.tagLayout, lab);
				PatientAvatarLoader.loadPatientAvatar(context, patient,
						viewHolder.photoView);
			}
		} catch (Exception e) {
			Log.e("TAG", "" + e);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = Integer.parseInt(String.valueOf(v.getTag(R.id.tag_position)));
		int id = v.getId();
	}

	/**
	 * The holder is filled once when a row is inflated and reused every time that row view is
	 * recycled.
	 */
	public class PatientViewHolder {

		private TextView allView;

		public LinearLayout itemLayout;
		public ImageView photoView;
		public TextView nameView;
		public TextView remainView;
		public TextView typeView;
		public ImageView sexIcon;
		private LinearLayout sexBackground;
		public TextView ageView;
		public TagFlowLayout tagLayout;
		public LinearLayout tagContainer;
		public TextView labelView;
		public TextView signView;
		private TextView selfView;

	}
}
