/*
 * Shows one article in a web view, with a header of title, author and time that scrolls away with
 * the page and a bottom bar that slides in and out. Without an "articleUrl" extra, the article is
 * fetched by id, and a separate collected check runs at the same time; its answer builds the
 * bottom bar for share, collect and like, for sending, or for neither. After each page load,
 * script sets padding so the text clears the header and bar, and registers every image with a
 * JavaScript bridge so that tapping one opens a gallery. The collected and like fields are shared
 * by the network callbacks and the click handlers.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.webview.SysWebView;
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
import com.syteza.ngaridoctor.http.request.GetArticleBeenlikedRequest;
import com.syteza.ngaridoctor.http.request.GetArticleDetailRequest;
import com.syteza.ngaridoctor.http.request.IsArticleCollected;
import com.syteza.ngaridoctor.http.request.SaveInfoCollection;
import com.syteza.ngaridoctor.http.response.GetArticleDetailResponse;
import com.syteza.ngaridoctor.intentextra.BottomType;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文章详情
 */
@Route(path = "/article/articleDetaile")
public class ArticleDetailWebViewActivity extends SysFragmentActivity {
    private SysWebViewFragment webViewFragment;
    private SysWebView webView;

    /**
     * Set by checkCollected, saveCollection and deleteCollection; setupBottomView reads it to pick
     * the send layout, and a collect click reads it to choose between save and delete.
     */
    public boolean isCollected;
    /**
     * Assigned only when the SendInChat bar is built for an article that is not collected;
     * otherwise it stays null, and onClick treats null as unchecked.
     */
    AppCompatCheckBox collectCheckBox;
    private ArticleEntry article;
    /**
     * Null until the detail request succeeds; showLikes, share, save and delete all wait on it.
     */
    private GetArticleDetailResponse articleDetailResponse;
    private boolean isLiked;
    /**
     * Starts from the "articleId" extra (0 when absent) and is replaced in onCreate by the id of a
     * passed entry.
     */
    private int articleId;
    private int likeCount = 0;
    private TextView titleView;
    private TextView hospitalView;
    private TextView timeView;
    private TextView collectView;
    private TextView likeView;

    //文章链接
    private String articleUrl;
    //是否能够发送的标识
    BottomType bottomType;

     /**
      * Its visibility, VISIBLE or GONE, is the state the scroll listener checks before sliding it.
      */
     FrameLayout bottomLayout;

    /**
     * Passed through unchanged to the share settings screen.
     */
    private ShareToPatientsEvent shareEvent;

    //图片路径集合
    private ArrayList<String> imageUrls = new ArrayList<>();


    /**
     * The keys must match readIntentExtras. No "articleUrl" or "articleId" extra is set here, so
     * this entry always fetches the article by the entry's id.
     */
    public static void start(Context context, ArticleEntry article, BottomType type, ShareToPatientsEvent event) {
        Intent intent = new Intent(context, ArticleDetailWebViewActivity.class);
        intent.putExtra("articleentry", article);
        intent.putExtra("bottomType", type);
        intent.putExtra("event", event);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentViewWithHintActionBar(R.layout.ngr_article_activity_articledetailwebview);
        // Must run before the article id and bottomType are read below.
        readIntentExtras();
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_article_information_zixunxiangqin));
        if (article != null) {
            articleId = article.id;
        }
        bottomLayout = (FrameLayout) findViewById(R.id.bottomView);
        titleView = (TextView) findViewById(R.id.lbltitel);
       hospitalView = (TextView) findViewById(R.id.lblhospital);
        timeView = (TextView) findViewById(R.id.lbltime);

        final LinearLayout topLayout = (LinearLayout) findViewById(R.id.ll_top);

        // Relies on the layout declaring the web view fragment; the listeners below are attached
        // to its web view.
        webViewFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webapp);
        webView = webViewFragment.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The name "imagelistner" is the global that the script in injectImageClickListener calls.
        webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                // The bar's measured height, converted by DisplayUtils.pxToDp, becomes the page's
                // bottom padding so the last lines can scroll clear of the bar. The trailing "void
                // 0" makes the javascript: URL evaluate to undefined, so the page is not replaced
                // by the result.
                if (bottomType != BottomType.None) {
                    view.loadUrl("javascript:document.body.style.paddingBottom=\"" + DisplayUtils.pxToDp(ArticleDetailWebViewActivity.this, bottomLayout.getMeasuredHeight()) + "px\"; void 0");
                }
                // A video entry (isvideo 2) shows its external link, so it gets no top padding and
                // its header text stays invisible.
                if (article == null || article.isvideo != 2) {
                    view.loadUrl("javascript:document.body.style.paddingTop=\"" + DisplayUtils.pxToDp(ArticleDetailWebViewActivity.this, topLayout.getMeasuredHeight()) + "px\"; void 0");
                    titleView.setVisibility(View.VISIBLE);
                    hospitalView.setVisibility(View.VISIBLE);
                    timeView.setVisibility(View.VISIBLE);
                }
                mHintView.hideLoading();
                // Runs on every page finish, so the image list is rebuilt for each page that
                // loads.
                injectImageClickListener();
            }
        });


            webView.setOnCustomScroolChangeListener(new SysWebView.OnCustomScrollChangeListener() {
                @Override
                public void onScrollChanged(int l, int t, int oldl, int oldt) {
                    // 距离页面底部的剩余高度
                    float webViewCurrentHeight = (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()));
                    LogUtils.e("webViewCurrentHeight=" + webViewCurrentHeight);
                    LogUtils.e("webview.getScrollY()" + webView.getScrollY());

                    // The remaining height is the scaled content height minus the bottom edge of
                    // the viewport: content 1000 at scale 2 gives 2000; height 800 plus scrollY
                    // 1150 gives 1950, so 50 remain. Within 2 px of the end, any running animation
                    // is cancelled and the bar is forced into view.
                    if (webViewCurrentHeight <= 2) {
                        if (showAnimator != null) {
                            showAnimator.cancel();
                        }
                        if (hideAnimator != null) {
                            hideAnimator.cancel();
                        }
                        showBottomView(bottomLayout);
                    }
                    // A positive value means the page moved back toward its top, a negative one
                    // means it moved down: oldt 300 and t 340 give -40.
                    int distance = oldt - t;
                    LogUtils.e("distance =================" + distance);
                    // Both branches move the header up by the scroll offset, capped at its own
                    // height. With a header of 120, scrollY 80 gives -80 and scrollY 200 gives
                    // -120, so it scrolls away with the text and then stays hidden.
                    if (distance <= 0) {
                        if (webView.getScrollY() < topLayout.getMeasuredHeight()) {
                            ViewCompat.setTranslationY(topLayout, -webView.getScrollY());
                        } else {
                            ViewCompat.setTranslationY(topLayout, -topLayout.getMeasuredHeight());
                        }
                    } else {
                        if (webView.getScrollY() <= topLayout.getMeasuredHeight()) {
                            ViewCompat.setTranslationY(topLayout, -webView.getScrollY());
                        } else {
                            ViewCompat.setTranslationY(topLayout, -topLayout.getMeasuredHeight());
                        }
                    }
                    // isAnimating stops a new slide from starting while one runs; the visibility
                    // test means the bar is only shown when hidden and only hidden when shown.
                    if (distance > 0 && !isAnimating && bottomLayout.getVisibility() == View.GONE) {
                        showBottomView(bottomLayout);
                    }
                    if ((distance < 0) && !isAnimating && bottomLayout.getVisibility() == View.VISIBLE) {
                        hideBottomView(bottomLayout);
                    }
                }
            });
        webViewFragment.setCallback(new SysWebViewFragment.PageCallback() {
            @Override
            public void onTitleReceived(String title) {
                // The page's own title is used only when the passed entry had no title.
                if (article == null || StringUtils.isEmpty(article.title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public void onError() {

            }
        });
        // Called last, so the client and callbacks are in place before any page loads.
        loadArticle();
    }

    /**
     * Kept so that the end-of-page case and onDestroy can cancel them; isAnimating is set only by
     * their listeners.
     */
    private ViewPropertyAnimatorCompat showAnimator;
    private ViewPropertyAnimatorCompat hideAnimator;
    private boolean isAnimating;

    private void setupBottomView() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // bottomType is never null here, because readIntentExtras defaults it to Share.
        switch (bottomType) {
            case Share:
                View shareView = getLayoutInflater().inflate(R.layout.ngr_article_bottom_articledetail_share, bottomLayout, false);
                collectView = (TextView) shareView.findViewById(R.id.tv_collect);
                likeView = (TextView) shareView.findViewById(R.id.bt_dianzan);
                // Covers the case where the detail response arrived before the collected check;
                // showLikes does nothing until both are present.
                showLikes();
                bottomLayout.addView(shareView, params);
                setClickableItems(new int[]{R.id.tv_collect, R.id.bt_share, R.id.bt_dianzan});

                // collectView exists only in this layout, so the collect button is refreshed only
                // in this case.
                refreshCollectButton();
                break;
            case None:
                bottomLayout.setVisibility(View.GONE);
                bottomLayout.setBackgroundColor(0x00);
                break;
            case SendInChat:
                View sendView;
                // An article that is already collected gets the plain send layout; otherwise the
                // layout also has a checkbox to collect it on send.
                if (isCollected) {
                    sendView = getLayoutInflater().inflate(R.layout.ngr_article_bottom_article_detail_send, bottomLayout, false);
                } else {
                    sendView = getLayoutInflater().inflate(R.layout.ngr_article_bottom_article_detail_send_collect, bottomLayout, false);
                    collectCheckBox = (AppCompatCheckBox) sendView.findViewById(R.id.cb_collectimdiatly);
                }
                bottomLayout.addView(sendView, params);
                setClickableItems(new int[]{R.id.tv_send});
                break;
        }
    }

    /** The like count and mark, once the bottom bar (set up after the collect check) and the article have both come, in either order. */
    private void showLikes() {
        if (likeView != null && articleDetailResponse != null) {
            likeView.setText("" + likeCount);
            if (isLiked) {
                likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_dianzan_yes, 0, 0, 0);
            } else {
                likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_dianzan_no, 0, 0, 0);
            }
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        shareEvent = (ShareToPatientsEvent) intent.getSerializableExtra("event");
        articleUrl = intent.getStringExtra("articleUrl");
        article = (ArticleEntry) intent.getSerializableExtra("articleentry");
        bottomType = (BottomType) getIntent().getSerializableExtra("bottomType");
        articleId = getIntent().getIntExtra("articleId", 0);

        // A missing "bottomType" extra means the share bar.
        if (bottomType == null) {
            bottomType = BottomType.Share;
        }
    }

    private void loadArticle() {

        // Header text is filled in now but kept invisible until onPageFinished reveals it for a
        // non-video article.
        if (article != null) {
            titleView.setText(article.title);
           hospitalView.setText(article.author);
            timeView.setText(DateUtils.formatMonthDayTime(article.addtime));
            titleView.setVisibility(View.INVISIBLE);
            hospitalView.setVisibility(View.INVISIBLE);
            timeView.setVisibility(View.INVISIBLE);
        }
        // A passed video entry loads its link at once. The detail request below still runs; its
        // body then replaces the entry and sets the likes, and its HTML is loaded only when the
        // body is not a video.
        if (article != null && article.isvideo == 2) {
            webViewFragment.loadUrl(article.golink);
        }


        // A non-empty "articleUrl" loads directly, with no collected check, no detail request and
        // so no bottom bar setup.
        if (!StringUtils.isEmpty(articleUrl)) {
            webViewFragment.loadUrl(articleUrl);
        } else {
            checkCollected();
            mHintView.showLoading();
            GetArticleDetailRequest request = new GetArticleDetailRequest();
            request.setParam("" + articleId);
            request.setDoctoID(AppSession.doctorId);
            JsonHttpUtil.getRequest(request, new JsonHttpUtil.SuccessCallback() {
                @Override
                public void onSuccess(Serializable s) {
                    articleDetailResponse = (GetArticleDetailResponse) s;

                    // Only when no entry was passed does the body fill the header. A video body
                    // loads its link and returns here, after setting its likes.
                    if (article == null){
                        article = articleDetailResponse.body;
                        titleView.setText(article.title);
                        hospitalView.setText(article.author);
                        timeView.setText(DateUtils.formatMonthDayTime(article.addtime));
                        titleView.setVisibility(View.INVISIBLE);
                        hospitalView.setVisibility(View.INVISIBLE);
                        timeView.setVisibility(View.INVISIBLE);

                        if (article != null && article.isvideo == 2) {
                            likeCount = article.goodpoint;
                            isLiked = article.beenliked;
                            showLikes();
                            webViewFragment.loadUrl(article.golink);
                            return;
                        }
                    }

                    // goodpoint and beenliked seed the like count and mark that toggleLike later
                    // changes locally.
                    article = articleDetailResponse.body;
                    likeCount = article.goodpoint;
                    isLiked = article.beenliked;
                    showLikes();
                    // The HTML content is loaded as data with a null base URL.
                    if (articleDetailResponse.body.isvideo != 2) {
                        webViewFragment.loadData(null, articleDetailResponse.body.content, "text/html", "utf-8", null);
                    }
                }
            }, new JsonHttpUtil.FailCallback() {
                @Override
                public void onFail(int code, String msg) {
                    // Every failure clears the loading state, but only a 404 shows the server's
                    // message.
                    mHintView.hideLoading();
                    if (code == 404) {
                        ToastHelper.showShort(msg);
                    }

                }
            });

        }

    }

    public void checkCollected() {
        IsArticleCollected collected = new IsArticleCollected();
        collected.doctorId = AppSession.doctorId;
        collected.articleId = articleId;

        JsonHttpUtil.postRequest(collected, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                // Only the exact text "true" counts as collected. Any other text, or a failed
                // request, means not collected, and the bar is built in every case.
                if ("true".equals(response)) {
                    isCollected = true;
                } else {
                    isCollected = false;
                }
                setupBottomView();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                isCollected = false;
                setupBottomView();
            }
        });
    }

    public void deleteCollection() {
        // Needs both the article and the detail response. Any result text counts as removed, and a
        // failed request leaves the state as it was.
        if (article == null || articleDetailResponse == null) {
            return;
        }
        DeleteInformation information = new DeleteInformation();
        information.doctorId = AppSession.doctorId;
        information.articleId = articleId;
        JsonHttpUtil.postRequest(information, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                isCollected = false;
                refreshCollectButton();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
            }
        });
    }

    /**
     * The saved record is built from the current article fields and the local likeCount, with the
     * response's shareurl as urls. refreshCollect is false on the send path, which has no collect
     * button.
     */
    public void saveCollection(final boolean refreshCollect) {
        if (article == null || articleDetailResponse == null) {
            return;
        }
        mHintView.showLoading();
        SaveInfoCollection collection = new SaveInfoCollection();
        collection.info = new SaveInfoCollection.SaveInfo();
        // Integer.parseInt throws NumberFormatException if doctorId is not a decimal integer.
        collection.info.doctorId = Integer.parseInt(AppSession.doctorId);
        collection.info.addTime = article.adddate;
        collection.info.click = article.click;
        collection.info.describes = article.describe;
        collection.info.goLink = article.golink;
        collection.info.star = likeCount;
        collection.info.informationId = article.id;
        collection.info.isVideo = article.isvideo;
        collection.info.showTag = article.showtag;
        collection.info.thumb = article.thumb;
        collection.info.title = article.title;
        collection.urls = articleDetailResponse.shareurl;
        JsonHttpUtil.postRequest(collection, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable s) {
                handleSaveResult((Boolean) s);
            }

            public void handleSaveResult(Boolean b) {
                mHintView.hideLoading();
                // Only Boolean.TRUE marks the article collected; false or null leaves it
                // uncollected.
                isCollected = Boolean.TRUE.equals(b);
                if (!refreshCollect) {
                    return;
                }
                LogUtils.e("saveInfoCollection  " + b + "  = Boolean");
                refreshCollectButton();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                mHintView.hideLoading();
            }
        });
    }

    /**
     * Uses collectView, so it needs the share bar to have been built.
     */
    public void refreshCollectButton() {
        if (isCollected) {
            collectView.setText("取消收藏");
            collectView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_collect_1, 0, 0, 0);
        } else {
            collectView.setText("收藏文章");
            collectView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_collect, 0, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Chooses between removing and saving from the current collected state. The list refresh
        // event is posted at once, without waiting for either request to finish.
        if (v.getId() == R.id.tv_collect) {
            if (isCollected) {
                deleteCollection();
            } else {
                saveCollection(true);
            }
            EventBus.getDefault().post(new CollectionArticleList.RefreshArticleList());
        } else if (v.getId() == R.id.bt_share) {
            // Sharing needs the detail response, so clicks before it arrives do nothing.
            if (articleDetailResponse == null) {
                return;
            }
            ArticleShareSettingActivity.start(this, articleDetailResponse, shareEvent);
        } else if (v.getId() == R.id.tv_send) {
            // The collect-on-send checkbox exists only for uncollected articles; saving here does
            // not refresh any button.
            boolean shouldSaveCollection = collectCheckBox != null && collectCheckBox.isChecked();
            if (shouldSaveCollection) {
                saveCollection(false);
            }
            // The article entry itself is posted on EventBus, and then ActivityStack.finishBetween
            // is called with SelectArticleActivity and this class.
            EventBus.getDefault().post(article);
            ActivityStack.finishBetween(SelectArticleActivity.class, ArticleDetailWebViewActivity.class);
        } else if (v.getId() == R.id.bt_dianzan) {
            //如果没有被点赞 就去点赞
            //否则取消点赞
            toggleLike();
        }

    }

    /**
     * Builds a query from the publish type, app id, article id, organ, doctor id and an action.
     * The action is "remove" when the article is currently liked and "add" otherwise.
     */
    private void toggleLike() {
        GetArticleBeenlikedRequest request = new GetArticleBeenlikedRequest();
        StringBuilder builder = new StringBuilder();
        builder.append("pubver=")
                .append(Integer.toString(GetArticleBeenlikedRequest.getType()))
                .append("&appid=YOUR_APP_ID")
                .append("&aid=")
                .append(articleId)
                .append("&organid=")
                .append(AppSession.getInstance().doctor.getOrgan())
                .append("&doctorid=")
                .append(AppSession.doctorId)
                .append("&betype=")
                .append(isLiked ? "remove" : "add");
        // A new request is made on each call, so the query is appended only once.
        request.url += builder.toString();


        JsonHttpUtil.getRequest(request, new JsonHttpUtil.StringCallback() {
            @Override
            public void onResult(String response) {
                // Any result text counts as success. A liked article at 5 becomes unliked at 4,
                // and an unliked one at 5 becomes liked at 6. A failure changes nothing.
                if (isLiked) {
                    likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_dianzan_no, 0, 0, 0);
                    likeCount--;
                } else {
                    likeCount++;
                    likeView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ngr_article_ic_dianzan_yes, 0, 0, 0);

                }
                likeView.setText("" + likeCount);
                isLiked = !isLiked;
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {

            }
        });

    }

    /**
     * Slides the bar down by its own height over 500 ms at a constant rate. It becomes GONE
     * whether the slide ends or is cancelled, so the GONE check in the scroll listener holds.
     */
    private void hideBottomView(View view) {
        hideAnimator = ViewCompat
                .animate(view)
                .translationY(view.getHeight())
                .setInterpolator(new LinearInterpolator())
                .setDuration(500);
        hideAnimator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(View view) {
                view.setVisibility(View.GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(View view) {
                view.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        hideAnimator.start();

    }


    /**
     * Becomes VISIBLE as soon as the slide back to zero starts, so a cancelled show still leaves
     * the bar visible.
     */
    private void showBottomView(View view) {
        showAnimator = ViewCompat
                .animate(view)
                .translationY(0)
                .setInterpolator(new LinearInterpolator())
                .setDuration(500);
        showAnimator.setListener(new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                view.setVisibility(View.VISIBLE);
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(View view) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(View view) {
                isAnimating = false;
            }
        });
        showAnimator.start();
    }

    /**
     * Cancelling the animators after the activity is gone keeps their listeners from changing
     * views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
    }

    /**
     * Calls from page script reach only the methods annotated with
     * android.webkit.JavascriptInterface below.
     */
    @Keep
    class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Called once for each img in document order, so duplicates are kept.
         */
        @android.webkit.JavascriptInterface
        public void readImageUrl(String url){
            imageUrls.add(url);
        }

        @android.webkit.JavascriptInterface
        public void openImage(String url) {
            // A url missing from the list opens the gallery at 0. For a match, indexOf gives the
            // first position: in [a, b, a], both taps on a open at 0.
            int index = 0;
            for (String imageUrl : imageUrls){
                if (imageUrl.equals(url)){
                    index = imageUrls.indexOf(url);
                }
            }
            PhotoViewViewpagerActivity.start2(getActivity(), imageUrls,index,true);
        }
    }

    /**
     * The script calls readImageUrl for each img and sets its onclick to openImage with that
     * image's src.
     */
    private void injectImageClickListener(){
        //每循环一次将img的src添加到一个全局的集合中
        //同时为每一个img设置点击事件,当此img被点击的时候调用浏览大图的功能
        String msg = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {window.imagelistner.readImageUrl(objs[i].src);   objs[i].onclick=function()   {   window.imagelistner.openImage(this.src);    }  }})()";
        // Cleared first, because the list is rebuilt on every page finish.
        imageUrls.clear();
        webView.loadUrl(msg);

    }
}
