/*
 * Shows the records returned by a report query for the result ids passed at launch, plus an
 * evaluation button driven by a separate detail request for the clinic id. start packs the launch
 * extras, resloveIntent unpacks them into fields, and onCreate builds the list, a two-entry filter
 * popup and the event subscriptions before sending the first query. Each report reply appends into
 * resultList, the same list the adapter renders, and a generation counter drops replies to queries
 * that a newer filter choice has replaced. onResume re-reads the detail each time the page comes
 * back to the front, so the evaluation button follows changes made on the screen it opens.
 */
package com.syteza.ngaridoctor.consultation;

import com.alibaba.android.arouter.launcher.ARouter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.spinner.SpinnerItemAdapter;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler.FailureListener;
import com.android.sys.http.ResponseHandler.SuccessListener;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.MeetClinicReportQuery;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.data.ConsultationAdviceAdapter;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.event.InformFinishPageEvent;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.http.request.GetMeetclinicDetailRequest;
import com.syteza.ngaridoctor.http.response.MeetClinicDetailResponse;
import com.syteza.ngaridoctor.http.response_legency.FindReportByListResponse;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class ConsultationAdviceActivity extends SysFragmentActivity {

	private LinearLayoutManager layoutManager;
	private TextView title;
	private boolean status;
	/**
	 * Filled from the intent; decides whether the filter arrow is shown and, together with
	 * evaluated, whether the evaluation button appears.
	 */
	public boolean isApply;
	private boolean hideCloseBtn;
	private int meetClinicId;
	private ConsultationAdviceAdapter<FindReportByListResponse.Param1> adapter;
	/**
	 * Shared with the adapter by reference: query replies append here and a filter choice clears
	 * it, so it must stay the instance handed to setupList.
	 */
	private List<FindReportByListResponse.Param1> resultList;
	private com.android.sys.component.spinner.SpinnerPopup dropdownPopup;
	private ImageView titleSpinner;
	private TextView evaluationText;
	/**
	 * Last evaStatus read by loadDetail; false until the first detail reply arrives.
	 */
	private boolean evaluated;
	private ArrayList<Integer> meetClinicResultIds;
	private RefreshHandler refreshHandler;
	private PtrClassicFrameLayout ptrFrame;
	public Patient patient;
	/**
	 * Incremented by each loadRecords call; a success reply is applied only while its captured
	 * value still equals this one.
	 */
	private int loadGeneration;

	/**
	 * Writes the launch arguments under the keys resloveIntent reads back; resloveIntent casts
	 * resultIds back to ArrayList, so callers should pass an ArrayList.
	 */
	public static void start(Context context, Patient patient, boolean status, boolean isApply, int meetclinicId, List<Integer> resultIds,
							 boolean hideCloseBtn) {
		Intent intent = new Intent(context, ConsultationAdviceActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("isApply", isApply);
		intent.putExtra("hideCloseBtn", hideCloseBtn);
		intent.putExtra("meetclinicId", meetclinicId);
		intent.putExtra("patient", patient);
		intent.putExtra("meetclinicResultIds", (Serializable) resultIds);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_advice, -1, -1);

		// If the session does not allow this activity, setup stops here and none of the views, the
		// list or the subscriptions below are created.
		if (!AppSession.getInstance().isActivityAllowed(this)) {
			return;
		}

		resultList = new ArrayList<>();
		title = (TextView) findViewById(R.id.title);
		titleSpinner = (ImageView) findViewById(R.id.title_spinner);
		evaluationText = (TextView) findViewById(R.id.tv_pingjia);

		// isApply is true here only if resloveIntent has already filled it; with its default false
		// the arrow stays hidden, although a tap on the title still opens the popup through
		// onClick.
		if (isApply) {
			titleSpinner.setVisibility(View.VISIBLE);
		} else {
			titleSpinner.setVisibility(View.GONE);
		}

		// Two filter entries; their positions 0 and 1 are what onItemSelected hands to
		// loadRecords, which passes them on to the query.
		List<com.android.sys.component.spinner.SpinnerPopup.Item> items = new ArrayList<com.android.sys.component.spinner.SpinnerPopup.Item>();
		SpinnerPopup.Item item = new SpinnerPopup.Item();
		item.text = getText(R.string.ngr_consult_consultation_xianshiquanbu).toString();
		items.add(item);
		item = new SpinnerPopup.Item();
		item.text = getText(R.string.ngr_consult_consultation_jinkanhuizhenyijian).toString();
		items.add(item);
		dropdownPopup = new SpinnerPopup(this);
		dropdownPopup.setItems(items, 0);
		dropdownPopup.setOnItemSelectListener(new SpinnerItemAdapter.OnItemSelectListener() {

			@Override
			public void onItemSelected(int position) {
				// The list is cleared before the request, so a failed or non-200 reply leaves it
				// empty and updateRefreshState shows the empty hint; the adapter is notified only
				// when a reply is parsed.
				switch (position) {
					case 0:
						resultList.clear();
						loadRecords(0);
						break;
					case 1:
						resultList.clear();
						loadRecords(1);
						break;
					default:
						break;
				}

			}
		});
		// Routes taps on the back button, the title and the arrow to onClick.
		setClickableItems(new int[] { R.id.left, R.id.title, R.id.title_spinner });
		// Must run before loadRecords, which uses the refreshHandler that setupList creates.
		setupList(resultList);
		loadRecords(0);
		// Lets onEventMainThread receive InformFinishPageEvent; onDestroy unregisters.
		EventBus.getDefault().registerSticky(this);


		// Appointment-source events go to openAppointSubmit; bindUntilEvent(DESTROY) ends the
		// subscription when the activity is destroyed.
		com.syteza.ngaridoctor.events.ModuleDispatcher.getInstance().subscribe(com.syteza.ngaridoctor.callback.AppointSourceListener.class,
				new com.syteza.ngaridoctor.callback.AppointSourceListener() {

					@Override
					public void onAppointSourceEvent(final AppointSourceEvent appointSourceEvent) {
						openAppointSubmit(appointSourceEvent);
					}
				}, bindUntilEvent(ActivityEvent.DESTROY));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the front, not only once, so the evaluation label is refreshed
		// after the screen opened from it closes.
		loadDetail();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.ypy.eventbus.EventBus.getDefault().unregister(this);
	}

	/**
	 * Pull-to-refresh, auto refresh and load-more are all switched off, so the list changes only
	 * through loadRecords; records is handed to the adapter by reference, which is why appending
	 * to resultList and calling notifyDataSetChanged is enough to show new rows.
	 */
	private void setupList(List<FindReportByListResponse.Param1> records) {
		// 1、绑定视图
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

		// 2、刷新管理器
		refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
		refreshHandler.setAutoRefresh(false);
		refreshHandler.setLoadMoreEnabled(false);
		refreshHandler.setRefreshEnabled(false);

		// 3、列表控件
		RecyclerView list = refreshHandler.getRecyclerView();

		// 4、适配器
		adapter = new ConsultationAdviceAdapter<>(this, records, R.layout.ngr_consult_item_consultation_advice);
		list.setAdapter(adapter);

		layoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(layoutManager);
		list.setItemAnimator(new DefaultItemAnimator());
		list.setHasFixedSize(true);
		list.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
				getResources().getColor(R.color.ngr_windowBackground), 10));
		// Row taps do nothing.
		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<FindReportByListResponse.Param1>() {

			@Override
			public void onItemClick(View v, int position, FindReportByListResponse.Param1 data) {
			}
		});

	}

	/**
	 * Passes the event and the current patient to the appointment submit route; patient is null if
	 * the launch intent carried none.
	 */
	public void openAppointSubmit(AppointSourceEvent appointSourceEvent) {
		ARouter.getInstance()
				.build("/appoint/appointsubmit")
				.withString("clearTopAcitivity", ConsultationAdviceActivity.class.getName())
				.withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent)
				.withSerializable("patient", patient).navigation(this);
	}

	/**
	 * Closes this page whenever an InformFinishPageEvent reaches it, including the one
	 * operationCallback posts.
	 */
	public void onEventMainThread(InformFinishPageEvent event) {
		finish();
	}

	/**
	 * Sends one report query for the stored result ids and the logged-in doctor, with the filter
	 * index as its last argument, then shows the loading hint; refreshHandler must already exist.
	 */
	protected void loadRecords(int position) {
		MeetClinicReportQuery query = new MeetClinicReportQuery(this, meetClinicResultIds, AppSession.getInstance().getLoginUser().getBody()
				.getProperties().getDoctor().getDoctorId(), position);
		// Example: the first load takes generation 1; picking the second filter entry before it
		// replies makes it 2, so the first reply sees 1 != 2 and is dropped, and the two result
		// sets never mix in resultList.
		final int generation = ++loadGeneration;
		query.setSuccessListener(new SuccessListener() {
			@Override
			public void processSuccess(ResponseInfo<String> responseInfo) {
				if (generation == loadGeneration) {
					listCallback.processSuccess(responseInfo);
				}
			}
		});
		// Failures are not filtered by generation; any failure just recomputes the empty or
		// content state.
		query.setFailureListener(failCallback);
		query.sendRequest();
		refreshHandler.getHintViewFrame().showLoading();
	}

	private FailureListener failCallback = new FailureListener() {

		@Override
		public void processFail(int errorId, String errorMsg) {
			updateRefreshState();
		}
	};
	/**
	 * Parses only when the raw reply text contains "code":200; any other reply leaves resultList
	 * untouched but still updates the hint and redraws the list.
	 */
	private SuccessListener listCallback = new SuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			ObjectMapper mapper = Config.jsonMapper;
			try {
				if (responseInfo.result.indexOf("\"code\":200") != -1) {
					// 使用jackson解析
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					FindReportByListResponse jresponse = mapper.readValue(responseInfo.result, FindReportByListResponse.class);
					List<FindReportByListResponse.Param1> list = jresponse.getBody();
					// A null or empty body adds nothing; with resultList already cleared by the
					// filter, updateRefreshState then shows the empty hint.
					if (list != null && list.size() > 0) {
						int size = list.size();
						for (int i = 0; i < size; i++) {
							resultList.add(list.get(i));
						}
					}
				}
				updateRefreshState();
				adapter.notifyDataSetChanged();
			} catch (JsonParseException e) {
				e.printStackTrace();
				updateRefreshState();
			} catch (JsonMappingException e) {
				e.printStackTrace();
				updateRefreshState();
			} catch (IOException e) {
				e.printStackTrace();
				updateRefreshState();
			}

		}

	};

	// 操作反馈回调
	private SuccessListener operationCallback = new SuccessListener() {
		// On a 200 reply, posts InformRefreshEvent for other listeners, posts
		// InformFinishPageEvent (which this activity also receives) and finishes; any other reply
		// shows a short failure toast and the page stays open.
		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			// 如果成功，刷新列表
			if (responseInfo.result.indexOf("\"code\":200") != -1) {
				EventBus.getDefault().post(new InformRefreshEvent());
				EventBus.getDefault().post(new InformFinishPageEvent());
				finish();

			} else {// 操作失败
				ToastHelper.show(ConsultationAdviceActivity.this, R.string.ngr_consult_consultation_operation_failed, Config.shortTimeout);
			}
		}
	};

	@Override
	public void onClick(final View v) {
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.left) {
			super.finish();
		} else if (id == R.id.title || id == R.id.title_spinner) {
			// Width comes from the space_320 dimension; the popup is anchored under the title even
			// when the tap was on the arrow.
			dropdownPopup.setWidth(getResources().getDimensionPixelOffset(R.dimen.space_320));

			dropdownPopup.showAsDropDown(title);
		}

	}

	/**
	 * Missing booleans default to false and a missing clinic id to -1, which loadDetail then sends
	 * as clinicId.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void resloveIntent(Intent intent) {
		patient = (Patient) intent.getSerializableExtra("patient");
		meetClinicResultIds = (ArrayList<Integer>) intent.getSerializableExtra("meetclinicResultIds");
		status = intent.getBooleanExtra("status", false);
		isApply = intent.getBooleanExtra("isApply", false);
		hideCloseBtn = intent.getBooleanExtra("hideCloseBtn", false);
		meetClinicId = intent.getIntExtra("meetclinicId", -1);
	}

	/**
	 * Picks the empty or content view only from resultList's size, then lets refreshHandler finish
	 * its refresh cycle and reset its header.
	 */
	private void updateRefreshState() {
		if (resultList.size() == 0) {
			refreshHandler.getHintViewFrame().showEmpty(null);
		} else {
			refreshHandler.getHintViewFrame().showContent();
		}

		refreshHandler.refresh();
		refreshHandler.resetHeader();
	}

	/**
	 * Has no fields; an instance carries nothing beyond its type.
	 */
	public static class HideButtonEvent implements Serializable {
	}

	/**
	 * isApply false and not evaluated: returns with visibility untouched; isApply true and not
	 * evaluated: shown with the pingjia string; evaluated: shown with the viewevalution string
	 * whatever isApply is.
	 */
	private void updateEvaluationButton() {
		if (!isApply && !evaluated) {
			return;
		}
		evaluationText.setVisibility(View.VISIBLE);
		if (evaluated) {
			evaluationText.setText(getResources().getString(R.string.ngr_consult_consulation_evalution_viewevalution));
		} else {
			evaluationText.setText(getResources().getString(R.string.ngr_consult_consultation_evalution_pingjia));
		}
		// The listener is replaced on each call and reads the evaluated field at tap time, not a
		// copy taken here.
		evaluationText.setOnClickListener(new ClickListener() {
			@Override
			public void onClickInternal(View v) {
				ConsulationAdviceEvaluationActivity.start(ConsultationAdviceActivity.this, ConsultationAdviceActivity.this.evaluated,
						meetClinicId);
			}
		});
	}

	/**
	 * Shows the loading dialog while the detail for meetClinicId is fetched as the logged-in
	 * doctor; success copies evaStatus into evaluated and redraws the button, failure only closes
	 * the dialog, so the previous evaluated value stays.
	 */
	protected void loadDetail() {
		GetMeetclinicDetailRequest getMeetclinicDetailRequest = new GetMeetclinicDetailRequest();
		getMeetclinicDetailRequest.clinicId = meetClinicId;
		getMeetclinicDetailRequest.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();

		LoadingDialog.show(this);
		JsonHttpUtil.postRequest(getMeetclinicDetailRequest, new JsonHttpUtil.SuccessCallback() {
			@Override
			public void onSuccess(Serializable response) {
				LoadingDialog.dismiss();
				MeetClinicDetailResponse getMeetclinicDetailResponse = (MeetClinicDetailResponse) response;
				evaluated = getMeetclinicDetailResponse.meetClinic.evaStatus;
				updateEvaluationButton();
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String error) {
				LoadingDialog.dismiss();
			}
		});
	}
}
