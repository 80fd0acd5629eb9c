/*
 * Shows one article in an X5 web view, with a header (title, author, time) above it and a bottom
 * bar chosen by the bottomType extra. onCreate reads the intent extras, wires the web fragment and
 * its page callback, then calls loadArticle. Unless a direct URL was passed, loadArticle asks the
 * server whether the article is collected, and that answer builds the bottom bar. It also fetches
 * the article detail and renders either its HTML or its video link. The shared collected flag is
 * set by the check, save and cancel requests and is shown by updateCollectButton. The page script
 * reports image URLs through a JavaScript bridge so that tapping an image opens a viewer.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.hintview.X5WebviewFragment;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.article.R;
import com.syteza.ngaridoctor.event.ShareToPatientsEvent;
import com.syteza.ngaridoctor.http.model.ArticleEntry;
import com.syteza.ngaridoctor.http.request.DeleteInformation;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.IsArticleCollected;
import com.syteza.ngaridoctor.http.request.SaveInfoCollection;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.smtt.sdk.WebView;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleDetailActivity extends SysFragmentActivity {
    /**
     * Starts as the "articleId" extra (0 when absent) and is replaced by article.id when an
     * ArticleEntry extra was passed; it is sent in the detail, check, and delete requests.
     */
    private int articleId;


    BottomType bottomType;
    private ArticleEntry article;
    private GetArticleDetailResponse articleResponse;
    /**
     * True only after the server confirmed the collection; read by setupBottomView to pick a
     * layout and by onClick to choose between saving and cancelling.
     */
    public boolean collected;


    private String articleUrl;
    private ShareToPatientsEvent shareEvent;


    private ViewPropertyAnimatorCompat callbackHolder;
    private ViewPropertyAnimatorCompat requestHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_articledetail);

        readIntentExtras();

        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_article_information_zixunxiangqin));

        // Runs after readIntentExtras, so an entry passed in the intent takes precedence over the
        // bare "articleId" extra.
        if (article != null) {
            articleId = article.id;
        }
        bottomView = (FrameLayout) findViewById(R.id.bottomView);

        titleView = (TextView) findViewById(R.id.lbltitel);
        hospitalView = (TextView) findViewById(R.id.lblhospital);
        timeView = (TextView) findViewById(R.id.lbltime);
        final LinearLayout topView = (LinearLayout) findViewById(R.id.ll_top);

        webFragment = (X5WebviewFragment) mFragmentManager.findFragmentById(R.id.webapp);
        webView = webFragment.webView;
        // The page script reaches the JavascriptInterface methods under the name "imagelistner".
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        webFragment.pageListener = new SysWebViewFragment.PageCallback() {
            @Override
            public void onTitleReceived(String s) {
                if (article == null || StringUtils.isEmpty(article.title))
                    titleView.setText(s);
            }

            @Override
            public void onError() {
                mHintView.hideLoading();
                // Pad the page so the overlaid bottom bar and header do not cover its content
                if (bottomType != BottomType.None) {
                    // The bar's measured pixel height is turned into dp and written as a CSS px
                    // value, because CSS pixels match dp rather than device pixels.
                    webView.loadUrl("javascript:document.body.style.paddingBottom=\"" + DisplayUtils.pxToDp(getActivity(), bottomView.getMeasuredHeight()) + "px\"; void 0");
                }
                if (article == null || article.isvideo != 2) {
                    webView.loadUrl("javascript:document.body.style.paddingTop=\"" + DisplayUtils.pxToDp(getActivity(), topView.getMeasuredHeight()) + "px\"; void 0");
                    titleView.setVisibility(View.VISIBLE);
                    hospitalView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadArticle();
    }

    FrameLayout bottomView;

    /**
     * Called only from checkCollected's callbacks, so the bar appears only after the collection
     * check finishes.
     */
    private void setupBottomView() {
        switch (bottomType) {
            case SendInChat: {
                View bottomArticleDetail;
                // An already collected article gets the layout without the collect checkbox, so
                // collectCheckBox stays null, and onClick checks for that.
                if (collected) {
                    bottomArticleDetail = getLayoutInflater().inflate(R.layout.ngr_article_bottom_article_detail_send, bottomView, false);

                } else {
                    bottomArticleDetail = getLayoutInflater().inflate(R.layout.ngr_article_bottom_article_detail_send_collect, bottomView, false);

                    collectCheckBox = (AppCompatCheckBox) bottomArticleDetail.findViewById(R.id.cb_collectimdiatly);
                }
                bottomView.addView(bottomArticleDetail);
                setClickableItems(R.id.tv_send);
            }
            break;
            case Share:
                View bottomArticleDetailShare = getLayoutInflater().inflate(R.layout.ngr_article_bottom_articledetail_share, bottomView, false);

                // collectView exists only in the Share layout; updateCollectButton relies on it
                // being set here.
                collectView = (TextView) bottomArticleDetailShare.findViewById(R.id.tv_collect);
                bottomView.addView(bottomArticleDetailShare);
                setClickableItems(R.id.tv_collect, R.id.bt_share);
                updateCollectButton();
                break;
            case None:
                // None hides the bar entirely; onError also skips the bottom padding in this case.
                bottomView.setVisibility(View.GONE);
                bottomView.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    private TextView collectView;
    AppCompatCheckBox collectCheckBox;


    private void readIntentExtras() {
        Intent intent = getIntent();
        articleUrl = intent.getStringExtra("articleUrl");
        article = (ArticleEntry) intent.getSerializableExtra("articleentry");
        shareEvent = (ShareToPatientsEvent) intent.getSerializableExtra("event");
        bottomType = (BottomType) getIntent().getSerializableExtra("bottomType");
        // Extras are optional: a missing bottomType falls back to Share.
        articleId = getIntent().getIntExtra("articleId", 0);
        if (bottomType == null) {
            bottomType = BottomType.Share;
        }
    }

    private TextView titleView;
    private TextView hospitalView;
    private TextView timeView;
    private X5WebviewFragment webFragment;
    private WebView webView;

    /**
     * A non-empty articleUrl loads that page and returns at once. In that case no collection check
     * or detail request is made, so the bottom bar is never built and articleResponse stays null.
     */
    private void loadArticle() {
        if (article != null) {
            titleView.setText(article.title);
            hospitalView.setText(article.author);
            // The header is filled from the intent's entry right away but hidden, to be shown
            // later by the page callback.
            timeView.setText(DateUtils.formatMonthDayTime(article.addtime));

            titleView.setVisibility(View.INVISIBLE);
            hospitalView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        }
        // A video entry loads its link immediately, but the method goes on to fetch the detail as
        // well.
        if (article != null && article.isvideo == 2) {
            webView.loadUrl(article.golink);
        }
        if (!StringUtils.isEmpty(articleUrl)) {
            webView.loadUrl(articleUrl);
            return;
        }

        // The check runs alongside the detail request, so the bottom bar and the content can
        // appear in either order.
        checkCollected();

        mHintView.showLoading();

        GetArticleDetailRequest getArticleDetailRequest = new GetArticleDetailRequest();
        getArticleDetailRequest.setParam(articleId + "");
        getArticleDetailRequest.setDoctoID(AppSession.doctorId);
        JsonHttpUtil.getRequest(getArticleDetailRequest, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                articleResponse = (GetArticleDetailResponse) response;
                LogUtils.e(articleResponse.shareurl.share_other);
                // Without an intent entry the header comes from the response, and for a video the
                // method stops after loading golink.
                if (article == null) {
                    article = (ArticleEntry) articleResponse.body;
                    titleView.setText(article.title);
                    hospitalView.setText(article.author);
                    timeView.setText(DateUtils.formatMonthDayTime(article.addtime));

                    titleView.setVisibility(View.INVISIBLE);
                    hospitalView.setVisibility(View.INVISIBLE);
                    timeView.setVisibility(View.INVISIBLE);
                    if (article != null && article.isvideo == 2) {
                        webView.loadUrl(article.golink);
                        return;
                    }

                }
                // In every other case the response body replaces the intent's entry, so
                // saveCollection and the send event use the server's data.
                article = (ArticleEntry) articleResponse.body;
                if (((ArticleEntry) articleResponse.body).isvideo != 2) {
                    // Non-video content is passed through X5WebviewFragment.identity and loaded
                    // with a null base URL as UTF-8 HTML.
                    String html = X5WebviewFragment.identity(webView, ((ArticleEntry) articleResponse.body).content);
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {
                mHintView.hideLoading();
            }
        });

    }

    public void checkCollected() {
        IsArticleCollected isArticleCollected = new IsArticleCollected();
        isArticleCollected.doctorId = AppSession.doctorId;
        isArticleCollected.articleId = articleId;
        JsonHttpUtil.postWithStringCallback(isArticleCollected, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
                // Only the exact body "true" counts as collected; any other text, or a failed
                // request, leaves collected false, and both paths still build the bottom bar.
                if ("true".equals(s)) {
                    collected = true;
                } else {
                    collected = false;
                }
                setupBottomView();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {
                collected = false;
                setupBottomView();
            }
        });
    }


    public void cancelCollection() {
        // Needs the detail response, so it does nothing until the detail request has succeeded.
        if (article == null || articleResponse == null)
            return;

        DeleteInformation info = new DeleteInformation();
        info.doctorId = AppSession.doctorId;
        info.articleId = articleId;

        JsonHttpUtil.postWithStringCallback(info, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String s) {
                // Any string reply is treated as success; on failure nothing changes, so the
                // button keeps showing collected.
                collected = false;
                updateCollectButton();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String message) {

            }
        });

    }


    /**
     * updateButton is false from the send path, because the SendInChat layouts have no collectView
     * to update.
     */
    public void saveCollection(final boolean updateButton) {
        if (article == null || articleResponse == null)
            return;

        mHintView.showLoading();
        SaveInfoCollection saveInfoCollection = new SaveInfoCollection();
        saveInfoCollection.info = new SaveInfoCollection.SaveInfo();
        // AppSession.doctorId must be a numeric string, or Integer.parseInt throws
        // NumberFormatException.
        saveInfoCollection.info.doctorId = Integer.parseInt(AppSession.doctorId);
        saveInfoCollection.info.addTime = article.adddate;
        saveInfoCollection.info.click = article.click;
        saveInfoCollection.info.describes = article.describe;
        saveInfoCollection.info.goLink = article.golink;
        saveInfoCollection.info.informationId = article.id;
        saveInfoCollection.info.isVideo = article.isvideo;
        saveInfoCollection.info.showTag = article.showtag;
        saveInfoCollection.info.thumb = article.thumb;
        saveInfoCollection.info.title = article.title;
        saveInfoCollection.urls = articleResponse.shareurl;
        JsonHttpUtil.postRequest(saveInfoCollection, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable response) {
                onCollectSaved((Boolean) response);
            }

            public void onCollectSaved(Boolean serializable) {
                mHintView.hideLoading();
                // Boolean.TRUE.equals makes a null or false reply count as not collected.
                collected = Boolean.TRUE.equals(serializable);
                if (!updateButton)
                    return;
                LogUtils.e("saveInfoCollection  " + serializable + "  = Boolean");
                updateCollectButton();

            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {
                mHintView.hideLoading();
            }
        });

    }

    public void updateCollectButton() {
        // Text and icon switch together, based only on the collected flag.
        if (collected) {
            collectView.setText("取消收藏");
            collectView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_collect_1, 0, 0, 0);
        } else {
            collectView.setText("收藏文章");
            collectView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_collect, 0, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_collect) {
            if (collected) {
                cancelCollection();
            } else {
                saveCollection(true);
            }
            return;
        }
        if (v.getId() == R.id.bt_share) {
            // Sharing needs the detail response for its share URLs, so taps before it arrives are
            // ignored.
            if (articleResponse == null)
                return;
            ArticleShareSettingActivity.start(this, articleResponse, shareEvent);
            return;
        }
        if (v.getId() == R.id.tv_send) {
            boolean ifcollect = false;
            // The checkbox exists only in the not-yet-collected send layout; when it is missing,
            // nothing is saved.
            if (collectCheckBox != null && collectCheckBox.isChecked()) {
                ifcollect = true;
            }
            if (ifcollect) {
                // The save request is fired without waiting; the article is posted and the stack
                // is trimmed straight away, whatever the save's result.
                saveCollection(false);
            }
            com.ypy.eventbus.EventBus.getDefault().post(article);
            ActivityStack.finishBetween(SelectArticleActivity.class, ArticleDetailWebViewActivity.class);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestHolder != null) {
            requestHolder.cancel();
        }

        if (callbackHolder != null) {
            callbackHolder.cancel();
        }
    }

    /**
     * Filled in the order the page reports images, and that order sets the viewer's page index.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();

    // Collects image URLs from the page and opens the image viewer on tap
    @Keep
    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void readImageUrl(String url) {
            imageUrls.add(url);
        }

        @android.webkit.JavascriptInterface
        public void openImage(String url) {
            // Position stays 0 when the tapped URL was never reported; for example, with [a, b, c]
            // and url b, indexOf gives 1.
            int position = 0;
            for (String s : imageUrls) {
                if (s.equals(url))
                    position = imageUrls.indexOf(url);
            }
            PhotoViewViewpagerActivity.start2(getActivity(), imageUrls, position, true);
        }

    }
}
