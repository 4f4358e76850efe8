// Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    /**
     * Each enum here has one constant; the library's enums have several, such as SQUARE and LINE
     * for the form.
     */
    public enum LegendForm { CIRCLE }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendOrientation { VERTICAL }

    private LegendEntry[] entries = new LegendEntry[0];
    private LegendEntry[] custom;
    private LegendForm form;
    private float formSize;
    private LegendHorizontalAlignment horizontalAlignment;
    private LegendVerticalAlignment verticalAlignment;
    private LegendOrientation orientation;
    private boolean drawInside;

    public LegendEntry[] getEntries() {
        return custom != null ? custom : entries;
    }

    public void setEntries(LegendEntry[] entries) {
        this.entries = entries;
    }

    public void setCustom(LegendEntry[] entries) {
        custom = entries;
    }

    public void resetCustom() {
        custom = null;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean inside) {
        drawInside = inside;
    }
}
