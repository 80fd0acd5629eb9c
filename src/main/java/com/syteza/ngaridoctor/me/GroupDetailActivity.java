/*
 * Shows a doctor group's detail screen: a paged list of group members below header cards for the
 * group, its introduction, the leader and a member count. The Groups object arrives as a
 * Serializable intent extra and is read in resloveIntent. onCreate then adds a settings action for
 * leaders, builds the recycler and requests the first page. Each response appends non-leader rows
 * to the list shared with the adapter, adds a leader header once and updates the count text.
 * EventBus events from the group management screens update the photo, the introduction and the
 * count while the activity is registered.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.http.model.GetDoctorGroupAndDoctorByDoctorIdResp;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.data.GroupDetailAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailActivity extends SysFragmentActivity {
    private GetLoginUserInfoResponse.Groups group;
    private DoctorGroup doctorGroup = null;
    /**
     * Starts from the group's member count and is incremented when a member-added event arrives,
     * so it can differ from the server value after load.
     */
    private int memberNum;
    private Doctor memberDoctor;
    /**
     * The same list object is handed to the adapter in setupRecycler, so appends here appear after
     * notifyDataSetChanged.
     */
    private List<GetDoctorGroupAndDoctorByDoctorIdResp> members;

    private GroupDetailAdapter adapter;
    private LinearLayoutManager layoutManager;
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Guards against overlapping load-more requests; it is set before a request and cleared in
     * refreshFinished, on success or error.
     */
    private boolean loadingMore;
    private TextView memberCountView;
    private View memberCountHeader;
    private DoctorCardView leaderHeader;
    private GroupDoctorCardView groupHeader;
    private GroupIntroductionView doctorHeader;
    /**
     * Once a leader row is found in any page, this stays true for the life of the activity.
     */
    private boolean hasLeader = false;

    /**
     * The extra key "group" must match the key read back in resloveIntent.
     */
    public static void start(Context context, GetLoginUserInfoResponse.Groups group) {
        Intent intent = new Intent(context, GroupDetailActivity.class);
        intent.putExtra("group", group);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_group_detail_ex);
        // Depends on group having been filled from the intent before this point, since it is
        // dereferenced without a null check.
        doctorGroup = group.getDoctorGroup();
        memberDoctor = group.getMemberDoctor();
        memberNum = doctorGroup.getMemberNum();
        // A null leader flag becomes -1, so only flags 1 or 2 get the settings action.
        int leader = -1;
        Integer groupLeader = doctorGroup.getLeader();
        if (groupLeader != null) {
            leader = groupLeader;
        }
        // 判断角色
        if (leader == 1 || leader == 2) {
            mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.tuanduishezhi_white) {
                        @Override
                        public void onItemClick(View view) {
                            // The flag is read again at tap time, so the check uses the group's
                            // state when the user taps, not when the action was added.
                            int leader = -1;
                            Integer groupLeader = doctorGroup.getLeader();
                            if (groupLeader != null) {
                                leader = groupLeader;
                            }
                            if (leader == 1 || leader == 2) {
                                GroupManageActivity.start(GroupDetailActivity.this, group);
                            }
                        }
                    }
            );
        }
        members = new ArrayList<>();
        setupRecycler(members);
        // The first page starts at offset 0; later pages come only from the load-more listener,
        // because pull-to-refresh and auto refresh are turned off in setupRecycler.
        loadMembers(0, true);
        // Registration here pairs with the unregister in onDestroy; the onEventMainThread methods
        // below receive events only in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void resloveIntent(Intent intent) {
        group = (GetLoginUserInfoResponse.Groups) intent.getSerializableExtra("group");
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Wires the refresh frame, adapter, divider and click handling, then adds the group card and
     * introduction headers first, so they sit above the leader and count headers added later.
     */
    private void setupRecycler(final List<GetDoctorGroupAndDoctorByDoctorIdResp> dates) {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The paging offset is the size of the shared list plus the leader row, because the
                // list holds only rows whose leader flag is not 1 and the leader is shown as a
                // header instead of a list row.
                loadMembers(dates.size() + (hasLeader ? 1 : 0), false);
            }
        });
        RecyclerView mRecyclerView = refreshHandler.getRecyclerView();
        adapter = new GroupDetailAdapter<>(dates, R.layout.item_group_member);
        mRecyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion, Object o) {
                // The clicked item is cast to the response type, so the adapter must supply these
                // objects as its items.
                openMemberDetail(view, postion, (GetDoctorGroupAndDoctorByDoctorIdResp) o);
            }

            public void openMemberDetail(View v, int postion, GetDoctorGroupAndDoctorByDoctorIdResp getDoctorGroupAndDoctorByDoctorIdResp) {
                // 转到医生详情
                DoctorUtils.startDoctorInfo(GroupDetailActivity.this, getDoctorGroupAndDoctorByDoctorIdResp.getMemberDoctor().getDoctorId().intValue());
            }
        });
        groupHeader = new GroupDoctorCardView(this);
        groupHeader.setDoctor(group.getMemberDoctor());
        groupHeader.setGroup(group);
        doctorHeader = new GroupIntroductionView(this);
        doctorHeader.setDoctor(group.getMemberDoctor());
        adapter.addHeader(groupHeader);
        adapter.addHeader(doctorHeader);
    }

    /**
     * start is the server-side offset of the first row to return; the response is handled on the
     * thread chosen by RxSchedulers.applySchedulers.
     */
    private void loadMembers(int start, final boolean init) {
        ApiClient.getInstance()
                .create(MainHttpService.class)
                .getDoctorGroupAndDoctorByDoctorId(group.getDoctorGroup().getDoctorId(), start)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        handleResult((ArrayList) o);
                    }

                    public void handleResult(@NonNull ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp> getDoctorGroupAndDoctorByDoctorIdResps) {
                        if (getDoctorGroupAndDoctorByDoctorIdResps != null && getDoctorGroupAndDoctorByDoctorIdResps.size() > 0) {
                            for (int j = 0, n = getDoctorGroupAndDoctorByDoctorIdResps.size(); j < n; j++) {
                                // A null leader flag counts as 0, so such rows are kept as
                                // ordinary members; only flag 1 rows are left out.
                                int flag = getDoctorGroupAndDoctorByDoctorIdResps.get(j).getDoctorGroup().getLeader() == null ? 0 : getDoctorGroupAndDoctorByDoctorIdResps.get(j).getDoctorGroup().getLeader();
                                if (flag != 1) {
                                    members.add(getDoctorGroupAndDoctorByDoctorIdResps.get(j));
                                }
                            }
                        }
                        Doctor leaderDoctor = null;
                        // A second pass takes the first row with flag 1 as the leader; any later
                        // flag 1 rows in the same page are ignored.
                        if (getDoctorGroupAndDoctorByDoctorIdResps != null && getDoctorGroupAndDoctorByDoctorIdResps.size() > 0) {
                            for (int k = 0, l = getDoctorGroupAndDoctorByDoctorIdResps.size(); k < l; k++) {
                                int flag = getDoctorGroupAndDoctorByDoctorIdResps.get(k).getDoctorGroup().getLeader() == null ? 0 : getDoctorGroupAndDoctorByDoctorIdResps.get(k).getDoctorGroup().getLeader();
                                if (flag == 1) {
                                    hasLeader = true;

                                    leaderDoctor = getDoctorGroupAndDoctorByDoctorIdResps.get(k).getMemberDoctor();

                                    break;
                                }
                            }
                        }
                        if (hasLeader) {
                            // The leader header is created only once, so a leader row in a later
                            // page does not add a second card.
                            if (leaderHeader == null) {
                                leaderHeader = new DoctorCardView(GroupDetailActivity.this);
                                leaderHeader.setDoctor(leaderDoctor);
                                adapter.addHeader(leaderHeader);
                            }
                        }
                        // The count header is built lazily on the first response, which is why the
                        // event handler below must check memberCountView for null.
                        if (memberCountHeader == null) {
                            memberCountHeader = getLayoutInflater().inflate(R.layout.view_group_detail_membercount, null);
                            memberCountView = (TextView) memberCountHeader.findViewById(R.id.membercount);
                            adapter.addHeader(memberCountHeader);
                        }
                        // With a leader the count excludes that leader: memberNum 5 shows "(4"
                        // plus the person string plus ")". A memberNum of 0 leaves the text as the
                        // layout set it.
                        if (memberNum != 0) {
                            if (!hasLeader) {
                                memberCountView.setText("(" + String.valueOf(memberNum) + getString(R.string.person) + ")");
                            } else {
                                memberCountView.setText("(" + String.valueOf(memberNum - 1) + getString(R.string.person) + ")");
                            }

                        }
                        adapter.notifyDataSetChanged();
                        // Runs only after the list and headers are updated, so the empty or
                        // content state reflects this page.
                        refreshFinished();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors still clear loadingMore and end the refresh animation, so a later
                        // scroll can retry the same offset.
                        refreshFinished();
                    }
                });
    }

    public void onEventMainThread(GroupInfoChangedEvent changedEvent) {
        String photo = changedEvent.photo;
        // Only a non-empty photo replaces the stored one; the event is forwarded to the group card
        // either way.
        if (!StringUtils.isEmpty(photo)) {
            group.getMemberDoctor().setPhoto(photo);
        }
        groupHeader.onEventMainThread(changedEvent);
    }

    public void onEventMainThread(InfoTextEvent infoTextEvent) {
        String msg = infoTextEvent.getMsg();
        String className = infoTextEvent.getClassName();
        // The sender's class name picks the action. Events from the member management screen add
        // one to the count, and events from the group management screen go to the introduction
        // header.
        if (className.equals(GroupMemberManageActivity.class.getName())) {
            memberNum++;
            // Writes the new count back into the group so that screens opened later with this
            // group see the same number.
            group.getDoctorGroup().setMemberNum(memberNum);
            if (memberNum != 0 && memberCountView != null) {
                if (!hasLeader) {
                    memberCountView.setText("(" + String.valueOf(memberNum) + getString(R.string.person) + ")");
                } else {
                    memberCountView.setText("(" + String.valueOf(memberNum - 1) + getString(R.string.person) + ")");
                }

            }
        } else if (className.equals(GroupManageActivity.class.getName())) {
            doctorHeader.onEventMainThread(infoTextEvent);
        }
    }

    private void refreshFinished() {
        // Only non-leader rows count here, so a group whose pages contain just the leader shows
        // the empty state.
        if (members.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        // Cleared last, after the refresh state is reset, so the next load-more call can proceed.
        loadingMore = false;
    }
}
