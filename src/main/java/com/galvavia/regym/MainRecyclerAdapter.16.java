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
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.NumInputFilter;
import com.galvavia.regym.items.ItemListView;

/**
 * Adapter for the main list. It also receives focus changes and item touch callbacks.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    private Context ctx;
    /**
     * View holder for bodyweight duration exercises.
     */
    class BodyweightDurationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener
    {
        SharedPreferences gSettings;
        ConstraintLayout item_border;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageButton main_item_top_menu_button;
        ImageView main_item_top_gm_image;
        ConstraintLayout main_item_top_menu_layout;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_podhod;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_povtor;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        TextView main_item_ex_field2_title;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;
        ImageButton button_ex_history;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
        ConstraintLayout cl_bottom_big_layout;
        TextView superset_title;
        ConstraintLayout cl_comment;
        TextView main_comment;
        ItemListView main_item_podhod_listview;

        /**
         * Step chosen from the context menu. It is null until an item is picked.
         */
        Double step_value_double;
        TextView step_value;
        String checked_podhod_id = "";


        /**
         * Binds the views and starts the card collapsed, with the set header and list hidden until
         * showPodhodTitle is called.
         */
        BodyweightDurationViewHolder(View itemView) {
            super(itemView);
            item_border = (ConstraintLayout) itemView.findViewById(R.id.item_border);
            superset_title = (TextView)  itemView.findViewById(R.id.superset_title);
            cl_bottom_big_layout = (ConstraintLayout) itemView.findViewById(R.id.cl_bottom_big_layout);
            main_comment = (TextView) itemView.findViewById(R.id.main_item_comment);
            cl_comment = (ConstraintLayout) itemView.findViewById(R.id.cl_comment);
            button_ex_history = (ImageButton) itemView.findViewById(R.id.ex_history);

            item_card = itemView.findViewById(R.id.item_card);
            cl_main_item_top = (ConstraintLayout) itemView.findViewById(R.id.cl_main_item_top);
            main_item_top_title = (TextView) itemView.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = (TextView) itemView.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = (ImageButton) itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = (ImageView) itemView.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = (ImageButton) itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = (ConstraintLayout) itemView.findViewById(R.id.main_item_top_menu_layout);
            // The tag holds the open state of the item menu: 0 closed, 1 open
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = (ImageButton) itemView.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = (ImageButton) itemView.findViewById(R.id.main_item_menu_delete);
            cl_middle = (ConstraintLayout) itemView.findViewById(R.id.cl_middle);
            cl_podhod = (ConstraintLayout) itemView.findViewById(R.id.cl_podhod);
            cl_podhod_title = (TextView) itemView.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = (TextView) itemView.findViewById(R.id.cl_podhod_value);
            cl_povtor = (ConstraintLayout) itemView.findViewById(R.id.cl_povtor);
            cl_povtor_title = (TextView) itemView.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = (TextView) itemView.findViewById(R.id.cl_povtor_value);
            main_item_podhod_listview = (ItemListView) itemView.findViewById(R.id.main_item_podhod_listview);
            button_ex_history = (ImageButton) itemView.findViewById(R.id.ex_history);

            cl_bottom = (ConstraintLayout) itemView.findViewById(R.id.cl_bottom);
            // The bottom panel starts hidden and is toggled by tapping the top of the card.
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = (TextView) itemView.findViewById(R.id.main_item_ex_title);
            main_item_ex_field2_value = (EditText) itemView.findViewById(R.id.main_item_ex_field2_value);
            button_ex_apply = (ImageButton) itemView.findViewById(R.id.ex_apply);
            button_ex_povtor_p = (ImageButton) itemView.findViewById(R.id.povtor_p);
            button_ex_povtor_m = (ImageButton) itemView.findViewById(R.id.povtor_m);
            t_start = (ImageButton) itemView.findViewById(R.id.t_start);
            t_auto_txt = (TextView) itemView.findViewById(R.id.t_auto_txt);

            progressBar = (ProgressBar) itemView.findViewById(R.id.item_progressBar);
            item_progressbar_background = (LinearLayout) itemView.findViewById(R.id.item_progressbar_background);


            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);

            // Single choice lets exactly one set row stay checked at a time.
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE );
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Selecting a set hides the history button until the card is expanded again.
                    button_ex_history.setVisibility(View.GONE);

                    // The tapped row's tag is copied onto the list view, so the selected set can
                    // be read from the list rather than from the row.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });


            InputFilter[] filters_2digits = new InputFilter[1];
            filters_2digits[0] = new NumInputFilter(3,2,99999.0);
            if (main_item_ex_field2_value != null) {
                main_item_ex_field2_value.setFilters(filters_2digits);
            }

            // One listener serves both buttons and tells them apart by view id.
            View.OnClickListener povtorButtonsOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch(v.getId()) {
                        case R.id.povtor_p:
                            // An empty field or a lone "." cannot be parsed by Double.valueOf, so
                            // both are treated as no value and set to "1".
                            if ((!main_item_ex_field2_value.getText().toString().isEmpty()) && (!main_item_ex_field2_value.getText().toString().equals("."))) {
                                // Zero or negative values restart at 1. A positive value goes up
                                // by one, e.g. "2.5" becomes fmt(3.5).
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 0) {
                                    String new_round_value = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(new_round_value);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {main_item_ex_field2_value.setText("1");
                            }

                            break;
                        case R.id.povtor_m:
                            if ((!main_item_ex_field2_value.getText().toString().isEmpty()) && (!main_item_ex_field2_value.getText().toString().equals("."))) {
                                // Only values above 1 are decreased, and the result can fall below
                                // 1 (1.5 becomes 0.5). A value of 1 or less is reset to "1", so
                                // 0.5 goes back up to 1.
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1) {
                                    String new_round_value = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(new_round_value);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {main_item_ex_field2_value.setText("1");
                            }

                            break;
                    }
                    // Runs after either button, whichever branch was taken.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };
            button_ex_povtor_p.setOnClickListener(povtorButtonsOnClickListener);
            button_ex_povtor_m.setOnClickListener(povtorButtonsOnClickListener);

            if (cl_main_item_top != null) {
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // Expanding the card shows the edit panel and history button and hides and
                    // disables the floating action button. Collapsing reverses all three, so these
                    // calls must stay paired.
                    if (cl_bottom.getVisibility() != View.VISIBLE){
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
            }


            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stays 0 when no item menu is tracked, so a hidden menu opens on the first
                    // tap.
                    int Opened_Layout_state = 0;
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        Opened_Layout_state = (Integer) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }



                    // && binds tighter than ||, so this opens when either this menu is hidden and
                    // no tracked menu is marked open (tag 1), or a different item's menu is
                    // tracked and marked open.
                    if ((main_item_top_menu_layout.getVisibility() == View.GONE) && Opened_Layout_state==0 ||
                            ((ScrollingActivity.open_recycled_menu_cl != null) && (ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout) && Opened_Layout_state==1)) {

                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));


                        // The previously tracked layout is reset to 0 before the shared static
                        // reference is moved to this item.
                        if (ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);
                        // This layout becomes the one menu tracked across all items through the
                        // static field.
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;


                    } else {
                        if (ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        // Only the tracked reference and its tag are cleared here; this layout's
                        // visibility is not changed.
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Done on the keyboard behaves like the apply button.
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    // Returning false leaves the action unconsumed, so the default Done handling
                    // still runs after the apply click.
                    return  false;
                }
            });
        }




        // Fills the duration field with the time of the latest set recorded for the exercise
        void getLastPodhodValue(String exerciseId) {

            DataBaseHelper database = new DataBaseHelper(ctx);
            SQLiteDatabase db = database.getReadableDatabase();
            // An aggregate without GROUP BY always returns exactly one row. In SQLite the bare
            // columns come from the row holding MAX(_id), so this reads the latest set for the
            // exercise. With no sets the row still exists, but every column is NULL.
            String query = "SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?";

            Cursor cursor = db.rawQuery(query, new String[]{exerciseId});

            String last_value_field1 = "";

            int count = cursor.getCount();

            // The count is never 0 here because of the single aggregate row, so the isNull check
            // below is what handles an exercise with no sets.
            if (count >0) {
                cursor.moveToNext();
                // Column 4 is time. If it is NULL the field is cleared to an empty string rather
                // than left with the previous text.
                if (!cursor.isNull(4)) {
                    last_value_field1 = cursor.getString(4);
                }
            }
            main_item_ex_field2_value.setText(String.valueOf(last_value_field1));

            cursor.close();


            db.close();
        }

        /**
         * Shows or hides the set header row and the set list together. The value views stay hidden
         * in both branches.
         */
        void showPodhodTitle(boolean showHeader) {

            if (showHeader){
                cl_podhod.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            MenuItem.OnMenuItemClickListener onMenuItemClick = new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The switch matches on the item title, so each case label must equal the text
                    // passed to menu.add below exactly.
                    switch (item.getTitle().toString()) {
                        case "±0.25":
                            step_value_double = Double.valueOf("0.25");
                            step_value.setText("±0.25");
                            break;

                        case "±0.5":
                            step_value_double = Double.valueOf("0.5");
                            step_value.setText("±0.5");
                            break;

                        case "±1.0":
                            step_value_double = Double.valueOf("1");
                            step_value.setText("±1.0");
                            break;

                        case "±1.5":
                            step_value_double = Double.valueOf("1.5");
                            step_value.setText("±1.5");
                            break;

                        case "±2.5":
                            step_value_double = Double.valueOf("2.5");
                            step_value.setText("±2.5");
                            break;

                        case "±5.0":
                            step_value_double = Double.valueOf("5");
                            step_value.setText("±5.0");
                            break;
                    }

                    // Returning false lets normal menu item handling continue after the step is
                    // stored.
                    return false;
                }
            };

            menu.add("±0.25").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±0.5").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±1.0").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±1.5").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±2.5").setOnMenuItemClickListener(onMenuItemClick);
            menu.add("±5.0").setOnMenuItemClickListener(onMenuItemClick);

        }
    }
}
