/*
 * Live patient search for the current doctor that runs on every text change. Each change trims the
 * input, clears the list and bumps requestSeq. If any text is left, one request goes out with that
 * text as all three query keys. Replies are passed on only when their captured sequence number
 * still equals requestSeq, so only the newest search updates the screen. A success parses the body
 * array into Patient objects, switches between the list and the empty-state view, and rebinds the
 * list. Tapping a result opens PatientConfirmActivity with that patient.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.edittext.SysEditText;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.JsonUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.action.SearchPatientByDoctorIdAction;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.data.PatientListAdapter2;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.mpi.Patient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPatientActivityforZhuanzhen extends SysFragmentActivity implements TextWatcher {

	/**
	 * The adapter and onItemClick share this list, so a tap's position indexes the same list the
	 * rows came from.
	 */
	private List<Patient> patients;
	private Button cancelButton;
	private SysEditText searchEdit;
	private String searchText = "";
	private PatientListAdapter2 adapter;
	private ListView resultListView;
	private LinearLayout backLayout, rightLayout;
	private LinearLayout emptyLayout;
	private TextView titleLabel, emptyText;
	private ImageView emptyImage;
	/**
	 * Any failure of the newest request shows the empty state.
	 */
	private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
		@Override
		public void processFail(int errorCode, String errorMsg) {
			showEmptyState(true);
		}
	};

	private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			// Tests the raw text for the exact substring "code":200; any other reply shows the
			// empty state.
			if (responseInfo.result.indexOf("\"code\":200") != -1) {
				patients = new ArrayList<Patient>();
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					JSONArray patientArray = jo.getJSONArray("body");
					// The empty state is chosen from the raw array length, before parsing. Entries
					// that JsonUtils returns as null are skipped, so the list can end up shorter
					// than the array.
					if (patientArray.length() > 0) {
						showEmptyState(false);
					} else {
						showEmptyState(true);
					}
					Patient patient;
					for (int i = 0; i < patientArray.length(); i++) {
						JSONObject patientObject = patientArray.getJSONObject(i);
						patient = (Patient) JsonUtils.fromJson(patientObject.toString(), Patient.class);
						if (patient != null) {
							patients.add(patient);
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Binds even after a JSONException partway through, showing whatever patients were
				// parsed before the error.
				bindAdapter();
			} else {
				showEmptyState(true);
			}

		}

	};

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.ngr_appoint_activity_zhaunzhen_search);
		if (!AppSession.getInstance().isActivityAllowed(this)) {
			return;
		}
		initViews();
		// These follow initViews, so they only work when the session check above passes.
		searchEdit.setDelIconShow(true);
		searchEdit.setMaxLengthShow(false);
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.llback);
		backLayout.setOnClickListener(mNoDoubleClickListener);
		resultListView = (ListView) findViewById(R.id.lvsearchpatient);
		resultListView.setOnItemClickListener(mNoDoubleItemClickListener);
		cancelButton = (Button) findViewById(R.id.btncancel);
		cancelButton.setOnClickListener(mNoDoubleClickListener);
		searchEdit = (SysEditText) findViewById(R.id.edtsearchcontent);
		searchEdit.addTextChangedListener(this);
		rightLayout = (LinearLayout) findViewById(R.id.llrigtht);
		titleLabel = (TextView) findViewById(R.id.lblcenter);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_quesheng);
		titleLabel.setText(R.string.ngr_appoint_zhuanzhen_searchpatienttip);
		rightLayout.setVisibility(View.GONE);
		emptyImage = (ImageView) findViewById(R.id.imgempty);
		emptyText = (TextView) findViewById(R.id.lblempty);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public Object getInstanceParam(Object seed) {
		return null;
	}

	@Override
	public void handle(View sender, Object data) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel and back both just close the screen.
		if (id == R.id.btncancel) {
			finishActivity();
		} else if (id == R.id.llback) {
			finishActivity();
		}

	}

	private void finishActivity() {
		this.finish();
	}

	@Override
	public boolean onKeyDown(int kyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(kyCode, event);
	}

	private void bindAdapter() {
		// A new adapter wraps the current list on each bind, built with the application context.
		adapter = new PatientListAdapter2(getApplicationContext(), patients);
		resultListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped patient as an extra; Patient must be Serializable or Parcelable to go
		// in the intent.
		Intent intent = new Intent(getApplicationContext(), PatientConfirmActivity.class);
		intent.putExtra("patient", patients.get(position));
		startActivity(intent);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires a search on every keystroke with no delay; requestSeq stops stale replies from
		// showing.
		searchPatients();
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	private void showEmptyState(boolean isEmpty) {
		if (isEmpty) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
			emptyImage.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.ngr_appoint_zhuanzhen_cannotsearchpatient);
			emptyImage.setBackgroundResource(R.drawable.ngr_appoint_nowomen);
			resultListView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			emptyImage.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
		}
	}

	private void searchPatients() {
		searchText = searchEdit.getText().toString();
		searchText = searchText.trim();
		// Clears the rows at once so old results vanish while the new search runs.
		patients = new ArrayList<Patient>();
		bindAdapter();
		// Bumped even when the text is empty, so replies still in flight are dropped. If "ab" goes
		// out as seq 1 and "abc" as seq 2, a late reply for seq 1 fails the 1 == 2 check and is
		// ignored.
		requestSeq++;
		if (StringUtils.isEmpty(searchText)) {
			showEmptyState(true);
			return;
		}
		// The same trimmed text is used for all three query keys.
		queryKeyOne = searchText;
		queryKeyTwo = searchText;
		queryKeyThree = searchText;

		requestSearch();
	}

	private String queryKeyOne;
	private String queryKeyTwo;
	private String queryKeyThree;
	private int requestSeq;

	private void requestSearch() {
		// AppSession.doctorId must hold a decimal integer, or parseInt throws
		// NumberFormatException.
		SearchPatientByDoctorIdAction task = new SearchPatientByDoctorIdAction(this, Integer.parseInt(AppSession.doctorId), queryKeyOne, queryKeyTwo, queryKeyThree);
		// Captures the sequence number at send time; both listeners compare it with the current
		// requestSeq before forwarding to the shared callbacks.
		final int seq = requestSeq;
		task.setFailureListener(new ResponseHandler.FailureListener() {
			@Override
			public void processFail(int errorCode, String errorMsg) {
				if (seq == requestSeq) {
					failCallback.processFail(errorCode, errorMsg);
				}
			}
		});
		task.setSuccessListener(new ResponseHandler.SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> responseInfo) {
				if (seq == requestSeq) {
					successCallback.processSuccess(responseInfo);
				}
			}
		});
		task.execute();
	}
}
