/*
 * Shows the first-run guide as three swipeable pages in a ViewPager: two image pages plus an
 * inflated last page that holds the skip button and a third image. initViews builds the page list
 * and hands it to ViewPagerAdapter, and the skip button finishes this activity and opens
 * UserLoginActivity. When useAnimation is true the images are AnimationDrawables: onResume starts
 * the first one once, and onPageSelected stops the previous page's animation and starts the new
 * page's, with currentPage tracking which one runs. With useAnimation false, as initialised, the
 * pages are static images.
 */
package com.syteza.ngaridoctor.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.ViewUtils2;
import com.syteza.ngaridoctor.user.UserLoginActivity;
import com.syteza.ngaridoctor.zlys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:GuideActivity欢迎界面
 */
public class GuideActivity extends SysFragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;// 用来放置界面切换
    private ViewPagerAdapter pagerAdapter;// 初始化View适配器
    private List<View> pages;// 滑动的图片集合
    /**
     * Fixed at false here, so the animation branches in initViews, onResume and onPageSelected are
     * skipped.
     */
    private boolean useAnimation = false;
    /**
     * Kept parallel to pages: entry i is the drawable shown on page i.
     */
    private ArrayList<AnimationDrawable> animations = new ArrayList<AnimationDrawable>();
    /**
     * -1 means no animation has started yet; otherwise it is the index of the page whose animation
     * is running.
     */
    private int currentPage = -1;

    public static void start(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        initViews();

    }

    /**
     * @return void
     * @description 初始化组件
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // 初始化引导图片列表
        pages = new ArrayList<>();

        // Inflated without a parent, because the ViewPager adds it later through the adapter.
        View view = inflater.inflate(R.layout.activity_welcome_guide4, null);
        // 初始化Button操作
        ((TextView) view.findViewById(R.id.button1)).setText(getResources().getString(R.string.skip) + " >");
        // The guide is finished before the login screen starts, so it does not stay on the back
        // stack.
        view.findViewById(R.id.button1).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                GuideActivity.this.finish();
                UserLoginActivity.start(GuideActivity.this,null,false);
            }
        });

        // Both branches build the same three pages in the same order; they differ only in using
        // animated backgrounds or static centre-cropped images.
        if (useAnimation) {
            animations.clear();
            animations.add((AnimationDrawable) getResources().getDrawable(R.drawable.startup_1));
            animations.add((AnimationDrawable) getResources().getDrawable(R.drawable.startup_2));
            animations.add((AnimationDrawable) getResources().getDrawable(R.drawable.startup_3));

            ImageView page_1 = new ImageView(this);
            ViewUtils2.setBackgroundCompat(page_1, animations.get(0));

            ImageView page_2 = new ImageView(this);
            ViewUtils2.setBackgroundCompat(page_2, animations.get(1));

            View page_3 = view.findViewById(R.id.img_lastpage);
            ViewUtils2.setBackgroundCompat(page_3, animations.get(2));

            pages.add(page_1);
            pages.add(page_2);
            pages.add(view);
        } else {
            // 初始化引导图片列表
            ImageView page_1 = new ImageView(this);
            page_1.setImageResource(R.drawable.startup_1);
            page_1.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ImageView page_2 = new ImageView(this);
            page_2.setImageResource(R.drawable.startup_2);
            page_2.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The third image sits inside the inflated last page, so the whole view, not this
            // ImageView, becomes page three.
            ImageView page_3 = (ImageView) view.findViewById(R.id.img_lastpage);
            page_3.setImageResource(R.drawable.startup_3);

            pages.add(page_1);
            pages.add(page_2);
            pages.add(view);
        }

        // 初始化Adapter
        pagerAdapter = new ViewPagerAdapter(pages, this);

        viewPager = (ViewPager) findViewById(com.hyphenate.easeui.R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The currentPage check starts the first animation only on the first resume, not every
        // time the activity comes back.
        if (useAnimation && currentPage == -1) {
            animations.get(0).start();
            currentPage = 0;
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Position indexes animations directly. For example, swiping from page 0 to page 1 stops
        // animation 0, starts animation 1 and sets currentPage to 1.
        if (!useAnimation || animations.size() == 0 || animations.get(position) == null) {
            return;
        }

        if (currentPage != -1) {
            animations.get(currentPage).stop();
            pages.get(currentPage).clearAnimation();
        }

        pages.get(position).clearAnimation();
        animations.get(position).start();
        currentPage = position;

    }

    @Override
    public Object getInstanceParam(Object obj) {
        return null;
    }

    @Override
    public void handle(View v, Object object) {

    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
