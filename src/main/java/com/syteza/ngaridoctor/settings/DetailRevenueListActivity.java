/*
 * Shows one month's revenue: a heading built from the month text, the month's total formatted to
 * two decimals, and a list of account detail records fetched from the server. start() puts the
 * month, as "yy/MM", and the total into the intent, and resloveIntent() copies them into fields
 * that onCreate() and onResume() both read, so it has to run first. onCreate() sets up the list
 * once over the details list. Each onResume() empties that list, asks for the month's records for
 * the logged-in doctor, and refreshes the adapter when they arrive.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.FindInDetailByDoctorIdAndCreateDateRequest;
import com.syteza.ngaridoctor.http.response.FindInDetailByDoctorIdAndCreateDateResponse;
import com.syteza.ngaridoctor.settings.data.DetailRevenueListAdapter;

import eh.entity.base.DoctorAccountDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 收入明细
 */
public class DetailRevenueListActivity extends SysFragmentActivity {

    /**
     * Month as "yy/MM". The heading and the date range both split it on "/" and put "20" in front
     * of the year part.
     */
    private String month;
    private double totalRevenuePerMonth;
    private TextView monthRevenueText;
    private TextView totalRevenueText;
    private DetailRevenueListAdapter adapter;
    private Date startDate;
    private Date endDate;
    /**
     * Records shown in the list. Created once in onCreate, then cleared and refilled on every
     * onResume.
     */
    private List<DoctorAccountDetail> details;
    private ScrollView scrollView;
    private LinearLayoutManager layoutManager;


    public static void start(Context context, String month, double totalRevenuePerMonth) {
        Intent intent = new Intent(context, DetailRevenueListActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("totalRevenuePerMonth", totalRevenuePerMonth);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_detail_revenue_list, R.id.topbar_fragment, -1);

        scrollView = (ScrollView) findViewById(R.id.scrollview);
        monthRevenueText = (TextView) findViewById(R.id.benyueshouru);
        // split[0] is the two-digit year and split[1] the month. The heading is "20" plus the
        // year, the year label, the month, the month label and the revenue label.
        String[] split = String.valueOf(month).split("/");
        monthRevenueText.setText("20" + String.valueOf(split[0] + getText(R.string.year) + split[1] + getText(R.string.month) + getString(R.string.ngr_settings_revenue_shouru)));
        totalRevenueText = (TextView) findViewById(R.id.remain);
        // The total from the intent, shown with two decimals.
        totalRevenueText.setText(NumberFormatUtils.formatTwoDecimals(totalRevenuePerMonth));
        details = new ArrayList<>();
        setupList(details);
    }


    @Override
    public void onResume() {
        super.onResume();

        String[] split = String.valueOf(month).split("/");
        // Months between the chosen month and the current one, adding twelve for each year of
        // difference. For example, month 11 viewed in month 1 of the next year gives 1 - 11 + 1 *
        // 12 = 2, and the current month gives 0.
        int monthTemp = DateUtils.getCurrentMonth() - Integer.valueOf(split[1])+(DateUtils.getCurrentYear()-Integer.valueOf("20"+split[0]))*12;
        // The requested range runs from getStartOfMonthsAgo(n + 1) to getEndOfMonthsAgo(n), with n
        // from the line above.
        startDate = DateUtils.getStartOfMonthsAgo(monthTemp+1);
        endDate = DateUtils.getEndOfMonthsAgo(monthTemp);
        // Emptied before each request, so coming back to the screen reloads the records instead of
        // adding them a second time.
        details.clear();
        FindInDetailByDoctorIdAndCreateDateRequest request = new FindInDetailByDoctorIdAndCreateDateRequest();
        // Records are asked for by the doctor id of the logged-in session. Both range bounds are
        // sent as "yyyy-MM-dd HH:mm:ss" text.
        request.uid = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId();
        request.startTime = DateUtils.formatWithPattern(startDate, "yyyy-MM-dd HH:mm:ss");
        request.endTime = DateUtils.formatWithPattern(endDate, "yyyy-MM-dd HH:mm:ss");
        JsonHttpUtil.postRequest(request, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                FindInDetailByDoctorIdAndCreateDateResponse response = (FindInDetailByDoctorIdAndCreateDateResponse) serializable;
                // An empty response adds nothing, but the adapter is still notified, so the
                // cleared list shows as empty.
                if(response.size()>0) {
                    details.addAll(response);
                }
                adapter.notifyDataSetChanged();
                scrollView.smoothScrollTo(0, 20);
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int code, String msg) {
                // On failure a short toast appears, and the list stays empty because it was
                // cleared before the request.
                ToastHelper.showInContext(DetailRevenueListActivity.this, getString(R.string.ngr_settings_general_error), Config.shortTimeout);
            }
        });
    }

    /**
     * Sets up the record list: a FullyLinearLayoutManager, one-pixel-style dividers in the divider
     * colour, and an adapter built over the given list with the monthly item layout.
     */
    private void setupList(List<DoctorAccountDetail> list) {
        RecyclerView recyclerView = (RecyclerView) findViewById(android.R.id.list);
        layoutManager = new FullyLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(
                this, 1, getResources().getColor(R.color
                .horizontalDivider));
        recyclerView.addItemDecoration(divider);
        adapter = new DetailRevenueListAdapter<DoctorAccountDetail>(list, R.layout.ngr_settings_item_month_detail_revenue);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void resloveIntent(Intent intent) {
        month = intent.getStringExtra("month");
        // A missing total shows as 0.00.
        totalRevenuePerMonth = intent.getDoubleExtra("totalRevenuePerMonth", 0.00);
    }

    @Override
    public Object getInstanceParam(Object obj) {
        // Only the top bar fragment gets a parameter: its layout, the white back icon and the
        // revenue details title. Any other fragment gets null.
        if (obj.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam param = new TopbarFragment.TopbarParam();
            param.setLayoutId(R.layout.fragment_bar_top_1);
            param.setLeftId(R.drawable.ngr_entrysource_back_white);
            param.setText(getResources().getText(R.string.ngr_settings_revenue_shourumingxi).toString());
            return param;
        }
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void handle(View v, Object obj) {
        // The top bar's left button closes the screen.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }

    }

}
