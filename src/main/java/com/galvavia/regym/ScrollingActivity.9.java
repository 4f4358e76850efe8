package com.galvavia.regym;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvavia.regym.Fragments.CommentWindow;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.List;

public class ScrollingActivity extends AppCompatActivity implements CommentWindow.CommentDialogListener {

    static int colorYellow;
    static int fab_x, fab_y, fab_tx, fab_ty;
    static String squeryDate;
    public static Context mctx;
    static FloatingActionButton fab, fab_cat, fab_trn;
    static Application application;

    /**
     * Every field is kept as a string. value defaults to "0" and color to a transparent color
     * string when the query returns null.
     */
    static class DashItem {
        String id;
        String name;
        String value;
        String postfix;
        String color;

        DashItem(String _id, String _name, String _value, String _postfix, String _color)
        {
            id = _id;
            name = _name;
            value = _value;
            postfix = _postfix;
            color = _color;
        }
    }

    RadarChart mChart;
    float offset_legend = 0;

    static void hide_fab_only() {
        fab.hide();
        fab.setClickable(false);
    }

    /**
     * When hide is true this toggles the two extra buttons. When false it only hides them if they
     * are showing. Each show adds the fab_x/fab_y and fab_tx/fab_ty offsets to the margins and
     * each hide subtracts them. Show and hide must stay paired, or the buttons drift further with
     * every cycle.
     */
    static void hide_fab(boolean hide, Context context){    //false hides, true toggles
        // application must be set before this is called, because the animations are loaded from
        // it.
        Animation show_fab = AnimationUtils.loadAnimation(application, R.anim.fab_show);
        Animation hide_fab = AnimationUtils.loadAnimation(application, R.anim.fab_hide);
        Animation show_fab_cat = AnimationUtils.loadAnimation(application, R.anim.fab_cat_show);
        Animation hide_fab_cat = AnimationUtils.loadAnimation(application, R.anim.fab_cat_hide);
        Animation show_fab_trn = AnimationUtils.loadAnimation(application, R.anim.fab_trn_show);
        Animation hide_fab_trn= AnimationUtils.loadAnimation(application, R.anim.fab_trn_hide);

        ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams) fab_cat.getLayoutParams();
        ConstraintLayout.LayoutParams clp2 = (ConstraintLayout.LayoutParams) fab_trn.getLayoutParams();
        if (hide) {
            // The margins are moved before show so the buttons appear at their expanded position.
            if (!fab_cat.isShown()) {    //not shown yet, show the extra buttons
                clp.rightMargin += fab_x;
                clp.bottomMargin += fab_y;
                fab_cat.setLayoutParams(clp);

                fab_cat.show();
                fab_cat.startAnimation(show_fab_cat);
                fab_cat.setClickable(true);

                clp2.rightMargin += fab_tx;
                clp2.bottomMargin += fab_ty;
                fab_trn.setLayoutParams(clp2);

                fab_trn.show();
                fab_trn.startAnimation(show_fab_trn);
                fab_trn.setClickable(true);
                fab.startAnimation(show_fab);
            } else {
                clp.rightMargin -= fab_x;
                clp.bottomMargin -= fab_y;
                fab_cat.setLayoutParams(clp);
                fab_cat.startAnimation(hide_fab_cat);
                fab_cat.hide();
                fab_cat.setClickable(false);

                clp2.rightMargin -= fab_tx;
                clp2.bottomMargin -= fab_ty;
                fab_trn.setLayoutParams(clp2);
                fab_trn.startAnimation(hide_fab_trn);
                fab_trn.hide();
                fab_trn.setClickable(false);
                fab.startAnimation(hide_fab);
            }
        }
        else {
            if (fab_cat.isShown()) {    //already shown
                clp.rightMargin -= fab_x;
                clp.bottomMargin -= fab_y;
                fab_cat.setLayoutParams(clp);
                fab_cat.startAnimation(hide_fab_cat);
                fab_cat.hide();
                fab_cat.setClickable(false);

                clp2.rightMargin -= fab_tx;
                clp2.bottomMargin -= fab_ty;
                fab_trn.setLayoutParams(clp2);
                fab_trn.startAnimation(hide_fab_trn);
                fab_trn.hide();
                fab_trn.setClickable(false);
                fab.startAnimation(hide_fab);
            }
        }
    }

    static ScrollingActivity.DashAdapter getSCAdapter(Context context, String squery, String column_name, String unit, ListView listview){
        DataBaseHelper dbh;
        dbh = new DataBaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();

        // column_name is bound as the only argument, so squery must contain exactly one
        // placeholder.
        Cursor c = db.rawQuery(squery, new String[]{column_name});

        List<DashItem> items = new ArrayList<DashItem>();
        for (int each = 0; each < c.getCount(); each++) {
            c.moveToNext();
            String sid = c.getString(0);

            try {
                String sname = "ex_" + sid;
                sname = context.getResources().getString(context.getResources().getIdentifier(sname, "string", context.getPackageName()));
                // The display name comes from the string resource "ex_" plus the id. If that
                // resource is missing, getIdentifier returns 0 and getString throws, so the catch
                // uses column 1 instead. A null value shows as "0" and a null color as fully
                // transparent.
                items.add(new ScrollingActivity.DashItem(sid, sname, (c.isNull(2) ? "0" : c.getString(2)), unit, (!c.isNull(3) ? c.getString(3) : "#00000000"))); //value, postfix
            } catch (Exception e)
            {
                items.add(new ScrollingActivity.DashItem(sid, c.getString(1), (c.isNull(2) ? "0" : c.getString(2)), unit, (!c.isNull(3) ? c.getString(3) : "#00000000")));
            }
        }
        c.close();
        db.close();

        // The list is sized to 25dp per row plus two spare rows. For example, density 2.0 gives ci
        // = 50, so 4 items make the list 300 px tall.
        int ci = Math.round(context.getResources().getDisplayMetrics().density * 25);
        ViewGroup.LayoutParams lp = listview.getLayoutParams();
        lp.height = (ci * (items.size() + 2));
        listview.setLayoutParams(lp);

        ScrollingActivity.DashAdapter adapter = new ScrollingActivity.DashAdapter(context,items);
        return adapter;
    }

    static SimpleCursorAdapter getSCAdapter2(Context context, String squery, String column_name, String unit){
        DataBaseHelper dbh;
        dbh = new DataBaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();

        Cursor c = db.rawQuery(squery, new String[]{column_name});
        // The cursor must expose columns named _id, en and es, or the adapter constructor throws.
        // The ViewBinder below sets every view itself from the column positions.
        String[] from = {BaseColumns._ID, "en", "es"};
        int[] to = {R.id.fr_tonnage_name, R.id.fr_tonnage_value, R.id.fr_tonnage_kg};
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(context, R.layout.fragment_tonnage_item, c, from, to) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                super.bindView(view, context, cursor);

            }
        };
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Column 3 must be null or a color string Color.parseColor accepts, or binding
                // throws. The name is always colored, falling back to white. The value and unit
                // are colored only when column 3 is set.
                int textColor = (!cursor.isNull(3) ? Color.parseColor(cursor.getString(3)) : Color.WHITE);
                switch (view.getId()) {       //columns: id, name, value, color
                    case R.id.fr_tonnage_name:
                        ((TextView) view).setText(cursor.getString(1));
                        ((TextView) view).setTextColor(textColor);
                        return true;
                    case R.id.fr_tonnage_value:
                        ((TextView) view).setText(cursor.getString(2));
                        if (!cursor.isNull(3))      //if cells was marked
                            ((TextView) view).setTextColor(Color.parseColor(cursor.getString(3)));
                        return true;
                    case R.id.fr_tonnage_kg:
                        ((TextView) view).setText(unit);
                        if (!cursor.isNull(3)) ((TextView) view).setTextColor(Color.parseColor(cursor.getString(3)));
                        return true;
                }
                // Returning true for any other view id keeps the default binding from running.
                return true;
            }
        });

        c.close();
        db.close();
        return adapter;
    }

    /**
     * This does nothing if fab has not been assigned yet.
     */
    static void fab_hide_plus(){
        if (fab != null) {
            fab.hide();
            fab.setClickable(false);
        }
    }

    void fab_show_plus(){
        if (fab != null) {
            fab.show();
            fab.setClickable(true);
        }
        else
        {
            // fab may still be null here, so it is looked up from this activity's layout and kept
            // in the static field for later calls.
            fab = findViewById(R.id.fab);
            fab.show();
            fab.setClickable(true);
        }
    }


    void body_refresh(){
        // This does nothing until mctx has been set.
        if (mctx !=null)
        {
            view_balancer(mctx);
        }
    }


    void update_r_chart()
    {
        // Keys 1..6 give the axis label order, matching the keys the dataset builders fill.
        final SparseIntArray factors = new SparseIntArray(6);
        ArrayList<IRadarDataSet> datasets = new ArrayList<IRadarDataSet>();

        factors.append(1, R.string.shoulders);
        factors.append(2, R.string.chest);
        factors.append(3, R.string.triceps);
        factors.append(4, R.string.legs);
        factors.append(5, R.string.biceps);
        factors.append(6, R.string.back);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setXOffset(0);
        xAxis.setYOffset(0);
        xAxis.setTextSize(10f);

        YAxis yAxis = mChart.getYAxis();
        yAxis.setAxisMinimum(0);
        yAxis.setTextSize(9f);
        yAxis.setLabelCount(5, false);
        yAxis.setDrawLabels(false);

        mChart.getLegend().setEnabled(false);

        mChart.getDescription().setEnabled(false);

        mChart.animateY(1000, Easing.EaseOutBounce);

        xAxis.setValueFormatter(new ValueFormatter() {
            private String[] mFactors = new String[] {
                    getString(factors.get(1)), getString(factors.get(2)), getString(factors.get(3)),
                    getString(factors.get(4)), getString(factors.get(5)), getString(factors.get(6))
            };

            @Override
            public String getFormattedValue(float value) {
                // Entry index 0..5 maps to shoulders..back, the same order the datasets fill their
                // entries.
                return mFactors[(int) value % mFactors.length];
            }
        });

        datasets.add(get_red_dataset());
        datasets.add(get_yellow_dataset());
        datasets.add(get_green_dataset());

        RadarData data = new RadarData(datasets);
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.WHITE);
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Entries hold rest days + 1, so this shows the real rest. A stored 5 prints "4".
                // A stored 1 (zero rest, or the filler value) and 0 (no rows) print nothing.
                return (((int) value > 1) ? String.valueOf((int)value-1) : "");
                //if not on axis or just value = 1
            }
        });
        mChart.setData(data);

        // Stored values are rest + 1, so the 15 top corresponds to 14 rest days.
        yAxis.setAxisMaximum(15);
        yAxis.setTextColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        mChart.setElevation(5);
        // Clearing the custom legend lets notifyDataSetChanged rebuild entries from the current
        // datasets before they are filtered.
        mChart.getLegend().resetCustom();
        mChart.notifyDataSetChanged();

        LegendEntry[] eA = mChart.getLegend().getEntries();
        int labelCount = 0;
        // A dataset with no rows has an empty label. Only labelled entries go into the custom
        // legend, and the legend is hidden when none remain.
        for (LegendEntry le : eA) if(!le.label.isEmpty()) labelCount++;
        if (labelCount > 0) {
            LegendEntry leCount[] = new LegendEntry[labelCount];
            int jj = 0;
            for (LegendEntry le : eA) if(!le.label.isEmpty()) leCount[jj++] = le;
            Legend l = mChart.getLegend();
            l.setEnabled(true);
            l.setFormSize(8f);
            l.setForm(Legend.LegendForm.CIRCLE);
            l.setTextSize(10f);
            l.setTextColor(Color.WHITE);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setDrawInside(true);
            l.setCustom(leCount);
            // The Legend object persists across calls, so the offsets are applied only on the
            // first call.
            if (offset_legend == 0) {
                offset_legend = -32;
                l.setYOffset(-32);
                l.setXOffset(20);
            }
            mChart.notifyDataSetChanged();
        }
        else mChart.getLegend().setEnabled(false);
        mChart.invalidate();
    }

    private RadarDataSet get_red_dataset() {
        final SparseIntArray rest_sia = new SparseIntArray(6);
        ArrayList<RadarEntry> entries1 = new ArrayList<RadarEntry>();
        DataBaseHelper db_help = new DataBaseHelper(getBaseContext());
        SQLiteDatabase db = db_help.getReadableDatabase();
        Cursor c;
        // The four placeholders are the selected date (the rest baseline), the date that must fall
        // inside the training period, the intensity colour, and the date the period end must be
        // after. Rows are grouped per muscle group, and REST is the largest day count from the
        // selected date to a period end.
        String sRu = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_ru " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String sEn = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_en " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String intensive_name = "";
        // Any language other than "ru" selects the English intensity name column.
        String lanCur = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        if (lanCur.equals("ru"))
            c = db.rawQuery(sRu, new String[] { squeryDate, squeryDate, "#FF0000", squeryDate });
        else
            c = db.rawQuery(sEn, new String[] { squeryDate, squeryDate, "#FF0000", squeryDate });

        if (c.getCount() > 0) {
            // When any row matches, groups without a row get 1, which the value formatter shows as
            // blank. When no rows match, every axis is 0.
            for (int each = 1; each <= 6; each++)
                rest_sia .append(each, 1);
            for (int each = 0; each < c.getCount(); each++) {
                c.moveToNext();
                // Muscle names other than these six are ignored.
                switch (c.getString(3)) { //c.getString(3) = muscle group
                    case "shoulders":
                       // getInt truncates fractional days, so 2.75 becomes 2 and is stored as 3.
                       // append on an existing key replaces its value.
                       rest_sia.append(1, c.getInt(0) + 1);    //take max for muscle group from query
                       break;
                    case "chest":
                       rest_sia.append(2, c.getInt(0) + 1);    //rest + 1
                       break;
                    case "triceps":
                       rest_sia.append(3, c.getInt(0) + 1);
                       break;
                    case "legs":
                       rest_sia.append(4, c.getInt(0) + 1);
                       break;
                    case "biceps":
                       rest_sia.append(5, c.getInt(0) + 1);
                       break;
                    case "back":
                       rest_sia.append(6, c.getInt(0) + 1);
                       break;
                }
            }
            // The legend label is the intensity name of the first row, the one with the lowest
            // intensity_id. It stays empty when there are no rows.
            c.moveToFirst();
            intensive_name = c.getString(4);
        }
        else
            for (int each = 1; each <= 6; each++)
                rest_sia.append(each, 0);
        entries1.clear();
        for (int each = 1; each <= 6; each++)
            entries1.add(new RadarEntry(rest_sia .get(each)));       //shoulders, chest, triceps, legs, biceps, back

        RadarDataSet set1;

        set1 = new RadarDataSet(entries1, intensive_name);
        set1.setDrawFilled(true);
        set1.setFillColor(Color.RED);
        set1.setColor(Color.RED);
        set1.setLineWidth(3);
        set1.setFillAlpha(100);

        c.close();
        db.close();
        return set1;
    }

    private RadarDataSet get_yellow_dataset() {
        final SparseIntArray rest_sia = new SparseIntArray(6);
        ArrayList<RadarEntry> entries1 = new ArrayList<RadarEntry>();
        DataBaseHelper db_help = new DataBaseHelper(getBaseContext());
        SQLiteDatabase db = db_help.getReadableDatabase();
        Cursor c;
        String intensive_name = "";
        String sRu = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_ru " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String sEn = "SELECT MAX(JULIANDAY(time_v_mv) - JULIANDAY(?)) as REST, intensity.gm_id, colour_int, gm.muscle_name, intensity.name_int_en " +
                "FROM calendar " +
                "LEFT JOIN intensity ON calendar.intensity_id = intensity._id " +
                "LEFT JOIN gm ON intensity.gm_id = gm._id " +
                "LEFT JOIN podhod ON podhod.calendar_id = calendar._id " +
                "WHERE DATE(?) BETWEEN DATE(training_date) AND DATE(time_v_mv) " +
                "AND intensity.colour_int = ? AND DATE(time_v_mv) > DATE(?) " +
                "GROUP BY gm.muscle_name ORDER BY intensity_id ASC";
        String lanCur = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("SELECTED_LANGUAGE", "EN").toLowerCase();
        // This uses the same query as the red dataset, filtered on the "#FF7300" intensity colour.
        if (lanCur.equals("ru"))
            c = db.rawQuery(sRu, new String[] { squeryDate, squeryDate, "#FF7300", squeryDate });
        else
            c = db.rawQuery(sEn, new String[] { squeryDate, squeryDate, "#FF7300", squeryDate });
        if (c.getCount() > 0) {
            for (int each = 1; each <= 6; each++)
                rest_sia .append(each, 1);
            for (int each= 0; each< c.getCount(); each++) {
                c.moveToNext();
                switch (c.getString(3)) { //c.getString(3) = muscle group
                    case "shoulders":
                    rest_sia.append(1, c.getInt(0) + 1);    //take max for muscle group from query
                    break;
                    case "chest":
                    rest_sia.append(2, c.getInt(0) + 1);    //rest + 1
                    break;
                    case "triceps":
                    rest_sia.append(3, c.getInt(0) + 1);
                    break;
                    case "legs":
                    rest_sia.append(4, c.getInt(0) + 1);
                    break;
                    case "biceps":
                    rest_sia.append(5, c.getInt(0) + 1);
                    break;
                    case "back":
                    rest_sia.append(6, c.getInt(0) + 1);
                    break;
                }
            }
            c.moveToFirst();
            intensive_name = c.getString(4);
        }
        else
            for (int each = 1; each <= 6; each++)
                rest_sia.append(each, 0);
        entries1.clear();
        for (int each = 1; each <= 6; each++)
            entries1.add(new RadarEntry(rest_sia.get(each)));
        RadarDataSet set1 = new RadarDataSet(entries1, intensive_name);
        // colorYellow must be set before the chart is built, since this dataset takes its line and
        // fill colour from it.
        set1.setColor(colorYellow);
        set1.setDrawFilled(true);
        set1.setFillColor(colorYellow);
        set1.setLineWidth(2);
        set1.setFillAlpha(100);

        c.close();
        db.close();
        return set1;
    }
}
