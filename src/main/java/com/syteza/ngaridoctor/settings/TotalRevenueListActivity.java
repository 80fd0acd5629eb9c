/*
 * Shows accumulated income: the account balance, a chart fragment fed with monthly and per-type
 * income, and a list of months in reverse order. start packs the account and both lists into an
 * intent. resloveIntent is where they are read back, and onCreate uses incomeByMonths right after
 * the four-argument super.onCreate returns, so the fields must be set by then. getInstanceParam
 * supplies setup objects for the top bar and chart fragments. Tapping a month opens
 * DetailRevenueListActivity with that month's label and amount.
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

import com.android.sys.component.SysFragment;
import com.android.sys.component.SysFragmentActivity;
import com.android.sys.component.adapter.BaseRecyclerViewAdapter;
import com.android.sys.component.refreshlistview.DividerItemDecoration;
import com.android.sys.component.refreshlistview.FullyLinearLayoutManager;
import com.android.sys.utils.NumberFormatUtils;
import com.syteza.ngaridoctor.fragment.TopbarFragment;
import com.syteza.ngaridoctor.settings.data.MonthRevenueListAdapter;

import eh.entity.base.DoctorAccount;

import java.util.ArrayList;

public class TotalRevenueListActivity extends SysFragmentActivity {
    /** 账户信息 */
    private DoctorAccount             account;
    private TextView                  remainView;
    private ScrollView                scrollView;
    private ArrayList<Object[]>       incomeByMonths;
    private ArrayList<Object[]>       incomeByType;
    private ArrayList<Object[]>       reversedMonths;
    private LinearLayoutManager       layoutManager;
    private RevenuePictureFragment    revenuePictureFragment;

    /**
     * The lists travel as serializable extras, so every element of each Object[] must be
     * serializable too. Month entries are read as [label, Double amount].
     */
    public static void start(Context context, DoctorAccount currentAccount, ArrayList<Object[]> incomeByMonths,
            ArrayList<Object[]> incomeByType) {
        Intent intent = new Intent(context, TotalRevenueListActivity.class);
        intent.putExtra("account", currentAccount);
        intent.putExtra("incomeByMonths", incomeByMonths);
        intent.putExtra("incomeByType", incomeByType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.ngr_settings_activity_total_revenue_list,
            R.id.topbar_fragment, -1);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        // 逆序显示
        int length = incomeByMonths.size();
        // Reverses the order, e.g. [A, B, C] becomes [C, B, A]: with length 3, i=0 takes index 2.
        // incomeByMonths must be non-null here.
        reversedMonths = new ArrayList<Object[]>(length);
        for (int i = 0; i < length; i++) {
            reversedMonths.add(incomeByMonths.get(length - i - 1));
        }
        // The chart fragment is declared in the layout and found by id; its data arrives through
        // getInstanceParam.
        revenuePictureFragment = (RevenuePictureFragment) mFragmentManager.findFragmentById(R.id.revenue_picture_fragment);
        remainView = (TextView) findViewById(R.id.remain);
        showRemain();
        setupList(reversedMonths);
        // Scrolls to y=20.
        scrollView.smoothScrollTo(0, 20);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示账户余额
     */
    private void showRemain() {
        // A missing account shows "0.00"; otherwise the income is turned into a float and
        // formatted.
        if (account != null) {
            remainView.setText(NumberFormatUtils.formatFloat(account.getInCome().floatValue()));
        }
        else {
            remainView.setText("0.00");
        }
    }

    /**
     * 加载列表
     */
    private void setupList(ArrayList<Object[]> dataList) {
        RecyclerView monthRecyclerView = (RecyclerView) findViewById(R.id.list);
        // 设置布局管理器
        layoutManager = new FullyLinearLayoutManager(this);
        monthRecyclerView.setLayoutManager(layoutManager);
        // 设置item动画
        monthRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter's list is not changed after setup, so the fixed-size hint holds.
        monthRecyclerView.setHasFixedSize(true);
        // 添加分割线
        monthRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
            getResources().getColor(R.color.horizontalDivider)));
        MonthRevenueListAdapter adapter = new MonthRevenueListAdapter<Object[]>(dataList,
                R.layout.ngr_settings_item_month_revenue);

        monthRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<Object[]>() {

            @Override
            public void onItemClick(View view, int position, Object[] object) {
                openDetail(view, position, (Object[]) object);

            }

            public void openDetail(View view, int position, Object[] object) {
                // Looks the entry up in reversedMonths by position instead of using the passed
                // object. Both refer to the same list given to the adapter, so they match. obj[1]
                // must be a Double or the cast throws ClassCastException.
                Object[] obj = reversedMonths.get(position);
                DetailRevenueListActivity.start(TotalRevenueListActivity.this,
                    String.valueOf(obj[0]), (Double) obj[1]);
            }
        });
    }

    @Override
    public Object getInstanceParam(Object object) {
        // Fragments are matched by exact class; any other fragment gets null.
        SysFragment.SysFragmentParam param = null;
        if (object.getClass() == TopbarFragment.class) {
            TopbarFragment.TopbarParam commonParam = new TopbarFragment.TopbarParam();
            commonParam.setLayoutId(R.layout.fragment_bar_top_1);
            commonParam.setLeftId(R.drawable.ngr_entrysource_back_white);
            commonParam.setText(this.getResources().getText(R.string.ngr_settings_revenue_leijishouru)
                .toString());
            param = commonParam;
        }
        else if (object.getClass() == RevenuePictureFragment.class) {
            RevenuePictureFragment.RevenuePictureParam revenueParam = new RevenuePictureFragment.RevenuePictureParam();
            revenueParam.setLayoutId(R.layout.ngr_settings_fragment_revenue_picture);
            // The chart gets the months in their original order, not the reversed one.
            revenueParam.setIncomeByType(incomeByType);
            revenueParam.setIncomeByMonths(incomeByMonths);
            param = revenueParam;
        }
        return param;
    }

    @Override
    public void resloveIntent(Intent intent) {
        // All three extras may be null if the screen was started without them; only account is
        // checked for null later.
        account = (DoctorAccount) intent.getSerializableExtra("account");
        incomeByMonths = (ArrayList<Object[]>) intent.getSerializableExtra("incomeByMonths");
        incomeByType = (ArrayList<Object[]>) intent.getSerializableExtra("incomeByType");
    }

    @Override
    public void handle(View v, Object data) {
        // Only the top bar's left button is handled, and it closes the screen.
        if (v != null && v.getId() == R.id.left) {
            super.finish();
        }
    }

    /**
     * Clicks are handled through handle, so this stays empty.
     */
    @Override
    public void onClick(View v) {

    }

}
