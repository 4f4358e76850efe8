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

public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    /**
     * When set, the gm picture is shown instead of the exercise picture.
     */
    private final boolean show_photo;
    private String date_p;
    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private OnStartDragListener mDragStartListener;
    private String lang;
    int supersetMarginInPx = 0;
    int supersetMarginInPxTop = 0;
    /**
     * Values are adapter positions of the first row of each superset. They are looked up only by
     * value.
     */
    HashMap<Integer, Integer> superSetsTitleMap;
    /**
     * Values are adapter positions of the last row of each superset. They are looked up only by
     * value.
     */
    HashMap<Integer, Integer> superSetsBottomMap;
    int moveSet = 0;
    int moveSetPosition = 0;
    /**
     * Static field shared by all adapter instances. It holds the set adapter of the last clicked
     * set row.
     */
    static PodhodAdapter tempPodhodAdapter;

    /**
     * Values of one podhod row, in the order the constructor takes them.
     */
    private class PodhodItem {
        double maxpm;
        String id;
        double km;
        double time;
        int povtor;
        double kg;
        double podhod_pm;
        int work;
        double last_minpm;
        double last_maxpm;
        String best_podhod_id;
        String comment;

        PodhodItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work, double maxpm,
                   double last_minpm, double last_maxpm, String best_podhod_id, String comment) {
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
    /**
     * Binds a row of the bodyweight-duration type: superset frame, image, item menu, rest timer,
     * set list, input field and notes. Every listener captures this holder and item, and is
     * replaced on the next bind.
     */
    private void setBodyWeighDurationHolder(RecyclerView.ViewHolder holder1, int position) {
        TitleRecyclerItem item = listItems.get(position);
        final BodyweightDurationViewHolder holder = (BodyweightDurationViewHolder) holder1;
        //надо конкретно для этого типа поставить разметку
        int holderPosition = holder.getAdapterPosition();
        final Drawable d = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable d1 = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable d2 = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        // Holders are recycled, so margins are reset before the superset branches set them.
        // Without this, a top or bottom gap from an earlier binding would stay on an unrelated
        // row.
        layoutParams.setMargins(0, 0, 0, 0);
        holder.item_border.requestLayout();

        // The superset maps are checked by value, and their values are adapter positions. The
        // lookup uses holder.getAdapterPosition(), while the item itself comes from the position
        // argument.
        if (superSetsTitleMap.containsValue(holderPosition)) {
            holder.item_border.setBackground(d);
            holder.superset_title.setVisibility(View.VISIBLE);
            String superset_txt = ctx.getString(R.string.superset);
            holder.superset_title.setText(superset_txt);
            // The first row of a superset gets a top gap only when the row above is not itself in
            // a superset. Position 0 has no row above, so it never gets one.
            if (holderPosition == 0)
                layoutParams.setMargins(0, 0, 0, 0);
            else if (listItems.get(holderPosition - 1).getSuperset() < 1)
                layoutParams.setMargins(0, supersetMarginInPxTop, 0, 0);

        }
        else if (item.getSuperset() > 0) {
            // A row whose position is a value in superSetsBottomMap closes the superset. It gets
            // the bottom frame and the bottom margin, and every other superset row gets the centre
            // frame.
            if (superSetsBottomMap.containsValue(holderPosition)) {
                holder.item_border.setBackground(d2);
                layoutParams.setMargins(0, 0, 0, supersetMarginInPx);
            }
            else
                holder.item_border.setBackground(d1);
            holder.superset_title.setVisibility(View.GONE);
        }
        else {
            // Rows outside a superset clear the frame left by a recycled holder.
            holder.item_border.setBackground(null);
            holder.superset_title.setVisibility(View.GONE);
        }
        holder.item_border.requestLayout();
        // The frame's tag carries this row's superset number.
        holder.item_border.setTag(item.getSuperset());
        //setting item data
        holder.main_item_top_title.setText(item.get_ex_desc());
        holder.main_item_top_subtitle.setText(item.getGm_name());
        // The history button's tag carries this row's view type.
        holder.button_ex_history.setTag(getItemViewType(position));

        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        final String parent_gm_id = item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        final int item_kind = item.getKind();
        String img_url = item.get_ex_pic();
        if (show_photo)
            img_url = item.get_gmpic();
        // The card's tag carries the calendar_id of this row.
        holder.item_card.setTag(calendar_id); //save calendar_id

        // getIdentifier returns 0 when no drawable has that name. In that case the gm picture is
        // tried instead. When show_photo is set, img_url already holds the gm picture name.
        if (item.get_ex_pic() != null) {
            int drawable_img = ctx.getResources().getIdentifier(img_url, "drawable", ctx.getPackageName());
            if (drawable_img != 0)
                Picasso.get().load(drawable_img).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            else
            {
                if (item.get_gmpic() != null) {
                    String img_url1 = item.get_gmpic();
                    drawable_img = ctx.getResources().getIdentifier(img_url1, "drawable", ctx.getPackageName());
                    Picasso.get().load(drawable_img).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
                }
            }
        } else {
            if (item.get_gmpic() != null) {
                String img_url1 = item.get_gmpic();
                int drawable_img = ctx.getResources().getIdentifier(img_url1, "drawable", ctx.getPackageName());
                Picasso.get().load(drawable_img).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
        }

        View.OnClickListener top_listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case (R.id.main_item_menu_delete): {
                        AlertDialog.Builder builderDeleteDialog = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());

                        builderDeleteDialog.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        DataBaseHelper dbh = new DataBaseHelper(ctx);
                                        SQLiteDatabase db = dbh.getWritableDatabase();
                                        // The calendar row and every podhod row that points to it
                                        // are deleted together by calendar_id.
                                        db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                        db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                        db.close();
                                        // The position is read when the click happens, not when
                                        // the row is bound, because rows can be dragged or removed
                                        // after binding.
                                        int deletedPosition = holder.getAdapterPosition();
                                        notifyItemRemoved(deletedPosition);
                                        listItems.remove(deletedPosition);
                                        notifyItemRangeChanged(deletedPosition, listItems.size());
                                        notifyDataSetChanged();
                                        clearSet(true);
                                        new ScrollingActivity().body_refresh();
                                        // Once only one row is left, the floating button is shown
                                        // and made clickable again.
                                        if (listItems.size() == 1) {

                                            ScrollingActivity.fab.show();
                                            ScrollingActivity.fab.setClickable(true);
                                        }
                                    }
                                });
                        builderDeleteDialog.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                });

                        View dialogView = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView delete_item_tw = (TextView) dialogView.findViewById(R.id.del_item_item);
                        delete_item_tw.setText(exercise_name);
                        builderDeleteDialog.setView(dialogView);
                        AlertDialog delete_menu_dialog = builderDeleteDialog.create();
                        delete_menu_dialog.show();
                        break;
                    }
                    case (R.id.main_item_menu_info): {
                        // This adapter is published through a static field before the comment
                        // window opens.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter(); //Справочная
                        CommentWindow mb = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        mb.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                        mb.show(ScrollingActivity.fm, "t1");
                        break;
                    }
                    case (R.id.main_item_top_gm_image): {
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
            }
        };
        holder.main_item_menu_delete.setOnClickListener(top_listener);
        holder.main_item_menu_info.setOnClickListener(top_listener);
        holder.main_item_top_gm_image.setOnClickListener(top_listener);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);
        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        //drag and drop
        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Вызываем метод для старта перетаскивания
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                // Returning false leaves the long click unconsumed. The bottom panel is hidden
                // while the row is being dragged.
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        //если суперсет
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //запомним что двигаем, а потом как отпускаем, смотрим что где и надо ли ставить/убирать за ним суперсет
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();
                // Starts the superset move from the current position. moveSet and moveSetPosition
                // keep the starting state until the drop.
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);

                return false;
            }
        });

        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        // This listener reacts only while TIMER_REST_EXERCISE names this row's exercise. Once
        // another exercise or none is named, it unregisters itself and resets the progress bar to
        // empty.
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String current_exercise_id = item.get_ex_id();
                if (sharedPreferences.getString("TIMER_REST_EXERCISE", "").equals(current_exercise_id)) {
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int timer_progress = sharedPreferences.getInt("TIMER_REST_PROGRESS", 0);
                        holder.progressBar.setProgress(timer_progress);
                        int timer_total_progress = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                        holder.progressBar.setMax(timer_total_progress);
                    }
                    //прозваниваем, что к чему
                    if (sharedPreferences.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                        //рисуем зеленую раму, если закончился и что-то писалось противоположное
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (sharedPreferences.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else
                        holder.t_auto_txt.setVisibility(View.GONE);
                } else {
                    //убрали! было ли
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    //нарисовать как было
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Calendar.MONTH is zero-based, hence the +1. Month and day are zero-padded to match the
        // yyyy-MM-dd form of date_p. For example, month index 2 and day 5 give "-03-05". The timer
        // controls below appear only when date_p matches this string exactly.
        String todays_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-"
                + ((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-"
                + ((Calendar.getInstance().get(Calendar.DATE)) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

        // Rest-timer controls exist only on today's page. On any other date, the start button and
        // the auto label are hidden.
        if (date_p.equals(todays_date)) {
            String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            if (timer_exercise.equals(exercise_id))
                holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
            else
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(listener);
            //проверка на финишировавший таймер
            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                //рисуем зеленую раму, если закончился и что-то писалось противоположное
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) {
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            //init listeners
            View.OnClickListener t_start_listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                    // A timer already running for a different exercise blocks a manual start.
                    // Pressing start on the exercise that owns the timer sends the start message
                    // again.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !timer_exercise.equals(exercise_id))
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else {
                        //заводим таймер здесь через хендлер
                        int[] spItems = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message msgObj = ScrollingActivity.handler.obtainMessage(4, spItems);
                        ScrollingActivity.handler.sendMessage(msgObj);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        // Clears the finished flag so the green frame goes away once the new run
                        // reports progress.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            };
            holder.t_start.setOnClickListener(t_start_listener);
            if (checkAutoTimer(exercise_id))
                holder.t_auto_txt.setVisibility(View.VISIBLE);
            else
                holder.t_auto_txt.setVisibility(View.GONE);
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        //init Podhod adapter
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id, "0", exercise_id), item_kind, "0", calendar_id, "0", exercise_id);
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // Rows with no sets hide the set list until one is added.
        if (podhodAdapter.isEmpty())
            holder.main_item_podhod_listview.setVisibility(View.GONE);

        //подход NEW

        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.button_ex_history.setVisibility(View.VISIBLE);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                //ADD NEW
                ContentValues cv = new ContentValues();

                // Only a time value is taken for this row type. An empty field, a lone "." (which
                // Double.valueOf cannot parse), or any value below 1 is stored as "1" and written
                // back to the field. For example, "0.5" becomes "1", while "2.5" is kept.
                if (!holder.main_item_ex_field2_value.getText().toString().isEmpty() && !holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                } else {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                DataBaseHelper dbh = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.insert("podhod", null, cv);
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(holder.main_item_podhod_listview);
                holder.showPodhodTitle((holder.main_item_podhod_listview.getCount() > 0));
                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                //тут надо вкинуть и стартануть таймер, если что
                String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean timer_started = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);
                String todays_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-"
                        + ((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-"
                        + ((Calendar.getInstance().get(Calendar.DATE)) < 10 ? "0" + Calendar.getInstance().get(Calendar.DATE) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

                if (date_p.equals(todays_date)) { //если сегодня

                    boolean autostart_timer;
                    DataBaseHelper dbh1 = new DataBaseHelper(ctx);
                    SQLiteDatabase db1 = dbh1.getReadableDatabase();
                    Cursor c = db1.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    // 2 stands for "no timers row". Only a stored auto_start of exactly 1 turns on
                    // the automatic start.
                    int auto_start_flag = 2;
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        auto_start_flag = c.getInt(0);
                    }
                    c.close();
                    db1.close();
                    autostart_timer = auto_start_flag == 1;
                    // A new set starts the timer only when auto start is on. It is refused with a
                    // toast only if a different exercise's timer is already running.
                    if (timer_started && !timer_exercise.equals(exercise_id) && autostart_timer)
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    else {
                        if (autostart_timer) {
                            //запускаем таймер
                            int[] spItems = new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                            Message msgObj = ScrollingActivity.handler.obtainMessage(5, spItems);
                            ScrollingActivity.handler.sendMessage(msgObj);
                            holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        }
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);

        //подход EDIT

        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                // This first put is overwritten below, because ContentValues keeps one value per
                // key.
                cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                if (holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                }

                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                // Set by button_edit from the list's tag. The edit path therefore depends on a row
                // having been clicked first.
                String chosen_id = holder.checked_podhod_id;
                DataBaseHelper dbh = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbh.getWritableDatabase();
                db.update("podhod", cv, "_id = ?", new String[]{chosen_id});
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                // After saving an edit, the apply button returns to the add-new icon and listener.
                holder.button_ex_apply.setOnClickListener(ex_apply_new);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                holder.button_ex_history.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }
        };

        View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list's tag holds the tag of the last clicked row, set in onItemClick.
                String id = holder.main_item_podhod_listview.getTag().toString();
                PodhodItem listItem = (PodhodItem) holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition());
                holder.main_item_ex_field2_value.setText(String.valueOf(listItem.time));
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);
                holder.checked_podhod_id = id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        holder.getLastPodhodValue(exercise_id);
        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle((holder.main_item_podhod_listview.getCount() > 0));

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() { //показать меню подхода
            @Override
            public void onItemClick(AdapterView<?> parent, final View arg1, int arg2, long arg3) {
                // Keep the clicked row's tag on the list so that a later edit can find the podhod
                // id.
                holder.main_item_podhod_listview.setTag(arg1.getTag());
                final String id = arg1.getTag().toString();
                // The static field is set to this row's set adapter before the popup opens.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(arg1, id, button_edit);
            }
        });
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);
        String exercise_notes = item.getComment();
        // Empty or null notes hide only the text. The notes container stays visible.
        if (exercise_notes == null || exercise_notes.isEmpty()) {
            holder.main_comment.setText(exercise_notes);
            holder.main_comment.setVisibility(View.GONE);
        } else {
            holder.main_comment.setText(exercise_notes);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        }

        View.OnClickListener comment_listener_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter(); //Заметка
                CommentWindow mb = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                mb.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                mb.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener history_listener = v -> {
            FragmentHistoryItem mb = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, item_kind, "0");
            mb.show(ScrollingActivity.fm, exercise_id);
        };
        holder.button_ex_history.setOnClickListener(history_listener);
        holder.main_comment.setOnClickListener(comment_listener_edit);
        // The history button starts hidden on every bind. It is shown again after a set is added
        // or edited.
        holder.button_ex_history.setVisibility(View.GONE);
    }
}
