package com.galvavia.regym;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.galvavia.regym.Fragments.CommentWindow;
import com.github.mikephil.charting.charts.LineChart;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class    ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {
    private static ViewPager pager;
    static int display_width;
    static int display_height;
    public static Context mctx;
    static String squeryDate;
    static List<CopyDayItem> copyDayItemListlist;
    static LineChart line_chart;
    SharedPreferences sharedPreferences;




    /**
     * This dialog copies the exercises from the COPY_DAY_FROM_DATE day to the COPY_DAY_DATE day.
     * The four switches keep their state in fields, and applyCopy passes those fields to copyDay.
     */
    public static class FragmentCopy extends DialogFragment {

        private Context context;
        boolean intensCheck = true;
        boolean podhodCheck = true;
        boolean copy_comment_ex = true;
        boolean copy_comment_podhod = true;
        int d1, d2;
        GridView gridView;
        DisplayMetrics metrics;
        int grid_height;


        /**
         * Only an empty Bundle goes through the arguments. The context, the grid values and
         * gridView are held in fields and passed to updateCalendarGrid after a paste.
         */
        public static FragmentCopy newInstance(Context mctx, int a, int b, DisplayMetrics metrics,int gh, GridView gridView) {
            FragmentCopy f = new FragmentCopy();
            Bundle args = new Bundle();
            f.setArguments(args);
            f.context = mctx;
            f.d1 = a;
            f.d2 = b;
            f.metrics = metrics;
            f.grid_height = gh;
            f.gridView = gridView;
            return f;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                // onStart runs after onViewCreated, so this HIDDEN mode replaces the VISIBLE mode
                // set there, and the keyboard stays closed when the dialog opens.
                Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_copy_day, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final ListView listView = (android.widget.ListView) view.findViewById(R.id.fragment_copy_day_listView);
            final Switch s_intens = (Switch) view.findViewById(R.id.fragment_copy_intens_switch);
            final Switch s_podhod = (Switch) view.findViewById(R.id.fragment_copy_podhod_switch);
            final Switch s_comment_ex = (Switch) view.findViewById(R.id.fragment_copy_comment_ex_switch);
            final Switch s_comment_podhod = (Switch) view.findViewById(R.id.fragment_copy_comment_podhod_switch);

            s_intens.setChecked(intensCheck);
            s_podhod.setChecked(podhodCheck);
            s_comment_ex.setChecked(copy_comment_ex);
            s_comment_podhod.setChecked(copy_comment_podhod);


            ConstraintLayout dialog_layout = (ConstraintLayout) view.findViewById(R.id.dialog_layout);
            TextView tv_cancel = (TextView) view.findViewById(R.id.fragment_copy_podhod_cancel);
            final TextView tv_save = (TextView) view.findViewById(R.id.fragment_copy_podhod_save);
            final TextView subtitle = (TextView) view.findViewById(R.id.fragment_copy_subtitle);
            final TextView ads_notify = (TextView) view.findViewById(R.id.ads_notify);

            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);



            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            final String DATE_COPY = sharedPreferences.getString("COPY_DAY_FROM_DATE", "");
            final String DATE_PASTE = sharedPreferences.getString("COPY_DAY_DATE", "");
            // Locale is used only for the output format, so day and month names follow the chosen
            // language. Input dates always use yyyy-MM-dd.
            final String lang = sharedPreferences.getString("SELECTED_LANGUAGE", "EN").toLowerCase();
            final Locale locale = new Locale(lang.toLowerCase());

            SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            SimpleDateFormat sdfOut = new SimpleDateFormat("EE dd MMM", locale);
            Calendar calendar = Calendar.getInstance();
            Date date1;

            // With a ParsePosition, a string that can't be parsed returns null instead of
            // throwing. The calendar then keeps its current value. For an empty copy date that is
            // today; for an empty paste date it is the copy date.
            date1 = sdfIn.parse(DATE_COPY, new ParsePosition(0));
            if (date1 != null) {
                calendar.setTime(date1);
            }
            String d1_result = sdfOut.format(calendar.getTime());
            date1 = sdfIn.parse(DATE_PASTE, new ParsePosition(0));
            if (date1 != null) {
                calendar.setTime(date1);
            }
            String d2_result = sdfOut.format(calendar.getTime());

            subtitle.setText(d1_result + " -> " + d2_result);
            copyDayItemListlist = (getCopyDayItems(DATE_COPY, context));
            CopyDayAdapter copyDayAdapter = new CopyDayAdapter(context, copyDayItemListlist);
            listView.setAdapter(copyDayAdapter);

            // The dialog width is fixed at 90% of the screen, for example 972 px on a 1080 px wide
            // display. Its height is limited to 80%.
            int dialog_lay_width = (int) (display_width * 0.9);
            int dialog_lay_max_height = (int) (display_height * 0.8);

            dialog_layout.setMinWidth(dialog_lay_width);
            dialog_layout.setMaxWidth(dialog_lay_width);
            dialog_layout.setMaxHeight(dialog_lay_max_height);

            // List height: 34dp per item, at most 4 items visible
            final int N = 4;
            int count = listView.getCount();
            // Only up to N rows count toward the list height. At density 2.0 each row is round(34
            // * 2.0) = 68 px, so 4 or more items give 272 px. An empty list gives a height of 0.
            count = (count > N? N: count);
            float px = 34F* context.getResources().getDisplayMetrics().density;

            int totalHeight = Math.round(px) * count;

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            int dialog_list_max_height = (int) (display_height * 0.4);
            // The height is also capped at 40% of the screen. For example, on a 600 px tall
            // display, 272 px is cut to 240 px.
            if (totalHeight > dialog_list_max_height) {
                params.height = dialog_list_max_height;
            } else {
                params.height = totalHeight;
            }
            listView.setLayoutParams(params);


            s_intens.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    intensCheck = b;
                }
            });

            s_podhod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    podhodCheck = b;
                }
            });


            s_comment_ex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    copy_comment_ex = b;
                }
            });


            s_comment_podhod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    copy_comment_podhod = b;
                }
            });




            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel clears both date keys, so the pending copy is dropped as well as the
                    // dialog.
                    sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
                    sharedPreferences.edit().putString("COPY_DAY_FROM_DATE", "").apply();
                    dismiss();
                }
            });



            // Without a purchase, the save label opens PurchaseActivity and the ads notice is
            // shown.
            if (!checkPurcashe()) {
                ads_notify.setVisibility(View.VISIBLE);
                tv_save.setText(getString(R.string.activate));
            } else {
                ads_notify.setVisibility(View.GONE);
                tv_save.setText(getString(R.string.paste));
            }




            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // Purchase status is checked again at click time, so the action can differ
                    // from the label that was set when the dialog was built.
                    if(checkPurcashe()) {
                        // This disables the dialog's root view, which is the outer view parameter,
                        // not the clicked label.
                        view.setEnabled(false);
                        applyCopy(sharedPreferences, DATE_COPY, DATE_PASTE);
                    } else {
                        view.setEnabled(false);
                        Intent intent = new Intent(context, PurchaseActivity.class);
                        startActivity(intent);
                    }

                }
            });

        }

        void applyCopy(SharedPreferences sharedPreferences, String DATE_COPY, String DATE_PASTE) {
            // Both date keys are cleared before the copy runs, so the pending copy request is
            // consumed even if the dialog doesn't reach dismiss.
            sharedPreferences.edit().putString("COPY_DAY_DATE", "").apply();
            sharedPreferences.edit().putString("COPY_DAY_FROM_DATE", "").apply();
            copyDay(DATE_COPY, DATE_PASTE, intensCheck, podhodCheck, copy_comment_ex, copy_comment_podhod, context);
            CalendarTopFragment.updateCalendarGrid(context, d1, d2, metrics, grid_height, gridView);
            PagerAdapter adapter = pager.getAdapter();
            int pagerCur = pager.getCurrentItem();
            // Setting the same adapter again makes the pager rebuild its pages so they show the
            // pasted data. setAdapter moves the pager back to page 0, so the current index is
            // saved first and restored on the next line.
            pager.setAdapter(adapter);
            pager.setCurrentItem(pagerCur);
            tonnage_refresh(context);
            // This dismisses even if the host has already saved its state, where plain dismiss
            // would throw.
            dismissAllowingStateLoss();
        }


        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
        }


    }


    /**
     * check is 1 when the row is selected in the copy list. Any other value means it is not
     * selected.
     */
    static class CopyDayItem {

        String cal_id;
        String ex_id;
        String ex_name_ru;
        String ex_name_en;
        int intens_id;
        int work;
        int check;

        CopyDayItem(String cal_id, String ex_id, String ex_name_ru, String ex_name_en, int intens_id, int work, int check) {
            this.cal_id = cal_id;
            this.ex_id = ex_id;
            this.ex_name_ru = ex_name_ru;
            this.ex_name_en = ex_name_en;
            this.intens_id = intens_id;
            this.work = work;
            this.check = check;
        }

    }




    /**
     * This adapter binds CopyDayItem rows to checkboxes and writes each toggle back to
     * copyDayItemListlist.
     */
    public static class CopyDayAdapter extends ArrayAdapter<CopyDayItem> {
        Context mctx;
        private CopyDayAdapter(Context context, List<ScrollingActivity.CopyDayItem> users) {
            super(context, R.layout.training_item, users);
            mctx = context;
        }

        @NonNull
        @Override
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ScrollingActivity.CopyDayItem cDi = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mctx).inflate(R.layout.fragment_copy_day_item, null);
            }
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.check_box_copy);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mctx);
            String lang = sharedPreferences.getString("SELECTED_LANGUAGE", "en");

            // Only the exact value "en" selects English names. Every other stored value, including
            // "EN", shows the Russian name.
            if (lang.equals("en")) {
                cb.setText(cDi.ex_name_en);
            } else {
                cb.setText(cDi.ex_name_ru);
            }

            // The check state is read from the static list, which is the same list this adapter
            // was built with. A recycled row must have its box set on every bind, or it would show
            // the previous item's state.
            if (copyDayItemListlist.get(position).check == 1) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cb.isChecked()) {

                        ScrollingActivity.CopyDayItem cDiNew = copyDayItemListlist.get(position);
                        // The item is changed in place. The following set puts the same object
                        // back, and notifyDataSetChanged redraws the rows from the list.
                        cDiNew.check = 1;

                        copyDayItemListlist.set(position, cDiNew);
                        notifyDataSetChanged();

                    } else {
                        ScrollingActivity.CopyDayItem cDiNew = copyDayItemListlist.get(position);
                        cDiNew.check = 0;
                        copyDayItemListlist.set(position, cDiNew);
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }
    }



    /**
     * This dialog lists per-exercise intensity for the given date. It also toggles the
     * work-sets-only filter and the graph display mode.
     */
    public static class FragmentIntens extends DialogFragment {

        private ConstraintLayout dialog_layout;
        private Context mctx;
        private ListView listView;
        private TextView title;
        private Switch p_work;
        private Switch p_show;


        public static FragmentIntens newInstance(String date, Context mctx) {
            FragmentIntens f = new FragmentIntens();
            Bundle args = new Bundle();
            args.putString("date", date);
            f.setArguments(args);
            f.mctx = mctx;
            return f;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                Window window = dialog.getWindow();
                Objects.requireNonNull(window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tonnage, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            listView = (ListView) view.findViewById(R.id.pref_restore_listView);
            title = (TextView) view.findViewById(R.id.pref_restore_title);
            title.setText(R.string.info_intensivity);
            p_work = (Switch) view.findViewById(R.id.p_work);
            p_show = (Switch) view.findViewById(R.id.p_show);



            dialog_layout = (ConstraintLayout) view.findViewById(R.id.dialog_layout);


            int dialog_lay_width = (int) (display_width * 0.9);

            dialog_layout.setMinWidth(dialog_lay_width);
            dialog_layout.setMaxWidth(dialog_lay_width);
            String date = null;

            if (getArguments() != null) {
                // The date is null when there are no arguments, and "0" when the key is missing.
                date = getArguments().getString("date", "0");
            }






            final SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);

            if (gSettings.getBoolean("WORK_SHOW_INTENS", false)) {
                p_work.setChecked(true);
            } else {
                p_work.setChecked(false);
            }

            // The switch shows as on only when graph display is enabled and the mode value is 3.
            // The listener below writes only the mode value, either 3 or 0.
            if (gSettings.getBoolean("PODHOD_SHOW_GRAPH", false) && gSettings.getInt("PODHOD_SHOW_ON_GRAPH_INT", 0) == 3) {
                p_show.setChecked(true);
            } else {
                p_show.setChecked(false);
            }


            Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(getResources().getDrawable(R.drawable.background_with_corners));
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            String selectQuery;
            String lang = gSettings.getString("SELECTED_LANGUAGE", "EN");
            final String finalDate = date;

            final String q1;
            final String q2;

            // The language is lowercased here, so both "RU" and "ru" select Russian exercise
            // names. Every other value selects English names.
            if (lang.toLowerCase().equals("ru")) {
                // Intensity is the rep-weighted mean weight as a percent of pm, rounded to one
                // decimal. Only pm rows dated on or before the training day, with a non-empty pm,
                // pass the WHERE clause. That means exercises without such a row are left out
                // despite the LEFT JOIN.
                q1 = "SELECT exercise._id, exercise.exercise_name_ru AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' AND podhod.work = 1 GROUP BY exercise._id";
                q2 = "SELECT exercise._id, exercise.exercise_name_ru AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' GROUP BY exercise._id";
            } else {
                q1 = "SELECT exercise._id, exercise.exercise_name_en AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' AND podhod.work = 1 GROUP BY exercise._id";
                q2 = "SELECT exercise._id, exercise.exercise_name_en AS en, ROUND(SUM(kg * povtor) / SUM(povtor) / pm.pm * 100, 1) AS es, intensity.colour_int AS cl FROM podhod JOIN calendar ON calendar._id = podhod.calendar_id" +
                        " LEFT JOIN PM ON calendar.exercise_id = pm.exercise_id LEFT JOIN exercise ON exercise._id = calendar.exercise_id" +
                        " LEFT JOIN intensity ON intensity._id = calendar.intensity_id WHERE DATE(calendar.training_date) = DATE(?) AND DATE(pm.date_pm) <= DATE(calendar.training_date) " +
                        " AND pm.pm NOT NULL AND pm.pm <> '' GROUP BY exercise._id";
            }

            // q1 counts only sets with podhod.work = 1, while q2 counts all sets. The stored
            // preference decides which query is used on open.
            if (gSettings.getBoolean("WORK_SHOW_INTENS", false)) {
                selectQuery = q1;
            } else {
                selectQuery = q2;

            }

            final DashAdapter adapter = getSCAdapter(getContext(), selectQuery, date, "%", listView);
            listView.setAdapter(adapter);

            p_work.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SharedPreferences.Editor editor = gSettings.edit();
                    String newQuery;
                    if (checked) {
                        editor.putBoolean("WORK_SHOW_INTENS", true);
                        newQuery = q1;
                    } else {
                        editor.putBoolean("WORK_SHOW_INTENS", false);
                        newQuery = q2;
                    }
                    editor.apply();

                    // The list is rebuilt with the query chosen by the new switch state. The chart
                    // is cleared before the tonnage refresh so it is redrawn from the new setting.
                    DashAdapter clistCalendarAdapter1 = getSCAdapter(getContext(), newQuery, finalDate, "%", listView);
                    listView.setAdapter(clistCalendarAdapter1);
                    line_chart.clear();
                    tonnage_refresh(mctx);
                }
            });


            p_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mctx).edit();

                    if (checked) {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 3);
                    } else {
                        editor.putInt("PODHOD_SHOW_ON_GRAPH_INT", 0);
                    }
                    editor.apply();

                    line_chart.clear();
                    tonnage_refresh(mctx);
                }
            });
        }

    }



   /**
    * This is one row of the tonnage and intensity list. color is a string that Color.parseColor
    * accepts, or an empty or transparent value for no tint.
    */
   static class DashItem {
        String id;
        String name;
        String value;
        String postfix;
        String color;

        DashItem(String id, String name, String value, String postfix, String color) {
            this.id = id;
            this.name = name;
            this.value = value;
            this.postfix = postfix;
            this.color = color;
        }

   }

   public static class DashAdapter extends ArrayAdapter<ScrollingActivity.DashItem> {
        Context mctx;
        private DashAdapter(Context context, List<ScrollingActivity.DashItem> users) {
            super(context, R.layout.training_item, users);
            mctx = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ScrollingActivity.DashItem dI = getItem(position);
            String color = "";

            if (convertView == null) {
                convertView = LayoutInflater.from(mctx).inflate(R.layout.fragment_tonnage_item, null);
            }
            TextView num = (TextView) convertView.findViewById(R.id.fr_tonnage_name);
            TextView sum = (TextView) convertView.findViewById(R.id.fr_tonnage_value);
            TextView sub = (TextView) convertView.findViewById(R.id.fr_tonnage_kg);
            num.setText(dI.name);
            sum.setText(dI.value);
            sub.setText(dI.postfix);

            color = dI.color;
            // A fully transparent colour or an empty string leaves the text colours as they were.
            // Color.parseColor runs only on other values.
            if ((!dI.color.equals("#00000000")) && (!color.equals("")) && (!color.isEmpty())) {
                num.setTextColor(Color.parseColor(color));
                sum.setTextColor(Color.parseColor(color));
                sub.setTextColor(Color.parseColor(color));
            }
            return convertView;
        }
    }




    /**
     * This dialog's button depends on whether squeryDate is before, the same as, or after today.
     */
    public static class TimerDialog extends DialogFragment {

        private Button button_startTimer;
        private Context mctx;

        public void hideButton() {
            SharedPreferences gSettings = PreferenceManager.getDefaultSharedPreferences(mctx);
            ParsePosition parsePosition = new  ParsePosition(   0   );
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Calendar calendar = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            parsePosition.setIndex(0);
            Date curDateDate = sdf.parse(squeryDate, parsePosition);

            if (curDateDate != null) {
                calendar2.setTime(curDateDate);
            }

            // Only the day of the year is compared, not the year. If squeryDate doesn't parse,
            // calendar2 stays at today, and neither branch changes the button.
            if (calendar.get(Calendar.DAY_OF_YEAR) > calendar2.get(Calendar.DAY_OF_YEAR)) {

                DataBaseHelper dbHelper = new DataBaseHelper(mctx);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor_t = db.rawQuery("SELECT date FROM training_time WHERE date = ?", new String[]{squeryDate});
                // For a past day that already has a training_time row and no running timer, the
                // button becomes a reset button. Otherwise it is hidden.
                if (cursor_t.getCount() > 0 && !gSettings.getBoolean("TIMER_STARTED", false)) {
                    button_startTimer.setText(getString(R.string.reset));
                    button_startTimer.setBackground(getResources().getDrawable(R.drawable.background_with_corners_grey));
                    button_startTimer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clearTimer();
                            button_startTimer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    button_startTimer.setVisibility(View.GONE);
                }
                // The cursor and database are closed only inside this branch, which is the only
                // place they are opened.
                cursor_t.close();
                db.close();
            }

            // A squeryDate later in the year than today always hides the button.
            if (calendar.get(Calendar.DAY_OF_YEAR) < calendar2.get(Calendar.DAY_OF_YEAR)) {
                button_startTimer.setVisibility(View.GONE);
            }
        }
    }


}
