package com.galvavia.regym;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.Fragments.PurchaseModalFragment;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.items.ItemListView;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

/**
 * RecyclerView adapter for the main screen.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    @Override
    public void onFocusChange(View view, boolean z) {}

    // =========================================================================
    // HISTORY ITEM FRAGMENT
    // =========================================================================

    public static class FragmentHistoryItem extends DialogFragment {
        ItemListView listView;
        TextView textViewPreviousDate;
        TextView textViewNextDate;
        TextView title;
        TextView date_title;
        TextView title_pm;
        TextView title_proc_pm;
        TextView title_ves;
        TextView title_povtor;
        TextView history_intens_t_switch;
        TextView history_intens_t1;
        TextView history_intens_title;
        TextView history_main_comment;
        ImageView history_next_image;
        ImageView history_prev_image;
        Switch intens_show;
        Context mctx;
        String calendar_id;
        String intensity_id;
        String exercise_id;
        String date;
        String nextDate;
        String lastDate;
        String historyDate;
        HashSet<String> intensMap;
        HashSet<String> colorMap;
        String pm;
        ConstraintLayout dialog_layout;
        ConstraintLayout middle_title;
        int type;
        Display display;

        /**
         * All state is assigned straight to fields. The dialog relies on mctx for preferences and
         * database access, so mctx must be non-null.
         */
        public static FragmentHistoryItem newInstance(String date, Context mctx, String calendar_id
                ,String intensity_id, String exercise_id, int type, String pm) {
            FragmentHistoryItem frag = new FragmentHistoryItem();
            frag.mctx = mctx;
            frag.calendar_id = calendar_id;
            frag.intensity_id = intensity_id;
            frag.exercise_id = exercise_id;
            frag.date = date;
            frag.type = type;
            frag.pm = pm;
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();

            Dialog dialog = getDialog();
            if (dialog != null) {
                // onStart runs after onViewCreated, so this hidden soft-input mode replaces the
                // visible mode set there.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                display = dialog.getWindow().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // Example: a 1080 px wide display gives a 972 px dialog.
                int width = (int) (size.x * 0.9);
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Set title
                dialog.setTitle(getString(R.string.select_primary));

            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_history_item, container);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            listView = view.findViewById(R.id.history_item_listView);
            title = (TextView) view.findViewById(R.id.history_item);
            dialog_layout = view.findViewById(R.id.dialog_layout);
            middle_title = view.findViewById(R.id.cl_middle);
            date_title = view.findViewById(R.id.history_date);
            title_pm = view.findViewById(R.id.cl_pm_title);
            title_proc_pm = view.findViewById(R.id.cl_proc_pm_title);
            title_ves = view.findViewById(R.id.cl_ves_title);
            title_povtor = view.findViewById(R.id.cl_povtor_title);

            history_intens_t_switch = view.findViewById(R.id.history_intens_t_switch);
            history_intens_t1 = view.findViewById(R.id.history_intens_t1);
            history_intens_title = view.findViewById(R.id.history_intens_title);
            intens_show = view.findViewById(R.id.intens_show);
            history_main_comment = view.findViewById(R.id.history_main_comment_text);
            history_next_image = view.findViewById(R.id.history_next_image);
            history_prev_image = view.findViewById(R.id.history_prev_image);

            // Intensity controls are shown only for type 1.
            if(type != 1){
                history_intens_t_switch.setVisibility(View.GONE);
                history_intens_t1.setVisibility(View.GONE);
                history_intens_title.setVisibility(View.GONE);
                intens_show.setVisibility(View.GONE);
            }else{
                history_intens_t_switch.setVisibility(View.VISIBLE);
                history_intens_t1.setVisibility(View.VISIBLE);
                history_intens_title.setVisibility(View.VISIBLE);
                intens_show.setVisibility(View.VISIBLE);
            }

            // Setting both min and max width fixes the layout at 90% of the screen width, matching
            // the window width set in onStart.
            int dialog_width = (int) (ScrollingActivity.display_width * 0.9);
            dialog_layout.setMinWidth(dialog_width);
            dialog_layout.setMaxWidth(dialog_width);

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            intens_show.setChecked(gSettings.getBoolean("SHOW_INTENS_ON_HISTORY_ITEM", true));

            // Read once and captured by the prev and next click handlers. Toggling the switch
            // later changes only the list it reloads, not the filter those handlers use.
            final boolean use_intensity = gSettings.getBoolean("SHOW_INTENS_ON_HISTORY_ITEM", true);

            if (use_intensity) {
                // The initial date shown is the one getLastExrciseDate returns for the date passed
                // in. The intensity switch chooses between this intensity and "-1".
                historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, intensity_id);
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, intensity_id);
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate,exercise_id,intensity_id);
            } else {
                historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, "-1");
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, "-1");
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate, exercise_id, "-1");
            }

            // Find views for date navigation
            textViewPreviousDate = view.findViewById(R.id.history_date_previous);
            textViewNextDate = view.findViewById(R.id.history_date_next);
            textViewPreviousDate.setText(getNormalDate(lastDate));
            textViewNextDate.setTag(nextDate);

            history_next_image.setVisibility(View.GONE);

            // Must run before the click handlers are attached, because it sets the tags that the
            // prev and next handlers read with getTag().toString().
            updateList(use_intensity, historyDate);

            intens_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    gSettings.edit().putBoolean("SHOW_INTENS_ON_HISTORY_ITEM", isChecked).apply();
                    if (isChecked) {
                        // Reloads from the original date, not from the date currently shown, so
                        // toggling resets any prev or next navigation.
                        historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, intensity_id);
                    } else {
                        historyDate = ScrollingActivity.static_dbh.getLastExrciseDate(date, exercise_id, "-1");
                    }
                    updateList(isChecked, historyDate);
                }
            });

            View.OnClickListener prevDateClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dateBefore = textViewPreviousDate.getTag().toString();
                    updateList(use_intensity, dateBefore);
                }
            };

            View.OnClickListener nextDateClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String dateNext = textViewNextDate.getTag().toString();
                    updateList(use_intensity, dateNext);
                }
            };
            View.OnClickListener purchaseModalClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseModalFragment purchase_frag = PurchaseModalFragment.newInstance(ScrollingActivity.display_width);
                    purchase_frag.show(ScrollingActivity.fm, "Purchase");
                }
            };
            // Date navigation is only available after purchase; otherwise show the purchase dialog

            if(ScrollingActivity.checkPurcashe()) {

                history_prev_image.setOnClickListener(prevDateClick);
                textViewPreviousDate.setOnClickListener(prevDateClick);
                history_next_image.setOnClickListener(nextDateClick);
                textViewNextDate.setOnClickListener(nextDateClick);
            }else {
                history_prev_image.setOnClickListener(purchaseModalClick);
                textViewPreviousDate.setOnClickListener(purchaseModalClick);
                history_next_image.setOnClickListener(purchaseModalClick);
                textViewNextDate.setOnClickListener(purchaseModalClick);
            }

        }


        private void updateList(boolean use_intensity, String historyDate) {
            if (use_intensity) {
                this.historyDate = historyDate;
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, intensity_id);
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate,exercise_id,intensity_id);

            } else {
                this.historyDate = historyDate;
                lastDate = ScrollingActivity.static_dbh.getLastExrciseDate(historyDate, exercise_id, "-1");
                nextDate = ScrollingActivity.static_dbh.getNextExerciseDate(historyDate, exercise_id, "-1");
            }
            textViewPreviousDate.setText(getNormalDate(lastDate));
            textViewPreviousDate.setTag(lastDate);
            // Hides the next link when the next date is today or later.
            if(checkDateOnFuture(nextDate)){
                textViewNextDate.setVisibility(View.GONE);
                history_next_image.setVisibility(View.GONE);
            }else{
                textViewNextDate.setVisibility(View.VISIBLE);
                history_next_image.setVisibility(View.VISIBLE);
            }

            // lastDate must be non-null. An empty string means there is no earlier session, so the
            // previous link is hidden.
            if(lastDate.equals("")){
                textViewPreviousDate.setVisibility(View.GONE);
                history_prev_image.setVisibility(View.GONE);
            }else{
                textViewPreviousDate.setVisibility(View.VISIBLE);
                history_prev_image.setVisibility(View.VISIBLE);
            }

            // This block sets the next link's visibility again after the future-date check above,
            // so its outcome is what is shown. The link is hidden and its text cleared when the
            // next date equals the displayed one.
            if (nextDate.equals(historyDate)) {
                textViewNextDate.setText("");
                textViewNextDate.setVisibility(View.GONE);
                history_next_image.setVisibility(View.GONE);
            } else {
                textViewNextDate.setText(getNormalDate(nextDate));
                textViewNextDate.setVisibility(View.VISIBLE);
                history_next_image.setVisibility(View.VISIBLE);
            }
            textViewNextDate.setTag(nextDate);

            ArrayList<PodhodHistoryItem> al = getData(intensity_id, exercise_id, historyDate, use_intensity);
            String main_comment = "";
            // With an empty list, the comment view keeps whatever visibility and text it had
            // before.
            if(al.size() > 0) {
                // calendar.comment is the same for every row of one session, so the first item's
                // value stands for the whole date.
                main_comment = al.get(0).main_comment;
                if (main_comment.isEmpty()){
                    history_main_comment.setVisibility(View.GONE);
                }else{
                    history_main_comment.setVisibility(View.VISIBLE);
                    history_main_comment.setText(main_comment);
                }
            }

            colorMap = new HashSet<>();
            intensMap = new HashSet<>();
            Boolean multiPodhodColors = false;
            if (al.size() > 0) {
                for (int i = 0; i < al.size(); i++) {
                    colorMap.add(al.get(i).int_color);
                    intensMap.add(al.get(i).intens);
                }
            }
            // setTitle must run before the adapter is built, because it may replace pm with the
            // value for this date, and that pm is handed to PodhodHistoryAdapter.
            setTitle(intensMap);

            // More than one distinct colour means rows on this date have different intensities,
            // and the adapter is told so it can colour them apart.
            if (colorMap.size() > 1) {
                multiPodhodColors = true;
            }
            listView.setAdapter(new PodhodHistoryAdapter(mctx, al, type,  pm, calendar_id, intensity_id, exercise_id, multiPodhodColors));
            lv_set_height(listView);

            // The column header row is hidden when there are no sets for the date.
            if (listView.getCount() < 1) {
                middle_title.setVisibility(View.GONE);
            } else {
                middle_title.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Returns true when dateToCheck ("yyyy-MM-dd") is today or later. An empty string returns
         * false.
         */
        private boolean checkDateOnFuture(String dateToCheck) {
            boolean checkDate = false;
            if(!dateToCheck.isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                Date trainingDate = sdf.parse(dateToCheck, new ParsePosition(0));
                Date currentDate = Calendar.getInstance().getTime();
                c.setTime(trainingDate);
                // Today is formatted and parsed back so the time of day is dropped. Without this,
                // a session dated today would compare as before now and equals would never match.
                String date2 = new SimpleDateFormat("yyyy-MM-dd").format(currentDate);
                Date curDate = sdf.parse((date2), new ParsePosition(0));
                if (trainingDate.after(curDate) || trainingDate.equals(curDate)) {
                    checkDate = true;
                }
            }
            return checkDate;
        }

        private ArrayList<PodhodHistoryItem> getData(String intens, String ex, String d, boolean use_intensity) {
            ArrayList<PodhodHistoryItem> alpool = new ArrayList<>();
            // The database is opened here and closed at the end of this method. The cursors must
            // be read before db.close().
            DataBaseHelper dbh = new DataBaseHelper(mctx);
            SQLiteDatabase db = dbh.getWritableDatabase();
            // SQLite lets the bare calendar._id column come from the row holding
            // MAX(DATE(training_date)), so the subquery picks the latest session strictly before d
            // for this exercise and intensity. This query always filters by intensity, even when
            // use_intensity is false.
            Cursor paramCursor = db.rawQuery("SELECT MAX(podhod.podhod_pm) AS MAXIMUM, MIN(podhod.podhod_pm) AS MINIMUM FROM calendar " +
                            "JOIN podhod ON podhod.calendar_id = calendar._id " +
                            "WHERE calendar._id = (SELECT cal_id FROM (SELECT MAX(DATE(training_date) ) " +
                            "AS last_date, calendar._id AS cal_id FROM calendar " +
                            "WHERE DATE(training_date) < DATE(?) " +
                            "AND intensity_id = ? " +
                            "AND exercise_id = ?))"
                    , new String[]{d, intens, ex});
            // An aggregate without GROUP BY always returns one row, so rowCount is 1 even with no
            // match. The MAX and MIN are then NULL and both fall back to 0.
            int rowCount = paramCursor.getCount();
            double pm_max = 0;
            double pm_min = 0;
            if (rowCount > 0) {
                paramCursor.moveToNext();
                pm_max = (!paramCursor.isNull(0)) ? paramCursor.getDouble(0) : 0;
                pm_min = (!paramCursor.isNull(1)) ? paramCursor.getDouble(1) : 0;
            }
            Cursor showCursor;
            // With use_intensity, only sets of this intensity are listed. Otherwise every set of
            // the exercise on that date is listed, whatever its intensity. The column order must
            // match the getters below.
            if (use_intensity) {
                showCursor = db.rawQuery("SELECT podhod._id, podhod.kg, podhod.povtor, podhod.km, podhod.time, podhod.podhod_pm, podhod.work, maxpm.pm_max, maxpm.pod_id, calendar.intensity_id, intensity.colour_int, podhod.comment, calendar.comment " +
                                "FROM calendar " +
                                "JOIN podhod ON podhod.calendar_id = calendar._id " +
                                "LEFT JOIN maxpm ON podhod.exercise_id = maxpm.ex_id " +
                                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                                "WHERE calendar.exercise_id = ? " +
                                "AND calendar.intensity_id = ? " +
                                "AND DATE(calendar.training_date) =  DATE(?)"

                        , new String[]{ex, intens, d});
            } else {
                showCursor = db.rawQuery("SELECT podhod._id, podhod.kg, podhod.povtor, podhod.km, podhod.time, podhod.podhod_pm, podhod.work, maxpm.pm_max, maxpm.pod_id, calendar.intensity_id, intensity.colour_int, podhod.comment, calendar.comment " +
                                "FROM calendar " +
                                "JOIN podhod ON podhod.calendar_id = calendar._id " +
                                "LEFT JOIN maxpm ON podhod.exercise_id = maxpm.ex_id " +
                                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                                "WHERE calendar.exercise_id = ? " +
                                "AND DATE(calendar.training_date) = DATE(?)"
                        , new String[]{ex, d});
            }
            for (int i = 0; i < showCursor.getCount(); i++) {
                showCursor.moveToNext();
                String _id = showCursor.getString(0);
                double cur_kg = showCursor.getDouble(1);
                int cur_povtor = showCursor.getInt(2);
                double distance = showCursor.getDouble(3);
                double time = showCursor.getDouble(4);
                double podhod_pm = showCursor.getDouble(5);
                int work = showCursor.getInt(6);
                double max_pm = showCursor.getDouble(7);
                String PR_id = showCursor.getString(8);
                String intens_id = showCursor.getString(9);
                // Sets whose session has no matching intensity row are shown in grey "#d3d3d3".
                String int_color = (!showCursor.isNull(10)) ? showCursor.getString(10) : "#d3d3d3";
                String comment = (!showCursor.isNull(11)) ? showCursor.getString(11) : "";
                String main_comment = (!showCursor.isNull(12)) ? showCursor.getString(12) : "";
                // Every item carries the same pm_min and pm_max from the previous session.
                alpool.add(new PodhodHistoryItem(_id, cur_kg, cur_povtor,
                        distance, time, podhod_pm,
                        work, max_pm, pm_min, pm_max, PR_id, intens_id, int_color, comment, main_comment));
            }
            showCursor.close();
            db.close();
            return alpool;
        }

        void setTitle(HashSet s) {
            String html = "";
            String titleDate;
            // An empty historyDate means nothing earlier exists. titleDate "0" then marks that the
            // pm lookup below is skipped.
            if (historyDate.isEmpty()) {
                date_title.setText(getString(R.string.no_previous));
                titleDate = "0";
            } else {
                titleDate = historyDate;
                date_title.setText(getNormalDate(titleDate));
            }
            DataBaseHelper dbh = new DataBaseHelper(mctx);
            SQLiteDatabase db = dbh.getWritableDatabase();
            Cursor intensCursor;
            SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            // HashSet order is unspecified, so the order of intensity names in the title can vary
            // between loads.
            Iterator i = s.iterator();
            while (i.hasNext()) {
                String intens = String.valueOf(i.next());
                // Intensity "0" has no row to look up and is shown as a grey "none".
                if (intens.equals("0")) {
                    if (html.isEmpty()) {
                        html = html + "<font color=" + "#d3d3d3" + ">" + getString(R.string.none).toLowerCase() + "</font>";
                    } else {
                        html = html + ", <font color=" + "#d3d3d3" + ">" + getString(R.string.none).toLowerCase() + "</font>";
                    }
                } else {
                    intensCursor = db.rawQuery("SELECT name_int_ru, name_int_en, colour_int FROM intensity WHERE _id = ?", new String[]{intens});
                    if (intensCursor.getCount() > 0) {
                        intensCursor.moveToFirst();
                        // Only "ru" selects the Russian name. Any other language setting uses the
                        // English column.
                        String lang = gSettings.getString("SELECTED_LANGUAGE", "en");
                        if (lang.toLowerCase().equals("ru")) {
                            if (html.isEmpty()) {
                                // colour_int is inserted unquoted as the font colour attribute for
                                // Html.fromHtml.
                                html = html + "<font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(0).toLowerCase() + "</font>";
                            } else {
                                html = html + ", <font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(0).toLowerCase() + "</font>";
                            }
                        } else {
                            if (html.isEmpty()) {
                                html = html + "<font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(1).toLowerCase() + "</font>";
                            } else {
                                html = html + ", <font color=" + intensCursor.getString(2) + ">" + intensCursor.getString(1).toLowerCase() + "</font>";
                            }
                        }
                    }
                    intensCursor.close();
                }
            }
            if (!titleDate.equals("0")) {
                // As above, SQLite takes _id and pm from the row with the latest date_pm on or
                // before titleDate, so the cursor holds at most one row.
                Cursor paramCursor = db.rawQuery("SELECT _id, exercise_id, MAX(date_pm), pm FROM pm " +
                                "WHERE DATE(date_pm) <= DATE(?) " +
                                "AND exercise_id = ? ORDER BY pm DESC"
                        , new String[]{titleDate, exercise_id});
                // moveToFirst on every pass reads the same single row. A NULL pm becomes "0".
                for (int j = 0; j < paramCursor.getCount(); j++) {
                    paramCursor.moveToFirst();
                    pm = (!paramCursor.isNull(3)) ? paramCursor.getString(3) : "0";
                }
                paramCursor.close();
            }
            db.close();
            history_intens_title.setText(Html.fromHtml(html));
        }
    }


}
