/*
 * Pages through a list of photos full screen; callers open it through start with the list, a
 * selected index and a reply flag. onCreate reads those extras and drops a trailing placeholder
 * entry. It then builds the ViewPager adapter over the photos list and titles the action bar with
 * position over total. In reply mode a delete action removes the current photo from that same list
 * and rebuilds the pages; otherwise tapping a photo closes the screen. In onDestroy the possibly
 * shortened list is posted on EventBus.
 */
package com.syteza.ngaridoctor.consultation;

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
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.viewpager.HackyViewPager;
import com.bumptech.glide.Glide;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.consultation.data.ConsultAdviceReplyAdapter;
import com.syteza.ngaridoctor.consultation.popups.DeleteMenuPopup;
import com.syteza.ngaridoctor.popup.BasePopup;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ConsultationPhotoPageActivity extends SysFragmentActivity {

    private HackyViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos;//图片列表
    private BasePopup deletePopup;
    private int currentIndex;
    private boolean isReply;//是否是会诊回复图片

    /**
     * The extra keys photos, currentItem and isReply must match the keys read back in onCreate.
     */
    public static void start(Context activity, ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent> photos, int selectIndex,
            boolean isReply) {
        Intent intent = new Intent(activity, ConsultationPhotoPageActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("currentItem", selectIndex);
        intent.putExtra("isReply", isReply);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_consult_activity_photo_page);
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        isReply = getIntent().getBooleanExtra("isReply", false);
        photos = (ArrayList<ConsultAdviceReplyAdapter.PhotoReplyEvent>) getIntent().getSerializableExtra("photos");
        currentIndex = getIntent().getIntExtra("currentItem", 0);
        // A last entry flagged isAddFlag is a placeholder and is removed so it gets no page. The
        // list must hold at least one entry at this point.
        if (photos.get(photos.size() - 1).isAddFlag) { //删掉最后一个占位
            photos.remove(photos.size() - 1);
        }
        viewPager = (HackyViewPager) findViewById(R.id.vp_photo);
        initViewPager();
        updateActionBar();
    }

    private void updateActionBar() {
        // Outside reply mode the navigation is hidden and no delete action is added. The title is
        // the 1-based selected index over the total, so index 0 of 3 photos shows 1/3.
        if (!isReply) {
            mHintView.getActionBar().hideNavigation();
        }
        mHintView.getActionBar().setTitle((currentIndex + 1) + "/" + photos.size());
        ActionbarFrameLayout actionBar = mHintView.getActionBar();
        if (isReply) {
            actionBar.addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_consult_del) {
                @Override
                public void onItemClick(View view) {
                    // The popup and its listener are built on first use and reused for later
                    // deletes.
                    if (deletePopup == null) {
                        deletePopup = new DeleteMenuPopup(ConsultationPhotoPageActivity.this, R.layout.ngr_consult_popwin_phpto_page);
                        deletePopup.setListener(new ClickListener() {
                            @Override
                            public void onClickInternal(View v) {
                                if (v.getId() == R.id.tv_cancel) {
                                    deletePopup.dismiss();
                                } else if (v.getId() == R.id.tv_delete) {//点击删除
                                    deletePopup.dismiss();
                                    ToastHelper.showShort("删除成功");
                                    int currentItem = viewPager.getCurrentItem();
                                    photos.remove(currentItem);
                                    // Deleting the only remaining photo closes the screen, and
                                    // onDestroy then posts the empty list.
                                    if (photos.size() == 0) {
                                        finish();
                                        return;
                                    }
                                    // This rebuilds every page because getItemPosition returns
                                    // POSITION_NONE, and the selection is then clamped to the new
                                    // last index. Deleting index 2 of 3 leaves size 2, so the
                                    // pager moves to index 1 and the title reads 2/2. Deleting
                                    // index 0 of 3 stays at index 0 and shows 1/2.
                                    pagerAdapter.notifyDataSetChanged();
                                    viewPager.setCurrentItem(currentItem >= photos.size() ? photos.size() - 1 : currentItem);
                                    mHintView.getActionBar().setTitle(
                                            (currentItem >= photos.size() ? currentItem + "/" + photos.size() : (currentItem + 1) + "/"
                                                    + photos.size()));
                                }
                            }
                        });
                    }
                    deletePopup.show();
                }
            });
        }
    }

    private void initViewPager() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ConsultAdviceReplyAdapter.PhotoReplyEvent path = photos.get(position);
                PhotoView photoView = new PhotoView(ConsultationPhotoPageActivity.this);
                photoView.setBackgroundColor(Color.parseColor("#000000"));
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A path made only of digits is given the Config.apiUrl prefix; anything else is
                // loaded as given. The pattern also matches zero digits, so an empty path gets the
                // prefix too.
                if (isNumeric(path.photoPath)) {
                    Glide.with(ConsultationPhotoPageActivity.this)
                            .load(Config.apiUrl + path.photoPath)
                            .placeholder(R.drawable.loading_wave_1)
                            .into(photoView);
                } else {
                    Glide.with(ConsultationPhotoPageActivity.this)
                            .load(path.photoPath)
                            .placeholder(R.drawable.loading_wave_1)
                            .into(photoView);
                }
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        // A tap closes the viewer only outside reply mode, where no delete action
                        // exists.
                        if (!isReply) {
                            finish();
                        }
                    }

                    @Override
                    public void onOutsidePhotoTap() {
                    }
                });
                // Now just add PhotoView to ViewPager and return it
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                PhotoView photoView = (PhotoView) object;
                // The view is removed from the container only while it still has a parent.
                if (photoView.getParent() != null) {
                    container.removeView((View) object);
                }
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE marks every page as stale, so after a deletion all pages are
                // destroyed and re-created from the current list.
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the PhotoView itself, so an
                // identity comparison is enough.
                return view == object;
            }
        };
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the title in step with swipes, as the 1-based position over the current
                // list size.
                mHintView.getActionBar().setTitle((position + 1) + "/" + photos.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter is set before currentIndex is selected, so the index refers to an existing
        // page.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the possibly shortened list to EventBus.getDefault().d when the screen is destroyed.
        if (photos != null) {
            EventBus.getDefault().post(photos);
        }
    }

    /**
     * matches() needs the whole string to be digits: "123" gives true, "a1" gives false and ""
     * gives true. The pattern is compiled again on every call.
     */
    private boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

}
