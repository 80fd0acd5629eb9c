/*
 * Hosts two tabs of examination lists, unfinished first and completed second, with a tab strip and
 * an action-bar button that starts hospital selection for a new examination. Clicking a tab title
 * opens a filter popup for that tab. The chosen index is kept in this activity and passed to the
 * tab's fragment through setFlag, and the fragment stays masked until the popup closes. The
 * activity also collects the selected check item and date source from EventBus, and clears the
 * sticky Patient and CheckRequest events when it is destroyed.
 */
package com.syteza.ngaridoctor.examine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.http.model.CheckItem;
import com.syteza.ngaridoctor.http.model.CheckRequest;
import com.syteza.ngaridoctor.http.model.ExaminationDateSource;
import com.ypy.eventbus.EventBus;

import eh.entity.mpi.Patient;

import java.util.ArrayList;

public class ExaminationActivity extends SysFragmentActivity {
    PagerSlidingTabStrip tabStrip;

    BasePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViewPager, which looks up the pager and the tab strip
        // inside it.
        setContentViewWithHintActionBar(R.layout.ngr_examine_activity_examination);

        initViewPager();
        initActionBar();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // EventBus keeps sticky events until they are removed, so clearing them here stops a later
        // screen from receiving this screen's patient and check request.
        EventBus.getDefault().removeStickyEvent(Patient.class);
        EventBus.getDefault().removeStickyEvent(CheckRequest.class);
        super.onDestroy();
    }

    private void initViewPager() {
        // tabStrip must be assigned before tabStrip.setViewPager is called below.
        initTabStrip();

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        ArrayList fragments = new ArrayList<>();
        // This order fixes the page indexes. The popup methods cast page 0 to UnfinisedFragment
        // and page 1 to CompletedFragment, and onTitleClick switches on the same indexes.
        fragments.add(UnfinisedFragment.class);
        fragments.add(CompletedFragment.class);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("未完成");
        titles.add("已结束");

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle("医技检查");
        // The add action starts hospital selection with both extra arguments null, which is the
        // same call CompletedFragment makes from its empty view.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_entrysource_addblack) {
            @Override
            public void onItemClick(View view) {
                SelectHospistalExaminationActivity.start(ExaminationActivity.this, null, null);
            }
        });
    }


    /**
     * 所选择的检验检查项目
     **/
    private CheckItem checkItem;
    private ExaminationDateSource dateSource;

    /**
     * EventBus calls this on the main thread for each posted CheckItem, and only the latest one is
     * kept.
     */
    public void onEventMainThread(CheckItem checkItem) {
        this.checkItem = checkItem;
    }

    /**
     * Like the CheckItem handler, each posted date source overwrites the previous one.
     */
    public void onEventMainThread(ExaminationDateSource dateSource) {
        this.dateSource = dateSource;
    }

    CustomViewPager viewPager;

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        // The dimension is read in pixels and converted to sp before it is passed to setTextSize.
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.horizontalDivider));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnTitleClickListner(new PagerSlidingTabStrip.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index, String tag, boolean isCurrent) {
                // Title index 0 opens the unfinished filter and index 1 the completed filter; any
                // other index does nothing.
                switch (index) {
                    case 0:
                        showUnfinishedFilterPopup();
                        break;
                    case 1:
                        showCompletedFilterPopup();
                        break;
                }
            }

            @Override
            public void onTitleSelect(int index, String tag) {

            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * These hold the last popup index chosen for each tab. Both start at 0 and are passed back to
     * show every time that tab's popup opens.
     */
    private int unfinishedFilter;
    private int completedFilter;

    private SelectPopupWindow showUnfinishedFilterPopup() {
        final SelectPopupWindow popupWindow = new SelectPopupWindow(ExaminationActivity.this);
        final UnfinisedFragment unfinishedFragment = (UnfinisedFragment) pagerAdapter.fragments.get(0);
        // The mask goes on before the popup appears and comes off in onDismiss, when the tab title
        // is also reset.
        unfinishedFragment.showMask();
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("待检查");
        list.add("待出报告");
        popupWindow.show(tabStrip, list, new SelectPopupWindow.PopupItemListener() {
            @Override
            public void onItemSelected(int index, String filter) {
                // The index is stored before setFlag is called, so the next popup for this tab is
                // handed the same value.
                unfinishedFilter = index;
                unfinishedFragment.setFlag(unfinishedFilter);
            }
        }, unfinishedFilter);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitle();
                unfinishedFragment.hideMask();
            }
        });
        return popupWindow;
    }

    private SelectPopupWindow showCompletedFilterPopup() {
        final CompletedFragment completedFragment = (CompletedFragment) pagerAdapter.fragments.get(1);
        completedFragment.showMask();
        SelectPopupWindow popupWindow = new SelectPopupWindow(ExaminationActivity.this);
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("已出报告");
        list.add("已取消");
        popupWindow.show(tabStrip, list, new SelectPopupWindow.PopupItemListener() {
            @Override
            public void onItemSelected(int index, String filter) {
                completedFilter = index;
                // For the completed tab, setFlag turns index 1 or 2 into flag 3 or 4 and reloads
                // from offset 0.
                completedFragment.setFlag(completedFilter);
            }
        }, completedFilter);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitle();
                completedFragment.hideMask();
            }
        });
        return popupWindow;
    }
}
