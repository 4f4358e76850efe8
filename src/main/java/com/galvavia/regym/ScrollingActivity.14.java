package com.galvavia.regym;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import com.galvavia.regym.Fragments.CommentWindow;
import com.github.mikephil.charting.charts.LineChart;
import java.util.Objects;

/**
 * Holds three day-summary dialogs that share the fragment_tonnage layout. They differ only in
 * title, query, value suffix and the code each writes to PODHOD_SHOW_ON_GRAPH_INT.
 */
public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {
    /**
     * The dialogs size themselves from this width, so it must be assigned before any of them is
     * shown.
     */
    static int display_width;
    /**
     * FragmentPodhod clears this chart whenever its work-set switch changes, so it must be
     * assigned before that dialog is used.
     */
    static LineChart line_chart;
    public static Context mctx;

    /**
     * Lists each exercise of one training day with its number of sets. Its graph code is 5.
     */
    public static class FragmentPodhod extends DialogFragment {
        ListView listView;
        Context mctx;
        ConstraintLayout dialog_layout;
        TextView title;
        Switch p_work;
        Switch p_show;

        /**
         * mctx is set only here and is not stored in the arguments bundle, so an instance made any
         * other way has a null mctx.
         */
        public static FragmentPodhod newInstance(String selectedDate, Context mctx) {
            FragmentPodhod fragment = new FragmentPodhod();
            Bundle args = new Bundle();
            args.putString("date", selectedDate);
            fragment.setArguments(args);
            fragment.mctx = mctx;
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // onStart runs after onViewCreated, so this HIDDEN mode replaces the VISIBLE mode
                // set there before the dialog is shown.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tonnage, container);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = view.findViewById(R.id.pref_restore_listView);
            title = view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_podhod);
            p_work = view.findViewById(R.id.p_work);
            p_show = view.findViewById(R.id.p_show);
            dialog_layout = view.findViewById(R.id.dialog_layout);

            // The dialog is fixed at 90% of the display, e.g. 1080 px gives (int) 972.0 = 972 px,
            // since min and max width are both set.
            int width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(width);
            dialog_layout.setMaxWidth(width);

            final String o_date;
            // With no arguments the date is null. With arguments lacking "date" it is "0". Either
            // is bound to DATE(?).
            if (getArguments() != null) {
                o_date = getArguments().getString("date", "0");
            } else {
                o_date = null;
            }

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            // Both switches are restored before their listeners are attached, so restoring them
            // writes no preference and triggers no refresh.
            if (gSettings.getBoolean("WORK_SHOW_PODHOD", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // The graph switch reads as checked only when the graph is on and the shared code is
            // this dialog's own value. A code left by another dialog leaves it unchecked.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 5) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final String q_w1; // To Work Set
            final String q_w0; // To All Set
            // Any case of "ru" selects Russian exercise names. Everything else, including the "EN"
            // default, selects English.
            if (gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase().equals("ru")) {
                // Counts sets per exercise for the day, work sets only. The inner join on podhod
                // drops exercises with no sets. The LEFT JOIN keeps exercises without an
                // intensity, whose cl is then NULL. Two calendar rows for the same exercise merge
                // into one row, and which of their positions drives the ordering is unspecified in
                // SQLite.
                q_w1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                // Same as q_w1 without the podhod.work filter, so every set is counted. All four
                // queries keep the aliases en, es and cl, so one adapter call serves whichever is
                // chosen.
                q_w0 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            } else {
                q_w1 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                q_w0 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "count(podhod._id) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            }

            // The work-set switch state and the query always follow the same preference,
            // WORK_SHOW_PODHOD.
            String query = gSettings.getBoolean("WORK_SHOW_PODHOD", false)
                    ? q_w1
                    : q_w0;

            // Counts have no unit, so the suffix is empty.
            listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String query;
                    SharedPreferences.Editor editor = gSettings.edit();
                    if (isChecked) {
                        editor.putBoolean("WORK_SHOW_PODHOD", true);
                        query = q_w1;
                    } else {
                        editor.putBoolean("WORK_SHOW_PODHOD", false);
                        query = q_w0;
                    }
                    // apply() changes the in-memory values at once, so reads made right after
                    // already see the new value while the disk write runs in the background.
                    editor.apply();
                    listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));
                    // Only this dialog clears the chart before refreshing.
                    line_chart.clear();
                    tonnage_refresh(mctx);
                }
            });

            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
                    if (isChecked) {
                        // All three dialogs share this one key, so checking here replaces another
                        // dialog's code. PODHOD_SHOW_GRAPH is not touched, so the switch reopens
                        // checked only if that flag is already true.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 5);
                    } else {
                        // Unchecking can only follow a checked state, which required this dialog's
                        // code, so it clears only that code.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();
                    tonnage_refresh(mctx);
                }
            });

        }
    }

    /**
     * Lists each exercise of one training day with its total repetitions. Its graph code is 4.
     */
    public static class FragmentPovtor extends DialogFragment {
        private ListView listView;
        private Context mctx;
        private ConstraintLayout dialog_layout;
        private TextView title;
        private Switch p_work;
        private Switch p_show;

        /**
         * mctx is set only here and is not stored in the arguments bundle.
         */
        public static FragmentPovtor newInstance(String selectedDate, Context mctx) {
            FragmentPovtor fragment = new FragmentPovtor();
            Bundle args = new Bundle();
            args.putString("date", selectedDate);
            fragment.setArguments(args);
            fragment.mctx = mctx;
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Runs after onViewCreated, so this HIDDEN mode wins over the VISIBLE one set
                // there.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tonnage, container);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = view.findViewById(R.id.pref_restore_listView);
            title = view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_povtor);
            p_work = view.findViewById(R.id.p_work);
            p_show = view.findViewById(R.id.p_show);
            dialog_layout = view.findViewById(R.id.dialog_layout);

            final String o_date;
            if (getArguments() != null) {
                o_date = getArguments().getString("date", "0");
            } else {
                o_date = null;
            }

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            if (gSettings.getBoolean("WORK_SHOW_POVTOR", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // Checked only when the graph is on and the shared code is 4.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 4) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final String q_w1; // To Work Set
            final String q_w0; // To All Set
            if (gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase().equals("ru")) {
                // Sums repetitions over the day's sets of each exercise, e.g. sets of 10, 8 and 6
                // give 24. With the work filter only sets marked work = 1 are summed.
                q_w1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                // Same sum over all sets, without the work filter.
                q_w0 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            } else {
                q_w1 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                q_w0 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "SUM(podhod.povtor) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?) " +
                        "GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            }

            // Controlled by WORK_SHOW_POVTOR, separate from the other dialogs' work-set flags.
            String query = gSettings.getBoolean("WORK_SHOW_POVTOR", false)
                    ? q_w1
                    : q_w0;

            // Repetitions have no unit, so the suffix is empty.
            listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String query;
                    SharedPreferences.Editor editor = gSettings.edit();
                    if (isChecked) {
                        editor.putBoolean("WORK_SHOW_POVTOR", true);
                        query = q_w1;
                    } else {
                        editor.putBoolean("WORK_SHOW_POVTOR", false);
                        query = q_w0;
                    }
                    editor.apply();

                    listView.setAdapter(getSCAdapter(getContext(), query, o_date, "", listView));
                    tonnage_refresh(mctx);
                }
            });

            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
                    if (isChecked) {
                        // Replaces any other dialog's code in the shared key.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 4);
                    } else {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();
                    tonnage_refresh(mctx);
                }
            });

            // Fixed at 90% of the display width, as in the other dialogs.
            int width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(width);
            dialog_layout.setMaxWidth(width);

        }
    }

    /**
     * Lists each exercise of one training day with its average set weight. Only exercises with
     * kind = 1 are included. Its graph code is 2.
     */
    public static class FragmentWeith extends DialogFragment {
        private ListView listView;
        private Context mctx;
        private ConstraintLayout dialog_layout;
        private TextView title;
        private Switch p_work;
        private Switch p_show;

        /**
         * mctx is set only here and is not stored in the arguments bundle.
         */
        public static FragmentWeith newInstance(String selectedDate, Context mctx) {
            FragmentWeith fragment = new FragmentWeith();
            Bundle args = new Bundle();
            args.putString("date", selectedDate);
            fragment.setArguments(args);
            fragment.mctx = mctx;
            return fragment;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Runs after onViewCreated, so this HIDDEN mode wins over the VISIBLE one set
                // there.
                Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_tonnage, container);
            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = view.findViewById(R.id.pref_restore_listView);
            title = view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_avg_ves);
            p_work = view.findViewById(R.id.p_work);
            p_show = view.findViewById(R.id.p_show);
            dialog_layout = view.findViewById(R.id.dialog_layout);

            final String o_date;
            if (getArguments() != null) {
                o_date = getArguments().getString("date", "0");
            } else {
                o_date = null;
            }

            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            if (gSettings.getBoolean("WORK_SHOW_WEITH", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // Checked only when the graph is on and the shared code is 2.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 2) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            final String q_w1; // To Work Set
            final String q_w0; // To All Set
            if (gSettings.getString("SELECTED_LANGUAGE", "EN").toLowerCase().toLowerCase().equals("ru")) {
                // Average weight per exercise. COUNT(podhod.kg) skips NULL weights, so sets of 60,
                // 70 and 80 give 210 / 3 = 70. If every weight is NULL, SQLite yields NULL for the
                // division. Rounded to two places. The work filter limits it to sets marked work =
                // 1.
                q_w1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                // Same average over all sets of kind-1 exercises, without the work filter.
                q_w0 = "SELECT exercise._id, exercise.exercise_name_ru AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            } else {
                q_w1 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND podhod.work = 1" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
                q_w0 = "SELECT exercise._id, exercise.exercise_name_en AS en, " +
                        "ROUND(SUM(podhod.kg) / COUNT(podhod.kg), 2) AS es, " +
                        "intensity.colour_int AS cl " +
                        "FROM calendar " +
                        "JOIN podhod ON calendar._id = podhod.calendar_id " +
                        "LEFT JOIN intensity ON intensity._id = calendar.intensity_id " +
                        "JOIN exercise ON exercise._id = calendar.exercise_id " +
                        "WHERE DATE(training_date) = DATE(?)" +
                        " AND exercise.kind = 1" +
                        " GROUP BY exercise._id " +
                        "ORDER BY calendar.position";
            }

            // Controlled by WORK_SHOW_WEITH, separate from the other dialogs' work-set flags.
            String query = gSettings.getBoolean("WORK_SHOW_WEITH", false)
                    ? q_w1
                    : q_w0;

            // Weights carry the lower-case kilogram suffix. Both adapter calls in this dialog must
            // pass it.
            listView.setAdapter(getSCAdapter(getContext(), query, o_date, getString(R.string.kg_low_case), listView));

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String query;
                    SharedPreferences.Editor editor = gSettings.edit();
                    if (isChecked) {
                        editor.putBoolean("WORK_SHOW_WEITH", true);
                        query = q_w1;
                    } else {
                        editor.putBoolean("WORK_SHOW_WEITH", false);
                        query = q_w0;
                    }
                    editor.apply();
                    listView.setAdapter(getSCAdapter(getContext(), query, o_date, getString(R.string.kg_low_case), listView));
                    tonnage_refresh(mctx);
                }
            });

            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();
                    if (isChecked) {
                        // Replaces any other dialog's code in the shared key.
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 2);
                    } else {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();
                    tonnage_refresh(mctx);
                }
            });

            // Fixed at 90% of the display width, as in the other dialogs.
            int width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(width);
            dialog_layout.setMaxWidth(width);

        }
    }

}
