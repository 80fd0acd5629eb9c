/*
 * Lists the logged-in doctor's offline courses ten at a time, with an optional header row counting
 * drafts, an empty-state hint and a share action in the action bar. Pull-to-refresh and EventBus
 * refresh events both go through refreshCourses, which resets the list and offset before calling
 * loadCourses; load-more calls loadCourses directly with the next offset. Each successful page is
 * stored in response, updates the header, hint and share action, appends its courses and hands off
 * to updateList. The share click listener later reads shareUrl from that stored response, so it
 * shares the link from the most recently received page.
 */
package com.syteza.ngaridoctor.lightlive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.ShareHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.MyLineCourseAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.DoctorLiveCourseService_findOffLineCourseListByDoctorIdRequest;
import com.syteza.ngaridoctor.lightlive.https.response.Live_findAppCourseListResponse;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this ARouter path, so the screen can be opened by route as well as directly.
 */
@Route(path = "/lightlive/line")
public class MyLineLiveActivity extends SysFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_myliveroom);
        mHintView.getActionBar().setTitle("线下课程");
        setupRefresh();
        // Registration lets the onEventMainThread methods below receive refresh events; onDestroy
        // unregisters so a destroyed activity stops receiving them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private Button addCourseButton;
    private ListView listView;
    /**
     * Holds the latest successful response; shareClickListener reads its shareUrl after the page
     * has been handled.
     */
    private Live_findAppCourseListResponse response;
    private RefreshHandler refreshHandler;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Once the adapter is built it shares this list, which is why refreshCourses clears it in
     * place rather than replacing it.
     */
    private List<CourseBean> courses;
    private MyLineCourseAdapter courseAdapter;
    private int pageIndex = 0;
    private boolean hasMore = true;
    /**
     * Stays set after the header is removed from the list, so later responses without drafts still
     * reach the removal block.
     */
    private View draftHeaderView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {

            @Override
            public void onRefresh() {
                refreshCourses();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // pageIndex is an item offset stepping by the page size (0, 10, 20). After a
                // failed request hasMore is false until the next success, so load-more retries the same offset.
                if (hasMore)
                    pageIndex += 10;
                loadCourses();

            }
        });
        listView = refreshHandler.getListView();
        addCourseButton = (Button) findViewById(R.id.btnAddCourse);
        addCourseButton.setOnClickListener(this);
    }

    /**
     * Re-enables load-more, which a short page may have switched off, and restarts from offset 0.
     */
    private void refreshCourses() {
        if (courses != null)
            courses.clear();
        else
            courses = new ArrayList<CourseBean>();
        refreshHandler.setLoadMoreEnabled(true);
        pageIndex = 0;
        loadCourses();
    }

    public void loadCourses() {
        LoadingDialog.show(this);
        DoctorLiveCourseService_findOffLineCourseListByDoctorIdRequest request = new DoctorLiveCourseService_findOffLineCourseListByDoctorIdRequest();
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.index = pageIndex;
        request.limit = 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                MyLineLiveActivity.this.response = (Live_findAppCourseListResponse) response;
                hasMore = true;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // The empty-state hint is first decided from this page alone: offset 0 with no
                // courses shows it, and anything else hides it. The draft-header logic below may
                // then override this.
                if (MyLineLiveActivity.this.response.courseList.size() == 0 && pageIndex == 0) {
                    refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_lightlive_nodetail, "您还没有创建课程哦~", null);
                } else {
                    refreshHandler.getHintViewFrame().hideHint();

                }
                // A header is added only when there are drafts and the list has no header yet. For
                // example, draftCount 3 on the first load inflates a header showing 3, while a
                // later response with drafts takes the else-if branch and only updates the
                // existing header.
                if (MyLineLiveActivity.this.response.draftCount > 0 && refreshHandler.getListView().getHeaderViewsCount() == 0) {
                    draftHeaderView = View.inflate(getActivity(), R.layout.ngr_lightlive_head, null);
                    TextView newInfo = (TextView) draftHeaderView.findViewById(R.id.new_information);
                    newInfo.setText(MyLineLiveActivity.this.response.draftCount + "");
                    // readStatus 0 selects the round drawable for the counter, and any other value
                    // selects the gray one.
                    if (MyLineLiveActivity.this.response.readStatus == 0) {
                        newInfo.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_round));
                    } else {
                        newInfo.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_gray));
                    }
                    LinearLayout ll = (LinearLayout) draftHeaderView.findViewById(R.id.llTop);
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DraftActivity.start(getActivity(), true);
                        }
                    });
                    // The header row fills an otherwise empty list, so the empty-state hint shown
                    // above is hidden.
                    if (MyLineLiveActivity.this.response.courseList.size() == 0 && pageIndex == 0) {
                        refreshHandler.getHintViewFrame().hideHint();

                    }
                    refreshHandler.getListView().addHeaderView(draftHeaderView);
                } else if (refreshHandler.getListView().getHeaderViewsCount() != 0) {
                    TextView newInfo = (TextView) draftHeaderView.findViewById(R.id.new_information);
                    newInfo.setText(MyLineLiveActivity.this.response.draftCount + "");
                    if (MyLineLiveActivity.this.response.readStatus == 0) {
                        newInfo.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_round));
                    } else {
                        newInfo.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_gray));
                    }
                    if (MyLineLiveActivity.this.response.courseList.size() == 0 && pageIndex == 0) {
                        refreshHandler.getHintViewFrame().hideHint();

                    }
                }
                // Runs after the branches above, so when drafts drop to 0 the header is removed.
                // On an empty first page, the hint that was hidden just before is shown again.
                if (MyLineLiveActivity.this.response.draftCount == 0 && draftHeaderView != null) {
                    refreshHandler.getListView().removeHeaderView(draftHeaderView);
                    if (MyLineLiveActivity.this.response.courseList.size() == 0 && pageIndex == 0) {
                        refreshHandler.getHintViewFrame().showHint(R.drawable.ngr_lightlive_nodetail, "您还没有创建课程哦~", null);

                    }
                }


                // A page shorter than the 10-row limit ends paging. For example, 14 courses arrive
                // as 10 and then 4, and the 4-row page switches load-more off.
                if (MyLineLiveActivity.this.response.courseList.size() < 10)
                    refreshHandler.setLoadMoreEnabled(false);

                // courses is null only if no refresh ran before this page, and the page's own list
                // then becomes courses.
                if (courses != null)
                    courses.addAll(MyLineLiveActivity.this.response.courseList);
                else
                    courses = MyLineLiveActivity.this.response.courseList;
                updateList();
				/*分享*/
                if (!TextUtils.isEmpty(MyLineLiveActivity.this.response.shareUrl) && courses.size() != 0) {
                    // Sharing is offered only when the server sent a share link and at least one
                    // course is listed. A new ShareHelper is built on every response that
                    // qualifies.
                    shareHelper = new ShareHelper(MyLineLiveActivity.this);
                    shareHelper.sessionEnabled = true;
                    shareHelper.weixinEnabled = true;
                    shareHelper.timelineEnabled = true;
                    shareHelper.init();
                    // The action-count check stops repeated loads from adding a second share
                    // button to the action bar.
                    if (mHintView.getActionBar().getActionCount() == 0) {
                        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_lightlive_ic_share_white) {
                            @Override
                            public void onItemClick(View view) {
                                shareDialog = new SharePopupWindow(MyLineLiveActivity.this, shareClickListener);
                                shareDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                shareDialog.showAtLocation(getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            }
                        });
                    }
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Courses, header and hint from earlier pages stay as they were; only the loading
                // UI is reset.
                hasMore = false;
            }
        });
    }

    private SharePopupWindow shareDialog;

    private void updateList() {
        if (courseAdapter != null)
            courseAdapter.notifyDataSetChanged();
        else {
            // The adapter wraps the shared courses list and is built once; later calls only notify
            // it.
            courseAdapter = new MyLineCourseAdapter(courses, this);
            listView.setAdapter(courseAdapter);
        }
        // The listener is replaced on each call and reads the header count at click time, so the
        // index stays correct whether or not the draft header is attached.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include header rows, so with the draft header present,
                // position 1 maps to courses.get(0).
                CoursePreviewActivity.start(MyLineLiveActivity.this, courses.get(listView.getHeaderViewsCount() > 0 ? position - 1 : position).courseId, 0);
            }
        });
    }

    /**
     * Empty marker event. Posting it makes this registered activity reload its list from offset 0.
     */
    public static class RefreshEvent {
    }

    /**
     * Refresh events posted as MyLiveRoomActivity.RefreshEvent also rebuild this list through
     * refreshCourses.
     */
    public void onEventMainThread(MyLiveRoomActivity.RefreshEvent event) {
        LogUtils.e("---Needfresh");
        refreshCourses();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAddCourse) {
            NewOrEditCourseActivity.start(this, -100, true);
        }
    }
    private ShareHelper shareHelper;

    /**
     * Invoked by the share popup's buttons. It dismisses the popup and shares the latest
     * response's link with a message containing the doctor's name, a fixed title and a bundled
     * image. The weixin button passes false and the pengyouquan button passes true as the last
     * argument; any other id only dismisses the popup.
     */
    private ClickListener shareClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            shareDialog.dismiss();
            String url = response.shareUrl;
            String content = String.format("%s医生开设了线下直播间，赶紧去看看吧！", AppSession.doctor.name);
            String title = "示例平台特约讲师";
            int id = v.getId();
            Bitmap bmp_share = BitmapFactory.decodeResource(getResources(), R.drawable.ngr_lightlive_line);
            if (id == R.id.weixin) {
                shareHelper.shareToWeixin(url, content, bmp_share, title, false);
            } else if (id == R.id.pengyouquan) {
                shareHelper.shareToWeixin(url, content, bmp_share, title, true);
            }
        }
    };

    public void onEventMainThread(MyLineLiveActivity.RefreshEvent event) {
        LogUtils.e("---Needfresh");
        refreshCourses();
    }
}
