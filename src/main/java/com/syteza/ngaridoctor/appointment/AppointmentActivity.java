/*
 * Runs the appointment screen: two tabbed lists in a pager, an add button in the action bar, and
 * the routes that lead from choosing a doctor to submitting an appointment. onCreate reads the
 * launch extras, builds the pager and tabs, and subscribes to doctor and appointment source
 * events. A chosen doctor is routed to source selection, and a chosen source is routed to the
 * submit screen. Clicking a tab title opens a filter popup for that tab's fragment, and a field
 * keeps each tab's last choice. A ClearTopEvent from the event bus brings this activity back to
 * the top of its task.
 */
package com.syteza.ngaridoctor.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.hintview.ActionbarFrameLayout;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.callback.AppointSourceListener;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.event.AppointSourceEvent;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.resources.R;
import com.syteza.ngaridoctor.transfer.TransferChooseDateFragment;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;

import eh.entity.base.Doctor;
import eh.entity.mpi.Patient;

import java.util.ArrayList;

@Route(path = "/appoint/appointment")
public class AppointmentActivity extends SysFragmentActivity {
    PagerSlidingTabStrip tabStrip;

    CustomViewPager      viewPager;
    BasePagerAdapter pagerAdapter;
    /**
     * Read from the launch intent and null when that extra is absent; only the patient-details
     * path of the add button forwards it.
     */
    private Patient          patient;

    /**
     * 是否是从患者详情页来的门诊预约
     */
    public boolean     fromPatientInfo = false;

    public Patient getPatient() {
        return patient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the session refuses the activity, onCreate stops here, before the event bus
        // registration, the layout and the subscriptions.
        if (!AppSession.getInstance().isActivityAllowed(this)) {
            return;
        }
        EventBus.getDefault().register(this);
        // Defaults to false, so a launch without this flag sends the add button to the general
        // selection route.
        fromPatientInfo = getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        setContentViewWithHintActionBar(R.layout.ngr_appoint_activity_appointment_main);

        // The add action created in initActionBar becomes action index 0, which the page listener
        // and updateActionBarButton show and hide.
        initViewPager();
        initActionBar();

        // Both subscriptions are bound through the lifecycle transformer to end when the activity
        // reaches DESTROY.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                // Sends the picked doctor on to appointment source selection, with the same
                // integer key value that the add action passes.
                ARouter.getInstance().build("/select/appointsource").withSerializable("KEY_DATA_SERIALIZABLE", doctor).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

        ModuleDispatcher.getInstance().subscribe(AppointSourceListener.class, new AppointSourceListener() {
            @Override
            public void onAppointSourceEvent(AppointSourceEvent event) {
                // The picked source continues the flow at the submit screen.
                openAppointSubmit(event);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }

    /**
     * Passes this class's name under the clear-top key along with the source event, so the flow
     * can later come back to this activity.
     */
    public void openAppointSubmit(AppointSourceEvent appointSourceEvent) {
        ARouter.getInstance().build("/appoint/appointsubmit").withString("clearTopAcitivity", AppointmentActivity.class.getName()).withSerializable("KEY_DATA_SERIALIZABLE", appointSourceEvent).navigation(getActivity());
    }

    private void initViewPager() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The order of these classes fixes the tab positions: ApplyFragment is page 0 and
        // AppointmentListFragment is page 1. The casts in both filter methods depend on this, and
        // the titles below must follow the same order.
        ArrayList fragments = new ArrayList<>();
        fragments.add(ApplyFragment.class);
        fragments.add(AppointmentListFragment.class);
        ArrayList<String> titles = new ArrayList<>();
        titles.add("我发起的");
        titles.add("发给我的");
        // The adapter's fragmentList is read later by the filter methods to reach the live
        // fragments.
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
    }

    private void initActionBar() {
        mHintView.getActionBar().setTitle(getResources().getString(R.string.ngr_appoint_appointment));
        // This is the only action added, so showAction(0) and hideAction(0) refer to it.
        mHintView.getActionBar().addAction(new ActionbarFrameLayout.ActionItem2(R.drawable.ngr_entrysource_addblack) {
            @Override
            public void onItemClick(View view) {
                // When the screen was opened from patient details, the known patient goes to the
                // bridge screen. Otherwise the user starts at the general selection screen with no
                // patient.
                if (fromPatientInfo) {
                    ARouter.getInstance().build("/appoint/createappointbridge").withSerializable("patient", patient).withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(AppointmentActivity.this);
                } else {
                    ARouter.getInstance().build("/select/main").withInt("KEY_DATA_INTEGER", Integer.valueOf(4)).navigation(getActivity());
                }
            }
        });

    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.horizontalDivider));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnTitleClickListner(new PagerSlidingTabStrip.OnTitleClickListener() {

            @Override
            public void onTitleClick(int position, String title) {
            }

            @Override
            public void onTitleClick(int position, String title, boolean first) {
                // Tab 0 opens the filter for the apply list and tab 1 the filter for the
                // appointment list. Other positions do nothing.
                switch (position) {
                    case 0:
                        showApplyFilter();
                        break;
                    case 1:
                        showListFilter();
                        break;
                    default:
                        break;
                }
            }
        });

        // Show the add action only on the first tab
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Shows the add action on page 0 and hides it on any other page, so selecting page
                // 0 can show again an action that updateActionBarButton hid on resume.
                if (position == 0) {
                    mHintView.getActionBar().showAction(0);
                } else {
                    mHintView.getActionBar().hideAction(0);
                }
            }
        });
    }

    /**
     * Starts at 0 and lasts longer than each popup. It is passed back into show, so every new
     * popup receives the previous choice.
     */
    private int applyFilterIndex;

    /**
     * 我发起的 的 筛选列表
     */

    private ListPopupWindow showApplyFilter() {
        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        // The cast depends on page 0 holding ApplyFragment. The mask shown here is removed only by
        // the dismiss listener below.
        final ApplyFragment fragment = (ApplyFragment) pagerAdapter.fragmentList.get(0);
        fragment.showMask();

        ArrayList<String> items = new ArrayList<>();
        items.add("全部");
        items.add("待就诊");
        items.add("已就诊");

        listPopupWindow.show(tabStrip, items, new ListPopupWindow.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // Stores the index before applying it so the next popup opens with it. For
                // example, picking the third item stores 2 and calls setFlag(2).
                applyFilterIndex = position;
                fragment.setFlag(applyFilterIndex);
            }
        }, applyFilterIndex);

        // Dismissal resets the tab title and removes the mask, whether or not an item was chosen.
        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitleState();
                fragment.hideMask();
            }
        });
        return listPopupWindow;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate, so it decides the add action's
        // first visibility.
        updateActionBarButton();
    }

    private void updateActionBarButton() {
        // Under the mobile doctor app key, the add action is hidden each time the activity
        // resumes.
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            mHintView.getActionBar().hideAction(0);
        }
    }

    /**
     * Plays the same role as applyFilterIndex, for the five options of tab 1.
     */
    private int listFilterIndex;

    private ListPopupWindow showListFilter() {
        // Depends on page 1 holding AppointmentListFragment. The mask is shown before the popup
        // opens and removed in onDismiss.
        final AppointmentListFragment appointmentListFragment = (AppointmentListFragment) pagerAdapter.fragmentList.get(1);
        appointmentListFragment.showMask();

        ListPopupWindow listPopupWindow = new ListPopupWindow(this);
        ArrayList<String> items = new ArrayList<>();
        items.add("全部");
        items.add("今日就诊");
        items.add("明日就诊");
        items.add("7天内就诊");
        items.add("7天后就诊");

        listPopupWindow.show(tabStrip, items, new ListPopupWindow.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, String item) {
                // For example, choosing the last option stores 4 and calls setFlag(4), and the
                // next popup then receives 4 as its selection.
                listFilterIndex = position;
                appointmentListFragment.setFlag(listFilterIndex);
            }
        }, listFilterIndex);

        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tabStrip.resetTitleState();
                appointmentListFragment.hideMask();
            }
        });
        return listPopupWindow;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the event bus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The event bus calls this on the main thread; it relaunches this activity.
     */
    public void onEventMainThread(TransferChooseDateFragment.ClearTopEvent event) {
        relaunchSelf();
    }

    private void relaunchSelf() {
        if (!StringUtils.isEmpty(AppointmentActivity.class.getName())) {
            Intent intent = new Intent();
            intent.setClassName(this, AppointmentActivity.class.getName());
            intent.putExtra("ngr_flag_clear_top", true);
            // CLEAR_TOP finishes the activities above the existing instance in this task. With
            // SINGLE_TOP, that instance gets the intent through onNewIntent instead of being
            // created again, and the extra marks the relaunch.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
