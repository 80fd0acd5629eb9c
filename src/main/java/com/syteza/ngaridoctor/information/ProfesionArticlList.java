/*
 * Paged, pull-to-refresh list of articles for one profession, with optional tag and disease
 * filters. When the activity is created the profession code is read from the launching intent and
 * the first page loads. For each page, createRequest builds a request from the current filter
 * fields, and parseResponse takes the article list from the response body. Tapping an item opens
 * the article detail screen with that entry.
 */
package com.syteza.ngaridoctor.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.ArticleProfession;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;

import java.util.List;

public class ProfesionArticlList extends SysListFragment<ArticleEntry> {
    /**
     * Together with tagId and diseaseId, this is read by createRequest on every page load, so
     * changing it only takes effect on the next load.
     */
    public String professionCode;
    public String diseaseId;
    public String tagId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects a serializable "profession" extra on the host activity's intent.
        ArticleProfession profession = (ArticleProfession) getActivity().getIntent().getSerializableExtra("profession");
        String professionCode = profession.professionCode;
        // Goes through the setter so any tag or disease filter is cleared before the first load.
        setProfessionCode(professionCode);
        reloadList();
    }

    /**
     * Resets the paging offset before loading, so the list starts again from its first page.
     */
    public void reloadList() {
        resetPageOffset();
        loadPage();
    }

    /**
     * Clears both filters, so a caller that sets a profession and filters must call this before
     * setTagId and setDiseaseId.
     */
    public void setProfessionCode(String profession) {
        this.professionCode = profession;
        tagId = null;
        diseaseId = null;
    }


    /**
     * After the tag and disease filters are confirmed and the list reloaded, it shows from its top.
     */
    public void onFilterConfirmed() {
        // Skips scrolling while recyclerView is null.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    public void setDiseaseId(String diseaseId) {
        this.diseaseId = diseaseId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    @Override
    protected BaseRequest createRequest(int pageOffset) {
        GetArticleListRequest gtlr = new GetArticleListRequest();
        gtlr.setPageStart(pageOffset);
        gtlr.setOrganid(AppSession.getInstance().doctor.getOrgan());
        // The category id is fixed at 9 for every request from this list.
        gtlr.setCatId(9);
        gtlr.setProfessionCode(professionCode);
        // Empty or null filters are left out of the request, so they do not narrow the results.
        if(!TextUtils.isEmpty(tagId)){
            gtlr.setTagId(tagId);
        }
        if(!TextUtils.isEmpty(diseaseId)) {
            gtlr.setDiseaseid(diseaseId);
        }
        return gtlr;
    }

    @Override
    public List<ArticleEntry> parseResponse(Object response) {
        // Assumes the response passed in is a GetArticleListResponse. Its body is the list of
        // entries for the page.
        return ((GetArticleListResponse) response).body;
    }

    @Override
    public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> data) {
        // The two boolean flags are passed as false.
        ArticleAdapter articleAdapter = new ArticleAdapter(data, false,false);
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ArticleEntry>() {
            @Override
            public void onItemClick(View itemView, int position, ArticleEntry articleEntry) {
                openArticleDetail(articleEntry);
            }
        });
        // The long-press listener is set but does nothing.
        articleAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View itemView, int position, Object item) {

            }
        });
        return articleAdapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        // The empty state has no click listener, so tapping it triggers no retry.
        hintViewFramelayout.showEmpty((View.OnClickListener) null);
    }

    @Override
    public boolean shouldCache() {
        // Returning false keeps the base list from caching results, so each open starts from a
        // network load.
        return false;
    }

    private void openArticleDetail(ArticleEntry articleEntry) {
        // The whole entry goes to the detail activity under the key "articleentry".
        Intent intent = new Intent(getActivity(), ArticleDetailWebViewActivity.class);
        intent.putExtra("articleentry", articleEntry);
        startActivity(intent);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
