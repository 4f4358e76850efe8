/*
 * Runs the main ScrollingActivity from its launcher intent against seeded calendar and podhod
 * rows. It covers the floating button menu, the body map, the rest and workout timers, the summary
 * tiles, the charts, the month calendar, copying, moving and deleting a day, and sharing. setUp
 * opens the database and default preferences, replaces the static Payment and registers Picasso's
 * provider. log seeds the data, and settle, anim and idle advance the main looper so that
 * background drawing and animations finish. Assertions read preference keys, query tables through
 * first, and find today's page with today.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static com.galvavia.regym.TestData.paid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvavia.regym.helpers.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PanelsJobsTest {

    /**
     * Opened in setUp and closed in tearDown. log writes through it, and first reads through it.
     */
    SQLiteDatabase db;
    /**
     * The default preferences, where the activity keeps its timer, graph and copy-day state that
     * the tests assert on.
     */
    SharedPreferences sp;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // A new Payment leaves the full version locked, which copyDayShowsThePurchaseWayUnpaid
        // relies on. paidCopyPastesTheChosenPartsOfTheDay swaps in paid() after launch.
        ScrollingActivity.payment = new Payment();
        // Robolectric does not create the manifest's providers; Picasso takes its context from its own.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.galvavia.regym.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row. COUNT and
     * GROUP_CONCAT queries therefore compare as strings such as "0" or "1".
     */
    String first(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    // A calendar row for the exercise on the day with the given sets of {kg, reps, work}.
    long log(String date, int exercise, int intensity, double[]... sets) {
        // Writes one calendar row and then one podhod row for each {kg, reps, work} triple. Reps
        // and work are cast to int, so work is 0 or 1. A call with no triples, such as log(day(0),
        // 1, 0), makes a training day without sets.
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exercise);
        // The fixed 10:00:00 time keeps DATE(training_date) equal to the given date, which the
        // later queries rely on.
        cv.put("training_date", date + " 10:00:00");
        cv.put("intensity_id", intensity);
        cv.put("time_v_mv", "");
        long id = db.insert("calendar", null, cv);
        for (double[] s : sets) {
            ContentValues p = new ContentValues();
            p.put("calendar_id", id);
            p.put("exercise_id", exercise);
            p.put("kg", s[0]);
            p.put("povtor", (int) s[1]);
            p.put("work", (int) s[2]);
            db.insert("podhod", null, p);
        }
        // Returns the new calendar _id, so a test can update that row's time_v_mv afterwards.
        return id;
    }

    // The body is painted on a thread that hands the images back through the handler.
    static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms sleep followed by idle give about one second of real time for the
        // background thread to post its images back to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    static ScrollingActivity launch() throws InterruptedException {
        // The launcher intent starts the activity the same way the home screen does.
        ScrollingActivity a = Robolectric.buildActivity(ScrollingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        return a;
    }

    // The view of today's page: a day page holds its pager number, a tag page its date.
    static View today(ScrollingActivity a, int id) {
        // Only fragments that have both arguments and a view are considered. A day page matches
        // when its "num" is PAGE_START, and a tag page matches when its "date" is day(0).
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            Bundle b = f.getArguments();
            if (b != null && f.getView() != null && (f instanceof TitlePageFragment && b.getInt("num") == ScrollingActivity.PAGE_START
                    || f instanceof TagFragment && day(0).equals(b.getString("date"))))
                return f.getView().findViewById(id);
        }
        throw new AssertionError("no page of today");
    }

    /**
     * Moves the main looper clock forward by one second so that the floating button animations end
     * before their visibility is read.
     */
    static void anim() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Clicks the option menu item through the shadow, then calls idle so the resulting page or
     * dialog changes take effect.
     */
    static void menu(ScrollingActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    @Test
    public void fabOpensBothCataloguesAndFolds() throws Exception {
        ScrollingActivity a = launch();
        // fab_cat and fab_trn are static fields on ScrollingActivity and are hidden until the main
        // button is pressed.
        assertFalse(ScrollingActivity.fab_cat.isShown());

        a.findViewById(R.id.fab).performClick();
        anim();
        assertTrue(ScrollingActivity.fab_cat.isShown());
        assertTrue(ScrollingActivity.fab_trn.isShown());
        // A second press folds both buttons away again.
        a.findViewById(R.id.fab).performClick();
        anim();
        assertFalse(ScrollingActivity.fab_cat.isShown());

        a.findViewById(R.id.fab).performClick();
        anim();
        a.findViewById(R.id.fab_cat).performClick();
        anim();
        Intent cat = shadowOf(a).getNextStartedActivity();
        assertEquals(TagCatalog.class.getName(), cat.getComponent().getClassName());
        // The tag catalogue is started with today's date and the pager's start page as extras, and
        // the menu folds as it opens.
        assertEquals(day(0), cat.getStringExtra("date"));
        assertEquals((int) ScrollingActivity.PAGE_START, cat.getIntExtra("page", 0));
        assertFalse(ScrollingActivity.fab_cat.isShown());

        a.findViewById(R.id.fab).performClick();
        anim();
        a.findViewById(R.id.fab_trn).performClick();
        assertEquals(ProgramsCatalog.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bodyMapColoursTheDaysMusclesFlipsAndShowsRecovery() throws Exception {
        // Bench press: pectorals primary, triceps_brachii and deltoids secondary; hard chest intensity.
        long cal = log(day(0), 1, 1, new double[]{80, 5, 1});
        // Setting time_v_mv three days ahead is what makes the map below show "3" for this
        // exercise.
        ContentValues cv = new ContentValues();
        cv.put("time_v_mv", day(3));
        db.update("calendar", cv, "_id = ?", new String[]{String.valueOf(cal)});
        ScrollingActivity a = launch();

        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_1_2).getVisibility());
        assertEquals("3", ((TextView) a.findViewById(R.id.d_1_2)).getText().toString());
        assertEquals(a.getString(R.string.intens_hard), ((TextView) a.findViewById(R.id.t_1_2)).getText().toString());
        // The expected maximum of 3000 is taken as it stands.
        assertEquals(3000, ((android.widget.ProgressBar) a.findViewById(R.id.pb_1_2)).getMax());
        // A muscle that today's exercise does not touch keeps its progress bar invisible.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pb_16_30).getVisibility());

        // Every muscle a seeded exercise names has a path on both drawings of either sex.
        Cursor c = db.rawQuery("SELECT gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_other_1 FROM exercise", null);
        android.widget.ImageView iv = new android.widget.ImageView(a);
        int[][] bodies = {{R.drawable.body_front, R.drawable.body_back}, {R.drawable.body_front_girl, R.drawable.body_back_girl}};
        // The loop covers every exercise row and every non-empty muscle column. The path for a
        // muscle is its name plus "1", and each must exist on the front or the back drawing of
        // both the male and the female body.
        while (c.moveToNext())
            for (int i = 0; i < 5; i++)
                if (!c.getString(i).isEmpty())
                    for (int[] body : bodies)
                        assertTrue(c.getString(i), new com.devs.vectorchildfinder.VectorChildFinder(a, body[0], iv).findPathByName(c.getString(i) + "1") != null
                                || new com.devs.vectorchildfinder.VectorChildFinder(a, body[1], iv).findPathByName(c.getString(i) + "1") != null);
        c.close();

        int shown = ((android.widget.ViewFlipper) a.findViewById(R.id.body_flipper)).getDisplayedChild();
        // Tapping the flipper switches which drawing is shown, so the displayed child index
        // changes.
        a.findViewById(R.id.body_flipper).performClick();
        assertTrue(shown != ((android.widget.ViewFlipper) a.findViewById(R.id.body_flipper)).getDisplayedChild());
    }

    @Test
    public void restTimerFromASetRowSavesItsTimeAndRunsToTheBell() throws Exception {
        log(day(0), 1, 0, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        // The set row's start control opens the rest timer panel and records exercise 1 as the
        // timer's exercise.
        today(a, R.id.t_start).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_timer_layout).getVisibility());
        assertEquals("1", sp.getString("TIMER_REST_EXERCISE", ""));

        a.scrollHmsPicker.setMinutes(1);
        a.scrollHmsPicker.setSeconds(0);
        // One minute and zero seconds are stored as 60 in the timers row and as 60000 ms of total
        // time.
        a.findViewById(R.id.start_timer_button).performClick();
        assertTrue(sp.getBoolean("TIMER_REST_STARTED", false));
        assertEquals("60", first("SELECT no_intens FROM timers WHERE exercise_id = 1"));
        // Each 30-second button changes the running total by 30000 ms: 60000 becomes 90000 and
        // then 60000 again.
        a.findViewById(R.id.add_30).performClick();
        assertEquals(90000, sp.getInt("TIMER_REST_TOTAL_TIME", 0));
        a.findViewById(R.id.remove_30).performClick();
        assertEquals(60000, sp.getInt("TIMER_REST_TOTAL_TIME", 0));

        a.findViewById(R.id.pause_timer_button).performClick();
        assertTrue(sp.getBoolean("TIMER_REST_PAUSED", false));
        a.findViewById(R.id.start_timer_button).performClick();
        assertFalse(sp.getBoolean("TIMER_REST_PAUSED", false));

        a.findViewById(R.id.vibration_timer_button).performClick();
        assertTrue(sp.getBoolean("TIMER_REST_VIBRATE", false));
        a.findViewById(R.id.bell_timer_button).performClick();
        assertTrue(sp.getBoolean("TIMER_REST_SOUND", false));
        // Under Robolectric a MediaPlayer needs media info for its data source. This gives every
        // source a one-second length so that the bell can be prepared.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        a.findViewById(R.id.sun_timer_button).performClick();
        assertTrue(sp.getBoolean("TIMER_REST_ALLWAYS_ON", false));
        // The always-on setting keeps the screen on through the drawer layout.
        assertTrue(a.findViewById(R.id.drawer_layout).getKeepScreenOn());
        // Moving the clock 61 seconds runs past the 60-second rest. The timer then flags itself
        // finished, vibrates for 500 ms and creates the media player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(sp.getBoolean("TIMER_REST_STARTED", false));
        assertTrue(sp.getBoolean("TIMER_REST_FINISH", false));
        assertEquals("1", sp.getString("TIMER_REST_FINISHED_EXERCISE", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.end_timer_button).getVisibility());
        assertEquals(500, shadowOf((android.os.Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNotNull(a.mp);

        // Ending clears the finished flag and shows the time picker again.
        a.findViewById(R.id.end_timer_button).performClick();
        assertFalse(sp.getBoolean("TIMER_REST_FINISH", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layer_picker).getVisibility());

        // With the picker at zero the exercise's stored rest runs and stays stored.
        a.scrollHmsPicker.setMinutes(0);
        // The picker is at zero minutes, and its seconds are still at zero from above. The stored
        // 60 seconds run, and the timers row still holds 60.
        a.findViewById(R.id.start_timer_button).performClick();
        assertEquals(60000, sp.getInt("TIMER_REST_TOTAL_TIME", 0));
        assertEquals("60", first("SELECT no_intens FROM timers WHERE exercise_id = 1"));
    }

    @Test
    public void restTimerStartsByItselfAfterASetWhenAutoIsOn() throws Exception {
        log(day(0), 1, 1, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        today(a, R.id.t_start).performClick();
        idle();
        // Turning auto start on is stored per exercise in the timers table.
        a.findViewById(R.id.auto_timer_button).performClick();
        assertEquals("1", first("SELECT auto_start FROM timers WHERE exercise_id = 1"));
        a.findViewById(R.id.stop_timer_button).performClick();
        // Opening the calendar page hides the timer panel.
        menu(a, R.id.ic_calendar);
        assertEquals(View.GONE, a.findViewById(R.id.main_timer_layout).getVisibility());

        ((TextView) today(a, R.id.main_item_ex_field1_value)).setText("70");
        ((TextView) today(a, R.id.main_item_ex_field2_value)).setText("8");
        // Applying a set with auto start on starts the rest timer without any tap on the timer
        // panel.
        today(a, R.id.ex_apply).performClick();
        idle();
        assertTrue(sp.getBoolean("TIMER_REST_STARTED", false));
        // Hard chest intensity rests 90 s by default.
        assertEquals(90000, sp.getInt("TIMER_REST_TOTAL_TIME", 0));
    }

    @Test
    public void workoutTimerStartsStopsAndNotifiesWhenHidden() throws Exception {
        ScrollingActivity a = launch();
        // button_sum shows the summary tiles, and top_left opens the workout timer dialog tagged
        // "timer".
        a.findViewById(R.id.button_sum).performClick();
        a.findViewById(R.id.top_left).performClick();
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("timer");
        d.getDialog().findViewById(R.id.timerdialog_startButton).performClick();
        idle();
        assertTrue(sp.getBoolean("TIMER_STARTED", false));
        // Starting the timer writes today's start_time into training_time.
        assertNotNull(first("SELECT start_time FROM training_time WHERE date = ?", day(0)));

        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        // While the workout timer runs, a hidden user interface makes NotifyService post one
        // notification titled timer_running.
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(a.getString(R.string.timer_running), shadowOf(n).getContentTitle().toString());

        a.findViewById(R.id.top_left).performClick();
        idle();
        d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("timer");
        // The same dialog button stops a running timer. The stopped flag is set and today's
        // end_time is written.
        d.getDialog().findViewById(R.id.timerdialog_startButton).performClick();
        idle();
        assertFalse(sp.getBoolean("TIMER_STARTED", false));
        assertTrue(sp.getBoolean("TIMER_STOPED", false));
        assertNotNull(first("SELECT end_time FROM training_time WHERE date = ?", day(0)));

        nm.cancelAll();
        // After the timer has stopped, hiding the user interface posts no new notification.
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void dashboardSumsTheDayAndBreaksTilesDown() throws Exception {
        // Two sets: a work set of 100 kg by 5 and an ordinary set of 60 kg by 10.
        log(day(0), 1, 0, new double[]{100, 5, 1}, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        a.findViewById(R.id.button_sum).performClick();
        idle();
        // The tonnage is 100 × 5 + 60 × 10 = 1100. Non-digits are stripped and only the first four
        // digits are kept, so separators and units do not affect the check.
        assertEquals("1100", ((TextView) a.findViewById(R.id.value_top_right)).getText().toString().replaceAll("[^0-9]", "").substring(0, 4));
        // Repetitions add up to 5 + 10 = 15 while all sets are counted.
        assertEquals("15", ((TextView) a.findViewById(R.id.value_down_left)).getText().toString());
        // The workout time tile shows the running time alone.
        assertTrue(a.findViewById(R.id.value_top_left_timer).isShown());
        assertFalse(a.findViewById(R.id.value_top_left).isShown());

        sp.edit().putBoolean("WORK_SHOW_POVTOR", true).apply();
        // tonnage_refresh is static and re-reads the preference. With WORK_SHOW_POVTOR on, only
        // the work set's 5 repetitions count, and the hammer icon is shown.
        ScrollingActivity.tonnage_refresh(a);
        assertEquals("5", ((TextView) a.findViewById(R.id.value_down_left)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.down_left_hammer).getVisibility());

        a.findViewById(R.id.top_right).performClick();
        idle();
        // The top right tile opens a dialog whose fragment tag is today's date.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(day(0)));
    }

    @Test
    public void setsDialogsWorkSetSwitchAlsoDrivesItsGraph() throws Exception {
        log(day(0), 1, 0, new double[]{100, 5, 1}, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        a.findViewById(R.id.button_sum).performClick();
        a.findViewById(R.id.midle_left).performClick();
        idle();
        android.app.Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(day(0))).getDialog();
        // These two switches in the sets dialog leave one set counted on the middle left tile, and
        // the graph drawn next starts from the same value of 1.
        d.findViewById(R.id.p_work).performClick();
        d.findViewById(R.id.p_show).performClick();
        assertEquals("1", ((TextView) a.findViewById(R.id.value_midle_left)).getText().toString());
        d.dismiss();
        a.findViewById(R.id.button_graph).performClick();
        idle();
        com.github.mikephil.charting.charts.LineChart chart = a.findViewById(R.id.line_chart);
        assertEquals(1f, ((com.github.mikephil.charting.data.LineDataSet) chart.getLineData().getDataSets().get(0)).getEntries().get(0).getY(), 0.01);
    }

    @Test
    public void lineChartGetsADayPointAndTapGoesThere() throws Exception {
        // The three days give tonnages of 100 × 5 = 500, 50 × 10 = 500 and 60 × 10 = 600. The
        // first entry is therefore 500.
        log(day(-1), 1, 0, new double[]{100, 5, 0});
        log(day(0), 1, 0, new double[]{50, 10, 0});
        log(day(2), 1, 0, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        a.findViewById(R.id.button_graph).performClick();
        idle();
        // Showing the graph is stored under PODHOD_SHOW_GRAPH.
        assertTrue(sp.getBoolean("PODHOD_SHOW_GRAPH", false));
        com.github.mikephil.charting.charts.LineChart chart = a.findViewById(R.id.line_chart);
        com.github.mikephil.charting.data.LineDataSet set = (com.github.mikephil.charting.data.LineDataSet) chart.getLineData().getDataSets().get(0);
        assertEquals(3, set.getEntryCount());
        assertEquals(500f, set.getEntries().get(0).getY(), 0.01);
        // Yesterday and the day after tomorrow, whatever the time of day.
        for (int[] point : new int[][]{{0, -1}, {2, 2}}) {
            // Highlighting an entry by its X value turns the pager to that entry's day. Entry 0
            // lands one page before PAGE_START, and entry 2 lands two pages after it.
            chart.highlightValue(new com.github.mikephil.charting.highlight.Highlight(set.getEntries().get(point[0]).getX(), 0));
            idle();
            assertEquals(ScrollingActivity.PAGE_START + point[1], ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void tagsOfTheDayAndARadarOfRecovery() throws Exception {
        long cal = log(day(0), 1, 1, new double[]{80, 5, 1});
        ContentValues cv = new ContentValues();
        cv.put("time_v_mv", day(3));
        db.update("calendar", cv, "_id = ?", new String[]{String.valueOf(cal)});
        ScrollingActivity a = launch();
        // The details button shows the muscle tags of today's page. settle gives the background
        // drawing time to finish.
        a.findViewById(R.id.button_r_details).performClick();
        settle();
        View tag = today(a, R.id.bd_primary);
        View first = ((android.view.ViewGroup) tag).getChildAt(0);
        assertEquals("pectorals", first.findViewById(R.id.tag_text).getTag().toString());
        // Tapping a tag fills that muscle's path on the front drawing with the primary colour.
        first.performClick();
        assertEquals(a.getResources().getColor(R.color.gm_primary_color), a.v_front.findPathByName("pectorals1").getFillColor());

        a.findViewById(R.id.button_r_graph).performClick();
        com.github.mikephil.charting.charts.RadarChart radar = a.findViewById(R.id.r_chart);
        // The value 4 of the radar's second entry is taken as it stands.
        assertEquals(4f, ((com.github.mikephil.charting.data.RadarDataSet) radar.getData().getDataSets().get(0)).getEntries().get(1).getY(), 0.01);
    }

    /**
     * Opens the calendar through the menu and returns the GridView of the month fragment that is
     * current, after settle lets it load.
     */
    static android.widget.GridView grid(ScrollingActivity a) throws InterruptedException {
        menu(a, R.id.ic_calendar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cal_layout).getVisibility());
        settle();
        return a.cal_top_fr.sGrid;
    }

    static void tap(android.widget.GridView g, String date) {
        // Finds the first cell whose item equals the date string. It builds a fresh view for that
        // cell and performs the click, and fails with the date as message if the grid does not
        // hold it.
        for (int p = 0; p < g.getAdapter().getCount(); p++)
            if (date.equals(g.getAdapter().getItem(p))) {
                g.performItemClick(g.getAdapter().getView(p, null, g), p, p);
                idle();
                return;
            }
        throw new AssertionError(date);
    }

    @Test
    public void calendarMarksTrainingDaysAndTurnsToATappedDate() throws Exception {
        log(day(0), 1, 0);
        ScrollingActivity a = launch();
        android.widget.GridView g = grid(a);
        TextView cell = g.findViewWithTag(day(0) + "t");
        // A training day's number is drawn in the primary colour on the cell tagged with the date
        // plus "t".
        assertEquals(a.getResources().getColor(R.color.gm_primary_color), cell.getCurrentTextColor());
        // The other day is chosen so it stays in the current month: tomorrow when today is the
        // first of the month, otherwise yesterday.
        String other = day(0).endsWith("-01") ? day(1) : day(-1);
        tap(g, other);
        assertTrue(((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).getCurrentItem() != ScrollingActivity.PAGE_START);
        // The today menu item turns the pager back to PAGE_START.
        menu(a, R.id.menu_today);
        assertEquals((int) ScrollingActivity.PAGE_START, ((androidx.viewpager.widget.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());

        // Paging to the next month shows its grid; a tap there goes to that day.
        a.cal_pager.setCurrentItem(a.cal_pager.getCurrentItem() + 1, false);
        settle();
        VerticalCalendarAdapter next = (VerticalCalendarAdapter) a.cal_top_fr.sGrid.getAdapter();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, 1);
        assertEquals(c.get(Calendar.MONTH), next.getMonth());
        String firstOfNext = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
        tap(a.cal_top_fr.sGrid, firstOfNext);
        assertEquals(ScrollingActivity.squeryDate, firstOfNext);
    }

    @Test
    public void copyDayShowsThePurchaseWayUnpaid() throws Exception {
        log(day(0), 1, 0, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        android.widget.GridView g = grid(a);
        menu(a, R.id.menu_copy_day);
        // Copy mode stores the source day under COPY_DAY_FROM_DATE, and the next tapped day
        // becomes the target.
        assertEquals(day(0), sp.getString("COPY_DAY_FROM_DATE", ""));
        String other = day(0).endsWith("-01") ? day(1) : day(-1);
        tap(g, other);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(day(0));
        TextView save = d.getDialog().findViewById(R.id.fragment_copy_podhod_save);
        // Without payment the save button reads "activate" and opens PurchaseActivity. The query
        // below confirms that nothing was copied to the target day.
        assertEquals(a.getString(R.string.activate), save.getText().toString());
        save.performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", other));
    }

    @Test
    public void paidCopyPastesTheChosenPartsOfTheDay() throws Exception {
        log(day(0), 1, 1, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        // The paid state is set after launch, before copy mode starts.
        ScrollingActivity.payment = paid();
        android.widget.GridView g = grid(a);
        menu(a, R.id.menu_copy_day);
        String other = day(0).endsWith("-01") ? day(1) : day(-1);
        tap(g, other);
        android.app.Dialog d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(day(0))).getDialog();
        ((android.widget.Switch) d.findViewById(R.id.fragment_copy_podhod_switch)).setChecked(true);
        ((android.widget.Switch) d.findViewById(R.id.fragment_copy_intens_switch)).setChecked(false);
        d.findViewById(R.id.fragment_copy_podhod_save).performClick();
        idle();
        assertEquals("0", first("SELECT intensity_id FROM calendar WHERE DATE(training_date) = ?", other));
        assertEquals("1", first("SELECT COUNT(*) FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = ?", other));
        assertEquals("", sp.getString("COPY_DAY_FROM_DATE", "x"));
    }

    @Test
    public void movingOntoADayWithDataReplacesItAndFarFutureNeedsThePurchase() throws Exception {
        log(day(0), 1, 0, new double[]{60, 10, 0});
        String other = day(0).endsWith("-01") ? day(1) : day(-1);
        log(other, 2, 0, new double[]{30, 10, 0});
        ScrollingActivity a = launch();
        android.widget.GridView g = grid(a);
        menu(a, R.id.menu_move_day);
        tap(g, other);
        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The negative button replaces the target day. It now holds only exercise 1, and the
        // target's own set is gone, leaving one podhod row.
        dlg.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", first("SELECT GROUP_CONCAT(exercise_id) FROM calendar WHERE DATE(training_date) = ?", other));
        assertEquals("1", first("SELECT COUNT(*) FROM podhod"));

        // Two training days ahead and a target ahead too: only the full version moves it.
        log(day(1), 3, 0);
        log(day(2), 4, 0);
        change(a, day(1));
        menu(a, R.id.menu_move_day);
        String target = day(3);
        // The month pager keeps the next month's page beside the current one.
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof CalendarTopFragment) {
                // getMonth is zero-based, so one is added before comparing with the "yyyy-MM"
                // prefix of the target. This picks the target's month page when day(3) falls in
                // the next month.
                VerticalCalendarAdapter ad = (VerticalCalendarAdapter) ((CalendarTopFragment) f).sGrid.getAdapter();
                if (String.format(Locale.US, "%04d-%02d", ad.getYear(), ad.getMonth() + 1).equals(target.substring(0, 7)))
                    g = ((CalendarTopFragment) f).sGrid;
            }
        tap(g, target);
        // A move this far ahead shows the "Purchase" fragment and leaves the target day empty.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Purchase"));
        assertEquals("0", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", target));
    }

    /**
     * change_page_date is static and turns the main pager to the given date. idle lets the new
     * page be built.
     */
    static void change(ScrollingActivity a, String date) {
        ScrollingActivity.change_page_date(date);
        idle();
    }

    @Test
    public void moveAndDeleteADay() throws Exception {
        log(day(0), 1, 0, new double[]{60, 10, 0});
        ScrollingActivity a = launch();
        android.widget.GridView g = grid(a);
        menu(a, R.id.menu_move_day);
        String other = day(0).endsWith("-01") ? day(1) : day(-1);
        tap(g, other);
        androidx.appcompat.app.AlertDialog dlg = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The positive button moves the day, so the training leaves today and appears on the other
        // day.
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", other));
        assertEquals("0", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", day(0)));

        // Deleting the day the page now shows removes its calendar row and its sets.
        menu(a, R.id.menu_delete_day);
        dlg = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", other));
        assertEquals("0", first("SELECT COUNT(*) FROM podhod"));
    }

    @Test
    public void shareSendsTheDayImageThroughTheFileProvider() throws Exception {
        ScrollingActivity a = launch();
        // As on a device, the public Pictures folder lies in the external storage root.
        java.io.File pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Pointing external storage at the parent of Pictures lets the shared image be written
        // there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        menu(a, R.id.ic_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND intent. Its stream is a file provider URI whose path
        // ends with today's date and ".jpg".
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galvavia.regym.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(day(0) + ".jpg"));
    }
}
