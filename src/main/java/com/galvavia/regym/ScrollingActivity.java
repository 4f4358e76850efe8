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

import io.github.deweyreed.scrollhmspicker.ScrollHmsPicker;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Much of the state here is static, so it is shared by every instance of this activity. A new
 * instance that assigns these fields replaces what an earlier one set.
 */
public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {


    public static final String YANDEX_METRICS_API_KEY = "YOUR_YANDEX_METRICS_API_KEY";
    /**
     * PAGE_START is half of PAGE_COUNT, so 5000 positions remain on each side of the start. Keep
     * PAGE_START below PAGE_COUNT if either changes. Both are boxed and non-final, so any code can
     * reassign them.
     */
    static Integer PAGE_COUNT = 10000;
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
     */
    static int fab_x, fab_y, fab_tx, fab_ty;
    /**
     * Static ints start at 0 until assigned. Divide by them only after they are set.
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

    static String squeryDate;
    String queryDate, queryDate_normal;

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
     */
    int now_visible_layput = 1;
    View cal_day_now, cal_old_day;

    static Handler handler;

    private PagerAdapter pagerAdapterTag;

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
     */
    static Long timer_totalTime = 0L, timer_startMillis = 0L, timer_endMillis = 0L;
    static Calendar timer_calendar_start, timer_calendar_stop;
    /**
     * A static long that starts at 0 until assigned.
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


}
