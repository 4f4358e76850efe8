package com.galvavia.regym;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.galvavia.regym.helpers.Payment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

/** What several test files share: dates from today, the main looper with the day pages' loads, billing set to paid. */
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

    /** Runs the main looper until it is idle and no day page of the main screen still loads its list on its thread. */
    static void idle() {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (pageLoading() && System.currentTimeMillis() < end) {
            LockSupport.parkNanos(1000000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean pageLoading() {
        for (Stage stage : Stage.values())
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))
                if (a instanceof ScrollingActivity)
                    for (Fragment f : ((ScrollingActivity) a).getSupportFragmentManager().getFragments())
                        if (f instanceof TitlePageFragment && f.getView() != null
                                && ((RecyclerView) f.getView().findViewById(R.id.r_frame)).getAdapter() == null) return true;
        return false;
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
