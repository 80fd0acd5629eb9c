/*
 * Shows a two-tab screen of audit items, pending on the first page and audited on the second, and
 * can check whether a doctor can take a hospital appointment. The start page comes from the
 * intent's "type" extra and the patient from its "patient" extra. The top bar's right button is
 * shown on the pending page and hidden on the audited page, and updateTopbar then hides it
 * whenever the app key is APP_MOBOLE_DOCTOR. A DoctorListener registered through ModuleDispatcher
 * until destroy hands each doctor to checkAppointBusiness. That method asks
 * InhospTransferApi.canTransfer and, on true, opens HosAppointApplicationActivity with the stored
 * doctor and patient.
 */
package com.syteza.ngaridoctor.audit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.LoadingDialog;
import com.android.sys.component.adapter.BasePagerAdapter;
import com.android.sys.component.dialog.ConfirmDialog;
import com.android.sys.component.dialog.DialogClickListener;
import com.android.sys.component.tabs.PagerSlidingTabStrip;
import com.android.sys.component.viewpager.CustomViewPager;
import com.android.sys.utils.DisplayUtils;
import com.syteza.ngaridoctor.ActivityStack;
import com.syteza.ngaridoctor.AppKey;
import com.syteza.ngaridoctor.appoint.R;
import com.syteza.ngaridoctor.audit.fragment.AuditPendingFragment;
import com.syteza.ngaridoctor.audit.fragment.AuditedFragment;
import com.syteza.ngaridoctor.callback.DoctorListener;
import com.syteza.ngaridoctor.events.ModuleDispatcher;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.hospitalappointment.HosAppointApplicationActivity;
import com.syteza.ngaridoctor.hospitalappointment.http.InhospTransferApi;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.base.Doctor;
import eh.entity.dic.TransferType;
import eh.entity.mpi.Patient;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;

/**
 * 审核列表，分待审核和已审核两页
 */
@Route(path = "/audit/audit")
public class AuditActivity extends SysFragmentActivity {


    /**
     * Assigned in initViewPager; pages are indexed 0 for pending and 1 for audited.
     */
    CustomViewPager viewPager;

    /**
     * Assigned in initTabStrip, before the pager exists, and attached to it at the end of
     * initViewPager.
     */
    PagerSlidingTabStrip tabStrip;


    /**
     * Read from the launching intent in initViewPager; null when the extra is absent, and then
     * passed on as null to the application screen.
     */
    private Patient patient;

    /**
     * Returns null until onCreate has run initViewPager.
     */
    public Patient getPatient() {
        return patient;
    }

    /**
     * Only an object whose exact runtime class is TopbarFragment gets a parameter; a subclass
     * fails the getClass comparison and, like any other object, gets null.
     */
    @Override
    public Object getInstanceParam(Object object) {
        TopbarFragment.TopbarParam param = null;
        if (object.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.ngr_appoint_audit).toString());

        }
        return param;
    }

    /**
     * A null view and the imageView2 id both fall through with no action.
     */
    @Override
    public void handle(View view, Object object) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.left) {
                super.finish();
            } else if (id == R.id.imageView2) {
                // 不处理
            } else if (id == R.id.right) {
                // Opens the hospital list route with KEY_DATA_INTEGER set to 1, using this
                // activity as the navigation context.
                com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/select/hospitallist")
                        .withInt("KEY_DATA_INTEGER", 1)
                        .navigation(this);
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
        // Runs on every resume, so the app key rule is applied again after any page logic showed
        // the right button.
        updateTopbar();
    }

    /**
     * Only ever hides the button, never shows it, so it acts as an override applied after the
     * per-page visibility.
     */
    private void updateTopbar() {
        if (AppKey.sAppKey == AppKey.APP_MOBOLE_DOCTOR) {
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
        }
    }

    /**
     * Kept so startHosAppointApplication, which runs later in the request callback, can put the
     * doctor in its intent; each new doctor event replaces it.
     */
    private Doctor doctor = null;

    /**
     * A null doctor is ignored before any dialog or request starts. The request is bound to the
     * DESTROY event, so its stream ends when the activity is destroyed.
     */
    public void checkAppointBusiness(final Doctor doctor) {
        if (doctor == null) {
            return;
        }
        this.doctor = doctor;
        LoadingDialog.show(ActivityStack.getTopActivity());
        ApiClient.getInstance().create(InhospTransferApi.class)
                .canTransfer(this.doctor.doctorId)
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(@NonNull Object result) {
                        // The observer is raw, so the response arrives as Object and is cast to
                        // Boolean here before branching.
                        onResult((Boolean) result);
                    }

                    public void onResult(@NonNull Boolean isSuccess) {
                        LoadingDialog.dismiss();
                        // True opens the application screen with the HospitalAppoint transfer
                        // type; false only shows a message whose click listener does nothing more.
                        if (isSuccess) {
                            startHosAppointApplication(TransferType.HospitalAppoint.value());
                        } else {
                            String msg = getResources().getString(R.string.ngr_appoint_hosappoint_no_business);
                            ConfirmDialog.showMessage(ActivityStack.getTopActivity(), msg, new DialogClickListener() {
                                @Override
                                public void onClick() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed request only closes the loading dialog; no message is shown.
                        LoadingDialog.dismiss();
                    }
                });
    }

    /**
     * The clinic type is fixed at 1, and the intent carries the doctor and patient fields as they
     * stand at this moment.
     */
    private void startHosAppointApplication(int type) {
        Intent intent = new Intent(getActivity(), HosAppointApplicationActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("clinictype", 1);
        intent.putExtra("transferType", type);
        intent.putExtra("patient", patient);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_appoint_activity_audit, R.id.topbar_fragment, -1);
        initViewPager();
        // Each doctor sent to DoctorListener before this activity is destroyed starts a new
        // transfer check.
        ModuleDispatcher.getInstance().subscribe(DoctorListener.class, new DoctorListener() {
            @Override
            public void onDoctor(Doctor doctor) {
                checkAppointBusiness(doctor);
            }
        }, bindUntilEvent(ActivityEvent.DESTROY));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    BasePagerAdapter pagerAdapter;
    private ArrayList<String> pageTitles = new ArrayList<String>();

    private void initViewPager() {
        initTabStrip();
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // The raw list holds fragment classes, and its order fixes the page index that startType
        // and onPageSelected compare against: pending at 0, audited at 1.
        ArrayList fragments = new ArrayList<>();
        fragments.add(AuditPendingFragment.class);      //待审核
        fragments.add(AuditedFragment.class);           //已审核
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.ngr_appoint_audit_pending_audit));
        titles.add(getString(R.string.ngr_appoint_audit_audited));
        pagerAdapter = new BasePagerAdapter(getSupportFragmentManager(), viewPager, fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // Defaults to 0, the pending page, when the intent has no "type" extra; any value other
        // than 0 or 1 leaves the right button as it was.
        startType = getIntent().getIntExtra("type",0);
        patient = (Patient) getIntent().getSerializableExtra("patient");
        if (startType == 0){       //待审核
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);
        }
        if (startType == 1){         //已审核
            ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
        }
        // The start-type checks above set the right button directly, matching what onPageSelected
        // does for the same index.
        viewPager.setCurrentItem(startType);
        tabStrip.setViewPager(viewPager);
    }

    private void initTabStrip() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerStrip);
        tabStrip.setRightDrawableResId(-1);
        tabStrip.setShowIndicator(true);
        tabStrip.setAllCaps(false);
        tabStrip.setTextColor(getResources().getColor(R.color.ngr_textColorSecondary));
        tabStrip.setTextSelectedColor(getResources().getColor(R.color.textColorBlue));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelOffset(R.dimen.space_40));
        tabStrip.setTextSize(DisplayUtils.pxToSp(getResources().getDimensionPixelSize(R.dimen.textsize_36)));
        tabStrip.setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.space_2));
        // A color int of 0 is fully transparent, so no dividers are drawn between tabs.
        tabStrip.setDividerColor(0);
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.space_6));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.transparent));
        // Replaces the transparent indicator color set on the line above, so the indicator ends up
        // blue.
        tabStrip.setIndicatorColor(getColorBase(R.color.textColorBlue));
        tabStrip.setUnderlineColor(getColorBase(R.color.textColorBlue));

        tabStrip.setShouldExpand(true);
        // Page changes reach this listener through the tab strip. Each selection sets the right
        // button for that page, then updateTopbar re-applies the app key rule.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0){     //待审核
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, true);
                }
                if (position == 1){       //已审核
                    ((TopbarFragment) mFragmentTopBar).setViewVisible(R.id.right, false);
                }
                updateTopbar();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    //0 待审核  1 已审核
    private int startType = 0;


}
