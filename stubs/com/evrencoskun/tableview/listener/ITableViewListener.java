// Stand-in for TableView's ITableViewListener (com.evrencoskun.tableview.listener).
package com.evrencoskun.tableview.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Declares only the two long-press callbacks, unlike the library's listener, which also has click
 * callbacks.
 */
public interface ITableViewListener {

    void onColumnHeaderLongPressed(RecyclerView.ViewHolder columnHeaderView, int column);

    void onRowHeaderLongPressed(RecyclerView.ViewHolder rowHeaderView, int row);
}
