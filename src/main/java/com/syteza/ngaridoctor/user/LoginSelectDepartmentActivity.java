/*
 * Lets the user pick a department of the organ given by the organId extra, in two lists.
 * loadDepartments fills a pinned section list with the organ's professions. The first entry, or
 * any tapped one, becomes selectedDepartment, and its id is sent as key with flag 0 to load a
 * second list into the recycler view. That second list also gets the selected entry appended.
 * Tapping any of its rows posts that Profession on the default EventBus and closes the screen.
 */
package com.syteza.ngaridoctor.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.http.request.GetOrganProfessionTeamRequest;
import com.syteza.ngaridoctor.http.response.VilidProfessionListResponse;
import com.syteza.ngaridoctor.zlys.R;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Profession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoginSelectDepartmentActivity extends SysFragmentActivity {
    BaseRecyclerViewAdapter<Profession> departmentAdapter;
    private PinnedSectionListView pinnedListView;
    private RecyclerView recyclerView;
    private int organId;
    /**
     * Index of the highlighted row in the pinned list. It starts at 0, matching the first entry
     * that is loaded automatically.
     */
    private int selectedPosition;
    private List<Profession> departments;//所有部门
    private Profession selectedDepartment;//选择部门
    private PinnedListAdapter<Profession> pinnedAdapter;

    /**
     * The organ id travels as the organId extra; onCreate reads it with 0 as the default.
     */
    public static void start(Context context, int organId) {
        Intent intent = new Intent(context, LoginSelectDepartmentActivity.class);
        intent.putExtra("organId", organId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.activity_hopital_specialist);
        organId = getIntent().getIntExtra("organId", 0);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        pinnedListView = (PinnedSectionListView) findViewById(R.id.mPinnedlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        // Loading is shown before the first request, and both of its callbacks hide it.
        mHintView.showLoading();
        setupTitle();
        loadDepartments();
    }

    private void loadDepartments() {
        GetOrganProfessionTeamRequest request = new GetOrganProfessionTeamRequest();
        request.organId = this.organId;
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                mHintView.hideLoading();
                VilidProfessionListResponse result = (VilidProfessionListResponse) response;
                // The response is itself the Profession list, and it becomes the departments field
                // that the pinned adapter is built over.
                departments = result;
                // An empty result only shows a toast; the pinned list is still set up, and with no
                // entries no second request is made.
                if (!CollectionUtils.isNotEmpty(departments)) {
                    ToastHelper.showShort("该机构暂未配置科室");
                }
                setupPinnedList(departments);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String mesage) {
                mHintView.hideLoading();
            }
        });
    }

    /***
     * 根据科室key查询科室
     * @param departmentKey
     */
    private void loadDepartmentsByKey(final int departmentKey) {
        // Uses the same request type as loadDepartments, with the chosen key and flag 0 added.
        GetOrganProfessionTeamRequest request = new GetOrganProfessionTeamRequest();
        request.key = departmentKey;
        request.flag = 0;
        request.organId = this.organId;
        mHintView.showLoading();
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                mHintView.hideLoading();
                // Drops replies for an earlier selection. For example, tapping A and then B sets
                // selectedDepartment to B, so A's reply is ignored and only B's reply is shown.
                if (departmentKey != selectedDepartment.id) {
                    return;
                }
                VilidProfessionListResponse result = (VilidProfessionListResponse) response;
                showDepartments(result);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String mesage) {
                mHintView.hideLoading();
                ToastHelper.showShort(mesage);
            }
        });
    }

    private void setupTitle() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.select_department));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    private void showDepartments(List<Profession> departments) {
        // The selected entry is appended to the end of the fetched list, so it can be picked
        // itself as the last row.
        departments.add(selectedDepartment);
        // A new adapter is created on every load and replaces the previous one in the recycler
        // view.
        departmentAdapter = new BaseRecyclerViewAdapter<Profession>(departments, R.layout.item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> bindDataToView(VH holder, int position, Profession entry) {
                return bindProfession(holder, position, entry);
            }

            public ArrayList<Integer> bindProfession(VH viewHolder, int position, Profession entry) {
                TextView departmentView = (TextView) viewHolder.findView(R.id.lblprofession);
                departmentView.setText(entry.name);
                return null;
            }

        };
        departmentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Profession>() {
            @Override
            public void onItemClick(View v, int position, Profession item) {
                handleClick(v, position, item);
            }

            // Posts the chosen Profession to subscribers, then closes the screen.
            public void handleClick(View v, int position, Profession item) {
                EventBus.getDefault().post(item);
                finish();
            }
        });
        recyclerView.setAdapter(departmentAdapter);
    }

    private void setupPinnedList(final List<Profession> professions) {
        // The adapter is built over the departments field, but row text is read from professions;
        // loadDepartments passes that same list as both.
        pinnedAdapter = new PinnedListAdapter<Profession>(departments, R.layout.item_profession_1, R.layout.item_selectdepartment_profession) {
            @Override
            public int getItemViewType(int position) {
                // Only the selected row gets type 0; every other row gets type 1.
                if (position == selectedPosition) {
                    return 0;
                }
                return 1;
            }

            @Override
            public ArrayList<Integer> getClickableIds(int position, View convertView, ViewGroup parent, int itemViewType) {
                TextView professionName = (TextView) ViewFinder.findCachedView(convertView, R.id.lblprofession);
                professionName.setText(professions.get(position).name);
                return null;
            }

            @Override
            public boolean isItemPinned(int position) {
                // Only the first row is pinned.
                return position == 0;
            }

        };
        pinnedListView.setAdapter(pinnedAdapter);
        pinnedListView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // The highlight updates before the request. selectedDepartment is set right after
                // the call, and that value is what the reply check in loadDepartmentsByKey
                // compares against.
                selectedPosition = position;
                pinnedAdapter.notifyDataSetChanged();
                loadDepartmentsByKey(professions.get(position).id);
                selectedDepartment = professions.get(position);
            }
        });
        // When there are entries, the first one is loaded and selected at once, so the second list
        // appears without a tap.
        if (CollectionUtils.isNotEmpty(professions)) {
            loadDepartmentsByKey(professions.get(0).id);
            selectedDepartment = professions.get(0);
        }
    }

}
