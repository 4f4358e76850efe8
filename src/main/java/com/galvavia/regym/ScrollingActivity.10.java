package com.galvavia.regym;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import com.galvavia.regym.Fragments.CommentWindow;
import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.google.android.material.snackbar.Snackbar;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ScrollingActivity extends AppCompatActivity
        implements CommentWindow.CommentDialogListener{
    static int colorGreen;
    static int colorRed;
    static int colorYellow;
    static Handler handler;
    static String squeryDate;
    /**
     * Pager index that stands for today; pages on either side count days into the past and future.
     */
    static Integer PAGE_START = 5000;
    public static Context mctx;
    SharedPreferences sharedPreferences;

    VectorChildFinder v_front;
    VectorChildFinder v_back;
    private ImageView sel_left;
    private ImageView sel_right;
    private static ViewPager pager;
    String queryDate;
    public ViewFlipper flipperBody;
    /**
     * Selects which panel view_balancer refreshes: 1 body, 2 dashboard, 4 radar chart, 5 calendar.
     */
    int now_visible_layput = 1;

    ImageButton info_button;
    ImageView iv_front;
    ImageButton graph_button;
    static ConstraintLayout info_lay;
    ConstraintLayout body_lay;
    ConstraintLayout graph_lay;
    ConstraintLayout calendar_l;

    ImageView iv_back;
    DrawerLayout drl;

    ImageButton r_graph_button;
    ConstraintLayout r_chart_layout;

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
}
