/*
 * Drives a paged RecyclerView list. loadData asks fetchPage for the page starting at loadedCount,
 * and onPageLoaded replaces or appends rows, then sets loadedCount to the adapter's row count. The
 * loading flag keeps a second request from starting while one is pending. Pull-to-refresh calls
 * resetPage before loadData, and load-more is switched on only after a non-empty page arrives.
 */
package com.android.sys.component;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.CollectionUtils;
import com.android.syslib.R;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 分页列表 fragment（RxJava 版）：子类在 fetchPage(start) 里返回第 start 条起的一页数据，
 * 下拉刷新从头加载，滑到底加载下一页；没有数据时由 bindEmptyView 显示空提示。
 */
public abstract class SysRxListFragment<T> extends SysFragment {

    protected RecyclerView recyclerView;
    public RefreshHandler refreshHandler;
    private BaseRecyclerViewAdapter<T> adapter;
    /** 已加载的条数，即下一页的起点。 */
    private int loadedCount = 0;
    private boolean loading = false;

    /** 返回从第 start 条起的一页。 */
    protected abstract Observable<? extends List<T>> fetchPage(int start);

    protected abstract boolean isRefreshEnabled();

    protected abstract boolean isPagingEnabled();

    public abstract BaseRecyclerViewAdapter<T> createAdapter(List<T> data);

    /** 没有数据时显示的提示，默认为空提示。 */
    public void bindEmptyView(HintViewFramelayout hintViewFramelayout) {
        hintViewFramelayout.showEmpty((View.OnClickListener) null);
    }

    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        bindEmptyView(hintViewFramelayout);
    }

    @Override
    public View getLayout() {
        // Auto refresh and load-more start off; the first loaded page decides whether load-more
        // gets enabled.
        refreshHandler = new RefreshHandler(getActivity(), RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(isRefreshEnabled());
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting first makes loadData fetch from 0 and treat the result as a first page
                // that replaces the list.
                resetPage();
                loadData();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getActivity(), R.color.ngr_windowBackground));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        return refreshHandler.getPtrFrame();
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    public BaseRecyclerViewAdapter<T> getAdapter() {
        return adapter;
    }

    /** 下一次加载从第一页开始。 */
    public void resetPage() {
        loadedCount = 0;
    }

    public boolean isFirstPage() {
        return loadedCount == 0;
    }

    /** 加载下一页（resetPage 之后为第一页）。 */
    public void loadData() {
        // a pager may make a page visible before it is attached; onResume loads it then
        if (loading || getActivity() == null) {
            return;
        }
        // A null Observable means there is nothing to fetch, and loading stays false.
        Observable<? extends List<T>> page = fetchPage(loadedCount);
        if (page == null) {
            return;
        }
        loading = true;
        // Captured now because onPageLoaded changes loadedCount, and the callbacks must know
        // whether this request was for the first page.
        final boolean firstPage = isFirstPage();
        // The cast only changes the declared element type, so that compose and subscribe accept an
        // Observer<List<T>>; items are only read.
        @SuppressWarnings("unchecked")
        Observable<List<T>> pageOfT = (Observable<List<T>>) (Observable<?>) page;
        // bindUntilEvent(DESTROY) ends the subscription when the fragment is destroyed.
        pageOfT.compose(this.<List<T>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Observer<List<T>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<T> data) {
                        onPageLoaded(data, firstPage);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loading = false;
                        finishLoading();
                        // An error shows the hint view only for a first page while the list holds
                        // no rows; a failed later page keeps the rows already shown.
                        if (firstPage && (adapter == null || !CollectionUtils.isNotEmpty(adapter.getData()))) {
                            setupHintView(refreshHandler.hintViewFrame);
                        }
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                        finishLoading();
                    }
                });
    }

    private void finishLoading() {
        if (refreshHandler != null) {
            refreshHandler.resetHeader();
            refreshHandler.refresh();
        }
    }

    private void onPageLoaded(List<T> data, boolean firstPage) {
        if (getActivity() == null) {
            return;
        }
        List<T> page = data == null ? new ArrayList<T>() : data;
        refreshHandler.getHintViewFrame().hideAll();
        // An empty page turns load-more off, so paging stops at the first empty result.
        refreshHandler.setLoadMoreEnabled(isPagingEnabled() && !page.isEmpty());
        if (adapter == null) {
            // The adapter gets a copy of the first page, so the list it later grows is its own.
            adapter = createAdapter(new ArrayList<T>(page));
            recyclerView.setAdapter(adapter);
        } else if (firstPage) {
            adapter.setDataList(new ArrayList<T>(page));
        } else {
            adapter.addDataList(page);
        }
        // Reattaches the adapter if the RecyclerView holds a different one.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        // Example: a first page of 20 rows sets loadedCount to 20, so the next fetchPage gets
        // start 20. After a refresh, the count restarts from the new first page's size.
        loadedCount = adapter.getListDataCount();
        if (firstPage && page.isEmpty()) {
            setupHintView(refreshHandler.hintViewFrame);
        }
    }
}
