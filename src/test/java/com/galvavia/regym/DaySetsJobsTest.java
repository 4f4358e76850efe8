/*
 * Drives the main screen as a user would, through taps on the real views of ScrollingActivity over
 * the seeded database. Each case first writes calendar rows (plan) and sets (addSet) straight into
 * the database, then launches the activity and works with one day's cards. It checks both what the
 * cards show and, through row(), what ends up in calendar and podhod. The static helpers locate
 * the current page, a card, a set row, the popup menus and the comment window, and after each
 * action they idle so the UI settles.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static com.galvavia.regym.TestData.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.galvavia.regym.helpers.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;


/**
 * The main screen's day pager and the sets of its exercises, driven through the views as a user
 * taps them, on the seeded database.
 */
@RunWith(RobolectricTestRunner.class)
public class DaySetsJobsTest {

    /**
     * Opened in setUp before any activity is launched, so a case's inserted rows are already in
     * place when the screen reads them.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Billing answers nothing here: unpaid.
        ScrollingActivity.payment = new Payment();
        // Android creates the manifest's providers when the app starts; Robolectric on first use.
        RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.galvavia.regym.com.squareup.picasso").close();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /** Puts an exercise on a day as TagCatalog does. */
    String plan(String exercise, int offset, int position) {
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exercise);
        cv.put("training_date", day(offset));
        cv.put("position", position);
        // Returns the new calendar row id as text; addSet and the queries below use it as
        // calendar_id.
        return String.valueOf(db.insert("calendar", null, cv));
    }

    void addSet(String calendar, String exercise, double kg, int reps) {
        // Writes a set straight into the database, bypassing the card, so the history exists
        // before the activity starts.
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", calendar);
        cv.put("exercise_id", exercise);
        cv.put("kg", kg);
        cv.put("povtor", reps);
        db.insert("podhod", null, cv);
    }

    /** The rows of a query, columns joined by spaces, rows by ';'. */
    String row(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            if (c.getPosition() > 0) s.append(';');
            // getString gives null for a NULL column and the builder appends it as the text null.
            // Expected strings such as "null 4 null null" rely on this.
            for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? " " : "").append(c.getString(i));
        }
        c.close();
        return s.toString();
    }

    static ScrollingActivity launch() {
        // setup() takes the activity through create, start, resume and becoming visible.
        ScrollingActivity a = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        idle();
        return a;
    }

    /** The list of the pager's current day. */
    static RecyclerView page(ScrollingActivity a) {
        ViewPager pager = a.findViewById(R.id.pager);
        // The pager also keeps neighbouring pages alive, so the fragment is chosen by its num
        // argument matching the current item. Returns null if none matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TitlePageFragment && f.getArguments().getInt("num") == pager.getCurrentItem())
                return f.getView().findViewById(R.id.r_frame);
        return null;
    }

    static View card(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition only finds rows that are laid out, which is why the
        // list is scrolled to the position first.
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card's shown column titles, from left to right. */
    static List<String> titles(View card) {
        // Keys are on-screen x positions, so the TreeMap's values come out left to right. Titles
        // that are absent or hidden are skipped.
        TreeMap<Integer, String> byX = new TreeMap<>();
        for (int id : new int[]{R.id.cl_podhod_title, R.id.cl_ves_title, R.id.cl_povtor_title, R.id.cl_time_title, R.id.cl_pm_title, R.id.cl_proc_pm_title}) {
            TextView t = card.findViewById(id);
            int[] p = new int[2];
            if (t != null && t.isShown()) {
                t.getLocationOnScreen(p);
                byX.put(p[0], t.getText().toString());
            }
        }
        return new ArrayList<>(byX.values());
    }

    static View tap(View card, int id) {
        // Returns the card so that calls can be chained, as in tap(card(...), ...).
        card.findViewById(id).performClick();
        idle();
        return card;
    }

    static void type(View v, int id, String text) {
        ((TextView) v.findViewById(id)).setText(text);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ListView sets(View card) {
        return card.findViewById(R.id.main_item_podhod_listview);
    }

    static View setRow(View card, int row) {
        ListView lv = sets(card);
        // Builds a new row view from the adapter with nothing to reuse. It shows the adapter's
        // current data but is not the view inside the list.
        return lv.getAdapter().getView(row, null, lv);
    }

    /** Taps a set row and picks an item of its popup menu. */
    static void setMenu(View card, int row, int item) {
        // Passes the row view, position and id as a real tap would, which opens the row's popup
        // menu. The menu item is then chosen by its id.
        sets(card).performItemClick(setRow(card, row), row, row);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Taps step_value and picks a step from its menu. */
    static void step(View card, String step) {
        tap(card, R.id.step_value);
        // The step menu is a framework android.app.AlertDialog, not the androidx dialog that
        // answer() expects.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // Clicks every item whose text equals step. It passes no view, only the position.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(step)) items.performItemClick(null, i, i);
        idle();
    }

    /**
     * button is one of the DialogInterface BUTTON_ constants, such as BUTTON_POSITIVE.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static TextView commentField(ScrollingActivity a) {
        // The comment window is the DialogFragment tagged "t1". It is looked up each time because
        // saving removes it.
        DialogFragment window = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("t1");
        return window.getDialog().findViewById(R.id.multiAutoCompleteTextView);
    }

    static void saveComment(ScrollingActivity a, String comment) {
        DialogFragment window = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("t1");
        commentField(a).setText(comment);
        window.getDialog().findViewById(R.id.saveBtn).performClick();
        idle();
    }

    static int drawableOf(View v, int id) {
        // Robolectric's shadow records which resource id the drawable was created from, so the
        // result can be compared with R.drawable constants.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void browsingDaysShowsEachDaysExercisesUnderItsTitle() {
        // Two exercises go on today, at positions 0 and 1, and one on yesterday. Today's cards
        // come out in position order.
        plan("1", 0, 0);
        plan("6", 0, 1);
        plan("8", -1, 0);
        ScrollingActivity a = launch();
        ViewPager pager = a.findViewById(R.id.pager);
        PagerTitleStrip strip = a.findViewById(R.id.fragments_title);

        // Today is the middle page.
        assertEquals((int) ScrollingActivity.PAGE_START, pager.getCurrentItem());
        // Pages run from 0 to 2 × PAGE_START − 1 with today at PAGE_START, which leaves PAGE_START
        // pages before today and one fewer after it.
        assertEquals(2 * ScrollingActivity.PAGE_START, pager.getAdapter().getCount());
        // Child 1 of the PagerTitleStrip is the current page's title, between the previous and
        // next titles.
        assertEquals(a.getString(R.string.today), ((TextView) strip.getChildAt(1)).getText().toString().trim());
        RecyclerView today = page(a);
        assertEquals("Bench press", text(card(today, 0), R.id.main_item_top_title));
        assertEquals("Pull-up", text(card(today, 1), R.id.main_item_top_title));
        // The empty-day picture is hidden on a day with exercises and shown on a day without, as
        // on tomorrow below.
        assertEquals(View.GONE, ((View) today.getParent()).findViewById(R.id.title_back_image).getVisibility());

        // Passing false skips the scroll animation, so the new page is current at once.
        pager.setCurrentItem(ScrollingActivity.PAGE_START - 1, false);
        idle();
        assertTrue(((TextView) strip.getChildAt(1)).getText().toString().startsWith(a.getString(R.string.yesterday)));
        RecyclerView yesterday = page(a);
        assertEquals(1, yesterday.getAdapter().getItemCount());
        assertEquals("Running", text(card(yesterday, 0), R.id.main_item_top_title));

        pager.setCurrentItem(ScrollingActivity.PAGE_START + 1, false);
        idle();
        assertTrue(((TextView) strip.getChildAt(1)).getText().toString().startsWith(a.getString(R.string.tomorrow)));
        RecyclerView tomorrow = page(a);
        assertEquals(0, tomorrow.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) tomorrow.getParent()).findViewById(R.id.title_back_image).getVisibility());

        // Tapping the title strip opens the calendar layout.
        strip.performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.cal_layout).getVisibility());
    }

    @Test
    public void loggingAWeightSetShowsItsOneRepMaxShareAndRecord() {
        // Sets up a recorded one-rep max of 100 from two days ago, and yesterday's sets of 60 × 10
        // and 70 × 5, whose estimates are 80 and 81.67.
        ContentValues pm = new ContentValues();
        pm.put("exercise_id", 1);
        pm.put("date_pm", day(-2) + " 10:00:00");
        pm.put("pm", 100);
        db.insert("pm", null, pm);
        String before = plan("1", -1, 0);
        addSet(before, "1", 60, 10);
        addSet(before, "1", 70, 5);
        String cid = plan("1", 0, 0);
        ScrollingActivity a = launch();
        View c = card(page(a), 0);
        // The inputs start from the exercise's last set.
        assertEquals("70", text(c, R.id.main_item_ex_field1_value));
        assertEquals("5", text(c, R.id.main_item_ex_field2_value));
        assertEquals("100", text(c, R.id.main_item_top_pm_value));

        tap(c, R.id.cl_main_item_top);
        assertEquals(View.VISIBLE, c.findViewById(R.id.cl_bottom).getVisibility());
        // With a ±2.5 step, the weight + button goes from 75 to 77.5, while reps still move by
        // one, from 4 to 5.
        step(c, "\u00B12.5");
        assertEquals("\u00B12.5", text(c, R.id.step_value));
        type(c, R.id.main_item_ex_field1_value, "75");
        type(c, R.id.main_item_ex_field2_value, "4");
        tap(c, R.id.ves_p);
        tap(c, R.id.povtor_p);
        assertEquals("77.5", text(c, R.id.main_item_ex_field1_value));
        assertEquals("5", text(c, R.id.main_item_ex_field2_value));
        // 77.5 out of the recorded 100 is 77.5%, shown rounded as 78%.
        assertEquals("78% " + a.getString(R.string.one_pm), text(c, R.id.main_item_ex_ppm_value));
        tap(c, R.id.ex_apply);

        // Stores kg 77.5, reps 5, an estimate of 77.5 × (1 + 5/30) = 90.42, a share of 78, and
        // work 0 because work sets were never turned on.
        assertEquals("77.5 5 90.42 78 0", row("SELECT kg, povtor, podhod_pm, calculated_pm, work FROM podhod WHERE calendar_id = ?", cid));
        c = card(page(a), 0);
        assertEquals(View.VISIBLE, sets(c).getVisibility());
        View set = setRow(c, 0);
        // A weight exercise with a known one-rep max shows all five columns; the kinds in the next
        // case show fewer.
        assertEquals(Arrays.asList("Sets", "Weight", "Reps", "1RM", "% 1RM"), titles(c));
        assertEquals("1", text(set, R.id.pi_num));
        assertEquals("77.5", text(set, R.id.pi_field1));
        assertEquals("5", text(set, R.id.pi_field2));
        assertEquals("~90.42", text(set, R.id.pi_pm));
        assertEquals("78%", text(set, R.id.pi_proc_pm));
        // The best set of the exercise so far, and above the last session's range.
        assertEquals(View.VISIBLE, set.findViewById(R.id.tr_trophy).getVisibility());
        // 90.42 is above both of yesterday's estimates, 80 and 81.67.
        assertEquals(R.drawable.up_arrow, drawableOf(set, R.id.tr_arrow));
    }

    @Test
    public void loggingASetOfEachOtherKindStoresItsFields() {
        // exercise, its kind's step menu choice (or none), what the set row and podhod hold, and
        // the column titles over the row
        String[][] kinds = {
                {"6", null, "4", "", "null 4 null null", "[Sets, Reps]"},        // bodyweight reps
                {"7", null, "4", "", "null null null 4", "[Sets, Time]"},      // bodyweight duration
                {"8", "\u00B10.5", "5.5", "4", "null null 5.5 4", "[Sets, Km, Time]"}, // cardio distance + duration
                {"9", null, "6", "4", "null 6 null 4", "[Sets, Reps, Time]"},        // cardio reps + duration
                {"10", null, "4", "", "null null null 4", "[Sets, Time]"},     // cardio duration
                {"11", null, "6", "4", "null 6 null 4", "[Sets, Reps, Time]"}};      // bodyweight reps + duration
        // Cards are planned at positions 0 to 5 in table order, so card k belongs to kinds[k].
        String[] cid = new String[kinds.length];
        for (int k = 0; k < kinds.length; k++) cid[k] = plan(kinds[k][0], 0, k);
        ScrollingActivity a = launch();
        RecyclerView rv = page(a);
        for (int k = 0; k < kinds.length; k++) {
            View c = tap(card(rv, k), R.id.cl_main_item_top);
            if (kinds[k][1] != null) step(c, kinds[k][1]);
            // Kinds whose card has no first input skip this step. For them, the 3 typed into the
            // second field and raised to 4 is what the row shows first.
            if (c.findViewById(R.id.main_item_ex_field1_value) != null) {
                type(c, R.id.main_item_ex_field1_value, "5");
                // Under the default step of 1, 5 becomes 6. Exercise 8 uses the ±0.5 step chosen
                // above, so 5 becomes 5.5.
                tap(c, R.id.ves_p);
            }
            type(c, R.id.main_item_ex_field2_value, "3");
            tap(c, R.id.povtor_p);
            tap(c, R.id.ex_apply);

            // The exercise id is passed as the assertion message, naming the kind that failed.
            assertEquals(kinds[k][0], kinds[k][4], row("SELECT kg, povtor, km, time FROM podhod WHERE calendar_id = ?", cid[k]));
            View set = setRow(card(rv, k), 0);
            assertEquals(kinds[k][0], kinds[k][5], titles(card(rv, k)).toString());
            assertEquals(kinds[k][0], kinds[k][2], text(set, R.id.pi_field1));
            assertEquals(kinds[k][0], kinds[k][3], text(set, R.id.pi_field2));
            // None of these kinds gets a one-rep-max estimate.
            assertEquals(View.GONE, set.findViewById(R.id.pi_pm).getVisibility());
        }
    }

    @Test
    public void editingASetRewritesThatSet() {
        String cid = plan("1", 0, 0);
        addSet(cid, "1", 50, 5);
        ScrollingActivity a = launch();
        View c = card(page(a), 0);

        // Choosing edit loads the set into the inputs and changes the apply icon to a pencil.
        setMenu(c, 0, R.id.podhod_edit);
        assertEquals(View.VISIBLE, c.findViewById(R.id.cl_bottom).getVisibility());
        assertEquals("50", text(c, R.id.main_item_ex_field1_value));
        assertEquals("5", text(c, R.id.main_item_ex_field2_value));
        assertEquals(R.drawable.ic_edit_pencil, drawableOf(c, R.id.ex_apply));
        type(c, R.id.main_item_ex_field1_value, "60");
        type(c, R.id.main_item_ex_field2_value, "8");
        tap(c, R.id.ex_apply);

        // The estimate is recomputed for the edited set: 60 × (1 + 8/30) = 76.
        assertEquals("60 8 76", row("SELECT kg, povtor, podhod_pm FROM podhod WHERE calendar_id = ?", cid));
        View set = setRow(card(page(a), 0), 0);
        assertEquals("60", text(set, R.id.pi_field1));
        assertEquals("8", text(set, R.id.pi_field2));
        // Apply adds sets again.
        tap(c, R.id.ex_apply);
        // A count of 2 shows the edit rewrote the set in place, and the second tap then added one
        // more.
        assertEquals("2", row("SELECT COUNT(*) FROM podhod WHERE calendar_id = ?", cid));
    }

    @Test
    public void deletingASetAsksFirst() {
        String cid = plan("6", 0, 0);
        addSet(cid, "6", 0, 12);
        ScrollingActivity a = launch();
        View c = card(page(a), 0);

        setMenu(c, 0, R.id.podhod_delete);
        // The negative answer keeps the set; the positive one deletes the row and empties the
        // card's list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", row("SELECT COUNT(*) FROM podhod WHERE calendar_id = ?", cid));

        setMenu(c, 0, R.id.podhod_delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", row("SELECT COUNT(*) FROM podhod WHERE calendar_id = ?", cid));
        assertEquals(0, sets(card(page(a), 0)).getAdapter().getCount());
    }

    @Test
    public void commentingASetShowsTheCommentUnderIt() {
        String cid = plan("1", 0, 0);
        addSet(cid, "1", 50, 5);
        ScrollingActivity a = launch();
        View c = card(page(a), 0);
        assertEquals(View.GONE, setRow(c, 0).findViewById(R.id.coommentTextView).getVisibility());

        setMenu(c, 0, R.id.podhod_comment);
        // The window opens empty for a set that has no comment yet.
        assertEquals("", commentField(a).getText().toString());
        saveComment(a, "easy");

        assertEquals("easy", row("SELECT comment FROM podhod WHERE calendar_id = ?", cid));
        // Saving closes the window, so the tag no longer finds a fragment.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("t1"));
        View set = setRow(card(page(a), 0), 0);
        assertEquals(View.VISIBLE, set.findViewById(R.id.coommentTextView).getVisibility());
        assertEquals("easy", text(set, R.id.coommentTextView));
    }

    @Test
    public void commentingAnExerciseShowsTheCommentOnItsCard() {
        String cid = plan("8", 0, 0);
        ScrollingActivity a = launch();
        View c = card(page(a), 0);
        assertEquals(View.GONE, c.findViewById(R.id.main_item_comment).getVisibility());

        // The card's menu button opens its menu, and the info item there opens the comment window
        // titled for exercises.
        tap(c, R.id.main_item_top_menu_button);
        within(c, R.id.main_item_menu_info).performClick();
        idle();
        DialogFragment window = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("t1");
        assertEquals(a.getString(R.string.comment_exercise), ((TextView) window.getDialog().findViewById(R.id.title_text)).getText().toString());
        saveComment(a, "windy");

        assertEquals("windy", row("SELECT comment FROM calendar WHERE _id = ?", cid));
        c = card(page(a), 0);
        assertEquals(View.VISIBLE, c.findViewById(R.id.main_item_comment).getVisibility());
        assertEquals("windy", text(c, R.id.main_item_comment));

        // Tapping the comment opens it again; an emptied comment is hidden.
        tap(c, R.id.main_item_comment);
        assertEquals("windy", commentField(a).getText().toString());
        saveComment(a, "");
        // An emptied comment is stored as an empty string, not NULL, since row() gives "" and not
        // "null".
        assertEquals("", row("SELECT comment FROM calendar WHERE _id = ?", cid));
        assertEquals(View.GONE, card(page(a), 0).findViewById(R.id.main_item_comment).getVisibility());
    }

    @Test
    @Config(qualifiers = "fa")
    public void aPhoneInPersianShowsTheDaysExercisesToo() {
        // Under the fa locale the card's title still reads Bench press.
        plan("1", 0, 0);
        assertEquals("Bench press", text(card(page(launch()), 0), R.id.main_item_top_title));
    }

    @Test
    public void markingWorkSetsFlagsTheExerciseAndItsNewSets() {
        String cid = plan("1", 0, 0);
        ScrollingActivity a = launch();
        View c = tap(card(page(a), 0), R.id.cl_main_item_top);
        ImageButton work = c.findViewById(R.id.work_btn);
        // The work button shows its off state at 30% opacity and its on state at full opacity.
        assertEquals(0.3f, work.getAlpha(), 0.01);

        tap(c, R.id.work_btn);
        assertEquals(a.getString(R.string.work_podhods), ShadowToast.getTextOfLatestToast());
        assertEquals(1f, work.getAlpha(), 0.01);
        // The toggle is saved on the calendar row straight away, before any set is added.
        assertEquals("1", row("SELECT check_work FROM calendar WHERE _id = ?", cid));
        type(c, R.id.main_item_ex_field1_value, "40");
        type(c, R.id.main_item_ex_field2_value, "10");
        tap(c, R.id.ex_apply);

        tap(c, R.id.work_btn);
        assertEquals("0", row("SELECT check_work FROM calendar WHERE _id = ?", cid));
        tap(c, R.id.ex_apply);

        // Each set takes the work flag that was current when it was applied: 1 for the first set,
        // 0 for the second.
        assertEquals("1;0", row("SELECT work FROM podhod WHERE calendar_id = ? ORDER BY _id", cid));
        c = card(page(a), 0);
        // A work set gets an oval behind its number; other sets have no background there.
        assertEquals(R.drawable.svg_oval, shadowOf(setRow(c, 0).findViewById(R.id.pi_num).getBackground()).getCreatedFromResId());
        assertNull(setRow(c, 1).findViewById(R.id.pi_num).getBackground());
    }

    @Test
    public void stepButtonsAndApplyKeepValuesInRange() {
        String weight = plan("1", 0, 0);
        String distance = plan("8", 0, 1);
        ScrollingActivity a = launch();
        RecyclerView rv = page(a);
        View c = tap(card(rv, 0), R.id.cl_main_item_top);
        // Weight stops at 0, reps at 1; an empty field starts at 1.
        type(c, R.id.main_item_ex_field1_value, "0.5");
        // 0.5 minus one step would go below zero, so it is held at 0.
        tap(c, R.id.ves_m);
        assertEquals("0", text(c, R.id.main_item_ex_field1_value));
        type(c, R.id.main_item_ex_field1_value, "");
        tap(c, R.id.ves_p);
        assertEquals("1", text(c, R.id.main_item_ex_field1_value));
        type(c, R.id.main_item_ex_field2_value, "1");
        tap(c, R.id.povtor_m);
        assertEquals("1", text(c, R.id.main_item_ex_field2_value));
        // Apply turns 0 reps into 1.
        type(c, R.id.main_item_ex_field1_value, "20");
        type(c, R.id.main_item_ex_field2_value, "0");
        tap(c, R.id.ex_apply);
        // Apply also writes the corrected 1 back into the reps field.
        assertEquals("1", text(c, R.id.main_item_ex_field2_value));
        assertEquals("20 1", row("SELECT kg, povtor FROM podhod WHERE calendar_id = ?", weight));

        // Empty distance and time are stored as 0 km and 1 minute.
        c = tap(card(rv, 1), R.id.cl_main_item_top);
        type(c, R.id.main_item_ex_field1_value, "");
        type(c, R.id.main_item_ex_field2_value, "");
        tap(c, R.id.ex_apply);
        // For exercise 8 the first input is distance and the second is time.
        assertEquals("0 1", row("SELECT km, time FROM podhod WHERE calendar_id = ?", distance));
    }

    @Test
    public void aSetWithoutOneRepMaxHasNoShareAndAWeakerSetNoTrophy() {
        String before = plan("1", -1, 0);
        addSet(before, "1", 60, 10);
        addSet(before, "1", 70, 5);
        String cid = plan("1", 0, 0);
        ScrollingActivity a = launch();
        View c = tap(card(page(a), 0), R.id.cl_main_item_top);
        // With no recorded one-rep max, the card hides that value.
        assertEquals(View.GONE, c.findViewById(R.id.main_item_top_pm_value).getVisibility());
        type(c, R.id.main_item_ex_field1_value, "40");
        type(c, R.id.main_item_ex_field2_value, "5");
        tap(c, R.id.ex_apply);

        // 40 × (1 + 5/30) = 46.67, which is below yesterday's 80 and 81.67.
        assertEquals("40 5 46.67", row("SELECT kg, povtor, podhod_pm FROM podhod WHERE calendar_id = ?", cid));
        View set = setRow(card(page(a), 0), 0);
        assertEquals("~46.67", text(set, R.id.pi_pm));
        // No share is shown because there is no one-rep max to divide by.
        assertEquals(View.GONE, set.findViewById(R.id.pi_proc_pm).getVisibility());
        // Below the last session's range, and not the exercise's best set.
        assertEquals(R.drawable.down_arrow, drawableOf(set, R.id.tr_arrow));
        assertEquals(View.INVISIBLE, set.findViewById(R.id.tr_trophy).getVisibility());
    }
}
