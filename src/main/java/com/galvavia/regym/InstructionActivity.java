/*
 * Shows the instruction screens as a swipeable pager of InstructionFragment pages with a dot
 * indicator and an up button. onCreate applies the saved language before setContentView, so the
 * layout and toolbar title use the chosen locale, then sets up the toolbar, the pager adapter and
 * finally the indicator, which is attached after the pager has its adapter. Up navigation is
 * routed to the back action.
 */
package com.galvavia.regym;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvavia.regym.Fragments.InstructionFragment;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.Locale;

public class InstructionActivity extends AppCompatActivity {

    /**
     * Page count returned by getCount; each position from 0 to 7 is passed to
     * InstructionFragment.newInstance.
     */
    int PAGE_COUNT = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String language = pref.getString("SELECTED_LANGUAGE", "en");

        setApplicationLanguage(language);

        setContentView(R.layout.activity_instruction);

        ViewPager viewPager = (ViewPager) findViewById(R.id.instructionPager);
        Toolbar info_toolbar = findViewById(R.id.info_toolbar);
        info_toolbar.setTitle(R.string.instruction);
        setSupportActionBar(info_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        info_toolbar.hideOverflowMenu();

        // BEHAVIOR_SET_USER_VISIBLE_HINT makes the adapter report which page is visible through
        // setUserVisibleHint instead of limiting off-screen pages to the started state.
        viewPager.setAdapter(new InstructionActivity.InstructionFragmentPagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT));
        viewPager.setCurrentItem(0);

        InkPageIndicator indicator = (InkPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back button; returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }

    //метод, который позволяет применить к приложению настройки, что были сохранены в префенсах
    private void setApplicationLanguage(String language){

        // Both the activity's resources and the application context's resources get the same
        // locale, so strings resolved through either one match.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Resources activityRes = getApplicationContext().getResources();
        Configuration activityConf = activityRes.getConfiguration();
        activityConf.setLocale(locale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

    }

    /**
     * FragmentStatePagerAdapter builds each page fresh from getItem and can drop fragments that
     * are out of view, keeping only their saved state.
     */
    private class InstructionFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public InstructionFragmentPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return InstructionFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
