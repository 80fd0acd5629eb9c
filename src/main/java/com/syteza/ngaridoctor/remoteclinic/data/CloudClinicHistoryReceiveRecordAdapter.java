/*
 * Renders a pinned list of received cloud clinic requests grouped under "unfinished" and
 * "completed" headings. Each element pairs a request with a status string. A null request gives a
 * header row, type 0. A non-null request gives a detail row, type 1, with patient, applicant, date
 * and booking icon. getItemViewType and getClickableIds read the same params list by position.
 * setItems keeps that list and the base adapter's list in step. Only the first position is pinned.
 */
package com.syteza.ngaridoctor.remoteclinic.data;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.http.model.AppointRecordCR;
import com.syteza.ngaridoctor.http.response.FindReceiveClinicRecordResponse;
import com.syteza.ngaridoctor.remoteclinic.R;

import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudClinicHistoryReceiveRecordAdapter extends PinnedListAdapter<CloudClinicHistoryReceiveRecordAdapter.ClouldClinicHistoryReceiveRecordParam> {
	/**
	 * Kept alongside the base adapter's list so that lookups by position use the same data. It is
	 * changed only by the constructor and setItems.
	 */
	private List<ClouldClinicHistoryReceiveRecordParam> params = null;
	private Context context;
	public CloudClinicHistoryReceiveRecordAdapter(List<ClouldClinicHistoryReceiveRecordParam> params, int[] viewTypes, Context context) {
		super(params, viewTypes);
		this.params = params;
		this.context = context;
	}
    @Override
    public int getItemViewType(int position) {
    	// A null or empty list reports the detail type 1.
    	if(params == null || params.size() == 0)return 1;
        if(params.get(position).request == null){
        	return 0;
        }else{
        	return 1;
        }
         
    }
	@Override
	public ArrayList<Integer> getClickableIds(int dataPostion, View convertView, ViewGroup parent, int viewType) {
		// Fills the row's views for the given type and returns null for every type.
		ClouldClinicHistoryReceiveRecordParam param = params.get(dataPostion);
		switch(viewType){
		case 0:
			TextView tv_title = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
			// A header row needs a non-null status. Only "unfinished" and "completed" set a title.
			// Any other status leaves the previous text on a reused view.
			if(param.status.equals("unfinished")){
				tv_title.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unfinished));
			}else if(param.status.equals("completed")){
				tv_title.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_complete));
			}
			break;
		case 1:
			AppointRecordCR entity = param.request.appointrecord;
			TextView tv_patient_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_info);
			TextView tv_doctor_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_doctor_info);
			TextView tv_date = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_date);
			TextView tv_label2 = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_label2);
			ImageView tv_buss_icon = (ImageView) ViewFinder.findCachedView(convertView, R.id.tv_buss_icon);
			tv_label2.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_apply_person) + " ");
			// The birthday is parsed as yyyy-MM-dd. The sex line shows the computed age, two
			// spaces, then the sex text.
			Date birthday = DateUtils.parseDateWithPattern(param.request.birthday,"yyyy-MM-dd");
			tv_patient_info.setText(entity.getPatientName());
			TextView tv_patient_sex = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_sex);
			tv_patient_sex.setText(DateUtils.calculateAge(birthday) +"  "+param.request.patientSexText);
			// When no requesting patient is attached, the applicant comes from the record. Clinic
			// object 2 shows the opposite doctor and department, and 1 shows the appointed doctor
			// and department, with the department names concatenated as they are. When a
			// requesting patient exists, that patient's name is shown with the "applied by
			// patient" text.
			if(param.request.requestPatient == null){
				if(entity.getClinicObject() == 2){
					tv_doctor_info.setText(entity.getOppdoctorText()+ "  " + entity.getOppdepartName());
				}else if(entity.getClinicObject() == 1){
					tv_doctor_info.setText(entity.getDoctorIdText() + "  " +  entity.getAppointDepartName());
				}
			}else{
				tv_doctor_info.setText(param.request.requestPatient.getPatientName()+ "  " +  this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_apply_by_patient));
			}
			// The appointment date is shown as yyyy-MM-dd HH:mm:ss.
			tv_date.setText(DateUtils.formatDate(entity.getAppointDate(),"yyyy-MM-dd HH:mm:ss"));
			// The icon is visible only when the clinic flag equals TelClinicFlag.Appoint.
			// Otherwise it is removed from the layout.
			if (entity.getTelClinicFlag() == TelClinicFlag.Appoint.value()) {
				tv_buss_icon.setVisibility(View.VISIBLE);
			} else {
				tv_buss_icon.setVisibility(View.GONE);
			}
			break;
		}
		return null;
	}
	@Override
	public void setItems(List<ClouldClinicHistoryReceiveRecordParam> list) {
		// The base list and params are replaced together so that view types and binding use the
		// same positions.
		super.setItems(list);
		this.params = list;
	}
	@Override
	public boolean isPinned(int position) {
		// Only the first position is pinned.
		return position == 0;
	}
	/**
	 * A list element: a heading when request is null, otherwise a received record with its status.
	 */
	public static class ClouldClinicHistoryReceiveRecordParam implements Serializable{
		private static final long serialVersionUID = 3671408728949639321L;
		public  FindReceiveClinicRecordResponse.Param1 request;
		public  String status;
		public  ClouldClinicHistoryReceiveRecordParam(FindReceiveClinicRecordResponse.Param1 request, String status){
			this.request = request;
			this.status = status;
		}
	}

}
