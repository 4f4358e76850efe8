// Stand-in for MPAndroidChart's RadarChart (com.github.mikephil.charting.charts): each data set as a closed polygon around the centre, the first entry on top.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarChart extends Chart<RadarData> {

    private final YAxis yAxis = new YAxis();

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    @Override
    protected void drawData(Canvas canvas) {
        // The y axis maximum is the rim, unless a value lies beyond it.
        float max = yAxis.getAxisMaximum();
        for (IRadarDataSet set : getData().getDataSets()) {
            for (Entry e : set.getEntries()) max = Math.max(max, e.getY());
        }
        if (max <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - dp(8);
        for (IRadarDataSet set : getData().getDataSets()) {
            List<? extends Entry> entries = set.getEntries();
            Path polygon = new Path();
            for (int i = 0; i < entries.size(); i++) {
                double angle = 2 * Math.PI * i / entries.size() - Math.PI / 2;
                float r = radius * entries.get(i).getY() / max;
                float x = cx + (float) (r * Math.cos(angle));
                float y = cy + (float) (r * Math.sin(angle));
                if (i == 0) polygon.moveTo(x, y);
                else polygon.lineTo(x, y);
            }
            polygon.close();
            // Only the data polygons are drawn; the library also draws the web lines and measures
            // values from the y axis minimum, not from zero.
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(polygon, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(polygon, paint);
        }
    }
}
