/*
 * Shows one health indicator of a patient as a chart over a chosen period of 7, 30 or 90 days. The
 * screen opens through start, which puts the patient id and indicator into the intent;
 * resloveIntent reads them back and onCreate builds the views, registers for events and loads
 * data. loadIndicators fetches values for the current periodType and hands them to IndicatorsView
 * along with the day count. The period tabs call selectPeriod, which restyles the tabs and
 * reloads. Two event handlers react to a date chosen on the chart and to a different indicator
 * being picked, and the search row opens SearchHealthIndicatorActivity.
 */
package com.syteza.ngaridoctor.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sys.component.LoadingDialog;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.CollectionUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.patient.http.PatientExtraHttpApi;
import com.syteza.ngaridoctor.patient.widget.IndicatorsView;
import com.syteza.ngaridoctor.rx.RxObserver;
import com.syteza.ngaridoctor.rx.RxSchedulers;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.ytjojo.http.ApiClient;

import eh.entity.mpi.PatientIndicator;

import java.util.ArrayList;
import java.util.List;

public class IndicatorsDetailActivity extends SysFragmentActivity {
    private IndicatorsView indicatorsView;
    private TextView sevenDaysView;
    private TextView thirtyDaysView;
    private TextView ninetyDaysView;
    private TextView dateView;
    private TextView nameView;
    private TextView unitView;
    private LinearLayout searchLayout;
    /**
     * The period code is 1, 2 or 3, meaning 7, 30 or 90 days; it starts at 1, the seven-day view.
     */
    private int periodType = 1;
    private PatientIndicator indicator;
    private String patientId;
    /**
     * This holds the latest response; the date-selection handler searches it, and each load
     * replaces it.
     */
    private List<PatientIndicator> indicatorList = new ArrayList<>();

    /**
     * The extra keys "mpid" and "patientIndicator" must match the ones read in resloveIntent.
     */
    public static void start(String id, PatientIndicator indicator, Context context) {
        Intent intent = new Intent(context, IndicatorsDetailActivity.class);
        intent.putExtra("mpid", id);
        intent.putExtra("patientIndicator", indicator);
        context.startActivity(intent);
    }

    @Override
    public void resloveIntent(Intent intent) {
        super.resloveIntent(intent);
        indicator = (PatientIndicator) intent.getSerializableExtra("patientIndicator");
        patientId = intent.getStringExtra("mpid");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithHintActionBar(R.layout.ngr_patient_activity_indicators_detail);
        mHintView.getActionBar().setTitle("指标详情");
        initViews();
        // Registration here is paired with unregistering in onDestroy, and it is needed for both
        // onEventMainThread handlers to be called.
        com.ypy.eventbus.EventBus.getDefault().register(this);
        loadIndicators();
    }


    private void initViews() {
        searchLayout = (LinearLayout) findViewById(R.id.llsearch);
        dateView = (TextView) findViewById(R.id.tv_date);
        unitView = (TextView) findViewById(R.id.tv_unit);
        nameView = (TextView) findViewById(R.id.tv_name);
        sevenDaysView = (TextView) findViewById(R.id.tv_seven);
        thirtyDaysView = (TextView) findViewById(R.id.tv_thirty);
        ninetyDaysView = (TextView) findViewById(R.id.tv_ninety);
        setClickableItems(sevenDaysView, thirtyDaysView, ninetyDaysView, searchLayout);
        indicatorsView = (IndicatorsView) findViewById(R.id.indicators);
        // Each padding setter returns the view, so the four base paddings are set in one chain.
        indicatorsView.setBasePaddingTop(40).setBasePaddingLeft(160).setBasePaddingRight(50).setBasePaddingBottom(50);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.ypy.eventbus.EventBus.getDefault().unregister(this);
    }

    private void loadIndicators() {
        // Requires indicator to be non-null; it comes from the intent or from a later
        // PatientIndicator event.
        nameView.setText(indicator.indicatorTypeText);
        LoadingDialog.show(this);
        // The request sends the current periodType, the patient id and the indicator type.
        // bindUntilEvent(DESTROY) ends the stream when the activity is destroyed, so late results
        // do not reach the views.
        ApiClient.getInstance().create(PatientExtraHttpApi.class)
                .findSpePatientIndicators(periodType, patientId, indicator.indicatorType, "", "")
                .compose(RxSchedulers.applySchedulers(bindUntilEvent(ActivityEvent.DESTROY)))
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        // On error only the loading dialog is closed; the chart and indicatorList
                        // keep their previous contents.
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Object o) {
                        showIndicators((ArrayList<PatientIndicator>) o);
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void showIndicators(ArrayList<PatientIndicator> response) {
                        LoadingDialog.dismiss();
                        // The list is stored before the emptiness check. For an empty response,
                        // setData is not called and the chart keeps whatever it drew before.
                        indicatorList = response;
                        if (!CollectionUtils.isNotEmpty(response)) {
                            return;
                        }
                        PatientIndicator indicator = response.get(0);
                        int periodNum = 7;
                        // Maps the period code to a day count, for example periodType 2 gives 30.
                        // Any value other than 1, 2 or 3 falls back to 7.
                        switch (periodType) {
                            case 1:
                                periodNum = 7;
                                break;
                            case 2:
                                periodNum = 30;
                                break;
                            case 3:
                                periodNum = 90;
                                break;
                        }
                        indicatorsView.setData(response, periodNum);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs, but each view has one id, so at most one branch runs per
        // click.
        if (v.getId() == R.id.tv_seven) {
            selectPeriod(1);
        }
        if (v.getId() == R.id.tv_thirty) {
            selectPeriod(2);
        }
        if (v.getId() == R.id.tv_ninety) {
            selectPeriod(3);
        }
        if (v.getId() == R.id.llsearch) {
            SearchHealthIndicatorActivity.start(IndicatorsDetailActivity.this,patientId);
        }
    }

    private void selectPeriod(int period) {
        // The date and value readout is cleared because the previously selected point may not
        // exist in the new period.
        dateView.setText("");
        unitView.setText("");
        switch (period) {
            case 1:
                periodType = 1;
                sevenDaysView.setTextColor(getResources().getColor(R.color.white));
                thirtyDaysView.setTextColor(getResources().getColor(R.color.ngr_patient_backblue));
                ninetyDaysView.setTextColor(getResources().getColor(R.color.ngr_patient_backblue));
                sevenDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgleftclick));
                thirtyDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgcenternormal));
                ninetyDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgrightnormal));
                break;
            case 2:
                periodType = 2;
                sevenDaysView.setTextColor(getResources().getColor(R.color.ngr_patient_backblue));
                thirtyDaysView.setTextColor(getResources().getColor(R.color.white));
                ninetyDaysView.setTextColor(getResources().getColor(R.color.ngr_patient_backblue));
                sevenDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgleftnormal));
                thirtyDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgcenterclick));
                ninetyDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgrightnormal));
                break;
            case 3:
                periodType = 3;
                sevenDaysView.setTextColor(getResources().getColor(R.color.ngr_patient_backblue));
                thirtyDaysView.setTextColor(getResources().getColor(R.color.ngr_patient_backblue));
                ninetyDaysView.setTextColor(getResources().getColor(R.color.white));
                sevenDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgleftnormal));
                thirtyDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgcenternormal));
                ninetyDaysView.setBackground(getResources().getDrawable(R.drawable.ngr_patient_rectangle_bgrightclick));
                break;
        }
        // Reloads only after periodType is updated, so the request uses the new period.
        loadIndicators();
    }

    public void onEventMainThread(IndicatorsView.SelectedDateEvent event) {
        // The date lookup runs when there is more than one entry, or exactly one entry with a
        // non-empty takeTime; otherwise the readout is cleared.
        if (indicatorList.size() > 1 || (!indicatorList.isEmpty() && !StringUtils.isEmpty(indicatorList.get(0).takeTime))) {
            boolean isMatch = false;
            for (int i = 0; i < indicatorList.size(); i++) {
                PatientIndicator mIndicator = indicatorList.get(i);
                // A row matches when the first ten characters of takeTime equal event.date. The
                // loop breaks at the first match, so the earliest matching entry in list order is
                // shown.
                if (mIndicator.takeTime.substring(0, 10).equals(event.date)) {
                    isMatch = true;
                    // The value and unit are joined with no space between them, and the value is
                    // shown alone when the unit is null.
                    if (mIndicator.unit != null) {
                        unitView.setText(mIndicator.indicatorValue + mIndicator.unit);
                    } else {
                        unitView.setText(mIndicator.indicatorValue);
                    }

                    // substring(11, 16) takes the five characters at indexes 11 to 15, the time
                    // part. It is shown above the ten-character date part on a second line.
                    dateView.setText(mIndicator.takeTime.substring(11, 16) + "\n" + mIndicator.takeTime.substring(0, 10));
                    // A crisisFlag of 1 colours both readouts red; any other value resets them to
                    // the primary text colour.
                    if (mIndicator.crisisFlag == 1) {
                        unitView.setTextColor(getResources().getColor(R.color.red));
                        dateView.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        unitView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                        dateView.setTextColor(getResources().getColor(R.color.ngr_textColorPrimary));
                    }
                    break;
                }
            }
            if (!isMatch) {
                dateView.setText("");
                unitView.setText("");
            }
        } else {
            dateView.setText("");
            unitView.setText("");
        }
    }

    /**
     * A new indicator arriving by event replaces the current one and resets to the seven-day view.
     * selectPeriod then restyles the tabs and reloads the data.
     */
    public void onEventMainThread(PatientIndicator event) {
        if (event != null) {
            this.indicator = event;
            periodType = 1;
            selectPeriod(1);
        }
    }

}
