/*
 * Wraps a pull-to-refresh PtrFrameLayout around a HintViewFramelayout that holds a ListView,
 * PinnedSectionListView or RecyclerView, and adds load-more when the list reaches its bottom. Each
 * constructor sets ptrFrame (and sometimes the list), then calls setUp, which binds the hint
 * frame, installs a RefreshHeaderView header, creates a list only if the frame has no content yet,
 * and installs a PtrHandler that calls the RefreshListener. Scroll listeners on the list call
 * startLoadMore, which slides the shown view up by loadMoreHeight and then calls the
 * LoadMoreListener. loadMoreComplete slides it back through resetHeader, and the two animator
 * fields keep these animations from overlapping.
 */
package com.android.sys.component.hintview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.android.sys.component.list.PinnedSectionListView;
import com.android.syslib.R;
import com.syteza.ngaridoctor.AppBootstrap;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RefreshHandler {

    /**
     * Both listeners may stay null; every call site checks for null before calling them.
     */
    private LoadMoreListener loadMoreListener;
    private RefreshListener refreshListener;
    /**
     * Root view returned by getContentView and getView; every public constructor sets it before
     * setUp runs.
     */
    public PtrFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private ListView listView;
    private PinnedSectionListView pinnedListView;
    /**
     * setUp posts a first refresh only if this is already true when setUp runs; setAutoRefresh
     * posts its own.
     */
    public boolean autoRefresh;
    /**
     * Minimum item count for the ListView load-more check in onScrollStateChanged; the
     * RecyclerView listener uses a fixed position of 9 instead.
     */
    int loadMoreThreshold = 10;
    /**
     * Read by startLoadMore on every trigger, so turning it off stops new load-more animations but
     * not one already running.
     */
    private boolean loadMoreEnabled = true;
    /**
     * Read by checkCanDoRefresh on every pull, so it can be switched at any time.
     */
    public boolean refreshEnabled = true;

    public PtrFrameLayout getPtrFrame() {
        return ptrFrame;
    }
    /**
     * Built by initHeaderView; setUp casts it to View, so it must be a View as well as a
     * PtrUIHandler.
     */
    public in.srain.cube.views.ptr.PtrUIHandler headerView;

    /**
     * Read only by initContentView, and only when the hint frame has no content yet.
     */
    private ContentType contentType = ContentType.RecylerView;

    private RefreshHandler() {
    }

    /**
     * View tested for whether it can be pulled down; while null, the frame's own content view is
     * tested.
     */
    View scrollTarget;

    public HintViewFramelayout getHintViewFrame() {
        return hintViewFrame;
    }

    public HintViewFramelayout hintViewFrame;

    /** The same view as hintViewFrame. */
    public HintViewFramelayout hintViewLayout;

    /**
     * Inflates layout_base_refresh, whose content view must be a HintViewFramelayout; setUp then
     * creates the list named by contentType.
     */
    public RefreshHandler(Context context, ContentType contentType) {
        ptrFrame = (PtrFrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_base_refresh, null);
        this.contentType = contentType;
        setUp();
    }

    /**
     * The given RecyclerView gets an item animator, a vertical layout manager and the load-more
     * scroll listener before setUp runs. setUp assigns hintViewFrame again from the same content
     * view.
     */
    public RefreshHandler(Context context, PtrFrameLayout ptrFrameLayout, RecyclerView recyclerView) {
        ptrFrame = ptrFrameLayout;
        this.recyclerView = recyclerView;
        hintViewFrame = (HintViewFramelayout) ptrFrame.getContentView();
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(ptrFrame.getContext(), OrientationHelper.VERTICAL, false));
        scrollTarget=this.recyclerView;
        initRecyclerView(recyclerView);
        setUp();
    }

    /**
     * Puts the segmentViewid layout into the hint frame and looks up the RecyclerView by
     * contentViewId inside it. Because the frame then has content, initContentView creates
     * nothing.
     */
    public RefreshHandler(Context context, int segmentViewid, int contentViewId) {
        ptrFrame = (PtrFrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_base_refresh, null);
        hintViewFrame = (HintViewFramelayout) ptrFrame.getContentView();
        hintViewFrame.setContentView(segmentViewid);
        recyclerView = (RecyclerView) hintViewFrame.findViewById(contentViewId);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ptrFrame.getContext(), OrientationHelper.VERTICAL, false));
        scrollTarget=recyclerView;
        initRecyclerView(recyclerView);
        setUp();
    }

    /**
     * The frame's content view must be a HintViewFramelayout, or bindHintViewFrame throws a
     * ClassCastException.
     */
    public RefreshHandler(PtrFrameLayout ptrFrameLayout, ContentType contentType) {

        this.ptrFrame = ptrFrameLayout;
        this.contentType = contentType;
        setUp();
    }

    /**
     * bindHintViewFrame runs first because initContentView and the later steps read hintViewFrame,
     * and the header must exist before setHeaderView. A refresh stays visible for at least 1500
     * ms, and the header closes over 600 ms.
     */
    public void setUp() {
        bindHintViewFrame();
        initHeaderView();
        initContentView();
        ptrFrame.setLoadingMinTime(1500);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(600);
        ptrFrame.setHeaderView((View) headerView);
        ptrFrame.addPtrUIHandler(headerView);
        // The listener is read when the runnable runs, so a listener set within 100 ms after
        // construction still gets this first refresh.
        if (autoRefresh) {
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }, 100L);
        }
        // The frame calls this handler on each pull gesture and again when a refresh starts.
        ptrFrame.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is judged against scrollTarget, or the content view passed in when
                // no scrollTarget is set, and refreshEnabled vetoes it first.
                return refreshEnabled && in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollTarget != null ? scrollTarget : content, header);
            }

            // Starting a refresh only calls the listener; it must later call refreshComplete to
            // close the header.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * ScrollView and WebView have no case, so for them nothing is created and scrollTarget stays
     * null. For ListView and PinnedSectionListView, the getter already puts the new list into the
     * frame.
     */
    private void initContentView() {
            if(hintViewFrame.getContentView()!=null)
                return;
            switch (contentType) {
                case ListView: {
                    ListView listview = getListView();
                    hintViewFrame.setContentView(listview);
                    scrollTarget=listview;
                }
                break;
                case RecylerView: {
                    recyclerView = getRecyclerView();
                    hintViewFrame.setContentView(recyclerView);
                    scrollTarget=recyclerView;
                }
                break;
                case PinnedSectionListView: {
                    getPinnedSectionListView();
                    scrollTarget=pinnedListView;
                }
                break;
            }

    }

    /**
     * Width -1 is MATCH_PARENT; the height is the space_100 dimension read through the application
     * context.
     */
    private void initHeaderView() {
        RefreshHeaderView refreshHeaderView = new RefreshHeaderView(ptrFrame.getContext());
        refreshHeaderView.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, AppBootstrap.getInstance().getContext().
                getResources().getDimensionPixelOffset(R.dimen.space_100)));
        headerView = refreshHeaderView;
    }

    private void bindHintViewFrame() {
        hintViewFrame = (HintViewFramelayout) ptrFrame.getContentView();
        hintViewLayout = hintViewFrame;
    }

    /**
     * Transparent cache hint and background, no divider, no fading edge and an empty selector. The
     * list also gets the load-more scroll listener before it is returned.
     */
    private ListView createListView() {
        listView = new ListView(ptrFrame.getContext());
        listView.setCacheColorHint(0);
        listView.setDivider(null);
        listView.setFadingEdgeLength(0);

        listView.setSelector(ptrFrame.getResources().getDrawable(R.drawable.emptyselector));
        listView.setBackgroundColor(0);

        hintViewFrame.setContentView(listView);
        addListViewScrollListener(listView);
        return listView;
    }

    /**
     * Same setup as createListView, applied to the pinned-section list.
     */
    private PinnedSectionListView createPinnedSectionListView() {
        pinnedListView = new PinnedSectionListView(ptrFrame.getContext());
        pinnedListView.setCacheColorHint(0);
        pinnedListView.setDivider(null);
        pinnedListView.setFadingEdgeLength(0);
        pinnedListView.setSelector(ptrFrame.getResources().getDrawable(R.drawable.emptyselector));
        pinnedListView.setBackgroundColor(0);

        hintViewFrame.setContentView(pinnedListView);
        addListViewScrollListener(pinnedListView);
        return pinnedListView;
    }

    /**
     * initRecyclerView stores the view again and adds the load-more listener.
     */
    private RecyclerView createRecyclerView() {
        recyclerView = new RecyclerView(ptrFrame.getContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ptrFrame.getContext(), OrientationHelper.VERTICAL, false));
        hintViewFrame.setContentView(recyclerView);
        initRecyclerView(recyclerView);
        return recyclerView;
    }

    /**
     * Lazy: the first call builds the list and puts it into the hint frame; later calls return the
     * same instance.
     */
    public ListView getListView() {
        return listView == null ? createListView() : listView;
    }

    public PinnedSectionListView getPinnedSectionListView() {
        return pinnedListView == null ? createPinnedSectionListView() : pinnedListView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView == null ? createRecyclerView() : recyclerView;
    }

    private void notifyLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * True when the view can still scroll down. For AbsListView, WebView and ScrollView it also
     * reports true when a geometric test is off by any amount. Example: a ListView of 20 items
     * with position 19 visible that cannot scroll down gives false. A ScrollView without a child
     * always gives true.
     */
    public boolean canScrollFurther(View view) {
        boolean canScroll;
        if (view instanceof AbsListView) {
            final AbsListView absListView = (AbsListView) view;
            canScroll = canScrollVertically(view, 1) || absListView.getLastVisiblePosition() != absListView.getCount() - 1;
        } else if (view instanceof WebView) {
            final WebView webView = (WebView) view;
            canScroll = canScrollVertically(view, 1) || webView.getContentHeight() * webView.getScale() != webView.getHeight() + webView.getScrollY();
        } else if (view instanceof ScrollView) {
            final ScrollView scrollView = (ScrollView) view;
            final View child = scrollView.getChildAt(0);
            if (child != null) {
                canScroll = canScrollVertically(view, 1) || scrollView.getScrollY() != child.getHeight() - scrollView.getHeight();
            } else {
                canScroll = true;
            }
        } else {
            canScroll = canScrollVertically(view, 1);
        }

        return canScroll;
    }

    /**
     * Direction 1 means downward, toward the end of the content.
     */
    public boolean canScrollVertically(View view, int direction) {
        return ViewCompat.canScrollVertically(view, direction);
    }

    /**
     * Both callbacks take the adapter position of the last attached child and stop unless it is at
     * least 9 and is the last adapter item. So load-more needs a list of 10 or more items scrolled
     * to its end: with 25 items, position 24 passes and 23 returns.
     */
    private void initRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                if (lastPosition < 9) {
                    return;
                } else if (lastPosition < recyclerView.getAdapter().getItemCount() - 1) {
                    return;
                }

                View lastChildView = RefreshHandler.this.recyclerView.getLayoutManager().findViewByPosition(lastPosition);
                if (lastChildView == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) lastChildView.getLayoutParams();
                // The bottom of the last child plus its bottom margin must be within 10 px of the
                // inner bottom edge, and scrolling must have stopped. Example: height 1000,
                // padding 0, child bottom 995, margin 0 gives 5, which loads more.
                if (Math.abs(RefreshHandler.this.recyclerView.getMeasuredHeight() - RefreshHandler.this.recyclerView.getPaddingBottom() - lastChildView.getBottom() - lp.bottomMargin) < 10
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    startLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
                if (lastPosition < 9) {
                    return;
                } else if (lastPosition < recyclerView.getAdapter().getItemCount() - 1) {
                    return;
                }
                View lastChildView = RefreshHandler.this.recyclerView.getLayoutManager().findViewByPosition(lastPosition);
                if (lastChildView == null) {
                    return;
                }
                // Unlike the idle check, this one ignores padding and margin and fires only while
                // scrolling toward the end (dy > 0).
                if (Math.abs(RefreshHandler.this.recyclerView.getMeasuredHeight() - lastChildView.getBottom()) < 10
                        && dy > 0) {
                    startLoadMore();
                }
            }
        });
    }

    public void setLoadMoreThreshold(int loadMoreThreshold) {
        this.loadMoreThreshold = loadMoreThreshold;
    }

    /**
     * setOnScrollListener keeps one listener, so this replaces any listener set on the list
     * before.
     */
    public void addListViewScrollListener(final AbsListView absListView) {
        absListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                //the list holds at least loadMoreThreshold items and is scrolled to its bottom
                if (view.getCount() >= loadMoreThreshold
                        && absListView.getLastVisiblePosition() == view.getCount() - 1
                        && !canScrollFurther(absListView)) {
                    // Fires on any scroll-state change, including the start of a drag, as long as
                    // the list is at its end.
                    startLoadMore();
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                if (totalItemCount >= 10
                        && absListView.getLastVisiblePosition() == (totalItemCount - 1)) {
                    canScrollFurther(absListView);
                }
            }
        });
    }

    /**
     * Runs val from 0 to loadMoreHeight over 250 ms, so the shown view moves from -loadMoreHeight
     * back to 0 and the load-more view moves down out of place. Example with height 120: at val
     * 60, the shown view is at -60 and the load-more view at 60.
     */
    private void animateHeaderReset() {
        hintViewFrame.showLoadMore();
        final View showView = hintViewFrame.getShowView();
        resetAnimator = ValueAnimator.ofFloat(0, hintViewFrame.loadMoreHeight);
        resetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float val = (float) valueAnimator.getAnimatedValue();
                ViewHelper.setTranslationY(showView, val - hintViewFrame.loadMoreHeight);
                ViewHelper.setTranslationY(hintViewFrame.loadMoreView, val);
            }
        });
        resetAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                resetAnimator = null;
                // The loading indicator stops only on a normal end; a cancel just clears the
                // field.
                hintViewFrame.loadMoreView.stopLoading();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                resetAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        resetAnimator.setInterpolator(new FastOutSlowInInterpolator());
        resetAnimator.setDuration(250);
        resetAnimator.start();
    }

    /**
     * Each animator is non-null only while it runs; startLoadMore and resetHeader test these to
     * avoid starting a second animation.
     */
    ValueAnimator resetAnimator;
    ValueAnimator loadMoreAnimator;

    /**
     * showLoadMore runs before the guard, so it runs even when load-more is disabled or busy. The
     * guard skips the animation while one runs, while the shown view is already shifted, or when
     * load-more is disabled.
     */
    private void startLoadMore() {
        hintViewFrame.showLoadMore();
        if (loadMoreAnimator != null
                || ViewHelper.getTranslationY(hintViewFrame.getShowView()) != 0
                || !loadMoreEnabled)
            return;
        final View showView = hintViewFrame.getShowView();
        // Reverse of the reset: val goes from loadMoreHeight to 0, which moves the shown view up
        // to -loadMoreHeight and brings the load-more view to 0.
        loadMoreAnimator = ValueAnimator.ofFloat(hintViewFrame.loadMoreHeight, 0);
        loadMoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final float val = (float) valueAnimator.getAnimatedValue();
                ViewHelper.setTranslationY(showView, val - hintViewFrame.loadMoreHeight);
                ViewHelper.setTranslationY(hintViewFrame.loadMoreView, val);
            }
        });
        loadMoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                hintViewFrame.loadMoreView.startLoading();
            }

            // The listener is told only once the row has fully slid in; the reset later brings the
            // view back through resetHeader.
            @Override
            public void onAnimationEnd(Animator animator) {
                loadMoreAnimator = null;
                notifyLoadMore();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                loadMoreAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        loadMoreAnimator.setInterpolator(new FastOutSlowInInterpolator());
        loadMoreAnimator.setDuration(250);
        loadMoreAnimator.start();
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Each call with true posts another refresh after 100 ms. That refresh only calls the listener
     * and does not open the pull-down header.
     */
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
        if (autoRefresh) {
            ptrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            }, 100L);
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
    }


    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Does nothing when there is no load-more view or the shown view is already at rest. If the
     * slide-in is still running, it is cancelled first. The reset animation begins at val 0, so
     * the shown view jumps to -loadMoreHeight before sliding back.
     */
    public void resetHeader() {
        if (hintViewFrame.loadMoreView == null)
            return;

        if (ViewHelper.getTranslationY(hintViewFrame.getShowView()) == 0) {
            return;
        }
        if (loadMoreAnimator != null
                && ViewHelper.getTranslationY(hintViewFrame.getShowView()) != 0
                && ViewHelper.getTranslationY(hintViewFrame.getShowView()) != hintViewFrame.loadMoreHeight) {
            loadMoreAnimator.cancel();
            loadMoreAnimator = null;

        }
        if (resetAnimator == null) {
            animateHeaderReset();
        }
    }

    public HintViewFramelayout getHintView() {
        return hintViewFrame;
    }

    /** The whole pull-to-refresh frame, to be put into a layout. */
    public View getContentView() {
        return ptrFrame;
    }

    public View getView() {
        return ptrFrame;
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        setRefreshListener(refreshListener);
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        setLoadMoreListener(loadMoreListener);
    }

    public void setLoadMoreEnable(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    /**
     * Switches load-more and auto refresh together; passing true also posts a refresh after 100
     * ms.
     */
    public void setAutoLoadMore(boolean enabled) {
        setLoadMoreEnabled(enabled);
        setAutoRefresh(enabled);
    }

    public void setScrollLoadEnabled(boolean enabled) {
        setLoadMoreEnabled(enabled);
    }

    public void setRefreshEnable(boolean enabled) {
        setRefreshEnabled(enabled);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        setRefreshEnabled(enabled);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        setRefreshEnabled(enabled);
    }

    public void setAutoRefreshEnabled(boolean autoRefresh) {
        setAutoRefresh(autoRefresh);
    }

    /** Ends the pull-to-refresh: the header closes. */
    public void refreshComplete() {
        ptrFrame.refreshComplete();
    }

    public void finishRefresh() {
        refreshComplete();
    }

    /** Ends a load-more: the load-more row slides away. */
    public void loadMoreComplete() {
        resetHeader();
    }

    public void finishLoadMore() {
        loadMoreComplete();
    }

    /** Ends both a refresh and a load-more. */
    public void finishLoading() {
        refreshComplete();
        loadMoreComplete();
    }

    public LoadMore getLoadMore() {
        return loadMore;
    }

    /**
     * Inner class instance that reads and writes loadMoreEnabled on this handler.
     */
    private final LoadMore loadMore = new LoadMore();

    /** Switches loading more at the end of the list on and off. */
    public class LoadMore {
        public void enable() {
            setLoadMoreEnabled(true);
        }

        public void disable() {
            setLoadMoreEnabled(false);
        }

        public boolean isEnabled() {
            return loadMoreEnabled;
        }
    }

    /**
     * Adds nothing, so an instance can be passed wherever a LoadMoreListener is expected.
     */
    public interface OnLoadMoreListener extends LoadMoreListener {
    }

    /**
     * Adds nothing beyond RefreshListener.
     */
    public interface OnRefreshListener extends RefreshListener {
    }

    /** Ends the pull-to-refresh in progress: the header closes. */
    public void refresh() {
        ptrFrame.refreshComplete();
    }

    /**
     * ScrollView and WebView are accepted here, but initContentView creates no view for them.
     */
    public static enum ContentType {
        PinnedSectionListView, ListView, RecylerView, ScrollView, WebView
    }
}
