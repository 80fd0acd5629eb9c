/*
 * Searches articles by keyword with paged requests. While the search box is empty, it swaps the
 * RecyclerView's adapter to show recent searches in place of results. Launch extras decide what a
 * tapped result does: with "need" set it asks for confirmation, posts the entry on the default
 * EventBus and closes the activity; otherwise it opens the article detail page. Recent searches
 * are read from preferences in onActivityCreated, kept newest first with at most 20 entries, and
 * written back only in onDestroy. The result adapter is built in onActivityCreated and must exist
 * before createAdapter runs.
 */
package com.syteza.ngaridoctor.information;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.hintview.SearchBarView;
import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.CollectionUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.information.adapter.TextWithDelAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.syteza.ngaridoctor.utils.JsonParse;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchArticleFragment extends SysListFragment<ArticleEntry> {
    private ShareToPatientsEvent shareEvent;
    BottomType bottomType;
    private boolean needSelect = false;

    /**
     * Every page request sends the current keyword as the tag, with category 0; a doctor with no
     * organ sends organ id 0.
     */
    @Override
    protected BaseRequest createRequest(int pageStart) {
        GetArticleListRequest request = new GetArticleListRequest();
         request.setOrganid(AppSession.getInstance().doctor.getOrgan() == null ? 0 : AppSession.getInstance().doctor.getOrgan());
         request.setPageStart(pageStart);
         request.setCatId(0);
         request.setTag(keyword);
        return request;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }
    @Override
    public boolean shouldCache() {
        return false;
    }

    /**
     * Set on submit, or through search() on a history tap, and read by createRequest for every
     * page, including later ones.
     */
    public String keyword;
    ArrayList<String> searchHistory;
    TextWithDelAdapter historyAdapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        shareEvent = (ShareToPatientsEvent) getActivity().getIntent().getSerializableExtra("event");
        needSelect = getActivity().getIntent().getBooleanExtra("need",false);
        bottomType = (BottomType) getActivity().getIntent().getSerializableExtra("bottomType");
        // A missing bottomType falls back to Share, while a missing event stays null and is passed
        // on to the detail page as is.
        if(bottomType==null){
            bottomType = BottomType.Share;
        }
        View header = LayoutInflater.from(getContext()).inflate(R.layout.ngr_article_item_header_searcharticle, recyclerView, false);
        loadSearchHistory();
        header.findViewById(R.id.tv_clear).setOnClickListener(mNoDoubleClickListener);
        historyAdapter = new TextWithDelAdapter(searchHistory);
        historyAdapter.addHeader(header);
        historyAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, int position, String data) {
                if (v.getId() == R.id.iv_del) {
                    removeHistoryItem(position);
                } else if (v.getId() == R.id.list_item) {
                    // Detaching the adapter hides the history before the search runs. The search
                    // bar text is then set to show the chosen keyword.
                    recyclerView.setAdapter(null);
                    search(data);
                    mActionBarView.getSearchView().setText(data);
                }
            }
        });
        showHistory();
        SearchBarView search = mRootHintView.getActionBar().getSearchView();
        search.setHintText("文章标题 关键字等");
        search.setSearchViewListener(new SearchBarView.SearchViewListener() {
            @Override
            public void onQueryChanged(CharSequence str) {
                // Clearing the box returns to the history view; a non-empty change does nothing
                // until it is submitted.
                if (TextUtils.isEmpty(str)) {
                    showHistory();
                }
            }

            @Override
            public void onSearchSubmit(EditText tv) {
                keyword = tv.getText().toString();
                search(keyword);
            }
        });
        // Created here, not in createAdapter, so the item listener is attached once and stays in
        // place each time createAdapter hands in a new data list.
        articleAdapter = new ArticleAdapter(new ArrayList<ArticleEntry>(), false,true);
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ArticleEntry>() {
            @Override
            public void onItemClick(View v, int position, ArticleEntry data) {
                if(needSelect){
                    showConfirmDialog(data);
                }else{
                    openArticle(data);
                }
            }
        });
    }

    private void showConfirmDialog(final ArticleEntry entry) {
        final String cancel = getString(R.string.cancel);
        final String sure = getString(R.string.sure);
        final ConfirmDialog.AlertDialogBuilder alert = new ConfirmDialog.AlertDialogBuilder(getActivity());
        alert.setMessage("确认选中这篇文章么？");
        alert.setTitle("文章选中确认");
        alert.setNegativeButton(cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setPositiveButton(sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The entry itself is posted, so subscribers receive it by its ArticleEntry type;
                // the activity is then finished.
                EventBus.getDefault().post(entry);
                dialog.dismiss();
                finish();
            }
        });
        final ConfirmDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));

            }
        });
        dialog.show();
    }

    @Override
    public List<ArticleEntry> parseResponse(Object response) {
        return ((GetArticleListResponse) response).body;
    }

    ArticleAdapter articleAdapter;

    @Override
    public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> entries) {
        articleAdapter.setDataList(entries);
        return articleAdapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintView) {
        hintView.showEmptyWithAction(-1, "很遗憾，未搜索到相关内容", null, null);
    }
    private void openArticle(ArticleEntry entry) {
        ArticleDetailWebViewActivity.start(getActivity(), entry, bottomType,shareEvent);
    }

    /**
     * With empty history the current adapter is left in place. Load-more is turned off in either
     * case, so scrolling the history does not request pages.
     */
    public void showHistory() {
        if (CollectionUtils.isNotEmpty(searchHistory)) {
            recyclerView.setAdapter(historyAdapter);
        }
        refreshHandler.getLoadMore().disable();
    }

    /**
     * A repeated keyword moves to the front instead of being added twice. Otherwise, when 20
     * entries are already stored, the last (oldest) one is dropped first; for example, 20 entries
     * plus a new keyword leaves 20 with the new one at position 0.
     */
    private void addSearchHistory(String text) {
        if (searchHistory.contains(text)) {
            searchHistory.remove(text);
            searchHistory.add(0, text);
            historyAdapter.notifyDataSetChanged();
            return;
        }
        if (searchHistory.size() >= 20) searchHistory.remove(searchHistory.size() - 1);
        searchHistory.add(0, text);
        historyAdapter.notifyDataSetChanged();
    }

    PreferenceHelper historyStore;

    /**
     * History is stored as a JSON array of strings under key search_history; an absent or empty
     * value starts an empty list.
     */
    private void loadSearchHistory() {
        historyStore = new PreferenceHelper(getActivity(), "infomation_search_history");
        String json = historyStore.getString2("search_history", "");
        if (TextUtils.isEmpty(json)) {
            searchHistory = new ArrayList<>();
        } else {
            searchHistory = (ArrayList<String>) JsonParse.getInstance().parseList(json, String.class);
        }
    }

    private void removeHistoryItem(int position) {
        historyAdapter.removeItemWithAnimAndNotifyChanged(position);
    }

    private void saveSearchHistory() {
        String json = JsonParse.getInstance().getJsonFromObject(searchHistory);
        historyStore.putString("search_history", json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // History is written back only here, so all additions, removals and clears from this
        // session are stored together.
        saveSearchHistory();
    }

    /**
     * Records the keyword in history, re-enables the load-more that showHistory turned off, and
     * fetches from the first page.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        addSearchHistory(this.keyword);
        refreshHandler.getLoadMore().enable();
        resetPageOffset();
        loadPage();
    }

    @Override
    public void onClick(View v) {
        // Clears the in-memory history; the empty list is stored when the fragment is destroyed.
        if (v.getId() == R.id.tv_clear) {
            searchHistory.clear();
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
}
