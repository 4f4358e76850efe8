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
import android.widget.Button;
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

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holders read ctx for database access, animations and the floating-button helpers, so it must be
 * set before any holder handles input.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    private Context ctx;

    /**
     * View holder for bodyweight + reps exercises (no weight field).
     */
    class BodyweightRepsViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ConstraintLayout item_border;
        Double step_value_double;
        SharedPreferences gSettings;
        TextView step_value;
        String checked_podhod_id = "";
        TextView main_comment;
        ConstraintLayout cl_comment;
        ConstraintLayout cl_bottom_big_layout;
        ImageButton button_ex_history;
        TextView superset_title;

        TextView main_item_ex_field2_title;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ImageView main_item_top_gm_image;
        ImageButton main_item_top_menu_button;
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

        /**
         * Both branches hide the single-value views, so only the titles and the list ever show.
         * The flag switches the whole set-summary block on or off.
         */
        void showPodhodTitle(boolean aval_podhod) {
            if (aval_podhod) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            }else {
                cl_podhod.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }

        /**
         * Fills the reps field with the reps of this exercise's most recent set, where the highest
         * _id counts as most recent. Opens its own helper and closes the database before
         * returning.
         */
        void getLastPodhodValue(String exercise_id) {
            DataBaseHelper inDbHelper = new DataBaseHelper(ctx);
            SQLiteDatabase db = inDbHelper.getReadableDatabase();
            // SQLite takes the bare columns kg, povtor, km and time from the same row that
            // supplies MAX(_id). Index 2 is povtor, so reordering the select list breaks the read
            // below.
            Cursor c = db.rawQuery("SELECT MAX(_id), " +
                    "kg, " +
                    "povtor, " +
                    "km, " +
                    "time " +
                    "FROM podhod " +
                    "WHERE exercise_id = ?", new String[]{exercise_id});
            String povtor = "";
            // With no matching rows the aggregate still returns one row of NULLs, so the count is
            // 1. The isNull check is what leaves the field blank for an exercise with no sets.
            if(c.getCount()>0) {
                c.moveToNext();
                if(!c.isNull(2)) {
                    povtor = c.getString(2);
                }
            }
            main_item_ex_field2_value.setText(String.valueOf(povtor));

            c.close();
            db.close();
        }

        BodyweightRepsViewHolder(View itemView) {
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
            main_item_top_gm_image = itemView.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = itemView.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = itemView.findViewById(R.id.main_item_top_menu_layout);
            // Starts the tag at 0 because the menu button handler unboxes it as an Integer.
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
            button_ex_history = itemView.findViewById(R.id.ex_history);
            cl_bottom = itemView.findViewById(R.id.cl_bottom);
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
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            button_ex_history.setVisibility(View.GONE);

            // Single choice mode lets only one set row be checked at a time.
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    button_ex_history.setVisibility(View.GONE);
                    // Copies the clicked row's tag onto the list view, so the list's own tag
                    // carries the current selection.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new NumInputFilter(5, 0, 99999.0);
            // The filter is attached only when the layout has this field. Later code uses the
            // field without a null check.
            if(main_item_ex_field2_value!=null) {
                main_item_ex_field2_value.setFilters(filters);
            }
            View.OnClickListener Eclick = new View.OnClickListener() {
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.povtor_m:
                            // Empty text and a lone "." are treated as 1, because Double.valueOf
                            // would throw on them. Decrementing never goes below 1: "3" gives "2",
                            // while "1" or "0.5" give "1".
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1) {
                                    String povtor2 = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(povtor2);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                        case R.id.povtor_p:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {
                                // Incrementing adds 1 to any positive value, so "4" gives "5".
                                // Zero or a negative value resets to "1".
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString()) > 0) {
                                    String povtor2 = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(povtor2);
                                } else {
                                    main_item_ex_field2_value.setText("1");
                                }
                            } else {
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                    }

                    // Runs after every plus or minus press, whichever branch was taken.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_povtor_p.setOnClickListener(Eclick);
            button_ex_povtor_m.setOnClickListener(Eclick);
            if(cl_main_item_top!=null) {
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Expanding the bottom panel also shows the history button and hides the
                        // activity's floating button. Collapsing reverses both, so they stay in
                        // step with the panel.
                        if(cl_bottom.getVisibility()!=View.VISIBLE) {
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
                    int menu_status = 0;
                    if(ScrollingActivity.open_recycled_menu_cl!=null) {
                        // Unboxes the tag of whichever menu layout is tracked, so every tracked
                        // layout must carry an Integer tag. A null tag here throws
                        // NullPointerException.
                        menu_status = (Integer)ScrollingActivity.open_recycled_menu_cl.getTag();
                    }
                    // Opens this menu when it is hidden and the tracked menu's tag is 0, or when a
                    // different menu is tracked with tag 1. Otherwise the shared tracker is
                    // cleared and its tag reset to 0.
                    if((main_item_top_menu_layout.getVisibility()==View.GONE && menu_status == 0) || (ScrollingActivity.open_recycled_menu_cl!=null && ScrollingActivity.open_recycled_menu_cl!=main_item_top_menu_layout && menu_status == 1)){
                        main_item_top_menu_layout.setVisibility(ConstraintLayout.VISIBLE);
                        main_item_top_menu_layout.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open));
                        if(ScrollingActivity.open_recycled_menu_cl!=null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);
                        // Only one menu layout is tracked at a time. The field is static on
                        // ScrollingActivity and shared by every holder.
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                    }else{
                        if(ScrollingActivity.open_recycled_menu_cl!=null) {
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            // The keyboard's "done" action triggers the apply button
            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            main_item_ex_field2_value.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Fires the apply button for any editor action, not only DONE.
                            // Returning false lets the default action, such as closing the
                            // keyboard, still run.
                            button_ex_apply.callOnClick();
                            return false;
                        }
                    });


        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Matches on the visible title, so each case string must equal a title added
                    // below, sign included. A title with no case leaves the step unchanged.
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

                    // Returning false leaves the click unconsumed, so other context-item handlers
                    // may still receive it.
                    return false;
                }
            };

            // These titles are the only step choices, and each one maps to the value parsed in the
            // listener above.
            menu.add("±0.25").setOnMenuItemClickListener(listener);
            menu.add("±0.5").setOnMenuItemClickListener(listener);
            menu.add("±1.0").setOnMenuItemClickListener(listener);
            menu.add("±1.5").setOnMenuItemClickListener(listener);
            menu.add("±2.5").setOnMenuItemClickListener(listener);
            menu.add("±5.0").setOnMenuItemClickListener(listener);
        }
    }

    /**
     * View holder for weight + reps exercises.
     */
    class WeightRepsViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        ConstraintLayout item_border;
        Double step_value_double;
        SharedPreferences gSettings;
        TextView step_value;
        ImageButton button_ex_ves_m;
        ImageButton button_ex_ves_p;
        ImageButton button_ex_povtor_m;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_work_btn;
        ImageButton button_ex_apply;
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        String checked_podhod_id = "";
        TextView main_comment;
        ConstraintLayout cl_comment;
        ConstraintLayout cl_bottom_big_layout;
        ImageButton button_ex_history;
        TextView superset_title;

        TextView main_item_ex_ppm_value;
        CardView item_card;
        ConstraintLayout cl_main_item_top;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        TextView main_item_top_pm_value;
        TextView main_item_top_pm_title;
        ConstraintLayout main_item_top_gm_layout;
        CircleImageView main_item_top_gm_image;
        CircleImageView main_item_top_gm_intens;
        ImageButton main_item_top_menu_button;
        ConstraintLayout main_item_top_menu_layout;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_info2;
        ImageButton main_item_menu_delete;
        Button main_item_menu_intens;
        Button main_item_menu_pm;
        ConstraintLayout cl_middle;
        ConstraintLayout cl_ves;
        TextView cl_ves_title;
        TextView cl_ves_value;
        ConstraintLayout cl_podhod;
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        ConstraintLayout cl_povtor;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ConstraintLayout cl_pm;
        TextView cl_pm_title;
        TextView cl_pm_value;
        ConstraintLayout cl_proc_pm;
        TextView cl_proc_pm_title;
        TextView cl_proc_pm_value;
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
    }
}
