package com.galvavia.regym;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.ItemTimeMask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener  {
    static MainRecyclerAdapter mainRecyclerAdapter;
    /**
     * Parsed with "yyyy-MM-dd" in the dialog and used as the day key for training_time.
     */
    static String squeryDate;
    @SuppressLint("StaticFieldLeak")
    public static Context mctx;
    SharedPreferences sharedPreferences;
    static int display_width;
    @SuppressLint("StaticFieldLeak")
    static MainRecyclerAdapter currentRecyclerAdapter;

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

    static Calendar timer_calendar_start;  // start
    static Calendar timer_calendar_stop; // stop
    static String timer_id = "";
    static String timer_trainingDate = "";
    static String timer_startTime = "";
    static String timer_startTimeText = "";
    static String timer_endTime = "";
    static String timer_endTimeText = "";
    static String timer_totalTimeText = "";
    /**
     * Total time in milliseconds; 0 means no total is recorded.
     */
    static Long timer_totalTime = 0L;
    static Date timer_startDate;
    static Date timer_endDate;
    static Chronometer dashboardTimer;
    static Long timer_startMillis = 0L;
    static Long timer_endMillis = 0L;

    public static class TimerDialog extends DialogFragment {
        ConstraintLayout dialog_layout;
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
            Date parsed_death_date = queryYear.parse(squeryDate, pos1);
            if (parsed_death_date != null) {
                d.setTime(parsed_death_date);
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
            File backupFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "regym");

            if (!backupFolder.exists()) {
                if (backupFolder.mkdirs())
                    pathToBackupDirectory = Environment.getExternalStorageDirectory() + File.separator + "regym";
            } else
                pathToBackupDirectory = Environment.getExternalStorageDirectory() + File.separator + "regym";

            try (FileInputStream fis = new FileInputStream(new File(pathToDatabase))) {
                Date date = new Date();
                // File name is "yyyy.MM.dd_HH;mm" + "auto.db"; FileOutputStream replaces an
                // existing file, so two backups in the same minute keep only the last.
                String currentDate = new SimpleDateFormat("yyyy.MM.dd_HH;mm", Locale.US).format(date);
                String strAutoCopy = "auto";
                // пишем в файл
                OutputStream output = new FileOutputStream(pathToBackupDirectory + File.separator + currentDate + strAutoCopy + ".db");
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
                output.close();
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
}
