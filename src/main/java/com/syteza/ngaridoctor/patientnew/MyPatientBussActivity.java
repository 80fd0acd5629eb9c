/*
 * Hosts five patient-management tabs in one activity, swapping fragments in a shared container as
 * the user picks a tab. The starting tab comes from the "position" Intent extra (default 0). That
 * index selects the entry in the fragments list, the radio button id and the child of the
 * indicator row, so all three must keep the same order. The first selection goes through the
 * RadioGroup change listener and later taps go through onClick; both end in getCurrentFragment and
 * switchFragment. Fragments are added once and afterwards only hidden or shown, so each keeps its
 * state between switches.
 */
package com.syteza.ngaridoctor.patientnew;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.syteza.ngaridoctor.patient.R;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

@Route(path = "/patient/mypatientbussactivity")
public class MyPatientBussActivity extends SysFragmentActivity {
    private RadioGroup radioGroup;
    /**
     * Index of the selected tab, 0 to 4; getCurrentFragment reads it, so it must be updated before
     * a fragment switch.
     */
    private int position;
    private boolean ready;
    private ArrayList<SysFragment> fragments;
    /**
     * Fragment now shown in R.id.fragment_container; null until the first switch.
     */
    private Fragment currentFragment;
    private int selectedTab;
    private LinearLayout backLayout, lineLayout;
    private TextView titleView;
    private View line0View, line1View, line2View, line3View, line4View;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ngr_patient_activity_mypatient_buss);
        // Read before initViews, which maps it to selectedTab; a value outside 0 to 4 leaves
        // selectedTab at 0.
        this.position = getIntent().getIntExtra("position", 0);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        ready = false;
        initViews();
    }

    private void initFragments() {
        this.fragments = new ArrayList<>();
        MyPatientFragment myPatientFragment = new MyPatientFragment();
        MyPatientFollowupFragment myPatientFollowupFragment = new MyPatientFollowupFragment();
        MyPatientAddFragment myPatientAddFragment = new MyPatientAddFragment();
        MyPatientCreateFollowupFragment myPatientCreateFollowupFragment = new MyPatientCreateFollowupFragment();
        MyPatientPhoneFollowupFragment myPatientPhoneFollowupFragment = new MyPatientPhoneFollowupFragment();
        fragments.add(myPatientFragment);
        fragments.add(myPatientFollowupFragment);
        fragments.add(myPatientAddFragment);
        fragments.add(myPatientCreateFollowupFragment);
        fragments.add(myPatientPhoneFollowupFragment);
        switch (position) {
            case 0:
                this.selectedTab = R.id.radio_tab0;
                break;
            case 1:
                this.selectedTab = R.id.radio_tab1;
                break;
            case 2:
                this.selectedTab = R.id.radio_tab2;
                break;
            case 3:
                this.selectedTab = R.id.radio_tab3;
                break;
            case 4:
                this.selectedTab = R.id.radio_tab4;
                break;

        }
    }

    private void initViews() {
        this.backLayout = (LinearLayout) findViewById(R.id.llback);
        this.titleView = (TextView) findViewById(R.id.lblcenter);
        this.lineLayout = (LinearLayout) findViewById(R.id.ll_line);
        this.line0View = findViewById(R.id.line0);
        this.line1View = findViewById(R.id.line1);
        this.line2View = findViewById(R.id.line2);
        this.line3View = findViewById(R.id.line3);
        this.line4View = findViewById(R.id.line4);
        this.fragments = new ArrayList<>();
        MyPatientFragment myPatientFragment = new MyPatientFragment();
        MyPatientFollowupFragment myPatientFollowupFragment = new MyPatientFollowupFragment();
        MyPatientAddFragment myPatientAddFragment = new MyPatientAddFragment();
        MyPatientCreateFollowupFragment myPatientCreateFollowupFragment = new MyPatientCreateFollowupFragment();
        MyPatientPhoneFollowupFragment myPatientPhoneFollowupFragment = new MyPatientPhoneFollowupFragment();
        fragments.add(myPatientFragment);
        fragments.add(myPatientFollowupFragment);
        fragments.add(myPatientAddFragment);
        fragments.add(myPatientCreateFollowupFragment);
        fragments.add(myPatientPhoneFollowupFragment);
        // Maps position to the radio button to check, e.g. 3 selects R.id.radio_tab3.
        switch (position) {
            case 0:
                this.selectedTab = R.id.radio_tab0;
                break;
            case 1:
                this.selectedTab = R.id.radio_tab1;
                break;
            case 2:
                this.selectedTab = R.id.radio_tab2;
                break;
            case 3:
                this.selectedTab = R.id.radio_tab3;
                break;
            case 4:
                this.selectedTab = R.id.radio_tab4;
                break;

        }
        titleView.setText(getActivity().getString(R.string.ngr_patient_patient_management_title));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                // Only the first two check changes switch fragments here; switchCount is never
                // reset, so after that tab changes are handled only by onClick.
                if (switchCount <=1) {
                    switchCount++;
                    SysFragment f = getCurrentFragment();
                    switchFragment(currentFragment, f);
                }
            }
        });
        // Checking the tab fires the listener above, which shows the starting fragment, so the
        // listener has to be set before this call.
        radioGroup.check(selectedTab);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.finishAfterTransition(MyPatientBussActivity.this);
            }
        });
        // Passes the five tab ids to setClickableItems; onClick below handles exactly these ids.
        setClickableItems(new int[]{R.id.radio_tab0, R.id.radio_tab1,
            R.id.radio_tab2, R.id.radio_tab3, R.id.radio_tab4});
    }

    /**
     * switchCount counts the check-change callbacks acted on by the listener in initViews.
     */
    private int switchCount = 0, spareCount = 0;

    /**
     * Uses the field position, not the checked radio id, and moves the underline to that tab as a
     * side effect.
     */
    private SysFragment getCurrentFragment() {
        showLineIndicator(position);
        return fragments.get(position);
    }

    private void showLineIndicator(int position){
        line0View.setVisibility(View.INVISIBLE);
        line1View.setVisibility(View.INVISIBLE);
        line2View.setVisibility(View.INVISIBLE);
        line3View.setVisibility(View.INVISIBLE);
        line4View.setVisibility(View.INVISIBLE);
        // Relies on lineLayout's children being the five line views in tab order;
        // getChildAt(position) picks the one to show, e.g. 2 shows line2.
        lineLayout.getChildAt(position).setVisibility(View.VISIBLE);
    }


    private void switchFragment(Fragment oldFragment, Fragment newFragment) {
        // Selecting the fragment already shown builds no transaction.
        if (oldFragment != newFragment) {
            currentFragment = newFragment;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // A fragment not yet added is added to the container; one already added is only shown,
            // so its view and data survive tab switches.
            if (!newFragment.isAdded()) { // 先判断是否被add过
                if (oldFragment != null)
                    transaction.hide(oldFragment); // 隐藏当前的fragment
                if (newFragment != null)
                    transaction.add(R.id.fragment_container, newFragment).commit(); // add下一个到Activity中
            } else {
                if (oldFragment != null)
                    transaction.hide(oldFragment); // 隐藏当前的fragment
                if (newFragment != null)
                    transaction.show(newFragment).commit(); // 显示下一个
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch records the tapped tab in position. Tapping the tab that is already current
        // finishes the activity, but the method still goes on to the switch, which then finds old
        // and new equal.
        int id = v.getId();
        if (id == R.id.radio_tab0) {
            if (position == 0) {
                ActivityCompat.finishAfterTransition(this);
            }
            position = 0;
        }
        if (id == R.id.radio_tab1) {
            if (position == 1) {
                ActivityCompat.finishAfterTransition(this);
            }
            position = 1;
        }
        if (id == R.id.radio_tab2) {
            if (position == 2) {
                ActivityCompat.finishAfterTransition(this);
            }
            position = 2;
            // Tab 2 posts the string "clearaddpatientinfo" on the default EventBus each time it is
            // tapped, and tab 4 likewise posts "clearpatientphoneinfo".
            EventBus.getDefault().post("clearaddpatientinfo");
        }
        if (id == R.id.radio_tab3) {
            if (position == 3) {
                ActivityCompat.finishAfterTransition(this);
            }
            position = 3;
        }
        if (id == R.id.radio_tab4) {
            if (position == 4) {
                ActivityCompat.finishAfterTransition(this);
            }
            position = 4;
            EventBus.getDefault().post("clearpatientphoneinfo");
        }

        SysFragment f = getCurrentFragment();
        switchFragment(currentFragment, f);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }




    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
