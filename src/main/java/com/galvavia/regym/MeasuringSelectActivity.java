/*
 * Lets the user turn individual body measurements on or off, one Switch per measurement, each
 * stored as a boolean in default shared preferences. onCreate applies the stored language before
 * inflating the layout. It then tags each of the nineteen switches with its preference key and
 * sets its state from that key, and only after all of them are set does it attach one shared
 * listener that writes changes back by tag. finish always reports RESULT_OK to the caller.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class MeasuringSelectActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default here is lowercase "en". setApplicationLanguage receives the stored string as
        // is, while attachBaseContext lowercases it.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String SELECTED_LANGUAGE = sp.getString(
                "SELECTED_LANGUAGE", "en");
        // Called before setContentView, so the layout and toolbar title are inflated with the
        // chosen language's resources.
        setApplicationLanguage(SELECTED_LANGUAGE);
        setContentView(R.layout.activity_measuring_select);

        Toolbar toolbar = findViewById(R.id.measuring_toolbar_select);
        toolbar.setTitle(getString(R.string.MeasuringSelectActivity));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // One listener serves all nineteen switches: the preference key is the switch's tag, so
        // every switch needs its tag set before the listener can fire. apply() saves
        // asynchronously, so nothing on the main thread waits for disk.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String key = buttonView.getTag().toString();
                sp
                        .edit()
                        .putBoolean(key, isChecked)
                        .apply();
            }
        };

        Switch s1 = (Switch) findViewById(R.id.meas_s1);
        s1.setTag("MEASURE_WEIGHT");
        // An unset key reads as true, so a measurement the user has never toggled counts as
        // enabled.
        s1.setChecked(sp.getBoolean("MEASURE_WEIGHT", true));

        Switch s2 = (Switch) findViewById(R.id.meas_s2);
        s2.setTag("MEASURE_FAT");
        s2.setChecked(sp.getBoolean("MEASURE_FAT", true));

        Switch s3 = (Switch) findViewById(R.id.meas_s3);
        s3.setTag("MEASURE_NECK");
        s3.setChecked(sp.getBoolean("MEASURE_NECK", true));

        Switch s4 = (Switch) findViewById(R.id.meas_s4);
        s4.setTag("MEASURE_CHEST");
        s4.setChecked(sp.getBoolean("MEASURE_CHEST", true));

        Switch s5 = (Switch) findViewById(R.id.meas_s5);
        s5.setTag("MEASURE_SHOULDER");
        s5.setChecked(sp.getBoolean("MEASURE_SHOULDER", true));

        Switch s6 = (Switch) findViewById(R.id.meas_s6);
        s6.setTag("MEASURE_BICEPS_LEFT");
        s6.setChecked(sp.getBoolean("MEASURE_BICEPS_LEFT", true));

        Switch s7 = (Switch) findViewById(R.id.meas_s7);
        s7.setTag("MEASURE_BICEPS_RIGHT");
        s7.setChecked(sp.getBoolean("MEASURE_BICEPS_RIGHT", true));

        Switch s8 = (Switch) findViewById(R.id.meas_s8);
        s8.setTag("MEASURE_FOREARM_LEFT");
        s8.setChecked(sp.getBoolean("MEASURE_FOREARM_LEFT", true));

        Switch s9 = (Switch) findViewById(R.id.meas_s9);
        s9.setTag("MEASURE_FOREARM_RIGHT");
        s9.setChecked(sp.getBoolean("MEASURE_FOREARM_RIGHT", true));

        Switch s10 = (Switch) findViewById(R.id.meas_s10);
        s10.setTag("MEASURE_WRIST_LEFT");
        s10.setChecked(sp.getBoolean("MEASURE_WRIST_LEFT", true));

        Switch s11 = (Switch) findViewById(R.id.meas_s11);
        s11.setTag("MEASURE_WRIST_RIGHT");
        s11.setChecked(sp.getBoolean("MEASURE_WRIST_RIGHT", true));

        Switch s12 = (Switch) findViewById(R.id.meas_s12);
        s12.setTag("MEASURE_WAIST");
        s12.setChecked(sp.getBoolean("MEASURE_WAIST", true));

        Switch s13 = (Switch) findViewById(R.id.meas_s13);
        s13.setTag("MEASURE_PELVIS");
        s13.setChecked(sp.getBoolean("MEASURE_PELVIS", true));

        Switch s14 = (Switch) findViewById(R.id.meas_s14);
        s14.setTag("MEASURE_HIP_LEFT");
        s14.setChecked(sp.getBoolean("MEASURE_HIP_LEFT", true));

        Switch s15 = (Switch) findViewById(R.id.meas_s15);
        s15.setTag("MEASURE_HIP_RIGHT");
        s15.setChecked(sp.getBoolean("MEASURE_HIP_RIGHT", true));

        Switch s16 = (Switch) findViewById(R.id.meas_s16);
        s16.setTag("MEASURE_SHIN_LEFT");
        s16.setChecked(sp.getBoolean("MEASURE_SHIN_LEFT", true));

        Switch s17 = (Switch) findViewById(R.id.meas_s17);
        s17.setTag("MEASURE_SHIN_RIGHT");
        s17.setChecked(sp.getBoolean("MEASURE_SHIN_RIGHT", true));

        Switch s18 = (Switch) findViewById(R.id.meas_s18);
        s18.setTag("MEASURE_BICEPS_LEFT_FREE");
        s18.setChecked(sp.getBoolean("MEASURE_BICEPS_LEFT_FREE", true));

        Switch s19 = (Switch) findViewById(R.id.meas_s19);
        s19.setTag("MEASURE_BICEPS_RIGHT_FREE");
        s19.setChecked(sp.getBoolean("MEASURE_BICEPS_RIGHT_FREE", true));

        // Listeners are attached only after every setChecked call. This way, restoring the saved
        // states does not fire the listener and write the stored or default true values straight
        // back into preferences.
        s1.setOnCheckedChangeListener(listener);
        s2.setOnCheckedChangeListener(listener);
        s3.setOnCheckedChangeListener(listener);
        s4.setOnCheckedChangeListener(listener);
        s5.setOnCheckedChangeListener(listener);
        s6.setOnCheckedChangeListener(listener);
        s7.setOnCheckedChangeListener(listener);
        s8.setOnCheckedChangeListener(listener);
        s9.setOnCheckedChangeListener(listener);
        s10.setOnCheckedChangeListener(listener);
        s11.setOnCheckedChangeListener(listener);
        s12.setOnCheckedChangeListener(listener);
        s13.setOnCheckedChangeListener(listener);
        s14.setOnCheckedChangeListener(listener);
        s15.setOnCheckedChangeListener(listener);
        s16.setOnCheckedChangeListener(listener);
        s17.setOnCheckedChangeListener(listener);
        s18.setOnCheckedChangeListener(listener);
        s19.setOnCheckedChangeListener(listener);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void finish() {
        // Every close reports RESULT_OK with no data, whether it comes from the Up arrow, the back
        // button or any other call to finish.
        setResult(RESULT_OK, null);
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = "en";
        lang = PreferenceManager.getDefaultSharedPreferences(newBase).getString("SELECTED_LANGUAGE", lang).toLowerCase();
        Context context = ScrollingActivity.changeLang(newBase, lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);
        super.attachBaseContext(context);
    }

    /**
     * Applies the locale to both the activity's resources and the application context's resources.
     * Strings fetched through getApplicationContext then match the language of this screen.
     */
    private void setApplicationLanguage(String languageCode){

        Resources activityRes = getResources();
        Configuration activityConf = activityRes.getConfiguration();
        Locale newLocale = new Locale(languageCode);
        activityConf.setLocale(newLocale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

        Resources applicationRes = getApplicationContext().getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(newLocale);
        applicationRes.updateConfiguration(applicationConf, applicationRes.getDisplayMetrics());
    }
}
