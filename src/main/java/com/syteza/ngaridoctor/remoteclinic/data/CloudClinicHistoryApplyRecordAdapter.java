/*
 * Renders a pinned list of submitted cloud clinic requests grouped under status headings. Each
 * element pairs a request with a status string. A null request marks a header row, type 0, whose
 * title comes from the status. A non-null request gives a detail row, type 1, showing patient,
 * doctor, date and a booking icon. getItemViewType and getClickableIds both read the same params
 * list by position. setItems must therefore replace that list together with the base adapter's
 * copy. Only position 0 is pinned.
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
import com.syteza.ngaridoctor.http.response.FindRequestClinicRecordResponse;
import com.syteza.ngaridoctor.remoteclinic.R;

import eh.entity.dic.TelClinicFlag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudClinicHistoryApplyRecordAdapter extends PinnedListAdapter<CloudClinicHistoryApplyRecordAdapter.ClouldClinicHistoryApplyRecordParam> {
	/**
	 * Kept alongside the base adapter's list so that lookups by position use the same data. It is
	 * updated only through the constructor and setItems.
	 */
	private List<ClouldClinicHistoryApplyRecordParam> params = null;
	private Context context;
	public CloudClinicHistoryApplyRecordAdapter(List<ClouldClinicHistoryApplyRecordParam> params, int[] viewTypes, Context context) {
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
		// Despite its name, this method fills the row's views for the given type and returns null
		// for every type.
		ClouldClinicHistoryApplyRecordParam param = params.get(dataPostion);
		switch(viewType){
		case 0:
			TextView tv_title = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_title);
			// A header row needs a non-null status. Four statuses map to titles. Any other status
			// leaves the title as it was, which on a reused view is the previous row's text.
			if(param.status.equals("unfinished")){
				tv_title.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unfinished));
			}else if(param.status.equals("completed")){
				tv_title.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_complete));
			}else if(param.status.equals("orderPay")){
				tv_title.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_orderPay));
			}else if(param.status.equals("sharing")){
				tv_title.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_unreceived));
			}
			break;
		case 1:
			AppointRecordCR entity = param.request.appointrecord;
			TextView tv_patient_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_info);
			TextView tv_doctor_info = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_doctor_info);
			TextView tv_date = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_date);
			TextView tv_label2 = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_label2);
			ImageView tv_buss_icon = (ImageView) ViewFinder.findCachedView(convertView, R.id.tv_buss_icon);
			tv_label2.setText(this.context.getResources().getString(R.string.ngr_remoteclinic_cloudclinic_target_doctor));
			// The birthday is parsed as yyyy-MM-dd. The patient line shows the computed age, two
			// spaces, then the sex text.
			Date birthday = DateUtils.parseDateWithPattern(param.request.birthday,"yyyy-MM-dd");
			tv_patient_info.setText(entity.getPatientName());
			TextView tv_patient_sex = (TextView) ViewFinder.findCachedView(convertView, R.id.tv_patient_sex);
			tv_patient_sex.setText(DateUtils.calculateAge(birthday) +"  "+param.request.patientSexText);
			// With clinic object 1 the opposite doctor and department are shown. With 2 the
			// appointed doctor and department are shown, and a null department becomes an empty
			// string. Any other value leaves the doctor text unchanged.
			if(entity.getClinicObject() == 1){
				tv_doctor_info.setText(entity.getOppdoctorText()+ "  " + (entity.getOppdepartName() == null?"":entity.getOppdepartName()));
			}else if(entity.getClinicObject() == 2){
				tv_doctor_info.setText(entity.getDoctorIdText() + "  " + (entity.getAppointDepartName() == null?"":entity.getAppointDepartName()));
			}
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
	public void setItems(List<ClouldClinicHistoryApplyRecordParam> list) {
		// The base list and params are replaced together so that getItemViewType and
		// getClickableIds keep indexing the same elements.
		super.setItems(list);
		this.params = list;
	}
	@Override
	public boolean isPinned(int position) {
		return position == 0;
	}
	/**
	 * A list element: either a heading (request null, status set) or a record (request set). It is
	 * Serializable so it can be passed where serialization is required.
	 */
	public static class ClouldClinicHistoryApplyRecordParam implements Serializable{
		private static final long serialVersionUID = 3671408728949639321L;
		public  FindRequestClinicRecordResponse.Param1 request;
		public  String status;
		public  ClouldClinicHistoryApplyRecordParam(FindRequestClinicRecordResponse.Param1 request, String status){
			this.request = request;
			this.status = status;
		}
	}

}
