/*
 * Two small helpers: dp to pixels by the system density, and the text of a subscription end date.
 */
package com.galvavia.regym.helpers;

import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ViewUtils {

    public static int dpToPx(int dp) {
        // Uses the system display metrics, so it needs no Context.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The purchase time plus the given number of months, as dd.MM.yyyy.
     */
    public static String getSubscribeEndDate(long purchaseTime, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(purchaseTime);
        // Adding months clamps the day: the 31st plus one month into a 30-day month gives the
        // 30th.
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(calendar.getTime());
    }
}
