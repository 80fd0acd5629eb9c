/*
 * Shows the doctor groups passed in through the launching intent as a fixed list, with
 * pull-to-refresh, load-more and auto-refresh all switched off. start puts the list into the
 * intent, and onCreate reads it back and either shows an empty hint or binds it to the adapter.
 * Tapping a row fetches that group's doctor record over the network while a loading dialog is up.
 * The reply decides which screen opens next.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse.Groups;
import com.syteza.ngaridoctor.me.data.GroupListAdapter;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的团队：医生团队列表
 */
public class GroupListActivity extends SysFragmentActivity {

    /**
     * Replaced in onCreate by the list taken from the intent. The click listener indexes this same
     * list by adapter position.
     */
    private List<Groups> groups = new ArrayList<>();
    private RecyclerView recyclerView;
    private GroupListAdapter<Groups> adapter;
    private PtrClassicFrameLayout frame;
    private RefreshHandler refreshHandler;

    /**
     * The list is cast to Serializable so it can go into the intent, so a list type that does not
     * implement Serializable fails here with a ClassCastException; ArrayList works.
     */
    public static void start(Context context, List groups){
        Intent intent = new Intent(context, GroupListActivity.class);
        intent.putExtra("groups", (Serializable)groups);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_group_list);
        mHintView.getActionBar().setTitle("我的团队");
        frame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(frame, RefreshHandler.ContentType.RecylerView);
        // With pulling, paging and auto refresh all disabled, the screen never reloads, and its
        // only content is the list passed in.
        refreshHandler.setPullRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setAutoRefresh(false);
        recyclerView = refreshHandler.getRecyclerView();
        groups = (List<Groups>) getIntent().getSerializableExtra("groups");
        // An empty list shows the empty hint and returns before any adapter is created, so no row
        // clicks can happen on this screen.
        if (groups.size() == 0) {
            refreshHandler.getHintView().showEmpty(R.drawable.ic_main_empty_qs, "您还没有医生团队", null);
            return;
        }
        adapter = new GroupListAdapter<>(groups, R.layout.item_group);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                // The position maps straight into groups because the adapter was built from this
                // same list.
                openGroup(groups.get(position));
            }
        });
    }

    /**
     * 打开团队
     */
    private void openGroup(final Groups group) {
        // The dialog shown here is dismissed in onDoctorLoaded on success and in onError on
        // failure.
        LoadingDialog.show(getActivity());
        // Looks up the doctor behind the group's doctorId, with the subscription bound to the
        // activity until its DESTROY event.
        ApiClient.getInstance().create(MainHttpService.class).getByDoctorIdInUnLogin(group.getDoctorGroup().getDoctorId())
                .compose(RxSchedulers.withLifecycle(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object body) {
                        onDoctorLoaded((Doctor) body);

                    }

                    public void onDoctorLoaded(@NonNull Doctor doctor) {
                        LoadingDialog.dismiss();
                        // An expert doctor is routed by path to the famous-doctor group page,
                        // which is given only the doctorId. Any other doctor opens
                        // GroupDetailActivity with the whole group object.
                        if (doctor.getExpert()) {
                            ARouter.getInstance().build("/user/famousDoctorGroup")
                                    .withInt("doctorId", group.getDoctorGroup().getDoctorId()).navigation();
                        } else {
                            GroupDetailActivity.start(getActivity(), group);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LoadingDialog.dismiss();
                    }
                });
    }


}
