/*
 * Seeds the app's SQLite tables through a writable handle, launches the main activity under
 * Robolectric, drives its views with clicks, key events, looper time and a drag callback reached
 * by reflection, then checks both the stored rows and what the list shows. setUp opens a fresh
 * handle and preferences for each test, and every row a test needs is written before launch so the
 * activity loads it. first and column read results back as strings. today, row and shown walk the
 * list of today's page. A drag must run startDrag, then any number of dragTo steps, then release,
 * because dragTo measures from the top that startDrag records.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static com.galvavia.regym.TestData.within;
import static com.galvavia.regym.TestData.paid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.helpers.RecyclerViewItemTouchHelperCallback;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Jobs of the main screen around the day's exercises: remove, reorder, supersets, 1RM, previous
 * session; Back, the purchase reminder, the automatic local backup, and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class DayToolsJobsTest {

    /**
     * The Robolectric application, used for the database helper, the default preferences, file
     * paths, permissions and the package manager.
     */
    Application app;
    /**
     * Writable handle opened anew for each test and closed in tearDown; rows are inserted through
     * it before the activity starts.
     */
    SQLiteDatabase db;
    /**
     * Default shared preferences read by the activity; tests write their flags and counters here
     * before launching it.
     */
    SharedPreferences prefs;
    /**
     * Top of the dragged row at the start of the drag; dragTo subtracts it to turn an absolute Y
     * into the offset that onChildDraw takes, so startDrag must run first.
     */
    int dragStartTop;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DataBaseHelper(app).getWritableDatabase();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A device creates the manifest's providers at start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Returns the first column of the first row as a string, or null when there is no row; a
     * COUNT(*) query therefore yields "0", never null. The cursor is closed before returning.
     */
    String first(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    /**
     * Collects the first column of every row in query order; a query with no rows gives an empty
     * list.
     */
    List<String> column(String sql, String... args) {
        List<String> l = new ArrayList<>();
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) l.add(c.getString(0));
        c.close();
        return l;
    }

    /** A calendar row as TagCatalog writes it. */
    String addToDay(String exercise, String date, int position, int superset, int intensity) {
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exercise);
        // Every row gets the same fixed time; the queries compare through DATE(), so only the date
        // part matters.
        cv.put("training_date", date + " 10:00:00");
        cv.put("intensity_id", intensity);
        cv.put("time_v_mv", "");
        cv.put("position", position);
        cv.put("superset", superset);
        // db.insert returns the new row id, or -1 on failure, so "-1" would come back here; the
        // tests compare this id with the tags of the rows on screen.
        return String.valueOf(db.insert("calendar", null, cv));
    }

    /**
     * Writes one set row for the given calendar row; the povtor column receives the reps argument.
     */
    void addSet(String cid, String exercise, double kg, int reps) {
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", cid);
        cv.put("exercise_id", exercise);
        cv.put("kg", kg);
        cv.put("povtor", reps);
        db.insert("podhod", null, cv);
    }

    /**
     * Today's calendar ids sorted by their stored position, the order the drag tests check.
     */
    List<String> todayOrder() {
        return column("SELECT _id FROM calendar WHERE DATE(training_date) = ? ORDER BY position", day(0));
    }

    /**
     * Superset values in the same position order, so index i lines up with todayOrder; e.g. ["1",
     * "1", "0"] is a pair followed by a lone row.
     */
    List<String> todaySupersets() {
        return column("SELECT superset FROM calendar WHERE DATE(training_date) = ? ORDER BY position", day(0));
    }

    static ScrollingActivity launch() {
        // setup() takes the activity through create, start, resume and visible; idle then drains
        // the main looper so posted work finishes before the test reads views.
        ScrollingActivity a = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        idle();
        return a;
    }

    /** The exercise list of today's page. */
    static RecyclerView today(ScrollingActivity a) {
        // Idles first so pending fragment work is done; the pager can hold several page fragments,
        // and only the added one with a view whose "num" argument equals PAGE_START is used.
        idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TitlePageFragment && f.isAdded() && f.getView() != null
                    && f.getArguments().getInt("num") == ScrollingActivity.PAGE_START)
                return f.getView().findViewById(R.id.r_frame);
        throw new AssertionError("no page for today");
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers depend on the rows being on screen; the class's h900dp qualifier gives a tall
        // screen.
        idle();
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Calendar ids of the rows on screen, top to bottom. */
    static List<String> shown(RecyclerView rv) {
        // Walks every adapter position and reads the item_card tag, which the tests expect to be
        // the calendar id; a row that is not laid out makes row() return null and this throws.
        List<String> l = new ArrayList<>();
        for (int p = 0; p < rv.getAdapter().getItemCount(); p++)
            l.add(row(rv, p).itemView.findViewById(R.id.item_card).getTag().toString());
        return l;
    }

    static String text(View v, int id) {
        // Casts without checking, so the id must name a TextView.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // A drag as the user makes it: the long press starts the list's ItemTouchHelper, whose
    // callback then gets per step a frame, the drop-target choice (a swap when it names a
    // target) and another frame; lifting the finger ends it.
    RecyclerViewItemTouchHelperCallback startDrag(RecyclerView rv, View handle, RecyclerView.ViewHolder vh) throws Exception {
        // The handle is either the row header or the whole item view; idling lets the long press
        // start the drag before the start top is taken.
        handle.performLongClick();
        idle();
        dragStartTop = vh.itemView.getTop();
        // ItemTouchHelper attaches itself as an item decoration, so the decorations are searched
        // and its private mCallback field is read by reflection; the cast fails if the callback is
        // of another class.
        for (int i = 0; i < rv.getItemDecorationCount(); i++)
            if (rv.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (RecyclerViewItemTouchHelperCallback) callback.get(rv.getItemDecorationAt(i));
            }
        throw new AssertionError("no drag helper");
    }

    void dragTo(RecyclerViewItemTouchHelperCallback cb, RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder over, int curY) {
        Canvas canvas = new Canvas();
        // The first frame sits halfway between the row's current top and curY, measured from
        // dragStartTop; e.g. start top 0, current top 0, curY 200 gives dY = 100. chooseDropTarget
        // then gets only the given row as a candidate, at the row's left and curY.
        cb.onChildDraw(canvas, rv, vh, 0, (curY + vh.itemView.getTop()) / 2f - dragStartTop, ItemTouchHelper.ACTION_STATE_DRAG, true);
        RecyclerView.ViewHolder target = cb.chooseDropTarget(vh, Collections.singletonList(over), vh.itemView.getLeft(), curY);
        // A null target means no swap on this step, and only the two frames are drawn.
        if (target != null) {
            // Both positions are read before onMove, which can reorder the adapter.
            int from = vh.getAdapterPosition();
            int to = target.getAdapterPosition();
            // onMoved is called only when onMove accepts the swap.
            if (cb.onMove(rv, vh, target)) cb.onMoved(rv, vh, from, target, to, 0, curY);
        }
        // Second frame at the full offset, leaving the row where the finger is.
        cb.onChildDraw(canvas, rv, vh, 0, curY - dragStartTop, ItemTouchHelper.ACTION_STATE_DRAG, true);
        idle();
    }

    /** Past the row below: the dragged row's bottom goes beyond that row's bottom. */
    void dragBelow(RecyclerViewItemTouchHelperCallback cb, RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder below) {
        // curY = below.bottom − height + 1 puts the dragged row's bottom one pixel past the lower
        // row's bottom; e.g. lower row spanning 200 to 400 and a dragged height of 200 give curY
        // 201 and a bottom at 401.
        dragTo(cb, rv, vh, below, below.itemView.getBottom() - vh.itemView.getHeight() + 1);
    }

    /** Onto the middle of another row. */
    void dragOnto(RecyclerViewItemTouchHelperCallback cb, RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder onto) {
        // Centres the dragged row on the other one; e.g. target 200 to 400 and height 200 give
        // (200 + 400) / 2 − 100 = 200, so both rows share the centre 300. Both halves use integer
        // division.
        dragTo(cb, rv, vh, onto, (onto.itemView.getTop() + onto.itemView.getBottom()) / 2 - vh.itemView.getHeight() / 2);
    }

    static void release(RecyclerView rv) {
        // An ACTION_UP at (0, 0) sent to the list reaches the ItemTouchHelper's touch listener,
        // which ends the drag; recycle returns the event to its pool and idle runs the work posted
        // on drop.
        long t = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0);
        rv.dispatchTouchEvent(up);
        up.recycle();
        idle();
    }

    static View header(RecyclerView.ViewHolder vh) {
        // The header of a single row, used as the drag handle; the superset test long-presses the
        // whole item view instead.
        return vh.itemView.findViewById(R.id.cl_main_item_top);
    }

    @Test
    public void removingAnExerciseAsksFirstThenDeletesItWithItsSets() {
        // The bench row gets a set so the delete can be checked to take its sets as well.
        String bench = addToDay("1", day(0), 1, 0, 0);
        addSet(bench, "1", 100, 5);
        String curl = addToDay("4", day(0), 2, 0, 0);
        ScrollingActivity a = launch();
        RecyclerView rv = today(a);
        View item = row(rv, 0).itemView;

        item.findViewById(R.id.main_item_top_menu_button).performClick();
        idle();
        within(item, R.id.main_item_menu_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation shows the title of the row being removed.
        assertEquals(text(item, R.id.main_item_top_title), ((TextView) dialog.findViewById(R.id.del_item_item)).getText().toString());
        // Cancelling must leave both rows in their order.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList(bench, curl), todayOrder());

        item.findViewById(R.id.main_item_menu_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Collections.singletonList(curl), todayOrder());
        // first returns "0" from COUNT(*) once the bench row's sets are gone.
        assertEquals("0", first("SELECT COUNT(*) FROM podhod WHERE calendar_id = ?", bench));
        // The list drops the row too, not only the table.
        assertEquals(Collections.singletonList(curl), shown(rv));
    }

    @Test
    public void draggingAnExerciseByItsHeaderReordersTheDay() throws Exception {
        String bench = addToDay("1", day(0), 1, 0, 0);
        String curl = addToDay("4", day(0), 2, 0, 0);
        String barbellRow = addToDay("13", day(0), 3, 0, 0);
        ScrollingActivity a = launch();
        RecyclerView rv = today(a);
        RecyclerView.ViewHolder vh = row(rv, 0);
        RecyclerView.ViewHolder second = row(rv, 1);
        RecyclerView.ViewHolder third = row(rv, 2);

        // The drag starts from the header.
        RecyclerViewItemTouchHelperCallback cb = startDrag(rv, header(vh), vh);
        // While dragging, the row's lower part is collapsed to GONE.
        assertEquals(View.GONE, vh.itemView.findViewById(R.id.cl_bottom_big_layout).getVisibility());
        // Two steps, each past the next row, carry bench from the top to the bottom.
        dragBelow(cb, rv, vh, second);
        dragBelow(cb, rv, vh, third);
        release(rv);

        // Stored positions follow the new order, and no superset is made along the way.
        assertEquals(Arrays.asList(curl, barbellRow, bench), todayOrder());
        assertEquals(Arrays.asList("0", "0", "0"), todaySupersets());
        assertEquals(Arrays.asList(curl, barbellRow, bench), shown(rv));
    }

    @Test
    public void aRowDraggedFromEndToEndStaysOutOfSupersets() throws Exception {
        String bench = addToDay("1", day(0), 1, 0, 0);
        String curl = addToDay("4", day(0), 2, 0, 0);
        ScrollingActivity a = launch();
        RecyclerView rv = today(a);
        RecyclerView.ViewHolder vh = row(rv, 0);

        RecyclerViewItemTouchHelperCallback cb = startDrag(rv, header(vh), vh);
        // Dragged below the last row, so there is no row after it to join.
        dragBelow(cb, rv, vh, row(rv, 1));
        release(rv);

        assertEquals(Arrays.asList(curl, bench), todayOrder());
        assertEquals(Arrays.asList("0", "0"), todaySupersets());
    }

    @Test
    public void droppingOneExerciseOntoAnotherMakesExtendsAndDissolvesASuperset() throws Exception {
        // Four lone rows, all with superset 0.
        String bench = addToDay("1", day(0), 1, 0, 0);
        String curl = addToDay("4", day(0), 2, 0, 0);
        String barbellRow = addToDay("13", day(0), 3, 0, 0);
        String press = addToDay("2", day(0), 4, 0, 0);
        ScrollingActivity a = launch();
        RecyclerView rv = today(a);

        // bench onto curl: a new superset of the two
        RecyclerView.ViewHolder vh = row(rv, 0);
        RecyclerViewItemTouchHelperCallback cb = startDrag(rv, header(vh), vh);
        dragOnto(cb, rv, vh, row(rv, 1));
        release(rv);
        // Dropping onto the middle of curl marks both rows with "1".
        assertEquals(Arrays.asList("1", "1", "0", "0"), todaySupersets());
        View top = row(rv, 0).itemView;
        assertEquals(View.VISIBLE, top.findViewById(R.id.superset_title).getVisibility());
        assertEquals(a.getString(R.string.superset), text(top, R.id.superset_title));
        // assertEquals boxes 1 as an Integer, so the second row's tag must be Integer 1; a String
        // "1" would fail.
        assertEquals(1, row(rv, 1).itemView.getTag());

        // the row onto curl: joins their superset
        vh = row(rv, 2);
        cb = startDrag(rv, header(vh), vh);
        dragOnto(cb, rv, vh, row(rv, 1));
        release(rv);
        assertEquals(Arrays.asList("1", "1", "1", "0"), todaySupersets());
        // Only the first row of a superset shows the title; the joined third row hides it.
        assertEquals(View.GONE, row(rv, 2).itemView.findViewById(R.id.superset_title).getVisibility());

        // the row dragged out below press leaves it; bench dragged out leaves curl alone, which ends it
        vh = row(rv, 2);
        cb = startDrag(rv, header(vh), vh);
        dragBelow(cb, rv, vh, row(rv, 3));
        release(rv);
        assertEquals(Arrays.asList(bench, curl, press, barbellRow), todayOrder());
        assertEquals(Arrays.asList("1", "1", "0", "0"), todaySupersets());

        // Bench passes curl and then press; curl is left as a one-row group, and the expected
        // values show it cleared to "0".
        vh = row(rv, 0);
        cb = startDrag(rv, header(vh), vh);
        dragBelow(cb, rv, vh, row(rv, 1));
        dragBelow(cb, rv, vh, row(rv, 2));
        release(rv);
        assertEquals(Arrays.asList(curl, press, bench, barbellRow), todayOrder());
        assertEquals(Arrays.asList("0", "0", "0", "0"), todaySupersets());
        // Every row's superset title is GONE once no group remains.
        for (int p = 0; p < 4; p++)
            assertEquals(View.GONE, row(rv, p).itemView.findViewById(R.id.superset_title).getVisibility());
    }

    @Test
    public void longPressOnASupersetsBorderMovesTheWholeSuperset() throws Exception {
        // Bench and curl start as one superset, barbellRow alone.
        String bench = addToDay("1", day(0), 1, 1, 0);
        String curl = addToDay("4", day(0), 2, 1, 0);
        String barbellRow = addToDay("13", day(0), 3, 0, 0);
        ScrollingActivity a = launch();
        RecyclerView rv = today(a);
        RecyclerView.ViewHolder vh = row(rv, 0);

        // The long press is on the whole item view, which starts a move of the group.
        RecyclerViewItemTouchHelperCallback cb = startDrag(rv, vh.itemView, vh);
        // folded: the superset shows as its first row only
        assertEquals(Arrays.asList(bench, barbellRow), shown(rv));
        // While folded, position 1 is barbellRow, so the whole group goes below it.
        dragBelow(cb, rv, vh, row(rv, 1));
        release(rv);

        // After the drop the group unfolds behind barbellRow with both members still marked "1".
        assertEquals(Arrays.asList(barbellRow, bench, curl), todayOrder());
        assertEquals(Arrays.asList("0", "1", "1"), todaySupersets());
        assertEquals(Arrays.asList(barbellRow, bench, curl), shown(rv));
    }

    /**
     * Re-formats a yyyy-MM-dd date as abbreviated weekday, two-digit day and short month in the
     * default locale, then upper-cases the first character only, to match the history dialog's
     * date text.
     */
    static String normalDate(String date) throws Exception {
        String s = new SimpleDateFormat("EE, dd MMM", Locale.getDefault()).format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    /**
     * Opens the row's popup menu, then clicks one entry; idling after each click lets the menu and
     * its result appear.
     */
    static void openItemMenu(View item, int button) {
        item.findViewById(R.id.main_item_top_menu_button).performClick();
        idle();
        within(item, button).performClick();
        idle();
    }

    @Test
    public void settingTheOneRepMaxUpdatesThePercentAndTargetWeights() {
        String bench = addToDay("1", day(0), 1, 0, 2); // Medium: 70-80 % of 1RM
        addSet(bench, "1", 90, 5);
        ScrollingActivity a = launch();
        openItemMenu(row(today(a), 0).itemView, R.id.main_item_menu_pm);
        // The one-rep-max dialog is found by the fragment tag "1".
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1");
        EditText field = dialog.getView().findViewById(R.id.editText_pm);
        assertEquals("", field.getText().toString());

        // an empty field saves nothing and keeps the dialog
        dialog.getView().findViewById(R.id.pm_frag_save).performClick();
        idle();
        // The pm table stays empty after the empty save.
        assertEquals("0", first("SELECT COUNT(*) FROM pm"));
        assertTrue(dialog.getDialog().isShowing());

        field.setText("120");
        dialog.getView().findViewById(R.id.pm_frag_save).performClick();
        idle();
        assertEquals("120", first("SELECT pm FROM pm WHERE exercise_id = 1 AND DATE(date_pm) = ?", day(0)));
        View item = row(today(a), 0).itemView;
        assertEquals("120", text(item, R.id.main_item_top_pm_value));
        // Target weights are the intensity range applied to the 1RM: 70% of 120 = 84 and 80% of
        // 120 = 96.
        assertEquals("84 - 96", text(item, R.id.cl_ves_value));
        assertEquals("70% - 80%", text(item, R.id.cl_proc_pm_value));
        // The logged 90 kg set against a 1RM of 120 gives 90 / 120 = 75%.
        assertEquals("75% " + a.getString(R.string.one_pm), text(item, R.id.main_item_ex_ppm_value));

        // a second value on the same day replaces the first
        openItemMenu(item, R.id.main_item_menu_pm);
        dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1");
        ((EditText) dialog.getView().findViewById(R.id.editText_pm)).setText("100");
        dialog.getView().findViewById(R.id.pm_frag_save).performClick();
        idle();
        // A single pm row remains, so the second save on the same day replaced the first.
        assertEquals(Collections.singletonList("100"), column("SELECT pm FROM pm"));
        // With the 1RM at 100, the same 90 kg set reads as 90 / 100 = 90%.
        assertEquals("90% " + a.getString(R.string.one_pm), text(row(today(a), 0).itemView, R.id.main_item_ex_ppm_value));
    }

    @Test
    public void historyShowsThePreviousSessionAndItsLinksNeedThePurchase() throws Exception {
        // Two earlier sessions of the same exercise: six days back with two sets, three days back
        // with one set and a comment, plus a row for today.
        String older = addToDay("1", day(-6), 1, 0, 0);
        addSet(older, "1", 80, 5);
        addSet(older, "1", 80, 4);
        String last = addToDay("1", day(-3), 1, 0, 0);
        addSet(last, "1", 90, 5);
        ContentValues cv = new ContentValues();
        cv.put("comment", "felt strong");
        db.update("calendar", cv, "_id = ?", new String[]{last});
        addToDay("1", day(0), 1, 0, 0);
        ScrollingActivity a = launch();
        View item = row(today(a), 0).itemView;

        // Tapping the header expands the row so the history button shows.
        header(row(today(a), 0)).performClick();
        assertEquals(View.VISIBLE, item.findViewById(R.id.ex_history).getVisibility());
        item.findViewById(R.id.ex_history).performClick();
        idle();
        DialogFragment history = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1");
        View v = history.getView();
        // The dialog opens on the latest earlier session, three days back, with its single set.
        assertEquals(normalDate(day(-3)), text(v, R.id.history_date));
        assertEquals(1, ((ListView) v.findViewById(R.id.history_item_listView)).getCount());
        assertEquals("felt strong", text(v, R.id.history_main_comment_text));
        // An intensity of 0 shows the "none" string in lower case.
        assertEquals(a.getString(R.string.none).toLowerCase(), text(v, R.id.history_intens_title));
        assertEquals(normalDate(day(-6)), text(v, R.id.history_date_previous));
        // There is no later session before today, so the next link is hidden.
        assertEquals(View.GONE, v.findViewById(R.id.history_date_next).getVisibility());

        // unpaid: the earlier session is behind the purchase
        v.findViewById(R.id.history_date_previous).performClick();
        idle();
        // Unpaid, the previous link opens the fragment tagged "Purchase" and the dialog keeps its
        // date.
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Purchase"));
        assertEquals(normalDate(day(-3)), text(v, R.id.history_date));

        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Purchase")).dismiss();
        history.dismiss();
        idle();
        // payment is a static field, so the reopened dialog sees the paid state.
        ScrollingActivity.payment = paid();
        item.findViewById(R.id.ex_history).performClick();
        idle();
        v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("1")).getView();
        // Paid, the previous link now moves to the oldest session with its two sets.
        v.findViewById(R.id.history_date_previous).performClick();
        assertEquals(normalDate(day(-6)), text(v, R.id.history_date));
        assertEquals(2, ((ListView) v.findViewById(R.id.history_item_listView)).getCount());
        // At the oldest session the previous link hides and the next link names the later one.
        assertEquals(View.GONE, v.findViewById(R.id.history_date_previous).getVisibility());
        assertEquals(normalDate(day(-3)), text(v, R.id.history_date_next));
        v.findViewById(R.id.history_date_next).performClick();
        assertEquals(normalDate(day(-3)), text(v, R.id.history_date));
    }

    static void pressBack(ScrollingActivity a) {
        // A down and up pair makes one full Back press; idle lets the dialog show.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backAsksBeforeClosingTheApp() {
        ScrollingActivity a = launch();

        pressBack(a);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // alertTitle is the AlertDialog's title view, found through the window's decor view.
        assertEquals(a.getString(R.string.close_app), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button keeps the activity running.
        assertFalse(a.isFinishing());

        pressBack(a);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button, labelled with the exit string, finishes the activity.
        assertTrue(a.isFinishing());
    }

    /** Starts the main screen with the reminder's counter and language set, and waits past its 5 s. */
    Intent reminderAfterStart(long counter, String language, boolean paid) {
        // commit writes at once, so the activity reads the counter, in epoch seconds, and the
        // language at launch.
        prefs.edit().putLong(ScrollingActivity.PURCASHE_WINDOW_COUNTER, counter).putString("SELECTED_LANGUAGE", language).commit();
        ScrollingActivity a = launch();
        // Payment is set after launch but before the wait, and the paid case expects no reminder,
        // so the check must happen after the delay.
        if (paid) ScrollingActivity.payment = paid();
        // Advancing the main looper six seconds runs tasks posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next;
        // Drains every started activity and returns the first one aimed at PurchaseActivity;
        // others are skipped, and null means none was started.
        while ((next = shadowOf(a).getNextStartedActivity()) != null)
            if (next.getComponent() != null && next.getComponent().getClassName().equals(PurchaseActivity.class.getName()))
                return next;
        return null;
    }

    @Test
    public void purchaseReminderFollowsItsCounter() {
        // Epoch seconds, the unit the counter is compared in.
        long now = System.currentTimeMillis() / 1000L;
        // first start: the counter is put a day ahead and nothing shows yet
        assertNull(reminderAfterStart(0, "en", false));
        // 24 * 3600 = 86400 seconds, one day ahead of the start.
        assertTrue(prefs.getLong(ScrollingActivity.PURCASHE_WINDOW_COUNTER, 0) >= now + 24 * 3600);

        // A counter three hours in the past makes the reminder due; it carries notify = true and
        // moves the counter to now or later.
        Intent reminder = reminderAfterStart(now - 3 * 3600, "en", false);
        assertTrue(reminder.getBooleanExtra("notify", false));
        assertTrue(prefs.getLong(ScrollingActivity.PURCASHE_WINDOW_COUNTER, 0) >= now);

        // within two hours of the last one, in Russian, or paid: none
        assertNull(reminderAfterStart(now - 3600, "en", false));
        // Same due counter, but with the language set to "ru" no reminder is expected.
        assertNull(reminderAfterStart(now - 3 * 3600, "ru", false));
        assertNull(reminderAfterStart(now - 3 * 3600, "en", true));
    }

    File[] autoBackups() {
        // Lists files ending in auto.db in the regym folder of the external cache; listFiles
        // returns null when the folder is missing, mapped here to an empty array.
        File[] files = new File(app.getExternalCacheDir(), "regym").listFiles((d, n) -> n.endsWith("auto.db"));
        return files == null ? new File[0] : files;
    }

    void startAndLeave() {
        // Runs the activity through its whole lifecycle to destroy, where the automatic backup is
        // expected.
        ActivityController<ScrollingActivity> c = Robolectric.buildActivity(ScrollingActivity.class).setup();
        idle();
        c.pause().stop().destroy();
    }

    @Test
    public void leavingTheMainScreenBacksUpTheDatabaseOnceADay() {
        // Locale.US keeps the digits fixed, matching the stored backup date.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date());
        // Both storage permissions are granted so only the preference decides the first runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // switched off: nothing
        startAndLeave();
        assertEquals(0, autoBackups().length);

        prefs.edit().putBoolean("AUTOSAVE_DATABASE_LOCAL", true).commit();
        startAndLeave();
        File[] files = autoBackups();
        assertEquals(1, files.length);
        // The copy has the same byte length as the database file.
        assertEquals(app.getDatabasePath("regym.db").length(), files[0].length());
        // The backup day is stored under AUTOSAVE_DATABASE_DATE_LOCAL.
        assertEquals(today, prefs.getString("AUTOSAVE_DATABASE_DATE_LOCAL", ""));

        // once a day
        assertTrue(files[0].delete());
        // With today's date stored, leaving again writes no new copy even though the old one was
        // deleted.
        startAndLeave();
        assertEquals(0, autoBackups().length);

        // without the storage permission: nothing, and the day stays open
        prefs.edit().putString("AUTOSAVE_DATABASE_DATE_LOCAL", "").commit();
        // Only the write permission is removed; the date was reset so the day is open again.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startAndLeave();
        assertEquals(0, autoBackups().length);
        // The date stays empty, so a later run on the same day can still back up.
        assertEquals("", prefs.getString("AUTOSAVE_DATABASE_DATE_LOCAL", ""));
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    @Test
    public void drawerLinksOpenThePageOrTheApp() {
        ScrollingActivity a = launch();
        View decor = a.getWindow().getDecorView();

        // Instagram: the web page, or the app where it is installed
        find(decor, a.getString(R.string.lbl_drawer_instagram)).performClick();
        // With no app able to take the app intent, the first click opens the web page.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Uri.parse("http://instagram.com/regym_app"), next.getData());
        Intent app_ = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/regym_app")).setPackage("com.instagram.android");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.instagram.android";
        info.activityInfo.name = "Main";
        // Registering a resolver for the app intent makes the package manager report an app that
        // can handle it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(app_, info);
        find(decor, a.getString(R.string.lbl_drawer_instagram)).performClick();
        next = shadowOf(a).getNextStartedActivity();
        // The second click targets that package with the app's own link.
        assertEquals("com.instagram.android", next.getPackage());
        assertEquals(Uri.parse("http://instagram.com/_u/regym_app"), next.getData());

        // rate: the store page, or a toast without a store
        find(decor, a.getString(R.string.lbl_drawer_rate)).performClick();
        // The rate entry starts an intent for the store page of this package.
        assertEquals(Uri.parse("market://details?id=com.galvavia.regym"), shadowOf(a).getNextStartedActivity().getData());
        // checkActivities(true) makes starting an unresolved intent throw
        // ActivityNotFoundException, which the screen answers with a toast.
        shadowOf(app).checkActivities(true);
        find(decor, a.getString(R.string.lbl_drawer_rate)).performClick();
        assertEquals("Google Play not found", ShadowToast.getTextOfLatestToast());

        find(decor, a.getString(R.string.lbl_drawer_more)).performClick();
        idle();
        // The "more" entry shows the under-construction text somewhere in the window.
        assertNotNull(find(decor, a.getString(R.string.under_construction)));
    }
}
