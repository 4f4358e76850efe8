// Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts): keeps data and settings; the subclasses draw the data sets.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;
    private String noDataText = "";
    private boolean drawMarkers = true;
    private boolean highlightPerTap = true;
    private boolean touchEnabled = true;
    private IMarker marker;
    private OnChartValueSelectedListener listener;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            List<? extends IDataSet> sets = data.getDataSets();
            LegendEntry[] entries = new LegendEntry[sets.size()];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = new LegendEntry(sets.get(i).getLabel(), sets.get(i).getColor());
            }
            legend.setEntries(entries);
        }
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    public void setDrawMarkers(boolean enabled) {
        drawMarkers = enabled;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    /**
     * Only stored, since this stub handles no touches, so taps never highlight values as they do
     * in the library.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only redraws at once in this stub, with the duration and easing ignored, unlike the library,
     * which animates the y values over the duration.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        invalidate();
    }

    public void highlightValue(Highlight h) {
        Entry e = null;
        if (h != null && data != null && h.getDataSetIndex() < data.getDataSets().size()) {
            for (Entry c : data.getDataSets().get(h.getDataSetIndex()).getEntries()) {
                if (c.getX() == h.getX()) {
                    e = c;
                    break;
                }
            }
        }
        // The marker is refreshed but never drawn in this stub, unlike the library, which draws it
        // at the highlighted value.
        if (e != null && drawMarkers && marker != null) marker.refreshContent(e, h);
        // This stub always reports to a set listener, while the library's one-argument
        // highlightValue does not call the listener.
        if (listener == null) return;
        if (e == null) listener.onNothingSelected();
        else listener.onValueSelected(e, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the data or the no-data text is drawn in this stub; the library also draws the
        // axes, legend and description.
        if (data == null || data.getEntryCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
        } else {
            drawData(canvas);
        }
    }

    /** Draws the data sets; called only when they hold entries. */
    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
