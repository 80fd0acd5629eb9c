/*
 * Fetches the current doctor's hospital patients when the screen is created and shows them in two
 * tabs, in-hospital and discharged, each backed by its own fragment. The fetched lists live in the
 * public fields inPatients and outPatients, which the fragments read directly instead of receiving
 * copies. After a successful response the tab titles are rewritten with counts, and a
 * RefreshEvent(false) tells the fragments to rebind. Any RefreshEvent(true) posted on the bus
 * makes this activity fetch again.
 */
package com.syteza.ngaridoctor.patient;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.patient.http.PatientHttpApi;
import com.syteza.ngaridoctor.patient.http.response.FindHospitalPatientResponse;
import com.syteza.ngaridoctor.rx.ExceptionHandle;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ypy.eventbus.EventBus;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.DepartmentPatient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 科室患者
 */

@Route(path = "/patient/departmentpatientlist")
public class DepartmentPatientListActivity extends SysFragmentActivity {

    PagerSlidingTabStrip tabStrip;
    CustomViewPager viewPager;
    BasePagerAdapter pagerAdapter;

    /**
     * true 从PatientInfoActivity界面过来
     */
    public boolean isFromPatientInfo = false;
    /**
     * 接收上个界面的条件
     */
    private DepartmentPatient patient;

    private ArrayList<String> tabTitles;
    /**
     * Replaced, not filled, by each response, and may become null when the server omits a list;
     * readers check for null.
     */
    public List<DepartmentPatient> inPatients = new ArrayList<>();
    public List<DepartmentPatient> outPatients = new ArrayList<>();
    private boolean needLoad = true;
    public int selectedTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before registering on the bus or building views when the session does not allow
        // this screen.
        if (!AppSession.getInstance().isActivityAllowed(this)) return;
        EventBus.getDefault().register(this);
        // Defaults to false when the caller omits the extra.
        this.isFromPatientInfo = this.getIntent().getBooleanExtra("isFromPatientInfoActivity", false);
        patient = (DepartmentPatient) this.getIntent().getSerializableExtra("patient");
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_departmentpatient);
        initViews();
        mHintView.getActionBar().setTitle("科室患者");
    }

    private void initViews() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Fragment classes in tab order; index 0 must stay in-hospital and 1 discharged, to match
        // the title indexes rewritten in handleResponse.
        ArrayList pagerItems = new ArrayList<>();
        pagerItems.add(DepartmentInPatientFragment.class);
        pagerItems.add(DepartmentOutPatientFragment.class);
        tabTitles = new ArrayList<>();
        // Titles are built from the empty lists, so both show a count of 0 until the first
        // response arrives.
        tabTitles.add("在院患者(" + inPatients.size() + ")");
        tabTitles.add("出院患者(" + outPatients.size() + ")");
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, pagerItems, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabStrip.setViewPager(viewPager);
        // Called last so that the adapter and titles exist before handleResponse updates them.
        loadPatients();
    }

    private void loadPatients() {
        ApiClient.getInstance().create(PatientHttpApi.class)
                .findHospitalPatient(AppSession.doctorId)
                .compose(RxSchedulers.applySchedulers(this.bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object var) {
                        handleResponse((FindHospitalPatientResponse) var);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The loading dialog is dismissed on both the success and the failure
                        // path.
                        LoadingDialog.dismiss();
                        if (e instanceof ExceptionHandle.ResponeThrowable) {
                            // Only errors with code 609 show the server's message; all others show
                            // a general failure notice.
                            if (((ExceptionHandle.ResponeThrowable) e).code == 609) {
                                ToastHelper.show(e.getMessage(), Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        ToastHelper.show("获取患者列表失败", Toast.LENGTH_SHORT);
                    }

                    // With 3 in-hospital patients and no discharged list, the titles get counts 3
                    // and 0; a null list is counted as 0.
                    public void handleResponse(@NonNull FindHospitalPatientResponse response) {
                        LoadingDialog.dismiss();
                        inPatients = response.in;
                        outPatients = response.out;
                        tabTitles.set(0, "在院患者(" + (inPatients == null ? 0 : inPatients.size()) + ")");
                        tabTitles.set(1, "出院患者(" + (outPatients == null ? 0 : outPatients.size()) + ")");
                        // Notifying the adapter and attaching the strip again makes the tabs
                        // redraw with the new titles.
                        pagerAdapter.notifyDataSetChanged();
                        tabStrip.setViewPager(viewPager);
                        // Posting false lets the fragments rebind without this activity's own
                        // handler fetching again, which a true value would turn into a loop.
                        EventBus.getDefault().post(new DepartmentOutPatientFragment.RefreshEvent(false));
                    }
                });
    }

    /**
     * 初始化TAB选项
     */
    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setShowIndicator(false);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelOffset(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_1));
        // Divider color 0 is fully transparent; the indicator and underline both use the blue text
        // color.
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));
        tabStrip.setShouldExpand(true);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBar();
    }

    private void updateActionBar() {
        // The action bar style changes only when the app key equals APP_MOBOLE_DOCTOR; other keys
        // leave it as it is.
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            mHintView.getActionBar().setStyle(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters after the base class finishes its own teardown, matching the register in
        // onCreate.
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(DepartmentOutPatientFragment.RefreshEvent event) {
        // Only a true flag fetches again; the false events this activity posts itself are ignored
        // here.
        if (event.refresh) {
            loadPatients();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
    }
}
