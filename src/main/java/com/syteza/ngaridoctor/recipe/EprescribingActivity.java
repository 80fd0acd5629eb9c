/*
 * Hosts a two-tab e-prescribing pager: the first tab is NewAddPrescribingFragment and the second
 * HistoricalPrescribingFragment, and it opens on the tab held in the static startTab. The base
 * activity asks getInstanceParam for the top bar's setup and reports bar clicks to handle. handle
 * either closes the screen or opens AddRecipeActivity through addClickListener. The pages are
 * built only after the session check in onCreate passes.
 */
package com.syteza.ngaridoctor.recipe;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.fragment.TopbarFragment;

import java.util.ArrayList;

@Route(path = "/recipe/eprescribing")
public class EprescribingActivity extends SysFragmentActivity {

    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    private boolean loaded = false;

    @Override
    public Object getInstanceParam(Object tag) {
        // The tag's exact class is compared, so only a TopbarFragment itself, not a subclass, gets
        // the back-and-add bar; any other tag gets null.
        if (tag.getClass() == TopbarFragment.class) {
            {
                TopbarFragment.TopbarParam topbarParam = new TopbarFragment.TopbarParam();
                topbarParam.setLayoutId(R.layout.fragment_bar_top_1);
                topbarParam.setLeftId(R.drawable.ngr_entrysource_back_white);
                topbarParam.setRightId(R.drawable.ngr_entrysource_addblack);
                topbarParam.setText(getString(R.string.ngr_recipe_eprescribing_title));
                return topbarParam;
            }
        } else
            return null;
    }

    @Override
    public void handle(View clicked, Object item) {
        // A null view is ignored, and ids other than left and right do nothing.
        if (clicked != null) {
            int id = clicked.getId();
            if (id == R.id.left) {
                super.finish();
            } else if (id == R.id.right) {
                addClickListener.onClickInternal(clicked);
            }
        }
    }

    /**
     * Static, so a value set before launch applies to every later instance until it is changed; it
     * must be 0 or 1 because the pager holds two pages.
     */
    public static int startTab;

    /**
     * Kept in a field so the top bar's right button can reuse it through handle.
     */
    private ClickListener addClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            AddRecipeActivity.start(EprescribingActivity.this, false);
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity, and the event is still passed on to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_recipe_activity_transfer_main, R.id.topbar_fragment,   -1);
        // skip building the pages when the session check rejects this activity
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }

        initViewPager();
    }

    private void initViewPager() {
        // Called first because the tab strip is bound to the pager at the end of this method.
        initTabStrip();

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        // fragments and titles are matched by index, so adding a page means adding to both lists
        // in the same order.
        ArrayList<Class> fragments = new ArrayList<>();
        fragments.add(NewAddPrescribingFragment.class);
        fragments.add(HistoricalPrescribingFragment.class);

        ArrayList<String> titles = new ArrayList<>();
        titles.add("复诊");
        titles.add(getString(R.string.ngr_recipe_aprescribing_historyEP));

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Applied after the adapter is set so that the index refers to an existing page.
        viewPager.setCurrentItem(startTab);

        tabStrip.setViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }
        });

    }
}
