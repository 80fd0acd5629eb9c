/*
 * Shows a full-screen, swipeable pager of images loaded from URLs, opened through startActivity
 * with the URL list, a start position and an action-bar flag. Each page is a PhotoView filled by
 * Glide, and tapping the photo closes the screen. The action bar title shows the position as
 * "n/total" and is updated on every page change.
 */
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.viewpager.HackyViewPager;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.hyphenate.easeui.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 查看大图
 *
 */
public class PurePhotoPageActivity extends SysFragmentActivity {

    private boolean isShowActionBar;
    private ArrayList<String> mImgUrls;
    private int mCurrentIndex;
    private HackyViewPager mViewPage;
    private PagerAdapter mAdapter;

    /**
     * Puts its arguments into the extras "photos", "currentItem" and "isShowActionBar", which
     * onCreate reads back.
     */
    public static void startActivity(Context context, ArrayList<String> imgs, int index, boolean isShowActionBar) {
        Intent intent = new Intent(context, PurePhotoPageActivity.class);
        intent.putExtra("photos", imgs);
        intent.putExtra("currentItem", index);
        intent.putExtra("isShowActionBar", isShowActionBar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ease_activity_pure_photo_page);
        // When the session does not allow this screen, setup stops after the layout is set, so no
        // pager is built.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        isShowActionBar = getIntent().getBooleanExtra("isShowActionBar", false);
        // The URL list is required: getCount and the title both read its size.
        mImgUrls = (ArrayList) getIntent().getSerializableExtra("photos");
        mCurrentIndex = getIntent().getIntExtra("currentItem", 0);
        mViewPage = (HackyViewPager) findViewById(R.id.vp_photo);
        initViewPage();
        initHead();
    }

    private void initHead() {
        if (!isShowActionBar) {
            mHintView.getActionBar().hide();
        }
        // The title is set even when the bar is hidden, e.g. index 2 with 5 URLs gives "3/5".
        mHintView.getActionBar().setTitle((mCurrentIndex + 1) + "/" + mImgUrls.size());
    }

    private void initViewPage() {
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mImgUrls.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                String url = mImgUrls.get(position);
                PhotoView photoView = new PhotoView(PurePhotoPageActivity.this);
                photoView.setBackgroundColor(Color.parseColor("#000000"));
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(PurePhotoPageActivity.this)
                        .load(url).placeholder(R.drawable.loading_wave_1)
                        .into(photoView);
                // Only a tap on the photo itself closes the screen; a tap outside it does nothing.
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        PurePhotoPageActivity.this.finish();
                    }

                    @Override
                    public void onOutsidePhotoTap() {

                    }
                });
                container.addView(photoView);
                return photoView;
            }

            @Override
            public int getItemPosition(Object object) {
                // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the
                // adapter reports a change.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                PhotoView view = (PhotoView) object;
                // The view is removed only while it is still attached to a parent.
                if (view.getParent() != null) {
                    container.removeView((View) object);
                }
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the PhotoView itself, so the page key and the view are
                // the same object.
                return view == (object);
            }

        };
        mViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mHintView.getActionBar().setTitle((position + 1) + "/" + mImgUrls.size());
            }
        });
        mViewPage.setAdapter(mAdapter);
        // Called after setAdapter, so the start position is applied to pages that already exist.
        mViewPage.setCurrentItem(mCurrentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
