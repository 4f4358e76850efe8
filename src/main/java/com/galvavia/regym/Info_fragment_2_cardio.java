/*
 * Shows the training history of one cardio exercise, whose id comes from the hosting activity's
 * intent extra "ex_id", as a bar chart of one daily metric above a list of day cards. A seek bar
 * picks the date window and a context menu picks the metric; both rebuild the chart through
 * getData, which dispatches to six query builders that share date_range. The cards come from
 * max_tonnage_list, and each card opens its own cursor of sets when bound. Those cursors are kept
 * in hs_cursors until onDestroy closes them. Tapping a bar scrolls the list to the card with the
 * bar's date.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFilterable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment holding chart, list and selector state; the two ints below are the only inputs that
 * decide what the chart shows and are read again on every rebuild.
 */
public class Info_fragment_2_cardio extends Fragment {

    private static final String TAG = "GF";
    /**
     * Index of the chart metric; getData accepts 0 to 5, and it also indexes
     * R.array.hs_title_cardio for the header text.
     */
    int type_graph = 0;
    /**
     * Seek bar step from 1 to 5 that date_range turns into a window; the default 3 gives the last
     * 180 days.
     */
    int day = 3;

    /**
     * Parses and formats dates in the yyyy-MM-dd form that SQLite's DATE() returns, with a fixed
     * locale so the SQL parameters never depend on the device language.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Short day.month text used as each bar's dataset label, which the x-axis formatter then shows
     * under the bar.
     */
    DateFormat dfs = new SimpleDateFormat("dd.MM");

    /**
     * Cards currently given to the adapter; the bar-selection listener searches this same list, so
     * it is reassigned together with adapter.updateDataSet.
     */
    List<IFlexible> hs_itemlist;
    FlexibleAdapter<IFlexible> adapter;
    RecyclerView recyclerView;

    BarChart barChart;
    TextView hs_title_text;
    ImageButton hs_select_button;
    /**
     * Cursors opened by HistoryItem.bindViewHolder; they must stay open while their list views
     * show them and are closed in onDestroy.
     */
    List<Cursor> hs_cursors = new ArrayList<>();


    /**
     * Factory that attaches an empty argument bundle; nothing here reads arguments, the exercise
     * id comes from the activity intent instead.
     */
    public static Info_fragment_2_cardio newInstance() {
        Info_fragment_2_cardio fragment = new Info_fragment_2_cardio();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the string arrays loaded there already use the chosen
        // language.
        setApplicationLanguage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_fragment_2, container, false);
        hs_title_text = view.findViewById(R.id.hs_title_text);
        // Element 0 of the title array matches the default type_graph of 0.
        hs_title_text.setText(getResources().getStringArray(R.array.hs_title_cardio)[0]);
        hs_select_button = view.findViewById(R.id.hs_select_button);
        recyclerView = view.findViewById(R.id.hs_fragment_rv);

        // Loads the card list for the default window before the adapter is built around it.
        hs_itemlist = max_tonnage_list(day);
        adapter = new FlexibleAdapter<>(hs_itemlist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutTransition(null);
        barChart = view.findViewById(R.id.barChart);

        // Each day is its own BarDataSet holding one entry at x equal to its index, so an x value
        // maps straight to a dataset label; with labels "01.03", "05.03", "09.03", x 1 prints
        // "05.03".
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String[] days = barChart.getBarData().getDataSetLabels();
                // Values at or past the dataset count, which the axis can ask for when it pads its
                // range, print "?" instead of indexing outside the array.
                return value < days.length ? days[(int) value] : "?";
            }
        };
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(formatter);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);

        YAxis yAxis_left = barChart.getAxisLeft();
        yAxis_left.setTextColor(Color.WHITE);
        yAxis_left.setGridColor(Color.WHITE);
        YAxis yAxis_right = barChart.getAxisRight();
        yAxis_right.setTextColor(Color.WHITE);
        yAxis_right.setGridColor(Color.WHITE);

        // Both axes start at zero so bar heights compare from a common base even when every value
        // is large.
        yAxis_left.setAxisMinimum(0.0f);
        yAxis_right.setAxisMinimum(0.0f);
        yAxis_right.setEnabled(false);

        yAxis_left.setEnabled(true);

        // The chart is filled only after the formatter is set, because the formatter reads labels
        // from the chart's current data on every draw.
        BarData data = getData(type_graph, day);

        barChart.setData(data);
        // One label per bar: each dataset holds one entry, so the entry count equals the number of
        // days shown.
        barChart.getXAxis().setLabelCount(data.getEntryCount());

        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setBorderColor(Color.WHITE);
        barChart.setGridBackgroundColor(Color.WHITE);
        barChart.setTouchEnabled(true);
        // Touch stays on so bars can be selected, while scaling is off so bar indexes and labels
        // stay aligned with the axis.
        barChart.setScaleEnabled(false);

        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The list is ordered newest first and may hold days without sets or several
                // entries for one day, so each bar carries its yyyy-MM-dd date and the first card
                // with that date is scrolled to.
                for (int i = 0; e.getData() != null && i < hs_itemlist.size(); i++) {
                    if (e.getData().equals(((HistoryItem) hs_itemlist.get(i)).title)) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });


        // Five steps from 1 to 5 match the five windows handled in date_range.
        final IndicatorSeekBar seekbar = view.findViewById(R.id.hs_seekbar);
        seekbar.setMin(1);
        seekbar.setMax(5);
        seekbar.customTickTexts(new String[0]);
        seekbar.setTickCount(5);
        seekbar.customTickTexts(getResources().getStringArray(R.array.hs_items_seek));
        seekbar.setIndicatorTextFormat("${TICK_TEXT}");

        seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Only the chart is rebuilt while dragging; the card list, which is heavier to
                // reload, is refreshed once in onStopTrackingTouch.
                day = seekParams.progress;
                BarData barData = getData(type_graph, day);
                barChart.setData(barData);
                barChart.getXAxis().setLabelCount(barData.getEntryCount());
                barChart.invalidate();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Reads the final step again, because the drag may end without a last onSeeking
                // call for it.
                day = seekBar.getProgress();
                hs_itemlist = max_tonnage_list(day);
                adapter.updateDataSet(hs_itemlist);
            }
        });

        hs_select_button = view.findViewById(R.id.hs_select_button);
        // The button opens the metric menu on a plain click through showContextMenu, and this
        // registration is what routes it to onCreateContextMenu.
        registerForContextMenu(hs_select_button);

        hs_select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hs_select_button.showContextMenu();
            }
        });

        return view;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each item's id is its array index, so onContextItemSelected can use the id as type_graph
        // and as the title index without a lookup.
        String[] vids = getResources().getStringArray(R.array.hs_title_cardio);
        for (int i = 0; i < vids.length; i++) {
            menu.add(Menu.NONE, i, Menu.NONE, vids[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the chart and header change; the card list does not depend on the metric and is
        // left as it is.
        type_graph = item.getItemId();
        BarData barData = getData(type_graph, day);
        barChart.setData(barData);
        barChart.getXAxis().setLabelCount(barData.getEntryCount());
        hs_title_text.setText(getResources().getStringArray(R.array.hs_title_cardio)[type_graph]);
        barChart.invalidate();
        // Returns the default handling result; the chart has already been updated whatever the
        // parent returns.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every cursor bound by a card is closed here once the fragment is destroyed, then the
        // list is emptied so none is closed twice.
        for (Cursor cur : hs_cursors) {
            cur.close();
        }
        hs_cursors.clear();
    }


    /**
     * Builds one card per calendar row of the current exercise within the window, newest first,
     * each carrying its yyyy-MM-dd date as title and its intensity colour as type.
     */
    public List<IFlexible> max_tonnage_list(int day) {
        List<IFlexible> hs_itemlist = new ArrayList<>();
        DataBaseHelper helper = new DataBaseHelper(getContext());
        // The LEFT JOIN keeps days without an intensity; colour_int is then null, and
        // bindViewHolder skips setting the header colour.
        String query = "SELECT calendar._id, DATE(calendar.training_date) AS date, calendar.intensity_id, intensity.colour_int" +
                " FROM calendar LEFT JOIN intensity ON intensity._id = calendar.intensity_id" +
                " WHERE calendar.exercise_id = ?" +
                " AND DATE(calendar.training_date)" +
                " BETWEEN DATE(?) AND DATE(?)" +
                " ORDER BY date DESC";
        SQLiteDatabase sqLiteDatabase = helper.getWritableDatabase();
        // date_range returns parameters in the order the placeholders appear: exercise id, start
        // date, end date.
        Cursor cursor = sqLiteDatabase.rawQuery(query, date_range(day, getActivity().getIntent().getStringExtra("ex_id")));
        int id = 0;
        String[] item_row;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            // A row whose calendar id equals the previous row's is skipped, so adjacent duplicates
            // give one card.
            if (cursor.getInt(0) != id) {
                item_row = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
                hs_itemlist.add(new HistoryItem(item_row[0], item_row[1], item_row[2], item_row[3]));
                id = cursor.getInt(0);
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return hs_itemlist;
    }

    /**
     * Turns a seek step into an inclusive start and end date around today, both in yyyy-MM-dd
     * form.
     */
    private String[] date_range(int day, String ex_id) {
        Calendar calendar = Calendar.getInstance();
        String end = df.format(calendar.getTime());
        int day_b = 0;
        // Steps 1 to 4 keep the end at today and move the start back; for example step 1 gives a
        // start 30 days before today. Any other step leaves day_b at 0, so start and end are both
        // today.
        switch (day) {
            case 1:
                day_b = -30;
                break;
            case 2:
                day_b = -90;
                break;
            case 3:
                day_b = -180;
                break;
            case 4:
                day_b = -364;
                break;
            case 5:
                // Step 5 moves the end 100000 days ahead; subtracting 200000 from that same
                // calendar then puts the start 100000 days before today, so the window covers
                // every stored date.
                calendar.add(Calendar.DAY_OF_YEAR, 100000);
                end = df.format(calendar.getTime());
                day_b = -200000;
                break;
        }

        // The calendar may already hold the shifted end from step 5, which is why the offset is
        // applied to it rather than to a fresh instance.
        calendar.add(Calendar.DAY_OF_YEAR, day_b);
        String start = df.format(calendar.getTime());
        // Order must match the three placeholders used by every query in this class.
        return new String[]{ex_id, start, end};
    }

    /**
     * Dispatches a metric index to its builder; an index outside 0 to 5 returns an empty BarData,
     * and the chart then shows no bars.
     */
    private BarData getData(int type, int day_number) {
        BarData data = new BarData();
        switch (type) {
            case 0:
                data = max_km(day_number);
                break;
            case 1:
                data = max_km_one(day_number);
                break;
            case 2:
                data = avg_km(day_number);
                break;
            case 3:
                data = max_time(day_number);
                break;
            case 4:
                data = sum_podhodov(day_number);
                break;
            case 5:
                data = sum_time(day_number);
                break;
        }
        return data;
    }

    /**
     * Total distance of all sets per day, one bar each, coloured by that day's intensity.
     */
    private BarData max_km(int day_number) {
        BarData data = new BarData();
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value + getString(R.string.km_short_lowcase);
            }
        };
        Context context = getContext();
        DataBaseHelper helper = new DataBaseHelper(context);

        // Grouping by the date part merges every calendar row that falls on the same day into one
        // bar.
        String query = "SELECT SUM(km), DATE(calendar.training_date), intensity.colour_int" +
                " FROM podhod" +
                " LEFT JOIN calendar ON calendar._id = podhod.calendar_id" +
                " LEFT JOIN intensity ON calendar.intensity_id = intensity._id" +
                " WHERE podhod.exercise_id = ?" +
                " AND DATE(calendar.training_date) BETWEEN DATE(?) AND DATE(?)" +
                " GROUP BY DATE(calendar.training_date)";
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, date_range(day_number, getActivity().getIntent().getStringExtra("ex_id")));
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            // If the date cannot be parsed the label keeps its last value, so such a bar shows the
            // previous day's label, or "label" for the first bar.
            try {
                Date dt = df.parse(c.getString(1));
                cal.setTime(dt);
                label = dfs.format(cal.getTime());
            } catch (ParseException ignored) {
            }

            List<BarEntry> entries = new ArrayList<>();
            // The entry's data is the raw yyyy-MM-dd date, which the selection listener compares
            // with card titles to find the card to scroll to.
            entries.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(entries, label);
            // colour_int is a colour string for Color.parseColor; days without an intensity use
            // the default colour resource.
            if (!c.isNull(2)) {
                dataSet.setColor(Color.parseColor(c.getString(2)));
            } else {
                dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            }

            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            // Value text shows the number followed by the short kilometre suffix, for example
            // "5.0" plus the suffix for a bar of 5.
            dataSet.setValueFormatter(formatter);
            data.addDataSet(dataSet);
        }
        c.close();
        sqLiteDatabase.close();
        return data;
    }

    /**
     * Same bar layout as max_km, but each bar is the longest single set of that day instead of the
     * day's total.
     */
    private BarData max_km_one(int day_number) {
        BarData data = new BarData();
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value + getString(R.string.km_short_lowcase);
            }
        };
        Context context = getContext();
        DataBaseHelper helper = new DataBaseHelper(context);

        // MAX over the sets in each date group gives the single largest distance of that day.
        String query = "SELECT max(podhod.km), DATE(calendar.training_date), intensity.colour_int" +
                " FROM podhod" +
                " LEFT JOIN calendar ON calendar._id = podhod.calendar_id" +
                " LEFT JOIN intensity ON calendar.intensity_id = intensity._id" +
                " WHERE podhod.exercise_id = ?" +
                " AND DATE(calendar.training_date) BETWEEN DATE(?) AND DATE(?)" +
                " GROUP BY DATE(calendar.training_date)";
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, date_range(day_number, getActivity().getIntent().getStringExtra("ex_id")));
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            try {
                Date dt = df.parse(c.getString(1));
                cal.setTime(dt);
                label = dfs.format(cal.getTime());
            } catch (ParseException ignored) {
            }

            List<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(entries, label);
            if (!c.isNull(2)) {
                dataSet.setColor(Color.parseColor(c.getString(2)));
            } else {
                dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            }

            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(formatter);
            data.addDataSet(dataSet);
        }
        c.close();
        sqLiteDatabase.close();
        return data;
    }

    /**
     * Mean distance per set for each day, rounded to a whole number, using the same bar layout as
     * the other builders.
     */
    private BarData avg_km(int day_number) {
        BarData data = new BarData();
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return value + getString(R.string.km_short_lowcase);
            }
        };
        Context context = getContext();
        DataBaseHelper helper = new DataBaseHelper(context);

        // SUM divided by COUNT gives the per-set mean; for sets of 3, 4 and 5 km that is 12 / 3 =
        // 4. The inner JOIN drops calendar days that have no sets.
        String query = "SELECT ROUND(SUM(podhod.km) / COUNT(podhod.km), 0) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color" +
                " FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id" +
                " LEFT JOIN intensity ON calendar.intensity_id = intensity._id" +
                " WHERE podhod.exercise_id = ?" +
                " AND DATE(calendar.training_date) BETWEEN DATE(?) AND DATE(?)" +
                " GROUP BY date ORDER BY calendar.training_date";
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, date_range(day_number, getActivity().getIntent().getStringExtra("ex_id")));
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            try {
                Date dt = df.parse(c.getString(1));
                cal.setTime(dt);
                label = dfs.format(cal.getTime());
            } catch (ParseException ignored) {
            }

            List<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(entries, label);
            if (!c.isNull(2)) {
                dataSet.setColor(Color.parseColor(c.getString(2)));
            } else {
                dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            }

            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(formatter);
            data.addDataSet(dataSet);
        }
        c.close();
        sqLiteDatabase.close();
        return data;
    }

    /**
     * Longest single set duration per day, shown with the minute suffix.
     */
    private BarData max_time(int day_number) {
        BarData data = new BarData();

        Context context = getContext();
        DataBaseHelper helper = new DataBaseHelper(context);

        // Results are ordered by date so bar index 0 is the oldest day of the window.
        String query = "SELECT max(podhod.time) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color" +
                " FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id" +
                " LEFT JOIN intensity ON calendar.intensity_id = intensity._id" +
                " WHERE podhod.exercise_id = ?" +
                " AND DATE(calendar.training_date) BETWEEN DATE(?) AND DATE(?)" +
                " GROUP BY date ORDER BY calendar.training_date";
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, date_range(day_number, getActivity().getIntent().getStringExtra("ex_id")));
        Calendar cal = Calendar.getInstance();
        // The value is cast to int before printing, so a bar reads for example "25" plus the
        // minute suffix instead of "25.0".
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value) + getString(R.string.minute);
            }
        };
        String label = "label";
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            try {
                Date dt = df.parse(c.getString(1));
                cal.setTime(dt);
                label = dfs.format(cal.getTime());
            } catch (ParseException ignored) {
            }

            List<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(entries, label);
            if (!c.isNull(2)) {
                dataSet.setColor(Color.parseColor(c.getString(2)));
            } else {
                dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            }

            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(formatter);
            data.addDataSet(dataSet);
        }
        c.close();
        sqLiteDatabase.close();
        return data;
    }

    /**
     * Number of sets recorded per day; the value text is a bare whole number.
     */
    private BarData sum_podhodov(int day_number) {
        BarData data = new BarData();

        Context context = getContext();
        DataBaseHelper helper = new DataBaseHelper(context);

        // COUNT of set ids in each date group is that day's number of sets; for example three sets
        // on one day make a bar of 3.
        String query = "SELECT COUNT(podhod._id) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color" +
                " FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id" +
                " LEFT JOIN intensity ON calendar.intensity_id = intensity._id" +
                " WHERE podhod.exercise_id = ?" +
                " AND DATE(calendar.training_date) BETWEEN DATE(?) AND DATE(?)" +
                " GROUP BY date ORDER BY calendar.training_date";
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, date_range(day_number, getActivity().getIntent().getStringExtra("ex_id")));
        Calendar cal = Calendar.getInstance();
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value);
            }
        };
        String label = "label";
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();

            try {
                Date dt = df.parse(c.getString(1));
                cal.setTime(dt);
                label = dfs.format(cal.getTime());
            } catch (ParseException ignored) {
            }

            List<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(entries, label);
            if (!c.isNull(2)) {
                dataSet.setColor(Color.parseColor(c.getString(2)));
            } else {
                dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            }
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(formatter);
            data.addDataSet(dataSet);
        }
        c.close();
        sqLiteDatabase.close();
        return data;
    }

    /**
     * Total duration of all sets per day, shown with the minute suffix.
     */
    private BarData sum_time(int day_number) {
        BarData data = new BarData();

        Context context = getContext();
        DataBaseHelper helper = new DataBaseHelper(context);

        // SUM over the day's set times; for sets of 10, 15 and 20 the bar is 45.
        String query = "SELECT sum(podhod.time) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color" +
                " FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id" +
                " LEFT JOIN intensity ON calendar.intensity_id = intensity._id" +
                " WHERE podhod.exercise_id = ?" +
                " AND DATE(calendar.training_date) BETWEEN DATE(?) AND DATE(?)" +
                " GROUP BY date ORDER BY calendar.training_date";
        SQLiteDatabase sqLiteDatabase = helper.getReadableDatabase();
        Cursor c = sqLiteDatabase.rawQuery(query, date_range(day_number, getActivity().getIntent().getStringExtra("ex_id")));
        Calendar cal = Calendar.getInstance();
        ValueFormatter formatter = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int) value) + getString(R.string.minute);
            }
        };
        String label = "label";
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            try {
                Date dt = df.parse(c.getString(1));
                cal.setTime(dt);
                label = dfs.format(cal.getTime());
            } catch (ParseException ignored) {
            }

            List<BarEntry> entries = new ArrayList<>();
            entries.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(entries, label);
            if (!c.isNull(2)) {
                dataSet.setColor(Color.parseColor(c.getString(2)));
            } else {
                dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            }
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(formatter);
            data.addDataSet(dataSet);
        }
        c.close();
        sqLiteDatabase.close();
        return data;
    }

    /**
     * One card per calendar row: id is the calendar row id, title its yyyy-MM-dd date, image the
     * intensity id and type the intensity colour string. Binding runs a query for the sets of that
     * date.
     */
    public class HistoryItem extends AbstractFlexibleItem<HistoryItem.MyViewHolder> implements Serializable, IFilterable<String>, AdapterView.OnItemSelectedListener {
        private String id, title, image, type;

        public HistoryItem(String id, String title, String image, String type) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.type = type;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof HistoryItem) {
                HistoryItem inItem = (HistoryItem) o;
                return this.id.equals(inItem.id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        /**
         * All cards use the same cardio card layout.
         */
        @Override
        public int getLayoutRes() {
            return R.layout.history_item_layout_cardio;
        }

        @Override
        public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new MyViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final MyViewHolder holder, int position, List<Object> payloads) {
            // Holders are not recycled, because each one owns its own list view adapter and cursor
            // and is bound to a single card.
            holder.setIsRecyclable(false);

            holder.hs_card_title.setText(title);
            if (type != null) {
                holder.hs_title_cs.setBackgroundColor(Color.parseColor(type));
            }

            // Maps the row id, km and time columns to the three cells of each set row; the view
            // binder below decides the actual text.
            String[] from = new String[]{BaseColumns._ID, "km", "time"};
            int[] to = new int[]{R.id.hs_lv_podhod, R.id.hs_lv_ves, R.id.hs_lv_povtor};
            DataBaseHelper chelp = new DataBaseHelper(getContext());
            SQLiteDatabase db_list = chelp.getWritableDatabase();
            // Lists the sets of this exercise on this card's date in insertion order; the
            // intensity id is aliased to _id because the cursor adapter requires a column with
            // that name.
            Cursor cursor = db_list.rawQuery("SELECT calendar.intensity_id as _id, podhod.km as km, podhod.time as time, podhod.podhod_pm as pm" +
                    " FROM calendar JOIN podhod ON calendar._id = podhod.calendar_id" +
                    " WHERE calendar.exercise_id = ?" +
                    " AND DATE(calendar.training_date) = DATE(?)" +
                    " ORDER BY podhod._id", new String[]{getActivity().getIntent().getStringExtra("ex_id"), title});
            // The cursor stays open for the adapter and is registered here so onDestroy can close
            // it.
            hs_cursors.add(cursor);
            final SimpleCursorAdapter adapter1 = new SimpleCursorAdapter(getContext(), R.layout.history_item_lv_layout_cardio, cursor, from, to);
            // Custom binding writes each cell from a fixed column instead of the column mapped in
            // from.
            adapter1.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    switch (view.getId()) {
                        case R.id.hs_lv_podhod:
                            TextView txtPodhod = (TextView) view;
                            // The first cell shows the set number as the cursor position plus one,
                            // so the first set reads 1, not its id.
                            txtPodhod.setText(String.valueOf(cursor.getPosition() + 1));
                            break;
                        case R.id.hs_lv_ves:
                            TextView txtVes = (TextView) view;
                            txtVes.setText(cursor.getString(1));
                            break;
                        case R.id.hs_lv_povtor:
                            TextView txtPov = (TextView) view;
                            txtPov.setText(cursor.getString(2));
                            break;
                        case R.id.hs_lv_pm:
                            TextView txtPm = (TextView) view;
                            txtPm.setText(cursor.getString(3));
                            break;
                    }
                    // Returning true tells the adapter the cell is already filled, so its default
                    // text binding is skipped.
                    return true;
                }
            });
            holder.hs_card_listview.setAdapter(adapter1);
            db_list.close();
            // A list view inside a card cannot size itself to its rows, so its height is fixed to
            // the row count.
            if (holder.hs_card_listview.getCount() > 0) {
                ViewGroup.LayoutParams layoutParams = holder.hs_card_listview.getLayoutParams();
                // Each row gets 20 dp turned into pixels and rounded; at density 2.75 that is 55
                // px, so three sets give 165 px.
                layoutParams.height = Math.round(getContext().getResources().getDisplayMetrics().density * 20) * holder.hs_card_listview.getCount();
                holder.hs_card_listview.setLayoutParams(layoutParams);
            } else {
                // A day with no sets hides both the set list and its header row.
                holder.hs_card_listview.setVisibility(View.GONE);
                holder.hs_card_listview_title.setVisibility(View.GONE);
            }

            View.OnLongClickListener longListOnClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Parses the card's yyyy-MM-dd title in a fixed locale so the result never
                    // depends on the device language.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ParsePosition pos = new ParsePosition(0);


                    Date dat = format.parse(title, pos);
                    Date dateC = Calendar.getInstance().getTime();
                    @NonNull Long diff = dat.getTime() - dateC.getTime();
                    // Whole days between the card date and now; integer division truncates toward
                    // zero, so any part of a day is dropped.
                    Long days = diff / (1000 * 60 * 60 * 24);

                    // Adds one for future dates to make up for truncation. Today at midnight seen
                    // at 15:00 is about -15 h, giving 0; yesterday is about -39 h, giving -1;
                    // tomorrow is about +9 h, giving 0 + 1 = 1.
                    Integer diff2 = diff > 0 ? 1 : 0;
                    Integer one_or_two = days.intValue() + diff2;
                    // The day offset is shifted by PAGE_START so today maps to that page and other
                    // days to pages on either side of it.
                    Integer select_page = one_or_two + ScrollingActivity.PAGE_START;

                    ScrollingActivity scr_act = new ScrollingActivity();
                    scr_act.change_page(select_page);
                    // Closes the activity that holds this fragment right after requesting the page
                    // change.
                    getActivity().finish();

                    return true;
                }
            };

            // Both the calendar icon and the card header respond to the same long press.
            holder.hs_calendar_button.setOnLongClickListener(longListOnClickListener);
            holder.hs_title_cs.setOnLongClickListener(longListOnClickListener);

        }

        @Override
        public boolean filter(String constraint) {
            return title != null && title.toLowerCase().trim().contains(constraint);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        /**
         * Holds the card views found once at creation so binding can reach them without searching
         * the layout again.
         */
        class MyViewHolder extends ExpandableViewHolder {
            TextView hs_card_title;
            ListView hs_card_listview;
            ConstraintLayout hs_card_listview_title;
            ConstraintLayout hs_title_cs;
            ImageView hs_calendar_button;

            MyViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
                hs_card_title = view.findViewById(R.id.hs_card_title);
                hs_card_listview = view.findViewById(R.id.hs_card_listview);
                hs_card_listview_title = view.findViewById(R.id.hs_card_listview_title);
                hs_title_cs = view.findViewById(R.id.hs_title_cs);
                hs_calendar_button = view.findViewById(R.id.hs_calendar_button);
            }
        }
    }

    /**
     * Applies the stored language to both the fragment's resources and the context's resources, so
     * strings loaded through either path match.
     */
    private void setApplicationLanguage() {
        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "en" when no language has been saved.
        String selectLang = prefs.getString("SELECTED_LANGUAGE", "en");

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(selectLang);
        configuration.setLocale(locale);
        // updateConfiguration changes the resources in place, so later string lookups in this
        // fragment use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // The context resources get the same locale so code that reads strings through
        // getContext() matches the fragment's own lookups.
        resources = context.getResources();
        configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }

}
