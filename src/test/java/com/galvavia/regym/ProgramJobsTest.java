/*
 * End-to-end Robolectric tests that drive the app's screens against its real SQLite database: the
 * programs catalog, a program's trainings, the training editor and exercise picker, adding a
 * training to a day, and intensity choice and templates. Each test opens the first screen itself,
 * then moves on by follow(), which builds the next activity from the intent the current screen
 * asked to start. Views are tapped, rows are dragged with synthetic touch events, and the results
 * are checked both on screen and in the rows that first() reads back through the shared db handle.
 * The tests rely on rows the database already holds when opened, such as program 1, "My program",
 * with three trainings. tearDown resets the static ScrollingActivity.payment, so a paid state set
 * in one test stays out of the next.
 */
package com.galvavia.regym;

import static com.galvavia.regym.TestData.day;
import static com.galvavia.regym.TestData.idle;
import static com.galvavia.regym.TestData.paid;
import static com.galvavia.regym.TestData.within;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.galvavia.regym.helpers.Payment;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * RobolectricTestRunner runs each test on the JVM with a simulated Android framework, so
 * activities, dialogs, toasts and shadows can be driven and inspected without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    /**
     * The test's own handle on the app database. It seeds rows before a screen opens and checks
     * what the screens wrote; it is opened in setUp and closed in tearDown.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Opened before any activity, so the tables exist when a test seeds extra rows with
        // execSQL or insert right after.
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Android creates the manifest's providers at start; Robolectric only on demand.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void tearDown() {
        // payment is static and so outlives a single test; a new Payment here keeps the paid()
        // value set in aFarFutureDayShowsThePurchaseScreenWhileUnpaid from reaching later tests.
        ScrollingActivity.payment = new Payment();
        db.close();
    }

    /**
     * Returns column 0 of the first row as a string, or null when the query yields no row. Numbers
     * therefore come back as text, for example COUNT(*) as "0", which is why assertions compare
     * against string literals.
     */
    String first(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        String s = c.moveToFirst() ? c.getString(0) : null;
        // The cursor is closed here because the value has already been read into s.
        c.close();
        return s;
    }

    /**
     * Pops the intent that from last asked to start, checks that it targets cls, and builds cls
     * from that same intent so the extras arrive as the app sent them. Each call consumes one
     * started intent, so calls have to follow the order in which the app started screens.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // If nothing was started, i is null and the test fails on getComponent instead.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // setup() runs create, start, resume and makes the window visible, so views are laid out
        // and have sizes for tappable and drag.
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle();
        return a;
    }

    /**
     * A holder exists only for a laid-out position, so the list is scrolled there and left to
     * settle first; for a position past the adapter's end the lookup returns null and the call
     * throws.
     */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view a user can tap: shown, with a size, inside the window. */
    static View tappable(View v) {
        // performClick fires even on hidden or zero-size views, so this check makes a test fail
        // when a menu item the user could not reach gets clicked; getGlobalVisibleRect is false
        // when the view lies wholly outside the window.
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect()));
        return v;
    }

    /**
     * Reads a child TextView's text by id; an id naming a non-text view throws ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Presses a button of the dialog shown last; which is one of the DialogInterface.BUTTON_
     * constants, and the cast requires an androidx AlertDialog.
     */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** The screen shows again after the one it started has closed. */
    static void comeBack(Activity a) {
        // Pausing and resuming through Instrumentation runs onPause and onResume on the same
        // instance without rebuilding it, so RecyclerView references held by the test stay valid
        // while the lists refresh as they would on returning from a child screen.
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnResume(a);
        idle();
    }

    /** Long-presses the handle of the row at from and drags it down onto the row at to. */
    static void drag(RecyclerView rv, int from, int handleId, int to) {
        // DOWN at the row's centre, then a long click on the handle, then four MOVE events walking
        // the finger to one pixel above the target row's bottom, then UP there. Example: a 100px
        // row at top 0 gives y = 50; a target with bottom 200 gives toY = 199, so the moves land
        // at 87.25, 124.5, 161.75 and 199.
        View item = row(rv, from);
        long t = SystemClock.uptimeMillis();
        // getTop is relative to the list, so x and y are in the RecyclerView's own coordinates,
        // which is what dispatchTouchEvent expects.
        float x = item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long click goes to the handle view and comes after DOWN, so the drag starts from the
        // pressed point rather than from no pointer at all.
        item.findViewById(handleId).performLongClick();
        // The -1 keeps the drop point inside the target row instead of on its lower edge.
        float toY = row(rv, to).getBottom() - 1;
        for (int i = 1; i <= 4; i++) {
            // Event times step 10 ms apart after the DOWN time, so the moves read as one
            // continuing gesture.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 4, 0));
        }
        // UP at toY, 100 ms after DOWN, ends the gesture and lets the list settle the drop.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    static ScrollingActivity launch() {
        // Each call builds a new main screen with no intent, so
        // assertOnlyShouldersRecover(launch()) checks what a fresh start would show.
        ScrollingActivity a = Robolectric.buildActivity(ScrollingActivity.class).setup().get();
        idle();
        return a;
    }

    /** The list of the day on the main screen's current page. */
    static RecyclerView dayList(ScrollingActivity a) {
        // The pager keeps several TitlePageFragment pages alive, so the one whose "num" argument
        // equals the pager's current item is picked; if none matches, null is returned.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof TitlePageFragment && f.getArguments().getInt("num") == ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem())
                return f.getView().findViewById(R.id.r_frame);
        return null;
    }

    static ProgramsCatalog openPrograms(ScrollingActivity main) {
        // Two taps: first the main fab, then fab_trn, which starts ProgramsCatalog.
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.fab_trn).performClick();
        return follow(main, ProgramsCatalog.class);
    }

    static ProgramTrainingCatalog openTrainings(ScrollingActivity main) {
        ProgramsCatalog programs = openPrograms(main);
        // Tapping the title of the first program card opens that program's trainings; in these
        // tests that is program 1 at position 0.
        row(programs.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_title_text).performClick();
        return follow(programs, ProgramTrainingCatalog.class);
    }

    static EditText dialogField(DialogFragment f) {
        // The name field lives in the DialogFragment's dialog, not in the activity's view tree, so
        // it is found through getDialog().
        return f.getDialog().findViewById(R.id.editText_name);
    }

    /**
     * Inserts one calendar entry at 10:00 on the given date and returns its row id, or -1 if the
     * insert fails. time_v_mv is left unset; tests that need it set it with an UPDATE.
     */
    long calendarRow(String exercise, String date, String intensity) {
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exercise);
        cv.put("training_date", date + " 10:00:00");
        cv.put("intensity_id", intensity);
        return db.insert("calendar", null, cv);
    }

    // B1
    @Test
    public void programsAreCreatedRenamedReorderedStarredAndDeleted() {
        // Starts from the single program already stored, "My program", whose card lists three
        // trainings.
        ScrollingActivity main = launch();
        ProgramsCatalog a = openPrograms(main);
        RecyclerView rv = a.findViewById(R.id.tc_recyclerview);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("My program", ((TextView) row(rv, 0).findViewById(R.id.tc_title_text)).getText().toString());
        ListView trainings = row(rv, 0).findViewById(R.id.tc_lv);
        assertEquals(3, trainings.getCount());

        // The fab opens the name dialog as a fragment tagged "new_program"; editing below reuses
        // the same tag.
        a.findViewById(R.id.tc_fab).performClick();
        idle();
        DialogFragment add = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("new_program");
        dialogField(add).setText("Strength");
        add.getDialog().findViewById(R.id.apply_button).performClick();
        idle();
        // The new program takes position 1, after program 1 at 0. Its id is kept as a string for
        // the later queries.
        String id = first("SELECT _id FROM training_programs WHERE name = 'Strength' AND position = 1");
        assertNotNull(id);
        assertEquals("Strength", ((TextView) row(rv, 1).findViewById(R.id.tc_title_text)).getText().toString());

        // The card's menu button shows its menu; edit from it reopens the dialog filled with the
        // current name.
        row(rv, 1).findViewById(R.id.tr_m_button).performClick();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.tc_menu).getVisibility());
        row(rv, 1).findViewById(R.id.tc_m_edit).performClick();
        idle();
        DialogFragment edit = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("new_program");
        assertEquals("Strength", dialogField(edit).getText().toString());
        dialogField(edit).setText("Power");
        // Away from the app and back, the typed name stays.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(a);
        assertEquals("Power", dialogField(edit).getText().toString());
        edit.getDialog().findViewById(R.id.apply_button).performClick();
        idle();
        assertEquals("Power", first("SELECT name FROM training_programs WHERE _id = ?", id));
        assertEquals("Power", ((TextView) row(rv, 1).findViewById(R.id.tc_title_text)).getText().toString());

        // Dragging the first card onto the second swaps positions: the new program moves to 0 and
        // program 1 moves to 1.
        drag(rv, 0, R.id.tc_title_text, 1);
        assertEquals("0", first("SELECT position FROM training_programs WHERE _id = ?", id));
        assertEquals("1", first("SELECT position FROM training_programs WHERE _id = 1"));
        assertEquals("Power", ((TextView) row(rv, 0).findViewById(R.id.tc_title_text)).getText().toString());

        // The star marks the active program, which then opens by itself.
        row(rv, 0).findViewById(R.id.tr_m_star).performClick();
        // The star stores the program id in the default shared preferences under
        // SELECTED_PROGRAMM, and the star icon's alpha of 1.0 shows it marked.
        assertEquals(Integer.parseInt(id), PreferenceManager.getDefaultSharedPreferences(a).getInt("SELECTED_PROGRAMM", 0));
        assertEquals(1.0f, row(rv, 0).findViewById(R.id.tr_m_star).getAlpha(), 0);
        // With a program selected, reopening the catalog immediately starts that program's
        // trainings for a result, passing its id and name as extras.
        ProgramsCatalog again = openPrograms(main);
        Intent opened = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(ProgramTrainingCatalog.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("program"));
        assertEquals("Power", opened.getStringExtra("program_name"));

        // Deleting takes the program's trainings and their exercises with it and clears the star.
        ContentValues cv = new ContentValues();
        // Training 50, with one exercise under the new program, gives the delete children to
        // remove. A count of 7 afterwards shows the rows of the other programs survive.
        cv.put("_id", 50);
        cv.put("program_id", id);
        cv.put("name", "Day");
        db.insert("training_list", null, cv);
        cv.clear();
        cv.put("training_list_id", 50);
        cv.put("program_id", id);
        cv.put("exercise_id", 1);
        cv.put("intensity", 2);
        db.insert("training_exercises", null, cv);
        // Delete asks for confirmation, and only the positive button removes the rows.
        row(rv, 0).findViewById(R.id.tc_m_delete).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", first("SELECT COUNT(*) FROM training_programs WHERE _id = ?", id));
        assertEquals("0", first("SELECT COUNT(*) FROM training_list WHERE _id = 50"));
        assertEquals("0", first("SELECT COUNT(*) FROM training_exercises WHERE training_list_id = 50"));
        assertEquals("7", first("SELECT COUNT(*) FROM training_exercises"));
        // Reading 0 rather than the -1 fallback shows the key is written as 0 rather than removed.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(a).getInt("SELECTED_PROGRAMM", -1));
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    // B1, programs left with gaps in their positions after deletions.
    @Test
    public void programsLeftAfterDeletionsKeepTheirDraggedOrder() {
        // Programs 4 to 6 sit at positions 3 to 5, leaving 1 and 2 unused. The rows read My
        // program, B, C, D, and dragging C at row 2 onto D at row 3 must still read B, D, C after
        // comeBack reloads the list.
        db.execSQL("INSERT INTO training_programs (_id, name, position) VALUES (4, 'B', 3), (5, 'C', 4), (6, 'D', 5)");
        ProgramsCatalog a = openPrograms(launch());
        RecyclerView rv = a.findViewById(R.id.tc_recyclerview);
        drag(rv, 2, R.id.tc_title_text, 3);
        comeBack(a);
        assertEquals(List.of("B", "D", "C"), List.of(text(row(rv, 1), R.id.tc_title_text), text(row(rv, 2), R.id.tc_title_text), text(row(rv, 3), R.id.tc_title_text)));
    }

    // B2
    @Test
    public void trainingsOfAProgramAreListedCreatedReorderedAndDeleted() {
        // Program 1's trainings: three cards, the first "Mon (chest, biceps)" with two exercises,
        // bench press first.
        ProgramTrainingCatalog a = openTrainings(launch());
        RecyclerView rv = a.findViewById(R.id.tc_recyclerview);
        assertEquals(3, rv.getAdapter().getItemCount());
        View mon = row(rv, 0);
        assertEquals("Mon (chest, biceps)", ((TextView) mon.findViewById(R.id.tc_title_text)).getText().toString());
        ListView exercises = mon.findViewById(R.id.tc_lv);
        assertEquals(2, exercises.getCount());
        TextView bench = (TextView) exercises.getAdapter().getView(0, null, exercises);
        assertEquals("Bench press", bench.getText().toString());
        assertEquals(Color.parseColor("#FF7300"), bench.getCurrentTextColor());
        assertTrue(((ViewGroup) mon.findViewById(R.id.tc_gm_lay)).getChildCount() > 0);

        // The fab opens an empty TrainingCatalogEdit. Applying from its toolbar menu saves the
        // training under program 1, shows "Saved" and closes the editor.
        a.findViewById(R.id.tc_fab).performClick();
        TrainingCatalogEdit edit = follow(a, TrainingCatalogEdit.class);
        ((EditText) edit.findViewById(R.id.tce_name_edit)).setText("Arms");
        ((Toolbar) edit.findViewById(R.id.tce_toolbar)).getMenu().performIdentifierAction(R.id.tag_apply, 0);
        assertTrue(edit.isFinishing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("1", first("SELECT program_id FROM training_list WHERE name = 'Arms'"));
        // The catalog shows the fourth training only after it resumes.
        comeBack(a);
        assertEquals(4, rv.getAdapter().getItemCount());

        // Dragging the first training onto the second swaps positions: training 1 goes to 1 and
        // training 2 to 0.
        drag(rv, 0, R.id.tc_card, 1);
        assertEquals("1", first("SELECT position FROM training_list WHERE _id = 1"));
        assertEquals("0", first("SELECT position FROM training_list WHERE _id = 2"));

        // The row tapped after the drag is the row that goes, on screen too.
        row(rv, 0).findViewById(R.id.tr_m_button).performClick();
        tappable(row(rv, 0).findViewById(R.id.tc_m_delete)).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", first("SELECT COUNT(*) FROM training_list WHERE _id = 2"));
        assertEquals("0", first("SELECT COUNT(*) FROM training_exercises WHERE training_list_id = 2"));
        assertEquals(3, rv.getAdapter().getItemCount());
        // What remains, in order: Mon, the Friday training, then the new Arms.
        assertEquals(List.of("Mon (chest, biceps)", "Fri (legs, shoulders)", "Arms"), List.of(text(row(rv, 0), R.id.tc_title_text), text(row(rv, 1), R.id.tc_title_text), text(row(rv, 2), R.id.tc_title_text)));
    }

    // B2, a second program: the trainings made for it number their positions on from all others'.
    @Test
    public void theTrainingsOfASecondProgramKeepTheirDraggedOrder() {
        // Program 2 at position 1 gets trainings A, B and C at positions 3 to 5; opening row 1 of
        // the programs list shows them, and dragging B onto C must read A, C, B after comeBack.
        db.execSQL("INSERT INTO training_programs (_id, name, position) VALUES (2, 'Strength', 1)");
        db.execSQL("INSERT INTO training_list (_id, program_id, name, position) VALUES (4, 2, 'A', 3), (5, 2, 'B', 4), (6, 2, 'C', 5)");
        ProgramsCatalog programs = openPrograms(launch());
        row(programs.findViewById(R.id.tc_recyclerview), 1).findViewById(R.id.tc_title_text).performClick();
        ProgramTrainingCatalog a = follow(programs, ProgramTrainingCatalog.class);
        RecyclerView rv = a.findViewById(R.id.tc_recyclerview);
        drag(rv, 1, R.id.tc_card, 2);
        comeBack(a);
        assertEquals(List.of("A", "C", "B"), List.of(text(row(rv, 0), R.id.tc_title_text), text(row(rv, 1), R.id.tc_title_text), text(row(rv, 2), R.id.tc_title_text)));
    }

    // B3
    @Test
    public void aTrainingIsRenamedItsExercisesRemovedReorderedAddedAndShown() {
        // Row 1 of program 1 is training 2, "Wed (back, triceps)", with three exercises.
        ProgramTrainingCatalog catalog = openTrainings(launch());
        RecyclerView crv = catalog.findViewById(R.id.tc_recyclerview);
        // Edit is tapped without opening the card menu first; performClick does not need the view
        // to be shown.
        row(crv, 1).findViewById(R.id.tc_m_edit).performClick();
        TrainingCatalogEdit a = follow(catalog, TrainingCatalogEdit.class);
        EditText name = a.findViewById(R.id.tce_name_edit);
        assertEquals("Wed (back, triceps)", name.getText().toString());
        RecyclerView rv = a.findViewById(R.id.tce_recyclerView);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Dragging the first exercise below the second makes exercise 6 the first by position in
        // training 2.
        drag(rv, 0, R.id.tedit_layout, 1);
        assertEquals("6", first("SELECT exercise_id FROM training_exercises WHERE training_list_id = 2 ORDER BY position LIMIT 1"));

        // After the drag the tapped row goes, on screen too.
        row(rv, 1).findViewById(R.id.tce_m_button).performClick();
        // Row 1 after the drag holds exercise 13, so that is the row deleted; this delete writes
        // at once, with no dialog.
        tappable(row(rv, 1).findViewById(R.id.tce_m_delete)).performClick();
        assertEquals("0", first("SELECT COUNT(*) FROM training_exercises WHERE training_list_id = 2 AND exercise_id = 13"));
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(List.of("Pull-up", "Triceps pushdown"), List.of(text(row(rv, 0), R.id.tc_t_title_text), text(row(rv, 1), R.id.tc_t_title_text)));

        // Info on the first row opens InfoActivity with "ex_id" 6 and the exercise's name as its
        // title.
        row(rv, 0).findViewById(R.id.tce_m_info).performClick();
        InfoActivity info = follow(a, InfoActivity.class);
        assertEquals("6", info.getIntent().getStringExtra("ex_id"));
        assertEquals("Pull-up", ((TextView) info.findViewById(R.id.info_toolbar_title)).getText().toString());

        // Adding goes through TagCatalogTraining for this training of this program.
        name.setText("Back day");
        // Tapping + first writes the typed name to training 2, as the next assertion reads, and
        // then opens the picker for program 1.
        a.findViewById(R.id.tce_fab).performClick();
        assertEquals("Back day", first("SELECT name FROM training_list WHERE _id = 2"));
        TagCatalogTraining tags = follow(a, TagCatalogTraining.class);
        assertEquals("1", tags.getIntent().getStringExtra("program_id"));
        RecyclerView trv = tags.findViewById(R.id.tca_recyclerView);
        // Row 2 of the picker is a group whose first exercise is exercise 2; a single tap inserts
        // it into training 2 before the picker closes.
        ViewGroup group = row(trv, 2).findViewById(R.id.tc_e_ll);
        group.getChildAt(0).performClick();
        // The shoulder press takes an intensity of its group, the shoulders.
        assertEquals("4", first("SELECT intensity FROM training_exercises WHERE training_list_id = 2 AND exercise_id = 2"));
        // Closing the picker and resuming the editor reloads its list, which now holds three
        // exercises, all under program 1.
        tags.finish();
        comeBack(a);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("3", first("SELECT COUNT(*) FROM training_exercises WHERE training_list_id = 2 AND program_id = 1"));

        ((Toolbar) a.findViewById(R.id.tce_toolbar)).getMenu().performIdentifierAction(R.id.tag_apply, 0);
        assertTrue(a.isFinishing());
        assertEquals("3", first("SELECT COUNT(*) FROM training_list WHERE program_id = 1"));
    }

    // B3, a new training: rebuilt (as on turning the phone) it stays the same training, and a drag
    // orders its exercises, whose positions continue the whole table's.
    @Test
    public void aNewTrainingKeepsItsIdAndItsDraggedOrder() {
        // The test keeps the editor's controller so the same screen can be recreated later, as on
        // a configuration change.
        ProgramTrainingCatalog catalog = openTrainings(launch());
        catalog.findViewById(R.id.tc_fab).performClick();
        ActivityController<TrainingCatalogEdit> controller = Robolectric.buildActivity(TrainingCatalogEdit.class, shadowOf(catalog).getNextStartedActivity()).setup();
        idle();
        TrainingCatalogEdit a = controller.get();
        ((EditText) a.findViewById(R.id.tce_name_edit)).setText("Arms");
        a.findViewById(R.id.tce_fab).performClick();
        TagCatalogTraining tags = follow(a, TagCatalogTraining.class);
        RecyclerView trv = tags.findViewById(R.id.tca_recyclerView);
        // The first exercise of picker groups 0, 2 and 3 is added with one tap each. Before the
        // drag the list reads Bench press, Dumbbell shoulder press, Triceps pushdown.
        for (int g : new int[]{0, 2, 3}) ((ViewGroup) row(trv, g).findViewById(R.id.tc_e_ll)).getChildAt(0).performClick();
        tags.finish();
        // recreate() destroys and rebuilds the activity from its saved state. Three exercises
        // showing afterwards means the rebuilt screen still points at the training they were added
        // to.
        a = controller.recreate().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.tce_recyclerView);
        assertEquals(3, rv.getAdapter().getItemCount());

        // Dragging row 1 onto row 2 swaps the shoulder press and the pushdown.
        drag(rv, 1, R.id.tedit_layout, 2);
        comeBack(a);
        assertEquals(List.of("Bench press", "Triceps pushdown", "Dumbbell shoulder press"), List.of(text(row(rv, 0), R.id.tc_t_title_text), text(row(rv, 1), R.id.tc_t_title_text), text(row(rv, 2), R.id.tc_t_title_text)));
        ((Toolbar) a.findViewById(R.id.tce_toolbar)).getMenu().performIdentifierAction(R.id.tag_apply, 0);
        // Exactly one training named Arms, so rebuilding and then applying did not save a second
        // copy.
        assertEquals("1", first("SELECT COUNT(*) FROM training_list WHERE name = 'Arms'"));
    }

    /** Taps the training's + and reads the picker's first group and, opened, its first exercise. */
    static List<String> picker(TrainingCatalogEdit a) {
        // Each call starts a new TagCatalogTraining from the same editor, so the picker can be
        // read again after the language changes.
        tappable(a.findViewById(R.id.tce_fab)).performClick();
        TagCatalogTraining tags = follow(a, TagCatalogTraining.class);
        View group = row(tags.findViewById(R.id.tca_recyclerView), 0);
        // Tapping the group title opens the group, so its exercises become shown and pass
        // tappable.
        tappable(group.findViewById(R.id.tc_e_title_text)).performClick();
        idle();
        TextView exercise = (TextView) tappable(((ViewGroup) group.findViewById(R.id.tc_e_ll)).getChildAt(0));
        return List.of(text(group, R.id.tc_e_title_text), exercise.getText().toString());
    }

    @Test
    public void theExercisePickerOfATrainingSpeaksTheAppsLanguage() {
        ProgramTrainingCatalog catalog = openTrainings(launch());
        RecyclerView rv = catalog.findViewById(R.id.tc_recyclerview);
        row(rv, 0).findViewById(R.id.tr_m_button).performClick();
        // Edit is reached through the card menu, and tappable requires the menu item to be
        // visible.
        tappable(row(rv, 0).findViewById(R.id.tc_m_edit)).performClick();
        TrainingCatalogEdit a = follow(catalog, TrainingCatalogEdit.class);
        assertEquals(List.of("Pectorals", "Bench press"), picker(a));
        // commit() writes synchronously, so the next picker already reads "ru"; the editor itself
        // is not restarted.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("SELECTED_LANGUAGE", "ru").commit();
        assertEquals(List.of("Грудные мышцы", "Жим штанги лёжа"), picker(a));
    }

    // A3
    @Test
    public void aSavedTrainingIsAddedToTheDayWithItsIntensities() {
        ScrollingActivity main = launch();
        // The program card starts its trainings screen for a result, and that screen is built from
        // the same intent so the result can be fed back to the catalog.
        ProgramsCatalog programs = openPrograms(main);
        row(programs.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_title_text).performClick();
        Intent started = shadowOf(programs).getNextStartedActivityForResult().intent;
        ProgramTrainingCatalog a = Robolectric.buildActivity(ProgramTrainingCatalog.class, started).setup().get();
        // Tapping a training card asks whether to add it to the day; the positive button adds its
        // exercises to today, sets RESULT_OK, shows "Exercises added" and finishes.
        row(a.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_card).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Exercises added", ShadowToast.getTextOfLatestToast());
        // Feeding RESULT_OK back to the catalog makes it finish as well, which returns the user to
        // the main screen.
        shadowOf(programs).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(programs.isFinishing());
        // Mon's two exercises become two calendar rows on day(0). Bench press, exercise 1, takes
        // template 2, and its time_v_mv of day(2) is today plus template 2's two rest days;
        // exercise 4 takes template 11.
        assertEquals("2", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", day(0)));
        assertEquals("2", first("SELECT intensity_id FROM calendar WHERE exercise_id = 1"));
        assertEquals(day(2), first("SELECT time_v_mv FROM calendar WHERE exercise_id = 1"));
        assertEquals("11", first("SELECT intensity_id FROM calendar WHERE exercise_id = 4"));

        comeBack(main);
        RecyclerView list = dayList(main);
        assertEquals(2, list.getAdapter().getItemCount());
        // The restored main screen lists both entries, and the first shows the sets of its
        // template as "3 - 4".
        assertEquals("3 - 4", ((TextView) row(list, 0).findViewById(R.id.cl_podhod_value)).getText().toString());
    }

    // A3, the free rule: a future day is open only while no other future day holds exercises.
    @Test
    public void aFarFutureDayShowsThePurchaseScreenWhileUnpaid() {
        // An entry already exists tomorrow.
        calendarRow("5", day(1), "0");
        ScrollingActivity main = launch();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(ScrollingActivity.PAGE_START + 5);
        idle();
        ProgramTrainingCatalog a = openTrainings(main);
        row(a.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_card).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Unpaid, with tomorrow holding exercises, day(5) is refused: the screen stays open, a
        // "Purchase" fragment appears and nothing is written.
        assertFalse(a.isFinishing());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Purchase"));
        assertEquals("0", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", day(5)));

        // c visits today (open), three days back (open), then +4 to tomorrow (open, being the day
        // that holds the entry), then two days on (closed, since tomorrow holds exercises). After
        // an entry on day(3) is added, moving back to tomorrow finds it closed too.
        Calendar c = Calendar.getInstance();
        assertTrue(a.checkDay(c));
        c.add(Calendar.DATE, -3);
        assertTrue(a.checkDay(c));
        c.add(Calendar.DATE, 4);
        assertTrue(a.checkDay(c));
        c.add(Calendar.DATE, 1);
        assertFalse(a.checkDay(c));
        calendarRow("5", day(3), "0");
        c.add(Calendar.DATE, -1);
        assertFalse(a.checkDay(c));

        // Paid, any day takes the training.
        ScrollingActivity.payment = paid();
        // The same tap and confirm now add Mon's two exercises to day(5), and the screen finishes.
        row(a.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_card).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals("2", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", day(5)));
    }

    /**
     * Stale or missing values: a selected program that no longer exists, a training saved without
     * a name, and an exercise whose intensity template was deleted.
     */
    @Test
    public void staleSelectionsEmptyNamesAndDeletedTemplatesFallBack() {
        ScrollingActivity main = launch();
        // A selected program that is gone opens nothing and is cleared.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("SELECTED_PROGRAMM", 99).commit();
        ProgramsCatalog programs = openPrograms(main);
        // The catalog starts nothing for id 99 and writes 0 back in its place.
        assertNull(shadowOf(programs).getNextStartedActivity());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("SELECTED_PROGRAMM", -1));

        // A new training left without a name is saved as "No name".
        row(programs.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_title_text).performClick();
        ProgramTrainingCatalog a = follow(programs, ProgramTrainingCatalog.class);
        a.findViewById(R.id.tc_fab).performClick();
        TrainingCatalogEdit edit = follow(a, TrainingCatalogEdit.class);
        ((Toolbar) edit.findViewById(R.id.tce_toolbar)).getMenu().performIdentifierAction(R.id.tag_apply, 0);
        // The unnamed training gets _id 4, after program 1's three, and the name "No name".
        assertEquals("No name", first("SELECT name FROM training_list WHERE _id = 4 AND program_id = 1"));

        // An exercise whose intensity template was deleted joins the day without one.
        db.delete("intensity", "_id = 11", null);
        // Template 11 is used by exercise 4 of Mon. With it gone, that row gets intensity_id 0 and
        // an empty time_v_mv, while exercise 1 still takes template 2.
        row(a.findViewById(R.id.tc_recyclerview), 0).findViewById(R.id.tc_card).performClick();
        idle();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", first("SELECT intensity_id FROM calendar WHERE exercise_id = 4"));
        assertEquals("", first("SELECT time_v_mv FROM calendar WHERE exercise_id = 4"));
        assertEquals("2", first("SELECT intensity_id FROM calendar WHERE exercise_id = 1"));
    }

    // A13
    @Test
    public void anEntrysIntensityIsSetAndCleared() {
        // cid is bench press today without an intensity; it appears as row 0 of today's list.
        long cid = calendarRow("1", day(0), "0");
        // Shoulders hard today, chest medium yesterday: both still recovering today.
        db.execSQL("UPDATE calendar SET time_v_mv = ? WHERE _id = ?", new Object[]{day(3), calendarRow("2", day(0), "4")});
        // The two extra entries: exercise 2 today at intensity 4, recovering until day(3), and
        // exercise 1 yesterday at intensity 2, recovering until day(1).
        db.execSQL("UPDATE calendar SET time_v_mv = ? WHERE _id = ?", new Object[]{day(1), calendarRow("1", day(-1), "2")});
        ScrollingActivity main = launch();
        RecyclerView list = dayList(main);
        // The row's top menu button opens its menu, and the intensity item starts IntensActivity
        // for this entry.
        row(list, 0).findViewById(R.id.main_item_top_menu_button).performClick();
        idle();
        within(row(list, 0), R.id.main_item_menu_intens).performClick();
        IntensActivity a = follow(main, IntensActivity.class);
        RecyclerView rv = a.findViewById(R.id.intens_rv);
        // Four cards: three templates, then a last card that clears the intensity.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("80% - 90%", ((TextView) row(rv, 0).findViewById(R.id.proc)).getText().toString());

        // Card 0 is template 1, "Hard", 80%–90%. Tapping it writes intensity 1 to the entry, and
        // time_v_mv becomes day(3), three rest days after today.
        row(rv, 0).performClick();
        assertTrue(a.isFinishing());
        assertEquals("Intensity set: Hard", ShadowToast.getTextOfLatestToast());
        assertEquals("1", first("SELECT intensity_id FROM calendar WHERE _id = ?", String.valueOf(cid)));
        assertEquals(day(3), first("SELECT time_v_mv FROM calendar WHERE _id = ?", String.valueOf(cid)));
        comeBack(main);
        View item = row(dayList(main), 0);
        // The resumed row shows template 1's sets "3 - 5" and reps "3 - 6".
        assertEquals("3 - 5", ((TextView) item.findViewById(R.id.cl_podhod_value)).getText().toString());
        assertEquals("3 - 6", ((TextView) item.findViewById(R.id.cl_povtor_value)).getText().toString());

        item.findViewById(R.id.main_item_menu_intens).performClick();
        a = follow(main, IntensActivity.class);
        rv = a.findViewById(R.id.intens_rv);
        // Card 3 clears the intensity, setting intensity_id back to 0.
        row(rv, 3).performClick();
        assertTrue(a.isFinishing());
        assertEquals("Intensity cleared", ShadowToast.getTextOfLatestToast());
        assertEquals("0", first("SELECT intensity_id FROM calendar WHERE _id = ?", String.valueOf(cid)));

        // The cleared entry and the entry of a deleted template show no days left, at once and
        // after a new start; the other entry keeps its days.
        row(dayList(main), 0).findViewById(R.id.main_item_menu_intens).performClick();
        a = follow(main, IntensActivity.class);
        // int_del on card 1 deletes template 2, the template of yesterday's chest entry.
        row(a.findViewById(R.id.intens_rv), 1).findViewById(R.id.int_del).performClick();
        idle();
        comeBack(main);
        // Checked on the resumed screen and again on a freshly launched one, so the result does
        // not depend on state held in memory.
        assertOnlyShouldersRecover(main);
        assertOnlyShouldersRecover(launch());
    }

    /**
     * Both chest indicators hidden, and the shoulder entry's indicator shown with "3": the days
     * from today to its time_v_mv of day(3).
     */
    static void assertOnlyShouldersRecover(ScrollingActivity a) {
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pb_1_2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.pb_2_2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_4_6).getVisibility());
        assertEquals("3", ((TextView) a.findViewById(R.id.d_4_6)).getText().toString());
    }

    // A14
    @Test
    public void intensityTemplatesAreEditedRestoredAndDeleted() {
        // Entry 2, exercise 5 five days ago with template 13, is a control row that editing
        // template 2 must leave unchanged; used is bench press yesterday with template 2.
        db.execSQL("INSERT INTO calendar (_id, exercise_id, training_date, intensity_id) VALUES (2, 5, ?, 13)", new Object[]{day(-5)});
        long used = calendarRow("1", day(-1), "2");
        // The activity is opened directly with the extras the main screen passes: muscle group
        // "2", the calendar entry id and the exercise's name.
        IntensActivity a = Robolectric.buildActivity(IntensActivity.class, new Intent()
                .putExtra("gm_id", "2").putExtra("c_id", String.valueOf(used)).putExtra("name", "Bench press")).setup().get();
        idle();
        RecyclerView rv = a.findViewById(R.id.intens_rv);
        // Scrolled down to the clearing card, the cards shown again after an edit keep their rows.
        assertEquals("Without intensity", text(row(rv, 3), R.id.t1));
        // ib1 shows the card's menu, which holds edit and delete.
        row(rv, 1).findViewById(R.id.ib1).performClick();
        assertEquals(View.VISIBLE, row(rv, 1).findViewById(R.id.int_menu).getVisibility());
        row(rv, 1).findViewById(R.id.int_edit).performClick();
        IntenseAddActivity edit = follow(a, IntenseAddActivity.class);
        EditText rest = edit.findViewById(R.id.ia_m_tren);
        // Template 2 opens as "Medium", with 2 rest days, in group Chest.
        assertEquals("Medium", ((EditText) edit.findViewById(R.id.ia_name)).getText().toString());
        assertEquals("2", rest.getText().toString());
        assertEquals("Chest", ((TextView) edit.findViewById(R.id.ia_gm)).getText().toString());

        ((EditText) edit.findViewById(R.id.ia_name)).setText("");
        ((EditText) edit.findViewById(R.id.ia_n_min)).setText("65");
        ((EditText) edit.findViewById(R.id.ia_povt_max)).setText("");
        // The form now holds an empty name, 65% minimum, empty maximum reps and 4 rest days.
        rest.setText("4");
        edit.findViewById(R.id.ia_save).performClick();
        assertTrue(edit.isFinishing());
        // Saving fills the gaps: the empty English name becomes "No name" while the Russian name
        // stays, and the empty maximum reps is stored as 1.
        assertEquals("No name", first("SELECT name_int_en FROM intensity WHERE _id = 2"));
        assertEquals("Средняя", first("SELECT name_int_ru FROM intensity WHERE _id = 2"));
        assertEquals("65", first("SELECT proc_pm_min FROM intensity WHERE _id = 2"));
        assertEquals("1", first("SELECT povtor_max FROM intensity WHERE _id = 2"));
        assertEquals("4", first("SELECT rest_days FROM intensity WHERE _id = 2"));
        // Template 1 is untouched by saving template 2.
        assertEquals("80", first("SELECT proc_pm_min FROM intensity WHERE _id = 1"));
        // The entry of that intensity takes the new rest days; no other entry changes.
        assertEquals(day(3), first("SELECT time_v_mv FROM calendar WHERE _id = ?", String.valueOf(used)));
        assertEquals("13", first("SELECT intensity_id FROM calendar WHERE _id = 2"));
        comeBack(a);
        // The card reads "65% - 80%": the new minimum with the unchanged maximum.
        assertEquals("65% - 80%", ((TextView) row(rv, 1).findViewById(R.id.proc)).getText().toString());

        row(rv, 1).findViewById(R.id.int_edit).performClick();
        edit = follow(a, IntenseAddActivity.class);
        // Restore fills the form with the default values 70, 10 and 2 without writing them; only
        // the following save puts 70 back in the table.
        edit.findViewById(R.id.ia_restore).performClick();
        assertEquals("70", ((EditText) edit.findViewById(R.id.ia_n_min)).getText().toString());
        assertEquals("10", ((EditText) edit.findViewById(R.id.ia_povt_max)).getText().toString());
        assertEquals("2", ((EditText) edit.findViewById(R.id.ia_m_tren)).getText().toString());
        assertEquals("65", first("SELECT proc_pm_min FROM intensity WHERE _id = 2"));
        edit.findViewById(R.id.ia_save).performClick();
        assertEquals("70", first("SELECT proc_pm_min FROM intensity WHERE _id = 2"));

        // Deleting template 3 takes effect at once with no dialog. It removes the row from
        // intensity, while intensity_default still holds row 3, and the list drops to three cards.
        row(rv, 2).findViewById(R.id.int_del).performClick();
        idle();
        assertEquals("0", first("SELECT COUNT(*) FROM intensity WHERE _id = 3"));
        assertEquals("1", first("SELECT COUNT(*) FROM intensity_default WHERE _id = 3"));
        assertEquals(3, rv.getAdapter().getItemCount());
    }
}
