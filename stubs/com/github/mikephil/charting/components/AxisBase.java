// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private float axisMaximum;
    private float axisMinimum;
    private boolean drawAxisLine = true;
    private boolean drawLabels = true;
    private int gridColor;
    private int labelCount;
    private boolean forceLabels;
    private ValueFormatter valueFormatter;

    /**
     * Only stores the value; the library also marks the maximum as custom so it stops deriving it
     * from the data.
     */
    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = count;
        forceLabels = force;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
