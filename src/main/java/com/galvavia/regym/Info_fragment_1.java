/*
 * Shows one exercise's details in a fragment: it reads the exercise id from the host activity's
 * intent, loads that row from the exercise table, resolves localized names through string
 * resources built from column values, and fills text views, an image slideshow and a front and
 * back body diagram. onCreate applies the saved language to the resources first, so the lookups in
 * onCreateView and paint_body resolve in that locale. onCreateView starts a main-thread Handler
 * loop that cycles up to four drawables, and onDestroyView cancels it. paint_body queries the
 * muscle-group columns again and colors named vector paths in three layers. Two buttons open
 * Google or YouTube searches for the exercise name.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Info_fragment_1 extends Fragment {

    /**
     * Bound from the inflated layout in onCreateView and then filled or hidden from the query
     * results.
     */
    TextView ex_d_title_doing, ex_d_type_value, ex_d_kind_value, ex_d_equipment, ex_d_equipment_value, ex_d_main_description, ex_d_gm_primary, ex_d_gm_secondary, ex_d_gm_other;

    ImageView ex_d_body_front;
    ImageView ex_d_body_back;
    ImageView google_button, youtube_button;

    int REFRESH_CODE = 2;
    ImageView imageView7;

    /**
     * user comes from the user column and decides whether the web search buttons appear; favorite
     * is read from the same row.
     */
    int favorite, user;
    /**
     * Slideshow slot, from 1 to 4, that the image runnable shows next; it is a field because the
     * anonymous runnable changes it between posts.
     */
    int animationCounter = 1;

    /**
     * Handler that drives the image loop, kept so onDestroyView can cancel it.
     */
    private Handler imageHandler;

    /**
     * Creates the fragment without an arguments bundle; the exercise to show is taken from the
     * host activity's intent extra ex_id instead.
     */
    public static Info_fragment_1 newInstance() {
        Info_fragment_1 fragment = new Info_fragment_1();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();


        // Set application language.

        Context context = requireContext();
        // Runs before onCreateView, so the getIdentifier and getString lookups there already see
        // the chosen locale; with no saved value, English is used.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sharedPreferences.getString("SELECTED_LANGUAGE", "en");
        setApplicationLanguage(lang, context);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_info_fragment_1, container, false);
        Context context = getContext();

        ex_d_type_value = rootView.findViewById(R.id.ex_d_type_value);
        ex_d_kind_value = rootView.findViewById(R.id.ex_d_kind_value);
        ex_d_equipment = rootView.findViewById(R.id.ex_d_equipment);
        ex_d_equipment_value = rootView.findViewById(R.id.ex_d_equipment_value);

        ex_d_gm_primary = rootView.findViewById(R.id.ex_d_gm_primary);
        ex_d_gm_secondary = rootView.findViewById(R.id.ex_d_gm_secondary);
        ex_d_gm_other = rootView.findViewById(R.id.ex_d_gm_other);

        ex_d_main_description = rootView.findViewById(R.id.ex_d_main_description);
        google_button = rootView.findViewById(R.id.google_button);
        youtube_button = rootView.findViewById(R.id.youtube_button);

        ex_d_title_doing = rootView.findViewById(R.id.ex_d_title_doing);
        imageView7 = rootView.findViewById(R.id.imageView7);

        ex_d_body_front = rootView.findViewById(R.id.ex_d_body_front);
        ex_d_body_back = rootView.findViewById(R.id.ex_d_body_back);

        // The host activity's intent must carry the exercise id as the string extra ex_id; it is
        // bound as the query parameter rather than concatenated into the SQL.
        String exercise_id = getActivity().getIntent().getStringExtra("ex_id");
        String exercise_description, exercise_equip, name;

        String pic, pic_2, pic_3, pic_4;
        int i_ex1, i_ex2, i_ex3, i_ex4;

        ImageSwitcher web_pic = rootView.findViewById(R.id.web_img);

        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();
        // The column indexes used below follow this select list: 1 name, 3 description, 4 kind, 5
        // type, 6 equipment, 9 primary group, 11 to 17 secondary, 18 to 22 other, 23 user, 24
        // favorite, 25 to 28 image names. Reordering the list shifts every index.
        String selectQuery = "SELECT exercise._id, exercise_name_en, pic, exercise_primer_en, kind, type, equipment_1_id, gm, gm_id, gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5, user, favorite, img_1, img_2, img_3, img_4 FROM exercise WHERE exercise._id = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{exercise_id});
        // Expects the id to match a row; all reads below use this first row.
        cursor.moveToFirst();
        String ex_id = cursor.getString(0);
        Resources res = this.getResources();

        // Resource names are built from the id, e.g. id 12 gives ex_12 for the name and ex_desc_12
        // for the description.
        String string_name = "ex_"+ex_id;
        String string_description = "ex_desc_"+ex_id;

        // Localized texts fall back to the database values when no resource exists
        int resId = res.getIdentifier(string_name, "string", context.getPackageName());
        // When getIdentifier finds no resource it returns 0, and getString(0) throws
        // Resources.NotFoundException, which lands in the catch and selects the English database
        // column instead.
        try {

            name = res.getString(resId);
        } catch (Exception e){
            name = cursor.getString(1);
        }
        try {
            resId = res.getIdentifier(string_description, "string", context.getPackageName());
            exercise_description = res.getString(resId);
        } catch (Exception e){
            exercise_description = cursor.getString(3);
        }


        String exercise_kind = cursor.getString(4);
        // The lowercased type value is used directly as a string resource name.
        String exercise_type = cursor.getString(5).toLowerCase();

        // Kind maps to ex_kind_<value>. Unlike name and description there is no catch here, so
        // every kind and type value needs a matching string resource.
        String string_kind = "ex_kind_" + exercise_kind;
        resId = res.getIdentifier(string_kind, "string", context.getPackageName());
        exercise_kind = res.getString(resId);

        resId = res.getIdentifier(exercise_type, "string", context.getPackageName());
        exercise_type = res.getString(resId);

        ex_d_type_value.setText(exercise_type);
        ex_d_kind_value.setText(exercise_kind);

        // A null equipment id hides only the equipment label view; otherwise ex_equip_<id>
        // supplies the value text.
        if(!cursor.isNull(6)) {
            String exercise_equip_id = cursor.getString(6);

            String string_equip = "ex_equip_"+exercise_equip_id;
            int resourceId = res.getIdentifier(string_equip, "string", context.getPackageName());
            exercise_equip = res.getString(resourceId);
            ex_d_equipment_value.setText(exercise_equip);

        }
        else {
            ex_d_equipment.setVisibility(View.GONE);
        }

        user = cursor.getInt(23);
        favorite = cursor.getInt(24);
        // Null image columns become empty names. A resolved drawable id of 0 marks an unused slot,
        // which the slideshow checks before showing it.
        pic = cursor.isNull(25) ? "" : cursor.getString(25);
        pic_2 = cursor.isNull(26) ? "" : cursor.getString(26);
        pic_3 = cursor.isNull(27) ? "" : cursor.getString(27);
        pic_4 = cursor.isNull(28) ? "" : cursor.getString(28);

        i_ex1 = getResources().getIdentifier(pic, "drawable", context.getPackageName());
        i_ex2 = getResources().getIdentifier(pic_2, "drawable", context.getPackageName());
        i_ex3 = getResources().getIdentifier(pic_3, "drawable", context.getPackageName());
        i_ex4 = getResources().getIdentifier(pic_4, "drawable", context.getPackageName());

        // The switcher plays these animations on each setImageResource call in the loop below.
        Animation in = AnimationUtils.loadAnimation(context, R.anim.change_image_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.change_image_out);
        web_pic.setInAnimation(in);
        web_pic.setOutAnimation(out);

        // Cycles through the exercise images every 1.5 seconds
        final Handler handler = new Handler(Looper.getMainLooper());
        // Kept in a field so onDestroyView can remove the self-reposting runnable; otherwise the
        // loop keeps rescheduling after the view is gone.
        imageHandler = handler;
        // post runs the first frame at once on the main thread, and each run ends by scheduling
        // itself 1500 ms later, so the loop stops only when its callbacks are removed.
        handler.post(new Runnable() {
            @Override
            public void run() {


                // A shown image advances the counter by one, and a missing image in slots 2 to 4
                // resets it to 1, so only the leading run of present images cycles. With only
                // img_1 and img_2: tick 1 shows image 1 (counter 2), tick 2 shows image 2 (counter
                // 3), tick 3 finds slot 3 empty and resets without changing the picture, and tick
                // 4 shows image 1, so image 2 stays for two ticks.
                switch (animationCounter) {

                    case 1:
                        if(i_ex1 != 0) {
                            web_pic.setImageResource(i_ex1);
                            animationCounter = animationCounter + 1;
                        } else {
                            // With no first image the switcher is hidden and the counter stays 1,
                            // so every later tick lands here again.
                            web_pic.setVisibility(View.GONE);
                        }
                        break;

                    case 2:
                        if(i_ex2 != 0){
                            web_pic.setImageResource(i_ex2);
                            animationCounter = animationCounter + 1;
                        } else {
                            animationCounter = 1;
                        }
                        break;

                    case 3:
                        if(i_ex3 != 0){
                            web_pic.setImageResource(i_ex3);
                            animationCounter = animationCounter + 1;
                        } else {
                            animationCounter = 1;
                        }
                        break;

                    case 4:
                        if ( i_ex4 != 0 ) {
                            web_pic.setImageResource(i_ex4);
                            animationCounter = animationCounter + 1;
                        } else {
                            animationCounter = 1;
                        }
                        break;
                }

                // After the fourth image the counter is 5 and wraps back to the first slot.
                if(animationCounter == 5)
                    animationCounter = 1;


                handler.postDelayed(this, 1500);

            }
        });


        String gm_primary = "";
        String gm_secondary = "";
        String gm_other = "";

        // Only column 9 feeds the primary text. Its lowercased value is the string resource name
        // and must exist, because getString has no fallback here.
        if(!cursor.isNull(9) && !cursor.getString(9).isEmpty()) {
            String string_gm_primary = cursor.getString(9).toLowerCase();
            resId = res.getIdentifier(string_gm_primary, "string", context.getPackageName());
            gm_primary = res.getString(resId);
        }

        // Secondary muscle groups
        for (int i = 11; i < 18; i++) {
            // Indexes 11 to 17 are gm_secondary_1 through gm_secondary_7; null or empty entries
            // are skipped.
            if (!cursor.isNull(i)) {
                String gm_second = cursor.getString(i).toLowerCase();
                if (!gm_second.isEmpty()) {
                    resId = res.getIdentifier(gm_second, "string", context.getPackageName());
                    gm_second = res.getString(resId);
                    // The first name keeps its resource casing and later ones are lowercased and
                    // joined with a comma, e.g. Biceps then Forearms gives "Biceps, forearms".
                    if (gm_secondary.isEmpty()) {
                        gm_secondary = gm_second;
                    } else {
                        gm_secondary = gm_secondary + ", " + gm_second.toLowerCase();
                    }
                }
            }
        }

        // Other muscle groups
        for (int i = 18; i < 23; i++) {
            // Indexes 18 to 22 are gm_other_1 through gm_other_5, joined the same way as the
            // secondary list.
            if (!cursor.isNull(i)) {
                String gm_other_string = cursor.getString(i).toLowerCase();
                if (!gm_other_string.isEmpty()) {
                    resId = res.getIdentifier(gm_other_string, "string", context.getPackageName());
                    gm_other_string = res.getString(resId);
                    if (gm_other.isEmpty()) {
                        gm_other = gm_other_string;
                    } else {
                        gm_other = gm_other + ", " + gm_other_string.toLowerCase();
                    }
                }
            }
        }


        // All cursor reads end here; everything below uses the strings and ints already copied out
        // of the row.
        cursor.close();
        db.close();

        // An empty description hides its text, title and icon with INVISIBLE, which keeps their
        // layout space, unlike GONE.
        if(!exercise_description.isEmpty()) {

            ex_d_main_description.setText(exercise_description);
            ex_d_main_description.setVisibility(View.VISIBLE);
            ex_d_title_doing.setVisibility(View.VISIBLE);
            imageView7.setVisibility(View.VISIBLE);
        } else {

            ex_d_main_description.setVisibility(View.INVISIBLE);
            ex_d_title_doing.setVisibility(View.INVISIBLE);
            imageView7.setVisibility(View.INVISIBLE);
        }

        ex_d_gm_primary.setText(gm_primary);
        // gm_secondary is still the initial empty literal when no secondary group was appended,
        // and the secondary row is then removed from the layout.
        if (gm_secondary == null || gm_secondary =="") {
            ex_d_gm_secondary.setVisibility(View.GONE);

        }
        ex_d_gm_secondary.setText(gm_secondary);
        ex_d_gm_other.setText(gm_other);

        // The title view belongs to the host activity's layout, not this fragment's, so it is
        // looked up there and may be absent.
        TextView textView = getActivity().findViewById(R.id.info_toolbar_title);
        String exercise_name = name;
        if(textView != null) {
            textView.setText(exercise_name);
        }

        // Runs after the main cursor and database are closed; paint_body opens its own connection
        // for the muscle columns.
        paint_body(exercise_id);


        // The search buttons are shown only when the user column is not 1.
        if(user == 1){
            google_button.setVisibility(View.GONE);
            youtube_button.setVisibility(View.GONE);
        } else {
            google_button.setVisibility(View.VISIBLE);
            youtube_button.setVisibility(View.VISIBLE);
        }

        google_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The query is the resolved exercise name plus the technics string, separated
                    // by a space; the YouTube button builds the same text.
                    String ex_name = exercise_name + " " + getString(R.string.technics);
                    searchOnGoogle(ex_name);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


        });

        youtube_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ex_name = exercise_name + " " + getString(R.string.technics);
                try {
                    searchOnYoutube(ex_name);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // A null token removes every pending callback and message on this handler, including the
        // next repost of the image runnable.
        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    /**
     * Collects the muscle-group columns into three maps keyed by the raw column value. Then, for
     * each key and each suffix from 1 to 14, it looks up a vector path of that name on the front
     * and back drawables and fills it. The layers are painted other (green), then secondary
     * (yellow), then primary (red), so a later layer overwrites a path an earlier one colored; a
     * group listed as both secondary and primary ends red.
     */
    void paint_body(String exercise_id) {
        Context context = getContext();
        DataBaseHelper myDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = myDbHelper.getReadableDatabase();


        // Columns 0 and 1 are primary, 2 to 8 secondary and 9 to 13 other; the blocks below depend
        // on this order.
        Cursor cursor = db.rawQuery("SELECT gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 " +
                "FROM exercise WHERE _id = ?", new String[]{exercise_id});

        int count = cursor.getCount();

        // Create three maps for the columns.
        Map<String, String> primaryMap = new HashMap<>();
        Map<String, String> secondaryMap = new HashMap<>();
        Map<String, String> otherMap = new HashMap<>();

        if (count > 0) {

            String exercise_name, string_name;
            Resources res = this.getResources();
            int resId;

            // moveToNext from the position before the first row reaches row 0 on the first pass.
            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToNext();

                // The map value is the localized name, but only the keys are used for painting.
                // getString has no fallback, so each non-empty value needs a string resource. Keys
                // keep the database casing, which the path names must match.
                if (!cursor.isNull(0) && !cursor.getString(0).isEmpty()) {
                    string_name = cursor.getString(0).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    primaryMap.put(cursor.getString(0), exercise_name);
                }
                if (!cursor.isNull(1) && !cursor.getString(1).isEmpty()) {
                    string_name = cursor.getString(1).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    primaryMap.put(cursor.getString(1), exercise_name);
                }
                // The same value in several columns collapses to one map key, so each path is
                // painted once per layer.
                if (!cursor.isNull(2) && !cursor.getString(2).isEmpty()) {
                    string_name = cursor.getString(2).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(2), exercise_name);
                }
                if (!cursor.isNull(3) && !cursor.getString(3).isEmpty()) {
                    string_name = cursor.getString(3).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(3), exercise_name);
                }
                if (!cursor.isNull(4) && !cursor.getString(4).isEmpty()) {
                    string_name = cursor.getString(4).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(4), exercise_name);
                }
                if (!cursor.isNull(5) && !cursor.getString(5).isEmpty()) {
                    string_name = cursor.getString(5).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(5), exercise_name);
                }
                if (!cursor.isNull(6) && !cursor.getString(6).isEmpty()) {
                    string_name = cursor.getString(6).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(6), exercise_name);
                }
                if (!cursor.isNull(7) && !cursor.getString(7).isEmpty()) {
                    string_name = cursor.getString(7).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(7), exercise_name);
                }
                if (!cursor.isNull(8) && !cursor.getString(8).isEmpty()) {
                    string_name = cursor.getString(8).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    secondaryMap.put(cursor.getString(8), exercise_name);
                }
                if (!cursor.isNull(9) && !cursor.getString(9).isEmpty()) {
                    string_name = cursor.getString(9).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    otherMap.put(cursor.getString(9), exercise_name);
                }
                if (!cursor.isNull(10) && !cursor.getString(10).isEmpty()) {
                    string_name = cursor.getString(10).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    otherMap.put(cursor.getString(10), exercise_name);
                }
                if (!cursor.isNull(11) && !cursor.getString(11).isEmpty()) {
                    string_name = cursor.getString(11).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    otherMap.put(cursor.getString(11), exercise_name);
                }
                if (!cursor.isNull(12) && !cursor.getString(12).isEmpty()) {
                    string_name = cursor.getString(12).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    otherMap.put(cursor.getString(12), exercise_name);
                }
                if (!cursor.isNull(13) && !cursor.getString(13).isEmpty()) {
                    string_name = cursor.getString(13).toLowerCase();
                    resId = res.getIdentifier(string_name, "string", context.getPackageName());
                    exercise_name = this.getString(resId);

                    otherMap.put(cursor.getString(13), exercise_name);
                }



            }

        }

        cursor.close();

        db.close();


        VectorChildFinder vector_front;
        VectorChildFinder vector_back;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        String defaultLangValue = "male";
        // Reads SETTINGS_SEX; only the exact value male selects the male drawables, and any other
        // value selects the girl drawables.
        String lang = sharedPreferences.getString("SETTINGS_SEX", defaultLangValue);



        if (Objects.equals(lang, "male")) {
            // Each finder is tied to its ImageView, and the paths it finds are filled in the loops
            // below.
            vector_front = new VectorChildFinder(context, R.drawable.body_front, ex_d_body_front);
            vector_back = new VectorChildFinder(context, R.drawable.body_back, ex_d_body_back);
        } else {
            vector_front = new VectorChildFinder(context, R.drawable.body_front_girl, ex_d_body_front);
            vector_back = new VectorChildFinder(context, R.drawable.body_back_girl, ex_d_body_back);
        }






        VectorDrawableCompat.VFullPath path_front;
        VectorDrawableCompat.VFullPath path_back;

        // Suffixes 1 to 14 are tried for each key, e.g. the key chest looks up chest1 through
        // chest14; names with no path return null and are skipped.
        for(int i = 1; i < 15; i++) {


            Iterator<String> it = otherMap.keySet().iterator();
            while(it.hasNext()) {
                String path_search = it.next()+i;

                path_front = vector_front.findPathByName(path_search);
                path_back = vector_back.findPathByName(path_search);
                int green_color = ScrollingActivity.colorGreen;
                if (path_front != null)
                    path_front.setFillColor(green_color);
                if (path_back != null)
                    path_back.setFillColor(green_color);

                // cardio1 on the front gets a fixed fill and a white stroke instead of the layer
                // color. Every layer repeats this check, so it keeps that look whichever layer
                // lists cardio.
                if(path_search.equals("cardio1") && path_front != null){
                    path_front.setFillColor(Color.parseColor("#C34328"));
                    path_front.setStrokeColor(Color.WHITE);
                }

            }
        }


        // Yellow runs after green, so a group that is both secondary and other ends yellow.
        for(int i = 1; i < 15; i++) {

            Iterator<String> it = secondaryMap.keySet().iterator();
            while(it.hasNext()) {
                String path_search = it.next()+i;

                path_front = vector_front.findPathByName(path_search);
                path_back = vector_back.findPathByName(path_search);

                int yellow_color = ScrollingActivity.colorYellow;
                if (path_front != null)
                    path_front.setFillColor(yellow_color);
                if (path_back != null)
                    path_back.setFillColor(yellow_color);

                if(path_search.equals("cardio1") && path_front != null){
                    path_front.setFillColor(Color.parseColor("#C34328"));
                    path_front.setStrokeColor(Color.WHITE);
                }


            }
        }

        // Red runs last and overrides both earlier layers on shared paths.
        for(int i = 1; i < 15; i++) {

            Iterator<String> it = primaryMap.keySet().iterator();
            while(it.hasNext()) {
                String path_search = it.next()+i;

                path_front = vector_front.findPathByName(path_search);
                path_back = vector_back.findPathByName(path_search);

                int red_color = ScrollingActivity.colorRed;
                if (path_front != null)
                    path_front.setFillColor(red_color);
                if (path_back != null)
                    path_back.setFillColor(red_color);

                if(path_search.equals("cardio1") && path_front != null){
                    path_front.setFillColor(Color.parseColor("#C34328"));
                    path_front.setStrokeColor(Color.WHITE);
                }

            }
        }



    }

    public void searchOnGoogle(String keyword) throws UnsupportedEncodingException {
        // URLEncoder turns spaces into + and escapes non-ASCII characters as UTF-8 bytes, e.g.
        // Bench press becomes Bench+press.
        Uri uri = Uri.parse("https://www.google.com/search?newwindow=1&biw=0&bih=0&q=" + URLEncoder.encode(keyword,"UTF-8"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    public void searchOnYoutube(String keyword) throws UnsupportedEncodingException{
        // Any exception thrown inside, including one from startActivity when nothing handles the
        // intent, is caught and logged here.
        try {
            if(isPackageInstalled()){
                // With the app installed, an ACTION_SEARCH intent addressed to its package passes
                // the raw text in the query extra, so this branch needs no URL encoding.
                Intent intent = new Intent(Intent.ACTION_SEARCH);
                intent.setPackage("com.google.android.youtube");
                intent.putExtra("query", keyword);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                Uri uri = Uri.parse("https://www.youtube.com/results?search_query=" + URLEncoder.encode(keyword, "UTF-8") );
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
        catch (Exception e){
            Log.e(ScrollingActivity.TAG, "searchOnYoutube: error!", e);
        }
    }

    private boolean isPackageInstalled() {
        try{
            // getPackageInfo throws NameNotFoundException when no package has that name, which
            // this turns into false.
            getContext().getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * Returns resources for the saved language without changing the given context: it copies the
     * current configuration, sets the locale on the copy, and reads resources from a configuration
     * context built from it.
     */
    Resources getLocalizedResources(Context context) {
        Configuration conf = null;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultLangValue = "en";
        String lang = sharedPreferences.getString("SELECTED_LANGUAGE", defaultLangValue);

        Locale locale = new Locale(lang);
        Resources res = context.getResources();
        conf = new Configuration(res.getConfiguration());
        conf.setLocale(locale);


        context = context.createConfigurationContext(conf);

        return context.getResources();
    }

    /**
     * Unlike getLocalizedResources, this changes the live Configuration objects in place and
     * pushes them with updateConfiguration. The locale then applies to later lookups on both this
     * fragment's resources and the given context's resources.
     */
    private void setApplicationLanguage(String lang, Context context){

        Locale locale = new Locale(lang);
        Resources activityRes = this.getResources();
        Configuration activityConf = activityRes.getConfiguration();
        activityConf.setLocale(locale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());


        Resources applicationRes = context.getResources();
        Configuration applicationConf = applicationRes.getConfiguration();
        applicationConf.setLocale(locale);
        applicationRes.updateConfiguration(applicationConf,
                applicationRes.getDisplayMetrics());
    }



}
