// Stand-in for TableView (com.evrencoskun.tableview): shows its adapter's corner, column headers, row headers and cells as plain lists.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;
import com.evrencoskun.tableview.listener.ITableViewListener;
import com.evrencoskun.tableview.sort.SortState;

@SuppressWarnings({"rawtypes", "unchecked"})
public class TableView extends ScrollView implements ITableView {

    private static final int COLUMN_HEADERS = 0;
    private static final int ROW_HEADERS = 1;
    private static final int CELLS = 2;

    private final LinearLayout top;
    private final Part[] parts = {new Part(COLUMN_HEADERS), new Part(ROW_HEADERS), new Part(CELLS)};
    private final SparseArray<SortState> sortStates = new SparseArray<>();
    private AbstractTableAdapter adapter;
    private ITableViewListener listener;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        LinearLayout bottom = new LinearLayout(context);
        table.addView(top);
        table.addView(bottom);
        top.addView(list(COLUMN_HEADERS, RecyclerView.HORIZONTAL));
        bottom.addView(list(ROW_HEADERS, RecyclerView.VERTICAL));
        bottom.addView(list(CELLS, RecyclerView.VERTICAL));
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        scroller.addView(table);
        addView(scroller);
    }

    private RecyclerView list(int part, int orientation) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        list.setNestedScrollingEnabled(false);
        list.setAdapter(parts[part]);
        return list;
    }

    public AbstractTableAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(AbstractTableAdapter adapter) {
        this.adapter = adapter;
        adapter.setTableView(this);
        if (top.getChildCount() > 1) top.removeViewAt(0);
        top.addView(adapter.onCreateCornerView(top), 0);
        refresh();
    }

    public void setTableViewListener(ITableViewListener listener) {
        this.listener = listener;
    }

    public SortState getSortingStatus(int column) {
        return sortStates.get(column, SortState.UNSORTED);
    }

    @Override
    public void sortColumn(int column, SortState sortState) {
        sortStates.clear();
        sortStates.put(column, sortState);
        if (sortState != SortState.UNSORTED) adapter.sortRows(column, sortState == SortState.DESCENDING);
        refresh();
    }

    public void refresh() {
        for (Part part : parts) part.notifyDataSetChanged();
    }

    private class Part extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int part;

        Part(int part) {
            this.part = part;
        }

        @Override
        public int getItemCount() {
            if (adapter == null) return 0;
            return part == COLUMN_HEADERS ? adapter.getColumnCount() : adapter.getRowCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (part == COLUMN_HEADERS) return adapter.getColumnHeaderItemViewType(position);
            return part == ROW_HEADERS ? adapter.getRowHeaderItemViewType(position) : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (part == CELLS) return new RecyclerView.ViewHolder(new LinearLayout(parent.getContext())) {
            };
            RecyclerView.ViewHolder holder = part == COLUMN_HEADERS
                    ? adapter.onCreateColumnHeaderViewHolder(parent, viewType)
                    : adapter.onCreateRowHeaderViewHolder(parent, viewType);
            // Only long presses on headers reach the listener in this stub; the library's
            // TableView also reports header clicks and cell clicks and long presses.
            holder.itemView.setOnLongClickListener(v -> {
                if (listener == null) return false;
                if (part == COLUMN_HEADERS) listener.onColumnHeaderLongPressed(holder, holder.getBindingAdapterPosition());
                else listener.onRowHeaderLongPressed(holder, holder.getBindingAdapterPosition());
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (part == COLUMN_HEADERS) {
                adapter.onBindColumnHeaderViewHolder((AbstractViewHolder) holder, adapter.getColumnHeaderItem(position), position);
                if (holder instanceof AbstractSorterViewHolder) {
                    ((AbstractSorterViewHolder) holder).onSortingStatusChanged(getSortingStatus(position));
                }
            } else if (part == ROW_HEADERS) {
                adapter.onBindRowHeaderViewHolder((AbstractViewHolder) holder, adapter.getRowHeaderItem(position), position);
            } else {
                // Each bind makes fresh cell holders for every column of the row in this stub,
                // unlike the library, which recycles its cell view holders.
                LinearLayout row = (LinearLayout) holder.itemView;
                row.removeAllViews();
                for (int c = 0; c < adapter.getColumnCount(); c++) {
                    AbstractViewHolder cell = adapter.onCreateCellViewHolder(row, adapter.getCellItemViewType(c));
                    adapter.onBindCellViewHolder(cell, adapter.getCellItem(c, position), c, position);
                    row.addView(cell.itemView);
                }
            }
        }
    }
}
