package com.galvavia.regym;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import com.galvavia.regym.Fragments.CommentWindow;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {

    public static FragmentManager fm;
    SharedPreferences sharedPreferences;
    static int colorGreen, colorYellow, colorRed;
    VectorChildFinder v_front, v_back;
    VectorDrawableCompat.VFullPath c_front, c_back;
    private static ViewPager pager;
    static ConstraintLayout info_lay, top_right, midle_right, down_right, midle_left, down_left;
    static TextView value_top_right, value_top_left, value_midle_right, value_midle_left, value_down_right, value_down_left;
    CalendarTopFragment cal_top_fr;
    Toolbar toolbar;
    View cal_old_day, cal_day_now;
    GridView cal_grid;
    String queryDate;
    ImageView iv_front, iv_back;
    private static ImageView top_right_hammer, midle_right_hammer, down_right_hammer, midle_left_hammer, down_left_hammer;
    private static ImageView top_right_graph, midle_right_graph, down_right_graph, midle_left_graph, down_left_graph;

    public void paint_body_part_list(List<String> list_r, List<String> list_y, List<String> list_g) {

        // Any value other than "male", including a missing setting, selects the female drawables.
        if (sharedPreferences.getString("SETTINGS_SEX", "male").equals("male")) {
            v_front = new VectorChildFinder(this, R.drawable.body_front, iv_front);
            v_back = new VectorChildFinder(this, R.drawable.body_back, iv_back);
        } else {
            v_front = new VectorChildFinder(this, R.drawable.body_front_girl, iv_front);
            v_back = new VectorChildFinder(this, R.drawable.body_back_girl, iv_back);
        }

        iv_back.invalidate();
        iv_front.invalidate();

        // Path names are a list entry plus a suffix from 1 to 14. Green, yellow and red are
        // painted in that order, so a part listed in several lists ends up red.
        for (int i = 1; i < 15; i++) {
            for (String j : list_g) {
                // This only changes the loop copy, and the list keeps its base names.
                j += i;
                c_front = v_front.findPathByName(j);
                c_back = v_back.findPathByName(j);
                if ((c_front != null) || (c_back != null)) {
                    if (c_front != null)
                        c_front.setFillColor(colorGreen);
                    if (c_back != null)
                        c_back.setFillColor(colorGreen);
                } else {
                    // If a name has no path in either drawable at this suffix, the remaining names
                    // of the list are skipped for this suffix only.
                    break;
                }
            }
        }

        for (int i = 1; i < 15; i++) {
            for (String j : list_y) {
                j += i;
                c_front = v_front.findPathByName(j);
                c_back = v_back.findPathByName(j);
                if ((c_front != null) || (c_back != null)) {
                    if (c_front != null)
                        c_front.setFillColor(colorYellow);
                    if (c_back != null)
                        c_back.setFillColor(colorYellow);
                } else {
                    break;
                }
            }
        }

        for (int i = 1; i < 15; i++) {
            for (String j : list_r) {
                j += i;
                c_front = v_front.findPathByName(j);
                c_back = v_back.findPathByName(j);
                if ((c_front != null) || (c_back != null)) {
                    if (c_front != null)
                        c_front.setFillColor(colorRed);
                    if (c_back != null)
                        c_back.setFillColor(colorRed);
                } else {
                    break;
                }
            }
        }
    }

    public void set_month_date(int position) {
        int mounth;
        int year;
        String sDate;
        String[] loc = getResources().getStringArray(R.array.material_calendar_months_array);
        Calendar calendar = Calendar.getInstance();
        // Page 10000 is the current month, and each page below it is one month earlier. Example:
        // position 9998 shows the month two months back.
        calendar.add(Calendar.MONTH, -(10000 - position));
        mounth = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // The months array is indexed by Calendar.MONTH (0 to 11), so it needs twelve entries with
        // January first.
        sDate = loc[mounth] + " " + year;
        toolbar.setTitle(sDate);
    }

    public static void change_page(int position) {
        pager.setCurrentItem(position);
    }

    public static void change_page_date(String sd){
        int pos;
        // sd must be in yyyy-MM-dd form. This parse overload returns null instead of throwing, so
        // any other form fails at parsed.getTime().
        Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).
                parse(sd,new ParsePosition(0));
        Date today=Calendar.getInstance().getTime();

        long dif = parsed.getTime()-today.getTime();
        // Page 5000 is today. Example: for tomorrow, parsed is tomorrow's midnight and dif is
        // under one day, so the division gives 0 and the +1 gives 5001. For today, dif is a
        // negative part of a day, which truncates to 0, giving 5000. For yesterday, dif is about
        // -1.5 days, which truncates to -1, giving 4999.
        pos = (int)(dif/86400000) + 5000 + (dif>0 ? 1 : 0);
        pager.setCurrentItem(pos);
    }

    private void CalDayChange() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread only posts back, so all view work below runs on the UI thread.
                runOnUiThread(CalDayChangedoBackground());
            }
        }).start();
    }

    Runnable CalDayChangedoBackground() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    cal_grid = cal_top_fr.sGrid;
                    if (cal_old_day != null) {
                        // The previous highlight is reset before the new day is marked, so that at
                        // most one cell is highlighted.
                        cal_old_day.setBackgroundColor(getResources().getColor(R.color.gm_dark_item));
                    }
                    // The day cells of the calendar grid are tagged with their date plus "t"
                    cal_day_now = cal_grid.findViewWithTag(queryDate + "t");
                    if (cal_day_now != null) {
                        cal_day_now.setBackgroundResource(R.drawable.background_rounded_corner);
                        // The day is remembered only when it was found, so a miss keeps the older
                        // cell for the next reset.
                        cal_old_day = cal_day_now;
                    }
                } catch (Exception e) {
                    // the calendar grid may not be ready yet; the highlight is skipped then
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Cancel only dismisses the dialog, and Exit closes this
        // activity and the whole task below it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                finishAffinity();
                finishActivity(0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()

        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setTitle(getString(R.string.close_app));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Метод установки values dashboard'a на главном экране
     */
    static void setDashboard(String sDate, final Context context) {

        // Nothing is queried or bound while the info layout is hidden. All static views must
        // already be assigned before this is called.
        if (info_lay.getVisibility() == View.VISIBLE) {
            DataBaseHelper myDBHelper = new DataBaseHelper(context);
            SQLiteDatabase db = myDBHelper.getReadableDatabase();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            final String query_top_left;
            String query_top_right;
            final String query_midle_left;
            final String query_midle_right;
            final String query_down_left;
            final String query_down_right;

            String lang = sp.getString("SELECTED_LANGUAGE", "EN").toLowerCase();

            // Вывод ТОННАЖа
            if (sp.getBoolean("WORK_SHOW_TONNAGE", false)) {
                // Only "ru" uses the Russian name column, and every other language uses the
                // English one.
                if (lang.equals("ru")) {
                    // Tonnage is the sum of kg times reps. Rows with equipment_1_id = 7 count
                    // double, e.g. 20 kg x 10 reps gives 400, not 200.
                    query_top_right = "SELECT SUM(ES) FROM(SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 GROUP BY exercise.exercise_name_ru ORDER BY calendar.position)";
                } else {
                    query_top_right = "SELECT SUM(ES) FROM(SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 GROUP BY exercise.exercise_name_en ORDER BY calendar.position)";
                }
                top_right_hammer.setVisibility(View.VISIBLE);
            } else {
                if (lang.equals("ru")) {
                    query_top_right = "SELECT SUM(ES) FROM(SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id WHERE DATE(calendar.training_date) = DATE(?) GROUP BY exercise.exercise_name_ru ORDER BY calendar.position)";
                } else {
                    query_top_right = "SELECT SUM(ES) FROM(SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id WHERE DATE(calendar.training_date) = DATE(?) GROUP BY exercise.exercise_name_en ORDER BY calendar.position)";
                }
                top_right_hammer.setVisibility(View.GONE);
            }
            // Конец вывода ТОННАЖа
            // Вывод ГРАФИКА ТОННАЖа
            if (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 1) {
                top_right_graph.setVisibility(View.VISIBLE);
            } else {
                top_right_graph.setVisibility(View.GONE);
            }
            // Конец вывода ГРАФИКА ТОННАЖа

            final Cursor cursor_top_right = db.rawQuery(query_top_right, new String[]{sDate});
            String tonnage = "0";

            // Each aggregate query returns a single row. A NULL sum, which happens when there are
            // no sets, leaves the shown value at "0".
            if (cursor_top_right.getCount() > 0) {
                cursor_top_right.moveToLast();
                if (!cursor_top_right.isNull(0)) {
                    tonnage = cursor_top_right.getString(0);
                }
            }
            value_top_right.setText(tonnage);

            // Вывод УПРАЖНЕНИЙ
            query_top_left = "SELECT count(CC) from (SELECT COUNT(podhod.exercise_id) AS CC FROM calendar LEFT JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?) GROUP BY podhod.exercise_id) where CC > 0";
            final Cursor cursor_top_left = db.rawQuery(query_top_left, new String[]{sDate});

            tonnage = "0";
            if (cursor_top_left.getCount() != 0) {
                cursor_top_left.moveToLast();
                if (!cursor_top_left.isNull(0)) {
                    tonnage = cursor_top_left.getString(0);
                }
            }
            value_top_left.setText(tonnage);
            // Конец вывода УПРАЖНЕНИЙ

            // Вывод ВЕСА СНАРЯДА
            if (sp.getBoolean("WORK_SHOW_WEITH", false)) {
                // This is the average kg per set, e.g. sets of 60, 70 and 80 kg give 70.
                query_midle_right = "SELECT SUM(podhod.kg) / COUNT(podhod.kg) AS COL FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?) AND podhod.work = 1";
                midle_right_hammer.setVisibility(View.VISIBLE);
            } else {
                query_midle_right = "SELECT SUM(podhod.kg) / COUNT(podhod.kg) AS COL FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?)";
                midle_right_hammer.setVisibility(View.GONE);
            }
            // Вывод ГРАФИКА ВЕСА
            if (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 2) {
                midle_right_graph.setVisibility(View.VISIBLE);
            } else {
                midle_right_graph.setVisibility(View.GONE);
            }
            // Конец вывода ГРАФИКА ВЕСА

            final Cursor cursor_midle_right = db.rawQuery(query_midle_right, new String[]{sDate});
            tonnage = "0";
            if (cursor_midle_right.getCount() != 0) {
                cursor_midle_right.moveToLast();
                if (!cursor_midle_right.isNull(0)) {
                    tonnage = cursor_midle_right.getString(0);
                }
            }
            // Конец вывода ВЕСА СНАРЯДА
            tonnage = String.format("%.1f", Double.valueOf(tonnage));
            value_midle_right.setText(tonnage);

            // Вывод ПОДХОДОВ
            if (sp.getBoolean("WORK_SHOW_PODHOD", false)) {
                query_midle_left = "SELECT COUNT(podhod._id) AS COL FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?) AND podhod.work = 1";
                midle_left_hammer.setVisibility(View.VISIBLE);
            } else {
                query_midle_left = "SELECT COUNT(podhod._id) AS COL FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?)";
                midle_left_hammer.setVisibility(View.GONE);
            }

            final Cursor cursor_midle_left = db.rawQuery(query_midle_left, new String[]{sDate});
            tonnage = "0";
            if (cursor_midle_left.getCount() != 0) {
                cursor_midle_left.moveToLast();
                if (!cursor_midle_left.isNull(0)) {
                    tonnage = cursor_midle_left.getString(0);
                }
            }

            if (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 5) {
                midle_left_graph.setVisibility(View.VISIBLE);
            } else {
                midle_left_graph.setVisibility(View.GONE);
            }

            // Конец вывода ПОДХОДОВ
            value_midle_left.setText(tonnage);

            // Вывод повторов
            if (sp.getBoolean("WORK_SHOW_POVTOR", false)) {
                query_down_left = "SELECT SUM(podhod.povtor) AS COL FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?) AND podhod.work = 1";
                down_left_hammer.setVisibility(View.VISIBLE);
            } else {
                query_down_left = "SELECT SUM(podhod.povtor) AS COL FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id WHERE DATE(training_date) = DATE(?)";
                down_left_hammer.setVisibility(View.GONE);
            }

            final Cursor cursor_down_left = db.rawQuery(query_down_left, new String[]{sDate});
            tonnage = "0";
            if (cursor_down_left.getCount() != 0) {
                cursor_down_left.moveToLast();
                if (!cursor_down_left.isNull(0)) {
                    tonnage = cursor_down_left.getString(0);
                }
            }

            if (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 4) {
                down_left_graph.setVisibility(View.VISIBLE);
            } else {
                down_left_graph.setVisibility(View.GONE);
            }

            // Конец вывода повторов
            value_down_left.setText(tonnage);

            // Вывод ИНТЕНСИВНОСТИ
            if (sp.getBoolean("WORK_SHOW_INTENS", false)) {
                // For each exercise this is the rep-weighted mean kg as a percent of pm. Only pm
                // records dated on or before the training day count. Example: 100 kg x 5 and 80 kg
                // x 5 give 900 / 10 = 90 kg, and with pm = 120 that is 75.0. The outer query
                // averages these percents over exercises.
                query_down_right = "SELECT ROUND(SUM(es)/COUNT(es), 1) FROM (SELECT ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1)/COUNT(DISTINCT exercise._id) AS es FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) AND pm.pm NOT NULL AND pm.pm <> '' AND podhod.work = 1 GROUP BY exercise._id)";
                down_right_hammer.setVisibility(View.VISIBLE);
            } else {
                query_down_right = "SELECT ROUND(SUM(es)/COUNT(es), 1) FROM (SELECT ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1)/COUNT(DISTINCT exercise._id) AS es FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) AND pm.pm NOT NULL AND pm.pm <> ''GROUP BY exercise._id)";
                down_right_hammer.setVisibility(View.GONE);
            }

            final Cursor cursor_down_right = db.rawQuery(query_down_right, new String[]{sDate});
            tonnage = "0";

            if (cursor_down_right.getCount() != 0) {
                cursor_down_right.moveToLast();
                if (!cursor_down_right.isNull(0)) {
                    tonnage = cursor_down_right.getString(0);
                }
            }

            if (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 3) {
                down_right_graph.setVisibility(View.VISIBLE);
            } else {
                down_right_graph.setVisibility(View.GONE);
            }

            // Конец вывода ИНТЕНСИВНОСТИ
            value_down_right.setText(tonnage + "%");

            cursor_down_right.close();
            db.close();

            // The listeners keep this call's sDate and context, and each dialog is shown with
            // sDate as its fragment tag.
            top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTonnage fragment = FragmentTonnage.newInstance(sDate, context);
                    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    fragment.show(fm, sDate);
                }
            });

            midle_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentWeith fragment = FragmentWeith.newInstance(sDate, context);
                    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    fragment.show(fm, sDate);
                }
            });

            down_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentPovtor fragment = FragmentPovtor.newInstance(sDate, context);
                    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    fragment.show(fm, sDate);
                }
            });

            down_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentIntens fragment = FragmentIntens.newInstance(sDate, context);
                    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    fragment.show(fm, sDate);
                }
            });

            midle_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentPodhod fragment = FragmentPodhod.newInstance(sDate, context);
                    fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    fragment.show(fm, sDate);
                }
            });

        }
    }
}
