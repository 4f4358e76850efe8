package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.galvavia.regym.Fragments.CommentWindow;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen holding the training chart; set_graph reads the static chart, so line_chart must be
 * assigned before any call.
 */
public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {
    static LineChart line_chart;
    /**
     * The listener turns a tapped date into PAGE_START + day offset, so this page index stands for
     * an offset of zero days.
     */
    static Integer PAGE_START = 5000;

    // Loads training data from the database, fills the line chart and moves the page
    // to the day of a selected point.
    static void set_graph(String day, final Context mctx) {
        List<Entry> e = new ArrayList<>();
        List<Entry> e_hero = new ArrayList<>();
        DataBaseHelper db_h = new DataBaseHelper(mctx);
        SQLiteDatabase db;
        db = db_h.getReadableDatabase();
        // Cleared first so a reload never keeps datasets or data from an earlier call.
        line_chart.clear();


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mctx);
        // Default query: each calendar row's weight times reps is summed, doubled when the
        // exercise has equipment_1_id 7, then summed per date.
        String sql = "SELECT DATE(td), sum(es) FROM (SELECT calendar.training_date AS td, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id WHERE td NOT NULL GROUP BY calendar._id ORDER BY calendar.position) GROUP BY DATE(td)";

        // Modes 0 and 1 share one query; any value outside 0 to 5 keeps the default query.
        switch (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0)) {
            case 1:
            case 0:
                if (sp.getBoolean("WORK_SHOW_TONNAGE", false)) {
                    sql = "SELECT DATE(td), sum(es) FROM (SELECT calendar.training_date AS td, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id WHERE td NOT NULL AND podhod.work = 1 GROUP BY calendar._id ORDER BY calendar.position) GROUP BY DATE(td)";
                }
                break;
            case 2:
                if (sp.getBoolean("WORK_SHOW_WEITH", false)) {
                    // CAST to REAL keeps the average fractional, e.g. sets of 60, 62 and 63 kg
                    // give 185 / 3 = 61.7. The third column is never read.
                    sql = "SELECT DATE(calendar.training_date) AS dt, ROUND(SUM(CAST (podhod.kg AS REAL) )  / COUNT(podhod.kg), 1) AS es, ROUND(SUM(podhod.kg)) FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id JOIN exercise ON exercise._id = calendar.exercise_id WHERE podhod.work = 1 GROUP BY DATE(calendar.training_date) ORDER BY DATE(calendar.training_date)";
                } else {
                    sql = "SELECT DATE(calendar.training_date) AS dt, ROUND(SUM(CAST (podhod.kg AS REAL) )  / COUNT(podhod.kg), 1) AS es, ROUND(SUM(podhod.kg)) FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id JOIN exercise ON exercise._id = calendar.exercise_id GROUP BY DATE(calendar.training_date) ORDER BY DATE(calendar.training_date)";
                }
                break;
            case 3:
                // Each calendar row gives its rep-weighted mean weight as a percent of pm, e.g.
                // 1000 kg·reps over 10 reps = 100 kg against pm 125 gives 80.0. Only pm rows dated
                // on or before the training date and not empty count; rows are then averaged per
                // date.
                if (sp.getBoolean("WORK_SHOW_INTENS", false))
                    sql = "SELECT date, ROUND(SUM(es) / COUNT(es), 1) FROM (SELECT ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) / COUNT(DISTINCT exercise._id) AS es, DATE(calendar.training_date) AS date FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(pm.date_pm) <= DATE(calendar.training_date) AND pm.pm NOT NULL AND pm.pm <> '' AND podhod.work = 1 GROUP BY calendar._id)GROUP BY date";
                else
                    sql = "SELECT date, ROUND(SUM(es) / COUNT(es), 1) FROM (SELECT ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) / COUNT(DISTINCT exercise._id) AS es, DATE(calendar.training_date) AS date FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(pm.date_pm) <= DATE(calendar.training_date) AND pm.pm NOT NULL AND pm.pm <> '' GROUP BY calendar._id)GROUP BY date";
                break;
            case 4:
                if (sp.getBoolean("WORK_SHOW_POVTOR", false)) {
                    sql = "SELECT DATE(calendar.training_date) AS dt, SUM(podhod.povtor) AS es FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id JOIN exercise ON exercise._id = calendar.exercise_id WHERE podhod.work = 1 GROUP BY DATE(calendar.training_date) ORDER BY DATE(calendar.training_date)";
                } else {
                    sql = "SELECT DATE(calendar.training_date) AS dt, SUM(podhod.povtor) AS es FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id JOIN exercise ON exercise._id = calendar.exercise_id GROUP BY DATE(calendar.training_date) ORDER BY DATE(calendar.training_date)";
                }
                break;
            case 5:
                // Reads the same preference key as mode 4.
                if (sp.getBoolean("WORK_SHOW_POVTOR", false)) {
                    sql = "SELECT DATE(calendar.training_date) AS dt, COUNT(podhod._id) AS es FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id JOIN exercise ON exercise._id = calendar.exercise_id WHERE podhod.work = 1 GROUP BY DATE(calendar.training_date) ORDER BY DATE(calendar.training_date)";
                } else {
                    sql = "SELECT DATE(calendar.training_date) AS dt, COUNT(podhod._id) AS es FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id JOIN exercise ON exercise._id = calendar.exercise_id GROUP BY DATE(calendar.training_date) ORDER BY DATE(calendar.training_date)";
                }
                break;


        }


        Cursor cursor_s = db.rawQuery(sql, null);
        float hero = -1;
        e.clear();
        e_hero.clear();
        ValueFormatter tooltipValueFormatter;

        // Modes 0, 1, 4 and 5 yield whole numbers and are read with getInt; modes 2 and 3 need
        // getFloat to keep decimals.
        if (sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 4 || sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 5 || sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 1 || sp.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 0) {
            for (int i = 0; i < cursor_s.getCount(); i++) {
                cursor_s.moveToNext();

                // day must use the yyyy-MM-dd form that DATE() returns, or no point is marked.
                if (cursor_s.getString(0).equals(day)) {
                    // Clearing keeps e_hero at one entry at most.
                    e_hero.clear();
                    hero = i;
                    e_hero.add(new Entry(i, cursor_s.getInt(1), null, cursor_s.getString(0)));

                }
                // X is the row index, not the date, so days are evenly spaced however far apart
                // they are. The date string rides in the entry's data for the tap listener.
                e.add(new Entry(i, cursor_s.getInt(1), null, cursor_s.getString(0)));

            }
            tooltipValueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {

                    return String.valueOf((int) value);
                }
            };
        } else {
            for (int i = 0; i < cursor_s.getCount(); i++) {
                cursor_s.moveToNext();

                if (cursor_s.getString(0).equals(day)) {
                    e_hero.clear();
                    hero = i;
                    e_hero.add(new Entry(i, cursor_s.getFloat(1), null, cursor_s.getString(0)));

                }
                e.add(new Entry(i, cursor_s.getFloat(1), null, cursor_s.getString(0)));
            }
            // Both formatters cut labels to whole numbers, including modes 2 and 3.
            tooltipValueFormatter = new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            };
        }


        // Entries already hold the values, so the cursor and database can close before the chart
        // is built.
        cursor_s.close();
        db.close();

        line_chart.setNoDataText(mctx.getString(R.string.noDataText));

        // An empty result leaves the cleared chart showing noDataText.
        if (e.size() > 0) {
            // массив значений графика
            LineDataSet ld = new LineDataSet(e, "data");
            ld.disableDashedLine();
            ld.setValueTextColor(Color.WHITE);
            ld.setValueTextSize(10);
            ld.setCubicIntensity(10);
            ld.setColor(Color.WHITE);
            ld.setCircleColor(Color.WHITE);
            ld.setDrawHorizontalHighlightIndicator(false);
            ld.setDrawVerticalHighlightIndicator(false);

            ld.setDrawHighlightIndicators(false);
            // точка выбранного дня
            LineDataSet ld_h = new LineDataSet(e_hero, "data_h");

            // Лейбл выбранной точки на графике
            ld_h.setDrawValues(false);

            ld_h.setValueTextSize(10);
            ld_h.setCircleHoleColor(Color.RED);
            ld_h.setCircleColor(Color.WHITE);
            ld_h.setCircleRadius(6);
            ld_h.setCircleHoleRadius(4);
            ld_h.setDrawHorizontalHighlightIndicator(false);
            ld_h.setDrawVerticalHighlightIndicator(false);
            // Сборка графика
            LineData ldall = new LineData(ld);
            // The marker set is added only when a row matched day.
            if (ld_h.getEntryCount() > 0) {
                ldall.addDataSet(ld_h);
            }
            line_chart.setVisibleXRangeMaximum(8);
            line_chart.setData(ldall);

            // getEntryCount counts the marker too, e.g. 6 days plus a marked point give 7 and the
            // minimum range becomes 8.
            if (line_chart.getLineData().getEntryCount() < 7) {
                line_chart.setVisibleXRangeMinimum(2);
            } else {
                line_chart.setVisibleXRangeMinimum(8);
            }
            line_chart.getLegend().setEnabled(false);
            line_chart.getAxisLeft().setEnabled(false);
            line_chart.getAxisRight().setEnabled(false);
            line_chart.getXAxis().setEnabled(false);
            line_chart.getDescription().setEnabled(false);
            line_chart.canScrollVertically(0);
            line_chart.setScaleEnabled(false);
            line_chart.setHighlightPerTapEnabled(true);
            line_chart.getLineData().setValueFormatter(tooltipValueFormatter);

            line_chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    Toast.makeText(mctx, String.valueOf(e.getData().toString()), Toast.LENGTH_SHORT).show();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    ParsePosition pp = new ParsePosition(0);
                    Date entryDate = sdf.parse(e.getData().toString(), pp);
                    Date currentDate = Calendar.getInstance().getTime();
                    // entryDate is midnight and the current time is later, so division truncates
                    // toward zero: two days back at 10:00 is -58 h, giving -2.
                    long diff = entryDate.getTime() - currentDate.getTime();
                    Integer diff_days = Long.valueOf(((diff / (1000 * 60 * 60 * 24)))).intValue();
                    change_page(PAGE_START + diff_days);
                    List<Entry> hero_li = new ArrayList<Entry>();
                    hero_li.add(new Entry(e.getX(), e.getY(), null, e.getData()));
                    LineDataSet ld_click = new LineDataSet(hero_li, "click");
                    // Лейбл нажатой точки на графике
                    ld_click.setDrawValues(false);
                    ld_click.setValueTextColor(Color.WHITE);
                    ld_click.setValueTextSize(10);
                    ld_click.setCircleHoleColor(Color.RED);
                    ld_click.setCircleColor(Color.WHITE);
                    ld_click.setCircleRadius(6);
                    ld_click.setCircleHoleRadius(4);
                    ld_click.setDrawHorizontalHighlightIndicator(false);
                    ld_click.setDrawVerticalHighlightIndicator(false);
                    // Убираем красную линию при нажатии на график
                    ld.setDrawHorizontalHighlightIndicator(false);
                    ld.setDrawVerticalHighlightIndicator(false);


                    // Removes every dataset, including the first marker, so only the tapped point
                    // stays marked.
                    ldall.clearValues();
                    ldall.addDataSet(ld);
                    ldall.addDataSet(ld_click);

                    line_chart.setData(ldall);
                    if (line_chart.getLineData().getEntryCount() < 7) {
                        line_chart.setVisibleXRangeMinimum(2);
                    } else {
                        // After a tap the minimum range is 7, not the 8 used on the first load.
                        line_chart.setVisibleXRangeMinimum(7);
                    }
                    line_chart.setVisibleXRangeMaximum(8);
                    line_chart.invalidate();

                    // Starts the view three points before the tap so earlier days stay in sight; x
                    // of 1 or 2 goes to 0, and x 0 does not move.
                    if (e.getX() > 2) {
                        line_chart.moveViewToX(e.getX() - 3);
                    } else if (e.getX() > 0) {
                        line_chart.moveViewToX(0);
                    }
                }

                @Override
                public void onNothingSelected() {
                }
            });


            line_chart.invalidate();

            // Puts the marked day four points from the left. A hero of 0 or 3, or one among the
            // last entries, leaves the view where setData put it.
            if (hero > 3 && hero < ldall.getEntryCount() - 4) {
                line_chart.moveViewToX(hero - 4);
            } else if (hero > 0 && hero < 3) {
                line_chart.moveViewToX(0);
            }
            // With no matching day the view scrolls to the end, where the latest dates are.
            if (hero == -1) {
                line_chart.moveViewToX(ldall.getEntryCount());
            }
        }
    }


}
