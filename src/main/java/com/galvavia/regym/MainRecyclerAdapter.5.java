package com.galvavia.regym;

import android.annotation.SuppressLint;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the exercise cards of one date's list, which also supports drag reordering through
 * ItemTouchHelperAdapter.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    static PodhodAdapter tempPodhodAdapter;
    int moveSet = 0;
    int moveSetPosition = 0;
    int supersetMarginInPx = 0;
    int supersetMarginInPxTop = 0;
    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private String date_p;
    private OnStartDragListener mDragStartListener;
    private String lang;
    private final boolean show_photo;
    /**
     * Values here are adapter positions of the first row of each superset, so they are searched
     * with containsValue, which scans every entry on each bind.
     */
    HashMap<Integer, Integer> superSetsTitleMap;
    /**
     * Values are adapter positions of the last row of each superset. Those rows get the bottom
     * background and a bottom gap.
     */
    HashMap<Integer, Integer> superSetsBottomMap;

    /**
     * Holds one set row. Only km and time are read in this file.
     */
    private class PodhodItem{
        PodhodItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work,
                   double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String comment){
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

        String id;
        double kg;
        int povtor;
        double km;
        double time;
        double podhod_pm;
        int work;
        double maxpm;
        double last_minpm;
        double last_maxpm;
        String best_podhod_id;
        String comment;
    }

    /**
     * Binds a cardio row that records distance and duration, including superset borders, the
     * picture, menu actions, the rest timer and the list of sets.
     */
    private void setCardioDistanceDurationHolder(final RecyclerView.ViewHolder holder_param, final int position) {
        final TitleRecyclerItem item = listItems.get(position);
        final MainRecyclerAdapter.CardioDistanceDurationViewHolder holder = (MainRecyclerAdapter.CardioDistanceDurationViewHolder) holder_param;
        // Superset placement uses the holder's adapter position, while the item data comes from
        // the bound position argument. Both are expected to be equal during a normal bind.
        int current_pos = holder.getAdapterPosition();
        Drawable Background_Set_Top = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable Background_Set_Center = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable Background_Set_Bottom = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);
        ViewGroup.MarginLayoutParams set_margin_param = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        // Holders are recycled, so margins are reset to zero before the superset checks; otherwise
        // a previous row's top or bottom gap would stay on this one.
        set_margin_param.setMargins(0, 0, 0, 0);
        holder.item_border.requestLayout();
        if (superSetsTitleMap.containsValue(current_pos)) {
            holder.item_border.setBackground(Background_Set_Top);
            holder.superset_title.setVisibility(View.VISIBLE);
            String ss_title = ctx.getString(R.string.superset);
            holder.superset_title.setText(ss_title);
            if (current_pos != 0) {
                // The top gap is added only when the previous row is not in a superset, so two
                // supersets placed back to back stay flush. The current_pos != 0 check keeps the
                // lookup from reading index -1.
                if (listItems.get(current_pos - 1).getSuperset() < 1) {
                    set_margin_param.setMargins(0, supersetMarginInPxTop, 0, 0);
                }
            } else {
                set_margin_param.setMargins(0, 0, 0, 0);
            }
        } else {
            if (item.getSuperset() > 0) {
                if (superSetsBottomMap.containsValue(current_pos)) {
                    holder.item_border.setBackground(Background_Set_Bottom);
                    set_margin_param.setMargins(0, 0, 0, supersetMarginInPx);
                } else {
                    holder.item_border.setBackground(Background_Set_Center);
                }
                holder.superset_title.setVisibility(View.GONE);
            } else {
                // A row outside any superset clears its background so a recycled superset border
                // does not carry over.
                holder.item_border.setBackground(null);
                holder.superset_title.setVisibility(View.GONE);
            }
        }
        holder.item_border.requestLayout();
        // The superset number is kept on the border view's tag.
        holder.item_border.setTag(item.getSuperset());

        holder.main_item_top_title.setText(item.get_ex_desc());
        holder.main_item_top_subtitle.setText(item.getGm_name());

        holder.button_ex_history.setTag(getItemViewType(position));
        final String exercise_id = item.get_ex_id();
        final String exercise_name = item.get_ex_desc();
        final String calendar_id = item.get_cid();
        // The return value is discarded.
        item.getParent_gm_id();
        final String gm_id = item.get_gm_id();
        final int item_kind = item.getKind();
        holder.item_card.setTag(calendar_id);
        String picture_resource = item.get_ex_pic();
        // show_photo switches to the muscle-group picture. When the exercise has no picture of its
        // own, the group picture is used whatever show_photo says.
        if (show_photo){
            picture_resource = item.get_gmpic();
        }

        if (item.get_ex_pic() != null) {
            int ico_resource = ctx.getResources().getIdentifier(picture_resource, "drawable", ctx.getPackageName());
            // getIdentifier returns 0 when no drawable has that name. In that case the group
            // picture is tried instead.
            if (ico_resource != 0) {
                Picasso.get()
                    .load(ico_resource)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.circle_item_color)
                    .into(holder.main_item_top_gm_image);
            }
            else {
                picture_resource = item.get_gmpic();
                if (picture_resource != null) {
                    ico_resource = ctx.getResources().getIdentifier(picture_resource, "drawable", ctx.getPackageName());
                    Picasso.get()
                        .load(ico_resource)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.circle_item_color)
                        .into(holder.main_item_top_gm_image);
                }
            }

        } else {
            picture_resource = item.get_gmpic();
            if (picture_resource != null) {
                int ico_resource = ctx.getResources().getIdentifier(picture_resource, "drawable", ctx.getPackageName());
                Picasso.get()
                    .load(ico_resource)
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.circle_item_color)
                    .into(holder.main_item_top_gm_image);
            }
        }

        // One listener serves the delete, info and picture views and dispatches on the view id.
        View.OnClickListener removeItem = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder dialog_delete = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());
                        dialog_delete.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                // The calendar entry and every set row (podhod) that points to it
                                // are deleted together, so no orphaned sets remain.
                                db.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db.close();
                                // The position is read when the deletion is confirmed, not at bind
                                // time, because rows can be dragged or removed while the dialog is
                                // open.
                                int adapterPosition = holder.getAdapterPosition();
                                notifyItemRemoved(adapterPosition);
                                listItems.remove(adapterPosition);
                                notifyItemRangeChanged(adapterPosition, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                // Once only one row is left, the floating button is shown and made
                                // clickable again.
                                if (listItems.size() == 1) {
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        dialog_delete.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        View v_ex = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView tv = (TextView) v_ex.findViewById(R.id.del_item_item);
                        tv.setText(exercise_name);
                        dialog_delete.setView(v_ex);
                        dialog_delete.create().show();
                        break;
                    case R.id.main_item_menu_info:
                        // The adapter is stored in the static field before the comment window
                        // opens, so the window can reach this list.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow window = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        window.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        window.show(ScrollingActivity.fm, "t1");
                        break;
                    case R.id.main_item_top_gm_image:
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id", exercise_id);
                        intent.putExtra("cid", calendar_id);
                        intent.putExtra("date", date_p);
                        intent.putExtra("name", exercise_name);
                        intent.putExtra("gm_id", gm_id);
                        // The floating button is hidden before InfoActivity opens.
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                }
            }
        };
        holder.main_item_menu_delete.setOnClickListener(removeItem);
        holder.main_item_menu_info.setOnClickListener(removeItem);
        holder.main_item_top_gm_image.setOnClickListener(removeItem);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);
        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);
        // A long press on the header starts a drag, swaps the menu icon for the scroll arrow and
        // collapses the input area. Returning false leaves the long click unconsumed.
        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onLongClick(View v) {
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });
        // A long press on the border records the superset number and position so the whole
        // superset can be moved, then shrinks the holder.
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

        // Rest timer progress for this exercise
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);
        // This listener acts only while TIMER_REST_EXERCISE names this row's exercise. When the
        // timer moves to another exercise, the listener unregisters itself and resets this row's
        // bar to 0 of 0.
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String t_exercise = item.get_ex_id();
                if (sharedPreferences.getString("TIMER_REST_EXERCISE", "").equals(t_exercise)) {
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int newValue = sharedPreferences.getInt("TIMER_REST_PROGRESS", 0);
                        holder.progressBar.setProgress(newValue);
                        newValue = sharedPreferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                        holder.progressBar.setMax(newValue);
                    }
                    // The finished background replaces the bar only when the finished exercise is
                    // this one. The "0" default never matches a real exercise id read from the
                    // row.
                    if ((sharedPreferences.getBoolean("TIMER_REST_FINISH", false)) && (holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id))) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (sharedPreferences.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else {
                        holder.t_auto_txt.setVisibility(View.GONE);
                    }
                } else {
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today's date as year-MM-dd for comparison with date_p. Calendar.MONTH is
        // zero-based, so March gives 2 + 1 = 3, padded to "03". A day of 7 becomes "07".
        String date_today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-";
        if (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10) {
            date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
        } else {
            date_today += String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
        }
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10) {
            date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        } else {
            date_today += String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }

        // Timer controls are active only on the current day's list. Rows for any other date hide
        // the start button and the auto label.
        if (date_p.equals(date_today)) {
            String t_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            if (t_exercise.equals(exercise_id)) {
                // Only the row that owns the running timer listens for progress updates. Other
                // rows unregister so they do not redraw on every tick.
                holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
            } else {
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(listener);
            }

            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if ((holder.gSettings.getBoolean("TIMER_REST_FINISH", false)) && (holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id))) {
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
                    String timer_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                    // A running timer for a different exercise is not replaced. The user gets a
                    // toast and nothing is started.
                    if ((holder.gSettings.getBoolean("TIMER_REST_STARTED", false)) && !(timer_exercise.equals(exercise_id))) {
                        Toast toast_started = Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT);
                        toast_started.show();
                    } else {
                        // Message 4 carries {exercise id, intensity type, 0, intensity id}. Both
                        // ids must be numeric strings, or Integer.parseInt throws.
                        Message msg = ScrollingActivity.handler.obtainMessage(4, new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())});
                        ScrollingActivity.handler.sendMessage(msg);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        // The finish flag is cleared after starting so the finished background
                        // does not reappear straight away.
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            });
            if (checkAutoTimer(exercise_id)) {
                holder.t_auto_txt.setVisibility(View.VISIBLE);
            } else {
                holder.t_auto_txt.setVisibility(View.GONE);
            }
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        // Loads this calendar entry's sets; the "0" arguments are passed to both the loader and
        // the adapter.
        final ArrayList<PodhodItem> podhods = getDataPodhod(calendar_id, "0", exercise_id);
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, podhods, item_kind, "0", calendar_id, "0", exercise_id);
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // A row with no sets hides the list entirely.
        if (podhodAdapter.isEmpty()) {
            holder.main_item_podhod_listview.setVisibility(View.GONE);
        }


        // Adds a new set from the two fields. Empty text or a lone "." is the only non-numeric
        // input handled here. km is clamped to at least 0 and time to at least 1, so "0.5" minutes
        // is stored as "1". The field is rewritten to match.
        final View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                holder.button_ex_history.setVisibility(View.VISIBLE);
                ContentValues cv = new ContentValues();
                if (!(holder.main_item_ex_field1_value.getText().toString().isEmpty()) && !(holder.main_item_ex_field1_value.getText().toString().equals("."))) {
                    if (Double.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0) {
                        cv.put("km", "0");
                        holder.main_item_ex_field1_value.setText("0");
                    } else {
                        // The raw field text is stored, not the parsed double, so "5." is saved as
                        // typed.
                        cv.put("km", holder.main_item_ex_field1_value.getText().toString());
                    }
                } else {
                    cv.put("km", "0");
                    holder.main_item_ex_field1_value.setText("0");
                }
                if (!(holder.main_item_ex_field2_value.getText().toString().isEmpty()) && !(holder.main_item_ex_field2_value.getText().toString().equals("."))) {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    } else {
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }
                } else {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }
                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.insert("podhod", null, cv);
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                // The list height is recalculated after the insert, so the new set is not clipped.
                lv_set_height(holder.main_item_podhod_listview);
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                // Timer state is read before the database query and compared afterwards, when
                // deciding whether an auto start is allowed.
                String t_exercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean started = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);
                String date_today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-";
                if (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10) {
                    date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
                } else {
                    date_today += String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1) + "-";
                }
                if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10) {
                    date_today += "0" + String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    date_today += String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                }

                if (date_p.equals(date_today)) {
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(ctx);
                    SQLiteDatabase database = dataBaseHelper.getReadableDatabase();
                    Cursor cursor = database.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    // 2 means no timers row exists for this exercise. Only 1 counts as auto start
                    // on, so a missing row behaves like off.
                    int auto_start = 2;
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        auto_start = cursor.getInt(0);
                    }
                    cursor.close();
                    database.close();
                    boolean on = auto_start == 1;
                    // An auto start is refused while another exercise's timer is running, matching
                    // the manual start rule.
                    if ((started) && !(t_exercise.equals(exercise_id)) && (on)) {
                        Toast toast_started = Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT);
                        toast_started.show();
                    } else {
                        if (on) {
                            // Message 5 has the same payload layout as message 4 but is used for
                            // the auto start after a set is added.
                            Message msg = ScrollingActivity.handler.obtainMessage(5, new int[]{Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())});
                            ScrollingActivity.handler.sendMessage(msg);
                            holder.gSettings.registerOnSharedPreferenceChangeListener(listener);
                        }
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);



        // Saves changes to the set chosen through the popup menu, using the same clamping as a new
        // set. Afterwards the apply button switches back to add mode.
        final View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues cv = new ContentValues();
                if (holder.main_item_ex_field1_value.getText().toString().isEmpty() || holder.main_item_ex_field1_value.getText().toString().equals(".")) {
                    cv.put("km", "0");
                    holder.main_item_ex_field1_value.setText("0");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field1_value.getText().toString()) < 0) {
                        cv.put("km", "0");
                        holder.main_item_ex_field1_value.setText("0");
                    } else {
                        cv.put("km", holder.main_item_ex_field1_value.getText().toString());
                    }
                }
                if (holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    cv.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    } else {
                        cv.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }
                }
                cv.put("calendar_id", calendar_id);
                cv.put("exercise_id", exercise_id);
                cv.put("work", 0);
                // Filled in by button_edit; it is the id of the set picked from the list.
                String podhod_id = holder.checked_podhod_id;
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.update("podhod", cv, "_id = ?", new String[]{podhod_id});
                db.close();
                podhodAdapter.notifyDataSetInvalidated();
                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                holder.button_ex_apply.setOnClickListener(ex_apply_new);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                holder.button_ex_history.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }

        };

        // Puts the input row into edit mode. It reads the id from the list's tag, set in
        // onItemClick, and the values from the checked list position.
        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String podhod_id = holder.main_item_podhod_listview.getTag().toString();
                PodhodItem value = (PodhodItem) (holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition()));
                holder.main_item_ex_field1_value.setText(String.valueOf(value.km));
                holder.main_item_ex_field2_value.setText(String.valueOf(value.time));
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);
                holder.checked_podhod_id = podhod_id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        // Double.valueOf("0") is 0.0.
        holder.getLastPodhodValue(exercise_id, Double.valueOf("0"));
        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's tag is kept on the list view so button_edit can read the id
                // after the popup closes.
                holder.main_item_podhod_listview.setTag(view.getTag());
                String podhod_id = view.getTag().toString();
                // Static so the popup menu code can reach the set adapter of the row that was
                // tapped last.
                tempPodhodAdapter = podhodAdapter;
                showItemPopupMenu(view, podhod_id, button_edit);
            }
        });

        // cl_comment stays visible in both branches below. Only the text view is hidden when the
        // comment is null or empty.
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);
        String comment = item.getComment();
        if (comment != null && !comment.isEmpty()){
            holder.main_comment.setText(comment);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        } else {
            holder.main_comment.setText(comment);
            holder.main_comment.setVisibility(View.GONE);
        }

        final View.OnClickListener comment_btn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                CommentWindow window = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                window.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                window.show(ScrollingActivity.fm, "t1");
            }
        };

        // The history dialog is shown under the exercise id as its fragment tag.
        final View.OnClickListener history_btn = v -> {
            FragmentHistoryItem dialog = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, item_kind, "0");
            dialog.show(ScrollingActivity.fm, exercise_id);
        };
        holder.button_ex_history.setOnClickListener(history_btn);
        holder.main_comment.setOnClickListener(comment_btn);
        // History stays hidden after binding and is shown again once a set is added or edited.
        holder.button_ex_history.setVisibility(View.GONE);
    }

}
