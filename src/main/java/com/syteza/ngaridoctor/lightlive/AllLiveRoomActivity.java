/*
 * Fragment showing a paged list of live courses filtered by a tag picked from a flow layout in the
 * list header. Tag names are fetched once when the view is created. Picking a different tag or
 * pulling to refresh clears the list, resets the offset to 0 and bumps loadGeneration, so
 * responses to older requests are dropped. Pages are requested 10 at a time and appended to
 * courseList, the list handed to the adapter. A page shorter than 10 turns load more off.
 */
package com.syteza.ngaridoctor.lightlive;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.lightlive.adapter.LiveCourseAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.CourseDraftApi;
import com.syteza.ngaridoctor.lightlive.https.response.AllCourseList;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.FlowLayout;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AllLiveRoomActivity extends SysFragment implements View.OnClickListener {

    private List<CourseBean> courseList;
    /**
     * Position of the highlighted tag in tagNames; it starts at 0, so the first chip is drawn as
     * selected.
     */
    private int selectedIndex = 0;

    private String selectedTag = "全部";//此处应该代表的是选择哪个标签
    private PtrClassicFrameLayout ptrFrame;
    private RefreshHandler refreshHandler;
    /**
     * Offset of the page to request, stepped in units of 10 to match the page size.
     */
    private int pageOffset = 0;
    /**
     * onError clears this and onNext sets it again. While it is false, load more asks again with
     * the same offset.
     */
    private boolean hasMore = true;
    /**
     * Counter bumped by each reload. Every request captures its value, and a response whose
     * captured value no longer matches is ignored.
     */
    private int loadGeneration = 0;
    private ListView listView;

    private LiveCourseAdapter courseAdapter;

    private TextView emptyView;

    private FlowLayout tagFlowLayout;

    private List<String> tagNames;

    private View headerView;
    /**
     * Media type for the JSON body of the tag request.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_lightlive_activity_allliveroom, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {

        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                reloadCourses();
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    // For example, successful loads move the offset 0, 10, 20; if the request at
                    // 20 fails, the next load more sends 20 again.
                    pageOffset += 10;
                }
                loadCourses();
            }
        });
        listView = refreshHandler.getListView();
        headerView = View.inflate(getActivity(), R.layout.view_allroom_header, null);
        tagFlowLayout = (FlowLayout) headerView.findViewById(R.id.flowlayout);
        // The tag chips wrap onto at most two lines.
        tagFlowLayout.setMaxLines(2);
        emptyView = (TextView) headerView.findViewById(R.id.ivDefault);
        tagFlowLayout.setOnItemClickListener(new FlowLayout.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                // Tapping the tag that is already selected neither redraws nor reloads.
                if (selectedIndex == index)
                    return;
                selectedIndex = index;
                selectedTag = tagNames.get(selectedIndex);
                refreshTagViews();
                reloadCourses();
            }
        });
        // The header holds the tag chips and the empty-state view, and it takes list position 0.
        listView.addHeaderView(headerView);
        // The tag request is sent with an empty JSON array as its body.
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, "[]");
        ApiClient.getInstance().create(CourseDraftApi.class).getHotCourseTab(requestBody)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<ArrayList<String>>() {
                    @Override
                    public void onNext(ArrayList<String> tagNames) {
                        // The response list replaces tagNames, and the chips are then redrawn with
                        // selectedIndex highlighted.
                        AllLiveRoomActivity.this.tagNames = tagNames;
                        refreshTagViews();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Clears courseList in place, keeping the same list object that showCourses handed to the
     * adapter, and creates it only if no page has loaded yet.
     */
    private void reloadCourses() {
        if (courseList != null) {
            courseList.clear();
        } else
            courseList = new ArrayList<>();
        // The counter is raised before the new request, so a page still in flight for the old tag
        // or offset is discarded when it arrives.
        loadGeneration++;
        // Load more is turned back on, since a short page for the previous tag may have turned it
        // off.
        refreshHandler.setLoadMoreEnabled(true);
        pageOffset = 0;
        loadCourses();
    }

    private void refreshTagViews() {

        // Does nothing until tag names have arrived, so an early tag click path cannot draw an
        // empty flow layout.
        if (tagNames == null || tagNames.size() == 0) {
            return;
        }
        List<String> pagerTitles = tagNames;
        // Every chip is rebuilt, so a change of selection redraws both the old and the new
        // highlight.
        tagFlowLayout.removeAllViews();
        for (int i = 0; i < pagerTitles.size(); i++) {
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_live_flow_item, null);
            TextView tagView = (TextView) layout.findViewById(R.id.lbltag);
            if (i == selectedIndex) {
                tagView.setBackgroundResource(R.drawable.ngr_lightlive_corner_check4estimate);
                tagView.setTextColor(getResources().getColor(R.color.white));
            } else {
                tagView.setBackgroundResource(R.drawable.ngr_lightlive_corner_4estimate);
            }
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_30));
            tagView.setText(pagerTitles.get(i));
            tagFlowLayout.addView(layout);
        }
        LogUtils.d("---getChildCount" + tagFlowLayout.getChildCount());
    }


    public void loadCourses() {
        // The generation is captured now, so both callbacks can tell whether a reload has happened
        // since this request was sent.
        final int generation = loadGeneration;
        ApiClient.getInstance().create(CourseDraftApi.class).searchAllCourseList(selectedTag, pageOffset, 10)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(FragmentEvent.DESTROY)))
                .subscribe(new RxObserver<AllCourseList>() {
                    @Override
                    public void onNext(AllCourseList allCourseList) {
                        if (generation != loadGeneration)
                            return;
                        // A success re-enables offset advancing that an earlier failure turned
                        // off.
                        hasMore = true;
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        refreshHandler.getHintViewFrame().hideHint();
                        // The empty view appears only when the first page comes back empty; an
                        // empty later page keeps the existing rows.
                        if (allCourseList.courseList.size() == 0 && pageOffset == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else
                            emptyView.setVisibility(View.GONE);
                        // A page of fewer than 10 items is taken as the last one, e.g. 7 courses
                        // at offset 20 turn load more off.
                        if (allCourseList.courseList.size() < 10)
                            refreshHandler.setLoadMoreEnabled(false);
                        // courseList is still null if a page loads before any reload; the response
                        // list is then used directly.
                        if (courseList != null)
                            courseList.addAll(allCourseList.courseList);
                        else
                            courseList = allCourseList.courseList;
                        showCourses();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (generation != loadGeneration)
                            return;
                        // A failed page shows the no-detail hint image, and clearing hasMore makes
                        // the next load more repeat the same offset.
                        refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_lightlive_nodetail, "", null);
                        refreshHandler.resetHeader();
                        refreshHandler.refresh();
                        hasMore = false;
                    }
                });
    }


    /**
     * 展示课程列表
     */
    private void showCourses() {
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        } else {
            courseAdapter = new LiveCourseAdapter(courseList, getActivity());
            listView.setAdapter(courseAdapter);
        }
        // The click listener is set again on every call, replacing the previous one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (courseList.size() == 0)
                    return;
                // List position 0 is the header, so rows map to courseList at position minus one;
                // tapping position 3 opens courseList.get(2) in preview mode 1.
                if (position >= 1)
                    //跳转到课程试听
                    CoursePreviewActivity.start(getActivity(), courseList.get(position - 1).courseId, 1);

            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


}
