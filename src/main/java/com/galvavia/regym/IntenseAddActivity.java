/*
 * Edits one row of the intensity table, or adds a new one, through a form of ten text fields shown
 * with a colour swatch and a gm description. onCreate takes the row's current values from string
 * extras on the launching Intent and looks up the gm description in the language stored in default
 * shared preferences. It fills the form only when an id extra other than "0" is given. The save
 * listener copies the form into the shared ia_cv and either inserts a row or updates the row and
 * moves its calendar date forward by rest_days. The restore listener refills the numeric fields
 * from intensity_default.
 */
package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IntenseAddActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and refilled by every save click, so a second click overwrites the
     * same keys instead of starting from an empty set.
     */
    ContentValues ia_cv;

    /**
     * The launching Intent; the id, gm_id, colour and every prefill value are read from its string
     * extras.
     */
    Intent start_intent;

    /**
     * Used only for the gm description query in onCreate and closed there; the restore listener
     * declares its own local cursor, which shadows this field.
     */
    Cursor cursor;

    Spinner ia_color;

    /**
     * Its background shows the colour_int extra, or the fallback colour when that extra is absent.
     */
    ImageButton ia_color_btn;

    /**
     * The save listener maps each field to one intensity column, for example ia_m_podh_min to
     * otdyh_min and ia_m_tren to rest_days, and the restore listener reverses that mapping.
     */
    EditText ia_name, ia_n_min, ia_n_max, ia_podh_min, ia_podh_max, ia_povt_min, ia_povt_max, ia_m_podh_min, ia_m_podh_max, ia_m_tren;

    TextView ia_gm;

    Button ia_save, ia_restore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intense_add);
        start_intent = getIntent();
        Toolbar toolbar = findViewById(R.id.InensAdd_toolbar);
        toolbar.setTitle(getString(R.string.Intensity_settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ia_name = (EditText) findViewById(R.id.ia_name);
        ia_n_min = (EditText) findViewById(R.id.ia_n_min);
        ia_n_max = (EditText) findViewById(R.id.ia_n_max);
        ia_podh_min = (EditText) findViewById(R.id.ia_podh_min);
        ia_podh_max = (EditText) findViewById(R.id.ia_podh_max);
        ia_povt_min = (EditText) findViewById(R.id.ia_povt_min);
        ia_povt_max = (EditText) findViewById(R.id.ia_povt_max);
        ia_m_podh_min = (EditText) findViewById(R.id.ia_m_podh_min);
        ia_m_podh_max = (EditText) findViewById(R.id.ia_m_podh_max);
        ia_m_tren = (EditText) findViewById(R.id.ia_m_tren);
        ia_save = (Button) findViewById(R.id.ia_save);
        ia_restore = (Button) findViewById(R.id.ia_restore);
        ia_color_btn = (ImageButton) findViewById(R.id.ia_color_btn);
        ia_gm = (TextView) findViewById(R.id.ia_gm);
        ia_color = (Spinner) findViewById(R.id.ia_color);
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so a non-null
        // colour_int must be a colour string such as "#RRGGBB".
        if (start_intent.getStringExtra("colour_int") != null) {
            ia_color_btn.setBackgroundColor(Color.parseColor(start_intent.getStringExtra("colour_int")));
        } else {
            ia_color_btn.setBackgroundColor(Color.parseColor("#222222"));
        }
        DataBaseHelper dbh_gm = new DataBaseHelper(this);
        SQLiteDatabase db_gm = dbh_gm.getWritableDatabase();
        String s_gm_id = start_intent.getStringExtra("gm_id");
        String q_gm = "";
        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is lowercased before comparing, so "RU" and "ru" both select the
        // Russian column; any other value, including the default "EN", selects English.
        String SELECTED_LANGUAGE = sharedPref.getString(
                "SELECTED_LANGUAGE", "EN");
        if (SELECTED_LANGUAGE.toLowerCase().equals("ru")) {
            q_gm = "SELECT gm_description_ru FROM gm WHERE _id = ?";
        } else {
            q_gm = "SELECT gm_description_en FROM gm WHERE _id = ?";
        }
        // A gm row whose _id equals the gm_id extra is expected to exist, because column 0 is read
        // right after moveToNext.
        cursor = db_gm.rawQuery(q_gm, new String[]{s_gm_id});
        cursor.moveToNext();
        String s_gm_description = cursor.getString(0);
        cursor.close();
        // The description is copied into a local first, so the cursor and database can be closed
        // before the form is filled.
        db_gm.close();
        ia_cv = new ContentValues();
        // Declared final because both click listeners capture it; it chooses insert or update in
        // save and picks the default row in restore.
        final String id = start_intent.getStringExtra("id");
        String name = start_intent.getStringExtra("name");
        String proc_pm_min = start_intent.getStringExtra("proc_pm_min");
        String proc_pm_max = start_intent.getStringExtra("proc_pm_max");
        String podhod_min = start_intent.getStringExtra("podhod_min");
        String podhod_max = start_intent.getStringExtra("podhod_max");
        String povtor_min = start_intent.getStringExtra("povtor_min");
        String povtor_max = start_intent.getStringExtra("povtor_max");
        String otdyh_min = start_intent.getStringExtra("otdyh_min");
        String otdyh_max = start_intent.getStringExtra("otdyh_max");
        start_intent.getStringExtra("colour_int");
        String rest_days = start_intent.getStringExtra("rest_days");
        // A missing id extra or the value "0" leaves every field empty, including the gm
        // description.
        if (id != null && !(id.equals("0"))) {
            ia_name.setText(name);
            ia_n_min.setText(proc_pm_min);
            ia_n_max.setText(proc_pm_max);
            ia_podh_min.setText(podhod_min);
            ia_podh_max.setText(podhod_max);
            ia_povt_min.setText(povtor_min);
            ia_povt_max.setText(povtor_max);
            ia_m_podh_min.setText(otdyh_min);
            ia_m_podh_max.setText(otdyh_max);
            ia_m_tren.setText(rest_days);
            ia_gm.setText(s_gm_description);
        }

        // Keeps the activity as a Context for the anonymous listeners, where this would refer to
        // the listener itself.
        final Context context = this;
        ia_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref;
                sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                String SELECTED_LANGUAGE = sharedPref.getString(
                        "SELECTED_LANGUAGE", "EN");
                // Only the current language's name column is written, so an update leaves the
                // other language's name unchanged and an insert leaves it unset.
                if (SELECTED_LANGUAGE.toLowerCase().equals("ru")) {
                    // An empty name field is saved as the noname string resource.
                    ia_cv.put("name_int_ru", ((!ia_name.getText().toString().isEmpty()) ? ia_name.getText().toString() : getString(R.string.noname)));
                } else {
                    ia_cv.put("name_int_en", ((!ia_name.getText().toString().isEmpty()) ? ia_name.getText().toString() : getString(R.string.noname)));
                }
                // Each empty numeric field is stored as "1". For example, a blank podhod_max saves
                // podhod_max = "1". Filled fields are stored as the typed text.
                ia_cv.put("proc_pm_min", ((!ia_n_min.getText().toString().isEmpty()) ? ia_n_min.getText().toString() : "1"));
                ia_cv.put("proc_pm_max", ((!ia_n_max.getText().toString().isEmpty()) ? ia_n_max.getText().toString() : "1"));
                ia_cv.put("podhod_min", ((!ia_podh_min.getText().toString().isEmpty()) ? ia_podh_min.getText().toString() : "1"));
                ia_cv.put("podhod_max", ((!ia_podh_max.getText().toString().isEmpty()) ? ia_podh_max.getText().toString() : "1"));
                ia_cv.put("povtor_min", ((!ia_povt_min.getText().toString().isEmpty()) ? ia_povt_min.getText().toString() : "1"));
                ia_cv.put("povtor_max", ((!ia_povt_max.getText().toString().isEmpty()) ? ia_povt_max.getText().toString() : "1"));
                ia_cv.put("otdyh_min", ((!ia_m_podh_min.getText().toString().isEmpty()) ? ia_m_podh_min.getText().toString() : "1"));
                ia_cv.put("otdyh_max", ((!ia_m_podh_max.getText().toString().isEmpty()) ? ia_m_podh_max.getText().toString() : "1"));
                ia_cv.put("rest_days", ((!ia_m_tren.getText().toString().isEmpty()) ? ia_m_tren.getText().toString() : "1"));
                // gm_id is passed through from the Intent, so the row keeps the gm this screen was
                // opened with.
                ia_cv.put("gm_id", s_gm_id);
                DataBaseHelper dbh = new DataBaseHelper(context);
                SQLiteDatabase db = dbh.getWritableDatabase();
                // The insert path runs when the id extra is absent or "0". Any other id updates the
                // intensity row whose _id equals it, and then shifts the rest date.
                if (id == null || id.equals("0")) {
                    // New rows take this path: the database is closed and the screen finishes
                    // without any calendar change.
                    db.insert("intensity", null, ia_cv);
                    db.close();
                    finish();
                } else {
                    db.update("intensity", ia_cv, "_id = ?", new String[]{id});

                    //Изменяем дни отдыха
                    DataBaseHelper dbh_calendar = new DataBaseHelper(getApplicationContext());
                    SQLiteDatabase db_calendar = dbh_calendar.getWritableDatabase();
                    ContentValues cv_calendar;
                    String time_v_mv = "";

                    cv_calendar = new ContentValues();
                    // intensity_id is written back with its own value; the real change in this
                    // ContentValues is time_v_mv.
                    cv_calendar.put("intensity_id", id);

                    Cursor cursor_timevmv;
                    // The base date is DATE(training_date) from the first calendar row returned
                    // for this intensity. When there is no such row, ScrollingActivity.squeryDate
                    // is used instead.
                    cursor_timevmv = db_calendar.rawQuery("SELECT DATE(training_date) FROM calendar WHERE intensity_id = ?",
                            new String[]{String.valueOf(id)});
                    if (cursor_timevmv.getCount() > 0){
                        cursor_timevmv.moveToNext();
                        time_v_mv = cursor_timevmv.getString(0);
                    } else {
                        time_v_mv = ScrollingActivity.squeryDate;
                    }
                    // yyyy-MM-dd matches the text that SQLite DATE() returns, so the value read
                    // above parses directly.
                    SimpleDateFormat sdf_timevmv = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    ParsePosition pos_timevmv = new ParsePosition(0);
                    // SimpleDateFormat.parse with a ParsePosition returns null instead of throwing
                    // when the text does not match the pattern.
                    Date strtodate_timevmv = sdf_timevmv.parse(time_v_mv, pos_timevmv);
                    Calendar c_timevmv = Calendar.getInstance();
                    c_timevmv.setTime(strtodate_timevmv);
                    // Parses the rest field as an int and treats an empty field as 0. Math.abs
                    // makes a negative entry count forward, so "-3" and "3" both add three days,
                    // and Calendar.add carries across month and year ends. Non-numeric text makes
                    // Integer.parseInt throw NumberFormatException. An empty field saves rest_days
                    // "1" above but shifts the date by 0 here.
                    c_timevmv.add(Calendar.DATE, Math.abs((ia_m_tren.getText().toString() != "") ? ((!ia_m_tren.getText().toString().isEmpty()) ? Integer.parseInt(ia_m_tren.getText().toString()) : 0) : 0));
                    time_v_mv = sdf_timevmv.format(c_timevmv.getTime());
                    // Stored in the same yyyy-MM-dd text form it was parsed from.
                    cv_calendar.put("time_v_mv",time_v_mv);

                    // Sets every calendar row with this intensity_id to the single time_v_mv
                    // computed from the first row's date.
                    db_calendar.update("calendar", cv_calendar, "intensity_id = ?", new String[]{String.valueOf(id)});


                    // This cursor is closed only after the update above. Both db_calendar and db
                    // are closed here.
                    cursor_timevmv.close();
                    db_calendar.close();

                    //Изменяем дни отдыха - конец

                    db.close();

                    finish();
                }
            }
        });

        // Changes only what is on screen; nothing is written to the database until Save is
        // pressed. The name, colour and gm description stay as they are.
        ia_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String proc_pm_min;
                String proc_pm_max;
                String podhod_min;
                String podhod_max;
                String povtor_min;
                String povtor_max;
                String rest_days;
                String otdyh_min;
                String otdyh_max;
                DataBaseHelper dbh = new DataBaseHelper(context);
                SQLiteDatabase db = dbh.getWritableDatabase();
                String q_default = "";
                SharedPreferences sharedPref;
                sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                String SELECTED_LANGUAGE = sharedPref.getString(
                        "SELECTED_LANGUAGE", "EN");
                // The two queries differ only in their second column. The listener reads columns 3
                // to 8 and 11 to 13, so neither name column reaches the form.
                if (SELECTED_LANGUAGE.toLowerCase().equals("ru")) {
                    q_default = "SELECT " +
                            "_id, " +
                            "name_int_ru, " +
                            "name_int_en, " +
                            "proc_pm_min, proc_pm_max, " +
                            "podhod_min, " +
                            "podhod_max, " +
                            "povtor_min, " +
                            "povtor_max, " +
                            "colour_int, " +
                            "gm_id, " +
                            "rest_days, " +
                            "otdyh_min, " +
                            "otdyh_max " +
                            "FROM intensity_default " +
                            "WHERE _id = ?";
                } else {
                    q_default = "SELECT " +
                            "_id, " +
                            "name_int_en, " +
                            "name_int_en, " +
                            "proc_pm_min, proc_pm_max, " +
                            "podhod_min, " +
                            "podhod_max, " +
                            "povtor_min, " +
                            "povtor_max, " +
                            "colour_int, " +
                            "gm_id, " +
                            "rest_days, " +
                            "otdyh_min, " +
                            "otdyh_max " +
                            "FROM intensity_default " +
                            "WHERE _id = ?";
                }
                // Looks up intensity_default by the edited row's own id, so it finds the default
                // row that shares that _id.
                Cursor cursor = db.rawQuery(q_default, new String[]{id});
                cursor.moveToNext();
                // These indexes follow the SELECT list: 3 and 4 are proc_pm_min and proc_pm_max, 5
                // to 8 are podhod and povtor, 11 is rest_days, and 12 and 13 are otdyh. Any change
                // to the column order needs matching index changes.
                proc_pm_min = cursor.getString(3);
                proc_pm_max = cursor.getString(4);
                podhod_min = cursor.getString(5);
                podhod_max = cursor.getString(6);
                povtor_min = cursor.getString(7);
                povtor_max = cursor.getString(8);
                rest_days = cursor.getString(11);
                otdyh_min = cursor.getString(12);
                otdyh_max = cursor.getString(13);
                ia_n_min.setText(proc_pm_min);
                ia_n_max.setText(proc_pm_max);
                ia_podh_min.setText(podhod_min);
                ia_podh_max.setText(podhod_max);
                ia_povt_min.setText(povtor_min);
                ia_povt_max.setText(povtor_max);
                ia_m_podh_min.setText(otdyh_min);
                ia_m_podh_max.setText(otdyh_max);
                ia_m_tren.setText(rest_days);
                cursor.close();
                db.close();
            }
        });
    }


    /**
     * The toolbar Up arrow acts like Back and closes the screen without saving.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Runs before onCreate. It lowercases the stored language (default "en"), passes the base
     * context to ScrollingActivity.changeLang, and sets that locale on the returned context's
     * resources before attaching it. This makes getString calls in onCreate resolve in the chosen
     * language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        String lang = "en";
        lang = PreferenceManager.getDefaultSharedPreferences(base).getString("SELECTED_LANGUAGE", lang).toLowerCase();
        Context context = ScrollingActivity.changeLang(base, lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);
        super.attachBaseContext(context);
    }
}
