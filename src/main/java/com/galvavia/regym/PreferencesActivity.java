/*
 * Builds the settings screen. onCreate applies the saved language, fills the language and sex
 * spinners, wires switches for the timer notification and the main-screen photo, links to the
 * backup and purchase screens, and shows the end date of an active subscription. Each control
 * writes straight to default SharedPreferences keys that other classes read, for example
 * SHOW_TIMER_NOTIFY, which NotifyService checks. A language change asks for confirmation, saves
 * the code and restarts through ScrollingActivity. The realSelect flag separates the spinner's
 * automatic first callback from a real user choice.
 */
package com.galvavia.regym;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billingclient.api.Purchase;
import com.galvavia.regym.helpers.ViewUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PreferencesActivity extends AppCompatActivity {

    /**
     * Stays false until the first language-spinner callback, which Android fires after the adapter
     * and initial selection are set. That first call only flips it to true.
     */
    boolean realSelect = false;
    File folder;
    /**
     * Holds the activity itself for the AlertDialog builder, which needs an activity context
     * rather than the application context captured in onCreate.
     */
    Context context_this;
    /**
     * Filled from ScrollingActivity.payment in onCreate and scanned for subscription SKUs.
     */
    List<Purchase> purchasesList;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Lowercasing means a stored "EN" resolves the same as "en".
        String default_language = sharedPref.getString("SELECTED_LANGUAGE", "en");
        assert default_language != null;
        String lang = default_language.toLowerCase();
        // The language is applied before setContentView so the layout inflates with strings from
        // the chosen locale.
        this.setApplicationLanguage(lang);

        setContentView(R.layout.activity_preferences);

        //Custom Toolbar implementation
        context_this = this;
        Toolbar toolbar = findViewById(R.id.pref_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Builds the path of a "regym" directory at the root of external storage.
        String resultPrefix = Environment.getExternalStorageDirectory() + File.separator + "regym";
        folder = new File(resultPrefix);


        // Applies the same saved language to the application context's resources through the
        // Configuration.locale field.
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        default_language = sharedPref.getString("SELECTED_LANGUAGE", "en");
        assert default_language != null;
        lang = default_language.toLowerCase();
        //just root locale change
        conf.locale = new Locale(lang);
        resources.updateConfiguration(conf, dm);

        //Lang selector
        Spinner lang_spinner = findViewById(R.id.language_spinner);

        //TODO create strings.xml value
        List<String> list = Arrays.asList("English","Italiano","Français","Deutsche","Polskie","Русский","Español","Türk","Український");

        // The order of this list must match both index-to-code switches below: 0 en, 1 it, 2 fr, 3
        // de, 4 pl, 5 ru, 6 es, 7 tr, 8 uk.
        ArrayAdapter<String> modeSpinnerAdapter =
                new ArrayAdapter<>(this,R.layout.spinner_item,list);
        modeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item_text);
        lang_spinner.setAdapter(modeSpinnerAdapter);

        default_language = sharedPref.getString("SELECTED_LANGUAGE", "EN");
        assert default_language != null;
        lang = default_language.toLowerCase();
        // Any code not listed here leaves the spinner on index 0, which shows English.
        switch (lang){
            case "en":
                realSelect = false;
                lang_spinner.setSelection(0);
                break;
            case "it":
                realSelect = false;
                lang_spinner.setSelection(1);
                break;
            case "fr":
                realSelect = false;
                lang_spinner.setSelection(2);
                break;
            case "de":
                realSelect = false;
                lang_spinner.setSelection(3);
                break;
            case "pl":
                realSelect = false;
                lang_spinner.setSelection(4);
                break;
            case "ru":
                realSelect = false;
                lang_spinner.setSelection(5);
                break;
            case "es":
                realSelect = false;
                lang_spinner.setSelection(6);
                break;
            case "tr":
                realSelect = false;
                lang_spinner.setSelection(7);
                break;
            case "uk":
                realSelect = false;
                lang_spinner.setSelection(8);
                break;
        }

        // Because of realSelect, the confirmation dialog only appears for selections after the
        // first callback.
        lang_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call comes from the initial setSelection and is ignored
                if(realSelect){
                    AlertDialog.Builder builder = new AlertDialog.Builder(context_this);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String lang = "";
                            // Maps the position back to a language code. For example, position 5
                            // becomes "ru". This mapping must stay in sync with the list and the
                            // switch above.
                            switch (lang_spinner.getSelectedItemPosition()){
                                case 0:
                                    lang = "en";
                                    break;
                                case 1:
                                    lang = "it";
                                    break;
                                case 2:
                                    lang = "fr";
                                    break;
                                case 3:
                                    lang = "de";
                                    break;
                                case 4:
                                    lang = "pl";
                                    break;
                                case 5:
                                    lang = "ru";
                                    break;
                                case 6:
                                    lang = "es";
                                    break;
                                case 7:
                                    lang = "tr";
                                    break;
                                case 8:
                                    lang = "uk";
                                    break;
                            }
                            // Here context is the application context, so the new locale is
                            // applied to application-wide resources before the restart.
                            Resources resources = context.getResources();
                            DisplayMetrics dm = resources.getDisplayMetrics();
                            Configuration conf = resources.getConfiguration();
                            conf.locale = new Locale(lang.toLowerCase());
                            resources.updateConfiguration(conf, dm);

                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background.
                            String default_language;
                            default_language = lang;
                            //Save selected lang
                            sharedPref.edit().putString("SELECTED_LANGUAGE", default_language).apply();

                            ScrollingActivity.doRestart(getApplicationContext());

                        }
                    });
                    // Cancelling leaves the spinner on the newly picked entry, while the saved
                    // language stays unchanged.
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });
                    builder.setTitle(getString(R.string.restart));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }else{
                    // Consumes the automatic first callback so that it does not open the dialog.
                    realSelect = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });


        //spinner_item_text, spinner_item, sex_value_male, sex_value_female
        String now_sex = sharedPref.getString("SETTINGS_SEX", "male");
        // Index 0 of the loaded array stands for the currently stored sex and index 1 for the
        // other value. This is why the listener below interprets positions relative to now_sex.
        String[] items;
        if(now_sex.equals("male")){
            items = getResources().getStringArray(R.array.sex_value_male);
        }else{
            items = getResources().getStringArray(R.array.sex_value_female);
        }

        Spinner main_sex_spinner = findViewById(R.id.main_sex_spinner);

        ArrayAdapter<String> modeSpinnerAdapter2 =
                new ArrayAdapter<>(this,R.layout.spinner_item,items);
        modeSpinnerAdapter2.setDropDownViewResource(R.layout.spinner_item_text);
        main_sex_spinner.setAdapter(modeSpinnerAdapter2);

        main_sex_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "+" is only a placeholder and is overwritten on every path below.
                String new_sex = "+";
                boolean select_male = false;
                // For example, with now_sex "female" and position 1, select_male stays false and
                // the else branch stores "male". The automatic first callback reports position 0
                // and just writes the current value back.
                if(position==0){
                    select_male = true;
                }
                if(now_sex.equals("male")){
                    if(select_male){
                        new_sex = "male";
                    }else{
                        new_sex= "female";
                    }
                }else{
                    if(select_male){
                        new_sex = "female";
                    }else{
                        new_sex= "male";
                    }
                }
                sharedPref.edit().putString("SETTINGS_SEX", new_sex).apply();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        //Show timer notifi switch
        Switch show_timer_notify = findViewById(R.id.notify_switch);
        // setChecked runs before the listener is attached, so setting the initial state writes
        // nothing.
        boolean now_show_timer_notify = sharedPref.getBoolean("SHOW_TIMER_NOTIFY", false);
        show_timer_notify.setChecked(now_show_timer_notify);
        show_timer_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean("SHOW_TIMER_NOTIFY", isChecked).apply();
            }
        });


        //Show photo on main screen
        Switch show_photo = findViewById(R.id.pref_interface_photo_switch);
        // This uses the same pattern, and the value defaults to off when the key is missing.
        boolean now_show_photo = sharedPref.getBoolean("SHOW_PHOTO_ON_MAIN_SCREEN", false);
        show_photo.setChecked(now_show_photo);
        show_photo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean("SHOW_PHOTO_ON_MAIN_SCREEN", isChecked).apply();
            }
        });



        //New Save setting
        ConstraintLayout pref_save_btn = findViewById(R.id.pref_save);
        pref_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PreferencesActivityBackup.class);
                startActivity(intent);
            }
        });
        //VERSION
        ConstraintLayout pref_purchase_btn = findViewById(R.id.pref_purchase);
        TextView pref_purchase_title = findViewById(R.id.pref_purchase_title);
        // The title text depends only on the result of this check.
        boolean isFullVersion = ScrollingActivity.checkPurcashe();
        if(isFullVersion){
            pref_purchase_title.setText(R.string.succefull_activated);
        }else{
            pref_purchase_title.setText(R.string.activate_full_version);
        }


        pref_purchase_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
                startActivity(intent);
            }
        });

        //check
        String till_date = "";

        boolean isActiv6mSub = false;
        boolean isActiv12mSub = false;
        boolean isActivFull = false;

        String active_till = "";
        String active12_till = "";

        // Only the first SKU of each purchase is compared. If the same SKU appears more than once,
        // the last matching purchase sets the date. The end date is passed the purchase time and a
        // month count of 6 or 12.
        purchasesList = ScrollingActivity.payment.getPurchasesList();
        if(purchasesList!=null && purchasesList.size() > 0){
            for(int i=0; i < purchasesList.size(); i++){
                String opplist = purchasesList.get(i).getSkus().get(0);

                if(opplist.equals(ScrollingActivity.subscription_6_months)){
                    active_till = getString(R.string.active_until) + " " + ViewUtils.getSubscribeEndDate(purchasesList.get(i).getPurchaseTime(), 6);
                    isActiv6mSub = true;
                }
                if(opplist.equals(ScrollingActivity.subscription_12_month)){
                    active12_till = getString(R.string.active_until) + " " + ViewUtils.getSubscribeEndDate(purchasesList.get(i).getPurchaseTime(), 12);;
                    isActiv12mSub = true;
                }
                if(opplist.equals(ScrollingActivity.fullversion_SKU_id)){
                    isActivFull = true;
                }

            }
        }
        // A full-version purchase leaves the subtitle empty. Otherwise the 12-month date wins over
        // the 6-month one, and with no subscription the subtitle stays "".
        if(!isActivFull){
            if(isActiv12mSub) {
                till_date = active12_till;
            }else{
                till_date = active_till;
            }
        }

        TextView pref_purchase_subtitle = findViewById(R.id.pref_purchase_subtitle);
        pref_purchase_subtitle.setText(till_date);




    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Makes the toolbar up arrow act like Back. Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }



    /**
     * Sets the locale on both the activity's resources and the application's resources. This way
     * strings fetched through either context use it, for example Locale("ru") for "ru".
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void setApplicationLanguage(String lang) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Locale locale = new Locale(lang);
        //just root locale change
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, displayMetrics);

        //application
        Resources resources_other = getApplicationContext().getResources();
        DisplayMetrics displayMetrics_other = resources_other.getDisplayMetrics();
        Configuration configuration_other = resources_other.getConfiguration();
        configuration_other.setLocale(locale);

        resources_other.updateConfiguration(configuration_other, displayMetrics_other);

    }



}
