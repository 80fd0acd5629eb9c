/*
 * Hosts the hospital-appointment lists: a pager holding my applications (page 0) and my transfers
 * (page 1) under a tab strip and a top bar. The "type" intent extra picks the first page. The top
 * bar's right button, which opens the hospital list selector, is shown on page 0 and hidden on
 * page 1. On resume and on page change, updateTopbar hides it again for the mobile-doctor app key.
 * Tapping a tab title opens a four-entry status filter popup and passes the chosen index to that
 * page's fragment. A doctor delivered through ModuleDispatcher's DoctorListener starts a
 * canTransfer check. If the check passes, HosAppointApplicationActivity opens with that doctor and
 * the patient from the intent.
 */
package com.syteza.ngaridoctor.hospitalappointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.hospitalappointment.fragment.HosAppointApplyListFragment;
import com.syteza.ngaridoctor.hospitalappointment.fragment.HosAppointReceiveListFragment;
import com.syteza.ngaridoctor.hospitalappointment.http.InhospTransferApi;
import com.syteza.ngaridoctor.hospitalappointment.popup.PopupSelectWindow;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.dic.TransferType;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * ARouter opens this screen by this path.
 */
@Route(path = "/hosappoint/hosappoint")
public class HosAppointActivity extends SysFragmentActivity {

    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;
    /**
     * Together with receivePosition, remembers the last filter index chosen for each page; the
     * index is preselected when that page's popup reopens.
     */
    private int applyPosition;
    private int receivePosition;

    private Patient patient;
    private Doctor doctor = null;
    /**
     * The four status filter entries used by both popups. These are separate from the two tab
     * labels built as a local list in initViewPager.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    // 0 我的申请  1 我的转诊
    private int tabType = 0;

    /**
     * An empty serializable marker type with no fields.
     */
    public static class HosAppointActivityParam implements Serializable {

    }

    public Patient getPatient() {
        return patient;
    }

    /**
     * Does not call the superclass, so no state is saved into outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public Object getInstanceParam(Object topbar) {
        TopbarFragment.TopbarParam param = null;
        if (topbar.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setRightId(R.drawable.ngr_entrysource_addblack);
            param.setText(getResources().getText(R.string.ngr_appoint_hosappoint).toString());
        }
        return param;
    }

    @Override
    public void handle(final View v, Object data) {
        if (v != null) {
            int id = v.getId();
            // Left closes the screen, imageView2 does nothing, and right opens the hospital list
            // selector with KEY_DATA_INTEGER set to 1.
            if (id == R.id.left) {
                super.finish();
            } else if (id == R.id.imageView2) {
            } else if (id == R.id.right) {
                ARouter.getInstance().build("/select/hospitallist").withInt("KEY_DATA_INTEGER", Integer.valueOf(1)).navigation(this);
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
        // Reapplied on each resume, so the mobile-doctor app key hides the right button even on
        // page 0.
        updateTopbar();
    }

    private void updateTopbar() {
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
        }

    }

    /**
     * 跳转转诊申请页面
     */
    public void checkHospitalAppoint(final Doctor doctor) {
        // A null doctor is ignored, with no dialog and no request.
        if(doctor==null) {
            return;
        }
        // Stored so that startApplicationActivity can put it into the intent once the check
        // returns.
        this.doctor=doctor;
        LoadingDialog.show(ActivityStack.getTopActivity());
        // The rxlifecycle binding ends the subscription when the activity is destroyed.
        ApiClient.getInstance().create(InhospTransferApi.class).canTransfer(doctor.doctorId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object o) {
                        // The emitted value is cast to Boolean; true means the doctor can take
                        // hospital appointments.
                        handleResult((Boolean)o);
                    }
                    public void handleResult(@NonNull Boolean success) {
                        LoadingDialog.dismiss();
                        // True opens the application screen with the HospitalAppoint transfer
                        // type. False shows a no-business dialog whose click listener does nothing
                        // more.
                        if(success) {
                            startApplicationActivity(TransferType.HospitalAppoint.value());
                        }else {
                            ConfirmDialog.show(ActivityStack.getTopActivity(), getResources().getString(R.string.ngr_appoint_hosappoint_no_business), new DialogClickListener() {

                                        @Override
                                        public void onClick() {
                                        }

                                    });
                        }
                    }
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the loading dialog is only closed; no message is shown.
                        LoadingDialog.dismiss();
                    }
                });
    }

    private void startApplicationActivity(int type) {
        Intent intent = new Intent(getActivity(), HosAppointApplicationActivity.class);
        intent.putExtra("doctor", doctor);
        // The clinic type is always 1 from this screen.
        intent.putExtra("clinictype", 1);
        intent.putExtra("transferType", type);
        // Passes the patient taken from this activity's intent, which is null if the caller sent
        // none.
        intent.putExtra("patient", patient);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the event still goes on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass is given the layout and the top bar container; initViewPager runs after
        // this and uses mFragmentTopBar.
        super.onCreate(savedInstanceState, R.layout.ngr_appoint_activity_hosappoint_main, R.id.topbar_fragment, -1);
        initViewPager();
        titles.add(getString(R.string.ngr_appoint_emr_tv_quanbu));//"全部"
        titles.add(getString(R.string.ngr_appoint_consultation_weichuli));//未处理
        titles.add(getString(R.string.ngr_appoint_zhuanzhen_daijiuzhen));//待就诊
        titles.add(getString(R.string.ngr_appoint_consultation_yijieshu));//已结束
        // Each doctor delivered while the activity lives runs the transfer check; the subscription
        // ends on destroy.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                checkHospitalAppoint(doctor);
            }
        },bindUntilEvent(ActivityEvent.DESTROY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViewPager() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        ArrayList<Class> fragments = new ArrayList<Class>();
        fragments.add(HosAppointApplyListFragment.class);
        fragments.add(HosAppointReceiveListFragment.class);
        // This local list shadows the field and holds only the two tab labels.
        ArrayList<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.ngr_appoint_consultation_wodeshenqing));//我的申请
        titles.add(getString(R.string.ngr_appoint_zhuanzhen_wodezhuanzhen));//我的转诊
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // The "type" extra defaults to 0. A value of 0 opens the applications page with the right
        // button shown; 1 opens the transfers page with it hidden. Any other value leaves the
        // button as it was.
        tabType = getIntent().getIntExtra("type",0);

        patient = (Patient)getIntent().getSerializableExtra("patient");
        if (tabType == 0) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);
        }
        if (tabType == 1) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
        }
        viewPager.setCurrentItem(tabType);
         // The strip is bound after the current item is set, so it starts on the chosen tab.
         tabStrip.setViewPager(viewPager);
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(true);

        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        // 设置tab每个item左右padding
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        // 设置tab默认文本字体,是sp
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelSize(R.dimen.textsize_36)));

        // 底部线的高度
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_2));
        // 分割线的颜色
        tabStrip.setDividerColor(0);
        // 指示器的高度和颜色
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));
        //设置tabStrip是否是均分不可滚动的
        tabStrip.setShouldExpand(true);

        // Applies the same per-page button visibility as initViewPager, then lets updateTopbar
        // override it for the mobile-doctor app key.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                if (index == 0) {
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);
                }
                if (index == 1) {
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
                }
                updateTopbar();
            }
        });
        tabStrip.setOnTitleClickListner(new PagerSlidingTabStrip.OnTitleClickListener() {
            @Override
            public void onTitleClick(int position, String data, boolean isFilter) {
                // Title 0 filters the applications page and title 1 filters the transfers page;
                // other positions are ignored.
                switch (position) {
                    case 0:
                        showApplyFilterPopup();
                        break;
                    case 1:
                        showReceiveFilterPopup();
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onTitleChanged(int position, String data) {
            }
        });
    }

    private PopupSelectWindow showApplyFilterPopup() {
        PopupSelectWindow popupWindow = new PopupSelectWindow(this);
        // Index 0 matches the first fragment class added in initViewPager, which is why the cast
        // holds.
        final HosAppointApplyListFragment fragment = (HosAppointApplyListFragment) pagerAdapter.fragments.get(0);
        // The mask stays up while the popup is open; the dismiss listener removes it and resets
        // the strip's title.
        fragment.showMask();
        popupWindow.show(tabStrip, titles, new PopupSelectWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String data) {
                // For example, choosing the third entry stores 2 and calls selectTab(2); the next
                // popup then opens with 2 selected.
                applyPosition = position;
                fragment.selectTab(applyPosition);
            }
        }, applyPosition);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitle();
                fragment.hideMask();
            }
        });
        return popupWindow;
    }

    private PopupSelectWindow showReceiveFilterPopup() {
        // Index 1 matches HosAppointReceiveListFragment. This page uses showDimOverlay and
        // switchTab in place of the mask and selectTab.
        final HosAppointReceiveListFragment fragment = (HosAppointReceiveListFragment) pagerAdapter.fragments.get(1);
        fragment.showDimOverlay();
        PopupSelectWindow popupWindow = new PopupSelectWindow(this);
        popupWindow.show(tabStrip, titles, new PopupSelectWindow.OnSelectListener() {
            @Override
            public void onSelect(int position, String data) {
                // Kept apart from applyPosition, so each page remembers its own filter.
                receivePosition = position;
                fragment.switchTab(receivePosition);
            }
        }, receivePosition);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitle();
                fragment.hideDimOverlay();
            }
        });
        return popupWindow;
    }
}
