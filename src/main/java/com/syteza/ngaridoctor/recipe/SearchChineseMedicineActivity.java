/*
 * Shows the Chinese herbal drugs picked for a prescription as an editable list, then sends them
 * back over EventBus with a dose for each row. start packs organId, the drugs already chosen,
 * mediaType and logo into the intent. onCreate reads them back, registers for events and fills
 * selectedDrugs, with one quantity string per row in the adapter, keyed by the same index. New
 * drugs arrive through the DrugAddedEvent handler, and the AddDrugEvent handler flashes an
 * existing row. Submitting writes each quantity into its drug's useDose, posts DrugSubmitEvent and
 * finishes; back, the arrow and submit all leave through clearAndFinish, which empties the shared
 * RecipeDrugHolder list.
 */
package com.syteza.ngaridoctor.recipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.StringUtils;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.recipe.common.RecipeDrugHolder;
import com.syteza.ngaridoctor.recipe.data.ChineseMedicineAdapter;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import eh.entity.base.DrugList;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;

/**
 * 搜索完中药后的Activity
 */
public class SearchChineseMedicineActivity extends SysFragmentActivity implements RefreshHandler.LoadMoreListener {
    /**
     * Left empty because load-more is disabled in initRecyclerView, so no paging request is ever
     * made through this callback.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clearing the shared holder after super makes sure the drugs seeded into RecipeDrugHolder
        // do not outlive a back press.
        clearAndFinish();
    }

    ChineseMedicineAdapter adapter;

    /**
     * Payload posted on submit: the drug list with each useDose filled in, plus mediaType and logo
     * carried over unchanged from the launching intent.
     */
    public static class DrugSubmitEvent {
        public ArrayList<DrugList> drugs;
        public int mediaType;
        public int logo;

        public DrugSubmitEvent(ArrayList<DrugList> drugs, int mediaType, int logo) {
            this.drugs = drugs;
            this.mediaType = mediaType;
            this.logo = logo;
        }
    }

    /**
     * 进入方法
     *
     * @param organId   供后续请求使用
     * @param drugList  已选中的药品列表
     * @param mediaType 媒体类型
     */
    public static void start(Context context, int organId, ArrayList<DrugList> drugList, int mediaType, int logo) {
        Intent intent = new Intent();
        intent.putExtra("organId", organId);
        intent.putExtra("drugList", drugList);
        intent.putExtra("mediaType", mediaType);
        intent.putExtra("logo", logo);
        intent.setClass(context, SearchChineseMedicineActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_recipe_activity_search_chinese_medicine);
        initViews();
        // Missing extras fall back to organId 0 and mediaType and logo -1; a missing drugList
        // stays null, and initRecyclerView then skips the prefill.
        organId = getIntent().getIntExtra("organId", 0);
        drugList = (ArrayList<DrugList>) getIntent().getSerializableExtra("drugList");
        mediaType = getIntent().getIntExtra("mediaType", -1);
        logo = getIntent().getIntExtra("logo", -1);
        // Paired with the unregister in onDestroy; without that pairing the activity would keep
        // receiving drug events after it is destroyed.
        EventBus.getDefault().register(this);
        initRecyclerView();
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findView(R.id.rotate_header_list_view_frame);
        submitText = (TextView) findView(R.id.textview_submit);
    }

    private ArrayList<DrugList> drugList;
    private int logo;
    private LinearLayoutManager layoutManager;
    private PtrClassicFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private RefreshHandler refreshHandler;
    private int organId;
    private TextView submitText;
    /**
     * Handed to the adapter by reference, so it is only changed in place through clear, addAll and
     * add, and never reassigned in this class.
     */
    private ArrayList<DrugList> selectedDrugs = new ArrayList<>();
    private int mediaType;

    private void initRecyclerView() {
        // Refresh, auto-refresh and load-more are all off, so the list changes only through the
        // prefill and the EventBus handlers.
        refreshHandler = new RefreshHandler(refreshLayout, RefreshHandler.ContentType.RecylerView);
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setRefreshEnabled(false);
        refreshHandler.setLoadMoreEnabled(false);
        refreshHandler.setLoadMoreListener(this);
        recyclerView = refreshHandler.getRecyclerView();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        setClickableItems(new int[]{R.id.llsearch, R.id.imageview_arrow, R.id.textview_submit});
        // Stays visible until the first drug appears; both the prefill below and the
        // DrugAddedEvent handler switch to content.
        refreshHandler.getHintViewFrame().showEmptyHint(R.drawable.ngr_recipe_zyyp, "请输入中药名称，搜索添加中药饮片", null);
        adapter = new ChineseMedicineAdapter(selectedDrugs, R.layout.ngr_recipe_item_search_medicine, this);
        adapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, int position, Object data) {
            }
        });
        recyclerView.setAdapter(adapter);
        if (drugList != null) {
            // medicineQuantities is keyed by row index and must stay aligned with selectedDrugs.
            // Whole doses are stored without a fraction, e.g. useDose 2.0 as "2" and 2.5 as "2.5".
            adapter.medicineQuantities.clear();
            selectedDrugs.clear();
            selectedDrugs.addAll(this.drugList);
            for (int i = 0; i < drugList.size(); i++) {
                adapter.medicineQuantities.put(i, SystemUtils.formatDouble(selectedDrugs.get(i).getUseDose()));
            }
            refreshHandler.getHintViewFrame().showContent();
            adapter.notifyDataSetChanged();
            // The same drugs also go into the static RecipeDrugHolder list, which clearAndFinish
            // empties on every exit.
            RecipeDrugHolder.selectedDrugs.addAll(this.drugList);
            if (selectedDrugs.size() > 0) {
                submitText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(MedicationListFragment.DrugAddedEvent event) {
        try {
            // The cap is checked before adding, so this path stops at 99 rows: with 98 rows one
            // more drug is accepted, and the next is rejected with a toast.
            if (selectedDrugs.size() >= 99) {
                ToastHelper.show("药品上限为99");
                return;
            }
            refreshHandler.getHintViewFrame().showContent();
            selectedDrugs.add(event.drugList);
            // A new row starts at quantity "1", keyed by the new last index; for example, the
            // fourth drug gets key 3.
            adapter.medicineQuantities.append(selectedDrugs.size() - 1, "1");
            adapter.notifyDataSetChanged();
            submitText.setVisibility(View.VISIBLE);
            // Posted so the scroll runs after the adapter change is laid out; the target position
            // is one past the last index.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(selectedDrugs.size());
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }

    public void onEventMainThread(MedicationListFragment.AddDrugEvent event) {
        // Scrolls one row past the target to bring it on screen, then fetches its holder; if that
        // row is not currently bound, no flash is shown.
        recyclerView.scrollToPosition(event.index + 1);
        // Alpha goes from 1 to 0 and back to 1 linearly over 1000 ms, so the row is fully
        // transparent at 500 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0, 1);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(event.index);
        if (holder == null) {
            return;
        }
        final View itemView = holder.itemView;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                itemView.setAlpha(alpha);
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.llsearch) {
            // Opens the medication list for this organId; drugs added there reach this screen
            // through the EventBus handlers above.
            MedicationListActivity.start(this, 3, organId);
        } else if (id == R.id.imageview_arrow) {
            clearAndFinish();
        } else if (id == R.id.textview_submit) {
            LogUtils.e(adapter.medicineQuantities.size() + "size");
            LogUtils.e(selectedDrugs.size() + "size");
            // Quantities are read by index and written into the drug at the same index. The first
            // empty quantity stops with a toast and nothing is posted, but the drugs before it
            // already have their new dose. Non-numeric text makes parseDouble throw.
            for (int i = 0; i < adapter.medicineQuantities.size(); i++) {
                String quantity = adapter.medicineQuantities.get(i);
                if (StringUtils.isEmpty(quantity)) {
                    ToastHelper.show("请填写药品数量");
                    return;
                } else {
                    selectedDrugs.get(i).setUseDose(Double.parseDouble(quantity));
                }
            }
            // The posted list is selectedDrugs itself, not a copy.
            EventBus.getDefault().post(new DrugSubmitEvent(this.selectedDrugs,
                    mediaType, logo));
            clearAndFinish();
        }
    }

    /**
     * Shared exit for back, the arrow and submit: empties the static RecipeDrugHolder list before
     * finishing.
     */
    private void clearAndFinish() {
        RecipeDrugHolder.selectedDrugs.clear();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
