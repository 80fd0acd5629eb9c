/*
 * Lists the doctor's groups in a RecyclerView and opens a group's detail screen when one is
 * tapped. The list comes from the params; when it is empty the fragment loads the login user info
 * and refills the same list instance that the adapter holds. A GroupInfoChangedEvent reloads the
 * list in the same way, but only if it already has entries. A tap first fetches the group's doctor
 * record, then routes to the famous-doctor group screen or GroupDetailActivity depending on that
 * record.
 */
package com.syteza.ngaridoctor.me;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetLoginUserInfoAction;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.data.GroupListAdapter;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.alibaba.android.arouter.launcher.ARouter;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hyphenate.easeui.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import com.ypy.eventbus.EventBus;

/**
 * 我的团队列表 Fragment
 */
public class DcGroupListFragment extends SysFragment {

    /**
     * Found in onCreateView but not used further in this class; the groups are shown in the
     * RecyclerView.
     */
    private ListView listView;
    private View rootView;

    /**
     * Shared with the adapter; the load callback changes its contents rather than replacing it, so
     * the adapter keeps seeing the current data.
     */
    private List<GetLoginUserInfoResponse.Groups> groups;
    private Doctor doctor;
    private GroupListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View emptyLabelView;

    @Override
    protected void init(Object params) {
        // The list reference from the params is kept as is, so a later reload also clears and
        // refills the caller's list.
        DcGroupListParam p = (DcGroupListParam) params;
        this.layoutId = p.getLayoutId();
        groups = p.getGroups();
        doctor = p.getDoctor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        listView = (ListView) rootView.findViewById(R.id.listview);
        emptyLabelView = rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.label_suoshutuandui);
        if (groups == null) {
            groups = new ArrayList<>();
        }
        setupRecyclerView(groups);
        // An empty list hides the label and starts a load, and the callback shows the label again
        // once groups arrive.
        if (groups == null || groups.size() == 0) {
            emptyLabelView.setVisibility(View.GONE);
            GetLoginUserInfoAction groupAction = new GetLoginUserInfoAction(mActivity, doctor.getDoctorId());
            groupAction.setSuccessListener(groupsCallback);
            groupAction.execute();
        } else {
            emptyLabelView.setVisibility(View.VISIBLE);
        }
        // Registered for GroupInfoChangedEvent and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    /**
     * FullyLinearLayoutManager lays out every item, which suits a list placed inside a scrolling
     * parent.
     */
    private void setupRecyclerView(List<GetLoginUserInfoResponse.Groups> apps) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(com.syteza.ngaridoctor.zlys.R.id.recyclerview);
        layoutManager = new FullyLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL, mActivity.getResources().getColor(R.color.horizontalDivider)));
        adapter = new GroupListAdapter(apps, com.syteza.ngaridoctor.zlys.R.layout.item_group);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GetLoginUserInfoResponse.Groups>() {
            @Override
            public void onItemClick(View view, int position, GetLoginUserInfoResponse.Groups data) {
                // Reads from the field, which is the same list the adapter holds, so the position
                // matches what was tapped.
                GetLoginUserInfoResponse.Groups group = groups.get(position);
                openGroupDetail(group);
            }
        });
    }

    /**
     * Refills the groups from the login user info; bodies without "code":200 are ignored, and a
     * parse error is printed with the list unchanged.
     */
    private ResponseHandler.SuccessListener groupsCallback = new ResponseHandler.SuccessListener() {

        @Override
        public void processSuccess(ResponseInfo<String> response) {
            ObjectMapper op = Config.jsonMapper;
            GetLoginUserInfoResponse loginuserList;
            try {
                if (response.result.indexOf("\"code\":200") != -1) {
                    // Sets the date format on the shared Config.jsonMapper, so later users of that
                    // mapper also get this format.
                    op.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    loginuserList = op.readValue(response.result, GetLoginUserInfoResponse.class);
                    // Clearing and refilling keeps the list the adapter holds; assigning a new
                    // list would leave the adapter showing old data.
                    groups.clear();
                    groups.addAll(loginuserList.getBody().getGroups());
                    if (groups == null || groups.size() == 0) {
                        emptyLabelView.setVisibility(View.GONE);
                    } else {
                        emptyLabelView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(GroupInfoChangedEvent e) {

        int doctorId = e.groupDoctorId;

        // Does nothing while the list is empty, so an empty screen is not reloaded by this event.
        if (groups == null || groups.size() == 0) {
            return;
        } else {
            GetLoginUserInfoAction groupAction = new GetLoginUserInfoAction(mActivity, doctor.getDoctorId());
            groupAction.setSuccessListener(groupsCallback);
            groupAction.execute();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    private void openGroupDetail(final GetLoginUserInfoResponse.Groups group) {
        // The loading dialog is closed in both onNext and onError, so it does not stay up after
        // the request ends.
        com.android.sys.component.LoadingDialog.show(getActivity());

        // Fetches the group's doctor record; binding to DESTROY drops the result once the fragment
        // is destroyed.
        ApiClient.getInstance().create(MainHttpService.class).getByDoctorIdInUnLogin(group.getDoctorGroup().getDoctorId()).compose(RxSchedulers.withLifecycle(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        Doctor doctor = (Doctor) o;
                        com.android.sys.component.LoadingDialog.dismiss();
                        // The fetched record, not the list item, decides the route: expert groups
                        // open the famous-doctor screen with the group's doctorId.
                        if (doctor.getExpert()) {// 名医团队
                            int doctorId = group.getDoctorGroup().getDoctorId();
                            ARouter.getInstance()
                                    .build("/user/famousDoctorGroup")
                                    .withInt("doctorId", doctorId)
                                    .navigation();
                        } else {
                            GroupDetailActivity.start(getActivity(), group);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        com.android.sys.component.LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Carries the preloaded groups and the doctor whose id is used for reloads; the doctor must
     * not be null when the groups are empty or a change event arrives.
     */
    public static class DcGroupListParam extends SysFragmentParam {
        private static final long serialVersionUID = -794082040425441530L;
        private List<GetLoginUserInfoResponse.Groups> groups;
        private Doctor doctor;

        public void setGroups(List<GetLoginUserInfoResponse.Groups> g) {
            groups = g;

        }

        public List<GetLoginUserInfoResponse.Groups> getGroups() {
            return groups;
        }

        public void setDoctor(Doctor doctor) {
            this.doctor = doctor;
        }

        public Doctor getDoctor() {
            return doctor;
        }
    }
}
