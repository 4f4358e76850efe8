// Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private int borderColor;
    private int gridBackgroundColor;
    private boolean scaleEnabled = true;
    private float visibleXRangeMaximum;
    private float visibleXRangeMinimum;
    private float viewX;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * viewX is never read, so in this stub moving the view changes nothing drawn, unlike the
     * library, which scrolls the chart to that x.
     */
    public void moveViewToX(float x) {
        viewX = x;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * The range is stored but never read in this stub, while the library limits how much of the x
     * range shows at once.
     */
    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
    }

    public void setVisibleXRangeMinimum(float range) {
        visibleXRangeMinimum = range;
    }

    /** Takes the entries' x and y range, x widened by xPad on each side and y to 0 where asked, as the view's scale. */
    protected void fit(float xPad, boolean fromZero) {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        if (fromZero) yMin = yMax = 0;
        for (IDataSet set : getData().getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX() - xPad);
                xMax = Math.max(xMax, e.getX() + xPad);
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        if (yMin == yMax) {
            yMin -= 1;
            yMax += 1;
        }
    }

    protected float px(float x) {
        return dp(8) + (x - xMin) / (xMax - xMin) * (getWidth() - dp(16));
    }

    protected float py(float y) {
        return getHeight() - dp(8) - (y - yMin) / (yMax - yMin) * (getHeight() - dp(16));
    }
}
