/*
 * Adds a header grid to the article list, showing professions that have articles; the header
 * appears only if at least one profession has items > 0. The first load shows a loading view and
 * asks for head articles. The collapsed grid shows up to four professions, and a toggle expands a
 * full grid padded to a multiple of four; the expanded grid is built on first open after each
 * header fill. Tapping a cell opens ProfessionArticlesActivity for the profession at the cell's
 * tag index. A RefreshArticleList event triggers loadInitialData again.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HealthEducateArticleFragment extends BaseArticleFragment {

    ArrayList<ArticleProfession> professions;
    GridLayout openGrid;
    GridLayout closedGrid;
    View toggleView;
    View headerView;
    ImageView indicatorView;
        LayoutInflater inflater;
    ClickListener professionClickListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            // The tag is an index into professions, the filtered list stored by
            // onProfessionsLoaded; both grids number their cells from 0, so they map onto the same
            // list.
            int position = (int) v.getTag();
            ProfessionArticlesActivity.start(getActivity(), professions.get(position));
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initHeader and both grid fills use this inflater; they run from the network success
        // callback.
        inflater  = LayoutInflater.from(getContext());
    }

    @Override
    protected void loadInitialData() {
        refreshHandler.getHintViewFrame().showLoading();
        loadArticles(true);
    }

    private void initHeader() {
        // The header is inflated only once; later loads reuse its views.
        if (headerView != null)
            return;
        headerView = inflater.inflate(R.layout.ngr_article_item_header_healtheducatearticle, recyclerView, false);
        closedGrid = (GridLayout) headerView.findViewById(R.id.ll_close_contanner);
        openGrid = (GridLayout) headerView.findViewById(R.id.gridlayout_opencontainner);
        toggleView = headerView.findViewById(R.id.view_toggle);
        indicatorView = (ImageView) headerView.findViewById(R.id.iv_indicator);
        toggleView.setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Flips between the collapsed and expanded grids; the expanded one is filled the
                // first time it opens after each header fill.
                if (closedGrid.getVisibility() == View.VISIBLE) {
                    closedGrid.setVisibility(View.GONE);
                    openGrid.setVisibility(View.VISIBLE);
                    fillOpenGrid(professions);
                    indicatorView.setImageResource(R.drawable.ngr_article_arrow_up);
                } else {
                    closedGrid.setVisibility(View.VISIBLE);
                    openGrid.setVisibility(View.GONE);
                    indicatorView.setImageResource(R.drawable.ngr_article_arrow_down);
                }
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onProfessionsLoaded(ArrayList<ArticleProfession> professions) {
        ArrayList<ArticleProfession> filteredList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(professions)) {
            for (ArticleProfession profession : professions) {
                // Professions with no articles are left out of the header.
                if (profession.items > 0)
                    filteredList.add(profession);
            }
        }
        // With no profession left, any existing header is removed and professions is set to the
        // empty list.
        if (!CollectionUtils.isNotEmpty(filteredList)) {
            if (headerView != null)
               articleAdapter.removeHeader(headerView);
            this.professions = filteredList;
            return;
        }
        initHeader();
        openGrid.removeAllViews();
        closedGrid.removeAllViews();
        articleAdapter.addHeader(headerView);
        closedGrid.removeAllViews();
        openGrid.removeAllViews();
        // With four or fewer professions, the collapsed grid already shows them all, so the toggle
        // is hidden.
        if (filteredList.size() <= 4) {
            toggleView.setVisibility(View.GONE);
        } else {
            toggleView.setVisibility(View.VISIBLE);
        }

        // Every load resets the header to its collapsed state.
        closedGrid.setVisibility(View.VISIBLE);
        openGrid.setVisibility(View.GONE);
        indicatorView.setImageResource(R.drawable.ngr_article_arrow_down);
        fillClosedGrid(filteredList);
        articleAdapter.notifyDataSetChanged();
        this.professions = filteredList;
    }

    private void fillClosedGrid(List<ArticleProfession> professions) {
        int size = professions.size();
        // The column count is the smaller of size and 4; for example, two professions give two
        // columns. Size is never 0 here, because the caller returns early on an empty list.
        if (size >= 4) {
            closedGrid.setColumnCount(4);
        } else {
            closedGrid.setColumnCount(size);
        }
        // The loop adds at most four cells, so the bind loop below never reads past professions.
        for (int i = 0; i < size; i++) {
            if (i >= 4)
                break;
            View view = inflater.inflate(R.layout.ngr_article_item_artcle_specialist, closedGrid, false);
            view.setTag(i);
            closedGrid.addView(view);
        }
        for (int i = 0; i < closedGrid.getChildCount(); i++) {
            View child = closedGrid.getChildAt(i);

            ArticleProfession profession = professions.get(i);
            bindProfession(child, profession);
        }
    }

    private void fillOpenGrid(List<ArticleProfession> professions) {
        if (openGrid.getChildCount() != 0)
            return;
        int size = professions.size();
        int sizeFilled = professions.size();
        // Pad the grid up to a full row of four cells
        if (sizeFilled % 4 != 0) sizeFilled += (4 - sizeFilled % 4);
        for (int i = 0; i < sizeFilled; i++) {
            View view = inflater.inflate(R.layout.ngr_article_item_artcle_specialist, openGrid, false);
            view.setTag(i);
            if (i >= size) {
                // Placeholders are INVISIBLE rather than GONE, so they keep the last row's cell
                // widths.
                view.setVisibility(View.INVISIBLE);
            }
            openGrid.addView(view);
        }
        for (int i = 0; i < sizeFilled; i++) {
            View child = openGrid.getChildAt(i);
            if (i < size) {
                ArticleProfession profession = professions.get(i);
                bindProfession(child, profession);
            }
        }
    }

    private void bindProfession(View child, ArticleProfession item) {
        TextView namView = (TextView) child.findViewById(R.id.tv_title);
        ImageView imageView = (ImageView) child.findViewById(R.id.iv_icon);
        namView.setText(item.professionText);
        child.setOnClickListener(this.professionClickListener);
        // Glide is given the application context, so the image load follows the application
        // lifecycle rather than this fragment's.
        Glide.with(AppBootstrap.getInstance().getContext())
                .load(item.icon)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Reloads whenever any sender posts RefreshArticleList on the default EventBus.
     */
    public void onEventMainThread(CollectionArticleList.RefreshArticleList event) {
        loadInitialData();
    }
}
