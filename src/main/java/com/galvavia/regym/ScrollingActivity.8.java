package com.galvavia.regym;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.galvavia.regym.Fragments.CommentWindow;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {

    /**
     * This is static so the static moveDay can reload pages. The activity must have set it before
     * moveDay or deleteDay runs.
     */
    private static ViewPager pager;
    static List<CopyDayItem> copyDayItemListlist;
    GridView cal_grid;
    String queryDate;
    SharedPreferences sharedPreferences;
    /**
     * One entry of a day as offered for copying. cal_id is the calendar row _id, and check equal
     * to 1 marks it for copyDay.
     */
    static class CopyDayItem {
        String cal_id;
        String ex_id;
        String ex_name_ru;
        String ex_name_en;
        int intens_id;
        int work;
        int check;

        CopyDayItem(String cal_id, String ex_id, String ex_name_ru, String ex_name_en, int intens_id, int work, int check) {
            this.cal_id = cal_id;
            this.ex_id = ex_id;
            this.ex_name_ru = ex_name_ru;
            this.ex_name_en = ex_name_en;
            this.intens_id = intens_id;
            this.work = work;
            this.check = check;
        }
    }

    /**
     * Moves every calendar row from source_date to date_to, after a confirmation dialog. Both
     * dates are yyyy-MM-dd strings. grid may be null when no month grid is shown.
     */
    static void moveDay(final String source_date, final String date_to, final Context context, final GridView grid) {

        final SQLiteDatabase db = new DataBaseHelper(context).getWritableDatabase();

        // DATE() on both sides compares only the day part, so stored values that carry a time
        // still match.
        Cursor cr = db.rawQuery("SELECT _id FROM calendar WHERE DATE(training_date) = DATE(?)", new String[] {date_to});
        final Cursor cur = db.rawQuery("SELECT _id, time_v_mv FROM calendar WHERE DATE(training_date) = DATE(?)", new String[] {source_date});

        String SDATE1 = source_date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date_1 = sdf.parse(SDATE1, new ParsePosition(0));
        final String SDATE2 = date_to;
        Date date_2 = sdf.parse(SDATE2, new ParsePosition(0));
        long milisdays = date_2.getTime() - date_1.getTime();
        // Rounding the millisecond gap absorbs a daylight-saving hour. For example, 2024-03-01 to
        // 2024-03-05 is 345600000 ms, or 4 days. If one of those days is 23 hours long, the gap is
        // 3.958 days, which still rounds to 4. The result is negative when moving to an earlier
        // date.
        final int numDays = (int) Math.round(milisdays / 86400000.0);

        // Rows already on the target date lead to a three-way choice: Add keeps both days'
        // exercises on date_to, Replace deletes the target day first, and Cancel does nothing.
        if (cr.getCount() > 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getResources().getString(R.string.add), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    ContentValues calendarValues = new ContentValues();

                    // This loop advances cur from its current position and never rewinds it. It
                    // only sees every row because each dialog runs at most one button handler on
                    // this cursor.
                    for (int i = 0; i < cur.getCount(); i++) {
                        cur.moveToNext();
                        String cal_id = cur.getString(0);
                        if (!cur.isNull(1)) {
                            String time_v_value = cur.getString(1);
                            if (!time_v_value.equals("")) {
                                String time_value_str = time_v_value;
                                Date dt = sdf.parse(time_value_str, new ParsePosition(0));
                                Calendar c = Calendar.getInstance();
                                c.setTime(dt);
                                // time_v_mv is shifted by the same number of days as the training
                                // date, so the gap between them stays fixed. For example, a row
                                // with time_v_mv 2024-03-08 moved 4 days ahead gets 2024-03-12.
                                c.add(Calendar.DAY_OF_MONTH, numDays);
                                Date resultDate = c.getTime();
                                String result_str = sdf.format(resultDate);
                                calendarValues.put("time_v_mv", result_str);
                            }
                        }

                        calendarValues.put("training_date", date_to);
                        db.update("calendar", calendarValues, "_id=?", new String[]{cal_id});

                        // Clearing matters because a row with a null or empty time_v_mv must not
                        // inherit the shifted value from the previous row. Such a row keeps its
                        // stored time_v_mv.
                        calendarValues.clear();
                    }

                    db.close();

                    PagerAdapter paperAdapter = pager.getAdapter();
                    int i = pager.getCurrentItem(); // получаем позицию текущего дня
                    pager.setAdapter(paperAdapter); // заново присваиваем адаптер для вайпера
                    pager.setCurrentItem(i); // устанавливаем тот же день, который был до обновления данных

                    // Totals are recalculated after the rows have moved.
                    ScrollingActivity.tonnage_refresh(context);

                    // The month grid is rebuilt with the same month, year and size so its day
                    // markers are read again from the database. The onDate override has an empty
                    // body.
                    if (grid != null) {
                        VerticalCalendarAdapter adapter = (VerticalCalendarAdapter) grid.getAdapter();

                        VerticalCalendarAdapter new_adapter = new VerticalCalendarAdapter(
                                context,
                                adapter.getMonth(),
                                adapter.getYear(),
                                adapter.getDisplayMetrics(),
                                adapter.getGridHeight()) {
                            @Override
                            protected void onDate(int[] date, int cell, View day_cell) {
                            }
                        };

                        grid.setAdapter(new_adapter);
                    }
                }
            });
            builder.setNeutralButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int id) {}
            });
            builder.setNegativeButton(context.getResources().getString(R.string.replace), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Cursor c = db.rawQuery("SELECT _id FROM calendar WHERE DATE(training_date) = DATE(?)", new String[] {date_to});
                    if (c.getCount() > 0) {
                        for (int i = 0; i < c.getCount(); i++) {
                            c.moveToNext();
                            // Sets in podhod are removed before their calendar row, matching by
                            // calendar_id, so none are left pointing at a deleted row.
                            db.delete("podhod", "calendar_id = ?", new String[]{c.getString(0)});
                            db.delete("calendar", "_id = ?", new String[]{c.getString(0)});
                        }
                    }
                    c.close();

                    ContentValues calendarValues = new ContentValues();

                    for (int i = 0; i < cur.getCount(); i++) {
                        cur.moveToNext();
                        String cal_id = cur.getString(0);
                        if (!cur.isNull(1)) {
                            String time_v_value = cur.getString(1);
                            if (!time_v_value.equals("")) {
                                String time_value_str = time_v_value;
                                Date dt = sdf.parse(time_value_str, new ParsePosition(0));
                                Calendar c1 = Calendar.getInstance();
                                c1.setTime(dt);
                                c1.add(Calendar.DAY_OF_MONTH, numDays);
                                Date resultDate = c1.getTime();
                                String result_str = sdf.format(resultDate);
                                calendarValues.put("time_v_mv", result_str);
                            }
                        }

                        calendarValues.put("training_date", date_to);
                        db.update("calendar", calendarValues, "_id=?", new String[]{cal_id});

                        calendarValues.clear();
                    }

                    db.close();

                    PagerAdapter paperAdapter = pager.getAdapter();
                    int i = pager.getCurrentItem(); // получаем позицию текущего дня
                    pager.setAdapter(paperAdapter); // заново присваиваем адаптер для вайпера
                    pager.setCurrentItem(i); // устанавливаем тот же день, который был до обновления данных

                    ScrollingActivity.tonnage_refresh(context);

                    if (grid != null) {
                        VerticalCalendarAdapter adapter = (VerticalCalendarAdapter) grid.getAdapter();

                        VerticalCalendarAdapter new_adapter = new VerticalCalendarAdapter(
                                context,
                                adapter.getMonth(),
                                adapter.getYear(),
                                adapter.getDisplayMetrics(),
                                adapter.getGridHeight()) {
                            @Override
                            protected void onDate(int[] date, int cell, View day_cell) {
                            }
                        };

                        grid.setAdapter(new_adapter);
                    }
                }
            });

            View dialogView = View.inflate(context, R.layout.move_day_window, null);
            TextView ads_notify = dialogView.findViewById(R.id.ads_notify);
            TextView subtitle = dialogView.findViewById(R.id.del_subtitle);

            // The stored language only controls the weekday and month names in the subtitle.
            // Storage dates are still parsed with the default locale.
            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("SELECTED_LANGUAGE", "en").toLowerCase();
            Locale locale = new Locale(lang.toLowerCase());

            SimpleDateFormat sdf_subtitle = new SimpleDateFormat("EE dd MMM", locale);
            Calendar day_date = Calendar.getInstance();

            // If parsing fails, the subtitle shows today's date instead. For example, "2024-03-05"
            // shown in English reads "Tue 05 Mar".
            Date from_date = sdf.parse(source_date, new ParsePosition(0));
            if (from_date != null) day_date.setTime(from_date);
            String from_day = sdf_subtitle.format(day_date.getTime());

            Date to_date = sdf.parse(date_to, new ParsePosition(0));
            if (to_date != null) day_date.setTime(to_date);

            String to_day = sdf_subtitle.format(day_date.getTime());

            subtitle.setText(from_day + " -> " + to_day);

            builder.setView(dialogView);

            builder.create().show();

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setPositiveButton(context.getResources().getString(R.string.move), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    ContentValues calendarValues = new ContentValues();

                    for (int i = 0; i < cur.getCount(); i++) {
                        cur.moveToNext();
                        String cal_id = cur.getString(0);
                        if (!cur.isNull(1)) {
                            String time_v_value = cur.getString(1);
                            if (!time_v_value.equals("")) {
                                String time_value_str = time_v_value;
                                Date dt = sdf.parse(time_value_str, new ParsePosition(0));
                                Calendar c = Calendar.getInstance();
                                c.setTime(dt);
                                c.add(Calendar.DAY_OF_MONTH, numDays);
                                Date resultDate = c.getTime();
                                String result_str = sdf.format(resultDate);
                                calendarValues.put("time_v_mv", result_str);
                            }
                        }
                        calendarValues.put("training_date", date_to);
                        db.update("calendar", calendarValues, "_id=?", new String[]{cal_id});

                        calendarValues.clear();
                    }

                    db.close();

                    PagerAdapter paperAdapter = pager.getAdapter();
                    int i = pager.getCurrentItem(); // получаем позицию текущего дня
                    pager.setAdapter(paperAdapter); // заново присваиваем адаптер для вайпера
                    pager.setCurrentItem(i); // устанавливаем тот же день, который был до обновления данных

                    ScrollingActivity.tonnage_refresh(context);

                    if (grid != null) {
                        VerticalCalendarAdapter adapter = (VerticalCalendarAdapter) grid.getAdapter();
                        VerticalCalendarAdapter new_adapter = new VerticalCalendarAdapter(
                                context,
                                adapter.getMonth(),
                                adapter.getYear(),
                                adapter.getDisplayMetrics(),
                                adapter.getGridHeight()) {
                            @Override
                            protected void onDate(int[] date, int cell, View day_cell) {}
                        };

                        grid.setAdapter(new_adapter);
                    }
                }
            });
            cr.close();

            builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int id) {}
            });

            View dialogView = View.inflate(context, R.layout.move_day_window, null);
            TextView title = dialogView.findViewById(R.id.del_item_title);

            title.setText(context.getString(R.string.move_day) + "?");

            TextView ads_notify = dialogView.findViewById(R.id.ads_notify);
            TextView subtitle = dialogView.findViewById(R.id.del_subtitle);

            String lang = PreferenceManager.getDefaultSharedPreferences(context).getString("SELECTED_LANGUAGE", "en").toLowerCase();
            Locale locale = new Locale(lang.toLowerCase());

            SimpleDateFormat sdf_subtitle = new SimpleDateFormat("EE dd MMM", locale);
            Calendar day_date = Calendar.getInstance();

            Date from_date = sdf.parse(source_date, new ParsePosition(0));
            if (from_date != null) day_date.setTime(from_date);
            String from_day = sdf_subtitle.format(day_date.getTime());

            Date to_date = sdf.parse(date_to, new ParsePosition(0));
            if (to_date != null) day_date.setTime(to_date);
            String to_day = sdf_subtitle.format(day_date.getTime());

            subtitle.setText(from_day + " -> " + to_day);

            builder.setView(dialogView);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // This closes the database on any dismissal, including Cancel, since the positive
            // button's close happens before the dialog is dismissed.
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    db.close();
                }
            });
        }
        cr.close();
    }

    /**
     * Deletes every calendar row on queryDate, together with its sets, after confirmation. The
     * pager and month grid are then reloaded.
     */
    void deleteDay() {
        // Any pending copy or move selection is dropped as soon as the dialog opens, even if the
        // user then cancels.
        sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
        sharedPreferences.edit().putString("MOVE_DAY_FROM_DATE", "").apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                SQLiteDatabase db = new DataBaseHelper(getApplicationContext()).getWritableDatabase();
                Cursor c = db.rawQuery("SELECT _id FROM calendar WHERE DATE(training_date) = DATE(?)", new String[] {queryDate});
                if (c.getCount() > 0) {
                    for (int i = 0; i < c.getCount(); i++) {
                        c.moveToNext();
                        // Sets in podhod go first, then the calendar row itself.
                        db.delete("podhod", "calendar_id = ?", new String[]{c.getString(0)});
                        db.delete("calendar", "_id = ?", new String[]{c.getString(0)});
                    }
                }
                c.close();
                db.close();

                PagerAdapter paperAdapter = pager.getAdapter();

                int i = pager.getCurrentItem(); // получаем позицию текущего дня
                pager.setAdapter(paperAdapter); // заново присваиваем адаптер для вайпера
                pager.setCurrentItem(i); // устанавливаем тот же день, который был до обновления данных

                tonnage_refresh(getApplicationContext());

                if (cal_grid != null) {
                    VerticalCalendarAdapter adapter = (VerticalCalendarAdapter) cal_grid.getAdapter();

                    VerticalCalendarAdapter new_adapter = new VerticalCalendarAdapter(
                            getApplicationContext(),
                            adapter.getMonth(),
                            adapter.getYear(),
                            adapter.getDisplayMetrics(),
                            adapter.getGridHeight()) {
                        @Override
                        protected void onDate(int[] date, int cell, View day_cell) {
                        }
                    };

                    cal_grid.setAdapter(new_adapter);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {}
        });

        View dialogView = View.inflate(this, R.layout.delete_day_window, null);
        builder.setView(dialogView);

        TextView l2 = dialogView.findViewById(R.id.del_item_subtitle);

        String lang = sharedPreferences.getString("SELECTED_LANGUAGE", "en").toLowerCase();
        Locale locale = new Locale(lang.toLowerCase());

        SimpleDateFormat loc_sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM", locale);
        Calendar day_date = Calendar.getInstance();

        Date await_date = loc_sdf.parse(queryDate, new ParsePosition(0));
        if (await_date != null) day_date.setTime(await_date);

        String day = sdf.format(day_date.getTime());
        l2.setText(day);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Copies the checked items from date_from onto date_to as new rows. The flags choose whether
     * intensity, sets, the exercise comment and the set comments are carried over. The source rows
     * are not changed.
     */
    static void copyDay(String date_from, String date_to, boolean do_intensity, boolean do_sets, boolean do_comment, boolean do_podhod_comment, Context context) {

        ContentValues calendar_values = new ContentValues();
        ContentValues podhod_values = new ContentValues();

        SQLiteDatabase db = new DataBaseHelper(context).getWritableDatabase();

        // Positions continue after the highest position in the whole calendar table. An empty
        // table gives NULL, so counting starts from 0. For example, with a maximum of 12, two
        // checked items get 13 and 14.
        Cursor sup_cur = db.rawQuery("SELECT MAX(position) FROM calendar", null);
        int sup_int = 0;

        if (sup_cur.getCount() > 0) {
            sup_cur.moveToFirst();
            if (!sup_cur.isNull(0)) sup_int = sup_cur.getInt(0);
        }

        // copyDayItemListlist must be filled before this call, normally from getCopyDayItems. Only
        // items with check equal to 1 are copied.
        for (int i = 0; i < copyDayItemListlist.size(); i++) {
            if (copyDayItemListlist.get(i).check == 1) {

                // The position is taken even when the lookup below finds no row, which leaves a
                // gap in the numbering.
                sup_int ++;

                // Matching on both the date and _id returns at most one row, and none when the
                // item's cal_id is not on date_from.
                Cursor cursor = db.rawQuery("SELECT _id, exercise_id, training_date, intensity_id, time_v_mv, position, check_work, superset, comment FROM calendar WHERE DATE(training_date) = DATE(?) AND _id = ? ORDER BY position", new String[]{date_from, copyDayItemListlist.get(i).cal_id});

                calendar_values.clear();
                podhod_values.clear();

                if (cursor.getCount() > 0) {
                    for (int j = 0; j < cursor.getCount(); j++) {

                        cursor.moveToNext();
                        String cal_id = cursor.getString(0);

//                   заносим данные в новую тренировку
                        calendar_values.put("exercise_id", cursor.getString(1));
                        calendar_values.put("training_date", date_to);
                        // The superset value is copied as stored, without remapping it to the new
                        // rows.
                        calendar_values.put("superset", cursor.getString(7));


                        if (do_intensity) {
                            calendar_values.put("intensity_id", cursor.getString(3));

                            // An intensity_id of "0" skips the rest lookup, so time_v_mv is left
                            // unset. It is also left unset when no intensity row matches.
                            if (!cursor.getString(3).equals("0")) {
                                Cursor c = db.rawQuery("SELECT rest_days FROM intensity WHERE _id = ?", new String[]{cursor.getString(3)});
                                if (c.getCount() > 0) {
                                    c.moveToFirst();
                                    int rest_int = c.getInt(0);
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    Date dt = sdf.parse(date_to, new ParsePosition(0));
                                    Calendar calendar_ = Calendar.getInstance();
                                    calendar_.setTime(dt);
                                    // The sign of rest_days is ignored, so the date always moves
                                    // forward. For example, rest_days -3 with date_to 2024-03-05
                                    // gives 2024-03-08.
                                    calendar_.add(Calendar.DAY_OF_MONTH, Math.abs(rest_int));
                                    Date resultDate = calendar_.getTime();
                                    String result_str = sdf.format(resultDate);
                                    calendar_values.put("time_v_mv", result_str);
                                }
                                c.close();
                            }
                        } else {
                            // Without intensity, the copy gets intensity_id 0 and a time_v_mv
                            // equal to the new training date.
                            calendar_values.put("intensity_id", 0);
                            calendar_values.put("time_v_mv", date_to);
                        }

                        if (do_comment) calendar_values.put("comment", cursor.getString(8));
                        calendar_values.put("position", sup_int);
                        calendar_values.put("check_work", cursor.getString(6));
                        db.insert("calendar", null, calendar_values);
                        calendar_values.clear();

                        if (do_sets) {
                            // The new row's id is read as MAX(_id), so this depends on the insert
                            // just above having produced the largest _id in calendar.
                            Cursor cal_cursor = db.rawQuery("SELECT MAX(_id) FROM calendar", null);

                            if (cal_cursor.getCount() > 0) {
                                cal_cursor.moveToFirst();
                                String cursor_id = cal_cursor.getString(0);

//                      выборка данных для заполнения аттрибутов подхода новой тренировки
                                Cursor podhod_cursor = db.rawQuery("SELECT kg, povtor, exercise_id, calculated_pm, podhod_pm, best_pm, progress, work, km, time, comment FROM podhod WHERE calendar_id = ? ORDER BY _id", new String[]{cal_id});

                                if (podhod_cursor.getCount() > 0) {
                                    for (int k = 0; k < podhod_cursor.getCount(); k++) {
                                        podhod_cursor.moveToNext();

                                        // Every copied set is re-pointed at the new calendar row.
                                        // The sets are copied in their original _id order.
                                        podhod_values.put("calendar_id", cursor_id);
                                        podhod_values.put("kg", podhod_cursor.getString(0));
                                        podhod_values.put("povtor", podhod_cursor.getString(1));
                                        podhod_values.put("exercise_id", podhod_cursor.getString(2));
                                        podhod_values.put("calculated_pm", podhod_cursor.getString(3));
                                        podhod_values.put("podhod_pm", podhod_cursor.getString(4));
                                        podhod_values.put("best_pm", podhod_cursor.getString(5));
                                        podhod_values.put("progress", podhod_cursor.getString(6));
                                        podhod_values.put("work", podhod_cursor.getString(7));
                                        podhod_values.put("km", podhod_cursor.getString(8));
                                        podhod_values.put("time", podhod_cursor.getString(9));
                                        // The set comment is copied only on request, so otherwise
                                        // the column is left to its default.
                                        if (do_podhod_comment) podhod_values.put("comment", podhod_cursor.getString(10));
                                        db.insert("podhod", null, podhod_values);

                                        podhod_values.clear();
                                    }
                                }
                                cal_cursor.close();
                                podhod_cursor.close();
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
        db.close();
    }

    /**
     * Lists the entries on date_from in position order, for choosing what copyDay will copy.
     */
    static ArrayList<CopyDayItem> getCopyDayItems(String date_from, Context context) {
        ArrayList<CopyDayItem> result = new ArrayList<>();

        SQLiteDatabase db = new DataBaseHelper(context).getWritableDatabase();
        // The LEFT JOIN keeps calendar rows whose exercise is missing. For those rows ex_id and
        // the database names are null, so the name falls back to null.
        Cursor cursor = db.rawQuery("SELECT calendar._id, exercise._id, exercise.exercise_name_ru, exercise.exercise_name_en, intensity_id, check_work FROM calendar LEFT JOIN exercise ON exercise._id = calendar.exercise_id WHERE DATE(training_date) = DATE(?) ORDER BY position", new String[]{date_from});

        if (cursor.getCount() > 0) {

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                String cal_id = cursor.getString(0);
                String ex_id = cursor.getString(1);
                String name_ru;
                String name_en;

                try {
                   // When no string resource "ex_<id>" exists, getIdentifier gives 0 and getString
                   // throws. The database names are then used instead. A found resource supplies
                   // both name fields.
                   name_ru = context.getResources().getString(context.getResources().getIdentifier("ex_" + ex_id, "string", context.getPackageName()));
                   name_en = name_ru;
                } catch (Exception e) {
                    name_ru = cursor.getString(2);
                    name_en = cursor.getString(3);
                }

                int intens = cursor.getInt(4);
                int work = cursor.getInt(5);

                // Every item starts checked (1), so copyDay copies all of them unless some are
                // unchecked first.
                CopyDayItem copyDayItem = new CopyDayItem(cal_id, ex_id, name_ru, name_en, intens, work, 1);
                result.add(copyDayItem);
            }
        }
        cursor.close();
        db.close();

        return result;
    }
}
