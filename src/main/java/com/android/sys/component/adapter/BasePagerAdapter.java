/*
 * Builds every page fragment up front from a list of Fragment classes and keeps them in fragments,
 * so getItem hands out these prebuilt instances. The caller's class list and title list are held
 * by reference. Classes appended there become pages on the next notifyDataSetChanged, and
 * setPageTitle writes into the caller's title list.
 */
package com.android.sys.component.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页 fragment 的适配器：按给定的 fragment 类逐个建立实例（构造时即建好，fragments 里按页序），
 * 页标题取 titles。
 */
public class BasePagerAdapter extends FragmentPagerAdapter {

    /** 各页的 fragment，按页序。 */
    public final List<Fragment> fragments = new ArrayList<Fragment>();
    /** 同 fragments。 */
    public final List<Fragment> fragmentList = fragments;
    /** 页序到 fragment。 */
    public final HashMap<Integer, Fragment> cachedFragments = new HashMap<Integer, Fragment>();

    /** 调用方给的标题表本身（调用方改了它再 notifyDataSetChanged 即换标题）。 */
    private final List<CharSequence> titles;
    protected final ViewPager viewPager;
    /** 调用方的页类表本身（调用方追加页类再 notifyDataSetChanged 即加页）。 */
    private final List<? extends Class> fragmentClasses;
    private List<Bundle> bundles;

    public BasePagerAdapter(FragmentManager fm, ViewPager viewPager, List<? extends Class> fragmentClasses) {
        this(fm, viewPager, fragmentClasses, null);
    }

    public BasePagerAdapter(FragmentManager fm, ViewPager viewPager, List<? extends Class> fragmentClasses,
                            List<? extends CharSequence> titles) {
        super(fm);
        this.viewPager = viewPager;
        this.fragmentClasses = fragmentClasses;
        if (fragmentClasses != null) {
            for (int i = 0; i < fragmentClasses.size(); i++) {
                Fragment f = instantiate(fragmentClasses.get(i));
                Bundle args = new Bundle();
                args.putInt("position", i); // 页序，setFragmentArguments 可换掉
                f.setArguments(args);
                fragments.add(f);
                cachedFragments.put(i, f);
            }
        }
        // Without titles, a private empty list is used, so getPageTitle returns null for every
        // page until setPageTitle fills it.
        this.titles = titles != null ? (List<CharSequence>) titles : new ArrayList<CharSequence>();
    }

    private static Fragment instantiate(Class<?> cls) {
        try {
            // Each class needs an accessible no-argument constructor; otherwise the failure is
            // rethrown as IllegalArgumentException naming the class.
            return (Fragment) cls.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titles.size() ? titles.get(position) : null;
    }

    /** 改第 position 页的标题。 */
    public void setPageTitle(CharSequence title, int position) {
        // Pads with null up to position, so setting title 3 on an empty list yields [null, null,
        // null, title].
        while (titles.size() <= position) {
            titles.add(null);
        }
        titles.set(position, title);
        notifyDataSetChanged();
    }

    /** 依次给各页 fragment 设参数（须在 fragment 加入界面之前）。 */
    public void setFragmentArguments(List<Bundle> bundles) {
        if (bundles == null) {
            return;
        }
        // Only the first min(bundles, fragments) pages are touched, and a fragment already added
        // keeps its arguments.
        for (int i = 0; i < bundles.size() && i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (!f.isAdded()) {
                f.setArguments(bundles.get(i));
            }
        }
    }

    public void setBundles(List<Bundle> bundles) {
        // The list is also kept, so that pages created later by notifyDataSetChanged take their
        // bundle from it.
        this.bundles = bundles;
        setFragmentArguments(bundles);
    }

    /** 先为调用方页类表中新加的页建 fragment（带 setBundles 给的表中同序的参数）。 */
    @Override
    public void notifyDataSetChanged() {
        // Starts at the current page count, so only classes appended since the last call are
        // instantiated. Example: with 3 pages and 5 classes, pages 3 and 4 are created, taking
        // bundles 3 and 4 when setBundles supplied them, and otherwise a position bundle.
        for (int i = fragments.size(); fragmentClasses != null && i < fragmentClasses.size(); i++) {
            Fragment f = instantiate(fragmentClasses.get(i));
            Bundle args = new Bundle();
            args.putInt("position", i);
            f.setArguments(bundles != null && i < bundles.size() ? bundles.get(i) : args);
            fragments.add(f);
            cachedFragments.put(i, f);
        }
        super.notifyDataSetChanged();
    }
}
