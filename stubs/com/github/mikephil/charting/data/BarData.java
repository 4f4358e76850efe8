// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

    public BarData() {
        super(new ArrayList<>());
    }
}
