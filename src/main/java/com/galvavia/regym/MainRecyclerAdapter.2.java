package com.galvavia.regym;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavia.regym.Fragments.CommentWindow;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.helpers.OnStartDragListener;
import com.squareup.picasso.Picasso;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Adapter for the day's exercise list. It binds weight/reps items, tracks superset frames, and
 * supports dragging and focus changes.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter
{
    /**
     * Static, so it holds only the set adapter of the item clicked last across all instances.
     */
    static PodhodAdapter tempPodhodAdapter;

    int moveSet = 0;
    int moveSetPosition = 0;
    boolean minify = false;
    int supersetMarginInPx = 0;
    int supersetMarginInPxTop = 0;

    private final boolean show_photo;

    /**
     * Values are adapter positions of the first and last item of each superset; only values are
     * searched here.
     */
    HashMap<Integer,Integer> superSetsTitleMap, superSetsBottomMap;

    /**
     * One set row. The constructor's max_pm, last_mp and last_pm fill maxpm, last_minpm and
     * last_maxpm.
     */
    private class PodhodItem{
        String id,comment, best_podhod_id;
        double kg, km, time, podhod_pm, maxpm, last_minpm, last_maxpm;
        int povtor, work;

        PodhodItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work, double max_pm, double last_mp, double last_pm, String best_podhod_id, String comment) {
            this.id      = id;
            this.kg      = kg;
            this.povtor  = povtor;
            this.km      = km;
            this.time    = time;
            this.podhod_pm = podhod_pm;
            this.work    = work;
            this.maxpm   = max_pm;
            this.last_minpm = last_mp;
            this.last_maxpm = last_pm;
            this.best_podhod_id = best_podhod_id;
            this.comment = comment;
        }
    }

    private String lang, date_p;

    private Context ctx;
    private List<TitleRecyclerItem> listItems;
    private OnStartDragListener mDragStartListener;

    /**
     * Binds one weight/reps item: header, superset frame, picture, menu actions, work flag, rest
     * timer, set list and comment. Every view state is set here because holders are reused.
     */
    private void setWeightHolder(final RecyclerView.ViewHolder holder, int position)
    {
        TitleRecyclerItem itemC = listItems.get(position);
        final WeightRepsViewHolder wRHolder = (WeightRepsViewHolder) holder;
        wRHolder.main_item_top_title.setText(itemC.get_ex_desc());
        wRHolder.main_item_top_subtitle.setText(itemC.getGm_name());
        wRHolder.button_ex_history.setTag(getItemViewType(position));

        final String ex_id = itemC.get_ex_id();
        final String ex_name = itemC.get_ex_desc();
        final String calendar_id = itemC.get_cid();
        final String gm_id_top = itemC.getParent_gm_id();
        final String gm_id = itemC.get_gm_id();
        final String intens_id = itemC.get_intensity_id();
        final String hexcolor = itemC.getColour_int();
        // A null, empty or "." pm becomes "0" so the parse below does not fail on those; other
        // non-numeric text still throws.
        String pm_raw = (itemC.get_pm() != null && !itemC.get_pm().isEmpty() && !itemC.get_pm().equals(".")) ? itemC.get_pm() : "0";
        // Values below 1 go through fmt; larger ones keep their text.
        final String pm = (Double.parseDouble(pm_raw) < 1) ? fmt(Double.parseDouble(pm_raw)) : pm_raw;
        // This compares text, so have_pm is false only when pm reads exactly "0", "" or ".".
        final boolean have_pm = (!pm.equals("0") && !pm.isEmpty() && !pm.equals("."));
        final boolean have_intens = (!intens_id.equals("0"));
        int adapterPos = wRHolder.getAdapterPosition();
        Drawable background_top = ContextCompat.getDrawable(wRHolder.itemView.getContext(), R.drawable.background_set_top);
        Drawable background_bottom = ContextCompat.getDrawable(wRHolder.itemView.getContext(), R.drawable.background_set_bottom);
        Drawable background_center = ContextCompat.getDrawable(wRHolder.itemView.getContext(), R.drawable.background_set_center);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) wRHolder.item_border.getLayoutParams();
        // Clears margins left by an earlier binding before the superset rules set them again.
        params.setMargins(0, 0, 0, 0);
        wRHolder.item_border.requestLayout();

        // Holders are reused, so margins, background and title visibility are set on every bind. A
        // title position gets the top background, and also a top gap unless it is first or follows
        // another superset item.
        if (superSetsTitleMap.containsValue(adapterPos)) {
            wRHolder.item_border.setBackground(background_top);
            wRHolder.superset_title.setVisibility(View.VISIBLE);
            String superset_string = ctx.getString(R.string.superset);
            wRHolder.superset_title.setText(superset_string);
            if (adapterPos == 0) {
                params.setMargins(0, 0, 0, 0); }
            else if (listItems.get(adapterPos-1).getSuperset() < 1){
                params.setMargins(0,supersetMarginInPxTop,0,0);
            }
        } else {
            if (itemC.getSuperset() > 0 ){
                // Inside a superset only the last position gets the bottom background and bottom
                // gap; the rest get the centre background.
                if (superSetsBottomMap.containsValue(adapterPos)) {
                    wRHolder.item_border.setBackground(background_bottom);
                    params.setMargins(0, 0, 0, supersetMarginInPx);
                } else {
                    wRHolder.item_border.setBackground(background_center);
                }
                wRHolder.superset_title.setVisibility(View.GONE);
            } else {
                wRHolder.item_border.setBackground(null);
                wRHolder.superset_title.setVisibility(View.GONE);
            }
        }
        wRHolder.item_border.requestLayout();

        wRHolder.item_border.setTag(itemC.getSuperset());
        wRHolder.item_card.setTag(calendar_id);
        if (have_pm){
            wRHolder.main_item_top_pm_value.setVisibility(View.VISIBLE);
            wRHolder.main_item_top_pm_title.setVisibility(View.VISIBLE);
            wRHolder.main_item_top_pm_value.setText(pm);}
        else{
            wRHolder.main_item_top_pm_title.setVisibility(View.GONE);
            wRHolder.main_item_top_pm_value.setVisibility(View.GONE);
        }
        // The coloured border is only for kind 1 with a colour; Color.parseColor throws on
        // malformed text.
        if (hexcolor != null && itemC.getKind() == 1){
            wRHolder.main_item_top_gm_intens.setBorderColor(Color.parseColor(hexcolor)); }
        else{
            wRHolder.main_item_top_gm_intens.setBorderColor(ctx.getResources().getColor(R.color.gm_row_color));
            wRHolder.main_item_top_gm_image.setBorderWidth(0);
        }
        // show_photo switches to the gm picture. The null test below still checks the exercise
        // picture, even when the gm name is used.
        String pic_name = itemC.get_ex_pic();
        if (show_photo){ pic_name = itemC.get_gmpic(); }

        if (itemC.get_ex_pic() != null) {
            int picResIdEx = ctx.getResources().getIdentifier(pic_name, "drawable", ctx.getPackageName());
            // getIdentifier returns 0 when no drawable has that name; the gm picture is tried
            // next.
            if (picResIdEx != 0 ) {
                Picasso.get()
                        .load(picResIdEx)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.circle_item_color)
                        .into(wRHolder.main_item_top_gm_image);
            } else if (itemC.get_gmpic() != null) {
                Picasso.get()
                        .load(ctx.getResources().getIdentifier(itemC.get_gmpic(), "drawable", ctx.getPackageName()))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.circle_item_color)
                        .into(wRHolder.main_item_top_gm_image);
            }
        } else if (itemC.get_gmpic() != null){
            Picasso.get()
                    .load(ctx.getResources().getIdentifier(itemC.get_gmpic(), "drawable", ctx.getPackageName()))
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.circle_item_color)
                    .into(wRHolder.main_item_top_gm_image);
        }

        // One listener serves five views and dispatches on view id; any other id does nothing.
        View.OnClickListener clickbtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.main_item_top_gm_image:
                        Intent ex_info = new Intent(ctx,InfoActivity.class);
                        ex_info.putExtra("ex_id",ex_id);
                        ex_info.putExtra("cid",calendar_id);
                        ex_info.putExtra("date",date_p);
                        ex_info.putExtra("name",ex_name);
                        ex_info.putExtra("gm_id",gm_id);
                        ScrollingActivity.hide_fab(false, ctx);
                        wRHolder.main_item_menu_info.getContext().startActivity(ex_info);
                        break;
                    case R.id.main_item_menu_intens:
                        Intent i = new Intent(ctx,IntensActivity.class);
                        i.putExtra("gm_id", gm_id_top);
                        i.putExtra("c_id", calendar_id);
                        i.putExtra("name",ex_name);
                        ScrollingActivity.hide_fab(false, ctx);
                        wRHolder.main_item_menu_intens.getContext().startActivity(i);
                        break;
                    case R.id.main_item_menu_info:
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                        CommentWindow fragm2 = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        fragm2.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        fragm2.show(ScrollingActivity.fm, "t1");
                        break;
                    case R.id.main_item_menu_pm:
                        showEditDialog(ex_id, date_p, calendar_id, date_p);
                        ScrollingActivity.hide_fab(false, ctx);
                        break;
                    case R.id.main_item_menu_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(wRHolder.main_item_menu_delete.getContext());

                        builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                                SQLiteDatabase dB = dbHelper.getWritableDatabase();
                                // Removes the calendar row and every podhod row under it before
                                // the list changes.
                                dB.delete("calendar", "_id = ?", new String[]{calendar_id});
                                dB.delete("podhod", "calendar_id = ?", new String[]{calendar_id});
                                dB.close();
                                int position = wRHolder.getAdapterPosition();
                                notifyItemRemoved(position);
                                listItems.remove(position);
                                notifyItemRangeChanged(position,listItems.size());
                                notifyDataSetChanged();
                                clearSet(true);
                                new ScrollingActivity().body_refresh();
                                if (listItems.size() == 1){
                                    ScrollingActivity.fab.show();
                                    ScrollingActivity.fab.setClickable(true);
                                }
                            }
                        });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        View alertView = View.inflate(wRHolder.main_item_menu_delete.getContext(), R.layout.delete_item_window,null);
                        TextView du = alertView.findViewById(R.id.del_item_item);
                        du.setText(ex_name);
                        builder.setView(alertView);
                        builder.create().show();
                        break;
                    default:
                        break;
                }
            }
        };

        wRHolder.main_item_menu_delete.setOnClickListener(clickbtn);
        wRHolder.main_item_menu_pm.setOnClickListener(clickbtn);
        wRHolder.main_item_menu_intens.setOnClickListener(clickbtn);
        wRHolder.main_item_menu_info.setOnClickListener(clickbtn);
        wRHolder.main_item_top_gm_image.setOnClickListener(clickbtn);

        HashSet<String> paymentGroup = new HashSet<>();
        paymentGroup.add("2");
        paymentGroup.add("6");
        paymentGroup.add("11");
        paymentGroup.add("12");
        paymentGroup.add("14");
        paymentGroup.add("30");
        // Items whose parent gm id is outside this set lose the pm and intensity buttons and get
        // the red delete background.
        if ( !paymentGroup.contains(itemC.getParent_gm_id()) ) {
            wRHolder.main_item_menu_delete.setBackground(ctx.getDrawable(R.drawable.menu_info_background_red_round));
            wRHolder.main_item_menu_pm.setVisibility(View.GONE);
            wRHolder.main_item_menu_intens.setVisibility(View.GONE);
        }

        // minify collapses the lower part of every item.
        if (minify){
            wRHolder.cl_bottom_big_layout.setVisibility(View.GONE);
        } else {
            wRHolder.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        }
        wRHolder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                wRHolder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);
                wRHolder.cl_bottom_big_layout.setVisibility(View.GONE);
                // Returns false, so the long click is not consumed.
                mDragStartListener.onStartDrag(wRHolder);
                return false;
            }
        };
        wRHolder.cl_main_item_top.setOnLongClickListener(longClickListener);

        wRHolder.item_border.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Records the superset number and position being moved before collapsing it.
                moveSet = itemC.getSuperset();
                moveSetPosition = wRHolder.getAdapterPosition();
                wRHolder.cl_bottom_big_layout.setVisibility(View.GONE);
                minifySSet(wRHolder);
                return false;
            }
        });

        wRHolder.button_ex_work_btn.setAlpha(.3f);
        // The tag holds 0 or 1 as an Integer and mirrors calendar.check_work. Inserted sets and
        // timer messages also read it as the work flag.
        if (itemC.getCheck_work() == 0 ){
            wRHolder.button_ex_work_btn.setTag(0);
            wRHolder.button_ex_work_btn.setAlpha((float) 0.3);
        } else {
            wRHolder.button_ex_work_btn.setTag(1);
            wRHolder.button_ex_work_btn.setAlpha((float) 1.0);
        }

        wRHolder.button_ex_work_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag on screen and writes it straight to the calendar row.
                if (wRHolder.button_ex_work_btn.getTag().equals(0)){
                    wRHolder.button_ex_work_btn.setAlpha(1f);
                    wRHolder.button_ex_work_btn.setTag(1);
                    Toast toast = Toast.makeText(ctx, R.string.work_podhods,  Toast.LENGTH_LONG);
                    toast.show();
                    DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                    SQLiteDatabase dB = dbHelper.getWritableDatabase();
                    ContentValues cv_w = new ContentValues();
                    cv_w.put("check_work",1);
                    dB.update("calendar",cv_w,"_id = ?",new String[]{calendar_id});
                    dB.close();
                } else {
                    wRHolder.button_ex_work_btn.setAlpha(.3f);
                    wRHolder.button_ex_work_btn.setTag(0);
                    DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                    SQLiteDatabase dB = dbHelper.getWritableDatabase();
                    ContentValues cv_w = new ContentValues();
                    cv_w.put("check_work",0);
                    dB.update("calendar",cv_w,"_id = ?",new String[]{calendar_id});
                    dB.close();
                }
            }
        });

        if (have_intens) {
            // Null bounds default to 1; non-numeric text throws.
            int podhod_min = (itemC.getPodhod_min() != null) ? Integer.parseInt(itemC.getPodhod_min()) : 1;
            int podhod_max = (itemC.getPodhod_max() != null) ? Integer.parseInt(itemC.getPodhod_max()) : 1;
            String podhod_range = podhod_min + " - " + podhod_max;
            wRHolder.cl_podhod_value.setText(podhod_range);
            int povtor_min = (itemC.getPovtor_min() != null) ? Integer.parseInt(itemC.getPovtor_min()) : 1;
            int povtor_max = (itemC.getPovtor_max() != null) ? Integer.parseInt(itemC.getPovtor_max()) : 1;
            String povtor_range = povtor_min + " - " + povtor_max;
            wRHolder.cl_povtor_value.setText(povtor_range);
            if (have_pm) {
                double pm_int = Double.parseDouble(pm);
                int proc_pm_min = (itemC.getProc_pm_min() != null) ? Integer.parseInt(itemC.getProc_pm_min()) : 1;
                int proc_pm_max = (itemC.getProc_pm_max() != null) ? Integer.parseInt(itemC.getProc_pm_max()) : 1;
                // Weight for a percent is percent * pm / 100, so 80 % of a pm of 120 gives 96.
                double pm_percent = pm_int / 100.0;
                double vessmin = proc_pm_min * pm_percent;
                double vessmax = pm_percent * proc_pm_max;
                // The (int) casts truncate before rounding, so with pm 102.5 and a 70 to 80 %
                // range the weights 71.75 and 82.0 show as "71 - 82".
                String vessrange = Math.round( (int) vessmin) + " - " + Math.round( (int) vessmax);
                wRHolder.cl_ves_value.setText(vessrange);
                String proc_range = proc_pm_min + "% - " + proc_pm_max + "%";
                wRHolder.cl_proc_pm_value.setText(proc_range);

                wRHolder.cl_pm_value.setText(pm);
            }
        }

        wRHolder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        final SharedPreferences.OnSharedPreferenceChangeListener prefriencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

                String current = preferences.getString("TIMER_REST_EXERCISE", "");
                String ex_id = itemC.get_ex_id();
                // The listener reacts only while the timer preference names this exercise. Once it
                // names another one, the listener unregisters itself and resets the bar, so a
                // reused holder stops following the old timer.
                if (current.equals(ex_id)) {

                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int progress = preferences.getInt("TIMER_REST_PROGRESS", 0);
                        wRHolder.progressBar.setProgress(progress);
                        int max = preferences.getInt("TIMER_REST_TOTAL_TIME", 0);
                        wRHolder.progressBar.setMax(max);
                    }
                    boolean TIMER_REST_FINISH = preferences.getBoolean("TIMER_REST_FINISH", false);
                    // The finished background needs both the finish flag and this exercise as the
                    // finished one; either alone keeps the progress bar.
                    if (TIMER_REST_FINISH && wRHolder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(ex_id)){
                        wRHolder.item_progressbar_background.setVisibility(View.VISIBLE);
                        wRHolder.progressBar.setVisibility(View.GONE);
                    } else {
                        wRHolder.item_progressbar_background.setVisibility(View.GONE);
                        wRHolder.progressBar.setVisibility(View.VISIBLE);
                    }

                    boolean AUTO_ON = preferences.getBoolean("TIMER_REST_AUTO_ON",false);
                    if (AUTO_ON){
                        wRHolder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else {
                        wRHolder.t_auto_txt.setVisibility(View.GONE);
                    }

                } else {
                    wRHolder.gSettings.unregisterOnSharedPreferenceChangeListener(this);
                    wRHolder.progressBar.setProgress(0);
                    wRHolder.progressBar.setMax(0);
                    wRHolder.item_progressbar_background.setVisibility(View.GONE);
                    wRHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // Builds today as year-MM-dd with zero padding, so month 3 day 5 end in "-03-05". It is
        // compared to date_p as text, so both must use this exact format.
        String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                (((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10) ? ("0" + (Calendar.getInstance().get(Calendar.MONTH) + 1)) : String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1))) + "-" +
                ((Calendar.getInstance().get(Calendar.DATE) < 10) ? ("0" + Calendar.getInstance().get(Calendar.DATE)) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));

        // Timer controls exist only for the current day's list.
        if (!date_p.equals(today_date) ) {
            wRHolder.t_start.setVisibility(View.GONE);
            wRHolder.t_auto_txt.setVisibility(View.GONE);
        } else {

            String current_timer_exercise = wRHolder.gSettings.getString("TIMER_REST_EXERCISE","");
            Objects.requireNonNull(current_timer_exercise);
            if (current_timer_exercise.equals(ex_id)) {
                // Only the holder showing the timer's exercise listens for timer progress.
                wRHolder.gSettings.registerOnSharedPreferenceChangeListener(prefriencesListener);
            } else {
                wRHolder.gSettings.unregisterOnSharedPreferenceChangeListener(prefriencesListener);
            }

            // показ фона завершения на активном таймере
            if (wRHolder.gSettings.getString("TIMER_REST_EXERCISE","").equals(ex_id)) {
                if (wRHolder.gSettings.getBoolean("TIMER_REST_FINISH", false) && wRHolder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(ex_id)) {
                    wRHolder.item_progressbar_background.setVisibility(View.VISIBLE);
                    wRHolder.progressBar.setVisibility(View.GONE);
                } else {
                    wRHolder.item_progressbar_background.setVisibility(View.GONE);
                    wRHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }

            wRHolder.t_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String crnt_t_id = wRHolder.gSettings.getString("TIMER_REST_EXERCISE","");
                    boolean crnt_t_started = wRHolder.gSettings.getBoolean("TIMER_REST_STARTED",false);

                    // A start is refused only while a different exercise's timer runs, so pressing
                    // again on the running exercise resends it. Message 4 carries ex id, intensity
                    // type, work flag and intensity id in that order. ex_id and the intensity id
                    // must parse as ints or this throws.
                    if (!crnt_t_started || crnt_t_id.equals(ex_id)){
                        int ex_id1 = Integer.parseInt(ex_id);
                        int[] bundle = {ex_id1, itemC.getIntensity_type(), (int) wRHolder.button_ex_work_btn.getTag(), Integer.parseInt(itemC.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(4, bundle);
                        ScrollingActivity.handler.sendMessage(m);
                        wRHolder.gSettings.registerOnSharedPreferenceChangeListener(prefriencesListener);
                        // Clears the finish flag so the item shows the progress bar, not the
                        // finished background.
                        wRHolder.gSettings.edit().putBoolean("TIMER_REST_FINISH",false).apply();
                    } else {
                        Toast toast = Toast.makeText(ctx, ctx.getString(R.string.timer_started ), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
            // The auto label follows checkAutoTimer for this exercise.
            if (checkAutoTimer(ex_id)){
                wRHolder.t_auto_txt.setVisibility(View.VISIBLE);
            } else {
                wRHolder.t_auto_txt.setVisibility(View.GONE);
            }
        }

        // The history button tag carries the view type set earlier in this bind.
        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id,intens_id,ex_id), (int) wRHolder.button_ex_history.getTag(), pm, calendar_id, intens_id,ex_id);
        wRHolder.main_item_podhod_listview.setAdapter(podhodAdapter);

        // An item with no sets hides its list.
        if (podhodAdapter.isEmpty()){ wRHolder.main_item_podhod_listview.setVisibility(View.GONE);}

        final View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wRHolder.main_item_podhod_listview.setAdapter(podhodAdapter);
                ContentValues cv_w = new ContentValues();
                cv_w.put("kg", wRHolder.main_item_ex_field1_value.getText().toString());
                // Empty, "." or below 1 stores 1 repetition and shows 1. Text that is not a whole
                // number makes Integer.valueOf throw. kg is stored as typed, even when empty.
                if (!wRHolder.main_item_ex_field2_value.getText().toString().isEmpty() && !wRHolder.main_item_ex_field2_value.getText().toString().equals(".")) {
                    if (Integer.valueOf(wRHolder.main_item_ex_field2_value.getText().toString()) < 1){
                        cv_w.put("povtor", "1");
                        wRHolder.main_item_ex_field2_value.setText("1");
                    } else {
                        cv_w.put("povtor", wRHolder.main_item_ex_field2_value.getText().toString());
                    }
                }else {
                    cv_w.put("povtor", "1");
                    wRHolder.main_item_ex_field2_value.setText("1");
                }
                cv_w.put("calendar_id", calendar_id);
                cv_w.put("exercise_id", ex_id);
                if (wRHolder.button_ex_work_btn.getTag().equals(0)){
                    cv_w.put("work", 0);
                } else {
                    cv_w.put("work", 1);
                }
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase dB = dbHelper.getWritableDatabase();
                dB.insert("podhod", null, cv_w);
                dB.close();
                // The list reloads the new row, then its height and title row are updated for the
                // new count.
                podhodAdapter.notifyDataSetInvalidated();
                lv_set_height(wRHolder.main_item_podhod_listview);
                wRHolder.showPodhodTitle( (wRHolder.main_item_podhod_listview.getCount() > 0) , have_pm, have_intens );
                wRHolder.main_item_podhod_listview.setVisibility(View.VISIBLE);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
                String timer_ex = wRHolder.gSettings.getString("TIMER_REST_EXERCISE","");
                boolean timer_on = wRHolder.gSettings.getBoolean("TIMER_REST_STARTED",false);
                String this_day = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                        (((Calendar.getInstance().get(Calendar.MONTH) + 1) < 10) ? ("0" + (Calendar.getInstance().get(Calendar.MONTH) + 1)) : String.valueOf((Calendar.getInstance().get(Calendar.MONTH) + 1))) + "-" +
                        ((Calendar.getInstance().get(Calendar.DATE) < 10) ? ("0" + Calendar.getInstance().get(Calendar.DATE)) : String.valueOf(Calendar.getInstance().get(Calendar.DATE)));
                if (date_p.equals(this_day)) {
                    int to_set = 2;

                    DataBaseHelper dbHelper1 = new DataBaseHelper(ctx);
                    SQLiteDatabase dB1 = dbHelper1.getReadableDatabase();
                    Cursor c1 = dB1.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{ex_id});

                    if (c1.getCount() > 0)  {
                        c1.moveToFirst();
                        // to_set starts at 2, so auto start stays off unless the timers row exists
                        // and holds exactly 1.
                        to_set = c1.getInt(0);
                    }
                    c1.close();
                    dB1.close();

                    boolean auto_timer_on = to_set == 1;
                    // An auto timer never replaces another exercise's running timer; the user only
                    // gets the toast. Otherwise message 5 asks the activity to auto-start this
                    // exercise's timer.
                    if (timer_on && !timer_ex.equals(ex_id) && auto_timer_on) {
                        Toast toast = Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT);
                        toast.show();
                    } else if (auto_timer_on) {
                        int[] bundle = {Integer.parseInt(ex_id), itemC.getIntensity_type(), (int) wRHolder.button_ex_work_btn.getTag(), Integer.parseInt(itemC.get_intensity_id())};
                        Message m = ScrollingActivity.handler.obtainMessage(5, bundle);
                        ScrollingActivity.handler.sendMessage(m);
                        wRHolder.gSettings.registerOnSharedPreferenceChangeListener(prefriencesListener);
                    }
                }
                if ((!wRHolder.main_item_ex_field1_value.getText().toString().isEmpty() && !wRHolder.main_item_ex_field1_value.getText().toString().equals("."))) {
                    Double pm = Double.valueOf(wRHolder.main_item_top_pm_value.getText().toString());
                    // Percent of pm for the entered weight, truncated: 90 at a pm of 120 is 90 /
                    // 1.2 = 75, shown as "75% " plus the one_pm label. pm is read back from the
                    // header text, not from the pm local.
                    String new_ppm_value = fmt( (int) ( Double.valueOf(wRHolder.main_item_ex_field1_value.getText().toString()) / (pm / 100.0) ) ) + "% "+ ctx.getString(R.string.one_pm);
                    wRHolder.main_item_ex_ppm_value.setText(new_ppm_value);
                }
            }
        };
        wRHolder.button_ex_apply.setOnClickListener(ex_apply_new);

        final View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues cv_w = new ContentValues();
                cv_w.put("kg", wRHolder.main_item_ex_field1_value.getText().toString());
                if (wRHolder.main_item_ex_field2_value.getText().toString().isEmpty())
                {
                    cv_w.put("povtor", "1");
                    wRHolder.main_item_ex_field2_value.setText("1");
                }
                else if (Integer.valueOf(wRHolder.main_item_ex_field2_value.getText().toString()) < 1){
                    cv_w.put("povtor", "1");
                    wRHolder.main_item_ex_field2_value.setText("1");
                }else{
                    cv_w.put("povtor", wRHolder.main_item_ex_field2_value.getText().toString());
                }
                cv_w.put("calendar_id", calendar_id);
                cv_w.put("exercise_id", ex_id);
                if (wRHolder.button_ex_work_btn.getTag().equals(0)){
                    cv_w.put("work", 0);
                } else {
                    cv_w.put("work", 1);
                }
                // Updates the row picked through the popup edit; afterwards the apply button goes
                // back to inserting new sets.
                String spodhod_id = wRHolder.checked_podhod_id;
                DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                SQLiteDatabase dB = dbHelper.getWritableDatabase();
                dB.update("podhod", cv_w,"_id = ?",new String[]{spodhod_id});
                dB.close();
                podhodAdapter.notifyDataSetInvalidated();
                wRHolder.button_ex_apply.setImageResource(R.drawable.item_apply);
                wRHolder.button_ex_apply.setOnClickListener(ex_apply_new);
                wRHolder.main_item_podhod_listview.setAdapter(podhodAdapter);
                new ScrollingActivity().body_refresh();
                ScrollingActivity.tonnage_refresh(ctx);
                if (wRHolder.main_item_ex_field1_value.getText().length() > 0) {
                    Double pm = Double.valueOf(wRHolder.main_item_top_pm_value.getText().toString());
                    String new_ppm_value = fmt( (int) ( Double.valueOf(wRHolder.main_item_ex_field1_value.getText().toString()) / (pm / 100.0) ) ) + "% " + ctx.getString(R.string.one_pm);
                    wRHolder.main_item_ex_ppm_value.setText(new_ppm_value);
                }
            }
        };

        final View.OnClickListener history_listener = view -> {
            FragmentHistoryItem dialogFragmentHistoryItem = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, intens_id, ex_id, 1, pm);
            dialogFragmentHistoryItem.show(ScrollingActivity.fm, ex_id);
        };

        final View.OnClickListener button_edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list view tag holds the id of the row clicked last, and the checked position
                // gives its values.
                String cp_id = wRHolder.main_item_podhod_listview.getTag().toString();
                PodhodItem po = (PodhodItem) wRHolder.main_item_podhod_listview.getAdapter().getItem(wRHolder.main_item_podhod_listview.getCheckedItemPosition());
                wRHolder.main_item_ex_field1_value.setText(fmt(po.kg));
                wRHolder.main_item_ex_field2_value.setText(String.valueOf(po.povtor));
                if (!pm.equals("0")) {
                    // This rounds where the apply handlers truncate: 95 at a pm of 120 is 79.17,
                    // shown as 79.
                    String new_ppm_value = (int) Math.round( po.kg / (Double.valueOf(pm) / 100.0) ) + "% "+ ctx.getString(R.string.one_pm);
                    wRHolder.main_item_ex_ppm_value.setText(new_ppm_value);
                }

                wRHolder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                wRHolder.button_ex_apply.setOnClickListener(ex_apply_edit);
                wRHolder.checked_podhod_id = cp_id;
                wRHolder.cl_bottom.setVisibility(View.VISIBLE);
                // Restores the work toggle from the chosen set, so saving the edit keeps that
                // set's flag.
                if (po.work > 0 ){
                    wRHolder.button_ex_work_btn.setAlpha(1f);
                    wRHolder.button_ex_work_btn.setTag(1);
                } else {
                    wRHolder.button_ex_work_btn.setAlpha(.3f);
                    wRHolder.button_ex_work_btn.setTag(0);
                }
            }
        };
        View.OnClickListener button_delete = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(wRHolder.main_item_menu_delete.getContext());

                builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DataBaseHelper dbHelper = new DataBaseHelper(ctx);
                        SQLiteDatabase dB = dbHelper.getWritableDatabase();

                        dB.delete("podhod","_id = ?",new String[] {wRHolder.main_item_podhod_listview.getTag().toString()});
                        dB.close();
                        PodhodAdapter pAdapter = (PodhodAdapter) wRHolder.main_item_podhod_listview.getAdapter();
                        pAdapter.notifyDataSetInvalidated();
                        wRHolder.main_item_podhod_listview.setAdapter(pAdapter);
                        wRHolder.button_ex_history.setVisibility(View.VISIBLE);
                        lv_set_height(wRHolder.main_item_podhod_listview);
                        wRHolder.showPodhodTitle( (wRHolder.main_item_podhod_listview.getCount() > 0) , have_pm, have_intens );
                        if (wRHolder.main_item_podhod_listview.getCount() == 0){
                            wRHolder.main_item_podhod_listview.setVisibility(View.GONE);
                            wRHolder.button_ex_history.setVisibility(View.GONE);
                        } else {
                            wRHolder.button_ex_history.setVisibility(View.VISIBLE);
                        }
                        ScrollingActivity.tonnage_refresh(ctx);
                    }
                });
                builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });

                View alertView = View.inflate(wRHolder.main_item_menu_delete.getContext(), R.layout.delete_podhod_window,null);

                builder.setView(alertView);
                builder.create().show();
            }
        };

        wRHolder.getLastPodhodValue(ex_id, Double.parseDouble(pm));
        lv_set_height(wRHolder.main_item_podhod_listview);
        wRHolder.showPodhodTitle( (wRHolder.main_item_podhod_listview.getCount() > 0) , have_pm, have_intens );

        wRHolder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the clicked row id on the list view for the edit handler.
                // tempPodhodAdapter keeps this item's set adapter reachable for the popup.
                wRHolder.main_item_podhod_listview.setTag(view.getTag());

                String podhod_id = view.getTag().toString();
                tempPodhodAdapter = podhodAdapter;
                MainRecyclerAdapter.this.showItemPopupMenu(view, podhod_id, button_edit);
            }
        });

        // Comment views start visible, and an empty comment then hides only the text.
        wRHolder.cl_comment.setVisibility(View.VISIBLE);
        wRHolder.main_comment.setVisibility(View.VISIBLE);
        String comment = itemC.getComment();
        if (comment != null && !comment.isEmpty()) {
            wRHolder.main_comment.setText(comment);
            wRHolder.cl_comment.setVisibility(View.VISIBLE);
            wRHolder.main_comment.setVisibility(View.VISIBLE);
        } else {
            wRHolder.main_comment.setText(comment);
            wRHolder.main_comment.setVisibility(View.GONE);
        }

        View.OnClickListener comment_listen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();
                CommentWindow fragm2 = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "",true, calendar_id);
                fragm2.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragm2.show(ScrollingActivity.fm, "t1");
            }
        };

        wRHolder.button_ex_history.setOnClickListener(history_listener);
        wRHolder.main_comment.setOnClickListener(comment_listen);
        // The history button starts hidden on every bind.
        wRHolder.button_ex_history.setVisibility(View.GONE);

    }

}
