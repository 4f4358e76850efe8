/*
 * Shows one row per body measurement enabled in the default shared preferences, ordered by stored
 * position. Each row shows the newest value from the SQLite table measuring, its date, the change
 * from the previous entry and a small line chart of up to four latest entries. Tapping a row opens
 * the AddNewMeasurement dialog, which inserts or updates the entry for a chosen date and then
 * calls the activity's onNavigateUp to rebuild the adapter from fresh data. Tapping a chart, or
 * the dialog's history button, opens MeasuringHistoryActivity with name, title and unit extras.
 * The preferred language is applied in attachBaseContext and again in onCreate.
 */
package com.galvavia.regym;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.date_picker.DatePickerTimeline;
import com.galvavia.regym.date_picker.TimelineView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.kevalpatel2106.rulerpicker.RulerValuePicker;
import com.kevalpatel2106.rulerpicker.RulerValuePickerListener;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The list is rebuilt from preferences whenever the settings screen returns or a save completes,
 * and each rebuild installs a new adapter rather than notifying the old one.
 */
public class MeasuringActivity extends AppCompatActivity {

    /**
     * Package name set in onCreate and read by the static dialog class to resolve unit string
     * resources by name, so the dialog's history button relies on onCreate having run first.
     */
    private static String pack;

    /**
     * Request code for the settings screen; onActivityResult does not compare against it, so any
     * returning result triggers a reload.
     */
    Integer REQUEST_EXIT = 1;
    RecyclerView recyclerView;
    MeasuringAdapter adapter;
    OnStartDragListener onStartDragListener;
    /**
     * Enabled measurements sorted by position; the adapter keeps a reference to this same list,
     * and each reload replaces both.
     */
    ArrayList<MeasurningItems> measurningItems_array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is read again although attachBaseContext already applied it;
        // setApplicationLanguage also updates the application context's resources, which the
        // adapter uses when inflating rows.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String lang = pref.getString("SELECTED_LANGUAGE", "en");
        setApplicationLanguage(lang);

        setContentView(R.layout.activity_measuring);
        pack = this.getPackageName();

        Toolbar toolbar = findViewById(R.id.measuring_toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails fast if the toolbar was not installed as the support action bar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        recyclerView = findViewById(R.id.measuring_recycledView);
        // The list is built before the adapter so the first layout pass already has rows to bind.
        measurningItems_array = getMeasurningItems();
        adapter = new MeasuringAdapter(measurningItems_array, onStartDragListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.measuring_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Only the settings item opens another screen, started for a result so the list can be
        // rebuilt on return; any other item falls back to onBackPressed.
        if (item.getItemId() == R.id.measured_settings) {
            Intent intent = new Intent(this.getApplicationContext(), MeasuringSelectActivity.class);
            startActivityForResult(intent, REQUEST_EXIT);
        }else{
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        // Called by the dialog after a save: re-reads the enabled items and installs a new adapter
        // so every row re-queries the database, then defers to the superclass.
        measurningItems_array = getMeasurningItems();
        recyclerView.setAdapter(new MeasuringAdapter(measurningItems_array, onStartDragListener));
        return super.onNavigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads regardless of request or result code, so changes to which items are enabled, or
        // to their positions, appear as soon as MeasuringSelectActivity returns.
        super.onActivityResult(requestCode, resultCode, data);
        measurningItems_array = getMeasurningItems();
        recyclerView.setAdapter(new MeasuringAdapter(measurningItems_array, onStartDragListener));
    }

    /**
     * Dialog for entering one measurement: the user picks a date from a timeline covering roughly
     * the last year and a value by typing or by the ruler, and save keeps at most one new row per
     * name and date.
     */
    public static class AddNewMeasurement extends DialogFragment {
        private TextView edit_date;
        private TextView button_save;
        private TextView button_cancel;
        private TextView button_history;
        private EditText edit_value;
        private TextView title;
        private DatePickerTimeline datePickerTimeline;
        private RulerValuePicker rulerValuePicker;

        /**
         * Arguments go through the Bundle so they survive fragment recreation: title_string is the
         * shown title, last_value seeds the ruler, and sql_title is both the database name and the
         * prefix of the unit resource name.
         */
        public static AddNewMeasurement newInstance(String str, float value, String sql_name) {
            AddNewMeasurement frag = new AddNewMeasurement();
            Bundle args = new Bundle();
            args.putString("title_string", str);
            args.putFloat("last_value", value);
            args.putString("sql_title", sql_name);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.measuring_add_fragment, container);

            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            title = (TextView) view.findViewById(R.id.meas_tittle);
            rulerValuePicker = (RulerValuePicker) view.findViewById(R.id.rulerValuePicker);
            button_save = (TextView) view.findViewById(R.id.meas_save);
            button_cancel = (TextView) view.findViewById(R.id.meas_cancel);
            button_history = (TextView) view.findViewById(R.id.meas_history);
            edit_date = (TextView) view.findViewById(R.id.meas_window_date);
            edit_value = (EditText) view.findViewById(R.id.meas_window_value);

            // Focus is cleared so the cursor stays hidden until the field is tapped; the click and
            // focus listeners below toggle the cursor.
            edit_value.clearFocus();
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new NumInputFilter(3, 2, (double) 900);
            edit_value.setFilters(filters);

            datePickerTimeline = (DatePickerTimeline) view.findViewById(R.id.datePickerTimeline);

            datePickerTimeline.setFollowScroll(true);

            TimelineView timelineView = datePickerTimeline.getTimelineView();
            timelineView.setBackgroundColor(getResources().getColor(R.color.gm_dark_item));
            timelineView.setLabelColor(Color.WHITE);
            timelineView.setDateLabelColor(Color.WHITE);
            timelineView.setLblDayColor(Color.WHITE);

            String title_string = (getArguments() != null) ? getArguments().getString("title_string", "0") : null;
            // sql_title is final because the save and history listeners capture it.
            final String sql_title = (getArguments() != null) ? getArguments().getString("sql_title", "0") : null;
            final float last_value = getArguments().getFloat("last_value", 0);

            title.setText(title_string);

            // Two formats are kept per date: the dd MMMM yyyy text in the default locale is shown,
            // while the yyyy-MM-dd form in Locale.US is stored as the view's tag and is what save
            // writes, so stored dates do not depend on the device language.
            @SuppressLint("SimpleDateFormat")
            SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final SimpleDateFormat dateFormat_normal = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());

            Calendar calendar = Calendar.getInstance();
            String formatedDate = dateFormat_normal.format(calendar.getTime());
            String formatedDateDB = dbFormat.format(calendar.getTime());

            edit_date.setText(formatedDate);
            // The tag starts at today, so saving without opening the picker records today's date.
            edit_date.setTag(formatedDateDB);

            // The timeline spans from the first day of the current month one year back through
            // today; opened on day 20 of a month, it starts on day 1 of that month in the previous
            // year, and later dates cannot be picked.
            datePickerTimeline.setFirstVisibleDate(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), 1);
            datePickerTimeline.setLastVisibleDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePickerTimeline.setOnDateSelectedListener(new DatePickerTimeline.OnDateSelectedListener() {
                @Override
                public void onDateSelected(int year, int month, int day, int index) {
                    // A fresh Calendar keeps the one used for the range untouched; only year,
                    // month and day are set, and both formats drop the time of day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    String formatedDate = dateFormat_normal.format(calendar.getTime());

                    edit_date.setText(formatedDate);
                    String formatedDate_db = dbFormat.format(calendar.getTime());
                    edit_date.setTag(formatedDate_db);
                }
            });

            // Tapping the date toggles the timeline; each time it opens, it is reset to select and
            // centre on today.
            edit_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (datePickerTimeline.getVisibility() == View.VISIBLE) {
                        datePickerTimeline.setVisibility(View.GONE);
                    } else {
                        datePickerTimeline.setVisibility(View.VISIBLE);

                        Calendar cldr = Calendar.getInstance();
                        int year = cldr.get(Calendar.YEAR);
                        int month = cldr.get(Calendar.MONTH);
                        int day = cldr.get(Calendar.DAY_OF_MONTH);
                        datePickerTimeline.setSelectedDate(year, month, day);
                        datePickerTimeline.centerOnDate();
                    }
                }
            });

            // Hidden until the date text is tapped.
            datePickerTimeline.setVisibility(View.GONE);

            Window window = Objects.requireNonNull(getDialog().getWindow());
            // A rounded dark background replaces the default dialog window background.
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners_dark));

            // The ruler covers only whole numbers from 0 to 305, while typed values may have
            // decimals; last_value is truncated by the cast, so 72.8 selects 72.
            rulerValuePicker.setMinMaxValue(0, 305);
            rulerValuePicker.selectValue((int) last_value);
            rulerValuePicker.setNotchColor(Color.GREEN);
            rulerValuePicker.setValuePickerListener(new RulerValuePickerListener() {
                @Override
                public void onValueChange(int selectedValue) {
                    // Both final and intermediate ruler moves overwrite the field with the
                    // integer, replacing any decimals typed before.
                    edit_value.setText(String.valueOf(selectedValue));
                }

                @Override
                public void onIntermediateValueChange(int selectedValue) {
                    edit_value.setText(String.valueOf(selectedValue));
                }
            });

            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Declared outside the try so the cursor can still be closed after a failure
                    // inside it.
                    Cursor cursor = null;
                    SQLiteDatabase db = new DataBaseHelper(requireContext()).getWritableDatabase();
                    String tag;
                    try {
                        ContentValues contentValues = new ContentValues();

                        // A blank or non-numeric value throws here before any query; the catch
                        // swallows it and nothing is written, yet the dialog still closes and the
                        // list reloads.
                        Double value = Double.valueOf(edit_value.getText().toString());
                        String date_tag = edit_date.getTag().toString();
                        // Looks up an existing row with the same measurement name and date, so a
                        // second save for one date replaces the value instead of adding a row.
                        cursor = db.rawQuery("SELECT _id FROM measuring WHERE name = ? AND date = ?",
                                new String[]{sql_title, date_tag});
                        contentValues.put("name", sql_title);
                        contentValues.put("date", date_tag);
                        contentValues.put("value", value);

                        // Update the entry for this date if one exists, otherwise insert a new one
                        if (cursor.getCount() > 0) {
                            // If several rows match, only the last _id returned by the cursor is
                            // updated and the others stay as they are.
                            cursor.moveToLast();
                            tag = cursor.getString(0);
                            cursor.close();
                            db.update("measuring", contentValues, "_id = ?", new String[]{tag});
                        } else {
                            db.insert("measuring", null, contentValues);
                        }
                    } catch (Exception e) {
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                    // The connection is closed before onNavigateUp, which causes rows to re-bind,
                    // and each bind opens its own connection.
                    db.close();
                    getDialog().cancel();
                    // onNavigateUp on the host is what refreshes the list with the value just
                    // saved.
                    Objects.requireNonNull(getActivity()).onNavigateUp();
                }
            });

            edit_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting all text on tap lets a new value replace the old one in a single
                    // keystroke.
                    edit_value.setCursorVisible(true);
                    edit_value.selectAll();
                }
            });

            edit_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        edit_value.setCursorVisible(false);
                    }
                }
            });

            edit_value.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Enter saves and closes the dialog; returning false leaves the key event to
                    // the EditText as well.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        button_save.callOnClick();
                        getDialog().cancel();
                    }
                    return false;
                }
            });

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without writing anything or refreshing the list.
                    getDialog().cancel();
                }
            });
            button_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(requireContext(), MeasuringHistoryActivity.class);
                    // The unit comes from a string resource named sql_title plus _unit in the
                    // package stored in pack; getIdentifier returns 0 when no such resource
                    // exists, and getString then throws.
                    intent.putExtra("unit", getResources().getString(getResources().getIdentifier(sql_title + "_unit", "string", pack)));
                    intent.putExtra("name", sql_title);
                    intent.putExtra("toolbar_title", title_string);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * One enabled measurement: name is the lowercased preference key, used both as a string
     * resource name and as the name column in the database, and position is its sort key.
     */
    private class MeasurningItems implements Comparable {
        String name;
        int position;

        MeasurningItems(String str, int i) {
            this.name = str;
            this.position = i;
        }

        public String getName() {
            return this.name;
        }

        public void setName(String str) {
            this.name = str;
        }

        public int getPosition() {
            return this.position;
        }

        public void setPosition(int i) {
            this.position = i;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            int compare = ((MeasurningItems) o).getPosition();
            return this.position - compare;
        }
    }

    /**
     * One row from getMeasurningSQLData with every column kept as a string; the adapter reads
     * value directly as a field and parses it with Float.valueOf.
     */
    private class MeasurningItemData {
        String id;
        String name;
        String date;
        String value;

        MeasurningItemData(String id_, String name_, String date_, String value_){
            this.id = id_;
            this.name = name_;
            this.date = date_;
            this.value = value_;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Binds each enabled measurement to a row; every bind runs a database query for that
     * measurement, so data is current at bind time but nothing is cached between binds.
     */
    public class MeasuringAdapter extends RecyclerView.Adapter<MeasuringAdapter.ViewHolder> implements ItemTouchHelperAdapter {

        ArrayList<MeasurningItems> arrayList;
        OnStartDragListener onStartDragListener;

        MeasuringAdapter(ArrayList<MeasurningItems> arrayList_, OnStartDragListener onStartDragListener_) {
            this.arrayList = arrayList_;
            this.onStartDragListener = onStartDragListener_;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = getApplicationContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflate layout
            View view = inflater.inflate(R.layout.measuring_item, parent, false);
            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout measuring_item;
            TextView item_title;
            TextView item_sub_title;
            TextView item_result;
            TextView item_sub_result;
            LineChart linechart;

            /**
             * The chart is configured once per holder: axes, legend, description and scaling are
             * off, so only the line, circles and value labels are drawn, and "---" shows before
             * any data is set.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                this.measuring_item = (ConstraintLayout) itemView.findViewById(R.id.measuring_item);
                this.item_title = (TextView) itemView.findViewById(R.id.measuring_item_title);
                this.item_sub_title = (TextView) itemView.findViewById(R.id.measuring_item_sub_title);
                this.item_sub_title.setTextColor(Color.LTGRAY);
                this.item_result = (TextView) itemView.findViewById(R.id.measuring_item_result);
                this.item_sub_result = (TextView) itemView.findViewById(R.id.measuring_item_sub_result);
                this.item_sub_result.setTextColor(Color.LTGRAY);

                this.linechart = (LineChart) itemView.findViewById(R.id.measuring_item_sub_linechart);
                this.linechart.setNoDataText("---");
                this.linechart.getXAxis().setLabelCount(0);
                this.linechart.getLegend().setEnabled(false);
                this.linechart.getAxisLeft().setEnabled(false);
                this.linechart.getAxisRight().setEnabled(false);
                this.linechart.getXAxis().setEnabled(false);
                this.linechart.getDescription().setEnabled(false);
                this.linechart.canScrollVertically(0);
                this.linechart.setScaleEnabled(false);
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {

        }

        @Override
        public void onItemDismiss(int position) {

        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int listPosition) {
            final MeasurningItems item = this.arrayList.get(listPosition);

            // Strings are looked up by the lowercase key, for example measure_weight and
            // measure_weight_unit, so every enabled key needs both resources or getString throws.
            String title_string = getResources().getString(getResources().getIdentifier(item.name, "string", getPackageName()));
            String unit_string = getResources().getString(getResources().getIdentifier(item.name + "_unit", "string", getPackageName()));

            // Up to four entries, oldest first, so the last element is the newest.
            final ArrayList<MeasurningItemData> measurningItemDataArrayList = getMeasurningSQLData(item.name);

            // Texts are cleared first because recycled holders still carry the previous row's
            // values.
            viewHolder.item_sub_title.setText("");
            viewHolder.item_result.setText("");
            viewHolder.item_sub_result.setText("");
            viewHolder.item_title.setText(title_string);

            if (measurningItemDataArrayList.size() > 0) {
                // The newest entry drives the date and result texts.
                MeasurningItemData item_last = measurningItemDataArrayList.get(measurningItemDataArrayList.size() - 1);

                // The stored date comes back as yyyy-MM-dd from DATE(date) in the query and is
                // reformatted for display with a literal suffix.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                ParsePosition pos = new ParsePosition(0);
                Date date_parse = dateFormat.parse(item_last.getDate(), pos);
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat dateFormat_normal = new SimpleDateFormat("dd MMMM yyyy г.", Locale.getDefault());

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date_parse);
                String formatedDate = dateFormat_normal.format(calendar.getTime());
                viewHolder.item_sub_title.setText(formatedDate);
                // The value is shown as its stored text plus unit, unlike the chart labels, which
                // go through #.##.
                String result_string = item_last.value + " " + unit_string;
                viewHolder.item_result.setText(result_string);
                viewHolder.item_sub_result.setText("");

                List<Entry> entries = new ArrayList<>();
                // x is the list index, 0 to at most 3, not a date, so points are evenly spaced
                // whatever the gaps between dates; the title is attached as each entry's data.
                for (int i = 0; i < measurningItemDataArrayList.size(); i++) {
                    entries.add(new Entry(i, Float.valueOf(measurningItemDataArrayList.get(i).value), null, title_string));
                }

                LineDataSet dataSet = new LineDataSet(entries, "data");
                dataSet.disableDashedLine();
                dataSet.setValueTextColor(Color.WHITE);
                dataSet.setValueTextSize(10);
                dataSet.setCubicIntensity(10);
                dataSet.setColor(Color.WHITE);
                dataSet.setCircleColor(Color.WHITE);
                dataSet.setDrawHorizontalHighlightIndicator(false);
                dataSet.setDrawVerticalHighlightIndicator(false);
                dataSet.setDrawHighlightIndicators(false);
                dataSet.setDrawCircles(true);
                dataSet.setCircleRadius(2);
                dataSet.setCircleColor(Color.WHITE);
                dataSet.setDrawValues(true);
                dataSet.setValueTextSize(8);
                dataSet.setValueTextColor(Color.WHITE);
                // Chart labels drop trailing zeros and round to two decimals, so 72.456 shows as
                // 72.46 and 72.0 as 72.
                dataSet.  setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        DecimalFormat df = new DecimalFormat("#.##");
                        return String.valueOf(df.format(value));
                    }
                });

                LineData lineData = new LineData(dataSet);

                viewHolder.linechart.setVisibleXRangeMaximum(6);
                viewHolder.linechart.setData(lineData);

                // A change needs at least two entries; with only one, the sub result stays empty.
                if (measurningItemDataArrayList.size() > 1) {
                    Float last_value_delta = Float.valueOf(measurningItemDataArrayList.get(measurningItemDataArrayList.size() - 2).value);
                    Float current_value_delta = Float.valueOf(measurningItemDataArrayList.get(measurningItemDataArrayList.size() - 1).value);

                    // Delta is the newest value minus the one before: 80.5 then 79.25 gives -1.25,
                    // shown in red as -1.25 followed by the unit. A rise shows in green with a
                    // plus sign, and zero leaves the text empty. The sign is added by hand because
                    // only the absolute value is formatted.
                    Float delta = current_value_delta - last_value_delta;
                    if (delta == 0F) {
                        viewHolder.item_sub_result.setText("");
                    }
                    DecimalFormat df = new DecimalFormat("#.##");
                    String str_delta = String.valueOf(df.format(Math.abs(delta)));

                    if (delta < 0) {
                        viewHolder.item_sub_result.setTextColor(Color.RED);
                        viewHolder.item_sub_result.setText("-" + str_delta + " " + unit_string);
                    }
                    if (delta > 0) {
                        viewHolder.item_sub_result.setTextColor(Color.GREEN);
                        viewHolder.item_sub_result.setText("+" + str_delta + " " + unit_string);
                    }
                }
            }else{
                // With no entries, a flat line at zero on x 1 and 2 is drawn with no circles or
                // labels, so the row still shows a chart instead of the no-data text.
                List<Entry> entries = new ArrayList<>();
                 entries.add(new Entry(1,0F, null, title_string));
                 entries.add(new Entry(2,0F, null, title_string));

                LineDataSet dataSet = new LineDataSet(entries, "data");
                dataSet.disableDashedLine();
                dataSet.setValueTextColor(Color.WHITE);
                dataSet.setValueTextSize(10);
                dataSet.setCubicIntensity(10);
                dataSet.setColor(Color.WHITE);
                dataSet.setCircleColor(Color.WHITE);
                dataSet.setDrawCircles(false);
                dataSet.setDrawHorizontalHighlightIndicator(false);
                dataSet.setDrawVerticalHighlightIndicator(false);
                dataSet.setDrawHighlightIndicators(false);
                dataSet.setCircleRadius(0);
                dataSet.setDrawValues(false);

                LineData lineData = new LineData(dataSet);
                viewHolder.linechart.setVisibleXRangeMaximum(6);
                viewHolder.linechart.setData(lineData);

                viewHolder.item_sub_title.setText("");
                viewHolder.item_result.setText("");
                viewHolder.item_sub_result.setText("");
            }

            viewHolder.measuring_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog's ruler starts at the newest stored value, or at 0 when nothing
                    // is stored.
                    float last_value = 0;
                    if (measurningItemDataArrayList.size() > 0) {
                        last_value = Float.valueOf(measurningItemDataArrayList.get(measurningItemDataArrayList.size() - 1).value);
                    }
                    AddNewMeasurement frag = AddNewMeasurement.newInstance(title_string, last_value, item.name);
                    frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    // The fragment tag is the measurement name.
                    frag.show(getSupportFragmentManager(), item.name);

                }
            });

            // The chart opens the full history with the same name, title and unit the row shows.
            viewHolder.linechart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), MeasuringHistoryActivity.class);
                    intent.putExtra("name", item.name);
                    intent.putExtra("toolbar_title", title_string);
                    intent.putExtra("unit", unit_string);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }


    }

    /**
     * Builds the enabled measurements from preferences: each flag defaults to enabled and each
     * position to 1, so with no saved settings all nineteen appear in the order of the blocks
     * below.
     */
    public ArrayList<MeasurningItems> getMeasurningItems() {
        ArrayList<MeasurningItems> measuredList = new ArrayList<>();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Each block reads the flag under the key and the position under the key plus _POSITION,
        // and stores the key lowercased as the name.
        if (sharedPreferences.getBoolean("MEASURE_WEIGHT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_WEIGHT".toLowerCase(), sharedPreferences.getInt("MEASURE_WEIGHT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_FAT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_FAT".toLowerCase(), sharedPreferences.getInt("MEASURE_FAT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_NECK", true)) {
            measuredList.add(new MeasurningItems("MEASURE_NECK".toLowerCase(), sharedPreferences.getInt("MEASURE_NECK_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_CHEST", true)) {
            measuredList.add(new MeasurningItems("MEASURE_CHEST".toLowerCase(), sharedPreferences.getInt("MEASURE_CHEST_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_SHOULDER", true)) {
            measuredList.add(new MeasurningItems("MEASURE_SHOULDER".toLowerCase(), sharedPreferences.getInt("MEASURE_SHOULDER_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_BICEPS_LEFT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_BICEPS_LEFT".toLowerCase(), sharedPreferences.getInt("MEASURE_BICEPS_LEFT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_BICEPS_RIGHT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_BICEPS_RIGHT".toLowerCase(), sharedPreferences.getInt("MEASURE_BICEPS_RIGHT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_FOREARM_LEFT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_FOREARM_LEFT".toLowerCase(), sharedPreferences.getInt("MEASURE_FOREARM_LEFT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_FOREARM_RIGHT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_FOREARM_RIGHT".toLowerCase(), sharedPreferences.getInt("MEASURE_FOREARM_RIGHT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_WRIST_LEFT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_WRIST_LEFT".toLowerCase(), sharedPreferences.getInt("MEASURE_WRIST_LEFT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_WRIST_RIGHT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_WRIST_RIGHT".toLowerCase(), sharedPreferences.getInt("MEASURE_WRIST_RIGHT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_WAIST", true)) {
            measuredList.add(new MeasurningItems("MEASURE_WAIST".toLowerCase(), sharedPreferences.getInt("MEASURE_WAIST_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_PELVIS", true)) {
            measuredList.add(new MeasurningItems("MEASURE_PELVIS".toLowerCase(), sharedPreferences.getInt("MEASURE_PELVIS_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_HIP_LEFT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_HIP_LEFT".toLowerCase(), sharedPreferences.getInt("MEASURE_HIP_LEFT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_HIP_RIGHT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_HIP_RIGHT".toLowerCase(), sharedPreferences.getInt("MEASURE_HIP_RIGHT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_SHIN_LEFT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_SHIN_LEFT".toLowerCase(), sharedPreferences.getInt("MEASURE_SHIN_LEFT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_SHIN_RIGHT", true)) {
            measuredList.add(new MeasurningItems("MEASURE_SHIN_RIGHT".toLowerCase(), sharedPreferences.getInt("MEASURE_SHIN_RIGHT_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_BICEPS_LEFT_FREE", true)) {
            measuredList.add(new MeasurningItems("MEASURE_BICEPS_LEFT_FREE".toLowerCase(), sharedPreferences.getInt("MEASURE_BICEPS_LEFT_FREE_POSITION", 1)));
        }
        if (sharedPreferences.getBoolean("MEASURE_BICEPS_RIGHT_FREE", true)) {
            measuredList.add(new MeasurningItems("MEASURE_BICEPS_RIGHT_FREE".toLowerCase(), sharedPreferences.getInt("MEASURE_BICEPS_RIGHT_FREE_POSITION", 1)));
        }

        // Sorts by position; items sharing a position keep the order of these blocks.
        if (measuredList.size() > 0) {
            Collections.sort(measuredList);
        }

        return measuredList;
    }

    /**
     * Returns the four most recent entries for one name in ascending date order, or fewer if fewer
     * are stored; for six stored dates, the inner query keeps the latest four and the outer query
     * puts them oldest first.
     */
    private ArrayList<MeasurningItemData> getMeasurningSQLData(String _name){
        ArrayList<MeasurningItemData> measurningSQL_List = new ArrayList<>();

        // Opens its own connection on each call and closes it before returning; the adapter calls
        // this for every bound row.
        SQLiteDatabase db = new DataBaseHelper(getApplicationContext()).getWritableDatabase();
        // Last four entries for this measurement, in ascending date order
        Cursor cursor = db.rawQuery("SELECT _id, name, DATE(date) as date, value FROM " +
                        "(SELECT _id, name, DATE(date) AS date, value " +
                        "FROM measuring WHERE name = ? ORDER BY DATE(date) DESC LIMIT 4) " +
                        "ORDER BY date",
                new String[]{_name});

        // Advancing once per counted row walks the cursor from before the first row through the
        // last.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            measurningSQL_List.add(new MeasurningItemData(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3)
            ));
        }

        cursor.close();
        db.close();
        return measurningSQL_List;
    }

    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(base);
        String localeCode = pref.getString("SELECTED_LANGUAGE", "en");
        localeCode = localeCode.toLowerCase();
        Context context = ScrollingActivity.changeLang(base, localeCode);

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.locale = new Locale(localeCode.toLowerCase());
        resources.updateConfiguration(conf, dm);
        super.attachBaseContext(context);
    }

    /**
     * Called from onCreate; sets the same locale on both the activity's and the application's
     * resources, so strings resolved through either context follow the chosen language.
     */
    private void setApplicationLanguage(String languageToLoad) {
        Locale locale = new Locale(languageToLoad);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, metrics);

        Context appContext = getApplicationContext();
        Resources appResources = appContext.getResources();
        Configuration appConfiguration = appResources.getConfiguration();
        appConfiguration.setLocale(locale);
        appResources.updateConfiguration(appConfiguration, appResources.getDisplayMetrics());
    }

}
