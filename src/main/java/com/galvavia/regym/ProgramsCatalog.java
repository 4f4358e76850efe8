/*
 * Shows the training programs stored in the SQLite table training_programs, ordered by their
 * position column, and lets the user create, rename, delete, reorder and star them. Each row also
 * lists that program's trainings from training_list in a nested ListView. A drag starts when the
 * title is long-pressed; each move swaps the in-memory list and rewrites every row's position. The
 * starred program's id is kept in the SharedPreferences key SELECTED_PROGRAMM (0 means none). At
 * startup a starred program is opened at once, and a RESULT_OK from that screen also closes this
 * one. The static handler lets the static dialog fragments ask the activity to reload after they
 * write to the database.
 */
package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.galvavia.regym.items.ProgramItem;
import com.galvavia.regym.items.TrainingItem;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ProgramsCatalog extends AppCompatActivity implements OnStartDragListener {

    RecyclerView rv;
    ProgramAdapter adapter;
    ArrayList<ProgramItem> arrayData;
    ItemTouchHelper itemTouchHelper;
    /**
     * context is the application context, used for database helpers, resources and nested
     * adapters; context_this is the activity itself, which the AlertDialog builder needs for its
     * window and theme.
     */
    Context context, context_this;
    FloatingActionButton tc_fab;
    /**
     * Static so the static nested dialog fragments can reach it. It is assigned in onCreate, so
     * the fragments can only post to it after an activity instance has created it; message what 1
     * means reload the list from the database.
     */
    static Handler programHamdler;
    /**
     * Default shared preferences: SELECTED_LANGUAGE holds the language code and SELECTED_PROGRAMM
     * holds the starred program id.
     */
    SharedPreferences sharedPreferences;
    /**
     * Row menu most recently opened by its toggle button, kept so that opening another row's menu
     * can close this one first.
     */
    LinearLayout last_menu;
    /**
     * Star view of the currently highlighted program, kept so that starring another row can dim
     * it. Both this and last_menu are holder views that the RecyclerView may rebind to other rows.
     */
    ImageButton last_star;
    /**
     * Request code for ProgramTrainingCatalog; onActivityResult compares against it.
     */
    Integer REQUEST_EXIT = 1;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_catalog);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Runs before the toolbar title is set, so R.string lookups below already resolve in the
        // chosen language. The stored code is lower-cased, and "en" is used when nothing is
        // stored.
        setApplicationLanguage(sharedPreferences.getString("SELECTED_LANGUAGE","en").toLowerCase());

        final Toolbar tc_toolbar = findViewById(R.id.tc_toolbar);
        tc_toolbar.setTitle(R.string.training_programs);
        tc_toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(tc_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        context = getApplicationContext();
        context_this = this;

        LinearLayoutManager nm = new LinearLayoutManager(getApplicationContext());
        rv = findViewById(R.id.tc_recyclerview);
        rv.setLayoutManager(nm);

        // Loads every program row synchronously; onResume reloads again right after, so the first
        // display queries the table twice.
        arrayData = getData();

        adapter = new ProgramAdapter(arrayData,this);
        rv.setAdapter(adapter);

        ItemTouchHelper.Callback callback = new ProgramTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rv);

        tc_fab = findViewById(R.id.tc_fab);
        tc_fab.show();
        tc_fab.setClickable(true);
        tc_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog width is 90% of the display width, rounded; for example, 1080 px gives
                // 972.0, which becomes 972 px and is passed to the fragment as "px".
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                double d_width_h = width*0.9;
                int width_h = (int) Math.round(d_width_h);

                NewProgramDialogFragment newFragment = NewProgramDialogFragment.newInstance(width_h);
                newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                newFragment.show(getSupportFragmentManager(), "new_program");
            }
        });

        // Hides the button when a single scroll step moves down by more than 50 px and shows it on
        // any upward step. Downward steps of 1 to 50 px leave it unchanged.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy>50)
                {
                    tc_fab.hide();
                    tc_fab.setClickable(false);
                }else if (dy<0)
                {
                    tc_fab.show();
                    tc_fab.setClickable(true);
                }
            }
        });

        // Created on the main thread without a looper argument, so messages are handled on that
        // thread's looper. what 1 replaces the adapter's list with a fresh query and redraws every
        // row. Any other value is ignored but still reported as handled by returning true.
        programHamdler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1) {
                    adapter.arrayList = getData();
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // getProgramName returns "0" when no row has that id. Example: the preference holds 7 but
        // program 7 was deleted, so the preference is reset to 0 and the catalog stays on screen;
        // otherwise program 7 opens directly.
        int start_program = sharedPreferences.getInt("SELECTED_PROGRAMM",0);
        if(start_program>0) {
            String program = String.valueOf(start_program);
            if(!getProgramName(program).equals("0")) {
                Intent intent = new Intent(context, ProgramTrainingCatalog.class);
                intent.putExtra("program", program);
                intent.putExtra("program_name", getProgramName(program));
                startActivityForResult(intent, REQUEST_EXIT);
            }else sharedPreferences.edit().putInt("SELECTED_PROGRAMM",0).apply();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK from ProgramTrainingCatalog closes this screen as well. Any other result,
        // such as returning with back, leaves the catalog showing.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // The helper is created in onCreate, and long-click listeners only exist on bound rows
        // after that; the null check covers calls before it is attached.
        if(itemTouchHelper!=null) itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Binds each program row. arrayList is replaced wholesale by onResume and by the handler, so
     * it is not the same list object that was passed to the constructor.
     */
    class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.ViewHolder> implements ItemTouchHelperAdapter {

        OnStartDragListener mDragStartListener;
        ArrayList<ProgramItem> arrayList;

        ProgramAdapter(ArrayList<ProgramItem> arList, OnStartDragListener dragStartListener){
            arrayList = arList;
            mDragStartListener = dragStartListener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.program_catalog_item,parent,false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            // The holder's current adapter position replaces the position argument, and that index
            // selects the item.
            position = holder.getAdapterPosition();
            final ProgramItem programItem = arrayList.get(position);

            // program_id is parsed as an int and compared with the starred id. The match gets a
            // fully opaque star and becomes last_star; every other row gets alpha 0.3.
            if(Integer.parseInt(programItem.getProgram_id())==sharedPreferences.getInt("SELECTED_PROGRAMM",0)) {
                holder.tr_m_star.setAlpha(1.0f);
                last_star = holder.tr_m_star;
            }else holder.tr_m_star.setAlpha(0.3f);

            // A program whose stored name equals the built-in default literal is shown with the
            // localized my_programm string; any other name is shown as stored.
            if(programItem.getProgram_name().equals("Моя программа"))holder.tc_title_text.setText(getString(R.string.my_programm)); else holder.tc_title_text.setText(programItem.getProgram_name());

            // Runs a training_list query for this program on every bind.
            final ArrayList<TrainingItem> ar = getPData(programItem.getProgram_id());
            float scale = context.getResources().getDisplayMetrics().density;
            // The nested ListView gets a fixed height of 25 dp per training so all entries show
            // without inner scrolling; for example, 4 trainings at density 2.0 gives round(4 * 50)
            // = 200 px, and a program with no trainings gets height 0.
            int lh = Math.round(ar.size()*(scale*25));
            holder.lv.getLayoutParams().height = lh;
            pAdapter adapter = new pAdapter(context,ar);
            holder.lv.setAdapter(adapter);

            // Collapses the menu on every bind so a recycled holder does not appear with the menu
            // left open from the row it showed before.
            if(holder.tc_menu!=null)holder.tc_menu.setVisibility(View.GONE);

            holder.tr_m_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Closes the previously opened menu of a different row, with the close
                        // animation, before toggling this one. At most one menu is opened through
                        // this button at a time.
                        if(last_menu!=null && last_menu!=holder.tc_menu)if(last_menu.getVisibility()==View.VISIBLE){
                            last_menu.setVisibility(View.GONE);
                            last_menu.startAnimation(AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close));
                        }
                        if(holder.tc_menu.getVisibility()==View.VISIBLE){
                            holder.tc_menu.setVisibility(View.GONE);
                            holder.tc_menu.startAnimation(AnimationUtils.loadAnimation(context,R.anim.recycler_menu_close));
                        }else {
                            holder.tc_menu.setVisibility(View.VISIBLE);
                            holder.tc_menu.startAnimation(AnimationUtils.loadAnimation(context,R.anim.recycler_menu_open));
                            last_menu = holder.tc_menu;
                        }

                }
            });

            // Dragging is started manually here because isLongPressDragEnabled returns false; the
            // drag moves only up and down.
            holder.tc_title_text.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onStartDrag(holder);
                    return false;
                }
            });

            // Toggles the star. Tapping the starred program stores 0 and dims it. Example: program
            // 3 is starred and the star of program 5 is tapped, so the preference becomes 5, row 5
            // turns opaque and row 3's star drops to 0.3.
            holder.tr_m_star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int clickedId = Integer.valueOf(programItem.getProgram_id());
                    if(clickedId==sharedPreferences.getInt("SELECTED_PROGRAMM",0)) {
                        sharedPreferences.edit().putInt("SELECTED_PROGRAMM",0).apply();
                        holder.tr_m_star.setAlpha(0.3f);
                    }else {
                        sharedPreferences.edit().putInt("SELECTED_PROGRAMM",clickedId).apply();
                        holder.tr_m_star.setAlpha(1.0f);
                        if(last_star!=null) if(holder.tr_m_star!=last_star)last_star.setAlpha(0.3f);
                        last_star = holder.tr_m_star;
                    }
                }
            });

            // Opens the program's trainings with its id and raw stored name, requesting a result
            // so that RESULT_OK can also close this screen.
            holder.tc_title_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,ProgramTrainingCatalog.class);
                    intent.putExtra("program",programItem.getProgram_id());
                    intent.putExtra("program_name",programItem.getProgram_name());
                    startActivityForResult(intent, REQUEST_EXIT);
                }
            });

            holder.tc_m_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation dialog built on the activity context; only the positive button
                    // changes anything.
                    AlertDialog.Builder adb = new AlertDialog.Builder(context_this);
                    adb.setPositiveButton(context_this.getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataBaseHelper DBHelper = new DataBaseHelper(context);
                            SQLiteDatabase DB = DBHelper.getWritableDatabase();
                            // Deletes the program's exercises, then its trainings, then the
                            // program row itself, all matched by the program id.
                            DB.delete("training_exercises","program_id = ?",new String[]{programItem.getProgram_id()});
                            DB.delete("training_list","program_id = ?",new String[]{programItem.getProgram_id()});
                            DB.delete("training_programs","_id = ?",new String[]{programItem.getProgram_id()});
                            DB.close();
                            // Clears the starred id if it pointed at the deleted program, so the
                            // next start does not try to open it.
                            if(sharedPreferences.getInt("SELECTED_PROGRAMM",0)==Integer.valueOf(programItem.getProgram_id())) sharedPreferences.edit().putInt("SELECTED_PROGRAMM",0).apply();
                            arrayList.remove(holder.getAdapterPosition());
                            notifyItemRemoved(holder.getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    });
                    adb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

                    // The dialog body reuses delete_item_window: a fixed heading, and below it the
                    // raw stored program name.
                    View inflater = View.inflate(context_this, R.layout.delete_item_window, null);
                    TextView del_i_name= inflater.findViewById(R.id.del_item_title);
                    del_i_name.setText(R.string.delete_program);
                    del_i_name = inflater.findViewById(R.id.del_item_item);
                    del_i_name.setText(programItem.getProgram_name());
                    adb.setView(inflater);
                    adb.create().show();
                }
            });

            // Edit dialog with the same 90% width as the create dialog, plus the program's current
            // name and id; it reuses the fragment tag "new_program".
            holder.tc_m_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    double d_width_h = width*0.9;
                    int width_h = (int) Math.round(d_width_h);

                    EditProgramDialogFragment newFragment = EditProgramDialogFragment.newInstance(width_h,programItem.getProgram_name(),programItem.getProgram_id());
                    newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    newFragment.show(getSupportFragmentManager(), "new_program");
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Positions at or past the end of the list are not written. The list is swapped, and
            // then every row is rewritten to its list index. Example: moving index 2 to 3 stores
            // position 3 for the dragged row and 2 for the one it passes, and gaps left by
            // deletions cannot scramble the stored order.
            if(fromPosition<arrayList.size()&&toPosition<arrayList.size()) {

                DataBaseHelper dbh = new DataBaseHelper(context);
                SQLiteDatabase db = dbh.getWritableDatabase();

                // Swaps the two entries; for adjacent positions, which a drag reports one step at
                // a time, this equals moving the dragged row by one.
                Collections.swap(arrayList, fromPosition, toPosition);
                for(int i = 0; i < arrayList.size(); i++) {
                    ContentValues cvAll = new ContentValues();
                    cvAll.put("position", i);
                    db.update("training_programs", cvAll, "training_programs._id = ?", new String[]{arrayList.get(i).getProgram_id()});
                }
                db.close();
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Touches only the in-memory list and never the database. Swipe flags are 0, so the touch
         * helper does not produce swipes that reach this method.
         */
        @Override
        public void onItemDismiss(int position) {
            if(arrayList.size()<position){
                arrayList.remove(position);
                notifyItemRemoved(position);
            }
        }

        /**
         * Caches the row's views once per holder so binding does not repeat the findViewById
         * lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tc_title_text;
            LinearLayout tc_menu;
            ImageButton tc_m_edit;
            ImageButton tc_m_delete;
            ImageButton tr_m_button;
            ImageButton tr_m_star;
            ListView lv;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                tc_title_text = itemView.findViewById(R.id.tc_title_text);
                tc_menu = itemView.findViewById(R.id.tc_menu);
                tc_m_edit = itemView.findViewById(R.id.tc_m_edit);
                tc_m_delete = itemView.findViewById(R.id.tc_m_delete);
                tr_m_button = itemView.findViewById(R.id.tr_m_button);
                lv = itemView.findViewById(R.id.tc_lv);
                tr_m_star = itemView.findViewById(R.id.tr_m_star);
            }
        }
    }

    /**
     * Reads every program ordered by position and maps each row to a ProgramItem, with every
     * column read as a string. A new helper and connection are opened and closed on each call.
     */
    private ArrayList<ProgramItem> getData(){
        ArrayList<ProgramItem> list = new ArrayList<>();
        DataBaseHelper dbh = new DataBaseHelper(getApplicationContext());
        SQLiteDatabase db = dbh.getWritableDatabase();
        String sqru = "SELECT _id, name, description_short, description_full, position, picture FROM training_programs ORDER BY position";
        Cursor cursor = db.rawQuery(sqru,null);
        // Steps the cursor once per counted row; moveToNext is called before each read because the
        // cursor starts before the first row.
        for(int i = 0;i<cursor.getCount();i++){
            cursor.moveToNext();
            String id = cursor.getString(0);
            String name = cursor.getString(1);
            String description_short = cursor.getString(2);
            String description_full = cursor.getString(3);
            String position = cursor.getString(4);
            String picture = cursor.getString(5);
            list.add(new ProgramItem(id,name,description_short,description_full,position,picture));
        }
        db.close();
        cursor.close();
        return list;
    }

    /**
     * Same pattern as getData, limited to the trainings whose program_id matches the argument and
     * ordered by their own position. An unknown id yields an empty list.
     */
    private ArrayList<TrainingItem> getPData(String program){
        ArrayList<TrainingItem> list = new ArrayList<>();
        DataBaseHelper dbh = new DataBaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        String sqru = "SELECT _id, program_id, name, description_short, description_full, position, picture FROM training_list WHERE program_id = ? ORDER BY position";
        Cursor cursor = db.rawQuery(sqru,new String[]{program});
        for(int i = 0;i<cursor.getCount();i++){
            cursor.moveToNext();
            String t_id = cursor.getString(0);
            String tprogram_id = cursor.getString(1);
            String name = cursor.getString(2);
            String description_short = cursor.getString(3);
            String description_full = cursor.getString(4);
            String position = cursor.getString(5);
            String picture = cursor.getString(6);
            list.add(new TrainingItem(t_id,tprogram_id,name,description_short,description_full,position,picture));
        }
        cursor.close();
        db.close();
        return list;
    }

    /**
     * Renders one training name per nested list entry. The three built-in default Russian training
     * names are replaced by localized strings; every other name is shown as stored.
     */
    public class pAdapter extends ArrayAdapter<TrainingItem> {

        private pAdapter(Context context, List<TrainingItem> list) {
            super(context, R.layout.program_catalog_list_item, list);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            TrainingItem p_item = getItem(position);

            // Inflates only when no recycled view is supplied; otherwise the existing view's text
            // is overwritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.program_catalog_list_item,null);
            }

            TextView itemName = convertView.findViewById(R.id.tr_name);
            itemName.setText(p_item.getTname());

            // Runs after the stored name has already been set, so only the three matching defaults
            // are overwritten.
            switch (p_item.getTname()){
                case "Пн (грудь, бицепс)": itemName.setText(getString(R.string.programName_mon));
                    break;
                case "Ср (спина, трицепс)": itemName.setText(getString(R.string.programName_wed));
                    break;
                case "Пт (ноги, плечи)": itemName.setText(getString(R.string.programName_fri));
                    break;
            }

            return convertView;
        }
    }

    //экшоны для итемов rv
    public class ProgramTouchHelperCallback extends ItemTouchHelper.Callback {

        /**
         * Receives drag events and forwards them to the adapter, which updates both the list and
         * the stored order.
         */
        private final ProgramAdapter mAdapter;

        ProgramTouchHelperCallback(ProgramAdapter adapter){
            mAdapter = adapter;
        }

        /**
         * Allows vertical dragging only; the zero swipe flags disable swiping in both directions.
         */
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags,swipeFlags);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
            // Forwards the holders' current adapter positions. Returning true tells the helper the
            // move happened, so it keeps the row under the finger and may call this again as the
            // drag continues.
            mAdapter.onItemMove(source.getAdapterPosition(),target.getAdapterPosition());

            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        }

        @Override
        public RecyclerView.ViewHolder chooseDropTarget(@NonNull RecyclerView.ViewHolder selected, @NonNull List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
            return super.chooseDropTarget(selected, dropTargets, curX, curY);
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        /**
         * False because drags start only from the title's long-click listener through onStartDrag,
         * not from a long press anywhere on the row.
         */
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }
    }

    /**
     * Reloads programs and their training lists whenever the screen returns, so changes made in
     * ProgramTrainingCatalog or in the dialogs appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.arrayList = getData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Static nested class with a public no-argument constructor, as the fragment framework
     * requires to recreate it. Its width comes from arguments rather than fields, so it survives
     * recreation.
     */
    public static class NewProgramDialogFragment extends DialogFragment {

        private EditText mEditText;
        private TextView saveButton;
        private TextView cancelButton;

        public NewProgramDialogFragment(){

        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View newView = inflater.inflate(R.layout.program_dialog_fragment, container);
            return newView;
        }

        /**
         * The window width comes from the "px" argument. Without arguments, -1 is used, which
         * equals MATCH_PARENT. The keyboard is forced visible each time the dialog starts.
         */
        @Override
        public void onStart() {
            super.onStart();

            if (getDialog() == null) return;
            int px = -1;
            Bundle info = getArguments();

            if (info != null) {
                px = info.getInt("px");
            }
            // getDialog was checked above, so only the window is assumed non-null here.
            getDialog().getWindow().setLayout(px, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }


        @Override
        public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mEditText = view.findViewById(R.id.editText_name);
            mEditText.setFocusable(true);
            saveButton = view.findViewById(R.id.apply_button);
            cancelButton = view.findViewById(R.id.cancel_button);

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_with_corners));

            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            // Appends a program at MAX(position) + 1; for example, stored positions 0, 1 and 2
            // give 3. On an empty table MAX is NULL, so "0" is used. The name is inserted exactly
            // as typed, including empty text.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataBaseHelper dbh = new DataBaseHelper(getContext());
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    String position = "";
                    String getMax = "SELECT MAX(position) +1 FROM training_programs";
                    Cursor cursor = db.rawQuery(getMax,null);
                    cursor.moveToLast();
                    if(!cursor.isNull(0)) position = cursor.getString(0); else position = "0";
                    cv.put("name",mEditText.getText().toString());
                    cv.put("position",position);
                    db.insert("training_programs",null,cv);
                    cursor.close();
                    db.close();
                    // Tells the activity's handler to reload the list before the dialog closes.
                    programHamdler.sendEmptyMessage(1);
                    getDialog().cancel();
                }
            });
            // The Enter key triggers the same save logic as the button. Returning false lets the
            // EditText still handle the key event itself.
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent ev) {

                    if(ev.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                        saveButton.callOnClick();
                    };
                    return false;
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        public static NewProgramDialogFragment newInstance(int px) {
            NewProgramDialogFragment newFragment = new NewProgramDialogFragment();
            Bundle args = new Bundle();
            args.putInt("px", px);
            newFragment.setArguments(args);
            return newFragment;
        }
    }

    /**
     * Rename dialog for one program. It shares the create dialog's layout but updates the existing
     * row by id instead of inserting.
     */
    public static class EditProgramDialogFragment extends DialogFragment {

        EditText mEditText;
        TextView saveButton;
        TextView cancelButton;
        private SharedPreferences sharedPreferences;
        String name;
        String id;
        /**
         * True only when the view was created without saved state, so the stored name is put into
         * the field once and later onStart calls, or a restored state, do not overwrite the user's
         * edits.
         */
        private boolean fillName;

        public EditProgramDialogFragment(){

        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View newView = inflater.inflate(R.layout.program_dialog_fragment, container);
            return newView;
        }

        @Override
        public void onStart() {
            super.onStart();

            if (getDialog() == null) return;

            int px = -1;
            Bundle info = getArguments();
            if (info != null) {
                px = info.getInt("px");
                // The name and id are read from the arguments at every start; the save handler
                // relies on id having been set here.
                name = info.getString("name");
                id = info.getString("id");
            }

            // The default stored name is shown as its localized text. Saving writes whatever the
            // field holds, so an untouched save stores that localized text in place of the
            // default.
            if(name.equals("Моя программа")) name = getString(R.string.my_programm);
            if(fillName) {
                mEditText.setText(name);
                fillName = false;
            }

            getDialog().getWindow().setLayout(px, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }


        @Override
        public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            mEditText = view.findViewById(R.id.editText_name);
            mEditText.setFocusable(true);
            // Reset to false after the first fill in onStart.
            fillName = savedInstanceState == null;
            saveButton = view.findViewById(R.id.apply_button);
            cancelButton = view.findViewById(R.id.cancel_button);

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(this.getResources().getDrawable(R.drawable.background_with_corners));

            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataBaseHelper dbh = new DataBaseHelper(getContext());
                    SQLiteDatabase db = dbh.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("name",mEditText.getText().toString());
                    // Changes only the name column of the row with the matching _id; position and
                    // descriptions are left as they are.
                    db.update("training_programs",cv,"_id = ?",new String[]{id});
                    db.close();
                    programHamdler.sendEmptyMessage(1);
                    getDialog().cancel();
                }
            });
            mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent ev) {

                    if(ev.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                        saveButton.callOnClick();
                    };
                    return false;
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * Packs width, name and id into the arguments so the fragment can read them again after
         * recreation.
         */
        public static EditProgramDialogFragment newInstance(int px,String name, String id) {
            EditProgramDialogFragment newFragment = new EditProgramDialogFragment();
            Bundle args = new Bundle();
            args.putInt("px", px);
            args.putString("name",name);
            args.putString("id",id);
            newFragment.setArguments(args);
            return newFragment;
        }
    }

    /**
     * Returns the stored name, the localized nonameProgram text when the name column is NULL, or
     * the sentinel "0" when no row has that id. The startup check in onCreate treats "0" as a
     * missing program.
     */
    private String getProgramName(String program){
        DataBaseHelper dbh = new DataBaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT name FROM training_programs WHERE _id = ?",new String[]{program});
        String return_name = "";
        if(cursor.getCount()>0) {
            cursor.moveToLast();
            if (cursor.isNull(0)) return_name = getString(R.string.nonameProgram); else return_name = cursor.getString(0);
        }else return_name = "0";
        cursor.close();
        db.close();
        return return_name;
    }

    /**
     * Sets the locale on both the activity's and the application's Resources, so strings looked up
     * through either context, such as the nested adapters using context, come out in the chosen
     * language.
     */
    private void setApplicationLanguage(String language){

        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(language));
        res.updateConfiguration(conf,res.getDisplayMetrics());

        Resources ress = getApplicationContext().getResources();
        Configuration c = ress.getConfiguration();
        c.setLocale(new Locale(language));
        ress.updateConfiguration(c,ress.getDisplayMetrics());
    }
}
