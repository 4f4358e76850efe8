/*
 * Estimates a one-repetition maximum from an entered weight and a chosen repetition count using
 * three formulas. It then fills a list with projected loads for 1 to 15 repetitions under each
 * formula, plus a percentage column. The weight field's key listener, the repetition spinner and
 * the formula radio group each reread both inputs, recompute the three estimate fields and rebuild
 * the list adapter. getListViewData reads those fields and chk, so they must be set before it is
 * called. The stored interface language is applied before the layout is inflated.
 */
package com.galvavia.regym;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalculateActivity extends AppCompatActivity {

    /**
     * One-repetition estimates from the three formulas, kept in fields so getListViewData sees the
     * latest values; they stay 0 until a weight above zero is entered.
     */
    float PM_eipli = 0;
    float PM_bzicki = 0;
    float PM_lender = 0;
    /**
     * povtor holds the selected repetition count and ves the entered weight, both parsed again on
     * every input event.
     */
    float povtor = 0;
    float ves = 0;
    /**
     * Id of the checked radio button; it chooses which formula's column the percentages follow,
     * and getCheckedRadioButtonId returns -1 when none is checked.
     */
    int chk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences ui_pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String lang = ui_pref.getString("SELECTED_LANGUAGE", "en");
        // The locale must be set before setContentView so the inflated layout and the toolbar
        // title use the chosen language.
        setApplicationLanguage(lang);
        setContentView(R.layout.activity_calculate);
        Toolbar toolbar = (Toolbar) findViewById(R.id.calcactivity_toolbar);
        toolbar.setTitle(getString(R.string.calc_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.hideOverflowMenu();

        final EditText calcactivity_ves = (EditText) findViewById(R.id.calcactivity_ves);
        final Spinner calcactivity_povtor = (Spinner) findViewById(R.id.calcactivity_povtor);

        // Repetition choices go from 1 to 30. At 30 both formula divisors stay positive: 37 - 30 =
        // 7, and 101.3 - 2.67123 * 30 ≈ 21.16.
        String[] dataPovl = new String[]{
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
                "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
                "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataPovl);
        adapter.setDropDownViewResource(R.layout.calc_spiner_layout);
        calcactivity_povtor.setAdapter(adapter);
        calcactivity_povtor.setSelection(0);
        // A starting weight of "0" fails the ves > 0 check, so spinner or radio events before the
        // user types leave the list empty.
        calcactivity_ves.setText("0");
        final ListView listView = (ListView) findViewById(R.id.calcactivity_listview);
        final String[] from = new String[]{"povtor", "procent", "eipli", "bzicki", "lender"};
        final int[] to = new int[]{R.id.calcactivity_t1, R.id.calcactivity_t2, R.id.calcactivity_t3, R.id.calcactivity_t4, R.id.calcactivity_t5};
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.calcactivity_radiogroup);
        chk = radioGroup.getCheckedRadioButtonId();

        calcactivity_ves.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Recomputes only on key release, so once per keystroke. Whitespace is stripped
                // and blank text skipped, and returning false lets the EditText still process the
                // key.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (!calcactivity_ves.getText().toString().replaceAll("\\s", "").equals("")) {
                        EditText textbox = (EditText) v;
                        chk = radioGroup.getCheckedRadioButtonId();
                        povtor = Float.valueOf(calcactivity_povtor.getSelectedItem().toString().replaceAll("\\s", ""));
                        try {
                            ves = Float.valueOf(calcactivity_ves.getText().toString().replaceAll("\\s", ""));
                        } catch (NumberFormatException ex) {
                            // An unparsable weight is ignored silently here, while the spinner and
                            // radio listeners show the errorValue toast.
                            return false;
                        }
                        if (ves > 0 && povtor > 0) {
                            // Example for weight 100 and 10 repetitions: 100 * 10 / 30 + 100 ≈
                            // 133.33, then 100 * 36 / 27 ≈ 133.33, then 10000 / (101.3 - 26.7123)
                            // ≈ 134.07. The float cast makes 36 divide without integer truncation.
                            PM_eipli = ves * povtor / 30 + ves;
                            PM_bzicki = ves * (36 / ((float) 37 - povtor));
                            PM_lender = (100 * ves) / (101.3f - 2.67123f * povtor);
                            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getListViewData(), R.layout.calcactivity_listview, from, to);
                            listView.setAdapter(adapter);
                        }
                    }
                }
                return false;
            }
        });

        calcactivity_povtor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any exception while parsing the weight shows a toast. A weight at or below zero
                // leaves the previously shown list in place.
                if (!calcactivity_ves.getText().toString().replaceAll("\\s", "").equals("")) {
                    chk = radioGroup.getCheckedRadioButtonId();
                    povtor = Float.valueOf(calcactivity_povtor.getSelectedItem().toString().replaceAll("\\s", ""));
                    try {
                        ves = Float.valueOf(calcactivity_ves.getText().toString().replaceAll("\\s", ""));
                        if (ves > 0 && povtor > 0) {
                            PM_eipli = ves * povtor / 30 + ves;
                            PM_bzicki = ves * (36 / ((float) 37 - povtor));
                            PM_lender = (100 * ves) / (101.3f - 2.67123f * povtor);
                            SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getListViewData(), R.layout.calcactivity_listview, from, to);
                            listView.setAdapter(adapter);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(), R.string.errorValue, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A formula change only alters which column the percentages follow, but all three
                // estimates and the whole list are rebuilt anyway.
                if (!calcactivity_ves.getText().toString().replaceAll("\\s", "").equals("")) {
                    chk = group.getCheckedRadioButtonId();
                    povtor = Float.valueOf(calcactivity_povtor.getSelectedItem().toString().replaceAll("\\s", ""));
                    try {
                        ves = Float.valueOf(calcactivity_ves.getText().toString().replaceAll("\\s", ""));
                    } catch (NumberFormatException ex) {
                        Toast.makeText(getApplicationContext(), R.string.errorValue, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (ves > 0 && povtor > 0) {
                        PM_eipli = ves * povtor / 30 + ves;
                        PM_bzicki = ves * (36 / ((float) 37 - povtor));
                        PM_lender = (100 * ves) / (101.3f - 2.67123f * povtor);
                        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getListViewData(), R.layout.calcactivity_listview, from, to);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * Builds 15 rows for 1 to 15 repetitions, keyed by the names that the SimpleAdapter maps to
     * the row's text views through from and to.
     */
    ArrayList<Map<String, Object>> getListViewData() {
        double first = 0;
        double procent = 0;
        ArrayList<Map<String, Object>> data = new ArrayList<>(15);
        Map<String, Object> m;
        for (int i = 0; i < 15; i++) {
            m = new HashMap<>();
            m.put("povtor", String.valueOf(i + 1));
            // Since 0.066 = 2 * 0.033 and 0.001089 = 0.033², the divisor is (1 + 0.033r)², so the
            // square root gives PM_eipli / (1 + 0.033r). For 133.33 and r = 1 this is about
            // 129.07.
            double res = (PM_eipli * PM_eipli) / (0.066 * (i + 1) + 0.001089 * (i + 1) * (i + 1) + 1);
            res = Math.sqrt(res);
            m.put("eipli", new DecimalFormat("#0.00").format(res));
            // Both of these columns fall linearly per repetition. At r = 1 the first factor is
            // 1.0278 - 0.0278 = 1, so row 1 equals PM_bzicki; the second factor is 0.9862877,
            // turning 134.07 into about 132.23.
            double res1 = PM_bzicki * (1.0278 - 0.0278 * (i + 1));
            m.put("bzicki", new DecimalFormat("#0.00").format(res1));
            double res2 = PM_lender * (1.0130 - 0.0267123 * (i + 1));
            m.put("lender", new DecimalFormat("#0.00").format(res2));

            // Percentage relative to the one-repetition value of the selected formula
            switch (chk) {
                // first is captured on the first pass, so each row shows 100 * value / first and
                // row 1 is always 100%. If chk matches no case, procent stays 0 and every row
                // shows "0%".
                case R.id.calcactivity_radioButton1:
                    if (i == 0) first = res;
                    procent = 100d / (first / res);
                    break;
                case R.id.calcactivity_radioButton2:
                    if (i == 0) first = res1;
                    procent = 100d / (first / res1);
                    break;
                case R.id.calcactivity_radioButton3:
                    if (i == 0) first = res2;
                    procent = 100d / (first / res2);
                    break;
            }

            // The "#0" pattern rounds the percentage to a whole number before the sign is
            // appended.
            m.put("procent", new DecimalFormat("#0").format(procent) + "%");
            data.add(m);
        }
        return data;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Updates the locale on both the activity's and the application's resources, because the
     * toasts and list adapter fetch resources through getApplicationContext.
     */
    private void setApplicationLanguage(String languageToLoad) {
        Resources resources = this.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(languageToLoad);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        resources = getApplicationContext().getResources();
        configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
