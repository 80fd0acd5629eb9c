package com.android.sys.component.hintview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.sys.component.SysFragment;
import com.android.sys.component.webview.SysWebViewFragment;
import com.android.syslib.R;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * 基于腾讯x5的webview
 */
@SuppressLint("SetJavaScriptEnabled")
public class X5WebviewFragment extends SysFragment {
	
	public X5WebView webView;
	/**
	 * Set by the host and checked for null before each use.
	 */
	public SysWebViewFragment.PageCallback pageListener;
	private final Stack<String> urlStack = new Stack<>();
	/**
	 * Non-null only while a custom view is attached to the activity content. onHideCustomView
	 * clears it together with customViewCallback.
	 */
	View customView;
	IX5WebChromeClient.CustomViewCallback customViewCallback;

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses a translucent window format and a soft input mode that resizes the window for the
		// keyboard and keeps the keyboard hidden at start.
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		webView.setInitialScale(0);
		setupScrollListeners();
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(true);
		webView.requestFocusFromTouch();
		// Settings applied later in this method replace earlier ones. The effective cache mode is
		// LOAD_CACHE_ELSE_NETWORK, and the app cache cap is 10 MiB, not the 32 MiB set first.
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setAllowFileAccess(true);
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowUniversalAccessFromFileURLs(false);
		settings.setAppCacheMaxSize(32 * 1024 * 1024);
		// The app cache lives in a cache folder under the files directory. The database path is a
		// private app directory named database.
		settings.setAppCachePath(getActivity().getFilesDir().getPath() + "/cache");
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getActivity().getApplicationContext().getDir("database", 0).getPath());
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setMixedContentMode(-1);
		settings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		settings.setLoadsImagesAutomatically(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAppCacheMaxSize(1024 * 1024 * 10);
		settings.setAllowFileAccess(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				// Phone links, detected from the hit test rather than the URL, open in an external
				// ACTION_VIEW activity.
				WebView.HitTestResult hit = view.getHitTestResult();
				if (hit != null && hit.getType() == WebView.HitTestResult.PHONE_TYPE) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(i);
					return true;
				}
				// Returning true for every URL means only these four schemes load, and they load
				// inside this view. Any other scheme is dropped.
				if (url.startsWith("file://") || url.startsWith("data:") || url.startsWith("https://") || url.startsWith("http://")) {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
				if (url.startsWith("appicon://")) {
					return generateAppIconResponse(url);
				} else if (url.contains("?") || url.contains("#")) {
					return generateAssetResponse(url);
				} else {
					return super.shouldInterceptRequest(webView, url);
				}
			}

			@Override
			public void onUnhandledKeyEvent(final WebView view, final KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
						// Back goes to the previous page when there is history. Otherwise the key
						// has no effect here.
						case KeyEvent.KEYCODE_BACK:
							if (view.canGoBack()) {
								view.goBack();
							}
							break;
					}
				}

			}
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				//证书无效时拒绝加载
                handler.cancel();
            }
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView, url);
				if (pageListener != null) {
					pageListener.onError();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
				if (pageListener != null) {
					pageListener.onTitleReceived(title);
				}
			}

			@Override
			public void onExceededDatabaseQuota(String url,
			                                    String databaseIdentifier, long currentQuota,
			                                    long estimatedSize, long totalUsedQuota,
			                                    WebStorage.QuotaUpdater quotaUpdater) {
				// Grants the estimated size when it is below 100 MiB (104,857,600 bytes), and
				// otherwise keeps the current quota. Example: a 5 MiB estimate gets 5 MiB, while a
				// 200 MiB estimate keeps currentQuota.
				long spaceLeft = estimatedSize;
				if (spaceLeft < 100 * 1024 * 1024) {
					quotaUpdater.updateQuota(estimatedSize);
				} else {
					quotaUpdater.updateQuota(currentQuota);
				}
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
				// Only one custom view is shown at a time. A second request tells its own
				// callback to hide, and the new view is not shown.
				if (customView != null) {
					customViewCallback.onCustomViewHidden();
					return;
				}
				// A view that already has a parent cannot be added again, so it is neither shown
				// nor recorded.
				if (view.getParent() == null) {
					ViewGroup contentView = (ViewGroup) ((Activity) webView.getContext()).findViewById(android.R.id.content);
					// The view covers the whole activity content area.
					contentView.addView(view, FULL_SCREEN_PARAMS);
					customView = view;
					X5WebviewFragment.this.customViewCallback = customViewCallback;
				}
			}

			@Override
			public void onHideCustomView() {
				if (customView == null) {
					return;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				// The view is detached and the callback notified before both fields reset, so the
				// next onShowCustomView is accepted.
				parent.removeView(customView);
				customViewCallback.onCustomViewHidden();
				customView = null;
				customViewCallback = null;

			}
		});
	}

	/**
	 * One shared instance, used for every custom view, with both dimensions matching the parent.
	 */
	protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	private WebResourceResponse generateAppIconResponse(String url) {
        if (url.startsWith("appicon://")) {
            String packageName = url.replaceFirst("appicon://", "");
            PackageManager pm = getContext().getPackageManager();
            Intent startApk = pm.getLaunchIntentForPackage(packageName);
            if (startApk == null) {
                LogUtils.e("generateAppiconResponse: " + packageName + " is not existed!");
            } else {
                ActivityInfo aInfo = startApk.resolveActivityInfo(pm, PackageManager.MATCH_DEFAULT_ONLY);
                if (aInfo != null) {
                    // The icon is treated as a BitmapDrawable, then re-encoded as PNG and served
                    // from memory. PNG is lossless, so quality 100 has no effect.
                    BitmapDrawable bd = (BitmapDrawable) aInfo.loadIcon(pm);
                    Bitmap b = bd.getBitmap();
                    if (b != null) {
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.PNG, 100, bo);
                        ByteArrayInputStream bai = new ByteArrayInputStream(bo.toByteArray());
                        return new WebResourceResponse("image/png", "", bai);
                    } else {
                        LogUtils.e("generateAppiconResponse: get bitmap failed!");
                    }
                }
            }
        }
        return null;
    }

    private WebResourceResponse generateAssetResponse(String url) {
        if (url.startsWith("file:///android_asset/")) {
            // Strips the asset prefix, then the query, or the fragment when there is no query.
            url = url.replaceFirst("file:///android_asset/", "");
            //过滤参数
            if (url.contains("?")) {
                url = url.split("\\?")[0];
            } else if (url.contains("#")) {
                url = url.split("#")[0];
            }
            String ext = null;
            // Only .html gets a MIME type. For other assets it stays null.
            if (url.endsWith(".html")) {
                ext = "text/html";
            }
            try {
				// A failure to open the asset is logged and returns null, so the view falls back
				// to its normal load.
				InputStream assetStream = getContext().getAssets().open(Uri.parse(url).getPath(), AssetManager.ACCESS_STREAMING);
                return new WebResourceResponse(ext, "UTF-8", assetStream);
            } catch (IOException e) {
                LogUtils.e("generateWebResourceResponse");
                return null;
            }
        }
        return null;
    }

	@Override
	public int getLayoutResource() {
		return R.layout.fragment_x5webview;
	}

	public static String identity(WebView webView, String url) {
		return url;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause, so the view and its JavaScript timers resume together.
		webView.onResume();
		webView.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the web view's resources once the fragment is destroyed.
		webView.destroy();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		webView = (X5WebView) findView(R.id.webview);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setupScrollListeners() {
		webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the scroll listeners below are
				// registered once, after the first layout.
				webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// API 23 and up uses the view's own scroll listener, and older versions observe
				// scrolling through the view tree. Both only log the scroll Y.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					webView.setOnScrollChangeListener(new android.view.View.OnScrollChangeListener() {
						@Override
						public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
							LogUtils.e(webView.getScrollY() + "  --");
						}
					});
				}else{
					webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
						@Override
						public void onScrollChanged() {
							LogUtils.e(webView.getScrollY() + "  --");
						}
					});
				}
			}
		});
		webView.setOnScrollchangedListener(new X5WebView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				LogUtils.e(webView.getScrollY() + "  --" + t);
			}
		});
		
	}
}
