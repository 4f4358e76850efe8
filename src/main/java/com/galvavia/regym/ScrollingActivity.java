package com.galvavia.regym;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Switch;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTitleStrip;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.Payment;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvavia.regym.helpers.ItemTimeMask;
import com.galvavia.regym.items.TimerItem;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.snackbar.Snackbar;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import io.github.deweyreed.scrollhmspicker.ScrollHmsPicker;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParsePosition;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

/**
 * Much of the state here is static, so it is shared by every instance of this activity. A new
 * instance that assigns these fields replaces what an earlier one set.
 * Main screen. Many fields are static and are reassigned on every onCreate, so other classes
 * always reach the views, handler and helpers of the most recently created instance.
 * This activity hosts the rest timer. Its state lives both in the views and in SharedPreferences
 * under the TIMER_REST_* keys.
 * Screen holding the training chart; set_graph reads the static chart, so line_chart must be
 * assigned before any call.
 * Holds three day-summary dialogs that share the fragment_tonnage layout. They differ only in
 * title, query, value suffix and the code each writes to PODHOD_SHOW_ON_GRAPH_INT.
 */
public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {


    public static final String YANDEX_METRICS_API_KEY = "YOUR_YANDEX_METRICS_API_KEY";
    /**
     * PAGE_START is half of PAGE_COUNT, so 5000 positions remain on each side of the start. Keep
     * PAGE_START below PAGE_COUNT if either changes. Both are boxed and non-final, so any code can
     * reassign them.
     */
    static Integer PAGE_COUNT = 10000;
    /**
     * Page index that stands for today. Page pos is PAGE_START - pos days back, so 4997 is three
     * days ago and 5002 is two days ahead.
     * The listener turns a tapped date into PAGE_START + day offset, so this page index stands for
     * an offset of zero days.
     * Pager index that stands for today; pages on either side count days into the past and future.
     */
    static Integer PAGE_START = 5000;
    static String TAG = "ReGYM";

    /**
     * Each value is the key text itself, so the string, not the Java name, is what a lookup
     * matches. Editing a value changes the key.
     */
    public static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    public static final String HISTORY_SELECTED_DAY = "HISTORY_SELECTED_DAY";
    public static final String NOW_VIEW = "NOW_VIEW";
    public static final String SETTINGS_SEX = "SETTINGS_SEX";

    public static final String SELECTED_PROGRAMM = "SELECTED_PROGRAMM";
    public static final String CATALOG_REFRESH = "CATALOG_REFRESH";

    public static final String WORK_SHOW_TONNAGE = "WORK_SHOW_TONNAGE";
    /**
     * The value keeps the constant's spelling, so the key text is exactly "WORK_SHOW_WEITH".
     */
    public static final String WORK_SHOW_WEITH = "WORK_SHOW_WEITH";
    public static final String WORK_SHOW_POVTOR = "WORK_SHOW_POVTOR";
    public static final String WORK_SHOW_PODHOD = "WORK_SHOW_PODHOD";
    public static final String WORK_SHOW_INTENS = "WORK_SHOW_INTENS";
    public static final String WORK_SHOW_DETAILS = "WORK_SHOW_DETAILS";
    public static final String WORK_SHOW_DETAILS_NOTIFY = "WORK_SHOW_DETAILS_NOTIFY";
    public static final String PODHOD_WORK = "PODHOD_WORK";
    public static final String PODHOD_SHOW_ON_GRAPH_INT = "PODHOD_SHOW_ON_GRAPH_INT";
    /**
     * The value is "PODHOD_SHOW_GRAPH", not the constant's name. Lookups through this constant and
     * through PODHOD-prefixed text hit the same key.
     */
    public static final String TITLE_SHOW_GRAPH = "PODHOD_SHOW_GRAPH";
    static Chronometer dashboardTimer;
    /**
     * A static long that starts at 0 until assigned.
     */
    static long currentBase;

    public static final String TIMER_STARTED = "TIMER_STARTED";
    public static final String TIMER_STARTED_DATE = "TIMER_STARTED_DATE";
    /**
     * The value keeps the constant's spelling, so the key text is exactly "TIMER_STOPED".
     */
    public static final String TIMER_STOPED = "TIMER_STOPED";
    public static final String TIMER_COUNT = "TIMER_COUNT";
    public static final String TIMER_REST_PRE_SOUND ="TIMER_REST_PRE_SOUND";
    public static final String TIMER_REST_SOUND = "TIMER_REST_SOUND";
    public static final String TIMER_REST_EXERCISE = "TIMER_REST_EXERCISE";
    public static final String TIMER_REST_WORK = "TIMER_REST_WORK";
    public static final String TIMER_REST_STARTED = "TIMER_REST_STARTED";
    public static final String TIMER_REST_TOTAL_TIME = "TIMER_REST_TOTAL_TIME";
    public static final String TIMER_REST_PAUSED = "TIMER_REST_PAUSED";
    public static final String TIMER_REST_AUTO_ON = "TIMER_REST_AUTO_ON";
    public static final String TIMER_REST_ALLWAYS_ON = "TIMER_REST_ALLWAYS_ON";
    public static final String TIMER_REST_VIBRATE = "TIMER_REST_VIBRATE";

    public static final String TIMER_REST_PROGRESS = "TIMER_REST_PROGRESS";
    public static final String TIMER_REST_INTENS_ID = "TIMER_REST_INTENS_ID";
    public static final String TIMER_REST_FINISHED_EXERCISE = "TIMER_REST_FINISHED_EXERCISE";
    public static final String TIMER_REST_INTENS_TYPE = "TIMER_REST_INTENS_TYPE";
    public static final String TIMER_REST_SHOW_ALWAYS_ON = "TIMER_REST_SHOW_ALWAYS_ON";
    public static final String TIMER_REST_FINISH = "TIMER_REST_FINISH";
    public static final String SHOW_INTENS_ON_HISTORY_ITEM = "SHOW_INTENS_ON_HISTORY_ITEM";
    public static final String SELECTED_LANGUAGE = "SELECTED_LANGUAGE";
    public static final String SHOW_PHOTO_ON_MAIN_SCREEN = "SHOW_PHOTO_ON_MAIN_SCREEN";
    public static final String SHOW_TIMER_NOTIFY = "SHOW_TIMER_NOTIFY";

    public static final String MEASURE_WEIGHT = "MEASURE_WEIGHT";
    public static final String MEASURE_WAIST = "MEASURE_WAIST";
    public static final String MEASURE_CHEST = "MEASURE_CHEST";
    public static final String MEASURE_HIP_LEFT = "MEASURE_HIP_LEFT";
    public static final String MEASURE_HIP_RIGHT = "MEASURE_HIP_RIGHT";

    public static final String MEASURE_NECK = "MEASURE_NECK";
    public static final String MEASURE_SHOULDER = "MEASURE_SHOULDER";
    public static final String MEASURE_PELVIS = "MEASURE_PELVIS";
    public static final String MEASURE_BICEPS_RIGHT = "MEASURE_BICEPS_RIGHT";
    public static final String MEASURE_BICEPS_LEFT = "MEASURE_BICEPS_LEFT";
    public static final String MEASURE_FOREARM_RIGHT = "MEASURE_FOREARM_RIGHT";
    public static final String MEASURE_FOREARM_LEFT = "MEASURE_FOREARM_LEFT";
    public static final String MEASURE_WRIST_RIGHT = "MEASURE_WRIST_RIGHT";
    public static final String MEASURE_WRIST_LEFT = "MEASURE_WRIST_LEFT";
    public static final String MEASURE_SHIN_RIGHT = "MEASURE_SHIN_RIGHT";
    public static final String MEASURE_SHIN_LEFT = "MEASURE_SHIN_LEFT";
    public static final String MEASURE_FAT = "MEASURE_FAT";

    /**
     * The FREE keys sit beside the matching non-FREE keys. A new measure needs both a value key
     * and a _POSITION key like the others.
     */
    public static final String MEASURE_BICEPS_RIGHT_FREE = "MEASURE_BICEPS_RIGHT_FREE";
    public static final String MEASURE_BICEPS_LEFT_FREE = "MEASURE_BICEPS_LEFT_FREE";
    /**
     * Each _POSITION key pairs with the same-named measure key above. Keep the prefixes identical
     * when adding one.
     */
    public static final String MEASURE_WEIGHT_POSITION = "MEASURE_WEIGHT_POSITION";
    public static final String MEASURE_WAIST_POSITION = "MEASURE_WAIST_POSITION";
    public static final String MEASURE_CHEST_POSITION = "MEASURE_CHEST_POSITION";
    public static final String MEASURE_HIP_LEFT_POSITION = "MEASURE_HIP_LEFT_POSITION";
    public static final String MEASURE_HIP_RIGHT_POSITION = "MEASURE_HIP_RIGHT_POSITION";

    public static final String MEASURE_NECK_POSITION = "MEASURE_NECK_POSITION";
    public static final String MEASURE_SHOULDER_POSITION = "MEASURE_SHOULDER_POSITION";
    public static final String MEASURE_PELVIS_POSITION = "MEASURE_PELVIS_POSITION";
    public static final String MEASURE_BICEPS_RIGHT_POSITION = "MEASURE_BICEPS_RIGHT_POSITION";
    public static final String MEASURE_BICEPS_LEFT_POSITION = "MEASURE_BICEPS_LEFT_POSITION";
    public static final String MEASURE_FOREARM_RIGHT_POSITION = "MEASURE_FOREARM_RIGHT_POSITION";
    public static final String MEASURE_FOREARM_LEFT_POSITION = "MEASURE_FOREARM_LEFT_POSITION";
    public static final String MEASURE_WRIST_RIGHT_POSITION = "MEASURE_WRIST_RIGHT_POSITION";
    public static final String MEASURE_WRIST_LEFT_POSITION = "MEASURE_WRIST_LEFT_POSITION";
    public static final String MEASURE_SHIN_RIGHT_POSITION = "MEASURE_SHIN_RIGHT_POSITION";
    public static final String MEASURE_SHIN_LEFT_POSITION = "MEASURE_SHIN_LEFT_POSITION";
    public static final String MEASURE_FAT_POSITION = "MEASURE_FAT_POSITION";

    public static final String MEASURE_BICEPS_RIGHT_FREE_POSITION = "MEASURE_BICEPS_RIGHT_FREE_POSITION";
    public static final String MEASURE_BICEPS_LEFT_FREE_POSITION = "MEASURE_BICEPS_LEFT_FREE_POSITION";

    public static final String AUTOSAVE_DATABASE_LOCAL = "AUTOSAVE_DATABASE_LOCAL";
    public static final String AUTOSAVE_DATABASE_DATE_LOCAL = "AUTOSAVE_DATABASE_DATE_LOCAL";
    public static final String AUTOSAVE_DATABASE_GDRIVE = "AUTOSAVE_DATABASE_GDRIVE";
    public static final String AUTOSAVE_DATABASE_DATE_GDRIVE = "AUTOSAVE_DATABASE_DATE_GDRIVE";
    public static final String COPY_DAY_FROM_DATE = "COPY_DAY_FROM_DATE";
    /**
     * The stored text is "COPY_DAY_DATE", not the constant's name. Anything that matches on the
     * string must use that text.
     */
    public static final String COPY_DAY_TO_DATE = "COPY_DAY_DATE";
    /**
     * Two spaces after public. The value matches the name.
     */
    public static  final String MOVE_DAY_FROM_DATE = "MOVE_DAY_FROM_DATE";
    /**
     * The value keeps the constant's spelling, so the stored key text is exactly
     * "PURCASHE_WINDOW_COUNTER".
     */
    public static final String PURCASHE_WINDOW_COUNTER = "PURCASHE_WINDOW_COUNTER";

    DrawerLayout drl;
    public static DataBaseHelper static_dbh;
    /**
     * This is static so the static moveDay can reload pages. The activity must have set it before
     * moveDay or deleteDay runs.
     */
    private static ViewPager pager;
    private static PagerAdapter pagerAdapter;
    public static FragmentManager fm;

    public ViewFlipper flipperBody;
    private ImageView sel_left, sel_right;
    private static ImageView down_left_hammer, down_right_hammer, top_right_hammer, midle_left_hammer, midle_right_hammer;
    private static ImageView down_left_graph, down_right_graph, top_right_graph, midle_left_graph, midle_right_graph;
    static ConstraintLayout down_left, down_right, top_left, top_right, midle_left, midle_right;
    static InputMethodManager mInputMethodManager;
    Toolbar toolbar;
    AppBarLayout app_bar;
    /**
     * An int field, so it starts at 0 before any assignment.
     */
    private int selected;

    /**
     * FragmentPodhod clears this chart whenever its work-set switch changes, so it must be
     * assigned before that dialog is used.
     */
    static LineChart line_chart;

    NestedScrollView nsview;
    View inc;
    RadarChart mChart;

    VectorChildFinder v_front, v_back;
    VectorDrawableCompat.VFullPath c_front, c_back;
    ImageView iv_front, iv_back;

    static TextView value_top_right, value_top_left, value_midle_left, value_midle_right, value_down_left, value_down_right;

    ArrayList<Integer> did_list;
    ArrayList<Integer> pid_list;
    ArrayList<Integer> tid_list;

    static ConstraintLayout info_lay;
    ConstraintLayout calendar_l, body_lay, graph_lay;
    ConstraintLayout r_chart_layout;

    static ConstraintLayout open_recycled_menu_cl;
    static LinearLayout open_recycled_menu;
    public static Payment payment;

    static FloatingActionButton fab, fab_cat, fab_trn;
    /**
     * Static ints start at 0 until assigned, so reading them early gives 0.
     * Fab menu offsets in pixels, derived from the display density in onCreate.
     */
    static int fab_x, fab_y, fab_tx, fab_ty;
    /**
     * Static ints start at 0 until assigned. Divide by them only after they are set.
     * The dialogs size themselves from this width, so it must be assigned before any of them is
     * shown.
     */
    static int display_width, display_height;

    static BillingClient mBillingClient;
    /**
     * These ids are public and not final, so any code can reassign them. Anything keyed by them in
     * mSkuDetailsMap must use the same text.
     */
    public static String subscription_1_month = "subscription_1_month";
    public static String subscription_6_months = "subscription_6_months";
    public static String subscription_12_month = "subscription_12_month";
    public static String fullversion_SKU_id = "regym.full.version";
    /**
     * Created eagerly, so lookups before any details are added return null instead of throwing. It
     * is static, so every instance of the activity shares one map.
     */
    public static Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * Boxed and null until assigned. Unboxing it before the first assignment throws
     * NullPointerException.
     */
    static Integer page;
    /**
     * Both are boxed Integers that start as null. Compare them with equals, since == on boxed
     * values above 127 compares references.
     */
    Integer start_date, start_date_cal;
    /**
     * Null until assigned. Check it before iterating.
     */
    static List<CopyDayItem> copyDayItemListlist;

    /**
     * Parsed with "yyyy-MM-dd" in the dialog and used as the day key for training_time.
     */
    static String squeryDate;
    String queryDate, queryDate_normal;

    @SuppressLint("StaticFieldLeak")
    public static Context mctx;

    MenuItem menuItemToday;
    MenuItem menuItemShare;
    MenuItem menuItemCopy;
    MenuItem menuItemDelete;
    MenuItem menuItemMove;
    MenuItem menu_cp_item;

    MenuItem menuItemTimer;
    /**
     * Null until assigned. The MenuItem fields above are null until then too.
     */
    Menu mainMenu;

    /**
     * Static ints start at 0 until assigned.
     */
    static int colorGreen;
    static int colorYellow;
    static int colorRed;

    TextView add_30, remove_30;
    /**
     * Both ints start at 0 until assigned.
     */
    int day_now, day_old;

    /**
     * Starts at 1, not 0.
     * Selects which panel view_balancer refreshes: 1 body, 2 dashboard, 4 radar chart, 5 calendar.
     */
    int now_visible_layput = 1;
    View cal_day_now, cal_old_day;

    static Handler handler;

    private PagerAdapter pagerAdapterTag;

    @SuppressLint("StaticFieldLeak")
    static MainRecyclerAdapter currentRecyclerAdapter;
    static MainRecyclerAdapter mainRecyclerAdapter;

    SharedPreferences sharedPreferences;
    static Application application;
    TextView total_text;
    /**
     * Starts at zero.
     */
    float offset_legend = 0.0F;

    /**
     * Null until a timer run assigns them. Check for null before formatting or comparing.
     */
    static Date timer_startDate, timer_endDate, timer_customEndendDate;
    /**
     * These start as empty strings rather than null, so concatenating or comparing them before a
     * timer run does not throw.
     */
    static String timer_id = "", timer_trainingDate = "", timer_startTime = "", timer_startTimeText = "", timer_endTime = "", timer_endTimeText = "", timer_totalTimeText = "";
    /**
     * Boxed Longs start at 0L rather than null, so arithmetic on them unboxes without a
     * NullPointerException before the first run.
     * Total time in milliseconds; 0 means no total is recorded.
     */
    static Long timer_totalTime = 0L, timer_startMillis = 0L, timer_endMillis = 0L;
    // start, stop
    static Calendar timer_calendar_start, timer_calendar_stop;
    /**
     * A static long that starts at 0 until assigned.
     * Elapsed milliseconds of the dashboard chronometer. It is updated on each tick and mirrored
     * to TIMER_COUNT.
     */
    static long elapsedMillis;
    //real timer
    ProgressBar main_timer_view;
    TextView main_timer_circle_title;
    TextView main_timer_text;
    TextView main_timer_title;
    ConstraintLayout main_timer_layout;
    //small timer
    ConstraintLayout small_timer_layout;
    ProgressBar stimer_progressBar;
    TextView text_stimer;
    ImageButton start_stimer_button;
    ImageButton cancel_stimer_button;
    ImageButton minus_stimer_button;
    ImageButton plus_stimer_button;
    //timer tools
    View.OnClickListener start_timer_listener;
    View.OnClickListener pause_timer_listener;

    ImageButton start_timer_button, stop_timer_button, pause_timer_button, info_button, graph_button;

    ImageButton auto_timer_button, bell_timer_button, sun_timer_button, vibration_timer_button;

    ImageButton end_timer_button;

    ImageButton r_detais_button, r_graph_button;

    ConstraintLayout layer_timer;
    ConstraintLayout layer_picker;


    CalendarTopFragment cal_top_fr;


    GridView cal_grid;
    ViewPager cal_pager;
    PagerAdapter cal_adapter;

    ScrollHmsPicker scrollHmsPicker;
    /**
     * Static and null until a timer is created. Check it before calling cancel or start.
     * The single rest countdown. Pause cancels it when it exists.
     */
    static CountDownTimer countDownTimer;

    SimpleDateFormat dateFormat;
    SimpleDateFormat dateFormat_normal;

    MediaPlayer mp;

    TextView d_1_2, d_2_2, d_3_2, d_4_6, d_5_6, d_6_6, d_7_11, d_8_11, d_9_11;
    TextView d_10_12, d_11_12, d_12_12, d_13_14, d_14_14, d_15_14, d_16_30, d_17_30, d_18_30;
    ProgressBar pb_1_2, pb_2_2, pb_3_2, pb_4_6, pb_5_6, pb_6_6, pb_7_11, pb_8_11, pb_9_11;
    ProgressBar pb_10_12, pb_11_12, pb_12_12, pb_13_14, pb_14_14, pb_15_14, pb_16_30, pb_17_30, pb_18_30;
    TextView t_1_2, t_2_2, t_3_2, t_4_6, t_5_6, t_6_6, t_7_11, t_8_11, t_9_11;
    TextView t_10_12, t_11_12, t_12_12, t_13_14, t_14_14, t_15_14, t_16_30, t_17_30, t_18_30;

    /**
     * Plain holder for one row. The constructor stores every argument as given, with no null or
     * range checks.
     * One entry of a day as offered for copying. cal_id is the calendar row _id, and check equal
     * to 1 marks it for copyDay.
     * check is 1 when the row is selected in the copy list. Any other value means it is not
     * selected.
     */
    static class CopyDayItem {
        String cal_id;
        String ex_id;
        String ex_name_ru;
        String ex_name_en;
        int intens_id;
        int work;
        /**
         * A plain int. No values are restricted by this class.
         */
        int check;

        /**
         * The argument order must match the field order. cal_id, ex_id and both names are all
         * Strings, so swapping two of them still compiles.
         */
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
            throw new Error("Unable to create database", ioe);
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
        flipperBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(getBaseContext(), BodyDetailsActivity.class).putExtra("date", getQueryDate(pager.getCurrentItem())));
                return true;
            }
        });


        cal_pager = findViewById(R.id.cal_pager);
        cal_adapter = new CalPagerAdapter(getSupportFragmentManager());
        cal_pager.setAdapter(cal_adapter);
        cal_pager.setCurrentItem(PAGE_COUNT);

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
                            float alpha = ((float) 1 - (((float) scrollRange / 2) / verticalOffset)) * 2;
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
                    // startTimerFromItem, which starts and opens the countdown itself, so the
                    // rest of this handler is skipped.
                    if (plus_sec == 0){
                        String set_exerc = sharedPreferences.getString("TIMER_REST_EXERCISE", "");
                        int set_work = sharedPreferences.getInt("TIMER_REST_WORK", 0);
                        int set_type = sharedPreferences.getInt("TIMER_REST_INTENS_TYPE", 0);
                        int set_intens_id = sharedPreferences.getInt("TIMER_REST_INTENS_ID", 0);

                        startTimerFromItem(set_exerc,set_work,set_type,String.valueOf(set_intens_id));
                        return;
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

    /**
     * This returns the toolbar to its default title and menu, leaving only Share visible.
     */
    void calendarLayoutHide() {
        calendar_l.setVisibility(View.GONE);
        calendar_l.setVisibility(View.GONE);
        toolbar.setTitle(R.string.app_name);
        menuItemShare.setVisible(true);
        menuItemCopy.setVisible(false);
        menuItemMove.setVisible(false);
        menuItemDelete.setVisible(false);
        menuItemToday.setVisible(false);
        menu_cp_item.setVisible(false);
    }

    /**
     * payment is static and must be assigned before this is called.
     */
    static boolean checkPurcashe(){
        return payment.checkPurcashe();
    }

    // Reads the auto-start flag of the current exercise; when change is true, toggles and stores it.
    boolean checkOrSetAuto(boolean change) {
        boolean result;
        // With no row, 2 stands for "unset". It is not 1, so it reads as off, and toggling it
        // turns autostart on.
        int auto_int = 2;
        Cursor cursorAuto;
        DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String exercise_id = sharedPreferences.getString("TIMER_REST_EXERCISE", "");
        cursorAuto = db.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
        if (cursorAuto.getCount() > 0) {
            cursorAuto.moveToFirst();
            auto_int = cursorAuto.getInt(0);

        }
        if (change) {
            ContentValues cv = new ContentValues();

            if (auto_int == 1) {
                cv.put("auto_start", "0");
                auto_int = 0;

                auto_timer_button.setAlpha((float) 0.3);
                Toast.makeText(getBaseContext(), getString(R.string.timer_autostart_off), Toast.LENGTH_SHORT).show();
            } else {
                cv.put("auto_start", "1");
                auto_int = 1;
                auto_timer_button.setAlpha(1);
                Toast.makeText(getBaseContext(), getString(R.string.timer_autostart_on), Toast.LENGTH_SHORT).show();
            }
            cursorAuto.close();
            // The row is queried again to choose between update and insert. The first cursor may
            // have found nothing.
            cursorAuto = db.rawQuery("SELECT exercise_id FROM timers WHERE exercise_id = ?", new String[]{exercise_id});

            if (cursorAuto.getCount() > 0) {
                db.update("timers", cv, "exercise_id = ?", new String[]{exercise_id});
            } else {
                cv.put("exercise_id",exercise_id);
                db.insert("timers", null,cv);
            }

        }
        cursorAuto.close();
        db.close();
        result =  auto_int == 1;
        // The result is mirrored into TIMER_REST_AUTO_ON on every call, including read-only calls
        // with change false.
        sharedPreferences.edit().putBoolean("TIMER_REST_AUTO_ON", result).apply();
        return result;
    }

    /**
     * value goes into the column chosen by the current intensity and work preferences, one row per
     * exercise_id.
     */
    void saveTimerToDb(int value) {
        String exercise_id = sharedPreferences.getString("TIMER_REST_EXERCISE", "0");
        int work = sharedPreferences.getInt("TIMER_REST_WORK", 0);
        int intens = sharedPreferences.getInt("TIMER_REST_INTENS_TYPE", 0);
        String intensString = "";
        // This uses the same intensity codes as startTimerFromItem, mapped to the timers column
        // names. The _w suffix selects the work variant.
        switch (intens) {
            case 0:
                intensString = "no_intens";
                break;
            case 1:
                intensString = "hard";
                break;
            case 2:
                intensString = "medium";
                break;
            case 3:
                intensString = "easy";

                break;
        }
        if (work == 1) {
            intensString += "_w";
        }
        DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(intensString, value);
        cv.put("exercise_id", exercise_id);

        // Only existence is checked: update if a row for this exercise exists, otherwise insert
        // one.
        Cursor cursor = db.rawQuery("SELECT _id FROM timers WHERE exercise_id = ?", new String[]{String.valueOf(exercise_id)});
        int rows = cursor.getCount();
        cursor.close();

        if (rows > 0) {
            db.update("timers", cv, "exercise_id = ?", new String[]{String.valueOf(exercise_id)});
        } else {
            db.insert("timers", null, cv);

        }
        db.close();

    }

    void closeTimer() {
        main_timer_layout.setVisibility(View.GONE);
        menuItemTimer.setIcon(getDrawable(R.drawable.human_handsdown));
    }

    void openTimer() {
        main_timer_layout.setVisibility(View.VISIBLE);

        // Opening the timer clears the show-always flag every time.
        sharedPreferences.edit().putBoolean("TIMER_REST_SHOW_ALWAYS_ON", false).apply();
            if (menuItemTimer != null){
                menuItemTimer.setIcon(R.drawable.human_handsdown);

            }

        if (sharedPreferences.getBoolean("TIMER_REST_STARTED",false)){
            layer_timer.setVisibility(View.VISIBLE);
            layer_picker.setVisibility(View.GONE);
            start_timer_button.setVisibility(View.GONE);
            stop_timer_button.setVisibility(View.VISIBLE);
            pause_timer_button.setVisibility(View.VISIBLE);
        } else {
            layer_timer.setVisibility(View.GONE);
            layer_picker.setVisibility(View.VISIBLE);
            start_timer_button.setVisibility(View.VISIBLE);
            stop_timer_button.setVisibility(View.GONE);
            pause_timer_button.setVisibility(View.GONE);
        }

        if (checkOrSetAuto(false)) {
            auto_timer_button.setAlpha(1);
        } else {
            auto_timer_button.setAlpha((float) 0.3);

        }
        // An open graph is collapsed and its flag cleared when the timer opens.
        if (sharedPreferences.getBoolean("PODHOD_SHOW_GRAPH",false)){
            sharedPreferences.edit().putBoolean("PODHOD_SHOW_GRAPH", false).apply();
            visible_graph_down(false);
            graph_button.setAlpha((float) 0.3);
        }
        // The title comes from the exercise stored in TIMER_REST_EXERCISE, and it is empty when no
        // row matches.
        main_timer_title.setText(getExerciseName(sharedPreferences.getString("TIMER_REST_EXERCISE", "")));

    }

    void startTimerFromItem(String exercise_id, int work, int intens,String muscle_id ) {

        int summ_ms = 0;
        TimerItem timer = getTimer(exercise_id,muscle_id);
        // Intensity codes are 1 hard, 2 medium, 3 easy and 0 none, and work == 1 selects the _w
        // values. A nonzero per-exercise value overrides the muscle default, because 0 means "not
        // set". Any other intensity code leaves 0.
        switch (intens) {
            case 1:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getTimer_hard() != 0) summ_ms = timer.getTimer_hard();

                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getTimer_hard_w() != 0) summ_ms = timer.getTimer_hard_w();


                }
                break;
            case 2:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getTimer_madium() != 0) summ_ms = timer.getTimer_madium();

                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getTimer_madium_w() != 0) summ_ms = timer.getTimer_madium_w();

                }
                break;
            case 3:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getTimer_easy() != 0) summ_ms = timer.getTimer_easy();
                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getTimer_easy_w() != 0) summ_ms = timer.getTimer_easy_w();
                }
                break;
            case 0:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getNo_intens() != 0) summ_ms = timer.getNo_intens();
                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getNo_intens_w() != 0) summ_ms = timer.getNo_intens_w();
                }
                break;


        }

        // summ_ms holds seconds, not milliseconds, and is scaled by 1000 only when the countdown
        // starts. The % 3600 drops whole hours, and the picker's hours are forced to 0. For
        // example, 150 gives 2 min 30 s in the picker and startCountDownTimer(150000).
        int minutes = summ_ms % (3600) / 60;
        int seconds = summ_ms %  60 ;
        scrollHmsPicker.setHours(0);
        scrollHmsPicker.setMinutes(minutes);
        scrollHmsPicker.setSeconds(seconds);
        startCountDownTimer(summ_ms * 1000);
            openTimer();

    }

    /**
     * This does the same lookup as startTimerFromItem but only fills the picker, without starting
     * or opening the timer.
     */
    void setDefaultTimerValue(String exercise_id, int work, int intens, String muscle_id) {

        int summ_ms = 0;
        TimerItem timer = getTimer(exercise_id, muscle_id);
        switch (intens) {
            case 1:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getTimer_hard() != 0) summ_ms = timer.getTimer_hard();

                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getTimer_hard_w() != 0) summ_ms = timer.getTimer_hard_w();


                }
                break;
            case 2:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getTimer_madium() != 0) summ_ms = timer.getTimer_madium();

                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getTimer_madium_w() != 0) summ_ms = timer.getTimer_madium_w();

                }
                break;
            case 3:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getTimer_easy() != 0) summ_ms = timer.getTimer_easy();
                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getTimer_easy_w() != 0) summ_ms = timer.getTimer_easy_w();
                }
                break;
            case 0:
                if (work == 0) {
                    summ_ms = timer.getTimer_default();
                    if (timer.getNo_intens() != 0) summ_ms = timer.getNo_intens();
                } else {
                    summ_ms = timer.getTimer_default_w();
                    if (timer.getNo_intens_w() != 0) summ_ms = timer.getNo_intens_w();
                }
                break;
        }

        int minutes = summ_ms % (3600) / 60;
        int seconds = summ_ms %  60 ;
        scrollHmsPicker.setHours(0);
        scrollHmsPicker.setMinutes(minutes);
        scrollHmsPicker.setSeconds(seconds);
    }

    /**
     * time is in milliseconds. It becomes the max of both progress bars and is stored as
     * TIMER_REST_TOTAL_TIME.
     */
    void startCountDownTimer(int time) {
        start_timer_button.setVisibility(View.GONE);
        stop_timer_button.setVisibility(View.VISIBLE);
        pause_timer_button.setVisibility(View.VISIBLE);
        end_timer_button.setVisibility(View.GONE);
         // This is read before anything else in the method so the bars continue from progress
         // saved earlier. Only stopTimer and onFinish reset it to 0.
         int already_progress = sharedPreferences.getInt("TIMER_REST_PROGRESS", 0);
        sharedPreferences.edit().putInt("TIMER_REST_TOTAL_TIME", time).apply();
        sharedPreferences.edit().putBoolean("TIMER_REST_PAUSED", false).apply();
        main_timer_view.setMax(time);
        stimer_progressBar.setMax(time);
        main_timer_view.setProgress(0);
        stimer_progressBar.setProgress(0);

        // countDownTimer is static and shared by every instance of this activity. The old one is
        // cancelled so two countdowns never write the same progress keys.
        if (countDownTimer != null){
            countDownTimer.cancel();

        }
        // Only minutes and seconds appear in the total label. For example, 90000 ms gives total 1
        // min 30 s, and 120000 ms leaves out the seconds part and shows only 2 min.
        int total_seconds = time / 1000 % 60;
        int total_minutes = time / (60 * 1000) % 60;
        String total_timer;
        if (total_seconds != 0) {
            total_timer = getString(R.string.total) + " " + total_minutes + " " + getString(R.string.minute_short) + " " + total_seconds + " " + getString(R.string.second_short);
        } else {
            total_timer = getString(R.string.total) + " " + total_minutes + " " + getString(R.string.minute_short);
        }
        total_text.setText(total_timer);
        // TIMER_REST_STARTED decides in openTimer whether the running layer or the picker is
        // shown.
        sharedPreferences.edit().putBoolean("TIMER_REST_STARTED", true).apply();
        sharedPreferences.edit().putBoolean("TIMER_REST_PRE_SOUND", true).apply();

        sharedPreferences.edit().putBoolean("TIMER_REST_FINISH", false).apply();

        main_timer_view.setBackground(getDrawable(R.drawable.drawable_circle_timer));
        start_stimer_button.setImageDrawable(getDrawable(R.drawable.timer_pause));
        start_stimer_button.setOnClickListener(pause_timer_listener);

        stimer_progressBar.setVisibility(View.VISIBLE);
        main_timer_circle_title.setText(getString(R.string.rest));

        // Beeps during the last seconds before the rest ends
        CountDownTimer preSound = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long l) {
                if (sharedPreferences.getBoolean("TIMER_REST_SOUND", false)) {
                    // Ticks with 1000 ms or less remaining stay silent, so the final second is
                    // left to the final bell.
                    if (l> 1000) {
                        mp = MediaPlayer.create(getApplicationContext(), R.raw.simple_beep);
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {
                                player.release();
                            }
                        });
                        mp.start();
                    }
                }

            }

            @Override
            public void onFinish() {
                sharedPreferences.edit().putBoolean("TIMER_REST_PRE_SOUND", true).apply();
            }
        };
        // A 50 ms interval keeps both progress bars smooth. Progress is also saved to preferences
        // on every tick.
        countDownTimer = new CountDownTimer(time, 50) {


            @Override
            public void onTick(long l) {

                // Progress counts up in ms and adds the offset stored before this run began. For
                // example, time 90000, l 60000 and offset 0 give 30000, which leaves 60000 ms and
                // shows "01:00".
                int progress_timer = (int) (time - l) + already_progress;
                main_timer_view.setProgress(progress_timer);
                stimer_progressBar.setProgress(progress_timer);
                sharedPreferences.edit().putInt("TIMER_REST_PROGRESS", progress_timer).apply();
                // The remaining ms are split into minutes and seconds, each taken mod 60, so 75000
                // ms shows "01:15".
                int rest_second = (time - progress_timer) / 1000 % 60;
                int rest_minutes = (time - progress_timer) / (60 * 1000) % 60;

                // When the remaining time reaches zero on a tick, the display is pinned to 00:00
                // and the finish handling runs from inside the tick.
                if (rest_minutes == 0 && rest_second <= 0) {
                    main_timer_view.setProgress(time);
                    main_timer_text.setText("00:00");
                    text_stimer.setText( "00:00");
                    onFinish();
                } else {

                    String seconds_string = String.valueOf(rest_second);
                    String minutes_string = String.valueOf(rest_minutes);
                    if (rest_second < 10) seconds_string = "0" + rest_second;
                    if (rest_minutes < 10) minutes_string = "0" + rest_minutes;
                    main_timer_text.setText( minutes_string + ":" + seconds_string);
                    text_stimer.setText( minutes_string + ":" + seconds_string);

                }

                // Ticks come every 50 ms, so about 20 of them see "3 seconds left". The
                // TIMER_REST_PRE_SOUND flag lets only the first one start the beeps. The flag is
                // set back to true by a new start and by preSound's onFinish.
                if (rest_minutes == 0 && rest_second == 3 && sharedPreferences.getBoolean("TIMER_REST_SOUND", false)
                        && sharedPreferences.getBoolean("TIMER_REST_PRE_SOUND", false)) {
                    preSound.start();
                    sharedPreferences.edit().putBoolean("TIMER_REST_PRE_SOUND", false).apply();
                }
            }

            @Override
            public void onFinish() {
                // Finishing clears progress and the started flag and records which exercise just
                // finished. Then it swaps the controls to the end state.
                this.cancel();
                main_timer_view.setMax(0);
                stimer_progressBar.setMax(0);
                main_timer_view.setProgress(time);
                main_timer_text.setText( "00:00");
                text_stimer.setText( "00:00");
                sharedPreferences.edit().putBoolean("TIMER_REST_STARTED", false).apply();
                sharedPreferences.edit().putInt("TIMER_REST_PROGRESS", 0).apply();
                sharedPreferences.edit().putBoolean("TIMER_REST_FINISH", true).apply();
                sharedPreferences.edit().putString("TIMER_REST_FINISHED_EXERCISE", sharedPreferences.getString("TIMER_REST_EXERCISE", "0")).apply();
                main_timer_view.setProgress(main_timer_view.getMax());

                if (sharedPreferences.getBoolean("TIMER_REST_VIBRATE", false)) {
                    Vibrator vibrator = (Vibrator) getSystemService(getApplicationContext().VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(500);
                    }

                }

                if (sharedPreferences.getBoolean("TIMER_REST_SOUND", false)) {
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.final_bell);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                }
                start_timer_button.setVisibility(View.GONE);
                stop_timer_button.setVisibility(View.GONE);
                pause_timer_button.setVisibility(View.GONE);
                end_timer_button.setVisibility(View.VISIBLE);
                main_timer_view.setBackground(getDrawable(R.drawable.drawable_circle_timer_end));
                stimer_progressBar.setVisibility(View.INVISIBLE);
                // The small button goes back to starting a timer, undoing the pause listener set
                // at start.
                start_stimer_button.setOnClickListener(start_timer_listener);
                start_stimer_button.setImageDrawable(getDrawable(R.drawable.timer_play));
                main_timer_circle_title.setText(getString(R.string.timer_end));
            }
        }.start();

    }

    void stopTimer() {

        layer_picker.setVisibility(View.VISIBLE);
        layer_timer.setVisibility(View.GONE);
        // countDownTimer must already exist from a previous startCountDownTimer call.
        countDownTimer.cancel();
        start_timer_button.setVisibility(View.VISIBLE);
        stop_timer_button.setVisibility(View.GONE);
        pause_timer_button.setVisibility(View.GONE);
        // Progress is cleared so the next start does not resume from this run.
        sharedPreferences.edit().putInt("TIMER_REST_PROGRESS", 0).apply();
        sharedPreferences.edit().putBoolean("TIMER_REST_STARTED", false).apply();
        sharedPreferences.edit().putBoolean("TIMER_REST_PAUSED", false).apply();
        end_timer_button.setVisibility(View.GONE);
        main_timer_view.setBackground(getDrawable(R.drawable.drawable_circle_timer));
        stimer_progressBar.setVisibility(View.VISIBLE);
        sharedPreferences.edit().putBoolean("TIMER_REST_FINISH", false).apply();

    }

    TimerItem getTimer(String exercise_id,String muscle_id) {
        TimerItem timer = new TimerItem();
        DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int timer_default = 0;
        int timer_default_w = 0;
        int timer_easy = 0;
        int timer_easy_w = 0;
        int timer_madium = 0;
        int timer_madium_w = 0;
        int timer_hard = 0;
        int timer_hard_w = 0;
        int no_intens = 0;
        int no_intens_w = 0;
        Cursor mus_timer_cursor;
        // Muscle-level defaults come from the intensity table keyed by muscle_id. NULL columns and
        // missing rows become 0.
        mus_timer_cursor = db.rawQuery("SELECT timer, timer_w FROM intensity WHERE _id = ?", new String[]{muscle_id});
        if (mus_timer_cursor.getCount() > 0) {
            mus_timer_cursor.moveToFirst();
            timer_default = mus_timer_cursor.isNull(0) ? 0 : mus_timer_cursor.getInt(0);
            timer_default_w = mus_timer_cursor.isNull(1) ? 0 : mus_timer_cursor.getInt(1);

        }
        mus_timer_cursor.close();
        // Per-exercise overrides come from timers. Without a row, all of them stay 0, so the
        // muscle defaults apply.
        mus_timer_cursor = db.rawQuery("SELECT hard, medium, easy, hard_w, medium_w, easy_w, no_intens, no_intens_w, auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
        if (mus_timer_cursor.getCount() > 0) {
            mus_timer_cursor.moveToNext();
            timer_hard = mus_timer_cursor.isNull(0) ? 0 : mus_timer_cursor.getInt(0);
            timer_madium = mus_timer_cursor.isNull(1) ? 0 : mus_timer_cursor.getInt(1);
            timer_easy = mus_timer_cursor.isNull(2) ? 0 : mus_timer_cursor.getInt(2);
            timer_hard_w = mus_timer_cursor.isNull(3) ? 0 : mus_timer_cursor.getInt(3);
            timer_madium_w = mus_timer_cursor.isNull(4) ? 0 : mus_timer_cursor.getInt(4);
            timer_easy_w = mus_timer_cursor.isNull(5) ? 0 : mus_timer_cursor.getInt(5);
            no_intens = mus_timer_cursor.isNull(6) ? 0 : mus_timer_cursor.getInt(6);
            no_intens_w = mus_timer_cursor.isNull(7) ? 0 : mus_timer_cursor.getInt(7);
        }

        timer = new TimerItem(timer_default, timer_default_w, timer_hard, timer_madium, timer_easy,
                timer_hard_w, timer_madium_w, timer_easy_w, no_intens, no_intens_w);
        mus_timer_cursor.close();
        db.close();
        return timer;
    }

    String getExerciseName(String exercise_id) {
        // An empty name is returned when no exercise row matches.
        String exName = "";
        DataBaseHelper dbHelper = new DataBaseHelper(getBaseContext());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursorNew = db.rawQuery("SELECT exercise_name_en, exercise_name_ru FROM exercise WHERE _id = ?", new String[]{exercise_id});
        if (cursorNew.getCount() > 0) {
            cursorNew.moveToFirst();
            // A missing language preference counts as "ru". Any other value uses the English
            // column.
            if (sharedPreferences.getString("SELECTED_LANGUAGE", "ru").equals("ru")) {
                exName = cursorNew.getString(1);
            } else {
                exName = cursorNew.getString(0);
            }

        }
        cursorNew.close();
        db.close();
        return exName;
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch anywhere closes the open recycler menu. The tag is set to 1 before it is
        // hidden.
        if (open_recycled_menu_cl != null) {
            if (open_recycled_menu_cl.getVisibility() == View.VISIBLE) {
                open_recycled_menu_cl.setTag(1);
                open_recycled_menu_cl.setVisibility(View.GONE);
                Animation hide_rm = AnimationUtils.loadAnimation(mctx, R.anim.recycler_menu_close);
                open_recycled_menu_cl.startAnimation(hide_rm);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_scroll, menu);

        menuItemTimer = menu.findItem(R.id.ic_calendar);
        menuItemShare = menu.findItem(R.id.ic_share);
        menuItemMove = menu.findItem(R.id.menu_move_day);
        menuItemCopy = menu.findItem(R.id.menu_copy_day);
        menuItemDelete = menu.findItem(R.id.menu_delete_day);
        menuItemToday = menu.findItem(R.id.menu_today);
        menu_cp_item = menu.findItem(R.id.menu_cp_item);

        // Day actions show only while the calendar is open, so they start hidden here and
        // onOptionsItemSelected turns them on.
        menuItemCopy.setVisible(false);
        menuItemMove.setVisible(false);
        menuItemDelete.setVisible(false);
        menuItemToday.setVisible(false);
        menu_cp_item.setVisible(false);

        // sharedPreferences must be set before the menu is built, or this throws.
        boolean timer_started = sharedPreferences.getBoolean("TIMER_REST_STARTED", false);
        if (timer_started) {
            menuItemTimer.setIcon(getDrawable(R.drawable.human_handsdown));
        }
        mainMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_menu = item.getItemId();

        //need grant permissions for save screenshot to storage for sharing

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        switch (id_menu) {

            case R.id.menu_move_day:
                // Move and copy exclude each other. Clearing the other keys leaves only one
                // pending day operation, keyed by the date of the current page.
                sharedPreferences.edit().putString("COPY_DAY_FROM_DATE", "").apply();
                sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
                sharedPreferences.edit().putString("MOVE_DAY_FROM_DATE", queryDate).apply();
                Toast.makeText(mctx, getString(R.string.moved_day), Toast.LENGTH_LONG).show();
                break;
            case R.id.menu_copy_day:
                sharedPreferences.edit().putString("MOVE_DAY_FROM_DATE", "").apply();
                sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
                sharedPreferences.edit().putString("COPY_DAY_FROM_DATE", queryDate).apply();
                Toast.makeText(mctx, getString(R.string.copied_day), Toast.LENGTH_LONG).show();
                break;
            case R.id.menu_delete_day:
                deleteDay();
                break;
            case R.id.menu_today:
                change_page(PAGE_START);
                break;

            // Three states. A visible timer is hidden first. Otherwise the calendar toggles, and
            // while it is open, share gives way to the day actions.
            case R.id.ic_calendar:
                if (main_timer_layout.getVisibility() == View.VISIBLE) {
                    main_timer_layout.setVisibility(View.GONE);
                    item.setIcon(R.drawable.calendar_multiselect);
                    // Records that the timer was closed by hand and clears any pending finish
                    // flag.
                    sharedPreferences.edit().putBoolean("TIMER_REST_SHOW_ALWAYS_ON", true).apply();
                    boolean timer_finish = sharedPreferences.getBoolean("TIMER_REST_FINISH", false);
                    if (timer_finish) {
                        sharedPreferences.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                } else {
                    if (calendar_l.getVisibility() == View.VISIBLE) {
                        item.setIcon(R.drawable.calendar_multiselect);
                        calendar_l.setVisibility(View.GONE);
                        toolbar.setTitle(R.string.app_name);
                        menuItemShare.setVisible(true);
                        menuItemCopy.setVisible(false);
                        menuItemMove.setVisible(false);
                        menuItemDelete.setVisible(false);
                        menuItemToday.setVisible(false);
                        menu_cp_item.setVisible(false);
                    } else {
                        item.setIcon(R.drawable.human_handsdown);
                        calendar_l.setVisibility(View.VISIBLE);
                        set_month_date(start_date_cal);
                        menuItemShare.setVisible(false);
                        menuItemCopy.setVisible(true);
                        menuItemMove.setVisible(true);
                        menuItemDelete.setVisible(true);
                        menuItemToday.setVisible(true);
                        menu_cp_item.setVisible(true);
                    }
                }
                break;
            case R.id.ic_share:
                //ask rw permission for sharing pic in MENU
                ActivityCompat.requestPermissions(this, permissions, 1);
                shareBody();
                break;

        }
        // Always false, even for items handled above.
        return false;
    }

    void shareBody() {
        //share to other apps

        try {
            // get a reference to the app bar view:
            final View view = getWindow().getDecorView().findViewById(R.id.app_bar);
            // Forces a layout at the view's declared size so the measured size used for the bitmap
            // is set.
            view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);

            // create a bitmap:
            Bitmap bm = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);

            view.draw(canvas);

            // save the image:
            File mediaStorageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Named by the page date, so sharing the same day again overwrites the earlier file.
            final File file = new File(mediaStorageDir, queryDate + ".jpg");// 30 is image quality, range should be from 0 - 100 (0 being no image and 100 being full quality)
            final FileOutputStream fout = new FileOutputStream(file);

            bm.compress(Bitmap.CompressFormat.JPEG, 30, fout);
            fout.flush();
            fout.close();

            // share:

            String share_text = getString(R.string.share_text);
            String share_link = getString(R.string.share_link);
            String message = share_text + " " + queryDate_normal + "." + "\n" + share_link;
            // This authority must match the FileProvider declared for the app, or getUriForFile
            // throws.
            String fileprovider = getPackageName() + ".fileprovider";

            Uri uri = FileProvider.getUriForFile(getApplicationContext(), fileprovider, file);

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("image/*");
            // Lets the receiving app read the content URI without storage access of its own.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, getApplicationContext().getString(R.string.share_activity)));

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set once to the application context, which outlives this activity, because static code
        // uses it.
        if (mctx == null) mctx = getApplicationContext();

        //reload the pager data from the database
        view_balancer(mctx);
        PagerAdapter pagerAdapter = pager.getAdapter();
        // Fails fast if the pager has no adapter rather than failing later on a null.
        Objects.requireNonNull(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        if (cal_grid != null) {
            VerticalCalendarAdapter cal_adapter = (VerticalCalendarAdapter) cal_grid.getAdapter();
            // The adapter is rebuilt for the same month, year and sizes so the calendar reflects
            // changes made elsewhere while the activity was paused.
            final VerticalCalendarAdapter vc_adapter = new VerticalCalendarAdapter(getApplicationContext(),
                    cal_adapter.getMonth(),
                    cal_adapter.getYear(),
                    cal_adapter.getDisplayMetrics(),
                    cal_adapter.getGridHeight()) {

                @Override
                protected void onDate(int[] day_date, int position, View viewHolder) {
                }
            };
            //just re-create adapter
            cal_grid.setAdapter(vc_adapter);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        NotificationManager nm =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Opening the app clears all of its notifications.
        nm.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including ones caused by configuration changes.
        createLocalBackup();
    }

    @Override
    public boolean isFinishing() {
        return super.isFinishing();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();

        hide_fab(false, mctx);
    }

    private void SwipeLeft() {

        flipperBody.showPrevious();
        // toggle the page indicators between the two flipper pages
        switch (selected) {
            case 1: {
                sel_left.setImageResource(R.drawable.tab_indicator_default);
                sel_right.setImageResource(R.drawable.tab_indicator_selected);
                selected = 0;
                break;
            }
            case 0: {
                sel_left.setImageResource(R.drawable.tab_indicator_selected);
                sel_right.setImageResource(R.drawable.tab_indicator_default);
                selected = 1;
                break;
            }
        }

    }

    void setProgressBars() {

        DataBaseHelper dbf = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbf.getWritableDatabase();

        Calendar c2 = Calendar.getInstance();
        final int pos = pager.getCurrentItem();

        int page_dr = PAGE_START - pos;//could be -/+

        // Moves the calendar by the page offset. Zero leaves today.
        if (page_dr > 0) c2.add(Calendar.DATE, -Math.abs(page_dr));
        if (page_dr < 0) c2.add(Calendar.DATE, Math.abs(page_dr));

        queryDate = dateFormat.format(c2.getTime());

        Cursor cu;
        String query;
        // The stored code is lowercased, so "RU" and "ru" both pick the Russian names. Any other
        // value uses the English column.
        String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        if (language.equals("ru")) {
            // The same date is bound to all three ? placeholders. REST is the largest gap in days
            // from that date to time_v_mv, among rows whose training_date..time_v_mv range covers
            // the date and ends after it.
            query = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?) ) AS REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_ru, intensity_id, intensity.rest_days " +
                    "FROM calendar " +
                    "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                    "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                    "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                    "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                    "AND DATE(time_v_mv) > DATE(?) " +
                    "GROUP BY intensity_id ORDER BY intensity_id ASC";
        } else {
            query = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?) ) AS REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_en, intensity_id, intensity.rest_days " +
                    "FROM calendar " +
                    "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                    "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                    "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                    "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                    "AND DATE(time_v_mv) > DATE(?) " +
                    "GROUP BY intensity_id ORDER BY intensity_id ASC";
        }
        // Both query variants must keep the same select order, because results are read by column
        // position below.
        cu = db.rawQuery(query, new String[]{queryDate, queryDate, queryDate});
        HashSet<Integer> gm_ids = new HashSet<Integer>();
        // Starts with ids 1 to 18. Every id returned by a row is removed, and the rest are reset
        // afterwards.
        for (int z = 1; z < 19; z++) {
            gm_ids.add(z);
        }
        for (int i = 0; i < cu.getCount(); i++) {
            cu.moveToNext();
            // getInt truncates the fractional day count, so 2.6 days becomes 2.
            int rest_days = cu.getInt(0);
            int gm_id = cu.getInt(5);
            String int_name = cu.getString(4);
            // A cleared or deleted intensity joins no template row: its bar stays reset below.
            if (int_name == null) continue;
            // Only Hard, Medium and Easy are mapped to localized strings. Other names pass through
            // unchanged.
            if (!language.equalsIgnoreCase("ru")) {
                if (int_name.equals("Hard"))
                    int_name = getResources().getString(R.string.intens_hard);
                else if (int_name.equals("Medium"))
                    int_name = getResources().getString(R.string.intens_medium);
                else if (int_name.equals("Easy"))
                    int_name = getResources().getString(R.string.intens_easy);
            }
            int count = cu.getInt(6);
            move_bar(gm_id, rest_days, count, int_name);

            gm_ids.remove(gm_id);
        }
        //reset the bars of ids without data
        for (Integer gm : gm_ids) {
            // Ids with no matching row get an empty, zero bar, so stale values from a previous
            // date do not remain.
            move_bar(gm, 0, 0, "");
        }

        cu.close();
        db.close();
    }

    // Animates the chosen progress bar to the target value (scaled by 1000 for smoothness)
    // and shows its labels, or hides bar and labels when the target is not positive.
    public void move_bar(int progress_bar, int target, int max, String display_text){
        // Only shown when target is positive, so the label shows the unscaled count while the bar
        // works in thousandths.
        String target_display = String.valueOf(target);

        // Indices 1 to 18 each select one bar with its two labels; any other value matches no case
        // and the call changes nothing.
        switch (progress_bar){
            case 1: {
                // The max must be raised before the animation starts, or the bar clamps the scaled
                // progress to its old max. For example, max 10 and target 3 give a max of 10000
                // and progress 3000, so the bar fills 30%. A max above about 2.1 million overflows
                // int once multiplied.
                pb_1_2.setMax(max * 1000);
                // The animator starts from the bar's current progress, so repeated calls slide
                // from the last value rather than from zero. It runs for one second.
                ObjectAnimator.ofInt(pb_1_2, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    t_1_2.setVisibility(View.VISIBLE);
                    d_1_2.setVisibility(View.VISIBLE);
                    t_1_2.setText(display_text);
                    d_1_2.setText(target_display);
                    pb_1_2.setVisibility(View.VISIBLE);
                }else{
                    t_1_2.setVisibility(View.INVISIBLE);
                    d_1_2.setVisibility(View.INVISIBLE);
                    pb_1_2.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 2:{
                pb_2_2.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_2_2, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    t_2_2.setVisibility(View.VISIBLE);
                    d_2_2.setVisibility(View.VISIBLE);
                    t_2_2.setText(display_text);
                    d_2_2.setText(target_display);
                    pb_2_2.setVisibility(View.VISIBLE);
                }else{
                    t_2_2.setVisibility(View.INVISIBLE);
                    d_2_2.setVisibility(View.INVISIBLE);
                    pb_2_2.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 3:{
                pb_3_2.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_3_2, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_3_2.setVisibility(View.VISIBLE);
                    t_3_2.setVisibility(View.VISIBLE);
                    d_3_2.setVisibility(View.VISIBLE);
                    t_3_2.setText(display_text);
                    d_3_2.setText(target_display);
                }else{
                    pb_3_2.setVisibility(View.INVISIBLE);
                    t_3_2.setVisibility(View.INVISIBLE);
                    d_3_2.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 4:{
                pb_4_6.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_4_6, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_4_6.setVisibility(View.VISIBLE);
                    t_4_6.setVisibility(View.VISIBLE);
                    d_4_6.setVisibility(View.VISIBLE);
                    t_4_6.setText(display_text);
                    d_4_6.setText(target_display);
                }else{
                    pb_4_6.setVisibility(View.INVISIBLE);
                    t_4_6.setVisibility(View.INVISIBLE);
                    d_4_6.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 5:{
                pb_5_6.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_5_6, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_5_6.setVisibility(View.VISIBLE);
                    t_5_6.setVisibility(View.VISIBLE);
                    d_5_6.setVisibility(View.VISIBLE);
                    t_5_6.setText(display_text);
                    d_5_6.setText(target_display);
                }else{
                    pb_5_6.setVisibility(View.INVISIBLE);
                    t_5_6.setVisibility(View.INVISIBLE);
                    d_5_6.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 6:{
                pb_6_6.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_6_6, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_6_6.setVisibility(View.VISIBLE);
                    t_6_6.setVisibility(View.VISIBLE);
                    d_6_6.setVisibility(View.VISIBLE);
                    t_6_6.setText(display_text);
                    d_6_6.setText(target_display);
                }else{
                    pb_6_6.setVisibility(View.INVISIBLE);
                    t_6_6.setVisibility(View.INVISIBLE);
                    d_6_6.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 7:{
                pb_7_11.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_7_11, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_7_11.setVisibility(View.VISIBLE);
                    t_7_11.setVisibility(View.VISIBLE);
                    d_7_11.setVisibility(View.VISIBLE);
                    t_7_11.setText(display_text);
                    d_7_11.setText(target_display);
                }else{
                    pb_7_11.setVisibility(View.INVISIBLE);
                    t_7_11.setVisibility(View.INVISIBLE);
                    d_7_11.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 8:{
                pb_8_11.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_8_11, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_8_11.setVisibility(View.VISIBLE);
                    t_8_11.setVisibility(View.VISIBLE);
                    d_8_11.setVisibility(View.VISIBLE);
                    t_8_11.setText(display_text);
                    d_8_11.setText(target_display);
                }else{
                    pb_8_11.setVisibility(View.INVISIBLE);
                    t_8_11.setVisibility(View.INVISIBLE);
                    d_8_11.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 9:{
                pb_9_11.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_9_11, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_9_11.setVisibility(View.VISIBLE);
                    t_9_11.setVisibility(View.VISIBLE);
                    d_9_11.setVisibility(View.VISIBLE);
                    t_9_11.setText(display_text);
                    d_9_11.setText(target_display);
                }else{
                    pb_9_11.setVisibility(View.INVISIBLE);
                    t_9_11.setVisibility(View.INVISIBLE);
                    d_9_11.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 10:{
                pb_10_12.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_10_12, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_10_12.setVisibility(View.VISIBLE);
                    t_10_12.setVisibility(View.VISIBLE);
                    d_10_12.setVisibility(View.VISIBLE);
                    t_10_12.setText(display_text);
                    d_10_12.setText(target_display);
                }else{
                    pb_10_12.setVisibility(View.INVISIBLE);
                    t_10_12.setVisibility(View.INVISIBLE);
                    d_10_12.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 11:{
                pb_11_12.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_11_12, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_11_12.setVisibility(View.VISIBLE);
                    t_11_12.setVisibility(View.VISIBLE);
                    d_11_12.setVisibility(View.VISIBLE);
                    t_11_12.setText(display_text);
                    d_11_12.setText(target_display);
                }else{
                    pb_11_12.setVisibility(View.INVISIBLE);
                    t_11_12.setVisibility(View.INVISIBLE);
                    d_11_12.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 12:{
                pb_12_12.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_12_12, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_12_12.setVisibility(View.VISIBLE);
                    t_12_12.setVisibility(View.VISIBLE);
                    d_12_12.setVisibility(View.VISIBLE);
                    t_12_12.setText(display_text);
                    d_12_12.setText(target_display);
                }else{
                    pb_12_12.setVisibility(View.INVISIBLE);
                    t_12_12.setVisibility(View.INVISIBLE);
                    d_12_12.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 13:{
                pb_13_14.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_13_14, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_13_14.setVisibility(View.VISIBLE);
                    t_13_14.setVisibility(View.VISIBLE);
                    d_13_14.setVisibility(View.VISIBLE);
                    t_13_14.setText(display_text);
                    d_13_14.setText(target_display);
                }else{
                    pb_13_14.setVisibility(View.INVISIBLE);
                    t_13_14.setVisibility(View.INVISIBLE);
                    d_13_14.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 14:{
                pb_14_14.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_14_14, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_14_14.setVisibility(View.VISIBLE);
                    t_14_14.setVisibility(View.VISIBLE);
                    d_14_14.setVisibility(View.VISIBLE);
                    t_14_14.setText(display_text);
                    d_14_14.setText(target_display);
                }else{
                    pb_14_14.setVisibility(View.INVISIBLE);
                    t_14_14.setVisibility(View.INVISIBLE);
                    d_14_14.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 15:{
                pb_15_14.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_15_14, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_15_14.setVisibility(View.VISIBLE);
                    t_15_14.setVisibility(View.VISIBLE);
                    d_15_14.setVisibility(View.VISIBLE);
                    t_15_14.setText(display_text);
                    d_15_14.setText(target_display);
                }else{
                    pb_15_14.setVisibility(View.INVISIBLE);
                    t_15_14.setVisibility(View.INVISIBLE);
                    d_15_14.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 16:{
                pb_16_30.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_16_30, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_16_30.setVisibility(View.VISIBLE);
                    t_16_30.setVisibility(View.VISIBLE);
                    d_16_30.setVisibility(View.VISIBLE);
                    t_16_30.setText(display_text);
                    d_16_30.setText(target_display);
                }else{
                    pb_16_30.setVisibility(View.INVISIBLE);
                    t_16_30.setVisibility(View.INVISIBLE);
                    d_16_30.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 17:{
                pb_17_30.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_17_30, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_17_30.setVisibility(View.VISIBLE);
                    t_17_30.setVisibility(View.VISIBLE);
                    d_17_30.setVisibility(View.VISIBLE);
                    t_17_30.setText(display_text);
                    d_17_30.setText(target_display);
                }else{
                    pb_17_30.setVisibility(View.INVISIBLE);
                    t_17_30.setVisibility(View.INVISIBLE);
                    d_17_30.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 18:{
                pb_18_30.setMax(max * 1000);
                ObjectAnimator.ofInt(pb_18_30, "progress", target * 1000).setDuration(1000).start();
                if (target > 0){
                    pb_18_30.setVisibility(View.VISIBLE);
                    t_18_30.setVisibility(View.VISIBLE);
                    d_18_30.setVisibility(View.VISIBLE);
                    t_18_30.setText(display_text);
                    d_18_30.setText(target_display);
                }else{
                    pb_18_30.setVisibility(View.INVISIBLE);
                    t_18_30.setVisibility(View.INVISIBLE);
                    d_18_30.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    // Colours the muscles trained on the given date: other muscles green, secondary yellow,
    // primary red (painted last so they win where groups overlap).
    public void paint_body(String strDate) {
        Context context = this.getApplicationContext();
        SQLiteDatabase db;
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        db = myDbHelper.getWritableDatabase();
        // DATE() on both sides compares calendar days only, so any time part in training_date or
        // in strDate is ignored. Each calendar row joined to its exercise yields one row, so the
        // same exercise trained twice returns two rows.
        Cursor getMuscles = db.rawQuery("SELECT gm_primary, gm_primary_2, " +
                "gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, " +
                "gm_secondary_5, gm_secondary_6, gm_secondary_7, " +
                "gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 " +
                "FROM exercise " +
                "JOIN calendar " +
                "ON exercise._id = calendar.exercise_id " +
                "WHERE DATE(calendar.training_date) = DATE(?)", new String[]{strDate});
        // With no rows the three maps stay empty, and the drawables below are still reloaded,
        // which leaves the body in its default colours.
        int size2 = getMuscles.getCount();
        HashMap<String, String> red = new HashMap<String, String>();
        HashMap<String, String> yellow = new HashMap<>();
        HashMap<String, String> green = new HashMap<>();
        if(size2 > 0) {
            // A fresh cursor sits before the first row, so moveToNext inside the loop visits rows
            // 0 through count-1 in order.
            for (int i = 0; i < getMuscles.getCount(); i++) {
                getMuscles.moveToNext();
                // Columns 0 and 1 go to red, 2 to 8 to yellow and 9 to 13 to green. An empty
                // string means the slot is unused. Each non-empty value must name an existing
                // string resource, because getIdentifier gives 0 for an unknown name and getString
                // cannot resolve that id.
                if (!getMuscles.getString(0).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(0), "string", context.getPackageName()));
                    // Keyed by the column value, so a muscle listed by several exercises, or twice
                    // in one group, is stored once. The key keeps its original case because it is
                    // later matched against vector path names.
                    red.put(getMuscles.getString(0), pkg);
                }
                if (!getMuscles.getString(1).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(1), "string", context.getPackageName()));
                    red.put(getMuscles.getString(1), pkg);
                }
                if (!getMuscles.getString(2).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(2), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(2), pkg);
                }
                if (!getMuscles.getString(3).isEmpty()) {
                    // From this column on, the resource lookup uses the lowercased name while the
                    // map key keeps the stored case. The first three columns are looked up exactly
                    // as stored.
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(3).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(3), pkg);
                }
                if (!getMuscles.getString(4).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(4).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(4), pkg);
                }
                if (!getMuscles.getString(5).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(5).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(5), pkg);
                }
                if (!getMuscles.getString(6).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(6).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(6), pkg);
                }
                if (!getMuscles.getString(7).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(7).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(7), pkg);
                }
                if (!getMuscles.getString(8).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(8).toLowerCase(), "string", context.getPackageName()));
                    yellow.put(getMuscles.getString(8), pkg);
                }
                if (!getMuscles.getString(9).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(9).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(9), pkg);
                }
                if (!getMuscles.getString(10).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(10).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(10), pkg);
                }
                if (!getMuscles.getString(11).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(11).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(11), pkg);
                }
                if (!getMuscles.getString(12).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(12).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(12), pkg);
                }
                if (!getMuscles.getString(13).isEmpty()) {
                    String pkg = getString(getResources().getIdentifier(getMuscles.getString(13).toLowerCase(), "string", context.getPackageName()));
                    green.put(getMuscles.getString(13), pkg);
                }
            }
        }
        // Both are closed before painting, which reads only the three maps filled above.
        getMuscles.close();
        db.close();
        // Any stored value other than "male" selects the second pair of drawables. The default
        // also gives the male drawables when the setting was never written.
        if(sharedPreferences.getString("SETTINGS_SEX", "male").equals("male")) {
            // A new finder is built on every call, so the images start again from the drawable's
            // own colours and muscles from an earlier date do not carry over.
            v_front = new VectorChildFinder(context, R.drawable.body_front, iv_front);
            v_back = new VectorChildFinder(context, R.drawable.body_back, iv_back);
        }
        else {
            v_front = new VectorChildFinder(context, R.drawable.body_front_girl, iv_front);
            v_back = new VectorChildFinder(context, R.drawable.body_back_girl, iv_back);
        }
        // Vector paths are named after the muscle key followed by an index from 1 to 14
        for (int i = 1; i < 15; i++){
            // For example, a key "x" is tried as "x1" through "x14" on both images. Names that
            // exist on neither image are skipped through the null checks.
            for (String key : green.keySet()){
                String string = key + i;
                c_front = v_front.findPathByName(string);
                // c_front and c_back are fields, so after this method they hold the last paths
                // looked up, possibly null.
                c_back = v_back.findPathByName(string);
                if(c_front!=null)
                    c_front.setFillColor(colorGreen);
                if(c_back!=null)
                    c_back.setFillColor(colorGreen);
                // "cardio1" on the front image always ends with this fixed fill and a white
                // stroke, whatever group listed it. The back image keeps the group colour.
                if(string.equals("cardio1")){
                    if(c_front!=null) {
                        c_front.setFillColor(Color.parseColor("#C34328"));
                        c_front.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
        // Yellow runs after green, so a muscle that is both secondary and other for the day ends
        // up yellow.
        for (int i = 1; i < 15; i++){
            for (String key : yellow.keySet()){
                String string = key + i;
                c_front = v_front.findPathByName(string);
                c_back = v_back.findPathByName(string);
                if(c_front!=null)
                    c_front.setFillColor(colorYellow);
                if(c_back!=null)
                    c_back.setFillColor(colorYellow);
                if(string.equals("cardio1")){
                    if(c_front!=null) {
                        c_front.setFillColor(Color.parseColor("#C34328"));
                        c_front.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
        // Red runs last and overwrites yellow and green on shared paths, so a muscle that is
        // primary for any exercise that day shows red.
        for (int i = 1; i < 15; i++) {
            for (String key : red.keySet()){
                String string = key + i;
                c_front = v_front.findPathByName(string);
                c_back = v_back.findPathByName(string);
                if(c_front!=null)
                    c_front.setFillColor(colorRed);
                if(c_back!=null)
                    c_back.setFillColor(colorRed);
                if(string.equals("cardio1")){
                    if(c_front!=null) {
                        c_front.setFillColor(Color.parseColor("#C34328"));
                        c_front.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
    }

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
        calendar.add(Calendar.MONTH, -(PAGE_COUNT - position));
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
        pos = (int)(dif/86400000) + PAGE_START + (dif>0 ? 1 : 0);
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

            cursor_top_right.close();
            cursor_top_left.close();
            cursor_midle_right.close();
            cursor_midle_left.close();
            cursor_down_left.close();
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
                // Reads the work-set flag of the sets dialog.
                if (sp.getBoolean("WORK_SHOW_PODHOD", false)) {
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
                    // entryDate is midnight and the current time is later in today, so the day
                    // count rounds up: two days back at 10:00 is -58 h, giving -2; two days ahead
                    // at 20:00 is 28 h, giving 2.
                    long diff = entryDate.getTime() - currentDate.getTime();
                    Integer diff_days = (int) Math.ceil(diff / (1000 * 60 * 60 * 24.0));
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

                    PagerAdapter pagerAdapter = pager.getAdapter();
                    int i = pager.getCurrentItem(); // получаем позицию текущего дня
                    pager.setAdapter(pagerAdapter); // заново присваиваем адаптер для вайпера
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

                    PagerAdapter pagerAdapter = pager.getAdapter();
                    int i = pager.getCurrentItem(); // получаем позицию текущего дня
                    pager.setAdapter(pagerAdapter); // заново присваиваем адаптер для вайпера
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

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    cur.close();
                    db.close();
                }
            });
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

                    PagerAdapter pagerAdapter = pager.getAdapter();
                    int i = pager.getCurrentItem(); // получаем позицию текущего дня
                    pager.setAdapter(pagerAdapter); // заново присваиваем адаптер для вайпера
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
                    cur.close();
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

                PagerAdapter pagerAdapter = pager.getAdapter();

                int i = pager.getCurrentItem(); // получаем позицию текущего дня
                pager.setAdapter(pagerAdapter); // заново присваиваем адаптер для вайпера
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
        sup_cur.close();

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
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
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

    /**
     * Every field is kept as a string. value defaults to "0" and color to a transparent color
     * string when the query returns null.
     * This is one row of the tonnage and intensity list. color is a string that Color.parseColor
     * accepts, or an empty or transparent value for no tint.
     */
    static class DashItem {
        String id;
        String name;
        String value;
        String postfix;
        String color;

        DashItem(String _id, String _name, String _value, String _postfix, String _color)
        {
            id = _id;
            name = _name;
            value = _value;
            postfix = _postfix;
            color = _color;
        }
    }

    static void hide_fab_only() {
        fab.hide();
        fab.setClickable(false);
    }

    /**
     * When hide is true this toggles the two extra buttons. When false it only hides them if they
     * are showing. Each show adds the fab_x/fab_y and fab_tx/fab_ty offsets to the margins and
     * each hide subtracts them. Show and hide must stay paired, or the buttons drift further with
     * every cycle.
     */
    static void hide_fab(boolean hide, Context context){    //false hides, true toggles
        // application must be set before this is called, because the animations are loaded from
        // it.
        Animation show_fab = AnimationUtils.loadAnimation(application, R.anim.fab_show);
        Animation hide_fab = AnimationUtils.loadAnimation(application, R.anim.fab_hide);
        Animation show_fab_cat = AnimationUtils.loadAnimation(application, R.anim.fab_cat_show);
        Animation hide_fab_cat = AnimationUtils.loadAnimation(application, R.anim.fab_cat_hide);
        Animation show_fab_trn = AnimationUtils.loadAnimation(application, R.anim.fab_trn_show);
        Animation hide_fab_trn= AnimationUtils.loadAnimation(application, R.anim.fab_trn_hide);

        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) fab_cat.getLayoutParams();
        ConstraintLayout.LayoutParams clp2 = (ConstraintLayout.LayoutParams) fab_trn.getLayoutParams();
        if (hide) {
            // The margins are moved before show so the buttons appear at their expanded position.
            if (!fab_cat.isShown()) {    //not shown yet, show the extra buttons
                clp.rightMargin += fab_x;
                clp.bottomMargin += fab_y;
                fab_cat.setLayoutParams(clp);

                fab_cat.show();
                fab_cat.startAnimation(show_fab_cat);
                fab_cat.setClickable(true);

                clp2.rightMargin += fab_tx;
                clp2.bottomMargin += fab_ty;
                fab_trn.setLayoutParams(clp2);

                fab_trn.show();
                fab_trn.startAnimation(show_fab_trn);
                fab_trn.setClickable(true);
                fab.startAnimation(show_fab);
            } else {
                clp.rightMargin -= fab_x;
                clp.bottomMargin -= fab_y;
                fab_cat.setLayoutParams(clp);
                fab_cat.startAnimation(hide_fab_cat);
                fab_cat.hide();
                fab_cat.setClickable(false);

                clp2.rightMargin -= fab_tx;
                clp2.bottomMargin -= fab_ty;
                fab_trn.setLayoutParams(clp2);
                fab_trn.startAnimation(hide_fab_trn);
                fab_trn.hide();
                fab_trn.setClickable(false);
                fab.startAnimation(hide_fab);
            }
        }
        else {
            if (fab_cat.isShown()) {    //already shown
                clp.rightMargin -= fab_x;
                clp.bottomMargin -= fab_y;
                fab_cat.setLayoutParams(clp);
                fab_cat.startAnimation(hide_fab_cat);
                fab_cat.hide();
                fab_cat.setClickable(false);

                clp2.rightMargin -= fab_tx;
                clp2.bottomMargin -= fab_ty;
                fab_trn.setLayoutParams(clp2);
                fab_trn.startAnimation(hide_fab_trn);
                fab_trn.hide();
                fab_trn.setClickable(false);
                fab.startAnimation(hide_fab);
            }
        }
    }

    static ScrollingActivity.DashAdapter getSCAdapter(Context context, String squery, String column_name, String unit, ListView listview){
        DataBaseHelper dbh;
        dbh = new DataBaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();

        // column_name is bound as the only argument, so squery must contain exactly one
        // placeholder.
        Cursor c = db.rawQuery(squery, new String[]{column_name});

        List<DashItem> items = new ArrayList<DashItem>();
        for (int each = 0; each < c.getCount(); each++) {
            c.moveToNext();
            String sid = c.getString(0);

            try {
                String sname = "ex_" + sid;
                sname = context.getResources().getString(context.getResources().getIdentifier(sname, "string", context.getPackageName()));
                // The display name comes from the string resource "ex_" plus the id. If that
                // resource is missing, getIdentifier returns 0 and getString throws, so the catch
                // uses column 1 instead. A null value shows as "0" and a null color as fully
                // transparent.
                items.add(new ScrollingActivity.DashItem(sid, sname, (c.isNull(2) ? "0" : c.getString(2)), unit, (!c.isNull(3) ? c.getString(3) : "#00000000"))); //value, postfix
            } catch (Exception e)
            {
                items.add(new ScrollingActivity.DashItem(sid, c.getString(1), (c.isNull(2) ? "0" : c.getString(2)), unit, (!c.isNull(3) ? c.getString(3) : "#00000000")));
            }
        }
        c.close();
        db.close();

        // The list is sized to 25dp per row plus two spare rows. For example, density 2.0 gives ci
        // = 50, so 4 items make the list 300 px tall.
        int ci = Math.round(context.getResources().getDisplayMetrics().density * 25);
        ViewGroup.LayoutParams lp = listview.getLayoutParams();
        lp.height = (ci * (items.size() + 2));
        listview.setLayoutParams(lp);

        ScrollingActivity.DashAdapter adapter = new ScrollingActivity.DashAdapter(context,items);
        return adapter;
    }

    static SimpleCursorAdapter getSCAdapter2(Context context, String squery, String column_name, String unit){
        DataBaseHelper dbh;
        dbh = new DataBaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();

        Cursor c = db.rawQuery(squery, new String[]{column_name});
        // The cursor must expose columns named _id, en and es, or the adapter constructor throws.
        // The ViewBinder below sets every view itself from the column positions.
        String[] from = {BaseColumns._ID, "en", "es"};
        int[] to = {R.id.fr_tonnage_name, R.id.fr_tonnage_value, R.id.fr_tonnage_kg};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.fragment_tonnage_item, c, from, to) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);

            }
        };
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Column 3 must be null or a color string Color.parseColor accepts, or binding
                // throws. The name is always colored, falling back to white. The value and unit
                // are colored only when column 3 is set.
                int textColor = (!cursor.isNull(3) ? Color.parseColor(cursor.getString(3)) : Color.WHITE);
                switch (view.getId()) {       //columns: id, name, value, color
                    case R.id.fr_tonnage_name:
                        ((TextView) view).setText(cursor.getString(1));
                        ((TextView) view).setTextColor(textColor);
                        return true;
                    case R.id.fr_tonnage_value:
                        ((TextView) view).setText(cursor.getString(2));
                        if (!cursor.isNull(3))      //if cells was marked
                            ((TextView) view).setTextColor(Color.parseColor(cursor.getString(3)));
                        return true;
                    case R.id.fr_tonnage_kg:
                        ((TextView) view).setText(unit);
                        if (!cursor.isNull(3)) ((TextView) view).setTextColor(Color.parseColor(cursor.getString(3)));
                        return true;
                }
                // Returning true for any other view id keeps the default binding from running.
                return true;
            }
        });

        // The adapter reads its rows from c as the list binds them, so c and its database stay open.
        return adapter;
    }

    /**
     * This does nothing if fab has not been assigned yet.
     */
    static void fab_hide_plus(){
        if (fab != null) {
            fab.hide();
            fab.setClickable(false);
        }
    }

    void fab_show_plus(){
        if (fab != null) {
            fab.show();
            fab.setClickable(true);
        }
        else
        {
            // fab may still be null here, so it is looked up from this activity's layout and kept
            // in the static field for later calls.
            fab = findViewById(R.id.fab);
            fab.show();
            fab.setClickable(true);
        }
    }

    void body_refresh(){
        // This does nothing until mctx has been set.
        if (mctx !=null)
        {
            view_balancer(mctx);
        }
    }

    void update_r_chart()
    {
        // Keys 1..6 give the axis label order, matching the keys the dataset builders fill.
        final SparseIntArray factors = new SparseIntArray(6);
        ArrayList<IRadarDataSet> datasets = new ArrayList<IRadarDataSet>();

        factors.append(1, R.string.shoulders);
        factors.append(2, R.string.chest);
        factors.append(3, R.string.triceps);
        factors.append(4, R.string.legs);
        factors.append(5, R.string.biceps);
        factors.append(6, R.string.back);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setXOffset(0);
        xAxis.setYOffset(0);
        xAxis.setTextSize(10f);

        YAxis yAxis = mChart.getYAxis();
        yAxis.setAxisMinimum(0);
        yAxis.setTextSize(9f);
        yAxis.setLabelCount(5, false);
        yAxis.setDrawLabels(false);

        mChart.getLegend().setEnabled(false);

        mChart.getDescription().setEnabled(false);

        mChart.animateY(1000, Easing.EaseOutBounce);

        xAxis.setValueFormatter(new ValueFormatter() {
            private String[] mFactors = new String[] {
                    getString(factors.get(1)), getString(factors.get(2)), getString(factors.get(3)),
                    getString(factors.get(4)), getString(factors.get(5)), getString(factors.get(6))
            };

            @Override
            public String getFormattedValue(float value) {
                // Entry index 0..5 maps to shoulders..back, the same order the datasets fill their
                // entries.
                return mFactors[(int) value % mFactors.length];
            }
        });

        datasets.add(get_red_dataset());
        datasets.add(get_yellow_dataset());
        datasets.add(get_green_dataset());

        RadarData data = new RadarData(datasets);
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Entries hold rest days + 1, so this shows the real rest. A stored 5 prints "4".
                // A stored 1 (zero rest, or the filler value) and 0 (no rows) print nothing.
                return (((int) value > 1) ? String.valueOf((int)value-1) : "");
                //if not on axis or just value = 1
            }
        });
        mChart.setData(data);

        // Stored values are rest + 1, so the 15 top corresponds to 14 rest days.
        yAxis.setAxisMaximum(15);
        yAxis.setTextColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        mChart.setElevation(5);
        // Clearing the custom legend lets notifyDataSetChanged rebuild entries from the current
        // datasets before they are filtered.
        mChart.getLegend().resetCustom();
        mChart.notifyDataSetChanged();

        LegendEntry[] eA = mChart.getLegend().getEntries();
        int labelCount = 0;
        // A dataset with no rows has an empty label. Only labelled entries go into the custom
        // legend, and the legend is hidden when none remain.
        for (LegendEntry le : eA) if(!le.label.isEmpty()) labelCount++;
        if (labelCount > 0) {
            LegendEntry leCount[] = new LegendEntry[labelCount];
            int jj = 0;
            for (LegendEntry le : eA) if(!le.label.isEmpty()) leCount[jj++] = le;
            Legend l = mChart.getLegend();
            l.setEnabled(true);
            l.setFormSize(8f);
            l.setForm(Legend.LegendForm.CIRCLE);
            l.setTextSize(10f);
            l.setTextColor(Color.WHITE);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setDrawInside(true);
            l.setCustom(leCount);
            // The Legend object persists across calls, so the offsets are applied only on the
            // first call.
            if (offset_legend == 0) {
                offset_legend = -32;
                l.setYOffset(-32);
                l.setXOffset(20);
            }
            mChart.notifyDataSetChanged();
        }
        else mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    private RadarDataSet get_red_dataset() {
        final SparseIntArray rest_sia = new SparseIntArray(6);
        ArrayList<RadarEntry> entries1 = new ArrayList<RadarEntry>();
        DataBaseHelper db_help = new DataBaseHelper(getBaseContext());
        SQLiteDatabase db = db_help.getReadableDatabase();
        Cursor c;
        // The four placeholders are the selected date (the rest baseline), the date that must fall
        // inside the training period, the intensity colour, and the date the period end must be
        // after. Rows are grouped per muscle group, and REST is the largest day count from the
        // selected date to a period end.
        String sRu = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_ru " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String sEn = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_en " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String intensive_name = "";
        // Any language other than "ru" selects the English intensity name column.
        String lanCur = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        if (lanCur.equals("ru"))
            c = db.rawQuery(sRu, new String[] { squeryDate, squeryDate, "#FF0000", squeryDate });
        else
            c = db.rawQuery(sEn, new String[] { squeryDate, squeryDate, "#FF0000", squeryDate });

        if (c.getCount() > 0) {
            // When any row matches, groups without a row get 1, which the value formatter shows as
            // blank. When no rows match, every axis is 0.
            for (int each = 1; each <= 6; each++)
                rest_sia .append(each, 1);
            for (int each = 0; each < c.getCount(); each++) {
                c.moveToNext();
                // Muscle names other than these six are ignored.
                switch (c.getString(3)) { //c.getString(3) = muscle group
                    case "shoulders":
                       // getInt truncates fractional days, so 2.75 becomes 2 and is stored as 3.
                       // append on an existing key replaces its value.
                       rest_sia.append(1, c.getInt(0) + 1);    //take max for muscle group from query
                       break;
                    case "chest":
                       rest_sia.append(2, c.getInt(0) + 1);    //rest + 1
                       break;
                    case "triceps":
                       rest_sia.append(3, c.getInt(0) + 1);
                       break;
                    case "legs":
                       rest_sia.append(4, c.getInt(0) + 1);
                       break;
                    case "biceps":
                       rest_sia.append(5, c.getInt(0) + 1);
                       break;
                    case "back":
                       rest_sia.append(6, c.getInt(0) + 1);
                       break;
                }
            }
            // The legend label is the intensity name of the first row, the one with the lowest
            // intensity_id. It stays empty when there are no rows.
            c.moveToFirst();
            intensive_name = c.getString(4);
        }
        else
            for (int each = 1; each <= 6; each++)
                rest_sia.append(each, 0);
        entries1.clear();
        for (int each = 1; each <= 6; each++)
            entries1.add(new RadarEntry(rest_sia .get(each)));       //shoulders, chest, triceps, legs, biceps, back

        RadarDataSet set1;

        set1 = new RadarDataSet(entries1, intensive_name);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.RED);
        set1.setColor(Color.RED);
        set1.setLineWidth(3);
        set1.setFillAlpha(100);

        c.close();
        db.close();
        return set1;
    }

    private RadarDataSet get_yellow_dataset() {
        final SparseIntArray rest_sia = new SparseIntArray(6);
        ArrayList<RadarEntry> entries1 = new ArrayList<RadarEntry>();
        DataBaseHelper db_help = new DataBaseHelper(getBaseContext());
        SQLiteDatabase db = db_help.getReadableDatabase();
        Cursor c;
        String intensive_name = "";
        String sRu = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_ru " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String sEn = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_en " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String lanCur = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        // This uses the same query as the red dataset, filtered on the "#FF7300" intensity colour.
        if (lanCur.equals("ru"))
            c = db.rawQuery(sRu, new String[] { squeryDate, squeryDate, "#FF7300", squeryDate });
        else
            c = db.rawQuery(sEn, new String[] { squeryDate, squeryDate, "#FF7300", squeryDate });
        if (c.getCount() > 0) {
            for (int each = 1; each <= 6; each++)
                rest_sia .append(each, 1);
            for (int each= 0; each< c.getCount(); each++) {
                c.moveToNext();
                switch (c.getString(3)) { //c.getString(3) = muscle group
                    case "shoulders":
                    rest_sia.append(1, c.getInt(0) + 1);    //take max for muscle group from query
                    break;
                    case "chest":
                    rest_sia.append(2, c.getInt(0) + 1);    //rest + 1
                    break;
                    case "triceps":
                    rest_sia.append(3, c.getInt(0) + 1);
                    break;
                    case "legs":
                    rest_sia.append(4, c.getInt(0) + 1);
                    break;
                    case "biceps":
                    rest_sia.append(5, c.getInt(0) + 1);
                    break;
                    case "back":
                    rest_sia.append(6, c.getInt(0) + 1);
                    break;
                }
            }
            c.moveToFirst();
            intensive_name = c.getString(4);
        }
        else
            for (int each = 1; each <= 6; each++)
                rest_sia.append(each, 0);
        entries1.clear();
        for (int each = 1; each <= 6; each++)
            entries1.add(new RadarEntry(rest_sia.get(each)));
        RadarDataSet set1 = new RadarDataSet(entries1, intensive_name);
        // colorYellow must be set before the chart is built, since this dataset takes its line and
        // fill colour from it.
        set1.setColor(colorYellow);
        set1.setDrawFilled(true);
        set1.setFillColor(colorYellow);
        set1.setLineWidth(2);
        set1.setFillAlpha(100);

        c.close();
        db.close();
        return set1;
    }

    private RadarDataSet get_green_dataset(){
        SparseIntArray restDays = new SparseIntArray(6);
        ArrayList<RadarEntry> entries = new ArrayList<>();
        DataBaseHelper dataBaseHelper = new DataBaseHelper(getBaseContext());
        SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
        // Only "ru" selects the Russian intensity name; any other stored language, or the "EN"
        // default, uses the English column.
        String lang = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        String query;
        if (lang.equals("ru")) {
            query = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_ru FROM calendar LEFT JOIN intensity ON calendar.intensity_id = intensity._id LEFT JOIN gm ON intensity.gm_id = gm._id LEFT JOIN podhod ON podhod.calendar_id = calendar._id WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        } else {
            query = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_en FROM calendar LEFT JOIN intensity ON calendar.intensity_id = intensity._id LEFT JOIN gm ON intensity.gm_id = gm._id LEFT JOIN podhod ON podhod.calendar_id = calendar._id WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        }
        // Bind order follows the placeholders: reference date, the date tested against
        // training_date..time_v_mv, the colour, and the date time_v_mv must exceed.
        Cursor cursor = db.rawQuery(query, new String[]{squeryDate, squeryDate, "#00bb00", squeryDate});
        String label;
        // With at least one row, every axis starts at 1, so muscles without a row still show a
        // small value. With no rows, all six axes are 0 and the label is empty.
        if (cursor.getCount() > 0) {
            for (int i = 1; i <= 6; i++) {
                restDays.append(i, 1);
            }
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                // radar axis order: 1 shoulders, 2 chest, 3 triceps, 4 legs, 5 biceps, 6 back
                switch (cursor.getString(3)) {
                    case "shoulders":
                        // The value is the largest day difference between time_v_mv and the query
                        // date plus one, truncated by getInt. For example, a difference of 2.0
                        // days gives 3. append with a key that already exists falls back to put
                        // and overwrites the default.
                        restDays.append(1, cursor.getInt(0) + 1);
                        break;
                    case "biceps":
                        restDays.append(5, cursor.getInt(0) + 1);
                        break;
                    case "triceps":
                        restDays.append(3, cursor.getInt(0) + 1);
                        break;
                    case "back":
                        restDays.append(6, cursor.getInt(0) + 1);
                        break;
                    case "legs":
                        restDays.append(4, cursor.getInt(0) + 1);
                        break;
                    case "chest":
                        restDays.append(2, cursor.getInt(0) + 1);
                        break;
                    default:
                        break;
                }
            }
            // The label comes from the first row, which is the lowest intensity_id in the query's
            // ordering.
            cursor.moveToFirst();
            label = cursor.getString(4);
        } else {
            for (int i = 1; i <= 6; i++) {
                restDays.append(i, 0);
            }
            label = "";
        }
        entries.clear();
        // Entry order 1..6 sets the axis order of the radar chart, so the keys above must match
        // the chart's axis labels.
        for (int i = 1; i <= 6; i++) {
            entries.add(new RadarEntry(restDays.get(i)));
        }
        RadarDataSet dataSet = new RadarDataSet(entries, label);
        dataSet.setColor(Color.GREEN);
        dataSet.setDrawFilled(true);
        dataSet.setFillColor(Color.GREEN);
        dataSet.setLineWidth(1.0f);
        dataSet.setFillAlpha(100);
        cursor.close();
        db.close();
        return dataSet;
    }

    /**
     * Maps a pager position to a yyyy-MM-dd date relative to today. For example, position 4998
     * gives offset 2, two days back; position 5003 gives offset -3, three days ahead; PAGE_START
     * itself is today.
     */
    public String getQueryDate(int position){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // pages left of PAGE_START are past days, pages right of it are future days
        int offset = PAGE_START - position;
        if (offset > 0) {
            calendar.add(Calendar.DAY_OF_MONTH, -Math.abs(offset));
        }
        if (offset < 0) {
            calendar.add(Calendar.DAY_OF_MONTH, Math.abs(offset));
        }
        return dateFormat.format(calendar.getTime());
    }

    public void details_notify(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mctx);
        ImageView detailsNotify = findViewById(R.id.button_r_details_notify);
        if (prefs.getBoolean("WORK_SHOW_DETAILS_NOTIFY", false)) {
            detailsNotify.setVisibility(View.VISIBLE);
        } else {
            detailsNotify.setVisibility(View.GONE);
        }
    }

    /**
     * Both date fields are refreshed from the current pager page first, because static methods and
     * the drawing thread read them. A null context falls back to the application context.
     */
    public void view_balancer(Context context){
        queryDate = getQueryDate(pager.getCurrentItem());
        squeryDate = queryDate;
        if (context == null) {
            context = getApplicationContext();
        }
        // Panel 5 (calendar) and any value without a case only get the calendar day update below.
        switch (now_visible_layput) {
            case 1:
                paintBodyFromHandler();
                set_graph(squeryDate, context);
                break;
            case 2:
                tonnage_refresh(context);
                paintBodyFromHandler();
                updateTimer(context);
                break;
            case 3:
                set_graph(queryDate, context);
                break;
            case 4:
                update_r_chart();
                set_graph(squeryDate, context);
                break;
        }
        CalDayChange();
    }

    /**
     * Reads the static date, so view_balancer must have set squeryDate before this runs.
     */
    static void tonnage_refresh(Context context){
        setDashboard(squeryDate, context);
        set_graph(squeryDate, context);
    }

    void visible_body(){
        body_lay.setVisibility(View.VISIBLE);
        info_lay.setVisibility(View.GONE);
        r_chart_layout.setVisibility(View.GONE);
        calendar_l.setVisibility(View.GONE);
        bodyIsVisible(true);
        now_visible_layput =1;
    }

    void visible_dashboard(){
        body_lay.setVisibility(View.GONE);
        info_lay.setVisibility(View.VISIBLE);
        r_chart_layout.setVisibility(View.GONE);
        calendar_l.setVisibility(View.GONE);
        bodyIsVisible(true);
        now_visible_layput =2;
    }

    /**
     * Alpha 1.0 marks the graph button active and 0.3 inactive; the graph data is reloaded each
     * time it is shown.
     */
    void visible_graph_down(Boolean visible){
        if (visible){
            graph_lay.setVisibility(View.VISIBLE);
            graph_button.setAlpha(1.0f);
            tonnage_refresh(mctx);
        } else {
            graph_lay.setVisibility(View.GONE);
            graph_button.setAlpha(0.3f);
        }
    }

    void visible_graph(){
        body_lay.setVisibility(View.GONE);
        info_lay.setVisibility(View.GONE);
        r_chart_layout.setVisibility(View.VISIBLE);
        calendar_l.setVisibility(View.GONE);
        bodyIsVisible(false);
        now_visible_layput =4;
    }

    /**
     * Unlike the other panel switches, this also hides the lower graph and leaves the body flipper
     * as it is.
     */
    void visible_calendar(){
        body_lay.setVisibility(View.GONE);
        info_lay.setVisibility(View.GONE);
        graph_lay.setVisibility(View.GONE);
        r_chart_layout.setVisibility(View.GONE);
        calendar_l.setVisibility(View.VISIBLE);
        now_visible_layput =5;
    }

    void bodyIsVisible(boolean visible){
        if (visible){
            flipperBody.setVisibility(View.VISIBLE);
            sel_left.setVisibility(View.VISIBLE);
            sel_right.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the views' layout space, so the rest of the screen does not shift
            // when the body is hidden.
            flipperBody.setVisibility(View.INVISIBLE);
            sel_left.setVisibility(View.INVISIBLE);
            sel_right.setVisibility(View.INVISIBLE);
        }
    }

    void checkButtonOff(){
        info_button.setAlpha(0.3f);
        r_graph_button.setAlpha(0.3f);
    }

    /**
     * Database reads and vector lookups run on a new thread. The date is read from queryDate when
     * the thread runs, not when this method is called.
     */
    void paintBodyFromHandler() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = mctx;
                if (sharedPreferences == null){
                    sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                }
                DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                SQLiteDatabase db = dataBaseHelper.getReadableDatabase();
                String query = "SELECT gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 FROM exercise JOIN calendar ON exercise._id = calendar.exercise_id WHERE DATE(calendar.training_date) = DATE(?)";
                Cursor cursor = db.rawQuery(query, new String[]{queryDate});
                int count = cursor.getCount(); //number of rows
                HashSet<String> primaryGroup = new HashSet<>();
                HashSet<String> secondaryGroup = new HashSet<>();
                HashSet<String> otherGroup = new HashSet<>();
                if (count > 0) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToNext();
                        // The 14 selected columns split by position: 0 to 1 are primary, 2 to 8
                        // secondary, 9 to 13 other. Null and empty cells are skipped, and the sets
                        // merge duplicates across all exercises of the day.
                        for (int c = 0; c < 14; c++) {
                            if(!cursor.isNull(c) && !cursor.getString(c).isEmpty()) {
                                if (c < 2) {
                                    primaryGroup.add(cursor.getString(c));
                                }
                                if (c > 1 && c < 9) {
                                    secondaryGroup.add(cursor.getString(c));
                                }
                                if (c > 8) {
                                    otherGroup.add(cursor.getString(c));
                                }
                            }
                        }
                    }
                }
                cursor.close();
                db.close();

                ImageView iv_front = new ImageView(context);
                ImageView iv_back = new ImageView(context);
                iv_front.setImageResource(R.drawable.body_front);

                String sex = sharedPreferences.getString("SETTINGS_SEX", "male");
                VectorChildFinder v_front;
                VectorChildFinder v_back;
                if (sex.equals("male")) {
                    v_front = new VectorChildFinder(context, R.drawable.body_front, iv_front);
                    v_back = new VectorChildFinder(context, R.drawable.body_back, iv_back);
                } else {
                    v_front = new VectorChildFinder(context, R.drawable.body_front_girl, iv_front);
                    v_back = new VectorChildFinder(context, R.drawable.body_back_girl, iv_back);
                }

                // Tiers are painted green (other), then yellow (secondary), then red (primary).
                // Each lower tier skips names that a higher tier also holds, so a muscle is only
                // coloured by its highest tier.
                for (Object anOtherGroup : otherGroup) {
                    String pathPart = anOtherGroup.toString().toLowerCase();
                    if (!secondaryGroup.contains(pathPart)){
                        if (!primaryGroup.contains(pathPart)) {
                            // Path names are the muscle name plus an index from 1 to 14, so
                            // "chest1", "chest2" and so on; the loop stops at the first index
                            // found in neither drawable, so the paths of one muscle must be
                            // numbered without gaps.
                            for (int i = 1; i < 15; i++) {
                                String pathName = pathPart + i;

                                VectorDrawableCompat.VFullPath v = v_front.findPathByName(pathName);
                                VectorDrawableCompat.VFullPath v2 = v_back.findPathByName(pathName);

                                if (v != null) {
                                    v.setFillColor(colorGreen);
                                }
                                if (v2 != null) {
                                    v2.setFillColor(colorGreen);
                                }
                                if (v == null && v2 == null) {
                                    break;
                                }

                                // The front "cardio1" path always ends up with its own fill and a
                                // white stroke, overriding the tier colour that was set just
                                // above.
                                if (pathName.equals("cardio1")) {
                                    String cardioColor = "#C34328";
                                    if (v != null){
                                        v.setFillColor(Color.parseColor(cardioColor));
                                        v.setStrokeColor(Color.WHITE);
                                    }
                                }
                            }
                        }
                    }
                }

                for (Object anOtherGroup : secondaryGroup) {
                    String pathPart = anOtherGroup.toString().toLowerCase();
                    if (!primaryGroup.contains(pathPart)){
                        for (int i = 1; i < 15; i++) {
                            String pathName = pathPart + i;

                            VectorDrawableCompat.VFullPath v = v_front.findPathByName(pathName);
                            VectorDrawableCompat.VFullPath v2 = v_back.findPathByName(pathName);

                            if (v != null) {
                                v.setFillColor(colorYellow);
                            }
                            if (v2 != null) {
                                v2.setFillColor(colorYellow);
                            }
                            if (v == null && v2 == null) {
                                break;
                            }

                            if (pathName.equals("cardio1")) {
                                String cardioColor = "#C34328";
                                if (v != null){
                                    v.setFillColor(Color.parseColor(cardioColor));
                                    v.setStrokeColor(Color.WHITE);
                                }
                            }
                        }
                    }
                }

                for (Object aPrimaryGroup : primaryGroup) {
                    String pathPart = aPrimaryGroup.toString().toLowerCase();
                    for (int i = 1; i < 15; i++) {
                        String pathName = pathPart + i;

                        VectorDrawableCompat.VFullPath v = v_front.findPathByName(pathName);
                        VectorDrawableCompat.VFullPath v2 = v_back.findPathByName(pathName);

                        if (v != null) {
                            v.setFillColor(colorRed);
                        }
                        if (v2 != null) {
                            v2.setFillColor(colorRed);
                        }
                        if (v == null && v2 == null) {
                            break;
                        }

                        if (pathName.equals("cardio1")) {
                            String cardioColor = "#C34328";
                            if (v != null){
                                v.setFillColor(Color.parseColor(cardioColor));
                                v.setStrokeColor(Color.WHITE);
                            }
                        }
                    }
                }
                // The views are built off the main thread and handed over as messages: what 1
                // carries the front view, what 2 the back view. The static handler must already
                // exist when this thread runs.
                Message message_iv_front =  handler.obtainMessage(1, iv_front);
                handler.sendMessage(message_iv_front);
                Message message_iv_back =  handler.obtainMessage(2, iv_back);
                handler.sendMessage(message_iv_back);// Send the message
            }
        }).start();
    }

    /**
     * New finders over fresh drawables reset every painted colour on the activity's body images.
     */
    void clear_body(){
        String sex = sharedPreferences.getString("SETTINGS_SEX", "male");
        if (sex.equals("male")) {
            v_front = new VectorChildFinder(this, R.drawable.body_front, iv_front);
            v_back = new VectorChildFinder(this, R.drawable.body_back, iv_back);
        } else {
            v_front = new VectorChildFinder(this, R.drawable.body_front_girl, iv_front);
            v_back = new VectorChildFinder(this, R.drawable.body_back_girl, iv_back);
        }
    }

    public void under_construction(View v){
        Snackbar.make(v, getString(R.string.under_construction), Snackbar.LENGTH_LONG).show();
    }

    public void open_settings(View view){
        drl.closeDrawer(GravityCompat.START, false);
        Intent settings_intent = new Intent(getBaseContext(), PreferencesActivity.class);
        startActivity(settings_intent);
    }

    public void open_calc(View view){
        drl.closeDrawer(GravityCompat.START, false);
        Intent calc_intet = new Intent(getBaseContext(), CalculateActivity.class);
        startActivity(calc_intet);
    }

    public void open_instruction(View view){
        drl.closeDrawer(GravityCompat.START, false);
        Intent instruct_intet = new Intent(getBaseContext(), InstructionActivity.class);
        startActivity(instruct_intet);
    }

    public void open_meashure(View view){
        drl.closeDrawer(GravityCompat.START, false);
        Intent meashure_intet = new Intent(getBaseContext(), MeasuringActivity.class);
        startActivity(meashure_intet);
    }

    /**
     * Opens the profile in the Instagram app when an activity in that package resolves the link,
     * otherwise in any handler for the web link.
     */
    public void instagramButton(View view) throws UnsupportedEncodingException {
        drl.closeDrawer(GravityCompat.START, false);
        Uri uri = Uri.parse("http://instagram.com/_u/regym_app");
        Uri http = Uri.parse("http://instagram.com/regym_app");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        if (isIntentAvailable(getBaseContext(), likeIng)) {
            startActivity(likeIng);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, http));
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
     * startActivity can open for this implicit intent.
     */
    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void rateApp(View view){
        drl.closeDrawer(GravityCompat.START, false);
        // Without a handler for the market: scheme, startActivity throws
        // ActivityNotFoundException, which lands in the catch.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=com.galvavia.regym"));
            startActivity(intent);
        } catch (Exception e){
            //а этот поможет если play не найден
            Toast.makeText(getBaseContext(), "Google Play not found", Toast.LENGTH_LONG).show();
        }
    }

    public void openGridActivity(View view){
        drl.closeDrawer(GravityCompat.START, false);
        Intent exr_grid = new Intent(getBaseContext(), GridActivity.class);
        startActivity(exr_grid);
    }

    /**
     * The lang argument is always replaced: the saved SELECTED_LANGUAGE wins, otherwise the
     * current default language is used. The configuration is only changed when the language is
     * non-empty and differs from the current one.
     */
    public static ContextWrapper changeLang(Context context, String lang) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPrefs.contains("SELECTED_LANGUAGE")) {
            lang = sharedPrefs.getString("SELECTED_LANGUAGE", "en").toLowerCase();
        } else {
            lang = Locale.getDefault().getLanguage().toLowerCase();
        }
        Configuration config = context.getResources().getConfiguration();

        Locale sysLocale = null;
        if (Build.VERSION.SDK_INT >= 24) {
            sysLocale = config.getLocales().get(0);
        } else {
            sysLocale = config.locale;
        }
        if (!lang.equals("") && !sysLocale.getLanguage().equals(lang)) {
            Locale locale = new Locale(lang);
            // This changes the process-wide default locale, which also affects later
            // Locale.getDefault() users such as the date format in getQueryDate.
            Locale.setDefault(locale);
            if (Build.VERSION.SDK_INT >= 24) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            // Assigned on every API level, so config.locale matches the new locale on 24 and above
            // as well.
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
        return new ContextWrapper(context);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang;
        if (sharedPreferences.contains("SELECTED_LANGUAGE")) {
            lang = sharedPreferences.getString("SELECTED_LANGUAGE", "en").toLowerCase();
        } else {
            lang = Locale.getDefault().getLanguage().toLowerCase();
        }
        // changeLang reads the language again itself, so the value computed above does not reach
        // the configuration.
        super.attachBaseContext(changeLang(newBase, lang));
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launcher activity. CLEAR_TOP
     * finishes activities above an existing instance of the launched one.
     */
    public static void doRestart(Context c) {
        Intent mStartActivity = c.getPackageManager().
                getLaunchIntentForPackage(c.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        c.startActivity(mStartActivity);
    }

    //NOTIFY SOMEONE!
    void sendNotify(){
        String channelID = "ReGYMTimerNotify";

        NotificationCompat.Builder builder;
        Context context = getBaseContext();
        // On Android O and above, each call gets a new id from uptime, so notifications stack.
        // Below O, the fixed id 9809 replaces the previous one.
        int notificationId = (int) SystemClock.elapsedRealtime();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists does not change its importance, light or
            // vibration settings, so edits here only reach new installs.
            NotificationChannel notificationChannel = new NotificationChannel(channelID,"ReGYM",importance);
            notificationChannel.enableVibration(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableLights(true);
            notificationChannel.getLockscreenVisibility();
            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);

            Intent intent = new Intent(this,getClass());
            // An explicit mutability flag is required for PendingIntent on newer Android versions.
            PendingIntent pi = PendingIntent.getActivity(this,100,intent,PendingIntent.FLAG_IMMUTABLE);

            Resources res = getApplicationContext().getResources();
            Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.logo_round);
            builder = new NotificationCompat.Builder(context, channelID)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.notify_small_icon)
                    .setContentTitle(getString(R.string.timer_running))
                    .setContentText(getString(R.string.timer_running_content))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pi)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true);
            notificationManager.notify(notificationId, builder.build());
        } else {

            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);


            Intent intent = new Intent(context, ScrollingActivity.class);
            // FLAG_CANCEL_CURRENT with request code 9809 replaces any pending intent made by an
            // earlier call.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 9809, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Resources res = getApplicationContext().getResources();
            Bitmap largeIcon = BitmapFactory.decodeResource(res, R.drawable.logo_round);
            Notification notification = new NotificationCompat.Builder(mctx, channelID)
                    .setSmallIcon(R.drawable.notify_small_icon)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(getString(R.string.timer_running))
                    .setContentText(getString(R.string.timer_running_content))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .build();
            notificationManagerCompat.notify(9809, notification);
            setBadge(getBaseContext(),1);
        }
    }

    /**
     * Clears every timer static, then reloads them from the training_time rows for squeryDate.
     */
    public static void updateTimer (Context mctx){
        timer_id = "";
        timer_trainingDate = "";
        timer_startTime = "";
        timer_startTimeText = "";
        timer_endTime = "";
        timer_endTimeText = "";
        timer_totalTimeText = "";
        timer_totalTime = 0L;
        timer_startMillis = 0L;
        timer_endMillis = 0L;

        timer_calendar_start = Calendar.getInstance();
        timer_calendar_stop = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        ParsePosition pos = new ParsePosition(0);

        DataBaseHelper dbHelper = new DataBaseHelper(mctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // DATE() compares only the day part, so stored dates that include a time still match; the
        // check at the reset button and the delete in clearTimer use exact equality instead.
        Cursor cursor = db.rawQuery("SELECT _id, date, start_time, end_time, total_time FROM training_time WHERE DATE(date) = DATE(?)", new String[]{squeryDate} );

        timer_startDate = Calendar.getInstance().getTime();

        final SharedPreferences checkSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
        // TIMER_STOPED becomes true only when the day already has a row and no timer is running.
        if (cursor.getCount() > 0 && !checkSettings.getBoolean( "TIMER_STARTED", false))
            checkSettings.edit().putBoolean( "TIMER_STOPED", true).apply();
        else
            checkSettings.edit().putBoolean( "TIMER_STOPED", false).apply();

        // Every row overwrites the same statics, so the last row wins; a NULL column keeps the
        // value left by an earlier row or by the reset above.
        for ( int i = 0; i < cursor.getCount(); i++){
            cursor.moveToNext();
            if (!cursor.isNull(0))
                timer_id = cursor.getString(0);
            if (!cursor.isNull(1))
                timer_trainingDate = cursor.getString(1);
            if (!cursor.isNull(2)) {
                timer_startTime = cursor.getString(2);
                // время начала занятия
                pos.setIndex(0);
                timer_startDate = sdfDate.parse(timer_startTime, pos);
                if (timer_startDate != null) {
                    timer_calendar_start.setTime(timer_startDate);
                    timer_startTimeText = sdfTime.format(timer_startDate);
                    timer_startMillis = timer_calendar_start.getTimeInMillis();
                }
            }
            if (!cursor.isNull(3)) {
                timer_endTime = cursor.getString(3);
                pos.setIndex(0);
                timer_endDate = sdfDate.parse(timer_endTime, pos);
                timer_calendar_stop.setTime(timer_endDate);
                timer_endTimeText = sdfTime.format(timer_endDate);
                timer_endMillis = timer_calendar_stop.getTimeInMillis();
            }
            else
                timer_calendar_stop = Calendar.getInstance();
            if (!cursor.isNull(4))
                timer_totalTime = cursor.getLong(4);
        }
        // The dashboard text is only replaced when no timer is running.
        if (!checkSettings.getBoolean("TIMER_STARTED", false)) {
            if (timer_totalTime > 0) {
                // Milliseconds to clock text: 3,725,000 ms gives "01:02:05". Hours wrap at 24, so
                // 90,000,000 ms (25 h) shows "01:00:00".
                int seconds = (int) (timer_totalTime / 1000L) % 60;
                int minutes = (int) ((timer_totalTime / (1000L * 60L)) % 60);
                int hours = (int) ((timer_totalTime / (1000L * 60L * 60L)) % 24);
                String timeText = String.format(Locale.getDefault(), "%02d", hours) + ":" + String.format(Locale.getDefault(), "%02d", minutes) + ":" + String.format(Locale.getDefault(), "%02d", seconds);
                dashboardTimer.setText(timeText);
            } else
                dashboardTimer.setText("--:--");
        }

        // The cursor is closed before its database.
        cursor.close();
        db.close();
    }

    /**
     * Dialog that edits and runs the training timer through ScrollingActivity's static fields,
     * squeryDate, dashboardTimer and top_left.
     * This dialog's button depends on whether squeryDate is before, the same as, or after today.
     */
    public static class TimerDialog extends DialogFragment {
        ConstraintLayout dialog_layout;
        /**
         * These fields shadow the outer class's mctx and currentBase. Inside the dialog, both
         * names refer to the dialog's own fields, not the static ones.
         */
        private Context mctx;
        private long currentBase;
        private EditText timerdialog_stopTime;
        private EditText timerdialog_startTime;
        private TextView timerdialog_countTime;
        private Button button_startTimer;

        /**
         * The context is kept in a field, not in fragment arguments.
         */
        public static TimerDialog newInstance (Context mctx) {
            TimerDialog newDialog = new TimerDialog();
            newDialog.mctx = mctx;

            return newDialog;
        }
        @Override
        public void onStart () {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Keeps the soft keyboard hidden when the dialog opens.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
            return inflater.inflate(R.layout.fragment_timer_dialog, container);
        }
        @Override
        @SuppressLint("SimpleDateFormat")
        public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState){
            super.onViewCreated(view, savedInstanceState);
            // обновление данных
            updateTimer (mctx);
            dialog_layout = view.findViewById(R.id.dialog_layout);
            // The dialog is 90% of the screen width, for example 1080 px gives 972 px.
            int dialog_width = (int) ((double)display_width * 0.9);
            dialog_layout.setMinWidth(dialog_width);
            dialog_layout.setMaxWidth(dialog_width);
            timerdialog_startTime = view.findViewById(R.id.timerdialog_startTime);
            timerdialog_stopTime = view.findViewById(R.id.timerdialog_stopTime);
            timerdialog_countTime = view.findViewById(R.id.timerdialog_countTime);
            button_startTimer = view.findViewById(R.id.timerdialog_startButton);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            // дата отчета "ГГГГ-ММ-ДД ЧЧ:ММ:СС"
            SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            final SharedPreferences checkSettings = PreferenceManager.getDefaultSharedPreferences(mctx);

            // начальное время - timer_startDate
            timer_startDate = timer_calendar_start.getTime();

            timer_startTimeText = dateFormat.format(timer_startDate);
            timerdialog_startTime.setText(timer_startTimeText);
            Boolean isFinish = false;

            ParsePosition pos = new ParsePosition(0);
            pos.setIndex(0);
            // запись в переменную начала с учетом секунд
            String time_format_string = timerdialog_startTime.getText().toString();
            // Rebuilds the start from the training date and the shown "HH:mm" with seconds set to
            // ":00"; on a failed parse the calendar keeps its value.
            Date tmpDate = datePattern.parse(timer_trainingDate + " " + time_format_string + ":00",pos);
            pos.setIndex(0);
            if (tmpDate != null)
               timer_calendar_start.setTime(tmpDate);

            // конечное время

            if (!timer_endTimeText.isEmpty())
                timerdialog_stopTime.setText(timer_endTimeText);

            // общее время
            if (timer_totalTime != 0L) {
                // Dialog format: hours unpadded, minutes padded, so 3,725,000 ms gives "1" + h + "
                // 02" + m.
                int seconds = (int)((timer_totalTime / 1000L) % 60);
                int minutes = (int)((timer_totalTime / (1000L * 60L)) % 60);
                int hours = (int)((timer_totalTime / (1000L * 60L * 60L)) % 24);
                String timeText = String.valueOf(hours) + getString(R.string.h) + " " + String.format(Locale.getDefault(), "%02d", minutes) + getString(R.string.m);
                timerdialog_countTime.setText(timeText);
            } else {
                timerdialog_countTime.setText("-- / --");
            }
            setButton();

            // смотрим на текущую дату
            SimpleDateFormat queryYear = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar c = Calendar.getInstance();
            Calendar d = Calendar.getInstance();
            ParsePosition pos1 = new ParsePosition(0);
            Date parsed_query_date = queryYear.parse(squeryDate, pos1);
            if (parsed_query_date != null) {
                d.setTime(parsed_query_date);
            }
            // сравниваем дни с учетом года
            int today = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
            int queryDay = d.get(Calendar.YEAR) * 1000 + d.get(Calendar.DAY_OF_YEAR);
            // Past day: offer a reset only when rows exist and no timer is running; otherwise hide
            // the button.
            if (today > queryDay) {
                // смотрим, если существуют записи в таблице
                DataBaseHelper dbHelper = new DataBaseHelper(mctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.rawQuery("SELECT date FROM training_time WHERE date = ?", new String[]{ squeryDate });

                if (cursor.getCount() > 0 && !checkSettings.getBoolean( "TIMER_STARTED", false)){
                    // будем очищать таймер
                    button_startTimer.setText(getString(R.string.reset));
                    button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_grey));
                    button_startTimer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearTimer();
                            button_startTimer.setVisibility(View.GONE);
                        }
                    });
                } else
                    button_startTimer.setVisibility(View.GONE);
                cursor.close();
                db.close();
            }
            // Future days cannot be timed, so the button is hidden.
            if (today < queryDay)
                button_startTimer.setVisibility(View.GONE);
            if (!squeryDate.equals(timer_trainingDate) && checkSettings.getBoolean("TIMER_STARTED", false)) {
                timerdialog_startTime.setFilters(new InputFilter[] { getStartFilter( isFinish) });
                timerdialog_stopTime.setFilters(new InputFilter[] { getStopFilter( isFinish) });

            } else {
                timerdialog_startTime.setFilters(new InputFilter[] { getStartFilter( true) });
                timerdialog_stopTime.setFilters(new InputFilter[] { getStopFilter( true) });
            }
            // установка маски для ввода времени
            timerdialog_startTime.addTextChangedListener(new ItemTimeMask("##:##"));
            timerdialog_stopTime.addTextChangedListener(new ItemTimeMask("##:##"));
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            // Reloads the statics so the dashboard reflects what was left in the database.
            updateTimer( mctx);
        }

        /**
         * Deletes every training_time row whose date equals squeryDate exactly and clears both
         * timer flags.
         */
        void clearTimer () {
            // очистка таймера в базе и в диалоге
            dashboardTimer.stop();
            dashboardTimer.setText("--:--");
            DataBaseHelper dbHelper = new DataBaseHelper(mctx);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("training_time", "date = ?", new String[] {squeryDate});
            db.close();

            timerdialog_countTime.setText("-- / --");
            boolean isFinish = false;
            timerdialog_startTime.setFilters(new InputFilter[] { getStartFilter( isFinish) });
            timerdialog_stopTime.setFilters(new InputFilter[] { getStopFilter( isFinish) });
            // setText runs the text through the current filters, so "00:00" is written while the
            // isFinish=false filters are set, and only then are the true filters restored; keep
            // this order.
            timerdialog_startTime.setText("00:00");
            timerdialog_stopTime.setText("00:00");
            isFinish = true;
            timerdialog_startTime.setFilters(new InputFilter[] { getStartFilter( isFinish) });
            timerdialog_stopTime.setFilters(new InputFilter[] { getStopFilter( isFinish) });
            // A later start counts from zero because the base is now.
            dashboardTimer.setBase(SystemClock.elapsedRealtime());
            dashboardTimer.setText("--:--");
            timer_startDate = null;
            final SharedPreferences checkSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            checkSettings.edit().putBoolean("TIMER_STARTED", false).apply();
            checkSettings.edit().putBoolean("TIMER_STOPED", false).apply();
        }

        // получаем стартовое время, не позже текущего
        public Calendar getStartTime() {
            Calendar calendar = Calendar.getInstance();
            try {
                String txtTime = timerdialog_startTime.getText().toString();
                if (!txtTime.equals("00:00")) {
                    SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    ParsePosition pos = new ParsePosition(0);
                    pos.setIndex(0);
                    // Seconds of the current epoch time, for example squeryDate + " 18:30:" +
                    // "42".
                    int seconds = (int) ((calendar.getTimeInMillis() / 1000L) % 60);
                    String secondsText = String.format(Locale.getDefault(), "%02d", seconds);
                    String result = squeryDate + " " + txtTime + ":" + secondsText;
                    calendar.setTime(datePattern.parse(result, pos));
                    Log.d("TIMER", "getStartTime: " + result);
                }
            } catch (Exception e){
                e.getLocalizedMessage();
            }
            return calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis() ? Calendar.getInstance(): calendar;
        }

        public InputFilter getStartFilter(Boolean update) {
            InputFilter startFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {

                    // An empty replacement is a deletion, and it is always allowed so the field
                    // can be cleared.
                    if (source.length() == 0 ) return  null;
                    // Validation runs on the text as it would read after the edit, with dest's
                    // [dstart, dend) replaced by the new chars. Pastes and mid-string inserts are
                    // checked this way too. Returning "" rejects the edit, and null keeps it.
                    String fstring = "" + dest.toString().substring(0, dstart)
                            + source.toString().substring(start, end) + dest.toString().substring(dend, dest.length() );
                    if (fstring.length() > 5)return "";                                  //More than 4 digits
                    boolean b = true;
                    // Together with the next check, this limits hours to 00–23.
                    if (fstring.length() > 0) b &= fstring.charAt(0) >= '0' && fstring.charAt(0) <= '2';        //max starting with 2
                    if (fstring.length() > 1) if (fstring.charAt(0) == '2'){
                        b &= fstring.charAt(1) >= '0' && fstring.charAt(1) <= '3';
                    }else{
                        b &= fstring.charAt(1) >= '0' && fstring.charAt(1) <= '9';
                    }
                    // The third character must be the colon.
                    if (fstring.length() > 2) if ( fstring.charAt(2) == ':');else b= false;
                    // The minutes tens digit must be 0–5, so minutes run 00–59.
                    if (fstring.length() > 3) b &= fstring.charAt(3) >= '0' && fstring.charAt(3) <= '5';              //max starting with 5
                    // Reaching the full HH:mm length makes the button apply the start field, but
                    // only when update is true. This call comes before b is tested, so it runs on
                    // any fifth character.
                    if (fstring.length() > 4) {
                        b &= fstring.charAt(4) >= '0' && fstring.charAt(4) <= '9';
                        if(update)applyTimer(true);
                    }
                    if (!b) return "";
                    return null;
                }
            };
            return startFilter;
        }

        public InputFilter getStopFilter(Boolean update) {
            InputFilter stopFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {

                    if (source.length() == 0 ) return  null;
                    String fstring = "" + dest.toString().substring(0, dstart)
                            + source.toString().substring(start, end) + dest.toString().substring(dend, dest.length() );
                    if (fstring.length() > 5)return "";                                  //More than 4 digits
                    boolean b = true;
                    if (fstring.length() > 0) b &= fstring.charAt(0) >= '0' && fstring.charAt(0) <= '2';
                    if (fstring.length() > 1) if (fstring.charAt(0) == '2'){
                        b &= fstring.charAt(1) >= '0' && fstring.charAt(1) <= '3';
                    }else{
                        b &= fstring.charAt(1) >= '0' && fstring.charAt(1) <= '9';
                    }
                    if (fstring.length() > 2) if ( fstring.charAt(2) == ':');else b= false;
                    if (fstring.length() > 3) b &= fstring.charAt(3) >= '0' && fstring.charAt(3) <= '5';
                    if (fstring.length() > 4) {
                        b &= fstring.charAt(4) >= '0' && fstring.charAt(4) <= '9';
                        if(update)applyTimer(false);
                    }
                    if (!b) return "";
                    return null;
                }
            };
            return stopFilter;
        }

        public void updateStartTime(String startText){
            // Only Error is caught here, so exceptions reach the caller.
            try{
                SimpleDateFormat datetime_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());

                ParsePosition pos = new ParsePosition(0);
                pos.setIndex(0);
                // parse with a ParsePosition returns null instead of throwing on bad text, hence
                // the null check. Seconds are fixed at :00.
                Date startDate  = datetime_sdf.parse(squeryDate + " " +startText + ":00" ,pos);
                pos.setIndex(0);

                if(startDate!=null){
                    timer_calendar_start.setTime(startDate);
                    timer_startTime = datetime_sdf.format(timer_calendar_start.getTime());
                    timer_startTimeText = time_sdf.format(timer_calendar_start.getTime());
                    Long timeStart = timer_calendar_start.getTimeInMillis();

                    String sstopafterupdate_String = timerdialog_stopTime.getText().toString();
                    // "--:--" or "00:00" means no stop yet, so the interval runs to now.
                    if(sstopafterupdate_String.equals("--:--")||sstopafterupdate_String.equals("00:00")){
                        timer_calendar_stop = Calendar.getInstance();
                    }else{
                        sstopafterupdate_String = squeryDate + " " + sstopafterupdate_String + ":00";
                        pos.setIndex(0);
                        Date endDate  = datetime_sdf.parse(sstopafterupdate_String,pos);
                        if(endDate!=null){
                            timer_calendar_stop.setTime(endDate);
                        }
                    }
                    Long timeEnd = timer_calendar_stop.getTimeInMillis();

                    // The clamp turns a stop before the start into zero, so the total is never
                    // negative.
                    if(timeStart>timeEnd)timeEnd = timeStart;

                    timer_totalTime = timeEnd-timeStart;
                    // Hours wrap at 24. Example: 5,400,000 ms gives 1 hour and 30 minutes, while
                    // 25 hours shows as 1 hour.
                    int seconds = (int) ((timer_totalTime / 1000) % 60);
                    int minutes = (int) ((timer_totalTime / (1000 * 60)) % 60);
                    int hours = (int) ((timer_totalTime / (1000 * 60 * 60)) % 24);
                    String timeCounter =(hours+getString(R.string.h)
                            +" "+String.format(Locale.getDefault(), "%02d", minutes)+getString(R.string.m));
                    timerdialog_countTime.setText(timeCounter);

                    ContentValues valuesTime = new ContentValues();
                    valuesTime.put("date",squeryDate );
                    valuesTime.put("start_time",timer_startTime);
                    valuesTime.put("total_time",timer_totalTime);
                    SQLiteDatabase dbTime = new DataBaseHelper(mctx).getWritableDatabase();
                    String selectTimeQuery = "SELECT start_time FROM training_time WHERE date = ?";
                    Cursor cursorTime = dbTime.rawQuery(selectTimeQuery,new String[]{squeryDate});

                    // This keeps one row per date: update when a row for squeryDate exists,
                    // otherwise insert.
                    if(cursorTime.getCount()>0){
                        // Update the data
                        dbTime.update("training_time", valuesTime, "date = ?", new String[]{squeryDate});
                    } else {
                        // Insert the data
                        dbTime.insert("training_time", null, valuesTime);
                    }

                    cursorTime.close();
                    dbTime.close();

                    // The stored start is kept in step so the stop branch of the main button
                    // measures from this edited time.
                    PreferenceManager.getDefaultSharedPreferences(mctx).edit().putString("TIMER_STARTED_DATE",timer_startTime).apply();
                }
            }catch(Error e){
                Log.d("TIMER", "updateStartTime: "+e);
            }
            // Focus moves to the stop field once the start is applied.
            timerdialog_stopTime.requestFocus();
        }

        public void updateStopTime(String stopText){
            try{
                SimpleDateFormat datetime_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());

                ParsePosition pos = new ParsePosition(0);
                pos.setIndex(0);
                Date endDate  = datetime_sdf.parse(squeryDate + " " +stopText + ":00" ,pos);

                // Stop text that does not parse falls back to the current time.
                if(endDate!=null){
                    timer_calendar_stop.setTime(endDate);
                }else{
                    timer_calendar_stop = Calendar.getInstance();
                }

                Long timeStart = timer_calendar_start.getTimeInMillis();
                Long timeEnd = timer_calendar_stop.getTimeInMillis();

                if(timeEnd<timeStart){
                    // The non-arming filter is swapped in while the start text is copied over, so
                    // this setText does not call applyTimer. The arming filter is put back right
                    // after.
                    timerdialog_stopTime.setFilters(new InputFilter[]{getStopFilter(false)});
                    timerdialog_stopTime.setText(timerdialog_startTime.getText());
                    timerdialog_stopTime.selectAll();
                    timerdialog_stopTime.setFilters(new InputFilter[]{getStopFilter(true)});
                    timeEnd = timeStart;
                }

                Long timeInterval = timeEnd-timeStart;
                int seconds = (int) ((timeInterval / 1000) % 60);
                int minutes = (int) ((timeInterval / (1000 * 60)) % 60);
                int hours = (int) ((timeInterval / (1000 * 60 * 60)) % 24);

                String timeCounter =(hours+getString(R.string.h)
                        +" "+String.format(Locale.getDefault(), "%02d", minutes)+getString(R.string.m));
                timerdialog_countTime.setText(timeCounter);

                timer_endTime = datetime_sdf.format(timer_calendar_stop.getTime());

                ContentValues valuesTime = new ContentValues();
                valuesTime.put("end_time",timer_endTime);
                valuesTime.put("total_time",timeInterval);
                SQLiteDatabase dbTime = new DataBaseHelper(mctx).getWritableDatabase();
                String selectTimeQuery = "SELECT date FROM training_time WHERE date = ?";
                Cursor cursorTime = dbTime.rawQuery(selectTimeQuery, new String[]{squeryDate});

                // An update touches only end_time and total_time. A new row also needs date and
                // start_time, and its start is stored in preferences as in updateStartTime.
                if(cursorTime.getCount()>0){
                    // Update the data
                    dbTime.update("training_time", valuesTime, "date = ?", new String[]{squeryDate});
                } else {
                    timer_startTime = datetime_sdf.format(timer_calendar_start.getTime());
                    valuesTime.put("date",squeryDate );
                    valuesTime.put("start_time",timer_startTime);
                    dbTime.insert("training_time", null, valuesTime);
                    PreferenceManager.getDefaultSharedPreferences(mctx).edit().putString("TIMER_STARTED_DATE",timer_startTime).apply();
                }

                cursorTime.close();
                dbTime.close();

            }catch(Error e){
                Log.d("TIMER", "updateStopTime: "+e);
            }
        }

        /**
         * Turns the main button into an Apply button for one edited field, with start choosing
         * which field is committed. After the click, setButton restores the normal
         * start/stop/reset handler.
         */
        public void applyTimer(boolean start){
            button_startTimer.setText(getString(R.string.apply));
            button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_green));

            ParsePosition pos = new ParsePosition(0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendarCurrent = Calendar.getInstance();
            Calendar calendarDate = Calendar.getInstance();

            pos.setIndex(0);
            Date dateTime = sdf.parse(squeryDate,pos);
            // If squeryDate does not parse, calendarDate stays today and the button stays visible.
            if(dateTime!=null){
                calendarDate.setTime(dateTime);
            }

            // Days are compared together with the year. A later day hides the button.
            if (calendarCurrent.get(Calendar.YEAR) * 1000 + calendarCurrent.get(Calendar.DAY_OF_YEAR)
                    < calendarDate.get(Calendar.YEAR) * 1000 + calendarDate.get(Calendar.DAY_OF_YEAR)){//its from the future
                button_startTimer.setVisibility(View.GONE);
            }else{
                button_startTimer.setVisibility(View.VISIBLE);
            }

            button_startTimer.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    if(start){
                        updateStartTime(timerdialog_startTime.getText().toString());
                    }else{
                        updateStopTime(timerdialog_stopTime.getText().toString());
                    }
                    setButton();
                    hideButton();
                }
            });
        }

        /**
         * The button follows a three-state cycle held in preferences. With neither flag set it is
         * idle (Start). TIMER_STARTED means running (Stop, fields locked), and TIMER_STOPED means
         * stopped (Reset). Each click moves to the next state, and Reset asks for confirmation
         * first.
         */
        public void setButton(){
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mctx);
            SimpleDateFormat datetime_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());

            if(sp.getBoolean("TIMER_STARTED",false)){
                button_startTimer.setText(getString(R.string.stop));
                button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_red));
                timerdialog_stopTime.setEnabled(false);
                timerdialog_startTime.setEnabled(false);
            }
            if(sp.getBoolean("TIMER_STOPED",false)){
                button_startTimer.setText(getString(R.string.reset));
                button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_grey));
                timerdialog_stopTime.setEnabled(true);
                timerdialog_startTime.setEnabled(true);
            }

            if(!sp.getBoolean("TIMER_STARTED",false)&&!sp.getBoolean("TIMER_STOPED",false)){
                button_startTimer.setText(getString(R.string.start));
                button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_green));
                timerdialog_stopTime.setEnabled(true);
                timerdialog_startTime.setEnabled(true);
            }

            // The row is keyed by today's date, not squeryDate. The stop branch updates by this
            // same key.
            timer_trainingDate = date_sdf.format(Calendar.getInstance().getTime());

            button_startTimer.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    timerdialog_startTime.clearFocus();
                    // The arming filters are dropped while this handler writes to the fields, and
                    // they are reattached at the end.
                    timerdialog_startTime.setFilters(new InputFilter[]{getStartFilter(false)});
                    timerdialog_stopTime.setFilters(new InputFilter[]{getStopFilter(false)});
                    boolean timerStopped = sp.getBoolean("TIMER_STOPED",false);

                    if(!timerStopped){
                        if(!sp.getBoolean("TIMER_STARTED",false)){
                            timerdialog_stopTime.setEnabled(false);
                            timerdialog_startTime.setEnabled(false);
                            //START THE TIMER!
                            timer_calendar_start = getStartTime();
                            long elapsedTime = SystemClock.elapsedRealtime();
                            long timeStart = timer_calendar_start.getTimeInMillis();
                            long timeCurrent = Calendar.getInstance().getTimeInMillis();
                            long differentiation = timeCurrent - timeStart;
                            // The base is set back by the time already passed since the chosen
                            // start, so the chronometer shows that offset at once. Example: a
                            // start 10 minutes ago gives base = elapsedRealtime() - 600000 and a
                            // display of 10:00. This assigns the dialog's own currentBase field.
                            currentBase = elapsedTime - differentiation;

                            Log.d("TIMER", "currentBase: "+ currentBase);
                            dashboardTimer.setBase(currentBase);
                            dashboardTimer.start();
                            top_left.setBackground(getResources().getDrawable(R.drawable.background_with_corners_green));
                            button_startTimer.setText(getString(R.string.stop));
                            button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_dark));

                            timer_startTime = datetime_sdf.format(timer_calendar_start.getTime());
                            timer_startTimeText = time_sdf.format(timer_calendar_start.getTime());
                            timer_startMillis = timer_calendar_start.getTimeInMillis();
                            timerdialog_startTime.setText(timer_startTimeText);
                            timerdialog_stopTime.setText("--:--");

                            ContentValues valuesTime = new ContentValues();
                            valuesTime.put("date",timer_trainingDate );
                            valuesTime.put("start_time",timer_startTime);
                            SQLiteDatabase dbTime = new DataBaseHelper(mctx).getWritableDatabase();
                            // This path always inserts and does not look for an existing row for
                            // the date.
                            dbTime.insert("training_time", null, valuesTime);
                            dbTime.close();

                            sp.edit().putBoolean("TIMER_STARTED",true).apply();
                            sp.edit().putString("TIMER_STARTED_DATE",timer_startTime).apply();
                            TimerDialog.this.getDialog().cancel();//close dialog
                        }else{
                            dashboardTimer.stop();
                            top_left.setBackground(getResources().getDrawable(R.drawable.background_with_corners));
                            button_startTimer.setText(getString(R.string.reset));
                            button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_grey));
                            sp.edit().putBoolean("TIMER_STARTED",false).apply();
                            sp.edit().putBoolean("TIMER_STOPED",true).apply();

                            timer_calendar_stop = Calendar.getInstance();

                            // The start is re-read from the stored TIMER_STARTED_DATE, which the
                            // apply paths update when the start is edited.
                            String todatestring = sp.getString("TIMER_STARTED_DATE","");
                            ParsePosition pos = new ParsePosition(0);
                            pos.setIndex(0);
                            Date parseddate  = datetime_sdf.parse(todatestring ,pos);
                            timer_calendar_start.setTime(parseddate);
                            Long timeStart = timer_calendar_start.getTimeInMillis();
                            Long timeEnd = timer_calendar_stop.getTimeInMillis();

                            timer_totalTime = timeEnd-timeStart;
                            int seconds = (int) ((timer_totalTime / 1000) % 60);
                            int minutes = (int) ((timer_totalTime / (1000 * 60)) % 60);
                            int hours = (int) ((timer_totalTime / (1000 * 60 * 60)) % 24);
                            String timeCounter =(hours+getString(R.string.h)
                                    +" "+String.format(Locale.getDefault(), "%02d", minutes)+getString(R.string.m));
                            timerdialog_countTime.setText(timeCounter);

                            timer_endTime = datetime_sdf.format(timer_calendar_stop.getTime());
                            timer_endTimeText = time_sdf.format(timer_calendar_stop.getTime());
                            timerdialog_stopTime.setText(timer_endTimeText);

                            ContentValues valuesTime = new ContentValues();
                            valuesTime.put("end_time",timer_endTime);
                            valuesTime.put("total_time",timer_totalTime);
                            SQLiteDatabase dbTime = new DataBaseHelper(mctx).getWritableDatabase();
                            // The row is matched on today's date, the key the start branch
                            // inserted under.
                            dbTime.update("training_time", valuesTime, "date = ?", new String[]{timer_trainingDate});
                            dbTime.close();

                            timerdialog_stopTime.setEnabled(true);
                            timerdialog_startTime.setEnabled(true);
                        }
                    }else{
                        // Reset needs confirmation. Cancel leaves both flags and the row
                        // unchanged.
                        AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                        alert.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearTimer();
                                button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_green));
                                button_startTimer.setText(getString(R.string.start));
                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.setTitle(getString(R.string.reset_dialog_title));
                        alert.create().show();
                    }
                    // The arming filters are restored so later typing can again switch the button
                    // to Apply.
                    timerdialog_startTime.setFilters(new InputFilter[]{getStartFilter(true)});
                    timerdialog_stopTime.setFilters(new InputFilter[]{getStopFilter(true)});
                }
            });
        }

        public void hideButton() {
            SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            ParsePosition parsePosition = new  ParsePosition(   0   );
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            parsePosition.setIndex(0);
            Date curDateDate = sdf.parse(squeryDate, parsePosition);

            if (curDateDate != null) {
                calendar2.setTime(curDateDate);
            }

            // Days are compared together with the year. If squeryDate doesn't parse,
            // calendar2 stays at today, and neither branch changes the button.
            int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
            int queryDay = calendar2.get(Calendar.YEAR) * 1000 + calendar2.get(Calendar.DAY_OF_YEAR);
            if (today > queryDay) {

                DataBaseHelper dbHelper = new DataBaseHelper(mctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor_t = db.rawQuery("SELECT date FROM training_time WHERE date = ?", new String[]{squeryDate});
                // For a past day that already has a training_time row and no running timer, the
                // button becomes a reset button. Otherwise it is hidden.
                if (cursor_t.getCount() > 0 && !gSettings.getBoolean("TIMER_STARTED", false)) {
                    button_startTimer.setText(getString(R.string.reset));
                    button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_grey));
                    button_startTimer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearTimer();
                            button_startTimer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    button_startTimer.setVisibility(View.GONE);
                }
                // The cursor and database are closed only inside this branch, which is the only
                // place they are opened.
                cursor_t.close();
                db.close();
            }

            // A squeryDate later than today always hides the button.
            if (today < queryDay) {
                button_startTimer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the badge broadcast only when a launcher activity of this package is found; otherwise
     * it returns without sending.
     */
    public static void setBadge(Context context, int count) {
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Returns the first launcher activity whose package matches this one, compared ignoring case,
     * or null if none.
     */
    public static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

    /**
     * Runs only while FIRST_LAUNCH is 0: picks "ru" for a Russian system language, "en" otherwise,
     * then sets the counter to 1.
     */
    void firstLaunch() {
        // присваиваем язык
        int firstLaunch = sharedPreferences.getInt("FIRST_LAUNCH", 0);
        if ( firstLaunch == 0 ){
            String curLang = getResources().getConfiguration().locale.getLanguage();
            if (curLang.equals("ru"))
                sharedPreferences.edit().putString("SELECTED_LANGUAGE","ru").apply();
            else
                sharedPreferences.edit().putString("SELECTED_LANGUAGE","en").apply();
            firstLaunch++;
            sharedPreferences.edit().putInt("FIRST_LAUNCH",firstLaunch).apply();
        }
    }

    /**
     * super is not called, so nothing, including view and fragment state, is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // состояние не сохраняется
    }

    /**
     * Both the activity and the application resources get the locale, so strings loaded through
     * either context follow it.
     */
    private void setApplicationLanguage(String mylocale) {
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = new Locale(mylocale);
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        Resources res2 = getApplicationContext().getResources();
        Configuration conf2 = res2.getConfiguration();
        conf2.setLocale(locale);
        res2.updateConfiguration(conf2, res2.getDisplayMetrics());
    }

    public boolean createLocalBackup() {
        boolean retval = false;
        if (!sharedPreferences.getBoolean("AUTOSAVE_DATABASE_LOCAL", false))
            return false;

        String lastDate = sharedPreferences.getString("AUTOSAVE_DATABASE_DATE_LOCAL", "");

        // если не этот день, тогда бекап, если запрос был выполнен раньше
        if (lastDate == null || lastDate.equals(new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date())))
            return false;

        Context context = getBaseContext();

        // The permission request is asynchronous; the checks below read the current grant state,
        // not the answer to this request.
        ActivityCompat.requestPermissions(
                this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        int permissionCheckReadExternal = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionCheckWriteExternal = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // checkSelfPermission returns 0 when granted and -1 when denied, so "> -1" means both are
        // granted.
        if (permissionCheckReadExternal > -1 && permissionCheckWriteExternal > -1) {

            String pathToDatabase = context.getDatabasePath("regym.db").getPath();
            String pathToBackupDirectory = Environment.getExternalStorageDirectory().getPath();
            // If the folder cannot be created, the backup goes to the external storage root.
            // The folder follows PreferencesActivityBackup's rule, so its restore list shows these files.
            File backupFolder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new File(context.getExternalCacheDir(), "regym")
                    : new File(Environment.getExternalStorageDirectory() + File.separator + "regym");

            if (!backupFolder.exists()) {
                if (backupFolder.mkdirs())
                    pathToBackupDirectory = backupFolder.getPath();
            } else
                pathToBackupDirectory = backupFolder.getPath();

            try (FileInputStream fis = new FileInputStream(new File(pathToDatabase))) {
                Date date = new Date();
                // File name is "yyyy.MM.dd_HH;mm" + "auto.db"; FileOutputStream replaces an
                // existing file, so two backups in the same minute keep only the last.
                String currentDate = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).format(date);
                String strAutoCopy = "auto";
                // пишем в файл
                try (OutputStream output = new FileOutputStream(pathToBackupDirectory + File.separator + currentDate + strAutoCopy + ".db")) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = fis.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                    output.flush();
                }
                Log.i("regym", "CreateLocalBackup: good");
                retval = true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("regym", "CreateLocalBackup: fail");
            }
        }
        // The date is stored only on success, so a failed backup is tried again on the next call.
        if (retval) {
            sharedPreferences.edit().putString("AUTOSAVE_DATABASE_DATE_LOCAL", new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(new Date())).apply();
        }
        return retval;
    }

    @Override
    public void applyPodhodCommentListener(DialogFragment dialog) {
        updateAdapter();
    }

    void updateAdapter() {
        mainRecyclerAdapter.reDrawPodhod();
    }

    @Override
    public void applyMainCommentListener(DialogFragment dialog) {
        currentRecyclerAdapter.updateAdapterdata();
    }

    public void showPurcasheWindow(){

        // On the first call the counter is set to now plus 24 h in seconds.
        if (sharedPreferences.getLong("PURCASHE_WINDOW_COUNTER", 0) == 0){
            long current_time = System.currentTimeMillis() / 1000L + 60L * 60L * 24L;
            sharedPreferences.edit().putLong("PURCASHE_WINDOW_COUNTER", current_time).apply();
        }

        // One-shot delay: the interval equals the duration, so the real work is in onFinish after
        // 5 s.
        CountDownTimer countDownTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // nothing
            }
            @Override
            public void onFinish() {
                // Russian-language users and users for whom checkPurcashe() is true never see the
                // window.
                if (sharedPreferences.getString("SELECTED_LANGUAGE", "").equals("ru")) return;
                if (checkPurcashe()) return;
                long last_size = sharedPreferences.getLong("PURCASHE_WINDOW_COUNTER", 0);
                long current_size = System.currentTimeMillis() / 1000L;
                // Shown when more than 2 h have passed since the stored value: stored T+86,400 s
                // means the first window opens after T+93,600 s; afterwards the counter is now,
                // giving 2 h gaps.
                if (current_size - last_size > 60L * 60L * 2L){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putLong("PURCASHE_WINDOW_COUNTER", current_size).apply();
                    Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
                    intent.putExtra("notify", true);
                    startActivity(intent);
                }
            }
        }.start();
    }

    /**
     * This dialog copies the exercises from the COPY_DAY_FROM_DATE day to the COPY_DAY_DATE day.
     * The four switches keep their state in fields, and applyCopy passes those fields to copyDay.
     */
    public static class FragmentCopy extends DialogFragment {

        private Context context;
        boolean intensCheck = true;
        boolean podhodCheck = true;
        boolean copy_comment_ex = true;
        boolean copy_comment_podhod = true;
        int d1, d2;
        GridView gridView;
        DisplayMetrics metrics;
        int grid_height;


        /**
         * Only an empty Bundle goes through the arguments. The context, the grid values and
         * gridView are held in fields and passed to updateCalendarGrid after a paste.
         */
        public static FragmentCopy newInstance(Context mctx, int a, int b, DisplayMetrics metrics,int gh, GridView gridView) {
            FragmentCopy f = new FragmentCopy();
            Bundle args = new Bundle();
            f.setArguments(args);
            f.context = mctx;
            f.d1 = a;
            f.d2 = b;
            f.metrics = metrics;
            f.grid_height = gh;
            f.gridView = gridView;
            return f;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                // onStart runs after onViewCreated, so this HIDDEN mode replaces the VISIBLE mode
                // set there, and the keyboard stays closed when the dialog opens.
                Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_copy_day, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ListView listView = (android.widget.ListView) view.findViewById(R.id.fragment_copy_day_listView);
            final Switch s_intens = (Switch) view.findViewById(R.id.fragment_copy_intens_switch);
            final Switch s_podhod = (Switch) view.findViewById(R.id.fragment_copy_podhod_switch);
            final Switch s_comment_ex = (Switch) view.findViewById(R.id.fragment_copy_comment_ex_switch);
            final Switch s_comment_podhod = (Switch) view.findViewById(R.id.fragment_copy_comment_podhod_switch);

            s_intens.setChecked(intensCheck);
            s_podhod.setChecked(podhodCheck);
            s_comment_ex.setChecked(copy_comment_ex);
            s_comment_podhod.setChecked(copy_comment_podhod);


            ConstraintLayout dialog_layout = (ConstraintLayout) view.findViewById(R.id.dialog_layout);
            TextView tv_cancel = (TextView) view.findViewById(R.id.fragment_copy_podhod_cancel);
            final TextView tv_save = (TextView) view.findViewById(R.id.fragment_copy_podhod_save);
            final TextView subtitle = (TextView) view.findViewById(R.id.fragment_copy_subtitle);
            final TextView ads_notify = (TextView) view.findViewById(R.id.ads_notify);

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);



            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String DATE_COPY = sharedPreferences.getString("COPY_DAY_FROM_DATE", "");
            final String DATE_PASTE = sharedPreferences.getString("COPY_DAY_DATE", "");
            // Locale is used only for the output format, so day and month names follow the chosen
            // language. Input dates always use yyyy-MM-dd.
            final String lang = sharedPreferences.getString("SELECTED_LANGUAGE", "EN").toLowerCase();
            final Locale locale = new Locale(lang.toLowerCase());

            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat sdfOut = new SimpleDateFormat("EE dd MMM", locale);
            Calendar calendar = Calendar.getInstance();
            Date date1;

            // With a ParsePosition, a string that can't be parsed returns null instead of
            // throwing. The calendar then keeps its current value. For an empty copy date that is
            // today; for an empty paste date it is the copy date.
            date1 = sdfIn.parse(DATE_COPY, new ParsePosition(0));
            if (date1 != null) {
                calendar.setTime(date1);
            }
            String d1_result = sdfOut.format(calendar.getTime());
            date1 = sdfIn.parse(DATE_PASTE, new ParsePosition(0));
            if (date1 != null) {
                calendar.setTime(date1);
            }
            String d2_result = sdfOut.format(calendar.getTime());

            subtitle.setText(d1_result + " -> " + d2_result);
            copyDayItemListlist = (getCopyDayItems(DATE_COPY, context));
            CopyDayAdapter copyDayAdapter = new CopyDayAdapter(context, copyDayItemListlist);
            listView.setAdapter(copyDayAdapter);

            // The dialog width is fixed at 90% of the screen, for example 972 px on a 1080 px wide
            // display. Its height is limited to 80%.
            int dialog_lay_width = (int) (display_width * 0.9);
            int dialog_lay_max_height = (int) (display_height * 0.8);

            dialog_layout.setMinWidth(dialog_lay_width);
            dialog_layout.setMaxWidth(dialog_lay_width);
            dialog_layout.setMaxHeight(dialog_lay_max_height);

            // List height: 34dp per item, at most 4 items visible
            final int N = 4;
            int count = listView.getCount();
            // Only up to N rows count toward the list height. At density 2.0 each row is round(34
            // * 2.0) = 68 px, so 4 or more items give 272 px. An empty list gives a height of 0.
            count = (count > N? N: count);
            float px = 34F* context.getResources().getDisplayMetrics().density;

            int totalHeight = Math.round(px) * count;

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            int dialog_list_max_height = (int) (display_height * 0.4);
            // The height is also capped at 40% of the screen. For example, on a 600 px tall
            // display, 272 px is cut to 240 px.
            if (totalHeight > dialog_list_max_height) {
                params.height = dialog_list_max_height;
            } else {
                params.height = totalHeight;
            }
            listView.setLayoutParams(params);


            s_intens.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    intensCheck = b;
                }
            });

            s_podhod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    podhodCheck = b;
                }
            });


            s_comment_ex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    copy_comment_ex = b;
                }
            });


            s_comment_podhod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    copy_comment_podhod = b;
                }
            });




            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel clears both date keys, so the pending copy is dropped as well as the
                    // dialog.
                    sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
                    sharedPreferences.edit().putString("COPY_DAY_FROM_DATE", "").apply();
                    dismiss();
                }
            });



            // Without a purchase, the save label opens PurchaseActivity and the ads notice is
            // shown.
            if (!checkPurcashe()) {
                ads_notify.setVisibility(View.VISIBLE);
                tv_save.setText(getString(R.string.activate));
            } else {
                ads_notify.setVisibility(View.GONE);
                tv_save.setText(getString(R.string.paste));
            }




            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Purchase status is checked again at click time, so the action can differ
                    // from the label that was set when the dialog was built.
                    if(checkPurcashe()) {
                        // This disables the dialog's root view, which is the outer view parameter,
                        // not the clicked label.
                        view.setEnabled(false);
                        applyCopy(sharedPreferences, DATE_COPY, DATE_PASTE);
                    } else {
                        view.setEnabled(false);
                        Intent intent = new Intent(context, PurchaseActivity.class);
                        startActivity(intent);
                    }

                }
            });

        }

        void applyCopy(SharedPreferences sharedPreferences, String DATE_COPY, String DATE_PASTE) {
            // Both date keys are cleared before the copy runs, so the pending copy request is
            // consumed even if the dialog doesn't reach dismiss.
            sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
            sharedPreferences.edit().putString("COPY_DAY_FROM_DATE", "").apply();
            copyDay(DATE_COPY, DATE_PASTE, intensCheck, podhodCheck, copy_comment_ex, copy_comment_podhod, context);
            CalendarTopFragment.updateCalendarGrid(context, d1, d2, metrics, grid_height, gridView);
            PagerAdapter adapter = pager.getAdapter();
            int pagerCur = pager.getCurrentItem();
            // Setting the same adapter again makes the pager rebuild its pages so they show the
            // pasted data. setAdapter moves the pager back to page 0, so the current index is
            // saved first and restored on the next line.
            pager.setAdapter(adapter);
            pager.setCurrentItem(pagerCur);
            tonnage_refresh(context);
            // This dismisses even if the host has already saved its state, where plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }


        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
        }


    }

    /**
     * This adapter binds CopyDayItem rows to checkboxes and writes each toggle back to
     * copyDayItemListlist.
     */
    public static class CopyDayAdapter extends ArrayAdapter<CopyDayItem> {
        Context mctx;
        private CopyDayAdapter(Context context, List<ScrollingActivity.CopyDayItem> users) {
            super(context, R.layout.training_item, users);
            mctx = context;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ScrollingActivity.CopyDayItem cDi = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mctx).inflate(R.layout.fragment_copy_day_item, null);
            }
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.check_box_copy);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mctx);
            String lang = sharedPreferences.getString("SELECTED_LANGUAGE", "en");

            // Only the exact value "en" selects English names. Every other stored value, including
            // "EN", shows the Russian name.
            if (lang.equals("en")) {
                cb.setText(cDi.ex_name_en);
            } else {
                cb.setText(cDi.ex_name_ru);
            }

            // The check state is read from the static list, which is the same list this adapter
            // was built with. A recycled row must have its box set on every bind, or it would show
            // the previous item's state.
            if (copyDayItemListlist.get(position).check == 1) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cb.isChecked()) {

                        ScrollingActivity.CopyDayItem cDiNew = copyDayItemListlist.get(position);
                        // The item is changed in place. The following set puts the same object
                        // back, and notifyDataSetChanged redraws the rows from the list.
                        cDiNew.check = 1;

                        copyDayItemListlist.set(position, cDiNew);
                        notifyDataSetChanged();

                    } else {
                        ScrollingActivity.CopyDayItem cDiNew = copyDayItemListlist.get(position);
                        cDiNew.check = 0;
                        copyDayItemListlist.set(position, cDiNew);
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * This dialog lists per-exercise intensity for the given date. It also toggles the
     * work-sets-only filter and the graph display mode.
     */
    public static class FragmentIntens extends DialogFragment {

        private ConstraintLayout dialog_layout;
        private Context mctx;
        private ListView listView;
        private TextView title;
        private Switch p_work;
        private Switch p_show;


        public static FragmentIntens newInstance(String date, Context mctx) {
            FragmentIntens f = new FragmentIntens();
            Bundle args = new Bundle();
            args.putString("date", date);
            f.setArguments(args);
            f.mctx = mctx;
            return f;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tonnage, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = (ListView) view.findViewById(R.id.pref_restore_listView);
            title = (TextView) view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_intensivity);
            p_work = (Switch) view.findViewById(R.id.p_work);
            p_show = (Switch) view.findViewById(R.id.p_show);



            dialog_layout = (ConstraintLayout) view.findViewById(R.id.dialog_layout);


            int dialog_lay_width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(dialog_lay_width);
            dialog_layout.setMaxWidth(dialog_lay_width);
            String date = null;

            if (getArguments() != null) {
                // The date is null when there are no arguments, and "0" when the key is missing.
                date = getArguments().getString("date", "0");
            }






            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);

            if (gSettings.getBoolean("WORK_SHOW_INTENS", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // The switch shows as on only when graph display is enabled and the mode value is 3.
            // The listener below writes only the mode value, either 3 or 0.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 3) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }


            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            String selectQuery;
            String lang = gSettings.getString("SELECTED_LANGUAGE", "EN");
            final String finalDate = date;

            final String q1;
            final String q2;

            // The language is lowercased here, so both "RU" and "ru" select Russian exercise
            // names. Every other value selects English names.
            if (lang.toLowerCase().equals("ru")) {
                // Intensity is the rep-weighted mean weight as a percent of pm, rounded to one
                // decimal. Only pm rows dated on or before the training day, with a non-empty pm,
                // pass the WHERE clause. That means exercises without such a row are left out
                // despite the LEFT JOIN.
                q1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' AND podhod.work = 1 GROUP BY exercise._id";
                q2 = "SELECT exercise._id, exercise.exercise_name_ru AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' GROUP BY exercise._id";
            } else {
                q1 = "SELECT exercise._id, exercise.exercise_name_en AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' AND podhod.work = 1 GROUP BY exercise._id";
                q2 = "SELECT exercise._id, exercise.exercise_name_en AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' GROUP BY exercise._id";
            }

            // q1 counts only sets with podhod.work = 1, while q2 counts all sets. The stored
            // preference decides which query is used on open.
            if (gSettings.getBoolean("WORK_SHOW_INTENS", false)) {
                selectQuery = q1;
            } else {
                selectQuery = q2;

            }

            final DashAdapter adapter = getSCAdapter(getContext(), selectQuery, date, "%", listView);
            listView.setAdapter(adapter);

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SharedPreferences.Editor editor = gSettings.edit();
                    String newQuery;
                    if (checked) {
                        editor.putBoolean("WORK_SHOW_INTENS", true);
                        newQuery = q1;
                    } else {
                        editor.putBoolean("WORK_SHOW_INTENS", false);
                        newQuery = q2;
                    }
                    editor.apply();

                    // The list is rebuilt with the query chosen by the new switch state. The chart
                    // is cleared before the tonnage refresh so it is redrawn from the new setting.
                    DashAdapter clistCalendarAdapter1 = getSCAdapter(getContext(), newQuery, finalDate, "%", listView);
                    listView.setAdapter(clistCalendarAdapter1);
                    line_chart.clear();
                    tonnage_refresh(mctx);
                }
            });


            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();

                    if (checked) {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 3);
                    } else {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();

                    line_chart.clear();
                    tonnage_refresh(mctx);
                }
            });
        }

    }

   public static class DashAdapter extends ArrayAdapter<ScrollingActivity.DashItem> {
        Context mctx;
        private DashAdapter(Context context, List<ScrollingActivity.DashItem> users) {
            super(context, R.layout.training_item, users);
            mctx = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ScrollingActivity.DashItem dI = getItem(position);
            String color = "";

            if (convertView == null) {
                convertView = LayoutInflater.from(mctx).inflate(R.layout.fragment_tonnage_item, null);
            }
            TextView num = (TextView) convertView.findViewById(R.id.fr_tonnage_name);
            TextView sum = (TextView) convertView.findViewById(R.id.fr_tonnage_value);
            TextView sub = (TextView) convertView.findViewById(R.id.fr_tonnage_kg);
            num.setText(dI.name);
            sum.setText(dI.value);
            sub.setText(dI.postfix);

            color = dI.color;
            // A fully transparent colour or an empty string leaves the text colours as they were.
            // Color.parseColor runs only on other values.
            if ((!dI.color.equals("#00000000")) && (!color.equals("")) && (!color.isEmpty())) {
                num.setTextColor(Color.parseColor(color));
                sum.setTextColor(Color.parseColor(color));
                sub.setTextColor(Color.parseColor(color));
            }
            return convertView;
        }
    }

    /**
     * Lists each exercise of one training day with its number of sets. Its graph code is 5.
     */
    public static class FragmentPodhod extends DialogFragment {
        ListView listView;
        Context mctx;
        ConstraintLayout dialog_layout;
        TextView title;
        Switch p_work;
        Switch p_show;

        /**
         * mctx is set only here and is not stored in the arguments bundle, so an instance made any
         * other way has a null mctx.
         */
        public static FragmentPodhod newInstance(String selectedDate, Context mctx) {
            FragmentPodhod fragment = new FragmentPodhod();
            Bundle args = new Bundle();
            args.putString("date", selectedDate);
            fragment.setArguments(args);
            fragment.mctx = mctx;
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // onStart runs after onViewCreated, so this HIDDEN mode replaces the VISIBLE mode
                // set there before the dialog is shown.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tonnage, container);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = view.findViewById(R.id.pref_restore_listView);
            title = view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_podhod);
            p_work = view.findViewById(R.id.p_work);
            p_show = view.findViewById(R.id.p_show);
            dialog_layout = view.findViewById(R.id.dialog_layout);

            // The dialog is fixed at 90% of the display, e.g. 1080 px gives (int) 972.0 = 972 px,
            // since min and max width are both set.
            int width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(width);
            dialog_layout.setMaxWidth(width);

            final String o_date;
            // With no arguments the date is null. With arguments lacking "date" it is "0". Either
            // is bound to DATE(?).
            if (getArguments() != null) {
                o_date = getArguments().getString("date", "0");
            } else {
                o_date = null;
            }

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            // Both switches are restored before their listeners are attached, so restoring them
            // writes no preference and triggers no refresh.
            if (gSettings.getBoolean("WORK_SHOW_PODHOD", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // The graph switch reads as checked only when the graph is on and the shared code is
            // this dialog's own value. A code left by another dialog leaves it unchecked.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 5) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final String q_w1; // To Work Set
            final String q_w0; // To All Set
            // Any case of "ru" selects Russian exercise names. Everything else, including the "EN"
            // default, selects English.
            if (gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase().equals("ru")) {
                // Counts sets per exercise for the day, work sets only. The inner join on podhod
                // drops exercises with no sets. The LEFT JOIN keeps exercises without an
                // intensity, whose cl is then NULL. Two calendar rows for the same exercise merge
                // into one row, and which of their positions drives the ordering is unspecified in
                // SQLite.
                q_w1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                // Same as q_w1 without the podhod.work filter, so every set is counted. All four
                // queries keep the aliases en, es and cl, so one adapter call serves whichever is
                // chosen.
                q_w0 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            } else {
                q_w1 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                q_w0 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            }

            // The work-set switch state and the query always follow the same preference,
            // WORK_SHOW_PODHOD.
            String query = gSettings.getBoolean("WORK_SHOW_PODHOD", false)
                    ? q_w1
                    : q_w0;

            // Counts have no unit, so the suffix is empty.
            listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String query;
                    SharedPreferences.Editor editor = gSettings.edit();
                    if (isChecked) {
                        editor.putBoolean("WORK_SHOW_PODHOD", true);
                        query = q_w1;
                    } else {
                        editor.putBoolean("WORK_SHOW_PODHOD", false);
                        query = q_w0;
                    }
                    // apply() changes the in-memory values at once, so reads made right after
                    // already see the new value while the disk write runs in the background.
                    editor.apply();
                    listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));
                    // Only this dialog clears the chart before refreshing.
                    line_chart.clear();
                    tonnage_refresh(mctx);
                }
            });

            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
                    if (isChecked) {
                        // All three dialogs share this one key, so checking here replaces another
                        // dialog's code. PODHOD_SHOW_GRAPH is not touched, so the switch reopens
                        // checked only if that flag is already true.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 5);
                    } else {
                        // Unchecking can only follow a checked state, which required this dialog's
                        // code, so it clears only that code.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();
                    tonnage_refresh(mctx);
                }
            });

        }
    }

    /**
     * Lists each exercise of one training day with its total repetitions. Its graph code is 4.
     */
    public static class FragmentPovtor extends DialogFragment {
        private ListView listView;
        private Context mctx;
        private ConstraintLayout dialog_layout;
        private TextView title;
        private Switch p_work;
        private Switch p_show;

        /**
         * mctx is set only here and is not stored in the arguments bundle.
         */
        public static FragmentPovtor newInstance(String selectedDate, Context mctx) {
            FragmentPovtor fragment = new FragmentPovtor();
            Bundle args = new Bundle();
            args.putString("date", selectedDate);
            fragment.setArguments(args);
            fragment.mctx = mctx;
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Runs after onViewCreated, so this HIDDEN mode wins over the VISIBLE one set
                // there.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tonnage, container);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = view.findViewById(R.id.pref_restore_listView);
            title = view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_povtor);
            p_work = view.findViewById(R.id.p_work);
            p_show = view.findViewById(R.id.p_show);
            dialog_layout = view.findViewById(R.id.dialog_layout);

            final String o_date;
            if (getArguments() != null) {
                o_date = getArguments().getString("date", "0");
            } else {
                o_date = null;
            }

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            if (gSettings.getBoolean("WORK_SHOW_POVTOR", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // Checked only when the graph is on and the shared code is 4.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 4) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final String q_w1; // To Work Set
            final String q_w0; // To All Set
            if (gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase().equals("ru")) {
                // Sums repetitions over the day's sets of each exercise, e.g. sets of 10, 8 and 6
                // give 24. With the work filter only sets marked work = 1 are summed.
                q_w1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                // Same sum over all sets, without the work filter.
                q_w0 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            } else {
                q_w1 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                q_w0 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            }

            // Controlled by WORK_SHOW_POVTOR, separate from the other dialogs' work-set flags.
            String query = gSettings.getBoolean("WORK_SHOW_POVTOR", false)
                    ? q_w1
                    : q_w0;

            // Repetitions have no unit, so the suffix is empty.
            listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String query;
                    SharedPreferences.Editor editor = gSettings.edit();
                    if (isChecked) {
                        editor.putBoolean("WORK_SHOW_POVTOR", true);
                        query = q_w1;
                    } else {
                        editor.putBoolean("WORK_SHOW_POVTOR", false);
                        query = q_w0;
                    }
                    editor.apply();

                    listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));
                    tonnage_refresh(mctx);
                }
            });

            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
                    if (isChecked) {
                        // Replaces any other dialog's code in the shared key.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 4);
                    } else {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();
                    tonnage_refresh(mctx);
                }
            });

            // Fixed at 90% of the display width, as in the other dialogs.
            int width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(width);
            dialog_layout.setMaxWidth(width);

        }
    }

    /**
     * Lists each exercise of one training day with its average set weight. Only exercises with
     * kind = 1 are included. Its graph code is 2.
     */
    public static class FragmentWeith extends DialogFragment {
        private ListView listView;
        private Context mctx;
        private ConstraintLayout dialog_layout;
        private TextView title;
        private Switch p_work;
        private Switch p_show;

        /**
         * mctx is set only here and is not stored in the arguments bundle.
         */
        public static FragmentWeith newInstance(String selectedDate, Context mctx) {
            FragmentWeith fragment = new FragmentWeith();
            Bundle args = new Bundle();
            args.putString("date", selectedDate);
            fragment.setArguments(args);
            fragment.mctx = mctx;
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Runs after onViewCreated, so this HIDDEN mode wins over the VISIBLE one set
                // there.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tonnage, container);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = view.findViewById(R.id.pref_restore_listView);
            title = view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_avg_ves);
            p_work = view.findViewById(R.id.p_work);
            p_show = view.findViewById(R.id.p_show);
            dialog_layout = view.findViewById(R.id.dialog_layout);

            final String o_date;
            if (getArguments() != null) {
                o_date = getArguments().getString("date", "0");
            } else {
                o_date = null;
            }

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            if (gSettings.getBoolean("WORK_SHOW_WEITH", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // Checked only when the graph is on and the shared code is 2.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 2) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final String q_w1; // To Work Set
            final String q_w0; // To All Set
            if (gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase().toLowerCase().equals("ru")) {
                // Average weight per exercise. COUNT(podhod.kg) skips NULL weights, so sets of 60,
                // 70 and 80 give 210 / 3 = 70. If every weight is NULL, SQLite yields NULL for the
                // division. Rounded to two places. The work filter limits it to sets marked work =
                // 1.
                q_w1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                // Same average over all sets of kind-1 exercises, without the work filter.
                q_w0 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            } else {
                q_w1 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                q_w0 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            }

            // Controlled by WORK_SHOW_WEITH, separate from the other dialogs' work-set flags.
            String query = gSettings.getBoolean("WORK_SHOW_WEITH", false)
                    ? q_w1
                    : q_w0;

            // Weights carry the lower-case kilogram suffix. Both adapter calls in this dialog must
            // pass it.
            listView.setAdapter(getSCAdapter(getContext(), query, o_date, getString(R.string.kg_low_case), listView));

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String query;
                    SharedPreferences.Editor editor = gSettings.edit();
                    if (isChecked) {
                        editor.putBoolean("WORK_SHOW_WEITH", true);
                        query = q_w1;
                    } else {
                        editor.putBoolean("WORK_SHOW_WEITH", false);
                        query = q_w0;
                    }
                    editor.apply();
                    listView.setAdapter(getSCAdapter(getContext(), query, o_date, getString(R.string.kg_low_case), listView));
                    tonnage_refresh(mctx);
                }
            });

            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
                    if (isChecked) {
                        // Replaces any other dialog's code in the shared key.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 2);
                    } else {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();
                    tonnage_refresh(mctx);
                }
            });

            // Fixed at 90% of the display width, as in the other dialogs.
            int width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(width);
            dialog_layout.setMaxWidth(width);

        }
    }

	public static class FragmentTonnage extends DialogFragment {
		private ListView listView;
		private TextView title;
		private Context mctx;
		private Switch p_work;
		private Switch p_show;
		private ConstraintLayout dialog_layout;

		public static FragmentTonnage newInstance(String date, Context context) {
			FragmentTonnage frag = new FragmentTonnage();
			Bundle args = new Bundle();
			args.putString("date", date);
			frag.setArguments(args);
			// The context is kept only in the field, not in the arguments. A fragment recreated by
			// the framework therefore has mctx null.
			frag.mctx = context;
			return frag;
		}


		@Override
		public void onStart() {
			// onStart runs after onViewCreated, so the input mode set here replaces the one set
			// there.
			super.onStart();
			Dialog dialog = getDialog();
			if (dialog != null) {
				Window w = dialog.getWindow();
				Objects.requireNonNull(w).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		}


		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_tonnage, container);
			return view;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			listView = view.findViewById(R.id.pref_restore_listView);
			title = view.findViewById(R.id.pref_restore_title);
			title.setText(R.string.info_tonnage);
			p_work = view.findViewById(R.id.p_work);
			p_show = view.findViewById(R.id.p_show);
			dialog_layout = view.findViewById(R.id.dialog_layout);
			String date = null;
			if (getArguments() != null) {
				date = getArguments().getString("date", "0");
			}
			SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
			String lang = gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase();

			boolean p_work_ch = gSettings.getBoolean("WORK_SHOW_TONNAGE", false);
			if (p_work_ch) p_work.setChecked(true);
			else p_work.setChecked(false);

			boolean p_show_ch = gSettings.getBoolean("PODHOD_SHOW_GRAPH", false);
			int p_sh_ch = gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
			// The switch shows as on only when both keys agree. Toggling it writes only
			// PODHOD_SHOW_ON_GRAPH_INT.
			if (p_show_ch && p_sh_ch == 1) p_show.setChecked(true);
			else p_show.setChecked(false);

			String sql;
			Window w = getDialog().getWindow();
			Objects.requireNonNull(w).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			if (gSettings.getBoolean("WORK_SHOW_TONNAGE", false)) {
				// es is the sum of kg × povtor over the day's rows, doubled when equipment_1_id is
				// 7. For example, rows 50×10 and 60×8 give 980, or 1960 when doubled.
				sql = (lang.equals("ru"))
						? "SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position"
						: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position";
			} else {
				sql = (lang.equals("ru"))
						? "SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position"
						: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND exercise.kind = 1 GROUP BY exercise._id ORDER BY calendar.position";

			}
			DashAdapter adapter_dash = getSCAdapter(mctx, sql, date, getString(R.string.kg_low_case), listView);
			listView.setAdapter(adapter_dash);
			// This copy exists because date is reassigned above and cannot be captured by the
			// listener.
			String o_date = date;
			p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = gSettings.edit();
					String sql;
					if (isChecked) {
						editor.putBoolean("WORK_SHOW_TONNAGE", true);
						// Unlike the queries built when the view opens, these group by the
						// localized name and have no exercise.kind filter.
						sql = (lang.equals("ru"))
								?"SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 GROUP BY exercise.exercise_name_ru ORDER BY calendar.position"
								: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND podhod.work = 1 GROUP BY exercise.exercise_name_en ORDER BY calendar.position";
					} else {
						editor.putBoolean("WORK_SHOW_TONNAGE", false);
						sql = (lang.equals("ru"))
								?"SELECT exercise._id, exercise.exercise_name_ru AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?)  GROUP BY exercise.exercise_name_ru ORDER BY calendar.position"
								: "SELECT exercise._id, exercise.exercise_name_en AS en, CASE WHEN exercise.equipment_1_id = 7 THEN SUM(podhod.kg * podhod.povtor) * 2 ELSE SUM(podhod.kg * podhod.povtor) END AS es, intensity.colour_int AS cl FROM exercise LEFT JOIN podhod ON exercise._id = podhod.exercise_id LEFT JOIN calendar ON calendar._id = podhod.calendar_id LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?)  GROUP BY exercise.exercise_name_en ORDER BY calendar.position";
					}
					editor.apply();
					// The list is rebuilt from the new query, and the stored setting is applied
					// before tonnage_refresh reads it.
					listView.setAdapter(getSCAdapter(getContext(), sql, o_date, getString(R.string.kg_low_case), listView));
					tonnage_refresh(mctx);
				}
			});
			p_show.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
					if (isChecked) editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 1);
					else editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
					editor.apply();
					tonnage_refresh(mctx);
				}
			}));

			// The dialog is fixed at 90% of display_width, for example 1080 gives 972.
			// display_width must be set before the dialog opens.
			int width_perc = (int) (display_width * 0.9);
			dialog_layout.setMinWidth(width_perc);
			dialog_layout.setMaxWidth(width_perc);
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
		}
	}

	public static class EditPMDialogFragment extends DialogFragment {
		EditText mEditText;
		TextView btn_save;
		TextView btn_cancel;

		public static EditPMDialogFragment newInstance(String id, String ex_name, String cid, String page) {
			EditPMDialogFragment frag = new EditPMDialogFragment();
			Bundle args = new Bundle();
			args.putString("id", id);
			args.putString("date", ex_name);
			args.putString("cid", cid);
			args.putString("page", page);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.pm_fragment, container);
			return view;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mEditText = view.findViewById(R.id.editText_pm);
			btn_save = (TextView) view.findViewById(R.id.pm_frag_save);
			btn_cancel = (TextView) view.findViewById(R.id.pm_frag_cancel);
			Window w = getDialog().getWindow();
			Objects.requireNonNull(w);
			w.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			String id = null;
			String date = null;
			if (getArguments() != null) {
				id = getArguments().getString("id", "0");
			}
			if (getArguments() != null) {
				date = getArguments().getString("date", "0");
			}
			if (getArguments() != null) {
				getArguments().getString("cid", "0");
			}
			DataBaseHelper dbHelper = new DataBaseHelper(getContext());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// With no GROUP BY this aggregate always returns exactly one row. If no pm row is
			// later than the given day, both columns are NULL and the field starts empty. SQLite
			// takes pm.pm from the same row that holds MAX(date_pm).
			String sql = "SELECT MAX(pm.date_pm), pm.pm FROM exercise LEFT JOIN pm ON exercise._id = pm.exercise_id WHERE exercise._id = ? AND DATE(?) < pm.date_pm";
			Cursor c = db.rawQuery(sql, new String[]{id, date});
			c.moveToLast();
			mEditText.setText(c.getString(1));
			mEditText.selectAll();
			c.close();
			db.close();
			String finalDate = date;
			String finalId = id;
			btn_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ListContent;
					// Empty input saves nothing and leaves the dialog open.
					if (mEditText.getText() != null) {
						ListContent = mEditText.getText().toString();
					} else {
						ListContent = "0";
					}
					if (!ListContent.isEmpty()) {
						ContentValues values = new ContentValues();
						SimpleDateFormat df = new SimpleDateFormat(" HH:mm:ss", Locale.getDefault());
						String curTime = df.format(Calendar.getInstance().getTime());
						// The leading space in the time pattern separates the day from the clock
						// time. This keeps DATE(pm.date_pm) able to pull the day back out of the
						// stored value.
						String cal_date = finalDate + curTime;
						values.put("exercise_id", finalId);
						values.put("date_pm", cal_date);
						values.put("pm", ListContent);
						DataBaseHelper dbHelper = new DataBaseHelper(getContext());
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// There is at most one pm row per exercise per day. A row already stored
						// for that day is updated, and only otherwise is a new one inserted.
						Cursor c = db.rawQuery("SELECT pm._id, pm.date_pm, pm.pm FROM exercise  LEFT JOIN pm ON exercise._id = pm.exercise_id WHERE exercise._id =  ? AND DATE(pm.date_pm) = DATE(?)", new String[]{finalId, cal_date});
						c.moveToLast();
						if (c.getCount() > 0) {
							db.update("pm", values, "_id = ?", new String[]{c.getString(0)});
						} else {
							db.insert("pm", null, values);
						}
						c.close();
						db.close();
						values.clear();
						getDialog().cancel();
						// pager is static and must already be set by the activity when save is
						// pressed.
						PagerAdapter adapter = pager.getAdapter();
						int position = pager.getCurrentItem();
						// Re-setting the same adapter rebuilds every page, because getItemPosition
						// returns POSITION_NONE, so the new pm value shows. setAdapter does not
						// keep the current page, so the position is saved first and restored
						// after.
						pager.setAdapter(adapter);
						pager.setCurrentItem(position);
					}
				}
			});
			// Returning false lets Enter keep its default handling after the save is triggered.
			mEditText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						btn_save.callOnClick();
					}
					return false;
				}
			});
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	private class CalPagerAdapter extends FragmentStatePagerAdapter {
		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
			// setPrimaryItem is called again for the same page, so this guard runs the month
			// update once per page change. start_date_cal must be non-null before the first call,
			// because the comparison unboxes it.
			if (start_date_cal != position) {
				set_month_date(position);
				start_date_cal = position;
				CalendarTopFragment.set_page(position);
				cal_top_fr = (CalendarTopFragment) object;
			}
		}

		CalPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			return CalendarTopFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// The calendar pager has twice the page count of the day pagers: 20000 against 10000.
			return PAGE_COUNT * 2;
		}
	}

	private class MyTagFragmentPagerAdapter extends FragmentStatePagerAdapter {
		MyTagFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
			if (start_date != position) {
				view_balancer(mctx);
				start_date = position;
			}
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// Each position maps to its own query date, so a page and its TagFragment always show
			// the same day.
			return TagFragment.newInstance(getQueryDate(position));
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public String getPageTitle(int position) {
			return TitlePageFragment.getTitle(getBaseContext(), position);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// POSITION_NONE makes the pager drop and recreate every fragment on each data change
			// instead of reusing existing pages.
			return POSITION_NONE;
		}
	}

	private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

		MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			super.setPrimaryItem(container, position, object);
			// For position 1 nothing is updated, so page and start_date keep their previous
			// values.
			if (start_date != position && position != 1) {
				page = position;
				start_date = position;
				view_balancer(mctx);
				fab_show_plus();
			}
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			// The title strip is restyled and its click rewired each time a page fragment is
			// created.
			PagerTitleStrip title = findViewById(R.id.fragments_title);
			title.setTextColor(ScrollingActivity.this.getResources().getColor(R.color.white));
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((ActionMenuItemView) findViewById(R.id.ic_calendar)).callOnClick();
				}
			});
			return TitlePageFragment.newInstance(position);
		}

		@Override
		public void startUpdate(@NonNull ViewGroup container) {
			super.startUpdate(container);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public String getPageTitle(int position) {
			return TitlePageFragment.getTitle(getBaseContext(), position);
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			return POSITION_NONE;
		}
	}

}
