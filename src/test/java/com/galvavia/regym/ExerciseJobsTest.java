/*
 * Drives the app's screens end to end under Robolectric and checks both what they show and the
 * rows they leave in SQLite. The screens covered are the day pages of ScrollingActivity, the
 * TagCatalog exercise list, ExerciseConstructor and its edit form, and InfoActivity with its
 * history and record pages. Each test seeds rows directly through db, taps views, and then checks
 * the same tables with first() or raw queries. setUp must run first: it opens db, registers the
 * Picasso provider and starts the main activity, from which every other screen is reached.
 * follow() carries control from one screen to the next by building whatever activity the previous
 * one started.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static com.galvavia.regym.TestData.paid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.highlight.Highlight;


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

import java.util.ArrayList;
import java.util.List;

/**
 * db and main are shared by the helper methods below, and setUp rebuilds both for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest {

    /**
     * Tests seed rows and make their assertions through this connection, relying on the screens
     * reading the same tables. It is opened in setUp and closed in tearDown.
     */
    SQLiteDatabase db;
    /**
     * todaysTitles, addFromPage and the long-press checks all read the pager of this main
     * activity.
     */
    ActivityController<ScrollingActivity> main;

    @Before
    public void setUp() {
        // getWritableDatabase opens the helper's database, creating it if needed, before any
        // activity is started.
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // A device creates the manifest's providers at start; Robolectric only on demand.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // pager and fragments exist when tests look for them.
        main = Robolectric.buildActivity(ScrollingActivity.class).setup();
        idle();
    }

    @After
    public void tearDown() {
        // Only this connection is closed; the activities are left as they are.
        db.close();
    }

    String first(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        // Returns column 0 of the first row as a string, or null when the query yields no rows. A
        // COUNT query therefore comes back as "0", which the record test compares against.
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    /** The activity the given one started last, built and resumed. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be followed once. If nothing was started, it is null and the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Comparing class names catches a tap that opened a different screen before that screen is
        // built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The new activity is built with the very intent that was started, so whatever extras it
        // carries reach it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    TagCatalog openCatalog() {
        ScrollingActivity a = main.get();
        // Two taps are needed: fab first, then fab_cat. The catalogue is started by the second
        // one.
        a.findViewById(R.id.fab).performClick();
        a.findViewById(R.id.fab_cat).performClick();
        return follow(a, TagCatalog.class).get();
    }

    RecyclerView todaysPage() {
        // Pages are matched by their "num" argument rather than by place in the fragment list,
        // because a ViewPager also keeps neighbouring pages attached. Null means today's page is
        // not attached.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof TitlePageFragment && f.getArguments().getInt("num") == ScrollingActivity.PAGE_START)
                return f.getView().findViewById(R.id.r_frame);
        return null;
    }

    /** The titles on the main screen's page of today. */
    List<String> todaysTitles() {
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(ScrollingActivity.PAGE_START);
        // Rows inserted straight into db show up only after the screen reloads, so main is paused
        // and resumed before the list is read.
        main.pause().resume();
        idle();
        List<String> titles = new ArrayList<>();
        RecyclerView rv = todaysPage();
        // Only children the RecyclerView has laid out are read, so a long day would yield just its
        // visible titles.
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.main_item_top_title)).getText().toString());
        return titles;
    }

    /**
     * Runs the toolbar's apply item as if it were tapped. The catalogue then either saves and
     * finishes, or stays open with a toast.
     */
    static void apply(TagCatalog cat) {
        ((Toolbar) cat.findViewById(R.id.tag_toolbar)).getMenu().performIdentifierAction(R.id.tag_apply, 0);
        idle();
    }

    /** The view under v showing that text and of that type. */
    static <T extends TextView> T find(View v, Class<T> cls, String text) {
        // Depth-first, pre-order search: the view itself is checked before its children, and the
        // first exact text match wins. Text differing in case or spacing is not matched, and null
        // comes back.
        if (cls.isInstance(v) && text.equals(((TextView) v).getText().toString())) return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (t != null) return t;
            }
        return null;
    }

    /** In the dialog fragment of that tag, taps the choice showing that text. */
    static void pick(FragmentActivity a, String tag, String text) {
        // Showing a DialogFragment commits its transaction asynchronously, so the idle call comes
        // before the tag lookup.
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // The choice is clicked rather than set, so the dialog's own listeners run. A text that
        // matches nothing makes find return null, and the test fails here.
        find(f.getView(), CompoundButton.class, text).performClick();
        idle();
    }

    /**
     * Confirms a multi-choice dialog with its own save button. The tests use this for the
     * secondary and other muscle dialogs; the kind, type and equip picks are taken without it.
     */
    static void save(FragmentActivity a, String tag) {
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(R.id.ex_cons_button_save).performClick();
        idle();
    }

    static String str(int id) {
        // Resolves against the application's current configuration, so under a locale qualifier it
        // returns that locale's text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void catalogueAddsTheTickedExercisesToTheDayInOrder() {
        TagCatalog cat = openCatalog();
        // The back group's tag narrows the list to its exercises.
        LinearLayout tags = cat.findViewById(R.id.tag_gm_lay);
        // Each tag view carries its group code as a View tag, and only the one tagged "30" is
        // tapped.
        for (int i = 0; i < tags.getChildCount(); i++)
            if ("30".equals(tags.getChildAt(i).getTag())) tags.getChildAt(i).performClick();
        idle();
        RecyclerView rv = cat.findViewById(R.id.tag_recyclerView);
        List<String> shown = new ArrayList<>();
        // The ids are read from the adapter's list rather than from the views, which checks the
        // filter's full result: ids 6 and 13, in that order.
        for (TagCatalog.ExerciseItem item : cat.adapter.arrayList) shown.add(item.id);
        assertEquals(List.of("6", "13"), shown);
        // The second row is ticked before the first. The saved positions follow tick order, so 13
        // is stored ahead of 6.
        rv.getChildAt(1).performClick();
        rv.getChildAt(0).performClick();
        apply(cat);

        // Applying a non-empty selection finishes the catalogue.
        assertTrue(cat.isFinishing());
        Cursor c = db.rawQuery("SELECT exercise_id FROM calendar WHERE DATE(training_date) = ? ORDER BY position", new String[]{day(0)});
        List<String> saved = new ArrayList<>();
        while (c.moveToNext()) saved.add(c.getString(0));
        c.close();
        assertEquals(List.of(shown.get(1), shown.get(0)), saved);
        // The titles follow the stored positions: 13 shows as Barbell row and 6 as Pull-up.
        assertEquals(List.of("Barbell row", "Pull-up"), todaysTitles());
    }

    @Test
    public void constructorSavesACustomExerciseThatShowsInTheCatalogue() {
        TagCatalog cat = openCatalog();
        cat.findViewById(R.id.tag_fab).performClick();
        // peek leaves the intent queued for follow(). sent is kept so the result can be handed
        // back later with receiveResult.
        Intent sent = shadowOf(cat).peekNextStartedActivityForResult().intent;
        ExerciseConstructor a = follow(cat, ExerciseConstructor.class).get();

        ((EditText) a.findViewById(R.id.ex_cons_name)).setText("Cable fly");
        ((EditText) a.findViewById(R.id.ex_cons_comment)).setText("Slow");
        // Each field opens a DialogFragment under its own tag ("kind", "type", "equip",
        // "primaryDialog"), and pick finds it by that tag.
        a.findViewById(R.id.ex_cons_kind).performClick();
        pick(a, "kind", str(R.string.ex_kind_1));
        a.findViewById(R.id.ex_cons_type).performClick();
        pick(a, "type", str(R.string.isolation));
        a.findViewById(R.id.ex_cons_equip).performClick();
        pick(a, "equip", str(R.string.ex_equip_7));
        a.findViewById(R.id.ex_cons_txt_main_edit).performClick();
        pick(a, "primaryDialog", str(R.string.pectorals));
        // A cancelled pick is not kept.
        a.findViewById(R.id.ex_cons_txt_second_edit).performClick();
        // Biceps is ticked here and then dismissed with cancel, so the assertions below expect
        // deltoids alone as the secondary muscle.
        pick(a, "secondary", str(R.string.biceps_brachii));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("secondary")).getView().findViewById(R.id.ex_cons_button_cancel).performClick();
        idle();
        // The dialog is reopened after the cancel and this time saved with deltoids.
        a.findViewById(R.id.ex_cons_txt_second_edit).performClick();
        pick(a, "secondary", str(R.string.deltoids));
        save(a, "secondary");
        a.findViewById(R.id.ex_cons_txt_other_edit).performClick();
        // Biceps, dropped from the secondary muscles, is kept as an other muscle because this
        // dialog is saved.
        pick(a, "other", str(R.string.biceps_brachii));
        save(a, "other");
        // The fields show the resource strings that were picked, while the database gets plain
        // keys such as pectorals.
        assertEquals(str(R.string.pectorals), ((TextView) a.findViewById(R.id.ex_cons_txt_main_edit)).getText().toString());
        assertEquals(str(R.string.deltoids), ((TextView) a.findViewById(R.id.ex_cons_txt_second_edit)).getText().toString());
        assertEquals(str(R.string.biceps_brachii), ((TextView) a.findViewById(R.id.ex_cons_txt_other_edit)).getText().toString());
        // Apply is reachable because name, kind, type and primary muscle are all set.
        a.findViewById(R.id.ex_cons_apply).performClick();

        assertTrue(a.isFinishing());
        // RESULT_OK is what the catalogue is handed below through receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The row with the highest _id is taken as the one just saved.
        Cursor c = db.rawQuery("SELECT _id, exercise_name_en, exercise_primer_en, kind, type, equipment_1_id, gm, gm_id, gm_primary, gm_secondary_1, gm_other_1, user FROM exercise ORDER BY _id DESC LIMIT 1", null);
        c.moveToFirst();
        String id = c.getString(0);
        // Traced: ex_kind_1 is stored as kind 1, isolation as "Isolation" and ex_equip_7 as 7.
        // Pectorals gives gm "2" and gm_id 1. The cancelled biceps did not reach gm_secondary_1,
        // and user is 1.
        assertEquals(List.of("Cable fly", "Slow", "1", "Isolation", "7", "2", "1", "pectorals", "deltoids", "biceps_brachii", "1"),
                List.of(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11)));
        c.close();

        // Back in the catalogue the new exercise shows in its muscle group.
        shadowOf(cat).receiveResult(sent, Activity.RESULT_OK, null);
        idle();
        // After the result the catalogue's filter matches the new row's gm value, "2".
        assertEquals("2", cat.gm_filter);
        boolean listed = false;
        // The |= scans the whole list; an item counts only if it has both the new id and the name.
        for (TagCatalog.ExerciseItem item : cat.adapter.arrayList) listed |= item.id.equals(id) && item.name.equals("Cable fly");
        assertTrue(listed);
        // Without a picture of its own it shows its muscle group's.
        RecyclerView rv = cat.findViewById(R.id.tag_recyclerView);
        // findContainingItemView climbs from the title to its row, so the image checked belongs to
        // that row.
        ImageView pic = rv.findContainingItemView(find(rv, TextView.class, "Cable fly")).findViewById(R.id.tag_item_image);
        // getCreatedFromResId shows which resource the drawable came from: gm_pectorals, matching
        // the primary muscle.
        assertEquals(R.drawable.gm_pectorals, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }

    /** Puts the exercise on today, reloads the main screen and taps the picture of its item. */
    InfoActivity openInfo(String exercise) {
        // The row gets position 1 and a 10:00 time on today's date. The DATE() calls in the
        // queries strip that time.
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exercise);
        cv.put("training_date", day(0) + " 10:00:00");
        cv.put("position", 1);
        db.insert("calendar", null, cv);
        // Called only for its reload; the returned titles are dropped.
        todaysTitles();
        RecyclerView rv = todaysPage();
        // Child 0 is the exercise just added only while no other row sits on today.
        rv.getChildAt(0).findViewById(R.id.main_item_top_gm_image).performClick();
        // Tapping the item's gm image, not the item itself, opens InfoActivity.
        return follow(main.get(), InfoActivity.class).get();
    }

    String userExercise() {
        // Fills both language columns and both type columns, and sets user = 1, the value the edit
        // test's row carries.
        ContentValues cv = new ContentValues();
        cv.put("exercise_name_en", "Cable fly");
        cv.put("exercise_name_ru", "Cable fly");
        cv.put("exercise_primer_en", "Slow");
        cv.put("exercise_primer_ru", "Slow");
        cv.put("kind", 1);
        cv.put("type", "Isolation");
        cv.put("type_ru", "Изолированное");
        cv.put("equipment_1_id", 7);
        cv.put("gm", "2");
        cv.put("gm_id", 1);
        cv.put("gm_primary", "pectorals");
        cv.put("gm_secondary_1", "deltoids");
        cv.put("user", 1);
        // db.insert returns the new rowid, which serves as the exercise id; -1 would mean the
        // insert failed.
        return String.valueOf(db.insert("exercise", null, cv));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editSavesTheChangedCustomExercise() {
        String id = userExercise();
        // All five other-muscle columns are filled, so the other dialog opens already holding
        // them.
        db.execSQL("UPDATE exercise SET gm_other_1 = 'biceps_brachii', gm_other_2 = 'lats', gm_other_3 = 'glutes', gm_other_4 = 'quadriceps', gm_other_5 = 'hamstrings' WHERE _id = ?", new Object[]{id});
        InfoActivity info = openInfo(id);
        // Search buttons are for the catalogue's own exercises only.
        assertEquals(View.GONE, info.findViewById(R.id.google_button).getVisibility());
        Toolbar toolbar = info.findViewById(R.id.info_toolbar);
        // The edit item is visible for this user = 1 row, while informationDescribesTheExercise
        // finds it hidden for exercise 1.
        assertTrue(toolbar.getMenu().findItem(R.id.info_edit).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.info_edit, 0);
        Intent sent = shadowOf(info).peekNextStartedActivityForResult().intent;
        // The menu's edit item starts ExerciseConstructorEdit for a result.
        ExerciseConstructorEdit a = follow(info, ExerciseConstructorEdit.class).get();

        // The form shows labels, not stored keys: kind 1 reads "Weight and reps", equipment 7
        // reads "Dumbbells", and the muscle keys appear capitalised.
        assertEquals(List.of("Cable fly", "Slow", "Weight and reps", "Isolation", "Dumbbells", "Pectorals", "Deltoids"),
                List.of(text(a, R.id.ex_cons_name), text(a, R.id.ex_cons_comment), text(a, R.id.ex_cons_kind), text(a, R.id.ex_cons_type),
                        text(a, R.id.ex_cons_equip), text(a, R.id.ex_cons_txt_main_edit), text(a, R.id.ex_cons_txt_second_edit)));
        // isShown needs the view and all its ancestors visible, so a prefilled form can be applied
        // at once.
        assertTrue(a.findViewById(R.id.ex_cons_apply).isShown());

        ((EditText) a.findViewById(R.id.ex_cons_name)).setText("Cable crossover");
        a.findViewById(R.id.ex_cons_kind).performClick();
        pick(a, "kind", str(R.string.ex_kind_2));
        a.findViewById(R.id.ex_cons_equip).performClick();
        pick(a, "equip", str(R.string.ex_equip_3));
        a.findViewById(R.id.ex_cons_type).performClick();
        pick(a, "type", str(R.string.compound));
        // With the five other muscles held, the dialog shows them checked and saving keeps all five.
        a.findViewById(R.id.ex_cons_txt_other_edit).performClick();
        idle();
        // The lookup comes straight after idle with no pick, so nothing is tapped before checking
        // that the stored biceps is ticked.
        assertTrue(find(a.getSupportFragmentManager().findFragmentByTag("other").getView(), CompoundButton.class, str(R.string.biceps_brachii)).isChecked());
        save(a, "other");
        a.findViewById(R.id.ex_cons_apply).performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The string packs ten checks. It covers the name and comment, kind 2 from ex_kind_2,
        // equipment 3 from ex_equip_3, Compound and both muscles. (gm_other_5 <> '') gives 1 while
        // the fifth muscle is kept, user stays 1, and COUNT(*) 1 shows the row was updated in
        // place rather than a second one added.
        assertEquals("Cable crossover|Slow|2|3|Compound|pectorals|deltoids|1|1|1",
                first("SELECT exercise_name_en || '|' || exercise_primer_en || '|' || kind || '|' || equipment_1_id || '|' || type || '|' || gm_primary || '|' || gm_secondary_1 || '|' || (gm_other_5 <> '') || '|' || user || '|' || COUNT(*) FROM exercise WHERE _id = ?", id));
        // The information screen hands the change on to its caller.
        shadowOf(info).receiveResult(sent, Activity.RESULT_OK, null);
        // Once handed RESULT_OK, InfoActivity finishes with RESULT_OK itself.
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    @Test
    public void informationDescribesTheExercise() {
        // Exercise 1 belongs to the catalogue, so its text comes from resources.
        InfoActivity info = openInfo("1");

        // The secondary line joins two muscles with ", " and lowercases the second:
        // triceps_brachii, then deltoids.
        assertEquals(List.of("Bench press", str(R.string.ex_kind_1), str(R.string.compound), str(R.string.ex_equip_2), str(R.string.pectorals),
                        str(R.string.triceps_brachii) + ", " + str(R.string.deltoids).toLowerCase(), str(R.string.ex_desc_1)),
                List.of(text(info, R.id.info_toolbar_title), text(info, R.id.ex_d_kind_value), text(info, R.id.ex_d_type_value), text(info, R.id.ex_d_equipment_value),
                        text(info, R.id.ex_d_gm_primary), text(info, R.id.ex_d_gm_secondary), text(info, R.id.ex_d_main_description)));
        assertFalse(((Toolbar) info.findViewById(R.id.info_toolbar)).getMenu().findItem(R.id.info_edit).isVisible());

        info.findViewById(R.id.google_button).performClick();
        // The Google button starts a VIEW intent. Its query is the name with spaces as +, followed
        // by the technics string.
        Intent google = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, google.getAction());
        assertEquals("https://www.google.com/search?newwindow=1&biw=0&bih=0&q=Bench+press+" + str(R.string.technics), google.getData().toString());
        info.findViewById(R.id.youtube_button).performClick();
        Intent youtube = shadowOf(info).getNextStartedActivity();
        // The YouTube button builds the same query under search_query.
        assertEquals("https://www.youtube.com/results?search_query=Bench+press+" + str(R.string.technics), youtube.getData().toString());
    }

    /** A day of the exercise with its sets of kg x reps. */
    void trained(String exercise, int offset, String intensity, int... kgReps) {
        // Adds one calendar row per call, dated offset days from today at 10:00, with the given
        // intensity.
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exercise);
        cv.put("training_date", day(offset) + " 10:00:00");
        cv.put("intensity_id", intensity);
        long calendar = db.insert("calendar", null, cv);
        // kgReps is read in pairs, kg first and then the povtor value. So trained("1", -3, "2",
        // 100, 10, 110, 5) adds two podhod rows, 100/10 and 110/5. An odd count reads past the end
        // and throws, and no pairs leaves a day without sets.
        for (int i = 0; i < kgReps.length; i += 2) {
            cv = new ContentValues();
            // Each set points at its calendar row through the id that insert returned.
            cv.put("calendar_id", calendar);
            cv.put("exercise_id", exercise);
            cv.put("kg", kgReps[i]);
            cv.put("povtor", kgReps[i + 1]);
            db.insert("podhod", null, cv);
        }
    }

    /**
     * Returns the first attached fragment of that class, or null when none is attached.
     */
    static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    static List<String> cards(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so the list holds what is on screen, newest first.
        for (int i = 0; i < rv.getChildCount(); i++)
            titles.add(((TextView) rv.getChildAt(i).findViewById(R.id.hs_card_title)).getText().toString());
        return titles;
    }

    static List<Float> bars(BarChart chart) {
        List<Float> values = new ArrayList<>();
        // Each bar is its own data set, so the first entry of each set gives one value per bar,
        // oldest first.
        for (BarDataSet set : chart.getData().getDataSets()) values.add(set.getEntries().get(0).getY());
        return values;
    }

    @Test
    public void historyShowsTheDaysAndGoesToOneOnTheMainScreen() {
        // Sets up two days: day -3 with sets 100x10 and 110x5, and day -60 with 90x8.
        trained("1", -3, "2", 100, 10, 110, 5);
        trained("1", -60, "0", 90, 8);
        InfoActivity info = openInfo("1");
        Info_fragment_2 history = page(info, Info_fragment_2.class);
        View v = history.getView();
        RecyclerView rv = v.findViewById(R.id.hs_fragment_rv);
        BarChart chart = v.findViewById(R.id.barChart);

        // 180 days at first: a card a day, newest first, and a tonnage bar a day with sets, oldest first.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals(List.of(day(0), day(-3)), cards(rv).subList(0, 2));
        // Tonnage is the sum of kg times the povtor value. Day -60 gives 90*8 = 720 and day -3
        // gives 100*10 + 110*5 = 1550. Today has no sets, so it gets no bar.
        assertEquals(List.of(720f, 1550f), bars(chart));
        // Day -3's card, second from the top, lists its two sets.
        assertEquals(2, ((ListView) rv.getChildAt(1).findViewById(R.id.hs_card_listview)).getCount());
        // Today's card has no sets, and its set list is hidden.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.hs_card_listview).getVisibility());

        // The metric menu switches the chart.
        v.findViewById(R.id.hs_select_button).performClick();
        idle();
        // This menu is an android.app AlertDialog, while the record test's dialogs are the
        // appcompat kind.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of hs_title charts 90 and 110, the heaviest kg of day -60 and of day -3.
        shadowOf(menu.getListView()).performItemClick(1);
        idle();
        assertEquals(info.getResources().getStringArray(R.array.hs_title)[1], ((TextView) v.findViewById(R.id.hs_title_text)).getText().toString());
        assertEquals(List.of(90f, 110f), bars(chart));

        // The period bar: 30 days.
        SeekBar seek = v.findViewById(R.id.hs_seekbar);
        // Progress 3 is the initial period of 180 days.
        assertEquals(3, seek.getProgress());
        // The listener's start and stop callbacks are called around setProgress, as a drag would
        // call them.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        seek.setProgress(1);
        l.onStopTrackingTouch(seek);
        idle();
        // At progress 1, which is 30 days, day -60 drops out, leaving a single bar of 110 and two
        // cards.
        assertEquals(List.of(110f), bars(chart));
        assertEquals(List.of(day(0), day(-3)), cards(rv));

        // A long press on a day's calendar icon shows that day on the main screen.
        rv.getChildAt(1).findViewById(R.id.hs_calendar_button).performLongClick();
        assertTrue(info.isFinishing());
        // Pages are indexed by day offset from PAGE_START, so day -3 is PAGE_START - 3.
        assertEquals(ScrollingActivity.PAGE_START - 3, ((ViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tappingAHistoryBarShowsThatDaysCardAmongDaysWithoutSets() {
        // Each row pairs an exercise id with the history fragment expected for it: a strength
        // exercise and a cardio one.
        Object[][] kinds = {{"1", Info_fragment_2.class}, {"8", Info_fragment_2_cardio.class}};
        for (Object[] kind : kinds) {
            trained((String) kind[0], -3, "0", 100, 10);
            // Eleven days, -20 to -10, with no sets give cards that have no bar.
            for (int d = -20; d <= -10; d++) trained((String) kind[0], d, "0");
            InfoActivity info = openInfo((String) kind[0]);
            View v = page(info, (Class<? extends Fragment>) kind[1]).getView();
            // The one bar is that day's; the cards also hold today and the days without sets.
            ((BarChart) v.findViewById(R.id.barChart)).highlightValue(new Highlight(0, 0));
            idle();
            // Highlight(0, 0) selects x 0 of data set 0, the only bar. Today's card was on top
            // before it; afterwards the first visible card is day -3.
            assertEquals(day(-3), cards(v.findViewById(R.id.hs_fragment_rv)).get(0));
            // Removing the calendar rows lets the next exercise start with only its own days, and
            // openInfo adds a fresh row for today.
            db.delete("calendar", null, null);
        }
    }

    @Test
    @Config(qualifiers = "fa")
    @SuppressWarnings("unchecked")
    public void historyOnAPhoneInPersianShowsTheDays() {
        // Runs under the fa qualifier, so the activities start with a Persian locale.
        Object[][] kinds = {{"1", Info_fragment_2.class}, {"8", Info_fragment_2_cardio.class}};
        for (Object[] kind : kinds) {
            trained((String) kind[0], -3, "0", 100, 10);
            View v = page(openInfo((String) kind[0]), (Class<? extends Fragment>) kind[1]).getView();
            // The cards still read today and day -3 as day() writes them, and one bar is drawn for
            // the single day with sets.
            assertEquals(List.of(day(0), day(-3)), cards(v.findViewById(R.id.hs_fragment_rv)));
            assertEquals(1, bars(v.findViewById(R.id.barChart)).size());
            db.delete("calendar", null, null);
        }
    }

    @Test
    public void aDaysSetsShowOnItsCardOnceTheListIsScrolledToIt() {
        // One set of 0 kg falls on day -20, then days -12 to -1 have none. With today that makes
        // fourteen cards, with the only set on the last one.
        trained("6", -20, "0", 0, 12);
        for (int d = -12; d <= -1; d++) trained("6", d, "0");
        // Exercise 6 gets the history page without a chart.
        View v = page(openInfo("6"), Info_fragment_2_no_graph.class).getView();
        RecyclerView rv = v.findViewById(R.id.hs_fragment_rv);
        // Scrolled down as a finger does, the cards reuse the views of the days gone by.
        for (int i = 0; i < 20; i++) rv.scrollBy(0, 40);
        idle();
        View card = rv.getChildAt(rv.getChildCount() - 1);
        // The last visible card reads day -20 in dd.MM.yyyy form.
        assertEquals(day(-20, "dd.MM.yyyy"), ((TextView) card.findViewById(R.id.hs_card_title)).getText().toString());
        // The rebound view must show the set list of the card with a set, even though the cards
        // bound before it had theirs hidden.
        assertEquals(View.VISIBLE, card.findViewById(R.id.hs_card_listview).getVisibility());
    }

    @Test
    public void recordsAreEditedAndDeleted() {
        // Three values for exercise 1: 100 on day -10, 110 on day -2 and 120 on day -1.
        for (String[] pm : new String[][]{{"-10", "100"}, {"-2", "110"}, {"-1", "120"}}) {
            ContentValues cv = new ContentValues();
            cv.put("exercise_id", 1);
            cv.put("date_pm", day(Integer.parseInt(pm[0])) + " 10:00:00");
            cv.put("pm", pm[1]);
            db.insert("pm", null, cv);
        }
        InfoActivity info = openInfo("1");
        ((ViewPager) info.findViewById(R.id.info_pager)).setCurrentItem(2);
        // Item 2 of the info pager is the page holding these values.
        idle();
        RecyclerView rv = page(info, Info_fragment_3.class).getView().findViewById(R.id.info_recycler);
        // Rows run oldest first: day -10, then day -2, then day -1.
        assertEquals(3, rv.getChildCount());

        // A changed value is saved.
        ((EditText) rv.getChildAt(0).findViewById(R.id.pm_editText)).setText("105");
        // The row's image button saves its edited text, so 105 replaces 100.
        rv.getChildAt(0).findViewById(R.id.info_imageButton).performClick();
        idle();
        // A delta of 0 makes this an exact comparison.
        assertEquals(105, Double.parseDouble(first("SELECT pm FROM pm WHERE DATE(date_pm) = ?", day(-10))), 0);

        // An emptied value asks to delete it.
        ((EditText) rv.getChildAt(1).findViewById(R.id.pm_editText)).setText("");
        // With the text emptied, the same button asks to delete the row instead of saving it.
        rv.getChildAt(1).findViewById(R.id.info_imageButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The day -2 row is gone and the list shrank to two, so day -1 is now row 1.
        assertEquals("0", first("SELECT COUNT(*) FROM pm WHERE DATE(date_pm) = ?", day(-2)));
        assertEquals(2, rv.getChildCount());

        // The delete button asks first; cancel keeps it.
        rv.getChildAt(1).findViewById(R.id.info_imageDelButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button keeps the row.
        idle();
        assertEquals("1", first("SELECT COUNT(*) FROM pm WHERE DATE(date_pm) = ?", day(-1)));
        rv.getChildAt(1).findViewById(R.id.info_imageDelButton).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", first("SELECT COUNT(*) FROM pm WHERE DATE(date_pm) = ?", day(-1)));
        // The one row left shows day -10 in dd.MM.yyyy and the value as stored, since first()
        // without a filter reads the only remaining row.
        assertEquals(List.of(day(-10, "dd.MM.yyyy"), first("SELECT pm FROM pm")),
                List.of(((TextView) rv.getChildAt(0).findViewById(R.id.pm_textView)).getText().toString(), ((TextView) rv.getChildAt(0).findViewById(R.id.pm_editText)).getText().toString()));
        assertEquals(1, rv.getChildCount());
    }

    int onDay(String date) {
        // Counts the calendar rows on that date, whatever their time of day.
        return Integer.parseInt(first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", date));
    }

    /** From the main screen's page of that day, ticks the first exercise of the catalogue and applies. */
    TagCatalog addFromPage(int offset) {
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(ScrollingActivity.PAGE_START + offset);
        idle();
        TagCatalog cat = openCatalog();
        // The catalogue opened from a page takes that page's date.
        assertEquals(day(offset), cat.date);
        ((RecyclerView) cat.findViewById(R.id.tag_recyclerView)).getChildAt(0).performClick();
        // The first row is ticked, and apply then either saves or refuses.
        apply(cat);
        return cat;
    }

    @Test
    public void catalogueChecksTheTickedExercisesAndTheFreeVersionsDays() {
        // Nothing ticked: the catalogue says so and stays; a second tap unticks.
        TagCatalog cat = openCatalog();
        RecyclerView rv = cat.findViewById(R.id.tag_recyclerView);
        // Two taps on the same row tick it and then untick it.
        rv.getChildAt(0).performClick();
        rv.getChildAt(0).performClick();
        assertFalse(((CompoundButton) rv.getChildAt(0).findViewById(R.id.tag_item_check)).isChecked());
        apply(cat);
        // ShadowToast holds the text of the latest toast.
        assertEquals(str(R.string.select_exercise), ShadowToast.getTextOfLatestToast());
        assertFalse(cat.isFinishing());

        // Free version: tomorrow while no later day holds exercises, and again the same later day.
        assertTrue(addFromPage(1).isFinishing());
        assertTrue(addFromPage(1).isFinishing());
        assertEquals(2, onDay(day(1)));
        // Unpaid, a day beyond it shows the purchase screen and adds nothing.
        TagCatalog refused = addFromPage(5);
        assertFalse(refused.isFinishing());
        assertNotNull(refused.getSupportFragmentManager().findFragmentByTag("Purchase"));
        assertEquals(0, onDay(day(5)));
        // Once bought, any later day.
        ScrollingActivity.payment = paid();
        assertTrue(addFromPage(5).isFinishing());
        assertEquals(1, onDay(day(5)));
    }

    @Test
    public void constructorAppliesOnlyAFilledExerciseAndCardioFixesTheMuscle() {
        TagCatalog cat = openCatalog();
        cat.findViewById(R.id.tag_fab).performClick();
        ExerciseConstructor a = follow(cat, ExerciseConstructor.class).get();
        View apply = a.findViewById(R.id.ex_cons_apply);
        TextView primary = a.findViewById(R.id.ex_cons_txt_main_edit);

        // Name, kind, type and a primary muscle are needed before it can be applied.
        ((EditText) a.findViewById(R.id.ex_cons_name)).setText("Sprint");
        // Name and type alone leave apply hidden.
        a.findViewById(R.id.ex_cons_type).performClick();
        pick(a, "type", str(R.string.compound));
        assertFalse(apply.isShown());
        // A cardio kind sets the primary muscle to cardio and locks it.
        a.findViewById(R.id.ex_cons_kind).performClick();
        // ex_kind_6 puts cardio in the primary field, and apply appears since name, kind, type and
        // primary are now all set.
        pick(a, "kind", str(R.string.ex_kind_6));
        assertEquals(str(R.string.cardio), primary.getText().toString());
        assertTrue(apply.isShown());
        primary.performClick();
        idle();
        // While the field is locked, tapping it opens no dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("primaryDialog"));
        // Leaving cardio clears it again.
        a.findViewById(R.id.ex_cons_kind).performClick();
        pick(a, "kind", str(R.string.ex_kind_1));
        // Back on kind 1, the primary field shows the check prompt and apply hides.
        assertEquals(str(R.string.check), primary.getText().toString());
        assertFalse(apply.isShown());
        primary.performClick();
        pick(a, "primaryDialog", str(R.string.pectorals));
        assertTrue(apply.isShown());
        ((EditText) a.findViewById(R.id.ex_cons_name)).setText("");
        idle();
        // Clearing the name hides apply again without any other tap.
        assertFalse(apply.isShown());

        // Back leaves without saving.
        String count = first("SELECT COUNT(*) FROM exercise");
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals(count, first("SELECT COUNT(*) FROM exercise"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void historyOfCardioAndBodyweightKindsGoesToTheDayToo() {
        // Each row holds an exercise id, its history fragment and a day offset. The offsets differ
        // so the pager check shows each card's own day.
        Object[][] kinds = {{"8", Info_fragment_2_cardio.class, -2}, {"6", Info_fragment_2_no_graph.class, -5}};
        for (Object[] kind : kinds) {
            // One set of 0 kg with 12 as its povtor value.
            trained((String) kind[0], (Integer) kind[2], "0", 0, 12);
            // km and time are set afterwards, since trained writes only kg and povtor.
            db.execSQL("UPDATE podhod SET km = 3, time = 900 WHERE exercise_id = ?", new Object[]{kind[0]});
            InfoActivity info = openInfo((String) kind[0]);
            View v = page(info, (Class<? extends Fragment>) kind[1]).getView();
            if (kind[1] == Info_fragment_2_cardio.class) {
                // The cardio metrics menu.
                v.findViewById(R.id.hs_select_button).performClick();
                idle();
                // Item 3 of hs_title_cardio charts the time column: 900 for the one day.
                shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
                idle();
                assertEquals(info.getResources().getStringArray(R.array.hs_title_cardio)[3], ((TextView) v.findViewById(R.id.hs_title_text)).getText().toString());
                assertEquals(List.of(900f), bars(v.findViewById(R.id.barChart)));
            }
            RecyclerView rv = v.findViewById(R.id.hs_fragment_rv);
            // Two cards: the trained day and today.
            assertEquals(2, rv.getAdapter().getItemCount());
            assertEquals(1, ((ListView) rv.getChildAt(1).findViewById(R.id.hs_card_listview)).getCount());

            rv.getChildAt(1).findViewById(R.id.hs_calendar_button).performLongClick();
            assertTrue(info.isFinishing());
            // The expected page is PAGE_START plus the offset: -2 for exercise 8 and -5 for
            // exercise 6.
            assertEquals(ScrollingActivity.PAGE_START + (Integer) kind[2], ((ViewPager) main.get().findViewById(R.id.pager)).getCurrentItem());
            // The calendar rows are cleared before the next kind runs.
            db.delete("calendar", null, null);
        }
    }
}
