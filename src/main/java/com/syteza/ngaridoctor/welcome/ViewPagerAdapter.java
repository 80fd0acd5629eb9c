/*
 * Serves a fixed list of ready-made views to a ViewPager. instantiateItem adds the view at the
 * requested position to the pager and returns that view as the page key, so isViewFromObject
 * compares by identity and destroyItem removes that same view. The list is held by reference
 * rather than copied, and no page state is saved or restored.
 */
package com.syteza.ngaridoctor.welcome;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * desc:ViewPagerAdapter 初始化View适配器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<View> pages;
    private Activity activity;

    public ViewPagerAdapter(List<View> list, Activity activity) {
        this.pages = list;
        this.activity = activity;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of an exception.
        if (pages != null) {
            return pages.size();
        } else {
            return 0;
        }
    }

    /**
     * 获取当前位置的界面
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        // Adding at child index 0 does not affect placement, because ViewPager lays pages out by
        // their position.
        return pages.get(position);

    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state, and restoreState ignores whatever
        // it is given.
        return null;
    }

    @Override
    public void startUpdate(View container) {

    }
}
