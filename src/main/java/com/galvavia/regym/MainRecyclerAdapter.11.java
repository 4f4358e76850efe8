package com.galvavia.regym;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView adapter for the main screen. Each exercise row nests a ListView of sets, backed by
 * PodhodAdapter below.
 */
public class MainRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter {

    private Context ctx;

    /**
     * Binds one exercise's sets. The type is fixed per adapter instance, so every row of one list
     * shows and hides the same columns.
     */
    private class PodhodAdapter extends ArrayAdapter<PodhodItem> {
        String exercise_id, intensivity_id, calendar_id;
        int type;
        String pm;

        /**
         * Reloads the rows from the database with the ids kept at construction, then redraws. The
         * ids are stored only so this reload can rebuild the same list.
         */
        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            // The list is cleared before refilling so rows are not duplicated.
            clear();
            addAll(getDataPodhod(calendar_id, intensivity_id, exercise_id));
            notifyDataSetChanged();
        }

        private PodhodAdapter(Context context, List<PodhodItem> podhod, int type, String pm, String calendar_id, String intensivity_id, String exercise_id) {
            super(context, R.layout.main_podhod_item, podhod);
            this.type = type;
            this.pm = pm;
            this.calendar_id = calendar_id;
            this.intensivity_id = intensivity_id;
            this.exercise_id = exercise_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PodhodItem podhods = getItem(position);
            View root;
            if (convertView == null) {
                root = LayoutInflater.from(getContext()).inflate(R.layout.main_podhod_item, null);
            } else {
                root = convertView;
            }

            // The tag holds the set's database id, so a row view can be mapped back to its record.
            root.setTag(podhods.id);

            TextView pi_num = (TextView) root.findViewById(R.id.pi_num);
            TextView pi_field1 = (TextView) root.findViewById(R.id.pi_field1);
            TextView pi_field2 = (TextView) root.findViewById(R.id.pi_field2);
            TextView pi_pm = (TextView) root.findViewById(R.id.pi_pm);
            TextView pi_proc_pm = (TextView) root.findViewById(R.id.pi_proc_pm);
            ImageView tr_trophy = (ImageView) root.findViewById(R.id.tr_trophy);
            ImageView tr_arrow = (ImageView) root.findViewById(R.id.tr_arrow);
            TextView coommentTextView = (TextView) root.findViewById(R.id.coommentTextView);

            // A null or empty comment hides the comment line. A non-empty one shows it.
            if (podhods.comment != null && !podhods.comment.isEmpty()) {
                coommentTextView.setText(podhods.comment);
                coommentTextView.setVisibility(View.VISIBLE);
            } else {
                coommentTextView.setVisibility(View.GONE);
            }

            pi_num.setTextColor(Color.LTGRAY);
            pi_field1.setTextColor(Color.LTGRAY);
            pi_field2.setTextColor(Color.LTGRAY);
            pi_pm.setTextColor(Color.LTGRAY);
            pi_proc_pm.setTextColor(Color.LTGRAY);

            // Rows are numbered from 1, not from the 0-based position.
            pi_num.setText(String.valueOf(position + 1));

            String lab_1 = "";
            String lab_2 = "";

            switch (type) {
                // Weight mode shows weight, reps, the set's estimated PM and the weight as a
                // percent of the exercise PM.
                case 1: // Интенсивность
                    lab_1 = fmt(podhods.kg);
                    lab_2 = String.valueOf(podhods.povtor);
                    pi_pm.setText("~" + fmt(podhods.podhod_pm));
                    // A PM of "0" hides the percent column, which also avoids dividing by zero.
                    // For kg = 75 and pm = "120", 75 / 1.2 = 62.5, which rounds to 63 and shows
                    // "63%".
                    if (!this.pm.equals("0")) {
                        String podhod_proc_pm  = fmt(Math.round(Double.valueOf(podhods.kg)/(Double.valueOf(this.pm)/100)));
                        pi_proc_pm.setText(podhod_proc_pm + "%");
                        // This runs on every bind, so each time a row is redrawn its percent is
                        // written back to the database again.
                        saveProcPM(podhods.id, podhod_proc_pm);
                    } else {
                        pi_proc_pm.setVisibility(View.GONE);
                    }

                    // The up arrow is shown when this set beats the last maximum, and the down
                    // arrow when it falls below the last minimum. A last value of 0 means there is
                    // nothing to compare against, so no arrow is set. If both tests pass, the down
                    // arrow wins because it is applied second.
                    if (podhods.podhod_pm > podhods.last_maxpm  && podhods.last_maxpm > 0 ) {
                        tr_arrow.setImageResource(R.drawable.up_arrow);
                    }
                    if (podhods.podhod_pm < podhods.last_minpm && podhods.last_minpm > 0 ) {
                        tr_arrow.setImageResource(R.drawable.down_arrow);
                    }

                    break;
                case 2: // Повторы
                    lab_1 = String.valueOf(podhods.povtor);
                    pi_field1.setVisibility(View.VISIBLE);

                    pi_pm.setVisibility(View.GONE);
                    pi_field2.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);

                    break;
                case 3: // Время
                    lab_1 = fmt(podhods.time);
                    pi_field2.setVisibility(View.GONE);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
                case 4: // км + время
                    lab_1 = fmt(podhods.km);
                    lab_2 = fmt(podhods.time);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
                case 5: // повторы + время
                case 7: // повторы + время + паузы
                    lab_1 = String.valueOf(podhods.povtor);
                    lab_2 = fmt(podhods.time);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
                case 6: // время + пауза
                    lab_1 = fmt(podhods.time);
                    pi_field2.setVisibility(View.GONE);
                    pi_pm.setVisibility(View.GONE);
                    pi_proc_pm.setVisibility(View.GONE);
                    break;
            }
            pi_field1.setText(lab_1);
            pi_field2.setText(lab_2);

            // work == 1 gets the oval marker. Other rows clear the background explicitly, because
            // a reused convertView may still carry the oval.
            if (podhods.work == 1) {
                pi_num.setBackgroundResource(R.drawable.svg_oval);
            } else {
                pi_num.setBackground(null);
            }

            // The set whose id equals best_podhod_id gets the trophy and the accent color on every
            // text field.
            if (podhods.id.equals(podhods.best_podhod_id)) {
                tr_trophy.setImageResource(R.drawable.ic_trophy);
                tr_trophy.setVisibility(View.VISIBLE);

                pi_num.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_field1.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_field2.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_pm.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
                pi_proc_pm.setTextColor(ctx.getResources().getColor(R.color.gm_secondary_color));
            } else {
                // INVISIBLE rather than GONE keeps the trophy's space, so the columns stay aligned
                // across rows.
                tr_trophy.setVisibility(View.INVISIBLE);

                pi_num.setTextColor(Color.LTGRAY);
                pi_field1.setTextColor(Color.LTGRAY);
                pi_field2.setTextColor(Color.LTGRAY);
                pi_pm.setTextColor(Color.LTGRAY);
                pi_proc_pm.setTextColor(Color.LTGRAY);
            }

            return root;
        }

        /**
         * Stores the computed percent in calculated_pm of the podhod row with this _id. It opens
         * and closes its own database handle on each call.
         */
        void saveProcPM(String itemId, String percent) {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(ScrollingActivity.mctx);
            SQLiteDatabase database = dataBaseHelper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("calculated_pm", percent);
            database.update("podhod", contentValues, "_id=?", new String[]{itemId});
            database.close();
        }

    }

    /**
     * One set as read for the main list.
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

        PodhodItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work, double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String comment) {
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
     * Dialog that shows the sets of one date. It is a public static class so the framework can
     * recreate it without an enclosing adapter instance.
     */
    public static class FragmentHistoryItem extends DialogFragment {

        Context mctx;
        int type;
        TextView title_pm, title_proc_pm, title_ves, title_povtor;
        TextView history_intens_title, history_intens_t_switch, history_intens_t1;
        String date, exercise_id, calendar_id;
        Switch intens_show;
        String pm;



        /**
         * One set as read for the history dialog. It also carries the intensity name, its color
         * string and the day's comment.
         */
        class PodhodHistoryItem {
            String intens, int_color, id, comment, main_comment;
            double kg, km, time, podhod_pm, maxpm, last_minpm, last_maxpm;
            int povtor, work;

            String best_podhod_id; // для определения кубка

            PodhodHistoryItem(String id, double kg, int povtor, double km, double time, double podhod_pm, int work, double maxpm, double last_minpm, double last_maxpm, String best_podhod_id, String intens, String int_color, String comment, String main_comment) {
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
                this.intens = intens;
                this.int_color = int_color;
                this.comment = comment;
                this.main_comment = main_comment;
            }

        }

        /**
         * Binds the history sets. Besides the row views, getView also toggles the dialog's shared
         * header views (title_pm, title_ves and others). The headers therefore end up matching the
         * type, which is the same for every row.
         */
        class PodhodHistoryAdapter extends ArrayAdapter<PodhodHistoryItem> {
            int type;
            String pm;
            String history_date;
            boolean showColor;
            String exercise_id, intensivity_id, calendar_id;


            @Override
            public void notifyDataSetInvalidated() {
                super.notifyDataSetInvalidated();
            }

            private PodhodHistoryAdapter(Context context, List<PodhodHistoryItem> podhod, int type, String pm, String calendar_id, String intensivity_id, String exercise_id, boolean showColor) {
                super(context, R.layout.main_podhod_item, podhod);
                this.type = type;
                this.pm = pm;
                this.calendar_id = calendar_id;
                this.intensivity_id = intensivity_id;
                this.exercise_id = exercise_id;
                this.showColor = showColor;
            }

            @Override
            public View getView(int position, View covertView, ViewGroup parent) {

                PodhodHistoryItem podhods = getItem(position);

                View root;
                if (covertView == null) {
                    root = LayoutInflater.from(getContext()).inflate(R.layout.main_history_podhod_item, null);
                } else {
                    root = covertView;
                }
                root.setTag(podhods.id);

                TextView pi_num = (TextView) root.findViewById(R.id.pi_num);
                TextView pi_field1 = (TextView) root.findViewById(R.id.pi_field1);
                TextView pi_field2 = (TextView) root.findViewById(R.id.pi_field2);

                TextView podhod_comment = (TextView) root.findViewById(R.id.podhod_comment);
                TextView pi_pm = (TextView) root.findViewById(R.id.pi_pm);
                TextView pi_proc_pm = (TextView) root.findViewById(R.id.pi_proc_pm);

                ImageView tr_trophy = (ImageView) root.findViewById(R.id.tr_trophy);
                ImageView tr_arrow = (ImageView) root.findViewById(R.id.tr_arrow);

                LinearLayout intens_color = (LinearLayout) root.findViewById(R.id.intens_color);


                pi_num.setTextColor(Color.LTGRAY);
                pi_field1.setTextColor(Color.LTGRAY);
                pi_field2.setTextColor(Color.LTGRAY);
                pi_pm.setTextColor(Color.LTGRAY);
                pi_proc_pm.setTextColor(Color.LTGRAY);

                // показываем комент подхода, если он есть
                if (podhods.comment.isEmpty()) {
                    podhod_comment.setVisibility(View.GONE);
                } else {
                    podhod_comment.setVisibility(View.VISIBLE);
                    podhod_comment.setText(podhods.comment);
                }

                pi_num.setText(String.valueOf(position + 1));

                // Every optional header and column is hidden first, and only the weight case turns
                // them back on. This way a header never stays visible for other types.
                intens_color.setVisibility(View.GONE);
                title_proc_pm.setVisibility(View.GONE);
                pi_proc_pm.setVisibility(View.GONE);
                title_pm.setVisibility(View.GONE);
                history_intens_t_switch.setVisibility(View.GONE);
                history_intens_t1.setVisibility(View.GONE);
                history_intens_title.setVisibility(View.GONE);
                intens_show.setVisibility(View.GONE);

                String lab_1 = "";
                String lab_2 = "";
                switch (type) {
                    case 1: // Интенсивность
                        history_intens_t_switch.setVisibility(View.VISIBLE);
                        history_intens_t1.setVisibility(View.VISIBLE);
                        history_intens_title.setVisibility(View.VISIBLE);
                        intens_show.setVisibility(View.VISIBLE);

                        title_pm.setVisibility(View.VISIBLE);

                        lab_1 = fmt(podhods.kg);
                        lab_2 = String.valueOf(podhods.povtor);
                        pi_pm.setText("~" + fmt(podhods.podhod_pm));

                        // The percent is shown only when pm is neither "0" nor empty. Example: kg
                        // = 100 and pm = "125" give 100 / 1.25 = 80, shown as "80%".
                        if (!pm.equals("0") && !pm.equals("")) {
                            String podhod_proc_pm = fmt(Math.round(Double.valueOf(podhods.kg) / (Double.valueOf(pm) / 100)));
                            pi_proc_pm.setText(podhod_proc_pm + "%");
                            pi_proc_pm.setVisibility(View.VISIBLE);
                            title_proc_pm.setVisibility(View.VISIBLE);
                        } else {
                            pi_proc_pm.setVisibility(View.GONE);
                            title_proc_pm.setVisibility(View.GONE);
                        }

                        if (podhods.podhod_pm > podhods.last_maxpm  && podhods.last_maxpm > 0 ) {
                            tr_arrow.setImageResource(R.drawable.up_arrow);
                        }
                        if (podhods.podhod_pm < podhods.last_minpm && podhods.last_minpm > 0 ) {
                            tr_arrow.setImageResource(R.drawable.down_arrow);
                        }

                        // int_color must be a string Color.parseColor accepts, such as "#RRGGBB".
                        // Otherwise parseColor throws an IllegalArgumentException.
                        if (showColor) {
                            intens_color.setVisibility(View.VISIBLE);
                            intens_color.setBackgroundColor(Color.parseColor(podhods.int_color));
                        }

                        break;

                    case 2: // Повторы
                        // In the non-weight modes the weight header is relabeled to name what the
                        // first column now holds.
                        title_ves.setText(getString(R.string.povtor));
                        lab_1 = String.valueOf(podhods.povtor);
                        pi_field1.setVisibility(View.VISIBLE);

                        pi_pm.setVisibility(View.GONE);
                        pi_field2.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        title_povtor.setVisibility(View.GONE);

                        break;

                    // Time mode and time + pause mode display the same way here.
                    case 3: // Время
                    case 6: // время + пауза
                        title_ves.setText(getString(R.string.time));
                        lab_1 = fmt(podhods.time);
                        pi_field2.setVisibility(View.GONE);
                        pi_pm.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        title_povtor.setVisibility(View.GONE);
                        break;
                    case 4: // км + время
                        title_ves.setText(getString(R.string.km_short));
                        title_povtor.setText(getString(R.string.time));
                        lab_1 = fmt(podhods.km);
                        lab_2 = fmt(podhods.time);
                        pi_pm.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        break;
                    case 5: // повторы + время
                    case 7: // повторы + время + паузы
                        title_ves.setText(getString(R.string.povtor));
                        title_povtor.setText(getString(R.string.time));
                        lab_1 = String.valueOf(podhods.povtor);
                        lab_2 = fmt(podhods.time);
                        pi_pm.setVisibility(View.GONE);
                        pi_proc_pm.setVisibility(View.GONE);
                        break;
                }
                pi_field1.setText(lab_1);
                pi_field2.setText(lab_2);

                if (podhods.work == 1) {
                    pi_num.setBackgroundResource(R.drawable.svg_oval);
                } else {
                    // A transparent drawable replaces the oval, so reused rows lose the marker.
                    pi_num.setBackgroundResource(R.drawable.background_transparent);
                }

                // The trophy row gets the accent color. INVISIBLE keeps the trophy's slot so the
                // columns line up.
                if (podhods.id.equals(podhods.best_podhod_id)) {
                    tr_trophy.setImageResource(R.drawable.ic_trophy);
                    tr_trophy.setVisibility(View.VISIBLE);

                    pi_num.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_field1.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_field2.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_pm.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                    pi_proc_pm.setTextColor(getContext().getResources().getColor(R.color.gm_secondary_color));
                } else {
                    tr_trophy.setVisibility(View.INVISIBLE);

                    pi_num.setTextColor(Color.LTGRAY);
                    pi_field1.setTextColor(Color.LTGRAY);
                    pi_field2.setTextColor(Color.LTGRAY);
                    pi_pm.setTextColor(Color.LTGRAY);
                    pi_proc_pm.setTextColor(Color.LTGRAY);
                }

                return root;
            }

        }

        /**
         * Turns a "yyyy-MM-dd" string into a short weekday, day and month label in the device
         * locale. An empty input returns an empty string.
         */
        String getNormalDate(String date_str) {

            String type_name = "";
            if (!date_str.isEmpty()) {
                ParsePosition pos = new ParsePosition(0);  // для parse
                String pattern = "yyyy-MM-dd";  // наш date паттрен
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
                Date date = sdf.parse(date_str, pos); // переходим к Дате

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);


                SimpleDateFormat dateFormat = new SimpleDateFormat("EE, dd MMM", Locale.getDefault());
                type_name = dateFormat.format(calendar.getTime());
                // The first letter is uppercased because some locales format weekday names in
                // lowercase.
                type_name = type_name.substring(0, 1).toUpperCase() + type_name.substring(1);
            }
            return type_name;
        }

        // 20dp per row, at most 15 rows
        void lv_set_height(ListView listView) {
            int items = listView.getCount();
            if (items > 15) items = 15;

            // The row height is rounded to pixels before multiplying by the row count. At density
            // 2.625, 20 dp becomes 52.5, which rounds to 53 px, and 15 rows give 795 px.
            int total_height = Math.round(mctx.getResources().getDisplayMetrics().density * 20.0f) * items;
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = total_height;
            listView.setLayoutParams(params);
        }

    }

    /**
     * Placeholder holder whose view is hidden as soon as it is created, so it takes no space in
     * the list.
     */
    class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View v) {
            super(v);
            v.setVisibility(View.GONE);
        }

    }
}
