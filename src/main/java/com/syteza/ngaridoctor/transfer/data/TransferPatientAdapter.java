/*
 * Adapts TransferPatient items to a PinnedListAdapter with two row kinds: view type 0 is a title
 * row showing the item's tag text, and view type 1 is a transfer detail card. getItemViewType
 * picks the kind, and getClickableIds, which receives the position as section plus the view type,
 * fills the row's views and returns a list of clickable ids to which nothing is ever added. The
 * listType given at construction decides whether the card shows the target side or the requesting
 * side of the transfer. Only position 0 is pinned.
 */
package com.syteza.ngaridoctor.transfer.data;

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
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.publicmodule.PatientAvatarLoader;
import com.syteza.ngaridoctor.publicmodule.PublicTagView;

import eh.entity.bus.Transfer;
import eh.entity.mpi.Patient;
import eh.entity.mpi.TransferPatient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransferPatientAdapter extends PinnedListAdapter<TransferPatient> {
	private List<TransferPatient> transferPatients;
	private Activity activity;
	/**
	 * 1 makes the card show the target doctor, department and organization with the
	 * ngr_appoint_zhuanzhen_zhuanwang status text; any other value shows the requesting side with
	 * the ngr_appoint_consultation_shenqing text.
	 */
	private int listType = 1;

	public TransferPatientAdapter(List<TransferPatient> items, int[] layoutIds,
			Activity content, int listType) {
		super(items, layoutIds);
		// The same list given to the superclass is kept here so the item at a position can be read
		// directly.
		transferPatients = items;
		activity = content;
		this.listType = listType;
	}

	@Override
	public int getItemViewType(int position) {
		// An item whose tag text equals the ngr_appoint_consultation_weiwancheng string is always
		// a title row, even if it has a patient. Otherwise an item without a patient is a title
		// row and one with a patient is a card. Each item's tag text must be non-null, since
		// equals is called on it.
		if (transferPatients.get(position).getTagtext()
				.equals(activity
						.getString(R.string.ngr_appoint_consultation_weiwancheng))) {
			return 0;
		} else {
			if (transferPatients.get(position).patient == null)
				return 0;
			else
				return 1;
		}
	}

	@Override
	public ArrayList<Integer> getClickableIds(int section, View layout,
			ViewGroup parent, int viewType) {
		ArrayList<Integer> clickableIds = new ArrayList<Integer>();
		// The section argument is used as the item index.
		TransferPatient model = transferPatients.get(section);
		Patient patient = model.patient;
		Transfer transfer = model.transfer;
		switch (viewType) {
		case 0:
			TextView lblall = (TextView) ViewFinder.findCachedView(layout, R.id.tv_title);
			lblall.setText(model.getTagtext());
			break;
		// A card is built only for type 1, which guarantees a non-null patient; the transfer is
		// dereferenced without a check, so it must be non-null too.
		case 1:
			TextView lblpatientapply = (TextView) ViewFinder.findCachedView(layout,
					R.id.lblpatientapply);
			LinearLayout llpatientapply = (LinearLayout) ViewFinder.findCachedView(layout,
					R.id.llpatientapply);
			LinearLayout lldoctorinfoapply = (LinearLayout) ViewFinder.findCachedView(layout,
					R.id.lldoctorinfoapply);
			LinearLayout lljiuzhentime = (LinearLayout) ViewFinder.findCachedView(layout,
					R.id.lljiuzhentime);
			TextView lbljiuzhentime = (TextView) ViewFinder.findCachedView(layout, R.id.lbljiuzhentime);
			TextView txtStatus = (TextView) ViewFinder.findCachedView(layout, R.id.lbldoctoctitle);
			TextView txtPatName = (TextView) ViewFinder.findCachedView(layout, R.id.lblpatientname);
			TextView lblPatientType = (TextView) ViewFinder.findCachedView(layout,
					R.id.lblpatientType);
			TextView lbltuan = (TextView) ViewFinder.findCachedView(layout, R.id.lbltuan);
			TextView lblji = (TextView) ViewFinder.findCachedView(layout, R.id.lblji);
			TextView lblhuan = (TextView) ViewFinder.findCachedView(layout, R.id.lblhuan);
			TextView lblage = (TextView) ViewFinder.findCachedView(layout, R.id.lblage);
			TextView lblsign = (TextView) ViewFinder.findCachedView(layout, R.id.lblsign);

			TextView tv_docName = (TextView) ViewFinder.findCachedView(layout, R.id.tv_Patientrname);
			TextView lbldepartmenttype = (TextView) ViewFinder.findCachedView(layout,
					R.id.lbldepartmenttype);
			TextView lblhospitalname = (TextView) ViewFinder.findCachedView(layout,
					R.id.lblhospitalname);
			TextView lbldescribe = (TextView) ViewFinder.findCachedView(layout, R.id.lbldescribe);
			TextView lbltime = (TextView) ViewFinder.findCachedView(layout, R.id.lbltime);
			TextView lbltype = (TextView) ViewFinder.findCachedView(layout, R.id.lbltype);
			ImageView imgsex = (ImageView) ViewFinder.findCachedView(layout, R.id.imgsex);
			LinearLayout llsexbackground = (LinearLayout) ViewFinder.findCachedView(layout,
					R.id.llsexbackground);
			ImageView imgPatient = (ImageView) ViewFinder.findCachedView(layout,
					R.id.imgPatient);
			ImageView imgremote = (ImageView) ViewFinder.findCachedView(layout, R.id.imgremote);
			TagFlowLayout lltag = (TagFlowLayout) ViewFinder.findCachedView(layout, R.id.lltag);
			txtPatName.setText(patient.getPatientName());
			lblPatientType.setText(patient.getPatientType());
			// The emergency marker appears only for a non-null, non-zero emergency value.
			if (null != transfer.getEmergency()
					&& transfer.getEmergency() != 0) {
				lblji.setVisibility(View.VISIBLE);
			} else {
				lblji.setVisibility(View.GONE);
			}
			lblPatientType.setText(patient.getPatientTypeText());
			// If the birthday fails to parse, the age text is cleared so a recycled row never
			// shows another patient's age.
			try {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				Date birthdayDate = format.parse(patient.getBirthday());
				String agestr = DateUtils.calculateAge(birthdayDate);
				lblage.setText(agestr);
			} catch (Exception e) {
				lblage.setText("");
				e.printStackTrace();
			}
			// For team transfers the target-side fields are filled here, but the listType block
			// below writes the same three views again. For example, with teams true and listType 2
			// the requesting doctor is what remains shown.
			if (transfer.getTeams()) {
				lbltuan.setVisibility(View.VISIBLE);
				tv_docName.setText(transfer.getTargetDoctorText() == null ? "" : transfer.getTargetDoctorText());
				lbldepartmenttype.setText(transfer.getTargetDepartText());
				lblhospitalname.setText(transfer.getTargetOrganText());
			} else {
				lbltuan.setVisibility(View.GONE);
			}
			if (listType == 1) {
				txtStatus
						.setText(R.string.ngr_appoint_zhuanzhen_zhuanwang);
				tv_docName.setText(transfer.getTargetDoctorText() == null ? "" : transfer.getTargetDoctorText());
				lbldepartmenttype.setText(transfer.getTargetDepartText());
				lblhospitalname.setText(transfer.getTargetOrganText());
			} else {
				txtStatus
						.setText(activity
								.getString(R.string.ngr_appoint_consultation_shenqing));
				tv_docName.setText(transfer.getRequestDoctorText() == null ? "" : transfer.getRequestDoctorText());
				lbldepartmenttype.setText(transfer.getRequestDepartText());
				lblhospitalname.setText(transfer.getRequestOrganText());
			}
			// An empty request MPI shows the doctor-info block and hides the patient-apply block.
			// A non-empty one shows the patient-apply block, the lblhuan marker and the patient's
			// name.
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

			if (patient.getSignFlag()) {
				lblsign.setVisibility(View.VISIBLE);
			} else {
				lblsign.setVisibility(View.GONE);
			}
			// Sex "1" gets the boy icon and badge; any other value, including null, gets the girl
			// ones.
			if ("1".equals(patient.getPatientSex())) {
				imgsex.setBackgroundResource(R.drawable.ngr_appoint_genderboy);
				llsexbackground
						.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrosex);
			} else {
				imgsex.setBackgroundResource(R.drawable.ngr_appoint_gendergirl);
				llsexbackground
						.setBackgroundResource(R.drawable.ngr_appoint_tagbackgrofemale);
			}

			try {
				// The avatar loads only when an activity was supplied, and any exception from the
				// loader is printed so the rest of the card still binds.
				if (activity != null) {
					PatientAvatarLoader.loadPatientAvatar(activity, patient,
							imgPatient);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			lbldescribe.setText(transfer.getDiagianName());
			// The null check is done on the request time string, but the displayed text is
			// formatted from the request time itself as yyyy-MM-dd HH:mm.
			lbltime.setText(transfer.getRequestTimeString() == null ? ""
					: DateUtils.formatDate(
							transfer.getRequestTime(), "yyyy-MM-dd HH:mm"));
			// The clinic-time row is shown only when a confirmed clinic time exists and is
			// formatted as month, day and time.
			if (!StringUtils.isEmpty(transfer.getConfirmClinicTime())) {
				lljiuzhentime.setVisibility(View.VISIBLE);
				lbljiuzhentime.setText(DateUtils
						.formatMonthDayTime(transfer
								.getConfirmClinicTime()));
			} else {
				lljiuzhentime.setVisibility(View.GONE);
			}
			// transfer type 3 shows the remote icon
			if (null != transfer.getTransferType()
					&& transfer.getTransferType() == 3)
			{
				imgremote.setVisibility(View.VISIBLE);
			} else {
				imgremote.setVisibility(View.GONE);
			}
			// Status 2 shows the transfer result text, or blank when it is null or empty. Status 9
			// shows the cancel string. Any other status shows showStatusText.
			switch (transfer.getTransferStatus()) {
			case 2:
				String result = transfer.getTransferResultText();
				if (result != null
						&& !result
								.equals("")) {
					lbltype.setText(result);
				} else {
					lbltype.setText("");
				}
				break;
			case 9:
				lbltype.setText(activity
						.getString(R.string.ngr_appoint_cancel));
				break;
			default:
				lbltype.setText(transfer.showStatusText);
				break;
			}
			List<String> list = patient.getLabelNames();
			// Old tags are cleared first so a recycled row doesn't keep tags from the item it
			// showed before.
			lltag.removeAllViews();
			PublicTagView.showBlueLineTags(lltag, list);
			break;
		default:
			break;
		}
		return clickableIds;
	}

	@Override
	public boolean isItemViewTypePinned(int position) {
		// Pinning depends only on position, so row 0 stays pinned whatever its view type.
		return position == 0;
	}
}
