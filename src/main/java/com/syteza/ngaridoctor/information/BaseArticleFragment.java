/*
 * Shows a paged, pull-to-refresh list of articles for one category and opens a detail screen when
 * an item is tapped. The arguments "TypesEntity" and "ConfigEntity", read in onCreate, shape every
 * request. pageStart is shared state that refresh, load-more and failure handling all move.
 * Subclasses supply loadInitialData, which runs once: either from onActivityCreated when
 * loadImmediately is set, or from setUserVisibleHint after the view exists. Each successful
 * response replaces the list on the first page or appends to it otherwise, then calls the hooks
 * onProfessionsLoaded, onHeadArticlesLoaded and onArticlesLoaded so subclasses can react.
 */
package com.syteza.ngaridoctor.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.SysFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.RefreshHandler;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.information.http.response.ArticleConfig;
import com.lidroid.xutils.util.LogUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseArticleFragment extends SysFragment {
    protected RecyclerView recyclerView;
    protected ArticleAdapter articleAdapter;
    private ArrayList<ArticleEntry> articles;
    /**
     * Offset of the first article to request; it moves in steps of 10, one page at a time.
     */
    private int pageStart = 0;
    protected RefreshHandler refreshHandler;
    private PtrClassicFrameLayout ptrFrame;
    private ArrayList<ImageView> imageViews = null;
    /**
     * Body of the last successful response; loadHeadArticles picks the head entries from it.
     */
    private List<ArticleEntry> responseEntries = null;
    ArticleConfig.TypesEntity typesEntity;
    ArticleConfig.ConfigEntity configEntity;
    /**
     * Together with dataLoaded, this makes loadInitialData run at most once, and only after the
     * view has been inflated.
     */
    private boolean viewCreated;
    private boolean dataLoaded;
    private List<ArticleEntry> headEntries;
    private boolean loadOnShow = true;
    /**
     * Subclasses set this before onActivityCreated to load without waiting for the fragment to
     * become visible.
     */
    protected boolean loadImmediately = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ngr_article_fragment_industryarticle, container, false);
        // Set before initViews so a visibility change arriving later finds the view ready.
        viewCreated = true;
        initViews(view);
        return view;
    }


    @Override
    protected void init(Object extras) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the fragment arguments. TypesEntity must be present because
        // getCatId and loadArticles dereference it; ConfigEntity may be absent, as loadArticles
        // checks it for null.
        typesEntity = (ArticleConfig.TypesEntity) getArguments().getSerializable("TypesEntity");
        configEntity = (ArticleConfig.ConfigEntity) getArguments().getSerializable("ConfigEntity");
    }

    private void initViews(View view) {
        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
        refreshHandler = new RefreshHandler(ptrFrame, RefreshHandler.ContentType.RecylerView);
        // Auto refresh is off, so the first load comes only from loadInitialData.
        refreshHandler.setAutoRefresh(false);
        refreshHandler.setLoadMoreEnabled(true);
        refreshHandler.setRefreshEnabled(true);
        refreshHandler.setRefreshListener(new RefreshHandler.RefreshListener() {
            @Override
            public void onRefresh() {
                // Load-more is turned back on here because an empty page turns it off in
                // onArticlesLoaded.
                refreshHandler.setLoadMoreEnabled(true);
                pageStart = 0;
                loadArticles(false);
            }
        });

        refreshHandler.setLoadMoreListener(new RefreshHandler.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Advances by one page of ten; the fail callback rolls this back so the same page
                // is asked for again.
                pageStart += 10;
                loadArticles(false);
            }
        });

        recyclerView = refreshHandler.getRecyclerView();
        articles = new ArrayList<>();
        ArrayList<Integer> layoutids = new ArrayList<>();
        layoutids.add(R.layout.ngr_article_item_articlelist);
        // The adapter shares the articles list that the success callback clears and fills, so
        // notifyDataSetChanged alone shows the new rows.
        articleAdapter = new ArticleAdapter(articles, false, false);
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                handleItemClick(view, position, (ArticleEntry) data);
            }

            public void handleItemClick(View view, int position, ArticleEntry data) {
                // Remember read article ids so the item can be shown as read
                String ids = PreferenceHelper.getStringValue("Newsids", "ids", "");
                // Read ids are stored as one comma-separated string, for example "12,34,". A click
                // on id 56 stores "12,34,56,", and the row is redrawn so it shows as read.
                if (!ArticleAdapter.containsId(ids, String.valueOf(data.id))) {
                    PreferenceHelper.putValue("Newsids", "ids", ids + data.id + ",");
                    articleAdapter.notifyItemChanged(position);
                }


                openArticle(data);
            }

        });

        recyclerView.setAdapter(articleAdapter);
    }

    public int getCatId() {
        // catid is held as a string and parsed here; a non-numeric value throws
        // NumberFormatException.
        return Integer.valueOf(typesEntity.catid);
    }

    public void onProfessionsLoaded(ArrayList<ArticleProfession> professions) {

    }

    public void onArticlesLoaded(List<ArticleEntry> list) {
        // An empty page means there is nothing more to fetch, so load-more is turned off until the
        // next pull refresh.
        if (list.size() == 0) {
            if (articleAdapter != null) {
                articleAdapter.notifyDataSetChanged();
            }
            refreshHandler.setLoadMoreEnabled(false);
            return;
        }
        if (articleAdapter != null) {
            articleAdapter.notifyDataSetChanged();
            return;
        }
    }

    public void loadArticles(final boolean needHeder) {
        GetArticleListRequest getArticleListRequest = new GetArticleListRequest();
        getArticleListRequest.setPageStart(pageStart);
        getArticleListRequest.setOrganid(AppSession.getInstance().doctor.getOrgan());
        getArticleListRequest.setCatId(getCatId());
        if (configEntity != null)
            getArticleListRequest.setOnlyorgan(configEntity.onlyorgandoc);
        getArticleListRequest.setTypeid(typesEntity.typeid);
        // This is an exact class comparison, so only HealthEducateArticleFragment itself, and not
        // its subclasses, sends the doctor profession.
        if (this.getClass() == HealthEducateArticleFragment.class) {
            getArticleListRequest.setDocProfession();
        }
        JsonHttpUtil.getRequest(getArticleListRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                // The hints and the refresh header are reset before the null check, so the spinner
                // stops even when the response is null.
                refreshHandler.getHintViewFrame().hideAll();
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                if (serializable == null) return;
                GetArticleListResponse getArticleListResponse = (GetArticleListResponse) serializable;
                responseEntries = getArticleListResponse.body;
                // Head articles are taken from this response body before the main list is updated.
                if (needHeder)
                    loadHeadArticles();
                // Offset 0 means a first load or a refresh. Professions are handed on and the old
                // rows are dropped before the page is appended.
                if (pageStart == 0) {
                    onProfessionsLoaded(getArticleListResponse.profession);
                    articles.clear();
                }
                articles.addAll(getArticleListResponse.body);
                onArticlesLoaded(getArticleListResponse.body);

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.resetHeader();
                refreshHandler.refresh();
                refreshHandler.getHintViewFrame().hideLoading();
                ToastHelper.showShortResource(R.string.ngr_article_network_timeout);


                // Undoes the step made by onLoadMore; for example 20 becomes 10, so the next
                // load-more asks for the same page.
                if (pageStart >= 10) {
                    pageStart -= 10;
                }

                // This also holds after a failed second page, since its offset of 10 was just
                // rolled back to 0; in both cases a retry view reloads from the start.
                if (pageStart == 0) {
                    refreshHandler.getHintViewFrame().showEmptyWithAction(-1, "网络不健康,请检查网络", "重新加载", new ClickListener() {
                        @Override
                        public void onClickInternal(View view) {
                            pageStart = 0;
                            loadArticles(false);
                        }
                    });
                }
            }
        });
    }

    public void loadHeadArticles() {
        // Returns early when isContextEnable reports false, leaving the head articles unchanged.
        if (!isContextEnable()) {
            return;
        }
        imageViews = new ArrayList<>();
        if (responseEntries == null) {
            return;
        }
        headEntries = new ArrayList<ArticleEntry>();

        // Takes up to three entries and skips a first entry whose isvideo is 2. With five entries
        // and a leading video, index is 1 and 5 > 4, so subList(1, 4) gives three entries. A lone
        // video entry gives subList(1, 1), which is empty, so showHeadArticles does nothing.
        if (CollectionUtils.isNotEmpty(responseEntries)) {
            // A leading video entry is not taken into the head articles
            int index = 0;
            if (responseEntries.get(0).isvideo == 2) {
                index = 1;
            } else {
                index = 0;
            }
            if (responseEntries.size() > 3 + index) {
                // subList returns a view backed by responseEntries, not a separate list.
                headEntries = responseEntries.subList(index, index + 3);
            } else {
                headEntries = responseEntries.subList(index, responseEntries.size());
            }

        }
        showHeadArticles(headEntries);
    }

    public void onHeadArticlesLoaded(List<ArticleEntry> list) {
    }

    public void showHeadArticles(List<ArticleEntry> headentry) {
        // A null or empty head list never reaches onHeadArticlesLoaded.
        if (!CollectionUtils.isNotEmpty(headentry)) {
            return;
        }
        onHeadArticlesLoaded(headentry);

    }

    public void openArticle(ArticleEntry articleEntry) {
        Intent intent = new Intent(getActivity(), ArticleDetailWebViewActivity.class);
        // The detail screen reads the entry under the key "articleentry".
        intent.putExtra("articleentry", articleEntry);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only the first time the fragment becomes visible after its view exists. A visible
        // hint that arrives before the view is created triggers nothing.
        if (isVisibleToUser) {
            if (viewCreated) {
                if (!dataLoaded) {
                    dataLoaded = true;
                    loadInitialData();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (loadImmediately) {
            // Marks the data as loaded so a later visibility change does not load it a second
            // time.
            dataLoaded = true;
            loadInitialData();
        }
    }

    protected abstract void loadInitialData();

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        LogUtils.e("onStart");
        super.onStart();
    }
}
