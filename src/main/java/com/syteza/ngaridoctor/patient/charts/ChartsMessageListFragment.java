/*
 * Loads a session's ranking messages page by page into a pull-to-refresh list. getLayout builds
 * the RefreshHandler and its RecyclerView. onActivityCreated reads the session from the host
 * intent and loads the first page. Each loadData call fetches pageIndex through requestSessions
 * before advancing it. Results go to showData, which replaces or appends the adapter list and
 * switches load-more; a failed fetch steps pageIndex back. Tapping an item opens one of two
 * ARouter routes, chosen by the business type of its first article.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DateUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.charts.adapter.ChartsMessageListAdapter;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.response.RankMessageResponse;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.msg.Article;
import eh.entity.msg.SessionAndMember;
import eh.entity.msg.SessionDetail;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class ChartsMessageListFragment extends SysFragment {
    /**
     * Created in setupRefresh; holds the pull-to-refresh frame, the RecyclerView and the hint view
     * layer that the load callbacks use.
     */
    public RefreshHandler refreshHandler;
    protected RecyclerView recyclerView;
    ChartsMessageListAdapter adapter;
    /**
     * Read from the host intent in onActivityCreated; requestSessions dereferences it, so it must
     * be set before the first load.
     */
    SessionAndMember sessionAndMember;
    /**
     * 1-based number of the next page to request: loadData advances it after subscribing, onError
     * steps it back and reload resets it.
     */
    private int pageIndex = 1;
    Pattern numberPattern = Pattern.compile("[^\\d]*(\\d+)[^\\d]*");

    /**
     * Restarting at page 1 makes showData replace the list rather than append to it.
     */
    public void reload() {
        this.resetPageIndex();
        this.loadData();
    }

    public void setupRefresh() {
        this.refreshHandler = this.createRefreshHandler();
        // Load-more starts off and is switched on only by showData, once a non-empty page arrives
        // in paged mode.
        this.refreshHandler.setAutoRefresh(false);
        this.refreshHandler.setLoadMoreEnabled(false);
        this.refreshHandler.setRefreshEnabled(this.isRefreshEnabled());
        this.refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            public void onRefresh() {
                ChartsMessageListFragment.this.reload();
            }
        });
        this.refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            public void onLoadMore() {
                ChartsMessageListFragment.this.loadData();
            }
        });
        this.recyclerView = this.refreshHandler.getRecyclerView();
        this.recyclerView.setBackgroundColor(ActivityCompat.getColor(this.getContext(), R.color.ngr_windowBackground));
        if (this.isDividerEnabled()) {
            this.recyclerView.addItemDecoration(new DividerDecoration(this.getActivity(), 1));
        }

    }

    /**
     * Creates refreshHandler and recyclerView before returning the frame; loadData and showData
     * use both, so this must run first.
     */
    public View getLayout() {
        this.setupRefresh();
        return this.refreshHandler.getPtrFrame();
    }

    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(this.getActivity(), RefreshHandler.ContentType.RecylerView);
    }

    public void loadData() {
        // requestSessions receives pageIndex before the increment at the end of this method, so
        // the first call asks for page 1 and leaves pageIndex at 2.
        this.requestSessions(this.pageIndex).subscribe(new Observer() {
            public void onSubscribe(@NonNull io.reactivex.disposables.Disposable d) {
            }

            public void onComplete() {
            }

            @Override
            public void onNext(Object o) {
                ArrayList<SessionDetail> sessions = (ArrayList<SessionDetail>) o;
                handleSessions(sessions);
            }

            @Override
            public void onError(Throwable e) {
                ChartsMessageListFragment.this.refreshHandler.resetHeader();
                ChartsMessageListFragment.this.refreshHandler.refresh();
                // Because hasMoreData is true at index 1 or 2, an empty list is passed with append
                // off, which empties the adapter and disables load-more.
                if (ChartsMessageListFragment.this.hasMoreData()) {
                    ChartsMessageListFragment.this.showData(Collections.EMPTY_LIST, false);

                }
                // Undoes the increment that loadData made after subscribing, so a retry requests
                // the same page.
                ChartsMessageListFragment.this.decrementPageIndex();
                ChartsMessageListFragment.this.refreshHandler.getHintViewFrame().hideAll();
            }

            public void handleSessions(ArrayList<SessionDetail> sessionDetails) {
                ChartsMessageListFragment.this.refreshHandler.getHintViewFrame().hideAll();
                ChartsMessageListFragment.this.refreshHandler.resetHeader();
                ChartsMessageListFragment.this.refreshHandler.refresh();
                // Append flag: at pageIndex 1 or 2 hasMoreData is true, so the page replaces the
                // adapter list; at 3 or above the page is appended.
                ChartsMessageListFragment.this.showData(sessionDetails, !ChartsMessageListFragment.this.hasMoreData());
            }
        });
        this.incrementPageIndex();
    }

    public void resetPageIndex() {
        this.pageIndex = 1;
    }

    public void incrementPageIndex() {
        ++this.pageIndex;
    }

    public void decrementPageIndex() {
        --this.pageIndex;
    }

    public boolean hasMoreData() {
        // In paged mode this is true only when pageIndex is 1 or 2, for example 2 after the first
        // loadData; otherwise it is always true.
        return this.isPaged() ? (this.pageIndex == 2 ? true : this.pageIndex == 1) : true;
    }

    private void showData(List<SessionDetail> list, boolean hastMore) {
        if (this.isContextEnable()) {
            if (list == null) {
                list = Collections.emptyList();
            }

            // Load-more follows the latest page: a non-empty page enables it in paged mode and an
            // empty page disables it.
            if (CollectionUtils.isNotEmpty(list)) {
                if (this.isPaged()) {
                    this.refreshHandler.setLoadMoreEnabled(true);
                }
            } else {
                this.refreshHandler.setLoadMoreEnabled(false);
            }

            if (this.adapter != null) {
                if (hastMore) {
                    this.adapter.addDataList(list);
                } else {
                    this.adapter.setDataList(list);
                }

                this.adapter.notifyDataSetChanged();
            } else {
                // createAdapter also stores the adapter in the field; setDataList runs only when
                // the new adapter's count differs from list.size().
                this.adapter = this.createAdapter(list);
                if (this.adapter.getListDataCount() != list.size()) {
                    this.adapter.setDataList(list);
                }

                if (this.recyclerView.getAdapter() != this.adapter) {
                    this.recyclerView.setAdapter(this.adapter);
                } else {
                    this.adapter.notifyDataSetChanged();
                }
            }

            // Covers the branch with an existing adapter, so the adapter is attached however it
            // was obtained.
            if (this.recyclerView.getAdapter() != this.adapter) {
                this.recyclerView.setAdapter(this.adapter);
            }

            // With an empty page, an empty adapter and pageIndex at 1 or 2, the overridable
            // setupHintView hook receives the handler's hint layout.
            if (!CollectionUtils.isNotEmpty(list) && (this.adapter == null || this.adapter != null && !CollectionUtils.isNotEmpty(this.adapter.getData())) && this.hasMoreData()) {
                this.setupHintView(this.refreshHandler.hintViewLayout);
            }


        }
    }

    protected Observable<ArrayList<SessionDetail>> requestSessions(int pageIndex) {

        // Session id, member id and member type come from the intent payload; today's date from
        // DateUtils is sent along with the page number.
        int sessionId = sessionAndMember.getSession().getSessionId();
        int memberId = sessionAndMember.getSessionMember().getMemberId();
        int memberType = sessionAndMember.getSessionMember().getMemberType();
        String today = DateUtils.getCurrentDate();
        return ApiClient.getInstance().create(PatientExtraHttpApi.class).queryRankSessionDetail(sessionId,memberType,memberId,pageIndex,today)
                .map(new Function<RankMessageResponse, ArrayList<SessionDetail>>() {
                    @Override
                    public ArrayList<SessionDetail> apply(RankMessageResponse rankMessageResponse) throws Exception {
                        // A null update list becomes an empty one, so the mapped result is never
                        // null.
                        if(rankMessageResponse.update==null){
                            rankMessageResponse.update=new ArrayList<SessionDetail>();
                        }
                        if(rankMessageResponse.thumbUp!=null){//重新包装点赞信息
                            Article article=rankMessageResponse.thumbUp.sessionMessage.getArticles().get(0);
                            // The thumbUp entry is placed ahead of every other session.
                            rankMessageResponse.update.add(0,rankMessageResponse.thumbUp);
                        }
                        return rankMessageResponse.update;
                    }
                })
                .compose(RxSchedulers.applySchedulers(this.bindUntilEvent(FragmentEvent.DESTROY)));

    }

    public ChartsMessageListAdapter createAdapter(List<SessionDetail> list) {
        // Sets the field as well as returning it, so the click handler below can use adapter.
        adapter = new ChartsMessageListAdapter(list);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int type, Object o) {
                SessionDetail info = (SessionDetail) o;
                handleItemClick(view, type, info);
            }

            public void handleItemClick(View view, int type, SessionDetail info) {
                // Clicks on items without articles are ignored; the first article decides where
                // the click goes.
                if (info.sessionMessage.getArticles().isEmpty()) {
                    return;
                }
                Article article = info.sessionMessage.getArticles().get(0);

                if (article.getBussType() == 31) {//点赞消息
                    // Clears the article's num counter and redraws the item at the index passed as
                    // type, then navigates.
                    article.num = 0;
                    adapter.notifyItemChanged(type);

                    // Passes the logged-in doctor's id and sets showRankAction to true.
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/patient/likeduserlist")
                            .withInt("mDoctorId", AppSession.doctor.getDoctorId())
                            .withBoolean("showRankAction", true)
                            .navigation(getContext());
                } else {
                    com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/patient/doctorchars").navigation(getActivity());
                }
            }
        });
        return adapter;
    }


    public void setupHintView(HintViewFramelayout frameLayout) {

    }

    public boolean isDividerEnabled() {
        return true;
    }


    public int getLayoutResource() {
        return 0;
    }

    public String getTitle() {
        return "排行榜消息";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before loadData, because requestSessions reads the session and member from
        // this object.
        sessionAndMember = (SessionAndMember) getActivity().getIntent().getSerializableExtra("mSessionAndMember");
        loadData();

    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    /**
     * When this is false, hasMoreData is always true and showData never enables load-more.
     */
    protected boolean isPaged() {
        return true;
    }
}
