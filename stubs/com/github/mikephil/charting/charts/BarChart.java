// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts): each entry as a bar from 0 in its data set's colour, scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarData getBarData() {
        return getData();
    }

    @Override
    protected void drawData(Canvas canvas) {
        fit(0.5f, true);
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : getData().getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getEntries()) {
                // Each bar spans a fixed 0.8 in x around its entry in this stub, unlike the
                // library's BarData, whose default width is 0.85 and can be set.
                canvas.drawRect(px(e.getX() - 0.4f), py(Math.max(e.getY(), 0)), px(e.getX() + 0.4f), py(Math.min(e.getY(), 0)), paint);
            }
        }
    }
}
