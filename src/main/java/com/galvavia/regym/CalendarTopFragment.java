/*
 * Shows one month of a paged calendar as a grid and reacts to taps on days. The page number stored
 * at creation picks the month, counted back from the current one. Tapping a dated cell highlights
 * it, sends the pager to that day, and completes any pending copy or move whose source date is
 * held in shared preferences. A move runs only when checkDay allows it or
 * ScrollingActivity.checkPurcashe() returns true; otherwise a purchase dialog is shown.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.galvavia.regym.Fragments.PurchaseModalFragment;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CalendarTopFragment extends Fragment {

    /**
     * Key under which newInstance stores the page in the arguments bundle, so the page survives
     * fragment re-creation and is read back in onCreateView.
     */
    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    /**
     * Pixel height read from the cal_heitgh dimension and passed to every calendar adapter this
     * fragment builds.
     */
    private int grid_height;
    GridView sGrid;

    static CalendarTopFragment newInstance(int page) {
        CalendarTopFragment pageFragment = new CalendarTopFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Day, zero-based month and year of the month this page shows; they hold today's date only
     * when the page equals PAGE_COUNT.
     */
    private int[] mToday;
    /**
     * Last tapped cell, whose background is reset to the dark item color on the next tap.
     */
    private View old_grid_view;
    private Context ctx;
    private Context mctx;


    static void set_page(int page) {
        Integer real_page = page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws if the fragment is not yet attached to a context.
        mctx = Objects.requireNonNull(this.getContext()).getApplicationContext();
        ctx = this.getActivity().getBaseContext();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);
        sGrid = (GridView) view.findViewById(R.id.calendar_grid_page);

        Calendar now = Calendar.getInstance();
        int page = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        // For example, PAGE_COUNT - page = 2 shows the month two months back, and page ==
        // PAGE_COUNT shows the current month.
        now.add(Calendar.MONTH, -(ScrollingActivity.PAGE_COUNT - page));
        mToday = new int[3];
        mToday[0] = now.get(Calendar.DAY_OF_MONTH);
        mToday[1] = now.get(Calendar.MONTH);
        mToday[2] = now.get(Calendar.YEAR);
        final DisplayMetrics metrics = new DisplayMetrics();
        grid_height = getResources().getDimensionPixelSize(R.dimen.cal_heitgh);

        sGrid.setAdapter(new VerticalCalendarAdapter(mctx, mToday[1], mToday[2], metrics, grid_height) {
            @Override
            protected void onDate(int[] date, int dayOfWeek, View row) {
            }
        });

        final GridView grid = sGrid;
        grid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (old_grid_view != null) {
                    old_grid_view.setBackgroundColor(old_grid_view.getResources().getColor(R.color.gm_dark_item));
                }
                old_grid_view = view;
                // Only cells with a tag carry a date, in yyyy-MM-dd form; untagged cells are still
                // tracked for highlighting.
                if (view.getTag() != null) {
                    String tv = (view.getTag().toString());
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ParsePosition pp = new ParsePosition(0);
                    Date d = formatter.parse(tv, pp);
                    Calendar currentCal = Calendar.getInstance();
                    Date c = currentCal.getTime();
                    // Computes the day offset from today. The tapped date parses to midnight and
                    // is compared with now, and integer division truncates toward zero, so a
                    // future date needs +1. At 15:00, tomorrow gives 9 h, so 0 + 1 = 1; today
                    // gives -15 h, so 0; yesterday gives -39 h, so -1.
                    long diff = d.getTime() - c.getTime();
                    long diffDays = diff / (24 * 60 * 60 * 1000);
                    int div_int = 0;
                    if (diff > 0) div_int = 1;
                    int mod_int = div_int + (int) diffDays;
                    ScrollingActivity.change_page(ScrollingActivity.PAGE_START + mod_int);
                    SharedPreferences ui_pref = PreferenceManager.getDefaultSharedPreferences(mctx);
                    String copydays = ui_pref.getString("COPY_DAY_FROM_DATE", "");
                    String moveday = ui_pref.getString("MOVE_DAY_FROM_DATE", "");
                    // Stores the tapped day as COPY_DAY_DATE and opens the copy dialog tagged with
                    // the source date; the source preference is not cleared here.
                    if (!copydays.equals("") && !copydays.equals(tv)) {
                        ui_pref.edit().putString("COPY_DAY_DATE", tv).apply();
                        ScrollingActivity.FragmentCopy TAFragment = ScrollingActivity.FragmentCopy.newInstance(mctx, mToday[1], mToday[2], metrics, grid_height, grid);
                        TAFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        TAFragment.show(ScrollingActivity.fm, copydays);
                    }
                    if (!moveday.equals("") && !moveday.equals(tv)) {
                        // The move source is cleared before the check, so a refused move is
                        // dropped and only the purchase dialog appears.
                        ui_pref.edit().putString("MOVE_DAY_FROM_DATE", "").apply();
                        if (checkDay(moveday, tv, true) || ScrollingActivity.checkPurcashe()) {
                            ScrollingActivity.moveDay(moveday, tv, grid.getContext(), grid);
                            updateCalendarGrid(mctx, mToday[1], mToday[2], metrics, grid_height, grid);
                        } else showPurchaseMesage();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Returns true when the target is before now or equals today's date string. It also returns
     * true when the target lies ahead but the calendar has at most one training day after today
     * and that day is from (do_copy true) or to (false), or there is none. For example, if a
     * single future training day A exists, moving from A gives true; two future training days give
     * false.
     */
    boolean checkDay(String from, String to, boolean do_copy) {
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String today_s = sdf.format(today);
        Date from_date = sdf.parse(from, new ParsePosition(0));
        Date to_date = sdf.parse(to, new ParsePosition(0));
        // A target of today parses to midnight, which is already before now, so today also counts
        // here.
        boolean is_old_target = to_date.before(today);
        if (!is_old_target) {
            boolean old_done = false;
            today_s = sdf.format(today);
            DataBaseHelper mDbHelper = new DataBaseHelper(mctx);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // DATE() strips the time and the comparison is strict, so only training days after
            // today are counted.
            Cursor cursor = db.rawQuery("SELECT DISTINCT DATE(training_date) FROM calendar WHERE DATE(training_date) > DATE(?) GROUP BY DATE(training_date)", new String[]{today_s});
            if (cursor.getCount() < 2) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String old = cursor.getString(0);
                    old_done = do_copy ? TextUtils.equals(old, from) : TextUtils.equals(old, to);
                } else old_done = true;
            }
            cursor.close();
            db.close();
            if (old_done) is_old_target = true;
        }
        if (TextUtils.equals(to, today_s)) is_old_target = true;
        return is_old_target;
    }

    void showPurchaseMesage() {
        PurchaseModalFragment TAFragment = PurchaseModalFragment.newInstance(ScrollingActivity.display_width);
        TAFragment.show(ScrollingActivity.fm, "Purchase");
    }

    /**
     * Static so it can redraw any grid without a fragment instance, by replacing its adapter with
     * a new month adapter whose onDate does nothing.
     */
    static void updateCalendarGrid(Context ctx, int month, int year, DisplayMetrics metrics, int grid_height, GridView g) {
        g.setAdapter(new VerticalCalendarAdapter(ctx, month, year, metrics, grid_height) {
            @Override
            protected void onDate(int[] date, int dayOfWeek, View row) {
            }
        });
    }
}
