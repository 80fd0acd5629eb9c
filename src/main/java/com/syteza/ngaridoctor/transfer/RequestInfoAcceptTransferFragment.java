/*
 * Shows the requesting doctor's card: avatar, name, professional title, hospital and department.
 * onCreateView reads the TransferDetailModel from the fragment arguments and looks up the views.
 * onStart refills them each time the fragment starts. The avatar and title come from the model's
 * requestDoctor, while the name, hospital and department come from text fields on the transfer.
 */
package com.syteza.ngaridoctor.transfer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.resources.R;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import eh.entity.base.Doctor;
import eh.entity.bus.Transfer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RequestInfoAcceptTransferFragment extends Fragment {
	private TextView doctorNameView, titleView, deptView, hospitalView;
	private ImageView photoView;
	private TransferDetailModel transferDetail;
	private Transfer transfer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ngr_appoint_fragment_applyinforemote, null);
		// Needs arguments holding a "transferDetailModel" entry whose transfer is set; otherwise
		// the next line throws.
		transferDetail = (TransferDetailModel) getArguments().getSerializable("transferDetailModel");
		transfer = transferDetail.transfer;
		initViews(view);
		return view;
	}

	private void initViews(View parent) {
		photoView = (ImageView) parent.findViewById(R.id.photo);
		doctorNameView = (TextView) parent.findViewById(R.id.doctor_name);
		titleView = (TextView) parent.findViewById(R.id.title);
		deptView = (TextView) parent.findViewById(R.id.dep);
		hospitalView = (TextView) parent.findViewById(R.id.hospital);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Filling happens on every start, after onCreateView has found the views.
		fillData();
	}

	private void fillData() {
		Doctor requestDoctor = transferDetail.requestDoctor;
		new GsonBuilder().registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
			private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			@Override
			public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
				if (json != null) {
					String dateString = json.getAsString();
					Date date;
					try {
						date = dateFormat.parse(dateString);
						return date;
					} catch (ParseException e) {
						e.printStackTrace();
						long dateLong = json.getAsLong();
						try {
							date = new Date(dateLong);
							return date;
						} catch (Exception ex) {
							ex.printStackTrace();
							return null;
						}
					}
				}
				return null;
			}
		});
		DoctorUtils.displayAvatar(requestDoctor, photoView);
		// The name, hospital and department come from text fields on the transfer, not from
		// requestDoctor.
		doctorNameView.setText(transfer.getRequestDoctorText());
		// requestDoctor must be non-null here, or this call throws.
		String title = requestDoctor.getProTitleText();

		titleView.setText(title);
		hospitalView.setText(transfer.getRequestOrganText());
		deptView.setText(transfer.getRequestDepartText());
	}
}
