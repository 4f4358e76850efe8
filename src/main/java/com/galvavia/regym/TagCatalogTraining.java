/*
 * Builds a browsable exercise catalog from the SQLite database. getDataToPass reads every row of
 * gm and, for each group, the exercises whose gm_id matches it, and packs them into ParentDataItem
 * and ChildDataItem lists. Names come from Russian columns or through TagCatalog.resString,
 * depending on the SELECTED_LANGUAGE preference. RecyclerDataAdapter shows one row per group; its
 * title toggles a hidden container of exercise views tagged with exercise ids. An exercise tap
 * inserts into training_exercises through the writable connection kept in the activity fields, and
 * attachBaseContext applies the same language preference before any layout is inflated.
 */
package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists muscle groups, each with an expandable list of its exercises. When the activity was
 * started with a "training_id" extra, tapping an exercise appends it to that training.
 */
public class TagCatalogTraining extends AppCompatActivity {

    /**
     * dbh and dba are opened in onCreate and stay open for the activity's life; the exercise click
     * handler in the adapter writes through dba, and context holds the application context.
     */
    RecyclerView recyclerView;
    DataBaseHelper dbh;
    SQLiteDatabase dba;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_training_catalog_add);

        recyclerView = findViewById(R.id.tca_recyclerView);
        context = getApplicationContext();
        dbh = new DataBaseHelper(context);
        // This connection is kept for inserts made when an exercise is tapped; getDataToPass opens
        // and closes a separate one of its own.
        dba = dbh.getWritableDatabase();

        Toolbar toolbar = findViewById(R.id.tca_toolbar);
        toolbar.setTitle(getString(R.string.catalog_training));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar; these calls show the up arrow that onSupportNavigateUp handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The whole catalog, including every group's exercises, is read on the main thread before
        // the adapter exists, and the adapter keeps this list as its only data.
        RecyclerDataAdapter recyclerDataAdapter = new RecyclerDataAdapter(getDataToPass());

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerDataAdapter);
        recyclerView.setHasFixedSize(true);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button; returning true reports the
        // navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Builds one ParentDataItem per gm row, each carrying its full list of ChildDataItem
     * exercises, in the order the cursors return them.
     */
    private ArrayList<ParentDataItem> getDataToPass() {

        ArrayList<ParentDataItem> data = new ArrayList<>();
        // A second helper and connection are used here and closed at the end, so closing them
        // leaves the activity's own dba usable.
        DataBaseHelper dbh = new DataBaseHelper(context);
        SQLiteDatabase dba = dbh.getWritableDatabase();

        // The preference is lower-cased first, so "RU" or "ru" selects the Russian columns; any
        // other value, including the default "en", uses the resString path.
        boolean ru = PreferenceManager.getDefaultSharedPreferences(context).getString("SELECTED_LANGUAGE", "en").toLowerCase().equals("ru");
        String query = "SELECT _id, gm_description_ru, gm_description_en, parent_gm_id, gm_picture, muscle_name FROM gm";
        Cursor cursor = dba.rawQuery(query, null);

        // A fresh cursor sits before its first row, so the moveToNext at the top of each of the
        // getCount iterations visits every row exactly once.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();

            ParentDataItem item = new ParentDataItem();
            // Indexes follow the SELECT list: 1 is gm_description_ru, 2 is gm_description_en and 5
            // is muscle_name, the key handed to resString with the English text.
            item.setParentName(ru ? cursor.getString(1) : TagCatalog.resString(this, cursor.getString(5), cursor.getString(2)));
            item.setParentGm_id(cursor.getString(3));
            item.setParentPic(cursor.getString(4));
            // The group's own _id (column 0) is bound, not parent_gm_id; this inner cursor is
            // closed before the outer one moves on.
            Cursor cursor1 = dba.rawQuery("SELECT _id, exercise_name_ru, type, gm_id, equipment_1_id, equipment_2_id, pic, exercise_name_en FROM exercise WHERE gm_id = ? ORDER BY gm_id", new String[]{cursor.getString(0)});
            ArrayList<ChildDataItem> childDataItems = new ArrayList<>();
            for (int j = 0; j < cursor1.getCount(); j++) {
                cursor1.moveToNext();
                ChildDataItem childItem = new ChildDataItem();
                // The resource key is "ex_" plus the exercise _id, so exercise 12 is looked up as
                // "ex_12", with exercise_name_en from column 7 passed alongside.
                childItem.setChildName(ru ? cursor1.getString(1) : TagCatalog.resString(this, "ex_" + cursor1.getString(0), cursor1.getString(7)));
                childItem.setChildPic(cursor1.getString(6));
                // The id is kept as text and later becomes the view tag that the click handler
                // reads back as exercise_id.
                childItem.setChildId(cursor1.getString(0));
                childDataItems.add(childItem);
            }
            cursor1.close();
            item.setChildDataItems(childDataItems);
            data.add(item);
        }

        cursor.close();
        dbh.close();
        return data;

    }

    /**
     * Runs before onCreate, so the toolbar title and every inflated string already resolve in the
     * chosen language; super must receive context1, not newBase, for that to hold.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String currentLanguage = sprefs.getString("SELECTED_LANGUAGE", "en");
        currentLanguage = currentLanguage.toLowerCase();
        Context context1 = ScrollingActivity.changeLang(newBase, currentLanguage);

        Resources res = context1.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(currentLanguage.toLowerCase());
        res.updateConfiguration(conf, dm);
        super.attachBaseContext(context1);
    }

    /**
     * Binds one expandable muscle-group row per ParentDataItem, creating the exercise views at
     * bind time.
     */
    class RecyclerDataAdapter extends RecyclerView.Adapter<RecyclerDataAdapter.MyViewHolder> {

        private ArrayList<ParentDataItem> parentDataItems;

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView textView_parentName;
            private LinearLayout linearLayout_childItems;

            /**
             * Taken from the item view; only the toast branch of onClick uses it.
             */
            private Context context;

            MyViewHolder(View itemView) {
                super(itemView);
                context = itemView.getContext();
                textView_parentName = itemView.findViewById(R.id.tc_e_title_text);
                linearLayout_childItems = itemView.findViewById(R.id.tc_e_ll);
                // Exercise lists start collapsed; the title tap handled in onClick is the only
                // thing that expands them.
                linearLayout_childItems.setVisibility(View.GONE);
                int intMaxNoOfChild = 0;

                for (int i = 0; i < parentDataItems.size(); i++) {
                    int intMaxSizeTemp = parentDataItems.get(i).getChildDataItems().size();
                    if (intMaxSizeTemp > intMaxNoOfChild) intMaxNoOfChild = intMaxSizeTemp;
                }

                // Only the title gets this listener, so taps on it land in the first branch of
                // onClick.
                textView_parentName.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tc_e_title_text) {
                    // First tap shows the exercises, the next hides them again.
                    if (linearLayout_childItems.getVisibility() == View.VISIBLE) {
                        linearLayout_childItems.setVisibility(View.GONE);
                    } else {
                        linearLayout_childItems.setVisibility(View.VISIBLE);
                    }
                } else {
                    TextView textView = (TextView) v;
                    Toast.makeText(context, "" + textView.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            }

        }

        RecyclerDataAdapter(ArrayList<ParentDataItem> parentDataItems) {
            this.parentDataItems = parentDataItems;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View listItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.training_catalog_item_edit, viewGroup, false);
            return new MyViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ParentDataItem mParentDataItem = parentDataItems.get(position);

            holder.textView_parentName.setText(mParentDataItem.getParentName());
            int limit = mParentDataItem.getChildDataItems().size();
            // One TextView per exercise is appended on every bind, and nothing removes views added
            // earlier.
            for (int i = 0; i < limit; i++) {
                TextView textView = new TextView(context);
                textView.setPadding(0, 20, 0, 20);
                textView.setGravity(Gravity.LEFT);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setText(mParentDataItem.getChildDataItems().get(i).getChildName());
                // The tag carries the exercise _id to the click handler below.
                textView.setTag(mParentDataItem.getChildDataItems().get(i).getChildId());
                textView.setTextSize(20);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a "training_id" extra, tapping an exercise does nothing.
                        if (getIntent().hasExtra("training_id")) {
                            // The next position is taken over the whole training_exercises table, not
                            // per training. On an empty table MAX gives NULL, getInt turns that into 0,
                            // and the first row gets position 1.
                            Cursor cursor = dba.rawQuery("SELECT MAX(position) FROM training_exercises", null);
                            // An aggregate query without GROUP BY returns exactly one row, so
                            // moveToLast lands on it.
                            cursor.moveToLast();
                            Integer position = cursor.getInt(0) + 1;
                            cursor.close();
                            // Extras are read at tap time; if program_id is absent, getStringExtra
                            // gives null and the column is stored as NULL.
                            String train_id = getIntent().getStringExtra("training_id");
                            String program_id = getIntent().getStringExtra("program_id");
                            String exercise_id = textView.getTag().toString();
                            // An intensity of the exercise's muscle group comes first, any other
                            // after it, so the row always joins a real intensity.
                            cursor = dba.rawQuery("SELECT _id FROM intensity ORDER BY gm_id = (SELECT gm FROM exercise WHERE _id = ?) DESC, _id LIMIT 1", new String[]{exercise_id});
                            // The single row left by ORDER BY and LIMIT 1 is the chosen intensity.
                            cursor.moveToFirst();
                            String intensity = cursor.getString(0);
                            cursor.close();
                            ContentValues cv = new ContentValues();
                            cv.put("training_list_id", train_id);
                            cv.put("program_id", program_id);
                            cv.put("exercise_id", exercise_id);
                            cv.put("intensity", intensity);
                            cv.put("position", position);
                            // The new row ties the training, program, tapped exercise, chosen
                            // intensity and computed position together.
                            dba.insert("training_exercises", null, cv);
                            Toast.makeText(context, getString(R.string.exercise_added), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                holder.linearLayout_childItems.addView(textView, layoutParams);
                // Bold is set inside the loop, so a group with no exercises keeps the default
                // title typeface.
                holder.textView_parentName.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // Since binding only appends child views, the holder is kept out of recycling so a
            // reused row cannot collect a second set of exercises.
            holder.setIsRecyclable(false);
        }

        @Override
        public int getItemCount() {
            return parentDataItems.size();
        }

    }

    /**
     * One muscle group: display name, parent_gm_id, gm_picture and the exercises getDataToPass
     * attached to it.
     */
    class ParentDataItem implements Serializable {
        private String parentName, parentGm_id, parentPic;

        public String getParentGm_id() {
            return parentGm_id;
        }

        public void setParentGm_id(String parentGm_id) {
            this.parentGm_id = parentGm_id;
        }

        public String getParentPic() {
            return parentPic;
        }

        public void setParentPic(String parentPic) {
            this.parentPic = parentPic;
        }

        public String getParentName() {
            return parentName;
        }

        public void setParentName(String parentName) {
            this.parentName = parentName;
        }

        private ArrayList<ChildDataItem> childDataItems;

        public ArrayList<ChildDataItem> getChildDataItems() {
            return childDataItems;
        }

        public void setChildDataItems(ArrayList<ChildDataItem> childDataItems) {
            this.childDataItems = childDataItems;
        }

    }

    /**
     * One exercise: localized name, its _id as text and its pic column.
     */
    class ChildDataItem implements Serializable {
        private String childName, childId, childPic;

        public String getChildPic() {
            return childPic;
        }

        public void setChildPic(String childPic) {
            this.childPic = childPic;
        }

        public String getChildId() {
            return childId;
        }

        public void setChildId(String childId) {
            this.childId = childId;
        }

        public String getChildName() {
            return childName;
        }

        public void setChildName(String childName) {
            this.childName = childName;
        }

    }
}
