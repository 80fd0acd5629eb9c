/*
 * Loads the profession dictionary from the server and groups it by key length into top-level
 * entries and their sub-entries. The top-level entries are shown in a pinned section list, and the
 * entries of the selected group in a RecyclerView. selectedIndex is shared: it picks the
 * highlighted view type in the pinned list, the group shown on the right, and the parent text
 * attached on selection. Tapping a right-hand entry posts that DicItem on the EventBus and
 * finishes.
 */
package com.syteza.ngaridoctor.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.adapter.PinnedListAdapter;
import com.android.sys.component.adapter.ViewFinder;
import com.android.sys.component.hintview.DividerDecoration;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.list.PinnedSectionListView;
import com.android.sys.component.listener.ItemClickListener;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.FindAlldictProfessionPost;
import com.syteza.ngaridoctor.http.response.DictItemList;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/select/profession")
public class SelectHospitalSpecialistActivity extends SysFragmentActivity {
    private RecyclerView recyclerView;
    private PinnedSectionListView pinnedList;
    private int dataType;
    private PinnedListAdapter<DicItem> pinnedAdapter;
    private int selectedIndex;
    private ArrayList<DicItem> primaryItems = new ArrayList<>();
    private ArrayList<ArrayList<DicItem>> groupedItems = new ArrayList<>();
    BaseRecyclerViewAdapter<DicItem> specialistAdapter;

    /**
     * The bussType goes in as KEY_DATA_INTEGER, and a fixed title goes in as KEY_DATA_STRING,
     * which setupTitle then shows.
     */
    public static void start(Context context, int bussType) {
        Intent starter = new Intent(context, SelectHospitalSpecialistActivity.class);
        starter.putExtra("KEY_DATA_INTEGER", bussType);
        starter.putExtra("KEY_DATA_STRING", "选择专科");
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataType = getIntent().getIntExtra("KEY_DATA_INTEGER", 4);
        setContentViewWithHintActionBar(R.layout.ngr_select_activity_hopital_specialist);

        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerview);
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.VERTICAL));
        pinnedList = (PinnedSectionListView) findViewById(R.id.mPinnedlist);

        // The layout manager is set once here. showProfessionList later swaps only the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        setupTitle();


        loadProfessions();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    // keys of length 2 or 3 start a new group, keys of length 4 belong to the latest group
    private void groupProfessions(List<DicItem> professions) {
        // The first item needs a 2- or 3-character key, because a 4-character key before any group
        // gives index -1. Keys of other lengths are skipped. For example, keys 01, 0101, 0102, 02
        // give primaries [01, 02] and groups [[01, 0101, 0102], [02]]. Each group starts with its
        // own primary item.
        for (DicItem item : professions) {
            LogUtils.e(item.getKey());
            switch (item.key.length()) {
                case 2:
                case 3:
                    primaryItems.add(item);
                    ArrayList<DicItem> group = new ArrayList<>();
                    group.add(item);
                    groupedItems.add(group);

                    break;
                case 4:
                    // primaryItems and groupedItems grow together, so their last indexes match.
                    int index = primaryItems.size() - 1;
                    ArrayList<DicItem> tGroup = groupedItems.get(index);
                    tGroup.add(item);
                    break;
            }
        }

        // selectedIndex starts at 0, which matches the first group being shown on the right.
        showPinnedList(primaryItems);
        if (CollectionUtils.isNotEmpty(primaryItems)) {
            showProfessionList(groupedItems.get(0));
        }
    }

    private void loadProfessions() {
        FindAlldictProfessionPost request = new FindAlldictProfessionPost();
        request.flag = 0;


        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable data) {
                DictItemList professions = (DictItemList) data;
                // A DictItemList is used as the List of DicItem. On failure nothing is shown and
                // both lists stay empty.
                groupProfessions(professions);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errcode, String errmsg) {

            }
        });
    }

    private void setupTitle() {

        // The default title is replaced when the KEY_DATA_STRING extra is non-empty.
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_select_selectdepartment));
        String title = getIntent().getStringExtra("KEY_DATA_STRING");
        if (!TextUtils.isEmpty(title)) {
            mHintView.getActionBar().setTitle(title);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * A new adapter is built on each call, replacing the one for the previously shown group.
     */
    private void showProfessionList(List<DicItem> professions) {
        specialistAdapter = new BaseRecyclerViewAdapter<DicItem>(professions, R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList bindDataToView(VH vh, int index, DicItem data) {
                return bindItemView(vh, index, data);
            }

            public ArrayList<Integer> bindItemView(VH vh, int index, DicItem data) {
                TextView lblprofession = (TextView) vh.getView(R.id.lblprofession);
                lblprofession.setText(data.text);
                return null;
            }
        };
        specialistAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<DicItem>() {
            @Override
            public void onItemClick(View v, int position, DicItem data) {
                handleItemClick(v, position, data);
            }

            public void handleItemClick(View v, int position, DicItem data) {
                // groupedItems and primaryItems share indexes, so the shown group's parent is
                // primaryItems at selectedIndex.
                data.parentText = primaryItems.get(selectedIndex).text;
                EventBus.getDefault().post(data);
                SelectHospitalSpecialistActivity.this.finish();
            }
        });

        recyclerView.setAdapter(specialistAdapter);
    }


    private void showPinnedList(final List<DicItem> list) {
        // Built with two item layouts. Each row's label is set to the primary entry's text.
        pinnedAdapter = new PinnedListAdapter<DicItem>(list, R.layout.ngr_select_item_profession_1, R.layout.ngr_select_item_selectdepartment_profession) {
            @Override
            public ArrayList<Integer> getClickableIds(int position, View view, ViewGroup parent, int viewType) {
                ((TextView) ViewFinder.findCachedView(view, R.id.lblprofession)).setText(list.get(position).getText());
                return null;
            }

            @Override
            public boolean isItemViewTypePinned(int position) {
                // Only the first row is pinned.
                return position == 0 ? true : false;
            }

            // the selected group uses view type 0, all others type 1
            @Override
            public int getItemViewType(int position) {
                if (position == selectedIndex)
                    return 0;
                return 1;
            }
        };

        pinnedList.setAdapter(pinnedAdapter);
        pinnedList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Updating selectedIndex and then notifying recomputes the view types, so the new
                // row is highlighted, before the matching group is shown.
                selectedIndex = position;
                pinnedAdapter.notifyDataSetChanged();
                showProfessionList(groupedItems.get(selectedIndex));
            }
        });


    }
}
