/*
 * Shows a paged list of course drafts for the current doctor, fetched from one of two draft
 * endpoints chosen by the offline flag given to start. Pull-to-refresh and a DraftRefreshEvent
 * both go through reloadDrafts, which empties the list and resets the offset to zero. Load-more
 * moves the offset forward in steps of 10. Every response is appended to courseList and shown
 * through a single adapter that is created on the first display. The activity is registered on
 * EventBus from onCreate to onDestroy, and leaving through back or the navigation icon posts a
 * room refresh event.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.DraftCourseAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.CourseDraftApi;
import com.syteza.ngaridoctor.lightlive.https.Live_getAppLiveCourseInfoResponse;
import com.syteza.ngaridoctor.lightlive.https.response.DraftList;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DraftActivity extends SysFragmentActivity {
    private PtrClassicFrameLayout refreshFrame;
    private ListView listView;
    private List<CourseBean> courseList;
    private DraftCourseAdapter adapter;
    private RefreshHandler refreshHandler;
    /**
     * Chooses the endpoint in loadDrafts: false uses the regular draft list and true uses the
     * offline one.
     */
    private boolean offLine;
    /**
     * Set only by a DraftRefreshEvent and cleared by pull-to-refresh. While it is true, an empty
     * first page closes the screen.
     */
    private boolean needRefresh = false;

    /**
     * The extra key must match the one read in onCreate, where a missing extra falls back to
     * false.
     */
    public static void start(Context activity, boolean isOffline) {
        Intent intent = new Intent(activity, DraftActivity.class);
        intent.putExtra("isOffLine", isOffline);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_share_list);
        offLine = getIntent().getBooleanExtra("isOffLine", false);
        // Registration lasts until onDestroy. It lets this EventBus call onEventMainThread on the
        // main thread when a DraftRefreshEvent is posted.
        EventBus.getDefault().register(this);
        mHintView.getActionBar().setTitle("草稿箱");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posted by InvitationWebActivity when it closes while this activity is on the stack. It
     * reloads from offset 0 and forwards a room refresh so the room list updates as well.
     */
    public void onEventMainThread(DraftRefreshEvent event) {
        LogUtils.e("---Needfresh");
        needRefresh = true;
        reloadDrafts();
        EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An event with no data; only its type matters to the subscriber.
     */
    public static class DraftRefreshEvent {

    }

    private void initViews() {
        refreshFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshFrame, RefreshHandler.ContentType.ListView);
        refreshHandler.setRefreshEnable(true);
        refreshHandler.setLoadMoreEnable(true);
        refreshHandler.setAutoLoadMore(true);
        //下拉监听
        refreshHandler.setOnRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag here means an empty result after a manual pull keeps the
                // screen open instead of finishing it.
                needRefresh = false;
                reloadDrafts();
            }
        });
        //上拉加载监听
        refreshHandler.setOnLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset moves only while hasMoreData holds. After a failed request it stays
                // false until a response arrives, so each load-more in between asks for the same
                // offset again. While it holds,
                // pages run 0, 10, 20 and so on.
                if (hasMoreData) {
                    offset += 10;
                }
                loadDrafts();
            }
        });

        // The list view comes from the refresh handler, not from the layout, so the same view
        // shows refresh and load-more states.
        listView = refreshHandler.getListView();

        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithEvent();
            }
        });
    }

    /**
     * Shared by back and the navigation icon, so the room list is told to reload on either way
     * out.
     */
    private void exitWithEvent() {
        EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
        finish();
    }

    /**
     * The list is cleared in place, which keeps the same object that was handed to the adapter.
     * Load-more is turned back on because an earlier short page may have disabled it.
     */
    private void reloadDrafts() {
        if (this.courseList != null) {
            this.courseList.clear();
        } else {
            this.courseList = new ArrayList<>();
        }
        refreshHandler.setLoadMoreEnable(true);
        offset = 0;
        loadDrafts();
    }

    @Override
    public void onBackPressed() {
        exitWithEvent();
        super.onBackPressed();

    }

    /**
     * Row offset sent with each request, with a page size of 10. It is reset only by reloadDrafts.
     */
    private int offset = 0;
    /**
     * Set true by every successful response and false by every error. Only onLoadMore reads it.
     */
    private boolean hasMoreData = true;

    /**
     * Both branches handle results the same way and differ only in the endpoint. Integer.parseInt
     * throws if AppSession.doctorId is not a decimal integer. The stream is composed with
     * bindUntilEvent(DESTROY), so the request is tied to the activity's destroy event.
     */
    private void loadDrafts() {
        if (!offLine) {
            ApiClient.getInstance().create(CourseDraftApi.class).findCourseDraftList(Integer.parseInt(AppSession.doctorId), offset, 10).compose(RxSchedulers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
                @Override
                public void onNext(Object data) {
                    handleDrafts((DraftList) data);
                }

                public void handleDrafts(DraftList data) {
                    refreshHandler.refreshComplete();
                    refreshHandler.loadMoreComplete();
                    refreshHandler.getHintView().hideHint();
                    hasMoreData = true;
                    // A DraftRefreshEvent reload that returns no drafts at offset 0 calls finish,
                    // but the rest of this method still runs.
                    if (data.courseDraftList.size() == 0 && offset == 0 && needRefresh) {
                        finish();
                    }
                    // A page shorter than 10 rows, for example 7, marks the end of the list.
                    // Load-more stays off until the next reloadDrafts.
                    if (data.courseDraftList.size() < 10) {
                        refreshHandler.setLoadMoreEnable(false);
                    }
                    // courseList is null only before any reload has run. In that case the response
                    // list itself becomes the backing list and is later passed to the adapter.
                    if (courseList != null) {
                        courseList.addAll(data.courseDraftList);
                    } else {
                        courseList = data.courseDraftList;
                    }
                    showDrafts();
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the hint view shows the no-detail image with empty text. Both
                    // refresh and load-more indicators are stopped so the user can retry.
                    refreshHandler.getHintView().showHint(R.drawable.ngr_lightlive_nodetail, "", null);
                    refreshHandler.refreshComplete();
                    //刷新控制状态
                    refreshHandler.loadMoreComplete();
                    hasMoreData = false;
                }
            });
        } else {
            // Offline drafts use the same paging of offset and 10 rows per request, and the same
            // result handling as above.
            ApiClient.getInstance().create(CourseDraftApi.class).findOffLineCourseDraftListByDoctorId(Integer.parseInt(AppSession.doctorId), offset, 10).compose(RxSchedulers.bindLifecycle(bindUntilEvent(ActivityEvent.DESTROY))).subscribe(new RxObserver() {
                @Override
                public void onNext(Object data) {
                    handleDrafts((DraftList) data);
                }

                public void handleDrafts(DraftList data) {
                    refreshHandler.refreshComplete();
                    refreshHandler.loadMoreComplete();

                    refreshHandler.getHintView().hideHint();
                    hasMoreData = true;
                    if (data.courseDraftList.size() == 0 && offset == 0 && needRefresh) {
                        finish();
                    }
                    if (data.courseDraftList.size() < 10) {
                        refreshHandler.setLoadMoreEnable(false);
                    }
                    if (courseList != null) {
                        courseList.addAll(data.courseDraftList);
                    } else {
                        courseList = data.courseDraftList;
                    }
                    showDrafts();
                }

                @Override
                public void onError(Throwable e) {
                    refreshHandler.getHintView().showHint(R.drawable.ngr_lightlive_nodetail, "", null);
                    refreshHandler.refreshComplete();
                    //刷新控制状态
                    refreshHandler.loadMoreComplete();
                    hasMoreData = false;
                }
            });
        }
    }

    /**
     * The adapter is built once and later pages only notify it. The item listener is set again on
     * every call; it reads courseList when tapped, so the position indexes the current list.
     */
    private void showDrafts() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new DraftCourseAdapter(courseList, this);
            listView.setAdapter(adapter);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Live_getAppLiveCourseInfoResponse result = new Live_getAppLiveCourseInfoResponse();
                result.course = courseList.get(position);
                // Opens the editor for the tapped draft's courseId. It also passes whether
                // MyLineLiveActivity is currently on the activity stack.
                NewOrEditCourseActivity.start(DraftActivity.this, result.course.courseId, ActivityStack.hasActivity(MyLineLiveActivity.class));
            }
        });
    }
}
