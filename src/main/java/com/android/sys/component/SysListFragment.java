/*
 * Fragment that shows a RecyclerView list fed by paged network requests, built from a
 * RefreshHandler that getLayout creates. loadPage asks createRequest for the request at the
 * current pageOffset, sends it through JsonHttpUtil and moves the offset forward by pageSize at
 * once. The success callback parses the response and replaces or appends adapter data depending on
 * isFirstPage; the fail callback moves the offset back. pageOffset is therefore shared by the
 * request, both callbacks and refresh, which resets it to 0. Subclasses supply the request, the
 * parsing, the adapter and the empty-list hint.
 */
package com.android.sys.component;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.utils.CollectionUtils;
import com.android.syslib.R;
import com.syteza.ngaridoctor.http.request.BaseRequest;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 支持下拉刷新和分页加载的列表Fragment
 */
public abstract class SysListFragment<T> extends SysFragment{
    //用于下拉刷新的RecyclerView
    protected RecyclerView recyclerView;
    // 用于管理进度、错误、下拉刷新的视图
    // RefreshHandler will be available if initListView is called.
    public RefreshHandler refreshHandler;
    /**
     * Created by createAdapter the first time setListData runs, even for an empty page, and reused
     * after that.
     */
    private BaseRecyclerViewAdapter<T> adapter;
    // 每次请求的页大小
    public int pageSize = 10;
    // 当前页偏移位置
    private int pageOffset;

    protected abstract boolean isPullRefreshEnabled();

    // ListView 相关接口
    protected abstract boolean isPagingEnabled();

    /**
     * 请求数据
     *
     * @param offset 偏移地址
     * @return 该偏移对应的请求
     */
    protected abstract BaseRequest createRequest(int offset);

    /**
     * 对返回结果进行解析
     *
     * @param response
     * @return
     */
    abstract public List<T> parseResponse(Object response);

    abstract public BaseRecyclerViewAdapter<T> createAdapter(List<T> parsedObject);

    public void refresh() {
        // Resets the offset to 0 before loading, so the response is treated as a first page and
        // replaces the list.
        resetPageOffset();
        loadPage();
    }

    // 初始化RecyclerView
    public void initListView() {
        refreshHandler = createRefreshHandler();
        // Auto refresh and load-more start off; setListData turns load-more on once a page returns
        // items.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setRefreshEnabled(isPullRefreshEnabled());
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });

        // The RecyclerView comes from the handler, so refreshHandler and recyclerView are null
        // until this method runs; getLayout calls it.
        recyclerView = refreshHandler.getRecyclerView();
        recyclerView.setBackgroundColor(ActivityCompat.getColor(getContext(), R.color.ngr_windowBackground));
        if(showDivider()){
            recyclerView.addItemDecoration(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        }
    }

    protected void onEmptyData() {
    }

    public void finishRefresh() {
        refreshHandler.getHintViewFrame().hideAll();
    }

    @Override
    public View getLayout() {
        // Builds the list on every call and returns the pull-to-refresh frame as the fragment
        // view, which is why getLayoutResource returns 0.
        initListView();
        return refreshHandler.getPtrFrame();
    }

    @Override
    public void initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {

    }

    public RefreshHandler createRefreshHandler() {
        return new RefreshHandler(getActivity(), RefreshHandler.ContentType.RecylerView);
    }

    @Override
    public int getLayoutResource() {
        return 0;
    }

    public void loadPage() {
        // requestData moves the offset forward, so with the default pageSize of 10 successive
        // calls request offsets 0, 10 and 20.
        requestData(createRequest(pageOffset));
    }

    public void resetPageOffset() {
        pageOffset = 0;
    }

    public void nextPage() {
        pageOffset += pageSize;
    }

    public void previousPage() {
        pageOffset -= pageSize;
    }

    public boolean isFirstPage() {
        if (!isPagingEnabled())//未开启分页时总是第一页
            return true;
        // Checked after requestData has already moved the offset, so inside the callbacks the
        // first page shows as pageOffset == pageSize, while 0 covers checks made before any
        // request. Example: refresh sets 0, the request moves it to 10, and the success handler
        // sees 10 and replaces the data; the next load moves it to 20 and appends.
        return pageOffset == pageSize || pageOffset == 0;
    }

    private void setListData(List<T> data, boolean append) {
        // Does nothing once the context is disabled. Null data counts as empty.
        if(!isContextEnable()){
            return;
        }
        if (data == null) {
            data = Collections.emptyList();
        }
        // Load-more turns on only for a non-empty page with paging enabled. Any empty page turns
        // it off, which ends further paging until a refresh.
        if (CollectionUtils.isNotEmpty(data)) {//不为空
            if (isPagingEnabled())
                refreshHandler.setLoadMoreEnabled(true);
        } else {
            refreshHandler.setLoadMoreEnabled(false);
        }

        if (adapter != null) {
            if (append) {
                adapter.addDataList(data);
            } else {
                adapter.setDataList(data);
            }
            adapter.notifyDataSetChanged();
        } else {
            adapter = createAdapter(data);
            adapter.setDataList(data);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Reattaches the adapter if the RecyclerView holds a different one.
        if (recyclerView.getAdapter() != adapter)
            recyclerView.setAdapter(adapter);

        if (CollectionUtils.isNotEmpty(data)) {
            if (isFirstPage()) {
                onEmptyData();
            }
        } else { //list is empty
            // The hint view appears only on the first page, and only when both this page and the
            // adapter's whole data set are empty.
            if (adapter == null || (adapter != null && !CollectionUtils.isNotEmpty(adapter.getData()))) {//结果确实为空
                if (isFirstPage()) { //结果确实为空，为第一页
                    setupHintView(refreshHandler.hintViewFrame);
                }
            }
        }
    }

    public abstract void setupHintView(HintViewFramelayout hintViewFramelayout);

    public void requestData(BaseRequest baseRequest) {
        // shouldCache picks postRequest when true, the default, and getRequest otherwise.
        if (shouldCache())
            JsonHttpUtil.postRequest(baseRequest, successCallback, failCallback);
        else
            JsonHttpUtil.getRequest(baseRequest, successCallback, failCallback);
        // The offset moves forward right after sending, before any callback runs, and the
        // isFirstPage checks in both callbacks depend on that.
        nextPage();
    }

    public boolean shouldCache() {
        return true;
    }

    public boolean showDivider(){
        return true;
    }


    public BaseRecyclerViewAdapter<T> getAdapter() {
        return adapter;
    }

    JsonHttpUtil.SuccessCallback successCallback = new JsonHttpUtil.SuccessCallback() {
        @Override
        public void onSuccess(Serializable result) {
            refreshHandler.getHintViewFrame().hideAll();
            refreshHandler.resetHeader();
            refreshHandler.refresh();

            final List<T> parsedObject = parseResponse(result);
            // append is the opposite of isFirstPage: the first page replaces the adapter data and
            // later pages are added to it.
            setListData(parsedObject, !isFirstPage());
        }
    };
    JsonHttpUtil.FailCallback failCallback = new JsonHttpUtil.FailCallback() {
        @Override
        public void onFail(int errorCode, String errorReason) {
            refreshHandler.getHintViewFrame().hideAll();
            refreshHandler.resetHeader();
            refreshHandler.refresh();
            // On the first page an empty list is set, so the empty hint can appear.
            if (isFirstPage()) {//for empty hint purpose(should not add results to adapter)
                setListData(Collections.<T>emptyList(), false);
            }
            // Moves the offset back one page, so the next loadPage requests the same offset again.
            // Example: a failed first page moves 10 back to 0.
            previousPage();
        }
    };

}
