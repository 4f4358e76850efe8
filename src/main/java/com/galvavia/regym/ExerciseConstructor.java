/*
 * Builds a user-defined exercise from a form and stores it as a new row in the exercise table.
 * Text fields and a set of dialog fragments fill one shared ExerciseItem. That item lives in
 * static fields together with the chosen muscle-group ids and items, so the static nested dialogs
 * can read and change them without a reference to the activity. Each dialog writes its choice
 * straight into the item when the user picks or saves. Its onDestroy then calls checkField to show
 * or hide the save button, and the kind and muscle dialogs also call painting_body to recolour the
 * front and back body pictures. The three muscle dialogs leave out ids already chosen in the other
 * roles when they query the gm table. Pressing the save button copies every item field into
 * ContentValues, inserts the row, reports RESULT_OK and closes.
 */
package com.galvavia.regym;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.devs.vectorchildfinder.VectorChildFinder;
import com.devs.vectorchildfinder.VectorDrawableCompat;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

public class ExerciseConstructor extends AppCompatActivity {

    Toolbar toolbar;
    SharedPreferences sharedPreferences;
    EditText exercise_name;
    EditText exercise_comment;
    TextView kind;
    TextView type;
    TextView equip;
    TextView muscle_primary;
    TextView muscle_secondary;
    TextView muscle_other;
    TextView ex_cons_txt_main;
    TextView ex_cons_txt_second;
    TextView ex_cons_txt_other;
    /**
     * Shared by every dialog opened from click_listener; each dialog is shown under its own tag.
     */
    FragmentManager fragmentManager;
    /**
     * Holds getBaseContext() rather than the activity itself; the dialogs receive it to build
     * their radio buttons and adapters, open the database and read preferences.
     */
    Context context;
    ImageView body_front;
    ImageView body_back;
    FloatingActionButton ex_cons_apply;
    /**
     * Used in onCreate to read the screen size into the static display_width and display_height
     * fields.
     */
    Display display;
    /**
     * State shared with the static nested dialog fragments, which read and write these fields
     * directly. onCreate replaces the item and all sets and clears cardio, but not user.
     */
    static ExerciseItem exerciseItem;
    static ContentValues cv_exercise;
    /**
     * Committed muscle-group _id strings, one set per role. The query builders of the other two
     * muscle dialogs append these ids to their NOT IN lists. The kind dialog puts "40" into
     * primarySetChecked when it locks the primary role to cardio.
     */
    static HashSet<String> primarySetChecked;
    static HashSet<String> secondarySetChecked;
    static HashSet<String> otherSetChecked;
    /**
     * Working copies edited by the secondary and other checkbox lists while their dialog is open.
     * Each is seeded from the committed set when the dialog's view is created. On Save it replaces
     * the committed set and is swapped for a new empty set; on Cancel it is emptied.
     */
    static HashSet<String> secondarySetCheckedNew;
    static HashSet<String> otherSetCheckedNew;
    /**
     * Item objects that match the committed ids and carry muscle_name for colouring and for the gm
     * columns. primaryObjectChecked is cleared before each add, so it holds zero or one item; the
     * other two are rebuilt on Save from the dialog's loaded list.
     */
    static HashSet<ConstructorRadioBoxFragmentPrimary.RadioItemPrimary> primaryObjectChecked;
    static HashSet<ConstructorCheckBoxSecondary.SecondaryItem> secondaryObjectChecked;
    static HashSet<ConstructorCheckBoxOther.OtherItem> otherObjectChecked;
    /**
     * Stored as the user column of each row that saveExerciseItemDB inserts.
     */
    static int user = 1;
    /**
     * 1 while a cardio kind has locked the primary muscle, otherwise 0. The kind dialog reads it
     * to decide whether leaving a cardio kind must undo that lock.
     */
    static int cardio;
    /**
     * Screen size in pixels, taken in the activity's onCreate. The dialogs size their layouts from
     * these fields, so they rely on the activity having been created first; a width of 1080 gives
     * dialog layouts 972 pixels wide.
     */
    static int display_width;
    static int display_height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the stored language to this activity's resources and to ScrollingActivity.mctx's
        // resources before setContentView, so the inflated layout and the getString calls below
        // resolve in that locale.
        setApplicationLanguage();
        setContentView(R.layout.activity_exercise_constructor);
        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setSupportActionBar(toolbar = (Toolbar)findViewById(R.id.ex_cons_toolbar));

        ActionBar actionBar = getSupportActionBar();
        // Throws NullPointerException if setSupportActionBar left no action bar. The up arrow this
        // enables is routed through onSupportNavigateUp.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        fragmentManager = getSupportFragmentManager();
        context = getBaseContext();

        // getSize gives the display area in pixels; the values go into static fields so the static
        // dialog classes can read them.
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        display_width = size.x;
        display_height = size.y;

        exercise_name = (EditText)findViewById(R.id.ex_cons_name);
        exercise_comment = (EditText)findViewById(R.id.ex_cons_comment);
        kind = (TextView)findViewById(R.id.ex_cons_kind);
        type = (TextView)findViewById(R.id.ex_cons_type);
        equip = (TextView)findViewById(R.id.ex_cons_equip);
        muscle_primary = (TextView) findViewById(R.id.ex_cons_txt_main_edit);
        muscle_secondary = (TextView) findViewById(R.id.ex_cons_txt_second_edit);
        muscle_other = (TextView) findViewById(R.id.ex_cons_txt_other_edit);
        ex_cons_txt_main = (TextView)findViewById(R.id.ex_cons_txt_main);
        ex_cons_txt_second = (TextView)findViewById(R.id.ex_cons_txt_second);
        ex_cons_txt_other = (TextView)findViewById(R.id.ex_cons_txt_other);
        body_front = (ImageView)findViewById(R.id.ex_cons_body_front);
        body_back = (ImageView)findViewById(R.id.ex_cons_body_back);
        ex_cons_apply = (FloatingActionButton) findViewById(R.id.ex_cons_apply);
        // The save button starts hidden. Only checkField shows it again, and checkField runs from
        // the text watchers and from each dialog's onDestroy.
        ex_cons_apply.hide();

        // All selection state is rebuilt on each creation. Static fields outlive the activity
        // instance, so without this a previous visit's choices would carry into the new form.
        primarySetChecked = new HashSet<>();
        secondarySetChecked = new HashSet<>();
        otherSetChecked = new HashSet<>();
        secondarySetCheckedNew = new HashSet<>();
        otherSetCheckedNew = new HashSet<>();
        primaryObjectChecked = new HashSet<>();
        secondaryObjectChecked = new HashSet<>();
        otherObjectChecked = new HashSet<>();
        cv_exercise = new ContentValues();
        cardio = 0;

        // equipment_1_id defaults to "1" (without equipment)
        exerciseItem = new ExerciseItem
                ("",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "1",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "");

        // Shows the default equipment as a grey placeholder. The tag "1" matches the
        // equipment_1_id default given to the new item a few lines above.
        equip.setText(getString(R.string.without_equipment));
        equip.setTag("1");
        equip.setTextColor(Color.LTGRAY);


        exercise_name.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Each keystroke copies the whole name into both language fields and then rechecks the
            // save button, so clearing the name hides the button again.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                exerciseItem.setExercise_name_en(exercise_name.getText().toString());
                exerciseItem.setExercise_name_ru(exercise_name.getText().toString());
                checkField(ex_cons_apply);
            }

        });

        exercise_comment.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // The comment text goes into both primer fields. checkField does not require a primer,
            // so the call here only repeats the current decision with the name, kind, type and
            // primary as they stand.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                exerciseItem.setExercise_primer_en(exercise_comment.getText().toString());
                exerciseItem.setExercise_primer_ru(exercise_comment.getText().toString());
                checkField(ex_cons_apply);
            }

        });


        // One listener serves all nine clickable views and opens the dialog that matches the
        // clicked id. Each dialog gets the views it must update, because the fragments write into
        // those views and the shared static state instead of returning a result.
        View.OnClickListener click_listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // The keyboard is closed first so it does not cover the dialog; the window token
                // comes from the clicked view.
                InputMethodManager systemService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                systemService.hideSoftInputFromWindow(v.getWindowToken(), 0);
                switch (v.getId()){
                    case R.id.ex_cons_kind:
                        // The kind dialog also receives this listener, so after undoing a cardio
                        // lock it can reattach it to the two primary views it had detached.
                        ConstructorRadioBoxFragmentKind.newInstance(context, (TextView) v, ex_cons_apply, muscle_primary, this, body_front, body_back, ex_cons_txt_main).show(fragmentManager, "kind");
                        break;
                    case R.id.ex_cons_type:
                        ConstructorRadioBoxFragmentType.newInstance(context, (TextView) v, ex_cons_apply).show(fragmentManager, "type");
                        break;
                    case R.id.ex_cons_equip:
                        ConstructorRadioBoxFragmentEquip.newInstance(context, (TextView) v, ex_cons_apply).show(fragmentManager, "equip");
                        break;
                    case R.id.ex_cons_txt_main_edit:
                    // The label and its value text open the same dialog, so each pair of ids
                    // shares one branch.
                    case R.id.ex_cons_txt_main:
                        ConstructorRadioBoxFragmentPrimary.newInstance(context, muscle_primary, body_front, body_back, ex_cons_apply).show(fragmentManager, "primaryDialog");
                        break;
                    case R.id.ex_cons_txt_second_edit:
                    case R.id.ex_cons_txt_second:
                        ConstructorCheckBoxSecondary.newInstance(context, muscle_secondary, body_front, body_back, ex_cons_apply).show(fragmentManager, "secondary");
                        break;
                    case R.id.ex_cons_txt_other_edit:
                    case R.id.ex_cons_txt_other:
                        ConstructorCheckBoxOther.newInstance(context, muscle_other, body_front, body_back, ex_cons_apply).show(fragmentManager, "other");
                        break;
                }

            }
        };

        kind.setOnClickListener(click_listener);
        type.setOnClickListener(click_listener);
        equip.setOnClickListener(click_listener);
        muscle_primary.setOnClickListener(click_listener);
        muscle_secondary.setOnClickListener(click_listener);
        muscle_other.setOnClickListener(click_listener);
        ex_cons_txt_main.setOnClickListener(click_listener);
        ex_cons_txt_second.setOnClickListener(click_listener);
        ex_cons_txt_other.setOnClickListener(click_listener);
        // Saving goes straight to the database insert, since the watchers and dialogs have already
        // filled the item as choices were made.
        ex_cons_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExerciseItemDB();
            }
        });

        // Draws the body pictures once with the empty selection, so they show the chosen drawables
        // before any muscle is picked.
        painting_body(context, body_front, body_back);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes without confirmation and without setResult, so unsaved choices are lost and the
        // caller receives RESULT_CANCELED.
        finish();
    }

    // Colours the body pictures: other muscles green, secondary yellow, primary red
    static void painting_body(Context context, ImageView body_front, ImageView body_back){


        VectorChildFinder vectorChildFinder_front;
        VectorChildFinder vectorChildFinder_back;

        // The sex preference chooses between two drawable pairs. It defaults to the male pictures
        // when nothing is stored, and any value other than "male" selects the girl drawables.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        if (sp.getString("SETTINGS_SEX", "male").equals("male")) {
            // Each call builds new finders over the drawable resources, bound to the two image
            // views, and the colours below are set on those vectors.
            vectorChildFinder_front = new VectorChildFinder(context, R.drawable.body_front, body_front);
            vectorChildFinder_back = new VectorChildFinder(context, R.drawable.body_back, body_back);
        }else{
            vectorChildFinder_front = new VectorChildFinder(context, R.drawable.body_front_girl, body_front);
            vectorChildFinder_back = new VectorChildFinder(context, R.drawable.body_back_girl, body_back);
        }

        // invalidate only schedules a redraw, which happens after this method returns, so the
        // colour changes made below are included in it.
        body_front.invalidate();
        body_back.invalidate();

        VectorDrawableCompat.VFullPath subpath;
        VectorDrawableCompat.VFullPath subpath_back;
        String s = "";

        // Muscle names grouped by colour role. The sets merge duplicate names so each one is
        // looked up once per suffix. The set named blue is filled with colorGreen.
        HashSet<String> hashSet_muscles_blue = new HashSet<>();
        HashSet<String> hashSet_muscles_yellow = new HashSet<>();
        HashSet<String> hashSet_muscles_red = new HashSet<>();

            // Only muscle_name matters here. The item sets were filled by the dialogs' Save
            // buttons, by the primary dialog's pick or by the kind dialog's cardio lock.
            for (ConstructorCheckBoxOther.OtherItem o : otherObjectChecked) {
                hashSet_muscles_blue.add(o.muscle_name);
            }

            for (ConstructorCheckBoxSecondary.SecondaryItem o : secondaryObjectChecked) {
                hashSet_muscles_yellow.add(o.muscle_name);
            }

            for (ConstructorRadioBoxFragmentPrimary.RadioItemPrimary ri : primaryObjectChecked) {
                hashSet_muscles_red.add(ri.muscle_name);
            }

        // Vector paths are named after the muscle with a numeric suffix 1..14

        /////////////////////////////////////////////   OTHER

            for (int i = 1; i < 15; i++) {

                // For each suffix from 1 to 14, every name is tried on both pictures. A name
                // missing from a drawable yields no path, hence the null checks. For example, the
                // cardio item tries cardio1 through cardio14.
                for (String set_string: hashSet_muscles_blue) {
                        s = set_string + i;
                        subpath = vectorChildFinder_front.findPathByName(s);
                        subpath_back = vectorChildFinder_back.findPathByName(s);
                        if (subpath != null) {
                            subpath.setFillColor(ScrollingActivity.colorGreen);
                        }

                        if (subpath_back != null) {
                            subpath_back.setFillColor(ScrollingActivity.colorGreen);
                        }

                        // Whatever role listed cardio, the front cardio1 path gets its own fixed
                        // fill and a white stroke instead of the role colour.
                        if (s.equals("cardio1") && subpath != null) {
                            subpath.setFillColor(Color.parseColor("#C34328"));
                            subpath.setStrokeColor(Color.WHITE);
                        }
                }
            }

        /////////////////////////////////////////////   SECONDARY

            for (int i = 1; i < 15; i++) {

                // Secondary runs after other, so a path named in both roles ends up yellow.
                for (String set_string: hashSet_muscles_yellow) {
                        s = set_string + i;
                        subpath = vectorChildFinder_front.findPathByName(s);
                        subpath_back = vectorChildFinder_back.findPathByName(s);
                        if (subpath != null) {
                            subpath.setFillColor(ScrollingActivity.colorYellow);
                        }

                        if (subpath_back != null) {
                            subpath_back.setFillColor(ScrollingActivity.colorYellow);
                        }

                        if (s.equals("cardio1") && subpath != null) {
                            subpath.setFillColor(Color.parseColor("#C34328"));
                            subpath.setStrokeColor(Color.WHITE);
                        }
                }
            }


        /////////////////////////////////////////////   PRIMARY

            for (int i = 1; i < 15; i++) {

                // Primary runs last, so its red overrides any earlier colour on a path it shares
                // with another role.
                for (String set_string: hashSet_muscles_red) {
                        s = set_string + i;
                        subpath = vectorChildFinder_front.findPathByName(s);
                        subpath_back = vectorChildFinder_back.findPathByName(s);


                        if (subpath != null) {
                            subpath.setFillColor(ScrollingActivity.colorRed);
                        }

                        if (subpath_back != null) {
                            subpath_back.setFillColor(ScrollingActivity.colorRed);
                        }

                        if (s.equals("cardio1") && subpath != null) {
                            subpath.setFillColor(Color.parseColor("#C34328"));
                            subpath.setStrokeColor(Color.WHITE);
                        }
                }
            }


    }

    /**
     * Rebuilds the item from the form widgets and the committed item sets in one pass. It covers
     * the same fields that the watchers and dialogs write one at a time.
     */
    protected void saveExerciseItem(){

        exerciseItem.exercise_name_ru = exercise_name.getText().toString();
        exerciseItem.exercise_name_en = exercise_name.getText().toString();
        exerciseItem.exercise_primer_ru = exercise_comment.getText().toString();
        exerciseItem.exercise_primer_en = exercise_comment.getText().toString();

        // Tags are read only when present. A view that never received a tag leaves the matching
        // field as the dialogs set it.
        if (kind.getTag() != null){
            exerciseItem.kind = kind.getTag().toString();
        }

        // Any type tag other than "1" is taken as compound, matching the two ids the type dialog
        // assigns.
        if (type.getTag() != null){

            if (type.getTag().toString().equals("1")){
                exerciseItem.type = "Isolation";
                exerciseItem.type_ru = "Изолированное";
            }else{
                exerciseItem.type = "Compound";
                exerciseItem.type_ru = "Составное";
            }
        }

        if (equip.getTag() != null){
            exerciseItem.equipment_1_id = equip.getTag().toString();
        }

        String gm_primary = "";
        String gm_secondary_1 = "";
        String gm_secondary_2 = "";
        String gm_secondary_3 = "";
        String gm_secondary_4 = "";
        String gm_secondary_5 = "";
        String gm_secondary_6 = "";
        String gm_secondary_7 = "";
        String gm_other_1 = "";
        String gm_other_2 = "";
        String gm_other_3 = "";
        String gm_other_4 = "";
        String gm_other_5 = "";

        String gm_id = "";
        String gm = "";

        // primaryObjectChecked holds at most one item, so the loop just copies it. An empty set
        // leaves empty strings, which checkField treats as no primary chosen.
        for (ConstructorRadioBoxFragmentPrimary.RadioItemPrimary ri : primaryObjectChecked) {
            gm = ri.parent_gm_id;
            gm_id = ri.id;
            gm_primary = ri.muscle_name;
        }

        exerciseItem.gm = gm;
        exerciseItem.gm_id = gm_id;
        exerciseItem.gm_primary = gm_primary;

        // Secondary names fill slots 1 to 7 in the HashSet's iteration order, not in the order
        // they were ticked. The dialog's limit of seven keeps every item within a slot, and unused
        // slots become empty strings. For example, three items fill slots 1 to 3 and leave 4 to 7
        // empty.
        int gm_secondary_count = 0;
        for (ConstructorCheckBoxSecondary.SecondaryItem ri : secondaryObjectChecked) {
            gm_secondary_count = gm_secondary_count+1;
            if (gm_secondary_count == 1) { gm_secondary_1 = ri.muscle_name; }
            if (gm_secondary_count == 2) { gm_secondary_2 = ri.muscle_name; }
            if (gm_secondary_count == 3) { gm_secondary_3 = ri.muscle_name; }
            if (gm_secondary_count == 4) { gm_secondary_4 = ri.muscle_name; }
            if (gm_secondary_count == 5) { gm_secondary_5 = ri.muscle_name; }
            if (gm_secondary_count == 6) { gm_secondary_6 = ri.muscle_name; }
            if (gm_secondary_count == 7) { gm_secondary_7 = ri.muscle_name; }
        }

        exerciseItem.gm_secondary_1 = gm_secondary_1;
        exerciseItem.gm_secondary_2 = gm_secondary_2;
        exerciseItem.gm_secondary_3 = gm_secondary_3;
        exerciseItem.gm_secondary_4 = gm_secondary_4;
        exerciseItem.gm_secondary_5 = gm_secondary_5;
        exerciseItem.gm_secondary_6 = gm_secondary_6;
        exerciseItem.gm_secondary_7 = gm_secondary_7;

        // Other muscles use the same slotting with five slots, matching that dialog's limit of 5.
        int gm_other_count = 0;
        for (ConstructorCheckBoxOther.OtherItem ri : otherObjectChecked) {
            gm_other_count = gm_other_count+1;
            if (gm_other_count == 1) { gm_other_1 = ri.muscle_name; }
            if (gm_other_count == 2) { gm_other_2 = ri.muscle_name; }
            if (gm_other_count == 3) { gm_other_3 = ri.muscle_name; }
            if (gm_other_count == 4) { gm_other_4 = ri.muscle_name; }
            if (gm_other_count == 5) { gm_other_5 = ri.muscle_name; }
        }

        exerciseItem.gm_other_1 = gm_other_1;
        exerciseItem.gm_other_2 = gm_other_2;
        exerciseItem.gm_other_3 = gm_other_3;
        exerciseItem.gm_other_4 = gm_other_4;
        exerciseItem.gm_other_5 = gm_other_5;
    }

    protected void saveExerciseItemDB(){

        // Each key matches an item field of the same name, and the user column is added at the
        // end. Fields that nothing filled keep the empty strings given in onCreate, so they are
        // stored as empty text rather than NULL.
        ContentValues cv_db = new ContentValues();

        cv_db.put("exercise_name_en", exerciseItem.exercise_name_en);
        cv_db.put("exercise_name_ru", exerciseItem.exercise_name_ru);
        cv_db.put("pic", exerciseItem.pic);
        cv_db.put("img_1", exerciseItem.img_1);
        cv_db.put("img_2", exerciseItem.img_2);
        cv_db.put("img_3", exerciseItem.img_3);
        cv_db.put("img_4", exerciseItem.img_4);
        cv_db.put("exercise_primer_en", exerciseItem.exercise_primer_en);
        cv_db.put("exercise_primer_ru", exerciseItem.exercise_primer_ru);
        cv_db.put("kind", exerciseItem.kind);
        cv_db.put("kind_ru", exerciseItem.kind_ru);
        cv_db.put("type", exerciseItem.type);
        cv_db.put("type_ru", exerciseItem.type_ru);
        cv_db.put("equipment_1_id", exerciseItem.equipment_1_id);
        cv_db.put("equipment_2_id", exerciseItem.equipment_2_id);
        cv_db.put("gm", exerciseItem.gm);
        cv_db.put("gm_id", exerciseItem.gm_id);
        cv_db.put("gm_primary", exerciseItem.gm_primary);
        cv_db.put("gm_primary_2", exerciseItem.gm_primary_2);
        cv_db.put("gm_secondary_1", exerciseItem.gm_secondary_1);
        cv_db.put("gm_secondary_2", exerciseItem.gm_secondary_2);
        cv_db.put("gm_secondary_3", exerciseItem.gm_secondary_3);
        cv_db.put("gm_secondary_4", exerciseItem.gm_secondary_4);
        cv_db.put("gm_secondary_5", exerciseItem.gm_secondary_5);
        cv_db.put("gm_secondary_6", exerciseItem.gm_secondary_6);
        cv_db.put("gm_secondary_7", exerciseItem.gm_secondary_7);
        cv_db.put("gm_other_1", exerciseItem.gm_other_1);
        cv_db.put("gm_other_2", exerciseItem.gm_other_2);
        cv_db.put("gm_other_3", exerciseItem.gm_other_3);
        cv_db.put("gm_other_4", exerciseItem.gm_other_4);
        cv_db.put("gm_other_5", exerciseItem.gm_other_5);
        cv_db.put("user", user);

        // A new helper and write handle are opened for this single insert and closed right after
        // it.
        DataBaseHelper databaseHelper = new DataBaseHelper(context);
        SQLiteDatabase db_write = databaseHelper.getWritableDatabase();
        db_write.insert("exercise", null, cv_db);
        db_write.close();
        // The caller receives RESULT_OK with no data intent, and finish then closes the screen.
        setResult(RESULT_OK, null);
        finish();


    }

    // Shows the save button only when name, kind, type and primary muscle are all set
    protected static void checkField(FloatingActionButton button){

        // A null or empty English name fails at once, and the later checks can only clear the
        // flag, never set it. Only the English name is tested, since the watcher writes the same
        // text to both names.
        boolean filled = exerciseItem.exercise_name_en != null && !exerciseItem.exercise_name_en.equals("");

        if (exerciseItem.kind == null || exerciseItem.kind.equals("")){
            filled = false;
        }

        if (exerciseItem.type == null || exerciseItem.type.equals("")){
            filled = false;
        }

        if (exerciseItem.gm_primary == null || exerciseItem.gm_primary.equals("")){
            filled = false;
        }

        // A null button is tolerated, so the check can run without touching any view.
        if (button != null){
            if (filled){
                button.show();
            }else{
                button.hide();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the context handed to super already carries the stored
        // language. A missing preference falls back to "en", and the value is lowercased before
        // use.
        String language = PreferenceManager.getDefaultSharedPreferences(base).getString("SELECTED_LANGUAGE", "en");
        Objects.requireNonNull(language);
        String language_lower = language.toLowerCase();
        // The context that ScrollingActivity.changeLang returns is the one passed to super, and
        // its resources get the same locale set again below.
        Context localized = ScrollingActivity.changeLang(base, language_lower);
        Resources resources = localized.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Sets the locale through the configuration's locale field and pushes it with
        // updateConfiguration on the localized context's resources.
        configuration.locale = new Locale(language_lower.toLowerCase());
        resources.updateConfiguration(configuration, displayMetrics);
        super.attachBaseContext(localized);
    }

    /**
     * Runs from onCreate after attachBaseContext and sets the locale again. It applies it to this
     * activity's resources and to those of the static context ScrollingActivity.mctx, so strings
     * loaded through either resolve in the stored language. The preference is read through mctx
     * rather than through this activity.
     */
    private void setApplicationLanguage() {
        Context mctx = ScrollingActivity.mctx;
        // Unlike attachBaseContext, the value is not lowercased here; the Locale constructor
        // normalises the language code to lower case itself.
        String language = PreferenceManager.getDefaultSharedPreferences(mctx).getString("SELECTED_LANGUAGE", "en");
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        Resources app_resources = mctx.getResources();
        Configuration app_configuration = app_resources.getConfiguration();
        app_configuration.setLocale(locale);
        app_resources.updateConfiguration(app_configuration, app_resources.getDisplayMetrics());
    }

    /**
     * Mutable record of one exercise row whose 31 string fields share their names with the columns
     * saveExerciseItem DB writes. It is an inner class, so only an ExerciseConstructor instance
     * can create it, as onCreate does. The static exerciseItem field keeps that instance reachable
     * to the static dialogs.
     */
    class ExerciseItem{

        String exercise_name_en;
        String exercise_name_ru;
        String pic;
        String img_1;
        String img_2;
        String img_3;
        String img_4;
        String exercise_primer_en;
        String exercise_primer_ru;
        String kind;
        String kind_ru;
        String type;
        String type_ru;
        String equipment_1_id;
        String equipment_2_id;
        String gm;
        String gm_id;
        String gm_primary;
        String gm_primary_2;
        String gm_secondary_1;
        String gm_secondary_2;
        String gm_secondary_3;
        String gm_secondary_4;
        String gm_secondary_5;
        String gm_secondary_6;
        String gm_secondary_7;
        String gm_other_1;
        String gm_other_2;
        String gm_other_3;
        String gm_other_4;
        String gm_other_5;

        /**
         * Takes every field by position in declaration order. With 31 parameters of the same type,
         * a shifted argument still compiles, so the onCreate call must keep equipment_1_id in
         * fourteenth place.
         */
        ExerciseItem
                (
                        String exercise_name_en,
                        String exercise_name_ru,
                        String pic,
                        String img_1,
                        String img_2,
                        String img_3,
                        String img_4,
                        String exercise_primer_en,
                        String exercise_primer_ru,
                        String kind,
                        String kind_ru,
                        String type,
                        String type_ru,
                        String equipment_1_id,
                        String equipment_2_id,
                        String gm,
                        String gm_id,
                        String gm_primary,
                        String gm_primary_2,
                        String gm_secondary_1,
                        String gm_secondary_2,
                        String gm_secondary_3,
                        String gm_secondary_4,
                        String gm_secondary_5,
                        String gm_secondary_6,
                        String gm_secondary_7,
                        String gm_other_1,
                        String gm_other_2,
                        String gm_other_3,
                        String gm_other_4,
                        String gm_other_5
                )
        {

            this.exercise_name_en = exercise_name_en;
            this.exercise_name_ru = exercise_name_ru;
            this.pic = pic;
            this.img_1 = img_1;
            this.img_2 = img_2;
            this.img_3 = img_3;
            this.img_4 = img_4;
            this.exercise_primer_en = exercise_primer_en;
            this.exercise_primer_ru = exercise_primer_ru;
            this.kind = kind;
            this.kind_ru = kind_ru;
            this.type = type;
            this.type_ru = type_ru;
            this.equipment_1_id = equipment_1_id;
            this.equipment_2_id = equipment_2_id;
            this.gm = gm;
            this.gm_id = gm_id;
            this.gm_primary = gm_primary;
            this.gm_primary_2 = gm_primary_2;
            this.gm_secondary_1 = gm_secondary_1;
            this.gm_secondary_2 = gm_secondary_2;
            this.gm_secondary_3 = gm_secondary_3;
            this.gm_secondary_4 = gm_secondary_4;
            this.gm_secondary_5 = gm_secondary_5;
            this.gm_secondary_6 = gm_secondary_6;
            this.gm_secondary_7 = gm_secondary_7;
            this.gm_other_1 = gm_other_1;
            this.gm_other_2 = gm_other_2;
            this.gm_other_3 = gm_other_3;
            this.gm_other_4 = gm_other_4;
            this.gm_other_5 = gm_other_5;
        }

        /**
         * Plain accessors. The text watchers in onCreate use the name and primer setters, while
         * the dialogs and the save methods assign the fields directly.
         */
        public String getExercise_name_en() {
            return exercise_name_en;
        }

        public void setExercise_name_en(String exercise_name_en) {
            this.exercise_name_en = exercise_name_en;
        }

        public String getExercise_name_ru() {
            return exercise_name_ru;
        }

        public void setExercise_name_ru(String exercise_name_ru) {
            this.exercise_name_ru = exercise_name_ru;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getImg_1() {
            return img_1;
        }

        public void setImg_1(String img_1) {
            this.img_1 = img_1;
        }

        public String getImg_2() {
            return img_2;
        }

        public void setImg_2(String img_2) {
            this.img_2 = img_2;
        }

        public String getImg_3() {
            return img_3;
        }

        public void setImg_3(String img_3) {
            this.img_3 = img_3;
        }

        public String getImg_4() {
            return img_4;
        }

        public void setImg_4(String img_4) {
            this.img_4 = img_4;
        }

        public String getExercise_primer_en() {
            return exercise_primer_en;
        }

        public void setExercise_primer_en(String exercise_primer_en) {
            this.exercise_primer_en = exercise_primer_en;
        }

        public String getExercise_primer_ru() {
            return exercise_primer_ru;
        }

        public void setExercise_primer_ru(String exercise_primer_ru) {
            this.exercise_primer_ru = exercise_primer_ru;
        }

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getKind_ru() {
            return kind_ru;
        }

        public void setKind_ru(String kind_ru) {
            this.kind_ru = kind_ru;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType_ru() {
            return type_ru;
        }

        public void setType_ru(String type_ru) {
            this.type_ru = type_ru;
        }

        public String getEquipment_1_id() {
            return equipment_1_id;
        }

        public void setEquipment_1_id(String equipment_1_id) {
            this.equipment_1_id = equipment_1_id;
        }

        public String getEquipment_2_id() {
            return equipment_2_id;
        }

        public void setEquipment_2_id(String equipment_2_id) {
            this.equipment_2_id = equipment_2_id;
        }

        public String getGm() {
            return gm;
        }

        public void setGm(String gm) {
            this.gm = gm;
        }

        public String getGm_id() {
            return gm_id;
        }

        public void setGm_id(String gm_id) {
            this.gm_id = gm_id;
        }

        public String getGm_primary() {
            return gm_primary;
        }

        public void setGm_primary(String gm_primary) {
            this.gm_primary = gm_primary;
        }

        public String getGm_primary_2() {
            return gm_primary_2;
        }

        public void setGm_primary_2(String gm_primary_2) {
            this.gm_primary_2 = gm_primary_2;
        }

        public String getGm_secondary_1() {
            return gm_secondary_1;
        }

        public void setGm_secondary_1(String gm_secondary_1) {
            this.gm_secondary_1 = gm_secondary_1;
        }

        public String getGm_secondary_2() {
            return gm_secondary_2;
        }

        public void setGm_secondary_2(String gm_secondary_2) {
            this.gm_secondary_2 = gm_secondary_2;
        }

        public String getGm_secondary_3() {
            return gm_secondary_3;
        }

        public void setGm_secondary_3(String gm_secondary_3) {
            this.gm_secondary_3 = gm_secondary_3;
        }

        public String getGm_secondary_4() {
            return gm_secondary_4;
        }

        public void setGm_secondary_4(String gm_secondary_4) {
            this.gm_secondary_4 = gm_secondary_4;
        }

        public String getGm_secondary_5() {
            return gm_secondary_5;
        }

        public void setGm_secondary_5(String gm_secondary_5) {
            this.gm_secondary_5 = gm_secondary_5;
        }

        public String getGm_secondary_6() {
            return gm_secondary_6;
        }

        public void setGm_secondary_6(String gm_secondary_6) {
            this.gm_secondary_6 = gm_secondary_6;
        }

        public String getGm_secondary_7() {
            return gm_secondary_7;
        }

        public void setGm_secondary_7(String gm_secondary_7) {
            this.gm_secondary_7 = gm_secondary_7;
        }

        public String getGm_other_1() {
            return gm_other_1;
        }

        public void setGm_other_1(String gm_other_1) {
            this.gm_other_1 = gm_other_1;
        }

        public String getGm_other_2() {
            return gm_other_2;
        }

        public void setGm_other_2(String gm_other_2) {
            this.gm_other_2 = gm_other_2;
        }

        public String getGm_other_3() {
            return gm_other_3;
        }

        public void setGm_other_3(String gm_other_3) {
            this.gm_other_3 = gm_other_3;
        }

        public String getGm_other_4() {
            return gm_other_4;
        }

        public void setGm_other_4(String gm_other_4) {
            this.gm_other_4 = gm_other_4;
        }

        public String getGm_other_5() {
            return gm_other_5;
        }

        public void setGm_other_5(String gm_other_5) {
            this.gm_other_5 = gm_other_5;
        }
    }

    /**
     * Single-choice dialog for the exercise kind, filled from the exercise_kind table. Besides
     * setting the kind, choosing id 4, 5 or 6 locks the primary muscle to cardio, and choosing
     * another kind afterwards unlocks and clears it. onDestroy then refreshes the save button and
     * the body pictures.
     */
    public static class ConstructorRadioBoxFragmentKind extends DialogFragment {

        private Context context;
        private Display display;
        private TextView external_textView;
        private FloatingActionButton fb;
        private TextView primaryTextView;
        TextView ex_cons_txt_main;
        private ImageView ifront;
        private ImageView iback;
        private View.OnClickListener primaryListener;

        /**
         * The views and context are stored in plain fields and the argument bundle stays empty, so
         * everything the dialog touches comes from this call.
         */
        public static ConstructorRadioBoxFragmentKind newInstance(Context context, TextView external_textView, FloatingActionButton fb, TextView primaryTextView, View.OnClickListener primaryListener, ImageView ifront, ImageView iback, TextView ex_cons_txt_main) {
            ConstructorRadioBoxFragmentKind frag = new ConstructorRadioBoxFragmentKind();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.context = context;
            frag.external_textView = external_textView;
            frag.fb = fb;
            frag.primaryTextView = primaryTextView;
            frag.primaryListener = primaryListener;
            frag.ifront = ifront;
            frag.iback = iback;
            frag.ex_cons_txt_main = ex_cons_txt_main;

                return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The title comes from select_kind; onStart sets it once more after sizing the window.
            Dialog d = super.onCreateDialog(savedInstanceState);

            d.setTitle(getString(R.string.select_kind));
            return d;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();

            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The window width is 90 percent of the display width, truncated to an int, so a
                // 1080 pixel display gives 972; the height wraps the content.
                int dialog_width = (int) (((double) (size.x)) * 0.9);
                d.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                d.setTitle(getString(R.string.select_kind));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
        }

        /**
         * Runs after dismissal, when the choice is already in exerciseItem and the shared sets, so
         * the activity's save button and pictures reflect it. Cancelling without a choice still
         * runs both calls.
         */
        @Override
        public void onDestroy() {

            super.onDestroy();
            checkField(fb);
            painting_body(context, ifront, iback);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            // Gives the dialog window the rounded background drawable.
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.ex_cons_radio_group);
            TextView button_cancel = (TextView)v.findViewById(R.id.ex_cons_button_cancel);

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The rows are read from the database on the UI thread each time the view is created.
            ArrayList<RadioItem> al_list = getRadioList();

            // Radio circles are tinted grey when unchecked and white when checked, through a
            // two-state colour list.
            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked }, // unchecked
                    new int[] { android.R.attr.state_checked }  // checked
            };

            int[] colors = new int[] {
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            // One button per row, tagged with its RadioItem so the change listener can read the id
            // and label back from the checked view.
            for (int i = 0; i < al_list.size(); i++) {
                RadioButton rbtn = new RadioButton(context); //dynamically creating RadioButton and adding to RadioGroup.
                RadioItem ri = al_list.get(i);

                rbtn.setTag(ri);
                rbtn.setText(ri.name);
                rbtn.setTextColor(Color.WHITE);
                rbtn.setButtonTintList(myList);

                // 8dp vertical padding converted to px
                int dp_padding = 8;
                // Converts dp to px and rounds by adding 0.5 before truncating. Density 2.75 gives
                // 8 * 2.75 + 0.5 = 22.5, so 22 px; density 3 gives 24.5, so 24 px.
                int px_padding = (int) (dp_padding * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
                rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbtn.setPadding(0, px_padding, 0, px_padding);

                radioGroup.addView(rbtn);
            }


            // Picking a button both records the choice and closes the dialog, so there is no
            // separate confirm step.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // RadioGroup gives ids to the buttons added without one, so the checked id
                    // finds the button and, through its tag, the item.
                    View radioButton = group.findViewById(checkedId);
                    RadioItem ri = (RadioItem) radioButton.getTag();
                    String id = ri.id;
                    String name = ri.name;

                    external_textView.setText(name);
                    external_textView.setTextColor(Color.WHITE);
                    // Sets exerciseItem.kind directly; the kind TextView's tag is left unchanged.
                    exerciseItem.kind = id;

                    // Cardio kinds fix the primary muscle to cardio and lock its selection
                    if (id.equals("4") || id.equals("5") || id.equals("6")){

                        // Removing the listeners from both primary views stops the primary dialog
                        // from opening while the cardio item is forced.
                        primaryTextView.setOnClickListener(null);
                        primaryTextView.setText(getString(R.string.cardio));
                        primaryTextView.setTextColor(getResources().getColor(R.color.gm_primary_color));
                        ex_cons_txt_main.setOnClickListener(null);
                        exerciseItem.gm = "40";
                        exerciseItem.gm_id = "40";
                        exerciseItem.gm_primary = "cardio";
                        // The cardio item uses "40" as id, parent and picture, and "cardio" as its
                        // label and muscle name. painting_body therefore reds the cardio paths,
                        // and the saved row gets gm 40, gm_id 40 and gm_primary cardio. "40" is
                        // also in the fixed exclusion lists of the muscle queries.
                        ConstructorRadioBoxFragmentPrimary.RadioItemPrimary ri_other = new ConstructorRadioBoxFragmentPrimary.RadioItemPrimary("40", "cardio", "40", "cardio", "40");

                        // Both primary sets are replaced so that the object set and the id set
                        // stay in step. The id also lets the secondary and other dialogs exclude
                        // it.
                        primaryObjectChecked.clear();
                        primaryObjectChecked.add(ri_other);
                        primarySetChecked.clear();
                        primarySetChecked.add("40");
                        cardio = 1;
                    }
                    // Leaving a cardio kind resets the primary muscle and unlocks its selection
                    else if (((primaryObjectChecked.size()) > 0) && (cardio == 1)) {

                        // Reached when a non-cardio kind follows a cardio one that is still
                        // locked. The listeners come back and the forced primary is cleared, so
                        // checkField hides the save button until a new primary is picked. For
                        // example, kind 5 then kind 1 sets cardio to 1, then takes this branch and
                        // resets it to 0.
                        primaryTextView.setOnClickListener(primaryListener);
                        ex_cons_txt_main.setOnClickListener(primaryListener);
                        primaryTextView.setText(getString(R.string.check));
                        primaryTextView.setTextColor(Color.LTGRAY);
                        exerciseItem.gm = "";
                        exerciseItem.gm_id = "";
                        exerciseItem.gm_primary = "";

                        primaryObjectChecked.clear();

                        primarySetChecked.clear();

                        cardio = 0;

                    }
                    else{
                        // A non-cardio kind with no lock to undo; a primary chosen by hand stays
                        // as it is.
                        cardio = 0;
                    }

                    // dismiss leads to onDestroy, which repaints the pictures and rechecks the
                    // save button.
                    dismiss();
                }

            });

            // The content layout gets a fixed width of 90 percent of the activity's stored display
            // width, and the scroll view wraps its content so a short list leaves no empty space.
            ConstraintLayout construct = (ConstraintLayout)v.findViewById(R.id.equip_filter_layout);
            int construct_new_width = (int)(ExerciseConstructor.display_width*0.9);
            construct.setMinWidth(construct_new_width);
            construct.setMaxWidth(construct_new_width);

            ScrollView sv = (ScrollView)v.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams params = sv.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sv.setLayoutParams(params);

        }

        /**
         * Returns one RadioItem per exercise_kind row, in descending description_en order. Each
         * item is labelled from the string resource named ex_kind_ plus the row id.
         */
        private ArrayList<RadioItem> getRadioList(){

            ArrayList<RadioItem> al_list = new ArrayList<>();

            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            // The handle is closed together with the cursor before the list is returned.
            SQLiteDatabase db_read = databaseHelper.getWritableDatabase();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String language_extend = sp.getString("SELECTED_LANGUAGE", "EN");

            Objects.requireNonNull(language_extend);

            language_extend = language_extend.toLowerCase();
            String query_RL = "";

            Cursor cursor;

            query_RL = "SELECT _id, description_en FROM exercise_kind ORDER BY description_en DESC;";

            cursor = db_read.rawQuery(query_RL, null);

            // The cursor starts before the first row, so calling moveToNext at the top of each
            // pass visits rows 0 to count minus 1.
            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToNext();

                String id = cursor.getString(0);
                // getIdentifier returns 0 when no string has that name, and getString(0) then
                // throws Resources.NotFoundException, so each kind row needs a matching ex_kind_
                // string.
                String translated = getResources().getString(getResources().getIdentifier("ex_kind_"+cursor.getString(0), "string", context.getPackageName()));


                al_list.add(new RadioItem(
                        id,
                        translated
                ));

            }

            cursor.close();
            db_read.close();
            return al_list;

        }

        /**
         * Id and translated label pair, carried as a radio button's tag.
         */
        private class RadioItem{

            RadioItem(String id, String name){

                this.id = id;
                this.name = name;

            }
            String id;
            String name;
        }
    }

    /**
     * Single-choice dialog for the exercise type, built from the type values found in existing
     * exercise rows. It stores the English and Russian type text in exerciseItem and tags the type
     * view with "1" or "2".
     */
    public static class ConstructorRadioBoxFragmentType extends DialogFragment {

        private Context context;
        private Display display;
        private TextView external_textView;
        private FloatingActionButton fb;

        /**
         * Wired through plain fields like the kind dialog; no picture views are passed, because a
         * type change does not recolour the body.
         */
        public static ConstructorRadioBoxFragmentType newInstance(Context context, TextView external_textView, FloatingActionButton fb) {

            ConstructorRadioBoxFragmentType frag = new ConstructorRadioBoxFragmentType();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.context = context;
            frag.external_textView = external_textView;
            frag.fb = fb;
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dialog_width = (int) (((double) (size.x)) * 0.9);
                d.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                d.setTitle(getString(R.string.select_type));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
        }

        /**
         * Only the save button depends on the type, so onDestroy rechecks it without repainting.
         */
        @Override
        public void onDestroy() {

            super.onDestroy();
            checkField(fb);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.ex_cons_radio_group);
            TextView button_cancel = (TextView)v.findViewById(R.id.ex_cons_button_cancel);

            // The width is fixed from the activity's stored display width, and the scroll view
            // wraps its content.
            ConstraintLayout construct = (ConstraintLayout)v.findViewById(R.id.equip_filter_layout);
            int construct_new_width = (int)(ExerciseConstructor.display_width*0.9);
            construct.setMinWidth(construct_new_width);
            construct.setMaxWidth(construct_new_width);

            ScrollView sv = (ScrollView)v.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams params = sv.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            sv.setLayoutParams(params);

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<RadioItem> al_list = getRadioList();

            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked }, // unchecked
                    new int[] { android.R.attr.state_checked }  // checked
            };

            int[] colors = new int[] {
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < al_list.size(); i++) {
                RadioButton rbtn = new RadioButton(context); //dynamically creating RadioButton and adding to RadioGroup.
                RadioItem ri = al_list.get(i);

                rbtn.setTag(ri);
                rbtn.setText(ri.name);
                rbtn.setTextColor(Color.WHITE);
                rbtn.setButtonTintList(myList);

                // 8dp vertical padding converted to px
                int dp_padding = 8;
                int px_padding = (int) (dp_padding * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
                rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbtn.setPadding(0, px_padding, 0, px_padding);

                radioGroup.addView(rbtn);
            }


            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    RadioItem ri = (RadioItem) radioButton.getTag();

                    String id = ri.id;
                    String name = ri.name;

                    external_textView.setText(name);
                    external_textView.setTextColor(Color.WHITE);
                    // The tag holds "1" or "2", so saveExerciseItem can map it back to the same
                    // strings.
                    external_textView.setTag(id);

                    // Id "1" becomes Isolation and any other id becomes Compound, each with the
                    // Russian text saved in type_ru.
                    if (id != null){
                        if (id.equals("1")){
                            exerciseItem.type = "Isolation";
                            exerciseItem.type_ru = "Изолированное";
                        }else{
                            exerciseItem.type = "Compound";
                            exerciseItem.type_ru = "Составное";
                        }
                    }

                    dismiss();
                }
            });

        }

        /**
         * Builds the choices from the distinct type values in the exercise table, skipping rows
         * whose type_ru is null or empty, in ascending type order.
         */
        private ArrayList<RadioItem> getRadioList(){

            ArrayList<RadioItem> al_list = new ArrayList<>();

            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            SQLiteDatabase db_read = databaseHelper.getWritableDatabase();


            String query_type = "SELECT distinct type FROM exercise where type_ru not null and type_ru <> '' ORDER BY type;";

            Cursor cursor = db_read.rawQuery(query_type, null);

            // The running counter gives ids "1", "2" and so on, which the Isolation test below
            // then replaces.
            int int_id = 0;

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToNext();
                String type = cursor.getString(0);
                int_id++;
                String id = String.valueOf(int_id);

                // Skips rows whose type text is empty.
                if (type.equals("") || (id.equals(""))){
                    continue;
                }

                // The label is the string resource named after the lowercased type, so Isolation
                // looks up isolation. A missing resource makes getString throw
                // Resources.NotFoundException.
                String translated = getResources().getString(getResources().getIdentifier(type.toLowerCase(), "string", context.getPackageName()));

                // "1" marks isolation, "2" compound
                if (type.equals("Isolation")) {
                    id = "1";
                }else{
                    id = "2";
                }

                al_list.add(new RadioItem(
                        id,
                        translated
                ));

            }

            cursor.close();
            db_read.close();
            return al_list;

        }

        /**
         * Id and label pair, carried as a radio button's tag.
         */
        private class RadioItem{

            RadioItem(String id, String name){

                this.id = id;
                this.name = name;

            }
            String id;
            String name;
        }
    }


    /**
     * Single-choice dialog for the equipment, filled from the equipments table. A choice sets
     * exerciseItem.equipment_1_id and the text of the equip view.
     */
    public static class ConstructorRadioBoxFragmentEquip extends DialogFragment {

        private Context context;
        private Display display;
        private TextView external_textView;
        private FloatingActionButton fb;

        public static ConstructorRadioBoxFragmentEquip newInstance(Context context, TextView external_textView, FloatingActionButton fb) {

            ConstructorRadioBoxFragmentEquip frag = new ConstructorRadioBoxFragmentEquip();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.context = context;
            frag.external_textView = external_textView;
            frag.fb = fb;
            return frag;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dialog_width = (int) (((double) (size.x)) * 0.9);
                d.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                d.setTitle(getString(R.string.select_equip));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            checkField(fb);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.ex_cons_radio_group);
            TextView button_cancel = (TextView)v.findViewById(R.id.ex_cons_button_cancel);

            ConstraintLayout construct = (ConstraintLayout)v.findViewById(R.id.equip_filter_layout);
            int construct_new_width = (int)(ExerciseConstructor.display_width*0.9);
            // The scroll view gets 60 percent of the stored display height, so 1920 pixels gives
            // 1152 and a long equipment list scrolls inside the dialog.
            int construct_new_height = (int)(ExerciseConstructor.display_height*0.6);
            construct.setMinWidth(construct_new_width);
            construct.setMaxWidth(construct_new_width);

            ScrollView sv = (ScrollView)v.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams params = sv.getLayoutParams();
            params.height = construct_new_height;
            sv.setLayoutParams(params);

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<RadioItemEquip> al_list = getRadioList();

            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked }, // unchecked
                    new int[] { android.R.attr.state_checked }  // checked
            };

            int[] colors = new int[] {
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < al_list.size(); i++) {
                RadioButton rbtn = new RadioButton(context); //dynamically creating RadioButton and adding to RadioGroup.
                RadioItemEquip ri = al_list.get(i);

                rbtn.setTag(ri);
                rbtn.setText(ri.name);
                rbtn.setTextColor(Color.WHITE);
                rbtn.setButtonTintList(myList);

                // 8dp vertical padding converted to px
                int dp_padding = 8;
                int px_padding = (int) (dp_padding * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
                rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbtn.setPadding(0, px_padding, 0, px_padding);

                radioGroup.addView(rbtn);
            }


            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    RadioItemEquip ri = (RadioItemEquip) radioButton.getTag();

                    String id = ri.id;
                    String name = ri.name;

                    external_textView.setText(name);
                    external_textView.setTextColor(Color.WHITE);
                    // Only the item field changes; the equip view keeps the tag "1" set in
                    // onCreate.
                    exerciseItem.equipment_1_id = id;

                    dismiss();
                }
            });

        }

        /**
         * Returns the equipment rows labelled from string resources named ex_equip_ plus eq_id.
         * The language only decides which description column sets the order.
         */
        private ArrayList<RadioItemEquip> getRadioList(){

            ArrayList<RadioItemEquip> al_list = new ArrayList<>();

            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            SQLiteDatabase db_read = databaseHelper.getWritableDatabase();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String language_extend = sp.getString("SELECTED_LANGUAGE", "EN");

            Objects.requireNonNull(language_extend);

            language_extend = language_extend.toLowerCase();

            String query_RL = "";

            Cursor cursor;

            // A lowercased preference of "ru" sorts by the Russian description and anything else
            // by the English one; the default "EN" becomes "en".
            if(language_extend.equals("ru")){
                query_RL = "SELECT eq_id, eq_desc_ru FROM equipments ORDER BY eq_desc_ru;";
            } else {
                query_RL = "SELECT eq_id, eq_desc_en FROM equipments ORDER BY eq_desc_en;";
            }

            cursor = db_read.rawQuery(query_RL, null);

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToNext();

                String id = cursor.getString(0);

                String translated = getResources().getString(getResources().getIdentifier("ex_equip_"+id, "string", context.getPackageName()));


                al_list.add(new RadioItemEquip(
                        id,
                        translated
                ));

            }

            cursor.close();
            db_read.close();
            return al_list;

        }

        /**
         * Equipment id and label pair, carried as a radio button's tag.
         */
        private class RadioItemEquip{

            RadioItemEquip(String id, String name){

                this.id = id;
                this.name = name;

            }
            String id;
            String name;
        }
    }

    /**
     * Single-choice dialog for the primary muscle group. It lists gm rows that have a parent and
     * are not already chosen as secondary or other. The pick replaces the single committed primary
     * and writes gm, gm_id and gm_primary into exerciseItem.
     */
    public static class ConstructorRadioBoxFragmentPrimary extends DialogFragment {

        private Context context;
        private Display display;
        private TextView external_textView;
        private FloatingActionButton fb;
        private ImageView ifront;
        private ImageView iback;

        public static ConstructorRadioBoxFragmentPrimary newInstance(Context context, TextView external_textView, ImageView ifront, ImageView iback, FloatingActionButton fb) {
            ConstructorRadioBoxFragmentPrimary frag = new ConstructorRadioBoxFragmentPrimary();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.context = context;
            frag.external_textView = external_textView;
            frag.ifront = ifront;
            frag.iback = iback;
            frag.fb = fb;
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog d = super.onCreateDialog(savedInstanceState);

            return d;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dialog_width = (int) (((double) (size.x)) * 0.9);

                d.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                d.setTitle(getString(R.string.select_primary));
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // onCreateView runs before onStart, so the 90 by 90 percent window set here is
            // replaced by onStart's 90 percent width with a wrapping height.
            Dialog d = getDialog();
            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dialog_width = (int) (((double) (size.x)) * 0.9);
                int dialog_height = (int) (((double) (size.y)) * 0.9);

                d.getWindow().setLayout(dialog_width, dialog_height);
                d.setTitle(getString(R.string.select_primary));
            }

            return inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
        }

        @Override
        public void onDestroy() {

            super.onDestroy();
            // Repaints before rechecking the button, the reverse of the kind dialog's order; the
            // two calls touch different views, so the order does not change the result.
            painting_body(context, ifront, iback);
            checkField(fb);

        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.ex_cons_radio_group);
            TextView button_cancel = (TextView)v.findViewById(R.id.ex_cons_button_cancel);

            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<RadioItemPrimary> al_list = getRadioList();

            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked }, // unchecked
                    new int[] { android.R.attr.state_checked }  // checked
            };

            int[] colors = new int[] {
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < al_list.size(); i++) {
                RadioButton rbtn = new RadioButton(context); //dynamically creating RadioButton and adding to RadioGroup.
                RadioItemPrimary ri = al_list.get(i);

                rbtn.setTag(ri);
                rbtn.setText(ri.name);
                rbtn.setTextColor(Color.WHITE);

                rbtn.setButtonTintList(myList);

                // 8dp vertical padding converted to px
                int dp_padding = 8;
                int px_padding = (int) (dp_padding * this.getContext().getResources().getDisplayMetrics().density + 0.5f);
                rbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rbtn.setPadding(0, px_padding, 0, px_padding);

                radioGroup.addView(rbtn);
            }

            // Selecting a button commits at once: the view text, both primary sets and the item
            // fields are replaced, and the dialog closes.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    RadioItemPrimary ri = (RadioItemPrimary) radioButton.getTag();

                    String name = ri.name;
                    String id = ri.id;

                    external_textView.setText(name);
                    external_textView.setTextColor(getResources().getColor(R.color.gm_primary_color));
                    // The view's tag holds parent_gm_id.
                    external_textView.setTag(ri.parent_gm_id);

                    // Clearing first keeps at most one primary. The chosen id is then excluded
                    // from the secondary and other lists the next time they open.
                    primarySetChecked.clear();
                    primarySetChecked.add(id);

                    primaryObjectChecked.clear();
                    primaryObjectChecked.add(ri);

                    String gm_primary = "";
                    String gm_id = "";
                    String gm = "";

                    // The loop runs over the single item just added, copying parent_gm_id to gm,
                    // id to gm_id and muscle_name to gm_primary.
                    for (RadioItemPrimary ri1 : primaryObjectChecked) {
                        gm = ri1.parent_gm_id;
                        gm_id = ri1.id;
                        gm_primary = ri1.muscle_name;
                    }

                    exerciseItem.gm = gm;
                    exerciseItem.gm_id = gm_id;
                    exerciseItem.gm_primary = gm_primary;

                    dismiss();

                }
            });

            ConstraintLayout construct = (ConstraintLayout)v.findViewById(R.id.equip_filter_layout);
            int construct_new_width = (int)(ExerciseConstructor.display_width*0.9);
            int construct_new_height = (int)(ExerciseConstructor.display_height*0.6);

            construct.setMinWidth(construct_new_width);
            construct.setMaxWidth(construct_new_width);

            ScrollView sv = (ScrollView)v.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams params = sv.getLayoutParams();
            params.height = construct_new_height;
            sv.setLayoutParams(params);

        }

        /**
         * Lists primary candidates after appending the ids of the committed secondary and other
         * picks to the fixed exclusion list.
         */
        private ArrayList<RadioItemPrimary> getRadioList(){

            ArrayList<RadioItemPrimary> al_list = new ArrayList<>();

            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            SQLiteDatabase db_read = databaseHelper.getWritableDatabase();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String language_extend = sp.getString("SELECTED_LANGUAGE", "EN");

            Objects.requireNonNull(language_extend);

            language_extend = language_extend.toLowerCase();

            // Always excluded muscle group ids, plus those already picked as secondary or other
            String exclusions_to_select = "26,30,2,14,31,40";

            // Ids are appended with commas, so secondary {"7"} and other {"9"} extend the list to
            // 26,30,2,14,31,40,7,9 inside the NOT IN clause.
            for (String s: secondarySetChecked) {
                if (exclusions_to_select.isEmpty()){
                    exclusions_to_select = s;
                }else{
                    exclusions_to_select = exclusions_to_select+ ","+s;
                }
            }

            for (String s: otherSetChecked) {
                if (exclusions_to_select.isEmpty()){
                    exclusions_to_select = s;
                }else{
                    exclusions_to_select = exclusions_to_select+ ","+s;
                }
            }

            String query_RL = "";

            Cursor cursor;

            // Either branch selects rows whose parent_gm_id is not 0 and whose _id is outside the
            // list, ordered by gm_description_ru.
            if(language_extend.equals("ru")) {
                query_RL = "SELECT _id, gm_picture, muscle_name, parent_gm_id FROM gm WHERE parent_gm_id <> 0 AND _id NOT IN (" + exclusions_to_select + ") ORDER BY gm_description_ru;";
            } else {
                query_RL = "SELECT _id, gm_picture, muscle_name, parent_gm_id FROM gm WHERE parent_gm_id <> 0 AND _id NOT IN (" + exclusions_to_select + ") ORDER BY gm_description_ru;";
            }



            cursor = db_read.rawQuery(query_RL, null);

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToNext();

                String id = cursor.getString(0);
                String pic_name = cursor.getString(1);
                String muscle_name = cursor.getString(2);
                String parent_gm_id = cursor.getString(3);

                // Labels come from the string resource named by muscle_name, and painting_body
                // uses the same name to find the vector paths.
                String name = getResources().getString(getResources().getIdentifier(muscle_name, "string", context.getPackageName()));



                al_list.add(new RadioItemPrimary(
                        id,
                        name,
                        pic_name,
                        muscle_name,
                        parent_gm_id

                ));


            }

            cursor.close();
            db_read.close();
            return al_list;

        }

        /**
         * Static, so the kind dialog can build the cardio item. It keeps Object's equals, so two
         * items with the same id are different set members; each add comes after a clear, so the
         * set still holds at most one.
         */
        private static class RadioItemPrimary{

            RadioItemPrimary(String id, String name, String pic_name, String muscle_name, String parent_gm_id){

                this.id = id;
                this.pic_name = pic_name;
                this.muscle_name = muscle_name;
                this.name = name;
                this.parent_gm_id = parent_gm_id;

            }
            String id;
            String name;
            String pic_name;
            String muscle_name;
            String parent_gm_id;
        }
    }

    /**
     * Multi-choice dialog for up to seven secondary muscle groups. Ticks edit a working copy of
     * the committed ids; Save commits it and rebuilds the item set, while Cancel drops it. Whether
     * or not anything was saved, onDestroy writes the summary text, repaints, fills gm_secondary_1
     * to 7 and rechecks the save button.
     */
    public static class ConstructorCheckBoxSecondary extends DialogFragment {

        private Context context;
        private Display display;
        private TextView external_textview;
        private ImageView ifront;
        private ImageView iback;
        /**
         * Rows loaded for this dialog; Save picks the committed items from here by id.
         */
        ArrayList<SecondaryItem> primaryList;
        ListView listView;
        private FloatingActionButton fb;

        private ConstructorCheckAdapter constructorCheckAdapter;

        public static ConstructorCheckBoxSecondary newInstance(Context context, TextView external_textview, ImageView ifront, ImageView iback, FloatingActionButton fb) {
            ConstructorCheckBoxSecondary frag = new ConstructorCheckBoxSecondary();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.context = context;
            frag.external_textview = external_textview;
            frag.ifront = ifront;
            frag.iback = iback;
            frag.fb = fb;
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dialog_width = (int) (((double) (size.x)) * 0.9);
                d.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                d.setTitle(getString(R.string.select_secondary));
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ex_constructor_check, container);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            String msg = "";

            // The summary shows the first name as stored and the rest lowercased after a comma, so
            // items named A and B show as "A, b". HashSet order decides which name comes first.
            for (SecondaryItem s: secondaryObjectChecked) {
                if (msg.isEmpty()){
                    msg = s.name;
                }else{
                    msg =  msg+ ", " +s.name.toLowerCase();
                }


            }


            // With no items, the view shows the placeholder check string in grey.
            if (msg.isEmpty()){
                msg = getString(R.string.check);
                external_textview.setTextColor(Color.LTGRAY);

            }else{
                external_textview.setTextColor(getResources().getColor(R.color.gm_secondary_color));

            }

            external_textview.setText(msg);
            painting_body(context, ifront, iback);


            String gm_secondary_1 = "";
            String gm_secondary_2 = "";
            String gm_secondary_3 = "";
            String gm_secondary_4 = "";
            String gm_secondary_5 = "";
            String gm_secondary_6 = "";
            String gm_secondary_7 = "";
            int gm_secondary_count = 0;

            // The slots are refilled from scratch, so an item that was removed leaves no stale
            // name behind; the set's iteration order decides the slot positions.
            for (SecondaryItem ri : secondaryObjectChecked) {
                gm_secondary_count = gm_secondary_count+1;
                if (gm_secondary_count == 1) { gm_secondary_1 = ri.muscle_name; }
                if (gm_secondary_count == 2) { gm_secondary_2 = ri.muscle_name; }
                if (gm_secondary_count == 3) { gm_secondary_3 = ri.muscle_name; }
                if (gm_secondary_count == 4) { gm_secondary_4 = ri.muscle_name; }
                if (gm_secondary_count == 5) { gm_secondary_5 = ri.muscle_name; }
                if (gm_secondary_count == 6) { gm_secondary_6 = ri.muscle_name; }
                if (gm_secondary_count == 7) { gm_secondary_7 = ri.muscle_name; }
            }

            exerciseItem.gm_secondary_1 = gm_secondary_1;
            exerciseItem.gm_secondary_2 = gm_secondary_2;
            exerciseItem.gm_secondary_3 = gm_secondary_3;
            exerciseItem.gm_secondary_4 = gm_secondary_4;
            exerciseItem.gm_secondary_5 = gm_secondary_5;
            exerciseItem.gm_secondary_6 = gm_secondary_6;
            exerciseItem.gm_secondary_7 = gm_secondary_7;

            // Secondary picks are not among the required fields, so this repeats the decision with
            // the current item.
            checkField(fb);
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            listView = (ListView)v.findViewById(R.id.ex_cons_list);

            ConstraintLayout construct = (ConstraintLayout)v.findViewById(R.id.equip_filter_layout);
            int construct_new_width = (int)(ExerciseConstructor.display_width*0.9);
            int construct_new_height = (int)(ExerciseConstructor.display_height*0.6);
            construct.setMinWidth(construct_new_width);
            construct.setMaxWidth(construct_new_width);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = construct_new_height;
            listView.setLayoutParams(params);
            // The list is loaded first and the working copy is then seeded from the committed ids,
            // so previously saved items show ticked when the adapter binds them.
            primaryList = getPrimaryItem();
            secondarySetCheckedNew = new HashSet<>(secondarySetChecked);

            constructorCheckAdapter = new ConstructorCheckAdapter(context, primaryList);

            listView.setAdapter(constructorCheckAdapter);


            TextView button_save = (TextView)v.findViewById(R.id.ex_cons_button_save);
            TextView button_cancel = (TextView)v.findViewById(R.id.ex_cons_button_cancel);

            // Cancel empties the working copy and leaves the committed set and items untouched, so
            // onDestroy redraws the previous selection.
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondarySetCheckedNew = new HashSet<>();
                    dismiss();
                }
            });

            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The working set becomes the committed set, and a new empty set takes its
                    // place, so later ticks cannot change the committed set through a shared
                    // reference.
                    secondarySetChecked = secondarySetCheckedNew;
                    secondarySetCheckedNew = new HashSet<>();
                    // Items are rebuilt from this dialog's loaded list; a committed id that is not
                    // in the list gets no item.
                    secondaryObjectChecked.clear();
                    for (int i = 0; i < primaryList.size(); i++) {
                        if (secondarySetChecked.contains(primaryList.get(i)._id)) {
                            secondaryObjectChecked.add(primaryList.get(i));
                        }
                    }
                    dismiss();
                }
            });

        }

        /**
         * Lists secondary candidates: every gm row, top-level ones included, except the fixed ids
         * and the committed primary and other ids, ordered by gm_description_en.
         */
        private ArrayList<SecondaryItem> getPrimaryItem(){

            ArrayList<SecondaryItem> al_list = new ArrayList<>();

            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            SQLiteDatabase db_read = databaseHelper.getWritableDatabase();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String language_extend = sp.getString("SELECTED_LANGUAGE", "EN");

            language_extend = language_extend.toLowerCase();

            // Always excluded muscle group ids, plus those already picked as primary or other
            String exclusions_to_select = "26,30,2,14,31,40";

            for (String s: primarySetChecked) {
                if (exclusions_to_select.isEmpty()){
                    exclusions_to_select = s;
                }else{
                    exclusions_to_select = exclusions_to_select+ ","+s;
                }
            }

            for (String s: otherSetChecked) {
                if (exclusions_to_select.isEmpty()){
                    exclusions_to_select = s;
                }else{
                    exclusions_to_select = exclusions_to_select+ ","+s;
                }
            }

            String query_RL = "";

            Cursor cursor;

            query_RL = "SELECT _id, gm_picture, muscle_name FROM gm WHERE _id NOT IN (" + exclusions_to_select + ") ORDER BY gm_description_en;";

            cursor = db_read.rawQuery(query_RL, null);

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToNext();

                String _id = cursor.getString(0);
                String pic_name = cursor.getString(1);
                String muscle_name = cursor.getString(2);

                String name = getResources().getString(getResources().getIdentifier(muscle_name, "string", context.getPackageName()));

                al_list.add(new SecondaryItem(_id, name, pic_name, muscle_name));

            }

            cursor.close();
            db_read.close();
            return al_list;

        }


        /**
         * Adapter over the loaded items that binds each row's checkbox to the working set
         * secondarySetCheckedNew.
         */
        private class ConstructorCheckAdapter extends BaseAdapter {

            Context context;
            LayoutInflater lInflater;
            ArrayList<SecondaryItem> listItems;

            ConstructorCheckAdapter(Context context, ArrayList<SecondaryItem> listItems) {
                lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.listItems = listItems;
                this.context = context;
            }

            @Override
            public int getCount() {
                return listItems.size();
            }

            @Override
            public Object getItem(int position) {
                return listItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Rows are recycled, so a reused view gets a new listener for its new item before its
             * checked state is set from the working set.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = lInflater.inflate(R.layout.fragment_ex_cons_check_item, parent, false);
                }

                final SecondaryItem secondaryItem = listItems.get(position);
                final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.equip_checkbox);
                checkBox.setTag(secondaryItem);

                checkBox.setText(secondaryItem.name);

                // Attached before the setChecked below, so syncing the state fires this item's
                // listener. That call re-adds an id already in the set or removes one already
                // absent, leaving the set unchanged.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // An id already in the set may be re-added, while a new one is
                            // accepted only while fewer than seven are held. With seven ticked, an
                            // eighth shows the limit toast and is unticked; this fires the
                            // listener again with false, which removes nothing.
                            if (secondarySetCheckedNew.contains(secondaryItem._id) || secondarySetCheckedNew.size() < 7){
                                secondarySetCheckedNew.add(secondaryItem._id);
                            }else{
                                Toast.makeText(context, getString(R.string.limit), Toast.LENGTH_SHORT).show();
                                buttonView.setChecked(false);
                            }
                        } else {
                            secondarySetCheckedNew.remove(secondaryItem._id);
                        }
                    }
                });

                // ensure state as some list items may be repeatedly re-used
                if (secondarySetCheckedNew.contains(secondaryItem._id)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);

                }

                return convertView;
            }

        }

        /**
         * One gm row as listed: _id for the sets, name for display, and muscle_name for the paths
         * and gm columns.
         */
        private class SecondaryItem{

            SecondaryItem(String _id, String name, String pic_name, String muscle_name){

                this._id = _id;
                this.pic_name = pic_name;
                this.muscle_name = muscle_name;
                this.name = name;

            }
            String _id;
            String name;
            String pic_name;
            String muscle_name;

            /**
             * Two items are equal when their _id strings match; null is never equal.
             */
            @Override
            public boolean equals(Object object) {
                boolean result = false;
                if (object != null) {
                    SecondaryItem secondaryItem = (SecondaryItem) object;
                    result = this._id.equals(secondaryItem._id);
                }
                return result;
            }
        }



    }

    /**
     * Multi-choice dialog for up to five other muscle groups. It follows the secondary dialog,
     * working on otherSetChecked, otherSetCheckedNew and otherObjectChecked and filling gm_other_1
     * to 5.
     */
    public static class ConstructorCheckBoxOther extends DialogFragment {

        private Context context;
        private Display display;
        private TextView external_textview;
        private ImageView ifront;
        private ImageView iback;
        private ArrayList<OtherItem> otherList;
        private ListView listView;
        private FloatingActionButton fb;
        private ConstraintLayout dialog_layout;

        public static ConstructorCheckBoxOther newInstance(Context context, TextView external_textview, ImageView ifront, ImageView iback, FloatingActionButton fb) {
            ConstructorCheckBoxOther frag = new ConstructorCheckBoxOther();
            Bundle args = new Bundle();
            frag.setArguments(args);
            frag.context = context;
            frag.external_textview = external_textview;
            frag.ifront = ifront;
            frag.iback = iback;
            frag.fb = fb;
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog d = getDialog();
            if (d != null) {
                Objects.requireNonNull(d.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = d.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int dialog_width = (int) (((double) (size.x)) * 0.9);
                d.getWindow().setLayout(dialog_width, ViewGroup.LayoutParams.WRAP_CONTENT);
                d.setTitle(getString(R.string.select_other));
            }

        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_ex_constructor_check, container);
        }

        /**
         * Builds the same comma summary as the secondary dialog, coloured with gm_other_color when
         * it is not empty and shown as the grey placeholder when it is.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            String msg = "";

            for (OtherItem s: otherObjectChecked) {
                if (msg.isEmpty()){
                    msg = s.name;
                }else{
                    msg =  msg+ ", " +s.name.toLowerCase();
                }


            }


            if (msg.isEmpty()){
                msg = getString(R.string.check);
                external_textview.setTextColor(Color.LTGRAY);

            }else{
                external_textview.setTextColor(getResources().getColor(R.color.gm_other_color));

            }

            external_textview.setText(msg);
            painting_body(context, ifront, iback);

            String gm_other_1 = "";
            String gm_other_2 = "";
            String gm_other_3 = "";
            String gm_other_4 = "";
            String gm_other_5 = "";
            int gm_other_count = 0;


            // Up to five names fill gm_other_1 to 5 in set order, and empty slots are reset to
            // empty strings so that removed picks disappear.
            for (OtherItem ri : otherObjectChecked) {
                gm_other_count = gm_other_count+1;
                if (gm_other_count == 1) { gm_other_1 = ri.muscle_name; }
                if (gm_other_count == 2) { gm_other_2 = ri.muscle_name; }
                if (gm_other_count == 3) { gm_other_3 = ri.muscle_name; }
                if (gm_other_count == 4) { gm_other_4 = ri.muscle_name; }
                if (gm_other_count == 5) { gm_other_5 = ri.muscle_name; }
            }

            exerciseItem.gm_other_1 = gm_other_1;
            exerciseItem.gm_other_2 = gm_other_2;
            exerciseItem.gm_other_3 = gm_other_3;
            exerciseItem.gm_other_4 = gm_other_4;
            exerciseItem.gm_other_5 = gm_other_5;

            checkField(fb);


        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            listView = (ListView)v.findViewById(R.id.ex_cons_list);
            dialog_layout = (ConstraintLayout)v.findViewById(R.id.equip_filter_layout);

            int construct_new_width = (int)(ExerciseConstructor.display_width*0.9);

            int construct_new_height = (int)(ExerciseConstructor.display_height*0.6);
            dialog_layout.setMinWidth(construct_new_width);
            dialog_layout.setMaxWidth(construct_new_width);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = construct_new_height;
            listView.setLayoutParams(params);
            otherList = getOtherItem();
            // Seeds the working copy after the list is loaded, so saved picks bind as ticked.
            otherSetCheckedNew = new HashSet<>(otherSetChecked);

            ConstructorCheckAdapter constructorCheckAdapter = new ConstructorCheckAdapter(context, otherList);

            listView.setAdapter(constructorCheckAdapter);

            TextView button_cancel = (TextView)v.findViewById(R.id.ex_cons_button_cancel);
            TextView button_save = (TextView)v.findViewById(R.id.ex_cons_button_save);

            // Cancel empties the working copy and leaves the committed ids and items untouched.
            button_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otherSetCheckedNew = new HashSet<>();
                    dismiss();
                }
            });

            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Commits the working set, gives the dialog a new empty one, and rebuilds the
                    // item set from this dialog's loaded list by id.
                    otherSetChecked = otherSetCheckedNew;
                    otherSetCheckedNew = new HashSet<>();
                    otherObjectChecked.clear();

                    for (int i = 0; i < otherList.size(); i++) {
                        if (otherSetChecked.contains(otherList.get(i)._id)) {
                            otherObjectChecked.add(otherList.get(i));
                        }
                    }

                    dismiss();
                }
            });

        }

        /**
         * Other candidates exclude the fixed ids plus the committed primary and secondary ids. The
         * query has no parent filter and is ordered by gm_description_en.
         */
        private ArrayList<OtherItem> getOtherItem(){
            ArrayList<OtherItem> al_list = new ArrayList<>();

            DataBaseHelper databaseHelper = new DataBaseHelper(context);
            SQLiteDatabase db_read = databaseHelper.getWritableDatabase();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String language_extend = sp.getString("SELECTED_LANGUAGE", "EN");
            language_extend = language_extend.toLowerCase();

            // Always excluded muscle group ids, plus those already picked as primary or secondary
            String exclusions_to_select = "26,30,2,14,31,40";

            for (String s: primarySetChecked) {
                if (exclusions_to_select.isEmpty()){
                    exclusions_to_select = s;
                }else{
                    exclusions_to_select = exclusions_to_select+ ","+s;
                }
            }

            for (String s: secondarySetChecked) {
                if (exclusions_to_select.isEmpty()){
                    exclusions_to_select = s;
                }else{
                    exclusions_to_select = exclusions_to_select+ ","+s;
                }
            }

            String query_RL = "";

            Cursor cursor;

            query_RL = "SELECT _id, gm_picture, muscle_name FROM gm WHERE _id NOT IN (" + exclusions_to_select + ") ORDER BY gm_description_en;";

            cursor = db_read.rawQuery(query_RL, null);

            for(int i = 0; i < cursor.getCount(); i++){
                cursor.moveToNext();

                String _id = cursor.getString(0);
                String image_name = cursor.getString(1);
                String muscle_name = cursor.getString(2);
                String name = getResources().getString(getResources().getIdentifier(muscle_name, "string", context.getPackageName()));

                al_list.add(new OtherItem(_id, name, image_name, muscle_name));

            }

            cursor.close();
            db_read.close();
            return al_list;
        }

        /**
         * Adapter that binds each checkbox to otherSetCheckedNew.
         */
        private class ConstructorCheckAdapter extends BaseAdapter {

            Context context;
            LayoutInflater lInflater;
            ArrayList<OtherItem> otherList;

            ConstructorCheckAdapter(Context context, ArrayList<OtherItem> otherList) {
                lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.otherList = otherList;
                this.context = context;
            }

            @Override
            public int getCount() {
                return otherList.size();
            }

            @Override
            public Object getItem(int position) {
                return otherList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Item ids are list positions, which stay fixed because the list is not changed while
             * the adapter is in use.
             */
            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = lInflater.inflate(R.layout.fragment_ex_cons_check_item, parent, false);
                }

                final OtherItem otherItem = otherList.get(position);
                final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.equip_checkbox);
                checkBox.setTag(otherItem);

                checkBox.setText(otherItem.name);

                // Attached before the state sync below, so syncing a recycled row calls this
                // item's listener with a state that leaves the set unchanged.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // At most five ids: a new id is accepted only while fewer than five
                            // are held, and a sixth shows the limit toast and is unticked.
                            if (otherSetCheckedNew.contains(otherItem._id) || otherSetCheckedNew.size() < 5){
                                otherSetCheckedNew.add(otherItem._id);
                            }else{
                                Toast.makeText(context, getString(R.string.limit), Toast.LENGTH_SHORT).show();
                                buttonView.setChecked(false);
                            }

                        } else {
                            otherSetCheckedNew.remove(otherItem._id);
                        }
                    }
                });

                // ensure state as some list items may be repeatedly re-used
                if (otherSetCheckedNew.contains(otherItem._id)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);

                }

                return convertView;
            }

        }

        /**
         * gm row for the other list; unlike SecondaryItem it keeps Object's equals.
         */
        private class OtherItem{

            OtherItem(String _id, String name, String pic_name, String muscle_name){

                this._id = _id;
                this.pic_name = pic_name;
                this.muscle_name = muscle_name;
                this.name = name;

            }
            String _id;
            String name;
            String pic_name;
            String muscle_name;
        }


    }
}
