/*
 * Paged list of patient-education articles filtered by the doctor's profession, with optional tag
 * and disease filters. It is shown either for reading or, when the intent's "need" flag is true,
 * for picking one article. On activity creation it builds the adapter and headers, reads intent
 * extras and wires the scroll, search, back and title-bar handlers, then fetches the current
 * doctor; on success it sets the profession and loads the first page. DicItem events on EventBus
 * change the profession and reload the list. Confirming an article in select mode posts it on the
 * bus, and any ArticleEntry event finishes this screen. createRequest and parseResponse supply the
 * base list fragment with each page's request and rows.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.listener.ClickListener;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.model.DicItem;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.GetArticleListRequest;
import com.syteza.ngaridoctor.http.request.GetDoctorByUID;
import com.syteza.ngaridoctor.http.response.GetArticleListResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表主页面  选择
 */

public class SelectArticleFragment extends SysListFragment<ArticleEntry> {
    /**
     * This profession filter is sent with every page request, and setProfessionCode clears tagId
     * and diseaseId whenever it changes.
     */
    public String professionCode;
    /**
     * tagId and diseaseId are optional filters, sent only when non-empty.
     */
    public String tagId;
    public String diseaseId;
    View headerView;
    View professionHeaderView;
    TextView headerProfessionText;
    TextView floatProfessionText;
    /**
     * A copy of the profession bar pinned under the action bar, visible only while the list's own
     * profession header has scrolled above the top.
     */
    View professionFloatView;
    ArticleAdapter articleAdapter;
    BottomType bottomType;
    ShareToPatientsEvent shareEvent;
    /**
     * Read from the "need" extra. It switches item clicks from opening the detail page to a select
     * confirmation, and makes back also post a String event.
     */
    private boolean selectMode = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initAdapter creates professionHeaderView and both profession text views, which the
        // scroll listener and setProfessionText depend on, so it must run first.
        initAdapter();
        shareEvent = (ShareToPatientsEvent) getActivity().getIntent().getSerializableExtra("event");
        selectMode = getActivity().getIntent().getBooleanExtra("need", false);
        recyclerView.setAdapter(articleAdapter);
        // 列表中的专业栏滚出顶部时显示悬浮的专业栏
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A negative y means the in-list header's top has moved above the list's top edge.
                // The visibility checks only change the floating bar when its state actually
                // flips.
                if (professionHeaderView.getY() < 0) {
                    if (professionFloatView.getVisibility() == View.GONE) {
                        professionFloatView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (professionFloatView.getVisibility() == View.VISIBLE) {
                        professionFloatView.setVisibility(View.GONE);
                    }

                }
            }
        });
        mRootHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_article_ic_actionbar_search) {
            @Override
            public void onItemClick(View view) {
                // Search always opens with BottomType.Share, not with the bottomType extra read at
                // the end of this method.
                SearchArticleActivity.startWithNeed(getActivity(), BottomType.Share, shareEvent, selectMode);
            }
        });
        mRootHintView.getActionBar().setOnNavigationClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    // This posts a String event on the bus before finishing, for subscribers that
                    // match that string.
                    EventBus.getDefault().post("finishfujianactivity");
                }
                finish();
            }
        });
        mRootHintView.getActionBar().setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // Tapping the action bar scrolls the list back to the top.
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // The first page loads only inside this success callback. If the request fails, nothing
        // loads and the profession text stays as initHeaderViews set it.
        GetDoctorByUID servicer = new GetDoctorByUID();
        servicer.doctorId = AppSession.doctorId;
        JsonHttpUtil.postRequest(servicer, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                applyDoctor((Doctor) serializable);
            }

            public void applyDoctor(Doctor doctor) {
                // setProfessionCode also clears the tag and disease filters before the reload.
                setProfessionCode(doctor.profession);
                setProfessionText(doctor.professionText);
                refreshData();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
        // The extra key is spelled "bottomeType", and the value is passed on to the detail and
        // collection screens.
        bottomType = (BottomType) getActivity().getIntent().getSerializableExtra("bottomeType");
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering on attach and unregistering on detach keeps the onEventMainThread handlers
        // live for the whole attached lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    public void refreshData() {
        // Resetting the offset first makes the load start again from the first page.
        resetPageOffset();
        loadPage();
    }

    private void initHeaderViews() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_article_header_select_article, recyclerView, false);
        professionHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_article_view_changprofesiion, recyclerView, false);
        // Inflating against mRootHintView gives the view FrameLayout params, which the cast below
        // relies on. The view is overlaid on the list rather than added to it, with a top margin
        // equal to the action bar height.
        professionFloatView = LayoutInflater.from(getActivity()).inflate(R.layout.ngr_article_view_changprofesiion, mRootHintView, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) professionFloatView.getLayoutParams();
        lp.gravity = Gravity.TOP;
        lp.topMargin = mRootHintView.getActionBarHeight();
        mRootHintView.addView(professionFloatView);

        headerProfessionText = (TextView) professionHeaderView.findViewById(R.id.tv_profersion);
        floatProfessionText = (TextView) professionFloatView.findViewById(R.id.tv_profersion);

        // The initial text comes from the logged-in user's doctor record and is replaced when the
        // doctor request returns.
        setProfessionText(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().professionText);
        setClickableItems(new View[]{professionHeaderView, professionFloatView, headerView});
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public String getTitle() {
        return "患教文章";
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    public void onEventMainThread(final DicItem item) {
        // For example, a DicItem with parentText "A" and text "B" shows "A--B" in both bars, after
        // which paging resets and the list reloads with the new code.
        setProfessionText(item.parentText + "--" + item.text);
        setProfessionCode(item.getKey());
        resetPageOffset();
        loadPage();
    }

    public void onEventMainThread(final ArticleEntry item) {
        // Any ArticleEntry on the bus closes this screen, including the one showConfirmDialog
        // posts.
        finish();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.view_changeProfession) {
            ARouter.getInstance().build("/select/profession").withInt("KEY_DATA_INTEGER", 0).navigation(getActivity());
        } else if (i == R.id.view_collect) {
            CollectionArticleActivity.start(getActivity(), bottomType, shareEvent, selectMode);
        }
    }

    public void setProfessionText(String text) {
        // The in-list header and the floating bar always show the same text, so both are updated
        // together.
        headerProfessionText.setText(text);
        floatProfessionText.setText(text);
    }

    @Override
    protected BaseRequest createRequest(int pageStart) {
        GetArticleListRequest requester;
        requester = new GetArticleListRequest();
        requester.setPageStart(pageStart);
        requester.setOrganid(AppSession.getInstance().doctor.getOrgan());
        // The category id is fixed at 9 for every request.
        requester.setCatId(9);
        requester.setProfessionCode(professionCode);
        if (!TextUtils.isEmpty(tagId)) {
            requester.setTagId(tagId);
        }
        if (!TextUtils.isEmpty(diseaseId)) {
            requester.setDiseaseid(diseaseId);
        }
        return requester;
    }

    @Override
    public List<ArticleEntry> parseResponse(Object response) {
        // The raw cast returns the response body as this page's rows without checking each
        // element.
        return (List) ((GetArticleListResponse) response).body;
    }

    public void setProfessionCode(String code) {
        // Clearing the tag and disease keeps an old tag or disease from being combined with a new
        // profession.
        professionCode = code;
        tagId = null;
        diseaseId = null;
    }

    private void initAdapter() {
        //RecyclerView列表数据适配器
        articleAdapter = new ArticleAdapter(new ArrayList<ArticleEntry>(), false, true);
        initHeaderViews();
        // headerView is added first, so it sits above the profession header.
        articleAdapter.addHeader(headerView);
        articleAdapter.addHeader(professionHeaderView);

        //列表数据点击事件
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<ArticleEntry>() {
            @Override
            public void onItemClick(View view, int position, final ArticleEntry article) {
                if (selectMode) {
                    showConfirmDialog(article);
                } else {
                    openArticleDetail(article);
                }
            }
        });
        //列表数据长按事件
        articleAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener<ArticleEntry>() {
            @Override
            public void onLongClick(View view, int position, ArticleEntry item) {
            }
        });
    }

    @Override
    public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> lists) {
        // The lists argument is ignored, and the single prebuilt adapter is reused.
        return articleAdapter;
    }

    @Override
    public void setupHintView(HintViewFramelayout hintView) {
        // The empty view has no click action and is adjusted against professionHeaderView.
        hintView.showEmpty((View.OnClickListener) null);
        hintView.adjustEmptyViewTop(professionHeaderView);
    }

    private void openArticleDetail(ArticleEntry article) {
        ArticleDetailWebViewActivity.start(getActivity(), article, bottomType, shareEvent);
    }

    private void showConfirmDialog(final ArticleEntry article) {
        String selectStr = getString(R.string.cancel);
        String sureStr = getString(R.string.sure);

        ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(
                getActivity());
        builder.setMessage("确认选中这篇文章么？");
        builder.setTitle("文章选中确认");
        builder.setNegativeButton(selectStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(sureStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Posting the article also triggers this fragment's own ArticleEntry handler, so
                // finish is requested along both paths.
                EventBus.getDefault().post(article);
                dialogInterface.dismiss();
                SelectArticleFragment.this.finish();

            }
        });
        final ConfirmDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                // Button colours are applied in the show callback, once the dialog is on screen.
                Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                positive.setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                negative.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));
            }
        });
        dialog.show();
    }

}
