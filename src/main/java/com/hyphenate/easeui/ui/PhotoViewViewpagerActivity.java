/*
 * Shows a swipeable list of DocTag documents, where each page is either an image (type 0) in a
 * zoomable PhotoView or, for any other type, a PDF. startActivity packs the list, the start index
 * and an action-bar flag into an Intent. onCreate reads them back and hands the list to the pager
 * adapter, which builds each page lazily in instantiateItem. Images load through Glide from an
 * http URL or an existing local file, and a long press offers to save the current page's image to
 * the cache directory on a background thread. PDFs open from a cached copy in the cache
 * directory's pdf folder or are downloaded there first, with ManagerCallBack showing progress and
 * loading the file once it arrives.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.AppBootstrap;
import com.github.barteksc.pdfviewer.PDFView;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.DocTag;
import com.hyphenate.easeui.widget.SavePicPopupWindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewViewpagerActivity extends SysFragmentActivity {
    private int mSelectPosition;

    ViewPager mViewPager;

    public static final String KEY_IMAGE_IMAGEURLS = "KEY_IMAGE_IMAGEURLS";
    ArrayList<DocTag> allDoc;
    boolean mHideActionbar;

    private SavePicPopupWindow savePicPopupWindow;
    /**
     * Filled with the display size in onCreate and passed to Glide's override, so displayed images
     * are decoded no larger than the screen.
     */
    DisplayMetrics metrics;


    /**
     * onCreate casts the extra back to ArrayList<DocTag>, so the list passed here must be an
     * ArrayList for that cast to succeed.
     */
    public static void startActivity(Context cxt, List<DocTag> allDoc, int position, boolean mHideActionbar) {
        Intent intent = new Intent(cxt, PhotoViewViewpagerActivity.class);
        intent.putExtra("allDoc", (Serializable) allDoc);
        intent.putExtra("KEY_DATA_INTEGER", position);
        intent.putExtra("mHideActionbar", mHideActionbar);
        cxt.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        setContentViewWithHintActionBar(R.layout.ease_activity_photoviewviewpage);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mHintView.getActionBar().setTitle("病历图片");
        mHideActionbar = getIntent().getBooleanExtra("mHideActionbar", false);
        // The same flag also changes tap handling: with the bar hidden, taps close the activity
        // instead of toggling the bar.
        if (mHideActionbar) {
            mHintView.hideActionBar();
        }

        mSelectPosition = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        allDoc = (ArrayList<DocTag>) getIntent().getSerializableExtra("allDoc");
        mViewPager.setAdapter(mlnPagerAdapter);
        // The start index defaults to 0 when the extra is missing; false jumps straight to the
        // page without a scroll animation.
        mViewPager.setCurrentItem(mSelectPosition, false);
    }

    PagerAdapter mlnPagerAdapter = new PagerAdapter() {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Works because instantiateItem returns the page view itself as the key object, which
            // isViewFromObject also relies on.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero pages, so instantiateItem is never called and
            // allDoc is never dereferenced.
            if (CollectionUtils.isNotEmpty(allDoc)) {
                return allDoc.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final DocTag tag = allDoc.get(position);
            if (tag.type == 0) {
                PhotoView photoView = new PhotoView(PhotoViewViewpagerActivity.this);
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                final PhotoViewAttacher.OnViewTapListener viewTap = new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        if (!mHideActionbar) {
                            if (mHintView.isActionBarShown()) {
                                mHintView.hideActionBar();
                            } else {
                                mHintView.showActionBar();
                            }
                        } else {
                            finish();
                        }
                    }
                };
                photoView.setOnViewTapListener(viewTap);

                // Taps on the drawn image behave like view taps; taps outside it only close the
                // screen when the action bar is hidden and are otherwise ignored.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        viewTap.onViewTap(view, x, y);
                    }

                    @Override
                    public void onOutsidePhotoTap() {
                        if (mHideActionbar) {
                            finish();
                        }
                    }
                });
                String uri = tag.url;

                // The "http" prefix also covers https. Any other string is treated as a local
                // path, and if that file is missing Glide is never called, so the page stays blank
                // without even the placeholder.
                if (uri.startsWith("http")) {
                    Glide.with(getApplicationContext().getApplicationContext()).load(uri)
                            .override(metrics.widthPixels, metrics.heightPixels)
                            .placeholder(R.drawable.ease_default_image)
                            .error(R.drawable.ease_default_image)
                            .into(photoView);

                } else {
                    File f = new File(uri);

                    if (f.exists()) {
                        Glide.with(getApplicationContext().getApplicationContext()).load(f)
                                .override(metrics.widthPixels, metrics.heightPixels)
                                .placeholder(R.drawable.ease_default_image)
                                .error(R.drawable.ease_default_image)
                                .into(photoView);
                    }

                }
                ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                photoView.setLayoutParams(layoutParams);

                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A new popup is built on every long press, and the field keeps the latest
                        // one so its click handler can dismiss it.
                        savePicPopupWindow = new SavePicPopupWindow(PhotoViewViewpagerActivity.this, new ClickListener() {

                            @Override
                            public void onClickInternal(View view) {
                                if (view.getId() == R.id.save_qrcode) {

                                    savePicPopupWindow.dismiss();
                                    new Thread(new Runnable() {
                                        public void run() {
                                            Bitmap btMap = null;
                                            try {
                                                // The url is taken from the pager's current item
                                                // rather than the captured tag. Glide's get() blocks
                                                // until the bitmap is ready, which is why this runs
                                                // on a new Thread, and SIZE_ORIGINAL fetches full
                                                // resolution instead of the screen-sized display
                                                // copy.
                                                btMap = Glide.with(getApplicationContext()).load(allDoc.get(mViewPager.getCurrentItem()).url)
                                                        .asBitmap()
                                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                        .get();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }
                                            // An interrupted or failed load leaves btMap null;
                                            // toasts are posted through runOnUiThread because this
                                            // code runs on a worker thread.
                                            if (btMap == null) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastHelper.show("获取图片失败", 1000);
                                                    }
                                                });
                                                return;
                                            }
                                            try {
                                                // A millisecond timestamp as the file name keeps
                                                // repeated saves from overwriting each other.
                                                String savePath = AppBootstrap.getInstance().getCacheDir2() + File.separator + System.currentTimeMillis() + ".png";
                                                SystemUtils.saveBitmap(savePath, btMap);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastHelper.show("保存成功！", 1000);
                                                    }
                                                });

                                                // The scan broadcast asks the media scanner to index
                                                // the new file so it appears in gallery apps.
                                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath)));
                                                sendBroadcast(intent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastHelper.show("保存失败", 1000);
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });

                        // 显示窗口
                        savePicPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        savePicPopupWindow.showAtLocation((View) PhotoViewViewpagerActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);


                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });

                container.addView(photoView);
                return photoView;
            } else {
                // The PDF page is a PDFView with a centred TextView child that ManagerCallBack
                // uses for download progress.
                PDFView pdfView = new PDFView(PhotoViewViewpagerActivity.this, null);

                final TextView textView = new TextView(PhotoViewViewpagerActivity.this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(params);
                textView.setTextColor(Color.BLACK);
                pdfView.addView(textView);
                ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pdfView.setLayoutParams(params2);

                // The pdf folder must exist before the download writes its target file into it.
                File temp = new File(AppBootstrap.getInstance().getCacheDir2(), "pdf");
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                // For PDFs, tag.url is a path appended to Config.apiUrl and also forms the cache
                // name; for example, url "abc" is cached as cacheDir2/pdf/abc.pdf.
                String url = Config.apiUrl + tag.url;
                String localSavePath = AppBootstrap.getInstance().getCacheDir2() + "/pdf/" + tag.url + ".pdf";
                File localFile = new File(localSavePath);
                // A cached copy skips the network entirely, and the progress TextView then stays
                // empty.
                if (localFile.exists()) {
                    try {
                        pdfView.fromFile(localFile).load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    HttpUtils httpUtils = new HttpUtils();
                    // The two true flags are xUtils' autoResume and autoRename options; the
                    // callback gets this page's save path and views.
                    httpUtils.download(url, localSavePath, true, true, new ManagerCallBack(localSavePath, pdfView, textView));
                }
                ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                pdfView.setLayoutParams(layoutParams);
                container.addView(pdfView);
                return pdfView;
            }
        }
    };


    /**
     * Each instance is bound to one download and the page views it updates, so pages downloading
     * at once do not share progress text.
     */
    public class ManagerCallBack extends RequestCallBack<File> {
        private PDFView pdfView;
        private String saveFileName;
        private TextView textView;


        private ManagerCallBack(String saveFileName, PDFView pdfView, TextView textView) {
            this.saveFileName = saveFileName;
            this.pdfView = pdfView;
            this.textView = textView;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Multiplying by 1.0 forces floating division; for example, current 512 of total 2048
            // gives 0.25 and displays 25%.
            double progress = current * 1.0 / total;
            textView.setText("PDF文件正在加载:" + (int) (progress * 100) + "%");
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // The progress text is hidden before the downloaded file is handed to the PDF view.
            textView.setVisibility(View.GONE);
            try {
                pdfView.fromFile(responseInfo.result).load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(HttpException e, String msg) {
            // Deleting the partial file means the next instantiateItem for this page fails the
            // exists() check and downloads again, instead of loading an incomplete PDF.
            SystemUtils.deleteFile(saveFileName);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancelled() {
        }
    }
}
