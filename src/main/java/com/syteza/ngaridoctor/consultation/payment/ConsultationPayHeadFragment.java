/*
 * Shows the consultation status line at the top of the pay detail page. The host calls setData
 * with the detail response. updateStatus then chooses a label from response.status, using one
 * label set for the doctor who requested the consultation and another for invited doctors.
 * buildStatusText prefixes the label with a fixed title and colours the two parts differently.
 * statusText is found in onCreateView, so setData must come after the view is created.
 */
package com.syteza.ngaridoctor.consultation.payment;

import com.syteza.ngaridoctor.consult.R;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.response.MeetClinicPayDetailResponse;

public class ConsultationPayHeadFragment extends SysFragment {

	private TextView statusText;
	private MeetClinicPayDetailResponse response;
	private int pageMode;
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Looked up before the session check: the host calls setData whether or not it is enabled.
		statusText = (TextView) findViewById(R.id.status);
		if(!AppSession.getInstance().isEnabled()) {
			return rootView;
		}
		return rootView;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.ngr_consult_fragment_consultation_pay_detail_head;
	}


	/**
	 * The page mode is stored, but updateStatus does not read it.
	 */
	public void setData(MeetClinicPayDetailResponse response, int pageMode) {
		this.response = response;
		this.pageMode = pageMode;
		updateStatus();
	}

	/**
	 * Characters 0 to 3 get the first colour and the rest the second, so the title string is
	 * assumed to be three characters long. For a 3-character title plus "AB", the spans cover 0–3
	 * and 3–5. The whole text must be at least 3 characters, or setSpan throws.
	 */
	private SpannableStringBuilder buildStatusText(String text){
		SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.ngr_consult_consultation_status)+text);
		ForegroundColorSpan statusTitleSpan = new ForegroundColorSpan(0xffa1a2a3);
		builder.setSpan(statusTitleSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		ForegroundColorSpan statusSpan = new ForegroundColorSpan(0xffffa019);
		builder.setSpan(statusSpan, 3, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	private void updateStatus(){

		// 当前医生是否为会诊发起人
		int requestDoctor = response.meetClinic.getRequestDoctor();
		int curDocId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor()
				.getDoctorId();
		// Labels depend on the viewer's role: the requesting doctor and an invited doctor see
		// different wording for statuses 1 and 2.
		boolean isMeetClinic = requestDoctor == curDocId;
		if(isMeetClinic){
			switch (response.status){
				case 0 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_notsolve)));
					break;
				case 1 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_huizhenzhong)));
					break;
				case 2 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_complete)));
					break;
				case 8 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_jujue)));
					break;
				case -1 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_unpaid)));
					break;
				case 9 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_cancel)));
					break;
				case 7 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_auditing)));
					break;
				case 13:
				case 12:
				case 17 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refunded)));
					break;
				case 14:
				case 15:
				case 18 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_failure)));
					break;
			}
		}else {
			// This set has no case for statuses 8, -1 or 9. For those, and for any unlisted code,
			// statusText keeps whatever it showed before.
			switch (response.status){
				case 0 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_status_notsolve)));
					break;
				case 1 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_consultation_chulizhong)));
					break;
				case 2 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_already_consultation)));
					break;
				case 7 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_auditing)));
					break;
				case 13:
				case 12:
				case 17 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refunded)));
					break;
				case 14:
				case 15:
				case 18 :
					statusText.setText(buildStatusText(getResources().getString(R.string.ngr_consult_refund_failure)));
					break;
			}
		}
	}
}
