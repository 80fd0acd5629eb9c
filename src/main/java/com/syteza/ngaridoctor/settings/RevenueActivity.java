/*
 * Fills the doctor's revenue home screen: balance, total income, total withdrawals and this
 * month's income, plus a chart fragment. Each onResume sends five independent requests: the
 * account record, per-day and per-type totals for the current month, and per-month and per-type
 * totals from the doctor's creation date to the end of this month. Each callback stores its result
 * in a field, may pass it to RevenuePictureFragment, and then calls refreshSummary. refreshSummary
 * redraws the figures from whichever fields are filled so far, so the display does not depend on
 * which response comes first. The monthly and total lists are passed to TotalRevenueListActivity
 * when the income row is tapped.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.d.JsonHttpUtil;
import com.android.sys.component.j.ToastHelper;
import com.android.sys.http.ResponseHandler;
import com.android.sys.utils.DateUtils;
import com.android.sys.utils.NumberFormatUtils;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.http.request.GetDoctorAccountById;
import com.syteza.ngaridoctor.http.response_legency.BaseResponse1;
import com.syteza.ngaridoctor.settings.request.AccountTotalByDayRequest;
import com.syteza.ngaridoctor.settings.request.AccountTotalByMonthRequest;
import com.syteza.ngaridoctor.settings.request.AccountTotalByTypeRequest;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.http.ResponseInfo;

import eh.entity.base.DoctorAccount;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 收入首页
 */
@Route(path = "/settings/revenue")
public class RevenueActivity extends SysFragmentActivity {
    private TextView                     remainView;
    private TextView                     incomeView;
    private TextView                     withdrawView;
    private TextView                     monthRevenueView;
    /**
     * Null until the account request succeeds; while it is null, refreshSummary shows 0.00 for
     * balance, income and withdrawals.
     */
    private DoctorAccount                doctorAccount;
    /**
     * Per-type totals for the current month, replaced by each response and handed to the picture
     * fragment.
     */
    private ArrayList<Object[]>          revenueRecords;
    /**
     * Pairs of date suffix and amount for the current month, cleared and rebuilt on each chart
     * response.
     */
    private ArrayList<Object[]> revenueChartData;
    /**
     * One {yy/MM, amount} pair per month from createDate to now, oldest first; refreshSummary
     * reads the last entry as this month's income.
     */
    private ArrayList<Object[]> monthlyRevenues;
    /**
     * Per-type totals since createDate. Nothing here displays them; they are only passed on to
     * TotalRevenueListActivity.
     */
    private ArrayList<Object[]> totalRevenues;
    private RevenuePictureFragment pictureFragment;
    /**
     * Reused across several steps. onResume sets it first to this month's start and then to
     * createDate, and monthlyRevenueCallback overwrites it while building labels, so its value
     * only holds right after each assignment.
     */
    private String startDate;
    private String endDate;
    /**
     * Stays 8 only if monthsBetween throws in onCreate.
     */
    private int    monthCount = 8;

    /**
     * Used when the logged-in doctor has no creation date. It sets the start of the long-range
     * requests and the basis of monthCount.
     */
    private String createDate = "2015-01-01";//医生创建时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_revenue, R.id.topbar_fragment, -1);
        revenueChartData = new ArrayList<>();
        revenueRecords = new ArrayList<>();
        monthlyRevenues = new ArrayList<>();
        totalRevenues = new ArrayList<>();
        // Taken from the layout given to super.onCreate. The callbacks call it without a null
        // check.
        pictureFragment = (RevenuePictureFragment) mFragmentManager.findFragmentById(R.id.revenue_picture_fragment);

        remainView = (TextView) findViewById(R.id.remain);
        incomeView = (TextView) findViewById(R.id.income);
        withdrawView = (TextView) findViewById(R.id.withdraw);
        monthRevenueView = (TextView) findViewById(R.id.revenue_this_month);

        if (!StringUtils.isEmpty(AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getCreateDt())) {
            createDate = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getCreateDt();
        }
        try {
            // If monthsBetween gives 2, the monthly callback builds 3 labels: the current month
            // and the two before it.
            monthCount = DateUtils.monthsBetween(createDate, DateUtils.getCurrentDate(), "yyyy-MM-dd");
        } catch (Exception e) {

            e.printStackTrace();
        }
        // These are the three ids that onClick handles.
        setClickableItems(new int[]{R.id.layout_leijishouru, R.id.layout_leijitixian, R.id.btn_redraw});
    }

    /**
     * Posts the doctor id as a string. Success stores the account and redraws the summary; failure
     * only toasts and keeps any earlier account.
     */
    private void loadDoctorAccount() {
        GetDoctorAccountById rs = new GetDoctorAccountById();
        rs.doctorId = AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId() + "";
        JsonHttpUtil.postRequest(rs, new JsonHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(Serializable serializable) {
                doctorAccount = (DoctorAccount) serializable;
                refreshSummary();
            }
        }, new JsonHttpUtil.FailCallback() {
            @Override
            public void onFail(int i, String s) {
                ToastHelper.showInContext(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortTimeout);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // All five requests are sent again on every resume, not only on create.
        loadDoctorAccount();
        // Bounds of the current month, used by the day and current-month type requests, which
        // receive these strings when they are constructed.
        startDate = DateUtils.formatWithPattern(DateUtils.getStartOfMonth(), "yyyy-MM-dd HH:mm:ss");
        endDate = DateUtils.formatWithPattern(DateUtils.getEndOfMonth(), "yyyy-MM-dd HH:mm:ss");
        AccountTotalByDayRequest chartPostRequest = new AccountTotalByDayRequest(this,
                AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId(), startDate, endDate);
        chartPostRequest.setSuccessListener(chartCallback);
        chartPostRequest.execute();

        // Same request type as totalPostRequest but for this month only; its result feeds the
        // picture fragment, while the other's is passed on to TotalRevenueListActivity.
        AccountTotalByTypeRequest leftPostRequest = new AccountTotalByTypeRequest(this,
                AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId(), startDate, endDate);
        leftPostRequest.setSuccessListener(revenueRecordsCallback);
        leftPostRequest.execute();

        // From here startDate is the doctor's creation date while endDate stays the end of this
        // month. The two requests above have already been given the month-start string.
        startDate = DateUtils.formatWithPattern(DateUtils.parseDate(createDate), "yyyy-MM-dd HH:mm:ss");
        AccountTotalByMonthRequest rightPostRequest = new AccountTotalByMonthRequest(this,
                AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId(), startDate, endDate);
        rightPostRequest.setSuccessListener(monthlyRevenueCallback);
        rightPostRequest.execute();

        AccountTotalByTypeRequest totalPostRequest = new AccountTotalByTypeRequest(this,
                AppSession.getInstance().getLoginUser().getBody().getProperties().getDoctor().getDoctorId(), startDate, endDate);
        totalPostRequest.setSuccessListener(totalRevenueCallback);
        totalPostRequest.execute();
    }


    /**
     * Handles the current-month per-type request. The body replaces revenueRecords and goes
     * straight to the picture fragment.
     */
    private ResponseHandler.SuccessListener revenueRecordsCallback = new ResponseHandler.SuccessListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                // Same raw substring test as the other callbacks. A body that fails it gets a
                // toast, while parse exceptions below are only printed, with no toast.
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    // Sets the format on the mapper held in Config before parsing, and it stays
                    // set there afterwards.
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 response = objectMapper.readValue(responseInfo.result, BaseResponse1.class);
                    revenueRecords = (ArrayList<Object[]>) response.getBody();

                    pictureFragment.setIncomeByType2(revenueRecords);
                    refreshSummary();
                } else {
                    ToastHelper.showInContext(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the per-day request for the current month and passes the pairs to the picture
     * fragment.
     */
    private ResponseHandler.SuccessListener chartCallback = new ResponseHandler.SuccessListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 response = objectMapper.readValue(responseInfo.result, BaseResponse1.class);
                    ArrayList<Object[]> body = (ArrayList<Object[]>) response.getBody();
                    revenueChartData.clear();
                    if (body != null && body.size() > 0) {
                        int size = body.size();
                        for (int i = 0; i < size; i++) {
                            String dateString = String.valueOf(body.get(i)[0]);
                            // Keeps the text after the last '-' of the row's first column, so a
                            // key ending in -07 becomes 07. With no '-' present, lastIndexOf gives
                            // -1 and the whole string is kept.
                            String month = dateString.substring(dateString.lastIndexOf('-') + 1, dateString.length());
                            Object[] data = new Object[]{month, body.get(i)[1]};
                            revenueChartData.add(data);
                        }
                    }
                    // Runs even for an empty body, so the fragment receives the cleared list
                    // instead of the previous chart data.
                    pictureFragment.setIncomeByMonths2(revenueChartData);
                    refreshSummary();
                } else {
                    ToastHelper.showInContext(RevenueActivity.this, getString(R.string.ngr_settings_general_error), Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles the per-type request since createDate. The list is only stored, for the income-row
     * tap; refreshSummary does not read it.
     */
    private ResponseHandler.SuccessListener totalRevenueCallback = new ResponseHandler.SuccessListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 response = objectMapper.readValue(responseInfo.result, BaseResponse1.class);
                    totalRevenues = (ArrayList<Object[]>) response.getBody();
                    refreshSummary();
                } else {
                    ToastHelper.showInContext(RevenueActivity.this,
                            getString(R.string.ngr_settings_general_error), Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns the per-month totals into a gap-free month series ending with the current month.
     */
    private ResponseHandler.SuccessListener monthlyRevenueCallback = new ResponseHandler.SuccessListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void processSuccess(ResponseInfo<String> responseInfo) {
            ObjectMapper objectMapper = Config.jsonMapper;
            try {
                if (responseInfo.result.indexOf("\"code\":200") != -1) {
                    objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
                    BaseResponse1 response = objectMapper.readValue(responseInfo.result, BaseResponse1.class);
                    ArrayList<Object[]> body = (ArrayList<Object[]>) response.getBody();
                    // A null or empty body keeps the previous monthlyRevenues, because the clear
                    // happens only inside this branch.
                    if (body != null && body.size() > 0) {
                        int size = body.size();
                        monthlyRevenues.clear();
                        // 从创建月份到本月逐月汇总，无记录的月份补 0
                        for (int j = 0; j <= monthCount; j++) {
                            // j == monthCount is the current month. Other values step back
                            // monthCount - j months, so j = 0 is the oldest month.
                            if (j == monthCount) {
                                startDate = DateUtils.formatWithPattern(DateUtils.getStartOfMonth(), "yyyy-MM-dd HH:mm:ss");
                            } else
                                startDate = DateUtils.formatWithPattern(DateUtils.getStartOfMonthsAgo(monthCount - j), "yyyy-MM-dd HH:mm:ss");
                            // For a timestamp in yyyy-MM-dd HH:mm:ss form, substring(2,4) is yy
                            // and substring(5,7) is MM, giving a yy/MM label.
                            String aggregateMonth = startDate.substring(2, 4) + "/" + startDate.substring(5, 7);
                            boolean isFind = false;
                            for (int i = 0; i < size; i++) {
                                String dateString = (String) body.get(i)[0];
                                // A key of length 6 has a one-digit month (yyyy-M) and gets a
                                // leading 0; longer keys take two digits from positions 5 and 6.
                                // Both forms then compare equal to aggregateMonth.
                                String month = dateString.substring(2, 4) + "/" + (dateString.length() == 6 ? "0" + dateString.substring(5, 6) : dateString.substring(5, 7));
                                if (aggregateMonth.equals(month)) {
                                    Object[] data = new Object[]{aggregateMonth, body.get(i)[1]};
                                    monthlyRevenues.add(data);
                                    isFind = true;
                                    // The first matching row wins, and later rows for the same
                                    // month are ignored.
                                    break;
                                }
                            }
                            if (!isFind) {
                                // A month with no row gets 0.0, so a rebuilt list always has
                                // monthCount + 1 entries.
                                Object[] data = new Object[]{aggregateMonth, 0.0};
                                monthlyRevenues.add(data);
                            }
                        }
                    }
                    refreshSummary();
                } else {
                    ToastHelper.showInContext(RevenueActivity.this,
                            getString(R.string.ngr_settings_general_error), Config.shortTimeout);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Can be called before any data arrives. Each part falls back to 0.00 until its field is
     * filled.
     */
    private void refreshSummary() {
        if (doctorAccount != null) {
            //余额为InCome-PayOut
            float currentAmt = doctorAccount.getInCome().floatValue() - doctorAccount.getPayOut().floatValue();
            // Computed in float, so income 150 and payout 50.25 give 99.75 before formatting.
            remainView.setText(NumberFormatUtils.formatFloat(currentAmt));
            incomeView.setText(NumberFormatUtils.formatFloat(doctorAccount.getInCome().floatValue()));
            withdrawView.setText(NumberFormatUtils.formatFloat(doctorAccount.getPayOut().floatValue()));
        } else {
            remainView.setText("0.00");
            incomeView.setText("0.00");
            withdrawView.setText("0.00");
        }
        if (monthlyRevenues != null && monthlyRevenues.size() > 0) {
            int size = monthlyRevenues.size();
            // The last entry comes from the j == monthCount pass of the monthly loop. The cast
            // expects a Double, which the 0.0 fill provides.
            double monthRevenue = (Double) monthlyRevenues.get(size - 1)[1];
            monthRevenueView.setText(NumberFormatUtils.formatTwoDecimals(monthRevenue));
        } else {
            monthRevenueView.setText("0.00");
        }
    }

    @Override
    public void handle(View view, Object o) {
        // Of the top bar, the left button closes the screen and the right text opens
        // PayWaysActivity.
        if (null != view && view.getId() == R.id.left) {//左按钮
            super.finish();
        } else if (null != view && view.getId() == R.id.righttext) {//账户绑定
            startActivity(new android.content.Intent(this, PayWaysActivity.class));
        }
    }

    @Override
    public Object getInstanceParam(Object clazz) {
        // Chooses params by the fragment's runtime class; any other fragment gets null.
        SysFragment.SysFragmentParam param = null;
        if (clazz.getClass() == TopbarFragment.class) {
            param = new TopbarFragment.TopbarParam();
            ((TopbarFragment.TopbarParam) param).setLayoutId(R.layout.fragment_bar_top_1);
            ((TopbarFragment.TopbarParam) param).setLeftId(R.drawable.ngr_entrysource_back_white);
            ((TopbarFragment.TopbarParam) param).setText(getResources().getText(R.string.ngr_settings_my_revenue).toString());
            ((TopbarFragment.TopbarParam) param).setRightText(getResources().getText(R.string.ngr_settings_revenue_zhanghubangding).toString());
        } else if (clazz.getClass() == RevenuePictureFragment.class) {
            param = new RevenuePictureFragment.RevenuePictureParam();
            ((RevenuePictureFragment.RevenuePictureParam) param).setLayoutId(R.layout.ngr_settings_fragment_revenue_picture);
        }
        return param;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.layout_leijishouru) {//累计收入
            // Passes the fields as they are at tap time. Before the responses arrive,
            // doctorAccount may be null and the lists empty or left over from an earlier resume.
            TotalRevenueListActivity.start(RevenueActivity.this, doctorAccount, monthlyRevenues, totalRevenues);
        } else if (viewId == R.id.layout_leijitixian) {//累计提现
            RedrawDetailListActivity.start(this);
        } else if (viewId == R.id.btn_redraw) {//暂不支持兑换
            // btn_redraw only shows a short toast.
            ToastHelper.showShort("暂不支持兑换");
        }
    }

    @Override
    public void resloveIntent(Intent intent) {

    }
}
