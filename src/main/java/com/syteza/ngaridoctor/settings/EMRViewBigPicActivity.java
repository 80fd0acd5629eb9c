/*
 * Shows photos full screen in a swipeable pager, starting at a chosen photo. The top bar title
 * shows the 1-based position over the photo count. start() passes the photo list and the starting
 * index, and resloveIntent() reads them into the fields that onCreate() then uses to build the
 * pager and title.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.viewpager.HackyViewPager;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.settings.data.EMRViewBigPicAdapter;

import java.util.ArrayList;

/**
 * 查看电子病历中病历照片
 */
public class EMRViewBigPicActivity extends SysFragmentActivity implements View.OnClickListener {

    private String patientCondition;

    /**
     * Photo list. Its order is the page order.
     */
    private ArrayList<String> photos;
    private HackyViewPager viewPager;
    /**
     * Set once in onCreate and used in every title.
     */
    private int photoCount;
    private EMRViewBigPicAdapter adapter;
    private int currentIndex;
    private int initIndex = 0;


    public static void start(Context context, ArrayList<String> photos, int initIndex) {
        Intent intent = new Intent(context, EMRViewBigPicActivity.class);
        intent.putStringArrayListExtra("photo", photos);
        intent.putExtra("initIndex", initIndex);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_emr_view_bigpic, R.id.topbar_fragment, -1);
        photoCount = photos.size();
        viewPager = (HackyViewPager) findViewById(R.id.gy);
        ((TopbarFragment) mFragmentTopBar).setTitle(initIndex + 1 + "/" + photoCount);
        adapter = new EMRViewBigPicAdapter(photos);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one, so nearby photos stay ready
        // while swiping.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int currentPage) {
                // The title follows the selected page. For example, page 2 of 5 shows "3/5".
                currentIndex = currentPage;
                ((TopbarFragment) mFragmentTopBar).setTitle(currentPage + 1 + "/" + photoCount);
            }
        });

        // Called after the listener is added, so when initIndex is not 0 the jump also passes
        // through onPageSelected.
        viewPager.setCurrentItem(initIndex);
    }

    @Override
    public void resloveIntent(Intent intent) {
        patientCondition = intent.getStringExtra("patientCondition");
        photos = intent.getStringArrayListExtra("photo");
        // With no index given, the first photo opens.
        initIndex = intent.getIntExtra("initIndex", 0);
    }

    @Override
    public Object getInstanceParam(Object obj) {
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            return param;
        }
        return null;
    }

    @Override
    public void handle(View v, Object obj) {
        // The top bar's left button closes the viewer.
        if (v != null && v.getId() == R.id.left) {
            finish();
        }

    }

}
