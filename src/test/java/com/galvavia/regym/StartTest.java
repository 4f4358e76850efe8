package com.galvavia.regym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTodayToolbarAndDashboard() throws Exception {
        ScrollingActivity activity = Robolectric.buildActivity(ScrollingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("ReGYM", String.valueOf(((Toolbar) activity.findViewById(R.id.m_tool)).getTitle()));
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals((int) ScrollingActivity.PAGE_START, pager.getCurrentItem());
        View today = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof TitlePageFragment && f.getArguments().getInt("num") == ScrollingActivity.PAGE_START) today = f.getView();
        assertNotNull(today);
        assertEquals(View.VISIBLE, today.findViewById(R.id.title_back_image).getVisibility());

        activity.findViewById(R.id.button_sum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_layout).getVisibility());
        assertEquals("0", ((TextView) activity.findViewById(R.id.value_top_right)).getText().toString());

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getInt(ScrollingActivity.FIRST_LAUNCH, 0) > 0);
        assertEquals(NotifyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        try (Cursor c = new DataBaseHelper(activity).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM exercise", null)) {
            c.moveToFirst();
            assertTrue(c.getInt(0) > 0);
        }
    }
}
