package com.galvavia.regym;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
