/*
 * Lists the intensity rows stored for one muscle group and lets the user attach one of them, or
 * none, to a single calendar entry. onCreate opens the database, reads the intent extras and
 * queries through getdata, which keeps the resulting cursor in a field that the adapter reads
 * directly. The adapter shows one card per row plus a final card that clears the entry's
 * intensity. Picking a card writes to the calendar row named by the c_id extra and closes the
 * screen, while each row's menu opens an edit screen or deletes the row. onResume re-queries so
 * edits made elsewhere appear on return.
 */
package com.galvavia.regym;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntensActivity extends AppCompatActivity {

    /**
     * Application context, used for preferences, animations, toasts and the edit intent.
     */
    Context context;
    SQLiteDatabase int_db;
    DataBaseHelper int_dbh;
    /**
     * Shared by getdata and the adapter: getdata closes the old cursor and stores the new one, and
     * every bind and count reads this field.
     */
    Cursor int_cursor;
    Intent ex;
    RecyclerView.LayoutManager lm;
    RecyclerView recyclerView;
    RAdapter adapter;
    /**
     * ex_c_id is the calendar row to update, ex_gm_id filters the query, and lang is set by
     * getdata and read when binding names.
     */
    String ex_c_id, ex_gm_id, name, lang;
    /**
     * Menu panel most recently opened, so that opening another card's menu can close it first.
     */
    LinearLayout last;
    int lastCheckedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intens);
        Toolbar toolbar = (Toolbar) findViewById(R.id.intens_toolbar);
        recyclerView = findViewById(R.id.intens_rv);
        context = this.getApplicationContext();
        int_dbh = new DataBaseHelper(IntensActivity.this);
        // Writable because card clicks update calendar rows and the delete button removes
        // intensity rows.
        int_db = int_dbh.getWritableDatabase();

        ex = getIntent();
        ex_gm_id = ex.getStringExtra("gm_id");
        ex_c_id = ex.getStringExtra("c_id");
        name = ex.getStringExtra("name");

        toolbar.setTitle(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The cursor must exist before the adapter is attached, since getItemCount calls getCount
        // on it.
        int_cursor = getdata();

        lm = new LinearLayoutManager(getApplicationContext());
        adapter = new RAdapter();
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (int_cursor != null) {
            int_cursor.close();
        }
        // The database handle came from this helper, so closing the helper ends its use.
        int_dbh.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs right after onCreate, so the first start queries twice; getdata closes the
        // earlier cursor. On return from the edit screen this picks up changed rows, and
        // notifyDataSetChanged rebinds every card.
        int_cursor = getdata();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Reads SELECTED_LANGUAGE, defaulting to "EN", and lowercases it. For "ru" column 1 is
     * name_int_ru; otherwise name_int_en is selected twice so that every column index stays the
     * same in both queries. The new cursor is both stored in the field and returned.
     */
    public Cursor getdata(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        lang = sharedPreferences.getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        String sql;
        if (lang.equals("ru")){
            sql = "SELECT _id, name_int_ru, name_int_en, proc_pm_min, proc_pm_max, podhod_min, podhod_max, povtor_min, povtor_max, colour_int, gm_id, rest_days, otdyh_min, otdyh_max FROM intensity WHERE gm_id = ?";
        }
        else{
            sql = "SELECT _id, name_int_en, name_int_en, proc_pm_min, proc_pm_max, podhod_min, podhod_max, povtor_min, povtor_max, colour_int, gm_id, rest_days, otdyh_min, otdyh_max FROM intensity WHERE gm_id = ?";
        }
        // Closes the cursor being replaced, since the adapter only ever reads the field.
        if (int_cursor != null) {
            int_cursor.close();
        }
        // The muscle group id is bound as a query argument rather than joined into the SQL.
        int_cursor = int_db.rawQuery(sql, new String[]{ex_gm_id});
        return int_cursor;
    }

    /**
     * Positions 0 to n-1 map to cursor rows and position n is the clearing card. For example,
     * three rows give four items, and position 3 is the card that clears.
     */
    public class RAdapter extends RecyclerView.Adapter<RAdapter.ViewHolder>{

        /**
         * Holds the views of one intense_card layout, looked up once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView t1, t2, proc, txtr1, txtr2, txtr3, zL1, zL2, zR1, zR2;
            ImageButton ib1, int_edit, int_del;
            ConstraintLayout top, bottom;
            LinearLayout l_menu;
            CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);

                txtr1 = itemView.findViewById(R.id.b_r1);
                txtr2 = itemView.findViewById(R.id.b_r2);
                txtr3 = itemView.findViewById(R.id.b_r3);
                zL1 = itemView.findViewById(R.id.z_l1);
                zL2 = itemView.findViewById(R.id.z_l2);
                zR1 = itemView.findViewById(R.id.z_r1);
                zR2 = itemView.findViewById(R.id.z_r2);
                t1 = itemView.findViewById(R.id.t1);
                t2 = itemView.findViewById(R.id.t2);
                ib1 = itemView.findViewById(R.id.ib1);
                proc = itemView.findViewById(R.id.proc);

                l_menu = itemView.findViewById(R.id.int_menu);
                int_edit = itemView.findViewById(R.id.int_edit);
                int_del = itemView.findViewById(R.id.int_del);

                top = itemView.findViewById(R.id.top);
                bottom = itemView.findViewById(R.id.bottom);
                cardView = itemView.findViewById(R.id.intense_item_layoyt);
            }
        }

        @Override
        public RAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, because RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.intense_card, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The extra last item clears the intensity of the calendar entry
            if (position == int_cursor.getCount()){
                holder.bottom.setVisibility(View.GONE);
                holder.ib1.setVisibility(View.GONE);
                holder.t2.setVisibility(View.INVISIBLE);
                holder.proc.setVisibility(View.GONE);

                // Writes intensity_id "0" to the calendar row, shows a toast and closes the
                // screen.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentValues cv = new ContentValues();
                        cv.put("intensity_id", "0");
                        int_db.update("calendar", cv, "_id = ?", new String[]{ex_c_id});
                        Toast.makeText(context, getString(R.string.intens_clear), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
            else{
                // A recycled holder may have shown the clearing card, so its views are restored.
                holder.bottom.setVisibility(View.VISIBLE);
                holder.ib1.setVisibility(View.VISIBLE);
                holder.t2.setVisibility(View.VISIBLE);
                holder.proc.setVisibility(View.VISIBLE);
                // The cursor is moved to the row matching the position, so the row read does not
                // depend on the cursor's state after the previous bind.
                int_cursor.moveToPosition(position);
                // Columns are read by index in the order of getdata's SELECT; column 1 is the name
                // in the chosen language.
                final String id = int_cursor.getString(0);
                final String name = int_cursor.getString(1);
                final String proc_pm_min = int_cursor.getString(3);
                final String proc_pm_max = int_cursor.getString(4);
                final String podhod_min = int_cursor.getString(5);
                final String podhod_max = int_cursor.getString(6);
                final String povtor_min = int_cursor.getString(7);
                final String povtor_max = int_cursor.getString(8);
                final String colour_int = int_cursor.getString(9);
                final String gm_id = int_cursor.getString(10);
                final String rest_days = int_cursor.getString(11);
                final String otdyh_min = int_cursor.getString(12);
                final String otdyh_max = int_cursor.getString(13);

                String s;

                // English names "Hard", "Medium" and "Easy" are replaced with string resources and
                // any other name is shown as stored. For example, "Medium" fails the first test
                // and is set to the name, then the second test replaces it. Russian names are
                // always shown as stored.
                if (!lang.toLowerCase().equals("ru")) {
                    if (name.equals("Hard")) {
                        s = getResources().getString(R.string.intens_hard);
                    }
                    else {
                        s = name;
                    }
                    if (name.equals("Medium")) {
                        s = getResources().getString(R.string.intens_medium);
                    }
                    if (name.equals("Easy")){
                        s = getResources().getString(R.string.intens_easy);
                    }
                }
                else {
                    s = name;
                }

                holder.t1.setText(s);
                // For example, stored values 70 and 80 display as "70% - 80%".
                holder.proc.setText(proc_pm_min + "% - " + proc_pm_max + "%");
                holder.zL1.setText(povtor_min + " - " + povtor_max);
                holder.zL2.setText(podhod_min + " - " + podhod_max);
                holder.zR1.setText(otdyh_min + " - " + otdyh_max);
                holder.zR2.setText(rest_days);

                // The colour is only applied when the row has one.
                if (colour_int != null) {
                    holder.top.setBackgroundColor(Color.parseColor(colour_int));
                    holder.ib1.setBackgroundColor(Color.parseColor(colour_int));
                }

                // First closes another card's open menu, then toggles this card's menu. Only
                // opening a menu records it in last, so a menu closed with its own button stays
                // recorded until another menu opens.
                View.OnClickListener onOptionsClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (last != null && last != holder.l_menu){
                            // getVisibility returns an int, and 0 is View.VISIBLE.
                            if (Integer.valueOf(last.getVisibility()) == 0){
                                last.setVisibility(View.GONE);
                                Animation out = AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close);
                                last.startAnimation(out);
                            }
                        }
                        if (view.getId() == R.id.ib1){
                            if (Integer.valueOf(holder.l_menu.getVisibility()) == 0){
                                holder.l_menu.setVisibility(View.GONE);
                                Animation out = AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close);
                                holder.l_menu.startAnimation(out);
                            }
                            else{
                                holder.l_menu.setVisibility(View.VISIBLE);
                                Animation open = AnimationUtils.loadAnimation(context, R.anim.recycler_menu_open);
                                holder.l_menu.startAnimation(open);
                                last = holder.l_menu;
                            }
                        }
                    }
                };

                holder.ib1.setOnClickListener(onOptionsClickListener);
                lastCheckedPos = position;

                // Passes every column of this row as a string extra to IntenseAddActivity. When
                // the user comes back, onResume reloads the list.
                holder.int_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent edit = new Intent(context, IntenseAddActivity.class);
                        edit.putExtra("id", id);
                        edit.putExtra("name", name);
                        edit.putExtra("proc_pm_min", proc_pm_min);
                        edit.putExtra("proc_pm_max", proc_pm_max);
                        edit.putExtra("podhod_min", podhod_min);
                        edit.putExtra("podhod_max", podhod_max);
                        edit.putExtra("povtor_min", povtor_min);
                        edit.putExtra("povtor_max", povtor_max);
                        edit.putExtra("colour_int", colour_int);
                        edit.putExtra("gm_id", gm_id);
                        edit.putExtra("rest_days", rest_days);
                        edit.putExtra("otdyh_min", otdyh_min);
                        edit.putExtra("otdyh_max", otdyh_max);
                        startActivity(edit);
                    }
                });

                // Hides the menu, deletes the row by id and re-queries. notifyItemRemoved uses the
                // holder's current adapter position, so the cards below shift up without rebinding
                // the whole list.
                holder.int_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.l_menu.setVisibility(View.GONE);
                        Animation out = AnimationUtils.loadAnimation(context, R.anim.recycler_menu_close);
                        holder.l_menu.startAnimation(out);
                        int_db.delete("intensity", "_id = ?", new String[]{id});
                        int_cursor = getdata();
                        int_cursor.moveToFirst();
                        recyclerView.getAdapter().notifyItemRemoved(holder.getAdapterPosition());
                    }
                });

                // Selecting a card sets the intensity and the date after the rest days
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContentValues cv = new ContentValues();
                        cv.put("intensity_id", id);
                        // DATE() keeps only the yyyy-MM-dd part of training_date, which is the
                        // pattern the SimpleDateFormat below parses.
                        Cursor c = int_db.rawQuery("SELECT DATE(training_date) FROM calendar WHERE _id = ?",
                                new String[]{ex_c_id});
                        c.moveToNext();
                        String date = c.getString(0);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        ParsePosition pos = new ParsePosition(0);
                        // This parse overload reports failure by returning null instead of
                        // throwing.
                        Date strDate = sdf.parse(date, pos);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(strDate);
                        // Math.abs makes the rest days count forward either way. For example,
                        // rest_days of 3 or -3 both give a date three days after the training
                        // date, formatted back as yyyy-MM-dd.
                        cal.add(Calendar.DATE, Math.abs(Integer.valueOf(rest_days)));
                        String time_v_mv = sdf.format(cal.getTime());
                        cv.put("time_v_mv", time_v_mv);
                        // Updates intensity_id and time_v_mv together in one update of the
                        // calendar row.
                        int_db.update("calendar", cv, "_id = ?", new String[]{ex_c_id});
                        Toast.makeText(context, context.getString(R.string.intens_set) + " " +
                                name, Toast.LENGTH_SHORT).show();
                        c.close();
                        finish();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The extra item is the clearing card bound at position getCount().
            return int_cursor.getCount() + 1;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
