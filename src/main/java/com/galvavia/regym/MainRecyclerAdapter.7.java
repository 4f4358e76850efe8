package com.galvavia.regym;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

    /**
     * Static and shared by all instances. It holds the adapter of the list whose set was clicked
     * last.
     */
    static PodhodAdapter tempPodhodAdapter;
    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    /**
     * Set by a long press on a superset border: the superset number and the row's adapter
     * position.
     */
    int moveSet=0;
    int moveSetPosition=0;
    private String date_p;
    int supersetMarginInPx = 0;
    int supersetMarginInPxTop = 0;
    /**
     * Values are adapter positions of the first (title) and last (bottom) rows of supersets.
     */
    HashMap<Integer,Integer> superSetsTitleMap;
    HashMap<Integer,Integer> superSetsBottomMap;

    private OnStartDragListener mDragStartListener;
    private String lang;
    private final boolean show_photo;

    /**
     * One saved set as passed to PodhodAdapter.
     */
    private class PodhodItem {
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

        PodhodItem(String id,double kg, int povtor, double km,double time, double podhod_pm, int work, double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String comment) {
            this.id=id;
            this.kg = kg;
            this.povtor = povtor;
            this.km=km;
            this.time=time;
            this.podhod_pm=podhod_pm;
            this.work=work;
            this.maxpm=maxpm;
            this.last_minpm=last_minpm;
            this.last_maxpm=last_maxpm;
            this.best_podhod_id=best_podhod_id;
            this.comment=comment;
        }
    }

    /**
     * Binds a cardio duration row: superset border, picture, menu, rest timer, set list, comment
     * and history.
     */
    private void setCardioDurationHolder (RecyclerView.ViewHolder viewHolder, int position){
        final TitleRecyclerItem item = listItems.get(position);
        final CardioDurationViewHolder holder = (CardioDurationViewHolder) viewHolder;

        // The superset maps hold adapter positions as values, so lookups use the holder's adapter
        // position rather than the position argument.
        final int thisPosition = holder.getAdapterPosition();

        Drawable top_background = holder.itemView.getContext().getDrawable(R.drawable.background_set_top);
        Drawable center_background = holder.itemView.getContext().getDrawable(R.drawable.background_set_center);
        Drawable bottom_background = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom);

        // Views are recycled, so margins are reset to zero first. Otherwise a gap left by an
        // earlier superset edge row would remain on this row.
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        margins.setMargins(0,0,0,0);
        holder.item_border.requestLayout();

        // A position found in superSetsTitleMap marks the first row of a superset, which gets the
        // top border piece and a heading.
        if (superSetsTitleMap.containsValue(thisPosition)) {
            holder.item_border.setBackground(top_background);
            holder.superset_title.setVisibility(View.VISIBLE);
            String superset_title_string = ctx.getString(R.string.superset);

            holder.superset_title.setText(superset_title_string);
            if (thisPosition==0){
                margins.setMargins(0,0,0,0);
            } else if (listItems.get(thisPosition-1).getSuperset()<1) {
                margins.setMargins(0,supersetMarginInPxTop,0,0);
            }
        } else {
            if (item.getSuperset()>0) {

                // Inside a superset, only the row listed in superSetsBottomMap gets the bottom
                // piece and the bottom gap. Every other row gets the center piece.
                if (superSetsBottomMap.containsValue(thisPosition)) {
                    holder.item_border.setBackground(bottom_background);

                    margins.setMargins(0,0,0,supersetMarginInPx);
                    holder.item_border.requestLayout();

                } else {
                    holder.item_border.setBackground(center_background);
                }
            } else {
                holder.item_border.setBackground(null);
                holder.superset_title.setVisibility(View.GONE);
            }
        }
        // This runs for every row after the branches above, so the heading ends up hidden even on
        // a superset's first row.
        holder.superset_title.setVisibility(View.GONE);
        // The border carries the superset number as its tag.
        holder.item_border.setTag(item.getSuperset());

        holder.main_item_top_title.setText(item.get_ex_desc());
        holder.main_item_top_subtitle.setText(item.getGm_name());
        holder.button_ex_history.setTag(getItemViewType(position));

        final String exercise_id=item.get_ex_id();
        final String exercise_name=item.get_ex_desc();
        final String calendar_id=item.get_cid();
        item.getParent_gm_id();
        final String intensity_id = item.get_gm_id();
        final int type_exercise = item.getKind();
        String gm_image;

        holder.item_card.setTag(calendar_id);

        // With show_photo on, the muscle group picture is tried first, but only when get_ex_pic is
        // not null.
        gm_image=item.get_ex_pic();
        if (show_photo) {
            gm_image=item.get_gmpic();
        }
        // getIdentifier returns 0 when no drawable has that name. In that case the exercise
        // picture falls back to the muscle group picture from get_gmpic.
        if (item.get_ex_pic()!=null) {
            int id = ctx.getResources().getIdentifier(gm_image, "drawable", ctx.getPackageName());
            if (id != 0) {
                Picasso.get().load(id).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
            else {
                gm_image = item.get_gmpic();
                if (gm_image != null) {
                    id = ctx.getResources().getIdentifier(gm_image, "drawable", ctx.getPackageName());
                    Picasso.get().load(id).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
                }
            }
        } else {
            gm_image = item.get_gmpic();
            if (gm_image != null) {
                int id = ctx.getResources().getIdentifier(gm_image, "drawable", ctx.getPackageName());
                Picasso.get().load(id).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
        }

        View.OnClickListener main_menu_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder;
                switch (v.getId()){
                    case R.id.main_item_menu_delete:
                        builder = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());
                        // The dialog buttons use resources for the lang setting rather than the
                        // context's own locale.
                        Locale locale = new Locale(lang);
                        Resources resources = getLocalizedResources(ctx, locale);
                        builder.setPositiveButton(resources.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The calendar row and all podhod rows with the same calendar_id
                                // are removed together, so no sets are left without an entry.
                                SQLiteDatabase db_calendar = new DataBaseHelper(ctx).getWritableDatabase();
                                db_calendar.delete("calendar", "_id = ?", new String[]{calendar_id});
                                db_calendar.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                db_calendar.close();
                                // The position is read again when the dialog is confirmed, because
                                // the row may have moved after binding. The captured thisPosition
                                // could point at another item by then.
                                int thisPosition = holder.getAdapterPosition();
                                notifyItemRemoved(thisPosition);
                                listItems.remove(thisPosition);
                                notifyItemRangeChanged(thisPosition, listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                // When a single item remains, the floating button is shown again
                                // and made clickable.
                                if (listItems.size()==1) {
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        LayoutInflater factory = LayoutInflater.from(holder.main_item_menu_delete.getContext());
                        View view=factory.inflate(R.layout.delete_item_window, null);
                        TextView del_item = view.findViewById(R.id.del_item_item);
                        del_item.setText(exercise_name);
                        builder.setView(view);
                        AlertDialog ad = builder.create();
                        ad.show();
                        break;
                    case R.id.main_item_top_gm_image:
                        Intent intent = new Intent(ctx, InfoActivity.class);
                        intent.putExtra("ex_id",exercise_id);
                        intent.putExtra("cid",calendar_id);
                        intent.putExtra("date",date_p);
                        intent.putExtra("name",exercise_name);
                        intent.putExtra("gm_id",intensity_id);
                        // The floating button is hidden before InfoActivity opens.
                        ScrollingActivity.hide_fab(false, ctx);
                        holder.main_item_menu_info.getContext().startActivity(intent);
                        break;
                    case R.id.main_item_menu_info:
                        // The adapter is stored statically before the comment sheet opens.
                        ScrollingActivity.currentRecyclerAdapter=getCurrenAdapter();
                        final CommentWindow modalBottomSheet = CommentWindow.newInstance(ctx,ScrollingActivity.display_width, "", true,calendar_id);
                        modalBottomSheet.setStyle(CommentWindow.STYLE_NO_TITLE, 0);
                        modalBottomSheet.show(ScrollingActivity.fm, "t1");
                        break;
                    default:
                        break;
                }
            }
        };

        holder.main_item_menu_delete.setOnClickListener(main_menu_click);
        holder.main_item_menu_info.setOnClickListener(main_menu_click);
        holder.main_item_top_gm_image.setOnClickListener(main_menu_click);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);
        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        // A long press on the header starts a drag, shows the scroll arrow and hides the input
        // area. Returning false leaves the event unconsumed.
        holder.cl_main_item_top.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                mDragStartListener.onStartDrag(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // A long press on the border records the superset number and the row position in moveSet
        // and moveSetPosition before minifySSet runs.
        holder.item_border.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                // moveSet takes the value from getSuperset, where 0 or less means the row is not
                // in a superset.
                moveSet=item.getSuperset();
                moveSetPosition=holder.getAdapterPosition();
                minifySSet(holder);
                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        });

        // The rest timer state is read from this preferences file through the TIMER_REST_* keys.
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        // This follows the rest timer through the TIMER_REST_* keys. Once the timer belongs to
        // another exercise, it unregisters itself and clears this row's bar.
        final SharedPreferences.OnSharedPreferenceChangeListener on_sharedpref_change = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                String exerciserest= item.get_ex_id();
                if (sharedPreferences.getString("TIMER_REST_EXERCISE","").equals(exerciserest)){
                    // Progress and maximum change only on TIMER_REST_PROGRESS updates. The maximum
                    // comes from TIMER_REST_TOTAL_TIME, with 0 when it is absent.
                    if(key.equals("TIMER_REST_PROGRESS")) {
                        int curTime=sharedPreferences.getInt("TIMER_REST_PROGRESS",0);
                        holder.progressBar.setProgress(curTime);
                        int totalTime=sharedPreferences.getInt("TIMER_REST_TOTAL_TIME",0);
                        holder.progressBar.setMax(totalTime);
                    }
                    // The finished state shows only when the finish flag is set and the finished
                    // exercise matches this one. The default "0" never matches a real id.
                    if (sharedPreferences.getBoolean("TIMER_REST_FINISH",false) && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE","0").equals(exercise_id)) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                    if (sharedPreferences.getBoolean("TIMER_REST_AUTO_ON",false)) {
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

        // Builds today's date as year-month-day with zero padding. Calendar.MONTH counts from 0,
        // so month index 2 becomes "03" and day 5 becomes "05". This format must match date_p for
        // the comparison to hold.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH)+1 <10 ? "0"+(Calendar.getInstance().get(Calendar.MONTH)+1): String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)) + "-" + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <10 ? "0"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        // Timer controls only work on today's entries. Other dates hide the start button and the
        // auto label.
        if (date_p.equals(today)) {
            String exercise_rest_timer_running = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            // The listener is attached only when the running timer belongs to this exercise.
            if (Objects.requireNonNull(exercise_rest_timer_running).equals(exercise_id)) {
                holder.gSettings.registerOnSharedPreferenceChangeListener(on_sharedpref_change);
            } else {
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(on_sharedpref_change);
            }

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
                    String exerciserest = holder.gSettings.getString("TIMER_REST_EXERCISE", "");

                    // A second exercise cannot start a timer while another one runs. Pressing
                    // again for the same exercise is allowed.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !exerciserest.equals(exercise_id)) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else {
                        // The payload is exercise id, intensity type, 0 and intensity id. Both ids
                        // must parse as integers, or parseInt throws NumberFormatException.
                        int[] val = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message msg = ScrollingActivity.handler.obtainMessage(4, val);
                        ScrollingActivity.handler.sendMessage(msg);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(on_sharedpref_change);
                        // The finish flag is cleared on start so the row does not show as finished
                        // right away.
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

        List<PodhodItem> podhodItems = getDataPodhod(calendar_id,"0",exercise_id);
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, podhodItems, type_exercise, "0", calendar_id,"0", exercise_id);
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);
        // The set list is hidden when the entry has no sets yet.
        if(podhodAdapter.isEmpty()){
            holder.main_item_podhod_listview.setVisibility(View.GONE);
        }

        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.button_ex_history.setVisibility(View.VISIBLE);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues values_new_podhod = new ContentValues();

                // Time input is normalised: an empty field or a lone "." becomes "1", and values
                // below 1 are raised to 1. For example, "0.5" is stored as "1". Values of 1 or
                // more are stored as the text typed.
                if (!holder.main_item_ex_field2_value.getText().toString().isEmpty() && !holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    if(Double.valueOf(holder.main_item_ex_field2_value.getText().toString())<1){
                        values_new_podhod.put("time", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    } else {
                        values_new_podhod.put("time", holder.main_item_ex_field2_value.getText().toString());
                    }
                } else {
                    values_new_podhod.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }

                values_new_podhod.put("calendar_id",calendar_id);
                values_new_podhod.put("exercise_id",exercise_id);
                values_new_podhod.put("work",0);

                SQLiteDatabase db_podhod = new DataBaseHelper(ctx).getWritableDatabase();
                db_podhod.insert("podhod",null,values_new_podhod);
                db_podhod.close();

                // The list height is recomputed after the insert so the new set becomes visible.
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(holder.main_item_podhod_listview);
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount()>0);
                holder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);

                String exerciserest = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                // Despite its name, this holds TIMER_REST_STARTED, meaning whether any timer is
                // running.
                boolean exerciserestfinished = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);

                String today = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" + (Calendar.getInstance().get(Calendar.MONTH)+1 <10 ? "0"+(Calendar.getInstance().get(Calendar.MONTH)+1): String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1)) + "-" + (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) <10 ? "0"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

                if (date_p.equals(today)) {
                    SQLiteDatabase db_time = new DataBaseHelper(ctx).getReadableDatabase();
                    String time_rest_query="SELECT auto_start FROM timers WHERE exercise_id = ?";

                    Cursor time_sc = db_time.rawQuery(time_rest_query, new String[]{exercise_id});

                    // 2 is the value when the exercise has no timers row. Only auto_start equal to
                    // 1 turns auto start on.
                    int mauto = 2;

                    if (time_sc.getCount()>0) {
                        time_sc.moveToFirst();
                        mauto = time_sc.getInt(0);
                    }
                    time_sc.close();
                    db_time.close();
                    boolean auto_start;
                    if (mauto==1) {
                        auto_start=true;
                    } else {
                        auto_start=false;
                    }
                    // Auto start obeys the same one-timer rule as the manual button. A successful
                    // auto start sends message 5, while the manual button sends 4.
                    if (exerciserestfinished && !exerciserest.equals(exercise_id) && auto_start) {
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else if (auto_start){
                        int[] val = {Integer.parseInt(exercise_id), item.getIntensity_type(), 0, Integer.parseInt(item.get_intensity_id())};
                        Message msg = ScrollingActivity.handler.obtainMessage(5, val);
                        ScrollingActivity.handler.sendMessage(msg);
                        holder.gSettings.registerOnSharedPreferenceChangeListener(on_sharedpref_change);
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);

        // Saves changes to the set chosen for editing, then puts the apply button back into add
        // mode (icon and listener). The next press then inserts a new set.
        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ContentValues values_new_podhod = new ContentValues();
                values_new_podhod.put("time", holder.main_item_ex_field2_value.getText().toString());

                // Uses the same normalisation as adding: empty, "." or below 1 is stored as "1".
                if(holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    values_new_podhod.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else if ((Double.valueOf(holder.main_item_ex_field2_value.getText().toString()))<1) {
                    values_new_podhod.put("time", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    values_new_podhod.put("time", holder.main_item_ex_field2_value.getText().toString());
                }

                values_new_podhod.put("calendar_id",calendar_id);
                values_new_podhod.put("exercise_id",exercise_id);
                values_new_podhod.put("work",0);
                // This is set by button_edit before this listener is attached, so it refers to the
                // set picked from the list.
                String checked_podhod_id=holder.checked_podhod_id;

                SQLiteDatabase db_podhod = new DataBaseHelper(ctx).getWritableDatabase();
                db_podhod.update("podhod",values_new_podhod,"_id = ?",new String[]{checked_podhod_id});
                db_podhod.close();
                podhodAdapter.notifyDataSetInvalidated();

                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                holder.button_ex_apply.setOnClickListener(ex_apply_new);

                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                holder.button_ex_history.setVisibility(View.VISIBLE);

                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
            }
        };

        // Puts the chosen set into edit mode. The id comes from the list tag set in onItemClick,
        // and the field is filled with that set's time.
        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String podhod_id= holder.main_item_podhod_listview.getTag().toString();
                PodhodItem podhodItem = (PodhodItem) holder.main_item_podhod_listview.getAdapter().getItem(holder.main_item_podhod_listview.getCheckedItemPosition());

                holder.main_item_ex_field2_value.setText(String.valueOf(podhodItem.time));
                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);
                holder.checked_podhod_id=podhod_id;
                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        };

        String exlast=exercise_id;
        holder.getLastPodhodValue(exlast);
        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount()>0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
                // The clicked row's tag is copied onto the list so button_edit can read the set id
                // later. The static tempPodhodAdapter lets the popup reach this adapter.
                holder.main_item_podhod_listview.setTag(view.getTag());
                final String podhod_id = view.getTag().toString();
                tempPodhodAdapter=podhodAdapter;
                showItemPopupMenu(view, podhod_id, button_edit);

            }
        });
        holder.cl_comment.setVisibility(View.VISIBLE);
        holder.main_comment.setVisibility(View.VISIBLE);

            String comment = item.getComment();
            boolean comment_exists = false;

            // A null or empty comment hides the comment text.
            if (comment != null && !comment.isEmpty()) {
                comment_exists=true;
            }

            if (comment_exists) {
                holder.main_comment.setText(comment);
                holder.cl_comment.setVisibility(View.VISIBLE);
                holder.main_comment.setVisibility(View.VISIBLE);
            } else {
                holder.main_comment.setText(comment);
                holder.main_comment.setVisibility(View.GONE);
            }

        View.OnClickListener add_comment = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollingActivity.currentRecyclerAdapter=getCurrenAdapter();
                final CommentWindow modalBottomSheet = CommentWindow.newInstance(ctx,ScrollingActivity.display_width, "", true,calendar_id);
                modalBottomSheet.setStyle(CommentWindow.STYLE_NO_TITLE, 0);
                modalBottomSheet.show(ScrollingActivity.fm, "t1");
            }
        };

        View.OnClickListener ex_history = (View v) -> {
                    // The history dialog is tagged with the exercise id.
                    FragmentHistoryItem.newInstance(date_p, ctx, calendar_id,"0",exlast,type_exercise,"0").show(ScrollingActivity.fm,exlast);
        };
        holder.button_ex_history.setOnClickListener(ex_history);

        holder.main_comment.setOnClickListener(add_comment);
        // The history button starts hidden at bind time and is shown only after a set is added or
        // edited.
        holder.button_ex_history.setVisibility(View.GONE);
    }
}
