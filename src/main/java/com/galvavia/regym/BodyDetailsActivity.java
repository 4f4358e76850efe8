/*
 * Shows which muscles were worked on one training day. It reads the date passed in the launching
 * intent and collects the muscle names of every exercise scheduled on that date from the database.
 * It then colors the matching regions of a front and a back body vector drawable. Muscles fall
 * into primary, secondary and other groups, and each group is drawn in its own color and listed in
 * its own hashtag view. attachBaseContext applies the stored interface language before any of the
 * activity's resources are loaded.
 */
package com.galvavia.regym;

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
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.greenfrvr.hashtagview.HashtagView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BodyDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_details);

        Context context = getApplicationContext();
        HashtagView hashtagPrimary = (HashtagView) findViewById(R.id.bd_hashview_red);
        HashtagView hashtagSecond = (HashtagView) findViewById(R.id.bd_hashview_yellow);
        HashtagView hashtagOthers = (HashtagView) findViewById(R.id.bd_hashview_green);
        hashtagPrimary.setItemTextColor(Color.WHITE);
        hashtagSecond.setItemTextColor(Color.WHITE);
        hashtagOthers.setItemTextColor(Color.WHITE);
        Intent mIntent = getIntent();
        String date = mIntent.getStringExtra("date");
        ImageView imageView1 = (ImageView) findViewById(R.id.bd_body_front);
        ImageView imageView2 = (ImageView) findViewById(R.id.bd_body_back);
        // Each VectorChildFinder wraps an ImageView's body drawable so that paths inside it can be
        // looked up by name and given a new fill color.
        VectorChildFinder vector1 = new VectorChildFinder(context, R.drawable.body_front, imageView1);
        VectorChildFinder vector2 = new VectorChildFinder(context, R.drawable.body_back, imageView2);

        // The sets collapse a muscle named by several exercises of the day into one entry, so it
        // is painted and listed once; tag order then follows set iteration, not query order.
        Set<String> primary = new HashSet<String>();
        Set<String> secondary = new HashSet<String>();
        Set<String> other = new HashSet<String>();

        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Columns 0 and 1 feed the primary set, 2 to 8 the secondary set and 9 to 13 the other
        // set. Both sides go through DATE(), so a stored timestamp matches the plain day bound as
        // the parameter.
        Cursor cursor = db.rawQuery("SELECT gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 FROM exercise JOIN calendar ON exercise._id = calendar.exercise_id WHERE DATE(calendar.training_date) = DATE(?)",
                new String[]{date});

        if (cursor.getCount() > 0)
            for (int i = 0; i < cursor.getCount(); i++) {
                // The cursor starts before the first row, so each moveToNext lands on the next
                // row. Lower-casing lets the same muscle written in different case count once.
                cursor.moveToNext();
                primary.add(cursor.getString(0).toLowerCase());
                primary.add(cursor.getString(1).toLowerCase());
                secondary.add(cursor.getString(2).toLowerCase());
                secondary.add(cursor.getString(3).toLowerCase());
                secondary.add(cursor.getString(4).toLowerCase());
                secondary.add(cursor.getString(5).toLowerCase());
                secondary.add(cursor.getString(6).toLowerCase());
                secondary.add(cursor.getString(7).toLowerCase());
                secondary.add(cursor.getString(8).toLowerCase());
                other.add(cursor.getString(9).toLowerCase());
                other.add(cursor.getString(10).toLowerCase());
                other.add(cursor.getString(11).toLowerCase());
                other.add(cursor.getString(12).toLowerCase());
                other.add(cursor.getString(13).toLowerCase());
            }
        cursor.close();
        db.close();

        // Unused columns end up as "" in the sets; removing it keeps an empty tag out of the lists
        // and stops lookups of paths named only by a digit such as "1".
        other.remove("");
        primary.remove("");
        secondary.remove("");
        int colorPrimary = getResources().getColor(R.color.gm_primary_color);
        int colorSecondary = getResources().getColor(R.color.gm_secondary_color);
        int colorOther = getResources().getColor(R.color.gm_other_color);
        // Each muscle maps to up to 14 paths named by the muscle plus a suffix from 1 to 14, for
        // example "chest1" through "chest14". A null lookup, as for a name absent from that
        // drawable, is skipped.
        for (int j = 1; j < 15; j++) {
            for (String name : other) {
                String name1 = name + j;
                VectorDrawableCompat.VFullPath path1 = vector1.findPathByName(name1);
                VectorDrawableCompat.VFullPath path2 = vector2.findPathByName(name1);
                if (path1 != null) path1.setFillColor(colorOther);
                if (path2 != null) path2.setFillColor(colorOther);
            }
        }
        // Painting runs other, then secondary, then primary, so a muscle in several groups ends
        // with the color of its highest group; reordering these loops changes which color wins.
        for (int j = 1; j < 15; j++) {
            for (String name : secondary) {
                String name1 = name + j;
                VectorDrawableCompat.VFullPath path1 = vector1.findPathByName(name1);
                VectorDrawableCompat.VFullPath path2 = vector2.findPathByName(name1);
                if (path1 != null) path1.setFillColor(colorSecondary);
                if (path2 != null) path2.setFillColor(colorSecondary);
            }
        }
        for (int j = 1; j < 15; j++) {
            for (String name : primary) {
                String name1 = name + j;
                VectorDrawableCompat.VFullPath path1 = vector1.findPathByName(name1);
                VectorDrawableCompat.VFullPath path2 = vector2.findPathByName(name1);
                if (path1 != null) path1.setFillColor(colorPrimary);
                if (path2 != null) path2.setFillColor(colorPrimary);
            }
        }

        hashtagPrimary.setData(new ArrayList<String>(primary));
        hashtagSecond.setData(new ArrayList<String>(secondary));
        hashtagOthers.setData(new ArrayList<String>(other));
    }

    /**
     * Runs before onCreate, so the language set here governs every resource the activity loads.
     * The language comes from the "SELECTED_LANGUAGE" preference, defaulting to "en". The context
     * returned by ScrollingActivity.changeLang is the one attached, and its resources also get the
     * locale set directly.
     */
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences ui_pref = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = ui_pref.getString("SELECTED_LANGUAGE", "en").toLowerCase();
        Context context = ScrollingActivity.changeLang(base, lang);
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = new Locale(lang.toLowerCase());
        resources.updateConfiguration(config, dm);
        super.attachBaseContext(context);
    }
}
