/*
 * Lists the doctor's collected articles with paging and pull refresh, and lets the user open,
 * share, select or delete an article. Intent extras from the hosting activity pick the behavior.
 * "need" turns a tap into a confirmed selection that posts the chosen ArticleEntry on EventBus and
 * then calls finish. "bottomType" (Share by default) controls the share button and the bottom of
 * the detail screen. A long press opens a delete popup; selectedArticle and clickedPosition carry
 * that choice to deleteArticle. The list refreshes on every resume and on each RefreshArticleList
 * event.
 */
package com.syteza.ngaridoctor.information;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.sys.component.SysListFragment;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.hintview.HintViewFramelayout;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.BaseRequest;
import com.syteza.ngaridoctor.http.request.DeleteInformation;
import com.syteza.ngaridoctor.http.request.GetArticleBydoctorId;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.information.adapter.ArticleAdapter;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollectionArticleList extends SysListFragment<ArticleEntry> {
    DeleteArticlePopupWindow actionPopup;
    /**
     * Button handler for the delete popup. It hides the popup and deletes the article recorded by
     * the last long press.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            actionPopup.dismiss();
            CollectionArticleList.this.deleteArticle(selectedArticle);
        }
    };
    /**
     * Both fields are written by the long-press handler and read when the delete request returns.
     */
    public ArticleEntry selectedArticle;
    public int clickedPosition;
    BottomType bottomType;
    private boolean selectMode = false;

    private ShareToPatientsEvent shareEvent;

    @Override
    protected BaseRequest createRequest(int start) {
        GetArticleBydoctorId getArticle = new GetArticleBydoctorId();
        // start is the paging offset handed in by the base list.
        getArticle.doctorId = AppSession.doctorId;
        getArticle.start = start;
        return getArticle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        selectMode = getActivity().getIntent().getBooleanExtra("need", false);
        shareEvent = (ShareToPatientsEvent) getActivity().getIntent().getSerializableExtra("event");
        loadPage();
        bottomType = (BottomType) getActivity().getIntent().getSerializableExtra("bottomType");
        // A missing extra falls back to Share.
        if (bottomType == null) bottomType = BottomType.Share;

    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ArticleEntry> parseResponse(Object data) {
        // The response data must already be an ArrayList of ArticleEntry; any other type throws
        // ClassCastException.
        return (ArrayList<ArticleEntry>) data;
    }

    @Override
    public BaseRecyclerViewAdapter<ArticleEntry> createAdapter(List<ArticleEntry> list) {
        ArrayList<Integer> layoutids = new ArrayList<Integer>();
        layoutids.add(R.layout.ngr_article_item_articlelist);
        // The share flag is true only for the Share bottom type.
        ArticleAdapter articleAdapter = new ArticleAdapter(list, bottomType == BottomType.Share, true);
        articleAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object data) {
                handleItemClick(view, position, (ArticleEntry) data);
            }

            public void handleItemClick(View view, int position, ArticleEntry data) {
                // Selection mode takes priority over the share button and opening the detail
                // screen; a share tap is recognised by the view_share id.
                if (selectMode) {
                    confirmSelect(data);
                } else if (view.getId() == R.id.view_share) {
                    shareArticle(data);
                } else {
                    openArticleDetail(data);
                }
            }

        });
        articleAdapter.setOnItemLongClickListener(new BaseRecyclerViewAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(View view, int position, Object data) {
                handleItemLongClick(view, position, (ArticleEntry) data);
            }

            public void handleItemLongClick(View view, int position, ArticleEntry data) {
                // The popup is created once, on the first long press, and then reused.
                if (actionPopup == null)
                    actionPopup = new DeleteArticlePopupWindow(getActivity(), deleteListener);
                actionPopup.showAt(refreshHandler.getHintViewFrame());
                // The position and entry are stored here for deleteArticle to use once the delete
                // button is pressed.
                clickedPosition = position;
                selectedArticle = data;
            }
        });
        return articleAdapter;
    }

    public void deleteArticle(final ArticleEntry articleEntry) {
        DeleteInformation deleteInformation = new DeleteInformation();
        deleteInformation.doctorId = AppSession.doctorId;
        deleteInformation.articleId = articleEntry.id;
        refreshHandler.getHintViewFrame().showLoading();
        JsonHttpUtil.postRequest(deleteInformation, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String msg) {
                refreshHandler.getHintViewFrame().hideAll();
                // If the item still sits at the stored position, only that row is removed with an
                // animation. Otherwise the offset is reset and the list reloads from the first
                // page.
                if (!getAdapter().isPositionChanged(clickedPosition, selectedArticle))
                    getAdapter().removeItemWithAnimAndNotifyChanged(clickedPosition);
                else {
                    resetPageOffset();
                    loadPage();
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure only the loading view is hidden; the list stays as it was.
                refreshHandler.getHintViewFrame().hideAll();
            }
        });
    }

    @Override
    public String getTitle() {
        return "我收藏的文章";
    }

    @Override
    public void setupHintView(HintViewFramelayout hintViewFramelayout) {
        // The empty view is shown with no click action.
        hintViewFramelayout.showEmpty((View.OnClickListener) null);
    }

    private void openArticleDetail(ArticleEntry articleEntry) {
        ArticleDetailWebViewActivity.start(getActivity(), articleEntry, bottomType, shareEvent);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return true;
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

    private void shareArticle(final ArticleEntry articleEntry) {
        refreshHandler.getHintViewFrame().showLoading();
        GetArticleDetailRequest getArticleDetailRequest = new GetArticleDetailRequest();
        // The article id is sent as a string parameter.
        getArticleDetailRequest.setParam("" + articleEntry.id);
        getArticleDetailRequest.setDoctoID(AppSession.doctorId);
        JsonHttpUtil.getRequest(getArticleDetailRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                GetArticleDetailResponse getArticleDetailResponse = (GetArticleDetailResponse) serializable;
                refreshHandler.getHintViewFrame().hideAll();
                ArticleShareSettingActivity.start(getActivity(), getArticleDetailResponse, shareEvent);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                refreshHandler.getHintViewFrame().hideAll();
                // Only a 404 shows the server message; other failures just hide the loading view.
                if (code == 404)
                    ToastHelper.showShort(msg);
            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach, so onEventMainThread receives events only while the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes made in the detail or share screens show when the
        // user returns.
        refresh();
    }


    /**
     * Any RefreshArticleList posted on the default EventBus reloads this list;
     * HealthEducateArticleFragment listens for the same event.
     */
    public void onEventMainThread(RefreshArticleList event) {
        refresh();
    }

    /**
     * Carries no data; only its type matters to subscribers.
     */
    public static class RefreshArticleList implements Serializable {
    }

    private void confirmSelect(final ArticleEntry articleEntry) {
        String cancel_title = getString(R.string.cancel);
        String sure_title = getString(R.string.sure);
        ConfirmDialog.AlertDialogBuilder alertDialogBuilder = new ConfirmDialog.AlertDialogBuilder(getActivity());

        alertDialogBuilder.setMessage("确认选中这篇文章么？");
        alertDialogBuilder.setTitle("文章选中确认");

        alertDialogBuilder.setNegativeButton(cancel_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setPositiveButton(sure_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Posts the chosen entry to EventBus subscribers, then calls finish.
                EventBus.getDefault().post(articleEntry);
                dialog.dismiss();
                finish();
            }
        });
        final ConfirmDialog dialog = alertDialogBuilder.create();
        // The colors are set from the show listener so they apply to the buttons of the dialog as
        // it is displayed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog2) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.ngr_textColorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.textColorBlue));


            }
        });

        dialog.show();
    }
}
