package com.galvavia.regym;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.squareup.picasso.Picasso;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private String date_p;
    private String lang;
    private OnStartDragListener mDragStartListener;
    private final boolean show_photo;
    int moveSet = 0,moveSetPosition=0,supersetMarginInPx=0,supersetMarginInPxTop=0;
    HashMap<Integer, Integer> superSetsTitleMap,superSetsBottomMap;

    static PodhodAdapter tempPodhodAdapter;

    private class PodhodItem {
        PodhodItem(String _id, double _kg, int _povtor, double _km, double _time, double _podhod_pm, int _work, double _maxpm, double min, double max, String best , String comment) {
            id = _id;
            kg = _kg;
            povtor = _povtor;
            km = _km;
            time = _time;
            podhod_pm = _podhod_pm;
            work = _work;
            maxpm = _maxpm;
            last_minpm = min;
            last_maxpm = max;
            best_podhod_id = best;
            this.comment = comment;
        }
        String id,comment;
        double kg,km, time, podhod_pm, maxpm, last_maxpm, last_minpm;
        String best_podhod_id;
        int work, povtor;
    }

    /**
     * Binds one exercise card: superset framing, picture, menu actions, the rest-timer controls
     * (today only), the set list with its add and edit flow, and the comment.
     */
    private void setBodyWeightRepsDurationViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TitleRecyclerItem item = listItems.get(position);
        final BodyWeightRepsDurationViewHolder bvh = (BodyWeightRepsDurationViewHolder) holder;
        final int itemPosition = bvh.getAdapterPosition();

        Drawable superset_top = bvh.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable superset_center = bvh.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable superset_bottom = bvh.itemView.getContext().getDrawable(R.drawable.background_set_bottom);

        //---- separate supersets start ----

        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) bvh.item_border.getLayoutParams();
        // Holders are recycled, so margins left by an earlier binding are cleared before the
        // superset rules below set them again.
        p.setMargins(0, 0, 0, 0);
        bvh.item_border.requestLayout();



        // Only the values of the map are checked. A row whose position is one of them opens a
        // superset, so it gets the top frame and the title.
        if (superSetsTitleMap.containsValue(itemPosition)) {
            bvh.item_border.setBackground(superset_top);
            bvh.superset_title.setVisibility(View.VISIBLE);

            String superset_name = ctx.getString(R.string.superset);
            bvh.superset_title.setText(superset_name);
            if(itemPosition==0){
                p.setMargins(0, 0, 0, 0);
            }else{
                // The gap above a superset is added only when the row before it is not itself in a
                // superset (superset number below 1). Two supersets in a row therefore touch.
                if(listItems.get(itemPosition-1).getSuperset()<1) p.setMargins(0, supersetMarginInPxTop, 0, 0);
            }

        }else if(item.getSuperset() > 0){
            // The last row of a superset gets the bottom frame and the gap below it. Rows between
            // the first and last get the centre frame.
            if(superSetsBottomMap.containsValue(itemPosition)){
                bvh.item_border.setBackground(superset_bottom);
                p.setMargins(0, 0, 0, supersetMarginInPx);
            }else {
                bvh.item_border.setBackground(superset_center);
            }
            bvh.superset_title.setVisibility(View.GONE);

        }else{
            bvh.item_border.setBackground(null);
            bvh.superset_title.setVisibility(View.GONE);
        }

        bvh.item_border.requestLayout();
        // The tag holds the row's superset number; 0 or less means the row is in no superset.
        bvh.item_border.setTag(item.getSuperset());

        //---- separate supersets end ----


        bvh.main_item_top_title.setText(item.get_ex_desc());
        bvh.main_item_top_subtitle.setText(item.getGm_name());
        // This tag is the view type while binding, and the PodhodAdapter below reads it back as an
        // Integer. During an edit the tag is replaced by the set id as a String, and it is set
        // again on every bind.
        bvh.button_ex_history.setTag(getItemViewType(position));
        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        bvh.item_card.setTag(calendar_id);
        String oPicName = item.get_ex_pic();
        // With show_photo on, the group picture is tried first, in place of the exercise picture.
        if (show_photo){
            oPicName = item.get_gmpic();
        }

        // The branch tests the exercise picture even when show_photo chose the group picture. If
        // the chosen name has no drawable (getIdentifier gives 0), the group picture is tried
        // next.
        if(item.get_ex_pic()!=null){
            String m_Drawable = oPicName;
            int resID = ctx.getResources().getIdentifier(m_Drawable, "drawable", ctx.getPackageName());
            if(resID != 0){
                Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(bvh.main_item_top_gm_image);
            }else{
                oPicName = item.get_gmpic();
                if(oPicName!=null){
                    resID = ctx.getResources().getIdentifier(oPicName, "drawable", ctx.getPackageName());
                    Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(bvh.main_item_top_gm_image);
                }
            }

        }else{
            oPicName = item.get_gmpic();
            if(oPicName!=null){
                int resID = ctx.getResources().getIdentifier(oPicName, "drawable", ctx.getPackageName());
                Picasso.get().load(resID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(bvh.main_item_top_gm_image);
            }
        }

        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(final View view) {
                Intent intent;
                switch (view.getId())
                {
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(bvh.main_item_menu_delete.getContext());
                        // Button labels come from resources for the adapter's lang, not the device
                        // locale.
                        builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // The card's calendar row and all of its sets are removed
                                // together.
                                db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db.close();
                                // The position is read when the click happens, not from the bind,
                                // because drag moves can shift rows after binding.
                                int position = bvh.getAdapterPosition();
                                notifyItemRemoved(position);
                                listItems.remove(position);
                                notifyItemRangeChanged(position, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                ScrollingActivity a = new ScrollingActivity();
                                a.body_refresh();
                                if(listItems.size()==1){
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                        View convertView = View.inflate(bvh.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView textView = (TextView) convertView.findViewById(R.id.del_item_item);
                        textView.setText(exercise_name);
                        builder.setView(convertView);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;

                    case R.id.main_item_menu_info:
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow fragment_comment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        fragment_comment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        fragment_comment.show(ScrollingActivity.fm, "t1");
                        break;

                    case R.id.main_item_top_gm_image:
                        intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        ScrollingActivity.hide_fab(false,ctx);
                        bvh.main_item_menu_info.getContext().startActivity(intent);
                        break;

                    default:
                        break;
                }
            }
        };

        bvh.main_item_menu_delete.setOnClickListener(listener);
        bvh.main_item_menu_info.setOnClickListener(listener);
        bvh.main_item_top_gm_image.setOnClickListener(listener);

        bvh.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        bvh.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);
        // A long press on the header starts a drag, swaps the menu icon for the scroll arrow and
        // collapses the bottom panel. Returning false leaves the long press unconsumed.
        bvh.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                bvh.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(bvh);
                bvh.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        bvh.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                // The superset number and the current position are saved before minifySSet, for
                // use once the group is moved.
                moveSet = item.getSuperset();
                moveSetPosition = bvh.getAdapterPosition();
                minifySSet(bvh);
                bvh.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // All timer state below is read from this preferences file. It also carries the change
        // events the card listens to.
        bvh.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);
        SharedPreferences.OnSharedPreferenceChangeListener listener2 = new SharedPreferences.OnSharedPreferenceChangeListener(){
            // The listener reacts only while TIMER_REST_EXERCISE equals this card's exercise. When
            // the timer moves to another exercise, the listener unregisters itself and resets this
            // card's bar to 0 of 0.
            public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                String ex_id_timer = item.get_ex_id();
                if(pref.getString("TIMER_REST_EXERCISE", "").equals(ex_id_timer)){
                    if(key.equals("TIMER_REST_PROGRESS")){
                        int value = pref.getInt("TIMER_REST_PROGRESS", 0);
                        bvh.progressBar.setProgress(value);
                        int value2 = pref.getInt("TIMER_REST_TOTAL_TIME", 0);
                        bvh.progressBar.setMax(value2);
                    }
                    // The finished background appears only when the finish flag is set and the
                    // finished exercise is this one. The "0" default never matches a real id here.
                    if(pref.getBoolean("TIMER_REST_FINISH", false) && bvh.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                        bvh.item_progressbar_background.setVisibility(View.VISIBLE);
                        bvh.progressBar.setVisibility(View.GONE);
                    }else{
                        bvh.item_progressbar_background.setVisibility(View.GONE);
                        bvh.progressBar.setVisibility(View.VISIBLE);
                    }

                    if(pref.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        bvh.t_auto_txt.setVisibility(View.VISIBLE);
                    }else{
                        bvh.t_auto_txt.setVisibility(View.GONE);
                    }
                } else {
                    bvh.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    bvh.progressBar.setProgress(0);
                    bvh.progressBar.setMax(0);
                    bvh.item_progressbar_background.setVisibility(View.GONE);
                    bvh.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today as yyyy-MM-dd with zero padding. Calendar.MONTH counts from 0, so index 2
        // becomes "03", and day 5 becomes "05". It must match date_p's format exactly, or the
        // timer controls stay hidden.
        String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" + (Calendar.getInstance().get(Calendar.DATE) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

        // Rest-timer controls are live only on the card for today's date; other dates hide them.
        if(date_p.equals(today_date)) {
            String ex_id_timer = bvh.gSettings.getString("TIMER_REST_EXERCISE", "");
            Objects.requireNonNull(ex_id_timer);
            // Only the card whose exercise owns the timer listens for progress changes.
            if(ex_id_timer.equals(exercise_id)){
                bvh.gSettings.registerOnSharedPreferenceChangeListener(listener2);
            } else {
                bvh.gSettings.unregisterOnSharedPreferenceChangeListener(listener2);
            }

            if(bvh.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if(bvh.gSettings.getBoolean("TIMER_REST_FINISH", false) && bvh.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    bvh.item_progressbar_background.setVisibility(View.VISIBLE);
                    bvh.progressBar.setVisibility(View.GONE);
                }else{
                    bvh.item_progressbar_background.setVisibility(View.GONE);
                    bvh.progressBar.setVisibility(View.VISIBLE);
                }
            }

            View.OnClickListener tlistener = new View.OnClickListener() {
                public void onClick(View view) {
                    String ex_id_timer = bvh.gSettings.getString("TIMER_REST_EXERCISE", "");
                    Boolean timer = bvh.gSettings.getBoolean("TIMER_REST_STARTED", false);
                    // A manual start is refused while another exercise's timer runs. Starting for
                    // this exercise, or with no timer running, goes through.
                    if(timer && !ex_id_timer.equals(exercise_id)) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    }else{
                        Message msg;
                        // Message payload: exercise id, intensity type, 0, intensity id. Both ids
                        // must be numeric strings, or parseInt throws.
                        int[] obj = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        // 4: start the rest timer manually
                        msg = ScrollingActivity.handler.obtainMessage(4, obj);
                        ScrollingActivity.handler.sendMessage(msg);
                        bvh.gSettings.registerOnSharedPreferenceChangeListener(listener2);
                        // The finish flag is cleared after a start so the finished background is
                        // not shown for the new run.
                        bvh.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            };

            bvh.t_start.setOnClickListener(tlistener);

            if(checkAutoTimer(exercise_id)){
                bvh.t_auto_txt.setVisibility(View.VISIBLE);
            }else{
                bvh.t_auto_txt.setVisibility(View.GONE);
            }

        } else {
            bvh.t_start.setVisibility(View.GONE);
            bvh.t_auto_txt.setVisibility(View.GONE);
        }

        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id,"0",exercise_id), (Integer) bvh.button_ex_history.getTag(),"0",calendar_id,"0",exercise_id);
        bvh.main_item_podhod_listview.setAdapter(podhodAdapter);
        if(podhodAdapter.isEmpty()) bvh.main_item_podhod_listview.setVisibility(View.GONE);
        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            public void onClick(final View view) {
                bvh.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues cv = new ContentValues();

                // An empty field, or one holding just ".", is stored and shown as 1 repetition.
                // Negative values also become 1; 0 is kept.
                if(bvh.main_item_ex_field1_value.getText().toString().isEmpty() || bvh.main_item_ex_field1_value.getText().toString().equals(".")){
                    cv.put("povtor", "1");
                    bvh.main_item_ex_field1_value.setText("1");
                }else{
                    if(Double.valueOf(bvh.main_item_ex_field1_value.getText().toString())<0){
                        cv.put("povtor", "1");
                        bvh.main_item_ex_field1_value.setText("1");
                    }else{
                        cv.put("povtor", bvh.main_item_ex_field1_value.getText().toString());
                    }
                }

                // Duration values below 1 become 1. For example, "0.5" is saved and shown as "1".
                if(bvh.main_item_ex_field2_value.getText().toString().isEmpty() || bvh.main_item_ex_field2_value.getText().toString().equals(".")){
                    cv.put("time", "1");
                    bvh.main_item_ex_field2_value.setText("1");
                }else{
                    if(Double.valueOf(bvh.main_item_ex_field2_value.getText().toString())<1){
                        cv.put("time", "1");
                        bvh.main_item_ex_field2_value.setText("1");
                    }else{
                        cv.put("time", bvh.main_item_ex_field2_value.getText().toString());
                    }
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                // New sets are always written with work 0.
                cv.put("work", 0);
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.insert("podhod", null, cv);
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                // Height and title are updated after the insert, so the new row is counted.
                lv_set_height(bvh.main_item_podhod_listview);
                bvh.showPodhodTitle(bvh.main_item_podhod_listview.getCount()>0);
                bvh.main_item_podhod_listview.setVisibility(View.VISIBLE);
                ScrollingActivity a = new ScrollingActivity();
                a.body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                String ex_id_timer = bvh.gSettings.getString("TIMER_REST_EXERCISE", "");
                Boolean timer = bvh.gSettings.getBoolean("TIMER_REST_STARTED", false);

                String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" + (Calendar.getInstance().get(Calendar.DATE) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

                if(date_p.equals(today_date)) {
                    // 2 is the value when no timers row exists for the exercise. Only a stored
                    // auto_start of 1 starts the timer on its own.
                    int autotimer = 2;
                    DataBaseHelper dbHelper2 = new DataBaseHelper(ctx);
                    SQLiteDatabase db2 = dbHelper2.getReadableDatabase();
                    String[] args = new String[] { exercise_id };
                    String test = "SELECT auto_start FROM timers WHERE exercise_id = ?";
                    Cursor query = db2.rawQuery(test, args);
                    if (query.getCount() > 0) {
                        query.moveToFirst();
                        autotimer = query.getInt(0);
                    }
                    query.close();
                    db2.close();

                    Boolean autoStart = autotimer == 1;

                    // The auto start respects a timer already running for another exercise and
                    // shows the same notice as a manual start.
                    if (timer && !ex_id_timer.equals(exercise_id) && autoStart) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else if (autoStart){
                        Message msg;
                        int[] obj = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        // 5: start the rest timer automatically after a set
                        msg = ScrollingActivity.handler.obtainMessage(5, obj);
                        ScrollingActivity.handler.sendMessage(msg);
                        bvh.gSettings.registerOnSharedPreferenceChangeListener(listener2);
                    }
                }
            }
        };

        bvh.button_ex_apply.setOnClickListener(ex_apply_new);

        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            public void onClick(final View view) {

                ContentValues cv = new ContentValues();

                // In the edit path, the count is parsed as an integer, so the field must hold a
                // whole number.
                if(bvh.main_item_ex_field1_value.getText().toString().isEmpty()){
                    cv.put("povtor", "1");
                    bvh.main_item_ex_field1_value.setText("1");
                }else{
                    if(Integer.valueOf(bvh.main_item_ex_field1_value.getText().toString())<0){
                        cv.put("povtor", "1");
                        bvh.main_item_ex_field1_value.setText("1");
                    }else{
                        cv.put("povtor", bvh.main_item_ex_field1_value.getText().toString());
                    }
                }


                if(bvh.main_item_ex_field2_value.getText().toString().isEmpty()){
                    cv.put("time", "1");
                    bvh.main_item_ex_field2_value.setText("1");
                }else{
                    if(Double.valueOf(bvh.main_item_ex_field2_value.getText().toString())<1){
                        cv.put("time", "1");
                        bvh.main_item_ex_field2_value.setText("1");
                    }else{
                        cv.put("time", bvh.main_item_ex_field2_value.getText().toString());
                    }
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);

                // Holds the id of the set being edited, put there by editListener.
                String id = bvh.button_ex_history.getTag().toString();

                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.update("podhod", cv, "_id = ?", new String[]{id});
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                // After saving, the card returns to add mode: history shown again, apply icon and
                // listener restored.
                bvh.button_ex_history.setVisibility(View.VISIBLE);
                bvh.button_ex_apply.setImageResource(R.drawable.item_apply);
                bvh.button_ex_apply.setOnClickListener(ex_apply_new);
                bvh.main_item_podhod_listview.setAdapter(podhodAdapter);
                ScrollingActivity a = new ScrollingActivity();
                a.body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

            }
        };

        View.OnClickListener editListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // The list's tag holds the tapped set's id, stored by the item click handler.
                String pId = bvh.main_item_podhod_listview.getTag().toString();

                PodhodItem podhodItem = (PodhodItem) bvh.main_item_podhod_listview.getAdapter().getItem(bvh.main_item_podhod_listview.getCheckedItemPosition());
                bvh.main_item_ex_field1_value.setText(String.valueOf(podhodItem.povtor));
                bvh.main_item_ex_field2_value.setText(String.valueOf(podhodItem.time));

                bvh.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                // Until the edit is saved, the apply button updates this set instead of inserting
                // a new one.
                bvh.button_ex_apply.setOnClickListener(ex_apply_edit);
                bvh.button_ex_history.setTag(pId);
                bvh.cl_bottom.setVisibility(View.VISIBLE);

            }
        };

        double minpm = Double.valueOf("0");
        bvh.getLastPodhodValue(exercise_id, minpm);
        lv_set_height(bvh.main_item_podhod_listview);
        bvh.showPodhodTitle(bvh.main_item_podhod_listview.getCount()>0);

        bvh.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                bvh.main_item_podhod_listview.setTag(v.getTag());
                String podhodId = v.getTag().toString();
                // The static field keeps the tapped card's adapter for the popup's actions. Each
                // tap on any card overwrites it.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(v,podhodId,editListener);
            }
        });

        bvh.cl_comment.setVisibility(View.VISIBLE);
        bvh.main_comment.setVisibility(View.VISIBLE);
        String comment = item.getComment();
        // An empty or null comment hides only the text; the comment container stays visible in
        // both branches.
        if(comment==null || comment.isEmpty()) {
            bvh.main_comment.setText(comment);
            bvh.main_comment.setVisibility(View.GONE);
        }else{
            bvh.main_comment.setText(comment);
            bvh.cl_comment.setVisibility(View.VISIBLE);
            bvh.main_comment.setVisibility(View.VISIBLE);
        }

        View.OnClickListener listener3 = new View.OnClickListener() {
            public void onClick(final View view) {
                // The adapter is kept on ScrollingActivity so the comment window can reach it.
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                CommentWindow fragment_comment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                fragment_comment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment_comment.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener listener4;
        bvh.button_ex_history.setOnClickListener(listener4 = view -> {
            // The fragment is shown under the exercise id as its tag.
            FragmentHistoryItem fragment_history = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, item.getKind(), "0");
            fragment_history.show(ScrollingActivity.fm, exercise_id);
        });
        bvh.main_comment.setOnClickListener(listener3);
        // History stays hidden until an edit is saved (see ex_apply_edit).
        bvh.button_ex_history.setVisibility(View.GONE);

    }
}
