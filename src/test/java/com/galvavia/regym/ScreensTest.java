package com.galvavia.regym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvavia.regym.helpers.Payment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    SQLiteDatabase db;

    @Before
    public void setUp() {
        db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Billing answers nothing here: unpaid.
        ScrollingActivity.payment = new Payment();
    }

    @After
    public void tearDown() {
        db.close();
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    String first(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        String s = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return s;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static boolean hasFragment(FragmentActivity a, Class<?> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass() == cls) return true;
        return false;
    }

    static int countById(View v, int id) {
        int n = v.getId() == id ? 1 : 0;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += countById(((ViewGroup) v).getChildAt(i), id);
        return n;
    }

    TagCatalog openCatalogAndTickFirst(String date) {
        TagCatalog a = start(TagCatalog.class, new Intent(RuntimeEnvironment.getApplication(), TagCatalog.class)
                .putExtra("page", 5000).putExtra("date", date));
        RecyclerView rv = a.findViewById(R.id.tag_recyclerView);
        rv.getChildAt(0).performClick();
        Toolbar toolbar = a.findViewById(R.id.tag_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.tag_apply, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void tagCatalogAddsTheTickedExerciseToTheDay() {
        TagCatalog a = openCatalogAndTickFirst(day(0));
        String exercise = a.adapter.arrayList.get(0).id;

        assertTrue(a.isFinishing());
        assertEquals("1", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ? AND exercise_id = ? AND intensity_id = 0 AND time_v_mv = ''", day(0), exercise));
    }

    @Test
    public void tagCatalogRefusesAFarFutureDayWhileUnpaid() {
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", first("SELECT _id FROM exercise"));
        cv.put("training_date", day(1));
        db.insert("calendar", null, cv);

        TagCatalog a = openCatalogAndTickFirst(day(10));

        assertFalse(a.isFinishing());
        assertEquals("0", first("SELECT COUNT(*) FROM calendar WHERE DATE(training_date) = ?", day(10)));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("Purchase"));
    }

    @Test
    public void tagCatalogTrainingAddsAnExerciseToTheTraining() {
        String training = first("SELECT _id FROM training_list");
        String program = first("SELECT program_id FROM training_list WHERE _id = ?", training);
        TagCatalogTraining a = start(TagCatalogTraining.class, new Intent(RuntimeEnvironment.getApplication(), TagCatalogTraining.class)
                .putExtra("title", "T").putExtra("training_id", training).putExtra("program_id", program));
        RecyclerView rv = a.findViewById(R.id.tca_recyclerView);
        TextView exercise = null;
        for (int p = 0; p < rv.getAdapter().getItemCount() && exercise == null; p++) {
            rv.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(p);
            LinearLayout children = holder.itemView.findViewById(R.id.tc_e_ll);
            if (children.getChildCount() > 0) exercise = (TextView) children.getChildAt(0);
        }
        String sql = "SELECT COUNT(*) FROM training_exercises JOIN intensity ON training_exercises.intensity = intensity._id WHERE training_list_id = ? AND program_id = ? AND exercise_id = ?";
        int before = Integer.parseInt(first(sql, training, program, exercise.getTag().toString()));

        exercise.performClick();

        assertEquals(before + 1, Integer.parseInt(first(sql, training, program, exercise.getTag().toString())));
    }

    @Test
    public void infoActivityShowsTheHistoryOfTheExercisesKind() {
        Object[][] kinds = {{"1", Info_fragment_2.class}, {"4", Info_fragment_2_cardio.class}, {"2", Info_fragment_2_no_graph.class}};
        for (Object[] kind : kinds) {
            String exercise = first("SELECT _id FROM exercise WHERE kind = ?", (String) kind[0]);
            InfoActivity a = start(InfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                    .putExtra("ex_id", exercise).putExtra("cid", "0").putExtra("date", day(0)).putExtra("name", "x").putExtra("gm_id", "1"));
            assertTrue(hasFragment(a, Info_fragment_1.class));
            assertTrue(hasFragment(a, (Class<?>) kind[1]));

            ((ViewPager) a.findViewById(R.id.info_pager)).setCurrentItem(2);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(hasFragment(a, Info_fragment_3.class));
            // Only the exercises the user made can be edited.
            assertFalse(((Toolbar) a.findViewById(R.id.info_toolbar)).getMenu().findItem(R.id.info_edit).isVisible());
        }
    }

    @Test
    public void gridActivityShowsARowPerMuscleTrained() {
        Set<String> muscles = new HashSet<>();
        Cursor c = db.rawQuery("SELECT _id, gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 FROM exercise LIMIT 2", null);
        int offset = 0;
        while (c.moveToNext()) {
            ContentValues cv = new ContentValues();
            cv.put("exercise_id", c.getString(0));
            cv.put("training_date", day(offset--));
            db.insert("calendar", null, cv);
            for (int j = 1; j < 15; j++)
                if (!c.isNull(j) && !c.getString(j).isEmpty()) muscles.add(c.getString(j).toLowerCase());
        }
        c.close();

        GridActivity a = start(GridActivity.class, new Intent(RuntimeEnvironment.getApplication(), GridActivity.class));

        assertEquals(muscles.size(), countById(a.getWindow().getDecorView(), R.id.row_header_textview));
    }
}
