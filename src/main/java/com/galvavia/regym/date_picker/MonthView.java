/*
 * Shows one month and year as its text, in the default locale, centred and in white.
 */
package com.galvavia.regym.date_picker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Title line of the date picker showing one month and year.
 */
public class MonthView extends TextView {

    /**
     * LLLL is the standalone month name, the form used when a month appears without a day.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    public MonthView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
    }

    public void centerOnDate(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // Clearing and then setting day 1 makes the text depend only on year and 0-based month.
        calendar.clear();
        calendar.set(year, month, 1);
        setText(monthFormat.format(calendar.getTime()));
    }
}
