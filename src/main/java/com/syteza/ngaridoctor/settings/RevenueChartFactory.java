/*
 * Each chart is a GraphicalView whose anonymous AbstractChart draws straight onto the canvas with
 * Paint calls rather than through an achartengine renderer. The trend chart copies its rows into
 * two parallel lists when it is built. The composition chart keeps the list it is given and
 * re-reads it on every draw. All spacing is in multiples of a text size given in sp, so the layout
 * scales with the user's font setting. sized then makes every view full width and 220 dp high.
 */
package com.syteza.ngaridoctor.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.sys.component.SysFragmentActivity;
import com.android.sys.utils.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.AbstractChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the two income charts of RevenuePictureFragment: the trend chart (one point per month,
 * rows [month label, amount]) and the composition chart (one pie slice per service).
 */
public class RevenueChartFactory {
    private static final int CHART_HEIGHT_DP = 220;
    private static final int LINE_COLOR = 0xFF2F8FE8;
    private static final int AXIS_COLOR = 0xFFB0B0B0;
    private static final int TEXT_COLOR = 0xFF666666;

    /**
     * The factory keeps no state, and both builders are static, so this instance is not needed to
     * make a chart.
     */
    private static RevenueChartFactory instance;

    public static synchronized RevenueChartFactory getInstance() {
        if (instance == null) {
            instance = new RevenueChartFactory();
        }
        return instance;
    }

    /**
     * A line chart of the monthly income. Each row is [month label, amount]; the title is drawn
     * above the chart when not empty.
     */
    public static GraphicalView createTrendChart(SysFragmentActivity activity, ArrayList<Object[]> incomeByMonths, String title) {
        final List<String> labels = new ArrayList<>();
        final List<Double> amounts = new ArrayList<>();
        if (incomeByMonths != null) {
            for (Object[] row : incomeByMonths) {
                labels.add(String.valueOf(row[0]));
                // The amount is parsed from its string form, so a number or a numeric string both
                // work, while a non-numeric value throws when the chart is built; null counts as
                // 0. Each row needs at least two elements.
                amounts.add(row[1] == null ? 0d : Double.parseDouble(String.valueOf(row[1])));
            }
        }
        final float textSize = sp(activity, 11);
        final String chartTitle = title;
        return sized(activity, new GraphicalView(activity, new AbstractChart() {
            @Override
            public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
                paint.setTextSize(textSize);
                // Two text heights are kept above the plot for the maximum label; a title pushes
                // the plot down by 1.5 more.
                float top = y + textSize * 2;
                if (chartTitle != null && chartTitle.length() > 0) {
                    paint.setColor(TEXT_COLOR);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawText(chartTitle, x + textSize, y + textSize * 1.5f, paint);
                    top += textSize * 1.5f;
                }
                float bottom = y + height - textSize * 2;
                // Four text sizes on the left leave room for the maximum amount, and two at the
                // bottom leave room for the month labels.
                float left = x + textSize * 4;
                float right = x + width - textSize * 2;
                paint.setColor(AXIS_COLOR);
                paint.setStrokeWidth(1);
                canvas.drawLine(left, bottom, right, bottom, paint);
                canvas.drawLine(left, top, left, bottom, paint);
                int n = amounts.size();
                // With no rows the empty axes are still drawn.
                if (n == 0) {
                    return;
                }
                double max = 0;
                for (double a : amounts) {
                    max = Math.max(max, a);
                }
                // When every amount is 0, max becomes 1 to avoid dividing by zero, and all points
                // sit on the baseline.
                if (max <= 0) {
                    max = 1;
                }
                paint.setColor(TEXT_COLOR);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(NumberFormatUtils.format(max), x, top + textSize / 2, paint);
                canvas.drawText("0", x, bottom, paint);
                // Points are spread evenly from left to right: with left 44, right 278 and 4
                // points, the step is 78 and x is 44, 122, 200, 278. A single point goes in the
                // middle.
                float step = n > 1 ? (right - left) / (n - 1) : 0;
                float prevX = 0;
                float prevY = 0;
                for (int i = 0; i < n; i++) {
                    float px = n > 1 ? left + step * i : (left + right) / 2;
                    // y is scaled by amount over max: with top 22, bottom 200, max 2000 and amount
                    // 500, y = 200 - 178 × 0.25 = 155.5.
                    float py = (float) (bottom - (bottom - top) * (amounts.get(i) / max));
                    paint.setColor(LINE_COLOR);
                    paint.setStrokeWidth(textSize / 5);
                    if (i > 0) {
                        canvas.drawLine(prevX, prevY, px, py, paint);
                    }
                    canvas.drawCircle(px, py, textSize / 3, paint);
                    paint.setColor(TEXT_COLOR);
                    // Each month label is centred under its point by subtracting half its measured
                    // width.
                    canvas.drawText(labels.get(i), px - paint.measureText(labels.get(i)) / 2, bottom + textSize * 1.5f, paint);
                    prevX = px;
                    prevY = py;
                }
            }
        }));
    }

    /**
     * A pie chart of the income by service, one slice per ChartSlice in the list's order, with its
     * label in a legend beside the pie.
     */
    public static GraphicalView createCompositionChart(SysFragmentActivity activity, ArrayList<ChartSlice> values) {
        final List<ChartSlice> slices = values == null ? new ArrayList<ChartSlice>() : values;
        final float textSize = sp(activity, 12);
        return sized(activity, new GraphicalView(activity, new AbstractChart() {
            @Override
            public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
                double total = 0;
                for (ChartSlice slice : slices) {
                    total += slice.getValue();
                }
                // The pie fits the left half of the view: with width 600, height 400 and text 36
                // px, the diameter is min(300, 400) - 72 = 228.
                float diameter = Math.min(width / 2f, height) - textSize * 2;
                RectF oval = new RectF(x + textSize, y + (height - diameter) / 2, x + textSize + diameter, y + (height + diameter) / 2);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(textSize);
                // A zero total would make every sweep NaN or infinite, so a plain grey circle is
                // drawn with no legend.
                if (total <= 0) {
                    paint.setColor(AXIS_COLOR);
                    canvas.drawOval(oval, paint);
                    return;
                }
                // Canvas angles run clockwise from 3 o'clock, so -90 starts the first slice at 12
                // o'clock. Values 30 and 10 give sweeps of 270 and 90.
                float start = -90;
                float legendX = oval.right + textSize * 2;
                // Legend rows are 1.8 text sizes apart and centred vertically as a block.
                float legendY = y + (height - slices.size() * textSize * 1.8f) / 2 + textSize;
                for (ChartSlice slice : slices) {
                    float sweep = (float) (360 * slice.getValue() / total);
                    paint.setColor(parseColor(slice.getColor()));
                    canvas.drawArc(oval, start, sweep, true, paint);
                    start += sweep;
                    // The swatch is drawn while the paint still holds the slice's colour, before
                    // it is switched to the text colour.
                    canvas.drawRect(legendX, legendY - textSize * 0.8f, legendX + textSize * 0.8f, legendY, paint);
                    paint.setColor(TEXT_COLOR);
                    canvas.drawText(slice.getLabel() == null ? "" : slice.getLabel(), legendX + textSize * 1.3f, legendY, paint);
                    legendY += textSize * 1.8f;
                }
            }
        }));
    }

    private static GraphicalView sized(Context context, GraphicalView view) {
        // 220 dp is converted to pixels for the screen density, for example 440 px at a density of
        // 2.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CHART_HEIGHT_DP, context.getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    private static float sp(Context context, int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * A colour string that Color.parseColor rejects falls back to the axis grey instead of failing
     * the draw.
     */
    private static int parseColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return AXIS_COLOR;
        }
    }
}
