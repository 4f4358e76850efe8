package com.galvavia.regym;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.Payment;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.github.deweyreed.scrollhmspicker.ScrollHmsPicker;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Main screen. Many fields are static and are reassigned on every onCreate, so other classes
 * always reach the views, handler and helpers of the most recently created instance.
 */
public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {
    SharedPreferences sharedPreferences;
    View inc;
    /**
     * Elapsed milliseconds of the dashboard chronometer. It is updated on each tick and mirrored
     * to TIMER_COUNT.
     */
    static long elapsedMillis = 0;
    static String TAG = "ReGYM";
    static LineChart line_chart;
    ArrayList<Integer> pid_list;
    ArrayList<Integer> did_list;
    static Calendar timer_calendar_start;
    static Calendar timer_calendar_stop;
    public ViewFlipper flipperBody;
    static public FragmentManager fm;
    static public Context mctx;
    static public DataBaseHelper static_dbh;
    static String squeryDate;
    static List<CopyDayItem> copyDayItemListlist;
    static FloatingActionButton fab, fab_trn, fab_cat;
    /**
     * Fab menu offsets in pixels, derived from the display density in onCreate.
     */
    static int fab_x, fab_y, fab_tx, fab_ty;
    static InputMethodManager mInputMethodManager;
    public static Payment payment;
    static BillingClient mBillingClient;

    static ConstraintLayout info_lay;
    ConstraintLayout graph_lay, body_lay, r_chart_layout;
    ConstraintLayout calendar_l;
    private static ImageView down_left_graph,top_right_graph,down_right_graph,midle_left_graph,down_left_hammer,top_right_hammer,midle_right_graph,down_right_hammer,midle_right_hammer,midle_left_hammer;
    static Application application;


    Integer start_date, start_date_cal;
    int day_old;
    ViewPager cal_pager;
    private static ViewPager pager;
    private static PagerAdapter pagerAdapter;
    PagerAdapter cal_adapter;
    private PagerAdapter pagerAdapterTag;
    ImageButton info_button, graph_button,r_detais_button,r_graph_button,pause_timer_button,
            auto_timer_button, bell_timer_button, start_timer_button, end_timer_button,
            start_stimer_button,minus_stimer_button,plus_stimer_button,cancel_stimer_button;
    ImageView iv_front, iv_back;
    private ImageView sel_left,sel_right;

    SimpleDateFormat dateFormat,dateFormat_normal;
    String queryDate, queryDate_normal;
    TextView t_10_12;
    TextView d_1_2, d_2_2, d_3_2, d_4_6,d_5_6, d_6_6,d_7_11,d_8_11,d_9_11,d_10_12,d_11_12,d_12_12,d_13_14,d_14_14,d_15_14,d_16_30,d_17_30,d_18_30;
    ProgressBar pb_1_2, pb_2_2, pb_3_2, pb_4_6,pb_5_6, pb_6_6,pb_7_11,pb_8_11,pb_9_11,pb_10_12,pb_11_12,pb_12_12,pb_13_14,pb_14_14,pb_15_14,pb_16_30,pb_17_30,pb_18_30;
    static TextView value_top_left,value_midle_left,value_down_left,value_top_right,value_midle_right,value_down_right;
    static ConstraintLayout top_left,midle_left,down_left,top_right,midle_right,down_right;
    TextView add_30,remove_30,main_timer_text,main_timer_title,main_timer_circle_title;
    DrawerLayout drl;
    View.OnClickListener pause_timer_listener;
    AppBarLayout app_bar;
    ConstraintLayout small_timer_layout,main_timer_layout,layer_picker,layer_timer;
    ProgressBar main_timer_view;
    ScrollHmsPicker scrollHmsPicker;

    private int selected;

    static Handler handler;

    static int display_width, display_height;

    static Chronometer dashboardTimer;
    static long currentBase;

    static Integer PAGE_START = 5000;

    RadarChart mChart;
    NestedScrollView nsview;

    static int colorGreen;
    static int colorYellow;
    static int colorRed;
    /**
     * The single rest countdown. Pause cancels it when it exists.
     */
    static CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstLaunch();

        String language = sharedPreferences.getString("SELECTED_LANGUAGE","en");
        setApplicationLanguage(language);

        setContentView(R.layout.activity_scrolling);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The copy-day source date is cleared on every creation, so a copy never carries over from
        // an earlier session.
        sharedPreferences.edit().putString("COPY_DAY_FROM_DATE","").apply();

        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (!sharedPreferences.contains("SELECTED_LANGUAGE")) {
            String current_lang = Locale.getDefault().getLanguage().toLowerCase();

            sharedPreferences.edit().putString("SELECTED_LANGUAGE",current_lang).apply();
        }

        if (!sharedPreferences.contains("CATALOG_REFRESH")) {
            sharedPreferences.edit().putBoolean("CATALOG_REFRESH",false).apply();
        }
        mctx = getBaseContext();
        application = getApplication();
        mChart = findViewById(R.id.r_chart);

        colorRed = getResources().getColor(R.color.gm_primary_color);
        colorYellow = getResources().getColor(R.color.gm_secondary_color);
        colorGreen = getResources().getColor(R.color.gm_other_color);

        if (!sharedPreferences.contains("WORK_SHOW_TONNAGE")) {
            editor.putBoolean("WORK_SHOW_TONNAGE", false);
            editor.putBoolean("WORK_SHOW_WEITH", false);
            editor.putBoolean("WORK_SHOW_PODHOD", false);
            editor.putBoolean("WORK_SHOW_POVTOR", false);
            editor.putBoolean("WORK_SHOW_INTENS", false);
            editor.putBoolean("PODHOD_SHOW_GRAPH", false);
            editor.putString("SETTINGS_SEX", "male");
            editor.putInt("NOW_VIEW", 1);
            editor.putBoolean("AUTOSAVE_DATABASE_LOCAL", false);
            editor.putBoolean("AUTOSAVE_DATABASE_GDRIVE", false);
            editor.putString("AUTOSAVE_DATABASE_DATE_LOCAL", "");
            editor.putString("AUTOSAVE_DATABASE_DATE_GDRIVE", "");
            editor.putInt("SELECTED_PROGRAMM", 0);
        }

        if (!sharedPreferences.contains("PURCASHE_WINDOW_COUNTER")) {
            editor.putLong("PURCASHE_WINDOW_COUNTER", 0);
        }
        if (!sharedPreferences.contains("HISTORY_SELECTED_DAY")) {
            editor.putInt("HISTORY_SELECTED_DAY", 0);
        }

        if (!sharedPreferences.contains("SHOW_TIMER_NOTIFY")) {
            editor.putBoolean("SHOW_TIMER_NOTIFY", true);
        }
        if (!sharedPreferences.contains("SHOW_PHOTO_ON_MAIN_SCREEN")) {
            editor.putBoolean("SHOW_PHOTO_ON_MAIN_SCREEN", false);
        }
        if (!sharedPreferences.contains("SHOW_INTENS_ON_HISTORY_ITEM")) {
            editor.putBoolean("SHOW_INTENS_ON_HISTORY_ITEM", true);
        }

        // Rest timer totals and progress are in milliseconds. The exercise id is stored as a
        // String.
        if (!sharedPreferences.contains("TIMER_REST_PROGRESS")) {
            editor.putInt("TIMER_REST_TOTAL_TIME", 0);
            editor.putInt("TIMER_REST_PROGRESS", 0);
            editor.putString("TIMER_REST_EXERCISE", "0");
            editor.putBoolean("TIMER_REST_STARTED", false);
            editor.putBoolean("TIMER_REST_VIBRATE", false);
            editor.putBoolean("TIMER_REST_SOUND", false);
            editor.putBoolean("TIMER_REST_PRE_SOUND", true);
            editor.putBoolean("TIMER_REST_ALLWAYS_ON", false);
            editor.putBoolean("TIMER_REST_PAUSED", false);
            editor.putBoolean("TIMER_REST_FINISH", false);
            editor.putBoolean("TIMER_REST_AUTO_ON", false);
            editor.putBoolean("TIMER_REST_SHOW_ALWAYS_ON", false);
            editor.putString("TIMER_REST_FINISHED_EXERCISE", "0");
        }

        // TIMER_COUNT holds the dashboard timer in milliseconds.
        if (!sharedPreferences.contains("TIMER_COUNT")) {
            editor.putLong("TIMER_COUNT", 0);
            editor.putBoolean("TIMER_STARTED", false);
            editor.putBoolean("TIMER_STOPED", false);
            editor.putString("TIMER_STARTED_DATE", "");
        }

        // настройки измерений
        if (!sharedPreferences.contains("MEASURE_WEIGHT")) {
            editor.putBoolean("MEASURE_WEIGHT", true);
            editor.putBoolean("MEASURE_FAT", true);
            editor.putBoolean("MEASURE_NECK", false);
            editor.putBoolean("MEASURE_CHEST", false);
            editor.putBoolean("MEASURE_SHOULDER", false);
            editor.putBoolean("MEASURE_BICEPS_LEFT", true);
            editor.putBoolean("MEASURE_BICEPS_RIGHT", true);
            editor.putBoolean("MEASURE_FOREARM_LEFT", false);
            editor.putBoolean("MEASURE_FOREARM_RIGHT", false);
            editor.putBoolean("MEASURE_WRIST_LEFT", false);
            editor.putBoolean("MEASURE_WRIST_RIGHT", false);
            editor.putBoolean("MEASURE_WAIST", false);
            editor.putBoolean("MEASURE_PELVIS", false);
            editor.putBoolean("MEASURE_HIP_LEFT", true);
            editor.putBoolean("MEASURE_HIP_RIGHT", true);
            editor.putBoolean("MEASURE_SHIN_LEFT", false);
            editor.putBoolean("MEASURE_SHIN_RIGHT", false);
            editor.putBoolean("MEASURE_BICEPS_LEFT_FREE", false);
            editor.putBoolean("MEASURE_BICEPS_RIGHT_FREE", false);



            // Positions set the display order of measurements, 1 to 19. The free biceps entries
            // take 8 and 9, between right biceps (7) and left forearm (10).
            editor.putInt("MEASURE_WEIGHT_POSITION", 1);
            editor.putInt("MEASURE_FAT_POSITION", 2);
            editor.putInt("MEASURE_NECK_POSITION", 3);
            editor.putInt("MEASURE_CHEST_POSITION", 4);
            editor.putInt("MEASURE_SHOULDER_POSITION", 5);
            editor.putInt("MEASURE_BICEPS_LEFT_POSITION",   6);
            editor.putInt("MEASURE_BICEPS_RIGHT_POSITION",  7);
            editor.putInt("MEASURE_FOREARM_LEFT_POSITION",  10);
            editor.putInt("MEASURE_FOREARM_RIGHT_POSITION", 11);
            editor.putInt("MEASURE_WRIST_LEFT_POSITION",    12);
            editor.putInt("MEASURE_WRIST_RIGHT_POSITION",   13);
            editor.putInt("MEASURE_WAIST_POSITION",      14);
            editor.putInt("MEASURE_PELVIS_POSITION",     15);
            editor.putInt("MEASURE_HIP_LEFT_POSITION",      16);
            editor.putInt("MEASURE_HIP_RIGHT_POSITION",     17);
            editor.putInt("MEASURE_SHIN_LEFT_POSITION",     18);
            editor.putInt("MEASURE_SHIN_RIGHT_POSITION",    19);

            editor.putInt("MEASURE_BICEPS_LEFT_FREE_POSITION",    8);
            editor.putInt("MEASURE_BICEPS_RIGHT_FREE_POSITION",   9);
        }

        // Details and their notify flag are forced off on every creation. This matches the pager
        // starting with pagerAdapter and the details button starting dimmed.
        editor.putBoolean("WORK_SHOW_DETAILS_NOTIFY", false);
        editor.putBoolean("WORK_SHOW_DETAILS", false);


        editor.apply();

        SharedPreferences.Editor editor3 = sharedPreferences.edit();


        if (!sharedPreferences.contains("SETTINGS_SEX")) {
            editor3.putString("SETTINGS_SEX","male");
            editor3.apply();
        }

        app_bar = findViewById(R.id.app_bar);

        dashboardTimer = findViewById(R.id.value_top_left_timer);

        nsview = findViewById(R.id.nest_scroll);

        inc = findViewById(R.id.include_items);

        toolbar = findViewById(R.id.m_tool);

        toolbar.setTitle(R.string.app_name);

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setIcon(R.drawable.menu_lines);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sel_left = findViewById(R.id.tab_select_left);
        sel_right = findViewById(R.id.tab_select_right);
        selected = 1;
        flipperBody = findViewById(R.id.body_flipper);
        start_date = 1;
        start_date_cal = 1;
        day_old = 777;


        fab_cat = findViewById(R.id.fab_cat);

        fab_trn = findViewById(R.id.fab_trn);

        fab = findViewById(R.id.fab);

        // Converts a 40 dp button size to pixels for the fab menu offsets. At density 2.0 that is
        // 80 px, giving fab_x 32 and fab_y 116. The x and y values are swapped for fab_tx and
        // fab_ty.
        float fab_buton_size = 40;
        float scal  = mctx.getResources().getDisplayMetrics().density;
        double fab_buton_size_sp = Math.round(scal * fab_buton_size);

        fab_x = (int) (0.4 * fab_buton_size_sp);
        fab_y = (int) (fab_buton_size_sp * 1.45);

        fab_ty = fab_x;
        fab_tx = fab_y;

        static_dbh = new DataBaseHelper(this.getApplicationContext());
        View.OnClickListener onFab = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is collapsed with hide_fab before any catalog is opened. Both catalogs
                // receive the pager position as "page", and only TagCatalog also receives "date".
                if (view.getId() == R.id.fab) {
                    hide_fab(true,mctx);
                } else if (view.getId() == R.id.fab_cat) {

                    Context context = ScrollingActivity.this.getBaseContext();
                    Intent intent = new Intent(context, TagCatalog.class);
                    intent.putExtra("page", pager.getCurrentItem());
                    intent.putExtra("date",queryDate);
                    hide_fab(true,mctx);
                    startActivity(intent);
                } else if (view.getId() == R.id.fab_trn) {

                    Context context = ScrollingActivity.this.getBaseContext();
                    Intent intent = new Intent(context, ProgramsCatalog.class);
                    intent.putExtra("page", pager.getCurrentItem());

                    hide_fab(true,mctx);
                    startActivity(intent);
                }
            }

        };

        fab.setOnClickListener(onFab);
        fab_cat.setOnClickListener(onFab);
        fab_trn.setOnClickListener(onFab);


        DataBaseHelper myDbHelper = new DataBaseHelper(this.getApplicationContext());
        try {
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
        }

        pager = findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        pagerAdapterTag = new MyTagFragmentPagerAdapter(getSupportFragmentManager());


        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(PAGE_START);
        
        
        pid_list = new ArrayList<>();
        tid_list = new ArrayList<>();
        did_list = new ArrayList<>();

        flipperBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeLeft();
            }
        });


        cal_pager = findViewById(R.id.cal_pager);
        cal_adapter = new CalPagerAdapter(getSupportFragmentManager());
        cal_pager.setAdapter(cal_adapter);
        cal_pager.setCurrentItem(10000);

        // Locale.US keeps the digits and separators fixed whatever the device language is.
        // queryDate uses yyyy-MM-dd, and squeryDate is a static copy that other classes can read.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateFormat_normal = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();

        queryDate = dateFormat.format(calendar.getTime());
        queryDate_normal = dateFormat_normal.format(calendar.getTime());

        squeryDate = queryDate;

        info_button = findViewById(R.id.button_sum);
        r_graph_button = findViewById(R.id.button_r_graph);
        r_detais_button = findViewById(R.id.button_r_details);
        graph_button = findViewById(R.id.button_graph);

        value_top_left = findViewById(R.id.value_top_left);
        value_midle_left = findViewById(R.id.value_midle_left);
        value_down_left = findViewById(R.id.value_down_left);

        value_top_right = findViewById(R.id.value_top_right);
        value_midle_right = findViewById(R.id.value_midle_right);
        value_down_right = findViewById(R.id.value_down_right);

        top_left = findViewById(R.id.top_left);
        midle_left = findViewById(R.id.midle_left);
        down_left = findViewById(R.id.down_left);

        top_right = findViewById(R.id.top_right);
        midle_right = findViewById(R.id.midle_right);
        down_right = findViewById(R.id.down_right);

        midle_left_hammer = findViewById(R.id.midle_left_hammer);
        midle_left_graph = findViewById(R.id.midle_left_graph);
        down_left_hammer = findViewById(R.id.down_left_hammer);
        down_left_graph = findViewById(R.id.down_left_graph);

        top_right_hammer = findViewById(R.id.top_right_hammer);
        top_right_graph = findViewById(R.id.top_right_graph);
        midle_right_graph = findViewById(R.id.midle_right_graph);
        down_right_hammer = findViewById(R.id.down_right_hammer);
        down_right_graph = findViewById(R.id.down_right_graph);
        midle_right_hammer = findViewById(R.id.midle_right_hammer);

        pb_1_2 = findViewById(R.id.pb_1_2);
        // Bars 1-3, 7-9 and 13-15 are turned 180 degrees so they fill from the opposite side. 4-6,
        // 10-12 and 16-18 keep their default direction.
        pb_1_2.setRotation(180);
        pb_2_2 = findViewById(R.id.pb_2_2);
        pb_2_2.setRotation(180);
        pb_3_2 = findViewById(R.id.pb_3_2);
        pb_3_2.setRotation(180);
        pb_4_6 = findViewById(R.id.pb_4_6);
        pb_5_6 = findViewById(R.id.pb_5_6);
        pb_6_6 = findViewById(R.id.pb_6_6);

        pb_7_11 = findViewById(R.id.pb_7_11);
        pb_7_11.setRotation(180);
        pb_8_11 = findViewById(R.id.pb_8_11);
        pb_8_11.setRotation(180);
        pb_9_11 = findViewById(R.id.pb_9_11);
        pb_9_11.setRotation(180);
        pb_10_12 = findViewById(R.id.pb_10_12);
        pb_11_12 = findViewById(R.id.pb_11_12);
        pb_12_12 = findViewById(R.id.pb_12_12);
        pb_13_14 = findViewById(R.id.pb_13_14);
        pb_13_14.setRotation(180);
        pb_14_14 = findViewById(R.id.pb_14_14);
        pb_14_14.setRotation(180);
        pb_15_14 = findViewById(R.id.pb_15_14);
        pb_15_14.setRotation(180);
        pb_16_30 = findViewById(R.id.pb_16_30);
        pb_17_30 = findViewById(R.id.pb_17_30);
        pb_18_30 = findViewById(R.id.pb_18_30);

        // Tags "1" to "18" number the bars in layout order.
        pb_1_2.setTag("1");
        pb_2_2.setTag("2");
        pb_3_2.setTag("3");

        pb_4_6.setTag("4");
        pb_5_6.setTag("5");
        pb_6_6.setTag("6");

        pb_7_11.setTag("7");
        pb_8_11.setTag("8");
        pb_9_11.setTag("9");

        pb_10_12.setTag("10");
        pb_11_12.setTag("11");
        pb_12_12.setTag("12");

        pb_13_14.setTag("13");
        pb_14_14.setTag("14");
        pb_15_14.setTag("15");

        pb_16_30.setTag("16");
        pb_17_30.setTag("17");
        pb_18_30.setTag("18");

        t_1_2 = findViewById(R.id.t_1_2);
        t_2_2 = findViewById(R.id.t_2_2);
        t_3_2 = findViewById(R.id.t_3_2);

        t_4_6 = findViewById(R.id.t_4_6);
        t_5_6 = findViewById(R.id.t_5_6);
        t_6_6 = findViewById(R.id.t_6_6);

        t_7_11 = findViewById(R.id.t_7_11);
        t_8_11 = findViewById(R.id.t_8_11);
        t_9_11 = findViewById(R.id.t_9_11);

        t_10_12 = findViewById(R.id.t_10_12);
        t_11_12 = findViewById(R.id.t_11_12);
        t_12_12 = findViewById(R.id.t_12_12);

        t_13_14 = findViewById(R.id.t_13_14);
        t_14_14 = findViewById(R.id.t_14_14);
        t_15_14 = findViewById(R.id.t_15_14);

        t_16_30 = findViewById(R.id.t_16_30);
        t_17_30 = findViewById(R.id.t_17_30);
        t_18_30 = findViewById(R.id.t_18_30);

        d_1_2 = findViewById(R.id.d_1_2);
        d_2_2 = findViewById(R.id.d_2_2);
        d_3_2 = findViewById(R.id.d_3_2);

        d_4_6 = findViewById(R.id.d_4_6);
        d_5_6 = findViewById(R.id.d_5_6);
        d_6_6 = findViewById(R.id.d_6_6);
        d_7_11 = findViewById(R.id.d_7_11);
        d_8_11 = findViewById(R.id.d_8_11);
        d_9_11 = findViewById(R.id.d_9_11);
        d_10_12 = findViewById(R.id.d_10_12);
        d_11_12 = findViewById(R.id.d_11_12);
        d_12_12 = findViewById(R.id.d_12_12);
        d_13_14 = findViewById(R.id.d_13_14);
        d_14_14 = findViewById(R.id.d_14_14);
        d_15_14 = findViewById(R.id.d_15_14);
        d_16_30 = findViewById(R.id.d_16_30);
        d_17_30 = findViewById(R.id.d_17_30);
        d_18_30 = findViewById(R.id.d_18_30);

        fm = getSupportFragmentManager();
        mInputMethodManager = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);


        body_lay = findViewById(R.id.body_layout);
        info_lay = findViewById(R.id.info_layout);
        graph_lay = findViewById(R.id.graph_layout);
        r_chart_layout = findViewById(R.id.r_chart_layout);

        calendar_l = findViewById(R.id.cal_layout);

        line_chart = findViewById(R.id.line_chart);

        main_timer_layout = findViewById(R.id.main_timer_layout);

        layer_picker = findViewById(R.id.layer_picker);
        layer_timer = findViewById(R.id.layer_timer);

        main_timer_view = findViewById(R.id.main_timer_view);
        start_timer_button = findViewById(R.id.start_timer_button);
        pause_timer_button = findViewById(R.id.pause_timer_button);
        stop_timer_button = findViewById(R.id.stop_timer_button);
        end_timer_button = findViewById(R.id.end_timer_button);
        main_timer_text = findViewById(R.id.main_timer_text);

        scrollHmsPicker = findViewById(R.id.scrollHmsPicker);

        auto_timer_button = findViewById(R.id.auto_timer_button);
        bell_timer_button = findViewById(R.id.bell_timer_button);
        sun_timer_button = findViewById(R.id.sun_timer_button);
        add_30 = findViewById(R.id.add_30);
        remove_30 = findViewById(R.id.remove_30);
        total_text = findViewById(R.id.total_text);
        main_timer_title = findViewById(R.id.main_timer_title);
        main_timer_circle_title = findViewById(R.id.main_timer_circle_title);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.button_sum:
                        checkButtonOff();
                        // Works as a toggle. When now_visible_layput is 2 the body is shown again,
                        // otherwise the dashboard is shown.
                        if (now_visible_layput == 2) {
                            info_button.setAlpha((float) 0.3);
                            visible_body();
                        } else {
                            info_button.setAlpha((float) 1.0);
                            visible_dashboard();
                        }
                        view_balancer(mctx);
                        break;

                    case R.id.button_graph:
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        if (sharedPreferences.getBoolean("PODHOD_SHOW_GRAPH", false)) {
                            editor.putBoolean("PODHOD_SHOW_GRAPH", false);
                            visible_graph_down(false);
                        } else {
                            editor.putBoolean("PODHOD_SHOW_GRAPH", true);
                            visible_graph_down(true);
                        }
                        editor.apply();
                        view_balancer(mctx);
                        break;
                    case R.id.button_r_details:

                        SharedPreferences.Editor editor2 = sharedPreferences.edit();

                        // setAdapter moves the pager back to the adapter's first page. The current
                        // position is saved first and restored after each swap.
                        int id = pager.getCurrentItem();
                        if (sharedPreferences.getBoolean("WORK_SHOW_DETAILS", false)) {
                            pager.setAdapter(pagerAdapter);
                            // The plain adapter pairs with WORK_SHOW_DETAILS false and a dimmed
                            // button. The tag adapter pairs with true and full opacity.
                            pager.setCurrentItem(id);
                            editor2.putBoolean("WORK_SHOW_DETAILS", false);
                            view.setAlpha((float) 0.3);
                        } else {
                            pager.setAdapter(pagerAdapterTag);
                            pager.setCurrentItem(id);
                            editor2.putBoolean("WORK_SHOW_DETAILS", true);
                            view.setAlpha((float) 1.0);
                        }
                        editor2.apply();
                        paintBodyFromHandler();

                        break;

                    case R.id.button_r_graph:
                        checkButtonOff();
                        // Same toggle for the graph view, keyed on the value 4.
                        if (now_visible_layput == 4)  {
                            visible_body();
                            view.setAlpha((float) 0.3);
                        } else {
                            visible_graph();
                            view.setAlpha((float) 1.0);
                        }
                        view_balancer(mctx);
                        break;
                }
            }
        };

        // Alpha 0.3 marks a toggle as off and 1.0 as on. Every toggle button in this class follows
        // that rule.
        info_button.setAlpha((float) 0.3);
        graph_button.setAlpha((float) 0.3);
        r_detais_button.setAlpha((float) 0.3);
        r_graph_button.setAlpha((float) 0.3);

        info_button.setOnClickListener(onClick);
        graph_button.setOnClickListener(onClick);
        r_graph_button.setOnClickListener(onClick);
        r_detais_button.setOnClickListener(onClick);

        iv_front = findViewById(R.id.body_front);
        iv_back = findViewById(R.id.body_back);
        // Any value other than "male" loads the girl drawables.
        if (sharedPreferences.getString("SETTINGS_SEX", "male").equals("male")) {
            v_front = new VectorChildFinder(this, R.drawable.body_front, iv_front);
            v_back = new VectorChildFinder(this, R.drawable.body_back, iv_back);
        } else {
            v_front = new VectorChildFinder(this, R.drawable.body_front_girl, iv_front);
            v_back = new VectorChildFinder(this, R.drawable.body_back_girl, iv_back);
        }


        // 1/2: redrawn front/back body image, 3: progress bars only,
        // 4: open the rest timer for an item, 5: auto-start the rest timer for an item
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // The Handler was built on the main thread in onCreate, so these cases run on the
                // UI thread and may touch views directly.
                switch (message.what) {
                    case 1:
                        ImageView obj = (ImageView) message.obj;
                        iv_front.setImageDrawable(obj.getDrawable());
                        iv_front.invalidate();
                        setProgressBars();

                        break;
                    case 2:
                        ImageView obj2 = (ImageView) message.obj;
                        iv_back.setImageDrawable(obj2.getDrawable());
                        iv_back.invalidate();
                        setProgressBars();
                        break;
                    case 3:
                        setProgressBars();
                        break;
                    case 4:
                        // message.obj must be an int[] of at least four values: exercise, type,
                        // work, intensity id. Index 1 is type and index 2 is work, which is the
                        // reverse of the argument order of setDefaultTimerValue and
                        // startTimerFromItem.
                        int array[] = (int[]) message.obj;

                        String set_exerc = String.valueOf(array[0]);
                        int set_type = array[1];
                        int set_work = array[2];
                        String set_intens_id = String.valueOf(array[3]);

                        sharedPreferences.edit().putString("TIMER_REST_EXERCISE", set_exerc).apply();
                        sharedPreferences.edit().putInt("TIMER_REST_WORK", set_work).apply();
                        // The intensity id was an int turned into a String above, so parseInt here
                        // always succeeds.
                        sharedPreferences.edit().putInt("TIMER_REST_INTENS_ID", Integer.parseInt(set_intens_id)).apply();
                        sharedPreferences.edit().putInt("TIMER_REST_INTENS_TYPE", set_type).apply();

                        app_bar.setExpanded(true, true);

                        openTimer();
                        setDefaultTimerValue(set_exerc, set_work, set_type, set_intens_id);
                        calendarLayoutHide();

                        break;
                    case 5:
                        int array2[] = (int[]) message.obj;

                        String set_exerc2 = String.valueOf(array2[0]);
                        int set_type2 = array2[1];
                        int set_work2 = array2[2];
                        String set_intens_id2 = String.valueOf(array2[3]);

                        sharedPreferences.edit().putString("TIMER_REST_EXERCISE", set_exerc2).apply();
                        sharedPreferences.edit().putInt("TIMER_REST_WORK", set_work2).apply();
                        sharedPreferences.edit().putInt("TIMER_REST_INTENS_ID", Integer.parseInt(set_intens_id2)).apply();
                        sharedPreferences.edit().putInt("TIMER_REST_INTENS_TYPE", set_type2).apply();
                        // Auto-start happens only when checkOrSetAuto(false) returns true.
                        // Progress is reset to 0 first, so the new run starts from the beginning.
                        if(checkOrSetAuto(false))  {
                            sharedPreferences.edit().putInt("TIMER_REST_PROGRESS", 0).apply();
                            startTimerFromItem(set_exerc2, set_work2, set_type2, set_intens_id2);
                        }
                        calendarLayoutHide();

                        break;
                }

                return false;
            }
        });


        small_timer_layout = findViewById(R.id.small_timer_layout);
        small_timer_layout.setVisibility(View.GONE);

        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // -1 means the range has not been measured yet. It is captured once, on the first
            // offset change while the rest timer runs, and is never re-read afterwards.
            int scrollRange = -1; //Initialize scrollrange

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and negative values while collapsing.
                // Negating gives 0 up to the total scroll range.
                verticalOffset = verticalOffset * (-1);
                if(sharedPreferences.getBoolean("TIMER_REST_STARTED", false)) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }

                    if(sharedPreferences.getBoolean("TIMER_REST_SHOW_ALWAYS_ON",false)){
                        small_timer_layout.setVisibility(View.VISIBLE);
                        small_timer_layout.setAlpha((float) 1.0);
                        toolbar.setAlpha((float) 0.0);
                    } else{
                        if (verticalOffset > (scrollRange / 2)) {
                            small_timer_layout.setVisibility(View.VISIBLE);
                            // Fades the small timer in over the upper half of the collapse. With
                            // scrollRange 400, an offset of 300 gives (1 - 200/300) * 2 ≈ 0.67,
                            // and a full collapse of 400 gives 1.0. verticalOffset is above zero
                            // here, so the division is defined.
                            float alpha = (float) ((float) 1 - (((float) scrollRange / 2) / verticalOffset)) * 2;
                            small_timer_layout.setAlpha(alpha);
                            toolbar.setAlpha((float) 0.0);
                        } else {
                            small_timer_layout.setAlpha((float) 0.0);
                            small_timer_layout.setVisibility(View.GONE);
                            toolbar.setAlpha((float) 1.0);
                        }
                    }
                }else{
                    if(!sharedPreferences.getBoolean("TIMER_REST_FINISH", false)) {
                        small_timer_layout.setVisibility(View.GONE);
                        toolbar.setAlpha((float) 1.0);
                    }else{
                        Log.d(TAG, "onOffsetChanged: "+ verticalOffset);
                        // While scrollRange is still -1, -1 / 2 is 0 in integer division, so this
                        // test cannot pass and nothing is hidden.
                        if (verticalOffset < (scrollRange / 2)) {
                            if(!sharedPreferences.getBoolean("TIMER_REST_SHOW_ALWAYS_ON", false)) {
                                small_timer_layout.setVisibility(View.GONE);
                                toolbar.setAlpha((float) 1.0);
                            }
                        }
                    }
                }
            }
        });


        drl = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drl != null) drl.openDrawer(Gravity.START);
            }}
        );

        // Restores the keep-screen-on state at startup. The sun button below changes the
        // preference and the flag together.
        if(sharedPreferences.getBoolean("TIMER_REST_ALLWAYS_ON", false)){
            drl.setKeepScreenOn(true);
        }

        visible_graph_down(sharedPreferences.getBoolean("PODHOD_SHOW_GRAPH", false));


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        display_width = size.x;
        display_height = size.y;

        timer_calendar_start = Calendar.getInstance();
        timer_calendar_stop = Calendar.getInstance();

        dashboardTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer cArg) {

                elapsedMillis = SystemClock.elapsedRealtime() - dashboardTimer.getBase();
                // Persists the running count on every tick, so TIMER_COUNT always holds the latest
                // elapsed milliseconds.
                sharedPreferences.edit().putLong("TIMER_COUNT", elapsedMillis).apply();
                timer_calendar_stop.setTimeInMillis(SystemClock.elapsedRealtime());

                // Splits the elapsed milliseconds into a zero-padded h:m:s string. 3,723,000 ms
                // gives 1 h, 2 min, 3 s, shown as "01:02:03". Hours above 99 simply print more
                // digits.
                int hour = (int) (elapsedMillis / 3600000);
                int minute = (int) (elapsedMillis - (hour * 3600000)) / 60000;
                int second = (int) (elapsedMillis - (hour * 3600000) - minute * 60000) / 1000;

                cArg.setText((hour < 10 ? "0" + hour : hour) + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second));
            }
        });
        updateTimer(mctx);

        if(sharedPreferences.getBoolean("TIMER_STARTED", false)){

            long elapsedRealtime = SystemClock.elapsedRealtime();
            long date_ms = timer_calendar_start.getTimeInMillis();
            long now_ms = Calendar.getInstance().getTimeInMillis();
            // Rebuilds the chronometer base from the wall-clock start time so it shows the time
            // since timer_calendar_start. A start 10 minutes ago gives a base of elapsedRealtime -
            // 600000, and the display opens at 00:10:00. timer_calendar_start is read only after
            // updateTimer(mctx) above has run.
            currentBase = elapsedRealtime-(now_ms-date_ms);

            dashboardTimer.setBase(currentBase);
            // A running dashboard timer is reopened on the dashboard by going through the same
            // click path as the sum button.
            info_button.callOnClick();
            dashboardTimer.start();
            top_left.setBackground(getResources().getDrawable(R.drawable.background_with_corners_green));
        }

        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimerDialog editNameDialogFragment = TimerDialog.newInstance(mctx);
                editNameDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                editNameDialogFragment.show(fm, "timer");
            }
        });

        startService(new Intent(getApplicationContext(), NotifyService.class));

        main_timer_layout.setVisibility(View.GONE);
        start_timer_button.setVisibility(View.VISIBLE);
        stop_timer_button.setVisibility(View.GONE);
        pause_timer_button.setVisibility(View.GONE);
        end_timer_button.setVisibility(View.GONE);

        stimer_progressBar = findViewById(R.id.stimer_progressBar);
        start_stimer_button = findViewById(R.id.start_stimer_button);
        cancel_stimer_button = findViewById(R.id.cancel_stimer_button);
        plus_stimer_button = findViewById(R.id.plus_stimer_button);
        minus_stimer_button = findViewById(R.id.minus_stimer_button);
        text_stimer = findViewById(R.id.text_stimer);

        // TIMER_REST_TOTAL_TIME is in milliseconds. 90000 sets the picker to 1 min 30 s. Whole
        // hours are dropped by the modulo: 3,900,000 ms (65 min) shows as 5 min.
        int time = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
        int minute = (time / 60000) % 60;
        int second = (time / 1000) % 60;

        scrollHmsPicker.setMinutes(minute);
        scrollHmsPicker.setSeconds(second);


        auto_timer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkOrSetAuto(true);
            }
        });

        start_timer_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int plus_sec = 0;

                // A paused timer resumes from the stored TIMER_REST_TOTAL_TIME and clears the
                // paused flag. Otherwise the picker value is used, in milliseconds: 1 min 30 s
                // gives 90000.
                if(sharedPreferences.getBoolean("TIMER_REST_PAUSED", false)){
                    plus_sec = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                    sharedPreferences.edit().putBoolean("TIMER_REST_PAUSED", false).apply();
                }else {
                    plus_sec = scrollHmsPicker.getMinutes() * 60 * 1000 + scrollHmsPicker.getSeconds() * 1000;
                    // With the picker at zero, the stored exercise settings drive
                    // startTimerFromItem. plus_sec stays 0 in this path, so the calls below still
                    // receive 0.
                    if (plus_sec == 0){
                        String set_exerc = sharedPreferences.getString("TIMER_REST_EXERCISE", "");
                        int set_work = sharedPreferences.getInt("TIMER_REST_WORK", 0);
                        int set_type = sharedPreferences.getInt("TIMER_REST_INTENS_TYPE", 0);
                        int set_intens_id = sharedPreferences.getInt("TIMER_REST_INTENS_ID", 0);

                        startTimerFromItem(set_exerc,set_work,set_type,String.valueOf(set_intens_id));
                    }
                }

                layer_picker.setVisibility(View.GONE);
                layer_timer.setVisibility(View.VISIBLE);
                start_timer_button.setVisibility(View.GONE);
                stop_timer_button.setVisibility(View.VISIBLE);
                pause_timer_button.setVisibility(View.VISIBLE);
                // saveTimerToDb takes seconds, so 90000 ms is passed as 90.
                saveTimerToDb(plus_sec / 1000);

                startCountDownTimer(plus_sec);

                // Swaps the small button to pause. Its icon and its listener are always changed
                // together, so the icon shows what the next tap does.
                start_stimer_button.setImageDrawable(getDrawable(R.drawable.timer_pause));
                start_stimer_button.setOnClickListener(pause_timer_listener);
            }
        };

        start_timer_button.setOnClickListener(start_timer_listener);

        View.OnClickListener stop_timer_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopTimer();
            }
        };

        stop_timer_button.setOnClickListener(stop_timer_listener);
        cancel_stimer_button.setOnClickListener(stop_timer_listener);

        pause_timer_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves the bar progress and sets TIMER_REST_PAUSED, so the next start resumes
                // instead of reading the picker.
                int progress = main_timer_view.getProgress();
                sharedPreferences.edit().putInt("TIMER_REST_PROGRESS", progress).apply();
                sharedPreferences.edit().putBoolean("TIMER_REST_PAUSED", true).apply();

                if(countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // During a pause, start, stop and pause are all shown together.
                start_timer_button.setVisibility(View.VISIBLE);
                stop_timer_button.setVisibility(View.VISIBLE);
                pause_timer_button.setVisibility(View.VISIBLE);

                start_stimer_button.setOnClickListener(start_timer_listener);
                start_stimer_button.setImageDrawable(getDrawable(R.drawable.timer_play));

            }

        };


        start_stimer_button.setOnClickListener(pause_timer_listener);
        pause_timer_button.setOnClickListener(pause_timer_listener);
        end_timer_button.setOnClickListener(stop_timer_listener);

        // +30 s always restarts; -30 s only while the rest timer runs
        View.OnClickListener pm_stimer_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int startTime;
                int id = view.getId();
                if (id == R.id.add_30 || id == R.id.plus_stimer_button) {
                    // The progress bar maximum holds the current total in milliseconds. With a max
                    // of 90000, +30 s restarts at 120000 and -30 s at 60000. The minus path is
                    // clamped so the total never goes below 0.
                    startTime = stimer_progressBar.getMax() + 30000;
                    startCountDownTimer(startTime);
                } else {
                    if (sharedPreferences.getBoolean("TIMER_REST_STARTED", false)) {
                        startTime = stimer_progressBar.getMax() - 30000;
                        if (startTime<0){
                            startTime = 0;
                        }
                        startCountDownTimer(startTime);
                    }
                }

            }
        };

        add_30.setOnClickListener(pm_stimer_listener);
        remove_30.setOnClickListener(pm_stimer_listener);
        plus_stimer_button.setOnClickListener(pm_stimer_listener);
        minus_stimer_button.setOnClickListener(pm_stimer_listener);

        // Reopens a rest timer that was running when the activity was recreated. It restarts with
        // the whole stored total, and only when that total is above 0.
        if (sharedPreferences.getBoolean("TIMER_REST_STARTED", false)) {
            int time_rest = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
            if(time_rest > 0) {
                startCountDownTimer(time_rest);
                openTimer();
            }
        }

        vibration_timer_button = findViewById(R.id.vibration_timer_button);

        if(sharedPreferences.getBoolean("TIMER_REST_VIBRATE", false)){
            vibration_timer_button.setAlpha((float) 1.0);
        }else{
            vibration_timer_button.setAlpha((float) 0.3);
        }

        vibration_timer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPreferences.getBoolean("TIMER_REST_VIBRATE", false)){
                    sharedPreferences.edit().putBoolean("TIMER_REST_VIBRATE", false).apply();
                    vibration_timer_button.setAlpha((float) 0.3);
                    Toast.makeText(getBaseContext(), getString(R.string.timer_vibro_off), Toast.LENGTH_SHORT).show();
                }else{
                    sharedPreferences.edit().putBoolean("TIMER_REST_VIBRATE", true).apply();
                    vibration_timer_button.setAlpha((float) 1.0);
                    Toast.makeText(getBaseContext(), getString(R.string.timer_vibro_on), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if(sharedPreferences.getBoolean("TIMER_REST_SOUND", false)){
            bell_timer_button.setAlpha((float) 1.0);
        }else{
            bell_timer_button.setAlpha((float) 0.3);
        }

        bell_timer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPreferences.getBoolean("TIMER_REST_SOUND", false)){
                    sharedPreferences.edit().putBoolean("TIMER_REST_SOUND", false).apply();
                    bell_timer_button.setAlpha((float) 0.3);
                    Toast.makeText(getBaseContext(), getString(R.string.timer_bell_off), Toast.LENGTH_SHORT).show();
                }else{
                    sharedPreferences.edit().putBoolean("TIMER_REST_SOUND", true).apply();
                    bell_timer_button.setAlpha((float) 1.0);
                    Toast.makeText(getBaseContext(), getString(R.string.timer_bell_on), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if(sharedPreferences.getBoolean("TIMER_REST_ALLWAYS_ON", false)){
            sun_timer_button.setAlpha((float) 1.0);
        }else{
            sun_timer_button.setAlpha((float)  0.3);
        }

        sun_timer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPreferences.getBoolean("TIMER_REST_ALLWAYS_ON", false)){
                    sharedPreferences.edit().putBoolean("TIMER_REST_ALLWAYS_ON", false).apply();
                    sun_timer_button.setAlpha((float) 0.3);
                    drl.setKeepScreenOn(false);
                    Toast.makeText(getBaseContext(), getString(R.string.keep_screen_off), Toast.LENGTH_SHORT).show();
                }else{
                    sharedPreferences.edit().putBoolean("TIMER_REST_ALLWAYS_ON", true).apply();
                    sun_timer_button.setAlpha((float) 1.0);
                    drl.setKeepScreenOn(true);
                    Toast.makeText(getBaseContext(), getString(R.string.keep_screen_on), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // An empty listener makes the layout clickable, so taps stop here and do not reach the
        // views underneath.
        main_timer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Same as above: the bar consumes taps without acting on them.
        stimer_progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Tapping the small timer text reopens the full timer and expands the app bar so the timer
        // is visible.
        text_stimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimer();
                app_bar.setExpanded(true);
            }
        });

        copyDayItemListlist = new ArrayList<>();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this.getApplication());

        showPurcasheWindow();

        payment = new Payment();
        payment.GooglePaymentInit();
        mBillingClient = payment.getBillingClient();

    }
}
