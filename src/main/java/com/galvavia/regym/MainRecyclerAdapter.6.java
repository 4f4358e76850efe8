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

/**
 * Adapter for the main exercise list. It binds each row and handles drag and superset moves
 * through ItemTouchHelperAdapter.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {
    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private OnStartDragListener mDragStartListener;
    private String lang, date_p;

    /**
     * The values are adapter positions: the first and last row of each superset. They are searched
     * with containsValue, so the keys are never used for lookup here.
     */
    HashMap<Integer, Integer> superSetsTitleMap, superSetsBottomMap;
    /**
     * moveSet and moveSetPosition record the superset number and position of the row last
     * long-pressed on its border, before minifySSet runs.
     */
    int moveSet = 0, moveSetPosition = 0, supersetMarginInPx = 0, supersetMarginInPxTop = 0;

    private final boolean show_photo;
    static PodhodAdapter tempPodhodAdapter;

    /**
     * Binds a cardio row whose set has two inputs, reps ("povtor") and duration ("time"). The item
     * comes from i, while the superset checks use the holder's adapter position.
     */
    private void setCardioRepsDurationHolder(final RecyclerView.ViewHolder holder1, int i) {
        final TitleRecyclerItem item = listItems.get(i);

        final CardioRepsDurationViewHolder holder = (CardioRepsDurationViewHolder) holder1;
        final int adapterPosition = holder.getAdapterPosition();

        //Выравниваем позицию, цвет и скругление относительно суперсета
        Drawable item_background_top = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable item_background_middle = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable item_background_bottom = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);

        // Holders are recycled, so the margins are reset to zero first. Otherwise a superset
        // margin from an earlier bind would stay on this row.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();

        marginParams.setMargins(0,0,0,0);
        holder.item_border.requestLayout();

        // ТОП нового бабла
        if (superSetsTitleMap.containsValue(adapterPosition)) {
            //backgrounds
            holder.item_border.setBackground(item_background_top);
            //title
            holder.superset_title.setVisibility(View.VISIBLE);
            String ss_title = ctx.getString(R.string.superset);
            holder.superset_title.setText(ss_title);
            //elevation
            if (adapterPosition == 0) marginParams.setMargins(0,0,0,0);
            else {
                if (listItems.get(adapterPosition - 1).getSuperset() < 1)
                    marginParams.setMargins(0, supersetMarginInPxTop, 0, 0);
            }
        }
        //Средний или нижний блок ОДИНОЧНОГО баблика - упражнение
        else if (item.getSuperset() > 0){
            //ЕСЛИ КОНЕЦ СУПЕРСЕТА
            if (superSetsBottomMap.containsValue(adapterPosition)) {

                holder.item_border.setBackground(item_background_bottom);
                // Only the last row of a superset gets the bottom margin. This spaces the group
                // from whatever follows it.
                marginParams.setMargins(0,0,0,supersetMarginInPx);
            }
            //ЕСЛИ ДРУГОЕ УПРАЖНЕНИЕ
            else{
                holder.item_border.setBackground(item_background_middle);
            }
            //Убираем надпись СС
            holder.superset_title.setVisibility(View.GONE);
        }
        //Упражнение не в суперсете
        else{
            // The background is cleared explicitly so a recycled holder does not keep a superset
            // background.
            holder.item_border.setBackground(null);
            holder.superset_title.setVisibility(View.GONE);
        }
        holder.item_border.requestLayout();

        // The border view carries the superset number as its tag, for code that reads it back from
        // the view.
        holder.item_border.setTag(item.getSuperset());

        //Тайтл упражнения
        holder.main_item_top_title.setText(item.get_ex_desc());
        //Подтайтл упражнения, название GM
        holder.main_item_top_subtitle.setText(item.getGm_name());

        holder.button_ex_history.setTag(getItemViewType(i));

        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        final String parent_gm_id = item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        holder.item_card.setTag(calendar_id);
        final int exercise_type = item.getKind();

        String ex_pic = item.get_ex_pic();
        //Если показывать фото групповой мышцы:
        if (show_photo) ex_pic = item.get_gmpic();


        //Изображаение групповой мышцы
        if (item.get_ex_pic() != null) {
            // getIdentifier returns 0 when no drawable has that name. In that case the group
            // muscle picture is tried instead.
            int res0 = ctx.getResources().getIdentifier(ex_pic, "drawable", ctx.getPackageName());
            if (res0 != 0) {
                Picasso.get().load(res0).fit().centerCrop().placeholder(R.drawable.circle_item_color)
                        .into(holder.main_item_top_gm_image);
            } else {
                //Если фото по ид не найдено, то пробуем брать по групповой мышце
                String gm_pic = item.get_gmpic();
                if (gm_pic !=null) {
                    int res1 = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                    Picasso.get().load(res1).fit().centerCrop().placeholder(R.drawable.circle_item_color)
                            .into(holder.main_item_top_gm_image);
                }
            }
        } else {
            String gm_pic = item.get_gmpic();
            if (gm_pic != null) {
                int res1 = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                Picasso.get().load(res1).fit().centerCrop().placeholder(R.drawable.circle_item_color)
                        .into(holder.main_item_top_gm_image);
            }
        }

        //ШТОРКА - удаление и инфо
        View.OnClickListener cl_main_item_top_all_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_item_menu_info:
                        // The adapter is published before the comment window opens, so the window
                        // can reach this list after saving.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow dialogWindow_comment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        dialogWindow_comment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        dialogWindow_comment.show(ScrollingActivity.fm, "t1");
                        break;
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder adb = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());
                        adb.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deleting an entry removes its calendar row and every set row
                                // ("podhod") linked to it by calendar_id.
                                SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
                                db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db.close();
                                // The position is read at click time, not bind time, because rows
                                // may have moved or been removed since binding.
                                int position = holder.getAdapterPosition();
                                notifyItemRemoved(position);
                                listItems.remove(position);
                                notifyItemRangeChanged(position, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                // When a single item remains, the floating button is shown and
                                // made clickable again.
                                if(listItems.size()==1){
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        adb.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final View delete_view = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        ((TextView)delete_view.findViewById(R.id.del_item_item)).setText(exercise_name);
                        adb.setView(delete_view);
                        adb.create().show();
                        break;
                    case R.id.main_item_top_gm_image:
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                }
            }
        };

        holder.main_item_menu_delete.setOnClickListener(cl_main_item_top_all_listener);
        holder.main_item_menu_info.setOnClickListener(cl_main_item_top_all_listener);
        holder.main_item_top_gm_image.setOnClickListener(cl_main_item_top_all_listener);


        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        //Работаем с суперсетом - нажатие в зависимости от того, есть ли вообще суперсет.
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        //Таймер
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);
        // Reacts only while the running rest timer belongs to this row's exercise. Once another
        // exercise owns the timer, the listener unregisters itself and resets the progress bar to
        // 0 of 0.
        final SharedPreferences.OnSharedPreferenceChangeListener progressbar_listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                String rest_exercise_id = item.get_ex_id();

                if (prefs.getString("TIMER_REST_EXERCISE", "").equals(rest_exercise_id)) {
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int secondsFromStart = prefs.getInt("TIMER_REST_PROGRESS", 0);
                        holder.progressBar.setProgress(secondsFromStart);

                        int totalSeconds = prefs.getInt("TIMER_REST_TOTAL_TIME", 0);
                        holder.progressBar.setMax(totalSeconds);
                    }

                    //Проверяем, данное упражнение уже было завершено или нет
                    if (prefs.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (prefs.getBoolean("TIMER_REST_AUTO_ON", false)) holder.t_auto_txt.setVisibility(View.VISIBLE);
                    else holder.t_auto_txt.setVisibility(View.GONE);
                } else {
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        Calendar today = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded so the string
        // has the form year-MM-dd; for example, month 3 and day 5 become "03" and "05". This must
        // match date_p exactly.
        final String DAYSTR = (today.get(Calendar.MONTH)+1) < 10 ? "0"+(today.get(Calendar.MONTH)+1) : String.valueOf(today.get(Calendar.MONTH)+1);
        final String ONLYDAYSTR = today.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+today.get(Calendar.DAY_OF_MONTH) : String.valueOf(today.get(Calendar.DAY_OF_MONTH));

        final String today_string = today.get(Calendar.YEAR) + "-" + DAYSTR + "-" + ONLYDAYSTR;


        // Timer controls exist only for today's workout. For any other date, the start button and
        // auto label are hidden.
        if(date_p.equals(today_string)) {
            String gettimer_exercise_id = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            if (gettimer_exercise_id.equals(exercise_id)) {
                // The listener is registered only when the running timer already belongs to this
                // exercise, so the row picks up progress after being rebound.
                holder.gSettings.registerOnSharedPreferenceChangeListener(progressbar_listener);
            } else holder.gSettings.unregisterOnSharedPreferenceChangeListener(progressbar_listener);


            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            holder.t_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentTimerExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                    // A new timer is refused while another exercise's timer is running. Restarting
                    // for the same exercise is allowed.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !currentTimerExercise.equals(exercise_id))
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else {
                        // Payload layout: exercise id, intensity type, 0, intensity id. parseInt
                        // throws NumberFormatException if either id is not numeric. Message 4 is
                        // sent from this start button, and 5 is sent from the automatic start
                        // after adding a set.
                        int[] timer_sets = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(4, (Object) timer_sets);
                        ScrollingActivity.handler.sendMessage(m);

                        holder.gSettings.registerOnSharedPreferenceChangeListener(progressbar_listener);
                        // The finish flag is cleared so the finished overlay is not shown for the
                        // new run.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            });

            if (checkAutoTimer(exercise_id)) holder.t_auto_txt.setVisibility(View.VISIBLE);
            else holder.t_auto_txt.setVisibility(View.GONE);
        }
        else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        // ========= LIST VIEW ===========
        final PodhodAdapter podhodAdapter = new PodhodAdapter(this.ctx, getDataPodhod(calendar_id, "0", exercise_id), exercise_type, "0", calendar_id, "0", exercise_id);

        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // The set list is hidden when the exercise has no sets yet.
        if (podhodAdapter.isEmpty()) holder.main_item_podhod_listview.setVisibility(View.GONE);

        // Adds a new set row ("podhod") for this entry from the two input fields, then refreshes
        // the list, totals and, if enabled, the auto timer.
        final View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.button_ex_history.setVisibility(View.VISIBLE);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues cv = new ContentValues();

                //CARDIO
                    //IF NULL SET DEFAULT 1
                    if(holder.main_item_ex_field1_value.getText().toString().isEmpty() || holder.main_item_ex_field1_value.getText().toString().equals(".")) {
                        cv.put("povtor", "1");
                        holder.main_item_ex_field1_value.setText("1");
                    }
                    else {
                        //IF NEGATIVE SET DEFAULT 1
                        if(Double.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0) {
                            cv.put("povtor", "1");
                            holder.main_item_ex_field1_value.setText("1");
                        }
                        else cv.put("povtor", holder.main_item_ex_field1_value.getText().toString());
                    }

                    //IF NULL SET DEFAULT 1
                    if(holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else {
                        //IF LESS THAN 1 SET DEFAULT 1
                        if(Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                            cv.put("time", "1");
                            holder.main_item_ex_field2_value.setText("1");
                        }
                        else cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
                long row = db.insert("podhod", null, cv);
                db.close();

                // The list is invalidated and its height recomputed because the set count just
                // changed.
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(holder.main_item_podhod_listview);


                // The set header is shown only when at least one set exists.
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);


                //TIMERS
                String currentTimerExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean timerIsActive = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);

                Calendar today = Calendar.getInstance();
                final String DAYSTR = (today.get(Calendar.MONTH)+1) < 10 ? "0"+(today.get(Calendar.MONTH)+1) : String.valueOf(today.get(Calendar.MONTH)+1);
                final String ONLYDAYSTR = today.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+today.get(Calendar.DAY_OF_MONTH) : String.valueOf(today.get(Calendar.DAY_OF_MONTH));

                final String today_string = today.get(Calendar.YEAR) + "-" + DAYSTR + "-" + ONLYDAYSTR;

                if(date_p.equals(today_string)) {

                    SQLiteDatabase db1 = new DataBaseHelper(ctx).getReadableDatabase();
                    // 2 is the default when no timers row exists for the exercise. Only a stored
                    // value of 1 counts as auto start.
                    int auto_start = 2;
                    Cursor timer_cursor = db1.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    if (timer_cursor.getCount() > 0) {
                        timer_cursor.moveToFirst();
                        auto_start = timer_cursor.getInt(0);
                    }
                    timer_cursor.close();
                    db1.close();
                    boolean autoTimer = auto_start == 1;

                    // Same conflict rule as the start button: auto start is skipped with a notice
                    // when another exercise's timer is running.
                    if (timerIsActive && !currentTimerExercise.equals(exercise_id) && autoTimer)
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else if (autoTimer) {
                        int[] timer_sets = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(5, (Object) timer_sets);
                        ScrollingActivity.handler.sendMessage(m);

                        holder.gSettings.registerOnSharedPreferenceChangeListener(progressbar_listener);
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);


        // Saves changes to the set chosen through the popup menu, overwriting its row by _id
        // instead of inserting a new one.
        final View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();

                //CARDIO
                //IF NULL SET DEFAULT 1
                if(holder.main_item_ex_field1_value.getText().toString().isEmpty()) {
                    cv.put("povtor", "1");
                    holder.main_item_ex_field1_value.setText("1");
                }
                else {
                    //IF NEGATIVE SET DEFAULT 1
                    if(Integer.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0){
                        cv.put("povtor", "1");
                        holder.main_item_ex_field1_value.setText("1");
                    }
                    else cv.put("povtor", holder.main_item_ex_field1_value.getText().toString());
                }

                //IF NULL SET DEFAULT 1
                if(holder.main_item_ex_field2_value.getText().toString().isEmpty()) {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }
                else {
                    //IF LESS THAN 1 SET DEFAULT 1
                    if(Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);

                // checked_podhod_id is set by button_edit before this listener is installed on the
                // apply button.
                String final_checked_podhod_id = holder.checked_podhod_id;

                SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase();
                int row = db.update("podhod", cv, "_id = ?", new String[]{final_checked_podhod_id});

                db.close();

                podhodAdapter.notifyDataSetInvalidated();

                // After saving, the apply button returns to add mode, so the next press inserts a
                // new set.
                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                holder.button_ex_apply.setOnClickListener(ex_apply_new);

                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }
        };

        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view's tag holds the id of the row last clicked. It is set in
                // onItemClick before the popup menu can call this listener.
                String podhod_id = holder.main_item_podhod_listview.getTag().toString();

                PodhodItem current_item = (PodhodItem) holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition());

                //ЗАПИСЫВАЕМ В ЯЧЕЙКИ ДАННЫЕ
                holder.main_item_ex_field1_value.setText(String.valueOf(current_item.povtor));
                holder.main_item_ex_field2_value.setText(String.valueOf(current_item.time));

                //Кнока применить
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);

                //Id подхода, который чекнули
                holder.checked_podhod_id = podhod_id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        double defaultValue = Double.valueOf("0");
        holder.getLastPodhodValue(exercise_id, defaultValue);

        lv_set_height(holder.main_item_podhod_listview);

        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount()>0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder.main_item_podhod_listview.setTag(view.getTag());
                String item_id = view.getTag().toString();
                // The static field lets the popup menu code reach the adapter of the list that was
                // clicked.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(view, item_id, button_edit);
            }
        });

        //Отображение коммента
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);

        final String comment = item.getComment();

        // A null or empty comment hides the comment text. The surrounding comment layout stays
        // visible.
        if(comment!=null && !comment.isEmpty()){
            holder.main_comment.setText(comment);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        }
        else {
            holder.main_comment.setText(comment);
            holder.main_comment.setVisibility(View.GONE);
        }

        View.OnClickListener main_comment_listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                    CommentWindow dialogWindow = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                    dialogWindow.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                    dialogWindow.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener history_button_listener = v -> {
            FragmentHistoryItem dialogHistoryItem = FragmentHistoryItem.newInstance(date_p,ctx, calendar_id, "0", exercise_id, exercise_type, "0");
            // The history dialog is shown with the exercise id as its fragment tag.
            dialogHistoryItem.show(ScrollingActivity.fm, exercise_id);
        };

        holder.button_ex_history.setOnClickListener(history_button_listener);
        holder.main_comment.setOnClickListener(main_comment_listener);

        // The history button starts hidden on every bind and becomes visible once a set is added.
        holder.button_ex_history.setVisibility(View.GONE);
    }


    /**
     * Values of one set row as read for the set list. The edit flow uses povtor and time.
     */
    private class PodhodItem {

        String id, best_podhod_id, comment;
        double kg, km, time, podhod_pm, maxpm, last_minpm, last_maxpm;
        int povtor;
        int work;

        PodhodItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work,
                   double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String comment) {
            this.id = id;
            this.kg = kg;
            this.povtor = povtor;
            this.km = km;
            this.time = time;
            this.podhod_pm = podhod_pm;
            this.work = work;
            this.maxpm = maxpm;
            this.last_minpm = last_minpm;
            this.last_maxpm = last_maxpm;
            this.best_podhod_id = best_podhod_id;
            this.comment = comment;
        }
    }
}
