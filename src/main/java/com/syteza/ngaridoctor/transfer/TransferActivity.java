/*
 * Shows a two-page transfer screen: an apply page and a list page in a view pager, under a top bar
 * with back and options buttons. onCreate builds the pager and tab strip, reads the "type" and
 * "patient" intent extras, fills the shared filter titles, and subscribes to doctor events that
 * open the date chooser. Tapping a tab title opens a filter popup over that page's fragment and
 * remembers the chosen position for each tab. The right top bar button follows the selected page,
 * and updateTopbar hides it whenever the app key is APP_MOBOLE_DOCTOR.
 */
package com.syteza.ngaridoctor.transfer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.listener.ClickListener;
import com.android.sys.component.spinner.SpinnerPopup;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.resources.R;
import com.trello.rxlifecycle2.android.ActivityEvent;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 转诊页面：我的申请与我的转诊两个标签页
 */
@Route(path = "/transfer/transfer")
public class TransferActivity extends SysFragmentActivity {
    /**
     * Set up in initTabStrip, which initViewPager calls first so the strip exists before
     * setViewPager binds it.
     */
    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    /**
     * A new popup is stored here on each showConsultationOptions call so the row click listeners
     * can dismiss it.
     */
    private SpinnerPopup optionsPopup;
    /**
     * Read from the "patient" intent extra in initViewPager, so it is null when the extra is
     * absent; it is forwarded to the date chooser and the transfer center route.
     */
    private Patient patient;
    /**
     * Holds the last doctor delivered by the DoctorListener subscription.
     */
    private Doctor doctor = null;
    public Patient getPatient() {
        return patient;
    }
    /**
     * Set in onCreate from "isFromPatientInfoActivity", false when the extra is missing.
     */
    public boolean fromPatientInfo;


    /**
     * Supplies the top bar layout, icons and title only when asked for a TopbarFragment; every
     * other fragment gets null.
     */
    @Override
    public Object getInstanceParam(Object fragment) {
        Object obj=null;
        if (fragment.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setRightId(R.drawable.ngr_entrysource_addblack);
            param.setText(getResources().getText(R.string.ngr_appoint_transfer).toString());
            obj=param;
        }
        return obj;
    }

    /**
     * Dispatches top bar clicks by view id: left finishes the screen, right opens the options
     * popup anchored on the right view, and a null view is ignored.
     */
    @Override
    public void handle(View v, Object target) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.left) {
                super.finish();
            } else if (id == R.id.imageView2) {
            } else if (id == R.id.right) {
                showConsultationOptions(findView(R.id.right));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate has set visibility by page type, so the app-key hiding in
        // updateTopbar wins each time the screen resumes.
        updateTopbar();
    }

    private void updateTopbar() {
        // Only ever hides the button; in other apps visibility is left to the page logic.
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
        }
    }

    /**
     * Starting page index taken from the "type" extra, default 0.
     */
    private int initialType;

    /**
     * Called from the doctor subscription. Stores the doctor and opens TransferChooseDateActivity
     * with doctor, patient and this class name under "clearTopClassName".
     */
    public void startChooseDate(Doctor tmpDoctor) {
        doctor = tmpDoctor;
        Intent intent = new Intent(getApplicationContext(), TransferChooseDateActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("patient", patient);
        intent.putExtra("clearTopClassName", TransferActivity.class.getName());
        startActivity(intent);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tests the event's key code instead of the keyCode parameter; finish is called first and
        // the event still goes on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Because super is not called, no state from the superclass chain is written to outState
     * either.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Places the top bar fragment in topbar_fragment; mFragmentTopBar, used by initViewPager,
        // depends on this running first.
        super.onCreate(savedInstanceState,R.layout.ngr_appoint_activity_transfer_main, R.id.topbar_fragment, -1);
        initViewPager();
        fromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);

        // The order of these four titles defines the position each filter popup reports, and both
        // tabs share the list.
        filterTitles.add(getString(R.string.ngr_appoint_emr_tv_quanbu));
        filterTitles.add(getString(R.string.ngr_appoint_consultation_weichuli));
        filterTitles.add(getString(R.string.ngr_appoint_zhuanzhen_daijiuzhen));
        filterTitles.add(getString(R.string.ngr_appoint_consultation_yijieshu));

        // Bound to ActivityEvent.DESTROY, so the listener is released when the activity is
        // destroyed.
        ModuleDispatcher.getInstance().
                subscribe(DoctorListener.class, new DoctorListener() {
                    @Override
                    public void onDoctor(Doctor tmpDoctor) {
                        startChooseDate(tmpDoctor);
                    }
                }, bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 初始化 ViewPager
     */
    private void initViewPager() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Page order matters: index 0 is the apply page and index 1 the list page, and the filter
        // popups cast fragments.get(0) and get(1) on that basis.
        ArrayList fragments = new ArrayList<>();
        fragments.add(TransferApplyFragment.class);
        fragments.add(TransferListFragment.class);
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.ngr_appoint_consultation_wodeshenqing));
        titles.add(getString(R.string.ngr_appoint_zhuanzhen_wodezhuanzhen));
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        initialType= getIntent().getIntExtra("type", 0);
        patient = (Patient)getIntent().getSerializableExtra("patient");

        // For example, type 1 opens the list page with the right button hidden; other values leave
        // the button's visibility unchanged.
        if(initialType == 0){
            ((TopbarFragment)mFragmentTopBar).setViewVisible(R.id.right, true);
        }
        if(initialType == 1) {
            ((TopbarFragment)mFragmentTopBar).setViewVisible(R.id.right, false);
        }
        viewPager.setCurrentItem(initialType);

        // Bound last so the strip sees the adapter and the page already selected.
        tabStrip.setViewPager(viewPager);
    }

    /**
     * tabstrip 初始化
     */
    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelSize(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_2));
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));

        tabStrip.setShouldExpand(true);
        // On each page change, sets the right button for that page, then reapplies the app-key
        // rule so it cannot be shown again in the mobile doctor app.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);
                }
                if (position == 1) {
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
                }
                updateTopbar();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabStrip.setOnTitleClickListner(new PagerSlidingTabStrip.OnTitleClickListener() {
            @Override
            public void onTitleSelect(int index, String title) {

            }

            // Index 0 opens the apply filter and index 1 the list filter; any other index does
            // nothing.
            @Override
            public void onTitleClick(int index, String title, boolean isSelected) {
                switch (index) {
                    case 0:
                        showApplyFilterPopup();
                        break;
                    case 1:
                        showListFilterPopup();
                        break;

                }
            }

        });
    }




    /**
     * Last chosen filter positions per tab, both starting at 0 (the first title), passed back as
     * the preselected item.
     */
    private int applyFilterIndex;
    private int listFilterIndex;
    ArrayList<String> filterTitles = new ArrayList<>();

    /**
     * Masks the apply fragment, shows the filter list under the tab strip with the stored position
     * selected, and on selection saves the position and forwards it to the fragment. Dismissing
     * restores the tab titles and removes the mask.
     */
    private  SelectPopupWindow showApplyFilterPopup(){
        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(this);
        final TransferApplyFragment applyFragment = (TransferApplyFragment)pagerAdapter.fragments.get(0);
        applyFragment.showMask();
        selectPopupWindow.show(tabStrip, filterTitles, new SelectPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String filterText) {
                applyFilterIndex = position;
                applyFragment.selectTab(applyFilterIndex);
            }
        }, applyFilterIndex);

        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.restoreTitleState();
                applyFragment.hideMask();
            }
        });
        return selectPopupWindow;
    }

    /**
     * Same flow as the apply filter, but for the list page and its own stored position.
     */
    private  SelectPopupWindow showListFilterPopup(){
        final TransferListFragment listFragment = (TransferListFragment)pagerAdapter.fragments.get(1);
        listFragment.showMask();
        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(this);
        selectPopupWindow.show(tabStrip, filterTitles, new SelectPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position, String filterText) {
                listFilterIndex = position;
                listFragment.selectTab(listFilterIndex);
            }
        }, listFilterIndex);

        selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.restoreTitleState();
                listFragment.hideMask();
            }
        });

        return selectPopupWindow;
    }

    /**
     * 显示右上角的转诊选项菜单
     * @param view
     */
    public void showConsultationOptions(View view) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View parent = inflater.inflate(R.layout.ngr_appoint_view_pop_transfer_options_layout, null);
        optionsPopup = new SpinnerPopup(this, parent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//适用于  转诊 列表 右上角  的扩展菜单
        optionsPopup.toggleWithOffset(view, R.dimen.space_20);
            parent.findViewById(R.id.ll_roll_call_transfer).setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    optionsPopup.dismiss();

                    // Navigates using this activity as the context.
                    ARouter.getInstance().build("/select/main")
                            .withInt("KEY_DATA_INTEGER", Integer.valueOf(1))
                            .navigation(TransferActivity.this.getActivity());
                }
            });


            parent.findViewById(R.id.ll_transfer_center).setOnClickListener(new ClickListener() {
                @Override
                public void onClickInternal(View v) {
                    ARouter.getInstance().build("/transfer/selectdocfortfcenter")
                            .withSerializable("patient",TransferActivity.this.patient).navigation();
                    optionsPopup.dismiss();
                }
            });
    }




    /**
     * Serializable type with no fields.
     */
    public static class TransferActivityParam implements Serializable {
    }

}
