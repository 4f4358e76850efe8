/*
 * Drives the tool screens reached from the main screen's drawer under Robolectric: the calculator,
 * the paged instructions, the muscle table and the body details. Each test first writes workouts
 * straight into the calendar table through its own database handle. It then launches the main
 * screen, taps a drawer label and builds the activity from the intent that tap started. Helpers
 * search the view tree by text or id, synthesize key and touch input, read colours off drawn dots
 * and cell backgrounds, and answer popup menus through their shadows, calling idle() after each
 * step so queued work and day-page loads finish first.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.galvavia.regym.helpers.Payment;
import com.greenfrvr.hashtagview.HashtagView;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ToolsJobsTest {

    /**
     * Handle on the app's database, opened before each test and closed after it; log() inserts
     * through it.
     */
    SQLiteDatabase db;
    /**
     * Main screen, set by launch(); JUnit builds a new instance per test, so it starts null each
     * time.
     */
    ScrollingActivity main;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Replaces the static billing object before each test so a value set elsewhere, such as
        // TestData.paid(), does not carry over.
        ScrollingActivity.payment = new Payment();
        // A device creates the manifest's providers at start; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Writes one calendar row per exercise id, all dated offset days from today; log(0, 1, 3) logs
     * exercises 1 and 3 today.
     */
    void log(int offset, int... exercises) {
        for (int exercise : exercises) {
            ContentValues cv = new ContentValues();
            cv.put("exercise_id", exercise);
            cv.put("training_date", day(offset));
            db.insert("calendar", null, cv);
        }
    }

    void launch() {
        main = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        idle();
    }

    /** Taps the main screen's drawer entry with this label and follows into the started screen. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T fromDrawer(int label) throws Exception {
        // Launches the main screen on first use only, so a later drawer tap in the same test
        // reuses it.
        if (main == null) launch();
        // The drawer entry is found by its shown text, not by id; if no view matches, find returns
        // null and the click throws.
        find(main.findViewById(R.id.drawer_layout), main.getString(label)).performClick();
        return (T) follow(main);
    }

    /**
     * Builds the activity named by the next unread intent the given screen started, passing that
     * same intent so extras such as the date reach it; it throws if nothing was started.
     */
    static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        idle();
        return a;
    }

    /**
     * Depth-first search, children in index order, for the first TextView whose text has exactly
     * these characters; contentEquals compares a styled CharSequence by its characters alone.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Types digits key by key; the calculator reacts on key release. */
    static void type(EditText e, String digits) {
        e.setText("");
        for (char c : digits.toCharArray()) {
            // Key codes 0 to 9 are consecutive, so '7' maps to KEYCODE_0 + 7, that is KEYCODE_7;
            // only digits are meant here.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        idle();
    }

    static List<String> column(ListView list, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
        return out;
    }

    @Test
    public void calculatorListsTheEstimatesOfTheWeightAndRepsEntered() throws Exception {
        CalculateActivity a = fromDrawer(R.string.lbl_drawer_calc);
        EditText weight = a.findViewById(R.id.calcactivity_ves);
        ListView list = a.findViewById(R.id.calcactivity_listview);

        // Index 9 of the reps spinner is its tenth entry, the 10 reps named below.
        type(weight, "100");
        ((Spinner) a.findViewById(R.id.calcactivity_povtor)).setSelection(9);
        idle();

        assertEquals("100", weight.getText().toString());
        // The asserts pin the first and last of 15 rows, row 14 being the 15-rep row, and check
        // one shown cell against the adapter.
        assertEquals(15, list.getAdapter().getCount());
        // 100 kg x 10: Epley 133.33, Brzycki 133.33, Lander 134.07 as 1RM.
        assertEquals("129.07", column(list, "eipli").get(0));
        assertEquals("133.33", column(list, "bzicki").get(0));
        assertEquals("132.23", column(list, "lender").get(0));
        assertEquals("89.19", column(list, "eipli").get(14));
        assertEquals("81.44", column(list, "bzicki").get(14));
        assertEquals("15", column(list, "povtor").get(14));
        assertEquals("100%", column(list, "procent").get(0));
        assertEquals("69%", column(list, "procent").get(14));
        assertEquals("129.07", ((TextView) list.getChildAt(0).findViewById(R.id.calcactivity_t3)).getText().toString());

        // The percentages follow the chosen formula; the estimates stay.
        ((RadioButton) a.findViewById(R.id.calcactivity_radioButton2)).performClick();
        // Only the percentage column changes: 69% becomes 61% in the 15-rep row while the Epley
        // figure stays 129.07.
        idle();
        assertEquals("61%", column(list, "procent").get(14));
        assertEquals("129.07", column(list, "eipli").get(0));
    }

    @Test
    public void calculatorSkipsAnEmptyOrZeroWeightAndWarnsOnAWrongOne() throws Exception {
        CalculateActivity a = fromDrawer(R.string.lbl_drawer_calc);
        EditText weight = a.findViewById(R.id.calcactivity_ves);
        ListView list = a.findViewById(R.id.calcactivity_listview);
        Spinner reps = a.findViewById(R.id.calcactivity_povtor);

        // Starts at "0": no table.
        assertEquals("0", weight.getText().toString());
        // A reps change is what rebuilds the table, so each weight case below is followed by a new
        // spinner selection.
        reps.setSelection(4);
        idle();
        assertNull(list.getAdapter());

        weight.setText("");
        // DEL is sent as a key-up on the now empty field, since the calculator reacts on release.
        weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        reps.setSelection(5);
        idle();
        assertNull(list.getAdapter());

        // Not a number: the reps change warns.
        weight.setText(".");
        reps.setSelection(6);
        idle();
        assertNull(list.getAdapter());
        assertEquals(a.getString(R.string.errorValue), ShadowToast.getTextOfLatestToast());
        // Typing it or switching the formula neither crashes nor shows a table.
        weight.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PERIOD));
        ((RadioButton) a.findViewById(R.id.calcactivity_radioButton2)).performClick();
        // With the text still a lone period, a key release and a formula switch both leave the
        // adapter null and throw nothing.
        idle();
        assertNull(list.getAdapter());
    }

    @Test
    public void instructionsSwipeWithTheIndicatorFollowing() throws Exception {
        InstructionActivity a = fromDrawer(R.string.lbl_drawer_instruction);
        ViewPager pager = a.findViewById(R.id.instructionPager);
        View indicator = a.findViewById(R.id.indicator);
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(a.getString(R.string.instrucrion_1_title), ((TextView) pager.getChildAt(0).findViewById(R.id.instr_title)).getText().toString());
        assertEquals(0, whiteDot(indicator));

        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, whiteDot(indicator));
        // picture() also asserts the page's image is visible, then returns the resource it was
        // drawn from.
        assertEquals(R.drawable.instr_intensity_en, picture(pager, 2));
    }

    @Test
    public void instructionsShowTheImagesOfTheChosenLanguage() throws Exception {
        InstructionActivity a = fromDrawer(R.string.lbl_drawer_instruction);
        ViewPager pager = a.findViewById(R.id.instructionPager);
        // Page 1 has no picture.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.instr_picture).getVisibility());
        a.finish();

        // Set before the second drawer tap, so the new instruction screen is built with Russian as
        // the chosen language.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("SELECTED_LANGUAGE", "ru").apply();
        find(main.findViewById(R.id.drawer_layout), main.getString(R.string.lbl_drawer_instruction)).performClick();
        pager = follow(main).findViewById(R.id.instructionPager);
        // Moving to page 4 lets the pager create the fragments around it, so the pictures of pages
        // 4 and 5 can be looked up.
        pager.setCurrentItem(4);
        idle();
        assertEquals(R.drawable.instr_map_ru, picture(pager, 4));
        assertEquals(R.drawable.instr_progress_bar_ru, picture(pager, 5));
    }

    /**
     * Finds the fragment whose page_number argument equals page, the last one winning if several
     * match; if none exists yet, img stays null and the visibility check throws.
     */
    static int picture(ViewPager pager, int page) {
        ImageView img = null;
        for (Fragment f : ((FragmentActivity) pager.getContext()).getSupportFragmentManager().getFragments())
            if (f.getArguments() != null && f.getArguments().getInt("page_number") == page) img = f.getView().findViewById(R.id.instr_picture);
        assertEquals(View.VISIBLE, img.getVisibility());
        // The shadow records which resource id the drawable was loaded from, so the image is
        // compared as a resource rather than by pixels.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    /** The index of the white dot among the indicator's dots, as it draws them. */
    static int whiteDot(View indicator) {
        // A canvas whose drawCircle only records each paint colour, in draw order, so the dots'
        // order stands for the pages' order.
        final List<Integer> dots = new ArrayList<>();
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(paint.getColor());
            }
        });
        assertEquals(8, dots.size());
        return dots.indexOf(Color.WHITE);
    }

    static void swipeLeft(ViewPager pager) {
        // All events share one down time; ten moves 10 ms apart go from 90% of the width down by
        // 8% each, reaching 10% at the tenth, so the finger travels 80% of the page leftward in
        // 110 ms.
        long t = SystemClock.uptimeMillis();
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Lets a second pass on the system clock so the pager's scroll can settle before idle()
        // runs the looper.
        SystemClock.sleep(1000);
        idle();
    }

    /**
     * Pre-order walk that adds v itself and then every descendant with this id, in child order, to
     * out and returns out.
     */
    static List<View> byId(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) byId(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        for (View v : byId(a.getWindow().getDecorView(), R.id.row_header_textview, new ArrayList<View>()))
            out.add(((TextView) v).getText().toString());
        return out;
    }

    /** Background colour of a cell, 0 when it has none. */
    static int cell(Activity a, int row, int column, int columns) {
        // Cells are taken row by row, so the cell of row 2, column 1 in a 3-column table is index
        // 2 * 3 + 1 = 7.
        View v = byId(a.getWindow().getDecorView(), R.id.cell_data, new ArrayList<View>()).get(row * columns + column);
        return v.getBackground() == null ? 0 : ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * The long press opens a popup menu; its item with this exact title is handed straight to the
     * popup's click listener through the shadow, and nothing happens if no title matches.
     */
    static void longPressAndPick(View v, String item) {
        v.performLongClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            if (item.equals(popup.getMenu().getItem(i).getTitle().toString()))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
        idle();
    }

    @Test
    public void muscleTableMarksTheLoggedMusclesAndGoesToADay() throws Exception {
        // Three logged dates give three columns, oldest first: the column headers' index 1 is
        // yesterday and the cells' column 2 is today.
        log(-2, 7);
        log(-1, 5);
        log(0, 1, 3);
        GridActivity a = fromDrawer(R.string.lbl_drawer_grid);

        List<String> rows = rows(a);
        // Rows are the muscles the three workouts touch, in alphabetical order.
        assertEquals(Arrays.asList("Abdominals", "Deltoids", "Glutes", "Hamstrings", "Lower back", "Pectorals", "Quadriceps", "Triceps brachii"), rows);
        int primary = a.getResources().getColor(R.color.gm_primary_color);
        int secondary = a.getResources().getColor(R.color.gm_secondary_color);
        int other = a.getResources().getColor(R.color.gm_other_color);
        int lowerBack = rows.indexOf("Lower back"), triceps = rows.indexOf("Triceps brachii");
        // Lower back: column 0 (exercise 7, two days ago) takes the other mark, column 1 (exercise
        // 5, yesterday) secondary, and today's exercises leave it unmarked.
        assertEquals(other, cell(a, lowerBack, 0, 3));
        assertEquals(secondary, cell(a, lowerBack, 1, 3));
        assertEquals(0, cell(a, lowerBack, 2, 3));
        // Secondary in the bench press, primary in the pushdown: the primary wins.
        assertEquals(primary, cell(a, triceps, 2, 3));

        List<View> dates = byId(a.getWindow().getDecorView(), R.id.column_header_container, new ArrayList<View>());
        // Header index 1 is yesterday, so the pick closes the table and moves the main pager one
        // page back from its start page.
        longPressAndPick(dates.get(1), a.getString(R.string.go_to_day));

        assertTrue(a.isFinishing());
        assertEquals(ScrollingActivity.PAGE_START - 1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void muscleTableHidesARowAndSortsByADate() throws Exception {
        log(-1, 5);
        log(0, 1, 3);
        GridActivity a = fromDrawer(R.string.lbl_drawer_grid);
        // Row 0 is the first row by name, Deltoids, and its parent is the long-press target.
        View row = byId(a.getWindow().getDecorView(), R.id.row_header_textview, new ArrayList<View>()).get(0);

        longPressAndPick((View) row.getParent(), a.getString(R.string.hide_line));
        assertFalse(rows(a).contains("Deltoids"));
        assertEquals(6, rows(a).size());
        // Two logged dates, so each of the 6 remaining rows keeps 2 cells.
        assertEquals(6 * 2, byId(a.getWindow().getDecorView(), R.id.cell_data, new ArrayList<View>()).size());

        View today = byId(a.getWindow().getDecorView(), R.id.column_header_container, new ArrayList<View>()).get(1);
        View sort = today.findViewById(R.id.column_header_sortButton);
        assertEquals(View.INVISIBLE, sort.getVisibility());
        longPressAndPick(today, a.getString(R.string.sort_descending));
        // Cells sort by their mark: other, secondary, primary, then none.
        assertEquals(new HashSet<>(Arrays.asList("Pectorals", "Triceps brachii")), new HashSet<>(rows(a).subList(0, 2)));

        sort = byId(a.getWindow().getDecorView(), R.id.column_header_sortButton, new ArrayList<View>()).get(1);
        assertEquals(View.VISIBLE, sort.getVisibility());
        sort.performClick();
        idle();
        // The arrow's click reverses the order, so the two tied rows move from the top to the last
        // two places; sets are compared because the test leaves their order within the pair open.
        assertEquals(new HashSet<>(Arrays.asList("Pectorals", "Triceps brachii")), new HashSet<>(rows(a).subList(4, 6)));
    }

    /**
     * Reads a HashtagView's shown text back as a set of tags split on ", "; empty text gives an
     * empty set, since splitting it would give one empty tag.
     */
    static HashSet<String> tags(Activity a, int id) {
        String text = ((HashtagView) a.findViewById(id)).getText().toString();
        return new HashSet<>(text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split(", ")));
    }

    @Test
    public void bodyDetailsShowTheMusclesOfTheMainScreensDay() throws Exception {
        log(0, 1, 3);
        launch();

        // A long press on the body view starts the details screen for the day the main pager
        // shows.
        main.findViewById(R.id.body_flipper).performLongClick();
        Activity a = follow(main);
        assertEquals(day(0), a.getIntent().getStringExtra("date"));
        // With exercises 1 and 3 logged today, triceps_brachii appears in both the red and yellow
        // sets, and there are no green tags.
        assertEquals(new HashSet<>(Arrays.asList("pectorals", "triceps_brachii")), tags(a, R.id.bd_hashview_red));
        assertEquals(new HashSet<>(Arrays.asList("triceps_brachii", "deltoids")), tags(a, R.id.bd_hashview_yellow));
        assertEquals(new HashSet<String>(), tags(a, R.id.bd_hashview_green));

        // The day shown on the main screen is the day detailed: yesterday has nothing.
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(ScrollingActivity.PAGE_START - 1);
        idle();
        main.findViewById(R.id.body_flipper).performLongClick();
        a = follow(main);
        assertEquals(day(-1), a.getIntent().getStringExtra("date"));
        assertEquals(new HashSet<String>(), tags(a, R.id.bd_hashview_red));
        assertEquals(new HashSet<String>(), tags(a, R.id.bd_hashview_yellow));
    }
}
