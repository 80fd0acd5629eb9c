/*
 * Shows the industry article feed: a list with a banner header of head articles and paging loads
 * handled by the base fragment. When the activity is created the banner header is inflated and
 * added to the list adapter. Banner slides come in later through onHeadArticlesLoaded. The
 * fragment is subscribed to EventBus only between attach and detach, and a refresh event clears
 * the shared article state and loads the list again from the start.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.android.sys.component.hintview.DrawableOverlayTransformation;
import com.android.sys.utils.EventStatistics;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class IndustryArticleFragment extends BaseArticleFragment {
    /**
     * Kept from onActivityCreated so onHeadArticlesLoaded can give it an adapter and data later.
     * It is null until then.
     */
    BGABanner bannerView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Set before the super call so the flag is already true while the base class's
        // onActivityCreated runs.
        loadImmediately = true;
        super.onActivityCreated(savedInstanceState);
        // Passing recyclerView as parent with attachToRoot false gives the header layout params
        // without attaching it. The adapter takes ownership of the view.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.ngr_article_item_header_banner, recyclerView, false);
        articleAdapter.addHeader(header);
        // Refreshes the list so the new header row shows at once, before any article data arrives.
        articleAdapter.notifyDataSetChanged();
        bannerView = (BGABanner) header.findViewById(R.id.banner_layout);

    }

    @Override
    public void onHeadArticlesLoaded(List<ArticleEntry> data) {
        // Titles are built in the same order as data, so tips.get(i) is the caption for slide i
        // when both go to setData.
        ArrayList<String> tips = new ArrayList<>();
        for (ArticleEntry article : data) {
            tips.add(article.title);
        }
        bannerView.setAdapter(new BGABanner.Adapter<ImageView, ArticleEntry>() {
            @Override
            public void fillBannerItem(BGABanner bgaBanner, ImageView view, ArticleEntry articleEntry, int i) {
                int placeHoderDrawable = R.drawable.ngr_article_banner_default;
                // Video entries get their own placeholder. The same drawable is also used for the
                // error image.
                if (articleEntry.isvideo == 1) {
                    placeHoderDrawable = R.drawable.ngr_article_back_default_video_banner;
                }
                DrawableTypeRequest<String> request = Glide.with(getActivity())
                        .load(articleEntry.thumb);
                // For video entries the thumbnail is center-cropped and then a play icon is drawn
                // over its center. Other entries are only center-cropped.
                if (articleEntry.isvideo == 1) {
                    request.transform(new CenterCrop(getContext()), new DrawableOverlayTransformation(getContext(), R.drawable.ngr_article_ic_article_video, Gravity.CENTER))
                            .placeholder(placeHoderDrawable)
                            .error(placeHoderDrawable)
                            .dontAnimate()
                            .into(view);
                } else {
                    request.placeholder(placeHoderDrawable)
                            .error(placeHoderDrawable)
                            .centerCrop()
                            .dontAnimate()
                            .into(view);
                }
            }
        });

        bannerView.setDelegate(new BGABanner.Delegate<ImageView, ArticleEntry>() {
            @Override
            public void onBannerItemClick(BGABanner bgaBanner, ImageView itemView, ArticleEntry articleEntry, int position) {
                // Records the banner click as an analytics event before the article opens.
                EventStatistics.onEvent(getActivity(), "NRD_Information_ClickBanner");
                openArticle(articleEntry);
            }
        });
        // Data and tips must be the same length and order so each slide shows its own title.
        bannerView.setData(data, tips);
    }

    @Override
    protected void loadInitialData() {
        // Clears the ArticleManager singleton before loading, so the load with true starts a fresh
        // list instead of adding to old results.
        ArticleManager.getInstance().reset();
        loadArticles(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach. This pairing keeps the fragment from
        // getting events while it is not attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls methods with this name on the main thread, so the reload can touch views
     * directly.
     */
    public void onEventMainThread(CollectionArticleList.RefreshArticleList event) {
        loadInitialData();
    }
}
