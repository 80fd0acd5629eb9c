// Stand-in for AChartEngine (org.achartengine, not served): the base of a chart that a GraphicalView draws.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {
    /** Draws the chart into the given area of the canvas. */
    public abstract void draw(Canvas canvas, int x, int y, int width, int height, Paint paint);
}
