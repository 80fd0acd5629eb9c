/*
 * Shows the members signed up for one course, fetched from the server ten at a time by course id.
 * start puts the course id into the intent, and onCreate reads it and calls setupRefresh. In
 * setupRefresh, the pull-to-refresh listener resets the offset and the list, while the load-more
 * listener advances the offset; both then call loadMembers. On success, loadMembers appends the
 * page to members and calls showMembers, which builds the adapter for the first page and only
 * notifies it afterwards. members, index and hasMore are the state these callbacks share.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.RefreshHandler;
import com.syteza.ngaridoctor.lightlive.adapter.MemberListAdapter;
import com.syteza.ngaridoctor.lightlive.bean.CourseMember;
import com.syteza.ngaridoctor.lightlive.bean.MemberBean;
import com.syteza.ngaridoctor.lightlive.https.CourseMemberService_getCourseMemberByCourseIdRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;

public class MemberListActivity extends SysFragmentActivity {

    private ListView listView;

    private RefreshHandler refreshHandler;


    private PtrClassicFrameLayout refreshLayout;
    private CourseMember members;
    private int courseId;

    private MemberListAdapter adapter;

    private int index = 0;
    private boolean hasMore = true;

    /**
     * onCreate reads the course id from the "courseId" extra put here, and uses 0 when the extra
     * is absent.
     */
    public static void start(Context context, int courseId) {
        Intent intent = new Intent(context, MemberListActivity.class);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getIntExtra("courseId", 0);
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_memberlist);
        mHintView.getActionBar().setTitle("报名信息");

        setupRefresh();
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
                // Once the list exists it is cleared in place rather than replaced, because the
                // adapter built in showMembers holds this same object and a new list would leave
                // it showing stale rows.
                if (members != null)
                    members.clear();
                else {
                    members = new CourseMember();
                }

                // A short page may have switched load-more off earlier, so a refresh turns it back
                // on and restarts from offset 0.
                refreshHandler.setLoadMoreEnabled(true);
                index = 0;
                loadMembers();
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // index is an item offset stepping by the page size (0, 10, 20), not a page
                // number. After a failed request, hasMore is false until a request succeeds, so
                // load-more retries the current offset.
                if (hasMore)
                    index += 10;
                loadMembers();
            }
        });

        listView = refreshHandler.getListView();
    }

    private void loadMembers() {
        LoadingDialog.show(this);
        CourseMemberService_getCourseMemberByCourseIdRequest request = new CourseMemberService_getCourseMemberByCourseIdRequest();
        request.courseId = courseId;
        request.index = index;
        request.limit = 10;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {

            @Override
            public void onSuccess(Serializable response) {
                LoadingDialog.dismiss();
                CourseMember rsp = (CourseMember) response;
                hasMore = true;
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // A page shorter than the limit ends paging. For example, 25 members arrive as 10,
                // 10 and 5 at offsets 0, 10 and 20, and the 5-row page turns load-more off.
                if (rsp.size() < 10)
                    refreshHandler.setLoadMoreEnabled(false);

                // members is null only if a page arrives before any refresh has run, and the first
                // response then becomes the list itself.
                if (members != null)
                    members.addAll(rsp);
                else
                    members = rsp;

                showMembers();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                LoadingDialog.dismiss();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                // Already collected members stay on screen; only the loading UI is reset.
                hasMore = false;
            }
        });

    }

    /**
     * The adapter and item listener are set up on the first successful page; later pages only
     * notify the adapter, which reads the shared members list.
     */
    private void showMembers() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else {
            adapter = new MemberListAdapter(this, members);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	// This list has no header rows, so the click position indexes members
                	// directly, and the tapped member's liveCoursePropsList goes to the detail
                	// screen.
                	NgrLightliveMemberInfoActivity.start(MemberListActivity.this, ((MemberBean) members.get(position)).liveCoursePropsList);
                }
            });
        }
    }
}
