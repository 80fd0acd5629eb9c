/*
 * Lets a doctor search hospitals by name and pick one, showing their saved search history from the
 * server while the input is empty. onActivityCreated sets up both lists and the search bar, then
 * loads history; a keyboard search or a tapped history row runs searchOrgans, whose results fill
 * the second list. Clearing the input reloads history, and deleting one entry or clearing all
 * reloads it again once the server answers "true". Tapping a result row posts the chosen Organ on
 * EventBus and closes the screen. bussType from the arguments is mapped to the request codes each
 * server call expects.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysImageSizeConfig;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.http.request.ClearSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.DeleteSearchContentHistoryRequest;
import com.syteza.ngaridoctor.http.request.QueryOrganByDetailTypeRequest;
import com.syteza.ngaridoctor.http.request.QuerySearchContentRequest;
import com.syteza.ngaridoctor.http.response.QueryOrganByDetailTypeResponse;
import com.syteza.ngaridoctor.http.response.QuerySearchContentResponse;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Organ;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索医院
 */
public class SearchHospitalForCCFragment extends SysFragment {

	private Context context;
	/**
	 * Read from the "mBussType" argument with default 1; only the values 4 and 2 change any
	 * request field, so with 1 the type codes stay at whatever the request classes start with.
	 */
	private int bussType;
	private RecyclerView resultRecyclerView;
	BaseRecyclerViewAdapter<Organ> organAdapter;
	private RecyclerView historyRecyclerView;
	BaseRecyclerViewAdapter<String> historyAdapter;
	private EditText searchEdit;
	/**
	 * Latest successful search response, written in searchOrgans and not read anywhere in this
	 * class.
	 */
	QueryOrganByDetailTypeResponse organResponse;
	private PtrClassicFrameLayout refreshLayout;
	private RefreshHandler refreshHandler;
	private View historyHeaderView;

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the arguments in onCreate so bussType is set before any request is built in
		// onActivityCreated.
		bussType = getArguments().getInt("mBussType", 1);
		context = getActivity();
	}


	@Override
	public void initView(LayoutInflater inflater,
	                     ViewGroup container, Bundle savedInstanceState) {
	}

	@Override
	public int getLayoutResource() {
		return R.layout.ngr_consult_fragment_search_hos_remote_clinic;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the session is not enabled, nothing is initialised: no views are looked up, no
		// listeners are set and no history is fetched.
		if (!AppSession.getInstance().isEnabled()) {
			return;
		}
		// Order matters: loadSearchHistory's callback uses historyRecyclerView, which
		// initRecyclerViews looks up, and the search bar must exist before any text events fire.
		initRecyclerViews();
		initSearchBar();
		loadSearchHistory();
	}

	/**
	 * 初始化recyclerviews
	 */
	private void initRecyclerViews() {
		historyRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recyclerview);
		refreshLayout = (PtrClassicFrameLayout) mRootView.findViewById(R.id.rotate_header_list_view_frame);
		// The result list lives inside the pull-to-refresh frame and is obtained from
		// RefreshHandler, with auto refresh, pull refresh and load more all switched off so it
		// acts as a plain list.
		refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
		refreshHandler.setAutoRefresh(false);
		refreshHandler.setLoadMoreEnabled(false);
		refreshHandler.setRefreshEnabled(false);
		resultRecyclerView = refreshHandler.getRecyclerView();
		// The decoration is added here once, because showOrgans can run many times and would
		// otherwise stack dividers.
		resultRecyclerView.setBackgroundColor(getContext().getResources().getColor(R.color.ngr_windowBackground));
		resultRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
	}

	/**
	 * 初始化搜索栏
	 */
	private void initSearchBar() {
		// The action bar is cleared and given an inflated input layout, so the edit box and cancel
		// button are looked up only after addView.
		mRootHintView.getActionBar().reset();
		mRootHintView.getActionBar().setTitle("");
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_layout_actionbar_input_remote_clinic, mRootHintView.getActionBar(), false);
		mRootHintView.getActionBar().addView(view);
		searchEdit = (EditText) findViewById(R.id.edtsearchcontent);
		searchEdit.setHint(getResources().getString(R.string.ngr_consult_remote_clinic_search_hint));
		// Registers the cancel button so its clicks reach onClick, which finishes the screen.
		setClickableItems(new int[]{R.id.btncancel});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search action starts a search with or without a KeyEvent; IME_NULL does so
				// only when it carries a KeyEvent. Anything else returns false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (actionId == EditorInfo.IME_NULL && event != null)) {
					// The input is trimmed before the check and before searching, so "  abc "
					// searches "abc" and all-space input shows the cannot-be-empty toast.
					if (!StringUtils.isEmpty(searchEdit.getText().toString().trim())) {
						searchOrgans(searchEdit.getText().toString().trim());
					} else {
						ToastHelper.showShort(getString(R.string.ngr_consult_remote_clinic_search_cannot_be_null_hint));

					}
					// Returning true consumes the key for both valid and empty input, so the
					// keyboard does not also run its default action.
					return true;
				}
				return false;
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Fires on every edit, but history is refetched only when the box becomes empty,
				// so deleting the last character brings the history list back.
				if (StringUtils.isEmpty(searchEdit.getText().toString())) {
					loadSearchHistory();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * 显示搜索结果的医院列表
	 *
	 * @param list
	 */
	private void showOrgans(List<Organ> list) {
		// A null list is replaced by an empty one so the adapter never holds null and the
		// empty-hospital hint is shown.
		if (list == null) {
			list = new ArrayList();
		}
		if (CollectionUtils.isNotEmpty(list)) {
			this.mRootHintView.showContent();
		} else {
			this.mRootHintView.showEmpty(R.drawable.ngr_consult_icon_empty_hospital, getString(R.string.ngr_consult_remote_hint_nohospital), null);
		}
		// After the first search the adapter already exists, so only its data is swapped and the
		// layout manager and listener are not set again.
		if (organAdapter != null) {
			organAdapter.setDataList(list);
			organAdapter.notifyDataSetChanged();
			return;
		}
		// Every row returns this same list of two ids, which are exactly the ids the click
		// listener below tells apart.
		final ArrayList<Integer> viewIds = new ArrayList<>();
		viewIds.add(R.id.iv_photo);
		viewIds.add(R.id.list_item);
		organAdapter = new BaseRecyclerViewAdapter<Organ>(list, R.layout.ngr_consult_item_select_hospital) {

			@Override
			public ArrayList bindDataToView(VH vh, int position, Organ organ) {
				return bindOrganView(vh, position, organ);
			}

			public ArrayList<Integer> bindOrganView(VH vh, int position,
			                                        Organ organ) {
				final TextView tv_locatione = (TextView) vh.getView(R.id.tv_locatione);
				final TextView tv_level = (TextView) vh.getView(R.id.tv_level);
				final TextView tv_name = (TextView) vh.getView(R.id.tv_name);
				final ImageView iv_photo = (ImageView) vh.getView(R.id.iv_photo);
				// The image address is built as Config.apiUrl + organ photo + the organ image size
				// suffix; the default hospital picture shows while loading and on error.
				Glide.with(context)
						.load(Config.apiUrl + organ.getPhoto() + SysImageSizeConfig.OrganImage)
						.placeholder(R.drawable.ngr_consult_photo_hospital)
						.error(R.drawable.ngr_consult_photo_hospital).into(iv_photo);
				tv_name.setText(organ.shortName);
				tv_locatione.setText(organ.address);
				tv_level.setText(organ.getGradeText());
				return viewIds;
			}
		};
		organAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Organ>() {

			@Override
			public void onItemClick(View view, int position, Organ organ) {
				int id = view.getId();
				if (id == R.id.iv_photo) {
					// Tapping the photo opens the hospital home page for that organId and keeps
					// this screen open.
					ARouter.getInstance().build("/select/hospitalhome").withInt("organId", organ.organId).navigation();
				} else if (id == R.id.list_item) {
					// Tapping the row hands the chosen Organ to whoever listens on EventBus, then
					// closes this screen.
					EventBus.getDefault().post(organ);
					finish();
				}
			}
		});
		resultRecyclerView.setItemAnimator(new DefaultItemAnimator());
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		resultRecyclerView.setLayoutManager(layoutManager);
		resultRecyclerView.setAdapter(organAdapter);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btncancel) {
			finish();
		}
	}


	/**
	 * 根据输入的内容搜索医院列表
	 *
	 * @param content
	 */
	private void searchOrgans(String content) {
		// History is hidden before the request so only the loading state and then the results or
		// empty hint are visible.
		historyRecyclerView.setVisibility(View.GONE);
		this.mRootHintView.showLoading();
		QueryOrganByDetailTypeRequest request = new QueryOrganByDetailTypeRequest();
		request.searchContent = content;
		// bussType 4 sends search type 2 and bussType 2 sends type 1; any other bussType leaves
		// type unset.
		if (bussType == 4) {
			request.type = 2;
		} else if (bussType == 2) {
			request.type = 1;
		}
		JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
			@Override
			public void onSuccess(Serializable serializable) {
				QueryOrganByDetailTypeResponse result = (QueryOrganByDetailTypeResponse) serializable;
				organResponse = result;
				// The response is passed straight to showOrgans as the list of hospitals;
				// hideLoading is called after the list is shown.
				showOrgans(result);
				mRootHintView.hideLoading();
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String msg) {
				mRootHintView.hideLoading();
				// A failed search looks the same to the user as a search with no hits.
				mRootHintView.showEmpty(R.drawable.ngr_consult_icon_empty_hospital, getString(R.string.ngr_consult_remote_hint_nohospital), null);
			}
		});
	}

	/**
	 * 加载搜索历史
	 */
	private void loadSearchHistory() {
		// Switches the hint view back to content first, so an earlier loading or empty state does
		// not cover the history list.
		this.mRootHintView.showContent();
		QuerySearchContentRequest request = new QuerySearchContentRequest();
		request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
		// History requests map bussType 4 to 2 and 2 to 6; delete and clear use the same mapping
		// so they act on the same history.
		if (bussType == 4) {
			request.bussType = 2;
		} else if (bussType == 2) {
			request.bussType = 6;
		}
		JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
			@Override
			public void onSuccess(Serializable serializable) {
				QuerySearchContentResponse result = (QuerySearchContentResponse) serializable;
				// showSearchHistory must run before addHistoryHeader, because it creates
				// historyAdapter on the first load and addHistoryHeader reads it.
				showSearchHistory(result);
				addHistoryHeader();
				// The list stays hidden when history is empty, so the header with its clear button
				// is not shown alone.
				if (CollectionUtils.isNotEmpty(result)) {
					historyRecyclerView.setVisibility(View.VISIBLE);
				} else {
					historyRecyclerView.setVisibility(View.GONE);
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String msg) {
				historyRecyclerView.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * 添加头布局到历史搜索记录中
	 */
	private void addHistoryHeader() {
		// The header is inflated and added only once; later calls reuse the stored
		// historyHeaderView and just set its clear listener again.
		if (historyAdapter.getHeaderCount() == 0) {
			historyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_consult_item_search_history_header_view, historyRecyclerView, false);
			historyAdapter.addHeader(historyHeaderView);
		}
		historyHeaderView.findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchHistory();
			}
		});
	}

	/**
	 * 删除历史搜索记录
	 *
	 * @param searchContent
	 */
	private void deleteSearchHistory(String searchContent) {
		DeleteSearchContentHistoryRequest request = new DeleteSearchContentHistoryRequest();
		request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
		request.searchContent = searchContent;

		if (bussType == 4) {
			request.bussType = 2;
		} else if (bussType == 2) {
			request.bussType = 6;
		}
		JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
			@Override
			public void onResult(String result) {
				// Only the exact body "true" counts as success; an empty or any other body shows
				// the delete-failed toast and leaves the list as it is.
				if (!TextUtils.isEmpty(result) && "true".equals(result)) {
					ToastHelper.showShort(getString(R.string.ngr_consult_delete_sucess));
					// On success history is fetched again from the server rather than removed
					// locally, so the list matches the server.
					loadSearchHistory();
				} else {
					ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String msg) {
				ToastHelper.showShort(getString(R.string.ngr_consult_delete_fail));
			}
		});
	}

	/**
	 * 清楚历史搜索记录
	 */
	private void clearSearchHistory() {
		ClearSearchContentHistoryRequest request = new ClearSearchContentHistoryRequest();
		request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
		if (bussType == 4) {
			request.bussType = 2;
		} else if (bussType == 2) {
			request.bussType = 6;
		}
		JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
			@Override
			public void onResult(String result) {
				// Same rule as deletion: only "true" shows the cleared toast and reloads history,
				// which then comes back empty and hides the list.
				if (!TextUtils.isEmpty(result) && "true".equals(result)) {
					ToastHelper.showShort(getString(R.string.ngr_consult_clear_success));
					loadSearchHistory();
				} else {
					ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
				}
			}
		}, new JsonHttpUtil.FailCallback() {
			@Override
			public void onFail(int code, String msg) {
				ToastHelper.showShort(getString(R.string.ngr_consult_clear_fail));
			}
		});

	}

	/**
	 * 展示历史搜索记录
	 *
	 * @param list
	 */
	private void showSearchHistory(List<String> list) {
		if (list == null) {
			list = new ArrayList<>();
		}
		// Later loads only replace the data, so the divider decoration below is added once, when
		// the adapter is created.
		if (historyAdapter != null) {
			historyAdapter.setDataList(list);
			historyAdapter.notifyDataSetChanged();
			return;
		}
		// Both ids are returned for every row so the click listener can tell a tap on the row from
		// a tap on the delete icon.
		final ArrayList<Integer> viewIds = new ArrayList<>();
		viewIds.add(R.id.list_item);
		viewIds.add(R.id.iv_del);
		historyAdapter = new BaseRecyclerViewAdapter<String>(list, R.layout.ngr_consult_item_search_history) {

			@Override
			public ArrayList bindDataToView(VH vh, int position, String historyContent) {
				return bindHistoryView(vh, position, historyContent);
			}

			/**
			 * 绑定历史记录的控件
			 * @param vh
			 * @param position
			 * @param historyContent
			 * @return
			 */
			public ArrayList<Integer> bindHistoryView(VH vh, int position, String historyContent) {

				TextView tv_hospital = (TextView) vh.getView(R.id.tv_hospital);
				tv_hospital.setText(historyContent);

				return viewIds;
			}
		};
		historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {

			@Override
			public void onItemClick(View view, int position, String historyContent) {
				int id = view.getId();
				if (id == R.id.iv_del) {
					deleteSearchHistory(historyContent);
				} else if (id == R.id.list_item) {
					// Setting the text fires the TextWatcher, but the text is not empty so history
					// is not reloaded; the cursor is then moved to the end of the text.
					searchEdit.setText(historyContent);
					if (!StringUtils.isEmpty(historyContent)) {
						searchEdit.setSelection(historyContent.length());
					}
					//进行搜索操作
					searchOrgans(historyContent);
				}
			}
		});
		historyRecyclerView.setItemAnimator(new DefaultItemAnimator());
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		historyRecyclerView.setLayoutManager(layoutManager);
		historyRecyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		historyRecyclerView.setAdapter(historyAdapter);
	}

}
