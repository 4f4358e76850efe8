/*
 * Checks three helpers of the app in isolation. They are NumInputFilter's limits on integer
 * digits, decimals and maximum; the subscription end date that ViewUtils computes from a purchase
 * time and a number of months; and the month grid of VerticalCalendarAdapter, which starts on
 * Monday with empty cells before day one.
 */
package com.galvavia.regym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.text.InputFilter;
import android.text.SpannedString;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.helpers.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class OwnRulesTest {

    /**
     * Simulates typing at the end of the existing text. An InputFilter returns null to accept the
     * input as typed and "" to reject it.
     */
    private static CharSequence type(InputFilter filter, String old, String typed) {
        return filter.filter(typed, 0, typed.length(), new SpannedString(old), old.length(), old.length());
    }

    @Test
    public void numInputFilterKeepsBoundsAndDecimals() {
        // The three arguments act as the number of integer digits, the number of decimals and the
        // maximum, going by the cases below.
        InputFilter measure = new NumInputFilter(3, 2, 900);
        assertNull(type(measure, "12", "5"));
        assertEquals("", type(measure, "90", "1"));       // 901 > 900
        assertNull(type(measure, "12.3", "4"));
        assertEquals("", type(measure, "12.34", "5"));    // a third decimal
        assertEquals("", type(new NumInputFilter(3, 2, 99999.0), "123", "4")); // a fourth integer digit
        InputFilter reps = new NumInputFilter(5, 0, 99999.0);
        // With zero decimals allowed, no digit may follow the point.
        assertEquals("", type(reps, "1.", "5"));
    }

    @Test
    public void subscribeEndDateAddsMonths() {
        Calendar purchase = Calendar.getInstance();
        // clear() resets every field, including seconds and milliseconds, so only the values set
        // below define the purchase time.
        purchase.clear();
        purchase.set(2024, Calendar.JANUARY, 31, 10, 0);
        // Adding one month to the 31st gives the last day of a shorter month, here the 29th of a
        // leap February. Adding six or twelve months keeps the 31st where that month has it.
        assertEquals("29.02.2024", ViewUtils.getSubscribeEndDate(purchase.getTimeInMillis(), 1));
        assertEquals("31.07.2024", ViewUtils.getSubscribeEndDate(purchase.getTimeInMillis(), 6));
        assertEquals("31.01.2025", ViewUtils.getSubscribeEndDate(purchase.getTimeInMillis(), 12));
    }

    @Test
    public void monthGridStartsOnMondayAndCountsDays() {
        // February 2024 starts on a Thursday: three empty cells, then 29 days.
        VerticalCalendarAdapter february = grid(Calendar.FEBRUARY, 2024);
        // The count is the leading empty cells plus the days of the month. Empty cells return null
        // from getItem, and day cells return "yyyy-MM-dd" strings.
        assertEquals(3 + 29, february.getCount());
        assertNull(february.getItem(2));
        assertEquals("2024-02-01", february.getItem(3));
        assertEquals("2024-02-29", february.getItem(31));
        // A day cell is tagged with its date, and inside it a child is tagged with the date plus
        // "t". PanelsJobsTest uses that child to read the day's colour.
        View cell = february.getView(3, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("2024-02-01", cell.getTag());
        assertNotNull(cell.findViewWithTag("2024-02-01t"));

        // September 2024 starts on a Sunday: six empty cells, then 30 days.
        assertEquals(6 + 30, grid(Calendar.SEPTEMBER, 2024).getCount());
        // April 2024 starts on a Monday.
        assertEquals("2024-04-01", grid(Calendar.APRIL, 2024).getItem(0));
    }

    private static VerticalCalendarAdapter grid(int month, int year) {
        // onDate must be overridden to create the adapter, and an empty override is enough because
        // these tests only read the grid.
        return new VerticalCalendarAdapter(RuntimeEnvironment.getApplication(), month, year, new DisplayMetrics(), 600) {
            @Override
            protected void onDate(int[] date, int position, View cell) {
            }
        };
    }
}
