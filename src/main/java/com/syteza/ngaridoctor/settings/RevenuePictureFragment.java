/*
 * Draws one of two revenue charts into a single shared chart container: a composition chart built
 * from per-service income rows, or a trend chart built from per-month income rows. init takes both
 * row lists from a RevenuePictureParam. onCreateView finds the two tab layouts and their labels,
 * and draws the composition chart when its data exists. onClick then switches between the charts.
 * Each draw method replaces the container's children with a new GraphicalView from
 * RevenueChartFactory and flips the selected state of the two labels, so one label reads as
 * selected after each draw; of the public setters, only the type setter redraws.
 */
package com.syteza.ngaridoctor.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.sys.component.SysFragment;
import com.android.sys.utils.NumberFormatUtils;

import java.util.ArrayList;

public class RevenuePictureFragment extends SysFragment {

    private RelativeLayout incomeCompositionLayout;
    private RelativeLayout incomeTrendLayout;
    private TextView incomeTrendText;
    private TextView incomeCompositionText;
    private View rootView;

    private ArrayList<Object[]> incomeByMonths;//各月收入流水数据
    private ArrayList<Object[]> incomeByType;//各服务收入数据


    /**
     * Holds whichever chart was drawn last; each draw overwrites it.
     */
    private org.achartengine.GraphicalView chartView;

    @Override
    protected void init(Object initData) {
        // The cast means callers must pass a RevenuePictureParam; its layout id becomes the value
        // getLayoutResource returns.
        RevenuePictureParam param = (RevenuePictureParam) initData;
        this.layoutId = param.getLayoutId();
        incomeByMonths = param.getIncomeByMonths();
        incomeByType = param.getIncomeByType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        incomeCompositionLayout = (RelativeLayout) rootView.findViewById(R.id.layout_shourugoucheng);
        incomeTrendLayout = (RelativeLayout) rootView.findViewById(R.id.layout_shouruqushi);
        incomeTrendText = (TextView) rootView.findViewById(R.id.revenue_shouruqushi);
        incomeCompositionText = (TextView) rootView.findViewById(R.id.revenue_shourugoucheng);

        // Both tab layouts send taps to onClick, which picks the chart by view id.
        setClickableItems(new int[]{R.id.layout_shourugoucheng, R.id.layout_shouruqushi});
        // The composition chart is the default view; with no type data the container stays empty
        // until a tab is tapped.
        if (null != incomeByType) {
            showCompositionChart();
        }
        return rootView;
    }

    @Override
    public int getLayoutResource() {
        return layoutId;
    }

    /**
     * Stores new month data without redrawing, so the trend chart shows it only on the next tap on
     * the trend tab.
     */
    public void setIncomeByMonths2(ArrayList<Object[]> incomeByMonths) {
        this.incomeByMonths = incomeByMonths;//个月的流水数据
    }

    /**
     * Redraws at once using rootView and the label views, so this must be called only after
     * onCreateView has run.
     */
    public void setIncomeByType2(ArrayList<Object[]> incomeByType) {
        this.incomeByType = incomeByType;
        showCompositionChart();
    }

    private void showTrendChart() {
        // Without month data nothing changes, and the current chart and label selection stay as
        // they were.
        if (null == incomeByMonths) {
            return;
        }
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.chartview);

        RevenueChartFactory.getInstance();
        chartView = (org.achartengine.GraphicalView) RevenueChartFactory.createTrendChart(mActivity, (incomeByMonths), "");
        // Clearing first keeps exactly one chart in the shared container.
        layout.removeAllViews();
        layout.addView(chartView);
        incomeTrendText.setSelected(true);
        incomeCompositionText.setSelected(false);
    }

    private void showCompositionChart() {
        if (null == incomeByType) {
            return;
        }
        double shipinghuizhensum = 0;
        double dianhuahuizhensum = 0;
        double tuwenzixunsum = 0;
        double yuyuegongyuesum = 0;
        double jiakangyi = 0;
        double qitashouruSum = 0;
        double mindExpresssum = 0;
        double sum2 = 0;
        // Sum the amount (index 3) of each row by its service type (index 0)
        for (int i = 0; i < incomeByType.size(); i++) {
            // Each row must hold an Integer at index 0 and a Double at index 3, or the casts
            // throw. Type ids outside the eight cases are skipped, so their income appears in no
            // slice. For example, rows with ids 1, 1 and 9 and amounts 50.0, 30.0 and 20.0 give
            // shipinghuizhensum 80.0 and qitashouruSum 20.0, while every other sum stays 0.
            int id = (Integer) incomeByType.get(i)[0];
            switch (id) {
                case 1:
                    shipinghuizhensum += (Double) incomeByType.get(i)[3];
                    break;
                case 2:
                    dianhuahuizhensum += (Double) incomeByType.get(i)[3];
                    break;
                case 3:
                    tuwenzixunsum += (Double) incomeByType.get(i)[3];
                    break;
                case 4:
                    yuyuegongyuesum += (Double) incomeByType.get(i)[3];
                    break;
                case 5:
                    jiakangyi += (Double) incomeByType.get(i)[3];
                    break;
                case 9:
                    qitashouruSum += (Double) incomeByType.get(i)[3];
                    break;
                case 20:
                    mindExpresssum += (Double) incomeByType.get(i)[3];
                    break;
                case 27:
                    sum2 += (Double) incomeByType.get(i)[3];
                    break;
            }
        }
        ArrayList<ChartSlice> values = new ArrayList<ChartSlice>();

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.chartview);

        // Only sums above zero become slices, so types with a zero or negative total drop out of
        // the chart. Each label is the type's text followed by the formatted sum, and slices are
        // added in a fixed order, each with its own fixed colour. In the example above, two slices
        // result: the transfer label with 80.0 and the other label with 20.0.
        ChartSlice slice = new ChartSlice();
        if (shipinghuizhensum > 0) {
            slice.setLabel(getString(R.string.ngr_settings_revenue_type_transfer) + " " + NumberFormatUtils.format(shipinghuizhensum));
            slice.setValue(shipinghuizhensum);
            slice.setColor("#89aafe");//淡蓝
            values.add(slice);
        }

        if (dianhuahuizhensum > 0) {
            slice = new ChartSlice();
            slice.setLabel(getString(R.string.ngr_settings_revenue_type_meetclinic) + " " + NumberFormatUtils.format(dianhuahuizhensum));
            slice.setValue(dianhuahuizhensum);
            slice.setColor("#56e8d4");//绿色
            values.add(slice);
        }
        if (tuwenzixunsum > 0) {
            slice = new ChartSlice();
            slice.setLabel(getString(R.string.ngr_settings_revenue_type_inquire) + " " + NumberFormatUtils.format(tuwenzixunsum));
            slice.setValue(tuwenzixunsum);
            slice.setColor("#84d4fd");
            values.add(slice);
        }
        if (yuyuegongyuesum > 0) {
            slice = new ChartSlice();
            slice.setLabel(getString(R.string.ngr_settings_revenue_type_appoint) + " " + NumberFormatUtils.format(yuyuegongyuesum));
            slice.setValue(yuyuegongyuesum);
            slice.setColor("#ab96fa");//淡紫
            values.add(slice);
        }
        if (jiakangyi > 0) {
            slice = new ChartSlice();
            slice.setLabel(getString(R.string.ngr_settings_revenue_type_cloud) + " " + NumberFormatUtils.format(jiakangyi));
            slice.setValue(jiakangyi);
            slice.setColor("#d396fa");//淡紫
            values.add(slice);
        }
        if (qitashouruSum > 0) {
            slice = new ChartSlice();
            slice.setLabel(getString(R.string.ngr_settings_revenue_type_other) + " " + NumberFormatUtils.format(qitashouruSum));//其他
            slice.setValue(qitashouruSum);
            slice.setColor("#c4f2bd");
            values.add(slice);
        }
        if (mindExpresssum > 0) {
            slice = new ChartSlice();
            slice.setLabel("我的心意" + " " + NumberFormatUtils.format(mindExpresssum));// 心意
            slice.setValue(mindExpresssum);
            slice.setColor("#feac8f");
            values.add(slice);
        }
        if (sum2 > 0) {
            slice = new ChartSlice();
            slice.setLabel("直播" + " " + NumberFormatUtils.format(sum2));
            slice.setValue(sum2);
            slice.setColor("#FEC049");
            values.add(slice);
        }
        RevenueChartFactory.getInstance();
        // If every sum is zero, the factory receives an empty list.
        chartView = (org.achartengine.GraphicalView) RevenueChartFactory.createCompositionChart(mActivity, values);
        layout.removeAllViews();
        layout.addView(chartView);
        incomeTrendText.setSelected(false);
        incomeCompositionText.setSelected(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        // Taps on any other clickable view reach only super.onClick.
        if (i == R.id.layout_shouruqushi) {
            showTrendChart();
        } else if (i == R.id.layout_shourugoucheng) {
            showCompositionChart();

        }
    }

    /**
     * Carries the layout id, inherited from SysFragmentParam, and both row lists into init; the
     * serialVersionUID ties it to Java serialization through its parent.
     */
    public static class RevenuePictureParam extends SysFragmentParam {

        private static final long serialVersionUID = -794082040425441530L;

        private ArrayList<Object[]> mIncomeByMonths;
        private ArrayList<Object[]> incomeByType;


        public void setIncomeByMonths(ArrayList<Object[]> incomeByMonths) {
            mIncomeByMonths = incomeByMonths;
        }

        public ArrayList<Object[]> getIncomeByMonths() {
            return mIncomeByMonths;
        }


        public void setIncomeByType(ArrayList<Object[]> incomeByType) {
            this.incomeByType = incomeByType;
        }

        public ArrayList<Object[]> getIncomeByType() {
            return incomeByType;
        }


    }
}
