/*
 * Lists the members of one doctor's group page by page, dropping rows whose group leader value is
 * 1. init takes the layout and doctorId from GroupMemberListParam, and onCreateView loads the
 * first page. Further pages come through onLoadMore, which adds a footer and posts a delayed
 * message to the handler. The loading flag, pageOffset and noMoreData are shared between
 * onLoadMore, the handler and the two network callbacks. An InfoTextEvent from member management
 * clears the list and starts again from offset 0.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorGroupByDoctorFetch;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorGroupAndDoctorByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorGroupAndDoctorByDoctorIdResponse.Body;
import com.syteza.ngaridoctor.me.data.GroupMemberListAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 团队成员列表
 */
public class GroupMemberListFragment extends SysFragment {

	private View rootView;
	private GroupMemberListAdapter<Body> adapter;
	private int doctorId;
	private List<Body> members;
	private LinearLayoutManager layoutManager;
	private View footerView;
	/**
	 * Count of rows received from the server, leaders included, so it can differ from
	 * members.size(). For example, a page of 10 containing one leader adds 9 rows but moves the
	 * offset by 10.
	 */
	private int pageOffset;
	/**
	 * Set once a successful reply has a missing or empty body, and cleared only by the reload in
	 * the InfoTextEvent handler.
	 */
	private boolean noMoreData;
	/**
	 * True means no paged load is running and a new one may start. onLoadMore sets it to false,
	 * and both callbacks set it back to true.
	 */
	private boolean loading = true;
	/**
	 * Message 0 loads the next page from the current pageOffset; onLoadMore posts it with a 500 ms
	 * delay.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadMembers(pageOffset);
			}
		};
	};

	@Override
	protected void init(Object objParam) {
		GroupMemberListParam param = (GroupMemberListParam) objParam;
		layoutId = param.getLayoutId();
		doctorId = param.getDoctorId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// The footer is inflated once, then added to the adapter when a page load starts and
		// removed when a reply arrives.
		footerView = View.inflate(mActivity, R.layout.view_list_footer, null);
		members = new ArrayList<Body>();
		initRecycler(members);
		// The first page is requested directly at offset 0, without a footer or the handler delay.
		loadMembers(0);
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public int getLayoutResource() {
		return layoutId;
	}

	private void initRecycler(List<Body> members) {
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		layoutManager = new FullyLinearLayoutManager(mActivity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL, mActivity.getResources()
				.getColor(com.hyphenate.easeui.R.color.horizontalDivider)));
		adapter = new GroupMemberListAdapter<Body>(members, R.layout.item_group_member);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object data) {
				openMemberDetail(view, position, (Body) data);
			}

			/**
			 * 打开成员详情
			 */
			public void openMemberDetail(View view, int position, Body body) {
				// The row is read from members by position rather than from the passed data, which
				// relies on the adapter's positions matching members, the list it was built from.
				Body data = GroupMemberListFragment.this.members.get(position);
				DoctorUtils.startDoctorInfo(mActivity, data.getMemberDoctor().getDoctorId());
			}
		});
	}

	/**
	 * The scroll arguments are ignored, and only the flags decide. A new page is requested only
	 * when no load is running and the last successful reply was not empty.
	 */
	public void onLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount, int state) {
		if (loading && !noMoreData) {
			loading = false;
			adapter.addFooter(footerView);
			adapter.notifyDataSetChanged();
			//请求加载更多数据
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * 加载团队成员
	 * 
	 * @param start 起始位置
	 */
	private void loadMembers(int start) {
		DoctorGroupByDoctorFetch action = new DoctorGroupByDoctorFetch(mActivity, doctorId, start);
		action.setFailureListener(failCallback);
		action.setSuccessListener(successCallback);
		action.execute();
	}

	private ResponseHandler.FailureListener failCallback = new ResponseHandler.FailureListener() {
		@Override
		public void processFail(int code, String errorMessage) {
			// A failed request only re-enables loading. The footer added by onLoadMore stays, and
			// pageOffset is unchanged, so the next onLoadMore retries the same offset.
			loading = true;
		}
	};
	private ResponseHandler.SuccessListener successCallback = new ResponseHandler.SuccessListener() {
		@Override
		public void processSuccess(ResponseInfo<String> responseInfo) {
			ObjectMapper objectMapper = Config.jsonMapper;
			try {
				// Only responses containing "code":200 are handled; any other response leaves the
				// list untouched and only removes the footer and resets loading.
				if (responseInfo.result.indexOf("\"code\":200") != -1) {
					// The shared mapper gets this date pattern before each parse, so dates in the
					// reply are read as year-month-day hour:minute:second.
					objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
					GetDoctorGroupAndDoctorByDoctorIdResponse response = objectMapper.readValue(responseInfo.result,
							GetDoctorGroupAndDoctorByDoctorIdResponse.class);
					List<GetDoctorGroupAndDoctorByDoctorIdResponse.Body> body = response.getBody();
					if (body != null && body.size() > 0) {
						int len = body.size();
						// The offset grows by the full page size before leaders are filtered out.
						pageOffset += len;
						for (int i = 0; i < len; i++) {
							// A null leader value keeps the row; only a value equal to 1 drops it.
							Integer leader = body.get(i).getDoctorGroup().getLeader();
							//屏蔽团队组长
							if (leader == null || leader != 1) {
								members.add(body.get(i));
							}
						}
					} else {
						// An empty page stops further onLoadMore requests until the list is
						// reloaded.
						noMoreData = true;
					}
				}

			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Every reply ends the load, also one without code 200 or a page that fails to parse.
			if (adapter.getFooterCount() > 0) {
				adapter.removeFooter(footerView);
			}
			adapter.notifyDataSetChanged();
			loading = true;
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters when the view is destroyed, pairing with the register in onCreateView, so a
		// recreated view registers again.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	public void onEventMainThread(InfoTextEvent event) {
		event.getMsg();
		if (!event.getClassName().equals(GroupMemberManageActivity.class.getName())) {
			return;
		}
		// A change from member management reloads the list from the start. Rows are cleared,
		// the adapter is notified and paging is reset before the new page arrives.
		members.clear();
		adapter.notifyDataSetChanged();
		noMoreData = false;
		pageOffset = 0;
		//重新加载数据
		loadMembers(pageOffset);
	}

	/**
	 * Carries the layout id and doctorId into init. If setDoctorId is never called, doctorId stays
	 * 0.
	 */
	public static class GroupMemberListParam extends SysFragmentParam {
		private static final long serialVersionUID = -794082040425441530L;
		private int doctor;

		public void setDoctorId(int doctorId) {
			doctor = doctorId;
		}

		public int getDoctorId() {
			return doctor;
		}
	}

}
