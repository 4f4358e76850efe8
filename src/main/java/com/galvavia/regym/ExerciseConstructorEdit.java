/*
 * Lets the user edit one stored exercise and write it back to the local SQLite database. onCreate
 * loads the exercise row named by the "ex_id" intent extra into the static exerciseItem. The
 * lookup helpers also seed static muscle-selection sets, and painting_body reads those sets to
 * colour the body diagrams. Six nested dialog fragments change exerciseItem and the shared sets
 * directly. On destroy, each dialog calls checkField, and some also call painting_body. Those sets
 * must be filled before any dialog opens, because the muscle dialogs build their exclusion lists
 * from them. The apply button appears only once the required fields are filled, and it saves all
 * columns with an update by _id.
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
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import java.util.Set;

public class ExerciseConstructorEdit extends AppCompatActivity {

    Toolbar toolbar;
    TextView ex_cons_txt_main;
    EditText exercise_name;
    EditText exercise_comment;
    TextView kind, type, equip;
    TextView muscle_primary, muscle_secondary, muscle_other;
    /**
     * Set from the "ex_id" intent extra in onCreate. Every lookup query binds it as the _id
     * parameter, and the save uses it in the update's where clause.
     */
    String ex_id; //ID УПРАЖНЕНИЯ В БАЗЕ ПРИ РЕДАКТИРОВАНИИ
    /**
     * Static so that the nested static dialog classes and the static checkField can read and
     * change the same item. onCreate first assigns a placeholder, then replaces it with the item
     * built by setValues.
     */
    static ExerciseItem exerciseItem;
    ImageView body_front, body_back; //ИЗОБРАЖЕНИЕ БАДИ
    static ContentValues cv_exercise; //COntentValues
    /**
     * Written unchanged into the "user" column on every save.
     */
    static int user = 1; // 1 - пользовательское упражнение
    FloatingActionButton ex_cons_apply; //ФЛОВОЮ ЭКШН БАТТОН ПРИМЕНИТЬ
    //ВЫБРАННЫЕ МЫШЦЫ
    static HashSet<String> primarySetChecked;
    /**
     * The three *SetChecked sets hold gm _id strings of the muscles currently chosen as primary,
     * secondary and other. The dialogs join them into NOT IN lists, so a muscle chosen in one
     * category is not offered in the others.
     */
    static HashSet<String> secondarySetChecked;
    static HashSet<String> otherSetChecked;
    /**
     * Working copies used while a checkbox dialog is open. The checkbox listeners edit only these,
     * Save swaps the copy into the matching *SetChecked set, and Cancel replaces the copy with an
     * empty set.
     */
    static HashSet<String> secondarySetCheckedNew;
    static HashSet<String> otherSetCheckedNew;
    /**
     * The object sets hold the full chosen items. painting_body reads their muscle_name values,
     * and the destroy handlers and saveExerciseItem copy them into the gm_* fields of
     * exerciseItem.
     */
    static HashSet<ConstructorRadioBoxFragmentPrimary.RadioItemPrimary> primaryObjectChecked;
    static HashSet<ConstructorCheckBoxSecondary.SecondaryItem> secondaryObjectChecked;
    static HashSet<ConstructorCheckBoxOther.OtherItem> otherObjectChecked;
    //ПЕРЕМЕННЫЕ
    Context context;
    SharedPreferences sharedPreferences;
    FragmentManager fragmentManager;
    /**
     * Static because the nested dialogs size their layouts from these. Width is taken at 90
     * percent and height, for the list dialogs, at 60 percent.
     */
    static int display_width, display_height;
    /**
     * 1 when the current kind id is "4", "5" or "6", otherwise 0. The kind dialog reads the old
     * value to decide whether to undo the fixed primary muscle it set for those kinds.
     */
    static int cardio; //ФЛАГ КАРДИО
    Display display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setApplicationLanguage runs before setContentView so the inflated layout and the later
        // getString calls resolve against the updated locale configuration.
        super.onCreate(savedInstanceState);
        setApplicationLanguage();
        setContentView(R.layout.activity_exercise_constructor);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //TOOLBAR
        toolbar = findViewById(R.id.ex_cons_toolbar);
        // The toolbar becomes the support action bar. requireNonNull then throws at once if no
        // action bar resulted, instead of failing later when the up arrow is enabled.
        setSupportActionBar(toolbar);
        ActionBar actionBar = (ActionBar) getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        context = getBaseContext();
        //ТЕКСТОВОЕ ПОЛЕ
        ex_cons_txt_main = findViewById(R.id.ex_cons_txt_main);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        fragmentManager = getSupportFragmentManager();
        //ПОЛУЧЕНИЕ РАЗМЕРОВ ЭКРАНА
        display = getWindowManager().getDefaultDisplay();
        // getSize fills the Point with the default display size in pixels. The values are cached
        // in static fields because the dialogs size themselves from them.
        Point size = new Point();
        display.getSize(size);
        display_width = size.x;
        display_height = size.y;
        //ИМЯ УПРАЖНЕНИЯ
        exercise_name = findViewById(R.id.ex_cons_name);
        //КОММЕНТАРИЙ УПРАЖНЕНИЯ
        exercise_comment = findViewById(R.id.ex_cons_comment);
        //ВИД УПРАЖНЕНИЯ
        kind = findViewById(R.id.ex_cons_kind);
        //ТИП УПРАЖНЕНИЯ
        type = findViewById(R.id.ex_cons_type);
        //ОБОРУДОВАНИЕ
        equip = findViewById(R.id.ex_cons_equip);
        //ПОРАЖАЕМЫЕ МЫШЦЫ
        muscle_primary = findViewById(R.id.ex_cons_txt_main_edit);
        // These three TextViews show the muscle choices and also act as click targets that open
        // the muscle dialogs.
        muscle_secondary = findViewById(R.id.ex_cons_txt_second_edit);
        muscle_other = findViewById(R.id.ex_cons_txt_other_edit);
        //ИЗОБРАЖЕНИЕ БАДИ
        body_front = findViewById(R.id.ex_cons_body_front);
        body_back = findViewById(R.id.ex_cons_body_back);
        //FLOATBUTTON APPLY
        ex_cons_apply = findViewById(R.id.ex_cons_apply);
        // The apply button starts hidden. checkField at the end of onCreate shows it only if the
        // loaded exercise already meets its rules.
        ex_cons_apply.hide();
        // The selection sets are static, so they are recreated here. Without this, choices left
        // over from an earlier instance of this screen would leak into the new one.
        primarySetChecked = new HashSet<>();
        secondarySetChecked = new HashSet<>();
        otherSetChecked = new HashSet<>();
        secondarySetCheckedNew = new HashSet<>();
        otherSetCheckedNew = new HashSet<>();
        primaryObjectChecked = new HashSet<>();
        secondaryObjectChecked = new HashSet<>();
        otherObjectChecked = new HashSet<>();
        cv_exercise = new ContentValues();
        // A placeholder item that setValues replaces further down. Its equipment id "1" matches
        // the tag given to the equipment field just after.
        exerciseItem = new ExerciseItem(
                "",//exercise_name_en
                "",//exercise_name_ru;
                "",//  pic
                "",//  img_1
                "",//String img_2
                "",//String img_3
                "",//String img_4
                "",//String exercise_primer_en
                "",//String exercise_primer_ru
                "",//String kind
                "",//String kind_ru;
                "",//String type
                "",//String type_ru
                "1",//String equipment_1_id
                "",//String equipment_2_id
                //ПОРАЖАЕМЫЕ МЫШЦЫ
                "",//String gm
                "",//String gm_id
                "",//String gm_primary
                "",//String gm_primary_2
                "",//String gm_secondary_1
                "",//String gm_secondary_2
                "",//String gm_secondary_3
                "",//String gm_secondary_4
                "",//String gm_secondary_5
                "",//String gm_secondary_6
                "",//String gm_secondary_7
                "",//String gm_other_1
                "",//String gm_other_2
                "",//String gm_other_3
                "",//String gm_other_4
                ""//String gm_other_5
        );

        // Default text and tag "1" for the equipment field. getEquip later overwrites the text and
        // colour, but the tag stays "1" unless something else sets it. saveExerciseItem reads that
        // tag.
        equip.setText(getString(R.string.without_equipment));
        equip.setTag("1");
        equip.setTextColor(Color.LTGRAY);


        //ПОЛУЧЕНИЕ ЗНАЧЕНИЙ УПРАЖНЕНИЯ ИЗ БАЗЫ
        ex_id = getIntent().getStringExtra("ex_id");
        // setValues returns a new item filled from the database row. The cardio flag is then
        // derived from its kind id, e.g. kind "5" gives cardio = 1 and kind "2" gives 0.
        exerciseItem = setValues(ex_id);
        cardio = (exerciseItem.kind.equals("4") || exerciseItem.kind.equals("5") || exerciseItem.kind.equals("6")) ? 1 : 0;

        // ЗАПОЛНЕНИЕ ПЕРЕМЕННЫХ ИЗ БАЗЫ
        String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        // The preference defaults to "EN" and is lowercased above. Only the exact value "ru"
        // selects the Russian columns; any other value shows the English ones.
        if (language.equals("ru")) {
            exercise_name.setText(exerciseItem.exercise_name_ru);
        } else exercise_name.setText(exerciseItem.exercise_name_en);
        exercise_name.setTextColor(Color.WHITE);

        if (language.equals("ru")) {
            exercise_comment.setText(exerciseItem.exercise_primer_ru);
        } else exercise_comment.setText(exerciseItem.exercise_primer_en);
        exercise_comment.setTextColor(Color.WHITE);

        // getKind turns the stored kind id into its localized description from exercise_kind.
        kind.setText(getKind(exerciseItem.kind, language));
        kind.setTextColor(Color.WHITE);

        if (language.equals("ru")) {
            type.setText(exerciseItem.type_ru);
        } else type.setText(exerciseItem.type);
        type.setTextColor(Color.WHITE);

        // getEquip replaces the default "without equipment" text with the description of the
        // stored equipment id and turns the text white.
        equip.setText(getEquip(exerciseItem.equipment_1_id, language));
        equip.setTextColor(Color.WHITE);

        // getPrimary returns the localized name. It also registers the stored primary muscle in
        // primarySetChecked and primaryObjectChecked, which painting_body and the dialogs rely on.
        muscle_primary.setText(getPrimary(exerciseItem.gm_primary, language));
        muscle_primary.setTextColor(getResources().getColor(R.color.gm_primary_color));

        String muscle_secondary_string = "";
        // getSecondary returns localized names in column order. As side effects, it fills
        // secondarySetChecked and secondaryObjectChecked and copies the non-empty column values
        // into exerciseItem.
        ArrayList<String> muscle_secondary_item = getSecondary(ex_id, language);

        // Joins the names with ", " and lowercases all but the first. For example, ["Biceps",
        // "Forearms"] becomes "Biceps, forearms".
        for (String name : muscle_secondary_item) {
            if (!name.isEmpty()) {
                if (muscle_secondary_string.isEmpty()) {
                    muscle_secondary_string = name;
                } else muscle_secondary_string += ", " + name.toLowerCase();
            }
        }

        // With no secondary muscle, the field shows the check prompt in light gray so it still
        // reads as something to tap.
        if (muscle_secondary_string.isEmpty()) {
            muscle_secondary_string = getString(R.string.check);
            muscle_secondary.setTextColor(Color.LTGRAY);
        } else muscle_secondary.setTextColor(getResources().getColor(R.color.gm_secondary_color));

        muscle_secondary.setText(muscle_secondary_string);


        // ДРУГИЕ МЫШЦЫ
        String muscle_other_string = "";
        // Same as the secondary block, using getOther and the gm_other_* columns. This also fills
        // otherSetChecked and otherObjectChecked.
        ArrayList<String> muscle_other_item = getOther(ex_id, language);

        for (String name : muscle_other_item) {
            if (!name.isEmpty()) {
                if (muscle_other_string.isEmpty()) {
                    muscle_other_string = name;
                } else muscle_other_string += ", " + name.toLowerCase();
            }
        }

        if (muscle_other_string.isEmpty()) {
            muscle_other_string = getString(R.string.check);
            muscle_other.setTextColor(Color.LTGRAY);
        } else muscle_other.setTextColor(getResources().getColor(R.color.gm_secondary_color));

        // This check runs last, so its colour stays: gm_other_color for a non-empty list, light
        // gray with the check prompt otherwise.
        if (muscle_other_string.isEmpty()) {
            muscle_other_string = getString(R.string.check);
            muscle_other.setTextColor(Color.LTGRAY);
        } else muscle_other.setTextColor(getResources().getColor(R.color.gm_other_color));
        muscle_other.setText(muscle_other_string);


        //ЛИСТНЕР НАЗВАНИЯ УПРАЖНЕНИЯ
        exercise_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke copies the single name field into both the English and the
                // Russian name. checkField then re-tests the button, since an empty English name
                // hides it.
                exerciseItem.setExercise_name_en(exercise_name.getText().toString());
                exerciseItem.setExercise_name_ru(exercise_name.getText().toString());
                checkField(ex_cons_apply);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //ЛИСТНЕР КОММЕНТАРИЯ УПРАЖНЕНИЯ
        exercise_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The comment is copied into both language fields. checkField is called again,
                // although the comment is not one of the fields it tests.
                exerciseItem.setExercise_primer_en(exercise_comment.getText().toString());
                exerciseItem.setExercise_primer_ru(exercise_comment.getText().toString());
                checkField(ex_cons_apply);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //ЛИСТНЕР СПИСОК
        View.OnClickListener listener_dialog = new View.OnClickListener() {

            // One listener serves all six selectable fields. It switches on the clicked view's id
            // and passes each dialog the clicked TextView so the dialog can write its choice back
            // into it.
            @Override
            public void onClick(View v) {
                //ВЫКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫЗОВЕ ДИАЛОГОВОГО ОКНА
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The soft keyboard is closed first so it does not stay over the dialog when a
                // text field had focus.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                switch (v.getId()) {
                    case R.id.ex_cons_kind:
                        // The kind dialog also receives the primary-muscle field, this listener
                        // and ex_cons_txt_main. It needs them to disable those clicks when kind 4,
                        // 5 or 6 is picked and to reattach the listener when the user switches
                        // back.
                        ConstructorRadioBoxFragmentKind
                                .newInstance(context, (TextView) v, ex_cons_apply,
                                        muscle_primary,
                                        this,
                                        body_front,
                                        body_back,
                                        ex_cons_txt_main).show(fragmentManager, "kind");
                        break;
                    case R.id.ex_cons_type:
                        ConstructorRadioBoxFragmentType
                                .newInstance(context, (TextView) v, ex_cons_apply).show(fragmentManager, "type");
                        break;
                    case R.id.ex_cons_equip:
                        ConstructorRadioBoxFragmentEquip
                                .newInstance(context, (TextView) v, ex_cons_apply).show(fragmentManager, "equip");
                        break;

                    case R.id.ex_cons_txt_main_edit:
                        // The muscle dialogs get both body images so they can repaint the diagram
                        // when they close, and the apply button so they can re-run checkField.
                        ConstructorRadioBoxFragmentPrimary.newInstance(context, (TextView) v, body_front, body_back, ex_cons_apply)
                                .show(fragmentManager, "primaryDialog");
                        break;

                    case R.id.ex_cons_txt_second_edit:
                        ConstructorCheckBoxSecondary
                                .newInstance(context, (TextView) v, body_front, body_back, ex_cons_apply)
                                .show(fragmentManager, "secondary");
                        break;

                    case R.id.ex_cons_txt_other_edit:
                        ConstructorCheckBoxOther
                                .newInstance(context, (TextView) v, body_front, body_back, ex_cons_apply)
                                .show(fragmentManager, "other");
                        break;
                }
            }
        };
        kind.setOnClickListener(listener_dialog);
        type.setOnClickListener(listener_dialog);
        equip.setOnClickListener(listener_dialog);
        muscle_primary.setOnClickListener(listener_dialog);
        muscle_secondary.setOnClickListener(listener_dialog);
        muscle_other.setOnClickListener(listener_dialog);

        //СОХРАНЕНИЕ УПРАЖНЕНИЯ В БАЗУ
        ex_cons_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes exerciseItem as it stands; the text watchers and dialogs have kept it
                // current. The form is not read again here.
                saveExerciseItemDB();
            }
        });

        //ОТРИСОВКА БАДИ
        painting_body(context, body_front, body_back);

        // Sets the initial button state from the loaded item. For example, an exercise stored with
        // an empty gm_primary keeps the button hidden.
        checkField(ex_cons_apply);
    }


    //ПОЛУЧЕНИЕ В КОНТЕЙНЕР ЗНАЧЕНИЙ ИЗ БАЗЫ ДЛЯ РЕДАКТИРОВАНИЯ
    ExerciseItem setValues(String ex_id) {
        // This loads one exercise row into a new ExerciseItem. A NULL column keeps the empty
        // string the item starts with.
        //OBJECT EXERCISE
        ExerciseItem exerciseItem = new ExerciseItem("",//exercise_name_en
                "",//exercise_name_ru;
                "",//  pic
                "",//  img_1
                "",//String img_2
                "",//String img_3
                "",//String img_4
                "",//String exercise_primer_en
                "",//String exercise_primer_ru
                "",//String kind
                "",//String kind_ru;
                "",//String type
                "",//String type_ru
                "",//String equipment_1_id
                "",//String equipment_2_id
                //ПОРАЖАЕМЫЕ МЫШЦЫ
                "",//String gm
                "",//String gm_id
                "",//String gm_primary
                "",//String gm_primary_2
                "",//String gm_secondary_1
                "",//String gm_secondary_2
                "",//String gm_secondary_3
                "",//String gm_secondary_4
                "",//String gm_secondary_5
                "",//String gm_secondary_6
                "",//String gm_secondary_7
                "",//String gm_other_1
                "",//String gm_other_2
                "",//String gm_other_3
                "",//String gm_other_4
                ""//String gm_other_5
        );

        // Each lookup opens its own writable database handle and closes it before returning.
        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // The SELECT's column order fixes the cursor indexes 0 to 30 read below. Adding or
        // reordering a column means shifting every later index.
        Cursor cur = db.rawQuery("SELECT exercise_name_en, exercise_name_ru, pic, img_1, img_2, img_3, img_4, " +
                "exercise_primer_en, exercise_primer_ru, kind, kind_ru, type, type_ru, " +
                "equipment_1_id, equipment_2_id, " +
                "gm, gm_id, gm_primary, gm_primary_2, " +
                "gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, " +
                "gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 " +
                "FROM exercise WHERE _id = ?", new String[]{ex_id});
        // A row with this _id must exist. On an empty cursor the first column read below throws
        // instead of returning.
        cur.moveToFirst();

        //ИМЯ УПРАЖНЕНИЯ
        if (!cur.isNull(0)) {
            // The exercise_name_en column is read only if it is not NULL. Each check below keeps
            // the item's initial empty string for a NULL column, so later code never sees null
            // from this row.
            exerciseItem.exercise_name_en = cur.getString(0);
        }
        if (!cur.isNull(1)) {
            exerciseItem.exercise_name_ru = cur.getString(1);
        }
        if (!cur.isNull(2)) {
            exerciseItem.pic = cur.getString(2);
        }
        //КАРТИНКИ 1-4
        if (!cur.isNull(3)) {
            exerciseItem.img_1 = cur.getString(3);
        }
        if (!cur.isNull(4)) {
            exerciseItem.img_2 = cur.getString(4);
        }
        if (!cur.isNull(5)) {
            exerciseItem.img_3 = cur.getString(5);
        }
        if (!cur.isNull(6)) {
            exerciseItem.img_4 = cur.getString(6);
        }
        if (!cur.isNull(7)) {
            exerciseItem.exercise_primer_en = cur.getString(7);
        }
        if (!cur.isNull(8)) {
            exerciseItem.exercise_primer_ru = cur.getString(8);
        }
        //ПРОЧЕЕ
        if (!cur.isNull(9)) {
            // The kind is stored as an id string, which getKind and the cardio test in onCreate
            // both read.
            exerciseItem.kind = cur.getString(9);
        }
        if (!cur.isNull(10)) {
            exerciseItem.kind_ru = cur.getString(10);
        }
        if (!cur.isNull(11)) {
            exerciseItem.type = cur.getString(11);
        }
        if (!cur.isNull(12)) {
            exerciseItem.type_ru = cur.getString(12);
        }
        //ОБОРУДОВАНИЕ
        if (!cur.isNull(13)) {
            // equipment_1_id is the id that getEquip looks up. It also holds the value the
            // equipment dialog writes when the user picks another item.
            exerciseItem.equipment_1_id = cur.getString(13);
        }
        if (!cur.isNull(14)) {
            exerciseItem.equipment_2_id = cur.getString(14);
        }
        //ПОРАЖАЕМЫЕ МЫШЦЫ
        if (!cur.isNull(15)) {
            exerciseItem.gm = cur.getString(15);
        }
        if (!cur.isNull(16)) {
            exerciseItem.gm_id = cur.getString(16);
        }
        if (!cur.isNull(17)) {
            // gm_primary holds a muscle_name rather than an id. getPrimary searches the gm table
            // by that name.
            exerciseItem.gm_primary = cur.getString(17);
        }
        if (!cur.isNull(18)) {
            exerciseItem.gm_primary_2 = cur.getString(18);
        }
        //ВТОРОСТЕПЕННЫЕ МЫШЦЫ 1-7
        if (!cur.isNull(19)) {
            exerciseItem.gm_secondary_1 = cur.getString(19);
        }
        if (!cur.isNull(20)) {
            exerciseItem.gm_secondary_2 = cur.getString(20);
        }
        if (!cur.isNull(21)) {
            exerciseItem.gm_secondary_3 = cur.getString(21);
        }
        if (!cur.isNull(22)) {
            exerciseItem.gm_secondary_4 = cur.getString(22);
        }
        if (!cur.isNull(23)) {
            exerciseItem.gm_secondary_5 = cur.getString(23);
        }
        if (!cur.isNull(24)) {
            exerciseItem.gm_secondary_6 = cur.getString(24);
        }
        if (!cur.isNull(25)) {
            exerciseItem.gm_secondary_7 = cur.getString(25);
        }
        //ДРУГИЕ МЫШЦЫ 1-5
        if (!cur.isNull(26)) {
            exerciseItem.gm_other_1 = cur.getString(26);
        }
        if (!cur.isNull(27)) {
            exerciseItem.gm_other_2 = cur.getString(27);
        }
        if (!cur.isNull(28)) {
            exerciseItem.gm_other_3 = cur.getString(28);
        }
        if (!cur.isNull(29)) {
            exerciseItem.gm_other_4 = cur.getString(29);
        }
        if (!cur.isNull(30)) {
            exerciseItem.gm_other_5 = cur.getString(30);
        }

        // The cursor is closed before the database, and the item is returned as a new object.
        // onCreate then assigns it to the static field.
        cur.close();
        db.close();
        return exerciseItem;
    }

    /**
     * Looks up one exercise_kind row by _id and returns its Russian description for "ru" or its
     * English one otherwise. The result stays empty only when the _id column reads NULL.
     */
    String getKind(String kind, String language) {
        String kind_string = "";
        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT _id, description_ru, description_en FROM exercise_kind WHERE _id = ?", new String[]{kind});
        cur.moveToFirst();

        if (language.equals("ru")) {
            if (!cur.isNull(0)) {
                kind_string = cur.getString(1);
            }
        } else {
            if (!cur.isNull(0)) {
                kind_string = cur.getString(2);
            }
        }

        cur.close();
        db.close();
        return kind_string;
    }

    /**
     * Same pattern as getKind, against the equipments table keyed by eq_id. It picks eq_desc_ru or
     * eq_desc_en by language.
     */
    String getEquip(String equip_id, String language) {
        String equip_string = "";

        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT eq_id, eq_desc_ru, eq_desc_en FROM equipments WHERE eq_id = ?", new String[]{equip_id});
        cur.moveToFirst();

        if (language.equals("ru")) {
            if (!cur.isNull(0)) {
                equip_string = cur.getString(1);
            }
        } else {
            if (!cur.isNull(0)) {
                equip_string = cur.getString(2);
            }
        }
        cur.close();
        db.close();
        return equip_string;
    }

    /**
     * Looks up the gm row whose muscle_name equals the stored primary and returns its localized
     * description. It also records that row's _id in primarySetChecked and a matching
     * RadioItemPrimary in primaryObjectChecked, so the diagram and the dialog exclusion lists see
     * the stored primary.
     */
    String getPrimary(String primary_muscle_name, String language) {
        String primary_muscle_string = "";
        String primary_in_parent_string = "";
        String primary_in_parent_id_string = "";
        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT _id, gm_description_ru, gm_description_en, parent_gm_id FROM gm WHERE muscle_name = ?", new String[]{primary_muscle_name});
        cur.moveToFirst();

        if (language.equals("ru")) {
            if (!cur.isNull(0)) {
                primary_muscle_string = cur.getString(1);
            }
        } else {
            if (!cur.isNull(0)) {
                primary_muscle_string = cur.getString(2);
            }
        }
        // The _id and parent_gm_id are read whatever the language, so the cursor must hold a
        // matching row even when the description check above is skipped.
        primary_in_parent_id_string = cur.getString(0);
        primary_in_parent_string = cur.getString(3);

        primarySetChecked.add(primary_in_parent_id_string);
        // The constructor order is id, name, pic_name, muscle_name, parent. pic_name is left null
        // here because painting_body and the save paths use only muscle_name, id and parent_gm_id.
        primaryObjectChecked.add(new ConstructorRadioBoxFragmentPrimary.RadioItemPrimary(primary_in_parent_id_string, primary_muscle_string, null, primary_muscle_name, primary_in_parent_string));
        cur.close();
        db.close();
        return primary_muscle_string;
    }


    /**
     * Reads the seven gm_secondary_* columns of the exercise, then resolves each non-empty
     * muscle_name to its gm row. It returns the localized descriptions in column order and fills
     * both secondary sets. For example, columns "m1", "", "m2" give items [m1, m2] and, if both
     * names exist in gm, two descriptions.
     */
    ArrayList<String> getSecondary(String id, String language) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> items_id = new ArrayList<>();
        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7 FROM exercise WHERE _id = ?", new String[]{id});
        cur.moveToFirst();
        // NULL and empty columns are both skipped. Only real names reach the lookup list and
        // exerciseItem, so empty slots keep the item's empty string.
        if (!cur.isNull(0)) {
            String string = cur.getString(0);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_1 = string;
            }
        }
        if (!cur.isNull(1)) {
            String string = cur.getString(1);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_2 = string;
            }
        }
        if (!cur.isNull(2)) {
            String string = cur.getString(2);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_3 = string;
            }
        }
        if (!cur.isNull(3)) {
            String string = cur.getString(3);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_4 = string;
            }
        }
        if (!cur.isNull(4)) {
            String string = cur.getString(4);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_5 = string;
            }
        }
        if (!cur.isNull(5)) {
            String string = cur.getString(5);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_6 = string;
            }
        }
        if (!cur.isNull(6)) {
            String string = cur.getString(6);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_secondary_7 = string;
            }
        }

        items.remove("");

        for (String string : items) {
            if (!string.isEmpty()) {
                // The previous cursor is closed before the variable is reassigned. The last cursor
                // opened in the loop is closed after it ends.
                cur.close();
                cur = db.rawQuery("SELECT gm_description_ru, gm_description_en, _id FROM gm WHERE muscle_name = ?", new String[]{string});
                // A muscle_name with no gm row is skipped. Its name still stays in exerciseItem
                // but gets no description, id or object entry.
                if (cur.getCount() > 0) {
                    cur.moveToNext();
                    // Both language branches are gated on the Russian description column being
                    // non-null. The id comes from column 2 in either case.
                    if (!cur.isNull(0)) {
                        String string_id = cur.getString(2);
                        if (language.equals("ru")) {
                            String string_row = cur.getString(0);
                            items_id.add(string_row);
                            // The gm _id goes into secondarySetChecked, which is the key the
                            // checkbox dialog matches against. The object keeps muscle_name for
                            // painting and saving.
                            secondarySetChecked.add(cur.getString(2));
                            secondaryObjectChecked.add(new ConstructorCheckBoxSecondary.SecondaryItem(string_id, string_row, "", string));
                        } else {
                            String string_row = cur.getString(1);
                            items_id.add(string_row);
                            secondarySetChecked.add(cur.getString(2));
                            secondaryObjectChecked.add(new ConstructorCheckBoxSecondary.SecondaryItem(string_id, string_row, "", string));
                        }
                    }
                }
            }
        }
        cur.close();
        db.close();
        return items_id;
    }

    /**
     * Same pattern as getSecondary over the five gm_other_* columns. It fills otherSetChecked and
     * otherObjectChecked and copies non-empty values into exerciseItem.gm_other_1 to gm_other_5.
     */
    ArrayList<String> getOther(String id, String language) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> items_id = new ArrayList<>();
        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        Cursor cur = db.rawQuery("SELECT gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 FROM exercise WHERE _id = ?", new String[]{id});
        cur.moveToFirst();
        if (!cur.isNull(0)) {
            String string = cur.getString(0);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_other_1 = string;
            }
        }
        if (!cur.isNull(1)) {
            String string = cur.getString(1);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_other_2 = string;
            }
        }
        if (!cur.isNull(2)) {
            String string = cur.getString(2);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_other_3 = string;
            }
        }
        if (!cur.isNull(3)) {
            String string = cur.getString(3);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_other_4 = string;
            }
        }
        if (!cur.isNull(4)) {
            String string = cur.getString(4);
            if (!string.isEmpty()) {
                items.add(string);
                exerciseItem.gm_other_5 = string;
            }
        }

        items.remove("");

        for (String string : items) {
            if (!string.isEmpty()) {
                cur.close();
                // Each other-muscle name is resolved to its localized description and gm _id.
                // Unmatched names are skipped as in getSecondary.
                cur = db.rawQuery("SELECT gm_description_ru, gm_description_en, _id FROM gm WHERE muscle_name = ?", new String[]{string});
                if (cur.getCount() > 0) {
                    cur.moveToNext();
                    if (!cur.isNull(0)) {
                        String string_id = cur.getString(2);
                        if (language.equals("ru")) {
                            String string_row = cur.getString(0);
                            items_id.add(string_row);
                            otherSetChecked.add(cur.getString(2));
                            otherObjectChecked.add(new ConstructorCheckBoxOther.OtherItem(string_id, string_row, "", string));
                        } else {
                            String string_row = cur.getString(1);
                            items_id.add(string_row);
                            otherSetChecked.add(cur.getString(2));
                            otherObjectChecked.add(new ConstructorCheckBoxOther.OtherItem(string_id, string_row, "", string));
                        }
                    }
                }
            }
        }
        cur.close();
        db.close();
        return items_id;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow goes through onBackPressed, so both exits finish without saving. No result
        // is set, so the caller receives the platform default result rather than RESULT_OK.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    //ОТРИСОВКА АНАТОМИЧЕСКОЙ ДИОГРАММЫ
    static void painting_body(Context context, ImageView ifront, ImageView iback) {

        // Static so the dialogs can repaint the diagram without an activity instance. The fill
        // colours come only from the three object sets, never from exerciseItem.
        String Gender;
        VectorChildFinder childFinderFront;
        VectorChildFinder childFinderBack;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // "SETTINGS_SEX" defaults to "male". Any value other than exactly "male" selects the
        // second pair of drawables.
        Gender = sharedPreferences.getString("SETTINGS_SEX", "male");
        if (Gender.equals("male")) {
            // VectorChildFinder binds the vector drawable to the ImageView. findPathByName below
            // returns a named path in it, or null when no path has that name.
            childFinderFront = new VectorChildFinder(context, R.drawable.body_front, ifront);
            childFinderBack = new VectorChildFinder(context, R.drawable.body_back, iback);
        } else {
            childFinderFront = new VectorChildFinder(context, R.drawable.body_front_girl, ifront);
            childFinderBack = new VectorChildFinder(context, R.drawable.body_back_girl, iback);
        }

        ifront.invalidate();
        iback.invalidate();

        // The three object sets are reduced to sets of muscle_name strings, so each name is
        // painted once per pass.
        Set<String> _others_ = new HashSet<>();
        Set<String> _secondary_ = new HashSet<>();
        Set<String> _primary_ = new HashSet<>();

        for (ConstructorCheckBoxOther.OtherItem s : otherObjectChecked) {
            _others_.add(s.muscle_name);
        }
        for (ConstructorCheckBoxSecondary.SecondaryItem s : secondaryObjectChecked) {
            _secondary_.add(s.muscle_name);
        }
        for (ConstructorRadioBoxFragmentPrimary.RadioItemPrimary s : primaryObjectChecked) {
            _primary_.add(s.muscle_name);
        }
        // Path names are a muscle_name followed by an index from 1 to 14. For example, "m" is
        // tried as "m1" through "m14"; names missing from a drawable return null and are skipped.
        // The passes run other (green), then secondary (yellow), then primary (red), so a later
        // pass wins where the same path is coloured twice.
        for (int i = 1; i < 15; i++) {
            for (String temp : _others_) {
                String mdraw_name = temp + i;
                VectorDrawableCompat.VFullPath pathF = childFinderFront.findPathByName(mdraw_name);
                VectorDrawableCompat.VFullPath pathB = childFinderBack.findPathByName(mdraw_name);
                if (pathF != null) {
                    pathF.setFillColor(ScrollingActivity.colorGreen);
                }
                if (pathB != null) {
                    pathB.setFillColor(ScrollingActivity.colorGreen);
                }
                // The front path "cardio1" always gets a fixed fill with a white stroke, whichever
                // pass reaches it.
                if (mdraw_name.equals("cardio1")) {
                    if (pathF != null) {
                        pathF.setFillColor(Color.parseColor("#C34328"));
                        pathF.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
        for (int i = 1; i < 15; i++) {
            for (String temp : _secondary_) {
                String mdraw_name = temp + i;
                VectorDrawableCompat.VFullPath pathF = childFinderFront.findPathByName(mdraw_name);
                VectorDrawableCompat.VFullPath pathB = childFinderBack.findPathByName(mdraw_name);
                if (pathF != null) {
                    pathF.setFillColor(ScrollingActivity.colorYellow);
                }
                if (pathB != null) {
                    pathB.setFillColor(ScrollingActivity.colorYellow);
                }
                if (mdraw_name.equals("cardio1")) {
                    if (pathF != null) {
                        pathF.setFillColor(Color.parseColor("#C34328"));
                        pathF.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
        for (int i = 1; i < 15; i++) {
            for (String temp : _primary_) {
                String mdraw_name = temp + i;
                VectorDrawableCompat.VFullPath pathF = childFinderFront.findPathByName(mdraw_name);
                VectorDrawableCompat.VFullPath pathB = childFinderBack.findPathByName(mdraw_name);
                if (pathF != null) {
                    pathF.setFillColor(ScrollingActivity.colorRed);
                }
                if (pathB != null) {
                    pathB.setFillColor(ScrollingActivity.colorRed);
                }
                if (mdraw_name.equals("cardio1")) {
                    if (pathF != null) {
                        pathF.setFillColor(Color.parseColor("#C34328"));
                        pathF.setStrokeColor(Color.WHITE);
                    }
                }
            }
        }
    }

    //СОХРАНЕНИЕ ПОЛЕЙ ФОРМЫ В ЭЛЕМЕНТ УПРАЖНЕНИЯ
    protected void saveExerciseItem() {
        // НАЗВАНИЕ УПРАЖНЕНИЕ
        exerciseItem.exercise_name_ru = exercise_name.getText().toString();
        // Copies the single name and comment fields into both language versions, as the text
        // watchers do.
        exerciseItem.exercise_name_en = exercise_name.getText().toString();
        //КОММЕНТАРИЙ УПРАЖНЕНИЕ
        exerciseItem.exercise_primer_ru = exercise_comment.getText().toString();
        exerciseItem.exercise_primer_en = exercise_comment.getText().toString();
        //ВИД УПРАЖНЕНИЯ
        if (kind.getTag() != null) {
            // The kind comes from the field's tag and is copied only when a tag has been set.
            // Otherwise the loaded kind id stays.
            exerciseItem.kind = kind.getTag().toString();
        }
        //ТИП УПРАЖНЕНИЯ
        if (type.getTag() != null) {
            // Tag "1" maps to the Isolation pair and any other tag to the Compound pair, the same
            // mapping the type dialog uses.
            if (type.getTag().toString().equals("1")) {
                exerciseItem.type = "Isolation";
                exerciseItem.type_ru = "Изолированное";
            } else {
                exerciseItem.type = "Compound";
                exerciseItem.type_ru = "Составное";
            }
        }
        //ОБОРУДОВАНИЕ
        if (equip.getTag() != null) {
            // The equipment field's tag is "1" from onCreate unless something else has changed it.
            exerciseItem.equipment_1_id = equip.getTag().toString();
        }
        // primaryObjectChecked holds at most one item, because every path that adds one either
        // clears the set first or adds once to a new set. The loop therefore just reads that
        // item's parent id, id and muscle_name, and leaves all three empty if the set is empty.
        String primary_in_parent_string = "", primary_in_parent_id_string = "", primary_muscle_string = "";
        for (ConstructorRadioBoxFragmentPrimary.RadioItemPrimary temp : primaryObjectChecked) {
            primary_in_parent_string = temp.parent_gm_id;
            primary_in_parent_id_string = temp.id;
            primary_muscle_string = temp.muscle_name;
        }
        exerciseItem.gm = primary_in_parent_string;          //parent_gm
        exerciseItem.gm_id = primary_in_parent_id_string;      //id_gm
        exerciseItem.gm_primary = primary_muscle_string;    //primary_gm_name

        //ВТОРОСТЕПЕННЫЕ МЫШЦЫ 1-7
        String secondary_muscle_1 = "", secondary_muscle_2 = "", secondary_muscle_3 = "", secondary_muscle_4 = "", secondary_muscle_5 = "", secondary_muscle_6 = "", secondary_muscle_7 = "";
        // The counter puts the first seven muscle names, in the set's iteration order, into slots
        // 1 to 7. HashSet order is unspecified, so the slot order is not the selection order. With
        // three items, slots 1 to 3 get names and 4 to 7 become "".
        int i = 0;
        for (ConstructorCheckBoxSecondary.SecondaryItem temp : secondaryObjectChecked) {
            i++;
            if (i == 1) {
                secondary_muscle_1 = temp.muscle_name;
            }
            if (i == 2) {
                secondary_muscle_2 = temp.muscle_name;
            }
            if (i == 3) {
                secondary_muscle_3 = temp.muscle_name;
            }
            if (i == 4) {
                secondary_muscle_4 = temp.muscle_name;
            }
            if (i == 5) {
                secondary_muscle_5 = temp.muscle_name;
            }
            if (i == 6) {
                secondary_muscle_6 = temp.muscle_name;
            }
            if (i == 7) {
                secondary_muscle_7 = temp.muscle_name;
            }
        }

        exerciseItem.gm_secondary_1 = secondary_muscle_1;
        exerciseItem.gm_secondary_2 = secondary_muscle_2;
        exerciseItem.gm_secondary_3 = secondary_muscle_3;
        exerciseItem.gm_secondary_4 = secondary_muscle_4;
        exerciseItem.gm_secondary_5 = secondary_muscle_5;
        exerciseItem.gm_secondary_6 = secondary_muscle_6;
        exerciseItem.gm_secondary_7 = secondary_muscle_7;
        //ДРУГИЕ МЫШЦЫ 1-5
        String other_muscle_1 = "", other_muscle_2 = "", other_muscle_3 = "", other_muscle_4 = "", other_muscle_5 = "";
        // The same slotting for other muscles with five slots. Slots past the set size are cleared
        // to "".
        i = 0;
        for (ConstructorCheckBoxOther.OtherItem temp : otherObjectChecked) {
            i++;
            if (i == 1) {
                other_muscle_1 = temp.muscle_name;
            }
            if (i == 2) {
                other_muscle_2 = temp.muscle_name;
            }
            if (i == 3) {
                other_muscle_3 = temp.muscle_name;
            }
            if (i == 4) {
                other_muscle_4 = temp.muscle_name;
            }
            if (i == 5) {
                other_muscle_5 = temp.muscle_name;
            }
        }
        exerciseItem.gm_other_1 = other_muscle_1;
        exerciseItem.gm_other_2 = other_muscle_2;
        exerciseItem.gm_other_3 = other_muscle_3;
        exerciseItem.gm_other_4 = other_muscle_4;
        exerciseItem.gm_other_5 = other_muscle_5;
    }


    /**
     * Builds ContentValues for every exercise column from exerciseItem, including image and
     * picture fields that this screen never changes. The row is then updated by ex_id.
     */
    protected void saveExerciseItemDB() {
        ContentValues cv = new ContentValues();

        cv.put("exercise_name_en", exerciseItem.exercise_name_en);
        cv.put("exercise_name_ru", exerciseItem.exercise_name_ru);
        cv.put("pic", exerciseItem.pic);
        cv.put("img_1", exerciseItem.img_1);
        cv.put("img_2", exerciseItem.img_2);
        cv.put("img_3", exerciseItem.img_3);
        cv.put("img_4", exerciseItem.img_4);
        cv.put("exercise_primer_en", exerciseItem.exercise_primer_en);
        cv.put("exercise_primer_ru", exerciseItem.exercise_primer_ru);
        //ВИД УПРАЖНЕНИЯ
        cv.put("kind", exerciseItem.kind);
        cv.put("kind_ru", exerciseItem.kind_ru);
        //ТИП УПРАЖНЕНИЯ
        cv.put("type", exerciseItem.type);
        cv.put("type_ru", exerciseItem.type_ru);
        //ОБОРУДОВАНИЕ
        cv.put("equipment_1_id", exerciseItem.equipment_1_id);
        cv.put("equipment_2_id", exerciseItem.equipment_2_id);
        //ПОРАЖАЕМЫЕ МЫШЦЫ
        cv.put("gm", exerciseItem.gm);
        cv.put("gm_id", exerciseItem.gm_id);
        cv.put("gm_primary", exerciseItem.gm_primary);
        cv.put("gm_primary_2", exerciseItem.gm_primary_2);
        //ВТОРОСТЕПЕННЫЕ МЫШЦЫ 1-7
        cv.put("gm_secondary_1", exerciseItem.gm_secondary_1);
        cv.put("gm_secondary_2", exerciseItem.gm_secondary_2);
        cv.put("gm_secondary_3", exerciseItem.gm_secondary_3);
        cv.put("gm_secondary_4", exerciseItem.gm_secondary_4);
        cv.put("gm_secondary_5", exerciseItem.gm_secondary_5);
        cv.put("gm_secondary_6", exerciseItem.gm_secondary_6);
        cv.put("gm_secondary_7", exerciseItem.gm_secondary_7);
        //ДРУГИЕ МЫШЦЫ 1-5
        cv.put("gm_other_1", exerciseItem.gm_other_1);
        cv.put("gm_other_2", exerciseItem.gm_other_2);
        cv.put("gm_other_3", exerciseItem.gm_other_3);
        cv.put("gm_other_4", exerciseItem.gm_other_4);
        cv.put("gm_other_5", exerciseItem.gm_other_5);
        // The row is always marked with the user value 1 on save.
        cv.put("user", user);

        DataBaseHelper mDbHelper = new DataBaseHelper(context);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The update matches on _id. The row must already exist, since this method never inserts.
        db.update("exercise", cv, "_id = ?", new String[]{ex_id});
        db.close();
        // RESULT_OK tells the calling screen that a save happened before this one closes.
        setResult(RESULT_OK, null);
        finish();
    }

    //ПРЕВЕРКА УСЛОВИЙ ДЛЯ АКТИВАЦИИ КНОПКИ ПРИМЕНИТТ
    protected static void checkField(FloatingActionButton fb) {
        // The apply button is shown only when the English name, kind, type and gm_primary are all
        // non-null and non-empty. For example, kind "3", type "Compound" and an empty gm_primary
        // hide it. A null button is tolerated, so callers can pass whatever reference they hold.
        boolean flag = true;
        if (exerciseItem.exercise_name_en == null || exerciseItem.exercise_name_en.equals("")) {
            flag = false;
        }
        if (exerciseItem.kind == null || exerciseItem.kind.equals("")) {
            flag = false;
        }
        if (exerciseItem.type == null || exerciseItem.type.equals("")) {
            flag = false;
        }
        if (exerciseItem.gm_primary == null || exerciseItem.gm_primary.equals("")) {
            flag = false;
        }

        if (fb != null) {
            if (flag) {
                fb.show();
            } else {
                fb.hide();
            }
        }
    }

    //УСТАНОВКА ЯЗЫКА
    private void setApplicationLanguage() {

        // Reads the language from preferences through ScrollingActivity.mctx. It then applies the
        // same Locale both to this activity's resources and to that context's resources.
        Context context = ScrollingActivity.mctx;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String selectedLanguage = preferences.getString("SELECTED_LANGUAGE", "en");

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // The default here is lowercase "en". Locale lowercases language codes, so the locale is
        // the same whether the stored value is "EN" or "en".
        Locale locale = new Locale(selectedLanguage);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Resources resources1 = context.getResources();
        Configuration configuration1 = resources1.getConfiguration();
        configuration1.setLocale(locale);
        resources1.updateConfiguration(configuration1, resources1.getDisplayMetrics());

    }

    //КЛАСС ЭЛЕМЕНТОВ УПРАЖНЕНИЯ
    class ExerciseItem {

        /**
         * The fields mirror the exercise table columns one to one. setValues and
         * saveExerciseItemDB map them by column name. This is an inner, non-static class, so
         * instances exist only through an activity instance.
         */
        String exercise_name_en;
        String exercise_name_ru;
        String pic;
        //КАРТИНКИ 1-4
        String img_1;
        String img_2;
        String img_3;
        String img_4;
        String exercise_primer_en;
        String exercise_primer_ru;
        //ПРОЧЕЕ
        String kind;
        String kind_ru;
        String type;
        String type_ru;
        //ОБОРУДОВАНИЕ
        String equipment_1_id;
        String equipment_2_id;
        //ПОРАЖАЕМЫЕ МЫШЦЫ
        String gm;
        String gm_id;
        String gm_primary;
        String gm_primary_2;
        //ВТОРОСТЕПЕННЫЕ МЫШЦЫ 1-7
        String gm_secondary_1;
        String gm_secondary_2;
        String gm_secondary_3;
        String gm_secondary_4;
        String gm_secondary_5;
        String gm_secondary_6;
        String gm_secondary_7;
        //ДРУГИЕ МЫШЦЫ 1-5
        String gm_other_1;
        String gm_other_2;
        String gm_other_3;
        String gm_other_4;
        String gm_other_5;

        /**
         * The parameter order matches the SELECT order in setValues, so the two placeholder
         * constructions and that query must change together.
         */
        ExerciseItem(String exercise_name_en, String exercise_name_ru,
                     String pic, String img_1, String img_2, String img_3, String img_4,
                     String exercise_primer_en, String exercise_primer_ru,
                     String kind, String kind_ru, String type, String type_ru,
                     String equipment_1_id, String equipment_2_id,
                     String gm, String gm_id, String gm_primary, String gm_primary_2,
                     String gm_secondary_1, String gm_secondary_2, String gm_secondary_3, String gm_secondary_4, String gm_secondary_5, String gm_secondary_6, String gm_secondary_7,
                     String gm_other_1, String gm_other_2, String gm_other_3, String gm_other_4, String gm_other_5) {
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

    //ДИАЛОГОВОЕ ОКНО ВЫБОРА ВИДА УПРАЖНЕНИЯ
    public static class ConstructorRadioBoxFragmentKind extends DialogFragment {
        /**
         * All collaborators are set directly by newInstance, and the arguments Bundle stays empty.
         * The dialog changes the static exerciseItem and the primary sets of the outer class.
         */
        private Context context;
        private TextView external_textView;
        private Display display;
        private FloatingActionButton fb;
        private TextView primaryTextView;
        private View.OnClickListener primaryListener;
        private ImageView ifront;
        private ImageView iback;
        TextView ex_cons_txt_main;

        /**
         * Pairs an exercise_kind _id with its localized description. Each radio button carries one
         * as its tag.
         */
        private static class RadioItem {
            String id;
            String name;

            RadioItem(String id, String name) {
                this.id = id;
                this.name = name;
            }
        }

        /**
         * Passes in the kind field to update, the apply button, the primary-muscle field with its
         * listener, the two body images and ex_cons_txt_main. The cardio branch needs all of them.
         */
        public static ConstructorRadioBoxFragmentKind newInstance(Context context, TextView textview,
                                                                  FloatingActionButton fb,
                                                                  TextView primaryTextView,
                                                                  View.OnClickListener l,
                                                                  ImageView ifront,
                                                                  ImageView iback,
                                                                  TextView ex_cons_txt_main) {
            ConstructorRadioBoxFragmentKind fragment = new ConstructorRadioBoxFragmentKind();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            fragment.context = context;
            fragment.external_textView = textview;
            fragment.fb = fb;
            fragment.primaryTextView = primaryTextView;
            fragment.primaryListener = l;
            fragment.ifront = ifront;
            fragment.iback = iback;
            fragment.ex_cons_txt_main = ex_cons_txt_main;
            return fragment;
        }

        public ConstructorRadioBoxFragmentKind() {
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                //ОТКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫВОВЕ ДИАЛОГА
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                //РАЗМЕРЫ СОЗДАВАЕМОГО ДИАЛОГА ПО ШИРИНЕ
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                // The dialog window is set to 90 percent of the screen width with wrap-content
                // height. For example, 1080 px gives 972.
                int width_dialog = (int) (width * 0.9);
                dialog.getWindow().setLayout(width_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setTitle(getString(R.string.select_kind));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The style is set in onCreate, before the framework builds the dialog, so it applies
            // to the created dialog.
            super.onCreate(savedInstanceState);
            //ИСПОЛЬЗОВАНИЕ СТИЛЕЙ
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // On close, the apply button is re-tested and the diagram repainted, because picking a
            // kind can replace or clear the primary muscle.
            checkField(fb);
            painting_body(context, ifront, iback);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //ЗАПОЛЕНИЕ ПАРАМЕТРОВ ДИАЛОГОВОГО ОКНА
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            //РАЗМЕРЫ КОНСТРАЙНЛЕЙАУТА В ДИАЛОГЕ
            RadioGroup radioGroup = view.findViewById(R.id.ex_cons_radio_group);

            // The content layout is fixed to 90 percent of the activity's cached display width,
            // keeping it in line with the window size set in onStart.
            ConstraintLayout constraintLayout = view.findViewById(R.id.equip_filter_layout);
            int width_dialog_linearlayout = (int) (display_width * 0.9);
            constraintLayout.setMinWidth(width_dialog_linearlayout);
            constraintLayout.setMaxWidth(width_dialog_linearlayout);

            ScrollView scrollView = view.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams layoutParams_kind = scrollView.getLayoutParams();
            // The kind and type lists use wrap-content height, while the equipment and primary
            // dialogs fix the scroll area at 60 percent of screen height.
            layoutParams_kind.height = WindowManager.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(layoutParams_kind);

            //КНОПКА ОТМЕНА
            TextView cancel = view.findViewById(R.id.ex_cons_button_cancel);
            // Cancel only dismisses. Nothing shared has changed at that point, but onDestroy still
            // re-tests and repaints.
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<RadioItem> radioList = getRadioList();

            // The negated state_checked entry means unchecked. Unchecked buttons are tinted gray
            // and checked ones white, and order matters because the first matching state wins.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };

            int[] colors = new int[]{
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < radioList.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                ConstructorRadioBoxFragmentKind.RadioItem item = radioList.get(i);
                radioButton.setTag(item);
                radioButton.setText(item.name);
                radioButton.setTextColor(Color.WHITE);
                radioButton.setButtonTintList(myList);
                // Converts 8 dp to pixels with rounding. For example, density 2.625 gives 21.5,
                // truncated to 21.
                final int padding_big = (int) (getContext().getResources().getDisplayMetrics().density * 8 + 0.5f);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                radioButton.setPadding(0, padding_big, 0, padding_big);
                radioGroup.addView(radioButton);
            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The selected button's RadioItem tag gives the kind id and name. The name
                    // goes into the kind field and the id into exerciseItem.kind.
                    ConstructorRadioBoxFragmentKind.RadioItem radioItem = (ConstructorRadioBoxFragmentKind.RadioItem) ((RadioButton) group.findViewById(checkedId)).getTag();
                    String selectedId = radioItem.id;
                    String selectedName = radioItem.name;
                    external_textView.setText(selectedName);
                    external_textView.setTextColor(Color.WHITE);
                    exerciseItem.kind = selectedId;
                    //CARDIO
                    if (selectedId.equals("4") || selectedId.equals("5") | selectedId.equals("6")) {
                        // For kinds 4, 5 and 6, primary-muscle selection is locked. Both primary
                        // click targets lose their listener, the field shows the cardio label, and
                        // the primary sets are replaced with a single fixed item.
                        primaryTextView.setOnClickListener(null);
                        primaryTextView.setText(getString(R.string.cardio));
                        primaryTextView.setTextColor(getResources().getColor(R.color.gm_primary_color));
                        ex_cons_txt_main.setOnClickListener(null);
                        // gm, gm_id and gm_primary are set to "40", "40" and "cardio". The id "40"
                        // is also in the fixed exclusion list of every muscle dialog.
                        exerciseItem.gm = "40";
                        exerciseItem.gm_id = "40";
                        getString(R.string.cardio);
                        exerciseItem.gm_primary = "cardio";
                        ConstructorRadioBoxFragmentPrimary.RadioItemPrimary temp = new ConstructorRadioBoxFragmentPrimary.RadioItemPrimary("40", "cardio", "40", "cardio", "40");

                        // Clearing before adding keeps at most one primary item, which
                        // saveExerciseItem relies on.
                        primaryObjectChecked.clear();
                        primaryObjectChecked.add(temp);

                        primarySetChecked.clear();
                        primarySetChecked.add("40");

                        // Records that the cardio primary is in place, so a later switch to
                        // another kind knows to undo it.
                        cardio = 1;
                    } else {
                        // Leaving the cardio kinds restores the primary listeners and clears the
                        // fixed primary. This happens only if the previous kind set cardio to 1.
                        // For example, switching kind 5 to 2 clears gm_primary and hides the apply
                        // button, while switching 2 to 3 keeps the chosen primary muscle.
                        if (primaryObjectChecked.size() > 0) {
                            if (cardio == 1) {
                                primaryTextView.setOnClickListener(primaryListener);
                                ex_cons_txt_main.setOnClickListener(primaryListener);
                                primaryTextView.setText(getString(R.string.check));
                                primaryTextView.setTextColor(Color.LTGRAY);
                                exerciseItem.gm = "";
                                exerciseItem.gm_id = "";
                                exerciseItem.gm_primary = "";
                                primaryObjectChecked.clear();
                                primarySetChecked.clear();
                            }
                        }
                        cardio = 0;
                    }

                    // Dismissing right after a pick makes one tap choose and close; onDestroy then
                    // does the follow-up.
                    dismiss();
                }
            });
        }

        /**
         * Loads every exercise_kind row as an (_id, description) pair in the chosen language,
         * sorted by description in descending order.
         */
        private ArrayList<RadioItem> getRadioList() {
            ArrayList<RadioItem> list = new ArrayList<>();

            DataBaseHelper mDbHelper = new DataBaseHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN");
            String curLanguage = language.toLowerCase();
            //DEFAULT CURSOR
            String query = "SELECT _id, description_en FROM exercise_kind ORDER BY description_en DESC";
            // Only the lowercased value "ru" switches to the Russian description column.
            if (curLanguage.equals("ru")) {
                query = "SELECT _id, description_ru FROM exercise_kind ORDER BY description_ru DESC";
            }
            Cursor cur = db.rawQuery(query, null);
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                String id = cur.getString(0);
                String name = cur.getString(1);
                list.add(new ConstructorRadioBoxFragmentKind.RadioItem(id, name));
            }
            cur.close();
            db.close();
            return list;
        }
    }

    //ДИАЛОГОВОЕ ОКНО ВЫБОРА ТИПА УПРАЖНЕНИЯ
    public static class ConstructorRadioBoxFragmentType extends DialogFragment {
        private Context context;
        private TextView external_textView;
        private Display display;
        private FloatingActionButton fb;

        private class RadioItemType {
            String id;
            String name;

            RadioItemType(String id, String name) {
                this.id = id;
                this.name = name;
            }
        }

        /**
         * Same setup as the kind dialog, with only the type field and the apply button.
         */
        public static ConstructorRadioBoxFragmentType newInstance(Context context, TextView textview, FloatingActionButton fb) {
            ConstructorRadioBoxFragmentType fragment = new ConstructorRadioBoxFragmentType();

            Bundle args = new Bundle();
            fragment.setArguments(args);
            // Pass extra details to the fragment
            fragment.context = context;
            fragment.external_textView = textview;
            fragment.fb = fb;
            return fragment;
        }

        public ConstructorRadioBoxFragmentType() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //ИСПОЛЬЗОВАНИЕ СТИЛЕЙ
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                //ОТКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫВОВЕ ДИАЛОГА
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                //РАЗМЕРЫ СОЗДАВАЕМОГО ДИАЛОГА ПО ШИРИНЕ
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int width_dialog = (int) (width * 0.9);
                dialog.getWindow().setLayout(width_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setTitle(getString(R.string.select_type));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            checkField(fb);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //ЗАПОЛЕНИЕ ПАРАМЕТРОВ ДИАЛОГОВОГО ОКНА
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            //РАЗМЕРЫ КОНСТРАЙНЛЕЙАУТА В ДИАЛОГЕ
            RadioGroup radioGroup = view.findViewById(R.id.ex_cons_radio_group);
            ConstraintLayout constraintLayout = view.findViewById(R.id.equip_filter_layout);
            int width_dialog_linearlayout = (int) (display_width * 0.9);

            constraintLayout.setMinWidth(width_dialog_linearlayout);
            constraintLayout.setMaxWidth(width_dialog_linearlayout);

            ScrollView scrollView = view.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams layoutParams_kind = scrollView.getLayoutParams();
            layoutParams_kind.height = WindowManager.LayoutParams.WRAP_CONTENT;
            scrollView.setLayoutParams(layoutParams_kind);

            //КНОПКА ОТМЕНА
            TextView cancel = view.findViewById(R.id.ex_cons_button_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<RadioItemType> radioList = getRadioList();

            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };

            int[] colors = new int[]{
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < radioList.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                RadioItemType item = radioList.get(i);
                radioButton.setTag(item);
                radioButton.setText(item.name);
                radioButton.setTextColor(Color.WHITE);
                radioButton.setButtonTintList(myList);
                final int padding_big = (int) (getContext().getResources().getDisplayMetrics().density * 8 + 0.5f);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                radioButton.setPadding(0, padding_big, 0, padding_big);
                radioGroup.addView(radioButton);

            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    ConstructorRadioBoxFragmentType.RadioItemType radioItemType = (ConstructorRadioBoxFragmentType.RadioItemType) ((RadioButton) group.findViewById(checkedId)).getTag();
                    String selectedId = radioItemType.id;
                    String selectedName = radioItemType.name;
                    external_textView.setText(selectedName);
                    external_textView.setTextColor(Color.WHITE);
                    // Unlike the kind dialog, this one also stores the position id on the field as
                    // its tag, which saveExerciseItem maps to the Isolation or Compound pair.
                    external_textView.setTag(selectedId);
                    // Position id "1" maps to the Isolation pair and any other position to
                    // Compound. Which displayed name is at position 1 depends on the sort in
                    // getRadioList.
                    if (selectedId != null) {
                        if (selectedId.equals("1")) {
                            exerciseItem.type = "Isolation";
                            exerciseItem.type_ru = "Изолированное";
                        } else {
                            exerciseItem.type = "Compound";
                            exerciseItem.type_ru = "Составное";
                        }
                    }
                    dismiss();
                }
            });
        }

        /**
         * Builds the choices from the distinct type values already in the exercise table, not from
         * a lookup table. The ids are positions 1, 2 and so on, not database keys.
         */
        private ArrayList<RadioItemType> getRadioList() {
            ArrayList<RadioItemType> list = new ArrayList<>();

            DataBaseHelper mDbHelper = new DataBaseHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN");
            String curLanguage = language.toLowerCase();
            //DEFAULT CURSOR
            String query = "SELECT distinct type FROM exercise where type_ru not null and type_ru <> '' ORDER BY type DESC";
            // English sorts descending and Russian ascending. If the table holds exactly the two
            // values that the type mapping writes, both orders put the isolation value first, so
            // position 1 lines up with "Isolation".
            if (curLanguage.equals("ru")) {
                query = "SELECT distinct type_ru FROM exercise where type_ru not null and type_ru <> '' ORDER BY type_ru";
            }
            Cursor cur = db.rawQuery(query, null);
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                String name = cur.getString(0);
                // The id is the one-based row index. For example, the third row gets "3", which
                // the listener maps to Compound.
                String id = String.valueOf(i + 1);
                if (!name.equals("") && !id.equals("")) {
                    list.add(new ConstructorRadioBoxFragmentType.RadioItemType(id, name));
                }
            }

            cur.close();
            db.close();

            return list;
        }

    }

    //ДИАЛОГОВОЕ ОКНО ВЫБОРА ОБОРУДОВАНИЯ
    public static class ConstructorRadioBoxFragmentEquip extends DialogFragment {
        private Context context;
        private TextView external_textView;
        private Display display;
        private FloatingActionButton fb;

        private class RadioItemEquip {
            String id;
            String name;

            RadioItemEquip(String id, String name) {
                this.id = id;
                this.name = name;
            }
        }

        public static ConstructorRadioBoxFragmentEquip newInstance(Context context, TextView textview, FloatingActionButton fb) {
            ConstructorRadioBoxFragmentEquip fragment = new ConstructorRadioBoxFragmentEquip();

            Bundle args = new Bundle();
            fragment.setArguments(args);
            // Pass extra details to the fragment
            fragment.context = context;
            fragment.external_textView = textview;
            fragment.fb = fb;
            return fragment;
        }

        public ConstructorRadioBoxFragmentEquip() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //ИСПОЛЬЗОВАНИЕ СТИЛЕЙ
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                //ОТКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫВОВЕ ДИАЛОГА
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                //РАЗМЕРЫ СОЗДАВАЕМОГО ДИАЛОГА ПО ШИРИНЕ
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int width_dialog = (int) (width * 0.9);
                dialog.getWindow().setLayout(width_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setTitle(getString(R.string.select_equip));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            checkField(fb);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //ЗАПОЛЕНИЕ ПАРАМЕТРОВ ДИАЛОГОВОГО ОКНА
            Window window = getDialog().getWindow();
            // The window is fetched once and its background replaced with the rounded drawable.
            Objects.requireNonNull(window).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            //РАЗМЕРЫ КОНСТРАЙНЛЕЙАУТА В ДИАЛОГЕ
            RadioGroup radioGroup = view.findViewById(R.id.ex_cons_radio_group);
            ConstraintLayout constraintLayout = view.findViewById(R.id.equip_filter_layout);
            // The layout width is 90 percent of the cached activity display width.
            int width_dialog_linearlayout = (int) (display_width * 0.9);
            constraintLayout.setMinWidth(width_dialog_linearlayout);
            constraintLayout.setMaxWidth(width_dialog_linearlayout);

            ScrollView scrollView = view.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams layoutParams_kind = scrollView.getLayoutParams();
            // The equipment list is taller, so its scroll area is fixed at 60 percent of screen
            // height. For example, 2000 px gives 1200.
            layoutParams_kind.height = (int) (display_height * 0.6);
            scrollView.setLayoutParams(layoutParams_kind);

            //КНОПКА ОТМЕНА
            TextView cancel = view.findViewById(R.id.ex_cons_button_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<ConstructorRadioBoxFragmentEquip.RadioItemEquip> radioList = getRadioList();

            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };

            int[] colors = new int[]{
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < radioList.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                ConstructorRadioBoxFragmentEquip.RadioItemEquip item = radioList.get(i);
                radioButton.setTag(item);
                radioButton.setText(item.name);
                radioButton.setTextColor(Color.WHITE);
                radioButton.setButtonTintList(myList);
                final int padding_big = (int) (getContext().getResources().getDisplayMetrics().density * 8 + 0.5f);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                radioButton.setPadding(0, padding_big, 0, padding_big);
                radioGroup.addView(radioButton);

            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    ConstructorRadioBoxFragmentEquip.RadioItemEquip radioItemEquip = (ConstructorRadioBoxFragmentEquip.RadioItemEquip) ((RadioButton) group.findViewById(checkedId)).getTag();
                    String selectedId = radioItemEquip.id;
                    String selectedName = radioItemEquip.name;
                    external_textView.setText(selectedName);
                    external_textView.setTextColor(Color.WHITE);
                    // Only exerciseItem.equipment_1_id changes here. The field's tag keeps
                    // whatever value it already had.
                    exerciseItem.equipment_1_id = selectedId;
                    dismiss();
                }
            });
        }

        /**
         * Loads every equipment row as an (eq_id, description) pair, sorted ascending by the
         * description in the chosen language.
         */
        private ArrayList<ConstructorRadioBoxFragmentEquip.RadioItemEquip> getRadioList() {
            ArrayList<ConstructorRadioBoxFragmentEquip.RadioItemEquip> list = new ArrayList<>();

            DataBaseHelper mDbHelper = new DataBaseHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN");
            String curLanguage = language.toLowerCase();
            //DEFAULT CURSOR
            String query = "SELECT eq_id, eq_desc_en FROM equipments ORDER BY eq_desc_en";
            if (curLanguage.equals("ru")) {
                query = "SELECT eq_id, eq_desc_ru FROM equipments ORDER BY eq_desc_ru";
            }
            Cursor cur = db.rawQuery(query, null);
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                String id = cur.getString(0);
                String name = cur.getString(1);
                list.add(new ConstructorRadioBoxFragmentEquip.RadioItemEquip(id, name));
            }
            cur.close();
            db.close();

            return list;
        }
    }

    //ДИАЛОГОВОЕ ОКНО ВЫБОРА ПОРАЖАЕМОЙ МЫШЦЫ
    public static class ConstructorRadioBoxFragmentPrimary extends DialogFragment {
        private Context context;
        private TextView external_textView;
        private Display display;
        private FloatingActionButton fb;
        private ImageView ifront, iback;

        /**
         * One selectable primary muscle. Its id is the gm _id, and muscle_name is the key used for
         * diagram paths and for the gm_primary column.
         */
        private static class RadioItemPrimary {
            String id;                      //gm_id
            String name;                    //gm_description_en
            String pic_name;                //gm_picture
            String muscle_name;             //muscle_name
            String parent_gm_id;            //parent_gm_id

            RadioItemPrimary(String id, String name, String pic_name, String muscle_name, String parent) {
                this.id = id;
                this.name = name;
                this.pic_name = pic_name;
                this.muscle_name = muscle_name;
                this.parent_gm_id = parent;
            }
        }

        /**
         * Same setup as the other dialogs, plus the body images for repainting on close.
         */
        public static ConstructorRadioBoxFragmentPrimary newInstance(Context context, TextView textview,
                                                                     ImageView ifront, ImageView iback,
                                                                     FloatingActionButton fb) {
            ConstructorRadioBoxFragmentPrimary fragment = new ConstructorRadioBoxFragmentPrimary();

            Bundle args = new Bundle();
            fragment.setArguments(args);

            // Pass extra details to the fragment
            fragment.context = context;
            fragment.external_textView = textview;
            fragment.ifront = ifront;
            fragment.iback = iback;
            fragment.fb = fb;
            return fragment;
        }

        public ConstructorRadioBoxFragmentPrimary() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            //ИСПОЛЬЗОВАНИЕ СТИЛЕЙ
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                //ОТКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫВОВЕ ДИАЛОГА
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                //РАЗМЕРЫ СОЗДАВАЕМОГО ДИАЛОГА ПО ШИРИНЕ
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int width_dialog = (int) (width * 0.9);
                dialog.getWindow().setLayout(width_dialog, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.setTitle(getString(R.string.select_primary));
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ex_constructor_radio, container);
            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // The diagram is repainted before checkField, so the new primary shows in red as soon
            // as the dialog closes.
            painting_body(context, ifront, iback);
            checkField(fb);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //ЗАПОЛЕНИЕ ПАРАМЕТРОВ ДИАЛОГОВОГО ОКНА
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            //РАЗМЕРЫ КОНСТРАЙНЛЕЙАУТА В ДИАЛОГЕ
            RadioGroup radioGroup = view.findViewById(R.id.ex_cons_radio_group);
            ConstraintLayout constraintLayout = view.findViewById(R.id.equip_filter_layout);
            int width_dialog_linearlayout = (int) (display_width * 0.9);
            constraintLayout.setMinWidth(width_dialog_linearlayout);
            constraintLayout.setMaxWidth(width_dialog_linearlayout);
            ScrollView scrollView = view.findViewById(R.id.ex_cons_radio_scroll);
            ViewGroup.LayoutParams layoutParams_kind = scrollView.getLayoutParams();
            // The scroll area is fixed at 60 percent of screen height, as in the equipment dialog.
            layoutParams_kind.height = (int) (display_height * 0.6);
            scrollView.setLayoutParams(layoutParams_kind);

            //КНОПКА ОТМЕНА
            TextView cancel = view.findViewById(R.id.ex_cons_button_cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ArrayList<ConstructorRadioBoxFragmentPrimary.RadioItemPrimary> radioList = getRadioList();

            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked},
            };

            int[] colors = new int[]{
                    Color.GRAY,
                    Color.WHITE
            };

            ColorStateList myList = new ColorStateList(states, colors);

            for (int i = 0; i < radioList.size(); i++) {
                RadioButton radioButton = new RadioButton(context);
                ConstructorRadioBoxFragmentPrimary.RadioItemPrimary item = radioList.get(i);
                radioButton.setTag(item);
                radioButton.setText(item.name);
                radioButton.setTextColor(Color.WHITE);
                radioButton.setButtonTintList(myList);
                final int padding_big = (int) (getContext().getResources().getDisplayMetrics().density * 8 + 0.5f);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                radioButton.setPadding(0, padding_big, 0, padding_big);
                radioGroup.addView(radioButton);

            }
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    ConstructorRadioBoxFragmentPrimary.RadioItemPrimary radioItemPrimary =
                            (ConstructorRadioBoxFragmentPrimary.RadioItemPrimary) ((RadioButton) group.findViewById(checkedId)).getTag();

                    String primary_muscle_string = radioItemPrimary.name;

                    external_textView.setText(primary_muscle_string);
                    external_textView.setTextColor(getResources().getColor(R.color.gm_primary_color));
                    // The field's tag gets the parent gm id of the chosen muscle.
                    external_textView.setTag(radioItemPrimary.parent_gm_id);
                    // Both primary sets are cleared and refilled with the single chosen item, so
                    // the secondary and other dialogs exclude it from then on.
                    primarySetChecked.clear();
                    primarySetChecked.add(radioItemPrimary.id);
                    primaryObjectChecked.clear();
                    primaryObjectChecked.add(radioItemPrimary);

                    // The set holds exactly the one item just added, so the loop copies its parent
                    // id, id and muscle_name into gm, gm_id and gm_primary.
                    String primary_in_parent_string = "", primary_in_parent_id_string = "", primary_muscle_name = "";
                    for (ConstructorRadioBoxFragmentPrimary.RadioItemPrimary temp : primaryObjectChecked) {
                        primary_in_parent_string = temp.parent_gm_id;          //parent_gm
                        primary_in_parent_id_string = temp.id;                 //id_gm
                        primary_muscle_name = temp.muscle_name;                //primary_gm_name
                    }

                    exerciseItem.gm = primary_in_parent_string;          //parent_gm
                    exerciseItem.gm_id = primary_in_parent_id_string;      //id_gm
                    exerciseItem.gm_primary = primary_muscle_name;    //primary_gm_name
                    dismiss();
                }
            });
        }

        /**
         * Lists candidate primary muscles from gm: rows with a non-zero parent_gm_id that are not
         * in the exclusion list. The list is sorted by description in the chosen language.
         */
        private ArrayList<ConstructorRadioBoxFragmentPrimary.RadioItemPrimary> getRadioList() {
            ArrayList<ConstructorRadioBoxFragmentPrimary.RadioItemPrimary> list = new ArrayList<>();

            DataBaseHelper mDbHelper = new DataBaseHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN");
            Objects.requireNonNull(language);
            String curLanguage = language.toLowerCase();

            // Starts from a fixed id list and appends the chosen secondary and other ids. For
            // example, secondary {"7"} and other {"12"} give "26,30,2,14,31,40,7,12".
            String ads = "26,30,2,14,31,40";

            for (String temp : secondarySetChecked) {
                if (ads.isEmpty()) {
                    ads = temp;
                } else ads += ("," + temp);
            }
            for (String temp : otherSetChecked) {
                if (ads.isEmpty()) {
                    ads = temp;
                } else ads += ("," + temp);
            }

            // The id list is spliced straight into the NOT IN clause, so each element must be a
            // bare numeric id string as read from gm._id.
            String query = "SELECT _id, gm_description_en, gm_picture, muscle_name, parent_gm_id " +
                    "FROM gm " +
                    "WHERE parent_gm_id <> 0 " +
                    "AND _id NOT IN (" + ads + ") " +
                    "ORDER BY gm_description_en";

            if (curLanguage.equals("ru")) {
                query = "SELECT _id, gm_description_ru, gm_picture, muscle_name, parent_gm_id " +
                        "FROM gm " +
                        "WHERE parent_gm_id <> 0 " +
                        "AND _id NOT IN (" + ads + ") " +
                        "ORDER BY gm_description_ru";
            }
            Cursor cur = db.rawQuery(query, null);

            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                // Cursor columns 0 to 4 map to the RadioItemPrimary constructor as id,
                // description, picture, muscle_name, parent.
                String primary_in_parent_id_string = cur.getString(0);              //gm_id
                String primary_muscle_string = cur.getString(1);                    //gm_description_en
                String pictureName = cur.getString(2);                              //gm_picture
                String primary_muscle_name = cur.getString(3);                      //muscle_name
                String primary_in_parent_string = cur.getString(4);                 //parent_gm_id

                list.add(new ConstructorRadioBoxFragmentPrimary.RadioItemPrimary(primary_in_parent_id_string, primary_muscle_string, pictureName, primary_muscle_name, primary_in_parent_string));
            }
            cur.close();
            db.close();
            return list;
        }
    }

    //ДИАЛОГОВОЕ ОКНО ВЫБОРА ВТОРОСТЕПЕННЫХ МЫШЦ
    public static class ConstructorCheckBoxSecondary extends DialogFragment {
        private Context context;
        private TextView external_textview;
        private Display display;
        private FloatingActionButton fb;
        private ImageView ifront, iback;
        private ConstructorCheckAdapter constructorCheckAdapter;
        /**
         * Holds the candidate secondary muscles shown in the list. Save rebuilds
         * secondaryObjectChecked from this list.
         */
        ArrayList<SecondaryItem> primaryList;
        ListView listView;

        /**
         * One selectable secondary muscle, matched to the selection sets by its gm _id string.
         */
        private static class SecondaryItem {
            String _id; // номер мышцы в БАЗЕ gm_id
            String name; // gm_description_en
            String pic_name; // gm_picture
            String muscle_name;// muscle_name

            SecondaryItem(String _id, String muscleNameRow, String pictureName, String muscleName) {
                this._id = _id;
                this.name = muscleNameRow;
                this.pic_name = pictureName;
                this.muscle_name = muscleName;
            }

            @Override
            public boolean equals(Object obj) {
                // Equality compares only _id. Any non-null argument is cast to SecondaryItem
                // first.
                if (obj != null) {
                    SecondaryItem o = (SecondaryItem) obj;
                    return this._id.equals(o._id);
                }

                return false;
            }
        }

        /**
         * Same setup as the primary dialog. The clicked secondary field receives the rebuilt
         * summary text on close.
         */
        public static ConstructorCheckBoxSecondary newInstance(Context context, TextView textview,
                                                               ImageView ifront, ImageView iback,
                                                               FloatingActionButton fb) {
            ConstructorCheckBoxSecondary fragment = new ConstructorCheckBoxSecondary();

            Bundle args = new Bundle();
            fragment.setArguments(args);

            // Pass extra details to the fragment
            fragment.context = context;
            fragment.external_textview = textview;
            fragment.ifront = ifront;
            fragment.iback = iback;
            fragment.fb = fb;
            return fragment;
        }

        public ConstructorCheckBoxSecondary() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //ИСПОЛЬЗОВАНИЕ СТИЛЕЙ
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                //ОТКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫВОЕ ДИАЛОГА
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                //РАЗМЕРЫ СОЗДАВАЕМОГО ДИАЛОГА ПО ШИРИНЕ
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;

                int width_dialog = (int) (width * 0.9);
                dialog.getWindow().setLayout(width_dialog, WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.setTitle(getString(R.string.select_secondary));
            }


        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ex_constructor_check, container);
            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Runs after both Save and Cancel. The summary text is rebuilt from
            // secondaryObjectChecked, with the first name as is and later ones lowercased after ",
            // ". An empty set shows the check prompt in light gray.
            String secondary_muscle_string = "";
            for (SecondaryItem s : secondaryObjectChecked) {
                if (secondary_muscle_string.isEmpty()) {
                    secondary_muscle_string = s.name; //SECONDARY CHECKBOX
                } else
                    secondary_muscle_string += (", " + s.name.toLowerCase()); //SECONDARY CHECKBOX
            }
            if (secondary_muscle_string.isEmpty()) {
                secondary_muscle_string = getString(R.string.check);
                external_textview.setTextColor(Color.LTGRAY);
            } else
                external_textview.setTextColor(getResources().getColor(R.color.gm_secondary_color));

            external_textview.setText(secondary_muscle_string);
            // The diagram is repainted from the committed object sets, so after Cancel it shows
            // the same state as before.
            painting_body(context, ifront, iback);

            String gm_secondary_1 = "";
            String gm_secondary_2 = "";
            String gm_secondary_3 = "";
            String gm_secondary_4 = "";
            String gm_secondary_5 = "";
            String gm_secondary_6 = "";
            String gm_secondary_7 = "";
            // Copies up to seven muscle names, in set iteration order, into gm_secondary_1 to 7.
            // Unused slots become "".
            int i = 0;
            for (ConstructorCheckBoxSecondary.SecondaryItem secondaryItem : secondaryObjectChecked) {
                i++;
                if (i == 1) {
                    gm_secondary_1 = secondaryItem.muscle_name;
                }
                if (i == 2) {
                    gm_secondary_2 = secondaryItem.muscle_name;
                }
                if (i == 3) {
                    gm_secondary_3 = secondaryItem.muscle_name;
                }
                if (i == 4) {
                    gm_secondary_4 = secondaryItem.muscle_name;
                }
                if (i == 5) {
                    gm_secondary_5 = secondaryItem.muscle_name;
                }
                if (i == 6) {
                    gm_secondary_6 = secondaryItem.muscle_name;
                }
                if (i == 7) {
                    gm_secondary_7 = secondaryItem.muscle_name;
                }
            }

            exerciseItem.gm_secondary_1 = gm_secondary_1;
            exerciseItem.gm_secondary_2 = gm_secondary_2;
            exerciseItem.gm_secondary_3 = gm_secondary_3;
            exerciseItem.gm_secondary_4 = gm_secondary_4;
            exerciseItem.gm_secondary_5 = gm_secondary_5;
            exerciseItem.gm_secondary_6 = gm_secondary_6;
            exerciseItem.gm_secondary_7 = gm_secondary_7;


            // The button is re-tested last, after exerciseItem has been updated.
            checkField(fb);

        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //ЗАПОЛЕНИЕ ПАРАМЕТРОВ ДИАЛОГОВОГО ОКНА
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            //ИЗМЕНЕНИЕ РАЗМЕРОВ ЛИСТВЬЮ
            listView = view.findViewById(R.id.ex_cons_list);

            // The layout gets 90 percent of the cached width, and the list view is fixed at 60
            // percent of the cached height. For example, a 2000 px screen gives a 1200 px list.
            ConstraintLayout constraintLayout = view.findViewById(R.id.equip_filter_layout);

            int width_dialog_linearlayout = (int) (display_width * 0.9);
            int height_dialog_linearlayout = (int) (display_height * 0.6);

            constraintLayout.setMinWidth(width_dialog_linearlayout);
            constraintLayout.setMaxWidth(width_dialog_linearlayout);

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = height_dialog_linearlayout;
            listView.setLayoutParams(layoutParams);

            //ЗАПОЛНЕНИЕ ЛИСТВЬЮ
            secondarySetCheckedNew = new HashSet<>(secondarySetChecked);
            // The working copy was seeded from the committed ids just above, so the checkboxes
            // open showing the current selection. The candidate list leaves out the primary and
            // other muscles.
            primaryList = getPrimaryItem();
            constructorCheckAdapter = new ConstructorCheckAdapter(context, primaryList);
            listView.setAdapter(constructorCheckAdapter);
            TextView btnLimit = view.findViewById(R.id.ex_cons_button_cancel);
            TextView btnCount = view.findViewById(R.id.ex_cons_button_save);

            //ЛИСНЕРС
            //ОТМЕНА
            btnLimit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel discards the working copy and leaves secondarySetChecked and
                    // secondaryObjectChecked untouched.
                    secondarySetCheckedNew = new HashSet<>();
                    dismiss();
                }
            });

            //СОХРАНИТЬ
            btnCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Save makes the working set the committed one and starts a new empty working
                    // set. It then rebuilds the object set with only the candidates whose _id is
                    // selected.
                    secondarySetChecked = secondarySetCheckedNew;
                    secondarySetCheckedNew = new HashSet<>();
                    secondaryObjectChecked.clear();
                    // Objects come from this dialog's candidate list, so each one carries the
                    // localized name and muscle_name that painting and saving need.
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
         * Queries gm rows with a non-zero parent_gm_id, leaving out the fixed ids plus the current
         * primary and other selections. Each row becomes a SecondaryItem.
         */
        private ArrayList<ConstructorCheckBoxSecondary.SecondaryItem> getPrimaryItem() {
            DataBaseHelper mDbHelper = new DataBaseHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN");
            String curLanguage = language.toLowerCase();

            // The fixed exclusion list is the same one the primary and other dialogs start from.
            String ident = "26,30,2,14,31,40";

            for (String temp : primarySetChecked) {
                if (ident.isEmpty()) {
                    ident = temp;
                } else ident += ("," + temp);
            }
            for (String temp : otherSetChecked) {
                if (ident.isEmpty()) {
                    ident = temp;
                } else ident += ("," + temp);
            }

            // Russian and English differ only in the description column used for display and
            // sorting.
            String query = "SELECT _id, gm_description_en, gm_picture, muscle_name FROM gm " +
                    "WHERE parent_gm_id <> 0 AND _id NOT IN (" + ident + ") " +
                    "ORDER BY gm_description_en";
            if (curLanguage.equals("ru")) {
                query = "SELECT _id, gm_description_ru, gm_picture, muscle_name FROM gm " +
                        " WHERE parent_gm_id <> 0 AND _id NOT IN (" + ident + ") " +
                        "ORDER BY gm_description_ru";
            }
            Cursor cur = db.rawQuery(query, null);

            ArrayList<ConstructorCheckBoxSecondary.SecondaryItem> primaryList = new ArrayList<>();
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                String id = cur.getString(0);
                String muscleNameRow = cur.getString(1);

                String pictureName = cur.getString(2);
                String muscleName = cur.getString(3);

                primaryList.add(new ConstructorCheckBoxSecondary.SecondaryItem(id, muscleNameRow, pictureName, muscleName));
            }
            cur.close();
            db.close();
            return primaryList;
        }

        // создаем адаптер
        private class ConstructorCheckAdapter extends BaseAdapter {

            /**
             * Adapter over the candidate list that binds each row's checkbox to
             * secondarySetCheckedNew by _id.
             */
            ArrayList<SecondaryItem> listItems;
            Context context;
            LayoutInflater lInflater;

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
             * Rows may be recycled. The listener is replaced before the checked state is set, so
             * the setChecked call below reaches this row's own listener. Because that state
             * mirrors the set, the resulting add or remove leaves the set unchanged.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = lInflater.inflate(R.layout.fragment_ex_cons_check_item, parent, false);
                }

                SecondaryItem equipItem = (SecondaryItem) getItem(position);

                CheckBox checkBox = (CheckBox)
                        view.findViewById(R.id.equip_checkbox);


                checkBox.setTag(equipItem);
                checkBox.setText(equipItem.name);
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Allows at most seven ids. Re-checking an id already present passes
                            // even at the limit. For example, with seven chosen, checking an
                            // eighth shows the limit toast and unchecks it, and the uncheck
                            // removes an id that was never added, so nothing changes.
                            if (secondarySetCheckedNew.contains(equipItem._id) || secondarySetCheckedNew.size() < 7) {
                                secondarySetCheckedNew.add(equipItem._id);
                            } else {
                                Toast.makeText(context, getString(R.string.limit), Toast.LENGTH_SHORT).show();
                                buttonView.setChecked(false);
                            }
                        } else {
                            secondarySetCheckedNew.remove(equipItem._id);
                        }
                    }
                });
                // The checked state always comes from the working set, so a recycled row never
                // shows another row's state.
                if (secondarySetCheckedNew.contains(equipItem._id))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);

                return view;
            }
        }

    }

    //ДИАЛОГОВОЕ ОКНО ВЫБОРА ДРУГИХ МЫШЦ
    public static class ConstructorCheckBoxOther extends DialogFragment {
        private Context context;
        private TextView external_textview;
        private Display display;
        private FloatingActionButton fb;
        private ImageView ifront, iback;
        /**
         * Candidate other muscles. Save rebuilds otherObjectChecked from this list.
         */
        private ArrayList<OtherItem> otherList;
        private ListView listView;
        private ConstraintLayout dialog_layout;

        /**
         * One selectable other muscle, matched to the selection sets by its gm _id string.
         */
        private static class OtherItem {
            String _id; // номер мышцы в БАЗЕ gm_id
            String name; // gm_description_en
            String pic_name; // gm_picture
            String muscle_name;// muscle_name

            OtherItem(String id, String name, String pic_name, String muscle_name) {
                this._id = id;
                this.name = name;
                this.pic_name = pic_name;
                this.muscle_name = muscle_name;
            }

        }

        public static ConstructorCheckBoxOther newInstance(Context context, TextView textview,
                                                           ImageView ifront, ImageView iback,
                                                           FloatingActionButton fb) {
            ConstructorCheckBoxOther fragment = new ConstructorCheckBoxOther();

            Bundle args = new Bundle();
            fragment.setArguments(args);

            // Pass extra details to the fragment
            fragment.context = context;
            fragment.external_textview = textview;
            fragment.ifront = ifront;
            fragment.iback = iback;
            fragment.fb = fb;
            return fragment;
        }

        public ConstructorCheckBoxOther() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            //ИСПОЛЬЗОВАНИЕ СТИЛЕЙ
            setStyle(DialogFragment.STYLE_NORMAL, R.style.ConstructorDialogFragmentStyle);
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                //ОТКЛЮЧЕНИЕ КЛАВИАТУРЫ ПРИ ВЫВОЕ ДИАЛОГА
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                //РАЗМЕРЫ СОЗДАВАЕМОГО ДИАЛОГА ПО ШИРИНЕ
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int width_dialog = (int) (width * 0.9);
                dialog.getWindow().setLayout(width_dialog, WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.setTitle(getString(R.string.select_other));
            }


        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_ex_constructor_check, container);

            return v;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Runs after both Save and Cancel. It rebuilds the summary text from
            // otherObjectChecked, with the first name as is and later ones lowercased. An empty
            // set shows the check prompt in light gray; otherwise the text uses gm_other_color.
            String other_string = "";

            for (OtherItem s : otherObjectChecked) {
                if (other_string.isEmpty()) {
                    other_string = s.name;
                } else other_string = other_string + ", " + s.name.toLowerCase();
            }

            if (other_string.isEmpty()) {
                other_string = getString(R.string.check);
                external_textview.setTextColor(Color.LTGRAY);
            } else
                external_textview.setTextColor(getResources().getColor(R.color.gm_other_color));

            external_textview.setText(other_string);

            painting_body(context, ifront, iback);

            String gm_other_1 = "";
            String gm_other_2 = "";
            String gm_other_3 = "";
            String gm_other_4 = "";
            String gm_other_5 = "";
            // Copies up to five muscle names, in set iteration order, into gm_other_1 to 5. Unused
            // slots become "", and checkField follows.
            int i = 0;
            for (ConstructorCheckBoxOther.OtherItem otherItem : otherObjectChecked) {
                i++;
                if (i == 1) {
                    gm_other_1 = otherItem.muscle_name;
                }
                if (i == 2) {
                    gm_other_2 = otherItem.muscle_name;
                }
                if (i == 3) {
                    gm_other_3 = otherItem.muscle_name;
                }
                if (i == 4) {
                    gm_other_4 = otherItem.muscle_name;
                }
                if (i == 5) {
                    gm_other_5 = otherItem.muscle_name;
                }
            }

            exerciseItem.gm_other_1 = gm_other_1;
            exerciseItem.gm_other_2 = gm_other_2;
            exerciseItem.gm_other_3 = gm_other_3;
            exerciseItem.gm_other_4 = gm_other_4;
            exerciseItem.gm_other_5 = gm_other_5;
            checkField(fb);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            //ЗАПОЛЕНИЕ ПАРАМЕТРОВ ДИАЛОГОВОГО ОКНА
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));

            //ИЗМЕНЕНИЕ РАЗМЕРОВ ЛИСТВЬЮ
            listView = view.findViewById(R.id.ex_cons_list);
            dialog_layout = view.findViewById(R.id.equip_filter_layout);
            int width_dialog_linearlayout = (int) (display_width * 0.9);
            int height_dialog_linearlayout = (int) (display_height * 0.6);

            dialog_layout.setMinWidth(width_dialog_linearlayout);
            dialog_layout.setMaxWidth(width_dialog_linearlayout);

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            layoutParams.height = height_dialog_linearlayout;
            listView.setLayoutParams(layoutParams);

            //ЗАПОЛНЕНИЕ ЛИСТВЬЮ
            otherSetCheckedNew = new HashSet<>(otherSetChecked);
            // The working copy is seeded from otherSetChecked just above. The candidate list
            // leaves out the fixed ids plus the primary and secondary selections.
            otherList = getOtherItem();
            ConstructorCheckAdapter constructorCheckAdapter = new ConstructorCheckAdapter(context, otherList);
            listView.setAdapter(constructorCheckAdapter);
            TextView btnLimit = view.findViewById(R.id.ex_cons_button_cancel);
            TextView btnCount = view.findViewById(R.id.ex_cons_button_save);

            //ЛИСНЕРС
            //ОТМЕНА
            btnLimit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel replaces the working copy and leaves the committed other sets as they
                    // were.
                    otherSetCheckedNew = new HashSet<>();
                    dismiss();
                }
            });

            //СОХРАНИТЬ
            btnCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save commits the working ids, then rebuilds otherObjectChecked from the
                    // candidates whose _id is selected, before dismissing.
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
         * Same query shape as the secondary candidate list. Here the exclusion list adds the
         * primary and secondary ids to the fixed ones.
         */
        private ArrayList<ConstructorCheckBoxOther.OtherItem> getOtherItem() {
            DataBaseHelper mDbHelper = new DataBaseHelper(context);
            SQLiteDatabase db = mDbHelper.getWritableDatabase();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String language = sharedPreferences.getString("SELECTED_LANGUAGE", "EN");
            String curLanguage = language.toLowerCase();

            // For example, primary {"5"} and secondary {"7", "9"} give "26,30,2,14,31,40,5,7,9",
            // in set iteration order.
            String ident = "26,30,2,14,31,40";

            for (String temp : primarySetChecked) {
                if (ident.isEmpty()) {
                    ident = temp;
                } else ident += ("," + temp);
            }
            for (String temp : secondarySetChecked) {
                if (ident.isEmpty()) {
                    ident = temp;
                } else ident += ("," + temp);
            }

            String query = "SELECT _id, gm_description_en, gm_picture, muscle_name FROM gm " +
                    "WHERE parent_gm_id <> 0 AND _id NOT IN (" + ident + ") " +
                    "ORDER BY gm_description_en";
            if (curLanguage.equals("ru")) {
                query = "SELECT _id, gm_description_ru, gm_picture, muscle_name FROM gm " +
                        " WHERE parent_gm_id <> 0 AND _id NOT IN (" + ident + ") " +
                        "ORDER BY gm_description_ru";
            }
            Cursor cur = db.rawQuery(query, null);

            ArrayList<ConstructorCheckBoxOther.OtherItem> otherList = new ArrayList<>();
            for (int i = 0; i < cur.getCount(); i++) {
                cur.moveToNext();
                String id = cur.getString(0);
                String muscleNameRow = cur.getString(1);
                String pictureName = cur.getString(2);
                String muscleName = cur.getString(3);

                otherList.add(new ConstructorCheckBoxOther.OtherItem(id, muscleNameRow, pictureName, muscleName));
            }
            cur.close();
            db.close();
            return otherList;
        }

        // создаем адаптер
        private class ConstructorCheckAdapter extends BaseAdapter {

            /**
             * Adapter binding each candidate row's checkbox to otherSetCheckedNew by _id, with the
             * same listener-before-setChecked order as the secondary adapter.
             */
            ArrayList<OtherItem> listItems;
            Context context;
            LayoutInflater lInflater;

            ConstructorCheckAdapter(Context context, ArrayList<OtherItem> listItems) {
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
             * Reports stable ids, and getItemId returns the position. The candidate list is built
             * once per dialog view and not changed while shown.
             */
            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = lInflater.inflate(R.layout.fragment_ex_cons_check_item, parent, false);
                }

                OtherItem equipItem = (OtherItem) getItem(position);

                CheckBox checkBox = (CheckBox)
                        view.findViewById(R.id.equip_checkbox);


                checkBox.setTag(equipItem);
                checkBox.setText(equipItem.name);
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Allows at most five ids, and an id already present can always be
                            // re-checked. At the limit, a new check shows the toast and is undone.
                            if (otherSetCheckedNew.contains(equipItem._id) || otherSetCheckedNew.size() < 5) {
                                otherSetCheckedNew.add(equipItem._id);

                            } else {
                                Toast.makeText(context, getString(R.string.limit), Toast.LENGTH_SHORT).show();
                                buttonView.setChecked(false);
                            }
                        } else {
                            otherSetCheckedNew.remove(equipItem._id);

                        }
                    }
                });
                // The checked state comes from the working set, so recycled rows show their own
                // item's state.
                if (otherSetCheckedNew.contains(equipItem._id))
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);

                return view;
            }
        }

    }
}
