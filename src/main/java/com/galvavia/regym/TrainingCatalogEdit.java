/*
 * Lets the user rename one training and reorder or remove its exercises, backed by the SQLite
 * tables training_list and training_exercises. onCreate reads the intent to decide between an
 * existing training and a new one, and for a new one picks the next free _id. getData loads the
 * training's exercises in stored order into TrainingEditAdapter, whose drag callbacks write the
 * new order straight back to the database. save_name writes the name: it updates an existing row,
 * or inserts the row the first time for a new training. The floating button saves and then opens
 * TagCatalogTraining to add exercises, and onResume reloads the list when the user returns.
 */
package com.galvavia.regym;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;

/**
 * Implements OnStartDragListener so adapter rows can ask the activity's ItemTouchHelper to begin a
 * drag.
 */
public class TrainingCatalogEdit extends AppCompatActivity implements OnStartDragListener {

    /**
     * training_id is the training_list _id used by getData, save_name and the child activity; it
     * stays null if no id arrives and none can be computed.
     */
    String training_name, program_id, training_id;
    Context context;
    /**
     * 1 means the training is not yet in training_list, so save_name must insert rather than
     * update; any other value means update.
     */
    Integer new_train;
    RecyclerView rView;
    EditText tce_name_edit;
    FloatingActionButton tce_fab;
    /**
     * The row menu that was opened last, shared by all rows so that opening one menu can close
     * another.
     */
    LinearLayout last_menu;
    ItemTouchHelper itemTouchHelper;
    OnStartDragListener onSDListener;
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_catalog_edit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        toolbar = findViewById(R.id.tce_toolbar);
        toolbar.setTitle(getString(R.string.training_edit));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        rView = findViewById(R.id.tce_recyclerView);
        tce_name_edit = findViewById(R.id.tce_name_edit);
        context = getApplicationContext();
        training_name = "";
        // The extra "new" defaults to 0, so an intent without it is treated as an existing
        // training.
        new_train = getIntent().getIntExtra("new", 0);
        training_id = getIntent().getStringExtra("training_id");
        program_id = getIntent().getStringExtra("program_id");

        // For a new training the id is reserved here as MAX(_id) + 1, for example 7 when the
        // highest id is 6, but the row is written only later by save_name. On an empty table MAX
        // is NULL, so the sum is NULL and training_id keeps the intent's value.
        if (new_train==1) {
            training_name = "Нет имени";
            DataBaseHelper mDBHelper = new DataBaseHelper(context);
            SQLiteDatabase mDb = mDBHelper.getWritableDatabase();
            Cursor cursor = mDb.rawQuery("SELECT MAX(_id) + 1 FROM training_list", null);
            cursor.moveToLast();
            if (!cursor.isNull(0))
                training_id = cursor.getString(0);
            cursor.close();
            mDb.close();
        } else {
            training_name = getIntent().getStringExtra("title");
            // Only existing trainings prefill the field; a new training starts empty, so save_name
            // falls back to the noname string unless the user types a name.
            tce_name_edit.setText(training_name);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rView.setLayoutManager(linearLayoutManager);
        onSDListener = this;
        // Passes this activity as the drag listener, so long-pressing a row reaches onStartDrag
        // below.
        TrainingEditAdapter adapter = new TrainingEditAdapter(getData(), onSDListener);
        rView.setAdapter(adapter);

        TrainingTouchHelperCallback touchHelperCallback = new TrainingTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rView);

        tce_fab = findViewById(R.id.tce_fab);
        tce_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves first so a new training exists in training_list before exercises are
                // attached to its id in TagCatalogTraining.
                save_name();
                // After the insert the training counts as existing, so a second click or a later
                // save updates the row instead of inserting the same _id again.
                new_train = 0;
                // Rewrites this activity's own intent so it now describes the saved training: new
                // is 0, the id is set and the current name is stored.
                getIntent().putExtra("new", 0).putExtra("training_id", training_id).putExtra("title", training_name);
                Intent intent = new Intent(context, TagCatalogTraining.class);
                intent.putExtra("title", training_name);
                intent.putExtra("training_id", training_id);
                intent.putExtra("program_id", program_id);
                startActivity(intent);
            }
        });

        tce_fab.show();
        tce_fab.setClickable(true);

        rView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down by more than 50 pixels in one event hides the button, and any
                // upward scroll shows it again. Downward steps from 1 to 50 change nothing.
                if (dy > 50) {
                    tce_fab.hide();
                    tce_fab.setClickable(false);
                } else if (dy < 0) {
                    tce_fab.show();
                    tce_fab.setClickable(true);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back key and leaves without saving.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_apply, menu);
        MenuItem item = menu.findItem(R.id.tag_apply);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The apply item saves the name, confirms with a toast and closes the screen.
                save_name();
                Toast.makeText(context, getString(R.string.saved), Toast.LENGTH_LONG).show();
                finish();
                return false;
            }
        });

        return true;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(viewHolder);
        }

    }

    /**
     * Shows the exercises of the training and handles per-row menus, deletion and drag reordering.
     * Its arrayList is replaced in onResume, so it should not be held anywhere else.
     */
    class TrainingEditAdapter extends RecyclerView.Adapter<TrainingEditAdapter.ViewHolder> implements ItemTouchHelperAdapter {
        ArrayList<TrainingExerciseItem> arrayList;

        OnStartDragListener mDragStartListener;


        TrainingEditAdapter(ArrayList<TrainingExerciseItem> arrayList, OnStartDragListener onStartDragListener) {
            this.arrayList = arrayList;
            this.mDragStartListener = onStartDragListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.training_catalog_training_edit, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
            if (arrayList.size() > 0) {
                final TrainingExerciseItem item = arrayList.get(position);

                String tc_t_title = item.exercise_name;
                String tc_t_title_sub = item.gm_desc;
                final String eid = item.exercise_id;
                final String gid = item.gm_picture;

                int resId;

                // Image choice: the exercise's own drawable when it has a name that resolves;
                // otherwise the muscle-group drawable. If neither name is set, nothing is loaded
                // into the image.
                if (item.picture != null) {
                    // getIdentifier returns 0 when no drawable has that name, and that 0 is what
                    // routes to the muscle-group picture.
                    resId = getResources().getIdentifier(item.picture, "drawable", getPackageName());
                    if (resId != 0) {
                        Picasso.get().load(resId).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.tc_e_image);
                    } else {
                        if (item.gm_picture != null)
                            Picasso.get().load(getResources().getIdentifier(item.gm_picture, "drawable", getPackageName())).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.tc_e_image);
                    }
                } else if (item.gm_picture != null)
                    Picasso.get().load(getResources().getIdentifier(item.gm_picture, "drawable", getPackageName())).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.tc_e_image);


                holder.tc_e_title_text.setText(tc_t_title);
                // The exercise id is kept as the title view's tag.
                holder.tc_e_title_text.setTag(eid);
                holder.tc_t_title_text_sub.setText(tc_t_title_sub);

                // Tapping the picture and the row menu's info button open the same InfoActivity
                // request with code 1; onActivityResult recreates the screen on RESULT_OK.
                holder.tc_e_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                        intent.putExtra("ex_id", item.exercise_id);
                        intent.putExtra("cid", 0);
                        intent.putExtra("date", ScrollingActivity.squeryDate);
                        intent.putExtra("gm_id", item.gm_id);
                        startActivityForResult(intent, 1);
                    }
                });

                holder.tce_m_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
                        intent.putExtra("ex_id", item.exercise_id);
                        intent.putExtra("cid", 0);
                        intent.putExtra("date", ScrollingActivity.squeryDate);
                        intent.putExtra("gm_id", item.gm_id);
                        startActivityForResult(intent, 1);
                    }
                });

                holder.tce_m_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion removes the training_exercises row by its own _id, not the
                        // exercise id, so only this one entry leaves the training, and it happens
                        // at once, without the save button.
                        SQLiteDatabase mDb = new DataBaseHelper(context).getWritableDatabase();
                        mDb.delete("training_exercises", "_id = ?", new String[]{item.item_id});
                        mDb.close();
                        arrayList.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                        TrainingEditAdapter.this.notifyDataSetChanged();
                        // The button is shown again after a deletion, since a shorter list may no
                        // longer scroll up to reveal it.
                        tce_fab.show();
                        tce_fab.setClickable(true);
                    }
                });


                // Rows are recycled, so each bind starts with the menu closed; otherwise a reused
                // view could show another row's open menu.
                if (holder.tce_menu != null)
                    holder.tce_menu.setVisibility(View.GONE);

                holder.tce_m_button.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only one item menu stays open at a time
                                if (last_menu != null) {
                                    if (last_menu != holder.tce_menu)
                                        if (Integer.valueOf(last_menu.getVisibility()) == View.VISIBLE) {
                                            last_menu.setVisibility(View.GONE);
                                            last_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close));
                                        }
                                }
                                if (Integer.valueOf(holder.tce_menu.getVisibility()) == View.VISIBLE) {
                                    holder.tce_menu.setVisibility(View.GONE);
                                    holder.tce_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close));
                                } else {
                                    holder.tce_menu.setVisibility(View.VISIBLE);
                                    holder.tce_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_open));
                                    // Only an opened menu is remembered; closing a menu leaves
                                    // last_menu pointing at it, and the visibility check above
                                    // then skips it.
                                    last_menu = holder.tce_menu;
                                }
                            }
                        }
                );

                holder.tedit_layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Long-pressing the row body starts a drag through the activity's
                        // onStartDrag.
                        mDragStartListener.onStartDrag(holder);
                        return true;
                    }
                });

            }
        }




        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Each call swaps two rows in the list, and then every row's position is rewritten to its
         * list index. For example, dragging index 2 onto index 3 stores 3 for the dragged row and
         * 2 for the other, so stored positions equal list indices, even with earlier gaps.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {

            // Each move opens the database, writes one update per row and closes it, so a list of
            // n rows costs n updates for every step of a drag.
            if (fromPosition < arrayList.size() && toPosition < arrayList.size()) {
                DataBaseHelper mDBHelper = new DataBaseHelper(context);
                SQLiteDatabase mDb = mDBHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                Collections.swap(arrayList, fromPosition , toPosition);
                for (int i = 0; i < arrayList.size(); i++) {
                    values.clear();
                    values.put("position", i);
                    mDb.update("training_exercises", values, "training_exercises._id = ?", new String[]{arrayList.get(i).item_id});
                }
                mDb.close();
            }

            // Tells the RecyclerView to animate the swap that was just made in arrayList.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            if(arrayList.size()<position){
            arrayList.remove(position);
            notifyItemRemoved(position);
            }
        }


        /**
         * Caches the row's views; the image is looked up under the id tc_t_image while the field
         * is named tc_e_image.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView tc_e_image;
            TextView tc_e_title_text, tc_t_title_text_sub;
            LinearLayout tce_menu;
            ImageButton tce_m_delete, tce_m_info, tce_m_button;
            ConstraintLayout tedit_layout;


            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tc_e_image = itemView.findViewById(R.id.tc_t_image);
                tc_e_title_text = itemView.findViewById(R.id.tc_t_title_text);
                tc_t_title_text_sub = itemView.findViewById(R.id.tc_t_title_text_sub);
                tce_m_button = itemView.findViewById(R.id.tce_m_button);
                tce_menu = itemView.findViewById(R.id.tce_menu);
                tce_m_delete = itemView.findViewById(R.id.tce_m_delete);
                tce_m_info = itemView.findViewById(R.id.tce_m_info);
                tedit_layout = itemView.findViewById(R.id.tedit_layout);
            }
        }
    }

    /**
     * Configures dragging for the exercise list and forwards moves to
     * TrainingEditAdapter.onItemMove, which also saves the order.
     */
    public class TrainingTouchHelperCallback extends ItemTouchHelper.Callback {
        private final TrainingEditAdapter mAdapter;

        public TrainingTouchHelperCallback(TrainingEditAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // Rows move only vertically, and with swipe flags of 0 no swipe direction is allowed.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off here because each row's long-click listener starts the
            // drag itself.
            return false;
        }


        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Adapter positions are read at the moment of the move, so a multi-step drag calls
            // onItemMove once for each neighbour crossed.
            mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onMoved(final RecyclerView recyclerView,
                            final RecyclerView.ViewHolder viewHolder, final int fromPos,
                            final RecyclerView.ViewHolder target, final int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The screen is rebuilt when the child reports RESULT_OK, or when the CATALOG_REFRESH flag
        // is set. The flag is cleared first, so it causes only one rebuild.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (resultCode == Activity.RESULT_OK)
            recreate();
        if (pref.getBoolean("CATALOG_REFRESH", false)) {
            pref.edit().putBoolean("CATALOG_REFRESH", false).apply();
            recreate();
        }
    }

    /**
     * Returns an empty list when training_id is null, for example for a new training whose id
     * could not be computed; otherwise rows come back ordered by training_exercises.position.
     */
    private ArrayList<TrainingExerciseItem> getData() {
        ArrayList<TrainingExerciseItem> arrayList = new ArrayList<>();
        if (training_id != null) {
            DataBaseHelper mDBHelper = new DataBaseHelper(context);
            SQLiteDatabase mDb = mDBHelper.getWritableDatabase();
            Cursor cursor = mDb.rawQuery("SELECT training_exercises._id, exercise._id, exercise.exercise_name_ru, exercise.gm_id, exercise.pic, training_exercises.intensity, training_exercises.position, gm.gm_picture, gm.muscle_name FROM exercise JOIN training_exercises ON training_exercises.exercise_id = exercise._id JOIN gm ON gm._id = exercise.gm_id WHERE training_exercises.training_list_id = ? ORDER BY training_exercises.position", new String[]{training_id});
            // Loops getCount times and advances with moveToNext, which starts from before the
            // first row, so every result row is read once.
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                String tid = cursor.getString(0);
                String eid = cursor.getString(1);

                String tc_t_title;
                try {
                    // The title comes from a string resource named "ex_" plus the exercise id, for
                    // example ex_12. When none exists, getIdentifier gives 0, getString throws and
                    // the name column from the table is used instead.
                    tc_t_title = getResources().getString(getResources().getIdentifier("ex_" + eid, "string", getPackageName()));
                } catch (Exception e) {
                    tc_t_title = cursor.getString(2);
                }

                String gid = cursor.getString(3);
                String ex_pic = cursor.getString(4);
                String intensity = cursor.getString(5);
                int pos = cursor.getInt(6);
                String gm_pic = cursor.getString(7);

                String tc_t_title_sub;
                try {
                    // The subtitle uses the muscle_name column as a resource name, which gives the
                    // translated text if a string with that name exists and the raw column value
                    // if not.
                    tc_t_title_sub = getResources().getString(getResources().getIdentifier(cursor.getString(8), "string", getPackageName()));
                } catch (Exception e) {
                    tc_t_title_sub = cursor.getString(8);
                }

                arrayList.add(new TrainingExerciseItem(tid, eid, tc_t_title, gid, ex_pic, intensity, pos, gm_pic, tc_t_title_sub));
            }
            cursor.close();
            mDb.close();
        }
        return arrayList;
    }

    /**
     * One training_exercises row joined with its exercise and muscle group; item_id is the
     * training_exercises _id that is used for deleting and reordering.
     */
    private class TrainingExerciseItem {
        String item_id, exercise_id, exercise_name, gm_id, gm_picture, exercise_intensity, picture, gm_desc;
        int item_position;

        TrainingExerciseItem(String item_id, String exercise_id, String exercise_name, String gm_id, String picture, String exercise_intensity, int item_position, String gm_picture, String gm_desc) {
            this.item_id = item_id;
            this.exercise_id = exercise_id;
            this.exercise_name = exercise_name;
            this.gm_id = gm_id;
            this.gm_picture = gm_picture;
            this.exercise_intensity = exercise_intensity;
            this.item_position = item_position;
            this.picture = picture;
            this.gm_desc = gm_desc;
        }

        public String getItem_id() {
            return item_id;
        }

        public String getExercise_id() {
            return exercise_id;
        }

        public String getExercise_name() {
            return exercise_name;
        }

        public String getGm_id() {
            return gm_id;
        }

        public String getGm_picture() {
            return gm_picture;
        }

        public String getExercise_intensity() {
            return exercise_intensity;
        }

        public int getItem_position() {
            return item_position;
        }
    }

    /**
     * Writes the name field to training_list; an empty field is stored as the noname string, and
     * the stored value is also kept in training_name for the next screen.
     */
    private void save_name() {
        ContentValues values = new ContentValues();
        DataBaseHelper mDBHelper = new DataBaseHelper(context);
        SQLiteDatabase mDb = mDBHelper.getWritableDatabase();

        if(tce_name_edit.getText().toString().isEmpty()) training_name=getString(R.string.noname);
        else training_name = tce_name_edit.getText().toString();

        // Update path for an existing training; it matches by _id and changes only the name.
        if (new_train == 0) {
            values.put("name", training_name);
            mDb.update("training_list", values, "_id = ?", new String[]{String.valueOf(training_id)});
        } else {
            String max_position = "0";
            // A new training goes after all others: MAX(position) + 1 over the whole training_list
            // table, not only this program's rows. For example, positions 0 to 4 give 5, and an
            // empty table keeps "0".
            Cursor cursor = mDb.rawQuery("SELECT MAX(position)+1 FROM training_list", null);
            cursor.moveToLast();
            if (!cursor.isNull(0)) max_position = cursor.getString(0);
            cursor.close();
            // The _id chosen in onCreate is inserted explicitly so that it matches the id already
            // passed around in intents.
            values.put("_id", training_id);
            values.put("program_id", program_id);
            values.put("name", training_name);
            values.put("position", max_position);
            mDb.insert("training_list", null, values);

        }
        mDb.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the database each time the screen returns, so exercises added in
        // TagCatalogTraining appear. On first start this repeats the load done in onCreate.
        final TrainingEditAdapter adapter = (TrainingEditAdapter) rView.getAdapter();
        adapter.arrayList=getData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(newBase);
        // The stored language code defaults to "en" and is lower-cased before use.
        String lang = pref.getString("SELECTED_LANGUAGE", "en").toLowerCase();

        // The base context is wrapped for the chosen language, and the locale is also set on its
        // resources, before the activity attaches to it, so every getString in this activity uses
        // that language.
        Context context = ScrollingActivity.changeLang(newBase, lang);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(lang.toLowerCase());
        res.updateConfiguration(conf, dm);
        super.attachBaseContext(context);

    }
}
