/*
 * Fragment that lists the logged-in doctor's courses ten at a time, using RefreshHandler for
 * pull-to-refresh and load-more. A refresh gesture or a posted RefreshEvent goes through reload(),
 * which empties the list and resets paging before calling loadCourses(). Load-more calls
 * loadCourses() directly after stepping the offset. Each successful response is appended to the
 * shared courses list, adds, updates or removes a draft-count header above the list, and installs
 * a share action on the host activity, which must be a LiveRoomAcitivty. The fragment is
 * registered on EventBus only between onCreateView and onDestroyView.
 */
package com.syteza.ngaridoctor.lightlive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragment;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.utils.ShareHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.lightlive.adapter.CourseAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseBean;
import com.syteza.ngaridoctor.lightlive.https.Live_findAppCourseListRequest;
import com.syteza.ngaridoctor.lightlive.https.response.Live_findAppCourseListResponse;
import com.lidroid.xutils.util.LogUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的直播间课程列表
 */
public class MyLiveRoomActivity extends SysFragment implements View.OnClickListener {

    /**
     * Header row that shows the draft count; it is inflated once, when drafts first appear, and
     * kept here so later responses can update or remove it.
     */
    private View draftHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ngr_lightlive_activity_myliveroom, container, false);

        // Paired with the call in onDestroyView. While attached, the fragment receives RefreshEvent
        // through onEventMainThread.
        EventBus.getDefault().register(this);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private ListView listView;

    private PtrClassicFrameLayout refreshLayout;

    private RefreshHandler refreshHandler;
    /**
     * Offset sent as the request index, not a page number: it moves 0, 10, 20 as load-more
     * advances, and reload() puts it back to 0.
     */
    private int pageIndex = 0;

    private Button addCourseButton;

    /**
     * Backing list handed to CourseAdapter; reload() clears it in place rather than replacing it,
     * so the adapter built over it in refreshList keeps seeing the current items.
     */
    private List<CourseBean> courses;

    private CourseAdapter courseAdapter;

    /**
     * Latest successful response; shareListener reads shareUrl from it at click time, so a share
     * uses the most recent successful response.
     */
    private Live_findAppCourseListResponse courseListResponse;

    private ShareHelper shareUtil;

    private SharePopupWindow shareDialog;

    /**
     * Set false only when a request fails. After that, load-more keeps requesting the same offset
     * instead of advancing, until reload() sets it back to true.
     */
    private boolean hasMore = true;

    /**
     * Handles a tap in the share popup: it closes the popup, builds the share text from the
     * doctor's name, and calls shareWebPage for the two target ids, which differ only in the final
     * boolean argument; any other id just closes the popup.
     */
    private ClickListener shareListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            shareDialog.dismiss();
            String shareUrl = courseListResponse.shareUrl;
            String doctorName = AppSession.doctor.name;
            String shareContent = String.format("%s医生开设了个人专属直播间，赶紧去看看吧！", doctorName);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ngr_lightlive_share_empty);
            int id = v.getId();
            if (id == R.id.weixin) {
                shareUtil.shareWebPage(shareUrl, shareContent, bitmap, "示例平台特约讲师", false);
            } else if (id == R.id.pengyouquan) {
                shareUtil.shareWebPage(shareUrl, shareContent, bitmap, "示例平台特约讲师", true);
            }

        }
    };

    /**
     * Wires the pull-to-refresh frame so a refresh maps to reload() and load-more maps to
     * loadCourses() after the offset step; the empty hint is already set up before any data
     * arrives.
     */
    private void initViews(View rootView) {
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.ListView);
        refreshHandler.setAutoRefresh(true);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_lightlive_nodetail, "您还没有创建课程哦~", null);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The offset advances by one page of 10 only while the last request succeeded; for
                // example, after offsets 0 and 10 have loaded, the next load-more asks for 20.
                if (hasMore) {
                    pageIndex = pageIndex + 10;
                }
                loadCourses();
            }
        });
        listView = refreshHandler.getListView();
        addCourseButton = (Button) rootView.findViewById(R.id.btnAddCourse);
        addCourseButton.setOnClickListener(this);
    }

    /**
     * 获取课程列表
     */
    public void loadCourses() {
        // The loading dialog is dismissed in both the success and the fail callbacks.
        LoadingDialog.show(getActivity());
        Live_findAppCourseListRequest request = new Live_findAppCourseListRequest();
        // Asks for at most 10 courses from the current offset; the same 10 is the step used in
        // onLoadMore and the short-page test below.
        request.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().doctorId;
        request.index = pageIndex;
        request.limit = 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable result) {
                courseListResponse = (Live_findAppCourseListResponse) result;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                //课程数量为0显示空图，不为0则不显示
                if (0 == courseListResponse.courseList.size() && 0 == pageIndex) {
                    refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_lightlive_nodetail, "您还没有创建课程哦~", null);
                } else {
                    refreshHandler.getHintViewFrame().hideHint();
                }
                //草稿数量不为0，头部未生成，生成
                if (0 < courseListResponse.draftCount && 0 == refreshHandler.getListView().getHeaderViewsCount()) {
                    // The header is built only here, once; later responses reach the else-if
                    // branch below and only update its badge text and background.
                    draftHeaderView = View.inflate(getActivity(), R.layout.ngr_lightlive_head, null);
                    TextView newInformation = (TextView) draftHeaderView.findViewById(R.id.new_information);
                    newInformation.setText(courseListResponse.draftCount + "");
                    // A readStatus of 0 selects the round badge drawable, and any other value
                    // selects the gray one.
                    if (0 == courseListResponse.readStatus) {
                        newInformation.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_round));
                    } else {
                        newInformation.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_gray));
                    }
                    LinearLayout ll = (LinearLayout) draftHeaderView.findViewById(R.id.llTop);
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DraftActivity.start(getActivity(), false);
                        }
                    });
                    // With drafts present the header occupies the list, so the empty hint set
                    // above is hidden again.
                    if (0 == courseListResponse.courseList.size() && 0 == pageIndex) {
                        refreshHandler.getHintViewFrame().hideHint();
                    }
                    refreshHandler.getListView().addHeaderView(draftHeaderView);
                } else if (0 != refreshHandler.getListView().getHeaderViewsCount()) {
                    TextView newInformation = (TextView) draftHeaderView.findViewById(R.id.new_information);
                    newInformation.setText(courseListResponse.draftCount + "");
                    if (0 == courseListResponse.readStatus) {
                        newInformation.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_round));
                    } else {
                        newInformation.setBackground(getResources().getDrawable(R.drawable.ngr_lightlive_gray));
                    }
                    if (0 == courseListResponse.courseList.size() && 0 == pageIndex) {
                        refreshHandler.getHintViewFrame().hideHint();
                    }
                }
                //草稿数量为0，移除头部
                if (0 == courseListResponse.draftCount && draftHeaderView != null) {
                    refreshHandler.getListView().removeHeaderView(draftHeaderView);
                    // Once the header is gone, an empty first page needs the empty hint back.
                    if (0 == courseListResponse.courseList.size() && 0 == pageIndex) {
                        refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_lightlive_nodetail, "您还没有创建课程哦~", null);
                    }
                }
                //不足一页时关闭加载更多
                if (10 > courseListResponse.courseList.size()) {
                    // For example, a response with 7 items disables load-more; only reload() turns
                    // it back on.
                    refreshHandler.setLoadMoreEnabled(false);
                }

                // The first response with no list yet adopts the response's own list as the
                // backing list; otherwise the page is appended, so load-more pages accumulate.
                if (null != courses) {
                    courses.addAll(courseListResponse.courseList);
                } else {
                    courses = courseListResponse.courseList;
                }
                refreshList();
                // Runs after every successful response, so the ShareHelper and the host's share
                // listener are recreated each time.
                showShareEntry();
                LoadingDialog.dismiss();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                // On failure the course list is left unchanged; only the loading dialog and
                // refresh indicators are reset.
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                hasMore = false;
            }
        });
    }

    /**
     * 显示直播间分享入口
     */
    private void showShareEntry() {
        // Without a share URL, or with no courses accumulated, this returns early and leaves any
        // listener set by an earlier response untouched.
        if (TextUtils.isEmpty(courseListResponse.shareUrl) || 0 == courses.size()) {
            return;
        }
        shareUtil = new ShareHelper(getActivity());
        shareUtil.favoriteEnabled = true;
        shareUtil.sessionEnabled = true;
        shareUtil.timelineEnabled = true;
        shareUtil.init();

        ((LiveRoomAcitivty) getActivity()).setShareListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareDialog = new SharePopupWindow(getActivity(), shareListener);
                shareDialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                shareDialog.showAtLocation(((LiveRoomAcitivty) getActivity()).getContentView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    /**
     * 刷新列表，展示课程内容
     */
    private void refreshList() {
        // The adapter is created only once over the courses list; later calls just notify it,
        // which works because courses stays the same list object.
        if (courseAdapter != null) {
            courseAdapter.notifyDataSetChanged();
        } else {
            courseAdapter = new CourseAdapter(courses, getActivity());
            listView.setAdapter(courseAdapter);
        }
        // This listener is set again on every call and replaces the previous one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the draft header, so one is subtracted while it is
                // attached; with the header present, tapping position 3 opens courses.get(2).
                int pos = listView.getHeaderViewsCount() > 0 ? position - 1 : position;
                CoursePreviewActivity.start(getActivity(), courses.get(pos).courseId, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnAddCourse) {
            NewOrEditCourseActivity.start(getActivity(), -100, false);

        }
    }


    /**
     * EventBus delivers each posted RefreshEvent here on the main thread while the fragment is
     * registered, and each one triggers a full reload.
     */
    public void onEventMainThread(RefreshEvent event) {
        LogUtils.e("---Needfresh");
        reload();
    }

    /**
     * 重新请求
     */
    public void reload() {
        // Clears the list in place so the adapter and the success callback keep using the same
        // object; a new list is created only when none exists yet.
        if (null != courses) {
            courses.clear();
        } else {
            courses = new ArrayList<>();
        }
        // Undoes the short-page and failure states left by earlier loads before requesting offset
        // 0 again.
        refreshHandler.setLoadMoreEnabled(true);
        hasMore = true;
        pageIndex = 0;
        loadCourses();
    }

    /**
     * Empty marker type; posting an instance to EventBus makes a registered fragment reload.
     */
    public static class RefreshEvent {

    }
}
