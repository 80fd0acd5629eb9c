/*
 * Shows a banner carousel inside a fragment. Callers fill image URLs, link URLs and titles through
 * the three setters, then call buildPages, which makes one ImageView and one indicator dot per
 * image and hands the views to a ViewPager. A single-thread scheduler advances currentPage every
 * two seconds and posts to a Handler that moves the pager; the page-change listener then updates
 * the title and the focused dot. The setters need onCreateView to have run, because that is where
 * the lists are created. onResume and onPause restart and stop the scheduler only after buildPages
 * has set displayed.
 */
package com.android.sys.component.filppage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.utils.ImageUtils;
import com.android.sys.utils.StringUtils;
import com.android.syslib.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SysFlipPageView extends Fragment {

    /**
     * Shared between the scheduler thread (AutoFlipTask) and the main thread (page listener and
     * handler); volatile makes each write visible to the other thread.
     */
    private volatile int currentPage = 0;   //用于记录当前页

    /**
     * When true, buildPages and onResume start the auto-flip scheduler, so set it through
     * setAutoPlay before those run.
     */
    private boolean autoPlay = true;

    private ViewPager viewPager;
    private TextView titleView;

    private LinearLayout dotLayout;

    private View rootView;

    private Activity activity;

    /**
     * Set by buildPages and cleared in onDestroy. onResume and onPause touch the scheduler only
     * while it is true, so lifecycle calls before the first build leave scheduling alone.
     */
    private boolean displayed = false;

    private ScheduledExecutorService scheduler;

    private List<String> images;

    private List<String> links;

    private List<String> titles;

    // 在主线程中切换到当前页
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created with no Looper argument, the Handler is tied to the thread that constructs
            // the fragment, so setCurrentItem runs there and not on the scheduler thread. The
            // message carries no data; the target page is read from currentPage.
            viewPager.setCurrentItem(currentPage);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // The lists are replaced on every onCreateView, so any data set earlier is dropped; set
        // data after this and before buildPages.
        titles = new LinkedList<String>();
        links = new LinkedList<String>();
        images = new LinkedList<String>();

        rootView = inflater.inflate(R.layout.flip_page_view, container, false);

        dotLayout = (LinearLayout) rootView.findViewById(R.id.dot_layout);

        if (autoPlay) {
            // This executor gets no task here; buildPages or onResume shuts it down and makes a
            // new one before scheduling.
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (autoPlay && displayed) {
            if (scheduler != null) {
                // Shut down any earlier executor first, so that only one AutoFlipTask keeps
                // running after repeated resumes.
                scheduler.shutdown();
            }
            scheduler = Executors.newSingleThreadScheduledExecutor();
            //当activity处于可见状态时开始自动翻页    
            //使用Scheduler对象每隔2s执行一次，从第1s开始。    
            scheduler.scheduleAtFixedRate(new AutoFlipTask(), 1, 2, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (autoPlay && displayed) {
            scheduler.shutdown();   //当activity不可见时停止自动翻页    
            // Nulled so the next onResume builds a fresh executor, since a shut-down executor
            // accepts no new tasks.
            scheduler = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        displayed = false;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * Rebuilds every page from the current lists and returns quietly when the fragment is not
     * attached. It expects links to be at least as long as images, and titles to have at least one
     * entry because the first title is read unconditionally. Later page selections also need one
     * title per page.
     */
    public void buildPages() {

        if (getActivity() == null) {
            return;
        }
        BitmapUtils bitmapUtils =
                ImageUtils.createBitmapUtils(getActivity().getApplicationContext());
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_ad_bg);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_ad_bg);
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity)
                .scaleDown(3));

        int dotSize = getResources().getDimensionPixelOffset(R.dimen.space_10);

        int margin = getResources().getDimensionPixelOffset(R.dimen.space_4);

        pageImages = new ArrayList<ImageView>();
        dotViews = new ArrayList<View>();
        dotLayout.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only pages with a non-empty link get a click listener; a tap opens the link with an
            // ACTION_VIEW intent, so the system picks an app that handles the URI.
            if (!StringUtils.isEmpty(links.get(i))) {
                // Copied to a final local so the anonymous listener captures this page's index.
                final int position = i;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(links.get(position));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
            pageImages.add(imageView);
            bitmapUtils.display(imageView, images.get(i));
            // Each dot is a dotSize square with margin on its left and right, so neighbouring dots
            // sit two margins apart.
            LinearLayout.LayoutParams p =
                    new LinearLayout.LayoutParams(dotSize, dotSize);
            p.setMargins(margin, 0, margin, 0);

            ImageView dotView = new ImageView(activity);
            dotView.setBackgroundResource(R.drawable.dot_normal);
            dotViews.add(dotView);
            dotLayout.addView(dotView, p);
        }
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        if (!StringUtils.isEmpty(titles.get(0))) {
            titleView.setText(titles.get(0));
        } else {
            titleView.setText("");
        }

        //设置第一个圆点为焦点
        if (dotViews.size() >= 1)
            dotViews.get(0).setBackgroundResource(R.drawable.dot_focused);
        // The dots were created with dot_normal already; this loop leaves only the first one
        // focused.
        for (int i = 1; i < dotViews.size(); i++) {
            dotViews.get(i).setBackgroundResource(R.drawable.dot_normal);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        // A new adapter on each build reads the fresh pageImages and images, so the pager picks up
        // the new page set.
        viewPager.setAdapter(new FlipPagerAdapter());

        //绑定监听器
        viewPager.clearOnPageChangeListeners();
        // Old listeners were cleared just above, so a rebuild does not stack several listeners
        // that each move the dots.
        viewPager.addOnPageChangeListener(new PageChangeListener());

        displayed = true;

        // Flipping starts here as well, because onResume may have run before displayed became
        // true.
        if (autoPlay) {
            if (scheduler != null) {
                scheduler.shutdown();
            }
            scheduler = Executors.newSingleThreadScheduledExecutor();
            //使用Scheduler对象每隔2s执行一次，从第1s开始。    
            scheduler.scheduleAtFixedRate(new AutoFlipTask(), 1, 2, TimeUnit.SECONDS);
        }
    }

    /**
     * Null or empty entries are stored as "" so indexes stay aligned with links and titles; a null
     * array leaves the list empty.
     */
    public void setImages(String... images) {
        this.images.clear();
        if (images != null && images.length > 0)
            for (String image : images) {
                if (!StringUtils.isEmpty(image)) {
                    this.images.add(image);
                } else {
                    this.images.add("");
                }
            }
    }

    /**
     * Same rule as setImages: empty entries keep their slot as "", so the link at index i belongs
     * to image i.
     */
    public void setLinks(String... links) {
        this.links.clear();
        if (links != null && links.length > 0)
            for (String link : links) {
                if (!StringUtils.isEmpty(link)) {
                    this.links.add(link);
                } else {
                    this.links.add("");
                }
            }
    }

    /**
     * Same rule as setImages, so the title at index i belongs to page i.
     */
    public void setTitles(String... titles) {
        this.titles.clear();
        if (titles != null && titles.length > 0)
            for (String title : titles) {
                if (!StringUtils.isEmpty(title)) {
                    this.titles.add(title);
                } else {
                    this.titles.add("");
                }
            }
    }

    private List<ImageView> pageImages;
    private List<View> dotViews;

    /**
     * Keeps the title and the focused dot in step with the page the pager shows, whether a user
     * swiped or AutoFlipTask moved it.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Index of the dot currently drawn as focused; it starts at 0 to match the focus set in
         * buildPages.
         */
        private int lastPage = 0;

        // 状态改变事件
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            synchronized (viewPager) {
                // Writing the selection back lets auto-flip continue from a page the user swiped
                // to; for example, swiping to page 2 makes the next tick go to page 3.
                currentPage = position;
            }
            if (!StringUtils.isEmpty(titles.get(position))) {
                titleView.setText(titles.get(position));
            } else {
                titleView.setText("");
            }
            dotViews.get(lastPage).setBackgroundResource(R.drawable.dot_normal);
            dotViews.get(position).setBackgroundResource(R.drawable.dot_focused);
            lastPage = position;

        }
    }

    /**
     * Serves the prebuilt ImageViews from pageImages instead of creating views. Each position maps
     * to the same view every time, and destroyItem only detaches it.
     */
    private class FlipPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        public void finishUpdate(View view) {
        }

        // 返回页数
        public int getCount() {
            return images.size();
        }

        public Object instantiateItem(View view, int position) {
            ((ViewPager) view).addView(pageImages.get(position));
            // The view itself is returned as the key object, which is why isViewFromObject
            // compares by identity.
            return pageImages.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View view) {
        }

    }

    /**
     * Runs on the scheduler thread and only computes the next index; the pager is moved on the
     * main thread through the handler. With 3 pages, currentPage 2 becomes (2 + 1) % 3 = 0,
     * wrapping to the first page.
     */
    private class AutoFlipTask implements Runnable {
        public void run() {
            synchronized (viewPager) {
                currentPage = (currentPage + 1) % pageImages.size();
                handler.obtainMessage().sendToTarget();
            }
        }
    }
}
