// Stand-in for MPAndroidChart's LegendEntry (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components;

public class LegendEntry {

    public String label;
    public int formColor;

    /**
     * The library has no two-argument constructor; its full one also takes the form, its sizes and
     * a dash effect.
     */
    public LegendEntry(String label, int formColor) {
        this.label = label;
        this.formColor = formColor;
    }
}
