package com.galvavia.regym.tableview;

import com.galvavia.regym.tableview.model.Cell;
import com.galvavia.regym.tableview.model.ColumnHeader;
import com.galvavia.regym.tableview.model.RowHeader;

import java.util.List;

/**
 * The grid's data: training dates as column headers, muscles as row headers and one row of
 * cells per muscle.
 */
public class TableViewModel {

    private final List<ColumnHeader> mColumnHeaderList;
    private final List<RowHeader> mRowHeaderList;
    private final List<List<Cell>> mCellList;

    public TableViewModel(List<ColumnHeader> columnHeaderList, List<RowHeader> rowHeaderList, List<List<Cell>> cellList) {
        mColumnHeaderList = columnHeaderList;
        mRowHeaderList = rowHeaderList;
        mCellList = cellList;
    }

    public List<ColumnHeader> getColumnHeaderList() {
        return mColumnHeaderList;
    }

    public List<RowHeader> getRowHeaderList() {
        return mRowHeaderList;
    }

    public List<List<Cell>> getCellList() {
        return mCellList;
    }
}
