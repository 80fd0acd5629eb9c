/*
 * Shows an invitation card page in a WebView and lets the user save it as a PNG or share it as an
 * image. start3 packs url, courseId, mode, courseName and isLine into the intent, and
 * resloveIntent copies them into fields that initViews and onCreate then read. The mode chooses
 * the screen: modes 0 and 3 offer long-press saving and mode 3 hides the button row. Mode 1 shows
 * a course-created message with a loading dialog and lets Next jump to the course preview. Every
 * save or share renders the whole page to a bitmap through captureWebView. Closing posts a refresh
 * event to either the draft list or the room list.
 */
package com.syteza.ngaridoctor.lightlive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.sys.utils.ShareHelper;
import com.android.sys.utils.SystemUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.Config;
import com.lidroid.xutils.util.LogUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.Calendar;

public class InvitationWebActivity extends SysFragmentActivity implements View.OnClickListener {
    private SysWebViewFragment webFragment;
    private String url;
    private int mode;
    private String courseName;
    private Button saveButton;
    private Button nextButton;
    private TextView hintView;
    private LinearLayout buttonContainer;
    private int courseId;
    private boolean isLine;

    public static void start3(Context activity, String url, int courseId, int mode, String courseName, boolean isLine) {
        Intent intent = new Intent(activity, InvitationWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("courseId", courseId);
        intent.putExtra("mode", mode);
        intent.putExtra("courseName", courseName);
        intent.putExtra("isLine", isLine);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The platform requires this call before any WebView is created, so it comes before
            // setContentView inflates the fragment. Without it, capturePicture in captureWebView
            // may cover only the visible part of the page.
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentViewWithHintActionBar(R.layout.ngr_lightlive_activity_invitation_web);
        initViews();
        mHintView.getActionBar().setTitle("邀请卡");
        webFragment = (SysWebViewFragment) mFragmentManager.findFragmentById(R.id.webview_fragment);
        webFragment.setCallback(new SysWebViewFragment.PageCallback() {
            @Override
            public void onTitleReceived(String title) {

            }

            @Override
            public void onError() {

            }
        });

        // The null check makes the ShareHelper setup and the share action run only on the first
        // page-finished callback. Later loads therefore do not add a second share icon.
        webFragment.getWebView().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (shareHelper != null) {
                    return;
                }
                shareHelper = new ShareHelper(InvitationWebActivity.this);
                shareHelper.supportFavorite = true;
                shareHelper.supportSession = true;
                shareHelper.supportTimeline = true;
                shareHelper.init();
                mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_lightlive_ic_share_white) {
                    @Override
                    public void onItemClick(View v) {
                        sharePopup = new SharePopupWindow(InvitationWebActivity.this, shareListener);
                        sharePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        sharePopup.showAtLocation(getContentView(),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                });
            }
        });
        webFragment.getWebView().getSettings().setSupportZoom(true);
        webFragment.getWebView().getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webFragment.getWebView().getSettings().setJavaScriptEnabled(true);
        webFragment.loadUrl(this.url);
        // Exposes this activity to page scripts as "Android", reachable only through its
        // @JavascriptInterface methods. Those methods are called off the UI thread.
        webFragment.getWebView().addJavascriptInterface(this, "Android");
        // Long-press saving is offered only in the modes whose hint text tells the user to
        // long-press.
        if (this.mode == 0 || mode == 3) {
            webFragment.getWebView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    qrPopup = new SaveQrcodePopupWindow(InvitationWebActivity.this, qrListener);
                    qrPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    qrPopup.showAtLocation(getContentView(),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    return true;
                }

            });
        }

        mHintView.getActionBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the refresh event before finishing, the same way onBackPressed does.
                finishWithEvent();
                finish();
            }
        });

    }

    private SharePopupWindow sharePopup;
    private SaveQrcodePopupWindow qrPopup;

    private ShareHelper shareHelper;
    /**
     * Reacts only to the save_qrcode button. The popup is dismissed before the page is captured
     * and saved.
     */
    private ClickListener qrListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            if (v.getId() == R.id.save_qrcode) {
                qrPopup.dismiss();
                saveBitmap(captureWebView());
            }
        }
    };
    private ClickListener shareListener = new ClickListener() {
        @Override
        public void onClickInternal(View v) {
            sharePopup.dismiss();
            int i = v.getId();
            if (i == R.id.weixin) {
                // captureWebView is called twice here, producing two separate full-page bitmaps.
                // The pengyouquan branch passes null as the second bitmap.
                shareHelper.shareBitmap(captureWebView(), captureWebView(), false);


            } else if (i == R.id.pengyouquan) {
                shareHelper.shareBitmap(captureWebView(), null, true);


            }
        }
    };

    @JavascriptInterface
    public void postMessage(String msg) {
        LogUtils.e("---" + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveBitmap(captureWebView());
            }
        });

    }

    @JavascriptInterface
    public void shareCardComplete(){
        LogUtils.e("---shareCardComplete");
        LoadingDialog.dismiss();
    }

    /**
     * url, mode and courseName come from the intent argument, while courseId and isLine are read
     * from getIntent(). Missing values default to mode 0, courseId 0 and isLine false.
     */
    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        this.url = intent.getStringExtra("url");
        this.mode = intent.getIntExtra("mode", 0);
        this.courseName = intent.getStringExtra("courseName");
        courseId = getIntent().getIntExtra("courseId", 0);
        isLine = getIntent().getBooleanExtra("isLine", false);
    }

    private void initViews() {
        buttonContainer = (LinearLayout) findViewById(R.id.linearLayout);
        hintView = (TextView) findViewById(R.id.tvHint);
        saveButton = (Button) findViewById(R.id.btnSave);
        nextButton = (Button) findViewById(R.id.btnNext);
        // Mode 3 behaves like mode 0 but hides the save and next row. It relies only on long-press
        // saving.
        if (this.mode == 0 || this.mode == 3) {
            if (mode == 3)
                buttonContainer.setVisibility(View.GONE);
            hintView.setText("长按保存图片，发送给好友，扫码即可" + (isLine ? "报名" : "进入听课。"));

        } else if (this.mode == 1) {
            // The %s placeholder is filled with courseName by String.format below.
            String text = "恭喜！您已成功创建新课程【%s】。\n已为您生成邀请卡，保存图片发送给好友，" +
                    (isLine ? "扫码即可报名" : "扫码即可进入听课。");
            hintView.setText(String.format(text, courseName));
            LoadingDialog.show(this);
            // the loading dialog is closed after 5 seconds at the latest
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("SysWaitingDialog.cancle");
                                LoadingDialog.dismiss();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        // Routes both buttons to this activity's onClick.
        setClickableItems(new View[]{saveButton, nextButton});
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnSave) {
            saveBitmap(captureWebView());

        } else if (i == R.id.btnNext) {
            // In mode 0, Next simply closes this screen. In mode 1, it finishes the activities
            // between DraftActivity and NewOrEditCourseActivity on the stack, refreshes the room
            // list and opens the preview for courseId. Other modes do nothing here.
            if (mode == 0) {
                finish();
            } else if (mode == 1) {
                ActivityStack.finishBetween(DraftActivity.class, NewOrEditCourseActivity.class);
                EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
                CoursePreviewActivity.start(this, courseId, 0);
            }

        }
    }

    /**
     * The worker thread at once posts all of the work back to the UI thread, so the file is
     * written on the UI thread. Files are named by the current time in milliseconds plus ".png" in
     * the cache directory. The media-scanner broadcast makes the new file visible to gallery apps.
     */
    public void saveBitmap(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InvitationWebActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String file = AppBootstrap.getInstance().getCacheDir2() + File.separator + Calendar.getInstance().getTimeInMillis() + ".png";
                            SystemUtils.saveBitmap(file, bitmap);
                            InvitationWebActivity.this.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file))));
                            ToastHelper.show(getText(R.string.save_sucess) + "！", Config.shortTimeout);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        finishWithEvent();
        super.onBackPressed();
    }

    /**
     * Only one event is posted: a DraftRefreshEvent when DraftActivity is on the stack, otherwise
     * a room refresh. DraftActivity's handler also forwards a room refresh.
     */
    private void finishWithEvent() {
        if (ActivityStack.hasActivity(DraftActivity.class)) {
            EventBus.getDefault().post(new DraftActivity.DraftRefreshEvent());
        } else {
            EventBus.getDefault().post(new MyLiveRoomActivity.RefreshEvent());
        }
    }

    @NonNull
    private Bitmap captureWebView() {
        webFragment.getWebView().setDrawingCacheEnabled(true);
        webFragment.getWebView().buildDrawingCache();
        Picture picture = webFragment.getWebView().capturePicture();
        Bitmap b = Bitmap.createBitmap(picture.getWidth(),
                picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        picture.draw(c);
        return b;
    }
}
