/*
 * Shows a doctor team read-only. resloveIntent stores the team's doctor id, and onCreate builds
 * the list and starts two independent requests with it. loadTeam fills the introduction header and
 * the title; loadMembers fetches a page of rows that showMembers splits into a leader card header
 * and plain rows in members. Load-more fetches from an offset that counts the leader, and
 * loadingMore keeps it to one page in flight. refreshFinished clears that flag and chooses between
 * the empty hint and the content. Headers are added in this order: introduction, then the leader
 * card when found, then the member count.
 */
package com.syteza.ngaridoctor.me;

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.GetDoctorByIdAction;
import com.syteza.ngaridoctor.http.model.GetDoctorGroupAndDoctorByDoctorIdResp;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.GetByDoctorIdResponse;
import com.syteza.ngaridoctor.me.data.GroupDetailAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.lidroid.xutils.http.ResponseInfo;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Another doctor's team, opened by the team's doctor id (a non-expert team; expert teams open
 * FamousDoctorGroupDetailActivity). Read-only: the team's introduction, its leader's card and the
 * member list, paged from the server; a member row opens that doctor.
 */
@Route(path = "/user/groupdetail")
public class GroupDetailExActivity extends SysFragmentActivity {
    /**
     * Set only by resloveIntent and 0 if the extra is missing; it must be set before onCreate
     * starts the loads.
     */
    private int doctorId;
    /**
     * Holds every non-leader row from all loaded pages. The adapter shows this same list, so
     * additions only need a notify.
     */
    private final List<GetDoctorGroupAndDoctorByDoctorIdResp> members = new ArrayList<>();
    private GroupDetailAdapter<GetDoctorGroupAndDoctorByDoctorIdResp> adapter;
    private RefreshHandler refreshHandler;
    private GroupIntroductionView introductionHeader;
    private DoctorCardView leaderHeader;
    private View memberCountHeader;
    private TextView memberCountView;
    /**
     * The last member count the server reported; it stays 0 until a row with a group arrives.
     */
    private int memberNum;
    /**
     * True while a member page is in flight; refreshFinished clears it on success and on error.
     */
    private boolean loadingMore;

    public static void start(Context context, int doctorId) {
        Intent intent = new Intent(context, GroupDetailExActivity.class);
        intent.putExtra("doctorId", doctorId);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        doctorId = intent.getIntExtra("doctorId", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_group_detail_ex);
        setupRecycler();
        loadTeam();
        loadMembers(0);
    }

    @Override
    public void onClick(View v) {
    }

    private void setupRecycler() {
        PtrClassicFrameLayout refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.RecylerView);
        // Pull-to-refresh is off; only load-more fetches further pages.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                // The offset counts rows already received: the members plus one for the leader,
                // whose row is not kept in members. A first page of 10 rows that includes the
                // leader gives 9 members, a card and a next offset of 10.
                loadMembers(members.size() + (leaderHeader != null ? 1 : 0));
            }
        });
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new GroupDetailAdapter<>(members, R.layout.item_group_member);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(R.color.horizontalDivider)));
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GetDoctorGroupAndDoctorByDoctorIdResp>() {
            @Override
            public void onItemClick(View view, int position, GetDoctorGroupAndDoctorByDoctorIdResp item) {
                // Each row must carry a member doctor with an id; intValue unboxes that Integer.
                DoctorUtils.startDoctorInfo(GroupDetailExActivity.this, item.getMemberDoctor().getDoctorId().intValue());
            }
        });
        introductionHeader = new GroupIntroductionView(this);
        // Added before any data arrives, so the introduction is always the first header.
        adapter.addHeader(introductionHeader);
    }

    /** The team itself (a doctor record with teams set): its introduction and member count. */
    private void loadTeam() {
        GetDoctorByIdAction action = new GetDoctorByIdAction(this, doctorId);
        action.setSuccessListener(new ResponseHandler.SuccessListener() {
            @Override
            public void processSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The raw reply text is parsed with the shared jsonMapper. Any error is
                    // printed and swallowed, leaving the introduction empty and the title
                    // unchanged.
                    GetByDoctorIdResponse response = Config.jsonMapper.readValue(responseInfo.result, GetByDoctorIdResponse.class);
                    Doctor team = response.getBody();
                    if (team != null) {
                        introductionHeader.setDoctor(team);
                        if (team.getName() != null) {
                            // The title stays as it was when the team has no name.
                            setTitle(team.getName());
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        action.execute();
    }

    private void loadMembers(int start) {
        ApiClient.getInstance()
                .create(MainHttpService.class)
                .getDoctorGroupAndDoctorByDoctorId(doctorId, start)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // Each page arrives as one object, taken as the list of rows.
                        showMembers((ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp>) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refreshFinished();
                    }
                });
    }

    private void showMembers(ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp> rows) {
        if (rows != null) {
            for (GetDoctorGroupAndDoctorByDoctorIdResp row : rows) {
                // A row without a group cannot count as the leader; the null check before
                // comparing to 1 avoids unboxing null.
                Integer leader = row.getDoctorGroup() == null ? null : row.getDoctorGroup().getLeader();
                // The leader gets a card of its own above the list instead of a row.
                if (leader != null && leader == 1) {
                    // Only the first leader row found becomes a card; any later leader row is
                    // neither a card nor a member row.
                    if (leaderHeader == null) {
                        leaderHeader = new DoctorCardView(this);
                        leaderHeader.setDoctor(row.getMemberDoctor());
                        adapter.addHeader(leaderHeader);
                    }
                } else {
                    members.add(row);
                }
                if (row.getDoctorGroup() != null) {
                    // Overwritten by each row with a group, so the last such row of the latest
                    // page sets the count.
                    memberNum = row.getDoctorGroup().getMemberNum();
                }
            }
        }
        // Created once, on the first reply, even an empty one, and placed after the headers
        // already added.
        if (memberCountHeader == null) {
            memberCountHeader = getLayoutInflater().inflate(R.layout.view_group_detail_membercount, null);
            memberCountView = (TextView) memberCountHeader.findViewById(R.id.membercount);
            adapter.addHeader(memberCountHeader);
        }
        // When the leader card shows, one is taken off memberNum, e.g. 12 gives 11. Without a
        // server count, the rows loaded so far are counted.
        int count = memberNum > 0 ? memberNum - (leaderHeader != null ? 1 : 0) : members.size();
        memberCountView.setText("(" + count + getString(R.string.person) + ")");
        adapter.notifyDataSetChanged();
        refreshFinished();
    }

    private void refreshFinished() {
        if (members.isEmpty() && leaderHeader == null) {
            // The empty hint shows only when there are neither plain rows nor a leader card; the
            // null listener gives it no click action.
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        // Cleared last, after the list and handler are updated, so the next load-more can start.
        loadingMore = false;
    }
}
