package com.galvavia.regym;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.Scanner;

/**
 * The app's database, the file regym.db (backup and restore copy it by that name). A new database
 * is built from the statements in res/raw/regym_schema.sql and res/raw/regym_seed.sql.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "regym.db";
    private static final int DB_VERSION = 1;

    private final Context context;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        // Without WAL every write is in regym.db itself, so a copy of the file is a whole backup.
        setWriteAheadLoggingEnabled(false);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        runScript(db, R.raw.regym_schema);
        runScript(db, R.raw.regym_seed);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the database when the file does not exist yet; an existing one is left as it is.
     */
    public void createDataBase() throws IOException {
        getWritableDatabase().close();
    }

    /**
     * The date "yyyy-MM-dd" of the latest session of the exercise before date that has sets, or ""
     * when there is none. intensityId "-1" means any intensity.
     */
    public String getLastExrciseDate(String date, String exerciseId, String intensityId) {
        String sql = "SELECT MAX(DATE(training_date)) FROM calendar " +
                "WHERE DATE(training_date) < DATE(?) AND exercise_id = ? " +
                "AND EXISTS (SELECT _id FROM podhod WHERE podhod.calendar_id = calendar._id)";
        String last = getSessionDate(sql, date, exerciseId, intensityId);
        return last == null ? "" : last;
    }

    /**
     * The date of the earliest session of the exercise after date that has sets, or date itself
     * when there is none. intensityId "-1" means any intensity.
     */
    public String getNextExerciseDate(String date, String exerciseId, String intensityId) {
        String sql = "SELECT MIN(DATE(training_date)) FROM calendar " +
                "WHERE DATE(training_date) > DATE(?) AND exercise_id = ? " +
                "AND EXISTS (SELECT _id FROM podhod WHERE podhod.calendar_id = calendar._id)";
        String next = getSessionDate(sql, date, exerciseId, intensityId);
        return next == null ? date : next;
    }

    private String getSessionDate(String sql, String date, String exerciseId, String intensityId) {
        String[] args = new String[]{date, exerciseId};
        if (!"-1".equals(intensityId)) {
            sql += " AND intensity_id = ?";
            args = new String[]{date, exerciseId, intensityId};
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        String result = null;
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            result = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Runs a script of SQL statements, each ending with ";" at the end of a line. Lines starting
     * with "--" are comments.
     */
    private void runScript(SQLiteDatabase db, int rawId) {
        Scanner scanner = new Scanner(context.getResources().openRawResource(rawId), "UTF-8");
        StringBuilder statement = new StringBuilder();
        while (scanner.hasNextLine()) {
            String line = scanner.nextLine().trim();
            if (line.startsWith("--")) {
                continue;
            }
            statement.append(line).append('\n');
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement.setLength(0);
            }
        }
        scanner.close();
    }
}
