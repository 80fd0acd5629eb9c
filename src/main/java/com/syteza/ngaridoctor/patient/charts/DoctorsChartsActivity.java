/*
 * Hosts the ranking screen: it loads the boards available to the signed-in doctor, creates one
 * pager tab per board, each backed by a DoctorChartsFragment, and then loads a banner strip.
 * rankbasicsList is stored before the pager is built, and each page fragment reads its board back
 * through getRankbasics by position. A failed board load shows a tap-to-retry hint. Banners are
 * fetched only after the boards arrive, and they are shown only when the response holds any.
 */
package com.syteza.ngaridoctor.patient.charts;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.DisplayUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.home.PatientHomeActivity;
import com.syteza.ngaridoctor.http.request.FindBannerByDoctorId;
import com.syteza.ngaridoctor.loginsdk.LoginManager;
import com.syteza.ngaridoctor.patient.R;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.http.request.RankingQueryVO;
import com.syteza.ngaridoctor.patient.http.response.Rankbasics;
import com.syteza.ngaridoctor.patient.http.response.ResultWrapper;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.lidroid.xutils.util.LogUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.msg.Banner;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/patient/doctorchars")
public class DoctorsChartsActivity extends SysFragmentActivity {
    BGABanner bannerLayout;
    ArrayList<Class<? extends Fragment>> fragmentClasses;
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerStrip;
    BasePagerAdapter pagerAdapter;
    private ArrayList<Rankbasics> rankbasicsList;
    private TextView hintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_doctorscharts);
        bannerLayout = (BGABanner) findViewById(R.id.banner_layout);
        mHintView.getActionBar().setTitle("排行榜");
        hintText = (TextView) findView(R.id.tv_hint);
        // The tab strip is styled before any tabs exist; showTabs binds it to the pager later.
        setupTabStrip();
        loadRankbasics();

    }

    /**
     * Indexes into the loaded boards. Page fragments call it, and they exist only after
     * showRankbasics has stored the list.
     */
    public Rankbasics getRankbasics(int position) {
        return rankbasicsList.get(position);
    }

    private void loadRankbasics() {
        RankingQueryVO vo = new RankingQueryVO();
        vo.department = AppSession.doctor.getDepartment();
        vo.userId = Integer.parseInt(AppSession.doctorId);
        vo.organId = AppSession.doctor.getOrgan();
        ApiClient.getInstance().create(PatientExtraHttpApi.class).queryRankbasics(vo)
                .compose(RxSchedulers.<ResultWrapper<ArrayList<Rankbasics>>>applyApiSchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .map(new Function<ResultWrapper<ArrayList<Rankbasics>>, ArrayList<Rankbasics>>() {
                    @Override
                    public ArrayList<Rankbasics> apply(@NonNull ResultWrapper<ArrayList<Rankbasics>> resultWrapper) throws Exception {
                        // RxJava 2 delivers a null from this mapper as an error, so a response
                        // without a result ends in onError and the retry hint.
                        return resultWrapper.result;
                    }
                }).subscribe(new Observer<ArrayList<Rankbasics>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull ArrayList<Rankbasics> rankbasics) {
                showRankbasics(rankbasics);
            }

            private void showRankbasics(ArrayList<Rankbasics> rankbasics) {
                // Stored before showTabs so that fragments created by the pager can find their
                // board.
                rankbasicsList = rankbasics;
                ArrayList<String> tabs = new ArrayList<>();
                for (Rankbasics basics : rankbasics) {
                    tabs.add(basics.rankName);
                }
                showTabs(tabs);
                // Banners are requested only after the boards load successfully.
                loadBanners();


            }

            @Override
            public void onError(Throwable e) {
                LogUtils.e(String.valueOf(e));
                hintText.setText("加载失败，点击重试");
                hintText.setVisibility(View.VISIBLE);
                hintText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener removes itself before retrying, so repeated taps start only
                        // one request; onError installs it again if the retry fails.
                        v.setOnClickListener(null);
                        loadRankbasics();
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void setupTabStrip() {
        pagerStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);

        pagerStrip.setBackgroundColor(Color.WHITE);
        pagerStrip.setAllCaps(false);
        pagerStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_20));
        pagerStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        pagerStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        pagerStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));

        pagerStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        pagerStrip.setDividerColor(Color.TRANSPARENT);
        pagerStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        pagerStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        pagerStrip.setUnderlineColor(getResources().getColor(R.color.horizontalDivider));
        pagerStrip.setShouldExpand(true);
        pagerStrip.setShowIndicator(false);
    }

    private void showTabs(ArrayList<String> tabs) {
        // With no boards, the hint is hidden and no pager is built.
        if (!CollectionUtils.isNotEmpty(tabs)) {
            hintText.setVisibility(View.GONE);
            return;

        } else if (tabs.size() == 1) {
            pagerStrip.setVisibility(View.GONE);
            findViewById(R.id.line_under_tab).setVisibility(View.GONE);
            hintText.setText("以下医院的排行展示");
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentClasses = new ArrayList<Class<? extends Fragment>>();
        int len = tabs.size();
        // Adds one DoctorChartsFragment class per tab; the pages differ only by their position.
        for (int i = 0; i < len; i++) {
            fragmentClasses.add(DoctorChartsFragment.class);
        }
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager,
                fragmentClasses, tabs);

        // Up to three pages on each side of the current one stay alive, so switching among nearby
        // boards does not recreate their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        pagerStrip.setViewPager(viewPager);
    }

    private void loadBanners() {
        FindBannerByDoctorId findBannerByDoctorId = new FindBannerByDoctorId();
        findBannerByDoctorId.doctorId = AppSession.doctorId;
        findBannerByDoctorId.type = "10";
        JsonHttpUtil.postRequest(findBannerByDoctorId, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable obj) {
                // Ignores an empty response or one that arrives after the activity is destroyed.
                if (obj == null || isDestroyed()) {
                    return;
                }
                List<Banner> banners = (List<Banner>) obj;
                showBanners(banners);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int statuCode, String content) {

            }
        });
    }

    private void showBanners(List<Banner> banners) {
        // A null or empty list leaves the banner untouched.
        if (!CollectionUtils.isNotEmpty(banners))
            return;
        bannerLayout.setVisibility(View.VISIBLE);
        bannerLayout.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                // Each image URL is the API base URL followed by the banner's photo path, and the
                // same placeholder is used while loading and on error.
                Glide.with(getActivity())
                        .load(Config.apiUrl + model.getPhoto())
                        .placeholder(R.drawable.ngr_patient_back_main_banner_empty)
                        .error(R.drawable.ngr_patient_back_main_banner_empty)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }
        });
        bannerLayout.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                LogUtils.e(model.getLink());
                // Links that PatientHomeActivity.isTrustedLink rejects open as given. Accepted
                // links get the login mobile, password and doctor id appended as query parameters.
                if (!PatientHomeActivity.isTrustedLink(model.getLink())) {
                    WebViewActivity.start(getActivity(), model.getLink(), model.getBannerName());
                    return;
                }
                String url = Uri.parse(model.getLink()).buildUpon().
                        appendQueryParameter("un", LoginManager.getInstance().getMobile()).
                        appendQueryParameter("psd", LoginManager.getInstance().getPassword()).
                        appendQueryParameter("doctorId", AppSession.doctorId).toString();
                WebViewActivity.start(getActivity(), url, model.getBannerName());
            }
        });
        bannerLayout.setData(banners, null);
    }

}
