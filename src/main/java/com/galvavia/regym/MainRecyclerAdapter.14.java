package com.galvavia.regym;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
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

    private Context ctx;

    /**
     * Holds one exercise card: a header that expands a stepper input area, a per-row popup menu
     * and a single-choice list of sets. Listeners are bound once here, not per bind.
     */
    class CardioRepsDurationViewHolder extends RecyclerView.ViewHolder{

        String checked_podhod_id = "";
        SharedPreferences gSettings;
        TextView main_item_ex_field2_title;
        TextView main_item_field1_title;
        ConstraintLayout item_border;

        TextView superset_title;

        ConstraintLayout cl_bottom_big_layout;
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
        ConstraintLayout cl_time;
        TextView cl_time_title;
        TextView cl_time_value;
        ItemListView main_item_podhod_listview;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        ImageButton button_ex_apply;

        ImageButton button_ex_ves_p,
                button_ex_ves_m, button_ex_povtor_p,
                button_ex_povtor_m;

        ImageButton t_start;
        TextView t_auto_txt;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;

        CardioRepsDurationViewHolder(View view) {
            super(view);

            item_border = view.findViewById(R.id.item_border);
            superset_title = view.findViewById(R.id.superset_title);

            cl_bottom_big_layout = view.findViewById(R.id.cl_bottom_big_layout);

            main_comment = view.findViewById(R.id.main_item_comment);
            cl_comment = view.findViewById(R.id.cl_comment);
            button_ex_history = view.findViewById(R.id.ex_history);
            item_card = view.findViewById(R.id.item_card);
            cl_main_item_top = view.findViewById(R.id.cl_main_item_top);
            main_item_top_title = view.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = view.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = view.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = view.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = view.findViewById(R.id.main_item_top_menu_button);

            main_item_top_menu_layout = view.findViewById(R.id.main_item_top_menu_layout);
            // Starts at 0 because the menu handler casts this tag to int. A null or non-Integer
            // tag there would throw.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = view.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = view.findViewById(R.id.main_item_menu_delete);

            cl_middle = view.findViewById(R.id.cl_middle);
            cl_podhod = view.findViewById(R.id.cl_podhod);
            cl_podhod_title = view.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = view.findViewById(R.id.cl_podhod_value);
            cl_povtor = view.findViewById(R.id.cl_povtor);
            cl_povtor_title = view.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = view.findViewById(R.id.cl_povtor_value);
            cl_time = view.findViewById(R.id.cl_time);
            cl_time_title = view.findViewById(R.id.cl_time_title);
            cl_time_value = view.findViewById(R.id.cl_time_value);
            main_item_podhod_listview = view.findViewById(R.id.main_item_podhod_listview);

            cl_bottom = view.findViewById(R.id.cl_bottom);
            // The input area starts collapsed, and the header tap toggles it.
            cl_bottom.setVisibility(View.GONE);

            main_item_ex_title = view.findViewById(R.id.main_item_ex_title);
            main_item_ex_field1_value = view.findViewById(R.id.main_item_ex_field1_value);
            main_item_ex_field2_value = view.findViewById(R.id.main_item_ex_field2_value);


            button_ex_apply = view.findViewById(R.id.ex_apply);
            button_ex_ves_p = view.findViewById(R.id.ves_p);
            button_ex_ves_m = view.findViewById(R.id.ves_m);
            button_ex_povtor_p = view.findViewById(R.id.povtor_p);
            button_ex_povtor_m = view.findViewById(R.id.povtor_m);
            t_start = view.findViewById(R.id.t_start);
            t_auto_txt = view.findViewById(R.id.t_auto_txt);

            progressBar = view.findViewById(R.id.item_progressBar);
            item_progressbar_background = view.findViewById(R.id.item_progressbar_background);

            // The set headers and list start hidden until showPodhodTitle(true) reveals them.
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            cl_time.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the tapped row's tag onto the list view. With CHOICE_MODE_SINGLE,
                    // only the latest tap is kept there.
                    main_item_podhod_listview.setTag(view.getTag());
                }
            });
            // Each field gets its own filter array. setFilters replaces any filters declared in
            // the layout.
            InputFilter[] filters1 = new InputFilter[] {new NumInputFilter(3, 0, 999)};
            InputFilter[] filters2 = new InputFilter[] {new NumInputFilter(5, 2, 999.99)};

            // The field views are null-checked before filters are set. The click and editor
            // listeners below use them without a check.
            if (main_item_ex_field1_value != null){
                main_item_ex_field1_value.setFilters(filters1);
            }
            if (main_item_ex_field2_value != null){
                main_item_ex_field2_value.setFilters(filters2);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()){
                        case R.id.ves_p:
                            // An empty field or a lone "." would make Double.valueOf throw
                            // NumberFormatException. Both cases reset the field to "1" instead.
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")) {
                                String val = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString())+1);
                                main_item_ex_field1_value.setText(val);
                            }
                            else main_item_ex_field1_value.setText("1");
                            break;
                        case R.id.ves_m:
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")) {
                                String val = fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - 1);
                                main_item_ex_field1_value.setText(val);
                                // Re-parses the text just written and clamps results of 0 or less
                                // to "1". For example, 1 becomes 0 and then "1", and 0.5 becomes
                                // -0.5 and then "1".
                                if (Double.valueOf(main_item_ex_field1_value.getText().toString()) <= 0 ){
                                    main_item_ex_field1_value.setText("1");
                                }
                            }
                            else main_item_ex_field1_value.setText("1");
                            break;
                        case R.id.povtor_p:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {

                                // Values below 1 jump straight to 1 instead of being incremented.
                                // For example, 0.5 becomes "1" and 2 becomes fmt(3).
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString())>=1) {
                                    String val = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(val);
                                }
                                else main_item_ex_field2_value.setText("1");
                            }
                            else main_item_ex_field2_value.setText("1");
                            break;
                        case R.id.povtor_m:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")) {

                                // Only values above 1 are decremented, so 3 becomes fmt(2) and 1
                                // stays "1". A value like 1.5 passes the check and becomes
                                // fmt(0.5).
                                if (Double.valueOf(main_item_ex_field2_value.getText().toString())>1){
                                    String val = fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(val);
                                }
                                else main_item_ex_field2_value.setText("1");

                            }
                            else main_item_ex_field2_value.setText("1");
                            break;
                    }
                    // Runs after every stepper button, whichever case matched.
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };


            button_ex_ves_p.setOnClickListener(listener);
            button_ex_ves_m.setOnClickListener(listener);
            button_ex_povtor_p.setOnClickListener(listener);
            button_ex_povtor_m.setOnClickListener(listener);

            if (cl_main_item_top != null){
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Expanding the input area hides the floating button and makes it
                        // unclickable. Collapsing shows it and re-enables clicks, so the two
                        // branches must stay paired.
                        if (cl_bottom.getVisibility()!=View.VISIBLE){
                            cl_bottom.setVisibility(View.VISIBLE);
                            button_ex_history.setVisibility(View.VISIBLE);
                            ScrollingActivity.hide_fab(false, ctx);
                            ScrollingActivity.fab.hide();
                            ScrollingActivity.fab.setClickable(false);
                        }
                        else {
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
                public void onClick(View view) {
                    int open_recycler_menu = 0;
                    if (ScrollingActivity.open_recycled_menu_cl!=null){
                        // This cast relies on every layout stored in open_recycled_menu_cl having
                        // an Integer tag.
                        open_recycler_menu = (int)ScrollingActivity.open_recycled_menu_cl.getTag();
                    }
                    // Opens this menu if it is hidden and the shared open-menu tag is 0, or if
                    // another row's layout is recorded as open with tag 1. Any other tap clears
                    // the shared record and resets its tag. That path does not change this
                    // layout's visibility.
                    if ((main_item_top_menu_layout.getVisibility()==View.GONE && (open_recycler_menu == 0)) || (ScrollingActivity.open_recycled_menu_cl!=null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && (open_recycler_menu == 1))){
                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        Animation Anim = AnimationUtils.loadAnimation(ctx, R.anim.recycler_menu_open);
                        main_item_top_menu_layout.startAnimation(Anim);
                        if (ScrollingActivity.open_recycled_menu_cl!=null){
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);
                        // Records this layout in the static field so every row sees which menu was
                        // opened last. Only one layout is held at a time, across all rows.
                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                        return;
                    }
                    if (ScrollingActivity.open_recycled_menu_cl!=null){
                        ScrollingActivity.open_recycled_menu_cl.setTag(0);
                    }
                    ScrollingActivity.open_recycled_menu_cl = null;
                }
            });

            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Fires on any editor action from this field, not only DONE, and submits through the
            // apply button's own click listener.
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    // Returning false leaves the action unconsumed, so the default handling for
                    // the action still runs.
                    return false;
                }
            });
        }

        /**
         * Prefills both input fields from the most recent stored set of the exercise. The fields
         * are cleared when no value exists.
         */
        void getLastPodhodValue(String exercise_id, double podhod_id){
            String val_field1 = "";
            String val_field2 = "";

            DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
            SQLiteDatabase my_db = dataBaseHelper.getReadableDatabase();

            // With a single MAX() aggregate, SQLite takes the bare columns from the row holding
            // the largest _id. With no matching rows it still returns one row of NULLs, so
            // getCount() is 1 and both fields become "".
            String get_max_id = "SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?";
            Cursor my_cursor = my_db.rawQuery(get_max_id, new String[] {exercise_id});
            if (my_cursor.getCount()>0){
                my_cursor.moveToNext();
                String k1 = my_cursor.isNull(1) ? "" : my_cursor.getString(1);
                // Field1 takes povtor (column 2) and field2 takes time (column 4). kg and km are
                // read into separate locals.
                val_field1 = my_cursor.isNull(2) ? "" : my_cursor.getString(2);
                String k3 = my_cursor.isNull(3) ? "" : my_cursor.getString(3);
                val_field2  = my_cursor.isNull(4) ? "" : my_cursor.getString(4);
            }

                main_item_ex_field1_value.setText(String.valueOf(val_field1));
                main_item_ex_field2_value.setText(String.valueOf(val_field2));


            // The helper and database are opened on every call, so both are closed here before
            // returning.
            my_cursor.close();
            my_db.close();
        }

        /**
         * true shows the header containers and the list but keeps their value views hidden. false
         * hides all of them.
         */
        void showPodhodTitle(boolean showMode) {
            if (showMode) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_time.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            } else {
                cl_podhod.setVisibility(View.GONE);
                cl_time.setVisibility(View.GONE);
                cl_povtor.setVisibility(View.GONE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.GONE);
            }
        }
    }

}
