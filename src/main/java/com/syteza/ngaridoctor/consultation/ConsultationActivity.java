/*
 * Builds the main remote-consultation screen: a two-page pager with an "apply" and a "receive"
 * fragment under a custom tab strip, plus a top bar with a right button. That right button opens a
 * popup of ways to start a consultation. Clicking a tab's title opens a filter popup; the chosen
 * index is kept in applyFilter or receiveFilter and passed to the matching fragment, which is
 * masked until the popup closes. Top-bar clicks arrive in handle(), and both the title and an
 * added question icon open a bundled HTML guide. onResume shows a bar for returning to an ongoing
 * meeting-clinic video call, and the right button's visibility follows the current page and the
 * app key.
 */
package com.syteza.ngaridoctor.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.consult.R;
import com.syteza.ngaridoctor.consultation.orientation.OrientationUtils;
import com.syteza.ngaridoctor.consultation.talk.TalkListActivity;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.publicmodule.WebViewActivity;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.message.ConversationListManager;
import com.normeno.nemo.ConnectionInfo;
import com.normeno.videochat.NemoVideoActivity;
import com.normeno.videochat.VideoCallManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程会诊
 */
@Route(path = "/consult/main")
public class ConsultationActivity extends SysFragmentActivity {

    private CustomViewPager viewPager;

    /**
     * Starting page from the "type" extra, default 0; 0 is the apply page and 1 the receive page.
     */
    private int tabType;

    private PagerSlidingTabStrip tabStrip;

    private SpinnerPopup popupWindow;

    /**
     * Bar for returning to an ongoing call; hidden in initViews and re-evaluated on each onResume.
     */
    private View resumeVideoView;
    private BasePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class gets the layout and the top-bar container, so mFragmentTopBar is
        // available to addGuideIcon and handle.
        super.onCreate(savedInstanceState, R.layout.ngr_consult_activity_consultation_main,
                R.id.topbar_fragment, -1);

        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        readIntent();
        initViews();
        addGuideIcon();
    }

    @Override
    protected void onResume() {
        // Requires both an active call and the meeting-clinic business type, so calls of other
        // business types do not show the bar.
        super.onResume();
        //恢复显示
        if (VideoCallManager.getInstance().callClient.isInCall() &&
                VideoCallManager.getInstance().callClient.getConnectionInfo().bussType == ConnectionInfo.BussType.TYPE_MEETCLINIC) {
            resumeVideoView.setVisibility(View.VISIBLE);
        } else {
            resumeVideoView.setVisibility(View.GONE);
        }

        // For this app key the right button is hidden whatever page is shown, overriding the
        // choice made in initViews.
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object getInstanceParam(Object classType) {
        // Matches only when the passed object's runtime class is TopbarFragment; it then supplies
        // that fragment's layout, icons and title, and every other caller gets null.
        if (classType.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setRightId(R.drawable.ngr_entrysource_addblack);
            param.setText(getResources().getText(R.string.ngr_consult_consultation_title).toString());

            // Landscape gets the larger title text, matching the larger tab text in setupTabStrip.
            if (OrientationUtils.isLandscape(this)) {
                param.setTitleTextSize(getResources().getDimensionPixelOffset(R.dimen.textsize_48));
            }
            return param;
        }
        return null;
    }

    @Override
    public void handle(View v, Object o) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.left) {
                super.finish();
            } else if (id == R.id.right) {
                // The options popup is anchored to the right-hand top-bar view.
                View view = findView(R.id.right);
                showConsultationOptions(view);
            } else if (id == R.id.title) {
                openGuide();
            }
        }
    }

    public void showConsultationOptions(View target) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.ngr_consult_view_pop_consultation_options_layout, null);
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // A new popup is built on each call; the field keeps the latest one so the item handlers
        // below can dismiss it.
        popupWindow = new SpinnerPopup(this, view, width, height);
        popupWindow.toggleWithOffset(target, R.dimen.space_20);

        view.findViewById(R.id.ll_roll_call_consultation).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                // The two request entries differ only in the last argument, 1 for the roll-call
                // item and 2 for the centre item.
                ConsultationRequestActivity.start(ConsultationActivity.this, -1, null, 1);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_consulation_center).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                ConsultationRequestActivity.start(ConsultationActivity.this, -1, null, 2);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.ll_consulation_talk).setOnClickListener(new ClickListener() {
            @Override
            public void onClickInternal(View v) {
                TalkListActivity.start(ConsultationActivity.this);
                popupWindow.dismiss();
            }
        });

        // Deletes every conversation that getTalkConversationFiltEmpty returns and shows a toast;
        // unlike the other items it leaves the popup open.
        view.findViewById(R.id.ll_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<EMConversation> list = ConversationListManager.getInstance(ConsultationActivity.this).getTalkConversationFiltEmpty();
                for (EMConversation conversation : list) {
                    ConversationListManager.deleteConversation(conversation.conversationId());
                }
                ToastHelper.showShort("done");
            }
        });
    }

    private void readIntent() {
        tabType = getIntent().getIntExtra("type", 0);
    }

    private void initViews() {
        setupTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        // The order of classes and titles pairs them and fixes the page indexes relied on by
        // tabType, onPageSelected, onTitleClick and pagerAdapter.fragments.get(0)/get(1).
        ArrayList<Class<?>> fragmentClasses = new ArrayList<>();
        fragmentClasses.add(ConsultationApplyFragment.class);
        fragmentClasses.add(ConsultationReceiveFragment.class);

        ArrayList<String> titles = new ArrayList<>();
        titles.add(getText(R.string.ngr_consult_consultation_wodeshenqing).toString());
        titles.add(getText(R.string.ngr_consult_consultation_wodehuizhen).toString());

        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragmentClasses, titles);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(tabType);

        tabStrip.setViewPager(viewPager);
        // Sets the right-button visibility for the starting page the same way onPageSelected does
        // for later page changes.
        if (tabType == 0) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);

        }
        if (tabType == 1) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);

        }

        resumeVideoView = findViewById(R.id.rl_resume_video);
        // This listener ignores rapid repeated taps before bringing the video activity to the
        // front.
        resumeVideoView.setOnClickListener(new cn.bingoogolapple.bgabanner.BGAOnNoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //恢复播放
                NemoVideoActivity.bringToFront();
            }
        });
        resumeVideoView.setVisibility(View.GONE);
    }

    private void setupTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        if (OrientationUtils.isLandscape(this)) {
            tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_48)));
        } else {
            tabStrip.setTextSize(
                    DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        }
        tabStrip.setTextColor(getColorBase(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 shows the right button and page 1 hides it; the app-key check after the
                // switch can still hide it.
                switch (i) {
                    case 0: {
                        ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);
                        break;
                    }
                    case 1: {
                        ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
                        break;
                    }
                }
                if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabStrip.setOnTitleClickListner(new PagerSlidingTabStrip.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position, String title, boolean canChange) {
                // A tap on a tab title opens the filter for that page: 0 for apply, 1 for receive.
                switch (position) {
                    case 0: {
                        showApplyFilter();
                        break;
                    }
                    case 1: {
                        showReceiveFilter();
                        break;
                    }
                }
            }

            @Override
            public void onTitleSelect(int position, String title) {

            }
        });
    }

    /**
     * Last chosen apply-filter index; it persists across popups and is passed to show() as the
     * preselected item, ranging 0–3 in the order of the items below.
     */
    private int applyFilter;

    private ConsultSelectPopup showApplyFilter() {
        final ConsultSelectPopup popup = new ConsultSelectPopup(ConsultationActivity.this);
        // Relies on pagerAdapter.fragments already holding the apply fragment at index 0.
        final ConsultationApplyFragment applyFragment = (ConsultationApplyFragment) pagerAdapter.fragments.get(0);
        applyFragment.showMask();
        ArrayList<String> items = new ArrayList<>();
        items.add(getText(R.string.ngr_consult_consultation_quanbu).toString());
        items.add(getText(R.string.ngr_consult_consultation_weichuli).toString());
        items.add(getText(R.string.ngr_consult_consultation_huizhenzhong).toString());
        items.add(getText(R.string.ngr_consult_consultation_yiwancheng).toString());
        popup.show(tabStrip, items, new ConsultSelectPopup.OnSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                applyFilter = position;
                applyFragment.switchTab(applyFilter);
            }
        }, applyFilter);
        // Any dismissal, with or without a selection, resets the tab title and removes the mask
        // added above.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitleState();
                applyFragment.hideMask();
            }
        });
        return popup;
    }

    /**
     * 我的会诊
     */
    private int receiveFilter;

    /**
     * This popup has three entries, so receiveFilter ranges 0–2, one fewer than the apply filter.
     */
    private ConsultSelectPopup showReceiveFilter() {
        final ConsultationReceiveFragment receiveFragment = (ConsultationReceiveFragment) pagerAdapter.fragments.get(1);
        // The mask is shown before the popup opens and removed in the dismiss listener below.
        receiveFragment.showLoadingMask();
        ConsultSelectPopup popup = new ConsultSelectPopup(ConsultationActivity.this);
        ArrayList<String> items = new ArrayList<>();
        items.add(getText(R.string.ngr_consult_consultation_quanbu).toString());
        items.add(getText(R.string.ngr_consult_consultation_weichuli).toString());
        items.add(getText(R.string.ngr_consult_consultation_yiwancheng).toString());
        popup.show(tabStrip, items, new ConsultSelectPopup.OnSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                receiveFilter = position;
                receiveFragment.setTab(receiveFilter);
            }
        }, receiveFilter);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitleState();
                receiveFragment.hideLoadingMask();
            }
        });
        return popup;
    }

    private void addGuideIcon() {
        ImageView questionImageView = new ImageView(this);
        questionImageView.setImageResource(R.drawable.ngr_entrysource_question_white);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Places the icon 5dp to the right of the title and centres it vertically, which needs the
        // top bar's root view to be a RelativeLayout.
        params.setMargins(DisplayUtils.dpToPx(5.0F), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.title);
        questionImageView.setLayoutParams(params);
        RelativeLayout layout = (RelativeLayout) ((TopbarFragment) mFragmentTopBar).view;
        layout.addView(questionImageView);
        questionImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGuide();
            }
        });
    }

    /**
     * Opens a page bundled in the app's assets, with a fixed title for the web view screen.
     */
    private void openGuide() {
        String url = "file:///android_asset/html/guide.html";
        String title = "远程会诊操作指导";
        WebViewActivity.start(ConsultationActivity.this, url, title);
    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
