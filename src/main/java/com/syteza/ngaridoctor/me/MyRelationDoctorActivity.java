/*
 * Shows a paged list of doctors related to a given doctor id and opens a doctor's info page when a
 * row is tapped. onCreate builds the list, requests the first page from offset 0 and registers for
 * InformRefreshEvent. Each successful response adds the returned doctors to the shared doctors
 * list that the adapter displays. Both callbacks end in updateEmptyState, which sets the hint view
 * and clears the loadingMore flag. Load-more passes the current list size as the offset, and an
 * empty page turns load-more off until the next refresh event.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.FindRelationDoctorListStartRequest;
import com.syteza.ngaridoctor.event.InformRefreshEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.response_legency.FindRelationDoctorListStartResponse;
import com.syteza.ngaridoctor.me.data.MyRelationDoctorListAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MyRelationDoctorActivity extends SysFragmentActivity
{
	private MyRelationDoctorListAdapter<Doctor> adapter;
	private LinearLayoutManager layoutManager;

	/**
	 * The id is passed under the "doctorId" extra, which resloveIntent reads back into doctorId.
	 */
	public static void start(Context context, int doctorId)
	{
		Intent intent = new Intent(context, MyRelationDoctorActivity.class);
		intent.putExtra("doctorId", doctorId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_relation_doctor, R.id.topbar_fragment, -1);
		// The list must exist before setupList, because the adapter and the load-more listener
		// hold this same instance; later loads add to it in place.
		doctors = new ArrayList<Doctor>();
		setupList(doctors);
		loadDoctors(0, true);
		EventBus.getDefault().register(this);

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Reloads from scratch: the list is emptied and the adapter told at once so no stale rows
	 * remain, load-more is re-enabled because an earlier empty page may have turned it off, and
	 * loading restarts at offset 0.
	 */
	public void onEventMainThread(InformRefreshEvent event)
	{
		doctors.clear();
		adapter.notifyDataSetChanged();
		refreshHandler.setLoadMoreEnabled(true);
		loadDoctors(0, true);
	}

	@Override
	public void handle(View v, Object data)
	{
		if (v == null)
			return;

		switch (v.getId())
		{
			case R.id.left: {
				this.finish();
				break;
			}
		}
	}

	private RefreshHandler refreshHandler;
	private PtrClassicFrameLayout ptrFrame;

	private void setupList(final List<Doctor> doctors)
	{

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);

		refreshHandler.setAutoRefresh(false);
		refreshHandler.setLoadMoreEnabled(true);
		// Pull-to-refresh is off, so new rows come only from load-more, and full reloads come only
		// through InformRefreshEvent.
		refreshHandler.setRefreshEnabled(false);

		refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
			@Override
			public void onLoadMore()
			{
				// Blocks a second request while one is in flight; updateEmptyState clears the flag
				// when either callback finishes.
				if (loadingMore)
					return;

				loadingMore = true;

				// The offset equals the rows already held, e.g. after two pages of 10 doctors the
				// next request starts at 20.
				int skip = doctors.size();
				loadDoctors(skip, false);
			}
		});

		RecyclerView groupList = refreshHandler.getRecyclerView();

		adapter = new MyRelationDoctorListAdapter<Doctor>(doctors, R.layout.item_group_member);
		groupList.setAdapter(adapter);
		layoutManager = new LinearLayoutManager(this);
		groupList.setLayoutManager(layoutManager);
		groupList.setItemAnimator(new DefaultItemAnimator());
		groupList.setHasFixedSize(true);

		groupList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.horizontalDivider)));
		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View itemView, int postition, Object item)
			{
				onDoctorClick(itemView, postition, (Doctor) item);
			}

			public void onDoctorClick(View itemView, int pos, Doctor doctor)
			{
				Doctor item = doctors.get(pos);
				DoctorUtils.startDoctorInfo(MyRelationDoctorActivity.this, item.getDoctorId());
			}
		});
	}

	/**
	 * Set from the "doctorId" extra, or -1 if the extra is absent; sent with every list request.
	 */
	private int doctorId;
	private boolean loadingMore;
	/**
	 * start is the number of doctors to skip; the result arrives in successCallback or
	 * failCallback.
	 */
	protected void loadDoctors(int start, boolean showProgressDialog)
	{
		FindRelationDoctorListStartRequest action = new FindRelationDoctorListStartRequest(this, doctorId, start);
		action.setSuccessListener(successCallback);
		action.setFailureListener(failCallback);
		action.sendRequest();
		if (showProgressDialog)
			refreshHandler.getHintViewFrame().showLoading();

	}

	@Override
	public void onClick(View v)
	{

	}

	private List<Doctor> doctors;
	/**
	 * A failed request leaves the list unchanged and only resets the hint view and the loading
	 * flag.
	 */
	private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {

		@Override
		public void processFail(int errorCode, String errorMsg)
		{
			updateEmptyState();
		}

	};

	private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {

		@Override
		public void processSuccess(ResponseInfo<String> responseInfo)
		{

			List<Doctor> result = null;
			ObjectMapper mapper = Config.jsonMapper;
			try
			{
				// Success is detected by searching the raw JSON text for the code field before
				// parsing; any other response shows a general error toast but still reaches
				// updateEmptyState.
				if (responseInfo.result.indexOf("\"code\":200") != -1)
				{ //成功
					// The date format is set on the shared Config.jsonMapper so that timestamp
					// fields in the body parse with this pattern.
					mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					FindRelationDoctorListStartResponse response = mapper.readValue(responseInfo.result, FindRelationDoctorListStartResponse.class);
					result = response.getBody();
					if (result != null)
					{
						doctors.addAll(result);
					}
					// An empty page means there are no more doctors, so load-more is turned off; a
					// null body leaves it on.
					if (result != null && result.size() == 0)
					{
						refreshHandler.setLoadMoreEnabled(false);
					}
				}
				else
				{
					ToastHelper.showInContext(MyRelationDoctorActivity.this, getString(R.string.general_error), Config.shortTimeout);
				}
				updateEmptyState();
				adapter.notifyDataSetChanged();
			}
			catch (JsonParseException e)
			{
				e.printStackTrace();
				updateEmptyState();
			}
			catch (JsonMappingException e)
			{
				e.printStackTrace();
				updateEmptyState();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				updateEmptyState();
			}

		}

	};

	@Override
	public void resloveIntent(Intent intent)
	{
		this.doctorId = intent.getIntExtra("doctorId", -1);
	}

	@Override
	public Object getInstanceParam(Object fragment)
	{
		// Only the top bar gets parameters (back icon and title); every other fragment gets null.
		if (fragment.getClass() == TopbarFragment.class)
		{
			TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
			param.setLayoutId(R.layout.fragment_bar_top_1);
			param.setLeftId(R.drawable.ngr_entrysource_back_white);

			String text = getText(R.string.my_fav_doctor).toString();
			param.setText(text);

			return param;
		}
		return null;
	}

	/**
	 * Runs at the end of every response. It shows the empty hint when no doctors are held, e.g.
	 * after a first page that failed or came back empty, and otherwise hides the hint. It then
	 * ends the refresh state and clears loadingMore so the next load-more can run.
	 */
	private void updateEmptyState()
	{

		if (doctors.size() == 0)
		{
			refreshHandler.getHintViewFrame().showEmpty(R.drawable.nodoctor, "没有医生", null);
		}
		else
		{
			refreshHandler.getHintViewFrame().hide();
		}
		refreshHandler.refresh();
		refreshHandler.resetHeader();
		loadingMore = false;
	}
}
