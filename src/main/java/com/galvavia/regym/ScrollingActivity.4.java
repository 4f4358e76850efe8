package com.galvavia.regym;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.galvavia.regym.Fragments.CommentWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Objects;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {
    public static Context mctx;
    /**
     * Page index that stands for today. Page pos is PAGE_START - pos days back, so 4997 is three
     * days ago and 5002 is two days ahead.
     */
    static Integer PAGE_START = 5000;
    static ConstraintLayout open_recycled_menu_cl;
    private static ViewPager pager;
    public ViewFlipper flipperBody;
    ConstraintLayout calendar_l, main_timer_layout;
    GridView cal_grid;
    SharedPreferences sharedPreferences;
    String queryDate_normal;
    String queryDate;
    Integer start_date_cal;
    MenuItem menu_cp_item;
    MenuItem menuItemShare, menuItemTimer, menuItemToday;
    MenuItem menuItemDelete, menuItemCopy, menuItemMove;
    Menu mainMenu;
    Toolbar toolbar;
    SimpleDateFormat dateFormat;
    private ImageView sel_left;
    private ImageView sel_right;
    private int selected;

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
    
    
}
