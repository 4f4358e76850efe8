package com.galvavia.regym;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.galvavia.regym.helpers.Payment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** What several test files share: dates from today, the main looper, billing set to paid. */
final class TestData {

    private TestData() {
    }

    static String day(int offset) {
        return day(offset, "yyyy-MM-dd");
    }

    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The control of that id, once it has a size and lies inside the card on screen. */
    static View within(View card, int id) {
        View v = card.findViewById(id);
        int[] c = new int[2], p = new int[2];
        card.getLocationOnScreen(c);
        v.getLocationOnScreen(p);
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && p[0] >= c[0] && p[1] >= c[1]
                && p[0] + v.getWidth() <= c[0] + card.getWidth() && p[1] + v.getHeight() <= c[1] + card.getHeight());
        return v;
    }

    /** Billing that answers paid, for the tests alone. */
    static Payment paid() {
        return new Payment() {
            @Override
            public boolean checkPurcashe() {
                return true;
            }
        };
    }
}
