/*
 * Hosts the examination and lab-test record lists as two pages switched only by a segment tab bar,
 * and offers a popup that starts a new examination or lab-test request. onCreate returns early
 * without a layout when the session does not allow the activity. Otherwise it builds the pager,
 * then the popup, then registers the back and select views for onClick. onClick handles those
 * views and the two popup options, whose clicks reach it through mNoDoubleClickListener.
 */
package com.syteza.ngaridoctor.examine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.viewpager.CustomViewPager;
import com.syteza.ngaridoctor.AppSession;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * Registered with ARouter under this path, so other modules can open it by route.
 */
@Route(path = "/examine/main")
public class ExamineRecordActivity extends SysFragmentActivity {

    private CustomViewPager viewPager;
    private BasePagerAdapter pagerAdapter;
    private SpinnerPopup selectPopup;
    private SegmentTabLayout segmentTabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSession.getInstance().isActivityAllowed(this)) return;
        setContentView(R.layout.ngr_examine_activity_check_record);
        setupViewPager();
        setupPopup();

        setClickableItems(new int[]{R.id.ll_back, R.id.ll_select});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void setupViewPager() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        ArrayList<Class<?>> fragmentClasses = new ArrayList<>();
        fragmentClasses.add(ExamineCheckFragment.class);
        fragmentClasses.add(ExamineTestFragment.class);
        ArrayList<String> titleList = new ArrayList<>();
        titleList.add("检查");
        titleList.add("检验");
        pagerAdapter = new BasePagerAdapter(this.getSupportFragmentManager(), viewPager,
                fragmentClasses, titleList);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is off, so the segment tabs are the only way to change page.
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);

        String[] titles = titleList.toArray(new String[titleList.size()]);

        segmentTabLayout = (SegmentTabLayout) findViewById(R.id.stb_record);
        // Titles come from titleList, so a segment tab's position equals the pager position it
        // selects.
        segmentTabLayout.setTabData(titles);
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

    private void setupPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.ngr_examine_view_pop_select, null, false);
        // The popup holds the two request options, and their clicks go through
        // mNoDoubleClickListener into onClick.
        selectPopup = new SpinnerPopup(this, contentView);
        selectPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        selectPopup.update();
        contentView.findViewById(R.id.tv_jiancha).setOnClickListener(mNoDoubleClickListener);
        contentView.findViewById(R.id.tv_jianyan).setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ll_back) {
            finish();
        } else if (id == R.id.ll_select) {
            // The select button toggles the popup: if it is showing it is dismissed, otherwise
            // toggle opens it from the clicked view.
            if (selectPopup == null || selectPopup.isShowing()) {
                selectPopup.dismiss();
            } else {
                selectPopup.toggle(v);
            }
        } else if (id == R.id.tv_jiancha) {

            // Starts an examination request with no patient and no second argument, then closes
            // the popup.
            SelectHospistalExaminationActivity.start(this, null, null);
            selectPopup.dismiss();
        } else if (id == R.id.tv_jianyan) {
            // Same for a lab-test request, through the lab-test selection screen.
            SelectHospistalExaminationTestActivity.start(this, null, null);
            selectPopup.dismiss();
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
