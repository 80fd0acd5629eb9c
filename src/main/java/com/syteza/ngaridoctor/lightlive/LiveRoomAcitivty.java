/*
 * Hosts two pages, "my live" and "all live", in a pager under a custom title bar whose title image
 * acts as a toggle between them. The selected page is kept in the static currentTab. Title taps
 * and swipes both update it and then call updateTitleImage, which swaps the title image and shows
 * the share button only on the first page. The static value is reset to 0 in onDestroy, so the
 * next instance opens on the first page.
 */
package com.syteza.ngaridoctor.lightlive;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.viewpager.CustomViewPager;

import java.util.ArrayList;

@Route(path = "/lightlive/main")
public class LiveRoomAcitivty extends SysFragmentActivity {
    /**
     * Static, so the value is shared by every instance of this class. onDestroy resets it;
     * otherwise a new instance would open on the last page shown.
     */
    public static int currentTab;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    private ImageView backButton;
    private ImageView titleImage;
    private ImageView shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_lightlive_activity_lightlive_main);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentTab = 0;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleImage = (ImageView) findViewById(R.id.ivCenter);
        shareButton = (ImageView) findViewById(R.id.ivShare);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveRoomAcitivty.this.finish();
            }
        });
        updateTitleImage();
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 0 and 1 and moves the pager to match. Any other value is left
                // unchanged.
                if (currentTab == 0) {
                    currentTab = 1;
                } else if (currentTab == 1) {
                    currentTab = 0;
                }
                viewPager.setCurrentItem(currentTab);
                updateTitleImage();
            }
        });

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The page classes and titles are paired by index. Index 0 is MyLiveRoomActivity, which is
        // the page on which updateTitleImage shows the share button.
        ArrayList pageClasses = new ArrayList<>();
        pageClasses.add(MyLiveRoomActivity.class);
        pageClasses.add(AllLiveRoomActivity.class);
        ArrayList<String> pageTitles = new ArrayList<>();
        pageTitles.add("我的Live");
        pageTitles.add("全部直播");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, pageClasses, pageTitles);
        viewPager.setAdapter(pagerAdapter);

        // Reopens the pager on the stored tab before the change listener is attached.
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the static tab in step with swipes, so a later title tap toggles from the
                // page actually shown.
                currentTab = position;
                updateTitleImage();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateTitleImage() {
        if (currentTab == 0) {
            titleImage.setImageDrawable(getResources().getDrawable(R.drawable.ngr_lightlive_tit));
            shareButton.setVisibility(View.VISIBLE);
        } else if (currentTab == 1) {
            titleImage.setImageDrawable(getResources().getDrawable(R.drawable.ngr_lightlive_tit2));
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the share button whatever tab is selected. The next updateTitleImage call on tab 1
     * hides it again.
     */
    public void setShareListener(View.OnClickListener clickListener) {
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(clickListener);
    }
}
