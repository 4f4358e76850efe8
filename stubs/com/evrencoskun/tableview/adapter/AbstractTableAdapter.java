// Stand-in for TableView's AbstractTableAdapter (com.evrencoskun.tableview.adapter): holds the headers and cells a TableView shows.
package com.evrencoskun.tableview.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTableAdapter<CH, RH, C> {

    private final List<CH> columnHeaders = new ArrayList<>();
    private final List<RH> rowHeaders = new ArrayList<>();
    private final List<List<C>> cells = new ArrayList<>();
    private TableView tableView;

    public abstract AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(AbstractViewHolder holder, C cellItemModel, int columnPosition, int rowPosition);

    public abstract AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindColumnHeaderViewHolder(AbstractViewHolder holder, CH columnHeaderItemModel, int columnPosition);

    public abstract AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindRowHeaderViewHolder(AbstractViewHolder holder, RH rowHeaderItemModel, int rowPosition);

    public abstract View onCreateCornerView(ViewGroup parent);

    public abstract int getColumnHeaderItemViewType(int position);

    public abstract int getRowHeaderItemViewType(int position);

    public abstract int getCellItemViewType(int position);

    public void setTableView(TableView tableView) {
        this.tableView = tableView;
    }

    public ITableView getTableView() {
        return tableView;
    }

    public void setAllItems(List<CH> columnHeaderItems, List<RH> rowHeaderItems, List<List<C>> cellItems) {
        columnHeaders.clear();
        columnHeaders.addAll(columnHeaderItems);
        rowHeaders.clear();
        rowHeaders.addAll(rowHeaderItems);
        cells.clear();
        cells.addAll(cellItems);
        refresh();
    }

    public int getColumnCount() {
        return columnHeaders.size();
    }

    public int getRowCount() {
        return rowHeaders.size();
    }

    public CH getColumnHeaderItem(int position) {
        return columnHeaders.get(position);
    }

    public RH getRowHeaderItem(int position) {
        return rowHeaders.get(position);
    }

    public C getCellItem(int columnPosition, int rowPosition) {
        return cells.get(rowPosition).get(columnPosition);
    }

    public void removeRow(int rowPosition) {
        rowHeaders.remove(rowPosition);
        cells.remove(rowPosition);
        refresh();
    }

    @SuppressWarnings("unchecked")
    public void sortRows(int column, boolean descending) {
        // Rows are ordered by the cell objects themselves when the first row's cell is Comparable,
        // and are otherwise left as they are; the library instead sorts by the content its cells
        // expose through ISortableModel.
        if (cells.isEmpty() || !(cells.get(0).get(column) instanceof Comparable)) return;
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < cells.size(); i++) order.add(i);
        Collections.sort(order, (a, b) -> ((Comparable<Object>) cells.get(a).get(column)).compareTo(cells.get(b).get(column)));
        if (descending) Collections.reverse(order);
        List<RH> headers = new ArrayList<>(rowHeaders);
        List<List<C>> rows = new ArrayList<>(cells);
        for (int i = 0; i < order.size(); i++) {
            rowHeaders.set(i, headers.get(order.get(i)));
            cells.set(i, rows.get(order.get(i)));
        }
    }

    private void refresh() {
        if (tableView != null) tableView.refresh();
    }
}
