/*
 * Checks DataBaseHelper's database under Robolectric. Every SQL text found in the app's sources
 * must compile against the schema, and the last and next exercise date lookups must pick the right
 * sessions. Sets must get their one-rep-max values on insert and update, seeded names must have
 * resources, and createDataBase must keep user rows. Every case and helper works through the db
 * handle that setUp opens.
 */
package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

    /**
     * Matches a double-quoted Java literal: any character except a quote, backslash or newline, or
     * a backslash together with the character after it. An escaped quote therefore does not end
     * the literal.
     */
    private static final String LIT = "\"(?:[^\"\\\\\\n]|\\\\.)*\"";
    /**
     * At each position the alternatives are tried in order, so a string or char literal is
     * consumed before a comment marker inside it can match. A char literal holding a double quote
     * is taken whole, so it never opens a string.
     */
    private static final Pattern COMMENT_OR_LITERAL =
            Pattern.compile(LIT + "|'(?:[^'\\\\\\n]|\\\\.)+'|//[^\\n]*|/\\*[\\s\\S]*?\\*/");
    // A chain of string literals joined by "+", maybe with variables in it, maybe assigned ("=", "+=").
    private static final Pattern CHAIN =
            Pattern.compile("(?:(\\w+)\\s*(\\+?=)\\s*)?(" + LIT + "(?:\\s*\\+\\s*(?:" + LIT + "|[\\w.]+))*)");
    private static final Pattern PART = Pattern.compile(LIT + "|[\\w.]+");
    /**
     * Captures the method, the quoted table and the where clause when it is a literal. delete("t",
     * "x = ?") and update("t", cv, "x = ?") both yield a where clause; insert("t", null, cv)
     * yields none.
     */
    private static final Pattern WRITE =
            Pattern.compile("\\.(insert|update|delete)\\(\\s*\"(\\w+)\"(?:\\s*,\\s*\\w+)?(?:\\s*,\\s*\"([^\"]*)\")?");
    private static final Pattern CONTENT_VALUES = Pattern.compile("ContentValues\\s+(\\w+)");

    private Context context;
    private DataBaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        helper = new DataBaseHelper(context);
        db = helper.getWritableDatabase();
    }

    /** Every SQL statement written in the app's sources compiles against the schema. */
    @Test
    public void appSqlPreparesAgainstSchema() throws Exception {
        List<String> failures = new ArrayList<>();
        int statements = 0;
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            sources = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
        }
        for (Path source : sources) {
            // Comments are blanked first, so SQL or put calls in commented-out code are not
            // checked.
            String code = stripComments(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
            String file = source.getFileName().toString();

            List<StringBuilder> sqls = new ArrayList<>();
            // Holds the variable the latest statement was assigned to. It is null when that
            // statement was not assigned, so a later += never extends it.
            String sqlVariable = null;
            Matcher chain = CHAIN.matcher(code);
            while (chain.find()) {
                // For example, "SELECT * FROM t WHERE _id = " + id becomes SELECT * FROM t WHERE
                // _id = 0.
                String text = joinChain(chain.group(3));
                // Only text that begins with one of the four keywords followed by a space starts a
                // statement. (?s) lets the rest span newlines.
                if (text.matches("(?s)(SELECT|INSERT|UPDATE|DELETE) .*")) {
                    sqls.add(new StringBuilder(text));
                    sqlVariable = chain.group(1);
                } else if ("+=".equals(chain.group(2)) && chain.group(1).equals(sqlVariable)) {
                    sqls.get(sqls.size() - 1).append(text);
                }
            }
            for (StringBuilder sql : sqls) {
                statements++;
                prepare(file, sql.toString(), failures);
            }

            Set<String> tables = new HashSet<>();
            Matcher write = WRITE.matcher(code);
            while (write.find()) {
                tables.add(write.group(2));
                // Each write call's table and where clause are compiled inside a SELECT, which
                // turns them into a full statement.
                String where = write.group(3) == null ? "" : " WHERE " + write.group(3);
                prepare(file, "SELECT 1 FROM " + write.group(2) + where, failures);
            }
            Set<String> columns = new HashSet<>();
            // Files with no insert, update or delete still get their put keys checked, against the
            // columns of every table.
            for (String table : tables.isEmpty() ? allTables() : tables) {
                columns.addAll(columnsOf(table));
            }
            Matcher values = CONTENT_VALUES.matcher(code);
            while (values.find()) {
                Matcher put = Pattern.compile("\\b" + values.group(1) + "\\.put\\(\"(\\w+)\"").matcher(code);
                while (put.find()) {
                    if (!columns.contains(put.group(1))) {
                        failures.add(file + ": no column " + put.group(1) + " in " + tables);
                    }
                }
            }
        }
        // The lower bound checks the scan itself: if the patterns stopped matching, no statements
        // would be found and the failure list would stay empty.
        assertTrue("statements found: " + statements, statements > 150);
        assertEquals(String.join("\n", failures), 0, failures.size());
    }

    @Test
    public void lastAndNextExerciseDate() {
        // Exercise 1 gets sessions on the 1st (intensity 1, with a set), the 3rd (intensity 2,
        // set), the 4th (intensity 1, no set) and the 5th (intensity 1, set). Exercise 2 gets one
        // on the 2nd.
        addSession("1", "2024-01-01 10:00:00", "1", true);
        addSession("1", "2024-01-03", "2", true);
        addSession("1", "2024-01-04", "1", false);
        addSession("1", "2024-01-05 09:30:00", "1", true);
        addSession("2", "2024-01-02", "1", true);

        // Before the 5th with any intensity (-1), the 4th has no set, so the 3rd is returned. With
        // intensity 1 the 3rd is skipped as well, and the 1st comes back without its time.
        assertEquals("2024-01-03", helper.getLastExrciseDate("2024-01-05", "1", "-1"));
        assertEquals("2024-01-01", helper.getLastExrciseDate("2024-01-05", "1", "1"));
        // From the 6th, the 5th is found and its 09:30:00 time is dropped.
        assertEquals("2024-01-05", helper.getLastExrciseDate("2024-01-06", "1", "1"));
        // No earlier session, an empty date, or an exercise with no sessions each give an empty
        // string.
        assertEquals("", helper.getLastExrciseDate("2024-01-01", "1", "-1"));
        assertEquals("", helper.getLastExrciseDate("", "1", "-1"));
        assertEquals("", helper.getLastExrciseDate("2024-01-05", "3", "-1"));

        // Looking forward, the 4th is again skipped for having no set. With intensity 1 the 3rd is
        // skipped as well.
        assertEquals("2024-01-03", helper.getNextExerciseDate("2024-01-01", "1", "-1"));
        assertEquals("2024-01-05", helper.getNextExerciseDate("2024-01-01", "1", "1"));
        // A day that itself holds a matching session is returned as that same day.
        assertEquals("2024-01-05", helper.getNextExerciseDate("2024-01-05", "1", "-1"));
        assertEquals("2024-01-03", helper.getNextExerciseDate("2024-01-03", "1", "2"));
        assertEquals("", helper.getNextExerciseDate("", "1", "-1"));
    }

    @Test
    public void podhodPmIsComputedOnInsertAndUpdate() {
        ContentValues cv = new ContentValues();
        cv.put("calendar_id", "1");
        cv.put("exercise_id", "1");
        cv.put("kg", "100");
        cv.put("povtor", "10");
        long first = db.insert("podhod", null, cv);
        cv.put("kg", "110");
        cv.put("povtor", "5");
        long second = db.insert("podhod", null, cv);
        // The expected values fit kg × (1 + reps / 30): 100 × (1 + 10/30) = 133.33 and 110 × (1 +
        // 5/30) = 128.33.
        assertEquals(133.33, podhodPm(first), 0.001);
        assertEquals(128.33, podhodPm(second), 0.001);

        // maxpm holds the best value for exercise 1 and the id of the set it came from, here the
        // first and higher set.
        Cursor max = db.rawQuery("SELECT pm_max, pod_id FROM maxpm WHERE ex_id = 1", null);
        max.moveToFirst();
        assertEquals(133.33, max.getDouble(0), 0.001);
        assertEquals(first, max.getLong(1));
        max.close();

        // After clear, only kg and povtor are sent. The new estimate is 120 × (1 + 3/30) = 132.
        cv.clear();
        cv.put("kg", "120");
        cv.put("povtor", "3");
        db.update("podhod", cv, "_id = ?", new String[]{String.valueOf(second)});
        assertEquals(132.0, podhodPm(second), 0.001);

        // An empty weight leaves podhod_pm NULL rather than 0.
        cv.put("kg", "");
        db.update("podhod", cv, "_id = ?", new String[]{String.valueOf(second)});
        Cursor cleared = db.rawQuery("SELECT podhod_pm FROM podhod WHERE _id = ?", new String[]{String.valueOf(second)});
        cleared.moveToFirst();
        assertTrue(cleared.isNull(0));
        cleared.close();
    }

    /** Names the code builds from seeded values (getIdentifier, no fallback) name resources. */
    @Test
    public void seededValuesHaveResources() {
        // The column indexes below follow this select list: 0 is _id, 1 kind, 2 type, 3 and 4 the
        // equipment ids, 5 to 9 the pictures, and 10 onward the muscle columns.
        Cursor exercises = db.rawQuery("SELECT _id, kind, type, equipment_1_id, equipment_2_id, pic, img_1, img_2, img_3, img_4, " +
                "gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, " +
                "gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 FROM exercise", null);
        Set<String> kinds = new HashSet<>();
        while (exercises.moveToNext()) {
            assertResource("string", "ex_" + exercises.getString(0));
            assertResource("string", "ex_desc_" + exercises.getString(0));
            assertResource("string", "ex_kind_" + exercises.getString(1));
            kinds.add(exercises.getString(1));
            assertResource("string", exercises.getString(2).toLowerCase());
            for (int i = 3; i <= 4; i++) {
                if (!exercises.isNull(i)) assertResource("string", "ex_equip_" + exercises.getString(i));
            }
            for (int i = 5; i <= 9; i++) {
                if (!exercises.isNull(i)) assertResource("drawable", exercises.getString(i));
            }
            for (int i = 10; i < exercises.getColumnCount(); i++) {
                if (!exercises.getString(i).isEmpty()) assertResource("string", exercises.getString(i).toLowerCase());
            }
        }
        exercises.close();
        // The loop passes on an empty table, so this count of distinct kinds is what catches a
        // missing or cut-down seed.
        assertEquals(7, kinds.size());

        Cursor gm = db.rawQuery("SELECT muscle_name, gm_picture FROM gm", null);
        while (gm.moveToNext()) {
            assertResource("string", gm.getString(0));
            assertResource("drawable", gm.getString(1));
            assertResource("drawable", "gm_" + gm.getString(0));
        }
        gm.close();
        Cursor equipments = db.rawQuery("SELECT eq_id FROM equipments", null);
        while (equipments.moveToNext()) assertResource("string", "ex_equip_" + equipments.getString(0));
        equipments.close();
        // EXCEPT returns the rows of intensity that intensity_default lacks. An empty result means
        // every current row is also a default row.
        Cursor different = db.rawQuery("SELECT * FROM intensity EXCEPT SELECT * FROM intensity_default", null);
        assertEquals(0, different.getCount());
        different.close();
    }

    @Test
    public void createDataBaseKeepsTheUsersData() throws Exception {
        addSession("1", "2024-02-01", "0", false);
        db.close();
        new DataBaseHelper(context).createDataBase();
        File file = context.getDatabasePath("regym.db");
        assertTrue(file.exists());
        SQLiteDatabase reopened = new DataBaseHelper(context).getReadableDatabase();
        Cursor cursor = reopened.rawQuery("SELECT COUNT(*) FROM calendar", null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
        reopened.close();
    }

    /**
     * Adds a calendar row and, when withSet is true, one 50 × 8 set tied to it by the new row id.
     * The date lookups pass over sessions that have no set.
     */
    private void addSession(String exerciseId, String date, String intensityId, boolean withSet) {
        ContentValues cv = new ContentValues();
        cv.put("exercise_id", exerciseId);
        cv.put("training_date", date);
        cv.put("intensity_id", intensityId);
        long calendarId = db.insert("calendar", null, cv);
        if (withSet) {
            ContentValues set = new ContentValues();
            set.put("calendar_id", calendarId);
            set.put("exercise_id", exerciseId);
            set.put("kg", "50");
            set.put("povtor", "8");
            db.insert("podhod", null, set);
        }
    }

    private double podhodPm(long id) {
        Cursor cursor = db.rawQuery("SELECT podhod_pm FROM podhod WHERE _id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        double pm = cursor.getDouble(0);
        cursor.close();
        return pm;
    }

    private void assertResource(String type, String name) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when no resource with that type and name exists in the app's
        // package.
        assertNotEquals(type + " " + name, 0, res.getIdentifier(name, type, context.getPackageName()));
    }

    private void prepare(String file, String sql, List<String> failures) {
        try {
            // Compiling parses the SQL and resolves its tables and columns without running it. The
            // statement is closed at once.
            db.compileStatement(sql).close();
        } catch (RuntimeException e) {
            failures.add(file + ": " + e.getMessage() + "\n  " + sql);
        }
    }

    private Set<String> allTables() {
        Set<String> tables = new HashSet<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) tables.add(cursor.getString(0));
        cursor.close();
        return tables;
    }

    private Set<String> columnsOf(String table) {
        Set<String> columns = new HashSet<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (cursor.moveToNext()) columns.add(cursor.getString(1));
        cursor.close();
        assertNotEquals("table " + table, 0, columns.size());
        return columns;
    }

    private static String stripComments(String code) {
        Matcher m = COMMENT_OR_LITERAL.matcher(code);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            // Comments become a single space so the tokens on either side stay apart. Literals are
            // put back unchanged, and quoteReplacement stops $ and backslashes in them from being
            // read as group references.
            m.appendReplacement(out, Matcher.quoteReplacement(m.group().startsWith("/") ? " " : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** The text of a literal chain; a variable in it stands for the value 0. */
    private static String joinChain(String chain) {
        StringBuilder text = new StringBuilder();
        Matcher part = PART.matcher(chain);
        while (part.find()) {
            String p = part.group();
            // Only the \n and \" escapes are turned back into their characters; other escapes stay
            // as written.
            text.append(p.startsWith("\"") ? p.substring(1, p.length() - 1).replace("\\n", "\n").replace("\\\"", "\"") : "0");
        }
        return text.toString();
    }
}
