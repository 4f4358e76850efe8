/*
 * Shows the trainings of one program as draggable cards, each listing its exercises colored by
 * intensity and its muscle-group icons, all read from the app's SQLite database. Taps open edit,
 * delete or add-to-calendar actions. Adding copies every exercise of a training into the calendar
 * table for the day chosen on the ScrollingActivity page, gated by a purchase check or a trial-day
 * rule. Drag reordering rewrites training_list positions at once. onResume reloads the list so
 * edits made in TrainingCatalogEdit appear on return.
 */
package com.galvavia.regym;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.Fragments.PurchaseModalFragment;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.galvavia.regym.items.TrainingItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own OnStartDragListener, so a long press on a card can hand the holder to the shared
 * ItemTouchHelper.
 */
public class ProgramTrainingCatalog extends AppCompatActivity implements OnStartDragListener {

    RecyclerView rv;
    /**
     * The one item menu currently open, shared by every holder so that opening a menu closes the
     * one opened before.
     */
    LinearLayout last_menu;
    /**
     * Holds the list of trainings; onResume swaps in a freshly queried list.
     */
    TrainingAdapter tadapter;
    Intent parentIntent;
    /**
     * The activity itself, used for dialogs and their layouts; the field context below holds the
     * application context, used for database helpers and resources.
     */
    Context context_this;
    /**
     * Id of the program whose trainings are listed; it filters getData and is passed to the editor
     * for new and edited trainings.
     */
    String program_id;
    String program_name;
    FloatingActionButton tc_fab;
    /**
     * Drives drags; it is created after the adapter and stays null until then, which onStartDrag
     * checks.
     */
    ItemTouchHelper itemTouchHelper;
    Context context;

    /**
     * Applies the saved language before inflating the layout, then wires the toolbar, the card
     * list, the drag helper and the add button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        //setting app language to selected
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "en" when no language has been chosen; lowercasing keeps the Locale
        // language code in its usual form.
        String language = sharedPrefs.getString("SELECTED_LANGUAGE", "en");
        language = language.toLowerCase();
        // Must run before setContentView, or the layout and its strings would inflate with the old
        // locale.
        setApplicationLanguage(language);

        setContentView(R.layout.activity_training_catalog);

        parentIntent = getIntent();
        // Program id and name come from the launching intent; the id is kept as a string because
        // it is only used as an SQL argument and an intent extra.
        program_id = getIntent().getStringExtra("program");
        program_name = getIntent().getStringExtra("program_name");

        Toolbar toolbar = findViewById(R.id.tc_toolbar);
        toolbar.setTitle(getString(R.string.my_programm));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context_this = this;

        //Список тренировок
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getApplicationContext());
        rv = findViewById(R.id.tc_recyclerview);
        rv.setLayoutManager(layoutManager);

        // The adapter's drag listener is this activity, so onStartDrag reaches itemTouchHelper,
        // which is attached to the list just below.
        tadapter = new TrainingAdapter(getData(program_id), this);
        rv.setAdapter(tadapter);

        ItemTouchHelper.Callback callback = new ProgramTrainingTouchHelperCallback(tadapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv);

        // Кнопка Добавить
        tc_fab = findViewById(R.id.tc_fab);
        // The button opens the editor in create mode: "new" is 1 and training_id is "0", with the
        // program id so the new training is filed under this program.
        tc_fab.show();
        tc_fab.setClickable(true);
        tc_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TrainingCatalogEdit.class);
                intent.putExtra("new", 1);
                intent.putExtra("training_id", "0");
                intent.putExtra("program_id", program_id);
                startActivity(intent);
            }
        });
        // Кнопка скрытия по скроллу
        rv.addOnScrollListener(new RecyclerView.OnScrollListener(){
            // Hides the button only on a fast downward scroll of more than 50 pixels per event and
            // shows it on any upward scroll; movements of 1 to 50 pixels down leave it as it is.
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 50) {
                    tc_fab.hide();
                    tc_fab.setClickable(false);
                } else if (dy < 0)
                {
                    tc_fab.show();
                    tc_fab.setClickable(true);
                }
            }
        });

    }
    //Начало drag и drop элементов
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Guards against a drag request arriving before itemTouchHelper is created in onCreate.
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(viewHolder);
        }
    }

    /**
     * Also runs right after onCreate, so the list is queried a second time on first launch.
     */
    @Override
    protected void onResume() {
        //Возврат из редактирования тренировок
        super.onResume();
        // The whole list is replaced, which picks up trainings added, renamed or reordered in the
        // editor.
        if (tadapter != null) {
            tadapter.arrayList = getData(program_id);
            tadapter.notifyDataSetChanged();
        }
    }

    //адаптер списка упражнений тренировки
    private class TAdapter extends ArrayAdapter<TItem>  {

        /**
         * Lists the exercises inside one training card, using the training_exercise_item row
         * layout.
         */
        public TAdapter(Context context, List<TItem> user) {
            super(context, R.layout.training_exercise_item, user);
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.training_exercise_item, null);
            TextView exercise_name = convertView.findViewById(R.id.exercise_name);

            TItem p = getItem(position);
            exercise_name.setText(p.name);
            // A null color leaves the layout's default text color; a non-null value must be a
            // string Color.parseColor accepts.
            if (p.color != null) exercise_name.setTextColor(Color.parseColor(p.color));
            return convertView;
        }
    }
    //класс для хранения данных элемента TAdapter
    private class TItem {

        /**
         * Holds one exercise row: its exercise id, the shown name (localized or the stored English
         * one) and the intensity color string.
         */
        String id;
        String name;
        String color;

        public TItem(String id, String name_en, String color) {
            this.id = id;
            this.name = name_en;
            this.color = color;
        }
    }

    /**
     * Works out which day is shown on the ScrollingActivity page: pages after PAGE_START move the
     * date forward and pages before it move it back, one day per page, with the current time of
     * day kept.
     */
    void calendar_add(String training_id) {

        //Дата выбранной страницы
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar c = Calendar.getInstance();
        // For example, PAGE_START minus page equal to 3 moves the date 3 days back, and -2 moves
        // it 2 days forward; 0 keeps today.
        int th_pages = ScrollingActivity.PAGE_START - ScrollingActivity.page;
        if (th_pages > 0) {
            c.add(Calendar.DATE, -Math.abs(th_pages));
        }
        if (th_pages < 0) {
            c.add(Calendar.DATE, Math.abs(th_pages));
        }
        String date = dateFormat.format(c.getTime());

        //если куплена полная версия - сохраняем, иначе проверяем день или показываем purchase window
        if (ScrollingActivity.checkPurcashe()) {
            // A full purchase always saves; otherwise checkDay decides, and a refusal opens the
            // purchase dialog instead of saving.
            save_to_db(training_id, date);
        }
        else if (checkDay(c)) {
            save_to_db(training_id, date);
        }
        else {
            showPurchaseMesage();
        }
    }

    //диалоговое окно покупки полной версии
    void showPurchaseMesage() {
        // Sizes the purchase dialog with the display width stored by ScrollingActivity.
        PurchaseModalFragment.newInstance(ScrollingActivity.display_width).show(this.getSupportFragmentManager(), "Purchase");
    }

    /**
     * Decides whether a trial user may add a training on the day held in c. Past days pass at
     * once. For today or later, the calendar's distinct days after today are counted. With none,
     * any day is allowed. With one, only that same day is allowed. With two or more, every day
     * after today is refused. Today itself is always allowed by the last check.
     */
    boolean checkDay(Calendar c) {
        //если пробная версия
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        //Шаблон даты
        Date now = new Date();   //Текущая дата
        Date selected_date = c.getTime();   //Выбранная дата

        String now_str = sdf.format(now);
        String selected_str = sdf.format(selected_date);

        //Если выбранная дата раньше текущей возвращаем истину
        if(selected_date.before(now)) {
            // c was created before now, so when no page offset is applied the selected moment is
            // usually a little earlier than now and passes here; an equal timestamp is still
            // caught by the final today check.
            return true;
        }

        boolean result_date = false;
        //Если выбранная дата не раньше текущей - проверяем дни после текущей даты в бд
        String current_date = sdf.format(now);  //Текущая дата

        DataBaseHelper dbHelper = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase dba = dbHelper.getWritableDatabase();

        // DATE() cuts stored timestamps to yyyy-MM-dd, the same pattern as sdf, so the rows
        // compare directly with selected_str.
        Cursor dbCursor = dba.rawQuery("SELECT DISTINCT DATE(training_date) FROM calendar WHERE DATE(training_date) > DATE(?) GROUP BY DATE(training_date)", new String[] {current_date});

        // For example, if tomorrow already has entries, adding to tomorrow again passes, adding to
        // the day after is refused, and if two future days are taken no future day passes.
        if (dbCursor.getCount() < 2) {  //два дня
            if (dbCursor.getCount() > 0) {
                dbCursor.moveToFirst();
                //если дата (string) из базы равна выбранной дате - разрешаем сохранение
                result_date = TextUtils.equals(dbCursor.getString(0), selected_str);
            } else {
                //разрешаем сохранение, если дней после текущей даты нет
                result_date = true;
            }
        }
        // The cursor and database are closed before the final check, which needs only the
        // formatted strings.
        dbCursor.close();
        dba.close();

        //разрешаем сохранение, если сегодня
        if (now_str.equals(selected_str)) result_date = true;

        // The result is true either from the database rule above or because the selected day is
        // today.
        return result_date;
    }
    /**
     * The first parameter carries the training_list id (calendar_add passes training_id) and the
     * second the timestamp for training_date. Each exercise of that training becomes one calendar
     * row, and the activity then closes with RESULT_OK.
     */
    void save_to_db(String date, String details) {

        if(date == null || date == "")
            date="1";

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase dba = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();

        // Positions continue after the highest one across the whole calendar. An empty calendar
        // yields a NULL maximum, which getInt reads as 0, so numbering starts at 1.
        Cursor cur_position = dba.rawQuery("SELECT MAX(position) FROM calendar", null);

        int cur_position_int = 1;

        if(cur_position.getCount() > 0) {
            cur_position.moveToNext();
            cur_position_int = cur_position.getInt(0) + 1;
            cur_position.close();
        }

        // Exercises are read in their order within the training, so the new calendar rows keep
        // that order in consecutive positions.
        Cursor dbCursor_c = dba.rawQuery("SELECT _id, exercise_id FROM training_exercises WHERE training_list_id = ? ORDER BY position", new String[] {date});

        for (int i=0; i<dbCursor_c.getCount(); i++) {
            dbCursor_c.moveToNext();

            // The same ContentValues is reused; each key is written again on every pass, so
            // nothing carries over from the previous exercise.
            cv.put("exercise_id", dbCursor_c.getString(1));
            cv.put("training_date", details);
            // Defaults used when the training exercise has no matching intensity row: intensity 0
            // and an empty time_v_mv.
            cv.put("intensity_id", 0);
            cv.put("time_v_mv", "");
            // The exercise's intensity in the training comes along, with its rest days counted
            // from the day.
            Cursor dbCursor_i = dba.rawQuery("SELECT intensity._id, DATE(?, '+' || ABS(rest_days) || ' days') FROM training_exercises JOIN intensity ON intensity._id = training_exercises.intensity WHERE training_exercises._id = ?", new String[] {details, dbCursor_c.getString(0)});
            // When found, time_v_mv becomes a date-only string; for example, rest_days of 2 on a
            // training dated on a Monday gives that Wednesday, in yyyy-MM-dd form.
            if (dbCursor_i.moveToFirst()) {
                cv.put("intensity_id", dbCursor_i.getString(0));
                cv.put("time_v_mv", dbCursor_i.getString(1));
            }
            dbCursor_i.close();
            // For example, with a current maximum of 7 and three exercises, the rows get positions
            // 8, 9 and 10.
            cv.put("position", cur_position_int);

            dba.insert("calendar", null ,cv);
            cur_position_int++;

        }
        dbCursor_c.close();
        dba.close();

        // Closing here returns the result to the caller; the toast uses the application context,
        // so it still shows after finish.
        setResult(RESULT_OK, null);
        finish();
        Toast.makeText(context, getString(R.string.exercise_added), Toast.LENGTH_SHORT).show();
    }

    //работаем со стрелкой на тулбаре
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow simply closes this screen.
        finish();
        return true;
    }

    //Начало drag и drop элементов
    public class TrainingAdapter extends RecyclerView.Adapter<TrainingAdapter.ViewHolder> implements ItemTouchHelperAdapter {
         /**
          * Backs the cards; its order is the order shown and the order written to
          * training_list.position on each drag step.
          */
         ArrayList<TrainingItem> arrayList;
         /**
          * Receives long-press drag starts; here it is the activity.
          */
         OnStartDragListener mDragStartListener;

        /**
         * Builds the card adapter from the list loaded by getData and the listener that starts
         * drags.
         */
        public TrainingAdapter(ArrayList<TrainingItem> arrayList, OnStartDragListener dragStartListener) {
            this.arrayList = arrayList;
            this.mDragStartListener = dragStartListener;
        }
        /**Метод обрабатывает перемещение элемента внутри списка*/
        public void onItemMove(int fromPosition, int toPosition) {
            ContentValues cv;
            // Positions outside the list skip the database write; the move is still reported to
            // the RecyclerView below.
            if (fromPosition < arrayList.size() && toPosition < arrayList.size()) {
                DataBaseHelper dbHelper = new DataBaseHelper(context);
                SQLiteDatabase dba = dbHelper.getWritableDatabase();

                cv = new ContentValues();

                // The list is swapped, and then every row is rewritten to its 0-based index, so
                // the stored order equals the displayed one even after gaps left by deletions or
                // by positions counted across all programs.
                Collections.swap(arrayList, fromPosition, toPosition);
                for (int i = 0; i < arrayList.size(); i++) {
                    cv.clear();
                    cv.put("position", i);
                    dba.update("training_list", cv, "training_list._id = ?", new String[]{arrayList.get(i).getTraining_id()});
                }
                dba.close();
            }
            // Called once per drag step by the touch callback, so a drag across several cards
            // rewrites all positions several times.
            notifyItemMoved(fromPosition, toPosition);
        }
        /**Свайп элемента ничего не удаляет*/
        public void onItemDismiss(int position) {
        }
        /**Создает ViewHolder и инициализирует views для списка.*/
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, as RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.training_catalog_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**Обрабатывает перетаскивание и нажатие на элементе*/
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Every bind queries the database twice, for the exercises and for the muscle groups,
            // and rebuilds the nested list and icons.
            final TrainingItem one_item = arrayList.get(position);
            holder.training_title = one_item.getName();
            holder.training_id = one_item.getTraining_id();
            holder.tc_title_text.setText(holder.training_title);

            // The three stored Russian titles are swapped for localized string resources;
            // training_title is updated too, so the edit and dialog texts match what the card
            // shows.
            switch (holder.training_title){
                case "Пн (грудь, бицепс)":
                    holder.tc_title_text.setText(R.string.programName_mon);
                    holder.training_title = getString(R.string.programName_mon);
                    break;
                case "Ср (спина, трицепс)":
                    holder.tc_title_text.setText(R.string.programName_wed);
                    holder.training_title = getString(R.string.programName_wed);
                    break;
                case "Пт (ноги, плечи)":
                    holder.tc_title_text.setText(R.string.programName_fri);
                    holder.training_title = getString(R.string.programName_fri);
                    break;
                default:
                    break;
            }
            // The tag carries the training_list id that the add-to-calendar dialog later passes to
            // calendar_add.
            holder.tc_title_text.setTag(one_item.getTraining_id());                            //тег id training_list для сохранения в календарь

            DataBaseHelper dbHelper = new DataBaseHelper(context);
            SQLiteDatabase dba = dbHelper.getWritableDatabase();

            // Only exercises that have both an intensity row and an exercise row appear, because
            // both joins are inner joins.
            Cursor dbCursor = dba.rawQuery("SELECT exercise._id, exercise.exercise_name_en as exercise_name_en, intensity.colour_int as color FROM training_exercises JOIN intensity ON training_exercises.intensity = intensity._id JOIN exercise ON exercise._id = training_exercises.exercise_id WHERE training_exercises.training_list_id = ? ORDER BY training_exercises.position", new String[] {one_item.getTraining_id()});
            List<TItem> tList = new ArrayList<>();

            for (int i=0; i<dbCursor.getCount(); i++) {

                dbCursor.moveToNext();

                String exercise_id = dbCursor.getString(0);
                String exercise_title;
                try {
                    // A string resource named "ex_" plus the exercise id gives the localized name;
                    // when none exists getIdentifier returns 0, getString throws, and the stored
                    // English name is used instead.
                    Resources res = getResources();
                    exercise_title = res.getString(res.getIdentifier("ex_"+exercise_id,
                            "string", context.getPackageName()));
                }
                catch (Exception e) {
                    exercise_title = dbCursor.getString(1);
                }

                // The third column is the intensity color, which TAdapter parses for the text
                // color.
                tList.add(new TItem(exercise_id, exercise_title, dbCursor.getString(2)));

            }
            dbCursor.close();
            TAdapter adapter = new TAdapter(context, tList); //адаптер списка упражнений
            holder.tc_lv.setAdapter(adapter);

            //высота списка упражнений в зависимости от высоты TextView
            ViewGroup.LayoutParams params = holder.tc_lv.getLayoutParams();
            // The nested ListView is sized to show every row at once: the title height divided by
            // 1.9, truncated, times the row count; for example, a height of 76 gives 40 per row,
            // so 5 exercises make 200.
            params.height = ((int)(holder.tc_title_text.getLayoutParams().height/1.9)) * holder.tc_lv.getCount();
            holder.tc_lv.setLayoutParams(params);

            //контекстное меню тренировки
            if (holder.l_menu != null)
                holder.l_menu.setVisibility(View.GONE);

            //открытие и закрытие меню элемента
            View.OnClickListener menuListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // Closes the menu opened on another card before this card's menu is toggled,
                    // so at most one menu is open.
                    if (last_menu != null && last_menu != holder.l_menu)
                        if (Integer.valueOf(last_menu.getVisibility()) == View.VISIBLE) {
                            last_menu.setVisibility(View.GONE);
                            last_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close));
                        }
                    // Only the menu button uses this listener; opening records this card's menu as
                    // the shared last_menu.
                    switch (v.getId()) {
                        case R.id.tr_m_button:
                            if (Integer.valueOf(holder.l_menu.getVisibility()) == View.VISIBLE) {
                                holder.l_menu.setVisibility(View.GONE);
                                holder.l_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close));
                            } else {
                                holder.l_menu.setVisibility(View.VISIBLE);
                                holder.l_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_open));
                                last_menu = holder.l_menu;
                            }
                            break;
                    }
                }
            };

            //вывод цветов групп мышц
            dbCursor = dba.rawQuery("SELECT gm.muscle_name, gm.gm_picture FROM gm JOIN training_exercises ON training_exercises.exercise_id = exercise._id JOIN exercise ON gm._id = exercise.gm_id WHERE training_exercises.training_list_id = ? GROUP BY gm.muscle_name", new String[] {one_item.getTraining_id()});

            // Old icons are cleared because holders are reused across trainings.
            holder.tc_gm_lay.removeAllViews(); //очистка вьюхи

            for (int i=0; i<dbCursor.getCount(); i++) {
                dbCursor.moveToNext();
                String gm_name = dbCursor.getString(0);

                // Groups whose name has no "gm_" drawable are skipped, so they add no icon.
                int imageId = context.getResources().getIdentifier("gm_"+gm_name, "drawable", context.getPackageName());
                if ( imageId != 0) {
                    ImageView imageViewSP = new ImageView(ProgramTrainingCatalog.this);
                    imageViewSP.setImageResource(imageId);

                    //Добавление CircleImageView(цвета)
                    //Высота TextView
                    int CircleHeight = holder.tc_title_text.getLayoutParams().height;

                    // Each icon is a circle sized from the title height H: a spacer H/6 wide, then
                    // a circle H - H/6 square; for example, H of 60 gives a spacer 10 wide and a
                    // 50 by 50 circle.
                    CircleImageView imageViewCP = new CircleImageView(ProgramTrainingCatalog.this);
                    imageViewCP.setImageResource(imageId);
                    imageViewCP.setCircleBackgroundColorResource(R.color.gm_row_color);
                    //добавляем разделитель - пустой ImageView
                    holder.tc_gm_lay.addView(new ImageView(ProgramTrainingCatalog.this), CircleHeight / 6, CircleHeight);
                    // Both sizes use integer division, so for H of 64 the spacer is 10 and the
                    // circle 54.
                    holder.tc_gm_lay.addView(imageViewCP, CircleHeight - (CircleHeight / 6), CircleHeight - (CircleHeight / 6));
                }
            }
            dbCursor.close();
            dba.close();
            //если не заполняеться LinearLayout tc_gm_lay убираем его
            if (holder.tc_gm_lay.getChildCount() == 0)
                holder.tc_gm_lay.setVisibility(View.GONE);
            else
                holder.tc_gm_lay.setVisibility(View.VISIBLE);
            // The per-card menu button opens and closes the edit and delete actions.
            holder.tr_m_button.setOnClickListener(menuListener);

            View.OnClickListener itemListener = new View.OnClickListener() {

                public void onClick(View view) {
                    switch (view.getId()){
                        // Opens the editor in edit mode with the card's title, id and program;
                        // onResume reloads the list on return.
                        case R.id.tc_m_edit:
                            Intent intent = new Intent(context, TrainingCatalogEdit.class);
                            intent.putExtra("title", holder.training_title);
                            intent.putExtra("training_id", one_item.getTraining_id());
                            intent.putExtra("new", 0);
                            intent.putExtra("program_id", program_id);
                            startActivity(intent);
                            break;
                        case R.id.tc_m_delete:

                            // Deletion waits for confirmation in a dialog built on the activity
                            // context.
                            AlertDialog.Builder ad = new AlertDialog.Builder(context_this);
                            ad.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the training and its exercise rows; calendar rows
                                    // already copied from it stay.
                                    SQLiteDatabase dbd = new DataBaseHelper(context).getWritableDatabase();
                                    dbd.delete("training_list", "_id = ?", new String[] {one_item.getTraining_id()});   //удаление тренировки из каталога
                                    dbd.delete("training_exercises", "training_list_id = ?", new String[] {one_item.getTraining_id()}); //очистка списка упражнений
                                    dbd.close();
                                    // удаляем item из списка
                                    arrayList.remove(holder.getAdapterPosition());
                                    // The dialog removes the entry at the holder's current
                                    // position, which follows drags. notifyDataSetChanged then
                                    // rebinds every remaining row with its new position.
                                    notifyItemRemoved(holder.getAdapterPosition());
                                    notifyDataSetChanged();
                                    // The add button is shown again, as it may have been hidden by
                                    // scrolling.
                                    tc_fab.show();
                                    tc_fab.setClickable(true);
                                }
                            });
                            ad.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            // The custom view shows a title and the training's shown name, reusing
                            // the delete window layout.
                            LayoutInflater adInflater = LayoutInflater.from(context_this);
                            @SuppressLint("InflateParams")
                            View customAd = adInflater.inflate(R.layout.delete_item_window, null);
                            TextView del_item_title = customAd.findViewById(R.id.del_item_title);
                            TextView del_item = customAd.findViewById(R.id.del_item_item);

                            del_item_title.setText(R.string.delete_training);
                            del_item.setText(holder.training_title);
                            ad.setView(customAd);

                            ad.create().show();
                            break;
                        // Tapping the card asks for confirmation before copying the training into
                        // the calendar.
                        case R.id.tc_card:
                            //диалог добавления тренировки в календарь
                            AlertDialog.Builder ad_t = new AlertDialog.Builder(context_this);
                            // The add dialog reuses the delete window layout with its own title
                            // and a confirm icon.
                            ad_t.setPositiveButton(getString(R.string.add_training_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tag set in bind gives the training_list id; calendar_add
                                    // picks the day and may show the purchase dialog instead.
                                    calendar_add(holder.tc_title_text.getTag().toString());   //добавление упражнений тренировки в календарь
                                }
                            });
                            ad_t.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            LayoutInflater adInflater_t = LayoutInflater.from(context_this);
                            @SuppressLint("InflateParams")
                            View customAd_t = adInflater_t.inflate(R.layout.delete_item_window, null);
                            TextView r_item_title = customAd_t.findViewById(R.id.del_item_title);
                            TextView r_item = customAd_t.findViewById(R.id.del_item_item);
                            r_item_title.setText(R.string.add_training);
                            r_item.setText(holder.training_title);
                            ImageView icon = customAd_t.findViewById(R.id.dialog_image);
                            icon.setImageDrawable(getDrawable(R.drawable.confirm_svg));
                            ad_t.setView(customAd_t);

                            ad_t.create().show();
                            break;
                    }
                }
            };

            // One listener serves the edit, delete and card views and branches on the view id.
            holder.tc_m_edit.setOnClickListener(itemListener);
            holder.tc_m_delete.setOnClickListener(itemListener);
            holder.tc_card.setOnClickListener(itemListener);

            // Long press is the only way a drag starts, since the callback turns off its built-in
            // long-press drag.
            holder.tc_card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false does not consume the long press.
                    onStartDrag(holder);
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            // One card per training in the current list.
            return arrayList.size();
        }

        /**
         * Caches the card's views plus the shown title and training id, which the click listeners
         * read.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            CardView tc_card;
            ImageButton tr_m_button, tc_m_edit, tc_m_delete;
            TextView tc_title_text;
            ListView tc_lv;
            LinearLayout tc_gm_lay, l_menu;

            String training_title, training_id;

            Context context;

            public ViewHolder(View itemView) {
                super(itemView);

                // All views come from training_catalog_item; the menu layout is stored as l_menu.
                tc_card = itemView.findViewById(R.id.tc_card);
                tc_title_text = itemView.findViewById(R.id.tc_title_text);
                tc_lv = itemView.findViewById(R.id.tc_lv);
                l_menu = itemView.findViewById(R.id.tc_menu);
                tr_m_button = itemView.findViewById(R.id.tr_m_button);
                tc_m_edit = itemView.findViewById(R.id.tc_m_edit);
                tc_m_delete = itemView.findViewById(R.id.tc_m_delete);
                tc_gm_lay = itemView.findViewById(R.id.tc_gm_lay);

                // The holder keeps the application context of the enclosing activity.
                context = getApplicationContext();
            }
        }
    }

    /**
     * Lets cards be dragged up and down and forwards each move to the adapter.
     */
    public class ProgramTrainingTouchHelperCallback extends ItemTouchHelper.Callback {
        private final TrainingAdapter mAdapter;

        ProgramTrainingTouchHelperCallback(TrainingAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Disabled because dragging is started by the card's own long-click listener through
            // onStartDrag.
            return false;
        }
        /**
         * Although enabled, swiping never happens because getMovementFlags gives no swipe
         * direction.
         */
        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Vertical drag only; 0 for swipe flags.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
        /**
         * Positions come from the holders at the moment of the move; returning true tells
         * ItemTouchHelper the move took place.
         */
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder drag, RecyclerView.ViewHolder drop) {
            // Перемещение объекта
            mAdapter.onItemMove(drag.getAdapterPosition(), drop.getAdapterPosition());
            return true;
        }
        @Override
        public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, int swipeDir) {
            // Свайп передается адаптеру
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }
        /**
         * Only calls the base implementation.
         */
        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

        }
    }

    /**
     * Loads every training of the given program in stored position order, one TrainingItem per
     * row, with all columns read as strings.
     */
    private ArrayList<TrainingItem> getData(String program_id) {

        ArrayList<TrainingItem> result = new ArrayList<>();

        DataBaseHelper dbHelper = new DataBaseHelper(context);
        SQLiteDatabase dba = dbHelper.getWritableDatabase();

        // Ordering by position matches the 0-based values written back by onItemMove.
        String tc_query = "SELECT _id, program_id, name, description_short, description_full, position, picture FROM training_list WHERE program_id = ? ORDER BY position";
        Cursor dbCursor = dba.rawQuery(tc_query, new String[] {program_id});
        String id;
        String program_id_tc;
        String name;
        String description_short;
        String description_full;
        String position;
        String picture;

        // Steps the cursor once per row, so the list has exactly getCount items.
        for (int i=0; i<dbCursor.getCount(); i++) {
            dbCursor.moveToNext();

            id = dbCursor.getString(0);
            program_id_tc = dbCursor.getString(1);
            name = dbCursor.getString(2);
            description_short = dbCursor.getString(3);
            description_full = dbCursor.getString(4);
            position = dbCursor.getString(5);
            picture = dbCursor.getString(6);

            result.add(new TrainingItem(id, program_id_tc, name, description_short, description_full, position, picture));
        }
        dbCursor.close();
        dba.close();

        return result;
    }

    //Change application language
    private void setApplicationLanguage(String language) {

        // Updates the activity's resources with the chosen locale so its layouts and strings use
        // that language.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        // The application context's resources get the same locale, since holders, adapters and
        // toasts here load strings through it.
        Resources nonLocalizedResources = getApplicationContext().getResources();
        Configuration nonLocalizedConfiguration = nonLocalizedResources.getConfiguration();
        nonLocalizedConfiguration.setLocale(locale);
        nonLocalizedResources.updateConfiguration(nonLocalizedConfiguration, nonLocalizedResources.getDisplayMetrics());
    }
}
