/*
 * Searches doctors by keyword: it shows the user's past searches until a search runs, then a
 * paged, pull-to-refresh list of matching doctors. Two RecyclerViews share the screen: the history
 * list, filled by loadSearchHistory and hidden while results load, and the result list owned by a
 * RefreshHandler. search captures the keyword in refresh and load-more listeners that call
 * loadDoctors, whose results flow through showDoctors into the doctors field, whose size is also
 * the next page offset. History entries can start a search, be deleted singly or be cleared
 * together, and each successful change reloads the history from the server. Tapping a result opens
 * that doctor's profile or passes the doctor to the latest registered DoctorListener.
 */
package com.syteza.ngaridoctor.consultation.select;

import com.syteza.ngaridoctor.consult.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consultation.http.MeetClinicApi;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Activity that hosts both the search-history list and the doctor result list, switching between
 * them as the search text and requests change.
 */
public class SearchDocForCenterClinic extends SysFragmentActivity {

	/**
	 * Launches the screen with no extras; the requests read the doctor id and organ from
	 * AppSession instead.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, SearchDocForCenterClinic.class);
		context.startActivity(intent);
	}

	/**
	 * History list found in the layout; loadDoctors hides it, and loadSearchHistory shows it only
	 * when history is not empty.
	 */
	private RecyclerView recyclerView;

	private PtrClassicFrameLayout ptrFrameLayout;

	private RefreshHandler refreshHandler;

	/**
	 * Result list taken from refreshHandler, so pull-to-refresh and load-more work on it rather
	 * than on the history list.
	 */
	private RecyclerView doctorRecyclerView;

	private EditText searchEditText;

	private View historyHeaderView;

	/**
	 * Holds every loaded result page. When showDoctors first builds doctorAdapter, it passes this
	 * list in. Its size is the start offset for load-more, so it must be cleared before any
	 * request from offset zero.
	 */
	private ArrayList<Doctor> doctors = new ArrayList<>();

	BaseRecyclerViewAdapter<String> historyAdapter;

	BaseRecyclerViewAdapter<Doctor> doctorAdapter;
	boolean  hideAppointTag;
	/**
	 * Order matters: initViews must run before loadSearchHistory, because the history callbacks
	 * and showSearchHistory use recyclerView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the session refuses this activity, setup stops here and no views, listeners or
		// history request are created.
		if (!AppSession.getInstance().isActivityAllowed(this)) {
			return;
		}

		setContentViewWithHintActionBar(R.layout.ngr_consult_fragment_search_hos_remote_clinic);
		initViews();
		initSearchBar();
		loadSearchHistory();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the keyboard comes back after returning from a doctor's
		// profile.
		showKeyboard();
	}

	/**
	 * Replaces the action bar contents with a search input and cancel button and wires keyboard
	 * search and text clearing.
	 */
	private void initSearchBar() {
		mHintView.getActionBar().clear();
		mHintView.getActionBar().setTitle("");
		final View actionBarView =LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_layout_actionbar_input_remote_clinic, mHintView.getActionBar(), false);


		mHintView.getActionBar().addView(actionBarView);
		// The input is found through the activity only because the inflated bar was added to the
		// view tree on the previous line.
		searchEditText = (EditText) findViewById(R.id.edtsearchcontent);
		// Registers the cancel button so its clicks reach onClick, which closes the screen.
		setClickableItems(new int[]{R.id.btncancel});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only IME_NULL or IME_ACTION_SEARCH with a key-down event is handled,
				// so the matching key-up does not start a second search. Calls with a null event,
				// as the soft keyboard usually sends, are handled as well.
				if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					// The trimmed text is used, so "  abc " searches for "abc" and input of only
					// spaces gets the empty-search toast.
					if (!StringUtils.isEmpty(searchEditText.getText().toString().trim())) {
						search(searchEditText.getText().toString().trim());
					} else {
						ToastHelper.showShort(getString(R.string.ngr_consult_remote_clinic_search_cannot_be_null_hint));
					}
					return true;
				}

				return false;
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Tests the untrimmed text, so history reloads and the search icon returns only
				// when the box is truly empty, not when it holds spaces.
				if (StringUtils.isEmpty(searchEditText.getText().toString())) {
					loadSearchHistory();
					actionBarView.findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
				} else {
					actionBarView.findViewById(R.id.iv_search).setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * Builds the result list with refresh and load-more turned off; search turns them on once
	 * there is a keyword to repeat.
	 */
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		ptrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		refreshHandler = new RefreshHandler(ptrFrameLayout, RefreshHandler.ContentType.RecylerView);

		refreshHandler.setAutoRefresh(false);//初始化不执行刷新
		refreshHandler.setLoadMoreEnabled(false);
		refreshHandler.setRefreshEnabled(false);

		doctorRecyclerView = refreshHandler.getRecyclerView();

		DividerDecoration dividerDecoration = new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL);
		doctorRecyclerView.addItemDecoration(dividerDecoration);

	}

	/**
	 * Each call replaces both listeners, so later refreshes and load-mores always use the latest
	 * keyword.
	 */
	private void search(final String keyword) {
		doctors.clear();
		refreshHandler.setRefreshEnabled(true);
		refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing first keeps the list in step with the zero offset sent on refresh.
				doctors.clear();
				loadDoctors(keyword,0,false);
			}
		});
		refreshHandler.setLoadMoreEnabled(true);
		refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The offset is the number of doctors already loaded; after two pages of 10 the
				// next request starts at 20.
				loadDoctors(keyword,doctors.size(),true);

			}
		});
		loadDoctors(keyword,0,false);
	}

	/**
	 * isAppend chooses whether the page extends the loaded list or replaces it. The subscription
	 * ends when the activity is destroyed, so late replies do not touch released views.
	 */
	private void loadDoctors(String keyword,int start,final boolean isAppend) {
		// Hides the history list so only the loading hint and results show while a request runs.
		recyclerView.setVisibility(View.GONE);
		mHintView.showLoading();
		ApiClient.getInstance().create(MeetClinicApi.class).searchDoctorsWithHistory(AppSession.doctor.doctorId, AppSession.doctor.organ, keyword,start)
				.compose(RxSchedulers.<ArrayList<Doctor>>applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
				.subscribe(new RxObserver<ArrayList<Doctor>>() {

					@Override
					public void onNext(ArrayList<Doctor> doctors) {
						handleDoctors(doctors);
					}

					@Override
					public void onError(Throwable throwable) {
						// On failure the empty-result hint is shown in the result area, the same
						// hint used when a search finds nobody.
						refreshHandler.resetHeader();
						refreshHandler.refresh();
						mHintView.hideLoading();
						refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
						hideKeyboard();
					}

					// The doctors parameter here is the fetched page, not the field of the same
					// name.
					public void handleDoctors(ArrayList<Doctor> doctors) {
						showDoctors(doctors,isAppend);
						// 显示上拉加载更多
						if (CollectionUtils.isNotEmpty(doctors)) {
							refreshHandler.setLoadMoreEnabled(true);
						} else {
							refreshHandler.setLoadMoreEnabled(false);
						}
						refreshHandler.resetHeader();
						refreshHandler.refresh();
						mHintView.hideLoading();
						hideKeyboard();
					}
				});
	}

	/**
	 * A null page is treated as empty. The first call builds the adapter and list setup; later
	 * calls only merge the page and refresh the adapter.
	 */
	private void showDoctors(List<Doctor> doctors,boolean isAppend) {
		if (doctors == null) {
			doctors = new ArrayList<>();
		}
		if (doctorAdapter != null) {
			if (isAppend){
				this.doctors.addAll(doctors);
			}else {
				this.doctors.clear();
				this.doctors.addAll(doctors);
			}
			doctorAdapter.notifyDataSetChanged();
			// The empty hint is based on the adapter's data after merging, so an empty appended
			// page does not hide results already shown.
			if (CollectionUtils.isNotEmpty(doctorAdapter.getData())) {
				refreshHandler.getHintViewFrame().hide();
			} else {
				refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
			}
			return;
		}
		// These ids are returned from bindDataToView and compared in the click listener below,
		// which tells a photo tap from a row tap.
		final ArrayList<Integer> viewIds = new ArrayList<>();
		viewIds.add(R.id.iv_photo);
		viewIds.add(R.id.list_item);
		this.doctors.addAll(doctors);
		if (CollectionUtils.isNotEmpty(this.doctors)) {
			refreshHandler.getHintViewFrame().hide();
		} else {
			refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_consult_nodoctor, getString(R.string.ngr_consult_remote_hint_nodoctor), null);
		}

		doctorAdapter = new BaseRecyclerViewAdapter<Doctor>(this.doctors, R.layout.ngr_consult_item_select_doctor) {

			@Override
			public ArrayList<Integer> bindDataToView(VH holder, int position, Doctor data) {
				final TextView tv_attending_disease = holder.getView(R.id.tv_attending_disease);
				final TextView tv_department_hospital = holder.getView(R.id.tv_department_hospital);
				final TextView view_bager = holder.getView(R.id.view_bager);
				TextView name = holder.getView(R.id.tv_name);
				final ImageView iv_photo = holder.getView(R.id.iv_photo);

				final Doctor doctor = data;
				// A missing title becomes "", so the name never shows the word null.
				String proText = StringUtils.isEmpty(doctor.proTitleText) ? "" : doctor.proTitleText;
				name.setText(doctor.name + "  " + proText);
				if(doctor.haveAppoint.intValue() == 1 && !hideAppointTag){
					view_bager.setVisibility(View.VISIBLE);
				}else {
					view_bager.setVisibility(View.GONE);
				}
				tv_attending_disease.setText("擅长:"+ doctor.domain);
				// Department and organ are joined by two spaces, the same spacing used between
				// name and title.
				tv_department_hospital.setText(doctor.departmentText + "  "+ doctor.organText);
				DoctorUtils.displayAvatar(doctor,iv_photo);
				view_bager.setVisibility(View.GONE);
				return viewIds;
			}
		};

		doctorAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Doctor>() {
			@Override
			public void onItemClick(View v, int position, Doctor data) {
				Doctor doctor = data;
				int id = v.getId();
				if (id == R.id.iv_photo) {
					DoctorUtils.startDoctorInfo((Activity) mContext, doctor.doctorId);
				} else if (id == R.id.list_item) {
					// The chosen doctor goes to whichever DoctorListener ModuleDispatcher returns
					// as latest; this screen itself does not close here.
					ModuleDispatcher.getInstance().getLatest(DoctorListener.class).onDoctor(doctor);
				}
			}
		});

		doctorRecyclerView.setItemAnimator(new DefaultItemAnimator());
		doctorRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
		doctorRecyclerView.setAdapter(doctorAdapter);
		doctorAdapter.notifyDataSetChanged();

	}

	/**
	 * Resets the hint view and fetches this user's saved searches. Type 7 is the same value sent
	 * when deleting or clearing, so all three calls act on the same history.
	 */
	private void loadSearchHistory() {
		mHintView.reset();
		QuerySearchContentRequest request = new QuerySearchContentRequest();
		request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
		request.bussType = 7;
		JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback<QuerySearchContentResponse>() {
			@Override
			public void onSuccess(QuerySearchContentResponse body) {
				// showSearchHistory runs first because addHistoryHeader reads historyAdapter,
				// which that call creates on the first response.
				showSearchHistory(body);
				addHistoryHeader();
				if (CollectionUtils.isNotEmpty(body)) {
					recyclerView.setVisibility(View.VISIBLE);
				} else {
					recyclerView.setVisibility(View.GONE);
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int statusCode, String errorMsg) {
				// On failure the history list is simply hidden, with no message to the user.
				recyclerView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The header is inflated only when the adapter has none, so repeated reloads do not stack
	 * headers; the clear listener is set again on the same view each time.
	 */
	private void addHistoryHeader() {
		if(historyAdapter.getHeaderCount()==0){
			 historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_item_search_history_header_view, recyclerView, false);
			historyAdapter.addHeader(historyHeaderView);
		}
		historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearHistory();
			}
		});
	}

	/**
	 * Removes one saved search. The server's plain-text reply must be exactly "true" to count as
	 * success, and only then is the history reloaded.
	 */
	private void deleteHistoryItem(String mData) {
		DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
		request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
		request.searchContent = mData;
		request.bussType = 7;
		JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
			@Override
			public void onResult(final String body) {
				if (!TextUtils.isEmpty(body) && "true".equals(body)) {
					ToastHelper.showShort(getString(R.string.ngr_consult_delete_sucess));
					loadSearchHistory();
				} else {
					ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int statusCode, String errorMsg) {
				ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
			}
		});

	}

	/**
	 * Removes all saved searches of this type. As with single delete, only a "true" reply counts
	 * as success and leads to a reload.
	 */
	private void clearHistory() {
		ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
		request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
		request.bussType = 7;
		JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
			@Override
			public void onResult(final String body) {
				if (!TextUtils.isEmpty(body) && "true".equals(body)) {
					ToastHelper.showShort(getString(R.string.ngr_consult_clear_success));
					loadSearchHistory();
				} else {
					ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int statusCode, String errorMsg) {
				ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
			}
		});

	}

	/**
	 * A null list is treated as empty. Later calls swap the data into the existing adapter, so the
	 * list and its click handling are set up only once.
	 */
	private void showSearchHistory(List<String> strings) {
		if (strings == null) {
			strings = new ArrayList<>();
		}
		if (historyAdapter != null) {
			historyAdapter.setDataList(strings);
			historyAdapter.notifyDataSetChanged();
			return;
		}else {
			final ArrayList<Integer> viewIds = new ArrayList<>();
			viewIds.add(R.id.list_item);
			viewIds.add(R.id.iv_del);
			historyAdapter = new BaseRecyclerViewAdapter<String>(strings, R.layout.ngr_consult_item_search_history) {

				@Override
				public ArrayList<Integer> bindDataToView(VH holder, int position, String data) {
					TextView name = holder.getView(R.id.tv_hospital);
					name.setText(data);
					return viewIds;
				}
			};

			historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
				@Override
				public void onItemClick(View v, int position, String data) {
					String mData = data;
					int id = v.getId();
					// The delete icon removes the entry; a tap anywhere else on the row that is
					// registered as list_item reruns that search.
					if (id == R.id.iv_del) {
						deleteHistoryItem(mData);
					} else if (id == R.id.list_item) {
						// Setting the text also fires the text watcher; for non-empty text that
						// only hides the search icon. The cursor is then moved to the end.
						searchEditText.setText(mData);
						if (!StringUtils.isEmpty(mData)) {
							searchEditText.setSelection(mData.length());
						}
						search(mData);
					}
				}
			});

			recyclerView.setItemAnimator(new DefaultItemAnimator());
			recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
			DividerDecoration dividerDecoration = new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL);
			recyclerView.addItemDecoration(dividerDecoration);
			recyclerView.setAdapter(historyAdapter);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The cancel button is the only registered id, so other clicks are ignored.
		if (id == R.id.btncancel) {
			finish();
		}
	}

	/**
	 * Focuses the input, then asks for the soft keyboard 300 ms later on the main thread instead
	 * of straight away.
	 */
	private void showKeyboard() {
		searchEditText.requestFocus();


		Observable.timer(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						showInput(aLong);
					}

					public void showInput(Long aLong) {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(searchEditText, 0);
					}
				});


	}

	/**
	 * Uses the input's window token, so the keyboard is closed for the window that holds the
	 * search box; loadDoctors calls this once each request ends.
	 */
	private void hideKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}
}
