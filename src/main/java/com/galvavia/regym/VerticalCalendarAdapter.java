/*
 * Builds the cells of one month for a grid: empty cells up to the weekday of the 1st, then one
 * cell per day. The constructor works out the offset and the month length. It also reads once from
 * the database which days of the month have rows in calendar. getView then colours those days,
 * bolds today and hands each day cell to the subclass through onDate.
 */
package com.galvavia.regym;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Month grid of the calendar pager, weeks starting on Monday. Leading cells before the 1st are
 * empty and untagged; a day cell is tagged "yyyy-MM-dd" and its day number view that date + "t".
 * Days with entries in calendar are drawn in the primary colour.
 */
public abstract class VerticalCalendarAdapter extends BaseAdapter {

    /**
     * Each cell is gridHeight divided by this, since a month can span six weeks: a 31-day month
     * starting on Sunday needs 6 + 31 = 37 cells.
     */
    private static final int ROWS = 6;

    private final Context mctx;
    private final int month;
    private final int year;
    private final DisplayMetrics metrics;
    private final int gridHeight;
    private final int firstCell;
    private final int daysInMonth;
    /**
     * Holds DATE(training_date) strings in yyyy-MM-dd form, which match dateString output, so
     * getView can test a day with contains.
     */
    private final HashSet<String> trainingDays = new HashSet<>();
    private final String today;

    public VerticalCalendarAdapter(Context ctx, int month, int year, DisplayMetrics metrics, int gridHeight) {
        this.mctx = ctx;
        this.month = month;
        this.year = year;
        this.metrics = metrics;
        this.gridHeight = gridHeight;

        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current time of day, so only the date that is set feeds the
        // weekday and month-length fields.
        calendar.clear();
        calendar.set(year, month, 1);
        // Shifts Calendar's Sunday-first numbering to Monday-first: Sunday (1) gives (1 - 2 + 7) %
        // 7 = 6 empty cells, Monday gives 0 and Wednesday gives 2.
        firstCell = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7;
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar now = Calendar.getInstance();
        today = dateString(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

        DataBaseHelper mDbHelper = new DataBaseHelper(ctx);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // The bounds are the 1st and the last day of this month, and BETWEEN includes both;
        // DISTINCT keeps one row per day however many entries that day has.
        Cursor cursor = db.rawQuery("SELECT DISTINCT DATE(training_date) FROM calendar WHERE DATE(training_date) BETWEEN DATE(?) AND DATE(?)",
                new String[]{dateString(year, month, 1), dateString(year, month, daysInMonth)});
        while (cursor.moveToNext()) {
            trainingDays.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
    }

    protected abstract void onDate(int[] date, int position, View cell);

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    public DisplayMetrics getDisplayMetrics() {
        return metrics;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    @Override
    public int getCount() {
        // No cells are added after the last day, so the count ends at the final date.
        return firstCell + daysInMonth;
    }

    /**
     * The date of the cell as yyyy-MM-dd, or null for an empty cell before the 1st.
     */
    @Override
    public String getItem(int position) {
        if (position < firstCell) return null;
        // Position firstCell is day 1; for example, with an offset of 2, position 5 is day 4.
        return dateString(year, month, position - firstCell + 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int background = mctx.getResources().getColor(R.color.gm_dark_item);

        FrameLayout cell = new FrameLayout(mctx);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight / ROWS));
        cell.setBackgroundColor(background);

        String date = getItem(position);
        if (date != null) {
            int day = position - firstCell + 1;
            cell.setTag(date);

            TextView dayView = new TextView(mctx);
            dayView.setTag(date + "t");
            dayView.setText(String.valueOf(day));
            dayView.setGravity(Gravity.CENTER);
            dayView.setBackgroundColor(background);
            dayView.setTextColor(trainingDays.contains(date) ? mctx.getResources().getColor(R.color.gm_primary_color) : Color.WHITE);
            if (date.equals(today)) dayView.setTypeface(null, Typeface.BOLD);
            cell.addView(dayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Runs after the day view is added, so the subclass can reach it through the cell;
            // month is 0-based here, as in Calendar, and empty cells never reach onDate.
            onDate(new int[]{day, month, year}, position, cell);
        }
        return cell;
    }

    private static String dateString(int year, int month, int day) {
        // Month is stored 0-based and written 1-based; Locale.ENGLISH keeps ASCII digits so these
        // strings compare equal to the database's.
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day);
    }
}
