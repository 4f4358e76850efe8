// Stand-in for IndicatorSeekBar (com.warkiz.widget): a plain SeekBar that tells its OnSeekChangeListener.
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener listener;
    private String[] tickTexts = new String[0];
    private int tickCount;
    private String indicatorTextFormat;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only progress is filled in; the library's SeekParams also carries fromUser, the
                // float progress and the tick text.
                if (listener != null) listener.onSeeking(new SeekParams(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStartTrackingTouch(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) listener.onStopTrackingTouch(IndicatorSeekBar.this);
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only stored here; the library draws these texts at the ticks.
     */
    public void customTickTexts(String[] texts) {
        tickTexts = texts;
    }

    public void setTickCount(int count) {
        tickCount = count;
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
    }
}
