/*
 * Supplies the views for a TableView from the evrencoskun library. For each region (cells, column
 * headers, row headers and the corner) it inflates a layout when the library asks for a new view,
 * then fills the holder with that region's model when binding. Every view-type method returns 0,
 * so each region uses a single holder class and the casts in the bind methods hold.
 */
package com.galvavia.regym.tableview;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavia.regym.R;
import com.galvavia.regym.tableview.holder.CellViewHolder;
import com.galvavia.regym.tableview.holder.ColumnHeaderViewHolder;
import com.galvavia.regym.tableview.holder.RowHeaderViewHolder;
import com.galvavia.regym.tableview.model.Cell;
import com.galvavia.regym.tableview.model.ColumnHeader;
import com.galvavia.regym.tableview.model.RowHeader;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * Type arguments follow the library's order: column header model, row header model, then cell
 * model.
 */
public class TableViewAdapter extends AbstractTableAdapter<ColumnHeader, RowHeader, Cell> {

    private static final String LOG_TAG = "TableViewAdapter";
    private static final int MOOD_CELL_TYPE = 1;
    private static final int GENDER_CELL_TYPE = 2;
    private final TableViewModel mTableViewModel;


    public TableViewAdapter(TableViewModel p_oTableViewModel) {
        super();
        this.mTableViewModel = p_oTableViewModel;

    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        Log.e(LOG_TAG," onCreateCellViewHolder has been called");
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because the recycler attaches the holder's view itself; attaching
        // it here as well would give the view a parent too early.
        View view = layoutInflater.inflate(R.layout.table_view_cell_layout, parent, false);
        return new CellViewHolder(view);
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Cell cellItemModel, int columnPosition, int rowPosition) {
        // Get the holder to update cell item text
        final CellViewHolder viewHolder = (CellViewHolder) holder;
        // The holder is handed the whole Cell model and decides itself what to show.
        viewHolder.setCell(cellItemModel);
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType){

        View layout;
        layout =  LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_column_header_layout, parent, false);
        // The column header holder also receives the owning TableView from getTableView.
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, ColumnHeader columnHeaderItemModel,
                                             int columnPosition) {

        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.setColumnHeader(columnHeaderItemModel);

    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
            View layout =  LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_row_header_layout, parent, false);
            return new RowHeaderViewHolder(layout);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, RowHeader rowHeaderItemModel,
                                          int rowPosition) {
        // Get the holder to update row header item text
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        // Row headers are filled here directly through the holder's public TextView, converting
        // getData to text with String.valueOf.
        rowHeaderViewHolder.row_header_textview.setText(String.valueOf(rowHeaderItemModel.getData()));
    }

    @Override
    public View onCreateCornerView(ViewGroup parent) {
        // The corner view is plain inflated layout with no holder, so there is nothing to bind.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.table_view_corner_layout, parent, false);
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {

        return 0;

    }

    @Override
    public int getRowHeaderItemViewType(int position) {

        return 0;

    }

    @Override
    public int getCellItemViewType(int position) {
        // Returning 0 for any position means the viewType argument of the create methods is
        // ignored, so only one cell layout exists.
        return 0;
    }
}
