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

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter{

    private Context ctx;

    /**
     * Holds the views for an exercise card with a set list, two numeric input fields with plus and
     * minus buttons, and a pop-up item menu.
     */
    class BodyWeightRepsDurationViewHolder extends RecyclerView.ViewHolder {
        TextView cl_podhod_title;
        TextView cl_podhod_value;
        TextView cl_povtor_title;
        TextView cl_povtor_value;
        ConstraintLayout cl_podhod;
        ConstraintLayout cl_time;
        TextView cl_time_title;
        TextView cl_time_value;
        TextView main_item_top_title;
        TextView main_item_top_subtitle;
        ConstraintLayout cl_main_item_top;
        ConstraintLayout cl_povtor;
        ConstraintLayout cl_bottom;
        TextView main_item_ex_title;
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        TextView main_comment;
        ConstraintLayout cl_comment;
        ImageButton button_ex_history;
        ImageButton button_ex_apply;
        ImageButton button_ex_ves_p;
        ImageButton button_ex_ves_m;
        ImageButton button_ex_povtor_p;
        ImageButton button_ex_povtor_m;
        ImageButton t_start;
        TextView t_auto_txt;
        ImageButton main_item_top_menu_button;
        TextView superset_title;
        ConstraintLayout cl_bottom_big_layout;
        CardView item_card;
        ItemListView main_item_podhod_listview;
        ConstraintLayout main_item_top_menu_layout;
        ConstraintLayout cl_middle;
        ImageView main_item_top_gm_image;
        ConstraintLayout item_border;
        ImageButton main_item_menu_info;
        ImageButton main_item_menu_delete;
        ProgressBar progressBar;
        LinearLayout item_progressbar_background;
        SharedPreferences gSettings;
        String checked_podhod_id = "";
        int moveSet;

        // Fills the input fields with the reps and time of the last recorded set of the exercise
        void getLastPodhodValue(String tag, double idlex){

            // A new helper and database handle are opened on every call, so both the cursor and
            // the database are closed at the end.
            DataBaseHelper myDbHelper = new DataBaseHelper(ctx);
            SQLiteDatabase db=myDbHelper.getReadableDatabase();
            // With an aggregate and no GROUP BY, SQLite always returns exactly one row, and the
            // bare columns come from the row holding the largest _id. If the exercise has no sets,
            // that row is all NULL, so getCount() is still 1 and the fields are emptied through
            // the isNull checks below rather than the else branch.
            Cursor cursor=db.rawQuery("SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?", new String[] {String.valueOf(tag)});
            String povtorTxt = "";
            String timeTxt = "";

            if(cursor.getCount() > 0){
                cursor.moveToNext();
                // Index 2 is povtor and index 4 is time, matching the SELECT column order. A NULL
                // in either column leaves that field as an empty string.
                if(!cursor.isNull(2)) {povtorTxt = cursor.getString(2);}
                if(!cursor.isNull(4)) {timeTxt = cursor.getString(4);}

                // The first field receives povtor and the second receives time.
                main_item_ex_field1_value.setText(String.valueOf(povtorTxt));
                main_item_ex_field2_value.setText(String.valueOf(timeTxt));
            }
            else{
                main_item_ex_field1_value.setText(String.valueOf(""));
                main_item_ex_field2_value.setText(String.valueOf(""));
            }
            cursor.close();
            db.close();
        }

        BodyWeightRepsDurationViewHolder(View v){
            super(v);
            item_border = v.findViewById(R.id.item_border);
            superset_title = v.findViewById(R.id.superset_title);
            cl_bottom_big_layout = v.findViewById(R.id.cl_bottom_big_layout);
            item_card = v.findViewById(R.id.item_card);
            cl_main_item_top = v.findViewById(R.id.cl_main_item_top);
            main_item_top_title = v.findViewById(R.id.main_item_top_title);
            main_item_top_subtitle = v.findViewById(R.id.main_item_top_subtitle);
            main_item_top_menu_button = v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_gm_image = v.findViewById(R.id.main_item_top_gm_image);
            main_item_top_menu_button = v.findViewById(R.id.main_item_top_menu_button);
            main_item_top_menu_layout = v.findViewById(R.id.main_item_top_menu_layout);
            // Seeds the Integer tag that the menu handler casts before any click can reach it.
            main_item_top_menu_layout.setTag(0);
            main_item_menu_info = v.findViewById(R.id.main_item_menu_info);
            main_item_menu_delete = v.findViewById(R.id.main_item_menu_delete);
            cl_middle = v.findViewById(R.id.cl_middle);
            cl_podhod = v.findViewById(R.id.cl_podhod);
            cl_podhod_title = v.findViewById(R.id.cl_podhod_title);
            cl_podhod_value = v.findViewById(R.id.cl_podhod_value);
            cl_povtor = v.findViewById(R.id.cl_povtor);
            cl_povtor_title = v.findViewById(R.id.cl_povtor_title);
            cl_povtor_value = v.findViewById(R.id.cl_povtor_value);
            cl_time = v.findViewById(R.id.cl_time);
            cl_time_title = v.findViewById(R.id.cl_time_title);
            cl_time_value = v.findViewById(R.id.cl_time_value);
            main_item_podhod_listview = v.findViewById(R.id.main_item_podhod_listview);
            cl_bottom = v.findViewById(R.id.cl_bottom);
            // The card starts collapsed. The header tap is what shows cl_bottom and the history
            // button.
            cl_bottom.setVisibility(View.GONE);
            main_item_ex_title = v.findViewById(R.id.main_item_ex_title);
            main_item_ex_field1_value = v.findViewById(R.id.main_item_ex_field1_value);
            main_item_ex_field2_value = v.findViewById(R.id.main_item_ex_field2_value);
            main_comment = v.findViewById(R.id.main_item_comment);
            cl_comment = v.findViewById(R.id.cl_comment);
            button_ex_history = v.findViewById(R.id.ex_history);
            button_ex_apply = v.findViewById(R.id.ex_apply);
            button_ex_ves_p = v.findViewById(R.id.ves_p);
            button_ex_ves_m = v.findViewById(R.id.ves_m);
            button_ex_povtor_p = v.findViewById(R.id.povtor_p);
            button_ex_povtor_m = v.findViewById(R.id.povtor_m);
            t_start = v.findViewById(R.id.t_start);
            t_auto_txt = v.findViewById(R.id.t_auto_txt);
            progressBar = v.findViewById(R.id.item_progressBar);
            item_progressbar_background = v.findViewById(R.id.item_progressbar_background);

            // The set columns and list start hidden until showPodhodTitle(true) is called.
            cl_podhod.setVisibility(View.GONE);
            cl_povtor.setVisibility(View.GONE);
            cl_time.setVisibility(View.GONE);
            main_item_podhod_listview.setVisibility(View.GONE);
            button_ex_history.setVisibility(View.GONE);

            main_item_podhod_listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int i, long id) {
                    button_ex_history.setVisibility(View.GONE);
                    // The tag of the tapped row is copied onto the list view, which then carries
                    // the currently chosen set.
                    main_item_podhod_listview.setTag(v.getTag());
                }
            });

            // Each field gets its own filter array with different limits: 999.0 for the first
            // field and 999.99 for the second.
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new NumInputFilter(3, 0, 999.0);
            InputFilter[] filterArray2 = new InputFilter[1];
            filterArray2[0] = new NumInputFilter(5, 2, 999.99);

            if(main_item_ex_field1_value != null){
                main_item_ex_field1_value.setFilters(filterArray);
            }
            if(main_item_ex_field2_value != null){
                main_item_ex_field2_value.setFilters(filterArray2);
            }

            // One listener serves all four plus and minus buttons, dispatching on the clicked
            // view's id. After any of them, hide_fab(false, ctx) is called.
            View.OnClickListener ONCLICK = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ves_m:
                            // An empty field or a lone "." would make Double.valueOf throw
                            // NumberFormatException, so both cases fall back to "1".
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")){
                                String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) - 1);
                                main_item_ex_field1_value.setText(vesT);
                                // Floors the first field at 1. For example, "1" becomes 0 after
                                // the decrement and is reset to "1".
                                if(Integer.valueOf(main_item_ex_field1_value.getText().toString()) <= 0){
                                    main_item_ex_field1_value.setText("1");
                                }
                            }
                            else{
                                main_item_ex_field1_value.setText("1");
                            }
                            break;
                        case R.id.ves_p:
                            if (!main_item_ex_field1_value.getText().toString().isEmpty() && !main_item_ex_field1_value.getText().toString().equals(".")){
                                String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field1_value.getText().toString()) + 1);
                                main_item_ex_field1_value.setText(vesT);
                            }
                            else{
                                main_item_ex_field1_value.setText("1");
                            }
                            break;
                        case R.id.povtor_m:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")){
                                // Decrements only above 1, so the result never drops below 1. For
                                // example, 3 becomes 2, while 1.5 or 1 becomes "1".
                                if(Double.valueOf(main_item_ex_field2_value.getText().toString()) > 1){
                                    String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) - 1);
                                    main_item_ex_field2_value.setText(vesT);
                                }
                                else{
                                    main_item_ex_field2_value.setText("1");
                                }
                            }
                            else{
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                        case R.id.povtor_p:
                            if (!main_item_ex_field2_value.getText().toString().isEmpty() && !main_item_ex_field2_value.getText().toString().equals(".")){
                                // Increments only positive values, so 0 jumps to "1" instead of
                                // counting up from 0.
                                if(Double.valueOf(main_item_ex_field2_value.getText().toString()) > 0){
                                    String vesT = MainRecyclerAdapter.fmt(Double.valueOf(main_item_ex_field2_value.getText().toString()) + 1);
                                    main_item_ex_field2_value.setText(vesT);
                                }
                                else{
                                    main_item_ex_field2_value.setText("1");
                                }
                            }
                            else{
                                main_item_ex_field2_value.setText("1");
                            }
                            break;
                    }
                    ScrollingActivity.hide_fab(false, ctx);
                }
            };

            button_ex_ves_p.setOnClickListener(ONCLICK);
            button_ex_ves_m.setOnClickListener(ONCLICK);
            button_ex_povtor_p.setOnClickListener(ONCLICK);
            button_ex_povtor_m.setOnClickListener(ONCLICK);

            if(cl_main_item_top != null){
                cl_main_item_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Expanding the bottom panel also hides the activity's shared FAB and
                        // makes it unclickable. Collapsing the panel restores both, so the FAB is
                        // never active while a card is open.
                        if(cl_bottom.getVisibility() != View.VISIBLE){
                            cl_bottom.setVisibility(View.VISIBLE);
                            button_ex_history.setVisibility(View.VISIBLE);

                            ScrollingActivity.hide_fab(false, ctx);
                            ScrollingActivity.fab.hide();
                            ScrollingActivity.fab.setClickable(false);
                        }
                        else{
                            cl_bottom.setVisibility(View.GONE);
                            button_ex_history.setVisibility(View.GONE);

                            ScrollingActivity.fab.show();
                            ScrollingActivity.fab.setClickable(true);
                        }
                    }
                });
            }

            // Open Menu
            main_item_top_menu_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int Status = 0;
                    if(ScrollingActivity.open_recycled_menu_cl != null){
                        // The tag is cast straight to int, so every layout stored in
                        // open_recycled_menu_cl must carry an Integer tag. Each holder sets 0 in
                        // its constructor, and this handler only ever writes 0.
                        Status = (int) ScrollingActivity.open_recycled_menu_cl.getTag();
                    }

                    // && binds tighter than ||. The menu opens when it is hidden and the recorded
                    // menu's tag is 0 (or nothing is recorded), or when a different menu is
                    // recorded with tag 1.
                    if(main_item_top_menu_layout.getVisibility() == View.GONE && Status == 0 || ScrollingActivity.open_recycled_menu_cl != null && ScrollingActivity.open_recycled_menu_cl != main_item_top_menu_layout && Status == 1){
                        main_item_top_menu_layout.setVisibility(View.VISIBLE);
                        Animation myTranslateAnimation1Reverse = AnimationUtils.loadAnimation(MainRecyclerAdapter.this.ctx,R.anim.recycler_menu_open);
                        main_item_top_menu_layout.startAnimation(myTranslateAnimation1Reverse);

                        // Both tags are reset to 0 before this layout becomes the single recorded
                        // open menu.
                        if(ScrollingActivity.open_recycled_menu_cl != null){
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        main_item_top_menu_layout.setTag(0);

                        ScrollingActivity.open_recycled_menu_cl = main_item_top_menu_layout;
                    }
                    else{
                        // Otherwise the shared record is only reset and cleared, so the next tap
                        // on any holder takes the first branch again.
                        if(ScrollingActivity.open_recycled_menu_cl != null){
                            ScrollingActivity.open_recycled_menu_cl.setTag(0);
                        }
                        ScrollingActivity.open_recycled_menu_cl = null;
                    }
                }
            });

            // Any editor action on the second field, including Done, runs the apply button's click
            // handler. Returning false leaves the action unconsumed, so the default Done handling
            // still runs.
            main_item_ex_field2_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
            main_item_ex_field2_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    button_ex_apply.callOnClick();
                    return false;
                }
            });
        }


        /**
         * When true, this shows the column titles and the set list, but the per-column value views
         * stay hidden. When false, everything is hidden.
         */
        void showPodhodTitle(boolean info){

            if(info) {
                cl_podhod.setVisibility(View.VISIBLE);
                cl_time.setVisibility(View.VISIBLE);
                cl_povtor.setVisibility(View.VISIBLE);
                cl_podhod_value.setVisibility(View.GONE);
                cl_time_value.setVisibility(View.GONE);
                cl_povtor_value.setVisibility(View.GONE);
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            }
            else{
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
