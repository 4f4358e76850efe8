package com.galvavia.regym;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.items.ItemListView;

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    private Context ctx;

    /**
     * View holder for a cardio card with distance and duration inputs. The weight (ves) buttons
     * step field 1 (distance), and the repetition (povtor) buttons step field 2 (duration).
     */
    class CardioDistanceDurationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        //Множество View для каждой строки recycler view
        ConstraintLayout item_border;
        TextView superset_title;
        ImageButton button_ex_history;
        ImageButton button_ex_apply;
        ImageButton button_ex_ves_p;
        ImageButton button_ex_ves_m;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ImageButton main_item_top_menu_button;
        ItemListView main_item_podhod_listview;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        ConstraintLayout cl_middle;

        TextView cl_ves_title;
        TextView cl_ves_value;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_ves;
        ConstraintLayout cl_povtor;
        ConstraintLayout cl_podhod;
        ConstraintLayout cl_bottom;
        ConstraintLayout cl_bottom_big_layout;
        ConstraintLayout cl_comment;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageView main_item_top_gm_image;
        ConstraintLayout main_item_top_menu_layout;
        TextView main_item_ex_title;
        EditText main_item_ex_field1_value; // Расстояние
        TextView main_item_field1_title;
        EditText main_item_ex_field2_value; // Продолжительность
        TextView main_item_ex_field2_title;
        TextView main_comment;

        ImageButton t_start;
        LinearLayout item_progressbar_background;
        TextView t_auto_txt;
        ProgressBar progressBar;

        Double step_value_double;
        TextView step_value;


        SharedPreferences gSettings;

        String checked_podhod_id = "";

        CardioDistanceDurationViewHolder(View v) {
            super(v);
            item_border = (ConstraintLayout) v.findViewById(R.id.item_border);
            superset_title = (TextView) v.findViewById(R.id.superset_title);
            cl_bottom_big_layout = (ConstraintLayout) v.findViewById(R.id.cl_bottom_big_layout);
            main_comment = (TextView) v.findViewById(R.id.main_item_comment);
            cl_comment = (ConstraintLayout) v.findViewById(R.id.cl_comment);
            button_ex_history = (ImageButton) v.findViewById(R.id.ex_history);


            item_card = (CardView) v.findViewById(R.id.item_card);
            cl_main_item_top = (ConstraintLayout) v.findViewById(R.id.cl_main_item_top);

            main_item_top_title = (TextView) v.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = (TextView) v.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = (ImageButton) v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = (ImageView) v.findViewById(R.id.main_item_top_gm_image);


            main_item_top_menu_button = (ImageButton) v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = (ConstraintLayout) v.findViewById(R.id.main_item_top_menu_layout);
            // Starts the tag at 0 so that the (int) cast in the menu button handler never meets a
            // null or non-Integer tag.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = (ImageButton) v.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = (ImageButton) v.findViewById(R.id.main_item_menu_delete);

            cl_middle = (ConstraintLayout) v.findViewById(R.id.cl_middle);

            // Поля для distance/duration
            cl_podhod = (ConstraintLayout) v.findViewById(R.id.cl_podhod);
            cl_podhod_title = (TextView) v.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = (TextView) v.findViewById(R.id.cl_podhod_value);

            cl_povtor = (ConstraintLayout) v.findViewById(R.id.cl_povtor);
            cl_povtor_title = (TextView) v.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = (TextView) v.findViewById(R.id.cl_povtor_value);

            cl_ves = (ConstraintLayout) v.findViewById(R.id.cl_ves);
            cl_ves_title = (TextView) v.findViewById(R.id.cl_ves_title);
            cl_ves_value = (TextView) v.findViewById(R.id.cl_ves_value);

            main_item_podhod_listview = (ItemListView) v.findViewById(R.id.main_item_podhod_listview);

            // Поля для редактирования distance/duration
            main_item_ex_field1_value = (EditText) v.findViewById(R.id.main_item_ex_field1_value); // Distance input
            main_item_ex_field2_value = (EditText) v.findViewById(R.id.main_item_ex_field2_value); // Duration input

            cl_bottom = (ConstraintLayout) v.findViewById(R.id.cl_bottom);
            // Cards start collapsed; tapping the top area toggles this panel.
            cl_bottom.setVisibility(View.GONE);

            main_item_ex_title = (TextView) v.findViewById(R.id.main_item_ex_title);
            button_ex_apply = (ImageButton) v.findViewById(R.id.ex_apply);
            button_ex_ves_p = (ImageButton) v.findViewById(R.id.ves_p);
            button_ex_ves_m = (ImageButton) v.findViewById(R.id.ves_m);
            button_ex_povtor_p = (ImageButton) v.findViewById(R.id.povtor_p);
            button_ex_povtor_m = (ImageButton) v.findViewById(R.id.povtor_m);

            t_start = (ImageButton) v.findViewById(R.id.t_start);
            t_auto_txt = (TextView) v.findViewById(R.id.t_auto_txt);

            progressBar = (ProgressBar) v.findViewById(R.id.item_progressBar);
            item_progressbar_background = (LinearLayout) v.findViewById(R.id.item_progressbar_background);

            step_value = (TextView) v.findViewById(R.id.step_value);
            step_value.setOnCreateContextMenuListener(this);
            // A plain tap opens the same context menu as a long press, so the step can be chosen
            // with one touch.
            step_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });

            // Default step, matching the "±1.0" entry, until a value is picked from the context
            // menu.
            step_value_double = 1.0;

            // Скрываем блоки cl_podhod, cl_povtor, cl_ves и список подходов
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            cl_ves.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            main_item_podhod_listview.setChoiceMode(ItemListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the tapped row's tag onto the list itself, so the chosen set can be
                    // read later from main_item_podhod_listview's tag.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });

            // Distance and duration each get their own filter array and NumInputFilter instance,
            // with different first arguments.
            InputFilter[] filters1 = new InputFilter[1];
            InputFilter[] filters2 = new InputFilter[1];
            filters1[0] = new NumInputFilter(3, 2, 999.99); // For distance
            filters2[0] = new NumInputFilter(5, 2, 999.99); // For duration

            if (main_item_ex_field1_value != null) main_item_ex_field1_value.setFilters(filters1);
            if (main_item_ex_field2_value != null) main_item_ex_field2_value.setFilters(filters2);

            View.OnClickListener cloc = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ves_p:
                            // An empty field or a lone "." cannot be parsed by Double.valueOf, so
                            // it is set to "1" instead of being stepped.
                            if (main_item_ex_field1_value.getText().toString().isEmpty() || main_item_ex_field1_value.getText().toString().equals(".")) {
                                main_item_ex_field1_value.setText("1");
                            } else {
                                // Distance moves by the step chosen in the step_value context
                                // menu, 1.0 by default. Example: 5 with step 2.5 becomes 7.5.
                                String res = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) + step_value_double);
                                main_item_ex_field1_value.setText(res);
                            }
                            break;
                        case R.id.ves_m:
                            if (main_item_ex_field1_value.getText().toString().isEmpty() || main_item_ex_field1_value.getText().toString().equals(".")) {
                                main_item_ex_field1_value.setText("1");
                            } else {
                                String res = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - step_value_double);
                                main_item_ex_field1_value.setText(res);
                                // Reads back the formatted result; anything at or below zero
                                // becomes 1. Example: 0.5 with step 1.0 gives -0.5, which becomes
                                // "1".
                                if (Double.valueOf(main_item_ex_field1_value.getText().toString()) <= 0) {
                                    main_item_ex_field1_value.setText("1");
                                }
                            }
                            break;
                        case R.id.povtor_p: // Обработчик для продолжительности
                            if (main_item_ex_field2_value.getText().toString().isEmpty() || main_item_ex_field2_value.getText().toString().equals(".")) {
                                main_item_ex_field2_value.setText("1");
                            } else {
                                // Duration always moves by a fixed 1, not by step_value_double.
                                // Values below 1 jump straight to 1, so 0.5 becomes 1 and 3
                                // becomes 4.
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) < 1) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    String res = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(res);
                                }
                            }
                            break;
                        case R.id.povtor_m: // Обработчик для продолжительности
                            if (main_item_ex_field2_value.getText().toString().isEmpty() || main_item_ex_field2_value.getText().toString().equals(".")) {
                                main_item_ex_field2_value.setText("1");
                            } else {
                                // Values at or below 1 stay at 1, while 3 becomes 2.
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) <= 1) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    String res = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(res);
                                }
                            }
                            break;
                    }
                    // Runs after every button handled by this listener, including ids not matched
                    // by the switch.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_ves_p.setOnClickListener(cloc);
            button_ex_ves_m.setOnClickListener(cloc);
            button_ex_povtor_p.setOnClickListener(cloc);
            button_ex_povtor_m.setOnClickListener(cloc);

            if (cl_main_item_top != null) cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding the bottom panel hides the floating button and stops it taking
                    // clicks; collapsing shows it again. The button is static and shared, so its
                    // state follows whichever card was toggled last.
                    if (cl_bottom.getVisibility() != View.VISIBLE) {
                        cl_bottom.setVisibility(View.VISIBLE);
                        button_ex_history.setVisibility(View.VISIBLE);
                        ScrollingActivity.hide_fab(false, ctx);
                        ScrollingActivity.fab.hide();
                        ScrollingActivity.fab.setClickable(false);
                    } else {
                        cl_bottom.setVisibility(View.GONE);
                        button_ex_history.setVisibility(View.GONE);
                        ScrollingActivity.fab.show();
                        ScrollingActivity.fab.setClickable(true);
                    }
                }
            });

            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int anotherOpened = 0;
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        // The tag is unboxed to int, so every layout stored in
                        // open_recycled_menu_cl must carry an Integer tag. Stays 0 when no menu is
                        // open.
                        anotherOpened = (int) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }
                    boolean needToCloseAnother = false;
                    if (ScrollingActivity.open_recycled_menu_cl != null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout) {
                        needToCloseAnother = true;
                    }
                    final boolean IsThisClosedAlready = main_item_top_menu_layout.getVisibility() == View.GONE;
                    final boolean NoDataMenuOpen = (anotherOpened == 0);
                    final boolean DateMenuOpen = (anotherOpened == 1);

                    // Opens this menu when it is closed and the shared tag is 0, or when a
                    // different card's menu is open with tag 1. Every other case only resets the
                    // shared tag and clears the static reference; this layout's visibility is left
                    // as it is.
                    if ((IsThisClosedAlready && NoDataMenuOpen) || (needToCloseAnother && DateMenuOpen)) {
                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        Animation ninja_in = AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open);
                        main_item_top_menu_layout.startAnimation(ninja_in);
                        if (ScrollingActivity.open_recycled_menu_cl != null)
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        main_item_top_menu_layout.setTag(0);
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                    } else {
                        if (ScrollingActivity.open_recycled_menu_cl != null)
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The Done action, or any other editor action on duration, triggers the apply button.
            // Returning false leaves the EditText's default handling of the action in place.
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    return false;
                }
            });
        }

        /**
         * Loads the distance (km) and duration (time) of this exercise's newest set into the two
         * inputs. SQLite fills bare columns next to MAX() from the row that holds the largest _id.
         * An aggregate with no GROUP BY always returns exactly one row, so getCount() is 1 even
         * when nothing matches. In that case every column is NULL, and the isNull checks leave
         * both fields as empty strings. The method opens its own database handle and closes the
         * cursor and the handle before returning.
         */
        void getLastPodhodValue(String id_ex, double one_rm) {
            DataBaseHelper mDBHelper = new DataBaseHelper(ctx);
            SQLiteDatabase mDb = mDBHelper.getReadableDatabase();

            String select_info = "SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?";
            String[] selectArgs = {id_ex};

            String distance = "";
            String duration = "";
            Cursor mPodhodCursor = mDb.rawQuery(select_info, selectArgs);

            if (mPodhodCursor.getCount() > 0) {
                // Moves from position -1 onto the single aggregate row. Columns 3 and 4 are km and
                // time; kg and povtor are selected but never read here.
                mPodhodCursor.moveToNext();
                if (!mPodhodCursor.isNull(3)) {
                    distance = mPodhodCursor.getString(3);
                }
                if (!mPodhodCursor.isNull(4)) {
                    duration = mPodhodCursor.getString(4);
                }
            }

            main_item_ex_field1_value.setText(String.valueOf(distance));
            main_item_ex_field2_value.setText(String.valueOf(duration));
            mPodhodCursor.close();
            mDb.close();
        }

        /**
         * true shows the three column headers and the set list but keeps their value texts hidden;
         * false hides all of them.
         */
        void showPodhodTitle(boolean b) {
            if (b) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_ves.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);

                cl_podhod_value.setVisibility(View.GONE);
                cl_ves_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_ves.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);

                cl_podhod_value.setVisibility(View.GONE);
                cl_ves_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The clicked item is matched by its title text, so each case label must equal its
            // menu.add title exactly. A title with no matching case leaves the step unchanged.
            MenuItem.OnMenuItemClickListener mnuclick = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getTitle().toString()) {
                        case "±0.25": {
                            step_value_double = Double.valueOf("0.25");
                            step_value.setText("±0.25");
                            break;
                        }
                        case "±0.5": {
                            step_value_double = Double.valueOf("0.5");
                            step_value.setText("±0.5");
                            break;
                        }
                        case "±1.0": {
                            step_value_double = Double.valueOf("1");
                            step_value.setText("±1.0");
                            break;
                        }
                        case "±1.5": {
                            step_value_double = Double.valueOf("1.5");
                            step_value.setText("±1.5");
                            break;
                        }
                        case "±2.5": {
                            step_value_double = Double.valueOf("2.5");
                            step_value.setText("±2.5");
                            break;
                        }
                        case "±5.0": {
                            step_value_double = Double.valueOf("5");
                            step_value.setText("±5.0");
                            break;
                        }
                    }
                    return false;
                }
            };
            menu.add("±0.25").setOnMenuItemClickListener(mnuclick);
            menu.add("±0.5").setOnMenuItemClickListener(mnuclick);
            menu.add("±1.0").setOnMenuItemClickListener(mnuclick);
            menu.add("±1.5").setOnMenuItemClickListener(mnuclick);
            menu.add("±2.5").setOnMenuItemClickListener(mnuclick);
            menu.add("±5.0").setOnMenuItemClickListener(mnuclick);
        }
    }
}
