/*
 * Builds a screen of muscle-group tags for one training date. onCreateView reads each exercise
 * scheduled on that date from the SQLite database, sorts each exercise's muscle columns into
 * primary, secondary and other groups, and adds one clickable tag per distinct muscle to the
 * FlowLayout for that group. For each tag, the check_ helpers scan the same rows for that muscle
 * in the other groups and build the popup text that is stored on the tag's circle marker. A click
 * shows that text as a Toast and toggles a single selection held in selected_tag, which is handed
 * to the hosting ScrollingActivity to paint or reset the body diagram.
 */
package com.galvavia.regym;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Must be created through newInstance, because onCreate fills both date and context only when an
 * arguments Bundle is present; a bare instance leaves context null and onCreateView fails on its
 * first database call.
 */
public class TagFragment extends Fragment {
    /**
     * Bundle key shared by newInstance, which writes the date, and onCreate, which reads it back.
     */
    private static final String ARG_DATE = "date";
    /**
     * Training date bound to the query's DATE(?) parameter; SQLite's DATE() keeps only the day
     * part on both sides, so a value carrying a time still matches that whole day.
     */
    public String date;
    /**
     * Becomes true once any tag gets a visible circle marker; nothing in this class sets it back
     * to false.
     */
    Boolean notify=false;
    /**
     * The one tag view currently highlighted, or null; the click listener keeps it equal to the
     * only tag view whose own tag holds a group number.
     */
    ConstraintLayout selected_tag;
    /**
     * Application context taken in onCreate; the database helper, preferences, package name and
     * the Toast all use it.
     */
    Context context;

    /**
     * The system recreates fragments through this no-argument constructor, so any state has to
     * come from the arguments Bundle set by newInstance.
     */
    public TagFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param date training date to show tags for.
     * @return A new instance of fragment TagFragment.
     */
    public static TagFragment newInstance(String date) {
        TagFragment fragment = new TagFragment();
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field, so the date survives when the system
        // recreates the fragment.
        args.putString(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both date and context stay null, and onCreateView then fails when it
        // builds the database helper.
        if (getArguments() != null) {
            date = getArguments().getString(ARG_DATE);
            context=getContext().getApplicationContext();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String d=date;
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tag_layout, container, false);
        // The three section containers, one per group; each is hidden later when its group
        // collects no tags.
        final ConstraintLayout bd_primary = view.findViewById(R.id.bd_1);
        final ConstraintLayout bd_secondary = view.findViewById(R.id.bd_2);
        final ConstraintLayout bd_other = view.findViewById(R.id.bd_3);

        ImageView bd_back = view.findViewById(R.id.bd_back_image);
        // List of tags
        HashMap<TreeMap,TreeMap> bd_primary_tags= new HashMap<>();
        HashMap<TreeMap,TreeMap> bd_secondary_tags= new HashMap<>();
        HashMap<TreeMap,TreeMap> bd_other_tags= new HashMap<>();

        // Opened per call to onCreateView and closed again once the rows have been copied into
        // str_tmp.
        DataBaseHelper dbHelper = new DataBaseHelper(this.context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SharedPreferences sp;
        sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Defaults to "en" when no language was saved; only "ru" selects the Russian name column,
        // and every other value falls through to the English one.
        String language=sp.getString("SELECTED_LANGUAGE","en").toLowerCase();
        String query;
        // Both queries keep the same column order, which the rest of this method indexes by
        // number: 0-1 primary muscles, 2-8 secondary, 9-13 other, 14 exercise._id, 15 exercise.gm,
        // 16 the exercise name in the chosen language.
        if(language.equals("ru")) {
            query = "SELECT gm_primary, " +
                            "gm_primary_2, " +
                            "gm_secondary_1, " +
                            "gm_secondary_2, " +
                            "gm_secondary_3, " +
                            "gm_secondary_4, " +
                            "gm_secondary_5, " +
                            "gm_secondary_6, " +
                            "gm_secondary_7, " +
                            "gm_other_1, " +
                            "gm_other_2, " +
                            "gm_other_3, " +
                            "gm_other_4, " +
                            "gm_other_5, " +
                            "exercise._id, " +
                            "exercise.gm, " +
                            "exercise_name_ru " +
                            "FROM exercise " +
                            "JOIN calendar " +
                            "ON exercise._id = calendar.exercise_id " +
                            "WHERE DATE(calendar.training_date) = DATE(?)";
        }else{
             query = "SELECT gm_primary, " +
                    "gm_primary_2, " +
                    "gm_secondary_1, " +
                    "gm_secondary_2, " +
                    "gm_secondary_3, " +
                    "gm_secondary_4, " +
                    "gm_secondary_5, " +
                    "gm_secondary_6, " +
                    "gm_secondary_7, " +
                    "gm_other_1, " +
                    "gm_other_2, " +
                    "gm_other_3, " +
                    "gm_other_4, " +
                    "gm_other_5, " +
                     "exercise._id, " +
                     "exercise.gm, " +
                     "exercise_name_en " +
                     "FROM exercise " +
                     "JOIN calendar " +
                     "ON exercise._id = calendar.exercise_id " +
                     "WHERE DATE(calendar.training_date) = DATE(?)";
        }

        // One row per calendar entry on that day, so an exercise booked twice on the date comes
        // back as two rows.
        Cursor cursor = db.rawQuery(query, new String[]{d});
        int size = cursor.getCount();

        if (size > 0) {
            String pkg = context.getPackageName();
            // The cursor starts before the first row, so each moveToNext here lands on row j.
            for (int j = 0; j < cursor.getCount(); j++) {
                cursor.moveToNext();
                // Check if primary tag exist
                if (!(cursor.isNull(0))) {
                    // Null and empty columns are both skipped, so an exercise with fewer muscles
                    // just yields fewer tags.
                    if (!cursor.getString(0).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(0).toLowerCase();
                        // The lowercased value must match the name of a string resource in this
                        // package; getIdentifier returns 0 for no match, and getString(0) then
                        // throws Resources.NotFoundException.
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        // Fresh maps per muscle, because the key map becomes the HashMap key and
                        // must not change after insertion.
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        // Name comes from column 16 and the gm value from column 15; the tag loops
                        // later read this pair back through firstKey.
                        exercise.put(cursor.getString(16), cursor.getString(15));
                        // Example: rows A and B both list "Chest" as primary; both produce the key
                        // {chest -> label}, so the map ends with {chest -> label} -> {B -> gm of
                        // B}.
                        bd_primary_tags.put(name_en,exercise);

                    }
                }

                // Check if second primary exist
                if (!(cursor.isNull(1))) {
                    if (!cursor.getString(1).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(1).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_primary_tags.put(name_en,exercise);
                    }
                }

                // Check if 1st secondary exist
                if (!(cursor.isNull(2))) {
                    if (!cursor.getString(2).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(2).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        // Secondary muscles go into their own map, so one muscle can get a tag in
                        // several groups when different exercises place it differently.
                        bd_secondary_tags.put(name_en,exercise);

                    }
                }

                // Check if 2d secondary exist
                if (!(cursor.isNull(3))) {
                    if (!cursor.getString(3).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(3).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_secondary_tags.put(name_en,exercise);

                    }
                }

                // Check if 3d second
                if (!(cursor.isNull(4))) {
                    if (!cursor.getString(4).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(4).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_secondary_tags.put(name_en,exercise);

                    }
                }

                // Check if 4th secondary exist
                if (!(cursor.isNull(5))) {
                    if (!cursor.getString(5).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(5).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_secondary_tags.put(name_en,exercise);
                    }
                }

                // Check if 5th secondary exist
                if (!(cursor.isNull(6))) {
                    if (!cursor.getString(6).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(6).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_secondary_tags.put(name_en,exercise);
                    }
                }

                // Check if 6th secondary exist
                if (!(cursor.isNull(7))) {
                    if (!cursor.getString(7).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(7).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_secondary_tags.put(name_en,exercise);
                    }
                }

                // Check if 7th secondary exist
                if (!(cursor.isNull(8))) {
                    if (!cursor.getString(8).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(8).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_secondary_tags.put(name_en,exercise);
                    }
                }


                // Check if other exist
                if (!(cursor.isNull(9))) {
                    if (!cursor.getString(9).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(9).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        // Columns 9 to 13 feed the third group in the same way.
                        bd_other_tags.put(name_en,exercise);
                    }
                }

                // Check if 2nd other exist
                if (!(cursor.isNull(10))) {
                    if (!cursor.getString(10).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(10).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_other_tags.put(name_en,exercise);
                    }
                }

                // Check if 3d other exist
                if (!(cursor.isNull(11))) {
                    if (!cursor.getString(11).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(11).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));
                        bd_other_tags.put(name_en,exercise);
                    }
                }

                // Check if 4th other exist
                if (!(cursor.isNull(12))) {
                    if (!cursor.getString(12).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(12).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_other_tags.put(name_en,exercise);
                    }
                }

                // Check if 5th other exist
                if (!(cursor.isNull(13))) {
                    if (!cursor.getString(13).isEmpty()) {
                        // Write into list
                        String prim_temp = cursor.getString(13).toLowerCase();
                        String tag_en = getString(getResources().getIdentifier(prim_temp, "string", pkg));
                        TreeMap name_en = new TreeMap();
                        TreeMap exercise = new TreeMap();
                        name_en.put(prim_temp, tag_en);

                        exercise.put(cursor.getString(16), cursor.getString(15));

                        bd_other_tags.put(name_en,exercise);
                    }
                }
            }
        }
        // Iterating over database rows for the selected date
        int numRows = cursor.getCount();
        // Second pass over the same cursor: copies every cell into str_tmp so the check_ helpers
        // can work after the cursor and database are closed.
        int numColumns = cursor.getColumnCount();
        int endposition = cursor.getPosition();

        String result = "";
        String[][] str_tmp = new String[numRows][numColumns];

        int q;
        for (q = 0; q < numRows; ++q) {
            // Absolute positioning, because the first pass left the cursor on the last row.
            cursor.moveToPosition(q);
            int el_position = cursor.getPosition();
            for (int j = 0; j < numColumns; j++) {
                // SQL NULL cells come back as null here, and the check_ helpers test for that
                // before comparing.
                str_tmp[q][j] = cursor.getString(j);
                result += " " + cursor.getString(j);
            }
        }
        // Nothing reads the cursor or database after this point; tag building uses only the maps
        // and the copied arrays.
        cursor.close();
        db.close();


        //for bodydiagrams
        String[][] str_tmp_priority = new String[numRows][4];

        // Each projection row starts with [exercise name, exercise.gm] and then that group's
        // muscle columns, so the check_ helpers always start their scan at index 2; primary rows
        // are 4 wide, secondary 9 and other 7.
        for (int i=0; i<str_tmp.length;i++){
            str_tmp_priority[i][0]=str_tmp[i][16];
            str_tmp_priority[i][1]=str_tmp[i][15];
            str_tmp_priority[i][2]=str_tmp[i][0];
            str_tmp_priority[i][3]=str_tmp[i][1];
        }
        String[][] str_tmp_secondary = new String[numRows][9];

        for (int i=0; i<str_tmp.length;i++){
            str_tmp_secondary[i][0]=str_tmp[i][16];
            str_tmp_secondary[i][1]=str_tmp[i][15];
            str_tmp_secondary[i][2]=str_tmp[i][2];
            str_tmp_secondary[i][3]=str_tmp[i][3];
            str_tmp_secondary[i][4]=str_tmp[i][4];
            str_tmp_secondary[i][5]=str_tmp[i][5];
            str_tmp_secondary[i][6]=str_tmp[i][6];
            str_tmp_secondary[i][7]=str_tmp[i][7];
            str_tmp_secondary[i][8]=str_tmp[i][8];
        }
        String[][] str_tmp_other = new String[numRows][7];

        for (int i=0; i<str_tmp.length;i++){
            str_tmp_other[i][0]=str_tmp[i][16];
            str_tmp_other[i][1]=str_tmp[i][15];
            str_tmp_other[i][2]=str_tmp[i][9];
            str_tmp_other[i][3]=str_tmp[i][10];
            str_tmp_other[i][4]=str_tmp[i][11];
            str_tmp_other[i][5]=str_tmp[i][12];
            str_tmp_other[i][6]=str_tmp[i][13];
        }
        // Creating tags
        FlowLayout bd_primary_flowlayout = view.findViewById(R.id.bd_primary);
        // The integer tag on each FlowLayout names its group (1 primary, 2 secondary, 3 other);
        // the click listener reads it from the tag view's parent.
        bd_primary_flowlayout.setTag(1);
        // Hides the whole section when this group collected no muscles.
        if(bd_primary_tags.size()==0) bd_primary.setVisibility(View.GONE);
        FlowLayout bd_secondary_flowlayout = view.findViewById(R.id.bd_secondary);
        bd_secondary_flowlayout.setTag(2);
        if(bd_secondary_tags.size()==0) bd_secondary.setVisibility(View.GONE);
        FlowLayout bd_other_flowlayout = view.findViewById(R.id.bd_other);
        bd_other_flowlayout.setTag(3);
        if(bd_other_tags.size()==0) bd_other.setVisibility(View.GONE);
        // The back image is shown only when all three groups are empty, for example when no
        // exercise is booked on the date.
        if(bd_primary_tags.size()==0 && bd_secondary_tags.size()==0 && bd_other_tags.size()==0) bd_back.setVisibility(View.VISIBLE);

        //Listeners
        // Method for clicking on tag
        View.OnClickListener lis = new View.OnClickListener() {
            // Shared by every tag. A click first shows the circle's stored popup text, then either
            // clears the clicked tag if it is the current selection or selects it, clearing any
            // previous selection first, so at most one tag is highlighted at a time.
            @Override
            public void onClick(View v) {
                // Tag views are inflated from tag_view_layout and get this listener on their root,
                // so the clicked view is that root ConstraintLayout.
                ConstraintLayout tag = ((ConstraintLayout)v);
                TextView textView = tag.findViewById(R.id.tag_text);
                List<String> prim_tag_list = new ArrayList<String>();
                List<String> secondary_tag_list = new ArrayList<String>();
                List<String> other_tag_list = new ArrayList<String>();

                // The host activity must be a ScrollingActivity; the cast fails for any other
                // activity.
                ScrollingActivity scrollingActivity1 = (ScrollingActivity) getActivity();

                LinearLayout circle = tag.findViewById(R.id.tag_circle);

                // Every tag built below stores a notification string on its circle, so a click on
                // any of them shows the Toast.
                if(circle!=null && circle.getTag()!=null){

                    String toast_text=circle.getTag().toString();

                    Toast toast = Toast.makeText(context, toast_text, Toast.LENGTH_LONG);
                    toast.show();
                }

                // A non-null tag on the clicked view means it is the current selection, and its
                // value is the group number used to pick the outline style to restore.
                if(tag.getTag()!=null){
                    // Primary outline as the fallback when the stored group number is none of 1, 2
                    // or 3.
                    Drawable background = getResources().getDrawable(R.drawable.background_with_contur_corner_primary);
                    switch (((int)tag.getTag())){
                        case 1:
                            background = getResources().getDrawable(R.drawable.background_with_contur_corner_primary);
                            break;
                        case 2:
                            background = getResources().getDrawable(R.drawable.background_with_contur_corner_secondary);
                            break;
                        case 3:
                            background = getResources().getDrawable(R.drawable.background_with_contur_corner_other);
                            break;
                    }

                    textView.setBackground(background);
                    textView.setTextColor(Color.LTGRAY);
                    tag.setTag(null);
                    // Clicked tag and selected_tag are the same view here, so both resets clear
                    // the one selection.
                    selected_tag.setTag(null);
                    selected_tag=null;
                    // With nothing selected, the activity redraws the body diagram through its own
                    // handler path.
                    scrollingActivity1.paintBodyFromHandler();

                }else{
                    // Un-highlights the previous selection before the new one is set, which keeps
                    // selection single.
                    if(selected_tag!=null && selected_tag!=tag) {
                        Drawable background = getResources().getDrawable(R.drawable.background_with_contur_corner_primary);
                        switch (((int)selected_tag.getTag())){
                            case 1:
                                background = getResources().getDrawable(R.drawable.background_with_contur_corner_primary);
                                break;
                            case 2:
                                background = getResources().getDrawable(R.drawable.background_with_contur_corner_secondary);
                                break;
                            case 3:
                                background = getResources().getDrawable(R.drawable.background_with_contur_corner_other);
                                break;
                        }
                        TextView selectedtextView = selected_tag.findViewById(R.id.tag_text);
                        selectedtextView.setBackground(background);
                        selectedtextView.setTextColor(Color.LTGRAY);

                        selected_tag.setTag(null);
                        selected_tag=null;

                    }
                    // The parent is the group's FlowLayout, whose integer tag picks both the
                    // filled style and which of the three lists gets this muscle.
                    switch (((int)((View)tag.getParent()).getTag())){
                        case 1:
                            tag.setTag(1);
                            textView.setBackground(getResources().getDrawable(R.drawable.background_with_corners_primary_gm));
                            // textView's tag is the lowercased muscle key set when the tag was
                            // built, so exactly one list gets one entry and the other two stay
                            // empty.
                            prim_tag_list.add(textView.getTag().toString());
                            break;
                        case 2:
                            tag.setTag(2);
                            textView.setBackground(getResources().getDrawable(R.drawable.background_with_corners_secondary_gm));
                            secondary_tag_list.add(textView.getTag().toString());
                            break;
                        case 3:
                            tag.setTag(3);
                            textView.setBackground(getResources().getDrawable(R.drawable.background_with_corners_other_gm));
                            other_tag_list.add(textView.getTag().toString());
                            break;
                    }

                    textView.setTextColor(Color.WHITE);

                    // Stored so the next click on another tag can restore this one's outline.
                    selected_tag=tag;
                    // Only the group list that matches this tag's section is non-empty when it
                    // reaches the activity.
                    scrollingActivity1.paint_body_part_list(prim_tag_list,secondary_tag_list,other_tag_list);
                }
            }
        };
        // HashMap iteration order is unspecified, so tags do not appear in query order.
        for (TreeMap t:bd_primary_tags.keySet()) {
            TreeMap t_1 = bd_primary_tags.get(t);

            // Despite the name, exercise_id holds the exercise name from column 16, and gm holds
            // exercise.gm from column 15.
            String exercise_id = t_1.firstKey().toString();
            String gm = (String) t_1.get(t_1.firstKey());
            // g_primary is the lowercased muscle key used for matching and selection; gm_primary
            // is the localized label shown on the tag.
            String g_primary = t.firstKey().toString();
            String gm_primary = t.get(t.firstKey()).toString();

            final View tagView = inflater.inflate(R.layout.tag_view_layout,null);
            final TextView textView = tagView.findViewById(R.id.tag_text);
            textView.setBackground(getResources().getDrawable(R.drawable.background_with_contur_corner_primary));
            textView.setTag(g_primary);
            textView.setText(" "+gm_primary+" ");
            textView.setTextColor(Color.LTGRAY);
            String notification="";

            LinearLayout circle = tagView.findViewById(R.id.tag_circle);
            // Looks for this muscle in the secondary and other columns of every row on the date;
            // index 0 of each result is "true" when the match is in an exercise with a different
            // gm value, and "" otherwise.
            String[] secondary_notice = check_secondary(str_tmp_secondary, exercise_id, gm, g_primary);
            String[] other_notice = check_other(str_tmp_other, exercise_id, gm, g_primary);

            // Example: tag "chest" built from A (gm g1) while exercise B (gm g2) lists "Chest" as
            // secondary: check_secondary returns {"true", "\nA\nB"}, the circle shows, and the
            // popup is the gm title followed by "\nA\nB".
            if(!secondary_notice[0].equals("") || !other_notice[0].equals("")){
                circle.setVisibility(View.VISIBLE);
                notify=true;
                notification=getString(R.string.gm_tag_popup_title);
                if(!secondary_notice[0].equals("")){
                    notification+=secondary_notice[1];
                }
                if(!other_notice[0].equals("")){
                    notification+=other_notice[1];
                }
            }
            else{
                // No cross-group match with a different gm value: the popup lists this exercise
                // name, then any other exercises naming the same muscle with the same gm value,
                // and the circle stays hidden.
                notification=getString(R.string.tag_popup_title2)+"\n"+exercise_id;
                notification+=secondary_notice[1];
                notification+=other_notice[1];
                circle.setVisibility(View.GONE);
            }
            // Read back as the Toast text when the tag is clicked.
            circle.setTag(notification);

            tagView.setOnClickListener(lis);

            // The tag's parent becomes this FlowLayout, whose group number the listener reads.
            bd_primary_flowlayout.addView(tagView);
        }

        // Same construction for the secondary group, checked against the primary and other
        // columns.
        for (TreeMap t:bd_secondary_tags.keySet()) {
            TreeMap t_1 = bd_secondary_tags.get(t);
            String exercise_id = t_1.firstKey().toString();
            String gm = (String) t_1.get(t_1.firstKey());
            String g_secondary = t.firstKey().toString();
            String gm_secondary = t.get(t.firstKey()).toString();
            final View tagView = inflater.inflate(R.layout.tag_view_layout,null);
            final TextView textView = tagView.findViewById(R.id.tag_text);
            textView.setBackground(getResources().getDrawable(R.drawable.background_with_contur_corner_secondary));
            textView.setTag(g_secondary);
            textView.setText(" "+gm_secondary+" ");
            textView.setTextColor(Color.LTGRAY);

            String notification="";

            LinearLayout circle = tagView.findViewById(R.id.tag_circle);

            // Same checks as for primary tags, with the primary and other projections as the
            // groups to search.
            String[] primary_notice = check_primary(str_tmp_priority, exercise_id, gm, g_secondary);
            String[] other_notice = check_other(str_tmp_other, exercise_id, gm, g_secondary);

            if(!primary_notice[0].equals("") || !other_notice[0].equals("")){
                circle.setVisibility(View.VISIBLE);
                notify=true;
                notification=getString(R.string.gm_tag_popup_title);
                if(!primary_notice[0].equals("")){
                    notification+=primary_notice[1];
                }
                if(!other_notice[0].equals("")){
                    notification+=other_notice[1];
                }
            }
            else{
                notification=getString(R.string.tag_popup_title2)+"\n"+exercise_id;
                notification+=primary_notice[1];
                notification+=other_notice[1];
                circle.setVisibility(View.GONE);
            }


            circle.setTag(notification);

            tagView.setOnClickListener(lis);

            bd_secondary_flowlayout.addView(tagView);

        }

        // Same construction for the other group, checked against the primary and secondary
        // columns.
        for (TreeMap t:bd_other_tags.keySet()) {
            TreeMap t_1 = bd_other_tags.get(t);
            String exercise_id = t_1.firstKey().toString();
            String gm = (String) t_1.get(t_1.firstKey());
            String g_other = t.firstKey().toString();
            String gm_other = t.get(t.firstKey()).toString();

            final View tagView = inflater.inflate(R.layout.tag_view_layout,null);
            final TextView textView = tagView.findViewById(R.id.tag_text);
            textView.setBackground(getResources().getDrawable(R.drawable.background_with_contur_corner_other));
            textView.setTag(g_other);
            textView.setText(" "+gm_other+" ");
            textView.setTextColor(Color.LTGRAY);

            String notification="";
            LinearLayout circle = tagView.findViewById(R.id.tag_circle);

            // For the other group, primary and secondary are the groups searched.
            String[] primary_notice = check_primary(str_tmp_priority, exercise_id, gm, g_other);
            String[] secondary_notice = check_secondary(str_tmp_secondary, exercise_id, gm, g_other);

            if(!primary_notice[0].equals("") || !secondary_notice[0].equals("")){
                circle.setVisibility(View.VISIBLE);
                notify=true;
                notification=getString(R.string.gm_tag_popup_title);
                if(!primary_notice[0].equals("")){
                    notification+=primary_notice[1];
                }
                if(!secondary_notice[0].equals("")){
                    notification+=secondary_notice[1];
                }
            }
            else{
                notification=getString(R.string.tag_popup_title2)+"\n"+exercise_id;
                notification+=primary_notice[1];
                notification+=secondary_notice[1];
                circle.setVisibility(View.GONE);
            }
            circle.setTag(notification);

            tagView.setOnClickListener(lis);

            bd_other_flowlayout.addView(tagView);


        }

        // Tags are already attached to their FlowLayouts, so the returned view is complete.
        return view;
    }


    /**
     * Scans both primary columns of every row for muscle_check, ignoring case. A match in a row
     * with a non-null gm value that differs from currentexercise_gm sets hasPrimary and appends
     * that row's name to a list that starts with the current exercise name, passed in as date. A
     * match with the same gm value in a differently named row goes to a second list. Example:
     * current exercise A with gm g1 and a row B with gm g2 naming the muscle gives {"true",
     * "\nA\nB"}; with no different-gm match the result is {"", names}.
     */
    String[] check_primary(String[][] str_prim, String date, String currentexercise_gm, String muscle_check){
        boolean hasPrimary = false;
        // The second parameter is the current exercise name, placed first in the cross-group list.
        String select_prim_ex = "\n"+date;
        String select_sec_sub_va = "";
        int gm_primary_color = getResources().getColor(R.color.gm_primary_color);

        for  (int o = 0; o < str_prim.length; o++){
            // Columns 2 and 3 of the primary projection hold the two primary muscles.
            for  (int m = 2; m < 4; m++){
                if((str_prim[o][m]!=null) && (str_prim[o][1]!=null)) {
                    // The muscle_check argument is never empty, so a matching cell is non-empty as
                    // well, and the else branch below catches only rows whose gm value equals the
                    // current one.
                    if(str_prim[o][m].equalsIgnoreCase(muscle_check) && !str_prim[o][1].equals(currentexercise_gm) && !str_prim[o][m].equals("")){
                        hasPrimary=true;
                        //str_prim[1] - gm of checked ex
                        select_prim_ex+="\n"+str_prim[o][0];
                    } else if(str_prim[o][m].equalsIgnoreCase(muscle_check) && !str_prim[o][0].equals(date)){
                        //str_prim[1] - gm of checked ex
                        select_sec_sub_va+="\n"+str_prim[o][0];
                    }
                }
            }
        }

        // Once any different-gm match is found, the same-gm list is dropped and only the
        // cross-group list is returned.
        if(hasPrimary){
            String[] result={"true", select_prim_ex};
            return result;
        }else{
            String[] result={"", select_sec_sub_va};
            return result;
        }
    }

    /**
     * Same rule as check_primary, applied to the seven secondary columns of the secondary
     * projection.
     */
    String[] check_secondary(String[][] str_prim, String date, String currentexercise_gm, String muscle_check){
        boolean hasPrimary = false;
        String select_prim_ex = "\n"+date;
        String select_sec_sub_va = "";
        int gm_primary_color = getResources().getColor(R.color.gm_primary_color);

        for  (int o = 0; o < str_prim.length; o++){
            // Columns 2 to 8 cover the seven secondary muscles in each row.
            for  (int m = 2; m < 9; m++){
                if((str_prim[o][m]!=null) && (str_prim[o][1]!=null)) {
                    if (str_prim[o][m].equalsIgnoreCase(muscle_check) && !str_prim[o][1].equals(currentexercise_gm) && !str_prim[o][m].equals("")) {
                        hasPrimary = true;
                        select_prim_ex += "\n" + str_prim[o][0];
                    } else if (str_prim[o][m].equalsIgnoreCase(muscle_check) && !str_prim[o][0].equals(date)) {
                        select_sec_sub_va += "\n" + str_prim[o][0];
                    }
                }
            }
        }

        if(hasPrimary){
            String[] result={"true", select_prim_ex};
            return result;
        }else{
            String[] result={"", select_sec_sub_va};
            return result;
        }
    }

    /**
     * Same rule as check_primary, applied to the five other-muscle columns.
     */
    String[] check_other(String[][] str_prim, String date, String currentexercise_gm, String muscle_check){
        boolean hasPrimary = false;
        String select_prim_ex = "\n"+date;
        String select_sec_sub_va = "";

        for  (int o = 0; o < str_prim.length; o++){
            // Columns 2 to 6 cover the five other muscles in each row.
            for  (int m = 2; m < 7; m++){
                if((str_prim[o][m]!=null)&& (str_prim[o][1]!=null)) {
                    if (str_prim[o][m].equalsIgnoreCase(muscle_check) && !str_prim[o][1].equals(currentexercise_gm) && !str_prim[o][m].equals("")) {
                        hasPrimary = true;
                        select_prim_ex += "\n" + str_prim[o][0];
                    } else if (str_prim[o][m].equalsIgnoreCase(muscle_check) && !str_prim[o][0].equals(date)) {
                        select_sec_sub_va += "\n" + str_prim[o][0];
                    }
                }
            }
        }

        // Both branches return plain strings in the same two-element shape as the other check_
        // helpers.
        if(hasPrimary){
            SpannableString text = new SpannableString(select_prim_ex);
            int gm_other_color = getResources().getColor(R.color.gm_other_color);
            text.setSpan(new ForegroundColorSpan(gm_other_color), 0, select_prim_ex.length(), 0);
            String[] result={"true", select_prim_ex};
            return result;
        }else{
            SpannableString text = new SpannableString(select_sec_sub_va);
            int gm_primary_color = getResources().getColor(R.color.gm_primary_color);
            text.setSpan(new ForegroundColorSpan(gm_primary_color), 0, select_sec_sub_va.length(), 0);
            String[] result={"", select_sec_sub_va};
            return result;
        }
    }

    /**
     * Only delegates to the superclass; the context field is filled in onCreate from the
     * application context instead.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
