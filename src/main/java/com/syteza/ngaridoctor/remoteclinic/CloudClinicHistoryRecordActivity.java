/*
 * Hosts two history pages, sent applications and received requests, in a view pager whose swiping
 * is disabled, so the segment tabs at the top are the only way to switch. A tab's index is used
 * directly as the pager position, so the order of the title strings must match the order of the
 * fragment classes.
 */
package com.syteza.ngaridoctor.remoteclinic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.AppSession;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录 界面
 */

public class CloudClinicHistoryRecordActivity extends SysFragmentActivity {

    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private SegmentTabLayout segmentTabLayout;

    /**
     * Launches the screen with no extras; resloveIntent reads nothing from the intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CloudClinicHistoryRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the session does not allow this activity, onCreate stops right after super, so no
        // layout or views are set up.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        setContentView(R.layout.ngr_remoteclinic_activity_cloudclinic_history_record);
        initViews();

        setClickableItems(new int[]{R.id.ll_back});
    }

    @Override
    public void resloveIntent(Intent intent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        List<Class<? extends Fragment>> tabFragmentLists;
        tabFragmentLists = new ArrayList();

        tabFragmentLists.add(CloudClinicHistoryApplyRecordFragment.class);
        // Position 0 is the apply history and position 1 the receive history; the titles below
        // follow the same order.
        tabFragmentLists.add(CloudClinicHistoryReceiveRecordFragment.class);

        List<String> tabIndicateLists;
        tabIndicateLists = new ArrayList();

        tabIndicateLists.add(getText(R.string.ngr_remoteclinic_cloudclinic_history_apply).toString());
        tabIndicateLists.add(getText(R.string.ngr_remoteclinic_cloudclinic_history_receive).toString());

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, tabFragmentLists, tabIndicateLists);

        viewPager.setAdapter(pagerAdapter);
        // With paging off, the pager moves only through onTabSelect, which keeps it in step with
        // the segment tabs.
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);

        // SegmentTabLayout takes its titles as an array, so the list is copied into one of the
        // same size.
        String[] tabTitles = tabIndicateLists.toArray(new String[tabIndicateLists.size()]);

        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.stb_record);
        segmentTabLayout.setTabData(tabTitles);
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }
            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The back area closes the activity; other clicks go only to the superclass handler.
        if (view.getId() == R.id.ll_back) {
            finish();
        }
    }
}
