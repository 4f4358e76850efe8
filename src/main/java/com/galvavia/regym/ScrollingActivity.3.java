package com.galvavia.regym;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.Payment;
import com.galvavia.regym.items.TimerItem;

import io.github.deweyreed.scrollhmspicker.ScrollHmsPicker;

/**
 * This activity hosts the rest timer. Its state lives both in the views and in SharedPreferences
 * under the TIMER_REST_* keys.
 */
public class ScrollingActivity extends AppCompatActivity  implements  CommentWindow.CommentDialogListener{
   

    ScrollHmsPicker scrollHmsPicker;

    View.OnClickListener start_timer_listener;


    TextView main_timer_text;
    TextView text_stimer;
    ProgressBar main_timer_view;
    ProgressBar stimer_progressBar;
    ImageButton start_timer_button;
    ImageButton stop_timer_button;
    ImageButton pause_timer_button;
    ImageButton start_stimer_button;
    ConstraintLayout main_timer_layout;
    ConstraintLayout layer_timer;
    ConstraintLayout layer_picker;
    ConstraintLayout calendar_l;
    TextView main_timer_circle_title;
    TextView total_text;
    TextView main_timer_title;
    ImageButton auto_timer_button;
    ImageButton end_timer_button;

    View.OnClickListener pause_timer_listener;
    ImageButton r_graph_button;

    Toolbar toolbar;
    MenuItem menuItemCopy;
    MenuItem menuItemDelete;
    MenuItem menuItemMove;
    MenuItem menuItemShare;
    MenuItem menuItemTimer;
    MenuItem menuItemToday;
    MenuItem menu_cp_item;

    SharedPreferences sharedPreferences;
    static CountDownTimer countDownTimer;
    MediaPlayer mp;


    public static Payment payment;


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
            r_graph_button.setAlpha((float) 0.3);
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

}
