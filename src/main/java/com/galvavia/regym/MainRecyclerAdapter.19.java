package com.galvavia.regym;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.galvavia.regym.helpers.ItemTouchHelperAdapter;
import com.galvavia.regym.items.ItemListView;

public class MainRecyclerAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder> implements View.OnFocusChangeListener, ItemTouchHelperAdapter
{
    private Context ctx;

    //Экземпляр ViewHolder с целым списком подходов для тренировки weight_reps
    class WeightRepsViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        EditText main_item_ex_field1_value;
        EditText main_item_ex_field2_value;
        TextView main_item_ex_ppm_value;
        ItemListView main_item_podhod_listview;
        Double step_value_double;
        TextView step_value;
        ConstraintLayout cl_podhod;     //Container для номера подхода
        TextView cl_podhod_value;       //Value для номера подхода
        ConstraintLayout cl_proc_pm;    //Container для ппм
        TextView cl_proc_pm_value;      //Value для ппм
        ConstraintLayout cl_ves;        //Container для веса
        TextView cl_ves_value;          //Value для заголовка строки Рабочий вес
        ConstraintLayout cl_povtor;     //Container для повторов
        TextView cl_povtor_value;       //Value для заголовка строки Повторы
        ConstraintLayout cl_pm;         //Container для pm
        TextView cl_pm_value;           //Value для заголовка строки pm

        WeightRepsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Prefills the weight and reps fields from the latest set of the exercise. When
         * projectionValue is positive, it also shows the weight that percentage projects to.
         */
        void getLastPodhodValue(String exercise_id, double projectionValue) {
            double maxWeight=0;
            int maxPovtors=0;
            DataBaseHelper sqlHelper = new DataBaseHelper(ctx);
            SQLiteDatabase db = sqlHelper.getReadableDatabase();
            // MAX(_id) with no GROUP BY makes SQLite return exactly one row. The bare kg and
            // povtor columns come from the row holding that largest _id, which is the latest set
            // stored for this exercise. When the exercise has no sets, the row still exists but
            // every column is NULL.
            Cursor cursor = db.rawQuery("SELECT MAX(_id), kg, povtor, km, time FROM podhod WHERE exercise_id = ?",
                    new String[]{exercise_id});
            // Always true for this aggregate query. The isNull checks below are what actually
            // handle an exercise with no sets.
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                if (!cursor.isNull(1))
                    maxWeight = cursor.getDouble(1);
                if (!cursor.isNull(2))
                    maxPovtors = cursor.getInt(2);
                // Nothing is written when no positive weight was found, so both fields keep
                // whatever text they already had.
                if (maxWeight > 0) {
                    main_item_ex_field1_value.setText(fmt(maxWeight));
                    main_item_ex_field2_value.setText(String.valueOf(maxPovtors));
                    // projectionValue is treated as a percentage. The guard keeps the division
                    // below from dividing by zero or giving a negative weight.
                    if (projectionValue > 0) {
                        // Converts the weight up from a percentage and rounds to whole units. For
                        // example, 80 kg at 80 gives 80 / 0.8 = 100.
                        int projectionWeight = (int) Math.round(maxWeight / (projectionValue / 100));
                        String projectionWeightStr = fmtpm(projectionWeight, ctx);
                        main_item_ex_ppm_value.setText(projectionWeightStr);
                    }
                }
            }
            // Reached on every path because the method has no early return, so the cursor and
            // database are always closed.
            cursor.close();
            db.close();
        }
//Показ/скрытие элементов при вызове заголовка списка подходов или по нажатию кнопки добавить
        void showPodhodTitle(boolean showList, boolean projectionExists, boolean showValues) {
            // The eight assignments cover every combination of the three flags. Mode therefore
            // always ends up between 1 and 8, and 0 never reaches the switch.
            int mode=0;
            if (!showList && !projectionExists && !showValues) mode=1;
            if (!showList && !projectionExists && showValues) mode=2;
            if (!showList && projectionExists && !showValues) mode=3;
            if (showList && !projectionExists && !showValues) mode=4;
            if (showList && projectionExists && !showValues) mode=5;
            if (showList && !projectionExists && showValues) mode=6;
            if (showList && projectionExists && showValues) mode=7;
            if (!showList && projectionExists && showValues) mode=8;

            // The list is only ever made visible here. Passing showList as false does not hide a
            // list that is already shown.
            if (showList) {
                main_item_podhod_listview.setVisibility(View.VISIBLE);
            }
            switch(mode){
                case 1:
                    cl_podhod.setVisibility(View.GONE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.GONE);
                    cl_povtor.setVisibility(View.GONE);
                    cl_pm.setVisibility(View.GONE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.GONE);

                    break;
                case 2:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.GONE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.GONE);

                    cl_podhod_value.setVisibility(View.VISIBLE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.GONE);
                    break;
                case 3:
                    cl_podhod.setVisibility(View.GONE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.GONE);
                    cl_povtor.setVisibility(View.GONE);
                    cl_pm.setVisibility(View.GONE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.GONE);
                    break;
                case 5:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.VISIBLE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.GONE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.GONE);
                    cl_povtor_value.setVisibility(View.GONE);
                    cl_pm_value.setVisibility(View.GONE);

                    main_item_ex_ppm_value.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.GONE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.VISIBLE);
                    cl_proc_pm_value.setVisibility(View.GONE);
                    cl_ves_value.setVisibility(View.VISIBLE);
                    // Without a projection, these two values get a dash instead of a number. Modes
                    // 7 and 8 make them visible without resetting this text.
                    cl_ves_value.setText("-");
                    cl_povtor_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setText("-");

                    main_item_ex_ppm_value.setVisibility(View.GONE);
                    break;
                // With both a projection and values, everything is shown, whether or not the list
                // was requested.
                case 7:
                case 8:
                    cl_podhod.setVisibility(View.VISIBLE);
                    cl_proc_pm.setVisibility(View.VISIBLE);
                    cl_ves.setVisibility(View.VISIBLE);
                    cl_povtor.setVisibility(View.VISIBLE);
                    cl_pm.setVisibility(View.VISIBLE);

                    cl_podhod_value.setVisibility(View.VISIBLE);
                    cl_proc_pm_value.setVisibility(View.VISIBLE);
                    cl_ves_value.setVisibility(View.VISIBLE);
                    cl_povtor_value.setVisibility(View.VISIBLE);
                    cl_pm_value.setVisibility(View.VISIBLE);

                    main_item_ex_ppm_value.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /**
         * Offers the weight step choices. The chosen step is stored in step_value_double and its
         * label is shown in step_value.
         */
        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo info) {
            //Выбор шага изменения веса
            MenuItem.OnMenuItemClickListener listener = item -> {
                // Matching is by title, so each case string must equal the text passed to
                // contextMenu.add below exactly, including the plus-minus sign. A title with no
                // matching case changes nothing.
                switch (item.getTitle().toString()){
                    case "\u00B10.5":
                        step_value_double=Double.valueOf("0.5");
                        step_value.setText("\u00B10.5");
                        break;
                    case "\u00B11.0":
                        step_value_double=Double.valueOf("1");
                        step_value.setText("\u00B11.0");
                        break;
                    case "\u00B11.5":
                        step_value_double=Double.valueOf("1.5");
                        step_value.setText("\u00B11.5");
                        break;
                    case "\u00B12.5":
                        step_value_double=Double.valueOf("2.5");
                        step_value.setText("\u00B12.5");
                        break;
                    case "\u00B15.0":
                        step_value_double=Double.valueOf("5");
                        step_value.setText("\u00B15.0");
                        break;
                    case "\u00B10.25":
                        step_value_double=Double.valueOf("0.25");
                        step_value.setText("\u00B10.25");
                        break;
                }
                // Returning false leaves the click unconsumed, so the menu's default handling
                // still runs.
                return false;
            };

            // Items are added in ascending step order, and all of them share the one listener
            // above.
            MenuItem item1 = contextMenu.add("\u00B10.25");
            item1.setOnMenuItemClickListener(listener);
            MenuItem item2 = contextMenu.add("\u00B10.5");
            item2.setOnMenuItemClickListener(listener);
            MenuItem item3 = contextMenu.add("\u00B11.0");
            item3.setOnMenuItemClickListener(listener);
            MenuItem item4 = contextMenu.add("\u00B11.5");
            item4.setOnMenuItemClickListener(listener);
            MenuItem item5 = contextMenu.add("\u00B12.5");
            item5.setOnMenuItemClickListener(listener);
            MenuItem item6 = contextMenu.add("\u00B15.0");
            item6.setOnMenuItemClickListener(listener);
        }

    }

}
