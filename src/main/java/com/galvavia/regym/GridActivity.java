package com.galvavia.regym;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.galvavia.regym.tableview.TableViewAdapter;
import com.galvavia.regym.tableview.TableViewModel;
import com.galvavia.regym.tableview.holder.ColumnHeaderViewHolder;
import com.galvavia.regym.tableview.model.Cell;
import com.galvavia.regym.tableview.model.ColumnHeader;
import com.galvavia.regym.tableview.model.RowHeader;
import com.galvavia.regym.tableview.popup.ColumnHeaderLongPressPopup;
import com.galvavia.regym.tableview.popup.RowHeaderLongPressPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Muscle load table: a column for each training date, a row for each muscle trained, and a cell
 * "1", "2" or "3" when the muscle was primary, secondary or other on that day.
 */
public class GridActivity extends AppCompatActivity {

    TableView tableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        setApplicationLanguage(pref.getString("SELECTED_LANGUAGE", "en"));

        setContentView(R.layout.activity_grid);

        Toolbar toolbar = findViewById(R.id.grid_toolbar);
        toolbar.setTitle(R.string.grid_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tableView = findViewById(R.id.grid_table_view);
        TableViewModel tableViewModel = getData();
        TableViewAdapter adapter = new TableViewAdapter(tableViewModel);
        tableView.setAdapter(adapter);
        tableView.setTableViewListener(new GridTableViewListener());
        adapter.setAllItems(tableViewModel.getColumnHeaderList(), tableViewModel.getRowHeaderList(), tableViewModel.getCellList());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The strongest role wins when a muscle is worked more than once a day: primary over
     * secondary over other.
     */
    TableViewModel getData() {
        List<ColumnHeader> columns = new ArrayList<>();
        List<RowHeader> rows = new ArrayList<>();
        List<List<Cell>> cells = new ArrayList<>();
        TreeMap<String, Map<String, Integer>> muscles = new TreeMap<>();

        SQLiteDatabase db = new DataBaseHelper(getApplicationContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT DATE(training_date) FROM calendar ORDER BY DATE(training_date)", null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            columns.add(new ColumnHeader(cursor.getString(0), cursor.getString(0)));
        }
        cursor.close();

        // Columns 1-2 primary, 3-9 secondary, 10-14 other.
        cursor = db.rawQuery("SELECT DATE(calendar.training_date), gm_primary, gm_primary_2, gm_secondary_1, gm_secondary_2, gm_secondary_3, gm_secondary_4, gm_secondary_5, gm_secondary_6, gm_secondary_7, gm_other_1, gm_other_2, gm_other_3, gm_other_4, gm_other_5 FROM calendar JOIN exercise ON exercise._id = calendar.exercise_id", null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToNext();
            for (int j = 1; j < 15; j++) {
                if (cursor.isNull(j) || cursor.getString(j).isEmpty()) continue;
                String muscle = cursor.getString(j).toLowerCase();
                int level = j < 3 ? 1 : (j < 10 ? 2 : 3);
                if (!muscles.containsKey(muscle)) muscles.put(muscle, new HashMap<String, Integer>());
                Integer old = muscles.get(muscle).get(cursor.getString(0));
                if (old == null || level < old) muscles.get(muscle).put(cursor.getString(0), level);
            }
        }
        cursor.close();
        db.close();

        for (String muscle : muscles.keySet()) {
            int resId = getResources().getIdentifier(muscle, "string", getPackageName());
            rows.add(new RowHeader(muscle, resId != 0 ? getString(resId) : muscle));
            List<Cell> row = new ArrayList<>();
            for (ColumnHeader column : columns) {
                Integer level = muscles.get(muscle).get(column.getData());
                row.add(new Cell(muscle + "-" + column.getData(), level == null ? "" : String.valueOf(level)));
            }
            cells.add(row);
        }
        return new TableViewModel(columns, rows, cells);
    }

    private void setApplicationLanguage(String language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = new Locale(language);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A long press on a date offers to go to that day; on a muscle, to hide its row.
     */
    private class GridTableViewListener implements ITableViewListener {

        @Override
        public void onColumnHeaderLongPressed(@NonNull RecyclerView.ViewHolder columnHeaderView, int column) {
            new ColumnHeaderLongPressPopup((ColumnHeaderViewHolder) columnHeaderView, tableView, GridActivity.this).show();
        }

        @Override
        public void onRowHeaderLongPressed(@NonNull RecyclerView.ViewHolder rowHeaderView, int row) {
            new RowHeaderLongPressPopup(rowHeaderView, tableView).show();
        }
    }
}
