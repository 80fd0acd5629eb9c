/*
 * Shows a doctor group detail page for doctorId: a stack of list headers (banner, group
 * introduction, an optional leader card and a member count) above a paged list of members.
 * onCreate starts two requests. loadGroupInfo fills groupInfo, memberNum and the introduction
 * header through responseCallback. loadMembers pages members through an Rx call, keeps leader rows
 * out of the list and shows or hides the settings button. fetchedRows and loadingMore drive the
 * load-more paging. EventBus events delivered to the onEventMainThread methods update the stored
 * photo, the member count and the introduction header.
 */
package com.syteza.ngaridoctor.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StatusBarUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.action.DoctorGroupMembersFetch;
import com.syteza.ngaridoctor.event.InfoTextEvent;
import com.syteza.ngaridoctor.http.model.GetDoctorGroupAndDoctorByDoctorIdResp;
import com.syteza.ngaridoctor.http.request.MainHttpService;
import com.syteza.ngaridoctor.http.response_legency.FindMembersAndDoctorResponse;
import com.syteza.ngaridoctor.http.response_legency.GetLoginUserInfoResponse;
import com.syteza.ngaridoctor.me.data.GroupDetailAdapter;
import com.syteza.ngaridoctor.publicmodule.DoctorUtils;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.syteza.ngaridoctor.zlys.R;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;
import com.ytjojo.http.ApiClient;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.base.DoctorGroup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import io.reactivex.annotations.NonNull;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/user/famousDoctorGroup")
public class FamousDoctorGroupDetailActivity extends SysFragmentActivity {
    private DoctorGroup doctorGroup;
    private Doctor memberDoctor;
    private LinearLayoutManager layoutManager;
    RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshFrame;
    /**
     * Shared with the adapter and holds only rows whose group leader value is not 1 or 2.
     */
    private List<GetDoctorGroupAndDoctorByDoctorIdResp> groupMembers;
    /**
     * Receives the member doctor and a DoctorGroup from responseCallback and is passed whole to
     * GroupManageActivity.
     */
    private GetLoginUserInfoResponse.Groups groupInfo;
    private int doctorId;
    private GroupDetailAdapter adapter;
    private HomeBannerView headerView;
    /**
     * True while a load-more request is in flight; finishRefresh clears it on success and on
     * error.
     */
    private boolean loadingMore;
    /**
     * Example: a first page of 10 rows with 2 leader rows adds 8 members but sets this to 10, so
     * the next request starts at 10.
     */
    private int fetchedRows;
    /**
     * Starts from the total in the group info response and then rises by one for each member-added
     * event; the count header shows this number.
     */
    private int memberNum;
    private TextView memberCountView;
    /**
     * Once true it never goes back to false, so the leader card is built at most once.
     */
    private boolean hasLeader = false;
    private RelativeLayout settingLayout;
    private FamousDoctorCardView leaderHeader;
    private GroupDoctorCardView eventHandler;
    private FamousDoctorGroupIntroductionView groupHeader;
    private View countHeader;
    private View actionBarView;
    /**
     * setupRecyclerView must run before either load starts, because both callbacks write to the
     * adapter, groupHeader or groupMembers, which it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                setContentView(R.layout.activity__famous_doctor_group_detail);
        settingLayout = (RelativeLayout) findViewById(R.id.rl_setting);
        actionBarView=findViewById(R.id.actionbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Example: a 24px status bar plus a 48px top bar makes the bar 72px tall, and the 24px
            // top padding keeps its content below the translucent status bar that onPostCreate
            // sets.
            actionBarView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,DisplayUtils.getStatusBarHeight(this)+(int)getResources().getDimension(com.hyphenate.easeui.R.dimen.top_bar_height)));
            actionBarView.setPadding(0,DisplayUtils.getStatusBarHeight(this),0,0);
        }
        groupMembers = new ArrayList<>();
        groupInfo = new GetLoginUserInfoResponse.Groups();
        setupRecyclerView(groupMembers);
        loadGroupInfo();
        loadMembers(0, true);
        setClickableItems(new int[]{R.id.rl_back, R.id.rl_setting});
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // headerView is created in setupRecyclerView during onCreate, so it exists here.
        headerView.startAutoPlay();

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the banner and unregisters from EventBus, which onCreate registered.
        headerView.stopAutoPlay();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void resloveIntent(Intent intent) {
        // groupInfo is replaced by the serialized extra "group", and doctorId falls back to 0 when
        // the extra is absent.
        groupInfo = (GetLoginUserInfoResponse.Groups) intent.getSerializableExtra("group");
        doctorId = intent.getIntExtra("doctorId", 0);

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_back) {
            finish();
        } else if (i == R.id.rl_setting) {
            GroupManageActivity.start(this, groupInfo);
        }//进入圈组管理


    }

    /**
     * Pull-to-refresh is turned off and only load more is enabled, so the list grows only by
     * paging forward from fetchedRows.
     */
    private void setupRecyclerView(List<GetDoctorGroupAndDoctorByDoctorIdResp> members) {
        refreshFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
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
                // The offset counts every row the server returned, including rows with leader 1
                // or 2 that processList keeps out of the list.
                loadMembers(fetchedRows, false);
            }
        });
        // The headers appear in the order they are added: banner, then introduction, then whatever
        // processList adds later.
        RecyclerView recyclerView = refreshHandler.getRecyclerView();
        adapter = new GroupDetailAdapter<>(members, R.layout.item_famous_group_member);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, getResources().getColor(com.hyphenate.easeui.R.color.horizontalDivider)));

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GetDoctorGroupAndDoctorByDoctorIdResp>() {

            @Override
            public void onItemClick(View view, int position, GetDoctorGroupAndDoctorByDoctorIdResp member) {
                openMemberDetail(view, position, member);
            }

            public void openMemberDetail(View view, int position, GetDoctorGroupAndDoctorByDoctorIdResp member) {
                DoctorUtils.startDoctorInfo(FamousDoctorGroupDetailActivity.this, member.getMemberDoctor().getDoctorId());
            }
        });

        groupHeader=new FamousDoctorGroupIntroductionView(this);

        headerView = new HomeBannerView(this);
        adapter.addHeader(headerView);
        adapter.addHeader(groupHeader);

    }


    /**
     * Each reply reaches onNext through the threading set by RxSchedulers.applySchedulers, and
     * both the success path and onError end in finishRefresh.
     */
    private void loadMembers(int start, boolean showLoadIndicator) {
        ApiClient.getInstance().create(MainHttpService.class).getDoctorGroupAndDoctorByDoctorId(doctorId, start)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        processList((ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp>) o);
                    }

                    // First pass: rows with leader 1 or 2 are kept out of the list, and each one
                    // sets the settings button to visible if its doctor is the logged-in doctor
                    // and hidden otherwise, so the last such row in the page decides. Example:
                    // leader rows for the user and then another doctor leave it hidden.
                    public void processList(@NonNull ArrayList<GetDoctorGroupAndDoctorByDoctorIdResp> body) {
                        if (body != null && body.size() > 0) {
                            int size = body.size();
                            // Counts all rows, leader rows included, so the next page offset
                            // matches the server's row count.
                            fetchedRows += size;
                            for (int i = 0; i < size; i++) {
                                Integer leader=body.get(i).getDoctorGroup().getLeader();
                                if (leader != null && (leader == 1 || leader == 2)) {
                                    Doctor doctor = body.get(i).getMemberDoctor();
                                    if(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId.equals(doctor.doctorId)){
                                        settingLayout.setVisibility(View.VISIBLE);

                                    }else {
                                        settingLayout.setVisibility(View.GONE);
                                    }
                                } else
                                    groupMembers.add(body.get(i));
                            }
                        }
                        Doctor doctor = null;
                        if (body != null && body.size() > 0) {
                            int size = body.size();
                            for (int i = 0; i < size; i++) {
                                // Second pass: only the first row with leader 1 supplies the
                                // leader card; rows with leader 2 are hidden from the list but get
                                // no card.
                                if (body.get(i).getDoctorGroup().getLeader() != null && body.get(i).getDoctorGroup().getLeader() == 1) {
                                    hasLeader = true;
                                    doctor = body.get(i).getMemberDoctor();
                                    break;
                                }
                            }
                        }
                        // The card is built only the first time a leader is found, so a leader on
                        // a later page is not shown again.
                        if (hasLeader && leaderHeader == null) {
                            leaderHeader = new FamousDoctorCardView(FamousDoctorGroupDetailActivity.this);
                            leaderHeader.setDoctor(doctor);
                            adapter.addHeader(leaderHeader);

                        }

                        // The count header is added once, on the first reply. If the leader only
                        // shows up on a later page, its card is added after the count header.
                        if (countHeader == null) {
                            countHeader = getLayoutInflater().inflate(R.layout.view_famous_group_detail_membercount, null);
                            memberCountView = (TextView) countHeader
                                    .findViewById(R.id.membercount);
                            adapter.addHeader(countHeader);
                            // memberNum may still be 0 here if the group info reply has not
                            // arrived; that reply calls showMemberCount again, so whichever reply
                            // comes second shows the final value.
                            showMemberCount();
                        }

                        adapter.notifyDataSetChanged();
                        finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        finishRefresh();
                    }
                });
    }

    /**
     * An empty photo keeps the stored one, and the event is always passed on to eventHandler.
     */
    public void onEventMainThread(GroupInfoChangedEvent event) {
        String photo=event.photo;
        if (!StringUtils.isEmpty(photo)) {
            groupInfo.getMemberDoctor().setPhoto(photo);
        }
        eventHandler.onEventMainThread(event);
    }

    /**
     * An event from GroupMemberManageActivity counts as one added member: memberNum rises by one
     * and is copied into groupInfo. Events from GroupManageActivity go to the introduction header.
     * Events with any other class name are ignored.
     */
    public void onEventMainThread(InfoTextEvent event) {
        String text=event.getMsg();
        if (event.getClassName().equals(GroupMemberManageActivity.class.getName())) {
            memberNum = memberNum + 1;
            groupInfo.getDoctorGroup().setMemberNum(memberNum);
            int  memberCount=memberNum;
            showMemberCount();

        } else if(event.getClassName().equals(GroupManageActivity.class.getName())){
            groupHeader.onEventMainThread(event);
        }
    }

    /**
     * The empty hint depends only on groupMembers, so a group whose rows are all leaders shows it
     * even though the headers exist.
     */
    private void finishRefresh() {
        if (groupMembers.size() == 0) {
            refreshHandler.getHintViewFrame().showEmpty((View.OnClickListener) null);
        } else {
            refreshHandler.getHintViewFrame().showContent();
        }
        refreshHandler.refresh();
        refreshHandler.resetHeader();
        loadingMore = false;
    }

    private void showMemberCount() {
        if (memberCountView != null) {
            memberCountView.setText(String.valueOf(memberNum));
        }
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setTranslucent(this);
            ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).setFitsSystemWindows(false);
        }
    }

    /**
     * Asks for the group of doctorId from offset 0; the reply is handled by responseCallback.
     */
    public void loadGroupInfo() {
        DoctorGroupMembersFetch task = new DoctorGroupMembersFetch(FamousDoctorGroupDetailActivity.this, doctorId, 0);
        task.setSuccessListener(responseCallback);
        task.execute();
    }

    private ResponseHandler.SuccessListener responseCallback = new ResponseHandler.SuccessListener() {
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            final ObjectMapper mapper = Config.jsonMapper;
            try {
                // Replies without "code":200 in the raw text are dropped without any message,
                // which leaves memberNum and the introduction header unchanged.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Changes the shared Config.jsonMapper, so later parses elsewhere that use it
                    // also read dates with this pattern.
                    mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
                    FindMembersAndDoctorResponse xio = mapper.readValue(responseInfo.result, FindMembersAndDoctorResponse.class);

                    FindMembersAndDoctorResponse.FindMembersAndDoctorBody doctorBody = xio.getBody();
                    // Only the member total and the doctor id are set on this new group object;
                    // the introduction header gets only the doctor.
                    DoctorGroup doctorGroup=new DoctorGroup();
                    doctorGroup.setMemberNum(doctorBody.total);
                    doctorGroup.setDoctorId(doctorBody.doctor.doctorId);
                    groupInfo.setMemberDoctor(doctorBody.doctor);
                    groupInfo.setDoctorGroup(doctorGroup);
                    FamousDoctorGroupDetailActivity.this.doctorGroup=groupInfo.getDoctorGroup();
                    memberDoctor=groupInfo.getMemberDoctor();
                    memberNum = doctorGroup.getMemberNum();
                    showMemberCount();
                    groupHeader.setDoctor(groupInfo.getMemberDoctor());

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
}
