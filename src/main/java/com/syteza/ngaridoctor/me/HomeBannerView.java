/*
 * Wraps a banner carousel in a frame layout. The constructor immediately shows one banner with a
 * fixed photo URL and no link. setBanners replaces the adapter, click delegate and data on every
 * call; auto-play is on only when there is more than one banner. Tapping a banner with a link
 * records a statistics event and opens the link in the web view screen. startAutoPlay and
 * stopAutoPlay pass straight through to the carousel.
 */
package com.syteza.ngaridoctor.me;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.sys.utils.EventStatistics;
import com.android.sys.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.syteza.ngaridoctor.zlys.R;

import eh.entity.msg.Banner;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerView extends FrameLayout {

    private final BGABanner banner;
    private final Context context;

    public HomeBannerView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_group_banner, this);
        banner = (BGABanner) findViewById(R.id.banner_layout);
        ArrayList<Banner> banners = new ArrayList<>();
        // This local shadows the field only inside the constructor; the field was assigned on the
        // line above.
        Banner banner = new Banner();
        banner.setPhoto("http://wexindev.example:9090/images/myysjs-banner.png");
        banners.add(banner);
        setBanners(banners);
    }

    public void setBanners(List<Banner> bannerList) {
        // A null, empty or single-item list turns auto-play off, so one banner never scrolls onto
        // itself.
        if (bannerList != null && bannerList.size() > 1) {
            banner.setAutoPlayAble(true);
        } else {
            banner.setAutoPlayAble(false);
        }
        banner.setAdapter(new BGABanner.Adapter<ImageView, Banner>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, Banner model, int position) {
                // Glide loads each photo centre-cropped without a fade, using the empty-banner
                // drawable both while loading and on failure.
                Glide.with(context)
                        .load(model.getPhoto())
                        .placeholder(R.drawable.back_main_banner_empty)
                        .error(R.drawable.back_main_banner_empty)
                        .centerCrop()
                        .dontAnimate()
                        .into(itemView);
            }
        });
        banner.setDelegate(new BGABanner.Delegate<ImageView, Banner>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, Banner model, int position) {
                // Banners without a link, including the one added in the constructor, ignore taps
                // and record no event.
                if (StringUtils.isEmpty(model.getLink())) return;
                EventStatistics.onEvent(context, "NRD_HomePage_ClickBanner");
                WebViewActivity.start(context, model.getLink(), model.getBannerName());
            }
        });
        // Hides the page indicator when only one page is shown.
        banner.setIsNeedShowIndicatorOnOnlyOnePage(false);
        banner.setData(bannerList, null);
    }

    public void startAutoPlay() {
        banner.startAutoPlay();
    }

    public void stopAutoPlay() {
        banner.stopAutoPlay();
    }

}
