// Stand-in for MPAndroidChart's RadarEntry (com.github.mikephil.charting.data).
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0f, value, null, null);
    }
}
