/*
 * Starts the main screen as the launcher would and checks what a first start leaves: the toolbar
 * title, the day pager on its start page, a stored first-launch value, a started notification
 * service and a filled exercise table.
 */
package com.galvavia.regym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTodayAndSeedsTheApp() throws Exception {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Sleeps in real time between looper runs, about a second in all, so work finished off the
        // main thread can post its results before the asserts.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("ReGYM", String.valueOf(((Toolbar) activity.findViewById(R.id.m_tool)).getTitle()));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals((int) ScrollingActivity.PAGE_START, pager.getCurrentItem());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getInt(ScrollingActivity.FIRST_LAUNCH, 0) > 0);
        assertEquals(NotifyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Opens the app's database afresh; try-with-resources closes the cursor even if an assert
        // fails.
        try (Cursor c = new DataBaseHelper(activity).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM exercise", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) > 0);
        }
    }
}
