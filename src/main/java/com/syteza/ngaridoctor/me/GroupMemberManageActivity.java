/*
 * Shows the members of one doctor group as a paged list and adds doctors to that group. The group
 * arrives as a serializable intent extra, and its owner's id becomes doctorId, which keys every
 * fetch and save request. Pages are appended to the shared members list using the list size as the
 * next offset. The loadingMore flag keeps a second page request from starting while one is
 * running. A doctor picked through the top bar's right button comes back through ModuleDispatcher
 * as a Doctor or DoctorEvent. It is saved to the group, and then the whole list is reloaded from
 * offset 0.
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
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorGroupByDoctorFetch;
import com.syteza.ngaridoctor.action.DoctorGroupSave;
import com.syteza.ngaridoctor.callback.DoctorEventListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.model.DoctorEvent;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorGroupAndDoctorByDoctorIdResponse;
import com.syteza.ngaridoctor.http.response_legency.GetDoctorGroupAndDoctorByDoctorIdResponse.Body;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.me.data.GroupMemberManageAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberManageActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshLayout;
    private RefreshHandler refreshHandler;
    private boolean loadingMore;
    private int doctorId;
    private List<Body> members;
    private GroupMemberManageAdapter<Body> memberAdapter;
    private LinearLayoutManager layoutManager;
    private Groups group;

    public static void start(Context context, Groups group) {
        Intent intent = new Intent(context, GroupMemberManageActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_list_topbar, R.id.topbar_fragment, -1);
        members = new ArrayList<>();

        // group is assigned only in resloveIntent, so that must have run before this line or the
        // dereference fails; the id is the group owner's doctor id, not the logged-in user's.
        doctorId = this.group.getDoctorGroup().getDoctorId();
        initList(members);
        // First page, offset 0, with the loading hint shown because the list is still empty.
        loadMembers(0, true);
        // Both subscriptions are bound to the DESTROY lifecycle event, so picks delivered after
        // the activity is destroyed no longer reach addMember.
        ModuleDispatcher.getInstance().subscribe(DoctorEventListener.class, new DoctorEventListener() {
            @Override
            public void onDoctorEvent(DoctorEvent event) {
                addMember(event);
            }
        }, this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY));

        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {

            @Override
            public void onDoctor(Doctor doctor) {
                addMember(doctor);
            }
        }, this.<ActivityEvent>bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initList(List<Body> data) {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        // Only load-more paging is used here; pull-to-refresh and auto refresh are off, so new
        // data comes only from paging or from the reload after a successful add.
        refreshHandler.setAutoRefresh(false);

        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Stops overlapping page requests; updateEmptyView clears the flag when any load
                // finishes, succeeds or fails.
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The current row count is the next offset: with 20 rows loaded, the next request
                // starts at 20.
                loadMembers(members.size(), false);
            }
        });

        RecyclerView mRecyclerView = refreshHandler.getRecyclerView();

        // The adapter holds the same list object as members, so appending to or clearing members
        // followed by notifyDataSetChanged updates the rows.
        memberAdapter = new GroupMemberManageAdapter<>(data, R.layout.item_group_member);

        mRecyclerView.setAdapter(memberAdapter);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                getResources().getColor(R.color.horizontalDivider)));
        memberAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object data) {
                openMemberDetail(itemView, position, (Body) data);
            }

            public void openMemberDetail(View view, int position, Body data) {
                //进入成员详情
                Body patient = members.get(position);
                DoctorUtils.startDoctorInfo(GroupMemberManageActivity.this, patient.getMemberDoctor().getDoctorId());
            }
        });
    }

    protected void loadMembers(int start, boolean isNeedShowProgress) {
        DoctorGroupByDoctorFetch request = new DoctorGroupByDoctorFetch(this, doctorId, start);
        request.setSuccessListener(loadSuccessCallback);
        request.setFailureListener(loadFailCallback);
        request.execute();
        // Requests are asynchronous, so the hint is shown after the request starts; the callbacks
        // later replace it through updateEmptyView.
        if (isNeedShowProgress) {
            refreshHandler.getHintViewFrame().showLoading();
        }
    }

    private ResponseHandler.SuccessListener loadSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            ObjectMapper mapper = Config.jsonMapper;
            try {
                // Success is judged by searching the raw JSON text for "code":200; any other
                // response adds nothing but still falls through to updateEmptyView, which hides
                // the loading hint and releases loadingMore.
                if (stringResponseInfo.result.indexOf("\"code\":200") == -1) {
                } else {
                    // This sets the date format on the mapper held in Config.jsonMapper, so the
                    // setting also applies wherever else that mapper is used.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    GetDoctorGroupAndDoctorByDoctorIdResponse response = mapper.readValue(stringResponseInfo.result, GetDoctorGroupAndDoctorByDoctorIdResponse.class);
                    List<Body> tempList = response.getBody();
                    if (tempList != null && tempList.size() > 0) {
                        members.addAll(tempList);
                    }
                    // An empty page ends paging. With pages of 20, 20 and then 0 rows, the third
                    // response turns load-more off at 40 rows. A null body adds nothing and leaves
                    // paging on.
                    if (tempList != null && tempList.size() == 0) {
                        refreshHandler.setLoadMoreEnabled(false);
                    }
                }
                // Runs on every parse outcome, including the catch branches, so loadingMore never
                // stays set after a response.
                updateEmptyView();
                memberAdapter.notifyDataSetChanged();
            } catch (JsonParseException e) {
                e.printStackTrace();
                updateEmptyView();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                updateEmptyView();
            } catch (IOException e) {
                e.printStackTrace();
                updateEmptyView();
            }
        }
    };


    private ResponseHandler.FailureListener loadFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorno, String errormsg) {
            updateEmptyView();
        }
    };

    // 顶部栏点击：左侧返回，右侧选择要添加的医生
    @Override
    public void handle(View action, Object params) {
        if (action != null) {

            switch (action.getId()) {
                case R.id.left:
                    super.finish();
                    break;

                case R.id.right:
                    // The picker receives the organ of the group's member doctor, the profession
                    // of the logged-in doctor, and 0 under KEY_DATA_INTEGER. The doctor chosen
                    // there comes back through the listeners subscribed in onCreate.
                    ARouter.getInstance().build("/select/departforreceive")
                            .withSerializable("organId", this.group.getMemberDoctor().getOrgan())
                            .withSerializable("professionCode", AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().profession)
                            .withSerializable("KEY_DATA_INTEGER", Integer.valueOf(0)).navigation(getActivity());
                    break;
            }
        }
    }

    @Override
    public void resloveIntent(Intent intent) {
        group = (Groups) intent.getSerializableExtra("group");
    }

    @Override
    public Object getInstanceParam(Object fragmentInstanceObject) {
        // Only the TopbarFragment gets parameters: the back icon on the left, the add icon on the
        // right, and the team-management title. Any other fragment gets null.
        if (fragmentInstanceObject.getClass() == TopbarFragment.class) {
            // 这里可以根据具体的fragment类型进行不同参数的设置
            TopbarFragment.TopbarParam tp = new TopbarFragment.TopbarParam();

            tp.setLayoutId(R.layout.fragment_bar_top_1);
            tp.setLeftId(R.drawable.ngr_entrysource_back_white);
            tp.setRightId(R.drawable.ngr_entrysource_addblack);
            tp.setText(getResources().getText(R.string.group_detail_tuanduiguanli).toString());

            return tp;
        }
        return null;
    }


    private void updateEmptyView() {

        // Shows the empty hint only when no rows are loaded. Otherwise it hides the hint frame.
        if (members.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().hide();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        // Clearing the flag here lets the load-more listener issue the next page request.
        loadingMore = false;
    }

    private ResponseHandler.FailureListener addFailCallback = new ResponseHandler.FailureListener() {
        @Override
        public void processFail(int errorno, String errormsg) {
            ToastHelper.showResourceInContext(GroupMemberManageActivity.this, R.string.commit_fail, Config.shortTimeout);
        }
    };

    private ResponseHandler.SuccessListener addSuccessCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> stringResponseInfo) {
            // Only a response containing "code":200 triggers the reload; other responses are
            // ignored with no message.
            if (stringResponseInfo.result.indexOf("\"code\":200") == -1) {

            } else {
                // The count is taken before the list is cleared, so it is the number of rows that
                // were loaded before the reload.
                InfoTextEvent event = new InfoTextEvent(GroupMemberManageActivity.class.getName(), String.valueOf(members.size()));
                EventBus.getDefault().post(event);
                members.clear();
                memberAdapter.notifyDataSetChanged();
                // Paging may have been turned off by an earlier empty page, so it is turned back
                // on before reloading from offset 0.
                refreshHandler.setLoadMoreEnabled(true);
                loadMembers(0, true);
            }
        }
    };

    /**
     * A null doctor is ignored. Otherwise the doctor is saved into the group owned by doctorId,
     * and the reload happens in addSuccessCallback.
     */
    public void addMember(Doctor doctor) {
        if (doctor != null) {
            clearThisTopActivity();
            DoctorGroupSave request = new DoctorGroupSave(this, doctorId, doctor.getDoctorId());
            request.setSuccessListener(addSuccessCallback);
            request.setFailureListener(addFailCallback);
            request.execute();
        }
    }

    /**
     * Same flow as the Doctor overload, using the doctor carried by the event.
     */
    public void addMember(DoctorEvent event) {
        if (event != null) {
            clearThisTopActivity();
            DoctorGroupSave request = new DoctorGroupSave(this, doctorId, event.mDoctor.getDoctorId());
            request.setSuccessListener(addSuccessCallback);
            request.setFailureListener(addFailCallback);
            request.execute();
        }
    }

}
