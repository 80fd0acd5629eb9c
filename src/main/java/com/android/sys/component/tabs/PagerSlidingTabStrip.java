/*
 * Binds a SlidingTabStrip to a ViewPager so the tabs mirror the pager's pages. setViewPager must
 * be called after the pager has an adapter. It registers one internal page listener that moves the
 * indicator while the pager scrolls, selects the tab when a page is chosen, and forwards every
 * event to the listener set with setOnPageChangeListener. notifyDataSetChanged rereads the titles
 * from the adapter, and a tab click turns the pager to that page.
 */
package com.android.sys.component.tabs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟 ViewPager 联动的页签：标题取自适配器的 getPageTitle，点页签翻到该页，翻页时指示条跟随。
 */
public class PagerSlidingTabStrip extends SlidingTabStrip {

    /** 页签点击的回调；只需重写用到的方法。 */
    public static abstract class OnTitleClickListener extends SlidingTabStrip.OnTitleClickListener {
    }

    /**
     * Pager currently bound. While it is null, notifyDataSetChanged and tab clicks behave exactly
     * as in the base strip.
     */
    private ViewPager pager;

    /**
     * Kept so that a later setViewPager call can unregister it from the old pager, so two pagers
     * never drive the strip at once.
     */
    private ViewPager.OnPageChangeListener internalPageListener;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 绑定 ViewPager（须已设好适配器）。 */
    public void setViewPager(ViewPager pager) {
        if (this.pager != null && internalPageListener != null) {
            this.pager.removeOnPageChangeListener(internalPageListener);
        }
        this.pager = pager;
        PagerAdapter adapter = pager.getAdapter();
        // Titles come from the adapter, so binding a pager with no adapter throws
        // IllegalStateException.
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        internalPageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Slides the indicator from position toward the next tab by the scroll fraction;
                // tab text colours are not restyled here.
                setIndicatorPosition(position, positionOffset);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        };
        pager.addOnPageChangeListener(internalPageListener);
        // Builds the tabs from the adapter right away, with the pager's current item selected.
        notifyDataSetChanged();
    }

    /** 按适配器重新读标题。 */
    @Override
    public void notifyDataSetChanged() {
        if (pager != null && pager.getAdapter() != null) {
            PagerAdapter adapter = pager.getAdapter();
            List<String> pageTitles = new ArrayList<String>();
            // Example: there are 3 pages, the adapter returns null titles for pages 1 and 2, and
            // setTabTitles gave [A, B]. The titles become [page 0's adapter title, B, ""].
            for (int i = 0; i < adapter.getCount(); i++) {
                CharSequence t = adapter.getPageTitle(i);
                // An adapter without titles keeps the titles given through setTabTitles.
                pageTitles.add(t != null ? t.toString() : i < originalTitles.size() ? originalTitles.get(i) : "");
            }
            int current = pager.getCurrentItem();
            titles.clear();
            titles.addAll(pageTitles);
            // The selection follows the pager's current item, not the previous tab. super then
            // resizes titleStates and rebuilds the views.
            selectedPosition = current;
        }
        super.notifyDataSetChanged();
    }

    @Override
    protected void onTabClicked(int position) {
        // Calls setCurrentItem only when the page differs, then lets the base class toggle state
        // and run the listener callbacks.
        if (pager != null && position != pager.getCurrentItem()) {
            pager.setCurrentItem(position);
        }
        super.onTabClicked(position);
    }
}
