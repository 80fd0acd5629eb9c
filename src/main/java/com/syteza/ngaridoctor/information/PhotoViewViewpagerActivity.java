/*
 * Full-screen pager for a list of image URLs or local file paths, opened through start2 with the
 * list, the starting index and an action-bar flag. onCreate reads those extras and sets the start
 * page. The pager adapter then builds one zoomable PhotoView for each page. Tapping a page toggles
 * the action bar, or closes the screen when the bar is hidden. Long-pressing opens a popup that
 * can save the current page's image in the background as a PNG in the app cache directory, report
 * the result with a toast and ask the media scanner to index the file.
 */
package com.syteza.ngaridoctor.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.SystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.syteza.ngaridoctor.AppBootstrap;
import com.syteza.ngaridoctor.article.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewViewpagerActivity extends SysFragmentActivity {
    /**
     * Read from the "allDoc" extra in onCreate. Until then it is null, and the adapter reports
     * zero pages.
     */
    ArrayList<String> imagePaths;
    /**
     * Filled with the screen size in onCreate. Glide uses it to cap each decoded image at screen
     * width and height.
     */
    DisplayMetrics displayMetrics;
    ViewPager viewPager;
    private int currentPosition;
    /**
     * Replaced on each long-press. The save handler reads this field to dismiss the popup that was
     * just shown.
     */
    private SavePicPopupWindow2 longClickPopup;
    /**
     * When true the action bar stays hidden, and a tap on the page closes the activity instead of
     * toggling the bar.
     */
    boolean hideActionbar;

    /**
     * The extra keys written here are the ones onCreate reads back. currentP is the index of the
     * first page shown, as in a list of 5 paths with currentP 2 opening on the third image.
     */
    public static void start2(Context context, ArrayList<String> path, int currentP, boolean hideActionbar) {
        Intent intent = new Intent(context, PhotoViewViewpagerActivity.class);
        intent.putStringArrayListExtra("allDoc", path);
        intent.putExtra("KEY_DATA_INTEGER", currentP);
        intent.putExtra("mHideActionbar", hideActionbar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        // The metrics must be filled before any page is built, because instantiateItem reads
        // widthPixels and heightPixels.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setContentViewWithHintActionBar(R.layout.ngr_article_ease_activity_photoviewviewpage);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mHintView.getActionBar().setTitle("病历图片");
        hideActionbar = getIntent().getBooleanExtra("mHideActionbar", false);
        // The title is set first, and the bar is hidden right away when the caller asked for it.
        if (hideActionbar) {
            mHintView.hideActionBar();
        }
        // Defaults to page 0 when no index was passed.
        currentPosition = getIntent().getIntExtra("KEY_DATA_INTEGER", 0);
        imagePaths = getIntent().getStringArrayListExtra("allDoc");
        // The extras are read before the adapter is attached, so the pager counts pages from the
        // real list. Passing false to setCurrentItem jumps to the start page without a scroll
        // animation.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition, false);
    }

    /**
     * Built as a field when the activity object is constructed, before onCreate. It only reads
     * imagePaths when the pager asks for pages.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // Returns zero unless CollectionUtils reports the list as non-empty, so a missing
            // extra shows an empty pager.
            return CollectionUtils.isNotEmpty(imagePaths) ? imagePaths.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the PhotoView itself as the page key, so a page matches its
            // object by identity.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final String path = imagePaths.get(position);
            PhotoView img = new PhotoView(PhotoViewViewpagerActivity.this);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // One handler is shared by taps on the image and taps elsewhere on the view, so both
            // act the same way.
            final PhotoViewAttacher.OnViewTapListener viewTap = new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (!hideActionbar) {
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
            img.setOnViewTapListener(viewTap);

            img.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    viewTap.onViewTap(view, x, y);
                }

                @Override
                public void onOutsidePhotoTap() {
                    // A tap outside the photo closes the screen only in the hidden-bar mode.
                    // Otherwise it does nothing.
                    if (hideActionbar) {
                        finish();
                    }
                }
            });
            // Paths starting with "http" load as URLs. Any other path is treated as a local file.
            if (path.startsWith("http")) {
                Glide.with(getApplicationContext().getApplicationContext())
                        .load(path)
                        .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                        .placeholder(R.drawable.ease_default_image)
                        .error(R.drawable.ease_default_image)
                        .into(img);
            } else {
                File file = new File(path);
                // If the file is missing no load starts, so the page stays empty with no
                // placeholder.
                if (file.exists()) {
                    Glide.with(getApplicationContext().getApplicationContext())
                            .load(file)
                            .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
                            .placeholder(R.drawable.ease_default_image)
                            .error(R.drawable.ease_default_image)
                            .into(img);
                }
            }
            img.setLayoutParams(new ViewPager.LayoutParams());
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    longClickPopup = new SavePicPopupWindow2(PhotoViewViewpagerActivity.this, new ClickListener() {
                        @Override
                        public void onClickInternal(View v) {
                            int id = v.getId();
                            if (id == R.id.save_qrcode) {
                                longClickPopup.dismiss();
                                // Glide's blocking get() must not run on the main thread, so
                                // fetching and writing the file happen on a new thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = null;
                                        try {
                                            // The image loaded is the pager's current item at the
                                            // moment save is pressed, at its original size.
                                            bitmap = Glide.with(getApplicationContext())
                                                    .load(imagePaths.get(viewPager.getCurrentItem()))
                                                    .asBitmap()
                                                    .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }
                                        // A failed or interrupted load leaves bitmap null. The
                                        // user then gets a failure toast and nothing is written.
                                        if (bitmap == null) {
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ToastHelper.show("获取图片失败", 1000);
                                                }
                                            });
                                            return;
                                        }
                                        try {
                                            // A timestamp in milliseconds names each file, so
                                            // repeated saves do not overwrite each other.
                                            String savePath = AppBootstrap.getInstance().getCacheDir2() + File.separator + System.currentTimeMillis() + ".png";
                                            SystemUtils.saveBitmap(savePath, bitmap);
                                            runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ToastHelper.show("保存成功！", 1000);
                                                }
                                            });
                                            // Asks the media scanner to index the new file so it
                                            // shows up in galleries.
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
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
                    longClickPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    longClickPopup.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity
                            .CENTER_HORIZONTAL, 0, 0);
                    // Returning false leaves the long-click event unconsumed.
                    return false;
                }
            });
            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager removes pages it no longer keeps, and instantiateItem builds them again
            // when needed.
            container.removeView((View) object);
        }
    };
}
