/*
 * Shows the history of one named measurement over a chosen window of days. The rows come from the
 * SQLite "measuring" table, drawn oldest first as a filled line chart and listed newest first in a
 * RecyclerView. A spinner sets the window length, which is stored in shared preferences; a change
 * recreates the activity so both queries run again. Each list row can delete its entry after
 * confirmation or open the edit dialog. That dialog writes or updates the row for the chosen date
 * and then recreates the host activity. The UI language comes from preferences and is applied to
 * the base context and to the resources.
 */
package com.galvavia.regym;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.date_picker.DatePickerTimeline;
import com.galvavia.regym.date_picker.TimelineView;
import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Activity-level fields (name, unit, window dates, open row menu) are read by the inner adapter,
 * dialog callbacks and marker view, so they must be set in onCreate before any of those run.
 */
public class MeasuringHistoryActivity extends AppCompatActivity {

    /**
     * Activity context kept for the delete confirmation dialog and its database helper; an
     * AlertDialog needs an activity-themed context rather than the application context.
     */
    Context context_this;
    private static String pack;
    /**
     * Stored spinner index (0 to 3) read from preference HISTORY_SELECTED_DAY.
     */
    int selected_days;
    /**
     * Length of the window in days, derived from the index; 5000 is used for the widest choice.
     */
    int selected_days_count;
    /**
     * The one row menu currently open, or null; opening another row's menu closes this one first.
     */
    LinearLayout last_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Language is applied before setContentView so the inflated layout and string arrays use
        // the chosen locale.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String language = preferences.getString("SELECTED_LANGUAGE", "en");
        setApplicationLanguage(language);

        setContentView(R.layout.activity_measuring_history);
        pack = getPackageName();
        context_this = MeasuringHistoryActivity.this;

        LineChart lineChart = findViewById(R.id.history_lineChart);
        RecyclerView recyclerView = findViewById(R.id.history_recyclerView);
        Spinner mes_spinner = findViewById(R.id.history_spiner);
// SPINNER
        selected_days = preferences.getInt("HISTORY_SELECTED_DAY", 0);
        // The spinner's entries come from the days_count array, and its position is the index the
        // switch below maps to a day count.
        String[] TIMES = getResources().getStringArray(R.array.days_count);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,R.layout.spinner_history_item,TIMES);
        adapter1.setDropDownViewResource(R.layout.spinner_history_item_text);
        mes_spinner.setAdapter(adapter1);
        mes_spinner.setSelection(selected_days);

        // Index 0 gives 30 days, 1 gives 90, 2 gives 180 and 3 gives 5000 (about 13.7 years). Any
        // other stored index keeps the 5000 default.
        selected_days_count = 5000;
        switch (selected_days) {
            case 0:
                selected_days_count = 30;
            break;
            case 1:
                selected_days_count = 90;
            break;
            case 2:
                selected_days_count = 180;
            break;
            case 3:
                selected_days_count = 5000;
            break;
        }

        // Only the stored preference and a recreate make a new choice take effect; the day count
        // set here is not used again before recreate reruns onCreate.
        mes_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        selected_days_count = 30;
                        break;
                    case 1:
                        selected_days_count = 90;
                        break;
                    case 2:
                        selected_days_count = 180;
                        break;
                    case 3:
                        selected_days_count = 5000;
                        break;
                }

                // The callback for the restored selection reports the already stored position, so
                // nothing is written and no recreate happens, which avoids an endless recreate
                // loop.
                int current_spinner = preferences.getInt("HISTORY_SELECTED_DAY", 0);

                if (current_spinner != position) {
                    preferences.edit().putInt("HISTORY_SELECTED_DAY", position).apply();
                    refreshAll();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
// SPINNER

        lineChart.setNoDataText(getString(R.string.noDataText));

        // The measurement key, unit label and title come from the launching intent; name is the
        // value matched in every query and is also used as the dialog tag.
        name = getIntent().getStringExtra("name");
        unit = getIntent().getStringExtra("unit");
        toolbar_title = getIntent().getStringExtra("toolbar_title");

        Toolbar toolbar = findViewById(R.id.history_toolbar);
        toolbar.setTitle(toolbar_title);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // The window ends today and starts selected_days_count days earlier, both as yyyy-MM-dd
        // strings. For the 30-day choice, the query covers the 31 calendar days from 30 days ago
        // to today inclusive.
        formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        final Calendar calendar = Calendar.getInstance();
        dateEnd = formatter.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, -selected_days_count);
        dateStart = formatter.format(calendar.getTime());

        // The same window is read twice: ascending for the chart's left-to-right order, descending
        // so the newest entry heads the list.
        ArrayList<HistoryItem> timeList = getSQLData(name, dateStart, dateEnd);
        final ArrayList<HistoryItem> timeListRec = getSQLDataRec(name, dateStart, dateEnd);
        // Dragging is not used here, so the adapter gets a listener that does nothing.
        OnStartDragListener dragListener = new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

            }
        };

        MeasuringHistoryAdapter adapter = new MeasuringHistoryAdapter(timeListRec, dragListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);

        // The x value is the list index, not the date, so points are evenly spaced whatever the
        // gaps between measurements. Each entry carries its short date as data for the marker.
        List<Entry> entryList = new ArrayList<Entry>();
        for (int i = 0; i < timeList.size(); i++) {
            entryList.add(new Entry(i, timeList.get(i).value, null, timeList.get(i).date_normal_bubble));
        }

        // Line and value text are made transparent below, so only the blue fill and circles show;
        // values appear through the marker instead.
        LineDataSet dataset = new LineDataSet(entryList, "data");
        dataset.disableDashedLine();
        dataset.setValueTextColor(Color.WHITE);
        dataset.setValueTextSize(10f);
        dataset.setCubicIntensity(10f);

        dataset.setDrawCircles(true);
        dataset.setDrawHorizontalHighlightIndicator(true);
        dataset.setDrawVerticalHighlightIndicator(false);
        dataset.setDrawHighlightIndicators(false);

        dataset.setDrawValues(true);
        dataset.setColor(Color.TRANSPARENT);
        dataset.setValueTextColor(Color.TRANSPARENT);
        dataset.setFillColor(getResources().getColor(R.color.line_blue));
        dataset.setDrawFilled(true);
        dataset.setCircleHoleColor(Color.WHITE);
        dataset.setCircleHoleRadius(3f);
        dataset.setCircleRadius(4);
        dataset.setCircleColor(getResources().getColor(R.color.line_blue));

        lineChart.setNoDataText("---");
        // The x axis is hidden because its values are indexes, not dates; only the left axis
        // labels the values.
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setLabelCount(0);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setEnabled(false);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        lineChart.getAxisLeft().setEnabled(true);
        lineChart.getAxisLeft().setTextColor(Color.WHITE);
        lineChart.getAxisLeft().setDrawAxisLine(false);

        lineChart.getAxisRight().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.canScrollVertically(0);
        // Zooming is disabled so the whole window always fits the chart width.
        lineChart.setScaleEnabled(false);

        LineData data = new LineData(dataset);
        lineChart.setData(data);
        XAxis bottomAxis = lineChart.getXAxis();

        bottomAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        dataset.setDrawHorizontalHighlightIndicator(false);
        dataset.setDrawVerticalHighlightIndicator(false);

        // The marker shifts left by half its width, as read at this point, and 20 px down, then
        // shows the tapped point's value and date.
        CustomMarkerView mv = new CustomMarkerView(getApplicationContext(), R.layout.marker_item);
        lineChart.setDrawMarkers(true);
        mv.setOffset(-mv.getWidth()/2f,20);
        lineChart.setMarker(mv);
    }

    /**
     * Returns the measurements for name whose date lies in the window, oldest first. Each row gets
     * a long display date and a short "dd MMM" label.
     */
    private ArrayList<HistoryItem> getSQLData(String name, String dateStart, String dateEnd) {

        ArrayList<HistoryItem> temp_array = new ArrayList<>();
        SQLiteOpenHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // DATE() on both sides compares calendar days, so the stored date and the bounds must be
        // in a form SQLite's date function accepts, as yyyy-MM-dd is.
        String query = "SELECT measuring._id, measuring.name, measuring.date as date, measuring.value FROM measuring WHERE name = ? AND DATE(date) BETWEEN DATE(?) AND DATE(?) ORDER BY date asc";
        Cursor cursor = db.rawQuery(query, new String[]{name, dateStart, dateEnd});

        SimpleDateFormat formatter_md = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The long form is shown in the list and delete dialog, and the short form in the chart
        // marker; both use the device locale.
        SimpleDateFormat formatter_dm = new SimpleDateFormat("dd MMMM yyyy г.", Locale.getDefault());
        SimpleDateFormat formatter_dmo = new SimpleDateFormat("dd MMM", Locale.getDefault());
        Calendar calendarNormal = Calendar.getInstance();

        // The loop runs getCount() times and moves the cursor once each time, so it reads every
        // row exactly once.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            String id = cursor.getString(0);
            String name_currency = cursor.getString(1);
            String date = cursor.getString(2);
            float value = cursor.getFloat(3);

            // The stored yyyy-MM-dd string is parsed to a date and then reformatted; the raw
            // string is also kept for the edit dialog.
            calendarNormal.setTime(formatter_md.parse(date, new ParsePosition(0)));
            String date_normal = formatter_dm.format(calendarNormal.getTime());
            String date_normal_bubble = formatter_dmo.format(calendarNormal.getTime());
            temp_array.add(new HistoryItem(id, name_currency, value, date, date_normal, date_normal_bubble));
        }

        cursor.close();
        db.close();
        return temp_array;
    }

    /**
     * Same query and row building as getSQLData, but newest first, for the list.
     */
    private ArrayList<HistoryItem> getSQLDataRec(String name, String dateStart, String dateEnd) {

        ArrayList<HistoryItem> temp_array = new ArrayList<>();
        SQLiteOpenHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Descending order puts the latest measurement at position 0 of the RecyclerView.
        String query = "SELECT measuring._id, measuring.name, measuring.date as date, measuring.value FROM measuring WHERE name = ? AND DATE(date) BETWEEN DATE(?) AND DATE(?) ORDER BY date desc";
        Cursor cursor = db.rawQuery(query, new String[]{name, dateStart, dateEnd});

        SimpleDateFormat formatter_md = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat formatter_dm = new SimpleDateFormat("dd MMMM yyyy г.", Locale.getDefault());
        SimpleDateFormat formatter_dmo = new SimpleDateFormat("dd MMM", Locale.getDefault());
        Calendar calendarNormal = Calendar.getInstance();

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            String id = cursor.getString(0);
            String name_currency = cursor.getString(1);
            String date = cursor.getString(2);
            float value = cursor.getFloat(3);

            calendarNormal.setTime(formatter_md.parse(date, new ParsePosition(0)));
            String date_normal = formatter_dm.format(calendarNormal.getTime());
            String date_normal_bubble = formatter_dmo.format(calendarNormal.getTime());

            temp_array.add(new HistoryItem(id, name_currency, value, date, date_normal, date_normal_bubble));
        }

        cursor.close();
        db.close();
        return temp_array;
    }

    /**
     * Binds each history entry to a row with date, value and unit, plus a hidden menu holding
     * delete and edit buttons.
     */
    public class MeasuringHistoryAdapter extends RecyclerView.Adapter<MeasuringHistoryAdapter.ViewHolder> {

        ArrayList<HistoryItem> arrayList;
        OnStartDragListener onStartDragListener;

        /**
         * Looks up the row views once and sets their icons; the menu starts hidden.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView item_title;
            TextView item_value;
            TextView item_ed;
            ImageView item_menu_button;
            LinearLayout mes_menu;
            ImageButton mes_del;
            ImageButton mes_edit;

            public ViewHolder(View itemView) {
                super(itemView);
                item_title = itemView.findViewById(R.id.mes_history_item_title);
                item_value = itemView.findViewById(R.id.mes_history_item_value);
                item_ed = itemView.findViewById(R.id.mes_history_item_ed);
                item_menu_button = itemView.findViewById(R.id.mes_history_item_menu_button);
                item_menu_button.setImageDrawable(getDrawable(R.drawable.ic_menu));
                mes_menu = itemView.findViewById(R.id.mes_menu);
                mes_del = itemView.findViewById(R.id.mes_delete);
                mes_edit = itemView.findViewById(R.id.mes_edit);
                mes_del.setImageDrawable(getDrawable(R.drawable.ic_delete));
                mes_edit.setImageDrawable(getDrawable(R.drawable.pencil_button));
                mes_menu.setVisibility(View.GONE);
            }
        }

        MeasuringHistoryAdapter(ArrayList<HistoryItem> items, OnStartDragListener listener) {
            arrayList = items;
            onStartDragListener = listener;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row itself.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.measuring_history_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Every listener below captures this position's item, so delete and edit act on that
            // entry's id.
            final HistoryItem historyItem = arrayList.get(position);
            holder.item_title.setText(historyItem.date_normal);
            // The value shows at most two decimals with trailing zeros dropped: 72.0 shows as "72"
            // and 72.456 as "72.46".
            String by_data = new DecimalFormat("#.##").format(historyItem.value);
            holder.item_value.setText(by_data);
            holder.item_ed.setText(unit);

            // Toggles this row's menu and keeps at most one menu open through last_menu.
            holder.item_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A different row's visible menu is first closed with its animation and
                    // forgotten.
                    if (last_menu != null){
                        if (last_menu != holder.mes_menu){
                            if (last_menu.getVisibility() == View.VISIBLE){
                                last_menu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recycler_menu_close));
                                last_menu.setVisibility(View.GONE);
                                last_menu = null;
                            }
                        }
                    }

                    // If this row's menu is open, it closes and nothing is tracked; otherwise it
                    // opens and becomes last_menu.
                    if (holder.mes_menu.getVisibility() == View.VISIBLE) {
                        holder.mes_menu.setVisibility(View.GONE);
                        holder.mes_menu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recycler_menu_close));
                        last_menu = null;
                    } else {
                        // When last_menu still points at another row whose menu was not visible,
                        // this row opens and replaces it.
                        if (last_menu != null){
                            if (last_menu != holder.mes_menu){
                                holder.mes_menu.setVisibility(View.VISIBLE);
                                holder.mes_menu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recycler_menu_open));
                                last_menu = holder.mes_menu;
                            }
                        } else {
                            holder.mes_menu.setVisibility(View.VISIBLE);
                            holder.mes_menu.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.recycler_menu_open));
                            last_menu = holder.mes_menu;
                        }
                    }
                }
            });

            // Asks for confirmation with a dialog naming the entry's date before deleting.
            holder.mes_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context_this);
                    builder.setPositiveButton(context_this.getString(R.string.delete), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            SQLiteOpenHelper dbHelper_del = new DataBaseHelper(context_this);
                            SQLiteDatabase db_del = dbHelper_del.getWritableDatabase();
                            String whereClause = "_id = ?";
                            // Only the row with this entry's _id is removed; other entries on the
                            // same date stay.
                            db_del.delete("measuring", whereClause, new String[]{historyItem.id});
                            dbHelper_del.close();
                            // Recreating reruns both queries so the chart and list drop the
                            // deleted entry.
                            refreshAll();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    // A custom view shows a fixed title and the long date of the entry to delete.
                    View dialogView = android.view.View.inflate(context_this, R.layout.delete_item_window, null);

                    TextView title = dialogView.findViewById(R.id.del_item_title);
                    TextView item = dialogView.findViewById(R.id.del_item_item);

                    title.setText(R.string.delete_result);
                    item.setText(historyItem.date_normal);

                    builder.setView(dialogView);
                    builder.create().show();
                }
            });

            holder.mes_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit dialog opens on this item's date and value. Saving on the same date
                    // updates this row; saving on another date moves the value to that date.
                    AddNewMeasurementHistory add_dialog = AddNewMeasurementHistory.newInstance(toolbar_title, historyItem.value, name, historyItem.date);
                    // The id is added to the same Bundle the fragment already holds, so the dialog
                    // sees it as an edit and can delete the old row when the date changes.
                    Objects.requireNonNull(add_dialog.getArguments()).putString("id", historyItem.id);
                    add_dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    // The measurement name is used as the fragment tag.
                    add_dialog.show(getSupportFragmentManager(), name);
                }
            });
        }

        @Override
        public int getItemCount() {

            return arrayList.size();
        }

    }


    /**
     * Full recreate is the refresh path: onCreate runs again, reads the stored window and queries
     * the database afresh.
     */
    void refreshAll() {
        recreate();
    }


    /**
     * One measurement row. The id is the _id as text, and date is the stored yyyy-MM-dd string
     * used when editing.
     */
    private class HistoryItem {

        String id;
        String name;
        float value;
        String date;
        String date_normal;
        /**
         * Short "dd MMM" label passed to the chart entries for the marker.
         */
        String date_normal_bubble;

        HistoryItem(String id, String name, float value, String date, String date_normal, String date_normal_bubble) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.date = date;
            this.date_normal = date_normal;
            this.date_normal_bubble = date_normal_bubble;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getValue() {
            return value;
        }

        public String getDate() {
            return date;
        }
    }

    /**
     * The toolbar's up arrow behaves like Back and reports the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * The context given to the activity is built from the stored language, lowercased, before any
     * resources are loaded.
     */
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(base);
        String language = preferences.getString("SELECTED_LANGUAGE", "en").toLowerCase();
        Context context = ScrollingActivity.changeLang(base, language);

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // The locale is also set on the returned context's resources so strings resolve in that
        // language.
        configuration.locale = new Locale(language.toLowerCase());
        resources.updateConfiguration(configuration, metrics);

        // The wrapped context becomes the activity's base, so getResources and inflation use it.
        super.attachBaseContext(context);
    }

    /**
     * Applies the language code to both the activity and the application resources, so strings
     * fetched through either match.
     */
    private void setApplicationLanguage(String language_code) {

        Resources activityRes = getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale activityNewLocale = new Locale(language_code);
        activityConf.setLocale(activityNewLocale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

        // Application resources are updated as well because the adapter and marker load views and
        // animations through getApplicationContext().
        Resources applicationRes = getApplicationContext().getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(activityNewLocale);
        applicationRes.updateConfiguration(applicationConf, applicationRes.getDisplayMetrics());
    }


    /**
     * Static so the expanded picker height saved in one dialog is still there when the date label
     * is tapped; it is set in onViewCreated before the picker collapses.
     */
    private static int datePickerHeight;
    /**
     * Measurement key from the intent, used for the queries and the dialog's sql_title.
     */
    String name;
    /**
     * Unit text appended to list values and marker text.
     */
    String unit;
    String toolbar_title;
    SimpleDateFormat formatter;
    /**
     * Window bounds as yyyy-MM-dd strings, computed in onCreate from the stored spinner choice.
     */
    String dateEnd;
    String dateStart;

    /**
     * Dialog to enter or change a value for a date and write it to the measuring table, keeping at
     * most one updated row per name and date.
     */
    public static class AddNewMeasurementHistory extends DialogFragment {

        private RulerValuePicker rulerValuePicker;
        private TextView button_save;
        private TextView button_cancel;
        private TextView button_history;
        private EditText edit_value;
        private TextView edit_date;
        private DatePickerTimeline datePickerTimeline;
        private TextView title;

        /**
         * The arguments carry the title, the value to start from, the measurement key and the
         * yyyy-MM-dd date. An "id" added later marks an edit.
         */
        public static AddNewMeasurementHistory newInstance(String title_string, float last_value, String sql_title, String date_added) {
            AddNewMeasurementHistory frag = new AddNewMeasurementHistory();
            Bundle args = new Bundle();
            args.putString("title_string", title_string);
            args.putFloat("last_value", last_value);
            args.putString("sql_title", sql_title);
            args.putString("date", date_added);
            frag.setArguments(args);
            return frag;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.measuring_add_fragment, container);
            return view;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            title = view.findViewById(R.id.meas_tittle);
            rulerValuePicker = view.findViewById(R.id.rulerValuePicker);
            button_save = view.findViewById(R.id.meas_save);
            button_cancel = view.findViewById(R.id.meas_cancel);
            button_history = view.findViewById(R.id.meas_history);
            edit_date = view.findViewById(R.id.meas_window_date);

            edit_value = view.findViewById(R.id.meas_window_value);
            edit_value.clearFocus();
            // The value field only accepts input passing NumInputFilter with these settings.
            InputFilter[] filters = new InputFilter[]{new NumInputFilter(3,2,900.0)};
            edit_value.setFilters(filters);

            datePickerTimeline = view.findViewById(R.id.datePickerTimeline);
            // The timeline is styled for the dark dialog background.
            datePickerTimeline.setFollowScroll(true);
            TimelineView calendar = datePickerTimeline.getTimelineView();
            calendar.setBackgroundColor(getResources().getColor(R.color.gm_dark_item));
            calendar.setLabelColor(Color.WHITE);
            calendar.setDateLabelColor(Color.WHITE);
            calendar.setLblDayColor(Color.WHITE);

            String title_string = null;
            String sql_title = null;
            String date = null;
            // Missing arguments fall back to "0", but a date of "0" cannot be parsed as
            // yyyy-MM-dd, so callers must pass a real date.
            if (getArguments() != null) {
                title_string = getArguments().getString("title_string", "0");
            }
            if (getArguments() != null) {
                sql_title = getArguments().getString("sql_title", "0");
            }
            if (getArguments() != null) {
                date = getArguments().getString("date", "0");
            }
            // The initial value fills the ruler; the text field gets a value only after the ruler
            // reports a change or the user types.
            float value = getArguments().getFloat("last_value", 0);

            title.setText(title_string);

            // The storage format uses Locale.US so the saved date is always ASCII yyyy-MM-dd and
            // matches the strings the history queries compare.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final SimpleDateFormat dateFormat_normal = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            final Calendar calendar_time = Calendar.getInstance();
            final Calendar calendarNormal = Calendar.getInstance();

            // Dates after today cannot be picked.
            datePickerTimeline.setLastVisibleDate(calendar_time.get(Calendar.YEAR), calendar_time.get(Calendar.MONTH), calendar_time.get(Calendar.DAY_OF_MONTH));

            SimpleDateFormat formatter_md = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The passed date is parsed once; its long form is shown to the user and its storage
            // form kept in the tag.
            calendarNormal.setTime(formatter_md.parse(date, new ParsePosition(0)));

            String date_n = dateFormat_normal.format(calendarNormal.getTime());
            String date_v = dateFormat.format(calendarNormal.getTime());
            edit_date.setText(date_n);
            // The tag holds the yyyy-MM-dd value that save reads, separate from the readable text.
            edit_date.setTag(date_v);

            // The timeline starts one year before the entry on the first of its month. For an
            // entry in May of year Y, the first selectable day is 1 May of Y-1.
            datePickerTimeline.setFirstVisibleDate(calendarNormal.get(Calendar.YEAR)-1, calendarNormal.get(Calendar.MONTH), 1);
            datePickerTimeline.setSelectedDate(calendarNormal.get(Calendar.YEAR), calendarNormal.get(Calendar.MONTH), calendarNormal.get(Calendar.DAY_OF_MONTH));
            datePickerTimeline.centerOnSelection();

            // Picking a day updates both the shown text and the stored tag, so save uses the new
            // date.
            datePickerTimeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {
                @Override
                public void onDateSelected(int year, int month, int day, int index) {

                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(year, month, day);
                    final String date_normal = dateFormat_normal.format(calendar1.getTime());
                    edit_date.setText(date_normal);
                    final String date_value = dateFormat.format(calendar1.getTime());
                    edit_date.setTag(date_value);

                }
            });
            // Tapping the date label collapses or expands the timeline. Collapsed means a height
            // of 1, so a height above 2 is read as expanded.
            edit_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar c = Calendar.getInstance();
                    if (datePickerTimeline.getHeight() > 2) {
                        ViewGroup.LayoutParams layoutParams = datePickerTimeline.getLayoutParams();
                        layoutParams.height = 1;
                        datePickerTimeline.setLayoutParams(layoutParams);
                    } else {
                        ViewGroup.LayoutParams layoutParams = datePickerTimeline.getLayoutParams();
                        layoutParams.height = datePickerHeight;
                        datePickerTimeline.setLayoutParams(layoutParams);
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        // On expand, the month view centers on the current month, not the selected
                        // one.
                        datePickerTimeline.getMonthView().centerOnDate(year, month);
                    }
                }
            });

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners_dark));
            // The ruler only covers whole numbers from 0 to 305.
            rulerValuePicker.setMinMaxValue(0, 305);
            // The cast drops decimals, so 72.8 positions the ruler at 72.
            rulerValuePicker.selectValue((int) value);
            rulerValuePicker.setNotchColor(Color.GREEN);

            // Every ruler move, including intermediate ones, replaces the text with a whole
            // number, so decimals typed earlier are lost once the ruler moves.
            rulerValuePicker.setValuePickerListener(new RulerValuePickerListener() {
                @Override
                public void onValueChange(int selectedValue) {
                    edit_value.setText(String.valueOf(selectedValue));
                }

                @Override
                public void onIntermediateValueChange(int selectedValue) {
                    edit_value.setText(String.valueOf(selectedValue));
                }
            });

            // Final copies for the save listener: the key and the dialog's original storage date,
            // used to tell whether an edit changed the date.
            final String finalSql_title = sql_title;
            final String finalDate_v = date_v;
            // Non-null only when the dialog was opened from a list row's edit button.
            final String edit_id = getArguments() != null ? getArguments().getString("id") : null;
            // Writes the value for the chosen date. If any row for this name and date exists, the
            // last one the lookup returns is updated; otherwise a new row is inserted.
            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SQLiteOpenHelper dbHelper = new DataBaseHelper(requireContext());
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        ContentValues values = new ContentValues();
                        // An empty or non-numeric text throws here; the catch below ignores it, so
                        // nothing is written but the dialog still closes and the activity
                        // recreates.
                        Double edit_value_get = Double.valueOf(edit_value.getText().toString());
                        String date_n = edit_date.getTag().toString();
                        // An edited entry saved on another day is removed from its old day.
                        if (edit_id != null && !date_n.equals(finalDate_v)) {
                            db.delete("measuring", "_id = ?", new String[]{edit_id});
                        }
                        // The lookup runs after the possible delete, so the moved row is not found
                        // again under its old date.
                        String get_date = "SELECT _id FROM measuring WHERE name = ? AND date = ?";
                        Cursor date_id_cursor = db.rawQuery(get_date, new String[]{finalSql_title, date_n});
                        try {
                            values.put("name", finalSql_title);
                            values.put("date", date_n);
                            values.put("value", edit_value_get);
                            // Updating an existing row stops repeated saves from adding a second
                            // entry on the same day.
                            if (date_id_cursor.getCount() > 0) {
                                date_id_cursor.moveToLast();
                                String temp_id = date_id_cursor.getString(0);
                                date_id_cursor.close();
                                db.update("measuring", values, "_id = ?", new String[]{temp_id});
                            } else {
                                db.insert("measuring", null, values);
                            }
                        } finally {
                            date_id_cursor.close();
                        }
                    } catch (Exception e) {
                    }

                    // The database closes on every path, and recreating the host activity shows
                    // the new data.
                    db.close();
                    getDialog().cancel();
                    Objects.requireNonNull(getActivity()).recreate();
                }
            });

            // A tap shows the cursor and selects the whole value so typing replaces it.
            edit_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit_value.setCursorVisible(true);
                    edit_value.selectAll();
                }
            });

            // The cursor is hidden again when the field loses focus.
            edit_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        edit_value.setCursorVisible(false);
                    }
                }
            });

            // Enter goes through the same save path as the Save button.
            edit_value.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        button_save.callOnClick();
                        getDialog().cancel();
                    }
                    // Returning false leaves the key event to the normal handling.
                    return false;
                }
            });

            // Cancel closes without writing anything.
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().cancel();
                }
            });

            // The history button is hidden in this dialog. The timeline's layout height is saved
            // for later expansion and then collapsed to 1 px, matching the check in the date
            // label's click handler.
            button_history.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = datePickerTimeline.getLayoutParams();
            datePickerHeight = layoutParams.height;
            layoutParams.height = 1;
            datePickerTimeline.setLayoutParams(layoutParams);



        }
    }


    /**
     * Chart marker that shows the tapped point's value, the activity's unit and the entry's short
     * date.
     */
    public class CustomMarkerView extends MarkerView {

        private TextView tvContent;

        public CustomMarkerView (Context context, int layoutResource) {
            super(context, layoutResource);
            // The text view comes from the marker layout passed to the constructor.
            tvContent = (TextView) findViewById(R.id.marker_textView);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The entry's data is the short date set when the chart entries were built, so every
            // point has one to show.
            String data_string = e.getData().toString();
            String temp_id = new DecimalFormat("#.##").format(e.getY());
            // Value and unit are joined without a space, then a comma and the date, for example
            // "72.46" + unit + ", " + short date.
            String text_setup = temp_id+unit+", "+data_string;

            tvContent.setText(text_setup);
        }
    }
}
