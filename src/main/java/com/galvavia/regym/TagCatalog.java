package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.Fragments.PurchaseModalFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The exercise catalogue, filtered by muscle group. The checked exercises are added, in the order
 * they were checked, to the day of the "date" extra.
 */
public class TagCatalog extends AppCompatActivity {

    static final int NEW_EXERCISE_CODE = 1;

    RecyclerView recyclerView;
    LinearLayout tag_gm_lay;
    FloatingActionButton tag_fab;
    ExerciseAdapter adapter;
    Context context;
    String date;
    String language;
    /**
     * The exercise.gm group shown; "0" shows every group.
     */
    String gm_filter = "0";
    ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tag_catalog);

        context = getApplicationContext();
        date = getIntent().getStringExtra("date");
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(context);
        language = sprefs.getString("SELECTED_LANGUAGE", "en").toLowerCase();

        Toolbar toolbar = findViewById(R.id.tag_toolbar);
        toolbar.setTitle(getString(R.string.catalog_exercises));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tag_gm_lay = findViewById(R.id.tag_gm_lay);
        recyclerView = findViewById(R.id.tag_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ExerciseAdapter(getData());
        recyclerView.setAdapter(adapter);
        fill_tags();

        // New custom exercise; onActivityResult shows it when it was saved.
        tag_fab = findViewById(R.id.tag_fab);
        tag_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(context, ExerciseConstructor.class), NEW_EXERCISE_CODE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_apply, menu);
        MenuItem item = menu.findItem(R.id.tag_apply);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (selected.isEmpty())
                    Toast.makeText(context, getString(R.string.select_exercise), Toast.LENGTH_SHORT).show();
                else
                    calendar_add();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NEW_EXERCISE_CODE && resultCode == RESULT_OK) {
            // The new exercise is the last row: its group is shown and the list scrolls to it.
            SQLiteDatabase dba = new DataBaseHelper(context).getReadableDatabase();
            Cursor cursor = dba.rawQuery("SELECT _id, gm FROM exercise ORDER BY _id DESC LIMIT 1", null);
            String new_id = null;
            if (cursor.moveToFirst()) {
                new_id = cursor.getString(0);
                gm_filter = cursor.getString(1);
            }
            cursor.close();
            dba.close();
            fill_tags();
            adapter.arrayList = getData();
            adapter.notifyDataSetChanged();
            for (int i = 0; i < adapter.arrayList.size(); i++)
                if (adapter.arrayList.get(i).id.equals(new_id)) recyclerView.scrollToPosition(i);
        }
    }

    /**
     * One tag for each muscle group that has exercises, after the "all" tag. The chosen tag is drawn
     * bold and opaque.
     */
    void fill_tags() {
        tag_gm_lay.removeAllViews();
        add_tag("0", getString(R.string.all_groups));

        SQLiteDatabase dba = new DataBaseHelper(context).getReadableDatabase();
        Cursor cursor = dba.rawQuery("SELECT DISTINCT gm._id, gm.muscle_name FROM gm JOIN exercise ON exercise.gm = gm._id ORDER BY gm._id", null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            add_tag(cursor.getString(0), resString(this, cursor.getString(1), cursor.getString(1)));
        }
        cursor.close();
        dba.close();
    }

    void add_tag(String gm_id, String name) {
        TextView tag = new TextView(this);
        tag.setText(name);
        tag.setTag(gm_id);
        tag.setPadding(30, 20, 30, 20);
        tag.setTextSize(16);
        tag.setTextColor(getResources().getColor(R.color.white));
        boolean chosen = gm_id.equals(gm_filter);
        tag.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        tag.setAlpha(chosen ? 1f : 0.6f);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gm_filter = v.getTag().toString();
                fill_tags();
                adapter.arrayList = getData();
                adapter.notifyDataSetChanged();
            }
        });
        tag_gm_lay.addView(tag);
    }

    /**
     * The string resource of that name, or the fallback when there is none.
     */
    static String resString(Context c, String name, String fallback) {
        int id = c.getResources().getIdentifier(name, "string", c.getPackageName());
        return id != 0 ? c.getString(id) : fallback;
    }

    ArrayList<ExerciseItem> getData() {
        ArrayList<ExerciseItem> result = new ArrayList<>();
        SQLiteDatabase dba = new DataBaseHelper(context).getReadableDatabase();
        Cursor cursor = dba.rawQuery("SELECT exercise._id, exercise.exercise_name_en, exercise.exercise_name_ru, exercise.pic, gm.muscle_name, gm.gm_picture FROM exercise JOIN gm ON gm._id = exercise.gm_id WHERE ? = '0' OR exercise.gm = ? ORDER BY exercise.gm, exercise._id", new String[]{gm_filter, gm_filter});
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            String id = cursor.getString(0);
            // A localized "ex_<id>" string comes first, then the name column of the language.
            String name = resString(this, "ex_" + id, language.equals("ru") ? cursor.getString(2) : cursor.getString(1));
            String muscle = cursor.getString(4) == null ? "" : resString(this, cursor.getString(4).toLowerCase(), cursor.getString(4));
            String pic = !TextUtils.isEmpty(cursor.getString(3)) ? cursor.getString(3) : cursor.getString(5);
            result.add(new ExerciseItem(id, name, muscle, pic));
        }
        cursor.close();
        dba.close();
        return result;
    }

    void calendar_add() {
        // The day is the page's date, the time of day is now, as ProgramTrainingCatalog stores it.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date, new ParsePosition(0));
        Calendar d = Calendar.getInstance();
        d.setTime(day);
        Calendar c = Calendar.getInstance();
        c.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
        String training_date = dateFormat.format(c.getTime());

        //если куплена полная версия - сохраняем, иначе проверяем день или показываем purchase window
        if (ScrollingActivity.checkPurcashe()) {
            save_to_db(training_date);
        }
        else if (checkDay(c)) {
            save_to_db(training_date);
        }
        else {
            showPurchaseMesage();
        }
    }

    void showPurchaseMesage() {
        PurchaseModalFragment.newInstance(ScrollingActivity.display_width).show(this.getSupportFragmentManager(), "Purchase");
    }

    /**
     * The free version's rule of ProgramTrainingCatalog.checkDay: past days and today are free; a
     * later day only while no other later day holds exercises.
     */
    boolean checkDay(Calendar c) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date now = new Date();
        Date selected_date = c.getTime();

        String now_str = sdf.format(now);
        String selected_str = sdf.format(selected_date);

        if (selected_date.before(now)) {
            return true;
        }

        boolean result_date = false;

        SQLiteDatabase dba = new DataBaseHelper(context).getWritableDatabase();
        Cursor dbCursor = dba.rawQuery("SELECT DISTINCT DATE(training_date) FROM calendar WHERE DATE(training_date) > DATE(?) GROUP BY DATE(training_date)", new String[] {now_str});

        if (dbCursor.getCount() < 2) {
            if (dbCursor.getCount() > 0) {
                dbCursor.moveToFirst();
                result_date = TextUtils.equals(dbCursor.getString(0), selected_str);
            } else {
                result_date = true;
            }
        }
        dbCursor.close();
        dba.close();

        if (now_str.equals(selected_str)) result_date = true;

        return result_date;
    }

    /**
     * One calendar row for each checked exercise, positions after the largest one.
     */
    void save_to_db(String training_date) {
        SQLiteDatabase dba = new DataBaseHelper(context).getWritableDatabase();

        Cursor cur_position = dba.rawQuery("SELECT MAX(position) FROM calendar", null);
        cur_position.moveToFirst();
        int cur_position_int = cur_position.getInt(0) + 1;
        cur_position.close();

        ContentValues cv = new ContentValues();
        for (String exercise_id : selected) {
            cv.put("exercise_id", exercise_id);
            cv.put("training_date", training_date);
            cv.put("intensity_id", 0);
            cv.put("time_v_mv", "");
            cv.put("position", cur_position_int);
            dba.insert("calendar", null, cv);
            cur_position_int++;
        }
        dba.close();

        setResult(RESULT_OK, null);
        finish();
        Toast.makeText(context, getString(R.string.exercise_added), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String currentLanguage = sprefs.getString("SELECTED_LANGUAGE", "en").toLowerCase();
        Context context1 = ScrollingActivity.changeLang(newBase, currentLanguage);

        Resources res = context1.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(currentLanguage);
        res.updateConfiguration(conf, dm);
        super.attachBaseContext(context1);
    }

    class ExerciseAdapter extends RecyclerView.Adapter<ExerciseAdapter.ViewHolder> {
        ArrayList<ExerciseItem> arrayList;

        ExerciseAdapter(ArrayList<ExerciseItem> arrayList) {
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_catalog_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final ExerciseItem item = arrayList.get(position);
            holder.tag_item_title.setText(item.name);
            holder.tag_item_sub.setText(item.muscle);
            int resId = item.pic == null ? 0 : getResources().getIdentifier(item.pic, "drawable", getPackageName());
            if (resId != 0) holder.tag_item_image.setImageResource(resId);
            else holder.tag_item_image.setImageDrawable(null);
            holder.tag_item_check.setChecked(selected.contains(item.id));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking appends to the selection, so the day gets them in this order.
                    if (selected.contains(item.id)) selected.remove(item.id);
                    else selected.add(item.id);
                    holder.tag_item_check.setChecked(selected.contains(item.id));
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView tag_item_image;
            TextView tag_item_title, tag_item_sub;
            CheckBox tag_item_check;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tag_item_image = itemView.findViewById(R.id.tag_item_image);
                tag_item_title = itemView.findViewById(R.id.tag_item_title);
                tag_item_sub = itemView.findViewById(R.id.tag_item_sub);
                tag_item_check = itemView.findViewById(R.id.tag_item_check);
            }
        }
    }

    class ExerciseItem {
        String id, name, muscle, pic;

        ExerciseItem(String id, String name, String muscle, String pic) {
            this.id = id;
            this.name = name;
            this.muscle = muscle;
            this.pic = pic;
        }
    }
}
