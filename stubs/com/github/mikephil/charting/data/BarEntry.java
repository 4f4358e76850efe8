// Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y, null, null);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, null, data);
    }
}
