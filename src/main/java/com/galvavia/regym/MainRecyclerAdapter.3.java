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
import com.galvavia.regym.items.ItemListView;
import com.squareup.picasso.Picasso;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Binds workout rows from listItems and draws superset frames from the two position maps. Because
 * holders are recycled, every bind resets each view state it touches.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    private List<TitleRecyclerItem> listItems;
    private Context ctx;
    private final boolean show_photo;
    private String date_p;
    private String lang;

    private OnStartDragListener mDragStartListener; // интерфейс для перемещения упражнений

    /**
     * Values are adapter positions of the top row of each superset.
     */
    HashMap<Integer, Integer> superSetsTitleMap; // карта заголовков суперсетов
    /**
     * Values are adapter positions of the bottom row of each superset.
     */
    HashMap<Integer, Integer> superSetsBottomMap; // карта нижних упражнений суперсетов
    int moveSet = 0; // номер перемещаемого суперсета
    int moveSetPosition = 0; // позиция перемещаемого упражнения в суперсете
    int supersetMarginInPx = 0; // нижний отступ суперсета в пикселях
    int supersetMarginInPxTop = 0; // верхний отступ суперсета в пикселях

    /**
     * This is static, so it holds the podhod adapter of the last tapped item across all instances
     * of this adapter.
     */
    static PodhodAdapter tempPodhodAdapter;

    // одна строка списка подходов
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
     * This method binds a bodyweight reps exercise to its viewholder
     * @param mainViewHolder holder of the row
     * @param position position of the row in the list
     */
    private void setBodyWeightRepsHolder(final RecyclerView.ViewHolder mainViewHolder, final int position) {
        // This holder for bodyweight exercise

        final TitleRecyclerItem item = listItems.get(position);

        final BodyweightRepsViewHolder holder = (BodyweightRepsViewHolder) mainViewHolder; // creates reference to the viewholder child class

        holder.main_item_top_title.setText(item.get_ex_desc()); // sets the top item title

        holder.main_item_top_subtitle.setText(item.getGm_name()); // sets the top item subtitle

        // The tag carries this row's view type for the history button.
        holder.button_ex_history.setTag(getItemViewType(position)); // устанавливаем тэг, равный типу элемента, у кнопки просмотра истории

        // начинаем собирать данные, необходимые для последующего открытия фрагмента CommentWindow
        final String exercise_id = item.get_ex_id(); // id упражнения
        final String exercise_name = item.get_ex_desc(); // имя упражнения
        final String calendar_id = item.get_cid(); // id строки в таблице calendar
        final String parent_gm_id = item.getParent_gm_id(); // id главной группы мышц
        final String gm_id = item.get_gm_id(); // id группы мышц
        final int kind = item.getKind(); // тип упражнения
        final int position_in_card = holder.getAdapterPosition(); // позиция упражнения в списке

        final Drawable background_set_top = holder.itemView.getContext().getDrawable(R.drawable.background_set_top); // background верхнего упражнения в суперсете
        final Drawable background_set_center = holder.itemView.getContext().getDrawable(R.drawable.background_set_center); // background центрального упражнения в суперсете
        final Drawable background_set_bottom = holder.itemView.getContext().getDrawable(R.drawable.background_set_bottom); // background нижнего упражнения в суперсете

        // The holder may be recycled from a superset row, so its margins are reset to zero before
        // the superset branch below sets them again. Without this reset, an old top or bottom
        // margin would stay on a plain row.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.item_border.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        holder.item_border.requestLayout();

        // defines the position of current exercise in supersets sets
        if (superSetsTitleMap.containsValue(position_in_card)) {
            // if current exercise is top exercise in superset
            holder.item_border.setBackground(background_set_top);
            holder.superset_title.setVisibility(View.VISIBLE);

            String superset = ctx.getString(R.string.superset);
            holder.superset_title.setText(superset);

            if (position_in_card == 0) {
                // если это первое упражнение в списке
                params.setMargins(0, 0, 0, 0);
            } else if (listItems.get(position_in_card - 1).getSuperset() < 1) {
                // если предыдущее упражнение не суперсетовое
                params.setMargins(0, supersetMarginInPxTop, 0, 0);
            }
        } else {
            // A superset number above zero marks the row as part of a superset. Zero or a negative
            // value counts as no superset, matching the "< 1" test used for the previous row.
            if (item.getSuperset() > 0) { // if current exercise is a part of superset
                if (superSetsBottomMap.containsValue(position_in_card)) {
                    // если текущее упражнение нижнее в суперсете
                    holder.item_border.setBackground(background_set_bottom);
                    params.setMargins(0, 0, 0, supersetMarginInPx); // в нижней позиции суперсета
                } else {
                    holder.item_border.setBackground(background_set_center);
                }

                holder.superset_title.setVisibility(View.GONE);
            } else {
                // The background is cleared explicitly so a recycled holder does not keep a
                // superset frame.
                holder.item_border.setBackground(null);
                holder.superset_title.setVisibility(View.GONE);
            }
        }
        holder.item_border.requestLayout();

        // The tag carries the row's superset number, or 0 and below for none.
        holder.item_border.setTag(item.getSuperset()); // superset position id

        holder.item_card.setTag(calendar_id); // устанавливаем тэг с id строки в таблице calendar

        // sets the correct exercise image
        String gm_pic; // название значка
        int iconResID = 0; // id значка
        gm_pic = item.get_ex_pic(); // get exercises_pic icon from database
        // When show_photo is set, the muscle group icon name replaces the exercise one, but the
        // null check that follows still tests the exercise picture.
        if (show_photo) {
            gm_pic = item.get_gmpic(); // get muscle_group icon
        }
        if (item.get_ex_pic() != null) {
            iconResID = (ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName())); // id значка из пакета R.drawable
            // getIdentifier returns 0 when no drawable has that name. In that case the muscle
            // group icon is tried instead.
            if (iconResID != 0) // если значок найден
                 Picasso.get().load(iconResID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            else {
                gm_pic = item.get_gmpic(); // get muscle_group icon
                if (gm_pic != null) {
                    iconResID = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                    Picasso.get().load(iconResID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
                }
            }
        }else {
            gm_pic = item.get_gmpic(); // get muscle_group icon
            if (gm_pic != null) {
                iconResID = ctx.getResources().getIdentifier(gm_pic, "drawable", ctx.getPackageName());
                Picasso.get().load(iconResID).fit().centerCrop().placeholder(R.drawable.circle_item_color).into(holder.main_item_top_gm_image);
            }
        }

        // Listeners
        View.OnClickListener from_menu = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.main_item_menu_info: // при нажатии на кнопку информации

                        // The adapter is stored in a static field before the comment window opens.
                        ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();

                        CommentWindow fragment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                        fragment.show(ScrollingActivity.fm, "t1");
                        break;

                    case R.id.main_item_menu_delete: // при нажатии на иконку удаления
                        AlertDialog.Builder builder = new AlertDialog.Builder(holder.main_item_menu_delete.getContext());

                        builder.setPositiveButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.delete),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        SQLiteDatabase db = new DataBaseHelper(ctx).getWritableDatabase(); // create DB connection

                                        // The calendar row and all podhod rows with the same
                                        // calendar_id are deleted on one connection, so no sets
                                        // are left pointing at the removed exercise.
                                        db.delete("calendar", "_id = ?", new String[]{calendar_id}); // удаляем из таблицы calendar упражнение
                                        db.delete("podhod", "calendar_id = ?", new String[]{calendar_id}); // удаляем все подходы с таким же calendar_id из таблицы podhod

                                        db.close(); // закрываем DB connection

                                        // The position is read when the dialog is confirmed, not
                                        // taken from the bound position, because earlier removals
                                        // may have shifted this row.
                                        int removedPosition = holder.getAdapterPosition(); // получаем позицию текущего элемента

                                        notifyItemRemoved(removedPosition); // сообщаем адаптеру об удалении элемента
                                        listItems.remove(removedPosition); // удаляем элемент из адаптера
                                        notifyItemRangeChanged(removedPosition, listItems.size()); // информируем RecycleView, что необходимо обновить адаптер

                                        MainRecyclerAdapter.this.notifyDataSetChanged();

                                        clearSet(true); // очищаем суперсеты
                                        // обновляем массив объемов подходов
                                        ScrollingActivity scr = new ScrollingActivity();
                                        scr.body_refresh();

                                        // The FAB is shown again only when exactly one row remains
                                        // after the removal.
                                        if (listItems.size() == 1) { // если в списке остался один элемент
                                            // показываем FAB
                                            ScrollingActivity.fab.show();
                                            ScrollingActivity.fab.setClickable(true);
                                        }
                                    }
                                });
                        builder.setNegativeButton(getLocalizedResources(ctx, new Locale(lang)).getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                        View dialogLayout = View.inflate(holder.main_item_menu_delete.getContext(), R.layout.delete_item_window, null);
                        TextView deleting_item = dialogLayout.findViewById(R.id.del_item_item);
                        deleting_item.setText(exercise_name);

                        builder.setView(dialogLayout);
                        builder.create().show();

                        break;

                    case R.id.main_item_top_gm_image: // показываем описание упражнения

                        Intent intent;
                        intent = new Intent(ctx, InfoActivity.class);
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

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() { // при долгом нажатии на верхнюю часть элемента
            @Override
            public boolean onLongClick(View view) {

                holder.main_item_top_menu_button.setImageResource(R.drawable.scroll_arrow);

                mDragStartListener.onStartDrag(holder);

                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                // Returning false leaves the long click unconsumed. The drag has already been
                // started and the bottom part collapsed.
                return false;
            }
        };

        View.OnLongClickListener onSetLongClickListener = new View.OnLongClickListener() { // при долгом нажатии на суперсет
            @Override
            public boolean onLongClick(View view) {
                // The superset number and current position are recorded before the superset is
                // shrunk for dragging.
                moveSet = item.getSuperset();
                moveSetPosition = holder.getAdapterPosition();

                // сжимаем суперсет перед перетаскиванием
                minifySSet(holder);

                holder.cl_bottom_big_layout.setVisibility(View.GONE);
                return false;
            }
        };

        holder.main_item_menu_delete.setOnClickListener(from_menu);
        holder.main_item_menu_info.setOnClickListener(from_menu);
        holder.main_item_top_gm_image.setOnClickListener(from_menu);

        holder.cl_bottom_big_layout.setVisibility(View.VISIBLE);

        holder.main_item_top_menu_button.setImageResource(R.drawable.ic_menu);
        holder.cl_main_item_top.setOnLongClickListener(onLongClickListener);
        holder.item_border.setOnLongClickListener(onSetLongClickListener);

        // настраиваем таймер отдыха
        holder.gSettings = ctx.getSharedPreferences("com.galvavia.regym_preferences", Context.MODE_PRIVATE);

        // задаём слушатель изменений настроек
        SharedPreferences.OnSharedPreferenceChangeListener timer_change;
        // The listener reacts only while the running timer belongs to this row's exercise. Once
        // TIMER_REST_EXERCISE names another exercise, it unregisters itself and resets the bar, so
        // a holder later bound to a different exercise stops following the old timer.
        timer_change = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                String exid = item.get_ex_id();
                String timerRestExercise = prefs.getString("TIMER_REST_EXERCISE", "");

                if (timerRestExercise.equals(exid)) {
                    // Progress and maximum change only when TIMER_REST_PROGRESS is the changed
                    // key. Every other key change only refreshes the finished and auto-start
                    // indicators.
                    if (key.equals("TIMER_REST_PROGRESS")) {
                        int newProgress = prefs.getInt("TIMER_REST_PROGRESS", 0);
                        // Обновление ProgressBar
                        holder.progressBar.setProgress(newProgress);

                        int newTotalTime = prefs.getInt("TIMER_REST_TOTAL_TIME", 0);
                        // Обновление максимального времени для ProgressBar
                        holder.progressBar.setMax(newTotalTime);
                    }

                    boolean timerFinished = prefs.getBoolean("TIMER_REST_FINISH", false);
                    String timerFinishedExercise = holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0"); // exercise_id

                    // The finished background replaces the bar only when the finish flag is set
                    // and the finished exercise id matches this row. Otherwise the bar stays
                    // visible.
                    if (timerFinished && timerFinishedExercise.equals(exercise_id)) {
                        holder.item_progressbar_background.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.item_progressbar_background.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    if (prefs.getBoolean("TIMER_REST_AUTO_ON", false)) {
                        holder.t_auto_txt.setVisibility(View.VISIBLE);
                    } else holder.t_auto_txt.setVisibility(View.GONE);

                } else {
                    // "this" is the same object that was registered, so it really removes itself.
                    holder.gSettings.unregisterOnSharedPreferenceChangeListener(this);

                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(0);
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
        };

        // This builds the date as year-month-day with month and day padded to two digits.
        // Calendar.MONTH is zero-based, so month index 2 becomes "03", and day 5 becomes "05". The
        // timer controls below appear only when date_p equals this string exactly, so date_p must
        // use the same padded form.
        String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" +
                (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10 ? "0" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

        // Timer controls exist only for today's date. On any other date the start button and the
        // auto label are hidden.
        if (date_p.equals(today_date)) { // если день - текущий, то устанавливаем настройки таймера
            // слушаем настройки, только если таймер запущен для этого упражнения
            String timerRestExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
            // Each bind creates a new timer_change object. Unregistering here removes only this
            // new instance, not a listener registered during an earlier bind of the same holder.
            // Unregistering a listener that was never registered has no effect.
            if (timerRestExercise.equals(exercise_id)) {
                holder.gSettings.registerOnSharedPreferenceChangeListener(timer_change);
            } else {
                holder.gSettings.unregisterOnSharedPreferenceChangeListener(timer_change);
            }

            if (holder.gSettings.getString("TIMER_REST_EXERCISE", "").equals(exercise_id)) {
                if (holder.gSettings.getBoolean("TIMER_REST_FINISH", false)
                        && holder.gSettings.getString("TIMER_REST_FINISHED_EXERCISE", "0").equals(exercise_id)) { // если таймер этого упражнения завершён
                    holder.item_progressbar_background.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                } else {
                    holder.item_progressbar_background.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            // кнопка запуска таймера отдыха
            View.OnClickListener start_t_listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String timerRestExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");

                    // Only one rest timer may run at a time. Pressing start on a different
                    // exercise while one runs just shows a toast. Pressing it on the exercise that
                    // owns the timer sends the start message again.
                    if (holder.gSettings.getBoolean("TIMER_REST_STARTED", false) && !timerRestExercise.equals(exercise_id)) {
                        // если запущен другой таймер отдыха в другом упражнении
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else {
                        // вводим таймер
                        int[] args = new int[4];

                        // The message payload is a four-int array: exercise id, intensity type, a
                        // fixed 0, and intensity id. Both ids go through Integer.parseInt, so a
                        // non-numeric id throws NumberFormatException. A manual start sends what
                        // 4; auto start below sends what 5.
                        args[0] = Integer.parseInt(exercise_id);
                        args[1] = item.getIntensity_type();
                        args[2] = 0;
                        args[3] = Integer.parseInt(item.get_intensity_id());

                        Message message = ScrollingActivity.handler.obtainMessage(4, args);

                        ScrollingActivity.handler.sendMessage(message);

                        // The listener is registered before TIMER_REST_FINISH is cleared, so it is
                        // already attached when that key changes and can hide the finished
                        // background.
                        holder.gSettings.registerOnSharedPreferenceChangeListener(timer_change);
                        holder.gSettings.edit().putBoolean("TIMER_REST_FINISH", false).apply();
                    }
                }
            };

            holder.t_start.setOnClickListener(start_t_listener);

            if (checkAutoTimer(exercise_id)) holder.t_auto_txt.setVisibility(View.VISIBLE);
            else holder.t_auto_txt.setVisibility(View.GONE);
        } else {
            holder.t_start.setVisibility(View.GONE);
            holder.t_auto_txt.setVisibility(View.GONE);
        }

        final PodhodAdapter podhodAdapter = new PodhodAdapter(ctx, getDataPodhod(calendar_id, "0", exercise_id), kind, "0", calendar_id, "0", exercise_id);// создание адаптера для списка подходов и установка его для ListView
        holder.main_item_podhod_listview.setAdapter(podhodAdapter);

        // An adapter with no rows hides the list. This bind never makes it visible again; that
        // happens only after a new row is added.
        if (podhodAdapter.isEmpty()) holder.main_item_podhod_listview.setVisibility(View.GONE);

        View.OnClickListener ex_apply_new = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // при нажатии на галочку добавления нового подхода
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                ContentValues cv_update = new ContentValues();
                // An empty entry or a lone "." becomes 1 repetition. Any value below 1, such as
                // "0" or "0.5", is also raised to 1. Other text is stored exactly as typed, so
                // "2.5" is saved as "2.5".
                if (holder.main_item_ex_field2_value.getText().toString().isEmpty() || holder.main_item_ex_field2_value.getText().toString().equals(".")) { // прверка корректности ввода
                    cv_update.put("povtor", "1");
                    holder.main_item_ex_field2_value.setText("1");
                } else {
                    if (Double.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) { // приверка корректности количества повторений
                        cv_update.put("povtor", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else cv_update.put("povtor", holder.main_item_ex_field2_value.getText().toString());
                }

                cv_update.put("calendar_id", calendar_id); // calendar_id
                cv_update.put("exercise_id", exercise_id); // exercise id
                // Both new and edited podhod rows are always written with work set to 0.
                cv_update.put("work", 0); // является ли подход рабочим или разминочным

                SQLiteDatabase db2 = new DataBaseHelper(ctx).getWritableDatabase();
                db2.insert("podhod", null, cv_update); // вносим данные в базу
                db2.close();

                podhodAdapter.notifyDataSetInvalidated(); // update adapter for listview
                lv_set_height(holder.main_item_podhod_listview); // set new height
                holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0); // display title, if it contains items
                holder.main_item_podhod_listview.setVisibility(View.VISIBLE); // displays listview
                // обновляем массив объемов подходов
                ScrollingActivity scr = new ScrollingActivity();
                scr.body_refresh();

                ScrollingActivity.tonnage_refresh(ctx);

                // получаем текущее состояние таймера
                String timerRestExercise = holder.gSettings.getString("TIMER_REST_EXERCISE", "");
                boolean timerStarted = holder.gSettings.getBoolean("TIMER_REST_STARTED", false);

                String today_date = String.valueOf(Calendar.getInstance().get(Calendar.YEAR)) + "-" +
                        (Calendar.getInstance().get(Calendar.MONTH) + 1 < 10 ? "0" + (Calendar.getInstance().get(Calendar.MONTH) + 1) : String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1)) + "-" +
                        (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) < 10 ? "0" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) : String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

                if (date_p.equals(today_date)) { // если день - текущий
                    SQLiteDatabase db_timer = new DataBaseHelper(ctx).getReadableDatabase();
                    Cursor c_timer = db_timer.rawQuery("SELECT auto_start FROM timers WHERE exercise_id = ?", new String[]{exercise_id});
                    boolean autostart;
                    // The default of 2 stands for "no timers row". Only a stored value of 1 turns
                    // auto-start on; anything else leaves it off.
                    int auto_start = 2;

                    if (c_timer.getCount() > 0) {
                        c_timer.moveToFirst();
                        auto_start = c_timer.getInt(0);
                    }
                    c_timer.close();

                    db_timer.close();

                    if (auto_start == 1) autostart = true;
                    else autostart = false;

                    // With auto-start on and another exercise's timer running, only a toast is
                    // shown. With auto-start off, nothing happens either way.
                    if (timerStarted && !timerRestExercise.equals(exercise_id) && autostart) { // если запущен какой-то таймер, но это не таймер текущего упражнения и включена функция автостарта
                        Toast.makeText(ctx, ctx.getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
                    } else { // иначе, если включен автостарт, запускаем таймер
                        if (autostart) {
                            int[] args = new int[4];

                            args[0] = Integer.parseInt(exercise_id);
                            args[1] = item.getIntensity_type();
                            args[2] = 0;
                            args[3] = Integer.parseInt(item.get_intensity_id());

                            Message message = ScrollingActivity.handler.obtainMessage(5, args);

                            ScrollingActivity.handler.sendMessage(message);

                            holder.gSettings.registerOnSharedPreferenceChangeListener(timer_change);
                        }
                    }
                }
            }
        };

        holder.button_ex_apply.setOnClickListener(ex_apply_new);

        View.OnClickListener ex_apply_edit = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // при нажатии на кнопку сохранения редактируемого подхода
                // получаем новое значение
                ContentValues cv_update = new ContentValues();
                cv_update.put("povtor", holder.main_item_ex_field2_value.getText().toString());

                if (holder.main_item_ex_field2_value.getText().toString().isEmpty()) {
                    cv_update.put("povtor", "1");
                    holder.main_item_ex_field2_value.setText("1");
                }
                else {
                    // This path parses with Integer.valueOf, unlike the Double.valueOf in the add
                    // path. A decimal entry such as "2.5" throws NumberFormatException here.
                    if (Integer.valueOf(holder.main_item_ex_field2_value.getText().toString()) < 1) {
                        cv_update.put("povtor", "1");
                        holder.main_item_ex_field2_value.setText("1");
                    }
                    else cv_update.put("povtor", holder.main_item_ex_field2_value.getText().toString());
                }

                cv_update.put("calendar_id", calendar_id);
                cv_update.put("exercise_id", exercise_id);
                cv_update.put("work", 0);
                // The podhod id comes from the list view tag, which is set only when a list item
                // is tapped. Edit mode must therefore be entered through the item popup first.
                String temp_podhod_id = holder.main_item_podhod_listview.getTag().toString();

                SQLiteDatabase db2 = new DataBaseHelper(ctx).getWritableDatabase();
                db2.update("podhod", cv_update, "_id = ?", new String[]{temp_podhod_id});
                db2.close();

                podhodAdapter.notifyDataSetInvalidated();

                holder.button_ex_apply.setImageResource(R.drawable.item_apply);
                // After saving, the button returns to add mode with its add icon and listener.
                holder.button_ex_apply.setOnClickListener(ex_apply_new);
                holder.main_item_podhod_listview.setAdapter(podhodAdapter);

                holder.button_ex_history.setVisibility(View.VISIBLE);
                // обновляем массив объемов подходов
                ScrollingActivity scr = new ScrollingActivity();
                scr.body_refresh();

                ScrollingActivity.tonnage_refresh(ctx);
            }
        }; // end of ex_apply_edit

        View.OnClickListener button_edit = new View.OnClickListener() { // переход к редактированию подхода с помощью кнопки редактирования
            @Override
            public void onClick(View view) {
                String podhod_id = holder.main_item_podhod_listview.getTag().toString();

                ItemListView lv_temp = holder.main_item_podhod_listview;
                // This relies on the list having a checked item, whose adapter entry must be a
                // PodhodItem.
                int position_item = lv_temp.getCheckedItemPosition();
                PodhodItem podhod_temp = (PodhodItem) lv_temp.getAdapter().getItem(position_item);

                int future_povtor = podhod_temp.povtor;
                holder.main_item_ex_field2_value.setText(String.valueOf(future_povtor));

                holder.button_ex_apply.setImageResource(R.drawable.ic_edit_pencil);
                holder.button_ex_apply.setOnClickListener(ex_apply_edit);

                holder.checked_podhod_id = podhod_id;

                holder.cl_bottom.setVisibility(View.VISIBLE);
            }
        }; // end of button_edit

        holder.getLastPodhodValue(exercise_id);

        lv_set_height(holder.main_item_podhod_listview);
        holder.showPodhodTitle(holder.main_item_podhod_listview.getCount() > 0);

        holder.main_item_podhod_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                holder.main_item_podhod_listview.setTag(view.getTag());
                String temp_podhod_id = view.getTag().toString();

                tempPodhodAdapter = podhodAdapter;

                showItemPopupMenu(view, temp_podhod_id, button_edit);
            }
        });

        holder.cl_comment.setVisibility(View.VISIBLE); // displays comment
        holder.main_comment.setVisibility(View.VISIBLE); // displays comment
        String exercise_comment = item.getComment(); // get comment for current exercise
        // A null or empty comment hides only the text. cl_comment was made visible above and stays
        // visible.
        if (exercise_comment == null || exercise_comment.isEmpty()) { // if comment is null or empty
            holder.main_comment.setText(exercise_comment);
            holder.main_comment.setVisibility(View.GONE);
        } else {
            holder.main_comment.setText(exercise_comment);
            holder.cl_comment.setVisibility(View.VISIBLE);
            holder.main_comment.setVisibility(View.VISIBLE);
        }

        holder.button_ex_history.setOnClickListener(v -> {
           FragmentHistoryItem fragmentHistoryItem = FragmentHistoryItem.newInstance(date_p, ctx, calendar_id, "0", exercise_id, kind, "0");
           fragmentHistoryItem.show(ScrollingActivity.fm, exercise_id);
        });

        View.OnClickListener comm_click_list = new View.OnClickListener() { // при нажатии на поле с комменатрием, запускается окно с его редактированием
            @Override
            public void onClick(View view) {
                ScrollingActivity.currentRecyclerAdapter = getCurrenAdapter();

                CommentWindow fragment = CommentWindow.newInstance(ctx, ScrollingActivity.display_width, "", true, calendar_id);
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.show(ScrollingActivity.fm, "t1");
            }
        };
        holder.main_comment.setOnClickListener(comm_click_list); // прописываем слушатль для комментария
        // The history button starts hidden on every bind. Only a completed edit shows it again.
        holder.button_ex_history.setVisibility(View.GONE);
    }

}
