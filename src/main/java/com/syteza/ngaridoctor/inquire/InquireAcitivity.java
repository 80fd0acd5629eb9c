/*
 * Hosts the consult list screen, routed at "/inquire/main", with two tabs: UnFinishInquireFragment
 * first and FinishInquireFragment second, paged by a CustomViewPager through BasePagerAdapter. A
 * styled PagerSlidingTabStrip is bound to the pager, and the static tabIndex picks the tab shown
 * first. Creation records a statistics event. The top bar is configured through getInstanceParam,
 * and its left button closes the activity.
 */
package com.syteza.ngaridoctor.inquire;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.EventStatistics;
import com.syteza.ngaridoctor.fragment.TopbarFragment;

import java.util.ArrayList;

@Route(path = "/inquire/main")
public class InquireAcitivity extends SysFragmentActivity {
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    PagerSlidingTabStrip tabStrip;
    /**
     * Read in initPager to choose the first page (0 or 1). Being public and static, it keeps its
     * value across instances and any code may set it before start.
     */
    public static int tabIndex = 0;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_inquire_activity_inquire_main);
        EventStatistics.onEvent(this, "NRD_Consult_ListView");
        initPager();
    }

    private void initPager() {
        // Must run first because it assigns tabStrip, which is bound to the pager at the end of
        // this method.
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The order of the fragment classes must match the titles list: index 0 is the first
        // title, index 1 the second.
        ArrayList arrayList = new ArrayList();
        arrayList.add(UnFinishInquireFragment.class);
        arrayList.add(FinishInquireFragment.class);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("未完成");
        titles.add("已结束");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, arrayList, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabIndex);
        // Bound after the adapter is set, so the strip can read the page titles from it.
        tabStrip.setViewPager(viewPager);
        mHintView.getActionBar().setTitle("问诊");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object getInstanceParam(Object obj) {
        TopbarFragment.TopbarParam param = null;
        // Only an exact TopbarFragment class gets a parameter; any other caller, subclasses
        // included, gets null.
        if (obj.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getString(R.string.ngr_inquire));
        }
        return param;
    }

    @Override
    public void handle(View v, Object data) {
        if (v != null) {
            int id = v.getId();
            // Only the top bar's left button closes the screen; other views passed in are ignored.
            if (id == R.id.left)
                InquireAcitivity.super.finish();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and then still passes the key to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        // The dimension comes in pixels and is converted to sp for setTextSize.
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        // 0 is a fully transparent ARGB colour, so no dividers are visible.
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        // Replaces the transparent indicator colour set on the line above; the indicator ends up
        // blue.
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
        // Page changes are only logged here; the pager itself switches the fragment.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    Log.e("TAG", "-----0");
                }
                if (position == 1) {
                    Log.e("TAG", "-----1");
                }
            }
        });
    }
}
