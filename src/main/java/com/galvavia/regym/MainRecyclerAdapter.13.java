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

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    /**
     * Shared by every holder for database access, animations and the ScrollingActivity helpers.
     */
    private Context ctx;

    /*
     * View holder for cardio duration rows: binds the row views, handles the
     * repeat and menu buttons, the step-value menu, and loads the last value
     * from the database.
     */
    class CardioDurationViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        SharedPreferences gSettings;
        TextView main_item_ex_field2_title;
        TextView step_value;
        Double step_value_double;
        String checked_podhod_id = "";
        ConstraintLayout item_border;
        TextView superset_title;
        TextView main_comment;
        ConstraintLayout cl_comment;
        ImageButton button_ex_history;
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
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom_big_layout;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
        CardioDurationViewHolder(View itemView) {
            super(itemView);
            item_border = itemView.findViewById(R.id.item_border);
            superset_title = itemView.findViewById(R.id.superset_title);
            cl_bottom_big_layout = itemView.findViewById(R.id.cl_bottom_big_layout);
            main_comment = itemView.findViewById(R.id.main_item_comment);
            cl_comment = itemView.findViewById(R.id.cl_comment);
            button_ex_history = itemView.findViewById(R.id.ex_history);
            item_card = itemView.findViewById(R.id.item_card);
            cl_main_item_top = itemView.findViewById(R.id.cl_main_item_top);
            main_item_top_title = itemView.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = itemView.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = itemView.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = itemView.findViewById(R.id.main_item_top_menu_layout);
            // Starting at 0 keeps the Integer cast in the menu-button handler from meeting a null
            // tag on this layout.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = itemView.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = itemView.findViewById(R.id.main_item_menu_delete);
            cl_middle = itemView.findViewById(R.id.cl_middle);
            cl_podhod = itemView.findViewById(R.id.cl_podhod);
            cl_podhod_title = itemView.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = itemView.findViewById(R.id.cl_podhod_value);
            cl_povtor = itemView.findViewById(R.id.cl_povtor);
            cl_povtor_title = itemView.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = itemView.findViewById(R.id.cl_povtor_value);
            main_item_podhod_listview = itemView.findViewById(R.id.main_item_podhod_listview);
            cl_bottom = itemView.findViewById(R.id.cl_bottom);
            // Rows start collapsed. The top bar's click handler toggles this panel.
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = itemView.findViewById(R.id.main_item_ex_title);
            main_item_ex_field2_value = itemView.findViewById(R.id.main_item_ex_field2_value);
            button_ex_apply = itemView.findViewById(R.id.ex_apply);
            button_ex_povtor_p = itemView.findViewById(R.id.povtor_p);
            button_ex_povtor_m = itemView.findViewById(R.id.povtor_m);
            t_start = itemView.findViewById(R.id.t_start);
            t_auto_txt = itemView.findViewById(R.id.t_auto_txt);
            progressBar = itemView.findViewById(R.id.item_progressBar);
            item_progressbar_background = itemView.findViewById(R.id.item_progressbar_background);

            // The set header, rep header and set list start hidden until showPodhodTitle(true) is
            // called.
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long l) {
                    // The list's own tag always holds the tag of the last tapped row, matching the
                    // single-choice mode.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });

            InputFilter[] filter = new InputFilter[]{new NumInputFilter(3, 2, 99999.00)};

            if (main_item_ex_field2_value != null) {
                main_item_ex_field2_value.setFilters(filter);
            }

            //Buttons
            View.OnClickListener mylistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.povtor_p:
                            // Double.valueOf throws NumberFormatException on an empty string or a
                            // lone ".", so both fall through to the reset to "1".
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".") ) {
                                //povtorEdit
                                Double num_data_check = Double.valueOf(main_item_ex_field2_value.getText().toString());
                                // Zero or negative values jump straight to 1. Positive values step
                                // by exactly 1, so "0.5" becomes 1.5 and "3" becomes 4.
                                if (num_data_check <= 0) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    num_data_check = num_data_check + 1;
                                    String stringValue = fmt(num_data_check);
                                    main_item_ex_field2_value.setText(stringValue);
                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                        case R.id.povtor_m:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {
                                Double num_data_check = Double.valueOf(main_item_ex_field2_value.getText().toString());
                                // Only values at or below 1 are held at 1. Anything above steps
                                // down by 1, so "3" gives 2 but "1.5" gives 0.5.
                                if (num_data_check <= 1) {
                                    main_item_ex_field2_value.setText("1");
                                } else {
                                    num_data_check = num_data_check - 1;
                                    String stringValue = fmt(num_data_check);
                                    main_item_ex_field2_value.setText(stringValue);

                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                    }
                    // Runs after either step button, even when the value was reset rather than
                    // stepped.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_povtor_p.setOnClickListener(mylistener);
            button_ex_povtor_m.setOnClickListener(mylistener);


            if (cl_main_item_top != null) {
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding hides the FAB and makes it unclickable. Collapsing shows it
                        // and makes it clickable again, so the FAB state always follows the bottom
                        // panel.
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
            }

            // Only one row menu is tracked at a time, through
            // ScrollingActivity.open_recycled_menu_cl together with a 0/1 tag on that layout.
            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int open_recycled_menu_tag = 0;
                    if (ScrollingActivity.open_recycled_menu_cl != null) {
                        // The cast needs an Integer tag on whichever layout is recorded. This
                        // holder's layout gets 0 in the constructor.
                        open_recycled_menu_tag = (Integer) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }

                    // Opens this row's menu when it is hidden and no recorded menu is tagged 1, or
                    // when another row's menu is recorded with tag 1. Every other case falls to
                    // the else branch.
                    if (main_item_top_menu_layout.getVisibility() == View.GONE && open_recycled_menu_tag == 0
                    || ScrollingActivity.open_recycled_menu_cl != null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && open_recycled_menu_tag == 1){

                        main_item_top_menu_layout.setVisibility(View.VISIBLE);

                        main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));

                        // Both tags are reset to 0 before this layout becomes the single menu
                        // recorded in the shared static field.
                        if(ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);

                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;

                    } else {

                        if(ScrollingActivity.open_recycled_menu_cl != null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        // Dropping the shared record means the next tap starts from tag 0 and can
                        // reopen a menu.
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            // Makes the keyboard offer Done, which the listener below routes to the apply button.
            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Fires for any editor action, not only Done. Returning false lets the
                    // TextView still run its own default handling after apply.
                    button_ex_apply.callOnClick();
                    return false;
                }
            });
        }

        void getLastPodhodValue(String exercise_id) {
            SQLiteDatabase db = new DataBaseHelper(ctx).getReadableDatabase();
            // The MAX() aggregate with no GROUP BY makes SQLite return exactly one row, and the
            // bare columns come from the row holding the highest _id. When the exercise has no
            // sets, that row is still returned, with every column NULL.
            Cursor cursor = db.rawQuery("SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?", new String[]{exercise_id});

            String data = "";

            // moveToNext moves onto the single aggregate row before any column is read.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (!cursor.isNull(1))
                    cursor.getString(1);
                if (!cursor.isNull(2))
                    cursor.getString(2);
                if (!cursor.isNull(3))
                    cursor.getString(3);
                if (!cursor.isNull(4))
                    data = cursor.getString(4);

            }
            main_item_ex_field2_value.setText(String.valueOf(data));

            cursor.close();
            // Each call opens and closes its own database handle. Nothing is held between binds.
            db.close();
        }

        /**
         * The set and rep value texts stay hidden in both branches. Only the headers and the list
         * change visibility.
         */
        void showPodhodTitle(boolean value) {
            if (value) {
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

        /**
         * The six step options are fixed. The listener matches by title text, so each case label
         * must equal its menu.add string exactly.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            MenuItem.OnMenuItemClickListener mOnMyActionListener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    switch (item.getTitle().toString()) {
                        case "±0.25":
                            // Each case stores the numeric step alongside its label, e.g. "±2.5"
                            // gives 2.5.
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
                    // Returning false leaves the click unconsumed, so normal menu handling still
                    // runs after the step is stored.
                    return false;
                }
            };

            MenuItem myActionItem1 = menu.add("±0.25");
            myActionItem1.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem2 = menu.add("±0.5");
            myActionItem2.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem3 = menu.add("±1.0");
            myActionItem3.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem4 = menu.add("±1.5");
            myActionItem4.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem5 = menu.add("±2.5");
            myActionItem5.setOnMenuItemClickListener(mOnMyActionListener);

            MenuItem myActionItem6 = menu.add("±5.0");
            myActionItem6.setOnMenuItemClickListener(mOnMyActionListener);
        }
    }
}
