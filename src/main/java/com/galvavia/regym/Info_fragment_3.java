/*
 * Shows every stored personal-maximum record for one exercise as an editable list, and writes
 * edits and deletions straight back to the SQLite "pm" table. onCreate applies the saved language
 * before any view is built; onCreateView reads the exercise id from the host activity's intent,
 * loads rows through getData and hands them to PMAdapter. Each row's apply button either updates
 * the value or, when the field is empty, asks to delete, and the delete button always asks first.
 * After any write the adapter swaps in a fresh getData result for the same ex_id and redraws, so
 * the list reflects the table after each change.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.helpers.NumInputFilter;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class Info_fragment_3 extends Fragment {

    /**
     * Exercise id read from the activity intent in onCreateView; the reload calls inside the row
     * click handlers reuse it, so it must be set before any row button can be pressed.
     */
    String ex_id;

    /**
     * Factory with an empty argument bundle: the fragment takes its input from the activity
     * intent, not from its arguments.
     */
    public static Info_fragment_3 newInstance() {
        Info_fragment_3 fragment_pm = new Info_fragment_3();
        Bundle arg = new Bundle();
        fragment_pm.setArguments(arg);

        return fragment_pm;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView so that layouts inflated and strings looked up later use the
        // language saved in preferences.
        setApplicationLanguage();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_info_fragment_3, container, false);

        FragmentActivity activity = getActivity();
        // requireNonNull throws if the fragment is not attached to an activity; if the intent has
        // no "ex_id" extra, ex_id is null and is passed to the query as its bound argument.
        Intent intent = Objects.requireNonNull(activity).getIntent();
        ex_id = intent.getStringExtra("ex_id");

        ArrayList<Pm_item> pm_list = getData(ex_id);

        PMAdapter adapter = new PMAdapter(pm_list);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.info_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);


        return view;
    }


    /**
     * Runs one join of pm with exercise, filtered by exercise id and ordered by date, and turns
     * each row into a Pm_item whose date is rewritten for display. It opens and closes its own
     * database handle, so click handlers can call it again at any time. An exercise with no
     * records gives an empty list.
     */
    ArrayList<Pm_item> getData(String exercise_id){
        ArrayList<Pm_item > pm_list = new ArrayList<>();
        SQLiteDatabase db = (new DataBaseHelper(requireContext())).getWritableDatabase();

        // DATE() reduces the stored date_pm to SQLite's yyyy-MM-dd text, which is the form the
        // parser below expects; ordering on the same expression sorts chronologically because that
        // format compares correctly as text.
        String sql = "SELECT exercise.exercise_name_ru, pm._id, pm.exercise_id, DATE(pm.date_pm), pm.pm " +
                "FROM pm " +
                "JOIN exercise ON exercise._id = pm.exercise_id " +
                "WHERE pm.exercise_id = ? " +
                "ORDER BY DATE(pm.date_pm)";
        Cursor cursor = db.rawQuery(sql, new String[] {exercise_id});
        // The cursor starts before the first row, so moveToNext is called before each read, and
        // the loop runs getCount times, visiting each row once.
        for (int i=0; i<cursor.getCount(); i++ ){
            cursor.moveToNext();
            String name = cursor.getString(0);
            String pm_id = cursor.getString(1);
            String ex_id = cursor.getString(2);
            String date_pm = cursor.getString(3);
            String pm = cursor.getString(4);

            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
            Calendar c = Calendar.getInstance();

            ParsePosition date_pos = new ParsePosition(0);
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The yyyy-MM-dd text from DATE() is parsed into a Calendar and then reformatted as
            // dd.MM.yyyy, so a year-first date with dashes is shown day-first with dots.
            c.setTime(formatDate.parse(date_pm, date_pos));
            String date_shown = formatter.format(c.getTime());

            // The item's date field gets the display form, not the database form; updates and
            // deletes use the id only, so the date is never written back.
            pm_list.add(new Pm_item(name, pm_id, ex_id, date_shown, pm));
        }
        cursor.close();
        db.close();

        return  pm_list;
    }

    /**
     * Keeps the current list of records. Click handlers never edit arrayList in place; they
     * replace it with a new query result and call notifyDataSetChanged so every visible row
     * rebinds from the new list.
     */
    class PMAdapter extends RecyclerView.Adapter<PMAdapter.ViewHolder> {

        ArrayList<Pm_item> arrayList;

        PMAdapter(ArrayList<Pm_item> arrayList) {
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.pm_recycled_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // The bound item is final so the click handlers below act on the record this row was
            // bound to, using its id as the _id for update and delete.
            final Pm_item pm_item = arrayList.get(position);

            String origPm = pm_item.pm;

            // The text is set before the filter is installed, so the stored value is shown without
            // passing through this row's NumInputFilter.
            holder.txt_pm.setText(origPm);

            // The limits passed to NumInputFilter are 4 digits before the point, 1 after it and a
            // maximum of 999; how they are enforced is decided inside that class.
            final int maxDigitsBeforeDecimalPoint = 4;
            final int maxDigitsAfterDecimalPoint = 1;
            final double max = 999;
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new NumInputFilter(maxDigitsBeforeDecimalPoint, maxDigitsAfterDecimalPoint, max);
            // setFilters replaces whatever filters the recycled EditText carried before, so a
            // reused holder ends up with exactly this one filter.
            holder.txt_pm.setFilters(filterArray);

            holder.txt_date.setText(pm_item.date_pm);


            holder.ib_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newPm = holder.txt_pm.getText().toString();

                    // The comparison is on exact text, so unchanged text does nothing, while a
                    // value that only looks different, such as "80.0" against "80", still counts
                    // as a change and is written.
                    if (!newPm.equals(pm_item.pm) && !newPm.isEmpty())
                    {
                        SQLiteDatabase db = (new DataBaseHelper(requireContext())).getWritableDatabase();
                        ContentValues cv = new ContentValues();
                        cv.put("pm", newPm);
                        db.update("pm", cv, "_id = ?", new String[] {pm_item.id});
                        db.close();

                        // The list is reloaded from the database instead of patching the item, so
                        // the row shows the value as stored; focus is then cleared so the edit
                        // field stops being active after a save.
                        arrayList = getData(ex_id);

                        holder.txt_pm.clearFocus();

                        PMAdapter.this.notifyDataSetChanged();
                    }

                    // An empty field means delete: instead of saving nothing, it opens the same
                    // confirmation dialog that the delete button uses.
                    if (newPm.isEmpty())
                    {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        // Nothing is removed until the positive button is pressed; it deletes by
                        // _id, reloads the list for the same exercise and redraws.
                        alertDialog.setPositiveButton(getContext().getString(R.string.delete), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        SQLiteDatabase db = (new DataBaseHelper(requireContext())).getWritableDatabase();
                                        db.delete("pm", "_id = ?", new String[] {pm_item.id});

                                        db.close();

                                        arrayList = getData(ex_id);

                                        PMAdapter.this.notifyDataSetChanged();
                                    }
                                });
                        // Cancel closes the dialog without touching the database.
                        alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 return;
                            }
                        });

                        // The shared delete_item_window layout gets a title specific to this
                        // record type, and its item line is hidden because no item name is shown
                        // here.
                        View view = View.inflate(getContext(), R.layout.delete_item_window, null);

                        TextView window_title = view.findViewById(R.id.del_item_title);
                        window_title.setText(R.string.delete_pm);

                        TextView window_item = view.findViewById(R.id.del_item_item);
                        window_item.setVisibility(View.GONE);

                        alertDialog.setView(view);

                        AlertDialog dialog = alertDialog.create();
                        dialog.show();
                    }
                }
            });

            // Same confirmation and delete flow as the empty-field case, reached directly whatever
            // the field holds.
            holder.ib_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setPositiveButton(getContext().getString(R.string.delete), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    SQLiteDatabase db = (new DataBaseHelper(requireContext())).getWritableDatabase();
                                    db.delete("pm", "_id = ?", new String[] {pm_item.id});

                                    db.close();

                                    arrayList = getData(ex_id);

                                    PMAdapter.this.notifyDataSetChanged();
                                }
                            });
                    alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    });

                    View view = View.inflate(getContext(), R.layout.delete_item_window, null);

                    TextView window_title = view.findViewById(R.id.del_item_title);
                    window_title.setText(R.string.delete_pm);

                    TextView window_item = view.findViewById(R.id.del_item_item);
                    window_item.setVisibility(View.GONE);

                    alertDialog.setView(view);

                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Reads the current arrayList, so after a reload the count follows the new query
            // result.
            return arrayList.size();
        }

        /**
         * Finds the row's views once per inflated row layout, so binding only sets values and
         * listeners.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView txt_date;
            EditText txt_pm;
            String old_pm;
            ImageButton ib_apply;
            ImageButton ib_delete;

            ViewHolder(View view) {
                super(view);

                txt_date = view.findViewById(R.id.pm_textView);
                txt_pm = view.findViewById(R.id.pm_editText);

                ib_apply = view.findViewById(R.id.info_imageButton);
                ib_delete = view.findViewById(R.id.info_imageDelButton);
            }
        }
    }

    /**
     * Reads the saved language code, defaulting to "en", and sets it as the locale on both the
     * fragment's resources and the context's resources. It uses getContext, so it must run while
     * the fragment is attached, which holds in onCreate.
     */
    private void setApplicationLanguage(){

        Context context = getContext();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String language = pref.getString("SELECTED_LANGUAGE", "en");

        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        Resources activityRes = context.getResources();
        Configuration activityConf = activityRes.getConfiguration();
        activityConf.setLocale(locale);
        activityRes.updateConfiguration(activityConf, activityRes.getDisplayMetrics());

    }

    /**
     * One record row: id is the pm table _id used for updates and deletes, and date_pm holds the
     * date already formatted for display.
     */
    private class Pm_item{
        String name;
        String id;
        String exercise_id;
        String date_pm;
        String pm;

        Pm_item(String name, String id, String exercise_id, String date_pm, String pm)
        {
            this.name = name;
            this.id = id;
            this.exercise_id = exercise_id;
            this.date_pm = date_pm;
            this.pm = pm;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String get_id() {
            return id;
        }

        public void set_id(String id) {
            this.id = id;
        }

        public String getExercise_id() {
            return exercise_id;
        }

        public void setExercise_id(String exercise_id) {
            this.exercise_id = exercise_id;
        }

        public String getDate_pm() {
            return date_pm;
        }

        public void setDate_pm(String date_pm) {
            this.date_pm = date_pm;
        }

        public String getPm() {
            return pm;
        }

        public void setPm(String pm) {
            this.pm = pm;
        }
    }
}
