/*
 * Shows one exercise's training history as a bar chart of a chosen per-day metric above a list of
 * cards, one card per training day, each listing that day's sets. The exercise id comes from the
 * hosting activity's intent extra "ex_id". A seekbar sets the period code in day (1 to 5) and a
 * context menu on the select button sets the metric index in type_graph; both values go to
 * getData, which hands off to one of nine query methods, and every query takes its date bounds
 * from date_range. Cards run their own set query when bound and keep those cursors in card_cursors
 * until onDestroy. Tapping a bar scrolls the list to that date's card, and long-pressing a card
 * header asks ScrollingActivity to change page and finishes the host activity.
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
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Info_fragment_2 extends Fragment {
    private static final String TAG = "GF";
    /**
     * Index of the metric on the chart. It is also the position in R.array.hs_title and the menu
     * item id, so 0 (total tonnage) matches the title set in onCreateView.
     */
    int type_graph = 0;
    /**
     * Period code read by date_range. The seekbar limits it to 1 through 5, and the starting value
     * 3 selects the last 180 days for both the chart and the card list.
     */
    int day = 3;
    TextView hs_title_text;
    /**
     * Cards currently shown in the list. The list is rebuilt by max_tonnage_list whenever the
     * period changes.
     */
    List<IFlexible> hs_itemlist;
    FlexibleAdapter<IFlexible> adapter;
    RecyclerView recyclerView;
    ImageButton hs_select_button;
    BarChart barChart;
    /**
     * Parses and formats the yyyy-MM-dd strings that SQLite DATE() returns. The fixed locale keeps
     * the text in that exact form whatever the device locale is.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Builds the short bar labels: a yyyy-MM-dd value is shown as dd.MM, for example the seventh
     * of April as 07.04.
     */
    DateFormat dfs = new SimpleDateFormat("dd.MM");
    /**
     * Cursors handed to the card list adapters. They are closed in onDestroy.
     */
    List<Cursor> card_cursors = new ArrayList<>();

    /**
     * The arguments bundle stays empty, because the exercise id is read from the activity intent
     * instead.
     */
    public static Info_fragment_2 newInstance() {
        Info_fragment_2 fragment = new Info_fragment_2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the saved language before onCreateView reads the string arrays, so the title,
        // menu and seekbar texts come out in that language.
        setApplicationLanguage();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_fragment_2, container, false);

        //title views
        hs_title_text = v.findViewById(R.id.hs_title_text);
        // Index 0 of hs_title matches the starting type_graph of 0.
        hs_title_text.setText(getResources().getStringArray(R.array.hs_title)[0]);
        hs_select_button = v.findViewById(R.id.hs_select_button);

        //recyclerview
        recyclerView = v.findViewById(R.id.hs_fragment_rv);
        // The card list is built for the starting period, so it covers the same range as the first
        // chart.
        hs_itemlist = max_tonnage_list(day);
        adapter = new FlexibleAdapter<>(hs_itemlist);
        LinearLayoutManager lm = new androidx.recyclerview.widget.LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        // Turns off layout-change animations on the list.
        recyclerView.setLayoutTransition(null);

        //chart
        barChart = v.findViewById(R.id.barChart);
        // Each bar is its own data set with one entry at x = i, and the set's label is the dd.MM
        // date. The axis value is therefore used as an index into the set labels.
        final IndexAxisValueFormatter customAxisValueFormatter = new IndexAxisValueFormatter()
        {
            @Override
            public String getFormattedValue(float value)
            {
                final String[] labels = barChart.getBarData().getDataSetLabels();
                // The float is truncated to an index. With three sets, a value of 2 shows the
                // third label, while 3 or more shows "?".
                return value < labels.length ? labels[(int) value] : "?";
            }
        };
        //chart XAxis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setValueFormatter(customAxisValueFormatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        //chart YLeft
        YAxis ylAxis = barChart.getAxisLeft();
        ylAxis.setTextColor(Color.WHITE);
        ylAxis.setGridColor(Color.WHITE);
        //chart YRight
        YAxis yrAxis = barChart.getAxisRight();
        yrAxis.setTextColor(Color.WHITE);
        yrAxis.setGridColor(Color.WHITE);
        //others x y axis transformations
        ylAxis.setAxisMinimum(0f);
        yrAxis.setAxisMinimum(0f);
        yrAxis.setEnabled(false);
        ylAxis.setEnabled(true);
        //data
        BarData data = getData(type_graph, day);
        barChart.setData(data);
        // Each set holds exactly one entry, so the entry count equals the number of days, and each
        // bar gets one label.
        barChart.getXAxis().setLabelCount(data.getEntryCount());
        //chart others
        barChart.getLegend().setEnabled(false);
        barChart.getDescription().setEnabled(false);
        barChart.setBorderColor(Color.WHITE);
        barChart.setGridBackgroundColor(Color.WHITE);
        barChart.setTouchEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Each bar carries its yyyy-MM-dd date, so the first card with the same date is
                // looked up. The card list may hold days the chart leaves out.
                for (int p = 0; p < adapter.getItemCount(); p++) {
                    IFlexible item = adapter.getItem(p);
                    if (item instanceof HistoryItem && e.getData() != null && e.getData().equals(((HistoryItem) item).title)) {
                        // An offset of 0 puts the matching card at the top of the list. If no card
                        // has the bar's date, the list does not move.
                        lm.scrollToPositionWithOffset(p, 0);
                        break;
                    }
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        //seekbar
        IndicatorSeekBar hs_seekbar = v.findViewById(R.id.hs_seekbar);
        // The five ticks map one to one onto the period codes 1 to 5 in date_range.
        hs_seekbar.setMin(1);
        hs_seekbar.setMax(5);
        hs_seekbar.customTickTexts(new String[0]);
        hs_seekbar.setTickCount(5);
        hs_seekbar.customTickTexts(getResources().getStringArray(R.array.hs_items_seek));
        // The bubble above the thumb shows the tick text rather than the raw number.
        hs_seekbar.setIndicatorTextFormat("${TICK_TEXT}");
        hs_seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                //chart
                day = seekParams.progress;
                BarData data = getData(type_graph, day);
                barChart.setData(data);
                barChart.getXAxis().setLabelCount(data.getEntryCount());
                barChart.invalidate();
            }
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                //recyclerview
                day = seekBar.getProgress();
                hs_itemlist = max_tonnage_list(day);
                // The new cards replace the old ones. Cursors opened by the old cards stay in
                // card_cursors until onDestroy.
                adapter.updateDataSet(hs_itemlist);
            }
        });

        //context menu
        hs_select_button = v.findViewById(R.id.hs_select_button);
        // After registration, a long press opens the context menu, and the click listener below
        // opens it on a normal tap too.
        registerForContextMenu(hs_select_button);
        hs_select_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hs_select_button.showContextMenu();
            }
        });

        return v;
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu texts come from ScrollingActivity.mctx resources rather than this fragment's
        // resources. Each item id is the item's array index, so onContextItemSelected can use the
        // id directly as type_graph.
        Resources res2 = ScrollingActivity.mctx.getResources();
        String[] item_menu = res2.getStringArray(R.array.hs_title);
        for(int i=0; i<item_menu.length; i++){
            menu.add(Menu.NONE, i, Menu.NONE, item_menu[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        //Switch the chart to the selected graph type
        type_graph=item.getItemId();
        BarData data = getData(type_graph, day);
        barChart.setData(data);
        barChart.getXAxis().setLabelCount(data.getEntryCount());
        hs_title_text.setText(getResources().getStringArray(R.array.hs_title)[type_graph]);
        barChart.invalidate();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // The card list adapters read from these cursors for as long as the cards are shown, so
        // they are closed only here, when the fragment goes away.
        for (Cursor c : card_cursors) c.close();
        card_cursors.clear();
        super.onDestroy();
    }

    /**
     * One card per calendar record. max_tonnage_list passes, in order, the record _id, its
     * yyyy-MM-dd date (used as title), its intensity_id (stored in image) and the intensity colour
     * string (stored in type).
     */
    public class HistoryItem extends AbstractFlexibleItem<HistoryItem.MyViewHolder>
            implements Serializable, IFilterable<String>, AdapterView.OnItemSelectedListener {

        private String id;
        private String title;
        private String image;
        private String type;

        public HistoryItem(String id, String title, String image, String type) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.type = type;
        }

        /**
         * Equality and hashCode use only id. Two cards for the same calendar record are equal even
         * when their other fields differ.
         */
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

        @Override
        public int getLayoutRes() {
            return R.layout.history_item_layout;
        }

        @Override
        public MyViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new MyViewHolder(view, adapter);
        }

        @Override
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, final MyViewHolder holder, int position, List<Object> payloads) {

            // Stops RecyclerView from reusing this holder for another card. Without it, the list
            // height, adapter and hidden views set below could show up on a different day's card.
            holder.setIsRecyclable(false);
            holder.hs_card_title.setText(title);
            // type holds the colour text read from intensity.colour_int and must be in a form
            // Color.parseColor accepts, such as "#RRGGBB". When it is null, the header keeps its
            // layout colour.
            if(type!=null) holder.hs_title_cs.setBackgroundColor(Color.parseColor(type));

            // A cursor adapter needs a column named _id, so the query renames intensity_id to _id.
            // The view binder below fills all four views itself, reading kg, reps and pm from
            // columns 1, 2 and 3, so the order of the SELECT columns matters.
            String[] from = {"_id", "kg", "pv", "pm"};
            SQLiteDatabase myDB= new DataBaseHelper(getContext()).getWritableDatabase();
            // Returns the sets of this one calendar record for this exercise, in the order of
            // podhod._id.
            String query_podhods = "SELECT calendar.intensity_id AS _id, podhod.kg AS kg, podhod.povtor AS pv, " +
                    "podhod.podhod_pm AS pm FROM calendar " +
                    "JOIN podhod ON calendar._id = podhod.calendar_id " +
                    "WHERE calendar.exercise_id = ? AND calendar._id = ?" +
                    "ORDER BY podhod._id";
            // The values fill the two placeholders in order: the exercise id from the intent, then
            // this card's calendar id.
            String[] args_podhods = new String[] {getActivity().getIntent().getStringExtra("ex_id"), id};
            Cursor cursor = myDB.rawQuery(query_podhods, args_podhods);
            // The cursor is not closed here because the ListView adapter keeps reading from it. It
            // is closed in onDestroy.
            card_cursors.add(cursor);
            int[] to = new int[] {R.id.hs_lv_podhod, R.id.hs_lv_ves, R.id.hs_lv_povtor, R.id.hs_lv_pm};
            SimpleCursorAdapter card_adapter = new SimpleCursorAdapter(getContext(), R.layout.history_item_lv_layout, cursor, from, to);
            card_adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int i) {
                    switch (view.getId()) {
                        case R.id.hs_lv_podhod:
                            TextView hs_lv_podhod = (TextView) view;
                            // The set number comes from the row position, not from a column, so
                            // the first set shows 1.
                            hs_lv_podhod.setText(String.valueOf(cursor.getPosition()+1));
                            break;
                        case R.id.hs_lv_ves:
                            TextView hs_lv_ves = (TextView) view;
                            hs_lv_ves.setText(cursor.getString(1));
                            break;
                        case R.id.hs_lv_povtor:
                            TextView hs_lv_povtor = (TextView) view;
                            hs_lv_povtor.setText(cursor.getString(2));
                            break;
                        case R.id.hs_lv_pm:
                            TextView hs_lv_pm = (TextView) view;
                            hs_lv_pm.setText(cursor.getString(3));
                            break;
                    }
                    // Returning true tells the adapter this view is already filled, so its default
                    // binding is skipped.
                    return true;
                }
            });
            holder.hs_card_listview.setAdapter(card_adapter);
            myDB.close();

            // The card's ListView gets a fixed height of 20 dp per row, so every set shows inside
            // the card. For example, at density 2.0 one row is 40 px, and four sets make the list
            // 160 px tall.
            if(holder.hs_card_listview.getCount() > 0){
                ViewGroup.LayoutParams params = holder.hs_card_listview.getLayoutParams();
                int noofdpi = 20;
                final float scale = getContext().getResources().getDisplayMetrics().density;// this is the conversion factor for 20dip
                int pixels = Math.round(noofdpi * scale);
                params.height = pixels*holder.hs_card_listview.getCount();
                holder.hs_card_listview.setLayoutParams(params);
            }
            else{
                // A day with no sets hides both the set list and its header row.
                holder.hs_card_listview.setVisibility(View.GONE);
                holder.hs_card_listview_title.setVisibility(View.GONE);
            }

            //Long click opens the calendar page of this training day
            View.OnLongClickListener clicker = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The title is parsed with no time of day, so pos_date is midnight at the
                    // start of the card's date.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ParsePosition pos = new ParsePosition(0);
                    Date pos_date = sdf.parse(title, pos);
                    Date curr_date = Calendar.getInstance().getTime();
                    long difference = pos_date.getTime() - curr_date.getTime();
                    // Integer division truncates toward zero. At 15:00 today, a card from three
                    // days ago gives about -3.6 days, so -3. Today's card gives about -0.6, so 0.
                    // Tomorrow's card gives about +0.4, which also truncates to 0, so the next
                    // line adds 1 to make it 1.
                    Long daysBetween = difference / (1000*60*60*24);
                    if(difference>0) daysBetween = daysBetween + 1;
                    //calendar page index: day offset from today plus 5000
                    Integer position_cal = daysBetween.intValue() + ScrollingActivity.PAGE_START;
                    new ScrollingActivity();
                    ScrollingActivity.change_page(position_cal);
                    // Finishes the hosting activity right after asking ScrollingActivity to change
                    // page.
                    getActivity().finish();
                    return true;
                }
            };
            // The calendar icon and the coloured header share one handler, so a long press on
            // either opens the same day.
            holder.hs_calendar_button.setOnLongClickListener(clicker);
            holder.hs_title_cs.setOnLongClickListener(clicker);
        }
        @Override
        public boolean filter(String constraint) {
            // Only the title is lower-cased and trimmed; the constraint is used as given. A card
            // with a null title never matches.
            return title != null && title.toLowerCase().trim().contains(constraint);
        }
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

        /**
         * Holds the views of one card, looked up once when the holder is created.
         */
        class MyViewHolder extends ExpandableViewHolder {
            TextView hs_card_title;
            ListView hs_card_listview;
            ConstraintLayout hs_card_listview_title;
            ConstraintLayout hs_title_cs;
            ImageView hs_calendar_button;

            MyViewHolder(View view, FlexibleAdapter adapter) {
                super(view, adapter);
                hs_card_title = (TextView) view.findViewById(R.id.hs_card_title);
                hs_card_listview = (ListView) view.findViewById(R.id.hs_card_listview);
                hs_card_listview_title = (ConstraintLayout) view.findViewById(R.id.hs_card_listview_title);
                hs_title_cs = view.findViewById(R.id.hs_title_cs);
                hs_calendar_button = view.findViewById(R.id.hs_calendar_button);
            }
        }

    }

    /**
     * Builds the cards for the period, newest date first. The LEFT JOIN keeps records that have no
     * intensity row, which then get a null colour.
     */
    public List<IFlexible> max_tonnage_list(int day) {
        SQLiteDatabase myDB = new DataBaseHelper(getContext()).getWritableDatabase();
        String query = "SELECT calendar._id, DATE(calendar.training_date) AS date, calendar.intensity_id, intensity.colour_int FROM calendar " +
                "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                "WHERE calendar.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) ORDER BY date DESC";
        // The array order matches the placeholders: exercise id, start date, end date.
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(query, args);
        List<IFlexible> dayList = new ArrayList<>();
        int passed_calendar_id = 0;
        //add data from query to recyclerview adapter
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            // Skips a row only when its id equals the id of the row just before it, so duplicates
            // are removed only when they are next to each other. Because passed_calendar_id starts
            // at 0, a first row with id 0 would also be skipped.
            if(cursor.getInt(0)!=passed_calendar_id) {
                dayList.add(new HistoryItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                passed_calendar_id = cursor.getInt(0);
            }
        }
        cursor.close();
        myDB.close();
        return dayList;
    }

    /**
     * Turns a period code into a {ex_id, start, end} array of yyyy-MM-dd strings. Codes 1 to 4
     * give [today-30 or -90 or -180 or -364 days, today]. Code 5 first moves the calendar 100000
     * days ahead to get the end date, then goes back 200000 days, so the range is roughly today
     * ±100000 days. Any other code gives today as both start and end.
     */
    private String[] date_range(int day, String ex_id){
        Calendar curr_date_c = Calendar.getInstance();
        // The end date is taken before the calendar is shifted. Only code 5 replaces it
        // afterwards.
        String finish_date_s = df.format(curr_date_c.getTime());
        int finish_date_add = 0;
        switch (day){
            case 1:
                finish_date_add = -30;
                break;
            case 2:
                finish_date_add = -90;
                break;
            case 3:
                finish_date_add = -180;
                break;
            case 4:
                finish_date_add = -364;
                break;
            case 5:
                finish_date_add = -200000;
                curr_date_c.add(Calendar.DAY_OF_YEAR, 100000);
                finish_date_s = df.format(curr_date_c.getTime());
                break;
        }
        // For code 5 this shift starts from the date that was already moved forward, which is why
        // the step back is twice the step forward.
        curr_date_c.add(Calendar.DAY_OF_YEAR, finish_date_add);
        String start_date_s = df.format(curr_date_c.getTime());
        return new String[]{ex_id, start_date_s, finish_date_s};
    }



    /**
     * If the type matches no case, the empty BarData created here is returned, and the chart shows
     * no bars.
     */
    private BarData getData(int type, int day){
        BarData data = new BarData();
        switch (type){
            case 0:
                data = max_tonnage(day);
                break;
            case 1:
                data = max_ves(day);
                break;
            case 2:
                data = avg_ves(day);
                break;
            case 3:
                data = max_povtor(day);
                break;
            case 4:
                data = sum_podhodov(day);
                break;
            case 5:
                data = sum_povtorov(day);
                break;
            case 6:
                data = ex_record(day);
                break;
            case 7:
                data = max_pm(day);
                break;
            case 8:
                data = ot_intensity(day);
                break;
        }
        return data;
    }

    /**
     * One bar per training date, with height equal to the sum of kg × reps over that date's sets.
     * For example, sets of 50 kg × 10 and 60 kg × 8 give 500 + 480 = 980.
     */
    private BarData max_tonnage(int day){
        BarData data = new BarData();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The "#.##" pattern drops trailing zeros and keeps up to two decimals, so 980.0
                // shows as 980 and 12.5 as 12.5, each followed by the kg unit string.
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                return decimalFormat.format(value) + getString(R.string.kg_low_case);
            }
        };
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT SUM(kg * podhod.povtor), DATE(calendar.training_date), intensity.colour_int " +
                "FROM podhod " +
                "LEFT JOIN calendar ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY DATE(calendar.training_date)";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        String label = "label";
        // Each row becomes its own one-entry data set at x = i. The entry carries the raw date
        // string, which the bar click listener compares with card titles, and the set label is
        // what the x-axis formatter shows.
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                // If the date does not parse, label keeps the previous row's text, or "label" on
                // the first row.
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            // getInt drops any fractional part, so a sum of 980.5 is drawn as 980.
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            // The bar takes the day's intensity colour, or gm_back_def when the record has no
            // intensity.
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height equal to the heaviest kg lifted in any set that day.
     */
    private BarData max_ves(int day){
        BarData data = new BarData();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                return decimalFormat.format(value) + getString(R.string.kg_low_case);
            }
        };
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT max(podhod.kg), DATE(calendar.training_date), intensity.colour_int " +
                "FROM podhod " +
                "LEFT JOIN calendar ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY DATE(calendar.training_date)";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height equal to the mean kg of that day's sets rounded to a
     * whole number. For example, 40, 50 and 60 give 150 / 3 = 50. The inner join leaves out days
     * that have no sets.
     */
    private BarData avg_ves(int day){
        BarData data = new BarData();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                return decimalFormat.format(value) + getString(R.string.kg_low_case);
            }
        };
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 0) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY date " +
                "ORDER BY calendar.training_date";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height equal to the most reps done in a single set that day.
     */
    private BarData max_povtor(int day){
        BarData data = new BarData();
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT max(podhod.povtor) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY date " +
                "ORDER BY calendar.training_date";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        // Rep counts are whole numbers, so the label shows the value as an integer with no unit.
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        };
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height equal to the number of sets recorded that day.
     */
    private BarData sum_podhodov(int day){
        BarData data = new BarData();
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT COUNT(podhod._id) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY date " +
                "ORDER BY calendar.training_date";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        };
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height equal to the total reps across all of that day's
     * sets.
     */
    private BarData sum_povtorov(int day){
        BarData data = new BarData();
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT sum(podhod.povtor) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY date " +
                "ORDER BY calendar.training_date";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return String.valueOf((int)value);
            }
        };
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * Uses only sets whose best_pm flag is '1', one row per date. If a date has several such sets,
     * SQLite picks which row's podhod_pm is used.
     */
    private BarData ex_record(int day){
        BarData data = new BarData();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The float is added to the string without formatting, so a bar of 102 shows as
                // 102.0 followed by the kg unit.
                return value + getString(R.string.kg_low_case);
            }
        };
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql = "SELECT podhod.podhod_pm AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.best_pm = '1' AND podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY date " +
                "ORDER BY calendar.training_date";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height equal to the highest podhod_pm that day.
     */
    private BarData max_pm(int day){
        BarData data = new BarData();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                return decimalFormat.format(value) + getString(R.string.kg_low_case);
            }
        };
        Context context = getContext();
        SQLiteDatabase myDB = new DataBaseHelper(context).getReadableDatabase();
        String sql =
                "SELECT * FROM (SELECT max(CAST(podhod.podhod_pm AS REAL)) AS data, DATE(calendar.training_date) AS date, intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON calendar._id = podhod.calendar_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE podhod.exercise_id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) GROUP BY date " +
                "ORDER BY calendar.training_date) " +
                "WHERE data NOT NULL";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor cursor = myDB.rawQuery(sql, args);
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for(int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            try {
                cal.setTime(df.parse(cursor.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, cursor.getInt(0), cursor.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!cursor.isNull(2)) dataSet.setColor(Color.parseColor(cursor.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        cursor.close();
        myDB.close();
        return data;
    }

    /**
     * One bar per training date, with height taken from the average calculated_pm of that day's
     * sets, rounded to one decimal in SQL. Sets whose calculated_pm is null or empty are left out
     * of the average.
     */
    private BarData ot_intensity(int day){
        final BarData data = new BarData();
        ValueFormatter custom_bar = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // The float is appended to "%" without formatting, so a bar of 72 shows as 72.0%.
                return value + "%";
            }
        };
        Context context = getContext();
        SQLiteDatabase db = new DataBaseHelper(context).getReadableDatabase();
        String query = "SELECT ROUND(AVG(podhod.calculated_pm), 1) || '' AS es, DATE(calendar.training_date), intensity.colour_int as color " +
                "FROM calendar " +
                "JOIN podhod ON podhod.calendar_id = calendar._id " +
                "JOIN exercise ON exercise._id = calendar.exercise_id " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "WHERE exercise._id = ? AND DATE(calendar.training_date) " +
                "BETWEEN DATE(?) AND DATE(?) AND podhod.calculated_pm NOT NULL AND " +
                "podhod.calculated_pm <> '' GROUP BY DATE(calendar.training_date) " +
                "ORDER BY calendar.training_date";
        String[] args = date_range(day, getActivity().getIntent().getStringExtra("ex_id"));
        Cursor c = db.rawQuery(query, args);
        Calendar cal = Calendar.getInstance();
        String label = "label";
        for(int i = 0; i < c.getCount(); i++){
            c.moveToNext();
            try {
                cal.setTime(df.parse(c.getString(1)));
                label = dfs.format(cal.getTime());
            } catch (ParseException e) {}
            List<BarEntry> barEntries2 = new ArrayList<>();
            barEntries2.add(new BarEntry(i, c.getInt(0), c.getString(1)));
            BarDataSet dataSet = new BarDataSet(barEntries2, label);
            if(!c.isNull(2)) dataSet.setColor(Color.parseColor(c.getString(2)));
            else dataSet.setColor(getResources().getColor(R.color.gm_back_def));
            dataSet.setValueTextSize(12f);
            dataSet.setValueTypeface(Typeface.DEFAULT_BOLD);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueTextColor(Color.WHITE);
            dataSet.setValueFormatter(custom_bar);
            data.addDataSet(dataSet);
        }
        c.close();
        db.close();
        return data;
    }

    //change localization
    Resources getLocalizedResources(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sharedPreferences.getString ("SELECTED_LANGUAGE", "en");
        Locale desiredLocale = new Locale(lang);
        Configuration conf = context.getResources().getConfiguration();
        Configuration tempConfiguration = new Configuration(conf);
        tempConfiguration.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(tempConfiguration);
        return localizedContext.getResources();
    }
    /**
     * Reads the same saved language as getLocalizedResources but changes the configuration in
     * place, first for the fragment's Resources and then for the attached context's Resources. It
     * is called from onCreate, where getContext() is already set.
     */
    private void setApplicationLanguage(){
        Context context = getContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sharedPreferences.getString ("SELECTED_LANGUAGE", "en");
        Resources activityRes = getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale newLocale = new Locale(lang);
        activityConf.setLocale(newLocale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());
        Resources applicationRes = context.getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(newLocale);
        applicationRes.updateConfiguration(applicationConf,
                applicationRes.getDisplayMetrics());
    }
}
