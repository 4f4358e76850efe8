/*
 * Shows one day's planned exercises as a page of a day pager, where the page number's distance
 * from ScrollingActivity.PAGE_START picks the date relative to today. onCreate inflates the page
 * and installs a main-thread Handler, then getAdapter reads that day's rows from SQLite on a
 * background thread and builds a MainRecyclerAdapter. The adapter is also stored in
 * ScrollingActivity.mainRecyclerAdapter and sent back as message 1. The handler then attaches the
 * adapter and drag support and shows the empty-day image when there are no rows. The static
 * getTitle builds the page's label from the same date offset.
 */
package com.galvavia.regym;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.helpers.OnStartDragListener;
import com.galvavia.regym.helpers.RecyclerViewItemTouchHelperCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class TitlePageFragment extends Fragment implements OnStartDragListener {
    /**
     * Built in onCreate and returned as-is by onCreateView, so crv and back exist before the
     * background load finishes.
     */
    private View startView;
    /**
     * Static, so each new page replaces it; getAdapter copies it into a local first, so a page's
     * result goes to the handler created in that page's onCreate.
     */
    private static Handler titlehandler;
    private Context context;
    private RecyclerView crv;
    /**
     * Falls back to 1 when the fragment has no arguments.
     */
    private int pageNumber;
    /**
     * Filled on the worker thread with the page date as yyyy-MM-dd and passed to the adapter.
     */
    private String date_page;
    private ImageView back;

    /**
     * Created only when the adapter arrives; the drag listener checks for null, so drags before
     * then are ignored.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * The page number travels in the arguments bundle under "num" and is read back in onCreate.
     */
    public static TitlePageFragment newInstance(int num) {

        TitlePageFragment pageFragment = new TitlePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("num", num);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageNumber = getArguments() != null ? getArguments().getInt("num") : 1;
        context = Objects.requireNonNull(getContext());

        startView = getLayoutInflater().inflate(R.layout.title_page, null);
        startView.setTag(date_page);
        crv = startView.findViewById(R.id.r_frame);
        back = startView.findViewById(R.id.title_back_image);
        crv.setFocusable(true);
        crv.isFocusableInTouchMode();
        crv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Message 1 carries the adapter. The helper is wired to a
        // RecyclerViewItemTouchHelperCallback around that adapter, and the background image is
        // shown only for an empty day. Returning false leaves the message to the Handler's default
        // handling.
        titlehandler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    MainRecyclerAdapter dt = (MainRecyclerAdapter) msg.obj;
                    crv.setAdapter(dt);
                    RecyclerViewItemTouchHelperCallback callback = new RecyclerViewItemTouchHelperCallback(dt);
                    itemTouchHelper = new ItemTouchHelper(callback);
                    itemTouchHelper.attachToRecyclerView(crv);
                    if (dt.getItemCount() < 1)
                        back.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        getAdapter();
    }

    /**
     * Formats the date as weekday, day and short month in the language stored under
     * SELECTED_LANGUAGE (default "en"). Today is replaced by the padded today string, and tomorrow
     * and yesterday get their word prefixed to the date. Days are matched by comparing formatted
     * strings.
     */
    static String getTitle(Context context, int pageNumber) {
        Calendar cal_page = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        String title;

        String selected_language = PreferenceManager.getDefaultSharedPreferences(context).getString("SELECTED_LANGUAGE", "en").toLowerCase();

        Locale locale = new Locale(selected_language.toLowerCase());
        SimpleDateFormat sdf = new SimpleDateFormat("EE dd MMM", locale);

        // With i = PAGE_START - pageNumber, the page date is today minus i days, e.g. page
        // PAGE_START + 2 gives i = -2, two days ahead; PAGE_START itself is today.
        int i = ScrollingActivity.PAGE_START - pageNumber;
        if (i > 0) cal_page.add(Calendar.DATE, -Math.abs(i));
        if (i < 0) cal_page.add(Calendar.DATE, Math.abs(i));
        title = sdf.format(cal_page.getTime());
        if (sdf.format(cal_page.getTime()).equals(sdf.format(today.getTime())))
            title = "  " + context.getString(R.string.today) + "  ";
        if (sdf.format(cal_page.getTime()).equals(sdf.format(tomorrow.getTime())))
            title = context.getString(R.string.tomorrow) + " " + sdf.format(cal_page.getTime());
        if (sdf.format(cal_page.getTime()).equals(sdf.format(yesterday.getTime())))
            title = context.getString(R.string.yesterday) + " " + sdf.format(cal_page.getTime());
        return (title);
    }


    /**
     * Ignores the inflater and returns the view built in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return startView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Opens a new thread per call; results reach the UI only through the handler message.
     */
    private void getAdapter() {
        final Handler pageHandler = titlehandler;
        Runnable runnable = new Runnable() {
            public void run() {
                DataBaseHelper myDbHelper = new DataBaseHelper(context);
                List<TitleRecyclerItem> mTitleRecyclerItem = new ArrayList<>();
                String date_training;

                String db_cmd = "";

                SQLiteDatabase myDataBase = myDbHelper.getWritableDatabase();
                // Locale.US keeps the date digits in the plain form that SQLite's DATE() parses.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat dateFormatter_without_time = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                Date today = new Date();
                Calendar cal_page = Calendar.getInstance();
                cal_page.setTime(today);
                int i = ScrollingActivity.PAGE_START - pageNumber;
                if (i > 0) cal_page.add(Calendar.DATE, -Math.abs(i));
                if (i < 0) cal_page.add(Calendar.DATE, Math.abs(i));
                date_training = dateFormatter.format(cal_page.getTime());
                date_page = dateFormatter_without_time.format(cal_page.getTime());
                // Selects the calendar rows for the page date, joined to exercise and muscle group
                // (gm). The subquery picks each exercise's pm from its latest date_pm on or before
                // that date, relying on SQLite taking bare columns from the MAX row. Intensity is
                // left-joined and rows are ordered by calendar.position. Both placeholders get
                // date_training.
                db_cmd = "SELECT calendar._id AS cid, exercise._id, exercise.pic, " +
                        "exercise_name_en, gm.gm_picture, ppm, exercise.gm_id, intensity.rest_days," +
                        " proc_pm_min, proc_pm_max, podhod_min, podhod_max, povtor_min, povtor_max," +
                        " otdyh_min, otdyh_max, colour_int, intensity_id, gm.parent_gm_id," +
                        " calendar.position, check_work, kind, muscle_name, intensity.type, superset," +
                        " calendar.comment " +
                        "FROM calendar " +
                        "JOIN exercise on exercise._id = calendar.exercise_id, gm on gm._id = exercise.gm_id " +
                        "LEFT JOIN " +
                        " (SELECT pm.exercise_id AS ex, MAX(pm.date_pm), pm AS ppm FROM pm WHERE DATE(pm.date_pm) <=  DATE(?) GROUP BY ex) ON " +
                        " calendar.exercise_id = ex " +
                        "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "ORDER BY calendar.position";

                Cursor cursor = myDataBase.rawQuery(db_cmd, new String[]{date_training, date_training});

                // Column indexes 0 to 25 follow the SELECT list order, so adding or moving a
                // selected column means shifting these reads.
                for (int y = 0; y < cursor.getCount(); y++) {
                    cursor.moveToNext();

                    String cid = cursor.getString(0);
                    String exercise_id = cursor.getString(1);
                    String exercise_pic = cursor.getString(2);
                    String exercise_name = cursor.getString(3);
                    String gm_pic = cursor.getString(4);
                    String ppm = cursor.getString(5);
                    String gm_id = cursor.getString(6);
                    String ex_rest_days = cursor.getString(7);
                    String ex_proc_pm_min = cursor.getString(8);
                    String ex_proc_pm_max = cursor.getString(9);
                    String ex_podhod_min = cursor.getString(10);
                    String ex_podhod_max = cursor.getString(11);
                    String ex_povt_min = cursor.getString(12);
                    String ex_povt_max = cursor.getString(13);
                    String ex_pauz_min = cursor.getString(14);
                    String ex_pauz_max = cursor.getString(15);
                    String colour_int = cursor.getString(16);
                    String intensity_id = cursor.getString(17);
                    String parent_gm_id = cursor.getString(18);
                    Integer position = cursor.getInt(19);
                    Integer check_work = cursor.getInt(20);
                    Integer kind = cursor.getInt(21);
                    String mn = cursor.getString(22);
                    int type = cursor.getInt(23);
                    int superset_exist = cursor.getInt(24);
                    // A missing "ex_<id>" resource gives identifier 0, and getString then throws,
                    // so the database name is kept.
                    try {
                        exercise_name = context.getResources().getString(context.getResources().getIdentifier
                                ("ex_" + exercise_id, "string", context.getPackageName()));
                    } catch (Exception e) {
                        // If there is no string resource for the exercise, keep the name from the DB
                    }
                    // Unlike the exercise name, this lookup is unguarded: the muscle_name value
                    // must be the name of an existing string resource.
                    String muscle_name = context.getResources().getString(context.getResources().getIdentifier
                            (mn, "string", context.getPackageName()));
                    String comment = cursor.getString(25);
                    mTitleRecyclerItem.add(new TitleRecyclerItem(cid, exercise_id, exercise_pic, exercise_name, gm_pic,
                            ppm, gm_id, ex_rest_days, ex_proc_pm_min, ex_proc_pm_max, ex_podhod_min, ex_podhod_max,
                            ex_povt_min, ex_povt_max, ex_pauz_min, ex_pauz_max, colour_int, intensity_id, parent_gm_id,
                            position, check_work, kind, muscle_name, type, superset_exist, comment));

                }
                // The cursor and database are closed before the adapter is handed to the main
                // thread.
                cursor.close();
                myDataBase.close();

                // Forwards drag starts to this page's itemTouchHelper; the fragment's own
                // onStartDrag is empty.
                OnStartDragListener dragListener = new OnStartDragListener() {
                    @Override
                    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                        if (itemTouchHelper != null)
                            itemTouchHelper.startDrag(viewHolder);
                    }
                };

                // Stored statically as well, so the field holds whichever page finished loading
                // last.
                ScrollingActivity.mainRecyclerAdapter = new MainRecyclerAdapter(mTitleRecyclerItem, context, date_page, dragListener);

                Message msg = pageHandler.obtainMessage(1, ScrollingActivity.mainRecyclerAdapter);
                pageHandler.sendMessage(msg);

            }
        };
        new Thread(runnable).start();
    }

    /**
     * Empty; row drags go through the listener created in getAdapter instead.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }
}
