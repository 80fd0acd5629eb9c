/*
 * Hosts a tabbed pager of article lists whose tabs come from a per-organization configuration
 * fetched over the network. After the view exists, initViews styles the tab strip and finds the
 * pager; once the activity is created, action-bar buttons are added and loadArticleTypes sends the
 * request. The response builds one page per configured type, picking a fragment class by category
 * id and giving each page a Bundle holding its type entry and the shared config, then binds pager
 * and tab strip together. The request's Disposable is kept so onDestroyView can cancel an
 * in-flight call before the views it would touch are gone.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.information.http.OrganConfigApi;
import com.syteza.ngaridoctor.information.http.response.ArticleConfig;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.converter.JsonConverterFactory;

import java.io.Serializable;
import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Registered under this route path so the fragment can be looked up by path rather than by class.
 */
@Route(path = "/article/articlelist")
public class ArticleListFragment extends SysFragment {
    private CustomViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private int pageIndex = 0;

    private BasePagerAdapter pagerAdapter;

    /**
     * Set from doOnSubscribe when the config request starts, then disposed and cleared in
     * onDestroyView; stays null if no request was made.
     */
    private Disposable configDisposable;

    @Override
    public int getLayoutResource() {
        return R.layout.ngr_article_activity_articlelist;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Adds two action icons: one opens the collected-articles screen, the other opens article
        // search with share as the bottom type and no extra argument.
        mRootHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_article_ic_actionbar_collect) {
            @Override
            public void onItemClick(View v) {
                Intent intent = new Intent(getActivity(), CollectionArticleActivity.class);
                startActivity(intent);
            }
        });
        mRootHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_article_ic_actionbar_search) {
            @Override
            public void onItemClick(View v) {
                SearchArticleActivity.start(getActivity(),BottomType.Share,null);
            }
        });
        mRootHintView.getActionBar().hideNavigation();


        // On API 21 and above the action bar grows by the status bar height and is padded at the
        // top by the same amount, so its content starts below the status bar; a 24px status bar
        // and a 48px top bar dimension give a 72px bar with 24px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int actionBarHeight=DisplayUtils.getStatusBarHeight(getActivity())+(int)getResources().getDimension(R.dimen.top_bar_height);
            mRootHintView.setActionBarHeight(actionBarHeight);
            mRootHintView.getActionBar().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));
            mRootHintView.getActionBar().setPadding(0, DisplayUtils.getStatusBarHeight(getActivity()), 0, 0);
        }
        // Runs after the action bar is set up; it shows the loading hint at once.
        loadArticleTypes();
    }


    private void initViews() {
        // The strip is only styled here; it gets no pages until setViewPager is called in
        // handleConfig.
        setupTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Disposing stops delivery of a pending config result, so handleConfig does not touch
        // views being destroyed; clearing the field avoids a second dispose.
        if (configDisposable != null) {
            configDisposable.dispose();
            configDisposable = null;
        }
        super.onDestroyView();
    }


    private void setupTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findView(R.id.pagerStrip);
        //tab左右padding
        tabStrip.setTabPaddingLeftRight(this.getResources().getDimensionPixelOffset(R.dimen.space_20));
        //隐藏底部横线
        tabStrip.setShowIndicator(false);
        //字体全部大写
        tabStrip.setAllCaps(true);
        //字体颜色
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        //字体大小
        tabStrip.setTextSize(DisplayUtils.pxToSp(this.getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        //tab分割线
        tabStrip.setDividerColor(ContextCompat.getColor(getContext(), R.color.textColorBlue));
        tabStrip.setDividerPadding(this.getResources().getDimensionPixelOffset(R.dimen.space_30));
        //tab下划线
        tabStrip.setUnderlineColor(Color.TRANSPARENT);
        //tab底部滚动条颜色
        tabStrip.setIndicatorColor(ContextCompat.getColor(getContext(), R.color.textColorBlue));
        //tab底部滚动高度
        tabStrip.setIndicatorHeight(this.getResources().getDimensionPixelOffset(R.dimen.space_4));
        tabStrip.setShouldExpand(false);
        // All three callbacks are empty, so page changes trigger no extra work here.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float fraction, int pos) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Builds a new Retrofit client on each call against Config.baseUrl with a JSON converter and
     * an RxJava2 call adapter.
     */
    private void loadArticleTypes() {
        mRootHintView.showLoading();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Retrofit retrofit = new Retrofit.Builder().
                baseUrl(Config.baseUrl).
                addConverterFactory(JsonConverterFactory.create()).
                addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                client(builder.build()).build();
        OrganConfigApi organConfigApi = retrofit.create(OrganConfigApi.class);

        // AppSession.doctor must already be set; its organization selects which article types are
        // returned.
        Observable<ArticleConfig> observable = organConfigApi.getOrganConfig(AppSession.doctor.getOrgan());
        // The call runs on the io scheduler and results arrive on the main thread, because
        // handleConfig touches views; doOnSubscribe captures the Disposable as soon as the
        // subscription starts.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable d) {
                configDisposable = d;
            }
        }).subscribe(new RxObserver() {
            @Override
            public void onNext(Object body) {
                handleConfig((ArticleConfig) body);
            }

            @Override
            public void onError(Throwable e) {
                // On failure only the loading hint is hidden; no tabs are built and the pager
                // keeps no adapter.
                mRootHintView.hideLoading();
            }

            // Walks the configured types in order, building three parallel lists whose i-th
            // entries are the i-th tab's title, fragment class and arguments. An empty type list
            // gives an adapter with no pages.
            public void handleConfig(ArticleConfig body) {

                ArrayList<String> tabTitles = new ArrayList<>();
                ArrayList<Class<?>> fragments = new ArrayList<Class<?>>();
                ArrayList<Bundle> bundles = new ArrayList<>();
                for (ArticleConfig.TypesEntity entity : body.getTypes()) {

                    tabTitles.add(entity.typename);
                    // Category id "9" gets the health-education fragment and every other id falls
                    // back to the health-information fragment; types with catid 9 then 12 give
                    // HealthEducateArticleFragment then HealthInformationFragment.
                    switch (entity.catid) {

                        case "9":
                            fragments.add(HealthEducateArticleFragment.class);
                            break;
                        default:
                            fragments.add(HealthInformationFragment.class);
                            break;
                    }
                    // Every page receives its own type entry plus the same shared config object,
                    // under fixed keys.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("TypesEntity", entity);
                    bundle.putSerializable("ConfigEntity", body.config);
                    bundles.add(bundle);

                }


                pagerAdapter = new BasePagerAdapter(getChildFragmentManager(), viewPager, fragments, tabTitles);


                // Arguments are attached before the adapter is set on the pager, which is when
                // pages start being created.
                pagerAdapter.setFragmentArguments(bundles);
                viewPager.setAdapter(pagerAdapter);
                // The strip reads its titles from the pager's adapter, so it is bound only after
                // setAdapter.
                tabStrip.setViewPager(viewPager);
                mRootHintView.hideLoading();
            }
        });
    }

    @Override
    public String getTitle() {
        return "\u8d44\u8baf";
    }

    public static class RefreshArticleList implements Serializable {}
}
