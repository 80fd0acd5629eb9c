/*
 * Lists a patient's previously filled assessment forms, fetched a page at a time into historyList,
 * which FollowUpHistoryAdapter renders inside a pull-to-refresh frame. startIndex is the paging
 * offset shared by pull-to-refresh, load-more, deletion and the EventBus reload; each of these
 * resets, advances, decrements or rolls it back around loadForms. Tapping a row opens the form
 * either with a send-to-patient event or in a web view, depending on canSendToPatient. A long
 * press confirms and deletes that answer. EventBus registration in onCreate is paired with
 * unregistering in onDestroy.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.event.SendFollowupEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetHistoryFormRequest;
import com.syteza.ngaridoctor.http.response.GetHistoryList;
import com.syteza.ngaridoctor.patient.data.FollowUpHistoryAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryFormActivity extends SysFragmentActivity {

	private String mpiId;
	private String assessId;
	int assessType;
	private int departmentId;
	private int organId;
	private int doctorId;
	/**
	 * Cleared only when nothing at all has loaded, and set when the list reaches ten rows;
	 * load-more returns early while it is false.
	 */
	private boolean hasMore = true;
	private String patientName;
	/**
	 * Owned here and handed to the adapter, so every add, remove or clear must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<com.syteza.ngaridoctor.http.response.GetHistoryList> historyList;
	private String htmlAddress = "";
	private String assessHisId;
	private FollowUpHistoryAdapter adapter;
	private PtrClassicFrameLayout ptrFrame;
	public static int typeAll = 0;
	public static int typeSurvey = 1;
	public static int typeFollowUp = 2;
	public static int typeOther = 0;
	public static int typeUnknown = 0;
	/**
	 * Sent as the request limit. The load-more step and the onFail rollback use a literal 10, so
	 * paging stays aligned only while this is 10.
	 */
	public static int pageSize = 10;
	RefreshHandler refreshHandler;
	private ListView listView;
	/**
	 * Offset of the next page to request from the server.
	 */
	public int startIndex = 0;
	/**
	 * Set while a load-more request is in flight so repeated triggers are dropped; finishRefresh
	 * clears it after success or failure.
	 */
	private boolean loadingMore;
	boolean canSendToPatient;
	
	/**
	 * The extra keys must match those read in initData, where assessType falls back to 3 when
	 * absent.
	 */
	public static void start(Context context, String mpiId, String name, int assessType, boolean canToPatient) {
		Intent intent = new Intent(context, HistoryFormActivity.class);
		intent.putExtra("canSendToPatient", canToPatient);
		intent.putExtra("mpiId", mpiId);
		intent.putExtra("assessType", assessType);
		intent.putExtra("mPatientName", name);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState, R.layout.ngr_patient_activity_followup_formlist, R.id.topbar_fragment, - 1);
	    historyList = new ArrayList<>();
	    initData();
	    initListView();
	    // Only this first load and the EventBus reload show the loading dialog; pull-to-refresh
	    // and load-more pass false.
	    loadForms(true);
	    EventBus.getDefault().register(this);
	}
	
	private void initData() {
	    Intent intent = getIntent();
	    mpiId = intent.getStringExtra("mpiId");
	    // 3 is the fallback, and the same comparison with 3 later picks the type code put into the
	    // send event.
	    assessType = intent.getIntExtra("assessType", 3);
	    patientName = intent.getStringExtra("mPatientName");
	    canSendToPatient = getIntent().getBooleanExtra("canSendToPatient", false);
	    this.doctorId = AppSession.doctor.doctorId;
	    AppSession.getInstance();
	    this.organId = AppSession.doctor.getOrgan();
	    // A null department is sent as 0.
	    if (AppSession.doctor.department == null) {
        	departmentId = 0;
	    } else {
        	this.departmentId = AppSession.doctor.department;
	    }
	    
	}
	
	private void initListView() {
	    ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.rotate_header_list_view_frame);
	    refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
	    refreshHandler.setAutoRefresh(false);
	    refreshHandler.setLoadMoreEnabled(true);
	    refreshHandler.setRefreshEnabled(true);
	    refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
	        @Override
	        public void onRefresh() {
	            // Pull-to-refresh starts over from offset 0 and empties the list before the
	            // request. It re-enables load-more, which an earlier short or empty page may have
	            // turned off.
	            startIndex = 0;
	            historyList.clear();
	            adapter.notifyDataSetChanged();
	            refreshHandler.setLoadMoreEnabled(true);
	            loadForms(false);
	        }
	    });
	    refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
	        @Override
	        public void onLoadMore() {
	            if (loadingMore) {
	                return;
	            }
	            if (!hasMore) {
	                return;
	            }
	            LogUtils.i("sIndex++++" + startIndex);
	            loadingMore = true;
	            // Advances one page before loading, for example from 10 to 20 after two pages.
	            // onFail subtracts 10 again, so the same page is requested on retry.
	            startIndex += 10;
	            loadForms(false);
	        }
	    });
	    listView = refreshHandler.getListView();
	    adapter = new FollowUpHistoryAdapter(HistoryFormActivity.this, historyList);
	    listView.setAdapter(adapter);
	    listView.setScrollbarFadingEnabled(true);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // The clicked row's ids and address are copied into the activity fields before the
	            // target screen is chosen.
	            assessId = historyList.get(position).assessId;
	            htmlAddress = historyList.get(position).htmlAddress;
	            assessHisId = historyList.get(position).assessHisId;
	            String assessName = historyList.get(position).assessName;
	            GetHistoryList item = historyList.get(position);
	            if (canSendToPatient) {
	                // The type code depends only on whether assessType is 3.
	                String type = assessType == 3 ? "91" : "92";
	                FollowupFormDetail.startWithSendEvent(getActivity(), htmlAddress,
	                        new SendFollowupEvent(htmlAddress, assessId, assessName, type));
	            } else {
	                WebViewFormActivity.start(HistoryFormActivity.this, htmlAddress, "", assessHisId);
	            }
	
	        }
	    });
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
	            ConfirmDialog.AlertDialogBuilder alertDialog = new ConfirmDialog.AlertDialogBuilder(HistoryFormActivity.this);
	            alertDialog.setMessage(getResources().getString(R.string.ngr_patient_delete_form));
	            alertDialog.setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	
	            alertDialog.setConfirmButton(R.string.ngr_patient_confirm, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    deleteForm(position);
	                    dialog.dismiss();
	                }
	            });
	            final ConfirmDialog dialog = alertDialog.create();
	            // Button colors are applied from the show listener, so they are set once the
	            // dialog is displayed.
	            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	                @Override
	                public void onShow(DialogInterface dialogInterface) {
	                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(HistoryFormActivity.this, R.color.ngr_textColorPrimary));
	                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(HistoryFormActivity.this, R.color.textColorBlue));
	
	                }
	            });
	            dialog.show();
	            return true;
	        }
	    });
	
	}
	
	/**
	 * Receives string events from EventBus. Only updateform clears the list and reloads from
	 * offset 0 with the loading dialog.
	 */
	public void onEventMainThread(String info) {
		if (info.equals("updateform")) {
			startIndex = 0;
			historyList.clear();
			loadForms(true);
		}
		
	}
	
	/**
	 * position is the row index at the time of the long press. The request is bound to the
	 * activity lifecycle and ends on destroy.
	 */
	private void deleteForm(final int position) {
		LoadingDialog.show(this);
		ApiClient.getInstance().create(PatientExtraHttpApi.class)
			.deleteFormAnswer(AppSession.doctorId, historyList.get(position).assessHisId)
			.compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
			.subscribe(new RxObserver() {
				@Override
				public void onNext(Object o) {
					Boolean isSuccess = (Boolean) o;
					handleDeleteResult(isSuccess);
				}
				@Override
				public void onError(Throwable e) {
					LoadingDialog.dismiss();
				}
				@Override
				public void onComplete() {
				}
				
				public void handleDeleteResult(Boolean isSuccess) {
					LoadingDialog.dismiss();
					if (isSuccess != null && isSuccess) {
						historyList.remove(position);
						// Shifts the offset back one so the next page skips no row. After two
						// pages startIndex is 10 and 20 rows are shown; deleting one leaves 19
						// rows and startIndex 9, so the next load-more asks from 19.
						startIndex -= 1;
						adapter.notifyDataSetChanged();
					} else {
						ToastHelper.show("删除失败,请稍后再试", Toast.LENGTH_SHORT);
					}
				}
			});
	}
	
	/**
	 * Requests one page starting at startIndex with limit pageSize, for this doctor, patient and
	 * assessType. Results are appended to historyList, never replacing it, so callers reset
	 * startIndex and clear the list first when starting over.
	 */
	public void loadForms(boolean showLoading) {
		GetHistoryFormRequest getHistory = new GetHistoryFormRequest();
		getHistory.appId = 0;
		getHistory.doctId = AppSession.doctor.getDoctorId();
		getHistory.userId = mpiId;
		getHistory.assessType = String.valueOf(assessType);
		getHistory.writeType = "";
		getHistory.mDate = null;
		getHistory.start = startIndex;
		getHistory.limit = pageSize;
		JsonHttpUtil.postRequest(getHistory, new JsonHttpUtil.SuccessCallback() {
			@Override
			public void onSuccess(Serializable data) {
				ArrayList<GetHistoryList> historyLists = (ArrayList<GetHistoryList>) data;
				handleHistoryList(historyLists);
			}
			
			public void handleHistoryList(ArrayList<GetHistoryList> historyLists) {
				refreshHandler.getHintViewFrame().showContent();
				// An empty page turns off load-more. Only when nothing has loaded at all does it
				// also show the empty view and clear hasMore.
				if (historyLists == null || historyLists.size() <= 0) {
					refreshHandler.setLoadMoreEnabled(false);
					if (historyList.size() == 0) {
						refreshHandler.setLoadMoreEnabled(false);
						hasMore = false;
						refreshHandler.getHintViewFrame().showEmptyView((View.OnClickListener) null);
					}
				} else {
					historyList.addAll(historyLists);
					// Compares the whole list, not this page, with 10. A first page of 7 rows
					// disables load-more, while a page of 3 after 10 rows leaves it on until a
					// later empty page.
					if (historyList.size() < 10) {
						refreshHandler.setLoadMoreEnabled(false);
					} else {
						hasMore = true;
					}
				}
				
				adapter.notifyDataSetChanged();
				finishRefresh();
				
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int errorCode, String msg) {
				refreshHandler.getHintViewFrame().showEmptyView((View.OnClickListener) null);
				if (loadingMore) {
					// Rolls back the advance made in onLoadMore, so a retry requests the same
					// page.
					startIndex -= 10;
				}
				finishRefresh();
				
			}
		});
		// The dialog is shown after posting; both callbacks end in finishRefresh, which dismisses
		// it.
		if (showLoading) {
			LoadingDialog.show(this);
		}
	}
	
	@Override
	public void handle(View view, Object data) {
		if (view != null) {
			if (view.getId() == R.id.left) {
				super.finish();
			}
		}
	}
	
	@Override
	public Object getInstanceParam(Object fragmentClass) {
		TopbarFragment.TopbarParam topbarParam = null;
		if (fragmentClass.getClass() == TopbarFragment.class) {
			topbarParam = new TopbarFragment.TopbarParam();
			topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
			topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
			topbarParam.setText(getString(R.string.ngr_patient_followup_lishibiaodan));
		}
		return topbarParam;
	}
	
	/**
	 * Shared ending for success and failure: it stops the refresh state, clears loadingMore so
	 * load-more can fire again, and dismisses the loading dialog.
	 */
	private void finishRefresh() {
		refreshHandler.refresh();
		refreshHandler.resetHeader();
		loadingMore = false;
		LoadingDialog.dismiss();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
