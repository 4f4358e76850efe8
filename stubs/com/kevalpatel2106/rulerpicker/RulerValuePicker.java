// Stand-in for RulerValuePicker (com.kevalpatel2106.rulerpicker): a plain SeekBar that tells its RulerValuePickerListener.
package com.kevalpatel2106.rulerpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class RulerValuePicker extends SeekBar {

    private RulerValuePickerListener listener;

    public RulerValuePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener == null) return;
                if (fromUser) listener.onIntermediateValueChange(progress);
                else listener.onValueChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onValueChange(getProgress());
            }
        });
    }

    public void setMinMaxValue(int min, int max) {
        setMax(max);
        setMin(min);
    }

    public void selectValue(int value) {
        setProgress(value);
    }

    public void setNotchColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setValuePickerListener(RulerValuePickerListener listener) {
        this.listener = listener;
    }
}
