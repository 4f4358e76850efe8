// Stand-in for ScrollHmsPicker (io.github.deweyreed.scrollhmspicker): minute and second NumberPickers; hours kept as a value.
package io.github.deweyreed.scrollhmspicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class ScrollHmsPicker extends LinearLayout {

    private final NumberPicker minutes;
    private final NumberPicker seconds;
    private int hours;

    public ScrollHmsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        minutes = picker(context);
        seconds = picker(context);
    }

    private NumberPicker picker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(59);
        addView(picker);
        return picker;
    }

    public int getHours() {
        return hours;
    }

    /**
     * Hours get no wheel here, so only code changes them; ScrollHmsPicker shows one unless hidden.
     */
    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes.getValue();
    }

    public void setMinutes(int value) {
        minutes.setValue(value);
    }

    public int getSeconds() {
        return seconds.getValue();
    }

    public void setSeconds(int value) {
        seconds.setValue(value);
    }
}
