package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import com.galvavia.regym.Fragments.CommentWindow;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener{
    static long currentBase;
    static Chronometer dashboardTimer;
    public static Context mctx;
    static String squeryDate;
    static Calendar timer_calendar_start;
    static Calendar timer_calendar_stop;
    static ConstraintLayout top_left;
    static String timer_trainingDate = "";
    static String timer_startTime = "";
    static String timer_startTimeText = "";
    static String timer_endTime = "";
    static String timer_endTimeText = "";
    static Long timer_totalTime = 0L;
    static Long timer_startMillis = 0L;

    /**
     * Dialog that edits and runs the training timer through ScrollingActivity's static fields,
     * squeryDate, dashboardTimer and top_left.
     */
    public static class TimerDialog extends DialogFragment {
        private TextView timerdialog_countTime;
        private Button button_startTimer;
        private EditText timerdialog_startTime;
        private EditText timerdialog_stopTime;
        /**
         * These fields shadow the outer class's mctx and currentBase. Inside the dialog, both
         * names refer to the dialog's own fields, not the static ones.
         */
        private Context mctx;
        private long currentBase;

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
                SimpleDateFormat datetime_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
                SimpleDateFormat datetime_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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

            // Only day-of-year is compared, so dates in different years are judged by day number
            // alone. A later day hides the button.
            if (calendarCurrent.get(Calendar.DAY_OF_YEAR) < calendarDate.get(Calendar.DAY_OF_YEAR)){//its from the future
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
            SimpleDateFormat datetime_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat date_sdf = new SimpleDateFormat("yyyy-MM-dd");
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
    }
}
